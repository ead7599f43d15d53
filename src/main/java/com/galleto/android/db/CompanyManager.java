/*
 * Keeps company settings in the local company table and turns them back into Company objects.
 * Writers copy a Company's getters and public fields into a ContentValues and insert one row per
 * company. Readers query the table and map each row through getCompanyFromCursor, so that method,
 * updateCompany and the KEY_ constants must all name the same columns. Each database method opens
 * and closes the connection itself around its own work. CMFIELDS pairs the field names used on the
 * server side with these local column names.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galleto.android.dbmodel.Company;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;

import java.util.List;
import java.util.Vector;

/**
 * A single shared instance is obtained through getInstance; the constructor is private so no other
 * instances are made.
 */
public class CompanyManager extends ManagerParent
{
    private static final String TAG = "CompanyManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CompanyManager instance = null;
    private static final String COMPANY_TABLE_NAME = "company";
    private static final String KEY_ID = "_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EARLIEST_IN_HOUR = "earliest_in_hour";
    private static final String KEY_EARLIEST_IN_MINUTES = "earliest_in_minutes";
    private static final String KEY_EARLIEST_IN_AM_PM = "earliest_in_am_pm";
    /**
     * The three KEY_LATEST_IN_ constants hold the latest_out_ column names, so reads and writes of
     * the latest-out time go through them.
     */
    private static final String KEY_LATEST_IN_HOUR = "latest_out_hour";
    private static final String KEY_LATEST_IN_MINUTES = "latest_out_minutes";
    private static final String KEY_LATEST_IN_AM_PM = "latest_out_am_pm";
    private static final String KEY_ROUND_TIME_MINUTES = "round_time_minutes";
    private static final String KEY_USE_GPS = "use_gps";
    private static final String KEY_AUTO_SLEEP_OFF = "auto_sleep_off";
    private static final String KEY_TRACK_PER_DIEM = "track_per_diem";
    private static final String KEY_FORCE_EMPLOYEE_SYNC = "force_employee_sync";
    private static final String KEY_USE_CUSTOM_LIST1 = "use_custom_list1";
    private static final String KEY_CUSTOM_LIST1_LABEL = "custom_list1_label";
    private static final String KEY_USE_CUSTOM_LIST2 = "use_custom_list2";
    private static final String KEY_CUSTOM_LIST2_LABEL = "custom_list2_label";
    private static final String KEY_USE_CUSTOM_LIST3 = "use_custom_list3";
    private static final String KEY_CUSTOM_LIST3_LABEL = "custom_list3_label";
    /**
     * Column names here mix camelCase and all lower case (requireapproval), so each string must
     * match the table schema exactly rather than follow a pattern.
     */
    private static final String KEY_HONOR_TIME_RESTRICTIONS = "honorTimeRestrictions";
    private static final String KEY_REQUIRE_APPROVAL = "requireapproval";
    private static final String KEY_ENFORCE_AUTOMATIC_TIME = "enforceAutomaticTime";
    private static final String KEY_ENABLE_CLOCK_OUT_DISCLAIMER = "enableClockOutDisclaimer";
    private static final String KEY_CLOCK_OUT_DISCLAIMER = "clockOutDisclaimer";
    private static final String KEY_ENABLE_BUDGET_ALERT = "enable_budget_alert";
    private static final String KEY_HONOR_LOCATION_RESTRICTIONS = "honorLocationRestrictions";

    static private Company companyRecord = null;

    static
    {
        if (companyRecord == null)
        {
            companyRecord = new Company();
        }
    }

