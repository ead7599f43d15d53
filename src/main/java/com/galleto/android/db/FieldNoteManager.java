/*
 * Stores field notes, each either text only or tied to an audio file named in note_path, reads
 * them back, and uploads them to the server. sendFieldNotesAsJson walks every stored note: a note
 * with a path is posted at once with its file and deleted when the post succeeds, while the rest
 * are gathered and posted together as one JSON array by sendFieldNotesJsonNoAudioFiles, which then
 * deletes them through markFieldNotesAsSent and deleteNote. getNotesForJob joins field_note with
 * employee to add each writer's full name, for one job or for all jobs when jobId is 0. Each
 * method opens the database first and closes it in its finally block, and the single instance
 * comes from getInstance.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galleto.android.dbmodel.FieldNote;
import com.galleto.android.dbmodel.GsonFieldNote;
import com.galleto.android.http.ServerConnection;
import com.galleto.android.http.common.CE;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsTime;
import com.google.gson.Gson;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FieldNoteManager extends ManagerParent
{
	/**	------------------ DataBase Variables --------------- */
	private static final String KEY_ID 				= "_id";
	/**
	 * Column names of field_note; note_path is a file name resolved under the app's files
	 * directory in the voice_notes folder, and null or empty means a text-only note.
	 */
	private static final String KEY_COMPANY_ID 		= "company_id";
	private static final String KEY_EMPLOYEE_ID 	= "employee_id";
	private static final String KEY_JOB_ID 			= "job_id";
    private static final String KEY_YEAR 			= "year";
    private static final String KEY_MONTH 			= "month";
    private static final String KEY_DAY 			= "day";
    private static final String KEY_HOUR 			= "hour";
    private static final String KEY_MINUTES 		= "minutes";
    private static final String KEY_SECONDS 		= "seconds";
    private static final String KEY_NOTE 			= "note";
    private static final String KEY_NOTE_PATH 		= "note_path";
	private static final String KEY_NOTE_TYPE 		= "note_type";
    
    private static final String FIELD_NOTE_TABLE_NAME 	= "field_note";
    /**-------------------------------------------------------*/
	
	private static FieldNoteManager instance;
	  	 
	private static final String TAG = "FieldNoteManager";
	
	private static FieldNote fieldNoteRecord;
	  
	static
	{
		if(fieldNoteRecord == null)
		{
			fieldNoteRecord = new FieldNote();
		}
	}
  
	private FieldNoteManager(Context context)
	{
    	super(context);
	}
	  
	/**
	 * The Context given on the first call is the one the instance keeps, and it is also the
	 * myContext used later to find audio files.
	 */
	public static FieldNoteManager getInstance(Context context)
	{
	    if(instance == null)
	    {
	      synchronized (FieldNoteManager.class)
	      {
	        if(instance == null)
	        {
	          instance = new FieldNoteManager(context);
	        }
	      }
	    }
	    return instance;
	  }
		
	/**
	 * No _id is put, so the stored row's id comes from the table, not from the FieldNote; an
	 * insert failure only reaches the log.
	 */
	public void addFieldNote(FieldNote fieldNote)
	{	
		// Create a new map of values, using column names as keys
		ContentValues values = new ContentValues();	
		values.put(KEY_COMPANY_ID, fieldNote.getCompanyId());
		values.put(KEY_EMPLOYEE_ID, fieldNote.getEmployeeId());
		values.put(KEY_JOB_ID, fieldNote.getJobId());
		values.put(KEY_YEAR, fieldNote.getYear());
		values.put(KEY_MONTH, fieldNote.getMonth());
		values.put(KEY_DAY, fieldNote.getDay());
		values.put(KEY_HOUR, fieldNote.getHour());
		values.put(KEY_MINUTES, fieldNote.getMinutes());
		values.put(KEY_SECONDS, fieldNote.getSeconds());
		
		values.put(KEY_NOTE, fieldNote.getNote());
		values.put(KEY_NOTE_TYPE, fieldNote.getNoteType());
		values.put(KEY_NOTE_PATH, fieldNote.getNotePath());

		try 
		{
			open();
			myDataBase.insert(FIELD_NOTE_TABLE_NAME , null, values);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
		}		
		finally
		{
			close();
		}
	}
	
	/**
	 * Overwrites every column except _id on the row whose _id equals fieldNote.getId(); when no
	 * row matches, nothing changes and nothing is reported.
	 */
	public void updateFieldNote(FieldNote fieldNote)
	{	
		// Create a new map of values, using column names as keys
		ContentValues values = new ContentValues();	
		values.put(KEY_COMPANY_ID, fieldNote.getCompanyId());
		values.put(KEY_EMPLOYEE_ID, fieldNote.getEmployeeId());
		values.put(KEY_JOB_ID, fieldNote.getJobId());
		values.put(KEY_YEAR, fieldNote.getYear());
		values.put(KEY_MONTH, fieldNote.getMonth());
		values.put(KEY_DAY, fieldNote.getDay());
		values.put(KEY_HOUR, fieldNote.getHour());
		values.put(KEY_MINUTES, fieldNote.getMinutes());
		values.put(KEY_SECONDS, fieldNote.getSeconds());
		
		values.put(KEY_NOTE, fieldNote.getNote());
		values.put(KEY_NOTE_TYPE, fieldNote.getNoteType());
		values.put(KEY_NOTE_PATH, fieldNote.getNotePath());

		try 
		{
			open();
			myDataBase.update(FIELD_NOTE_TABLE_NAME, values, "_id="+fieldNote.getId(), null);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
		}		
		finally
		{
			close();
		}
	}

	/**
	 * A jobId of 0 returns notes for every job; any other value keeps only that job. The employee
	 * join sits in the where clause, so a note whose employee_id has no employee row is left out.
	 */
	public Vector<FieldNote> getNotesForJob(int jobId)
	{		
		String noteSql;
	
		if(jobId == 0)
		{
			// The note's _id is aliased to field_note_id to keep it apart from employee._id, and
			// it is read back below under that alias.
			noteSql = SQLiteQueryBuilder.buildQueryString(true, "field_note, employee",
					new String[] {"field_note._id as field_note_id", "company_id", "employee_id", "job_id", "year", "month", "day", "hour", "minutes", "seconds", "note", "note_path", "note_type", "first_name", "middle_name", "last_name"}, "employee._id=field_note.employee_id",
					 null, null, null, null);
		}
		else // jobId != 0
		{
			// For jobId 42 the where clause becomes "field_note.job_id=42 AND
			// employee._id=field_note.employee_id".
			noteSql = SQLiteQueryBuilder.buildQueryString(true, "field_note, employee",
					new String[] {"field_note._id as field_note_id", "company_id", "employee_id", "job_id", "year", "month", "day", "hour", "minutes", "seconds", "note", "note_path", "note_type", "first_name", "middle_name", "last_name"}, "field_note.job_id="+jobId +" AND employee._id=field_note.employee_id",
					 null, null, null, null);
		}
		
		Vector<FieldNote> results 	= new Vector<FieldNote>();
		try 
		{
			open();
			Cursor cursor 		= myDataBase.rawQuery(noteSql, null);
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int id  		= cursor.getInt(cursor.getColumnIndexOrThrow("field_note_id"));
						int companyId 	= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COMPANY_ID));
						int employeeId 	= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
						int fJobId 	= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID));
						
						short year 		= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_YEAR));
						short month 	= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MONTH));
						short day 		= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_DAY));
						short hour 		= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_HOUR));
						short minutes 	= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MINUTES));
						short seconds 	= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_SECONDS));

						String note	 	= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
						String fES_FullName;
						{// Join first, middle and last name with spaces into one full name
							String firstName 	= cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
							String middleName 	= cursor.getString(cursor.getColumnIndexOrThrow("middle_name"));
							String lastName 	= cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
							// Plain concatenation turns a null part into the text "null", e.g.
							// first "Ann", no middle name and last "Lee" gives "Ann null Lee".
							fES_FullName = firstName +" " +middleName +" " +lastName;
						}
						String notePath	 	= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE_PATH));
						int noteType 		= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_NOTE_TYPE));

						FieldNote ff = new FieldNote(companyId, employeeId, fJobId, year, month, day, hour, minutes,  seconds,  note, notePath, noteType, null, null);
						// The id and the employee's full name are not constructor arguments, so
						// they are set after construction.
						ff.setId(id);
						ff.setEmployeeFullName(fES_FullName);
						results.add(ff);
					} 
					while (cursor.moveToNext());		
					cursor.close();	
					return results;
				}
			}			
			cursor.close();	
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);
			return results;
		}		
		finally
		{
			close();
		}	
		return results;
	}

	
	/**
	 * The list holds note ids, not job ids: sendFieldNotesJsonNoAudioFiles passes each sent note's
	 * id. The result is always success, even for an empty list, since a failed delete only reaches
	 * the log.
	 */
	public ReturnResults markFieldNotesAsSent(ArrayList<Integer> jobIds)
	{		
		for(Integer i : jobIds)
		{
			deleteNote(i);
		}
		return new ReturnResults("", true);
	}
	
	/**
	 * Opens and closes the database on every call, so deleting n notes through
	 * markFieldNotesAsSent means n open and close cycles.
	 */
	public void deleteNote(int noteId)
	{
		try 
		{
			open();
			int numAffectedRows = myDataBase.delete(FIELD_NOTE_TABLE_NAME, KEY_ID +"="+noteId, null);
			Log.d(TAG, "deleted rows"+numAffectedRows);
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
		}		
		finally
		{
			close();
		}
	}
			
	//--------------------JSON VERSION--------------------------	
	public ReturnResults sendFieldNotesAsJson(String dbConnInfo)
	{
		// Text-only notes are held here and sent in one batch after the loop, while audio notes
		// are sent one by one as they are met.
		List<GsonFieldNote> fieldNotesWithNoAudioFile = new ArrayList<GsonFieldNote>();
		// Starts as success and is replaced by the result of each audio upload.
		ReturnResults results = new ReturnResults("No problems.", true);
		try 
		{
			open();
			Cursor cursor = myDataBase.query(true, FIELD_NOTE_TABLE_NAME ,null,null,null,null, null,null,null);							
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int id  				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
						int companyId 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COMPANY_ID));
						int employeeId 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
						int jobId 				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID));
						short year 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_YEAR));
						short month 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MONTH));
						short day 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_DAY));
						short hour 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_HOUR));
						short minutes 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MINUTES));
						short seconds 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_SECONDS));

						String note				= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
						String notePath			= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE_PATH));						
						int noteType 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_NOTE_TYPE));

						Timestamp timestamp = UtilsTime.convertValuesToTimestamp(year, month, day, hour, minutes, seconds);

						GsonFieldNote fieldNote = new GsonFieldNote(id, companyId, employeeId, jobId, note, notePath, noteType, null, timestamp);					
						// A null or empty path marks a text-only note, which goes into the batch
						// instead of being posted now.
						if(notePath == null || notePath.equals(""))
						{
							fieldNotesWithNoAudioFile.add(fieldNote);
						}
						else // Send audio file -- one note at a time
						{
							// For a notePath of "rec1" the file used is the app's files directory
							// followed by /voice_notes/rec1.
							File audioNote 	= new File(myContext.getFilesDir().getAbsoluteFile() +"/voice_notes/" +notePath);
							List<GsonFieldNote> tempList = new ArrayList<GsonFieldNote>();
							tempList.add(fieldNote);
							Gson gson 				= new Gson();
							// Wrapping the single note in a list makes Gson emit a JSON array, the
							// same shape the batched text-note post sends.
							String fieldNoteJsonStr = gson.toJson(tempList);
							
							ServerConnection connection = new ServerConnection();
							results = connection.postFileToServerWithDbEntry(ClockState.getInstance(myContext).getHttpServer(),CE.Tables.FIELDNOTES.toStrng(), dbConnInfo, fieldNoteJsonStr, audioNote, null);
							
							if(Is.NOT(results.isSuccessful))
							{
								// The first failed upload returns at once: later rows are not
								// tried, the text notes gathered so far are not sent, and audio
								// notes already uploaded stay deleted.
								return results;
							}
							else // Mark note as sent. Success.
							{
								// Deleting the row right after a successful upload keeps a later
								// call from sending that audio note again.
								deleteNote(id);
							}
						}
					} 
					while (cursor.moveToNext());		
					cursor.close();		
					
					// Runs after every row is read; if every note had audio, the list is empty and
					// Gson still posts the empty array "[]".
					return sendFieldNotesJsonNoAudioFiles(fieldNotesWithNoAudioFile, dbConnInfo);
				}
			}			
			cursor.close();	
			// An empty table posts nothing and still counts as success.
			return new ReturnResults("No records to send", true);
		}		 
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);
			return new ReturnResults("FieldNote error HUNK92. "+ex.getLocalizedMessage(), false);
		}		
		finally
		{
			close();
		}	
	}
	
	/**
	 * Ids are gathered before posting so exactly the notes in this payload are deleted afterwards;
	 * if the post fails, nothing is deleted and the notes stay for a later call.
	 */
	private ReturnResults sendFieldNotesJsonNoAudioFiles(List<GsonFieldNote> fieldNotesWithNoAudioFile, String dbConnInfo)
	{
		ArrayList<Integer> notesToDelete = new ArrayList<Integer>();
		for(GsonFieldNote f : fieldNotesWithNoAudioFile)
		{
			notesToDelete.add(f.id);
		}
		Gson gson = new Gson();
		// Gson serialises the whole list, so the server receives one JSON array holding every
		// text-only note.
		String gsonNotesWithNoAudioFile = gson.toJson(fieldNotesWithNoAudioFile);//Convert to JSON
		
		System.out.println("JSON FOR fieldNotes = " +gsonNotesWithNoAudioFile);
	
		ServerConnection connection = new ServerConnection();
		ReturnResults results 		= connection.postDataWithDbConnInfo(ClockState.getInstance(myContext).getHttpServer(),CE.Tables.FIELDNOTES.toStrng(), dbConnInfo,gsonNotesWithNoAudioFile);
		
		if(Is.NOT(results.isSuccessful)){return results;}	
		else // Mark note or notes as sent. Success.
		{
			ReturnResults result = markFieldNotesAsSent(notesToDelete);
			if(Is.NOT(result.isSuccessful)){return new ReturnResults("Successful send but failed to mark as Sent 'FIELD NOTE TABLE'", false);}
		}		
		return new ReturnResults("Success!", true);
	}
	
	/**
	 * Returns every stored note with its id but without the employee join, so no full name is set;
	 * an empty table or a database error gives an empty Vector.
	 */
	public Vector<FieldNote> getFieldNotes()
	{
		Vector<FieldNote> results = new Vector<FieldNote>();
		try 
		{
			open();
			Cursor cursor = myDataBase.query(true, FIELD_NOTE_TABLE_NAME ,null,null,null,null, null,null,null);							
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int id  				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
						int companyId 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COMPANY_ID));
						int employeeId 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
						int jobId 				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID));
						short year 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_YEAR));
						short month 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MONTH));
						short day 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_DAY));
						short hour 				= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_HOUR));
						short minutes 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MINUTES));
						short seconds 			= cursor.getShort(cursor.getColumnIndexOrThrow(KEY_SECONDS));

						String note				= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE));
						String notePath			= cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE_PATH));						
						int noteType 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_NOTE_TYPE));

						
						// Both trailing constructor arguments are null here, the same as in
						// getNotesForJob; the id is set on the next line.
						FieldNote fieldNote = new FieldNote(companyId, employeeId, jobId, year, month, day, hour, minutes, seconds, note, notePath, noteType, null, null);					
						fieldNote.setId(id);
						results.add(fieldNote);
					} 
					while (cursor.moveToNext());		
					cursor.close();	
					return results;
				}
			}			
			cursor.close();	
		}		 
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);
		}		
		finally
		{
			close();
		}	
		return results;
	}
	
}
