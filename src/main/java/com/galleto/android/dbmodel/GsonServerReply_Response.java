/*
 * Top-level server reply, mapped from capitalized JSON keys to the contents, version, status and
 * error fields.
 */
package com.galleto.android.dbmodel;

import com.galleto.android.http.common.DBE;
import com.google.gson.annotations.SerializedName;

/**
 * simple POJO for the server reply.
 * 
 */
public class GsonServerReply_Response {

  @SerializedName("Contents")
  public GsonServerReply_Response_Contents contents;

  @SerializedName("Version")
  public String version;

  @SerializedName("Status")
  public String status;

  @SerializedName("ErrorCode")
  public String errorReport;

  /**
   * Defaults status to Failed and contents to an empty object, so a reply that omits those keys
   * reads as a failure with no rows.
   */
  public GsonServerReply_Response() {
      contents = new GsonServerReply_Response_Contents();
      version = "";
      status = DBE.ResultCodes.Failed.toString();
      errorReport = "";
    }
  
    
}
