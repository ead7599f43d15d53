/*
 * Reads and writes two SQLite tables through one shared instance: ManagerGroup rows hold a group's
 * id, manager id and name, and GroupEmployee rows link a group id to an employee id. Each method
 * calls open(), works on the inherited myDataBase and calls close() before leaving. A
 * SQLiteException is logged and not rethrown, so callers get empty or default results instead.
 * Employee details come from EmployeeManager, and name filters match a case-insensitive substring
 * of the last, middle and first names joined by "@".
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Group;

import java.util.Locale;
import java.util.Vector;

/**
 * This class makes accessing the database of teem groups easier.
 */
public class GroupManager extends ManagerParent {

	private static final String TAG = "GroupManager";

	/**
	 * Column names in the ManagerGroup table.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_MANAGER_ID = "managerId";
	private static final String KEY_GROUP_NAME = "groupName";

	/**
	 * Column names in the GroupEmployee link table.
	 */
	private static final String KEY_GROUP_ID = "groupId";
	private static final String KEY_EMPLOYEE_ID = "employeeId";

	private static GroupManager instance;

	private GroupManager(Context context) {
		super(context);
	}

	/**
	 * The context given on the first call builds the instance, and contexts passed on later calls
	 * are ignored.
	 */
	public static GroupManager getInstance(Context context) {
		if (GroupManager.instance == null) {
			synchronized (GroupManager.class) {
				if (GroupManager.instance == null)
					GroupManager.instance = new GroupManager(context);
			}
		}

		return GroupManager.instance;
	}

