/*
 * Holds a table template's id and name, with the name exposed through the getFormTableTemplateName
 * and setFormTableTemplateName accessors.
 */
package com.galleto.formsxpress.databasemodel;

public class FormTableTemplate {
    /**
     * A static table-name constant, separate from the per-object tableName field that stores the
     * template's own name.
     */
    public static final String tableName_FormTableTemplate = "FormTableTemplate";

    private int formTableTemplateId;
    private String tableName;


    /// formTableTemplateId
    public int getFormTableTemplateId() {
        return formTableTemplateId;
    }

    public void setFormTableTemplateId(int formTableTemplateId) {
        this.formTableTemplateId = formTableTemplateId;
    }

    /// tableName
    public String getFormTableTemplateName() {
        return tableName;
    }

    public void setFormTableTemplateName(String tableName) {
        this.tableName = tableName;
    }

}
