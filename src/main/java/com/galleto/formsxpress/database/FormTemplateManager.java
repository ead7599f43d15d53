/*
 * Reads and writes form templates and form categories in the app's SQLite database through one
 * shared instance created on first request. Each public method opens the connection inherited from
 * ManagerParent, works on myDataBase, and closes it in a finally block. Reads join each template
 * to its category. Writes bulk-insert a list of templates or categories inside one transaction per
 * list, and the clear methods empty a whole table. A SQLiteException is logged and turned into an
 * empty or partial result, null, a failed ReturnResults or -1 rather than thrown.
 */
package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormCategory;
import com.galleto.formsxpress.databasemodel.FormTemplate;

import java.util.List;
import java.util.Vector;

public class FormTemplateManager extends ManagerParent {

    private static final String TAG = "FormTemplateManager";

    /**
     * These names serve both as cursor column names in the joined reads and as the column lists of
     * the INSERT statements, so renaming one changes every statement that uses it.
     */
    protected static final String KEY_ID = "formTemplateId";
    protected static final String KEY_COMPANY_ID = "companyId";
    protected static final String KEY_DATE_YEAR = "createdDateYear";
    protected static final String KEY_DATE_MONTH = "createdDateMonth";
    protected static final String KEY_DATE_DAY = "createdDateDay";
    protected static final String KEY_DATE_HOUR = "createdDateHour";
    protected static final String KEY_DATE_MINUTES = "createdDateMinutes";
    protected static final String KEY_DATE_SECONDS = "createdDateSeconds";
    protected static final String KEY_FORM_CATEGORY_ID = "formCategoryId";
    protected static final String KEY_TEMPLATE_NAME = "templateName";
    protected static final String KEY_FORM_CATEGORY_NAME = "formCategoryName";

    /**
     * Created lazily; the Context passed on the first getInstance call is the one kept, and
     * Contexts passed on later calls are ignored.
     */
    private static FormTemplateManager instance = null;

    private FormTemplateManager(Context ctx) {
        super(ctx);
    }

    public static FormTemplateManager getInstance(Context context) {
        if(instance == null) {
            synchronized (FormTemplateManager.class) {
                // Checked again inside the lock so that two threads that both saw null before
                // locking create only one manager.
                if(instance == null)
                    instance = new FormTemplateManager(context);
            }
        }
        return instance;
    }

    /**
     * Retrieve the company's stored form templates sorted by category name and template name
     */
    public Vector<FormTemplate> getFormTemplateByCompanyId(int companyId) {
        // Rows are added as they are read; if a SQLiteException interrupts the loop, the rows
        // already added are still returned, and with no matching rows the vector stays empty.
        Vector<FormTemplate> result = new Vector<FormTemplate>();

        try {
            open();

            // The left join keeps templates that have no matching FormCategory row; their
            // formCategoryName is null, which SQLite sorts before any name. The company filter is
            // qualified with FT so it applies to the template's own companyId, and the id is
            // passed as a bound argument.
            Cursor c = myDataBase.query(
                    "FormTemplate as FT left join FormCategory as FC on FT.formCategoryId = FC.formCategoryId",
                    null,
                    "FT." + KEY_COMPANY_ID + "=?",
                    new String[] { String.valueOf(companyId) },
                    null,
                    null,
                    "formCategoryName, templateName");

            // The do/while reads the current row before advancing, so a one-row result still
            // yields one template.
            if(c.getCount() != 0) {
                if(c.moveToFirst()) {
                    do {
                        FormTemplate formTemplate = new FormTemplate();

                        // With a null column list the cursor holds every column of both tables, so
                        // columns are found by name rather than by a fixed position.
                        formTemplate.setTemplateId(c.getInt(c.getColumnIndex(KEY_ID)));
                        formTemplate.setTemplateName(c.getString(c.getColumnIndex(KEY_TEMPLATE_NAME)));
                        formTemplate.setCompanyId(c.getInt(c.getColumnIndex(KEY_COMPANY_ID)));
                        formTemplate.setCreatedDateYear(c.getInt(c.getColumnIndex(KEY_DATE_YEAR)));
                        formTemplate.setCreatedDateMonth(c.getInt(c.getColumnIndex(KEY_DATE_MONTH)));
                        formTemplate.setCreatedDateDay(c.getInt(c.getColumnIndex(KEY_DATE_DAY)));
                        formTemplate.setCreatedDateHour(c.getInt(c.getColumnIndex(KEY_DATE_HOUR)));
                        formTemplate.setCreatedDateMinutes(c.getInt(c.getColumnIndex(KEY_DATE_MINUTES)));
                        formTemplate.setCreatedDateSeconds(c.getInt(c.getColumnIndex(KEY_DATE_SECONDS)));
                        formTemplate.setFormCategoryId(c.getInt(c.getColumnIndex(KEY_FORM_CATEGORY_ID)));
                        formTemplate.setFormCategoryName(c.getString(c.getColumnIndex(KEY_FORM_CATEGORY_NAME)));

                        result.add(formTemplate);
                    } while(c.moveToNext());
                }
            }

            c.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        } finally {
            // This runs on both the normal and the error path, so the connection is released even
            // when the query throws.
            close();
        }

        return result;
    }

