/*
 * A single-choice list form field whose options are loaded from the database by the template
 * item's choice list id. The options are loaded twice. originalChoices keeps database order, and
 * the stored instance value is an index into it. sortChoices is sorted for display, numerically
 * when every name is digits after removing hyphens and otherwise alphabetically ignoring case, and
 * clicks and the restored selection map between the two lists by matching names without regard to
 * case. ExpandedListView sets its height to fit all rows at once.
 */
package com.galleto.formsxpress.activity;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.formsxpress.database.FormItemChoiceManager;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormItemChoice;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FormTemplateItemChoiceList extends LinearLayout{
	private FormTemplateItem _item;
	private FormInstanceItem _formInstanceItem;
	private Vector<FormItemChoice> originalChoices;
	private Vector<FormItemChoice> sortChoices;
	private ArrayAdapter<FormItemChoice> listAdapter;
	private Comparator<FormItemChoice> COMPARE_INT = new Comparator<FormItemChoice>() {
		@Override
		public int compare(FormItemChoice lhs, FormItemChoice rhs) {

			// This returns -1 when the left number is smaller and 0 otherwise, and a name that
			// does not parse throws NumberFormatException, which the sorting code catches.
			return (Integer.parseInt(lhs.getItemName()) < Integer
					.parseInt(rhs.getItemName()) ? -1 : 0);
		}
	};
	private Comparator<FormItemChoice> COMPARE_STRING = new Comparator<FormItemChoice>() {
		@Override
		public int compare(FormItemChoice lhs, FormItemChoice rhs) {
			return (lhs.getItemName().compareToIgnoreCase(rhs.getItemName()));
		}
	};
	
	public FormTemplateItemChoiceList(Context context) {
		super(context);
	}

	public FormTemplateItemChoiceList(final Context context, FormTemplateItem item, FormInstanceItem formInstanceItem) {
		super(context);
		_item = item;
		_formInstanceItem = formInstanceItem;
		
		//Container
		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);

		//Item label
		TextView textLabel = new TextView(context);
		textLabel.setText(_item.getItemLabel() + " ");
		// Style 3 is Typeface.BOLD_ITALIC.
		textLabel.setTypeface(null, 3);
		
		//Linear layout
		LinearLayout linearLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 0, 0);
		linearLayout.setLayoutParams(lp);
        
		//List Choices
		ExpandedListView listView = new ExpandedListView(context);
		listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sorted position is translated to an index in originalChoices by the first
				// name match ignoring case; for example, with database order "b","a", sorted row 0
				// is "a", which matches original index 1, so 1 is stored.
				int index = position;
				for (int i=0; i<originalChoices.size(); i++)
				{
					if (sortChoices.get(position).getItemName().equalsIgnoreCase(originalChoices.get(i).getItemName())){
						index = i;
						break;
					}
				}
				// Only a changed index marks the host activity as edited.
				if (index != _formInstanceItem.getIndexValue())
					((FormTemplateActivity)context).isEdit = true;
				
				_formInstanceItem.setIndexValue(index);
			}
		});
		
		//List Items
		FormItemChoiceManager formChoiceItemManager = FormItemChoiceManager.getInstance(context);
		try {
			// The choice list id is copied onto the instance item every time the view is built.
			_formInstanceItem.setChoiceListId(_item.getFormChoiceListId());
			originalChoices = formChoiceItemManager.getFormChoiceItemsByFormChoiceListId(_item.getFormChoiceListId());
			// A second query gives a separate list to sort, so originalChoices keeps database
			// order for the stored index.
			sortChoices = formChoiceItemManager.getFormChoiceItemsByFormChoiceListId(_item.getFormChoiceListId());
			boolean isDigits = true;
			
			for (FormItemChoice i : originalChoices) {
				// Hyphens are removed so that names such as "-5" still count as digits.
				if (!TextUtils.isDigitsOnly(i.getItemName().replace("-", ""))) {
					isDigits = false;
					break;
				}
			}

			if (isDigits) {
				try {
					// If parseInt throws, for example on "1-2", which passed the digit check, the
					// list is sorted by string instead.
					Collections.sort(sortChoices, COMPARE_INT);
				} catch (Exception e) {
					Collections.sort(sortChoices, COMPARE_STRING);
				}
			} else
				Collections.sort(sortChoices, COMPARE_STRING);
			
			listAdapter = new ArrayAdapter<FormItemChoice>(context, android.R.layout.simple_list_item_single_choice, sortChoices);
			listView.setAdapter(listAdapter);
			
			//Numeric lists with no stored value check the first item
			if (isDigits && _formInstanceItem.getIndexValue() < 0){
				// For a numeric list with no stored value (index below 0), the first sorted row is
				// shown checked, but the instance value is not set until a click.
				listView.setItemChecked(0, true);
			}
			else {
			//Otherwise check the item matching the stored index value
				for (int i=0; i<sortChoices.size(); i++){
					// The stored index is looked up in originalChoices, and that name is then
					// found in sortChoices to get the row to check.
					if (_formInstanceItem.getIndexValue() >= 0 && sortChoices.get(i).getItemName().equalsIgnoreCase(originalChoices.get(_formInstanceItem.getIndexValue()).getItemName()))
					{
						listView.setItemChecked(i, true);
						break;
					}
				}
			}
			
		} catch (SQLiteException ex) {
			// On a database error the list view gets no adapter, but the label and list are still
			// added below.
			Log.e("FormTemplateActivity", "can't open database", ex);
		}
		
		addView(textLabel);
		linearLayout.addView(listView);
		addView(linearLayout);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public class ExpandedListView extends ListView{
		
		private int mOldCount = 0;
		private ViewGroup.LayoutParams params;
		
		public ExpandedListView(Context context) {
			super(context);
		}
		
		protected void onDraw(Canvas canvas) {
			// The height is recomputed only when the row count changes; for example, 4 rows of 50
			// px with 1 px dividers give 4 × 51 − 1 = 203 px.
			if (getCount() != mOldCount) {
		          params = getLayoutParams();
		          if (getCount() > 0)
		          {
		        	  // The first child's height is used for every row.
		        	  params.height = getCount()
					          * (getChildAt(0).getHeight() + getDividerHeight())
					          - getDividerHeight();		        	  
		          }
		          else
		          {
		        	  params.height = 0;
		          }
		          // Applying the new params triggers a fresh layout at the computed height.
		          setLayoutParams(params);
		          mOldCount = getCount();
		        }
		    super.onDraw(canvas);
		}
	}
}
