/*
 * Stores cost codes and their assignments to jobs and to employees in local SQLite tables, and
 * reads each employee's last cost code, all through the inherited myDataBase handle. The WithJson
 * writers empty a table through the inherited deleteAllRecordsInTable and then insert every record
 * in one transaction, one ContentValues insert per record. The Vector writers append rows through
 * a single compiled INSERT that is rebound for each row. Readers open the handle, run one query,
 * copy cursor rows into CostCode, EmployeeCostCode or JobCostCode objects and close the handle in
 * a finally block. The restricted tree loaders gather the codes assigned to a job or employee,
 * walk each code's parent_id chain with findCostCodeByID, and keep only codes sitting directly
 * under the requested parent; each method that calls open() catches SQLiteException and logs it,
 * so callers get an empty vector, null, false, 0 or a failed ReturnResults instead.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.EmployeeCostCode;
import com.galleto.android.dbmodel.JobCostCode;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsTime;

import java.util.List;
import java.util.Vector;

/**
 * One shared instance serves all callers. Each public method that queries or writes directly
 * brackets its work with open() and close(), while the private insert helpers assume the caller
 * has already opened the handle and begun a transaction.
 */
public final class CostCodeManager extends ManagerParent {

    // Debugging
    private static final String TAG = "CostCodeManager";

    // Constants
    private static final String KEY_COST_CODE_ID = "cost_code_id";
    private static final String KEY_CODE = "code";
    /**
     * In cost_code the _id column holds the cost code id, as updateCostCode and updateCostCodeData
     * write it; job_cost_code also has an _id column, which getJobCostCodeList selects with a
     * table prefix.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_TRACK_EQUIPMENT = "track_equipment";
    private static final String KEY_TRACK_UNITS = "track_units";

    /**
     * Columns of job_cost_code; employee_id and cost_code_id are also the column names read and
     * written in employee_cost_code and employee_last_cost_code.
     */
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_BUDGETED_HOURS = "budgeted_hours";
    private static final String KEY_ACCRUED_HOURS = "accrued_hours";
    private static final String KEY_BUDGETED_UNITS = "budgeted_units";
    private static final String KEY_ACCRUED_UNITS = "accrued_units";

    // Database table name
    private static final String COST_CODE_TABLE_NAME = "cost_code";
    private static final String JOB_COST_CODE_TABLE_NAME = "job_cost_code";
    private static final String EMPLOYEE_COST_CODE_TABLE_NAME = "employee_cost_code";
    private static final String EMPLOYEE_LAST_COST_CODE_TABLE_NAME = "employee_last_cost_code";

    // ENFORCE SINGLETON PATTERN: "no code must be able to instantiate your class except the class itself"
    // Double-checked locking
    private static CostCodeManager instance = null;

    private static EmployeeCostCode employeeCostCodeRecord = null;

    static {
        // The field is still null when this static block runs at class load, so one
        // EmployeeCostCode is created then and kept for the life of the class.
        if (employeeCostCodeRecord == null) employeeCostCodeRecord = new EmployeeCostCode();
    }

    private CostCodeManager(Context ctx) {
        super(ctx);
    }

    /**
     * Only the Context passed on the first call reaches the constructor; once the instance exists,
     * later ctx arguments are ignored and the same object is returned.
     */
    public static CostCodeManager getInstance(Context ctx) {

        if (instance == null) {
            synchronized (CostCodeManager.class) {
                // Need one more check for instance == null in case instance was created while waiting for the synch lock to get freed
                if (instance == null)
                    instance = new CostCodeManager(ctx);
            }
        }
        return instance;
    }

    /**
     * Deletes every employee_cost_code row by passing a null where clause and logs how many were
     * removed. A SQLiteException is logged and swallowed, so the caller learns nothing of success
     * or failure.
     */
    public void clearEmployeeCostCodeRecords() {
        try
        {
            open();

            // Delete all rows in table
            int numberOfRows = myDataBase.delete(EMPLOYEE_COST_CODE_TABLE_NAME, null, null);

            String logSqL = String.format("Number of  deleted records from %s table:  %s", EMPLOYEE_COST_CODE_TABLE_NAME, numberOfRows);
            Log.d(TAG, logSqL);

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }
    }

    /**
     * Same as clearEmployeeCostCodeRecords but for employee_last_cost_code; within this class,
     * getEmploeeLastCostCode is the only reader of that table and no method inserts into it.
     */
    public void clearEmployeeLastCostCodeRecords() {
        try
        {
            open();

            // Delete all rows in table
            int numberOfRows = myDataBase.delete(EMPLOYEE_LAST_COST_CODE_TABLE_NAME, null, null);

            String logSqL = String.format("Number of  deleted records from %s table:  %s", EMPLOYEE_LAST_COST_CODE_TABLE_NAME, numberOfRows);
            Log.d(TAG, logSqL);

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }
    }

