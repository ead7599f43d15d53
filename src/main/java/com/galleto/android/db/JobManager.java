/*
 * Stores, replaces and reads job rows in a local SQLite table, through the shared myDataBase
 * handle and the open()/close() pair inherited from ManagerParent. Two bulk loaders replace the
 * whole table from a list of Job objects: one inserts row by row with ContentValues, the other
 * with one compiled statement reused for every row. The queries select by id, by company, by
 * parent and company, or by a join with time_record, and all of them turn rows into Job objects
 * through fillJobListFromCursor. The loaders and queries each open the database themselves and
 * close it in a finally block, so callers need no call order. Most SQLite errors are logged and
 * become an empty list, a blank Job or a failed ReturnResults instead of an exception.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.Job;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;
import com.galleto.android.util.UtilsTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton: the private constructor means instances come only from getInstance.
 */
public class JobManager extends ManagerParent {
	
	private static String TAG = "JobManager";
	
	protected static final String JOB_TABLE_NAME = "job";
	
	//job table keys
	protected static final String KEY_ID = "_id";
	/**
	 * These names must match the job table's columns. fillJobListFromCursor looks up each one with
	 * getColumnIndexOrThrow, so a missing column raises IllegalArgumentException, which the
	 * queries log as "incorrect database format".
	 */
	protected static final String KEY_PARENT_ID = "parent_id";
	protected static final String KEY_COMPANY_ID = "company_id";
	protected static final String KEY_CODE = "code";
	protected static final String KEY_NAME = "name";
	protected static final String KEY_ADDRESS = "address";
	protected static final String KEY_CITY = "city";
	protected static final String KEY_STATE = "state";
	protected static final String KEY_ZIP = "zip";
	protected static final String KEY_COUNTRY = "country";	
	protected static final String KEY_NOTES = "notes";
	protected static final String KEY_MIN_IN_TIME = "minInTime";
	protected static final String KEY_MIN_OUT_TIME = "minOutTime";
	protected static final String KEY_EARLIEST_IN_HOUR = "earliest_in_hour";
	protected static final String KEY_EARLIEST_IN_MINUTES = "earliest_in_minutes";
	protected static final String KEY_EARLIEST_IN_AM_PM = "earliest_in_am_pm";
	protected static final String KEY_LATEST_OUT_HOUR = "latest_out_hour";
	protected static final String KEY_LATEST_OUT_MINUTES = "latest_out_minutes";
	protected static final String KEY_LATEST_OUT_AM_PM = "latest_out_am_pm";
	protected static final String KEY_ROUND_TIME_MINUTES = "round_minutes";
	protected static final String KEY_SORT_ORDER = "sort_order";
	protected static final String KEY_ACTIVE = "active";
	protected static final String KEY_HONOR_TIME_RESTRICTIONS = "honorTimeRestrictions";
	protected static final String KEY_PHONE = "phone";
	
	// Singleton reference to this class
	private static JobManager instance = null;
	
	private static Job jobRecord;
	
	private JobManager(Context context) {
		super(context);
	}
	
	/**
	 * The first call's context builds the single instance; later calls get that instance back and
	 * their context argument is ignored.
	 */
	public static JobManager getInstance(Context context) {
		if (instance == null) {
			synchronized (JobManager.class) {
				if (instance == null) {
					instance = new JobManager (context);
				}
			}
		}
		return instance;
	}
	
