/*
 * Exercises clocking in and out from ManagerActivity's clock button, both for an employee's own
 * punch and for a manager punching a crew. Robolectric only records started screens, so follow
 * builds each recorded intent into a live activity, and answer clicks through a for-result screen
 * and hands its result back to the caller. Outcomes are read straight from the database:
 * time_record, employee_feedback and employee_last_cost_code are read through ints. Each test sets
 * the active employee in the shared ClockState before ManagerActivity is built, because the hub
 * picks the clock screen from it.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Clock in / out from ManagerActivity's clock button: the employee's own punch through job,
 * cost code, confirmation, sign-off, disclaimer and feedback; a manager's crew punch.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockInOutTest {

	private SQLiteDatabase db;
	/**
	 * The same ClockState singleton the activities read, so values set here reach them.
	 */
	private ClockState state;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		state = ClockState.getInstance(RuntimeEnvironment.getApplication());
		// Turns the clock-out disclaimer on with an HTML text, which is why clock-out passes
		// through DisclaimerActivity; budget alerts and all three custom lists are off, so no
		// extra screens follow the cost code choice.
		TestSupport.insert(db, "company", "_id", 1, "name", "Acme", "honorTimeRestrictions", 0, "round_time_minutes", 0,
				"enableClockOutDisclaimer", 1, "clockOutDisclaimer", "<p>No injuries</p>", "enable_budget_alert", 0,
				"use_custom_list1", 0, "use_custom_list2", 0, "use_custom_list3", 0);
		TestSupport.insert(db, "job", "_id", 10, "parent_id", 0, "company_id", 1, "name", "Main St", "address", "", "active", 1,
				"honorTimeRestrictions", 0, "round_minutes", 0);
		TestSupport.insert(db, "cost_code", "_id", 20, "parent_id", 0, "company_id", 1, "name", "Framing", "active", 1,
				"track_equipment", 0);
		TestSupport.insert(db, "system", "pen_signature_capable", 0);
		// The company must be set for the job and cost code rows with company_id 1 to be offered.
		state.setCompanyId(1);
	}

	/**
	 * A manager also gets clockInOthers; setJobs and setCostCodes decide whether the job and cost
	 * code screens appear during clock-in.
	 */
	private void employee(int id, String last, boolean manager, boolean setJobs, boolean setCostCodes) {
		TestSupport.insert(db, "employee", "_id", id, "first_name", "Pat", "middle_name", "", "last_name", last,
				"manager", manager, "clockInOthers", manager, "set_jobs", setJobs, "set_cost_codes", setCostCodes,
				"timeTrackingType", 0, "facialRecognitionPriv", 1, "trackEquipment", 0);
	}

	/** Clicks ManagerActivity's clock button and opens the clock screen it starts. */
	private Activity openClockScreen(int empId) {
		// Set before building the hub, since the hub reads it to choose which clock screen to
		// start.
		state.setActiveEmployeeId(empId);
		ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		hub.findViewById(R.id.image_btn_clock_in_out).performClick();
		return follow(hub);
	}

	/**
	 * Takes the next recorded start off the queue, so each intent is built once, and runs the
	 * activity through setup. The caller must have started an activity or next is null.
	 * ClassNotFoundException is rethrown unchecked so that test signatures stay plain.
	 */
	private Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the started screen (for result) through click, then hands its result back. */
	private void answer(Activity caller, int... clickIds) {
		// Peeks rather than takes, so that follow still consumes the same entry; the peeked intent
		// is what receiveResult matches against the pending request.
		Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
		Activity screen = follow(caller);
		for (int id : clickIds)
			screen.findViewById(id).performClick();
		// Delivers the result code and data the screen set after the clicks, run in the given
		// order, to the caller's onActivityResult.
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void clickFirstRow(Activity screen) {
		// Builds row 0's view straight from the adapter, without layout, and clicks its name_entry
		// child to pick that row.
		ListView list = screen.findViewById(R.id.list_company);
		list.getAdapter().getView(0, null, list).findViewById(R.id.name_entry).performClick();
	}

	/**
	 * Flattens every row, column by column, into one array; 2 rows of 5 columns give 10 ints, as
	 * at the assertion below. An empty result gives an empty array.
	 */
	private int[] ints(String sql) {
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase().rawQuery(sql, null);
		int[] v = new int[c.getCount() * c.getColumnCount()];
		for (int i = 0; c.moveToNext(); )
			for (int k = 0; k < c.getColumnCount(); k++)
				v[i++] = c.getInt(k);
		c.close();
		return v;
	}

	@Test
	public void employeeClocksInToJobAndTaskThenSignsOffAnswersAndClocksOut() {
		employee(5, "Lee", false, true, true);
		// An active question makes FeedBackActivity the last clock-out step, and its generated id
		// is kept to check the stored answer.
		long questionId = TestSupport.insert(db, "feedback_question", "question", "Injured today?", "item_order", 1, "active", 1,
				"feedback_type", 1);
		Activity clock = openClockScreen(5);
		assertTrue(clock instanceof ClockInOutNonManagerActivityCamera2);

		clock.findViewById(R.id.btn_clock_in).performClick();
		// The request intent is kept before follow consumes it, because the job result is returned
		// by hand below.
		Intent jobRequest = shadowOf(clock).peekNextStartedActivityForResult().intent;
		Activity setJob = follow(clock);
		clickFirstRow(setJob);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
		// Runs the work posted by the dialog click before the job screen's result code is read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(clock).receiveResult(jobRequest, shadowOf(setJob).getResultCode(), null);
		Activity setCostCode = follow(clock);
		clickFirstRow(setCostCode); // no equipment or custom lists: SetCostCodeActivity starts the confirmation
		follow(setCostCode).findViewById(R.id.btn_confirm).performClick();
		// After confirming, the job picked for this punch is no longer held as pending in
		// ClockState.
		assertEquals(0, state.getTempJobId());

		clock.findViewById(R.id.btn_clock_out).performClick();
		// The three clock-out screens come one after another, and each must return its result
		// before the next is started.
		answer(clock, R.id.btnSelectAll, R.id.btnAccept); // ApproveRecordsActivity
		answer(clock, R.id.button_yes); // DisclaimerActivity
		answer(clock, R.id.button_yes); // FeedBackActivity

		// employee, job, task (-2 = OUT), employee sign-off, disclaimer status
		int[] rows = ints("SELECT employee_id, job_id, job_code_id, employee_signoff_id, disclaimerstatus FROM time_record ORDER BY _id");
		// The first five ints are the IN record, which carries the job, cost code 20, the sign-off
		// 5 and the disclaimer 1. The last five are the OUT record, with -2 and no sign-off or
		// disclaimer.
		assertEquals("[5, 10, 20, 5, 1, 5, 10, -2, 0, 0]", Arrays.toString(rows));
		assertEquals("[5, " + questionId + ", 1]", Arrays.toString(ints("SELECT employee_id, question_id, answer FROM employee_feedback")));
		assertEquals("[20]", Arrays.toString(ints("SELECT cost_code_id FROM employee_last_cost_code WHERE employee_id=5")));
		assertEquals(clock.getString(R.string.clk_status_out), ((TextView) clock.findViewById(R.id.text_clock_status)).getText().toString());
	}

	@Test
	public void managerClocksTwoCrewMembersInAndOutAtOnce() {
		employee(1, "Boss", true, false, false);
		employee(5, "Lee", false, false, false);
		employee(6, "Moe", false, false, false);
		// The crew members have no job privilege, so their records take this preset job; auto-sync
		// makes clock-in start SyncService.
		state.setJobId(10);
		state.setAutoSyncEnabled(true);
		state.setActiveEmployeeId(1);
		ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		hub.findViewById(R.id.image_btn_clock_in_out).performClick();
		Intent started = shadowOf(hub).getNextStartedActivity();
		ActivityController<ClockInOutManagerActivityCamera2> c = Robolectric.buildActivity(ClockInOutManagerActivityCamera2.class, started).setup();
		ListView crew = c.get().findViewById(R.id.list_clock_employees);
		// Position 0 is the manager, so the two crew members sit at 1 and 2.
		shadowOf(crew).performItemClick(1); // Lee
		shadowOf(crew).performItemClick(2); // Moe

		c.get().findViewById(R.id.btn_clock_in).performClick();
		follow(c.get()).findViewById(R.id.btn_confirm).performClick(); // no job or task privileges: straight to the confirmation
		// -1 marks an IN record with no task, and edited_by_emp_id 1 shows that the manager made
		// both punches.
		assertEquals("[5, 10, -1, 1, 6, 10, -1, 1]",
				Arrays.toString(ints("SELECT employee_id, job_id, job_code_id, edited_by_emp_id FROM time_record ORDER BY _id")));
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncService.class.getName(), send.getComponent().getClassName());
		assertEquals(5, send.getIntExtra("userAction", 0));
		// Pausing and resuming reloads the crew list so the status suffixes change.
		c.pause().resume();
		assertEquals("Lee, Pat - IN", crew.getAdapter().getItem(1));

		c.get().findViewById(R.id.btn_clock_out).performClick();
		// _id > 2 skips the two IN rows and leaves the OUT records, each marked -2.
		assertEquals("[5, -2, 6, -2]", Arrays.toString(ints("SELECT employee_id, job_code_id FROM time_record WHERE _id > 2 ORDER BY _id")));
		// The manager was not selected, so his own row still reads OUT.
		assertEquals("Boss, Pat - OUT", crew.getAdapter().getItem(0));
	}

	@Test
	public void employeeWithoutValidTasksIsToldToContactTheAdministrator() {
		// The only cost code assigned, 99, has no cost_code row, so the employee has no valid
		// task.
		employee(5, "Lee", false, false, true);
		TestSupport.insert(db, "employee_cost_code", "employee_id", 5, "cost_code_id", 99);
		Activity clock = openClockScreen(5);
		clock.findViewById(R.id.btn_clock_in).performClick();
		follow(clock);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Contact your administrator to assign valid tasks.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog restarts the non-manager clock screen from the application with
		// FLAG_ACTIVITY_CLEAR_TOP, and no time record is written.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ClockInOutNonManagerActivityCamera2.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(0, ints("SELECT _id FROM time_record").length);
	}
}
