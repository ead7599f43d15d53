/*
 * Carries the outcome of parsing a server reply: a success flag, the JSON payload and an error
 * text.
 */
package com.galleto.android.http.utilsjson;

import org.json.JSONObject;

public class ReturnJson {
	public boolean isSuccessful = false;
	public JSONObject response = new JSONObject();
	public String errorMessage = new String();
	
	public ReturnJson(String errorMessage, boolean isSuccessful) {
		// new String throws NullPointerException for a null message, and response keeps its empty
		// default here.
		this.errorMessage   = new String(errorMessage);
		this.isSuccessful = isSuccessful;
		
	}
	
	public ReturnJson(JSONObject response, String errorMessage, boolean isSuccessful) {
		// response may be null, and convertServerReplyToReturnValue passes null on every failure
		// path.
		this.response		= response;
		this.errorMessage   = new String(errorMessage);
		this.isSuccessful = isSuccessful;
		
	}
}
