package com.galleto.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.CustomList;
import com.galleto.android.dbmodel.CustomListEmployee;
import com.galleto.android.dbmodel.CustomListLocation;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Lookup table of custom list items keyed by company, list type and list id. Every public method
 * opens and closes the shared database itself, so callers must not hold it open around these
 * calls.
 */
public final class CustomListManager extends ManagerParent {

	//*********************SQLLite Database Table : custom_list ************************************
	private static final String CUSTOM_LIST_TABLE_NAME = "custom_list";
	private static final String KEY_COMPANY_ID = "company_id";
	private static final String KEY_CUSTOM_LIST_ID = "custom_list_id" ;
	private static final String KEY_CUSTOM_LIST_TYPE = "custom_list_type";
	private static final String KEY_NAME ="name";

	private static CustomListManager instance = null;
		
	private static final String TAG = "CustomListManager";
	
	/**
	 * Singleton private constructor
	 * @param ctx
	 */	
	private CustomListManager(Context ctx) {

		super(ctx);
	}		
	
	/**
	 * CustomListManager uses the singleton pattern.
	 * @param ctx
	 * @return An instance of this class
	 */
	public static CustomListManager getInstance(Context ctx) {

		// Double-checked creation: the outer test skips the lock once an instance exists. The
		// context from the first call is the one kept for the life of the process.
		if (instance == null) {
			synchronized (CustomListManager.class) {
				if (instance == null) {
					instance = new CustomListManager(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Deletes all records in this table. Note we could add a where clause if we
	 * needed to specify the records to be deleted.
	 */
	public void clearCustomListRecords() {
	
		try {			
			open(); 
		    // A null where clause deletes every row, for all companies. The returned count is the
		    // number of rows removed.
		    int count = myDataBase.delete(CUSTOM_LIST_TABLE_NAME,null, null);
		    Log.d(TAG, String.format("Number of  deleted records from %s table:  %s",CUSTOM_LIST_TABLE_NAME,count));
		} catch (SQLiteException e) {
			Log.e(CustomListManager.TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	 /**
     * Update the Custom List Table in the local database with a list of CustomList
     * objects. First it calls deleteAllRecordsInTable to remove all records
     * then it iterates through the update list and inserts each CustomList to the
     * Custom List Table in the local database.
     * 
     * @param updList
     *            A list with records updated for this table.
     */
    public ReturnResults updateTableDataWithJson(List<CustomList> updList) {

        // Replace-all semantics: the table is emptied before the new rows go in. If the delete
        // fails, nothing is inserted and the failure result is returned unchanged.
        ReturnResults dcr = deleteAllRecordsInTable(CUSTOM_LIST_TABLE_NAME, true);
        // if the delete failed return the results
        if (Is.NOT(dcr.isSuccessful)) {
            return dcr;
        }

        // Initialize the recordsAdded counter
        int recordsAdded = 0;
       
        try {
			open();
			
			// All inserts share one transaction, so either the whole list is committed or none of
			// it is. The delete above runs outside this transaction, so a failed insert still
			// leaves the table empty.
			myDataBase.beginTransaction();
            // Lets readers on other connections see rows from this transaction before it commits.
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

			// Get a SQLiteStatement that we can re-bind and re-use
			SQLiteStatement insertCustomList = myDataBase.compileStatement(
					"INSERT INTO custom_list (company_id, custom_list_id, custom_list_type, name) "
						+ "VALUES (?, ?, ?, ?)");

		    for (CustomList ec : updList) {
                insertCustomList.bindLong(1, ec.getCompanyId());
                insertCustomList.bindLong(2, ec.getCustomListId());
                insertCustomList.bindLong(3, ec.getCustomListType());
                // bindString throws on a null name, so every CustomList must carry a non-null
                // name.
                insertCustomList.bindString(4, ec.getName());
				
				insertCustomList.execute();
				// Clearing after each execute keeps a later row from reusing an earlier row's
				// value for an unbound slot.
				insertCustomList.clearBindings();
                recordsAdded += 1;
			}
			myDataBase.setTransactionSuccessful();
			
		} catch (SQLiteException e) {
			// The finally block still ends the transaction, and without setTransactionSuccessful
			// it is rolled back. Rows inserted so far are therefore discarded, while recordsAdded
			// counts only rows attempted.
			return new ReturnResults("Error TUT87: " + e.getLocalizedMessage(), false);
			
		} finally {
			// endTransaction runs even on failure. It commits only if setTransactionSuccessful was
			// reached.
			myDataBase.endTransaction();
			close();
		}
		
		System.out.println("Custom Lists received = " + recordsAdded);
		
		ReturnResults returnResults = new ReturnResults("Updated Custom list Table. Added records = " + recordsAdded, true);
		return returnResults;
    }
	/**
	 * Add a list of custom list objects to the database. This method will be
	 * called with the list is downloaded from the server. The purpose is to be
	 * a lookup table.
	 * 
	 * @param crVector
	 */

	public void updateCustomListData(Vector<CustomList> crVector) {

		// Appends rows without deleting first, so calling this twice with the same data gives
		// duplicate rows unless the schema forbids them. A failed insert is only logged, and the
		// whole batch is rolled back.
		int size = crVector.size();	

		try {
			open();
			
			myDataBase.beginTransaction();
	        myDataBase.execSQL("PRAGMA read_uncommitted = true;");

			// Get a SQLiteStatement that we can re-bind and re-use
			SQLiteStatement insertCustomList = myDataBase.compileStatement(
					"INSERT INTO custom_list (company_id, custom_list_id, custom_list_type, name) "
						+ "VALUES (?, ?, ?, ?)");

			for (int i = 0; i < size; i++) {
				CustomList ec = crVector.elementAt(i);

				insertCustomList.bindLong(1, ec.getCompanyId());
				insertCustomList.bindLong(2, ec.getCustomListId());
				insertCustomList.bindLong(3, ec.getCustomListType());
				insertCustomList.bindString(4, ec.getName());
				
				insertCustomList.execute();
				insertCustomList.clearBindings();
			}
			myDataBase.setTransactionSuccessful();
			
		} catch (SQLiteException e) {
			Log.e(CustomListManager.TAG, "can't open database", e);
		} finally {
			myDataBase.endTransaction();
			close();
		}
	}

	/**
	 * Based on the Custom list type and the current location id and employee id returned from global, get the 
	 * available custom list items from this table and return a vector of custom list objects.
	 * 
	 * Note that the return list may be empty.
	 * 
	 */
	
	public Vector<CustomList> getCustomListByLocIdEmpId(int custListType, int locationId, int sclassId) {
		
		// Every query in this class is scoped to the company held by ClockState, not to a
		// caller-supplied company.
		int companyId = ClockState.getInstance(myContext).getCompanyId();
		
		Vector<CustomList> v = new Vector<CustomList>();
		
    	// Get custom List for the given location if there is one.
    	CustomListLocationManager clmgr = CustomListLocationManager.getInstance(myContext);
    	Vector<CustomListLocation> vcll = clmgr.getCustomList(custListType, locationId);
    	
    	// Get custom List for the given Employee if there is one.
    	CustomListEmployeeManager celmgr = CustomListEmployeeManager.getInstance(myContext);
    	Vector<CustomListEmployee> vcle = celmgr.getCustomList(custListType, sclassId);
    	
    	// Get all items of this custom list type
    	String where = "company_id=" + companyId + " AND custom_list_type=" + custListType;

        // open database.
        try {
        	open();
        	// Builds a distinct query over all columns for this company and list type; the
        	// filtering by location and employee happens in Java below.
        	Cursor cursor = myDataBase.query(true, CUSTOM_LIST_TABLE_NAME, null, where, null, null, null, null, null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                	do {
                		int cust_list_id = cursor.getInt(cursor.getColumnIndex(KEY_CUSTOM_LIST_ID));
                		Boolean keep = true;
                		
                		// A location narrows the list only when it is positive and has rows
                		// assigned. With no assignments, every item of the type is kept.
                		if ((locationId > 0) && (vcll.size() > 0)) {
                			keep = false;
                			for (int i = 0; i < vcll.size(); i++) {
                				CustomListLocation cll = vcll.elementAt(i);
                				if (cll.getCustomListId() == cust_list_id) {
                					// Found this Custom list id for this location.
                					keep = true;
                					break;
                				}	                			
                			}
                		}
                		
                		// The employee check replaces any result of the location check, because
                		// keep is reset to false here. When both filters apply, an item is kept
                		// only if it appears in the employee list. For example, an item allowed
                		// for the location but not for the class is dropped.
                		if ((sclassId > 0) && (vcle.size() > 0)) {
                			keep = false;
                			for (int i = 0; i < vcle.size(); i++) {
                				CustomListEmployee cle = vcle.elementAt(i);
                				
                				if (cle.getCustomListId() == cust_list_id) {
                					// Found this Custom list id for this employee.
                					keep = true;
                					break;
                				}
                			}	                			
                		}
                		
                		if (keep) {
                			String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                			CustomList el = new CustomList(cust_list_id, companyId, custListType, name);
                			v.add(el);
                		}
						
					} while (cursor.moveToNext()); // end of do loop

                } // end of if moveToFirst
                
            } // end of if cursor.getCount() != 0
            
            cursor.close();
           
        } catch (SQLiteException e) {
            Log.e(CustomListManager.TAG, "can't open database", e);
        } finally {
        	close();
        }
        
		return v;
	} 	

	/**
	 * Using the given Custom list type and Custom list ID, get the 
	 * Custom list name and return a Custom list object.
	 * 
	 */
	
	public CustomList getCustomListItem(int custListType, int cusListId) {
		
        // open database.
        CustomList el = null;
        int companyId = ClockState.getInstance(myContext).getCompanyId();
        
        String where = "company_id=" + companyId + " AND " +
        		"custom_list_type=" + custListType +
        		" AND custom_list_id=" + cusListId;

        try {
        	open();
        	Cursor cursor = myDataBase.query(true, CUSTOM_LIST_TABLE_NAME, null,
        			where, 
        			null, null, null, null, null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                	// Only the first matching row is read. The method returns null when nothing
                	// matches or the query fails.
                	int cust_list_id = cursor.getInt(cursor.getColumnIndex(KEY_CUSTOM_LIST_ID));
                	String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                	el = new CustomList(cust_list_id, companyId, custListType, name);
                	
					// Return here since we should have only one record for the given parms.
                	cursor.close();
                	return el;
    
                } // end of if moveToFirst
                
            } 
            
            cursor.close();
           
        } catch (SQLiteException e) {
            Log.e(CustomListManager.TAG, "can't open database", e);
        } finally {
        	close();
        }
		return null;
	} 	

	/**
	 * This function takes as a parm, a time record, then extracts the custom list ids from the record.
	 * For each non-zero ID, it returns the corresponding custom list name.
	 * It concatenates the names together with a forward slash between the names and returns this string.
	 * If all the ids are zero, it returns a null.
	 */
	
	public String getCustomListFromTimeRecord(TimeRecord listTimeRecord) {
		return getCustomListNames(listTimeRecord.getCustomList1Id(), listTimeRecord.getCustomList2Id(),
				listTimeRecord.getCustomList3Id());
	}

	/**
	 * This function takes as a parm, the custom list ids from a timetable, then extracts the custom list names.
	 * For each non-zero ID, it returns the corresponding custom list name.
	 * It concatenates the names together with a forward slash between the names and returns this string.
	 * If all the ids are zero, it returns a null.
	 */
	
	public String getCustomListNames(int id1, int id2, int id3) {
		
		StringBuffer buf = new StringBuffer();
		CustomList cl;
		
		int id[] = new int[3];
		
		 id[0] = id1;
		 id[1] = id2;
		 id[2] = id3;
		 
		 // If no custom list is being used...return a null
		 if ((id[0] == 0) && (id[1] == 0) && (id[2] == 0)) {
			 return null;
		 }
		 
		 if (id[0] > 0) {
			 // Slots 1, 2 and 3 map to list types 1, 2 and 3. getCustomListItem returns null for
			 // an unknown id, and that slot then adds no name.
			 cl = getCustomListItem(1, id[0]);
			 if (cl != null) {
				 buf.append(cl.getName());
			 }
			 // The separator goes in only if a later slot will add a name. For example, ids (5, 0,
			 // 7) give "A / C".
			 if ((id[1] > 0) || id[2] > 0) {
				 buf.append(" / ");
			 }
		 }
		 
		 if (id[1] > 0) {
			// Add the second custom list item
			 cl = getCustomListItem(2, id[1]);
			 if (cl != null) {
				 buf.append(cl.getName());
			 }
			 if (id[2] > 0) {
				 buf.append(" / ");
			 }
		 }
		
		 if (id[2] > 0) {
			 // Add the third custom list item
			cl = getCustomListItem(3, id[2]);
		    if (cl != null) {
			    buf.append(cl.getName());
		    }
		 }
		
		 return buf.toString();
		 
	}

}
