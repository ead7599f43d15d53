/*
 * Holds one per-diem approval as plain fields: the employee, company, approver, location and task
 * ids, and an approval date kept as separate year, month and day shorts, with no validation and no
 * combined date value.
 */
package com.galleto.android.dbmodel;

public class PerDiem
{
	/**
	 * Record key. Neither constructor sets it, so it stays 0 until setId is called.
	 */
	private int id;
	private int employeeId;
	private int companyId;
	private int approvedById;
	/**
	 * The approval date parts are stored exactly as passed. Nothing checks month or day ranges or
	 * joins them into a date.
	 */
	private short approveYear;
	private short approveMonth;
	private short approveDay;
	private int locationId;
	private int taskId;
	
	public PerDiem()
	{
	}
	
	/**
	 * Fills every field except id, which keeps its default of 0.
	 */
	public PerDiem(int employeeId, int companyId,
			int approvedById, short approveYear, short approveMonth,
			short approveDay, int locationId, int taskId)
	{
		this.employeeId = employeeId;
		this.companyId = companyId;
		this.approvedById = approvedById;
		this.approveYear = approveYear;
		this.approveMonth = approveMonth;
		this.approveDay = approveDay;
		this.locationId = locationId;
		this.taskId = taskId;
	}
	
	public int getEmployeeId()
	{
		return employeeId;
	}
	
	public void setEmployeeId(int employeeId)
	{
		this.employeeId = employeeId;
	}
	
	public int getCompanyId()
	{
		return companyId;
	}
	
	public void setCompanyId(int companyId)
	{
		this.companyId = companyId;
	}
	
	public int getApprovedById()
	{
		return approvedById;
	}
	
	public void setApprovedById(int approvedById)
	{
		this.approvedById = approvedById;
	}
	
	public short getApproveYear()
	{
		return approveYear;
	}
	
	public void setApproveYear(short approveYear)
	{
		this.approveYear = approveYear;
	}
	
	public short getApproveMonth()
	{
		return approveMonth;
	}
	
	public void setApproveMonth(short approveMonth)
	{
		this.approveMonth = approveMonth;
	}
	
	public short getApproveDay()
	{
		return approveDay;
	}
	
	public void setApproveDay(short approveDay)
	{
		this.approveDay = approveDay;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getLocationId()
	{
		return locationId;
	}
	
	public void setLocationId(int locationId)
	{
		this.locationId = locationId;
	}
	
	public int getTaskId()
	{
		return taskId;
	}
	
	public void setTaskId(int taskId)
	{
		this.taskId = taskId;
	}
}
