/*
 * Shows one employee's time records for a chosen day so they can be checked, allocated, given a
 * cost code, copied or deleted. A date picker and two employee spinners choose which records
 * fillListAdapter loads into two matching vectors, listData for display and timeRecList for the
 * stored records, which share the same index. Each action reads the checked rows from listData and
 * acts on the TimeRecord at the same index. It then either writes through TimeRecordManager or
 * opens another screen whose result onActivityResult applies. After any change the list is
 * rebuilt, which also recomputes the day's total and pre-checks the last clock-in/clock-out pair.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.TimeRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Cost code id -1 marks an IN record and -2 an OUT record, and positive ids point to real cost
 * codes. Every handler below relies on that encoding.
 */
public class AllocateTimeActivity extends Activity {

    /**
     * Request codes 0 to 2 are matched only in onActivityResult. The dialog ids below are matched
     * only in createDialog, so equal numbers in the two groups never clash.
     */
    private static final int REQUEST_ALLOCATE_HOURS = 0;

    /**
     * The dialog ids 0, 1, 2, 3 and 4 must stay distinct because createDialog switches on them.
     */
    private static final int ERROR_DIALOG_1 = 1;

    private static final int ERROR_DIALOG_2 = 2;

    private static final int DELETE_DIALOG = 3;

    private static final int ERROR_DIALOG_3 = 4;

    private static final int SET_COST_CODE_REQUEST = 1;

    private static final int SET_CUSTOM_LIST_REQUEST = 2;

    // the callback received when the user "sets" the date in the dialog
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Changing the date rebuilds both employee spinners because their contents depend on who
        // has records on that day. Setting new adapters leads to a new selection, and that
        // selection reloads the list.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            updateDisplay();

