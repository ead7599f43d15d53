/*
 * Opens FieldNotesActivity from ManagerActivity for the logged-in employee and checks notes
 * against the field_note table. A text note is created in FieldNoteEntryActivity, edited through a
 * list click and deleted through a long-click confirmation, and the list is reloaded with pause
 * and resume after each change. The second test shows that only notes of the current job are
 * listed and that a voice note opens the voice editor.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.dbmodel.FieldNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The field note list of the current job; add, edit and delete a text note. */
@RunWith(RobolectricTestRunner.class)
public class FieldNotesActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ScreenRows.yard(db);
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
	}

	private ActivityController<FieldNotesActivity> openNotesFromManager() {
		// Logs employee 1 in before the hub is built, so the screens act for that employee.
		ScreenRows.loginAs(1);
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		m.findViewById(R.id.image_btn_field_notes).performClick();
		return Robolectric.buildActivity(FieldNotesActivity.class, shadowOf(m).getNextStartedActivity()).setup();
	}

	/**
	 * Joins every note as job_id:note with "|" between them; with no rows group_concat yields
	 * NULL, so this returns null, as the delete check expects.
	 */
	private String noteTexts() {
		SQLiteDatabase d = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "AbttDB.db").openDatabase();
		Cursor c = d.rawQuery("SELECT group_concat(job_id || ':' || note, '|') FROM field_note", null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void aTextNoteIsAddedForTheCurrentJobEditedAndDeleted() {
		ActivityController<FieldNotesActivity> notes = openNotesFromManager();
		notes.get().findViewById(R.id.btn_new_text_note).performClick();
		FieldNoteEntryActivity entry = Robolectric.buildActivity(FieldNoteEntryActivity.class,
				shadowOf(notes.get()).getNextStartedActivity()).setup().get();
		((EditText) entry.findViewById(R.id.edit_note)).setText("Crane arrives Friday");
		entry.findViewById(R.id.image_button_save).performClick();
		// The note is stored under job 3, the current job set up by ScreenRows.
		assertEquals("3:Crane arrives Friday", noteTexts());

		notes.pause().resume();
		ListView list = notes.get().findViewById(R.id.list_field_notes);
		assertEquals(1, list.getAdapter().getCount());
		// A row shows its note text after a line break.
		assertTrue(ScreenRows.rows(list).get(0).endsWith("\nCrane arrives Friday"));

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(notes.get()).getNextStartedActivity();
		assertEquals(FieldNoteEntryActivity.class.getName(), edit.getComponent().getClassName());
		entry = Robolectric.buildActivity(FieldNoteEntryActivity.class, edit).setup().get();
		((EditText) entry.findViewById(R.id.edit_note)).setText("Crane arrives Monday");
		entry.findViewById(R.id.image_button_save).performClick();
		assertEquals("3:Crane arrives Monday", noteTexts());

		notes.pause().resume();
		// Calls the long-click listener directly, with no row view, to open the delete
		// confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete runs as posted work after the button click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(null, noteTexts());
	}

	@Test
	public void onlyTheJobsNotesAreListedAndAVoiceNoteOpensTheVoiceEditor() {
		// A note for job 4 must not be listed, and the job 3 note is a voice note whose audio is
		// kept in note_path.
		TestSupport.insert(db, "field_note", "company_id", 1, "employee_id", 1, "job_id", 4, "note", "other job", "note_type", 0);
		TestSupport.insert(db, "field_note", "company_id", 1, "employee_id", 1, "job_id", 3, "note", "", "note_path", "AN_3_1.3gp", "note_type", 1);

		ActivityController<FieldNotesActivity> notes = openNotesFromManager();
		ListView list = notes.get().findViewById(R.id.list_field_notes);
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(notes.get()).getNextStartedActivity();
		assertEquals(FieldNoteVoiceEntryActivity.class.getName(), edit.getComponent().getClassName());
		// The note is passed as a parcelable extra keyed by the FieldNote class name.
		FieldNote note = edit.getParcelableExtra("com.galleto.android.dbmodel.FieldNote");
		assertEquals("AN_3_1.3gp", note.getNotePath());
	}
}
