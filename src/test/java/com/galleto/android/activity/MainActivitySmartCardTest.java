/*
 * Tests signing in with a smart card read when the launcher starts. setUp resets the database,
 * grants the three runtime permissions and starts the stub HTTP sync server in a temporary folder.
 * It then syncs company data through the menu, turns on smart-card mode for company 1, attaches a
 * simulated ACS USB reader and registers the watcher on the Otto bus. readCard loads a simulated
 * card, builds MainActivity, waits until the bus reports the reader open and then taps the
 * smart-card button. tearDown unregisters the watcher and stops the server.
 */
package com.galleto.android.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.galleto.android.tc.UsbReaderTestSupport.attach;
import static com.galleto.android.tc.UsbReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.acs.smartcard.Reader;
import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.http.SyncTestServer;
import com.galleto.android.tc.OpenTaskResult;
import com.galleto.android.tc.OttoBus;
import com.galleto.android.tc.UsbReaderTestSupport;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SyncServer;

/** Job "smart-card sign-in": after a receive, the launcher reads the card's UID and signs in the employee with that rfidValue. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySmartCardTest {

	/**
	 * Otto subscriber that keeps the last OpenTaskResult; the field is volatile so a value written
	 * by the bus handler is seen by the waitFor poll.
	 */
	public static class OpenWatcher {
		volatile boolean opened;

		@Subscribe
		public void onOpenTaskResult(OpenTaskResult result) {
			opened = result.getResult();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final OpenWatcher watcher = new OpenWatcher();
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE);
		// The server has to run before syncFromMenu, which pulls the company data from it.
		SyncTestServer.startForHttp(tmp.newFolder());
		MenuActivityTest.syncFromMenu(R.id.btn_sync_company_data_only);
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		// Smart-card mode and company 1 are stored before any test builds MainActivity in
		// readCard.
		cs.setHideAdvancedFeatures(false);
		cs.setCompanyId(1);
		cs.setSmartCardMode(true);
		// The reader is attached in setUp so it is present when MainActivity starts.
		attach(UsbReaderTestSupport.VENDOR_ACS, true);
		// JUnit creates a new test instance for each test, so opened starts false every time.
		OttoBus.getInstance().register(watcher);
	}

	@After
	public void tearDown() {
		OttoBus.getInstance().unregister(watcher);
		SyncServer.stop();
	}

	private void readCard(String uidHex) {
		// The card is loaded before the activity is built, so it is already waiting when the
		// reader opens.
		Reader.simulatedCard("3B 8F 80 01", uidHex);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the open result so the tap reaches an open reader.
		waitFor(() -> watcher.opened);
		a.findViewById(R.id.btn_smart_card).performClick();
	}

	@Test
	public void theMatchingCardSignsTheEmployeeIn() {
		readCard("04 A2 2B 1C");
		// Polled, since sign-in completes after the click returns; UID 04 A2 2B 1C must end with
		// employee 101 active.
		waitFor(() -> ClockState.getInstance(a).getActiveEmployeeId() == 101);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUnknownCardIsRefused() {
		readCard("11 22 33 44");
		String refused = a.getString(R.string.main_unknown_card);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// 0 as the active employee id shows that nobody was signed in.
		assertEquals(0, ClockState.getInstance(a).getActiveEmployeeId());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
