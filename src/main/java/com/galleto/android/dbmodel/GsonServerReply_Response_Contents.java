/*
 * Holds the tables a server sync reply can carry, one list of row objects per table, plus the
 * columns and Comments strings, which start empty rather than null.
 */
package com.galleto.android.dbmodel;

import com.galleto.formsxpress.databasemodel.FormItemChoice;
import com.galleto.formsxpress.databasemodel.FormListChoice;
import com.galleto.formsxpress.databasemodel.FormTableColumn;
import com.galleto.formsxpress.databasemodel.FormTableDefaultRow;
import com.galleto.formsxpress.databasemodel.FormTableTemplate;
import com.galleto.formsxpress.databasemodel.FormTemplate;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonServerReply_Response_Contents {

  // Lists stay null unless GSON populates them from the server data.
  public List<SystemTable> system;
  /**
   * Clock rows come as GsonClockTable, whose fields are all strings.
   */
  public List<GsonClockTable> clock;
  public List<Company> company;
  public List<Employee> employee;
  /**
   * Fields named for activities hold cost code rows: employeeactivity, activity and jobactivity
   * hold EmployeeCostCode, CostCode and JobCostCode.
   */
  public List<EmployeeCostCode> employeeactivity;
  public List<Job> job;
  public List<CostCode> activity;
  public List<JobEmployee> jobemployee;
  public List<JobCostCode> jobactivity;
  public List<FeedbackQuestion> feedbackquestions;
  public List<Asset> equipment;

  public List<CustomList> customlist;
  public List<CustomListEmployee> clistemployee;
  public List<CustomListLocation> clistlocation;

  /**
   * formchoicelist holds FormListChoice rows and formchoicelistitem holds FormItemChoice rows.
   */
  public List<FormListChoice> formchoicelist;
  public List<FormItemChoice> formchoicelistitem;
  public List<FormTableColumn> formtablecolumn;
  public List<FormTableDefaultRow> formtabledefaultrow;
  public List<FormTableTemplate> formtabletemplate;
  public List<FormTemplate> formtemplate;
  public List<FormTemplateItem> formtemplateitem;
  
  public String columns ="";

  @SerializedName("Comments")
  public String comments = "";

    
}
