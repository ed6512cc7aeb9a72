/*
 * Holds storage base addresses, folder prefixes and keys used to build cloud object ids of the
 * form folder + "/" + name, such as "attachment/a.pdf".
 */
package com.iflytek.sparkdoc.utils;

/**
 * 
 * CSSP上传下载辅助工具
 */
public class CSSPUtil {

	/**
	 * These base URLs use https.
	 */
	public static final String CSSP_URL = "https://files.storage.example/"; //cssp外网
	public static final String CSSP_BJB_URL = "https://notes.storage.example/"; //外网

	/**
	 * "img" and "image" are separate prefixes; EditorHelper checks only "image".
	 */
	public static final String FOLDER_IMG = "img";
	public static final String FOLDER_IMAGE = "image";
	public static final String FOLDER_AUDIO = "audio";
	public static final String FOLDER_VOLUME = "volume";
	public static final String FOLDER_IR = "iflyrec";
	public static final String FOLDER_SHORTHAND = "shorthand";
	public static final String FOLDER_ATTACHMENT = "attachment";
	public static final String KEY_FILEID = "fileid";
    public static final String PUBLIC_CONTAINER = "public";

    private static final String TAG = "CSSPUtil";

    // 获取外网地址
    public static String getFolderUrl(String path) {
        // Appends the path as it is to a fixed richtext page address, with no escaping.
        return "http://www.notes.example/notes/richtext/" + path;

    }
}
