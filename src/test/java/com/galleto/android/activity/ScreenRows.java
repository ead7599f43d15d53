package com.galleto.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.galleto.android.TestSupport;

import java.util.ArrayList;
import java.util.List;

/** Rows and list reads shared by the timesheet / field note / photo / rapid entry tests. */
public final class ScreenRows {

	private ScreenRows() {
	}

	/** An employee who may add notes, use rapid entry and see both clock and timesheet buttons. */
	public static void employee(SQLiteDatabase db, int id, String first, String last, boolean manager) {
		TestSupport.insert(db, "employee", "_id", id, "empCode", "", "first_name", first, "middle_name", "",
				"last_name", last, "manager", manager, "clockInOthers", manager, "set_cost_codes", 1,
				"timeTrackingType", 2, "addFieldNotes", 1, "formsXPress", 0, "is_rapid_entry", 1);
	}

	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}
}
