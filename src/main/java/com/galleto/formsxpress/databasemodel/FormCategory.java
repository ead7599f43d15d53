package com.galleto.formsxpress.databasemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Provides a FormCategory object.
 * The FormCategory table stores categories that can be used to group form
 * templates.
 */
public class FormCategory {
	/**
	 * Table name for this model, kept as a constant so queries and the model refer to the same
	 * table.
	 */
	public static final String tableName = "FormCategory";

	/**
	 * The JSON key matches the field name, so renaming the field leaves the serialized key
	 * unchanged.
	 */
	@SerializedName("formCategoryId")
	private int formCategoryId;
	private String formCategoryName;

	public int getFormCategoryId() {
		return formCategoryId;
	}

	public void setFormCategoryId(int formCategoryId) {
		this.formCategoryId = formCategoryId;
	}

	public String getFormCategoryName() {
		return formCategoryName;
	}

	public void setFormCategoryName(String formCategoryName) {
		this.formCategoryName = formCategoryName;
	}
}
