/*
 * Names string keys for file-tree items. Every constant except TOPIC_TYPE matches a field name in
 * FsItem, and TOPIC_TYPE matches a field of VoDocCreateDto instead. The FsItem fields picture,
 * transDocId, size, nail, description and memberNumber have no key here.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs;

public interface FsItemFields {
  /**
   * 文件夹id
   */
  public static final String FID = "fid";

  /**
   * Key for FsItem's custom id, which is separate from fid and defaults to an empty string.
   */
  public static final String ID = "id";
  /**
   * 上一级目录id
   */
  public static final String PARENT_FID = "parentFid";
  /**
   * 目录类型，1-文件（文档）夹，2-文件，3-快捷方式
   */
  public static final String TYPE = "type";
  /**
   * 文档名称/文件名称
   */
  public static final String NAME = "name";
  /**
   * 文档类型
   */
  public static final String DOC_TYPE = "docType";

  /**
   * 文件后缀
   */
  public static final String SUFFIX = "suffix";
  /**
   * 来源类型
   */
  public static final String SOURCE_TYPE = "sourceType";
  /**
   * 来源id
   */
  public static final String SOURCE_ID = "sourceId";
  /**
   * 文件类型 目录（文件）夹 不用赋值，文档为类型为：1、doc文档 2、图片 3、音频 4、视频 5、PDF 6、压缩文件 7、word 8、ppt 9、excel 10、txt 100 其他
   */
  public static final String FILE_TYPE = "fileType";
  /**
   * 音频id
   */
  public static final String AUDIO_OBJECT_ID = "audioObjectId";
  /**
   * 创建时间
   */
  public static final String CREATE_TIME = "createTime";
  /**
   * 修改时间
   */
  public static final String MODIFY_TIME = "modifyTime";
  /**
   * 从团队项目脱离时间
   */
  public static final String JOIN_TIME = "joinTime";
  /**
   * 文件成员id,长id
   */

  public static final String OWNER = "owner";

  /**
   * 当前所在空间名称
   */
  public static final String OWNER_NAME = "ownerName";
  /**
   * 对应的角色
   */

  public static final String ROLE = "role";
  /**
   * 空间类型：1-我的空间；2-团队空间
   */
  public static final String SPACE_TYPE = "spaceType";
  /**
   * 是否收藏
   */
  public static final String COLLECTION = "collection";
  /**
   * 文档状态，1 正常 2 回收 3 彻底删除
   */
  public static final String STATUS = "status";
  /**
   * 是否置顶
   */
  public static final String TOP = "top";
  /**
   * 创建者id
   */

  public static final String CREATOR = "creator";
  /**
   * 创建者名称
   */
  public static final String CREATOR_NAME = "creatorName";
  /**
   * 协同状态:1:仅自己协作；2:团队协作；3：快捷方式
   */
  public static final String COLLABORATIVE_STATUS = "collaborativeStatus";
  /**
   * 权限
   */
  public static final String PERMISSIONS = "permissions";
  /**
   * 普通操作记录：edit，read
   */
  public static final String OPERATE = "operate";

  /**
   * Key for operateTime, which sits beside the operate field in FsItem.
   */
  public static final String OPERATE_TIME = "operateTime";
  /**
   * 操作者,自己或者别人
   */
  public static final String OPERATOR = "operator";
  /**
   * 操作者,名称
   */
  public static final String OPERATOR_NAME = "operatorName";
  /**
   * Key for FsItem's uid, which is a Long.
   */
  public static final String UID = "uid";
  /**
   * No FsItem field has this name. It matches topicType in VoDocCreateDto, where 1 is a normal
   * document and 10 a meeting-room document.
   */
  public static final String TOPIC_TYPE = "topicType";
  /**
   * Matches FsItem.syncState, whose values there are 0 normal, 1 added, 2 updated and 3 free.
   */
  public static final String SYNC_STATE = "syncState";

}
