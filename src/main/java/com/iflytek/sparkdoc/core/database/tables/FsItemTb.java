/*
 * Describes one document or folder belonging to one user as a Realm row whose primary key joins
 * uid and fid, for example uid 42 and fid "abc" give "42_abc". Static factories build unsaved rows
 * for items made on the device before the server has assigned a fid. createDocDefault uses an
 * "Anonymity-<millis>" fid, while createDocOffline and createFolderOffline use "local-<millis>"
 * with syncState 1. The constructor fills defaults that the factories partly overwrite, and every
 * public getter and setter goes through a realmGet$/realmSet$ accessor so that a managed proxy can
 * serve it from the database. Predicates such as isFolder, isFree, isInRecycleOrRemoved and
 * isDeleteRoleType read type, syncState, status and role, and equality compares only the id.
 */
package com.iflytek.sparkdoc.core.database.tables;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;

import app.util.FileUtils2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_iflytek_sparkdoc_core_database_tables_FsItemTbRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import app.log.Logger2;

import app.session.UserManager;

/**
 * 文档/文件夹基本信息表
 */
public class FsItemTb extends RealmObject
        implements Serializable, com_iflytek_sparkdoc_core_database_tables_FsItemTbRealmProxyInterface {
    /**
     * Log tag used by the three factory methods when they print the row they built.
     */
    private static final String TAG = "FsItemTb";
    /**
     * 数据表唯一标识，由 uid 和 fid 组成
     */
    @PrimaryKey
    private String id;
    /**
     * 用户标识
     */
    @Required
    private Long uid;
    /**
     * 标识当前数据是否是离线创建/修改
     * 1、离线创建，等待同步创建；
     */
    private int syncState;

    /**
     * Required, so a row cannot be saved with a null fid. It is also half of the primary key. The
     * factories give it a temporary "Anonymity-" or "local-" prefixed value built from the current
     * time.
     */
    @Required
    private String fid;
    /**
     * 名称
     */
    private String name;
    /**
     * 父文件夹 fid，默认为"-1"
     */
    private String parentFid;

    /**
     * Set to the creating uid by both document factories; createFolderOffline leaves it null.
     */
    private Long owner;
    /**
     * The document factories set this to "我", and createFolderOffline leaves it null.
     */
    private String ownerName;
    /**
     * 文档类型
     * note	文档
     * shorthand	速记
     * sheet	在线表格
     */
    private String docType;
    /**
     * 类型 1是文件夹，2是文档
     */
    private Integer type;
    /**
     * All three factories set this to 1. Two setter overloads exist, one taking int and one taking
     * Integer.
     */
    private Integer sourceType;
    private String sourceId;
    private String suffix;
    /**
     * 文件格式
     */
    private Integer fileType;
    /**
     * 角色
     * admin	    管理权限
     * delete	    无权限
     */
    private String role;
    /**
     * 文档权限
     */
    private FsPermissionsTb permissions;
    /**
     * 是否收藏文档
     */
    private boolean collection;
    /**
     * 是否置顶
     */
    private boolean top;
    /**
     * 文档状态
     * 1：正常，其他为回收站或已删除
     */
    private int status;
    /**
     * The constructor sets this to 1, so a new row starts with that value unless a setter changes
     * it.
     */
    private Integer collaborativeStatus;
    /**
     * 创建时间
     */
    private Long createTime;
    /**
     * 修改时间
     */
    private Long modifyTime;
    /**
     * 创建者
     */
    private Long creator;
    /**
     * 创建者名字
     */
    private String creatorName;
    /**
     * 操作者
     */
    private Long operator;
    /**
     * 操作时间
     */
    private Long operateTime;
    /**
     * 操作
     */
    private String operate;
    /**
     * 操作者名字
     */
    private String operatorName;
    /**
     * 知识库类型
     */

    private Integer spaceType;

    /**
     * 大小
     */
    private Long size;
    /**
     * 转录文档 id
     */
    private String transDocId;
    /**
     * 加入时间
     */
    private Long joinTime;
    /**
     * 是否置顶
     */
    private boolean nail;
    /**
     * 摘要描述
     */
    private String description;
    /**
     * 协作人数
     */
    private Integer memberNumber;
    /**
     * 话题类型
     */
    private Integer topicType;

    /**
     * 会议 ChatId
     */
    private String chatId;

    /**
     * Only createDocOffline sets this, and only for "shorthand" documents, in the form
     * "shorthand/<uuid>.opus".
     */
    private String audioObjectId;

    /**
     * Not included in toString, so factory log lines never show it.
     */
    private String picture;

    /**
     * Builds a note row before the server assigns a real fid. With useCurrentUid false the row
     * is keyed under uid 0, so id becomes "0_Anonymity-<millis>"; with it true the current
     * user's uid is used. Two calls in the same millisecond produce the same fid and id.
     */
    public static FsItemTb createDocDefault(VoDocCreateDto createDto,
                                            boolean useCurrentUid) {
        long uid = 0;
        if (useCurrentUid) {
            uid = UserManager.getInstance().getUid();
        }
        FsItemTb fcDocTb = new FsItemTb();
        fcDocTb.setUid(uid);
        fcDocTb.setFid("Anonymity-" + System.currentTimeMillis());
        // setId must run after setFid because it reads the fid just stored; in the reverse order
        // the id would be built from a null fid, giving "0_null".
        fcDocTb.setId(uid, fcDocTb.getFid());
        fcDocTb.setName(createDto.name);
        fcDocTb.setParentFid(createDto.parentFid);
        // fileType is fixed to 7 here; neither offline factory sets a fileType.
        fcDocTb.setFileType(7);
        fcDocTb.setType(2);
        // syncState is 0 here, unlike the 1 set by the offline factories. Either value makes
        // isFree return false.
        fcDocTb.setSyncState(0);
        fcDocTb.setRole("admin");
        // Each currentTimeMillis call is separate, so modifyTime, createTime and the millis in the
        // fid may differ by a millisecond.
        fcDocTb.setModifyTime(System.currentTimeMillis());
        fcDocTb.setCreateTime(System.currentTimeMillis());
        fcDocTb.setCreatorName("我");
        fcDocTb.setOwnerName("我");
        fcDocTb.setOwner(uid);
        fcDocTb.setCreator(uid);
        fcDocTb.setSourceType(1);
        fcDocTb.setSpaceType(createDto.spaceType);
        // Gives the row its own empty permissions object, so getPermissions is non-null for rows
        // built here.
        fcDocTb.setPermissions(new FsPermissionsTb());
        Logger2.info(TAG, "createDocAnonymityDefault:" + fcDocTb.toString());
        return fcDocTb;
    }


    /**
     * Builds an unsaved document row for an item created on the device under the current user. Its
     * fid is "local-<millis>", its syncState is 1, and both owner and creator are the current uid.
     * The name does not come from the dto; FileUtils2.getDocumentTitle derives it from the
     * docType. Two calls within the same millisecond produce the same fid and therefore the same
     * primary key.
     */
    public static FsItemTb createDocOffline(VoDocCreateDto createDto) {
        Long uid = UserManager.getInstance().getUid();
        FsItemTb fcDocTb = new FsItemTb();
        fcDocTb.setUid(uid);
        fcDocTb.setFid("local-" + System.currentTimeMillis());
        // uid is a Long here and is unboxed by setId(long, String), so a null uid would throw
        // NullPointerException at this call.
        fcDocTb.setId(uid, fcDocTb.getFid());
        fcDocTb.setName(FileUtils2.getDocumentTitle(createDto.docType, null));
        fcDocTb.setParentFid(createDto.parentFid);
        fcDocTb.setDocType(createDto.docType);
        // 速记文档关联一个音频对象
        if ("shorthand".equals(createDto.docType)) {
            // A new object path is generated on each call, so every shorthand row gets its own
            // audio object. Other document types keep audioObjectId null.
            fcDocTb.setAudioObjectId("shorthand/" + FileUtils2.generateUuid() + ".opus");
            Logger2.info(TAG, "createDocOffline audioObjectId: " + fcDocTb.getAudioObjectId());
        }
        fcDocTb.setType(2);
        fcDocTb.setSyncState(1);
        fcDocTb.setRole("admin");
        fcDocTb.setModifyTime(System.currentTimeMillis());
        fcDocTb.setCreateTime(System.currentTimeMillis());
        // topicType is copied from the dto; the folder factory does not set it.
        fcDocTb.setTopicType(createDto.topicType);
        fcDocTb.setCreatorName("我");
        fcDocTb.setOwnerName("我");
        fcDocTb.setOwner(uid);
        fcDocTb.setCreator(uid);
        fcDocTb.setSourceType(1);
        fcDocTb.setSpaceType(createDto.spaceType);
        fcDocTb.setPermissions(new FsPermissionsTb());
        Logger2.info(TAG, "createDocOffline:" + fcDocTb.toString());
        return fcDocTb;
    }

    /**
     * Builds an unsaved folder row (type 1, syncState 1) under the current user with an empty
     * name. Unlike the document factories, it sets no owner, ownerName, docType or permissions.
     * role stays "admin" because the constructor sets it.
     */
    public static FsItemTb createFolderOffline(VoFolderCreate folderCreate) {
        Long uid = UserManager.getInstance().getUid();
        FsItemTb fcDocTb = new FsItemTb();
        fcDocTb.setUid(uid);
        fcDocTb.setFid("local-" + System.currentTimeMillis());
        // The order matters as in the other factories: setId reads the fid set on the previous
        // line.
        fcDocTb.setId(uid, fcDocTb.getFid());
        fcDocTb.setName("");
        fcDocTb.setParentFid(folderCreate.parentFid);
        fcDocTb.setType(1);
        fcDocTb.setSyncState(1);
        fcDocTb.setModifyTime(System.currentTimeMillis());
        fcDocTb.setCreateTime(System.currentTimeMillis());
        fcDocTb.setCreatorName("我");
        fcDocTb.setCreator(uid);
        fcDocTb.setSourceType(1);
        fcDocTb.setSpaceType(folderCreate.spaceType);

        Logger2.info(TAG, "createFolderOffline:" + fcDocTb.toString());
        return fcDocTb;
    }

    public String getOwnerName() {
        return this.realmGet$ownerName();
    }

    public void setOwnerName(String ownerName) {
        this.realmSet$ownerName(ownerName);
    }

    public String getSourceId() {
        return this.realmGet$sourceId();
    }

    public void setSourceId(String sourceId) {
        this.realmSet$sourceId(sourceId);
    }

    public Long getUid() {
        return this.realmGet$uid();
    }

    public void setUid(Long uid) {
        this.realmSet$uid(uid);
    }

    /**
     * The constructor sets this to 0. The document factories set 0 for createDocDefault and 1 for
     * the offline factories.
     */
    public int getSyncState() {
        return this.realmGet$syncState();
    }

    public void setSyncState(int syncState) {
        this.realmSet$syncState(syncState);
    }


    public String getFid() {
        return this.realmGet$fid();
    }

    public void setFid(String fid) {
        this.realmSet$fid(fid);
    }

    public String getName() {
        return this.realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public int getStatus() {
        return this.realmGet$status();
    }

    public void setStatus(int status) {
        this.realmSet$status(status);
    }

    public Long getSize() {
        return this.realmGet$size();
    }

    public void setSize(Long size) {
        this.realmSet$size(size);
    }


    public Long getCreateTime() {
        return this.realmGet$createTime();
    }

    public void setCreateTime(Long createTime) {
        this.realmSet$createTime(createTime);
    }

    public Long getModifyTime() {
        return this.realmGet$modifyTime();
    }

    public void setModifyTime(Long modifyTime) {
        this.realmSet$modifyTime(modifyTime);
    }


    /**
     * The constructor sets this to "-1", and each factory then copies the parent fid from its dto.
     */
    public String getParentFid() {
        return this.realmGet$parentFid();
    }

    public void setParentFid(String parentFid) {
        this.realmSet$parentFid(parentFid);
    }

    public Long getOwner() {
        return this.realmGet$owner();
    }

    public void setOwner(Long owner) {
        this.realmSet$owner(owner);
    }

    public String getDocType() {
        return this.realmGet$docType();
    }

    public void setDocType(String docType) {
        this.realmSet$docType(docType);
    }

    /**
     * Returns a boxed value that is null until set. isFolder unboxes it.
     */
    public Integer getType() {
        return this.realmGet$type();
    }

    public void setType(Integer type) {
        this.realmSet$type(type);
    }

    public Integer getSourceType() {
        return this.realmGet$sourceType();
    }

    /**
     * Called with an int argument, this overload is chosen over setSourceType(Integer); a null can
     * only go through the Integer overload.
     */
    public void setSourceType(int sourceType) {
        this.realmSet$sourceType(sourceType);
    }

    public boolean isCollection() {
        return this.realmGet$collection();
    }

    public void setCollection(boolean collection) {
        this.realmSet$collection(collection);
    }

    public boolean isTop() {
        return this.realmGet$top();
    }

    public void setTop(boolean top) {
        this.realmSet$top(top);
    }

    public String getSuffix() {
        return this.realmGet$suffix();
    }

    public void setSuffix(String suffix) {
        this.realmSet$suffix(suffix);
    }

    public Integer getFileType() {
        return this.realmGet$fileType();
    }

    public void setFileType(Integer fileType) {
        this.realmSet$fileType(fileType);
    }

    public Integer getCollaborativeStatus() {
        return this.realmGet$collaborativeStatus();
    }

    /**
     * Same split as setSourceType: an int argument selects this overload, and a null goes to
     * setCollaborativeStatus(Integer).
     */
    public void setCollaborativeStatus(int collaborativeStatus) {
        this.realmSet$collaborativeStatus(collaborativeStatus);
    }

    public String getRole() {
        return this.realmGet$role();
    }

    public void setRole(String role) {
        this.realmSet$role(role);
    }

    /**
     * Null for rows built by createFolderOffline. Both document factories attach a new empty
     * FsPermissionsTb.
     */
    public FsPermissionsTb getPermissions() {
        return this.realmGet$permissions();
    }

    public void setPermissions(FsPermissionsTb permissions) {
        this.realmSet$permissions(permissions);
    }

    public Long getCreator() {
        return this.realmGet$creator();
    }

    public void setCreator(Long creator) {
        this.realmSet$creator(creator);
    }

    public String getCreatorName() {
        return this.realmGet$creatorName();
    }

    public void setCreatorName(String creatorName) {
        this.realmSet$creatorName(creatorName);
    }

    public Long getOperator() {
        return this.realmGet$operator();
    }

    public void setOperator(Long operator) {
        this.realmSet$operator(operator);
    }

    public Long getOperateTime() {
        return this.realmGet$operateTime();
    }

    public void setOperateTime(Long operateTime) {
        this.realmSet$operateTime(operateTime);
    }

    public String getOperate() {
        return this.realmGet$operate();
    }

    public void setOperate(String operate) {
        this.realmSet$operate(operate);
    }

    public Integer getSpaceType() {
        return this.realmGet$spaceType();
    }

    public void setSpaceType(Integer spaceType) {
        this.realmSet$spaceType(spaceType);
    }

    public String getOperatorName() {
        return this.realmGet$operatorName();
    }

    public void setOperatorName(String operatorName) {
        this.realmSet$operatorName(operatorName);
    }

    public String getTransDocId() {
        return this.realmGet$transDocId();
    }

    public void setTransDocId(String transDocId) {
        this.realmSet$transDocId(transDocId);
    }

    public Long getJoinTime() {
        return this.realmGet$joinTime();
    }

    public void setJoinTime(Long joinTime) {
        this.realmSet$joinTime(joinTime);
    }

    public boolean isNail() {
        return this.realmGet$nail();
    }

    public void setNail(boolean nail) {
        this.realmSet$nail(nail);
    }

    public String getDescription() {
        return this.realmGet$description();
    }

    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    public Integer getMemberNumber() {
        return this.realmGet$memberNumber();
    }

    public void setMemberNumber(Integer memberNumber) {
        this.realmSet$memberNumber(memberNumber);
    }

    public Integer getTopicType() {
        return this.realmGet$topicType();
    }

    public void setTopicType(Integer topicType) {
        this.realmSet$topicType(topicType);
    }

    public String getChatId() {
        return this.realmGet$chatId();
    }

    public void setChatId(String chatId) {
        this.realmSet$chatId(chatId);
    }

    /**
     * Sets defaults for every new row: an empty id, syncState 0, parentFid "-1",
     * collaborativeStatus 1, role "admin", the three flags false and status 1. Factories and
     * setters then overwrite whatever they need.
     */
    public FsItemTb() {
        // The injection step runs only when the instance is a managed proxy; an instance made with
        // `new` skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The id starts as "" rather than null, so two new rows compare equal under equals until
        // setId gives them distinct keys.
        this.realmSet$id("");
        this.realmSet$syncState(0);
        this.realmSet$parentFid("-1");
        this.realmSet$collaborativeStatus(1);
        this.realmSet$role("admin");
        this.realmSet$collection(false);
        this.realmSet$top(false);
        this.realmSet$nail(false);
        this.realmSet$status(1);
    }

    /**
     * Uses the same "uid_fid" format as setId, so a key built here matches stored rows. For
     * example, generateId(42, "abc") returns "42_abc".
     */
    public static String generateId(long uid, String fid) {
        return uid + "_" + fid;
    }

    /**
     * Deletes the linked permissions row from Realm when there is one and it is still valid; a
     * link that is null or already deleted is skipped. It must run inside a write transaction. It
     * must also run before this row is removed, because the link is read from this row.
     */
    public void deletePermissions() {
        if (getPermissions() != null && getPermissions().isValid()) {
            getPermissions().deleteFromRealm();
        }
    }

    public String getId() {
        return this.realmGet$id();
    }

    /**
     * Rebuilds the primary key from the given values. It does not update the uid or fid fields
     * themselves, so callers set those separately, as the factories do.
     */
    public void setId(long uid, String fid) {
        this.realmSet$id(uid + "_" + fid);
    }

    public void setCollaborativeStatus(Integer collaborativeStatus) {
        realmSet$collaborativeStatus(collaborativeStatus);
    }

    public void setSourceType(Integer sourceType) {
        realmSet$sourceType(sourceType);
    }

    /**
     * Two rows are equal when their ids match. TextUtils.equals also treats two null ids as equal,
     * and any object that is not an FsItemTb is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FsItemTb) {
            return TextUtils.equals(this.realmGet$id(), ((FsItemTb) obj).realmGet$id());
        }
        return false;
    }

    /**
     * Returns false when docType is null, as do isDoc and isShorthand.
     */
    public boolean isSheet() {
        return "sheet".equals(getDocType());
    }

    public boolean isDoc() {
        return "note".equals(getDocType());
    }

    public boolean isShorthand() {
        return "shorthand".equals(getDocType());
    }

    public String getPicture() {
        return this.realmGet$picture();
    }

    public void setPicture(String picture) {
        this.realmSet$picture(picture);
    }

    public String getAudioObjectId() {
        return this.realmGet$audioObjectId();
    }

    public void setAudioObjectId(String audioObjectId) {
        this.realmSet$audioObjectId(audioObjectId);
    }

    /**
     * Returns true only when syncState is outside 0, 1 and 2. For example, 3 gives true, while the
     * constructor default 0 gives false.
     */
    public boolean isFree() {
        return !(this.realmGet$syncState() == 1 ||
                this.realmGet$syncState() == 2 ||
                this.realmGet$syncState() == 0);
    }

    /**
     * type is unboxed for the comparison, so the row must have a type set before this is called.
     * Factory rows use 1 for folders and 2 for documents.
     */
    public boolean isFolder() {
        return realmGet$type() == 1;
    }

    /**
     * Any status other than 1 counts. Because the constructor sets status to 1, a new row reads as
     * normal until a status is assigned.
     */
    public boolean isInRecycleOrRemoved() {
        return getStatus() != 1;
    }

    /**
     * Compares role with "delete" using TextUtils.equals, so a null role returns false.
     */
    public boolean isDeleteRoleType() {
        return TextUtils.equals(this.realmGet$role(), "delete");
    }

    /**
     * The factories log this string. It covers every persisted field except size, transDocId,
     * joinTime, picture and audioObjectId, and it prints permissions through that object's own
     * toString.
     */
    @Override
    public String toString() {
        return "FsItemTb{" +
                "id='" + realmGet$id() + '\'' +
                ", uid=" + realmGet$uid() +
                ", syncState=" + realmGet$syncState() +
                ", fid='" + realmGet$fid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", parentFid='" + realmGet$parentFid() + '\'' +
                ", owner=" + realmGet$owner() +
                ", ownerName='" + realmGet$ownerName() + '\'' +
                ", docType='" + realmGet$docType() + '\'' +
                ", type=" + realmGet$type() +
                ", sourceType=" + realmGet$sourceType() +
                ", sourceId='" + realmGet$sourceId() + '\'' +
                ", suffix='" + realmGet$suffix() + '\'' +
                ", fileType='" + realmGet$fileType() + '\'' +
                ", collaborativeStatus=" + realmGet$collaborativeStatus() +
                ", role='" + realmGet$role() + '\'' +
                ", permissions=" + realmGet$permissions() +
                ", collection=" + realmGet$collection() +
                ", top=" + realmGet$top() +
                ", status=" + realmGet$status() +
                ", createTime=" + realmGet$createTime() +
                ", modifyTime=" + realmGet$modifyTime() +
                ", creator=" + realmGet$creator() +
                ", creatorName='" + realmGet$creatorName() + '\'' +
                ", operator=" + realmGet$operator() +
                ", operateTime=" + realmGet$operateTime() +
                ", operate='" + realmGet$operate() + '\'' +
                ", operatorName='" + realmGet$operatorName() + '\'' +
                ", spaceType='" + realmGet$spaceType() + '\'' +
                ", nail='" + realmGet$nail() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", memberNumber='" + realmGet$memberNumber() + '\'' +
                ", topicType='" + realmGet$topicType() +
                ", chatId='" + realmGet$chatId() +
                '\'' +
                '}';
    }

    /**
     * These realmGet$ accessors read the fields directly. The public getters call them instead of
     * the fields so that a managed proxy, which overrides them, can answer from the database.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Long realmGet$uid() {
        return uid;
    }

    @Override
    public int realmGet$syncState() {
        return syncState;
    }

    @Override
    public String realmGet$fid() {
        return fid;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$parentFid() {
        return parentFid;
    }

    @Override
    public Long realmGet$owner() {
        return owner;
    }

    @Override
    public String realmGet$ownerName() {
        return ownerName;
    }

    @Override
    public String realmGet$docType() {
        return docType;
    }

    @Override
    public Integer realmGet$type() {
        return type;
    }

    @Override
    public Integer realmGet$sourceType() {
        return sourceType;
    }

    @Override
    public String realmGet$sourceId() {
        return sourceId;
    }

    @Override
    public String realmGet$suffix() {
        return suffix;
    }

    @Override
    public Integer realmGet$fileType() {
        return fileType;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    @Override
    public FsPermissionsTb realmGet$permissions() {
        return permissions;
    }

    @Override
    public boolean realmGet$collection() {
        return collection;
    }

    @Override
    public boolean realmGet$top() {
        return top;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public Integer realmGet$collaborativeStatus() {
        return collaborativeStatus;
    }

    @Override
    public Long realmGet$createTime() {
        return createTime;
    }

    @Override
    public Long realmGet$modifyTime() {
        return modifyTime;
    }

    @Override
    public Long realmGet$creator() {
        return creator;
    }

    @Override
    public String realmGet$creatorName() {
        return creatorName;
    }

    @Override
    public Long realmGet$operator() {
        return operator;
    }

    @Override
    public Long realmGet$operateTime() {
        return operateTime;
    }

    @Override
    public String realmGet$operate() {
        return operate;
    }

    @Override
    public Integer realmGet$spaceType() {
        return spaceType;
    }

    @Override
    public String realmGet$operatorName() {
        return operatorName;
    }

    @Override
    public Long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$transDocId() {
        return transDocId;
    }

    @Override
    public Long realmGet$joinTime() {
        return joinTime;
    }

    @Override
    public boolean realmGet$nail() {
        return nail;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public Integer realmGet$memberNumber() {
        return memberNumber;
    }

    @Override
    public Integer realmGet$topicType() {
        return topicType;
    }

    @Override
    public String realmGet$chatId() {
        return chatId;
    }

    /**
     * These realmSet$ accessors write the fields directly. The public setters and the constructor
     * route through them so that, on a managed proxy, writes reach the database.
     */
    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public void realmSet$uid(Long value) {
        this.uid = value;
    }

    @Override
    public void realmSet$syncState(int value) {
        this.syncState = value;
    }

    @Override
    public void realmSet$fid(String value) {
        this.fid = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$parentFid(String value) {
        this.parentFid = value;
    }

    @Override
    public void realmSet$owner(Long value) {
        this.owner = value;
    }

    @Override
    public void realmSet$ownerName(String value) {
        this.ownerName = value;
    }

    @Override
    public void realmSet$docType(String value) {
        this.docType = value;
    }

    @Override
    public void realmSet$type(Integer value) {
        this.type = value;
    }

    @Override
    public void realmSet$sourceType(Integer value) {
        this.sourceType = value;
    }

    @Override
    public void realmSet$sourceId(String value) {
        this.sourceId = value;
    }

    @Override
    public void realmSet$suffix(String value) {
        this.suffix = value;
    }

    @Override
    public void realmSet$fileType(Integer value) {
        this.fileType = value;
    }

    @Override
    public void realmSet$role(String value) {
        this.role = value;
    }

    @Override
    public void realmSet$permissions(FsPermissionsTb value) {
        this.permissions = value;
    }

    @Override
    public void realmSet$collection(boolean value) {
        this.collection = value;
    }

    @Override
    public void realmSet$top(boolean value) {
        this.top = value;
    }

    @Override
    public void realmSet$status(int value) {
        this.status = value;
    }

    @Override
    public void realmSet$collaborativeStatus(Integer value) {
        this.collaborativeStatus = value;
    }

    @Override
    public void realmSet$createTime(Long value) {
        this.createTime = value;
    }

    @Override
    public void realmSet$modifyTime(Long value) {
        this.modifyTime = value;
    }

    @Override
    public void realmSet$creator(Long value) {
        this.creator = value;
    }

    @Override
    public void realmSet$creatorName(String value) {
        this.creatorName = value;
    }

    @Override
    public void realmSet$operator(Long value) {
        this.operator = value;
    }

    @Override
    public void realmSet$operateTime(Long value) {
        this.operateTime = value;
    }

    @Override
    public void realmSet$operate(String value) {
        this.operate = value;
    }

    @Override
    public void realmSet$spaceType(Integer value) {
        this.spaceType = value;
    }

    @Override
    public void realmSet$operatorName(String value) {
        this.operatorName = value;
    }

    @Override
    public void realmSet$size(Long value) {
        this.size = value;
    }

    @Override
    public void realmSet$transDocId(String value) {
        this.transDocId = value;
    }

    @Override
    public void realmSet$joinTime(Long value) {
        this.joinTime = value;
    }

    @Override
    public void realmSet$nail(boolean value) {
        this.nail = value;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public void realmSet$memberNumber(Integer value) {
        this.memberNumber = value;
    }

    @Override
    public void realmSet$topicType(Integer value) {
        this.topicType = value;
    }

    @Override
    public void realmSet$chatId(String value) {
        this.chatId = value;
    }

    /**
     * The accessors for picture and audioObjectId follow the same pattern: getPicture/setPicture
     * and getAudioObjectId/setAudioObjectId call them rather than touching the fields.
     */
    @Override
    public String realmGet$picture() {
        return picture;
    }

    @Override
    public void realmSet$picture(String value) {
        this.picture = value;
    }

    @Override
    public String realmGet$audioObjectId() {
        return audioObjectId;
    }

    @Override
    public void realmSet$audioObjectId(String value) {
        this.audioObjectId = value;
    }
}
