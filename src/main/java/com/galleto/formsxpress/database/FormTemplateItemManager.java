/*
 * Reads, bulk-inserts and clears rows of the FormTemplateItem table through one shared manager
 * instance. Each data method opens the database inherited from ManagerParent, works on myDataBase,
 * and closes it in a finally block, so callers never open or close it themselves. Reads return one
 * template's items ordered by sort order. Inserts run as a single transaction and report their
 * outcome as a ReturnResults. Read and clear failures are only logged.
 */
package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;

import java.util.List;
import java.util.Vector;

public class FormTemplateItemManager extends ManagerParent {

    private static final String TAG = "FormTemplateItemManager";

    /**
     * Column names used both to look up cursor columns when reading and to build the insert
     * statement, so each must match the table schema exactly.
     */
    protected static final String KEY_ID = "formTemplateItemId";
    protected static final String KEY_FORM_TEMPLATE_ID = "formTemplateId";
    protected static final String KEY_ITEM_LABEL = "itemLabel";
    protected static final String KEY_ITEM_TYPE = "itemType";
    protected static final String KEY_DEFAULT_VALUE = "defaultValue";
    protected static final String KEY_MIN_VALUE = "minValue";
    protected static final String KEY_MAX_VALUE = "maxValue";
    protected static final String KEY_SECURE = "secure";
    protected static final String KEY_REQUIRED = "required";
    protected static final String KEY_SORT_ORDER = "sortOrder";
    protected static final String KEY_FORM_CHOICE_LIST_ID = "formChoiceListId";
    protected static final String KEY_FROM_TABLE_TEMPLATE_ID = "formTableTemplateId";

    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    private static FormTemplateItemManager instance = null;

    private FormTemplateItemManager(Context ctx) {
        super(ctx);
    }

    /**
     * Only the context passed on the first call builds the instance; later calls return that same
     * instance whatever context they pass.
     */
    public static FormTemplateItemManager getInstance(Context context) {
        if(instance == null) {
            synchronized (FormTemplateItemManager.class) {
                if(instance == null)
                    instance = new FormTemplateItemManager(context);
            }
        }
        return instance;
    }

    /**
     * Returns an empty vector, never null, when the template has no items or when a
     * SQLiteException is thrown, so callers cannot tell those two cases apart.
     */
    public Vector<FormTemplateItem> getFormTemplateItemByFormTemplateId(int formTemplateId) {
        Vector<FormTemplateItem> result = new Vector<FormTemplateItem>();

        try {
            open();

            // Distinct query over all columns, ordered by sortOrder ascending; the where clause
            // concatenates the int, so an id of 7 gives "formTemplateId=7".
            Cursor c = myDataBase.query(true, "FormTemplateItem", null, KEY_FORM_TEMPLATE_ID + "=" + formTemplateId, null,
                    null, null, KEY_SORT_ORDER, null);

            // An empty cursor skips the loop and leaves result empty.
            if(c.getCount() != 0) {
                if(c.moveToFirst()) {
                    do {
                        FormTemplateItem formTemplateItem = new FormTemplateItem();

                        // Each column index is looked up by name on every row, so column order in
                        // the table does not matter here.
                        formTemplateItem.setFormTemplateItemId(c.getInt(c.getColumnIndex(KEY_ID)));
                        formTemplateItem.setFormTemplateId(c.getInt(c.getColumnIndex(KEY_FORM_TEMPLATE_ID)));
                        formTemplateItem.setItemLabel(c.getString(c.getColumnIndex(KEY_ITEM_LABEL)));
                        formTemplateItem.setItemType(c.getInt(c.getColumnIndex(KEY_ITEM_TYPE)));
                        formTemplateItem.setDefaultValue(c.getString(c.getColumnIndex(KEY_DEFAULT_VALUE)));
                        formTemplateItem.setMinValue(c.getString(c.getColumnIndex(KEY_MIN_VALUE)));
                        formTemplateItem.setMaxValue(c.getString(c.getColumnIndex(KEY_MAX_VALUE)));
                        formTemplateItem.setSecure(c.getInt(c.getColumnIndex(KEY_SECURE)));
                        formTemplateItem.setRequired(c.getInt(c.getColumnIndex(KEY_REQUIRED)));
                        formTemplateItem.setSortOrder(c.getInt(c.getColumnIndex(KEY_SORT_ORDER)));
                        formTemplateItem.setFormChoiceListId(c.getInt(c.getColumnIndex(KEY_FORM_CHOICE_LIST_ID)));
                        formTemplateItem.setFormTableTemplateId(c.getInt(c.getColumnIndex(KEY_FROM_TABLE_TEMPLATE_ID)));

                        result.add(formTemplateItem);
                    } while(c.moveToNext());
                }
            }

            c.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        } finally {
            // Runs on both success and failure, so the connection is released even when the query
            // throws.
            close();
        }

        return result;
    }

