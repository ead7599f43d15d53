package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormTableColumn;

import java.util.List;
import java.util.Vector;

/**
 * Manager for the FormTableColumn table. Each method opens and closes its own connection.
 */
public class FormTableColumnManager extends ManagerParent
{

	private final static String TAG = "FormTableColumnManager";
	
	/******************************************************************
	 * 
	 * VARIABLE DECLARATION
	 *
	 ******************************************************************/
	
	//Column names of FormTableColumn table. All final.
	protected final static String KEY_ID = "formTableColumnId";
    protected final static String KEY_TABLE_TEMPLATE_ID = "formTableTemplateId";
    protected final static String KEY_TABLE_COLUMN_NAME = "columnName";
    protected final static String KEY_TABLE_COLUMN_TYPE = "columnType";
    protected final static String KEY_FORM_CHOICE_LIST_ID = "formChoiceListId";
	
	
    //Singleton of this class
	private static FormTableColumnManager instance;
	
	
	
	/******************************************************************
	 * 
	 * SINGLETON MANAGEMENT
	 *
	 ******************************************************************/
	
	/**
	 * Constructor method
	 * @param context - Application context
	 */
	private FormTableColumnManager(Context context) 
	{
        super(context);
    }
	
	
	/**
	 * Singleton initializer / instance reference
	 * @param context - Application context
	 * @return a new or references to existing singleton
	 */
	public static FormTableColumnManager getInstance(Context context)
	{
	    // Double-checked lazy singleton: later context arguments are ignored.
	    if(instance == null)
	    {
			synchronized(FormTableColumnManager.class)
			{
				if(instance == null)
				{
					instance = new FormTableColumnManager(context);
				}
			}
	    }
	    return instance;
	}
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormTableColumns OBJECTS (C)
	 *
	 ******************************************************************/
	
	/**
	 * This method inserts the passed form table columns into the database.
	 * 
	 * @param arrayFormTableColumn
	 */
	public ReturnResults addFormTableColumns( List<FormTableColumn> arrayFormTableColumn )
	{	 
		try 
		{
			open();
			
			// This is one transaction for the whole list: any SQLite error rolls back every column
			// inserted so far.
			myDataBase.beginTransaction();
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");
			
			SQLiteStatement statement;
			statement = myDataBase.compileStatement("INSERT INTO FormTableColumn" +
					" (" + KEY_ID + ", " + KEY_TABLE_TEMPLATE_ID + 
					", " + KEY_TABLE_COLUMN_NAME + ", " + KEY_TABLE_COLUMN_TYPE + ", " + 
					KEY_FORM_CHOICE_LIST_ID + ") " +
					"VALUES (?, ?, ?, ?, ?)");
			
			//iterate through the collection of table columns
			for(FormTableColumn returnedColumn : arrayFormTableColumn)
			{
				statement.bindLong(1, returnedColumn.getFormTableColumnId());
				statement.bindLong(2, returnedColumn.getFormTableTemplateId());
				// When the name is null, index 3 is left unbound. Because the bindings were
				// cleared after the previous row, the column is stored as NULL.
				if(returnedColumn.getColumnName() != null)
				{
					statement.bindString(3, returnedColumn.getColumnName());
				}
				statement.bindLong(4, returnedColumn.getColumnType());
				statement.bindLong(5, returnedColumn.getFormChoiceListId());
				statement.execute();
				
				// Clearing the bindings matters here: otherwise a null name would reuse the
				// previous row's name.
				statement.clearBindings();
			}
			
			myDataBase.setTransactionSuccessful();
		} 
		catch ( SQLiteException e ) 
		{
			Log.e(TAG, "can't open database", e);
			
			//Return error message if there is an issue
			return new ReturnResults("Failed adding FormTableColumn. Error: " + e.getLocalizedMessage(), false);
		} 
		finally 
		{
			myDataBase.endTransaction();
			close();
		}
			
		//Return successful message if it was successful
		return new ReturnResults("Success adding FormsChoiceLists", true);
	}
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormTableColumns OBJECTS (R)
	 *
	 ******************************************************************/
    
    /**
     * Returns a list of FormTableColumns objects with a column type above 0 for the matching FormTableTemplateId.
     * @param formTableTemplateId
     * @return Vector<FormTableColumn>
     */
	public Vector<FormTableColumn> getFormTableColumnByFormTableTemplateId(int formTableTemplateId)
	{
		//Create Vector where the FormTableColumns are stored.
		Vector<FormTableColumn> tempFormTableColumn = new Vector<FormTableColumn>();
    	
        Cursor mCursor;
        
        try 
        {
        	open();
            
            // Only columns with a type greater than 0 are returned, so columns of type 0 or
            // negative types never reach the form.
            mCursor = myDataBase.query(true, "FormTableColumn", null, KEY_TABLE_TEMPLATE_ID 
            		+ "=" + formTableTemplateId + " AND " + KEY_TABLE_COLUMN_TYPE + " > 0", null, null, null, null, null);
           
            //Error check on results
           if ( mCursor.getCount() != 0 && mCursor.moveToFirst() ) 
           {
               //Fill list with new objects
               do 
               {
               	FormTableColumn tempColumn = new FormTableColumn();
               	
               	tempColumn.setFormTableColumnId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
               	tempColumn.setFormTableTemplateId(mCursor.getInt(mCursor.getColumnIndex(KEY_TABLE_TEMPLATE_ID)));
               	tempColumn.setColumnName(mCursor.getString(mCursor.getColumnIndex(KEY_TABLE_COLUMN_NAME)));
               	tempColumn.setColumnType(mCursor.getInt(mCursor.getColumnIndex(KEY_TABLE_COLUMN_TYPE)));
               	tempColumn.setFormChoiceListId(mCursor.getInt(mCursor.getColumnIndex(KEY_FORM_CHOICE_LIST_ID)));
                   
                   //Add TableColumn into the list
               	tempFormTableColumn.add(tempColumn);
               	
               } while (mCursor.moveToNext());
               
               //Close the cursor
               mCursor.close();
   			} 
           else 
           {
               mCursor.close();
   			}
    
           }
           catch ( SQLiteException e ) 
           {
               // On error, an empty or partial Vector is returned instead of null.
               Log.e(TAG, "can't open database", e);
               
               //Return errored out instance
               return tempFormTableColumn;
               
           }
           finally 
           {
               close();
           }
    
           //Return the columns
           return tempFormTableColumn;    
    }
    
    
    
    
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormTableColumns OBJECTS (D)
	 *
	 ******************************************************************/
    
    /**
     * This method removes all records in the FormTableColumn table.
     */
    public void clearFormColumns()
    {
    	try 
	    {
	    	open();
	        // Every column of every table template is removed. A null WHERE clause deletes all
	        // rows.
	        int deleteCount = myDataBase.delete("FormTableColumn", null, null);
	        Log.d(TAG, "Number of  deleted records: " + deleteCount);        	
	    }
	    catch ( SQLiteException e ) 
	    {
	        Log.e(TAG, "can't open database", e);
	    }
	    finally 
	    {
	        close();
	    }
    }
}
