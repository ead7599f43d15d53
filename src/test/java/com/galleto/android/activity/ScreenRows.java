package com.galleto.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows and list reads shared by the timesheet / field note / photo / rapid entry tests. */
public final class ScreenRows {

	private ScreenRows() {
	}

	/** An employee who may add notes, use rapid entry and see both clock and timesheet buttons. */
	public static void employee(SQLiteDatabase db, int id, String first, String last, boolean manager) {
		// The manager flag also sets clockInOthers, so a non-manager can act only for themself.
		TestSupport.insert(db, "employee", "_id", id, "empCode", "", "first_name", first, "middle_name", "",
				"last_name", last, "manager", manager, "clockInOthers", manager, "set_cost_codes", 1,
				"timeTrackingType", 2, "addFieldNotes", 1, "formsXPress", 0, "is_rapid_entry", 1);
	}

	/** Company 1 "Yard" with its root job 3 "Bridge". */
	public static void yard(SQLiteDatabase db) {
		TestSupport.insert(db, "company", "_id", 1, "name", "Yard");
		TestSupport.insert(db, "job", "_id", 3, "parent_id", 0, "company_id", 1, "name", "Bridge");
	}

	/** Signs the employee in on job 3 of company 1. Prefs last: the managers close the shared database that the inserts use. */
	public static void loginAs(int employeeId) {
		ClockState cs = ClockState.getInstance(RuntimeEnvironment.getApplication());
		cs.setCompanyId(1);
		cs.setJobId(3);
		cs.setActiveEmployeeId(employeeId);
	}

	/**
	 * This reads the adapter, not the child views, so rows that are off screen are included too.
	 */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}
}
