package com.galleto.formsxpress.databasemodel;

/**
 * Provides a FormTableColumn object.
 * The FormTableColumn table stores the column types and names for a given table.
 */
public class FormTableColumn {
	/**
	 * Table name used for this model's rows.
	 */
	public static final String tableName = "FormTableColumn";

	private int formTableColumnId; //PK
	private int formTableTemplateId; //FK to table template
	private String columnName;
	/**
	 * An integer code for the column's value type. The codes themselves are defined outside this
	 * class.
	 */
	private int columnType;
	private int formChoiceListId; //FK

	public int getFormTableColumnId() {
		return formTableColumnId;
	}

	/**
	 * The parameter is named after the table template, but it sets this column's own primary key.
	 */
	public void setFormTableColumnId(int tableTemplateId) {
		this.formTableColumnId = tableTemplateId;
	}

	public int getFormTableTemplateId() {
		return formTableTemplateId;
	}

	public void setFormTableTemplateId(int tableTemplateId) {
		this.formTableTemplateId = tableTemplateId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public int getFormChoiceListId() {
		return formChoiceListId;
	}

	public void setFormChoiceListId(int formChoiceListId) {
		this.formChoiceListId = formChoiceListId;
	}
}
