/*
 * Holds one feedback question row, filled either by GSON from the keys in the annotations or by
 * the value constructor, and passed between Android components as a Parcelable through CREATOR and
 * the Parcel constructor. Activity is kept twice: the server integer starts at -1 to mean not
 * received, while the boolean is the local flag, and isActive() reads the integer once it is 0 or
 * more. Parceling writes and reads five values in one fixed order.
 */
package com.galleto.android.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * feedback table rows. Maps directly to FeedbackQuestion table columns.
 */
public final class FeedbackQuestion implements Parcelable {

  /**
   * Codes for feedbackType; nothing in this class checks that feedbackType holds one of them.
   */
  public static final int YESNO_TYPE = 1;
  public static final int NUMBERVALUE_TYPE = 2;
  
  @SerializedName("feedbackQuestionId")
  private int feedbackQuestionId;
  @SerializedName("itemOrder")
  private int itemOrder;
  @SerializedName("question")
  private String question;
  /**
   * -1 is the unset marker; any value of 0 or more decides isActive(), and only 1 means active.
   */
  @SerializedName("active")
  private int active = -1;
  private boolean isActive;
  @SerializedName("feedbackType")
  private int feedbackType;

  public static final Parcelable.Creator<FeedbackQuestion> CREATOR = new Parcelable.Creator<FeedbackQuestion>() {
      public FeedbackQuestion createFromParcel(Parcel in) {
          return new FeedbackQuestion(in);
        }

      public FeedbackQuestion[] newArray(int size) {
          return new FeedbackQuestion[size];
        }
    };


  public FeedbackQuestion() {
  }

  public FeedbackQuestion(int feedbackQuestionId, String question, int itemOrder, int feedbackType, int active) {
    this.feedbackQuestionId = feedbackQuestionId;
    this.question = question;
    this.itemOrder = itemOrder;
    this.feedbackType = feedbackType;
    // Only the local flag is set here, so active stays -1; an argument of 1 gives true and any
    // other value, such as 2, gives false.
    this.isActive = (active == 1);
  }
  
  public FeedbackQuestion(Parcel source){
      readFromParcel(source);
    }


  public int getFeedbackQuestionId() {
    return feedbackQuestionId;
  }

  public void setFeedbackQuestionId(int feedbackQuestionId) {
    this.feedbackQuestionId = feedbackQuestionId;
  }


  public int getItemOrder() {
    return itemOrder;
  }

  public void setItemOrder(int itemOrder) {
    this.itemOrder = itemOrder;
  }


  public String getQuestion() {
      return question;
    }

  public void setQuestion(String question) {
      this.question = question;
    }
  
  public int getFeedbackType() {
      return feedbackType;
    }

  public void setFeedbackType(int value) {
      this.feedbackType = value;
    }


  // The server's "active" value wins over the local flag once it has been set.
  public boolean isActive() {
      if(active > -1){
          return active == 1;  
        } else {
          return isActive;
        }
    } 

  /**
   * Changes only the local flag, so once the server value is 0 or more, for example 0,
   * setActive(true) still leaves isActive() false.
   */
  public void setActive(boolean active) {
      this.isActive = active;
    }


  public int describeContents() {
      return 0;
    }

  /**
   * Writes the effective isActive() value as the local flag, so the parceled copy keeps the server
   * field at -1 and answers isActive() from that flag. Field order must match readFromParcel.
   */
  public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.feedbackQuestionId);
      dest.writeString(this.question);
      dest.writeInt(this.itemOrder);
      dest.writeByte((byte) (this.isActive() ? 1 : 0));
      dest.writeInt(this.feedbackType);
    }

  private void readFromParcel(Parcel source) {
      this.feedbackQuestionId = source.readInt();
      this.question = source.readString();
      this.itemOrder = source.readInt();
      this.isActive = source.readByte() == 1;
      this.feedbackType=source.readInt();
    }

}
