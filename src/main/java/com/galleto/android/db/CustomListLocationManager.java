/*
 * Stores which custom lists apply to each location as (location_id, custom_list_id,
 * custom_list_type) rows in the custom_list_loc table. getCustomList reads the list ids for one
 * location and list type. updateTableDataWithJson replaces the whole table, while
 * updateCustomListLocationData adds rows to what is already there. Both writers insert through one
 * compiled statement inside a single transaction, so a failing insert leaves none of that batch's
 * rows.
 */
package com.galleto.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.CustomListLocation;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;

import java.util.List;
import java.util.Vector;

/**
 * Shared through getInstance; the private constructor prevents other instances.
 */
public final class CustomListLocationManager extends ManagerParent
{
    private static final String TAG = "CustomListLocationManager";
    /**
     * Set by the first getInstance call; that call's context is the one kept.
     */
    private static CustomListLocationManager instance = null;

    private static final String CUSTOM_LIST_LOCATION_TABLE_NAME = "custom_list_loc";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_CUSTOM_LIST_ID = "custom_list_id";
    private static final String KEY_CUSTOM_LIST_TYPE = "custom_list_type";

    private CustomListLocationManager(Context context)
    {
        super(context);
    }

    public static CustomListLocationManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CustomListLocationManager.class)
            {
                if (instance == null)
                {
                    instance = new CustomListLocationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only custom_list_id is read from each row; the location id and list type in each result come
     * from the arguments. For location 4 and type 1 the filter is location_id=4 AND
     * custom_list_type=1. The vector is empty when nothing matches or the query fails.
     */
    public Vector<CustomListLocation> getCustomList(int customListType, int locationId)
    {
        Vector<CustomListLocation> clVector = new Vector<CustomListLocation>();

        String selection = KEY_LOCATION_ID + "=" + locationId + " AND " + KEY_CUSTOM_LIST_TYPE + "=" + customListType;

        int customListId;
        Cursor customListCursor;
        try
        {
            open();
            customListCursor = myDataBase.query(true, CUSTOM_LIST_LOCATION_TABLE_NAME, null, selection, null, null, null, null, null);
            if ((customListCursor.getCount() != 0) && customListCursor.moveToFirst())
            {
                do
                {
                    customListId = customListCursor.getInt(customListCursor.getColumnIndex(KEY_CUSTOM_LIST_ID));
                    clVector.add(new CustomListLocation(customListId, locationId, customListType));
                }
                while (customListCursor.moveToNext());
            }
            customListCursor.close();
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);

        }
        finally
        {
            close();
        }
        return clVector;
    }

    /**
     * Removes every row; the count and any error are only logged.
     */
    public void clearCustomListLocationRecords()
    {
        try
        {
            open();
            int rows;
            rows = myDataBase.delete(CUSTOM_LIST_LOCATION_TABLE_NAME, null, null);

            Log.d(TAG, String.format("Number of  deleted records from %s table:  %s", CUSTOM_LIST_LOCATION_TABLE_NAME, rows));
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
    }

    /**
     * Clears the table, then inserts the given rows as one batch. If the clear fails its result is
     * returned and nothing is inserted; the success message reports how many rows were added.
     */
    public ReturnResults updateTableDataWithJson(List<CustomListLocation> customListLocations)
    {
        ReturnResults deleteAllTableRecords = deleteAllRecordsInTable(CUSTOM_LIST_LOCATION_TABLE_NAME, true);
        if (Is.NOT(deleteAllTableRecords.isSuccessful))
        {
            return deleteAllTableRecords;
        }

        int count = 0;
        String insertSQL = "INSERT INTO " + CUSTOM_LIST_LOCATION_TABLE_NAME + " (" +
                KEY_LOCATION_ID + ", " + KEY_CUSTOM_LIST_ID + ", " + KEY_CUSTOM_LIST_TYPE +
                ") VALUES (?, ?, ?)";

        try
        {
            open();
            myDataBase.beginTransaction();
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            // The statement is compiled once and reused for every row, with values bound as
            // parameters instead of concatenated into SQL.
            SQLiteStatement statement = myDataBase.compileStatement(insertSQL);

            for (CustomListLocation customListLocation : customListLocations)
            {
                statement.bindLong(1, customListLocation.getLocationId());
                statement.bindLong(2, customListLocation.getCustomListId());
                statement.bindLong(3, customListLocation.getCustomListType());
                statement.execute();
                // Bindings are cleared after each row so no value from one row can carry into the
                // next.
                statement.clearBindings();
                count++;
            }
            // Only reached when every insert succeeded; without it endTransaction rolls back all
            // inserts of this batch.
            myDataBase.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
            // The finally block still ends the transaction and closes the database before this
            // result is returned.
            return new ReturnResults("Failed to update Custom list LOCATION Table", false);
        }
        finally
        {
            myDataBase.endTransaction();
            close();
        }
        System.out.println("Custom Lists For LOCATION received = " + count);

        return new ReturnResults("Updated Custom list LOCATION Table. Added records = " + count, true);
    }

    /**
     * Appends rows without clearing the table; errors are only logged and nothing is returned, so
     * the caller cannot tell whether the batch was stored.
     */
    public void updateCustomListLocationData(Vector<CustomListLocation> customListLocations)
    {
        int size = customListLocations.size();
        String sql = "INSERT INTO " + CUSTOM_LIST_LOCATION_TABLE_NAME + " ("
                + KEY_LOCATION_ID + ", "
                + KEY_CUSTOM_LIST_ID + ", "
                + KEY_CUSTOM_LIST_TYPE
                + ") VALUES (?, ?, ?)";

        try
        {
            open();
            myDataBase.beginTransaction();
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            SQLiteStatement statement = myDataBase.compileStatement(sql);

            CustomListLocation customListLocation;
            for (int i = 0; i < size; i++)
            {
                customListLocation = customListLocations.elementAt(i);
                statement.bindLong(1, customListLocation.getLocationId());
                statement.bindLong(2, customListLocation.getCustomListId());
                statement.bindLong(3, customListLocation.getCustomListType());
                statement.execute();
                statement.clearBindings();
            }
            myDataBase.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            myDataBase.endTransaction();
            close();
        }
    }
}
