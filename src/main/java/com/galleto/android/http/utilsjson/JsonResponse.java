/*
 * Maps a reply's Status, Contents and ErrorReport keys onto fields through Gson's SerializedName
 * annotations, with Contents read as a JsonContents.
 */
package com.galleto.android.http.utilsjson;

import com.google.gson.annotations.SerializedName;

public class JsonResponse {
	@SerializedName("Status")
	public String jsonStatus;
	@SerializedName("Contents")
	public JsonContents jsonContents;
	@SerializedName("ErrorReport")
	public String errorReport;
}
