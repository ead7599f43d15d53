package com.galleto.android.activity.timesheet;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.android.activity.SetCostCodeActivity;
import com.galleto.android.activity.SetCustomListsActivity;
import com.galleto.android.activity.SetEquipmentActivity;
import com.galleto.android.activity.SetJobActivity;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.Timesheet;
import com.galleto.android.dbmodel.TimesheetDetails;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TsNewEditRowActivity extends ListActivity {

	private final static int MAX_DISPLAY_LENGTH = 16;
	List<TimesheetDetails> rowItems;
	
	private Context myContext;
	ListView listView;
	
	// Primary ID of timesheet, used to identify the details
	private int timesheetPrimaryId = -1;
	
	private int empId;
	private int jobId;
	
	// Timestamp values associated with the actual timesheet time
	private Timestamp beginDateTimestamp;
	private Timestamp endDateTimestamp;
	
	// Constant reference used to identify which picked up the activity result and the data
	private int taskButtonPushedId = 1;
	private int customListButtonPushedId = 2;
	private int assetButtonPushedId = 5;
	
	// Set up constants for font reference
	private final float FONT_SIZE_18 = 18;	
	
	// Constants used with startActivityForResults
	private static final int SET_JOB_REQUEST = 2;
	private static final int SET_ASSET_REQUEST = 3;
	private static final int SET_CUSTOM_LIST_REQUEST = 40;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		myContext = this;
		setContentView(R.layout.ts_edit_row_main);
		rowItems = new ArrayList<TimesheetDetails>();
		Bundle b = getIntent().getExtras();
		// Reads the dates before the id check; if they are missing this calls finish(), but
		// onCreate keeps running until the id check.
		grabBeginAndEndDatesFromExtras(b);
		
		if(b != null) {
			if(!b.containsKey("timesheetPrimaryId")) {
				// Without a timesheet id no record can be loaded, so the screen closes before
				// anything reads the database.
				Toast.makeText(myContext, "Failed to Receive Timesheet ID", Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				// Save the primary id key value to access the time sheet record in the database
				this.timesheetPrimaryId = b.getInt("timesheetPrimaryId");
				if(savedInstanceState != null) {
					taskButtonPushedId = savedInstanceState.getInt("taskButtonPushedId", taskButtonPushedId);
					assetButtonPushedId = savedInstanceState.getInt("assetButtonPushedId", assetButtonPushedId);
					customListButtonPushedId = savedInstanceState.getInt("customListButtonPushedId", customListButtonPushedId);
				}
			}
		} else {
			Toast.makeText(myContext, "Failed to Receive Timesheet ID", Toast.LENGTH_LONG).show();
			finish();
			return;
		} // End of else

		// Set the employee name, date worked, etc. TextViews
		setEmployeeNameDateWorkedJobId(this.timesheetPrimaryId, FONT_SIZE_18);
		
		// Set up button click listeners
		setButtonClickListeners();

		// Initialize array of details that will fill the list page
		this.initArrayOfDetails(false, true);
	}
	
	/**
	 * Both "beginDate" and "endDate" must be present as epoch millis, or the screen is finished;
	 * the timestamps stay null in that case.
	 */
	private void grabBeginAndEndDatesFromExtras(Bundle b) {
		boolean datesSet = false;
		if(b != null) {
			if(b.containsKey("beginDate") && b.containsKey("endDate")) {
				this.beginDateTimestamp = new Timestamp(b.getLong("beginDate"));
				this.endDateTimestamp = new Timestamp(b.getLong("endDate"));
				datesSet = true;
			} 
		} 
		if(!datesSet) {
			Toast.makeText(myContext, "Calendar Dates Not Set Prior to Call.", Toast.LENGTH_LONG).show();
			finish();			
		}
	} // End of grabBeginAndEndDatesFromExtras() method

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("taskButtonPushedId", taskButtonPushedId);
		outState.putInt("assetButtonPushedId", assetButtonPushedId);
		outState.putInt("customListButtonPushedId", customListButtonPushedId);
	}
	
	private void displayErrorDialog(String errorMesg) {
		new AlertDialog.Builder(this).
		setTitle("ERROR!!!")
		.setMessage(errorMesg)
		.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();		
	}
	
	/**
	 * Show the employee name, date worked and job name of the timesheet
	 * @param timeRecordId - primary id of the timesheet record
	 * @param floatParam - supply float font size parameter or -1.0f for default size 
	 */
	private void setEmployeeNameDateWorkedJobId(int timeRecordId, float floatParam) {
		TimeSheetManager tm = TimeSheetManager.getInstance(myContext);
		
		// Assumes the record exists; jobId and empId are taken from it and later used for name
		// lookups.
		Timesheet ts = tm.readOneTimeSheetRecordFromDb(timeRecordId, -1);
		jobId = ts.getJobId();
		this.empId = ts.getEmployeeId();
		String dateWorked = ts.getDateWorkedInAmericanFormat();
		String jobName = this.getJobName(jobId);
		// Change button text to the job name.  Ensure text length will fit in button object.
		if(jobName.length() > MAX_DISPLAY_LENGTH) {
			jobName = jobName.substring(0, MAX_DISPLAY_LENGTH) + "..";
		}
		Button btnSetLocation = (Button) this.findViewById(R.id.btnSetLocation);
		btnSetLocation.setText(jobName);
		
		EmployeeManager em = EmployeeManager.getInstance(this);
		String empName = em.getEmployeeFullNameFromId(empId);
		
		TextView tvEmpNameDetails = (TextView) findViewById(R.id.empNameDetails);
		if(empName.length() > MAX_DISPLAY_LENGTH) {
			empName = empName.substring(0,MAX_DISPLAY_LENGTH) + "..";
		}
		tvEmpNameDetails.setText(empName);	
		
		TextView tvDateWorkedDetails = (TextView) findViewById(R.id.dateWorkedDetails);
		tvDateWorkedDetails.setText(dateWorked);
		
		// Any size of zero or less, such as -1.0f, keeps the layout's default text size.
		if(floatParam > 0.0f) {
			tvEmpNameDetails.setTextSize(floatParam);
			tvDateWorkedDetails.setTextSize(floatParam);
		}		
	} // End of setEmployeeNameDateWorkedJobId() method
	

	private void initArrayOfDetails(boolean addNewRow, boolean readFromDB) {
		if(readFromDB) {
			rowItems = TimeSheetManager.getInstance(myContext).readTimeSheetDetailsById(timesheetPrimaryId);
		}
		if(addNewRow) {
			TimesheetDetails newRow = new TimesheetDetails();
			newRow.setTimeSheetParentIdField(timesheetPrimaryId);
			rowItems.add(newRow);
		}
		listView = getListView();
		listView.setAdapter(new DetailsAdapter(myContext, rowItems));
	} // End of initArrayOfDetails() method

	/**
	 * One row per detail line. Rows are inflated fresh on every getView; a button's click keeps
	 * its line position for onActivityResult, which writes the pick into that line.
	 */
	private class DetailsAdapter extends ArrayAdapter<TimesheetDetails> {

		public DetailsAdapter(Context context, List<TimesheetDetails> objects) {
			super(context, R.layout.ts_edit_row_line, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TimesheetDetails item = getItem(position);
			TimeSheetManager tm = TimeSheetManager.getInstance(myContext);
			View row = getLayoutInflater().inflate(R.layout.ts_edit_row_line, null);

			lineButton(row, R.id.btnLineTask, tm.getActivityNameFromId(item.getActivityId())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					taskButtonPushedId = position;
					getCostCodeNameAndId();
				}
			});

			EditText etHours = (EditText) row.findViewById(R.id.etLineHours);
			etHours.setText(String.valueOf(item.getHours()));
			etHours.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text that is not a number counts as no hours
					try {
						item.setHours(Float.parseFloat(s.toString()));
					} catch (NumberFormatException nfe) {
						item.setHours(0.0f);
					}
				}
			});

			lineButton(row, R.id.btnLineAsset, tm.getAssetNameFromId(item.getAssetId())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					assetButtonPushedId = position;
					Intent i = new Intent(TsNewEditRowActivity.this, SetEquipmentActivity.class);
					i.putExtra("equipment_mode", 2);
					if (jobId > 0) i.putExtra("givenJobId", jobId);
					startActivityForResult(i, SET_ASSET_REQUEST);
				}
			});

			String custListNames = tm.getCustomListNameFromIds(item.getCustom1(), item.getCustom2(), item.getCustom3());
			if(custListNames == null || custListNames.length() < 1) {
				custListNames = "Empty";
			}
			lineButton(row, R.id.btnLineCustomLists, custListNames).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customListButtonPushedId = position;
					Intent i = new Intent(myContext, SetCustomListsActivity.class);
					if (jobId > 0) i.putExtra("job_id", jobId);
					startActivityForResult(i, SET_CUSTOM_LIST_REQUEST);
				}
			});
			return row;
		}

		private Button lineButton(View row, int resId, String text) {
			Button btn = (Button) row.findViewById(resId);
			btn.setText(text);
			return btn;
		}
	} // End of DetailsAdapter class
	
	// Set up button clicks
	private void setButtonClickListeners() {
		Button btnAddNewLine = (Button) findViewById(R.id.btnAddNewLine);
		Button btnDeleteLastLine = (Button) findViewById(R.id.btnDeleteLastLine);
		Button btnSaveAndClose = (Button) findViewById(R.id.btnSaveAndClose);
		Button btnCancelEditDetails = (Button) findViewById(R.id.btnCancelEditDetails);
		Button btnSetLocation = (Button) findViewById(R.id.btnSetLocation);
		
		// Pick another job for the timesheet; onActivityResult saves it
		btnSetLocation.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent data = new Intent(TsNewEditRowActivity.this, SetJobActivity.class);
				data.putExtra(SetJobActivity.JOB_MODE, SetJobActivity.GET_JOB_MODE);
				startActivityForResult(data, SET_JOB_REQUEST);
			}
		});
		// Add new line to the details list
		btnAddNewLine.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Appends a blank row without reloading from the database, so unsaved edits in
				// rowItems are kept.
				initArrayOfDetails(true, false);
			}
		});
		// Delete last line from the details panel list (will only delete rows beyond first row)
		btnDeleteLastLine.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				deleteLastRowFromDetails();
			}
		});
		// Save the details panel to the database and return to main timesheet grid
		btnSaveAndClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				saveAndExit();
			}
		});
		// Cancel the details panel and return to the main timesheet grid
		btnCancelEditDetails.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// exitToMainGrid already calls finish(), so the second finish() has no further
				// effect.
				exitToMainGrid();
				finish();
			}
		});
	} // End of setButtonClickListeners() method

	// Save the current items and return to main grid
	private void saveAndExit() {
		TimeSheetManager tm = TimeSheetManager.getInstance(myContext);
		// Writes every row in rowItems, including rows added but not yet edited.
		tm.writeTimeSheetDetailsToDB(rowItems);
		exitToMainGrid();
	}
	
	// Delete the last row from the list view
	private void deleteLastRowFromDetails() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete the last row")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The first row is never removed, so the details list always keeps at least one
				// line.
				if(rowItems.size() > 1) {
					rowItems.remove(rowItems.size() - 1); // Remove last added item in list
					// Rebuilds the list view from rowItems without reloading, so unsaved edits
					// are kept.
					initArrayOfDetails(false, false);
				}
				dialog.cancel();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();		
	} // End of deleteLastRowFromDetails() method
	
	/**
	 * Exit back to main timesheet grid screen and go there with the selected timesheet date
	 */
	private void exitToMainGrid() {
		// The grid is reopened with the same date range so it shows the week that was being
		// edited.
		Intent i = new Intent(this, TsNewGridActivity.class);
		i.putExtra("beginDate", this.beginDateTimestamp.getTime());
		i.putExtra("endDate", this.endDateTimestamp.getTime());
		startActivity(i);
		finish();
	} // End of exitToMainGrid() method

	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		// Back goes to the grid screen instead of the previous activity, since exitToMainGrid
		// finishes this one.
		exitToMainGrid();
	} // End of onBackPressed() method

	// Constant used to retrieve results from prior call
	static final int SET_COST_CODE_REQUEST = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// called upon return from activity call

		// Check which request returned
		if (requestCode == SET_JOB_REQUEST) {
			// Jobs were set by user, read
			if (resultCode == RESULT_OK) {
				// A missing "id" extra gives job id 0.
				this.jobId = data.getIntExtra("id", 0);
				this.saveNewJobIdToDatabase(this.jobId);
				// saveNewJobIdToDatabase already starts a fresh copy of this screen and finishes;
				// this finish() repeats that.
				finish();
			}
		} else if (requestCode == SET_COST_CODE_REQUEST) {
			// Cost Codes were set by user, read
			if (resultCode == RESULT_OK) {
				int costCodeId = data.getIntExtra("costCodeId", 0);

				// The line is found by the stored position, the chosen id is kept in it and the
				// list is redrawn to show the new name.
				TimesheetDetails line = pushedLine(taskButtonPushedId);
				if(line != null) {
					line.setActivityId(costCodeId);
					((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
				}
			}

		} else if (requestCode == SET_ASSET_REQUEST) {
			if (resultCode == RESULT_OK) {
				int equipmentId = data.getIntExtra("equipment_id", 0);

				TimesheetDetails line = pushedLine(assetButtonPushedId);
				if(line != null) {
					line.setAssetId(equipmentId);
					((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		} else if (requestCode == SET_CUSTOM_LIST_REQUEST) {
			if(resultCode == RESULT_OK) {
				int cl1Id, cl2Id, cl3Id;
				cl1Id = data.getIntExtra("cl1_id", 0);
				cl2Id = data.getIntExtra("cl2_id", 0);
				cl3Id = data.getIntExtra("cl3_id", 0);

				TimesheetDetails line = pushedLine(customListButtonPushedId);
				if(line != null) {
					line.setCustom1(cl1Id);
					line.setCustom2(cl2Id);
					line.setCustom3(cl3Id);
					((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
				}
			} // End of if(resultCode == RESULT_OK)
		} //End of SET_CUSTOM_LIST_REQUEST if statement

		super.onActivityResult(requestCode, resultCode, data);
	} // End of onActivityResult() method

	// The line whose button was pushed, or null when a reload left no line at that position
	private TimesheetDetails pushedLine(int position) {
		return position >= 0 && position < rowItems.size() ? rowItems.get(position) : null;
	}

	// Store the new job id and reopen this screen for the same timesheet
	private void saveNewJobIdToDatabase(int newJobId) {
		TimeSheetManager tm = TimeSheetManager.getInstance(myContext);
		// The job change is written at once, then the screen is reopened with the same id and
		// dates so it reloads the new job name.
		tm.updateJobLocationInDB(timesheetPrimaryId, newJobId);
		Intent i = new Intent(this, TsNewEditRowActivity.class);
		i.putExtra("beginDate", this.beginDateTimestamp.getTime());
		i.putExtra("endDate", this.endDateTimestamp.getTime());
		i.putExtra("timesheetPrimaryId", timesheetPrimaryId);
		startActivity(i);
		finish();
	} // End of saveNewJobIdToDatabase() method

	// Look up the job name, with a placeholder when none is found
	private String getJobName(int id) {
		String jobName = JobManager.getInstance(this).findJobNameById(id, true);
		// Null or empty names both become the placeholder, so callers can call length() on the
		// result without a check.
		if(jobName == null || jobName.length() < 1) {
			return "No Job Listed";
		}
		return jobName;
	} // End of getJobName() method

	// Launch cost code selection
	void getCostCodeNameAndId() {
		// Mode value 2 is passed to the cost code screen as "cost_code_mode".
		final int SELECT_EMPS = 2;
		Intent intent = new Intent(this, SetCostCodeActivity.class);
		intent.putExtra("cost_code_mode", SELECT_EMPS);
		startActivityForResult(intent, SET_COST_CODE_REQUEST);
	}
}
