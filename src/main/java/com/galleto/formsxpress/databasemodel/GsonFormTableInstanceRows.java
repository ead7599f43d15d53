package com.galleto.formsxpress.databasemodel;

import java.sql.Timestamp;

public class GsonFormTableInstanceRows {
    // this type will literally be turned into a json object and the members will be
    // the table columns.  So, these must meet the column names exactly.
    public static final String sbTableName = "formtableinstancerow";
    /**
     * forminstancerow ids are not listed here, and the id field below has no entry in this column
     * list.
     */
    public static final String COLUMN_NAMES = "formTableInstanceId, formTableColumnId, intValue, doubleValue, dateTimeValue, stringValue, textValue, blobValue, indexValue, choiceListId, cameFromDeviceId, fromMobileDbId";

    public int formtableinstancerowid;
    public int formtableinstanceid;
    public int formtablecolumnid;
    public int intvalue;
    public double doublevalue;
    public Timestamp datetimevalue;
    public String stringvalue = "";
    public String textvalue = "";
    /**
     * May stay null. There is no empty-array default, unlike the string fields.
     */
    public byte[] blobvalue;
    public int indexvalue;
    public int choicelistid;
    public int camefromdeviceid;
    /**
     * Defaults to 0 when no mobile database id is set.
     */
    public int frommobiledbid;

} // class GsonFormTableInstanceRows