    private CompanyManager(Context context)
    {
        super(context);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored once the instance exists.
     */
    public static CompanyManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CompanyManager.class)
            {
                if (instance == null)
                {
                    instance = new CompanyManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * A null where clause deletes every row; the count is only logged, and a failure is only
     * logged, so the caller cannot tell whether rows were removed.
     */
    public void clearCompanyRecords()
    {
        try
        {
            open();
            int rows;
            rows = myDataBase.delete(COMPANY_TABLE_NAME, null, null);
            Log.d(TAG, "deleted rows" + rows);
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
    }

    /**
     * Replaces the table contents. Rows are inserted only if the delete succeeded, so a failed
     * delete leaves the old rows untouched instead of mixing old and new. An empty list leaves the
     * table empty. The delete's result is returned.
     */
    public ReturnResults updateCompanyDataWithJson(List<Company> companylist)
    {
        ReturnResults results = deleteAllRecordsInTable(COMPANY_TABLE_NAME, true);

        if (results.isSuccessful)
        {
            // Each company goes through updateCompany, which opens and closes the database once
            // per row.
            for (Company company : companylist)
            {
                updateCompany(company);
            }
        }
        return results;
    }

    /**
     * Appends rows without clearing the table first, so it suits an empty table; a company whose
     * _id is already stored is not overwritten.
     */
    public void updateCompanyData(Vector<Company> companyList)
    {
        int companyListCount = companyList.size();
        Company companyListElement;
        for (int compCount = 0; compCount < companyListCount; compCount++)
        {
            companyListElement = companyList.elementAt(compCount);
            updateCompany(companyListElement);
        }
    }

    /**
     * Builds one row from every stored Company property and inserts it. The _id comes from the
     * company itself, not from SQLite auto-numbering.
     */
    private void updateCompany(Company company)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_ID, company.getCompanyId());
        updateValues.put(KEY_NAME, company.getName());
        updateValues.put(KEY_EARLIEST_IN_HOUR, company.getEarliestInHours());
        updateValues.put(KEY_EARLIEST_IN_MINUTES, company.getEarliestInMinutes());
        updateValues.put(KEY_EARLIEST_IN_AM_PM, company.getEarliestInAmPm());
        updateValues.put(KEY_LATEST_IN_HOUR, company.getLatestOutHours());
        updateValues.put(KEY_LATEST_IN_MINUTES, company.getLatestOutMinutes());
        updateValues.put(KEY_LATEST_IN_AM_PM, company.getLatestOutAmPm());
        updateValues.put(KEY_ROUND_TIME_MINUTES, company.getRoundMinutes());
        updateValues.put(KEY_USE_GPS, company.getUseGPS());
        updateValues.put(KEY_AUTO_SLEEP_OFF, company.getAutoSleepOff());
        updateValues.put(KEY_TRACK_PER_DIEM, company.getTrackPerDiem());
        updateValues.put(KEY_FORCE_EMPLOYEE_SYNC, company.getForceEmployeeSync());
        updateValues.put(KEY_USE_CUSTOM_LIST1, company.getUseCustomList1());
        updateValues.put(KEY_CUSTOM_LIST1_LABEL, company.getCustomList1Label());
        updateValues.put(KEY_USE_CUSTOM_LIST2, company.getUseCustomList2());
        updateValues.put(KEY_CUSTOM_LIST2_LABEL, company.getCustomList2Label());
        updateValues.put(KEY_USE_CUSTOM_LIST3, company.getUseCustomList3());
        updateValues.put(KEY_CUSTOM_LIST3_LABEL, company.getCustomList3Label());
        updateValues.put(KEY_HONOR_TIME_RESTRICTIONS, company.getHonorTimeRestrictions());
        // These six values are read straight from public fields instead of getters;
        // getCompanyFromCursor writes the same fields back.
        updateValues.put(KEY_REQUIRE_APPROVAL, company.requireapproval);
        updateValues.put(KEY_ENABLE_CLOCK_OUT_DISCLAIMER, company.enableClockOutDisclaimer);
        updateValues.put(KEY_CLOCK_OUT_DISCLAIMER, company.clockOutDisclaimer);
        updateValues.put(KEY_ENABLE_BUDGET_ALERT, company.enableBudgetAlert);
        updateValues.put(KEY_HONOR_LOCATION_RESTRICTIONS, company.honorLocationRestrictions);
        updateValues.put(KEY_ENFORCE_AUTOMATIC_TIME, company.enforceAutomaticTime);

        try
        {
            open();
            // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
            // throwing, so a duplicate _id leaves the old row in place and reaches no catch block.
            myDataBase.insert(COMPANY_TABLE_NAME, null, updateValues);
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
            UtilsMisc.throwSilentException("Error CORE4499: " + e.getLocalizedMessage());
        }
        finally
        {
            close();
        }
    }

    /**
     * Returns every stored company sorted by name; the vector is never null and is empty when the
     * table is empty or the query fails.
     */
    public Vector<Company> getAllCompany()
    {
        Vector<Company> companyVector = new Vector<Company>();

        Company company;
        String orderBy = KEY_NAME;

        try
        {
            open();
            // The first argument true makes the query DISTINCT; a null column list selects all
            // columns, which getCompanyFromCursor needs.
            Cursor locationCursor = myDataBase.query(true, COMPANY_TABLE_NAME, null, null, null, null, null, orderBy,
                    null);
            // The do/while reads the first row before advancing, so this check keeps an empty
            // result from reading a row that does not exist.
            if ((locationCursor.getCount() != 0) && locationCursor.moveToFirst())
            {
                do
                {
                    company = getCompanyFromCursor(locationCursor);
                    companyVector.add(company);
                }
                while (locationCursor.moveToNext());
                locationCursor.close();
            }
            else
            {
                locationCursor.close();
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "can't open database", e);
        }
        finally
        {
            close();
        }
        return companyVector;
    }

    /**
     * Returns the matching company, or null when no row has that id or the query fails.
     */
    public Company findCompanyById(int cId)
    {
        Company companyFound = new Company();
        Company companyTemp;
        // The id is concatenated into the where clause; for cId 7 the clause is _id=7.
        String selection = KEY_ID + "=" + cId;
        try
        {
            open();
            Cursor companyCursor = myDataBase.query(true, COMPANY_TABLE_NAME, null, selection, null, null, null, null, null);
            if ((companyCursor.getCount() != 0) && companyCursor.moveToFirst())
            {
                companyTemp = getCompanyFromCursor(companyCursor);
                companyFound = companyTemp;
                companyCursor.close();
                // The finally block still runs after this return, so the connection is closed on
                // every path.
                return companyFound;
            }
            else
            {
                companyCursor.close();
                return null;
            }

        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
            return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Expects the cursor to sit on a row and to include all columns. Each value is looked up by
     * column name, so the column order in the table does not matter.
     */
    private Company getCompanyFromCursor(Cursor locationCursor)
    {
        Company company = new Company();

        company.setAutoSleepOff(locationCursor.getShort(locationCursor.getColumnIndex(KEY_AUTO_SLEEP_OFF)));
        company.setCompanyId(locationCursor.getInt(locationCursor.getColumnIndex(KEY_ID)));
        company.setCustomList1Label(locationCursor.getString(locationCursor.getColumnIndex(KEY_CUSTOM_LIST1_LABEL)));
        company.setCustomList2Label(locationCursor.getString(locationCursor.getColumnIndex(KEY_CUSTOM_LIST2_LABEL)));
        company.setCustomList3Label(locationCursor.getString(locationCursor.getColumnIndex(KEY_CUSTOM_LIST3_LABEL)));
        company.setEarliestInAmPm(locationCursor.getShort(locationCursor.getColumnIndex(KEY_EARLIEST_IN_AM_PM)));
        company.setEarliestInHours(locationCursor.getShort(locationCursor.getColumnIndex(KEY_EARLIEST_IN_HOUR)));
        company.setEarliestInMinutes(locationCursor.getShort(locationCursor.getColumnIndex(KEY_EARLIEST_IN_MINUTES)));
        company.setForceEmployeeSync(locationCursor.getShort(locationCursor.getColumnIndex(KEY_FORCE_EMPLOYEE_SYNC)));
        company.setLatestOutAmPm(locationCursor.getShort(locationCursor.getColumnIndex(KEY_LATEST_IN_AM_PM)));
        company.setLatestOutHours(locationCursor.getShort(locationCursor.getColumnIndex(KEY_LATEST_IN_HOUR)));
        company.setLatestOutMinutes(locationCursor.getShort(locationCursor.getColumnIndex(KEY_LATEST_IN_MINUTES)));
        company.setName(locationCursor.getString(locationCursor.getColumnIndex(KEY_NAME)));
        company.setRoundMinutes(locationCursor.getShort(locationCursor.getColumnIndex(KEY_ROUND_TIME_MINUTES)));
        company.setTrackPerDiem(locationCursor.getInt(locationCursor.getColumnIndex(KEY_TRACK_PER_DIEM)));
        company.setUseCustomList1(locationCursor.getInt(locationCursor.getColumnIndex(KEY_USE_CUSTOM_LIST1)));
        company.setUseCustomList2(locationCursor.getInt(locationCursor.getColumnIndex(KEY_USE_CUSTOM_LIST2)));
        company.setUseCustomList3(locationCursor.getInt(locationCursor.getColumnIndex(KEY_USE_CUSTOM_LIST3)));
        company.setUseGPS(locationCursor.getShort(locationCursor.getColumnIndex(KEY_USE_GPS)));
        company.setHonorTimeRestrictions(locationCursor.getInt(locationCursor.getColumnIndex(KEY_HONOR_TIME_RESTRICTIONS)));
        // These last six values set public fields directly; their cursor getters (getInt,
        // getString, getShort) must stay in step with how updateCompany stores the same fields.
        company.requireapproval = locationCursor.getInt(locationCursor.getColumnIndex(KEY_REQUIRE_APPROVAL));
        company.enableClockOutDisclaimer = locationCursor.getInt(locationCursor.getColumnIndex(KEY_ENABLE_CLOCK_OUT_DISCLAIMER));
        company.clockOutDisclaimer = locationCursor.getString(locationCursor.getColumnIndex(KEY_CLOCK_OUT_DISCLAIMER));
        company.enableBudgetAlert = locationCursor.getShort(locationCursor.getColumnIndex(KEY_ENABLE_BUDGET_ALERT));
        company.honorLocationRestrictions = locationCursor.getShort(locationCursor.getColumnIndex(KEY_HONOR_LOCATION_RESTRICTIONS));
        company.enforceAutomaticTime = locationCursor.getShort(locationCursor.getColumnIndex(KEY_ENFORCE_AUTOMATIC_TIME));

        return company;
    }

    /**
     * True only when the company's row stores exactly 1 in track_per_diem; a missing row or any
     * other value gives false.
     */
    public boolean hasPerDiem(int compId)
    {
        try
        {
            open();

            // For compId 5 the clause is _id=5 AND track_per_diem=1, so the answer comes from
            // whether any row matches at all, not from reading the column.
            Cursor cursor = myDataBase.query(true, COMPANY_TABLE_NAME, new String[]{KEY_TRACK_PER_DIEM}, KEY_ID + "=" + compId + " AND " + KEY_TRACK_PER_DIEM + "=1", null, null, null, null, null);

            if (cursor.getCount() != 0 && cursor.moveToFirst())
            {
                cursor.close();
                // There is no finally block here, so each branch closes the cursor and the
                // connection itself before returning.
                close();
                return true;
            }
            else
            {
                cursor.close();
                close();
                return false;
            }
        }
        catch (SQLiteException e)
        {
            UtilsMisc.throwSilentException("Error:ghyi " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns the stored clock-out disclaimer text, or the fixed text "No Disclaimer Found" when
     * no row matches or the query fails.
     */
    public String getDisclaimer(int compId)
    {
        try
        {
            open();
            Cursor cursor = myDataBase.query(true, COMPANY_TABLE_NAME, new String[]{KEY_CLOCK_OUT_DISCLAIMER}, KEY_ID + "=" + compId, null, null, null, null, null);
            if (cursor.getCount() != 0 && cursor.moveToFirst())
            {
                // Cursor.getString gives null for a NULL column, so a company row without
                // disclaimer text returns null rather than the fallback message.
                String ret = cursor.getString(cursor.getColumnIndex(KEY_CLOCK_OUT_DISCLAIMER));
                cursor.close();
                return ret;
            }
            else
            {
                cursor.close();
                close();
                // Callers cannot tell this fallback from a stored disclaimer with the same
                // wording.
                return "No Disclaimer Found";
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "can't open database", e);
            return "No Disclaimer Found";
        }
        finally
        {
            close();
        }
    }

    /**
     * Maps each server-side field name to the local column it is stored in. The earliest/latest
     * AM/PM, use_gps and auto_sleep_off columns have no entry here.
     */
    public enum CMFIELDS
    {
        /**
         * This entry pairs table names rather than columns: the server name "company" and the
         * local table name.
         */
        tableName("company", COMPANY_TABLE_NAME)
        , companyId("companyId", KEY_ID)
        , companyName("name", KEY_NAME)
        , minHour("minHour", KEY_EARLIEST_IN_HOUR)
        , minMinute("minMinute", KEY_EARLIEST_IN_MINUTES)
        , maxHour("maxHour", KEY_LATEST_IN_HOUR)
        , maxMinute("maxMinute", KEY_LATEST_IN_MINUTES)
        , roundTimeToNearest("roundTimeToNearest", KEY_ROUND_TIME_MINUTES)
        , trackPerDiem("trackPerDiem", KEY_TRACK_PER_DIEM)
        , forceEmployeeSync("forceEmployeeSync", KEY_FORCE_EMPLOYEE_SYNC)
        , useCustomList1("useCustomList1", KEY_USE_CUSTOM_LIST1)
        , useCustomList2("useCustomList2", KEY_USE_CUSTOM_LIST2)
        , useCustomList3("useCustomList3", KEY_USE_CUSTOM_LIST3)
        , customListDesc1("customListDesc1", KEY_CUSTOM_LIST1_LABEL)
        , customListDesc2("customListDesc2", KEY_CUSTOM_LIST2_LABEL)
        , customListDesc3("customListDesc3", KEY_CUSTOM_LIST3_LABEL)
        , honorTimeRestrictions("honorTimeRestrictions", KEY_HONOR_TIME_RESTRICTIONS)
        , requireApproval("requireapproval", KEY_REQUIRE_APPROVAL)
        , enableClockOutDisclaimer("enableClockOutDisclaimer", KEY_ENABLE_CLOCK_OUT_DISCLAIMER)
        , clockOutDisclaimer("clockOutDisclaimer", KEY_CLOCK_OUT_DISCLAIMER)
        , enableBudgetAlert("enableBudgetAlert", KEY_ENABLE_BUDGET_ALERT)
        , honorLocationRestrictions("honorLocationRestrictions", KEY_HONOR_LOCATION_RESTRICTIONS)
        , enforceAutomaticTime("enforceAutomaticTime", KEY_ENFORCE_AUTOMATIC_TIME);

        private final String serverName;
        private final String localName;

        private CMFIELDS(String serverName, String localName)
        {
            this.serverName = serverName;
            this.localName = localName;
        }

        /**
         * Name of the field as used on the server side, the first constructor argument.
         */
        public String serverColName()
        {
            return serverName;
        }

        /**
         * Local SQLite column name, one of the KEY_ constants above.
         */
        public String localColName()
        {
            return localName;
        }
    }

}