	static {
		if (jobRecord == null) {
			jobRecord = new Job();
		}
	}
	
	
	/**
	 * Returns "" when the lookup finds nothing, since findJobById hands back a default Job rather
	 * than null. With addFullPath only the direct parent is added, because the recursive call
	 * passes false. Example: job 7 "Framing" with parent 3 "House" gives "House --> Framing", and
	 * a grandparent of job 3 is not shown.
	 */
	public String findJobNameById (int jobId, boolean addFullPath) {
		String jobName = "";
		
		// recursive function !!!
		
		//look up in db
		Job jobRecord = findJobById(jobId);
		
		if (jobRecord != null && jobRecord.getJobId() != 0) {
			jobName = jobRecord.getName();
			
			//if addFullPath is true and the job has a parent, prepend the parent's name
			if (addFullPath && jobRecord.getParentId() > 0) {
				//get a job name
				String parentJobName = findJobNameById (jobRecord.getParentId(), false);
				
				// An empty parent name leaves the child's name alone, with no dangling arrow.
				if (parentJobName.length() > 0) {
					// Example: Parent --> Job
					jobName = parentJobName + " --> " + jobName;
				}
			}
		}
		
		return jobName;
		
	}
	
	/**
	 * Clears the job table, then inserts every job from the list in one transaction. If the delete
	 * fails, its result is returned and nothing is inserted. SQLite errors during the open or the
	 * inserts are logged and reported as a failure.
	 */
	public ReturnResults updateJobDataWithJson (List<Job> jobList) {
		ReturnResults rr = deleteAllRecordsInTable(JOB_TABLE_NAME, true);
		if (Is.NOT(rr.isSuccessful)) return rr;		
		
		// All inserts share one transaction, so an SQLiteException in the loop skips
		// setTransactionSuccessful and endTransaction rolls back every row of this list.
		try {
			// !! Open
			open();
			// !! Begin Transaction
			myDataBase.beginTransaction();
			
			for (Job jobRecord: jobList) {
				// SQLiteDatabase.insert reports a failed row, such as a duplicate _id, by
				// returning -1 rather than throwing, so that row is dropped and the others still
				// commit.
				updateJobRecordWithJSON(jobRecord);
			}//end: for (Job jobRecord: jobList)
			// !! Set Transaction to Successful
			myDataBase.setTransactionSuccessful();
		} 
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return new ReturnResults("Failed to update job Table. ", false);
		}//end: try/catch
		finally {
			myDataBase.endTransaction();
			close();
		}//end: try/catch/finally
		
