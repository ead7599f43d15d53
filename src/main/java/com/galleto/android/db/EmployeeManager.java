/*
 * Keeps the device's SQLite copy of employee records and of employee-to-job links, bulk-loads both
 * tables and answers lookups and access checks against them. One shared instance, made on the
 * first getInstance call, runs every public query through the inherited open(), myDataBase and
 * close(), closing in each finally block; the two private row-insert helpers instead need the
 * caller's open transaction. Writes take two routes: compiled-statement inserts that append a
 * batch in one transaction, and ContentValues inserts that empty the table first and report a
 * ReturnResults. Every employee read goes through readCursorAndReturnEmployeeRecord, which turns
 * cursor rows into full or reduced Employee objects.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.JobEmployee;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;
import com.galleto.android.util.UtilsTime;

import java.util.List;
import java.util.Vector;

/**
 * Database helpers such as open(), close(), myDataBase, deleteAllRecordsInTable and
 * endTransactionIfStarted come from ManagerParent; every public method here relies on them rather
 * than holding a connection of its own.
 */
public class EmployeeManager extends ManagerParent {
	private final static String TAG = "EmployeeManager";
	protected static final String EMPLOYEE_TABLE_NAME = "employee";
	private static final String KEY_EMPLOYEE_ID = "employee_id";

	/**
	 * Link table of employee_id and job_id pairs: the bulk loaders fill it, and
	 * jobHasRestrictions, employeeHasJobAccess, employeeHasRestrictions and empAuthorizedForJob
	 * read it to decide which jobs an employee may use.
	 */
	protected static final String JOB_EMPLOYEE_TABLE_NAME = "job_employee";
	private static final String KEY_JOB_ID = "job_id";
	/**
	 * Primary key column, bound from Employee.getEmployeeId on insert. The reader takes the id
	 * from column 0 and getEmployeeFullNameFromId reads names by position, so both depend on _id
	 * being the first table column, followed by empCode, first, middle and last name as in the
	 * insert list.
	 */
	protected static final String KEY_ID = "_id";
	protected static final String KEY_EMP_CODE = "empCode";
	protected static final String KEY_FIRST_NAME = "first_name";
	protected static final String KEY_MIDDLE_NAME = "middle_name";
	protected static final String KEY_LAST_NAME = "last_name";
	protected static final String KEY_PIN = "pin";
	protected static final String KEY_ADDRESS = "address";
	protected static final String KEY_CITY = "city";
	protected static final String KEY_STATE = "state";
	protected static final String KEY_ZIP = "zip";
	protected static final String KEY_COUNTRY = "country";
	protected static final String KEY_PHONE = "phone";
	protected static final String KEY_CELL = "cell";
	protected static final String KEY_MANAGER = "manager";
	protected static final String KEY_SET_COST_CODE = "set_cost_codes";
	protected static final String KEY_SET_JOBS = "set_jobs";
	protected static final String KEY_ADD_JOBS = "add_jobs";
	protected static final String KEY_ADD_EMPLOYEES = "add_employees";
	protected static final String KEY_EDIT_TIMES = "edit_times";
	protected static final String KEY_ALLOCATE_TIMES = "allocate_time";
	protected static final String KEY_LANGUAGE_VAL = "language_val";
	protected static final String KEY_CLOCK_IN_OTHER = "clockInOthers";
	protected static final String KEY_VIEW_TIMESTAMPS = "viewTimestamps";
	protected static final String KEY_IGNORE_RESTRICTIONS = "ignoreRestrictions";
	protected static final String KEY_TRACK_EQUIPMENT = "trackEquipment";
	protected static final String KEY_ADD_FIELD_NOTES = "addFieldNotes";
	protected static final String KEY_BARCODE_SCANNER_ID = "barcodeScannerId";
	protected static final String KEY_SIGN_OFF = "signOff";
	protected static final String KEY_TIME_TRACKING_TYPE = "timeTrackingType";
	protected static final String KEY_FORMS_XPRESS = "formsXPress";
	protected static final String KEY_EMAIL = "email";
	protected static final String KEY_DIVISION = "division";
	protected static final String KEY_DEPARTMENT = "department";
	protected static final String KEY_EMERGENCY_CONTACT = "emergencyContact";
	protected static final String KEY_EMERGENCY_PHONE_ = "emergencyPhone";
	protected static final String KEY_RELATIONSHIP = "relationship";
	protected static final String KEY_HIRE_DATE = "hireDate";
	protected static final String KEY_WAGE = "wage";
	protected static final String KEY_PER_DIEM = "perDiem";
	protected static final String KEY_OCCUPATION = "occupation";
	protected static final String KEY_PAY_GROUP = "payGroup";
	protected static final String KEY_UNION_CODE = "unionCode";
	protected static final String KEY_WC_STATE = "wcState";
	protected static final String KEY_CRAFT_CODE = "craftCode";
	protected static final String KEY_WORKER_CLASS = "workerClass";
	protected static final String KEY_CUSTOM_LISTS1_PRIV = "customList1Priv";
	protected static final String KEY_CUSTOM_LISTS2_PRIV = "customList2Priv";
	protected static final String KEY_CUSTOM_LISTS3_PRIV = "customList3Priv";
	protected static final String KEY_IGNORE_TIME_ROUNDING = "ignoreTimeRounding";
	protected static final String KEY_FACIAL_RECOGNITION_PRIV = "facialRecognitionPriv";
	protected static final String KEY_RFID_VALUE = "rfidValue";
	protected static final String KEY_SHOW_APPROVAL = "showapproval";
	protected static final String KEY_IS_RECOVER = "is_recover";
	protected static final String KEY_IS_RAPID_ENTRY = "is_rapid_entry";
	protected static final String KEY_DEFAULT_CUSTOM_LISTS1 = "default_custom_list1";
	protected static final String KEY_DEFAULT_CUSTOM_LISTS2 = "default_custom_list2";
	protected static final String KEY_DEFAULT_CUSTOM_LISTS3 = "default_custom_list3";
	protected static final String KEY_DELETE_RECORDS = "delete_records";


	/**
	 * Created once by getInstance and then reused for the life of the process; the Context given
	 * on any later call is ignored.
	 */
	private static EmployeeManager instance = null;
	private static Employee employeeRecord = null;

	private EmployeeManager(Context context) {
		super(context);
	}

