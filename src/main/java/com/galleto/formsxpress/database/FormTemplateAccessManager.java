/*
 * Reads, through one shared manager, the FormTemplateAccess rows that link a form template to
 * entities, each entity given by an integer type and id.
 */
package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.formsxpress.databasemodel.FormTemplateAccess;

import java.util.Vector;

public class FormTemplateAccessManager extends ManagerParent {
	protected static final String KEY_ID = "formTemplateAccessId";
	protected static final String KEY_FORM_TEMPLATE_ID = "formTemplateId";
	protected static final String KEY_ENTITY_TYPE = "entityType";
	protected static final String KEY_ENTITY_ID = "entityId";
	private final static String TAG = "FormTemplateAccessManager";

	private static FormTemplateAccessManager instance = null;

	private FormTemplateAccessManager(Context context) {
		super(context);
	}

	/**
	 * Builds the singleton lazily, with a second null check inside the class lock, and only the
	 * first caller's context is used.
	 */
	public static FormTemplateAccessManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FormTemplateAccessManager.class) {
				if (instance == null)
					instance = new FormTemplateAccessManager(context);
			}
		}
		return instance;
	}

	/**
	 * Collects every access row whose formTemplateId equals the argument and maps its four columns
	 * onto a new FormTemplateAccess. A template with no rows yields an empty vector, and after a
	 * SQLiteException the vector holds only the rows read before it.
	 */
	public Vector<FormTemplateAccess> getFormTemplateAccessByFormTemplateId(int formTemplateId) {
		Vector<FormTemplateAccess> formTemplateAccesses = new Vector<FormTemplateAccess>();
		
		try {
			open();
			Cursor c = myDataBase.query(true, "FormTemplateAccess", null, KEY_FORM_TEMPLATE_ID + "=" + formTemplateId, null, null, null, null, null);

			// Returns early so the do-while never reads from a cursor with no current row.
			if ((c.getCount() == 0) || !c.moveToFirst()) {
				c.close();
				return formTemplateAccesses;
			}
			
			do {
				FormTemplateAccess formTemplateAccess = new FormTemplateAccess();
	
				formTemplateAccess.setFormTemplateAccessId(c.getInt(c.getColumnIndex(KEY_ID)));
				formTemplateAccess.setFormTemplateId(c.getInt(c.getColumnIndex(KEY_FORM_TEMPLATE_ID)));
				formTemplateAccess.setEntityType(c.getInt(c.getColumnIndex(KEY_ENTITY_TYPE)));
				formTemplateAccess.setEntityId(c.getInt(c.getColumnIndex(KEY_ENTITY_ID)));
				
				formTemplateAccesses.add(formTemplateAccess);
			} while (c.moveToNext());
			
			c.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "can't open database", ex);
		} finally {
			close();
		}
		
		return formTemplateAccesses;
	}
}
