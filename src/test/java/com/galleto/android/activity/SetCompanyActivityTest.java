/*
 * Tests SetCompanyActivity, which lists the company table after a database reset. With companies 7
 * and 9, clicking the second row stores 9 as the ClockState companyId. It also sets RESULT_OK with
 * company_id 9 in the result intent. With no companies, the search field shows the
 * activate-this-clock notice and is disabled.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job "choose the company": the list comes from the company table, a pick sets pref companyId. */
@RunWith(RobolectricTestRunner.class)
public class SetCompanyActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
	}

	@Test
	public void pickingTheSecondCompanySetsItAndReturnsIt() {
		TestSupport.insert(db, "company", "_id", 7, "name", "North Yard");
		TestSupport.insert(db, "company", "_id", 9, "name", "South Yard");

		// The controller is kept so the result code and intent are read from the same activity
		// that handled the click.
		ActivityController<SetCompanyActivity> c = Robolectric.buildActivity(SetCompanyActivity.class).setup();
		ListView list = c.get().findViewById(R.id.list_company);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is South Yard, id 9, so the click selects the second company inserted.
		shadowOf(list).performItemClick(1);

		assertEquals(9, ClockState.getInstance(c.get()).getCompanyId());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		Intent result = shadowOf(c.get()).getResultIntent();
		// The default of -1 makes a missing extra fail the check instead of passing as 0.
		assertEquals(9, result.getIntExtra("company_id", -1));
	}

	@Test
	public void withoutCompaniesTheSearchFieldAsksToActivateTheClock() {
		SetCompanyActivity a = Robolectric.buildActivity(SetCompanyActivity.class).setup().get();
		EditText search = a.findViewById(R.id.edit_search);
		// With an empty company table, the notice is put into the search field itself.
		assertEquals(a.getString(R.string.notification_please_activate_this_clock), search.getText().toString());
		assertFalse(search.isEnabled());
	}
}
