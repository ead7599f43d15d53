/*
 * Shows the time records fetched for the active employee as a checkable list, lets the user edit a
 * work note and a ticket number on each record, and on Accept stamps employee sign-off on checked
 * records and clears it on the rest. onCreate loads the records through fillListAdapter, which
 * fills two parallel vectors: listData for display and timeRecList for the stored records. Accept
 * goes through ShowPenSignature. When pen signatures are enabled, a signature screen returns
 * through onActivityResult, which may start a sync service before updateEmpTimeRecords writes the
 * records, returns the record ids and finishes. Sync progress broadcasts received between onResume
 * and onPause drive one shared progress dialog.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.EquipmentManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.SystemManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.util.UtilsMisc;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ApproveRecordsActivity extends Activity {

	/**
	 * Extra key of the result intent; it holds the comma-separated record ids on success, and an
	 * empty string when no record list could be loaded.
	 */
	public static final String PRIMARY_IDS = "PRIMARY_IDS";

	/**
	 * Id that createDialog turns into the progress dialog; any other id, such as
	 * SUCCESSFULL_DIALOG, falls to its default branch and shows nothing.
	 */
	private final static int DIALOG_REGISTER_DEVICE = 4;
	private static final int SUCCESSFULL_DIALOG = 2;
	/**
	 * Request code passed to the pen signature screen and checked again in onActivityResult.
	 */
	private static final int REQUEST_EMP_AUTHENTICATE = 1;

	private AllocateTimeAdapter adapter;

	/**
	 * Display rows; element i always describes timeRecList element i, because fillListAdapter adds
	 * to both in the same loop pass and each TimeData keeps i as its record index.
	 */
	private final Vector<TimeData> listData = new Vector<TimeData>();
	private final Vector<TimeRecord> timeRecList = new Vector<TimeRecord>();
	private ListView mListTimes;
	private TextView tvEmployeeName;
	private Button btnAccept;

	/**
	 * Stays -1 until onCreate reads the active employee; onActivityResult takes the single-signer
	 * path only when this is positive.
	 */
	private int selEmployeeId = -1;

	private Button btnSelectAllRecords;
	/**
	 * Tracks the select-all toggle; it flips on every press of that button and does not follow
	 * individual row checks.
	 */
	private boolean isOnSelAll = false;

	/**
	 * Approved count shown in tvApproved; it is seeded from records that already have a sign-off
	 * year, then moved by toggleChecked and selectAllHandler.
	 */
	int nApproved = 0;
	private TextView tvApproved;
	int totalRecords = 0;
	String totalTime = "";

	// Comma-separated ids of all time records shown in the list.
	String strAllTimeRecIds = new String();

	/**
	 * Set from the signature result, or forced true when pen signatures are off;
	 * updateEmpTimeRecords stamps checked rows only while this is true, and otherwise resets
	 * sign-off on every row.
	 */
	private boolean isSignatureApproved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_records);
		setupViews();

		// The active id is expected to match a stored employee, since the result of
		// findEmployeeById is used directly.
		selEmployeeId = ClockState.getInstance(this).getActiveEmployeeId();
		Employee emp = EmployeeManager.getInstance(this).findEmployeeById(
				selEmployeeId);
		tvEmployeeName.setText(emp.getFullNameWithFirstLast());
		fillListAdapter(selEmployeeId);

	}

	/**
	 * Loads the records, computes the header totals and builds the display rows; a null list ends
	 * the activity at once with RESULT_CANCELED and empty ids.
	 */
	private void fillListAdapter(int employeeId) {
		List<TimeRecord> tmpList = TimeRecordManager.getInstance(this)
				.getAllTimeRecordAsList(0, 0, 0,employeeId, false);
		if (tmpList == null) {
			Intent intent = new Intent();
			intent.putExtra(PRIMARY_IDS, "");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			return;
		}

		totalTime = TimeRecordManager.getInstance(this).totalTimeFromRecords(
				tmpList);
		totalRecords = tmpList.size();
		// Appends "id," for each record, then drops the trailing comma, so ids 5, 8 and 9 give
		// "5,8,9"; with no records the buffer stays empty and strAllTimeRecIds keeps its empty
		// initial value.
		StringBuilder strBuffer = new StringBuilder();
		for (TimeRecord tr : tmpList) {
			strBuffer.append(tr.getId() + ",");
			// A record counts as already approved when its sign-off year is set.
			if (tr.getEmpSignOffYear() > 0)
				nApproved++;
		}
		setTVApprovedText();
		if (strBuffer.toString().length() > 1) {
			strAllTimeRecIds = UtilsMisc.removeLastChar(strBuffer.toString());
		}
		System.out.println("ALL RECORDS IN LIST: " + strAllTimeRecIds);
		listData.clear();
		timeRecList.clear();

		String time;

		String costCode;

		// i counts only non-null records, so it matches the position each pair gets in listData
		// and timeRecList even when null entries are skipped.
		int i = 0;
		for (TimeRecord rec : tmpList) {
			if (rec == null)
				continue;

			time = rec.getCurrentRecordTimeAsString();

			// Cost code id -1 marks a clock-in row and -2 a clock-out row; other ids are looked
			// up, and an id with no match shows as an empty name.
			if (rec.getCostCodeId() == -1) {
				costCode = "IN";
			} else {
				if (rec.getCostCodeId() == -2) {
					costCode = "OUT";
				} else {
					CostCode cCode = CostCodeManager.getInstance(this)
							.findCostCodeByID(rec.getCostCodeId());
					costCode = (cCode != null) ? cCode.getName() : "";
				}
			}

			Employee empObj = EmployeeManager.getInstance(this)
					.findEmployeeById(rec.getEmployeeId());
			String empName = "";
			if (empObj != null) {
				empName = empObj.getFullNameWithLastNameFirst();
			}

			// Records without a positive job id show the fixed text "SAMPLE LOCATION".
			String jobName = rec.getJobId() > 0 ? JobManager.getInstance(this)
					.findJobNameById(rec.getJobId(), true) : "SAMPLE LOCATION";

			String customListStr = CustomListManager.getInstance(this)
					.getCustomListFromTimeRecord(rec);
			// The row starts checked when the record already carries an employee sign-off id.
			boolean empSignOff = rec.getEmployeeSignOffId() > 0;

			// The date is passed as an empty string, so rows show the time after a single space;
			// the last argument is replaced right after by the Mgr/Emp marker.
			TimeData sData = new TimeData(i, "", time, costCode, empSignOff,
					rec.getCostCodeId(), empName, customListStr,
					UtilsMisc.replaceNullWithMessage(EquipmentManager
							.getInstance(this).findEquipmentNameByID(
									rec.getEquipmentId()), ""), jobName, "");
			sData.setEmpMgr(empMrgString(rec));
			listData.addElement(sData);
			// Add the time record to its associated vector. This is so we can
			// access more info from the time record later.
			timeRecList.addElement(rec);

			i++;
		}

		adapter = new AllocateTimeAdapter(this,
				R.layout.checked_list_approve_records, listData);
		mListTimes.setAdapter(adapter);

	}

	/**
	 * Builds the header line from total time, record count and approved count, joined with the
	 * localized label strings.
	 */
	public void setTVApprovedText() {
		tvApproved.setText(getResources().getString(R.string.total_time_)
				+ totalTime
				+ getResources().getString(R.string._total_) + totalRecords
				+ getResources().getString(R.string._approved_) + nApproved);
	}

	private void setupViews() {
		// Get all ui components here
		mListTimes = (ListView) findViewById(R.id.list_allocate_time);
		tvEmployeeName = (TextView) findViewById(R.id.tvEmployeeName);
		btnSelectAllRecords = (Button) findViewById(R.id.btnSelectAll);
		tvApproved = (TextView) findViewById(R.id.tvApproved);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnAccept.setBackgroundColor(Color.parseColor("#2d9b47"));// Green
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPenSignature();
			}
		});

		// Each press flips isOnSelAll, checks or unchecks every row, and swaps the button
		// background to show the new state.
		btnSelectAllRecords.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (isOnSelAll) {
					isOnSelAll = false;
					selectAllHandler(false);
					btnSelectAllRecords
							.setBackgroundResource(R.drawable.button_black_border);
				} else {
					isOnSelAll = true;
					selectAllHandler(true);
					btnSelectAllRecords
							.setBackgroundResource(R.drawable.button_black_border_on);
				}
			}
		});

		// Multiple choice mode lets the ListView keep its own per-position checked state, which
		// getView sets from each TimeData on every bind.
		mListTimes.setItemsCanFocus(true);
		mListTimes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListTimes.setOnItemClickListener(listItemClickListener);
	}

	/**
	 * Sets the approved count to all records or to zero rather than counting the rows that
	 * changed; with 4 rows and 1 checked, select all shows 4 and clearing shows 0.
	 */
	protected void selectAllHandler(boolean bChecked) {
		int size = listData.size();
		if (bChecked) {
			nApproved = totalRecords;
			setTVApprovedText();
		} else {
			nApproved = 0;
			setTVApprovedText();
		}
		for (int i = 0; i < size; i++) {
			listData.elementAt(i).setChecked(bChecked);
			adapter.notifyDataSetChanged();
		}
	}

	private final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// getItemAtPosition returns the adapter's TimeData, so toggling it changes the same
			// object that later drives sign-off.
			TimeData data = (TimeData) parent.getItemAtPosition(position);
			data.toggleChecked();
		}
	};

	/**
	 * Opens a dialog prefilled with the record's ticket, with input capped at 100 characters; Ok
	 * saves the text, and a positive updateTicket result counts as success.
	 */
	private void addTicket(TimeData sData) {

		final TimeRecord timeRec = timeRecList.elementAt(sData.getRecordIndx());

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.ticket_number_));
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		input.setTextColor(Color.BLACK);
		input.setLayoutParams(lp);
		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		input.setText(timeRec.getTicket());
		alert.setView(input);
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						String val = input.getText().toString();
						// The ticket is set on the in-memory record before saving, so the record
						// holds the new text even when the update reports zero rows.
						timeRec.setTicket(val != null ? val : "");

						boolean bUpdated = TimeRecordManager.getInstance(
								ApproveRecordsActivity.this).updateTicket(
								timeRec) > 0 ? true : false;

						if (bUpdated) {
							Toast.makeText(
									ApproveRecordsActivity.this,
									getResources().getString(
											R.string.ticket_number_saved),
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						} else {
							Toast.makeText(
									ApproveRecordsActivity.this,
									getResources().getString(
											R.string.failed_to_save_ticket_number),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Works like addTicket but for the work note, with input capped at 254 characters and colored
	 * buttons.
	 */
	private void addWorkNote(TimeData data) {
		final TimeRecord timeRec = timeRecList.elementAt(data.getRecordIndx());
		String workNote = timeRec.getWorkNote();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.work_note_));
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(254) });
		input.setTextColor(Color.BLACK);
		input.setLayoutParams(lp);
		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		input.setText(workNote);
		alert.setView(input);
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						String val = input.getText().toString();
						timeRec.setWorkNote(val != null ? val : "");

						boolean bUpdated = TimeRecordManager
								.getInstance(ApproveRecordsActivity.this)
								.updateWorkNote(timeRec) > 0 ? true : false;
						if (bUpdated) {
							Toast.makeText(
									ApproveRecordsActivity.this,
									getResources()
											.getString(R.string.note_saved),
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						} else {
							Toast.makeText(
									ApproveRecordsActivity.this,
									getResources().getString(
											R.string.failed_to_save_note),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		// The buttons are fetched after show(), because AlertDialog.getButton returns them only
		// once the dialog has been created.
		Button nbutton = alertDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		nbutton.setBackgroundColor(Color.parseColor("#e11e26")); // Cancel button
																	// Red
		Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		pbutton.setBackgroundColor(Color.parseColor("#2d9b47")); // OK Bottom
																	// Green

	}

	/**
	 * One display row; checked is its approval state, seeded from the sign-off id and flipped by
	 * user actions, and recordIndx points into timeRecList.
	 */
	private class TimeData {
		private boolean checked;
		final String dateValue;
		final String timeValue;
		final String costCode;
		private int costCodeId;
		final String customList;
		final String asset;
		final String job;
		private String empMgr;
		private final int recordIndx;

		/**
		 * This object holds all of the data necessary for displaying the a
		 * single list item.
		 * 
		 * @param dateVal
		 *            - The date value of the item.
		 * @param timeVal
		 *            - The time value of the item.
		 * @param costCode
		 *            - The cost code value of the item.
		 * @param empSignedOff
		 * @param costCodeId
		 * @param empName
		 * @param customListStr
		 * @param assetName
		 * @param jobName
		 */
		public TimeData(int recordIndx, String dateVal, String timeVal,
				String costCode, boolean empSignedOff, int costCodeId,
				String empName, String customListStr, String assetName,
				String jobName, String empMgr) {

			dateValue = dateVal;
			timeValue = timeVal;
			this.costCode = costCode;
			// The initial check state comes from whether the record already has an employee
			// sign-off.
			checked = empSignedOff;
			this.costCodeId = costCodeId;
			customList = customListStr;
			asset = assetName;
			job = jobName;
			this.empMgr = empMgr;
			this.recordIndx = recordIndx;
		}

		private boolean isChecked() {
			return checked;
		}

		private void setChecked(boolean isChecked) {
			checked = isChecked;
		}

		private String getEmpMgr() {
			return empMgr;
		}

		/**
		 * Holds the Mgr/Emp text from empMrgString that the row shows.
		 */
		private void setEmpMgr(String isChecked) {
			empMgr = isChecked;
		}

		/**
		 * Adjusts nApproved before flipping, so a checked row decrements it and an unchecked row
		 * increments it; with 2 approved, unchecking a row shows 1.
		 */
		private void toggleChecked() {
			if (checked)
				nApproved--;
			else
				nApproved++;
			setTVApprovedText();
			checked = checked ? false : true;

		}

		public int getCostCodeId() {

			return costCodeId;
		}

		private int getRecordIndx() {

			return recordIndx;
		}
	}

	/**
	 * Binds TimeData rows onto the row layout, keeping a lazily filled ViewHolder in each row's
	 * tag.
	 */
	private class AllocateTimeAdapter extends ArrayAdapter<TimeData> {
		private final LayoutInflater mInflater;

		public AllocateTimeAdapter(Context context, int textViewResourceId,
				List<TimeData> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TimeData item = getItem(position);

			// Only new rows are inflated and tagged; reused rows keep their holder, which is why
			// each field below is set again on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.checked_list_approve_records, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			TextView tv = holder.getTVDateTime();
			tv.setText(item.dateValue + " " + item.timeValue);

			// Clock-in rows and rows with a real cost code are drawn in green, clock-out rows in
			// red; ids of 0 or below -2 leave the text color the view already had.
			if (item.getCostCodeId() == -1 || item.getCostCodeId() > 0) {
				tv.setTextColor(Color.parseColor("#2d9b47"));
			} else if (item.getCostCodeId() == -2) {
				tv.setTextColor(Color.parseColor("#e11e26"));
			}

			tv = holder.getTVJob();
			String job = item.job;
			StringBuilder buffer = new StringBuilder();
			// Wrap long job names every 30 characters unless in landscape
			if (job.length() > 30
					&& getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
				for (int x = 0; x < job.length(); x++) {
					final int val = 30;
					if (x % val == 0)
						buffer.append("\n");

					buffer.append(job.charAt(x));
				}
			} else {
				buffer.append(job);
			}
			tv.setText(buffer.toString());

			ImageButton imgBtnNote = holder.getNoteButton();
			// Clock-out rows hide the note button; other rows tag it with their TimeData so the
			// shared listener knows which record to edit.
			if (item.getCostCodeId() == -2) {
				imgBtnNote.setVisibility(View.INVISIBLE);
			} else {
				imgBtnNote.setVisibility(View.VISIBLE);
				imgBtnNote.setTag(item);
				imgBtnNote.setOnClickListener(btnNoteClick);
			}

			ImageButton imgBtnTicket = holder.getTicketButton();
			// Same rule as the note button: hidden on clock-out rows, tagged with the row's
			// TimeData otherwise.
			if (item.getCostCodeId() == -2) {
				imgBtnTicket.setVisibility(View.INVISIBLE);
			} else {
				imgBtnTicket.setVisibility(View.VISIBLE);
				imgBtnTicket.setTag(item);
				imgBtnTicket.setOnClickListener(btnTicketClick);
			}

			// Passing false always sets the small check mark drawable; the tag lets
			// chkBoxOnClickListener find this row's TimeData.
			CheckedTextView cb = holder.getCheckbox(false);
			cb.setTag(item);
			cb.setChecked(item.checked);
			cb.setOnClickListener(chkBoxOnClickListener);

			tv = holder.getCustomListTV();
			// Collapses the row to zero height when there is no custom list text. Row views are
			// recycled, so a row that has text shows the view again at its own height.
			if (item.customList == null || item.customList.length() == 0) {
				tv.setVisibility(View.GONE);
				tv.getLayoutParams().height = 0;
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv.setTextColor(Color.BLACK);
				tv.setText(item.customList);
			}

			tv = holder.getTVCostCode();
			tv.setTextColor(Color.BLACK);
			tv.setText(item.costCode);

			holder.getEmpMgrTV().setText(item.empMgr);

			tv = holder.getAssetTV();
			// Same collapse rule as the custom list view, applied to the asset name.
			if (item.asset == null || item.asset.length() == 0) {
				tv.setVisibility(View.GONE);
				tv.getLayoutParams().height = 0;
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv.setTextColor(Color.BLACK);
				tv.setText(item.asset);
			}

			// Copies the model's check into the ListView's per-position checked state, keeping the
			// two aligned on every bind.
			ListView lv = (ListView) parent;
			lv.setItemChecked(position, item.isChecked());

			return convertView;
		}

	}

	private View.OnClickListener btnNoteClick = new View.OnClickListener() {
		public void onClick(View v) {
			TimeData tData = (TimeData) v.getTag();
			addWorkNote(tData);
		}
	};

	private View.OnClickListener btnTicketClick = new View.OnClickListener() {
		public void onClick(View v) {

			TimeData tData = (TimeData) v.getTag();
			addTicket(tData);
		}
	};

	/**
	 * Toggles the row's TimeData, which also updates the approved count, then redraws all rows so
	 * the check mark follows.
	 */
	private View.OnClickListener chkBoxOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TimeData tData = (TimeData) v.getTag();
			tData.toggleChecked();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each getter calls findViewById only on its first use for the row and then returns the cached
	 * view.
	 */
	private class ViewHolder {

		private final View mRow;
		private CheckedTextView checkedTextView = null;
		private TextView customListTV = null;
		private TextView assetTV = null;
		private TextView tvCostCode = null;
		private TextView tvJob = null;
		private TextView tvDateTime = null;
		private ImageButton noteButton = null;
		private ImageButton ticketButton = null;
		private TextView empMgrTV = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public ImageButton getNoteButton() {

			if (noteButton == null) {

				noteButton = (ImageButton) mRow
						.findViewById(R.id.SpotCheckActivitiBtnWorkNotes);
			}

			return noteButton;
		}

		public ImageButton getTicketButton() {

			if (ticketButton == null) {

				ticketButton = (ImageButton) mRow
						.findViewById(R.id.SpotCheckActivitiTicket);
			}

			return ticketButton;
		}

		/**
		 * The check mark drawable is applied on every call, empty when hideMark is true and small
		 * check otherwise.
		 */
		public CheckedTextView getCheckbox(Boolean hideMark) {

			if (checkedTextView == null) {

				checkedTextView = (CheckedTextView) mRow
						.findViewById(R.id.checked_text_entry);
			}

			if (hideMark) {
				checkedTextView.setCheckMarkDrawable(R.drawable.empty);
			} else {
				checkedTextView.setCheckMarkDrawable(R.drawable.check_small);

			}

			return checkedTextView;
		}

		public TextView getCustomListTV() {

			if (customListTV == null) {

				customListTV = (TextView) mRow
						.findViewById(R.id.text_view_custom_list);
			}

			return customListTV;
		}

		public TextView getAssetTV() {

			if (assetTV == null) {

				assetTV = (TextView) mRow.findViewById(R.id.text_view_assets);
			}

			return assetTV;
		}

		public TextView getTVCostCode() {

			if (tvCostCode == null) {

				tvCostCode = (TextView) mRow
						.findViewById(R.id.text_view_costcode);
			}

			return tvCostCode;
		}

		public TextView getTVDateTime() {

			if (tvDateTime == null) {

				tvDateTime = (TextView) mRow.findViewById(R.id.tvDateTime);
			}

			return tvDateTime;
		}

		public TextView getTVJob() {

			if (tvJob == null) {

				tvJob = (TextView) mRow.findViewById(R.id.tvJob);
			}

			return tvJob;
		}

		public TextView getEmpMgrTV() {

			if (empMgrTV == null) {

				empMgrTV = (TextView) mRow.findViewById(R.id.text_view_emp_mgr);
			}

			return empMgrTV;
		}

	}

	/**
	 * Compares display width and height: equal means square, narrower means portrait, otherwise
	 * landscape; only landscape skips job name wrapping.
	 */
	private int getScreenOrientation() {

		Display getOrient = this.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;

		if (getOrient.getWidth() == getOrient.getHeight()) {

			orientation = Configuration.ORIENTATION_SQUARE;
		} else if (getOrient.getWidth() < getOrient.getHeight()) {

			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {

			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}

		return orientation;
	}

	/**
	 * Gives "Mgr" or "Emp" when only that sign-off id is positive, "Mgr\nEmp" when both are, and
	 * an empty string when neither is.
	 */
	public static String empMrgString(TimeRecord tr) {

		String val = "";
		if (tr.getManagerSignOffId() > 0)
			val = "Mgr";

		if (tr.getEmployeeSignOffId() > 0) {

			if (val.length() > 0)
				val += "\n";

			val += "Emp";
		}

		return val;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// Only an OK result from the signature screen is handled; any other result goes straight
		// to super with no change.
		if (requestCode == REQUEST_EMP_AUTHENTICATE
				&& resultCode == Activity.RESULT_OK) {

			Bundle recoveredBundle = data.getExtras();
			int empSignOffId = 0;

			isSignatureApproved = false;
			if (recoveredBundle != null) {
				isSignatureApproved = recoveredBundle
						.getBoolean("is_signature_approved");
				empSignOffId = recoveredBundle.getInt("empSignOffId", 0);
			}

			// The signature sync runs only when the signature is approved and ClockState holds a
			// last signature; the record update further down runs either way.
			if (isSignatureApproved
					&& ClockState.getInstance(this).getLastSignature() != null) {
				// With an active employee id, that employee is the signer.
				if (selEmployeeId > 0) {

					createSignatureFile(selEmployeeId);

				} else {

					// Looks for one employee shared by all checked rows, starting from the id the
					// signature screen returned when it is nonzero; checked rows of employees 7, 7
					// and 7 give 7, while 7 and 9 stop the loop and fall back to the active
					// employee.
					boolean bBreak = false;

					for (int i = 0; i < listData.size(); i++) {

						TimeData sData = listData.elementAt(i);
						if (sData != null && sData.isChecked()) {

							TimeRecord rec = timeRecList.elementAt(i);
							if (rec != null) {

								if (empSignOffId == 0) {
									// no employee chosen yet, take the row's
									empSignOffId = rec.getEmployeeId();
								} else {
									// not the same employee
									if (empSignOffId != rec.getEmployeeId()) {
										bBreak = true;
										break;
									}
								}
							}
						}
					}

					if (bBreak) {
						empSignOffId = 0;
					}

					if (empSignOffId != 0) {

						createSignatureFile(empSignOffId);
					} else {

						createSignatureFile(ClockState.getInstance(this)
								.getActiveEmployeeId());
					}
				}
			}

			// A missing signer becomes the active employee; updateEmpTimeRecords then runs even
			// without approval, in which case it resets sign-off on every row.
			if (empSignOffId == 0) {
				empSignOffId = ClockState.getInstance(this)
						.getActiveEmployeeId();
			}

			updateEmpTimeRecords(empSignOffId);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without pen signature capability, approval is assumed and the records are updated at once
	 * under the active employee.
	 */
	private void ShowPenSignature() {

		if (SystemManager.getInstance(this).getSystemRecord()
				.isPenSignatureCapable()) {
			startActivityForResult(new Intent(this, PenSignatureActivity.class),
					REQUEST_EMP_AUTHENTICATE);
		} else {

			isSignatureApproved = true;
			updateEmpTimeRecords(ClockState.getInstance(this)
					.getActiveEmployeeId());
		}

	}

	/**
	 * Starts a sync only when a network is connected or connecting, choosing the HTTP or the other
	 * service from ClockState and opening the progress dialog that its broadcasts update; with no
	 * network only a toast is shown.
	 */
	private void createSignatureFile(int empSignOffId) {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

			Intent intsync;
			if (ClockState.getInstance(this).isUseHttpSyncMethod()) {
				intsync = new Intent(this, SyncServiceHttp.class);
			} else {
				intsync = new Intent(this, SyncService.class);
			}
			// 3 = employee signature sync action
			intsync.putExtra("userAction", 3);
			intsync.putExtra("employeeId", empSignOffId);
			startService(intsync);
			createDialog(DIALOG_REGISTER_DEVICE);

		} else {

			Toast.makeText(this, "No Connection Found - Try again later.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters both receivers registered in onResume, keeping each registration paired with
		// one removal; only SyncService is stopped here.
		stopService(new Intent(this, SyncService.class));
		unregisterReceiver(syncStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				syncServiceHttpMain);
	}

	/**
	 * Receives broadcasts from SyncService; both receivers pass the intent to showProgress.
	 */
	BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showProgress(intent);
		}
	};

	/**
	 * Receives the HTTP sync broadcasts through LocalBroadcastManager.
	 */
	BroadcastReceiver syncServiceHttpMain = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showProgress(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Both receivers are registered here and removed in onPause, so progress is shown only
		// while the activity is in the foreground.
		registerReceiver(syncStatusReceiver, new IntentFilter(
				"com.galleto.android.SyncServer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncServiceHttpMain,
				new IntentFilter("com.galleto.android.http.SyncServerHttp"));
	}

	/**
	 * Codes carried in the "progress" extra: -2 resets the bar, -3 completes, -1 reports an error,
	 * and any other value is a position on a bar of 0 to 100.
	 */
	private static final int ERROR_VALUE_PROGRESS_BAR = -1;
	private static final int COMPLETE_VALUE_PROGRESS_BAR = -3;
	private static final int MAX_VALUE_PROGRESS_BAR = 100;
	private static final int NEW_PROGRESS_BAR = -2;
	private ProgressDialog dialog;
	private int progress;

	/**
	 * Every broadcast first makes sure a dialog exists, so a message after completion opens a new
	 * one; completion and error dismiss and null the shared dialog so the next sync starts fresh.
	 */
	protected void showProgress(Intent intent) {
		progress = intent.getIntExtra("progress", 0);

		String message = intent.getStringExtra("message");
		createDialog(DIALOG_REGISTER_DEVICE);
		if (progress == NEW_PROGRESS_BAR) {
			dialog.setProgress(0);
			dialog.setMessage("");
		} else if (progress == COMPLETE_VALUE_PROGRESS_BAR) {
			dialog.setProgress(progress);
			dialog.setMessage(message);
			dialog.dismiss();
			dialog = null;
		} else if (progress == ERROR_VALUE_PROGRESS_BAR) {
			dialog.setMessage(message);
			dialog.dismiss();
			dialog = null;
		} else {
			dialog.setProgress(progress);
			dialog.setMessage(message);
		}
	}

	/**
	 * Creates and shows the single progress dialog only when none exists, so repeated calls reuse
	 * the open one.
	 */
	void createDialog(int id) {
		switch (id) {
		case DIALOG_REGISTER_DEVICE:
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setMax(MAX_VALUE_PROGRESS_BAR);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(true);
				dialog.setMessage("");
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Walks listData and timeRecList together by index; checked rows get the signer and a
	 * timestamp only while isSignatureApproved is true, and all other rows have their sign-off
	 * reset and saved.
	 */
	private void updateEmpTimeRecords(int empSignOffId) {
		// Timestamp...
	    Calendar dtmNow = Calendar.getInstance();
	     
		for (int i = 0; i < listData.size(); i++) {

			TimeData sData = listData.elementAt(i);
			TimeRecord rec = timeRecList.elementAt(i);
			if (sData != null) {
				if (sData.isChecked() && isSignatureApproved) {
					if (rec != null) {
						// Without a signing employee, the record's own employee signs off
						rec.setEmployeeSignOffId(empSignOffId == 0 ? rec.getEmployeeId() : empSignOffId);
						rec.setEmpSignOffYear((short) dtmNow.get(Calendar.YEAR));
						rec.setEmpSignOffMonth((short) (dtmNow.get(Calendar.MONTH) + 1));
						rec.setEmpSignOffDay((short) dtmNow.get(Calendar.DAY_OF_MONTH));
						rec.setEmpSignOffHour((short) dtmNow.get(Calendar.HOUR_OF_DAY));
						rec.setEmpSignOffMinutes((short) dtmNow.get(Calendar.MINUTE));
						rec.setEmpSignOffSeconds((short) dtmNow.get(Calendar.SECOND));
						TimeRecordManager.getInstance(this).updateTimeRecord(rec);
						sData.setEmpMgr(empMrgString(rec));
						adapter.notifyDataSetChanged();
					}
				} else {
					// Reached by unchecked rows, or by every row when the signature was not
					// approved; all sign-off fields go back to zero and are saved.
					rec.setEmployeeSignOffId(0);
					rec.setEmpSignOffYear((short) 0);
					rec.setEmpSignOffMonth((short) 0);
					rec.setEmpSignOffDay((short) 0);
					rec.setEmpSignOffHour((short) 0);
					rec.setEmpSignOffMinutes((short) 0);
					rec.setEmpSignOffSeconds((short) 0);
					TimeRecordManager.getInstance(this).updateTimeRecord(rec);
					adapter.notifyDataSetChanged();
				}
			}

		}
		// SUCCESSFULL_DIALOG hits createDialog's default branch, so no dialog opens; the activity
		// then returns RESULT_OK with every listed id and finishes.
		createDialog(SUCCESSFULL_DIALOG);
		Intent data = new Intent();
		data.putExtra(PRIMARY_IDS, strAllTimeRecIds);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
