/*
 * Drives time approval from RecordsManagerActivity through ApproveTimeActivity into
 * PenSignatureActivity, where touch events draw a signature on the pen canvas. ScreenFlow moves
 * between the started screens and reads rows back as text, and ClockState holds both the active
 * employee and the stored signature image. The manager path checks the sign-off stamps on
 * time_record, the stored JPEG and the upload service intent. The employee path checks that each
 * record is signed off by the employee who owns it.
 */
package com.galleto.android.activity;

import static com.galleto.android.activity.ScreenFlow.TODAY;
import static com.galleto.android.activity.ScreenFlow.back;
import static com.galleto.android.activity.ScreenFlow.next;
import static com.galleto.android.activity.ScreenFlow.punch;
import static com.galleto.android.activity.ScreenFlow.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.widget.MyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The manager signs with the pen and the checked records carry the manager sign-off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApproveTimeTest {

	/**
	 * Rebuilt by setUp before every test, so rows from one test never reach the other.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		// Marks the device as pen-signature capable, which both tests need to reach
		// PenSignatureActivity from the approve buttons.
		TestSupport.insert(db, "system", "num_pin_keys", 4, "pen_signature_capable", 1);
		ScreenFlow.employee(db, 5, "Boss", "manager");
		ScreenFlow.employee(db, 6, "Worker");
		// The active employee is the manager, id 5, and that id is the one expected later in
		// manager_signoff_id and in the upload intent.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
	}

	@Test
	public void managerPenSignatureStampsTheRecordsAndIsStoredForUpload() {
		// Two punches for the worker give the two list rows and the 8 H. 30 Min. total asserted
		// below.
		punch(db, 6, -1, 7, 0);
		punch(db, 6, -2, 15, 30);

		RecordsManagerActivity menu = Robolectric.buildActivity(RecordsManagerActivity.class).setup().get();
		menu.findViewById(R.id.image_btn_approve).performClick();
		ApproveTimeActivity approve = next(menu, ApproveTimeActivity.class);
		assertEquals(2, ((ListView) approve.findViewById(R.id.list_allocate_time)).getCount());
		assertEquals("8 H. 30 Min.", approve.<android.widget.TextView>findViewById(R.id.text_total).getText().toString());
		// Every row is checked before approving, so both records are stamped.
		approve.findViewById(R.id.img_btn_select_all).performClick();
		approve.findViewById(R.id.img_btn_mgr_approve).performClick();

		PenSignatureActivity pen = next(approve, PenSignatureActivity.class);
		MyView canvas = pen.findViewById(R.id.preview);
		stroke(canvas, MotionEvent.ACTION_DOWN, 20, 40);
		stroke(canvas, MotionEvent.ACTION_MOVE, 100, 40);
		stroke(canvas, MotionEvent.ACTION_MOVE, 200, 40);
		stroke(canvas, MotionEvent.ACTION_UP, 200, 40);
		pen.findViewById(R.id.button_accept).performClick();
		// Returns from the pen screen to the approval screen so that it can act on the accepted
		// signature.
		back(approve, pen);

		// Calendar.MONTH is zero-based and the stored sign-off month is one-based; in March, for
		// example, MONTH is 2 and the expected month is 3.
		int month = TODAY.get(Calendar.MONTH) + 1;
		assertEquals("5," + TODAY.get(Calendar.YEAR) + "," + month + "|5," + TODAY.get(Calendar.YEAR) + "," + month,
				rows("SELECT manager_signoff_id, mgr_sign_off_year, mgr_sign_off_month FROM time_record ORDER BY _id"));
		byte[] jpeg = ClockState.getInstance(approve).getLastSignature();
		Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The stroke runs along y = 40 from x = 20 to x = 200, so (110, 40) lies on the line and
		// must be dark, while (110, 120) lies 80 pixels below it and must stay light.
		assertTrue(Color.red(signature.getPixel(110, 40)) < 100); // the stroke
		assertTrue(Color.red(signature.getPixel(110, 120)) > 200); // blank paper
		// The upload is started as a service from the approval screen and carries the manager's id
		// 5 rather than the worker's id 6.
		Intent upload = shadowOf(approve).getNextStartedService();
		assertEquals(3, upload.getIntExtra("userAction", 0));
		assertEquals(5, upload.getIntExtra("employeeId", 0));
	}

	@Test
	public void employeeSignatureForAllEmployeesStampsEachRecordWithItsOwnEmployee() {
		ScreenFlow.employee(db, 7, "Helper");
		punch(db, 6, -1, 7, 0);
		punch(db, 7, -1, 8, 0);

		RecordsManagerActivity menu = Robolectric.buildActivity(RecordsManagerActivity.class).setup().get();
		menu.findViewById(R.id.image_btn_approve).performClick();
		ApproveTimeActivity approve = next(menu, ApproveTimeActivity.class); // "All Employees" is selected
		approve.findViewById(R.id.img_btn_select_all).performClick();
		approve.findViewById(R.id.img_btn_emp_approve).performClick();
		// Both employees' records are checked, and the employee sign-off is done with the pen
		// rather than any other choice the dialog offers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Signature"

		PenSignatureActivity pen = next(approve, PenSignatureActivity.class);
		MyView canvas = pen.findViewById(R.id.preview);
		stroke(canvas, MotionEvent.ACTION_DOWN, 20, 40);
		stroke(canvas, MotionEvent.ACTION_UP, 200, 40);
		pen.findViewById(R.id.button_accept).performClick();
		back(approve, pen);

		// Each record's employee_signoff_id equals its own employee_id, 6 and 6, then 7 and 7, and
		// not the active manager 5.
		assertEquals("6,6|7,7", rows("SELECT employee_id, employee_signoff_id FROM time_record ORDER BY _id"));
	}

	/**
	 * Builds a single MotionEvent at the current uptime, sends it to the canvas and recycles it;
	 * callers must send DOWN first and UP last so that the canvas sees one complete stroke.
	 */
	private static void stroke(MyView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
