/*
 * Lists the assets assigned to one employee and narrows that list by a search text. setupViews
 * takes the active employee id from ClockState and fills the employee spinner with a placeholder
 * entry followed by the employee list. It selects the active employee and loads that employee's
 * assets into a fresh AssetsAdapter. Choosing another employee stores its id in selectedEmpId and
 * rebuilds the adapter. Each edit of the search box runs the current adapter's filter, which keeps
 * assets whose lowercased name contains the lowercased text.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleto.android.db.AssetManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.Employee;

import java.util.List;
import java.util.Vector;

public class EmployeeAssetActivity extends Activity {
	//Local vars
	private AssetsAdapter assetsAdapter;
	private Spinner mSpinnerEmployee;
	private ArrayAdapter<Employee> spinnerEmpAdapter;
	/**
	 * Employee list fetched once by fillEmployeeAdapter, with a placeholder inserted at index 0.
	 */
	private Vector<Employee> employees;
	private ListView mListAssets;
	private EditText mSearchTextView;
    
    /**
     * Stores the currently selected employee
     */
	private int selectedEmpId=0;	
    
    /**
     * Employee spinner employee select listener. Determines which employee is selected.
     */
    private AdapterView.OnItemSelectedListener employeeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        	
        	// Reads the selected object from the spinner rather than using pos; if it is null the
        	// previous id is kept, but the asset list is still reloaded.
        	Employee empTemp = (Employee) parent.getSelectedItem();
        	if(empTemp!=null)
        		selectedEmpId = empTemp.getEmployeeId(); 
			
			// Replaces the adapter, so the new list starts unfiltered whatever text is in the
			// search box.
			fillAssetAdapter();
      
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_asset);
		
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaches the watcher that setupViews registered.
		mSearchTextView.removeTextChangedListener(filterTextWatcher);
	}	

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }
	
	
	/**
	 * Filters the asset list as the search text changes.
	 */	
	private TextWatcher filterTextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    }
	    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Filtering goes through whichever adapter assetsAdapter holds at the time; Filter
	    	// does the matching off the UI thread and posts the result back.
	    	assetsAdapter.getFilter().filter(s);
	    }
	};
	
	/**
	 * Caches the two text views of a row, looking each up only on first use so recycled rows skip
	 * repeated findViewById calls.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView description = null;
		private TextView item = null;
		
		public ViewHolder(View mRow) {
			this.mRow = mRow;
		}

		public TextView getDescription() {
			if (description == null) {				
				description = (TextView) mRow.findViewById(R.id.name_entry);
			}
			return description;
		}

		public TextView getItem() {
			if (item == null) {				
				item = (TextView) mRow.findViewById(R.id.next_entry);
			}
			return item;
		}
	}
	
	private class AssetsAdapter extends ArrayAdapter<Asset> implements Filterable{

		private final LayoutInflater mInflater;
	    private List<Asset> mAssets;
	    private Filter mFilter;		

		public AssetsAdapter(Context context, int resource, List<Asset> objects) {
			super(context, resource, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A separate copy is needed because clear and add in publishResults change the list
			// handed to super. Filtering reads this untouched copy, so assets removed by an
			// earlier filter come back.
			mAssets = new Vector<Asset>(objects);	        
		}

		public View getView(int position, View view, ViewGroup parent) {
			final Asset asset = (Asset) getItem(position);

			// When view is null, a new view needs to be created
			if (view == null) {
				// New rows are inflated from list_entry and tagged with their holder; recycled
				// rows reuse that tag.
				view = mInflater.inflate(R.layout.list_entry, null);
				view.setTag(new ViewHolder(view));
			}
			ViewHolder holder = (ViewHolder) view.getTag();	
		
				
			// The second text is always blanked; only the asset name is shown.
			holder.getItem().setText("");
			holder.getDescription().setText(asset.getName());
			
			return view;
		}
		
		@Override
	    public Filter getFilter() {
	        if (mFilter == null) {
	            mFilter = new ArrayFilter();
	        }
	        return mFilter;
	    }
		
		private class ArrayFilter extends Filter {
	        @Override
	        protected FilterResults performFiltering(CharSequence prefix) {
	            FilterResults results = new FilterResults();

	            if (mAssets == null) {
	                mAssets = new Vector<Asset>();
	            }

	            // A null or empty constraint restores a copy of the full list.
	            if (prefix == null || prefix.length() == 0) {
	                Vector<Asset> list = new Vector<Asset>(mAssets);
	                results.values = list;
	                results.count = list.size();
	            } else {
	                // Both sides are lowercased, so "DRI" and "dri" match the same names. For
	                // example, "Power Drill" becomes "power drill", which contains "dri" and is
	                // kept, while "Ladder" is dropped.
	                String prefixString = prefix.toString().toLowerCase();

	                // The cast holds because mAssets is only ever assigned a Vector.
	                Vector <Asset> values = (Vector<Asset>)mAssets;
	                int count = values.size();

	                // Sized for the case where every asset matches.
	                Vector<Asset> newValues = new Vector<Asset>(count);

	                for (int i = 0; i < count; i++) {
	                	Asset value = values.get(i);
	                	String str = value.getName().toLowerCase();

	                	// First match against the whole, non-splitted value
	                	if (str.contains(prefixString)) {
	                		newValues.add(value);
	                	} else {
	                		final String[] words = str.split(" ");
	                		final int wordCount = words.length;

	                		// Start at index 0, in case value contains only 1 word
	                		for (int k = 0; k < wordCount; k++) {
	                			if (words[k].contains(prefixString)) {
	                				newValues.add(value);
	                				break;
	                			}
	                		}
	                	}
	                }

	                results.values = newValues;
	                results.count = newValues.size();
	            }

	            return results;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            //noinspection unchecked
	        	AssetsAdapter.this.clear();
	        	if (results.count > 0){
	        		for (Asset a: (Vector<Asset>)results.values){
	        			AssetsAdapter.this.add(a);
	        		}
	        		notifyDataSetChanged();
	        	}else{
	        		notifyDataSetInvalidated();
	        	}
	        	
	        }
	    }
	}
	
	/**
	 * Listeners are registered before the adapters are filled so that selecting the default
	 * employee goes through employeeSelectedListener; fillAssetAdapter is also called directly so
	 * a list is present at once.
	 */
	private void setupViews(){
		mSearchTextView = (EditText) findViewById(R.id.edit_search);
		mListAssets = (ListView) findViewById(R.id.list_assets);
		
		mSearchTextView.addTextChangedListener(filterTextWatcher);
		
		//Initialization of Employee Spinner 
		mSpinnerEmployee= (Spinner)findViewById(R.id.spinner_employee);
		
		mSpinnerEmployee.setOnItemSelectedListener(employeeSelectedListener);
		
		//Set the employee id of the currently Active Employee -- and make this the selected value on the spinner.
		selectedEmpId=ClockState.getInstance(this).getActiveEmployeeId();
		
		fillEmployeeAdapter();
		fillAssetAdapter();
		
		
	}
	
	/**
	 * Fetches the assets for selectedEmpId and installs a new adapter each time, discarding the
	 * previous adapter and its filter state.
	 */
	protected void fillAssetAdapter(){
			
		Vector<Asset> assets = AssetManager.getInstance(this).getAssetsEmpAsVector(selectedEmpId);
		assetsAdapter = new AssetsAdapter(EmployeeAssetActivity.this,R.layout.list_entry_small, assets);		
		
		mListAssets.setAdapter(assetsAdapter);	
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	
	/**
	 * Only the first call fetches employees and searches for the default employee. On later calls
	 * defaultIndex stays 0, so the placeholder is selected.
	 */
	protected void fillEmployeeAdapter(){
		int defaultIndex=0;
		//If we don't have a list of employees then lets retrieve them from the database
		if(employees==null)
		{
        	employees=EmployeeManager.getInstance(this).getEmployeeList();
			
			Employee emp0 = new Employee();
			emp0.setLastName("Select Employee ->");
			// The placeholder takes index 0, so real employees start at index 1.
			employees.add(0, emp0);
			
			//Determine the index of the default employee
			for(int i=0;i<employees.size();i++){
				// Example: with employees whose ids are 5 and 9 and selectedEmpId 9, the list
				// becomes placeholder, 5, 9 and the loop picks index 2. If nothing matches, the
				// placeholder at index 0 stays selected.
				Employee etemp=(Employee)employees.elementAt(i);					
				
				if(etemp.getEmployeeId()==selectedEmpId){
					defaultIndex=i;
					break;
				}
				
					
			}
				
		}
		
		//Set the custom layout for each item
		spinnerEmpAdapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_spinner_item,employees);
		spinnerEmpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerEmployee.setAdapter(spinnerEmpAdapter);
		
		mSpinnerEmployee.setSelection(defaultIndex);

	}
	
}
