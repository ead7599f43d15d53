/*
 * Shows the main menu for the logged-in employee. onCreate links each button to the activity it
 * opens and shows the employee's full name, and onResume hides the buttons that the employee's
 * flags do not allow. The active employee is looked up each time through EmployeeManager, using
 * ClockState's active employee id. When no employee is found at creation, the screen returns to
 * MainActivity and finishes. setName sets the clockState field during onCreate, and the timesheet
 * and FormsXPress click handlers read it later.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.activity.timesheet.TsNewGridActivity;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.util.FixedValues;
import com.galleto.formsxpress.activity.MainFormsXActivity;

public class ManagerActivity extends Activity {

	private Button mImgBtnClockInOut;
	private Button mImgBtnJobMgr;
	private Button mImgBtnEmployeeMgr;
	private Button mImgBtnClockMgr;
	private Button mImgBtnFieldNotes;
	private Button btnTimesheetManager;
	private Button btnFormsXPress;
	private Button btnGroup;
	private ClockState clockState;
	private TextView mTxtName;
	private Button mBtnRapid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so whatever it applies is already in
		// place when the layout is inflated.
		MainActivity.updateLocal(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager);
		// setupViews must run before setName, because setName writes into mTxtName, which
		// setupViews looks up.
		setupViews();
		setName();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; it only hides buttons and never shows them again, so a button
		// hidden once stays hidden for the life of this activity.
		killOrShowButtonsBasedOnEmployee();
	}

	private void killOrShowButtonsBasedOnEmployee() {
		Employee employee = EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());
		// With no active employee, all buttons stay as the layout defines them.
		if(employee == null)
			return;
		// A tracking type of 2 keeps both the clock in/out and timesheet buttons; type 1 hides
		// clock in/out; any other value, such as 0, hides the timesheet.
		if(employee.isTimeTrackingType() != 2) {
			if(employee.isTimeTrackingType() == 1) {
				// Hide the clock in/out button.
				mImgBtnClockInOut = (Button) findViewById(R.id.image_btn_clock_in_out);
				mImgBtnClockInOut.setVisibility(View.GONE);
			} else {
				// Hide the timesheet button.
				btnTimesheetManager = (Button) findViewById(R.id.btnTimesheetManager);
				btnTimesheetManager.setVisibility(View.GONE);
			}
		}
		// The FormsXPress button stays only when all three hold: the employee has the flag,
		// SYNC_CENTER_VERSION is at least 28, and FormsXPress is enabled in ClockState.
		if(!employee.isFormsXPress() || FixedValues.SYNC_CENTER_VERSION < 28 || !ClockState.getInstance(this).isFormsXPressEnabled()) {
			btnFormsXPress = (Button) findViewById(R.id.image_btn_formsxpress);
			btnFormsXPress.setVisibility(View.GONE);
		}
		if(!employee.canAddFieldNotes()) {
			mImgBtnFieldNotes = (Button) findViewById(R.id.image_btn_field_notes);
			mImgBtnFieldNotes.setVisibility(View.GONE);
		}
		if(!employee.isRapidEntry()) {
			mBtnRapid = (Button) findViewById(R.id.btn_rapid_entry);
			mBtnRapid.setVisibility(View.GONE);
		}
		// A non-manager with tracking type 1 and FormsXPress loses the other seven buttons,
		// leaving at most the timesheet and FormsXPress buttons.
		if(!employee.isManager() && employee.isTimeTrackingType() == 1 && employee.isFormsXPress()) {
			// Hide all the other buttons.
			findViewById(R.id.image_btn_clock_in_out).setVisibility(View.GONE);
			findViewById(R.id.image_btn_job_mgr).setVisibility(View.GONE);
			findViewById(R.id.image_btn_clock_mgr).setVisibility(View.GONE);
			findViewById(R.id.image_btn_field_notes).setVisibility(View.GONE);
			findViewById(R.id.btn_rapid_entry).setVisibility(View.GONE);
			findViewById(R.id.image_btn_groups).setVisibility(View.GONE);
			findViewById(R.id.image_btn_emp_mgr).setVisibility(View.GONE);
		}
	}

	private void fieldNotesHandler() {
		Intent startIntent = new Intent(ManagerActivity.this, FieldNotesActivity.class);
		startActivity(startIntent);
	}
	
	private void clockMgrHandler() {
		Intent startIntent = new Intent(ManagerActivity.this, RecordsManagerActivity.class);
		startActivity(startIntent);
	}

	private void employeeMgrHandler() {
		Intent startIntent = new Intent(ManagerActivity.this, EmployeeManagerActivity.class);
		startActivity(startIntent);
	}

	private void jobMgrHandler() {
		Intent startIntent = new Intent(ManagerActivity.this, JobManagerActivity.class);
		startActivity(startIntent);
	}
	
	/**
	 * Each listener below only forwards the click to its matching handler method, which starts one
	 * activity.
	 */
	private View.OnClickListener clockInOutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			clockInOutHandler();
		}
	};

	private View.OnClickListener jobMgrClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			jobMgrHandler();
		}
	};
	

	private View.OnClickListener employeeMgrClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			employeeMgrHandler();
		}
	};


	private View.OnClickListener timeRecordMgrClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			clockMgrHandler();
		}
	};
	

	private View.OnClickListener fieldNotesClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			fieldNotesHandler();
		}
	};
	
	/**
	 * The employee is looked up again at click time; those who may clock in others get the manager
	 * clock screen, and everyone else gets the non-manager one.
	 */
	private void clockInOutHandler() {
        clockState = ClockState.getInstance(this);
		EmployeeManager employeeManager = EmployeeManager.getInstance(this);
		Employee employee = employeeManager.findEmployeeById(clockState.getActiveEmployeeId());
		if(employee.canClockInOthers()) {
			Intent startIntent = new Intent(ManagerActivity.this, ClockInOutManagerActivityCamera2.class);
			startActivity(startIntent);
		} else {
			Intent startIntent = new Intent(ManagerActivity.this, ClockInOutNonManagerActivityCamera2.class);
			startActivity(startIntent);
		}
	}

	private void setName() {
        clockState = ClockState.getInstance(this);
        Employee employee = EmployeeManager.getInstance(this).findEmployeeById(clockState.getActiveEmployeeId());

        // With no usable employee, or an employee id of 0, the app returns to MainActivity with
        // CLEAR_TOP, which removes the activities above it in the stack, shows a re-login message
        // and finishes this screen.
        if(clockState == null || employee == null || employee.getEmployeeId() == 0) {
			Intent startIntent = new Intent(ManagerActivity.this, MainActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startIntent);
        	Toast.makeText(ManagerActivity.this, "Failed to get Clock Instance. Re-Login", Toast.LENGTH_LONG).show();
        	finish();
        } else {
	        String name = employee.getFirstName();
			// The middle name is added only when it is not empty: "First", "", "Last" gives "First
			// Last", while "First", "Middle", "Last" gives "First Middle Last".
			if(employee.getMiddleName().length() > 0) {
				name += " " + employee.getMiddleName();
			}
			name += " " + employee.getLastName();
			mTxtName.setText(name);
        }
	}

	private void setupViews() {
		mTxtName = (TextView) findViewById(R.id.text_emp_name);
		mImgBtnClockInOut = (Button) findViewById(R.id.image_btn_clock_in_out);
		mImgBtnJobMgr = (Button) findViewById(R.id.image_btn_job_mgr);
		mImgBtnEmployeeMgr = (Button) findViewById(R.id.image_btn_emp_mgr);
		mImgBtnClockMgr = (Button) findViewById(R.id.image_btn_clock_mgr);
		mImgBtnFieldNotes = (Button) findViewById(R.id.image_btn_field_notes);
		
		mImgBtnClockInOut.setOnClickListener(clockInOutClickListener);
		mImgBtnJobMgr.setOnClickListener(jobMgrClickListener);
		mImgBtnEmployeeMgr.setOnClickListener(employeeMgrClickListener);
		mImgBtnClockMgr.setOnClickListener(timeRecordMgrClickListener);
		mImgBtnFieldNotes.setOnClickListener(fieldNotesClickListener);
		mBtnRapid = (Button) findViewById(R.id.btn_rapid_entry);
		mBtnRapid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityRapid();
			}
		});
		
		// The timesheet handler looks the employee up at click time, and only non-managers get the
		// isNotManager extra set to true.
		btnTimesheetManager = (Button) findViewById(R.id.btnTimesheetManager);
		btnTimesheetManager.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(ManagerActivity.this, TsNewGridActivity.class);
                EmployeeManager employeeManager = EmployeeManager.getInstance(ManagerActivity.this);
        		Employee employee = employeeManager.findEmployeeById(clockState.getActiveEmployeeId());
                if(!employee.isManager()) {
                	intent.putExtra("isNotManager", true);
                }
                startActivity(intent);
            }
        });		
		
		btnFormsXPress = (Button) findViewById(R.id.image_btn_formsxpress);
		btnFormsXPress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(ManagerActivity.this, MainFormsXActivity.class);
            	// Passes the company id from the clockState field, which setName set during
            	// onCreate.
            	intent.putExtra("companyId", clockState.getCompanyId());
                startActivity(intent);
            }
        });
		btnGroup = (Button) findViewById(R.id.image_btn_groups);
		btnGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Clears the static selGroup before launching, so SetGroupActivity does not start
            	// with an earlier selection.
            	SetGroupActivity.selGroup = null;
            	Intent intent = new Intent(ManagerActivity.this, SetGroupActivity.class);
                startActivity(intent);
            }
        });
	}

	private void startActivityRapid() {
		Intent startIntent = new Intent(ManagerActivity.this, RapidEntryActivity.class);
		startActivity(startIntent);
	}
	

}
