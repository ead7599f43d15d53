/*
 * Shows per-cost-code budget figures for one job on three tabs: hours, units and a summary. The
 * job id and name start out from ClockState and live in static fields. The set-job button starts
 * SetJobActivity for a result, and onActivityResult stores the new job and reloads whichever tab
 * is showing. Each tab's loader rebuilds its table under a fixed header row from CostCodeManager's
 * list for the job. The summary loader also sums hour totals, which calculateTotals writes into
 * the summary text views.
 */
package com.galleto.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.dbmodel.JobCostCode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Extends TabActivity so getTabHost returns the host declared in the content layout, which is set
 * in onCreate before any tab lookups.
 */
public class CostCodeBudgetActivity extends TabActivity {
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the job picker's reply.
	 */
	private static final int SET_JOB_REQUEST = 0;
	
	/**
	 * Static, so one selection is shared by every instance; setupValues overwrites it from
	 * ClockState on each onCreate.
	 */
	private static int selJobId;
	private static String selJobName;

	private TextView 		mTxtJob;

	private Button mImgBtnSetJob;

    /**
     * Delegates to jobSetHandler, which starts the job picker.
     */
    private View.OnClickListener imgBtnSetJobClickListener = new View.OnClickListener() {
    	
			@Override
			public void onClick(View view) {
			 
				jobSetHandler();
			}
			
		};
		
	private Vector<JobCostCode> recordList;
	
	/**
	 * Each table keeps its header row at child index 0; the loaders remove every child after it
	 * before adding data rows.
	 */
	private TableLayout tableHours, tableUnits;
	private TableLayout tableSummary;
	
	private LinearLayout layoutSummary;
	
	/**
	 * Summary labels found in setupViews and filled only by calculateTotals.
	 */
	private TextView mTxtBudgeted;
	private TextView mTxtAccrued;
	private TextView mTxtHours;
	private TextView mTxtAccruedTotal;
	
	/**
	 * Localised label strings used both as tab tags and as indicator text; the change listener and
	 * loadDataForTab compare tags against them, so they must be set before setupViews runs.
	 */
	private static String TAB_HOURS_TAG;
	private static String TAB_UNITS_TAG;
	private static String TAB_SUMMARY_TAG;
	
	private TabHost mTabHost;
	private TabHost.TabSpec mTsHours;
	private TabHost.TabSpec mTsUnits;
	private TabHost.TabSpec mTsSummary;
	
	/**
	 * Running sums over the current job's cost codes, reset at the start of the hour and summary
	 * loads and read by calculateTotals.
	 */
	private double totalBudgetedHrs = 0.0f;
	private double totalAccruedHrs = 0.0f;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		
		// Tags are read before setupViews because newTabSpec and setIndicator use them.
		TAB_HOURS_TAG = this.getResources().getString(R.string.hours);
		TAB_UNITS_TAG = this.getResources().getString(R.string.units);
		TAB_SUMMARY_TAG = this.getResources().getString(R.string.summary);
		
		setContentView(R.layout.job_cost_code_budget);

		// setupValues must come first, since setupViews writes selJobName into the job label.
		setupValues();
		
		setupViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			case SET_JOB_REQUEST:
			
				 if (resultCode == RESULT_OK) {
					 
					 	// The id falls back to 0 when the extra is absent; a non-positive id keeps
					 	// the previous job but still reloads the current tab.
					 	int jobId = data.getIntExtra("id", 0);
					 	String jobName = data.getStringExtra("job_name");
					 	
					 	if(jobId > 0) {
					 
					 		mTxtJob.setText(jobName);
							selJobId = jobId;
							selJobName = jobName;
					 	}
					 	
					 	// Reloads using selJobId, whether or not the selection changed.
					 	loadDataForTab();
				 }
				 
