/*
 * Drives the allocate-time flow through real screens under Robolectric, against a database seeded
 * for each test, and then checks the time_record rows with SQL. The flow goes from the records
 * menu to the list of one employee's punches for the day, then to the hours/minutes split, then to
 * cost code choice and custom lists. Each child screen is fetched with next and closed with back,
 * so its result reaches the parent that opened it. Employee 5 acts on employee 6's records.
 */
package com.galleto.android.activity;

import static com.galleto.android.activity.ScreenFlow.back;
import static com.galleto.android.activity.ScreenFlow.next;
import static com.galleto.android.activity.ScreenFlow.punch;
import static com.galleto.android.activity.ScreenFlow.rows;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Split a worked IN..OUT span, giving its first part a cost code. */
@RunWith(RobolectricTestRunner.class)
public class AllocateTimeTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The reset must run before any insert, because it clears the static singletons and opens
		// the fresh database that the inserts and screens share.
		db = TestSupport.reset();
		TestSupport.insert(db, "company", "_id", 1, "name", "Acme");
		TestSupport.insert(db, "job", "_id", 10, "parent_id", 0, "company_id", 1, "name", "Depot", "code", "D");
		TestSupport.insert(db, "cost_code", "_id", 20, "parent_id", 0, "company_id", 1, "name", "Framing", "code", "F", "active", 1);
		// Only employee 5 gets the extra arguments that the allocate button and the cost code step
		// rely on, and employee 6 gets none.
		ScreenFlow.employee(db, 5, "Boss", "manager", "allocate_time", "set_cost_codes");
		ScreenFlow.employee(db, 6, "Worker");
		// Acting as employee 5 is why the new row later carries edited_by_emp_id 5.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setCompanyId(1);
	}

	@Test
	public void allocatingPartOfASpanGivesItTheCostCodeAndAddsAnInForTheRest() {
		// The third argument ends up in job_code_id; the final assert expects -1 and -2 on these
		// two rows.
		punch(db, 6, -1, 8, 45);
		punch(db, 6, -2, 12, 0);

		RecordsManagerActivity menu = Robolectric.buildActivity(RecordsManagerActivity.class).setup().get();
		View allocate = menu.findViewById(R.id.image_btn_allocate);
		assertEquals(View.VISIBLE, allocate.getVisibility());
		allocate.performClick();
		AllocateTimeActivity list = next(menu, AllocateTimeActivity.class);
		// Only employee 6 has punches, so the list shows exactly these two rows.
		list.findViewById(R.id.img_btn_next).performClick(); // first employee with punches today
		ScreenFlow.idle();
		assertEquals(2, ((ListView) list.findViewById(R.id.list_allocate_time)).getCount());
		list.findViewById(R.id.img_btn_allocate).performClick(); // the IN..OUT pair comes checked

		AllocateHoursMinutesActivity split = next(list, AllocateHoursMinutesActivity.class);
		NumberPicker hours = split.findViewById(R.id.num_picker_allocate_hours);
		NumberPicker minutes = split.findViewById(R.id.num_picker_allocate_minutes);
		// Child 0 steps the hours, and child 1 is the text field that is read back.
		hours.getChildAt(0).performClick();
		hours.getChildAt(0).performClick();
		((EditText) minutes.getChildAt(1)).setText("30");
		// The span from 8:45 to 12:00 is 3 h 15, so with 30 minutes a third hour (3 h 30) would
		// overshoot.
		hours.getChildAt(0).performClick(); // with 30 minutes, 2 hours is the most that fits in 3 h 15
		assertEquals("2", ((EditText) hours.getChildAt(1)).getText().toString());
		split.findViewById(R.id.img_btn_allocate).performClick();

		SetCostCodeActivity codes = next(split, SetCostCodeActivity.class);
		ListView codeList = codes.findViewById(R.id.list_company);
		// The first row is cost code 20, the only one seeded.
		codeList.getChildAt(0).findViewById(R.id.name_entry).performClick();
		back(split, codes);
		SetCustomListsActivity lists = next(split, SetCustomListsActivity.class); // company uses none: returns at once
		back(split, lists);
		back(list, split);

		// The split point is 8:45 plus 2 h 30, which is 11:15. The first part takes code 20, the
		// new row carries -1 for the remaining 45 minutes, and 12:00 keeps -2.
		assertEquals("8,45,20|11,15,-1|12,0,-2",
				rows("SELECT hour, minutes, job_code_id FROM time_record WHERE employee_id = 6 ORDER BY hour"));
		assertEquals("5", rows("SELECT edited_by_emp_id FROM time_record WHERE hour = 11"));
	}

	@Test
	public void onlyTheChosenDaysRecordsAreListed() {
		punch(db, 6, -1, 8, 0);
		long nextYear = punch(db, 6, -2, 12, 0);
		// Moving the 12:00 row a year ahead leaves only the 8:00 row on the chosen day.
		db.execSQL("UPDATE time_record SET year = year + 1 WHERE _id = ?", new Object[] {nextYear});

		RecordsManagerActivity menu = Robolectric.buildActivity(RecordsManagerActivity.class).setup().get();
		menu.findViewById(R.id.image_btn_allocate).performClick();
		AllocateTimeActivity list = next(menu, AllocateTimeActivity.class);
		list.findViewById(R.id.img_btn_next).performClick();
		ScreenFlow.idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.list_allocate_time)).getCount());
	}
}
