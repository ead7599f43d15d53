/*
 * Wraps a list of job history entries, each with a job id, name, coordinates and modified time,
 * for GSON; the list starts empty, not null, and COMPARE_BY_DATE sorts entries by time.
 */
package com.galleto.android.dbmodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * simple GSON historyJob object
 * container for the JobHistoryDetails.
 * 
 */
public final class GsonHistoryJob {

  public List<JobHistoryDetails> lstJobHistDetails = new ArrayList<JobHistoryDetails>();


  public static class JobHistoryDetails {
    
      public int    jobId;
      public String jobName;
      public double lat;
      public double lon;
      public long   modifiedTime;
      
      // Orders details by modifiedTime, oldest first
      public static Comparator<JobHistoryDetails>	COMPARE_BY_DATE = new Comparator<JobHistoryDetails>() {
          public int compare(JobHistoryDetails one, JobHistoryDetails other) {
              
              // Compares with < and > rather than returning a cast difference of the two longs,
              // which could overflow int and flip the sign.
              if (one.modifiedTime < other.modifiedTime){
                  return -1;
                } 
              
              else if (one.modifiedTime > other.modifiedTime){
                  return 1;
                } 
              
              else {
                  return 0;
                }
              
            }};
      
      
  }
  
  
  
  public GsonHistoryJob() {
    super();
  }

}
