/*
 * Holds one piece of equipment in the format used by the sync server. Gson annotations give the
 * JSON keys for the server-defined fields. Unannotated fields, such as the assignment ids, the
 * date parts, hours, mileage and note, go under their own field names. Callers build an instance
 * either empty, for Gson, or with every value through one of two long constructors, and then
 * change assignment and usage data through the setters.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

/**
 * Asset contains all the relevant data about Assets and matches up to the format used by the sync server.
 */
public final class Asset {
    /**
     * Read from the JSON key equipmentId. This and most other annotated fields have getters but no
     * setters, so they change only through a constructor or Gson.
     */
    @SerializedName("equipmentId")
    private int _assetId;
    @SerializedName("parentEquipmentId")
    private int _parentId;
    @SerializedName("companyId")
    private int _companyId;
    @SerializedName("equipmentCode")
    private String _code;
    @SerializedName("equipmentName")
    private String _name;
    @SerializedName("equipmentSortOrder")
    private short _sortOrder;
    @SerializedName("active")
    private short _active;
    @SerializedName("barcode")
    private String _barcode;
    @SerializedName("workflowTypeId")
    private int _workflowTypeId;
    private int jobAssignedId;
    private int employeeAssignedId;
    @SerializedName("rate")
    private double _rate;
    /**
     * The JSON key quantity fills the unit field, so a server value sent under quantity is read
     * back through getUnit.
     */
    @SerializedName("quantity")
    private String _unit;
    /**
     * The date and time are split into six separate shorts. Nothing here checks their ranges, so a
     * month of 13 is stored as given.
     */
    private short _year;
    private short _month;
    private short _day;
    private short _hour;
    private short _minutes;
    private short _seconds;
    private double hours;
    private double mileage;
    private int costCodeId;
    private String note;
    /**
     * Of the constructors, only the one taking modDate sets this field; the others leave it null.
     */
    public Timestamp modifiedTime;
    private String custom;

    /**
     * Starts every string field as an empty string, so the string getters on a freshly built
     * object return empty strings rather than null. Numbers start at 0 and modifiedTime at null.
     * Gson calls a no-argument constructor when one exists, so strings absent from the JSON stay
     * empty.
     */
    public Asset() {
        _code = "";
        _name = "";
        _barcode = "";
        _unit = "";
        note = "";
        custom = "";
    }

    /**
     * Sets every field except modifiedTime, which stays null. Strings are stored as passed, so a
     * null argument makes the matching getter return null.
     */
    public Asset(int assetId, int parentId, int companyId, String code, String name,
                 short sortOrder, short active, String barcode, int workflowTypeId, int jobAssignedId,
                 int empAssignedId, double rate, String unit, short year, short month, short day,
                 short hour, short minutes, short seconds, double hours, double mileage,
                 int costCodeId, String note, String custom) {
        _assetId = assetId;
        _parentId = parentId;
        _companyId = companyId;
        _code = code;
        _name = name;
        _sortOrder = sortOrder;
        _active = active;
        _barcode = barcode;
        _workflowTypeId = workflowTypeId;
        this.jobAssignedId = jobAssignedId;
        this.employeeAssignedId = empAssignedId;
        _rate = rate;
        _unit = unit;
        _year = year;
        _month = month;
        _day = day;
        _hour = hour;
        _minutes = minutes;
        _seconds = seconds;
        this.hours = hours;
        this.mileage = mileage;
        this.costCodeId = costCodeId;
        this.note = note;
        this.custom = custom;
    }

    /**
     * Same as the previous constructor except that it also stores modDate.
     */
    public Asset(int assetId, int parentId, int companyId, String code, String name,
                 short sortOrder, short active, String barcode, int workflowTypeId, int jobAssignedId,
                 int empAssignedId, double rate, String unit, short year, short month, short day,
                 short hour, short minutes, short seconds, double hours, double mileage,
                 int costCodeId, String note, Timestamp modDate, String custom) {
        _assetId = assetId;
        _parentId = parentId;
        _companyId = companyId;
        _code = code;
        _name = name;
        _sortOrder = sortOrder;
        _active = active;
        _barcode = barcode;
        _workflowTypeId = workflowTypeId;
        this.jobAssignedId = jobAssignedId;
        this.employeeAssignedId = empAssignedId;
        _rate = rate;
        _unit = unit;
        _year = year;
        _month = month;
        _day = day;
        _hour = hour;
        _minutes = minutes;
        _seconds = seconds;
        this.hours = hours;
        this.mileage = mileage;
        this.costCodeId = costCodeId;
        this.note = note;
        modifiedTime = modDate;
        this.custom = custom;
    }

    public int getAssetId() {
        return _assetId;
    }

    public int getParentId() {
        return _parentId;
    }

    public int getCompanyId() {
        return _companyId;
    }

    public String getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }

    public short getSortOrder() {
        return _sortOrder;
    }

    public short getActive() {
        return _active;
    }

    public String getBarcode() {
        return _barcode;
    }

    public int getWorkflowTypeId() {
        return _workflowTypeId;
    }

    public int getJobAssignedId() {
        return jobAssignedId;
    }

    public int getEmpAssignedId() {
        return employeeAssignedId;
    }

    /**
     * Unlike the identity fields, the assignment ids, usage figures, cost code, note, custom text
     * and date parts can be changed after construction.
     */
    public void setEmpAssignedId(int id) {
        employeeAssignedId = id;
    }

    public void setJobAssignedId(int id) {
        jobAssignedId = id;
    }

    public double getRate() {
        return _rate;
    }

    public String getUnit() {
        return _unit;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public int getCostCodeId() {
        return costCodeId;
    }

    public void setCostCodeId(int costCodeId) {
        this.costCodeId = costCodeId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCustom() {
        return this.custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public short getYear() {
        return _year;
    }

    public void setYear(short year) {
        _year = year;
    }

    public short getMonth() {
        return _month;
    }

    public void setMonth(short month) {
        _month = month;
    }

    public short getDay() {
        return _day;
    }

    public void setDay(short day) {
        _day = day;
    }

    public short getHour() {
        return _hour;
    }

    public void setHour(short hour) {
        _hour = hour;
    }

    public short getMinutes() {
        return _minutes;
    }

    public void setMinutes(short minutes) {
        _minutes = minutes;
    }

    public short getSeconds() {
        return _seconds;
    }

    public void setSeconds(short seconds) {
        _seconds = seconds;
    }

    /**
     * The parent id is the only server-keyed field with a setter.
     */
    public void setParentId(int id) {
        _parentId = id;
    }
}
