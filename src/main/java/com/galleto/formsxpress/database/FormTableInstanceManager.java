/*
 * Saves and reads form table instances in the FormTableInstance table and hands their rows to
 * FormTableInstanceRowManager. addFormTableInstance either updates an existing instance or inserts
 * a new one and reads back its id. It then stamps that id on every row and saves the rows, so the
 * instance is always written before its rows. Reads copy columns by name into FormTableInstance
 * objects. A sync read builds GsonFormTableInstance objects with shifted ids and a timestamp made
 * from the stored date parts. Each method opens the database, logs and swallows SQLiteException,
 * and closes the database in finally.
 */
package com.galleto.formsxpress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.databasemodel.FormTableInstance;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;
import com.galleto.formsxpress.databasemodel.GsonFormTableInstance;

import java.util.ArrayList;
import java.util.Vector;

public class FormTableInstanceManager extends ManagerParent {

    private static final String TAG = "FormTableInstanceManager";
    //Column names
    protected static final String KEY_ID					= "formTableInstanceId";
    protected static final String KEY_TABLE_TEMPLATE_ID     = "formTableTemplateId";
    /**
     * The sync read sends clockId to the server as camefromdeviceid.
     */
    protected static final String KEY_CLOCK_ID	                = "clockId";
    /**
     * The creation time is stored as six integer columns, year down to seconds, which the sync
     * read joins into one timestamp.
     */
    protected static final String KEY_DATE_DAY					    = "createdDateDay";
    protected static final String KEY_DATE_HOUR                   = "createdDateHour";
    protected static final String KEY_DATE_MINUTES		        = "createdDateMinutes";
    protected static final String KEY_DATE_MONTH		        = "createdDateMonth";
    protected static final String KEY_DATE_YEAR	        = "createdDateYear";
    protected static final String KEY_DATE_SECONDS	        = "createdDateSeconds";

    private static FormTableInstanceManager instance;

    private FormTableInstanceManager(Context context){
        super(context);
    }

