/*
 * Stores one meeting audio file being imported and uploaded as a Room row: its local path, size,
 * progress, a failure flag and the upload result. The result object goes into a single text column
 * as JSON through the nested converter. equals and hashCode look only at id, name, createTime and
 * size, so changes in progress, fail, filePath or uploadInfo leave two rows equal. compareTo
 * orders rows by createTime.
 */
package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.dto.req.UploadFileInfo;

import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.HttpRequestUtils;

import java.util.Objects;

/**
 * 会议音频导入上传数据信息本地表
 */
@Entity(tableName = MeetAudioImportInfoTb.TABLE_NAME)
public class MeetAudioImportInfoTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_audio_import_info";

    /**
     * Every new instance gets its own id from FileUtils2.generateUuid, so a caller can insert it
     * without assigning a key first.
     */
    @PrimaryKey
    @NonNull
    public String id = FileUtils2.generateUuid();
    public String name = "";
    /**
     * 创建时间
     */
    @ColumnInfo(name = "create_time")
    public long createTime = 0;
    /**
     * 录音文件大小
     */
    public long size = 0;

    /**
     * 进度
     */
    public int progress = 0;

    /**
     * 上传失败了
     */
    public boolean fail = false;

    /**
     * 音频文件本地路径
     */
    @NonNull
    @ColumnInfo(defaultValue = "''")
    public String filePath = "";

    /**
     * 上传结果信息
     */
    @TypeConverters({UploadFileInfoConverters.class})
    public UploadFileInfo uploadInfo;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MeetAudioImportInfoTb tb = (MeetAudioImportInfoTb) obj;
        // Only identity fields are compared: a row whose progress moved from 10 to 90 still equals
        // its earlier copy.
        return CommonUtils.isEqual(id, tb.id)
                && CommonUtils.isEqual(name, tb.name)
                && CommonUtils.isEqual(createTime, tb.createTime)
                && CommonUtils.isEqual(size, tb.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, createTime, size);
    }

    @Override
    public String toString() {
        return "MeetAudioImportInfoTb{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", createTime=" + createTime +
                ", fail=" + fail +
                ", uploadInfo='" + uploadInfo + '\'' +
                '}';
    }

    /**
     * Room calls these two methods to store uploadInfo as JSON text and to rebuild it on read. A
     * null value stays null in both directions, so a row with no upload result keeps a NULL column
     * instead of serialized text.
     */
    public static class UploadFileInfoConverters {
        @TypeConverter
        public String fromUploadInfo(UploadFileInfo uploadInfo) {
            if (uploadInfo == null) {
                return null;
            }
            return HttpRequestUtils.toJson(uploadInfo);
        }

        @TypeConverter
        public UploadFileInfo toUploadInfo(String uploadInfoStr) {
            if (uploadInfoStr == null) {
                return null;
            }
            return HttpRequestUtils.fromJson(uploadInfoStr, UploadFileInfo.class);
        }
    }

    /**
     * Never returns 0: a createTime of 100 against 200 gives -1, and equal times give 1 whichever
     * row is the receiver.
     */
    public int compareTo(MeetAudioImportInfoTb target) {
        return createTime >= target.createTime ? 1 : -1;
    }
}
