package com.galleto.android.dbmodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 
 * Model class for TimesheetDetails. Mainly the row information for one data entry/record on the screen. 
 * This could be a time entry, expense(units), job details etc. These are the records/rows/fields in the screen-pager.
 *
 */
public class TimesheetDetails 
{
	
	//   - Primary ID
	private int    primaryId = -1;	// the primary id of this record	
	//   - foreign key Id to the parent timesheet
	private int    timesheetDigitalId = -1;
	//   - FIELD/DATA entry
	private int    jobid = 0;	
	//   - This should be used for the foreign Id of the work activity
	//   - It is from a custom list if needed.
	private int    activityId = -1;		
	//   - This should be used for the foreign Id of the asset tracking
	//   - It is from a custom list if needed.
	private int    assetid = 0;		
	//   - This should be used for the foreign Id of the paytype/pay item
	@SerializedName ("payrollitemid")
	private int    payTypeId = -1;        
	//   - The hours/time amount
	private float  hours = 0.0f;
	//   - FIELD/DATA entry
	private float  units = 0.0f;        
	
	// The three (3) possible display custom fields on the screen
	// These are FOREIGN IDS 
	// - FIELD/DATA entry
	@SerializedName ("customlist1id")
	private int    custom1 = -1;
	/**
	 * The SerializedName keys set the JSON names used by Gson, so renaming a field does not change
	 * the wire name, but changing a key does.
	 */
	@SerializedName ("customlist2id")
	private int    custom2 = -1;
	@SerializedName ("customlist3id")
	   private int    custom3 = -1;
	
	// The sync date/time. 
	private String syncDate="";
	
	// The GPS coordinates
	private String latitude="0";
	private String longitude="0";
	
	
	// Every detail has a note
	public String note="";
	
	
	
	// When loading certain mobile clocks, they may have a 
	// "local db Id" that is needed to hold a connection to the original mobile db. 
	// Uses a long for those clocks with a 64 bit primary id.
	private long   fromMobileDBId=0;  
	/**
	 * Plain zero means not set; nothing here checks it.
	 */
	private long   fromMobileClockId=0;  
	
	// The day (shift) this detail belongs to, so that each element of the main pager can "know"
	// which day it belongs to in order to add/update values based on a particular day i.e. Element1-Monday 
	public int   dayShiftId=0;
	
	// Another name for a possible ref number
	public String ticket="";
	
	/**
	 * The signing employee's id; empSignDate holds when it was signed.
	 */
	public int empSignId;
	public String empSignDate="";
	
	
	
	public TimesheetDetails()
	{
		
	}
	
	/**
	 * shiftIndex is stored in dayShiftId; note and ticket are stored as given, so null stays null
	 * here.
	 */
	public TimesheetDetails(int primaryId,int timesheetPrimaryId,int jobid,
						  int activityId,
						  int assetId,
						  int payTypeId,
						  float hours,float units,
						  int custom1Id,int custom2Id,int custom3Id,
						   String syncDate,String note,int shiftIndex,
						   String ticket,int empSignId,String empSignDate)
	{
		
		setPrimaryId(primaryId);
		
		// The main parent sign info
		setTimeSheetParentIdField(timesheetPrimaryId);
		
		// JOB
		setJobId(jobid);
		
		// WORK CORE ACTIVITY
		setActivityId(activityId);
		// ASSET TRACKING
		setAssetId(assetId);
		// PAY TYPE/ITEM
		setPayTypeId(payTypeId);
		
		// Work (Core Activity) Hours & Units
		setHours(hours);
		// Hours and units are separate floats; both start at 0.0f.
		setUnits(units);
		
		// the three possible custom display fields
		setCustom1(custom1Id);
		setCustom2(custom2Id);
		setCustom3(custom3Id);
		
		
		setSyncDate(syncDate);
		this.note=note;
		dayShiftId=shiftIndex;
		this.ticket=ticket;
		
		// Digital Employee signature id and date
		setEmpSignId(empSignId);
		setEmpSignDate(empSignDate);
		
		
		
	}
	
	
	public void setPrimaryId(int primaryId) {
		this.primaryId = primaryId;
	}

