package com.galleto.formsxpress.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.ReturnResults;
import com.galleto.formsxpress.databasemodel.FormItemChoice;
import com.galleto.formsxpress.databasemodel.FormListChoice;

import java.util.List;
import java.util.Vector;

/**
 * Manager for the FormChoiceList and FormChoiceListItem tables. Every method opens and closes the
 * database within the call.
 */
public class FormItemChoiceManager extends ManagerParent
{
	
	private final static String TAG = "FormItemChoiceManager";
	
	
	/******************************************************************
	 * 
	 * VARIABLE DECLARATION
	 *
	 ******************************************************************/
	
	//Column names of FormChoiceList and FormChoiceListItem tables. All final.	
    protected final static String KEY_COMPANY_ID = "companyId";
    protected final static String KEY_FORM_CHOICE_LIST_ID = "formChoiceListId";
    protected final static String KEY_FORM_CHOICE_LIST_ITEM_ID = "formChoiceListItemId";
    protected final static String KEY_LIST_NAME = "listName";
    protected final static String KEY_ITEM_NAME = "itemName";
	
	
    //Singleton of this class
	private static FormItemChoiceManager instance;
	
	
	
	/******************************************************************
	 * 
	 * SINGLETON MANAGEMENT
	 *
	 ******************************************************************/
	
	/**
	 * Constructor method
	 * @param context - Application context
	 */
	private FormItemChoiceManager(Context context) 
	{
        super(context);
    }
	
	
	/**
	 * Singleton initializer / instance reference
	 * @param context - Application context
	 * @return a new or references to existing singleton
	 */
	public static FormItemChoiceManager getInstance(Context context)
	{
	    // Double-checked lazy singleton: only the first context passed in is used.
	    if(instance == null)
	    {
			synchronized(FormItemChoiceManager.class)
			{
				if(instance == null)
				{
					instance = new FormItemChoiceManager(context);
				}
			}
	    }
	    return instance;
	}
	
    
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormItemChoice AND FormChioceList OBJECTS (R)
	 *
	 ******************************************************************/
    
   
    /**
     * Returns the FormChoiceList with the matching form choice list ID.
     * @param formChoiceListId 
     * @return FormListChoice - holds the list name if one was found
     */
	public FormListChoice getFormChoiceListByFormChoiceListId(int formChoiceListId)
	{
		
		//Object to fill with the found list name
    	FormListChoice tempFormListChoice = new FormListChoice();
    	
        Cursor mCursor;
              
        try 
        {
        	open();
            
            // Only the list name is copied into the returned object. The ID and company fields
            // keep their defaults.
            mCursor = myDataBase.query(true, "FormChoiceList", null, KEY_FORM_CHOICE_LIST_ID + "=" + formChoiceListId, null,
                    null, null, null, null);
           
            //Error check on results
           if ( mCursor.getCount() != 0 && mCursor.moveToFirst() ) 
           {
               tempFormListChoice.setListName(mCursor.getString(mCursor.getColumnIndex(KEY_LIST_NAME)));
               
           }

               //Close the cursor
                mCursor.close();
           
            }
            catch ( SQLiteException e ) 
            {
                Log.e(TAG, "can't open database", e);
                
                //Return errored out instance
                return tempFormListChoice;
            }
            finally 
            {
                close();
            }
            
            return tempFormListChoice;
    }
    
    
    
    /**
     * Returns a list of FormItemChoice for the matching FormChoiceListId ID.
     * @param formChoiceListId 
     * @return Vector<FormItemChoice> - All the FormItemChoices found with this formChoiceListId
     */
	public Vector<FormItemChoice> getFormChoiceItemsByFormChoiceListId(int formChoiceListId)
	{
		//Create Vector where the FormItemChoices are stored.
    	Vector<FormItemChoice> tempFormItemChoice= new Vector<FormItemChoice>();
    	
        Cursor mCursor;
        
        try 
        {
        	open();        
            
            // Rows are sorted by the item ID, which gives the choices a stable display order.
            mCursor = myDataBase.query(true, "FormChoiceListItem", null, KEY_FORM_CHOICE_LIST_ID + "=" + formChoiceListId, null,
                    null, null, KEY_FORM_CHOICE_LIST_ITEM_ID, null);    
            
           //Error check on results
           if ( mCursor.getCount() != 0 && mCursor.moveToFirst() ) 
           {
               //Fill list with new objects
               do 
               {
               	FormItemChoice tempItem = new FormItemChoice();
               	
               	tempItem.setFormChoiceListItemId(mCursor.getInt(mCursor.getColumnIndex(KEY_FORM_CHOICE_LIST_ITEM_ID)));
               	tempItem.setFormChoiceListId(mCursor.getInt(mCursor.getColumnIndex(KEY_FORM_CHOICE_LIST_ID)));
               	tempItem.setItemName(mCursor.getString(mCursor.getColumnIndex(KEY_ITEM_NAME)));
                   
                   //Add instance into a the list
               	tempFormItemChoice.add(tempItem);
               	
               } while (mCursor.moveToNext());
           }

               //Close the cursor
                mCursor.close();
           
            }
            catch ( SQLiteException e ) 
            {
                Log.e(TAG, "can't open database", e);
                
                //Return errored out instance
                return tempFormItemChoice;
            }
            finally 
            {
                close();
            }
            
            return tempFormItemChoice;
    }
    
    
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormChoiceLists and FormChoiceListItems OBJECTS (C)
	 *
	 ******************************************************************/

