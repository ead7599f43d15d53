/*
 * Stores timesheets in the local SQLite database and reads them back: writing new entries,
 * building rows for a list display, collecting unsent rows for upload, stamping or clearing sync
 * dates, and removing old sent data. Each parent row in the timesheet table is linked to its
 * detail rows in timesheetdetails by timesheetDigitalId; when a new entry is written, the id
 * returned by the parent insert becomes the detail's timesheetDigitalId. Most methods call open(),
 * work on the inherited myDataBase and call close() before returning. The last-cost-code helpers
 * do not open the database themselves, so their callers must open it first. A row counts as unsent
 * while its syncDate is empty; marking it sent writes a timestamp there, and unmarking writes an
 * empty string back.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.TS_WithSumOfDetails;
import com.galleto.android.dbmodel.Timesheet;
import com.galleto.android.dbmodel.TimesheetDetails;
import com.galleto.android.util.UtilsMisc;
import com.galleto.android.util.UtilsTime;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gives the ManagerUpload base its table name, column list and where clause through the overrides
 * below, and adds the timesheet-specific reads and writes.
 */
public class TimeSheetManager extends ManagerUpload {

	/**
	 * Created lazily by getInstance and then shared by all callers.
	 */
	private static TimeSheetManager instance;    //singleton class 

