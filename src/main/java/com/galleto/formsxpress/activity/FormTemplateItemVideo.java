/*
 * Builds the form row for a video field: a bold label, a 200 by 145 pixel frame showing a
 * thumbnail of the recorded file, and record, info, play and delete buttons. The video state lives
 * on the FormInstanceItem passed in. Its file path decides whether a thumbnail is drawn, whether
 * info is enabled and whether play does anything. Recording and the info editor are started
 * through the hosting FormTemplateActivity with request codes 1 and 7, so their results return to
 * that activity. For that reason each click first stores the current item id there. Delete removes
 * the file and clears every file field on the item.
 */
package com.galleto.formsxpress.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galleto.android.activity.R;
import com.galleto.android.util.UtilsMediaFile;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormTemplateItemVideo extends LinearLayout {
	
	private Context _context;
	private FormTemplateActivity fromTemplateActivity;
	private FormInstanceItem _formInstanceItem;
	private FormTemplateItem _item;
	
	private ImageView imageView;
	private ImageButton mButtonRec;
	private ImageButton mButtonInfo;
	private ImageButton mButtonPlay;
	private ImageButton mButtonDelete;
	
	public FormTemplateItemVideo(Context context) {
		super(context);		
	}

	public FormTemplateItemVideo(Context context, FormTemplateItem item, FormInstanceItem formInstanceItem) {
		super(context);
		_item = item;
		_context = context;
		// The context must be a FormTemplateActivity, otherwise this cast throws
		// ClassCastException; the activity is needed so startActivityForResult delivers results to
		// it.
		fromTemplateActivity = (FormTemplateActivity) _context;
		_formInstanceItem = formInstanceItem;
		setOrientation(LinearLayout.VERTICAL);
		setPadding(10, 10, 10, 10);
		
		LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView textViewLabel = new TextView(_context);
		textViewLabel.setLayoutParams(layoutParamsLabel);
		textViewLabel.setText(_item.getItemLabel() + " ");
		textViewLabel.setTypeface(null, Typeface.BOLD_ITALIC);
		addView(textViewLabel);
		
		mButtonInfo = new ImageButton(_context);
		// Info starts disabled and is enabled below only when the item already has a non-empty
		// file path, so it stays off for an empty field.
		mButtonInfo.setEnabled(false);


		LinearLayout linearLayout =new LinearLayout(_context);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams2.setMargins(20, 0, 0, 0);
		linearLayout.setLayoutParams(linearLayoutParams2);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout linearLayout1 =new LinearLayout(_context);
		linearLayout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timepicker_input_selected));
		linearLayout1.setGravity(Gravity.CENTER);

		
		// Fixed 200 by 145 pixel frame; the thumbnail fills it with FIT_XY, so it is stretched
		// rather than cropped whatever the video's aspect ratio.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(200,
				145);	
		linearLayout1.setLayoutParams(linearLayoutParams);
		
		imageView = new ImageView(_context);
		imageView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		imageView.setLayoutParams(imageViewLayoutParams);
		linearLayout1.addView(imageView);
			
		if(formInstanceItem.getFilePath() != null && formInstanceItem.getFilePath().length() > 0) {
			// A micro thumbnail is decoded from the stored file; if the video cannot be read,
			// createVideoThumbnail returns null and the frame is left empty.
			Bitmap bm=ThumbnailUtils.createVideoThumbnail(formInstanceItem.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
			imageView.setImageBitmap(bm);
			mButtonInfo.setEnabled(true);
		}
		linearLayout.addView(linearLayout1);
		
		LinearLayout lowerButtonsLayout = new LinearLayout(_context);
		LinearLayout.LayoutParams lowerButtonsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lowerButtonsLayout.setLayoutParams(lowerButtonsLayoutParams);		
		lowerButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams layoutParamsButtons = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsButtons.setMargins(5, 5, 0, 0);
		mButtonRec = new ImageButton(_context);
		mButtonRec.setImageResource(R.drawable.bullet_ball_glass_red);
		mButtonRec.setLayoutParams(layoutParamsButtons);
		mButtonRec.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Before recording, the item id goes on the activity, and this row's info button
				// and thumbnail view go on FormTemplateActivity's static fields. When the
				// recording result reaches that activity, these identify which row it belongs to.
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				FormTemplateActivity.currInfoButton = mButtonInfo;
				FormTemplateActivity.currImageView = imageView;
				handleRecord();
			}
		});
		lowerButtonsLayout.addView(mButtonRec);
		mButtonInfo.setImageResource(R.drawable.info);
		mButtonInfo.setLayoutParams(layoutParamsButtons);
		mButtonInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				FormTemplateActivity.currFormInstanceItem = _formInstanceItem;
				Intent intent = new Intent(_context, DescriptionFileActivity.class);
				intent.putExtra("file_name", formInstanceItem.getFileName());
				intent.putExtra("description", formInstanceItem.getFileDescription());
				intent.putExtra("subject", formInstanceItem.getFileSubject());
				// Request code 7 returns to FormTemplateActivity; currFormInstanceItem, set above,
				// identifies which item the edited name, description and subject belong to.
				fromTemplateActivity.startActivityForResult(intent, 7);
			}
		});
		lowerButtonsLayout.addView(mButtonInfo);
		
		mButtonPlay = new ImageButton(_context);
		mButtonPlay.setImageResource(R.drawable.bullet_triangle_glass_green);
		mButtonPlay.setLayoutParams(layoutParamsButtons);
		mButtonPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				handlePlay();
			}
		});
		lowerButtonsLayout.addView(mButtonPlay);
		
		
		mButtonDelete = new ImageButton(_context);
		mButtonDelete.setImageResource(R.drawable.delete_icon1);
		mButtonDelete.setLayoutParams(layoutParamsButtons);
		mButtonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is removed only when a path exists, but the fields below are cleared in
				// every case, so pressing delete on an empty field just resets the view.
				if(formInstanceItem.getFilePath() != null && formInstanceItem.getFilePath().length() > 0) {
					try {
						File file = new File(formInstanceItem.getFilePath());
						file.delete();
					}
					catch (Exception e) { // silently ignore exceptions
					}
				}
				imageView.setImageBitmap(null);
				mButtonInfo.setEnabled(false);
				formInstanceItem.setBlobValue(null);
				formInstanceItem.setFileDescription(null);
				formInstanceItem.setFileName(null);
				formInstanceItem.setFileSubject(null);
				formInstanceItem.setFilePath(null);
			}
		});
		lowerButtonsLayout.addView(mButtonDelete);
		
		linearLayout.addView(lowerButtonsLayout);
		
		
        addView(linearLayout);
	}
	
	private void handlePlay() 
	{
		if(_formInstanceItem.getFilePath() != null && _formInstanceItem.getFilePath().length() > 0) {
			Intent intent = new Intent(_context, VideoViewer.class);
			intent.putExtra(VideoViewer.VIDEO_PATH, _formInstanceItem.getFilePath());
			_context.startActivity(intent);
		}	
	}
	
	private void handleRecord() 
	{
		// Recording needs a back or front camera; only when both features are missing is a toast
		// shown and nothing started.
		PackageManager packageManager = _context.getPackageManager();
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && 
				!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			Toast.makeText(getContext(), "No Camera device", Toast.LENGTH_LONG).show();
		}
		else
		{
			Uri output = null;
			File file = getOutputMediaFile();
			try {
				// The content URI serves only as a check: if getUriForFile throws for this
				// authority and file, output stays null and no recorder is launched.
				output = FileProvider.getUriForFile(_context, _context.getApplicationContext().getPackageName() + ".provider", file);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			if (output != null) {
				// The path is written to the item before the recorder runs, and the same absolute
				// path becomes VideoRecorderActivity's output file.
				_formInstanceItem.setFilePath(file.getAbsolutePath());
	        	Intent intent = new Intent(_context, VideoRecorderActivity.class);				
	        	intent.putExtra(VideoRecorderActivity.VIDEO_FILE, file.getAbsolutePath());
	        	fromTemplateActivity.startActivityForResult(intent, 1);
			}
		}
	}
	
	private File getOutputMediaFile() 
	{
		File mediaStorageDir = UtilsMediaFile.getMediaFileDir(_context, UtilsMediaFile.MediaType.MediaTypeVideoFXP);
		if (mediaStorageDir == null) {
			return null;
		}	

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// Builds only a path, without creating the file: VID_, the template item id, an
		// underscore, a second-resolution yyyyMMdd_HHmmss time and .mp4, so item 12 gives
		// VID_12_<time>.mp4. Two recordings of one item within the same second get the same name.
		File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "VID_" + _item.getFormTemplateItemId() + "_" + timeStamp + ".mp4");

		return mediaFile;
	}

}