	/**
	 * This method inserts the passed list of form choice items into the database.
	 * 
	 * @param arrayListFormChoiceListItem
	 */
	public ReturnResults addFormChoiceItems( List<FormItemChoice> arrayListFormChoiceListItem )
	{	 
		try 
		{
			open();
	
			// All inserts share one transaction, so a failure on any row rolls back the whole
			// batch and nothing is partly saved.
			myDataBase.beginTransaction();
			// read_uncommitted only affects reads across shared-cache connections. It does not
			// change how these inserts behave.
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");
	
			SQLiteStatement statement;
			statement = myDataBase.compileStatement("INSERT INTO FormChoiceListItem" + 
					" (" + KEY_FORM_CHOICE_LIST_ITEM_ID + ", " + KEY_FORM_CHOICE_LIST_ID +
					", " + KEY_ITEM_NAME + ") " +
					"VALUES (?, ?, ?)");
	
			//iterate through the collection of choice items
			for(FormItemChoice item : arrayListFormChoiceListItem)
			{
				statement.bindLong(1, item.getFormChoiceListItemId());
				statement.bindLong(2, item.getFormChoiceListId());
				// bindString throws IllegalArgumentException on a null name. That is not a
				// SQLiteException, so it escapes this method after the finally has rolled back.
				statement.bindString(3, item.getItemName());
				statement.execute();
	
				// The bindings are cleared so that no value carries over from one row to the next.
				statement.clearBindings();
			}
	
			// Without this call, endTransaction in the finally rolls everything back. An exception
			// skips this line, so the batch is discarded.
			myDataBase.setTransactionSuccessful();
		} 
		catch ( SQLiteException e ) 
		{
			Log.e(TAG, "can't open database", e);
			
			//Return error message if there is an issue
			return new ReturnResults("Failed adding FormItemChoice. Error: " + e.getLocalizedMessage(), false);
		} 
		finally 
		{
			// This runs on both success and failure. It commits only when the transaction was
			// marked successful.
			endTransactionIfStarted();
			close();
		}
	
		//Return successful message if it was successful
		return new ReturnResults("Success adding FormItemChoice", true);
	}
	
	
	/**
	 * This method inserts the passed form choice lists into the database.
	 * 
	 * @param arrayListFormChoiceList
	 */
	public ReturnResults addFormChoiceLists( List<FormListChoice> arrayListFormChoiceList )
	{	 
		try 
		{
			open();
	
			myDataBase.beginTransaction();
			myDataBase.execSQL("PRAGMA read_uncommitted = true;");
	
			SQLiteStatement statement;
			statement = myDataBase.compileStatement("INSERT INTO FormChoiceList" + 
					" (" + KEY_FORM_CHOICE_LIST_ID + ", " + KEY_COMPANY_ID +
					", " + KEY_LIST_NAME + ") " +
					"VALUES (?, ?, ?)");
	
			//iterate through the collection of choice lists
			for(FormListChoice item : arrayListFormChoiceList)
			{
				statement.bindLong(1, item.getFormChoiceListId());
				statement.bindLong(2, item.getCompanyId());
				
				//The list name could be a null value
				if(item.getListName() != null)
				{
					statement.bindString(3, item.getListName());
				}
				else
				{
					// A null list name is stored as an empty string so that bindString does not
					// throw.
					statement.bindString(3, "");
				}
				statement.execute();
	
				statement.clearBindings();
			}
	
			myDataBase.setTransactionSuccessful();
		} 
		catch ( SQLiteException e ) 
		{
			Log.e(TAG, "can't open database", e);
			
			//Return error message if there is an issue
			return new ReturnResults("Failed adding FormsChoiceLists. Error: " + e.getLocalizedMessage(), false);
		} 
		finally 
		{
			endTransactionIfStarted();
			close();
		}
	
		//Return successful message if it was successful
		return new ReturnResults("Success adding FormsChoiceLists", true);
	}
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormChoiceLists and FormChoiceListItems (D)
	 *
	 ******************************************************************/
	
	 /**
     * This method removes all records in both the FormChoiceList and FormChoiceListItem tables.
     */
    public void clearItems()
    {
		try 
	    {
	    	open();
	        // The items are deleted before the lists, so that no item is ever left pointing at a
	        // list that has already been removed.
	        int deleteCount = myDataBase.delete("FormChoiceListItem", null, null);
	        Log.d("FormChoiceListItem", "Number of  deleted records: " + deleteCount);
	        
	        deleteCount = myDataBase.delete("FormChoiceList", null, null);
	        Log.d("FormChoiceList", "Number of  deleted records: " + deleteCount);
	        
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
