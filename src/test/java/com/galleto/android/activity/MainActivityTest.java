/*
 * Tests the launcher screen: first-run setup, PIN sign-in and its refusals, the hub's return to
 * sign-in, and the rebuild of a database whose version is too new. Every test starts from a
 * database reset in setUp. The launch helper resolves the launcher intent through the package
 * manager, as Android does, or starts a given intent. configuredClock fills ClockState and the
 * tables so a PIN can sign someone in, and typePin clicks the digit buttons by their resource
 * names. Most tests then read the intents, toasts and ClockState values that the screens leave
 * behind.
 */
package com.galleto.android.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher opens the database, asks for settings on a first run and signs employees in by PIN. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SQLiteDatabase db;
	private Context app;

	@Before
	public void setUp() {
		// Each test gets a freshly reset database, and the application context serves for
		// ClockState and the package manager.
		db = TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER, as Android does. */
	private Activity launch(Intent intent) throws Exception {
		// With no intent, the package manager's launch intent is used, so the test follows the
		// MAIN/LAUNCHER entry of the manifest.
		if (intent == null)
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name in the intent's component is loaded by reflection; asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Socket settings filled, clock registered as active, company 3, 4-digit PINs, Ann Lee with PIN 1234. */
	private void configuredClock() {
		// With the three permissions granted, the first-run request that
		// firstRunOpensThePreferencesScreen checks is not expected, and the launch starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE);
		ClockState cs = ClockState.getInstance(app);
		cs.setDBAccountName("acct");
		cs.setClockCrewName("crew");
		cs.setServer("127.0.0.1");
		cs.setPort("9000");
		// An active clock is needed for sign-in; nobodySignsIn... turns this off to get the "clock
		// inactive" toast.
		cs.setClockActive(true);
		// Company 3 matches the row inserted below; setting an id with no row gives the "no
		// company" status instead.
		cs.setCompanyId(3);
		TestSupport.insert(db, "company", "_id", 3, "name", "North Yard");
		// Four PIN keys; the tests type four digits and expect the sign-in result right after the
		// last one.
		TestSupport.insert(db, "system", "num_pin_keys", 4);
		TestSupport.insert(db, "employee", "_id", 12, "first_name", "Ann", "middle_name", "", "last_name", "Lee", "pin", "1234",
				"timeTrackingType", 2);
	}

	private static void typePin(Activity a, String pin) {
		// Each character is turned into a view id named "btn_" plus the digit, so only characters
		// with such a button can be typed.
		for (char d : pin.toCharArray())
			a.findViewById(a.getResources().getIdentifier("btn_" + d, "id", a.getPackageName())).performClick();
	}

	@Test
	public void firstRunOpensThePreferencesScreen() throws Exception {
		// Nothing is configured, so this is a first run.
		Activity main = launch(null);

		assertEquals(MainActivity.class, main.getClass());
		// Camera, microphone and phone state are asked for, and the settings screen opens.
		assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
		ClockState cs = ClockState.getInstance(app);
		// The launch itself records the database name and the app's VERSION_NAME in ClockState.
		assertEquals("AbttDB.db", cs.getDBName());
		assertEquals(BuildConfig.VERSION_NAME, cs.getAppManifestVersion());
	}

	@Test
	public void theRightPinSignsTheEmployeeIn() throws Exception {
		configuredClock();
		Activity main = launch(null);
		// With settings filled and permissions granted, the launch starts no other screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		typePin(main, "1234");

		// PIN 1234 matches employee 12, who becomes the active employee in ClockState.
		assertEquals(12, ClockState.getInstance(app).getActiveEmployeeId());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
		Activity manager = launch(next);
		// The hub shows first and last name; the empty middle name adds nothing.
		assertEquals("Ann Lee", ((TextView) manager.findViewById(R.id.text_emp_name)).getText().toString());
	}

	@Test
	public void aWrongPinIsRefused() throws Exception {
		configuredClock();
		Activity main = launch(null);

		typePin(main, "9999");

		// A wrong PIN shows a toast, signs nobody in, starts nothing and clears the PIN field.
		assertEquals(main.getString(R.string.main_wrong_pin), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ClockState.getInstance(app).getActiveEmployeeId());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", ((TextView) main.findViewById(R.id.text_pin)).getText().toString());
	}

	@Test
	public void nobodySignsInWithoutACompanyOrOnAnInactiveClock() throws Exception {
		configuredClock();
		ClockState cs = ClockState.getInstance(app);
		// No company row has id 8, so the status line reports that no company is set.
		cs.setCompanyId(8);
		Activity main = launch(null);
		assertEquals(main.getString(R.string.main_no_company), ((TextView) main.findViewById(R.id.text_status)).getText().toString());

		typePin(main, "1234");
		assertEquals(0, cs.getActiveEmployeeId());
		// Without a company, typing a PIN signs nobody in and opens MenuActivity instead.
		assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		cs.setCompanyId(3);
		// With the company restored but the clock inactive, the same PIN is refused with a toast.
		cs.setClockActive(false);
		typePin(main, "1234");
		assertEquals(main.getString(R.string.main_clock_inactive), ShadowToast.getTextOfLatestToast());
		assertEquals(0, cs.getActiveEmployeeId());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void whenTheEmployeeIsGoneTheHubSendsBackToTheSignIn() throws Exception {
		configuredClock();
		// The active employee id still points at employee 12 after that row is deleted.
		ClockState.getInstance(app).setActiveEmployeeId(12);
		db.delete("employee", "_id=?", new String[] { "12" });

		Activity manager = launch(new Intent(app, ManagerActivity.class));

		// The hub finishes itself when its employee row is missing.
		assertTrue(manager.isFinishing());
		Intent back = shadowOf(manager).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP is set on the intent back to MainActivity.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity signIn = launch(back);
		// Sign-in opens with an empty PIN, a visible keypad and no screen started.
		assertEquals("", ((TextView) signIn.findViewById(R.id.text_pin)).getText().toString());
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.btn_1).getVisibility());
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	/** A database newer than the app, first opened by a thread without a Looper (as the sync's), is rebuilt. */
	@Test
	public void aNewerDatabaseFirstOpenedOffTheMainThreadIsRebuilt() throws Exception {
		TestSupport.insert(db, "company", "_id", 3, "name", "North Yard");
		// Version 99 marks the stored database as newer than the app's schema.
		db.setVersion(99);
		final AbttDBOpenHelper helper = AbttDBOpenHelper.getInstance(app);
		// Closing the shared connection makes the next openDatabase call reopen the file and
		// compare versions.
		helper.closeDatabase();
		// A one-element array carries any Throwable out of the lambda, which cannot assign to a
		// local variable.
		final Throwable[] failure = new Throwable[1];
		// A plain Thread has no Looper, like the sync's worker.
		Thread sync = new Thread(() -> {
			try {
				helper.openDatabase();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		sync.start();
		// Joining waits for the open to finish before the assertions read its outcome.
		sync.join();

		assertNull(failure[0]);
		// An empty company table shows the database was rebuilt, not kept.
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.openDatabase(), "company"));
		// The "FATAL ERROR!" toast is checked only after the main looper is idled, so that
		// anything the worker posted to the main thread has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FATAL ERROR!"));
	}
}
