/*
 * Builds and unpacks JSON objects for server traffic. convertServerReplyToReturnValue parses a
 * reply, descends into its Response object and turns the Status and Contents there into a
 * ReturnJson. convertServerReplyToTables runs that first and then takes the Tables child of the
 * contents. getChildObjectFromJsonObject returns an empty object for a missing child, so a missing
 * Contents or Tables does not throw by itself. Every key name comes from DBE.ResultCodes through
 * toString().
 */
package com.galleto.android.http.utilsjson;

import com.galleto.android.http.common.DBE;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMisc;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJson {
	private UtilsJson() {

	}

	/**
	 * Copies each map entry into a new JSONObject as a string value, so an empty map gives {}, and
	 * then writes the whole object, values included, to the log.
	 */
	public static JSONObject createJsonObjectFromHashMap(
			Map<String, String> pairsToPutToJsonObject) throws JSONException {
		JSONObject result = new JSONObject();
		Iterator<Entry<String, String>> iterator = pairsToPutToJsonObject
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> currentEntry = iterator.next();
			result.put(currentEntry.getKey(), currentEntry.getValue());

		}
		UtilsMisc.displayInLog(result.toString());
		return result;
	}

	/**
	 * Returns the value with true when the key exists. Otherwise it returns false with a message
	 * naming the key and showing the whole object.
	 */
	public static ReturnResults getValueFromJsonObject(JSONObject mainJsonObject, String thisKey) {

		try {
			if (mainJsonObject.has(thisKey)) {
				String value = (String) mainJsonObject.get(thisKey);
				return new ReturnResults(value, true);
			}
		} catch (JSONException e) {
			return new ReturnResults(e.getLocalizedMessage(), false);
		}
		return new ReturnResults("Key is not in JSON. Key: " + thisKey
				+ " JSON: " + mainJsonObject.toString(), false);
	}

	/**
	 * Wraps an object under one key. For example, ("user", {"a":1}) gives {"user":{"a":1}}.
	 */
	public static JSONObject giveJsonObjectSomeTitle(String newTiteName,
			JSONObject jsonObjectWithoutTitleName) throws JSONException {
		JSONObject result = null;
		result = new JSONObject();
		result.put(newTiteName, jsonObjectWithoutTitleName);
		return result;
	}

	public static ReturnJson convertServerReplyToReturnValue(String reply) {
		// The raw reply is kept so that failure paths can return it as the error text.
		String errorMessageFromServer = reply;
		try {
			JSONObject jsonObject  = new JSONObject(reply);
			// getJSONObject throws when Response is missing or is not an object, which sends
			// control to the catch below.
			JSONObject root = jsonObject.getJSONObject(DBE.ResultCodes.Response.toString());
			String status;
			// Status and Contents must both be present. Otherwise the whole raw reply becomes the
			// error message.
			if (root.has(DBE.ResultCodes.Status.toString()) && root.has(DBE.ResultCodes.Contents.toString())) {
				status       = root.getString(DBE.ResultCodes.Status.toString());	
				if (status.equals(DBE.ResultCodes.Failed.toString())){
					// On Failed, the code is read from Contents. If Contents is absent or lacks
					// ErrorCode, getString throws and the reply is reported as malformed.
					JSONObject temp = getChildObjectFromJsonObject(root, DBE.ResultCodes.Contents.toString());
					String errorcode = temp.getString(DBE.ResultCodes.ErrorCode.toString());					
					return new ReturnJson(null, errorcode, false);
				}else {	
					// Any status other than Failed counts as success, and the Contents object
					// becomes the response.
					root          	= root.getJSONObject(DBE.ResultCodes.Contents.toString());
					return new ReturnJson(root, "", true);
				}
			}
			return new ReturnJson(null, errorMessageFromServer, false);
		} catch (JSONException e1) {			
			e1.printStackTrace();
			return new ReturnJson(null, "Malformed Server Response: " + errorMessageFromServer
					+ " Error: " + e1.getLocalizedMessage(), false);
		}
	}

	public static ReturnJson convertServerReplyToTables(String reply) {
		ReturnJson temp = UtilsJson.convertServerReplyToReturnValue(reply);
		// A failure from the first parse is returned unchanged.
		if (Is.NOT(temp.isSuccessful)) {
			return temp;
		}		
		try {
			// A missing Tables key yields an empty object that is still reported as a success.
			temp.response = getChildObjectFromJsonObject(temp.response, DBE.ResultCodes.Tables.toString());
			return new ReturnJson(temp.response, "", true);			
		} catch (JSONException e) {
			return new ReturnJson(null, e.getLocalizedMessage(), false);
		}		
	}

	/**
	 * Returns the named child object, or a fresh empty object when the key is absent. A key that
	 * holds a non-object value still makes getJSONObject throw.
	 */
	public static JSONObject getChildObjectFromJsonObject(
			JSONObject parentObject, String childObjectName)
			throws JSONException {
		JSONObject result = null;
		if (parentObject.has(childObjectName)) {
			result = parentObject.getJSONObject(childObjectName);
		} else {
			result = new JSONObject();
		}
		return result;
	}

}
