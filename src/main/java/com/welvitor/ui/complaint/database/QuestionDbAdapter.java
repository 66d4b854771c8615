/*
 * Keeps questions offline in the SQLite file "record.db", with a question table and an image table
 * linked by the eventId text. open() must run before any query, insert or delete, since they all
 * use the database handle it sets, and close() closes it again through the helper. addQuestion
 * writes one question row, then decodes each image file and stores it as a byte blob.
 * queryQuestionAll reads the rows back into ComplaintEntity objects, and for each one it attaches
 * the appointed user and the images that queryImage loads by eventId.
 */
package com.welvitor.ui.complaint.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题本地保存工具类
 */
public class QuestionDbAdapter {
    /**
     * These column names are shared by the create statements, the ContentValues in addQuestion and
     * the query projections, so renaming one changes all three.
     */
    private static final String QUESTION_TABLE = "question";
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_RIVER_ID = "riverId";
    private static final String KEY_RIVER_NAME = "riverName";
    private static final String KEY_RECORD_ID = "recordId";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_RIVER_AREA = "riverArea";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_APPOINT_USER_ID = "appointUserId";
    private static final String KEY_DESC = "descStr";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ADDRESS = "address";

    /**
     * The image table and its blob column use the same name.
     */
    private static final String IMAGE_TABLE = "image";
    private static final String KEY_IMAGE = "image";

    /**
     * id is an autoincrement primary key, lat and lng are stored as real, and every other column
     * is text.
     */
    private static final String QUESTION_CREATE = "create table if not exists " + QUESTION_TABLE
            + "(" + KEY_ID + " integer primary key autoincrement,"
            + KEY_USER_ID + " text,"
            + KEY_RIVER_ID + " text,"
            + KEY_RIVER_NAME + " text,"
            + KEY_RECORD_ID + " text,"
            + KEY_EVENT_ID + " text,"
            + KEY_RIVER_AREA + " text,"
            + KEY_CONTENT + " text,"
            + KEY_DESC + " text,"
            + KEY_LAT + " real,"
            + KEY_LNG + " real,"
            + KEY_ADDRESS + " text,"
            + KEY_APPOINT_USER_ID +" text);";

    /**
     * Image rows point to their question only through eventId text, with no foreign key, so
     * removing a question's images has to be done with a separate delete.
     */
    private static final String IMAGE_CREATE = "create table if not exists " + IMAGE_TABLE
            + "(" + KEY_ID + " integer primary key autoincrement,"
            + KEY_EVENT_ID + " text,"
            + KEY_IMAGE + " blob);";

    private QuestionDatabaseHelper dbHelper;
    /**
     * Stays null until open() runs; every method that reads or writes uses it.
     */
    private SQLiteDatabase db;

    public QuestionDbAdapter(Context context) {
        this.dbHelper = new QuestionDatabaseHelper(context);
    }