    /**
     * Uses the same double-checked lazy creation as the other managers; only the first caller's
     * context is kept.
     */
    public static FormTableInstanceManager getInstance(Context context){
        if(instance == null){
            synchronized(FormTableInstanceManager.class){
                if(instance == null){
                    instance = new FormTableInstanceManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the id under which the instance was saved. A positive incoming id selects the update
     * path, and 0 or less selects insert. The rows Vector is changed in place, with each row
     * getting the final id, and is passed on only when that id is positive.
     */
    public int addFormTableInstance(FormTableInstance formTableInstance, Vector<FormTableInstanceRow> formTableInstanceRows){

        // The id column is left out of these values, so an update never changes it and an insert
        // leaves the id for the table to assign.
        ContentValues newFormTableInstanceData = new ContentValues();
        int latestFormTableInstanceId = formTableInstance.getFormTableInstanceId();

        newFormTableInstanceData.put(KEY_TABLE_TEMPLATE_ID, formTableInstance.getFormTableTemplateId());
        newFormTableInstanceData.put(KEY_CLOCK_ID, formTableInstance.getClockId());
        newFormTableInstanceData.put(KEY_DATE_YEAR, formTableInstance.getCreatedDateYear());
        newFormTableInstanceData.put(KEY_DATE_MONTH, formTableInstance.getCreatedDateMonth());
        newFormTableInstanceData.put(KEY_DATE_DAY, formTableInstance.getCreatedDateDay());
        newFormTableInstanceData.put(KEY_DATE_HOUR, formTableInstance.getCreatedDateHour());
        newFormTableInstanceData.put(KEY_DATE_MINUTES, formTableInstance.getCreatedDateMinutes());
        newFormTableInstanceData.put(KEY_DATE_SECONDS, formTableInstance.getCreatedDateSeconds());

        // On this path the id stays positive even if the update throws or matches no row, so the
        // rows below are still saved under it.
        if(latestFormTableInstanceId > 0){ //On update
            // update formTableInstance
            try{
                open();
                int numRowsUpdated = myDataBase.update("FormTableInstance", newFormTableInstanceData,
                        KEY_ID + "=" + formTableInstance.getFormTableInstanceId(), null);

                Log.d(TAG,"updated rows FormTableInstance " + numRowsUpdated);

            } catch(SQLiteException ex) {
                Log.e(TAG, "can't open database", ex);

            }finally {
                close();
            }
        }else{ //On adding new formTableInstance
            try{
                open();
                long newRowId = myDataBase.insert("FormTableInstance", null, newFormTableInstanceData);

                // After the insert, the id of the row just inserted is read back by its row id.
                String[] column = {FormTableInstanceManager.KEY_ID};

                // On a failed insert, an empty result or a query failure the id stays at its
                // incoming value, 0 or less, which skips saving the rows below.
                if(newRowId != -1) {
                    // Querying by rowid maps the row number returned by insert back to the table's
                    // own id column; for example, newRowId 12 yields the formTableInstanceId
                    // stored in that row.
                    Cursor cursor = myDataBase.query(true, "FormTableInstance", column,
                            "rowid=?", new String[] {String.valueOf(newRowId)}, null, null, null, null);

                    if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                        // Index 0 is valid because the projection holds only KEY_ID.
                        latestFormTableInstanceId = cursor.getInt(0);
                    }
                    cursor.close();
                }

            } catch(SQLiteException ex) {
                Log.e(TAG, "can't open database", ex);

            }finally{
                close();
            }
        }

        //put new formTableInstance id on formTableInstanceRow
        if(latestFormTableInstanceId > 0){
            // Each row is stamped before the hand-off, so both the row manager and the caller's
            // Vector see the parent id.
            for(int m = 0; m < formTableInstanceRows.size(); m++){
                formTableInstanceRows.elementAt(m).setFormTableInstanceId(latestFormTableInstanceId);
            }

            // Runs after the instance write has already closed the database; no transaction here
            // spans both the instance and its rows.
            FormTableInstanceRowManager.getInstance(myContext).addFormTableInstanceRows(formTableInstanceRows, latestFormTableInstanceId);
        }

        return latestFormTableInstanceId;
    }

    /**
     * Return a vector of form table instances
     */
    public Vector<FormTableInstance> getFormTableInstances(){
        // Reads every instance with all of its columns. An empty Vector means either no rows or a
        // logged error.
        Vector<FormTableInstance> resultList = new Vector<FormTableInstance>();

        try{
            open();

            Cursor cursor = myDataBase.query(true, "FormTableInstance", null,
                    null, null, null, null, null, null);

            if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                do{
                    FormTableInstance formTableInstance = new FormTableInstance();
                    formTableInstance.setFormTableInstanceId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    formTableInstance.setFormTableTemplateId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID)));
                    formTableInstance.setClockId(cursor.getInt(cursor.getColumnIndex(KEY_CLOCK_ID)));
                    formTableInstance.setCreatedDateYear(cursor.getInt(cursor.getColumnIndex(KEY_DATE_YEAR)));
                    formTableInstance.setCreatedDateMonth(cursor.getInt(cursor.getColumnIndex(KEY_DATE_MONTH)));
                    formTableInstance.setCreatedDateDay(cursor.getInt(cursor.getColumnIndex(KEY_DATE_DAY)));
                    formTableInstance.setCreatedDateHour(cursor.getInt(cursor.getColumnIndex(KEY_DATE_HOUR)));
                    formTableInstance.setCreatedDateMinutes(cursor.getInt(cursor.getColumnIndex(KEY_DATE_MINUTES)));
                    formTableInstance.setCreatedDateSeconds(cursor.getInt(cursor.getColumnIndex(KEY_DATE_SECONDS)));

                    resultList.add(formTableInstance);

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

        return resultList;

    }

    /**
     * Returns the instance with this id, or null when none matches or the query fails. The early
     * return still passes through finally, so the database is closed on every path.
     */
    public FormTableInstance getFormTableInstanceById(int formTableInstanceId){
        try{
            open();

            String whereClause = FormTableInstanceManager.KEY_ID + "=" + formTableInstanceId;

            Cursor cursor = myDataBase.query(true, "FormTableInstance", null,
                    whereClause, null, null, null, null, null);

            if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                FormTableInstance formTableInstance = new FormTableInstance();

                formTableInstance.setFormTableInstanceId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                formTableInstance.setFormTableTemplateId(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID)));
                formTableInstance.setClockId(cursor.getInt(cursor.getColumnIndex(KEY_CLOCK_ID)));
                formTableInstance.setCreatedDateYear(cursor.getInt(cursor.getColumnIndex(KEY_DATE_YEAR)));
                formTableInstance.setCreatedDateMonth(cursor.getInt(cursor.getColumnIndex(KEY_DATE_MONTH)));
                formTableInstance.setCreatedDateDay(cursor.getInt(cursor.getColumnIndex(KEY_DATE_DAY)));
                formTableInstance.setCreatedDateHour(cursor.getInt(cursor.getColumnIndex(KEY_DATE_HOUR)));
                formTableInstance.setCreatedDateMinutes(cursor.getInt(cursor.getColumnIndex(KEY_DATE_MINUTES)));
                formTableInstance.setCreatedDateSeconds(cursor.getInt(cursor.getColumnIndex(KEY_DATE_SECONDS)));

                cursor.close();

                return formTableInstance;
            }else{
                cursor.close();
            }
        } catch(SQLiteException ex) {
            Log.e(TAG, "can't open database", ex);

        }finally {
            close();
        }

