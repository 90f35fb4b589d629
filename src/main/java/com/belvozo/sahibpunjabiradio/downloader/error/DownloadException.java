/*
 * Checked exception whose message carries the status code string of a failed download.
 */
package com.belvozo.sahibpunjabiradio.downloader.error;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public DownloadException(String errorCode) {
		super(errorCode);
	}

}
