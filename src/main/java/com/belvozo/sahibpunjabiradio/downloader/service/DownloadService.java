/*
 * Runs as an Android service that forwards download commands to one DownloadControl created in
 * onCreate. Commands arrive two ways: started intents with the receiver action and an integer
 * "type" extra, and calls on the IDownloadService stub returned to bound clients. On both paths,
 * URL-based commands drop an empty or null URL, and a MalformedURLException is printed and
 * swallowed. When the app's task is removed, each paused and downloading task is marked status 0
 * through DownloadDao.
 */
package com.belvozo.sahibpunjabiradio.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvozo.punjabiradio.IDownloadService;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;

import java.net.MalformedURLException;

public class DownloadService extends Service {
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Created in onCreate, which Android calls before onStartCommand or onBind, so both command
	 * paths can rely on it.
	 */
	private DownloadControl mControl;
	RunningDao rDao;
	DownloadDao dao;

	/**
	 * Each bind gets a new ServiceStub; the LocalBinder held in mBinder is not what clients
	 * receive.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("tagggggg", "herreeeeeee11111");
		return new ServiceStub();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mControl = new DownloadControl(this);
		rDao = new RunningDao(DownloadService.this);
		dao = new DownloadDao(DownloadService.this);
		Log.e("Oncreate", "Download control");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Every path returns START_STICKY, so the system may recreate the service and deliver a null
	 * intent, which the null check below tolerates.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);

		Log.e("OnStartCommand", "Onstarttt");
		if (intent == null || intent.getAction() == null)
			return START_STICKY;

		// This action only logs, and processing continues to the check below.
		if (intent.getAction().equalsIgnoreCase(
				"action:android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
			Log.e("download service", "tagggggg");

		}

		if (intent.getAction().equals("com.example.downloader.receiver")) {
			Log.e("OnStartCommand", "Onstarttt1111111");
			// Type 2 pauses, 3 deletes and 4 continues the task for the "url" extra; 7 starts
			// management, or rebroadcasts all tasks if management is already running; 8 closes the
			// control. A missing extra gives -1 and, like any other unlisted value, is ignored.
			int type = intent.getIntExtra("type", -1);
			String url;
			switch (type) {
			case 2:
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					try {
						mControl.pauseTask(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				break;

			case 3:
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					mControl.deleteTask(url);
				}
				break;

			case 4:
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					try {
						mControl.continueTask(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				break;

			case 7:
				if (!mControl.isRunning()) {

					mControl.startManage();
				} else {

					mControl.reBroadcastAddAllTask();
				}
				break;
			case 8:
				try {
					mControl.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				break;

			}
		}

		return START_STICKY;

	}

	/**
	 * Runs when the user removes the app's task; each loop reads the control's list directly and
	 * takes its size once before iterating.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		super.onTaskRemoved(rootIntent);

		Log.e("Download service", "On task removed called");

		Toast.makeText(this, "task removed", Toast.LENGTH_LONG).show();
		// Every non-null task in each list gets status 0.
		for (int i = 0, length = mControl.mPausedTasks.size(); i < length; i++) {
			DownloadTask task = mControl.mPausedTasks.get(i);
			if (task != null) {
				dao.updateStatusByUrl(task.getUrl(), 0);
			}
		}
		for (int i = 0, length = mControl.mDownloadingTasks.size(); i < length; i++) {
			DownloadTask task = mControl.mDownloadingTasks
					.get(i);
			if (task != null) {
				dao.updateStatusByUrl(task.getUrl(), 0);
			}
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		Log.e("Download service", "ondestroy called");

		Toast.makeText(this, "task destroy", Toast.LENGTH_LONG).show();
	}

	public class LocalBinder extends Binder {

		DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * Binder exposed to clients; each method ignores an empty or null URL, and errors from pause
	 * and continue are printed rather than passed back to the caller.
	 */
	private class ServiceStub extends IDownloadService.Stub {

		@Override
		public void addTask(String url) throws RemoteException {
			if (!TextUtils.isEmpty(url)) {
				mControl.addTask(url);
				Log.e("Download service", "task added");
			}
		}

		@Override
		public void pauseTask(String url) throws RemoteException {
			if (!TextUtils.isEmpty(url)) {
				try {
					mControl.pauseTask(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void deleteTask(String url) throws RemoteException {
			if (!TextUtils.isEmpty(url)) {
				mControl.deleteTask(url);
			}
		}

		@Override
		public void continueTask(String url) throws RemoteException {
			if (!TextUtils.isEmpty(url)) {
				try {
					mControl.continueTask(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
