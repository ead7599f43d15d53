/*
 * Checks the job screens for a child job whose parent fills in missing values. The test inserts
 * parent job 4 and child job 5, three cost-code budget rows, and sets job 5 as the current job in
 * ClockState. It then reads the manager header, the info fields, the delayed map intent and the
 * three budget tabs, whose numbers are derived from the inserted hours and units. The row helper
 * turns a table row into a '|' string of its visible cells, so each assertion can compare a whole
 * row at once.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job info (with the parent job's fallbacks) and the cost-code budget of the current job.
 */
@RunWith(RobolectricTestRunner.class)
public class JobInfoAndBudgetTest {

	@Test
	public void jobInfoAndBudgetShowTheRowsOfTheCurrentJob() {
		SQLiteDatabase db = TestSupport.reset();
		// The parent supplies the city, the state and the notes; the child has no city or notes
		// and an empty state, so Portland, OR and "Gate code 12" shown below come from this row.
		TestSupport.insert(db, "job", "_id", 4, "company_id", 1, "parent_id", 0, "name", "Harbor Project",
				"address", "1 Dock Rd", "city", "Portland", "state", "OR", "notes", "Gate code 12");
		// The child's own address and phone win over the parent's, as 9 Pier Way and 555-0101
		// below show.
		TestSupport.insert(db, "job", "_id", 5, "company_id", 1, "parent_id", 4, "name", "Pier 3",
				"address", "9 Pier Way", "state", "", "phone", "555-0101");
		TestSupport.insert(db, "cost_code", "_id", 30, "company_id", 1, "name", "Concrete");
		TestSupport.insert(db, "cost_code", "_id", 31, "company_id", 1, "name", "Framing");
		// Framing is inserted first, yet every table lists Concrete in row 1.
		TestSupport.insert(db, "job_cost_code", "job_id", 5, "cost_code_id", 31, "budgeted_hours", 20.0,
				"accrued_hours", 10.0, "budgeted_units", 50.0, "accrued_units", 25.0);
		TestSupport.insert(db, "job_cost_code", "job_id", 5, "cost_code_id", 30, "budgeted_hours", 40.0,
				"accrued_hours", 30.0, "budgeted_units", 100.0, "accrued_units", 120.0);
		// This row belongs to parent job 4; the budget totals below (60 budgeted hours = 40 + 20)
		// show that it is not counted for job 5.
		TestSupport.insert(db, "job_cost_code", "job_id", 4, "cost_code_id", 30, "budgeted_hours", 99.0,
				"accrued_hours", 1.0, "budgeted_units", 9.0, "accrued_units", 1.0);
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setJobId(5);

		JobManagerActivity manager = Robolectric.buildActivity(JobManagerActivity.class).setup().get();
		// The header joins the parent and child names with " --> ".
		assertEquals("Harbor Project --> Pier 3", text(manager, R.id.text_job));

		manager.findViewById(R.id.image_btn_job_info).performClick();
		JobInfoActivity info = Robolectric.buildActivity(JobInfoActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		assertEquals("Harbor Project --> Pier 3", text(info, R.id.text_name_value));
		assertEquals("9 Pier Way", text(info, R.id.text_address_value));
		assertEquals("Portland", text(info, R.id.text_city_value));
		assertEquals("OR", text(info, R.id.text_state_value));
		assertEquals("Gate code 12", text(info, R.id.text_notes_values));
		assertEquals("555-0101", text(info, R.id.text_phone_value));
		// tapping the address opens the map after the tap animation, on the values shown
		info.findViewById(R.id.text_address_value).performClick();
		// Null right after the click shows the map start is delayed; idling the main looper for
		// one second runs it.
		assertNull(shadowOf(info).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The address comes from the child, while state and city come from the parent, matching
		// the values shown on the screen.
		assertEquals("geo:0,0?q=USA, OR, Portland, 9 Pier Way", shadowOf(info).getNextStartedActivity().getDataString());

		manager.findViewById(R.id.image_btn_cost_code_budget).performClick();
		CostCodeBudgetActivity budget = Robolectric.buildActivity(CostCodeBudgetActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		// The budget header shows only the child's name, without the parent.
		assertEquals("Pier 3", text(budget, R.id.text_job));
		// opens on the units tab: name, budgeted, accrued, remaining, % complete
		TableLayout units = budget.findViewById(R.id.table_layout2);
		// Three children: a header row at index 0 and one row per cost code of job 5.
		assertEquals(3, units.getChildCount());
		// Concrete units: budgeted 100, accrued 120, remaining 100 - 120 = -20, complete 120 / 100
		// = 120.00 %, so values past the budget are not capped.
		assertEquals("Concrete|100.00|120.00|-20.00|120.00", row(units, 1));
		// Framing units: 50 budgeted, 25 accrued, 25 remaining, 25 / 50 = 50.00 %.
		assertEquals("Framing|50.00|25.00|25.00|50.00", row(units, 2));

		// Tab 0 holds hours, tab 1 units and tab 2 the summary.
		budget.getTabHost().setCurrentTab(0);
		TableLayout hours = budget.findViewById(R.id.table_layout1);
		// Concrete hours: 40 budgeted, 30 accrued, 10 remaining, 30 / 40 = 75.00 %.
		assertEquals("Concrete|40.00|30.00|10.00|75.00", row(hours, 1));

		// On the summary tab, Concrete gives 120 accrued units / 30 accrued hours = 4.00 units per
		// hour, with the same 75.00 % as the hours tab.
		budget.getTabHost().setCurrentTab(2);
		// summary: units per hour and % complete, then the job's hour totals
		assertEquals("Concrete|4.00|75.00", row(budget.findViewById(R.id.table_layout3), 1));
		// Budgeted hours for job 5 are 40 + 20 = 60, printed with one decimal.
		assertEquals("Budgeted Hours: 60.0", text(budget, R.id.text_budgeted_value));
		// Accrued hours are 30 + 10 = 40, printed with two decimals.
		assertEquals("Accrued Hours: 40.00", text(budget, R.id.text_accrued_value));
		assertEquals("Hours Remaining: 20.0", text(budget, R.id.text_hours_value));
		// 40 / 60 = 66.666... is shown as 66.66, so the percentage is cut off rather than rounded
		// to 66.67.
		assertEquals("% Complete: 66.66", text(budget, R.id.text_tot_accrued_value));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible cells of one table row, trimmed and joined with '|'. */
	private static String row(TableLayout table, int index) {
		// Index 0 is the header row; the child at the index must be a ViewGroup.
		ViewGroup row = (ViewGroup) table.getChildAt(index);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			View cell = row.getChildAt(i);
			// Hidden cells are skipped, so the string holds only the columns a user sees.
			if (cell.getVisibility() == View.VISIBLE) {
				// The '|' goes only between cells, never before the first one.
				b.append(b.length() > 0 ? "|" : "").append(((TextView) cell).getText().toString().trim());
			}
		}
		return b.toString();
	}
}
