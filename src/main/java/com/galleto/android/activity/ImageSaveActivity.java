/*
 * Takes the shot's file name from the path extra and closes at once if the extra is missing. The
 * copy in the photo media directory keeps the same name, which is also passed as
 * DescriptionPhotoActivity.PATH, so the description screen finds the copied file. Only a RESULT_OK
 * from the description closes this screen with RESULT_OK. If the description is cancelled, this
 * screen stays open so the user can save again or cancel.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleto.android.util.UtilsMediaFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the shot CameraActivity wrote to files/photos. Save copies it into the photo media
 * directory, where DescriptionPhotoActivity and JobPhotoManager read photos, and goes on to
 * describe it; a described photo finishes this screen with RESULT_OK.
 */
public class ImageSaveActivity extends Activity {
	private static final String TAG = "ImageSaveActivity";
	private static final int DESCRIBE_REQUEST = 0;

	private String fileName;
	private File shot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_save);

		// Also reused as the destination file name, so it must be a bare name with no directory
		// part.
		fileName = getIntent().getStringExtra("path");
		if (fileName == null) {
			finish();
			return;
		}
		// decodeFile returns null for a missing or unreadable file, which leaves the preview empty
		// without an error.
		shot = new File(getFilesDir().getAbsolutePath() + "/photos/" + fileName);
		((ImageView) findViewById(R.id.image_save_view)).setImageBitmap(BitmapFactory.decodeFile(shot.getAbsolutePath()));

		((Button) findViewById(R.id.btn_image_save_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_image_save_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePhoto();
			}
		});
	}

	private void savePhoto() {
		File dir = UtilsMediaFile.getMediaFileDir(this, UtilsMediaFile.MediaType.MediaTypePhoto);
		// With no media directory, Save does nothing and the screen stays as it is.
		if (dir == null)
			return;
		try {
			FileInputStream in = new FileInputStream(shot);
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(this, "Error saving file", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, DescriptionPhotoActivity.class);
		intent.putExtra(DescriptionPhotoActivity.PATH, fileName);
		startActivityForResult(intent, DESCRIBE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DESCRIBE_REQUEST && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
