/*
 * Stores feedback questions and employee answers in two SQLite tables through one shared manager
 * instance from getInstance. Questions come in either as a Vector, inserted through a compiled
 * statement, or as a List that replaces the whole table. getFBQuestionList reads back only active
 * questions, ordered by item_order. Answers are inserted one at a time and read back either as
 * FeedbackAnswer objects or as GsonFeedbackAnswer objects whose six date fields become one
 * Timestamp, then removed by _id. Each public method calls open() before using myDataBase and
 * close() in its finally block, and it reports SQLiteException as a false result, a log line, or
 * the list built so far.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galleto.android.dbmodel.FeedbackAnswer;
import com.galleto.android.dbmodel.FeedbackQuestion;
import com.galleto.android.dbmodel.GsonFeedbackAnswer;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FeedbackManager extends ManagerParent
{
	/**	------------------ DataBase Variables --------------- */
	private static final String KEY_ID 				= "_id";
	/**
	 * Columns of feedback_question; _id holds the question id copied from each FeedbackQuestion,
	 * not a value the table generates here.
	 */
	private static final String KEY_QUESTION 		= "question";
	private static final String KEY_ITEM_ORDER 		= "item_order";
	private static final String KEY_FEEDBACK_TYPE	= "feedback_type";
	private static final String KEY_ACTIVE 			= "active";
    
    /**
     * Columns of employee_feedback, where the answer time is kept as six separate fields.
     * getFBAnswerList and getFBAnswerListJson read this table by position 0 to 12 after _id, so
     * the table's column order must follow this declaration order.
     */
    private static final String KEY_COMPANY_ID 	= "company_id";
    private static final String KEY_CLOCK_ID 	= "clock_id";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_YEAR 		= "year";
    private static final String KEY_MONTH 		= "month";
    private static final String KEY_DAY 		= "day";
    private static final String KEY_HOUR 		= "hour";
    private static final String KEY_MINUTES 	= "minutes";
    private static final String KEY_SECONDS 	= "seconds";
    private static final String KEY_QUESTION_ID 	= "question_id";
    private static final String KEY_ANSWER 			= "answer";
    private static final String KEY_DOUBLE_ANSWER 	= "double_answer";
    
    public static final String FEEDBACK_QUESTION_TABLE_NAME = "feedback_question";
    public static final String EMPLOYEE_ANSWER_TABLE_NAME 	= "employee_feedback";
    /**-------------------------------------------------------*/
	
	private static FeedbackManager instance;
	  	 
	private static final String TAG = "FeedbackManager";
	
	private static FeedbackQuestion feedbackRecord;
	  
	static
	{
		if(feedbackRecord == null)
		{
			feedbackRecord = new FeedbackQuestion();
		}
	}
  
	private FeedbackManager(Context context)
	{
    	super(context);
	}
	  
	/**
	 * The Context given on the first call is the one the instance keeps; contexts passed on later
	 * calls are ignored.
	 */
	public static FeedbackManager getInstance(Context context)
	{
	    if(instance == null)
	    {
	      synchronized (FeedbackManager.class)
	      {
	        if(instance == null)
	        {
	          instance = new FeedbackManager(context);
	        }
	      }
	    }
	    return instance;
	  }

	
		/**
		 * Empties only the question table; stored answers are left alone.
		 */
		public ReturnResults clearFeedbackRecords()
		{		
			try
			{
				open();
				// A where clause of "1" is true for every row, so all rows go and delete returns
				// how many, e.g. 5 stored questions give "Deleted records = 5".
				int numAffectedRows = myDataBase.delete(FEEDBACK_QUESTION_TABLE_NAME, "1", null);
				Log.d(TAG, "Number of  deleted records: "+numAffectedRows );
				return new ReturnResults("Deleted records = "+numAffectedRows, true);		
			}
			catch(SQLiteException ex)
			{
				Log.e(TAG, "can't open database", ex);
				return new ReturnResults("can't open database", false);
			}
			finally
			{
				close();
			}
		}		
		
		/**
		 * Inserts each question with one compiled statement inside a single transaction. Nothing
		 * is deleted first, so an _id already in the table raises an SQLiteException, the
		 * transaction then rolls back every insert and false is returned.
		 */
		public boolean updateFeedbackData(Vector<FeedbackQuestion>  fbVector)
		{	
			// The size is read before the try, so a null fbVector throws NullPointerException
			// instead of returning false.
			int dataVectorSize = fbVector.size();
			try
			{
				open();
			  	// SQLite prepared statements FAST INSERTING
				myDataBase.beginTransaction();
				myDataBase.execSQL("PRAGMA read_uncommitted = true;");
				String sql = "INSERT INTO " +FEEDBACK_QUESTION_TABLE_NAME+ " (" 
					+KEY_ID +", " 
					+KEY_QUESTION +", " 
					+KEY_ITEM_ORDER +", "
					+KEY_ACTIVE +", " 
					+KEY_FEEDBACK_TYPE + ") VALUES"
					+ " (?, ?, ?, ?, ?)";
			  	
			  	// One compiled statement is reused for every row; its bindings are cleared after
			  	// each execute so no value carries into the next question.
			  	SQLiteStatement statement 		= myDataBase.compileStatement(sql);
				
			  	for(int i = 0; i < dataVectorSize; i++)
				{
			  		FeedbackQuestion feedback = fbVector.elementAt(i);				
					// Bind the values	
			  		statement.bindLong(1, feedback.getFeedbackQuestionId());
			  		// bindString rejects a null question with IllegalArgumentException, which the
			  		// SQLiteException catch below does not handle.
			  		statement.bindString(2, feedback.getQuestion());	
			  		statement.bindLong(3, feedback.getItemOrder());
			  		// Active is stored as 1 or 0, the form that getFBQuestionList's active=1
			  		// filter matches.
			  		long val = feedback.isActive() ? 1 : 0;  
			  		statement.bindLong(4, val);
			  		statement.bindLong(5, feedback.getFeedbackType());
			  		
			  		statement.execute();
					// Reset the statement for next time
					statement.clearBindings();
				}			
				
			  	// Reached only after every row executed, so the batch is committed whole or not at
			  	// all.
			  	myDataBase.setTransactionSuccessful();	
			  	return true;
			}			
			catch(SQLiteException ex)
			{
				Log.e(TAG, "can't open database", ex);		
				return false;
			}			
			finally
			{
				// The transaction is finished before close() releases the database; reversing
				// these two steps would close it with the transaction still open.
				endTransactionIfStarted();
				close();
			}	
		}
	
	/**
	 * Replaces the question table: all rows are deleted, then the list is inserted, in one
	 * transaction. If the delete fails, the insert is not attempted and the delete's result is
	 * returned.
	 */
	public ReturnResults updateFeedbackDataWithJson(List<FeedbackQuestion> feedbackQuestion)
	{
		// Counts inserted rows for the result message; an empty list still clears the table,
		// commits and reports "Added records = 0".
		int numRecordsCount = 0;
		try
		{
			open();
			myDataBase.beginTransaction();
			// The delete runs inside the transaction just begun, so it is undone together with the
			// inserts when the transaction is not marked successful.
			ReturnResults results = deleteAllRecordsInTable(FEEDBACK_QUESTION_TABLE_NAME);
			if(Is.NOT(results.isSuccessful))
			{
				return results;
			}
			for(FeedbackQuestion fq : feedbackQuestion)
			{
				// insert returns -1 on failure. Returning here skips setTransactionSuccessful, so
				// endTransaction in the finally block rolls back the delete and every row added.
				long testForError = updateFeedbackData(fq);
				if(testForError == -1)
				{
					return new ReturnResults("Failed to insert record in: " +FEEDBACK_QUESTION_TABLE_NAME, false);
				}
				numRecordsCount++;
			}

			// Commit the transaction
			myDataBase.setTransactionSuccessful();
		} 
		catch(SQLiteException ex)
		{
			// The rows added in this call are rolled back, so the failure is reported.
			Log.e(TAG, "can't open database", ex);
			return new ReturnResults("Failed to insert record in: " +FEEDBACK_QUESTION_TABLE_NAME, false);
		} 
		finally 
		{
			endTransactionIfStarted();
			close();
		}
		// Reached only after the commit step, so the count matches what was stored.
		return new ReturnResults("Updated " +FEEDBACK_QUESTION_TABLE_NAME+ " Table. Added records = "+numRecordsCount, true);
	}	
	
	/**
	 * Expects the database to be open and the caller's transaction to be running; it neither opens
	 * nor closes anything itself.
	 */
	private long updateFeedbackData(FeedbackQuestion data)
	{	
		// Create a new map of values, using column names as keys
		ContentValues values = new ContentValues();		
		values.put(KEY_ID, data.getFeedbackQuestionId()) ;
		values.put(KEY_QUESTION, data.getQuestion()) ;
		values.put(KEY_ITEM_ORDER, data.getItemOrder());
		// Active is put as a Boolean here, unlike the explicit 1 or 0 bound in the Vector path.
		values.put(KEY_ACTIVE, data.isActive());
		values.put(KEY_FEEDBACK_TYPE, data.getFeedbackType());
		
		// SQLiteDatabase.insert reports a failed row, such as a duplicate _id, by returning -1
		// instead of throwing.
		long result = myDataBase.insert(FEEDBACK_QUESTION_TABLE_NAME , null, values);
		return result;
	}
	
	/**
	 * Returns only rows with active=1, sorted ascending by item_order; an empty table, no active
	 * rows or a database error all give an empty Vector.
	 */
	public Vector<FeedbackQuestion> getFBQuestionList()
	{
		Vector<FeedbackQuestion> feedbackVector = new Vector<FeedbackQuestion>();
		try 
		{
			open();

			String where = KEY_ACTIVE+ "=1";
			Cursor cursor 		= myDataBase.query(true, FEEDBACK_QUESTION_TABLE_NAME,null,where,null,null,null,KEY_ITEM_ORDER,null);			
			// With no rows the code falls through to the close below and the empty Vector is
			// returned.
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int feedbackQuestionId  	= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
						String question				= cursor.getString(cursor.getColumnIndexOrThrow(KEY_QUESTION));
						int itemOrder 				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ITEM_ORDER));
						int isActive 				= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ACTIVE));
						int feedbackType 			= cursor.getInt(cursor.getColumnIndexOrThrow(KEY_FEEDBACK_TYPE));
						
						// The constructor takes feedbackType before the active flag, the reverse
						// of the order the columns are read.
						FeedbackQuestion feedback = new FeedbackQuestion(feedbackQuestionId, question, itemOrder, feedbackType, isActive);
						feedbackVector.add(feedback);
					} 
					while (cursor.moveToNext());		
					
					cursor.close();	
					return feedbackVector;
				}
			}			
			cursor.close();	
		}
		 
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
			return feedbackVector;
		}
		
		finally
		{
			close();
		}		
		return feedbackVector;
	}
    
	/**
	 * The values are built before open() so the database is held open only for the insert; the row
	 * id returned by insert is discarded and a failure only shows in the log.
	 */
	public void addFBAnswerRecord(FeedbackAnswer fbAnswer)
	{	
		// Create a new map of values, using column names as keys
		ContentValues values = new ContentValues();	
		values.put(KEY_COMPANY_ID, fbAnswer.getCompanyId());
		values.put(KEY_CLOCK_ID, fbAnswer.getClockId());
		values.put(KEY_EMPLOYEE_ID, fbAnswer.getEmployeeId());
		values.put(KEY_YEAR, fbAnswer.getYear());
		values.put(KEY_MONTH, fbAnswer.getMonth());
		values.put(KEY_DAY, fbAnswer.getDay());
		values.put(KEY_HOUR, fbAnswer.getHour());
		values.put(KEY_MINUTES, fbAnswer.getMinutes());
		values.put(KEY_SECONDS, fbAnswer.getSeconds());
		
		values.put(KEY_QUESTION_ID, fbAnswer.getQuestionId());
		values.put(KEY_ANSWER, fbAnswer.getAnswer());
		values.put(KEY_DOUBLE_ANSWER, fbAnswer.getDoubleAnswer());
		
		try 
		{
			open();
			myDataBase.insert(EMPLOYEE_ANSWER_TABLE_NAME , null, values);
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
	 * Reads every answer by column position instead of by name, so it depends on the table's
	 * columns being _id followed by the answer columns in declaration order; the date parts are
	 * read as shorts.
	 */
	public Vector<FeedbackAnswer> getFBAnswerList()
	{
		Vector<FeedbackAnswer> feedbackVector = new Vector<FeedbackAnswer>();
		try 
		{
			open();
			
			Cursor cursor 		= myDataBase.query(true, EMPLOYEE_ANSWER_TABLE_NAME,null,null,null,null,null,null,null);			
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int id  		= cursor.getInt(0);
						int companyId 	= cursor.getInt(1);
						int clockId 	= cursor.getInt(2);
						int employeeId 	= cursor.getInt(3);
						short year 		= cursor.getShort(4);
						short month 	= cursor.getShort(5);
						short day 		= cursor.getShort(6);
						short hour 		= cursor.getShort(7);
						short minutes 	= cursor.getShort(8);
						short seconds 	= cursor.getShort(9);

						int questionId 	= cursor.getInt(10);
						int answer	 	= cursor.getInt(11);
						double doubleAnswer	 	= cursor.getDouble(12);
						
						FeedbackAnswer feedback = new FeedbackAnswer(companyId, clockId, employeeId, year, month, day, hour, minutes, seconds, questionId, answer, doubleAnswer);
						// The row id is not a constructor argument, so it is set afterwards to let
						// deleteFeedbackAnswer target this row later.
						feedback.setId(id);
						feedbackVector.add(feedback);
					} 
					while (cursor.moveToNext());		
					
					cursor.close();	
					return feedbackVector;
				}
			}			
			cursor.close();	
		}
		 
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
			return feedbackVector;
		}
		
		finally
		{
			close();
		}		
		return feedbackVector;
	}
	
	
	//--------------------JSON VERSION--------------------------	
	public List<GsonFeedbackAnswer> getFBAnswerListJson()
	{
		// Same positional read as getFBAnswerList, but each row becomes a GsonFeedbackAnswer with
		// the id passed to its constructor.
		List<GsonFeedbackAnswer> feedbackVector = new ArrayList<GsonFeedbackAnswer>();
		try 
		{
			open();
			
			Cursor cursor 		= myDataBase.query(true, EMPLOYEE_ANSWER_TABLE_NAME,null,null,null,null,null,null,null);			
			if(cursor.getCount() != 0)
			{
				if(cursor.moveToFirst())
				{
					do 
					{
						int id  		= cursor.getInt(0);
						int companyId 	= cursor.getInt(1);
						int clockId 	= cursor.getInt(2);
						int employeeId 	= cursor.getInt(3);
						short year 		= cursor.getShort(4);
						short month 	= cursor.getShort(5);
						short day 		= cursor.getShort(6);
						short hour 		= cursor.getShort(7);
						short minutes 	= cursor.getShort(8);
						short seconds 	= cursor.getShort(9);
						int questionId 	= cursor.getInt(10);
						int answer	 	= cursor.getInt(11);
						double doubleAnswer	 	= cursor.getDouble(12);
						// Folds the six stored date fields into one Timestamp, the only time value
						// GsonFeedbackAnswer receives.
						Timestamp timestamp = UtilsTime.convertValuesToTimestamp(year, month, day, hour, minutes, seconds);
						
						GsonFeedbackAnswer feedback = new GsonFeedbackAnswer(id, companyId, clockId, employeeId, questionId, answer, doubleAnswer, timestamp);					
						feedbackVector.add(feedback);
					} 
					while (cursor.moveToNext());		
					
					cursor.close();	
					return feedbackVector;
				}
			}			
			cursor.close();	
		}
		 
		catch(SQLiteException ex)
		{
			Log.e(TAG, "can't open database", ex);		
			return feedbackVector;
		}
		
		finally
		{
			close();
		}
		return feedbackVector;
	}	
	
	/** Delete Single record */
	public void deleteFeedbackAnswer(int id)
	{
		// The id is an int, so the concatenated where clause holds only digits; an id with no row
		// deletes nothing and logs 0.
		try 
		{
			open();
			int numAffectedRows = myDataBase.delete(EMPLOYEE_ANSWER_TABLE_NAME, KEY_ID +"="+id, null);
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
}