    /**
     * Uses the same join as the company lookup but reads only the first row; returns null when no
     * row matches or a SQLiteException occurs.
     */
    public FormTemplate getFormTemplateById(int templateId) {
        try {
            open();

            Cursor c = myDataBase.query(
                    "FormTemplate as FT left join FormCategory as FC on FT.formCategoryId = FC.formCategoryId",
                    null,
                    KEY_ID + "=" + templateId,
                    null,
                    null,
                    null,
                    null);

            if(c.getCount() != 0) {
                if(c.moveToFirst()) {
                    FormTemplate formTemplate = new FormTemplate();

                    formTemplate.setTemplateId(c.getInt(c.getColumnIndex(KEY_ID)));
                    formTemplate.setTemplateName(c.getString(c.getColumnIndex(KEY_TEMPLATE_NAME)));
                    formTemplate.setCompanyId(c.getInt(c.getColumnIndex(KEY_COMPANY_ID)));
                    formTemplate.setCreatedDateYear(c.getInt(c.getColumnIndex(KEY_DATE_YEAR)));
                    formTemplate.setCreatedDateMonth(c.getInt(c.getColumnIndex(KEY_DATE_MONTH)));
                    formTemplate.setCreatedDateDay(c.getInt(c.getColumnIndex(KEY_DATE_DAY)));
                    formTemplate.setCreatedDateHour(c.getInt(c.getColumnIndex(KEY_DATE_HOUR)));
                    formTemplate.setCreatedDateMinutes(c.getInt(c.getColumnIndex(KEY_DATE_MINUTES)));
                    formTemplate.setCreatedDateSeconds(c.getInt(c.getColumnIndex(KEY_DATE_SECONDS)));
                    formTemplate.setFormCategoryId(c.getInt(c.getColumnIndex(KEY_FORM_CATEGORY_ID)));

                    // The cursor is closed before returning, and the finally block still calls
                    // close() after this return.
                    c.close();

                    return formTemplate;
                }
            }

            c.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

            return null;
        } finally {
            close();
        }

        // Reached when the cursor had no rows.
        return null;
    }

