/*
 * Creates or edits a typed field note. If the intent carries a FieldNote parcelable, the screen is
 * in edit mode: the text box is pre-filled and saving updates that note through FieldNoteManager.
 * Otherwise saving adds a new note stamped with the current time and with the company,
 * active-employee and note-job ids from ClockState. Cancel closes without writing, and so does
 * save with an empty box.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.FieldNoteManager;
import com.galleto.android.dbmodel.FieldNote;

import java.util.Calendar;

public class FieldNoteEntryActivity extends Activity {
	private EditText mEditNote;
	private Button mButtonCancel;
	private Button mButtonSave;

	/**
	 * Null means a new note is being written; it is set only from the intent extra.
	 */
	private FieldNote fieldNoteForEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_note);
		setupViews();
		setupValues();
	}

	private void setupValues() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			fieldNoteForEdit = extras.getParcelable("com.galleto.android.dbmodel.FieldNote");
		}
		if (fieldNoteForEdit != null) {
			mEditNote.setText(fieldNoteForEdit.getNote());
		}
	}
	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener buttonSaveListener = new View.OnClickListener(){
		public void onClick(View v) {
			saveNote();
		}
	};
	
	protected void saveNote() {
		String note = mEditNote.getText().toString();
		// Empty text writes nothing, so in edit mode the stored note keeps its old text.
		if (note.length() > 0) {
			// Calendar.MONTH is zero-based, so January is stored as 0. Each time field is narrowed
			// to short.
			Calendar calendar = Calendar.getInstance();
			if (fieldNoteForEdit == null) {
				// The "" and 0 fill the slots that the voice-note screen fills with a file name
				// and 1.
				FieldNote fieldNote = new FieldNote(
						ClockState.getInstance(this).getCompanyId(), ClockState.getInstance(this).getActiveEmployeeId(), 
						ClockState.getInstance(this).getTempNoteJobId(),
						(short)calendar.get(Calendar.YEAR), (short)calendar.get(Calendar.MONTH), (short)calendar.get(Calendar.DAY_OF_MONTH), 
						(short)calendar.get(Calendar.HOUR_OF_DAY), (short)calendar.get(Calendar.MINUTE), (short)calendar.get(Calendar.SECOND), 
						note, "", 0, null, null);
				
				FieldNoteManager.getInstance(this).addFieldNote(fieldNote);
			}
			else {
				fieldNoteForEdit.setNote(note);
				FieldNoteManager.getInstance(this).updateFieldNote(fieldNoteForEdit);
			}
		}
		// Runs whether or not anything was saved.
		finish();
	}

	private void setupViews() {
		mEditNote = (EditText)findViewById(R.id.edit_note);
		mButtonCancel = (Button)findViewById(R.id.image_button_cancel);
		mButtonSave = (Button)findViewById(R.id.image_button_save);
		
		mButtonCancel.setOnClickListener(buttonCancelListener);
		mButtonSave.setOnClickListener(buttonSaveListener);
	}

}
