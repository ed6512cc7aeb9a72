package com.iflytek.sdk.IFlyDocSDK.model.fs;

public class FsConst {

  /**
   * 协作状态
   */
  public interface CollaborativeStatus {
    /**
     * These values match the collaborativeStatus codes on FsItem, where the default is OWN_ONLY.
     */
    int OWN_ONLY = 1;
    int OWN_COLLABORATIVE = 2;
    int OTHER_COLLABORATIVE = 3;
  }

  /**
   * 文件目录类型
   */
  public interface FsType {
    /** 文件夹 */
    int FOLDER = 1;
    /** 文件 */
    int FILE = 2;
    /** 快捷方式 */
    int SHORTCUT = 3;
    /** 团队空间 */
    int TEAM_SPACE = 4;
  }

  /**
   * 文档类型
   */
  public interface FileType {
    /** 文档 */
    int DOC = 1;
    /** 图片 */
    int PIC = 2;
    /** 音频 */
    int AUDIO = 3;
    /** 视频 */
    int VIDEO = 4;
    /** PDF */
    int PDF = 5;
    /** 压缩文件 */
    int COMPRESSED_FILE = 6;
    /** Word */
    int WORD = 7;
    /** PPT */
    int PPT = 8;
    /** Excel */
    int EXCEL = 9;
    /** TXT */
    int TXT = 10;
    /** XMIND */
    int XMIND = 11;
    /** MARK DOWN */
    int MARKDOWN = 12;
    /** 其他类型 */
    int OTHER = 100;
  }

  /**
   * 文档来源
   */
  public interface SourceType {
    /** 云盘文档 */
    int IDOC = 1;
    /** OOS 中文件 */
    int OOS = 2;
    /** 外部文档 */
    int IFSFILE = 3;
  }

  /**
   * 空间类型
   */
  public interface SpaceType {
    /** 我的空间 */
    int MY_SPACE = 1;
    /** 团队空间 */
    int TEAM_SPACE = 2;
  }

  /**
   * 文档类型
   */
  public interface DocType {
    /** 速记 */
    String SHORTHAND = "shorthand";
    /** 表格 */
    String SHEET = "sheet";
    /** ppt */
    String PPT = "ppt";
    /** 文字 */
    String NOTE = "note";
    /** 会议 */
    String MEET = "meeting";
    /** 思维导图 */
    String XMIND = "xmind";
  }

  /**
   * 文档后缀名
   */
  public interface DocSuffix {
    /** 速记 */
    String SHORTHAND = "shorthand";
    /** 表格 */
    String SHEET = "sheet";
    /** word */
    String WORD = "docx";
    /** excel */
    String EXCEL = "xlsx";
    /** ppt */
    String PPT = "pptx";
    /** 文字 */
    String NOTE = "note";
    /** 思维导图 */
    String XMIND = "xmap";
  }

  /**
   * 文档默认名称
   */
  public interface FsDefaultName {
    /** 速记 */
    String SHORTHAND = "速记文档";
    /** 表格 */
    String SHEET = "表格文档";
    /** 文字 */
    String NOTE = "文字文档";
  }

  /**
   * 权限角色
   */
  public interface RoleType {
    /** 默认角色 */
    String NONE = "none";
    /** 所有者 */
    String OWNER = "owner";
    /** 管理员 */
    String ADMIN = "admin";
    /** 删除 */
    String DELETE = "delete";
    /** 退出 */
    String QUIT = "quit";
    /** 编辑者 */
    String EDITOR = "editor";
    /** 阅读者 */
    String READER = "reader";
  }

  /**
   * 操作记录类型
   */
  public interface OperateType {
    String EDIT = "edit";
    String READ = "read";
  }

  /**
   * 同步状态
   */
  public interface LocalState {
    /**
     * These match FsItem SYNC_STATE_NORMAL, ADD and UPDATE. FsItem also adds FREE = 3, which has
     * no match here.
     */
    int NOMAL = 0;
    int ADD = 1;
    int UPDATE = 2;
  }
}
