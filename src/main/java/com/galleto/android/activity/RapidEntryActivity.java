/*
 * Collects an hours value, a job, a cost code and a set of checked employees, then writes one
 * regular-hours timesheet entry for today that covers all of them. onCreate takes the job from the
 * clock's current job, fills the multi-choice list and wires the job and cost code buttons to
 * picker screens. The pickers' results come back through onActivityResult into jobId and
 * costCodeId. save then reads those two fields together with the employees vector, whose order
 * must match the list rows because checked positions are mapped back to employees by index.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.util.UtilsTime;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Rapid entry: the same regular hours on one job and cost code for today, for every checked
 * crew member, written as timesheets.
 */
public class RapidEntryActivity extends Activity {

	/**
	 * Request codes that let onActivityResult tell the job picker's result from the cost code
	 * picker's.
	 */
	private static final int SET_JOB_REQUEST = 0;
	private static final int SET_COST_CODE_REQUEST = 1;

	private Button mBtnJob;
	private Button mBtnCostCode;
	private EditText mEditHours;
	private ListView mListEmployees;
	/**
	 * Backs the list rows one to one by position, so it may only be replaced together with the
	 * adapter, as loadEmployees does.
	 */
	private Vector<Employee> employees = new Vector<Employee>();
	/**
	 * Taken from the clock's current job in onCreate and from the job picker's result, then passed
	 * as-is to the timesheet write.
	 */
	private int jobId = 0;
	/**
	 * Stays 0 until a cost code is picked.
	 */
	private int costCodeId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rapid_entry);

		mBtnJob = (Button) findViewById(R.id.btn_rapid_job);
		mBtnCostCode = (Button) findViewById(R.id.btn_rapid_cost_code);
		mEditHours = (EditText) findViewById(R.id.edit_rapid_hours);
		mListEmployees = (ListView) findViewById(R.id.list_rapid_employees);

		// A non-positive id leaves the button with its layout text, but jobId still keeps that
		// value.
		jobId = ClockState.getInstance(this).getJobIdThatIsCurrent();
		if (jobId > 0)
			mBtnJob.setText(JobManager.getInstance(this).findJobNameById(jobId, true));

		loadEmployees();

		mBtnJob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RapidEntryActivity.this, SetJobActivity.class);
				intent.putExtra("job_mode", 2);
				startActivityForResult(intent, SET_JOB_REQUEST);
			}
		});
		mBtnCostCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RapidEntryActivity.this, SetCostCodeActivity.class);
				intent.putExtra("cost_code_mode", 2);
				// The cost code picker gets the job, under the extra name loc_id, only when the id
				// is positive.
				if (jobId > 0)
					intent.putExtra("loc_id", jobId);
				startActivityForResult(intent, SET_COST_CODE_REQUEST);
			}
		});
		((Button) findViewById(R.id.btn_rapid_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void loadEmployees() {
		Employee manager = EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());
		employees = new Vector<Employee>();
		// as in TsAddHoursActivity: only someone who may clock in others enters time for them
		if (manager != null && !manager.canClockInOthers()) {
			employees.add(manager);
		} else {
			Vector<Employee> all = EmployeeManager.getInstance(this).getEmployeeList();
			if (all != null)
				employees = all;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Employee e : employees) {
			names.add(e.getFullNameWithLastNameFirstAddWc());
		}
		// Multiple choice mode is what lets getCheckedItemPositions in save return the ticked
		// rows.
		mListEmployees.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListEmployees.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	private void save() {
		float hours;
		try {
			// Empty or non-numeric text throws and becomes -1, which fails the range check below;
			// for example "7.5" passes, while "0" and "25" are rejected.
			hours = Float.parseFloat(mEditHours.getText().toString().trim());
		} catch (NumberFormatException e) {
			hours = -1;
		}
		if (hours <= 0 || hours > 24) {
			Toast.makeText(this, R.string.scr_enter_hours, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<Integer> employeeIds = new ArrayList<Integer>();
		SparseBooleanArray checked = mListEmployees.getCheckedItemPositions();
		for (int i = 0; i < employees.size(); i++) {
			// Positions that were never ticked read as false.
			if (checked.get(i))
				employeeIds.add(employees.get(i).getEmployeeId());
		}
		if (employeeIds.size() == 0) {
			Toast.makeText(this, "Must select Employees", Toast.LENGTH_SHORT).show();
			return;
		}

		ClockState clockState = ClockState.getInstance(this);
		String lat = clockState.getLat();
		String lon = clockState.getLon();
		// If either coordinate is missing, both become "0", so a half pair is never written.
		if (lat == null || lon == null) {
			lat = "0";
			lon = "0";
		}
		ArrayList<DateTime> dates = new ArrayList<DateTime>();
		// Today's date is rebuilt as midnight text for date4j; this single date and single hours
		// value apply to every selected employee.
		dates.add(new DateTime(UtilsTime.timestampToDisplayDate(UtilsTime.getTodaysDateAsTimestamp()) + " 00:00:00"));
		ArrayList<Float> hoursWorked = new ArrayList<Float>();
		hoursWorked.add(hours);

		// Only the ids, job, cost code, date, hours, REGULAR type and location come from this
		// screen; every other argument is a fixed value.
		TimeSheetManager.getInstance(this).writeTimeSheetToDb(clockState.getCompanyId(), clockState.getClockId(),
				employeeIds, jobId, dates, TimeSheetManager.REGULAR, -1, "", -1, "",
				costCodeId, 0, hoursWorked, null, 0, 0, 0, lat, lon, "", -1, "");
		Toast.makeText(this, R.string.scr_hours_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or absent data leaves the current job and cost code unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == SET_JOB_REQUEST) {
			// A missing "id" extra defaults to 0.
			jobId = data.getIntExtra("id", 0);
			mBtnJob.setText(JobManager.getInstance(this).findJobNameById(jobId, true));
		} else if (requestCode == SET_COST_CODE_REQUEST) {
			costCodeId = data.getIntExtra("costCodeId", 0);
			// A missing "costCodeName" extra gives null button text.
			mBtnCostCode.setText(data.getStringExtra("costCodeName"));
		}
	}
}
