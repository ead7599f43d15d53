/*
 * Header record of a choice list. It holds the list id that FormItemChoice entries point back to
 * through their formChoiceListId, plus a company id and the list name; tableName gives the name of
 * the table behind it.
 */
package com.galleto.formsxpress.databasemodel;

/**
 * Provides a FormListChoice object. This is the header table for a choiceList.
 */
public class FormListChoice {
	public static final String tableName = "FormChoiceList";

	private int formChoiceListId; //PK
	private int companyId;
	private String listName;

	public int getFormChoiceListId() {
		return formChoiceListId;
	}

	public void setFormChoiceListId(int formListChoiceId) {
		this.formChoiceListId = formListChoiceId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}
}
