/*
 * Mutable holder for one stored value of a form table instance: the row, instance and column ids,
 * a clock id, and separate slots for int, double, split date-time, two strings, a byte blob, an
 * index, a choice-list id and a file path. It implements Parcelable so Android can pass it between
 * components. writeToParcel writes every field in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Parcel stores no field
 * names, so the two sequences must stay identical.
 */
package com.galleto.formsxpress.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

public class FormTableInstanceRow implements Parcelable
{
    private int formTableInstanceRowId;
    private int clockId;
    private int formTableInstanceId;
    private int formTableColumnId;
    /**
     * Nothing in this class records which value slot is in use, so every slot is written to and
     * read from the parcel each time, whether or not it was set.
     */
    private int intValue;
    private double doubleValue;
    /**
     * The date-time is kept as six plain ints so each part can be parceled with writeInt. No range
     * check is made, so a month of 13 is stored and parceled as given.
     */
    private int dateTimeValueYear;
    private int dateTimeValueMonth;
    private int dateTimeValueDay;
    private int dateTimeValueHour;
    private int dateTimeValueMinutes;
    private int dateTimeValueSeconds;
    private String stringValue;
    private String textValue;
    private byte[] blobValue;
    private int indexValue;
    private int choiceListId;
    private String filePath;

    /**
     * Leaves every int at 0, doubleValue at 0.0, and the strings and blob at null until setters
     * are called.
     */
    public FormTableInstanceRow()
    {
    }


    /// properties
    public int getFormTableInstanceRowId() {
        return formTableInstanceRowId;
    }

    public void setFormTableInstanceRowId(int formTableInstanceRowId) {
        this.formTableInstanceRowId = formTableInstanceRowId;
    }

    public int getClockId() {
        return clockId;
    }

    public void setClockId(int clockId) {
        this.clockId = clockId;
    }

    public int getFormTableInstanceId() {
        return formTableInstanceId;
    }

    public void setFormTableInstanceId(int formTableInstanceId) {
        this.formTableInstanceId = formTableInstanceId;
    }

    public int getFormTableColumnId() {
        return formTableColumnId;
    }

    public void setFormTableColumnId(int formTableColumnId) {
        this.formTableColumnId = formTableColumnId;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) { this.intValue = intValue; }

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

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes this row too.
     */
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only primitives, strings and a byte array, and no
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Add any new field at the matching position here and in the Parcel constructor. If only
        // one side changes, every later field is read from the wrong bytes.
        out.writeInt(formTableInstanceRowId);
        out.writeInt(clockId);
        out.writeInt(formTableInstanceId);
        out.writeInt(formTableColumnId);
        out.writeInt(intValue);
        out.writeDouble(doubleValue);
        out.writeInt(dateTimeValueYear);
        out.writeInt(dateTimeValueMonth);
        out.writeInt(dateTimeValueDay);
        out.writeInt(dateTimeValueHour);
        out.writeInt(dateTimeValueMinutes);
        out.writeInt(dateTimeValueSeconds);
        out.writeString(stringValue);
        out.writeString(textValue);

        // the blob may be null, so handle it carefully
        // (an empty blob is written like a null one, since the reader skips length 0)
        if( blobValue != null && blobValue.length > 0 )
        {
            // The leading length lets the reader size the array before readByteArray fills it. For
            // a 3-byte blob the reader reads 3 and allocates new byte[3].
            out.writeInt(blobValue.length);
            out.writeByteArray(blobValue);
        }
        else
        {
            out.writeInt(0);
        }

        out.writeInt(indexValue);
        out.writeInt(choiceListId);
        // writeString accepts null, and readString gives null back, so null strings survive the
        // round trip.
        out.writeString(filePath);
    }

    /**
     * Android finds this factory through the public static field named CREATOR and uses it to
     * rebuild rows from a Parcel.
     */
    public static final Parcelable.Creator<FormTableInstanceRow> CREATOR = new Parcelable.Creator<FormTableInstanceRow>() {
        @Override
        public FormTableInstanceRow createFromParcel(Parcel in) {
            return new FormTableInstanceRow(in);
        }

        @Override
        public FormTableInstanceRow[] newArray(int size) {
            // Returns an array of nulls of the requested size, for Parcel code that reads typed
            // arrays.
            return new FormTableInstanceRow[size];
        }
    };

    /**
     * Private, so the only way to build a row from a Parcel is createFromParcel. Reads follow the
     * exact order of writeToParcel.
     */
    private FormTableInstanceRow(Parcel in)
    {
        formTableInstanceRowId = in.readInt();
        clockId = in.readInt();
        formTableInstanceId = in.readInt();
        formTableColumnId = in.readInt();
        intValue = in.readInt();
        doubleValue = in.readDouble();
        dateTimeValueYear = in.readInt();
        dateTimeValueMonth = in.readInt();
        dateTimeValueDay = in.readInt();
        dateTimeValueHour = in.readInt();
        dateTimeValueMinutes = in.readInt();
        dateTimeValueSeconds = in.readInt();
        stringValue = in.readString();
        textValue = in.readString();

        // A length of 0 leaves blobValue null. A row sent with an empty array therefore arrives
        // with a null blob, not an empty one.
        int blobLength = in.readInt();
        if( blobLength > 0 )
        {
            blobValue = new byte[blobLength];
            in.readByteArray(blobValue);
        }

        indexValue = in.readInt();
        choiceListId = in.readInt();
        filePath = in.readString();
    }
}
