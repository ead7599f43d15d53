package com.galleto.android.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.util.HiddenPhotoManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A manager checks crew members in a list that shows whether each is in or out, and clocks them all
 * in or out at once. The checked ids are kept with ClockState.setLastEmpIDs, which the confirmation
 * screen reads to write one punch per crew member. Clock in takes the same job and cost code steps
 * as the non-manager screen; clock out writes the OUT punches straight away.
 */
public class ClockInOutManagerActivity extends ClockInOutNonManagerActivity {

	private ListView mListEmployees;
	private ArrayAdapter<String> adapter;
	private Vector<Employee> employees = new Vector<Employee>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate finishes when there is no active employee. In that case the list is not
		// set up.
		if (isFinishing())
			return;
		mTxtStatus.setVisibility(View.GONE);
		mListEmployees = (ListView) findViewById(R.id.list_clock_employees);
		mListEmployees.setVisibility(View.VISIBLE);
		mListEmployees.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// A null list leaves the empty vector, so showStatus and keepSelection loop over nothing.
		Vector<Employee> all = EmployeeManager.getInstance(this).getEmployeeList();
		if (all != null)
			employees = all;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
		mListEmployees.setAdapter(adapter);

		ClockState state = ClockState.getInstance(this);
		if (state.isRememberLastSelEmps()) {
			Vector<Integer> lastIds = state.getLastEmpIDList(false);
			// List position i is employees[i], because showStatus adds rows in this same order.
			// keepSelection and this loop both rely on that.
			for (int i = 0; i < employees.size(); i++) {
				if (lastIds.contains(employees.elementAt(i).getEmployeeId()))
					mListEmployees.setItemChecked(i, true);
			}
		}
	}

	@Override
	protected void showStatus() {
		// The rows are rebuilt on every resume and after a clock out, so each in or out label
		// reflects the stored punches.
		adapter.clear();
		for (Employee e : employees) {
			boolean isIn = ClockInConfirmationActivityCamera2.isClockedIn(this, e.getEmployeeId());
			adapter.add(e.getFullNameWithLastNameFirst() + " - " + getString(isIn ? R.string.clk_in : R.string.clk_out));
		}
	}

	@Override
	protected void clockInHandler() {
		if (keepSelection())
			takePhotoThen(true);
	}

	@Override
	protected void clockOutHandler() {
		if (keepSelection())
			takePhotoThen(false);
	}

	private boolean keepSelection() {
		Vector<Integer> ids = new Vector<Integer>();
		SparseBooleanArray checked = mListEmployees.getCheckedItemPositions();
		for (int i = 0; i < employees.size(); i++) {
			if (checked.get(i))
				ids.add(employees.elementAt(i).getEmployeeId());
		}
		if (ids.size() == 0) {
			Toast.makeText(this, R.string.clk_select_employees, Toast.LENGTH_LONG).show();
			return false;
		}
		// The ids are stored before the photo step because the confirmation screen and
		// clockOutHandlerFinal read them back from ClockState.
		ClockState.getInstance(this).setLastEmpIDs(ids);
		return true;
	}

	@Override
	protected void takePhotoThen(boolean isIn) {
		if (activeEmployee().getFacialRecognitionPriv() == 1) {
			HiddenPhotoManager.takePictureNoPreview(this, true, isIn);
		} else if (isIn) {
			clockInHandlerFinal();
		} else {
			clockOutHandlerFinal();
		}
	}

	public void clockInHandlerFinal() {
		clockInOut_1stStep(CLOCK_IN_STEP);
	}

	/**
	 * Crew members who are already out are left alone.
	 */
	public void clockOutHandlerFinal() {
		for (int empId : ClockState.getInstance(this).getLastEmpIDList(false)) {
			// Members already out get no second OUT punch.
			if (ClockInConfirmationActivityCamera2.isClockedIn(this, empId))
				ClockInConfirmationActivityCamera2.clockOut(this, empId);
		}
		// One sync is sent after all the OUT punches are written.
		ClockInConfirmationActivityCamera2.autoSend(this);
		Toast.makeText(this, R.string.clk_punch_saved, Toast.LENGTH_SHORT).show();
		showStatus();
	}
}
