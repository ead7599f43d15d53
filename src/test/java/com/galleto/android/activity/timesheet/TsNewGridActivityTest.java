package com.galleto.android.activity.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.TestSupport;
import com.galleto.android.activity.ManagerActivity;
import com.galleto.android.activity.R;
import com.galleto.android.activity.ScreenRows;
import com.galleto.android.util.UtilsTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job J14: the timesheet week grid, its add-hours round trip and week navigation. */
@RunWith(RobolectricTestRunner.class)
public class TsNewGridActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ScreenRows.yard(db);
	}

	private ActivityController<TsNewGridActivity> openGridFromManager() {
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		m.findViewById(R.id.btnTimesheetManager).performClick();
		return Robolectric.buildActivity(TsNewGridActivity.class, shadowOf(m).getNextStartedActivity()).setup();
	}

	@Test
	public void hoursAddedForTwoEmployeesShowUnderTheirDaysAndNotInTheNextWeek() {
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		grid.get().findViewById(R.id.btnTsAddHours).performClick();
		TsAddHoursActivity add = Robolectric.buildActivity(TsAddHoursActivity.class,
				shadowOf(grid.get()).getNextStartedActivity()).setup().get();
		((CheckBox) add.findViewById(R.id.AllOrNone)).performClick();
		((TextView) add.findViewById(R.id.day1hours)).setText("8");
		((TextView) add.findViewById(R.id.day3hours)).setText("6.5");
		add.findViewById(R.id.btnSaveAddHours).performClick();
		assertTrue(add.isFinishing());

		grid.pause().resume();
		ListView list = grid.get().findViewById(R.id.list_ts_grid);
		List<String> rows = ScreenRows.rows(list);
		// 7 day headers + 2 employees x 2 days
		assertEquals(11, rows.size());
		assertEquals(UtilsTime.timestampToGridDisplayDate(TsNewGridActivity.beginDateTimestamp), rows.get(0));
		assertTrue(rows.get(1).contains("Boss") && rows.get(1).contains("Bridge") && rows.get(1).contains("Reg 8 "));
		assertTrue(rows.get(2).contains("Crew") && rows.get(2).contains("Reg 8 "));
		assertTrue(rows.get(5).contains("Reg 6.5 ") && rows.get(6).contains("Reg 6.5 "));

		grid.get().findViewById(R.id.btnTsNextWeek).performClick();
		assertEquals(7, list.getAdapter().getCount());
		grid.get().findViewById(R.id.btnTsPrevWeek).performClick();
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void aNonManagerSeesOnlyOwnTimesheetsAlsoWhenTheEditScreenReopensTheGrid() {
		ScreenRows.employee(db, 1, "Ann", "Solo", false);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		String monday = UtilsTime.timestampToDisplayDate(UtilsTime.getPreDateBasedOnDay(
				UtilsTime.getTodaysDateAsTimestamp(), java.util.Calendar.MONDAY)) + " 00:00:00";
		long own = TestSupport.insert(db, "timesheet", "employeeId", 1, "jobId", 3, "dateWorked", monday, "syncDate", "");
		TestSupport.insert(db, "timesheet", "employeeId", 2, "jobId", 3, "dateWorked", monday, "syncDate", "");
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		ListView list = grid.get().findViewById(R.id.list_ts_grid);
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(ScreenRows.rows(list).get(1).contains("Solo"));

		shadowOf(list).performItemClick(1);
		Intent edit = shadowOf(grid.get()).getNextStartedActivity();
		assertEquals(TsNewEditRowActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(own, edit.getIntExtra("timesheetPrimaryId", -1));

		TsNewEditRowActivity row = Robolectric.buildActivity(TsNewEditRowActivity.class, edit).setup().get();
		row.findViewById(R.id.btnCancelEditDetails).performClick();
		grid = Robolectric.buildActivity(TsNewGridActivity.class, shadowOf(row).getNextStartedActivity()).setup();
		list = grid.get().findViewById(R.id.list_ts_grid);
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(ScreenRows.rows(list).get(1).contains("Solo"));
	}
}
