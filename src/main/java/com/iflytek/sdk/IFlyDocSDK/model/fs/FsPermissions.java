package com.iflytek.sdk.IFlyDocSDK.model.fs;

/**
 * 文档权限
 */

public class FsPermissions {
    /**
     * Every permission defaults to true, so a missing field in the response grants the action.
     */
    public boolean read = true;//允许阅读, 打开文档

    public boolean edit = true;//编辑
    public boolean annotate = true;//标注
    public boolean comment = true;//注释
    public boolean create = true;//创建
    public boolean delete = true;//删除
    public boolean share = true;//分享
    public boolean export = true;//导出
    public boolean move = true;//移动
    public boolean copy = true;//复制
    public boolean updateCollaborator = true;//更新协作人信息
    public boolean updateAdmin = true;//更新管理员权限
    public boolean transferSpace = true;//转移至我的项目或者拷贝至我的项目
}
