/*
 * Per diem entry for GSON with employee, company, manager, job and activity ids and a Timestamp,
 * keyed by primaryId.
 */
package com.galleto.android.dbmodel;

import java.sql.Timestamp;

public class GsonPerDiem {

   public int primaryId;
   public int employeeId;
   public int companyId;
   public int managerId;
   public Timestamp timeValue;
   public int jobId;
   public int activityId;

   public GsonPerDiem(int primaryId,
       int employeeId,
       int companyId,
       int managerId,
       Timestamp timeValue, 
       int jobId,
       int activityId) {
       this.primaryId = primaryId;
       this.employeeId = employeeId;
       this.companyId = companyId;
       this.managerId = managerId;
       this.timeValue = timeValue;
       this.jobId = jobId;
       this.activityId = activityId;

  }

  /**
   * Leaves every int at 0 and timeValue null until GSON or the caller fills them.
   */
  public GsonPerDiem() {  }
}
