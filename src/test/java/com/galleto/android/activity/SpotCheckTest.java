/*
 * Tests the spot check of today's punches. setUp seeds company 1, job 10, cost codes 20 Framing
 * and 21 Roofing, manager 5 with five privileges, and worker 6, and signs in 5. The first test
 * walks through ScreenFlow from the records menu to spot check, its action menu and the cost-code
 * picker. It moves the 9:00 punch to Roofing and deletes the confirmed 7:00 IN. The second test
 * takes away delete rights and checks which rows can still be deleted and when changing the cost
 * code is allowed.
 */
package com.galleto.android.activity;

import static com.galleto.android.activity.ScreenFlow.back;
import static com.galleto.android.activity.ScreenFlow.next;
import static com.galleto.android.activity.ScreenFlow.punch;
import static com.galleto.android.activity.ScreenFlow.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Review today's punches, change the cost code of one and delete another. */
@RunWith(RobolectricTestRunner.class)
public class SpotCheckTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		TestSupport.insert(db, "company", "_id", 1, "name", "Acme");
		TestSupport.insert(db, "job", "_id", 10, "parent_id", 0, "company_id", 1, "name", "Depot", "code", "D");
		TestSupport.insert(db, "cost_code", "_id", 20, "parent_id", 0, "company_id", 1, "name", "Framing", "code", "F", "active", 1);
		TestSupport.insert(db, "cost_code", "_id", 21, "parent_id", 0, "company_id", 1, "name", "Roofing", "code", "R", "active", 1);
		// ScreenFlow.employee sets each named privilege column to 1; worker 6 gets none.
		ScreenFlow.employee(db, 5, "Boss", "manager", "allocate_time", "set_cost_codes", "edit_times", "delete_records");
		ScreenFlow.employee(db, 6, "Worker");
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setCompanyId(1);
	}

	@Test
	public void changeTheCostCodeOfOnePunchAndDeleteAnother() {
		// Worker 6 clocks in at 7:00 (code -1), moves to Framing at 9:00 and clocks out at 15:00
		// (code -2); each row has edited_by 6.
		punch(db, 6, -1, 7, 0);
		punch(db, 6, 20, 9, 0);
		punch(db, 6, -2, 15, 0);

		RecordsManagerActivity menu = Robolectric.buildActivity(RecordsManagerActivity.class).setup().get();
		menu.findViewById(R.id.image_btn_spot_check).performClick();
		SpotCheckActivity spot = next(menu, SpotCheckActivity.class);
		ListView list = spot.findViewById(R.id.list_allocate_time);
		// One row per punch today.
		assertEquals(3, list.getCount());

		tapRow(list, 1); // 9:00 Framing
		spot.findViewById(R.id.SpotCheckActivitiBtnActions).performClick();
		MenuSpotCheckActivity actions = next(spot, MenuSpotCheckActivity.class);
		actions.findViewById(R.id.btn_change_cost_code).performClick();
		// Returns the action menu's result to spot, which then starts the cost-code picker that
		// next() opens.
		back(spot, actions);
		SetCostCodeActivity codes = next(spot, SetCostCodeActivity.class);
		ListView codeList = codes.findViewById(R.id.list_company);
		// The second child is Roofing, id 21; clicking its name picks it and finishes the picker.
		codeList.getChildAt(1).findViewById(R.id.name_entry).performClick(); // Roofing
		back(spot, codes);

		tapRow(list, 0); // 7:00 IN
		assertTrue(spot.findViewById(R.id.SpotCheckActivitiBtnDelete).isEnabled());
		spot.findViewById(R.id.SpotCheckActivitiBtnDelete).performClick();
		// Confirms the delete; idle lets the posted work finish before the table is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenFlow.idle();

		// The 7:00 IN is gone, the 9:00 punch now has code 21 and edited_by 5, and the 15:00 OUT
		// is untouched with edited_by 6.
		assertEquals("9,21,5|15,-2,6", rows("SELECT hour, job_code_id, edited_by_emp_id FROM time_record ORDER BY hour"));
		// The list is refreshed to the two remaining punches.
		assertEquals(2, list.getCount());
	}

	@Test
	public void withoutDeleteRightsOnlyInsEnteredByTheManagerGoAndTasksChangeOnlyWithinOneTaskList() {
		// Changed before the activity is built, so the screen reads the manager without delete
		// rights.
		db.execSQL("UPDATE employee SET delete_records = 0 WHERE _id = 5");
		TestSupport.insert(db, "job", "_id", 11, "parent_id", 0, "company_id", 1, "name", "Yard", "code", "Y");
		// Each job gets its own cost-code list: job 10 has 20, job 11 has 21.
		TestSupport.insert(db, "job_cost_code", "job_id", 10, "cost_code_id", 20);
		TestSupport.insert(db, "job_cost_code", "job_id", 11, "cost_code_id", 21);
		// The last argument is edited_by: 5 means the manager entered this IN, 6 that the worker
		// entered it himself.
		punch(db, 6, 10, -1, 7, 0, 5); // clocked in by the manager
		punch(db, 6, 11, -1, 9, 0, 6); // clocked in by the worker

		SpotCheckActivity spot = Robolectric.buildActivity(SpotCheckActivity.class).setup().get();
		ListView list = spot.findViewById(R.id.list_allocate_time);
		View delete = spot.findViewById(R.id.SpotCheckActivitiBtnDelete);
		tapRow(list, 0);
		// Without delete rights, the IN entered by the manager may still be deleted.
		assertTrue(delete.isEnabled());
		tapRow(list, 1);
		// After the worker's own IN is tapped, delete is off.
		assertFalse(delete.isEnabled());

		spot.findViewById(R.id.SpotCheckActivitiBtnActions).performClick();
		MenuSpotCheckActivity actions = next(spot, MenuSpotCheckActivity.class);
		// With these punches on jobs that have different cost-code lists, change cost code is
		// disabled.
		assertFalse(actions.findViewById(R.id.btn_change_cost_code).isEnabled());
	}

	/**
	 * The first idle lets the list lay out its children before getChildAt is used; the second lets
	 * the click's posted work run.
	 */
	static void tapRow(ListView list, int position) {
		ScreenFlow.idle();
		list.getChildAt(position).findViewById(R.id.checked_text_entry_small).performClick();
		ScreenFlow.idle();
	}
}
