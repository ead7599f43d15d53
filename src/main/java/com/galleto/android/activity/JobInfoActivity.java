/*
 * Shows the details of one job: name, address, city, state, notes and phone. It starts with the
 * job held in the clock state and lets the user pick another through the job picker. When the job
 * has a parent, the name is shown as parent then child, and an empty address, city, state or notes
 * falls back to the parent's value. Tapping the address plays an animation and then opens a map
 * search for the location shown.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.Job;

public class JobInfoActivity extends Activity {

	private static final int SET_JOB_REQUEST = 0;
	
	TextView mTextJobName;
	TextView mTextAddress;
	TextView mTextCity;
	TextView mTextState;
	TextView mTextNotes;
	TextView mTextPhone;
	
	Button mImgBtnFindJob;
	
	private Animation myAnimation;
	
	protected void onCreate(Bundle savedInstanceState) {
    	MainActivity.updateLocal(this);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_info);
        
        setupViews();
        ClockState clckstate = ClockState.getInstance(this);
        // The job set in the clock state is shown first.
        int id = clckstate.getJobId();
        setupValues(id);
    }
	
	/**
	 * The picker returns the chosen job under "id"; a missing extra reads as 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SET_JOB_REQUEST && resultCode == Activity.RESULT_OK) {
			int id = data.getIntExtra("id",0);
			setupValues(id);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fills every field for the job with this id. When no job matches, the screen keeps what it
	 * showed before.
	 */
	private void setupValues(int id){
		JobManager jobManager = JobManager.getInstance(this);
		final Job job = jobManager.findJobById(id);
		if (job != null) {
			Job parentJob = null;
			// A parent id above 0 means the job has a parent to borrow from.
			if(job.getParentId() > 0) {
				parentJob = jobManager.findJobById(job.getParentId());
			}

			String prevName = "";
			if(parentJob != null) {
				prevName = parentJob.getName();
			}
			// A parent named "Site A" with child "Floor 2" shows "Site A --> Floor 2".
			if(prevName.length() > 0){
				mTextJobName.setText(prevName + " --> " + job.getName());
			}
			else{
				mTextJobName.setText(job.getName());
			}
			
			myAnimation = AnimationUtils.loadAnimation(this, R.anim.tv_anim);
			// A non-empty address is underlined across its whole length, marking it as tappable.
			if (job.getAddress() != null && job.getAddress().length() > 0) {
				SpannableString content = new SpannableString(job.getAddress());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				mTextAddress.setText(content);
			} else {
				mTextAddress.setText(job.getAddress());
			}
			// Each call to setupValues installs a fresh listener, replacing the previous one.
			mTextAddress.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mTextAddress.startAnimation(myAnimation);

					// The map opens one second later, so the tap animation runs first.
					mTextAddress.postDelayed(new Runnable() {
						public void run() {
							// The query is built from the country down. For example, state "TX", city
							// "Austin" and address "1 Main" give "USA, TX, Austin, 1 Main". It uses the
							// values shown, which include the parent's fallbacks.
							String addr = "USA";
							if(mTextState.length() > 0) {
								addr += ", " + mTextState.getText();
							}
							if(mTextCity.length() > 0) {
								addr += ", " + mTextCity.getText();
							}
							addr += ", " + mTextAddress.getText();
							
							findLocation(addr);
						}
					}, 1000);
				}
			});
			mTextCity.setText(job.getCity());
			mTextState.setText(job.getState());
			mTextNotes.setText(job.getNotes());
			
			// The parent's values replace only the fields that are null or empty on the child.
			if(parentJob != null) {
				if(job.getAddress() == null || job.getAddress().length() == 0) {
					mTextAddress.setText(parentJob.getAddress());
				}
				
				if(job.getCity() == null || job.getCity().length() == 0) {
					mTextCity.setText(parentJob.getCity());
				}
				
				if(job.getState() == null || job.getState().length() == 0) {
					mTextState.setText(parentJob.getState());
				}
				
				if(job.getNotes() == null || job.getNotes().length() == 0) {
					mTextNotes.setText(parentJob.getNotes());
				}
			}
			
			// The phone has no parent fallback.
			mTextPhone.setText(job.getPhone());
		}
	}
	
	/**
	 * A geo URI with coordinates 0,0 and a query string hands the search to whichever app handles
	 * ACTION_VIEW for geo data.
	 */
	private void findLocation(String addr) {
		Intent geoIntent = new Intent();
	    geoIntent.setAction(android.content.Intent.ACTION_VIEW);
	    geoIntent.setData(Uri.parse(String.format("geo:0,0?q=%s", addr)));
	    startActivity(geoIntent);		
	}

	
	/**
	 * Opens the job picker in mode 2; onActivityResult reloads the screen with the chosen job.
	 */
	protected void findJobHandler(){
		Intent intent = new Intent(this, SetJobActivity.class);
		intent.putExtra("job_mode", 2);
		startActivityForResult(intent, SET_JOB_REQUEST); 
	}
	
	private void setupViews(){
		mImgBtnFindJob = (Button)findViewById(R.id.image_button_find_job);
		mTextJobName = (TextView)findViewById(R.id.text_name_value);
		mTextAddress = (TextView)findViewById(R.id.text_address_value);
		mTextCity = (TextView)findViewById(R.id.text_city_value);
		mTextState = (TextView)findViewById(R.id.text_state_value);
		mTextNotes = (TextView)findViewById(R.id.text_notes_values);
		mTextPhone = (TextView)findViewById(R.id.text_phone_value);
		
		mImgBtnFindJob.setOnClickListener(imgBtnFindJobClickListener);
		
	}
	
	private final OnClickListener imgBtnFindJobClickListener = new OnClickListener() {
		public void onClick(View v) {
			findJobHandler();
		}
	};
}
