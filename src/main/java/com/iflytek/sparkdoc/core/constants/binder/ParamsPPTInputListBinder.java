/*
 * Holds the same five PPT input values as ParamsPPTInputBinder, in its own holder-built singleton,
 * with chained setters that each return this. changeToPPTInputBinder pushes the current values
 * into the ParamsPPTInputBinder singleton, so the two binders can be filled apart and one then
 * copied into the other.
 */
package com.iflytek.sparkdoc.core.constants.binder;

public class ParamsPPTInputListBinder {
    private ParamsPPTInputListBinder() {
    }

    /**
     * The marker is never read. The holder passes null here so the private constructor runs.
     */
    public ParamsPPTInputListBinder(ParamsPPTInputListBinderMarker marker) {
        this();
    }

    public ParamsPPTInputListBinder setInputContent(String inputContent) {
        this.inputContent = inputContent;
        return this;
    }

    public ParamsPPTInputListBinder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ParamsPPTInputListBinder setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public ParamsPPTInputListBinder setFileObjectId(String fileObjectId) {
        this.fileObjectId = fileObjectId;
        return this;
    }

    public ParamsPPTInputListBinder setIsNet(Boolean isNet) {
        this.isNet = isNet;
        return this;
    }

    public static ParamsPPTInputListBinder getInstance() {
        return ParamsPPTInputListBinderHolder.getInstance();
    }

    /**
     * Strings become null and isNet becomes false, not null, so getIsNet gives null before any set
     * and false after a clear.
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

    public Boolean getIsNet() {
        return isNet;
    }
    /**
     * Copies all five references into the other singleton and overwrites whatever it held,
     * including nulls. This binder keeps its values afterwards, so it still needs its own
     * clearParams to be emptied.
     */
    public void changeToPPTInputBinder(){
        ParamsPPTInputBinder bind =  ParamsPPTInputBinder.getInstance();
        bind.setInputContent(inputContent);
        bind.setFileName(fileName);
        bind.setFileSize(fileSize);
        bind.setFileObjectId(fileObjectId);
        bind.setIsNet(isNet);
    }
    private String inputContent;
    private String fileName;
    private String fileSize;
    private String fileObjectId;
    private Boolean isNet;

    public static class ParamsPPTInputListBinderHolder {
        static private final ParamsPPTInputListBinder instance = new ParamsPPTInputListBinder(null);

        private ParamsPPTInputListBinderHolder() {
        }

        public static ParamsPPTInputListBinder getInstance() {
            return instance;
        }
    }
}
