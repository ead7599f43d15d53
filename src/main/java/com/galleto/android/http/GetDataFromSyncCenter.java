/*
 * Downloads the server's tables one at a time and hands each to its local manager, stopping at the
 * first failure. getAllDataFromServer fetches the credentials once and reuses that string and the
 * host name for every table request made through getOneTableFromServer. Each step sends a progress
 * broadcast before it fetches. getFormsXpressFromServer does the same for the form tables, but it
 * clears each local table before inserting the new rows. Both methods end by broadcasting a
 * progress value of -3 from a finally block, so listeners get it on success, on failure and on an
 * exception.
 */
package com.galleto.android.http;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListEmployeeManager;
import com.galleto.android.db.CustomListLocationManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.EquipmentManager;
import com.galleto.android.db.FeedbackManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.SystemManager;
import com.galleto.android.http.common.CE;
import com.galleto.android.http.common.DBE;
import com.galleto.android.http.common.UserCrewManagerHttp;
import com.galleto.android.http.utilsjson.ReturnJson;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.database.FormItemChoiceManager;
import com.galleto.formsxpress.database.FormTableColumnManager;
import com.galleto.formsxpress.database.FormTableDefaultRowManager;
import com.galleto.formsxpress.database.FormTableTemplateManager;
import com.galleto.formsxpress.database.FormTemplateItemManager;
import com.galleto.formsxpress.database.FormTemplateManager;
import com.galleto.formsxpress.databasemodel.FormCategory;
import com.galleto.formsxpress.databasemodel.FormTemplate;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every progress message goes out through the single Intent held here, so broadcasts from one
 * instance all share one action and one object.
 */
public class GetDataFromSyncCenter {

    // Intent to communicate
    public final static String BROADCAST_ACTION = "com.galleto.android.http.GetDataFromSyncCenter";
    /**
     * Reused by every sendLocalBroadcast call, which overwrites its "progress" and "message"
     * extras each time rather than building a new Intent.
     */
    private final Intent broadcast = new Intent(BROADCAST_ACTION);

    /**
     * Runs a fixed order of steps: credentials, clock, then the system, company, employee,
     * employee activity, job, activity, job activity, job employee, feedback, equipment and three
     * custom list tables. A failed step returns its error at once, so the tables after it are left
     * untouched. On full success the listener gets progress 100 and then -3.
     */
    public ReturnResults getAllDataFromServer(Context context) {
        // Marks the start point for the UtilsTime.getEndTime checkpoints logged after each of the
        // first few steps.
        UtilsTime.setBeginTime();
        try {
            String hostName = ClockState.getInstance(context).getHttpServer();
            UserCrewManagerHttp userMgrHttp = new UserCrewManagerHttp();

            // get the credentials
            ReturnJson iResult = userMgrHttp.getCredentialsFromTablesUserAndClock(context);
            // Without credentials no table request can be made, so the method stops before any
            // broadcast is sent from the steps below.
            if (Is.NOT(iResult.isSuccessful)) {
                return new ReturnResults("Error BASS43. Failed getting Credentials. "+ iResult.errorMessage, false);
            }

            // get the Credentials String
            String strCredentials = iResult.response.toString();
            // Only a starting value; each step replaces it with the reply returned by
            // getOneTableFromServer.
            GsonServerReply iServerReply = new GsonServerReply();
            // Starts as a failure with an empty message and is overwritten by the first manager
            // call that runs.
            ReturnResults iRR = new ReturnResults("", false);

            UtilsTime.getEndTime(" Credentials Done ", true);

            // get the clock table
            sendLocalBroadcast(context, 5, "Getting/Setting Clock Table Information");
            // The clock step returns a ReturnResults of its own, so a failure is passed to the
            // caller unchanged rather than wrapped in a new message.
            iRR = userMgrHttp.getClockIdFromServerForThisCrewName(context, strCredentials, hostName);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }
            UtilsTime.getEndTime(" Clock Done ", true);

            // get System Data
            sendLocalBroadcast(context, 15, "Getting System Table");
            iServerReply = getOneTableFromServer(CE.Tables.SYSTEM.toStrng(), strCredentials, hostName);
            // A failed request is detected only by comparing the status string with the Failed
            // result code; any other status lets the step go on, and the server's errorReport
            // becomes the returned message.
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            // An empty system list is treated as an error, because the step below needs at least
            // one record.
            if (iServerReply.response.contents.system.size() == 0) {
                return new ReturnResults("Server failed to return SystemTable. Error GABBY55", false);
            } else {
                // Only the first system record is applied; any further records in the list are
                // ignored.
                iRR = SystemManager.getInstance(context).updateSystemRecordWithJson(iServerReply.response.contents.system.get(0));
            }
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }
            UtilsTime.getEndTime(" SystemTable Done ", true);

