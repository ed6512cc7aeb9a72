/*
 * Holds the stored state of one deck build: identifiers, creation and modification times, preview
 * and object references, a status string, and progress in two forms. Progress is kept both as raw
 * text in pptProgressResp and as a PPTProgressRespDto; this class never converts between them, so
 * whatever fills it decides which one is set. The three status constants give named values to
 * compare pptStatus against.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PPTStatusResDto extends BaseVo {
    /**
     * Compare these with pptStatus using equals. setPptStatus accepts any string, so an unknown or
     * null status matches none of the three constants.
     */
    public static final String BUILDING = "building";
    public static final String BUILD_FAILED = "build_failed";
    /**
     * Companion has no members of its own. This single instance is built through the constructor
     * that takes a DefaultConstructorMarker, passing null, and that constructor just delegates to
     * the private one.
     */
    public static final Companion Companion = new Companion(null);
    public static final String DONE = "done";
    private String createTime;
    private String fid;
    private String id;
    private String modifiedTime;
    private String pptObjectId;
    private String pptPreviewUrl;
    private String pptProgressResp;
    private PPTProgressRespDto pptProgressRespDto;
    private String pptSafetyChain;
    private String pptStatus;

    public PPTStatusResDto() {
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getFid() {
        return this.fid;
    }

    public final String getId() {
        return this.id;
    }

    public final String getModifiedTime() {
        return this.modifiedTime;
    }

    public final String getPptObjectId() {
        return this.pptObjectId;
    }

    public final String getPptPreviewUrl() {
        return this.pptPreviewUrl;
    }

    public final String getPptProgressResp() {
        return this.pptProgressResp;
    }

    public final PPTProgressRespDto getPptProgressRespDto() {
        return this.pptProgressRespDto;
    }

    public final String getPptSafetyChain() {
        return this.pptSafetyChain;
    }

    public final String getPptStatus() {
        return this.pptStatus;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setFid(String fid) {
        this.fid = fid;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final void setPptObjectId(String pptObjectId) {
        this.pptObjectId = pptObjectId;
    }

    public final void setPptPreviewUrl(String pptPreviewUrl) {
        this.pptPreviewUrl = pptPreviewUrl;
    }

    public final void setPptProgressResp(String pptProgressResp) {
        this.pptProgressResp = pptProgressResp;
    }

    public final void setPptProgressRespDto(PPTProgressRespDto pptProgressRespDto) {
        this.pptProgressRespDto = pptProgressRespDto;
    }

    public final void setPptSafetyChain(String pptSafetyChain) {
        this.pptSafetyChain = pptSafetyChain;
    }

    public final void setPptStatus(String pptStatus) {
        this.pptStatus = pptStatus;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The only way to build a Companion from outside. The marker argument is ignored, so null
         * is accepted.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
