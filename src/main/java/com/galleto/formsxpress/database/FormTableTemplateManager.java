/*
 * Reads and writes the FormTableTemplate table, which pairs a template id with a table name,
 * through one shared manager whose ManagerParent open/close pair wraps every call. Templates are
 * looked up one at a time by id, inserted in bulk in a single transaction, and cleared all at
 * once.
 */
package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormTableTemplate;

import java.util.List;

public class FormTableTemplateManager extends ManagerParent {
	protected static final String KEY_ID = "formTableTemplateId";
	protected static final String KEY_TABLE_TEMPLATE_NAME = "tableName";
	private final static String TAG = "FormTableTemplateManager";

	private static FormTableTemplateManager instance = null;

	private FormTableTemplateManager(Context context) {
		super(context);
	}

	/**
	 * Uses the same lazy, lock-checked singleton as the other managers, and only the first
	 * caller's context is kept.
	 */
	public static FormTableTemplateManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FormTableTemplateManager.class) {
				if (instance == null)
					instance = new FormTableTemplateManager(context);
			}
		}
		return instance;
	}

	/**
	 * Returns the template whose id matches, or null when none exists or a SQLiteException occurs.
	 * If more than one row matches, only the first is used.
	 */
	public FormTableTemplate getFormTableTemplateById(int formTableTemplateId) {
		FormTableTemplate formTableTemplate;
		
		try {
			open();
			Cursor c = myDataBase.query(true, "FormTableTemplate", null, KEY_ID + "=" + formTableTemplateId, null, null, null, null, null);

			if ((c.getCount() == 0) || !c.moveToFirst()) {
				c.close();
				return null;
			}

			formTableTemplate = new FormTableTemplate();
			formTableTemplate.setFormTableTemplateId(c.getInt(c.getColumnIndex(KEY_ID)));
			
			formTableTemplate.setFormTableTemplateName(c.getString(c.getColumnIndex(KEY_TABLE_TEMPLATE_NAME)));
			
			c.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
			return null;
		} finally {
			close();
		}
		
		return formTableTemplate;
	}

	/**
	 * Inserts every template in list with its own id through one compiled statement that is
	 * rebound for each item. Any SQLiteException skips setTransactionSuccessful, so endTransaction
	 * rolls back all inserts of the call and a failure result carrying the exception message is
	 * returned.
	 */
	public ReturnResults addFormTableTemplates(List<FormTableTemplate> list) {
		try {
			open();
			myDataBase.beginTransaction();
			
			SQLiteStatement stmt = myDataBase.compileStatement("INSERT INTO FormTableTemplate (formTableTemplateId, tableName) VALUES (?, ?)");
			for (FormTableTemplate formTableTemplate : list) {
				stmt.bindLong(1, formTableTemplate.getFormTableTemplateId());
				
				// A null name is stored as an empty string.
				if (formTableTemplate.getFormTableTemplateName() != null) {
					stmt.bindString(2, formTableTemplate.getFormTableTemplateName());
				} else {
					stmt.bindString(2, "");
				}
				
				stmt.execute();
				// Clears both parameters so that nothing bound for this item carries into the next
				// one.
				stmt.clearBindings();
			}
			
			myDataBase.setTransactionSuccessful();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
			return new ReturnResults("Failed adding FormTableTemplate. Error: " + ex.getLocalizedMessage(), false);
		} finally {
			myDataBase.endTransaction();
			close();
		}
		
		return new ReturnResults("Success adding FormTableTemplate", true);
	}
	
	/**
	 * Deletes every template row, and the deleted count is only logged.
	 */
	public void clearFormTableTemplates() {
		try {
			open();
			int deleteResponse = myDataBase.delete("FormTableTemplate", null, null);
			Log.d(TAG, "Number of  deleted records: " + deleteResponse);
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
	}
}
