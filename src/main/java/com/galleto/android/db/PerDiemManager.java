/*
 * Keeps per-diem approvals in the meal_expense table, one row per employee, company, job and cost
 * code on an approval date given as separate year, month and day numbers. Instances come only from
 * the lazy singleton getInstance. Each method that touches the table opens the shared database
 * first and closes it in a finally block. A SQLiteException is logged rather than thrown, so
 * callers get an empty list, false or no effect. Rows are read back either as PerDiem models or as
 * GsonPerDiem objects whose approval date is turned into a Timestamp. addExpenseRecord runs
 * expenseExists before inserting.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.dbmodel.GsonPerDiem;
import com.galleto.android.dbmodel.PerDiem;
import com.galleto.android.util.UtilsTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

public class PerDiemManager extends ManagerParent
{
    /**
     * Public, so other code can refer to the table by this name.
     */
    public static final String TABLE_MEAL_EXPENSE = "meal_expense";
    public static final String TAG = "PerDiemManager";

    private static PerDiem mealExpense;

    private static PerDiemManager instance = null;

    /**
     * Column names. job_id is filled from the model's getLocationId and cost_code_id from its
     * getTaskId.
     */
    private static final String KEY_ID   = "_id";
    private static final String KEY_EMPLOYEE_ID   = "employee_id";
    private static final String KEY_COMPANY_ID   = "company_id";
    private static final String KEY_APPROVE_BY_ID   = "approve_by_id";
    private static final String KEY_APPROVE_YEAR   = "approve_year";
    private static final String KEY_APPROVE_MONTH   = "approve_month";
    private static final String KEY_APPROVE_DAY   = "approve_day";
    private static final String KEY_JOB_ID   = "job_id";
    private static final String KEY_COST_CODE_ID   = "cost_code_id";

    static
    {

        if (mealExpense == null)
       {
          mealExpense = new PerDiem();
       }
    }

    /**
     * Private, so instances come only from getInstance. The super constructor stores the context
     * and database helper in static fields.
     */
    private PerDiemManager(Context myContext)
    {
      super(myContext);        
    }

    /**
     * Double-checked locking builds at most one instance. Only the context from the first call is
     * used.
     */
    public static PerDiemManager getInstance(Context myContext)
    {
        if (instance == null)
        {
            synchronized (PerDiemManager.class)
            {
                if (instance == null)
                    instance = new PerDiemManager(myContext);
            }
        }
        return instance;
    }

    /**
     * Inserts without checking for duplicates; addExpenseRecord adds that check. The logged result
     * is the new row id, or -1 if SQLiteDatabase.insert failed.
     */
    public void addMealExpenseResponse(PerDiem task)
    {

       ContentValues value = new ContentValues();
       value.put(KEY_EMPLOYEE_ID, task.getEmployeeId());
       value.put(KEY_COMPANY_ID, task.getCompanyId());
       value.put(KEY_APPROVE_BY_ID, task.getApprovedById());
       value.put(KEY_APPROVE_YEAR, task.getApproveYear());
       value.put(KEY_APPROVE_MONTH, task.getApproveMonth());
       value.put(KEY_APPROVE_DAY, task.getApproveDay());
       // The model's location and task ids are stored under the job and cost code columns, and
       // read back from those columns by the getters below.
       value.put(KEY_JOB_ID, task.getLocationId());
       value.put(KEY_COST_CODE_ID, task.getTaskId());

        try
        {
            open();
            long result = myDataBase.insert(TABLE_MEAL_EXPENSE, null, value);
            Log.d(TAG, "Inserted row" + result);
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }

    /**
     * Deletes every row whose three approval columns equal the given numbers, whatever the
     * employee or job. Rows approved on other days stay.
     */
    public void clearExpenseRecordsByDate(short year, short month, short day)
    {
        try
        {
            open();
            int isCount = myDataBase.delete(TABLE_MEAL_EXPENSE, KEY_APPROVE_YEAR + "=" + year +
                    " AND " + KEY_APPROVE_MONTH + "=" + month + " AND " + KEY_APPROVE_DAY + "=" + day, null);
            Log.d(TAG, "deleted rows" + isCount);
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }

    /**
     * True when a row matches the record on employee, company, approval year, month and day, job
     * and cost code. A database error yields false.
     */
    public boolean expenseExists(PerDiem task)
    {
        try
        {
            open();
            // approve_by_id and _id are not compared, so two records that differ only in approver
            // count as the same expense.
            Cursor mCursor = myDataBase.query(TABLE_MEAL_EXPENSE, null,
                    KEY_EMPLOYEE_ID + "=" + task.getEmployeeId() +
                    " AND " + KEY_COMPANY_ID + "=" + task.getCompanyId() + " AND " +
                    KEY_APPROVE_YEAR + "=" + task.getApproveYear() + " AND " +
                    KEY_APPROVE_MONTH + "=" + task.getApproveMonth() + " AND " +
                    KEY_APPROVE_DAY + "=" + task.getApproveDay() + " AND " +
                    KEY_JOB_ID + "=" + task.getLocationId() + " AND " +
                    KEY_COST_CODE_ID + "=" + task.getTaskId(), null, null, null, null);
            if (mCursor.getCount() != 0 && mCursor.moveToFirst())
            {
                mCursor.close();
                return true;
            }
            mCursor.close();
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
            // On an error addExpenseRecord sees false and then tries to insert anyway.
            return false;
        } finally
        {
            close();
        }
        return false;
    }
    /**
     * Adds the record unless an equal one exists. For example, if a row already holds employee 4,
     * company 1, job 9 and cost code 2 on the same approval date, a second record with those
     * values but a different approver is skipped.
     */
    public void addExpenseRecord(PerDiem task)
    {
        boolean exists = expenseExists(task);
        if (!exists)
           addMealExpenseResponse(task);
    }

    /**
     * Removes every row in the table, for all employees and dates.
     */
    public void clearExpenseRecords()
    {
        try
        {
            open();
            int isCount = myDataBase.delete(TABLE_MEAL_EXPENSE, null, null);
            Log.d(TAG, "deleted rows" + isCount);
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }

    /**
     * Returns all rows as PerDiem models. The query has no ORDER BY, so the order is whatever
     * SQLite returns. On failure the returned list holds the rows read so far, often none.
     */
    public Vector<PerDiem> getExpenseRecords()
    {
        Vector<PerDiem> tasks = new Vector<PerDiem>();
        try
        {
            open();

            Cursor mCursor = myDataBase.query(true, TABLE_MEAL_EXPENSE, null, null, null, null,
                    null, null, null);

            if (mCursor.getCount() != 0)
            {
                if (mCursor.moveToFirst())
                {
                    do
                    {
                        int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ID));
                        int companyId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_COMPANY_ID));
                        // approve_by_id is read as a short, unlike the other ids, which are read
                        // as int.
                        short approveById = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_BY_ID));
                        int employeeId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
                        short approveYear = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_YEAR));
                        short approveMonth = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_MONTH));
                        short approveDay = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_DAY));
                        int jobId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_JOB_ID));
                        int costCodeId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_COST_CODE_ID));

                        PerDiem perDiem = new PerDiem(employeeId, companyId, approveById,
                            approveYear, approveMonth, approveDay, jobId, costCodeId);
                        perDiem.setId(id);
                        tasks.add(perDiem);
                    }
                    while (mCursor.moveToNext());
                }
            }
            mCursor.close();
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
        return tasks;
    }

    /**
     * Same rows as getExpenseRecords, but shaped for upload: the three approval columns become one
     * Timestamp and the row id is carried along.
     */
    public ArrayList<GsonPerDiem> getPerDiemGson()
    {
        ArrayList<GsonPerDiem> tasks = new ArrayList<GsonPerDiem>();
        try
        {
            open();

            Cursor mCursor = myDataBase.query(true, TABLE_MEAL_EXPENSE, null, null, null, null,
                    null, null, null);

            if (mCursor.getCount() != 0)
            {
                if (mCursor.moveToFirst())
                {
                    do
                    {
                        int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ID));
                        int companyId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_COMPANY_ID));
                        short approveById = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_BY_ID));
                        int employeeId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
                        short approveYear = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_YEAR));
                        short approveMonth = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_MONTH));
                        short approveDay = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_APPROVE_DAY));
                        int jobId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_JOB_ID));
                        int costCodeId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_COST_CODE_ID));

                        // Hour, minute and second are passed as 0, so only the date part of the
                        // approval carries information.
                        Timestamp approveDate = UtilsTime.convertValuesToTimestamp(approveYear, approveMonth, approveDay, (short)0, (short)0, (short)0);

                        GsonPerDiem perDiem = new GsonPerDiem(id, employeeId, companyId, approveById,
                                approveDate, jobId, costCodeId);

                        tasks.add(perDiem);
                    }
                    while (mCursor.moveToNext());
                }
            }
            mCursor.close();
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
        return tasks;
    }

    /**
     * Remove the given record from the meal expense table
     */
    public void deleteMealExpense(PerDiem task)
    {
        try
        {
            open();
            // Matches on _id alone, so only the record's id needs to be set. The logged count is 0
            // if no row has it.
            int isCount = myDataBase.delete(TABLE_MEAL_EXPENSE, "_id=" + task.getId(), null);
            Log.d(TAG, "deleted rows" + isCount);
        }
        catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }
}
