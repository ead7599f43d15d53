/*
 * Tests per diem approval of the employees who worked today. The test seeds company 1 with
 * track_per_diem set, two employees with today's punches and two meal_expense rows, then signs in
 * as 90. It opens MealExpenseApprovalActivity from the meal button of EmployeeManagerActivity.
 * After Ann is checked, Carl is unchecked and the approval is saved, the screen must finish and
 * meal_expense must hold a single row for Ann. All dates come from the device clock at run time.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Per diem approval of today's workers, reached only when the company tracks per diem. */
@RunWith(RobolectricTestRunner.class)
public class MealExpenseApprovalActivityTest {

	@Test
	public void approvalReplacesTheDaysMealExpensesWithTheCheckedWorkers() {
		Calendar now = Calendar.getInstance();
		// m is Calendar.MONTH and so 0-based: punches get m + 1, expenses get m as it is.
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
		SQLiteDatabase db = TestSupport.reset();
		TestSupport.insert(db, "company", "_id", 1, "name", "North Yard", "track_per_diem", 1);
		TestSupport.insert(db, "employee", "_id", 11, "first_name", "Ann", "middle_name", "B", "last_name", "Baker");
		TestSupport.insert(db, "employee", "_id", 12, "first_name", "Carl", "middle_name", "D", "last_name", "Young");
		// time_record months are 1-based; the first record of the day gives the job and cost code
		insertPunch(db, 11, 5, 30, y, m + 1, d, 7);
		// Ann's 12:00 punch on job 6 and cost code 33 is later than her 7:00 one, so the expected
		// row keeps job 5 and code 30.
		insertPunch(db, 11, 6, 33, y, m + 1, d, 12);
		insertPunch(db, 12, 5, 31, y, m + 1, d, 8);
		// meal_expense months are 0-based: Carl's is already approved, employee 13's is stale
		insertExpense(db, 12, 5, 31, y, m, d);
		// Employee 13 has neither an employee row nor a punch; a count of 1 afterwards shows this
		// row was removed.
		insertExpense(db, 13, 7, 32, y, m, d);
		ClockState state = ClockState.getInstance(RuntimeEnvironment.getApplication());
		state.setCompanyId(1);
		// 90 has no employee row; it only ends up as approve_by_id.
		state.setActiveEmployeeId(90);

		Activity manager = Robolectric.buildActivity(EmployeeManagerActivity.class).setup().get();
		View mealButton = manager.findViewById(R.id.image_btn_meal_exp);
		// The button must be visible, since this company has track_per_diem = 1.
		assertEquals(View.VISIBLE, mealButton.getVisibility());
		mealButton.performClick();
		// Built from the intent the button started, the way the system would open it.
		MealExpenseApprovalActivity meals = Robolectric.buildActivity(MealExpenseApprovalActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();

		ListView list = meals.findViewById(R.id.list_meals);
		// Two rows, for employees 11 and 12, each shown as "Last, First Middle".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Baker, Ann B", ((CheckedTextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Young, Carl D", ((CheckedTextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Carl starts checked because a meal expense for him already exists today.
		assertTrue(list.isItemChecked(1));

		// The clicks toggle the rows: Ann becomes checked and Carl unchecked.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		meals.findViewById(R.id.img_btn_approve).performClick();

		assertTrue(meals.isFinishing());
		SQLiteDatabase read = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase();
		try (Cursor c = read.rawQuery("SELECT employee_id, company_id, approve_by_id, approve_year, approve_month,"
				+ " approve_day, job_id, cost_code_id FROM meal_expense", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// Matches the SELECT column order: employee 11, company 1, approver 90, today with a
			// 0-based month, then job 5 and cost code 30 from Ann's 7:00 punch.
			int[] expected = {11, 1, 90, y, m, d, 5, 30};
			for (int i = 0; i < expected.length; i++) {
				// The column name is the failure message, so a mismatch names the column.
				assertEquals(c.getColumnName(i), expected[i], c.getInt(i));
			}
		}
	}

	/**
	 * Stores a punch at h:00:00 with isDelete 0; the month is passed in 1-based by the caller.
	 */
	private static void insertPunch(SQLiteDatabase db, int emp, int job, int costCode, int y, int m, int d, int h) {
		TestSupport.insert(db, "time_record", "company_id", 1, "employee_id", emp, "job_id", job, "job_code_id", costCode,
				"year", y, "month", m, "day", d, "hour", h, "minutes", 0, "seconds", 0, "isDelete", 0);
	}

	private static void insertExpense(SQLiteDatabase db, int emp, int job, int costCode, int y, int m, int d) {
		TestSupport.insert(db, "meal_expense", "employee_id", emp, "company_id", 1, "approve_by_id", 90,
				"approve_year", y, "approve_month", m, "approve_day", d, "job_id", job, "cost_code_id", costCode);
	}
}
