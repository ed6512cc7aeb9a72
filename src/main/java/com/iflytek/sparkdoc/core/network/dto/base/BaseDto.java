/*
 * Wraps a server response as a numeric code, a message, a payload of type T and an sid, where code
 * 0 means success. Static factories build instances from explicit values, from an ApiException,
 * from another response's status, or from a successful payload. toApiException turns a response
 * back into an exception carrying the same message and code.
 */
package com.iflytek.sparkdoc.core.network.dto.base;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.exception.ApiException;

public class BaseDto<T> extends BaseVo {

    private int code;
    private T data;
    private String message;
    private String sid;

    public static <Y> BaseDto<Y> create(int code, String msg, Y data) {
        BaseDto<Y> baseDto = new BaseDto<>();
        baseDto.code = code;
        baseDto.message = msg;
        baseDto.data = data;
        return baseDto;
    }

    /**
     * Leaves data null and sets message to an empty string rather than null, so callers can read
     * the message without a null check.
     */
    public static <Y> BaseDto<Y> create(int code) {
        BaseDto<Y> baseDto = new BaseDto<>();
        baseDto.code = code;
        baseDto.message = "";
        return baseDto;
    }

    private BaseDto() {
    }

    /**
     * Carries over only the exception's code and message; data stays null.
     */
    public static <Y> BaseDto<Y> fromApiException(ApiException e) {
        BaseDto<Y> baseDto = new BaseDto<>();
        baseDto.code = e.getCode();
        baseDto.message = e.getMessage();
        return baseDto;
    }

    /**
     * Copies code and message but not data, so a failed response of one payload type can be passed
     * on as a response of another type.
     */
    public static <Y> BaseDto<Y> same(BaseDto<?> another) {
        BaseDto<Y> baseDto = new BaseDto<>();
        baseDto.code = another.code;
        baseDto.message = another.message;
        return baseDto;
    }

    public static <Y> BaseDto<Y> success(Y data) {
        BaseDto<Y> baseDto = new BaseDto<>();
        baseDto.code = 0;
        baseDto.message = "";
        baseDto.data = data;
        return baseDto;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success depends on the code alone; a response with code 0 and null data still counts as
     * success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ApiException toApiException() {
        return new ApiException(message, code);
    }

    @Override
    public String toString() {
        return "BaseDto{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", sid='" + sid + '\'' +
                ", data=" + data +
                '}';
    }
}
