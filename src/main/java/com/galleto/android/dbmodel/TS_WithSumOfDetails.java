/*
 * Extends Timesheet with a string-to-string map of detail summaries. Its full constructor fills
 * the inherited fields and passes each string argument through UtilsMisc.stringNoNull first.
 */
package com.galleto.android.dbmodel;

import com.galleto.android.util.UtilsMisc;

import java.util.HashMap;

public class TS_WithSumOfDetails extends Timesheet
{
	/**
	 * Public and mutable. The no-arg constructor leaves it as an empty map.
	 */
	public HashMap<String, String> hmDetailsSummary = new HashMap<String, String> ();

	public TS_WithSumOfDetails()
	{
	}

	public TS_WithSumOfDetails (int primaryKeyTimeSheet, int companyId,
							   int clockId,  int employeeId,
							   String employeeName,  int jobId,
							   String jobName, String dateWorked, int operatorSignId,
							   String operatorSignDate, String syncDate, String note,
								HashMap<String, String> hmDetailsSummary)
	{
		setPrimaryKeyTimeSheet(primaryKeyTimeSheet);
		setCompanyId(companyId);
		setClockId(clockId);
		setEmployeeId(employeeId);
		setJobId (jobId);
		// jobName, employeeName and note are assigned directly as inherited fields, while the
		// others go through Timesheet setters.
		this.jobName = UtilsMisc.stringNoNull(jobName);
		this.employeeName = UtilsMisc.stringNoNull(employeeName);
		setDateWorked(UtilsMisc.stringNoNull(dateWorked));

		setOperatorSignId(operatorSignId);
		setOperatorSignDate(UtilsMisc.stringNoNull(operatorSignDate));

		setSyncDate(UtilsMisc.stringNoNull(syncDate));
		this.note = UtilsMisc.stringNoNull(note);

		// Copies the caller's map, so later changes to it do not reach this object. A null
		// argument makes the HashMap copy constructor throw NullPointerException.
		this.hmDetailsSummary = new HashMap<String, String> (hmDetailsSummary);
	}

}
