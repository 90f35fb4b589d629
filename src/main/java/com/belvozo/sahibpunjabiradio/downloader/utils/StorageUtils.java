package com.belvozo.sahibpunjabiradio.downloader.utils;

import android.os.Environment;

public class StorageUtils {

	/**
	 * Free bytes on external storage, where the downloads are saved.
	 */
	public static long getAvailableStorage() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
