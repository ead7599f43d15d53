/*
 * Clock settings as GSON reads them, with every field a string that defaults to empty rather than
 * null.
 */
package com.galleto.android.dbmodel;

public class GsonClockTable  {
    public String clockId = "";
    public String gpsEnabled = "";
    public String active = "";
    public String formsXPressEnabled = "";
    public String publicKey = "";
}