        return null;
    }

    /************************************************************************************************/
    //**********************************SYNC FUNCTIONS FOLLOWS***************************************
    /************************************************************************************************/


    public ArrayList<GsonFormTableInstance> getFormTableInstancesHttp(int offset ){

        // Builds the upload form of every instance. offset is added to each local id, so id 3 with
        // offset 1000 is sent as 1003, and an offset of 0 keeps ids as stored. The template id is
        // copied unchanged.
        ArrayList<GsonFormTableInstance> resultList = new ArrayList<GsonFormTableInstance>();

        try{
            open();

            Cursor cursor = myDataBase.query(true, "FormTableInstance", null,
                    null, null, null, null, null, null);

            if((cursor.getCount() != 0) && (cursor.moveToFirst())) {
                do{
                    GsonFormTableInstance formTableInstance = new GsonFormTableInstance();
                    formTableInstance.formtableinstanceid = cursor.getInt(cursor.getColumnIndex(KEY_ID)) + offset;
                    formTableInstance.formtabletemplateid = cursor.getInt(cursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID));
                    formTableInstance.camefromdeviceid = cursor.getInt(cursor.getColumnIndex(KEY_CLOCK_ID));
                    // The six date parts are narrowed to short and passed in the order year,
                    // month, day, hour, minutes, seconds.
                    formTableInstance.createddate = UtilsTime.convertValuesToTimestamp(
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_YEAR)),
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_MONTH)),
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_DAY)),
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_HOUR)),
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_MINUTES)),
                            (short)cursor.getInt(cursor.getColumnIndex(KEY_DATE_SECONDS))
                    );

                    resultList.add(formTableInstance);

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

        return resultList;

    }

    /**
     * Clear the form table instance table
     */
    public void clearFormTableInstance(){

        // Deletes every row of FormTableInstance only; this method makes no call to clear instance
        // rows, and errors are logged and swallowed.
        try {
            open();

            // Delete all rows from the table
            int numRowsDeleted = myDataBase.delete("FormTableInstance", null, null);
            Log.d(TAG, "Number of  deleted records: " + numRowsDeleted);

        } catch(SQLiteException ex) {
            Log.e(TAG, "can't open database", ex);

        }finally {
            close();
        }

    }
}
