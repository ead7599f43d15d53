/*
 * Mutable record for a form template: its id, name, company id, category id and name, and a
 * creation date split into six int fields. Every field has a plain getter and setter with no
 * checks. The class is also mapped by Gson, where only templateId carries a custom JSON key.
 */
package com.galleto.formsxpress.databasemodel;

import com.google.gson.annotations.SerializedName;

public class FormTemplate {
    /**
     * Static, so it is shared by all instances and Gson leaves it out of JSON by default.
     */
    public static final String tableName = "FormTemplate";
    /**
     * Gson reads and writes this field under the JSON key formTemplateId, while the Java field and
     * its accessors keep the name templateId.
     */
    @SerializedName("formTemplateId")
    private int templateId;
    private String templateName;
    private int companyId;
    /**
     * The creation date is six separate ints, each 0 until set. Nothing validates them, so an hour
     * of 25 is kept as given.
     */
    private int createdDateYear;
    private int createdDateMonth;
    private int createdDateDay;
    private int createdDateHour;
    private int createdDateMinutes;
    private int createdDateSeconds;
    /**
     * The category id and category name are set independently, and nothing here keeps them
     * consistent with each other.
     */
    private int formCategoryId;
    private String formCategoryName;


    /// formTemplateId
    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /// templateName
    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /// companyId
    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /// createdDateYear
    public int getCreatedDateYear() {
        return createdDateYear;
    }

    public void setCreatedDateYear(int createdDateYear) {
        this.createdDateYear = createdDateYear;
    }

    /// createdDateMonth
    public int getCreatedDateMonth() {
        return createdDateMonth;
    }

    public void setCreatedDateMonth(int createdDateMonth) {
        this.createdDateMonth = createdDateMonth;
    }

    /// createdDateDay
    public int getCreatedDateDay() {
        return createdDateDay;
    }

    public void setCreatedDateDay(int createdDateDay) {
        this.createdDateDay = createdDateDay;
    }

    /// createdDateHour
    public int getCreatedDateHour() {
        return createdDateHour;
    }

    public void setCreatedDateHour(int createdDateHour) {
        this.createdDateHour = createdDateHour;
    }

    /// createdDateMinutes
    public int getCreatedDateMinutes() {
        return createdDateMinutes;
    }

    public void setCreatedDateMinutes(int createdDateMinutes) {
        this.createdDateMinutes = createdDateMinutes;
    }

    /// createdDateSeconds
    public int getCreatedDateSeconds() {
        return createdDateSeconds;
    }

    public void setCreatedDateSeconds(int createdDateSeconds) {
        this.createdDateSeconds = createdDateSeconds;
    }

    /// formCategoryId
    public int getFormCategoryId() {
        return formCategoryId;
    }

    public void setFormCategoryId(int formCategoryId) {
        this.formCategoryId = formCategoryId;
    }

    /// formCategoryName
    public String getFormCategoryName() {
        return formCategoryName;
    }

    public void setFormCategoryName(String formCategoryName) {
        this.formCategoryName = formCategoryName;
    }

}