    public QuestionDbAdapter open() throws SQLException {
        // On first use this creates the file and runs onCreate; it may throw SQLException if the
        // database cannot be opened.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Both raw getters return open cursors over every row, and the caller must close them.
     */
    public Cursor getQuestionAll() {
        return db.rawQuery("SELECT * FROM " + QUESTION_TABLE, null);
    }

    public Cursor getImageAll() {
        return db.rawQuery("SELECT * FROM " + IMAGE_TABLE, null);
    }

    public static class QuestionDatabaseHelper extends SQLiteOpenHelper {
        private QuestionDatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version would keep the existing
            // tables as they are.
            super(context, "record.db",null,1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(QUESTION_CREATE);
            sqLiteDatabase.execSQL(IMAGE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }

    /**
     * Deletes question rows by recordId only; image rows are keyed by eventId and stay in the
     * image table. Returns true when at least one question row was removed.
     */
    public boolean delete(String recordId)
    {
        // a null id matches no row
        if (recordId == null) {
            return false;
        }
        return db.delete(QUESTION_TABLE, KEY_RECORD_ID + "=?", new String[]{recordId}) > 0;
    }

    public boolean deleteQuestion(String eventId)
    {
        // a null id matches no row
        if (eventId == null) {
            return false;
        }
        // Images go first, and the result reflects only the question delete, so it is false when
        // no question row had this eventId even if images were removed.
        db.delete(IMAGE_TABLE, KEY_EVENT_ID + "=?", new String[]{eventId});
        return db.delete(QUESTION_TABLE, KEY_EVENT_ID + "=?", new String[]{eventId}) > 0;
    }

    /**
     * Empties both tables and returns true only if the question table had at least one row.
     */
    public boolean delete() {
        db.delete(IMAGE_TABLE, null, null);
        return db.delete(QUESTION_TABLE, null, null) > 0;
    }

    public void addQuestion(String userId, String riverId, String riverName,
                            String recordId, String eventId, String riverArea,
                            String content, String desc, double lat, double lng, String address,String appointUserId,List<ImageEntity> imgs) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_USER_ID,userId);
        cv.put(KEY_RIVER_ID,riverId);
        cv.put(KEY_RIVER_NAME,riverName);
        cv.put(KEY_RECORD_ID,recordId);
        cv.put(KEY_EVENT_ID,eventId);
        cv.put(KEY_RIVER_AREA,riverArea);
        cv.put(KEY_CONTENT,content);
        cv.put(KEY_DESC,desc);
        cv.put(KEY_LAT,lat);
        cv.put(KEY_LNG,lng);
        cv.put(KEY_ADDRESS,address);
        cv.put(KEY_APPOINT_USER_ID,appointUserId);
        // The images below are written whatever this insert returns.
        db.insert(QUESTION_TABLE,null,cv);
        if(imgs != null && imgs.size() > 0)
        {
            // Each image is read from its local path and decoded at full size. A missing file
            // skips only that image, and the finally block closes the stream even if decoding
            // fails.
            for (int i = 0; i < imgs.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(KEY_EVENT_ID,eventId);

                    String path = imgs.get(i).getLocalPath();
                    FileInputStream in = new FileInputStream(path);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The decoded bitmap is turned into bytes by BitmapUtils and stored as a blob
                    // under the same eventId as the question.
                    values.put(KEY_IMAGE, BitmapUtils.bmpToBytes(bitmap));
                    db.insert(IMAGE_TABLE, null, values);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Column lookups go through getColumnIndex, so the order of this projection does not matter to
     * the readers.
     */
    private String[] getQuestionColumns()
    {
       return new String[] {
                KEY_ID,
                KEY_USER_ID,
                KEY_RIVER_ID,
                KEY_RIVER_NAME,
                KEY_RECORD_ID,
                KEY_EVENT_ID,
                KEY_RIVER_AREA,
                KEY_CONTENT,
                KEY_DESC,
                KEY_LAT,
                KEY_LNG,
                KEY_ADDRESS,
                KEY_APPOINT_USER_ID
        };
    }

    private String[] getImageColumns()
    {
        return new String[]{
                KEY_ID,
                KEY_EVENT_ID,
                KEY_IMAGE
        };
    }

    /**
     * Fills only the image bytes of each entity and returns an empty list when the eventId has no
     * images.
     */
    public List<ImageEntity> queryImage(String eventId) {
        List<ImageEntity> array = new ArrayList<>();
        Cursor cursor = db.query(IMAGE_TABLE,
                getImageColumns(),
                KEY_EVENT_ID + "=?",
                new String[]{eventId}, null, null, null);
        try {
        while (cursor.moveToNext()) {
            ImageEntity info = new ImageEntity();
            byte[] in = cursor.getBlob(cursor.getColumnIndex(KEY_IMAGE));
            info.setImageResource(in);
            array.add(info);
        }
        } finally {
            cursor.close();
        }
        return array;
    }

    public List<ComplaintEntity> queryQuestionAll()
    {
        List<ComplaintEntity> array = new ArrayList<ComplaintEntity>();
        Cursor cursor = db.query(QUESTION_TABLE,
                getQuestionColumns(),
                null,
                null, null, null, null);
        try {
        while (cursor.moveToNext()) {
            ComplaintEntity entity = new ComplaintEntity();
            entity.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            entity.setRiverId(cursor.getString(cursor.getColumnIndex(KEY_RIVER_ID)));
            entity.setRiverName(cursor.getString(cursor.getColumnIndex(KEY_RIVER_NAME)));
            // recordId is read back as the trajectory id, and eventId as the entity id.
            entity.setTrajectoryId(cursor.getString(cursor.getColumnIndex(KEY_RECORD_ID)));
            entity.setId(cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID)));
            entity.setArea(cursor.getString(cursor.getColumnIndex(KEY_RIVER_AREA)));
            entity.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
            entity.setLat(cursor.getDouble(cursor.getColumnIndex(KEY_LAT)));
            entity.setLng(cursor.getDouble(cursor.getColumnIndex(KEY_LNG)));
            entity.setAddress(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS)));
            // A stored appointed user id is rebuilt as a one-element deal-user list; if it is null
            // or empty, the entity's deal-user list is not set.
            String useriId = cursor.getString(cursor.getColumnIndex(KEY_APPOINT_USER_ID));
            if(!TextUtils.isEmpty(useriId))
            {
                List<ComplaintDealUserEntity> userArray = new ArrayList<>();
                ComplaintDealUserEntity user = new ComplaintDealUserEntity();
                user.setAppointUserId(useriId);
                userArray.add(user);
                entity.setDealUserArray(userArray);
            }

            // This runs one image query per question row, and the image list is attached only when
            // it holds at least one image.
            List<ImageEntity> array2 = queryImage(entity.getId());
            if(array2 != null && array2.size() > 0)
            {
                entity.setComplaintImageArray(array2);
            }
            array.add(entity);
        }
        } finally {
            cursor.close();
        }
        return array;
    }
}
