/*
 * Stores and reads default cell values for form table columns in the FormTableDefaultRow table
 * through one shared manager. Each public method calls open() before using myDataBase and calls
 * close() in a finally block, so callers need no setup and no connection is left open between
 * calls. Rows are written in bulk through one compiled INSERT inside a transaction. They are read
 * back either singly by template and column or all at once by template, with each column copied
 * into a FormTableDefaultRow by name. Failures are logged, and only the bulk insert reports them
 * to the caller, through a ReturnResults.
 */
package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormTableDefaultRow;

import java.util.List;
import java.util.Vector;

public class FormTableDefaultRowManager extends ManagerParent{
    /**
     * Column names of the FormTableDefaultRow table, used both by the insert statement and by the
     * cursor reads; the insert's column order must match its bind indexes 1 to 15.
     */
    protected static final String KEY_ID				    = "formTableDefaultRowId";
    protected static final String KEY_TABLE_COLUMN_ID	    = "formTableColumnId";
    protected static final String KEY_TABLE_TEMPLATE_ID	            = "formTableTemplateId";
    /**
     * The date and time of a default value are kept as six separate integer columns, day through
     * year, rather than one timestamp.
     */
    protected static final String KEY_DATE_VALUE_DAY	                    = "dateTimeValueDay";
    protected static final String KEY_DATE_VALUE_HOUR	                    = "dateTimeValueHour";
    protected static final String KEY_DATE_VALUE_MINUTES	                    = "dateTimeValueMinutes";
    protected static final String KEY_DATE_VALUE_MONTH                    = "dateTimeValueMonth";
    protected static final String KEY_DATE_VALUE_SECONDS	                = "dateTimeValueSeconds";
    protected static final String KEY_DATE_VALUE_YEAR					    = "dateTimeValueYear";
    protected static final String KEY_DOUBLE_VALUE						= "doubleValue";
    protected static final String KEY_INDEX_VALUE		                = "indexValue";
    protected static final String KEY_CHOICE_LIST_ID							= "choiceListId";
    protected static final String KEY_INT_VALUE	                        = "intValue";
    protected static final String KEY_STRING_VALUE	                    = "stringValue";
    protected static final String KEY_TEXT_VALUE                           = "textValue";


    private static final String TAG = "FormTableDefaultRowManager";


    /**
     * Holds the one shared manager, created on the first getInstance call.
     */
    private static FormTableDefaultRowManager instance = null;

