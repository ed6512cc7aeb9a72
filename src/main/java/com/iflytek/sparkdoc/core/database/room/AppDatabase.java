/*
 * Declares the Room database: four meeting tables at schema version 5, with one abstract DAO
 * getter for each table, through which callers reach the data.
 */
package com.iflytek.sparkdoc.core.database.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;

import app.meet.dao.MeetAudioImportDao;
import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetRecordDocDao;
import app.meet.dao.MeetSummaryCacheDao;

/**
 * The meeting cache database, room_sparkdoc.db (opened by app/room/RoomManager, which holds the
 * migrations up to version 5). Its implementation is AppDatabase_Impl.
 */
@Database(entities = {MeetAudioImportInfoTb.class, MeetRecordDocTb.class, MeetNoteCacheTb.class,
        MeetSummaryCacheTb.class}, version = 5, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Changing any listed entity means raising the version, adding a migration, and updating
    // AppDatabase_Impl's CREATE statements, validation maps and identity hash to match.
    public abstract MeetAudioImportDao getAudioImportDao();

    public abstract MeetRecordDocDao getRecordDocDao();

    public abstract MeetNoteCacheDao getNoteCacheDao();

    public abstract MeetSummaryCacheDao getSummaryCacheDao();
}
