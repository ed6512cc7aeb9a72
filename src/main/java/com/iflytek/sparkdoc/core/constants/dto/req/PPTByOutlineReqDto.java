/*
 * Mutable request holder that keeps the four strings and search flag of the outline request and
 * adds templateId, recordId and a PPTOutlineResDto response object. Every reference field is
 * nullable and starts null, and search starts false. Accessors read or write their private fields
 * directly with no validation. Because Java assignment stores references, outlineResp is the same
 * object the caller set, not a copy. Companion.create returns a fresh empty instance, just as the
 * public constructor does.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

public final class PPTByOutlineReqDto extends com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo {
    @org.jetbrains.annotations.Nullable()
    private java.lang.String fileObjectId;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String templateId;
    /**
     * Holds a response-type object inside a request; changes made to that object after it is set
     * are visible through this field.
     */
    @org.jetbrains.annotations.Nullable()
    private com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto outlineResp;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String docContent;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String require;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String docName;
    @org.jetbrains.annotations.Nullable()
    private java.lang.String recordId;
    /**
     * Same name and type as the search flag on PPT2OutlineReqDto, so both requests carry the
     * switch the same way.
     */
    private boolean search;
    @org.jetbrains.annotations.NotNull()
    public static final com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto.Companion Companion = new Companion();
    
    public PPTByOutlineReqDto() {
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
    public final java.lang.String getTemplateId() {
        return templateId;
    }
    
    public final void setTemplateId(@org.jetbrains.annotations.Nullable()
    java.lang.String templateId) {
        this.templateId = templateId;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto getOutlineResp() {
        // Returns the stored reference itself, so edits made through the returned object alter
        // this request's outline.
        return outlineResp;
    }
    
    public final void setOutlineResp(@org.jetbrains.annotations.Nullable()
    com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto outlineResp) {
        this.outlineResp = outlineResp;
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
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getRecordId() {
        return recordId;
    }
    
    public final void setRecordId(@org.jetbrains.annotations.Nullable()
    java.lang.String recordId) {
        this.recordId = recordId;
    }
    
    /**
     * Primitive boolean: an unset flag reads false, never null.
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
        public final com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto create() {
            return new com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto();
        }
    }
}
