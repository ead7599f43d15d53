/*
 * Drives the timesheet week grid through real screen flows: it opens the grid from the manager
 * screen, adds hours, edits lines and moves between weeks, then checks the grid rows and the
 * tables behind them. Each screen is built from the intent the previous one started, so extras
 * pass along as they would on a device. The grid is re-read after pause/resume or a relaunch, and
 * the assertions check that the database and the grid rows agree.
 */
package com.galleto.android.activity.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.TestSupport;
import com.galleto.android.activity.ManagerActivity;
import com.galleto.android.activity.R;
import com.galleto.android.activity.ScreenFlow;
import com.galleto.android.activity.ScreenRows;
import com.galleto.android.activity.SetCostCodeActivity;
import com.galleto.android.activity.SetJobActivity;
import com.galleto.android.util.UtilsTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The timesheet week grid, its add-hours round trip and week navigation. */
@RunWith(RobolectricTestRunner.class)
public class TsNewGridActivityTest {

	/**
	 * The database TestSupport.reset returns; tests insert their rows into it directly.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Each test starts from a reset database with the ScreenRows.yard rows added.
		db = TestSupport.reset();
		ScreenRows.yard(db);
	}

	private ActivityController<TsNewGridActivity> openGridFromManager() {
		// Opening the grid through the manager screen, not directly, gives it the intent extras
		// the app itself passes.
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		m.findViewById(R.id.btnTimesheetManager).performClick();
		// Returns the controller rather than the activity so tests can pause and resume the grid.
		return Robolectric.buildActivity(TsNewGridActivity.class, shadowOf(m).getNextStartedActivity()).setup();
	}

	/** Opens Add Hours from the grid with every employee checked. */
	private static TsAddHoursActivity addHoursForEveryone(ActivityController<TsNewGridActivity> grid) {
		// The grid's Add Hours button starts TsAddHoursActivity; it is built from that started
		// intent.
		grid.get().findViewById(R.id.btnTsAddHours).performClick();
		TsAddHoursActivity add = Robolectric.buildActivity(TsAddHoursActivity.class,
				shadowOf(grid.get()).getNextStartedActivity()).setup().get();
		((CheckBox) add.findViewById(R.id.AllOrNone)).performClick();
		// Hours typed after this go to every checked employee, here both employees.
		return add;
	}