            fillEmployeeAdapter();
            fillSameAsAdapter();

        }
    };

    private final View.OnClickListener btnSetDateClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            createDialog(DATE_DIALOG_ID);
        }
    };

    protected static final int DATE_DIALOG_ID = 0;

    private final AdapterView.OnItemSelectedListener employeeSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Position 0 is the placeholder row, so selecting it stores the placeholder's employee id
        // and lists that id's records.
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selEmpIndx = position;
            Employee emp = (Employee)adapterView.getSelectedItem();
            selEmployeeId = emp.getEmployeeId();

            fillListAdapter();

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    /**
     * Applies the results of the allocate, cost code and custom list screens
     * to the selected time records and refreshes the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TimeRecordManager m = TimeRecordManager.getInstance(this);
        // This result arrives after the end-of-shift cost code step. It applies the three custom
        // list ids to the record that step picked, and each id falls back to 0 when the extra is
        // missing.
        if (requestCode == SET_CUSTOM_LIST_REQUEST && resultCode == RESULT_OK) {
            // lastTimeIndx stays -1 when no record was picked. The list is then only refreshed and
            // nothing is written.
            if (lastTimeIndx >= 0) {
                // The index points into timeRecList as rebuilt by fillListAdapter after the cost
                // code result, not as it was when the row was checked.
                TimeRecord rec = timeRecList.elementAt(lastTimeIndx);
                rec.setCustomList1Id(data.getIntExtra("cl1_id", 0));
                rec.setCustomList2Id(data.getIntExtra("cl2_id", 0));
                rec.setCustomList3Id(data.getIntExtra("cl3_id", 0));
                m.updateTimeRecord(rec);
            }
            fillListAdapter();
        }
        // The hours screen saves its own changes, so here the list only needs reloading.
        if (requestCode == REQUEST_ALLOCATE_HOURS && resultCode == RESULT_OK) {
            fillListAdapter();
        }
        if (requestCode == SET_COST_CODE_REQUEST && resultCode == RESULT_OK) {
            // A cost code id of 0 or below, including a missing extra, leaves every record
            // unchanged, but the list still refreshes and the custom list screen still opens.
            int costCodeId = data.getIntExtra("costCodeId", 0);
            if (costCodeId > 0) {
                TimeRecord rec = null;
                boolean selected = false;
                // Picks the first checked row that is not an OUT record. It is the same rule
                // endOfShiftHandler used to decide whether to open the cost code screen.
                for (int i = 0; i < listData.size(); i++) {
                    TimeData td = listData.elementAt(i);
                    rec = timeRecList.elementAt(i);
                    if (td != null) {
                        if (td.isChecked()) {

                            if (rec.getCostCodeId() != -2) {
                                lastTimeIndx = i;
                                selected = true;
                                break;
                            }

                        }
                    }
                }
                // rec holds the matched record only when selected is true. Otherwise the loop ran
                // to the end and rec is just the last row.
                if (selected) {
                    rec.setCostCodeId(costCodeId);
                    m.updateTimeRecord(rec);

                }
            }
            fillListAdapter();
            // Chains straight into the custom list screen, so a cost code step is always followed
            // by a custom list step whose result uses lastTimeIndx.
            setCustomLists();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the custom list screen for the selected employee. Its result is handled under
     * SET_CUSTOM_LIST_REQUEST.
     */
    protected void setCustomLists() {
        Intent getList = new Intent(AllocateTimeActivity.this, SetCustomListsActivity.class);
        getList.putExtra("job_id", 0);
        getList.putExtra("emp_id", selEmployeeId);
        startActivityForResult(getList, SET_CUSTOM_LIST_REQUEST);

    }

    /**
     * Builds and shows a new dialog on every call, so no dialog state is kept between calls.
     * Unknown ids do nothing.
     */
    private void createDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker opens on the date currently shown, and mDateSetListener applies the
                // new choice.
                new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
                break;
            case ERROR_DIALOG_1:
                new AlertDialog.Builder(AllocateTimeActivity.this)
                        .setMessage(
                                "You can only allocate time between two records at a time.")
                        .setCancelable(true).create().show();
                break;
            case ERROR_DIALOG_2:
                new AlertDialog.Builder(AllocateTimeActivity.this).setMessage(
                        "You need to select two records to allocate time between.").setCancelable(
                        true).create().show();
                break;
            case ERROR_DIALOG_3:
                new AlertDialog.Builder(AllocateTimeActivity.this).setMessage(
                        "IN record is not selected.").setCancelable(
                        true).create().show();
                break;
            // The confirmation cannot be dismissed by tapping outside. Only "Yes" deletes, and
            // "No" just closes the dialog.
            case DELETE_DIALOG:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AllocateTimeActivity.this);
                alertDialog.setMessage(
                        "Are you sure you want to delete the selected time records?")
                        .setCancelable(false).setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteTimeRecord();
                                    }
                                })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertDialog.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the record behind every checked row, then rebuilds the list. The loop reads both
     * vectors by the same index and does not change them while deleting.
     */
    protected void deleteTimeRecord() {

        for (int i = 0; i < listData.size(); i++) {
            TimeData td = listData.elementAt(i);
            TimeRecord rec = null;
            if (td != null) {

                if (td.isChecked()) {

                    rec = timeRecList.elementAt(i);
                    if (rec != null) {
                        TimeRecordManager.getInstance(this).deleteTimeRecord(rec.getId(), false);
                    }

                }

            }

        }
        // Reloading drops the deleted rows from both vectors and disables the delete button again.
        fillListAdapter();
    }

    protected void deleteHandler() {
        createDialog(DELETE_DIALOG);
    }

    /**
     * Starts the end-of-shift flow, which sets a cost code and then custom lists. It needs at
     * least one checked row that is not an OUT record, otherwise the "IN record is not selected"
     * error is shown.
     */
    protected void endOfShiftHandler() {
        boolean selected = false;
        // Clears any index left over from an earlier flow, so the custom list result can only
        // apply to a record picked in this run.
        lastTimeIndx = -1;
        for (int i = 0; i < listData.size(); i++) {
            TimeData td = listData.elementAt(i);
            TimeRecord rec = timeRecList.elementAt(i);
            if (td != null) {
                if (td.isChecked()) {

                    if (rec.getCostCodeId() != -2) {

                        selected = true;
                        break;
                    }

                }
            }

        }
        if (selected) {
            Intent i = new Intent(AllocateTimeActivity.this, SetCostCodeActivity.class);
            i.putExtra("cost_code_mode", 2);
            startActivityForResult(i, SET_COST_CODE_REQUEST);
        } else {
            createDialog(ERROR_DIALOG_3);
        }

    }

    /**
     * Allocation needs exactly two checked rows. rec1 is the first checked row and rec2 the last,
     * so three or more checks still fill both but later fail the count check.
     */
    protected void allocateHandler() {
        TimeRecord rec1 = null, rec2 = null;
        boolean first = true;

        for (int i = 0; i < listData.size(); i++) {
            TimeData td = listData.elementAt(i);
            TimeRecord rec = timeRecList.elementAt(i);
            if (td != null) {

                if (td.isChecked()) {

                    // first flips after the first checked row. Every later checked row overwrites
                    // rec2, which therefore ends as the last checked row.
                    if (first) {
                        rec1 = rec;
                        first = false;
                    } else
                        rec2 = rec;
                }
            }

        }
        if (rec1 != null && rec2 != null) {
            // Both calendars take their fields from the records in the same way with seconds
            // zeroed, so only the gap between them matters.
            Calendar ca1 = Calendar.getInstance(), ca2 = Calendar.getInstance();
            ca1.set(Calendar.YEAR, rec1.getYear());
            ca1.set(Calendar.MONTH, rec1.getMonth());
            ca1.set(Calendar.DAY_OF_MONTH, rec1.getDay());
            ca1.set(Calendar.HOUR_OF_DAY, rec1.getHour());
            ca1.set(Calendar.MINUTE, rec1.getMinutes());
            ca1.set(Calendar.SECOND, 0);

            ca2.set(Calendar.YEAR, rec2.getYear());
            ca2.set(Calendar.MONTH, rec2.getMonth());
            ca2.set(Calendar.DAY_OF_MONTH, rec2.getDay());
            ca2.set(Calendar.HOUR_OF_DAY, rec2.getHour());
            ca2.set(Calendar.MINUTE, rec2.getMinutes());
            ca2.set(Calendar.SECOND, 0);

            long diff = ca2.getTime().getTime() - ca1.getTime().getTime();

            // Units are reworked so the next two lines can split the gap. For example, a gap of 90
            // minutes is 5,400,000 ms and becomes 90,000 here.
            diff = diff / 60;

            // Continuing the example, 90,000 / 60000 gives 1 hour.
            long hrs = diff / 60000;

            // Continuing the example, 90,000 % 60000 is 30,000, and dividing by 1000 gives 30
            // minutes.
            long mins = (diff % 60000) / 1000;

            // Counted separately because rec1 and rec2 alone cannot tell two checked rows from
            // more than two.
            int selectedNo = 0;

            for (int i = 0; i < listData.size(); i++) {
                TimeData td = listData.elementAt(i);
                if (td != null) {

                    if (td.isChecked()) {
                        selectedNo++;
                    }
                }

            }

            if (selectedNo == 2) {
                Intent intent = new Intent(AllocateTimeActivity.this,
                        AllocateHoursMinutesActivity.class);

                intent.putExtra("hours", (int)hrs);
                intent.putExtra("minutes", (int)mins);
                // Only the first record travels with the request, together with the gap as hours
                // and minutes for the hours screen to split.
                intent.putExtra("com.galleto.android.dbmodel.TimeRecord", rec1);

                startActivityForResult(intent, REQUEST_ALLOCATE_HOURS);

            } else {
                createDialog(ERROR_DIALOG_1);
            }

        } else
            createDialog(ERROR_DIALOG_2);

    }

    /**
     * Copies the "same as" employee's records for the shown date onto the selected employee. It
     * runs only when a real employee is selected and the two employees differ.
     */
    protected void sameAsEmpSelectionHandler() {

        if (selEmployeeId > 0) {

            if (selEmployeeId != selSameAsEmpId) {
                TimeRecord rec = null;
                // listData never holds null rows, so this takes the first row if there is one. The
                // copy therefore runs only when the selected employee already has at least one
                // record listed for the date.
                for (int i = 0; i < listData.size(); i++) {
                    TimeData td = listData.elementAt(i);
                    TimeRecord candidate = timeRecList.elementAt(i);
                    if (td != null) {
                        rec = candidate;
                        break;
                    }

                }
                if (rec != null) {
                    Calendar ca = Calendar.getInstance();
                    // Only year, month and day are set here, so the time of day of the date passed
                    // to copyTimeRecords is the current time.
                    ca.set(mYear, mMonth, mDay);

                    TimeRecordManager trm = TimeRecordManager.getInstance(this);
                    trm.copyTimeRecords(selSameAsEmpId, selEmployeeId, ca.getTime());
                    // Returns the spinner to its placeholder row, whose selection only refreshes
                    // the list and does not copy again.
                    mSpinnerSameAs.setSelection(0);
                    fillListAdapter();
                }

            }
        }
    }

    /**
     * Fills the employee adapter by getting list of all employee which created any time records
     */
    protected void fillEmployeeAdapter() {
        // The manager takes a one-based month, so one is added to the zero-based Calendar month.
        employees = EmployeeManager.getInstance(this).getEmployeeListByTimeRange(mYear,
                mMonth + 1, mDay, 0);
        employees = addEmpCode(employees);

        // A blank employee at index 0 acts as the prompt row. The previous/next handlers and the
        // "same as" listener treat position 0 as "no employee".
        Employee empl = new Employee();
        empl.setLastName("Select Employee ->");
        employees.add(0, empl);
        spinnerEmpAdapter = new ArrayAdapter<Employee>(
                this, android.R.layout.simple_spinner_item, employees);
        spinnerEmpAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerEmployee.setAdapter(spinnerEmpAdapter);

    }

    /**
     * Fills the same as adapter by getting list of all employee which created any time records
     */
    protected void fillSameAsAdapter() {
        // Uses its own vector with its own placeholder, so the "same as" spinner never shares
        // Employee objects or positions with the employee spinner's list.
        Vector<Employee> employees1 = EmployeeManager.getInstance(this).getEmployeeListByTimeRange(
                mYear, mMonth + 1, mDay, 0);
        employees1 = addEmpCode(employees1);
        Employee empl = new Employee();
        empl.setLastName("Select Employee ->");
        employees1.add(0, empl);
        spinnerSamaAsAdapter = new ArrayAdapter<Employee>(
                this, android.R.layout.simple_spinner_item, employees1);
        spinnerSamaAsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSameAs.setAdapter(spinnerSamaAsAdapter);
    }

    /**
     * This method appends the employee code to the middle name shown in the combo box
     */
    private Vector<Employee> addEmpCode(Vector<Employee> employees2) {
        // Changes each Employee object in place and returns the same vector. For example, a middle
        // name "A" with code "17" becomes "A (17)".
        for (Employee employee : employees2) {
            String name = "";
            name = employee.getMiddleName() + " (" + employee.getEmpCode() + ")";
            employee.setMiddleName(name);
        }
        return employees2;
    }

    /*
     * Initialize the views and also sets the selected date
     */
    private void setupViews() {
        mBtnAllocate = (Button)findViewById(R.id.img_btn_allocate);
        mBtnDelete = (Button)findViewById(R.id.image_button_delete);
        mBtnEndOfShift = (Button)findViewById(R.id.img_btn_end_of_shift);
        mBtnNext = (Button)findViewById(R.id.img_btn_next);
        mBtnPrevious = (Button)findViewById(R.id.img_btn_previuos);
        mBtnSetDate = (Button)findViewById(R.id.button_set_date);
        mListTimes = (ListView)findViewById(R.id.list_allocate_time);
        mSpinnerEmployee = (Spinner)findViewById(R.id.spinner_employee);
        mSpinnerSameAs = (Spinner)findViewById(R.id.spinner_same_as);
        mTxtTotal = (TextView)findViewById(R.id.text_total);

        // get the current date
        final Calendar c = Calendar.getInstance();
        // The screen opens on today. mMonth keeps Calendar's zero-based month, which every later
        // use adjusts for.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        updateDisplay();

        mBtnSetDate.setOnClickListener(btnSetDateClickListener);

        mSpinnerEmployee.setOnItemSelectedListener(employeeSelectedListener);

        mSpinnerSameAs.setOnItemSelectedListener(sameAsSelectedListener);

        mBtnAllocate.setOnClickListener(btnAllocateClickListener);

        mBtnEndOfShift.setOnClickListener(btnEndOfShiftClickListener);

        mBtnDelete.setOnClickListener(btnDeleteListener);

        mListTimes.setItemsCanFocus(true);
        // Multiple choice is set on the list, but checked state is tracked in TimeData.checked and
        // drawn by the adapter. The click listener below keeps the two in step.
        mListTimes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mListTimes.setOnItemClickListener(listItemClickListener);

        mBtnNext.setOnClickListener(btnNextClickListener);

        mBtnPrevious.setOnClickListener(btnPreviousClickListener);

        // Filling the spinners last means the listeners are already attached when the first
        // selection arrives and loads the list.
        fillEmployeeAdapter();

        fillSameAsAdapter();
    }

    private final View.OnClickListener btnDeleteListener = new View.OnClickListener() {

        public void onClick(View v) {
            deleteHandler();

        }
    };

    private final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        // Toggles the tapped row's checked flag and its checkbox. It then works out whether the
        // active employee may delete every checked row.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TimeData loData = (TimeData)parent.getItemAtPosition(position);
            loData.toggleChecked();
            CheckBox cb = (CheckBox)view.findViewById(R.id.allocate_check);
            cb.setChecked(loData.isChecked());

            // The active employee comes from ClockState, not from the spinner, so delete rights
            // belong to whoever is using the device.
            Employee activeEmployee = EmployeeManager.getInstance(AllocateTimeActivity.this)
                    .findEmployeeById(
                            ClockState.getInstance(AllocateTimeActivity.this)
                                    .getActiveEmployeeId());
            // Starts false, so with no checked rows the delete button is disabled.
            boolean even = false;
            for (int j = 0; j < listData.size(); j++) {
                TimeData td = listData.elementAt(j);
                if (td != null) {
                    if (td.isChecked()) {
                        TimeRecord record = timeRecList.elementAt(j);
                        // An employee with delete rights enables deletion as soon as any row is
                        // checked. Otherwise each checked row must be an IN record last edited by
                        // the active employee, and the first row that fails disables the button.
                        if (activeEmployee.isDeleteRecords()) {
                            even = true;
                            break;
                        } else if (record.getEditedByEmpId() == activeEmployee.getEmployeeId() &&
                                record.getCostCodeId() == -1) {
                            even = true;
                        } else {
                            even = false;
                            break;
                        }
                    }
                }

            }

            // fillListAdapter resets this to disabled, so the state lasts only until the next
            // reload.
            mBtnDelete.setEnabled(even);
        }
    };

    private final View.OnClickListener btnEndOfShiftClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            endOfShiftHandler();
        }
    };

    /**
     * Cycles backwards through real employees and skips the placeholder at 0, wrapping from 1 to
     * the last. With 3 employees plus the placeholder, index 1 goes to 3. setSelection then fires
     * the listener, which reloads the list.
     */
    protected void previousEmpHandler() {
        if (employees.size() > 1) {
            if (selEmpIndx > 1) {
                selEmpIndx--;
            } else
                selEmpIndx = employees.size() - 1;
            mSpinnerEmployee.setSelection(selEmpIndx);
        }
    }

    /**
     * Cycles forwards and wraps from the last index back to 1, not 0. The size check needs at
     * least one real employee besides the placeholder.
     */
    protected void nextEmpHandler() {
        if (employees.size() > 1) {
            if (selEmpIndx < employees.size() - 1) {
                selEmpIndx++;
            } else
                selEmpIndx = 1;

            mSpinnerEmployee.setSelection(selEmpIndx);
        }
    }

    /**
     * This method fills the list adapter by getting time records from db and
     * also calculates the total hours and displays in text view.
     */
    private void fillListAdapter() {

        // disable the delete button always on any selection change.
        mBtnDelete.setEnabled(false);

        // setup calendar for date specified by user
        Calendar ca = Calendar.getInstance();
        // Only the date fields of ca are compared below, so the time of day left in it does not
        // matter.
        ca.set(mYear, mMonth, mDay);

        // get all time records; they are filtered by day and employee below
        List<TimeRecord> recs = TimeRecordManager.getInstance(this).getAllTimeRecordAsList(false);

        // Both vectors are cleared and filled together so each index refers to the same row in
        // both.
        listData.clear();
        timeRecList.clear();

        // calculate the total in minutes
        boolean addToTotal = false;
        // Totals are kept as hours plus minutes and normalised after the loop, because minutes can
        // add up past 60 across shifts.
        int totalHrs = 0, totalMins = 0;
        // Remembers the last OUT record already used in a total, so the same clock-out is never
        // paired with two starts.
        int lastClockOutId = 0;
        // The full unfiltered list is walked, so the forward search below can see OUT records of
        // any employee in the list order returned by the manager.
        for (int j = 0; j < recs.size(); j++) {
            TimeRecord rec = recs.get(j);

            if (rec != null && ca != null) {
                // Keeps only the selected employee's records on the chosen date. Each
                // field is compared separately, with the record month made zero-based to match
                // Calendar.
                if (rec.getEmployeeId() == selEmployeeId
                        && rec.getYear() == ca.get(Calendar.YEAR)
                        && rec.getMonth() - 1 == ca.get(Calendar.MONTH)
                        && rec.getDay() == ca.get(Calendar.DAY_OF_MONTH)) {

                    String time = SpotCheckUtility.getDisplayableTime(rec);
                    String costCode = "";

                    // Row labels come from the encoding: "IN", "OUT", or the cost code's name. An
                    // unknown positive id gives an empty label.
                    if (rec.getCostCodeId() == -1) {
                        costCode = "IN";

                    } else if (rec.getCostCodeId() == -2) {
                        costCode = "OUT";
                        // An OUT row ends the current shift, so the next IN or cost code row may
                        // start a new pairing.
                        addToTotal = false;

                    } else {
                        CostCode cCode =
                                CostCodeManager.getInstance(this).findCostCodeByID(
                                        rec.getCostCodeId());
                        if (cCode != null) {
                            costCode = cCode.getName();
                        }

                    }
                    String custList = "";
                    custList = CustomListManager.getInstance(this)
                            .getCustomListFromTimeRecord(rec);

                    boolean signOff = false;
                    if (rec.getManagerSignOffId() > 0 || rec.getEmployeeSignOffId() > 0) {
                        signOff = true;
                    }
                    // The sign-off flag is passed as the row's initial checked state, but the pass
                    // after this loop clears every row's checked flag.
                    TimeData loData = new TimeData(time, costCode, signOff, rec.getCostCodeId(),
                            custList);
                    listData.addElement(loData);
                    timeRecList.addElement(rec);

                    // Only the first non-OUT row after an OUT, or the first row of the day, starts
                    // a pairing. Later rows in the same shift are skipped because addToTotal is
                    // already true.
                    if (!addToTotal) {
                        if (rec.getCostCodeId() != -2) {
                            // Scans forward for the first OUT record on the same day for the same
                            // employee that was not used before. Each failed test continues the
                            // scan.
                            for (int k = j + 1; k < recs.size(); k++) {
                                TimeRecord temprec = recs.get(k);
                                if (temprec != null && temprec.getCostCodeId() == -2) // clock
                                                                                      // out
                                {

                                    if (temprec.getYear() == rec.getYear()) {
                                        if (temprec.getMonth() == rec.getMonth()) {
                                            if (temprec.getDay() == rec.getDay()) {
                                                if (temprec.getEmployeeId() == rec.getEmployeeId()) {
                                                    if (temprec.getId() != lastClockOutId) {
                                                        lastClockOutId = temprec.getId();
                                                        Calendar inTime = Calendar.getInstance(), outTime = Calendar
                                                                .getInstance();

                                                        inTime.set(Calendar.YEAR, rec.getYear());
                                                        inTime.set(Calendar.MONTH, rec.getMonth());
                                                        inTime.set(Calendar.DAY_OF_MONTH,
                                                                rec.getDay());
                                                        inTime.set(Calendar.HOUR_OF_DAY,
                                                                rec.getHour());
                                                        inTime.set(Calendar.MINUTE,
                                                                rec.getMinutes());
                                                        inTime.set(Calendar.SECOND,
                                                                rec.getSeconds());

                                                        outTime.set(Calendar.YEAR,
                                                                temprec.getYear());
                                                        outTime.set(Calendar.MONTH,
                                                                temprec.getMonth());
                                                        outTime.set(Calendar.DAY_OF_MONTH,
                                                                temprec.getDay());
                                                        outTime.set(Calendar.HOUR_OF_DAY,
                                                                temprec.getHour());
                                                        outTime.set(Calendar.MINUTE,
                                                                temprec.getMinutes());
                                                        outTime.set(Calendar.SECOND,
                                                                temprec.getSeconds());

                                                        // whole minutes since the epoch
                                                        long in = inTime.getTime().getTime() / 1000 / 60;
                                                        long out = outTime.getTime().getTime() / 1000 / 60;

                                                        // Both times are floored to whole minutes first. For
                                                        // example, IN 08:00:10 and OUT 09:45:50 give 105
                                                        // minutes, which adds 1 hour and 45 minutes.
                                                        long diff = out - in;

                                                        // if greater than an hour
                                                        if (diff < 60) {
                                                            totalMins += diff;
                                                        } else {
                                                            totalHrs += (diff / 60);
                                                            totalMins += (diff % 60);
                                                        }

                                                        // Marks the shift as counted, then stops at the
                                                        // first matching OUT.
                                                        addToTotal = true;
                                                        break;
                                                    } else
                                                        continue;
                                                } else
                                                    continue;
                                            } else
                                                continue;
                                        } else
                                            continue;
                                    } else
                                        continue;
                                } else
                                    continue;
                            }

                        }
                    }

                }

            }

        }

        // Clears every check, including the initial sign-off flags, so the defaults set next are
        // the only checked rows.
        for (int i = 0; i < listData.size(); i++) {
            TimeData loData = listData.elementAt(i);
            loData.checked = false;
        }

        try {

            // Searching from the end checks the last OUT row whose previous row is IN or a cost
            // code, together with that previous row. This leaves the latest shift ready for
            // Allocate. An OUT at index 0 has no previous row and is skipped.
            for (int i = listData.size() - 1; i >= 0; i--) {
                TimeData loData = listData.elementAt(i);
                if (loData.costCodeId == -2 && i != 0) {
                    TimeData prevData = listData.elementAt(i - 1);
                    if (prevData.costCodeId > 0 || prevData.costCodeId == -1) {
                        loData.checked = true;
                        prevData.checked = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is built over listData itself, so later changes to checked flags show on
        // the next redraw.
        adapter = new AllocateTimeAdapter(this, R.layout.list_entry_allocate, listData);

        mListTimes.setAdapter(adapter);

        // Carries whole hours out of the minutes. For example, 75 minutes adds 1 hour and leaves
        // 15.
        if (totalMins >= 60) {
            totalHrs += totalMins / 60;
            totalMins = totalMins % 60;
        }

        mTxtTotal.setText(totalHrs + " Hours " + totalMins + " Minutes");

    }

    private final View.OnClickListener btnAllocateClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            allocateHandler();

        }
    };

    private ArrayAdapter<Employee> spinnerSamaAsAdapter;

    private ArrayAdapter<Employee> spinnerEmpAdapter;

    /**
     * The "same as" spinner triggers a copy for any real employee. Position 0, the placeholder,
     * only reloads the list.
     */
    private final AdapterView.OnItemSelectedListener sameAsSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Employee emp = (Employee)adapterView.getSelectedItem();
            selSameAsEmpId = emp.getEmployeeId();
            // For an ArrayAdapter the item id equals the position, so both tests exclude the
            // placeholder row.
            if (id != 0 && position != 0) {
                sameAsEmpSelectionHandler();
            }
            fillListAdapter();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private Button mBtnEndOfShift;

    private final View.OnClickListener btnNextClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            nextEmpHandler();
        }
    };

    private final View.OnClickListener btnPreviousClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            previousEmpHandler();
        }
    };

    private Button mBtnNext;

    private Button mBtnPrevious;

    private Spinner mSpinnerEmployee;

    private Spinner mSpinnerSameAs;

    private ListView mListTimes;

    private Button mBtnAllocate;

    private Button mBtnSetDate;

    private Button mBtnDelete;

    /**
     * selEmpIndx is a spinner position where 0 is the placeholder, and the two ids are employee
     * ids taken from the spinners' selected items.
     */
    private int selEmpIndx, selEmployeeId, selSameAsEmpId;

    /**
     * The date shown and used for filtering. mMonth is zero-based like Calendar.MONTH.
     */
    private int mYear, mMonth, mDay;

    private TextView mTxtTotal;

    private Vector<Employee> employees;

    private AllocateTimeAdapter adapter;

    /**
     * Row display state. Each index matches the same index in timeRecList.
     */
    private final Vector<TimeData> listData = new Vector<TimeData>();

    /**
     * The stored records behind the rows, filled only by fillListAdapter.
     */
    private final Vector<TimeRecord> timeRecList = new Vector<TimeRecord>();

    /**
     * Shows the chosen date on the set-date button as day, short month name and four-digit year in
     * the device locale.
     */
    private void updateDisplay() {
        Calendar cal = Calendar.getInstance();
        cal.set(mYear, mMonth, mDay);
        SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        mBtnSetDate.setText(dateformat.format(cal.getTime()));

    }

    /**
     * Index into timeRecList of the record picked by the cost code step, or -1 when none is
     * picked.
     */
    private int lastTimeIndx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allocate_time);
        // setupViews must follow setContentView, because its findViewById calls need the inflated
        // layout.
        setupViews();
    }

    /**
     * Adapter that renders the time record rows of the list view
     */
    private class AllocateTimeAdapter extends ArrayAdapter<TimeData> {

        private final LayoutInflater mInflater;

        public AllocateTimeAdapter(Context context, int textViewResourceId, List<TimeData> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the row's tag and inflates a new
         * row only when none is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TimeData loData = getItem(position);
            CheckBox loCheckBox;
            TextView loTimeText, loCustListTxt;
            View loRow = convertView;
            ViewHolder holder;
            if (loRow == null) {

                loRow =
                        mInflater.inflate(R.layout.list_entry_allocate, null);

                holder = new ViewHolder(loRow);
                loRow.setTag(holder);

            } else {
                holder = (ViewHolder)loRow.getTag();
            }

            loCheckBox = holder.getDescription();
            loTimeText = holder.getName();
            loCustListTxt = holder.getCustList();

            // IN and cost code rows are drawn green and OUT rows red. Any other id keeps whatever
            // colour the reused view already had.
            if (loData.getCostCodeId() == -1 || loData.getCostCodeId() > 0) {
                loTimeText.setTextColor(Color.parseColor("#2d9b47"));
                loCustListTxt.setTextColor(Color.parseColor("#2d9b47"));
            } else if (loData.getCostCodeId() == -2) {
                loTimeText.setTextColor(Color.parseColor("#e11e26"));
                loCustListTxt.setTextColor(Color.parseColor("#e11e26"));
            }

            loTimeText.setText(loData.getTimeValue() + " " + loData.getCostCode());
            loCustListTxt.setText(loData.getCustlist());

            String custLabels = "";

            // The custom list line is kept only for rows with a real cost code and cleared for IN
            // and OUT rows.
            if (loData.getCostCodeId() > 0) {

                custLabels = loData.getCustlist();
                loCustListTxt.setText(custLabels);

            } else {
                loCustListTxt.setText(null);
            }
            loCheckBox.setChecked(loData.isChecked());
            return loRow;
        }

    }

    /**
     * Looks up each child view on first use and caches it, so a recycled row does not search its
     * views again.
     */
    private class ViewHolder {
        private CheckBox description = null;

        private TextView name = null;

        private TextView custList = null;

        private final View mRow;

        public ViewHolder(View row) {
            mRow = row;
        }

        public CheckBox getDescription() {
            if (description == null) {
                description = (CheckBox)mRow.findViewById(R.id.allocate_check);
            }
            return description;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView)mRow.findViewById(R.id.allocate_full_name);
            }
            return name;
        }

        public TextView getCustList() {
            if (custList == null) {
                custList = (TextView)mRow.findViewById(R.id.allocate_custom_list);
            }
            return custList;
        }
    }

    /**
     * One row's display state. Only checked can change after construction, through toggleChecked
     * or direct assignment from the activity.
     */
    private class TimeData {
        public TimeData(String txt, String ct, boolean cb, int costCodeId, String custList) {
            timeValue = txt;
            costCode = ct;
            checked = cb;
            this.costCodeId = costCodeId;
            this.custList = custList;
        }

        private final String custList;

        private final String timeValue;

        private final String costCode;

        private boolean checked;

        /**
         * The record's cost code id, kept for colouring rows and for choosing the default checked
         * pair.
         */
        private final int costCodeId;

        private String getCustlist() {
            return custList;
        }

        private String getTimeValue() {
            return timeValue;
        }

        private String getCostCode() {
            return costCode;
        }

        private boolean isChecked() {
            return checked;
        }

        private void toggleChecked() {
            this.checked = !this.checked;
        }

        public int getCostCodeId() {
            return costCodeId;
        }
    }

}