		// Reached only when the open, the transaction and the loop all finished without an
		// SQLiteException.
		return new ReturnResults("Updated job Table. ", true);
	}//end: updateJobDataWithJson()
	
	/**
	 * Maps each Job getter to its column. The columns and values must stay in step with the
	 * statement used by updateJobData, so both loaders write the same shape of row.
	 */
	private void updateJobRecordWithJSON(Job jobRecord) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, jobRecord.getJobId());
		initialValues.put(KEY_PARENT_ID, jobRecord.getParentId());
		initialValues.put(KEY_COMPANY_ID, jobRecord.getCompanyId());
		initialValues.put(KEY_CODE, jobRecord.getCode());
		initialValues.put(KEY_NAME, jobRecord.getName());
		initialValues.put(KEY_ADDRESS, jobRecord.getAddress());
		initialValues.put(KEY_CITY, jobRecord.getCity());
		initialValues.put(KEY_STATE, jobRecord.getState());
		initialValues.put(KEY_ZIP, jobRecord.getZip());
		initialValues.put(KEY_COUNTRY, jobRecord.getCountry());
		initialValues.put(KEY_NOTES, jobRecord.getNotes());
		initialValues.put(KEY_MIN_IN_TIME, jobRecord.getMinInTime());
		initialValues.put(KEY_MIN_OUT_TIME, jobRecord.getMinOutTime());
		initialValues.put(KEY_EARLIEST_IN_HOUR, jobRecord.getEarliestInHours());
		initialValues.put(KEY_EARLIEST_IN_MINUTES, jobRecord.getEarliestInMinutes());
		initialValues.put(KEY_EARLIEST_IN_AM_PM, jobRecord.getEarliestInAmPm());
		initialValues.put(KEY_LATEST_OUT_HOUR, jobRecord.getLatestOutHours());
		initialValues.put(KEY_LATEST_OUT_MINUTES, jobRecord.getLatestOutMinutes());
		initialValues.put(KEY_LATEST_OUT_AM_PM, jobRecord.getLatestOutAmPm());
		initialValues.put(KEY_ROUND_TIME_MINUTES, jobRecord.getRoundMinutes());
		initialValues.put(KEY_SORT_ORDER, jobRecord.getSortOrder());	
		initialValues.put(KEY_ACTIVE, jobRecord.getActive());
		initialValues.put(KEY_HONOR_TIME_RESTRICTIONS, jobRecord.getHonorTimeRestrictions());
		initialValues.put(KEY_PHONE, jobRecord.getPhone());
		
		myDataBase.insert(JOB_TABLE_NAME, null, initialValues);
   	
    	return;
	}//end: updateJobRecordWithJSON()
	
	/**
	 * Empties the table, then bulk-inserts the list and logs how long the whole run took. It
	 * returns nothing: failures show up only in the log.
	 */
	public void updateJobData(List<Job> jobList) {
		UtilsTime.setBeginTime();
		
		// delete all records
		try {
			open();
			
			// A null where clause deletes every row. The delete runs in its own open/close,
			// outside the later transaction, so it stays done even if the inserts fail.
			int deletedRecordCount = myDataBase.delete(JOB_TABLE_NAME, null, null);
			Log.d(TAG, "Number of  deleted records: " + deletedRecordCount);
		}
		catch (SQLiteException e){
			Log.e(TAG, "can't open database", e);
			
		}//end: try/catch
		finally {
			close();
		}//end: try/catch/finally
		
		// An empty list skips the insert phase, leaving the table empty.
		if (jobList.size() > 0) {
			
			try {
				open();
				
				// Begin Transaction
				myDataBase.beginTransaction();
				myDataBase.execSQL("PRAGMA read_uncommitted = true;");

				// The 24 placeholders follow the column order listed here. The bind indexes 1 to
				// 24 below must use the same order, or values land in the wrong columns.
				String updateJobSQL = "INSERT INTO " + JOB_TABLE_NAME + " (" +
						KEY_ID + ", " + KEY_PARENT_ID + ", " + KEY_COMPANY_ID + ", " + KEY_CODE + ", " + KEY_NAME + ", " +
						KEY_ADDRESS + ", " + KEY_CITY + ", " + KEY_STATE + ", " + KEY_ZIP + ", " + KEY_COUNTRY + ", " + KEY_NOTES + ", " +
						KEY_MIN_IN_TIME + ", " + KEY_MIN_OUT_TIME + ", " + 
						KEY_EARLIEST_IN_HOUR + ", " + KEY_EARLIEST_IN_MINUTES + ", " + KEY_EARLIEST_IN_AM_PM + ", " + KEY_LATEST_OUT_HOUR + ", " +
						KEY_LATEST_OUT_MINUTES + ", " + KEY_LATEST_OUT_AM_PM + ", " +
						KEY_ROUND_TIME_MINUTES + ", " + KEY_SORT_ORDER + ", " + KEY_ACTIVE + ", " + KEY_HONOR_TIME_RESTRICTIONS + ", " +
						KEY_PHONE + ") " +
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// Compiled once and reused for every row, so the SQL is parsed a single time per
				// batch.
				SQLiteStatement insert = myDataBase.compileStatement(updateJobSQL);
				
				
				for (Job job: jobList) {
					insert.bindLong(1, job.getJobId());
					insert.bindLong(2, job.getParentId());
					insert.bindLong(3, job.getCompanyId());
					// Android's bindString throws IllegalArgumentException for null, and only
					// SQLiteException is caught below. Every string getter bound here must
					// therefore return non-null, or the exception escapes after the finally block
					// rolls back.
					insert.bindString(4, job.getCode());
					insert.bindString(5, job.getName());
					insert.bindString(6, job.getAddress());
					insert.bindString(7, job.getCity());
					insert.bindString(8, job.getState());
					insert.bindString(9, job.getZip());
					insert.bindString(10, job.getCountry());
					insert.bindString(11, job.getNotes());
					insert.bindString(12, job.getMinInTime());
					insert.bindString(13, job.getMinOutTime());
					insert.bindLong(14, job.getEarliestInHours());
					insert.bindLong(15, job.getEarliestInMinutes());
					insert.bindLong(16, job.getEarliestInAmPm());
					insert.bindLong(17, job.getLatestOutHours());
					insert.bindLong(18, job.getLatestOutMinutes());
					insert.bindLong(19, job.getLatestOutAmPm());
					insert.bindLong(20, job.getRoundMinutes());
					insert.bindLong(21, job.getSortOrder());	
					insert.bindLong(22, job.getActive());
					insert.bindLong(23, job.getHonorTimeRestrictions());
					insert.bindString(24, job.getPhone());
				
					// Unlike insert(), execute throws on a constraint failure such as a duplicate
					// _id. The catch then logs it and the whole batch rolls back.
					insert.execute();
					// Clears this row's values so the next row starts from empty bindings.
					insert.clearBindings();
					
				}//end: for(Job job: jobList) 
				myDataBase.setTransactionSuccessful();

			}//end: try 
			catch (SQLiteException e) {
				Log.e(TAG, "can't open database", e);

			}//end: try/catch
			finally {
				// End Transaction
				myDataBase.endTransaction();
				close();
			}//end: try/catch/finally
		}//end: if (jobList.size() > 0)			
		
		UtilsTime.getEndTime("Finished job update", true);
		
		return;
	} //end: updateJobData()
	
	/**
	 * Returns the first row with this _id, or a freshly built Job when nothing matches or any
	 * exception occurs. Callers tell the two apart by the id, as findJobNameById does by checking
	 * for 0.
	 */
	public Job findJobById(int jobId) {
		Cursor cursor = null;
		List<Job> jobList = null;
		Job jobRecord = new Job();
		try {
			// Open
			open();	
			// A null column list selects every column, which fillJobListFromCursor needs. The int
			// id is concatenated into the where clause.
			cursor = myDataBase.query(true, JOB_TABLE_NAME, null, 
					KEY_ID + "=" + jobId, null, null, 
					null, null, null);
			
			jobList = fillJobListFromCursor(cursor);
			
			// Only the first match is used if more than one row comes back.
			if (jobList.size() > 0) jobRecord = jobList.get(0);
			
			cursor.close();
		}
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			
		}	
		catch (Exception e) {
			Log.e(TAG, "can't open database", e);
		}	
		finally {
			close();
		}//end: try/catch/finally
		
		return jobRecord;
	}
	

	/**
	 * Every job of one company, ordered by name. The list is empty on no match or on a caught
	 * error.
	 */
	public List<Job> getAllJobsAsList(int rootCompanyId) {
		Cursor cursor = null;
		List<Job> jobList = new ArrayList<Job>();
		
		try {
			// Open
			open();
			
			cursor = myDataBase.query(true, JOB_TABLE_NAME, null, 
					KEY_COMPANY_ID + " = " + rootCompanyId, null, null, 
					null, KEY_NAME, null);
			
			jobList = fillJobListFromCursor(cursor);
			cursor.close();			
		}
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			
		}
		finally {
			close();
		}//end: try/catch/finally	
		
		return jobList;
	}//end: getAllJobsAsList
	
	/**
	 * Jobs with the given parent inside one company, ordered by name. A parent of 0 is what
	 * findJobNameById treats as having no parent.
	 */
	public List<Job> getRootJobsCursorAsList(int rootParentId, int rootCompanyId) {
		Cursor cursor = null;
		List<Job> jobList = new ArrayList<Job>();
		
		try {
			// Open
			open();
			
			cursor = myDataBase.query(true, JOB_TABLE_NAME, null, 
					KEY_PARENT_ID + "=" + rootParentId + " AND " + KEY_COMPANY_ID + " = " + rootCompanyId, null, null, 
					null, KEY_NAME, null);
			
			jobList = fillJobListFromCursor(cursor);
			
			cursor.close();
		}
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			
		}
		finally {
			close();
		}//end: try/catch/finally		
	
		return jobList;
	}//end: getRootJobsCursorAsList

	/**
	 * Resolves every column index once, then builds one Job per row. The caller owns the cursor
	 * and must close it, and its position moves to the end.
	 */
	private List<Job> fillJobListFromCursor(Cursor cursor) {
		List<Job> jobList = new ArrayList<Job>();
		
		// An empty cursor returns at once. moveToFirst would also fail, so the else branch gives
		// the same empty list.
		if (cursor.getCount() == 0) {
			return jobList;
		}
		
		if (cursor.moveToFirst()) {
			int jobIdColumn = cursor.getColumnIndexOrThrow(KEY_ID);
			int jobParentIdColumn = cursor.getColumnIndexOrThrow(KEY_PARENT_ID);
			int jobCompanyIdColumn = cursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
			int jobCodeColumn = cursor.getColumnIndexOrThrow(KEY_CODE);
			int jobNameColumn = cursor.getColumnIndexOrThrow(KEY_NAME);
			int jobAddressColumn = cursor.getColumnIndexOrThrow(KEY_ADDRESS);
			int jobCityColumn = cursor.getColumnIndexOrThrow(KEY_CITY);
			int jobStateColumn = cursor.getColumnIndexOrThrow(KEY_STATE);
			int jobZipColumn = cursor.getColumnIndexOrThrow(KEY_ZIP);
			int jobCountryColumn = cursor.getColumnIndexOrThrow(KEY_COUNTRY);
			int jobNotesColumn = cursor.getColumnIndexOrThrow(KEY_NOTES);
			int jobMinInTimeColumn = cursor.getColumnIndexOrThrow(KEY_MIN_IN_TIME);
			int jobMinOutTimeColumn = cursor.getColumnIndexOrThrow(KEY_MIN_OUT_TIME);
			int jobEarliestInHoursColumn = cursor.getColumnIndexOrThrow(KEY_EARLIEST_IN_HOUR);
			int jobEarliestInMinutesColumn = cursor.getColumnIndexOrThrow(KEY_EARLIEST_IN_MINUTES);
			int jobEarliestInAmPmColumn = cursor.getColumnIndexOrThrow(KEY_EARLIEST_IN_AM_PM);
			int jobLatestOutHoursColumn = cursor.getColumnIndexOrThrow(KEY_LATEST_OUT_HOUR);
			int jobLatestOutMinutesColumn = cursor.getColumnIndexOrThrow(KEY_LATEST_OUT_MINUTES);
			int jobLatestOutAmPmColumn = cursor.getColumnIndexOrThrow(KEY_LATEST_OUT_AM_PM);
			int jobRoundTimeMinutesColumn = cursor.getColumnIndexOrThrow(KEY_ROUND_TIME_MINUTES);
			int jobSortOrderColumn = cursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
			int jobActiveColumn = cursor.getColumnIndexOrThrow(KEY_ACTIVE);
			int jobHonorTimeRestrictionsColumn = cursor.getColumnIndexOrThrow(KEY_HONOR_TIME_RESTRICTIONS);
			int jobPhoneColumn = cursor.getColumnIndexOrThrow(KEY_PHONE);
			
			do {
				int jobId = cursor.getInt(jobIdColumn);
				int jobParentId = cursor.getInt(jobParentIdColumn);
				int jobCompanyId = cursor.getInt(jobCompanyIdColumn);
				String jobCode = cursor.getString(jobCodeColumn);
				String jobName = cursor.getString(jobNameColumn);
				String jobAddress = cursor.getString(jobAddressColumn);
				String jobCity = cursor.getString(jobCityColumn);
				String jobState = cursor.getString(jobStateColumn);
				String jobZip = cursor.getString(jobZipColumn);
				String jobCountry = cursor.getString(jobCountryColumn);
				String jobNotes = cursor.getString(jobNotesColumn);
				String jobMinInTime = cursor.getString(jobMinInTimeColumn);
				String jobMinOutTime = cursor.getString(jobMinOutTimeColumn);
				// getShort narrows the stored value, so these columns must hold numbers that fit
				// in a short.
				short jobEarliestInHours = cursor.getShort(jobEarliestInHoursColumn);
				short jobEarliestInMinutes = cursor.getShort(jobEarliestInMinutesColumn);
				short jobEarliestInAmPm = cursor.getShort(jobEarliestInAmPmColumn);
				short jobLatestOutHours = cursor.getShort(jobLatestOutHoursColumn);
				short jobLatestOutMinutes = cursor.getShort(jobLatestOutMinutesColumn);
				short jobLatestOutAmPm = cursor.getShort(jobLatestOutAmPmColumn);
				short jobRoundTimeMinutes = cursor.getShort(jobRoundTimeMinutesColumn);
				short jobSortOrder = cursor.getShort(jobSortOrderColumn);
				short jobActive = cursor.getShort(jobActiveColumn);
				int jobHonorTimeRestrictions = cursor.getInt(jobHonorTimeRestrictionsColumn);
				String jobPhone = cursor.getString(jobPhoneColumn);
				
				Job jobRecord = new Job(
						jobId, jobParentId, jobCompanyId,
						jobCode, jobName, jobAddress, jobCity, jobState, jobZip, jobCountry, jobNotes, 
						jobMinInTime, jobMinOutTime,
						jobEarliestInHours, jobEarliestInMinutes, jobEarliestInAmPm, 
						jobLatestOutHours, jobLatestOutMinutes, jobLatestOutAmPm,
						jobRoundTimeMinutes, jobSortOrder, jobActive, jobHonorTimeRestrictions, jobPhone);
				jobList.add(jobRecord);
			} while (cursor.moveToNext());		
		} else {
			return jobList;
		}
		
		return jobList;
	}

	/**
	 * Joins time_record to job on job_id for one year, month and day and one isDelete value. The
	 * fifth argument of buildQueryString is GROUP BY, so rows are grouped by job name: jobs
	 * sharing a name collapse to one entry. No ORDER BY is given.
	 */
	public List<Job> getJobListByTimeRange(int setYear, int setMonth, int setDay, int isDeleteFlag) {
		// get job list via time record screen
		
		String sqlQuery = SQLiteQueryBuilder.buildQueryString(
				true, "time_record, " + JOB_TABLE_NAME, 
				null, 
				JobManager.JOB_TABLE_NAME + "." + JobManager.KEY_ID + "=time_record.job_id" + 
					" AND year=" + setYear + " AND month=" + setMonth + " AND day=" + setDay + " AND isDelete=" + isDeleteFlag, 
				JOB_TABLE_NAME + "." + KEY_NAME, 
				null, 
				null, 
				null);
		
		List<Job> jobList = new ArrayList<Job>();
		try {
			
			// read all timerecords for this day
			open();
			Cursor cursor = myDataBase.rawQuery(sqlQuery, null);
			
			// This early return still passes through finally, so close() runs.
			if (cursor.getCount() == 0) {
				// no data - return empty
				cursor.close();
				return jobList;
			}

			// Redundant with the count check, but it leaves the list empty if the cursor cannot be
			// positioned.
			if (cursor.moveToFirst()) {
				// create list of selected jobs
				jobList = fillJobListFromCursor(cursor);
			}
			
			
			cursor.close();
		}
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			
		}
		catch (IllegalStateException e) {
			Log.e(TAG, "can't open database", e);
			// Besides logging, the error goes to UtilsMisc.throwSilentException with the method
			// name and the exception message.
			UtilsMisc.throwSilentException("JobManager|getJobListByTimeRange|IllegalStateException|HOG339: " + e.getLocalizedMessage());
			
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			
		}
		finally {
			close();
		}//end: try/catch/finally			
		
		return jobList;
	}
	


}//end: class JobManager()
