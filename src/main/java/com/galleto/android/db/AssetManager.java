/*
 * Stores Asset records in the SQLite table "assets" and reads them back as Vector collections,
 * through one shared instance. Each method that touches the database calls open(), uses myDataBase
 * and calls close() in a finally block, so no connection stays open between calls. A
 * SQLiteException is logged and then becomes an empty or partial result, 0 or null; it is never
 * rethrown. The write paths are a bulk insert inside one transaction, an update keyed on _id that
 * fills in a missing date, and a delete of the whole table. Each read runs a DISTINCT query sorted
 * by name with its own WHERE clause and maps all 24 columns into a new Asset.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.Asset;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Only one instance exists, created by getInstance; open(), close() and myDataBase come from
 * ManagerParent.
 */
public class AssetManager extends ManagerParent {
	/**
	 * Public, so other code can refer to the same table name; every statement in this class
	 * targets it.
	 */
	public static final String ASSETS_TABLE_NAME = "assets";
	//keys for database asset
	private static final String KEY_ID = "_id";
	/**
	 * These constants are the 24 column names. The bulk insert binds values by position, not by
	 * name, so a new column has to be added in five places: the INSERT column list, the
	 * placeholder list, the bind calls, the ContentValues in updateAssetData and the cursor
	 * mapping in every read method.
	 */
	private static final String KEY_PARENT_ID = "parent_id";
	private static final String KEY_COMPANY_ID = "company_id";
	private static final String KEY_CODE = "code";
	private static final String KEY_NAME = "name";
	private static final String KEY_SORT_ORDER = "sort_order";
	private static final String KEY_ACTIVE = "active";
	private static final String KEY_BARCODE = "barcode";
	private static final String KEY_WORKFLOW_TYPE_ID = "workflow_type_id";
	private static final String KEY_JOB_ASSIGNED_ID = "job_assigned_id";
	private static final String KEY_EMP_ASSIGNED_ID = "emp_assigned_id";
	private static final String KEY_RATE = "rate";
	private static final String KEY_UNIT = "unit";
	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final String KEY_HOUR = "hour";
	private static final String KEY_MINUTES = "minutes";	
	private static final String KEY_SECONDS = "seconds";
	private static final String KEY_HOURS = "hours";
	private static final String KEY_MILEAGE = "mileage";
	private static final String KEY_COST_CODE_ID = "cost_code_id";
	private static final String KEY_NOTE = "note";	
	private static final String KEY_CUSTOM = "custom";		



	
	/**
	 * Log tag shared by the debug and error messages below.
	 */
	private static final String TAG = "AssetManager";

	/**
	 * Set once by getInstance and kept for the life of the process.
	 */
	private static AssetManager instance = null;

	private static Asset equpmentRecord;

	static {
		if (equpmentRecord == null) {
			equpmentRecord = new Asset();
		}
	}
	
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private AssetManager(Context context) {
		super(context);
	}

