/*
 * Tests rapid entry of today's hours. setUp resets the database and adds company 1 with its root
 * job 3. In the first test, manager Ann opens rapid entry from ManagerActivity, checks two crew
 * members, picks cost code 5 through the cost-code screen, enters 7.5 and saves. In the second
 * test, a non-manager sees only themself, and 25 hours is refused.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.util.UtilsTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rapid entry writes today's hours for the checked crew as timesheets. */
@RunWith(RobolectricTestRunner.class)
public class RapidEntryActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ScreenRows.yard(db);
	}

	/** employee | job | date worked | cost code | hours | pay type, per written timesheet. */
	private List<String> written() {
		// Opens the database file AbttDB.db by name and reads what the activity wrote there.
		SQLiteDatabase d = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "AbttDB.db").openDatabase();
		// The join pairs each timesheet with its detail rows; ordering by employee gives a fixed
		// order to compare.
		Cursor c = d.rawQuery("SELECT t.employeeId, t.jobId, t.dateWorked, s.activityId, s.hours, s.payTypeId FROM timesheet t"
				+ " JOIN timesheetdetails s ON s.timesheetDigitalId = t.timesheetDigitalId ORDER BY t.employeeId", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
			rows.add(c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getInt(3) + "|" + c.getString(4) + "|" + c.getInt(5));
		c.close();
		return rows;
	}

	@Test
	public void theCheckedCrewGetTodaysHoursOnTheJobAndCostCode() {
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		ScreenRows.employee(db, 4, "Dora", "Digger", false);
		ScreenRows.loginAs(1);
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		m.findViewById(R.id.btn_rapid_entry).performClick();
		RapidEntryActivity rapid = Robolectric.buildActivity(RapidEntryActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();

		ListView list = rapid.findViewById(R.id.list_rapid_employees);
		// Three rows, since Ann has clockInOthers set; positions 1 and 2 turn out to be employees
		// 2 and 4, as the saved rows show, and Ann stays unchecked.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		rapid.findViewById(R.id.btn_rapid_cost_code).performClick();
		Intent pick = shadowOf(rapid).getNextStartedActivity();
		// The cost-code picker is started with the current job 3 as loc_id.
		assertEquals(3, pick.getIntExtra("loc_id", 0));
		// Plays the picker returning cost code 5, "Dig", as an OK result.
		shadowOf(rapid).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("costCodeId", 5).putExtra("costCodeName", "Dig"));
		((EditText) rapid.findViewById(R.id.edit_rapid_hours)).setText("7.5");
		rapid.findViewById(R.id.btn_rapid_save).performClick();

		// dateWorked is saved as today's display date at midnight, so the expected text depends on
		// the day the test runs.
		String today = UtilsTime.timestampToDisplayDate(UtilsTime.getTodaysDateAsTimestamp()) + " 00:00:00";
		List<String> rows = written();
		assertEquals(2, rows.size());
		// Employee 2 on job 3, today, code 5, 7.5 hours; pay type -1 is stored because none was
		// picked.
		assertEquals("2|3|" + today + "|5|7.5|-1", rows.get(0));
		assertEquals("4|3|" + today + "|5|7.5|-1", rows.get(1));
		assertTrue(rapid.isFinishing());
	}

	@Test
	public void withoutValidHoursNothingIsWrittenAndWhoCannotClockInOthersListsOnlyThemself() {
		ScreenRows.employee(db, 1, "Ann", "Solo", false);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		ScreenRows.loginAs(1);
		RapidEntryActivity rapid = Robolectric.buildActivity(RapidEntryActivity.class).setup().get();
		ListView list = rapid.findViewById(R.id.list_rapid_employees);
		// Ann has clockInOthers false, so the list holds only her own row.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Solo"));

		shadowOf(list).performItemClick(0);
		((EditText) rapid.findViewById(R.id.edit_rapid_hours)).setText("25");
		rapid.findViewById(R.id.btn_rapid_save).performClick();
		assertFalse(rapid.isFinishing());
		assertEquals(0, written().size());
	}
}
