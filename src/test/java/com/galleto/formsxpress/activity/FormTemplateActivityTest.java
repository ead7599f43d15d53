/*
 * Tests filling, saving, reopening and exporting a form. setUp makes company 5 current and inserts
 * template 10 with five items: a required text, a number, a checkbox, a two-item choice list and a
 * table with a text and a number column. The tests fill these through the views found by the views
 * helper, save, and read back the FormInstance, FormInstanceItem and FormTableInstanceRow tables
 * with the one helper. open builds the form screen from the intent MainFormsXActivity started. The
 * tests also cover the required-item refusal, the confirmation on leaving, a checkbox's default
 * and the video recorder's results.
 */
package com.galleto.formsxpress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;

import com.galleto.android.TestSupport;
import com.galleto.android.activity.R;
import com.galleto.android.activity.ScreenRows;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.galleto.formsxpress.databasemodel.FormInstance;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job "fill, edit, save and export a form": MainFormsXActivity opens FormTemplateActivity for a
 * template or a saved instance; the form is written to FormInstance/FormInstanceItem and the
 * table rows, and exported with PDFCreatorNew.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTemplateActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		// Company 5 is both the current company and the owner of template 10; the choice list also
		// belongs to it.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setCompanyId(5);
		TestSupport.insert(db, "company", "_id", 5, "name", "North Yard");
		TestSupport.insert(db, "FormTemplate", "formTemplateId", 10, "templateName", "Site Check", "companyId", 5);
		TestSupport.insert(db, "FormChoiceList", "formChoiceListId", 3, "companyId", 5, "listName", "Colours");
		// Red (31) is inserted before Green (32); the screen lists them by name, Green then Red.
		TestSupport.insert(db, "FormChoiceListItem", "formChoiceListItemId", 31, "formChoiceListId", 3, "itemName", "Red");
		TestSupport.insert(db, "FormChoiceListItem", "formChoiceListItemId", 32, "formChoiceListId", 3, "itemName", "Green");
		TestSupport.insert(db, "FormTableTemplate", "formTableTemplateId", 20, "tableName", "Parts");
		// Column 201 is text and 202 a number, matching how the row query at the end of the fill
		// test reads them: stringValue for 201, intValue for the rest.
		TestSupport.insert(db, "FormTableColumn", "formTableColumnId", 201, "formTableTemplateId", 20, "columnName", "Part", "columnType", 4, "formChoiceListId", 0);
		TestSupport.insert(db, "FormTableColumn", "formTableColumnId", 202, "formTableTemplateId", 20, "columnName", "Qty", "columnType", 2, "formChoiceListId", 0);
		// Only the Inspector item is required, which requiredItemLeftEmptyIsRefused relies on.
		item(101, "Inspector", 4, 1, 0, 0);
		item(102, "Count", 2, 0, 0, 0);
		item(103, "Safe", 1, 0, 0, 0);
		item(104, "Colour", 6, 0, 3, 0);
		item(105, "Parts", 15, 0, 0, 20);
	}

	/**
	 * sortOrder equals the item id, so the form shows items 101 to 105 in id order, and the
	 * views() indices follow that order.
	 */
	private void item(int id, String label, int type, int required, int choiceListId, int tableTemplateId) {
		TestSupport.insert(db, "FormTemplateItem", "formTemplateItemId", id, "formTemplateId", 10, "itemLabel", label,
				"itemType", type, "required", required, "sortOrder", id, "formChoiceListId", choiceListId,
				"formTableTemplateId", tableTemplateId);
	}

	@Test
	public void fillSaveReopenChangeAndExportToPdf() throws Exception {
		// Employee 7, Bo Diaz, is the active employee whose name the PDF prints as "Diaz, Bo".
		ScreenRows.employee(db, 7, "Bo", "Diaz", false);
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(7);
		// A template of company 6, which the template list must leave out.
		TestSupport.insert(db, "FormTemplate", "formTemplateId", 12, "templateName", "Other Yard Check", "companyId", 6);
		// The companyId extra 5 selects which templates are listed.
		MainFormsXActivity main = Robolectric.buildActivity(MainFormsXActivity.class,
				new Intent().putExtra("companyId", 5)).setup().get();
		ExpandableListView templates = main.findViewById(R.id.list_form_template);
		assertEquals(1, templates.getExpandableListAdapter().getChildrenCount(0)); // not the other company's
		templates.expandGroup(0);
		// In the expanded list, position 0 is the group row and position 1 its first child,
		// template 10.
		templates.performItemClick(null, 1, 0);
		FormTemplateActivity form = open(main);

		// The first two EditTexts are Inspector and Count; table cells come later.
		List<EditText> edits = views(form, EditText.class);
		edits.get(0).setText("Ann Lee");
		edits.get(1).setText("42");
		views(form, CheckBox.class).get(0).performClick();
		// Position 1 of the sorted list is Red; the saved indexValue is 0, not 1, and the PDF
		// prints Red.
		views(form, ListView.class).get(0).performItemClick(null, 1, 0); // sorted list: Green, Red
		Button addRow = button(form, "Add row");
		addRow.performClick();
		addRow.performClick();
		// The two added rows create new EditTexts, so the list is collected again: indices 2 to 5
		// are Part and Qty of row 1, then of row 2.
		edits = views(form, EditText.class);
		edits.get(2).setText("Bolt");
		edits.get(3).setText("2");
		edits.get(4).setText("Nut");
		edits.get(5).setText("8");
		form.findViewById(R.id.btn_form_save).performClick();
		// A valid save finishes the form screen.
		assertTrue(form.isFinishing());

		assertEquals("1", one("SELECT COUNT(*) FROM FormInstance WHERE formTemplateId=10"));
		// In item order: Inspector's text, Count 42, the checkbox stored as 1 and the choice index
		// 0.
		assertEquals("Ann Lee|42|1|0", one("SELECT GROUP_CONCAT(v, '|') FROM (SELECT CASE itemType WHEN 4 THEN stringValue"
				+ " WHEN 6 THEN indexValue ELSE intValue END v FROM FormInstanceItem WHERE itemType IN (4,2,1,6) ORDER BY formInstanceItemId)"));
		// Each table cell is its own row, joined in row id order: Bolt, 2, Nut, 8.
		assertEquals("Bolt|2|Nut|8", one("SELECT GROUP_CONCAT(v, '|') FROM (SELECT CASE r.formTableColumnId WHEN 201 THEN r.stringValue"
				+ " ELSE r.intValue END v FROM FormTableInstanceRow r JOIN FormInstanceItem i ON i.tableInstanceId = r.formTableInstanceId"
				+ " ORDER BY formTableInstanceRowId)"));

		TabHost tabs = main.findViewById(R.id.tabhost);
		// Tab 1 lists saved instances instead of templates.
		tabs.setCurrentTab(1);
		ListView instances = main.findViewById(R.id.list_form_instance);
		assertEquals(1, instances.getAdapter().getCount());
		assertEquals(10, ((FormInstance) instances.getAdapter().getItem(0)).getFormTemplateId());

		// Clicking the saved instance opens the form with its stored values, including both table
		// rows, so there are six EditTexts.
		instances.performItemClick(null, 0, 0);
		form = open(main);
		edits = views(form, EditText.class);
		assertEquals("Ann Lee", edits.get(0).getText().toString());
		assertEquals(6, edits.size());
		assertEquals("Nut", edits.get(4).getText().toString());
		edits.get(1).setText("43");
		form.findViewById(R.id.btn_form_save).performClick();
		// After a second save there is still one instance, Count reads 43, and the table keeps 4
		// cell rows, so the save updates rather than duplicating.
		assertEquals("1|43|4", one("SELECT (SELECT COUNT(*) FROM FormInstance) || '|' || (SELECT intValue FROM FormInstanceItem"
				+ " WHERE itemType=2) || '|' || (SELECT COUNT(*) FROM FormTableInstanceRow)"));

		ClockState.getInstance(RuntimeEnvironment.getApplication()).setActiveEmployeeId(8); // the saved form keeps employee 7
		instances.performItemClick(null, 0, 0);
		form = open(main);
		// The toast names the file after "PDF saved: ", relative to external storage.
		form.findViewById(R.id.btn_form_pdf).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("PDF saved: Site Check-"));
		File pdf = new File(Environment.getExternalStorageDirectory(), toast.substring("PDF saved: ".length()));
		String text;
		// try-with-resources closes the loaded PDF after its text is extracted.
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			text = new PDFTextStripper().getText(doc);
		}
		// label and value cells of a row come out on one line
		for (String s : new String[] { "North Yard", "Site Check", "Employee Diaz, Bo", "Inspector Ann Lee", "Count 43", "Safe Yes",
				"Colour Red", "Parts Table items below", "Part Qty", "Bolt 2", "Nut 8" }) {
			// The full extracted text is put in the message so a missing cell can be located; the
			// checkbox prints as Yes.
			assertTrue(s + " missing in:\n" + text, text.contains(s));
		}
	}

	@Test
	public void requiredItemLeftEmptyIsRefused() {
		// Only formId is passed, so this is a new, unsaved form.
		FormTemplateActivity form = Robolectric.buildActivity(FormTemplateActivity.class,
				new Intent().putExtra("formId", 10)).setup().get();
		// Only Count (index 1) is filled, leaving the required Inspector empty.
		views(form, EditText.class).get(1).setText("7");
		form.findViewById(R.id.btn_form_save).performClick();

		// The refusal names the item; the screen stays open and nothing is written to either
		// table.
		assertEquals("Inspector is required", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals("0", one("SELECT COUNT(*) FROM FormInstance"));
		assertEquals("0", one("SELECT COUNT(*) FROM FormInstanceItem"));
	}

	@Test
	public void leavingAsksOnlyAfterAnEdit() {
		FormTemplateActivity form = Robolectric.buildActivity(FormTemplateActivity.class,
				new Intent().putExtra("formId", 10)).setup().get();
		// An untouched form finishes at once on back, with no dialog.
		form.onBackPressed();
		assertTrue(form.isFinishing());

		form = Robolectric.buildActivity(FormTemplateActivity.class, new Intent().putExtra("formId", 10)).setup().get();
		views(form, EditText.class).get(0).setText("Ann Lee");
		form.onBackPressed();
		// After an edit, back does not finish but opens a confirmation dialog.
		assertFalse(form.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finish runs only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void aBoxSavedUncheckedStaysUncheckedThoughItsDefaultIsChecked() {
		TestSupport.insert(db, "FormTemplate", "formTemplateId", 11, "templateName", "Gate", "companyId", 5);
		// A checkbox item (type 1, found as a CheckBox below) whose default is "true".
		TestSupport.insert(db, "FormTemplateItem", "formTemplateItemId", 111, "formTemplateId", 11, "itemLabel", "Locked",
				"itemType", 1, "defaultValue", "true", "required", 0, "sortOrder", 1);
		FormTemplateActivity form = Robolectric.buildActivity(FormTemplateActivity.class,
				new Intent().putExtra("formId", 11)).setup().get();
		CheckBox box = views(form, CheckBox.class).get(0);
		// A new form shows the default, checked.
		assertTrue(box.isChecked());
		box.performClick();
		form.findViewById(R.id.btn_form_save).performClick();

		int instanceId = Integer.parseInt(one("SELECT formInstanceId FROM FormInstance"));
		form = Robolectric.buildActivity(FormTemplateActivity.class,
				new Intent().putExtra("formId", 11).putExtra("instanceId", instanceId)).setup().get();
		// Reopened with instanceId, the saved unchecked value wins over the checked default.
		assertFalse(views(form, CheckBox.class).get(0).isChecked());
		form.findViewById(R.id.btn_form_save).performClick();
		// Saving again keeps 0.
		assertEquals("0", one("SELECT intValue FROM FormInstanceItem"));
	}

	/** Request 1 (recorder, no result set) shows the recorded file; request 7 brings its description. */
	@Test
	public void videoRecorderAndDescriptionResultsReachTheItem() throws Exception {
		TestSupport.insert(db, "FormTemplate", "formTemplateId", 11, "templateName", "Gate Video", "companyId", 5);
		// A required type-13 item whose buttons start the recorder and the description screen.
		TestSupport.insert(db, "FormTemplateItem", "formTemplateItemId", 111, "formTemplateId", 11, "itemLabel", "Clip",
				"itemType", 13, "required", 1, "sortOrder", 1);
		// The package manager reports that the device has a camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		FormTemplateActivity form = Robolectric.buildActivity(FormTemplateActivity.class,
				new Intent().putExtra("formId", 11)).setup().get();
		List<ImageButton> buttons = views(form, ImageButton.class); // record, info, play, delete

		buttons.get(0).performClick();
		ShadowActivity.IntentForResult rec = shadowOf(form).getNextStartedActivityForResult();
		// The recorder is started with request code 1 and the target file path in VIDEO_FILE;
		// writing bytes there stands for a recording.
		assertEquals(1, rec.requestCode);
		String path = rec.intent.getStringExtra(VideoRecorderActivity.VIDEO_FILE);
		Files.write(new File(path).toPath(), new byte[] { 1, 2, 3 });
		// Though the result is RESULT_CANCELED with no data, the info button is enabled
		// afterwards, once the file exists at the path.
		shadowOf(form).receiveResult(rec.intent, Activity.RESULT_CANCELED, null);
		assertTrue(buttons.get(1).isEnabled());

		buttons.get(1).performClick();
		ShadowActivity.IntentForResult info = shadowOf(form).getNextStartedActivityForResult();
		// The description screen uses request code 7; its subject, description and file_name
		// extras are saved on the item.
		assertEquals(7, info.requestCode);
		shadowOf(form).receiveResult(info.intent, Activity.RESULT_OK, new Intent().putExtra("subject", "Gate")
				.putExtra("description", "North gate").putExtra("file_name", "gate.mp4"));
		form.findViewById(R.id.btn_form_save).performClick();

		// The saved filePath is the recorder's path; the other three columns come from the request
		// 7 extras.
		assertEquals(path + "|Gate|North gate|gate.mp4", one("SELECT filePath || '|' || fileSubject || '|' || fileDescription"
				+ " || '|' || fileName FROM FormInstanceItem WHERE itemType=13"));
	}

	static FormTemplateActivity open(MainFormsXActivity main) {
		// Fails unless the screen started last is FormTemplateActivity.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FormTemplateActivity.class.getName(), started.getComponent().getClassName());
		FormTemplateActivity form = Robolectric.buildActivity(FormTemplateActivity.class, started).setup().get();
		// Idling the main looper runs work the form posted during setup before the test reads its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	private String one(String sql) {
		// The managers close the shared connection after each call; so does this
		AbttDBOpenHelper helper = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		try (Cursor c = helper.openDatabase().rawQuery(sql, null)) {
			c.moveToFirst();
			// Returns the first column of the first row, so each query must yield at least one
			// row.
			return c.getString(0);
		} finally {
			// The finally closes the connection even when the query or the read throws.
			helper.closeDatabase();
		}
	}

	static Button button(FormTemplateActivity form, String text) {
		for (Button b : views(form, Button.class)) {
			// Returns the first button whose text matches exactly, or fails the test if none does.
			if (text.equals(b.getText().toString())) return b;
		}
		throw new AssertionError("no button " + text);
	}

	static <T extends View> List<T> views(FormTemplateActivity form, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Only views under layout_form_items count, so the screen's own buttons, such as save, are
		// left out.
		collect(form.findViewById(R.id.layout_form_items), type, found);
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		// Adds the view itself before its children, giving depth-first order from top to bottom,
		// the order the tests index into.
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}
}
