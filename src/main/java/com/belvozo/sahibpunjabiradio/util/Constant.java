package com.belvozo.sahibpunjabiradio.util;

import java.io.Serializable;

public class Constant implements Serializable {
	private static final long serialVersionUID = 1L;


	/**
	 * These mutable statics are shared across the process and are not part of the serialized form,
	 * since Java serialization skips static fields.
	 */
	public static String MUSIC_ID;
	public static String MUSIC_PLAY_ID=null;
	public static String MUSIC_PLAY_ID_RUNNING=null;
	public static int CATEGORY_ID=0;
	public static String CATEGORY_TITLE=null;



	public static final String SERVER_IMAGE_UPFOLDER ="http://radio-backend.example/android/radio/images/thumb/";


	public static final String CATEGORY_URL = "http://radio-backend.example/android/radio/online_mp3_api.php";
	/**
	 * The category id is appended straight after "=", so CATEGORY_ID 5 gives
	 * "...online_mp3_api.php?cat_id=5".
	 */
	public static final String CATEGORY_ITEM_URL = "http://radio-backend.example/android/radio/online_mp3_api.php?cat_id=";	
	public static final String LATEST_URL = "http://radio-backend.example/android/radio/online_mp3_api.php?latest=15";
	public static final String DOWNLOAD_URL = "http://radio-backend.example/android/radio/online_mp3_api.php?all";



	public static final String CATEGORY_CID = "cid";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_IMAGE = "category_image";


	public static final String LATEST_MP3_NAME = "mp3_title";
	public static final String LATEST_MP3_DURATION= "mp3_duration";
	public static final String LATEST_MP3_URL = "mp3_url";
	public static final String LATEST_MP3_SHARE_URL = "share_url";
	public static final String LATEST_MP3_IMAGE_THUMB = "mp3_thumbnail";
	public static final String LATEST_MP3_DESCRIPTION = "mp3_description";
	public static final String LATEST_ID = "id";
	/**
	 * The latest, category-item and download groups reuse the same field names, so renaming one
	 * key on the server affects every group.
	 */
	public static final String LATEST_CAT_NAME = "category_name";
	public static final String LATEST_CATID = "cat_id";
	/**
	 * The latest, category, category-item and download lists all use this one array name, so the
	 * four constants must stay equal.
	 */
	public static final String LATEST_ARRAY_NAME = "Online Mp3";


	public static final String CATEGORY_ARRAY_NAME = "Online Mp3";



	public static final String CATEGORY_ITEM_ARRAY_NAME = "Online Mp3";
	public static final String CATEGORY_ITEM_CAT_NAME = "category_name";
	public static final String CATEGORY_ITEM_CATID = "cat_id";
	public static final String CATEGORY_ITEM_ID = "id";
	public static final String CATEGORY_ITEM_MP3_NAME = "mp3_title";
	public static final String CATEGORY_ITEM_MP3_DESCRIPTION = "mp3_description";
	public static final String CATEGORY_ITEM_MP3_URL = "mp3_url";
	public static final String CATEGORY_ITEM_MP3_SHARE_URL = "share_url";
	public static final String CATEGORY_ITEM_MP3_DURATION= "mp3_duration";
	public static final String CATEGORY_ITEM_MP3_IMAGE_THUMB = "mp3_thumbnail";




	public static final String DOWNLOAD_TITLE_URL = "mp3_url";
	public static final String DOWNLOAD_CAT_NAME = "category_name";
	public static final String DOWNLOAD_TITLE = "mp3_title";
	public static final String DOWNLOAD_ARRAY = "Online Mp3";

}
