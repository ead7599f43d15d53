package com.galleto.formsxpress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.db.ManagerParent;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.databasemodel.FormInstance;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.GsonFormInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Manager for the FormInstance table. Each public method opens the database itself and closes it
 * in a finally block, so callers never hold an open connection between calls.
 */
public class FormInstanceManager extends ManagerParent
{
	
	private final static String TAG = "FormInstanceManager";
	
	
	/******************************************************************
	 * 
	 * VARIABLE DECLARATION
	 *
	 ******************************************************************/
	
	//Column names of FormInstance table. All final.
    protected final static String KEY_ID = "formInstanceId";
    protected final static String KEY_TEMPLATE_ID = "formTemplateId";
    protected final static String KEY_CLOCK_ID = "clockId";
    protected final static String KEY_DATE_YEAR = "createdDateYear";
    protected final static String KEY_DATE_MONTH = "createdDateMonth";
    protected final static String KEY_DATE_DAY = "createdDateDay";
    protected final static String KEY_DATE_HOUR = "createdDateHour";
    protected final static String KEY_DATE_MINUTES = "createdDateMinutes";
    protected final static String KEY_DATE_SECONDS = "createdDateSeconds";
    protected final static String KEY_ORIGIN = "origin";
    protected final static String KEY_EMPLOYEE_ID = "empId";
    protected final static String KEY_LOCATION_ID = "jobId";
    protected final static String KEY_TASK_ID = "activityId";
    protected final static String KEY_ASSET_ID = "assetId";
    protected final static String KEY_NOTES = "notes";
	
	
    //Singleton of this class
	private static FormInstanceManager instance;
	
	
	
	/******************************************************************
	 * 
	 * SINGLETON MANAGEMENT
	 *
	 ******************************************************************/
	
	/**
	 * Constructor method
	 * @param context - Application context
	 */
	private FormInstanceManager(Context context) 
	{
        super(context);
    }
	
	
	/**
	 * Singleton initializer / instance reference
	 * @param context - Application context
	 * @return a new or references to existing singleton
	 */
	public static FormInstanceManager getInstance(Context context)
	{
	    // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
	    // and the second test inside the lock stops two threads that both saw null from each
	    // building one. Only the first caller's context is kept; later contexts are ignored.
	    if(instance == null)
	    {
			synchronized(FormInstanceManager.class)
			{
				if(instance == null)
				{
					instance = new FormInstanceManager(context);
				}
			}
	    }
	    return instance;
	}
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FORMINSTANCE OBJECTS (C)
	 *
	 ******************************************************************/
	
    /**
     * This method creates the database entry for the passed FormInstance object.  If the form instance ID exists, it will
     * update the current entry in the database.
     * @param formInstance object to create or update.
     * @param arrayFormInstanceItem items to associate with the form instance.
     */
    public void addFormInstance( FormInstance formInstance, FormInstanceItem[] arrayFormInstanceItem)
    {
		ContentValues rowContent = new ContentValues();
		//Existing ID for updates; replaced by the new row ID after an insert
		int newFormInstanceId = formInstance.getFormInstanceId();
		
		//Set passed content to the appropriate row names (determined by variables above).
		rowContent.put(KEY_TEMPLATE_ID, formInstance.getFormTemplateId());
		rowContent.put(KEY_CLOCK_ID, formInstance.getClockId());
		rowContent.put(KEY_DATE_YEAR, formInstance.getCreatedDateYear());
		rowContent.put(KEY_DATE_MONTH, formInstance.getCreatedDateMonth());
		rowContent.put(KEY_DATE_DAY, formInstance.getCreatedDateDay());
		rowContent.put(KEY_DATE_HOUR, formInstance.getCreatedDateHour());
		rowContent.put(KEY_DATE_MINUTES, formInstance.getCreatedDateMinutes());
		rowContent.put(KEY_DATE_SECONDS, formInstance.getCreatedDateSeconds());
		rowContent.put(KEY_ORIGIN, formInstance.getOrigin());
		rowContent.put(KEY_EMPLOYEE_ID, formInstance.getEmpId());
		rowContent.put(KEY_LOCATION_ID, formInstance.getLocationId());
		rowContent.put(KEY_TASK_ID, formInstance.getTaskId());
		rowContent.put(KEY_ASSET_ID, formInstance.getAssetId());
		rowContent.put(KEY_NOTES, formInstance.getNotes());
		
        //Update the existing row or insert a new row into the database.
        
        try 
        {
        	open();
        	
        	// A positive ID means the row already exists and is updated in place; zero or a
        	// negative ID means a new row is inserted and the table assigns the ID.
        	if(formInstance.getFormInstanceId() > 0)
        	{
	    		// The ID is concatenated into the WHERE clause rather than bound; this is
	    		// acceptable only because it is an int. An update that matches no row inserts
	    		// nothing and only logs a count of 0.
	    		int updateCount = myDataBase.update("FormInstance", rowContent, KEY_ID + "=" + formInstance.getFormInstanceId(), null);
	    		Log.d(TAG, "updated rows FormInstance " + updateCount );
        	}
        	else
        	{
        		// The insert's returned row ID is used as the new ID; it is -1 if the insert failed.
        		newFormInstanceId = (int) myDataBase.insert("FormInstance", null, rowContent);
        	}       	
                	  
        } 
        catch ( SQLiteException e ) 
        {
            // A failure here is only logged. If the insert failed, newFormInstanceId stays at its
            // non-positive value and the items below are skipped.
            Log.e(TAG, "can't open database", e);
        } 
        finally 
        {
            // The database is closed before the items are saved, because FormInstanceItemManager
            // opens its own connection.
            close();
        }    
        
        
        //Make sure we have at least 1 formInstanceItem to work with
        if(arrayFormInstanceItem.length > 0 && newFormInstanceId > 0)
        {
        	//Associate each formInstanceItem with this formInstance
        	for(int i=0; i < arrayFormInstanceItem.length; i++)
        	{
        		// The items must carry the parent ID before they are written, or they would be
        		// stored unlinked. This mutates the caller's array elements.
        		arrayFormInstanceItem[i].setFormInstanceId(newFormInstanceId);
        	}
        	
	        //Add the passed formInstanceItems
        	FormInstanceItemManager tempFormInstanceItemManager = FormInstanceItemManager.getInstance(myContext);       	
        	tempFormInstanceItemManager.addFormInstanceItems(arrayFormInstanceItem);
        }
        
        
    }
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormInstance OBJECTS (R)
	 *
	 ******************************************************************/
	
