/*
 * Lists stored clock punches for a chosen date range and employee, lets the user tick rows, and
 * stamps the ticked records with a manager or employee sign-off. Picking a date in either date
 * dialog rebuilds the employee spinner, and the spinner's selection rebuilds the row list and the
 * total hours through fillListAdapter. The row list listData and the record list timeRecList are
 * filled together, so the same index names the same punch in both, and every approval step walks
 * them in step. Approval first goes through a PIN or signature activity, and its result in
 * onActivityResult triggers a signature upload through a sync service plus the database update.
 * Sync progress arrives as broadcasts that drive one shared progress dialog.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.SystemManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.http.SyncServiceHttp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The handlers below need the views and lists that setupViews creates from onCreate.
 * selectAllHandler and the approval updates also call adapter, which fillListAdapter creates.
 */
public class ApproveTimeActivity extends Activity {

    /**
     * Ids passed to createDialog. They share one switch with the date and progress dialog ids, so
     * each must stay distinct from those.
     */
    private static final int UNSUCCESSFULL_DIALOG = 3;
    private static final int SUCCESSFULL_DIALOG = 2;

    /**
     * Request codes for startActivityForResult, read back in onActivityResult. The employee code
     * is used by both the PIN screen and the signature screen.
     */
    private static final int REQUEST_MRG_AUTHENTICATE = 2;
    private static final int REQUEST_EMP_AUTHENTICATE = 1;

    protected static final int DATE_DIALOG_START_ID = 0;
    protected static final int DATE_DIALOG_END_ID = 1;
    /**
     * Sentinel values of the broadcast "progress" extra, checked in showProgress. Other values are
     * shown against the dialog maximum of 100. The max and complete values are both -3, so either
     * one ends the dialog.
     */
    private static final int MAX_VALUE_PROGRESS_BAR = -3;
    private static final int COMPLETE_VALUE_PROGRESS_BAR = -3;
    private static final int ERROR_VALUE_PROGRESS_BAR = -1;
    private static final int NEW_PROGRESS_BAR = -2;
    /**
     * Dialog id for the shared sync progress dialog.
     */
    private static final int DIALOG_REGISTER_DEVICE = 4;
    private static final int DIALOG_SET_TYPE_SIGNATURE = 6;


    private Button mBtnNext;
    private Button mBtnPrevious;
    private Button mBtnSelectAll;
    private Button mBtnMgrApprove;
    private Button mBtnEmpApprove;
    private Button mBtnSetDateStart;
    private Button mBtnSetDateEnd;

    /**
     * Selected range in Calendar form. Months run 0 to 11, so they are shifted by one wherever
     * they meet the 1-based months stored in time records.
     */
    private int mYearEnd;
    private int mYearStart;
    private int mMonthEnd;
    private int mMonthStart;
    private int mDayEnd;
    private int mDayStart;

    private Spinner mSpinnerEmployee;
    private ListView mListTimes;
    private TextView mTxtTotal;

    /**
     * Rows shown in the list, built in fillListAdapter. Element i always describes timeRecList
     * element i, and TimeData.recordIndx holds that same index.
     */
    private final Vector<TimeData> listData = new Vector<ApproveTimeActivity.TimeData>();
    /**
     * Records behind the rows, in the same order as listData. The approval code changes and saves
     * these objects.
     */
    private final Vector<TimeRecord> timeRecList = new Vector<TimeRecord>();
    private AllocateTimeAdapter adapter;
    /**
     * Target state of the next Select All tap. fillListAdapter clears it, so the first tap after a
     * reload ticks every row.
     */
    private boolean selectAllModeOn;

    /**
     * Spinner position of the chosen employee. Position 0 is the All Employees entry that
     * fillEmployeeAdapter prepends, and fillListAdapter treats it as no filter.
     */
    private int selEmpIndx;

    /**
     * Employees with records in the range, plus the placeholder at index 0. The list is replaced
     * on every date change.
     */
    private Vector<Employee> employees;

    /**
     * Set from the authentication result or, when no pen signature is possible, directly by the
     * approve buttons.
     */
    private boolean isSignatureApproved = false;
    protected int selEmployeeId;

    /**
     * Sync progress dialog. Null means none is shown; showProgress resets it to null after
     * dismissing it, so the next broadcast builds a fresh one.
     */
    private ProgressDialog dialog;

    /**
     * Last progress value read from a sync broadcast.
     */
    private int progress;

    private ArrayAdapter<Employee> spinnerEmpAdapter;


