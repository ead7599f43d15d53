/*
 * Gives a manager entry points to the time-record screens: allocate, approve, spot check and
 * recover. onCreate applies the locale and inflates the layout. setupViews then binds the four
 * buttons, hides allocate and recover, and attaches the listeners. setupValues next checks the
 * active employee from ClockState. Without a valid employee the activity hands control back to
 * MainActivity and closes; otherwise the allocate button is shown only when that employee may
 * allocate time. Each click listener calls a handler that starts the matching activity.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;

public class RecordsManagerActivity extends Activity {

	// UI State
	private Button mImgBtnAllocate, mImgBtnApprove, mImgBtnRecover, mImgBtnSpotCheck;

	/*
	 * ||
	 * ||-----------------------------EVENTS
	 * ||
	 */
	
	/**
	 * Called when activity is first run
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the locale settings before the layout is inflated
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.records_manager);

        // Must run before setupValues, which changes the visibility of the allocate button bound
        // here.
        setupViews();
		setupValues();
    }
    
    /**
     * Called when returning to activity
     */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setupValues(){
		EmployeeManager empManager = EmployeeManager.getInstance(this);
		// The employee is resolved from the id that ClockState holds as active, so this screen
		// depends on an employee having been chosen beforehand.
		Employee emp = empManager.findEmployeeById(ClockState.getInstance(this)
				.getActiveEmployeeId());
		
		// A missing record or an employee id of 0 is treated as no active employee.
		if(emp == null || emp.getEmployeeId() == 0)
		{
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and drops the activities above it,
			// and finish removes this screen as well, so back does not return here.
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainActivityIntent);
			finish();
		}
		else
		{
			if(emp.canAllocateTime())
			{
				// Only allocate is revealed here; recover keeps the GONE state set in setupViews.
				mImgBtnAllocate.setVisibility(View.VISIBLE);
			}
		}
		
	}


    
    /*
     * UI Object Event Listeners
     */
    
    private View.OnClickListener imageBtnAllocateClickListener = new View.OnClickListener() {
        public void onClick(View view) {
      
        	allocateHandler();

        }
    };
  
    private View.OnClickListener imageBtnApproveClickListener = new View.OnClickListener() {
        public void onClick(View view) {	    	
	        approvalHandler();
        }
    };
    
    private View.OnClickListener imageBtnSpotCheckClickListener = new View.OnClickListener() {
        public void onClick(View view) {	    	
	        spotCheckHandler();
        }
    };
    
    private View.OnClickListener imageBtnRecoverClickListener = new View.OnClickListener() {
        public void onClick(View view) {	    	
	        recoverHandler();
        }
    };
    
    /*
     * Program Logic
     */
   
    protected void approvalHandler() {
    	startActivity(new Intent(this, ApproveTimeActivity.class));
	  }
    
    protected void recoverHandler() {
    	startActivity(new Intent(this, RecoverActivity.class));
	  }
    
    protected void spotCheckHandler() {
    	startActivity(new Intent(this, SpotCheckActivity.class));
	  }
    
    private void allocateHandler() {
        startActivity(new Intent(this, AllocateTimeActivity.class));
	}
    
    /**
     * Assign variables to UI fields and buttons, add click listeners
     */
    private void setupViews()
    {
        // Each lookup is cast to Button, so these layout ids must refer to Button views.
        mImgBtnAllocate		= (Button) findViewById(R.id.image_btn_allocate);
        mImgBtnApprove		= (Button) findViewById(R.id.image_btn_approve);
        mImgBtnSpotCheck		= (Button) findViewById(R.id.image_btn_spot_check);
        mImgBtnRecover		= (Button) findViewById(R.id.image_btn_recover_records);

        // to be hidden/viewed based on per employee settings.
        mImgBtnAllocate.setVisibility(View.GONE);
        mImgBtnRecover.setVisibility(View.GONE);
        
        // add button event listeners
        mImgBtnAllocate.setOnClickListener(imageBtnAllocateClickListener);
        mImgBtnApprove.setOnClickListener(imageBtnApproveClickListener);
        mImgBtnSpotCheck.setOnClickListener(imageBtnSpotCheckClickListener);
        mImgBtnRecover.setOnClickListener(imageBtnRecoverClickListener);
    }
}
