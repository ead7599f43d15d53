/*
 * Gson-mapped server reply whose status, error text and table contents sit in one nested response
 * object.
 */
package com.galleto.android.http;

import com.galleto.android.dbmodel.GsonServerReply_Response;
import com.galleto.android.http.common.DBE;
import com.google.gson.annotations.SerializedName;

public class GsonServerReply {

    /**
     * Maps the JSON key "Response" to this field.
     */
    @SerializedName(value="Response")
    public GsonServerReply_Response response;

    public boolean isSuccessful;

    public GsonServerReply() {
    	response = new GsonServerReply_Response();
    	isSuccessful = false;
	}

    /**
     * isSuccessful stays false either way; the outcome is stored only as the Success or Failed
     * string in response.status.
     */
    public GsonServerReply(String errMsg, boolean isSuccess) {
		response = new GsonServerReply_Response();
		isSuccessful = false;
		if(isSuccess) {
			response.status = DBE.ResultCodes.Success.toString();
		}else {
			response.status = DBE.ResultCodes.Failed.toString();
		}
		response.errorReport = errMsg;
	}	
}
