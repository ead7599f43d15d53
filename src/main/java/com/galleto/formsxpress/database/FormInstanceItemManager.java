/*
 * Reads and writes rows of the "FormInstanceItem" SQLite table through one shared manager. Each
 * public method calls the inherited open(), does one query, insert, update or delete on
 * myDataBase, and calls close() in a finally block. A SQLiteException is logged and never
 * rethrown, so callers get an empty or null result instead of an error. Saving updates a row when
 * the item already has an id and inserts one otherwise. Column positions are looked up once by
 * setIndex on the first non-empty read. They are then shared by fillItemFromCursor and the HTTP
 * export, which copies rows into Gson objects with shifted ids.
 */
package com.galleto.formsxpress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.GsonFormInstanceItems;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class FormInstanceItemManager extends ManagerParent
{
    private final static String TAG = "FormInstanceItemManager";
    //form item table keys
    protected final static String KEY_ID = "formInstanceItemId";
    protected final static String KEY_INSTANCE_ID = "formInstanceId";
    protected final static String KEY_CLOCK_ID = "clockId";
    protected final static String KEY_ITEM_TYPE = "itemType";
    protected final static String KEY_INT_VALUE = "intValue";
    protected final static String KEY_DOUBLE_VALUE = "doubleValue";
    protected final static String KEY_DATE_VALUE_YEAR = "dateTimeValueYear";
    protected final static String KEY_DATE_VALUE_MONTH = "dateTimeValueMonth";
    protected final static String KEY_DATE_VALUE_DAY = "dateTimeValueDay";
    protected final static String KEY_DATE_VALUE_HOUR = "dateTimeValueHour";
    protected final static String KEY_DATE_VALUE_MINUTES = "dateTimeValueMinutes";
    protected final static String KEY_DATE_VALUE_SECONDS = "dateTimeValueSeconds";
    protected final static String KEY_STRING_VALUE = "stringValue";
    protected final static String KEY_TEXT_VALUE = "textValue";
    protected final static String KEY_BLOB_VALUE = "blobValue";
    protected final static String KEY_INDEX_VALUE = "indexValue";
    protected final static String KEY_CHOICE_LIST_ID = "choiceListId";
    protected final static String KEY_TABLE_INSTANCE_ID = "tableInstanceId";
    protected final static String KEY_LABEL = "label";
    protected final static String KEY_FILE_NAME = "fileName";
    protected final static String KEY_FILE_DESCRIPTION = "fileDescription";
    protected final static String KEY_FILE_SUBJECT = "fileSubject";
    protected final static String KEY_FILE_PATH = "filePath";

    /**
     * Cursor column positions stay -1 until setIndex fills all of them from the first non-empty
     * read. They are kept for the singleton's lifetime, which relies on every query here selecting
     * all columns (null column list) and so returning them in the same order.
     */
    int KEY_ID_INDEX = -1;
    int KEY_INSTANCE_ID_INDEX = -1;
    int KEY_CLOCK_ID_INDEX = -1;
    int KEY_ITEM_TYPE_INDEX = -1;
    int KEY_INT_VALUE_INDEX = -1;
    int KEY_DOUBLE_VALUE_INDEX = -1;
    int KEY_DATE_VALUE_YEAR_INDEX = -1;
    int KEY_DATE_VALUE_MONTH_INDEX = -1;
    int KEY_DATE_VALUE_DAY_INDEX = -1;
    int KEY_DATE_VALUE_HOUR_INDEX = -1;
    int KEY_DATE_VALUE_MINUTES_INDEX = -1;
    int KEY_DATE_VALUE_SECONDS_INDEX = -1;
    int KEY_STRING_VALUE_INDEX = -1;
    int KEY_TEXT_VALUE_INDEX = -1;
    int KEY_BLOB_VALUE_INDEX = -1;
    int KEY_INDEX_VALUE_INDEX = -1;
    int KEY_CHOICE_LIST_ID_INDEX = -1;
    int KEY_TABLE_INSTANCE_ID_INDEX = -1;
    int KEY_LABEL_INDEX = -1;
    int KEY_FILE_NAME_INDEX = -1;
    int KEY_FILE_DESCRIPTION_INDEX = -1;
    int KEY_FILE_SUBJECT_INDEX = -1;
    int KEY_FILE_PATH_INDEX = -1;

    //single instance of database manager to provide single access to db
    private static FormInstanceItemManager instance;

    /**
     * Returns the one shared manager and creates it with the given context on the first call only;
     * later calls ignore their context argument. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static FormInstanceItemManager getInstance(Context context)
    {
        //synchronized to lock access to multiple threads
        if (instance == null)
        {
            synchronized(FormInstanceItemManager.class)
            {
                // an instance might have been created between the null-check
                //  and acquiring the lock
                if (instance == null)
                {
                    instance = new FormInstanceItemManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private FormInstanceItemManager(Context ctx)
    {
        super(ctx);
    }

    /**
     * Does work only while KEY_ID_INDEX is -1; after that the cached positions are reused.
     * getColumnIndex returns -1 for a column the cursor lacks, so if the id column is absent the
     * lookup runs again on the next call.
     */
    private void setIndex(Cursor cursor)
    {
        if( KEY_ID_INDEX == -1 )
        {
            KEY_ID_INDEX = cursor.getColumnIndex( KEY_ID );
            KEY_INSTANCE_ID_INDEX = cursor.getColumnIndex( KEY_INSTANCE_ID );
            KEY_CLOCK_ID_INDEX = cursor.getColumnIndex( KEY_CLOCK_ID );

            KEY_ITEM_TYPE_INDEX = cursor.getColumnIndex( KEY_ITEM_TYPE );
            KEY_INT_VALUE_INDEX = cursor.getColumnIndex( KEY_INT_VALUE );
            KEY_DOUBLE_VALUE_INDEX = cursor.getColumnIndex( KEY_DOUBLE_VALUE );
            KEY_DATE_VALUE_YEAR_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_YEAR );
            KEY_DATE_VALUE_MONTH_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_MONTH );
            KEY_DATE_VALUE_DAY_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_DAY );
            KEY_DATE_VALUE_HOUR_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_HOUR );
            KEY_DATE_VALUE_MINUTES_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_MINUTES );
            KEY_DATE_VALUE_SECONDS_INDEX = cursor.getColumnIndex( KEY_DATE_VALUE_SECONDS );
            KEY_STRING_VALUE_INDEX = cursor.getColumnIndex( KEY_STRING_VALUE );
            KEY_TEXT_VALUE_INDEX = cursor.getColumnIndex( KEY_TEXT_VALUE );
            KEY_BLOB_VALUE_INDEX = cursor.getColumnIndex( KEY_BLOB_VALUE );
            KEY_INDEX_VALUE_INDEX = cursor.getColumnIndex( KEY_INDEX_VALUE );
            KEY_CHOICE_LIST_ID_INDEX = cursor.getColumnIndex( KEY_CHOICE_LIST_ID );
            KEY_TABLE_INSTANCE_ID_INDEX = cursor.getColumnIndex( KEY_TABLE_INSTANCE_ID );
            KEY_LABEL_INDEX = cursor.getColumnIndex( KEY_LABEL );
            KEY_FILE_NAME_INDEX = cursor.getColumnIndex( KEY_FILE_NAME );
            KEY_FILE_DESCRIPTION_INDEX = cursor.getColumnIndex( KEY_FILE_DESCRIPTION );
            KEY_FILE_SUBJECT_INDEX = cursor.getColumnIndex( KEY_FILE_SUBJECT );
            KEY_FILE_PATH_INDEX = cursor.getColumnIndex( KEY_FILE_PATH );
        }
    }

    //CRUD operations
    //add Items
    public void addFormInstanceItems( FormInstanceItem[] items )
    {
        // Each item gets its own open/update-or-insert/close cycle, not one shared transaction. A
        // SQLiteException on one item is logged and the loop moves on to the next, and items
        // already written stay written.
        for(int i = 0; i < items.length; ++i)
        {
            ContentValues values = new ContentValues();
            FormInstanceItem currentItem = items[i];

            // The id column is never put into values. On update the id goes only into the WHERE
            // clause, and on insert the database assigns the new id.
            values.put(KEY_INSTANCE_ID, currentItem.getFormInstanceId());
            values.put(KEY_CLOCK_ID, currentItem.getClockId());

            values.put(KEY_ITEM_TYPE, currentItem.getItemType());
            values.put(KEY_INT_VALUE, currentItem.getIntValue());
            values.put(KEY_DOUBLE_VALUE, currentItem.getDoubleValue());

            // A year of 0 marks an unset date. It is replaced with today's year, month and day,
            // and this changes the caller's item object itself, not just the row. Calendar.MONTH
            // is zero-based, so a date in March is stored with month 2. Hour, minutes and seconds
            // are left as they were.
            if (currentItem.getDateTimeValueYear() == 0) {
                Calendar rightNow = Calendar.getInstance();
                currentItem.setDateTimeValueYear(rightNow.get(Calendar.YEAR));
                currentItem.setDateTimeValueMonth(rightNow.get(Calendar.MONTH));
                currentItem.setDateTimeValueDay(rightNow.get(Calendar.DAY_OF_MONTH));
            }
            values.put(KEY_DATE_VALUE_YEAR, currentItem.getDateTimeValueYear());
            values.put(KEY_DATE_VALUE_MONTH,currentItem.getDateTimeValueMonth());
            values.put(KEY_DATE_VALUE_DAY,currentItem.getDateTimeValueDay());
            values.put(KEY_DATE_VALUE_HOUR,currentItem.getDateTimeValueHour());
            values.put(KEY_DATE_VALUE_MINUTES,currentItem.getDateTimeValueMinutes());
            values.put(KEY_DATE_VALUE_SECONDS,currentItem.getDateTimeValueSeconds());

            values.put(KEY_STRING_VALUE, currentItem.getStringValue());
            values.put(KEY_TEXT_VALUE, currentItem.getTextValue());
            values.put(KEY_BLOB_VALUE, currentItem.getBlobValue());
            values.put(KEY_INDEX_VALUE, currentItem.getIndexValue());
            values.put(KEY_CHOICE_LIST_ID, currentItem.getChoiceListId());
            values.put(KEY_TABLE_INSTANCE_ID, currentItem.getTableInstanceId());
            values.put(KEY_LABEL, currentItem.getLabel());
            values.put(KEY_FILE_NAME, currentItem.getFileName());
            values.put(KEY_FILE_DESCRIPTION, currentItem.getFileDescription());
            values.put(KEY_FILE_SUBJECT, currentItem.getFileSubject());
            values.put(KEY_FILE_PATH, currentItem.getFilePath());

            // An id above 0 means the row already exists and is updated by that id; an id of 0 or
            // less inserts a new row. The id returned by insert is not copied back into the item,
            // so saving the same object again inserts another row.
            if (currentItem.getFormInstanceItemId() > 0)
            {
                try
                {
                    open();
                    // If no row has this id, update changes nothing and reports no error, so the
                    // item is not saved.
                    myDataBase.update( "FormInstanceItem", values, KEY_ID + "="
                                       + currentItem.getFormInstanceItemId(), null);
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
            else
            {
                try
                {
                    open();
                    myDataBase.insert( "FormInstanceItem", null, values);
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
        }
    }

    /**
     * Returns every row as a FormInstanceItem. The Vector is empty, never null, when the table is
     * empty or the database cannot be opened.
     */
    public Vector<FormInstanceItem> getFormInstanceItems()
    {
        Vector<FormInstanceItem> result = new Vector<FormInstanceItem>();
        try
        {
            open();
            Cursor cursor = myDataBase.query(true, "FormInstanceItem",
                    null,null,null,null,null, null, null);
            // The cursor is closed on all three paths: no rows, moveToFirst failing, and after the
            // loop.
            if (cursor.getCount() != 0)
            {
                if (cursor.moveToFirst())
                {
                    // Must run before fillItemFromCursor, which reads only the cached positions.
                    setIndex(cursor);
                    do
                    {
                        result.add( fillItemFromCursor( cursor ) );
                    }
                    while (cursor.moveToNext());

                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
        return result;
    }

    /**
     * Exports every row for upload, with both ids shifted by the given offsets. For example, item
     * id 7 with idOffset 1000 becomes 1007, and instance id 3 with instanceIdOffset 500 becomes
     * 503. The clock id is sent as camefromdeviceid. The result is empty, never null, on an empty
     * table or a database error.
     */
    public ArrayList<GsonFormInstanceItems> getFormInstanceItemsHttp(int idOffset, int instanceIdOffset)
    {
        ArrayList<GsonFormInstanceItems> result = new ArrayList<GsonFormInstanceItems>();
        try
        {
            open();
            Cursor cursor = myDataBase.query(true, "FormInstanceItem",
                    null,null,null,null,null, null, null);
            if (cursor.getCount() != 0)
            {
                if (cursor.moveToFirst())
                {
                    // Same lazy index setup as the other reads, so this method can be the first
                    // read after startup.
                    setIndex(cursor);
                    do
                    {
                        GsonFormInstanceItems currentItem = new GsonFormInstanceItems();

                        currentItem.forminstanceitemid = cursor.getInt(KEY_ID_INDEX) + idOffset;
                        currentItem.forminstanceid = cursor.getInt(KEY_INSTANCE_ID_INDEX) + instanceIdOffset;
                        currentItem.camefromdeviceid = cursor.getInt(KEY_CLOCK_ID_INDEX);

                        currentItem.itemtype = cursor.getInt(KEY_ITEM_TYPE_INDEX);
                        currentItem.intvalue = cursor.getInt(KEY_INT_VALUE_INDEX);
                        currentItem.doublevalue = cursor.getDouble(KEY_DOUBLE_VALUE_INDEX);

                        // The six date parts are read as shorts and passed unchanged to
                        // convertValuesToTimestamp. The month is therefore the zero-based value
                        // stored by addFormInstanceItems when it filled in the date.
                        short year = cursor.getShort(KEY_DATE_VALUE_YEAR_INDEX);
                        short month = cursor.getShort(KEY_DATE_VALUE_MONTH_INDEX);
                        short day = cursor.getShort(KEY_DATE_VALUE_DAY_INDEX);
                        short hour = cursor.getShort(KEY_DATE_VALUE_HOUR_INDEX);
                        short minutes = cursor.getShort(KEY_DATE_VALUE_MINUTES_INDEX);
                        short seconds = cursor.getShort(KEY_DATE_VALUE_SECONDS_INDEX);

                        currentItem.datetimevalue = UtilsTime.convertValuesToTimestamp(year, month, day, hour, minutes, seconds);

                        currentItem.stringvalue = cursor.getString(KEY_STRING_VALUE_INDEX);
                        currentItem.textvalue = cursor.getString(KEY_TEXT_VALUE_INDEX);
                        currentItem.blobvalue = cursor.getBlob(KEY_BLOB_VALUE_INDEX);
                        currentItem.indexvalue = cursor.getInt(KEY_INDEX_VALUE_INDEX);
                        currentItem.choicelistid = cursor.getInt(KEY_CHOICE_LIST_ID_INDEX);
                        currentItem.tableinstanceid = cursor.getInt(KEY_TABLE_INSTANCE_ID_INDEX);
                        currentItem.label = cursor.getString(KEY_LABEL_INDEX);
                        currentItem.filename = cursor.getString(KEY_FILE_NAME_INDEX);
                        currentItem.filedescription = cursor.getString(KEY_FILE_DESCRIPTION_INDEX);
                        currentItem.filesubject = cursor.getString(KEY_FILE_SUBJECT_INDEX);
                        currentItem.filepath = cursor.getString(KEY_FILE_PATH_INDEX);

                        result.add( currentItem );
                    }
                    while (cursor.moveToNext());

                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
        return result;
    }

    /**
     * Returns the rows of one form instance, or null (not an empty array) when none match or the
     * database fails, so callers must check for null. The array is sized from getCount, and each
     * row fills the next slot in cursor order.
     */
    public FormInstanceItem[] getFormInstanceItemsByInstanceId( int instanceId )
    {
        FormInstanceItem[] result = null;
        try
        {
            open();
            // The WHERE clause is built by string concatenation; because instanceId is an int,
            // only a number can appear in it.
            String query = KEY_INSTANCE_ID + " = " + instanceId;
            Cursor cursor = myDataBase.query(true, "FormInstanceItem",
                    null,query,null,null,null,null, null);
            if (cursor.getCount() != 0)
            {
                if (cursor.moveToFirst())
                {
                    setIndex(cursor);
                    int index = 0;
                    result = new FormInstanceItem[cursor.getCount()];
                    do
                    {
                        result[ index++ ] = fillItemFromCursor( cursor );
                    }
                    while (cursor.moveToNext());

                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
        return result;
    }

    /**
     * Passing null as the WHERE clause deletes every row in the table, whatever instance it
     * belongs to. The setIndex cache is not reset, because the column layout does not change.
     */
    public void clearFormInstanceItems()
    {
        try
        {
            open();
            int numDel = myDataBase.delete( "FormInstanceItem", null, null );

            Log.d(TAG, "Number of  deleted records: " +  numDel);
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
     * Builds one item from the cursor's current row, using the positions cached by setIndex, which
     * must already have run on a cursor with these columns. Unlike the HTTP export, the date parts
     * are read as ints and kept separate. getString and getBlob return null for SQL NULL columns.
     */
    private FormInstanceItem fillItemFromCursor( Cursor cursor )
    {
        FormInstanceItem currentItem = new FormInstanceItem();

        currentItem.setFormInstanceItemId(cursor.getInt(KEY_ID_INDEX));
        currentItem.setFormInstanceId(cursor.getInt(KEY_INSTANCE_ID_INDEX));
        currentItem.setClockId(cursor.getInt(KEY_CLOCK_ID_INDEX));

        currentItem.setItemType(cursor.getInt(KEY_ITEM_TYPE_INDEX));
        currentItem.setIntValue(cursor.getInt(KEY_INT_VALUE_INDEX));
        currentItem.setDoubleValue(cursor.getDouble(KEY_DOUBLE_VALUE_INDEX));
        currentItem.setDateTimeValueYear(cursor.getInt(KEY_DATE_VALUE_YEAR_INDEX));
        currentItem.setDateTimeValueMonth(cursor.getInt(KEY_DATE_VALUE_MONTH_INDEX));
        currentItem.setDateTimeValueDay(cursor.getInt(KEY_DATE_VALUE_DAY_INDEX));
        currentItem.setDateTimeValueHour(cursor.getInt(KEY_DATE_VALUE_HOUR_INDEX));
        currentItem.setDateTimeValueMinutes(cursor.getInt(KEY_DATE_VALUE_MINUTES_INDEX));
        currentItem.setDateTimeValueSeconds(cursor.getInt(KEY_DATE_VALUE_SECONDS_INDEX));
        currentItem.setStringValue(cursor.getString(KEY_STRING_VALUE_INDEX));
        currentItem.setTextValue(cursor.getString(KEY_TEXT_VALUE_INDEX));
        currentItem.setBlobValue(cursor.getBlob(KEY_BLOB_VALUE_INDEX));
        currentItem.setIndexValue(cursor.getInt(KEY_INDEX_VALUE_INDEX));
        currentItem.setChoiceListId(cursor.getInt(KEY_CHOICE_LIST_ID_INDEX));
        currentItem.setTableInstanceId(cursor.getInt(KEY_TABLE_INSTANCE_ID_INDEX));
        currentItem.setLabel(cursor.getString(KEY_LABEL_INDEX));
        currentItem.setFileName(cursor.getString(KEY_FILE_NAME_INDEX));
        currentItem.setFileDescription(cursor.getString(KEY_FILE_DESCRIPTION_INDEX));
        currentItem.setFileSubject(cursor.getString(KEY_FILE_SUBJECT_INDEX));
        currentItem.setFilePath(cursor.getString(KEY_FILE_PATH_INDEX));

        return currentItem;
    }
}