    /**
     * Adds form templates to the database
     */
    public ReturnResults addFormTemplates(List<FormTemplate> templates) {
        try {
            open();
            // All inserts share this transaction. setTransactionSuccessful is reached only after
            // every row has executed, so a failure on any row leaves the transaction unmarked when
            // endTransactionIfStarted runs in the finally block.
            myDataBase.beginTransaction();

            // Placeholders follow the order of this column list, not the order of the KEY fields:
            // 3 is day, 4 hour, 5 minutes, 6 month, 7 seconds and 8 year. The binds below must
            // keep that same order.
            String INSERT_FORM_TEMPLATE_SQL = "INSERT INTO FormTemplate (" +
                    KEY_ID + ", " +
                    KEY_COMPANY_ID + ", " +
                    KEY_DATE_DAY + ", " +
                    KEY_DATE_HOUR + ", " +
                    KEY_DATE_MINUTES + ", " +
                    KEY_DATE_MONTH + ", " +
                    KEY_DATE_SECONDS + ", " +
                    KEY_DATE_YEAR + ", " +
                    KEY_FORM_CATEGORY_ID + ", " +
                    KEY_TEMPLATE_NAME + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // Compiled once and reused for every template in the list.
            SQLiteStatement insertStmt = myDataBase.compileStatement(INSERT_FORM_TEMPLATE_SQL);

            for(FormTemplate formTemplate : templates) {
                insertStmt.bindLong(1, formTemplate.getTemplateId());
                insertStmt.bindLong(2, formTemplate.getCompanyId());
                insertStmt.bindLong(3, formTemplate.getCreatedDateDay());
                insertStmt.bindLong(4, formTemplate.getCreatedDateHour());
                insertStmt.bindLong(5, formTemplate.getCreatedDateMinutes());
                insertStmt.bindLong(6, formTemplate.getCreatedDateMonth());
                insertStmt.bindLong(7, formTemplate.getCreatedDateSeconds());
                insertStmt.bindLong(8, formTemplate.getCreatedDateYear());
                insertStmt.bindLong(9, formTemplate.getFormCategoryId());
                // bindString rejects null, so a missing name is stored as an empty string.
                insertStmt.bindString(10, formTemplate.getTemplateName() != null ? formTemplate.getTemplateName() : "");
                insertStmt.execute();
                // Clears this row's values before the next row is bound.
                insertStmt.clearBindings();

            }

            myDataBase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

            // Returning here still runs the finally block, which ends the transaction and closes
            // the database.
            return new ReturnResults("Failed adding FormTemplate. Error: " + e.getLocalizedMessage(), false);
        } finally {
            endTransactionIfStarted();
            close();
        }

        // Also returned for an empty list, which inserts nothing.
        return new ReturnResults("Success adding FormTemplate", true);
    }

    /**
     * Adds form categories to the database
     */
    public ReturnResults addFormCategories(List<FormCategory> categories) {
        try {
            open();
            // This follows the same single-transaction pattern as addFormTemplates: the
            // transaction is marked successful only after the last category has executed.
            myDataBase.beginTransaction();

            String INSERT_FORM_CATEGORY_SQL = "INSERT INTO FormCategory (" +
                    KEY_FORM_CATEGORY_ID + ", " +
                    KEY_FORM_CATEGORY_NAME + ") VALUES (?, ?)";

            SQLiteStatement insertStmt = myDataBase.compileStatement(INSERT_FORM_CATEGORY_SQL);

            for(FormCategory category : categories) {
                insertStmt.bindLong(1, category.getFormCategoryId());
                // A null name is bound as an empty string because bindString rejects null.
                insertStmt.bindString(2, category.getFormCategoryName() != null ? category.getFormCategoryName() : "");
                insertStmt.execute();
                insertStmt.clearBindings();
            }

            myDataBase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

            return new ReturnResults("Failed adding FormCategory. Error: " + e.getLocalizedMessage(), false);
        } finally {
            endTransactionIfStarted();
            close();
        }

        return new ReturnResults("Success adding FormCategory", true);
    }

    public int clearFormTemplates() {
        // Stays -1 when open() or the delete throws a SQLiteException, so callers can tell a
        // failure from an empty table, which returns 0.
        int delCount = -1;

        try {
            open();
            // A null where clause deletes every row, and the call returns how many rows were
            // removed.
            delCount = myDataBase.delete("FormTemplate", null, null);
            Log.d(TAG, "Number of  deleted records: " + delCount);
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        } finally {
            close();
        }

        return delCount;
    }

    public int clearFormCategories() {
        // Works like clearFormTemplates but on FormCategory: it returns the number of rows
        // removed, or -1 after a SQLiteException.
        int delCount = -1;

        try {
            open();
            delCount = myDataBase.delete("FormCategory", null, null);
            Log.d(TAG, "Number of  deleted records: " + delCount);
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        } finally {
            close();
        }

        return delCount;
    }

}
