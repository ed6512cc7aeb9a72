/*
 * Mutable request holder with four nullable strings (fileObjectId, docContent, require, docName)
 * and a boolean search flag. Every string field starts null and search starts false. Each getter
 * and setter reads or writes its private field directly, with no checks or conversion. Instances
 * come from the public constructor or from Companion.create, and both give the same empty object.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

public final class PPT2OutlineReqDto extends com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo {
    @org.jetbrains.annotations.Nullable()
    private java.lang.String fileObjectId;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String docContent;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String require;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String docName;
    private boolean search;
    @org.jetbrains.annotations.NotNull()
    public static final com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto.Companion Companion = new Companion();
    
    public PPT2OutlineReqDto() {
        super();
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getFileObjectId() {
        return fileObjectId;
    }
    
    public final void setFileObjectId(@org.jetbrains.annotations.Nullable()
    java.lang.String fileObjectId) {
        this.fileObjectId = fileObjectId;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getDocContent() {
        return docContent;
    }
    
    public final void setDocContent(@org.jetbrains.annotations.Nullable()
    java.lang.String docContent) {
        this.docContent = docContent;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getRequire() {
        return require;
    }
    
    public final void setRequire(@org.jetbrains.annotations.Nullable()
    java.lang.String require) {
        this.require = require;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getDocName() {
        return docName;
    }
    
    public final void setDocName(@org.jetbrains.annotations.Nullable()
    java.lang.String docName) {
        this.docName = docName;
    }
    
    /**
     * Primitive boolean, so unlike the string fields it can never be null and reads false until
     * set.
     */
    public final boolean getSearch() {
        return search;
    }
    
    public final void setSearch(boolean search) {
        this.search = search;
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        @org.jetbrains.annotations.NotNull()
        public final com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto create() {
            return new com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto();
        }
    }
}