	@Test
	public void hoursAddedForTwoEmployeesShowUnderTheirDaysAndNotInTheNextWeek() {
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		TsAddHoursActivity add = addHoursForEveryone(grid);
		((TextView) add.findViewById(R.id.day1hours)).setText("8");
		((TextView) add.findViewById(R.id.day3hours)).setText("6.5");
		// Saving closes the add screen, which the next assertion checks.
		add.findViewById(R.id.btnSaveAddHours).performClick();
		assertTrue(add.isFinishing());

		// Pausing and resuming the grid makes it show the newly saved hours; without it the list
		// would still show the pre-save rows.
		grid.pause().resume();
		ListView list = grid.get().findViewById(R.id.list_ts_grid);
		List<String> rows = ScreenRows.rows(list);
		// 7 day headers + 2 employees x 2 days
		assertEquals(11, rows.size());
		// Rows in order: 0 day 1 header, 1 and 2 the two employees at 8h, 3 day 2 header, 4 day 3
		// header, 5 and 6 the employees at 6.5h, 7 to 10 the remaining headers.
		assertEquals(UtilsTime.timestampToGridDisplayDate(TsNewGridActivity.beginDateTimestamp), rows.get(0));
		// The trailing space in "Reg 8 " keeps a value such as "Reg 8.5" from passing.
		assertTrue(rows.get(1).contains("Boss") && rows.get(1).contains("Bridge") && rows.get(1).contains("Reg 8 "));
		assertTrue(rows.get(2).contains("Crew") && rows.get(2).contains("Reg 8 "));
		assertTrue(rows.get(5).contains("Reg 6.5 ") && rows.get(6).contains("Reg 6.5 "));

		// The next week has no hours, so only its 7 day headers appear.
		grid.get().findViewById(R.id.btnTsNextWeek).performClick();
		assertEquals(7, list.getAdapter().getCount());
		grid.get().findViewById(R.id.btnTsPrevWeek).performClick();
		// Going back shows the 11 rows again, so navigation reloads the week rather than keeping
		// the emptied list.
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void checkingAllAlsoSavesHoursForTheMembersOfTheForemansGroup() {
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		// Employee 1 manages group 1, whose only member is employee 2.
		TestSupport.insert(db, "ManagerGroup", "_id", 1, "managerId", 1, "groupName", "Team");
		TestSupport.insert(db, "GroupEmployee", "groupId", 1, "employeeId", 2);
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		TsAddHoursActivity add = addHoursForEveryone(grid);
		((TextView) add.findViewById(R.id.day1hours)).setText("8");
		add.findViewById(R.id.btnSaveAddHours).performClick();

		// Checking all must store a timesheet for employee 1 and for employee 2, the group member,
		// and for no one else.
		assertEquals("1|2", ScreenFlow.rows("SELECT employeeId FROM timesheet ORDER BY employeeId"));
	}

	@Test
	public void aNonManagerSeesOnlyOwnTimesheetsAlsoWhenTheEditScreenReopensTheGrid() {
		ScreenRows.employee(db, 1, "Ann", "Solo", false);
		ScreenRows.employee(db, 2, "Carl", "Crew", false);
		// The Monday UtilsTime finds from today, at midnight, puts the inserted rows in the week
		// the grid opens on.
		String monday = UtilsTime.timestampToDisplayDate(UtilsTime.getPreDateBasedOnDay(
				UtilsTime.getTodaysDateAsTimestamp(), java.util.Calendar.MONDAY)) + " 00:00:00";
		// The id of this row is kept to check the id the grid passes to the edit screen.
		long own = TestSupport.insert(db, "timesheet", "employeeId", 1, "jobId", 3, "dateWorked", monday, "syncDate", "");
		TestSupport.insert(db, "timesheet", "employeeId", 2, "jobId", 3, "dateWorked", monday, "syncDate", "");
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		ListView list = grid.get().findViewById(R.id.list_ts_grid);
		// 7 day headers plus only employee 1's row; employee 2's timesheet in the same week is
		// hidden.
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(ScreenRows.rows(list).get(1).contains("Solo"));

		// Position 1 is the row under the first day header, the logged-in employee's timesheet.
		shadowOf(list).performItemClick(1);
		Intent edit = shadowOf(grid.get()).getNextStartedActivity();
		assertEquals(TsNewEditRowActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent must carry the primary id of the clicked timesheet; -1 would mean the
		// extra is missing.
		assertEquals(own, edit.getIntExtra("timesheetPrimaryId", -1));

		TsNewEditRowActivity row = Robolectric.buildActivity(TsNewEditRowActivity.class, edit).setup().get();
		// Cancelling on the edit screen starts a new grid rather than only finishing, so the grid
		// is rebuilt from that intent.
		row.findViewById(R.id.btnCancelEditDetails).performClick();
		grid = Robolectric.buildActivity(TsNewGridActivity.class, shadowOf(row).getNextStartedActivity()).setup();
		list = grid.get().findViewById(R.id.list_ts_grid);
		// The reopened grid must still filter to the logged-in employee, not only when opened from
		// the manager screen.
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(ScreenRows.rows(list).get(1).contains("Solo"));
	}

	/** The cells of a line on the edit screen: task, hours, asset, custom lists. */
	private static String line(TsNewEditRowActivity edit, int index) {
		// Indexes the list's child views, so only lines currently laid out can be read; every cell
		// is cast to TextView.
		ViewGroup row = (ViewGroup) edit.getListView().getChildAt(index);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			b.append(i > 0 ? "," : "").append(((TextView) row.getChildAt(i)).getText());
		return b.toString();
	}

	@Test
	public void theEditScreenChangesAddsAndDeletesLinesAndChangesTheJob() {
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
		ScreenRows.employee(db, 2, "Ken", "Crew", false);
		TestSupport.insert(db, "job", "_id", 4, "parent_id", 0, "company_id", 1, "name", "Pier 9");
		TestSupport.insert(db, "cost_code", "_id", 20, "parent_id", 0, "company_id", 1, "name", "Asphalt", "active", 1);
		TestSupport.insert(db, "cost_code", "_id", 21, "parent_id", 0, "company_id", 1, "name", "Grading", "active", 1);
		String monday = UtilsTime.timestampToDisplayDate(UtilsTime.getPreDateBasedOnDay(
				UtilsTime.getTodaysDateAsTimestamp(), java.util.Calendar.MONDAY)) + " 00:00:00";
		// The timesheet belongs to employee 2 with one detail line of 8 hours on cost code 20.
		long ts = TestSupport.insert(db, "timesheet", "employeeId", 2, "jobId", 3, "dateWorked", monday, "syncDate", "");
		TestSupport.insert(db, "timesheetdetails", "timesheetDigitalId", ts, "activityId", 20, "assetId", 0, "payTypeId", -1,
				"hours", "8", "units", "0", "customList1Id", 0, "customList2Id", 0, "customList3Id", 0, "note", "", "ticket", "");
		ScreenRows.loginAs(1);

		ActivityController<TsNewGridActivity> grid = openGridFromManager();
		shadowOf((ListView) grid.get().findViewById(R.id.list_ts_grid)).performItemClick(1);
		TsNewEditRowActivity edit = ScreenFlow.next(grid.get(), TsNewEditRowActivity.class);
		assertEquals(1, edit.getListView().getChildCount());
		// The stored "8" displays as 8.0, and cost code 20 shows by its name.
		assertEquals("Asphalt,8.0,Add Asset,Empty", line(edit, 0));

		((TextView) ((ViewGroup) edit.getListView().getChildAt(0)).getChildAt(1)).setText("7");
		edit.findViewById(R.id.btnAddNewLine).performClick();
		// The list change is posted, so the looper is run before counting lines.
		ScreenFlow.idle();
		assertEquals(2, edit.getListView().getChildCount());
		edit.findViewById(R.id.btnDeleteLastLine).performClick();
		// Deleting the last line asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenFlow.idle();
		assertEquals(1, edit.getListView().getChildCount());
		assertEquals("Asphalt,7.0,Add Asset,Empty", line(edit, 0)); // the unsaved edit stays

		((TextView) ((ViewGroup) edit.getListView().getChildAt(0)).getChildAt(1)).setText("6.5");
		((ViewGroup) edit.getListView().getChildAt(0)).getChildAt(0).performClick();
		// Clicking the line's first cell opens the cost-code picker.
		SetCostCodeActivity codes = ScreenFlow.next(edit, SetCostCodeActivity.class);
		ListView codeList = codes.findViewById(R.id.list_company);
		// Choosing this entry sets the line's cost code to Grading, as the assertion below shows.
		codeList.getChildAt(1).findViewById(R.id.name_entry).performClick();
		// Returning to the edit screen delivers the picker's result to it.
		ScreenFlow.back(edit, codes);
		edit.findViewById(R.id.btnAddNewLine).performClick();
		ScreenFlow.idle();
		// The 6.5 typed before opening the picker survives the round trip, now with Grading as the
		// code.
		assertEquals("Grading,6.5,Add Asset,Empty", line(edit, 0));
		((TextView) ((ViewGroup) edit.getListView().getChildAt(1)).getChildAt(1)).setText("2");
		// Saving closes the edit screen and starts a grid again.
		edit.findViewById(R.id.btnSaveAndClose).performClick();

		TsNewGridActivity saved = ScreenFlow.next(edit, TsNewGridActivity.class);
		ListView list = saved.findViewById(R.id.list_ts_grid);
		// The row totals the two lines: 6.5 + 2 = 8.5 regular hours.
		assertEquals("    Crew, Ken  | Bridge | Multiple | Reg 8.5 OT 0 DT 0", ScreenRows.rows(list).get(1));
		// The second line, added without choosing a code, is stored with activityId -1 and 2
		// hours.
		assertEquals("21,6.5|-1,2", ScreenFlow.rows("SELECT activityId, hours FROM timesheetdetails ORDER BY primaryId"));

		shadowOf(list).performItemClick(1);
		edit = ScreenFlow.next(saved, TsNewEditRowActivity.class);
		// Set Location opens the job picker for the whole timesheet.
		edit.findViewById(R.id.btnSetLocation).performClick();
		SetJobActivity jobs = ScreenFlow.next(edit, SetJobActivity.class);
		ListView jobList = jobs.findViewById(R.id.list_company);
		jobList.getChildAt(1).findViewById(R.id.name_entry).performClick();
		ScreenFlow.back(edit, jobs);
		// The job change is written to the timesheet as soon as the picker returns, without
		// pressing Save.
		assertEquals("4", ScreenFlow.rows("SELECT jobId FROM timesheet"));
		// Returning from the job picker starts the edit screen again, which now shows the new
		// job's name on its button.
		assertEquals("Pier 9", ((TextView) ScreenFlow.next(edit, TsNewEditRowActivity.class).findViewById(R.id.btnSetLocation)).getText());
	}
}
