/*
 * Adds a role string to the fields inherited from FsPermissions.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsPermissions;

public class EditPermission extends FsPermissions {
    /**
     * 用户角色，1拥有者，2管理，3编辑，4评阅，5评论，6只读
     */
    public String role;

}
