package com.iflytek.sparkdoc.utils;

import android.text.TextUtils;

import app.session.FileManager;

import java.io.File;

/**
 * 编辑器文件处理帮助类。
 */

public class EditorHelper {
    public static final String TAG = "EditorHelper";

    /**
     * @return 返回编辑器根路径（file://加应用外部文件目录）
     */
    public static String getEditorLoadRootPath() {
        return "file://" + FileManager.getBaseDir().getAbsolutePath();
    }

    /**
     * 在给定路径前加上file://前缀。
     *
     * @param objectId 文件路径
     * @return 返回file://开头的路径
     */
    public static String getEditorLoadPath(String objectId) {
        return "file://" + objectId;
    }

    /**
     * 根据objectID获取其原图在本地原图目录中的路径。
     *
     * @param objectId 文件objectId
     * @return 返回原图路径，objectId不是图片时返回null
     */
    public static String getOriImagePathByObjectId(String noteId, String objectId) {
        // Only ids starting with "image" qualify; "image/abc.png" maps to the note's image
        // directory plus "abc.png".
        if (!TextUtils.isEmpty(objectId) && objectId.startsWith(CSSPUtil.FOLDER_IMAGE)) {
            return FileManager.getImageDirPath(noteId) + File.separator + getFileNameByObjectId(objectId);
        }
        return null;
    }


    /**
     * 根据ObjectId获取文件名称。
     *
     * @param objectId 图片或音频objectID
     * @return 返回文件名
     */
    public static String getFileNameByObjectId(String objectId) {
        String filePath = null;
        if (objectId == null) {
            return filePath;
        }
        // The prefixes are plain startsWith checks, so "img/x" gives null, while "imagex" with no
        // slash returns the whole id because indexOf gives -1 + 1 = 0.
        if (objectId.startsWith(CSSPUtil.FOLDER_IMAGE) || objectId.startsWith(CSSPUtil.FOLDER_SHORTHAND) || objectId.startsWith(CSSPUtil.FOLDER_ATTACHMENT) || objectId.startsWith(CSSPUtil.FOLDER_AUDIO)) {
            int beginIndex = objectId.indexOf("/") + 1;
            // A trailing slash, as in "audio/", leaves nothing after it and gives null.
            if (beginIndex > objectId.length() - 1) {
                return filePath;
            }
            filePath = objectId.substring(beginIndex);
        }
        return filePath;
    }

    public static String getObjectId(String folder, String fileName) {
        return folder + "/" + fileName;
    }

    /**
     * 获取文件UUID（ObjectId中从"/"起到后缀名之前的部分）。
     *
     * @param attachId 文件ObjectId
     * @return 返回文件UUID部分
     */
    public static String getUUIDByObjectId(String attachId) {
        if (TextUtils.isEmpty(attachId)) {
            throw new IllegalArgumentException("objectId is null!");
        }
        int pos1 = attachId.indexOf("/");
        int pos2 = attachId.lastIndexOf(".");
        pos2 = pos2 != -1 ? pos2 : attachId.length() - 1;  // 如果没有后缀名的情况
        // The start index is the slash itself, so "image/abc.png" gives "/abc".
        return attachId.substring(pos1, pos2);
    }

}
