/*
 * Represents one clock time entry. It records the job, cost code, employee and equipment, its date
 * and time as separate short fields, GPS text, per-diem sign-off times, an original time, and a
 * note and ticket. Gson maps several fields under the keys in their SerializedName annotations.
 * Android Parcelable support writes every non-final field in a fixed order that readFromParcel
 * reads back in the same order. Two helpers turn the stored year-to-seconds parts into a formatted
 * string or a Date through Calendar.
 */
package com.galleto.android.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeRecord implements Parcelable, Cloneable
{
	/**
	 * Every constructor sets these finals to 0 and -1, and the Parcel methods skip them, so every
	 * instance carries those values.
	 */
	private final int timestate;
	private final int payrollitemid;
	
	private int id;
	private int companyId;
	private int clockId;
	private int employeeId;
	private int jobId;

	/**
	 * Gson reads and writes this field under the key "activityId", while the Java name and
	 * accessors say cost code.
	 */
	@SerializedName("activityId")
	private int costCodeId;
	/**
	 * Date and time parts of the record, with month stored 1-based. Both formatting helpers
	 * subtract 1 before passing it to Calendar.
	 */
	private short year;
	private short month;
	private short day;
	private short hour;
	private short minutes;
	private short seconds;
	private int editedByEmpId;
	private String addedJobName;
	private String addedEmpFName;
	private String addedEmpMName;
	private String addedEmpLName;
	private int equipmentId;
	/**
	 * Gson maps this under "pieceRate", and the full constructor fills it from its pieceRate
	 * argument.
	 */
	@SerializedName("pieceRate")
	private String units;
	/**
	 * Kept as text. getLatitude and getLongitude replace null with "0.0" on first read and store
	 * that value.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Public and writable directly by callers. The no-arg and Parcel constructors start
	 * disclaimerStatus at 0 and authenticationMethod at -1 before any other value is applied.
	 */
	public int disclaimerStatus;
	private int customList1Id;
	private int customList2Id;
	private int customList3Id;
	public int authenticationMethod;
	
	// - PER-DIEM MEMEBERS START
	@SerializedName("signOffByEmpId")
	private int managerSignOffId;
	/**
	 * Gson keys differ from the Java names here: managerSignOffId uses "signOffByEmpId" and this
	 * field uses "empSignOffId".
	 */
	@SerializedName("empSignOffId")
	private int employeeSignOffId;
	/**
	 * Manager and employee sign-off times are kept as separate shorts, like the main time, and
	 * travel through the Parcel as ints.
	 */
	private short mgrSignOffYear;
	private short mgrSignOffMonth;
	private short mgrSignOffDay;
	private short mgrSignOffHour;
	private short mgrSignOffMinutes;
	private short mgrSignOffSeconds;
	private short empSignOffYear;
	private short empSignOffMonth;
	private short empSignOffDay;
	private short empSignOffHour;
	private short empSignOffMinutes;
	private short empSignOffSeconds;
	/**
	 * A boolean stored as an int. The setter writes 1 or 0, and the getter is true only for 1.
	 */
	private int clockAddedRecord;
	
	/**
	 * A second set of date and time parts, changed only through its setters or a Parcel. Every
	 * constructor except the Parcel one leaves it all 0.
	 */
	private short originalYear;
	private short originalMonth;
	private short originalDay;
	private short originalHour;
	private short originalMinutes;
	private short originalSeconds;
	
	/**
	 * Both start as empty strings and the full constructor does not touch them. A setter or a
	 * Parcel can still put null here.
	 */
	private String workNote = "";
	private String ticket = "";

	/**
	 * No constructor sets these, so they stay null until assigned or read from a Parcel. They are
	 * public and mutable.
	 */
	public Timestamp timeValue;
	public Timestamp originalTimeValue;
	public Timestamp signOffTime;
	public Timestamp empSignOffTime;
	/**
	 * An integer flag passed through the full constructor and the Parcel. This class only stores
	 * it.
	 */
	public int isDelete;

	public static final int CLOCK_IN = -1;
	public static final int CLOCK_OUT = -2;
	/**
	 * Named values for disclaimerStatus. The Parcel constructor starts it at DISCLAIMER_UNUSED,
	 * but the full constructor accepts any int.
	 */
	public static final int DISCLAIMER_UNUSED = 0;
	public static final int DISCLAIMER_YES = 1;
	public static final int DISCLAIMER_NO = 2;


	/**
	 * Leaves every id and time part 0 and every string except workNote and ticket null.
	 */
	public TimeRecord()
	{
		// final fields must be assigned in every constructor
		timestate = 0;
		payrollitemid = -1;
		authenticationMethod = -1;
		disclaimerStatus = 0;
	}
	
    /**
     * Fills the main time, names, GPS, equipment, units, custom list, authentication, disclaimer
     * and isDelete fields. id, sign-off, original time and Timestamp fields keep their defaults of
     * 0 or null.
     */
    public TimeRecord(int companyId, int clockId,  int employeeId,
                      int jobId, int costCodeId, short year, short month, short day, short hour,
                      short minutes, short seconds,  int editedByEmpId, String addedJobName,
                      String addedEmpFName, String addedEmpMName, String addedEmpLName,
                      String latitude, String longitude, int equipmentId, String pieceRate,
                      int customList1Id, int customList2Id, int customList3Id, int authenticationMethod,
                      int disclaimerStatus, int isDelete)
    {
    	timestate = 0;
    	payrollitemid = -1;
        this.companyId = companyId;
        this.clockId = clockId;
        this.employeeId = employeeId;
        this.jobId = jobId;
        this.costCodeId = costCodeId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minutes = minutes;
        this.seconds = seconds;

		this.editedByEmpId = editedByEmpId;
		this.addedJobName = addedJobName;
		this.addedEmpFName = addedEmpFName;
		this.addedEmpMName = addedEmpMName;
		this.addedEmpLName = addedEmpLName;
		this.equipmentId = equipmentId;
		this.units = pieceRate;
		this.latitude = latitude;
		this.longitude = longitude;
		this.customList1Id = customList1Id;
		this.customList2Id = customList2Id;
		this.customList3Id = customList3Id;
		this.authenticationMethod = authenticationMethod;
		this.disclaimerStatus = disclaimerStatus;
		this.isDelete = isDelete;
    }

    /**
     * Sets defaults first. readFromParcel then overwrites every non-final field from the Parcel,
     * including authenticationMethod and disclaimerStatus.
     */
    public TimeRecord(Parcel in)
    {
    	timestate = 0;
    	payrollitemid = -1;
    	authenticationMethod = -1;
    	disclaimerStatus = DISCLAIMER_UNUSED;
    	readFromParcel(in);
    }

    /**
     * Shallow copy through Object.clone. The copy's Timestamp fields point to the same objects as
     * the original's, so mutating one Timestamp changes both records.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getCustomList1Id() {
		return customList1Id;
	}

	public void setCustomList1Id(int customList1Id) {
		this.customList1Id = customList1Id;
	}

	public int getCustomList2Id() {
		return customList2Id;
	}

	public void setCustomList2Id(int customList2Id) {
		this.customList2Id = customList2Id;
	}

	public int getCustomList3Id() {
		return customList3Id;
	}

	public void setCustomList3Id(int customList3Id) {
		this.customList3Id = customList3Id;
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
    
    /**
     * employeeId has no setter and changes only through the full constructor or a Parcel.
     */
    public int getEmployeeId() {
        return employeeId;
    }
    
    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }
    
    public int getCostCodeId() {
        return costCodeId;
    }

    public void setCostCodeId(int costCodeId) {
        this.costCodeId = costCodeId;
    }
    
    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }
    
    public short getMonth() {
        return month;
    }

    public void setMonth(short month) {
        this.month = month;
    }
    
    public short getDay() {
        return day;
    }

    public void setDay(short day) {
        this.day = day;
    }
    
    public short getHour() {
        return hour;
    }

    public void setHour(short hour) {
        this.hour = hour;
    }
    
    public short getMinutes() {
        return minutes;
    }

    public void setMinutes(short minutes) {
        this.minutes = minutes;
    }

    public short getSeconds()
    {
        return seconds;
    }
    
    public void setSeconds(short seconds)
    {
        this.seconds = seconds;
    }

	public int getEditedByEmpId() {
		return editedByEmpId;
	}

	public void setEditedByEmpId(int editedByEmpId) {
		this.editedByEmpId = editedByEmpId;
	}

	/**
	 * The added names have no setters and come only from the full constructor or a Parcel.
	 */
	public String getAddedJobName() {
		return addedJobName;
	}

	public String getAddedEmpFName() {
		return addedEmpFName;
	}

	public String getAddedEmpMName() {
		return addedEmpMName;
	}

	public String getAddedEmpLName() {
		return addedEmpLName;
	}

	/**
	 * Android uses this static CREATOR to rebuild records from a Parcel. createFromParcel hands
	 * the Parcel to the constructor that reads it.
	 */
	public static final Parcelable.Creator<TimeRecord> CREATOR = new Parcelable.Creator<TimeRecord>()
	{
		public TimeRecord createFromParcel(Parcel in)
		{
			return new TimeRecord(in);
        }

		public TimeRecord[] newArray(int size)
		{
			return new TimeRecord[size];
        }
    };

	/**
	 * Lazy default: a null latitude becomes "0.0" and is stored, so a later writeToParcel writes
	 * "0.0" instead of null.
	 */
	public String getLatitude() {
		if (latitude == null) {
			latitude = "0.0";
		}
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Same null-to-"0.0" default as getLatitude, also stored in the field.
	 */
	public String getLongitude() {
		if (longitude == null) {
			longitude = "0.0";
		}
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents()
    {
        return 0;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * String.valueOf turns a null units into the text "null", so callers never get null but may
     * get that word.
     */
    public String getUnits() {
        return String.valueOf(this.units);
    }

    public void setUnits(String units) {
        this.units = units;
    }



    /*****  START PER_DIEM RELATED GET/SET METHODS *****************************
	 **************************************************************************/

    public int getManagerSignOffId()
    {
    	return managerSignOffId;
    }
    
    public void setManagerSignOffId(int managerSignOffId)
    {
    	this.managerSignOffId = managerSignOffId;
    }
    
    public int getEmployeeSignOffId()
    {
    	return employeeSignOffId;
    }
    
    public void setEmployeeSignOffId(int employeeSignOffId)
    {
    	this.employeeSignOffId = employeeSignOffId;
    }
    
    public short getMgrSignOffYear()
    {
    	return mgrSignOffYear;
    }
    
    public void setMgrSignOffYear(short mgrSignOffYear)
    {
    	this.mgrSignOffYear = mgrSignOffYear;
    }
    
    public short getMgrSignOffMonth()
    {
    	return mgrSignOffMonth;
    }
    
    public void setMgrSignOffMonth(short mgrSignOffMonth)
    {
    	this.mgrSignOffMonth = mgrSignOffMonth;
    }
    
    public short getMgrSignOffDay()
    {
    	return mgrSignOffDay;
    }
    
    public void setMgrSignOffDay(short mgrSignOffDay)
    {
    	this.mgrSignOffDay = mgrSignOffDay;
    }
    
    public short getMgrSignOffHour()
    {
    	return mgrSignOffHour;
    }
    
    public void setMgrSignOffHour(short mgrSignOffHour)
    {
    	this.mgrSignOffHour = mgrSignOffHour;
    }
    
    public short getMgrSignOffMinutes()
    {
    	return mgrSignOffMinutes;
    }
    
    public void setMgrSignOffMinutes(short mgrSignOffMinutes)
    {
    	this.mgrSignOffMinutes = mgrSignOffMinutes;
    }
    
    public short getMgrSignOffSeconds()
    {
    	return mgrSignOffSeconds;
    }
    
    public void setMgrSignOffSeconds(short mgrSignOffSeconds)
    {
    	this.mgrSignOffSeconds = mgrSignOffSeconds;
    }
    
    /**** EMP SIGN OFF DATE FIELDS *********/
    public short getEmpSignOffYear()
    {
    	return empSignOffYear;
    }
    
    public void setEmpSignOffYear(short empSignOffYear)
    {
    	this.empSignOffYear = empSignOffYear;
    }
    
    public short getEmpSignOffMonth()
    {
    	return empSignOffMonth;
    }
    
    public void setEmpSignOffMonth(short empSignOffMonth)
    {
    	this.empSignOffMonth = empSignOffMonth;
    }
    
    public short getEmpSignOffDay()
    {
    	return empSignOffDay;
    }
    
    public void setEmpSignOffDay(short empSignOffDay)
    {
    	this.empSignOffDay = empSignOffDay;
    }
    
    public short getEmpSignOffHour()
    {
    	return empSignOffHour;
    }
    
    public void setEmpSignOffHour(short empSignOffHour)
    {
    	this.empSignOffHour = empSignOffHour;
    }
    
    public short getEmpSignOffMinutes()
    {
    	return empSignOffMinutes;
    }
    
    public void setEmpSignOffMinutes(short empSignOffMinutes)
    {
    	this.empSignOffMinutes = empSignOffMinutes;
    }
    
    public short getEmpSignOffSeconds()
    {
    	return empSignOffSeconds;
    }
    
    public void setEmpSignOffSeconds(short empSignOffSeconds)
    {
    	this.empSignOffSeconds = empSignOffSeconds;
    }
    
    /**
     * True only when the stored value is 1. Any other int read from a Parcel reads as false.
     */
    public boolean getClockAddedRecord()
    {
    	return clockAddedRecord == 1;
    }
    
    public void setClockAddedRecord(boolean isAdd)
    {
    	this.clockAddedRecord = isAdd ? 1 : 0;
    }
    
    /***** END PER_DIEM RELATED GET/SET METHODS  **************************************
	 *****************************************************************************/
    public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public short getOriginalYear() {
		return originalYear;
	}

	public void setOriginalYear(short originalYear) {
		this.originalYear = originalYear;
	}

	public short getOriginalMonth() {
		return originalMonth;
	}

	public void setOriginalMonth(short originalMonth) {
		this.originalMonth = originalMonth;
	}

	public short getOriginalDay() {
		return originalDay;
	}

	public void setOriginalDay(short originalDay) {
		this.originalDay = originalDay;
	}

	public short getOriginalHour() {
		return originalHour;
	}

	public void setOriginalHour(short originalHour) {
		this.originalHour = originalHour;
	}

	public short getOriginalMinutes() {
		return originalMinutes;
	}

	public void setOriginalMinutes(short originalMinutes) {
		this.originalMinutes = originalMinutes;
	}

	public short getOriginalSeconds() {
		return originalSeconds;
	}

	public void setOriginalSeconds(short originalSeconds) {
		this.originalSeconds = originalSeconds;
	}
	
	public String getWorkNote() {
		return workNote;
	}
	public void setWorkNote(String workNote) {
		this.workNote = workNote;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * The field order here is the Parcel format. readFromParcel must read the same fields in the
	 * same order, so any field added or moved must change both methods together.
	 */
	public void writeToParcel(Parcel out, int flags)
    {
		//Clock Table Parcelable Data
        out.writeInt(id);
        out.writeInt(companyId);
        out.writeInt(clockId);
        out.writeInt(employeeId);
        out.writeInt(jobId);
        out.writeInt(costCodeId);
        // Short fields are widened to int here and narrowed back with casts on read, which keeps
        // their values unchanged.
        out.writeInt(year);
        out.writeInt(month);
        out.writeInt(day);
        out.writeInt(hour);
        out.writeInt(minutes);
        out.writeInt(seconds);
        
		//Added/Edited Parcelable Data
		out.writeString(addedJobName);
		out.writeString(addedEmpFName);
		out.writeString(addedEmpMName);
		out.writeString(addedEmpLName);
		out.writeInt(editedByEmpId);

		//GPS data
		out.writeString(latitude);
		out.writeString(longitude);

		//Equip
		out.writeInt(equipmentId);

		//Units
		out.writeString(String.valueOf(units));

		//Per Diem Data
		out.writeInt(managerSignOffId);
		out.writeInt(mgrSignOffYear);
		out.writeInt(mgrSignOffMonth);
		out.writeInt(mgrSignOffDay);
		out.writeInt(mgrSignOffHour);
		out.writeInt(mgrSignOffMinutes);
		out.writeInt(mgrSignOffSeconds);
		out.writeInt(employeeSignOffId);
		out.writeInt(empSignOffYear);
		out.writeInt(empSignOffMonth);
		out.writeInt(empSignOffDay);
		out.writeInt(empSignOffHour);
		out.writeInt(empSignOffMinutes);
		out.writeInt(empSignOffSeconds);
		out.writeInt(clockAddedRecord);

		//Custom Data
		out.writeInt(customList1Id);
		out.writeInt(customList2Id);
		out.writeInt(customList3Id);

		//Disclaimer and authentication
		out.writeInt(disclaimerStatus);
        out.writeInt(authenticationMethod);

		//IsDelete Flag
		out.writeInt(isDelete);

		//Original time
		out.writeInt(originalYear);
		out.writeInt(originalMonth);
		out.writeInt(originalDay);
		out.writeInt(originalHour);
		out.writeInt(originalMinutes);
		out.writeInt(originalSeconds);

		//Work note and ticket
		out.writeString(workNote);
		out.writeString(ticket);

		//Timestamps
		out.writeSerializable(timeValue);
		out.writeSerializable(originalTimeValue);
		out.writeSerializable(signOffTime);
		out.writeSerializable(empSignOffTime);
	}

	/**
	 * Private and called only from the Parcel constructor. It assumes the Parcel came from
	 * writeToParcel and reads in exactly that order.
	 */
	private void readFromParcel(Parcel in)
    {
		// Clock Table Parcelable Data
        id = in.readInt();
        companyId = in.readInt();
        clockId = in.readInt();
        employeeId = in.readInt();
        jobId = in.readInt();
        costCodeId = in.readInt();
        // The casts reverse the int widening done in writeToParcel.
        year = (short) in.readInt();
        month = (short) in.readInt();
        day = (short) in.readInt();
        hour = (short) in.readInt();
        minutes = (short) in.readInt();
        seconds = (short) in.readInt();

		//Added/Edited Parcelable Data
		addedJobName = in.readString();
		addedEmpFName = in.readString();
		addedEmpMName = in.readString();
		addedEmpLName = in.readString();
		editedByEmpId = in.readInt();

		//GPS data
		latitude = in.readString();
		longitude = in.readString();

		//Equip
		equipmentId = in.readInt();

		//Units
		units = in.readString();

		//Per Diem Data
		managerSignOffId = in.readInt();
		mgrSignOffYear = (short) in.readInt();
		mgrSignOffMonth = (short) in.readInt();
		mgrSignOffDay = (short) in.readInt();
		mgrSignOffHour = (short) in.readInt();
		mgrSignOffMinutes = (short) in.readInt();
		mgrSignOffSeconds = (short) in.readInt();
		employeeSignOffId = in.readInt();
		empSignOffYear = (short) in.readInt();
		empSignOffMonth = (short) in.readInt();
		empSignOffDay = (short) in.readInt();
		empSignOffHour = (short) in.readInt();
		empSignOffMinutes = (short) in.readInt();
		empSignOffSeconds = (short) in.readInt();
		clockAddedRecord = in.readInt();

		//Custom Data
		customList1Id = in.readInt();
		customList2Id = in.readInt();
		customList3Id = in.readInt();

		//Disclaimer and authentication
		disclaimerStatus = in.readInt();
		authenticationMethod = in.readInt();

		//IsDelete Flag
		isDelete = in.readInt();

		//Original time
		originalYear = (short) in.readInt();
		originalMonth = (short) in.readInt();
		originalDay = (short) in.readInt();
		originalHour = (short) in.readInt();
		originalMinutes = (short) in.readInt();
		originalSeconds = (short) in.readInt();

		//Work note and ticket
		workNote = in.readString();
		ticket = in.readString();

		//Timestamps
		timeValue = (Timestamp) in.readSerializable();
		originalTimeValue = (Timestamp) in.readSerializable();
		signOffTime = (Timestamp) in.readSerializable();
		empSignOffTime = (Timestamp) in.readSerializable();
	}
	
	/**
	 * Builds a Calendar from the stored parts and formats it in the default locale as
	 * month/day/year with a 12-hour clock. For example, hour 14 and minutes 5 format as "02:05"
	 * followed by the marker.
	 */
	public String getCurrentRecordTimeAsString()
	{
		Calendar cTemp = Calendar.getInstance();
		// Calendar months are 0-based, hence getMonth()-1. The default lenient Calendar rolls
		// out-of-range parts over, so a record left at month 0 and day 0 lands in the previous
		// year.
		cTemp.set(this.getYear(), this.getMonth()-1, this.getDay(), this.getHour(), this.getMinutes(), this.getSeconds());

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
		String sDate = sdf.format(cTemp.getTime());
		
		// normalize locale-specific am/pm markers to AM/PM
		sDate = sDate.replace("am", "AM");
		// Locales write the am/pm marker in different ways. These case-sensitive replacements map
		// the lowercase, dotted and spaced forms, such as "p. m.", to AM or PM and leave any other
		// form as the locale wrote it.
		sDate = sDate.replace("a.m.", "AM");
		sDate = sDate.replace("a. m.", "AM");
		sDate = sDate.replace("pm", "PM");
		sDate = sDate.replace("p.m.", "PM");
		sDate = sDate.replace("p. m.", "PM");
		return sDate;
	}
	
	/**
	 * Returns the stored time as a Date in the default time zone. Calendar.set leaves the
	 * milliseconds taken from the current clock, so two calls on the same record can return Dates
	 * a few milliseconds apart.
	 */
	public Date getDateFromTimeRecord()
	{
		Calendar cTemp = Calendar.getInstance();
		cTemp.set(this.getYear(), this.getMonth()-1, this.getDay(), this.getHour(), this.getMinutes(), this.getSeconds());
		return cTemp.getTime();
	}
}
