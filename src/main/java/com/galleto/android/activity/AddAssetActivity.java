/*
 * Shows a tappable list of the current company's assets, starting from those returned for the
 * asset id passed in, narrowed by the job or employee mode the caller chose. Tapping an asset that
 * has children opens another instance of this activity for it, and tapping an asset without
 * children returns its id to the caller. Each nested instance passes the chosen id back up and
 * finishes, so the whole chain closes. A barcode scan fills the search box and, when an asset's
 * barcode matches, returns that asset at once. The map of which assets have children is built in
 * fillAssetAdapter and shared by the click handler and the adapter, so it must exist before any
 * row is shown or tapped.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.AssetManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.tc.IntentIntegrator;
import com.galleto.android.tc.IntentResult;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class AddAssetActivity extends Activity {

    /**
     * Request code for a nested instance of this activity; its result is forwarded in
     * onActivityResult.
     */
    private final static int ADD_ASSET_REQUEST = 0;
    public static final String ASSET_ID = "asset_id";
    public static final String PARENT_ID = "parent_id";
    public static final String MODE = "mode";
    public static final String IS_SHOW_ASSET = "is_show_asset";

    /**
     * In JOB_ASSET_MODE, assets without children are kept only when their job id is not above 0.
     * In JOB_ASSET_USE_MODE they are kept only when assigned to jobId, or always when jobId is -1.
     * EMP_MODE and GET_ASSET_MODE apply no job test.
     */
    public static final int JOB_ASSET_MODE = 0;
    public static final int JOB_ASSET_USE_MODE = 1;
    public static final int EMP_MODE = 2;
    public static final int GET_ASSET_MODE = 3;

    /**
     * Taken from the ASSET_ID extra and used as the starting point of the list; it stays 0 when
     * the extra is absent.
     */
    private int parrentAssetId = 0;
    /**
     * Set by a tap and read by startAddAssetActivity to build the nested intent.
     */
    private Asset selectedAsset = null;

    private int jobId = 0;
    private int empId = 0;

    private int mode = JOB_ASSET_MODE;

    private ListView mListAssets;
    private EditText mSearchTextView;
    /**
     * Static, so it holds the button of whichever instance ran setupViews last.
     */
    private static Button btnBarcode;

    private AssetsAdapter assetsAdapter;

    // Asset id -> whether the asset has child assets
    private HashMap<Integer, Boolean> relationMap;

    public AddAssetActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_asset);

        Bundle bundle = getIntent().getExtras();

        // Without extras the list starts from id 0 in JOB_ASSET_MODE with jobId 0.
        if (null != bundle) {
            parrentAssetId = bundle.getInt(ASSET_ID, 0);

            mode = bundle.getInt(MODE, JOB_ASSET_MODE);

            // PARENT_ID holds the job id in both job modes and the employee id in EMP_MODE;
            // GET_ASSET_MODE ignores it.
            if (mode == JOB_ASSET_MODE || mode == JOB_ASSET_USE_MODE)
                jobId = bundle.getInt(PARENT_ID, 0);

            else if (mode == EMP_MODE)
                empId = bundle.getInt(PARENT_ID, 0);

            else if(mode == GET_ASSET_MODE)
                setTitle("Set Asset");
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the watcher attached in setupViews.
        mSearchTextView.removeTextChangedListener(filterTextWatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupViews() {
        mSearchTextView = (EditText) this.findViewById(R.id.edit_search);
        mListAssets = (ListView) this.findViewById(R.id.list_assets);

        // The scan result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
        btnBarcode = (Button) findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(AddAssetActivity.this);
                integrator.addExtra("SAVE_HISTORY", false);
                integrator.initiateScan();
            }
        });

        mListAssets.setOnItemClickListener(listAssetsClickItemListener);
        mSearchTextView.addTextChangedListener(filterTextWatcher);

        // Runs after the views are found because it sets the adapter on mListAssets.
        fillAssetAdapter();
    }

    /**
     * Passes the same mode and PARENT_ID so the nested list applies the same filter one level
     * down.
     */
    protected void startAddAssetActivity() {
        Intent intent = new Intent(this, AddAssetActivity.class);
        if (selectedAsset != null)
            intent.putExtra(ASSET_ID, selectedAsset.getAssetId());

        intent.putExtra(MODE, mode);

        if (mode == JOB_ASSET_MODE || mode == JOB_ASSET_USE_MODE)
            intent.putExtra(PARENT_ID, jobId);
        else if (mode == EMP_MODE)
            intent.putExtra(PARENT_ID, empId);

        startActivityForResult(intent, ADD_ASSET_REQUEST);
    }

    private AdapterView.OnItemClickListener listAssetsClickItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parrent, View v, int position, long id) {
            Asset asset = (Asset) parrent.getItemAtPosition(position);
            selectedAsset = asset;

            // The selection is cleared right after launching because it is only needed to build
            // that intent; the nested instance's answer arrives in onActivityResult.
            if (relationMap.get(asset.getAssetId()) == true) {
                startAddAssetActivity();
                selectedAsset = null;
            } else {
                Intent intent = new Intent();
                intent.putExtra(ASSET_ID, selectedAsset.getAssetId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * The first pass maps every asset id to false, and the second marks each id that appears as
     * some asset's parent. Parent ids that belong to no listed asset are skipped by containsKey.
     * Example: A(id 1, parent 0) and B(id 2, parent 1) give {1: true, 2: false}.
     */
    private HashMap<Integer, Boolean> fillRelationsHashMap(Vector<Asset> assets) {
        HashMap<Integer, Boolean> relationMap = new HashMap<Integer, Boolean>();

        for (Asset asset : assets)
            relationMap.put(asset.getAssetId(), false);

        for (Asset asset : assets) {
            if (relationMap.containsKey(asset.getParentId()))
                relationMap.put(asset.getParentId(), true);
        }

        return relationMap;
    }

    /**
     * Filters in two passes: the first drops assets without children that fail the mode test, and
     * the second drops parents with no matching child or grandchild.
     */
    protected void fillAssetAdapter() {
        Vector<Asset> assets = AssetManager.getInstance(this).getAllAssetsAsVector(ClockState.getInstance(this).getCompanyId());
        relationMap = fillRelationsHashMap(assets);

        Vector<Asset> tempAssets = new Vector<Asset>();
        Vector<Asset> startAssets = AssetManager.getInstance(this).getRootAssetsAsVector(parrentAssetId, ClockState.getInstance(this).getCompanyId());

        for (int i = 0; i < startAssets.size(); ++i) {
            Asset asset = startAssets.elementAt(i);
            // Assets with children always pass this first step. Example in JOB_ASSET_USE_MODE with
            // jobId 7: a leaf assigned to 7 is kept and one assigned to 3 is dropped.
            boolean inJob = true;

            if (relationMap.get(asset.getAssetId()) == true)
                inJob = true;
            else if (mode == JOB_ASSET_MODE) {
                if (asset.getJobAssignedId() > 0)
                    inJob = false;
            } else if (mode == JOB_ASSET_USE_MODE) {
                if (!(asset.getJobAssignedId() == jobId || jobId == -1))
                    inJob = false;
            }

            if (inJob)
                tempAssets.add(asset);
        }

        // Keep parent assets only if a child or grandchild matches the mode
        Vector<Asset> realAssets = new Vector<Asset>();

        for (int i = 0; i < tempAssets.size(); i++) {
            Asset asset = tempAssets.elementAt(i);
            boolean inJob = false;

            // Looks at most two levels down: a child with no children of its own is tested
            // directly, a child with children is tested through its own children. A match deeper
            // than grandchildren is not seen. In EMP_MODE and GET_ASSET_MODE parents are always
            // kept.
            if (relationMap.get(asset.getAssetId()) == true
                    && (mode == JOB_ASSET_MODE || mode == JOB_ASSET_USE_MODE)) {
                inJob = false;

                // Each parent rescans the whole company list for its children, and each child that
                // has children rescans it again. The loops stop once a match sets inJob.
                for (int j = 0; j < assets.size() && inJob == false; j++) {
                    Asset ast = assets.elementAt(j);

                    if (ast.getParentId() == asset.getAssetId()) {
                        if (relationMap.get(ast.getAssetId()) == true) {
                            for (int k = 0; k < assets.size() && inJob == false; k++) {
                                Asset ts = assets.elementAt(k);

                                if (ts.getParentId() == ast.getAssetId()) {
                                    if (mode == JOB_ASSET_MODE) {
                                        if (ts.getJobAssignedId() == 0)
                                            inJob = true;
                                    } else if (mode == JOB_ASSET_USE_MODE) {
                                        if (ts.getJobAssignedId() == jobId || jobId == -1)
                                            inJob = true;
                                    }
                                }
                            }
                        } else {
                            if (ast.getJobAssignedId() == 0 && mode == JOB_ASSET_MODE) {
                                inJob = true;
                            } else if (mode == JOB_ASSET_USE_MODE) {
                                if (ast.getJobAssignedId() == jobId || jobId == -1)
                                    inJob = true;
                            }
                        }
                    }
                }

            } else
                inJob = true;

            if (inJob)
                realAssets.add(asset);
        }


        // relationMap goes to the adapter so rows can mark assets that have children.
        assetsAdapter = new AssetsAdapter(this, R.layout.list_entry_small, realAssets, relationMap);
        mListAssets.setAdapter(assetsAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every nested result finishes this instance too. On RESULT_OK only ASSET_ID is copied
        // upward, so an id chosen three levels down returns through each instance in turn.
        // RESULT_OK with no data finishes without setting a result.
        if (requestCode == ADD_ASSET_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    Intent intent = new Intent();
                    intent.putExtra(ASSET_ID, data.getIntExtra(ASSET_ID, 0));
                    setResult(RESULT_OK, intent);
                }
            } else
                setResult(RESULT_CANCELED, null);
            finish();
        }
        // Setting the text also runs the list filter through the watcher. The first asset whose
        // barcode matches, ignoring case, is returned with IS_SHOW_ASSET. With no match the
        // activity stays open on the filtered list.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = IntentIntegrator
                        .parseActivityResult(requestCode, resultCode, data);
                String barcode = scanResult.getContents();

                mSearchTextView.setText(barcode);
                // Moves the cursor to the end of the scanned text.
                mSearchTextView.setSelection(barcode.length());

                Vector<Asset> allAssetsAsVector = AssetManager.getInstance(this).getAllAssetsAsVector(ClockState.getInstance(this).getCompanyId());

                for (Asset asset : allAssetsAsVector) {
                    if (asset.getBarcode().equalsIgnoreCase(barcode)) {
                        Intent intent = new Intent();
                        intent.putExtra(ASSET_ID, asset.getAssetId());
                        intent.putExtra(IS_SHOW_ASSET, true);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Only a cancelled scan is reported; other result codes do nothing here.
                Toast toast = Toast.makeText(this, "Scan was Cancelled!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }

        // Reached for every request code, including after finish() above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ArrayAdapter works on the list it is given, and publishResults clears and refills it.
     * mAssets is a separate copy, so the full set stays available as the source for each new
     * filter.
     */
    private class AssetsAdapter extends ArrayAdapter<Asset> implements Filterable {

        private final LayoutInflater mInflater;
        private List<Asset> mAssets;
        private Filter mFilter;
        private HashMap<Integer, Boolean> keys;

        public AssetsAdapter(Context context, int textViewResourceId,
                             List<Asset> assets, HashMap<Integer, Boolean> values) {
            super(context, textViewResourceId, assets);
            keys = values;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mAssets = new Vector<Asset>(assets);
        }

        /**
         * Rows are reused through the ViewHolder stored in the view's tag. The ">" marker shows
         * that tapping the row opens a nested list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Asset asset = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_entry, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TextView item = holder.getItem();
            if (keys.get(asset.getAssetId()) == false)
                item.setText("");
            else
                item.setText(">");

            TextView description = holder.getDescription();
            description.setText(asset.getName());

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused for every later filter call.
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        private class ArrayFilter extends Filter {
            /**
             * An empty prefix restores a copy of the full list. Otherwise the prefix is lowercased
             * and searched in the lowercased name joined directly to the raw barcode. Because the
             * barcode is not lowercased, its uppercase letters never match. Example: name "Drill",
             * barcode "x9", typed "LX" gives "lx", which is found in "drillx9".
             */
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mAssets == null) {
                    mAssets = new Vector<Asset>();
                }

                if (prefix == null || prefix.length() == 0) {
                    Vector<Asset> list = new Vector<Asset>(mAssets);
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                    // The cast holds because mAssets is only ever assigned a Vector.
                    Vector<Asset> data = (Vector<Asset>) mAssets;
                    final int count = data.size();
                    final Vector<Asset> newValues = new Vector<Asset>(count);

                    for (int i = 0; i < count; i++) {
                        Asset value = data.get(i);
                        String dbInfo = value.getName().toLowerCase(Locale.getDefault()) + value.getBarcode();
                        if (dbInfo.contains(prefixString)) {
                            newValues.add(value);
                            continue;
                        }
                        String[] values = dbInfo.split(" ");

                        for (String s : values) {
                            if (s.contains(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is rebuilt from the results. An empty result invalidates the view
                // instead of notifying a change.
                clear();

                if (results.count > 0) {
                    Vector<Asset> values = (Vector<Asset>) results.values;
                    for (Asset value : values)
                        add(value);

                    notifyDataSetChanged();
                } else
                    notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Caches each row's two TextViews so findViewById runs at most once per view per row.
     */
    private class ViewHolder {
        private View mRow;
        private TextView description = null;
        private TextView item = null;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getDescription() {
            if (null == description)
                description = (TextView) mRow.findViewById(R.id.name_entry);
            return description;
        }

        public TextView getItem() {
            if (null == item)
                item = (TextView) mRow.findViewById(R.id.next_entry);
            return item;
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every edit, including the text set after a scan, reruns the filter with the full current
        // text.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            assetsAdapter.getFilter().filter(s);
        }
    };
}
