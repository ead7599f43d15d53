package com.galleto.android.activity;

import android.content.Intent;

import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.util.ReturnResults;

/**
 * Socket sync: the same jobs as SyncServiceHttp (ServerConnection takes the socket to prefs
 * server:port while pref useHttpSyncMethod is false); userAction 0 registers the device. The
 * outcome goes out on the global broadcast "com.galleto.android.SyncServer" as "progress" (-3 done,
 * -1 error) and "message".
 */
public class SyncService extends SyncServiceHttp {

	/**
	 * Every userAction ends in the same broadcast: progress -3 when the result succeeded, -1
	 * otherwise, with the response text as message.
	 */
	@Override
	protected void sendResult(int userAction, ReturnResults result) {
		Intent broadcast = new Intent("com.galleto.android.SyncServer");
		broadcast.putExtra("progress", result.isSuccessful ? -3 : -1);
		broadcast.putExtra("message", result.response);
		sendBroadcast(broadcast);
	}
}
