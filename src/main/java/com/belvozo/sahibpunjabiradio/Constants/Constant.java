/*
 * Holds the app's process-wide state and server settings as public static fields, so any class can
 * read or change the current station, stream, file paths and the playing, recording, downloading
 * and sleep flags without passing them around. Endpoint URLs are built once from SERVER when the
 * class loads. The remaining strings name the JSON keys and array name that responses are read by.
 */
package com.belvozo.sahibpunjabiradio.Constants;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import com.belvozo.sahibpunjabiradio.Model.Model_Stations;

import java.io.Serializable;

public class Constant implements Serializable {
	/**
	 * Every field is static, and Java serialization writes no static fields, so a serialized
	 * Constant carries no data.
	 */
	private static final long serialVersionUID = 1L;


	public static String MUSIC_ID;
	public static String MUSIC_PLAY_ID=null;
	public static String MUSIC_PLAY_ID_RUNNING=null;
	public static int CATEGORY_ID=0;
	public static String CATEGORY_TITLE=null;

	/**
	 * These and the two below start as empty strings, while the next line's strings start null, so
	 * only these can have methods called on them before their first assignment.
	 */
	public static String FROM = "", STREAMING_URL = "", IMAGE_URL = "", RADIO_STATION_NAME = "";
	public static String ARTIST_NAME = "", ALBUM_NAME = "";
	public static String CAT_ID, STATION_LIST_TITLE, DOWNLOAD_PATH, FILE_PATH, DOWNLOADING_URL;
	public static int CURRENT_POSITION = 0;
	public static long RECORDING_TIME, BASE_TIME;
	public static boolean IS_PLAYING, IS_RECORDING, IS_RECORDING_ALIVE, IS_DOWNLOADING, IS_HANDLER_ACTIVE,
			IS_PLAYERACTIVITY, IS_SLEEP_ACTIVE, HOME_PRESSED, PLAYER_HOME_PRESSED, NOTIFICATION_CREATED,
			SET_TOTAL_TIME, STATE_READY, STATE_ENDED, STATE_ERROR, STOP, is_destroy, is_registered,
			player_registered;
	public static Model_Stations LAST_PLAYING_STATION;
	public static BroadcastReceiver playPause;
	public static AsyncTask download_ins;



	/** The server's base address: the system property "radio.server" points it elsewhere. */
	public static final String SERVER = System.getProperty("radio.server", "http://radio-backend.example");

	public static final String SERVER_IMAGE_UPFOLDER =SERVER + "/android/radio/images/thumb/";


	public static final String CATEGORY_URL = SERVER + "/android/radio/online_mp3_api.php";
	/**
	 * Ends with "cat_id=", so callers append the ID, as in CATEGORY_ITEM_URL + 7 giving
	 * "...online_mp3_api.php?cat_id=7".
	 */
	public static final String CATEGORY_ITEM_URL = SERVER + "/android/radio/online_mp3_api.php?cat_id=";	
	public static final String LATEST_URL = SERVER + "/android/radio/online_mp3_api.php?latest=15";
	public static final String DOWNLOAD_URL = SERVER + "/android/radio/online_mp3_api.php?all";

	/**
	 * Only TOP_STATIONS_URL is new here; SEARCH_API_URL is the same "?all" address as
	 * DOWNLOAD_URL.
	 */
	public static final String ALL_CATEGORY = CATEGORY_URL, CAT_STATIONS = CATEGORY_ITEM_URL,
			TOP_STATIONS_URL = SERVER + "/android/radio/online_mp3_api.php?top",
			RECENT_STATIONS_URL = LATEST_URL, SEARCH_API_URL = DOWNLOAD_URL,
			IMAGE_URL_PATH = SERVER_IMAGE_UPFOLDER;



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
	public static final String LATEST_CAT_NAME = "category_name";
	public static final String LATEST_CATID = "cat_id";
	/**
	 * Every array-name constant holds "Online Mp3", so each list type is looked up under the same
	 * JSON key.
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
