package com.belvozo.sahibpunjabiradio.downloader.model;

/**
 * One download as the DAOs store it: the remote url, the file name without ".mp3", the folder it
 * is saved in and its status.
 */
public class Downloader {

	private String url;
	private String name;
	private String savedPath;
	private int status;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
