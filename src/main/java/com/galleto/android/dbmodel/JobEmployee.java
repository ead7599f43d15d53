package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Links one employee to one job. Maps directly to job_employee table columns and is filled by
 * GSON from the server's "jobemployee" list.
 */
public final class JobEmployee {
    @SerializedName("employeeId")
    private int employeeId;
    @SerializedName("jobId")
    private int jobId;

    /**
     * GSON fills the fields after this constructor runs; a key missing from the JSON leaves its
     * field at 0.
     */
    public JobEmployee() {
        super();
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public int getJobId() {
        return jobId;
    }
}
