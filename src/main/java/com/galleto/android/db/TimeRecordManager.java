/*
 * Stores, edits and reads employee time punches in the SQLite table time_record, and keeps two
 * side tables: each employee's last positive cost code and the last location seen for each job. A
 * new punch goes through addTimeRecord. It first copies the punch time into the original-time
 * fields, then clamps and rounds the time using employee, job and company settings. Finally it
 * either overwrites a stored punch of the same employee within a minute, or inserts a new row
 * through insertTimeRecord. Methods that touch the tables open the database held by ManagerUpload
 * and close it afterwards, while the private cost-code and job-history helpers expect a caller to
 * have opened it already. Cursor rows become TimeRecord objects through getTimeRecordFromCursor,
 * and those objects feed the HTTP list, the binary backup file and the total-hours string.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.HistoryJob;
import com.galleto.android.dbmodel.Job;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.util.UtilsMediaFile;
import com.galleto.android.util.UtilsMisc;
import com.galleto.android.util.UtilsTime;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TimeRecordManager extends ManagerUpload {
	
	/**
	 * Tag passed to every Log call in this class, so its output can be filtered.
	 */
	public static final String TAG = "TimeRecordManager";

	private static TimeRecord timeRecord;

	static {
		if (timeRecord == null) {
			timeRecord = new TimeRecord();
		}
	}
	
	/**
	 * Main table; getTableName hands this same name to ManagerUpload.
	 */
	public static final String TIME_RECORD_TABLE_NAME = "time_record";
	
	/**
	 * Holds one row per job with the latitude and longitude of its latest inserted punch; see
	 * setJobHistory.
	 */
	public static final String JOB_HISTORY_TABLE_NAME = "job_history";
	/**
	 * Holds each employee's last positive cost code; only the private last-cost-code helpers read
	 * or write it.
	 */
	private static final String EMPLOYEE_LAST_COST_CODE_TABLE_NAME = "employee_last_cost_code";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_EMPLOYEE_ID = "employee_id";
	public static final String KEY_COMPANY = "company_id";
	public static final String KEY_CLOCK_ID = "clock_id";
	/**
	 * Column of time_record that holds the record's cost code: getContentValues writes
	 * getCostCodeId here and getTimeRecordFromCursor reads it back from here.
	 */
	public static final String KEY_JOB_CODE_ID = "job_code_id";
	/**
	 * Used only in the employee_last_cost_code table, never in time_record.
	 */
	private static final String KEY_COST_CODE_ID = "cost_code_id"; 
	public static final String KEY_JOB_ID = "job_id";
	public static final String KEY_YEAR = "year";
	public static final String KEY_DAY = "day";
	public static final String KEY_HOUR = "hour";
	public static final String KEY_MONTH = "month";
	public static final String KEY_MINUTES = "minutes";
	public static final String KEY_SECONDS = "seconds";
	public static final String KEY_EDITED_BY_EMP_ID = "edited_by_emp_id";
	public static final String KEY_ADDED_JOB_NAME = "added_job_name";
	public static final String KEY_EMP_FNAME = "added_emp_fname";
	public static final String KEY_EMP_MNAME = "added_emp_mname";
	public static final String KEY_EMP_LNAME = "added_emp_lname";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_EQUIPMENT_ID = "equipment_id";
	public static final String KEY_UNITS = "units";
	
	/**
	 * The original-time columns keep the punch time as first recorded, before restrictions and
	 * rounding change the visible time; addTimeRecord matches duplicate punches on these.
	 */
	public static final String KEY_ORIGINAL_DAY = "originalDay";
	public static final String KEY_ORIGINAL_HOUR = "originalHour";
    public static final String KEY_ORIGINAL_MINUTES = "originalMinutes";
    public static final String KEY_ORIGINAL_MONTH = "originalMonth";
    public static final String KEY_ORIGINAL_SECONDS = "originalSeconds";
    public static final String KEY_ORIGINAL_YEAR = "originalYear";
    public static final String KEY_MANAGER_SIGNOFF_ID = "manager_signoff_id";
    public static final String KEY_MGR_SIGN_OFF_YEAR = "mgr_sign_off_year";
    public static final String KEY_MGR_SIGN_OFF_MONTH = "mgr_sign_off_month";
    public static final String KEY_MGR_SIGN_OFF_DAY = "mgr_sign_off_day";
    public static final String KEY_MGR_SIGN_OFF_HOUR = "mgr_sign_off_hour";
    public static final String KEY_MGR_SIGN_OFF_MINUTES = "mgr_sign_off_minutes";
    public static final String KEY_MGR_SIGN_OFF_SECONDS = "mgr_sign_off_seconds";
    public static final String KEY_EMPLOYEE_SIGNOFF_ID = "employee_signoff_id";
    public static final String KEY_EMP_SIGN_OFF_YEAR = "emp_sign_off_year";
    public static final String KEY_EMP_SIGN_OFF_MONTH = "emp_sign_off_month";
    public static final String KEY_EMP_SIGN_OFF_DAY = "emp_sign_off_day";
    public static final String KEY_EMP_SIGN_OFF_HOUR = "emp_sign_off_hour";
    public static final String KEY_EMP_SIGN_OFF_MINUTES = "emp_sign_off_minutes";
    public static final String KEY_EMP_SIGN_OFF_SECONDS = "emp_sign_off_seconds";
    public static final String KEY_CUSTOM_LIST1_ID = "custom_list1_id";
    public static final String KEY_CUSTOM_LIST2_ID = "custom_list2_id";
    public static final String KEY_CUSTOM_LIST3_ID = "custom_list3_id";
    public static final String KEY_WORK_NOTE = "work_note";
    public static final String KEY_TICKET = "ticket";
    public static final String KEY_AUTHENTICATION_METHOD = "AuthenticationMethod";
    public static final String KEY_DISCLAIMER_STATUS = "disclaimerstatus";
    /**
     * Soft-delete flag: markDeleteTimeRecord sets it, and the list queries take the wanted value
     * as their isDelete argument, so flagged rows stay in the table but drop out of normal reads.
     */
    public static final String KEY_DELETE = "isDelete";

    
	/**
	 * Written as the first short of every backup file made by timeRecordBackup, ahead of the rest
	 * of the header.
	 */
	public static final short TIME_RECORD_FILE_VERSION = 214;
	
	/**
	 * Filter codes passed as approvalType to getAllTimeRecordAsList: 0 for all records, 1 for
	 * records whose employee_signoff_id is 0, 2 for records whose employee_signoff_id is above 0.
	 */
	private final int ALL_RECORDS;
	private final int ONLY_UNSIGNED_RECORDS;	// only records without an employee signoff
	private final int ONLY_APPROVED_RECORDS;	// only records with an employee signoff
	
	/**
	 * Single shared manager; the Context given on the first getInstance call is the one kept for
	 * every later use.
	 */
	private static TimeRecordManager instance;

	/**
	 * Private so that getInstance is the only way to build the manager; the filter codes are fixed
	 * here.
	 */
	private TimeRecordManager(Context context) {
		super(context);
		ALL_RECORDS = 0;
		ONLY_UNSIGNED_RECORDS = 1;
		ONLY_APPROVED_RECORDS = 2;
	}

	/**
	 * Checks the field once without the lock and once inside it, so only the first caller pays for
	 * synchronization and two threads racing on first use still get one instance.
	 */
	public static TimeRecordManager getInstance(Context context) {
		if (instance == null) {
			synchronized(TimeRecordManager.class) {
				if (instance == null) {
					instance = new TimeRecordManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Hard-deletes one row by _id and removes the photo that insertTimeRecord may have stored
	 * under that id; _debugMode only chooses which media folder getMediaFileDir returns.
	 */
	public void deleteTimeRecord(int idRecord, boolean _debugMode) {
		try {
			open();
			
			// The id is concatenated into the where clause; the delete count is only logged.
			int rowsAffected = myDataBase.delete(TIME_RECORD_TABLE_NAME, KEY_ID + "=" + idRecord, null);
			
			// Delete corresponding photo if any 
			File root = UtilsMediaFile.getMediaFileDir(myContext, UtilsMediaFile.MediaType.MediaTypePhoto, _debugMode);
			// The name temp_emp_<id>.jpg matches the copy made in insertTimeRecord, so the photo
			// leaves together with its record.
			if (root != null) {
				String photoFileName = root.getAbsolutePath() + File.separator + "temp_emp" + "_" + + idRecord + ".jpg";
				File f = new File(photoFileName);
				if (f.exists()) {
					f.delete();
				}
			}
			
			Log.d(TAG,"deleted rows" + rowsAffected);
		}
		catch (SQLiteException e) {
			Log.e(TAG, " deleteTimeRecord() idRecord = " + idRecord, e);
			// Both catch blocks log the failure and pass it to UtilsMisc.throwSilentException
			// together with the record id; they differ only in the message code.
			UtilsMisc.throwSilentException("ERROR SLIP911109: deleteTimeRecord() idRecord = " + idRecord + "  " + e.getLocalizedMessage());
		}
		catch (Exception e) {
			Log.e(TAG, " deleteTimeRecord() idRecord = " + idRecord, e);
			UtilsMisc.throwSilentException("ERROR SLIP91110: deleteTimeRecord() idRecord = " + idRecord + "  " + e.getLocalizedMessage());
		}finally {
			// Runs after the delete and the photo removal, and also on either exception path.
			close();
		}
	}

	/**
	 * Sets the soft-delete flag of one row to iSDelete without touching any other column; callers
	 * pass 1 to hide the row from reads filtered on 0, and 0 to bring it back.
	 */
	public void markDeleteTimeRecord(int idRecord, int iSDelete) {
		 ContentValues initialValues = new ContentValues();
		 initialValues.put( KEY_DELETE, iSDelete);
		 
		try {
			open();
			int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + idRecord, null);
			Log.d(TAG,"updated rows" + rowsNumber);
		}catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		}finally {
			close();
		}
	}
	
	/**
	 * Returns the new _id when a row is inserted, and -1 both when an existing punch was
	 * overwritten and when the insert fails. The caller's object is changed in place: original
	 * fields may be filled, the time may be clamped and rounded, and on insert its id is set.
	 */
	public int addTimeRecord(TimeRecord timeRecord) {

		System.out.println("Adding TimeRecord.....");
		int idOfSavedRecord = -1;
		
		// Look for an existing record of the same employee whose original time lies within
		// a minute of this one. If there is one, update it instead of inserting a new record.
		
		boolean wasUpdated = false;

		// An original year of 0 means the original time was never set, so the raw punch time
		// becomes the original. Records that already carry originals, as in copyTimeRecords, keep
		// them.
		if (timeRecord.getOriginalYear() == 0) {
			timeRecord.setOriginalDay(timeRecord.getDay());
			timeRecord.setOriginalHour(timeRecord.getHour());
			timeRecord.setOriginalMinutes(timeRecord.getMinutes());
			timeRecord.setOriginalMonth(timeRecord.getMonth());
			timeRecord.setOriginalSeconds(timeRecord.getSeconds());
			timeRecord.setOriginalYear(timeRecord.getYear());
		}

		// Runs after the originals are fixed, so only the visible time is clamped or rounded and
		// the duplicate check below compares raw punch times.
		applyRoundingAndRestrictions(timeRecord);

		try {
			open();
			
			// Reads the whole table ordered by _id descending, so the newest matching row is the
			// one overwritten and the loop stops at the first match.
			Cursor c =  myDataBase.query(TIME_RECORD_TABLE_NAME, null, null, null, null, null, KEY_ID + " DESC");
			
			if(c.getCount() != 0 && c.moveToFirst()){
				do{
					TimeRecord rec = getTimeRecordFromCursor(c);
					
					// Clock out punches (-2) are never merged
					if ( rec.getEmployeeId() == timeRecord.getEmployeeId() && 
							timeRecord.getCostCodeId() != -2 &&
							(rec.getOriginalYear() == timeRecord.getOriginalYear()) &&
							(rec.getOriginalMonth() == timeRecord.getOriginalMonth()) &&
							(rec.getOriginalDay() == timeRecord.getOriginalDay()) &&
							(rec.getOriginalHour() == timeRecord.getOriginalHour())
							
							) {
						
						// Both times are turned into seconds within the shared hour and must
						// differ by at most 60. Example: originals 10:15:20 and 10:16:20 give 920
						// and 980, a difference of 60, so the rows merge. Originals 10:59:50 and
						// 11:00:10 never reach this test, because their hours differ.
						if ( Math.abs((rec.getOriginalMinutes() * 60 + rec.getOriginalSeconds()) - (timeRecord.getOriginalMinutes() * 60 + timeRecord.getOriginalSeconds())) < 60 + 1) {
					
							// Overwrites every column of the stored row with the new punch,
							// keeping only the stored _id.
							int rowsAffected = myDataBase.update(TIME_RECORD_TABLE_NAME, getContentValues(timeRecord), KEY_ID + "=" + rec.getId(), null);
							Log.d(TAG,"Updated rows: " + rowsAffected);

							// Only positive cost codes are remembered as the employee's last cost
							// code; this runs while the database is still open.
							if (timeRecord.getCostCodeId() > 0) {
								setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
							}
							
							wasUpdated = true;
							break;
						}
					}
					
				} while(c.moveToNext());
			}
			c.close();
		}catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			System.out.println("ERROR HUJU 4500: " + e.getLocalizedMessage());
		}				
		finally {
			close();
		}			
		
		// The insert runs only after the scan's connection is closed, because insertTimeRecord
		// opens its own.
		if (!wasUpdated) {
			idOfSavedRecord = insertTimeRecord(timeRecord);
			
			System.out.println("Just Added TimeRecord: idOfSavedRecord = " + idOfSavedRecord);
		}
		else {
			System.out.println("Must have updated TimeRecord NOT ADDED");
		}
		
		return idOfSavedRecord;
	}

	/**
	 * Changes the visible time in place. It does nothing when the record, or the employee, job or
	 * company found by its ids, is null, so a record without a matching job row gets neither
	 * restrictions nor rounding. Restrictions come first and rounding second, so a clamped time is
	 * rounded as well.
	 */
	private void applyRoundingAndRestrictions(TimeRecord timeRecord) {
		
		if (timeRecord == null)
			return;

		Employee employee = EmployeeManager.getInstance(myContext).findEmployeeById(timeRecord.getEmployeeId());
		if (employee == null)
			return;

		Job job = JobManager.getInstance(myContext).findJobById(timeRecord.getJobId());
		if (job == null)
			return;
		
		Company company = CompanyManager.getInstance(myContext).findCompanyById(timeRecord.getCompanyId());
		if (company == null)
			return;
		
		// Company limits are skipped once job limits apply; appliedCompanyRestrictions is still
		// false when tested below.
		boolean appliedJobRestrictions = false;
		boolean appliedCompanyRestrictions = false;

			// Apply job restrictions, then company restrictions if the job set none
			if (!employee.canIgnoreTimeRestrictions()) {
				
				// Job limits are used only for a positive job id on a job whose honor flag is 1,
				// and never for employees allowed to ignore time restrictions.
				if (timeRecord.getJobId() > 0 && job != null && job.getHonorTimeRestrictions() == 1) {
					
					// Marks the job limits as applied when the job has any earliest-in or
					// latest-out hour, even if this punch is not changed. That alone keeps the
					// company limits from running.
					if (job.getEarliestInHours() > 0  || job.getLatestOutHours() > 0)
						appliedJobRestrictions = true;
	
					// Cost code -1 and positive cost codes are treated as incoming punches and are
					// checked against the earliest-in limit; -2 is treated as a clock-out and is
					// checked against the latest-out limit; other values are left alone.
					if ((timeRecord.getCostCodeId() == -1) || (timeRecord.getCostCodeId() > 0) ) 	// clock in or break codes: adjust early punch time
					{
						// Example: earliest-in 7:00 and a punch at 6:45:30 becomes 7:00:00. A
						// punch at 7:10 is left alone.
						if (job.getEarliestInHours() > 0 && timeRecord.getHour() < job.getEarliestInHours()) {
							
							timeRecord.setHour(job.getEarliestInHours());
							timeRecord.setMinutes(job.getEarliestInMinutes());
							timeRecord.setSeconds((short)0);
							
							appliedJobRestrictions = true;
							
						} else if (timeRecord.getHour() == job.getEarliestInHours()) {
							
							if (timeRecord.getMinutes() < job.getEarliestInMinutes()) {
								
								timeRecord.setHour(job.getEarliestInHours());
								timeRecord.setMinutes(job.getEarliestInMinutes());
								timeRecord.setSeconds((short)0);
								
								appliedJobRestrictions = true;
							}
						}
					} 
					else if (timeRecord.getCostCodeId() == -2) {		// Clock out code
						// Example: latest-out 17:30 and a clock-out at 18:05 becomes 17:30:00. At
						// 17:40 the equal-hour branch below clamps it to 17:30:00 as well.
						if (job.getLatestOutHours() > 0 && timeRecord.getHour() > job.getLatestOutHours()) {
							
							timeRecord.setHour(job.getLatestOutHours());
							timeRecord.setMinutes(job.getLatestOutMinutes());
							timeRecord.setSeconds((short)0);

							appliedJobRestrictions = true;
						}
						else if (job.getLatestOutHours() > 0 && timeRecord.getHour() == job.getLatestOutHours()) {
							if (timeRecord.getMinutes() > job.getLatestOutMinutes()) {
								
								timeRecord.setHour(job.getLatestOutHours());
								timeRecord.setMinutes(job.getLatestOutMinutes());
								timeRecord.setSeconds((short)0);

								appliedJobRestrictions = true;
							}
						}
					}
				}
				
				// The company limits follow the same earliest-in and latest-out rules as the job
				// limits, and are used only when the job limits did not apply and the company's
				// honor flag is 1.
				if (company != null && !appliedJobRestrictions && !appliedCompanyRestrictions && company.getHonorTimeRestrictions() == 1) {
					// ===========================================
					// Early IN or Early OUT Corrective Action
					// ===========================================
					if ((timeRecord.getCostCodeId() == -1) || (timeRecord.getCostCodeId() > 0) ) 	// if clock in or break in codes then adjust early punch time
					{
						if (company.getEarliestInHours() > 0 && timeRecord.getHour() < company.getEarliestInHours()) {
							
							timeRecord.setHour(company.getEarliestInHours());
							timeRecord.setMinutes(company.getEarliestInMinutes());
							timeRecord.setSeconds((short)0);
							appliedCompanyRestrictions = true;
						}
						else if (timeRecord.getHour() == company.getEarliestInHours()) {
							if (timeRecord.getMinutes() < company.getEarliestInMinutes()) {
								
								timeRecord.setHour(company.getEarliestInHours());
								timeRecord.setMinutes(company.getEarliestInMinutes());
								timeRecord.setSeconds((short)0);
	
								appliedCompanyRestrictions = true;
							}
						}
					}
					// ===========================================
					// Late IN or Late OUT Corrective Action
					// ===========================================
					else if  (timeRecord.getCostCodeId() == -2) {		// Clock out code
						// A single test covers both a later hour and the same hour with later
						// minutes. Example: latest-out 16:00 and a clock-out at 16:20 becomes
						// 16:00:00.
						if ((company.getLatestOutHours() > 0 && timeRecord.getHour() > company.getLatestOutHours()) ||
							(company.getLatestOutHours() > 0 && timeRecord.getHour() == company.getLatestOutHours() && 
										timeRecord.getMinutes() > company.getLatestOutMinutes()))
						{
							
							timeRecord.setHour(company.getLatestOutHours());
							timeRecord.setMinutes(company.getLatestOutMinutes());
							timeRecord.setSeconds((short)0);
							
							appliedCompanyRestrictions = true;
						}
					}
				}
			}

			// Apply Rounding
			if (employee.getIgnoreTimeRounding() == 0)  {
				// A job's own rounding step is used when the record has a positive job id and that
				// step is above 0; otherwise the company's step is used when it is above 0.
				// Employees whose ignore-rounding flag is non-zero are never rounded.
				if (job != null && timeRecord.getJobId() > 0 && job.getRoundMinutes() > 0) {
					roundMinutes(job.getRoundMinutes(), timeRecord);
				}
				else if (company != null && company.getRoundMinutes() > 0) {
					roundMinutes(company.getRoundMinutes(), timeRecord);
				}
			}

	}

	/**
	 * Overwrites every column of the row with the record's _id. The result is one less than the
	 * number of rows changed: one updated row gives 0, and no match or a database error gives -1.
	 */
	public int updateTimeRecord(TimeRecord timeRecord) {
		try {
			open();
			int rowsAffected = myDataBase.update(TIME_RECORD_TABLE_NAME,getContentValues(timeRecord) , KEY_ID + "=" + timeRecord.getId(), null);
			Log.d(TAG,"Updated rows: " + rowsAffected);
			System.out.println("Updated rows: " + rowsAffected);

			// Keeps the employee's last cost code in step, using the connection opened above.
			if (timeRecord.getCostCodeId() > 0) {
				setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
			}
			
			return rowsAffected - 1;
		}catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			e.printStackTrace();
			return -1;
		}finally {
			close();
		}
	}

	/**
	 * Inserts the record, updates the side tables and links any pending employee photo to the new
	 * id. Returns the new id, or -1 when the insert fails or the database can't be opened.
	 */
	private int insertTimeRecord(TimeRecord timeRecord) {

		int retRecId = -1;
		try {
			try {
				open();
	
				// SQLiteDatabase.insert returns -1 on failure, so that value passes through to
				// retRecId and the record's id.
				long idInsertedRecord = myDataBase.insert(TIME_RECORD_TABLE_NAME,
						null, getContentValues(timeRecord));
	
				if (timeRecord.getCostCodeId() > 0) {
					setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
				}
	
				if (timeRecord.getJobId() > 0) {
					// Latitude and longitude are stored as strings and parsed here. A string that
					// does not parse throws NumberFormatException, which the SQLiteException catch
					// below does not handle.
					setJobHistory(timeRecord.getJobId(), Double.valueOf(timeRecord.getLatitude()), Double.valueOf(timeRecord.getLongitude()));
				}
	
				retRecId = (int) idInsertedRecord;
				// The caller's object gets the new id, so addTimeRecord's caller sees it too.
				timeRecord.setId(retRecId);
	
				{
					// Get the EMP photo if any
					Employee employee = EmployeeManager.getInstance(myContext).findEmployeeById(ClockState.getInstance(myContext).getActiveEmployeeId());
					// The photo belongs to the active employee taken from ClockState, not to the
					// record's employee. When that employee has facial-recognition privilege 1,
					// temp_emp.jpg is copied to temp_emp_<id>.jpg, which is the name
					// deleteTimeRecord removes.
					if (employee.getFacialRecognitionPriv() == 1) {
						// Copy emp photo to appropriate file name so that photos relate to time records
						File root = UtilsMediaFile.getMediaFileDir(myContext, UtilsMediaFile.MediaType.MediaTypePhoto);
						if (root != null) {
							String photoFileName = root.getAbsolutePath() + File.separator + "temp_emp" + ".jpg";
							File src = new File(photoFileName);
							if (src.exists()) {
								
								// copy this file to another name
								String newPhototFileName = root.getAbsolutePath() + File.separator + "temp_emp" + "_" + + idInsertedRecord + ".jpg";
								File dest = new File(newPhototFileName);
								// Any older file under the target name is removed so the copy
								// starts from an empty file.
								if (dest.exists()) {
									dest.delete();		// delete existing one first
								}
								
								try {
									FileInputStream srcStream = new FileInputStream(src);
									FileOutputStream dstStream = new FileOutputStream(dest);
									FileChannel srcChannel = srcStream.getChannel();
									FileChannel dstChannel = dstStream.getChannel();
									// Copies the whole source file into the destination through
									// the two file channels.
									srcChannel.transferTo(0, srcChannel.size(), dstChannel);
									srcChannel.close();
									dstChannel.close();
									
									srcStream.close();
									dstStream.close();
										
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								// Removing temp_emp.jpg means the next punch does not pick up this
								// photo again.
								src.delete();	// delete source
							}
						}
					}
					Log.d(TAG,"Inserted rows: " + idInsertedRecord);				
				}
				
			} catch (SQLiteException e) {
				Log.e(TAG, "can't open database", e);
			}
		} finally {
			// Closes the connection on success and on a caught SQLiteException alike.
			close();
		}
		return retRecId;
	}

	/**
	 * Rounds minutes and seconds to the nearest multiple of roundingNumber, with the half-way
	 * point rounding up. The last interval of the hour rolls into the next hour, day, month or
	 * year. The loop walks the multiples and acts on the first one not below the minute.
	 */
	private void roundMinutes(short roundingNumber, TimeRecord timeRecord) {

		// Number of intervals in an hour: a step of 15 gives 4 and a step of 6 gives 10. For a
		// step that does not divide 60, such as 7, the last multiple is 56, and minutes above it
		// match no interval and stay as they are.
		int quoter = 60 / roundingNumber;
		
		// With 15 minute rounding a punch at minute 7 loses its seconds so it rounds down
		if (roundingNumber == 15 && timeRecord.getMinutes() == 7) {
			// Example with a step of 15: 7:40 is 460 seconds, which is not below the half-way mark
			// of 450, so it would round up to 15. Clearing the seconds gives 420, which rounds
			// down to 0.
			timeRecord.setSeconds((short)0);
		}
		
		for (int i=1; i<=quoter; ++i) {
			
			int quoterMinutes = roundingNumber * i;
			
			// A minute equal to the multiple also matches here. For example, minute 15 with a step
			// of 15 matches i = 1, and it rounds up to 15 because 900 seconds is not below 450.
			if ( timeRecord.getMinutes() <= (quoterMinutes)) {
				
				// before the middle of the interval: round down
				if ((timeRecord.getMinutes() * 60 + timeRecord.getSeconds()) < ((quoterMinutes) * 60 - (roundingNumber * 60 / 2))) {
					// Example with a step of 15: 22:20 is 1340 seconds, below 30*60 - 450 = 1350,
					// so it becomes 15:00. The time 22:40 gives 1360 and goes up to 30.
					timeRecord.setMinutes((short)(quoterMinutes - roundingNumber));
					timeRecord.setSeconds((short)0);
				}
				else {
				
					
					// Rounding up into the last multiple, 60, rolls into the next hour. For
					// example, 10:52:30 with a step of 15 gives 3150, which is not below 3150, so
					// the time becomes 11:00:00.
					if (i == quoter) {
						// At hour 23 the roll-over moves to midnight of the next day.
						if (timeRecord.getHour() == 23) {
							// The last day of the month rolls the month over.
							if (timeRecord.getDay() == new GregorianCalendar(timeRecord.getYear(), timeRecord.getMonth() - 1, 1)
									.getActualMaximum(Calendar.DAY_OF_MONTH)) {
								// Months are stored 1-based, so one is subtracted for
								// GregorianCalendar, which is 0-based, before reading the month
								// length. December 31 at 23:55 with a step of 10 becomes January 1
								// of the next year at 0:00:00.
								if (timeRecord.getMonth() == 12) {

									timeRecord.setYear((short) (timeRecord.getYear() + 1));
									timeRecord.setMonth((short)1);
									timeRecord.setDay((short)1);
									timeRecord.setHour((short)0);									
									timeRecord.setMinutes((short)0);
									timeRecord.setSeconds((short)0);
								}
								else {
									timeRecord.setMonth((short) (timeRecord.getMonth() + 1));
									timeRecord.setDay((short)1);
									timeRecord.setHour((short)0);									
									timeRecord.setMinutes((short)0);
									timeRecord.setSeconds((short)0);
								}
							}
							else {
								// Not the month's last day, so only the day moves forward and the
								// clock starts at 0:00:00.
								timeRecord.setDay((short)(timeRecord.getDay() + 1));
								timeRecord.setHour((short)0);									
								timeRecord.setMinutes((short)0);
								timeRecord.setSeconds((short)0);
							}
						}
						else {
							timeRecord.setHour((short) (timeRecord.getHour() + 1));
							timeRecord.setMinutes((short)0);
							timeRecord.setSeconds((short)0);
						}
					}
					else {
						// Rounding up inside the hour just sets the minute to the multiple.
						timeRecord.setMinutes((short) (quoterMinutes));
						timeRecord.setSeconds((short)0);
					}
				}

				break;
			}
		}
	}
	
	/**
	 * Returns the newest record of the employee whose delete flag equals isDelete and whose cost
	 * code is above 0 or equal to -1, so clock-outs (-2) and cost code 0 are skipped. Returns null
	 * when there is no such row or the database can't be opened.
	 */
	public TimeRecord getLastTimeRec(int employeeId, int isDelete) {
		try {
			open();
			// only records with a positive cost code or -1
			Cursor c = myDataBase.query(TIME_RECORD_TABLE_NAME, null, KEY_EMPLOYEE_ID + "=" + employeeId + " AND ((" + KEY_JOB_CODE_ID + " > 0" + ") OR (" + KEY_JOB_CODE_ID + " = -1))" + " AND "+ KEY_DELETE + "=" + isDelete ,null , null, null, KEY_YEAR + " DESC," +
												KEY_MONTH + " DESC," + KEY_DAY + " DESC," + KEY_HOUR + " DESC," + KEY_MINUTES + " DESC,"+ KEY_SECONDS + " DESC");
			// The query sorts by the visible date and time descending, so the first row is the
			// latest punch.
			if(c.getCount() != 0 && c.moveToFirst()){
				TimeRecord rec =  getTimeRecordFromCursor(c);
				c.close();
				return rec;
			}else {
				c.close();
				return null;
			}
		}catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return null;
		}finally {
			close();
		}		
	}
	
	/**
	 * Picks one query from the arguments. A full date (year, month and day all non-zero) selects
	 * that day, either for every employee (employeeId 0) or for one. Otherwise approvalType and
	 * employeeId choose the signed-off filter. Any combination not listed, such as one employee
	 * with code 2, falls back to every row with the given delete flag. An error returns whatever
	 * was collected, possibly an empty vector.
	 */
	public Vector<TimeRecord> getAllTimeRecordAsList(int year, int month, int day, int employeeId, int approvalType, int isDelete) {
		Vector<TimeRecord> timeRecordList = new Vector<TimeRecord>();	
		try {
			open();
			
			Cursor c = null;
			
			System.out.println("22222 " + employeeId + "  " + approvalType);
			
			// With a full date, approvalType plays no part.
			if (year != 0 && month != 0 && day != 0) {
				if (employeeId == 0) {
						c = myDataBase.query(TIME_RECORD_TABLE_NAME, null, KEY_YEAR + "=" + year + " AND " +
																				KEY_MONTH + "=" + month + " AND " +
																				KEY_DAY + "=" + day + " AND "+ KEY_DELETE + "=" + isDelete , null, null, null, KEY_YEAR + ", " +
																				KEY_MONTH + ", " + KEY_DAY + ", " + KEY_HOUR + ", " + KEY_MINUTES);
				} else {
					c = myDataBase.query(TIME_RECORD_TABLE_NAME, null, KEY_YEAR + "=" + year + " AND " +
																			KEY_MONTH + "=" + month + " AND " +
																			KEY_DAY + "=" + day + " AND " + KEY_EMPLOYEE_ID + "=" + employeeId + " AND " + KEY_DELETE + "=" + isDelete, null,
																			null, null, KEY_YEAR + ", " + KEY_MONTH + ", " +
																			KEY_DAY + ", " + KEY_HOUR + ", " + KEY_MINUTES);
				}
			} else {
				// Code 1 keeps rows whose employee_signoff_id is 0, for one employee here and for
				// everyone in the next branch.
				if (employeeId > 0 && approvalType == ONLY_UNSIGNED_RECORDS) {
					
					c = myDataBase.query(TIME_RECORD_TABLE_NAME, null, KEY_EMPLOYEE_ID + "=" + employeeId + " AND " + 
																			KEY_EMPLOYEE_SIGNOFF_ID + "=0 " + " AND "+ KEY_DELETE + "=" + isDelete, null, null, null, KEY_YEAR + ", " + KEY_MONTH + ", " +
																			KEY_DAY + ", " + KEY_HOUR + ", " + KEY_MINUTES);
					
				}
				else if (employeeId == 0 && approvalType == ONLY_UNSIGNED_RECORDS) {
					
					c = myDataBase.query(TIME_RECORD_TABLE_NAME,null,KEY_EMPLOYEE_SIGNOFF_ID + "=0 "	+ " AND " + KEY_DELETE + "=" + isDelete, null, null, null,KEY_YEAR + ", " + KEY_MONTH + ", " + KEY_DAY + ", " + KEY_HOUR + ", " + KEY_MINUTES);

				}
				else if (employeeId == 0 && approvalType == ONLY_APPROVED_RECORDS) {
					System.out.println("  333333   ");
					// Code 2 with employee 0 keeps rows whose employee_signoff_id is above 0; this
					// is the only query with no ORDER BY, so the row order is whatever SQLite
					// returns.
					c = myDataBase.query(TIME_RECORD_TABLE_NAME,null,KEY_EMPLOYEE_SIGNOFF_ID + ">0 "+ " AND " + KEY_DELETE + "=" + isDelete, null, null, null,null);
					System.out.println("  4344444   ");
				}
				else if (employeeId > 0 && approvalType == ALL_RECORDS) {
					c = myDataBase.query(TIME_RECORD_TABLE_NAME, null, KEY_EMPLOYEE_ID + "=" + employeeId + " AND " + KEY_DELETE + "=" + isDelete , null, null, null, KEY_YEAR + ", " + KEY_MONTH + ", " +
							KEY_DAY + ", " + KEY_HOUR + ", " + KEY_MINUTES);
				}
				else {
					
					// Sorted by year, month, day, hour and minute, like every other branch except
					// the approved one, with seconds not part of the order.
					c = myDataBase.query(TIME_RECORD_TABLE_NAME,null, KEY_DELETE + "=" + isDelete, null, null,null,KEY_YEAR + ", " + KEY_MONTH + ", " + KEY_DAY +  ", " + KEY_HOUR + ", " + KEY_MINUTES);
				}
			}
			
			// Each row is turned into a TimeRecord in cursor order.
			if (c.getCount() != 0 && c.moveToFirst()) {
				do {
					TimeRecord rec =  getTimeRecordFromCursor(c);
					timeRecordList.add(rec);
				} while (c.moveToNext()); 
			}
			c.close();
			
		} catch (Exception e) {
			Log.e(TAG, "can't open database", e);
			System.out.println("ERROR MOON3310: " + e.getLocalizedMessage());
		}finally {
			close();
		}
		
		return timeRecordList;
	}

	/**
	 * Returns every non-deleted record with four epoch timestamps filled in: the visible time, the
	 * original time, the manager sign-off time and the employee sign-off time.
	 */
	public List<TimeRecord> getAllTimeRecordAsListHttp() {

		List<TimeRecord> list = getAllTimeRecordAsList(false);
		List<TimeRecord> retList = new ArrayList<TimeRecord>();
		
		// Each record's month is passed one lower because the stored months are 1-based. The
		// timestamp fields are set on the same objects that were read, and those objects are then
		// copied into a new list.
		for (TimeRecord tr : list ) {
			// add long timestamp values the HTTP transaction can use.
			tr.timeValue = UtilsTime.convertValuesToTimestamp(tr.getYear(), (short)(tr.getMonth()-1), tr.getDay(), tr.getHour(), tr.getMinutes(), tr.getSeconds());
			tr.originalTimeValue = UtilsTime.convertValuesToTimestamp(tr.getOriginalYear(), (short)(tr.getOriginalMonth()-1), tr.getOriginalDay(), tr.getOriginalHour(), tr.getOriginalMinutes(), tr.getOriginalSeconds());
			tr.signOffTime = UtilsTime.convertValuesToTimestamp(tr.getMgrSignOffYear(), (short)(tr.getMgrSignOffMonth()-1), tr.getMgrSignOffDay(), tr.getMgrSignOffHour(), tr.getMgrSignOffMinutes(), tr.getMgrSignOffSeconds());
			tr.empSignOffTime = UtilsTime.convertValuesToTimestamp(tr.getEmpSignOffYear(), (short)(tr.getEmpSignOffMonth()-1), tr.getEmpSignOffDay(), tr.getEmpSignOffHour(), tr.getEmpSignOffMinutes(), tr.getEmpSignOffSeconds());
			retList.add(tr);
		}
		return retList;
	}

	/**
	 * All records with the given delete flag, with no date or employee filter.
	 */
	public List<TimeRecord> getAllTimeRecordAsList(boolean isDelete) {
		return getAllTimeRecordAsList(0, 0, 0, isDelete);
	}
	
	public List<TimeRecord> getAllTimeRecordAsList(int year, int month, int day, boolean isDelete) {
		// Date-filtered read for all employees with no sign-off filter; the boolean becomes the 0
		// or 1 stored in isDelete.
		return getAllTimeRecordAsList(year, month, day, 0, ALL_RECORDS, (isDelete == true ? 1 : 0));
	}

	/**
	 * Records of all employees whose employee_signoff_id is above 0.
	 */
	public List<TimeRecord> getAllSignedTimeRecordAsList(boolean isDelete) {
		return getAllTimeRecordAsList(0, 0, 0, 0, ONLY_APPROVED_RECORDS, (isDelete == true ? 1 : 0));
	}

	/**
	 * One employee's records whose employee_signoff_id is 0. An employeeId of 0 gives every
	 * employee's such records, the same as get_ALL_UnapprovedTimeRecords.
	 */
	public List<TimeRecord> getUnapprovedTimeRecords(int employeeId, boolean isDelete) {
		return getAllTimeRecordAsList(0, 0, 0, employeeId, ONLY_UNSIGNED_RECORDS, (isDelete == true ? 1 : 0));
	}

	/**
	 * Every employee's records whose employee_signoff_id is 0.
	 */
	public List<TimeRecord> get_ALL_UnapprovedTimeRecords(boolean isDelete) {
		return getAllTimeRecordAsList(0, 0, 0, 0, ONLY_UNSIGNED_RECORDS, (isDelete == true ? 1 : 0));
	}
	

	/**
	 * Same as the int form with approvalType 0, returning the Vector directly.
	 */
	public Vector<TimeRecord> getAllTimeRecordAsList(int year, int month, int day, int employeeId, boolean isDelete) {
		return getAllTimeRecordAsList(year, month, day, employeeId, ALL_RECORDS, (isDelete == true ? 1 : 0));
	}
	
	/**
	 * Copies the time records of the given day from one employee to another,
	 * after deleting the target employee's records of that day. 
	 * 
	 * @param fromEmpId employee ID which time records will be copied
	 * @param toEmpId employee ID which time records will be created
	 * @param copyDate date of the time records to be copied
	 */
	public void copyTimeRecords(int fromEmpId, int toEmpId, Date copyDate){
		// The day to copy is read from copyDate in the device's default calendar; Calendar.MONTH
		// is 0-based, so 1 is added to match the stored months.
		Calendar cal = Calendar.getInstance();
		cal.setTime(copyDate);
		try {
			open();
			// Clears the target employee's records of that day first, whatever their delete flag,
			// so a repeated copy replaces the day's records instead of adding to them.
			myDataBase.delete(
					TIME_RECORD_TABLE_NAME,
					KEY_YEAR + "=" + cal.get(Calendar.YEAR) + " AND "
							+ KEY_MONTH + "=" + (cal.get(Calendar.MONTH) + 1)
							+ " AND " + KEY_DAY + "=" + cal.get(Calendar.DAY_OF_MONTH)
							+ " AND " + KEY_EMPLOYEE_ID + "=" + toEmpId, null);
		}catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		}finally {
			close();
		}
		// Only the source's non-deleted records of that day are copied, in time order.
		Vector<TimeRecord> records = getAllTimeRecordAsList(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), fromEmpId, false);
		for (TimeRecord time : records){
			// Each copy takes every field of the source record except the employee, which becomes
			// toEmpId, the editor, which becomes the active employee, and the units, which are
			// left empty.
			TimeRecord timeRecord = new TimeRecord(time.getCompanyId(), 
					time.getClockId(),
					toEmpId, 
					time.getJobId(), 
					time.getCostCodeId(),
					time.getYear(), 
					time.getMonth(), 
					time.getDay(), 
					time.getHour(), 
					time.getMinutes(),
					time.getSeconds(), 
					ClockState.getInstance(myContext).getActiveEmployeeId(), 
					time.getAddedJobName(), 
					time.getAddedEmpFName(), 
					time.getAddedEmpMName(),
					time.getAddedEmpLName(),
					time.getLatitude(),
					time.getLongitude(),
					time.getEquipmentId(),
					"",	// units are not copied to other employees
					time.getCustomList1Id(),
					time.getCustomList2Id(),
					time.getCustomList3Id(), 
					time.authenticationMethod,
					time.disclaimerStatus,
					time.isDelete);
			
			// The source's clock-added flag is carried over to the copy.
			timeRecord.setClockAddedRecord(time.getClockAddedRecord());

			
			// Copying the originals keeps addTimeRecord from replacing them with the visible time.
			timeRecord.setOriginalDay(time.getOriginalDay());
			timeRecord.setOriginalHour(time.getOriginalHour());
			timeRecord.setOriginalMinutes(time.getOriginalMinutes());
			timeRecord.setOriginalMonth(time.getOriginalMonth());
			timeRecord.setOriginalSeconds(time.getOriginalSeconds());
			timeRecord.setOriginalYear(time.getOriginalYear());
			timeRecord.setWorkNote(time.getWorkNote());
			
			// Each copy goes through addTimeRecord, so restrictions and rounding run again for the
			// target employee. A copy can also overwrite another of the target's punches whose
			// original time lies within a minute of it.
			addTimeRecord(timeRecord);
		}
	}
	
	/**
	 * Changes only the job id and marks the active employee as the editor. The last cost code is
	 * refreshed from the record's current cost code, which is not written here.
	 */
	public void updateJobId(TimeRecord timeRecord) {
		ContentValues initialValues = new ContentValues();
		 initialValues.put(KEY_JOB_ID, timeRecord.getJobId());
		 initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());
		 try {
			 open();
			 int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
			 if (timeRecord.getCostCodeId() > 0) {
					setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
			 }
			 Log.d(TAG,"updated rows" + rowsNumber);
		 } catch (SQLiteException e) {
			 Log.e(TAG, "can't open database", e);
		 }finally {
			 close();
		 }
    }
	
	/**
	 * Writes the three custom list ids and the editor together in one update of the row with the
	 * record's id.
	 */
	public void updateCLId(TimeRecord timeRecord) {
		 ContentValues initialValues = new ContentValues();
		 initialValues.put(KEY_CUSTOM_LIST1_ID, timeRecord.getCustomList1Id());
		 initialValues.put(KEY_CUSTOM_LIST2_ID, timeRecord.getCustomList2Id());
		 initialValues.put(KEY_CUSTOM_LIST3_ID, timeRecord.getCustomList3Id());
		 initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());
		 try {
			 open();
			 int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
			 
			 Log.d(TAG,"updated rows" + rowsNumber);
			 
			 if (timeRecord.getCostCodeId() > 0) {
					setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
			 }
		 } catch (SQLiteException e) {
			 Log.e(TAG, "can't open database", e);
		 }finally {
			 close();
		 }
    }
	
	/**
	 * Writes the cost code into the job_code_id column with the active employee as editor; a
	 * positive code also becomes the employee's last cost code.
	 */
	public void updateCostCodeId(TimeRecord timeRecord) {
		 ContentValues initialValues = new ContentValues();
		 initialValues.put(KEY_JOB_CODE_ID, timeRecord.getCostCodeId());
		 initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());		 
		 try {
			 open();
			 int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);

			 if (timeRecord.getCostCodeId() > 0) {
				 setEmploeeLastCostCode(timeRecord.getEmployeeId(), timeRecord.getCostCodeId());
			 }
			 Log.d(TAG,"updated rows" + rowsNumber);
		 } catch (SQLiteException e) {
			 Log.e(TAG, "can't open database", e);
		 }finally {
			 close();
		 }
    }
	
    /**
     * The editor is recorded only when isEditCall is true, so a value set during the punch itself
     * leaves edited_by_emp_id unchanged.
     */
    public void updateEquipmentId(TimeRecord timeRecord, boolean isEditCall) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_EQUIPMENT_ID, timeRecord.getEquipmentId());
    	if (isEditCall) {
    		initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());
    	}
    	try {
    		open();
    		int rowsNumber =myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
    		Log.d(TAG,"updated rows" + rowsNumber);
    	} catch (SQLiteException e) {
    		Log.e(TAG, "can't open database", e);
    	}finally {
    		close();
    	}
    }
    
    /**
     * Returns the number of rows changed: 1 when the id exists, and 0 when it does not or when the
     * database can't be opened. The editor is not recorded.
     */
    public int updateWorkNote(TimeRecord timeRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_WORK_NOTE, timeRecord.getWorkNote());
    	int rowsAffected = 0;
    	try {
    		open();
    		rowsAffected = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
    		Log.d(TAG,"updated rows" + rowsAffected);
        } catch (SQLiteException e) {
        	Log.e(TAG, "can't open database", e);
    	}finally {
    		close();
    	}
    	return rowsAffected;
    }
    

	/**
	 * Same contract as updateWorkNote, for the ticket column.
	 */
	public int updateTicket(TimeRecord timeRecord) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TICKET, timeRecord.getTicket());
		int rowsAffected = 0;
		try {
			open();
			rowsAffected = myDataBase.update(TIME_RECORD_TABLE_NAME,
					initialValues, KEY_ID + "=" + timeRecord.getId(), null);
			Log.d(TAG, "updated rows" + rowsAffected);
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
		return rowsAffected;
	}

    /**
     * Returns true once the update runs without an SQLiteException, even when no row has that id.
     */
    public boolean updateDisclaimerField(int timeRecordId, int disClaimerStatus) {
        boolean isSuccess = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_DISCLAIMER_STATUS, disClaimerStatus);
            open();
            myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecordId, null);
            isSuccess = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
            System.out.println("ERROR HUJUICE 11100: " + e.getLocalizedMessage());
        } finally {
            close();
        }
        return isSuccess;
    }

    /**
     * Writes year, month, day, hour and minute along with the editor; seconds and the
     * original-time fields are left as stored.
     */
    public void updateTime(TimeRecord timeRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_YEAR, timeRecord.getYear());
    	initialValues.put(KEY_MONTH, timeRecord.getMonth());
    	initialValues.put(KEY_DAY, timeRecord.getDay());
    	initialValues.put(KEY_HOUR, timeRecord.getHour());
    	initialValues.put(KEY_MINUTES, timeRecord.getMinutes());
    	initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());
      	try {
      		open();
      		int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
      		Log.d(TAG,"updated rows" + rowsNumber);
    	} catch (SQLiteException e) {
      		Log.e(TAG, "can't open database", e);
      	}finally {
      		close();
      	}
    }
    
    /**
     * As with updateEquipmentId, the editor is recorded only for an edit call.
     */
    public void updateUnits(TimeRecord timeRecord, boolean isEditCall) {
    	ContentValues initialValues = new ContentValues();
    	
    	initialValues.put(KEY_UNITS, timeRecord.getUnits());
    	if(isEditCall) {
    		initialValues.put( KEY_EDITED_BY_EMP_ID, ClockState.getInstance(myContext).getActiveEmployeeId());
    	}
    	
      	try {
      		open();
      		int rowsNumber = myDataBase.update(TIME_RECORD_TABLE_NAME, initialValues, KEY_ID + "=" + timeRecord.getId(), null);
      		Log.d(TAG,"updated rows" + rowsNumber);
    	} catch (SQLiteException e) {
      		Log.e(TAG, "can't open database", e);
      	}finally {
      		close();
      	}
    }
    
    
    /**
     * Writes the list as one binary file under the app's files directory in time_records. Returns
     * true when the list is empty, without creating a file, and false on an IOException.
     */
    public boolean timeRecordBackup(List<TimeRecord> timeRecordList, Context context){
    	FileOutputStream fileOut = null;
    	DataOutputStream dataOutFile = null;
        try {
        	if (timeRecordList.size() > 0) {
	        	Calendar cal = Calendar.getInstance();
				// The name joins the current date and time fields, down to milliseconds, without
				// zero padding, between the prefix palm and the extension .dat.
				String fileName ="palm" +cal.get(Calendar.YEAR)+(cal.get(Calendar.MONTH)+1) + cal.get(Calendar.DAY_OF_MONTH) + cal.get(Calendar.HOUR_OF_DAY) +
												cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND) + ".dat"; 
				// Creates the directory on first use; mkdir's result is not checked.
				File dir = new File( context.getFilesDir().getAbsolutePath() + "/time_records");
				if (!dir.isDirectory()) {
					dir.mkdir();
				}
				File timeRecFile = new File(dir.getAbsolutePath() + "/" + fileName);	
				fileOut = new FileOutputStream(timeRecFile);
				dataOutFile = new DataOutputStream (fileOut);
				
				// Header: file version, reserved short, crew name (length + bytes),
				// battery status, number of time records; then one block per record.

				dataOutFile.writeShort(TIME_RECORD_FILE_VERSION);	
				dataOutFile.writeShort(0);
				// The crew name is written as a short length followed by its bytes.
				dataOutFile.writeShort((short)ClockState.getInstance(myContext).getClockCrewName().length());
				dataOutFile.write(ClockState.getInstance(myContext).getClockCrewName().getBytes());
				dataOutFile.writeShort(ClockState.getInstance(myContext).getBatteryStatus());
				
				// The record count tells a reader how many record blocks follow the header.
				dataOutFile.writeInt(timeRecordList.size());
				dataOutFile.flush();
				
				Iterator<TimeRecord> iterator = timeRecordList.iterator();
				while(iterator.hasNext()){
					TimeRecord timeRecord  = (TimeRecord)iterator.next();
					
					// Each block starts with five ints (company, clock, employee, cost code, job),
					// then six shorts for the visible time in month, day, year, hour, minute,
					// second order.
					dataOutFile.writeInt(timeRecord.getCompanyId());
					dataOutFile.writeInt(timeRecord.getClockId());
					dataOutFile.writeInt(timeRecord.getEmployeeId());
					dataOutFile.writeInt(timeRecord.getCostCodeId());
					dataOutFile.writeInt(timeRecord.getJobId());
					
					dataOutFile.writeShort(timeRecord.getMonth());
					dataOutFile.writeShort(timeRecord.getDay());
					dataOutFile.writeShort(timeRecord.getYear());
					dataOutFile.writeShort(timeRecord.getHour());
					dataOutFile.writeShort(timeRecord.getMinutes());
					dataOutFile.writeShort(timeRecord.getSeconds());

					dataOutFile.writeShort(timeRecord.getOriginalMonth());
					dataOutFile.writeShort(timeRecord.getOriginalDay());
					dataOutFile.writeShort(timeRecord.getOriginalYear());
					dataOutFile.writeShort(timeRecord.getOriginalHour());
					dataOutFile.writeShort(timeRecord.getOriginalMinutes());
					dataOutFile.writeShort(timeRecord.getOriginalSeconds());
					
					dataOutFile.writeInt(timeRecord.getEditedByEmpId());
					

					// Each string is written as a short length followed by its bytes, with no
					// bytes when the length is 0. These name and location strings are read without
					// a null check, unlike the work note and ticket below.
					dataOutFile.writeShort(timeRecord.getAddedJobName().length());
					if(timeRecord.getAddedJobName().length() > 0){
						dataOutFile.write(timeRecord.getAddedJobName().getBytes());
					}

					dataOutFile.writeShort(timeRecord.getAddedEmpFName().length());
					if(timeRecord.getAddedEmpFName().length() > 0){
						dataOutFile.write(timeRecord.getAddedEmpFName().getBytes());
					}
					
					dataOutFile.writeShort(timeRecord.getAddedEmpMName().length());
					if(timeRecord.getAddedEmpMName().length() > 0){
						dataOutFile.write(timeRecord.getAddedEmpMName().getBytes());
					}
					
					dataOutFile.writeShort(timeRecord.getAddedEmpLName().length());
					if(timeRecord.getAddedEmpLName().length() > 0){
						dataOutFile.write(timeRecord.getAddedEmpLName().getBytes());
					}
					
					dataOutFile.writeShort(timeRecord.getLatitude().length());
					if(timeRecord.getLatitude().length() > 0){
						dataOutFile.write(timeRecord.getLatitude().getBytes());
					}
					
					dataOutFile.writeShort(timeRecord.getLongitude().length());
					if(timeRecord.getLongitude().length() > 0){						
						dataOutFile.write(timeRecord.getLongitude().getBytes());
					}
					
					dataOutFile.writeInt(timeRecord.getEquipmentId());
					// Units are written as text through String.valueOf with the same
					// length-then-bytes layout.
					dataOutFile.writeShort(String.valueOf(timeRecord.getUnits()).length());
					if(String.valueOf(timeRecord.getUnits()).length() > 0){						
						dataOutFile.write(String.valueOf(timeRecord.getUnits()).getBytes());
					}
		            
					// The manager sign-off block is an int id followed by six shorts in year,
					// month, day, hour, minute, second order; the employee block that follows has
					// the same shape.
					dataOutFile.writeInt(timeRecord.getManagerSignOffId());
					
					dataOutFile.writeShort(timeRecord.getMgrSignOffYear());
					dataOutFile.writeShort(timeRecord.getMgrSignOffMonth());
					dataOutFile.writeShort(timeRecord.getMgrSignOffDay());
					dataOutFile.writeShort(timeRecord.getMgrSignOffHour());
					dataOutFile.writeShort(timeRecord.getMgrSignOffMinutes());
					dataOutFile.writeShort(timeRecord.getMgrSignOffSeconds());
					
					dataOutFile.writeInt( timeRecord.getEmployeeSignOffId() );

					dataOutFile.writeShort(timeRecord.getEmpSignOffYear());
					dataOutFile.writeShort(timeRecord.getEmpSignOffMonth());
					dataOutFile.writeShort(timeRecord.getEmpSignOffDay());
					dataOutFile.writeShort(timeRecord.getEmpSignOffHour());
					dataOutFile.writeShort(timeRecord.getEmpSignOffMinutes());
					dataOutFile.writeShort(timeRecord.getEmpSignOffSeconds());
					
					dataOutFile.writeInt( timeRecord.getCustomList1Id() );
					dataOutFile.writeInt( timeRecord.getCustomList2Id() );
					dataOutFile.writeInt( timeRecord.getCustomList3Id() );					

					// Write an empty work note when none is set
					String workNote = (timeRecord.getWorkNote() == null) ? "" : timeRecord.getWorkNote();
					
					// A null work note is written as length 0, so the block layout stays fixed.
					dataOutFile.writeShort(workNote.length());
					if (workNote.length() > 0) {
						dataOutFile.write(workNote.getBytes());
					}

                    // authentication method and disclaimer status
					dataOutFile.writeInt(timeRecord.authenticationMethod);
					dataOutFile.writeInt(timeRecord.disclaimerStatus);

					// The ticket closes the block, with null also written as an empty string.
					String ticket = timeRecord.getTicket() == null ? "" : timeRecord.getTicket();
					dataOutFile.writeShort(ticket.length());
					if (ticket.length() > 0) {
						dataOutFile.write(ticket.getBytes());
					}
					dataOutFile.flush();
				}
				return true;
        	}
		}catch (IOException e){
			System.err.println("Failed writing Time Record data.");
			System.err.println(e.toString());
			return false;
		} finally{
			// Both streams are closed in finally, also after an IOException; a failure while
			// closing is only printed.
			if (dataOutFile != null)
				try {
					dataOutFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
    }
    
	/**
	 * Maps every stored field of a record to its column. The _id column is left out, so inserts
	 * get a new id and updates keep the row's own. The cost code goes into job_code_id.
	 */
	private ContentValues getContentValues(TimeRecord timeRecord) {
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, timeRecord.getCompanyId());
		values.put(KEY_CLOCK_ID, timeRecord.getClockId());
		values.put(KEY_EMPLOYEE_ID, timeRecord.getEmployeeId());
    	values.put(KEY_JOB_ID, timeRecord.getJobId());
    	values.put(KEY_JOB_CODE_ID, timeRecord.getCostCodeId());
    	values.put(KEY_YEAR, timeRecord.getYear());
    	values.put(KEY_MONTH, timeRecord.getMonth());
    	values.put(KEY_DAY, timeRecord.getDay());
    	values.put(KEY_HOUR, timeRecord.getHour());
    	values.put(KEY_MINUTES, timeRecord.getMinutes());
    	values.put(KEY_SECONDS, timeRecord.getSeconds());

    	values.put(KEY_ORIGINAL_YEAR, timeRecord.getOriginalYear());
    	values.put(KEY_ORIGINAL_MONTH, timeRecord.getOriginalMonth());
    	values.put(KEY_ORIGINAL_DAY, timeRecord.getOriginalDay());
    	values.put(KEY_ORIGINAL_HOUR, timeRecord.getOriginalHour());
    	values.put(KEY_ORIGINAL_MINUTES, timeRecord.getOriginalMinutes());
    	values.put(KEY_ORIGINAL_SECONDS, timeRecord.getOriginalSeconds());
    	
    	values.put(KEY_EDITED_BY_EMP_ID, timeRecord.getEditedByEmpId());
    	
    	values.put(KEY_ADDED_JOB_NAME, timeRecord.getAddedJobName());
    	values.put(KEY_EMP_FNAME, timeRecord.getAddedEmpFName());
    	values.put(KEY_EMP_MNAME, timeRecord.getAddedEmpMName()); 
    	values.put(KEY_EMP_LNAME, timeRecord.getAddedEmpLName());
    	values.put(KEY_LATITUDE, timeRecord.getLatitude());
    	values.put(KEY_LONGITUDE, timeRecord.getLongitude());
    	values.put(KEY_EQUIPMENT_ID, timeRecord.getEquipmentId());
    	values.put(KEY_UNITS, timeRecord.getUnits());
    	
    	values.put(KEY_MANAGER_SIGNOFF_ID, timeRecord.getManagerSignOffId());
    	values.put(KEY_MGR_SIGN_OFF_YEAR, timeRecord.getMgrSignOffYear());
    	values.put(KEY_MGR_SIGN_OFF_MONTH, timeRecord.getMgrSignOffMonth());
    	values.put(KEY_MGR_SIGN_OFF_DAY, timeRecord.getMgrSignOffDay());
    	values.put(KEY_MGR_SIGN_OFF_HOUR, timeRecord.getMgrSignOffHour());
    	values.put(KEY_MGR_SIGN_OFF_MINUTES, timeRecord.getMgrSignOffMinutes());
    	values.put(KEY_MGR_SIGN_OFF_SECONDS, timeRecord.getMgrSignOffSeconds());

    	values.put(KEY_EMPLOYEE_SIGNOFF_ID, timeRecord.getEmployeeSignOffId());
    	values.put(KEY_EMP_SIGN_OFF_YEAR, timeRecord.getEmpSignOffYear());
    	values.put(KEY_EMP_SIGN_OFF_MONTH, timeRecord.getEmpSignOffMonth());
    	values.put(KEY_EMP_SIGN_OFF_DAY, timeRecord.getEmpSignOffDay());
    	values.put(KEY_EMP_SIGN_OFF_HOUR, timeRecord.getEmpSignOffHour());
    	values.put(KEY_EMP_SIGN_OFF_MINUTES, timeRecord.getEmpSignOffMinutes());
    	values.put(KEY_EMP_SIGN_OFF_SECONDS, timeRecord.getEmpSignOffSeconds());

		values.put(KEY_CUSTOM_LIST1_ID, timeRecord.getCustomList1Id());
		values.put(KEY_CUSTOM_LIST2_ID, timeRecord.getCustomList2Id());
		values.put(KEY_CUSTOM_LIST3_ID, timeRecord.getCustomList3Id());

		values.put(KEY_WORK_NOTE, timeRecord.getWorkNote());
        values.put(KEY_TICKET, timeRecord.getTicket());

        values.put(KEY_AUTHENTICATION_METHOD, timeRecord.authenticationMethod);
        values.put(KEY_DISCLAIMER_STATUS, timeRecord.disclaimerStatus);

		values.put(KEY_DELETE, timeRecord.isDelete);

		return values;
	}
	
	/**
	 * Builds a TimeRecord from the cursor's current row. getColumnIndexOrThrow throws
	 * IllegalArgumentException when any listed column is missing from the query, so callers query
	 * with all columns.
	 */
	private TimeRecord getTimeRecordFromCursor(Cursor c) {
		int id = c.getInt(c.getColumnIndexOrThrow(KEY_ID));
		
		int employeeId = c.getInt(c.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
		int jobId = c.getInt(c.getColumnIndexOrThrow(KEY_JOB_ID));
		int costCodeId = c.getInt(c.getColumnIndexOrThrow(KEY_JOB_CODE_ID));
		short day = c.getShort(c.getColumnIndexOrThrow(KEY_DAY));
		short hour = c.getShort(c.getColumnIndexOrThrow(KEY_HOUR));
		short minute = c.getShort(c.getColumnIndexOrThrow(KEY_MINUTES));
		short seconds = c.getShort(c.getColumnIndexOrThrow(KEY_SECONDS));
		int clockId = c.getInt(c.getColumnIndexOrThrow(KEY_CLOCK_ID));
		short month = c.getShort(c.getColumnIndexOrThrow(KEY_MONTH));
		short year = c.getShort(c.getColumnIndexOrThrow(KEY_YEAR));
		int editedByEmpId = c.getInt(c.getColumnIndexOrThrow(KEY_EDITED_BY_EMP_ID));
		String addedJobName =  c.getString(c.getColumnIndexOrThrow(KEY_ADDED_JOB_NAME));
		String empFirstName =  c.getString(c.getColumnIndexOrThrow(KEY_EMP_FNAME));
		String empMName =  c.getString(c.getColumnIndexOrThrow(KEY_EMP_MNAME));
		String empLastName =  c.getString(c.getColumnIndexOrThrow(KEY_EMP_LNAME));
		String latitude =  c.getString(c.getColumnIndexOrThrow(KEY_LATITUDE));
		String longitude =  c.getString(c.getColumnIndexOrThrow(KEY_LONGITUDE));
		int companyId =  c.getInt(c.getColumnIndexOrThrow(KEY_COMPANY));
		String units =  c.getString(c.getColumnIndexOrThrow(KEY_UNITS));
		int equipmentId =  c.getInt(c.getColumnIndexOrThrow(KEY_EQUIPMENT_ID));
		
		int customlist1Id =  c.getInt(c.getColumnIndexOrThrow(KEY_CUSTOM_LIST1_ID));
		int customlist2Id =  c.getInt(c.getColumnIndexOrThrow(KEY_CUSTOM_LIST2_ID));
		int customlist3Id =  c.getInt(c.getColumnIndexOrThrow(KEY_CUSTOM_LIST3_ID));
		String workNote =  c.getString(c.getColumnIndexOrThrow(KEY_WORK_NOTE));
        String ticket =  c.getString(c.getColumnIndexOrThrow(KEY_TICKET));

        int authentication_method = c.getInt(c.getColumnIndexOrThrow(KEY_AUTHENTICATION_METHOD));
        int disclaimer_status = c.getInt(c.getColumnIndexOrThrow(KEY_DISCLAIMER_STATUS));

        int isDelete = c.getInt(c.getColumnIndexOrThrow(KEY_DELETE ));

        // The constructor takes the main fields; id, work note, ticket, sign-offs and originals
        // are set afterwards.
        TimeRecord timeRecord = new TimeRecord(companyId, clockId, employeeId, jobId, costCodeId, year, month, day, hour, minute,
                seconds, editedByEmpId, addedJobName, empFirstName, empMName, empLastName, latitude, longitude, equipmentId, units,
                customlist1Id, customlist2Id, customlist3Id, authentication_method, disclaimer_status, isDelete);

        timeRecord.setWorkNote(workNote);
		timeRecord.setTicket(ticket);

		
		timeRecord.setId(id);

		int managerSignOffId = c.getInt(c.getColumnIndexOrThrow(KEY_MANAGER_SIGNOFF_ID));
		short signOffYear = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_YEAR));
        short signOffMonth = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_MONTH));
        short signOffDay = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_DAY));
        short signOffHour = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_HOUR));
        short signOffMinutes = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_MINUTES));
        short signOffSeconds = c.getShort(c.getColumnIndexOrThrow(KEY_MGR_SIGN_OFF_SECONDS));
        
		int employeeSignOffId = c.getInt(c.getColumnIndexOrThrow(KEY_EMPLOYEE_SIGNOFF_ID));
        short empSignOffYear = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_YEAR));
        short empSignOffMonth = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_MONTH));
        short empSignOffDay = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_DAY));
        short empSignOffHour = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_HOUR));
        short empSignOffMinutes = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_MINUTES));
        short empSignOffSeconds = c.getShort(c.getColumnIndexOrThrow(KEY_EMP_SIGN_OFF_SECONDS));

        timeRecord.setManagerSignOffId(managerSignOffId);
        timeRecord.setMgrSignOffYear(signOffYear);  timeRecord.setMgrSignOffMonth(signOffMonth); timeRecord.setMgrSignOffDay(signOffDay);
        timeRecord.setMgrSignOffHour(signOffHour); timeRecord.setMgrSignOffMinutes(signOffMinutes);	timeRecord.setMgrSignOffSeconds(signOffSeconds);
        
        timeRecord.setEmployeeSignOffId(employeeSignOffId);
        timeRecord.setEmpSignOffYear(empSignOffYear);  timeRecord.setEmpSignOffMonth(empSignOffMonth);  timeRecord.setEmpSignOffDay(empSignOffDay);
        timeRecord.setEmpSignOffHour(empSignOffHour);  timeRecord.setEmpSignOffMinutes(empSignOffMinutes);	timeRecord.setEmpSignOffSeconds(empSignOffSeconds);
		
        // The original-time columns are read last, so the record returned matches the stored row
        // in every field.
        timeRecord.setOriginalYear(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_YEAR)));
        timeRecord.setOriginalMonth(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_MONTH)));
        timeRecord.setOriginalDay(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_DAY)));
        timeRecord.setOriginalHour(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_HOUR)));
        timeRecord.setOriginalMinutes(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_MINUTES)));
        timeRecord.setOriginalSeconds(c.getShort(c.getColumnIndexOrThrow(KEY_ORIGINAL_SECONDS)));
		return timeRecord;
	}

	
	/**
	 * Sums the time between each punch and the next one, skipping the gap after a -2 clock-out,
	 * and formats the total as hours and minutes. The list is used in the given order. Example: in
	 * 8:00, a punch with a positive cost code at 12:00, out 17:00, in 18:00, out 19:00 gives 4 + 5
	 * + 1 = 10 hours, so "10:00".
	 */
	public String totalTimeFromRecords(List<TimeRecord> records) {
		
		TimeRecord prevPunch = null;
		
		long timeDifferenceMillis = 0;

		for (TimeRecord punchTime : records ) {

			// The first punch has no predecessor, and an interval that starts at a clock-out is
			// not work time.
			if ((prevPunch != null) && (prevPunch.getCostCodeId() != -2)) {	// the time interval will be counting from this punch up till clock out punch (-2)
				timeDifferenceMillis += (punchTime.getDateFromTimeRecord().getTime() - prevPunch.getDateFromTimeRecord().getTime());
			}
			
			// copy
			try {
				// A clone is kept so that prevPunch holds this punch's values even if the list's
				// object is changed later; if cloning fails, prevPunch stays at the earlier punch.
				prevPunch = (TimeRecord) punchTime.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		
		// Whole days are folded back into hours, so 26 hours shows as 26 and not as 2. Example:
		// 8,140,000 ms is 2 hours, 15 minutes and 40 seconds.
		long days = timeDifferenceMillis / (1000 * 60 * 60 * 24);
		long seconds = (timeDifferenceMillis / 1000) % 60;
		long minutes = (timeDifferenceMillis / (1000 * 60)) % 60;
		long hours = (timeDifferenceMillis / (1000 * 60 * 60)) % 24;
		hours += (days * 24);
		
		// Seconds from 30 upward add a minute, so 2:15:40 shows as "02:16".
		if (seconds > 29) {
			minutes += 1;
		}

		String sMinute = String.valueOf(minutes);
		sMinute = addZeroIfNeeded(sMinute);
		String sHour = String.valueOf(hours);
		sHour = addZeroIfNeeded(sHour);

		return sHour + ":" + sMinute;
	}
	
	/**
	 * Any string whose length is not two gets one leading zero, so 5 becomes 05.
	 */
	private String addZeroIfNeeded(String time) {
		if (time.length() != 2)
			return "0" + time;

		return time;
	}

	/**
	 * Runs on the caller's open connection; it adds a new row and never replaces one.
	 */
	private void insertEmployeeLastCostCode(int employeeId, int costCodeId) {
		ContentValues values = new ContentValues(2);
		
		values.put(KEY_EMPLOYEE_ID, employeeId);
		values.put(KEY_COST_CODE_ID, costCodeId);
		
		myDataBase.insert(EMPLOYEE_LAST_COST_CODE_TABLE_NAME,null, values);
	}
	
	/**
	 * Updates the employee's row when a stored cost code above 0 exists, and inserts a row
	 * otherwise. Callers pass only positive codes and must have opened the database.
	 */
	private void setEmploeeLastCostCode(int employeeId, int costCodeId) {
		if (getEmploeeLastCostCode(employeeId) > 0) {
			updateEmployeeLastCostCode(employeeId, costCodeId);
		}
		else {
			insertEmployeeLastCostCode(employeeId, costCodeId);
		}
	}
	
	/**
	 * Changes every row of the employee in the last-cost-code table, without opening the database
	 * itself.
	 */
	private void updateEmployeeLastCostCode(int employeeId, int costCodeId){
		ContentValues values = new ContentValues(1);
		values.put(KEY_COST_CODE_ID, costCodeId);
		
		myDataBase.update(EMPLOYEE_LAST_COST_CODE_TABLE_NAME, values, KEY_EMPLOYEE_ID + "=" + employeeId, null);
	}
	
	/**
	 * Returns the stored cost code of the employee's first row, or 0 when there is none; uses the
	 * caller's open connection.
	 */
	private int getEmploeeLastCostCode(int employeeId) {
		Cursor c = myDataBase.query(true, EMPLOYEE_LAST_COST_CODE_TABLE_NAME,null, KEY_EMPLOYEE_ID + "=" + employeeId, null, null, null, null, null);
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			return 0;
		}
		int costCode = c.getInt(c.getColumnIndex(KEY_COST_CODE_ID));
		c.close();
		return costCode;
	}
	
	/**
	 * Deleting the job's old row before the insert keeps one row per job, and the new _id places
	 * the job first in getJobHistory's descending order.
	 */
	private void setJobHistory( int jobId, double latitude, double longitude){
		myDataBase.delete(JOB_HISTORY_TABLE_NAME, "job_id=" + jobId, null);

		ContentValues values = new ContentValues(3);
		values.put(KEY_JOB_ID, jobId);
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_LONGITUDE, longitude);

		myDataBase.insert(JOB_HISTORY_TABLE_NAME, null, values);
	}
	
	/**
	 * Returns job locations with the most recently punched job first, because getJobHistory sorts
	 * by _id descending. Returns an empty vector when the table is empty or the database can't be
	 * opened.
	 */
	public Vector<HistoryJob> getJobHistory(){
		Vector<HistoryJob> jobs = new Vector<HistoryJob>();
		Cursor cursor = null;
		try {
			open();
			cursor = myDataBase.query(JOB_HISTORY_TABLE_NAME, null, null, null, null, null, KEY_ID + " DESC");
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndexOrThrow(KEY_ID);
				int jobIdColumn = cursor.getColumnIndexOrThrow(KEY_JOB_ID);
				int latitudeColumn = cursor.getColumnIndexOrThrow(KEY_LATITUDE);
				int longitudeColumn = cursor.getColumnIndexOrThrow(KEY_LONGITUDE);
				do {
					// Each HistoryJob is built from the row's id, job id, latitude and longitude,
					// with 0 as its last argument.
					jobs.add(new HistoryJob(cursor.getInt(idColumn), cursor.getInt(jobIdColumn), cursor.getDouble(latitudeColumn),
											cursor.getDouble(longitudeColumn), 0));
				} while (cursor.moveToNext());
			}
			// The database is closed here and in the catch block, while the cursor is closed in
			// finally on every path.
			close();
			return jobs;
		}
		catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			close();
		}
		finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return jobs;
	}

	/**
	 * Gives ManagerUpload the time_record table as the one this manager works with.
	 */
	@Override
	protected String getTableName() {
		return TIME_RECORD_TABLE_NAME;
	}

	/**
	 * Returns null to ManagerUpload; no column list is given here.
	 */
	@Override
	protected String[] getColumns() {
		return null;
	}
	
	/**
	 * Returns null to ManagerUpload; no where clause is given here.
	 */
	@Override
	protected String getWhereClause() {
		return null;
	}

	/**
	 * Always reports false to the caller, whatever happened during the upload.
	 */
	@Override
	public boolean successfulUploadOfJson() {

		return false;
	}
	

}
