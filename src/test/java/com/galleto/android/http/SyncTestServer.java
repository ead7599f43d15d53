package com.galleto.android.http;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.SyncServer;

/**
 * Test helper: the stub sync server on free loopback ports with the office data of stubs/, the
 * prefs that point the app at it, and running the sync service a screen started until its final
 * broadcast.
 */
public final class SyncTestServer {
	public static final File DATA = new File("stubs/stubserver/office-data.json");

	private SyncTestServer() {
	}

	/** HTTP prefs for crew1 of the office data. */
	public static SyncServer startForHttp(File uploads) throws Exception {
		// Port 0 asks for any free port; the bound port is read back for the prefs.
		SyncServer server = SyncServer.start(0, 0, DATA, uploads);
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		cs.setUseHttpSyncMethod(true);
		cs.setHttpServer("127.0.0.1:" + server.getHttpPort());
		cs.setClockCrewName("crew1");
		cs.setHttpPassword("secret1");
		return server;
	}

	/** Socket prefs (server, port, account number) for crew1 of the office data. */
	public static SyncServer startForSocket(File uploads, String accountNumber) throws Exception {
		SyncServer server = SyncServer.start(0, 0, DATA, uploads);
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		cs.setUseHttpSyncMethod(false);
		cs.setServer("127.0.0.1");
		cs.setPort(String.valueOf(server.getSocketPort()));
		cs.setDBAccountName(accountNumber);
		cs.setClockCrewName("crew1");
		return server;
	}

	public static JsonObject officeData() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Every table the receive job writes holds one row per row of its list in the office data. */
	public static void assertTablesMatchOfficeData() throws Exception {
		JsonObject data = officeData();
		// Pairs of office-data list name and table name; the equipment list fills both the
		// equipment and the assets tables.
		String[] tables = {"system", "system", "company", "company", "employee", "employee", "employeeactivity", "employee_cost_code",
				"job", "job", "activity", "cost_code", "jobactivity", "job_cost_code", "jobemployee", "job_employee",
				"feedbackquestions", "feedback_question", "equipment", "equipment", "equipment", "assets",
				"customlist", "custom_list", "clistemployee", "custom_list_emp", "clistlocation", "custom_list_loc"};
		// Steps by two, so the array must keep an even length.
		for (int i = 0; i < tables.length; i += 2)
			org.junit.Assert.assertEquals(tables[i + 1], data.getAsJsonArray(tables[i]).size(), rows(tables[i + 1]));
	}

	public static long rows(String table) {
		return DatabaseUtils.queryNumEntries(AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "AbttDB.db").openDatabase(), table);
	}

	/**
	 * Runs the service last started by the app and waits (main looper idled) for its outcome on
	 * "com.galleto.android.http.SyncServerHttp" or "com.galleto.android.SyncServer".
	 */
	@SuppressWarnings("unchecked")
	public static Intent runStartedService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Runs what the screen posted, so the service it starts is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		final Intent[] outcome = new Intent[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				outcome[0] = intent;
			}
		};
		// Both outcome channels are watched, since the started service may be the HTTP one (local
		// broadcast) or the socket one (app-wide).
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(SyncServiceHttp.BROADCAST_ACTION));
		app.registerReceiver(receiver, new IntentFilter("com.galleto.android.SyncServer"));
		try {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			// Flags 0 and start id 1, as for a first start.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
			// The service works off the main thread; the main looper is idled so its broadcast can
			// be delivered, for up to 30 seconds.
			long end = System.currentTimeMillis() + 30000;
			while (outcome[0] == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// One more idle runs what the outcome broadcast posted.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Unregistered even on failure, so the next test gets no stale receiver.
			LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
			app.unregisterReceiver(receiver);
		}
		if (outcome[0] == null)
			throw new AssertionError("sync service sent no outcome");
		return outcome[0];
	}
}
