/*
 * Runs the forms download from the forms screen against the stub server over HTTP and checks the
 * stored forms and the screens built from them. setUp starts the server with crew1's HTTP prefs.
 * The test presses update, confirms, lets runStartedService run the sync until its broadcast, and
 * compares each form list in the office data with its table's row count. It then opens a template
 * from the category list and checks its choice list and table.
 */
package com.galleto.formsxpress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.activity.R;
import com.galleto.android.http.SyncTestServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.SyncServer;

/** The forms download: "update" on the forms screen loads the form templates and their categories from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainFormsXActivityTest {

	/**
	 * A fresh uploads folder for the stub server in each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The server must be running and the prefs set before the screen syncs.
		SyncTestServer.startForHttp(tmp.newFolder());
	}

	@After
	public void tearDown() {
		// Stops the server setUp started, so it does not outlive the test.
		SyncServer.stop();
	}

	@Test
	public void updateFillsTheFormTables() throws Exception {
		// Company 1 and user 101 are the ids the screen is started with.
		Intent start = new Intent().putExtra(MainFormsXActivity.COMPANY_ID, 1).putExtra(MainFormsXActivity.USER_ID, 101);
		MainFormsXActivity forms = Robolectric.buildActivity(MainFormsXActivity.class, start).setup().get();
		forms.findViewById(R.id.btn_update_formsxpress_data_only).performClick();
		// The update asks for confirmation; this button starts the download service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Intent outcome = SyncTestServer.runStartedService();
		// Passes the outcome's message as the failure text, so a failed download shows why.
		assertTrue(outcome.getStringExtra("message"), outcome.getBooleanExtra("RETURN_RESULTS_BOOL", false));
		JsonObject data = SyncTestServer.officeData();
		// Pairs of office-data list name and table name, read two at a time below.
		String[] tables = {"formchoicelist", "FormChoiceList", "formchoicelistitem", "FormChoiceListItem",
				"formtablecolumn", "FormTableColumn", "formtabledefaultrow", "FormTableDefaultRow",
				"formtabletemplate", "FormTableTemplate", "formtemplate", "FormTemplate", "formtemplateitem", "FormTemplateItem"};
		for (int i = 0; i < tables.length; i += 2)
			assertEquals(tables[i + 1], data.getAsJsonArray(tables[i]).size(), SyncTestServer.rows(tables[i + 1]));

		// the templates list under their categories; "Daily Report" shows its choice list and its table
		ExpandableListView templates = forms.findViewById(R.id.list_form_template);
		ExpandableListAdapter groups = templates.getExpandableListAdapter();
		// The two categories appear as groups in this order.
		assertEquals("2 {groupName=Reports} {groupName=Safety}", groups.getGroupCount() + " " + groups.getGroup(0) + " " + groups.getGroup(1));
		// The group must be expanded for flat position 1 to be its first template.
		templates.expandGroup(0);
		templates.performItemClick(null, 1, 0);
		FormTemplateActivity report = FormTemplateActivityTest.open(forms);
		// The template's first list, the choice list, has 3 items.
		assertEquals(3, FormTemplateActivityTest.views(report, ListView.class).get(0).getAdapter().getCount());
		FormTemplateActivityTest.button(report, "Add row").performClick();
		List<EditText> edits = FormTemplateActivityTest.views(report, EditText.class);
		// The added row's second and third edit fields start as "Foreman" and "8.0".
		assertEquals("Foreman 8.0", edits.get(1).getText() + " " + edits.get(2).getText());
	}
}
