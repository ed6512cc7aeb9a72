/*
 * Describes a user offered for mention, with a numeric uid, a role code, a team role name, a
 * nickname and an avatar URL.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class MentionUserInfo {

    public long uid;

    /**
     * admin管理员
     * visitor只读访问者
     * normal普通成员
     */
    public String role;

    /**
     * 团队中角色名称
     */
    public String roleName;

    /**
     * 显示昵称
     */
    public String nickname;


    /**
     * 角色头像url
     */
    public String headPhotoUrl;

}