	/** Add a new group to db. */
	public void addGroup(final Group group) {

		// No id column is put, so the id held by the passed Group is not stored by this insert.
		ContentValues args = new ContentValues();
		args.put(KEY_MANAGER_ID, group.getManagerId());
		args.put(KEY_GROUP_NAME, group.getName());

		try {
			open();
			myDataBase.insert("ManagerGroup", null, args);
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/**
	 * Inserts one group-employee link without checking for an existing pair, so calling it twice
	 * for the same pair issues two inserts.
	 */
	public void addEmployeeGroup(final Group group, final Employee employee) {
		ContentValues args = new ContentValues();
		args.put(KEY_GROUP_ID, group.getId());
		args.put(KEY_EMPLOYEE_ID, employee.getEmployeeId());

		try {
			open();
			myDataBase.insert("GroupEmployee", null, args);
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/**
	 * Replaces the whole membership of the group: all its links are deleted, then one link is
	 * inserted per employee. For example, group 5 linked to employees {1, 2} and given {2, 3} ends
	 * with rows (5, 2) and (5, 3). An empty vector leaves the group with no links.
	 */
	public void setEmployeeVector(final Group group, Vector<Employee> vectorEmployee) {

		try {
			open();

			// Delete all employees from group
			int i = myDataBase.delete("GroupEmployee", KEY_GROUP_ID + "=" + group.getId(), null);
			Log.d(TAG, "deleted gropup_employee" + i);

			for (final Employee employee : vectorEmployee) {
				ContentValues args = new ContentValues();
				args.put(KEY_GROUP_ID, group.getId());
				args.put(KEY_EMPLOYEE_ID, employee.getEmployeeId());
				myDataBase.insert("GroupEmployee", null, args);
			}
			
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/**
	 * Returns the group's linked employees whose joined name contains szChar, ignoring case; an
	 * empty szChar matches every member. Employee ids are read first, then each employee is
	 * fetched through EmployeeManager.
	 */
	public Vector<Employee> getEmployeeVectorForGroup(final Group group, String szChar) {
		Vector<Employee> vectorEmployee = new Vector<Employee>();

		Vector<Integer> vectorEmployeeId = new Vector<Integer>();
		Cursor cursor = null;

		try {
			open();

			cursor = myDataBase.query(true, "GroupEmployee", null, KEY_GROUP_ID + "=" + group.getId(), null, null,
					null, null, null);

			if (cursor.getCount() == 0)
				return vectorEmployee;
			if (!cursor.moveToFirst()) {
				cursor.close();
				return vectorEmployee;
			}

			int employeeIndex = cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID);
			do {
				int id = cursor.getInt(employeeIndex);
				vectorEmployeeId.add(id);
			} while (cursor.moveToNext());

			// The connection is closed here, before the EmployeeManager lookups; the cursor itself
			// is closed in finally.
			close();

			for (final int employeeId : vectorEmployeeId) {
				Employee employee = EmployeeManager.getInstance(myContext).findEmployeeById(employeeId);
				// For last "Smith", middle "J", first "Ann" the key is "SMITH@J@ANN", so a filter
				// of "mit" becomes "MIT" and matches. Because the names are joined with "@", a
				// filter that contains "@" can match across two name fields.
				String szAllChar = employee.getLastName() + "@" + employee.getMiddleName() + "@" + employee.getFirstName();
				szAllChar = szAllChar.toUpperCase(Locale.getDefault());
				// The no-argument toUpperCase also uses the default locale; repeating it on every
				// pass gives the same result.
				szChar = szChar.toUpperCase();
				if (szAllChar.contains(szChar))
					vectorEmployee.add(employee);

			}

			return vectorEmployee;
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			close();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return vectorEmployee;
	}

	/**
	 * Returns every employee from EmployeeManager who is not linked to the group and whose joined
	 * name contains szChar. The group's members are taken from getEmployeeVectorForGroup with an
	 * empty filter, so no member is missed.
	 */
	public Vector<Employee> getEmployeeVectorNoGroup(final Group group, String szChar) {
		Vector<Employee> vectorAllEmployee = EmployeeManager.getInstance(myContext).getEmployeeList();

		try {

			Vector<Integer> vectorEmployeeGroupId = new Vector<Integer>();
			Vector<Employee> vectorEmployeeGroup = getEmployeeVectorForGroup(group, "");

			for (final Employee employeeGroup : vectorEmployeeGroup) {
				vectorEmployeeGroupId.add(employeeGroup.getEmployeeId());
			}

			Vector<Employee> vectorEmployeeNoGroup = new Vector<Employee>();
			// Skip employees that are already in the group
			for (final Employee employee : vectorAllEmployee) {
				boolean iSkip = false;
				// Linear scan of the member ids for each employee.
				for (final Integer x : vectorEmployeeGroupId) {
					int employeeId = x.intValue();
					if (employeeId == employee.getEmployeeId()) {
						iSkip = true;
						break;
					}
				}

				if (!iSkip) {

					String szAllChar = employee.getLastName() + "@" + employee.getMiddleName() + "@" + employee.getFirstName();
					szAllChar = szAllChar.toUpperCase(Locale.getDefault());
					szChar = szChar.toUpperCase();
					if (szAllChar.contains(szChar))
						vectorEmployeeNoGroup.add(employee);

				}
			}

			return vectorEmployeeNoGroup;
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
			close();
		}
		// Reached only after a SQLiteException; the full, unfiltered employee list is returned.
		return vectorAllEmployee;
	}

	/**
	 * Removes the group row by its _id, then every link that points to that group.
	 */
	public void deleteGroup(Group group) {

		try {
			open();

			// Delete group
			int i = myDataBase.delete("ManagerGroup", KEY_ID + "=" + group.getId(), null);
			Log.d(TAG, "deleted group" + i);

			i = myDataBase.delete("GroupEmployee", KEY_GROUP_ID + "=" + group.getId(), null);
			Log.d(TAG, "deleted gropup_employee" + i);

		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/**
	 * Removes only the single link that matches both the group id and the employee id.
	 */
	public void deleteEmployeeGroup(Group group, Employee employee) {
		try {
			open();
			// Delete group to employee
			int i = myDataBase.delete("GroupEmployee", KEY_GROUP_ID + "=" + group.getId() + " AND " + KEY_EMPLOYEE_ID
					+ "=" + employee.getEmployeeId(), null);
			Log.d(TAG, "deleted gropup_employee" + i);

		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/** Retrieve all groups that have a manager the the given manager "id" */
	public Vector<Group> getGroupForManager(final Employee manager) {
		Vector<Group> vectorGroup = new Vector<Group>();
		try {
			open();
			Cursor cursor = myDataBase.query(true, "ManagerGroup", null, KEY_MANAGER_ID + "=" + manager.getEmployeeId(),
					null, null, null, null, null);

			if (cursor.getCount() == 0)
				return vectorGroup;
			if (!cursor.moveToFirst()) {
				cursor.close();
				return vectorGroup;
			}

			int iDIndex = cursor.getColumnIndexOrThrow(KEY_ID);
			int iNameIndex = cursor.getColumnIndexOrThrow(KEY_GROUP_NAME);
			do {
				int id = cursor.getInt(iDIndex);
				String name = cursor.getString(iNameIndex);

				Group group = new Group(id, manager.getEmployeeId(), name);
				vectorGroup.add(group);
			} while (cursor.moveToNext());

			cursor.close();
			return vectorGroup;
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} catch (IllegalArgumentException e) {
			// getColumnIndexOrThrow throws this when an expected column is missing from the
			// result.
			Log.e(TAG, "incorrect database format", e);
		} finally {
			close();
		}
		return vectorGroup; // empty list
	}

	/**
	 * Returns a Group built with the no-argument constructor when no row has this id or an error
	 * occurs.
	 */
	public Group getGroup(int groupId) {
		Group group = new Group();
		try {
			open();
			Cursor cursor = myDataBase.query(true, "ManagerGroup", null, KEY_ID + "=" + groupId,
					null, null, null, null, null);

			if (cursor.getCount() == 0)
				return group;
			if (!cursor.moveToFirst()) {
				return group;
			}

			String name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_GROUP_NAME));
			int managerId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MANAGER_ID));
			cursor.close();

			group = new Group(groupId, managerId, name);
			return group;

		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
		} finally {
			close();
		}
		return group;
	}

	// Delete all group-employee links whose employeeId is not in the given list
	// Delete all groups left without employees
	public void correctingGroup(Vector<Employee> vectorEmployee) {
		try {

			String szEployeeId = "";
			for (final Employee employee : vectorEmployee) {
				szEployeeId += employee.getEmployeeId() + ", ";
			}
			if (szEployeeId.length() > 0)
				szEployeeId = szEployeeId.substring(0, szEployeeId.length() - 2);

			open();
			myDataBase.delete("GroupEmployee", KEY_EMPLOYEE_ID + " NOT IN(" + szEployeeId + ")", null);

			// Every group with no remaining link is then deleted, including groups that had no
			// members before this call.
			Vector<Group> vectorGroup = getAllGroupOnliId();
			for (final Group group : vectorGroup) {
				Vector<Employee> vectorEmployeeGroup = getEmployeeVectorForGroup(group, "");
				if (vectorEmployeeGroup.size() == 0) {
					deleteGroup(group);
				}
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} finally {
			close();
		}
	}

	/** Used only by correctingGroup; the groups carry only their id. */
	private Vector<Group> getAllGroupOnliId() {

		// Only the id is read from each row; the manager id is set to 0 and the name to an empty
		// string.
		Vector<Group> vectorGroup = new Vector<Group>();
		try {
			open();
			// A null selection returns every row of ManagerGroup.
			Cursor cursor = myDataBase.query(true, "ManagerGroup", null, null, null, null, null, null, null);

			if (cursor.getCount() == 0)
				return vectorGroup;
			if (!cursor.moveToFirst()) {
				return vectorGroup;
			}

			int iDIndex = cursor.getColumnIndexOrThrow(KEY_ID);

			do {
				int id = cursor.getInt(iDIndex);
				Group group = new Group(id, 0, "");
				vectorGroup.add(group);
			} while (cursor.moveToNext());

			cursor.close();
			return vectorGroup;
		} catch (SQLiteException e) {
			Log.e(TAG, "can't open database", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "incorrect database format", e);
		} finally {
			close();
		}
		return vectorGroup; // empty list
	}

}