    /**
     * Retrieves all the entries in the database.  If orderDesc is false,
     * entries are returned in the database's default order.  If true,
     * they are ordered by form instance ID, descending.
     * @param orderDesc - Specify order of returned forms.
     * @return FormInstance table entries.
     */
    public Vector<FormInstance> getFormInstances(Boolean orderDesc)
    {
    	//Create Vector where the FormInstances are stored.
    	Vector<FormInstance> listFormInstance = new Vector<FormInstance>();
    	
    	//This will return either null (default order) or the primary key followed by DESC 
    	String descendingOrder = orderDesc ? KEY_ID + " DESC" : null;
    	
        // Passing distinct=true makes SQLite de-duplicate whole rows. Because every row has its
        // own ID, this has no effect on the result.
        Cursor mCursor;
        
        try 
        {
        	open();
            	
        	// Create a cursor pointing to a query of all form instances in the database
			mCursor = myDataBase.query(true, "FormInstance", null, null,
					null, null, null, descendingOrder, null);
		   
		    //Error check on results
            if ( mCursor.getCount() != 0 && mCursor.moveToFirst() ) 
            {
                //Fill list with new objects
                do 
                {
                	FormInstance instance = new FormInstance();
                	
                	instance.setFormInstanceId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
                	instance.setFormTemplateId(mCursor.getInt(mCursor.getColumnIndex(KEY_TEMPLATE_ID)));
                	instance.setClockId(mCursor.getInt(mCursor.getColumnIndex(KEY_CLOCK_ID)));
                	instance.setCreatedDateYear(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_YEAR)));
                	instance.setCreatedDateMonth(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_MONTH)));
                	instance.setCreatedDateDay(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_DAY)));
                	instance.setCreatedDateHour(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_HOUR)));
                	instance.setCreatedDateMinutes(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_MINUTES)));
                	instance.setCreatedDateSeconds(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_SECONDS)));
                	instance.setOrigin(mCursor.getInt(mCursor.getColumnIndex(KEY_ORIGIN)));
                	instance.setEmpId(mCursor.getInt(mCursor.getColumnIndex(KEY_EMPLOYEE_ID)));
                	instance.setLocationId(mCursor.getInt(mCursor.getColumnIndex(KEY_LOCATION_ID)));
                	instance.setTaskId(mCursor.getInt(mCursor.getColumnIndex(KEY_TASK_ID)));
                	instance.setAssetId(mCursor.getInt(mCursor.getColumnIndex(KEY_ASSET_ID)));
                	instance.setNotes(mCursor.getString(mCursor.getColumnIndex(KEY_NOTES)));
                	
                    //Add instance into a the list
                	listFormInstance.add(instance);
                	
                } while (mCursor.moveToNext());
            }

            //Close the cursor
            mCursor.close();
                    	
            
        } 
        catch ( SQLiteException e ) 
        {
            // On error, whatever rows were added before the failure are returned. If the query
            // itself failed, the cursor is never closed.
            Log.e(TAG, "can't open database", e);
        } 
        finally 
        {
            close();
        }
        
        return listFormInstance;
    	
    }
    
    
    /**
     * Returns a single FormInstance.
     * @param id of FormInstance being requested
     * @return FormInstance with ID requested, or null if none was found
     */
    public FormInstance getFormInstanceById(int id)
    {
        Cursor mCursor;
        // This object is created up front so that the catch block below has something to return.
        FormInstance instance = new FormInstance();
        
        try 
        {
            open();
            mCursor = myDataBase.query(true, "FormInstance", null, KEY_ID + "=" + id, null,
                    null, null, null, null);

        // Three outcomes: a found row returns a filled object, no row returns null, and a
        // SQLiteException returns an empty FormInstance with default field values. Callers must
        // handle both null and a blank object.
        if ( mCursor.getCount() != 0 && mCursor.moveToFirst() )
        {       	
        	instance.setFormInstanceId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
        	instance.setFormTemplateId(mCursor.getInt(mCursor.getColumnIndex(KEY_TEMPLATE_ID)));
        	instance.setClockId(mCursor.getInt(mCursor.getColumnIndex(KEY_CLOCK_ID)));
        	instance.setCreatedDateYear(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_YEAR)));
        	instance.setCreatedDateMonth(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_MONTH)));
        	instance.setCreatedDateDay(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_DAY)));
        	instance.setCreatedDateHour(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_HOUR)));
        	instance.setCreatedDateMinutes(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_MINUTES)));
        	instance.setCreatedDateSeconds(mCursor.getInt(mCursor.getColumnIndex(KEY_DATE_SECONDS)));
        	instance.setOrigin(mCursor.getInt(mCursor.getColumnIndex(KEY_ORIGIN)));
        	instance.setEmpId(mCursor.getInt(mCursor.getColumnIndex(KEY_EMPLOYEE_ID)));
        	instance.setLocationId(mCursor.getInt(mCursor.getColumnIndex(KEY_LOCATION_ID)));
        	instance.setTaskId(mCursor.getInt(mCursor.getColumnIndex(KEY_TASK_ID)));
        	instance.setAssetId(mCursor.getInt(mCursor.getColumnIndex(KEY_ASSET_ID)));
        	instance.setNotes(mCursor.getString(mCursor.getColumnIndex(KEY_NOTES)));
        	
        	//Close the cursor
        	mCursor.close();
        	
        	//Return the formInstance
        	return instance;
        	
        } 
        else 
        {
            mCursor.close();
            //Return null if nothing was returned
            return null;
        }

        }
        catch ( SQLiteException e ) 
        {
            Log.e(TAG, "can't open database", e);
            
            //Return errored out instance
            return instance;
        }         
        finally 
        {
            // This finally still runs after the returns inside try and catch, so the database is
            // always closed.
            close();
        }
    
    }
    
    
    /**
     * Get all the FormInstance items into GSON collection
     * @param formInstanceIdOffset Added to each form instance ID in the returned collection.
     * @return ArrayList<GsonFormInstance>
     */
    public ArrayList<GsonFormInstance> getFormInstancesHttp(int formInstanceIdOffset)
    {
    	
    	ArrayList<GsonFormInstance> listFormInstances = new ArrayList<GsonFormInstance>();
    	
		Cursor mCursor;
		
	    try 
	    {
	    	open();
		    
		    // Create a cursor pointing to all form instances
		    mCursor = myDataBase.query(true, "forminstance", null, 
		    		null, null, null, null, null, null);
		    
		    //Error check on results
		    if ( mCursor.getCount() != 0 && mCursor.moveToFirst() ) 
		    {	    	
		        do 
		        {
		        	GsonFormInstance newFormInstance = new GsonFormInstance();
		        	
		        	// The offset shifts local IDs into the ID space expected by the receiver. For
		        	// example, a local ID 5 with an offset of 1000 is sent as 1005.
		        	newFormInstance.forminstanceid = mCursor.getInt(mCursor.getColumnIndex(KEY_ID)) + formInstanceIdOffset;
		        	newFormInstance.formtemplateid = mCursor.getInt(mCursor.getColumnIndex(KEY_TEMPLATE_ID));
		        	// The origin field is filled from the clockId column, not from the origin
		        	// column, and it is also copied into camefromdeviceid below.
		        	newFormInstance.origin = mCursor.getInt(mCursor.getColumnIndex(KEY_CLOCK_ID)); 
		        	// The date parts are read as shorts. All six are stored separately and only
		        	// combined into a timestamp here.
		        	newFormInstance.createddate = UtilsTime.convertValuesToTimestamp(
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_YEAR)), 
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_MONTH)),
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_DAY)),
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_HOUR)),
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_MINUTES)),
		        			mCursor.getShort(mCursor.getColumnIndex(KEY_DATE_SECONDS)));
		        	
		        	newFormInstance.camefromdeviceid = newFormInstance.origin;
		        	newFormInstance.employeeid = mCursor.getInt(mCursor.getColumnIndex(KEY_EMPLOYEE_ID)); 
		        	newFormInstance.locationid = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCATION_ID));
		        	newFormInstance.taskid = mCursor.getInt(mCursor.getColumnIndex(KEY_TASK_ID));
		        	newFormInstance.assetid = mCursor.getInt(mCursor.getColumnIndex(KEY_ASSET_ID));
		        	newFormInstance.notes = mCursor.getString(mCursor.getColumnIndex(KEY_NOTES));
		        	
		        	//Add this instance to the list
		        	listFormInstances.add(newFormInstance);
		        	
		        	
		        } while (mCursor.moveToNext());
		    }
		    
		    
		    //Close the cursor
		    mCursor.close();
		} 
	    catch ( SQLiteException e ) 
	    {
	        Log.e(TAG, "can't open database", e);
	    } 
	    finally 
	    {
	        close();
	    }
    		
    	// Returns an empty list, not null, when the table is empty or the query fails.
    	return listFormInstances;
    }
	
	
	
	/******************************************************************
	 * 
	 * CRUD METHODS FOR FormInstance OBJECTS (D)
	 *
	 ******************************************************************/
    
    /**
     * This method removes all records in the FormInstance table.
     */
    public void clearFormInstance()
    {
    	try 
    	{
	    	open();
	        // Passing null as the WHERE clause deletes every row. Linked FormInstanceItem and
	        // table rows are left in place.
	        int deleteCount = myDataBase.delete("FormInstance", null, null);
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
    
    
    /**
     * Deletes a single FormInstance from the phone database and all associated FormInstanceItems
     * @param formInstanceId ID of the FormInstance to delete
     * @param deleteItemFiles whether to delete the files referenced by the FormInstanceItems
     */
    public void deleteFormInstance(int formInstanceId, boolean deleteItemFiles)
    {
    	try 
    	{
    		// Find all FormInstanceItems for this FormInstance and delete their files
    		if(deleteItemFiles)
    		{
    			FormInstanceItemManager tempFormInstanceItemManager = FormInstanceItemManager.getInstance(myContext);
    			// The items are looked up before any deletion, because the file paths are lost
    			// once the FormInstanceItem rows are removed.
    			FormInstanceItem[] tempFormInstanceItems = tempFormInstanceItemManager.getFormInstanceItemsByInstanceId(formInstanceId);
    			
    			//Delete the File that is associated to the path in this object
    	        for(int i=0; i < tempFormInstanceItems.length; i++)
    	        {
    	        	//Make sure there is a path string there
    				if(tempFormInstanceItems[i].getFilePath() != null && tempFormInstanceItems[i].getFilePath().length() > 0)
    				{
    					//Delete the file that was saved here
    					try
    					{
    						// A missing file or a failed delete is ignored, so that row removal
    						// still goes ahead.
    						File fileToDelete = new File(tempFormInstanceItems[i].getFilePath());
    						fileToDelete.delete();
    					}
    					catch (Exception e)
    					{
    						//Failure to delete the file is ignored
    					}
    				}
    	        }
    		}
    		
	    	open();
	        // The order matters: the table rows and table instances are found through a subquery
	        // on FormInstanceItem, so they must be deleted while those item rows still exist. The
	        // items go next and the parent row last.
	        myDataBase.delete("FormTableInstanceRow", "formTableInstanceId" + 
	        		" IN (SELECT tableInstanceId" + // Subquery
	        			" FROM FormInstanceItem" + 
	        			" WHERE " + KEY_ID + " = " + formInstanceId +
	        				")", null);
	        myDataBase.delete("FormTableInstance", "formTableInstanceId" + 
	        		" IN (SELECT tableInstanceId" + // Subquery
        			" FROM FormInstanceItem" + 
        			" WHERE " + KEY_ID + " = " + formInstanceId +
        				")", null);
	        // No transaction wraps these four deletes. An exception partway through leaves the
	        // earlier deletes committed.
	        myDataBase.delete("FormInstanceItem", KEY_ID + 
	        		" = " + formInstanceId, null);
	        myDataBase.delete("FormInstance", KEY_ID + " = " + formInstanceId, null);
	             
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
