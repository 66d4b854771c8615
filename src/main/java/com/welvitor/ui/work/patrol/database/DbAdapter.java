/*
 * Stores patrol records in a local SQLite table named record and maps its rows back to
 * RecordEntity objects. The constructor only builds the DatabaseHelper; open() must run before
 * anything else, because it is what assigns db, and close() shuts the helper's connection. Writes
 * add one row per call or flip the upload flag of one row by primary key. Reads either pick the
 * single row with the highest recordSequence for a user and river, or list rows, all of them or
 * those of one recordId. Both flags are written as booleans and read back by comparing the stored
 * text with "1".
 */
package com.welvitor.ui.work.patrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvitor.ui.work.patrol.entity.RecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbAdapter {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_RIVER_ID = "riverId";
    private static final String KEY_RECORD_ID = "recordId";
    private static final String KEY_RECORD_SEQUENCE = "recordSequence";
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_END_DATE = "endDate";
    private static final String KEY_LINE = "line";
    private static final String KEY_END_FLAG = "endFlag";
    private static final String KEY_UPLOAD_FLAG = "uploadFlag";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_DURATION = "duration";
    private static final String RECORD_TABLE = "record";
    /**
     * Columns declared STRING get NUMERIC affinity in SQLite, so the boolean flags and the
     * distance written below keep numeric values; id is the autoincrement key that updateRecord
     * matches on.
     */
    private static final String RECORD_CREATE =
            "create table if not exists record(id integer primary key autoincrement,userId STRING,riverId STRING,recordId STRING," +
                    "recordSequence integer,startDate STRING,endDate STRING,line STRING,endFlag STRING,uploadFlag STRING,distance STRING,duration STRING);";
    /**
     * Null until open() runs; every query and write goes through it.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public DbAdapter(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns this so construction and opening can be chained; getWritableDatabase creates the
     * file and runs onCreate on first use, and throws when the database cannot be opened.
     */
    public DbAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and with it the database; db keeps its reference, so open() must be called
     * again before further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the live cursor over every row and column; the caller owns it and must close it.
     */
    public Cursor getAll() {
        return db.rawQuery("SELECT * FROM " + RECORD_TABLE, null);
    }

    /**
     * Removes every row carrying this recordId, which may be several rows; true only when at least
     * one row was deleted.
     */
    public boolean delete(String recordId) {
        return db.delete(RECORD_TABLE, KEY_RECORD_ID + "=?", new String[]{recordId}) > 0;
    }

    /**
     * A null where clause deletes all rows; returns false when the table was already empty.
     */
    public boolean delete() {
        return db.delete(RECORD_TABLE, null, null) > 0;
    }

    /**
     * 创建巡检记录
     */
    public long createRecord(String userId, String riverId, String recordId, int recordSequence,
                             String startDate, String endDate, String line, boolean endFlag,
                             boolean uploadFlag, double distance, String duration) {
        // The two booleans are bound as 1 or 0, which is what the query methods compare with "1"
        // and what queryUnloadRecord matches with "0".
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, userId);
        values.put(KEY_RIVER_ID, riverId);
        values.put(KEY_RECORD_ID, recordId);
        values.put(KEY_RECORD_SEQUENCE, recordSequence);
        values.put(KEY_START_DATE, startDate);
        values.put(KEY_END_DATE, endDate);
        values.put(KEY_LINE, line);
        values.put(KEY_END_FLAG, endFlag);
        values.put(KEY_UPLOAD_FLAG, uploadFlag);
        values.put(KEY_DISTANCE, distance);
        values.put(KEY_DURATION, duration);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(RECORD_TABLE, null, values);
    }

    /**
     * 获取所有巡检记录
     */
    public List<RecordEntity> queryRecordAll() {
        List<RecordEntity> recordList = new ArrayList<>();
        // No order is requested, so the reverse below flips whatever order SQLite returns, putting
        // the last row read first.
        Cursor cursor = db.query(RECORD_TABLE, getColumns(), null, null, null, null, null);
        while (cursor.moveToNext()) {
            RecordEntity entity = new RecordEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
            entity.setRecordId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            entity.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            entity.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            entity.setRecordSequence(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_SEQUENCE)));
            entity.setStartDate(cursor.getString(cursor.getColumnIndex(KEY_START_DATE)));
            entity.setEndDate(cursor.getString(cursor.getColumnIndex(KEY_END_DATE)));
            entity.setLine(cursor.getString(cursor.getColumnIndex(KEY_LINE)));
            // endFlag and uploadFlag must be non-null in every row read here, because the text is
            // compared directly; a flag stored as true reads back as "1".
            entity.setEnd(cursor.getString(cursor.getColumnIndex(KEY_END_FLAG)).equals("1"));
            entity.setUpload(cursor.getString(cursor.getColumnIndex(KEY_UPLOAD_FLAG)).equals("1"));
            entity.setDistance(cursor.getDouble(cursor.getColumnIndex(KEY_DISTANCE)));
            entity.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
            recordList.add(entity);
        }

        //反转集合
        Collections.reverse(recordList);
        cursor.close();
        return recordList;
    }

    /**
     * 获取最新的巡检记录
     */
    public RecordEntity queryLatestRecord(String userId, String riverId) {
        String whereClause = KEY_USER_ID + "=? and " + KEY_RIVER_ID + "=?";
        String[] whereArgs = new String[]{userId, riverId};
        String orderBy = KEY_RECORD_SEQUENCE + " desc";
        // Sorting by recordSequence descending and reading only the first row yields the highest
        // sequence for this user and river, e.g. rows with sequences 1, 2 and 3 give the row with
        // 3.
        Cursor cursor = db.query(RECORD_TABLE, getColumns(), whereClause, whereArgs, null, null, orderBy);
        RecordEntity entity = null;
        if (cursor.moveToNext()) {
            entity = new RecordEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
            entity.setRecordId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            entity.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            entity.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            entity.setRecordSequence(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_SEQUENCE)));
            entity.setStartDate(cursor.getString(cursor.getColumnIndex(KEY_START_DATE)));
            entity.setEndDate(cursor.getString(cursor.getColumnIndex(KEY_END_DATE)));
            entity.setLine(cursor.getString(cursor.getColumnIndex(KEY_LINE)));
            entity.setEnd(cursor.getString(cursor.getColumnIndex(KEY_END_FLAG)).equals("1"));
            entity.setUpload(cursor.getString(cursor.getColumnIndex(KEY_UPLOAD_FLAG)).equals("1"));
            entity.setDistance(cursor.getDouble(cursor.getColumnIndex(KEY_DISTANCE)));
            entity.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
        }
        cursor.close();
        // Null when no row matches both the user and the river.
        return entity;
    }

    /**
     * 依据recordId查询巡检记录
     */
    public List<RecordEntity> queryRecordByRecordId(String recordId) {
        String whereClause = KEY_RECORD_ID + "=?";
        String[] whereArgs = new String[]{recordId};
        // Rows of one recordId come back by ascending sequence, e.g. sequences 3, 1, 2 are
        // returned as 1, 2, 3.
        String orderBy = KEY_RECORD_SEQUENCE + " asc";
        Cursor cursor = db.query(RECORD_TABLE, getColumns(), whereClause, whereArgs, null, null, orderBy);
        List<RecordEntity> entityList = new ArrayList<>();
        while (cursor.moveToNext()) {
            RecordEntity entity = new RecordEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
            entity.setRecordId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            entity.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            entity.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            entity.setRecordSequence(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_SEQUENCE)));
            entity.setStartDate(cursor.getString(cursor.getColumnIndex(KEY_START_DATE)));
            entity.setEndDate(cursor.getString(cursor.getColumnIndex(KEY_END_DATE)));
            entity.setLine(cursor.getString(cursor.getColumnIndex(KEY_LINE)));
            entity.setEnd(cursor.getString(cursor.getColumnIndex(KEY_END_FLAG)).equals("1"));
            entity.setUpload(cursor.getString(cursor.getColumnIndex(KEY_UPLOAD_FLAG)).equals("1"));
            entity.setDistance(cursor.getDouble(cursor.getColumnIndex(KEY_DISTANCE)));
            entity.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
            entityList.add(entity);
        }
        cursor.close();
        return entityList;
    }

    /**
     * 依据recordId查询未上传的记录
     */
    public List<RecordEntity> queryUnloadRecord(String recordId) {
        String whereClause = KEY_RECORD_ID + "=? and " + KEY_UPLOAD_FLAG + "=?";
        // The "0" argument selects rows whose upload flag was written as false; the empty orderBy
        // leaves the row order to SQLite.
        String[] whereArgs = new String[]{recordId, "0"};
        String orderBy = "";
        Cursor cursor = db.query(RECORD_TABLE, getColumns(), whereClause, whereArgs, null, null, orderBy);
        List<RecordEntity> entityList = new ArrayList<>();
        while (cursor.moveToNext()) {
            RecordEntity entity = new RecordEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
            entity.setRecordId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            entity.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            entity.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            entity.setRecordSequence(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_SEQUENCE)));
            entity.setStartDate(cursor.getString(cursor.getColumnIndex(KEY_START_DATE)));
            entity.setEndDate(cursor.getString(cursor.getColumnIndex(KEY_END_DATE)));
            entity.setLine(cursor.getString(cursor.getColumnIndex(KEY_LINE)));
            entity.setEnd(cursor.getString(cursor.getColumnIndex(KEY_END_FLAG)).equals("1"));
            entity.setUpload(cursor.getString(cursor.getColumnIndex(KEY_UPLOAD_FLAG)).equals("1"));
            entity.setDistance(cursor.getDouble(cursor.getColumnIndex(KEY_DISTANCE)));
            entity.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
            entityList.add(entity);
        }
        cursor.close();
        return entityList;

    }

    /**
     * Targets one row by its primary key; the count returned by update is discarded, so an unknown
     * id changes nothing and reports nothing.
     */
    public void updateRecord(long id, boolean uploadFlag) {
        ContentValues values = new ContentValues();
        values.put(KEY_UPLOAD_FLAG, uploadFlag);
        String whereClause = KEY_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        db.update(RECORD_TABLE, values, whereClause, whereArgs);
    }

    /**
     * Every query reads this full column list, which keeps each getColumnIndex call above from
     * returning -1.
     */
    private String[] getColumns() {
        return new String[]{KEY_ID, KEY_USER_ID, KEY_RIVER_ID, KEY_RECORD_ID, KEY_RECORD_SEQUENCE,
                KEY_START_DATE, KEY_END_DATE, KEY_LINE, KEY_END_FLAG, KEY_UPLOAD_FLAG, KEY_DISTANCE,
                KEY_DURATION};
    }

    /**
     * Opens the file record.db at schema version 1; the constructor is private, so only DbAdapter
     * creates it.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, "record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs only when the database file does not yet exist; the if not exists clause also
            // keeps a repeated run from failing.
            sqLiteDatabase.execSQL(RECORD_CREATE);
        }

        /**
         * Leaves the schema as it is when the version number changes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }
}
