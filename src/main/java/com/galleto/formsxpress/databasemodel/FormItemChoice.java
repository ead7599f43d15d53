/*
 * One entry of a choice list: its own id, the id of the list it belongs to, and its name. toString
 * returns itemName, so anything that prints the object shows only the name, and null comes back
 * when no name was set.
 */
package com.galleto.formsxpress.databasemodel;

/**
 * Provides a FormItemChoice object. Stores the choice in this list.
 */
public class FormItemChoice {
	public static final String tableName = "FormChoiceListItem";

	private int formChoiceListItemId; //PK
	private int formChoiceListId;		//FK to choice list
	private String itemName;

	public int getFormChoiceListItemId() {
		return formChoiceListItemId;
	}

	public void setFormChoiceListItemId(int formItemChoiceId) {
		this.formChoiceListItemId = formItemChoiceId;
	}

	public int getFormChoiceListId() {
		return formChoiceListId;
	}

	public void setFormChoiceListId(int formListChoiceId) {
		this.formChoiceListId = formListChoiceId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public String toString() {
		return itemName;
	}
}
