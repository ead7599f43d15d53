package com.galleto.formsxpress.databasemodel;

import java.sql.Timestamp;

public class GsonFormInstanceItems
{
    // this type will literally be turned into a json object and the members will be
    // the table columns.  So, these must meet the column names exactly.
    public static final String sbTableName = "forminstanceitem";
    /**
     * This list names columns in camel case, while the fields below are lowercase. It also lists
     * columns, such as fromMobileDbId and audioType, that have no field here.
     */
    public static final String COLUMN_NAMES = "formInstanceId, itemType, intValue, doubleValue, dateTimeValue, stringValue, textValue, blobValue, indexValue, choiceListId, tableInstanceId, label, cameFromDeviceId, fromMobileDbId, fileName, subject, description, audioType, latitude, longitude";

    public int forminstanceitemid;
    public int forminstanceid;
    public int itemtype;
    public int intvalue;
    public double doublevalue;
    public Timestamp datetimevalue;
    /**
     * The string fields default to "" rather than null.
     */
    public String stringvalue = "";
    public String textvalue = "";
    public byte[] blobvalue;
    public int indexvalue;
    public int choicelistid;
    public int tableinstanceid;
    public String label = "";
    public int camefromdeviceid;

    public String filename = "";
    /**
     * The fields filedescription and filesubject do not share the names description and subject in
     * COLUMN_NAMES.
     */
    public String filedescription = "";
    public String filesubject = "";
    public String filepath = "";
    public double latitude;
    public double longitude;
} // class GsonFormInstanceItems
