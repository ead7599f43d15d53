/*
 * One default value for a single table column, kept in plain fields with getters and setters and
 * with no parcelling. Like FormInstanceItem it has a field for each kind of value: an int, a
 * double, a six-part date, two strings and an index. It also carries the ids of the column, table
 * template and choice list it belongs to. tableName holds the name of the table this class maps
 * to.
 */
package com.galleto.formsxpress.databasemodel;

/**
 * Provides a FormTableDefaultRow object.
 * Provides the default values for a column.
 * Note only one value should be filled in per object.
 * Value stored depends on the type for example a string, date, or integer etc.
 */
public class FormTableDefaultRow {
	public static final String tableName = "FormTableDefaultRow";

	private int formTableDefaultRowId; //PK
	private int formTableColumnId; //FK
	private int intValue;
	private double doubleValue;
	private int dateTimeValueYear;
	private int dateTimeValueMonth;
	private int dateTimeValueDay;
	private int dateTimeValueHour;
	/**
	 * Named in the singular here, so the accessors are getDateTimeValueMinute and
	 * getDateTimeValueSecond, unlike the Minutes and Seconds names in FormInstanceItem; code
	 * copying between the two classes must map these fields by hand.
	 */
	private int dateTimeValueMinute;
	private int dateTimeValueSecond;
	private String stringValue;
	private String textValue;
	/**
	 * Starts at 0 like the other int fields, whereas FormInstanceItem starts its indexValue at -1.
	 */
	private int indexValue;
	/**
	 * Stored beside formTableColumnId; this class does not check that the column belongs to this
	 * template.
	 */
	private int formTableTemplateId;
	private int choiceListId;

	public int getFormTableDefaultRowId() {
		return formTableDefaultRowId;
	}

	/**
	 * The value is stored as formTableDefaultRowId, whatever the parameter is called.
	 */
	public void setFormTableDefaultRowId(int tableTemplateDefaultRowId) {
		this.formTableDefaultRowId = tableTemplateDefaultRowId;
	}

	public int getFormTableColumnId() {
		return formTableColumnId;
	}

	public void setFormTableColumnId(int formTableColumnId) {
		this.formTableColumnId = formTableColumnId;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public int getDateTimeValueYear() {
		return dateTimeValueYear;
	}

	public void setDateTimeValueYear(int dateTimeValueYear) {
		this.dateTimeValueYear = dateTimeValueYear;
	}

	public int getDateTimeValueMonth() {
		return dateTimeValueMonth;
	}

	public void setDateTimeValueMonth(int dateTimeValueMonth) {
		this.dateTimeValueMonth = dateTimeValueMonth;
	}

	public int getDateTimeValueDay() {
		return dateTimeValueDay;
	}

	public void setDateTimeValueDay(int dateTimeValueDay) {
		this.dateTimeValueDay = dateTimeValueDay;
	}

	public int getDateTimeValueHour() {
		return dateTimeValueHour;
	}

	public void setDateTimeValueHour(int dateTimeValueHour) {
		this.dateTimeValueHour = dateTimeValueHour;
	}

	public int getDateTimeValueMinute() {
		return dateTimeValueMinute;
	}

	public void setDateTimeValueMinute(int dateTimeValueMinute) {
		this.dateTimeValueMinute = dateTimeValueMinute;
	}

	public int getDateTimeValueSecond() {
		return dateTimeValueSecond;
	}

	public void setDateTimeValueSecond(int dateTimeValueSecond) {
		this.dateTimeValueSecond = dateTimeValueSecond;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public int getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(int indexValue) {
		this.indexValue = indexValue;
	}

	public int getFormTableTemplateId() {
		return formTableTemplateId;
	}

	public void setFormTableTemplateId(int formTableTemplateId) {
		this.formTableTemplateId = formTableTemplateId;
	}

	public int getChoiceListId() {
		return choiceListId;
	}

	public void setChoiceListId(int choiceListId) {
		this.choiceListId = choiceListId;
	}
}