	/**
	 * Double-checked creation under the class lock. The context from the first call is the one
	 * kept; contexts passed on later calls are ignored.
	 */
	public static TimeSheetManager getInstance(Context context) {
		if (instance == null) {
			synchronized (TimeSheetManager.class) {
				if (instance == null) { //NOPMD
					instance = new TimeSheetManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Keys of the summary map that getDetailsForThisEntry builds and hands to TS_WithSumOfDetails.
	 */
	public static final String SHIFT = "shift";
	public static final String ACTIVITY_NAME = "activityName";
	public static final String ASSET_NAME = "assetName";
	public static final String CUSTOM_LIST_NAME = "customListName";
	public static final String TICKET = "ticket";
	public static final String UNITS = "units";
	
	/**
	 * Keys for the per-pay-type hour totals in that same summary map.
	 */
	public static final String REG_HOURS = "reghours";
	public static final String OT_HOURS = "othours";
	public static final String DT_HOURS = "dthours";
	public static final String HOL_HOURS = "holhours";
	public static final String SICK_HOURS = "sickhours";
	public static final String VAC_HOURS = "vachours";
	public static final String PER_HOURS = "perhours";
	public static final String MISK_HOURS = "miskhours";

	//Pay Types
	public static final int REGULAR = -1;
	/**
	 * Together with REGULAR above, these eight negative ids are the payTypeId values that
	 * getDetailsForThisEntry totals separately. Any other payTypeId adds nothing to the hour
	 * totals.
	 */
	public static final int OVER_TIME_1 = -2;
	public static final int OVER_TIME_2 = -3;
	public static final int HOLIDAY = -4;
	public static final int SICK = -5;
	public static final int VACATION = -6;
	public static final int PER_DIEM = -7;
	public static final int MISC = -8;

	/**
	 * Columns read from the timesheet table, also returned to the base class by getColumns. The
	 * latitude and longitude that loadStaticContentValues writes are not in this list, so reads do
	 * not return them.
	 */
	String[] timesheetFields=
		{"timesheetDigitalId", "companyId", "clockId", 
			"employeeId", "jobId", "dateWorked", 
			"operatorSignId", "operatorSignDate", "syncDate", "note"}; 

	/**
	 * Columns read from timesheetdetails. primaryId is the row key that writeMarkDetailsAsSent and
	 * updateDetailsSignatureInfoInDB use, and timesheetDigitalId links the row to its parent.
	 */
	String[] detailsFields=
		{"primaryId", "timesheetDigitalId", "jobId", 
			"activityId", "assetId",  "payTypeId",  "hours", 
			"units", "customList1Id", "customList2Id", "customList3Id", "syncDate", "note", "dayShift",
			"ticket", "empSignId", "empSignDate"}; 

	public static final String TIMESHEET_TABLE_NAME = "timesheet";
	private static final String ACTIVITY_TABLE_NAME = "cost_code";
	private static final String TIMESHEETDETAILS_TABLE_NAME = "timesheetdetails";
	
	/**
	 * Holds one cost code id per employee, keyed by the employee_id column.
	 */
	private static final String EMPLOYEE_LAST_COST_CODE_TABLE_NAME = "employee_last_cost_code";

	private static final String KEY_PRIMARY_ID = "primaryId";
	private static final String KEY_TIMESHEET_DIGITAL_ID = "timesheetDigitalId";
	private static final String KEY_EMPLOYEE_ID = "employeeId";
	private static final String KEY_COMPANY_ID = "companyId";
	private static final String KEY_CLOCK_ID = "clockId";
	private static final String KEY_DATE_WORKED = "dateWorked";
	private static final String KEY_JOB_ID = "jobId";
	private static final String KEY_OPERATOR_SIGN_ID = "operatorSignId";
	private static final String KEY_OPERATOR_SIGN_DATE = "operatorSignDate";
	private static final String KEY_SYNC_DATE = "syncDate";

	private static final String KEY_ACTIVITY_ID = "activityId";
	private static final String KEY_ASSET_ID = "assetId";
	private static final String KEY_PAY_TYPE_ID = "payTypeId";
	private static final String KEY_HOURS = "hours";
	private static final String KEY_UNITS = "units";
	private static final String KEY_CUSTOM_LIST1_ID = "customList1Id";
	private static final String KEY_CUSTOM_LIST2_ID = "customList2Id";
	private static final String KEY_CUSTOM_LIST3_ID = "customList3Id";
	private static final String KEY_EMPLOYEE_FIRST_NAME = "first_name";
	private static final String KEY_EMPLOYEE_LAST_NAME = "last_name";
	private static final String KEY_EMPLOYEE_MIDDLE_NAME = "middle_name";
	private static final String KEY_NOTE = "note";
	/**
	 * KEY_JOB_NAME and KEY_ACTIVITY_NAME both name the column "name". In the grid join it comes
	 * from the job table, and in getActivityNameFromId it comes from the cost_code row.
	 */
	private static final String KEY_JOB_NAME = "name";
	private static final String KEY_ACTIVITY_NAME = "name";
	private static final String KEY_DAY_SHIFT = "dayShift";
	private static final String KEY_TICKET = "ticket";
	/**
	 * Primary key column of the cost_code table; getActivityNameFromId matches activity ids
	 * against it.
	 */
	private static final String KEY_ACTIVITY_TABLE_ID = "_id";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";

	private static final String KEY_EMP_SIGN_ID = "empSignId";
	private static final String KEY_EMP_SIGN_DATE = "empSignDate";
	/**
	 * Columns of the last-cost-code table: employee_id is matched in the where clauses, and
	 * cost_code_id holds the value.
	 */
	private static final String KEY_COST_CODE_ID = "cost_code_id";
	private static final String KEY_EMPLOYEE_LAST_COST_CODE_TABLE_ID = "employee_id";



	/**
	 * Private, so instances come only from getInstance.
	 */
	private TimeSheetManager(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TIMESHEET_TABLE_NAME;
	}

	@Override
	protected String[] getColumns() {
		return timesheetFields;
	}

	@Override
	protected String getWhereClause() {
		return null;
	}

	@Override
	public boolean successfulUploadOfJson() {    //on interface, not used for Timesheets yet
		return false;
	}

	/**
	 * Returns timesheets whose dateWorked falls from the start of startDate to the last second of
	 * endDate, joined with the employee and job names, each carrying summed details. An employeeId
	 * of -1 selects every employee. Returns null rather than an empty list when nothing matches.
	 * The comparison is on text, so the date strings must have the same form as stored dateWorked
	 * values.
	 */
	public List<TS_WithSumOfDetails> readTimesheetForGridDisplay(String startDate, String endDate, 
			int employeeId, boolean showAll) {

		// The employee filter is written into the SQL text; the two date bounds are the only bound
		// arguments.
		String clause = " AND employeeId='"+employeeId+"' ";
		if (employeeId==-1)   //-1 selects all employees
			clause="";

		//this will check the end date at 23:59:59 - so it will include all records of that day
		String whereClauseWithStartAndEndDate;
		// showAll false keeps rows with an empty syncDate, and showAll true keeps rows with a
		// non-empty one. A row with a NULL syncDate matches neither branch, because any comparison
		// with NULL is not true in SQL.
		if (!showAll) {// show unsent ONLY
			whereClauseWithStartAndEndDate = 
					"WHERE dateWorked BETWEEN ? AND ? "+clause+
							"AND syncDate='' order by dateWorked";
		} else {
			whereClauseWithStartAndEndDate = 
					"WHERE dateWorked BETWEEN ? AND ? "+clause+ 
							"AND syncDate !='' order by dateWorked";
		}

		// LEFT JOINs keep timesheets whose employee or job row is missing. Their name columns come
		// back null, and Java string joining then shows them as the text "null".
		String selectQuery = "SELECT " + TIMESHEET_TABLE_NAME + ".*, " +
				"employee." + KEY_EMPLOYEE_LAST_NAME + "," +
				"employee." + KEY_EMPLOYEE_FIRST_NAME + ", " +
				"employee." + KEY_EMPLOYEE_MIDDLE_NAME + ", " +
				"job." + KEY_JOB_NAME + 
				" FROM " + TIMESHEET_TABLE_NAME +

				" LEFT JOIN employee ON " +
				TIMESHEET_TABLE_NAME + "." + KEY_EMPLOYEE_ID+ " = employee._id" +
	
				" LEFT JOIN job ON " +
				TIMESHEET_TABLE_NAME + "." + KEY_JOB_ID+ " = job._id ";

		open();

		UtilsTime.getChanceTime(" ENTERED rawQuery ");

		// The padding turns the two day strings into the first and last second of the range, so
		// every entry on endDate is included.
		Cursor cursor = myDataBase.rawQuery(selectQuery + whereClauseWithStartAndEndDate,
				new String[] {startDate + " 00:00:00", endDate + " 23:59:59"});

		// Each row is built with needEmpAndJob true, because this query supplies the name columns.
		// Each row also runs one more details query for its own summary.
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				UtilsTime.getChanceTime(" Exit rawQuery - Populate timesheet");

				List<TS_WithSumOfDetails> tList = new ArrayList<TS_WithSumOfDetails>();
				do { 
					tList.add(populateOneTimeSheetWithSumOfDetailsFromDb(cursor, true)); 
				} while (cursor.moveToNext()); 
				cursor.close();
				close();

				UtilsTime.getChanceTime(" Exit Populate timesheet");

				return tList; 
			}
		}
		// No rows matched, or the cursor could not move to the first row.
		cursor.close();
		close(); 
		return null; // no Timesheets match those criteria 
	}

	/**
	 * Sums the hours of every detail into per-pay-type totals, and sums units across all details
	 * regardless of pay type. For example, details REGULAR 8, OVER_TIME_1 2 and REGULAR 1.5 give
	 * reghours from 9.5, othours from 2 and the other totals from 0. Activity, asset and ticket
	 * become "Multiple" when there is more than one detail, while shift and the custom list names
	 * come from the first detail only.
	 */
	private HashMap<String, String> getDetailsForThisEntry(int timesheetDigitalId) {
		HashMap<String, String> sumOfDetails = new HashMap<String, String>();
		List<TimesheetDetails> list = readTimeSheetDetailsById(timesheetDigitalId);

		// With no details, the caller gets a map without any of the keys, so lookups on it return
		// null.
		if (list.size()<1)
			return new HashMap<String, String>(); 

		float reg=0.0f, ot=0.0f, dt=0.0f, hol=0.0f, sick=0.0f, vac=0.0f, per=0.0f, misk=0.0f;
		float units = 0.0f;
		int paytypeByKey;

		for (TimesheetDetails details : list) {

			paytypeByKey = details.getPayTypeId();  
			// A detail whose pay type is not one of the eight ids still adds its units at the end
			// of this loop.
			switch (paytypeByKey) {
			case REGULAR: reg=reg+details.getHours(); break;
			case OVER_TIME_1: ot=ot+details.getHours(); break;
			case OVER_TIME_2: dt=dt+details.getHours(); break;
			case HOLIDAY: hol=hol+details.getHours(); break;
			case SICK: sick=sick+details.getHours(); break;
			case VACATION: vac=vac+details.getHours(); break;
			case PER_DIEM: per=per+details.getHours(); break;
			case MISC: misk=misk+details.getHours(); break;
			default:
				break;
			}
			units=units+details.getUnits();
		}

		String activityName=getActivityNameFromData(list);
		String assetName = getAssetNameFromData(list);

		sumOfDetails.put(REG_HOURS, UtilsMisc.roundFloat2String(reg));
		sumOfDetails.put(OT_HOURS, UtilsMisc.roundFloat2String(ot));
		sumOfDetails.put(DT_HOURS, UtilsMisc.roundFloat2String(dt));
		sumOfDetails.put(HOL_HOURS, UtilsMisc.roundFloat2String(hol));
		sumOfDetails.put(SICK_HOURS, UtilsMisc.roundFloat2String(sick));
		sumOfDetails.put(VAC_HOURS, UtilsMisc.roundFloat2String(vac));
		sumOfDetails.put(PER_HOURS, UtilsMisc.roundFloat2String(per));
		sumOfDetails.put(MISK_HOURS, UtilsMisc.roundFloat2String(misk));
		sumOfDetails.put(UNITS, UtilsMisc.roundFloat2String(units));
		sumOfDetails.put(ACTIVITY_NAME, activityName);
		sumOfDetails.put(ASSET_NAME, assetName);
		
		sumOfDetails.put(TICKET, getTicketFromData(list));
		// Reading index 0 is possible here because an empty list returned early above.
		sumOfDetails.put(SHIFT, String.valueOf(list.get(0).dayShiftId));		
									
		sumOfDetails.put(CUSTOM_LIST_NAME, getCustomListNameFromData(list));
		return sumOfDetails;
	}

	
	/**
	 * "Multiple" for more than one detail, the detail's own ticket for exactly one, and "Error"
	 * for an empty list or a null element. A null ticket column comes back as null.
	 */
	private String getTicketFromData(List<TimesheetDetails> list) {
		
		if (list.size()>1)
			return "Multiple";
		
		if (list.size()==1) {  //exactly 1 - use its ticket
			if (list.get(0)==null)
				return "Error";
		
			return (list.get(0).ticket);
		} else
			return "Error";
			
	}

	/**
	 * Follows the same rule as getTicketFromData, but resolves the single detail's asset through
	 * getAssetNameFromId, which can return the "Add Asset" label.
	 */
	private String getAssetNameFromData(List<TimesheetDetails> list) {
		
		if (list.size()>1)
			return "Multiple";
		
		if (list.size()==1) {  //exactly 1 - use its asset name
			if (list.get(0)==null)
				return "Error";
		
			return getAssetNameFromId(list.get(0).getAssetId());
		} else
			return "Error";
			
	}

	/**
	 * Looks only at the first detail. list.get(0) throws on an empty list, so the caller must pass
	 * at least one element, as getDetailsForThisEntry does.
	 */
	private String getCustomListNameFromData(List<TimesheetDetails> list) {
		if (list.get(0)!=null)
			return getCustomListNameFromIds(list.get(0).getCustom1(),
					list.get(0).getCustom2(),
						list.get(0).getCustom3());
		else //first details entry is null
			return "";
	}

	/**
	 * Follows the same rule as getTicketFromData, but resolves the single detail through
	 * getActivityNameFromId, so the result can also be "Empty" or null.
	 */
	private String getActivityNameFromData(List<TimesheetDetails> list) {  //open Close here
		
		if (list.size()>1)
			return "Multiple";
		
		if (list.size()==1) {  //exactly 1 - use its activity name
			if (list.get(0)==null)
				return "Error";
		
			return getActivityNameFromId(list.get(0).getActivityId());
		} else
			return "Error";
			
	}

	/**
	 * Reads one timesheet by timesheetDigitalId, limited to one employee unless
	 * employeeIdFromLogin is -1. No names are joined, so needEmpAndJob is false. When nothing
	 * matches, it returns a new empty TS_WithSumOfDetails instead of null.
	 */
	public Timesheet readOneTimeSheetRecordFromDb(int timesheetId, int employeeIdFromLogin ) {

		String clause = " AND employeeId='"+employeeIdFromLogin+"' ";
		if (employeeIdFromLogin==-1)   //-1 selects all employees
			clause="";
		String selection=KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId+" "+clause;

		open();
		Cursor cursor = myDataBase.query(true,
				TIMESHEET_TABLE_NAME, timesheetFields,
				selection, null, null,
				null, null, null);

		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {

				Timesheet t = populateOneTimeSheetFromDb(cursor, false); 
				cursor.close();
				close();

				return t; 
			}
		}
		cursor.close();
		close(); 
		return new TS_WithSumOfDetails(); // no Timesheets match those criteria 
	}


	/**
	 * Collects every timesheet with an empty or NULL syncDate, oldest dateWorked first, for
	 * upload. While ClockState reports that the database must move to a new version, it returns an
	 * empty list. An exception during the query or the loop is swallowed, and the rows added
	 * before it are returned.
	 */
	public List<Timesheet> readUnsentTimeSheetRecordsFromDb() {
		List<Timesheet> tList = new ArrayList<Timesheet>();
		open(); 
		if (ClockState.getInstance(myContext).getDBMustUpdateToNewVersion()) {   
        	close();
            return tList;//Nothing can be sent if the database has to be updated to a new version
        }           
		try {
			Cursor cursor = myDataBase.query(true, 
					TIMESHEET_TABLE_NAME, timesheetFields, 
					"syncDate='' OR syncDate IS NULL order by dateWorked", null, null, null, null, null);
			if (cursor.getCount() != 0) { 
				if (cursor.moveToFirst()) {
					do { 
						tList.add(populateOneTimeSheetFromDb(cursor, false));
					} while (cursor.moveToNext()); 
				} 
			}
			cursor.close();

		} catch (Exception e) {
			//do nothing about this....
		}
		close();
		return tList;
	}

	/**
	 * Collects the unsent detail rows in no set order. A SQLiteException from the query is treated
	 * as a missing table: it is reported through throwSilentException and an empty list is
	 * returned.
	 */
	public List<TimesheetDetails> readUnsentTimeSheetDetailsFromDb() {
		List<TimesheetDetails> detailsList = new ArrayList<TimesheetDetails>();

		open();
		if (ClockState.getInstance(myContext).getDBMustUpdateToNewVersion()) {   
        	close();
            return detailsList;//Nothing can be sent if the database has to be updated to a new version
        } 
		Cursor cursor;
		try {
			cursor = myDataBase.query(true, TIMESHEETDETAILS_TABLE_NAME, 
					detailsFields, 
					"syncDate='' OR syncDate IS NULL", null, null, null, null, null);
		} catch (SQLiteException e) {
			//the details table is missing, which marks the need for an update.
			String message = "Caught Timesheet error: No such table. Error 36857.";
			UtilsMisc.throwSilentException(message);
			close();
			return detailsList;
		}   	
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				do { detailsList.add(populateTimeSheetDetailsFromCursor(cursor)); } 
				while (cursor.moveToNext()); 

				cursor.close();
				close();
				return detailsList;
			}
		}
		cursor.close();
		close();
		return detailsList;
	}

	/**
	 * Gives the asset's name when the id is positive and the asset is found with a non-empty name.
	 * Otherwise, for example for assetId 0 or -1, it gives the "Add Asset" label.
	 */
	public String getAssetNameFromId (int assetId) {
		if (assetId > 0) {
			Asset asset = AssetManager.getInstance(myContext).findAssetById(assetId);
			if (asset != null) {
				if (asset.getName().length()>0)
					return asset.getName();
			}
		}
		return "Add Asset";
	}


	/**
	 * Delegates the three ids to CustomListManager, which builds the combined name text.
	 */
	public String getCustomListNameFromIds (int custom1, int custom2, int custom3) {
		return CustomListManager.getInstance(myContext).getCustomListNames(custom1, custom2, custom3);
	}


	/**
	 * Ids below 1 return "Empty" without a query. A positive id with no cost_code row returns
	 * null, so callers must be ready for null.
	 */
	public String getActivityNameFromId(int id) {
		if (id<1) {return "Empty";} //no activity assigned.  Can't find it by id=-1

		String[] columns = {KEY_ACTIVITY_TABLE_ID, KEY_ACTIVITY_NAME};
		String selection=KEY_ACTIVITY_TABLE_ID+"="+id;
		open();

		Cursor cursor = myDataBase.query(true,
				ACTIVITY_TABLE_NAME, columns,
				selection, null, null,
				null, null, null);
		String activityName;
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {

				activityName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACTIVITY_NAME));

				cursor.close();
				close();

				return activityName;
			}
		}
		cursor.close();
		close(); 
		return null; // no activity matches that id 
	}

	

	/* Same as populateOneTimeSheetFromDb, except it calls getDetailsForThisEntry
	 * which returns a HashMap<String, String> with details for this timesheet entry.
	 * This is used in the displayed list of timesheets. It is slower.
	 */
	private TS_WithSumOfDetails populateOneTimeSheetWithSumOfDetailsFromDb (Cursor cursor, boolean needEmpAndJob) {

		// Every getColumnIndexOrThrow below throws when a column is absent, and the catch turns
		// that into an empty object. With needEmpAndJob true, the cursor must come from the grid
		// join that adds the name columns.
		TS_WithSumOfDetails timesheet = null;
		try{ 

			int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TIMESHEET_DIGITAL_ID)); 
			int companyId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COMPANY_ID)); 
			int clockId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CLOCK_ID)); 
			int employeeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID)); 
			int jobId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID)); 
			String dateWorked = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE_WORKED)); 
			int operatorSignId  = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_OPERATOR_SIGN_ID));
			String operatorSignDate  = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OPERATOR_SIGN_DATE));
			String syncDate  = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNC_DATE));
			String note = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
			// Both stay empty when the cursor carries no joined names.
			String jobName="", empNames="";
			if (needEmpAndJob) {
				jobName =  cursor.getString(cursor.getColumnIndexOrThrow(KEY_JOB_NAME));
				String firstName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_FIRST_NAME));
				String middleName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_MIDDLE_NAME));
				String lastName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_LAST_NAME));
				// Builds "Last, First Middle"; for last "A", first "B" and middle "C" the text is
				// "A, B C".
				empNames = lastName + ", " + firstName +" "+middleName;
			}

			// Runs a separate details query for this timesheet id, with its own open and close.
			HashMap<String, String> detailsValues = getDetailsForThisEntry(id);

			timesheet = new TS_WithSumOfDetails(id, companyId, clockId, 
					employeeId, empNames, jobId, jobName,  
					dateWorked, operatorSignId, operatorSignDate, 
					syncDate, note, detailsValues);  //this one is different
		} catch (Exception e) {
			// On failure the error is reported and a blank TS_WithSumOfDetails is returned, so the
			// caller's list still gets one entry for this row.
			e.printStackTrace();

			String message; 
			message ="USERTIMESHEET425: "+e.getLocalizedMessage();
			UtilsMisc.throwSilentException(message);
			return new TS_WithSumOfDetails();
		}
		return timesheet;
	}

	
	/* Same fields as populateOneTimeSheetWithSumOfDetailsFromDb, without the
	 * summary of details.
	 */
	private Timesheet populateOneTimeSheetFromDb (Cursor cursor, boolean needEmpAndJob) {

		// Reads the parent columns only; the detail summary query is not run.
		Timesheet timesheet = null;
		try{ 
			int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TIMESHEET_DIGITAL_ID)); 
			int companyId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COMPANY_ID)); 
			int clockId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CLOCK_ID)); 
			int employeeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));     
			int jobId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID)); 
			String dateWorked = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE_WORKED)); 
			int operatorSignId  = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_OPERATOR_SIGN_ID));
			String operatorSignDate  = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OPERATOR_SIGN_DATE));
			String syncDate  = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNC_DATE));
			String note = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
			String jobName="", empNames="";
			if (needEmpAndJob) {
				jobName =  cursor.getString(cursor.getColumnIndexOrThrow(KEY_JOB_NAME));
				String firstName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_FIRST_NAME));
				String middleName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_MIDDLE_NAME));
				String lastName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_LAST_NAME));
				empNames = lastName + ", " + firstName +" "+middleName;
			}


			timesheet = new Timesheet(id, companyId, clockId, 
					employeeId, empNames, jobId, jobName,  
					dateWorked, operatorSignId, operatorSignDate, 
					syncDate, note);
		} catch (Exception e) {
			e.printStackTrace();

			String message; 
			message ="USERTIMESHEET4042: "+e.getLocalizedMessage();
			UtilsMisc.throwSilentException(message);
			// A blank Timesheet stands for a row that could not be read.
			return new Timesheet();
		}
		return timesheet;
	}

	/**
	 * Builds one detail from the current cursor row. hours and units are stored as text and parsed
	 * with Float.valueOf, so NULL or non-numeric text throws. The catch then returns an empty
	 * TimesheetDetails.
	 */
	private TimesheetDetails populateTimeSheetDetailsFromCursor (Cursor cursor) {
		TimesheetDetails details = null; 
		try{ 
			int parentKey = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PRIMARY_ID)); 
			int parentId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TIMESHEET_DIGITAL_ID)); 
			int jobId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID)); 
			int activityId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ACTIVITY_ID)); 
			int assetId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ASSET_ID));     
			int payTypeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PAY_TYPE_ID)); 
			float hours = Float.valueOf((cursor.getString(cursor.getColumnIndexOrThrow(KEY_HOURS)))); 

			float units = Float.valueOf((cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNITS)))); 

			int customList1Id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CUSTOM_LIST1_ID));
			int customList2Id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CUSTOM_LIST2_ID));
			int customList3Id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CUSTOM_LIST3_ID));

			String syncDate = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNC_DATE));

			String note = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
			String ticket = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TICKET));  
			int dayShift = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DAY_SHIFT)); 

			int empSignId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMP_SIGN_ID)); 
			String empSignDate = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMP_SIGN_DATE));   

			details = new TimesheetDetails(parentKey, parentId, 
					jobId,  activityId, assetId, payTypeId, 
					hours, units, customList1Id, customList2Id, customList3Id, syncDate, note, dayShift, ticket, empSignId, empSignDate);
		} catch (Exception e) {
			e.printStackTrace();

			String message; 
			message ="USERTIMESHEET_DETAILS4043: "+e.getLocalizedMessage();
			UtilsMisc.throwSilentException(message);
			return new TimesheetDetails();
		}
		return details;
	}

	/**
	 * Returns every detail row for one parent id, or an empty list (never null) when there are
	 * none.
	 */
	public List<TimesheetDetails> readTimeSheetDetailsById(int timesheetId) {

		String selection=KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
		open();
		Cursor cursor = myDataBase.query(true,
				TIMESHEETDETAILS_TABLE_NAME, detailsFields,
				selection, null, null,
				null, null, null);

		List<TimesheetDetails> detailsList = new ArrayList<TimesheetDetails>(); 
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				do { detailsList.add(populateTimeSheetDetailsFromCursor(cursor)); } 
				while (cursor.moveToNext()); 
				cursor.close();
				close();

				return detailsList; 
			}
		}     
		cursor.close();
		close();
		return detailsList; 
	}


	/* Quick checks whether a timesheet or timesheetDetails entry exists
	 * for the given timesheetDigitalId.
	 */
	public boolean doesTimesheetExist(int timesheetId) {

		// Selects all columns only to test whether any row exists; at least one row gives true.
		String selection=KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;

		open();
		Cursor cursor = myDataBase.query(true,
				TIMESHEET_TABLE_NAME, null,
				selection, null, null,
				null, null, null);

		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				cursor.close();
				close();
				return true;
			}
		}
		cursor.close();
		close();
		return false;
	}


	/**
	 * Performs the same existence test against the details table.
	 */
	public boolean doesTimesheetDetailsExist(int timesheetId) {

		String selection=KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
		open();
		Cursor cursor = myDataBase.query(true,
				TIMESHEETDETAILS_TABLE_NAME, null,
				selection, null, null,
				null, null, null);

		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				cursor.close();
				close();
				return true;
			}
		}     
		cursor.close();
		close();
		return false;
	}

	/**
	 * Saves one timesheet entry with one details entry for every selected
	 * employee and every date whose hours are above -1.
	 */
	public void writeTimeSheetToDb(int companyId, int clockId,
			ArrayList<Integer> employeeIdField, 
			int jobIdField,
			ArrayList<DateTime> dateWorked,
			int payTypeId_costField,
			int signatureId,
			String operatorSignDate,
			int empSignId,
			String empSignDate,
			int costCodeActivityIdField,
			int assetField,
			ArrayList<Float> qtyHours_perHoursField, ArrayList<Float> units_miskHoursField,
			int custom1Field,
			int custom2Field,
			int custom3Field,
			String latitudeField, String longitudeField, 
			String noteField, int dayIdField, String ticketField) {

		int rec;

		// Every employee and every date with hours above -1 produce one parent row and one detail
		// row. dateWorked and qtyHours_perHoursField are matched by index, so the hours list must
		// be at least as long as the dates list. For example, 2 employees and 3 dates with hours
		// 8, -1 and 4 give 4 parent rows and 4 detail rows.
		int employeeIdSize = employeeIdField.size();
		int dateSize = dateWorked.size();
		float hours, units = 0.0f; 
		int employeeId;
		String tempDate;

		int timeSheetDigitalId;

		for (rec=0;rec<employeeIdSize;rec++) {
			employeeId=employeeIdField.get(rec);

			for (int date=0; date < dateSize; date++) {

				// Hours of -1 or less skip the date, while 0 is still written as a day worked.
				hours = qtyHours_perHoursField.get(date); 
				if (hours > -1) {  //skip if it's not a day worked

					// This text form is what the grid query's BETWEEN bounds and the dateWorked
					// ordering compare against.
					tempDate = dateWorked.get(date).format("YYYY-MM-DD hh:mm:ss");

					ContentValues tableFieldValues = new ContentValues(loadStaticContentValues
							(companyId, clockId, employeeId, jobIdField, 
									tempDate, signatureId, operatorSignDate, latitudeField, longitudeField));  

					// The row id returned by the parent insert becomes the detail's
					// timesheetDigitalId. If the insert fails, SQLiteDatabase.insert returns -1.
					timeSheetDigitalId = saveTimesheetRecordToDatabase(TIMESHEET_TABLE_NAME, tableFieldValues);

					// units is declared outside both loops, so it carries over between dates and
					// between employees. With a units list of [2] and three dates, all three
					// details get 2; with a null list, every detail gets 0.
					if (units_miskHoursField != null )
						if (units_miskHoursField.size() > date) // otherwise the previous units value is kept
							units = units_miskHoursField.get(date);

					//Timesheet details
					System.err.println("WORKNOTE: "+noteField);
					saveTimesheetDetailsToDatabase(timeSheetDigitalId, costCodeActivityIdField, assetField, 
							payTypeId_costField, hours, units, custom1Field, custom2Field, custom3Field, latitudeField, longitudeField, noteField, dayIdField, ticketField,
							empSignId, empSignDate);
					
					// The last-cost-code helpers use myDataBase without opening it, so this open
					// and close bracket them. Only positive activity ids are recorded.
					open();
					if (costCodeActivityIdField > 0)
						setEmploeeLastCostCode(employeeId, costCodeActivityIdField);
					
					close();
				}
			}
		}
	}
	
	/**
	 * Inserts one row and returns its row id cut to int, or -1 if the insert failed.
	 */
	private int saveTimesheetRecordToDatabase(String table, ContentValues initialValues1) {
		open();
		int id=(int)(myDataBase.insert(table, null, initialValues1));
		close();
		return id;
	}

	/**
	 * This is used when an existing timesheet is saved. All details with that
	 * parent are deleted, then the list of details is written here.
	 * @param list
	 */
	public void writeTimeSheetDetailsToDB(List<TimesheetDetails> list) {

		try{
			if (list.size() > 0) {		
				// The first detail's parent id is applied to every item, so the whole list is
				// saved under one parent. Deleting that parent's details first makes this a
				// replacement of the set. An empty list deletes nothing.
				int parentKey = list.get(0).getParentIdFieldTimeSheet();
				deleteAllDetailsForTimesheetEntry(parentKey);   //These are deleted before another save operation is done.
				for (int i=0; i < list.size(); i++) { 
					list.get(i).setTimeSheetParentIdField(parentKey);
					int parentId = list.get(i).getParentIdFieldTimeSheet(); 
					int activityId = list.get(i).getActivityId(); 
					int assetId = list.get(i).getAssetId();
					int payTypeId = list.get(i).getPayTypeId();     
					float hours = list.get(i).getHours();
					float units = list.get(i).getUnits();
					int custom1Id = list.get(i).getCustom1();
					int custom2Id = list.get(i).getCustom2();
					int custom3Id = list.get(i).getCustom3();
					// primaryId is not carried over, so each reinserted detail gets a new row key.
					String note = list.get(i).note;
					int dayShiftId = list.get(i).dayShiftId;
					String ticket = list.get(i).ticket;
					String latitude = list.get(i).getLatitude();
					String longitude = list.get(i).getLongitude();


					int empSignId = list.get(i).empSignId; 
					String empSignDate = list.get(i).empSignDate;   


					System.err.println("WORKNOTe: "+note);
					
					saveTimesheetDetailsToDatabase (
							parentId, activityId, assetId, payTypeId, hours, units, 
							custom1Id, custom2Id, custom3Id, latitude, longitude, note, dayShiftId, ticket,
							empSignId, empSignDate
							);

				} //END the for-loop.
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the parent row, then its details, each under its own open and close.
	 */
	public void deleteOneTimesheetEntryAndAllDetails(int timesheetId) {
		try {
			//this deletes the ONE record for this entry.
			String whereClause=KEY_TIMESHEET_DIGITAL_ID+" = "+String.valueOf(timesheetId);
			open();
			myDataBase.delete(TIMESHEET_TABLE_NAME, whereClause, null); 
			close();
			deleteAllDetailsForTimesheetEntry(timesheetId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every detail row that carries this parent id.
	 */
	private void deleteAllDetailsForTimesheetEntry(int parentKey) throws SQLException {

		//this deletes all records for this entry in timesheetDetails.
		String whereClause=KEY_TIMESHEET_DIGITAL_ID+" = "+String.valueOf(parentKey);
		open();
		myDataBase.delete(TIMESHEETDETAILS_TABLE_NAME, whereClause, null); 
		close();
	}



	/**** MARK TIMESHEET SENT ***************
	 * Marks the given timesheet entries as sent to the server by stamping their syncDate.
	 */

	public boolean writeMarkTimesheetAsSent(List<Integer> digiPosIds, Timestamp sendTime) {

		// All ids are stamped with the same send time inside one transaction. The method returns
		// false if any step throws and true otherwise.
		open();
		myDataBase.beginTransaction();

		try {

			for (int ii : digiPosIds) {
				String whereClause = KEY_TIMESHEET_DIGITAL_ID+"="+ii;
				ContentValues initialValues = new ContentValues();

				// Formatted as yyyy-MM-dd HH:mm:ss, the form that deleteOldData and
				// writeRecoverMarkTimesheetAsSent compare through Datetime().
				String sTS = UtilsTime.timestampToDisplayDate(sendTime, "yyyy-MM-dd HH:mm:ss");
				initialValues.put(KEY_SYNC_DATE, sTS); 

				myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, whereClause, null); 
			}
			myDataBase.setTransactionSuccessful();
			myDataBase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		} 
		return true;
	}  
	/**
	 * Stamps detail rows chosen by primaryId in one transaction, which is ended in the finally
	 * block whether or not an update throws.
	 */
	public boolean writeMarkDetailsAsSent(ArrayList<Integer> primaryIds, Timestamp sendTime) {

		open();
		myDataBase.beginTransaction();

		try {			

			for (int ii : primaryIds) {
				String whereClause = KEY_PRIMARY_ID+"="+ii;
				ContentValues initialValues = new ContentValues();

				//write the send time stamp to the indicated details entry
				String sTS = UtilsTime.timestampToDisplayDate(sendTime, "yyyy-MM-dd HH:mm:ss");
				initialValues.put(KEY_SYNC_DATE, sTS); 

				myDataBase.update(TIMESHEETDETAILS_TABLE_NAME, initialValues, whereClause, null); 
			}
			myDataBase.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally { 
			myDataBase.endTransaction(); 
		}
		close();
		return true;

	}

	/**
	 * Builds the values of one timesheet (parent) record.
	 */
	private ContentValues loadStaticContentValues(int companyIdField, int clockIdField, 
			int employeeIdField, int jobIdField, 
			String dateWorked, int signatureId, String operatorSignDate, String latitudeField, String longitudeField) {

		// Builds the values for one new parent row from the given fields.
		ContentValues initialValues = new ContentValues();

		// A job id of 0 is stored as -1.
		jobIdField=checkDefaultIsNegativeOne(jobIdField); 

		initialValues.put(KEY_COMPANY_ID, companyIdField); 
		initialValues.put(KEY_CLOCK_ID, clockIdField);
		initialValues.put(KEY_EMPLOYEE_ID, employeeIdField); 
		initialValues.put(KEY_JOB_ID, jobIdField);
		initialValues.put(KEY_DATE_WORKED, dateWorked);
		initialValues.put(KEY_OPERATOR_SIGN_ID, signatureId);  //*operatorSignId
		initialValues.put(KEY_OPERATOR_SIGN_DATE, operatorSignDate);

		// New parents start with an empty syncDate, which is what the unsent queries select.
		initialValues.put(KEY_SYNC_DATE, "");

		initialValues.put(KEY_LATITUDE, latitudeField);
		initialValues.put(KEY_LONGITUDE, longitudeField);

		return initialValues;
	}


	/**
	 * Inserts one detail row under the given parent id with its own open and close; the new row's
	 * id is not returned.
	 */
	private void saveTimesheetDetailsToDatabase(int timeSheetKey_toPositionId, 
			int activityId, int assetId, int paytypeId, float hours, float units, 
			int custom1Id, int custom2Id, int custom3Id, String latitudeField, String longitudeField,
			String note, int dayShiftId, String ticket,
			int empSignId, String empSignDate) { 
				
		// An activity id of 0 becomes -1, while the asset id is stored as given.
		activityId=checkDefaultIsNegativeOne(activityId); 

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TIMESHEET_DIGITAL_ID, timeSheetKey_toPositionId);  //key to the entry in timesheet
		initialValues.put(KEY_ACTIVITY_ID, activityId);
		initialValues.put(KEY_ASSET_ID, assetId);
		initialValues.put(KEY_PAY_TYPE_ID, paytypeId);
		// hours and units are stored as rounded text, which populateTimeSheetDetailsFromCursor
		// parses back with Float.valueOf.
		initialValues.put(KEY_HOURS, UtilsMisc.roundFloat2String(hours));
		initialValues.put(KEY_UNITS, UtilsMisc.roundFloat2String(units));
		initialValues.put(KEY_CUSTOM_LIST1_ID, custom1Id);
		initialValues.put(KEY_CUSTOM_LIST2_ID, custom2Id);
		initialValues.put(KEY_CUSTOM_LIST3_ID, custom3Id);
		initialValues.put(KEY_NOTE, note);  
		initialValues.put(KEY_DAY_SHIFT, dayShiftId);

		initialValues.put(KEY_SYNC_DATE, "");

		initialValues.put(KEY_LATITUDE, latitudeField);
		initialValues.put(KEY_LONGITUDE, longitudeField);

		initialValues.put(KEY_TICKET, ticket);

		initialValues.put(KEY_EMP_SIGN_ID, empSignId);
		initialValues.put(KEY_EMP_SIGN_DATE, empSignDate);

		open();
		myDataBase.insert(TIMESHEETDETAILS_TABLE_NAME, null, initialValues);
		close();
	}


	/**
	 * Sets the job of a timesheet entry; a jobId of 0 is stored as -1.
	 * @param timesheetId
	 * @param jobId
	 */
	public void updateJobLocationInDB (int timesheetId, int jobId) {
		// Writes the job id to the parent row, after the 0-to--1 mapping above.
		jobId=checkDefaultIsNegativeOne(jobId); 

		open();
		String where = KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_JOB_ID, jobId);

		myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, where, null);
		close();
	}

	/**
	 * Stores the operator signature id together with the current date and time, and returns true
	 * whenever it returns.
	 */
	public boolean updateSignatureInfoInDB (int timesheetId, int signatureId) {

		open();
		String where = KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_OPERATOR_SIGN_ID, signatureId);
		initialValues.put(KEY_OPERATOR_SIGN_DATE, UtilsTime.getTodaysDateAndTime());

		myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, where, null);
		close();
		return true;   //assumes a signature was entered
	}

	/**
	 * Does the same for one detail row chosen by primaryId, filling empSignId and empSignDate.
	 */
	public boolean updateDetailsSignatureInfoInDB (int primaryId, int empSignId) {

		open();
		String where = KEY_PRIMARY_ID+"="+primaryId;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EMP_SIGN_ID, empSignId);
		initialValues.put(KEY_EMP_SIGN_DATE, UtilsTime.getTodaysDateAndTime());

		myDataBase.update(TIMESHEETDETAILS_TABLE_NAME, initialValues, where, null);
		close();
		return true;   //assumes a signature was entered
	}

	/**
	 * Returns false only when an exception is thrown; updating zero rows still returns true.
	 */
	public boolean updateNoteFieldInDB (int timesheetId, String note) {
		try {
			open();
			String where = KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NOTE, note); 

			myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, where, null);
			close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Finds the sent timesheets whose syncDate is on or before the cutoff, then deletes each one
	 * together with its details.
	 */
	public void deleteOldData(String deleteFromWhenDate) {
		//deletes sent entries synced on or before the given date
		String sCutoffDate = deleteFromWhenDate;

		// Datetime(?) turns the cutoff into yyyy-MM-dd HH:mm:ss text. A cutoff with only a date
		// part becomes midnight, so entries synced later that same day are kept.
		String whereClause = KEY_SYNC_DATE+"!='' AND "+KEY_SYNC_DATE+"<=Datetime(?)";

		open();
		Cursor cursor = myDataBase.query(true,
				TIMESHEET_TABLE_NAME, timesheetFields,
				whereClause, new String[] {sCutoffDate}, null,
				null, null, null);

		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				do { 
					int timesheetId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TIMESHEET_DIGITAL_ID)); 
					// Each deletion issues its own open and close.
					deleteOneTimesheetEntryAndAllDetails(timesheetId);   
				} while (cursor.moveToNext()); 
				cursor.close();
				close();
				return;
			}
		}
		cursor.close();
		close();
		return;
	}

	/*
	 * A timesheet downloaded from another device may have an invalid timesheetDigitalId.
	 * This method checks the parentId of each child in the list.  If no parent exists
	 * for an entry, all details of that parentId are deleted.
	 */
	public List<TimesheetDetails> validateThatRecordHasParent(List<TimesheetDetails> detailsList, List<Timesheet> listOfParents) 
			throws SQLException {

		// tossedKeysList makes sure each orphaned parent id triggers only one delete, even when
		// several details share it.
		List<TimesheetDetails> aList = new ArrayList<TimesheetDetails>(); 
		List<Integer> tossedKeysList = new ArrayList<Integer>();

		for (TimesheetDetails ts : detailsList) {
			int timesheetId = ts.getParentIdFieldTimeSheet();
			// Runs one existence query per detail.
			if (doesTimesheetExist(timesheetId))
				aList.add(ts);
			else {
				if (!tossedKeysList.contains(timesheetId)) {
					deleteAllDetailsForTimesheetEntry(timesheetId);
					tossedKeysList.add(timesheetId);
					System.err.println("Warning: Corrupt TimesheetDetails. Children with no parent. Items deleted.");
				}
			}       
		}
		return detailsList;//as entries found to be problematic are deleted outright
	}

	/**
	 * Clears syncDate in both tables for rows synced at or after the cutoff, so those rows count
	 * as unsent again. It returns the number of detail rows updated, or 0 after an exception. Rows
	 * whose syncDate is already empty are untouched, because the empty string sorts below any date
	 * text.
	 */
	public int writeRecoverMarkTimesheetAsSent(int daysBack) {
		open();
		try {
			Timestamp archiveRange = UtilsTime.getTodaysDateAsTimestamp();

			// The long literal keeps the product in long arithmetic; for daysBack 3 the cutoff
			// moves back 259,200,000 ms.
			archiveRange.setTime(archiveRange.getTime()-(daysBack*86400000L));   //one day in milliseconds

			String arString = UtilsTime.timestampToDisplayDate(archiveRange, "yyyy-MM-dd HH:mm:ss");

			String whereClause = TimeSheetManager.KEY_SYNC_DATE+
					">=Datetime('"+arString+"')";
			ContentValues initialValues = new ContentValues();
			initialValues.put(TimeSheetManager.KEY_SYNC_DATE, ""); 

			myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, whereClause, null);
			return myDataBase.update(TIMESHEETDETAILS_TABLE_NAME, initialValues, whereClause, null); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return 0;
	} 

	/////////LAST COST CODE SECTION: these use the already opened database ///////////

	private void insertEmployeeLastCostCode(int employeeId, int costCodeId) {
		// Inserts a row on the database the caller has already opened.
		ContentValues values = new ContentValues(2);
		values.put(KEY_EMPLOYEE_LAST_COST_CODE_TABLE_ID, employeeId);
		values.put(KEY_COST_CODE_ID, costCodeId);
		myDataBase.insert(EMPLOYEE_LAST_COST_CODE_TABLE_NAME, null, values);
	}

	/**
	 * Updates the stored code when a positive one is found for the employee, and inserts a new row
	 * otherwise; the database must already be open.
	 */
	public void setEmploeeLastCostCode(int employeeId, int costCodeId) {
		if (getEmploeeLastCostCode(employeeId) > 0) {
			updateEmployeeLastCostCode(employeeId, costCodeId);
		} else {
			insertEmployeeLastCostCode(employeeId, costCodeId);
		}
	}

	private void updateEmployeeLastCostCode(int employeeId, int costCodeId) {
		ContentValues values = new ContentValues(1);
		values.put(KEY_COST_CODE_ID, costCodeId);
		myDataBase.update(EMPLOYEE_LAST_COST_CODE_TABLE_NAME, 
				values, "employee_id=" + employeeId, null);
	}

	/**
	 * Returns the cost code of the employee's first matching row, or 0 when there is no row.
	 */
	private int getEmploeeLastCostCode(int employeeId) {
		Cursor cursor = myDataBase.query(true, EMPLOYEE_LAST_COST_CODE_TABLE_NAME, 
				null, "employee_id=" + employeeId, null, null, null, null, null);
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
				cursor.close();
				return costCodeId;
			}
		}
		cursor.close();
		return 0;
	}
	/////////LAST COST CODE SECTION END ///////////
	
	public void writeUnMarkTimesheetAsSent(int timesheetId) { //only one timesheet

		// Clears syncDate on one parent and all its details inside one transaction, so they become
		// unsent together.
		open();
		myDataBase.beginTransaction();

		try {
			String whereClause = KEY_TIMESHEET_DIGITAL_ID+"="+timesheetId;
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SYNC_DATE, "");
			myDataBase.update(TIMESHEET_TABLE_NAME, initialValues, whereClause, null);


			whereClause = KEY_TIMESHEET_DIGITAL_ID+" = "+String.valueOf(timesheetId);
			initialValues = new ContentValues();
			initialValues.put(KEY_SYNC_DATE, "");

			myDataBase.update(TIMESHEETDETAILS_TABLE_NAME, initialValues, whereClause, null);

			myDataBase.setTransactionSuccessful();
			myDataBase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Maps 0 to -1 and returns every other value unchanged; applied to job and activity ids before
	 * they are stored.
	 */
	private int checkDefaultIsNegativeOne(int id) {
		if (id==0)
			return -1;
		return id;
	}


}
