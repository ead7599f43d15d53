/*
 * Pushes locally stored records to a sync server over HTTP and reports progress to the screen
 * through local broadcasts. The constructor reads connection credentials once, and every request
 * reuses that JSON string along with the server address held by ClockState. sendTableDataToServer
 * sends each category in a fixed order and stops at the first failure, returning that failure's
 * result. Timesheets must go before their details, because the server's reply to the timesheet
 * post carries a key map that re-points each detail at its parent's new id. For the categories
 * posted directly here, local rows are deleted, cleared or marked sent only after the post
 * succeeds. Other entry points send selected job photos, a signature, time records alone, or
 * FormsXpress form data.
 */
package com.galleto.android.http;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.AssetUseManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.FeedbackManager;
import com.galleto.android.db.FieldNoteManager;
import com.galleto.android.db.JobPhotoManager;
import com.galleto.android.db.PerDiemManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.GsonFeedbackAnswer;
import com.galleto.android.dbmodel.GsonPerDiem;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.dbmodel.Timesheet;
import com.galleto.android.dbmodel.TimesheetDetails;
import com.galleto.android.http.common.CE;
import com.galleto.android.http.common.DBE;
import com.galleto.android.http.common.UserCrewManagerHttp;
import com.galleto.android.http.utilsjson.ReturnJson;
import com.galleto.android.http.utilsjson.UtilsJson;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;
import com.galleto.android.util.UtilsTime;
import com.galleto.formsxpress.database.FormInstanceItemManager;
import com.galleto.formsxpress.database.FormInstanceManager;
import com.galleto.formsxpress.database.FormTableInstanceManager;
import com.galleto.formsxpress.database.FormTableInstanceRowManager;
import com.galleto.formsxpress.databasemodel.GsonFormInstance;
import com.galleto.formsxpress.databasemodel.GsonFormInstanceItems;
import com.galleto.formsxpress.databasemodel.GsonFormTableInstance;
import com.galleto.formsxpress.databasemodel.GsonFormTableInstanceRows;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTableDataToServer {
	public static final String BROADCAST_ACTION = "com.galleto.android.http.SendTableDataToServer";
	/**
	 * A single Intent is reused for every progress broadcast, so each call overwrites the previous
	 * progress and message extras before sending.
	 */
	private final Intent broadcast = new Intent(BROADCAST_ACTION);
	Context myContext;
	/**
	 * Holds the credentials JSON built in the constructor; every server call passes it alongside
	 * the table data.
	 */
	public String connectionInfoJsonFormat="";
	/**
	 * Keeps "NOT SET" until the constructor replaces it with the error message from the
	 * credentials lookup.
	 */
	public String errorGettingConnectionInfo = "NOT SET";

	/**
	 * These four start values are regenerated from UtilsTime.getRNDIdFromDate at the start of each
	 * sendFormsXpressDataToServer run and handed to the FormsXpress managers' Http getters. A
	 * child getter receives its parent's start value too: rows get the table instance value, and
	 * items get the form instance value.
	 */
	private int startFormInstanceIndex = 0;
    private int startTableInstanceIndex = 0;
    private int startFormInstanceItemIndex = 0;
    private int startTableInstanceRowIndex = 0;

	/**
	 * Reads credentials from the user and clock tables once, storing the error message and the
	 * response as a string for the lifetime of this sender.
	 */
	SendTableDataToServer(Context context) {
		myContext = context;

		UserCrewManagerHttp userCrewManagerHttp = new UserCrewManagerHttp();
		ReturnJson connectionInfo = userCrewManagerHttp.getCredentialsFromTablesUserAndClock(myContext);
		errorGettingConnectionInfo  = connectionInfo.errorMessage;
		connectionInfoJsonFormat = connectionInfo.response.toString();   // Get connection info from the user and clock tables

	}

	/**
	 * Categories go in this order: time records, timesheets with their details, field notes, per
	 * diem, feedback, job photos, assets used. Progress runs 10 through 70 and then 100. Any
	 * failing step's result is returned at once, so later categories wait for the next run.
	 * isAutoSend only decides whether the final close status is broadcast.
	 */
	public ReturnResults sendTableDataToServer(final boolean isAutoSend) {
		Gson gson = new Gson();

		// --- Time Records ---
		TimeRecordManager timeRecordManager = TimeRecordManager.getInstance(myContext);
		List<TimeRecord> timeRecords = timeRecordManager.getAllTimeRecordAsListHttp();

		// An empty list skips both the progress broadcast and the post.
		if (timeRecords.size() > 0) {
			sendLocalBroadcast(10, "Sending Time Records");
			String jsonTimeRecords = gson.toJson(timeRecords);
			// Passing false means a successful send is followed by a local backup and then
			// deletion of the time_record rows.
			ReturnResults timeRecordsWasSent = sendTimeRecordToServer(timeRecords, jsonTimeRecords, false);
			if (Is.NOT(timeRecordsWasSent.isSuccessful))
				return timeRecordsWasSent;
		}

		// --- Digital Time Sheet Records ---
		long nowMilliSec = UtilsTime.currentTimeInMilliseconds();

		TimeSheetManager timeSheetManager = TimeSheetManager.getInstance(myContext);
		List<Timesheet> timeSheetVector = timeSheetManager.readUnsentTimeSheetRecordsFromDb();

		if (timeSheetVector.size() > 0) {
			sendLocalBroadcast(20, "Sending Timesheet Records");
			// nowMilliSec is captured once per run and reused for timesheet mobile ids, detail
			// mobile ids and the sent timestamps written to both tables, so they all agree.
			timeSheetVector = addMobileIdToVectorOfRecords(timeSheetVector, nowMilliSec);

			// Send Timesheet Records to server, and return a JSONObject for TimeSheet Details
			String jsonFormatTimeSheet = gson.toJson(timeSheetVector);
			ReturnResults  sendTimeSheetResults = sendDigitalTimeSheet(timeSheetVector, jsonFormatTimeSheet, nowMilliSec);
			if (Is.NOT(sendTimeSheetResults.isSuccessful))
				return sendTimeSheetResults;
			// Maps each timesheet's local key to the id the server assigned to it. An empty object
			// comes back when the reply has no key map.
			JSONObject keyMap = getKeyMapFromReturnValue(sendTimeSheetResults);

			// --- Digital Time Sheet Detail Records ---
			List<TimesheetDetails>  timeSheetDetails 	= timeSheetManager.readUnsentTimeSheetDetailsFromDb();
			// Details are read and sent only inside the timesheet branch, so they go out only in
			// runs that also have unsent timesheets.
			if (timeSheetDetails.size() > 0) {
				sendLocalBroadcast(30, "Sending Timesheet Details");
				try {
					// Checks the details against the timesheets sent in this run. An SQLException
					// ends the whole run with a failure result.
					timeSheetDetails 						= timeSheetManager.validateThatRecordHasParent(timeSheetDetails, timeSheetVector);
				} catch (SQLException e) {
					e.printStackTrace();
					return new ReturnResults("Child Timesheet Details with no Parent, failed on delete.", false);
				}
				// This must run after the parent check and before serialization, because it
				// rewrites each detail's parent id using keyMap.
				timeSheetDetails 						= addMobileIdToDetails(timeSheetDetails, nowMilliSec, keyMap);
				String jsonFormatTimeSheetDetails 		= gson.toJson(timeSheetDetails);
				ReturnResults sendTimeSheetDetailsResults 	= sendDigitalTimesheetDetails(timeSheetDetails, jsonFormatTimeSheetDetails, nowMilliSec);

				if (Is.NOT(sendTimeSheetDetailsResults.isSuccessful))
					return sendTimeSheetDetailsResults;
			}
		}

		// --- Field Note Records ---
		FieldNoteManager fieldNoteManager = FieldNoteManager.getInstance(myContext);
		// Field notes are broadcast and handed to their manager regardless of count, with the
		// stored credentials.
		sendLocalBroadcast(40, "Sending Field Notes");
		ReturnResults fieldNoteWasSent = fieldNoteManager.sendFieldNotesAsJson(connectionInfoJsonFormat);
		if ( Is.NOT(fieldNoteWasSent.isSuccessful))
			return fieldNoteWasSent;

		// --- Per Diem Records ---
		PerDiemManager perDiemManager = PerDiemManager.getInstance(myContext);
		ArrayList<GsonPerDiem> perDiemArray = perDiemManager.getPerDiemGson();

		if (perDiemArray.size() > 0) {
			sendLocalBroadcast(50, "Sending Per Diem");
			// On success, sendHttpPerDiemToSyncCenter deletes the meal_expense table. Its result,
			// including a failed delete, becomes this step's result.
			ReturnResults perDiemWasSent = sendHttpPerDiemToSyncCenter(gson.toJson(perDiemArray));
			if ( Is.NOT(perDiemWasSent.isSuccessful))
				return perDiemWasSent;
		}

		// --- Feedback Records ---
		FeedbackManager feedbackManager = FeedbackManager.getInstance(myContext);
		List<GsonFeedbackAnswer> feedbackVector = feedbackManager.getFBAnswerListJson();

		if (feedbackVector.size() > 0) {
			sendLocalBroadcast(60, "Sending Feedback.");
			ReturnResults feedbackIsSent = sendHttpFeedbackToSyncCenter(feedbackManager, gson.toJson(feedbackVector));
			if ( Is.NOT(feedbackIsSent.isSuccessful))
				return feedbackIsSent;
		}

		// --- Job Photos ---
		sendLocalBroadcast(70, "Sending Job Photos");
		// The null photo filter here contrasts with sendJobPhotosToServer, which passes the set of
		// photo IDs chosen by the caller.
		ReturnResults jobPhotoIsSent=  JobPhotoManager.getInstance(myContext).sendJobPhotoRecordsJson(connectionInfoJsonFormat,null);
		if ( Is.NOT(jobPhotoIsSent.isSuccessful))
			return jobPhotoIsSent;


		// --- Assets Used ---
		AssetUseManager assetUseManager = AssetUseManager.getInstance(myContext);
		List<Asset>assetsUsed =  assetUseManager.getAssetsUssageAsVector();
		// No progress broadcast is sent for this step, so the screen moves straight from 70 to
		// 100.
		if (assetsUsed.size() > 0) {
			String jsonFormatAssetUsed = gson.toJson(assetsUsed);
			ReturnResults jobAssetsUsedIsSent = sendHttpAssetsUsageToSyncCenter(jsonFormatAssetUsed);
			if (Is.NOT(jobAssetsUsedIsSent.isSuccessful))
				return jobAssetsUsedIsSent;

		}
		sendLocalBroadcast(100, "Sync Completed Successfully!");

		// Manual runs leave the screen showing 100. Auto-send runs also send -3 so the screen
		// closes.
		if (isAutoSend)
			sendLocalBroadcast(-3, "");    // Status = -3 means to close the Sending Data screen

		return new ReturnResults("Done", true);
	}

	/**
	 * Converts the raw timesheet reply and pulls out the object stored under the
	 * DBE.ResultCodes.KeyMap name. A missing entry, or one that is not an object, yields an empty
	 * JSONObject from the catch. For example, an entry {"5":"812"} means local timesheet 5 became
	 * server id 812.
	 */
	private JSONObject getKeyMapFromReturnValue(ReturnResults sendTimeSheetResults) {
		ReturnJson returnJson = UtilsJson.convertServerReplyToReturnValue(sendTimeSheetResults.response);
		JSONObject keyMap = returnJson.response;
		JSONObject nullObject = new JSONObject();

		try {
			keyMap = keyMap.getJSONObject(DBE.ResultCodes.KeyMap.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			keyMap = nullObject;
		}
		return keyMap;
	}

	/**
	 * Expects a serializable ArrayList of Integer under "jobPhotoIDs" in the intent and copies it
	 * into a SparseBooleanArray used as a lookup set, so duplicate IDs collapse. The 100 broadcast
	 * is sent whatever the photo manager returns.
	 */
	public ReturnResults sendJobPhotosToServer(Intent jobPhotoIntent) {
		sendLocalBroadcast(70, "Sending Job Photos");

		ArrayList photoListForSearch = (ArrayList) jobPhotoIntent.getSerializableExtra("jobPhotoIDs");
		SparseBooleanArray photosToSend=new SparseBooleanArray();
		for (Object photoID:photoListForSearch) {
			photosToSend.put((Integer)photoID,true);
		}

		ReturnResults result =  JobPhotoManager.getInstance(myContext).sendJobPhotoRecordsJson(connectionInfoJsonFormat,photosToSend);
		sendLocalBroadcast(100, "Sync Completed Successfully!");


		return result;

	}

	/**
	 * Posts the last stored signature bytes to the signature table, with a small record holding
	 * the employee id and the current date and time. A failed post adds a three-second pause, and
	 * an interruption restores the thread's interrupt flag. The -3 close status and its message
	 * are sent whether or not the post succeeded.
	 */
	public ReturnResults sendSignatureToServer(String employeeID) {
		String server = ClockState.getInstance(myContext).getHttpServer();
		ServerConnection serverConnection = new ServerConnection();
		String dBObject = "{employeeid:\"" + employeeID + "\", lastModified:\"" + UtilsTime.getTodaysDateAndTime() + "\"}";
		byte[] binaryData = ClockState.getInstance(myContext).getLastSignature();
		ReturnResults result = serverConnection.postFileToServerWithDbEntry(server, CE.Tables.SIGNATURE_FILE.toStrng(), connectionInfoJsonFormat, dBObject, null, binaryData);
		if (!result.isSuccessful){
			try{Thread.sleep(3000);}
			catch(InterruptedException ie){
				Thread.currentThread().interrupt();
			}
		}
		sendLocalBroadcast(-3, "Sync Completed Successfully!");

		return result;

	}

	// ------------------------------------------------------------------------

	private ReturnResults sendHttpFeedbackToSyncCenter(FeedbackManager fbManager, String jsonStyleData) {
		// On success, the employee_feedback table is deleted, and the result of that delete
		// becomes the method's result.
		ReturnResults results = postData(CE.Tables.FEEDBACK.toStrng(), jsonStyleData);
		if (Is.NOT(results.isSuccessful))
			return results;

		return  fbManager.deleteAllRecordsInTable("employee_feedback", true);

	}

	/**
	 * Updates each detail in place and returns a new list holding the same objects. The mobile id
	 * is computed from the detail's local parent id before that parent id is replaced. This
	 * matches the timesheet formula, so a detail whose parent has key 5 gets 5 + nowMilliSec,
	 * which is the same value its parent got.
	 */
	private List<TimesheetDetails> addMobileIdToDetails(List<TimesheetDetails> timeSheetDetails, long nowMilliSec, JSONObject keyMap) {
		List<TimesheetDetails> alteredRecords = new ArrayList<>();
		for (TimesheetDetails detail: timeSheetDetails){
			detail.setFromMobileDBId(detail.getParentIdFieldTimeSheet() + nowMilliSec);
			detail.setFromMobileClockId(ClockState.getInstance(myContext).getClockId());
			int oldParentId = detail.getParentIdFieldTimeSheet();
			String newParentId = "-2";
			try {
				// With keyMap {"5":"812"}, a detail whose old parent is 5 gets parent 812. A key
				// that is absent leaves "-2", which is then passed to getIntegerFromString with -1
				// as the fallback.
				newParentId = keyMap.getString(String.valueOf(oldParentId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int newParentIdInt = UtilsMisc.getIntegerFromString(newParentId, -1);
			detail.setTimeSheetParentIdField(newParentIdInt);
			alteredRecords.add(detail);
	
		}
		return alteredRecords;	
	}

	/**
	 * Modifies the Timesheet objects themselves, so the caller's list and the returned list share
	 * the same records.
	 */
	private List<Timesheet> addMobileIdToVectorOfRecords(List<Timesheet> timeSheetVector, long nowMilliSec) {
		List<Timesheet> alteredRecord  =  new ArrayList<>();
		for (Timesheet record: timeSheetVector){
			// The mobile id is the local primary key plus the run timestamp, so each timesheet
			// sent in one run gets its own value.
			record.setFromMobileDBId(record.getPrimaryKeyTimeSheet() + nowMilliSec);
			alteredRecord.add(record);
		}
		return alteredRecord;
	}

	/**
	 * Collects the primary keys before posting, so the rows marked sent are exactly the ones
	 * serialized in jsonStyleData. All of them get the same nowMilliSec timestamp.
	 */
	private ReturnResults sendDigitalTimeSheet(List<Timesheet> timeSheetVector, String jsonStyleData, long nowMilliSec) {
		List<Integer>  primaryKeys = new ArrayList<>();

		for (Timesheet t: timeSheetVector)
			primaryKeys.add(t.getPrimaryKeyTimeSheet());

		//************* SEND TIMESHEET TO SERVER ***************
		ReturnResults result = postData(CE.Tables.TIMESHEET.toStrng(), jsonStyleData);
		if (Is.NOT(result.isSuccessful))
			return result;
		// ****** LOG THE RETURNED HASHMAP **********
		String jsonKeyMap = result.response;
		// Writes the raw server reply, which holds the key map, to standard error.
		System.err.println("ATTEMPT AT HASHMAP RETURN:" + jsonKeyMap);

		// ****** WRITE RECORDS TO TABLES.
		TimeSheetManager timeSheetManger = TimeSheetManager.getInstance(myContext);
		boolean wasMarkedAsSent = timeSheetManger.writeMarkTimesheetAsSent(primaryKeys, new Timestamp(nowMilliSec));

		// The original post result is returned on success because the caller reads its response to
		// get the key map. If marking the rows fails, a failure result is returned instead and the
		// caller stops the run.
		return 	Is.NOT(wasMarkedAsSent)? new ReturnResults("Successful timesheet send but failed to Mark Records as Sent",wasMarkedAsSent): result;
	}

	/**
	 * Unlike the full sync, this sends time records only, broadcasts no progress, and passes true
	 * so the local rows are neither backed up nor deleted. An empty table counts as success.
	 */
	public ReturnResults autoSendTimeRecords() {

		TimeRecordManager timeRecordManger = TimeRecordManager.getInstance(myContext);
		List<TimeRecord>  timeRecordVector = timeRecordManger.getAllTimeRecordAsListHttp();
		if (timeRecordVector.size() <= 0)
			return new ReturnResults("Nothing to Send", true);

		Gson gson = new Gson();
		String jsonTimeRecords = gson.toJson(timeRecordVector);
		ReturnResults timeRecordsWasSent = sendTimeRecordToServer(timeRecordVector, jsonTimeRecords, true);    // Last parameter is isAutoSend
		if (Is.NOT(timeRecordsWasSent.isSuccessful))
			return timeRecordsWasSent;

		return new ReturnResults("Send was successful.", true);
	}



	/**
	 * Marks the details as sent by their own primary ids, stamping them with the same run
	 * timestamp as their timesheets. On success it returns a fresh "Success!" result rather than
	 * the server reply.
	 */
	private ReturnResults sendDigitalTimesheetDetails(List<TimesheetDetails> timeSheetDetails, String jsonStyleData, long nowMilliSec) {
		ArrayList<Integer> primaryKeys = new ArrayList<>();

		for (TimesheetDetails td: timeSheetDetails)
			primaryKeys.add(td.getPrimaryId());

		ReturnResults result = postData(CE.Tables.TIMESHEET_DETAILS.toStrng(), jsonStyleData);
		if (Is.NOT(result.isSuccessful))
			return result;

		//******** WRITE DETAILS TO DB AS SENT ************
		TimeSheetManager timeSheetManger = TimeSheetManager.getInstance(myContext);
		boolean wasMarkedAsSent = timeSheetManger.writeMarkDetailsAsSent(primaryKeys, new Timestamp(nowMilliSec));
				if (Is.NOT( wasMarkedAsSent ))
					return new ReturnResults("Successful timesheet send but failed to Mark Records as Sent",wasMarkedAsSent);

		return new ReturnResults("Success!", wasMarkedAsSent);
		}
	


	private ReturnResults sendHttpAssetsUsageToSyncCenter(String jsonStyleData) {
		ReturnResults results = postData(CE.Tables.ASSETS_USAGE.toStrng(), jsonStyleData);
		if (Is.NOT(results.isSuccessful))
			return results;

		// The delete result becomes the method's result, so a failed delete after a good post
		// still reports failure.
		return   AssetUseManager.getInstance(myContext).deleteAllRecordsInTable("assets_use", true);
		}

	// ------------------------------------------------------------------------

	private ReturnResults sendHttpPerDiemToSyncCenter(String jsonStyleData) {
		// Posts the per-diem JSON, then deletes the meal_expense table only if the post succeeded.
		ReturnResults results = postData(CE.Tables.PER_DIEM.toStrng(), jsonStyleData);
		if (Is.NOT(results.isSuccessful))
			return results;

		return   PerDiemManager.getInstance(myContext).deleteAllRecordsInTable("meal_expense", true);
		}

	// ------------------------------------------------------------------------

	private ReturnResults sendTimeRecordToServer(List<TimeRecord> timeRecordVector, String jsonStyleData, boolean isAutoSend) {
		// When not auto-sending, a successful post is followed by a backup and then a full delete
		// of time_record. A failed backup returns a failure and keeps the rows, even though the
		// server already has them. The delete's own result is not checked, and the post result is
		// returned.
		ReturnResults results = postData(CE.Tables.TIME_RECORDS.toStrng(), jsonStyleData);
		if (results.isSuccessful && Is.NOT(isAutoSend)) {	
			if ( Is.NOT(TimeRecordManager.getInstance(myContext).timeRecordBackup(timeRecordVector, myContext)))
				return new ReturnResults("Send to server was successful, but failed to back up data. Time Records are not deleted.", false);
			else {                               // SUCCESS
				TimeRecordManager.getInstance(myContext).deleteAllRecordsInTable("time_record", true);
				}
			}
		return results;
		}


	/**
	 * Sends FormsXpress data in this order: table instances (25), table rows (50), form instances
	 * (75), form items (90). Each table is cleared after its post succeeds. A failure broadcasts
	 * -1 with a tagged message that includes the server response, then returns. A run that
	 * completes always ends with 100 and the -3 close status.
	 */
	public  ReturnResults sendFormsXpressDataToServer() {
        startFormInstanceIndex = UtilsTime.getRNDIdFromDate();
        startTableInstanceIndex = UtilsTime.getRNDIdFromDate();
        startFormInstanceItemIndex = UtilsTime.getRNDIdFromDate();
        startTableInstanceRowIndex = UtilsTime.getRNDIdFromDate();

	    ReturnResults result;
        Gson gson = new Gson();
        String tableDataInJsonFormat;


        // --- GSON_FORM_TABLE_INSTANCES Records ---
        sendLocalBroadcast(25, "Sending SEND_FORM_TABLE_INSTANCES Records");
        ArrayList<GsonFormTableInstance> listOfFormTableInstances = FormTableInstanceManager.getInstance(myContext).getFormTableInstancesHttp(startTableInstanceIndex);
        if (listOfFormTableInstances.size() > 0) {
            tableDataInJsonFormat = gson.toJson(listOfFormTableInstances);
            result = sendFormTableInstanceToServer(tableDataInJsonFormat);
            if (Is.NOT(result.isSuccessful)) {
                sendLocalBroadcast(-1, " SEND_FORM_TABLE_INSTANCES(308) " + result.response);
                return result;
            }
            // Clears the whole table, not only the rows just sent.
            FormTableInstanceManager.getInstance(myContext).clearFormTableInstance();   //--  Clear Table Data
        }

        // --- GSON_FORM_TABLE_INSTANCE_ROW Records ---
		sendLocalBroadcast(50, "Sending FORM_TABLE_INSTANCE_ROWS Records");
		// Receives both the row start value and the table instance start value set at the top of
		// this method.
		ArrayList<GsonFormTableInstanceRows> listOfFormTableRowInstances = FormTableInstanceRowManager.getInstance(myContext).getFormTableInstanceRowsHttp(startTableInstanceRowIndex, startTableInstanceIndex);
		if (listOfFormTableRowInstances.size() > 0) {
			result = sendFormTableInstanceRowToServer(listOfFormTableRowInstances);
			if (Is.NOT(result.isSuccessful)) {
				sendLocalBroadcast(-1, "SEND_FORM_TABLE_INSTANCE_ROWS(309)" + result.response);
				return result;
			}
			FormTableInstanceRowManager.getInstance(myContext).clearFormTableInstanceRows();  //--  Clear Table Data
		}

        // --- GSON_FORM_INSTANCES Records ---
		sendLocalBroadcast(75, "Sending FORM_INSTANCES Records");
		ArrayList<GsonFormInstance> listOfFormInstances = FormInstanceManager.getInstance(myContext).getFormInstancesHttp(startFormInstanceIndex);
		if (listOfFormInstances.size() > 0) {
			tableDataInJsonFormat = gson.toJson(listOfFormInstances);
			result = sendFormInstanceToServer(tableDataInJsonFormat);
			if (Is.NOT(result.isSuccessful)) {
				sendLocalBroadcast(-1, " Send SEND_FORM_INSTANCES(310) " + result.response);
				return result;
			}
			FormInstanceManager.getInstance(myContext).clearFormInstance();   //--  Clear Table Data
		}

        // --- GSON_FORM_INSTANCE_ITEMS Records ---
		sendLocalBroadcast(90, "Sending FORM_INSTANCE_ITEMS Records");
		// Receives both the item start value and the form instance start value set at the top of
		// this method.
		ArrayList<GsonFormInstanceItems> listOfFormItemInstances = FormInstanceItemManager.getInstance(myContext).getFormInstanceItemsHttp(startFormInstanceItemIndex, startFormInstanceIndex);
		if (listOfFormItemInstances.size() > 0) {
			result = sendFormInstanceItemsToServer(listOfFormItemInstances);
			if (Is.NOT(result.isSuccessful)) {
				sendLocalBroadcast(-1, " Send SEND_FORM_INSTANCE_ITEMS(311) " + result.response);
				return result;
			}
			FormInstanceItemManager.getInstance(myContext).clearFormInstanceItems();  //--  Clear Table Data
		}


		sendLocalBroadcast(100, "Completed Successfully!");
		sendLocalBroadcast(-3, "");    // Status = -3 means to close the Sending Data screen
        return new ReturnResults("Successful Send.", true);
	} // sendFormsXpressDataToServer()
    /**
     * Splits the items into those without a blob, batched into one plain post at the end, and
     * those with a blob, each posted separately as a file with its own database entry. The first
     * failed file post returns at once, skipping the batch. Otherwise the batch post's result
     * wins, or the last file result if there was no batch. The initial failure result can only be
     * returned for an empty list, and the caller never passes one.
     */
    private ReturnResults sendFormInstanceItemsToServer(List<GsonFormInstanceItems>listOfFormItemInstances) {
        ReturnResults result = new ReturnResults("FAILED. ARC828", false);
        ServerConnection serverConnection = new ServerConnection();
        Gson gson                   = new Gson();
        String toJsonFormat         = "";
		List<GsonFormInstanceItems> gsonFormInstanceItemsSmall = new ArrayList<>();

        for (GsonFormInstanceItems formItem: listOfFormItemInstances){
            if (formItem.blobvalue == null){
				gsonFormInstanceItemsSmall.add(formItem);
                continue;
			}

            byte[] binaryData = formItem.blobvalue;
            formItem.blobvalue = null;                       // Set blobValue to null so it can be included in the DB Object.
            List<GsonFormInstanceItems> formItemForJson = new ArrayList<>();
            formItemForJson.add(formItem);                   // Add to arraylist for GSON
            toJsonFormat = gson.toJson(formItemForJson);     // Get Json Value without BLOB

            // The item is sent as a one-element JSON array, with its bytes passed separately. Its
            // blob stays null on the object afterwards.
            result = serverConnection.postFileToServerWithDbEntry(ClockState.getInstance(myContext).getHttpServer(), CE.Tables.FORM_INSTANCE_ITEMS.toStrng(), connectionInfoJsonFormat, toJsonFormat, null, binaryData);
            if (Is.NOT(result.isSuccessful))
                return result;
        }



		if(gsonFormInstanceItemsSmall.size() > 0){
			String postData = gson.toJson(gsonFormInstanceItemsSmall);
			return postData(CE.Tables.FORM_INSTANCE_ITEMS.toStrng(), postData);
		}



        return result;
    } // sendFormInstanceItemsToServer()
    private ReturnResults sendFormInstanceToServer(String tableDataInJsonFormat) {
        ReturnResults result;
		result = postData(CE.Tables.FORM_INSTANCES.toStrng(), tableDataInJsonFormat);
        return result;
    } // sendFormInstanceToServer()
    /**
     * Uses the same split as the items method, but each blob row is serialized as a single object
     * with its blobvalue still set, and the bytes are also passed as the file. Return rules are
     * the same: the first failure, then the batch result, then the last file result.
     */
    private ReturnResults sendFormTableInstanceRowToServer(ArrayList<GsonFormTableInstanceRows> listOfFormRowInstances) {
        ReturnResults result = new ReturnResults("FAILED. ARC828", false);
        ServerConnection serverConnection = new ServerConnection();
        Gson gson                   = new Gson();
        String toJsonFormat         = "";
		List<GsonFormTableInstanceRows> gsonFormTableInstanceRowsSmall = new ArrayList<>();

        for (GsonFormTableInstanceRows formItem: listOfFormRowInstances){
            if (formItem.blobvalue == null) {   // Gather the Non-Blob Objects
				gsonFormTableInstanceRowsSmall.add(formItem);
				continue;
			}

            toJsonFormat = gson.toJson(formItem);                                                                                          // To  DB Object
            result = serverConnection.postFileToServerWithDbEntry(ClockState.getInstance(myContext).getHttpServer(), CE.Tables.FORM_TABLE_INSTANCE_ROWS.toStrng(), connectionInfoJsonFormat, toJsonFormat, null, formItem.blobvalue);
            if (Is.NOT(result.isSuccessful))
                return result;
        }
		if (gsonFormTableInstanceRowsSmall.size() > 0){
			String postData =  gson.toJson(gsonFormTableInstanceRowsSmall);
			return postData(CE.Tables.FORM_TABLE_INSTANCE_ROWS.toStrng(), postData);	// Post the Records without a Blob
		}

        return result;
    } // sendFormTableInstanceRowToServer()
    private ReturnResults sendFormTableInstanceToServer(String tableDataInJsonFormat) {
        ReturnResults result;
		result = postData(CE.Tables.FORM_TABLE_INSTANCES.toStrng(), tableDataInJsonFormat);
        return result;
    } // sendFormTableInstanceToServer()

	// --------------------- Track Progress of Send Back to Activity --------------------------------
	private void sendLocalBroadcast(int currentProgress, String message) {
        // Progress values used in this class are 10 to 100 for steps, -1 for a FormsXpress
        // failure, and -3 to close the sending screen. LocalBroadcastManager delivers only to
        // receivers inside this app.
        broadcast.putExtra("progress", currentProgress);
        broadcast.putExtra("message", message);
        LocalBroadcastManager.getInstance(myContext).sendBroadcast(broadcast);
    }

	/**
	 * Reads the server address from ClockState on every call, then posts the table data together
	 * with the credentials captured in the constructor.
	 */
	private ReturnResults postData(String tableName, String tableDataInJsonFormat) {
		String server = ClockState.getInstance(myContext).getHttpServer();
		ServerConnection serverConnection = new ServerConnection();
		ReturnResults result = serverConnection.postDataWithDbConnInfo(server, tableName, connectionInfoJsonFormat, tableDataInJsonFormat);
		return result;
	}

}
