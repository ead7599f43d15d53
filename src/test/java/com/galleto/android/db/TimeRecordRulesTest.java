/*
 * Checks the rules that TimeRecordManager.addTimeRecord applies to punches: allowed hours,
 * rounding and the one-minute merge. setUp makes employee 5 active, adds employee 6 who ignores
 * restrictions and rounding, and adds job 10 with no limits of its own, so on job 10 only the
 * company row applies. Each test inserts the company row once with its own limits, then calls
 * punch. punch adds one record and reads back the newest stored time as "year-month-day h:m:s", so
 * a whole date can be compared with one assertion.
 */
package com.galleto.android.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galleto.android.TestSupport;
import com.galleto.android.dbmodel.TimeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules TimeRecordManager.addTimeRecord applies to every punch the clock screens write: company
 * and job time restrictions, rounding, and the one-minute merge.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRecordRulesTest {

	/**
	 * The database that TestSupport.reset returns is used only for inserts, while reads go through
	 * AbttDBOpenHelper.
	 */
	private SQLiteDatabase db;
	private TimeRecordManager manager;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		// Employee 5 is set as the active employee before any punch is added.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
		manager = TimeRecordManager.getInstance(RuntimeEnvironment.getApplication());
		employee(5, 0, 0);
		employee(6, 1, 1); // ignores restrictions and rounding
		// Job 10 has no limits of its own, so on job 10 the company settings decide.
		job(10, 0, 0, 0, 0, 0);
	}

	private void employee(int id, int ignoreRestrictions, int ignoreRounding) {
		TestSupport.insert(db, "employee", "_id", id, "first_name", "Pat", "middle_name", "", "last_name", "Lee" + id,
				"ignoreRestrictions", ignoreRestrictions, "ignoreTimeRounding", ignoreRounding, "facialRecognitionPriv", 0);
	}

	/**
	 * The earliest IN minute is always 0 here; the honor flag, hours and rounding come from the
	 * arguments.
	 */
	private void job(int id, int honor, int earliestIn, int latestOut, int latestOutMinutes, int round) {
		TestSupport.insert(db, "job", "_id", id, "parent_id", 0, "company_id", 1, "name", "Job" + id, "address", "",
				"honorTimeRestrictions", honor, "earliest_in_hour", earliestIn, "earliest_in_minutes", 0,
				"latest_out_hour", latestOut, "latest_out_minutes", latestOutMinutes, "round_minutes", round);
	}

	/**
	 * The company always has id 1 and a latest OUT minute of 0; each test calls this once.
	 */
	private void company(int honor, int earliestIn, int earliestInMinutes, int latestOut, int round) {
		TestSupport.insert(db, "company", "_id", 1, "name", "Acme", "honorTimeRestrictions", honor,
				"earliest_in_hour", earliestIn, "earliest_in_minutes", earliestInMinutes, "latest_out_hour", latestOut,
				"latest_out_minutes", 0, "round_time_minutes", round);
	}

	/** Adds a punch on 2024-03-12 (or the given date) and returns the stored "year-month-day h:m:s". */
	private String punch(int emp, int job, int code, int h, int m, int s) {
		// Defaults to 2024-03-12.
		return punch(emp, job, code, 2024, 3, 12, h, m, s);
	}

	private String punch(int emp, int job, int code, int y, int mo, int d, int h, int m, int s) {
		// The date parts are cast to short for the TimeRecord constructor.
		manager.addTimeRecord(new TimeRecord(1, 0, emp, job, code, (short) y, (short) mo, (short) d, (short) h, (short) m,
				(short) s, emp, "", "", "", "", "0", "0", 0, "", 0, 0, 0, 1, 0, 0));
		// Reads back the row with the highest _id; SQLite's || prints numbers without padding, as
		// in 7:30:0.
		return query("SELECT year || '-' || month || '-' || day || ' ' || hour || ':' || minutes || ':' || seconds"
				+ " FROM time_record ORDER BY _id DESC LIMIT 1");
	}

	private String query(String sql) {
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase().rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		// Joins the first column of every row with '|', empty when there are no rows.
		while (c.moveToNext())
			b.append(b.length() > 0 ? "|" : "").append(c.getString(0));
		c.close();
		return b.toString();
	}

	@Test
	public void punchesOutsideTheAllowedHoursAreMovedToTheLimit() {
		// The company honors limits: earliest IN 7:30, latest OUT 17:00, no rounding.
		company(1, 7, 30, 17, 0);
		// Job 11 has its own window from 8:00 to 16:00; job 13 has earliest IN 8 and a latest OUT
		// hour of 0.
		job(11, 1, 8, 16, 0, 0);
		job(13, 1, 8, 0, 0, 0);

		// company limits: early IN and early task punches move to 7:30, a late OUT back to 17:00
		assertEquals("2024-3-12 7:30:0", punch(5, 10, TimeRecord.CLOCK_IN, 6, 10, 20));
		// The first record (_id 1) keeps the time before the move in its original columns:
		// 6:10:20.
		assertEquals("6:10:20", query("SELECT originalHour || ':' || originalMinutes || ':' || originalSeconds FROM time_record WHERE _id = 1"));
		// Code 20 is a task punch; at 7:29 it is moved to 7:30 as well.
		assertEquals("2024-3-12 7:30:0", punch(5, 10, 20, 7, 29, 0));
		assertEquals("2024-3-12 17:0:0", punch(5, 10, TimeRecord.CLOCK_OUT, 17, 45, 0));
		// An OUT at 16:59, before the 17:00 limit, is kept as is.
		assertEquals("2024-3-12 16:59:0", punch(5, 10, TimeRecord.CLOCK_OUT, 16, 59, 0));
		// a job with its own limits uses them instead of the company's
		assertEquals("2024-3-12 8:0:0", punch(5, 11, TimeRecord.CLOCK_IN, 7, 45, 0));
		assertEquals("2024-3-12 16:0:0", punch(5, 11, TimeRecord.CLOCK_OUT, 16, 30, 0));
		// a job with no latest OUT (hour 0) does not hold an OUT just after midnight back to 0:00
		assertEquals("2024-3-12 0:30:0", punch(5, 13, TimeRecord.CLOCK_OUT, 0, 30, 0));
		// an employee who may ignore restrictions keeps the punch time
		assertEquals("2024-3-12 6:10:0", punch(6, 10, TimeRecord.CLOCK_IN, 6, 10, 0));
	}

	@Test
	public void punchesAreRoundedByTheJobOrElseTheCompany() {
		// No limits, but the company rounds to 15 minutes; job 12 rounds to 10.
		company(0, 0, 0, 0, 15);
		job(12, 0, 0, 0, 0, 10);

		// 8:08 is 8 minutes past 8:00, past the middle at 7.5, so it rounds up to 8:15.
		assertEquals("2024-3-12 8:15:0", punch(5, 10, TimeRecord.CLOCK_IN, 8, 8, 0));
		assertEquals("2024-3-12 9:0:0", punch(5, 10, TimeRecord.CLOCK_IN, 9, 7, 40)); // minute 7 always rounds down
		// 10:53 rounds to the next quarter, 11:00, moving into the next hour.
		assertEquals("2024-3-12 11:0:0", punch(5, 10, TimeRecord.CLOCK_OUT, 10, 53, 0));
		// 23:55 on 31 December rounds to 0:00 and rolls over to the next day, month and year.
		assertEquals("2025-1-1 0:0:0", punch(5, 10, TimeRecord.CLOCK_OUT, 2024, 12, 31, 23, 55, 0));
		// April has 30 days, so 23:55 on 30 April rolls over to 1 May.
		assertEquals("2024-5-1 0:0:0", punch(5, 10, TimeRecord.CLOCK_OUT, 2024, 4, 30, 23, 55, 0));
		assertEquals("2024-3-12 12:0:0", punch(5, 12, TimeRecord.CLOCK_IN, 12, 4, 59)); // job rounds to 10 minutes
		// On 10-minute rounding, minute 5 is the middle and rounds up: 13:05 becomes 13:10.
		assertEquals("2024-3-12 13:10:0", punch(5, 12, TimeRecord.CLOCK_IN, 13, 5, 0));
		// Employee 6 ignores rounding, so 8:08 is kept.
		assertEquals("2024-3-12 8:8:0", punch(6, 10, TimeRecord.CLOCK_IN, 8, 8, 0));
	}

	@Test
	public void aPunchWithinAMinuteReplacesTheEmployeesLastOneButAnOutIsAlwaysAdded() {
		// The company sets no limits or rounding, so the stored times are the punched ones.
		company(0, 0, 0, 0, 0);
		punch(5, 10, TimeRecord.CLOCK_IN, 8, 0, 10);
		punch(6, 10, TimeRecord.CLOCK_IN, 8, 0, 20);
		// This punch comes 55 seconds after employee 5's IN at 8:00:10; employee 6's punch in
		// between does not stop the merge.
		punch(5, 10, 20, 8, 1, 5);
		// Employee 5's first row now holds code 20 and employee 6's IN (-1) stays second, so the
		// earlier row was replaced rather than a new one added.
		assertEquals("5:20|6:-1", query("SELECT employee_id || ':' || job_code_id FROM time_record ORDER BY _id"));
		// The merged task punch also records 20 as employee 5's last cost code.
		assertEquals("20", query("SELECT cost_code_id FROM employee_last_cost_code WHERE employee_id = 5"));

		punch(5, 10, TimeRecord.CLOCK_OUT, 8, 1, 30);
		// The OUT (-2) at 8:01:30 is within a minute of employee 5's last punch, yet it is added
		// as a third row.
		assertEquals("5:20|6:-1|5:-2", query("SELECT employee_id || ':' || job_code_id FROM time_record ORDER BY _id"));
	}
}
