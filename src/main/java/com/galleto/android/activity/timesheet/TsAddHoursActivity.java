/*
 * Lets a user enter hours for each of seven consecutive days, for a chosen set of employees, and
 * write them as timesheet entries. onCreate reads the begin and end timestamps from the intent,
 * builds the seven dates ending on the end date, and fills a sectioned checklist of ChecklistData
 * rows. The row sections are header, foreman, recently selected, groups and others. Job, cost
 * code, asset, custom lists and shift are chosen through other activities or dialogs and kept in
 * fields until save. Save expands checked group rows into their members, rejects any day above 24
 * hours, calls TimeSheetManager and finishes. Typing in the search box runs EmployeeAdapter's
 * filter, which rebuilds the sections from the database. Save, cancel and back each copy the dates
 * to TsNewGridActivity and reset the temp job id before finishing.
 */
package com.galleto.android.activity.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.android.activity.SetCostCodeActivity;
import com.galleto.android.activity.SetCustomListsActivity;
import com.galleto.android.activity.SetEquipmentActivity;
import com.galleto.android.activity.SetGroupActivity;
import com.galleto.android.activity.SetJobActivity;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.GroupManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Group;
import com.galleto.android.util.UtilsTime;

import hirondelle.date4j.DateTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TsAddHoursActivity extends Activity
{

	private TextView tvShiftSelected;
	private TextView mSearchTextView;
	/**
	 * When true, addEmployeesToView fills the recently selected section and empIdInLastSelected
	 * reports positive ids. The select-last button flips it, so when it is false those employees
	 * fall through to the other employees section.
	 */
	protected boolean isSelLast = true;
	private final int payTypeId = -1;
	private ListView mListEmpl;
	/**
	 * Epoch-millisecond values from the intent extras. The end date fixes the seven-day window,
	 * and both are handed back to TsNewGridActivity on every exit path.
	 */
	private Timestamp beginDateTimestamp, endDateTimestamp;
	/**
	 * Seven consecutive dates; entry i pairs with entry i of getHoursWorked when the timesheet is
	 * written.
	 */
	private ArrayList<DateTime> arDatesWorked;
	private String costCodeName = "Empty";
	private String assetName = "Empty";
	/**
	 * Static, so the job outlives this instance; setDefaultJob overwrites both values from
	 * ClockState on each create. A jobId of 0 means no job and is not forwarded to the pickers.
	 */
	private static String jobName = "Empty";
	private static int jobId = 0;
	/**
	 * Ids returned by the picker activities, 0 until something is picked, passed straight to
	 * writeTimeSheetToDb.
	 */
	private int costCodeId = 0;
	private int assetId = 0;
	private int customList1 = 0;
	private int customList2 = 0;
	private int customList3 = 0;
	private CheckBox checkAllOrNone;
	private Context myContext;
	/**
	 * Request codes that onActivityResult uses to tell which picker returned.
	 */
	private static final int SET_COST_CODE_REQUEST = 0, SET_JOB_REQUEST = 2, SET_CUSTOM_LIST_REQUEST = 10,
			SET_ASSET_REQUEST = 20, GROUP_REQUEST = 4;
	/**
	 * Id given to every section header row; the save walk and getView test for it so headers are
	 * never saved and are drawn as titles.
	 */
	private static final int TITLE_INDEX = -1000000;
	/**
	 * Static position in the shift list (0 to 2) once a shift is picked, -1 before that.
	 */
	private static int dayShiftId = -1;

	private Button btnSelectLast;
	/**
	 * Guards save and cancel so that a second tap before finish() does nothing; save resets it
	 * when validation fails so the user can try again.
	 */
	private boolean btnHasBeenPushed = false;
	EmployeeManager em;
	/**
	 * Only null-checked; the rows shown come from addEmployeesToView, not from this vector.
	 */
	private Vector<Employee> employees;
	private EmployeeAdapter mEmployeeAdapter;
	/**
	 * Rows backing EmployeeAdapter; save, the all-or-none toggle and empIdInCurentSelected read
	 * the check state from here.
	 */
	private Vector<ChecklistData> employes = new Vector<ChecklistData>();
	/**
	 * Lazily built set of ids that belong to the foreman's groups; set back to null after group
	 * editing so isGroup reloads it.
	 */
	private Vector<Integer> totalEmpGroup = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);

		myContext = this;

		// Runs before the layout is inflated because the hour section needs the end date.
		grabBeginAndEndDatesAndEmpIdFromExtras(getIntent().getExtras());

		setContentView(R.layout.ts_addhours);
		// Pans the window to keep the focused hour field visible above the keyboard instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		mListEmpl = (ListView) findViewById(R.id.list_employee);
		mSearchTextView = (TextView) findViewById(R.id.edit_search);
		mSearchTextView.addTextChangedListener(filterTextWatcher);
		checkAllOrNone = (CheckBox) findViewById(R.id.AllOrNone);
		btnSelectLast = (Button) findViewById(R.id.image_btn_select_last);
		tvShiftSelected = (TextView) findViewById(R.id.tvShiftSelected);

		btnSelectLast.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (employees != null)
				{
					// The button does nothing unless the remember-last-selection setting is on.
					if (!ClockState.getInstance(TsAddHoursActivity.this).isRememberLastSelEmps())
					{
						return;
					}

					// Flips the recent section on or off and rebuilds every row from the database.
					isSelLast = !isSelLast;

					addEmployeesToView();
					// Setting the same text again fires filterTextWatcher, so the rebuilt list is
					// filtered by the current query before the height is recomputed.
					if (mSearchTextView.getText() != null && mSearchTextView.getText().toString().length() > 0)
						mSearchTextView.setText(mSearchTextView.getText().toString());
					// The list is sized to fit all its rows so that it shows every employee
					// without scrolling on its own.
					getTotalHeightofListView(mListEmpl);
				} else
				{
					Toast tMsg = Toast.makeText(myContext, "Error!! No Employees Found", Toast.LENGTH_LONG);
					tMsg.show();
				}
			}
		});

		// put current jobName in view
		setDefaultJob();

		// Old timesheet data is purged each time the screen opens, before anything is shown.
		deleteOldSyncedItems();

		addHourEntrySectionToView();

		//addEmployee
		if ((employees = loadEmployeeVector()) != null)
		{
			addEmployeesToView();
			getTotalHeightofListView(mListEmpl);
		} else
		{
			Toast tMsg = Toast.makeText(myContext, "Error!! No Employees Found", Toast.LENGTH_LONG);
			tMsg.show();
		}

		// Listeners are wired last, after the list and hour fields exist.
		setClickListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ScrollView sv = (ScrollView) findViewById(R.id.svaddhoursnames);
		sv.smoothScrollBy(0, 0);
	}

	/**
	 * Takes the current job from ClockState. A positive id is looked up by name, and anything else
	 * shows "Empty". The static job fields are overwritten, so a job picked in an earlier instance
	 * does not carry over.
	 */
	private void setDefaultJob()
	{
		jobId = ClockState.getInstance(this).getJobIdThatIsCurrent();
		if (jobId > 0)
			jobName = JobManager.getInstance(this).findJobNameById(jobId, true);
		else
			jobName = "Empty";

		TextView tvDefaultJob = (TextView) findViewById(R.id.tvJobSelected);
		tvDefaultJob.setText(jobName);
	}

	private void deleteOldSyncedItems()
	{

		// Holds the date 21 days back after the next step; the L suffix keeps the multiplication
		// in long arithmetic.
		Timestamp weekAgo = UtilsTime.getTodaysDateAsTimestamp();
		// Go back 21 days
		weekAgo.setTime(weekAgo.getTime() - (21 * 24 * 60 * 60 * 1000L));

		// The cutoff is passed as a formatted text date rather than as a number.
		String compare = UtilsTime.timestampToDisplayDate(weekAgo, "yyyy-MM-dd HH:mm:ss");

		TimeSheetManager.getInstance(myContext).deleteOldData(compare);

	}

	private void grabBeginAndEndDatesAndEmpIdFromExtras(Bundle extras)
	{
		// Both keys must be present; a missing one logs and closes the activity.
		if (extras != null && extras.containsKey("beginDate") && extras.containsKey("endDate"))
		{
			beginDateTimestamp = new Timestamp(extras.getLong("beginDate"));
			endDateTimestamp = new Timestamp(extras.getLong("endDate"));
		} else
		{
			Log.e("AboutTimeError", "Dates Not Set Prior to Call");
			finish();
		}

	}

	/**
	 * Rebuilds employes from scratch. The order is a foreman header and the foreman row, then,
	 * when enabled, recently selected employees, then the groups header and group rows, then all
	 * other employees. A new adapter is attached at the end. A foreman who cannot clock in others
	 * gets only their own row, which starts checked, and no search or all-or-none controls.
	 */
	private void addEmployeesToView()
	{
		// get employees
		employes.clear();
		int employeeId;
		ClockState clockState = ClockState.getInstance(TsAddHoursActivity.this);
		Employee currentManager = EmployeeManager.getInstance(this).findEmployeeById(clockState.getActiveEmployeeId(), true);
		// Restrictions follow the temp job id in ClockState, which the job picker sets.
		boolean jobHasRestrictions = EmployeeManager.getInstance(this).jobHasRestrictions(clockState.getTempJobId());

		//*********************
		//add foreman label
		employeeId = TITLE_INDEX;
		employes.add(new ChecklistData(employeeId, getResources().getString(R.string.foreman), false));

		ChecklistData currentElem;
		//foreman	
		if (!ClockState.getInstance(this).isRememberLastSelEmps()) //don't remember last selected 
		{
			// A foreman who cannot clock in others is the only choice, so that row starts checked.
			currentElem = new ChecklistData(currentManager.getEmployeeId(), currentManager.getFullNameWithLastNameFirstAddWc(),

			!currentManager.canClockInOthers());
		} else
		{
			// Otherwise the foreman starts checked only if they were in the last saved selection.
			currentElem = new ChecklistData(currentManager.getEmployeeId(), currentManager.getFullNameWithLastNameFirstAddWc(),
					!currentManager.canClockInOthers() || empIdInLastSelected(currentManager.getEmployeeId()));
		}
		employes.add(currentElem);
		if (!currentManager.canClockInOthers())
		{
			mEmployeeAdapter = new EmployeeAdapter(TsAddHoursActivity.this, R.layout.checked_list, employes);
			mListEmpl.setAdapter(mEmployeeAdapter);
			checkAllOrNone.setVisibility(View.GONE);
			mSearchTextView.setVisibility(View.INVISIBLE);
			((LinearLayout.LayoutParams) mSearchTextView.getLayoutParams()).height = 0;

			return;

		}

		//recently selected users
		Vector<ChecklistData> recentEmployees = new Vector<ChecklistData>();
		// The recent section appears only when the setting is on and isSelLast is true.
		if (ClockState.getInstance(this).isRememberLastSelEmps() && isSelLast) //remember last selected
		{
			// pull list from last selected employee ids

			Vector<Integer> lastEmpIds = ClockState.getInstance(this).getLastEmpIDList(true);
			for (int i = 0; i < lastEmpIds.size(); i++)
			{
				Integer currentElement = lastEmpIds.elementAt(i);
				// get employee id
				Employee availableEmployee = EmployeeManager.getInstance(this).findEmployeeById(currentElement, true);
				// Skips ids that no longer resolve to an employee, and skips the foreman, who
				// already has a row.
				if (availableEmployee != null && availableEmployee.getEmployeeId() > 0)
				{
					if (availableEmployee.getEmployeeId() != currentManager.getEmployeeId())
					{
						boolean hasRequiredLicense = true; // assume we dont need
						// job access to be in this list

						// check job access
						if (jobHasRestrictions)
						{
							hasRequiredLicense = EmployeeManager.getInstance(this).employeeHasJobAccess(
									availableEmployee.getEmployeeId(), clockState.getTempJobId());
						}

						if (hasRequiredLicense)
						{
							// The remember flag is always true inside this branch, so every recent
							// row starts checked.
							recentEmployees.add(new ChecklistData(availableEmployee.getEmployeeId(), availableEmployee
									.getFullNameWithLastNameFirstAddWc(), clockState.isRememberLastSelEmps()));
						}
					} // if not manager
				} // if employee is valid
			} // for each last selected id

		}

		// The header is added only when the section has rows.
		if (recentEmployees.size() > 0)
		{
			// add the recently selected employees after the foreman

			employeeId = TITLE_INDEX;
			employes.add(new ChecklistData(employeeId, getResources().getString(R.string.recently_selected_employees), false));

			for (ChecklistData item : recentEmployees)
			{
				employes.add(item);
			}
		}

		//*****************
		//show foreman groups
		Vector<ChecklistData> groupEmployees = new Vector<ChecklistData>();

		Vector<Group> grps = GroupManager.getInstance(TsAddHoursActivity.this).getGroupForManager(currentManager);
		// Groups with no members get no row.
		if (grps.size() > 0)
			for (Group group : grps)
			{
				Vector<Employee> members = GroupManager.getInstance(TsAddHoursActivity.this).getEmployeeVectorForGroup(group, "");
				if (members.size() > 0)
				{
					groupEmployees.add(groupRow(group, members));
				}
			}
		// The groups header is added even when there are no groups, because getView puts the
		// add-group button on it.
		employeeId = TITLE_INDEX;
		employes.add(new ChecklistData(employeeId, getResources().getString(R.string.employee_groups), false));

		if (groupEmployees.size() > 0)
		{
			for (ChecklistData item : groupEmployees)
			{
				employes.add(item);
			}
		}

		//****************
		//show Other Employees
		Vector<ChecklistData> otherEmployees = new Vector<ChecklistData>();
		Vector<Employee> availableEmployees = EmployeeManager.getInstance(this).getEmployeeList(true, true);
		for (int i = 0; i < availableEmployees.size(); i++)
		{
			Employee currentElement = availableEmployees.elementAt(i);
			// Other employees leave out the foreman, anyone in one of the foreman's groups, and
			// anyone reported as last selected. With isSelLast false, empIdInLastSelected returns
			// false for positive ids, so previously selected employees show up here unchecked.
			if (currentElement.getEmployeeId() != currentManager.getEmployeeId() && !isGroup(currentElement.getEmployeeId())
					&& !empIdInLastSelected(currentElement.getEmployeeId()))
			{
				boolean hasRequiredLicense = true; // assume we dont need
				// job access to be in this list

				if (jobHasRestrictions)
				{
					hasRequiredLicense = EmployeeManager.getInstance(this)
							.employeeHasJobAccess(currentElement.getEmployeeId(), clockState.getTempJobId());
				}

				if (hasRequiredLicense)
				{
					otherEmployees.add(new ChecklistData(currentElement.getEmployeeId(), currentElement.getFullNameWithLastNameFirstAddWc(), false));
				}
			}
		}
		if (otherEmployees.size() > 0)
		{
			employeeId = TITLE_INDEX;
			employes.add(new ChecklistData(employeeId, getResources().getString(R.string.other_employees), false));

			for (ChecklistData item : otherEmployees)
			{
				employes.add(item);
			}
		}
		//*******
		mEmployeeAdapter = new EmployeeAdapter(TsAddHoursActivity.this, R.layout.checked_list, employes);
		mListEmpl.setAdapter(mEmployeeAdapter);
	}

	// Builds the employee list with the active employee first
	private Vector<Employee> loadEmployeeVector()
	{
		// Never null in the paths below, so the caller's null branch is not reached from here.
		Vector<Employee> employees = null;

		// Lookup if employee can clock in for others

		Employee manager = EmployeeManager.getInstance(TsAddHoursActivity.this).findEmployeeById(
				ClockState.getInstance(TsAddHoursActivity.this).getActiveEmployeeId());
		employees = new Vector<Employee>();

		if (manager.canClockInOthers())
		{

			// First add manager to vector

			employees.add(manager);

			// Get entire list
			Vector<Employee> employeeList = EmployeeManager.getInstance(TsAddHoursActivity.this).getEmployeeList();

			// Add the remaining employees, except the manager
			for (Employee currentEmployee : employeeList)
			{
				// Null entries and the manager are skipped so the manager appears once, at the
				// front.
				if (currentEmployee != null && currentEmployee.getEmployeeId() != manager.getEmployeeId())
				{
					employees.add(currentEmployee);
				}
			}
		} else
		{
			employees.add(manager);
		}

		Log.d("Count", String.valueOf(employees.size()));

		return employees;
	}

	/**
	 * Builds the seven dates from the start returned by restrictDatesDisplayedForEntry and labels
	 * the day columns. The timestamp goes through a formatted string into a date4j DateTime so
	 * that plusDays can step one calendar day at a time.
	 */
	private void addHourEntrySectionToView()
	{

		Timestamp mondayBegining = restrictDatesDisplayedForEntry();

		arDatesWorked = new ArrayList<DateTime>();
		String originalDate = UtilsTime.timestampToDisplayDate(mondayBegining, "yyyy-MM-dd HH:mm:ss");
		DateTime workingDate = new DateTime(originalDate);
		for (int i = 0; i < 7; i++)
		{
			arDatesWorked.add(workingDate);
			workingDate = workingDate.plusDays(1);
		}

		TextView dayView1 = (TextView) findViewById(R.id.day1);
		// date4j format tokens: a short month name, a two-digit day and a short weekday name.
		dayView1.setText(arDatesWorked.get(0).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView2 = (TextView) findViewById(R.id.day2);
		dayView2.setText(arDatesWorked.get(1).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView3 = (TextView) findViewById(R.id.day3);
		dayView3.setText(arDatesWorked.get(2).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView4 = (TextView) findViewById(R.id.day4);
		dayView4.setText(arDatesWorked.get(3).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView5 = (TextView) findViewById(R.id.day5);
		dayView5.setText(arDatesWorked.get(4).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView6 = (TextView) findViewById(R.id.day6);
		dayView6.setText(arDatesWorked.get(5).format("MMM DD,WWW", Locale.getDefault()));
		TextView dayView7 = (TextView) findViewById(R.id.day7);
		dayView7.setText(arDatesWorked.get(6).format("MMM DD,WWW", Locale.getDefault()));
	}

	@Override
	public void onBackPressed()
	{
		// Skips super.onBackPressed and does the same hand-back as cancel before finishing.
		Log.d("CDA", "onBackPressed Called");
		ClockState.getInstance(this).setTempJobId(0);
		TsNewGridActivity.beginDateTimestamp = beginDateTimestamp;
		TsNewGridActivity.endDateTimestamp = endDateTimestamp;
		finish();
	}

	/**
	 * Returns midnight of the day six days before the end date, so the seven days end on the end
	 * date. For example, an end of Sunday 23:59:59 gives Monday 00:00:00, and the columns run
	 * Monday to Sunday. The deprecated setters work in the device's local time zone.
	 */
	private Timestamp restrictDatesDisplayedForEntry()
	{
		Timestamp restrictedDate = null;

		restrictedDate = new Timestamp(endDateTimestamp.getTime() - (6 * 24 * 60 * 60 * 1000L));
		restrictedDate.setHours(0);
		restrictedDate.setMinutes(0);
		restrictedDate.setSeconds(0);

		return restrictedDate;

	}

	private void setClickListeners()
	{

		checkAllOrNone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleAllOrNoneEmployees();
			}
		});

		final Button btnSave = (Button) findViewById(R.id.btnSaveAddHours);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the first tap runs until the flag is cleared.
				if (!btnHasBeenPushed)
				{
					btnHasBeenPushed = true;
					// Reading the ids also stores them in ClockState as the last selection, even
					// if the hour check below then rejects the save.
					ArrayList<Integer> employeeIds = getEmployeeIdToArrayList();
					ArrayList<Float> hoursWorked = getHoursWorked();

					boolean selectedEmployees = employeeIds != null;
					boolean employeeIdsAreNotEmpty = employeeIds.size() > 0;

					if (selectedEmployees & employeeIdsAreNotEmpty)
					{
						// check hours less than 24
						for (Float aHoursWorked : hoursWorked)
						{
							// Any single day above 24 blocks the whole save; exactly 24 passes,
							// and blank days parse to -1 and also pass.
							if (aHoursWorked > 24)
							{
								Toast.makeText(myContext, "Hours number must be less than 24", Toast.LENGTH_SHORT).show();
								btnHasBeenPushed = false;
								return;
							}
						}
						readAllDataAndSave(employeeIds, hoursWorked);
					} else
					{
						Toast.makeText(myContext, "Must select Employees", Toast.LENGTH_SHORT).show();
						btnHasBeenPushed = false;
						return;
					}

				}
			}
		});// end save button

		// Cancel
		final Button btnCancel = (Button) findViewById(R.id.btnCancelAddHours);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!btnHasBeenPushed)
				{
					btnHasBeenPushed = true;
					TsNewGridActivity.beginDateTimestamp = beginDateTimestamp;
					TsNewGridActivity.endDateTimestamp = endDateTimestamp;
					ClockState.getInstance(TsAddHoursActivity.this).setTempJobId(0);
					finish();
				}
			}
		});// end cancel button

		final Button btnSelectJob = (Button) findViewById(R.id.btnSelectJob);
		btnSelectJob.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent(TsAddHoursActivity.this, SetJobActivity.class);
				// The picker returns the chosen job through onActivityResult under
				// SET_JOB_REQUEST.
				data.putExtra("job_mode", 2);
				startActivityForResult(data, SET_JOB_REQUEST);
			}
		});

		final Button btnSelectTask = (Button) findViewById(R.id.btnSelectTask);
		btnSelectTask.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent i = new Intent(TsAddHoursActivity.this, SetCostCodeActivity.class);
				i.putExtra("cost_code_mode", 2);
				//don't send given job id if the given job id is 0
				if (jobId > 0) i.putExtra("givenJobId", jobId);
				startActivityForResult(i, SET_COST_CODE_REQUEST);

			}
		});

		final Button btnSelectAsset = (Button) findViewById(R.id.btnSelectAsset);
		btnSelectAsset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent i = new Intent(TsAddHoursActivity.this, SetEquipmentActivity.class);
				i.putExtra("equipment_mode", 2);
				//don't send given job id if the given job id is 0
				if (jobId > 0) i.putExtra("givenJobId", jobId);
				startActivityForResult(i, SET_ASSET_REQUEST);
			}
		});

		/**
		 * Custom Fields
		 */
		final Button btnSetCustomLists = (Button) findViewById(R.id.btnSetCustomLists);
		btnSetCustomLists.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent i = new Intent(myContext, SetCustomListsActivity.class);
				// don't send given job id if the given job id is 0
				if (jobId > 0)
					i.putExtra("job_id", jobId);
				startActivityForResult(i, SET_CUSTOM_LIST_REQUEST);
			}
		});
		// end custom fields

		findViewById(R.id.btnShift).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Always opens with the first shift marked, not with the shift chosen earlier.
				showShift(0);
			}
		});
	}

	/**
	 * Sets every row, including header rows, to the state of the all-or-none box. Group rows are
	 * set on the row itself and on their children.
	 */
	private void toggleAllOrNoneEmployees()
	{
		final CheckBox checkAllOrNoneClone = (CheckBox) findViewById(R.id.AllOrNone);
		boolean isChecked = checkAllOrNoneClone.isChecked();
		for (int i = 0; i < employes.size(); i++)
		{
			ChecklistData d = employes.get(i);
			d.setChecked(isChecked);
			// Sets group members too, so a later save of a group row includes them. Header rows
			// are flagged as well, but the save walk ignores them.
			for (ChecklistData c : d.children)
				c.setChecked(isChecked);
		}
		mEmployeeAdapter.notifyDataSetChanged();
	}

	private void readAllDataAndSave(final ArrayList<Integer> employeeIds, final ArrayList<Float> hoursWorked)
	{

		// Company, clock and location come from ClockState; a missing latitude or longitude sends
		// "0" for both.
		int clockId = ClockState.getInstance(this).getClockId();
		int companyId = ClockState.getInstance(this).getCompanyId();
		String lat = ClockState.getInstance(TsAddHoursActivity.this).getLat();
		String lon = ClockState.getInstance(TsAddHoursActivity.this).getLon();
		if (lat == null || lon == null)
		{
			lat = "0";
			lon = "0";
		}

		// getHoursWorked always returns seven entries, so this write always runs, and blank days
		// reach it as -1.
		if (hoursWorked.size() > 0)
		{
			// -1 is passed for both break times.
			int lunchBreakTime = -1;
			int mealBreakTime = -1;

			TimeSheetManager.getInstance(myContext).writeTimeSheetToDb(companyId, clockId, employeeIds, jobId, arDatesWorked,
					lunchBreakTime, mealBreakTime, "", -1, "",
					costCodeId, assetId, hoursWorked, null,
					customList1, customList2, customList3, lat, lon, "",
					dayShiftId, "");
		}
		// Same exit steps as cancel: hand the dates back, clear the temp job id, close.
		TsNewGridActivity.beginDateTimestamp = beginDateTimestamp;
		TsNewGridActivity.endDateTimestamp = endDateTimestamp;
		ClockState.getInstance(TsAddHoursActivity.this).setTempJobId(0);
		finish();
	}

	/**
	 * Reads the seven hour fields in column order. Text that is not a number, including an empty
	 * field, becomes -1; for example "7.5" gives 7.5 and "" gives -1.
	 */
	private ArrayList<Float> getHoursWorked()
	{
		ArrayList<Float> hours = new ArrayList<Float>();

		float hoursFor1stDay, hoursFor2ndDay, hoursFor3rdDay, hoursFor4thDay, hoursFor5thDay, hoursFor6thDay, hoursFor7thDay;
		TextView day1hours = (TextView) findViewById(R.id.day1hours);
		hoursFor1stDay = getFloatValue(day1hours.getText().toString().trim());
		TextView day2hours = (TextView) findViewById(R.id.day2hours);
		hoursFor2ndDay = getFloatValue(day2hours.getText().toString().trim());
		TextView day3hours = (TextView) findViewById(R.id.day3hours);
		hoursFor3rdDay = getFloatValue(day3hours.getText().toString().trim());
		TextView day4hours = (TextView) findViewById(R.id.day4hours);
		hoursFor4thDay = getFloatValue(day4hours.getText().toString().trim());
		TextView day5hours = (TextView) findViewById(R.id.day5hours);
		hoursFor5thDay = getFloatValue(day5hours.getText().toString().trim());
		TextView day6hours = (TextView) findViewById(R.id.day6hours);
		hoursFor6thDay = getFloatValue(day6hours.getText().toString().trim());
		TextView day7hours = (TextView) findViewById(R.id.day7hours);
		hoursFor7thDay = getFloatValue(day7hours.getText().toString().trim());

		// hours list keeps which hours go to which dates!
		// Always make sure add 7 entries,
		// with the entry you make sure the hours being added are going to the
		// correct day
		hours.add(hoursFor1stDay);
		hours.add(hoursFor2ndDay);
		hours.add(hoursFor3rdDay);
		hours.add(hoursFor4thDay);
		hours.add(hoursFor5thDay);
		hours.add(hoursFor6thDay);
		hours.add(hoursFor7thDay);

		return hours;
	}

	// Returns -1 when the text is not a number
	private Float getFloatValue(String s)
	{
		// Stays -1 when parsing throws.
		float number = -1;
		try
		{
			number = Float.parseFloat(s);
		} catch (NumberFormatException nfe)
		{

		}
		return number;
	}

	/**
	 * Collects the ids to save from checked rows only. Headers are skipped. A group row, which has
	 * a negative id other than TITLE_INDEX, adds its checked children instead of itself.
	 * contains() removes duplicates. For example, checked foreman 5 and a checked group with child
	 * 7 checked and child 9 unchecked, plus employee 7 checked again under others, give [5, 7]. A
	 * group row that is unchecked adds nothing, even if some of its children are checked.
	 */
	public ArrayList<Integer> getEmployeeIdToArrayList()
	{

		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ChecklistData data : employes)
		{
			if (data.isChecked())
			{
				if (data.employeeId < 0 && data.employeeId != TITLE_INDEX)
				{
					for (ChecklistData child : data.children)
					{
						if (child.checked && !ids.contains(child.getEmployeeId()))
						{
							ids.add(child.getEmployeeId());
						}
					}
				} else
				{
					if (!ids.contains(data.getEmployeeId()) && data.employeeId != TITLE_INDEX)
					{
						ids.add(data.getEmployeeId());

					}
				}
			}
		}
		// Only a non-empty result replaces the stored last selection.
		if (ids.size() > 0)
		{
			ClockState.getInstance(this).setLastEmpIDs(ids);
		}

		return ids;
	}

	/**
	 * Repeats onCreate's build steps on a newly inflated layout, without the list height step.
	 */
	private void updateDisplay()
	{

		setContentView(R.layout.ts_addhours);
		// put current jobName in view
		setDefaultJob();
		deleteOldSyncedItems();
		addHourEntrySectionToView();
		// addEmployee
		if ((employees = loadEmployeeVector()) != null)
			addEmployeesToView();
		else
		{
			Toast tMsg = Toast.makeText(myContext, "Error!! No Employees Found", Toast.LENGTH_LONG);
			tMsg.show();
		}

		setClickListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == SET_JOB_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				// Missing extras fall back to 0 here and in the other branches.
				jobId = intent.getIntExtra("id", 0);
				jobName = JobManager.getInstance(TsAddHoursActivity.this).findJobNameById(jobId, true);
				TextView tvDefaultJob = (TextView) findViewById(R.id.tvJobSelected);
				tvDefaultJob.setText(jobName);
				// The temp job id drives job-access filtering in the list builder and in the
				// search filter.
				ClockState.getInstance(this).setTempJobId(jobId);
			}
		} else if (requestCode == SET_COST_CODE_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				costCodeId = intent.getIntExtra("costCodeId", 0);
				costCodeName = intent.getStringExtra("costCodeName");
				TextView costCode = (TextView) findViewById(R.id.tvTaskSelected);
				costCode.setText(costCodeName);
			}
		} else if (requestCode == SET_ASSET_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				assetId = intent.getIntExtra("equipment_id", 0);
				assetName = intent.getStringExtra("equipment_name");
				TextView tvSelectedAsset = (TextView) findViewById(R.id.tvAssetSelected);
				tvSelectedAsset.setText(assetName);
			}
		} else if (requestCode == SET_CUSTOM_LIST_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				customList1 = intent.getIntExtra("cl1_id", 0);
				customList2 = intent.getIntExtra("cl2_id", 0);
				customList3 = intent.getIntExtra("cl3_id", 0);

				TextView tvSelectedCL = (TextView) findViewById(R.id.tvCLSelected);

				// The label reads "Empty" when all three ids are 0. Otherwise each positive id
				// adds its item name, cut to 21 characters and joined with " | ". For example, ids
				// 4, 0 and 9 give "nameA | nameC".
				StringBuilder selected = new StringBuilder("");
				if (customList1 != 0 || customList2 != 0 || customList3 != 0)
				{
					// do nothing
				} else
				{
					selected = new StringBuilder("Empty");
				}
				if (customList1 > 0)
				{
					String append = CustomListManager.getInstance(myContext).getCustomListItem(1, customList1).getName();
					append = append.length() >= 21 ? append.substring(0, 21) : append;// restrict
					// to
					// just
					// 21
					// chars
					selected.append(append);
				}
				if (customList2 > 0)
				{
					// The separator is added only when something is already in front of it.
					if (selected.length() > 0)
						selected.append(" | ");
					String append = CustomListManager.getInstance(myContext).getCustomListItem(2, customList2).getName();
					append = append.length() >= 21 ? append.substring(0, 21) : append;// restrict
					// to
					// just
					// 21
					// chars
					selected.append(append);
				}
				if (customList3 > 0)
				{
					if (selected.length() > 0)
						selected.append(" | ");
					String append = CustomListManager.getInstance(myContext).getCustomListItem(3, customList3).getName();
					append = append.length() >= 21 ? append.substring(0, 21) : append;// restrict
					// to
					// just
					// 21
					// chars
					selected.append(append);
				}
				tvSelectedCL.setText(selected.toString());
			}
		} else if (requestCode == GROUP_REQUEST)
		{
			// Runs on any result code. The group cache is dropped first so that new or edited
			// groups are read again when the list is rebuilt.
			totalEmpGroup = null;
			addEmployeesToView();
			getTotalHeightofListView(mListEmpl);
		}
	}

	/**
	 * A group row uses the negated group id so it cannot collide with positive employee ids. Its
	 * label shows the member count, for example "Crew (4)", and it carries the members as
	 * children, so checking it adds them on save; the list and its filter both build it here.
	 */
	private ChecklistData groupRow(Group group, Vector<Employee> members)
	{
		// The row starts checked when any member is in the last saved selection;
		// empIdInLastSelected treats a negative id as a group.
		ChecklistData row = new ChecklistData(-group.getId(), group.getName() + " (" + members.size() + ")", empIdInLastSelected(-group.getId()));
		for (Employee e : members)
		{
			row.children.add(new ChecklistData(e.getEmployeeId(), e.getFullNameWithLastNameFirstAddWc(), empIdInLastSelected(e
					.getEmployeeId())));
		}
		return row;
	}

	/**
	 * Reports whether an employee belongs to any of the active foreman's groups. The first call
	 * loads every member id once, skipping duplicates, and later calls scan that cached vector.
	 * For example, groups {4, 12} and {12, 20} cache [4, 12, 20], so 12 gives true and 7 gives
	 * false.
	 */
	private boolean isGroup(int employeeId)
	{
		if (totalEmpGroup == null)
		{
			totalEmpGroup = new Vector<Integer>();
			Employee currentManager = EmployeeManager.getInstance(this).findEmployeeById(
					ClockState.getInstance(this).getActiveEmployeeId(), true);
			Vector<Group> grps = GroupManager.getInstance(TsAddHoursActivity.this).getGroupForManager(currentManager);
			for (Group group : grps)
			{
				for (Employee e : GroupManager.getInstance(TsAddHoursActivity.this).getEmployeeVectorForGroup(group, ""))
				{
					if (!totalEmpGroup.contains(e.getEmployeeId()))
					{
						totalEmpGroup.add(e.getEmployeeId());
					}
				}
			}
		}

		for (Integer i : totalEmpGroup)
		{
			if (i == employeeId)
				return true;
		}
		return false;
	}

	/**
	 * Opens a multiple-choice dialog listing a group row's members with their current checks.
	 * Ticking a member updates that child, then marks the group row checked if at least one child
	 * is checked, and mirrors that on the list row passed in.
	 */
	private void showEmpGroup(final ChecklistData cld, final CheckedTextView description)
	{

		Dialog dialog = new Dialog(TsAddHoursActivity.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(cld.stringVal);
		final ListView nameList = new ListView(TsAddHoursActivity.this);
		nameList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		nameList.setBackgroundColor(Color.WHITE);

		String names[] = new String[cld.children.size()];
		for (int i = 0; i < cld.children.size(); i++)
		{
			names[i] = cld.children.get(i).stringVal;
		}
		nameList.setAdapter(new ArrayAdapter<String>(TsAddHoursActivity.this, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1,
				names));
		builder.setView(nameList);
		final Dialog finalDialog = builder.create();
		finalDialog.show();

		// Checks are applied after show(), once the list holds its rows.
		for (int i = 0; i < cld.children.size(); i++)
		{
			nameList.setItemChecked(i, cld.children.get(i).checked);
		}

		nameList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				CheckedTextView chev = (CheckedTextView) v;
				nameList.setItemChecked(position, chev.isChecked());
				cld.children.get(position).checked = chev.isChecked();
				cld.checked = false;
				for (ChecklistData d : cld.children)
				{
					if (d.checked)
					{
						cld.checked = true;
						break;
					}
				}
				description.setChecked(cld.checked);
			}
		});

	}

	/**
	 * Each call to getView inflates a new row, so convertView is not reused. The filter replaces
	 * the adapter's contents with sections rebuilt from the database.
	 */
	private class EmployeeAdapter extends ArrayAdapter<ChecklistData> implements Filterable
	{

		private final LayoutInflater mInflater;
		private ArrayFilter mFilter;
		private final Context _context;

		public EmployeeAdapter(Context context, int textViewResourceId, List<ChecklistData> objects)
		{
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this._context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ChecklistData item = getItem(position);
			View row = mInflater.inflate(R.layout.checked_list_in, null);
			final ViewHolder holder = new ViewHolder(row);
			final ImageButton itemDesc = (ImageButton) row.findViewById(R.id.listEmpGroup);
			final ImageButton addGroup = (ImageButton) row.findViewById(R.id.addGroup);
			final TextView tvRecentlyUsed = (TextView) row.findViewById(R.id.tvRecentlyUsed);

			// Tapping the text toggles the row; for a group row, toggleChecked also sets every
			// child to the same state.
			final CheckedTextView description = holder.getDescription();
			description.setText(item.getStringVal());
			description.setChecked(item.isChecked());

			description.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					item.toggleChecked();
					description.setChecked(item.isChecked());
				}
			});

			itemDesc.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showEmpGroup(item, description);
				}
			});
			addGroup.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent i = new Intent(TsAddHoursActivity.this, SetGroupActivity.class);
					i.putExtra("add_mode", true);
					startActivityForResult(i, GROUP_REQUEST);
				}
			});

			// Header rows drop the check mark and get a darker background. Only the groups header,
			// matched by its text ignoring case, shows the add-group button.
			if (item.employeeId == TITLE_INDEX)
			{
				description.setCheckMarkDrawable(R.drawable.check_small);
				description.setCheckMarkDrawable(null);
				description.setBackgroundDrawable(null);
				description.setBackgroundColor(Color.rgb(200, 200, 200));
				row.setPadding(0, 20, 0, 0);
				if (item.getStringVal().equalsIgnoreCase(getContext().getString(R.string.employee_groups)))
				{
					addGroup.setVisibility(View.VISIBLE);
				} else
				{
					addGroup.setVisibility(View.GONE);
				}
			} else
			{
				description.setCheckMarkDrawable(R.drawable.check_small);
				description.setBackgroundColor(Color.rgb(230, 230, 230));
				buttonEffect(description);
				addGroup.setVisibility(View.GONE);
			}
			description.setEnabled(true);
			// Group rows get a button that opens the member dialog. While the group holds a
			// last-selected member, drawing the row shows the recently used label, disables the
			// row and clears its check; tapping the label enables and checks it.
			if (item.employeeId < 0 && item.employeeId != TITLE_INDEX)
			{
				itemDesc.setVisibility(View.VISIBLE);
				if (empIdInLastSelected(item.employeeId))
				{
					tvRecentlyUsed.setVisibility(View.VISIBLE);
					description.setEnabled(false);
					description.setChecked(false);
					item.setChecked(false);
				} else
				{
					tvRecentlyUsed.setVisibility(View.GONE);
				}
			} else
			{
				itemDesc.setVisibility(View.GONE);
				tvRecentlyUsed.setVisibility(View.GONE);
			}

			tvRecentlyUsed.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					view.setVisibility(View.GONE);
					item.setChecked(true);
					description.setChecked(true);
					description.setEnabled(true);
				}
			});

			return row;
		}

		@Override
		public Filter getFilter()
		{
			// One filter instance is created on first use and reused.
			if (mFilter == null)
			{
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		private class ArrayFilter extends Filter
		{

			/**
			 * Rebuilds the sections for a query. Candidates are limited to employees with access
			 * when the temp job is restricted, and group members are dropped. The foreman,
			 * last-selected and currently checked employees keep their sections whatever the
			 * query, with check states copied from employes so typing does not lose ticks. Only
			 * the rest are matched: the lowercased query must appear in the lowercased full name
			 * or in one of its space-separated words. An empty query keeps everyone. Group rows
			 * are rebuilt unfiltered.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				String filter = constraint.toString().toLowerCase(Locale.getDefault());

				Vector<ChecklistData> selected_foreman = new Vector<ChecklistData>();
				Vector<ChecklistData> selected_employees = new Vector<ChecklistData>();
				Vector<ChecklistData> last_selected = new Vector<ChecklistData>();
				Vector<ChecklistData> others = new Vector<ChecklistData>();
				Vector<Employee> candidates = EmployeeManager.getInstance(_context).getEmployeeList(true, true);
				ClockState cs = ClockState.getInstance(_context);

				if (EmployeeManager.getInstance(_context).jobHasRestrictions(cs.getTempJobId()))
				{
					int jobId = cs.getTempJobId();
					Vector<Employee> allEmployees = candidates;
					candidates = new Vector<Employee>();
					for (Employee e : allEmployees)
					{
						if (EmployeeManager.getInstance(_context).employeeHasJobAccess(e.getEmployeeId(), jobId))
						{
							candidates.add(e);
						}
					}
				}

				for (int i = 0; i < candidates.size(); i++)
				{
					Employee e = candidates.get(i);
					if (!isGroup(e.getEmployeeId()))
					{
						ChecklistData d = new ChecklistData(e.getEmployeeId(), e.getFullNameWithLastNameFirstAddWc(), false);
						// The foreman keeps the check shown in the current list.
						if (e.getEmployeeId() == ClockState.getInstance(_context).getActiveEmployeeId())
						{
							d.setChecked(empIdInCurentSelected(e.getEmployeeId()));
							selected_foreman.add(d);
						} else if (empIdInLastSelected(e.getEmployeeId()))
						{
							d.setChecked(empIdInCurentSelected(e.getEmployeeId()));
							last_selected.add(d);
						} else if (empIdInCurentSelected(e.getEmployeeId()))
						{
							d.setChecked(true);
							selected_employees.add(d);
						} else
						{
							if (filter != null && filter.length() != 0)
							{
								filter = filter.toLowerCase(Locale.getDefault());
								String name = e.getFullNameWithLastNameFirstAddWc().toLowerCase(Locale.getDefault());

								if (name.contains(filter))
								{
									others.add(d);
								} else
								{
									String words[] = name.split(" ");
									for (String w : words)
									{
										if (w.contains(filter))
										{
											others.add(d);
											break;
										}
									}
								}
							} else
							{
								others.add(d);
							}
						}
					}
				}
				Vector<ChecklistData> grpList = new Vector<ChecklistData>();
				Vector<Group> grps = GroupManager.getInstance(_context).getGroupForManager(
						EmployeeManager.getInstance(_context).findEmployeeById(ClockState.getInstance(_context).getActiveEmployeeId()));

				for (Group group : grps)
				{
					Vector<Employee> members = GroupManager.getInstance(_context).getEmployeeVectorForGroup(group, "");
					if (members.size() > 0)
					{
						grpList.add(groupRow(group, members));
					}
				}

				Vector<ChecklistData> combined = new Vector<ChecklistData>();
				// Only the first foreman row is used.
				if (selected_foreman.size() > 0)
				{
					combined.add(new ChecklistData(TITLE_INDEX, getResources().getString(R.string.foreman), false));
					combined.add(selected_foreman.get(0));
				}

				if (last_selected.size() > 0)
				{
					combined.add(new ChecklistData(TITLE_INDEX, getResources().getString(R.string.recently_selected_employees), false));

					for (int i = 0; i < last_selected.size(); i++)
					{
						combined.add(last_selected.elementAt(i));
					}
				}

				if (grpList.size() > 0)
				{
					combined.add(new ChecklistData(TITLE_INDEX, getResources().getString(R.string.employee_groups), false));

					for (int i = 0; i < grpList.size(); i++)
						combined.add(grpList.elementAt(i));
				}

				// Currently checked employees are listed before the query matches in the last
				// section.
				if ((selected_employees.size() + others.size()) > 0)
				{
					combined.add(new ChecklistData(TITLE_INDEX, getResources().getString(R.string.other_employees), false));

					for (int i = 0; i < selected_employees.size(); i++)
						combined.add(selected_employees.elementAt(i));

					for (int i = 0; i < others.size(); i++)
						combined.add(others.elementAt(i));

				}

				results.count = combined.size();
				results.values = combined;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Runs on the UI thread and replaces the adapter's rows with the rebuilt sections.
				clear();
				if (results.count > 0)
				{
					List<?> result = (List<?>) results.values;
					for (Object object : result)
					{
						add((ChecklistData) object);
					}
					notifyDataSetChanged();
				} else
				{
					// An empty result tells the list its data is no longer valid.
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Gives a row an orange background while pressed and restores the normal gray on any other
	 * touch event. Returning false leaves the event unconsumed, so the row's click listener still
	 * fires.
	 */
	private void buttonEffect(View button)
	{
		button.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundColor(Color.rgb(247, 148, 29));
					v.invalidate();
				} else
				{
					v.setBackgroundColor(Color.rgb(230, 230, 230));
					v.invalidate();
				}
				return false;
			}
		});
	}

	/**
	 * Checks an id against the stored last selection. With the setting off the answer is false.
	 * With isSelLast false, positive ids are false but group ids are still checked. A negative id
	 * means the group with that id negated, and it matches when any member is in the list; for
	 * example, stored [7, 12] and group -3 with members {4, 12} give true.
	 */
	private boolean empIdInLastSelected(int employeeID)
	{
		boolean bRet = false;

		if (!ClockState.getInstance(this).isRememberLastSelEmps())
		{
			return bRet;
		}

		if (!isSelLast && employeeID > 0)
		{
			return bRet;
		}

		Vector<Integer> lastEmpIds = ClockState.getInstance(this).getLastEmpIDList(true);
		for (int i = 0; i < lastEmpIds.size(); i++)
		{
			Integer currentElement = lastEmpIds.elementAt(i);
			if (employeeID < 0)
			{
				// negative ids stand for groups
				Group g = GroupManager.getInstance(this).getGroup(-employeeID);
				// Members are loaded again for each stored id.
				for (Employee e : GroupManager.getInstance(this).getEmployeeVectorForGroup(g, ""))
				{
					if (e.getEmployeeId() == currentElement.intValue())
						return true;
				}
			} else
			{
				if (currentElement.intValue() == employeeID)
				{
					return true;
				}
			}
		}

		return bRet;
	}

	/**
	 * Returns the check of the first row in employes with this id, or false when there is none.
	 */
	private boolean empIdInCurentSelected(int employeeID)
	{
		boolean bRet = false;
		for (int i = 0; i < employes.size(); i++)
		{
			ChecklistData d = employes.get(i);
			if (d.getEmployeeId() == employeeID)
			{
				bRet = d.isChecked();
				break;
			}
		}
		return bRet;
	}

	/**
	 * Sets the list's height to fit every row. Each row is built and measured with no size limit.
	 * The height is the sum of the rows, one extra last-row height, and a divider between each
	 * pair. For example, five rows of 60 px with 2 px dividers give 300 + 60 + 4 × 2 = 368 px.
	 */
	public static void getTotalHeightofListView(ListView listView)
	{

		ListAdapter mAdapter = listView.getAdapter();

		int totalHeight = 0;
		int lastHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			View mView = mAdapter.getView(i, null, listView);
			mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			lastHeight = mView.getMeasuredHeight();
			totalHeight += lastHeight;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + lastHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));

		listView.setLayoutParams(params);

		listView.requestLayout();

	}

	private final DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// DatePicker months start at 0, so 1 is added; the end timestamp is set to the last
			// second of the chosen day.
			String selectedDate = new String(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ");
			endDateTimestamp = UtilsTime.convertTextToTimestamp(selectedDate + " 23:59:59");

			updateDisplay();
		}
	};

	private final TextWatcher filterTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The watcher is attached in onCreate before any adapter exists, so early text changes
			// are ignored.
			if (mEmployeeAdapter != null)
			{
				mEmployeeAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	};

	/**
	 * Offers three fixed labels; the picked position (0, 1 or 2) becomes dayShiftId.
	 */
	private ArrayAdapter<String> getListOfDayShifts()
	{
		String[] tmpShift = new String[]
		{"Day Shift", "Evening Shift", "Night Shift"};
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, tmpShift);
	}

	/**
	 * Shows a single-choice shift dialog with selectedIndex marked. Picking an entry shows its
	 * label, stores its position in dayShiftId and closes the dialog.
	 */
	private void showShift(int selectedIndex)
	{
		Dialog dialog = new Dialog(TsAddHoursActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Shift");
		final ListView nameList = new ListView(TsAddHoursActivity.this);
		nameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		nameList.setBackgroundColor(Color.WHITE);

		nameList.setAdapter(getListOfDayShifts());

		builder.setView(nameList);
		final Dialog finalDialog = builder.create();
		finalDialog.show();

		if (selectedIndex > -1)
		{
			nameList.setItemChecked(selectedIndex, true);
		}

		nameList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				CheckedTextView chev = (CheckedTextView) v;

				tvShiftSelected.setText(chev.getText());
				nameList.setItemChecked(position, chev.isChecked());
				dayShiftId = position;
				finalDialog.dismiss();

			}
		});
	}

	/**
	 * Looks up the row's checked text on first request and keeps it; getView creates a new holder
	 * for every row.
	 */
	private class ViewHolder
	{

		private final View mRow;
		private CheckedTextView description = null;

		ViewHolder(View row)
		{
			mRow = row;
		}

		public CheckedTextView getDescription()
		{
			if (description == null)
			{
				description = (CheckedTextView) mRow.findViewById(R.id.checked_text_entry);
			}
			return description;
		}
	}//end ViewHolder

	/**
	 * One checklist row. employeeId is a positive employee id, a negated group id, or TITLE_INDEX
	 * for a header. children is used only by group rows and holds their members.
	 */
	public class ChecklistData
	{
		public ArrayList<ChecklistData> children = new ArrayList<ChecklistData>();
		private final int employeeId;
		private final String stringVal;
		private boolean checked;

		public ChecklistData(int employeeId, String s, boolean checked)
		{
			this.employeeId = employeeId;
			stringVal = s;
			this.checked = checked;
		}

		public int getEmployeeId()
		{
			return employeeId;
		}

		private String getStringVal()
		{
			return stringVal;
		}

		public boolean isChecked()
		{
			return checked;
		}

		private void setChecked(boolean set)
		{
			checked = set;
		}

		/**
		 * Unlike setChecked, toggling also pushes the new state to every child, so tapping a group
		 * row selects or clears all its members.
		 */
		private void toggleChecked()
		{
			checked = !checked;
			if (children.size() > 0)
				for (ChecklistData c : children)
				{
					c.checked = checked;
				}
		}

		@Override
		public String toString()
		{
			// Returns the label shown for the row.
			return stringVal;
		}
	}
}//end page