	/**
	 * Returns the shared instance. A lock is taken only while the instance is still null, and the
	 * second null check inside the lock stops two threads from each creating one. Only the Context
	 * passed on the first call is used; the contexts given on later calls are ignored.
	 */
	public static AssetManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AssetManager.class) {
				if (instance == null) {
					instance = new AssetManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Clear all Asset records
	 */
	public void clearAssetRecords() {
		// open() is inside the try, so a failure to open is logged like any other SQLiteException
		// and close() still runs.
		try {
			this.open();
			// Passing null as the WHERE clause removes every row, whatever company it belongs to.
			int number = myDataBase.delete(ASSETS_TABLE_NAME, null, null);
			Log.d(TAG, "Number of  deleted records: " + number);
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
	}
	
	/**
	 * Insert a list of Assets (Equpments List) in one transaction
	 * 
	 * @param dataCollection assets to insert
	 * @return number of inserted records
	 */
	public int addAssetsData(List<Asset> dataCollection) {
		// Counts the rows executed; this is the return value when the transaction commits.
		int i = 0;
		try {
			// The dataCollection argument must not be null. Its iterator() call comes later, and a
			// NullPointerException is not caught here.
			this.open();
			// Running every insert in one transaction means they are committed together, and only
			// if the loop finishes.
			myDataBase.beginTransaction();
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");
			// The statement is compiled once and reused for every record. Its 24 placeholders
			// match the 24 columns in the order listed, and that order puts name before code and
			// is the order the bind indexes below follow.
			SQLiteStatement insertStmt = myDataBase.compileStatement("INSERT INTO " + ASSETS_TABLE_NAME + " (" + KEY_ID +", " + 
					KEY_PARENT_ID +", " + KEY_COMPANY_ID +", " + KEY_ACTIVE +", " + KEY_NAME +
					", " + KEY_CODE + ", " + KEY_SORT_ORDER + ", " + KEY_BARCODE + ", "+
					KEY_WORKFLOW_TYPE_ID + ", "+ KEY_JOB_ASSIGNED_ID + ", "+ KEY_EMP_ASSIGNED_ID +", "+	KEY_RATE+ ", "+KEY_UNIT+
					", "+KEY_YEAR+", "+KEY_MONTH+ ", "+KEY_DAY+ ", "+KEY_HOUR+ ", "+KEY_MINUTES+ ", "+KEY_SECONDS+ ", "+KEY_HOURS+
					", " + KEY_MILEAGE+", " + KEY_COST_CODE_ID+", " + KEY_NOTE+", " + KEY_CUSTOM+") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
					"?, ?, ?, ?)");
			// An empty list skips the loop, commits an empty transaction and returns 0.
			Iterator<Asset> it = dataCollection.iterator();
			while (it.hasNext()) {
				Asset record = (Asset) it.next();
				// Each index is the 1-based position in the column list above: 1 is _id, 5 is
				// name, 6 is code, 24 is custom. The string getters must not return null, because
				// bindString rejects null with an IllegalArgumentException, which the
				// SQLiteException handler does not catch.
				insertStmt.bindLong(1, record.getAssetId());
				insertStmt.bindLong(2, record.getParentId());
				insertStmt.bindLong(3, record.getCompanyId());
				insertStmt.bindLong(4, record.getActive());
				insertStmt.bindString(5, record.getName());
				insertStmt.bindString(6, record.getCode());
				insertStmt.bindLong(7, record.getSortOrder());
				insertStmt.bindString(8, record.getBarcode());
				insertStmt.bindLong(9, record.getWorkflowTypeId());
				insertStmt.bindLong(10, record.getJobAssignedId());
				insertStmt.bindLong(11, record.getEmpAssignedId());
				// rate, hours (index 20) and mileage (index 21) are bound as doubles; every other
				// non-text field is bound as a long.
				insertStmt.bindDouble(12, record.getRate());
				insertStmt.bindString(13, record.getUnit());
				insertStmt.bindLong(14, record.getYear());
				insertStmt.bindLong(15, record.getMonth());
				insertStmt.bindLong(16, record.getDay());
				insertStmt.bindLong(17, record.getHour());
				insertStmt.bindLong(18, record.getMinutes());
				insertStmt.bindLong(19, record.getSeconds());
				insertStmt.bindDouble(20, record.getHours());
				insertStmt.bindDouble(21, record.getMileage());
				insertStmt.bindLong(22, record.getCostCodeId());
				insertStmt.bindString(23, record.getNote());
				insertStmt.bindString(24, record.getCustom());
				
				// execute() runs the INSERT for the current bindings. A SQLiteException here skips
				// the rest of the loop and setTransactionSuccessful.
				insertStmt.execute();
				// Clears the bindings before the next record. Every index is bound again on each
				// pass, so no value from the previous record is carried over.
				insertStmt.clearBindings();
				i++;
			}
			// This marks the transaction for commit. It is reached only when every record executed
			// without an exception.
			myDataBase.setTransactionSuccessful();
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
			// With five records where the third fails, i is 2 at this point and becomes 0, because
			// the two rows already executed are not committed.
			i = 0;
		} finally {
			// Runs even when open() failed. It ends the transaction only if beginTransaction
			// started one on myDataBase.
			endTransactionIfStarted();
			// close() runs after the transaction has been ended, so the connection is not released
			// while a transaction is still open.
			this.close();
		}
		// Holds the number of records inserted. On a failure the transaction is rolled back and
		// this is 0.
		return i;
	}
	
	/**
	 * Writes every field of the given asset to the row whose _id equals asset.getAssetId(). If no
	 * row has that id, the update changes nothing and no row is inserted.
	 */
	public void updateAssetData(Asset asset) {
		// The ContentValues are built before open(), so no database work happens if a getter
		// throws.
		ContentValues values = new ContentValues();
		// _id is written too, with the same value used in the WHERE clause, so the row keeps its
		// id.
		values.put(KEY_ID, asset.getAssetId());
		values.put(KEY_PARENT_ID, asset.getParentId());
		values.put(KEY_COMPANY_ID, asset.getCompanyId());
		values.put(KEY_ACTIVE, asset.getActive());
		values.put(KEY_NAME, asset.getName());		
		values.put(KEY_CODE, asset.getCode());		
		values.put(KEY_SORT_ORDER, asset.getSortOrder());
		values.put(KEY_BARCODE, asset.getBarcode());		
		values.put(KEY_WORKFLOW_TYPE_ID, asset.getWorkflowTypeId());
		values.put(KEY_JOB_ASSIGNED_ID, asset.getJobAssignedId());		
		values.put(KEY_EMP_ASSIGNED_ID, asset.getEmpAssignedId());
		values.put(KEY_RATE, asset.getRate());		
		values.put(KEY_UNIT, asset.getUnit());
		
		// A year of 0 means no date was set. The current date is used instead, and it is written
		// into the caller's Asset object as well as into the row.
		if (asset.getYear()==0)  {
        	// Calendar.getInstance() uses the device's default time zone and locale. Only year,
        	// month and day are filled in; hour, minutes and seconds keep whatever values the
        	// asset already has.
        	Calendar c = Calendar.getInstance(); 
        	asset.setYear((short) c.get(Calendar.YEAR));
        	// Calendar.MONTH counts from zero, so a date in March stores 2 as the month.
        	asset.setMonth((short) c.get(Calendar.MONTH));
        	asset.setDay((short) c.get(Calendar.DAY_OF_MONTH));
		}
		
        // These puts must stay after the date fill above, otherwise the zero date would be written
        // before the asset is updated.
        values.put(KEY_YEAR, asset.getYear());
		values.put(KEY_MONTH, asset.getMonth());
		values.put(KEY_DAY, asset.getDay());
		values.put(KEY_HOUR, asset.getHour());
		values.put(KEY_MINUTES, asset.getMinutes());
		values.put(KEY_SECONDS, asset.getSeconds());
		values.put(KEY_HOURS, asset.getHours());
		values.put(KEY_MILEAGE, asset.getMileage());
		values.put(KEY_COST_CODE_ID, asset.getCostCodeId());
		values.put(KEY_NOTE, asset.getNote());
		values.put(KEY_CUSTOM, asset.getCustom());
		
		// The SQLiteException handler covers both open() and update(). A failure is only logged,
		// and the caller is not told.
		try {
			this.open();
			// The WHERE clause is built by joining the key and the integer id, so an id of 12
			// gives "_id=12". The selection argument array is null because the clause has no
			// placeholders.
			int updated = myDataBase.update(ASSETS_TABLE_NAME, values, KEY_ID
					+ "=" + asset.getAssetId(), null);
			// Logs the number of rows changed, which is 0 when no row has this id.
			Log.d(TAG, "updated rows" +updated);
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
	}
	
	/**
	 * Get all asset records of a company as vector collection, ordered by name
	 */
	public Vector<Asset> getAllAssetsAsVector(int companyId) {
		// Each call returns a new Vector that the caller owns. It stays empty if open or the query
		// fails.
		Vector<Asset> collection = new Vector<Asset>();
		try {
			this.open();
			// The first argument, true, makes the query DISTINCT. Together with the null column
			// list this removes only rows that are identical in every column. Results are sorted
			// by name, and only rows of the given company are returned.
			Cursor cursor = myDataBase.query(true, ASSETS_TABLE_NAME, null, KEY_COMPANY_ID +" = "+companyId, null,
					null, null, KEY_NAME, null);
			// With no rows, the cursor is closed and the empty vector is returned at once; the
			// finally block still closes the database.
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}
			// Reads one Asset per row. moveToNext() returns false after the last row, which ends
			// the loop.
			if (cursor.moveToFirst())
				do {
					// Each column index is looked up by name, so this code does not depend on the
					// order of columns in the table.
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyIdC = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					// The Asset constructor takes code before name, unlike the insert statement,
					// which binds name at 5 and code at 6.
					Asset value =
							new Asset(id, parentId, companyIdC, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			// This close() is reached only if the loop finishes. The early-return branch above
			// closes the cursor by itself.
			cursor.close();
		} catch (SQLiteException sqle) {
			// After a SQLiteException the method returns whatever rows were added before it, which
			// can be an empty vector.
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		// The returned vector is sorted by name in the order the query produced.
		return collection;
	}
	
	/**
	 * Get asset records with the given parent of a company as vector collection
	 */
	public Vector<Asset> getRootAssetsAsVector(int parentId,int companyId) {
		// Returns assets of one company whose parent_id equals the given value, sorted by name;
		// the mapping is the same as in getAllAssetsAsVector(int).
		Vector<Asset> collection = new Vector<Asset>();
		try {
			this.open();
			// The two integer values are joined into the selection, so parentId 4 and companyId 9
			// give "parent_id=4 AND company_id = 9".
			Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_PARENT_ID +"="+parentId +" AND " + KEY_COMPANY_ID + " = "+ companyId,
					null, null, null, KEY_NAME, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}
			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentIdC = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyIdC = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
							new Asset(id, parentIdC, companyIdC, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		}
		finally {
			this.close();
		}
		return collection;
	}

	/**
	 * Get all assets of a company with job or emp recors as vector collection
	 */
	public Vector<Asset>  getAssetsJobEmpAsVector(int companyId) {
		// Returns the assets of one company that are assigned to an employee, to a job, or to
		// both.
		Vector<Asset> collection = new Vector<Asset>();
		try {
			this.open();
			// The parentheses matter. Without them AND binds tighter than OR, and assets of other
			// companies that have a job would be included. For example, an asset of company 7 with
			// job 5 and employee 0 must not appear in a query for company 3.
			Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_COMPANY_ID + " = "+companyId + " AND (" + KEY_EMP_ASSIGNED_ID +" >0  OR "+KEY_JOB_ASSIGNED_ID +" >0)", null, null, null, KEY_NAME, null);

			// An empty match closes the cursor and returns the empty vector, in the same way as
			// the other read methods.
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}

			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyIdC = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
							new Asset(id, parentId, companyIdC, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());

			cursor.close();

		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}

		return collection;
	}

	/**
	 * Get all asset as vector collection
	 */
	public Vector<Asset> getAllAssetsAsVector() {
		// This version has no company filter and returns every asset in the table, sorted by name.
		Vector<Asset> collection = new Vector<Asset>();
		try {
			this.open();
			// The selection is null, so every row matches; DISTINCT removes only rows that are
			// identical in every column.
			Cursor cursor = myDataBase.query(true, ASSETS_TABLE_NAME, null, null, null,
					null, null, KEY_NAME, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}
			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
							new Asset(id, parentId, companyId, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}
	
	/**
	 * Get assets assigned to the given job as vector collection; empty for job 0
	 */
	public Vector<Asset>  getAssetsJobAsVector(int jobId) {
		// Job 0 returns an empty vector without opening the database, so assets whose
		// job_assigned_id is 0 can never be listed through this method.
		Vector<Asset> collection = new Vector<Asset>();
		// Only 0 is handled here; a negative jobId still goes to the query and simply matches rows
		// with that value.
		if (jobId == 0)
			return collection;
		try {	
		this.open();
		// There is no company filter, so an asset with this job id is returned whatever its
		// company.
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					 null,
					KEY_JOB_ASSIGNED_ID + " = "+jobId, null, null, null, KEY_NAME, null);

			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}

			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyIdC = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
					new Asset(id, parentId, companyIdC, code, name, sortOrder,active, barcode,
							workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
								hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}
	
	/**
	 * Get all assets assigned to any job as vector collection
	 */
	public Vector<Asset>  getAllAssetsJobAsVector() {
		// Returns assets of every company whose job_assigned_id is greater than 0, sorted by name.
		Vector<Asset> collection = new Vector<Asset>();
		try {	
		this.open();
		// Rows with 0, a negative value or NULL in job_assigned_id fail the "> 0" test, because in
		// SQL a comparison with NULL is never true.
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_JOB_ASSIGNED_ID + " >0", null, null, null, KEY_NAME, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}
			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
							new Asset(id, parentId, companyId, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}

	/**
	 * Get assets assigned to the given employee as vector collection
	 */
	public Vector<Asset>  getAssetsEmpAsVector(int empId) {
		// Unlike getAssetsJobAsVector, this method has no guard for 0. An empId of 0 therefore
		// returns every asset, of any company, whose emp_assigned_id is 0.
		Vector<Asset> collection = new Vector<Asset>();
		try {	
		this.open();
		// The selection is built by joining the integer id into the string, so empId 15 gives
		// "emp_assigned_id = 15".
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_EMP_ASSIGNED_ID + " = "+empId, null, null, null, KEY_NAME, null);

			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}

			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyIdC = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));					
					Asset value =
							new Asset(id, parentId, companyIdC, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}
	
	/**
	 * Get assets with usage data (note, cost code, hours or mileage) as vector collection
	 */
	public Vector<Asset>  getAssetsUssageAsVector() {
		// Returns assets of every company that have at least one usage value: a non-empty note, a
		// cost code, hours or mileage.
		Vector<Asset> collection = new Vector<Asset>();
		try {	
		this.open();
		// The four conditions are joined with OR and have no other filter, so they need no
		// parentheses. A NULL note does not match the note test, so a row with a NULL note matches
		// only if one of the three numeric tests is true.
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					 null,
					KEY_NOTE + " <>'' OR " +KEY_COST_CODE_ID +" >0 OR "+KEY_HOURS +" >0 OR "+KEY_MILEAGE +" >0" , null, null, null, KEY_NAME, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}
			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));					
					Asset value =
							new Asset(id, parentId, companyId, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}
	
	/**
	 * Get all assets assigned to any employee as vector collection
	 */
	public Vector<Asset>  getAllAssetsEmpAsVector() {
		// Returns assets of every company whose emp_assigned_id is greater than 0; NULL, zero and
		// negative values are left out.
		Vector<Asset> collection = new Vector<Asset>();
		try {	
		this.open();
		// The trailing space in the selection does not change the SQL that results.
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_EMP_ASSIGNED_ID + " >0 ", null, null, null, KEY_NAME, null);

			if (cursor.getCount() == 0) {
				cursor.close();
				return collection;
			}

			if (cursor.moveToFirst())
				do {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
							new Asset(id, parentId, companyId, code, name, sortOrder,active, barcode,
									workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
										hours,  mileage,  costCodeId,  note,  custom);
					collection.add(value);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		return collection;
	}
	
	/**
	 * Get asset by id, or null if not found
	 */
	public Asset  findAssetById(int assetSrvId) {
		// Returns null when no row has this _id and also when open or the query fails, so a caller
		// cannot tell the two cases apart.
		try {	
		this.open();
		// The ORDER BY on name matters only if more than one row has this _id. In that case the
		// row whose name sorts first is the one returned.
		Cursor cursor = myDataBase.query(true,
					ASSETS_TABLE_NAME,
					null,
					KEY_ID + " = "+assetSrvId, null, null, null, KEY_NAME, null);

			// No match closes the cursor and returns null; the finally block still closes the
			// database.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}

			// Only the first row is read, using the same column mapping as the vector methods.
			if (cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					int companyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					String code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					short sortOrder = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					short active = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					String barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					int workflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					int jobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					int empAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					double rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					String unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					short year = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					short month = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					short day = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					short hour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					short minutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					short seconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					double hours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					double mileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					int costCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					String custom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					Asset value =
					new Asset(id, parentId, companyId, code, name, sortOrder,active, barcode,
							workflowTypeId,  jobAssignedId,  empAssignedId,rate, unit,  year,  month,  day,  hour,  minutes,  seconds,
								hours,  mileage,  costCodeId,  note,  custom);
					
				// The cursor is closed before the return, while the database connection is closed
				// by the finally block afterwards.
				cursor.close();
				return value;
			}
			// Reached only if moveToFirst() fails even though the count is not zero; the method
			// then falls through and returns null.
			cursor.close();
		
		}
		catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);
		} finally {
			this.close();
		}
		// The shared return for both the failure path and the case where the cursor yields no
		// first row.
		return null;
	}
}
