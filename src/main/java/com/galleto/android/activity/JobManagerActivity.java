/*
 * Shows the job currently held in ClockState and offers five buttons that open job-related
 * screens. onCreate calls MainActivity.updateLocal before inflating the layout, then setupViews
 * binds the buttons and the job label, and setupValues fills in the job name. Only the set-job
 * button starts its screen for a result. When that screen returns RESULT_OK, setupValues runs
 * again so the label shows the newly chosen job, while the other buttons start their screens
 * without waiting for a result.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.galleto.android.R;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.JobManager;

public class JobManagerActivity extends Activity {

	private Button mImgBtnSetJob;
	private Button mImgBtnJobInfo;
	private Button mImgBtnCostCodeBudget;
	private Button mImgBtnJobPhotos;
	private Button mImgBtnJobAssets;

	/**
	 * Request code that setJobHandler passes to startActivityForResult and that onActivityResult
	 * matches.
	 */
	private static final int SET_JOB_REQUEST = 0;

	private TextView mTextJob;

	private OnClickListener buttonSetJobClickListener = new OnClickListener() {

		public void onClick(View v) {
			setJobHandler();
		}

	};

	private OnClickListener buttonJobInfoClickListener = new OnClickListener() {
		public void onClick(View v) {
			jobInfoHandler();
		}

	};

	private OnClickListener buttonCostCodeBudgetClickListener = new OnClickListener() {
		public void onClick(View v) {
			costCodeBudgetHandler();
		}

	};

	private OnClickListener buttonJobPhotosClickListener = new OnClickListener() {
		public void onClick(View v) {
			jobPhotosBudgetHandler();
		}

	};

	private OnClickListener buttonJobAssetsClickListener = new OnClickListener() {
		public void onClick(View v) {
			jobAssetsBudgetHandler();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so whatever it sets on this activity is
		// in place before the layout is inflated.
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_manager);
		setupViews();
		setupValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or a result other than RESULT_OK, leave the label unchanged.
		if (requestCode == SET_JOB_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				setupValues();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupValues() {
		// A job id of zero or below means no job is set, so the sample_location string is shown
		// instead of a looked-up name.
		if (ClockState.getInstance(this).getJobId() > 0) {
			mTextJob.setText(JobManager.getInstance(this).findJobNameById(ClockState.getInstance(this).getJobId(), true));
		} else {
			mTextJob.setText(getResources().getString(R.string.sample_location));
		}

		// Text sizes are raw pixels derived from the screen height. On a 1920-pixel-high screen, a
		// 30-character name gets 96 px, a 15-character name 128 px, and a name of 10 or fewer
		// characters 192 px.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// Longer job names get a smaller font relative to the screen height
		if (mTextJob.getText().length() > 25) {
			mTextJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 20.0F);
		} else if (mTextJob.getText().length() > 10) {
			mTextJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 15.0F);
		} else {
			mTextJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 10.0F);
		}

	}

	protected void jobPhotosBudgetHandler() {
		Intent intent = new Intent(this, JobPhotoListActivity.class);
		startActivity(intent);
	}

	protected void jobAssetsBudgetHandler() {
		Intent intent = new Intent(this, JobAssetActivity.class);
		startActivity(intent);
	}

	protected void setJobHandler() {
		Intent intent = new Intent(this, SetJobActivity.class);
		// Passes job_mode 1 to SetJobActivity, which decides what that mode means.
		intent.putExtra("job_mode", 1);
		startActivityForResult(intent, SET_JOB_REQUEST);
	}

	protected void jobInfoHandler() {
		Intent intent = new Intent(this, JobInfoActivity.class);
		startActivity(intent);
	}

	protected void costCodeBudgetHandler() {
		Intent intent = new Intent(this, CostCodeBudgetActivity.class);
		startActivity(intent);
	}

	/**
	 * Must run before setupValues, which reads mTextJob.
	 */
	private void setupViews() {
		mImgBtnSetJob = (Button) findViewById(R.id.image_btn_job);
		mImgBtnJobInfo = (Button) findViewById(R.id.image_btn_job_info);
		mImgBtnCostCodeBudget = (Button) findViewById(R.id.image_btn_cost_code_budget);
		mImgBtnJobPhotos = (Button) findViewById(R.id.image_btn_job_photos);
		mImgBtnJobAssets = (Button) findViewById(R.id.image_btn_job_assets);

		mTextJob = (TextView) findViewById(R.id.text_job);

		mImgBtnSetJob.setOnClickListener(buttonSetJobClickListener);
		mImgBtnJobInfo.setOnClickListener(buttonJobInfoClickListener);
		mImgBtnCostCodeBudget.setOnClickListener(buttonCostCodeBudgetClickListener);
		mImgBtnJobPhotos.setOnClickListener(buttonJobPhotosClickListener);
		mImgBtnJobAssets.setOnClickListener(buttonJobAssetsClickListener);
	}

}
