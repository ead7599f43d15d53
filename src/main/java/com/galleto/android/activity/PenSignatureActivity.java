/*
 * Captures a handwritten signature in a MyView and reports the outcome to the calling activity.
 * Accept stores the view's bitmap in ClockState and returns RESULT_OK with IS_SIGNATURE_APPROVED
 * set to true. Cancel returns RESULT_CANCELED, and Clear removes the stored signature and paints
 * the bitmap white. On each resume the signature area is resized to the screen.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galleto.android.db.ClockState;
import com.galleto.android.widget.MyView;

public class PenSignatureActivity extends GraphicsActivity {
	/**
	 * Extra key the caller reads to learn that the signature was accepted.
	 */
	public static final String IS_SIGNATURE_APPROVED = "is_signature_approved";
	private MyView mMyView;
	private Button mBtnCancel;
	private Button mBtnAccept;
	private Button mBtnClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signature);

		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setScreenConfiguration();
	}

	private void setViews() {
		mMyView = (MyView) findViewById(R.id.preview);
		mBtnCancel = (Button) findViewById(R.id.button_cancel);
		mBtnAccept = (Button) findViewById(R.id.button_accept);
		mBtnClear = (Button) findViewById(R.id.button_clear);

		setClickListeners();
	}// setViews

	private void setClickListeners() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// send back cancel result to calling activity
				PenSignatureActivity.this.setResult(Activity.RESULT_CANCELED);
				PenSignatureActivity.this.finish();
			}
		});

		mBtnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// store signature for validation later
				ClockState.getInstance(PenSignatureActivity.this).setLastSignature(mMyView.getmBitmap());

				// send back ok result to calling activity
				Intent intent = new Intent();
				intent.putExtra(PenSignatureActivity.IS_SIGNATURE_APPROVED, true);
				PenSignatureActivity.this.setResult(Activity.RESULT_OK, intent);
				PenSignatureActivity.this.finish();
			}
		});

		mBtnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear last signature
				ClockState.getInstance(PenSignatureActivity.this).setLastSignature(null);
				// The same bitmap the view draws is painted white, and invalidate makes the view
				// redraw it.
				mMyView.getmBitmap().eraseColor(Color.WHITE);
				mMyView.invalidate();
			}
		});
	}// setClickListeners

	private void setScreenConfiguration() {
		int deviceWidth = getResources().getDisplayMetrics().widthPixels;
		int deviceHeight = getResources().getDisplayMetrics().heightPixels;

		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		int w = deviceWidth;

		// in portrait the signature area is kept square with a margin
		boolean isW8Margin = true;
		// Portrait 1080x1920 gives a 1080 wide by 1000 high area (width minus 80); landscape
		// 1920x1080 keeps the height at MATCH_PARENT.
		if (deviceWidth > deviceHeight) {
			isW8Margin = false;
		}

		if (isW8Margin == true) {
			h = deviceWidth - 80;
		}// if

		// setup linear showing signature widget
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.llSignatureSection);

		ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
		params.width = w;
		params.height = h;
		mLinearLayout.setLayoutParams(params);

		// setup actual view
		ViewGroup.LayoutParams myViewParams = params;
		// The same LayoutParams object is given to MyView, so the view takes the width and height
		// just set on its container.
		mMyView.setLayoutParams(myViewParams);
	}

}
