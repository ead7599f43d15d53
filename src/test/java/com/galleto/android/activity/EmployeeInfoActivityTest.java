/*
 * Drives the employee screens end to end under Robolectric. It inserts two employees, opens the
 * info screen from the manager screen, and picks the second employee through the picker screen,
 * which is started for a result. It then checks every field the info screen shows, the map intent
 * that is posted after a tap on the address, and the values on the "more" screen. Each next screen
 * is built from the intent the shadow of the previous activity recorded, so the test follows the
 * same path a user's taps would.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** Employee info, the employee picked from the list, and its "more" screen. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeInfoActivityTest {

	@Test
	public void pickedEmployeeIsShownWithTheMoreDetails() {
		SQLiteDatabase db = TestSupport.reset();
		// Ann has only her name and code, so she fills the picker's first row and Carl, clicked at
		// position 1 below, is the one the assertions expect.
		TestSupport.insert(db, "employee", "_id", 11, "first_name", "Ann", "middle_name", "", "last_name", "Baker",
				"empCode", "E11");
		// Carl carries a value for every field that the info and "more" screens display, so each
		// assertion below can match one inserted column.
		TestSupport.insert(db, "employee", "_id", 12, "first_name", "Carl", "middle_name", "", "last_name", "Young",
				"empCode", "E12", "address", "12 Main St", "city", "Dayton", "state", "OH", "zip", "45402",
				"phone", "555-0100", "cell", "555-0199", "email", "carl@example.com", "division", "North",
				"department", "Paving", "emergencyContact", "Dana Young", "emergencyPhone", "555-0142",
				"relationship", "Spouse", "hireDate", "2019-03-15", "wage", 21.5, "perDiem", 35.0,
				"occupation", "Operator", "payGroup", "Weekly", "unionCode", "L150", "wcState", "OH",
				"craftCode", "OP2", "workerClass", "A");

		// Clicking the info button only records a started intent; the info activity is then built
		// from that intent so it receives the same extras.
		Activity manager = Robolectric.buildActivity(EmployeeManagerActivity.class).setup().get();
		manager.findViewById(R.id.image_btn_emp_info).performClick();
		ActivityController<EmployeeInfoActivity> ic = Robolectric.buildActivity(EmployeeInfoActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup();
		// The controller is kept because the result delivery below needs to pause and resume this
		// same activity.
		EmployeeInfoActivity info = ic.get();

		info.findViewById(R.id.spinner_employee).performClick();
		// The recorded request keeps both the intent and the request code, and receiveResult later
		// uses the intent to match the result to that request.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		SetEmployeeActivity set = Robolectric.buildActivity(SetEmployeeActivity.class, pick.intent).setup().get();
		// A click on list position 1 makes the picker set its result code and result intent, which
		// are read back from its shadow.
		shadowOf((ListView) set.findViewById(R.id.list_employes)).performItemClick(1);
		Intent picked = shadowOf(set).getResultIntent();
		// Pausing before the result and resuming after it follows the order Android uses when an
		// activity returns to the front with a result.
		ic.pause();
		shadowOf(info).receiveResult(pick.intent, shadowOf(set).getResultCode(), picked);
		ic.resume();

		// The picked employee is shown as "Last, First - code", here Young, Carl - E12.
		assertEquals("Young, Carl - E12", text(info, R.id.spinner_employee));
		assertEquals("12 Main St", text(info, R.id.text_address_value));
		assertEquals("Dayton", text(info, R.id.text_city_value));
		assertEquals("OH", text(info, R.id.text_state_value));
		assertEquals("45402", text(info, R.id.text_zip_value));
		assertEquals("555-0100", text(info, R.id.text_home_value));
		assertEquals("555-0199", text(info, R.id.text_cell));
		assertEquals("carl@example.com", text(info, R.id.EmpInfoEmail));
		assertEquals("North", text(info, R.id.EmpInfoDivision));
		assertEquals("Paving", text(info, R.id.EmpInfoDept));
		assertEquals("Dana Young", text(info, R.id.EmpInfoEmerContact));
		assertEquals("555-0142", text(info, R.id.EmpInfoEmerContactPhone));
		assertEquals("Spouse", text(info, R.id.EmpInfoEmerContactRelation));
		// tapping the address opens the map after the tap animation, without holding the screen
		shadowOf(info).clearNextStartedActivities();
		// Earlier intents were cleared just above, so any intent recorded from here on comes from
		// this click.
		info.findViewById(R.id.text_address_value).performClick();
		// Null here shows that the map is not started during the click itself.
		assertNull(shadowOf(info).getNextStartedActivity());
		// Idling the main looper for one second runs the start that the click posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The query lists country, state, city and address in that order, and the expected string
		// encodes it with Uri.encode.
		assertEquals("geo:0,0?q=" + Uri.encode("USA, OH, Dayton, 12 Main St"), shadowOf(info).getNextStartedActivity().getDataString());

		// The "more" button starts EmployeeInfoMoreActivity for the employee that is currently
		// picked, so the name header repeats Young, Carl - E12.
		info.findViewById(R.id.btnEmpInfoMore).performClick();
		Activity more = Robolectric.buildActivity(EmployeeInfoMoreActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("Young, Carl - E12", text(more, R.id.TVEmpInfoMoreName));
		// The stored hireDate 2019-03-15 is shown as day, month name and year: 15 March, 2019.
		assertEquals("15 March, 2019", text(more, R.id.EmpMoreInfoHireDate));
		// Wage 21.5 and per diem 35.0 come out in Java's plain double form, so 35 keeps its ".0".
		assertEquals("21.5", text(more, R.id.EmpMoreInfoWage));
		assertEquals("35.0", text(more, R.id.EmpInfoMorePerDiem));
		assertEquals("Operator", text(more, R.id.EmpInfoMoreOccupation));
		assertEquals("Weekly", text(more, R.id.EmpInfoMorePayGroup));
		assertEquals("L150", text(more, R.id.EmpInfoMoreUnion));
		assertEquals("OH", text(more, R.id.EmpInfoMoreWCState));
		assertEquals("OP2", text(more, R.id.EmpInfoMoreCraftCode));
		assertEquals("A", text(more, R.id.EmpInfoMoreWorkerClass));
	}

	/**
	 * Reads the text of a view by id; the view must be a TextView or a subclass of it, as the
	 * spinner_employee view is here.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
