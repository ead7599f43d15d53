/*
 * Job photo in the shape sent or read as JSON, built either from separate values or from a stored
 * JobPhoto.
 */
package com.galleto.android.dbmodel;

import com.galleto.android.util.UtilsTime;

import java.sql.Timestamp;

/**
 * simple GSON jobPhoto object
 * 
 */
public class GsonJobPhoto {

  public Timestamp createdTime;
  public String imageName;
  public int jobId;
  public int employeeId;
  public String title;
  public String description;
  public int jobPhotoId;


  public GsonJobPhoto(Timestamp createdTime, 
      int jobId,
      int employeeId,
      String title,
      String description,
      String imageName,
      int jobPhotoId) {
    // Arguments arrive with imageName and jobPhotoId last, in a different order from the fields.
    this.createdTime = createdTime;
    this.jobId = jobId;
    this.employeeId = employeeId;
    this.title = title;
    this.description = description;
    this.imageName = imageName;
    this.jobPhotoId=jobPhotoId;
  }

  // Builds the GSON object from a stored JobPhoto. 
  public GsonJobPhoto(JobPhoto jobPhoto) {
      // Create Timestamp from year, month, day, hour, minutes, seconds fields in the photo. 
      this.createdTime = UtilsTime.convertValuesToTimestamp(jobPhoto.getYear(), jobPhoto.getMonth(), jobPhoto.getDay(), jobPhoto.getHour(), jobPhoto.getMinutes(), jobPhoto.getSeconds()) ; 
      // The photo's row id becomes jobPhotoId, and further down its image path is carried as
      // imageName.
      this.jobPhotoId = jobPhoto.getId();
      this.jobId = jobPhoto.getJobId();
      this.employeeId = jobPhoto.getEmployeeId();
      this.title = jobPhoto.getTitle();
      this.description = jobPhoto.getDescription();
      this.imageName = jobPhoto.getImagePath();
  }

}