    /**
     * Adds form template items to the database
     */
    public ReturnResults addFormTemplateItems(List<FormTemplateItem> items) {
        try {
            open();
            // All rows commit together; if any insert throws, setTransactionSuccessful is skipped
            // and endTransaction in the finally rolls back every row from this call.
            myDataBase.beginTransaction();
            // Turns on SQLite's read-uncommitted setting for this connection while the transaction
            // runs.
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            // The column order here is not the getter order: defaultValue is fourth, itemType
            // fifth, and maxValue comes before minValue. The bind indexes below follow this list,
            // so any reordering must be matched there.
            String INSERT_FORM_TEMPLATE_ITEM_SQL = "INSERT INTO FormTemplateItem (" +
                    KEY_ID + ", " +
                    KEY_FORM_TEMPLATE_ID + ", " +
                    KEY_ITEM_LABEL + ", " +
                    KEY_DEFAULT_VALUE + ", " +
                    KEY_ITEM_TYPE + ", " +
                    KEY_MAX_VALUE + ", " +
                    KEY_MIN_VALUE + ", " +
                    KEY_SECURE + ", " +
                    KEY_REQUIRED + ", " +
                    KEY_SORT_ORDER + ", " +
                    KEY_FORM_CHOICE_LIST_ID + ", " +
                    KEY_FROM_TABLE_TEMPLATE_ID +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // Compiled once and reused for every item; clearBindings after each execute resets all
            // twelve parameters before the next row.
            SQLiteStatement insertStmt = myDataBase.compileStatement(INSERT_FORM_TEMPLATE_ITEM_SQL);

            for(FormTemplateItem item : items) {
                insertStmt.bindLong(1, item.getFormTemplateItemId());
                insertStmt.bindLong(2, item.getFormTemplateId());
                // bindString rejects null, so null text fields are stored as empty strings and
                // read back as "" rather than null.
                insertStmt.bindString(3, item.getItemLabel() != null ? item.getItemLabel() : "");
                insertStmt.bindString(4, item.getDefaultValue() != null ? item.getDefaultValue() : "");
                insertStmt.bindLong(5, item.getItemType());
                insertStmt.bindString(6, item.getMaxValue() != null ? item.getMaxValue() : "");
                insertStmt.bindString(7, item.getMinValue() != null ? item.getMinValue() : "");
                insertStmt.bindLong(8, item.getSecure());
                insertStmt.bindLong(9, item.getRequired());
                insertStmt.bindLong(10, item.getSortOrder());
                insertStmt.bindLong(11, item.getFormChoiceListId());
                insertStmt.bindLong(12, item.getFormTableTemplateId());

                insertStmt.execute();
                insertStmt.clearBindings();
            }

            myDataBase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

            // The finally block still ends the transaction and closes the database before this
            // failure result reaches the caller.
            return new ReturnResults("Failed adding FormTemplateItem DOOR11. Error: " + e.getLocalizedMessage(), false);
        } catch (Exception e) {
            Log.e(TAG, "can't open database", e);

            return new ReturnResults("Failed adding FormTemplateItem DOOR16. Error: " + e.getLocalizedMessage(), false);
        } finally {
            myDataBase.endTransaction();
            close();
        }

        // Reached only when every item was inserted and the transaction was marked successful.
        return new ReturnResults("Success adding FormTemplateItem", true);
    }

    /**
     * Clears all form template items from the database
     */
    public void clearFormTemplateItems() {
        try {
            open();
            // A null where clause deletes every row in the table; the returned count is only
            // logged.
            int delCount = myDataBase.delete("FormTemplateItem", null, null);
            Log.d(TAG, "Number of  deleted records: " + delCount);
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        } finally {
            // Always closes, so a failed delete leaves no connection open.
            close();
        }
    }
}
