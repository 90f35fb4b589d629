/*
 * Download error codes as numeric strings, 100 for an existing file through 103 for an interrupted
 * download.
 */
package com.belvozo.sahibpunjabiradio.downloader.utils;

public class StatusCode {
	
	public static final String ERROR_FILE_EXIST = "100";
	public static final String ERROR_URL = "101";
	public static final String ERROR_NOMEMORY = "102";
	public static final String ERROR_DOWNLOAD_INTERRUPT = "103";
	
	

}
