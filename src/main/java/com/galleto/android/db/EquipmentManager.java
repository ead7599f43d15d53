package com.galleto.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.Equipment;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lookup table of equipment. updateEquipmentDataWithJson writes the same downloaded assets here
 * and to the assets table.
 */
public class EquipmentManager extends ManagerParent {
	
	private static final String KEY_ID = "_id";
	private static final String KEY_COMPANY_DATA = "company_id";
	private static final String KEY_PARENT_ID = "parent_id";
	private static final String KEY_ACTIVE = "active";
	private static final String KEY_NAME ="name";
	private static final String KEY_CODE = "code";
	private static final String KEY_SORT_ORDER = "sort_order";

	/**
	 * Shared static Equipment built once when the class loads.
	 */
	static private Equipment equpmentRecord;
	static private EquipmentManager instance = null;
	
	private static final String EQUIPMENT_TABLE_NAME = "equipment";
	
	private static final String TAG = "EquipmentManager";
	
	static {
		 if(equpmentRecord == null){
			 equpmentRecord = new Equipment();
		 }
	 }
	
	/**
	 * Singleton private constructor
	 * @param ctx
	 */	
	private EquipmentManager(Context ctx) {

		super(ctx);
	}
	
	/**
	 * EquipmentManager uses the singleton pattern.
	 * @param ctx
	 * @return An instance of this class
	 */
	public static EquipmentManager getInstance(Context ctx) {

		if (instance == null) {
			synchronized (EquipmentManager.class) {
				if (instance == null) {
					instance = new EquipmentManager(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Deletes all records in this table. Note we could add a where clause if we
	 * needed to specify the records to be deleted.
	 */
	public void clearEquipmentRecords() {
	
		try {			
			open(); 
		    int count = myDataBase.delete(EQUIPMENT_TABLE_NAME,null, null);
		    Log.d(TAG, "Number of  deleted records: " + count);
		} catch (SQLiteException e) {
			Log.e(EquipmentManager.TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	public ReturnResults updateEquipmentDataWithJson(List<Asset> list) {

        // Both tables are emptied before anything is written, and each delete stops the update on
        // failure. If the assets delete fails, the equipment table has already been cleared.
        ReturnResults dcr = deleteAllRecordsInTable(EQUIPMENT_TABLE_NAME, true);
        // if the delete failed return the results
        if (Is.NOT(dcr.isSuccessful)) {
            return dcr;
        }

        // Remove all Assets also. We store them in both tables.
        dcr = deleteAllRecordsInTable("assets", true);
        // if the delete failed return the results
        if (Is.NOT(dcr.isSuccessful)) {
            return dcr;
        }

    	// Add the list to the table: equipment records=
    	int count = updateEquipmentData(convertAssetToEquipment(list));
    	
    	// Add the list to the table: assets records=
    	int assetCount = AssetManager.getInstance(myContext).addAssetsData(list);

        return new ReturnResults("Updated Equipment AND Asset Table. Added: Equipment records = " +count + " Asset records = " + assetCount, true);
    }

    private List<Equipment> convertAssetToEquipment(List<Asset> list) {

        // Convert each asset to an equipment record.
        List<Equipment> equipmentList = new ArrayList<Equipment>();
        for (Asset a : list) {
            Equipment eq = new Equipment();
            eq.equipmentId = a.getAssetId();
            eq.parentId = a.getParentId();
            eq.companyId = a.getCompanyId();
            eq.code = a.getCode();
            eq.name = a.getName();
            eq.sortOrder = a.getSortOrder();
            eq.active = a.getActive();
            equipmentList.add(eq);
        }

        return equipmentList;
    }

	/**
	 * Update the equipment table. called with the list is downloaded from the server.
	 * The purpose is to be a lookup table for  the equipment data.
	 * 
	 * @param list
	 */
	
	public int updateEquipmentData(List<Equipment> list) {
		
		// Initialize the number of equipment records added to the table.
		int countRecordsAdded = 0;
		
		try {
			open();

            myDataBase.beginTransaction();
            // Lets readers on other connections see rows from this transaction before it commits.
            myDataBase.execSQL("PRAGMA read_uncommitted = true;");

            // Get a SQLiteStatement that we can re-bind and re-use
            SQLiteStatement statement =  myDataBase.compileStatement(
            		"INSERT INTO " + EQUIPMENT_TABLE_NAME + " ("+
                            KEY_ID
                            +", "+ KEY_PARENT_ID
                            +", "+ KEY_COMPANY_DATA
                            +", "+ KEY_ACTIVE
                            +", "+ KEY_NAME
                            +", "+ KEY_CODE
                            +", "+ KEY_SORT_ORDER
                            + ") "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)");

            // Column order in the INSERT must match these bind positions. getEquipmentFromCursor
            // also reads columns by position 0 to 6, assuming the same order in the table.
            for (Equipment equipmentObj : list) {
                statement.bindLong(1, equipmentObj.getEquipmentId()); // id
                statement.bindLong(2, equipmentObj.getParentId()); // parent_id
                statement.bindLong(3, equipmentObj.getCompanyId()); // company_id
                statement.bindLong(4, equipmentObj.getActive()); // active
                // bindString throws on a null name or code, so converted assets need both set.
                statement.bindString(5, equipmentObj.getName()); // name
                statement.bindString(6, equipmentObj.getCode()); // code
                statement.bindLong(7, equipmentObj.getSortOrder()); // sort_order

                statement.execute();
                statement.clearBindings();
                countRecordsAdded += 1;
			}
			myDataBase.setTransactionSuccessful();

        } catch (SQLiteException e) {
			// On failure the transaction rolls back, so countRecordsAdded is reset to zero
			// because nothing was committed.
			countRecordsAdded = 0;
			Log.e(EquipmentManager.TAG, "can't open database", e);
			
		}finally {
			myDataBase.endTransaction();
			close();
		}
		
		return countRecordsAdded;
	}
	
	public Vector<Equipment> getAllEquipmentAsVector(int companyId) {
		Vector<Equipment> vector = new Vector<Equipment>();
		try {
			open();
			String where = KEY_COMPANY_DATA + "=" + companyId;
        
			// Results are ordered by name.
			Cursor cursor = myDataBase.query(true, EQUIPMENT_TABLE_NAME, null, where, null, null, null, KEY_NAME, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do{
						vector.add(getEquipmentFromCursor(cursor));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(EquipmentManager.TAG, "can't open database", e);
		} finally {
			close();
		}
		return vector;
	}
	
	public Vector<Equipment> getRootEquipmentsCursorAsVector(int parent_id, int companyId) {
		Vector<Equipment> vector = new Vector<Equipment>();
		try {
			open();
			String where = KEY_PARENT_ID + "=" + parent_id + " AND " +
			KEY_COMPANY_DATA + "=" + companyId;
        
			Cursor cursor = myDataBase.query(true, EQUIPMENT_TABLE_NAME, null, where, null, null, null, KEY_NAME, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do{
						vector.add(getEquipmentFromCursor(cursor));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(EquipmentManager.TAG, "can't open database", e);
		} finally {
			close();
		}
		return vector;
	}
	
	public Equipment findEquipmentByID(int _id) {
        
		// Returns an empty Equipment, not null, when the id is not found. The id is not scoped to
		// a company.
		Equipment Equipment = new Equipment();
		try {
			open();
			String where = KEY_ID + "=" + _id;

			Cursor cursor = myDataBase.query(true, EQUIPMENT_TABLE_NAME, null, where, null, null, null, null, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					Equipment = getEquipmentFromCursor(cursor);
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(EquipmentManager.TAG, "can't open database", e);
		} finally {
			close();
		}
		return Equipment;
	}
	
	public String findEquipmentNameByID(int _id) {
        
		Equipment equipment = findEquipmentByID(_id);
		// findEquipmentByID never returns null, so an unknown id yields the empty object's name,
		// not "".
		return equipment !=null ? equipment.getName() : "";
	}
	
	
    private Equipment getEquipmentFromCursor(Cursor cursor) {
    	
    	// Reads columns by index, which relies on the table's physical column order being _id,
    	// parent_id, company_id, active, name, code, sort_order.
    	int equipmentId = cursor.getInt(0);
    	int parentId = cursor.getInt(1);
    	int companyId = cursor.getInt(2);
    	short active = cursor.getShort(3);
    	String name = cursor.getString(4);
    	String code = cursor.getString(5);
    	short sortOrder = cursor.getShort(6);
    	
		return new Equipment(equipmentId, parentId, companyId, code, name, sortOrder, active);
	}
	
}