    /**
     * myDataBase, open() and close() come from ManagerParent; the constructor only passes the
     * context up.
     */
    private FormTableDefaultRowManager(Context context) {
        super(context);
    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner one stops two
     * threads that both saw null from each creating a manager. Only the first caller's context is
     * kept; contexts passed on later calls are ignored.
     */
    public static FormTableDefaultRowManager getInstance(Context context) {
        if(instance == null){
            synchronized(FormTableDefaultRowManager.class){
                if(instance == null){
                    instance = new FormTableDefaultRowManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Removes every default row. Any SQLiteException is logged and swallowed, so the caller gets
     * no sign of failure.
     */
    public void clearFormTableDefaultRows(){


        try {
            open();

            // Delete all rows from the table
            int numRowsDeleted = myDataBase.delete("FormTableDefaultRow", null, null);
            Log.d(TAG, "Number of  deleted records: " + numRowsDeleted);

        } catch(SQLiteException ex) {
            Log.e(TAG, "can't open database", ex);

        }finally {
            close();
        }
    }

    /**
     * Inserts every row of the list in one transaction and returns a ReturnResults holding a
     * message and a success flag. If any insert throws SQLiteException, the transaction ends
     * without setTransactionSuccessful, so none of the rows are kept and the failure result is
     * returned. An empty list commits nothing and still reports success.
     */
    public ReturnResults addFormTableDefaultRows(List<FormTableDefaultRow> formTableDefaultRows) {
        try{
            open();
            myDataBase.beginTransaction();
            //enable reading uncommitted
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            // This column order fixes the bind indexes below: 1 row id, 2 column id, 3 template
            // id, 4 to 9 day, hour, minutes, month, seconds and year, 10 double, 11 index, 12 int,
            // 13 string, 14 text and 15 choice list id.
            String INSERT_FORM_TABLE_DEFAULT_ROW = "INSERT INTO " + "FormTableDefaultRow" + " (" +
                    KEY_ID + ", " +
                    KEY_TABLE_COLUMN_ID + ", " +
                    KEY_TABLE_TEMPLATE_ID + ", " +
                    KEY_DATE_VALUE_DAY + ", " +
                    KEY_DATE_VALUE_HOUR + ", " +
                    KEY_DATE_VALUE_MINUTES + ", " +
                    KEY_DATE_VALUE_MONTH + ", " +
                    KEY_DATE_VALUE_SECONDS + ", " +
                    KEY_DATE_VALUE_YEAR + ", " +
                    KEY_DOUBLE_VALUE + ", " +
                    KEY_INDEX_VALUE + ", " +
                    KEY_INT_VALUE + ", " +
                    KEY_STRING_VALUE + ", " +
                    KEY_TEXT_VALUE + ", " +
                    KEY_CHOICE_LIST_ID + ") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Compiled once and reused for every row, so the SQL is parsed a single time per call.
            SQLiteStatement stmnt = myDataBase.compileStatement(INSERT_FORM_TABLE_DEFAULT_ROW);

            for(FormTableDefaultRow formTableDefaultRow : formTableDefaultRows){

                stmnt.bindLong(1, formTableDefaultRow.getFormTableDefaultRowId());
                stmnt.bindLong(2, formTableDefaultRow.getFormTableColumnId());
                stmnt.bindLong(3, formTableDefaultRow.getFormTableTemplateId());
                stmnt.bindLong(4, formTableDefaultRow.getDateTimeValueDay());
                stmnt.bindLong(5, formTableDefaultRow.getDateTimeValueHour());
                stmnt.bindLong(6, formTableDefaultRow.getDateTimeValueMinute());
                stmnt.bindLong(7, formTableDefaultRow.getDateTimeValueMonth());
                stmnt.bindLong(8, formTableDefaultRow.getDateTimeValueSecond());
                stmnt.bindLong(9, formTableDefaultRow.getDateTimeValueYear());
                stmnt.bindDouble(10, formTableDefaultRow.getDoubleValue());
                stmnt.bindLong(11, formTableDefaultRow.getIndexValue());
                stmnt.bindLong(12, formTableDefaultRow.getIntValue());

                // A null string is simply left unbound. Because clearBindings runs after each
                // execute, an unbound slot inserts SQL NULL rather than the previous row's value.
                if(formTableDefaultRow.getStringValue() != null) {
                    stmnt.bindString(13, formTableDefaultRow.getStringValue());
                }

                if(formTableDefaultRow.getTextValue() != null) {
                    stmnt.bindString(14, formTableDefaultRow.getTextValue());
                }

                stmnt.bindLong(15, formTableDefaultRow.getChoiceListId());

                stmnt.execute();
                // Resets all fifteen slots so that values from this row cannot carry over to the
                // next, which matters for the conditionally bound slots 13 and 14.
                stmnt.clearBindings();
            }

            // Marks the transaction for commit; endTransaction in finally commits only when this
            // line was reached.
            myDataBase.setTransactionSuccessful();

        } catch(SQLiteException ex) {

            String errorMsg = "Failed adding FormTableDefaultRow. Error: " + ex.getLocalizedMessage();
            Log.e(TAG, "can't open database", ex);

            return new ReturnResults(errorMsg, false);
        }finally{
            myDataBase.endTransaction();
            close();
        }
        String msg = "Success adding FormTableDefaultRow";
        return new ReturnResults(msg, true);
    }

    /**
     * Finds the default row for one column of one table template. The ints are concatenated into
     * the where clause, so template 4 and column 7 give formTableTemplateId=4 AND
     * formTableColumnId=7. Only the first matching row is read. With no match or a database error,
     * the caller gets a fresh FormTableDefaultRow carrying whatever its constructor sets, never
     * null.
     */
    public FormTableDefaultRow getFormTableDefaultRowByColumnId(int tableTemplateId, int columnId){
        FormTableDefaultRow formTableDefaultRow = new FormTableDefaultRow();
        String whereClause = FormTableDefaultRowManager.KEY_TABLE_TEMPLATE_ID + "=" + tableTemplateId +
            " AND " + FormTableDefaultRowManager.KEY_TABLE_COLUMN_ID + "=" + columnId;
        try{
            open();

            // The null projection selects every column, so getColumnIndex below can find each key.
            Cursor cursor = myDataBase.query(true, "FormTableDefaultRow", null,
                    whereClause, null, null, null, null, null);

            if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                        formTableDefaultRow.setFormTableDefaultRowId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                        formTableDefaultRow.setFormTableTemplateId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID)));
                        formTableDefaultRow.setFormTableColumnId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_COLUMN_ID)));
                        formTableDefaultRow.setDateTimeValueDay(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_DAY)));
                        formTableDefaultRow.setDateTimeValueHour(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_HOUR)));
                        formTableDefaultRow.setDateTimeValueMinute((cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_MINUTES))));
                        formTableDefaultRow.setDateTimeValueMonth(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_MONTH)));
                        formTableDefaultRow.setDateTimeValueSecond(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_SECONDS)));
                        formTableDefaultRow.setDateTimeValueYear(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_YEAR)));
                        // The double column is read through getDouble, so the value keeps its
                        // full precision when stored.
                        formTableDefaultRow.setDoubleValue(cursor.getDouble(cursor.getColumnIndex(KEY_DOUBLE_VALUE)));
                        formTableDefaultRow.setIndexValue(cursor.getInt(cursor.getColumnIndex(KEY_INDEX_VALUE)));
                        formTableDefaultRow.setChoiceListId(cursor.getInt(cursor.getColumnIndex(KEY_CHOICE_LIST_ID)));
                        formTableDefaultRow.setIntValue(cursor.getInt(cursor.getColumnIndex(KEY_INT_VALUE)));
                        // String and text come back as null when the column is NULL, as for rows
                        // inserted with those slots unbound.
                        formTableDefaultRow.setStringValue(cursor.getString(cursor.getColumnIndex(KEY_STRING_VALUE)));
                        formTableDefaultRow.setTextValue(cursor.getString(cursor.getColumnIndex(KEY_TEXT_VALUE)));


                    // The cursor is closed on both branches, before close() in finally shuts the
                    // database.
                    cursor.close();
            }else{
                cursor.close();
            }
        } catch(SQLiteException ex) {
            Log.e(TAG, "can't open database", ex);

        }finally {
            close();
        }

        return formTableDefaultRow;
    }

    /**
     * Collects every default row of one table template, one object per cursor row, in the order
     * the query returns them. An empty Vector means either no rows or a logged error.
     */
    public Vector<FormTableDefaultRow> getFormTableDefaultRowsByTableTemplateId(int formTableTemplateId){
        Vector<FormTableDefaultRow> resultListFormTableDefaultRow = new Vector<FormTableDefaultRow>();
        String whereClause = FormTableDefaultRowManager.KEY_TABLE_TEMPLATE_ID + "=" + formTableTemplateId;

        try{
            open();

            Cursor cursor = myDataBase.query(true, "FormTableDefaultRow", null,
                    whereClause, null, null, null, null, null);

            if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                // The do-while reads the first row before moveToNext is tried, which is valid
                // because moveToFirst has already succeeded.
                do{
                    FormTableDefaultRow formTableDefaultRow = new FormTableDefaultRow();
                    formTableDefaultRow.setFormTableDefaultRowId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    formTableDefaultRow.setFormTableTemplateId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID)));
                    formTableDefaultRow.setFormTableColumnId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_COLUMN_ID)));
                    formTableDefaultRow.setDateTimeValueDay(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_DAY)));
                    formTableDefaultRow.setDateTimeValueHour(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_HOUR)));
                    formTableDefaultRow.setDateTimeValueMinute((cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_MINUTES))));
                    formTableDefaultRow.setDateTimeValueMonth(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_MONTH)));
                    formTableDefaultRow.setDateTimeValueSecond(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_SECONDS)));
                    formTableDefaultRow.setDateTimeValueYear(cursor.getInt(cursor.getColumnIndex(KEY_DATE_VALUE_YEAR)));
                    formTableDefaultRow.setDoubleValue(cursor.getDouble(cursor.getColumnIndex(KEY_DOUBLE_VALUE)));
                    formTableDefaultRow.setIndexValue(cursor.getInt(cursor.getColumnIndex(KEY_INDEX_VALUE)));
                    formTableDefaultRow.setChoiceListId(cursor.getInt(cursor.getColumnIndex(KEY_CHOICE_LIST_ID)));
                    formTableDefaultRow.setIntValue(cursor.getInt(cursor.getColumnIndex(KEY_INT_VALUE)));
                    formTableDefaultRow.setStringValue(cursor.getString(cursor.getColumnIndex(KEY_STRING_VALUE)));
                    formTableDefaultRow.setTextValue(cursor.getString(cursor.getColumnIndex(KEY_TEXT_VALUE)));

                    resultListFormTableDefaultRow.add(formTableDefaultRow);

                }while(cursor.moveToNext());
                cursor.close();
            }else{
                cursor.close();
            }
        } catch(SQLiteException ex) {
            Log.e(TAG, "can't open database", ex);

        }finally {
            close();
        }

        return resultListFormTableDefaultRow;
    }
}
