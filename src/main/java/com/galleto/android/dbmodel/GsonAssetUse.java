/*
 * Flat public-field record of one equipment use entry (equipment, job, cost code, hours, mileage,
 * notes, employee, modified time) for GSON.
 */
package com.galleto.android.dbmodel;

import java.sql.Timestamp;

public final class GsonAssetUse {

  public int equipmentId;
  public int jobId;
  public int costCodeId;
  public  double hours;
  public double mileage;
  public String notes;
  public int employeeId;
  public Timestamp modifiedTime;
  
  public GsonAssetUse() {
  }

  /**
   * Takes hours and mileage before costCodeId, unlike the field order, so callers must pass
   * arguments in this order.
   */
  public GsonAssetUse(int equipmentId,int jobId,double hours,double mileage,
      int costCodeId,String notes,int employeeId,Timestamp modifiedTime) {
    this.equipmentId=equipmentId;
    this.jobId=jobId;
    this.costCodeId=costCodeId;
    this.hours=hours;
    this.mileage=mileage;
    this.notes=notes;
    this.employeeId=employeeId;
    this.modifiedTime=modifiedTime;
    
  }
  
}
