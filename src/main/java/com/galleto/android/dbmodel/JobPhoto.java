/*
 * Carries one job photo's ids, title, description, image path and time parts, and can be passed
 * between Android components as a Parcelable. writeToParcel and readFromParcel handle all twelve
 * fields in the same fixed order, and CREATOR rebuilds an instance through the Parcel constructor.
 * A new field must therefore be added at the same position in both methods. The empty constructor
 * leaves every field at its default.
 */
package com.galleto.android.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * job photo table rows. Maps directly to job_photo table columns. The month is stored zero-based,
 * as Calendar gives it.
 */
public class JobPhoto implements Parcelable {

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; createFromParcel
     * depends on readFromParcel's read order.
     */
    public static final Parcelable.Creator<JobPhoto> CREATOR = new Parcelable.Creator<JobPhoto>() {
        public JobPhoto createFromParcel(Parcel in) {
            return new JobPhoto(in);
        }

        public JobPhoto[] newArray(int size) {
            return new JobPhoto[size];
        }
    };

    private int id;
    private int employeeId;
    private int jobId;
    private String title;
    private String description;
    private String imagePath;
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minutes;
    private short seconds;

    public JobPhoto() {
    }

    /**
     * The id stays 0 until setId is called.
     */
    public JobPhoto(int employeeId, int jobId, String title, String description, String imagePath,
            short year, short month, short day,
            short hour, short minutes, short seconds) {
        this.employeeId = employeeId;
        this.jobId = jobId;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Restores every field, id included, which the field constructor does not set.
     */
    public JobPhoto(Parcel source) {
        readFromParcel(source);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public short getYear() {
        return year;
    }

    public short getMonth() {
        return month;
    }

    public short getDay() {
        return day;
    }

    public short getHour() {
        return hour;
    }

    public short getMinutes() {
        return minutes;
    }

    public short getSeconds() {
        return seconds;
    }

    /** restore our object from a Parcel; the read order must match writeToParcel */
    private void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.employeeId = source.readInt();
        this.jobId = source.readInt();
        // readString gives back null where null was written, so a null title, description or path
        // survives the trip.
        this.title = source.readString();
        this.description = source.readString();
        this.imagePath = source.readString();
        // Shorts travel as ints and are cast back.
        this.year = (short) source.readInt();
        this.month = (short) source.readInt();
        this.day = (short) source.readInt();
        this.hour = (short) source.readInt();
        this.minutes = (short) source.readInt();
        this.seconds = (short) source.readInt();
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.employeeId);
        dest.writeInt(this.jobId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imagePath);
        // Widening to int here is matched by the cast back to short on read; the values always fit
        // because they started as shorts.
        dest.writeInt((int) this.year);
        dest.writeInt((int) this.month);
        dest.writeInt((int) this.day);
        dest.writeInt((int) this.hour);
        dest.writeInt((int) this.minutes);
        dest.writeInt((int) this.seconds);
    }
}
