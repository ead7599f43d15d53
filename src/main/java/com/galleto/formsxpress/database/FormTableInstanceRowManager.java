/*
 * Stores and reads the cell values of form table instances in the FormTableInstanceRow SQLite
 * table, with one shared manager whose ManagerParent open/close pair wraps every operation. Saving
 * replaces all rows of one table instance: a delete runs first, and the new rows are inserted
 * inside one transaction only if that delete succeeds. Reads rebuild FormTableInstanceRow objects
 * column by column, either for every stored row or for one instance id. A separate read turns
 * every stored row into GsonFormTableInstanceRows objects, shifting the local ids by offsets the
 * caller gives and folding the six date parts into a single timestamp.
 */
package com.galleto.formsxpress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;
import com.galleto.formsxpress.databasemodel.GsonFormTableInstanceRows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class FormTableInstanceRowManager extends ManagerParent {
	/**
	 * Column names of the FormTableInstanceRow table, used both to write values and to read them
	 * back, so renaming one affects both sides.
	 */
	protected static final String KEY_ID = "formTableInstanceRowId";
	protected static final String KEY_CLOCK_ID = "clockId";
	protected static final String KEY_FORM_TABLE_INSTANCE_ID = "formTableInstanceId";
	protected static final String KEY_FORM_TABLE_COLUMN_ID = "formTableColumnId";
	protected static final String KEY_INT_VALUE = "intValue";
	protected static final String KEY_DOUBLE_VALUE = "doubleValue";
	protected static final String KEY_STRING_VALUE = "stringValue";
	protected static final String KEY_TEXT_VALUE = "textValue";
	protected static final String KEY_DATE_VALUE_YEAR = "dateTimeValueYear";
	protected static final String KEY_DATE_VALUE_MONTH = "dateTimeValueMonth";
	protected static final String KEY_DATE_VALUE_DAY = "dateTimeValueDay";
	protected static final String KEY_DATE_VALUE_HOUR = "dateTimeValueHour";
	protected static final String KEY_DATE_VALUE_MINUTES = "dateTimeValueMinutes";
	protected static final String KEY_DATE_VALUE_SECONDS = "dateTimeValueSeconds";
	protected static final String KEY_BLOB_VALUE = "blobValue";
	protected static final String KEY_INDEX_VALUE = "indexValue";
	protected static final String KEY_CHOICE_LIST_ID = "choiceListId";
	private static String TAG = "FormTableInstanceRowManager";

	private static FormTableInstanceRowManager instance = null;

	private FormTableInstanceRowManager(Context context) {
		super(context);
	}

	/**
	 * Returns the one shared manager and creates it on the first call. The null check is repeated
	 * inside the class lock so that two threads racing on first use still build only one instance.
	 * The context from the first call is the one kept, and contexts passed later are ignored.
	 */
	public static FormTableInstanceRowManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FormTableInstanceRowManager.class) {
				if (instance == null)
					instance = new FormTableInstanceRowManager(context);
			}
		}
		return instance;
	}

	/**
	 * Replaces every stored row of formTableInstanceId with the given rows. The delete and the
	 * inserts run in separate open/close sessions, so the delete is already committed when
	 * inserting starts, and a SQLiteException during inserting rolls back only the inserts. The
	 * instance id stored for each row comes from the row object, not from the parameter. An empty
	 * vector just clears the instance.
	 */
	public void addFormTableInstanceRows(Vector<FormTableInstanceRow> formTableInstanceRows, int formTableInstanceId) {
		// Set to false when the delete step throws, which skips the whole insert step.
		Boolean success = true;
		try {
			open();
			
			int deleteResponse = myDataBase.delete("FormTableInstanceRow", KEY_FORM_TABLE_INSTANCE_ID + "=" + formTableInstanceId, null);
			Log.d(TAG, "Number of  deleted records: " + deleteResponse);
		} catch (SQLiteException ex) {
			success = false;
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
		
		if (success) {
			try {
				open();
				myDataBase.beginTransaction();
				// Each row gets its own ContentValues, and the row id column is never written
				// here.
				for (int i=0; i<formTableInstanceRows.size(); ++i) {
					ContentValues values = new ContentValues();
					FormTableInstanceRow formTableInstanceRow = formTableInstanceRows.elementAt(i);
					
					values.put(KEY_CLOCK_ID, formTableInstanceRow.getClockId());
					values.put(KEY_FORM_TABLE_INSTANCE_ID, formTableInstanceRow.getFormTableInstanceId());
					values.put(KEY_FORM_TABLE_COLUMN_ID, formTableInstanceRow.getFormTableColumnId());
					values.put(KEY_INT_VALUE, formTableInstanceRow.getIntValue());
					values.put(KEY_DOUBLE_VALUE, formTableInstanceRow.getDoubleValue());
					// A year of 0 marks a row with no date, so it gets the current year, month and
					// day before storing, and the caller's object is changed as well. Hour,
					// minutes and seconds are left as they are. Calendar.MONTH counts from 0, so a
					// row saved in March gets month 2.
					if (formTableInstanceRow.getDateTimeValueYear() == 0) {
						Calendar cal = Calendar.getInstance();
						formTableInstanceRow.setDateTimeValueYear(cal.get(Calendar.YEAR));
						formTableInstanceRow.setDateTimeValueMonth(cal.get(Calendar.MONTH));
						formTableInstanceRow.setDateTimeValueDay(cal.get(Calendar.DAY_OF_MONTH));
					}
					
					values.put(KEY_DATE_VALUE_YEAR, formTableInstanceRow.getDateTimeValueYear());
					values.put(KEY_DATE_VALUE_MONTH, formTableInstanceRow.getDateTimeValueMonth());
					values.put(KEY_DATE_VALUE_DAY, formTableInstanceRow.getDateTimeValueDay());
					values.put(KEY_DATE_VALUE_HOUR, formTableInstanceRow.getDateTimeValueHour());
					values.put(KEY_DATE_VALUE_MINUTES, formTableInstanceRow.getDateTimeValueMinutes());
					values.put(KEY_DATE_VALUE_SECONDS, formTableInstanceRow.getDateTimeValueSeconds());
					
					values.put(KEY_STRING_VALUE, formTableInstanceRow.getStringValue());
					values.put(KEY_TEXT_VALUE, formTableInstanceRow.getTextValue());
					values.put(KEY_BLOB_VALUE, formTableInstanceRow.getBlobValue());
					values.put(KEY_INDEX_VALUE, formTableInstanceRow.getIndexValue());
					values.put(KEY_CHOICE_LIST_ID, formTableInstanceRow.getChoiceListId());
					
					// insert returns -1 on failure instead of throwing, so a rejected row stops
					// neither the loop nor the commit.
					myDataBase.insert("FormTableInstanceRow", null, values);
				}
				// Marks the transaction to commit at endTransaction. If an exception skips this
				// line, endTransaction in finally rolls back every insert made by this call.
				myDataBase.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				Log.e(TAG, "can't open database", ex);
			} finally {
				myDataBase.endTransaction();
				close();
			}
		}
	}
	
	
	/**
	 * Reads every stored row, across all instances, into new FormTableInstanceRow objects. Returns
	 * an empty list when the table is empty, and after a SQLiteException returns only the rows
	 * read before the failure.
	 */
	public List<FormTableInstanceRow> getFormTableInstanceRows() {
		List<FormTableInstanceRow> formTableInstanceRows = new ArrayList<FormTableInstanceRow>();
		
		try {
			open();
			// No columns, selection or order are given, so every column of every row comes back in
			// no set order.
			Cursor c = myDataBase.query(true, "FormTableInstanceRow", null, null, null, null, null, null, null);
			// Returning early on an empty result skips the do-while, which would otherwise read
			// from a cursor with no current row.
			if ((c.getCount() == 0) || !c.moveToFirst()) {
				c.close();
				return 	formTableInstanceRows;
			}

			do {
				FormTableInstanceRow formTableInstanceRow = new FormTableInstanceRow();
				
				formTableInstanceRow.setFormTableInstanceRowId(c.getInt(c.getColumnIndex(KEY_ID)));
				formTableInstanceRow.setFormTableInstanceId(c.getInt(c.getColumnIndex(KEY_FORM_TABLE_INSTANCE_ID)));
				formTableInstanceRow.setClockId(c.getInt(c.getColumnIndex(KEY_CLOCK_ID)));
				formTableInstanceRow.setFormTableColumnId(c.getInt(c.getColumnIndex(KEY_FORM_TABLE_COLUMN_ID)));
				formTableInstanceRow.setIntValue(c.getInt(c.getColumnIndex(KEY_INT_VALUE)));
				formTableInstanceRow.setDoubleValue(c.getDouble(c.getColumnIndex(KEY_DOUBLE_VALUE)));
				formTableInstanceRow.setDateTimeValueYear(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_YEAR)));
				formTableInstanceRow.setDateTimeValueMonth(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_MONTH)));
				formTableInstanceRow.setDateTimeValueDay(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_DAY)));
				formTableInstanceRow.setDateTimeValueHour(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_HOUR)));
				formTableInstanceRow.setDateTimeValueMinutes(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_MINUTES)));
				formTableInstanceRow.setDateTimeValueSeconds(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_SECONDS)));
				formTableInstanceRow.setStringValue(c.getString(c.getColumnIndex(KEY_STRING_VALUE)));
				formTableInstanceRow.setTextValue(c.getString(c.getColumnIndex(KEY_TEXT_VALUE)));
				formTableInstanceRow.setBlobValue(c.getBlob(c.getColumnIndex(KEY_BLOB_VALUE)));
				formTableInstanceRow.setIndexValue(c.getInt(c.getColumnIndex(KEY_INDEX_VALUE)));
				formTableInstanceRow.setChoiceListId(c.getInt(c.getColumnIndex(KEY_CHOICE_LIST_ID)));
				
				formTableInstanceRows.add(formTableInstanceRow);
			} while (c.moveToNext());
			
			c.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
		
		return formTableInstanceRows;
	}
	


	/**
	 * Uses the same column mapping as the list version but keeps only rows whose instance id
	 * equals formTableInstanceId, and returns a Vector, the type addFormTableInstanceRows takes.
	 * An id with no rows gives an empty vector.
	 */
	public Vector<FormTableInstanceRow> getFormTableInstanceRows(int formTableInstanceId) {
		Vector<FormTableInstanceRow> formTableInstanceRows = new Vector<FormTableInstanceRow>();
		
		try {
			open();
			Cursor c = myDataBase.query(true, "FormTableInstanceRow", null, KEY_FORM_TABLE_INSTANCE_ID + " = " + formTableInstanceId, null, null, null, null, null);
			if ((c.getCount() == 0) || !c.moveToFirst()) {
				c.close();
				return formTableInstanceRows;
			}

			do {
				FormTableInstanceRow formTableInstanceRow = new FormTableInstanceRow();

				formTableInstanceRow.setFormTableInstanceRowId(c.getInt(c.getColumnIndex(KEY_ID)));
				formTableInstanceRow.setFormTableInstanceId(c.getInt(c.getColumnIndex(KEY_FORM_TABLE_INSTANCE_ID)));
				formTableInstanceRow.setClockId(c.getInt(c.getColumnIndex(KEY_CLOCK_ID)));
				formTableInstanceRow.setFormTableColumnId(c.getInt(c.getColumnIndex(KEY_FORM_TABLE_COLUMN_ID)));
				formTableInstanceRow.setIntValue(c.getInt(c.getColumnIndex(KEY_INT_VALUE)));
				formTableInstanceRow.setDoubleValue(c.getDouble(c.getColumnIndex(KEY_DOUBLE_VALUE)));
				formTableInstanceRow.setDateTimeValueYear(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_YEAR)));
				formTableInstanceRow.setDateTimeValueMonth(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_MONTH)));
				formTableInstanceRow.setDateTimeValueDay(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_DAY)));
				formTableInstanceRow.setDateTimeValueHour(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_HOUR)));
				formTableInstanceRow.setDateTimeValueMinutes(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_MINUTES)));
				formTableInstanceRow.setDateTimeValueSeconds(c.getInt(c.getColumnIndex(KEY_DATE_VALUE_SECONDS)));
				formTableInstanceRow.setStringValue(c.getString(c.getColumnIndex(KEY_STRING_VALUE)));
				formTableInstanceRow.setTextValue(c.getString(c.getColumnIndex(KEY_TEXT_VALUE)));
				formTableInstanceRow.setBlobValue(c.getBlob(c.getColumnIndex(KEY_BLOB_VALUE)));
				formTableInstanceRow.setIndexValue(c.getInt(c.getColumnIndex(KEY_INDEX_VALUE)));
				formTableInstanceRow.setChoiceListId(c.getInt(c.getColumnIndex(KEY_CHOICE_LIST_ID)));

				formTableInstanceRows.add(formTableInstanceRow);
			} while (c.moveToNext());

			c.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
		
		return formTableInstanceRows;
	}
	
	/**
	 * Deletes every row of the table across all instances, because a null where clause matches all
	 * rows. The deleted count is only logged.
	 */
	public void clearFormTableInstanceRows() {
		try {
			open();
			int deleteResponse = myDataBase.delete("FormTableInstanceRow", null, null);
			Log.d(TAG, "Number of  deleted records: " + deleteResponse);
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
	}
	
	
	
	/**
	 * Builds one GsonFormTableInstanceRows per stored row, across all instances. Local row and
	 * instance ids are shifted by globalRowId and globalInstId: a row with id 5 in instance 2,
	 * given offsets 1000 and 300, goes out as row 1005 in instance 302. An empty table gives an
	 * empty list, and a SQLiteException gives the rows built before it.
	 */
	public ArrayList<GsonFormTableInstanceRows> getFormTableInstanceRowsHttp(int globalRowId, int globalInstId) {
		ArrayList<GsonFormTableInstanceRows> formTableInstanceRowsHttpList = new ArrayList<GsonFormTableInstanceRows>();
		
		try {
			open();
			Cursor c = myDataBase.query(true, "FormTableInstanceRow", null, null, null, null, null, null, null);
			if ((c.getCount() == 0) || !c.moveToFirst()) {
				c.close();
				return 	formTableInstanceRowsHttpList;
			}
			
			// Fetched once, before the loop, because its clock id is the same for every row.
			ClockState clockState = ClockState.getInstance(myContext);
			
			do {
				GsonFormTableInstanceRows formTableInstanceRowsHttp = new GsonFormTableInstanceRows();
				
				formTableInstanceRowsHttp.formtableinstancerowid = c.getInt(c.getColumnIndex(KEY_ID)) + globalRowId;
				formTableInstanceRowsHttp.formtableinstanceid = c.getInt(c.getColumnIndex(KEY_FORM_TABLE_INSTANCE_ID)) + globalInstId;
				
				//get local clock id and store as camefromdeviceid
				formTableInstanceRowsHttp.camefromdeviceid = clockState.getClockId();
				
				//get clock id from local mobile db for clock
				formTableInstanceRowsHttp.frommobiledbid = c.getInt(c.getColumnIndex(KEY_CLOCK_ID));
				
				formTableInstanceRowsHttp.formtablecolumnid = c.getInt(c.getColumnIndex(KEY_FORM_TABLE_COLUMN_ID));
				formTableInstanceRowsHttp.intvalue = c.getInt(c.getColumnIndex(KEY_INT_VALUE));
				formTableInstanceRowsHttp.doublevalue = c.getDouble(c.getColumnIndex(KEY_DOUBLE_VALUE));
				
				// The six date parts are read as shorts and passed to
				// UtilsTime.convertValuesToTimestamp, so each row's date goes out as one value.
				formTableInstanceRowsHttp.datetimevalue = UtilsTime.convertValuesToTimestamp(c.getShort(c.getColumnIndex(KEY_DATE_VALUE_YEAR)),
						c.getShort(c.getColumnIndex(KEY_DATE_VALUE_MONTH)),
						c.getShort(c.getColumnIndex(KEY_DATE_VALUE_DAY)),
						c.getShort(c.getColumnIndex(KEY_DATE_VALUE_HOUR)),
						c.getShort(c.getColumnIndex(KEY_DATE_VALUE_MINUTES)),
						c.getShort(c.getColumnIndex(KEY_DATE_VALUE_SECONDS)));
				
				formTableInstanceRowsHttp.stringvalue = c.getString(c.getColumnIndex(KEY_STRING_VALUE));
				formTableInstanceRowsHttp.textvalue = c.getString(c.getColumnIndex(KEY_TEXT_VALUE));
				formTableInstanceRowsHttp.blobvalue = c.getBlob(c.getColumnIndex(KEY_BLOB_VALUE));
				formTableInstanceRowsHttp.indexvalue = c.getInt(c.getColumnIndex(KEY_INDEX_VALUE));
				formTableInstanceRowsHttp.choicelistid = c.getInt(c.getColumnIndex(KEY_CHOICE_LIST_ID));
				
				formTableInstanceRowsHttpList.add(formTableInstanceRowsHttp);
			} while (c.moveToNext());

			c.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
		
		return formTableInstanceRowsHttpList;
	}


}
