/*
 * Holds one timesheet record: the ids of the company, clock, employee, job and signing operator,
 * the worked, sign and sync dates as strings, GPS coordinates as strings, and a note. The full
 * constructor sends most values through the setters, so each of those fields is stored in one
 * place. Display formatting of the worked date is handed to UtilsTime. Three static comparators
 * order lists by employee name, by worked date or by job name.
 */
package com.galleto.android.dbmodel;

import com.galleto.android.util.UtilsTime;

import java.util.Comparator;

/***
 * 
 * A Timesheet is the primary timesheet. Any particular time sheet can have multiple child TimesheetDetails, 
 * which are field/data entries on the screen. For instance, a timesheet for one day but 
 * each TimesheetDetails (field) may have its own job information, hours, pay items etc.
 * This time sheet can be checked, or signed by an operator.
 *
 */
public class Timesheet 
{
	public static final String TIMESHEET_PRIMARY_ID="timesheetPrimaryId";

	
	protected int primaryKeyTimeSheet;
	protected int companyId;
	protected int clockId;
	protected int employeeId;
	public    String employeeName="";
	protected int jobId;
	public    String jobName="";
	/**
	 * Dates are held as strings. The empty-string defaults let isChecked and the comparators work
	 * on a timesheet built with the no-argument constructor.
	 */
	protected String  dateWorked="";
	protected int  operatorSignId;
	protected String  operatorSignDate="";
	protected String  syncDate="";
	/**
	 * Coordinates are strings that default to "0". The getters also return "0" when a setter has
	 * stored null.
	 */
	protected String latitude="0";
	protected String longitude="0";
	
	public String note="";
	protected long fromMobileDBId=0;
	
	
	public Timesheet()
	{
		
	}
	
	public Timesheet(int primaryKeyTimeSheet,int companyId,int clockId,int employeeId,String employeeName,int jobId,
				     String jobName,String dateWorked,
				     int operatorSignId,String operatorSignDate,String syncDate,String note)
	{
		
		setPrimaryKeyTimeSheet(primaryKeyTimeSheet);
		setCompanyId(companyId);
		setClockId(clockId);
		setEmployeeId(employeeId);
		setJobId(jobId);
		// new String copies the text, so jobName and employeeName must not be null here. Only note
		// falls back to an empty string below.
		this.jobName=new String(jobName);
		this.employeeName=new String(employeeName);
		
		setDateWorked(dateWorked);
		setOperatorSignId(operatorSignId);
		setOperatorSignDate(operatorSignDate);
		setSyncDate(syncDate);
		this.note=note;
		if(note==null){
			this.note="";
		}
		
	}
	
	public int getPrimaryKeyTimeSheet() {
		return primaryKeyTimeSheet;
	}
	public void setPrimaryKeyTimeSheet(int primaryKeyTimeSheet) {
		this.primaryKeyTimeSheet = primaryKeyTimeSheet;
	}
	public int getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}
	
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getJobId() {
		return jobId;
	}
	
	public void setDateWorked(String dateWorked) {
		this.dateWorked = dateWorked;
	}
	
	public String getDateWorked() {
		return this.dateWorked;
	}

	public String getDateWorkedInAmericanFormat(){
		return UtilsTime.timestampStringToFancyDisplayDate(this.dateWorked);
	}

	/**
	 * For displaying an abbreviated date
	 */
	public String getDateWorkedInBriefFormat(){
		return UtilsTime.timestampStringToAbbrDisplayDate(this.dateWorked);
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public String getSyncDate() {
		return syncDate;
	}

	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getClockId() {
		return clockId;
	}
	public void setClockId(int clockId) {
		this.clockId = clockId;
	}
	public int getOperatorSignId() {
		return operatorSignId;
	}
	public void setOperatorSignId(int operatorSignId) {
		this.operatorSignId = operatorSignId;
	}
	public String getOperatorSignDate() {
		return operatorSignDate;
	}
	public void setOperatorSignDate(String operatorSignDate) {
		this.operatorSignDate = operatorSignDate;
	}
	
	
	
	public String getLatitude() {
		return this.latitude==null?"0":this.latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return this.longitude==null?"0":this.longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/** Checks if signed by operator */
	public boolean isChecked()
	{
		// Signed means operatorSignDate is not empty: "" gives false and any stored date gives
		// true. The sign date must not be null when this runs.
		return (this.operatorSignDate.length()>0); 
	}
	public long getFromMobileDBId() {
		return fromMobileDBId;
	}
	public void setFromMobileDBId(long fromMobileDBId) {
		this.fromMobileDBId = fromMobileDBId;
	}
	
	/**
	 * Comparators for sorting timesheets
	 */
	public static Comparator<Timesheet> COMPARE_BY_EMPLOYEE= new Comparator<Timesheet>() {
	    public int compare(Timesheet a, Timesheet b) {
	        // Case is ignored, so "adams" and "Adams" compare equal and keep their relative order
	        // in a stable sort.
	        return a.employeeName.compareToIgnoreCase(b.employeeName);
	    }
	};
	
	public static Comparator<Timesheet> COMPARE_BY_DATE= new Comparator<Timesheet>() {
	    public int compare(Timesheet a, Timesheet b) {
	        // This is a plain string comparison, so the order is chronological only when every
	        // dateWorked uses the same zero-padded, year-first format.
	        return a.dateWorked.compareTo(b.dateWorked);
	    }
	};
	
	public static Comparator<Timesheet> COMPARE_BY_LOCATION= new Comparator<Timesheet>() {
	    public int compare(Timesheet a, Timesheet b) {
	        // Orders by job name, ignoring case, even though the comparator is named for location.
	        return a.jobName.compareToIgnoreCase(b.jobName);
	    }
	};

	
	
}
