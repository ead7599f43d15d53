/*
 * Reads only the Status key of a JSON reply, through Gson's SerializedName.
 */
package com.galleto.android.http.utilsjson;

import com.google.gson.annotations.SerializedName;

public class JsonStatus {
	@SerializedName("Status")
	public String status;
}
