package com.belvozo.sahibpunjabiradio.downloader.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belvozo.punjabiradio.IDownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' handle on DownloadService. The first getInstance starts the service (type 7, which
 * starts its DownloadControl) and binds to it; calls made before the bind completes are held and
 * made once it has. There is one per application.
 */
public class ServiceManager {

	private static ServiceManager mInstance;

	private final Context mContext;
	private IDownloadService mService;
	private final List<String[]> mHeldCalls = new ArrayList<>();

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IDownloadService.Stub.asInterface(service);
			for (String[] call : mHeldCalls) {
				call(call[0], call[1]);
			}
			mHeldCalls.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private ServiceManager(Context context) {
		mContext = context;
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction("com.example.downloader.receiver");
		intent.putExtra("type", 7);
		context.startService(intent);
		context.bindService(new Intent(context, DownloadService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public static synchronized ServiceManager getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new ServiceManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void addTask(String url) {
		call("add", url);
	}

	public void pauseTask(String url) {
		call("pause", url);
	}

	public void continueTask(String url) {
		call("continue", url);
	}

	public void deleteTask(String url) {
		call("delete", url);
	}

	private void call(String method, String url) {
		if (mService == null) {
			mHeldCalls.add(new String[] { method, url });
			return;
		}
		try {
			if (method.equals("add")) {
				mService.addTask(url);
			} else if (method.equals("pause")) {
				mService.pauseTask(url);
			} else if (method.equals("continue")) {
				mService.continueTask(url);
			} else {
				mService.deleteTask(url);
			}
		} catch (RemoteException e) {
			Log.e("ServiceManager", method + " failed for " + url, e);
		}
	}
}
