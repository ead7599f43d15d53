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
 * Branches of TimeRecordManager.addTimeRecord's limits and rounding that every added punch passes,
 * including the split record of an allocation: job limits as the server sends them (minInTime /
 * minOutTime times), job limits shutting out the company's, and the two employee ignore flags.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitRulesTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		// Punches below name their own employee; employee 5 is also set as the clock's active
		// employee.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(5);
		employee(5, 0, 0);
	}

	private void employee(int id, int ignoreRestrictions, int ignoreRounding) {
		TestSupport.insert(db, "employee", "_id", id, "first_name", "E" + id, "last_name", "E" + id,
				"ignoreRestrictions", ignoreRestrictions, "ignoreTimeRounding", ignoreRounding, "facialRecognitionPriv", 0);
	}

	private void company(int earliestIn, int earliestInMinutes, int latestOut, int round) {
		TestSupport.insert(db, "company", "_id", 1, "name", "Acme", "honorTimeRestrictions", 1, "earliest_in_hour", earliestIn,
				"earliest_in_minutes", earliestInMinutes, "latest_out_hour", latestOut, "latest_out_minutes", 0,
				"round_time_minutes", round);
	}

	/**
	 * Limits are full date-times as the server sends them; only their time of day counts, since a
	 * 2000-01-01 limit applies to a 2024-03-12 punch.
	 */
	private void job(int id, int honor, String minIn, String minOut) {
		TestSupport.insert(db, "job", "_id", id, "parent_id", 0, "company_id", 1, "name", "J" + id, "honorTimeRestrictions", honor,
				"minInTime", minIn, "minOutTime", minOut, "round_minutes", 0);
	}

	/** Adds a punch and returns the stored "h:m". */
	private String punch(int emp, int job, int code, int h, int m) {
		TimeRecordManager.getInstance(RuntimeEnvironment.getApplication()).addTimeRecord(new TimeRecord(1, 0, emp, job, code,
				(short) 2024, (short) 3, (short) 12, (short) h, (short) m, (short) 0, emp, "", "", "", "", "0", "0", 0, "", 0, 0, 0, 1, 0, 0));
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase().rawQuery("SELECT hour || ':' || minutes FROM time_record ORDER BY _id DESC LIMIT 1", null);
		c.moveToFirst();
		String time = c.getString(0);
		c.close();
		return time;
	}

	@Test
	public void syncedJobLimitsApplyInsteadOfTheCompanyLimits() {
		company(9, 0, 17, 0);
		job(11, 1, "2000-01-01 07:30:00", "2000-01-01 12:30:00");
		job(12, 0, "2000-01-01 07:30:00", "2000-01-01 12:30:00");

		// A 7:10 IN is before the job's 7:30, so it moves up to 7:30.
		assertEquals("7:30", punch(5, 11, TimeRecord.CLOCK_IN, 7, 10));
		assertEquals("8:0", punch(5, 11, 20, 8, 0)); // inside the job's limits: the company's 9:00 does not apply
		assertEquals("12:10", punch(5, 11, TimeRecord.CLOCK_OUT, 12, 10));
		// A 12:45 OUT is past the job's 12:30, so it moves back to 12:30; the 12:10 one before it
		// stays.
		assertEquals("12:30", punch(5, 11, TimeRecord.CLOCK_OUT, 12, 45));
		// Job 12 has the same times but honour 0, so the company's 9:00 moves 8:30 up.
		assertEquals("9:0", punch(5, 12, TimeRecord.CLOCK_IN, 8, 30)); // job does not honour its limits
	}

	@Test
	public void ignoringRestrictionsAndIgnoringRoundingAreSeparateRights() {
		// Company limits 7:05 to 17:00 with 15-minute rounding; job 10 has no limits of its own.
		company(7, 5, 17, 15);
		job(10, 0, "", "");
		employee(6, 1, 0);
		employee(7, 0, 1);

		// 6:05 is not moved up to 7:05, but rounding to 15 minutes makes it 6:00.
		assertEquals("6:0", punch(6, 10, TimeRecord.CLOCK_IN, 6, 5)); // not held back, but rounded
		// 6:05 is moved up to 7:05 and, without rounding, stays 7:05.
		assertEquals("7:5", punch(7, 10, TimeRecord.CLOCK_IN, 6, 5)); // held back, not rounded
	}
}
