/*
 * Lets the user pick a date and a time and returns them to the calling activity. setupViews binds
 * the two pickers and wires the Set and Cancel buttons. Set puts the year, the month counted from
 * 1, the day, the hour and the minute into the result intent under the key constants and finishes
 * with RESULT_OK. Cancel finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class ChangeTimeActivity extends Activity {
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private Button mButtonSet;
	private Button mButtonCancel;
	/**
	 * Extra keys for the result intent; the caller reads the values back under these same names.
	 */
	protected static final String YEAR = "year";
	protected static final String DAY = "day";
	protected static final String MONTH = "month";
	protected static final String HOURS = "hours";
	protected static final String MINUTE = "minute";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_date);
		setupViews();

	}

	private void setupViews() {
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		mButtonSet = (Button) findViewById(R.id.button_set_date);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonSet.setOnClickListener(btnSetOnClickListener);
		mButtonCancel.setOnClickListener(btnCancelOnClickListener);
	}

	private View.OnClickListener btnSetOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// take out focus in case the date should be corrected by hand
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			Intent intent = new Intent();
			intent.putExtra(YEAR, mDatePicker.getYear());
			intent.putExtra(DAY, mDatePicker.getDayOfMonth());
			intent.putExtra(MONTH, mDatePicker.getMonth() + 1);// month starts from
																// zero
			intent.putExtra(HOURS, mTimePicker.getCurrentHour());
			intent.putExtra(MINUTE, mTimePicker.getCurrentMinute());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
