/*
 * Broadcast receiver that only writes a log line for each intent it receives and does nothing
 * else.
 */
package com.belvozo.sahibpunjabiradio.downloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.e("Receiverrr", "Calling in on receive");
	}
	

}
