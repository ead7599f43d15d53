/*
 * Carries one answer to a feedback question, identified by company, clock, employee and question
 * ids, with an int answer, a double answer and a Timestamp; its only constructor takes all eight
 * fields in declaration order.
 */
package com.galleto.android.dbmodel;

import java.sql.Timestamp;

public class GsonFeedbackAnswer {

   public int id;
   public int companyId;
   public int clockId;
   public int employeeId;
   public int feedbackQuestionId;
   public int answer;
   public double doubleAnswer;
   public Timestamp timeValue;

   public GsonFeedbackAnswer(int id,
       int companyId,
       int clockId,
       int employeeId,
       int feedbackQuestionId,
       int answer,
       double doubleAnswer, 
       Timestamp timeValue) {
       this.id = id;
       this.companyId = companyId;
       this.clockId = clockId;
       this.employeeId = employeeId;
       this.feedbackQuestionId=feedbackQuestionId;
       this.answer = answer;
       this.doubleAnswer=doubleAnswer;
       this.timeValue = timeValue;
  }
   
}
