/*
 * Runs one sync job per start on its own worker thread. onStartCommand reads the "userAction"
 * extra, and runUserAction turns it into a send, fetch, registration or command call against the
 * HTTP host held in ClockState. sendResult then broadcasts the outcome locally, and stopSelf
 * releases that start. Nothing binds to the service: callers start it and listen for
 * BROADCAST_ACTION.
 */
package com.galleto.android.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.http.common.UserCrewManagerHttp;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;

/**
 * Runs the sync job named by the "userAction" extra on a background thread, reports the outcome on
 * the local broadcast "com.galleto.android.http.SyncServerHttp" and stops itself.
 */
public class SyncServiceHttp extends Service {
	private static final String TAG = "SyncServiceHttp";
	public static final String BROADCAST_ACTION = "com.galleto.android.http.SyncServerHttp";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// A null intent or a missing extra gives -1, which runUserAction reports as an unknown
		// action.
		final int userAction = intent == null ? -1 : intent.getIntExtra("userAction", -1);
		// The actions reach the server, so they run off the main thread. Each start gets its own
		// thread, so two starts can run at once.
		new Thread(new Runnable() {
			public void run() {
				ReturnResults result;
				try {
					result = runUserAction(userAction, intent);
				} catch (Exception e) {
					Log.e(TAG, "Sync failed", e);
					result = new ReturnResults("Error: " + e.getLocalizedMessage(), false);
				}
				sendResult(userAction, result);
				// stopSelf(startId) stops the service only when this is the latest start, so an
				// earlier job finishing does not stop one started later.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private ReturnResults runUserAction(int userAction, Intent intent) {
		Context context = getApplicationContext();
		// Reading ClockState here with the application context gives it a Context before any
		// ServerConnection call, which fetches it with null.
		String host = ClockState.getInstance(context).getHttpServer();
		UserCrewManagerHttp userCrewManagerHttp = new UserCrewManagerHttp();
		switch (userAction) {
			case 0: // register device: the server answers with the clock registration
				String credentials = userCrewManagerHttp.getCredentialsFromTablesUserAndClock(context).response.toString();
				ReturnResults registered = userCrewManagerHttp.getClockIdFromServerForThisCrewName(context, credentials, host);
				// The Clock Id is read from ClockState after the call returns, so the message
				// shows the value held at that moment.
				return Is.NOT(registered.isSuccessful) ? registered
						: new ReturnResults("Device registered. Clock Id: " + ClockState.getInstance(context).getClockId(), true);
			case 10:
			case 14:
				// The action number itself goes to the server as the command code, with an empty
				// payload.
				return userCrewManagerHttp.contactServerWithCommand(context, host, String.valueOf(userAction), "");
			case 1:
				return new SendTableDataToServer(context).sendTableDataToServer(false);
			case 2:
				return new GetDataFromSyncCenter().getAllDataFromServer(context);
			case 3:
				// The employee id extra defaults to 0 when absent and is sent as its decimal text.
				return new SendTableDataToServer(context).sendSignatureToServer(String.valueOf(intent.getIntExtra("employeeId", 0)));
			case 4:
				ReturnResults sent = new SendTableDataToServer(context).sendTableDataToServer(false);
				// The fetch runs only after a successful send; a failed send is returned as it is.
				return Is.NOT(sent.isSuccessful) ? sent : new GetDataFromSyncCenter().getAllDataFromServer(context);
			case 5:
				return new SendTableDataToServer(context).autoSendTimeRecords();
			case 6:
				return new SendTableDataToServer(context).sendJobPhotosToServer(intent);
			case 300:
				return new GetDataFromSyncCenter().getFormsXpressFromServer(context);
			case 308:
				return new SendTableDataToServer(context).sendFormsXpressDataToServer();
			default:
				return new ReturnResults("Unknown userAction " + userAction, false);
		}
	}

	/**
	 * The signature upload (3) is reported as progress (-3 done, -1 error), the form the approval
	 * screens read; every other action as the final RETURN_RESULTS_BOOL result.
	 */
	protected void sendResult(int userAction, ReturnResults result) {
		Intent broadcast = new Intent(BROADCAST_ACTION);
		if (userAction == 3) {
			broadcast.putExtra("progress", result.isSuccessful ? -3 : -1);
		} else {
			broadcast.putExtra("RETURN_RESULTS_BOOL", result.isSuccessful);
			broadcast.putExtra("userCommand", userAction);
		}
		// The message extra goes with both forms, so receivers of either can show the reply or
		// error text.
		broadcast.putExtra("message", result.response);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
