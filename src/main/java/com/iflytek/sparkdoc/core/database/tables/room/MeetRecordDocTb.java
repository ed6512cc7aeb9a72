/*
 * Stores one meeting-minutes document as a Room row: a local id key, the server object id, the
 * cloud fid, transcription type, status, duration and failure reason, and a syncState telling
 * which server action is still pending. The STATE_ constants are the values syncState holds, with
 * STATE_NORMAL as the default. equals and hashCode depend on fid alone, and compareTo orders rows
 * by createTime.
 */
package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.util.CommonUtils;

import java.util.Objects;

/**
 * 会议纪要本地表
 */
@Entity(tableName = MeetRecordDocTb.TABLE_NAME)
public class MeetRecordDocTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_record_doc";

    @NonNull
    @PrimaryKey
    public String id;
    /**
     * Several columns carry a SQL default equal to their Java initializer: '' for name, -4 for
     * status and 0 for syncState and retry, which SQLite stores for false. A row filled in by SQL
     * without these columns therefore reads back the same as a new object.
     */
    @ColumnInfo(defaultValue = "''")
    public String name = "";

    /**
     * 实际为{ChatFile.TransState}
     */
    @ColumnInfo(defaultValue = "-4")
    public int status = -4;

    /**
     * 服务器会议纪要id
     */
    @ColumnInfo(name = "object_id")
    public String objectId;

    /**
     * 会议名称云盘保存的id
     */
    public String fid;

    /**
     * 用户id
     */
    public long uid;

    /**
     * 转写类型, 实为[TranscribeType]
     */
    @ColumnInfo(name = "trans_type")
    public int transType;

    /**
     * 音频时长
     */
    @ColumnInfo(name = "audio_duration")
    public long audioDuration;

    /**
     * 是否可以重试
     */
    @ColumnInfo(defaultValue = "0")
    public boolean retry;

    /**
     * 转写失败原因
     */
    @ColumnInfo(name = "trans_fail_reason")
    public String transFailReason;

    /**
     * 创建时间
     */
    @ColumnInfo(name = "create_time")
    public long createTime;

    /**
     * 同步状态
     */
    @ColumnInfo(defaultValue = "0")
    public int syncState = STATE_NORMAL;

    /**
     * 正常
     */
    public static final int STATE_NORMAL = 0;
    /**
     * 需要添加到服务器
     */
    public static final int STATE_ADD = 1;

    /**
     * 需要同步到服务器
     */
    public static final int STATE_UPDATE = 2;

    /**
     * 另一人创建的，状态为免费的会议也不同步到服务器
     */
    public static final int STATE_FREE = 3;

    public int compareTo(MeetRecordDocTb targetRecordDoc) {
        return createTime >= targetRecordDoc.createTime ? 1 : -1;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MeetRecordDocTb tb = (MeetRecordDocTb) obj;
        // Two rows with different ids but the same fid are equal, and so are two rows whose fid is
        // null, so sets and list lookups treat them as one document.
        return CommonUtils.isEqual(fid, tb.fid);
    }

    @Override
    public int hashCode() {
        // Hashes fid only, matching equals; a null fid hashes to 0.
        return Objects.hashCode(fid);
    }

    @NonNull
    @Override
    public String toString() {
        // objectId and syncState are not printed.
        return "MeetRecordDocTb{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", fid='" + fid + '\'' +
                ", uid=" + uid +
                ", transType=" + transType +
                ", audioDuration='" + audioDuration + '\'' +
                ", retry=" + retry +
                ", transFailReason='" + transFailReason + '\'' +
                ", createTime=" + createTime +
                '}';
    }

}