	static {
		if (employeeRecord == null) {
			employeeRecord = new Employee();
		}
	}

	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists, and the
	 * inner test under the class lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static EmployeeManager getInstance(Context context) {
		if (instance == null) {
			synchronized (EmployeeManager.class) {
				if (instance == null) {
					instance = new EmployeeManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Insert the given employee records in a single transaction.
	 * @param data vector of employee data
	 */
	public void updateEmployeeData(Vector<Employee> data) {
		// Starts the timer that UtilsTime.getEndTime reads after the finally block, so the logged
		// time covers opening, inserting and closing.
		UtilsTime.setBeginTime();

		// Read outside the try, so a null vector throws NullPointerException to the caller before
		// the database is opened.
		int size = data.size();
		try {
			open();
			// All rows of the batch share this one transaction: either every insert is committed
			// together or, when anything throws, none is kept.
			myDataBase.beginTransaction();
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");

			// The column list and the placeholder list below must stay in the same order, 58
			// entries each, because the bind calls in the loop address parameters by position:
			// index 1 is _id, 14 is manager, 58 is delete_records. This is a plain INSERT, so if
			// the schema rejects a row, for example on a repeated key, the exception leaves the
			// loop and the whole batch is rolled back.
			String sql = "INSERT INTO " + EMPLOYEE_TABLE_NAME
					+ " (" + KEY_ID
					+ ", " + KEY_EMP_CODE
					+ ", " + KEY_FIRST_NAME
					+ ", " + KEY_MIDDLE_NAME
					+ ", " + KEY_LAST_NAME
					+ ", " + KEY_PIN
					+ ", " + KEY_ADDRESS
					+ ", " + KEY_CITY
					+ ", " + KEY_STATE
					+ ", " + KEY_ZIP
					+ ", " + KEY_COUNTRY
					+ ", " + KEY_PHONE
					+ ", " + KEY_CELL
					+ ", " + KEY_MANAGER
					+ ", " + KEY_SET_COST_CODE
					+ ", " + KEY_SET_JOBS
					+ ", " + KEY_ADD_JOBS
					+ ", " + KEY_ADD_EMPLOYEES
					+ ", " + KEY_EDIT_TIMES
					+ ", " + KEY_ALLOCATE_TIMES
					+ ", " + KEY_LANGUAGE_VAL
					+ ", " + KEY_CLOCK_IN_OTHER
					+ ", " + KEY_VIEW_TIMESTAMPS
					+ ", " + KEY_IGNORE_RESTRICTIONS
					+ ", " + KEY_TRACK_EQUIPMENT
					+ ", " + KEY_ADD_FIELD_NOTES
					+ ", " + KEY_BARCODE_SCANNER_ID
					+ ", " + KEY_SIGN_OFF
					+ ", " + KEY_TIME_TRACKING_TYPE
					+ ", " + KEY_FORMS_XPRESS
					+ ", " + KEY_EMAIL
					+ ", " + KEY_DIVISION
					+ ", " + KEY_DEPARTMENT
					+ ", " + KEY_EMERGENCY_CONTACT
					+ ", " + KEY_EMERGENCY_PHONE_
					+ ", " + KEY_RELATIONSHIP
					+ ", " + KEY_HIRE_DATE
					+ ", " + KEY_WAGE
					+ ", " + KEY_PER_DIEM
					+ ", " + KEY_OCCUPATION
					+ ", " + KEY_PAY_GROUP
					+ ", " + KEY_UNION_CODE
					+ ", " + KEY_WC_STATE
					+ ", " + KEY_CRAFT_CODE
					+ ", " + KEY_WORKER_CLASS
					+ ", " + KEY_CUSTOM_LISTS1_PRIV
					+ ", " + KEY_CUSTOM_LISTS2_PRIV
					+ ", " + KEY_CUSTOM_LISTS3_PRIV
					+ ", " + KEY_IGNORE_TIME_ROUNDING
					+ ", " + KEY_FACIAL_RECOGNITION_PRIV
					+ ", " + KEY_RFID_VALUE
					+ ", " + KEY_SHOW_APPROVAL
					+ ", " + KEY_IS_RECOVER
					+ ", " + KEY_IS_RAPID_ENTRY
					+ ", " + KEY_DEFAULT_CUSTOM_LISTS1
					+ ", " + KEY_DEFAULT_CUSTOM_LISTS2
					+ ", " + KEY_DEFAULT_CUSTOM_LISTS3
					+ ", " + KEY_DELETE_RECORDS +
					") VALUES " +
					"(?, " +	//_id
					"?, " +		//empCode
					"?, " +		//first_name
					"?, " +		//middle_name
					"?, " +		//last_name
					"?, " +		//pin
					"?, " +		//address
					"?, " +		//city
					"?, " +		//state
					"?, " +		//zip
					"?, " +		//country
					"?, " +		//phone
					"?, " +		//cell
					"?, " +		//manager
					"?, " +		//set_cost_codes
					"?, " +		//set_jobs
					"?, " +		//add_jobs
					"?, " +		//add_employees
					"?, " +		//edit_times
					"?, " +		//allocate_time
					"?, " +		//languageVal
					"?, " +		//clockInOthers
					"?, " +		//viewTimestamps
					"?, " +		//ignoreRestrictions
					"?, " +		//trackEquipment
					"?, " +		//addFieldNotes
					"?, " +		//barcodeScannerId
					"?, " +		//signOff
					"?, " +		//timeTrackingType
					"?, " +		//formsXPress
					"?, " +		//email
					"?, " +		//division
					"?, " +		//department
					"?, " + 	//emergencyContact
					"?, " +		//emergencyPhone
					"?, " +		//relationship
					"?, " +		//hireDate
					"?, " + 	//wage
					"?, " +		//perDiem
					"?, " +		//occupation
					"?, " +		//payGroup
					"?, " + 	//unionCode
					"?, " +		//wcState
					"?, " +		//craftCode
					"?, " +		//workerClass
					"?, " +		//customList1Priv
					"?, " +		//customList2Priv
					"?, " +		//customList3Priv
					"?, " +		//ignoreTimeRounding
					"?, " +		//facialRecognitionPriv
					"?, " +		//rfidValue
					"?, " +		//showapproval
					"?, " +		//is_recover
					"?, " +		//is_rapid_entry
					"?, " +		//default_custom_list1
					"?, " +		//default_custom_list2
					"?, " +		//default_custom_list3  
					"?)";		//delete_records
			
			// Compiled once and reused for every row; clearBindings after each execute resets all
			// parameters to NULL before the next employee is bound.
			SQLiteStatement stmt = myDataBase.compileStatement(sql);
			for (int i = 0; i < size; i++) {
				Employee emp = data.elementAt(i);
				// Rows keep the ids carried by the Employee objects, which findEmployeeById later
				// matches against _id.
				stmt.bindLong(1, emp.getEmployeeId());
				// bindString throws IllegalArgumentException when given null, so null text
				// values are bound as SQL NULL instead.
				bindStringOrNull(stmt, 2, emp.getEmpCode());
				bindStringOrNull(stmt, 3, emp.getFirstName());
				bindStringOrNull(stmt, 4, emp.getMiddleName());
				bindStringOrNull(stmt, 5, emp.getLastName());
				bindStringOrNull(stmt, 6, emp.getPin());
				bindStringOrNull(stmt, 7, emp.getAddress());
				bindStringOrNull(stmt, 8, emp.getCity());
				bindStringOrNull(stmt, 9, emp.getState());
				bindStringOrNull(stmt, 10, emp.getZip());
				bindStringOrNull(stmt, 11, emp.getCountry());
				bindStringOrNull(stmt, 12, emp.getPhone());
				bindStringOrNull(stmt, 13, emp.getCell());
				// Boolean privileges are stored as 1 or 0; readCursorAndReturnEmployeeRecord maps
				// exactly 1 back to true and any other value to false.
				stmt.bindLong(14, emp.isManager() ? 1 : 0);
				stmt.bindLong(15, emp.canSetCostCodes() ? 1 : 0);
				stmt.bindLong(16, emp.canSetJobs() ? 1 : 0);
				stmt.bindLong(17, emp.canAddJobs() ? 1 : 0);
				stmt.bindLong(18, emp.canAddEmployees() ? 1 : 0);
				stmt.bindLong(19, emp.canEditTime() ? 1 : 0);
				stmt.bindLong(20, emp.canAllocateTime() ? 1 : 0);
				stmt.bindLong(21, emp.getLanguageVal());
				stmt.bindLong(22, emp.canClockInOthers() ? 1 : 0);
				stmt.bindLong(23, emp.canViewTimestamps() ? 1 : 0);
				stmt.bindLong(24, emp.canIgnoreTimeRestrictions() ? 1 : 0);
				stmt.bindLong(25, emp.canTrackEquipment() ? 1 : 0);
				stmt.bindLong(26, emp.canAddFieldNotes() ? 1 : 0);
				bindStringOrNull(stmt, 27, emp.getBarcodeScannerId());
				stmt.bindLong(28, emp.getSignOff() ? 1 : 0); 
				// Bound as a number rather than a 1/0 flag, and read back with getInt into
				// timeTrackingType.
				stmt.bindLong(29, emp.isTimeTrackingType());  
				stmt.bindLong(30, emp.isFormsXPress() ? 1 : 0);  
				bindStringOrNull(stmt, 31, emp.getEmail());
				bindStringOrNull(stmt, 32, emp.getDivision());
				bindStringOrNull(stmt, 33, emp.getDepartment());
				bindStringOrNull(stmt, 34, emp.getEmergencyContact());
				bindStringOrNull(stmt, 35, emp.getEmergencyPhone());
				bindStringOrNull(stmt, 36, emp.getRelationship());
				bindStringOrNull(stmt, 37, emp.getHireDate());
				// Wage and per diem are bound as doubles and read back with getDouble.
				stmt.bindDouble(38, emp.getWage());
				stmt.bindDouble(39, emp.getPerDiem());
				bindStringOrNull(stmt, 40, emp.getOccupation());
				bindStringOrNull(stmt, 41, emp.getPayGroup());
				bindStringOrNull(stmt, 42, emp.getUnionCode());
				bindStringOrNull(stmt, 43, emp.getWcState()); 
				bindStringOrNull(stmt, 44, emp.getCraftCode());
				bindStringOrNull(stmt, 45, emp.getWorkerClass());
				stmt.bindLong(46, emp.getCustomList1Priv());  
				stmt.bindLong(47, emp.getCustomList2Priv());
				stmt.bindLong(48, emp.getCustomList3Priv());
				stmt.bindLong(49, emp.getIgnoreTimeRounding());
				stmt.bindLong(50, emp.getFacialRecognitionPriv());
				// These two values come straight from public fields of Employee instead of
				// getters.
				bindStringOrNull(stmt, 51, emp.rfidValue);
				stmt.bindLong(52, emp.showapproval);  
				stmt.bindLong(53, emp.isRecover() ? 1 : 0);  
				stmt.bindLong(54, emp.isRapidEntry() ? 1 : 0);
				stmt.bindLong(55, emp.getDefaultCustList1());
				stmt.bindLong(56, emp.getDefaultCustList2());
				stmt.bindLong(57, emp.getDefaultCustList3());
				stmt.bindLong(58, emp.isDeleteRecords() ? 1 : 0);
				
				// execute runs the insert without returning a rowid; a failure throws and ends the
				// loop.
				stmt.execute();
				stmt.clearBindings();
			}
			// Reached only after every row was inserted; when it is skipped,
			// endTransactionIfStarted rolls the whole batch back.
			myDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception, including a failed insert, is only logged here; the method returns
			// normally whether the batch was committed or rolled back.
			Log.e(TAG, "can't open database", e);

		} finally {
			// endTransaction runs only when a transaction is in progress on an open database.
			endTransactionIfStarted();
			close();
		}
		// Runs after both success and failure, since the catch block does not return.
		UtilsTime.getEndTime("Finished Employee update", true);

	}

	/**
	 * Used for every text column of the batch insert, so an Employee with missing text fields
	 * still inserts, with those columns left NULL.
	 */
	private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
		if (value == null) {
			stmt.bindNull(index);
		} else {
			stmt.bindString(index, value);
		}
	}
	/**
	 * Insert a single Employee record into the employee table.
	 * @return The rowid, -1 if there is a problem
	 */
	private long updateEmployeeJson(Employee emp) {
		// Needs the database already open inside the caller's transaction, as
		// updateEmployeeDataWithJson sets up. Unlike the batch insert, the privilege columns take
		// the Employee fields ending in Json directly instead of booleans turned into 1 or 0, and
		// ContentValues accepts null values, so no null check is needed.
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID, emp.getEmployeeId());
		cv.put(KEY_EMP_CODE, emp.getEmpCode());
		cv.put(KEY_FIRST_NAME, emp.getFirstName());
		cv.put(KEY_MIDDLE_NAME, emp.getMiddleName());
		cv.put(KEY_LAST_NAME, emp.getLastName());
		cv.put(KEY_PIN, emp.getPin());
		cv.put(KEY_ADDRESS, emp.getAddress());
		cv.put(KEY_CITY, emp.getCity());
		cv.put(KEY_STATE, emp.getState());
		cv.put(KEY_ZIP, emp.getZip());
		cv.put(KEY_COUNTRY, emp.getCountry());
		cv.put(KEY_PHONE, emp.getPhone());
		cv.put(KEY_CELL, emp.getCell());
		cv.put(KEY_MANAGER, emp.managerJson);
		cv.put(KEY_SET_COST_CODE, emp.setCostCodesJson);
		cv.put(KEY_SET_JOBS, emp.setJobsJson);
		cv.put(KEY_ADD_JOBS, emp.addJobsJson);
		cv.put(KEY_ADD_EMPLOYEES, emp.addEmployeesJson);
		cv.put(KEY_EDIT_TIMES, emp.editTimeJson);
		cv.put(KEY_ALLOCATE_TIMES, emp.allocateTimeJson);
		cv.put(KEY_LANGUAGE_VAL, emp.getLanguageVal());
		cv.put(KEY_CLOCK_IN_OTHER, emp.clockInOthersJson);
		cv.put(KEY_VIEW_TIMESTAMPS, emp.viewTimestampsJson);
		cv.put(KEY_IGNORE_RESTRICTIONS, emp.ignoreRestrictionsJson);
		cv.put(KEY_TRACK_EQUIPMENT, emp.trackEquipmentJson);
		cv.put(KEY_ADD_FIELD_NOTES, emp.addFieldNotesJson);
		cv.put(KEY_BARCODE_SCANNER_ID, emp.getBarcodeScannerId());
		cv.put(KEY_SIGN_OFF, emp.signOffJson);
		cv.put(KEY_TIME_TRACKING_TYPE, emp.timeTrackingTypeJson);
		cv.put(KEY_FORMS_XPRESS, emp.formsXPressJson);
		cv.put(KEY_EMAIL, emp.getEmail());
		cv.put(KEY_DIVISION, emp.getDivision());
		cv.put(KEY_DEPARTMENT, emp.getDepartment());
		cv.put(KEY_EMERGENCY_CONTACT, emp.getEmergencyContact());
		cv.put(KEY_EMERGENCY_PHONE_, emp.getEmergencyPhone());
		cv.put(KEY_RELATIONSHIP, emp.getRelationship());
		cv.put(KEY_HIRE_DATE, emp.getHireDate());				
		cv.put(KEY_WAGE, emp.getWage());
		cv.put(KEY_PER_DIEM, emp.getPerDiem());
		cv.put(KEY_OCCUPATION, emp.getOccupation());
		cv.put(KEY_PAY_GROUP, emp.getPayGroup());
		cv.put(KEY_UNION_CODE, emp.getUnionCode());
		cv.put(KEY_WC_STATE, emp.getWcState());
		cv.put(KEY_CRAFT_CODE, emp.getCraftCode());
		cv.put(KEY_WORKER_CLASS, emp.getWorkerClass());
		cv.put(KEY_CUSTOM_LISTS1_PRIV, emp.getCustomList1Priv());
		cv.put(KEY_CUSTOM_LISTS2_PRIV, emp.getCustomList2Priv());
		cv.put(KEY_CUSTOM_LISTS3_PRIV, emp.getCustomList3Priv());
		cv.put(KEY_IGNORE_TIME_ROUNDING, emp.getIgnoreTimeRounding());
		cv.put(KEY_FACIAL_RECOGNITION_PRIV, emp.getFacialRecognitionPriv());
		cv.put(KEY_RFID_VALUE, emp.rfidValue);
		cv.put(KEY_SHOW_APPROVAL, emp.showapproval);
		// These flags are turned into 1 or 0 here, the same encoding the batch insert uses.
		cv.put(KEY_IS_RECOVER, emp.isRecover() ? 1 : 0);
		cv.put(KEY_IS_RAPID_ENTRY, emp.isRapidEntry() ? 1 : 0);
		cv.put(KEY_DEFAULT_CUSTOM_LISTS1, emp.getDefaultCustList1());
		cv.put(KEY_DEFAULT_CUSTOM_LISTS2, emp.getDefaultCustList2());
		cv.put(KEY_DEFAULT_CUSTOM_LISTS3, emp.getDefaultCustList3());
		cv.put(KEY_DELETE_RECORDS, emp.isDeleteRecords() ? 1 : 0);
		
		// SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing, which is
		// the signal updateEmployeeDataWithJson checks.
		return myDataBase.insert(EMPLOYEE_TABLE_NAME, null, cv);
	}

	/**
	 * Delete all records of the job_employee table. (delete data, not "isdelete")
	 */
	public void clearJobEmployeeRecords() {
		// Removes every row without a transaction; a null where clause matches all rows, and the
		// returned count is only logged. Unlike updateJobEmployeeDataWithJson, nothing here
		// reports failure to the caller.
		try {
			open();
			int rows = myDataBase.delete(JOB_EMPLOYEE_TABLE_NAME, null, null);
			Log.d(TAG, "Number of  deleted records: " + rows);

		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/**
	 * Appends the given links in one transaction without clearing the table first, so a caller
	 * wanting a replace must clear it beforehand, for example with clearJobEmployeeRecords. Only
	 * SQLiteException is caught; other runtime errors propagate after the finally block has ended
	 * the transaction unsuccessfully and closed the database.
	 */
	public void updateJobEmployeeData(Vector<JobEmployee> data) {
		int i = 0;
		UtilsTime.setBeginTime();
		//this is faster method for a heavy load, it writes to db with a transaction
		int size = data.size();
		try {
			open();
			myDataBase.beginTransaction();
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");
			String sql = "INSERT INTO " + JOB_EMPLOYEE_TABLE_NAME
					+ " (" + KEY_EMPLOYEE_ID
					+ ", " + KEY_JOB_ID + ") VALUES (?, ?)";
			SQLiteStatement stmt = myDataBase.compileStatement(sql);
			// Each link is bound by position, employee id first to match the column list, and the
			// bindings are cleared after every execute.
			for (i = 0; i < size; i++) {
				JobEmployee je = data.elementAt(i);
				stmt.bindLong(1, je.getEmployeeId());
				stmt.bindLong(2, je.getJobId());

				stmt.execute();
				stmt.clearBindings();
			}
			// Reached only when every link was inserted; otherwise the batch is rolled back in
			// finally.
			myDataBase.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			endTransactionIfStarted();
			close();
		}
		UtilsTime.getEndTime("Finished JobEmployee update", true);
	}

	/**
	 * Delete table pass in, then re-add records to the table.
	 * Delete data, not "isdelete"
	 * @param data
	 * @return a Result with the message and state
	 */
	public ReturnResults updateJobEmployeeDataWithJson(List<JobEmployee> data) {
		// Replace-style load: the delete and all inserts share one transaction. Any early return
		// skips setTransactionSuccessful, so the finally block rolls back both the delete and the
		// rows already added. For example, three links with the second failing give a failure
		// result and an unchanged table; an empty list commits an empty table with "Total records
		// added = 0".
		int i = 0;

		try {
			open();
			myDataBase.beginTransaction();

			// Existing rows are deleted inside the transaction, so a failed insert rolls the
			// delete back too and the table keeps its old contents.
			ReturnResults results = deleteAllRecordsInTable(JOB_EMPLOYEE_TABLE_NAME);
			// A failed delete is handed back as it came, before any insert is tried.
			if(Is.NOT(results.isSuccessful)) {
				return results;
			}

			// Stops at the first row the insert helper reports as -1; i counts only successful
			// inserts and feeds the success message.
			for(JobEmployee jobEmp : data) {
				long rowId = updateJobEmployeeData(jobEmp);
				if(rowId == -1) {
					return new ReturnResults("Failed to enter in: " + JOB_EMPLOYEE_TABLE_NAME, false);
				} else {
					i++;
				}
			}

			myDataBase.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			// The return value is fixed here, but the finally block still runs first, ending the
			// transaction without a commit and closing the database.
			return new ReturnResults("Failed to enter in: " + JOB_EMPLOYEE_TABLE_NAME, false);
		} finally {
			endTransactionIfStarted();
			close();
		}

		// This success result is reached only when every insert was committed.
		return new ReturnResults("Updated JobEmployee Table.  Total records added = " + i, true);
	}
	

	/**
	 * Delete records and refresh with new records.
	 * (Delete data, not "isDelete") 
	 * @param empTable
	 * @return a Result with the message and state
	 */
	public ReturnResults updateEmployeeDataWithJson(List<Employee> empTable) {
		// Same replace pattern as updateJobEmployeeDataWithJson, applied to the employee table:
		// the delete and every updateEmployeeJson insert commit together or not at all, and the
		// count in the message is the number of employees inserted.
		int i = 0;

		try {
			open();
			myDataBase.beginTransaction();

			ReturnResults results = deleteAllRecordsInTable(EMPLOYEE_TABLE_NAME);
			if(Is.NOT(results.isSuccessful)) {
				return results;
			}

			for(Employee employee : empTable) {
				long rowId = updateEmployeeJson(employee);
				if(rowId == -1) {
					return new ReturnResults("Failed to enter in: " + EMPLOYEE_TABLE_NAME, false);
				} else {
					i++;
				}
			}

			myDataBase.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return new ReturnResults("Failed to enter in: " + EMPLOYEE_TABLE_NAME, false);
		} finally {
			endTransactionIfStarted();
			close();
		}

		return new ReturnResults("Updated Employee Table.  Total records added = " + i, true);
	}
	
	/**
	 * Add a row to the job_employee table.
	 * @param jobEmp The record object
	 * @return The rowid, -1 if there is a problem
	 */
	private long updateJobEmployeeData(JobEmployee jobEmp) {
		// Needs the database already open inside the caller's transaction; the capacity of 2
		// matches the two columns put.
		ContentValues cv = new ContentValues(2);
		cv.put(KEY_EMPLOYEE_ID, jobEmp.getEmployeeId());
		cv.put(KEY_JOB_ID, jobEmp.getJobId());
		return myDataBase.insert(JOB_EMPLOYEE_TABLE_NAME, null, cv);
	}

	/**
	 * Looks up by PIN; like the badge and RFID lookups below, it returns the first matching
	 * employee as a reduced record, or null when none matches or the read fails.
	 */
	public Employee findEmployeeByPin(String pin) {
		return findEmployeeByPinOrId(pin, KEY_PIN);
	}

	/**
	 * Matches against the barcodeScannerId column.
	 */
	public Employee findEmployeeByBadgeScannerId(String badgeId) {
		return findEmployeeByPinOrId(badgeId, KEY_BARCODE_SCANNER_ID);
	}

	/**
	 * Matches against the rfidValue column.
	 */
	public Employee findEmployeeByRfidValue(String rfId) {
		return findEmployeeByPinOrId(rfId, KEY_RFID_VALUE);
	}

	/**
	 * Return a single Employee object, given a value of the given column
	 * @param pinId value to match
	 * @param where column to match against
	 * @return Employee record 
	 */
	private Employee findEmployeeByPinOrId(String pinId, String where) {
		// The match value goes in as a selection argument while the column name is concatenated,
		// so the SQL text only ever holds the column constants passed by the three public lookups.
		// When several rows match, all are converted but only the first is returned.
		Employee employeeRecord = null;
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, EMPLOYEE_TABLE_NAME, null, where + "=?",
					new String[] { pinId }, null, null, null, null);
			// No match returns null here, whereas findEmployeeById returns an empty Employee in
			// the same case.
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return employeeRecord;				
			}

			Vector<Employee> employee = readCursorAndReturnEmployeeRecord(
					c, false);
			employeeRecord = employee.elementAt(0);
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return null;
		} catch (IllegalStateException e) {
			Log.e(TAG, "can't open database", e);
			// The IllegalStateException is both logged and passed to
			// UtilsMisc.throwSilentException before null is returned.
			UtilsMisc
					.throwSilentException("EmployeeManager|readCursorAndReturnEmployeeRecord|IllegalStateException: "
							+ e.getLocalizedMessage());
			return null;
		} catch (IllegalArgumentException e) {
			// Raised when getColumnIndexOrThrow finds a column missing from the employee table,
			// hence the format message.
			Log.e(TAG, "incorrect database format", e);
			return null;
		} finally {
			close();
		}
		return employeeRecord;
	}

	/**
	 * Return a single Employee object, given the employee id.
	 * @return Employee record 
	 */
	public Employee findEmployeeById(int id) {
		return findEmployeeById(id, false);
	}
	
	/**
	 * Return a single Employee object, given the employee id.
	 * @return Employee record 
	 * 
	 *         true : full employee record, false : simple employee record
	 */
	public Employee findEmployeeById(int id, boolean isFullEmployee) {
		// Callers must tell three outcomes apart: the stored Employee when the id exists, an empty
		// new Employee() when it does not, and null when the database or cursor read fails. The
		// int id is concatenated into the where clause, so only a number can reach the SQL.
		Cursor c;
		Employee employeeRecord = null;
		try {
			open();
			c = myDataBase.query(true, EMPLOYEE_TABLE_NAME, null, KEY_ID + "="
					+ id, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return new Employee();
			}

			Vector<Employee> employee = readCursorAndReturnEmployeeRecord(c,
					isFullEmployee);
			// If several rows carry the same id, only the first converted record is returned.
			employeeRecord = employee.elementAt(0);
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return null;
		} catch (IllegalStateException e) {
			Log.e(TAG, "can't open database", e);
			UtilsMisc
					.throwSilentException("EmployeeManager|readCursorAndReturnEmployeeRecord|IllegalStateException: "
							+ e.getLocalizedMessage());
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			return null;
		} finally {
			close();
		}
		return employeeRecord;
	}

	/**
	 * Take a Cursor input and convert the data to Employee objects.
	 * @param c
	 * @param isFullEmployee
	 *            true : full employee false : simple employee (only the
	 *            information need when select an employee)
	 * @return
	 *         false : return simple employee record. 
	 *         true : return full employee record.
	 */
	private Vector<Employee> readCursorAndReturnEmployeeRecord(Cursor c,
			boolean isFullEmployee) {
		// Every column index is resolved up front, even those the reduced branch never reads, so a
		// table missing any of these columns throws IllegalArgumentException before the first row
		// is converted.
		int empCodeIndex = c.getColumnIndexOrThrow(KEY_EMP_CODE);
		int firstNameIndex = c.getColumnIndexOrThrow(KEY_FIRST_NAME);
		int middleNameIndex = c.getColumnIndexOrThrow(KEY_MIDDLE_NAME);
		int lastNameIndex = c.getColumnIndexOrThrow(KEY_LAST_NAME);
		int pinIndex = c.getColumnIndexOrThrow(KEY_PIN);
		int addressIndex = c.getColumnIndexOrThrow(KEY_ADDRESS);
		int cityIndex = c.getColumnIndexOrThrow(KEY_CITY);
		int stateIndex = c.getColumnIndexOrThrow(KEY_STATE);
		int zipIndex = c.getColumnIndexOrThrow(KEY_ZIP);
		int countryIndex = c.getColumnIndexOrThrow(KEY_COUNTRY);
		int phoneIndex = c.getColumnIndexOrThrow(KEY_PHONE);
		int cellIndex = c.getColumnIndexOrThrow(KEY_CELL);
		int managerIndex = c.getColumnIndexOrThrow(KEY_MANAGER);
		int setCodesIndex = c.getColumnIndexOrThrow(KEY_SET_COST_CODE);
		int setJobsIndex = c.getColumnIndexOrThrow(KEY_SET_JOBS);
		int addjobIndex = c.getColumnIndexOrThrow(KEY_ADD_JOBS);
		int addEmployeesIndex = c.getColumnIndexOrThrow(KEY_ADD_EMPLOYEES);
		int editTimeIndex = c.getColumnIndexOrThrow(KEY_EDIT_TIMES);
		int allocateTimeIndex = c.getColumnIndexOrThrow(KEY_ALLOCATE_TIMES);
		int languageValIndex = c.getColumnIndexOrThrow(KEY_LANGUAGE_VAL);
		int clockInOtherIndex = c.getColumnIndexOrThrow(KEY_CLOCK_IN_OTHER);
		int viewTimeStampsIndex = c.getColumnIndexOrThrow(KEY_VIEW_TIMESTAMPS);
		int ignoreRestrictionsIndex = c
				.getColumnIndexOrThrow(KEY_IGNORE_RESTRICTIONS);
		int trackEquipmentIndex = c.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
		int addFieldNotesIndex = c.getColumnIndexOrThrow(KEY_ADD_FIELD_NOTES);
		int barcodeIndex = c.getColumnIndexOrThrow(KEY_BARCODE_SCANNER_ID);
		int signOffIndex = c.getColumnIndexOrThrow(KEY_SIGN_OFF);
		int timeTypeIndex = c.getColumnIndexOrThrow(KEY_TIME_TRACKING_TYPE);
		int formXPressIndex = c.getColumnIndexOrThrow(KEY_FORMS_XPRESS);
		int emailIndex = c.getColumnIndexOrThrow(KEY_EMAIL);
		int divisionIndex = c.getColumnIndexOrThrow(KEY_DIVISION);
		int departmentIndex = c.getColumnIndexOrThrow(KEY_DEPARTMENT);
		int emergencyContactIndex = c
				.getColumnIndexOrThrow(KEY_EMERGENCY_CONTACT);
		int emergencyPhoneIndex = c.getColumnIndexOrThrow(KEY_EMERGENCY_PHONE_);
		int relationshipIndex = c.getColumnIndexOrThrow(KEY_RELATIONSHIP);
		int hireDateIndex = c.getColumnIndexOrThrow(KEY_HIRE_DATE);
		int wageIndex = c.getColumnIndexOrThrow(KEY_WAGE);
		int perDiemIndex = c.getColumnIndexOrThrow(KEY_PER_DIEM);
		int occupationIndex = c.getColumnIndexOrThrow(KEY_OCCUPATION);
		int payGroupIndex = c.getColumnIndexOrThrow(KEY_PAY_GROUP);
		int unionCodeIndex = c.getColumnIndexOrThrow(KEY_UNION_CODE);
		int wcStateIndex = c.getColumnIndexOrThrow(KEY_WC_STATE);
		int craftCodeIndex = c.getColumnIndexOrThrow(KEY_CRAFT_CODE);
		int workerClassIndex = c.getColumnIndexOrThrow(KEY_WORKER_CLASS);
		int customList1PrivIndex = c.getColumnIndexOrThrow(KEY_CUSTOM_LISTS1_PRIV);
		int customList2PrivIndex = c.getColumnIndexOrThrow(KEY_CUSTOM_LISTS2_PRIV);
		int customList3PrivIndex = c.getColumnIndexOrThrow(KEY_CUSTOM_LISTS3_PRIV);
		int ignoreTimeRoundingIndex = c.getColumnIndexOrThrow(KEY_IGNORE_TIME_ROUNDING);
		int facialRecognitionPrivIndex = c.getColumnIndexOrThrow(KEY_FACIAL_RECOGNITION_PRIV);
		int rfidValueIndex = c.getColumnIndexOrThrow(KEY_RFID_VALUE);
		int showApprovalIndex = c.getColumnIndexOrThrow(KEY_SHOW_APPROVAL); 
		int isRecoverIndex = c.getColumnIndexOrThrow(KEY_IS_RECOVER); 
		int isRapidEntryIndex = c.getColumnIndexOrThrow(KEY_IS_RAPID_ENTRY); 
		int defaultCustomList1Index = c.getColumnIndexOrThrow(KEY_DEFAULT_CUSTOM_LISTS1); 
		int defaultCustomList2Index = c.getColumnIndexOrThrow(KEY_DEFAULT_CUSTOM_LISTS2);
		int defaultCustomList3Index = c.getColumnIndexOrThrow(KEY_DEFAULT_CUSTOM_LISTS3);
		int deleteRecordsIndex = c.getColumnIndexOrThrow(KEY_DELETE_RECORDS);
		
		int id, customList1Priv, customList2Priv, customList3Priv, ignoreTimeRounding, facialRecognitionPriv, showapproval, is_recover, is_rapid_entry, defaultCustomList1, defaultCustomList2, defaultCustomList3, deleteRecords;
		boolean manager, setCodes, setJobs, addemployees, addJobs, editTime, allocateTime;
		boolean clockInOther, viewTimeStamps,  ignoreRestrictions, trackEquipment, addFieldNotes, signOff;  
		short languageVal;
		String  empCode, firstName , middleName , lastName, pin, address, city, state, zip, country, phone, cell;  
		String barcodeScannerId, rfidValue; 
		
		int  timeTrackingType;
		boolean formsXPress;
		String email, division, department, emergencyPhone, emergencyContact, relationship, hireDate, occupation, payGroup, unionCode, wcState, craftCode, workerClass;
		double wage, perDiem;
		
		
		Vector<Employee> employeeList = new Vector<Employee>();
		// Do-while: the first row is read before any move, so callers must have checked the count
		// and called moveToFirst, as every caller here does.
		do {
			// The full record adds fifteen contact and payroll columns, email through workerClass
			// including wage and perDiem, and uses the longer Employee constructor; the reduced
			// record skips them and is what the PIN, badge, RFID and time-range lookups return.
			if (isFullEmployee) {
				// The id comes from column 0 by position, not from the _id index; in the
				// time-range join the employee table is listed first, so column 0 is still
				// employee._id.
				id = c.getInt(0);
				empCode = c.getString(empCodeIndex);
				firstName = c.getString(firstNameIndex);
				middleName = c.getString(middleNameIndex);
				lastName = c.getString(lastNameIndex);
				pin = c.getString(pinIndex);
				address = c.getString(addressIndex);
				city = c.getString(cityIndex);
				state = c.getString(stateIndex);
				zip = c.getString(zipIndex);
				country = c.getString(countryIndex);
				phone = c.getString(phoneIndex);
				cell = c.getString(cellIndex);
				// Only exactly 1 counts as true; 0, 2 or a NULL column, which getInt reads as 0,
				// all give false.
				manager = (c.getInt(managerIndex) == 1) ? true : false;
				setCodes = (c.getInt(setCodesIndex) == 1) ? true : false;
				setJobs = (c.getInt(setJobsIndex) == 1) ? true : false;
				addJobs = (c.getInt(addjobIndex) == 1) ? true : false;
				addemployees = (c.getInt(addEmployeesIndex) == 1) ? true : false;
				allocateTime = (c.getInt(allocateTimeIndex) == 1) ? true : false;
				editTime = (c.getInt(editTimeIndex) == 1) ? true : false;
				// Cast to short, so a stored value outside the short range would wrap.
				languageVal = (short) c.getInt(languageValIndex);
				clockInOther = (c.getInt(clockInOtherIndex) == 1) ? true : false;
				viewTimeStamps = (c.getInt(viewTimeStampsIndex) == 1) ? true : false;
				ignoreRestrictions = (c.getInt(ignoreRestrictionsIndex) == 1) ? true : false;
				trackEquipment = (c.getInt(trackEquipmentIndex) == 1) ? true : false;
				addFieldNotes = (c.getInt(addFieldNotesIndex) == 1) ? true : false;
				barcodeScannerId = c.getString(barcodeIndex);
				signOff = (c.getInt(signOffIndex) == 1) ? true : false;
				timeTrackingType = c.getInt(timeTypeIndex);
				formsXPress = (c.getInt(formXPressIndex) == 1) ? true : false;
				email = c.getString(emailIndex);
				division = c.getString(divisionIndex);
				department = c.getString(departmentIndex);
				emergencyContact = c.getString(emergencyContactIndex);
				emergencyPhone = c.getString(emergencyPhoneIndex);
				relationship = c.getString(relationshipIndex);
				hireDate = c.getString(hireDateIndex);
				wage = c.getDouble(wageIndex);
				perDiem = c.getDouble(perDiemIndex);
				occupation = c.getString(occupationIndex);
				payGroup = c.getString(payGroupIndex);
				unionCode = c.getString(unionCodeIndex);
				wcState = c.getString(wcStateIndex);	
				craftCode = c.getString(craftCodeIndex);
				workerClass = c.getString(workerClassIndex);
				customList1Priv = c.getInt(customList1PrivIndex);
				customList2Priv = c.getInt(customList2PrivIndex);
				customList3Priv = c.getInt(customList3PrivIndex);
				ignoreTimeRounding = c.getInt(ignoreTimeRoundingIndex);
				facialRecognitionPriv = c.getInt(facialRecognitionPrivIndex);
				rfidValue = c.getString(rfidValueIndex);
				showapproval = c.getInt(showApprovalIndex);
				is_recover = c.getInt(isRecoverIndex);
				is_rapid_entry = c.getInt(isRapidEntryIndex);
				defaultCustomList1 = c.getInt(defaultCustomList1Index);
				defaultCustomList2 = c.getInt(defaultCustomList2Index);
				defaultCustomList3 = c.getInt(defaultCustomList3Index);
				deleteRecords = c.getInt(deleteRecordsIndex);
				
				// Arguments are positional, so a new column needs a read here, a matching
				// constructor parameter and an entry in both insert paths.
				employeeList.add(new Employee(id, empCode, firstName,
						middleName, lastName, pin, address, city, state, zip,
						country, phone, cell, manager, setCodes, setJobs,
						addJobs, addemployees, allocateTime, editTime,
						languageVal, clockInOther, viewTimeStamps,
						ignoreRestrictions, trackEquipment, addFieldNotes,
						barcodeScannerId, signOff, timeTrackingType, formsXPress,
						email, division, department, emergencyContact, emergencyPhone,
						relationship, hireDate, wage, perDiem, occupation,
						payGroup, unionCode, wcState, craftCode, workerClass,
						customList1Priv, customList2Priv, customList3Priv,
						ignoreTimeRounding, facialRecognitionPriv, rfidValue, showapproval, is_recover, is_rapid_entry,
						defaultCustomList1, defaultCustomList2, defaultCustomList3, deleteRecords));
				
			} else {
				// Same reads as the full branch without the contact and payroll columns, so the
				// shorter constructor decides those fields.
				id = c.getInt(0);
				empCode = c.getString(empCodeIndex);
				firstName = c.getString(firstNameIndex);
				middleName = c.getString(middleNameIndex);
				lastName = c.getString(lastNameIndex);
				pin = c.getString(pinIndex);
				address = c.getString(addressIndex);
				city = c.getString(cityIndex);
				state = c.getString(stateIndex);
				zip = c.getString(zipIndex);
				country = c.getString(countryIndex);
				phone = c.getString(phoneIndex);
				cell = c.getString(cellIndex);
				manager = (c.getInt(managerIndex) == 1) ? true : false;
				setCodes = (c.getInt(setCodesIndex) == 1) ? true : false;
				setJobs = (c.getInt(setJobsIndex) == 1) ? true : false;
				addJobs = (c.getInt(addjobIndex) == 1) ? true : false;
				addemployees = (c.getInt(addEmployeesIndex) == 1) ? true : false;
				allocateTime = (c.getInt(allocateTimeIndex) == 1) ? true : false;
				editTime = (c.getInt(editTimeIndex) == 1) ? true : false;
				languageVal = (short) c.getInt(languageValIndex);
				clockInOther = (c.getInt(clockInOtherIndex) == 1) ? true : false;
				viewTimeStamps = (c.getInt(viewTimeStampsIndex) == 1) ? true : false;
				ignoreRestrictions = (c.getInt(ignoreRestrictionsIndex) == 1) ? true : false;
				trackEquipment = (c.getInt(trackEquipmentIndex) == 1) ? true : false;
				addFieldNotes = (c.getInt(addFieldNotesIndex) == 1) ? true : false;
				barcodeScannerId = c.getString(barcodeIndex);
				signOff = (c.getInt(signOffIndex) == 1) ? true : false;
				timeTrackingType = c.getInt(timeTypeIndex);
				formsXPress = (c.getInt(formXPressIndex) == 1) ? true : false;
				customList1Priv = c.getInt(customList1PrivIndex);
				customList2Priv = c.getInt(customList2PrivIndex);
				customList3Priv = c.getInt(customList3PrivIndex);
				ignoreTimeRounding = c.getInt(ignoreTimeRoundingIndex);
				facialRecognitionPriv = c.getInt(facialRecognitionPrivIndex);
				rfidValue = c.getString(rfidValueIndex);
				showapproval = c.getInt(showApprovalIndex);
				is_recover = c.getInt(isRecoverIndex);
				is_rapid_entry = c.getInt(isRapidEntryIndex);
				defaultCustomList1 = c.getInt(defaultCustomList1Index);
				defaultCustomList2 = c.getInt(defaultCustomList2Index);
				defaultCustomList3 = c.getInt(defaultCustomList3Index);
				deleteRecords = c.getInt(deleteRecordsIndex);
				
				employeeList.add(new Employee(id, empCode, firstName,
						middleName, lastName, pin, address, city, state, zip,
						country, phone, cell, manager, setCodes, setJobs,
						addJobs, addemployees, allocateTime, editTime,
						languageVal, clockInOther, viewTimeStamps,
						ignoreRestrictions, trackEquipment, addFieldNotes,
						barcodeScannerId, signOff,
						timeTrackingType, formsXPress, 
						customList1Priv, customList2Priv, customList3Priv,
						ignoreTimeRounding, facialRecognitionPriv, rfidValue, showapproval, is_recover, is_rapid_entry,
						defaultCustomList1, defaultCustomList2, defaultCustomList3, deleteRecords));
			}
		} while (c.moveToNext());

		// One Employee per cursor row in cursor order, so the ORDER BY of the calling query
		// carries through to the vector.
		return employeeList;
	}


	/**
	 * @param empId
	 * @return employee name as "last, first middle"
	 */
	public String getEmployeeFullNameFromId(int empId) {
		// Reads columns 4, 2 and 3 by position, which are last_name, first_name and middle_name in
		// the insert column order: last "B", first "A", middle "C" gives "B, A C". A missing id
		// and a database error both yield "Name Not Found".
		String fullName = "";
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, EMPLOYEE_TABLE_NAME, null, KEY_ID + "="
					+ empId, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return "Name Not Found";
			}
			fullName = c.getString(4) + ", " + c.getString(2) + " "
					+ c.getString(3);
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			fullName = "Name Not Found";
		} finally {
			close();
		}
		return fullName;
	}

	/**
	 * @param jobId
	 * @return true if employee assigned to this job
	 */
	public boolean jobHasRestrictions(int jobId) {
		// True only when at least one job_employee row exists for the job: the where clause
		// already restricts to job_id, and column index 2 is then compared to jobId by position,
		// so the result is true whenever that third column is the job_id column.
		boolean hasAccess = false;
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, JOB_EMPLOYEE_TABLE_NAME, null, KEY_JOB_ID
					+ "=" + jobId, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return false;
			}

			hasAccess = (c.getInt(2) == jobId) ? true : false;

			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			hasAccess = false;
		} finally {
			close();
		}
		return hasAccess;
	}

	/**
	 * Reduced records, sorted by last name and then first name.
	 */
	public Vector<Employee> getEmployeeList() {
		return getEmployeeList(false, true);
	}

	/**
	 * @param fullEmployeeRecord
	 * @param sortByLastName
	 * @return vector of employee objects, null if there are no employees
	 */
	public Vector<Employee> getEmployeeList(boolean fullEmployeeRecord, boolean sortByLastName) {
		// An empty table returns null, but a database or cursor error returns an empty vector, so
		// callers must handle both. Sorting ignores case: with sortByLastName a last name "adams"
		// comes before "Baker" and first name breaks ties; otherwise first name leads.
		Vector<Employee> employeeList = new Vector<Employee>();
		Cursor c;
		try {
			open();

			String order = KEY_FIRST_NAME + " COLLATE NOCASE ASC, " + KEY_LAST_NAME + " COLLATE NOCASE ASC";
			if(sortByLastName) {
				order = KEY_LAST_NAME + " COLLATE NOCASE ASC, " + KEY_FIRST_NAME + " COLLATE NOCASE ASC";
			}
			
			c = myDataBase.query(true, EMPLOYEE_TABLE_NAME, null, null, null,
					null, null, order, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return null;
			}

			employeeList = readCursorAndReturnEmployeeRecord(c,
					fullEmployeeRecord);
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			return employeeList;
		} catch (IllegalStateException e) {
			Log.e(TAG, "can't open database", e);
			UtilsMisc
					.throwSilentException("EmployeeManager|readCursorAndReturnEmployeeRecord|IllegalStateException: "
							+ e.getLocalizedMessage());
			return employeeList;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
			return employeeList;
		} finally {
			close();
		}
		return employeeList;
	}

	/**
	 * @param employeeId
	 * @param appActivityId
	 * @return true if employee assigned to this job
	 */
	public boolean employeeHasJobAccess(int employeeId, int appActivityId) {
		// True when a job_employee row pairs this employee with this job; both ids are ints
		// concatenated into the where clause. A database error reads as no access.
		boolean hasAccess = false;
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, JOB_EMPLOYEE_TABLE_NAME, null, KEY_JOB_ID
					+ "=" + appActivityId + " AND " + KEY_EMPLOYEE_ID + "="
					+ employeeId, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return hasAccess;
			}

			hasAccess = true;
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			hasAccess = false;
		} finally {
			close();
		}
		return hasAccess;
	}

	/**
	 * Check to see if the given employee id has any job level restrictions
	 * @param employeeId
	 * @return True/False if the employee has restrictions
	 */
	public boolean employeeHasRestrictions(int employeeId) {
		// True when the employee appears in at least one job_employee row; false when in none or
		// on a database error.
		boolean hasRestrictions = false;
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, JOB_EMPLOYEE_TABLE_NAME, null, KEY_EMPLOYEE_ID + "=" + employeeId, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return hasRestrictions;
			}

			hasRestrictions = true;
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			hasRestrictions = false;
		} finally {
			close();
		}
		return hasRestrictions;
	}

	/**
	 * @param employeeId
	 * @param appActivityId
	 * @return true if employee is assigned to this job
	 */
	public boolean empAuthorizedForJob(int employeeId, int appActivityId) {
		// Runs the same query as employeeHasJobAccess and gives the same answer, with a database
		// error read as not authorized.
		boolean authorized = false;
		Cursor c;
		try {
			open();
			c = myDataBase.query(true, JOB_EMPLOYEE_TABLE_NAME, null, KEY_JOB_ID
					+ "=" + appActivityId + " AND " + KEY_EMPLOYEE_ID + "="
					+ employeeId, null, null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return authorized;
			}

			authorized = true;
			c.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			authorized = false;
		} finally {
			close();
		}
		return authorized;
	}

	/**
	 * Return unique list of employee records, given a date range of time
	 * records with the given isDelete status
	 * @param year
	 * @param moth
	 * @param day
	 * @param isDelete
	 *            : which status go to search
	 * @return
	 */
	public Vector<Employee> getEmployeeListByTimeRange(int year, int moth,
			int day, int endYear, int endMonth, int endDay, int isDelete) {
		// The end date picks one of two query shapes: all three end parts zero means an exact
		// match on one day, anything else an inclusive range. Both join employee to time_record on
		// employee id, keep only time records with the given isDelete value, and group by employee
		// id so each employee appears once, sorted by last then first name without regard to case.
		Vector<Employee> employeeList = new Vector<Employee>();
		String sqlString = "";
		Cursor c;

		// build SQL query
		if (endYear == 0 && endMonth == 0 && endDay == 0) {
			sqlString = sqlString
					+ SQLiteQueryBuilder.buildQueryString(true,
							EMPLOYEE_TABLE_NAME + ", time_record",
							null, EMPLOYEE_TABLE_NAME + "." + KEY_ID
									+ "=time_record." + KEY_EMPLOYEE_ID
									+ " AND year=" + year + " AND month="
									+ moth + " AND day=" + day
									+ " AND isDelete=" + isDelete,
							EMPLOYEE_TABLE_NAME + "." + KEY_ID, null,
							KEY_LAST_NAME + " COLLATE NOCASE ASC, "
									+ KEY_FIRST_NAME + " COLLATE NOCASE ASC",
							null);
		} else {

			// Dates are packed as year*10000 + month*100 + day so a single integer comparison
			// orders them: year 1, month 2, day 3 becomes 10203, and the first day of year 2,
			// 20101, is above the last day of year 1, 11231. The same formula is applied to the
			// time_record columns inside the SQL.
			sqlString = sqlString
					+ SQLiteQueryBuilder.buildQueryString(true,
							EMPLOYEE_TABLE_NAME + ", time_record",
							null, EMPLOYEE_TABLE_NAME + "." + KEY_ID
									+ "=time_record." + KEY_EMPLOYEE_ID
									+ " AND (year*10000 + month*100 + day) >= "
									+ (year * 10000 + moth * 100 + day)
									+ " AND (year*10000 + month*100 + day)<="
									+ (endYear * 10000 + endMonth * 100 + endDay)
									+ " AND isDelete=" + isDelete,
							EMPLOYEE_TABLE_NAME + "." + KEY_ID, null,
							KEY_LAST_NAME + " COLLATE NOCASE ASC, "
									+ KEY_FIRST_NAME + " COLLATE NOCASE ASC",
							null);
		}

		try {
			open();
			c = myDataBase.rawQuery(sqlString, null);
			if (c.getCount() == 0 || !c.moveToFirst()) {
				c.close();
				return employeeList;
			} else {
				// The reader ignores company_id, so a second pass over the same cursor copies it
				// into each Employee.
				employeeList = readCursorAndReturnEmployeeRecord(c, false);
				// need to read in the company ID from time record
				int i = 0;
				// The second pass relies on the reader having produced exactly one Employee per
				// row in the same order, so element i matches row i.
				c.moveToFirst();
				int indexCompId = c.getColumnIndex("company_id");
				do {
					employeeList.elementAt(i).setCompanyId(c.getInt(indexCompId));
					i++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLiteException e) {
			// Caught errors are logged and the vector is returned as it stands: empty if
			// conversion had not finished, or fully built if only the company pass failed.
			Log.e(TAG, "can't open database", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "can't open database", e);
			UtilsMisc
					.throwSilentException("EmployeeManager|readCursorAndReturnEmployeeRecord|IllegalStateException: "
							+ e.getLocalizedMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
		} finally {
			close();
		}
		return employeeList;
	}

	/**
	 * Return unique list of employee records for a single day of time
	 * records with the given isDelete status
	 * @param year
	 * @param month
	 * @param day
	 * @param isDelete
	 *            : which status go to search
	 * @return
	 */
	public Vector<Employee> getEmployeeListByTimeRange(int year, int month,
			int day, int isDelete) {
		// An end date of 0, 0, 0 selects the single-day branch of the full method.
		return getEmployeeListByTimeRange(year, month, day, 0, 0, 0, isDelete);
	}

}
