package com.galleto.formsxpress.databasemodel;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

public class GsonFormInstance
{
    // this type will literally be turned into a json object and the members will be
    // the table columns.  So, these must meet the column names exactly.
    public static final String TABLE_NAME = "forminstance";
    public static final String COLUMN_NAMES = "formInstanceId, formTemplateId, createdDate, origin, employeeId, locationId, taskId, assetId, notes, cameFromDeviceId";

    /**
     * Serialized under the key ccinstanceid, not forminstanceid. Any consumer of this JSON must
     * use that key.
     */
    @SerializedName("ccinstanceid")
    public int forminstanceid;

    public int formtemplateid;
    /**
     * Null until set. How Gson writes a null depends on its serializeNulls setting.
     */
    public Timestamp createddate = null;
    public int origin;
    public int employeeid;
    public int locationid;
    public int taskid;
    public int assetid;
    /**
     * Defaults to "" so notes is never null unless it is assigned null.
     */
    public String notes = "";
    public int camefromdeviceid;

} // class GsonFormInstance
