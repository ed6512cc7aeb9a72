/*
 * Holds the PPT input in one holder-built singleton: the typed text, the file name, size and
 * object id, and an isNet flag. Each setter returns the same instance, so calls can be chained,
 * for example getInstance().setFileName(n).setFileSize(s).
 */
package com.iflytek.sparkdoc.core.constants.binder;

public class ParamsPPTInputBinder {
     private ParamsPPTInputBinder() {
    }
    /**
     * The marker is never read. The holder passes null here to reach the private constructor.
     */
    public ParamsPPTInputBinder(ParamsPPTInputBinderMarker marker) {
        this();
    }
    public ParamsPPTInputBinder setInputContent(String inputContent){
        this.inputContent = inputContent;
        return this;
    }
    public ParamsPPTInputBinder setFileName(String fileName){
        this.fileName = fileName;
        return this;
    }
    public ParamsPPTInputBinder setFileSize(String fileSize){
        this.fileSize = fileSize;
        return this;
    }
    public ParamsPPTInputBinder setFileObjectId(String fileObjectId){
        this.fileObjectId = fileObjectId;
        return this;
    }
    public ParamsPPTInputBinder setIsNet(Boolean isNet){
        this.isNet = isNet;
        return this;
    }
    public static ParamsPPTInputBinder getInstance() {
        return ParamsPPTInputBinderHolder.getInstance();
    }
    /**
     * Strings go back to null, but isNet becomes false rather than null, so getIsNet returns null
     * before the first set and false after a clear.
     */
    public void clearParams() {
        inputContent = null;
        fileName = null;
        fileSize = null;
        fileObjectId = null;
        isNet = false;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileObjectId() {
        return fileObjectId;
    }

    public String getFileSize() {
        return fileSize;
    }

   public String getInputContent() {
        return inputContent;
    }

    /**
     * Returns the boxed flag, so a caller that unboxes it gets a NullPointerException if isNet was
     * never set or was set to null.
     */
    public Boolean getIsNet() {
        return isNet;
    }

    private String inputContent;
    private String fileName;
    private String fileSize;
    private String fileObjectId;
    private Boolean isNet;
    public static class ParamsPPTInputBinderHolder {
        static private final ParamsPPTInputBinder instance = new ParamsPPTInputBinder(null);

        private ParamsPPTInputBinderHolder() {
        }
        public static ParamsPPTInputBinder getInstance() {
            return instance;
        }
    }
}
