/*
 * Captures a photo with the device camera and hands it to ImageSaveActivity for confirmation. The
 * preview surface callback opens the camera when the surface appears, sets orientation and starts
 * the preview when the surface changes, and releases the camera when the surface is destroyed. The
 * camera field is shared by these callbacks and is null outside that window. A button tap or the
 * centre key calls takePhoto, and its JPEG callback writes a full image and a PNG thumbnail under
 * the app's photos directory. It then launches the save screen, and a confirmed result from that
 * screen closes this activity with RESULT_OK.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galleto.android.db.ClockState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class CameraActivity extends Activity {
	private static final String TAG = "CameraActivity";
	/**
	 * Request code that lets onActivityResult recognise the result coming back from the save
	 * screen.
	 */
	private static final int REQUEST_SAVE = 0;

	private Button buttonClick;
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	/**
	 * Opened in surfaceCreated and set back to null in surfaceDestroyed; a call on it outside that
	 * window throws a NullPointerException, which the surrounding catch blocks log.
	 */
	private Camera camera = null;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			MainActivity.updateLocal(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.camera);

			preview = (SurfaceView) findViewById(R.id.preview);
			previewHolder = preview.getHolder();
			previewHolder.addCallback(surfaceCallback);
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			buttonClick = (Button) findViewById(R.id.button_take_photo);

			buttonClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
				}
			});
			Log.d(TAG, "onCreate'd");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		try {
			// A confirmed save is passed back to this activity's caller and the camera screen
			// closes.
			if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 23 /* KeyEvent.KEYCODE_DPAD_CENTER */) {
			takePhoto();
		}

		// The key is still passed to super afterwards, so the default key handling also runs after
		// a photo is requested.
		return super.onKeyDown(keyCode, event);
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens the default camera; if this fails, the error is shown as a toast and
				// camera stays null, so later callbacks only log exceptions.
				camera = Camera.open();
				camera.setPreviewDisplay(previewHolder);

			} catch (Throwable t) {
				Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
				Toast.makeText(CameraActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder,
				int format, int width,
				int height) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				// The preview size is read and written back unchanged, so the camera keeps its
				// current preview size.
				Size temp = parameters.getPreviewSize();
				parameters.setPreviewSize(temp.width, temp.height);
				int orientation = getResources().getConfiguration().orientation;
				// setDisplayOrientation exists only from API level 8, so older devices leave the
				// preview unrotated; portrait turns it 90 degrees, landscape uses 0, and any other
				// orientation keeps the current setting.
				if (Build.VERSION.SDK_INT >= 8) {
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						camera.setDisplayOrientation(90);
					} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						camera.setDisplayOrientation(0);
					}
				}
				camera.setParameters(parameters);

				camera.startPreview();
			} catch (Exception e) {
				Log.e(TAG, "Exception in surfaceChanged()", e);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// Stopping, releasing and clearing the camera lets the next surfaceCreated open it
				// again.
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				Log.e(TAG, "Exception in surfaceDestroyed()", e);
			}
		}
	};

	private void takePhoto() {
		try {
			// The picture size is written back unchanged, so the capture keeps the camera's
			// current picture size.
			Camera.Parameters parameters = camera.getParameters();
			Size temp = parameters.getPictureSize();
			parameters.setPictureSize(temp.width, temp.height);
			camera.setParameters(parameters);
			// The camera calls shutter, then raw, then jpeg; only the jpeg callback stores
			// anything.
			camera.takePicture(shutterCallback,
					rawCallback,
					jpegCallback);
		} catch (Exception e) {
			Log.e(TAG, "Exception in takePhoto()", e);
		}
	}

	protected void saveImage(String file_name) {
		try {
			Intent intent = new Intent(this, ImageSaveActivity.class);
			// The extra holds only the file name, not the path of the photos directory.
			intent.putExtra("path", file_name);
			startActivityForResult(intent, REQUEST_SAVE);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			Log.d(TAG, "onShutter'd");
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken - raw");
		}
	};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Calendar now = Calendar.getInstance();
				Matrix matrix = new Matrix();
				Options options = new BitmapFactory.Options();
				// Decodes a subsampled copy, so both stored files are much smaller than the
				// captured picture.
				options.inSampleSize = 5;
				Bitmap preview = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int width = preview.getWidth(), height = preview.getHeight();
				FileOutputStream fos;
				int orientation = getResources().getConfiguration().orientation;

				// setDisplayOrientation rotates only the preview, so a portrait shot is turned 90
				// degrees here to match what the user saw.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					matrix.postRotate(90);
				}

				Bitmap large = Bitmap.createBitmap(preview, 0, 0, width, height, matrix, true);
				StringBuffer buf = new StringBuffer();

				// The name starts with the job id and the employee id, followed by the time fields,
				// each but the year two digits wide.
				buf.append("JP_" + ClockState.getInstance(CameraActivity.this).getTempNoteJobId());
				buf.append("_" + ClockState.getInstance(CameraActivity.this).getActiveEmployeeId());
				buf.append(String.format(Locale.US, "_%tY%<tm%<td%<tH%<tM%<tS", now)).append(".jpg");

				// Photos go into a photos folder in app-private storage; mkdir creates only that
				// last level, which is all that is needed under getFilesDir.
				File dir = new File(getFilesDir().getAbsolutePath() + "/photos");
				if (!dir.isDirectory()) {
					dir.mkdir();
				}
				File largeFile = new File(dir.getAbsolutePath() + "/" + buf.toString());

				fos = new FileOutputStream(largeFile);
				// Quality 100 re-encodes the rotated bitmap at maximum JPEG quality.
				large.compress(CompressFormat.JPEG, 100, fos);
				fos.close();
				Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length);

				float scale = 200;
				matrix = new Matrix();
				// Each side is scaled on its own to 200 pixels, so the thumbnail is always 200 by
				// 200 whatever the aspect ratio; for a 500 by 400 decoded image the factors are
				// 0.4 and 0.5.
				matrix.postScale(scale / width, scale / height);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					matrix.postRotate(90);
				}
				Bitmap thum = Bitmap.createBitmap(preview, 0, 0, width, height, matrix, true);

				File thumbFile = new File(dir.getAbsolutePath() + "/" +
						buf.toString().replace("jpg", "png"));
				fos = new FileOutputStream(thumbFile);
				thum.compress(CompressFormat.PNG, 100, fos);
				fos.close();

				// Runs only after both files are written; an IO failure is printed and skips this
				// step, leaving the user on the camera screen.
				saveImage(buf.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "onPictureTaken - jpeg");
		}
	};

}
