/*
 * Links one employee to one cost code by their ids. Gson fills these ids from the JSON keys
 * employeeId and activityId, or the two-argument constructor sets them. employeeCostCodeId has no
 * annotation, so Gson keys it by its field name, and both constructors leave it 0 until
 * setEmployeeCostCodeId is called.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

public final class EmployeeCostCode {
    @SerializedName("employeeId")
    private int employeeId;
    @SerializedName("activityId")
    private int costCodeId;
    private int employeeCostCodeId;
    
    public int getEmployeeCostCodeId() {
        return employeeCostCodeId;
    }

    public void setEmployeeCostCodeId(int employeeCostCodeId) {
        this.employeeCostCodeId = employeeCostCodeId;
    }

    public EmployeeCostCode(int employeeId, int costCodeId) {
        super();
        this.employeeId = employeeId;
        this.costCodeId = costCodeId;
    }

    public EmployeeCostCode() {
        super();
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public int getCostCodeId() {
        return costCodeId;
    }
}
