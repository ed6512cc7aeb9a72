package com.iflytek.sdk.IFlyDocSDK.js.jsClass.action.base;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsBaseAction extends IFlyDocsBase {

    public static final String TAG = "IFlyDocsBaseAction";

    public IFlyDocsBaseAction(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }

    /**
     *  插入分割线
     */
    public void insertDivide() {
        exec("handler.editor.insertDivide()");
    }

    public void insertText(String text) {

    }

    public void insertText(String text, int index){

    }
    /**
     * 插入图片
     *
     * @param clientUrl 本地链接
     * @param serverUrl 服务器链接
     * @param width   宽度
     * @param height  高度
     */
    public void insertImage(String clientUrl, String serverUrl, int width, int height) {
        // Width and height are each passed twice, filling six placeholders in order, and every
        // value is quoted, so the numbers also arrive as JS strings.
        exec("handler.insertImage('%s','%s','%s','%s','%s','%s')", clientUrl, serverUrl, width, height, width, height);
    }

    /**
     * 更新图片的状态
     * @param clientUrl
     * @param status 状态
     * @param progress 上传进度
     * @param oriWidth 原始宽度
     * @param oriHeight 原始高度
     */
    public void updateImageStatus(String clientUrl, String status, int progress, int oriWidth, int oriHeight) {
        // The original width and height fill both the ori* and data* keys, so the displayed size
        // starts equal to the original size.
        exec("handler.editor.updateStatus({'objectId':'%s','status':'%s','progress':%s,'oriWidth':%s,'oriHeight':%s," +
                "'dataWidth':%s,'dataHeight':%s})", clientUrl, status, progress, oriWidth, oriHeight, oriWidth, oriHeight);
    }

    /**
     * 图片原始链接转换为服务链接
     * @param clientUrl 本地链接
     * @param serverUrl 服务器链接
     */
    public void imageObjectId2src(String clientUrl, String serverUrl) {
        exec("handler.editor.imageObjectId2src('%s','%s')", clientUrl, serverUrl);
    }

    /**
     * 插入引用
     */
    public void setBlockQuote() {
        exec("handler.setBlockQuote()");
    }

    /**
     * 插入代码
     */
    public void setCodeBlock() {
        exec("handler.setCodeBlock()");
    }

    /**
     * 插入列表
     */
    public void setTagList() {
        exec("handler.setTagList()");
    }

    /**
     * 插入音频
     */
    public void insertAudio(String filename, String content, int audioId) {
        // The int audioId fills the unquoted 'size' slot and content fills 'name', so the order of
        // arguments decides which key each value lands in.
        exec("handler.editor.insertAudio({'objectId':'%s','name':'%s','size':%s})", filename, content, audioId);
    }

    /**
     * 插入附件
     * @param serverUrl 服务器链接
     * @param filename 文件名称
     * @param fileSize 文件大小
     */
    public void insertAttachment(String serverUrl,String filename, int fileSize) {
        // fileSize is an int placed unquoted, so it arrives in the object as a JS number.
        exec("handler.editor.insertAttachment({'objectId':'%s','name':'%s','size':%s})", serverUrl, filename, fileSize);
    }

    /**
     * 更新附件上传状态
     * @param serverUrl 服务器链接
     * @param filename 文件名称
     * @param fileSize 文件大小
     * @param status 状态
     * @param progress 上传进度
     */
    public void updateAttachmentStatus(String serverUrl,String filename, String fileSize, String status,int progress) {
        // Here the size is a String placed unquoted, so it is read as a JS expression and must
        // already be a valid JS literal.
        exec("handler.editor.updateAttachmentStatus({'objectId':'%s','name':'%s','size':%s,'status':'%s','progress':%s})",
                serverUrl, filename, fileSize, status, progress);
    }

    /**
     * 更新音频上传状态
     * @param serverUrl 服务器链接
     * @param filename 文件名称
     * @param fileSize 文件大小
     * @param status 状态
     * @param progress 上传进度
     */
    public void updateAudioStatus(String serverUrl, String filename, int fileSize, String status,int progress) {
        // Same object shape as the attachment update, but size comes from an int.
        exec("handler.editor.updateAudioStatus({'objectId':'%s','name':'%s','size':%s,'status':'%s','progress':%s})",
                serverUrl, filename, fileSize, status, progress);
    }

    /**
     * 音频id变化通知更改
     * @param localUrl
     * @param serverUrl
     */
    public void renameAudio(String localUrl, String serverUrl) {
        exec("handler.editor.renameAudio('%s','%s')", localUrl, serverUrl);
    }

    /**
     * 本地音频链接转换为服务的音频链接
     * @param localUrl
     * @param serverUrl
     */
    public void audioObjectId2src(String localUrl, String serverUrl) {
        exec("handler.editor.audioObjectId2src('%s','%s')", localUrl, serverUrl);
    }

    /**
     * 搜索关键字
     * @param key
     */
    public void search(String key) {
        exec("handler.search('%s')", key);
    }

    /**
     * 下一个搜索条目
     */
    public void searchNext() {
        exec("handler.searchNext()");
    }

    /**
     * 前一个搜索条目
     */
    public void searchPrev() {
        exec("handler.searchPrev()");
    }

    /**
     * 关闭搜索
     */
    public void searchClear() {
        exec("handler.searchClear()");
    }

    /**
     * 替换文字，可替换一个或者全部
     * @param replaceAll
     * @param text
     */
    public void replaceText(boolean replaceAll,String text) {
        // A Java boolean becomes the text "true" or "false", so it is read as a JS boolean
        // literal.
        exec("handler.replace(%s,'%s')", replaceAll, text);
    }

}
