/*
 * Lets the user give a photo file a title, description and job location, and saves it as a job
 * photo record. onCreate wires the views, then setupValues reads the intent extras. With a path
 * and a positive photo id, it shows the stored image for editing. With only a path, it rotates the
 * image by its EXIF orientation, scales it to fit within 600 pixels, overwrites the file as a JPEG
 * and shows it. The job is picked in SetJobActivity and comes back through onActivityResult into
 * jobId, which saveHandler reads when it inserts a new record or updates the existing one.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.JobPhotoManager;
import com.galleto.android.dbmodel.JobPhoto;
import com.galleto.android.util.UtilsMediaFile;
import com.galleto.android.util.UtilsMisc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

//for ExifInterface
@SuppressWarnings("deprecation")
public class DescriptionPhotoActivity extends Activity	{
	private final static String TAG = "DescriptionPhotoActivity";
	public final static String PATH = "path";
	public final static String TITLE = "title";
	public final static String DESCRIPTION = "description";
	/**
	 * The LOCATION extra carries a job id, not a place name; it is read into jobId.
	 */
	public final static String LOCATION = "location";
	public final static String PHOTO_ID = "photo_id"; //indicates the photo is being modified

	/**
	 * Request code that onActivityResult matches to recognise the job picker's answer.
	 */
	public final static int SET_JOB_REQUEST = 1;

	private Button mBtnSave;
	private Button mBtnCancel;
	private EditText mEditDescription;
	private EditText mEditTitle;
	private Button mEditLocation;
	private ImageView mImage;
	private int jobId = 0; //use 0 by default so if user doesn't change the value, it will show up as invalid on the save dialog
	/**
	 * A value above zero, together with a non-null path, switches the screen to edit mode.
	 */
	private int photoId = 0;
	/**
	 * File name relative to the photo media directory; after a new record is saved it becomes
	 * "<record id>.jpg".
	 */
	private String path;
	/**
	 * Chooses in saveHandler between updating the existing record and inserting a new one.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description_photo);
		setupViews();
		// Must run after setupViews, because it writes into the view fields that setupViews
		// assigns.
		setupValues();
	}

	/**
	 * No fields are stored here, so on recreation path, jobId and photoId are read again from the
	 * launching intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)	{
		super.onSaveInstanceState(outState);
	}
	private void setupViews()	{
		mBtnSave = (Button)findViewById(R.id.image_button_save);
		mBtnCancel = (Button)findViewById(R.id.image_button_cancel);
		mEditDescription = (EditText)findViewById(R.id.edit_description);
		mEditTitle = (EditText)findViewById(R.id.edit_title);
		mEditLocation = (Button)findViewById(R.id.edit_location);
		mImage = (ImageView)findViewById(R.id.image_view);
		
		setClickListeners();
	}
	private void setupValues()	{
		try{
			String title = "";
			String description = "";
			Bundle b = getIntent().getExtras();
			if (b != null){
				path = UtilsMisc.getStringFromBundle(b, PATH, null);
				// Without a LOCATION extra, the job defaults to the clock state's current job id.
				jobId = UtilsMisc.getIntFromBundle(b, LOCATION, ClockState.getInstance(this).getJobId());
				photoId = UtilsMisc.getIntFromBundle(b, PHOTO_ID, 0);
				mEditLocation.setText(JobManager.getInstance(this).findJobNameById(jobId, true));
							
				title = UtilsMisc.getStringFromBundle(b, TITLE,"");
				description = UtilsMisc.getStringFromBundle(b, DESCRIPTION,"");
			}
			
			// In edit mode the file was already rotated and resized when it was first saved, so it
			// is decoded and shown as is.
			if (path != null && photoId > 0){
				isEdit = true;
				mEditTitle.setText(title);
				mEditDescription.setText(description);
				//TODO may need to release Bitmaps elsewhere
				File mediaStorageDir = UtilsMediaFile.getMediaFileDir(this,UtilsMediaFile.MediaType.MediaTypePhoto);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A 32 KB scratch buffer is reused by the decoder.
				options.inTempStorage = new byte[32 * 1024];

				Bitmap bitmap = BitmapFactory.decodeFile(mediaStorageDir.getAbsolutePath() + File.separator + path, options); //may want to check options (ToDo)
				mImage.setImageBitmap(bitmap);
			}else if (path != null){
				
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inDither = false;
				bounds.inPurgeable = true;
				bounds.inInputShareable = true;
				bounds.inTempStorage = new byte[32 * 1024];

				File mediaStorageDir = UtilsMediaFile.getMediaFileDir(this,UtilsMediaFile.MediaType.MediaTypePhoto);
				//Get the bitmap
				File imgFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + path);
				//using exifinterface because it has richer information about the image

				int rotate = 0;
				// Maps the EXIF orientation to degrees; any other value, or a failure to read the
				// EXIF data, leaves rotate at 0.
				try {
					ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					}
				} catch (Exception e1)	{
					e1.printStackTrace();
				}

				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);

				Bitmap bitmap = null;

				// Out-of-memory fallbacks: decode at full size, then with inSampleSize 6 to shrink
				// each side, then bounds only, which yields no bitmap and ends in the error toast.
				try {
					bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bounds);

				} catch (java.lang.OutOfMemoryError e) {
					System.gc();
					try {
						bounds.inSampleSize = 6; // this seems to work fine
						bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bounds);
					} catch (java.lang.OutOfMemoryError g) {
						try {
							bounds.inJustDecodeBounds = true;
							bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bounds);
						} catch (java.lang.OutOfMemoryError h) {
						}
					}

				}
				if (bitmap != null) {
					int x = bitmap.getWidth();
					int y = bitmap.getHeight();

					// Scales by the smaller ratio so both sides end up within 600; a 3000x2000
					// image gives sx 0.2 and sy 0.3, so s is 0.2 and the result is 600x400,
					// rotated first by the matrix.
					if ((x > 600) || (y > 600)) {
						float sx = 600 / (float) x;
						float sy = 600 / (float) y;
						float s = Math.min(sx, sy);
						matrix.postScale(s, s);

						bitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix,
								true);
					} else {
						// Smaller images still go through createBitmap so that the rotation in the
						// matrix is applied.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix,
								true);
					}
					//overwrite the original file:
					try {
					// Overwrites the source file with the rotated and scaled JPEG at quality 80; a
					// write failure is only printed, and the bitmap is still shown.
					FileOutputStream out = new FileOutputStream(imgFile.getAbsolutePath());

					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					out.close();
					}catch(Exception e)	{
						e.printStackTrace();
					}
					mImage.setImageBitmap(bitmap);

				} else {
					Toast.makeText(DescriptionPhotoActivity.this, "Error reading file", Toast.LENGTH_LONG).show();
				}
				
			}
		}catch(Exception ex)	{
			Log.e(TAG, ex.getMessage());
		}

	}
	private void setClickListeners()	{
		mBtnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Button btn = (Button)v;
				// Disabling Save stops a second tap from inserting a duplicate record; saveHandler
				// turns the button back on when validation fails.
				btn.setEnabled(false);
				btn.setClickable(false);
				saveHandler();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEditLocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriptionPhotoActivity.this, SetJobActivity.class);
				intent.putExtra("job_mode", 2);
				// SetJobActivity reports the chosen job id under "id" to onActivityResult.
				startActivityForResult(intent, SET_JOB_REQUEST);
			}
		});
		mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriptionPhotoActivity.this, ViewImageActivity.class);
				// Passes the relative file name, not a full path.
				intent.putExtra("path_name", path);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Saves only when title and description are non-empty and a job above zero is set, then
	 * finishes with RESULT_OK; otherwise it re-enables Save and shows a dialog.
	 */
	protected void saveHandler() {
		String title = mEditTitle.getText().toString();
		String description = mEditDescription.getText().toString();
		int locId = jobId;
		//check if we can save info:
		if ((title != null && title.length() > 0) &&
				(description != null && description.length() > 0) && (locId > 0)	)	{
			JobPhotoManager jobPhotoMgr = JobPhotoManager.getInstance(this);
			JobPhoto jobPhoto = null;
			// New photo: the date fields come from the current Calendar, and MONTH is stored
			// zero-based, so January is 0.
			if (isEdit == false){
				Calendar cal = Calendar.getInstance();
				jobPhoto = new JobPhoto(ClockState.getInstance(this).getActiveEmployeeId(), locId , title, description, this.path,(short) cal.get(Calendar.YEAR),(short) (cal.get(Calendar.MONTH)),
					(short) cal.get(Calendar.DAY_OF_MONTH), (short) cal.get(Calendar.HOUR_OF_DAY), (short) cal.get(Calendar.MINUTE), (short) cal.get(Calendar.SECOND));
		
				// The record is inserted first to get its id; the file is then renamed after it,
				// so id 42 gives "42.jpg", and the new path and id are written back by the update
				// below.
				long photo = jobPhotoMgr.addJobPhotoRecord(jobPhoto);
				//rename the image after the new record id
				File mediaStorageDir = UtilsMediaFile.getMediaFileDir(this,UtilsMediaFile.MediaType.MediaTypePhoto);
				File fnameFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + this.path);
				this.path = photo + ".jpg";
				fnameFile.renameTo(new File(mediaStorageDir.getAbsolutePath() + File.separator + this.path));
				jobPhoto.setImagePath(this.path);
				jobPhoto.setId((int)photo);
			}else{
				// Edit mode changes only the title, description and job; the image path stays the
				// same.
				jobPhoto = jobPhotoMgr.getJobPhoto(this.photoId);
				jobPhoto.setDescription(description);
				jobPhoto.setTitle(title);
				jobPhoto.setJobId(this.jobId);
			}
			// Both branches end here; for a new photo this stores the renamed path.
			jobPhotoMgr.updateJobPhotoRecord(jobPhoto);
			setResult(RESULT_OK);
			finish();
		}else{
			mBtnSave.setEnabled(true);
			mBtnSave.setClickable(true);
			new AlertDialog.Builder(this).setMessage("Please enter a valid title, description and location for this photo before saving.").setCancelable(true).create().show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		// Other results, such as a cancelled picker, leave jobId unchanged; a missing "id" gives
		// 0, which the save check rejects.
		if (requestCode == SET_JOB_REQUEST && resultCode == RESULT_OK){
			jobId = data.getIntExtra("id", 0);
			mEditLocation.setText(JobManager.getInstance(this).findJobNameById(jobId, true));
		}
	}
}
