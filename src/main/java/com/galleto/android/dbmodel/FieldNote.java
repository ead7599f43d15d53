/*
 * Holds one field note row: owner ids, the moment it was made split into six short parts, the note
 * text, path, type, raw audio bytes, the employee's name and an entry Timestamp. It moves between
 * Android components as a Parcelable, and writeToParcel and readFromParcel must handle the same
 * thirteen values in the same order. Besides the audio and the name, noteEntered is not parceled,
 * so a copy rebuilt from a Parcel has it null. toString builds a short 12-hour label from the date
 * and time parts.
 */
package com.galleto.android.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

/**
 * field note table rows. Maps directly to FieldNote table columns.
 */
public class FieldNote implements Parcelable {
   
     public static final Parcelable.Creator<FieldNote> CREATOR = new Parcelable.Creator<FieldNote>() {
            public FieldNote createFromParcel(Parcel in) {
                return new FieldNote(in);
            }
 
            public FieldNote[] newArray(int size) {
                return new FieldNote[size];
            }
        };
 

        /**
         * Not set by the value constructor, so it stays 0 until setId or a Parcel supplies it.
         */
        private int id;
        private int companyId;
        private int employeeId;
        private int jobId;
        private short year;
        private short month;
        private short day;
        private short hour;
        private short minutes;
        private short seconds;
        private String note;
        private String notePath;
        private int noteType;
        private byte[] audioData_AsByteArray;
        private String employeeFullName;
        private Timestamp noteEntered;
        
        public FieldNote() {
        }


        /**
         * The record array is stored as given, not copied, so later changes to it by the caller
         * show through getAudioFile.
         */
        public FieldNote(int companyId, int employeeId, int jobId, 
                short year, short month, short day,
                short hour, short minutes, short seconds,
                String note, String notePath, int noteType, byte[] record, Timestamp noteEntered) {

            this.companyId = companyId;
            this.employeeId = employeeId;
            this.jobId = jobId;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minutes = minutes;
            this.seconds = seconds;
            this.note = note;
            this.notePath = notePath;
            this.noteType = noteType;
            this.audioData_AsByteArray = record;
            this.setNoteEntered(noteEntered);
        }
        
        public FieldNote(Parcel source){
            readFromParcel(source);
        }
                
        public int getId() {
            return id;
        }


        public void setId(int id) {
            this.id = id;
        }


        public int getCompanyId() {
            return companyId;
        }

        public int getEmployeeId() {
            return employeeId;
        }

        public int getJobId() {
            return jobId;
        }

 
        public short getYear() {
            return year;
        }

        public void setYear(short year) {
            this.year = year;
        }

        public short getMonth() {
            return month;
        }

        public void setMonth(short month) {
            this.month = month;
        }

        public short getDay() {
            return day;
        }

        public void setDay(short day) {
            this.day = day;
        }

        public short getHour() {
            return hour;
        }

        public void setHour(short hour) {
            this.hour = hour;
        }

        public short getMinutes() {
            return minutes;
        }

        public void setMinutes(short minutes) {
            this.minutes = minutes;
        }

        public short getSeconds() {
            return seconds;
        }

        public void setSeconds(short seconds) {
            this.seconds = seconds;
        }

        
        public String getNote() {
            return note;
        }

        
        public void setNote(String note) {
            this.note = note;
        }




        /** restore our object from a Parcel; audio data and employee name are not parceled */
        private void readFromParcel(Parcel source){
            
            this.id = source.readInt();
            this.companyId = source.readInt();
            this.employeeId = source.readInt();
            this.jobId = source.readInt();
            // Each short was written as an int, so the cast back restores the same value.
            this.year = (short) source.readInt();
            this.month = (short) source.readInt();
            this.day =  (short) source.readInt();
            this.hour = (short) source.readInt();
            this.minutes = (short) source.readInt();
            this.seconds = (short) source.readInt();
            this.note = source.readString();
            // noteType comes before notePath here, as in writeToParcel, although the value
            // constructor takes them the other way round.
            this.noteType = source.readInt();
            this.notePath = source.readString();

        }
        
        
        public int describeContents() {
            return 0;
        }


        public void writeToParcel(Parcel dest, int flags) {
  
            dest.writeInt(this.id);
            dest.writeInt(this.companyId);
            dest.writeInt(this.employeeId);
            dest.writeInt(this.jobId);
            dest.writeInt((int) this.year);
            dest.writeInt((int) this.month);
            dest.writeInt((int) this.day);
            dest.writeInt((int) this.hour);
            dest.writeInt((int) this.minutes);
            dest.writeInt((int) this.seconds);
            dest.writeString(this.note);
            dest.writeInt(this.noteType);
            dest.writeString(notePath);
        }
        
        
        @Override
        public String toString() {
            // Use AM/PM to display. 
            String ampmText = "AM";
            // Hours 12 to 23 count as PM, 0 to 11 as AM.
            if (this.getHour() >= 12) {
                ampmText = "PM";
            }
            // Subtracts 12 only above 12, so hour 13 prints 1 and hour 12 stays 12; hour 0 prints
            // 0.
            String hourText = ((this.getHour() > 12) ? (new Integer(this.getHour()-12)).toString() : (new Integer(this.getHour())).toString());
            // Pads single-digit minutes with a leading zero, so 5 becomes 05.
            String minutesText = ((this.getMinutes() < 10) ? ("0" + this.getMinutes()) : (new Integer(this.getMinutes())).toString());
                    
            // getMonth()+1 is added as numbers before the string join, so a stored month of 2
            // prints as 3; for month 2, day 7, hour 15, minutes 5 the text is 3/7 3:05 PM.
            String timeString = this.getMonth()+1 + "/" + this.getDay()
                    + " " + hourText + ":" + minutesText + " " + ampmText;
            // A null employeeFullName, as on a copy rebuilt from a Parcel, appends the text null.
            timeString = timeString + " " + employeeFullName;
            return timeString;
        }


       public int getNoteType() {
            return noteType;
        }

        public String getNotePath(){
            return notePath;
        }
        
     public byte[] getAudioFile()
        {
            // Returns the stored array itself, and null when none was given.
            return audioData_AsByteArray;
        }
        
        
        public void setAudioFile(byte[] record) {
            audioData_AsByteArray = record;
        }

        public String getEmployeeFullName() {
            return employeeFullName;
        }


        public void setNotePath(String notePath) {
            this.notePath = notePath;
        }

        public void setEmployeeFullName(String employeeFullName) {
            this.employeeFullName = employeeFullName;
        }

        public Timestamp getNoteEntered() {
            return noteEntered;
        }


        public void setNoteEntered(Timestamp noteEntered) {
            this.noteEntered = noteEntered;
        }

  
}
