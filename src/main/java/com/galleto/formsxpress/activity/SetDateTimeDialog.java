/*
 * Dialog that edits a stored date and time for either a form item or a table row, with the item
 * taking priority when both are given. The constructor loads the stored year, month, day, hour and
 * minute into the pickers. Save writes the picked values back to the same object, shows them as
 * text on the button passed in, and closes.
 */
package com.galleto.formsxpress.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galleto.android.activity.R;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class SetDateTimeDialog extends Dialog {

	private FormInstanceItem _instanceItem;
	private FormTableInstanceRow _instanceRow;
	
	private Button btnCancel, btnSave;
	/**
	 * Points at this dialog so the listener fields, which are initialized before the constructor
	 * body runs, can dismiss it; it is assigned before any click can happen.
	 */
	private SetDateTimeDialog dialog;

	private DatePicker datePicker;
	private Button _button;

	private int year, month, day, hour, minute;
    
	private TimePicker timePicker;
	
	private View.OnClickListener btnCancelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener btnSaveClickListener = new View.OnClickListener(){
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			
			year = datePicker.getYear();
			// DatePicker months are zero-based and are stored and passed to Calendar.set
			// unchanged; for example March 5 gives month 2, which formats as 03/05.
			month = datePicker.getMonth();
			day = datePicker.getDayOfMonth();
			hour = timePicker.getCurrentHour();
			minute = timePicker.getCurrentMinute();
    		if (_instanceItem != null) {
        		_instanceItem.setDateTimeValueYear(year);
        		_instanceItem.setDateTimeValueMonth(month);
        		_instanceItem.setDateTimeValueDay(day);
        		_instanceItem.setDateTimeValueHour(hour);
        		_instanceItem.setDateTimeValueMinutes(minute);
    		} else {
        		_instanceRow.setDateTimeValueYear(year);
        		_instanceRow.setDateTimeValueMonth(month);
        		_instanceRow.setDateTimeValueDay(day);
        		_instanceRow.setDateTimeValueHour(hour);
        		_instanceRow.setDateTimeValueMinutes(minute);
    		}
			
			Calendar calendar = Calendar.getInstance();
			
			// Only the date fields are set; the calendar's time part stays at the current time but
			// is not formatted, since hour and minute are appended separately.
			calendar.set(year, month, day);
			SimpleDateFormat sdf= new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
			_button.setText(sdf.format(calendar.getTime()) + " " + MainFormsXActivity.getHourAndMinutesAsAmPm(hour, minute));
			dialog.dismiss();
		}
	};

	public SetDateTimeDialog(Context context, FormInstanceItem formInstanceItem, FormTableInstanceRow formTableInstanceRow,
			Button button)	{
		super(context);
		
		this.setContentView(R.layout.date_time);

		_instanceItem = formInstanceItem;
		_instanceRow = formTableInstanceRow;
		_button = button;
		
		dialog = this;
		
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(btnCancelClickListener);
		
		btnSave = (Button) this.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(btnSaveClickListener);
		
		datePicker = (DatePicker) this.findViewById(R.id.date_picker);
		if ( _instanceItem != null ) {
			year = _instanceItem.getDateTimeValueYear();
			month = _instanceItem.getDateTimeValueMonth();
			day = _instanceItem.getDateTimeValueDay();
			hour = _instanceItem.getDateTimeValueHour();
			minute = _instanceItem.getDateTimeValueMinutes();
		} else if (formTableInstanceRow != null) {
			year = _instanceRow.getDateTimeValueYear();
			month = _instanceRow.getDateTimeValueMonth();
			day = _instanceRow.getDateTimeValueDay();
			hour = _instanceRow.getDateTimeValueHour();
			minute = _instanceRow.getDateTimeValueMinutes();
		} else {
			// With neither item nor row, the dialog dismisses itself; the fields stay zero, so the
			// year check below skips initializing the pickers.
			dismiss();
		}
		timePicker = (TimePicker) this.findViewById(R.id.time_picker);

		// A year of zero means no value was stored, so the pickers keep their default of the
		// current date and time.
		if (year > 0) {
			datePicker.init(year, month, day, null);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
	}
}
