package com.belvozo.sahibpunjabiradio.downloader.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the DownloadTasks of DownloadService into "SahibPunjabiRadio/Offline podcast" and, as their
 * listener, tells the screens through the broadcast "com.example.downloader.receiver": type 5
 * waiting, 0 progress ("process_progress" in percent), 1 complete and 6 error ("error_info"),
 * each with the remote "url". A paused task is kept in mPausedTasks; continuing it starts a new
 * task, which resumes from the ".download" file.
 */
public class DownloadControl implements DownloadTask.DownloadTaskListener {

	private Context mContext;
	private String mPath = Environment.getExternalStorageDirectory()
			+ "/SahibPunjabiRadio/Offline podcast";
	private boolean mRunning = false;
	public List<DownloadTask> mDownloadingTasks = new ArrayList<>();
	public List<DownloadTask> mPausedTasks = new ArrayList<>();

	public DownloadControl(Context context) {
		mContext = context;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void startManage() {
		mRunning = true;
	}

	/**
	 * Announces every running task again, for screens that opened after it was added.
	 */
	public void reBroadcastAddAllTask() {
		for (DownloadTask task : mDownloadingTasks) {
			broadcast(5, task.getUrl());
		}
	}

	public void addTask(String url) {
		try {
			start(new DownloadTask(mContext, url, mPath, this));
		} catch (MalformedURLException e) {
			broadcastError(url, e.getMessage());
		}
	}

	public void pauseTask(String url) throws MalformedURLException {
		DownloadTask task = find(mDownloadingTasks, url);
		if (task != null) {
			mDownloadingTasks.remove(task);
			mPausedTasks.add(task);
			task.pause();
		}
	}

	public void continueTask(String url) throws MalformedURLException {
		DownloadTask task = find(mPausedTasks, url);
		if (task != null) {
			mPausedTasks.remove(task);
		}
		start(new DownloadTask(mContext, url, mPath, this));
	}

	public void deleteTask(String url) {
		DownloadTask task = find(mDownloadingTasks, url);
		if (task == null) {
			task = find(mPausedTasks, url);
		}
		if (task != null) {
			mDownloadingTasks.remove(task);
			mPausedTasks.remove(task);
			task.delete();
		}
	}

	/**
	 * Pauses every running task and stops managing.
	 */
	public void close() throws MalformedURLException {
		mRunning = false;
		for (DownloadTask task : new ArrayList<>(mDownloadingTasks)) {
			pauseTask(task.getUrl());
		}
	}

	private void start(DownloadTask task) {
		new File(mPath).mkdirs();
		mDownloadingTasks.add(task);
		broadcast(5, task.getUrl());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private DownloadTask find(List<DownloadTask> tasks, String url) {
		for (DownloadTask task : tasks) {
			if (task.getUrl().equals(url)) {
				return task;
			}
		}
		return null;
	}

	private Intent broadcastIntent(int type, String url) {
		Intent intent = new Intent("com.example.downloader.receiver");
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		return intent;
	}

	private void broadcast(int type, String url) {
		mContext.sendBroadcast(broadcastIntent(type, url));
	}

	private void broadcastError(String url, String info) {
		Intent intent = broadcastIntent(6, url);
		intent.putExtra("error_info", info);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void updateProgress(DownloadTask task) {
		Intent intent = broadcastIntent(0, task.getUrl());
		intent.putExtra("process_progress", String.valueOf(task.getDownloadPercent()));
		mContext.sendBroadcast(intent);
	}

	@Override
	public void finishDownload(DownloadTask task) {
		mDownloadingTasks.remove(task);
		broadcast(1, task.getUrl());
	}

	/**
	 * A paused or deleted task ends here too; only a task that was not interrupted reports an
	 * error.
	 */
	@Override
	public void errorDownload(DownloadTask task, Throwable error) {
		if (task.isInterrupt()) {
			return;
		}
		mDownloadingTasks.remove(task);
		Log.e("DownloadControl", "download failed: " + task.getUrl(), error);
		broadcastError(task.getUrl(), error == null ? null : error.getMessage());
	}
}
