/*
 * Keeps complaint records offline in the SQLite file record.db, using one question table and one
 * image table. The two tables are linked only by matching eventId text; no foreign key joins them.
 * open() must be called before any query, insert or delete, because db is assigned only there.
 * addQuestion writes one question row and then one image row per readable local file.
 * queryQuestionAll turns every question row back into a ComplaintEntity and attaches its images
 * through queryImage. The delete methods remove rows by recordId, by eventId or all at once.
 */
package com.welvitor.ui.work.complaint.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuestionDbAdapter
{
    private static final String QUESTION_TABLE = "question";
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_RIVER_ID = "riverId";
    private static final String KEY_RIVER_NAME = "riverName";
    private static final String KEY_RECORD_ID = "recordId";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_RIVER_AREA = "riverArea";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DESC = "descStr";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_APPOINT_USER_ID = "appointUserId";
    
    /**
     * lat and lng are stored as real and every other field as text; "if not exists" lets the
     * statement run on a file that already has the table without failing.
     */
    private static final String QUESTION_CREATE =
            "create table if not exists "
            + QUESTION_TABLE
            + "("
            + KEY_ID
            + " integer primary key autoincrement,"
            + KEY_USER_ID
            + " text,"
            + KEY_RIVER_ID
            + " text,"
            + KEY_RIVER_NAME
            + " text,"
            + KEY_RECORD_ID
            + " text,"
            + KEY_EVENT_ID
            + " text,"
            + KEY_RIVER_AREA
            + " text,"
            + KEY_CONTENT
            + " text,"
            + KEY_DESC
            + " text,"
            + KEY_LAT
            + " real,"
            + KEY_LNG
            + " real,"
            + KEY_ADDRESS
            + " text,"
            + KEY_APPOINT_USER_ID
            + " text);";
    
    /**
     * Projection used by queryQuestionAll; values are read back by column name, so reordering this
     * array does not change the mapping.
     */
    private String[] getQuestionColumns()
    {
        return new String[] { KEY_ID, KEY_USER_ID, KEY_RIVER_ID, KEY_RIVER_NAME,
                KEY_RECORD_ID, KEY_EVENT_ID, KEY_RIVER_AREA, KEY_CONTENT,
                KEY_DESC, KEY_LAT, KEY_LNG, KEY_ADDRESS, KEY_APPOINT_USER_ID };
    }
    
    private static final String IMAGE_TABLE = "image";
    /**
     * The blob column has the same name as its table; the two constants are used in different
     * places (column key vs. table name).
     */
    private static final String KEY_IMAGE = "image";
    
    /**
     * Each image row stores the encoded picture bytes, not a path, under the eventId of the
     * question it belongs to.
     */
    private static final String IMAGE_CREATE =
            "create table if not exists "
            + IMAGE_TABLE
            + "("
            + KEY_ID
            + " integer primary key autoincrement,"
            + KEY_EVENT_ID
            + " text,"
            + KEY_IMAGE
            + " blob);";
    
    private String[] getImageColumns()
    {
        return new String[] { KEY_ID, KEY_EVENT_ID
                , KEY_IMAGE };
    }
    
    private SQLiteDatabase db;
    
    private QuestionDatabaseHelper dbHelper;
    
    public QuestionDbAdapter(Context context)
    {
        this.dbHelper = new QuestionDatabaseHelper(context);
    }
    
    /**
     * Returns this so open() can be chained after the constructor; getWritableDatabase runs the
     * helper's onCreate when the file is new and may throw SQLException.
     */
    public QuestionDbAdapter open()
            throws SQLException
    {
        this.db = dbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * The db field keeps pointing at the closed database, so open() must be called again before
     * further use.
     */
    public void close()
    {
        dbHelper.close();
    }
    
    /**
     * Returns an open cursor over every row; the caller owns it and must close it.
     */
    public Cursor getQuestionAll()
    {
        String sql = "SELECT * FROM " + QUESTION_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }
    
    public Cursor getImageAll()
    {
        String sql = "SELECT * FROM " + IMAGE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }
    
    public boolean delete(String recordId)
    {
        // a null id matches no row
        if (recordId == null) {
            return false;
        }
        // Only question rows are removed here; image rows are keyed by eventId and are left as
        // they are.
        int result = this.db.delete(QUESTION_TABLE, KEY_RECORD_ID + "=?", new String[] { recordId });
        return result > 0;
    }
    
    public boolean deleteQuestion(String eventId)
    {
        // a null id matches no row
        if (eventId == null) {
            return false;
        }
        // Images go first, then the question row; the result only reports whether a question row
        // was removed.
        this.db.delete(IMAGE_TABLE, KEY_EVENT_ID + "=?", new String[] { eventId });
        return this.db.delete(QUESTION_TABLE, KEY_EVENT_ID + "=?", new String[] { eventId }) > 0;
    }
    
    public boolean delete()
    {
        // Clears both tables; returns false when the question table was already empty, whatever
        // the image table held.
        this.db.delete(IMAGE_TABLE, null, null);
        return this.db.delete(QUESTION_TABLE, null, null) > 0;
    }
    
    public void addQuestion(String userId, String riverId, String riverName
            , String recordId, String eventId, String area, String content
            , String desc, double lat, double lng, String address
            , String appointUserId, List<ImageEntity> imgList)
    {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, userId);
        values.put(KEY_RIVER_ID, riverId);
        values.put(KEY_RIVER_NAME, riverName);
        values.put(KEY_RECORD_ID, recordId);
        values.put(KEY_EVENT_ID, eventId);
        values.put(KEY_RIVER_AREA, area);
        values.put(KEY_CONTENT, content);
        values.put(KEY_DESC, desc);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_APPOINT_USER_ID, appointUserId);
        this.db.insert(QUESTION_TABLE, null, values);
        // Files are handled one at a time; a missing file is logged and skipped, while the other
        // images are still stored and the question row inserted above stays in place.
        if (imgList != null && imgList.size() > 0) {
            for (int i = 0;i < imgList.size();i++) {
                try {
                    ContentValues imageValues = new ContentValues();
                    imageValues.put(KEY_EVENT_ID, eventId);
                    String imagePath = imgList.get(i).getLocalPath();
                    FileInputStream fis = new FileInputStream(imagePath);
                    byte[] bytes;
                    try {
                        // The file is decoded to a bitmap and re-encoded by
                        // BitmapUtils.bmpToBytes, so the blob holds the re-encoded bytes, not the
                        // original file content.
                        bytes = BitmapUtils.bmpToBytes(BitmapFactory.decodeStream(fis));
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                    imageValues.put(KEY_IMAGE, bytes);
                    this.db.insert(IMAGE_TABLE, null, imageValues);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public List<ImageEntity> queryImage(String eventId)
    {
        List<ImageEntity> array = new ArrayList<ImageEntity>();
        // Selects every image row whose eventId equals the argument; for example, three stored
        // images for event "e1" give a list of three entities holding only bytes.
        Cursor cursor = this.db.query(IMAGE_TABLE, getImageColumns(), KEY_EVENT_ID + "=?", new String[] { eventId }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ImageEntity item = new ImageEntity();
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex(KEY_IMAGE));
                item.setImageResource(bytes);
                array.add(item);
            }
        } finally {
            cursor.close();
        }
        return array;
    }
    
    public List<ComplaintEntity> queryQuestionAll()
    {
        List<ComplaintEntity> array = new ArrayList<ComplaintEntity>();
        Cursor cursor = this.db.query(QUESTION_TABLE, getQuestionColumns(), null, null, null, null, null);
        try {
        // recordId is copied into trajectoryId and eventId into id; descStr is not read into the
        // entity.
        while (cursor.moveToNext()) {
            ComplaintEntity item = new ComplaintEntity();
            item.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            item.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            item.setRiverName(cursor.getString(cursor.getColumnIndex(KEY_RIVER_NAME)));
            item.setTrajectoryId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            item.setId(cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID)));
            item.setArea(cursor.getString(cursor.getColumnIndex(KEY_RIVER_AREA)));
            item.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
            item.setLat(cursor.getDouble(cursor.getColumnIndex(KEY_LAT)));
            item.setLng(cursor.getDouble(cursor.getColumnIndex(KEY_LNG)));
            item.setAddress(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS)));
            String appointUserId = cursor.getString(cursor.getColumnIndex(KEY_APPOINT_USER_ID));
            // A non-empty appointUserId becomes a one-element deal user list with only dealUserId
            // set; null or empty leaves the entity's list untouched.
            if (!TextUtils.isEmpty(appointUserId)) {
                List<ComplaintDealUserEntity> dealUserArray = new ArrayList<ComplaintDealUserEntity>();
                ComplaintDealUserEntity dealUserItem = new ComplaintDealUserEntity();
                dealUserItem.setDealUserId(appointUserId);
                dealUserArray.add(dealUserItem);
                item.setDealUserArray(dealUserArray);
            }
            // This runs one extra image query for each question row while the outer cursor is
            // still open.
            List<ImageEntity> imgList = queryImage(item.getId());
            // The image list is attached only when it has at least one entry.
            if (imgList != null && imgList.size() > 0) {
                item.setComplaintImageArray(imgList);
            }
            array.add(item);
        }
        } finally {
            cursor.close();
        }
        return array;
    }
    
    public static class QuestionDatabaseHelper
            extends SQLiteOpenHelper
    {
        /**
         * The constructor is private, so instances come only from the enclosing adapter.
         */
        private QuestionDatabaseHelper(Context context)
        {
            // Version 1 of record.db; onCreate runs only when the file does not exist yet.
            super(context, "record.db", null, 1);
        }
        
        public void onCreate(SQLiteDatabase _db)
        {
            _db.execSQL(QUESTION_CREATE);
            _db.execSQL(IMAGE_CREATE);
        }
        
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }
}
