/*
 * Stores a user's profile: two user ids, real name and nickname, photo, contact details, birthday,
 * a boolean sex flag, registration and update times in milliseconds where noted, and appId.
 */
package com.iflytek.sdk.IFlyDocSDK.model.entity;

/**
 * 用户信息
 */

public class IFlydocsUser {
    String uid;//使用API创建的用户时，uid等于appUserId；用户在使用原生APP或SDK被客户APP登录时，客户应提供appUserId，且通过UserName接口提交给AI-DOCS绑定关系，这种情况uid不等于appUserId
    String appUserId;//不能超过32位，且只能是英文和数字、下划线的组合
    String realName;
    String nickname;
    String headPhotoUrl;
    String telephone;
    String mobile;
    String email;
    String birthday;
    boolean sex;
    long registrationTime;//注册时间，单位毫秒
    long updateTime;//最近登录时间
    String appId;
}
