/*
 * Decodes the photo named by the "path_name" extra from the photo media directory and shows it
 * full size in one ImageView, with a toast when there is no name or directory or the file cannot
 * be decoded.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleto.android.util.UtilsMediaFile;

import java.io.File;

/**
 * Full-size view of a photo; "path_name" is the file name in the photo media directory.
 */
public class ViewImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);

		String name = getIntent().getStringExtra("path_name");
		File dir = UtilsMediaFile.getMediaFileDir(this, UtilsMediaFile.MediaType.MediaTypePhoto);
		Bitmap bitmap = null;
		// A missing name or directory skips decoding, so the bitmap stays null.
		if (name != null && dir != null)
			bitmap = BitmapFactory.decodeFile(dir.getAbsolutePath() + File.separator + name);
		// The view is still given the null bitmap, which leaves it blank behind the toast.
		if (bitmap == null)
			Toast.makeText(this, "Error reading file", Toast.LENGTH_LONG).show();
		((ImageView) findViewById(R.id.view_image_full)).setImageBitmap(bitmap);
	}
}