            // company info
            sendLocalBroadcast(context, 25, "Getting Company Table");
            iServerReply = getOneTableFromServer(CE.Tables.COMPANY.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            // The result of this update is assigned to iRR, so the check below tests the
            // company table result.
            iRR = CompanyManager.getInstance(context).updateCompanyDataWithJson(iServerReply.response.contents.company);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }
            UtilsTime.getEndTime(" CompanyTable Done ", true);

            // employee info
            sendLocalBroadcast(context, 35, "Getting Employee Table");
            iServerReply = getOneTableFromServer(CE.Tables.EMPLOYEE_MOBILE.toStrng(), strCredentials, hostName);
            // Logs a checkpoint between the network fetch and the local write, so the two can be
            // timed separately.
            UtilsTime.getEndTime("Got Server Response", true);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = EmployeeManager.getInstance(context).updateEmployeeDataWithJson(
                    iServerReply.response.contents.employee);
            UtilsTime.getEndTime(" Updated Employee Table ", true);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // EmployeeActivityTable and Cost Codes .. Activities
            sendLocalBroadcast(context, 40, "Getting Employee Activity Table");
            iServerReply = getOneTableFromServer(CE.Tables.EMPLOYEE_ACTIVITY.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                 return new ReturnResults(iServerReply.response.errorReport, false);
            }
            // Employee activity rows are stored through CostCodeManager rather than
            // EmployeeManager.
            iRR = CostCodeManager.getInstance(context).updateEmployeeCostCostWithJson(iServerReply.response.contents.employeeactivity);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Job table
            sendLocalBroadcast(context, 45, "Getting Job Table");
            iServerReply = getOneTableFromServer(CE.Tables.JOB.toStrng(), strCredentials, hostName);
            UtilsTime.getEndTime("  Got Job ", true);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = JobManager.getInstance(context).updateJobDataWithJson(iServerReply.response.contents.job);
            UtilsTime.getEndTime("  Wrote Job ", true);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Activity Table
            sendLocalBroadcast(context, 50, "Getting Activity Table");
            iServerReply = getOneTableFromServer(CE.Tables.ACTIVITY.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            // The activity table goes into CostCodeManager as well, through a different update
            // method than the employee activity rows above.
            iRR = CostCodeManager.getInstance(context).updateCostCodeDataWithJson(iServerReply.response.contents.activity);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Job Cost Table
            sendLocalBroadcast(context, 60, "Getting Job Activity Table");
            iServerReply = getOneTableFromServer(CE.Tables.JOB_ACTIVITY.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            // Job activity rows are the third table written through CostCodeManager, after the
            // employee activity and activity tables.
            iRR = CostCodeManager.getInstance(context).updateJobCostDataWithJson(iServerReply.response.contents.jobactivity);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // JobEmployee Table
            sendLocalBroadcast(context, 70, "Getting Job Employee Table");
            iServerReply = getOneTableFromServer(CE.Tables.JOB_EMPLOYEE.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = EmployeeManager.getInstance(context).updateJobEmployeeDataWithJson(iServerReply.response.contents.jobemployee);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Feedback Tables
            sendLocalBroadcast(context, 80, "Getting Feedback Table");
            iServerReply = getOneTableFromServer(CE.Tables.FEEDBACK_QUESTIONS.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = FeedbackManager.getInstance(context).updateFeedbackDataWithJson(iServerReply.response.contents.feedbackquestions);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Equipment Table
            sendLocalBroadcast(context, 90, "Getting Equipment Table");
            iServerReply = getOneTableFromServer(CE.Tables.EQUIPMENT.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = EquipmentManager.getInstance(context).updateEquipmentDataWithJson(iServerReply.response.contents.equipment);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Custom Lists will be at the end
            sendLocalBroadcast(context, 95, "Getting Custom List Tables.");
            // This and the two custom list steps that follow share the single progress value of
            // 95; no further broadcast is sent until completion.
            iServerReply = getOneTableFromServer(CE.Tables.CUSTOM_LIST.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = CustomListManager.getInstance(context).updateTableDataWithJson(iServerReply.response.contents.customlist);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Custom List Employee
            iServerReply = getOneTableFromServer(CE.Tables.CUSTOM_LIST_EMPLOYEE.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = CustomListEmployeeManager.getInstance(context).updateTableDataWithJson(iServerReply.response.contents.clistemployee);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // Custom List Locations
            iServerReply = getOneTableFromServer(CE.Tables.CUSTOM_LIST_LOCATION.toStrng(), strCredentials, hostName);
            if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
                return new ReturnResults(iServerReply.response.errorReport, false);
            }
            iRR = CustomListLocationManager.getInstance(context).updateTableDataWithJson(iServerReply.response.contents.clistlocation);
            if (Is.NOT(iRR.isSuccessful)) {
                return iRR;
            }

            // if we get to here we are successful
            sendLocalBroadcast(context, 100, "Sync Completed Successfully!");
            return new ReturnResults("SUCCESS", true);

        } catch (JSONException je) {
            je.printStackTrace();
        	return new ReturnResults("Error DELPHI12: " + je.getLocalizedMessage(), false);
        } catch (Exception e) {
        	e.printStackTrace();
        	return new ReturnResults("Error DELPHI88: " + e.getLocalizedMessage(), false);
        } finally {
            // Runs after every return and catch above, so -3 is always the last progress value a
            // listener gets from this method.
            sendLocalBroadcast(context, -3, "");
        }
    }

    /**
     * Replaces the local form tables with the server's copies in a fixed order: choice lists,
     * choice list items, table columns, default rows, table templates, templates with their
     * categories, then template items. A failed step returns at once and leaves the later tables
     * as they were.
     */
    public ReturnResults getFormsXpressFromServer(Context context) {
        // The host name and the credentials are read outside the try, so a failure while getting
        // them returns without the closing -3 broadcast.
        String hostName = ClockState.getInstance(context).getHttpServer();

        // get the credentials
        UserCrewManagerHttp userMgrHttp = new UserCrewManagerHttp();
        ReturnJson iResult = userMgrHttp.getCredentialsFromTablesUserAndClock(context);
        if (Is.NOT(iResult.isSuccessful)) {
            return new ReturnResults("Error FORMS43. Failed getting Credentials. " + iResult.errorMessage, false);
        }

        // get the Credentials String
        String strCredentials = iResult.response.toString();
        GsonServerReply iServerReply = new GsonServerReply();
        // Only a starting value built from a fresh reply; every step that runs replaces it.
        ReturnResults iRR = new ReturnResults(iServerReply.response.errorReport, false);

        // This try has no catch, so any exception thrown by a step reaches the caller, after the
        // finally block has sent -3.
        try {

        // get the FormChoiceListTable
        sendLocalBroadcast(context, 5, "Getting FORM_CHOICELISTS Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_CHOICELISTS.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        // The old rows are deleted only after the fetch succeeded, so a failed request leaves the
        // existing choice lists in place; a failed insert after this point leaves the table in
        // whatever state the add call left it.
        FormItemChoiceManager.getInstance(context).deleteAllRecordsInTable("FormChoiceList", true);
        iRR = FormItemChoiceManager.getInstance(context).addFormChoiceLists(iServerReply.response.contents.formchoicelist);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FormChoiceListItems
        sendLocalBroadcast(context, 15, "Getting UPD_FORM_CHOICELIST_ITEMS Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_CHOICELIST_ITEMS.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        // Each table below repeats the same order: fetch, check the status, delete the old rows,
        // then insert the new ones.
        FormItemChoiceManager.getInstance(context).deleteAllRecordsInTable("FormChoiceListItem", true);
        iRR = FormItemChoiceManager.getInstance(context).addFormChoiceItems(iServerReply.response.contents.formchoicelistitem);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FORM_TABLE_COLUMNS
        sendLocalBroadcast(context, 30, "Getting UPD_FORM_TABLE_COLUMNS Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_TABLE_COLUMNS.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        FormTableColumnManager.getInstance(context).deleteAllRecordsInTable("FormTableColumn", true);
        iRR = FormTableColumnManager.getInstance(context).addFormTableColumns(iServerReply.response.contents.formtablecolumn);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FormTableDefaultRows
        sendLocalBroadcast(context, 45, "Getting UPD_FORM_TABLE_DEFAULT_ROWS Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_TABLE_DEFAULT_ROWS.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        FormTableDefaultRowManager.getInstance(context).deleteAllRecordsInTable("FormTableDefaultRow", true);
        iRR = FormTableDefaultRowManager.getInstance(context).addFormTableDefaultRows(iServerReply.response.contents.formtabledefaultrow);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FormTableTemplates
        sendLocalBroadcast(context, 60, "Getting UPD_FORM_TABLE_TEMPLATES Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_TABLE_TEMPLATES.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        FormTableTemplateManager.getInstance(context).deleteAllRecordsInTable("FormTableTemplate", true);
        iRR = FormTableTemplateManager.getInstance(context).addFormTableTemplates(iServerReply.response.contents.formtabletemplate);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FormTemplates
        sendLocalBroadcast(context, 75, "Getting UPD_FORM_TEMPLATES Table");
        iServerReply = getOneTableFromServer(CE.Tables.FORM_TEMPLATES.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        FormTemplateManager.getInstance(context).deleteAllRecordsInTable("FormTemplate", true);
        iRR = FormTemplateManager.getInstance(context).addFormTemplates(iServerReply.response.contents.formtemplate);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }
        // Each template names its category; store every category once
        HashMap<Integer, FormCategory> categories = new HashMap<Integer, FormCategory>();
        // Reads the same reply that supplied the templates, so this must run before the template
        // items fetch replaces iServerReply.
        for (FormTemplate template : iServerReply.response.contents.formtemplate) {
            FormCategory category = new FormCategory();
            category.setFormCategoryId(template.getFormCategoryId());
            category.setFormCategoryName(template.getFormCategoryName());
            categories.put(category.getFormCategoryId(), category);
        }
        // Existing categories are cleared first, so categories left without any template disappear
        // on each download.
        FormTemplateManager.getInstance(context).clearFormCategories();
        iRR = FormTemplateManager.getInstance(context).addFormCategories(new ArrayList<FormCategory>(categories.values()));
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

        // get the FormTemplateItems
        sendLocalBroadcast(context, 90, "Getting UPD_FORM_TEMPLATE_ITEMS Table");
        // The progress values in this method rise from 5 to 90 and never reach 100; the finally
        // block sends -3 next.
        iServerReply = getOneTableFromServer(CE.Tables.FORM_TEMPLATE_ITEMS.toStrng(), strCredentials, hostName);
        if (iServerReply.response.status.equals(DBE.ResultCodes.Failed.toString())) {
            return new ReturnResults(iServerReply.response.errorReport, false);
        }
        FormTemplateItemManager.getInstance(context).deleteAllRecordsInTable("FormTemplateItem", true);
        iRR = FormTemplateItemManager.getInstance(context).addFormTemplateItems(iServerReply.response.contents.formtemplateitem);
        if (Is.NOT(iRR.isSuccessful)) {
            return iRR;
        }

    } finally {
        // Sent on a normal finish, on an early return and when an exception escapes the try.
        sendLocalBroadcast(context, -3, "");
    }

        // This is reached only after every form table has loaded.
        return new ReturnResults("Forms Downloaded Successfully!", true);
    }

    /**
     * Puts the progress value and text into the shared Intent and sends it through
     * LocalBroadcastManager, so only receivers inside this app registered for BROADCAST_ACTION get
     * it.
     */
    private void sendLocalBroadcast(Context context, int completionValue, String displayText) {
        broadcast.putExtra("progress", completionValue);
        broadcast.putExtra("message", displayText);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Opens a new ServerConnection for each table and returns its reply directly; callers find
     * failures by checking response.status.
     */
    private GsonServerReply getOneTableFromServer(String strTableName, 
                       String strCredentials, String strHostName) {
        	 ServerConnection myServer = new ServerConnection();
        	 GsonServerReply iServerReply = new GsonServerReply();
        	 return  myServer.getTableFromServer(strTableName, strCredentials, strHostName);
    }  
    
}
