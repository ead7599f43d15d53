/*
 * Stores and reads rows of the assets_use SQLite table through one shared manager object, moving
 * data between table rows and Asset or GsonAssetUse objects. The writers turn an Asset into
 * ContentValues and then insert it, update it by _id, or delete by _id or delete every row. The
 * readers run one query, walk the cursor and rebuild one object per row. Each method that touches
 * the table calls open() inside its try block, works through myDataBase, and calls close() in
 * finally, so no connection stays open between calls. A SQLiteException is only logged, so a
 * reader then returns whatever it had built, such as an empty collection or a blank Asset.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.GsonAssetUse;
import com.galleto.android.util.UtilsTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Inherits open(), close() and the myDataBase field from ManagerParent; every table method here
 * touches myDataBase only between its own open() and close() calls.
 */
public class AssetUseManager extends ManagerParent {
	/**
	 * Public so other code can name this table; every query, insert, update and delete in this
	 * class targets it.
	 */
	public final static String ASSETS_USE_TABLE_NAME = "assets_use";
	private final static String TAG = "AssetUseManager";

	/**
	 * Set lazily by getInstance and never reset in this class, so the static field holds the first
	 * manager built for as long as the class stays loaded.
	 */
	private static AssetUseManager instance = null;
	private static Asset equpmentRecord;

	/**
	 * Column names of assets_use; the writers use them as ContentValues keys and the readers look
	 * columns up by them through getColumnIndex, so each string here has to match a column name in
	 * the table exactly.
	 */
	private final static String KEY_ID = "_id", KEY_PARENT_ID = "parent_id",
			KEY_COMPANY_ID = "company_id", KEY_CODE = "code",
			KEY_NAME = "name", KEY_SORT_ORDER = "sort_order",
			KEY_ACTIVE = "active", KEY_BARCODE = "barcode",
			KEY_WORKFLOW_TYPE_ID = "workflow_type_id",
			KEY_JOB_ASSIGNED_ID = "job_assigned_id",
			KEY_EMP_ASSIGNED_ID = "emp_assigned_id",
			KEY_RATE = "rate", KEY_UNIT="unit", KEY_YEAR = "year", KEY_MONTH = "month", KEY_DAY = "day", KEY_HOUR = "hour",
			KEY_MINUTES="minutes", KEY_SECONDS = "seconds",
			KEY_HOURS = "hours",
			KEY_MILEAGE = "mileage", KEY_COST_CODE_ID = "cost_code_id",
			KEY_NOTE = "note", KEY_CUSTOM = "custom";
	
	static {
		if (equpmentRecord == null) {
			equpmentRecord = new Asset();
		}
	}

