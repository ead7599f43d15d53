/*
 * Server-bound form of a field note, built from the stored values with the audio bytes turned into
 * Base64 text so they fit in a JSON string.
 */
package com.galleto.android.dbmodel;

import android.util.Base64;

import java.sql.Timestamp;

/**
 * field note table rows. Maps directly to FieldNote table columns.
 */
public class GsonFieldNote {

  public int id;
  public int companyId;
  public int employeeId;
  public int jobId;
  public String note;
  public String notePath;
  public int noteType;
  public String audioData;  // Base64 encoded audio bytes
  public String employeeFullName;
  public Timestamp noteEntered;
  
  public GsonFieldNote() {
  }

  public GsonFieldNote(int id,
      int companyId,
      int employeeId,
      int jobId,
      String note,
      String notePath, 
      int noteType,
      byte[] audioData,
      Timestamp noteEntered) {
      this.id = id;
      this.companyId = companyId;
      this.employeeId = employeeId;
      this.jobId = jobId;
      this.note = note;
      this.notePath = notePath;
      this.noteType = noteType;
      this.noteEntered = noteEntered;

      // Null audio becomes an empty string, so this constructor never leaves audioData null, while
      // the no-arg constructor does.
      if (audioData == null) {
          this.audioData = "";
        } else {
            // DEFAULT flags insert line breaks into long output, so the reading side must accept
            // them.
            this.audioData = Base64.encodeToString(audioData, Base64.DEFAULT);
          }
  }
  
}
