/*
 * Header of one filled-in table: its id, the table template it came from, a clock id and a
 * creation date split into six ints. It travels between Android components through Parcelable.
 * writeToParcel writes the nine ints in declaration order, and the private Parcel constructor
 * reads them back in that same order. Unlike FormInstance it has no string fields, so every
 * parcelled value is a fixed-size int.
 */
package com.galleto.formsxpress.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides a FormTableInstance object. Note this is a parent
 * object to all the row item objects that include the real data.
 */
public class FormTableInstance implements Parcelable {
	private int formTableInstanceId; //PK
	private int formTableTemplateId; //FK to form
	private int clockId;
	private int createdDateYear;
	private int createdDateMonth;
	private int createdDateDay;
	private int createdDateHour;
	private int createdDateMinutes;
	private int createdDateSeconds;

	/**
	 * Public empty constructor for building an object through the setters; all fields start at 0.
	 */
	public FormTableInstance() {
	}

	public int getFormTableInstanceId() {
		return formTableInstanceId;
	}

	public void setFormTableInstanceId(int formTableInstanceId) {
		this.formTableInstanceId = formTableInstanceId;
	}

	public int getFormTableTemplateId() {
		return formTableTemplateId;
	}

	public void setFormTableTemplateId(int formTableTemplateId) {
		this.formTableTemplateId = formTableTemplateId;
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

	@Override
	public int describeContents() {
		// Only plain ints are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Adding a field means adding its write here and its read at the same position in the
		// Parcel constructor; a mismatch hands each later field its neighbour's value.
		out.writeInt(formTableInstanceId);
		out.writeInt(formTableTemplateId);
		out.writeInt(clockId);
		out.writeInt(createdDateYear);
		out.writeInt(createdDateMonth);
		out.writeInt(createdDateDay);
		out.writeInt(createdDateHour);
		out.writeInt(createdDateMinutes);
		out.writeInt(createdDateSeconds);
	}

	/**
	 * Android looks this field up by its exact name CREATOR when it rebuilds the object.
	 */
	public static final Parcelable.Creator<FormTableInstance> CREATOR = new Parcelable.Creator<FormTableInstance>() {
		public FormTableInstance createFromParcel(Parcel in) {
			return new FormTableInstance(in);
		}

		public FormTableInstance[] newArray(int size) {
			return new FormTableInstance[size];
		}
	};

	/**
	 * Private, so parcels become objects only through CREATOR; the reads follow the write order
	 * exactly.
	 */
	private FormTableInstance(Parcel in) {
		formTableInstanceId = in.readInt();
		formTableTemplateId = in.readInt();
		clockId = in.readInt();
		createdDateYear = in.readInt();
		createdDateMonth = in.readInt();
		createdDateDay = in.readInt();
		createdDateHour = in.readInt();
		createdDateMinutes = in.readInt();
		createdDateSeconds = in.readInt();
	}
}
