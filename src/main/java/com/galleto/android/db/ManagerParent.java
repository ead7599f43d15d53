package com.galleto.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsTime;

import java.util.List;

/**
 * Base for the table managers. The helper, database handle and context are static, so every
 * subclass shares one connection and the context that was passed most recently.
 */
public class ManagerParent
{
    protected static AbttDBOpenHelper dbHelper;

    protected static SQLiteDatabase myDataBase;

    protected static Context myContext;

    public ManagerParent(Context myContext)
    {
        ManagerParent.myContext = myContext;
        dbHelper = AbttDBOpenHelper.getInstance(myContext);
    }

    /**
     * A failed open is passed on to the caller as the SQLiteException that caused it.
     */
    public synchronized void open() throws SQLiteException
    {
        try
        {
            if ((myDataBase == null) || (!myDataBase.isOpen()))
               myDataBase = AbttDBOpenHelper.getInstance(myContext).openDatabase();
        }
        catch(SQLiteException ex)
        {
           // a failure to open is passed on to the caller
           throw ex;
        }
    }

    /**
     * Ends the transaction begun on this thread, if any. After a failed open or beginTransaction
     * there is none, and nothing is done.
     */
    protected void endTransactionIfStarted()
    {
        if (myDataBase != null && myDataBase.isOpen() && myDataBase.inTransaction())
            myDataBase.endTransaction();
    }

    /**
     * Closing goes through the helper, not the handle, so the helper decides when the real
     * connection closes.
     */
    public synchronized void close()
    {
        if (myDataBase != null)  AbttDBOpenHelper.getInstance(myContext).closeDatabase();
    }


    /**
     * When manageDbConnection is false, the caller must have opened the database already. The
     * close is skipped if the delete throws.
     */
    public ReturnResults deleteAllRecordsInTable(String tableName, boolean manageDbConnection)
    {
        try
        {
            if (manageDbConnection)
            {
                open();
                ReturnResults results =  deleteAllRecordsInTable(tableName);
                close();
                return results;
            }
            else
            {
                return deleteAllRecordsInTable(tableName);
            }
        }
        catch (SQLiteException ex1)
        {
            System.out.println("Error ARC34. FAILED ON DB Access. " + tableName + " /nError = " + ex1.getLocalizedMessage());
            return new ReturnResults("Error ARC34. FAILED ON DB Access. " + tableName + " /nError = " +
                    ex1.getLocalizedMessage(),false);
        }
    }

    public ReturnResults deleteAllRecordsInTable(String tableName)
    {
        try
        {
            int rowsRemoved = myDataBase.delete(tableName, null, null);
            Log.d(tableName, "Number of  deleted records in " + tableName + ": " + rowsRemoved);
            return new ReturnResults("Successful. Records Deleted = " + rowsRemoved, true);
        }
        catch (SQLiteException ex2)
        {
            System.out.println("WHAT'S WRONG FALL99? " + tableName + " /nError = " + ex2.getLocalizedMessage());
            return new ReturnResults("FALL999! Error with table: " + tableName + " /nError = " +
                    ex2.getLocalizedMessage(),false);
        }
    }

    /**
     * The table is wiped and then refilled one row at a time. A failed insert partway through
     * rolls back the whole update, so the old rows are kept.
     */
    public ReturnResults updateTableWithJson(List<Object> records, String table)
    {
        UtilsTime.setBeginTime();
        open();
        myDataBase.beginTransaction();
        int count = 0;

        // clear all previous records
        ReturnResults results = deleteAllRecordsInTable(table);
        if (Is.NOT(results.isSuccessful))
        {
            myDataBase.endTransaction();
            close();
            return results;
        }
        //else, if delete goes ok, move on
        {
            // loop through the data and write all records
            for (Object record : records)
            {
                if (updateTableWithValues(record) == -1)
                {
                    myDataBase.endTransaction();
                    close();
                    return new ReturnResults("Failed to enter in: " + table, false);
                }

                count++;
            }
            myDataBase.setTransactionSuccessful();
            myDataBase.endTransaction();
            close();
            UtilsTime.getEndTime("Wrote to disk: " + table, true);
            return new ReturnResults("Updated updateJobCostDataWithJson Table. Adding records = " + count, true);
        }
    }

    /**
     * Subclasses that use updateTableWithJson must override this. The -1 returned here makes that
     * method fail on the first row.
     */
    long updateTableWithValues(Object record)
    {
        //should normally not be here. this method should be overridden!!!
        System.err.println("SHOULD NOT BE HERE. THIS METHOD SHOULD HAVE BEEN OVERRIDDEN!");
        return -1;
    }

}
