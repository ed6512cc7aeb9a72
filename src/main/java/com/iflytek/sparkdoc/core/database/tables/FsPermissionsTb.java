/*
 * Holds one set of thirteen boolean permission flags (read, edit, annotate, comment, create,
 * delete, share, export, move, copy, collaborator and admin updates, space transfer) as a
 * Realm-persisted, Serializable record. The constructor grants every flag, and callers narrow the
 * set by calling the matching setters. Each flag is read through an is-prefixed getter and written
 * through a set-prefixed setter. No flag depends on any other, so clearing one, such as edit,
 * leaves read and the rest unchanged.
 */
package com.iflytek.sparkdoc.core.database.tables;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * 权限 定义
 */
public class FsPermissionsTb extends RealmObject implements Serializable {

    /**
     * 阅读
     */
    private boolean read;
    /**
     * 编辑
     */
    private boolean edit;
    /**
     * 注解
     */
    private boolean annotate;
    /**
     * 评论
     */
    private boolean comment;
    /**
     * 创建文档
     */
    private boolean create;
    /**
     * 删除文档
     */
    private boolean delete;
    /**
     * 协作
     */
    private boolean share;
    /**
     * 导出
     */
    private boolean export;
    /**
     * 移动
     */
    private boolean move;
    /**
     * 转存
     */
    private boolean copy;
    /**
     * 编辑整体协作者信息
     */
    private boolean updateCollaborator;
    /**
     * 更新管理员
     */
    private boolean updateAdmin;
    /**
     * 转移空间所有者
     */
    private boolean transferSpace;

    /**
     * Every flag starts true, so a record built here and never adjusted grants all thirteen
     * permissions. Code that builds one from partial data must explicitly clear each permission it
     * should not allow. Otherwise the missing flag defaults to allowed rather than denied.
     */
    public FsPermissionsTb() {
        this.read = true;
        this.edit = true;
        this.annotate = true;
        this.comment = true;
        this.create = true;
        this.delete = true;
        this.share = true;
        this.export = true;
        this.move = true;
        this.copy = true;
        this.updateCollaborator = true;
        this.updateAdmin = true;
        this.transferSpace = true;
    }

    /**
     * Each getter returns its stored flag unchanged. No getter derives or combines flags, so a
     * check for any action reads exactly one field.
     */
    public boolean isAnnotate() {
        return annotate;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean isExport() {
        return export;
    }

    public boolean isMove() {
        return move;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isTransferSpace() {
        return transferSpace;
    }

    public boolean isUpdateAdmin() {
        return updateAdmin;
    }

    public boolean isUpdateCollaborator() {
        return updateCollaborator;
    }

    /**
     * Setters only overwrite a single flag and never check or touch the others. For example,
     * setEdit(false) still leaves read, comment and export true unless those are cleared too.
     */
    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setTransferSpace(boolean transferSpace) {
        this.transferSpace = transferSpace;
    }

    public void setUpdateAdmin(boolean updateAdmin) {
        this.updateAdmin = updateAdmin;
    }

    public void setUpdateCollaborator(boolean updateCollaborator) {
        this.updateCollaborator = updateCollaborator;
    }
}
