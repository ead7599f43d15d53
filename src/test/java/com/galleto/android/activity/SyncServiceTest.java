/*
 * Runs the socket sync through the menu against a stub server on loopback, registering a device or
 * receiving the company data, and checks the final broadcast and what was stored. Each test starts
 * the server with its own upload folder and account number, then syncFromMenu drives the menu and
 * the confirm dialog. syncFromMenu then hands the service the menu started to
 * SyncTestServer.runStartedService, which returns the broadcast intent the assertions read.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SyncServer;

/** The socket path (pref useHttpSyncMethod false) from the menu against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/**
	 * Gives each test a fresh folder, passed to the stub server as its uploads directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Puts the app back to its starting state before every test; the refused-registration test
		// expects clock id 0 afterwards, which only holds if no earlier registration remains.
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		// Stops the stub server that each test starts through SyncTestServer, so it does not
		// outlive the test.
		SyncServer.stop();
	}

	/** Presses a menu button, says "Yes" and runs SyncService; returns its global broadcast. */
	private Intent syncFromMenu(int buttonId) throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The click opens a confirm dialog rather than syncing at once, so the dialog must be
		// answered before any service is started.
		menu.findViewById(buttonId).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// runStartedService reads the service start that the dialog answer recorded, so it must
		// come after the click.
		return SyncTestServer.runStartedService();
	}

	@Test
	public void registerDeviceWithTheRightAccountStoresTheClock() throws Exception {
		SyncTestServer.startForSocket(tmp.newFolder(), "RIVERSIDE01");
		Intent outcome = syncFromMenu(R.id.btn_register_device);
		// With the accepted account the outcome carries progress -3; the default 0 would fail the
		// check if the extra were missing.
		assertEquals(-3, outcome.getIntExtra("progress", 0));
		assertEquals("Device registered. Clock Id: 7", outcome.getStringExtra("message"));
		// The clock id 7 named in the message must also be written to ClockState.
		assertEquals(7, ClockState.getInstance(RuntimeEnvironment.getApplication()).getClockId());
	}

	@Test
	public void registerDeviceWithAWrongAccountIsRefused() throws Exception {
		SyncTestServer.startForSocket(tmp.newFolder(), "OTHER42");
		Intent outcome = syncFromMenu(R.id.btn_register_device);
		// The refused account ends with progress -1 instead of -3.
		assertEquals(-1, outcome.getIntExtra("progress", 0));
		assertEquals("Unknown account number \"OTHER42\".", outcome.getStringExtra("message"));
		// A refused registration must leave the stored clock id at 0.
		assertEquals(0, ClockState.getInstance(RuntimeEnvironment.getApplication()).getClockId());
	}

	@Test
	public void receiveOverTheSocketFillsTheTablesAsHttpDoes() throws Exception {
		SyncTestServer.startForSocket(tmp.newFolder(), "RIVERSIDE01");
		assertEquals(-3, syncFromMenu(R.id.btn_sync_company_data_only).getIntExtra("progress", 0));
		// Compares, for each list in the office data, its size with the row count of the table it
		// fills.
		SyncTestServer.assertTablesMatchOfficeData();
	}
}
