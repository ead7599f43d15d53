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
import android.database.sqlite.SQLiteDatabase;

import com.acs.smartcard.Reader;
import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.tc.OpenTaskResult;
import com.galleto.android.tc.OttoBus;
import com.galleto.android.tc.UsbReaderTestSupport;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "smart-card sign-in": the launcher reads the card's UID and signs in the employee with that rfidValue. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySmartCardTest {

	public static class OpenWatcher {
		volatile boolean opened;

		@Subscribe
		public void onOpenTaskResult(OpenTaskResult result) {
			opened = result.getResult();
		}
	}

	private final OpenWatcher watcher = new OpenWatcher();
	private MainActivity a;

	@Before
	public void setUp() {
		SQLiteDatabase db = TestSupport.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE);
		TestSupport.insert(db, "company", "_id", 3, "name", "Yard");
		TestSupport.insert(db, "employee", "_id", 12, "first_name", "Ana", "rfidValue", "04A22B1C");
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		cs.setDBAccountName("acct");
		cs.setClockCrewName("crew");
		cs.setServer("localhost");
		cs.setPort("5000");
		cs.setClockActive(true);
		cs.setCompanyId(3);
		cs.setSmartCardMode(true);
		attach(UsbReaderTestSupport.VENDOR_ACS, true);
		OttoBus.getInstance().register(watcher);
	}

	@After
	public void tearDown() {
		OttoBus.getInstance().unregister(watcher);
	}

	private void readCard(String uidHex) {
		Reader.simulatedCard("3B 8F 80 01", uidHex);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> watcher.opened);
		a.findViewById(R.id.btn_smart_card).performClick();
	}

	@Test
	public void theMatchingCardSignsTheEmployeeIn() {
		readCard("04 A2 2B 1C");
		waitFor(() -> ClockState.getInstance(a).getActiveEmployeeId() == 12);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUnknownCardIsRefused() {
		readCard("11 22 33 44");
		String refused = a.getString(R.string.main_unknown_card);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ClockState.getInstance(a).getActiveEmployeeId());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
