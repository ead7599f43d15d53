package com.galleto.formsxpress.databasemodel;

import java.sql.Timestamp;

public class GsonFormTableInstance
{
    // this type will literally be turned into a json object and the members will be
    // the table columns.  So, these must meet the column names exactly.


    public int formtableinstanceid;
    /**
     * Uses the same ccinstanceid key name as GsonFormInstance's serialized id.
     */
    public int ccinstanceid;
    public int formtabletemplateid;
    /**
     * There is no initializer, so this is null until it is assigned.
     */
    public Timestamp createddate;
    public int camefromdeviceid;

} // class GsonFormTableInstance