    /**
     * Callback received when a date is set in the start date DatePickerDialog.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetStartListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Stores the picked start date and reloads the employees for the new range.
                    // Nothing keeps it before the end date; if it falls after the end, every
                    // record fails the range test in fillListAdapter and the list is empty.
                    mYearStart = year;
                    mMonthStart = monthOfYear;
                    mDayStart = dayOfMonth;
                    updateDisplayStart();


                    fillEmployeeAdapter();

                }
            };

    /**
     * Callback received when a date is set in the end date DatePickerDialog.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetEndListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYearEnd = year;
                    mMonthEnd = monthOfYear;
                    mDayEnd = dayOfMonth;
                    updateDisplayEnd();
                    // Reloading the employees resets the spinner to All Employees, so a date
                    // change always drops any single-employee filter.
                    fillEmployeeAdapter();

                }
            };

    private final OnClickListener btnSetDateStartClickListener =
            new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createDialog(DATE_DIALOG_START_ID);
                }
            };

    private final OnClickListener btnSetDateEndClickListener =
            new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createDialog(DATE_DIALOG_END_ID);
                }
            };

    private final OnClickListener btnNextClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            nextEmpHandler();
        }
    };
    private final OnClickListener btnPreviousClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            previousEmpHandler();
        }
    };


    private final OnClickListener btnSelectAllClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectAllHandler();
        }
    };

    private final OnClickListener btnMgrApproveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            managerApprove();
        }
    };

    private final OnClickListener btnEmpApproveClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            employeeApprove();

        }
    };

    private final OnItemSelectedListener employeeSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The employee id and position are stored before the reload because fillListAdapter
            // filters on both. For the placeholder at position 0, the filter goes by position, not
            // by id.
            Employee employee = (Employee) parent.getSelectedItem();
            selEmployeeId = employee.getEmployeeId();
            selEmpIndx = position;
            fillListAdapter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Receives progress from SyncService through a global broadcast. It is registered in onResume
     * and removed in onPause.
     */
    BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            showProgress(intent);

        }
    };

    /**
     * Reads the "progress" and "message" extras and drives the shared dialog, creating the dialog
     * first if none is open. For example, -2 resets the bar to 0 and clears the text; 40 shows 40
     * of 100 with the message; -1 shows the error text and closes the dialog; -3 sets the final
     * value and closes it. A missing progress extra reads as 0 and is shown as an empty bar.
     */
    protected void showProgress(Intent intent) {

        progress = intent.getIntExtra("progress", 0);
        String message = intent.getStringExtra("message");
        // The dialog is created only when the field is null, so repeated broadcasts reuse the open
        // one.
        createDialog(DIALOG_REGISTER_DEVICE);
        if (progress == NEW_PROGRESS_BAR) {
            dialog.setProgress(0);
            dialog.setMessage("");

        } else if (progress != MAX_VALUE_PROGRESS_BAR) {
            if (progress == ERROR_VALUE_PROGRESS_BAR) {
                dialog.setMessage(message);
                dialog.dismiss();
                // Clearing the field lets the next broadcast open a new dialog instead of touching
                // the dismissed one.
                dialog = null;
            } else {
                dialog.setProgress(progress);
                dialog.setMessage(message);
            }
        } else if (progress == MAX_VALUE_PROGRESS_BAR) {
            dialog.setProgress(progress);
            dialog.setMessage(message);
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Same handling for the HTTP sync service, which reports through LocalBroadcastManager instead
     * of a global broadcast.
     */
    BroadcastReceiver syncServiceHttpMain = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.approve_time);
        // setupViews reads the saved date range and ends by loading the employee spinner, which in
        // turn loads the list.
        setupViews(savedInstanceState);


    }

    /**
     * Each receiver registered in onResume is removed here. Unregistering a receiver that is not
     * registered throws, so the two methods must stay paired. Leaving the screen also stops
     * SyncService.
     */
    @Override
    public void onPause() {
        super.onPause();


        stopService(new Intent(this, SyncService.class));
        unregisterReceiver(syncStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                syncServiceHttpMain);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so progress updates only reach the screen while
        // it is in the foreground.
        registerReceiver(syncStatusReceiver, new IntentFilter(
                "com.galleto.android.SyncServer"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                syncServiceHttpMain, new IntentFilter("com.galleto.android.http.SyncServerHttp"));

    }

    /**
     * Finishes an approval once the PIN or signature screen returns. Only RESULT_OK results are
     * handled, so a cancelled screen leaves the records untouched. The manager path signs records
     * as the active employee. The employee path works out who signs, requests the signature file
     * for that person, then stamps the records.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int employeeSignOffId = 0;
        // Manager result: the extras carry is_signature_approved. Without extras the approval is
        // treated as refused.
        if (requestCode == REQUEST_MRG_AUTHENTICATE && resultCode == RESULT_OK) {
            Bundle b = intent.getExtras();
            isSignatureApproved = false;
            if (b != null)
                isSignatureApproved = b.getBoolean("is_signature_approved");
            // The signature file is requested only when a signature was captured. The records are
            // stamped whenever the result approves, whether or not a signature exists.
            if (isSignatureApproved && ClockState.getInstance(this).getLastSignature() != null) {
                int employeeId = ClockState.getInstance(this).getActiveEmployeeId();
                createSignatureFile(employeeId);
            }
            if (isSignatureApproved) {
                updateMgrTimeRecords();
            }
        }

        // Employee result, which comes from either the PIN screen or the signature screen.
        if (requestCode == REQUEST_EMP_AUTHENTICATE && resultCode == RESULT_OK) {
            Bundle b = intent.getExtras();
            isSignatureApproved = false;

            // empSignOffId may come back from the authenticate screen; 0 means it named no
            // employee.
            if (b != null) {
                isSignatureApproved = b.getBoolean("is_signature_approved");
                employeeSignOffId = b.getInt("empSignOffId", 0);
            }
            if (isSignatureApproved && ClockState.getInstance(this).getLastSignature() != null) {
                // With no positive employee id selected, the ticked rows may belong to several
                // people. Example: ticked rows of employees 12 and 12 give 12, while rows of 12
                // and 15 reset the id to 0 and stop. The file then falls back to the active
                // employee.
                if (selEmployeeId <= 0) {
                    // loop thru selections to get employee ids
                    for (int i = 0; i < listData.size(); i++) {
                        TimeData td = listData.elementAt(i);
                        if (td != null && td.isChecked()) {
                            TimeRecord tr = timeRecList.elementAt(i);
                            if (tr != null) {
                                if (employeeSignOffId == 0) {
                                    employeeSignOffId = tr.getEmployeeId();
                                } else {
                                    if (employeeSignOffId != tr.getEmployeeId()) {
                                        employeeSignOffId = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    int signatureId = ClockState.getInstance(this).getActiveEmployeeId();
                    if (employeeSignOffId != 0) {
                        signatureId = employeeSignOffId;
                    }
                    createSignatureFile(signatureId);
                } else {
                    // A single employee chosen in the spinner is the signer for every ticked row.
                    employeeSignOffId = selEmployeeId;
                    createSignatureFile(employeeSignOffId);
                }
            }

            // An id returned by the PIN screen stamps the records even when is_signature_approved
            // was false.
            if (isSignatureApproved || employeeSignOffId > 0) {
                int employeeId = employeeSignOffId;
                // updateEmpTimeRecords treats 0 as "use each record's own employee". This swaps in
                // the active employee when a single employee was chosen but no signer id was
                // found.
                if (employeeId == 0 && selEmployeeId > 0) {
                    employeeId = ClockState.getInstance(this).getActiveEmployeeId();
                }
                updateEmpTimeRecords(employeeId);
            }

        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Asks a sync service to create the signature file for the given employee, using the HTTP
     * service when ClockState selects that method. Without a connected or connecting network it
     * only shows a toast and starts nothing. Progress then arrives through the broadcast
     * receivers.
     */
    private void createSignatureFile(int employeeId) {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            Intent i;
            if (ClockState.getInstance(this).isUseHttpSyncMethod()) {
                i = new Intent(this, SyncServiceHttp.class);
            } else {
                i = new Intent(this, SyncService.class);
            }
            // user action 3: create the signature file
            i.putExtra("userAction", 3);
            i.putExtra("employeeId", employeeId);
            startService(i);

            // Opens the progress dialog now, so it is visible before the first broadcast arrives.
            createDialog(DIALOG_REGISTER_DEVICE);

        } else {
            Toast.makeText(this, "No Connection Found - Try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds both parallel lists and the adapter from every stored time record. It keeps records
     * in the date range and, unless position 0 is selected, only those of the chosen employee. It
     * then sums worked time by pairing each clock-in with the next clock-out of the same employee.
     * It needs employees and the views from setupViews, and it replaces the adapter, so earlier
     * ticks are lost.
     */
    protected void fillListAdapter() {
        selectAllModeOn = false;

        Calendar calendarStart = Calendar.getInstance();
        // The range starts at 00:00:00 of the start day and ends at 23:59:59 of the end day; both
        // ends are inclusive.
        calendarStart.set(mYearStart, mMonthStart, mDayStart, 0, 0, 0);
        long start = calendarStart.getTimeInMillis();

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(mYearEnd, mMonthEnd, mDayEnd, 23, 59, 59);
        long end = calendarEnd.getTimeInMillis();

        List<TimeRecord> allTimes = TimeRecordManager
                .getInstance(this).getAllTimeRecordAsList(false);
        listData.clear();
        timeRecList.clear();
        int recordIndx = 0;

        // Collect the time records of the selected employee(s) within the date range
        for (int i = 0; i < allTimes.size(); i++) {
            TimeRecord timeRec = allTimes.get(i);
            Calendar calendarPunch = Calendar.getInstance();
            // Records keep 1-based months, hence the shift to Calendar's 0-based month.
            calendarPunch.set(timeRec.getYear(), timeRec.getMonth() - 1, timeRec.getDay(),
                    timeRec.getHour(), timeRec.getMinutes(), timeRec.getSeconds());


            long punch = calendarPunch.getTimeInMillis();

            // Skips rows outside the range and, when a single employee is selected, rows of other
            // employees.
            if ((timeRec.getEmployeeId() != selEmployeeId && selEmpIndx != 0) ||
                    punch < start || punch > end) {
                continue;
            }
            String time = SpotCheckUtility.getDisplayableTime(timeRec);
            // The date shows as month/day, with a leading zero on the month only. For example,
            // month 3 day 7 becomes 03/7.
            String date = (int) timeRec.getMonth() + "/" + (int) timeRec.getDay();

            //for add "0" to date if it single digit
            if (timeRec.getMonth() < 10) {
                date = "0" + date;
            }
            String cost_code = "";
            // Cost code id -1 marks a clock-in and -2 a clock-out. Any other id is looked up, and
            // the name stays blank when no cost code is found.
            if (timeRec.getCostCodeId() == -1) {
                cost_code = "IN";
            } else if (timeRec.getCostCodeId() == -2) {
                cost_code = "OUT";
            } else {
                CostCode cc = CostCodeManager.getInstance(this).findCostCodeByID(timeRec.getCostCodeId());
                if (cc != null) {
                    cost_code = cc.getName();
                }
            }
            // A missing employee leaves the name blank.
            Employee employee = EmployeeManager.getInstance(this).findEmployeeById(timeRec.getEmployeeId());
            String empName = "";
            if (employee != null) {
                empName = employee.getFullNameWithLastNameFirst();
            }

            // Records without a positive job id get a fixed label instead of a looked-up name.
            String job;
            if (timeRec.getJobId() > 0) {
                job = JobManager.getInstance(this).findJobNameById(timeRec.getJobId(), true);
            } else {
                job = "SAMPLE LOCATION";
            }

            // Custom list text for this record. An empty value hides that line in the row.
            String customList = CustomListManager.getInstance(this).getCustomListFromTimeRecord(timeRec);

            // Rows start ticked when the record already carries either sign-off.
            listData.addElement(new TimeData(recordIndx, date
                    , time, cost_code, (timeRec.getManagerSignOffId() > 0 || timeRec.getEmployeeSignOffId() > 0), timeRec.getCostCodeId(),
                    empName, customList, job, ApproveTimeActivity.empMrgString(timeRec)));
            timeRecList.addElement(timeRec);
            recordIndx++;
        }

        // Calculate total hours
        int totalMin = 0;
        // Totals are summed per employee. At position 0 every employee with a positive id is
        // included; otherwise only the selected index is.
        int totalHrs = 0;
        int signOffId = 0;
        for (int i = 0; i < employees.size(); i++) {
            Employee employee = employees.elementAt(i);
            if (employee.getEmployeeId() <= 0) {
                continue;
            }
            if (selEmpIndx != 0) {
                if (i != selEmpIndx) {
                    continue;
                }
            }

            // cleared once a clock-in has been paired, set again at the next clock-out
            boolean addSignOff = true;
            // Scans the filtered records in list order. Each clock-out, from any employee, re-arms
            // the search, so the next non-clock-out record of this employee can start a new pair.
            for (int j = 0; j < timeRecList.size(); j++) {

                TimeRecord tr1 = timeRecList.get(j);
                if (tr1.getCostCodeId() == -2) {
                    addSignOff = true;
                }
                if (addSignOff && tr1.getEmployeeId() == employee.getEmployeeId() && tr1.getCostCodeId() != -2) {

                    // Pairs with the first later clock-out of the same employee. The one paired
                    // last time is skipped through signOffId, so a clock-out is not counted twice
                    // in a row.
                    for (int k = j + 1; k < timeRecList.size(); k++) {
                        TimeRecord tr2 = timeRecList.get(k);
                        if (tr2 != null) {
                            if (tr2.getCostCodeId() == -2
                                    && tr2.getEmployeeId() == tr1.getEmployeeId() && signOffId != tr2.getId()) {
                                signOffId = (int) tr2.getId();
                                Calendar clockIn = Calendar.getInstance();
                                clockIn.set(Calendar.YEAR, tr1.getYear());
                                clockIn.set(Calendar.MONTH, tr1.getMonth() - 1);
                                clockIn.set(Calendar.DATE, tr1.getDay());
                                clockIn.set(Calendar.HOUR_OF_DAY, tr1.getHour());
                                clockIn.set(Calendar.MINUTE, tr1.getMinutes());
                                clockIn.set(Calendar.SECOND, tr1.getSeconds());

                                Calendar clockOut = Calendar.getInstance();
                                clockOut.set(Calendar.YEAR, tr2.getYear());
                                clockOut.set(Calendar.MONTH, tr2.getMonth() - 1);
                                clockOut.set(Calendar.DATE, tr2.getDay());
                                clockOut.set(Calendar.HOUR_OF_DAY, tr2.getHour());
                                clockOut.set(Calendar.MINUTE, tr2.getMinutes());
                                clockOut.set(Calendar.SECOND, tr2.getSeconds());
                                // Both times are cut to whole minutes before subtracting. Example:
                                // in at 08:15 and out at 12:45 gives 270 minutes, so 4 hours are
                                // added and the remaining 30 go to totalMin. Under 60 minutes, the
                                // whole difference goes to minutes.
                                long diffInclocking = clockOut.getTime().getTime() / 1000 / 60
                                        - clockIn.getTime().getTime() / 1000 / 60;
                                long hrs = 0;
                                if (diffInclocking < 60) {
                                    hrs = 0;
                                } else {
                                    hrs = diffInclocking / 60;
                                    totalHrs = (int) (totalHrs + hrs);
                                    diffInclocking = diffInclocking % 60;
                                }
                                totalMin = (int) (totalMin + diffInclocking);
                                // Stops after one pair and waits for the next clock-out before
                                // pairing again.
                                addSignOff = false;
                                break;
                            }
                        }
                    }


                }

            }

        }

        adapter = new AllocateTimeAdapter(this,
                R.layout.checked_list_approve, listData);
        mListTimes.setAdapter(adapter);
        // Carries overflowing minutes into hours. For example, 4 hours with 75 minutes becomes "5
        // H. 15 Min.".
        if (totalMin >= 60) {
            totalHrs = totalHrs + (totalMin / 60);
            totalMin = totalMin % 60;
        }
        mTxtTotal.setText(totalHrs + " H. " + totalMin + " Min.");
    }


    /**
     * Loads the employees with records in the chosen range, passing the months 1-based, and puts
     * an "All Employees" entry at index 0. The list reload comes through employeeSelectedListener
     * when the spinner reports the selection, not through a direct call here.
     */
    protected void fillEmployeeAdapter() {
        employees = EmployeeManager.getInstance(this).getEmployeeListByTimeRange(
                mYearStart, mMonthStart + 1, mDayStart, mYearEnd, mMonthEnd + 1, mDayEnd, 0);
        Employee employeeAll = new Employee();
        employeeAll.setLastName("All Employees");
        employees.add(0,employeeAll);

        spinnerEmpAdapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_spinner_item, employees);
        spinnerEmpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerEmployee.setAdapter(spinnerEmpAdapter);
        mSpinnerEmployee.setSelection(0);
    }

    /**
     * With rows ticked, opens the pen signature screen under the manager request code; its result
     * stamps the records. Without pen support it only sets isSignatureApproved. With nothing
     * ticked it shows a message.
     */
    protected void managerApprove() {
        if (SelCount() > 0) {
            if (SystemManager.getInstance(this).getSystemRecord().isPenSignatureCapable()) {
                startActivityForResult(new Intent(this, PenSignatureActivity.class), REQUEST_MRG_AUTHENTICATE);
            } else {
                isSignatureApproved = true;
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No selected Time Records!")
                    .setCancelable(true)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Clears any earlier approval, then lets the user choose PIN or signature. Both choices return
     * under the employee request code.
     */
    protected void employeeApprove() {
        if (SelCount() > 0) {
            isSignatureApproved = false;
            createDialog(DIALOG_SET_TYPE_SIGNATURE);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No selected Time Records!")
                    .setCancelable(true)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Counts the ticked rows. An empty list gives 0, which both approve buttons treat as nothing
     * to do.
     */
    private int SelCount() {
        int selCnt = 0;
        for (int i = 0; i < listData.size(); i++) {
            TimeData td = listData.elementAt(i);
            if (td != null && td.isChecked()) {
                selCnt++;
            }
        }

        return selCnt;
    }


    /**
     * Stamps every ticked record with the active employee as manager signer and the current local
     * time, with the month stored 1-based. It then saves each record and refreshes its row label.
     * Rows that already had a manager sign-off are stamped again.
     */
    private void updateMgrTimeRecords() {
        if (isSignatureApproved) {
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < listData.size(); i++) {
                TimeData td = listData.elementAt(i);
                if (td != null && td.isChecked()) {
                    TimeRecord tr = timeRecList.elementAt(i);
                    if (tr != null) {
                        tr.setManagerSignOffId(ClockState.getInstance(this).getActiveEmployeeId());
                        tr.setMgrSignOffYear((short) cal.get(Calendar.YEAR));
                        tr.setMgrSignOffMonth((short) (cal.get(Calendar.MONTH) + 1));
                        tr.setMgrSignOffDay((short) cal.get(Calendar.DATE));
                        tr.setMgrSignOffHour((short) cal.get(Calendar.HOUR_OF_DAY));
                        tr.setMgrSignOffMinutes((short) cal.get(Calendar.MINUTE));
                        tr.setMgrSignOffSeconds((short) cal.get(Calendar.SECOND));


                        TimeRecordManager.getInstance(this).updateTimeRecord(tr);

                        // Update mgr or emp text
                        td.setEmpMgr(ApproveTimeActivity.empMrgString(tr));
                        // The adapter refresh redraws the Mgr/Emp label just set.
                        adapter.notifyDataSetChanged();

                    }
                }
            }
            createDialog(SUCCESSFULL_DIALOG);
        } else {
            createDialog(UNSUCCESSFULL_DIALOG);
        }
    }

    /**
     * Builds the sign-off label shown on a row. A manager sign-off gives "Mgr", an employee one
     * gives "Emp", and both give the two on separate lines, Mgr first. When neither id is positive
     * the label is empty.
     */
    public static String empMrgString(TimeRecord tr) {
        String empMrg = "";
        if (tr.getManagerSignOffId() > 0) {
            empMrg = "Mgr";
        }
        if (tr.getEmployeeSignOffId() > 0) {
            if (empMrg.length() > 0) {
                empMrg = empMrg + "\n";
            }
            empMrg = empMrg + "Emp";
        }
        return empMrg;
    }

    /**
     * Stamps the ticked records with the given employee as signer. With 0, each record is signed
     * by its own employee, so with mixed rows each person signs their own punches. Always ends
     * with the success dialog.
     */
    private void updateEmpTimeRecords(int employeeId) {
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < listData.size(); i++) {
            TimeData td = listData.elementAt(i);
            if (td != null && td.isChecked()) {
                TimeRecord tr = timeRecList.elementAt(i);
                if (tr != null) {
                    tr.setEmployeeSignOffId(employeeId == 0 ? tr.getEmployeeId() : employeeId);
                    tr.setEmpSignOffYear((short) cal.get(Calendar.YEAR));
                    tr.setEmpSignOffMonth((short) (cal.get(Calendar.MONTH) + 1));
                    tr.setEmpSignOffDay((short) cal.get(Calendar.DATE));
                    tr.setEmpSignOffHour((short) cal.get(Calendar.HOUR_OF_DAY));
                    tr.setEmpSignOffMinutes((short) cal.get(Calendar.MINUTE));
                    tr.setEmpSignOffSeconds((short) cal.get(Calendar.SECOND));

                    TimeRecordManager.getInstance(this).updateTimeRecord(tr);

                    // Update mgr or emp text
                    td.setEmpMgr(ApproveTimeActivity.empMrgString(tr));
                    adapter.notifyDataSetChanged();

                }
            }
        }
        createDialog(SUCCESSFULL_DIALOG);
    }

    /**
     * Flips the mode and applies it to every row, so the first tap ticks all rows and the next
     * clears them all.
     */
    protected void selectAllHandler() {
        if (selectAllModeOn) {
            selectAllModeOn = false;
        } else {
            selectAllModeOn = true;
        }
        int size = listData.size();
        TimeData td;
        for (int i = 0; i < size; i++) {
            td = listData.elementAt(i);
            td.setChecked(selectAllModeOn);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Steps back through real employees only, wrapping from index 1, or from the All entry, to the
     * last entry. Example with 4 entries: 3, then 2, then 1, then 3. Does nothing when only the
     * placeholder exists.
     */
    protected void previousEmpHandler() {
        if (employees.size() > 1) {
            if (selEmpIndx > 1) {
                selEmpIndx--;
            } else {
                selEmpIndx = employees.size() - 1;
            }
            mSpinnerEmployee.setSelection(selEmpIndx);
        }
    }

    /**
     * Steps forward, wrapping from the last entry to 1 so the All entry is skipped. Example with 4
     * entries: 1, then 2, then 3, then 1. From 0 it goes to 1.
     */
    protected void nextEmpHandler() {
        if (employees.size() > 1) {
            if (selEmpIndx < employees.size() - 1) {
                selEmpIndx++;
            } else {
                selEmpIndx = 1;
            }
            mSpinnerEmployee.setSelection(selEmpIndx);
        }
    }



    /**
     * Writes the end date on its button as day, short month name and year in the device locale.
     */
    protected void updateDisplayEnd() {

        Calendar c = Calendar.getInstance();
        c.set(mYearEnd, mMonthEnd, mDayEnd);


        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy",
                Locale.getDefault());


        mBtnSetDateEnd.setText(dateFormat.format(c.getTime()));

    }

    /**
     * Same formatting for the start date button.
     */
    private void updateDisplayStart() {


        Calendar c = Calendar.getInstance();
        c.set(mYearStart, mMonthStart, mDayStart);


        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy",
                Locale.getDefault());


        mBtnSetDateStart.setText(dateFormat.format(c.getTime()));

    }

    /**
     * Only the date range survives recreation. The employee choice and the ticked rows are rebuilt
     * from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mYearEnd", mYearEnd);
        outState.putInt("mYearStart", mYearStart);
        outState.putInt("mMonthEnd", mMonthEnd);
        outState.putInt("mMonthStart", mMonthStart);
        outState.putInt("mDayEnd", mDayEnd);
        outState.putInt("mDayStart", mDayStart);
    }

    /**
     * Binds the views, restores the date range or defaults it to today, wires the listeners and
     * loads the employees. The listeners must be set before fillEmployeeAdapter, so that the
     * spinner's selection reaches employeeSelectedListener.
     */
    private void setupViews(Bundle savedInstanceState) {
        mBtnNext = (Button) findViewById(R.id.img_btn_next);
        mBtnPrevious = (Button) findViewById(R.id.img_btn_previuos);
        mBtnSelectAll = (Button) findViewById(R.id.img_btn_select_all);
        mBtnMgrApprove = (Button) findViewById(R.id.img_btn_mgr_approve);
        mBtnEmpApprove = (Button) findViewById(R.id.img_btn_emp_approve);
        mBtnSetDateStart = (Button) findViewById(R.id.button_set_start_date);
        mBtnSetDateEnd = (Button) findViewById(R.id.button_set_end_date);
        mListTimes = (ListView) findViewById(R.id.list_allocate_time);
        mSpinnerEmployee = (Spinner) findViewById(R.id.spinner_employee);
        mTxtTotal = (TextView) findViewById(R.id.text_total);


        // get the current date
        final Calendar c = Calendar.getInstance();
        // Saved values win; each missing key falls back to today's field.
        if (savedInstanceState != null) {
            try {

                mYearEnd = savedInstanceState.getInt("mYearEnd", c.get(Calendar.YEAR));
                mYearStart = savedInstanceState.getInt("mYearStart", c.get(Calendar.YEAR));
                mMonthEnd = savedInstanceState.getInt("mMonthEnd", c.get(Calendar.MONTH));
                mMonthStart = savedInstanceState.getInt("mMonthStart", c.get(Calendar.MONTH));
                mDayEnd = savedInstanceState.getInt("mDayEnd", c.get(Calendar.DAY_OF_MONTH));
                mDayStart = savedInstanceState.getInt("mDayStart", c.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mYearEnd = c.get(Calendar.YEAR);
            mYearStart = c.get(Calendar.YEAR);
            mMonthEnd = c.get(Calendar.MONTH);
            mMonthStart = c.get(Calendar.MONTH);
            mDayEnd = c.get(Calendar.DAY_OF_MONTH);
            mDayStart = c.get(Calendar.DAY_OF_MONTH);
        }

        updateDisplayStart();
        updateDisplayEnd();

        mBtnSetDateStart.setOnClickListener(btnSetDateStartClickListener);
        mBtnSetDateEnd.setOnClickListener(btnSetDateEndClickListener);
        mBtnNext.setOnClickListener(btnNextClickListener);
        mBtnPrevious.setOnClickListener(btnPreviousClickListener);
        mBtnSelectAll.setOnClickListener(btnSelectAllClickListener);
        mBtnMgrApprove.setOnClickListener(btnMgrApproveClickListener);
        mBtnEmpApprove.setOnClickListener(btnEmpApproveClickListener);
        mSpinnerEmployee.setOnItemSelectedListener(employeeSelectedListener);
        mListTimes.setItemsCanFocus(true);
        // Multiple choice mode lets setItemChecked in the adapter mirror each row's tick.
        mListTimes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListTimes.setOnItemClickListener(listItemClickListener);


        fillEmployeeAdapter();

    }

    /**
     * Flips the tick flag of the TimeData behind the tapped position.
     */
    private final OnItemClickListener listItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TimeData td = (TimeData) parent.getItemAtPosition(position);
            td.toggleChecked();
        }
    };

    /**
     * Shows a dialog to edit the ticket number of the time record behind the given row.
     */
    private void addTicket(final TimeData tabTimedata) {
        // recordIndx equals the row's position in timeRecList, so this finds the record the row
        // was built from.
        final TimeRecord tabTimeRec = timeRecList.elementAt(tabTimedata.getRecordIndx());
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.ticket_number_));
        final EditText input = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        InputFilter[] filterArray = new InputFilter[1];
        // Ticket text is capped at 100 characters. Multi-line input with no Enter action lets
        // Enter insert a line break.
        filterArray[0] = new InputFilter.LengthFilter(100);
        input.setFilters(filterArray);
        input.setTextColor(Color.BLACK);
        input.setLayoutParams(lp);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setText(tabTimeRec.getTicket());
        ad.setView(input);
        ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = input.getText().toString();
                if (note == null) {
                    note = "";
                }
                tabTimeRec.setTicket(note);
                // The ticket counts as saved only when the update reports at least one row. On
                // failure only a toast is shown.
                boolean success = TimeRecordManager.getInstance(ApproveTimeActivity.this).updateTicket(tabTimeRec) > 0;
                if (success) {
                    Toast.makeText(ApproveTimeActivity.this, getResources().getString(R.string.ticket_number_saved), Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                } else {
                    Toast.makeText(ApproveTimeActivity.this, getResources().getString(R.string.failed_to_save_ticket_number), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
    }

    /**
     * Shows a dialog to edit the work note of the time record behind the given row.
     */
    private void addWorkNote(final TimeData tabTimedata) {
        // Same lookup as addTicket, here for the work note.
        final TimeRecord tabTimeRec = timeRecList.elementAt(tabTimedata.getRecordIndx());
        String tmp = tabTimeRec.getWorkNote();
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.work_note_));
        final EditText input = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        InputFilter[] filterArray = new InputFilter[1];
        // Work notes are capped at 254 characters.
        filterArray[0] = new InputFilter.LengthFilter(254);
        input.setFilters(filterArray);
        input.setTextColor(Color.BLACK);
        input.setLayoutParams(lp);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setText(tmp);
        ad.setView(input);
        ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = input.getText().toString();
                if (note == null) {
                    note = "";
                }
                tabTimeRec.setWorkNote(note);
                // The note counts as saved only when at least one row is updated.
                boolean success = TimeRecordManager.getInstance(ApproveTimeActivity.this).updateWorkNote(tabTimeRec) > 0;
                if (success) {
                    Toast.makeText(ApproveTimeActivity.this, getResources().getString(R.string.note_saved), Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                } else {
                    Toast.makeText(ApproveTimeActivity.this, getResources().getString(R.string.failed_to_save_note), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
    }


    /**
     * Shows the dialog for the given id. DIALOG_REGISTER_DEVICE is the only one kept in a field
     * and reused; every other case builds and shows a new dialog on each call. An unknown id does
     * nothing.
     */
    void createDialog(int id) {
        switch (id) {
            case DIALOG_SET_TYPE_SIGNATURE:
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // Not cancelable, so the user must pick PIN or signature.
                builder2
                        .setMessage("Employee PIN or Signature?")
                        .setCancelable(false)
                        .setPositiveButton("Employee PIN",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        ShowEmployeePin();
                                    }


                                })
                        .setNegativeButton("Signature",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        ShowPenSignature();
                                    }
                                });
                AlertDialog alert12 = builder2.create();
                alert12.show();
                break;
            case DIALOG_REGISTER_DEVICE:
                // Reuses the open progress dialog. It is cancelable, so the user can close it
                // while the sync runs.
                if (dialog == null) {
                    dialog = new ProgressDialog(this);
                    dialog.setMax(100);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(true);
                    dialog.setMessage("");
                    dialog.show();
                }
                break;
            // The date dialogs open on the currently stored date for that end of the range.
            case DATE_DIALOG_END_ID:
                new DatePickerDialog(this,
                        mDateSetEndListener, mYearEnd, mMonthEnd, mDayEnd).show();
                break;
            case DATE_DIALOG_START_ID:
                new DatePickerDialog(this,
                        mDateSetStartListener, mYearStart, mMonthStart, mDayStart).show();
                break;
            case UNSUCCESSFULL_DIALOG:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage("Records were not signed off by manager.")
                        .setCancelable(true)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert3 = builder3.create();
                alert3.show();
                break;
            case SUCCESSFULL_DIALOG:
                TextView tv = new TextView(this);
                tv.setText(getResources().getString(R.string.approve_records));
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(tv).
                        setMessage("Records successfully signed off!")
                        .setCancelable(true)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /**
     * PIN screen under the employee request code. Its extras can supply empSignOffId.
     */
    private void ShowEmployeePin() {
        // GO to Employee PIN Activity
        startActivityForResult(new Intent(this, EmpAuthenticateActivity.class), REQUEST_EMP_AUTHENTICATE);
    }

    /**
     * Same pen check as managerApprove, but under the employee request code.
     */
    private void ShowPenSignature() {
        if (SystemManager.getInstance(this).getSystemRecord().isPenSignatureCapable()) {
            startActivityForResult(new Intent(this, PenSignatureActivity.class), REQUEST_EMP_AUTHENTICATE);
        } else {
            isSignatureApproved = true;
        }
    }

    /**
     * Installs a touch listener that colors the view while it is pressed and clears it on any
     * other event. It returns false, so clicks still reach the view.
     */
    private void buttonEffect(View button) {
        button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.parseColor("#FFFFCC00"));
                        v.invalidate();
                        break;
                    default:
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        v.invalidate();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Draws one listData row per position and wires its buttons and tick handling.
     */
    private class AllocateTimeAdapter extends ArrayAdapter<TimeData> implements
            Filterable {
        private final LayoutInflater mInflater;

        public AllocateTimeAdapter(Context context, int textViewResourceId,
                                   List<TimeData> objects) {
            super(context, textViewResourceId, objects);

            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TimeData td = this.getItem(position);

            // Recycled rows keep their ViewHolder, so the lookups by id happen once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.checked_list_approve,
                        null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            ImageButton notesBtn = viewHolder.getNoteButton();
            // The button carries its row's TimeData as a tag, so the shared click code opens the
            // note for the row it currently shows.
            notesBtn.setTag(td);
            notesBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    addWorkNote((TimeData) v.getTag());
                }
            });
            SpotCheckActivity.buttonEffect(notesBtn);


            ImageButton ticketBtn = viewHolder.getTicketButton();
            ticketBtn.setTag(td);
            ticketBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    addTicket((TimeData) v.getTag());
                }
            });
            SpotCheckActivity.buttonEffect(ticketBtn);

            final TextView description = viewHolder.getDescription();
            final ImageView check = viewHolder.getCheck();
            viewHolder.getEmpNameTV().setText(td.getEmpName());
            // Clock-ins and real cost codes show the ticket and note buttons. Clock-outs hide them
            // but keep their space.
            if (td.getCostCodeId() == -1 || td.getCostCodeId() > 0) {
                description.setTextColor(Color.parseColor("#2d9b47"));
                ticketBtn.setVisibility(View.VISIBLE);
                notesBtn.setVisibility(View.VISIBLE);

            } else if (td.getCostCodeId() == -2) {
                // make red
                description.setTextColor(Color.parseColor("#e11e26"));
                ticketBtn.setVisibility(View.INVISIBLE);
                notesBtn.setVisibility(View.INVISIBLE);
            }

            description.setText(td.getDateValue() + " " + td.getTimeValue() + " "
                    + td.getCostCode());

            if (td.isChecked()) {
                check.setBackgroundDrawable(ApproveTimeActivity.this.getResources()
                        .getDrawable(R.drawable.btn_check_on));
            } else {
                check.setBackgroundDrawable(ApproveTimeActivity.this.getResources()
                        .getDrawable(R.drawable.btn_check_off));

            }
            // Tapping anywhere on the row flips the tick of the TimeData tagged on its check image
            // and redraws the list.
            check.setTag(td);
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // Installs the press highlight for later touches of this row.
                    buttonEffect(v);

                    final TimeData rowData = (TimeData) check.getTag();
                    rowData.toggleChecked();
                    adapter.notifyDataSetChanged();

                }
            });
            TextView customListTV = viewHolder.getCustomListTV();
            // Rows without custom list text collapse that view to zero height.
            if (td.getCustomList() == null || td.getCustomList().length() == 0) {
                customListTV.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = customListTV.getLayoutParams();
                params.height = 0;
            } else {
                customListTV.setVisibility(View.VISIBLE);
                customListTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                customListTV.setText(td.getCustomList());
            }

            viewHolder.getJobTV().setText(td.getJob());
            viewHolder.getEmpMgrTV().setText(td.getEmpMgr());
            ((ListView) parent).setItemChecked(position, td.isChecked());
            return convertView;

        }
    }

    /**
     * One list row. The display strings are fixed at load time, while the tick flag and the
     * sign-off label can change through approval. recordIndx points at the matching timeRecList
     * entry.
     */
    private class TimeData {
        private final String timeValue;
        private final String dateValue;
        private final String costCode;
        private final String empName;
        private final String customList;
        private final String job;
        private final int recordIndx;

        /**
         * Cost code id from the record: -1 for a clock-in, -2 for a clock-out, positive for a real
         * cost code. The adapter styles rows by it.
         */
        private int costCodeId;
        private boolean checked;

        public TimeData(
                int recordIndx,
                String dateValue,
                String timeValue,
                String costCode,
                boolean checked,
                int costCodeId,
                String empName,
                String customList,
                String job,
                String empMgr) {
            this.dateValue = dateValue;
            this.timeValue = timeValue;
            this.costCode = costCode;
            this.checked = checked;
            this.costCodeId = costCodeId;
            this.empName = empName;
            this.customList = customList;
            this.job = job;
            this.empMgr = empMgr;
            this.recordIndx = recordIndx;

        }

        private String getDateValue() {
            return dateValue;
        }

        private String getTimeValue() {
            return timeValue;
        }

        private String getCostCode() {
            return costCode;
        }

        private String getEmpName() {
            return empName;
        }

        private String getCustomList() {
            return customList;
        }

        private String getJob() {
            return job;
        }

        private String empMgr;

        private String getEmpMgr() {
            return empMgr;
        }

        /**
         * Updated after a sign-off, so the row label matches the saved record.
         */
        private void setEmpMgr(String empMgr) {
            this.empMgr = empMgr;
        }

        private boolean isChecked() {
            return checked;
        }

        private void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Used by both the row click and the list item click.
         */
        private void toggleChecked() {
            checked = !checked;
        }

        public int getCostCodeId() {
            return costCodeId;
        }

        private int getRecordIndx() {
            return recordIndx;
        }
    }

    /**
     * Caches the sub-views of one row. Each is looked up on first use and kept for later binds of
     * the same row view.
     */
    private class ViewHolder {

        private final View mRow;
        private TextView description = null;
        private TextView empNameTV = null;
        private TextView customListTV = null;
        private TextView jobTV = null;
        private TextView empMgrTV = null;
        private ImageView check = null;
        private ImageButton noteButton = null;
        private ImageButton ticketButton = null;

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

        public ImageView getCheck() {
            if (check == null) {
                check = (ImageView) mRow
                        .findViewById(R.id.checked_entry);
            }
            return check;
        }


        public TextView getDescription() {
            if (description == null) {
                description = (TextView) mRow
                        .findViewById(R.id.checked_text_entry);
            }
            return description;
        }

        public TextView getEmpNameTV() {
            if (empNameTV == null) {
                empNameTV = (TextView) mRow
                        .findViewById(R.id.text_view_emp_name);
            }
            return empNameTV;
        }

        public TextView getCustomListTV() {
            if (customListTV == null) {
                customListTV = (TextView) mRow
                        .findViewById(R.id.text_view_custom_list);
            }
            return customListTV;
        }

        public TextView getJobTV() {
            if (jobTV == null) {
                jobTV = (TextView) mRow
                        .findViewById(R.id.text_view_job);
            }
            return jobTV;
        }

        public TextView getEmpMgrTV() {
            if (empMgrTV == null) {
                empMgrTV = (TextView) mRow
                        .findViewById(R.id.text_view_emp_mgr);
            }
            return empMgrTV;
        }

    }
}
