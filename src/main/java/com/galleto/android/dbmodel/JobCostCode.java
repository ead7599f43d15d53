package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Job activity table rows. Maps directly to JobCostCode table columns.
 * Provide budgeted and accrued hours and units values.  
 *
 *
 */
public final class JobCostCode {

  /**
   * One row per pairing of job and cost code. Accrued values are measured against the budgeted
   * ones.
   */
  private int jobId;
  /**
   * The JSON key activityId fills costCodeId, because the server calls cost codes activities.
   */
  @SerializedName("activityId")
  private int costCodeId;
  private double budgetedHours;
  private double accruedHours;
  private double budgetedUnits;
  private double accruedUnits;
  // For joining with Activity table to include name field. 
  private String costCodeName;

  public String getCostCodeName() {
      return costCodeName;
  }


  public void setCostCodeName(String costCodeName) {
      this.costCodeName = costCodeName;
  }


  /**
   * costCodeName is not set here; call setCostCodeName when the name is needed.
   */
  public JobCostCode(int jobId,int costCodeId,double budgetedHours,double accruedHours,
          double budgetedUnits,double accruedUnits) {
    this.jobId = jobId;
    this.costCodeId = costCodeId;
    this.budgetedHours = budgetedHours;
    this.accruedHours = accruedHours;
    this.budgetedUnits = budgetedUnits;
    this.accruedUnits = accruedUnits;
  }

  public int getJobId() {
    return jobId;
  }

  public int getCostCodeId() {
    return costCodeId;
  }

  public double getBudgetedHours() {
    return budgetedHours;
  }

  public double getAccruedHours() {
    return accruedHours;
  }

  public double getBudgetedUnits() {
    return budgetedUnits;
  }

  public double getAccruedUnits() {
    return accruedUnits;
  }  
}
