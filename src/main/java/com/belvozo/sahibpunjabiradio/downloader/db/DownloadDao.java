/*
 * Every method works directly on the shared database from DownloadDBHelper and finds rows by url.
 * The update and delete methods act on every row with that url and do nothing when there is none.
 * save writes url, name, saved path and status but not total_size, which updateTotalSizeByUrl
 * fills in later.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;

/**
 * Access to the "download" table, keyed by url: the saved path and the status of each download
 * (0 none, 1 downloading, 2 done, 3 paused or failed). Through save(), each url gets at most one row.
 */
public class DownloadDao {

	private String TABLE = "download";
	private SQLiteDatabase mDb;

	public DownloadDao(Context context) {
		mDb = DownloadDBHelper.getInstance(context);
	}

	public void save(Downloader downloader) {
		// When the url already has a row, save does nothing; the existing row is not updated with
		// the new values.
		if (!exist(downloader.getUrl())) {
			ContentValues cv = new ContentValues();
			cv.put("url", downloader.getUrl());
			cv.put("name", downloader.getName());
			cv.put("saved_path", downloader.getSavedPath());
			cv.put("status", downloader.getStatus());
			mDb.insert(TABLE, null, cv);
		}
	}

	public boolean exist(String url) {
		// All columns are selected only to learn whether a row exists; the cursor is closed before
		// returning.
		Cursor cursor = mDb.rawQuery("select * from download where url=?", new String[] { url });
		boolean exist = cursor.moveToFirst();
		cursor.close();

		return exist;
	}

	/**
	 * Returns 0 when the url has no row.
	 */
	public int getStatusByUrl(String url) {
		Cursor cursor = mDb.rawQuery("select status from download where url=?", new String[] { url });
		int status = 0;
		if (cursor.moveToFirst()) {
			// Only the first matching row is read.
			status = cursor.getInt(0);
		}
		cursor.close();

		return status;
	}

	public void updateStatusByUrl(String url, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		// The count of changed rows is not returned, so a url without a row passes silently.
		mDb.update(TABLE, cv, "url=?", new String[] { url });
	}

	public void updateTotalSizeByUrl(String url, long totalSize) {
		ContentValues cv = new ContentValues();
		cv.put("total_size", totalSize);
		mDb.update(TABLE, cv, "url=?", new String[] { url });
	}

	public void updateNameByUrl(String url, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		mDb.update(TABLE, cv, "url=?", new String[] { url });
	}

	public void deleteByUrl(String url) {
		mDb.delete(TABLE, "url=?", new String[] { url });
	}
}
