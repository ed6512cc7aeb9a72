/*
 * Describes one attachment and fills its fields from a local file path. createInfo builds a
 * default instance, sets uploadState to 0 and calls updateWithPath. updateWithPath resolves the
 * path, sets path, suffix, size and the upload URL, and reads image bounds when the suffix maps to
 * an image MIME type. The upload URL picks a folder from CSSP_FOLDER_LIST by file_type, so
 * file_type has to stay within 0 to 5.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import android.graphics.BitmapFactory;

import app.util.RichTextUrl;
import app.util.CommonUtils;
import app.util.FileUtils2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.log.Logger2;

import app.util.StringUtils;

public class AttachmentInfo {

  /**
   * Indexed by file_type, and the TYPE_* constants 0 to 5 line up with these names in order; for
   * example TYPE_AUDIO 1 picks "audio" and TYPE_ATTACHMENT 4 picks "attachment".
   */
  public static final String[] CSSP_FOLDER_LIST = new String[]{"img", "audio", "shorthand",
    "iflyrec", "attachment", "volume"};
  public static final int TYPE_ATTACHMENT = 4;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_IMAGE = 0;
  public static final int TYPE_IR_AUDIO = 3;
  public static final int TYPE_SHORTHAND = 2;
  public static final int TYPE_VOLUME = 5;
  public static final String IMAGE_TYPE_PREFIX = "image/";
  public static final String VIDEO_TYPE_PREFIX = "video/";
  public static final String FILE_PREFIX = "file://";

  private static final String TAG = AttachmentInfo.class.getSimpleName();
  /**
   * isAudio tests the lowercased suffix against this whole string with contains, so "mp3" and
   * "wav" both match.
   */
  static String AUDIO_SUFFIX = "mp3,wav";

  protected String align;
  protected long createTime;
  protected String description;
  protected int duration;
  protected String expend1;
  protected String expend2;
  protected String expend3;
  protected int file_type;
  protected String fileId;
  protected String fileName;
  protected String fileRealName;
  protected int height;
  protected String id;
  protected String path;
  protected String rid;
  protected int size;
  protected String suffix;
  protected int uploadState;
  protected String url;
  protected int width;

  /**
   * The id gets a fresh UUID and fileId reuses it. file_type ends as 4 and suffix as "ext",
   * because the later assignments replace the earlier 0 and "jpg".
   */
  public AttachmentInfo() {
    createTime = 0L;
    duration = 0;
    fileName = "";
    fileRealName = "";
    path = "";
    url = "";
    size = 0;
    id = FileUtils2.generateUuid();
    uploadState = 1;
    align = "left";
    suffix = "jpg";
    description = "";
    expend1 = "";
    expend2 = "";
    expend3 = "";
    file_type = 0;
    fileId = id;
    file_type = 4;
    suffix = "ext";
  }

  /**
   * Splits the id on dots: "abc.png" gives id and fileId "abc" and suffix "png", while "abc" alone
   * keeps suffix "jpg". The id must not be null, and file_type ends as 4.
   */
  public AttachmentInfo(String id) {
    this.createTime = 0L;
    this.duration = 0;
    this.fileName = "";
    this.fileRealName = "";
    this.path = "";
    this.url = "";
    this.size = 0;
    this.uploadState = 1;
    this.align = "left";
    this.suffix = "jpg";
    this.description = "";
    this.expend1 = "";
    this.expend2 = "";
    this.expend3 = "";
    this.file_type = 0;
    String[] idParts = id.split("\\.");
    String idSuffix = this.suffix;
    if (idParts.length > 1) {
      idSuffix = idParts[1];
    }
    this.fileId = idParts[0];
    this.id = idParts[0];
    this.suffix = idSuffix;
    file_type = 4;
  }

  /**
   * Returns an instance even when the path names no existing file; then path stays "" and
   * createTime stays 0. fileName is the text after the last separator, so "/sdcard/a.png" gives
   * "a.png".
   */
  public static AttachmentInfo createInfo(String path) {
    AttachmentInfo image = new AttachmentInfo();
    image.uploadState = 0;
    File file = image.updateWithPath(path, CommonUtils.formatText(path));
    if (file != null) {
      image.createTime = file.lastModified();
    }
    int index = path.lastIndexOf(File.separator);
    if (index >= 0) {
      image.fileName = path.substring(index + 1);
    } else {
      image.fileName = path;
    }
    return image;
  }

  public String getFileName() {
    return this.fileName;
  }

  public String getFileRealName() {
    return this.fileRealName;
  }

  public String getId() {
    return this.id;
  }

  /**
   * Adds "." and the suffix unless StringUtils reports the suffix empty; fileId "abc" with suffix
   * "png" gives "abc.png".
   */
  public String getIdWithSuffix() {
    return this.fileId + (StringUtils.isEmpty(this.suffix) ? "" : "." + this.suffix);
  }

  public String getPath() {
    return this.path;
  }

  public int getSize() {
    return this.size;
  }

  public String getSuffix() {
    return this.suffix;
  }

  /**
   * The folder comes from CSSP_FOLDER_LIST[file_type], so a file_type outside 0 to 5 throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getUploadUrl() {
    return RichTextUrl.buildRichTextUrl(CSSP_FOLDER_LIST[this.file_type]) + "?fileid="
        + getIdWithSuffix();
  }

  public String getUrl() {
    return this.url;
  }

  public boolean isAudio() {
    return this.suffix != null && AUDIO_SUFFIX.contains(this.suffix
        .toLowerCase());
  }

  /**
   * The image and video checks depend only on the suffix's MIME type, never on the file's bytes.
   */
  public boolean isImage() {
    String type = CommonUtils.getMimeType(this.suffix);
    return !StringUtils.isEmpty(type) && type.startsWith(IMAGE_TYPE_PREFIX);
  }

  public boolean isOpus() {
    return this.suffix != null && "opus".equals(this.suffix
        .toLowerCase());
  }

  public boolean isVideo() {
    String type = CommonUtils.getMimeType(this.suffix);
    return !StringUtils.isEmpty(type) && type.startsWith(VIDEO_TYPE_PREFIX);
  }

  public void setFileRealName(String fileRealName) {
    this.fileRealName = fileRealName;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Empty input leaves the current suffix unchanged.
   */
  public void setSuffix(String suffix) {
    if (!StringUtils.isEmpty(suffix)) {
      this.suffix = suffix;
    }
  }

  /**
   * Returns null and changes no field when the path is empty or does not name an existing regular
   * file.
   */
  public File updateWithPath(String path, String url) {
    if (StringUtils.isEmpty(path)) {
      return null;
    }
    Logger2.log(TAG, "updateWithPath path=" + path);
    File file = null;
    if (path.startsWith(FILE_PREFIX)) {
      path = path.substring(7);
      file = new File(path);
      if (!file.exists()) {
        try {
          path = URLDecoder.decode(path, "UTF-8");
          file = new File(path);
        } catch (UnsupportedEncodingException ignored) {
        }
      }
    } else {
      file = new File(path);
    }
    if (!file.isFile() || !file.exists()) {
      return null;
    }
    this.path = path;
    // The url argument becomes the suffix when it is not empty. The suffix has to be set before
    // getUploadUrl and the MIME check read it.
    setSuffix(url);
    this.url = getUploadUrl();
    // Cast to int, so a file longer than Integer.MAX_VALUE bytes wraps to a wrong size.
    this.size = (int) file.length();
    String type = CommonUtils.getMimeType(this.suffix);
    if (type != null && type.startsWith(IMAGE_TYPE_PREFIX)) {
      // inJustDecodeBounds makes decodeFile read only the width and height, without allocating
      // pixels.
      BitmapFactory.Options ops = new BitmapFactory.Options();
      ops.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(this.path, ops);
      this.width = ops.outWidth;
      this.height = ops.outHeight;
    }
    return file;
  }
}
