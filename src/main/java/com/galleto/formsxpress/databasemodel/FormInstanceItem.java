/*
 * Holds one stored value of a filled-in form together with the ids that place it, and carries it
 * across Android components through Parcelable. The fields cover every kind of value: an int, a
 * double, a date split into six ints, two strings, a byte blob, an index and file details.
 * itemType is stored beside them, but this class never checks which value field is meaningful.
 * writeToParcel and the private Parcel constructor must walk the fields in the same order. The
 * blob is framed with its own length so it can be read back into an array of the right size.
 */
package com.galleto.formsxpress.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides FormInstanceItem object. The object contains a cell of info from a row of data.
 * Note only one value should be filled in per object.
 * Value stored depends on the type for example a string, date, or integer etc.
 * This is a child object of the FormInstance class.
 */
public class FormInstanceItem implements Parcelable {
	private int formInstanceItemId;
	private int formInstanceId;
	private int clockId;
	/**
	 * Stored and parcelled as a plain int; nothing in this class reads it to decide which value
	 * field is used.
	 */
	private int itemType;
	private int intValue;
	private double doubleValue;
	private int dateTimeValueYear;
	private int dateTimeValueMonth;
	private int dateTimeValueDay;
	private int dateTimeValueHour;
	private int dateTimeValueMinutes;
	private int dateTimeValueSeconds;
	private String stringValue;
	private String textValue;
	/**
	 * Starts null; getBlobValue and setBlobValue pass the array reference itself, so a caller
	 * changing the array changes this object's blob too.
	 */
	private byte[] blobValue = null;
	/**
	 * Starts at -1 for objects made with the public constructor, while the other int fields start
	 * at 0; the Parcel constructor overwrites it with whatever was written.
	 */
	private int indexValue = -1;
	private int choiceListId;
	private int tableInstanceId;
	private String label;
	private String fileName;
	private String fileDescription;
	private String fileSubject;
	private String filePath;

	public FormInstanceItem() {
	}

	public int getFormInstanceItemId() {
		return formInstanceItemId;
	}

	public void setFormInstanceItemId(int formInstanceItemId) {
		this.formInstanceItemId = formInstanceItemId;
	}

	public int getFormInstanceId() {
		return formInstanceId;
	}

	public void setFormInstanceId(int formInstanceId) {
		this.formInstanceId = formInstanceId;
	}

	public int getClockId() {
		return clockId;
	}

