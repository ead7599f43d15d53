/*
 * Asks one feedback question, passed in as a parcelable extra, and returns the answer to the
 * caller through setResult. The question's type picks the input: type 2 shows a numeric field with
 * an OK button, and type 1 shows Yes and No buttons. Both answer paths put the question id under
 * FEEDBACK_QUESTION_ID, add the value under NUMERIC_VALUE or YES_NO_VALUE, set RESULT_OK and
 * finish. A caller started for result reads these public keys.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleto.android.dbmodel.FeedbackQuestion;

public class FeedBackActivity extends Activity {
	/**
	 * Extra key under which the starting intent must carry the FeedbackQuestion.
	 */
	public static final String FEEDBACK_QUESTION = "com.galleto.android.dbmodel.FeedbackQuestion";
	public static final String FEEDBACK_QUESTION_ID = "feedbackQuestionId";
	public static final String NUMERIC_VALUE = "numericValue";
	public static final String YES_NO_VALUE = "yesNoValue";
	
	/**
	 * Values sent under YES_NO_VALUE: 0 for No, 1 for Yes.
	 */
	public static final int ANSWER_NO = 0;
	public static final int ANSWER_YES = 1;
	
	private FeedbackQuestion feedbackQuestion;
	
	private TextView mTxtQuestion;

	private EditText mEditNumericQuestion;
	
	private Button mBtnYes;
	private Button mBtnNo;
	private Button mBtnOk;
	
	private LinearLayout mLayoutYesNo;
	private LinearLayout mLayoutOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);		
		// setupViews must run first, because it binds and hides the views that setupValues then
		// shows and fills.
		setupViews();
		setupValues();
	}

	private void setupValues() {
		// OK starts disabled and is enabled only by the text watcher, once the field holds a
		// parseable number.
		mBtnOk.setEnabled(false);
		
		Bundle extras = this.getIntent().getExtras();
		// The starting intent must carry a FeedbackQuestion under FEEDBACK_QUESTION, since both
		// the extras and the question are used directly.
		feedbackQuestion = extras.getParcelable(FEEDBACK_QUESTION);
		int feedbackType = feedbackQuestion.getFeedbackType();
		// Type 2 asks for a number, type 1 for yes/no
		if (feedbackType == 2) {
			mLayoutOk.setVisibility(View.VISIBLE);
		}
		else if (feedbackType == 1) {
			mLayoutYesNo.setVisibility(View.VISIBLE);
		}
		
		// For any type other than 1 or 2, both rows stay hidden and only the question shows. A
		// null question text leaves the layout's text in place.
		if (feedbackQuestion.getQuestion() != null) {
			mTxtQuestion.setText(feedbackQuestion.getQuestion());
		}
	}
	
	private void setupViews() {
		mTxtQuestion = (TextView)findViewById(R.id.text_feedback_question);
		// Lets a long question scroll inside its TextView.
		mTxtQuestion.setMovementMethod(new ScrollingMovementMethod());
		mEditNumericQuestion = (EditText)findViewById(R.id.edit_feedback_question);
		mBtnOk = (Button)findViewById(R.id.button_ok);
		mBtnNo = (Button)findViewById(R.id.button_no);
		mBtnYes = (Button)findViewById(R.id.button_yes);
		mLayoutYesNo = (LinearLayout)findViewById(R.id.layout_yes_no_buttons);
		mLayoutOk = (LinearLayout)findViewById(R.id.layout_ok_buttons);
		
		// Both rows start hidden, and setupValues reveals the one that matches the question type.
		mLayoutYesNo.setVisibility(View.GONE);
		mLayoutOk.setVisibility(View.GONE);
		
		mBtnNo.setOnClickListener(buttonNoClickListener);
		mBtnYes.setOnClickListener(buttonYesClickListener);
		mBtnOk.setOnClickListener(buttonOkClickListener);
		
		mEditNumericQuestion.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Re-checked on every edit: "12.5" or "-3" parse and enable OK, while "", "-" or
				// "abc" throw and disable it.
				try {
					Double value = Double.parseDouble(mEditNumericQuestion.getText().toString());
					mBtnOk.setEnabled(true);
				}
				catch (Exception e) {
					mBtnOk.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	/**
	 * Listener fields are initialised when the activity object is constructed, before onCreate, so
	 * setupViews can attach them.
	 */
	private View.OnClickListener buttonNoClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			returnFeedbackAnswerYesNo(ANSWER_NO);
		}
	};
	
	private View.OnClickListener buttonYesClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			returnFeedbackAnswerYesNo(ANSWER_YES);
		}
	};

	private View.OnClickListener buttonOkClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra(FEEDBACK_QUESTION_ID, feedbackQuestion.getFeedbackQuestionId());
			// An empty field gives 0.0. Otherwise the text is parsed again, and it parsed already,
			// because OK is enabled only while the text parses.
			Double val = 0.0;
			String str = mEditNumericQuestion.getText().toString();
			if (!str.equals("")){
				val = Double.parseDouble(str);
			}
			intent.putExtra(NUMERIC_VALUE, val);		
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Shared by Yes and No: sends ANSWER_YES (1) or ANSWER_NO (0) along with the question id, then
	 * closes.
	 */
	private void returnFeedbackAnswerYesNo(int value) {
		Intent intent = new Intent();
		intent.putExtra(FEEDBACK_QUESTION_ID, feedbackQuestion.getFeedbackQuestionId());
		intent.putExtra(YES_NO_VALUE, value);		
		setResult(RESULT_OK, intent);
		finish();
	}
}
