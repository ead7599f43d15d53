package com.galleto.android.db;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class was created to make the creation of json from the database be nice and tight.
 * There shouldn't have to worry about all that json code again. This is a class to overwrite if it is
 * needed for a table you need to save it to json!
 */
public abstract class ManagerUpload extends ManagerParent
{
    public ManagerUpload(Context myContext)
    {
        super(myContext);
    }

    /**
     * @return the JSONObject that contains the jason representation of the data POSTed to the server
     * @throws JSONException
     */
    protected JSONObject getJsonForUpload() throws JSONException
    {
        JSONArray resultSet     = new JSONArray();
        JSONObject returnObject = new JSONObject();

        open();
        // The where clause is used as raw SQL with no bound arguments, and a null clause selects
        // all rows. An exception here leaves the database open.
        Cursor cursor = myDataBase.query(getTableName(), getColumns(), getWhereClause(), null, null, null, null);
        String[] columnNames = cursor.getColumnNames();

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    JSONObject newObject = new JSONObject();

                    for (int i = 0; i < columnNames.length; i++)
                    {
                        newObject.put(columnNames[i], cursor.getString(i));
                    }

                    resultSet.put(newObject);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            close();

            returnObject.put(getTableName(), resultSet);
            return returnObject;
        }
        cursor.close();
        close();

        returnObject.put(getTableName(), resultSet);
        return returnObject;
    }


    /**
     * In child that  extends  this class, override this method to be specific to the record(s)
     * that you intend to upload
     *
     * @return the String name of the table that contains records to be uploaded.
     */
    protected  abstract String getTableName();

    /**
     * @return the where clause, without the "WHERE"
     */
    protected  abstract  String getWhereClause();

    /**
     * @return the list of columns to focus on in the query. Returning null will select all columns
     *         (similar to SELECT * ).
     */
    protected abstract String[] getColumns();


    public abstract boolean successfulUploadOfJson();

}
