/*
 * Tests the menu's receive and send buttons over HTTP against the stub server. setUp resets the
 * database and starts the server with a temporary upload folder, and tearDown stops it, so each
 * test has its own server and folder. syncFromMenu presses a button, confirms the dialog, runs the
 * started service and returns the result dialog's message. The tests then compare local tables
 * with the office data, read the files the server wrote to the upload folder, or check the failure
 * message. The aReceive... test restarts the server on altered data to make one table refuse a
 * row.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.galleto.android.http.SyncTestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubserver.SyncServer;

/** Receive and send from the menu over HTTP against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * JUnit creates a new temporary folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SQLiteDatabase db;
	private File uploads;

	@Before
	public void setUp() throws Exception {
		db = TestSupport.reset();
		// The server writes uploaded JSON and photo files here; upload() reads them back by name
		// suffix.
		uploads = tmp.newFolder();
		SyncTestServer.startForHttp(uploads);
	}

	@After
	public void tearDown() {
		// Stopping after each test lets the next setUp start a fresh server.
		SyncServer.stop();
	}

	/** Presses a menu sync button, says "Yes" and runs the service; returns the result dialog text. */
	static String syncFromMenu(int buttonId) throws Exception {
		// A new MenuActivity is built on each call, so repeated syncs in one test do not share a
		// screen.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(buttonId).performClick();
		// The confirm dialog's "Yes" is its negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The service that the confirm started is run here; afterwards the latest dialog is the
		// result dialog, not the confirm.
		SyncTestServer.runStartedService();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void receiveFillsTheTablesFromTheOfficeData() throws Exception {
		// The message begins with a space, followed by the outcome and the server's reply.
		assertEquals(" SUCCESS! Server Response: SUCCESS", syncFromMenu(R.id.btn_sync_company_data_only));
		SyncTestServer.assertTablesMatchOfficeData();
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		// The clock id 7 and the FormsXPress flag are set from the received office data.
		assertEquals(7, cs.getClockId());
		assertTrue(cs.isFormsXPressEnabled());
	}

	/** A receive that stops on a row the table refuses keeps the rows that table held. */
	@Test
	public void aReceiveRefusedOnADuplicateRowKeepsTheTablesRows() throws Exception {
		// This first receive fills every table from the office data that the next loop compares
		// against.
		syncFromMenu(R.id.btn_sync_company_data_only);
		for (String table : new String[] { "feedbackquestions", "employee" }) {
			JsonObject data = SyncTestServer.officeData();
			// The table's first row is appended again, so the receive meets a duplicate that the
			// table refuses.
			data.getAsJsonArray(table).add(data.getAsJsonArray(table).get(0));
			File file = tmp.newFile(table + ".json");
			// The altered data is written as UTF-8 to its own file for the restarted server to
			// serve.
			Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
			SyncServer.stop();
			// The server restarts on the altered file, and ClockState is pointed at the HTTP port
			// it now reports.
			ClockState.getInstance(RuntimeEnvironment.getApplication())
					.setHttpServer("127.0.0.1:" + SyncServer.start(0, 0, file, uploads).getHttpPort());

			String message = syncFromMenu(R.id.btn_sync_company_data_only);
			// The message is passed as the assertion text, so an unexpected reply shows in the
			// failure.
			assertTrue(message, message.startsWith(" FAILURE!"));
			// After the refused receive, the tables still hold the data of the first receive.
			SyncTestServer.assertTablesMatchOfficeData();
		}
	}

	@Test
	public void sendUploadsPunchesTimesheetAndPhotoThenClearsThem() throws Exception {
		// Clock id 7 matches the clock_id of every row inserted below.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setClockId(7);
		// The loop runs for types -1 then -2, making an IN punch at 7:00 and an OUT punch at
		// 15:00.
		for (int type = -1; type >= -2; type--)
			TestSupport.insert(db, "time_record", "company_id", 1, "clock_id", 7, "employee_id", 101, "job_id", 301, "job_code_id", type,
					"year", 2024, "month", 5, "day", 6, "hour", type == -1 ? 7 : 15, "minutes", 0, "seconds", 0, "isDelete", 0,
					"added_job_name", "", "added_emp_fname", "", "added_emp_mname", "", "added_emp_lname", "", "latitude", "", "longitude", "",
					"units", "", "work_note", "", "ticket", "");
		// Timesheet digital id 5 is the local key that the upload's KeyMap translates to a server
		// id.
		TestSupport.insert(db, "timesheet", "timesheetDigitalId", 5, "companyId", 1, "clockId", 7, "employeeId", 101, "jobId", 301,
				"dateWorked", "2024-05-06", "syncDate", "");
		TestSupport.insert(db, "timesheetdetails", "primaryId", 11, "timesheetDigitalId", 5, "jobId", 301, "activityId", 201,
				"hours", "8", "units", "0", "syncDate", "");
		// The photo row names p1.jpg, which is written under temp_photo_abtt in the data directory
		// below.
		TestSupport.insert(db, "job_photo", "employee_id", 101, "job_id", 301, "title", "Footing", "description", "North corner",
				"image_path", "p1.jpg", "year", 2024, "month", 5, "day", 6, "hour", 9, "minutes", 30, "seconds", 0);
		File photo = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "temp_photo_abtt/p1.jpg");
		photo.getParentFile().mkdirs();
		// The server's copy of these bytes is compared byte for byte after the send.
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		Files.write(photo.toPath(), jpeg);

		assertEquals(" SUCCESS! Server Response: Done", syncFromMenu(R.id.btn_sync_device_data_only));

		// Each upload file name ends in its kind, and each punch's job_code_id is sent as
		// activityId.
		JsonObject punches = upload("601-timerecords.json");
		assertEquals(-1, punches.getAsJsonArray("rows").get(0).getAsJsonObject().get("activityId").getAsInt());
		assertEquals(-2, punches.getAsJsonArray("rows").get(1).getAsJsonObject().get("activityId").getAsInt());
		// KeyMap maps local timesheet id 5 to the server id, and the detail upload must carry that
		// id in place of 5.
		String serverId = upload("602-timesheets.json").getAsJsonObject("KeyMap").get("5").getAsString();
		JsonObject detail = upload("603-timesheetdetails.json").getAsJsonArray("rows").get(0).getAsJsonObject();
		assertEquals(serverId, detail.get("timesheetDigitalId").getAsString());
		JsonObject photoUpload = upload("607-jobphotos.json");
		assertEquals("Footing", photoUpload.getAsJsonArray("rows").get(0).getAsJsonObject().get("title").getAsString());
		// The photo upload names the stored file, whose bytes must equal the local file's.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(uploads, photoUpload.get("file").getAsString()).toPath()));

		// After the send, time_record is empty and one file is in files/time_records.
		assertEquals(0, SyncTestServer.rows("time_record"));
		assertEquals(1, new File(RuntimeEnvironment.getApplication().getFilesDir(), "time_records").list().length);
		// Timesheets and their details are kept with a syncDate filled in, not deleted.
		assertFalse(syncDate("timesheet").isEmpty());
		assertFalse(syncDate("timesheetdetails").isEmpty());
		// Sent photos are removed from the table and from disk.
		assertEquals(0, SyncTestServer.rows("job_photo"));
		assertFalse(photo.exists());
	}

	@Test
	public void unreachableServerFailureReachesTheScreen() throws Exception {
		// The socket is bound to a free loopback port and then closed, so a connection to that
		// port is expected to be refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setHttpServer("127.0.0.1:" + closed.getLocalPort());

		String message = syncFromMenu(R.id.btn_sync_company_data_only);
		assertTrue(message, message.startsWith(" FAILURE! Server Response: Unable to connect to server."));
		// A failed receive writes no company rows.
		assertEquals(0, SyncTestServer.rows("company"));
	}

	private JsonObject upload(String nameEnd) throws Exception {
		// Returns the first file whose name ends with the suffix, or fails the test if there is
		// none.
		for (File f : uploads.listFiles())
			if (f.getName().endsWith(nameEnd))
				return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonObject();
		throw new AssertionError("no upload " + nameEnd);
	}

	private static String syncDate(String table) {
		// Opens the database by its name "AbttDB.db", the same name the launcher records in
		// ClockState.
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "AbttDB.db").openDatabase()
				.rawQuery("SELECT syncDate FROM " + table, null);
		// Only the first row is read, so the table needs at least one row; a NULL syncDate comes
		// back as "".
		c.moveToFirst();
		String value = c.isNull(0) ? "" : c.getString(0);
		c.close();
		return value;
	}
}
