/*
 * Stores favorite videos in a local SQLite database and reads them back as Video objects. The
 * inner SQLiteOpenHelper subclass creates the favorite and recentview tables the first time the
 * database is opened. Each public method opens a readable or writable database through that
 * helper, runs one query, insert or delete, and closes the database before returning. Favorites
 * are matched on different columns: isFavorite looks rows up by _id, delete removes them by
 * videoid, and getFavoriteList maps videoid to the Video id and _id to its category id.
 */
package com.syrino.videosongstatus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrino.videosongstatus.bean.Video;

import java.util.ArrayList;

public class DatabaseHelper {


    /**
     * Created once per DatabaseHelper; every method below opens its own database from it and
     * closes it before returning.
     */
    private SQLiteOpenHelper _openHelper;
    //use videodb.db in android app

    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context) {
            super(context, "videodb.db", null,
                    1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            // The autoincrement id is only used to sort newest first; all other columns hold text
            // copied into Video fields.
            sqLiteDatabase.execSQL("create table favorite (id integer primary key AUTOINCREMENT," +
                    "_id TEXT,video TEXT,name TEXT,local TEXT,thumb TEXT,videoid TEXT)");
            // Rows that deleteRowIfInDb removes by _id.
            sqLiteDatabase.execSQL("create table recentview (id integer primary key AUTOINCREMENT,_id TEXT)");

        }

        /**
         * Database version is 1 and this does nothing, so the tables only come from onCreate on a
         * fresh database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }


    public DatabaseHelper(Context context) {
        //set instance of SimpleSQLiteOpenHelper
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }


    /**
     * True when at least one favorite row has this _id; a null database gives false.
     * String.valueOf turns a null id into the text "null", which is then matched literally.
     */
    public boolean isFavorite(String id) {

        SQLiteDatabase _db = _openHelper.getReadableDatabase();

        if (_db == null) {
            return false;
        }


        Cursor mCursor = _db.rawQuery("select * from favorite where _id = ?", new String[]{
                String.valueOf(id)});

        // Both branches close the cursor and the database before returning.
        if (mCursor.getCount() > 0) {
            mCursor.close();
            _db.close();
            return true;
        } else {
            mCursor.close();
            _db.close();
            return false;
        }


    }


    /**
     * isSet true keeps only the ten newest rows: with favorite ids 1 to 15, the list holds 15 down
     * to 6. An empty table or a null database gives an empty list.
     */
    public ArrayList<Video> getFavoriteList(boolean isSet) {
        ArrayList<Video> arrayList = new ArrayList<>();

        SQLiteDatabase _db = _openHelper.getReadableDatabase();

        if (_db != null) {
            String str_sql = "select * from favorite order by id desc";
            if (isSet) {
                str_sql = "select * from favorite order by id desc limit 10";
            }
            Cursor cursor = _db.rawQuery(str_sql, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String category_id = cursor.getString(cursor.getColumnIndex("_id"));
                        String video = cursor.getString(cursor.getColumnIndex("video"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String local = cursor.getString(cursor.getColumnIndex("local"));
                        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        String videoid = cursor.getString(cursor.getColumnIndex("videoid"));
                        Video favoriteVideo = new Video();

                        // The Video id comes from the videoid column, while the _id column becomes
                        // the category id.
                        favoriteVideo.setId(videoid);
                        favoriteVideo.setVideo(video);
                        favoriteVideo.setName(name);
                        favoriteVideo.setLocalPath(local);
                        favoriteVideo.setThumb(thumb);
                        favoriteVideo.setCategory_id(category_id);

                        arrayList.add(favoriteVideo);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            _db.close();
        }
        return arrayList;
    }


    /**
     * Returns the new row id, -1 if SQLite rejects the insert, or 0 for a null database. No unique
     * constraint exists, so adding the same video twice stores two rows.
     */
    public long addFavorite(String id, String video,
                            String name, String local, String thumb, String videoid) {

        SQLiteDatabase _db = _openHelper.getWritableDatabase();
        if (_db == null) {
            return 0;
        }

        ContentValues cValues = new ContentValues();
        cValues.put("_id", id);
        cValues.put("video", video);
        cValues.put("name", name);
        cValues.put("local", local);
        cValues.put("thumb", thumb);
        cValues.put("videoid", videoid);


        long newRowId = _db.insert("favorite", null, cValues);
        _db.close();

        return newRowId;
    }

    /**
     * Deletes from recentview, not favorite, and returns how many rows matched, or 0 when none
     * matched or the database is null.
     */
    public long deleteRowIfInDb(String value) {

        SQLiteDatabase _db = _openHelper.getWritableDatabase();
        if (_db == null) {
            return 0;
        }

        long deletedRows = _db.delete("recentview", "_id = ?", new String[]{value});
        _db.close();

        return deletedRows;
    }


    /**
     * Removes every favorite row with this videoid; the number deleted is not reported.
     */
    public void delete(String videoId) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db != null) {
            db.delete("favorite","videoid = ?",new String[]{videoId});
            db.close();
        }

    }
}
