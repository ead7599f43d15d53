/*
 * Edits one asset use entry loaded by id: its hours, mileage, note, custom text, date, cost code
 * and assigned employee. Every edit goes straight into the in-memory Asset. Text watchers update
 * the numeric and text fields, the date dialog updates the date, and the cost-code and employee
 * screens report back through onActivityResult. Nothing is stored until Save calls
 * updateAssetData; Delete removes the entry through delAsset, and Cancel closes without writing.
 * setupViews fills every view from the asset, so it must run after onCreate has loaded it.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.galleto.android.db.AssetUseManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AssetInfoActivity extends Activity {

    /**
     * ASSET_ID selects the entry to edit; LOC_ID is optional.
     */
    public static final String ASSET_ID = "asset_id";
    public static final String LOC_ID = "loc_id";

    /**
     * Request codes that let onActivityResult route the two picker results.
     */
    private static final int SET_EMPLOYEE_REQUEST = 1;
    private static final int SET_COST_CODE_REQUEST = 0;

    protected static final int DATE_DIALOG_ID = 0;
    /**
     * Static, so it is shared by every instance and outlives this screen; when it is 0, onCreate
     * falls back to ClockState's temporary job id.
     */
    private static int locId;

    private Button mBtnEmployee;
    private Button mBtnCostCode;
    private Button mBtnSetDate;
    private Button mBtnDelete;
    private Button mBtnCancel;
    private Button mBtnSave;

    private EditText mTxtHours;
    private EditText mTxtMileage;
    private EditText mTxtNote;
    private EditText mTxtCustom;

    /**
     * Date offered by the picker; mMonth is 0-based, like Calendar.MONTH and the dialog's
     * monthOfYear.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Loaded in onCreate; every handler and watcher below writes into this object.
     */
    private Asset asset = null;

    private View.OnClickListener employeeSelectedListener = new View.OnClickListener() {

        public void onClick(View view) {
            employeeSetHandler();
        }
    };

    private View.OnClickListener btnSetDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens on the current mYear, mMonth and mDay, which are today's date when the entry
            // has no date.
            new DatePickerDialog(AssetInfoActivity.this, mDateSetListener,
                    mYear, mMonth, mDay).show();
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateBtnSetDate();
                }
            };


    private TextWatcher hoursTextChanged = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // An empty field or a lone decimal point counts as 0, so typing ".5" passes through 0
            // before becoming 0.5; any other text is parsed with Double.valueOf.
            if (s.length() > 0 && !s.toString().equals(".")) {
                asset.setHours(Double.valueOf(mTxtHours.getText()
                        .toString()));
            } else {
                asset.setHours(0d);
            }
        }
    };

    private TextWatcher mileageTextChanged = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Same rule as for hours: an empty field or "." stores 0.
            if (s.length() > 0 && !s.toString().equals(".")) {
                asset.setMileage(Double.valueOf(mTxtMileage.getText()
                        .toString()));
            } else {
                asset.setMileage(0d);
            }
        }
    };

    private TextWatcher noteTextChanged = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // An empty field stores an empty note rather than keeping the old one.
            if (s.length() > 0) {
                asset.setNote(mTxtNote.getText().toString());
            } else {
                asset.setNote("");
            }
        }
    };

    private TextWatcher customTextChanged = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (s.length() > 0) {
                asset.setCustom(mTxtCustom.getText().toString());
            } else {
                asset.setCustom("");
            }
        }
    };

    private View.OnClickListener btnCostCodeClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            costCodeSetHandler();
        }
    };

    /**
     * Opens the employee picker; the chosen id comes back through onActivityResult.
     */
    protected void employeeSetHandler() {

        Intent setEmployeeIntent = new Intent(AssetInfoActivity.this,
                SetEmployeeActivity.class);
        startActivityForResult(setEmployeeIntent, SET_EMPLOYEE_REQUEST);
    }

    private View.OnClickListener btnDeleteClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            deleteHandler();
        }
    };

    private View.OnClickListener btnCancelClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            cancelHandler();
        }
    };

    private View.OnClickListener btnSaveClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            saveHandler();
        }
    };

    /**
     * Writes every change collected in asset; only Save calls it.
     */
    private void updateAsset() {
        AssetUseManager.getInstance(AssetInfoActivity.this)
                .updateAssetData(asset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MainActivity.updateLocal(AssetInfoActivity.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.asset_info);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing. The title shows the asset's name followed
            // by its code in brackets.
            int asset_id = extras.getInt(ASSET_ID);
            asset = AssetUseManager.getInstance(AssetInfoActivity.this)
                    .findAssetByID(asset_id);
            locId = extras.getInt(LOC_ID, 0);
            setTitle(asset.getName() + " (" + asset.getCode() + ")");
        }
        // When no location was passed, or it is 0, the temporary job id from ClockState is used
        // instead.
        if (locId == 0) {
            locId = ClockState.getInstance(AssetInfoActivity.this)
                    .getTempJobId();
        }
        setupViews();
    }

    /**
     * Shows the date on the button as day, short month name and four-digit year, and copies it
     * into asset as shorts. Calendar.getInstance starts from the current moment and only year,
     * month and day are replaced, so the time of day does not affect the text.
     */
    protected void updateBtnSetDate() {
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay);

        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy",
                Locale.getDefault());

        String prettyDate = formatter.format(c.getTime());
        mBtnSetDate.setText(prettyDate);

        asset.setYear((short) mYear);
        asset.setMonth((short) mMonth);
        asset.setDay((short) mDay);
    }

    private void deleteHandler() {
        // Deletes and closes only when an asset was loaded; otherwise the screen stays open.
        if (asset != null) {
            AssetUseManager.getInstance(AssetInfoActivity.this).delAsset(asset);
            this.finish();
        }
    }

    private void cancelHandler() {
        // Closes without calling updateAsset, so nothing edited here is written to storage.
        this.finish();
    }

    private void saveHandler() {
        updateAsset();
        this.finish();
    }

    protected void costCodeSetHandler() {
        Intent setCostCodeIntent = new Intent(AssetInfoActivity.this,
                SetCostCodeActivity.class);
        // Sends mode 2 and a loc_id of -1, not locId.
        setCostCodeIntent.putExtra("cost_code_mode", 2);
        setCostCodeIntent.putExtra("loc_id", -1);
        startActivityForResult(setCostCodeIntent, SET_COST_CODE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. On OK the returned id is looked up to label the button
        // and is stored in asset; a missing id extra reads as 0.
        if (requestCode == SET_COST_CODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                int costCodeID = data.getIntExtra("costCodeId", 0);
                CostCode costCode = CostCodeManager.getInstance(
                        AssetInfoActivity.this).findCostCodeByID(costCodeID);
                mBtnCostCode.setText(costCode.getName());
                asset.setCostCodeId(costCodeID);
            }
        } else if (requestCode == SET_EMPLOYEE_REQUEST) {
            if (resultCode == RESULT_OK) {
                int employeeID = data.getIntExtra("employee_id", 0);
                Employee employee = EmployeeManager.getInstance(
                        AssetInfoActivity.this).findEmployeeById(employeeID);
                mBtnEmployee.setText(employee.getFullNameWithLastNameFirst());
                asset.setEmpAssignedId(employeeID);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupViews() {
        mBtnEmployee = (Button) findViewById(R.id.button_set_employee);
        mBtnEmployee.setOnClickListener(employeeSelectedListener);
        mBtnSetDate = (Button) findViewById(R.id.button_set_date);
        mBtnSetDate.setOnClickListener(btnSetDateClickListener);

        mTxtHours = (EditText) findViewById(R.id.text_hours_value);
        mTxtMileage = (EditText) findViewById(R.id.text_mileage_value);
        mTxtNote = (EditText) findViewById(R.id.text_note_value);
        mTxtCustom = (EditText) findViewById(R.id.text_custom_value);
        // Zero hours or mileage leave the field empty instead of showing 0.0.
        if (asset.getHours() > 0) {
            mTxtHours
                    .setText(String.valueOf(asset.getHours()));
        }
        if (asset.getMileage() > 0) {
            mTxtMileage.setText(String.valueOf(asset.getMileage()));
        }
        mTxtNote.setText(asset.getNote());
        mTxtCustom.setText(asset.getCustom());

        // Watchers are attached after the initial setText calls, so filling the fields does not
        // write back into asset.
        mTxtNote.addTextChangedListener(noteTextChanged);
        mTxtCustom.addTextChangedListener(customTextChanged);
        mTxtMileage.addTextChangedListener(mileageTextChanged);
        mTxtHours.addTextChangedListener(hoursTextChanged);

        // On losing focus the field is rewritten in Double's own form, so "2." becomes "2.0"; this
        // fires the watcher again with the same value. A zero value leaves the typed text as it
        // is.
        mTxtHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && asset.getHours() > 0) {
                    mTxtHours.setText(String.valueOf(asset.getHours()));
                }
            }
        });
        mTxtMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && asset.getMileage() > 0) {
                    mTxtMileage.setText(String.valueOf(asset.getMileage()));
                }
            }
        });

        mBtnCostCode = (Button) findViewById(R.id.button_set_cost_code);
        mBtnCostCode.setOnClickListener(btnCostCodeClickListener);

        mBtnDelete = (Button) findViewById(R.id.button_delete_asset_use);
        mBtnDelete.setOnClickListener(btnDeleteClickListener);
        mBtnCancel = (Button) findViewById(R.id.button_cancel_asset_use);
        mBtnCancel.setOnClickListener(btnCancelClickListener);
        mBtnSave = (Button) findViewById(R.id.button_save_asset_use);
        mBtnSave.setOnClickListener(btnSaveClickListener);

        mYear = asset.getYear();
        mMonth = asset.getMonth();
        mDay = asset.getDay();
        // A stored year of 0 means no date yet. The picker opens on today, but the button label
        // and asset keep no date until one is picked. Otherwise updateBtnSetDate shows the stored
        // date and writes the same values back.
        if (mYear == 0) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            updateBtnSetDate();
        }

        // A cost code id of 0 means none is set, and the button keeps its layout text.
        if (asset.getCostCodeId() != 0) {
            CostCode costCode = CostCodeManager.getInstance(
                    AssetInfoActivity.this).findCostCodeByID(
                    asset.getCostCodeId());
            mBtnCostCode.setText(costCode.getName());
        }

        if (asset.getEmpAssignedId() != 0) {
            Employee employee = EmployeeManager.getInstance(
                    AssetInfoActivity.this).findEmployeeById(
                    asset.getEmpAssignedId());
            String fullName = employee.getFullNameWithLastNameFirst();
            // A name of two characters or fewer shows the default set-employee label instead.
            if (fullName.length() > 2) {
                mBtnEmployee.setText(fullName);
            } else {
                mBtnEmployee
                        .setText(getResources().getString(R.string.set_employee));
            }
        }
    }
}
