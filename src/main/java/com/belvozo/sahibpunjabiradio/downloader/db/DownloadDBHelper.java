/*
 * getInstance opens the database through a private helper and keeps it in a static field, together
 * with the application context it was opened for; a call with a different application context
 * opens it again. onCreate makes all four tables, but only when the database file does not exist
 * yet. With VERSION fixed at 1 and an empty onUpgrade, an existing database keeps the schema it
 * was created with.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the downloads ("download", "running") and the offline station and category
 * lists ("mystation", "mycat"). Every DAO of an application shares its one open database.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int VERSION = 1;
	private static SQLiteDatabase mDb;
	private static Context mApplication;

	private DownloadDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Synchronized so two threads cannot open the database at the same time. The context
	 * comparison is by identity.
	 */
	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (mDb == null || mApplication != context.getApplicationContext()) {
			mApplication = context.getApplicationContext();
			mDb = new DownloadDBHelper(mApplication).getWritableDatabase();
		}
		return mDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// total_size is not in the original column list of any insert here and is filled by a
		// later update. mycat has no key, so nothing stops duplicate rows.
		db.execSQL("create table download (_id integer primary key autoincrement, url text,"
				+ " name text, saved_path text, status integer default 0, total_size integer)");
		db.execSQL("create table running (_id integer primary key autoincrement, url text,"
				+ " name text, total_size integer)");
		db.execSQL("create table mystation (_id integer primary key autoincrement, radio_id text,"
				+ " cat_id text, radio_name text, radio_image text, streaming_url text,"
				+ " radio_rec text, status integer, Cat_type text, type text, cat_name text,"
				+ " radio_fav text)");
		db.execSQL("create table mycat (cat_id text, category_name text, category_image text,"
				+ " category_type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
