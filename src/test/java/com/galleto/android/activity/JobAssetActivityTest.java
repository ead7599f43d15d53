/*
 * Adds, edits and deletes asset usage for the current job. JobAssetActivity starts
 * AddAssetActivity, which sends a barcode scan intent to an external scanner. The scanner's answer
 * is returned by hand, and the matched asset becomes a new assets_use row that opens at once in
 * AssetInfoActivity. Because Robolectric only records starts, each for-result screen is built from
 * its recorded intent and its result is passed back through receiveResult.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.galleto.android.tc.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Calendar;

/** Asset usage of the current job, added by a scanned barcode, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class JobAssetActivityTest {

	/**
	 * The action the scan intent uses, and the one registered for the scanner below.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Before
	public void setUp() {
		SQLiteDatabase db = TestSupport.reset();
		// Asset 20 belongs to company 1, has barcode EXC-20 and is assigned to job 5, the job set
		// as current in ClockState.
		TestSupport.insert(db, "company", "_id", 1, "name", "North Yard", "honorLocationRestrictions", 1);
		TestSupport.insert(db, "job", "_id", 5, "company_id", 1, "name", "Main Street", "parent_id", 0);
		TestSupport.insert(db, "assets", "_id", 20, "company_id", 1, "parent_id", 0, "name", "Excavator",
				"code", "EX1", "barcode", "EXC-20", "job_assigned_id", 5);
		ClockState state = ClockState.getInstance(RuntimeEnvironment.getApplication());
		state.setCompanyId(1);
		state.setJobId(5);
		// a scanner app the scan intent can go to
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Without a resolvable activity for the scan action, the intent would have no package to
		// target; the test asserts that package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
	}

	@Test
	public void scannedAssetIsAddedToTheJobThenEditedAndDeleted() {
		JobManagerActivity manager = Robolectric.buildActivity(JobManagerActivity.class).setup().get();
		manager.findViewById(R.id.image_btn_job_assets).performClick();
		ActivityController<JobAssetActivity> jc = Robolectric.buildActivity(JobAssetActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup();
		JobAssetActivity jobAssets = jc.get();

		jobAssets.findViewById(R.id.button_new_asset_use).performClick();
		IntentForResult toAdd = shadowOf(jobAssets).getNextStartedActivityForResult();
		assertEquals(5, toAdd.intent.getIntExtra("parent_id", 0));
		AddAssetActivity add = Robolectric.buildActivity(AddAssetActivity.class, toAdd.intent).setup().get();

		add.findViewById(R.id.btnBarcode).performClick();
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(SCAN, scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
		// the scanner app answers with the code it read
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "exc-20").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		// On a match, AddAssetActivity finishes itself with RESULT_OK.
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Passing the result on makes JobAssetActivity insert the usage row.
		shadowOf(jobAssets).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		Calendar today = Calendar.getInstance();
		long useId;
		try (Cursor c = db().rawQuery("SELECT _id, parent_id, job_assigned_id, name, year, month, day FROM assets_use", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			useId = c.getLong(0);
			assertEquals(20, c.getInt(1));
			assertEquals(5, c.getInt(2));
			assertEquals("Excavator", c.getString(3));
			assertEquals(today.get(Calendar.YEAR), c.getInt(4));
			// The month is stored zero-based, exactly as Calendar.MONTH gives it.
			assertEquals(today.get(Calendar.MONTH), c.getInt(5));
			assertEquals(today.get(Calendar.DAY_OF_MONTH), c.getInt(6));
		}

		// the new usage opens for editing at once
		IntentForResult toInfo = shadowOf(jobAssets).getNextStartedActivityForResult();
		// The asset_id extra here holds the usage row id, not the asset's id 20.
		assertEquals(useId, toInfo.intent.getIntExtra("asset_id", 0));
		AssetInfoActivity info = Robolectric.buildActivity(AssetInfoActivity.class, toInfo.intent).setup().get();
		((EditText) info.findViewById(R.id.text_hours_value)).setText("3.5");
		info.findViewById(R.id.button_save_asset_use).performClick();
		assertTrue(info.isFinishing());
		// A delta of 0.0 requires the typed 3.5 to be stored exactly.
		assertEquals(3.5, scalarDouble("SELECT hours FROM assets_use WHERE _id=" + useId), 0.0);
		// The info screen's own result is not used here, so a plain cancel is enough.
		shadowOf(jobAssets).receiveResult(toInfo.intent, Activity.RESULT_CANCELED, null);

		ListView uses = jobAssets.findViewById(R.id.list_asset_use);
		assertEquals(1, uses.getAdapter().getCount());
		shadowOf(uses).performItemClick(0);
		IntentForResult toEdit = shadowOf(jobAssets).getNextStartedActivityForResult();
		info = Robolectric.buildActivity(AssetInfoActivity.class, toEdit.intent).setup().get();
		assertEquals("3.5", ((EditText) info.findViewById(R.id.text_hours_value)).getText().toString());
		info.findViewById(R.id.button_delete_asset_use).performClick();
		// A count of zero shows that the delete removed the row from the table.
		assertEquals(0.0, scalarDouble("SELECT count(*) FROM assets_use"), 0.0);
	}

	@Test
	public void scanningAnAssetUsedBeforeOpensTheNewUsageNotTheOldOne() {
		// An older usage of the same asset, which must not be the one opened.
		TestSupport.insert(db(), "assets_use", "parent_id", 20, "company_id", 1, "name", "Excavator",
				"job_assigned_id", 5, "year", 2020, "month", 0, "day", 2, "hours", 8.0);
		// Built without an intent, so the screen takes job 5 from ClockState.
		JobAssetActivity jobAssets = Robolectric.buildActivity(JobAssetActivity.class).setup().get();
		jobAssets.findViewById(R.id.button_new_asset_use).performClick();
		IntentForResult toAdd = shadowOf(jobAssets).getNextStartedActivityForResult();
		// what AddAssetActivity returns after a matching scan
		shadowOf(jobAssets).receiveResult(toAdd.intent, Activity.RESULT_OK,
				new Intent().putExtra("asset_id", 20).putExtra("is_show_asset", true));

		IntentForResult toInfo = shadowOf(jobAssets).getNextStartedActivityForResult();
		double newId = scalarDouble("SELECT max(_id) FROM assets_use");
		// The opened usage is the newest row, max(_id), so a fresh row was created instead of
		// reusing the 2020 one.
		assertEquals(newId, toInfo.intent.getIntExtra("asset_id", 0), 0.0);
	}

	/** The app closes the shared connection after each call, so reads open it again. */
	private static SQLiteDatabase db() {
		return AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase();
	}

	/**
	 * Reads the first column of the first row as a double; the try-with-resources closes the
	 * cursor even when an assertion fails.
	 */
	private double scalarDouble(String sql) {
		try (Cursor c = db().rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getDouble(0);
		}
	}
}
