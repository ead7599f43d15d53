package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** Follows the app from one screen to the next and hands results back, as the system would. */
public final class ScreenFlow {

	/**
	 * The date is captured once when the class loads, so every punch in a run shares one date.
	 */
	static final Calendar TODAY = Calendar.getInstance();

	private ScreenFlow() {
	}

	/** Opens the screen the given one just started (checking its class) and runs it to resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Idling first runs posted work, so the intent it starts is already recorded.
		idle();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return opened;
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	public static void back(Activity caller, Activity finished) {
		ShadowActivity s = shadowOf(finished);
		// The finished screen must itself have called finish(); only then are its result code and
		// intent final.
		assertEquals(true, finished.isFinishing());
		// The finished screen's own intent stands in for the original request.
		shadowOf(caller).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An employee row with the given privilege columns set to 1. */
	static void employee(SQLiteDatabase db, int id, String lastName, String... privileges) {
		// The five base column/value pairs fill 10 slots, plus 2 per privilege. For example, two
		// privileges give 14 entries.
		Object[] row = new Object[10 + privileges.length * 2];
		// first_name and last_name both get lastName, so list rows can be matched on that one
		// word.
		Object[] base = {"_id", id, "first_name", lastName, "middle_name", "", "last_name", lastName, "empCode", "E" + id};
		System.arraycopy(base, 0, row, 0, base.length);
		for (int i = 0; i < privileges.length; i++) {
			row[base.length + 2 * i] = privileges[i];
			row[base.length + 2 * i + 1] = 1;
		}
		TestSupport.insert(db, "employee", row);
	}

	/** A punch today at h:m for the employee, on job 10 unless given (code -1 IN, -2 OUT, >0 cost code). */
	static long punch(SQLiteDatabase db, int emp, int code, int h, int m) {
		// By default the punch is on job 10 and is edited by the employee themself.
		return punch(db, emp, 10, code, h, m, emp);
	}

	static long punch(SQLiteDatabase db, int emp, int job, int code, int h, int m, int editedBy) {
		return TestSupport.insert(db, "time_record", "company_id", 1, "employee_id", emp, "job_id", job, "job_code_id", code,
				"year", TODAY.get(Calendar.YEAR), "month", TODAY.get(Calendar.MONTH) + 1, "day", TODAY.get(Calendar.DAY_OF_MONTH),
				"hour", h, "minutes", m, "seconds", 0, "edited_by_emp_id", editedBy, "latitude", "0", "longitude", "0",
				"isDelete", 0);
	}

	/** The rows of a query joined by "|", columns by ",". */
	public static String rows(String sql, String... args) {
		// Every column is read as a string. For example, two rows give "9,21,5|15,-2,6", and no
		// rows give "".
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase().rawQuery(sql, args);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			if (b.length() > 0) b.append('|');
			for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "," : "").append(c.getString(i));
		}
		c.close();
		return b.toString();
	}
}
