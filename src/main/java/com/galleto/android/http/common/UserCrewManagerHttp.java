/*
 * Builds the credential payload this device sends to the server and applies the server's clock
 * assignment. The user and clock details come from the ClockState instance and device helpers.
 * Each set becomes a JSON object, the two are keyed by table name, and the result is titled
 * "Tables"; contactServerWithCommand posts that payload with any command code.
 * getClockIdFromServerForThisCrewName posts credentials the caller has already serialised, parses
 * the reply with Gson, and writes the clock id and three flags back into ClockState. JSON-building
 * errors are caught and come back as a ReturnJson with isSuccessful false.
 */
package com.galleto.android.http.common;

import android.content.Context;

import com.galleto.android.db.ClockState;
import com.galleto.android.dbmodel.GsonClockTable;
import com.galleto.android.http.GsonServerReply;
import com.galleto.android.http.ServerConnection;
import com.galleto.android.http.utilsjson.ReturnJson;
import com.galleto.android.http.utilsjson.UtilsHttp;
import com.galleto.android.http.utilsjson.UtilsJson;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCrewManagerHttp {

    // Sends the user and clock credentials to the server along with the given command.
    public ReturnResults contactServerWithCommand(Context context, String serverName, String command, String transactionKey) {
        ReturnJson jsonCredentials = getCredentialsFromTablesUserAndClock(context);     // note that this returns it under the "Tables" tag.
        ServerConnection serverConnection = new ServerConnection();
        // transactionKey is passed through unchanged; getClockIdFromServerForThisCrewName passes
        // "" in its place.
        ReturnResults mReturnResultsxxx = serverConnection.postDataWithDbConnInfo(serverName, command, jsonCredentials.response.toString(), transactionKey);

        // The reply is logged and returned whether or not the post succeeded, so callers must
        // check isSuccessful themselves.
        UtilsMisc.displayInLog("Result from Server is: " + mReturnResultsxxx.response);
        UtilsMisc.displayInLog("Was Successful = " + mReturnResultsxxx.isSuccessful);

        return mReturnResultsxxx;
    }


    // returns Json object of info in the user table and clock table but labelled under the title of 'Tables' Key.
	public ReturnJson getCredentialsFromTablesUserAndClock(Context context) {
		ReturnJson returnJsonUserTable = getUserTableInfoAsJsonObject(context);
		// Stops at the first failure. A user-part error is returned as is, and in that case the
		// clock part is never built.
		if(Is.NOT(returnJsonUserTable.isSuccessful)) return returnJsonUserTable;
		ReturnJson returnJsonClockTable = getClockTableAsJsonObject(context);
		if(Is.NOT(returnJsonClockTable.isSuccessful)) return returnJsonClockTable;

        JSONObject jsonClockTable = returnJsonClockTable.response;
        System.out.println(jsonClockTable.toString());

        // the user table holds the password, so it is not printed
        JSONObject jsonUserTable = returnJsonUserTable.response;

        JSONObject jsonTables = new JSONObject();
		try {
			// Gives {"abouttimeuser":{...},"clock":{...}} before the title step below.
			jsonTables.put(DBE.abouttimeuser.abouttimeuser.toString(), jsonUserTable);
			jsonTables.put(DBE.clock.clock.toString(), jsonClockTable);

            jsonTables = UtilsJson.giveJsonObjectSomeTitle(DBE.ResultCodes.Tables.toString(), jsonTables);

            // Success is signalled by true together with an empty error text.
            ReturnJson finalReturn = new ReturnJson(jsonTables, "", true);
            return finalReturn;

		} catch (JSONException e) {
			e.printStackTrace();
			return new ReturnJson(null, e.getLocalizedMessage(), false);
		}
    }

    /**
     * jsonUserCredentials must already be serialised JSON, and url is the server address. The
     * method returns the server's ReturnResults, or a new failed one if the reply holds no clock
     * row. On success, ClockState has already been updated before it returns.
     */
    public ReturnResults getClockIdFromServerForThisCrewName(Context context, String jsonUserCredentials, String url) {
        String command = CE.Commands.GET_CLOCKID_FOR_CREW_NAME.toStrng();
        // creds are the username and password we are checking for in abouttimeuser table on db
        ServerConnection serverConnection = new ServerConnection();
        // Uses an empty transaction key, whereas contactServerWithCommand takes one from its
        // caller.
        ReturnResults rr = serverConnection.postDataWithDbConnInfo(url, command, jsonUserCredentials, "");
        if(Is.NOT(rr.isSuccessful)) return rr;  // we failed to get a clockId.

        Gson gson = new Gson();
        GsonServerReply gsonServerReply = gson.fromJson(rr.response, GsonServerReply.class);

        // Clock rows are read from the nested path response.contents.clock of the parsed reply.
        List<GsonClockTable> gsonClockTable = gsonServerReply.response.contents.clock;
        // An empty list counts as a failure even though the post itself succeeded; the server's
        // reply is then replaced by this message.
        if (gsonClockTable.size() < 1) {
            rr = new ReturnResults("Failed to return Clock Table. Error GRAND77", false);
            return rr;
        }
        // Only the first row is used; any further rows are ignored.
        String clockId          = gsonClockTable.get(0).clockId;
        String gpsEnabled       = gsonClockTable.get(0).gpsEnabled;
        String active           = gsonClockTable.get(0).active;            // this is 'clock-active' not 'user-active'
        String formsXpress      = gsonClockTable.get(0).formsXPressEnabled;

        UtilsMisc.displayInLog("ClockId: " + clockId + " GPS: " + gpsEnabled + " FormsXpress: " + formsXpress);

        // Each text value is converted with a default of 0. The flags then become true only for
        // exactly 1, e.g. gpsEnabled "1" gives true, while "0" or "2" give false.
        setRegUserInfoClockState(context, UtilsMisc.getIntegerFromString(clockId, 0),
                                        UtilsMisc.getIntegerFromString(active, 0),
                                        UtilsMisc.getIntegerFromString(gpsEnabled, 0),
                                        UtilsMisc.getIntegerFromString(formsXpress, 0));

        // Returns the server's original reply, not a summary of the values taken from it.
        return rr;
    }


    /**
     * The values are written into the object returned by ClockState.getInstance, so later reads
     * through getInstance see them.
     */
    private void setRegUserInfoClockState(Context context, int clockId, int clockActive, int gpsEnabled, int formsXPress) {
        ClockState cs = ClockState.getInstance(context);

        cs.setClockId(clockId);
        cs.setClockActive(clockActive == 1 ? true : false); // 'clock' active, not 'user' active
        cs.setGpsEnabled(gpsEnabled == 1 ? true : false);
        cs.setFormsXPressEnabled(formsXPress == 1 ? true : false);
    }


    // Just Grab the data and put in json object, nothing more nothing less.
    //    isSuccessful = false on a JSONException; ReturnJson.errorMsg then holds its message.
	private ReturnJson getUserTableInfoAsJsonObject(Context context) {
        ClockState cs = ClockState.getInstance(context);
		// The user name is the clock crew name, so the same text is sent both as userName here and
		// as the clock's crewName.
		String userName			= cs.getClockCrewName();
		String userPassword		= cs.getHttpPassword();

		String appCodeVersion	= UtilsHttp.getApplicationCodeVersion(context);
		String deviceId			= UtilsMisc.getUniqueIdForDevice(context);
		// The mobile db version is fixed in code rather than read from the device.
		String dbVersion		= String.valueOf(58);
		String sPhoneNumber     = "555-5555"; // placeholder phone number

		Map<String, String> hm = new HashMap<String, String>();

		hm.put(DBE.abouttimeuser.userName.toString(), userName);
		hm.put(DBE.abouttimeuser.userPassword.toString(), userPassword);
		// mobileType is always "Android" for this client.
		hm.put(DBE.abouttimeuser.mobileType.toString(), "Android");
		hm.put(DBE.abouttimeuser.deviceId.toString(), deviceId);
		hm.put(DBE.abouttimeuser.phoneNumber.toString(), sPhoneNumber);
		hm.put(DBE.abouttimeuser.appVersion.toString(), appCodeVersion);
		hm.put(DBE.abouttimeuser.mobileDbVersion.toString(), dbVersion);

		ReturnJson returnJson;
		try {
			// The map holds only strings, so every field reaches the JSON as text.
			JSONObject responseJsonObj   = UtilsJson.createJsonObjectFromHashMap(hm);
			returnJson = new ReturnJson(responseJsonObj, "", true);
		} catch (JSONException e) {
			returnJson = new ReturnJson(null, e.getLocalizedMessage(), false);
		}
		return returnJson;
	}


    //isSuccessful = false on a JSONException; ReturnJson.errorMsg then holds its message.
	private ReturnJson getClockTableAsJsonObject(Context context) {
		// Uses the same device id helper as deviceId in the user part; here the id is sent as
		// palmClockName.
		String deviceId 	   = UtilsMisc.getUniqueIdForDevice(context);

        ClockState cs = ClockState.getInstance(context);
        String clockCrewName   = cs.getClockCrewName();
		// Numbers are sent as text, e.g. clock id 12 becomes "12".
		String clockId         = String.valueOf( cs.getClockId() );
		String clockBatteryStatus = String.valueOf( cs.getBatteryStatus() );
		String appVersion      = cs.getAppManifestVersion();

		// gpsEnabled, active and formsXPressEnabled are not sent from here; those values come from
		// the server reply into ClockState.
		Map<String, String> hm = new HashMap<String, String>();
		hm.put(DBE.clock.palmClockName.toString(), deviceId);
		hm.put(DBE.clock.crewName.toString(), clockCrewName);
		hm.put(DBE.clock.clockId.toString(), clockId);
		hm.put(DBE.clock.batteryStatus.toString(), clockBatteryStatus);
		hm.put(DBE.clock.appVersion.toString(), appVersion);

		ReturnJson returnJson;
		try {
			JSONObject requestJsonObj = UtilsJson.createJsonObjectFromHashMap(hm);
			returnJson = new ReturnJson(requestJsonObj, "", true);
		} catch (JSONException e) {
			returnJson = new ReturnJson(null, e.getLocalizedMessage(), false);
		}
		return returnJson;
	}


}