	public int getPrimaryId() {
		return primaryId;
	}
	/**
	 * This is CONNECTED by holding the parent timesheet primary id. 
	 * @return Id of connected parent time sheet
	 */
	public int getParentIdFieldTimeSheet() {
		return timesheetDigitalId;
	}
	
	/**
	 * This is set by holding the parent timesheet primary id. 
	 * @param primaryParentId the connection Id to the parent timesheet
	 */
	public void setTimeSheetParentIdField(int primaryParentId) {
		this.timesheetDigitalId = primaryParentId;
	}
	
	public void setActivityId(int activityId) 
	{
		this.activityId = activityId;
	}
	
	public int getActivityId() 
	{
		return this.activityId;
	}

	public void setPayTypeId(int payTypeId) {
		this.payTypeId = payTypeId;
	}

	public int getPayTypeId() {
		return payTypeId;
	}
	
	public float getHours() {
		return hours;
	}
	public void setHours(float hours) {
		this.hours = hours;
	}
	public void setUnits(float units) {
		this.units = units;
	}
	public float getUnits() {
		return units;
	}

	public void setCustom1(int custom1) {
		this.custom1 = custom1;
	}

	public int getCustom1() {
		return custom1;
	}

	public int getCustom2() {
		return custom2;
	}

	public void setCustom2(int custom2) {
		this.custom2 = custom2;
	}

	public int getCustom3() {
		return custom3;
	}

	public void setCustom3(int custom3) {
		this.custom3 = custom3;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public String getSyncDate() {
		return syncDate;
	}

	public String getLatitude() {
		return this.latitude==null?"0":latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return this.longitude==null?"0":longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	
	
	public double getHoursAsDouble()
	{
		// Returns the value rounded to two decimals, so 7.499f comes back as 7.5.
		return convertFloatToDouble(getHours());
	}
	public double getUnitsAsDouble()
	{
		return convertFloatToDouble(getUnits());
	}
	
	public long getFromMobileDBId() {
		return fromMobileDBId;
	}
	public void setFromMobileDBId(long fromMobileDBId) {
		this.fromMobileDBId = fromMobileDBId;
	}
     // Rounds to two decimals; ungrouped with '.' so that Double.valueOf can parse it
     private Double convertFloatToDouble(float floatDouble)
     {
    	 // The pattern has no grouping and no forced decimals: 1234.5f formats as "1234.5", 3.0f
    	 // as "3".
    	 double result;
    	 try{
    		 // Locale.US keeps '.' as the decimal mark so Double.valueOf can parse the text in any
    		 // device locale.
    		 DecimalFormat df = new DecimalFormat("#########.##", DecimalFormatSymbols.getInstance(Locale.US));
    		 // Rounding is HALF_EVEN on the float's exact binary value, so 0.125f becomes 0.12.
    		 result = Double.valueOf(df.format( (float) floatDouble));
    	 }
    	 catch(java.lang.NumberFormatException ex)
    	 {
    		 // NaN and infinity format to symbols Double.valueOf cannot parse; those cases end
    		 // here and give 0.
    		 Log.e("OUCH","Failed Number Conversion: "+floatDouble,ex); 
    		 // Zero on failure cannot be told apart from a real zero.
    		 result=0;
    	 }
    	 return result;
     }
     
     public long getFromMobileClockId() {
 		return fromMobileClockId;
 	}
 	public void setFromMobileClockId(long fromMobileClockId) {
 		this.fromMobileClockId = fromMobileClockId;
 	}
 	
 	public  void setJobId(int jobid)
 	{
 		this.jobid=jobid;
 	}
 	
 	public  int getJobId()
 	{
 		return this.jobid;
 	}

 	 
 	public  void setAssetId(int assetid)
 	{
 		this.assetid=assetid;
 	}
 	
 	public  int getAssetId()
 	{
 		return this.assetid;
 	}   


 	public int getEmpSignId()
 	{
 		return this.empSignId;
 	}
 	public void setEmpSignId(int idEmp)
 	{
 		this.empSignId=idEmp;
 	}
 	
 	
 	public String getEmpSignDate()
 	{
 		return this.empSignDate;
 	}
 	public void setEmpSignDate(String signDatetime)
 	{
 		this.empSignDate=signDatetime;
 	}
 	
}
