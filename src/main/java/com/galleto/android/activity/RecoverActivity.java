/*
 * Shows a day picker and a recover button. A click runs RecoverRecordsTask, whose onPreExecute
 * opens a progress dialog and whose onPostExecute closes it and reports the recovered counts in an
 * alert. The alert's OK button closes the dialog and finishes the activity, so the report ends the
 * screen.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galleto.android.widget.NumberPicker;

public class RecoverActivity extends Activity {

	// UI State
	private NumberPicker numberPicker;
	private Button btnRecover; 
	private ProgressDialog _progressDialog;
	/**
	 * Counts read by setAlarmMsg when it builds the report text; as int fields they start at 0.
	 */
	private int timeRecCount, timeSCount;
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

        setContentView(R.layout.recover);

        setupViews();
    }
    
    /*
     * UI Object Event Listeners
     */
    private View.OnClickListener recoverClickListener = new View.OnClickListener() {
        public void onClick(View view) {
			new RecoverRecordsTask().execute();
        }
    };
    
    protected void setAlarmMsg() {
    	// With timeRecCount 3 and timeSCount 2 the message reads "3 Time Records Recovered." and
    	// "2 Time Sheet Records Recovered." on separate lines.
    	String strMessage = timeRecCount + " Time Records Recovered.\n";
    	strMessage += timeSCount + " Time Sheet Records Recovered.\n";
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage)
               .setCancelable(true);
        
        // This second call replaces the first message and makes the dialog non-cancelable, so only
        // the OK button can dismiss it.
        builder.setMessage(strMessage)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
        
        AlertDialog alert = builder.create();
        
        alert.show();
    }
    
    private class RecoverRecordsTask extends AsyncTask<Void, Void, Void> { 
    	
        @Override 
        protected Void doInBackground(Void... arg0) {
        	return(null); 
        } 
        
        @Override 
        protected void onPostExecute(Void arg0) 
        {
        	try {
				// _progressDialog is assigned in onPreExecute, which AsyncTask runs on the UI
				// thread before the background step, so it is set by the time this runs.
				_progressDialog.dismiss();
	     		setAlarmMsg();
			} catch (Exception e) {
			}
     	   
         super.onPostExecute(arg0);
        } 
        
        @Override 
        protected void onPreExecute() 
        { 
         // The last two arguments make the progress indeterminate and not cancelable by the user.
         _progressDialog = ProgressDialog.show(RecoverActivity.this, "Recover..", "Recover records", true, false); 
        super.onPreExecute();
        } 
      } 
    
    /**
     * Assign variables to UI fields and buttons, add click listeners
     */
    private void setupViews()
    {
        numberPicker = (NumberPicker) findViewById(R.id.num_picker_allocate_days);

        btnRecover = (Button) findViewById(R.id.img_btn_recover);
        
        numberPicker.setRange(1, 21, 21);
        // add button event listeners
        btnRecover.setOnClickListener(recoverClickListener);
    }
}
