/*
 * Lets the user pick equipment from a parent/child hierarchy one level at a time, with a filtered
 * search box and an optional barcode scan that fills that box. Each instance lists the equipment
 * under currentEquipmentId, the id passed in the EQUIPMENT_ID extra. Rows whose equipment has
 * children show ">". Tapping such a row starts another instance of this activity for result, one
 * level deeper, passing the mode and the cost-code extras along. Tapping a row without children
 * returns its id: in GET_EQUIPMENT_MODE with its name, otherwise with the passed-through extras.
 * When a deeper level finishes, each level above forwards its result and finishes too, so the
 * whole chain closes.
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
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EquipmentManager;
import com.galleto.android.dbmodel.Equipment;
import com.galleto.android.tc.IntentIntegrator;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SetEquipmentActivity extends Activity {
    public static final String EQUIPMENT_NAME = "equipment_name";
    public static final String EQUIPMENT_ID = "equipment_id";
    /**
     * Request code for the nested instance started by startSetEquipmentActivity; onActivityResult
     * tells it apart from the barcode scanner's request code.
     */
    private static final int SET_EQUIPMENT_REQUEST = 0;
    /**
     * Values for the EQUIPMENT_MODE extra; the click handler treats GET_EQUIPMENT_MODE specially,
     * and every other value, including 0 when the extra is absent, goes to returnToCostCode.
     */
    public static final int CLOCK_EQUIPMENT_MODE = 1;
    public static final int GET_EQUIPMENT_MODE = 2;
    public static final String EQUIPMENT_MODE = "equipment_mode";
    private static final String REMEMBED_EQUIPMENT_ID = "remembed_equipment_id";
    private ListView mListEquipment;
    private TextView mSearchTextView;
    private Button btnScanBarCode;

    private EquipmentAdapter equipmentListAdapter;
    /**
     * Maps each equipment id of the company to true when at least one other equipment names it as
     * parent; built by fillRelationsHashMap and shared with the adapter.
     */
    private HashMap<Integer, Boolean> relationMap;

    /**
     * Written to the saved-instance Bundle in onSaveInstanceState and read back in onCreate.
     */
    private int remembedCurrentEquipmentId = 0;
    /**
     * Parent id whose children this instance lists; stays 0 when the Intent has no extras.
     */
    private int currentEquipmentId = 0;
    /**
     * Id of the tapped parent row, handed to the nested instance by startSetEquipmentActivity.
     */
    private int equipmentId;

    private int setEquipmentMode;


    private boolean isSignatureApproved = false;
    /**
     * Stays -1 only when the Intent has no extras; otherwise getInt yields 0 for a missing key.
     */
    private int costCodeId = -1;
    private int clockMode;

    private final AdapterView.OnItemClickListener listJobClickItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the user clicked on list[position]
            final Equipment equipment = (Equipment) parent.getItemAtPosition(position);

            // A true entry means the tapped equipment has children, so the picker descends a level
            // instead of returning a choice.
            if (relationMap.get(equipment.getEquipmentId())) {
                equipmentId = equipment.getEquipmentId();
                startSetEquipmentActivity();
            }
            else {
                // GET_EQUIPMENT_MODE returns the id and name; any other mode returns the id
                // together with the signature, cost code and clock mode extras.
                switch (setEquipmentMode) {
                    case GET_EQUIPMENT_MODE:
                        setEquipment(equipment);
                        break;
                    default:
                        if (setEquipmentMode != GET_EQUIPMENT_MODE) {
                            returnToCostCode(equipment.getEquipmentId());
                        }
                        break;
                }
            }
        }
    };

    private final TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit re-filters the list by equipment name; this also runs when a barcode scan
            // writes into the search box.
            equipmentListAdapter.getFilter().filter(s);
        }
    };


    @Override
    protected void onCreate(Bundle icicle) {
        MainActivity.updateLocal(this);

        super.onCreate(icicle);

        setContentView(R.layout.set_assets);

        // Restores the saved value when the activity is recreated.
        if (icicle != null) {
            this.remembedCurrentEquipmentId = icicle.getInt(REMEMBED_EQUIPMENT_ID);
        }

        // Each getInt here yields 0 and getBoolean yields false when the key is absent from the
        // extras.
        final Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.currentEquipmentId = extras.getInt(SetEquipmentActivity.EQUIPMENT_ID);
            this.setEquipmentMode = extras.getInt(SetEquipmentActivity.EQUIPMENT_MODE);
            this.isSignatureApproved = extras.getBoolean("signature_approved");
            this.costCodeId = extras.getInt("costCodeId");
            this.clockMode = extras.getInt("cost_code_mode");
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mSearchTextView.removeTextChangedListener(filterTextWatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(REMEMBED_EQUIPMENT_ID, this.remembedCurrentEquipmentId);
    }


    private void setupViews() {
        final ClockState clockState = ClockState.getInstance(this);

        this.mSearchTextView = (TextView) this.findViewById(R.id.edit_search);
        this.mListEquipment = (ListView) this.findViewById(R.id.list_company);
        this.btnScanBarCode = (Button) this.findViewById(R.id.btnScanBarcode);

        // The scan button shows only when ClockState enables barcodes for assets; INVISIBLE keeps
        // the button's space in the layout.
        if (!clockState.isEnableBarcodeForAsset()) {
            btnScanBarCode.setVisibility(View.INVISIBLE);
        } else {
            this.btnScanBarCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    IntentIntegrator integrator = new IntentIntegrator(SetEquipmentActivity.this);
                    // The scanner's answer comes back through onActivityResult under
                    // IntentIntegrator.REQUEST_CODE.
                    integrator.initiateScan();
                }
            });
        }
        this.mListEquipment.setOnItemClickListener(this.listJobClickItemListener);
        this.mSearchTextView.addTextChangedListener(this.filterTextWatcher);
        this.fillAdapter(currentEquipmentId);
    }

    /**
     * Works in two passes so the order of the list does not matter. Example: A(id 1, parent 0) and
     * B(id 2, parent 1) first give {1:false, 2:false}. B's parent 1 is then set to true. A's
     * parent 0 is not a key and is skipped, giving {1:true, 2:false}.
     */
    private HashMap<Integer, Boolean> fillRelationsHashMap(Vector<Equipment> equipmentsInVector) {
        HashMap<Integer, Boolean> relations = new HashMap<Integer, Boolean>();

        for (Equipment e : equipmentsInVector) {
            relations.put(e.getEquipmentId(), false);
        }

        for (Equipment e : equipmentsInVector) {
            if (relations.containsKey(e.getParentId())) {
                relations.put(e.getParentId(), true);
            }
        }
        return relations;
    }

    /**
     * Result for GET_EQUIPMENT_MODE: the equipment's id and its name.
     */
    protected void setEquipment(Equipment equipment) {
        Intent returnIntent = new Intent();


        returnIntent.putExtra(SetEquipmentActivity.EQUIPMENT_ID, equipment.getEquipmentId());
        returnIntent.putExtra(SetEquipmentActivity.EQUIPMENT_NAME, equipment.getName());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Result for the other modes: the chosen id plus the signature, clock mode and cost code
     * values this instance received, so the caller gets back what it passed in.
     */
    protected void returnToCostCode(int equipmentId) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("signature_approved", isSignatureApproved);
        returnIntent.putExtra("cost_code_mode", clockMode);
        returnIntent.putExtra("costCodeId", costCodeId);

        returnIntent.putExtra(SetEquipmentActivity.EQUIPMENT_ID, equipmentId);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    protected void startSetEquipmentActivity() {
        // A new instance of this same activity shows the next level down.
        Intent intent = new Intent(SetEquipmentActivity.this, SetEquipmentActivity.class);
        // The id and mode are passed down a level, along with the signature, cost code and clock
        // mode extras so the deeper level can return them.
        intent.putExtra(SetEquipmentActivity.EQUIPMENT_ID, this.equipmentId);
        intent.putExtra(SetEquipmentActivity.EQUIPMENT_MODE, this.setEquipmentMode);
        intent.putExtra("signature_approved", this.isSignatureApproved);
        intent.putExtra("costCodeId", this.costCodeId);
        intent.putExtra("cost_code_mode", this.clockMode);
        startActivityForResult(intent, SetEquipmentActivity.SET_EQUIPMENT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A nested instance answered. On RESULT_OK its data Intent becomes this level's result
        // unchanged. This level finishes in both cases, and without a set result the caller sees
        // RESULT_CANCELED, so backing out of a deeper level also closes this one.
        if (requestCode == SET_EQUIPMENT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            }
            this.finish();
        } else          if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Puts the scanned text in the search box; the text watcher then filters the list
                // to matching names.
                String contents = IntentIntegrator.parseActivityResult(requestCode, resultCode, data).getContents();
                mSearchTextView.setText(contents);
            }
        }
    }

    protected void fillAdapter(int newRemembedCurrentEquipmentId) {
        EquipmentManager equipments = EquipmentManager.getInstance(this);
        Vector<Equipment> equipmentsInVector;


        this.remembedCurrentEquipmentId = newRemembedCurrentEquipmentId;


        final int companyId = ClockState.getInstance(this).getCompanyId();
        // Loads the equipment under the current level for the company from ClockState.
        equipmentsInVector = equipments.getRootEquipmentsCursorAsVector(currentEquipmentId, companyId);


        // An empty level cancels back to the caller. finish() does not leave this method, so the
        // relation map and adapter are still built.
        if (equipmentsInVector.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // The relation map is built from all of the company's equipment, not only this level, so a
        // row is marked as a parent even when its children are not listed here.
        Vector<Equipment> equipmentAll = equipments.getAllEquipmentAsVector(companyId);

        this.relationMap = fillRelationsHashMap(equipmentAll);

        this.equipmentListAdapter = new EquipmentAdapter(this, R.layout.list_entry, equipmentsInVector, this.relationMap);
        this.mListEquipment.setAdapter(this.equipmentListAdapter);
    }

    private class EquipmentAdapter extends ArrayAdapter<Equipment> implements Filterable {
        /**
         * Same map object as relationMap, consulted in getView to mark rows that have children.
         */
        private final HashMap<Integer, Boolean> keys;
        /**
         * Full list for this level that each filter pass starts from; it is a copy because clear()
         * in publishResults empties the list ArrayAdapter works on.
         */
        private List<Equipment> mEquipments;
        private final LayoutInflater mInflater;
        private Filter mFilter = null;

        public EquipmentAdapter(Context context, int textViewResourceId,
                                List<Equipment> objects, HashMap<Integer, Boolean> relationKeys) {
            super(context, textViewResourceId, objects);
            this.keys = relationKeys;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mEquipments = new Vector<Equipment>(objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Equipment equipment = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_entry, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TextView item = holder.getItem();



            // The Boolean is unboxed; a true value shows ">" so the user can see the row opens
            // another level.
            if (!this.keys.get(equipment.getEquipmentId())) {
                item.setText("");
            } else {
                item.setText(">");
            }

            holder.getDescription().setText(equipment.getName());

            return convertView;
        }

        public Filter getFilter() {
            if (this.mFilter == null) {
                this.mFilter = new ArrayFilter();
            }

            return this.mFilter;
        }

        private class ArrayFilter extends Filter {

            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                // Replaces a null source with an empty Vector, so the cast and loop below always
                // have a list to work on.
                if (mEquipments == null) mEquipments = new Vector<Equipment>();

                if (prefix != null && prefix.length() != 0) {
                    String prefixString = prefix.toString().toLowerCase();

                    Vector<Equipment> equipments = (Vector<Equipment>) mEquipments;

                    final int count = equipments.size();
                    final Vector<Equipment> newValues = new Vector<Equipment>(count);

                    for (int i = 0; i < count; i++) {
                        final Equipment equipment = equipments.get(i);
                        // Matching is on the lowered equipment name; for example "Drill Press"
                        // matches a typed "PRESS" because "drill press" contains "press".
                        final String valueText = equipment.getName().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.contains(prefixString)) {
                            newValues.add(equipment);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].contains(prefixString)) {
                                    newValues.add(equipment);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                } else {
                    // An empty or null query returns a copy of this level's full list, restoring
                    // every row.
                    Vector<Equipment> equipments = new Vector<Equipment>(mEquipments);
                    results.values = equipments;
                    results.count = equipments.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clears the visible rows and refills them from the filter result; mEquipments
                // keeps the full list for the next pass.
                EquipmentAdapter.this.clear();

                if (results.count > 0) {
                    for (Equipment equipment : (Vector<Equipment>) results.values) {
                        EquipmentAdapter.this.add(equipment);
                    }

                    notifyDataSetChanged();
                } else {
                    // No matches: the list is reported invalid instead of changed.
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    /**
     * Caches the name view and the next_entry view of one row after the first lookup of each. In
     * this activity next_entry carries the ">" marker.
     */
    private class ViewHolder {
        private TextView description = null;
        private TextView item = null;
        private final View mRow;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getDescription() {
            if (description == null) {
                description = (TextView) mRow.findViewById(R.id.name_entry);
            }
            return (description);
        }

        public TextView getItem() {
            if (item == null) {
                item = (TextView) mRow.findViewById(R.id.next_entry);
            }
            return (item);
        }


    }
}
