/*
 * Defines and maintains the SQLite schema for the app's local store through one shared
 * SQLiteOpenHelper at schema version 58. Each table is described by a name constant and a CREATE
 * TABLE string. onCreate runs every string on a fresh file, and onUpgrade hands each string to
 * checkTable, which creates a missing table or appends the columns an existing table lacks.
 * onDowngrade drops every table by name and rebuilds through onCreate. Callers get the helper from
 * getInstance, then share a single writable connection through openDatabase and closeDatabase,
 * which keep it in a static field.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * A table is registered in five places that must stay in step: its name constant, its CREATE TABLE
 * string, onCreate, onUpgrade and the drop list in dropAllExistingTablesAndCreateNewOnes.
 */
public class AbttDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Names used only by the drop list. Each must equal the name written inside the matching
     * CREATE TABLE string, because checkTable takes the table name from that string and never
     * reads these constants.
     */
    private static final String TABLE_COMPANY_NAME = "company";
    private static final String TABLE_EMPLOYEE_NAME = "employee";
    private static final String TABLE_FIELD_NOTE_NAME = "field_note";
    private static final String TABLE_TIME_RECORD_NAME = "time_record";
    private static final String TABLE_CLOCK_NAME = "clock";
    private static final String TABLE_JOB_PHOTO_NAME = "job_photo";
    private static final String TABLE_COST_CODE_NAME = "cost_code";
    private static final String TABLE_JOB_NAME = "job";
    private static final String TABLE_JOB_COST_CODE_NAME = "job_cost_code";
    private static final String TABLE_EQUIPMENT_NAME = "equipment";
    private static final String TABLE_ASSETS_NAME = "assets";
    private static final String TABLE_ASSETS_USE_NAME = "assets_use";
    private static final String TABLE_EMPLOYEE_FEEDBACK_NAME = "employee_feedback";
    private static final String TABLE_EMPLOYEE_COST_CODE_NAME = "employee_cost_code";
    private static final String TABLE_EMPLOYEE_LAST_COST_CODE = "employee_last_cost_code";
    private static final String TABLE_JOB_EMPLOYEE_NAME = "job_employee";
    private static final String TABLE_FEEDBACK_QUESTION_NAME = "feedback_question";
    private static final String TABLE_MEAL_EXPENSE_NAME = "meal_expense";
    private static final String TABLE_SYSTEM_NAME = "system";
    private static final String TABLE_CUSTOM_LIST_NAME = "custom_list";
    private static final String TABLE_CUSTOM_LIST_LOCATION_NAME = "custom_list_loc";
    private static final String TABLE_CUSTOM_LIST_EMPLOYEE_NAME = "custom_list_emp";
    private static final String TABLE_JOB_HISTORY = "job_history";
    private static final String TABLE_TIMESHEET = "timesheet";
    private static final String TABLE_TIMESHEET_DETAILS = "timesheetdetails";
    /**
     * These names are public, so code outside this class can name the user, group and form tables
     * directly. The names above are visible only here.
     */
    public static final String TABLE_USER_ACCOUNT_NAME = "UserAccount";
    public static final String TABLE_GROUPS_NAME = "Groups";
    public static final String TABLE_MANAGER_GROUP_NAME = "ManagerGroup";
    public static final String TABLE_GROUP_EMPLOYEE_NAME = "GroupEmployee";
    public static final String TABLE_FORM_TEMPLATE_NAME = "FormTemplate";
    public static final String TABLE_FORM_CATEGORY_NAME = "FormCategory";
    public static final String TABLE_FORM_TEMPLATE_ITEM_NAME = "FormTemplateItem";
    public static final String TABLE_FORM_CHOICE_LIST_NAME = "FormChoiceList";
    public static final String TABLE_FORM_CHOICE_LIST_ITEM_NAME = "FormChoiceListItem";
    public static final String TABLE_FORM_TEMPLATE_ACCESS_NAME = "FormTemplateAccess";
    public static final String TABLE_FORM_INSTANCE_NAME = "FormInstance";
    public static final String TABLE_FORM_INSTANCE_ITEM_NAME = "FormInstanceItem";
    public static final String TABLE_FORM_TABLE_TEMPLATE_NAME = "FormTableTemplate";
    public static final String TABLE_FORM_TABLE_COLUMN_NAME = "FormTableColumn";
    public static final String TABLE_FORM_TABLE_DEAULT_ROW_NAME = "FormTableDefaultRow";
    public static final String TABLE_FORM_TABLE_INSTANCE_NAME = "FormTableInstance";
    public static final String TABLE_FORM_TABLE_INSTANCE_ROW_NAME = "FormTableInstanceRow";

    /**
     * A bare column list with no leading or trailing comma, spliced into EMPLOYEE_CREATE between
     * commas. After concatenation checkTable sees these columns like any other employee column.
     */
    private static final String EMPLOYEE_AUX_INFO_CREATE = "email TEXT, division TEXT, department TEXT, " +
            "emergencyContact TEXT, emergencyPhone TEXT, relationship TEXT, hireDate TEXT, wage REAL, perDiem REAL, occupation TEXT,  " +
            " payGroup TEXT, unionCode TEXT, wcState TEXT, craftCode TEXT, workerClass TEXT";

    /**
     * A second fragment spliced into EMPLOYEE_CREATE right after EMPLOYEE_AUX_INFO_CREATE, joined
     * by the comma written there.
     */
    private static final String EMPLOYEE_CUSTOM_LISTS_PRIVILEGE_CREATE = "customList1Priv INTEGER, " +
            "customList2Priv INTEGER, customList3Priv INTEGER";

    /**
     * The key is INTEGER PRIMARY KEY without AUTOINCREMENT, as in employee and the form tables.
     * SQLite may reuse the id of the highest deleted row for such keys, unlike the AUTOINCREMENT
     * tables below. Times of day are kept as separate hour, minute and am/pm integers.
     */
    private static final String COMPANY_CREATE = "CREATE TABLE company ( _id INTEGER PRIMARY KEY, " +
            "name TEXT, earliest_in_hour INTEGER, earliest_in_minutes INTEGER, " +
            "earliest_in_am_pm INTEGER, latest_out_hour INTEGER, latest_out_minutes INTEGER, " +
            "latest_out_am_pm INTEGER, round_time_minutes INTEGER, use_gps INTEGER, " +
            "auto_sleep_off INTEGER, track_per_diem INTEGER, force_employee_sync INTEGER, " +
            "use_custom_list1 INTEGER, custom_list1_label TEXT, use_custom_list2 INTEGER, " +
            "custom_list2_label TEXT, use_custom_list3 INTEGER, custom_list3_label TEXT, " +
            "honorTimeRestrictions INTEGER, requireapproval INTEGER, enableClockOutDisclaimer INTEGER, clockOutDisclaimer TEXT, enable_budget_alert INTEGER, honorLocationRestrictions INTEGER, enforceAutomaticTime INTEGER)";

    /**
     * Built by concatenating the two fragments above, so the finished statement is one flat column
     * list in parentheses. checkTable depends on that shape.
     */
    private static final String EMPLOYEE_CREATE = "CREATE TABLE employee (  _id INTEGER PRIMARY KEY, " +
            "empCode TEXT, first_name TEXT, middle_name TEXT, last_name TEXT, " +
            "pin TEXT, address TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, " +
            "phone TEXT, cell TEXT,   manager INTEGER, set_cost_codes INTEGER, " +
            "set_jobs INTEGER, add_jobs INTEGER, add_employees INTEGER," +
            " edit_times INTEGER, allocate_time INTEGER, language_val INTEGER, " +
            "clockInOthers INTEGER, viewTimestamps INTEGER, ignoreRestrictions INTEGER, " +
            "trackEquipment INTEGER, addFieldNotes INTEGER, barcodeScannerId TEXT, " +
            "signOff INTEGER, timeTrackingType INTEGER, formsXPress INTEGER, " +
            "ignoreTimeRounding INTEGER, facialRecognitionPriv INTEGER,  rfidValue TEXT," + EMPLOYEE_AUX_INFO_CREATE + ","
            + EMPLOYEE_CUSTOM_LISTS_PRIVILEGE_CREATE + ", showapproval INTEGER, is_recover INTEGER, is_rapid_entry INTEGER, default_custom_list1 INTEGER, default_custom_list2 INTEGER, default_custom_list3 INTEGER, delete_records INTEGER)";


    /**
     * Each timestamp is split into six integer columns (year through seconds) rather than one date
     * value. The same pattern repeats in most tables below.
     */
    private static final String FIELD_NOTE_CREATE = "CREATE TABLE field_note ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "company_id INTEGER, employee_id INTEGER, job_id INTEGER, " +
            "year INTEGER, month INTEGER, day INTEGER, hour INTEGER, " +
            "minutes INTEGER, seconds INTEGER, note TEXT,  note_path TEXT,  note_type INTEGER )";

    /**
     * Holds two full sets of date parts, the current one and the "original" one, plus separate
     * sign-off dates. Mixed-case types such as "Text" still count as TEXT in checkTable, whose
     * type test ignores case.
     */
    private static final String TIME_RECORD_CREATE = "CREATE TABLE time_record ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "company_id INTEGER, clock_id INTEGER, employee_id INTEGER, job_id INTEGER, " +
            "job_code_id INTEGER, year INTEGER, " +
            "month INTEGER, day INTEGER, hour INTEGER, minutes INTEGER, seconds INTEGER, originalYear INTEGER, " +
            "originalMonth INTEGER, originalDay INTEGER, originalHour INTEGER, originalMinutes INTEGER, " +
            "originalSeconds INTEGER, edited_by_emp_id INTEGER, added_job_name TEXT, " +
            "added_emp_fname TEXT, added_emp_mname TEXT, added_emp_lname TEXT, " +
            "latitude TEXT, longitude TEXT, equipment_id INTEGER, units TEXT, " +
            "manager_signoff_id INTEGER, mgr_sign_off_year INTEGER, " +
            "mgr_sign_off_month INTEGER, mgr_sign_off_day INTEGER, " +
            "mgr_sign_off_hour INTEGER, mgr_sign_off_minutes INTEGER, " +
            "mgr_sign_off_seconds INTEGER, employee_signoff_id INTEGER, " +
            "emp_sign_off_year INTEGER, emp_sign_off_month INTEGER, " +
            "emp_sign_off_day INTEGER, emp_sign_off_hour INTEGER, " +
            "emp_sign_off_minutes INTEGER, emp_sign_off_seconds INTEGER, " +
            "custom_list1_id INTEGER, custom_list2_id INTEGER, " +
            "custom_list3_id INTEGER, work_note TEXT, ticket TEXT, AuthenticationMethod INTEGER, TimeZone Text, disclaimerstatus INTEGER, isDelete INTEGER)";


    /**
     * The statement begins with a space. checkTable trims the parsed name, so it still resolves to
     * "clock".
     */
    private static final String CLOCK_CREATE = " CREATE TABLE clock ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "active INTEGER, name TEXT, employee_id INTEGER, battery_status INTEGER, last_sync NUMERIC)";

    private static final String COST_CODE_CREATE = "CREATE TABLE cost_code ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "parent_id INTEGER, company_id INTEGER, name TEXT, code TEXT, active INTEGER, " +
            "track_equipment INTEGER,  track_units INTEGER, sort_order INTEGER)";

    private static final String JOB_CREATE = "CREATE TABLE job ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "parent_id INTEGER, company_id INTEGER, code TEXT, name TEXT, address TEXT, " +
            "city TEXT, state TEXT, zip TEXT, country TEXT, notes TEXT, earliest_in_hour INTEGER, " +
            "earliest_in_minutes INTEGER, earliest_in_am_pm INTEGER, latest_out_hour INTEGER, " +
            "latest_out_minutes INTEGER, latest_out_am_pm INTEGER, round_minutes INTEGER, " +
            "sort_order INTEGER, minInTime TEXT, minOutTime TEXT, active INTEGER, honorTimeRestrictions INTEGER, phone TEXT)";

    private static final String JOB_COST_CODE_CREATE = "CREATE TABLE job_cost_code ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "job_id INTEGER, cost_code_id INTEGER, budgeted_hours REAL, " +
            "accrued_hours REAL, budgeted_units REAL, accrued_units REAL)";

    /**
     * The key column is timesheetDigitalId rather than _id. timesheetdetails rows carry the same
     * column name to point back at their timesheet.
     */
    private static final String TIMESHEET_CREATE = "CREATE TABLE timesheet ( timesheetDigitalId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "companyId INTEGER, " +
            "clockId INTEGER, " +
            "employeeId INTEGER, " +
            "jobId INTEGER, " +
            "dateWorked TEXT, " +
            "operatorSignId INTEGER, " +
            "operatorSignDate TEXT,  " +
            "syncDate TEXT,   " +
            "latitude TEXT,   " +
            "longitude TEXT,  " +
            "note TEXT)";

    /**
     * hours and units are declared TEXT, not REAL. If checkTable ever adds them to an older table,
     * existing rows are left NULL rather than set to 0.
     */
    private static final String TIMESHEET_DETAILS_CREATE = "CREATE TABLE timesheetdetails ( primaryId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "timesheetDigitalId INTEGER, " +
            "jobId INTEGER, " +
            "activityId INTEGER, " +
            "assetId INTEGER," +
            "payTypeId INTEGER, " +
            "hours TEXT, " +
            "units TEXT, " +
            "customList1Id INTEGER, " +
            "customList2Id INTEGER, " +
            "customList3Id INTEGER,  " +
            "syncDate TEXT,   " +
            "latitude TEXT,   " +
            "longitude TEXT,  " +
            "note TEXT, " +
            "AuthenticationMethod INTEGER, " +
            "StartTime Text, " +
            "StopTime Text, " +
            "TimeZone Text, " +
            "dayShift INTEGER, " +
            "ticket Text, " +
            "empSignId INTEGER, " +
            "empSignDate TEXT)";

    private static final String EQUIPMENT_CREATE = "CREATE TABLE equipment ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "parent_id INTEGER, company_id INTEGER, active INTEGER, name TEXT, code TEXT, sort_order INTEGER)";

    /**
     * Same column list as ASSETS_USE_CREATE. A column added to one is not added to the other
     * unless both strings change.
     */
    private static final String ASSETS_CREATE = "CREATE TABLE assets ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "parent_id INTEGER, company_id INTEGER, active INTEGER, name TEXT, code TEXT, sort_order INTEGER," +
            " barcode TEXT, workflow_type_id INTEGER, job_assigned_id INTEGER, emp_assigned_id INTEGER," +
            " rate REAL, unit TEXT, year INTEGER, month INTEGER, day INTEGER, hour INTEGER, minutes INTEGER," +
            " seconds INTEGER, hours REAL, mileage REAL, cost_code_id INTEGER, note TEXT, custom TEXT)";

    private static final String ASSETS_USE_CREATE = "CREATE TABLE assets_use ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "parent_id INTEGER, company_id INTEGER, active INTEGER, name TEXT, code TEXT, sort_order INTEGER," +
            " barcode TEXT, workflow_type_id INTEGER, job_assigned_id INTEGER, emp_assigned_id INTEGER," +
            " rate REAL, unit TEXT, year INTEGER, month INTEGER, day INTEGER, hour INTEGER, minutes INTEGER," +
            " seconds INTEGER, hours REAL, mileage REAL, cost_code_id INTEGER, note TEXT, custom TEXT)";
    private static final String CUSTOM_LIST_CREATE = "CREATE TABLE custom_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "custom_list_id INTEGER, company_id INTEGER, " +
            "custom_list_type INTEGER, name TEXT )";

    private static final String CUSTOM_LIST_LOCATION_CREATE = "CREATE TABLE custom_list_loc ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "custom_list_id INTEGER, location_id INTEGER, " +
            "custom_list_type INTEGER)";

    private static final String CUSTOM_LIST_EMPLOYEE_CREATE = "CREATE TABLE custom_list_emp ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "custom_list_id INTEGER, employee_id INTEGER, " +
            "custom_list_type INTEGER)";

    private static final String JOB_HISTORY_CREATE = "CREATE TABLE job_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "job_id INTEGER, " +
            "latitude REAL, " +
            "longitude REAL)";

    private static final String EMPLOYEE_FEEDBACK_CREATE = "CREATE TABLE employee_feedback ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "company_id INTEGER, clock_id INTEGER, employee_id INTEGER, " +
            "year INTEGER, month INTEGER, day INTEGER, hour INTEGER, " +
            "minutes INTEGER, seconds INTEGER, question_id INTEGER, " +
            "answer INTEGER, double_answer REAL)";

    private static final String EMPLOYEE_COST_CODE_CREATE = "CREATE TABLE employee_cost_code ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "employee_id INTEGER, cost_code_id INTEGER)";

    private static final String EMPLOYEE_LAST_COST_CODE_CREATE = "CREATE TABLE employee_last_cost_code ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "employee_id INTEGER, cost_code_id INTEGER)";

    private static final String JOB_EMPLOYEE_CREATE = "CREATE TABLE job_employee ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "employee_id INTEGER, job_id INTEGER)";

    private static final String FEEDBACK_QUESTION_CREATE = "CREATE TABLE feedback_question ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "question TEXT, item_order INTEGER, active INTEGER, feedback_type INTEGER)";

    private static final String MEAL_EXPENSE_CREATE = "CREATE TABLE meal_expense ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "employee_id INTEGER, company_id INTEGER, approve_by_id INTEGER, " +
            "approve_year INTEGER, approve_month INTEGER, approve_day INTEGER, " +
            "job_id INTEGER, cost_code_id INTEGER)";

    /**
     * The last column has no declared type. When checkTable adds it, the definition splits into
     * one token, reading index 1 throws and is caught, and the type stays "". The ALTER becomes
     * "ADD COLUMN pen_signature_capable " and no 0 is written to existing rows.
     */
    private static final String SYSTEM_CREATE = "CREATE TABLE system ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "num_pin_keys INTEGER, job_cost_code_budget_capable INTEGER, " +
            "work_orders_capable INTEGER, pen_signature_capable )";

    private static final String JOB_PHOTO_CREATE = "CREATE TABLE job_photo ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "employee_id INTEGER, job_id INTEGER, title TEXT, description TEXT, image_path TEXT, " +
            "year INTEGER, month INTEGER, day INTEGER, hour INTEGER, minutes INTEGER, seconds INTEGER )";

    private static final String USER_ACCOUNT_CREATE = "CREATE TABLE UserAccount ( userAccountId INTEGER PRIMARY KEY, companyId INTEGER, createdDateYear INTEGER, createdDateMonth INTEGER, createdDateDay INTEGER, createdDateHour INTEGER, createdDateMinutes INTEGER, createdDateSeconds INTEGER, firstName TEXT, middleName TEXT, lastName TEXT, login TEXT, password TEXT, passwordHint TEXT, status INTEGER, superUser INTEGER, userType INTEGER, groupId INTEGER)";

    private static final String GROUPS_CREATE = "CREATE TABLE Groups ( groupId INTEGER PRIMARY KEY, groupName TEXT, companyId INTEGER, canCreateForms INTEGER, canViewResults INTEGER, canExportForms INTEGER)";

    private static final String MANAGER_GROUP_CREATE = "CREATE TABLE ManagerGroup ( _id INTEGER PRIMARY KEY, managerId INTEGER, groupName INTEGER)";

    private static final String GROUP_EMPLOYEE_CREATE = "CREATE TABLE GroupEmployee ( _id INTEGER PRIMARY KEY, groupId INTEGER, employeeId INTEGER)";

    private static final String FORM_TEMPLATE_CREATE = "CREATE TABLE FormTemplate ( formTemplateId INTEGER PRIMARY KEY, templateName TEXT, companyId INTEGER, createdDateYear INTEGER, createdDateMonth INTEGER, createdDateDay INTEGER, createdDateHour INTEGER, createdDateMinutes INTEGER, createdDateSeconds INTEGER, formCategoryId INTEGER)";

    /**
     * This table has no primary key. Its first column, formCategoryId, is the one checkTable
     * skips, so it is never added to an existing FormCategory table.
     */
    private static final String FORM_CATEGORY_CREATE = "CREATE TABLE FormCategory (formCategoryId INTEGER, formCategoryName TEXT)";

    private static final String FORM_TEMPLATE_ITEM_CREATE = "CREATE TABLE FormTemplateItem ( formTemplateItemId INTEGER PRIMARY KEY, formTemplateId INTEGER, itemLabel TEXT, itemType INTEGER, defaultValue TEXT, minValue TEXT, maxValue TEXT, secure INTEGER, required INTEGER, sortOrder INTEGER, formChoiceListId INTEGER, formTableTemplateId INTEGER)";

    private static final String FORM_CHOICE_LIST_CREATE = "CREATE TABLE FormChoiceList ( formChoiceListId INTEGER PRIMARY KEY, companyId INTEGER, listName TEXT)";

    private static final String FORM_CHOICE_LIST_ITEM_CREATE = "CREATE TABLE FormChoiceListItem ( formChoiceListItemId INTEGER PRIMARY KEY, formChoiceListId INTEGER, itemName TEXT)";

    private static final String FORM_TEMPLATE_ACCESS_CREATE = "CREATE TABLE FormTemplateAccess ( formTemplateAccessId INTEGER PRIMARY KEY, formTemplateId INTEGER, entityType INTEGER, entityId INTEGER)";

    private static final String FORM_INSTANCE_CREATE = "CREATE TABLE FormInstance ( formInstanceId INTEGER PRIMARY KEY, formTemplateId INTEGER, clockId INTEGER, createdDateYear INTEGER, createdDateMonth INTEGER, createdDateDay INTEGER, createdDateHour INTEGER, createdDateMinutes INTEGER, createdDateSeconds INTEGER, origin INTEGER, empId INTEGER, jobId INTEGER, activityId INTEGER, assetId INTEGER, notes TEXT)";

    /**
     * Besides INTEGER, REAL and TEXT, this table has a BLOB column. checkTable writes 0 into new
     * columns only when their type is INTEGER or REAL.
     */
    private static final String FORM_INSTANCE_ITEM_CREATE = "CREATE TABLE FormInstanceItem ( formInstanceItemId INTEGER PRIMARY KEY, formInstanceId INTEGER, clockId INTEGER, itemType INTEGER, intValue INTEGER, doubleValue REAL, dateTimeValueYear INTEGER, dateTimeValueMonth INTEGER, dateTimeValueDay INTEGER, dateTimeValueHour INTEGER, dateTimeValueMinutes INTEGER, dateTimeValueSeconds INTEGER, stringValue TEXT, textValue TEXT, blobValue BLOB, indexValue INTEGER, choiceListId INTEGER, tableInstanceId INTEGER, label TEXT, fileName TEXT, fileDescription TEXT, fileSubject TEXT, filePath TEXT)";

    private static final String FORM_TABLE_TEMPLATE_CREATE = "CREATE TABLE FormTableTemplate ( formTableTemplateId INTEGER PRIMARY KEY, tableName TEXT)";

    private static final String FORM_TABLE_COLUMN_CREATE = "CREATE TABLE FormTableColumn ( formTableColumnId INTEGER PRIMARY KEY, formTableTemplateId INTEGER, columnName TEXT, columnType INTEGER,  formChoiceListId INTEGER)";

    private static final String FORM_TABLE_DEFAULT_ROW_CREATE = "CREATE TABLE FormTableDefaultRow ( formTableDefaultRowId INTEGER PRIMARY KEY, formTableColumnId INTEGER, intValue INTEGER, doubleValue REAL, dateTimeValueYear INTEGER, dateTimeValueMonth INTEGER, dateTimeValueDay INTEGER, dateTimeValueHour INTEGER, dateTimeValueMinutes INTEGER, dateTimeValueSeconds INTEGER, stringValue TEXT, textValue TEXT, indexValue INTEGER, formTableTemplateId INTEGER, choiceListId INTEGER)";

    private static final String FORM_TABLE_INSTANCE_CREATE = "CREATE TABLE FormTableInstance ( formTableInstanceId INTEGER PRIMARY KEY, formTableTemplateId INTEGER, clockId INTEGER, createdDateYear INTEGER, createdDateMonth INTEGER, createdDateDay INTEGER, createdDateHour INTEGER, createdDateMinutes INTEGER, createdDateSeconds INTEGER)";

    private static final String FORM_TABLE_INSTANCE_ROW_CREATE = "CREATE TABLE FormTableInstanceRow ( formTableInstanceRowId INTEGER PRIMARY KEY, clockId INTEGER, formTableInstanceId INTEGER, formTableColumnId INTEGER, intValue INTEGER, doubleValue REAL, dateTimeValueYear INTEGER, dateTimeValueMonth INTEGER, dateTimeValueDay INTEGER, dateTimeValueHour INTEGER, dateTimeValueMinutes INTEGER, dateTimeValueSeconds INTEGER, stringValue TEXT, textValue TEXT, blobValue BLOB, indexValue INTEGER, choiceListId INTEGER)";

    /**
     * The single helper, created lazily by getInstance. Both constructors are private, so
     * getInstance is the only way to create one.
     */
    private static AbttDBOpenHelper instance;
    /**
     * Kept from construction so onCreate and onDowngrade can reach ClockState and show a Toast
     * without a Context parameter.
     */
    private static Context myContext;
    /**
     * Connection shared by every caller of openDatabase. It stays open until closeDatabase sets it
     * back to null.
     */
    private static SQLiteDatabase mDatabase;

    /**
     * Double-checked locking: the class lock is taken only while no helper exists. The context
     * matters only on the call that creates the helper, and later calls return the existing one
     * whatever they pass.
     */
    public static AbttDBOpenHelper getInstance(Context context) {

        if (instance == null) {

            synchronized (AbttDBOpenHelper.class) {

                if (instance == null) {

                    instance = new AbttDBOpenHelper(context);
                }

            }

        }

        return instance;
    }

    /**
     * Whichever getInstance overload runs first fixes the database file name for the process. For
     * example, if getInstance(ctx) ran first, a later getInstance(ctx, "other") returns the helper
     * built with ClockState's name and ignores "other".
     */
    public static AbttDBOpenHelper getInstance(Context context, String DBName) {
        if (instance == null) {
            synchronized (AbttDBOpenHelper.class) {
                if (instance == null) {
                    instance = new AbttDBOpenHelper(context, DBName);
                }
            }
        }
        return instance;
    }

    private AbttDBOpenHelper(Context context) {
        // 58 is the schema version stored in the file. When a device's stored version is lower,
        // SQLiteOpenHelper calls onUpgrade when the database is next opened; when it is higher,
        // onDowngrade; when none exists, onCreate. The file name comes from ClockState.
        super(context, ClockState.getInstance(context).getDBName(), null, 58);
        myContext = context;
    }

    private AbttDBOpenHelper(Context context, String DBName) {
        // Same as above but with an explicit file name. The version must match the other
        // constructor, or the two entry points would disagree on upgrade and downgrade.
        super(context, DBName, null, 58);
        myContext = context;
    }

    /**
     * Synchronized on the helper, so concurrent callers get the same connection rather than
     * opening two. The first call goes through getWritableDatabase, which runs onCreate, onUpgrade
     * or onDowngrade before returning.
     */
    public synchronized SQLiteDatabase openDatabase() {


        if (mDatabase == null) {
            // Uses the static instance. That is this same object, because only getInstance
            // constructs the helper and it stores the result there.
            mDatabase = instance.getWritableDatabase();
        }

        return mDatabase;

    }

    /**
     * Closes the shared connection for every caller, not just the one calling. The next
     * openDatabase opens a fresh one.
     */
    public synchronized void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }

        // Cleared even when it was already null, so openDatabase always reopens after this call.
        mDatabase = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // No statement declares REFERENCES, so creation order does not matter. Every statement is
        // a plain CREATE TABLE and fails if the table already exists, which is why
        // dropAllExistingTablesAndCreateNewOnes removes all of them first.
        db.execSQL(COMPANY_CREATE);
        db.execSQL(EMPLOYEE_CREATE);
        db.execSQL(FIELD_NOTE_CREATE);
        db.execSQL(TIME_RECORD_CREATE);
        db.execSQL(CLOCK_CREATE);
        db.execSQL(COST_CODE_CREATE);
        db.execSQL(JOB_CREATE);
        db.execSQL(JOB_COST_CODE_CREATE);
        db.execSQL(TIMESHEET_CREATE);
        db.execSQL(TIMESHEET_DETAILS_CREATE);
        db.execSQL(EQUIPMENT_CREATE);
        db.execSQL(ASSETS_CREATE);
        db.execSQL(ASSETS_USE_CREATE);
        db.execSQL(EMPLOYEE_FEEDBACK_CREATE);
        db.execSQL(EMPLOYEE_COST_CODE_CREATE);
        db.execSQL(EMPLOYEE_LAST_COST_CODE_CREATE);
        db.execSQL(JOB_EMPLOYEE_CREATE);
        db.execSQL(FEEDBACK_QUESTION_CREATE);
        db.execSQL(MEAL_EXPENSE_CREATE);
        db.execSQL(SYSTEM_CREATE);
        db.execSQL(JOB_PHOTO_CREATE);
        db.execSQL(CUSTOM_LIST_CREATE);
        db.execSQL(CUSTOM_LIST_LOCATION_CREATE);
        db.execSQL(CUSTOM_LIST_EMPLOYEE_CREATE);
        db.execSQL(JOB_HISTORY_CREATE);

        // From here on come the user, group and form tables whose names are public.
        db.execSQL(USER_ACCOUNT_CREATE);
        db.execSQL(GROUPS_CREATE);
        db.execSQL(MANAGER_GROUP_CREATE);
        db.execSQL(GROUP_EMPLOYEE_CREATE);
        db.execSQL(FORM_TEMPLATE_CREATE);
        db.execSQL(FORM_CATEGORY_CREATE);
        db.execSQL(FORM_TEMPLATE_ITEM_CREATE);
        db.execSQL(FORM_CHOICE_LIST_CREATE);
        db.execSQL(FORM_CHOICE_LIST_ITEM_CREATE);
        db.execSQL(FORM_TEMPLATE_ACCESS_CREATE);
        db.execSQL(FORM_INSTANCE_CREATE);
        db.execSQL(FORM_INSTANCE_ITEM_CREATE);
        db.execSQL(FORM_TABLE_TEMPLATE_CREATE);
        db.execSQL(FORM_TABLE_COLUMN_CREATE);
        db.execSQL(FORM_TABLE_DEFAULT_ROW_CREATE);
        db.execSQL(FORM_TABLE_INSTANCE_CREATE);
        db.execSQL(FORM_TABLE_INSTANCE_ROW_CREATE);
        // Logged at error level, so it stands out in logcat even though nothing failed.
        Log.e("New TablesCreated", "Creation of Tables is run");
        // Clears ClockState's must-update flag. Of the methods here, only onCreate does this,
        // reached on a fresh file and at the end of dropAllExistingTablesAndCreateNewOnes.
        ClockState.getInstance(myContext).setDBMustUpdateToNewVersion(false);
    }

    // Upgrade Database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading is additive and ignores oldVersion: every create string is checked in the same
        // order as onCreate. Missing tables are created and missing columns appended, but no table
        // or column is removed, renamed or retyped. A table created in onCreate but left out here
        // never appears on upgraded devices.
        checkTable(COMPANY_CREATE, db);
        checkTable(EMPLOYEE_CREATE, db);
        checkTable(FIELD_NOTE_CREATE, db);
        checkTable(TIME_RECORD_CREATE, db);
        checkTable(CLOCK_CREATE, db);
        checkTable(COST_CODE_CREATE, db);
        checkTable(JOB_CREATE, db);
        checkTable(JOB_COST_CODE_CREATE, db);
        checkTable(TIMESHEET_CREATE, db);
        checkTable(TIMESHEET_DETAILS_CREATE, db);
        checkTable(EQUIPMENT_CREATE, db);
        checkTable(ASSETS_CREATE, db);
        checkTable(ASSETS_USE_CREATE, db);
        checkTable(EMPLOYEE_FEEDBACK_CREATE, db);
        checkTable(EMPLOYEE_COST_CODE_CREATE, db);
        checkTable(EMPLOYEE_LAST_COST_CODE_CREATE, db);
        checkTable(JOB_EMPLOYEE_CREATE, db);
        checkTable(FEEDBACK_QUESTION_CREATE, db);
        checkTable(MEAL_EXPENSE_CREATE, db);
        checkTable(SYSTEM_CREATE, db);
        checkTable(JOB_PHOTO_CREATE, db);
        checkTable(CUSTOM_LIST_CREATE, db);
        checkTable(CUSTOM_LIST_LOCATION_CREATE, db);
        checkTable(CUSTOM_LIST_EMPLOYEE_CREATE, db);
        checkTable(JOB_HISTORY_CREATE, db);

        checkTable(USER_ACCOUNT_CREATE, db);
        checkTable(GROUPS_CREATE, db);
        checkTable(MANAGER_GROUP_CREATE, db);
        checkTable(GROUP_EMPLOYEE_CREATE, db);
        checkTable(FORM_TEMPLATE_CREATE, db);
        checkTable(FORM_CATEGORY_CREATE, db);
        checkTable(FORM_TEMPLATE_ITEM_CREATE, db);
        checkTable(FORM_CHOICE_LIST_CREATE, db);
        checkTable(FORM_CHOICE_LIST_ITEM_CREATE, db);
        checkTable(FORM_TEMPLATE_ACCESS_CREATE, db);
        checkTable(FORM_INSTANCE_CREATE, db);
        checkTable(FORM_INSTANCE_ITEM_CREATE, db);
        checkTable(FORM_TABLE_TEMPLATE_CREATE, db);
        checkTable(FORM_TABLE_COLUMN_CREATE, db);
        checkTable(FORM_TABLE_DEFAULT_ROW_CREATE, db);
        checkTable(FORM_TABLE_INSTANCE_CREATE, db);
        checkTable(FORM_TABLE_INSTANCE_ROW_CREATE, db);
        // The versions are only logged, because the steps above do the same work whatever version
        // the device had.
        Log.w("TAbttDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion);


    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Toast needs a Looper thread, and this runs on whichever thread first opens the database,
        // so the toast is shown from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(myContext, "FATAL ERROR! REINSTALL APP. Bad (out of date) Database on Device.", Toast.LENGTH_LONG).show();
            }
        });

        // Every local row in all tables is lost here, not only those of tables whose layout
        // changed.
        dropAllExistingTablesAndCreateNewOnes(db);
    }

    /**
     * Public, so other code can force a full reset; it then runs onCreate on the connection it is
     * given. DROP TABLE IF EXISTS lets a table that was never created pass without error.
     */
    public void dropAllExistingTablesAndCreateNewOnes(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD_NOTE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_RECORD_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLOCK_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COST_CODE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_COST_CODE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUIPMENT_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSETS_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSETS_USE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_FEEDBACK_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_COST_CODE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_LAST_COST_CODE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_EMPLOYEE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK_QUESTION_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEAL_EXPENSE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_PHOTO_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_LIST_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_LIST_LOCATION_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_LIST_EMPLOYEE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMESHEET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMESHEET_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_ACCOUNT_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANAGER_GROUP_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_EMPLOYEE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TEMPLATE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_CATEGORY_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TEMPLATE_ITEM_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_CHOICE_LIST_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_CHOICE_LIST_ITEM_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TEMPLATE_ACCESS_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_INSTANCE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_INSTANCE_ITEM_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TABLE_TEMPLATE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TABLE_COLUMN_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TABLE_DEAULT_ROW_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TABLE_INSTANCE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_TABLE_INSTANCE_ROW_NAME);
        Log.e("TablesDropped", "KILLED THEM ALL");
        // Rebuilds every table from the current create strings and clears ClockState's update
        // flag.
        onCreate(db);


    }

    /**
     * Adds this helper's lock to SQLiteOpenHelper.close, the same lock used by openDatabase and
     * closeDatabase, so closing cannot interleave with them.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Creates the table from the given CREATE TABLE statement if it is missing;
     * otherwise adds every column of the statement that the table lacks.
     */
    private void checkTable(String table_create_sql, SQLiteDatabase db) {

        // Takes the text before the first "(", drops "CREATE TABLE" and trims. For example,
        // "CREATE TABLE company ( _id ..." yields "company", and " CREATE TABLE clock ( ..."
        // yields "clock".
        String tableName = table_create_sql.split("\\(")[0].replace("CREATE TABLE", "").trim();
        // An existing table gets its columns compared below; a missing one is created whole from
        // the statement.
        boolean result = isTableExists(tableName, db);
        if (result == true) {
            // Index 1 is the text between the first and second "(". Removing every ")" leaves a
            // comma-separated column list. This requires each create string to have exactly one
            // "(" and no commas inside a column definition; a type such as VARCHAR(20) would cut
            // off the list at that point.
            String columns = table_create_sql.split("\\(")[1].replace(")", "");
            String column_array[] = columns.split(",");
            // Starts at 1, so the first declared column (usually the key) is never checked or
            // added. SQLite's ADD COLUMN cannot add a PRIMARY KEY column in any case.
            for (int i = 1; i < column_array.length; i++) {
                String one_column_create_str = column_array[i];
                // Only the first two space-separated tokens are used, name and type. Words after
                // the type, such as NOT NULL or AUTOINCREMENT, are not carried into the ALTER
                // statement.
                String one_column_create_array[] = one_column_create_str.trim().split(" ");
                String column_name = one_column_create_array[0];
                String column_type = "";
                // A definition with no type token, such as the last column of system, throws here.
                // The type stays "", and the column is still added below without a type.
                try {
                    column_type = one_column_create_array[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The check runs once per column, each time reading the table's current layout, so
                // columns added earlier in this loop are seen.
                boolean column_exists = existsColumnInTable(db, tableName, column_name);
                if (column_exists == false) {
                    // Existing rows get NULL in the new column, because no DEFAULT is given.
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column_name + " " + column_type);

                    // For numeric types every existing row is set to 0; for example, adding "wage
                    // REAL" to employee leaves all current employees with wage 0 instead of NULL.
                    // TEXT, BLOB, NUMERIC and untyped columns stay NULL.
                    if (column_type.equalsIgnoreCase("INTEGER") || column_type.equalsIgnoreCase("REAL")) {
                        ContentValues cv = new ContentValues();
                        cv.put(column_name, 0);
                        // A null WHERE clause updates every row in the table.
                        db.update(tableName, cv, null, null);
                    }
                }
            }

        } else {
            // Runs the full statement, including the first column and its constraints that the
            // column loop would skip.
            db.execSQL(table_create_sql);

        }
    }

    private boolean isTableExists(String tableName, SQLiteDatabase db) {

        // The name is inserted into the SQL text directly, so it must not contain a quote; here it
        // always comes from the create strings. DISTINCT is used because indexes and triggers on a
        // table share its tbl_name.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (cursor != null) {
            // Any matching row means the table exists; the cursor is closed on both paths before
            // returning.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * The parameter mDatabase hides the static field of the same name; this method uses only the
     * connection passed in.
     */
    private boolean existsColumnInTable(SQLiteDatabase mDatabase, String inTable, String columnToCheck) {


        try {
            // Query no rows, only the column layout
            Cursor mCursor = mDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            // An error is reported as "column absent", so checkTable will attempt the ALTER TABLE
            // for that column.
            return false;
        }

    }

}
