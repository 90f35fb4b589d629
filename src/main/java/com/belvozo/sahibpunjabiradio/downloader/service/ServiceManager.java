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
	private final List<Call> mHeldCalls = new ArrayList<>();

	/** One call on the service, held until the bind completes. */
	private interface Call {
		void on(IDownloadService service) throws RemoteException;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IDownloadService.Stub.asInterface(service);
			for (Call call : mHeldCalls) {
				call(call);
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

	public void addTask(final String url) {
		call(service -> service.addTask(url));
	}

	public void pauseTask(final String url) {
		call(service -> service.pauseTask(url));
	}

	public void continueTask(final String url) {
		call(service -> service.continueTask(url));
	}

	public void deleteTask(final String url) {
		call(service -> service.deleteTask(url));
	}

	private void call(Call call) {
		if (mService == null) {
			mHeldCalls.add(call);
			return;
		}
		try {
			call.on(mService);
		} catch (RemoteException e) {
			Log.e("ServiceManager", "call on DownloadService failed", e);
		}
	}
}
