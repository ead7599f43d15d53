/*
 * Checks the job photo flow from JobManagerActivity. A shot handed to CameraActivity's callback
 * moves through ImageSaveActivity and DescriptionPhotoActivity, and their results are returned by
 * hand so that each screen finishes in turn. The saved photo is then listed in
 * JobPhotoListActivity and opened in ViewImageActivity, and native graphics mode lets its pixels
 * be read back. The second test sends the checked photo to SyncServiceHttp by id and deletes a
 * photo through the long-click menu.
 */
package com.galleto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galleto.android.TestSupport;
import com.galleto.android.db.ClockState;
import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.util.UtilsMediaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
/** Take a job photo, save and describe it, list, view, send and delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobPhotoListActivityTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestSupport.reset();
		ScreenRows.yard(db);
		ScreenRows.employee(db, 1, "Ann", "Boss", true);
	}

	private File photoDir() {
		// The photo folder the app writes image files to and deletes them from.
		return UtilsMediaFile.getMediaFileDir(RuntimeEnvironment.getApplication(), UtilsMediaFile.MediaType.MediaTypePhoto);
	}

	/** The shot the camera would deliver. */
	private static byte[] jpeg() {
		// A solid blue frame, so the viewer check can tell the decoded image by its colour.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Opens a row's long-click menu, picks the option at the given index and runs the posted work;
	 * option 0 opens the viewer and option 2 deletes, as the tests show.
	 */
	private void chooseOption(ListView list, int position, int option) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPhotoTakenIsSavedDescribedListedAndViewed() {
		ScreenRows.loginAs(1);
		JobManagerActivity jobs = Robolectric.buildActivity(JobManagerActivity.class).setup().get();
		jobs.findViewById(R.id.image_btn_job_photos).performClick();
		ActivityController<JobPhotoListActivity> photos = Robolectric.buildActivity(JobPhotoListActivity.class,
				shadowOf(jobs).getNextStartedActivity()).setup();
		photos.get().findViewById(R.id.btn_take_photo).performClick();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				shadowOf(photos.get()).getNextStartedActivity()).setup().get();

		// Calls the picture callback directly, so no camera is needed.
		camera.jpegCallback.onPictureTaken(jpeg(), null);
		Intent save = shadowOf(camera).getNextStartedActivity();
		ImageSaveActivity imageSave = Robolectric.buildActivity(ImageSaveActivity.class, save).setup().get();
		imageSave.findViewById(R.id.btn_image_save_ok).performClick();
		Intent describe = shadowOf(imageSave).getNextStartedActivity();
		// The file path is carried unchanged from the save screen to the description screen.
		assertEquals(save.getStringExtra("path"), describe.getStringExtra(DescriptionPhotoActivity.PATH));

		DescriptionPhotoActivity description = Robolectric.buildActivity(DescriptionPhotoActivity.class, describe).setup().get();
		((EditText) description.findViewById(R.id.edit_title)).setText("Pier 2");
		((EditText) description.findViewById(R.id.edit_description)).setText("Cracked footing");
		description.findViewById(R.id.image_button_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());

		// Results go back in reverse order of the starts, from the description screen to the save
		// screen to the camera, and each of those finishes.
		shadowOf(imageSave).receiveResult(describe, Activity.RESULT_OK, null);
		assertTrue(imageSave.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(imageSave).getResultCode());
		shadowOf(camera).receiveResult(save, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());

		photos.pause().resume();
		ListView list = photos.get().findViewById(R.id.list_job_photos);
		assertEquals(1, list.getAdapter().getCount());
		// A row starts with the title, then " - " and the job name.
		assertTrue(ScreenRows.rows(list).get(0).startsWith("Pier 2 - Bridge"));
		// The image file is named after the new row id 1.
		assertTrue(new File(photoDir(), "1.jpg").isFile());

		chooseOption(list, 0, 0);
		Intent view = shadowOf(photos.get()).getNextStartedActivity();
		assertEquals("1.jpg", view.getStringExtra("path_name"));
		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.view_image_full)).getDrawable()).getBitmap();
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// The centre pixel of the shown bitmap must still be blue.
		assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
	}

	@Test
	public void theCheckedPhotosAreSentByIdAndADeletedPhotoLosesRowAndFile() throws Exception {
		TestSupport.insert(db, "job_photo", "_id", 5, "employee_id", 1, "job_id", 3, "title", "A", "image_path", "5.jpg", "year", 2024);
		TestSupport.insert(db, "job_photo", "_id", 6, "employee_id", 1, "job_id", 3, "title", "B", "image_path", "6.jpg", "year", 2025);
		ScreenRows.loginAs(1);
		// Selects the HTTP sync method, which is why the send starts SyncServiceHttp.
		ClockState.getInstance(RuntimeEnvironment.getApplication()).setUseHttpSyncMethod(true);
		// Only photo 6 has a file on disk, so the delete below can be seen removing it.
		File six = new File(photoDir(), "6.jpg");
		assertTrue(six.createNewFile());

		JobPhotoListActivity photos = Robolectric.buildActivity(JobPhotoListActivity.class).setup().get();
		ListView list = photos.findViewById(R.id.list_job_photos);
		// Position 1 is photo B, id 6, since A is left at position 0 after the delete.
		shadowOf(list).performItemClick(1);
		photos.findViewById(R.id.btn_send_photos).performClick();
		Intent send = shadowOf(photos).getNextStartedService();
		assertEquals(SyncServiceHttp.class.getName(), send.getComponent().getClassName());
		assertEquals(6, send.getIntExtra("userAction", 0));
		// Only the checked photo's row id, 6, is sent.
		assertEquals(new ArrayList<Integer>(Arrays.asList(6)), send.getSerializableExtra("jobPhotoIDs"));

		// Deleting B removes both its row and 6.jpg, leaving only A listed.
		chooseOption(list, 1, 2);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(ScreenRows.rows(list).get(0).startsWith("A - "));
		assertFalse(six.exists());
	}
}
