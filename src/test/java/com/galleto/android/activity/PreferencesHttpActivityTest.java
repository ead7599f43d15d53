/*
 * Tests the HTTP preferences screen against the stub sync server. setUp resets the database,
 * starts the server in a temporary folder and fills in its local URL and crew "crew1". press
 * clicks a button, runs the service that the click started and returns the message of the latest
 * alert dialog. The server test passes with either password, while the user test separates
 * "secret1" from a wrong one. The last test saves, reopens the screen, ticks auto sync and saves
 * again.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.http.SyncTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SyncServer;

/** The HTTP preferences: "test" and "test user" ask the stub server through SyncServiceHttp; reopening and saving keeps the crew. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesHttpActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SyncServer server;
	private PreferencesHttpActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = SyncTestServer.startForHttp(tmp.newFolder());
		activity = Robolectric.buildActivity(PreferencesHttpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.evHttpServer)).setText("http://127.0.0.1:" + server.getHttpPort());
		((EditText) activity.findViewById(R.id.evUserName)).setText("crew1");
	}

	@After
	public void tearDown() {
		SyncServer.stop();
	}

	private String press(int buttonId) throws Exception {
		activity.findViewById(buttonId).performClick();
		// The click only starts the service; the dialog is read after this call, once the service
		// has answered.
		SyncTestServer.runStartedService();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void rightPasswordPassesTestAndTestUser() throws Exception {
		((EditText) activity.findViewById(R.id.evPassword)).setText("secret1");
		// Both checks use the same activity, so each press reads the dialog opened by its own
		// request.
		assertEquals("Server Response: Server Responded Correctly.", press(R.id.btnHttpPrefsTest));
		assertEquals("Server Response: Valid Crew and Password.", press(R.id.btnHttpPrefsTestUser));
	}

	@Test
	public void wrongPasswordFailsTestUserOnly() throws Exception {
		((EditText) activity.findViewById(R.id.evPassword)).setText("guess");
		assertEquals("Server Response: Server Responded Correctly.", press(R.id.btnHttpPrefsTest));
		// Only the user test checks the password; the crew name is quoted back in the failure
		// text.
		assertEquals("FAILURE! Wrong password for crew \"crew1\".", press(R.id.btnHttpPrefsTestUser));
	}

	@Test
	public void reopeningToTickAutoSyncKeepsTheCrew() {
		activity.findViewById(R.id.btnHttpPrefsSave).performClick();
		// The new activity fills its fields from what was saved, so the crew saved the second time
		// comes from storage and not from the text set in setUp.
		activity = Robolectric.buildActivity(PreferencesHttpActivity.class).setup().get();
		activity.findViewById(R.id.chkPrefHttp_auto).performClick();
		activity.findViewById(R.id.btnHttpPrefsSave).performClick();
		assertEquals("crew1", ClockState.getInstance(activity).getClockCrewName());
	}
}
