package com.galleto.formsxpress.databasemodel;

/**
 * Provides a FormTemplateAccess object.
 * The FormTemplateAccess table stores which entities (by type and id) may use a form template.
 */
public class FormTemplateAccess {
	/**
	 * All four fields start at 0 until set; entityType and entityId together name one entity
	 * allowed to use formTemplateId.
	 */
	private int formTemplateAccessId;
	private int formTemplateId;
	private int entityType;
	private int entityId;

	public void setFormTemplateAccessId(int formTemplateAccessId) {
		this.formTemplateAccessId = formTemplateAccessId;
	}

	public void setFormTemplateId(int formTemplateId) {
		this.formTemplateId = formTemplateId;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
}
