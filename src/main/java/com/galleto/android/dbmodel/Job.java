package com.galleto.android.dbmodel;

import com.galleto.android.util.UtilsTime;
import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * job table rows. Maps directly to Job table columns.
 *
 *
 */
public final class Job {

  private int jobId;
  /**
   * The JSON key names differ from the field names here: parentJobId fills parentId, jobCode fills
   * code, jobName fills name and description fills notes.
   */
  @SerializedName("parentJobId")
  private int parentId;
  private int companyId;
  @SerializedName("jobCode")
  private String code;
  @SerializedName("jobName")
  private String name;
  private String address;
  private String city;
  private String state;
  private String zip;
  private String country;
  private String phone;
  @SerializedName("description")
  private String notes;
  /**
   * The field is spelled minInTIme, so GSON expects that exact JSON key; renaming it would break
   * mapping.
   */
  private String minInTIme;  // Min in time as timestamp text; overrides earliestInHours/earliestInMinutes when set.
  private String minOutTime;  // Min out time as timestamp text; overrides latestOutHours/latestOutMinutes when set.
  private short  earliestInHours;
  private short  earliestInMinutes;
  private short  earliestInAmPm;
  private short  latestOutHours;
  private short  latestOutMinutes;
  private short  latestOutAmPm;
  @SerializedName("roundTimeToNearest")
  private short  roundMinutes;
  @SerializedName("jobSortOrder")
  private short  sortOrder;
  private short  active;
  private int honorTimeRestrictions;

  /**
   * The name defaults to "" so toString() never returns null for a job built empty.
   */
  public Job() {
    super();
    this.name = "";
    this.earliestInAmPm=0;
    this.latestOutAmPm=0;
  }

  /**
   * honorTimeRestrictions comes before phone at the end of the argument list, which differs from
   * the field order.
   */
  public Job(int jobId,int parentId,int companyId,String code,String name, String address,String city,String state,
      String zip,String country, String notes, String minInTIme, String minOutTime, short earliestInHours, 
      short earliestInMinutes,short earliestInAmPm,short latestOutHours,
      short latestOutMinutes, short latestOutAmPm, short roundMinutes, short sortOrder,short active, int honorTimeRestrictions, String phone) {
    this.jobId = jobId;
    this.parentId = parentId;
    this.companyId = companyId;
    this.code = code;
    this.name = name;
    this.address = address;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.country = country;
    this.notes = notes;
    this.minInTIme = minInTIme;
    this.minOutTime = minOutTime;
    this.earliestInHours=earliestInHours;
    this.earliestInMinutes=earliestInMinutes;
    this.earliestInAmPm=earliestInAmPm;
    this.latestOutHours=latestOutHours;
    this.latestOutMinutes=latestOutMinutes;
    this.latestOutAmPm=latestOutAmPm;
    this.roundMinutes=roundMinutes;
    this.sortOrder=sortOrder;
    this.active=active;
    this.honorTimeRestrictions= honorTimeRestrictions;
    this.phone=phone;
  }

  public void setHonorTimeRestrictions(int honorTimeRestrictions) {
      this.honorTimeRestrictions = honorTimeRestrictions;
    }


  public void setName(String name) {
      this.name = name;
    }


  public int getJobId() {
    return jobId;
  }
  public int getParentId() {
    return parentId;
  }

  public int getCompanyId() {
    return companyId;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getZip() {
    return zip;
  }

  public String getCountry() {
    return country;
  }

  public String getNotes() {
    return notes;
  }
  
  /**
   * A non-empty minInTime always wins over the stored hour. Calendar.getInstance() reads it in the
   * device's default time zone as a 24-hour value (0-23), even though the field earliestInAmPm
   * exists.
   */
  public short getEarliestInHours() { 
      /*  Check to see if the minInTime field is being used that holds a date/time stamp.  
       *  If so then get the hours from that and return it.
       *  Otherwise use the stored earliestInHours value and return it
       */
      if (getMinInTime() != null && getMinInTime().length() > 0){
          Timestamp minIn = UtilsTime.convertTextToTimestamp(getMinInTime());
          Calendar calendar= Calendar.getInstance();
          calendar.setTime(minIn);
          
          return (short) calendar.get(Calendar.HOUR_OF_DAY);
      } else {
          return earliestInHours; 
      }      
  }
  /**
   * Uses the same rule as getEarliestInHours, so the hour and minutes both come from one source.
   */
  public short getEarliestInMinutes() { 
      /*  Check to see if the minInTime field is being used that holds a date/time stamp.  
       *  If so then get the minutes from that and return it.
       *  Otherwise use the stored earliestInMinutes value and return it
       */
      if (getMinInTime() != null && getMinInTime().length() > 0){
          Timestamp minIn = UtilsTime.convertTextToTimestamp(getMinInTime());
          Calendar calendar= Calendar.getInstance();
          calendar.setTime(minIn);
          
          return (short) calendar.get(Calendar.MINUTE);
      } else {
          return earliestInMinutes; 
      }
  }
  public short getEarliestInAmPm() { return earliestInAmPm; }
  
  /**
   * Reads minOutTime, not a latest-out field, and reports the hour in 24-hour form, e.g. 17 for 5
   * PM.
   */
  public short getLatestOutHours() {
      /*  Check to see if the minOutTime field is being used that holds a date/time stamp.  
       *  If so then get the hours from that and return it.
       *  Otherwise use the stored latestOutHours value and return it
       */
      if (getMinOutTime() != null && getMinOutTime().length() > 0){
          Timestamp minOut = UtilsTime.convertTextToTimestamp(getMinOutTime());
          Calendar calendar= Calendar.getInstance();
          calendar.setTime(minOut);
          
          return (short) calendar.get(Calendar.HOUR_OF_DAY);
      } else {
          return latestOutHours; 
      }
  }
  /**
   * Must stay consistent with getLatestOutHours so that both come from minOutTime when it is set.
   */
  public short getLatestOutMinutes() {
      /*  Check to see if the minOutTime field is being used that holds a date/time stamp.  
       *  If so then get the minutes from that and return it.
       *  Otherwise use the stored latestOutMinutes value and return it
       */
      if (getMinOutTime() != null && getMinOutTime().length() > 0){
          Timestamp minOut = UtilsTime.convertTextToTimestamp(getMinOutTime());
          Calendar calendar= Calendar.getInstance();
          calendar.setTime(minOut);
          
          return (short) calendar.get(Calendar.MINUTE);
      } else {
          return latestOutMinutes; 
      }
  }
  public short getLatestOutAmPm() { return latestOutAmPm; }

  
  /**
   * The minute step that times snap to. It comes from the JSON key roundTimeToNearest.
   */
  public short getRoundMinutes() { return roundMinutes; }
  
  public short getSortOrder() { return sortOrder; }
  
  public short getActive() { return active; }
  
  public String getMinInTime() {
	  return this.minInTIme;
  }
  
  public String getMinOutTime() {
	  return this.minOutTime;
  }

  public int getHonorTimeRestrictions() {
      return this.honorTimeRestrictions;
    }
  
  public String getPhone() {
      return phone;
  }
  
  @Override
  public String toString() {
      // Returns the job name, so a list or spinner shows the name directly.
      return name;
  }
}
