/*
 * Shows the custom list screen of a timesheet: onCreate applies MainActivity.updateLocal and then
 * sets the ts_customlists layout, onResume calls smoothScrollBy(0, 0) on that layout's scroll
 * view, and onActivityResult handles only request code 2 returning RESULT_OK.
 */
package com.galleto.android.activity.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;

public class TsCustomListsActivity extends Activity {
	
	public static final String CUSTOM_LIST1_ID = "customList1Id";
	public static final String CUSTOM_LIST2_ID = "customList2Id";
	public static final String CUSTOM_LIST3_ID = "customList3Id";
	
	// Constants used with startActivityForResults
	private static final int SET_JOB_REQUEST = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so whatever it sets for this activity is
		// in place before the layout is inflated.
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ts_customlists);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ScrollView sv = (ScrollView) findViewById(R.id.svaddCustomList);
		sv.smoothScrollBy(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// called upon return from activity call
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request returned
		if (requestCode == SET_JOB_REQUEST) {
			// Jobs were set by user, read
			if (resultCode == Activity.RESULT_OK) {
				TextView tv1 = (TextView) findViewById(R.id.tvJobSelected);
			}
		}
	}

}
