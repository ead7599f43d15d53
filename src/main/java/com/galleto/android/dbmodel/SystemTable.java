/*
 * Holds capability flags read through Gson, where each int flag is exposed as a boolean that is
 * true only when the stored value is exactly 1, and the pin key count is a plain short.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

public final class SystemTable
{
	@SerializedName("numPinKeys")
	private short numPinKeys;

    /**
     * Has no SerializedName annotation, so Gson matches it by its Java name, unlike the other
     * fields.
     */
    private int jobCostCodeBudgetCapable;

    /**
     * Read from the "workOrders" key. Any value other than 1, such as 2 or -1, makes
     * isWorkOrdersCapable return false.
     */
    @SerializedName("workOrders")
    private int workOrdersCapable;

    @SerializedName(value = "penSignatures")
    private int penSignatureCapable;

    public short getNumPinKeys()
    {
        return numPinKeys;
    }

    public void setNumPinKeys(short numPinKeys)
    {
        this.numPinKeys = numPinKeys;
    }

    /**
     * Returns true only for 1. A missing key leaves the field at 0, which reads as not capable.
     */
    public boolean isJobCostCodeBudgetCapable()
    {
        return jobCostCodeBudgetCapable == 1;
    }

    public void setJobCostCodeBudgetCapable(int jobCostCodeBudgetCapable)
    {
        this.jobCostCodeBudgetCapable = jobCostCodeBudgetCapable;
    }

    public boolean isWorkOrdersCapable()
    {
        return workOrdersCapable == 1;
    }

    public void setWorkOrdersCapable(int workOrdersCapable)
    {
        this.workOrdersCapable = workOrdersCapable;
    }

    public void setPenSignatureCapable(int penSignatureCapable)
    {
        this.penSignatureCapable = penSignatureCapable;
    }

    public boolean isPenSignatureCapable()
    {
        return penSignatureCapable == 1;
    }
}
