/*
 * A screen for picking one entry from each of up to three company-defined custom lists, which it
 * then returns to the caller. onCreate reads pass-through values (cost code mode and id, signature
 * flag, equipment id) and optional job, employee and preselected ids from the intent. Missing job
 * and employee fall back to ClockState, and missing selections fall back to the employee's
 * defaults; with no employee it cancels at once. fillCustomListAdapters hides unused lists, sizes
 * the rest by layout weight and rebuilds all three adapters, both at setup and after every item
 * click. Accept, cancel and the auto-skip path all echo the pass-through extras, and accept also
 * adds the selected ids and names.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.CustomList;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.util.FixedValues;

import java.util.List;
import java.util.Vector;

public class SetCustomListsActivity extends Activity {

	/**
	 * Optional; when it is 0 or absent, the active employee from ClockState is used.
	 */
	public static final String EMP_ID = "emp_id";
	/**
	 * Filled only by a click in the matching list, so an id that came from the intent or an
	 * employee default is returned with a null name.
	 */
	public static final String CL1_STR = "cl1_str";
	public static final String CL2_STR = "cl2_str";
	public static final String CL3_STR = "cl3_str";

	/**
	 * Serves as both an input preselection and an output key; 0 means nothing is selected.
	 */
	public static final String CL1_ID = "cl1_id";

	public static final String CL2_ID = "cl2_id";

	public static final String CL3_ID = "cl3_id";

	/**
	 * When it is 0 or absent, onCreate uses ClockState's temporary job id.
	 */
	public static final String JOB_ID = "job_id";

	// selection lists

	private ListView mlistView1;
	private ListView mlistView2;
	private ListView mlistView3;

	private View div1;
	private View div2;
	
	private LinearLayout mlinearLayout1;
	private LinearLayout mlinearLayout2;
	private LinearLayout mlinearLayout3;

	// buttons
	private Button mbuttonAccept;
	private Button mbuttonCancel;
	private TextView mLabelCustomList1;
	private TextView mLabelCustomList2;
	private TextView mLabelCustomList3;

	private int cl1_id;
	private int cl2_id;
	private int cl3_id;
	private int equipmentId;
	private boolean isSignatureApproved;
	private String cl1_str;
	private String cl2_str;
	private String cl3_str;
	/**
	 * This value and the cost code id, signature flag and equipment id are not used here; every
	 * result echoes them back unchanged.
	 */
	private int mode;
	private int currentCostCodeId;


	/**
	 * Loaded only for lists that are shown. Hidden lists stay empty, and that emptiness feeds the
	 * skip test and the layout-weight step.
	 */
	private Vector<CustomList> customList1Data = new Vector<CustomList>();
	private Vector<CustomList> customList2Data = new Vector<CustomList>();
	private Vector<CustomList> customList3Data = new Vector<CustomList>();
	private int currentJobId = 0;
	/**
	 * Must be non-null once onCreate passes its check, because fillCustomListAdapters dereferences
	 * it without testing.
	 */
	private Employee currentEmp = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);

		System.out.println("CustomLists: onCreate ");

		Bundle extras = getIntent().getExtras();
		int empId = 0;
		if (extras != null ){
			mode = extras.getInt("cost_code_mode");
			currentCostCodeId = extras.getInt("costCodeId");
			isSignatureApproved =  extras.getBoolean("signature_approved");
			equipmentId =  extras.getInt("equipment_id");
			currentJobId = extras.getInt(JOB_ID,0);
			empId = extras.getInt(EMP_ID,0);
			cl1_id = extras.getInt(CL1_ID,0);
			cl2_id = extras.getInt(CL2_ID,0);
			cl3_id = extras.getInt(CL3_ID,0);
		}
		// A caller-supplied job takes priority over the job held in ClockState.
		if (currentJobId == 0) {
			ClockState clockState= ClockState.getInstance(this);
			currentJobId = clockState.getTempJobId();
		}

		if (empId == 0) {
			currentEmp = EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());	
		} else {
			currentEmp = EmployeeManager.getInstance(this).findEmployeeById(empId);
		}
		if (currentEmp != null) {
			// Only zero ids are replaced, so selections passed in the intent win over the
			// employee's defaults.
			if (cl1_id == 0) {
				cl1_id = currentEmp.getDefaultCustList1();
			}
			if (cl2_id == 0) {
				cl2_id = currentEmp.getDefaultCustList2();
			}
			if (cl3_id == 0) {
				cl3_id = currentEmp.getDefaultCustList3();
			}
		} else {
			// Returning before setContentView keeps setupViews from running without an employee.
			cancelHandler();
			return;
		}

		setContentView(R.layout.set_custom_lists);
		setupViews();
	}

	@Override
	public void onBackPressed() {
		// Back produces the same canceled result as the Cancel button, so the caller still
		// receives the pass-through extras.
		cancelHandler();
	}


	/**
	 * Setup listeners and display elements.
	 */
	private void setupViews() {	

		mbuttonAccept = (Button) findViewById(R.id.buttonAccept);
		mbuttonAccept.setBackgroundColor(Color.parseColor("#2d9b47"));
		
		mbuttonCancel = (Button) findViewById(R.id.buttonCancel);
		mbuttonCancel.setBackgroundColor(Color.parseColor("#e11e26"));
		
		mlinearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		mlinearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		mlinearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		div1 = (View) findViewById(R.id.divider1);
		div2 = (View) findViewById(R.id.divider2);


		mlistView1 = (ListView) findViewById(R.id.listView1);
		mlistView2 = (ListView) findViewById(R.id.listView2);
		mlistView3 = (ListView) findViewById(R.id.listView3);

		mLabelCustomList1 = (TextView) findViewById(R.id.textViewLabelCustomList1);
		mLabelCustomList2 = (TextView) findViewById(R.id.textViewLabelCustomList2);
		mLabelCustomList3 = (TextView) findViewById(R.id.textViewLabelCustomList3);

		mlistView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mlistView1.setOnItemClickListener(list1ClickListener);
		mlistView2.setOnItemClickListener(list2ClickListener);
		mlistView3.setOnItemClickListener(list3ClickListener);

		mbuttonAccept.setOnClickListener(buttonAcceptClickListener);
		mbuttonCancel.setOnClickListener(buttonCancelClickListener);

		fillCustomListAdapters();
	}

	/**
	 * The canceled result deliberately carries no selection ids or names.
	 */
	private void cancelHandler() {
		Intent intent = new Intent();
		intent.putExtra("cost_code_mode", mode);
		intent.putExtra("costCodeId", currentCostCodeId);
		intent.putExtra("signature_approved", isSignatureApproved);
		intent.putExtra("equipment_id", equipmentId);
		setResult(Activity.RESULT_CANCELED, intent);
		SetCustomListsActivity.this.finish();
	}


	/**
	 * Listener for the accept button
	 */
	private final OnClickListener buttonAcceptClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("cost_code_mode", mode);
			intent.putExtra("costCodeId", currentCostCodeId);
			intent.putExtra("signature_approved", isSignatureApproved );
			intent.putExtra("equipment_id", equipmentId);
			// An id is 0 when its list was hidden or its entry was unchecked.
			intent.putExtra(CL1_ID, cl1_id);
			intent.putExtra(CL2_ID, cl2_id);
			intent.putExtra(CL3_ID, cl3_id);
			intent.putExtra(CL1_STR, cl1_str);
			intent.putExtra(CL2_STR, cl2_str);
			intent.putExtra(CL3_STR, cl3_str);

			setResult(Activity.RESULT_OK, intent);
			SetCustomListsActivity.this.finish();
		}
	};

	/**
	 * Listener for the cancel button
	 */
	private final OnClickListener buttonCancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			cancelHandler();
		}
	};

	/**
	 * List item on Click Listener
	 */
	private final OnItemClickListener list1ClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {

			// Toggling and then rebuilding keeps one selection per list. If A is checked and B is
			// clicked, cl1_id becomes B and only B is checked after the rebuild. Clicking B again
			// sets cl1_id to 0 and the name to "", leaving nothing checked.
			CustomListItem item = (CustomListItem) list.getItemAtPosition(position);
			item.toggleChecked();
			cl1_id = item.isChecked() ? item.getCustomListId() : 0;
			cl1_str = item.isChecked() ? item.getStringVal() : "";
			// Each click reloads the list data from CustomListManager and recomputes visibility
			// and weights.
			fillCustomListAdapters();
		}
	};

	private final OnItemClickListener list2ClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {

			CustomListItem item = (CustomListItem) list.getItemAtPosition(position);
			item.toggleChecked();
			cl2_id = item.isChecked() ? item.getCustomListId() : 0;
			cl2_str = item.isChecked() ? item.getStringVal() : "";
			fillCustomListAdapters();
		}
	};

	private final OnItemClickListener list3ClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {

			CustomListItem item = (CustomListItem) list.getItemAtPosition(position);
			item.toggleChecked();
			cl3_id = item.isChecked() ? item.getCustomListId() : 0;
			cl3_str = item.isChecked() ? item.getStringVal() : "";
			fillCustomListAdapters();
		}
	};

	protected void fillCustomListAdapters(){

		// The company must exist and is not checked before use; onCreate ensures currentEmp is
		// non-null here.
		Company currentCompany = CompanyManager.getInstance(SetCustomListsActivity.this).findCompanyById(ClockState.getInstance(this).getCompanyId());
		// A flag of 0 disables that list company-wide.
		int use1 = currentCompany.getUseCustomList1();
		int use2 = currentCompany.getUseCustomList2();
		int use3 = currentCompany.getUseCustomList3();

		// weight is used to allocate the view percent size for each list 
		int weight = 50;
		// The employee privilege test applies only when SYNC_CENTER_VERSION is at least 28; below
		// that, only the company flag decides.
		if (use1 == 0 || (currentEmp.getCustomList1Priv() == 0 && FixedValues.SYNC_CENTER_VERSION >= 28)) {
			mlinearLayout1.setVisibility(LinearLayout.GONE);
			div1.setVisibility(View.GONE);
		} else {
			mLabelCustomList1.setText(currentCompany.getCustomList1Label());
			// visible
			customList1Data = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(1,currentJobId, currentEmp.getEmployeeId());
			// The value 33 is also what the later steps read as "list 1 is shown".
			weight = 33; // always three possible with values to show

		}
		if (use2 == 0 || (currentEmp.getCustomList2Priv() == 0 && FixedValues.SYNC_CENTER_VERSION >= 28)) {
			mlinearLayout2.setVisibility(LinearLayout.GONE);
			div2.setVisibility(View.GONE);
			// 50 here means list 1 is hidden, so hiding list 2 leaves at most one list (100). With
			// 33, two lists remain (50).
			if (weight == 50) {
				weight = 100;
			} else {
				weight = 50;
			}
		} else {
			mLabelCustomList2.setText(currentCompany.getCustomList2Label());
			// visible
			customList2Data = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(2,currentJobId, currentEmp.getEmployeeId());
		}
		if (use3 == 0 || ((currentEmp.getCustomList3Priv() == 0) && (FixedValues.SYNC_CENTER_VERSION >= 28))) {
			mlinearLayout3.setVisibility(LinearLayout.GONE);
			// 100 stays 100. 50 becomes 100, since one list remains. 33 becomes 50, since lists 1
			// and 2 remain.
			if (weight == 50) {
				weight = 100;
			} else if (weight == 33) {
				weight = 50; // two lists share the space
			} 
		} else {
			mLabelCustomList3.setText(currentCompany.getCustomList3Label());
			// visible
			customList3Data = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(3,currentJobId, currentEmp.getEmployeeId());
		}
		// The screen is skipped when nothing is enabled, nothing has data, or every privilege is
		// off. finish() does not end this method, so the layout and adapter code below still runs
		// before the activity closes.
		if ((use1 == 0 && use2 == 0 && use3 == 0) // no visible 
				|| (customList1Data.size() == 0 && customList2Data.size() == 0 && customList3Data.size() == 0)
				|| (currentEmp.getCustomList1Priv() == 0 && currentEmp.getCustomList2Priv() == 0 && currentEmp.getCustomList3Priv() == 0 && FixedValues.SYNC_CENTER_VERSION >= 28)){

			// skip the entire activity - set the values to default and get outta here!
			Intent intent = new Intent();
			intent.putExtra("cost_code_mode", mode);
			intent.putExtra("costCodeId", currentCostCodeId);
			intent.putExtra("signature_approved", isSignatureApproved );
			intent.putExtra("equipment_id", equipmentId);

			// This is RESULT_OK without any custom list ids or names, so the caller receives only
			// the pass-through extras.
			setResult(Activity.RESULT_OK, intent);
			SetCustomListsActivity.this.finish();

		}

		// the weight is from 1- 100, add it to the view
		LinearLayout.LayoutParams parms = 
		new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT
                ,LayoutParams.WRAP_CONTENT);
		// A zero height with a weight lets the weights alone divide the vertical space among the
		// shown lists.
		parms.height = 0; // zero for the height (do not change)
		parms.weight = weight; // use the dynamic weight (max is 100)
		// All lists share one params object, and only lists that have data receive it; a shown but
		// empty list keeps its layout params.
		if (customList1Data.size() > 0) mlinearLayout1.setLayoutParams(parms);
		if (customList2Data.size() > 0) mlinearLayout2.setLayoutParams(parms);
		if (customList3Data.size() > 0) mlinearLayout3.setLayoutParams(parms);


		
		
		
		// Every refresh builds fresh items, and only a row whose id equals cl1_id starts checked.
		// This is how the selection survives rebuilding the adapter.
		Vector<CustomListItem> vec = new Vector<CustomListItem>();
		for (CustomList customList : customList1Data){
			CustomListItem item = new CustomListItem(customList.getCustomListId(), customList.getName(),false);
			if (item.getCustomListId() == cl1_id) item.setChecked(true);
			vec.addElement(item);
		}

		// Rows come from the overridden getView, so this id is not used to inflate them.
		CustomListAdapter modeSubsetAdapter = new CustomListAdapter(this, R.id.listView1, vec);
		mlistView1.setAdapter(modeSubsetAdapter);

		vec = new Vector<CustomListItem>();
		for (CustomList customList : customList2Data){
			CustomListItem item = new CustomListItem(customList.getCustomListId(), customList.getName(),false);
			if (item.getCustomListId() == cl2_id) item.setChecked(true);
			vec.addElement(item);
		}

		modeSubsetAdapter = new CustomListAdapter(this, R.id.listView2, vec);
		mlistView2.setAdapter(modeSubsetAdapter);

		vec = new Vector<CustomListItem>();
		for (CustomList customList : customList3Data){
			CustomListItem item = new CustomListItem(customList.getCustomListId(), customList.getName(),false);
			if (item.getCustomListId() == cl3_id) item.setChecked(true);
			vec.addElement(item);
		}

		modeSubsetAdapter = new CustomListAdapter(this, R.id.listView3, vec);
		mlistView3.setAdapter(modeSubsetAdapter);
	}


	/**
	 * Recycles row views through convertView and keeps a ViewHolder in each row's tag. getView
	 * also pushes each item's checked flag into the ListView through setItemChecked, and that is
	 * what drives the row's check mark.
	 */
	private class CustomListAdapter extends ArrayAdapter<CustomListItem> implements Filterable{

		private final LayoutInflater mInflater;

		public CustomListAdapter(Context context, int textViewResourceId, List<CustomListItem> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			CustomListItem item = getItem(position);

			if (convertView == null) {
				row = mInflater.inflate(R.layout.checked_list_small, null);
				row.setTag(new ViewHolder(row));
			} else {
				row = convertView;
			}

			ViewHolder holder = (ViewHolder) row.getTag();
			holder.getDescription().setText(item.getStringVal());

			// This cast assumes the adapter is attached only to a ListView.
			final ListView list = (ListView) parent;
			list.setItemChecked(position, item.isChecked());

			return row;
		}
	}

	/**
	 * Finds the row's CheckedTextView on first use and styles it once, with text size 20 and the
	 * small check drawable, then returns the cached view.
	 */
	private class ViewHolder {

		private CheckedTextView description = null;
		private final View mRow;

		public ViewHolder(View row) {
			mRow = row;
		}

		public CheckedTextView getDescription() {

			if (description == null) {
				description=(CheckedTextView)mRow.findViewById(R.id.checked_text_entry_small);
				description.setTextSize(20);
				description.setCheckMarkDrawable(R.drawable.check_small);
			}

			return description;
		}
	}

	/**
	 * Holds one list entry's id, its display name and a mutable checked flag. toString returns the
	 * name, which is the text ArrayAdapter's filtering matches against.
	 */
	private class CustomListItem {

		private final int customListId;
		private final String stringVal;
		private boolean checked;

		public CustomListItem(int customListId, String stringVal, boolean checked) {
			super();
			this.customListId = customListId;
			this.stringVal = stringVal;
			this.checked = checked;
		}

		private int getCustomListId() {
			return customListId;
		}

		private String getStringVal() {
			return stringVal;
		}

		private boolean isChecked() {
			return checked;
		}

		private void setChecked(boolean checked) {
			this.checked = checked;
		}

		private void toggleChecked(){
			this.checked = !this.checked;
		}

		@Override
		public String toString() {
			return stringVal;
		}
	}
}
