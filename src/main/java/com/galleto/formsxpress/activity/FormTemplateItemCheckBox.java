/*
 * A check box form field bound to the instance item's int value, with 1 for checked and 0 for
 * unchecked. When built, it shows the saved state for a stored item or the template default for a
 * new one. Each click writes the new state back and marks the host activity as edited.
 */
package com.galleto.formsxpress.activity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;

public class FormTemplateItemCheckBox extends LinearLayout{
	private FormTemplateItem _item;
	private FormInstanceItem _formInstanceItem;
	
	public FormTemplateItemCheckBox(final Context context, FormTemplateItem item, FormInstanceItem formInstanceItem) {
		super(context);
		_item = item;
		_formInstanceItem = formInstanceItem;
		
		//Container
		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);
		
		//Check Box
		CheckBox box = new CheckBox(context);
		box.setText(_item.getItemLabel());

		//Check if edit mode: a saved item keeps its state, checked or not
		if (formInstanceItem.getFormInstanceItemId() > 0 || formInstanceItem.getIntValue() == 1)
			box.setChecked(formInstanceItem.getIntValue() == 1 ? true : false);
		else{
			//Set default value if any
			if (_item.getDefaultValue() != null && _item.getDefaultValue().length() > 0)
			{
				// parseBoolean gives true only for "true", ignoring case, so a default such as "1"
				// or "yes" gives 0 and the box stays unchecked.
				int val = Boolean.parseBoolean(_item.getDefaultValue()) ? 1 : 0;
				box.setChecked(val == 1 ? true : false);
				formInstanceItem.setIntValue(val);
			}
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 10, 0, 0);
		box.setLayoutParams(lp);
		
		box.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int val = ((CheckBox) v).isChecked() ? 1 : 0;
				_formInstanceItem.setIntValue(val);
				((FormTemplateActivity)context).isEdit = true;
			}
		});
		addView(box);
	}
}
