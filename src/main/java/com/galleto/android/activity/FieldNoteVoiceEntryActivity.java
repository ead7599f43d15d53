/*
 * Records, plays back and saves a voice field note as a 3GP file under the app's private files
 * directory. A new recording goes into a temp_voice_notes folder under a generated name. Saving
 * copies it into voice_notes, adds a FieldNote row with that file name and type 1, then empties
 * the temp folder. In edit mode pathName comes from the note, recording writes straight into
 * voice_notes, and saving adds no row. Record, play, save and onDestroy all call handleStop first,
 * so at most one recorder or player is live.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.FieldNoteManager;
import com.galleto.android.dbmodel.FieldNote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Locale;

public class FieldNoteVoiceEntryActivity extends Activity {
	/**
	 * Folder under getFilesDir() holding saved voice-note files; a note's stored path is a file
	 * name inside it.
	 */
	public static final String VOICE_NOTES = "voice_notes";
	/**
	 * Scratch folder for recordings not yet saved; it is emptied on pause and after a save.
	 */
	private static final String TEMP_VOICE_NOTES = "temp_voice_notes";
	private static final String TAG = "FieldNoteVoiceEntryActivity";
	
	private FieldNote fieldNoteForEdit;
	
	private Button mButtonCancel;
	private Button mButtonSave;
	private TextView mTxtStatus;
	
	private ImageView mImage;
	private ImageButton mButtonRec;
	private ImageButton mButtonStop;
	private ImageButton mButtonPlay;
	
	
	
	/**
	 * File name only, without a folder. handleRecord generates it for a new note, or it is taken
	 * from the edited note; it stays null until one of these happens.
	 */
	private String pathName;
	/**
	 * Non-null only while a player is live; handleStop releases it and clears the field, and does
	 * the same for the recorder.
	 */
	private MediaPlayer mp;
	private MediaRecorder recorder;
	private String recReady = "Ready to Record";
	private String recPlay = "Playing Audio...";
	private String recRec = "Recording...";
	private String recComplite = "File Recorded";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_note);
		setupViews();
		setupValues();
		
		setupDirectories();
	}

	private void setupDirectories() {
		File filesDirectory = getFilesDir();
		
		File tempNotesDir = new File(filesDirectory.getAbsolutePath() + "/" + TEMP_VOICE_NOTES);
		
		// mkdir makes just this one level, which is enough because getFilesDir() already exists.
		if (!tempNotesDir.isDirectory()) {
			tempNotesDir.mkdir();
		}
		
		File voiceNoteDir = new File(filesDirectory.getAbsolutePath() + "/" + VOICE_NOTES);
		if (!voiceNoteDir.isDirectory()) {
			voiceNoteDir.mkdir();
		}
		
	}
	
	
	
	@Override
	protected void onPause() {
		// Pausing deletes every temp file, so an unsaved new recording is lost when the user
		// leaves, though pathName still names it.
		clearTempNotes();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handleStop();
		super.onDestroy();
	}

	protected void handlePlay() {
		// Stops any recording first, so a just-finished file is closed before it is read back.
		handleStop();
		// A new note with nothing recorded has no pathName, so Play then does nothing beyond
		// stopping.
		if (pathName != null) {
			try {
				mTxtStatus.setText(recPlay);
		 		mImage.setImageResource(R.drawable.microphone2);

				File filesDirectory = getFilesDir();
		 		
		 		mp = new MediaPlayer();
		        
		         mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		 			
		 			public void onCompletion(MediaPlayer mediaPlayer) {
		 				mTxtStatus.setText(recComplite);
		 			}
		 		});
		        
		       FileInputStream mediaFile = null;
		       File file = null;
		       // New notes play from the temp folder; edited notes play from voice_notes using the
		       // note's stored path.
		       if (fieldNoteForEdit == null) {
		    	   file = new File(filesDirectory.getAbsolutePath() + "/" + TEMP_VOICE_NOTES + "/" + pathName);
		       }
		       else {
		    	   file = new File(filesDirectory.getAbsoluteFile() + "/" + VOICE_NOTES + "/" + fieldNoteForEdit.getNotePath());
		       }
		       
		       	mediaFile = new FileInputStream(file);
		       
		        mp.setDataSource(mediaFile.getFD());
		        
		        // Playback begins in this callback, which is registered before prepare().
		        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
					}
				});
		        
		        mp.prepare();
		    } catch (IllegalArgumentException e) {
		      // On failure the trace is printed and the status keeps the playing text.
		      e.printStackTrace();
		    } catch (IllegalStateException e) {
		      e.printStackTrace();    
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		}
	}

	
	protected void handleStop() {
		if (recorder != null) {
			try {
					// Runs stop, reset and release in that order. If stop throws
					// IllegalStateException, the exception is logged and the rest of these calls,
					// and the nulling, are skipped.
					recorder.stop();
					recorder.reset();
					recorder.release();
					recorder = null;
			} 
			catch (IllegalStateException e) {
			    Log.d(TAG, e.toString());
			}
			// The recorder status and icon are updated even when stopping threw.
			mTxtStatus.setText(recComplite);
	 		mImage.setImageResource(R.drawable.microphone2);
		}
		
		if (mp != null) {
			try {
				mp.stop();
				mp.reset(); 
				mp.release();
				mp = null;
				// Unlike the recorder branch, the status changes only when the player stopped
				// without throwing.
				mTxtStatus.setText(recComplite);
			} 
			catch (IllegalStateException e) {
				Log.d(TAG, e.toString());
			} 
		}
	}

	protected void handleRecord() {
		handleStop();
		mTxtStatus.setText(recRec);
 		mImage.setImageResource(R.drawable.microphone);
 		
		recorder = new MediaRecorder();
		
		File filesDirectory = getFilesDir();
		
		String output = "";
		// In edit mode the new recording goes straight to the saved file's path and replaces it,
		// so no copy is needed on save.
		if (fieldNoteForEdit != null) {
			output = filesDirectory.getAbsoluteFile() + "/" + VOICE_NOTES + "/" + pathName;
		}
		else {
			// For job 12 and employee 34 the name is "AN_12_34_", then a four-digit year, a
			// two-digit month from 01 to 12, day, 24-hour hour, minute and second, then ".3gp".
			// Locale.US keeps the digits ASCII, and two recordings in the same second get the same
			// name.
			Calendar calendar = Calendar.getInstance();
			/** File name is:
			 * AN_<tempJobId>_<employeeId>_<year><month><day><hour><minute><second>.3gp
			 */
			pathName = new StringBuffer()
				.append("AN_"+ ClockState.getInstance(this).getTempNoteJobId())
				.append("_"+ ClockState.getInstance(this).getActiveEmployeeId())
				.append(String.format(Locale.US, "_%tY%<tm%<td%<tH%<tM%<tS", calendar)).append(".3gp")
				.toString();
			
			output = filesDirectory.getAbsoluteFile() + "/" + TEMP_VOICE_NOTES + "/" + pathName;
		}
		
		recorder.setOutputFile(output);
		// Microphone input in a 3GP container with AMR narrowband audio.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); 
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
		
		try { 
			recorder.prepare();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// A failed prepare releases the recorder and leaves the field null, so a later
			// handleStop skips it.
			recorder.release();
			recorder = null;
			mTxtStatus.setText(recReady);
			return;
		}
		
		// start is only called once prepare has succeeded.
		recorder.start();
	}	
	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener buttonSaveListener = new View.OnClickListener(){
		public void onClick(View v) {
			saveNote();
		}
	};

	private View.OnClickListener buttonRecListener = new View.OnClickListener(){
		public void onClick(View v) {
			handleRecord();
		}
	};

	private View.OnClickListener buttonStopListener = new View.OnClickListener(){
		public void onClick(View v) {
			handleStop();
		}
	};

	private View.OnClickListener buttonPlayListener = new View.OnClickListener(){
		public void onClick(View v) {
			handlePlay();
		}
	};

	protected void saveNote() {
		// Stops recording so the file is complete before it is copied.
		handleStop();
		Calendar calendar = Calendar.getInstance();
		if (fieldNoteForEdit == null) {
			FieldNote fieldNote = new FieldNote(
					ClockState.getInstance(this).getCompanyId(), ClockState.getInstance(this).getActiveEmployeeId(), 
					ClockState.getInstance(this).getTempNoteJobId(),
					(short)calendar.get(Calendar.YEAR), (short)calendar.get(Calendar.MONTH), (short)calendar.get(Calendar.DAY_OF_MONTH), 
					(short)calendar.get(Calendar.HOUR_OF_DAY), (short)calendar.get(Calendar.MINUTE), (short)calendar.get(Calendar.SECOND), 
					"", pathName, 1, null, null);
			
			// If nothing was recorded, pathName is null and the source path ends in
			// "temp_voice_notes/null", which doesn't exist. copyAudioNote then throws, and no row
			// is added.
			try {
				// The row is added only after the copy succeeds.
				copyAudioNote();
				FieldNoteManager.getInstance(this).addFieldNote(fieldNote);
			} 
			catch (IOException e) {
				e.printStackTrace();
				// Returns before clearing temp files or finishing, so the temp recording is kept
				// and the screen stays open.
				return;
			}
		}
		// In edit mode this, and finish, are the only work save does after stopping.
		clearTempNotes();
		finish();
	}
	
	private void clearTempNotes() {
		File filesDirectory = getFilesDir();
		File tempDirectory = new File(filesDirectory.getAbsoluteFile() + "/" + TEMP_VOICE_NOTES);
		// list() returns bare names, so each one is joined back onto the temp folder path before
		// it is deleted.
		String[] list = tempDirectory.list();
		for (String fileName : list) {
			File file = new File(filesDirectory.getAbsoluteFile() + "/" + TEMP_VOICE_NOTES + "/" + fileName);
			file.delete();
		}
	}
	
	private void copyAudioNote() throws IOException {
		File filesDirectory = getFilesDir();
		File sourceFile = new File(filesDirectory.getAbsoluteFile() + "/" + TEMP_VOICE_NOTES + "/" + pathName);
		File destinationFile = new File(filesDirectory.getAbsoluteFile() + "/" + VOICE_NOTES + "/" + pathName);
		
		
		FileChannel source = null;
		FileChannel destination = null;
		source = new FileInputStream(sourceFile).getChannel();
		// FileOutputStream creates the destination or truncates it, so a saved file with the same
		// name is replaced.
		destination = new FileOutputStream(destinationFile).getChannel();
		try {
			// Copies from position 0 for source.size() bytes, which is the whole recording.
			source.transferTo(0, source.size(), destination);
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			// Both channels are closed whether or not the copy threw; any IOException then reaches
			// saveNote.
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
		
	}
	
	private void setupValues() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			fieldNoteForEdit = extras.getParcelable("com.galleto.android.dbmodel.FieldNote");
		}
		if (fieldNoteForEdit != null) {
			pathName = fieldNoteForEdit.getNotePath();
		}
	}
	
	private void setupViews() {
		mTxtStatus = (TextView)findViewById(R.id.txt_status_rec);
		mButtonCancel = (Button)findViewById(R.id.image_button_cancel);
		mButtonSave = (Button)findViewById(R.id.image_button_save);
		mButtonRec = (ImageButton)findViewById(R.id.img_btn_rec);
		mButtonStop = (ImageButton)findViewById(R.id.img_btn_stop);
		mButtonPlay = (ImageButton)findViewById(R.id.img_btn_play);
		mImage = (ImageView)findViewById(R.id.image_mic);
		
		mButtonCancel.setOnClickListener(buttonCancelListener);
		mButtonSave.setOnClickListener(buttonSaveListener);
		mButtonRec.setOnClickListener(buttonRecListener);
		mButtonStop.setOnClickListener(buttonStopListener);
		mButtonPlay.setOnClickListener(buttonPlayListener);
		
		// Initial status, shown before any recording.
		mTxtStatus.setText(recReady);
	}
}