	/**
	 * Private, so the only way to get a manager is getInstance; the Context goes straight to
	 * ManagerParent.
	 */
	private AssetUseManager(Context context) {
		super(context);
	}

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test inside the class lock stops two threads that both saw null from each building
	 * a manager. Only the Context from the first creating call is used; later calls get the same
	 * object whatever Context they pass.
	 */
	public static AssetUseManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AssetUseManager.class) {
				if (instance == null) {
					instance = new AssetUseManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * clearAssetRecords() - deletes all records
	 */
	public void clearAssetRecords() {
		int deletedRows;
		try {

			this.open();

			// A null where clause deletes all rows of the table; the logged number is whatever
			// delete returns for that call.
			deletedRows = myDataBase.delete(ASSETS_USE_TABLE_NAME, null, null);

			Log.d(TAG, "Number of  deleted records: " + deletedRows);
		} catch (SQLiteException sqle) {
			// The failure is only logged, so the caller gets neither a result nor an exception,
			// and the finally block still calls close.
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();
		}

	}

	/**
	 * deletes a record based on ID
	 * 
	 * @param item
	 */
	public void delAsset(Asset item) {

		int deleted;

		try {

			this.open();
			// Only the asset's id is used, appended to the where clause, so an id of 42 becomes
			// "_id=42"; if no row has that id, nothing is removed and 0 is logged.
			deleted = myDataBase.delete(ASSETS_USE_TABLE_NAME, KEY_ID + "="
					+ item.getAssetId(), null);
			Log.d(TAG, "Number of  deleted records: " + deleted);

		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();
		}
	}

	/**
	 * addAssetData() - add new Record
	 */
	public void addAssetData(Asset assetData) {

		// Every column except _id is copied from assetData, so the id held by the Asset is not
		// written by this insert.
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_PARENT_ID, assetData.getParentId());
		contentValues.put(KEY_COMPANY_ID, assetData.getCompanyId());
		contentValues.put(KEY_ACTIVE, assetData.getActive());
		contentValues.put(KEY_NAME, assetData.getName());
		contentValues.put(KEY_CODE, assetData.getCode());
		contentValues.put(KEY_SORT_ORDER, assetData.getSortOrder());
		contentValues.put(KEY_BARCODE, assetData.getBarcode());
		contentValues.put(KEY_WORKFLOW_TYPE_ID, assetData.getWorkflowTypeId());
		contentValues.put(KEY_JOB_ASSIGNED_ID, assetData.getJobAssignedId());
		contentValues.put(KEY_EMP_ASSIGNED_ID, assetData.getEmpAssignedId());
		contentValues.put(KEY_RATE, assetData.getRate());
		contentValues.put(KEY_UNIT, assetData.getUnit());
		contentValues.put(KEY_YEAR, assetData.getYear());
		contentValues.put(KEY_MONTH, assetData.getMonth());
		contentValues.put(KEY_DAY, assetData.getDay());
		contentValues.put(KEY_HOUR, assetData.getHour());
		contentValues.put(KEY_MINUTES, assetData.getMinutes());
		contentValues.put(KEY_SECONDS, assetData.getSeconds());
		contentValues.put(KEY_HOURS, assetData.getHours());
		contentValues.put(KEY_MILEAGE, assetData.getMileage());
		contentValues.put(KEY_COST_CODE_ID, assetData.getCostCodeId());
		contentValues.put(KEY_NOTE, assetData.getNote());
		contentValues.put(KEY_CUSTOM, assetData.getCustom());
		
		try {

			this.open();
			
			// The value insert returns is not kept, so a caller cannot learn the new row's id from
			// this method.
			this.myDataBase.insert(ASSETS_USE_TABLE_NAME, null,
					contentValues);
			
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} catch (Exception e) {
			// This broader catch means no Exception of any kind reaches the caller; both catch
			// branches only log, and close still runs afterward.
			Log.e(TAG, "can't open database", e);

		} finally {
			this.close();

		}
	}
	
	/**
	 * updateAssetData() - update an existing Record by ID
	 */
	public void updateAssetData(Asset assetData) {

		ContentValues contentValues = new ContentValues();
		// Unlike addAssetData, _id is put too; it is the same id used in the where clause, so the
		// row keeps its id while all other columns are overwritten from assetData.
		contentValues.put(KEY_ID, assetData.getAssetId());
		contentValues.put(KEY_PARENT_ID, assetData.getParentId());
		contentValues.put(KEY_COMPANY_ID, assetData.getCompanyId());
		contentValues.put(KEY_ACTIVE, assetData.getActive());
		contentValues.put(KEY_NAME, assetData.getName());
		contentValues.put(KEY_CODE, assetData.getCode());
		contentValues.put(KEY_SORT_ORDER, assetData.getSortOrder());
		contentValues.put(KEY_BARCODE, assetData.getBarcode());
		contentValues.put(KEY_WORKFLOW_TYPE_ID, assetData.getWorkflowTypeId());
		contentValues.put(KEY_JOB_ASSIGNED_ID, assetData.getJobAssignedId());
		contentValues.put(KEY_EMP_ASSIGNED_ID, assetData.getEmpAssignedId());
		contentValues.put(KEY_RATE, assetData.getRate());
		contentValues.put(KEY_UNIT, assetData.getUnit());
		contentValues.put(KEY_YEAR, assetData.getYear());
		contentValues.put(KEY_MONTH, assetData.getMonth());
		contentValues.put(KEY_DAY, assetData.getDay());
		contentValues.put(KEY_HOUR, assetData.getHour());
		contentValues.put(KEY_MINUTES, assetData.getMinutes());
		contentValues.put(KEY_SECONDS, assetData.getSeconds());
		contentValues.put(KEY_HOURS, assetData.getHours());
		contentValues.put(KEY_MILEAGE, assetData.getMileage());
		contentValues.put(KEY_COST_CODE_ID, assetData.getCostCodeId());
		contentValues.put(KEY_NOTE, assetData.getNote());
		contentValues.put(KEY_CUSTOM, assetData.getCustom());
		
		try {

			this.open();
			// cnt counts the rows matched by that id; 0 means no row had it, and nothing is
			// inserted in that case.
			int cnt = myDataBase.update(ASSETS_USE_TABLE_NAME, contentValues, KEY_ID + "="
					+ assetData.getAssetId(), null);
			Log.d(TAG,"updated rows" + cnt);
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}
	}
	

	/**
	 * Returns every row whose job_assigned_id equals the argument, ordered by name, each rebuilt
	 * as a full Asset. With no match the Vector is empty; after a SQLite error it holds only the
	 * rows read before the failure.
	 */
	public Vector<Asset> getJobAssetsAsVector(int jobAssignedId) {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		// Declared outside the loop but assigned a new Asset for each row, so no two entries in
		// the Vector share an object.
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		// Created before the try so it can still be returned when opening or querying fails.
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			// Opened inside the try so a failure to open lands in the catch below, and close in
			// finally runs either way.
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_JOB_ASSIGNED_ID + "=" + jobAssignedId;

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			// The query above asks for all columns (null projection) with distinct set, filtered
			// by the appended job id, for example "job_assigned_id=17". The count test and
			// moveToFirst both guard against an empty result, so the loop body runs only when
			// there is a valid current row.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					// Reads the current row first and only then advances; moveToNext returns false
					// after the last row, which ends the loop.
					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						// getColumnIndex runs for each column on each row, so values are fetched
						// by column name and not by their position in the result.
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						// The sort_order column is read into tmpUnit, and that value goes to the
						// Asset constructor as its sixth argument.
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						// getShort narrows the stored integer to 16 bits, so the active flag and
						// the date and time parts read this way are expected to fit in a short.
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						// Rate, hours and mileage come back as doubles, while the unit column is
						// read as text into tmpRateUnit.
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						// Arguments are matched by position, not by name; eight shorts, seven ints
						// and three doubles sit in the list, so a reordering of same-typed values
						// would still compile but would fill the wrong fields.
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
								
						// Assets are appended in cursor order, so the Vector keeps the name order
						// set by the query.
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			// Releasing the cursor here happens before the finally block closes the database.
			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		// Returned even after a logged error, holding only the rows added before the failure.
		return returnAssets;
	}
	
	/**
	 * Filters on two columns joined by AND; parentId 0 and companyId 7 give "parent_id=0 AND
	 * company_id = 7", so a row must match both. The results are ordered by name and mapped the
	 * same way as in the job query.
	 */
	public Vector<Asset> getRootAssetsAsVector(int parentId, int companyId) {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_PARENT_ID + "=" + parentId + " AND " + 
					KEY_COMPANY_ID + " = " + companyId;

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			// An empty cursor skips all mapping and leaves returnAssets empty, the same as when
			// the query finds no match.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						// Builds the same 24-argument Asset as the other list readers, in the same
						// argument order.
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;
	}
	
	/**
	 * Keeps the rows of one company that have an employee or a job above zero, ordered by name.
	 * The parentheses matter because SQL binds AND tighter than OR: without them, company 5 would
	 * read "company_id = 5 AND emp_assigned_id >0 OR job_assigned_id >0", and rows from any
	 * company with a job above zero would be returned.
	 */
	public Vector<Asset> getAssetsJobEmpAsVector(int companyId) {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_COMPANY_ID + " = " + companyId +" AND ("
					+ KEY_EMP_ASSIGNED_ID + " >0  OR " +
					KEY_JOB_ASSIGNED_ID + " >0)";

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			// A row with both an employee and a job above zero is still returned once, because
			// each cursor row is mapped to exactly one Asset.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;
	}
	
	/**
	 * Looks up rows by _id without ordering and maps only the first row of the cursor. When no row
	 * matches, or the query fails, the result is a blank Asset from the no-argument constructor,
	 * not null.
	 */
	public Asset findAssetByID(int id) {
		int tmpId;
		// This first blank Asset is what gets returned if open or the query throws a
		// SQLiteException, so the result is not null in that case either.
		Asset tmpElement = new Asset();
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_ID + "=" + id;

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, null, null);

			// An empty cursor and a cursor whose moveToFirst fails both lead to a fresh blank
			// Asset in the else branches below.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					// We DID get a row
					tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					// Only this first row is mapped; any further rows the cursor holds are not
					// read.
					tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
							tmpName, tmpUnit, tmpActive, tmpBarcode, 
							tmpWorkflowTypeId, tmpJobAssignedId, 
							tmpEmpAssignedId, tmpRate, tmpRateUnit,  
							tmpYear,
							tmpMonth,
							tmpDay,
							tmpHour,
							tmpMinutes,
							tmpSeconds, 
							tmpHours,
							tmpMileage, 
							tmpCostCodeId,
							tmpNote, tmpCustom);
				} else {
					tmpElement = new Asset();
				}
			} else {
				tmpElement = new Asset();
			}

			cursor.close();

		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return tmpElement;
	}

	/**
	 * Returns only the newest row whose parent matches (highest id). An empty Asset is returned
	 * when none match.
	 */
	public Asset findAssetByParentID(int id) {
		// These locals hold a single row's values; there is no loop because only the top row of
		// the ordered cursor is used.
		int tmpId;
		Asset tmpElement = new Asset();
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_PARENT_ID + "=" + id;

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, KEY_ID + " DESC", null);

			// Ordering by _id descending puts the largest id first; with rows 3, 9 and 5 under the
			// same parent_id, the cursor starts at 9 and only that row is mapped.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					// We DID get a row
					tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
					tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
					tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
					tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
					tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
					tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
					tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
					tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
					tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
					tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
					tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
					tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
					tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
					tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
					tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
					tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
					tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
					tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
					tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
					tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
					tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
					tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
					tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
							tmpName, tmpUnit, tmpActive, tmpBarcode, 
							tmpWorkflowTypeId, tmpJobAssignedId, 
							tmpEmpAssignedId, tmpRate, tmpRateUnit,  
							tmpYear,
							tmpMonth,
							tmpDay,
							tmpHour,
							tmpMinutes,
							tmpSeconds, 
							tmpHours,
							tmpMileage, 
							tmpCostCodeId,
							tmpNote, tmpCustom);
				} else {
					tmpElement = new Asset();
				}
			} else {
				// No row with that parent_id gives a blank Asset here instead of null.
				tmpElement = new Asset();
			}

			cursor.close();

		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return tmpElement;
	}

	
	/**
	 * gets all asset use records
	 */
	public Vector<Asset> getAllAssetsAsVector() {

		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			this.open();

			
			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, null, null, null, null, orderBy, null);

			// The query passes null for the where clause, so every row of the table is returned,
			// ordered by name, and all of them are held in the returned Vector at once.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;

	}

	/**
	 * Returns rows of every company whose job_assigned_id is above zero, ordered by name. Rows
	 * with 0, a negative id or NULL are excluded, since comparing NULL with 0 yields NULL, which
	 * the where clause treats as false.
	 */
	public Vector<Asset> getAssetsJobAsVector() {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_JOB_ASSIGNED_ID + " >0";

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;
	}
	
	/**
	 * Same shape as getAssetsJobAsVector but tests emp_assigned_id, so a row that has a job but an
	 * employee id of 0 is left out here.
	 */
	public Vector<Asset> getAssetsEmpAsVector() {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;

		
		Vector<Asset> returnAssets = new Vector<Asset>();
	
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_EMP_ASSIGNED_ID + " >0";

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;
	}

	/**
	 * Selects rows that carry usage data: a note other than the empty string, a cost code above
	 * zero, or positive hours or mileage. A row with a NULL note and hours 1.5 passes through the
	 * hours test, while a NULL note with every number at zero is dropped, because NULL <> '' is
	 * not true. Each Asset also gets a Timestamp built from the row's date and time parts.
	 */
	public List<Asset> getAssetsUssageAsVector() {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		Asset tmpElement;
		short tmpUnit, tmpActive, tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds;
		int tmpId, tmpParentId, tmpCompanyId, tmpCostCodeId, tmpWorkflowTypeId, tmpJobAssignedId, tmpEmpAssignedId;
		double tmpHours, tmpMileage, tmpRate;
		String tmpCode, tmpName, tmpNote, tmpBarcode, tmpRateUnit, tmpCustom;
		// Built for each row from the six stored date and time parts, not read from any single
		// column.
		Timestamp tmpDateTime;

		
		// An ArrayList, not a Vector, so callers receive a List.
		List<Asset> returnAssets = new ArrayList<Asset>();
	
		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_NOTE + " <>'' OR "+
					KEY_COST_CODE_ID + " >0 OR " +
					KEY_HOURS + " >0 OR " +
					KEY_MILEAGE + " >0";

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			// A row that passes several OR tests at once, for example a note of "x" and hours 2.0,
			// still appears only once.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpParentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
						tmpCompanyId = cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ID));
						tmpCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
						tmpName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
						tmpUnit = cursor.getShort(cursor.getColumnIndex(KEY_SORT_ORDER));
						tmpActive = cursor.getShort(cursor.getColumnIndex(KEY_ACTIVE));
						tmpBarcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
						tmpWorkflowTypeId = cursor.getInt(cursor.getColumnIndex(KEY_WORKFLOW_TYPE_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						tmpRate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
						tmpRateUnit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
						tmpYear = cursor.getShort(cursor.getColumnIndex(KEY_YEAR));
						tmpMonth = cursor.getShort(cursor.getColumnIndex(KEY_MONTH));
						tmpDay = cursor.getShort(cursor.getColumnIndex(KEY_DAY));
						tmpHour = cursor.getShort(cursor.getColumnIndex(KEY_HOUR));
						tmpMinutes = cursor.getShort(cursor.getColumnIndex(KEY_MINUTES));
						tmpSeconds = cursor.getShort(cursor.getColumnIndex(KEY_SECONDS));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						
						// UtilsTime combines the six values read just above, so this call must
						// come after those reads and before the constructor that takes its result.
						tmpDateTime = UtilsTime.convertValuesToTimestamp(tmpYear, tmpMonth, tmpDay, tmpHour, tmpMinutes, tmpSeconds);
							
						
						tmpCustom = cursor.getString(cursor.getColumnIndex(KEY_CUSTOM));
						
						// This is the longer constructor overload: tmpDateTime goes between
						// tmpNote and tmpCustom, making 25 arguments in all.
						tmpElement = new Asset(tmpId, tmpParentId, tmpCompanyId, tmpCode, 
								tmpName, tmpUnit, tmpActive, tmpBarcode, 
								tmpWorkflowTypeId, tmpJobAssignedId, 
								tmpEmpAssignedId, tmpRate, tmpRateUnit,  
								tmpYear,
								tmpMonth,
								tmpDay,
								tmpHour,
								tmpMinutes,
								tmpSeconds, 
								tmpHours,
								tmpMileage, 
								tmpCostCodeId,
								tmpNote, tmpDateTime, tmpCustom);
								
						returnAssets.add(tmpElement);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return returnAssets;
	}
	
	/**
	 * Uses the same usage filter as getAssetsUssageAsVector but keeps only what GsonAssetUse
	 * takes: id, job, employee, cost code, hours, mileage, note and a Timestamp built from the
	 * date and time parts. The query still fetches name, code, rate and the other columns, and
	 * still orders by name, but those values are not carried over.
	 */
	public Vector<GsonAssetUse> getAssetUseJson() {
		
		// Sort order to be applied to the data
		String orderBy = KEY_NAME;
		int tmpId, tmpJobAssignedId, tmpCostCodeId, tmpEmpAssignedId;
		double tmpHours, tmpMileage;
		String tmpNote;
		Timestamp tmpDateTime;
		// Returned empty when no row has usage data or when the query fails before any row is
		// read.
		Vector<GsonAssetUse> retVal = new Vector<GsonAssetUse> ();

		try {
			this.open();

			// The columns to return
			// If null is used instead, all columns will be returned
			//
			// Specify the where
			String where = KEY_NOTE + " <>'' OR "+
					KEY_COST_CODE_ID + " >0 OR " +
					KEY_HOURS + " >0 OR " +
					KEY_MILEAGE + " >0";

			// Given table
			Cursor cursor = myDataBase.query(true, ASSETS_USE_TABLE_NAME
					,
					null, where, null, null, null, orderBy, null);

			// Each matching row yields exactly one GsonAssetUse; nothing is summed or merged
			// across rows.
			if (cursor.getCount() != 0) {
				/**
				 * Moves the current record pointer to the first row of the
				 * table
				 */
				if (cursor.moveToFirst()) {

					do {
						// We DID get a row
						tmpId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
						tmpJobAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_JOB_ASSIGNED_ID));
						tmpHours = cursor.getDouble(cursor.getColumnIndex(KEY_HOURS));
						tmpMileage = cursor.getDouble(cursor.getColumnIndex(KEY_MILEAGE));
						tmpCostCodeId = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE_ID));
						tmpNote = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
						tmpEmpAssignedId = cursor.getInt(cursor.getColumnIndex(KEY_EMP_ASSIGNED_ID));
						// The six parts go straight into the UtilsTime call instead of into
						// locals, in year, month, day, hour, minutes, seconds order.
						tmpDateTime = UtilsTime.convertValuesToTimestamp(cursor.getShort(cursor.getColumnIndex(KEY_YEAR)), 
								cursor.getShort(cursor.getColumnIndex(KEY_MONTH)),
								cursor.getShort(cursor.getColumnIndex(KEY_DAY)),
								cursor.getShort(cursor.getColumnIndex(KEY_HOUR)),
								cursor.getShort(cursor.getColumnIndex(KEY_MINUTES)),
								cursor.getShort(cursor.getColumnIndex(KEY_SECONDS)));
								
						// The argument order differs from the read order: the employee id follows
						// the note, and the Timestamp comes last.
						retVal.add(new GsonAssetUse(tmpId, tmpJobAssignedId, tmpHours, tmpMileage, tmpCostCodeId, tmpNote, tmpEmpAssignedId, tmpDateTime));

					} while (cursor.moveToNext());
				}
			}

			cursor.close();
		} catch (SQLiteException sqle) {
			Log.e(TAG, "can't open database", sqle);

		} finally {
			this.close();

		}

		return retVal;
	}
	
	
}
