/*
 * Presents one level of the company's job (location) tree as a searchable list and returns the
 * user's pick. Tapping a row's next button, or a parent job when ClockState allows only
 * sub-locations, starts another SetJobActivity for that job; onActivityResult forwards an OK
 * result upward, so the whole stack of levels closes together. In the clock modes the choice is
 * written to ClockState, and in GET_JOB_MODE the id and name go back in the result intent. The
 * static jobId and jobName carry the chosen job to the dialog and the child launch, and the
 * divider fields set by fillAdapter or the filter are read by getView.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.HistoryJob;
import com.galleto.android.dbmodel.Job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class SetJobActivity extends Activity {

	private JobAdapter jobListAdapter;
	private ListView mListJob;
	public static final String JOB_ID = "id";
	public static final String JOB_NAME = "job_name";
	public static final String JOB_MODE = "job_mode";
	public static final String REMEMBED_JOB_ID = "remembedCurrentJobId";
	public static final int CLOCK_JOB_MODE = 1;
	public static final int GET_JOB_MODE = 2;
	public static final int TEMP_CLOCK_JOB_MODE = 3;
	private TextView mSearchTextView;
	private int remembedCurrentJobId = 0;
	private int currentJobId = 0;
	/**
	 * Taken from the JOB_MODE extra; it stays 0 when no extras arrive, which matches none of the
	 * three mode constants, so description taps then do nothing.
	 */
	private int setJobMode;
	/**
	 * Static, so they are shared by every SetJobActivity level; setJob sets both before opening
	 * the dialog, while the next button sets only jobId before startSetJobActivity.
	 */
	private static int jobId;
	private static String jobName;
	private static final int SET_JOB_REQUEST = 0;
	private static final int DIALOG_CHANGE_JOB = 0;
	private HashMap<Integer,Boolean> relationMap;
	
	/**
	 * Job ids whose rows carry the 'most recent' and 'other locations' headers; -100 means unset,
	 * and getView shows headers only when both are set.
	 */
	private int dividerJob1 = -100;
	private int dividerJob2 = -100;
	// divider when no filter is applied
	private int dividerJob1NoFilter = -100;
	/**
	 * Copies that are restored into the live dividers when the search prefix becomes empty.
	 */
	private int dividerJob2NoFilter = -100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.set_job);
		
		if(savedInstanceState!=null){
			remembedCurrentJobId = savedInstanceState.getInt(REMEMBED_JOB_ID);
		}
		
		// Without extras currentJobId stays 0, and fillAdapter passes that to
		// getRootJobsCursorAsList as the level to show.
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			// get current job id and job mode
			currentJobId = bundle.getInt(JOB_ID);
			setJobMode = bundle.getInt(JOB_MODE);
		}
		setupViews();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSearchTextView.removeTextChangedListener(filterTextWatcher);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(REMEMBED_JOB_ID, remembedCurrentJobId);
	}
	
	/**
	 * Only DIALOG_CHANGE_JOB is handled. A non-parent job gets a plain confirmation. A parent job
	 * gets a stronger one unless ClockState restricts picks to sub-locations; in that case no
	 * dialog appears and the parent's children open instead. In each dialog the 'Yes' label sits
	 * on the negative button, so its callback commits through setJobFinally, and 'No' just closes
	 * the dialog.
	 */
	private void createDialog(int id, boolean parent){
		switch (id) {
		case DIALOG_CHANGE_JOB:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(!parent){
				builder.setMessage("Use Location '" + jobName + "'?")
				.setCancelable(false)
				.setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// CLICK NO
						return;
					}
				})
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setJobFinally();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				if(!ClockState.getInstance(this).isSubLocationsOnly()){
					builder.setMessage("You have selected a parent location '" + jobName + "' \n Are you sure this is correct?")
					.setCancelable(false)
					.setPositiveButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// CLICK NO
							return;
						}
					})
					.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setJobFinally();
							
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					startSetJobActivity();
				}
			}
		}
	}
	
	/**
	 * Commits the job held in the static fields. CLOCK_JOB_MODE sets the main job and
	 * TEMP_CLOCK_JOB_MODE the temporary one, and the temp note job id is set in either case. The
	 * OK result carries no data, and any enclosing SetJobActivity forwards it and finishes too.
	 */
	private void setJobFinally(){
		if (setJobMode == CLOCK_JOB_MODE) {
			ClockState.getInstance(this).setJobId(jobId);
			ClockState.getInstance(this).setJobName(jobName);
		} else if (setJobMode == TEMP_CLOCK_JOB_MODE) {
			ClockState.getInstance(this).setTempJobId(jobId);
			ClockState.getInstance(this).setTempJobName(jobName);
		}
		ClockState.getInstance(this).setTempNoteJobId(jobId);
		setResult(RESULT_OK);
		finish();
	}
	
	private void setupViews() {
		mSearchTextView = (TextView)findViewById(R.id.edit_search);
		mListJob = (ListView)findViewById(R.id.list_company);
		mSearchTextView.addTextChangedListener(filterTextWatcher);
		fillAdapter(false);
	}
	
	/**
	 * Maps each job id to whether some listed job names it as parent, which decides if a row gets
	 * a next button. Example: jobs 1 (parent 0) and 2 (parent 1) give {1=true, 2=false}; parent 0
	 * is not a listed job, so it never becomes a key.
	 */
	private HashMap<Integer, Boolean> fillRelationsHashMap(List<Job> jobs){
		HashMap<Integer, Boolean> relationMap = new HashMap<Integer, Boolean>();
		// mark every job as a leaf first
		for(Job job : jobs){
			relationMap.put(job.getJobId(), false);
		}
		for(Job job : jobs){
			if(relationMap.containsKey(job.getParentId()))
				relationMap.put(job.getParentId(), true);
		}
		return relationMap;
	}
	
	/**
	 * Returns up to numElements job ids from the time-record history as a set. With a device
	 * position the entries are first sorted by distance from it; otherwise the history order is
	 * kept.
	 */
	private HashMap<Integer, Boolean> getMostRecentJobs(int numElements) {
		HashMap<Integer, Boolean> mostRecentJobsHashMap = new HashMap<Integer, Boolean>();

		Vector<HistoryJob> historyJobs = TimeRecordManager.getInstance(this)
				.getJobHistory();
		double latitude = Double.valueOf(ClockState.getInstance(this)
				.getLat());
		double longitude = Double.valueOf(ClockState.getInstance(this)
				.getLon());
		// A zero latitude or longitude is treated as no position, which leaves the history
		// unsorted.
		if (latitude != 0 && longitude != 0) {
			for (HistoryJob h : historyJobs) {
				if (h.getLat() != 0 && h.getLon() != 0) {
					double coords[] = new double[4];
					coords[0] = longitude;
					coords[1] = latitude;
					coords[2] = h.getLon();
					coords[3] = h.getLat();
					h.setDist(lenght(coords));
				} else {
					// 1e9 m is far beyond half the Earth's circumference (about 2e7 m), so entries
					// without coordinates sort after all located ones.
					h.setDist(1000000000d);
				}
			}
			Collections.sort(historyJobs, HistoryJob.COMPARE_BY_DIST);
		}

		// i counts history entries, not distinct ids, so a job that appears twice uses two of the
		// numElements slots and the map can hold fewer keys.
		int i = 0;
		for (HistoryJob j : historyJobs) {
			mostRecentJobsHashMap.put(j.getJobId(), true);
			i++;
			if (i >= numElements)
				break;
		}
		return mostRecentJobsHashMap;
	}
	
	/**
	 * Rebuilds the adapter for the current level. relationMap is built from every company job, not
	 * only this level, so the filter's company-wide results also find their keys.
	 */
	private void fillAdapter(boolean forJobAdapter){
		int companyId = ClockState.getInstance(this).getCompanyId();
		
		List<Job> jobs;
		
		// Filling hashmap parents/childs
		jobs = JobManager.getInstance(this).getAllJobsAsList(companyId);
		
		List<Job> jobsRoot = JobManager.getInstance(this).getRootJobsCursorAsList(currentJobId, companyId);
		
		// Filling Relation Hashmap
		relationMap = fillRelationsHashMap(jobs);
		
		// Resets the live dividers, so getView shows no headers unless the recent-first branch
		// below sets both.
		dividerJob1 = dividerJob2 = -100;
		
		// With forJobAdapter at the top level, walks every company job. Recent jobs are renamed
		// via findJobNameById and prepended; the rest are kept only if they are in this level's
		// root list. Each recent job goes to index 0, so the last one found ends up first, which
		// is why dividerJob1, overwritten each time, marks the top row. dividerJob2 marks the
		// first non-recent row.
		if(forJobAdapter && currentJobId == 0){
			List<Job> mListJobsiterator = new ArrayList<Job>();
			HashMap<Integer, Boolean> mostRecentJobsHashMap = getMostRecentJobs(5);
			
			boolean divisorSet = false;
			for(Job j : jobs){
				if(mostRecentJobsHashMap.containsKey(j.getJobId())){
					// put at position "0" the most recents
					String _name = JobManager.getInstance(this).findJobNameById(j.getJobId(),true);
					j.setName(_name);
					mListJobsiterator.add(0, j);
					dividerJob1 = dividerJob1NoFilter = j.getJobId();
					System.out.println("Moved to First: " + j.getJobId() + " - " + j.getName());
				} else {
					// put all non recents after all recents added
					boolean isContained = false;
					for(Job jr : jobsRoot){
						if(jr.getJobId() == j.getJobId()){
							isContained = true;
							break;
						}
					}
					// only add jobs that belong to the current root list
					if(isContained){
						mListJobsiterator.add(j);
						if(!divisorSet){
							dividerJob2 = dividerJob2NoFilter = j.getJobId();
							divisorSet = true;
						}
					}
				}
				
			}
			jobsRoot = mListJobsiterator;
		}
		
		// temporary clock job: restrict to locations the active employee may use
		if(setJobMode == TEMP_CLOCK_JOB_MODE){
			int empId = ClockState.getInstance(this).getActiveEmployeeId();
			EmployeeManager empMgr = EmployeeManager.getInstance(this); 
			// Without restrictions every job at this level stays listed.
			if(empMgr.employeeHasRestrictions(empId)){
				// if any company location restriction is set for this employee, consider only locations that include employee
				ArrayList<Job> newJobsRoot = new ArrayList<Job>();
				for(Job job : jobsRoot){
					if(empMgr.empAuthorizedForJob(empId, job.getJobId())) newJobsRoot.add(job);
				}
				jobsRoot = newJobsRoot;
			}
		}
		
		// ArrayAdapter works on jobsRoot itself, while JobAdapter also copies it into mJobs so
		// that clearing the search can restore it.
		jobListAdapter = new JobAdapter(this,
				R.layout.list_entry_job, jobsRoot, relationMap);
		mListJob.setAdapter(jobListAdapter);
	}

	
	/**
	 * Stores the pick in the static fields that setJobFinally and startSetJobActivity read, then
	 * asks for confirmation.
	 */
	private void setJob(Job job, boolean parent){
		jobName = job.getName();
		jobId = job.getJobId();
		createDialog(DIALOG_CHANGE_JOB, parent);
	}
	
	/**
	 * In GET_JOB_MODE a leaf is returned at once; a parent needs confirmation first, again with
	 * 'Yes' on the negative button.
	 */
	private void getJobDialog(Job job, boolean parent){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try{
			if(!parent){
				getJob(job);
			} else {
				builder.setMessage("You have selected a parent location '" + job.getName() + "' \n Are you sure this is correct?")
				.setCancelable(false)
				.setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// CLICK NO
						return;
					}
				})
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getJob(job);
					}
				});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the job in the result intent under JOB_ID and JOB_NAME; onActivityResult in each
	 * enclosing level forwards this same intent.
	 */
	private void getJob(Job job) {
		Intent intent = new Intent();
		intent.putExtra(JOB_ID, job.getJobId());
		intent.putExtra(JOB_NAME, job.getName());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Opens the next level for the static jobId in the same mode, so a pick there is handled the
	 * same way.
	 */
	private void startSetJobActivity(){
		Intent myIntent = new Intent(this, SetJobActivity.class);
		myIntent.putExtra(SetJobActivity.JOB_ID, jobId);
		myIntent.putExtra(SetJobActivity.JOB_MODE, setJobMode);
		startActivityForResult(myIntent, SET_JOB_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick closes this level; a cancelled child returns here so the user can
		// choose again.
		if (requestCode == SET_JOB_REQUEST && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each keystroke reruns the adapter's filter with the whole current text.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			jobListAdapter.getFilter().filter(s); 
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Renders jobs with a next button for parents and optional section headers, and filters on
	 * search text. keys is the relation map; getView unboxes keys.get for each row, so every
	 * displayed job id must be a key.
	 */
	private class JobAdapter extends ArrayAdapter<Job>{
		private final LayoutInflater mInflater;
		private HashMap<Integer,Boolean> keys;
		public JobAdapter(Context context, int textViewResourceId, List<Job> objects, HashMap<Integer, Boolean> keys) {
			super(context, textViewResourceId, objects);
			this.keys = keys;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Snapshot of the level's list, restored when the search text is cleared after clear()
			// has emptied the adapter's own list.
			mJobs = new ArrayList<Job>(objects);
			_context = context;
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			final Job job = getItem(position);
			
			// Rows are inflated once and their views cached in a ViewHolder tag. Recycled rows
			// reuse it, so listeners and visibility are reset on every call.
			if(row == null){
				row = mInflater.inflate(R.layout.list_entry_job, null);
				ViewHolder holder = new ViewHolder(row);
				row.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) row.getTag();
			
			Button btnNext = holder.getBtnNext();
			if(keys.get(job.getJobId()) == false){
				// leaf
				btnNext.setVisibility(View.GONE);
				
			} else {
				// non leaf
				btnNext.setVisibility(View.VISIBLE);
				
			}
			// Drills into this job's children through a new activity level.
			btnNext.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					jobId = job.getJobId();
					startSetJobActivity();
				}
			});
			SpotCheckActivity.buttonEffect(btnNext);
			
			Button btnDescription = holder.getBtnDescription();
			btnDescription.setText(job.getName());
			btnDescription.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Clock modes commit through setJob's dialog, GET_JOB_MODE returns the job,
					// and any other mode ignores the tap.
					if(setJobMode == CLOCK_JOB_MODE || setJobMode == TEMP_CLOCK_JOB_MODE){
						setJob(job, keys.get(job.getJobId()));
					} else if (setJobMode == GET_JOB_MODE){
						getJobDialog(job, keys.get(job.getJobId()));
					}
				}
			});
			TextView separator = holder.getSeparator();
			separator.setTextColor(Color.BLACK);
			// Headers appear only when both dividers are set, so a level with no recent jobs, or
			// with no other jobs, shows none.
			if(dividerJob1 != -100 && dividerJob2 != -100){
				if(job.getJobId() == dividerJob1){
					separator.setVisibility(View.VISIBLE);
					separator.setText(getResources().getString(R.string.most_recent_locations));
				} else if (job.getJobId() == dividerJob2){
					separator.setVisibility(View.VISIBLE);
					separator.setText(getResources().getString(R.string.other_locations));
				} else {
					separator.setVisibility(View.GONE);
				}
			} else {
				separator.setVisibility(View.GONE);
			}
			return row;
		}
		
		private ArrayList<Job> mJobs;
		
		/**
		 * Filter runs performFiltering on a worker thread and publishResults on the UI thread;
		 * performFiltering also writes the outer divider fields that getView reads.
		 */
		private class ArrayFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (mJobs == null) {
					mJobs = new ArrayList<Job>();
				}

				// An empty prefix restores the level's original list and its headers.
				if (prefix == null || prefix.length() == 0) {
					ArrayList<Job> list = new ArrayList<Job>(mJobs);
					results.values = list;
					results.count = list.size();
					SetJobActivity.this.dividerJob1 = dividerJob1NoFilter;
					SetJobActivity.this.dividerJob2 = dividerJob2NoFilter;
				} else {
					// Matching is case-insensitive in the default locale.
					String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
					

					JobManager jm = JobManager.getInstance(_context);
					ClockState state  = ClockState.getInstance(SetJobActivity.this);
					
					// A non-empty prefix searches every job of the company the employee may use, not
					// just the current level, and the result has no recent section.
					List<Job> filteredJobs = jm.getAllJobsAsList(state.getCompanyId());
					int empId = state.getActiveEmployeeId();
					EmployeeManager empMgr = EmployeeManager.getInstance(SetJobActivity.this);
					// Authorization is checked per job only in TEMP_CLOCK_JOB_MODE for an employee
					// with restrictions, as in fillAdapter.
					boolean restricted = setJobMode == TEMP_CLOCK_JOB_MODE && empMgr.employeeHasRestrictions(empId);

					final int count = filteredJobs.size();
					ArrayList<Job> newValues = new ArrayList<Job>(count);

					for (int i = 0; i < count; i++) {
						Job j = filteredJobs.get(i);
						if(restricted && !empMgr.empAuthorizedForJob(empId, j.getJobId())) continue;
						// Name and address are joined with no separator. For example, 'Main' plus
						// '12 Oak St' gives 'main12 oak st', so a prefix such as 'n1' matches
						// across the join.
						final String filName = (j.getName().toLowerCase(Locale.getDefault()) + j.getAddress().toLowerCase(Locale.getDefault()));

						boolean containsPar = false;
						if(filName.contains(prefixString)){
							newValues.add(j);
							containsPar = true;
						}
						
						if(!containsPar){
							// otherwise match against the single words
							boolean contains = false;
							String[] filterArray = filName.split(" ");
							for(String s : filterArray){
								if(s.contains(prefixString)){
									contains = true;
									break;
								}
							}
							if (contains) {
								newValues.add(j);
							}
						}

					}

					// dividerJob1 stays -100 and only dividerJob2 is set, to the first match, so
					// getView's both-set test fails and filtered results show no headers.
					dividerJob1 = dividerJob2 = -100;
					getMostRecentJobs(5);
										
					List<Job> temp = new ArrayList<Job>(count);
					boolean divisorSet = false;
					for (Job j : newValues) {
						temp.add(j);
						if(!divisorSet){
							dividerJob2 = j.getJobId();
							divisorSet = true;
						}
					}
					
					results.values = temp;
					results.count = temp.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,	FilterResults results) {
				// Replaces the adapter contents; an empty result invalidates the list instead of
				// only notifying a change.
				clear();
				if (results.count > 0) {
					ArrayList<Job> values = (ArrayList<Job>) results.values;
					for (Job j : values) {
						add(j);
					}
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		private Filter mFilter;
		private Context _context;

		@Override
		public Filter getFilter() {
			// One filter instance is created lazily and reused for every keystroke.
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}
		
	}
	
	/**
	 * Looks up each child view on first request and caches it for the row.
	 */
	private class ViewHolder {
		private View mRow;
		private Button description = null;
		private Button item = null;
		private TextView separator = null; 
		
		public ViewHolder(View row) {
			mRow = row;
		}
		
		public Button getBtnDescription() {
			if(description == null){
				description = (Button)mRow.findViewById(R.id.name_entry);
			}
			return description;
		}
		
		public Button getBtnNext() {
			if(item == null){
				item = (Button)mRow.findViewById(R.id.next_entry);
			}
			return item;
		}
		
		public TextView getSeparator(){
			if(separator == null){
				separator = (TextView)mRow.findViewById(R.id.separator);
			}
			return separator;
		}
	}
	
	/**
	 * WGS84 ellipsoid: semi-major axis in metres and flattening. E2 is the squared eccentricity 2f
	 * - f², so mEE is the eccentricity.
	 */
	private static final double A_WGS84 = 6378137.0;
	private static final double F_WGS84 = 0.003352810665;
	private static final double E2_WGS84 = (0.00670562133 - Math.pow(
			F_WGS84, 2));
	private static final double mA = A_WGS84;
	private static final double mEE = Math.sqrt(E2_WGS84);

	// path holds lon/lat pairs in degrees; returns the length along the ellipsoid
	private double lenght(double[] path) {

		boolean sphericalEarth;
		double lambda1, phi1, cosPhi1, lambda2, phi2, cosPhi2;
		double dPhi, dLambda, a, c;
		double distance;
		double primeVerticalRadius;
		double meridianRadius;
		double f1;

		// mEE is non-zero for these constants, so the ellipsoid branch runs and the result is
		// already in metres.
		sphericalEarth = mEE == 0.0;

		distance = 0;
		phi2 = 0;
		lambda2 = 0;
		cosPhi2 = 0.0;

		// Each pass measures one segment between consecutive lon/lat pairs; the four-value array
		// from getMostRecentJobs gives exactly one pass, from the device to the history point.
		for (int i = 0; i < path.length - 2; i += 2) {

			if (i == 0) {
				lambda1 = path[i] * Math.PI / 180.0;
				phi1 = path[i + 1] * Math.PI / 180.0;
				cosPhi1 = Math.cos(phi1);
			} else {
				lambda1 = lambda2;
				phi1 = phi2;
				cosPhi1 = cosPhi2;
			}

			if (i == path.length - 2) {
				lambda2 = path[0] * Math.PI / 180.0;
				phi2 = path[1] * Math.PI / 180.0;
			} else {
				lambda2 = path[i + 2] * Math.PI / 180.0;
				phi2 = path[i + 3] * Math.PI / 180.0;
			}

			cosPhi2 = Math.cos(phi2);

			dPhi = phi1 - phi2;
			dLambda = lambda1 - lambda2;

			// a comes from the haversine terms of the latitude and longitude differences, and arc
			// = 2c is the angle that is later scaled into a length.
			a = Math.sqrt(Math.pow(Math.sin(dPhi / 2), 2) + cosPhi1 * cosPhi2
					* Math.pow(Math.sin(dLambda / 2), 2));
			f1 = a / (Math.sqrt((a * a) + 1.0));
			c = Math.atan(f1);

			// Identical points give a = 0 and c = 0; skipping them avoids dividing by sin(arc) = 0
			// below.
			if (c != 0.0) {

				double arc = c + c;

				if (!sphericalEarth) {

					// The meridian and prime-vertical radii at the mean latitude are blended by
					// angle j into one radius of curvature, which turns the angle into metres.
					double sinMidPhi = Math.sin((phi1 + phi2) / 2);
					double w = 1.0 - (mEE * mEE) * sinMidPhi * sinMidPhi;
					primeVerticalRadius = mA / Math.sqrt(w);
					meridianRadius = (1.0 - (mEE * mEE)) * primeVerticalRadius / w;

					double f2 = Math.sin(dPhi) * cosPhi2 / Math.sin(arc);
					double j = Math.atan(f2 / Math.sqrt(f2 * f2 + 1.0));
					double sinJ = Math.sin(j);
					double cosJ = Math.cos(j);
					double derivative = (meridianRadius * primeVerticalRadius)
							/ ((meridianRadius * sinJ * sinJ) + (primeVerticalRadius * cosJ * cosJ));

					arc *= derivative;
				}

				distance += arc;
			}

		}

		return sphericalEarth ? distance * mA : distance;
	}
	
}
