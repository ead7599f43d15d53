/*
 * Keeps the note job in ClockState. onCreate resets it to the current job, the job button lets
 * SetJobActivity change it, and every onResume rebuilds the list from it. The rebuild also shows
 * notes added or edited by the two editors. Each load replaces the notes vector, and both the tap
 * and long-tap handlers index that vector by list position. The rows and the vector must therefore
 * come from the same load, or a tap would open or delete the wrong note.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.FieldNoteManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.FieldNote;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists the field notes of the note job (pref tempNoteJobId, which the two note editors write
 * into new notes); tap edits a note, long tap deletes it.
 */
public class FieldNotesActivity extends Activity {

	/**
	 * No onActivityResult handles this code; the list reloads in onResume when the job picker
	 * returns.
	 */
	private static final int SET_JOB_REQUEST = 0;

	private Button mBtnJob;
	private ListView mListNotes;
	/**
	 * Replaced on every load. The row at position i is built from element i, which is how taps
	 * find their note.
	 */
	private Vector<FieldNote> notes = new Vector<FieldNote>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_notes);

		// notes are taken for the current job unless another is picked here
		ClockState.getInstance(this).setTempNoteJobId(ClockState.getInstance(this).getJobIdThatIsCurrent());

		mBtnJob = (Button) findViewById(R.id.btn_field_notes_job);
		mListNotes = (ListView) findViewById(R.id.list_field_notes);

		mBtnJob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SetJobActivity stores the picked job as tempNoteJobId; onResume reloads the list
				Intent intent = new Intent(FieldNotesActivity.this, SetJobActivity.class);
				intent.putExtra("job_mode", 2);
				startActivityForResult(intent, SET_JOB_REQUEST);
			}
		});
		((Button) findViewById(R.id.btn_new_text_note)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(FieldNotesActivity.this, FieldNoteEntryActivity.class));
			}
		});
		((Button) findViewById(R.id.btn_new_voice_note)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(FieldNotesActivity.this, FieldNoteVoiceEntryActivity.class));
			}
		});
		mListNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editNote(notes.get(position));
			}
		});
		mListNotes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(notes.get(position));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNotes();
	}

	private void loadNotes() {
		int jobId = ClockState.getInstance(this).getTempNoteJobId();
		String jobName = JobManager.getInstance(this).findJobNameById(jobId, true);
		// An empty job name, as for job 0, shows the all-jobs label on the button instead.
		mBtnJob.setText(jobName.length() > 0 ? jobName : getString(R.string.scr_all_jobs));

		// job 0 lists the notes of all jobs
		notes = FieldNoteManager.getInstance(this).getNotesForJob(jobId);
		ArrayList<String> rows = new ArrayList<String>();
		for (FieldNote note : notes) {
			// Type 1 is a voice note, so its row shows a voice label instead of text. Every other
			// type shows the note text under the note's own summary.
			if (note.getNoteType() == 1)
				rows.add(note.toString() + "\n" + getString(R.string.scr_voice_note));
			else
				rows.add(note.toString() + "\n" + note.getNote());
		}
		mListNotes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void editNote(FieldNote note) {
		Intent intent;
		// The editor is chosen by note type, the same rule the list uses. The note goes as an
		// extra under its class name so the editor opens filled in.
		if (note.getNoteType() == 1)
			intent = new Intent(this, FieldNoteVoiceEntryActivity.class);
		else
			intent = new Intent(this, FieldNoteEntryActivity.class);
		intent.putExtra("com.galleto.android.dbmodel.FieldNote", note);
		startActivity(intent);
	}

	private void confirmDelete(final FieldNote note) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.scr_delete_note)
		.setPositiveButton(R.string.scr_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FieldNoteManager.getInstance(FieldNotesActivity.this).deleteNote(note.getId());
				// Voice notes also lose their audio file under files/voice_notes. The row is
				// deleted first, and the list reloads whether or not the file delete succeeds.
				if (note.getNoteType() == 1)
					new File(getFilesDir().getAbsoluteFile() + "/voice_notes/" + note.getNotePath()).delete();
				loadNotes();
			}
		})
		.setNegativeButton(R.string.scr_no, null)
		.show();
	}
}
