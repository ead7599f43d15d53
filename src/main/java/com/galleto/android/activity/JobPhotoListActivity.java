/*
 * Reloads every JobPhotoManager record on each resume, so photos taken through CameraActivity or
 * edited from here appear when the user returns. The photos vector and the list rows come from the
 * same load, so one position indexes both. Checked positions are read only at send time, turned
 * into photo ids, and handed to a sync service, which does the upload in the background. Deleting
 * removes the record, then the image file, then reloads the list.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.JobPhotoManager;
import com.galleto.android.dbmodel.JobPhoto;
import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.util.UtilsMediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists the job photos not sent yet. Tap checks a photo for sending, long tap offers view, edit
 * and delete.
 */
public class JobPhotoListActivity extends Activity {

	private ListView mListPhotos;
	/**
	 * Replaced on every load. Long taps and sending look up photos by list position in this
	 * vector.
	 */
	private Vector<JobPhoto> photos = new Vector<JobPhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_photo_list);

		mListPhotos = (ListView) findViewById(R.id.list_job_photos);
		// Multiple choice makes each tap toggle a check mark. No item click listener is set, so a
		// tap only marks a photo for sending.
		mListPhotos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListPhotos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotoOptions(photos.get(position));
				return true;
			}
		});
		((Button) findViewById(R.id.btn_take_photo)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(JobPhotoListActivity.this, CameraActivity.class));
			}
		});
		((Button) findViewById(R.id.btn_send_photos)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPhotos();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPhotos();
	}

	private void loadPhotos() {
		photos = JobPhotoManager.getInstance(this).getJobPhotoRecords();
		ArrayList<String> rows = new ArrayList<String>();
		for (JobPhoto photo : photos) {
			// the month is stored zero-based
			rows.add(photo.getTitle() + " - " + JobManager.getInstance(this).findJobNameById(photo.getJobId(), true)
					+ "\n" + (photo.getMonth() + 1) + "/" + photo.getDay() + "/" + photo.getYear());
		}
		mListPhotos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
	}

	private void showPhotoOptions(final JobPhoto photo) {
		String[] options = {getString(R.string.scr_view_photo), getString(R.string.scr_edit_description), getString(R.string.scr_delete_photo)};
		new AlertDialog.Builder(this)
		.setTitle(photo.getTitle())
		.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Options follow the array order: 0 views the photo, 1 edits its description, and
				// anything else deletes it.
				if (which == 0) {
					Intent intent = new Intent(JobPhotoListActivity.this, ViewImageActivity.class);
					// The viewer gets the stored image path, the same name that deletePhoto
					// resolves under the photo media directory.
					intent.putExtra("path_name", photo.getImagePath());
					startActivity(intent);
				} else if (which == 1) {
					Intent intent = new Intent(JobPhotoListActivity.this, EditDescriptionPhotoActivity.class);
					intent.putExtra(EditDescriptionPhotoActivity.JOB_PHOTOS, photo);
					startActivity(intent);
				} else {
					deletePhoto(photo);
				}
			}
		})
		.show();
	}

	private void deletePhoto(JobPhoto photo) {
		// The record goes first. If no media directory is found, the file stays on disk but the
		// photo still leaves the list.
		JobPhotoManager.getInstance(this).deleteJobPhotoRecord(photo);
		File dir = UtilsMediaFile.getMediaFileDir(this, UtilsMediaFile.MediaType.MediaTypePhoto);
		if (dir != null)
			new File(dir, photo.getImagePath()).delete();
		loadPhotos();
	}

	private void sendPhotos() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		SparseBooleanArray checked = mListPhotos.getCheckedItemPositions();
		// Checked positions are matched against the vector from the last load, so the ids belong
		// to the rows currently shown.
		for (int i = 0; i < photos.size(); i++) {
			if (checked.get(i))
				ids.add(photos.get(i).getId());
		}
		// If nothing is checked, a hint is shown and no service starts.
		if (ids.size() == 0) {
			Toast.makeText(this, R.string.scr_select_photos, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i;
		// The service class follows the same pref that autoSend reads: the HTTP service or the
		// other sync service.
		if (ClockState.getInstance(this).isUseHttpSyncMethod()) {
			i = new Intent(this, SyncServiceHttp.class);
		} else {
			i = new Intent(this, SyncService.class);
		}
		// user action 6: send the job photos listed in jobPhotoIDs
		i.putExtra("userAction", 6);
		// The ids go as an ArrayList<Integer> extra, so the service gets exactly the checked
		// photos.
		i.putExtra("jobPhotoIDs", ids);
		startService(i);
		Toast.makeText(this, R.string.scr_sending_photos, Toast.LENGTH_SHORT).show();
	}
}
