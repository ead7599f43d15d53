package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.galleto.android.dbmodel.SystemTable;
import com.galleto.android.util.ReturnResults;

import org.json.JSONException;

/**
 * Singleton manager for the one-row system table; every read reuses a single shared SystemTable
 * instance.
 */
public class SystemManager extends ManagerParent {

    /**
     * Database Management
     */
    private static final String SYSTEM_TABLE_NAME = "system";
    /**
     * Shared across all callers: getSystemRecord mutates and returns this same object, so a caller
     * holding it sees later reads.
     */
    private static SystemTable systemRecord;

    private static SystemManager instance = null;

    static {
        // Always true on class load, so a fresh empty SystemTable is created once; callers get it
        // with default values until a row is read.
        if (systemRecord == null)
            systemRecord = new SystemTable();
    }

    private SystemManager(Context con) {
        super(con);
        myContext = con;
    }

    /**
     * Double-checked creation; the first Context passed is kept for the life of the process and
     * later ones are ignored.
     */
    public static SystemManager getInstance(Context con) {
        if (instance == null) {
            synchronized (SystemManager.class) {
                if (instance == null) {
                    instance = new SystemManager(con);
                }
            }

        }
        return (SystemManager) instance;
    }

    /**
     * Updates the System record with the values of the provided system table. The system record only
     * has one record that represents the system settings, so the old system
     * record is deleted before the new record is inserted
     */
    public ReturnResults updateSystemRecordWithJson(SystemTable systemTable) throws JSONException {
        // Converts the boolean work-orders flag to 1 or 0 because the column stores an int.
        return updateSystemRecord(systemTable.getNumPinKeys(), systemTable.isWorkOrdersCapable() ? 1 : 0);
    }

    /**
     * Updates the System record with the provided data. The system record only
     * has one record that represents the system settings, so the old system
     * record is deleted before the new record is inserted
     */
    public ReturnResults updateSystemRecord(short numPinKeys, int workOrdersActive) {

        ContentValues values = new ContentValues();

        values.put(KEY_NUM, numPinKeys);
        // Cost code budget and pen signature are always written as 1, whatever the incoming record
        // says.
        values.put(KEY_COST_CODE, 1);
        values.put(KEY_WORK, workOrdersActive);
        values.put(KEY_PEN_SIGNATURE, 1);

        try {
            open();
            // Delete before insert keeps the table at exactly one row; if the insert then fails,
            // the table is left empty.
            myDataBase.delete(SYSTEM_TABLE_NAME, null, null);
            myDataBase.insert(SYSTEM_TABLE_NAME, null, values);
        } catch (Exception e) {
            // Failures are reported through the result, not thrown; close still runs in the
            // finally block.
            return new ReturnResults(e.getLocalizedMessage(), false);
        } finally {
            close();
        }

        return new ReturnResults("", true);
    }

    /**
     * Returns the current system record for the device. There is only one
     */
    public SystemTable getSystemRecord() {
        try {
            open();
            // No selection or limit: the table is expected to hold a single row, and only the
            // first is read.
            Cursor cursor = myDataBase.query(true, SYSTEM_TABLE_NAME, null, null, null, null, null, null, null);
            // With no row, the shared record keeps whatever values it held from the previous read
            // or its defaults.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                short numPinKeys = cursor.getShort(cursor.getColumnIndex(KEY_NUM));
                int jobCostCodeBudgetCapable = cursor.getInt(cursor.getColumnIndex(KEY_COST_CODE));
                int workOrdersActive = cursor.getInt(cursor.getColumnIndex(KEY_WORK));
                int penSignatureActive = cursor.getInt(cursor.getColumnIndex(KEY_PEN_SIGNATURE));
                cursor.close();

                systemRecord.setNumPinKeys(numPinKeys);
                systemRecord.setJobCostCodeBudgetCapable(jobCostCodeBudgetCapable);
                systemRecord.setWorkOrdersCapable(workOrdersActive);
                systemRecord.setPenSignatureCapable(penSignatureActive);
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            // On failure a toast is shown on myContext, so this must run where a Toast can be
            // shown, and the stale shared record is still returned.
            Log.e("SystemManager", "can't open database", ex); //NON-NLS
            Toast.makeText(myContext, "Failed to Open Database Table: System Manager", Toast.LENGTH_LONG).show(); //NON-NLS

        } finally {
            close();
        }

        return systemRecord;
    }

    public static final String KEY_NUM = "num_pin_keys";
    public static final String KEY_COST_CODE = "job_cost_code_budget_capable";
    public static final String KEY_WORK = "work_orders_capable";
    public static final String KEY_PEN_SIGNATURE = "pen_signature_capable";
}
