/*
 * Holds one filled-in form's header values as plain fields behind getters and setters, and lets
 * Android pass it between components through Parcelable. writeToParcel writes fourteen ints and
 * then the notes string, and the private Parcel constructor reads them back in that same order;
 * nothing but that shared order ties the two together. The CREATOR field is what the platform uses
 * to rebuild an object from a parcel. The created date is kept as six separate ints rather than
 * one date value.
 */
package com.galleto.formsxpress.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides FormInstance object.
 * Stores the combined data from a filled in form.
 */
public class FormInstance implements Parcelable {
	private int formInstanceId;
	private int formTemplateId;
	private int clockId;
	private int createdDateYear;
	private int createdDateMonth;
	private int createdDateDay;
	private int createdDateHour;
	private int createdDateMinutes;
	private int createdDateSeconds;
	private int origin;
	private int empId;
	private int locationId;
	private int taskId;
	private int assetId;
	private String notes;
	/**
	 * Selection flag kept only in memory: writeToParcel never writes it, so an object rebuilt from
	 * a parcel has it false.
	 */
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	/**
	 * Empty constructor for building an object field by field; every int starts at 0 and notes at
	 * null until a setter runs.
	 */
	public FormInstance () {
	}

	public int getFormInstanceId() {
		return formInstanceId;
	}

	public void setFormInstanceId(int formInstanceId) {
		this.formInstanceId = formInstanceId;
	}

	public int getFormTemplateId() {
		return formTemplateId;
	}

	public void setFormTemplateId(int formTemplateId) {
		this.formTemplateId = formTemplateId;
	}

	public int getClockId() {
		return clockId;
	}

	public void setClockId(int clockId) {
		this.clockId = clockId;
	}

	public int getCreatedDateYear() {
		return createdDateYear;
	}

	public void setCreatedDateYear(int createdDateYear) {
		this.createdDateYear = createdDateYear;
	}

	public int getCreatedDateMonth() {
		return createdDateMonth;
	}

	public void setCreatedDateMonth(int createdDateMonth) {
		this.createdDateMonth = createdDateMonth;
	}

	public int getCreatedDateDay() {
		return createdDateDay;
	}

	public void setCreatedDateDay(int createdDateDay) {
		this.createdDateDay = createdDateDay;
	}

	public int getCreatedDateHour() {
		return createdDateHour;
	}

	public void setCreatedDateHour(int createdDateHour) {
		this.createdDateHour = createdDateHour;
	}

	public int getCreatedDateMinutes() {
		return createdDateMinutes;
	}

	public void setCreatedDateMinutes(int createdDateMinutes) {
		this.createdDateMinutes = createdDateMinutes;
	}

	public int getCreatedDateSeconds() {
		return createdDateSeconds;
	}

	public void setCreatedDateSeconds(int createdDateSeconds) {
		this.createdDateSeconds = createdDateSeconds;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getEmpId() {
		return empId;
	}

	public void setEmpId(int empId) {
		this.empId = empId;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each write here must match a read at the same position in the Parcel constructor;
		// inserting or reordering a field on only one side hands every later field its neighbour's
		// value.
		out.writeInt(formInstanceId);
		out.writeInt(formTemplateId);
		out.writeInt(clockId);
		out.writeInt(createdDateYear);
		out.writeInt(createdDateMonth);
		out.writeInt(createdDateDay);
		out.writeInt(createdDateHour);
		out.writeInt(createdDateMinutes);
		out.writeInt(createdDateSeconds);
		out.writeInt(origin);
		out.writeInt(empId);
		out.writeInt(locationId);
		out.writeInt(taskId);
		out.writeInt(assetId);
		// writeString accepts null, so a missing note comes back as null after the round trip.
		out.writeString(notes);
	}

	/**
	 * Android finds this field by its exact name CREATOR when unparcelling; newArray supplies
	 * typed arrays of this class.
	 */
	public static final Parcelable.Creator<FormInstance> CREATOR = new Parcelable.Creator<FormInstance>() {
		public FormInstance createFromParcel(Parcel in) {
			return new FormInstance(in);
		}

		public FormInstance[] newArray(int size) {
			return new FormInstance[size];
		}
	};

	/**
	 * Reads in the exact write order of writeToParcel; being private, it is reached only through
	 * CREATOR.
	 */
	private FormInstance(Parcel in) {
		formInstanceId = in.readInt();
		formTemplateId = in.readInt();
		clockId = in.readInt();
		createdDateYear = in.readInt();
		createdDateMonth = in.readInt();
		createdDateDay = in.readInt();
		createdDateHour = in.readInt();
		createdDateMinutes = in.readInt();
		createdDateSeconds = in.readInt();
		origin = in.readInt();
		empId = in.readInt();
		locationId = in.readInt();
		taskId = in.readInt();
		assetId = in.readInt();
		notes = in.readString();
	}
}
