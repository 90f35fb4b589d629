/*
 * Keeps one row per download URL in the SQLite table "running", which holds the URL, a display
 * name, a total size and a numeric _id. Rows are keyed by URL by convention: save inserts only
 * when no row has that URL yet, and every update, lookup and delete matches on url=? with bound
 * arguments. Lookups return an empty string or 0 when no row matches.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;

public class RunningDao {

	private String TABLE = "running";
	/**
	 * Obtained from DownloadDBHelper.getInstance; this class never closes it.
	 */
	private SQLiteDatabase mDb;

	public RunningDao(Context context) {
		mDb = DownloadDBHelper.getInstance(context);
	}

	/**
	 * Calling save twice with the same URL keeps the first name, so a later name has to go through
	 * updateNameByUrl.
	 */
	public void save(Downloader downloader) {
		if (!exist(downloader.getUrl())) {

			ContentValues cv = new ContentValues();
			cv.put("url", downloader.getUrl());
			cv.put("name", downloader.getName());
			long n = mDb.insert(TABLE, null, cv);
			Log.e("DownloadDao", "nserted row is== "+n);
		}
	}

	public void updateTotalSizeByUrl(String url, long totalSize) {
		ContentValues cv = new ContentValues();
		cv.put("total_size", totalSize);
		mDb.update(TABLE, cv, "url=?", new String[] { url });
	}
	/**
	 * If several rows share the name, the first row the cursor returns supplies the URL.
	 */
	public String getUrlByName(String name) {
		String sql = "select url from running where name=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { name });

		String url = "";
		if (cursor.moveToFirst()) {
			url = cursor.getString(0);
		}
		cursor.close();

		return url;
	}
	
	public String getNameByUrl(String url) {
		String sql = "select name from running where url=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { url });

		String name = "";
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}
	public boolean exist(String url) {
		String sql = "select * from running where url=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { url });

		boolean exist = false;
		if (cursor.moveToFirst()) {
			exist = true;
		}
		cursor.close();

		return exist;
	}
	 public void deleteByUrl(String url) {
	        mDb.delete(TABLE, "url=?", new String[] { url });
	    }
	 /**
	  * Returns 0 when the URL has no row; DownloadTask uses this id as its notification id.
	  */
	 public int getId(String url) {
			String sql = "select _id from running where url=?";
			Cursor cursor = mDb.rawQuery(sql, new String[] { url });

			int id = 0;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();

			return id;
		}
	 public void updateNameByUrl(String url, String name) {
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			mDb.update(TABLE, cv, "url=?", new String[] { url });
		}
}