				 break;
				 
		}
		
	}
	
	/**
	 * Same branching as the tab-change listener, minus the indicator recolouring; a tag matching
	 * none of the three leaves every view's visibility unchanged.
	 */
	private void loadDataForTab() {

		final String currentTab = mTabHost.getCurrentTabTag();
		
		if(TAB_HOURS_TAG.equals(currentTab)) {
			
			loadHourBudgetData();
			
			tableHours.setVisibility(TableLayout.VISIBLE);
			tableUnits.setVisibility(TableLayout.GONE);
			tableSummary.setVisibility(TableLayout.GONE);
			layoutSummary.setVisibility(LinearLayout.GONE);
		}
		else {
		
			if(TAB_UNITS_TAG.equals(currentTab)) {
				
				loadUnitBudgetData();
				
				tableHours.setVisibility(TableLayout.GONE);
				tableUnits.setVisibility(TableLayout.VISIBLE);
				tableSummary.setVisibility(TableLayout.GONE);
				layoutSummary.setVisibility(LinearLayout.GONE);
			}
			else {
				
				if(TAB_SUMMARY_TAG.equals(currentTab)) {
					
					loadSummaryBudgetData();
					
					tableHours.setVisibility(TableLayout.GONE);
					tableUnits.setVisibility(TableLayout.GONE);
					tableSummary.setVisibility(TableLayout.VISIBLE);
					layoutSummary.setVisibility(LinearLayout.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Clears the totals before picking a job; the result returns through onActivityResult under
	 * SET_JOB_REQUEST.
	 */
	protected void jobSetHandler() {
		
		totalBudgetedHrs = 0.0f;
		totalAccruedHrs = 0.0f;
		
		Intent i = new Intent(this, SetJobActivity.class);
		i.putExtra("job_mode", 2);
		startActivityForResult(i, SET_JOB_REQUEST);
	}

	/**
	 * Sets only text and typeface; rows pass style 0 (Typeface.NORMAL) and headers pass
	 * Typeface.BOLD.
	 */
	private void setGridTextViewParams(TextView gridView,
									   String data,
									   int widthPixels,
									   int style,
									   float columnWidth) {
		
		gridView.setText(data);
		gridView.setTypeface(null, style);
	}
	
	private void setupViews() {
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();	
		// Screen width minus 11 dp in pixels, e.g. 480 px at density 1.5 gives 480 - 16.5 = 463.5,
		// cast to 463.
		int widthPixels = (int) (metrics.widthPixels - 
				(metrics.density * 11.0f));
		
		mTabHost = getTabHost();
		
		tableHours = (TableLayout)mTabHost.findViewById(R.id.table_layout1);
		
		layoutSummary = (LinearLayout)mTabHost.findViewById(R.id.layout_summary);
		layoutSummary.setVisibility(LinearLayout.GONE);
		
		LayoutInflater inflater = getLayoutInflater();
		
		// The header is inflated from the same layout as data rows so the columns line up, and it
		// is added first so it sits at index 0.
		View row = inflater.inflate(R.layout.cost_code_budget_list, null);
		
		TextView gridView = (TextView)row.findViewById(R.id.text_cost_code_name);
		gridView.setText("       ");
		
		gridView = (TextView)row.findViewById(R.id.text_units);
		setGridTextViewParams(gridView, "    Bgt.    ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row.findViewById(R.id.text_percent);
		setGridTextViewParams(gridView, "    Acd.    ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row.findViewById(R.id.text_dop1);
		setGridTextViewParams(gridView, "   +/-Hr   ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row.findViewById(R.id.text_dop2);
		setGridTextViewParams(gridView, "   %Cpl.   ", widthPixels, Typeface.BOLD, 0.25f);
		
		tableHours.addView(row);
		
		mTsHours = mTabHost.newTabSpec(TAB_HOURS_TAG);
		mTsHours.setIndicator(TAB_HOURS_TAG);
		// When TabHost asks for content, the factory fills the existing table and returns it
		// rather than building a new view.
		mTsHours.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {

				loadHourBudgetData();
				
				return tableHours;
			}
		});

		// Add the tab widget to the host
		mTabHost.addTab(mTsHours);

		tableUnits = (TableLayout)mTabHost.findViewById(R.id.table_layout2);
		// Hidden at first; tab changes then drive its visibility.
		tableUnits.setVisibility(TableLayout.GONE);
		
		View row2 = inflater.inflate(R.layout.cost_code_budget_list, null);
		
		gridView = (TextView)row2.findViewById(R.id.text_cost_code_name);
		gridView.setText("       ");
		
		gridView = (TextView)row2.findViewById(R.id.text_units);
		setGridTextViewParams(gridView, "    Bgt.    ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row2.findViewById(R.id.text_percent);
		setGridTextViewParams(gridView, "    Acd.    ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row2.findViewById(R.id.text_dop1);
		setGridTextViewParams(gridView, "   +/-Hr   ", widthPixels, Typeface.BOLD, 0.25f);
		
		gridView = (TextView)row2.findViewById(R.id.text_dop2);
		setGridTextViewParams(gridView, "    %Cpl.    ", widthPixels, Typeface.BOLD, 0.25f);
		
		tableUnits.addView(row2);

		mTsUnits = mTabHost.newTabSpec(TAB_UNITS_TAG);
		mTsUnits.setIndicator(TAB_UNITS_TAG);
		mTsUnits.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
			 
				loadUnitBudgetData();
				
				return tableUnits;
			}
		});
		mTabHost.addTab(mTsUnits);
		
		// The summary header hides the budgeted and accrued columns, leaving name, units per hour
		// and percent complete; loadSummaryBudgetData hides the same columns in each data row.
		View row3 = inflater.inflate(R.layout.cost_code_budget_list, null);
		
		gridView = (TextView)row3.findViewById(R.id.text_cost_code_name);
		gridView.setText("       ");
		
		gridView = (TextView)row3.findViewById(R.id.text_dop1);
		setGridTextViewParams(gridView, "   Unts/Hr   ", widthPixels, Typeface.BOLD, 0.5f);
		
		gridView = (TextView)row3.findViewById(R.id.text_dop2);
		setGridTextViewParams(gridView, "   %Cpl.   ", widthPixels, Typeface.BOLD, 0.5f);
		
		gridView = (TextView)row3.findViewById(R.id.text_units);
		TextView gridView2 = (TextView)row3.findViewById(R.id.text_percent);
		
		gridView.setVisibility(TableLayout.GONE);
		gridView2.setVisibility(TableLayout.GONE);
		
		tableSummary = (TableLayout)mTabHost.findViewById(R.id.table_layout3);
		tableSummary.setVisibility(TableLayout.GONE);
		
		tableSummary.addView(row3);
		
		mTsSummary = mTabHost.newTabSpec(TAB_SUMMARY_TAG);
		mTsSummary.setIndicator(TAB_SUMMARY_TAG);
		mTsSummary.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
			 
				loadSummaryBudgetData();
				
				return tableSummary;
			}
		});
		mTabHost.addTab(mTsSummary);
		
	 	// The job label shows the name loaded by setupValues.
	 	mImgBtnSetJob = (Button)findViewById(R.id.img_btn_set_job);
	 	mTxtJob = ((TextView)findViewById(R.id.text_job));
	 	mTxtJob.setText(selJobName);
		mImgBtnSetJob.setOnClickListener(imgBtnSetJobClickListener);
		
		mTxtBudgeted = (TextView)mTabHost.findViewById(R.id.text_budgeted_value);
		mTxtAccrued = (TextView)mTabHost.findViewById(R.id.text_accrued_value);
		mTxtHours = (TextView)mTabHost.findViewById(R.id.text_hours_value);
		mTxtAccruedTotal = (TextView)mTabHost.findViewById(R.id.text_tot_accrued_value);
		
		// The listener is installed after all tabs exist, so the switch to index 1 in
		// initTabColors goes through it and loads that tab.
		mTabHost.setOnTabChangedListener(tabChangedListener);
		
		initTabColors();
	}

	/**
	 * Loads the chosen tab's data and shows only its table; the summary layout is visible only on
	 * the summary tab. It then recolours the indicators.
	 */
	private TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tag) {

			if(TAB_HOURS_TAG.equals(tag)) {
				
				loadHourBudgetData();
				
				tableHours.setVisibility(TableLayout.VISIBLE);
				tableUnits.setVisibility(TableLayout.GONE);
				tableSummary.setVisibility(TableLayout.GONE);
				layoutSummary.setVisibility(LinearLayout.GONE);
			}
			else {
			
				if(TAB_UNITS_TAG.equals(tag)) {
					
					loadUnitBudgetData();
					
					tableHours.setVisibility(TableLayout.GONE);
					tableUnits.setVisibility(TableLayout.VISIBLE);
					tableSummary.setVisibility(TableLayout.GONE);
					layoutSummary.setVisibility(LinearLayout.GONE);
				}
				else {
					
					if(TAB_SUMMARY_TAG.equals(tag)) {
						
						loadSummaryBudgetData();
						
						tableHours.setVisibility(TableLayout.GONE);
						tableUnits.setVisibility(TableLayout.GONE);
						tableSummary.setVisibility(TableLayout.VISIBLE);
						layoutSummary.setVisibility(LinearLayout.VISIBLE);
					}
				}
			}
			
				// Paints every indicator with the unselected colour, then paints the current tab's
				// indicator with the selected colour.
				for(int i=0; 
						i < mTabHost.getTabWidget().getChildCount(); 
						i++) {
			
			            mTabHost.getTabWidget().getChildAt(i)
			            	.setBackgroundColor(Color.parseColor("#1A682E"));
			    }
				
				mTabHost.getTabWidget()
					.getChildAt(mTabHost.getCurrentTab())
						.setBackgroundColor(Color.parseColor("#2d9b47"));
		}
	};
	
	/**
	 * Indicator indices follow addTab order: 0 hours, 1 units, 2 summary, so the units tab is the
	 * one opened first.
	 */
	private void initTabColors() {

		for(int i = 0; 
				i < mTabHost.getTabWidget().getChildCount(); 
				i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1A682E"));
		}
		
		// The widget call moves only the highlighted indicator; TabHost.setCurrentTab below
		// switches the content and fires the change listener.
		mTabHost.getTabWidget().setCurrentTab(1);
		mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#2d9b47"));

		mTabHost.setCurrentTab(1);
	}
	
	private void setupValues() {
		
		ClockState.getInstance(this);
		
		selJobId 	= ClockState.getInstance(this).getJobId();
		selJobName 	= ClockState.getInstance(this).getJobName();
	}
	
	/**
	 * Resets the hour totals, keeps the header row, then adds one row per cost code with budgeted
	 * hours, accrued hours, budget minus accrued, and accrued as a percent of budget.
	 */
	private void loadHourBudgetData() {
		
		totalBudgetedHrs = 0.0f;
		totalAccruedHrs = 0.0f;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		int widthPixels = metrics.widthPixels;
		
		if(recordList != null)
			recordList.clear();
		
			Vector<JobCostCode> jobCostCodeList = CostCodeManager.getInstance(this).getJobCostCodeList(selJobId);
		
			JobCostCode costCode;
		
			if (tableHours.getChildCount() > 1)
			{
				// Removes everything after child 0 so reloads do not stack duplicate rows; an
				// empty list leaves just the header.
				tableHours.removeViews(1, tableHours.getChildCount() - 1);	
			}
			
			for(Iterator<JobCostCode> iter = jobCostCodeList.iterator(); iter.hasNext();) {
				
				costCode = (JobCostCode) iter.next();
				
				totalBudgetedHrs += costCode.getBudgetedHours();
				totalAccruedHrs += costCode.getAccruedHours();
				
				// Always two decimals with at least one integer digit, e.g. 0.5 gives "0.50" and
				// 3.456 gives "3.46".
				NumberFormat formatter = new DecimalFormat("#0.00");

				LayoutInflater inflater = getLayoutInflater();
		
				View row = inflater.inflate(R.layout.cost_code_budget_list, null);
				
				TextView txtView = (TextView)row.findViewById(R.id.text_cost_code_name);
				txtView.setText(" " + costCode.getCostCodeName() + " ");
				
				txtView = (TextView)row.findViewById(R.id.text_units);
				setGridTextViewParams(txtView, 
									  formatter.format(costCode.getBudgetedHours()), 
									  widthPixels, 
									  0, 
									  0.25f);
								
				txtView = (TextView)row.findViewById(R.id.text_percent);
				setGridTextViewParams(txtView, 
									  formatter.format(costCode.getAccruedHours()), 
									  widthPixels, 
									  0, 0.25f);
				// Accrued above budget gets RedText on the accrued cell; equal values count as
				// within budget.
				if(costCode.getBudgetedHours() < costCode.getAccruedHours()) {
					txtView.setTextAppearance(this, R.style.RedText);
				}
				else {
					txtView.setTextColor(Color.parseColor("#323232"));
					txtView.setTextAppearance(this, R.style.Text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_dop1);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.25f);
				
				// Budget left, e.g. budget 10 and accrued 12.5 give -2.50.
				double val = costCode.getBudgetedHours() - costCode.getAccruedHours();
				
				String text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
					
					txtView.setText(text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_dop2);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.25f);
				
				// Percent used, e.g. 7.5 accrued of 10 budgeted gives 75.00; a zero budget yields
				// Infinity or NaN (0/0), which the check below shows as 0.00.
				val = costCode.getAccruedHours() / costCode.getBudgetedHours() * 100.0;
				
				text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
					
					txtView.setText(text);
				}
				
				tableHours.addView(row);
			}
	}


	/**
	 * Same layout as the hour loader but uses the unit figures and leaves the hour totals
	 * untouched.
	 */
	private void loadUnitBudgetData() {
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		int widthPixels = metrics.widthPixels;
		
		if(recordList != null)
			recordList.clear();
		
			Vector<JobCostCode> jobCostCodeList = CostCodeManager.getInstance(this).getJobCostCodeList(selJobId);
		
			JobCostCode costCode;
		
			if (tableUnits.getChildCount() > 1)
			{
				tableUnits.removeViews(1, tableUnits.getChildCount() - 1);	
			}
			
			for(Iterator<JobCostCode> iter = jobCostCodeList.iterator(); iter.hasNext();) {
				
				costCode = (JobCostCode) iter.next();
				
				NumberFormat formatter = new DecimalFormat("#0.00");
				
				LayoutInflater inflater = getLayoutInflater();
		
				View row = inflater.inflate(R.layout.cost_code_budget_list, null);
				
				TextView txtView = (TextView)row.findViewById(R.id.text_cost_code_name);
				txtView.setText(" " + costCode.getCostCodeName() + " ");
				
				txtView = (TextView)row.findViewById(R.id.text_units);
				setGridTextViewParams(txtView, 
									  formatter.format(costCode.getBudgetedUnits()), 
									  widthPixels, 
									  0, 
									  0.25f);
								
				txtView = (TextView)row.findViewById(R.id.text_percent);
				setGridTextViewParams(txtView, 
									  formatter.format(costCode.getAccruedUnits()), 
									  widthPixels, 
									  0, 0.25f);
				if(costCode.getBudgetedUnits() < costCode.getAccruedUnits()) {
					txtView.setTextAppearance(this, R.style.RedText);
				}
				else {
					txtView.setTextColor(Color.parseColor("#323232"));
					txtView.setTextAppearance(this, R.style.Text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_dop1);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.25f);
				
				double val = costCode.getBudgetedUnits() - costCode.getAccruedUnits();
				
				String text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
					
					txtView.setText(text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_dop2);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.25f);
				
				val = costCode.getAccruedUnits() / costCode.getBudgetedUnits() * 100.0;
				
				text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
					
					txtView.setText(text);
				}
				
				tableUnits.addView(row);
			}
	}
	
	/**
	 * Adds one row per cost code with units per accrued hour and percent of budgeted hours, sums
	 * the hour totals, then fills the summary labels.
	 */
	private void loadSummaryBudgetData() {
		
		totalBudgetedHrs = 0.0f;
		totalAccruedHrs = 0.0f;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		int widthPixels = metrics.widthPixels;
		
		if(recordList != null)
			recordList.clear();
		
			Vector<JobCostCode> jobCostCodeList = CostCodeManager.getInstance(this).getJobCostCodeList(selJobId);
		
			JobCostCode costCode;
		
			if (tableSummary.getChildCount() > 1)
			{
				tableSummary.removeViews(1, tableSummary.getChildCount() - 1);	
			}
			
			for(Iterator<JobCostCode> iter = jobCostCodeList.iterator(); iter.hasNext();) {
				
				costCode = (JobCostCode) iter.next();
				
				totalBudgetedHrs += costCode.getBudgetedHours();
				totalAccruedHrs += costCode.getAccruedHours();
				
				NumberFormat formatter = new DecimalFormat("#0.00");
				
				LayoutInflater inflater = getLayoutInflater();
		
				View row = inflater.inflate(R.layout.cost_code_budget_list, null);
				
				TextView txtView = (TextView)row.findViewById(R.id.text_cost_code_name);
				txtView.setText(" " + costCode.getCostCodeName() + " ");
				
				txtView = (TextView)row.findViewById(R.id.text_dop1);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.5f);
				
				// Productivity, e.g. 30 units over 12 hours gives 2.50; zero hours gives Infinity
				// or NaN, shown as 0.00.
				double val = costCode.getAccruedUnits() / costCode.getAccruedHours();
				
				String text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
					
					txtView.setText(text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_dop2);
				setGridTextViewParams(txtView, "", widthPixels, 0, 0.5f);
				
				val = costCode.getAccruedHours() / costCode.getBudgetedHours() * 100.0;
				
				text = "";
				
				if(Double.isNaN(val) || Double.isInfinite(val)) {
					
					text = formatter.format(0);
					
					txtView.setText(text);
				}
				else {
					
					text = formatter.format(val);
 					
					txtView.setText(text);
				}
				
				txtView = (TextView)row.findViewById(R.id.text_units);
				TextView txtView2 = (TextView)row.findViewById(R.id.text_percent);
				
				txtView.setVisibility(TextView.GONE);
				txtView2.setVisibility(TextView.GONE);
				
				tableSummary.addView(row);
			}
			
			// Runs after the loop, once the totals cover every cost code.
			calculateTotals();
	}
	
	/**
	 * Cuts a decimal string to at most two places without rounding: "12.3456" becomes "12.34" and
	 * "12.3" stays. A string with no dot, or with the dot at index 0, is returned as is.
	 */
	private String getRoundedValue(String val) {
		
		int dotIndex;
		String result;
		
		result = val;
		
		dotIndex = val.indexOf(".");
		
		if(dotIndex > 0) {
			
			dotIndex += Math.min((val.length() - dotIndex), 3);
			
			result = val.substring(0, dotIndex);
		}
	
		return result;
	}
	
	
	private void calculateTotals() {
		
		String ratioStr;
		
		// The percentage is built only when both totals are positive; otherwise it is "0".
		if(totalAccruedHrs > 0 && totalBudgetedHrs > 0) {
			
			Double ratio = totalAccruedHrs / totalBudgetedHrs * 100;
			
			ratioStr = ratio.toString();
			int dotIndex = ratioStr.indexOf(".");
			
			if(dotIndex > 0) {
				// Keeps two decimals when more follow; otherwise it keeps one, so 33.333... gives
				// "33.33" and 62.5 gives "62.5".
				int i = dotIndex + 3;
				if(i < ratioStr.length()) {
				
					ratioStr = ratioStr.substring(0, i);
				}
				else {
					
					i = dotIndex + 2;
					ratioStr = ratioStr.substring(0, i);
				}
			}
		}
		else {
		
			ratioStr = "0";
		}
		
		// "#0.0#" shows one or two decimals, e.g. 40 gives "40.0" and 12.5 gives "12.5"; accrued
		// uses "#0.00##", so 7 gives "7.00".
		mTxtBudgeted.setText(this.getResources().getString(R.string.budgeted_hours_) + 
				(new DecimalFormat("#0.0#")).format(totalBudgetedHrs));
		
		mTxtAccrued.setText(this.getResources().getString(R.string.accrued_hours_) + 
				(new DecimalFormat("#0.00##")).format(totalAccruedHrs));
		
		Double d = 0.0;
		
		// At or over budget, including a job with no cost codes where both totals are 0, remaining
		// shows 0.0 and the fixed 100 percent text.
		if(totalAccruedHrs >= totalBudgetedHrs) {
			
			d = 0.0;
			mTxtHours.setText(this.getResources().getString(R.string.hours_remaining_) + d.toString());
			
			mTxtAccruedTotal.setText(this.getResources().getString(R.string._complete_100));
		}
		else {
	
			// Remaining hours are cut by getRoundedValue, e.g. 10 - 3.333 gives "6.667", shown as
			// "6.66".
			d = totalBudgetedHrs - totalAccruedHrs;
			mTxtHours.setText(this.getResources().getString(R.string.hours_remaining_) + 
					getRoundedValue(d.toString()));
			
			mTxtAccruedTotal.setText(this.getResources().getString(R.string._complete_) + ratioStr);
		}
	}
}
