/*
 * Shows a searchable, one-level-at-a-time list of cost codes (tasks) for the active employee and
 * handles what happens when one is picked. The list is narrowed by employee and job restrictions
 * and then by the active company. Codes that have children get a "next" button, which opens a
 * nested instance of this same activity for that code. In GET_COSTCODE_MODE a selection is
 * returned to the caller as id and name. In CLOCK_COSTCODE_MODE it moves on through equipment
 * selection, custom lists and finally clock-in confirmation. Nested levels send their results back
 * up, and a back press reports -1000 so the parent level stays open.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.CustomListManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.CustomList;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.JobCostCode;
import com.galleto.android.util.FixedValues;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class SetCostCodeActivity extends Activity {

	private Context myContext;
	private TextView mSearchTextView;
	private ListView mListCostCode;

	/**
	 * Extra key that carries the mode: CLOCK_COSTCODE_MODE continues toward clock-in, while
	 * GET_COSTCODE_MODE only returns the chosen code's id and name.
	 */
	public static final String COST_CODE_MODE = "cost_code_mode";
	public static final int CLOCK_COSTCODE_MODE = 1;
	public static final int GET_COSTCODE_MODE = 2;
	private int mode = CLOCK_COSTCODE_MODE;

	public static final String COST_CODE_ID = "costCodeId";
	public static final String COST_CODE_NAME = "costCodeName";
	/**
	 * Saved and restored with the instance state, but fillAdapter overwrites it with the id it
	 * loads from during setupViews.
	 */
	private int rememberedCostCodeId = 0;
	/**
	 * Cost code id received from the caller; fillAdapter uses it as the starting point for each
	 * tree it loads, so a nested level lists the children of the code that opened it.
	 */
	private int currentCostCodeId = 0;
	private int equipmentId = 0;
	private int empId = 0;
	private int locId = 0;
	public static final String EMP_ID = "emp_id";
	public static final String LOC_ID = "loc_id";

	//location
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	private CostCode currCostCode;
	/**
	 * Static, so the value is shared by every instance of this activity, including nested levels;
	 * it is forwarded in each intent this class starts.
	 */
	private static boolean isSignatureApproved = false;
	
	private String costCodeName;
	/**
	 * Set by the "next" and subtask taps before a nested level is opened, by
	 * loadValuesFromEquipment, and in GET mode just before returning the selection.
	 */
	private int costCodeId;
	/**
	 * Request codes used to tell apart results from a nested level, equipment selection and custom
	 * lists in onActivityResult.
	 */
	private static final int SET_COST_CODE_REQUEST = 1;
	public static final int SET_EQUIPMENT_REQUEST = 2;
	private static final int SET_CUSTOM_LIST_REQUEST = 3;
	/**
	 * Static; recomputed on every onCreate and read when deciding whether custom lists come before
	 * confirmation.
	 */
	private static boolean isCustomList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_job);
		final EmployeeManager manager = EmployeeManager.getInstance(this);
		final ClockState state = ClockState.getInstance(this);
		Employee employee = manager.findEmployeeById(state.getActiveEmployeeId());
		// With no active employee, control goes back to MainActivity with CLEAR_TOP, and the
		// method returns before any views or listeners are set up.
		if(employee == null || employee.getEmployeeId() == 0){
			Intent i = new Intent(SetCostCodeActivity.this, MainActivity.class);      		      		
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		if (!employee.canSetCostCodes()){
			finish();
		}
		myContext = this;

		// Extras give the mode, starting cost code, signature flag, and optional employee and
		// location ids; any that are absent keep the defaults above.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mode = extras.getInt(COST_CODE_MODE);
			currentCostCodeId = extras.getInt(COST_CODE_ID, currentCostCodeId);
			isSignatureApproved = extras.getBoolean("signature_approved", false);
			empId = extras.getInt(EMP_ID, 0);
			locId = extras.getInt(LOC_ID, 0);
		}
		if (savedInstanceState != null) {
			rememberedCostCodeId = savedInstanceState.getInt("rememberedCostCodeId");
		}
		// Must be computed before setupViews, because fillAdapter can call
		// callSetCustomListsActivity right away when the list comes out empty.
		isCustomList = isCustomList();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the early return in onCreate, where setupViews never ran.
		if (mSearchTextView != null) {
			mSearchTextView.removeTextChangedListener(filterTextWatcher);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change to the search text runs the adapter's filter; Filter does the matching
			// off the UI thread and publishes the results back on it.
			costCodeListAdapter.getFilter().filter(s);
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("rememberedCostCodeId", rememberedCostCodeId);
	}

	private void setupViews() {
		mSearchTextView = (TextView) findViewById(R.id.edit_search);
		mListCostCode = (ListView) findViewById(R.id.list_company);

		// set event listeners
		mSearchTextView.addTextChangedListener(filterTextWatcher);
		fillAdapter(currentCostCodeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finished custom-list step in clock mode leads straight to the confirmation screen,
		// with the custom-list ids taken from the returned intent.
		if (requestCode == SET_CUSTOM_LIST_REQUEST && mode == CLOCK_COSTCODE_MODE) {
			if (resultCode == RESULT_OK) {
				callClockInConfirmActivity(data);
			}
		}
		// A nested level's result is passed on to this level's caller, and this level closes, so a
		// choice made deep in the tree unwinds every level; -1000 (back) leaves this level open.
		if (requestCode == SET_COST_CODE_REQUEST && resultCode != -1000){
			setResult(resultCode, data);
			finish();
		}
		// In clock mode the equipment result is stored and the flow continues to custom lists with
		// the code saved in currCostCode; in other modes RESULT_OK is returned with no data.
		if (requestCode == SET_EQUIPMENT_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (mode == CLOCK_COSTCODE_MODE) {
					loadValuesFromEquipment(data);
					callSetCustomListsActivity(currCostCode);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override 
	public void onBackPressed(){
		// -1000 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), and marks back navigation
		// so the parent level does not forward it and close.
		setResult(-1000);
		super.onBackPressed();
	}

	private void loadValuesFromEquipment(Intent data) {
		// Each value defaults to false or -1 when the returned intent lacks it.
		isSignatureApproved = data.getBooleanExtra("signature_approved", false);
		costCodeId = data.getIntExtra(COST_CODE_ID, -1);
		equipmentId = data.getIntExtra("equipment_id", -1);
	}

	private void callClockInConfirmActivity(Intent data) {		
		// The employee sent on is always the active one from ClockState, not the EMP_ID extra.
		int empId = ClockState.getInstance(this).getActiveEmployeeId();
		int costCodeId = data.getIntExtra(COST_CODE_ID, -1);
		// 0 is turned into -1, so when no code was chosen (callSetCustomListsActivity(null) sends
		// 0) the confirmation screen receives -1.
		costCodeId = costCodeId == 0 ? -1 : costCodeId;
		// The custom-list ids default to 0 when the intent was built locally by
		// callSetCustomListsActivity rather than returned from the custom-list screen.
		int cl1Id = data.getIntExtra("cl1_id", 0);
		int cl2Id = data.getIntExtra("cl2_id", 0);
		int cl3Id = data.getIntExtra("cl3_id", 0);
		int equipmentId = data.getIntExtra("equipment_id", -1);
		Intent intent = new Intent(myContext, ClockInConfirmationActivityCamera2.class);
		intent.putExtra("empId", empId );
		intent.putExtra("signature_approved", isSignatureApproved);
		intent.putExtra(COST_CODE_ID, costCodeId);
		intent.putExtra("equipment_id", equipmentId);
		intent.putExtra("cl1_id", cl1Id);
		intent.putExtra("cl2_id", cl2Id);
		intent.putExtra("cl3_id", cl3Id);

		startActivity(intent);
		// This level closes after starting confirmation, so it is not left on the back stack.
		finish();
	}
	
	/**
	 * Opens a child level that lists the codes under costCodeId; its result returns under
	 * SET_COST_CODE_REQUEST and is forwarded by onActivityResult.
	 */
	protected void startSetCostCodeActivity(){
		Intent intent = new Intent(this, SetCostCodeActivity.class);
		
		intent.putExtra(COST_CODE_ID, costCodeId);
		intent.putExtra(COST_CODE_MODE, mode);
		intent.putExtra(LOC_ID, locId);
		intent.putExtra("signature_approved", isSignatureApproved);
		startActivityForResult(intent, SET_COST_CODE_REQUEST);		
	}

	private void setCostCode(final CostCode currCostCode1) {
		// Budgeted hours are summed over every job entry whose cost code id matches; for example,
		// entries of 3 and 5 hours give 8, and no alert is shown.
		int totalBudgettedHours = 0;
		// The explicit location id is used when one was passed, otherwise the temporary job from
		// ClockState.
		int jobId = locId == 0? ClockState.getInstance(this).getTempJobId() : locId;
		List<JobCostCode> list = CostCodeManager.getInstance(this).getJobCostCodeList(jobId);
		JobCostCode jobCostCode;
		Iterator<JobCostCode> it = list.iterator();
		while (it.hasNext()) {
			jobCostCode = it.next();
			if(jobCostCode.getCostCodeId() == currCostCode1.getCostCodeId())
				totalBudgettedHours  += jobCostCode.getBudgetedHours();
		}
		
		Company theCompany = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
		// The alert appears only when the company's budget alert flag is nonzero and the sum is 0
		// or less; "Yes" continues with setCostCode2, while "No" just closes the dialog and leaves
		// the list open.
		if(theCompany.enableBudgetAlert != 0 && totalBudgettedHours <= 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Alert: this task does not have any budgeted hours associated with it. Are you sure you want to proceed?")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   setCostCode2(currCostCode1);
			        	   dialog.cancel();
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		} else{
			setCostCode2(currCostCode1);
		}
	}
	
	private void setCostCode2(CostCode currCostCode1) {
		int costCodeId1= 0;
		// the job's cost code list is walked but its entries are not used
		List<JobCostCode> listA = CostCodeManager.getInstance(this).getJobCostCodeList(locId);
		Iterator<JobCostCode> itA = listA.iterator();
		while (itA.hasNext()) {
			itA.next();
		}
		
		// In clock mode the code is kept in currCostCode because the equipment result handler
		// needs it later to continue to custom lists.
		if (mode == CLOCK_COSTCODE_MODE) {
			currCostCode = currCostCode1;
			costCodeId1 = currCostCode.getCostCodeId();
			
			int equipmentSettingNeeded = ClockInConfirmationActivityCamera2.isEquipmentSettingNeeded(currCostCode, myContext);
			
			// A return value of 2 means equipment must be chosen first; any other value skips
			// straight to the custom-list step.
			if (equipmentSettingNeeded == 2) {
				callSetEquipmentActivity(costCodeId1);
			} else {
				callSetCustomListsActivity(currCostCode);
			}
		} else if (mode == GET_COSTCODE_MODE) {
			costCodeId = currCostCode1.getCostCodeId();
			costCodeName = currCostCode1.getName();
			Intent dataIntent = new Intent();
			dataIntent.putExtra(COST_CODE_ID, costCodeId);
			dataIntent.putExtra(COST_CODE_NAME, costCodeName);
			setResult(Activity.RESULT_OK, dataIntent);
			finish();
		}
	}

	private void callSetEquipmentActivity(int costCodeId) {

		Intent intent = new Intent(myContext, SetEquipmentActivity.class);
		intent.putExtra("signature_approved", isSignatureApproved);
		intent.putExtra(COST_CODE_ID, costCodeId);
		intent.putExtra(COST_CODE_MODE, mode);
		startActivityForResult(intent, SET_EQUIPMENT_REQUEST);
	}

	private void callSetCustomListsActivity(CostCode currCostCode) {
		Intent intent;   
		// A null code becomes id 0, which callClockInConfirmActivity later maps to -1.
		int costCodeId = currCostCode != null ? currCostCode.getCostCodeId() : 0;

		// check if company has a custom list
		if (isCustomList) {
			intent = new Intent(this, SetCustomListsActivity.class);
			intent.putExtra(COST_CODE_ID, costCodeId);
			intent.putExtra(COST_CODE_MODE, mode);
			intent.putExtra("signature_approved", isSignatureApproved);
			intent.putExtra("equipment_id", equipmentId);
			if (empId > 0)
				intent.putExtra(EMP_ID, empId);
			startActivityForResult(intent, SET_CUSTOM_LIST_REQUEST);
		}
		else {
			// Otherwise an intent holding the same extras is built here and handed to
			// callClockInConfirmActivity as if it had come back from the custom-list screen.
			intent = new Intent();
			intent.putExtra(COST_CODE_ID, costCodeId);
			intent.putExtra(COST_CODE_MODE, mode);
			intent.putExtra("signature_approved", isSignatureApproved);
			intent.putExtra("equipment_id", equipmentId);
			callClockInConfirmActivity(intent);
		}
	}
	
	private CostCodeAdapter costCodeListAdapter;	
	/**
	 * Maps each cost code id to whether any other code names it as parent; rebuilt on every
	 * fillAdapter call.
	 */
	private HashMap<Integer, Boolean> relationMap;

	private void fillAdapter(int costCodeid) {
		
		rememberedCostCodeId = costCodeid;
		Vector<CostCode> list = CostCodeManager.getInstance(this).getAllCostCodeAsVector();
		int activeEmpId = ClockState.getInstance(this).getActiveEmployeeId();
			
		// Falls back to the temporary job from ClockState when no location id was passed.
		int tempLocId = locId;
		if(locId==0){
			tempLocId = ClockState.getInstance(this).getTempJobId();
		}
		
		// jobHasRestrictions is set even for employee restrictions, so in this method it means
		// that some restriction applies.
		boolean employeeHasRestrictions = CostCodeManager.getInstance(this).employeeHasRestrictions(activeEmpId);
		boolean jobHasRestrictions = false;
		Vector<CostCode> costCodeRestrictedTree1 = null;
		Vector<CostCode> costCodeRestrictedTree2 = null;
		
		if(employeeHasRestrictions){
			costCodeRestrictedTree1 = CostCodeManager.getInstance(this).loadRestrictedEmpCostCodeTree(costCodeid, activeEmpId);
			jobHasRestrictions=true;
		}
		
		// With only job restrictions, the job tree is used as is; with both employee and job
		// restrictions, the two trees are intersected.
		if(tempLocId>0){
			if(CostCodeManager.getInstance(this).jobHasRestrictions(tempLocId)){
				jobHasRestrictions=true;
				
				if(costCodeRestrictedTree1 == null){
					costCodeRestrictedTree1 = CostCodeManager.getInstance(this).loadRestrictedCostCodeTree(costCodeid, tempLocId);
				}else{
					costCodeRestrictedTree2 = CostCodeManager.getInstance(this).loadRestrictedCostCodeTree1(costCodeid, tempLocId);
					
					Vector<CostCode> costCodeRestrictedTree3 = new Vector<CostCode>();  
					CostCode tempHolder1, tempHolder2;
					boolean repeat;
					
					// Keeps the entries of the employee tree whose id also appears in the job
					// tree, in the employee tree's order; for example ids {4,7,9} and {7,9,12}
					// give {7,9}.
					for(Iterator<CostCode> it = costCodeRestrictedTree1.iterator(); it.hasNext(); ) {
					    tempHolder1 = it.next();
					    
					    repeat = false;
					    for(Iterator<CostCode> itt = costCodeRestrictedTree2.iterator(); itt.hasNext(); ) {
					    	tempHolder2 = itt.next();
					    	if(tempHolder1.getCostCodeId()==tempHolder2.getCostCodeId()) {
					    		repeat = true;
					    		break;
					    	}
						}
					    if(repeat){
					    	costCodeRestrictedTree3.add(tempHolder1);
						}
					}					
					costCodeRestrictedTree1 = costCodeRestrictedTree3;
				}
			}
		}
	
		// With no restriction of either kind, the list comes from the root lookup for
		// currentCostCodeId.
		if(costCodeRestrictedTree1 == null){
			costCodeRestrictedTree1 = CostCodeManager.getInstance(this).getRootCostCodeCursorAsVector(currentCostCodeId);
		}
		
		// The relations are built from all cost codes, not only the listed ones, so a listed code
		// is marked as a parent even if its children are filtered out.
		relationMap = fillRelationsHashMap(list);
		
		Vector<CostCode> filteredTree = filterToCurrentCompany(costCodeRestrictedTree1);
		
		// In clock mode an empty list with no restrictions skips cost code selection and goes on
		// without a code; with restrictions, an alert asks the user to contact an administrator.
		if(filteredTree.size() == 0){
			if(mode == CLOCK_COSTCODE_MODE){
				if(!jobHasRestrictions){
					callSetCustomListsActivity(null);
					return;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Please Contact your administrator to assign valid tasks.")
					       .setCancelable(false)
					       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   // On "Ok", non-managers are sent to the non-manager clock
					        	   // screen with CLEAR_TOP; managers only close this level.
					        	   if(!EmployeeManager.getInstance(SetCostCodeActivity.this).findEmployeeById(activeEmpId).isManager()){
										Intent i = new Intent(getApplicationContext(), ClockInOutNonManagerActivityCamera2.class);      		      		
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
					        	   }
					        	   SetCostCodeActivity.this.finish();
					           }
					       });
					AlertDialog alert = builder.create();
			        alert.show();
				}
			}
			
			// Reached here without restrictions only outside clock mode; the activity finishes,
			// yet the empty adapter below is still set.
			if(!jobHasRestrictions){
				finish();
			}
		}
		
		costCodeListAdapter = new CostCodeAdapter(this, R.layout.list_entry_task,filteredTree , relationMap); 
		mListCostCode.setAdapter(costCodeListAdapter);
	}

	private Vector<CostCode> filterToCurrentCompany(
			Vector<CostCode> costCodeRestrictedTree1) {

		// Keeps only codes whose company id equals the active company, preserving their order.
		int activeCompanyId = ClockState.getInstance(this).getCompanyId();
		
		Iterator<CostCode> it = costCodeRestrictedTree1.iterator();
		Vector<CostCode> newTree = new Vector<CostCode>();
		CostCode costCode;
		
		while (it.hasNext()) {
			costCode = it.next();
			
			if(costCode.getCompanyId() == activeCompanyId){
				newTree.add(costCode);
			}
		}
		
		return newTree;
	}

	/**
	 * Needs two passes: every id is first entered as false, so the second pass can mark a parent
	 * true even if it appears after its children; for example codes 10 (parent 0) and 11 (parent
	 * 10) give {10:true, 11:false}, and parent 0 is ignored because it is not in the map.
	 */
	private HashMap<Integer, Boolean> fillRelationsHashMap(Vector<CostCode> costCodeList) {
		HashMap<Integer, Boolean> relationshipMap = new HashMap<Integer, Boolean>();
		CostCode tempCostCode;
		for (Iterator<CostCode> it = costCodeList.iterator(); it.hasNext(); ) {
			tempCostCode = it.next();
			relationshipMap.put(tempCostCode.getCostCodeId(), false);
		}
		
		for (Iterator<CostCode> it = costCodeList.iterator(); it.hasNext(); ) {
			tempCostCode = it.next();
			if(relationshipMap.containsKey(tempCostCode.getParentId()))
				relationshipMap.put(tempCostCode.getParentId(), true);
		}
		return relationshipMap;
	}

		/**
		 * ArrayAdapter keeps and changes the list it is given, so mCostCodes holds a separate copy
		 * of the full list and filtering always starts from the unfiltered set.
		 */
		private class CostCodeAdapter extends ArrayAdapter<CostCode> implements Filterable {

			private final LayoutInflater mInflater;
			private List<CostCode> mCostCodes;
			private Filter mFilter;
			private HashMap<Integer, Boolean> keys;

			public CostCodeAdapter(Context context, int textViewResourceId, Vector<CostCode> tempCostCodes, HashMap<Integer, Boolean> relationsMap) {
				super(context, textViewResourceId, tempCostCodes);
				keys = relationsMap;
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mCostCodes = new Vector<CostCode>(tempCostCodes);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				CostCode costCode = getItem(position);

				// Rows are inflated and given a ViewHolder only when no recycled row is supplied.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_entry_task, null);
					convertView.setTag(new ViewHolder(convertView));
				}

				ViewHolder holder = (ViewHolder) convertView.getTag();
				Button nextEntry = holder.getBtnNext();
				final int costCodeKey = costCode.getCostCodeId();

				// The next button is shown only for codes marked as parents; a code missing from
				// the map counts as having no children.
				if(keys.containsKey(costCodeKey) && keys.get(costCodeKey)){
					nextEntry.setVisibility(View.VISIBLE);
				}
				else{
					nextEntry.setVisibility(View.GONE);
				}

				// Listeners are set again on each bind, so a recycled row acts on the code it now
				// shows.
				nextEntry.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						costCodeId = costCode.getCostCodeId();
						startSetCostCodeActivity();
					}
				});
				SpotCheckActivity.buttonEffect(nextEntry);
				Button description = holder.getBtnDescription();					
				description.setText(costCode.getName());
				
				description.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the name of a parent code drills down when ClockState says only
						// subtasks may be chosen; otherwise the code is selected through
						// setCostCode and its budget check.
						if(keys.containsKey(costCodeKey) && keys.get(costCodeKey) && ClockState.getInstance(SetCostCodeActivity.this).isSubTaskOnly()){
							costCodeId = costCode.getCostCodeId();
							startSetCostCodeActivity();							
						}else
							setCostCode(costCode);
					}
				});


				return convertView;
			}

			@Override
			public Filter getFilter() {
				// Created on first use, and the same filter is reused for later queries.
				if (mFilter == null) {
					mFilter = new ArrayFilter();
				}
				return mFilter;
			}

			private class ArrayFilter extends Filter {
				@Override
				protected FilterResults performFiltering(CharSequence str) {
					FilterResults results = new FilterResults();

					if (mCostCodes == null) {
						mCostCodes = new Vector<CostCode>();
					}

					if (str == null || str.length() == 0) {
						// No filter implemented we return all the list
						Vector<CostCode> list = new Vector<CostCode>(mCostCodes);
						results.values = list;
						results.count = list.size();
					} else {
						// Matching is a case-insensitive substring test in the default locale, so
						// "all" matches "Drywall Patch".
						String prefix = str.toString().toLowerCase(Locale.getDefault());

						final Vector<CostCode> values = (Vector<CostCode>) mCostCodes;
						final int count = values.size();

						final Vector<CostCode> newValues = new Vector<CostCode>(count);

						for (int i = 0; i < count; i++) {
							CostCode value = values.get(i);

							final String valueStringLowerCase = value
									.getName().toLowerCase(Locale.getDefault());

							// First match against the whole, non-smashed value
							if (valueStringLowerCase.contains(prefix)) {
								newValues.add(value);
							} else {
								// Otherwise match against each word of the name
								final String[] words = valueStringLowerCase.split(" ");
								final int wordCount = words.length;

								for (int k = 0; k < wordCount; k++) {
									if (words[k].contains(prefix)) {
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

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// clear the listview
					clear();

					// With no matches the list stays empty and the data set is reported as
					// invalidated, not just changed.
					if (results.count > 0) {
						// populate the listview with the new results
						for (CostCode c : (Vector<CostCode>) results.values) {
							add(c);
						}
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			}
		}

		/**
		 * Looks up each button on first request and caches it, so recycled rows avoid repeated
		 * findViewById calls.
		 */
		private class ViewHolder {

			private Button description = null;
			private Button next = null;
			private View row;

			public ViewHolder(View row) {
				this.row = row;
			}


			public Button getBtnDescription() {
				if (description == null) {
					description = (Button) row.findViewById(R.id.name_entry);
				}
				return description;
			}


			public Button getBtnNext() {
				if (next == null) {
					next = (Button) row.findViewById(R.id.next_entry);
				}
				return next;
			}
		}
	
		/**
		 * Returns false when the company enables none of the three custom lists, when none of the
		 * three list types has entries for the temporary job and employee, or when the employee
		 * has none of the three privileges and SYNC_CENTER_VERSION is at least 28; otherwise it
		 * returns true.
		 */
		private boolean isCustomList() {
			boolean didFind = true;
			Company comp = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
	
			Vector<CustomList> tempCustomList1 = new Vector<CustomList>();
			Vector<CustomList> tempCustomList2 = new Vector<CustomList>();
			Vector<CustomList> tempCustomList3 = new Vector<CustomList>();
	
			int jobId = ClockState.getInstance(this).getTempJobId();
	
			Employee activeEmp;
			// Uses the employee passed in EMP_ID when one was given, otherwise the active
			// employee.
			if (empId == 0) {
				activeEmp = EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());
			}
			else {
				activeEmp = EmployeeManager.getInstance(this).findEmployeeById(empId);
			}
	
			// The lists are looked up by the temporary job from ClockState, not by locId.
			tempCustomList1 = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(1, jobId, activeEmp.getEmployeeId());
	
			tempCustomList2 = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(2, jobId, activeEmp.getEmployeeId());
	
			tempCustomList3 = CustomListManager.getInstance(this).getCustomListByLocIdEmpId(3, jobId, activeEmp.getEmployeeId());
	
			if (((comp.getUseCustomList1() == 0 && comp.getUseCustomList2() == 0 && comp.getUseCustomList3() == 0)
					|| (tempCustomList1.size() == 0 && tempCustomList2.size() == 0 && tempCustomList3.size() == 0))
					|| ((activeEmp.getCustomList1Priv() == 0 && activeEmp.getCustomList2Priv() == 0 && activeEmp.getCustomList3Priv() == 0)
						 && FixedValues.SYNC_CENTER_VERSION >= 28)) {
				didFind = false;
			}
			else {
				didFind = true;
			}
	
			return didFind;
		}
}
