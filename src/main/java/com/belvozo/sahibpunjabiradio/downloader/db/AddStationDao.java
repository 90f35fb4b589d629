/*
 * Stores and queries radio station rows in the mystation SQLite table, using the database handle
 * returned by DownloadDBHelper. Stations are added either singly with a duplicate check on
 * radio_id, or in bulk within one transaction without that check. Every query method builds a
 * fresh Model_Stations from each cursor row by column name and closes the cursor before returning.
 * The queries filter by recency, by radio_fav, by cat_id or not at all, and none of them copy
 * radio_fav back into the model.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvozo.sahibpunjabiradio.Model.Model_Stations;

import java.util.ArrayList;
import java.util.List;

public class AddStationDao {

    /**
     * Table name used by every query and by DeleteData; this class does not create the table.
     */
    private final String TABLE = "mystation";
    private SQLiteDatabase mDb;

    public AddStationDao(Context context) {
        this.mDb = DownloadDBHelper.getInstance(context);
    }

    /*
     * Saves a station in the database unless it is already stored.
     */
    public void save(Model_Stations station) {

        // Skips the insert entirely when any row already has this radio_id; no existing row is
        // updated.
        if (!exist(station.getRadio_id())) {
            ContentValues cv = new ContentValues();
            cv.put("radio_id", station.getRadio_id());
            cv.put("cat_id", station.getCat_id());
            cv.put("radio_name", station.getRadio_name());
            cv.put("radio_image", station.getRadio_image());
            // Reads the URL through getRadio_Url, while add_data fills the same column from
            // getStreaming_url.
            cv.put("streaming_url", station.getRadio_Url());
            cv.put("radio_rec", station.getRadio_rec());
            cv.put("status", station.getStatus());
            // Both Cat_type and type get the same value here; add_data fills only Cat_type, which
            // is the column the queries read.
            cv.put("Cat_type", station.getType());
            cv.put("type", station.getType());
            cv.put("cat_name", station.getCat_name());
            cv.put("radio_fav", station.getRadio_Fav());
            mDb.insert(TABLE, null, cv);
        }
    }
    /**
     * Inserts each station with no exist check, so repeated calls duplicate rows; a single
     * ContentValues is reused because every put replaces the same ten keys.
     */
    public void add_data( List<Model_Stations> list) {

            mDb.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Model_Stations station: list) {
                cv.put("radio_id", station.getRadio_id());
                cv.put("cat_id", station.getCat_id());
                cv.put("radio_name", station.getRadio_name());
                cv.put("radio_image", station.getRadio_image());
                cv.put("streaming_url", station.getStreaming_url());
                cv.put("radio_rec", station.getRadio_rec());
                cv.put("status", station.getStatus());
                cv.put("Cat_type", station.getType());
                cv.put("cat_name", station.getCat_name());
                cv.put("radio_fav", station.getRadio_Fav());
                mDb.insert(TABLE, null, cv);
                Log.e("addStation","Adding data");
            }
            // Reached only when the loop completes; an exception before it makes endTransaction in
            // finally roll back all rows from this call.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            Log.e("addStation","End Adding data");

        }

    }

    // Checks whether a row with the given radio_id exists in the table
    public boolean exist(String radioId) {
        String sql = "select * from " + TABLE + " where radio_id=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { radioId });
        boolean exist = false;

        // true as soon as one matching row exists; how many rows share the id is not examined.
        if (cursor.moveToFirst()) {
            exist = true;
        }

        cursor.close();

        return exist;
    }

    /**
     * Returns at most ten stations with the highest _id values, newest first. With _id values 1 to
     * 15, the inner query keeps 15 down to 6 and the outer ORDER BY returns them in that same
     * descending order. With fewer than ten rows, all of them are returned.
     */
    public List<Model_Stations> GetRecent() {
        String sql = "select * from("+"SELECT * FROM " + TABLE + "  ORDER BY _id DESC " +
                "               LIMIT 10) ORDER BY _id DESC";
        Cursor cursor = mDb.rawQuery(sql, null);
        List<Model_Stations> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Stations model =new Model_Stations();

            model .setRadio_id( cursor.getString(cursor.
                    getColumnIndex("radio_id")));
            model .setRadio_name( cursor.getString(cursor.
                    getColumnIndex("radio_name")));
            model  .setCat_id(cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model  .setCat_name(cursor.getString(cursor.
                    getColumnIndex("cat_name")));
            model .setRadio_image(cursor.getString(cursor.
                    getColumnIndex("radio_image")));
            model .setStreaming_url(cursor.getString(cursor.
                    getColumnIndex("streaming_url")));
            model .setRadio_rec(cursor.getString(cursor.
                    getColumnIndex("radio_rec")));
            // status is read as an integer, while the other fields are read as strings.
            model .setStatus(cursor.getInt(cursor.
                    getColumnIndex("status")));
            // The model's type comes from Cat_type, the one type column both insert paths fill.
            model .setType(cursor.getString(cursor.
                    getColumnIndex("Cat_type")));

            // Each row becomes a new model instance, so edits to the returned list never reach the
            // database unless save or add_data is called again.
            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Selects rows whose radio_fav equals the given string, passed as a bound argument rather than
     * concatenated into the SQL.
     */
    public List<Model_Stations> GetPopulardata(String fav) {
        String sql = "select * from " + TABLE + " where radio_fav=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { fav });
        List<Model_Stations> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Stations model =new Model_Stations();

            model .setRadio_id( cursor.getString(cursor.
                    getColumnIndex("radio_id")));
            model .setRadio_name( cursor.getString(cursor.
                    getColumnIndex("radio_name")));
            model  .setCat_id(cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model  .setCat_name(cursor.getString(cursor.
                    getColumnIndex("cat_name")));
            model .setRadio_image(cursor.getString(cursor.
                    getColumnIndex("radio_image")));
            model .setStreaming_url(cursor.getString(cursor.
                    getColumnIndex("streaming_url")));
            model .setRadio_rec(cursor.getString(cursor.
                    getColumnIndex("radio_rec")));
            model .setStatus(cursor.getInt(cursor.
                    getColumnIndex("status")));
            model .setType(cursor.getString(cursor.
                    getColumnIndex("Cat_type")));

            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Returns every stored station in the order SQLite yields them, since there is no ORDER BY,
     * and an empty list for an empty table.
     */
    public List<Model_Stations> Getdata() {
        String sql = "select * from " + TABLE;
        Cursor cursor = mDb.rawQuery(sql, null);
        List<Model_Stations> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Stations model =new Model_Stations();

            model .setRadio_id( cursor.getString(cursor.
                    getColumnIndex("radio_id")));
            model .setRadio_name( cursor.getString(cursor.
                    getColumnIndex("radio_name")));
            model  .setCat_id(cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model  .setCat_name(cursor.getString(cursor.
                    getColumnIndex("cat_name")));
            model .setRadio_image(cursor.getString(cursor.
                    getColumnIndex("radio_image")));
            model .setStreaming_url(cursor.getString(cursor.
                    getColumnIndex("streaming_url")));
            model .setRadio_rec(cursor.getString(cursor.
                    getColumnIndex("radio_rec")));
            model .setStatus(cursor.getInt(cursor.
                    getColumnIndex("status")));
            model .setType(cursor.getString(cursor.
                    getColumnIndex("Cat_type")));
            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Returns the stations whose cat_id equals id; an unknown id gives an empty list.
     */
    public List<Model_Stations> GetdatabyCat(String id) {
        String sql = "select * from " + TABLE + " where cat_id=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { id });
        List<Model_Stations> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Stations model =new Model_Stations();

            model .setRadio_id( cursor.getString(cursor.
                    getColumnIndex("radio_id")));
            model .setRadio_name( cursor.getString(cursor.
                    getColumnIndex("radio_name")));
            model  .setCat_id(cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model  .setCat_name(cursor.getString(cursor.
                    getColumnIndex("cat_name")));
            model .setRadio_image(cursor.getString(cursor.
                    getColumnIndex("radio_image")));
            model .setStreaming_url(cursor.getString(cursor.
                    getColumnIndex("streaming_url")));
            model .setRadio_rec(cursor.getString(cursor.
                    getColumnIndex("radio_rec")));
            model .setStatus(cursor.getInt(cursor.
                    getColumnIndex("status")));
            model .setType(cursor.getString(cursor.
                    getColumnIndex("Cat_type")));

            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Loads all rows just to read the cursor's size; 0 when the table is empty.
     */
    public int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE;

        Cursor cursor = mDb.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Removes all stations but keeps the table; exist and the queries then find nothing until new
     * inserts arrive.
     */
    public void DeleteData() {
        mDb.execSQL("delete from "+ TABLE);
    }

}
