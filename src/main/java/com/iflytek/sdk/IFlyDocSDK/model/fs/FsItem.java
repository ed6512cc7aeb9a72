package com.iflytek.sdk.IFlyDocSDK.model.fs;

public class FsItem  {

  /**
   * "-1" marks an item with no parent set yet; "0" is the root. Both are strings because fid is a
   * string.
   */
  public static final String PARENT_FID_FREE = "-1";
  public static final String PARENT_FID_ROOT = "0";

  public static final int STATUS_NORMAL = 1;
  public static final int STATUS_RECYCLE = 2;
  public static final int STATUS_REMOVED = 3;

  /**
   * SYNC_STATE_FREE (3) is not in the field comment below, which lists only 0 to 2.
   */
  public static final int SYNC_STATE_NORMAL = 0;
  public static final int SYNC_STATE_ADD = 1;
  public static final int SYNC_STATE_UPDATE = 2;
  public static final int SYNC_STATE_FREE = 3;

  // 自定义ID
  public String id = "";
  // 同步状态，0正常，1新增，2修改
  public int syncState = FsItem.SYNC_STATE_NORMAL;

  // 文档id/文件夹id
  public String fid = null; // unique
  // 上一级目录id
  public String parentFid = FsItem.PARENT_FID_FREE;

  // 目录类型，1-文件（文档）夹，2-文件，3-快捷方式
  public Integer type = null;
  // 文档名称/文件名称
  public String name = null;
  // 文档类型
  public String docType = null;
  // 文件后缀
  public String suffix = null;
  // 文件切图
  public String picture = null;
  // 来源类型 1、IDOC 文档 2、OOS 中文件 3、IFSFILE
  public Integer sourceType;
  // 来源id/oos的fid
  public String sourceId = null;
  // 文件类型 目录（文件）夹 不用赋值，文档为类型为：1、doc文档 2、图片 3、音频 4、视频 5、PDF 6、压缩文件 7、word 8、ppt 9、excel 10、txt 100 其他
  public Integer fileType = null;
  // 转写id
  public String transDocId = null;
  // 音频id
  public String audioObjectId = null;
  // 创建时间
  public Long createTime = null;
  // 修改时间
  public Long modifyTime = null;
  // 从团队项目脱离时间
  public Long joinTime = null;
  // 文件大小
  public Long size = null;
  // 文件成员id,长id
  public Long owner = null;
  // 当前所在空间名称
  public String ownerName = null;
  // 对应的角色
  public String role = FsConst.RoleType.ADMIN;
  // 空间类型：1-我的空间；2-团队空间
  public Integer spaceType;
  // 文档状态，1 正常 2 回收 3 彻底删除
  public int status = STATUS_NORMAL;
  // 是否收藏
  public boolean collection = false;
  // 是否置顶
  public boolean top = false;
  // 是否钉住
  public boolean nail = false;
  // 文档描述
  public String description = null;
  // 创建者id
  public Long creator = null;
  // 创建者名称
  public String creatorName = null;
  // 协同状态:1:仅自己协作；2:团队协作；3：快捷方式
  public Integer collaborativeStatus = FsConst.CollaborativeStatus.OWN_ONLY;
  // 权限
  public FsPermissions permissions;
  // 普通操作记录：edit，read
  public String operate ;
  public Long operateTime;
  // 操作者,自己或者别人
  public Long operator ;
  // 操作者,名称
  public String operatorName ;
  public Integer memberNumber;
  public Long uid;
}
