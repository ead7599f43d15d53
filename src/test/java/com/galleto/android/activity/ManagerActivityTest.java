/*
 * Checks which ManagerActivity buttons are VISIBLE or GONE for different employee flags. hubFor
 * inserts employee 5 with the given manager, timeTrackingType, formsXPress, addFieldNotes and
 * is_rapid_entry values and makes them the active employee. It then returns a fully set-up
 * ManagerActivity. FormsXPress is enabled clock-wide in setUp, so in these cases only the
 * employee's own flag varies.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manager hub shows the buttons the signed-in employee's flags allow. */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setFormsXPressEnabled(true);
	}

	/**
	 * The arguments follow the column order of the insert; setup() runs the activity through to
	 * resumed.
	 */
	private Activity hubFor(int manager, int timeTrackingType, int formsXPress, int addFieldNotes, int rapidEntry) {
		// The row is inserted before the preference is set, the same order ScreenRows.loginAs
		// keeps for the shared database.
		TestSupport.insert(db, "employee", "_id", 5, "first_name", "Bo", "middle_name", "", "last_name", "Ray",
				"manager", manager, "timeTrackingType", timeTrackingType, "formsXPress", formsXPress,
				"addFieldNotes", addFieldNotes, "is_rapid_entry", rapidEntry);
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
		return Robolectric.buildActivity(ManagerActivity.class).setup().get();
	}

	/**
	 * The button's resource entry name is the failure message; a hidden button must be GONE, not
	 * INVISIBLE.
	 */
	private static void assertShown(Activity a, boolean shown, int... ids) {
		for (int id : ids)
			assertEquals(a.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
					a.findViewById(id).getVisibility());
	}

	@Test
	public void typeTwoWithEveryFlagShowsEveryButton() {
		// Manager, tracking type 2 and every flag set: all seven checked buttons appear.
		Activity a = hubFor(1, 2, 1, 1, 1);
		assertShown(a, true, R.id.image_btn_clock_in_out, R.id.btnTimesheetManager, R.id.image_btn_formsxpress,
				R.id.image_btn_field_notes, R.id.btn_rapid_entry, R.id.image_btn_job_mgr, R.id.image_btn_emp_mgr);
	}

	@Test
	public void typeOneWithoutFlagsHidesClockInOutFormsNotesAndRapidEntry() {
		// A type 1 manager with no flags keeps the timesheet and job manager buttons only among
		// those checked.
		Activity a = hubFor(1, 1, 0, 0, 0);
		assertShown(a, false, R.id.image_btn_clock_in_out, R.id.image_btn_formsxpress, R.id.image_btn_field_notes,
				R.id.btn_rapid_entry);
		assertShown(a, true, R.id.btnTimesheetManager, R.id.image_btn_job_mgr);
	}

	@Test
	public void otherTrackingTypesHideTheTimesheet() {
		// Tracking type 0 hides the timesheet button but leaves clock in/out visible.
		Activity a = hubFor(1, 0, 1, 1, 1);
		assertShown(a, false, R.id.btnTimesheetManager);
		assertShown(a, true, R.id.image_btn_clock_in_out);
	}

	@Test
	public void aTypeOneFormsUserWhoIsNoManagerKeepsOnlyTimesheetAndForms() {
		// A non-manager of type 1 loses field notes and rapid entry even with those flags set, and
		// loses every manager button.
		Activity a = hubFor(0, 1, 1, 1, 1);
		assertShown(a, true, R.id.btnTimesheetManager, R.id.image_btn_formsxpress);
		assertShown(a, false, R.id.image_btn_clock_in_out, R.id.image_btn_job_mgr, R.id.image_btn_clock_mgr,
				R.id.image_btn_field_notes, R.id.btn_rapid_entry, R.id.image_btn_groups, R.id.image_btn_emp_mgr);
	}
}