	public void setClockId(int clockId) {
		this.clockId = clockId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public int getDateTimeValueYear() {
		return dateTimeValueYear;
	}

	public void setDateTimeValueYear(int dateTimeValueYear) {
		this.dateTimeValueYear = dateTimeValueYear;
	}

	public int getDateTimeValueMonth() {
		return dateTimeValueMonth;
	}

	public void setDateTimeValueMonth(int dateTimeValueMonth) {
		this.dateTimeValueMonth = dateTimeValueMonth;
	}

	public int getDateTimeValueDay() {
		return dateTimeValueDay;
	}

	public void setDateTimeValueDay(int dateTimeValueDay) {
		this.dateTimeValueDay = dateTimeValueDay;
	}

	public int getDateTimeValueHour() {
		return dateTimeValueHour;
	}

	public void setDateTimeValueHour(int dateTimeValueHour) {
		this.dateTimeValueHour = dateTimeValueHour;
	}

	public int getDateTimeValueMinutes() {
		return dateTimeValueMinutes;
	}

	public void setDateTimeValueMinutes(int dateTimeValueMinutes) {
		this.dateTimeValueMinutes = dateTimeValueMinutes;
	}

	public int getDateTimeValueSeconds() {
		return dateTimeValueSeconds;
	}

	public void setDateTimeValueSeconds(int dateTimeValueSeconds) {
		this.dateTimeValueSeconds = dateTimeValueSeconds;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}
	public byte[] getBlobValue() {
		return blobValue;
	}

	public void setBlobValue(byte[] blobValue) {
		this.blobValue = blobValue;
	}

	public int getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(int indexValue) {
		this.indexValue = indexValue;
	}

	public int getChoiceListId() {
		return choiceListId;
	}

	public void setChoiceListId(int choiceListId) {
		this.choiceListId = choiceListId;
	}

	public int getTableInstanceId() {
		return tableInstanceId;
	}

	public void setTableInstanceId(int tableInstanceId) {
		this.tableInstanceId = tableInstanceId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Despite the parameter name, the value is stored in fileName; nothing in this class links the
	 * file fields to blobValue.
	 */
	public void setFileName(String blobName) {
		this.fileName = blobName;
	}

	public String getFileDescription() {
		return fileDescription;
	}

	public void setFileDescription(String blobDescription) {
		this.fileDescription = blobDescription;
	}

	public String getFileSubject() {
		return fileSubject;
	}

	public void setFileSubject(String fileSubject) {
		this.fileSubject = fileSubject;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes in field order up to textValue, then the blob, then the remaining fields; the
		// constructor below relies on that exact sequence.
		out.writeInt(formInstanceItemId);
		out.writeInt(formInstanceId);
		out.writeInt(clockId);
		out.writeInt(itemType);
		out.writeInt(intValue);
		// The only double in the record; it is read back with readDouble at the same position.
		out.writeDouble(doubleValue);
		out.writeInt(dateTimeValueYear);
		out.writeInt(dateTimeValueMonth);
		out.writeInt(dateTimeValueDay);
		out.writeInt(dateTimeValueHour);
		out.writeInt(dateTimeValueMinutes);
		out.writeInt(dateTimeValueSeconds);
		out.writeString(stringValue);
		out.writeString(textValue);
		// The blob is written as its length followed by the bytes; 0 means no blob
		if(blobValue == null) {
			out.writeInt(0);
		} else {
			out.writeInt(blobValue.length);
			// writeByteArray also writes its own length before the bytes, so the stream carries
			// the size twice: once for the constructor to size the array, and once for
			// readByteArray.
			out.writeByteArray(blobValue);
		}
		out.writeInt(indexValue);
		out.writeInt(choiceListId);
		out.writeInt(tableInstanceId);
		out.writeString(label);
		out.writeString(fileName);
		out.writeString(fileDescription);
		out.writeString(fileSubject);
		out.writeString(filePath);
	}

	public static final Parcelable.Creator<FormInstanceItem> CREATOR = new Parcelable.Creator<FormInstanceItem>() {
		public FormInstanceItem createFromParcel(Parcel in) {
			return new FormInstanceItem(in);
		}

		public FormInstanceItem[] newArray(int size) {
			return new FormInstanceItem[size];
		}
	};

	private FormInstanceItem(Parcel in) {
		formInstanceItemId = in.readInt();
		formInstanceId = in.readInt();
		clockId = in.readInt();
		itemType = in.readInt();
		intValue = in.readInt();
		doubleValue = in.readDouble();
		dateTimeValueYear = in.readInt();
		dateTimeValueMonth = in.readInt();
		dateTimeValueDay = in.readInt();
		dateTimeValueHour = in.readInt();
		dateTimeValueMinutes = in.readInt();
		dateTimeValueSeconds = in.readInt();
		stringValue = in.readString();
		textValue =in.readString();
		// Example: a 3-byte blob is written as 3 and then the array, so this reads 3, allocates 3
		// bytes and fills them; a null blob was written as 0, so blobValue stays null and
		// readByteArray is skipped.
		int blobLen = in.readInt();
		if(blobLen > 0) {
			blobValue = new byte[blobLen];
			// readByteArray fills the array it is given and needs it to match the written length,
			// which is why blobLen is read first.
			in.readByteArray(blobValue);
		}
		// Replaces the -1 field default with the value that was written.
		indexValue = in.readInt();
		choiceListId = in.readInt();
		tableInstanceId = in.readInt();
		label = in.readString();
		fileName = in.readString();
		fileDescription = in.readString();
		fileSubject = in.readString();
		filePath = in.readString();
	}
}
