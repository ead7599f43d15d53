/*
 * Picker menu whose buttons finish it with RESULT_OK and a MENU_INDEX extra holding one of the
 * menu constants, so the caller learns which change was chosen. onCreate reads the IS_OUT and
 * IS_SET_TASK extras. setupViews then hides buttons according to the active employee's permissions
 * and the clock-out flag, and enables cost code only when setting a task. On each resume the
 * screen is locked to portrait when either dimension is below TABLET_SIZED.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;

public class MenuSpotCheckActivity extends Activity {

	public static final String MENU_INDEX = "menu_index";
	public static final String IS_SET_TASK = "SetTask";
	/**
	 * Each menu constant is a distinct value from 0 to 6 and is returned to the caller under
	 * MENU_INDEX.
	 */
	public static final int CLOSE_MENU = 6;
	public static final int CHANGE_JOB_MENU = 0;
	public static final int CHANGE_COST_CODE_MENU = 1;
	public static final int CHANGE_EQUIPMENT_MENU = 2;
	public static final int CHANGE_UNITS_MENU = 4;
	public static final int CHANGE_TIME_MENU = 3;
	public static final int CHANGE_CL_MENU = 5;
	public static final String IS_OUT = "ClockOut";
	private Button mBtnChangeEquipment;
	private Button mBtnChangeJob;
	private Button mBtnChangeUnits;
	private Button mBtnChangeTime;
	private Button mBtnChangeCL;
	private Button mBtnClose;
	private Button mBtnChangeCostCode;

	private void setMenu(int id) {
		// The choice goes back in a new result Intent, and the activity closes at once, so only
		// one choice is returned per launch.
		Intent result = new Intent();
		result.putExtra(MenuSpotCheckActivity.MENU_INDEX, id);
		setResult(RESULT_OK, result);
		MenuSpotCheckActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		boolean isOut = false;
		boolean isSetTask = false;
		// With no extras at all, both flags stay false.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			isOut = extra.getBoolean(MenuSpotCheckActivity.IS_OUT, false);
			isSetTask = extra.getBoolean(MenuSpotCheckActivity.IS_SET_TASK, false);
		}

		setContentView(R.layout.menu_spot_check);
		setupViews(isOut, isSetTask);
	}

	/**
	 * Pixel thresholds compared against the display metrics in forcePortraitOrLandscape.
	 */
	final int TABLET_SIZED = 795, TINY_SIZED = 400;

	@Override
	protected void onResume() {
		super.onResume();
		forcePortraitOrLandscape(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
	}

	private void setupViews(boolean isOut, boolean isSetTask) {
		mBtnChangeCL = (Button) findViewById(R.id.btn_change_cl);
		mBtnChangeCostCode = (Button) findViewById(R.id.btn_change_cost_code);
		mBtnChangeEquipment = (Button) findViewById(R.id.btn_change_equipment);
		mBtnChangeJob = (Button) findViewById(R.id.btn_change_job);
		mBtnChangeUnits = (Button) findViewById(R.id.btn_change_units);
		mBtnChangeTime = (Button) findViewById(R.id.btn_change_time);
		mBtnClose = (Button) findViewById(R.id.btn_close);

		setButtonClickListeners();

		// Permissions come from the employee whose id ClockState holds as active.
		Employee employee = EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());
		if (employee.canAllocateTime() == false) {
			// 8 is the value of View.GONE, so these buttons take no space in the layout.
			mBtnChangeJob.setVisibility(8);
			mBtnChangeCostCode.setVisibility(8);
			mBtnChangeEquipment.setVisibility(8);
			mBtnChangeUnits.setVisibility(8);
			mBtnChangeCL.setVisibility(8);
		}// if

		if (employee.canEditTime() == false) {
			mBtnChangeTime.setVisibility(8);
		}// if

		// At clock-out only the time and close buttons can remain, and time only if the employee
		// may edit it.
		if (isOut == true) {
			mBtnChangeCL.setVisibility(8);
			mBtnChangeCostCode.setVisibility(8);
			mBtnChangeEquipment.setVisibility(8);
			mBtnChangeJob.setVisibility(8);
			mBtnChangeUnits.setVisibility(8);
		}// if

		// Cost code stays disabled unless IS_SET_TASK was true; when the button is already hidden,
		// this has no visible effect.
		mBtnChangeCostCode.setEnabled(isSetTask);

	}// setupViews

	private void setButtonClickListeners() {
		mBtnChangeCL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_CL_MENU);
			}
		});

		mBtnChangeCostCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_COST_CODE_MENU);
			}
		});

		mBtnChangeEquipment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_EQUIPMENT_MENU);
			}
		});
		// CHANGE JOB MENU
		mBtnChangeJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_JOB_MENU);
			}
		});

		mBtnChangeUnits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_UNITS_MENU);
			}
		});

		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CLOSE_MENU);
			}
		});

		mBtnChangeTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenu(MenuSpotCheckActivity.CHANGE_TIME_MENU);

			}
		});

	}// set btn click listeners

	private void forcePortraitOrLandscape(int width, int height) {

		// Both dimensions are tested, so the smaller side decides: 720x1280 is forced to portrait,
		// while 1200x1920 keeps whatever orientation it had.
		if (width < TABLET_SIZED || height < TABLET_SIZED) {
			// . force to portrait orientation if hardware doesn't have enough
			// real estate
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}// if
	}// forcePortraitOrLandscape
}
