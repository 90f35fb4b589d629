/*
 * Reads and writes category rows in the mycat SQLite table, using the database handle returned by
 * DownloadDBHelper. Rows are added either one at a time with a duplicate check by cat_id, or in
 * bulk inside a single transaction without that check. Queries map each cursor row into a new
 * Model_Category by column name. They filter by cat_id, by category_type or not at all, and close
 * the cursor before returning.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvozo.sahibpunjabiradio.Model.Model_Category;

import java.util.ArrayList;
import java.util.List;

public class AddCatDao {

    private final String TABLE = "mycat";
    private SQLiteDatabase mDb;

    public AddCatDao(Context context) {
        this.mDb = DownloadDBHelper.getInstance(context);
    }

    /*
     * Saves a category in the database unless it is already stored.
     */
    public void save(Model_Category category) {

        if (!exist(category.getCat_id())) {
            ContentValues cv = new ContentValues();
            cv.put("cat_id", category.getCat_id());
            cv.put("category_name", category.getCat_name());
            cv.put("category_image", category.getCat_image_url());
            cv.put("category_type", category.getCat_Type());
            mDb.insert(TABLE, null, cv);
        }
    }
    /**
     * Inserts every element with no exist check, so calling it twice with the same list stores
     * each category twice; one ContentValues is reused because each put overwrites the same four
     * keys.
     */
    public void add_data( List<Model_Category> list) {

        mDb.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Model_Category category: list) {
                cv.put("cat_id", category.getCat_id());
                cv.put("category_name", category.getCat_name());
                cv.put("category_image", category.getCat_image_url());
                cv.put("category_type", category.getCat_Type());
                mDb.insert(TABLE, null, cv);
                Log.e("mycat","Adding data");
            }
            // Marked successful only after the loop; if anything throws earlier, endTransaction in
            // finally rolls back every row inserted by this call.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            Log.e("addStation","End Adding data");

        }

    }

    // Checks whether a row with the given cat_id exists in the table
    public boolean exist(String catId) {
        String sql = "select * from " + TABLE + " where cat_id=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { catId });
        boolean exist = false;

        // moveToFirst is true when the query returned at least one row, so the answer depends only
        // on a match existing, not on how many.
        if (cursor.moveToFirst()) {
            exist = true;
        }

        cursor.close();

        return exist;
    }

    /**
     * Returns every row with that cat_id, which can be more than one after add_data, and an empty
     * list when none match.
     */
    public List<Model_Category> Getdata(String catId) {
        String sql = "select * from " + TABLE + " where cat_id=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { catId });
        List<Model_Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Category model =new Model_Category();

            model .setCat_id( cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model .setCat_name( cursor.getString(cursor.
                    getColumnIndex("category_name")));
            model  .setCat_image_url(cursor.getString(cursor.
                    getColumnIndex("category_image")));
            model .setCat_type(cursor.getString(cursor.
                    getColumnIndex("category_type")));
            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Same mapping as Getdata(String), but filters on category_type instead of cat_id.
     */
    public List<Model_Category> GetCats(String type) {
        String sql = "select * from " + TABLE + " where category_type=?";
        Cursor cursor = mDb.rawQuery(sql, new String[] { type });
        List<Model_Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Category model =new Model_Category();

            model .setCat_id( cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model .setCat_name( cursor.getString(cursor.
                    getColumnIndex("category_name")));
            model  .setCat_image_url(cursor.getString(cursor.
                    getColumnIndex("category_image")));
            model .setCat_type(cursor.getString(cursor.
                    getColumnIndex("category_type")));
            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Returns all rows but never calls setCat_type, so each returned category keeps whatever type
     * Model_Category starts with.
     */
    public List<Model_Category> Getdata() {
        String sql = "select * from " + TABLE ;
        Cursor cursor = mDb.rawQuery(sql, null);
        List<Model_Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Model_Category model =new Model_Category();

            model .setCat_id( cursor.getString(cursor.
                    getColumnIndex("cat_id")));
            model .setCat_name( cursor.getString(cursor.
                    getColumnIndex("category_name")));
            model  .setCat_image_url(cursor.getString(cursor.
                    getColumnIndex("category_image")));
            list.add(model);
        }
        cursor.close();

        return list;
    }
    /**
     * Counts by loading every row into a cursor and reading its size; an empty table gives 0.
     */
    public int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE;

        Cursor cursor = mDb.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Deletes all rows while keeping the table itself.
     */
    public void DeleteData() {
        mDb.execSQL("delete from "+ TABLE);
    }

}
