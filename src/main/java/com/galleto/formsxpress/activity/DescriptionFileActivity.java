/*
 * Shows an edit screen for a file's subject, description and name, prefilled from the launching
 * intent's extras, and hands the edited values back as the activity result. onCreate applies the
 * locale, inflates the layout and reads the extras into fields, and only then wires up the views,
 * so the text boxes are filled from those fields. Save returns RESULT_OK with all three values
 * under the same keys used for input, while Cancel finishes without setting a result.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;

public class DescriptionFileActivity extends Activity {
	/**
	 * These extra keys are used both for the incoming intent and for the returned result.
	 */
	public static final String FILE_NAME = "file_name";
	public static final String DESCRIPTION = "description";
	public static final String SUBJECT = "subject";
	
	private Button mBtnCancel;
	private Button mBtnSave;
	private EditText mEditDescription;
	private EditText mEditFileName;
	private EditText mEditSubject;
	private String description;
	private String fileName;
	private String subject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//set locale
		MainActivity.updateLocal(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description_file_fxp);
		// This must run before setupViews, which copies these fields into the edit boxes.
		getVariablesFromIntent();
		setupViews();
	}
	
	private void setupViews() {
		mBtnSave = (Button)findViewById(R.id.image_button_save);
		mBtnCancel = (Button)findViewById(R.id.image_button_cancel);
		mEditDescription = (EditText)findViewById(R.id.edit_description);
		mEditFileName = (EditText)findViewById(R.id.edit_file_name);
		mEditSubject = (EditText)findViewById(R.id.edit_subject);
		
		// When the intent carried no extras, the three fields are still null at this point.
		mEditDescription.setText(description);
		mEditFileName.setText(fileName);
		mEditSubject.setText(subject);
		
		setClickListeners();
	}
	
	private void setClickListeners() {
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveHandler();
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void saveHandler() {
		Intent data = new Intent();
		data.putExtra(SUBJECT, mEditSubject.getText().toString());
		data.putExtra(DESCRIPTION, mEditDescription.getText().toString());
		data.putExtra(FILE_NAME, mEditFileName.getText().toString());
		
		// The caller reads the three strings under SUBJECT, DESCRIPTION and FILE_NAME, and they
		// are taken from the boxes even when unchanged.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Reads the values passed in by the calling activity.
	 */
	private void getVariablesFromIntent() {		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			//get description
			description = extras.getString(DESCRIPTION);
			
			//get file name
			fileName = extras.getString(FILE_NAME);
			
			//get subject
			subject = extras.getString(SUBJECT);
		}
	}
}
