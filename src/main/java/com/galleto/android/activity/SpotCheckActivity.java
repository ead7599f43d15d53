/*
 * Shows the time records of one chosen day for review, filtered by employee and job spinners, and
 * applies bulk changes, deletion or unflagging to the ticked rows. updateDisplay rebuilds the
 * employee spinner, the list and the job spinner, and fillListAdapter keeps listData and
 * timeRecList parallel, so a row's recordIndx indexes both. Each edit runs another activity for
 * result; its handler writes the value into every ticked record, saves it and rebuilds the list,
 * which clears all ticks. The MODE extra sets isHistory, which loads history-mode records and
 * makes the actions button unflag instead of opening the menu.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.CustomList;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Job;
import com.galleto.android.dbmodel.JobCostCode;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.util.FixedValues;
import com.galleto.android.util.UtilsTime;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class SpotCheckActivity extends Activity {

	/**
	 * Sentinel meaning no ticked record has been seen yet while loopThroughListAndSetDisplay
	 * merges the job, cost code and equipment ids.
	 */
	private final int NO_VALUE_FOUND = -99;
	protected static final int DATE_DIALOG_ID = 0;
	// (SpotCheck) Allocate Activity Launch Mode
	public static final String MODE = "mode";
	private Context myContext;
	/**
	 * Selected day. mMonth is zero-based as Calendar gives it, so the display and the manager
	 * calls add 1. An mYear of 0 tells setupViews that no saved state was restored.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Button mBtnSetDate;
	private TextView mTxtDate;
	private TextView mTxtJob;
	private TextView mTxtEquipment;
	private TextView mTxtCostCodeName;
	private TextView mTxtUnits;
	private TextView mTxtCL1Label;
	private TextView mTxtCL2Label;
	private TextView mTxtCL3Label;
	private TextView mTxtCL1Value;
	private TextView mTxtCL2Value;
	private TextView mTxtCL3Value;
	private LinearLayout mLayoutCL1;
	private LinearLayout mLayoutCL2;
	private LinearLayout mLayoutCL3;
	private ListView mListAllocate;
	private Button mBtnDelete;
	private Button mBtnActions_ShowMenu;
	private Spinner mSpinnerEmployee;
	private Spinner mSpinnerLocation;
	private ArrayAdapter<Employee> spinnerEmpAdapter;
	/**
	 * Employees for the selected day plus a header entry at index 0. fillListAdapter loads records
	 * for each entry with a positive id.
	 */
	private Vector<Employee> employees;
	private ArrayAdapter<Job> spinnerLocAdapter;
	private List<Job> locations;
	/**
	 * Parallel to listData: element i is the record shown in row i. Every handler indexes it with
	 * the position of a ticked TimeData, so the two vectors must be rebuilt together.
	 */
	private Vector<TimeRecord> timeRecList;
	private AllocateTimeAdapter adapter;
	private View button_review;

	/**
	 * Marker put into a merged id by loopThroughListAndSetDisplay once two ticked records
	 * disagree; the paired label then becomes MULTIPLE_VALUES_SELECTED.
	 */
	public static final int CONFLICTING_VALUES = -33;
	private static final String MULTIPLE_VALUES_SELECTED = "Multiple Values Selected";

	/**
	 * Row models for the list adapter, cleared and refilled by fillListAdapter. Their checked
	 * flags hold the tick state that every bulk action reads.
	 */
	private final Vector<TimeData> listData = new Vector<SpotCheckActivity.TimeData>();
	private Employee selEmployee;
	/**
	 * Id of the employee chosen in the spinner. A value of 0 turns the employee filter in
	 * fillListAdapter off. It is restored from saved state before the spinners exist.
	 */
	private int selEmployeeId;
	private Job selLocation;
	/**
	 * Id of the job chosen in the location spinner. A value of 0 turns the job filter in
	 * fillListAdapter off.
	 */
	private int selLocationId;

	// request codes
	private static final int SET_CHANGE_JOB_REQUEST = 0;
	private static final int SET_CHANGE_COST_CODE_REQUEST = 1;
	private static final int SET_CHANGE_EQUIPMENT_REQUEST = 2;
	private static final int SET_CHANGE_TIME_REQUEST = 3;
	private static final int SET_CHANGE_UNITS_REQUEST = 4;
	private static final int SET_CHANGE_CL_REQUEST = 6;

	/**
	 * True when the screen shows history-mode records. It is set from saved state first and then
	 * overridden by the MODE extra whenever extras are present.
	 */
	private boolean isHistory = false;

	/**
	 * Request codes for the action menu and for the nested history-mode copy of this activity that
	 * the review button launches.
	 */
	private static final int SET_MENU_REQUEST = 7;
	private static final int SET_UNFLAG_REQUEST = 8;

	/**
	 * Saves the day, both filter ids, the mode and the recordIndx of each ticked row, which
	 * onCreate uses to re-tick rows after the list is rebuilt. For example, ticks on rows 0 and 3
	 * store recSelCount 2 and recSel [0, 3]. With an empty list neither key is written, and
	 * onCreate then reads a count of 0.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save state variables to outState

		outState.putInt("mYear", mYear);
		outState.putInt("mMonth", mMonth);
		outState.putInt("mDay", mDay);

		outState.putInt("selLocationId", selLocationId);
		outState.putInt("selEmployeeId", selEmployeeId);

		outState.putBoolean("isHistory", isHistory);

		if (listData != null && listData.size() > 0) {
			// let's save checkbox states into array of recordIndexes
			Vector<Integer> item = new Vector<Integer>();
			for (int i = 0; i < listData.size(); i++) {
				TimeData data = listData.get(i);
				if (data.isChecked()) {
					item.add(data.getRecordIndx());
				}
			}
			// Copies the vector into a plain int array, since Bundle stores int arrays rather than
			// vectors.
			int[] array = new int[item.size()];
			for (int i = 0; i < item.size(); i++) {
				array[i] = (Integer) item.elementAt(i);
			}

			outState.putInt("recSelCount", item.size());
			outState.putIntArray("recSel", array);
		}
	}

	/**
	 * Restores state before setupViews, so that its date default and the first list load use the
	 * saved day and filters. Spinner entries and row ticks are re-applied afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(SpotCheckActivity.this);
		super.onCreate(savedInstanceState);
		myContext = this;
		setContentView(R.layout.spot_check);

		// try to set up information before we get a chance to display to
		// user...
		if (savedInstanceState != null) {

			mYear = savedInstanceState.getInt("mYear", 0);
			mMonth = savedInstanceState.getInt("mMonth", 0);
			mDay = savedInstanceState.getInt("mDay", 0);

			selLocationId = savedInstanceState.getInt("selLocationId", 0);
			selEmployeeId = savedInstanceState.getInt("selEmployeeId", 0);

			selLocation = JobManager.getInstance(this).findJobById(selLocationId);
			selEmployee = EmployeeManager.getInstance(this).findEmployeeById(selEmployeeId);
			isHistory = savedInstanceState.getBoolean("isHistory", false);

		}

		// The MODE extra wins over the restored isHistory because it is read second.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isHistory = extras.getBoolean(SpotCheckActivity.MODE);
		}

		// setupViews ends in updateDisplay, which loads the spinners and the list; the restore
		// steps below need those adapters to exist.
		this.setupViews();

		// set selected checkboxes - must be after updateDisplay() was called!
		if (savedInstanceState != null) {
			// spinners
			if (selEmployeeId > 0) {
				// Finds the spinner position whose employee id matches the restored one. The
				// spinner listener refills the list only when the id differs from selEmployeeId,
				// and here it is equal, so this selection does not rebuild the list and drop the
				// restored ticks.
				for (int i = 0; i < spinnerEmpAdapter.getCount(); i++) {
					if (spinnerEmpAdapter.getItem(i).getEmployeeId() == selEmployeeId) {
						mSpinnerEmployee.setSelection(i);
					}
				}
			}
			if (selLocationId > 0) {
				for (int i = 0; i < spinnerLocAdapter.getCount(); i++) {
					if (spinnerLocAdapter.getItem(i).getJobId() == selLocationId) {
						mSpinnerLocation.setSelection(i);
					}
				}
			}

			// list
			if (listData != null && listData.size() > 0) {

				// The array is read only when the saved count is positive; otherwise recSel stays
				// empty and the inner loop below never runs.
				int countArr = savedInstanceState.getInt("recSelCount", 0);
				int[] recSel = new int[0];
				if (countArr > 0) {
					recSel = new int[countArr];
					recSel = savedInstanceState.getIntArray("recSel");
				}

				// Clears each row's tick and then re-ticks it if its recordIndx is in recSel.
				// fillListAdapter numbers rows from 0 in the same filtered order, so a saved index
				// maps back to the same row when the day, filters and stored records are
				// unchanged.
				for (int i = 0; i < listData.size(); i++) {

					// clear checkbox if it was ticked between saveInstance and
					// this current point
					if (listData.elementAt(i).isChecked()) {
						listData.elementAt(i).toggleChecked();
					}

					// now that it was cleared - set those that were set...
					for (int j = 0; j < countArr; j++) {
						if ((listData.elementAt(i).getRecordIndx() == recSel[j]) && !listData.elementAt(i).isChecked()) {
							listData.elementAt(i).toggleChecked();
						}
					}
				}

				// now call loop through list thing...
				loopThroughListAndSetDisplay();

			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs the action picked in the menu activity, where which is its menu_index: 0 job, 1 cost
	 * code, 2 equipment, 3 time, 4 units, 5 custom lists, and 6 closes this screen. A value of -1
	 * or any other value does nothing. Each editor is started for result, and its handler in
	 * onActivityResult applies the value to the ticked records.
	 */
	private void setActions(int which) {
		Intent intent = null;
		Boolean isFullAccess = false;

		switch (which) {
		case 3:
			startActivityForResult(new Intent(this, ChangeTimeActivity.class), SET_CHANGE_TIME_REQUEST);
			break;
		case 0:
			intent = new Intent(this, SetJobActivity.class);
			intent.putExtra("job_mode", 2); // spot
											// check
											// mode
			startActivityForResult(intent, SET_CHANGE_JOB_REQUEST);
			break;
		// Cost code changes need the active employee's canSetCostCodes right. The picker receives
		// the job id from getSelLocId as loc_id.
		case 1:
			boolean canSetCostCodes = EmployeeManager.getInstance(this)
					.findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId()).canSetCostCodes();
			if (canSetCostCodes) {
				intent = new Intent(this, SetCostCodeActivity.class);
				intent.putExtra("cost_code_mode", 2);
				intent.putExtra("loc_id", getSelLocId());
				startActivityForResult(intent, SET_CHANGE_COST_CODE_REQUEST);
			} else {
				Toast.makeText(myContext, "You do not have access to change Task Codes.", Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
			intent = new Intent(this, SetEquipmentActivity.class);
			intent.putExtra("equipment_mode", 2);
			startActivityForResult(intent, SET_CHANGE_EQUIPMENT_REQUEST);
			break;
		case 4:
			startActivityForResult(new Intent(this, SetCostCodeUnitActivity.class), SET_CHANGE_UNITS_REQUEST);
			break;
		case 5:
			// launch set custom list activity
			isFullAccess = true;
			CompanyManager cmpMgr = CompanyManager.getInstance(this);
			Company cmp = cmpMgr.findCompanyById(ClockState.getInstance(this).getCompanyId());

			// Access needs the company to use at least one of the three custom lists. When
			// SYNC_CENTER_VERSION is 28 or more, the active employee must also hold a privilege
			// for at least one of them.
			if (cmp.getUseCustomList1() == 0 && cmp.getUseCustomList2() == 0 && cmp.getUseCustomList3() == 0) {
				// not used
				isFullAccess = false;
			} else if (FixedValues.SYNC_CENTER_VERSION >= 28) {
				// partial use

				int empId = ClockState.getInstance(this).getActiveEmployeeId();
				Employee emp = EmployeeManager.getInstance(this).findEmployeeById(empId);

				if (emp.getCustomList1Priv() == 0 && emp.getCustomList2Priv() == 0 && emp.getCustomList3Priv() == 0) {
					isFullAccess = false;
				}
			}

			if (isFullAccess) {

				// get id's:
				// 1. job
				int locationId = ClockState.getInstance(this).getTempJobId();
				// 2. emp
				int empId = ClockState.getInstance(this).getActiveEmployeeId();
				// 3-5. blank
				int clId1 = 0;
				// The ids stay 0 when no ticked row has a record, so the picker opens with nothing
				// preset.
				int clId2 = 0;
				int clId3 = 0;
				// not interested in selected row or selected time record here;
				// just do any checked record to set correct ClListValue's
				for (int i = 0; i < listData.size(); i++) {
					TimeData data = listData.elementAt(i);
					if (data != null && data.isChecked()) {
						TimeRecord record = timeRecList.elementAt(i);
						if (record != null) {
							clId1 = record.getCustomList1Id();
							clId2 = record.getCustomList2Id();
							clId3 = record.getCustomList3Id();
							break;
						}
					}
				}

				// job_id here is ClockState's temporary job, not the job of the ticked records.
				Intent newIntent = new Intent(this, SetCustomListsActivity.class);
				newIntent.putExtra("job_id", locationId);
				newIntent.putExtra("emp_id", empId);
				newIntent.putExtra("cl1_id", clId1);
				newIntent.putExtra("cl2_id", clId2);
				newIntent.putExtra("cl3_id", clId3);
				startActivityForResult(newIntent, SET_CHANGE_CL_REQUEST);

			} else {
				Toast.makeText(myContext, "You do not have access to change Custom List.", Toast.LENGTH_LONG).show();
			}

			break;

		case 6:
			finish();
			break;
		default:

			break;
		}

	}

	/**
	 * Dispatches each editor's result to its handler. Each handler ends in fillListAdapter, so
	 * after an applied change every row is unticked and the detail panel shows nothing selected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A menu choice arrives here and starts the next editor, so the menu and the editor are
		// two separate round trips.
		if (requestCode == SET_MENU_REQUEST && resultCode == RESULT_OK) {
			int actionSelectedID = data.getIntExtra("menu_index", -1);
			setActions(actionSelectedID);

		}
		if (requestCode == SET_CHANGE_CL_REQUEST) {
			if (resultCode == RESULT_OK) {
				int cl1Id = data.getIntExtra("cl1_id", 0);
				int cl2Id = data.getIntExtra("cl2_id", 0);
				int cl3Id = data.getIntExtra("cl3_id", 0);
				returnFromChangeCustomListRequest(cl1Id, cl2Id, cl3Id);
				updateRecordInfo(-1);
			} else {
				// A cancelled custom list picker still rebuilds the list, which drops all ticks.
				fillListAdapter();
				// clear CL
				updateRecordInfo(-1);
			}

		}
		if (requestCode == SET_CHANGE_JOB_REQUEST && resultCode == RESULT_OK) {
			returnFromChangeJobRequest(data);
		}
		if (requestCode == SET_CHANGE_COST_CODE_REQUEST && resultCode == RESULT_OK) {
			returnFromChangeCostCodeRequest(data);
		}
		if (requestCode == SET_CHANGE_EQUIPMENT_REQUEST && resultCode == RESULT_OK) {
			returnFromChangeEquipmentRequest(data);
		}
		if (requestCode == SET_CHANGE_TIME_REQUEST && resultCode == RESULT_OK) {
			changeTimeRequest(data);
		}
		if (requestCode == SET_CHANGE_UNITS_REQUEST && resultCode == RESULT_OK) {
			returnFromChangeUnitsRequest(data);
		}

		// The nested history-mode screen may have unflagged records, so the day is reloaded
		// whatever the result code.
		if (requestCode == SET_UNFLAG_REQUEST) {
			updateDisplay();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes costCodeId to each ticked record and saves it through the manager. An id of 0 or
	 * less, which is also the default when the extra is missing, leaves the records and the list
	 * as they are.
	 */
	private void returnFromChangeCostCodeRequest(Intent data) {
		int costCodeId = data.getIntExtra("costCodeId", 0);

		if (costCodeId > 0) {
			TimeRecordManager mgr = TimeRecordManager.getInstance(this);
			for (int i = 0; i < listData.size(); i++) {
				TimeData timeData = listData.elementAt(i);
				if (timeData != null && timeData.isChecked()) {
					TimeRecord record = timeRecList.elementAt(i);
					if (record != null) {
						record.setCostCodeId(costCodeId);
						mgr.updateCostCodeId(record);
					}
				}
			}
			// update list
			fillListAdapter();
		}
	}

	/**
	 * Unlike the cost code and job handlers, this one rebuilds the list even when no positive
	 * equipment id came back, so ticks are lost either way.
	 */
	private void returnFromChangeEquipmentRequest(Intent data) {
		int equipmentId = data.getIntExtra("equipment_id", 0);
		TimeRecordManager mgr = TimeRecordManager.getInstance(this);
		boolean doUpdate = true;

		if (equipmentId > 0) {
			for (int i = 0; i < listData.size(); i++) {
				TimeData timeData = listData.elementAt(i);
				if (timeData != null && timeData.isChecked()) {
					TimeRecord record = timeRecList.elementAt(i);
					if (record != null) {
						record.setEquipmentId(equipmentId);
						mgr.updateEquipmentId(record, doUpdate);
					}
				}
			}
		}
		// update list
		fillListAdapter();

	}

	/**
	 * Writes the returned unit string to every ticked record with no check on its value, then
	 * rebuilds the list.
	 */
	private void returnFromChangeUnitsRequest(Intent data) {
		String unitValue = data.getStringExtra("cost_code_value");
		TimeRecordManager mgr = TimeRecordManager.getInstance(this);
		boolean doUpdate = true;
		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					record.setUnits(unitValue);
					mgr.updateUnits(record, doUpdate);
				}
			}
		}

		// update list
		fillListAdapter();
	}

	/**
	 * Reads the id extra and applies the job only when it is positive, as the cost code handler
	 * does.
	 */
	private void returnFromChangeJobRequest(Intent data) {
		int jobId = data.getIntExtra("id", 0);

		if (jobId > 0) {
			TimeRecordManager mgr = TimeRecordManager.getInstance(this);
			for (int i = 0; i < listData.size(); i++) {
				TimeData timeData = listData.elementAt(i);
				if (timeData != null && timeData.isChecked()) {
					TimeRecord record = timeRecList.elementAt(i);
					if (record != null) {
						record.setJobId(jobId);
						mgr.updateJobId(record);
					}
				}
			}
			// update list
			fillListAdapter();
		}
	}

	/**
	 * All three custom list ids are written together, so a 0 returned for one list also overwrites
	 * that list's value on each ticked record.
	 */
	private void returnFromChangeCustomListRequest(int cl1Id, int cl2Id, int cl3Id) {
		TimeRecordManager mgr = TimeRecordManager.getInstance(this);
		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					record.setCustomList1Id(cl1Id);
					record.setCustomList2Id(cl2Id);
					record.setCustomList3Id(cl3Id);
					mgr.updateCLId(record);
				}
			}
		}
		// update list
		fillListAdapter();

	}

	/**
	 * Copies the returned date and time fields, narrowed to short, into each ticked record and
	 * saves them with updateTime. Missing extras default to 0. The month is stored exactly as the
	 * time editor returned it, with no conversion from this screen's zero-based mMonth.
	 */
	private void changeTimeRequest(Intent data) {

		int year = data.getIntExtra("year", 0);
		int month = data.getIntExtra("month", 0);
		int day = data.getIntExtra("day", 0);
		int hour = data.getIntExtra("hours", 0);
		int minute = data.getIntExtra("minute", 0);

		TimeRecordManager mgr = TimeRecordManager.getInstance(this);

		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					record.setYear((short) year);
					record.setMonth((short) month);
					record.setDay((short) day);
					record.setHour((short) hour);
					record.setMinutes((short) minute);

					mgr.updateTime(record);
				}
			}
		}
		// update list
		fillListAdapter();

	}

	/**
	 * Opens the picker on the current day. mDateSetListener then stores the pick and reloads
	 * everything through updateDisplay.
	 */
	public void createDateDialog() {
		DatePickerDialog mDateDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		mDateDialog.show();
	}

	/**
	 * Order matters: fillEmployeeAdapter must run before fillListAdapter, which loads records for
	 * each entry in employees. The header uses mMonth + 1, so an mMonth of 11 asks UtilsTime for
	 * month 12.
	 */
	private void updateDisplay() {
		String bldString = UtilsTime.convertIntegerToMonth(mMonth + 1) + " " + mDay + ", " + mYear;
		mTxtDate.setText(bldString);
		fillEmployeeAdapter();
		fillListAdapter();
		fillLocationAdapter();
	}

	/**
	 * Stores the picked day as given, with a zero-based month, and reloads the spinners and the
	 * list. The filter ids are not reset here; they change only when a spinner reports a different
	 * id.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}

	};

	/**
	 * Needs at least one ticked row. The menu receives whether any ticked record is an OUT record
	 * and whether all ticked records' jobs share one cost code set. It returns its choice to
	 * setActions through SET_MENU_REQUEST.
	 */
	private void showMenu() {
		if (areAnyCheckboxesSet()) {
			isCurrentEntryAnOut = areAnyCheckboxesForOutTimeRecords();

			Intent intent = new Intent(this, MenuSpotCheckActivity.class);
			intent.putExtra("ClockOut", isCurrentEntryAnOut);
			intent.putExtra("SetTask", isUniqLocRestriction());
			startActivityForResult(intent, SET_MENU_REQUEST);
		} else {
			CharSequence text = "Error! No Employees Selected. Please select employees, first.";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(myContext, text, duration);
			toast.show();
		}

	}

	/**
	 * Static, so the value is shared by every instance of this activity; showMenu rewrites it
	 * before each menu launch.
	 */
	private static boolean isCurrentEntryAnOut = true;

	/**
	 * Checks all checked time records for an OUT record (cost_code_id == -2)
	 * and returns true if one is present.
	 */
	private boolean areAnyCheckboxesForOutTimeRecords() {
		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (null != record && record.getCostCodeId() == -2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True as soon as one row is ticked, and false for an empty list.
	 */
	private boolean areAnyCheckboxesSet() {
		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Binds the views, blanks the detail panel and installs the listeners. It then defaults the
	 * day to today unless one was restored, sets up the mode-specific buttons and finally loads
	 * data through updateDisplay.
	 */
	private void setupViews() {

		mBtnSetDate = (Button) findViewById(R.id.button_set_date);
		mTxtDate = (TextView) findViewById(R.id.text_date);
		mTxtJob = (TextView) findViewById(R.id.text_job);
		mTxtEquipment = (TextView) findViewById(R.id.text_equipment);
		mTxtCostCodeName = (TextView) findViewById(R.id.text_cost_code_name);
		mTxtUnits = (TextView) findViewById(R.id.text_unit_values);
		mListAllocate = (ListView) findViewById(R.id.list_allocate_time);

		mBtnDelete = (Button) findViewById(R.id.SpotCheckActivitiBtnDelete);
		mBtnActions_ShowMenu = (Button) findViewById(R.id.SpotCheckActivitiBtnActions);

		mSpinnerEmployee = (Spinner) findViewById(R.id.spinner_employee);
		mSpinnerLocation = (Spinner) findViewById(R.id.spinner_location);

		mTxtCL1Label = (TextView) findViewById(R.id.SpotCheckActivitiCL1Label);
		mTxtCL2Label = (TextView) findViewById(R.id.SpotCheckActivitiCL2Label);
		mTxtCL3Label = (TextView) findViewById(R.id.SpotCheckActivitiCL3Label);

		mTxtCL1Value = (TextView) findViewById(R.id.SpotCheckActivitiCL1Value);
		mTxtCL2Value = (TextView) findViewById(R.id.SpotCheckActivitiCL2Value);
		mTxtCL3Value = (TextView) findViewById(R.id.SpotCheckActivitiCL3Value);

		mLayoutCL1 = (LinearLayout) findViewById(R.id.SpotCheckActivitiLinearLayoutCL1);
		mLayoutCL2 = (LinearLayout) findViewById(R.id.SpotCheckActivitiLinearLayoutCL2);
		mLayoutCL3 = (LinearLayout) findViewById(R.id.SpotCheckActivitiLinearLayoutCL3);

		button_review = (View) findViewById(R.id.button_review);

		mTxtJob.setText("");
		mTxtCostCodeName.setText("");
		mTxtEquipment.setText("");
		mTxtUnits.setText("");

		mTxtCL1Label.setText("");
		mTxtCL1Value.setText("");

		mTxtCL2Label.setText("");
		mTxtCL2Value.setText("");

		mTxtCL3Label.setText("");
		mTxtCL3Value.setText("");

		// set onClickListeners for buttons
		setClickListeners();

		// get the current date
		if (mYear == 0) { // not loading from save state...

			// Calendar.MONTH is zero-based, which matches what the date picker reports and what
			// the rest of this class expects.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}

		// History mode hides the review button and relabels the actions button, whose click
		// handler then runs unflag.
		if (isHistory) {
			button_review.setVisibility(View.GONE);
			mBtnActions_ShowMenu.setText("Unflag");
		} else {
			// Opens a second copy of this activity in history mode; its return triggers a reload
			// in onActivityResult.
			button_review.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SpotCheckActivity.this, SpotCheckActivity.class);
					i.putExtra(SpotCheckActivity.MODE, true);
					startActivityForResult(i, SET_UNFLAG_REQUEST);
				}
			});
		}

		// display the current date
		updateDisplay();

	}

	/**
	 * After confirmation, calls markDeleteTimeRecord with 0 for each ticked record, counts those
	 * calls and reports the count. A count of 0 shows the no-selection error and leaves the list
	 * untouched; any other count reloads the list.
	 */
	private void unflag() {
		Builder builder = new AlertDialog.Builder(myContext);
		builder.setTitle("Warning");
		builder.setMessage("The selected records will be unflaged for resubmission. Are you sure you want to unflag these records?")
				.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						TimeRecordManager mgr = TimeRecordManager.getInstance(myContext);
						int cnt = 0;
						for (int i = 0; i < listData.size(); i++) {
							TimeData timeData = listData.elementAt(i);
							if (timeData != null && timeData.isChecked()) {
								TimeRecord record = timeRecList.elementAt(i);
								if (null != record) {
									mgr.markDeleteTimeRecord(record.getId(), 0);
									cnt++;
								}
							}
						}
						if (cnt == 0) {
							CharSequence text = "Error! No Employees Selected. Please select employees, first.";
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(myContext, text, duration);
							toast.show();
						} else {
							CharSequence text = cnt + " record(s) have been unflaged";
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(myContext, text, duration);
							toast.show();
							// refresh list
							fillListAdapter();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	private void setClickListeners() {
		mBtnSetDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				createDateDialog();
			}
		});

		mBtnActions_ShowMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isHistory) {
					showMenu();
				} else {
					unflag();
				}
			}
		});

		// spinners
		mSpinnerEmployee.setOnItemSelectedListener(employeeSpinnerListener);

		mSpinnerLocation.setOnItemSelectedListener(locationSpinnerListener);

		// Asks for confirmation, then calls deleteTimeRecord with false for each ticked record.
		// The button's enabled state is set only by fillListAdapter, which disables it, and by
		// setEnabledelBtn.
		mBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
				builder.setMessage("Are you sure you want to delete the selected time records?").setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								TimeRecordManager mgr = TimeRecordManager.getInstance(myContext);
								int cnt = 0;
								for (int i = 0; i < listData.size(); i++) {
									TimeData timeData = listData.elementAt(i);
									if (timeData != null && timeData.isChecked()) {
										TimeRecord record = timeRecList.elementAt(i);
										if (record != null) {
											mgr.deleteTimeRecord(record.getId(), false);
											cnt++;
										}
									}
								}
								if (cnt == 0) {
									CharSequence text = "Error! No Employees Selected. Please select employees, first.";
									int duration = Toast.LENGTH_LONG;
									Toast toast = Toast.makeText(myContext, text, duration);
									toast.show();
								} else {
									CharSequence text = cnt + " record(s) have been deleted";
									int duration = Toast.LENGTH_LONG;
									Toast toast = Toast.makeText(myContext, text, duration);
									toast.show();
									// refresh list
									fillListAdapter();
								}
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog aDialog = builder.create();
				aDialog.show();

			}
		});

		// Multiple-choice mode lets the ListView keep its own checked state, which getView syncs
		// from TimeData with setItemChecked.
		mListAllocate.setItemsCanFocus(true);// Set the item focus
		mListAllocate.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	/**
	 * Decides from the active employee's rights whether the ticked set may be deleted. With the
	 * delete right, any ticked row is enough. Without it, every ticked record must have been
	 * edited by that employee and carry cost code -1, and one other record breaks out with
	 * canDeleteOwn false. For example, two own -1 records enable Delete, while one own -1 record
	 * and one -2 record disable it. In history mode the actions button follows the recover right,
	 * which counts only when at least one row is ticked.
	 */
	private void setEnabledelBtn() {
		EmployeeManager mgr = EmployeeManager.getInstance(this);
		int empId = ClockState.getInstance(this).getActiveEmployeeId();
		Employee emp = mgr.findEmployeeById(empId);

		boolean canDelete = false;
		boolean canRecover = false;
		boolean canDeleteOwn = false;
		for (int i = 0; i < listData.size(); i++) {
			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (emp.isRecover()) {
					canRecover = true;
				}
				if (emp.isDeleteRecords()) {
					canDelete = true;
					break;
				} else {
					if (record.getEditedByEmpId() == emp.getEmployeeId() && record.getCostCodeId() == -1) {
						// a clock IN record entered by current user...
						canDeleteOwn = true;
					} else {
						canDeleteOwn = false;
						break;
					}

				}
			}
		}
		canDelete = canDelete || canDeleteOwn;

		mBtnDelete.setEnabled(canDelete);
		if (isHistory)
			mBtnActions_ShowMenu.setEnabled(canRecover);
	}

	/**
	 * Merges the ticked records into one detail view. For job, cost code and equipment, the first
	 * ticked record sets the id and label, and any later record with a different id turns the
	 * label into MULTIPLE_VALUES_SELECTED. For example, ticked jobs 5, 5 and 7 leave iJobId at 5
	 * after two rows and at CONFLICTING_VALUES after the third. The loop stops early once all
	 * three ids conflict, since the labels can no longer change.
	 */
	private void loopThroughListAndSetDisplay() {

		String sJobName = "";
		String sCodeCodeName = "";
		String sEquipment = "";
		String sUnits = "";
		// Blank record used only to carry the custom list ids into updateRecordInfo.
		TimeRecord recordForClIds = new TimeRecord();

		int iJobId = NO_VALUE_FOUND;
		int iCCId = NO_VALUE_FOUND;
		int iEqId = NO_VALUE_FOUND;
		int iCount = 0;

		for (int i = 0; i < listData.size(); i++) {

			TimeData timeData = listData.elementAt(i);
			if (timeData != null && timeData.isChecked()) {

				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					iCount++;
					// Job
					if (iJobId == NO_VALUE_FOUND) {// first entry
						iJobId = record.getJobId();
						sJobName = SpotCheckUtility.getDisplayTextForJobName(iJobId, myContext);
					} else if (iJobId != record.getJobId()) {
						iJobId = CONFLICTING_VALUES;
						sJobName = MULTIPLE_VALUES_SELECTED;
					}

					// Cost Code
					if (iCCId == NO_VALUE_FOUND) {// first entry
						iCCId = record.getCostCodeId();
						sCodeCodeName = SpotCheckUtility.getDisplayTextForCodeCode(record, myContext);
					} else if (iCCId != record.getCostCodeId()) {
						iCCId = CONFLICTING_VALUES;
						sCodeCodeName = MULTIPLE_VALUES_SELECTED;
					}

					// Equipment Code
					if (iEqId == NO_VALUE_FOUND) {// first entry
						iEqId = record.getEquipmentId();
						sEquipment = SpotCheckUtility.getDisplayTextForEquipmentCode(record, myContext);
					} else if (iEqId != record.getEquipmentId()) {
						iEqId = CONFLICTING_VALUES;
						sEquipment = MULTIPLE_VALUES_SELECTED;
					}

					// Taken from the first ticked record only, and cleared again below unless it
					// stays the only one.
					if (iCount == 1) {
						sUnits = record.getUnits();
						// we store this case for display custom list vals
						// _but_only_ if one item is selected
						recordForClIds.setCustomList1Id(record.getCustomList1Id());
						recordForClIds.setCustomList2Id(record.getCustomList2Id());
						recordForClIds.setCustomList3Id(record.getCustomList3Id());
					}
				}
			}
			// check to see if we're in conflict mode
			if (iJobId == CONFLICTING_VALUES && iCCId == CONFLICTING_VALUES && iEqId == CONFLICTING_VALUES)
				break;
		}

		// An early break needs two ticked records to conflict, so iCount is already above 1 in
		// that case, and units and list ids are cleared.
		if (iCount != 1) {
			// make sure units empty
			sUnits = "";
			// make sure CLIds are clear
			recordForClIds.setCustomList1Id(0);
			recordForClIds.setCustomList2Id(0);
			recordForClIds.setCustomList3Id(0);
		}
		// now display the collected values
		updateRecordInfo(sJobName, sCodeCodeName, sEquipment, sUnits, recordForClIds, iCount);

	}

	/**
	 * Fills the panel with the merged labels from loopThroughListAndSetDisplay. With nothing
	 * ticked the count is 0, so the first branch runs with the empty strings collected, and the
	 * custom list rows get ids of 0.
	 */
	private void updateRecordInfo(String jName, String ccName, String eqName, String units, TimeRecord mRecord,
			int recordNumber) {
		// recordNumber is the count of checked records; a negative value clears the display
		if (recordNumber >= 0) {
			mTxtJob.setText(jName);
			mTxtCostCodeName.setText(ccName);
			mTxtEquipment.setText(eqName);
			mTxtUnits.setText(units);

			// Custom list rows are shown only when SYNC_CENTER_VERSION is at least 24; otherwise
			// their layouts keep their current height.
			if (FixedValues.SYNC_CENTER_VERSION >= 24)
				displayCustomUseInfo(mRecord.getCustomList1Id(), mRecord.getCustomList2Id(), mRecord.getCustomList3Id());

		} else {
			// empty the boxes....
			mTxtJob.setText(getResources().getString(R.string.nothing_is_selected));
			mTxtCostCodeName.setText("");
			mTxtEquipment.setText("");
			mTxtUnits.setText("");
			mTxtCL1Value.setText("");
			mTxtCL2Value.setText("");
			mTxtCL3Value.setText("");

			// A height of 0 collapses each custom list row; displayCustomUseInfo restores
			// WRAP_CONTENT when a value is found.
			ViewGroup.LayoutParams lp = mLayoutCL1.getLayoutParams();
			lp.height = 0;
			mLayoutCL1.setLayoutParams(lp);

			ViewGroup.LayoutParams lp2 = mLayoutCL2.getLayoutParams();
			lp2.height = 0;
			mLayoutCL2.setLayoutParams(lp2);

			ViewGroup.LayoutParams lp3 = mLayoutCL3.getLayoutParams();
			lp3.height = 0;
			mLayoutCL3.setLayoutParams(lp3);

		}

	}

	/**
	 * Shows one record's details by its row index. A value of -1, used after every list rebuild,
	 * blanks the panel and collapses the custom list rows. A row tap calls this before toggling
	 * the tick, so the tapped record is shown even when it is being unticked.
	 */
	private void updateRecordInfo(int listviewrecord) {

		TimeRecord mRecord = null;
		if (listviewrecord >= 0) {
			mRecord = timeRecList.elementAt(listviewrecord);
		}
		if (mRecord != null) {
			mTxtJob.setText(SpotCheckUtility.getDisplayTextForJobName(mRecord, myContext));
			mTxtCostCodeName.setText(SpotCheckUtility.getDisplayTextForCodeCode(mRecord, myContext));
			mTxtEquipment.setText(SpotCheckUtility.getDisplayTextForEquipmentCode(mRecord, myContext));
			mTxtUnits.setText(mRecord.getUnits());

			if (FixedValues.SYNC_CENTER_VERSION >= 24)
				displayCustomUseInfo(mRecord.getCustomList1Id(), mRecord.getCustomList2Id(), mRecord.getCustomList3Id());

		} else {
			// mRecord is null, possibly because it's a blank row.
			// empty the boxes....
			mTxtJob.setText(getResources().getString(R.string.nothing_is_selected));
			mTxtCostCodeName.setText("");
			mTxtEquipment.setText("");
			mTxtUnits.setText("");

			mTxtCL1Value.setText("");
			mTxtCL2Value.setText("");
			mTxtCL3Value.setText("");

			ViewGroup.LayoutParams lp = mLayoutCL1.getLayoutParams();
			lp.height = 0;
			mLayoutCL1.setLayoutParams(lp);

			ViewGroup.LayoutParams lp2 = mLayoutCL2.getLayoutParams();
			lp2.height = 0;
			mLayoutCL2.setLayoutParams(lp2);

			ViewGroup.LayoutParams lp3 = mLayoutCL3.getLayoutParams();
			lp3.height = 0;
			mLayoutCL3.setLayoutParams(lp3);

		}

	}

	/**
	 * Reloads the selected day's records for every listed employee, keeps those that pass both
	 * filters and rebuilds listData and timeRecList in step. Every new row starts unticked, so the
	 * delete button and, in history mode, the unflag button stay disabled until a tap re-evaluates
	 * them.
	 */
	private void fillListAdapter() {

		mBtnDelete.setEnabled(false);

		if (isHistory) {
			mBtnActions_ShowMenu.setEnabled(false);
		}

		// The calendar is set from the stored day and month index, and the manager gets month + 1,
		// so an mMonth of 11 queries month 12.
		Calendar cal = Calendar.getInstance();
		cal.set(mYear, mMonth, mDay);
		timeRecList = new Vector<TimeRecord>();
		listData.clear();
		Vector<TimeRecord> all_rows = new Vector<TimeRecord>();
		for (Employee e : employees) {
			if (e.getEmployeeId() > 0) {
				TimeRecordManager timeRecMgr = TimeRecordManager.getInstance(this);
				List<TimeRecord> recs = timeRecMgr.getAllTimeRecordAsList(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), e.getEmployeeId(), isHistory);

				for (TimeRecord rec : recs) {
					all_rows.add(rec);
				}
			}
		}

		// x counts only kept rows, so it is both the TimeData recordIndx and the index in
		// timeRecList and listData; skipped records leave no gap.
		int x = 0;
		for (TimeRecord record : all_rows) {

			String txtTime = SpotCheckUtility.getDisplayableTime(record);
			String name = SpotCheckUtility.getFullNameFromTimeRecord(record, myContext);

			// A filter id of 0 keeps all records, and a positive id keeps only exact matches. For
			// example, selEmployeeId 12 with selLocationId 0 keeps every record of employee 12 on
			// any job.
			if (selEmployeeId == 0 || (selEmployeeId > 0 && selEmployeeId == record.getEmployeeId())) {

				if (selLocationId == 0 || (selLocationId > 0 && selLocationId == record.getJobId())) {
					TimeData data = new TimeData(x, name, false, txtTime, record.getCostCodeId(),
							ApproveTimeActivity.empMrgString(record));

					listData.addElement(data);
					timeRecList.addElement(record);
					x++;
				}

			}

		}

		// A new adapter is set on each rebuild rather than notifying the old one.
		adapter = new AllocateTimeAdapter(this, R.layout.list_entry_small, listData);
		mListAllocate.setAdapter(adapter);

		// blank out info display
		updateRecordInfo(-1);

	}

	/**
	 * Asks EmployeeManager for the selected day's employee list, passing 1 in history mode and 0
	 * otherwise. It puts the all-employees header first, so the spinner starts on that header.
	 */
	private void fillEmployeeAdapter() {
		EmployeeManager mgr = EmployeeManager.getInstance(this);
		employees = mgr.getEmployeeListByTimeRange(mYear, mMonth + 1, mDay, isHistory ? 1 : 0);

		String showAllText = getString(R.string.all_employees_header);
		Employee e = new Employee();
		e.setLastName(showAllText);
		employees.add(0, e);

		spinnerEmpAdapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_spinner_item, employees);

		spinnerEmpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerEmployee.setAdapter(spinnerEmpAdapter);
	}

	/**
	 * Refills the list only when the chosen employee's id differs from selEmployeeId, so
	 * re-selecting the same entry, as onCreate does when restoring, keeps the ticks.
	 */
	private final OnItemSelectedListener employeeSpinnerListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selEmployee = (Employee) parent.getSelectedItem();
			if (selEmployeeId != selEmployee.getEmployeeId()) {
				selEmployeeId = selEmployee.getEmployeeId();
				fillListAdapter();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Builds the job spinner the same way as the employee spinner: it loads the day's jobs with
	 * the history flag and puts the all-jobs header first.
	 */
	private void fillLocationAdapter() {
		JobManager mgr = JobManager.getInstance(this);
		locations = mgr.getJobListByTimeRange(mYear, mMonth + 1, mDay, isHistory ? 1 : 0);
		String showAllText = getString(R.string.all_jobs_header);
		Job j = new Job();
		j.setName(showAllText);
		locations.add(0, j);

		spinnerLocAdapter = new ArrayAdapter<Job>(this, android.R.layout.simple_spinner_item, locations);
		spinnerLocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLocation.setAdapter(spinnerLocAdapter);
	}

	/**
	 * Refills the list only when the chosen job's id differs from selLocationId.
	 */
	private final OnItemSelectedListener locationSpinnerListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selLocation = (Job) parent.getSelectedItem();
			if (selLocationId != selLocation.getJobId()) {
				selLocationId = selLocation.getJobId();
				fillListAdapter();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Renders each TimeData as a row with a tickable description, note and ticket buttons, and a
	 * second text line. Rows are recycled, so every listener reads its TimeData from the view's
	 * tag at click time.
	 */
	private class AllocateTimeAdapter extends ArrayAdapter<TimeData> {

		private final LayoutInflater mInflater;

		public AllocateTimeAdapter(Context context, int textViewResourceId, List<TimeData> objects) {
			super(context, textViewResourceId, objects);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// Convert the TimeData to a CheckedTextView widget
			final TimeData data = getItem(position);

			// A ViewHolder is created once per inflated row and reused whenever a recycled row is
			// handed back.
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.checked_list_spot_check, null);
				row.setTag(new ViewHolder(row));
			}

			ViewHolder holder = (ViewHolder) row.getTag();
			// A null item gets an empty text and the blank check mark from getDescription(true).
			if (data == null) {
				holder.getDescription(true).setText("");
			} else {

				ImageButton buttonWorkNote = holder.getNoteButton();
				buttonWorkNote.setTag(data);
				buttonWorkNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TimeData rowData = (TimeData) v.getTag();
						addWorkNote(rowData);
					}
				});
				// Adds the pressed-state tint from buttonEffect; it is reinstalled on each bind.
				SpotCheckActivity.buttonEffect(buttonWorkNote);

				ImageButton buttonTicket = holder.getTicketButton();

				buttonTicket.setTag(data);
				buttonTicket.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TimeData rowData = (TimeData) v.getTag();
						addTicket(rowData);
					}
				});
				SpotCheckActivity.buttonEffect(buttonTicket);

				// getDescription(false) restores the check mark that an earlier null-item bind may
				// have removed from this recycled row.
				final CheckedTextView description = holder.getDescription(false);
				description.setTag(data);
				description.setChecked(data.isChecked());
				description.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Cast the item into TimeData object
						TimeData rowData = (TimeData) v.getTag();

						// Update the display with this time record
						updateRecordInfo(rowData.getRecordIndx());

						// Toggle the check state of the checkbox
						rowData.toggleChecked();

						// Make the change (repaint) platform effect
						adapter.notifyDataSetChanged();

						// Re-evaluates the delete and unflag buttons for the new tick set.
						setEnabledelBtn();

					}
				});

				description.setText(data.getTimeValue() + " " + data.getName());

				// Cost code -1 or a positive id is shown as a normal entry with both buttons. Cost
				// code -2 gets a second colour with the buttons hidden. Any other value gets a
				// third colour and an Invalid Task# prefix.
				if (data.getCostCodeId() == -1 || data.getCostCodeId() > 0) {
					description.setTextColor(Color.parseColor("#2d9b47"));
					buttonTicket.setVisibility(View.VISIBLE);
					buttonWorkNote.setVisibility(View.VISIBLE);

				} else if (data.getCostCodeId() == -2) {
					description.setTextColor(Color.parseColor("#e11e26"));
					buttonTicket.setVisibility(View.INVISIBLE);
					buttonWorkNote.setVisibility(View.INVISIBLE);
				} else {
					description.setTextColor(Color.parseColor("#ff00ff"));
					description.setText(data.getTimeValue() + " Invalid Task# " + data.getName());

				}

				// display text
				TextView empMgrTV = holder.getEmpMgrTV();
				empMgrTV.setText(data.getEmpMgr());

				// The parent is the ListView, so its own checked state is matched to the TimeData
				// tick on each bind.
				ListView lv = (ListView) parent;
				lv.setItemChecked(position, data.isChecked());
			}

			return row;
		}
	}

	/**
	 * Caches a row's child views, looking each one up with findViewById on first use only.
	 */
	private class ViewHolder {
		private CheckedTextView description = null;
		private ImageButton noteButton = null;
		private ImageButton ticketButton = null;
		private TextView empMgrTV = null;
		private final View mRow;

		public ViewHolder(View row) {
			this.mRow = row;
		}

		public ImageButton getNoteButton() {
			if (null == noteButton) {
				noteButton = (ImageButton) mRow.findViewById(R.id.SpotCheckActivitiBtnWorkNotes);

			}
			return noteButton;
		}

		public ImageButton getTicketButton() {
			if (null == ticketButton) {
				ticketButton = (ImageButton) mRow.findViewById(R.id.SpotCheckActivitiTicket);
			}
			return ticketButton;
		}

		/**
		 * Switches the check mark drawable on every call: true sets the empty drawable and false
		 * sets the check drawable.
		 */
		public CheckedTextView getDescription(Boolean removeBox) {
			if (null == description) {
				description = (CheckedTextView) mRow.findViewById(R.id.checked_text_entry_small);
			}
			if (removeBox) {
				description.setCheckMarkDrawable(R.drawable.empty);
			} else {
				description.setCheckMarkDrawable(R.drawable.check_small);
			}
			return description;
		}

		public TextView getEmpMgrTV() {
			if (null == empMgrTV) {
				empMgrTV = (TextView) mRow.findViewById(R.id.text_view_emp_mgr);
			}
			return empMgrTV;
		}
	}

	/**
	 * Per-row view model. recordIndx is the row's position in both listData and timeRecList, and
	 * checked is the tick state that the bulk actions read.
	 */
	protected class TimeData {
		private int recordIndx;
		private String name;
		private boolean checked;
		private String timeValue;
		private int costCodeId;
		public int locationId;
		public int equipmentId;
		private String empMgr;

		public TimeData(int recordIndx, String name, boolean checked, String timeValue, int costCodeId, String empMgr) {
			this.recordIndx = recordIndx;
			this.name = name;
			this.checked = checked;
			this.timeValue = timeValue;
			this.empMgr = empMgr;
			setCostCodeId(costCodeId);
		}

		private int getRecordIndx() {
			return recordIndx;
		}

		private String getName() {
			return name;
		}

		public boolean isChecked() {
			return checked;
		}

		private String getTimeValue() {
			return timeValue;
		}

		private void toggleChecked() {
			checked = !checked;
		}

		public void setCostCodeId(int costCodeId) {
			this.costCodeId = costCodeId;
		}

		public int getCostCodeId() {
			return costCodeId;
		}

		private String getEmpMgr() {
			return empMgr;
		}
	}

	/**
	 * For each of the company's three custom lists that is in use, sets the label from the company
	 * and looks up the item by list number and id. The row is shown with the item's name, or
	 * collapsed to height 0 when no item is found. A list the company does not use keeps whatever
	 * height and text it had.
	 */
	private void displayCustomUseInfo(int cl1Id, int cl2Id, int cl3Id) {

		CompanyManager cmpMgr = CompanyManager.getInstance(this);
		Company cmp = cmpMgr.findCompanyById(ClockState.getInstance(this).getCompanyId());
		// for 3 CLs
		ViewGroup.LayoutParams lp = mLayoutCL1.getLayoutParams();
		// For example, if the company uses list 1 but cl1Id matches no item, the label is set and
		// the row is still collapsed.
		if (cmp.getUseCustomList1() != 0) {
			mTxtCL1Label.setText(cmp.getCustomList1Label() + ":");

			CustomList cl = CustomListManager.getInstance(this).getCustomListItem(1, cl1Id);
			if (cl != null) {
				mTxtCL1Value.setText(cl.getName());
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				lp.height = 0;
			}
		}
		mLayoutCL1.setLayoutParams(lp);

		ViewGroup.LayoutParams lp2 = mLayoutCL2.getLayoutParams();
		if (cmp.getUseCustomList2() != 0) {
			mTxtCL2Label.setText(cmp.getCustomList2Label() + ":");

			CustomList cl = CustomListManager.getInstance(this).getCustomListItem(2, cl2Id);
			if (cl != null) {
				mTxtCL2Value.setText(cl.getName());
				lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				lp2.height = 0;
			}
		}
		mLayoutCL2.setLayoutParams(lp2);

		ViewGroup.LayoutParams lp3 = mLayoutCL3.getLayoutParams();
		if (cmp.getUseCustomList3() != 0) {
			mTxtCL3Label.setText(cmp.getCustomList3Label() + ":");

			CustomList cl = CustomListManager.getInstance(this).getCustomListItem(3, cl3Id);
			if (cl != null) {
				mTxtCL3Value.setText(cl.getName());
				lp3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				lp3.height = 0;
			}
		}
		mLayoutCL3.setLayoutParams(lp3);

	}

	/**
	 * Returns the job shared by all ticked records, or ClockState's temporary job id as soon as
	 * two differ, and 0 when nothing is ticked. For example, jobs 4 and 4 give 4, while jobs 4 and
	 * 9 give the temporary job id. A job id of 0 on a record is not kept, so the next record's job
	 * is taken.
	 */
	private int getSelLocId() {
		int locId = 0;

		for (int i = 0; i < listData.size(); i++) {
			TimeData data = listData.elementAt(i);
			if (data != null && data.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					if (locId == 0) {
						locId = record.getJobId();
					} else if (locId != record.getJobId()) {
						ClockState cs = ClockState.getInstance(myContext);
						locId = cs.getTempJobId();
						break;
					}
				}
			}
		}

		return locId;
	}

	/**
	 * True when every ticked record's job has the same cost code list as the first ticked record's
	 * job, and also true when nothing is ticked. Lists are compared by size and by finding each id
	 * of the first list in the other. For example, {10, 11} against {11, 10} passes, and {10, 11}
	 * against {10, 12} fails.
	 */
	private boolean isUniqLocRestriction() {
		Vector<JobCostCode> tmpList = null;
		for (int i = 0; i < listData.size(); i++) {
			TimeData data = listData.elementAt(i);
			if (data != null && data.isChecked()) {
				TimeRecord record = timeRecList.elementAt(i);
				if (record != null) {
					if (tmpList == null) {
						tmpList = CostCodeManager.getInstance(this).getJobCostCodeList(record.getJobId());
					} else {
						Vector<JobCostCode> validCostCodes = CostCodeManager.getInstance(this).getJobCostCodeList(
								record.getJobId());

						if (tmpList.size() != validCostCodes.size()) {
							return false;
						}
						// The sizes are equal here, so bounding the inner loop by tmpList.size()
						// also covers validCostCodes.
						for (int j = 0; j < tmpList.size(); j++) {
							boolean match = false;
							for (int k = 0; k < tmpList.size(); k++) {
								if (tmpList.get(j).getCostCodeId() == validCostCodes.get(k).getCostCodeId()) {
									match = true;
									break;// of k loop
								}
							}
							if (!match) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Edits the ticket text of the row's record in a dialog capped at 100 characters. On OK the
	 * text is set on the in-memory record before saving, so a failed update still leaves it
	 * changed there. A return of more than 0 from updateTicket counts as saved.
	 */
	private void addTicket(TimeData data) {
		final TimeRecord rec = timeRecList.elementAt(data.getRecordIndx());
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.ticket_number_));

		final EditText input = new EditText(this);
		input.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		input.setLayoutParams(lp);

		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		input.setText(rec.getTicket());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String tmp = input.getText().toString();
				if (tmp == null)
					tmp = "";
				rec.setTicket(tmp);

				TimeRecordManager mgr = TimeRecordManager.getInstance(myContext);
				int ret = mgr.updateTicket(rec);
				if (ret > 0) {
					Toast.makeText(myContext, getResources().getString(R.string.ticket_number_saved), Toast.LENGTH_SHORT)
							.show();
					dialog.cancel();
				} else {
					Toast.makeText(myContext, getResources().getString(R.string.failed_to_save_ticket_number),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	/**
	 * Edits the work note of the row's record the same way as addTicket, with a 254-character cap
	 * and updateWorkNote as the save call.
	 */
	private void addWorkNote(TimeData data) {
		final TimeRecord rec = timeRecList.elementAt(data.getRecordIndx());
		final String workNote = rec.getWorkNote();
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.work_note_));

		final EditText input = new EditText(this);
		input.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(254) });
		input.setLayoutParams(lp);

		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		input.setText(workNote);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String tmp = input.getText().toString();
				if (tmp == null)
					tmp = "";
				rec.setWorkNote(tmp);

				TimeRecordManager mgr = TimeRecordManager.getInstance(myContext);
				int ret = mgr.updateWorkNote(rec);
				if (ret > 0) {
					Toast.makeText(myContext, getResources().getString(R.string.note_saved), Toast.LENGTH_SHORT).show();
					dialog.cancel();
				} else {
					Toast.makeText(myContext, getResources().getString(R.string.failed_to_save_note),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	/**
	 * Tints a button's background while it is pressed and clears the tint on any later touch
	 * action, including moves. Returning false leaves the event unconsumed, so the button's click
	 * listener still runs.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				default: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				return false;
			}
		});
	}

}
