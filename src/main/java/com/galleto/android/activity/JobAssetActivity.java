/*
 * Shows the assets of the current job in two tabs. One tab holds the location's assets, and typing
 * in the search box filters it. The other holds asset-usage records: those of the job alone, or of
 * every job, depending on the company's location-restriction flag. The job is read from the clock
 * state on create and can be changed through the job picker, after which both lists are rebuilt.
 * Picking an asset on the add screen stores a dated usage record tied to the job, and tapping a
 * usage opens its info screen. Each rebuild replaces the adapter, so the search filter and the row
 * highlights always act on the current adapter.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.galleto.android.db.AssetManager;
import com.galleto.android.db.AssetUseManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.Job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class JobAssetActivity extends Activity {
	
	/**
	 * Request codes that tell onActivityResult which child screen has returned; each code has its
	 * own branch there.
	 */
	private static final int ADD_ASSET_USE_REQUEST = 0; 
	private static final int EDIT_ASSET_USE_REQUEST = 1;
	private static final int SET_JOB_REQUEST = 2; 
	private static final int ADD_ASSET_REQUEST = 3; 
	
	private Button mButtonAddAssetUse;
	private Button mButtonSetJob;
	private TextView mSearchTextView;
	private ListView mListAssetUse;
	private ListView mListAsset;

	/**
	 * Static, so every instance of this activity in the process shares it, though each onCreate
	 * resets it from the clock state in setupViews.
	 */
	private static int selectedJobId;
	/**
	 * The usage row last tapped or just created; AssetUseAdapter draws the row with the same asset
	 * id in blue.
	 */
	private Asset selectedAssetUse;
	/**
	 * The location asset last tapped or just assigned; AssetAdapter draws the matching row in
	 * blue.
	 */
	private Asset selectedAsset;
	
	/**
	 * Replaced on every fillAssetAdapter, which is why the search watcher fetches the filter from
	 * this field on each keystroke.
	 */
	private AssetAdapter assetAdapter;
	private AssetUseAdapter assetUseAdapter;
	private TabHost mTabHost;

	
	protected void onCreate(Bundle savedInstanceState) {
    	MainActivity.updateLocal(this);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_asset);
        
        setupViews();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	// Unhooks the watcher so the text view stops calling into this activity once it is gone.
    	mSearchTextView.removeTextChangedListener(filterTextWatcher);
    }

    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    private OnClickListener buttonAddAssetUseClickListener = new OnClickListener() {
		public void onClick(View v) {
			addAssetUseHandler();
		}
	};
	
	private OnClickListener buttonSetJobClickListener = new OnClickListener() {
		public void onClick(View v) {
			jobSetHandler();
		}
	};
	
	private OnItemClickListener listAssetUseClickItemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			Asset item = (Asset)parent.getItemAtPosition(position);
			selectedAssetUse = item;
			editAssetUseHandler();
		}
	};
	
	private OnItemClickListener listAssetClickItemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			Asset item = (Asset)parent.getItemAtPosition(position);
			selectedAsset = item;
		}
	};

	private OnTabChangeListener tabChangedListener = new OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// The ids match the tab specs made in setupViews; each switch reloads that tab's list
			// from the database.
			if(tabId.equals("tag1")) {// Location Assets tab..
				fillAssetAdapter();		    	
			}
			else{ // Asset Usage tab..
				fillAssetUseAdapter();
			}
		}
	};
    private TextWatcher filterTextWatcher = new TextWatcher() {

    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		// Only the Location Assets list is filtered; the usage list ignores the search text.
    		assetAdapter.getFilter().filter(s);
        }

    	public void afterTextChanged(Editable s) {}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    };
    private void setupViews() {
		mSearchTextView = (TextView)findViewById(R.id.edit_search);
		mSearchTextView.addTextChangedListener(filterTextWatcher);
		
		mListAsset = (ListView)findViewById(R.id.list_asset);
		mListAsset.setOnItemClickListener(listAssetClickItemListener);
		
		mListAssetUse = (ListView)findViewById(R.id.list_asset_use);
		mListAssetUse.setOnItemClickListener(listAssetUseClickItemListener);
		
		mButtonSetJob = (Button)findViewById(R.id.button_set_job);
		mButtonSetJob.setOnClickListener(buttonSetJobClickListener);
		
		mButtonAddAssetUse = (Button)findViewById(R.id.button_new_asset_use);
		mButtonAddAssetUse.setOnClickListener(buttonAddAssetUseClickListener);		
		
		// TabHostJob setup..
		mTabHost = (TabHost)findViewById(R.id.tabhostJob);
		// A TabHost found by id needs setup() before any tab is added.
		mTabHost.setup();
		TabSpec spec1 = mTabHost.newTabSpec("tag1");
		spec1.setContent(R.id.tab1);
		spec1.setIndicator("Location Assets");

		mTabHost.addTab(spec1);

		spec1 = mTabHost.newTabSpec("tag2");
		spec1.setContent(R.id.tab2);
		spec1.setIndicator("Assets Usage");

		mTabHost.addTab(spec1);
		// The tab is set before the change listener is attached, so this produces no callback, and
		// the two fill calls below do the first load.
		mTabHost.setCurrentTab(0);
		
		selectedJobId = ClockState.getInstance(this).getJobId();
        // An id of 0 or less means no job is set, so the button keeps its layout text.
        if(selectedJobId > 0){
        	mButtonSetJob.setText(JobManager.getInstance(this).findJobNameById(selectedJobId, true));
        }
        
		fillAssetUseAdapter();
		fillAssetAdapter();
		
		mTabHost.setOnTabChangedListener(tabChangedListener);    	
    }
    
    /**
     * Opens the info screen for the tapped usage. loc_id carries the job id when the company
     * honors location restrictions, and -1 otherwise.
     */
    private void editAssetUseHandler () {
    	if (selectedAssetUse != null) {
			Intent intent = new Intent(this, AssetInfoActivity.class);
			intent.putExtra("asset_id", selectedAssetUse.getAssetId());

			Company company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
			if (company.honorLocationRestrictions == 1) {
				intent.putExtra("loc_id", selectedJobId);
			} else {
				intent.putExtra("loc_id", -1);
			}
			 
			startActivityForResult(intent, EDIT_ASSET_USE_REQUEST);
		}
    }
    
	/**
	 * Opens the asset picker in mode 1. When restrictions are honored and no job is set (id of 0
	 * or less), no screen opens; otherwise parent_id is the job id or -1.
	 */
	protected void addAssetUseHandler() {
		Company company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());

		Intent intent = new Intent(this, AddAssetActivity.class);
		intent.putExtra("mode", 1);
		
		if (company.honorLocationRestrictions == 1) {
			if (selectedJobId > 0) {
				intent.putExtra("parent_id", selectedJobId);
				startActivityForResult(intent, ADD_ASSET_USE_REQUEST);			
			}
		} else {
			intent.putExtra("parent_id", -1);
			startActivityForResult(intent, ADD_ASSET_USE_REQUEST);
		}
	}

    /**
     * Opens the job picker in mode 2; its result comes back as the "id" extra under
     * SET_JOB_REQUEST.
     */
    protected void jobSetHandler(){
		Intent intent = new Intent(this, SetJobActivity.class);
		intent.putExtra("job_mode", 2);
		startActivityForResult(intent, SET_JOB_REQUEST); 
    }

    /**
     * Loads the job's assets into a fresh adapter, so the new list starts unfiltered whatever text
     * is in the search box.
     */
    protected void fillAssetAdapter() {
		Vector<Asset> entryArray = AssetManager.getInstance(this).getAssetsJobAsVector(selectedJobId);

		assetAdapter = new AssetAdapter(this, R.layout.list_entry_small, entryArray);
		mListAsset.setAdapter(assetAdapter);
	}

	/**
	 * With restrictions honored, only the current job's usage records load; otherwise every record
	 * loads regardless of job.
	 */
	protected void fillAssetUseAdapter() {		
		Company company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
		
		// Both branches below replace this empty vector.
		Vector<Asset> entryArray = new Vector<Asset>();
		if (company.honorLocationRestrictions == 1) {
			entryArray = AssetUseManager.getInstance(this).getJobAssetsAsVector(selectedJobId);
		} else {
			entryArray = AssetUseManager.getInstance(this).getAllAssetsAsVector();
		}

		assetUseAdapter = new AssetUseAdapter(this, R.layout.list_entry_small, entryArray);
		mListAssetUse.setAdapter(assetUseAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new job renames the button and rebuilds both tabs for it.
		if(requestCode == SET_JOB_REQUEST && resultCode == Activity.RESULT_OK) {
			int id = data.getIntExtra("id",0);
			Job job = JobManager.getInstance(this).findJobById(id);
			mButtonSetJob.setText(job.getName());
			selectedJobId = id;
			fillAssetAdapter();
			fillAssetUseAdapter();
		}
		if(requestCode == ADD_ASSET_USE_REQUEST && resultCode == Activity.RESULT_OK) {
			// Missing extras read as 0.
			int id = data.getIntExtra("asset_id", 0);
			Asset asset = AssetManager.getInstance(this).findAssetById(id);
			if(asset != null) {
				// Stamps the usage with today's date. Calendar.MONTH is zero-based, and
				// AssetUseAdapter passes the stored month back to Calendar.set, so the value
				// round-trips.
				Calendar c = Calendar.getInstance();

				asset.setYear((short)c.get(Calendar.YEAR));
				asset.setMonth((short)c.get(Calendar.MONTH));
				asset.setDay((short)c.get(Calendar.DAY_OF_MONTH));
				asset.setJobAssignedId(selectedJobId);
				// The usage's parent id is the source asset's id, which is what
				// findAssetByParentID(id) uses below to fetch the new record.
				asset.setParentId(asset.getAssetId());
				
				AssetUseManager.getInstance(this).addAssetData(asset);
				fillAssetUseAdapter();
				// When the picker asks for it, the new usage is selected and its info screen opens
				// at once.
				boolean showAssetUsage = data.getBooleanExtra("is_show_asset", false);
				if (showAssetUsage) {
					Asset temp = AssetUseManager.getInstance(this).findAssetByParentID(id);
					selectedAssetUse = temp;

					editAssetUseHandler();
				}
			}
		}
		// Refreshes on any result code, since the info screen may have changed or removed the
		// record.
		if(requestCode == EDIT_ASSET_USE_REQUEST){
			fillAssetUseAdapter();
		}
		// Assigns the returned asset to the current job, saves it and marks it selected before the
		// list is rebuilt.
		if(requestCode == ADD_ASSET_REQUEST && resultCode == Activity.RESULT_OK) {
			int id = data.getIntExtra("asset_id", 0);
			Asset asset = AssetManager.getInstance(this).findAssetById(id);
			if(asset != null) {
				asset.setJobAssignedId(selectedJobId);
				AssetManager.getInstance(this).updateAssetData(asset);
				selectedAsset = asset;

			}
			fillAssetAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Adapter for the Location Assets list. The base ArrayAdapter works on the list passed in,
	 * which the filter clears and refills, while mAssets keeps the full set.
	 */
	private class AssetAdapter extends ArrayAdapter<Asset> implements Filterable{

		private final LayoutInflater mInflater;		
        private List<Asset> mAssets;
        private Filter mFilter;
		
		public AssetAdapter(Context context, int textViewResourceId, List<Asset> assets) {
			super(context, textViewResourceId, assets);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A separate copy, so clear() in publishResults empties only the displayed list and
			// later filters still start from every asset.
			mAssets = new Vector<Asset>(assets);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Asset entry = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_entry_small, null);
                convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			TextView item = holder.getItem();
			// The row's secondary text is blanked; only the name shows.
			item.setText("");
			
			TextView description = holder.getDescription();
			description.setText(entry.getName());
			// With no selection the text color is left as it is.
			if (selectedAsset != null){
				
				if (entry.getAssetId() == selectedAsset.getAssetId()) {
					description.setTextColor(Color.BLUE);
				} else {
					description.setTextColor(Color.BLACK);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Built lazily and reused by every filter call on this adapter.
		 */
		public Filter getFilter(){
			if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
		}
		
		
		
		private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Filter runs this method on its own worker thread, away from the UI.
                FilterResults results = new FilterResults();

                if (mAssets == null) {
                	mAssets = new Vector<Asset>();
                }

                // An empty or null query yields a copy of every asset.
                if (prefix == null || prefix.length() == 0) {
                    List<Asset> list = new Vector<Asset>(mAssets);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Both sides are lowercased with the default locale, so the match ignores
                    // case: query "pump" keeps "Water Pump 2" because "water pump 2" contains it.
                    String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                    Vector<Asset> allValues = (Vector<Asset>) mAssets;
                    int count = allValues.size();

                    Vector<Asset> newValues = new Vector<Asset>(count);

                    for (int i = 0; i < count; i++) {
                        Asset asset = allValues.get(i);
                        String valueText = asset.getName().toLowerCase(Locale.getDefault());

                        // First match against the whole, non-splitted value
                        if (valueText.contains(prefixString)) {
                           
                        	newValues.add(asset);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].contains(prefixString)) {
                                    newValues.add(asset);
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
                // Runs on the UI thread. The displayed list is emptied and refilled from the
                // results, and mAssets stays untouched.
                clear();

                if (results.count > 0) {
                	Vector<Asset> newEntryArray = (Vector<Asset>) results.values;
                    int count = newEntryArray.size();

                    for (int i = 0; i < count; i++) {
                        final Asset asset = newEntryArray.get(i);

                        add(asset);
                    }
                    notifyDataSetChanged();
                } else { 
                    // With no matches the list is left empty and the view is told its data is
                    // invalid.
                    notifyDataSetInvalidated();
                }
            }
        }
 
		
		
	}

	/**
	 * Adapter for the Asset Usage list. Its filter and copy of the full set work exactly as in
	 * AssetAdapter; its rows show a date as well as the name.
	 */
	private class AssetUseAdapter extends ArrayAdapter<Asset> implements Filterable{

		private final LayoutInflater mInflater;		
        private List<Asset> mAssets;
        private Filter mFilter;
		
		public AssetUseAdapter(Context context, int textViewResourceId, List<Asset> assets) {
			super(context, textViewResourceId, assets);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAssets = new Vector<Asset>(assets);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Asset entry = getItem(position);
			if (convertView == null) {
				// Uses the usage row layout, whose ids ViewHolderUse looks up.
				convertView = mInflater.inflate(R.layout.list_entry_ussage_assets, null);
                convertView.setTag(new ViewHolderUse(convertView));
			}
			ViewHolderUse holder = (ViewHolderUse) convertView.getTag();
			
			TextView assetSetDate = holder.getItem();
			assetSetDate.setTextColor(android.graphics.Color.BLACK);
			// A year above 0 means a date has been stamped on the record.
			if(entry.getYear()>0) {
				Calendar asetSetDate = Calendar.getInstance();
				// The stored month is zero-based, matching what Calendar.set expects.
				asetSetDate.set(entry.getYear(), entry.getMonth(), entry.getDay());
				
				// Shows a two-digit day, a short month name and a four-digit year in the device
				// locale.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
				assetSetDate.setText(sdf.format(asetSetDate.getTime()));
				if (selectedAssetUse != null){
					if (entry.getAssetId() == selectedAssetUse.getAssetId()) {
						assetSetDate.setTextColor(android.graphics.Color.BLUE);
					}
				}
			}
			else{
				// Undated records show a red prompt in place of the date.
				assetSetDate.setText(getResources().getString(R.string.set_date_));
				assetSetDate.setTextColor(android.graphics.Color.RED);
			}
			
			TextView description = holder.getDescription();
			description.setText(entry.getName());
			if (selectedAssetUse != null){
				if (entry.getAssetId() == selectedAssetUse.getAssetId()) {
					description.setTextColor(Color.BLUE);
				} else {
					description.setTextColor(Color.BLACK);
				}
			}
			
			return convertView;
		}
		
		public Filter getFilter(){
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

                if (prefix == null || prefix.length() == 0) {
                    List<Asset> list = new Vector<Asset>(mAssets);
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                    Vector<Asset> allValues = (Vector<Asset>) mAssets;
                    int count = allValues.size();

                    Vector<Asset> newValues = new Vector<Asset>(count);

                    for (int i = 0; i < count; i++) {
                        Asset asset = allValues.get(i);
                        String valueText = asset.getName().toLowerCase(Locale.getDefault());

                        // First match against the whole, non-splitted value
                        if (valueText.contains(prefixString)) {
                           
                        	newValues.add(asset);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].contains(prefixString)) {
                                    newValues.add(asset);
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
                clear();

                if (results.count > 0) {
                	Vector<Asset> newEntryArray = (Vector<Asset>) results.values;
                    int count = newEntryArray.size();

                    for (int i = 0; i < count; i++) {
                        final Asset asset = newEntryArray.get(i);

                        add(asset);
                    }
                    notifyDataSetChanged();
                } else { 
                    notifyDataSetInvalidated();
                }
            }
        }
 
		
		
	}
	/**
	 * Sits in a recycled row's tag and caches the two text views, each looked up once on first
	 * use.
	 */
	private class ViewHolder {
		
		private TextView description = null;
		private TextView item = null;
		private View mRow;
		
		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView getDescription() {
			if (description == null) {
				description = (TextView)mRow.findViewById(R.id.name_entry_small);
			}
			return description;
		}

		public TextView getItem() {
			if (item == null) {
				item = (TextView)mRow.findViewById(R.id.next_entry_small);
			}
			return item;
		}

		
		
	}
/**
 * Same lazy cache as ViewHolder, for the usage row's name and date views.
 */
private class ViewHolderUse {
		
		private TextView description = null;
		private TextView item = null;
		private View mRow;
		
		public ViewHolderUse(View row) {
			mRow = row;
		}

		public TextView getDescription() {
			if (description == null) {
				description = (TextView)mRow.findViewById(R.id.name_asset);
			}
			return description;
		}

		public TextView getItem() {
			if (item == null) {
				item = (TextView)mRow.findViewById(R.id.date_asset);
			}
			return item;
		}

		
		
	}
}
