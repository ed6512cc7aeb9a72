/*
 * Tracks the progress of a server-side operation on one file: who asked, when it started and
 * ended, a status code with a message, and an error object when it failed. The copy status codes
 * are the COPY constants at the end of the class, numbered 1 to 4 from waiting to failed.
 * DtoResult carries one of these under its process key.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public class DtoProcess extends BaseVo {

    private String fid;
    private long startProcessTime;
    /**
     * Typed Object, unlike startProcessTime, so callers must check its runtime type before
     * treating it as a time.
     */
    private Object overProcessTime;
    private long uid;
    private String requestId;
    private String message;
    private long requestTime;
    private int status;
    /**
     * Keeps the error body as a raw Gson JsonElement inside BaseDto and leaves its parsing to the
     * caller.
     */
    private BaseDto<JsonElement> error;

    public BaseDto<JsonElement> getError() {
        return error;
    }

    public String getFid() {
        return fid;
    }

    public String getMessage() {
        return message;
    }

    public Object getOverProcessTime() {
        return overProcessTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getStartProcessTime() {
        return startProcessTime;
    }

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public void setError(BaseDto<JsonElement> error) {
        this.error = error;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOverProcessTime(Object overProcessTime) {
        this.overProcessTime = overProcessTime;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setStartProcessTime(long startProcessTime) {
        this.startProcessTime = startProcessTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }


    /** 等待复制 */
    public static final int COPY_WAIT = 1;
    /** 开始复制 */
    public static final int COPY_EXECUTE = 2;
    /** 复制成功 */
    public static final int COPY_SUCCESS = 3;
    /** 复制失败 */
    public static final int COPY_FAILED = 4;

}