    //
    // returns ReturnResults
    //
    public ReturnResults updateCostCodeDataWithJson(List<CostCode> costCodeCollection) {

        // The table is emptied in its own step before the transaction opens. If the inserts below
        // then fail, the table stays empty and failure is returned.
        ReturnResults rr = deleteAllRecordsInTable(COST_CODE_TABLE_NAME, true);
        // A failed delete is returned as is, before any transaction is opened or any record
        // inserted.
        if (Is.NOT(rr.isSuccessful)) {
            return rr;
        }

        try
        {
            open();
            // All inserts share this transaction: setTransactionSuccessful marks it for commit,
            // and endTransaction in finally commits only when that mark was reached, otherwise
            // rolling back every row inserted in this call.
            myDataBase.beginTransaction();

            // Records are inserted in list order; an empty list leaves the table empty, commits
            // nothing new and still reports success.
            for (CostCode costCodeRecord : costCodeCollection) {
                updateCostCode(costCodeRecord);
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
            // The return value is built first, then the finally block ends the unmarked
            // transaction, rolling back the inserts, and closes the handle.
            return new ReturnResults("Failed to update CostCode Table. ", false);

        } finally {
            myDataBase.endTransaction();
            close();
        }

        // Reached only when no SQLiteException was caught.
        return new ReturnResults("Updated CostCode Table. ", true);
    }

    //
    // returns ReturnResults
    //
    public ReturnResults updateEmployeeCostCostWithJson(List<EmployeeCostCode> employeeCostCodeCollection) {

        // Same sequence as updateCostCodeDataWithJson applied to employee_cost_code: the delete
        // runs in its own step, then every employee and cost code pair is inserted in one
        // transaction through updateEmployeeCostCode.
        ReturnResults rr = deleteAllRecordsInTable(EMPLOYEE_COST_CODE_TABLE_NAME, true);
        if (Is.NOT(rr.isSuccessful)) {
            return rr;
        }

        try
        {
            open();
            myDataBase.beginTransaction();

            for (EmployeeCostCode employeeCostCodeRecord : employeeCostCodeCollection) {
                updateEmployeeCostCode(employeeCostCodeRecord);
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
            return new ReturnResults("Failed to update EmployeeCostCode Table. ", false);

        } finally {
            myDataBase.endTransaction();
            close();
        }

        return new ReturnResults("Updated EmployeeCostCode Table. ", true);
    }

    /**
     * Appends each pair to employee_cost_code without removing existing rows, so replacing the
     * table needs clearEmployeeCostCodeRecords first. A SQLiteException is logged and rolls back
     * the whole batch, and nothing is returned to say which happened; a null vector throws
     * NullPointerException before the handle is opened.
     */
    public void updateEmployeeCostCodeData(Vector<EmployeeCostCode> characterVector) {

        int length = characterVector.size();

        try
        {
            open();
            myDataBase.beginTransaction();

            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            String sqlToCompile = "INSERT INTO " + EMPLOYEE_COST_CODE_TABLE_NAME + " (" +
                    KEY_EMPLOYEE_ID + ", " +
                    KEY_COST_CODE_ID + ") " +
                    "VALUES (?, ?)";

            // Compiling once and rebinding per row avoids re-parsing the INSERT for each pair;
            // parameter indexes start at 1 and follow the column list above, employee_id then
            // cost_code_id.
            SQLiteStatement stmt = myDataBase.compileStatement(sqlToCompile);

            for (int i = 0; i < length; i++) {
                EmployeeCostCode employeeCostCode = characterVector.elementAt(i);

                stmt.bindLong(1, employeeCostCode.getEmployeeId());
                stmt.bindLong(2, employeeCostCode.getCostCodeId());
                stmt.execute();
                // Clearing after each execute means any parameter the next row failed to bind
                // would be inserted as NULL instead of carrying over the previous row's value.
                stmt.clearBindings();
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            myDataBase.endTransaction();
            close();
        }

    }

    //
    private void updateEmployeeCostCode(EmployeeCostCode costCodeRecord) {

        // Create content to upate
        ContentValues insertValues = new ContentValues(2);

        // Runs on the handle and transaction the caller opened; the row id insert returns is not
        // passed back, unlike in updateJobCostCode.
        insertValues.put(KEY_EMPLOYEE_ID, costCodeRecord.getEmployeeId());
        insertValues.put(KEY_COST_CODE_ID, costCodeRecord.getCostCodeId());

        myDataBase.insert(EMPLOYEE_COST_CODE_TABLE_NAME, null, insertValues);
    }


    // ====================================================================================================
    //
    //                 COST CODE UPDATE FUNCTIONS
    //
    // ====================================================================================================


    //
    // Delete all rows in table
    //
    public boolean clearCostCodeRecords() {

        // Returns true once every cost_code row is deleted and false on SQLiteException; either
        // return value is fixed before the finally block closes the handle.
        try {
            open();

            // Delete all rows in table
            int numberOfRows = myDataBase.delete(COST_CODE_TABLE_NAME, null, null);

            String logSqL = String.format("Number of  deleted records from %s table:  %s", COST_CODE_TABLE_NAME, numberOfRows);
            Log.d(TAG, logSqL);

            return true;

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
            return false;

        } finally {
            close();
        }
    }

    // ==============================================================================================================
    // CostCode Update functions
    //
    //
    // ==============================================================================================================

    // SQL Update functions
    public void updateCostCodeData(Vector<CostCode> characterVector) {

        // Appends each cost code in the vector through one compiled nine-column INSERT inside one
        // transaction, without emptying cost_code first. A SQLiteException is logged and rolls the
        // batch back, and no result is returned.
        int length = characterVector.size();

        try
        {
            open();
            myDataBase.beginTransaction();

            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            String sqlToCompile = "INSERT INTO " + COST_CODE_TABLE_NAME + " (" +
                    KEY_ID + ", " +           // 1
                    KEY_PARENT_ID + ", " +    // 2
                    KEY_COMPANY_ID + ", " +   // 3
                    KEY_NAME + ", " +         // 4
                    KEY_CODE + ", " +         // 5
                    KEY_ACTIVE + ", " +       // 6
                    KEY_TRACK_EQUIPMENT + ", " +  // 7
                    KEY_TRACK_UNITS + ", " +  // 8
                    KEY_SORT_ORDER + ") " +   // 9
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteStatement stmt = myDataBase.compileStatement(sqlToCompile);

            CostCode costCodeRecord = null;

            for (int i = 0; i < length; i++) {
                costCodeRecord = characterVector.elementAt(i);

                // The cost code id is stored in _id, which is why the single-table readers below
                // take the id from _id while the joined readers use job_cost_code.cost_code_id.
                stmt.bindLong(1, costCodeRecord.getCostCodeId());
                stmt.bindLong(2, costCodeRecord.getParentId());
                stmt.bindLong(3, costCodeRecord.getCompanyId());
                // bindString rejects null with IllegalArgumentException, which the SQLiteException
                // handler does not catch, so every record needs a non-null name and code; the
                // finally block still ends the unmarked transaction and closes the handle before
                // that exception leaves.
                stmt.bindString(4, costCodeRecord.getName());
                stmt.bindString(5, costCodeRecord.getCode());
                // active, track_equipment and track_units go in as integers and are read back with
                // getShort by the readers below.
                stmt.bindLong(6, costCodeRecord.getActive());
                stmt.bindLong(7, costCodeRecord.getTrackEquipment());
                stmt.bindLong(8, costCodeRecord.getTrackUnits());
                stmt.bindLong(9, costCodeRecord.getSortOrder());

                stmt.execute();
                stmt.clearBindings();
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            myDataBase.endTransaction();
            close();
        }
    }

    /**
     * Builds the same nine columns as the compiled INSERT in updateCostCodeData, keyed by column
     * name so the order of the put calls does not matter, and inserts them through the caller's
     * open handle and transaction.
     */
    private void updateCostCode(CostCode costCodeRecord) {

        // Create content to upate
        ContentValues insertValues = new ContentValues();

        insertValues.put(KEY_ID, costCodeRecord.getCostCodeId());
        insertValues.put(KEY_PARENT_ID, costCodeRecord.getParentId());
        insertValues.put(KEY_COMPANY_ID, costCodeRecord.getCompanyId());
        insertValues.put(KEY_NAME, costCodeRecord.getName());
        insertValues.put(KEY_CODE, costCodeRecord.getCode());
        insertValues.put(KEY_ACTIVE, costCodeRecord.getActive());
        insertValues.put(KEY_TRACK_EQUIPMENT, costCodeRecord.getTrackEquipment());
        insertValues.put(KEY_TRACK_UNITS, costCodeRecord.getTrackUnits());
        insertValues.put(KEY_SORT_ORDER, costCodeRecord.getSortOrder());

        myDataBase.insert(COST_CODE_TABLE_NAME, null, insertValues);
    }


    // ====================================================================================================
    //
    //              JOB COST CODE UPDATE FUNCTIONS
    //
    // ====================================================================================================

    public ReturnResults clearJobCostCodeRecords() {

        // Empties job_cost_code. Both outcomes return a ReturnResults carrying this method's name
        // and differing only in isSuccessful, and the deleted row count goes only to the debug
        // log.
        try {
            open();

            // Delete all rows in table
            int numberOfRows = myDataBase.delete(JOB_COST_CODE_TABLE_NAME, null, null);

            String logSqL = String.format("Number of  deleted records from %s table:  %s", JOB_COST_CODE_TABLE_NAME, numberOfRows);
            Log.d(TAG, logSqL);

            return new ReturnResults("clearJobCostCodeRecords() ", true);

        } catch (SQLiteException e) {
            // On SQLiteException this logs the error and reports failure.
            Log.e(TAG, "can't open database", e);
            return new ReturnResults("clearJobCostCodeRecords() ", false);

        } finally {
            close();
        }
    }

    //
    // returns ReturnResults
    //
    public ReturnResults updateJobCostDataWithJson(List<JobCostCode> costCodeCollection) {

        // The timing started here is reported by the getEndTime call near the end, which every
        // early return skips, so only successful runs are reported.
        UtilsTime.setBeginTime();

        ReturnResults rr = deleteAllRecordsInTable(JOB_COST_CODE_TABLE_NAME, true);
        if (Is.NOT(rr.isSuccessful)) {
            return rr;
        }

        // Counts rows written so far and appears only in the success message; a list of 25 records
        // that all insert gives "Adding records = 25".
        int recordCounter = 0;

        try
        {
            open();
            myDataBase.beginTransaction();

            long returnValue = 0;
            for (JobCostCode costCodeRecord : costCodeCollection) {
                returnValue = updateJobCostCode(costCodeRecord);
                // SQLiteDatabase.insert returns -1 rather than throwing when a row cannot be
                // written. Returning from inside try skips setTransactionSuccessful, so the
                // finally block rolls back every row of this batch and the table stays empty from
                // the delete above.
                if (returnValue == -1) {
                    return new ReturnResults("Failed to enter in: " + JOB_COST_CODE_TABLE_NAME, false);
                }
                recordCounter++;
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
            return new ReturnResults("Failed to enter in: " + JOB_COST_CODE_TABLE_NAME, false);

        } finally {
            myDataBase.endTransaction();
            close();
        }

        UtilsTime.getEndTime("Wrote to disk: " + JOB_COST_CODE_TABLE_NAME, true);
        return new ReturnResults("Updated updateJobCostDataWithJson Table. Adding records = " + recordCounter, true);
    }


    /*
     * return long status value
     */
    private long updateJobCostCode(JobCostCode costCodeRecord) {

        // Create content to upate
        ContentValues insertValues = new ContentValues();


        System.out.println("jobCostCode.getAccruedHours()" + costCodeRecord.getAccruedHours());


        // Column keys match the compiled INSERT in updateJobCostCodeData; the method returns
        // insert's row id, or -1 when the row was not written, which updateJobCostDataWithJson
        // checks.
        insertValues.put(KEY_JOB_ID, costCodeRecord.getJobId());
        insertValues.put(KEY_COST_CODE_ID, costCodeRecord.getCostCodeId());
        insertValues.put(KEY_BUDGETED_HOURS, costCodeRecord.getBudgetedHours());
        insertValues.put(KEY_ACCRUED_HOURS, costCodeRecord.getAccruedHours());
        insertValues.put(KEY_BUDGETED_UNITS, costCodeRecord.getBudgetedUnits());
        insertValues.put(KEY_ACCRUED_UNITS, costCodeRecord.getAccruedUnits());

        return myDataBase.insert(JOB_COST_CODE_TABLE_NAME, null, insertValues);
    }

    /**
     * Appends each job cost code through one compiled six-column INSERT in one transaction,
     * without emptying job_cost_code first. The getEndTime call sits in finally, so the timing is
     * reported even after a SQLiteException has been logged and the batch rolled back.
     */
    public void updateJobCostCodeData(Vector<JobCostCode> characterVector) {

        int length = characterVector.size();

        UtilsTime.setBeginTime();

        try
        {
            open();
            myDataBase.beginTransaction();

            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            String sqlToCompile = "INSERT INTO " + JOB_COST_CODE_TABLE_NAME + " (" +
                    KEY_JOB_ID + ", " +              // 1
                    KEY_COST_CODE_ID + ", " +        // 2
                    KEY_BUDGETED_HOURS + ", " +      // 3
                    KEY_ACCRUED_HOURS + ", " +       // 4
                    KEY_BUDGETED_UNITS + ", " +      // 5
                    KEY_ACCRUED_UNITS + ") " +       // 6
                    "VALUES (?, ?, ?, ?, ?, ?)";

            SQLiteStatement stmt = myDataBase.compileStatement(sqlToCompile);

            JobCostCode jobCostCodeRecord = null;

            for (int i = 0; i < length; i++) {
                jobCostCodeRecord = characterVector.elementAt(i);

                stmt.bindLong(1, jobCostCodeRecord.getJobId());
                stmt.bindLong(2, jobCostCodeRecord.getCostCodeId());
                // Hours and units are bound as doubles, the type getJobCostCodeList reads them
                // back with.
                stmt.bindDouble(3, jobCostCodeRecord.getBudgetedHours());
                stmt.bindDouble(4, jobCostCodeRecord.getAccruedHours());
                stmt.bindDouble(5, jobCostCodeRecord.getBudgetedUnits());
                stmt.bindDouble(6, jobCostCodeRecord.getAccruedUnits());

                stmt.execute();
                stmt.clearBindings();
            }

            myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            myDataBase.endTransaction();
            close();
            UtilsTime.getEndTime("JobCostCode Done: ", true);
        }

    }

    // ==============================================================================================================
    //
    //
    // Return all Cost codes as Vector
    // ==============================================================================================================
    public Vector<CostCode> getAllCostCodeAsVector() {

        // Holds every stored cost code, ordered by name; it is returned empty when the table has
        // no rows or the query fails before any row is copied.
        Vector<CostCode> costCodeVector = new Vector<CostCode>();

        try
        {
            open();

            // Select all records in table

            boolean distinctValuesOnly = true;
            String groupByColumn = null;

            String sortOrder = KEY_NAME;

            // Arguments follow query(distinct, table, columns, selection, selectionArgs, groupBy,
            // having, orderBy, limit). Null columns select all of them, and groupByColumn lands in
            // the limit slot, so its null means no row limit rather than grouping. DISTINCT
            // compares whole rows, including _id.
            Cursor searchCursor = myDataBase.query(distinctValuesOnly, COST_CODE_TABLE_NAME,
                    null, null,
                    null, null, null,
                    sortOrder, groupByColumn);

            // Both checks guard an empty result: the cursor is closed and the empty vector
            // returned before any column is read.
            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return costCodeVector;
            }

            int recId;
            int parentId;
            int companyId;
            String name;
            String code;
            short sortSequence;
            short activeFlag;
            short trackEquipment;
            short trackUnits;

            int columnNumber;

            do {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                // which is not a SQLiteException and so propagates after the finally block closes
                // the handle.
                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ID);
                recId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_PARENT_ID);
                parentId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
                companyId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_NAME);
                name = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_CODE);
                code = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
                sortSequence = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ACTIVE);
                activeFlag = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
                trackEquipment = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_UNITS);
                trackUnits = searchCursor.getShort(columnNumber);

                // The constructor takes code before name and sort order before the three flags, an
                // order that differs from the INSERT column list; keep both sides matched when
                // editing either one.
                costCodeVector.add(new CostCode(recId, parentId, companyId,
                        code, name,
                        sortSequence, activeFlag,
                        trackEquipment, trackUnits));


            } // end do
            while (searchCursor.moveToNext());

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        // When a SQLiteException is thrown partway through the loop, the rows copied before it are
        // still returned.
        return costCodeVector;

    }


    // ==============================================================================================================
    //
    //
    // Return the cost codes with the given parent id
    // ==============================================================================================================
    public Vector<CostCode> getRootCostCodeCursorAsVector(int parentId) {

        // Returns the direct children of parentId sorted by name. The int is concatenated into the
        // WHERE text, so parentId 3 becomes parent_id=3; passing 0 returns the codes the ancestor
        // walks below treat as top level, since those walks stop at a parent id of 0 or less.
        Vector<CostCode> costCodeVector = new Vector<CostCode>();

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;

            String sortOrder = KEY_NAME;
            String selectionValue = KEY_PARENT_ID + "=" + parentId;

            String tableName = COST_CODE_TABLE_NAME;

            // Same argument layout as in getAllCostCodeAsVector: groupByColumn is passed as the
            // limit and is null.
            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);


            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return costCodeVector;
            }

            int recId;
            int localParentId;
            int companyId;
            String name;
            String code;
            short sortSequence;
            short activeFlag;
            short trackEquipment;
            short trackUnits;

            int columnNumber;

            do {

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ID);
                recId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_PARENT_ID);
                localParentId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
                companyId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_NAME);
                name = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_CODE);
                code = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
                sortSequence = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ACTIVE);
                activeFlag = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
                trackEquipment = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_UNITS);
                trackUnits = searchCursor.getShort(columnNumber);

                // localParentId is read from the row and always equals the parentId argument,
                // since the WHERE clause filters on it.
                costCodeVector.add(new CostCode(recId, localParentId, companyId,
                        code, name,
                        sortSequence, activeFlag,
                        trackEquipment, trackUnits));


            } // end do
            while (searchCursor.moveToNext());

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return costCodeVector;

    }

    // ==============================================================================================================
    //
    //
    // Find by id
    // ==============================================================================================================
    public CostCode findCostCodeByID(int parentId) {

        // The argument parentId is matched against _id, so this selects the cost code whose own id
        // equals it. Null comes back when no row matches or a SQLiteException is caught; that null
        // ends the ancestor walks and becomes an empty string in findCostCodeNameById.
        CostCode costCode = null;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            String selectionValue = KEY_ID + "=" + parentId;

            String tableName = COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);


            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return costCode;
            }

            int recId;
            int localParentId;
            int companyId;
            String name;
            String code;
            short sortSequence;
            short activeFlag;
            short trackEquipment;
            short trackUnits;

            int columnNumber;

            // There is no loop here: only the first row is read, and with sortOrder null, which
            // row comes first among several matches is left to SQLite.
            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ID);
            recId = searchCursor.getInt(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_PARENT_ID);
            localParentId = searchCursor.getInt(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
            companyId = searchCursor.getInt(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_NAME);
            name = searchCursor.getString(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_CODE);
            code = searchCursor.getString(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
            sortSequence = searchCursor.getShort(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ACTIVE);
            activeFlag = searchCursor.getShort(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
            trackEquipment = searchCursor.getShort(columnNumber);

            columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_UNITS);
            trackUnits = searchCursor.getShort(columnNumber);

            costCode = new CostCode(recId, localParentId, companyId,
                    code, name,
                    sortSequence, activeFlag,
                    trackEquipment, trackUnits);

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return costCode;

    }


    // ==============================================================================================================
    //
    // Employee has restrictions - restricted to certain cost codes
    //
    // ==============================================================================================================
    public boolean employeeHasRestrictions(int employeeId) {

        // True when employee_cost_code holds at least one row for employeeId; a SQLiteException
        // also leaves false, so a failed query looks the same as an employee with no rows.
        boolean retVal = false;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            String selectionValue = KEY_EMPLOYEE_ID + "=" + employeeId;

            String tableName = EMPLOYEE_COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entries then employee has restrictions
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {
                retVal = true;
                searchCursor.close();
            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return retVal;
    }


    // ==============================================================================================================
    //
    // Job has restrictions - restricted to certain cost codes
    //
    // ==============================================================================================================
    public boolean jobHasRestrictions(int jobId) {

        // Same test against job_cost_code for jobId: any row gives true, and a SQLiteException
        // gives false just like a job with no rows.
        boolean retVal = false;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            String selectionValue = KEY_JOB_ID + "=" + jobId;

            String tableName = JOB_COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entries then job has restrictions
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {
                retVal = true;
                searchCursor.close();
            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return retVal;
    }

    // ==============================================================================================================
    //
    // Does any cost code have the given parent id
    //
    // ==============================================================================================================
    public boolean hasChildren(int parentId) {

        // True when at least one cost_code row has parent_id equal to parentId, the same filter
        // getRootCostCodeCursorAsVector uses to list those children; false on SQLiteException.
        boolean retVal = false;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;

            String sortOrder = null;
            String selectionValue = KEY_PARENT_ID + "=" + parentId;

            String tableName = COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entries then item has children
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {
                retVal = true;
                searchCursor.close();
            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return retVal;
    }

    // ==============================================================================================================
    //
    // Get list of Cost codes for the input parent ID and limit it to
    // cost codes restricted for the specified job.
    //
    // The restricted list will only contain trades that are assigned to the job otherwise an empty vector
    // is returned
    //
    // ==============================================================================================================
    public Vector<CostCode> loadRestrictedCostCodeTree(int parentId, int jobId) {

        // Joins cost_code and job_cost_code in the WHERE clause: the job must match, the job row's
        // cost_code_id must equal cost_code._id, and the cost code's parent must be parentId. For
        // jobId 7 and parentId 3 the result holds the job-7 codes whose parent_id is 3, sorted by
        // name; codes assigned deeper in the tree are left out, unlike in
        // loadRestrictedCostCodeTree1.
        boolean distinctCostCodes = true;
        String[] columns = null;
        String selection = JOB_COST_CODE_TABLE_NAME + "." + KEY_JOB_ID + "=" + jobId +
                " AND " + COST_CODE_TABLE_NAME + "." + KEY_ID + "=" + JOB_COST_CODE_TABLE_NAME + "." + KEY_COST_CODE_ID +
                " AND " + COST_CODE_TABLE_NAME + "." + KEY_PARENT_ID + "=" + parentId;
        String groupBy = null;
        String having = null;
        String sortOrder = KEY_NAME;
        String limit = null;

        // With columns null, buildQueryString produces SELECT DISTINCT * FROM cost_code,
        // job_cost_code WHERE ... ORDER BY name, so the cursor carries the columns of both tables.
        String query = SQLiteQueryBuilder.buildQueryString(distinctCostCodes,
                COST_CODE_TABLE_NAME + ", " + JOB_COST_CODE_TABLE_NAME,
                columns, selection, groupBy, having, sortOrder, limit);

        Vector<CostCode> costCodeVector = new Vector<CostCode>();

        try
        {
            open();

            Cursor searchCursor = myDataBase.rawQuery(query, null);

            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return costCodeVector;
            }

            int recId;
            int localParentId;
            int companyId;
            String name;
            String code;
            short sortSequence;
            short activeFlag;
            short trackEquipment;
            short trackUnits;

            int columnNumber;

            do {

                // Both tables supply an _id column, so the id is taken from cost_code_id, which
                // the join condition makes equal to cost_code._id.
                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COST_CODE_ID);
                recId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_PARENT_ID);
                localParentId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
                companyId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_NAME);
                name = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_CODE);
                code = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
                sortSequence = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ACTIVE);
                activeFlag = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
                trackEquipment = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_UNITS);
                trackUnits = searchCursor.getShort(columnNumber);

                costCodeVector.add(new CostCode(recId, localParentId, companyId,
                        code, name,
                        sortSequence, activeFlag,
                        trackEquipment, trackUnits));


            } // end do
            while (searchCursor.moveToNext());

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return costCodeVector;

    }

    // ==============================================================================================================
    //
    // Get list of Cost codes for the input parent ID and limit it to
    // cost codes restricted for the specified job, plus their ancestors
    // that sit directly under the input parent ID.
    //
    // If no cost codes are assigned to the job an empty vector is returned
    //
    // ==============================================================================================================
    public Vector<CostCode> loadRestrictedCostCodeTree1(int parentId, int jobId) {

        // Unlike loadRestrictedCostCodeTree, the query has no parent filter. It fetches every code
        // assigned to jobId, then lifts each one to its ancestor sitting directly under parentId,
        // so a level that holds no assigned code directly still shows the branch leading to one.
        boolean distinctCostCodes = true;
        String[] columns = null;
        String selection = JOB_COST_CODE_TABLE_NAME + "." + KEY_JOB_ID + "=" + jobId +
                " AND " + COST_CODE_TABLE_NAME + "." + KEY_ID + "=" + JOB_COST_CODE_TABLE_NAME + "." + KEY_COST_CODE_ID;

        String groupBy = null;
        String having = null;
        String sortOrder = KEY_NAME;
        String limit = null;

        String query = SQLiteQueryBuilder.buildQueryString(distinctCostCodes,
                COST_CODE_TABLE_NAME + ", " + JOB_COST_CODE_TABLE_NAME,
                columns, selection, groupBy, having, sortOrder, limit);

        Vector<CostCode> costCodeVector = new Vector<CostCode>();

        try
        {
            open();

            Cursor searchCursor = myDataBase.rawQuery(query, null);

            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return costCodeVector;
            }

            int recId;
            int localParentId;
            int companyId;
            String name;
            String code;
            short sortSequence;
            short activeFlag;
            short trackEquipment;
            short trackUnits;

            int columnNumber;

            do {

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COST_CODE_ID);
                recId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_PARENT_ID);
                localParentId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_COMPANY_ID);
                companyId = searchCursor.getInt(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_NAME);
                name = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_CODE);
                code = searchCursor.getString(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_SORT_ORDER);
                sortSequence = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_ACTIVE);
                activeFlag = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_EQUIPMENT);
                trackEquipment = searchCursor.getShort(columnNumber);

                columnNumber = searchCursor.getColumnIndexOrThrow(KEY_TRACK_UNITS);
                trackUnits = searchCursor.getShort(columnNumber);

                costCodeVector.add(new CostCode(recId, localParentId, companyId,
                        code, name,
                        sortSequence, activeFlag,
                        trackEquipment, trackUnits));


            } // end do
            while (searchCursor.moveToNext());

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        // The walk below runs after the handle was closed; each findCostCodeByID call opens and
        // closes it again, one query per ancestor level.
        Vector<CostCode> costCodeAncestors = new Vector<CostCode>();

        // Need a parent id that is NOT restricted - so we'll have to go searching for it
        for (CostCode costCode : costCodeVector) {
            // Items have parents - lets push the parents up the list

            int childCostCodeParentId = costCode.getParentId();

            // Follows parent_id upward until a parent is not found or its own parent id is 0 or
            // less, adding every ancestor met. The do-while queries at least once even when the
            // first parent id is 0. Ancestors shared by several assigned codes are added once per
            // code, and parent links must not form a cycle or this loop never ends.
            do {
                CostCode foundParent = null;

                foundParent = findCostCodeByID(childCostCodeParentId);

                if (foundParent != null)
                {
                    costCodeAncestors.add(foundParent);
                    childCostCodeParentId = foundParent.getParentId();
                } else {
                    childCostCodeParentId = 0;
                }
            }
            while (childCostCodeParentId > 0);

        }

        Vector<CostCode> costCodeFiltered = new Vector<CostCode>();

        // Assigned codes already directly under parentId are kept first, in the name order of the
        // query.
        for (CostCode costCode : costCodeVector) {
            if (costCode.getParentId() == parentId) {
                costCodeFiltered.add(costCode);
            }
        }

        // Ancestors directly under parentId follow, skipping ids already present. Example: code 12
        // is assigned, its parent is 8, whose parent is 3, whose parent is 0; the ancestors are 8
        // then 3. With parentId 3 the result is [8], with parentId 0 it is [3], and with parentId
        // 8 it is [12].
        for (CostCode costCode : costCodeAncestors) {
            boolean isUnique = true;

            if (costCode.getParentId() == parentId) {
                for (CostCode costCodeCurrent : costCodeFiltered) {
                    if (costCode.getCostCodeId() == costCodeCurrent.getCostCodeId()) {
                        // Dump it cant be in the list twice
                        isUnique = false;
                        break;
                    }
                }

                if (isUnique) {
                    costCodeFiltered.add(costCode);
                }
            }
        }

        // The order is assigned codes first, then ancestors in the order they were found, so the
        // combined vector is not sorted by name as a whole.
        return costCodeFiltered;
    }


    // ==============================================================================================================
    //
    // Employee has restrictions - load the cost code that the employee is allowed to post time against
    //
    // ==============================================================================================================
    private Vector<EmployeeCostCode> getEmploeeCostCodes(int employeeId) {

        // Holds every employee and cost code pair stored for employeeId, in the order the cursor
        // yields them since no sort is given; it stays empty when there are none or on
        // SQLiteException.
        Vector<EmployeeCostCode> costCodeVector = new Vector<EmployeeCostCode>();

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            String selectionValue = KEY_EMPLOYEE_ID + "=" + employeeId;

            String tableName = EMPLOYEE_COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entries then employee has restrictions
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {

                int localEmployeeId;
                int costCodeId;

                int columnNumber;

                do {
                    // getColumnIndex returns -1 for a missing column instead of throwing, unlike
                    // the getColumnIndexOrThrow calls elsewhere in this class.
                    columnNumber = searchCursor.getColumnIndex(KEY_EMPLOYEE_ID);
                    localEmployeeId = searchCursor.getInt(columnNumber);

                    columnNumber = searchCursor.getColumnIndex(KEY_COST_CODE_ID);
                    costCodeId = searchCursor.getInt(columnNumber);

                    costCodeVector.add(new EmployeeCostCode(localEmployeeId, costCodeId));
                }
                while (searchCursor.moveToNext());

                searchCursor.close();

            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return costCodeVector;
    }

    // ==============================================================================================================
    //
    // userLastCostCode - get the employee's last / current cost code
    // Returns 0 if none is stored
    //
    // ==============================================================================================================
    public int getEmploeeLastCostCode(int employeeId) {

        // Only the first matching row's cost_code_id is read; the 0 default also stands when a
        // SQLiteException is caught.
        int costCodeId = 0;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            String selectionValue = KEY_EMPLOYEE_ID + "=" + employeeId;

            String tableName = EMPLOYEE_LAST_COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entries then employee has the last cost code used
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {

                int columnNumber;

                columnNumber = searchCursor.getColumnIndex(KEY_COST_CODE_ID);
                costCodeId = searchCursor.getInt(columnNumber);

                searchCursor.close();

            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return costCodeId;
    }



    // ==============================================================================================================
    //
    // Get list of Cost codes for the input parent ID and limit it to
    // cost codes restricted for the specified employee.
    //
    // The restricted list will only contain trades that are assigned to the employee otherwise an empty vector
    // is returned
    //
    // ==============================================================================================================
    public Vector<CostCode> loadRestrictedEmpCostCodeTree(int parentId, int employeeId) {

        // Unlike the job version, the assignment is resolved in memory: the employee's pairs and
        // the whole cost_code table are loaded by two separate queries, and matching happens in
        // the nested loop below.
        Vector<EmployeeCostCode> costCodeVector = getEmploeeCostCodes(employeeId);
        Vector<CostCode> allCostCodeVector = getAllCostCodeAsVector();

        Vector<CostCode> returnCostCodeVector = new Vector<CostCode>();

        // For each employee pair, every cost code with the same id is collected, so the order
        // follows the pairs and an employee with no pairs yields an empty result. Each pair scans
        // the whole table; for example, 5 pairs over 200 codes make 1000 comparisons.
        for (EmployeeCostCode employeeCostCode : costCodeVector) {
            for (CostCode costCode : allCostCodeVector) {
                if (costCode.getCostCodeId() == employeeCostCode.getCostCodeId()) {
                    returnCostCodeVector.add(costCode);
                }
            }
        }

        Vector<CostCode> costCodeAncestors = new Vector<CostCode>();

        // Need a parent id that is NOT restricted - so we'll have to go searching for it
        for (CostCode costCode : returnCostCodeVector) {
            // Items have parents - lets push the parents up the list

            int childCostCodeParentId = costCode.getParentId();

            // Same ancestor walk as in loadRestrictedCostCodeTree1, one findCostCodeByID query per
            // level, with the same need for parent links that contain no cycle.
            do {
                CostCode foundParent = null;

                foundParent = findCostCodeByID(childCostCodeParentId);

                if (foundParent != null)
                {
                    costCodeAncestors.add(foundParent);
                    childCostCodeParentId = foundParent.getParentId();
                } else {
                    childCostCodeParentId = 0;
                }
            }
            while (childCostCodeParentId > 0);

        }

        Vector<CostCode> costCodeFiltered = new Vector<CostCode>();

        for (CostCode costCode : returnCostCodeVector) {
            if (costCode.getParentId() == parentId) {
                costCodeFiltered.add(costCode);
            }
        }

        // Merging is the same as in loadRestrictedCostCodeTree1: matching employee codes directly
        // under parentId come first, then ancestors under parentId whose id is not yet present.
        for (CostCode costCode : costCodeAncestors) {
            boolean isUnique = true;

            if (costCode.getParentId() == parentId) {
                for (CostCode costCodeCurrent : costCodeFiltered) {
                    if (costCode.getCostCodeId() == costCodeCurrent.getCostCodeId()) {
                        // Dump it cant be in the list twice
                        isUnique = false;
                        break;
                    }
                }

                if (isUnique) {
                    costCodeFiltered.add(costCode);
                }
            }
        }

        return costCodeFiltered;
    }

    // ==============================================================================================================
    //
    // isAutorisedForJob - Does this cost code exist for the specified job
    //
    // ==============================================================================================================
    public boolean isAutorisedForJob(int costCodeId, int jobId) {

        boolean retVal = false;

        try
        {
            open();

            boolean distinctValuesOnly = true;
            String groupByColumn = null;
            String sortOrder = null;
            // Both columns belong to job_cost_code, so no table prefix is needed; costCodeId 12
            // and jobId 7 give job_id=7 AND cost_code_id=12, and any matching row returns true.
            String selectionValue = KEY_JOB_ID + "=" + jobId +
                    " AND " + KEY_COST_CODE_ID + "=" + costCodeId;

            String tableName = JOB_COST_CODE_TABLE_NAME;

            Cursor searchCursor = myDataBase.query(distinctValuesOnly, tableName,
                    null, selectionValue,
                    null, null, null,
                    sortOrder, groupByColumn);

            // If we have a entry then the cost code is assigned to the job
            if ((searchCursor.getCount() != 0) && searchCursor.moveToFirst()) {
                retVal = true;
                searchCursor.close();
            } else {
                searchCursor.close();
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return retVal;
    }

    // ==============================================================================================================
    //
    // Gets the list of cost codes that are authorised for the specified job
    //
    // ==============================================================================================================
    public Vector<JobCostCode> getJobCostCodeList(int jobId) {

        // Lists the cost codes assigned to jobId, with their budgeted and accrued hours and units
        // and the cost code's name, sorted by name; empty when none match or on SQLiteException.
        boolean distinct = true;
        String groupBy = null;
        String having = null;
        String sortOrder = KEY_NAME;
        String limit = null;

        // Column order matters: values are read by index below
        String[] columns = {JOB_COST_CODE_TABLE_NAME + "." + KEY_ID,
                KEY_JOB_ID,
                KEY_BUDGETED_HOURS,
                KEY_ACCRUED_HOURS,
                KEY_BUDGETED_UNITS,
                KEY_ACCRUED_UNITS,
                KEY_NAME,
                JOB_COST_CODE_TABLE_NAME + "." + KEY_COST_CODE_ID
        };

        // The join condition matches job_cost_code.cost_code_id to cost_code._id; the _id in the
        // column list carries the job_cost_code prefix because both tables have an _id column.
        String query = SQLiteQueryBuilder.buildQueryString(distinct, COST_CODE_TABLE_NAME + ", " + JOB_COST_CODE_TABLE_NAME, columns,
                JOB_COST_CODE_TABLE_NAME + "." + KEY_COST_CODE_ID + "=" + COST_CODE_TABLE_NAME + "." + KEY_ID
                        + " AND " + KEY_JOB_ID + "=" + jobId, groupBy, having, sortOrder, limit);


        Vector<JobCostCode> jobCostCodeList = new Vector<JobCostCode>();

        try
        {
            open();

            Cursor searchCursor = myDataBase.rawQuery(query, null);

            if ((searchCursor.getCount() == 0) || !searchCursor.moveToFirst()) {
                searchCursor.close();
                return jobCostCodeList;
            }

            int localJobId;
            int locaCostCodeId;
            double budgetedHours;
            double accruedHours;
            double budgetedUnits;
            double accruedUnits;

            String nameCostCode;


            // Indexes follow the columns array: 1 job_id, 2 budgeted_hours, 3 accrued_hours, 4
            // budgeted_units, 5 accrued_units, 6 name and 7 cost_code_id; index 0,
            // job_cost_code._id, is not read.
            do {

                locaCostCodeId = searchCursor.getInt(7);
                localJobId = searchCursor.getInt(1);
                budgetedHours = searchCursor.getDouble(2);
                accruedHours = searchCursor.getDouble(3);
                budgetedUnits = searchCursor.getDouble(4);
                accruedUnits = searchCursor.getDouble(5);
                nameCostCode = searchCursor.getString(6);


                JobCostCode jobCostCode = new JobCostCode(localJobId, locaCostCodeId, budgetedHours, accruedHours,
                        budgetedUnits, accruedUnits);

                // The name comes from the joined cost_code row and is set after construction,
                // since the JobCostCode constructor used here takes no name.
                jobCostCode.setCostCodeName(nameCostCode);

                jobCostCodeList.add(jobCostCode);


            } // end do
            while (searchCursor.moveToNext());

            searchCursor.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);

        } finally {
            close();
        }

        return jobCostCodeList;

    }

    // ================================================================================================
    //
    // Get Cost Code Name
    //
    // ================================================================================================
    public String findCostCodeNameById(int costCodeId) {

        // Returns the stored name, or an empty string when the id is not found or the lookup hit a
        // SQLiteException; findCostCodeFullNameById relies on that empty string to skip prefixing
        // a missing parent.
        CostCode costCode = findCostCodeByID(costCodeId);

        if (costCode != null) {
            return costCode.getName();
        } else {
            return "";
        }
    }

    // ================================================================================================
    //
    // Get Cost Code Full Name
    // Input: cost code id and boolean includeParent which tells the function
    // if it should return the full cost code tree path
    // ================================================================================================
    public String findCostCodeFullNameById(int costCodeId, boolean includeParent, String costCodeTree) {

        // Builds a path from the top ancestor down to costCodeId by recursion, one level per call.
        // Example with 12 "C" under 8 "B" under 3 "A" under 0: (12, true, "") sets the tree to
        // "C", prepends "B" and recurses on 8, then prepends "A" and recurses on 3, whose parent 0
        // ends it with "A --> B --> C".
        CostCode costCode = findCostCodeByID(costCodeId);

        String parentName = "";

        if (costCode != null) {
            // Do we have a cost code ?
            if (costCode.getCostCodeId() == 0) {
                // A row whose own id is 0 returns the tree text unchanged, which may be null.
                return costCodeTree;
            }

            // Do we have a current string to which we can add to
            if (costCodeTree == null || costCodeTree.length() == 0) {
                // The code's own name starts the path only when costCodeTree is null or empty; any
                // other text passed in is kept as the starting point, so callers begin with null
                // or empty. With includeParent false the result is the name alone, so (12, false,
                // null) gives "C".
                costCodeTree = costCode.getName();
            }

            // Are we going to look up the tree
            if (!includeParent) {
                return costCodeTree;
            }

            if (costCode.getParentId() > 0) {
                // Each level looks the parent up twice, once here for its name and once in the
                // recursive call. A parent with an empty name is not prefixed but its ancestors
                // still are, and parent links must not form a cycle or the recursion never ends.
                parentName = findCostCodeNameById(costCode.getParentId());

                if (parentName.length() > 0) {
                    costCodeTree = parentName + " --> " + costCodeTree;
                }

                return findCostCodeFullNameById(costCode.getParentId(), true, costCodeTree);
            } else {
                return costCodeTree;
            }
        } else {
            // An unknown id returns costCodeTree as passed in, which may be null on the first
            // call.
            return costCodeTree;
        }
    }


} // END CLASS
