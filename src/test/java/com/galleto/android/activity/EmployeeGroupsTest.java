/*
 * Walks a manager from ManagerActivity into SetGroupActivity, creates a group through a dialog
 * form, then moves employees between the group's tabs. Every move is written to ManagerGroup and
 * GroupEmployee, which are read back as text through ScreenFlow.rows.
 */
package com.galleto.android.activity;

import static com.galleto.android.activity.ScreenFlow.next;
import static com.galleto.android.activity.ScreenFlow.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A manager's employee groups, kept in ManagerGroup and GroupEmployee. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeGroupsTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ScreenFlow.employee(db, 5, "Zorn", "manager");
		ScreenFlow.employee(db, 6, "Adams");
		ScreenFlow.employee(db, 7, "Baker");
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
	}

	@Test
	public void createAGroupAddTwoEmployeesAndRemoveOne() {
		ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		hub.findViewById(R.id.image_btn_groups).performClick();
		SetGroupActivity groups = next(hub, SetGroupActivity.class);

		groups.findViewById(R.id.btn_new).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The group name field is the form's third child.
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		((EditText) form.getChildAt(2)).setText("Night crew");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Create"
		// Lets the posted insert and list refresh run before the table is read.
		ScreenFlow.idle();
		assertEquals("5,Night crew", rows("SELECT managerId, groupName FROM ManagerGroup"));

		// Selects the new group so that the two tabs show its members and the other employees.
		shadowOf((ListView) groups.findViewById(R.id.list_group)).performItemClick(0);
		TabHost tabs = groups.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick(); // "Others": Adams, Baker, Zorn
		ListView others = groups.findViewById(R.id.list_employee);
		// Adding an employee removes it from this list, so Baker moves up to position 0 and the
		// second click adds him.
		shadowOf(others).performItemClick(0);
		shadowOf(others).performItemClick(0); // Baker, now first
		// Only the manager, Zorn, is left outside the group.
		assertEquals(1, others.getCount());
		tabs.getTabWidget().getChildAt(0).performClick(); // "In group": Adams, Baker
		ListView members = groups.findViewById(R.id.list_group_employee);
		assertEquals(2, members.getCount());
		// Removes Adams, the first member, which leaves group 1 holding only employee 7.
		shadowOf(members).performItemClick(0);

		assertEquals("1,7", rows("SELECT groupId, employeeId FROM GroupEmployee"));
		assertEquals(1, members.getCount());
	}
}
