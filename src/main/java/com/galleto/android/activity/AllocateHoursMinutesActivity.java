/*
 * Lets the user split off part of a time record's remaining time as hours and minutes, then runs
 * two picker screens before saving. onCreate reads the record and the remaining hours and minutes
 * from the intent extras. setupViews bounds both number pickers by that remaining time, and its
 * text watchers tighten each picker's range whenever the other one changes. The Allocate button
 * opens the cost-code screen, and its OK result stores the chosen id and opens the custom-list
 * screen. That screen's OK result adds a follow-on record when time is left over, writes the new
 * ids into the record and closes with RESULT_OK.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.widget.NumberPicker;

public class AllocateHoursMinutesActivity extends Activity {
	/**
	 * Extra keys for the caller; onCreate reads the same literal strings, so a change here must
	 * also be made there.
	 */
	public static final String TIME_RECORDS = "com.galleto.android.dbmodel.TimeRecord";
	public static final String HOURS = "hours";
	public static final String MINUTES = "minutes";

	/**
	 * Request codes that let onActivityResult tell the cost-code result from the custom-list
	 * result.
	 */
	private static final int SET_COST_CODE_REQUEST = 0;
	private static final int SET_CUSTOM_LIST_REQUEST = 1;

	/**
	 * Cost code returned by the first screen; 0 means none, and then the record's cost code is
	 * left unchanged.
	 */
	private int mNewCostCodeID = 0;

	private TimeRecord timeRec;

	private int remainingHours;
	private int remainingMinutes;

	private NumberPicker mNumPickerHours;
	private NumberPicker mNumPickerMinutes;
	private Button mImgBtnCancel;
	private Button mImgBtnAllocate;
	private TextView mTxtRemainingTime;

	private final View.OnClickListener imgBtnCancelClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();

		}

	};

	private final View.OnClickListener imgBtnAllocateClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			allocateTime();
		}

	};

	/**
	 * Current picker values, set through setHours and setMinutes by the text watchers.
	 * isCircleChange is true while one watcher runs, so a range change it causes on the other
	 * picker does not re-enter that picker's watcher.
	 */
	private int mHours;
	private int mMinutes;
	private boolean isCircleChange = false;

	/**
	 * Caps the hours picker so the total cannot exceed the remaining time. With 2 h 15 min
	 * remaining and 30 min picked, 30 > 15, so hours are limited to 0..1 and a current 2 drops to
	 * 1. Picking 10 min restores 0..2.
	 */
	private void setMinutes(int minutes) {
		mMinutes = minutes;
		//If the selected minutes exceed the remaining minutes, the hours
		//can't be set higher than the remaining hours - 1.
		if (remainingMinutes < minutes) {
			mNumPickerHours.setRange(0, remainingHours - 1, 
					Math.min(mHours, remainingHours-1));
		}else {
			//Set the range
			mNumPickerHours.setRange(0, remainingHours, mHours);
		}
		
	}

	/**
	 * Minutes are capped at remainingMinutes only when the full remaining hour count is picked;
	 * otherwise any of 0..59 is allowed. If the minutes already chosen exceed the cap, the range
	 * is set without passing mMinutes as the current value.
	 */
	private void setHours(int hours) {
		mHours = hours;
		if (remainingHours == hours) {
			if (remainingMinutes < mMinutes) {
				mNumPickerMinutes.setRange(0, remainingMinutes);
			} else {
				mNumPickerMinutes.setRange(0, remainingMinutes, mMinutes);
			}
		} else {
			mNumPickerMinutes.setRange(0, 59, mMinutes);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(AllocateHoursMinutesActivity.this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.allocate_hours);

		// Without extras the record stays null and both remaining values stay 0, so the pickers
		// are limited to zero.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			timeRec = extras
					.getParcelable("com.galleto.android.dbmodel.TimeRecord");
			remainingHours = extras.getInt("hours");
			remainingMinutes = extras.getInt("minutes");

		}
		setupViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isChanged = false;
		if (requestCode == SET_CUSTOM_LIST_REQUEST
				&& resultCode == RESULT_OK) {
			int mHours = this.mHours;
			int mMinutes = this.mMinutes;
			// With zero hours and zero minutes picked, the result is ignored and this screen stays
			// open.
			if (mHours > 0 || mMinutes > 0) {
				//Unless the whole remaining time is allocated, add a record
				//starting where the allocated time ends
				if (mHours != remainingHours || remainingMinutes - mMinutes >= 2) {
					// For example, 1 h 30 min remaining with 1 h 29 min allocated adds no record,
					// while 1 h 28 min adds one. The start time carries minutes into the hour:
					// 8:45 plus 1 h 30 min gives 9:75, which is stored as 10:15.
					int remainingHoursInDay = timeRec.getHour() + mHours;
					int remainingMinutesInDay = timeRec.getMinutes() + mMinutes;
					if (remainingMinutesInDay >= 60) {
						remainingHoursInDay++;
						remainingMinutesInDay = remainingMinutesInDay - 60;
					}
					
					// Copies the company, clock, employee, job, date, location, equipment and
					// custom-list ids of the original, and records the active employee from
					// ClockState as the one adding it.
					TimeRecord timeRecAdded = new TimeRecord(
							timeRec.getCompanyId(), 
							timeRec.getClockId(),
							timeRec.getEmployeeId(), 
							timeRec.getJobId(),
							-1, 
							timeRec.getYear(), 
							timeRec.getMonth(),
							timeRec.getDay(), 
							(short) remainingHoursInDay, 
							(short) remainingMinutesInDay, 
							(short) 0, 
							ClockState.getInstance(
									AllocateHoursMinutesActivity.this)
									.getActiveEmployeeId(),
							timeRec.getAddedJobName(),
							timeRec.getAddedEmpFName(), 
							timeRec.getAddedEmpMName(),
							timeRec.getAddedEmpLName(), 
							timeRec.getLatitude(), 
							timeRec.getLongitude(),
							timeRec.getEquipmentId(), 
							"", 
							timeRec.getCustomList1Id(),
							timeRec.getCustomList2Id(), 
							timeRec.getCustomList3Id(),
							4,
							timeRec.disclaimerStatus,
							timeRec.isDelete);
					timeRecAdded.setClockAddedRecord(true);
					TimeRecordManager
					.getInstance(AllocateHoursMinutesActivity.this)
					.addTimeRecord(timeRecAdded);
				}
				if (mNewCostCodeID > 0) {
					timeRec.setCostCodeId(mNewCostCodeID);
					isChanged = true;
				}

				if (resultCode == RESULT_OK) {
					// Custom-list ids missing from the result read as 0 and still overwrite the
					// record's ids.
					int cust1Id = data.getIntExtra("cl1_id", 0);
					timeRec.setCustomList1Id(cust1Id);

					int cust2Id = data.getIntExtra("cl2_id", 0);
					timeRec.setCustomList2Id(cust2Id);

					int cust3Id = data.getIntExtra("cl3_id", 0);
					timeRec.setCustomList3Id(cust3Id);
					isChanged = true;
				}
				if (isChanged) {
					TimeRecordManager
					.getInstance(AllocateHoursMinutesActivity.this)
					.updateTimeRecord(timeRec);
				}
				setResult(RESULT_OK);
				finish();
			}
		}
		if (requestCode == SET_COST_CODE_REQUEST
				&& resultCode == RESULT_OK) {

			// Nothing is saved yet; the id is kept and the custom-list screen opens. Saving
			// happens only when that screen returns OK.
			this.mNewCostCodeID = data.getIntExtra("costCodeId", 0);
			setCustomLists();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void allocateTime() {
		Intent allocateHoursIntent = new Intent(
				AllocateHoursMinutesActivity.this,
				SetCostCodeActivity.class);
		// Sends mode 2 and the record's job id as loc_id.
		allocateHoursIntent.putExtra("cost_code_mode", 2);
		allocateHoursIntent.putExtra("loc_id", timeRec.getJobId());
		startActivityForResult(allocateHoursIntent, SET_COST_CODE_REQUEST);
	}

	protected void setCustomLists() {
		
		Intent allocateHoursIntent = new Intent(
				AllocateHoursMinutesActivity.this,
				SetCustomListsActivity.class);
		allocateHoursIntent.putExtra("emp_id", timeRec.getEmployeeId());
		allocateHoursIntent.putExtra("job_id", timeRec.getJobId());
		startActivityForResult(allocateHoursIntent,
				SET_CUSTOM_LIST_REQUEST);
	}

	private void setupViews() {

		mNumPickerHours = (NumberPicker) findViewById(R.id.num_picker_allocate_hours);
		mNumPickerMinutes = (NumberPicker) findViewById(R.id.num_picker_allocate_minutes);
		mImgBtnCancel = (Button) findViewById(R.id.image_button_cancel);
		mImgBtnAllocate = (Button) findViewById(R.id.img_btn_allocate);
		mTxtRemainingTime = (TextView) findViewById(R.id.text_view_remaining_hour);

		mTxtRemainingTime.setText(String.format("%1$d hrs %2$d minutes",
				remainingHours, remainingMinutes));
		mNumPickerHours.setRange(0, remainingHours);

		// Minutes are fully open while any hour remains; setHours and setMinutes narrow both
		// ranges later.
		if (remainingHours > 0) {
			mNumPickerMinutes.setRange(0, 59);
		} else {
			mNumPickerMinutes.setRange(0, remainingMinutes);
		}

		mImgBtnCancel.setOnClickListener(imgBtnCancelClickListener);
		mImgBtnAllocate.setOnClickListener(imgBtnAllocateClickListener);

		// The picker's child at index 1 is taken as its text field, and the cast relies on that
		// child being an EditText.
		EditText minutesInput = (EditText) mNumPickerMinutes.getChildAt(1);
		minutesInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isCircleChange) {
					isCircleChange = true;
					// An empty field counts as 0; otherwise the text is parsed as a decimal
					// integer.
					if (s.length() > 0) {
						String strNewVal = s.toString();
						int newMinutes = Integer.valueOf(strNewVal);
						setMinutes(newMinutes);
					} else {
						setMinutes(0);
					}
					isCircleChange = false;
				}
			}

		});

		EditText hoursInput = (EditText) mNumPickerHours.getChildAt(1);
		hoursInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isCircleChange) {
					isCircleChange = true;
					if (s.length() > 0) {
						String strNewVal = s.toString();
						int newHours = Integer.valueOf(strNewVal);
						setHours(newHours);
					} else {
						setHours(0);
					}
					isCircleChange = false;
				}
			}

		});
	}
}
