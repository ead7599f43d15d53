/*
 * Shows one week of timesheets as a flat list: a header row for each day from the week's start to
 * its end, with one row under it for each timesheet dated that day. The week lives in the two
 * static timestamps. onCreate takes them from the beginDate and endDate extras, or else from the
 * Monday that getPreDateBasedOnDay gives for today. The week buttons shift them by seven days
 * before loadGrid rebuilds the list. rowTimesheetIds runs parallel to the rows, so a tap can tell
 * a timesheet from a header. A tap on a timesheet opens the edit screen and finishes this one; Add
 * Hours passes the current week on.
 */
package com.galleto.android.activity.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.TS_WithSumOfDetails;
import com.galleto.android.dbmodel.Timesheet;
import com.galleto.android.util.UtilsTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Week grid of the unsent timesheets: one header row per day, the day's timesheets under it.
 * The week shown lives in the statics, which TsAddHoursActivity hands back before it finishes.
 */
public class TsNewGridActivity extends Activity {

	/**
	 * Static, so the week survives this activity finishing and being reopened; every instance
	 * shares it.
	 */
	public static Timestamp beginDateTimestamp;
	public static Timestamp endDateTimestamp;

	// kept static because TsNewEditRowActivity reopens the grid with the dates only
	private static boolean isNotManager = false;

	private ListView mListGrid;
	private TextView mTextWeek;
	/**
	 * One entry per list row: 0 for a day header, otherwise the timesheet's primary key; it is
	 * cleared and refilled in the same loop that builds the rows.
	 */
	private ArrayList<Integer> rowTimesheetIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_new_grid);

		Bundle extras = getIntent().getExtras();
		// Both extras must be present. If either is missing, the default week is used and
		// isNotManager is read again from the intent; when the dates are given, isNotManager keeps
		// its earlier static value.
		if (extras != null && extras.containsKey("beginDate") && extras.containsKey("endDate")) {
			beginDateTimestamp = new Timestamp(extras.getLong("beginDate"));
			endDateTimestamp = new Timestamp(extras.getLong("endDate"));
		} else {
			isNotManager = getIntent().getBooleanExtra("isNotManager", false);
			setWeek(UtilsTime.getPreDateBasedOnDay(UtilsTime.getTodaysDateAsTimestamp(), Calendar.MONDAY));
		}

		mTextWeek = (TextView) findViewById(R.id.text_ts_week);
		mListGrid = (ListView) findViewById(R.id.list_ts_grid);
		mListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// header rows carry id 0
				if (rowTimesheetIds.get(position) > 0)
					editRow(rowTimesheetIds.get(position));
			}
		});

		((Button) findViewById(R.id.btnTsPrevWeek)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setWeek recomputes the end from the shifted start, so the week still runs from
				// the new start at 00:00:00 to six days later at 23:59:59.
				setWeek(addDays(beginDateTimestamp, -7));
				loadGrid();
			}
		});
		((Button) findViewById(R.id.btnTsNextWeek)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWeek(addDays(beginDateTimestamp, 7));
				loadGrid();
			}
		});
		((Button) findViewById(R.id.btnTsAddHours)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TsNewGridActivity.this, TsAddHoursActivity.class);
				i.putExtra("beginDate", beginDateTimestamp.getTime());
				i.putExtra("endDate", endDateTimestamp.getTime());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The grid is rebuilt on every resume, so anything changed in screens started from here is
		// reloaded on return.
		loadGrid();
	}

	/** Monday 00:00:00 to Sunday 23:59:59 of the week that starts on the given day. */
	private void setWeek(Timestamp firstDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(firstDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		beginDateTimestamp = new Timestamp(cal.getTimeInMillis());
		// Example: a firstDay of Monday 10:30 gives a begin of Monday 00:00:00.000 and an end of
		// the following Sunday 23:59:59; the milliseconds are already 0 from the begin step.
		cal.add(Calendar.DAY_OF_MONTH, 6);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		endDateTimestamp = new Timestamp(cal.getTimeInMillis());
	}

	private Timestamp addDays(Timestamp day, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// Calendar day arithmetic keeps the time of day, so a start at 00:00 stays at 00:00 even
		// across a daylight-saving change.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new Timestamp(cal.getTimeInMillis());
	}

	private void loadGrid() {
		mTextWeek.setText(UtilsTime.timestampToFancyDisplayDate(beginDateTimestamp) + " - "
				+ UtilsTime.timestampToFancyDisplayDate(endDateTimestamp));

		// Non-managers are limited to the active employee's id; everyone else passes -1.
		int employeeId = isNotManager ? ClockState.getInstance(this).getActiveEmployeeId() : -1;
		List<TS_WithSumOfDetails> timesheets = TimeSheetManager.getInstance(this).readTimesheetForGridDisplay(
				UtilsTime.timestampToDisplayDate(beginDateTimestamp), UtilsTime.timestampToDisplayDate(endDateTimestamp),
				employeeId, false);
		// A null result is treated as no timesheets, so only the day headers show.
		if (timesheets == null)
			timesheets = new ArrayList<TS_WithSumOfDetails>();

		ArrayList<String> rows = new ArrayList<String>();
		rowTimesheetIds.clear();
		Timestamp day = beginDateTimestamp;
		// Walks one day at a time while not past the end; from 00:00 on the start day to 23:59:59
		// six days later, this gives seven headers.
		while (!day.after(endDateTimestamp)) {
			rows.add(UtilsTime.timestampToGridDisplayDate(day));
			rowTimesheetIds.add(0);
			// Each day scans the whole list, so a timesheet whose date cannot be parsed appears
			// under no day.
			for (TS_WithSumOfDetails ts : timesheets) {
				Timestamp worked = UtilsTime.convertTextToTimestamp(ts.getDateWorked());
				if (worked != null && UtilsTime.isSameDay(worked, day)) {
					rows.add(describe(ts));
					rowTimesheetIds.add(ts.getPrimaryKeyTimeSheet());
				}
			}
			day = addDays(day, 1);
		}
		mListGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private String describe(TS_WithSumOfDetails ts) {
		// The leading spaces set timesheet rows apart from the day headers.
		StringBuilder sb = new StringBuilder("    " + ts.employeeName + " | " + ts.jobName);
		HashMap<String, String> sum = ts.hmDetailsSummary;
		// a timesheet without details has an empty summary
		if (!sum.isEmpty()) {
			// A key missing from a non-empty summary prints as "null".
			sb.append(" | " + sum.get(TimeSheetManager.ACTIVITY_NAME));
			sb.append(" | Reg " + sum.get(TimeSheetManager.REG_HOURS));
			sb.append(" OT " + sum.get(TimeSheetManager.OT_HOURS));
			sb.append(" DT " + sum.get(TimeSheetManager.DT_HOURS));
		}
		return sb.toString();
	}

	private void editRow(int timesheetId) {
		Intent i = new Intent(this, TsNewEditRowActivity.class);
		// The week goes along so the edit screen can reopen the grid on the same dates.
		i.putExtra(Timesheet.TIMESHEET_PRIMARY_ID, timesheetId);
		i.putExtra("beginDate", beginDateTimestamp.getTime());
		i.putExtra("endDate", endDateTimestamp.getTime());
		startActivity(i);
		// the edit screen reopens the grid when it is done
		finish();
	}
}
