/*
 * Holds a company's settings as sent by the sync server: clock-in and clock-out limits, rounding,
 * GPS and sleep options, approval and disclaimer flags, per-diem and custom-list switches with
 * their labels, and restriction options. Gson fills annotated fields from the keys named in their
 * annotations and unannotated fields under their own names. Values come in through the empty
 * constructor, for Gson, or through the full constructor. They are read and changed through plain
 * getters and setters, while some flags are left as public fields.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

public final class Company {
    @SerializedName("companyId")
    private int companyId;
    @SerializedName("name")
    private String name;
    /**
     * minHour and minMinute give the earliest clock-in time. The AM/PM part has no annotation, so
     * Gson uses the key earliestInAmPm for it.
     */
    @SerializedName("minHour")
    private short earliestInHours;
    @SerializedName("minMinute")
    private short earliestInMinutes;
    private short earliestInAmPm;
    /**
     * maxHour and maxMinute fill the latest clock-out time.
     */
    @SerializedName("maxHour")
    private short latestOutHours;
    @SerializedName("maxMinute")
    private short latestOutMinutes;
    private short latestOutAmPm;
    /**
     * The JSON key roundTimeToNearest is held as roundMinutes and read back through
     * getRoundMinutes.
     */
    @SerializedName("roundTimeToNearest")
    private short roundMinutes;
    private short useGPS;
    private short autoSleepOff;
    /**
     * Starts as an empty string, but the full constructor overwrites it with the disclaimer
     * argument, even when that argument is null.
     */
    public String clockOutDisclaimer = "";
    /**
     * These public flags have no getters or setters and are read and written directly.
     */
    public int requireapproval;
    public int enableClockOutDisclaimer;
    /**
     * Set from the useEmployeeList argument of the full constructor.
     */
    @SerializedName("forceEmployeeSync")
    private int forceEmployeeSync;
    @SerializedName("trackPerDiem")
    private int trackPerDiem;
    @SerializedName("useCustomList1")
    private int useCustomList1;
    /**
     * Each of the three custom lists has an on/off int and a label; the JSON keys for the labels
     * start with customListDesc.
     */
    @SerializedName("customListDesc1")
    private String customList1Label;
    @SerializedName("useCustomList2")
    private int useCustomList2;
    @SerializedName("customListDesc2")
    private String customList2Label;
    @SerializedName("useCustomList3")
    private int useCustomList3;
    @SerializedName("customListDesc3")
    private String customList3Label;
    /**
     * Has no annotation, so its JSON key is honorTimeRestrictions.
     */
    private int honorTimeRestrictions;
    public short enableBudgetAlert;
    public short honorLocationRestrictions;
    public short enforceAutomaticTime;

    /**
     * Leaves every number at 0, the name and labels at null, and clockOutDisclaimer as an empty
     * string.
     */
    public Company() {
    }

    /**
     * Parameter names differ from field names: the minIn_* parameters fill the earliestIn fields,
     * the earliestOut_* parameters fill the latestOut fields, trackGPS fills useGPS and
     * useEmployeeList fills forceEmployeeSync. The last three parameters are boxed Short values
     * unboxed into short fields, so they must not be null or the assignment throws
     * NullPointerException.
     */
    public Company(int companyId, String name, short minIn_hour,
                   short minIn_minute, short minIn_AmPm, short earliestOut_hour, short earliestOut_min,
                   short earliestOut_AmPm, short round_minute, short trackGPS, short autoSleepOff,
                   int trackPerDiem, int useEmployeeList, int useCustomList1, String customLabel1, int useCustomList2,
                   String customLabel2, int useCustomList3, String customLabel3, int honorTimeRestrictions, int reqApproval, int enableDisclaimer,
                   String disclaimer, Short enableBudgetAlert, Short honorLocationRestrictions, Short enforceAutomaticTime) {
        this.companyId = companyId;
        this.name = name;
        earliestInHours = minIn_hour;
        earliestInMinutes = minIn_minute;
        earliestInAmPm = minIn_AmPm;
        latestOutHours = earliestOut_hour;
        latestOutMinutes = earliestOut_min;
        latestOutAmPm = earliestOut_AmPm;
        roundMinutes = round_minute;
        useGPS = trackGPS;
        this.autoSleepOff = autoSleepOff;
        // The per-diem, employee-sync and custom-list values go through their setters, which only
        // assign, so the effect is the same as a direct field write.
        this.setTrackPerDiem(trackPerDiem);
        this.setForceEmployeeSync(useEmployeeList);
        this.setUseCustomList1(useCustomList1);
        this.setCustomList1Label(customLabel1);
        this.setUseCustomList2(useCustomList2);
        this.setCustomList2Label(customLabel2);
        this.setUseCustomList3(useCustomList3);
        this.setCustomList3Label(customLabel3);
        this.requireapproval = reqApproval;
        this.enableClockOutDisclaimer = enableDisclaimer;
        this.clockOutDisclaimer = disclaimer;
        this.setHonorTimeRestrictions(honorTimeRestrictions);
        this.enableBudgetAlert = enableBudgetAlert;
        this.honorLocationRestrictions = honorLocationRestrictions;
        this.enforceAutomaticTime = enforceAutomaticTime;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public short getEarliestInHours() {
        return earliestInHours;
    }

    public short getEarliestInMinutes() {
        return earliestInMinutes;
    }

    public short getEarliestInAmPm() {
        return earliestInAmPm;
    }

    public short getLatestOutHours() {
        return latestOutHours;
    }

    public short getLatestOutMinutes() {
        return latestOutMinutes;
    }

    public short getLatestOutAmPm() {
        return latestOutAmPm;
    }

    public short getRoundMinutes() {
        return roundMinutes;
    }

    public short getUseGPS() {
        return useGPS;
    }

    public short getAutoSleepOff() {
        return autoSleepOff;
    }

    /**
     * Flag values are plain ints or shorts with no range check, so any number passed in is stored.
     */
    public void setForceEmployeeSync(int forceEmployeeSync) {
        this.forceEmployeeSync = forceEmployeeSync;
    }

    public int getForceEmployeeSync() {
        return forceEmployeeSync;
    }

    public void setCustomList3Label(String customList3Label) {
        this.customList3Label = customList3Label;
    }

    public String getCustomList3Label() {
        return customList3Label;
    }

    public void setUseCustomList3(int useCustomList3) {
        this.useCustomList3 = useCustomList3;
    }

    public int getUseCustomList3() {
        return useCustomList3;
    }

    public void setCustomList2Label(String customList2Label) {
        this.customList2Label = customList2Label;
    }

    public String getCustomList2Label() {
        return customList2Label;
    }

    public void setUseCustomList2(int useCustomList2) {
        this.useCustomList2 = useCustomList2;
    }

    public int getUseCustomList2() {
        return useCustomList2;
    }

    public void setCustomList1Label(String customList1Label) {
        this.customList1Label = customList1Label;
    }

    public String getCustomList1Label() {
        return customList1Label;
    }

    public void setUseCustomList1(int useCustomList1) {
        this.useCustomList1 = useCustomList1;
    }

    public int getUseCustomList1() {
        return useCustomList1;
    }

    public void setTrackPerDiem(int trackPerDiem) {
        this.trackPerDiem = trackPerDiem;
    }

    public int getTrackPerDiem() {
        return trackPerDiem;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEarliestInHours(short earliestInHours) {
        this.earliestInHours = earliestInHours;
    }

    public void setEarliestInMinutes(short earliestInMinutes) {
        this.earliestInMinutes = earliestInMinutes;
    }

    public void setEarliestInAmPm(short earliestInAmPm) {
        this.earliestInAmPm = earliestInAmPm;
    }

    public void setLatestOutHours(short latestOutHours) {
        this.latestOutHours = latestOutHours;
    }

    public void setLatestOutMinutes(short latestOutMinutes) {
        this.latestOutMinutes = latestOutMinutes;
    }

    public void setLatestOutAmPm(short latestOutAmPm) {
        this.latestOutAmPm = latestOutAmPm;
    }

    public void setRoundMinutes(short roundMinutes) {
        this.roundMinutes = roundMinutes;
    }

    public void setUseGPS(short useGPS) {
        this.useGPS = useGPS;
    }

    public void setAutoSleepOff(short autoSleepOff) {
        this.autoSleepOff = autoSleepOff;
    }

    /**
     * Kept private behind a getter and setter, unlike the public restriction fields
     * enableBudgetAlert and honorLocationRestrictions.
     */
    public int getHonorTimeRestrictions() {
        return honorTimeRestrictions;
    }

    public void setHonorTimeRestrictions(int honorTimeRestrictions) {
        this.honorTimeRestrictions = honorTimeRestrictions;
    }
}
