/*
 * Describes one item of a form template: the template and table template it belongs to, a label,
 * an integer type code, default and limit values held as strings, two int flags, a sort position
 * and a choice-list id. Every field has a plain getter and setter, and no check or conversion is
 * done, so callers must interpret each value themselves.
 */
package com.galleto.formsxpress.databasemodel;

public class FormTemplateItem {
    /**
     * Static, so it belongs to the class and is not part of any item's data.
     */
    public static final String tableName = "FormTemplateItem";
    private int formTemplateItemId;
    private int formTemplateId;
    private int formTableTemplateId;
    private String itemLabel;
    /**
     * An integer code whose meanings are not defined here. Code that reads minValue, maxValue and
     * defaultValue must parse those strings according to it.
     */
    private int itemType;

    // the default, min, and max value will always be stored as a string
    // regardless of the type of information that will be stored in the instance
    private String defaultValue;
    /**
     * Has no initial value, so it stays null unless set. Callers parsing limits should expect null
     * as well as text.
     */
    private String minValue;
    private String maxValue;

    /**
     * Stored as ints rather than booleans, and any int is accepted, so code reading these flags
     * decides what nonzero means.
     */
    private int secure;
    private int required;
    /**
     * There is no check for uniqueness, so two items can share a sort position and their relative
     * order is left to the caller.
     */
    private int sortOrder;
    /**
     * Defaults to 0 when no choice list is assigned.
     */
    private int formChoiceListId;

    /// formTemplateItemId
    public int getFormTemplateItemId() {
        return formTemplateItemId;
    }

    public void setFormTemplateItemId(int formTemplateItemId) {
        this.formTemplateItemId = formTemplateItemId;
    }

    /// formTemplateId
    public int getFormTemplateId() {
        return formTemplateId;
    }

    public void setFormTemplateId(int formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    /// itemLabel
    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    /// itemType
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /// defaultValue
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /// minValue
    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    /// maxValue
    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    /// secure
    public int getSecure() {
        return secure;
    }

    public void setSecure(int secure) {
        this.secure = secure;
    }

    /// required
    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    /// sortOrder
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /// formChoiceListId
    public int getFormChoiceListId() {
        return formChoiceListId;
    }

    public void setFormChoiceListId(int formChoiceListId) {
        this.formChoiceListId = formChoiceListId;
    }

    /// formTableTemplateId
    public int getFormTableTemplateId() {
        return formTableTemplateId;
    }

    public void setFormTableTemplateId(int formTableTemplateId) {
        this.formTableTemplateId = formTableTemplateId;
    }
}
