/*
 * A form field view that records, plays and deletes one audio clip per template item and keeps the
 * clip's bytes in the form instance item's blob. The constructor builds a label, a microphone
 * icon, a status line and record, stop, play and delete buttons. If the instance item already
 * holds bytes, it writes them to a .3gp file named after the template item id in the temp_voice
 * folder of app storage, so playback can work from a file. Every button first stores its template
 * item id in the host activity's currItemId. handleStop is the shared point that ends recording or
 * playback, and record and play both call it before starting anything new.
 */
package com.galleto.formsxpress.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleto.android.activity.R;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FormTemplateItemAudio extends LinearLayout{
	private FormTemplateItem _item;
	private FormInstanceItem _formInstanceItem;
	private FormTemplateActivity fromTemplateActivity;
	private Context _context;
	private ImageButton mButtonDelete;
	private ImageButton mButtonPlay;
	private ImageButton mButtonStop;
	private ImageButton mButtonRec;
	private TextView mTxtStatus;
	private ImageView mImage;
	/**
	 * This is non-null only between handleRecord and the next handleStop, and handleStop uses that
	 * to decide whether a recording must be finished.
	 */
	private MediaRecorder recorder;
	/**
	 * This is non-null from handlePlay until the next handleStop, even after playback completes.
	 */
	private MediaPlayer mp;
	/**
	 * This is the path of the current clip file, and null means there is no clip, in which case
	 * play and delete do nothing.
	 */
	private String pathName;
	private String recReady = "Ready to Record";
	private String recPlay = "Playing Audio...";
	private String recRec = "Recording...";
	private String recDel = "Delete the recording";
	private String recComplite = "File Recorded";
	
	public FormTemplateItemAudio(Context context) {
		super(context);
	}

	public FormTemplateItemAudio(Context context, FormTemplateItem item, FormInstanceItem formInstanceItem) {
		super(context);
		_item = item;
		_formInstanceItem = formInstanceItem;
		_context = context;
		// The context must be a FormTemplateActivity, or this cast throws ClassCastException; the
		// handlers write its currItemId and isEdit fields.
		fromTemplateActivity = ((FormTemplateActivity)context);
		
		//Container
		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//Item label
		TextView textLabel = new TextView(_context);
		textLabel.setLayoutParams(params);
		textLabel.setText(_item.getItemLabel() + " ");
		// Style 3 is Typeface.BOLD_ITALIC.
		textLabel.setTypeface(null, 3);
		addView(textLabel);

		//Horizontal layout begin
		LinearLayout boxLayout = new LinearLayout(_context);
		boxLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		boxLayout.setOrientation(HORIZONTAL);

		//Microphone icon
		mImage = new ImageView(_context);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mImage.setImageResource(R.drawable.microphone2);
		LayoutParams paramsImage = new LayoutParams(40, 40);  
		paramsImage.setMargins(0, 10, 0, 0);
		mImage.setLayoutParams(paramsImage);
		boxLayout.addView(mImage);

		/***** Vertical layout begin *****/
		LinearLayout boxLayoutIn = new LinearLayout(_context);
		boxLayoutIn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		boxLayoutIn.setOrientation(VERTICAL);
		
		//Status
		mTxtStatus = new TextView(_context);
		params = new LayoutParams( 
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(55, 0, 0, 0);
		mTxtStatus.setLayoutParams(params);
		// This restores an existing clip, and the directory is created first because the file
		// write below needs it.
		if (formInstanceItem.getBlobValue() != null && formInstanceItem.getBlobValue().length > 0) 
		{
			mTxtStatus.setText(recComplite);
			setupDirectories();
			String fileName = _item.getFormTemplateItemId() + ".3gp";
			// This is the same path handleRecord builds, so play, re-record and delete all act on
			// this file; for example, item id 12 gives .../temp_voice/12.3gp.
			pathName = _context.getFilesDir().getAbsoluteFile() + "/temp_voice/" + fileName;
			File f1 = new File(pathName);
			FileOutputStream fo;
			try {
				fo = new FileOutputStream(f1);
				fo.write(formInstanceItem.getBlobValue());
				fo.flush();
				fo.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			mTxtStatus.setText(recReady);
		}
		
		mTxtStatus.setLayoutParams(params);
		boxLayoutIn.addView(mTxtStatus);
		
		//Actions
		LinearLayout boxLayoutActions = new LinearLayout(_context);
		boxLayoutActions.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		boxLayoutActions.setOrientation(HORIZONTAL);
		params = new LayoutParams( 
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 10, 0, 0);
		
		//Record
		mButtonRec = new ImageButton(_context);
		mButtonRec.setImageResource(R.drawable.bullet_ball_glass_red);
		mButtonRec.setLayoutParams(params);
		mButtonRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each button records which item is active in the host activity before it acts.
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				handleRecord();
			}
		});
		boxLayoutActions.addView(mButtonRec);
		
		//Stop
		mButtonStop = new ImageButton(_context);
		mButtonStop.setImageResource(R.drawable.bullet_square_glass_grey);
		mButtonStop.setLayoutParams(params);
        mButtonStop.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				handleStop();
			}
		});
        boxLayoutActions.addView(mButtonStop);
        
        //Play
        mButtonPlay = new ImageButton(_context);
        mButtonPlay.setImageResource(R.drawable.bullet_triangle_glass_green);
        mButtonPlay.setLayoutParams(params);
        mButtonPlay.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				handlePlay();
			}
		});
        boxLayoutActions.addView(mButtonPlay);
        
        //Delete
        mButtonDelete = new ImageButton(_context);
        mButtonDelete.setImageResource(R.drawable.delete_icon1);
        mButtonDelete.setLayoutParams(params);
        mButtonDelete.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				fromTemplateActivity.currItemId = _item.getFormTemplateItemId();
				handleDelete();
			}
		});
        boxLayoutActions.addView(mButtonDelete);
		
        //End
        boxLayoutIn.addView(boxLayoutActions);
		boxLayout.addView(boxLayoutIn);
		addView(boxLayout);
		
		// Makes sure the voice folder exists for recording.
		setupDirectories();
	}
	
	void handleRecord() {
		// Any recording or playback in progress is ended first, and a running recording is saved
		// to the blob, before a new recorder writes over the same file.
		handleStop();
		mTxtStatus.setText(recRec);
		mImage.setImageResource(R.drawable.microphone);
		recorder = new MediaRecorder();
		String fileName = _item.getFormTemplateItemId() + ".3gp";
		
		pathName = _context.getFilesDir().getAbsoluteFile() + "/temp_voice/" + fileName;
		
		recorder.setOutputFile(pathName);
		// The audio source is set before the output format, and the format before the encoder, as
		// MediaRecorder requires.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			recorder.prepare();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// If prepare fails, the recorder is released and nulled, so a later handleStop will
			// not try to stop it.
			abandonRecorder();
			return;
		}
		recorder.start();
	}

	void handleStop() {
		// handle recording stop
		if (recorder != null) {
			// Stopping a recording marks the form as edited, even when the stop then throws.
			fromTemplateActivity.isEdit = true;
			
			try{
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				
				File f1 = new File(pathName);
				// The file length, cast to int, sizes the buffer that receives the recorded bytes.
				int f1Length = (int) f1.length();
				DataInputStream in = new DataInputStream(new FileInputStream(f1));
				byte[] buffer = new byte[f1Length];
				
				while(in.read(buffer) != -1) {}
				
				// These bytes become the instance item's blob value, which the constructor writes
				// back to a file when the view is rebuilt.
				_formInstanceItem.setBlobValue(buffer);
				in.close();

				mTxtStatus.setText(recComplite);
			}catch (IllegalStateException ex){
				Log.d("FormTemplateActivity", ex.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The icon is reset whether or not stopping succeeded.
			mImage.setImageResource(R.drawable.microphone2);
		}
		
		// handle playing stop
		if (mp != null) {
			try{
				mp.stop();
				mp.reset();
				mp.release();
				// Stopping playback, finished or not, resets the status to the recorded state.
				mTxtStatus.setText(recComplite);
				mp = null;
			}catch (IllegalStateException ex){
				Log.d("FormTemplateActivity", ex.toString());
			}				
		}
	}
	
	void handleDelete(){
		// Without a clip path this method does nothing at all.
		if (pathName != null){
			// Stopping first means a running recording is saved and then cleared again below.
			handleStop();
			mTxtStatus.setText(recDel);
			mImage.setImageResource(R.drawable.microphone2);
			
			try{
				File file = new File(pathName);
				file.delete();
			}
			catch(Exception e){
				
			}
			
			pathName = null;
			// Clearing the blob removes the clip from the instance item; whether the file was
			// actually deleted is ignored.
			_formInstanceItem.setBlobValue(null);
		}
	}
	
	void handlePlay(){
		// A recording stopped here keeps pathName set, so the new clip can be played straight
		// away.
		handleStop();
		
		if (pathName != null) {
			try {
				mTxtStatus.setText(recPlay);
				mImage.setImageResource(R.drawable.microphone2);
				
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mTxtStatus.setText(recComplite);
					}
				});
				
				File f1 = new File(pathName);
				FileInputStream fs = new FileInputStream(f1);
				// The player reads through the stream's file descriptor, and playback starts in
				// the prepared listener, which fires after prepare below succeeds.
				mp.setDataSource(fs.getFD());
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}

				});
				mp.prepare();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This is used only when prepare fails in handleRecord.
	 */
	private void abandonRecorder() {
		recorder.release();
		recorder = null;
		mTxtStatus.setText(recReady);
		mImage.setImageResource(R.drawable.microphone2);
	}
	
	void setupDirectories() {
		File folder = _context.getFilesDir();
		File subFolder = new File(folder.getAbsolutePath() + "/temp_voice");
		// mkdir creates only the last level, and its parent is the app files directory returned by
		// getFilesDir.
		if(!subFolder.isDirectory()) {
			subFolder.mkdir();
		}
	}
}
