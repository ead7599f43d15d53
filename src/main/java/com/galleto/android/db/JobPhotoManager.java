/*
 * Stores job photos in the job_photo table and uploads them to the server. Each row holds an
 * employee, a job, a title, a description, an image file name and a timestamp split into six
 * numeric columns. Each method that reads or writes the table calls open() first and close() in a
 * finally block, using the database handle and context kept in static fields inherited from
 * ManagerParent. A SQLiteException is logged and becomes an empty list, a blank record, 0 or a
 * failed ReturnResults rather than being thrown. sendJobPhotoRecordsJson reads rows oldest first
 * and sends each selected one through sendHttpJobPhotosToSyncCenter. Only after a successful send
 * does it delete the image file and the row.
 */
package com.galleto.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.galleto.android.dbmodel.GsonJobPhoto;
import com.galleto.android.dbmodel.JobPhoto;
import com.galleto.android.http.ServerConnection;
import com.galleto.android.http.common.CE;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.galleto.android.util.UtilsMediaFile;
import com.galleto.android.util.UtilsTime;
import com.google.gson.Gson;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JobPhotoManager extends ManagerParent
{
    /**
     * Single shared instance, built lazily by getInstance.
     */
    private static JobPhotoManager instance;

    private static JobPhoto jobPhotoRecord;
    /**
     * Table and column names used by every query here. The six date and time columns together make
     * the sort key for reads and uploads.
     */
    private static final String JOB_PHOTO_TABLE_NAME = "job_photo";
    private static final String KEY_ID = "_id";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_IMAGE_PATH = "image_path";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTES = "minutes";
    private static final String KEY_SECONDS = "seconds";

    private static final String TAG = "JobPhotoManager";

    static
    {

        if (jobPhotoRecord == null)
        {
            jobPhotoRecord = new JobPhoto();
        }
    }

    /**
     * Private, so instances come only from getInstance. Both the super constructor and this line
     * store the context in the static field shared through ManagerParent.
     */
    private JobPhotoManager(Context myContext)
    {
        super(myContext);
        JobPhotoManager.myContext = myContext;
    }

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two threads that both saw null from building two instances. Only the
     * context passed on the first call is kept; later contexts are ignored.
     */
    public static JobPhotoManager getInstance(Context myContext)
    {
        if (instance == null)
        {
            synchronized (JobPhotoManager.class)
            {
                if (instance == null)
                    instance = new JobPhotoManager(myContext);
            }
        }
        return instance;
    }

    /**
     * Returns every row as a JobPhoto, oldest first. On a SQLiteException it returns the rows
     * gathered before the failure, often none, and never null.
     */
    public Vector<JobPhoto> getJobPhotoRecords() {
        Vector<JobPhoto> jobPhotoRecords = new Vector<JobPhoto>();
        try
        {
            open();

            // Passing null for the columns selects all of them. The ORDER BY text is built as
            // "year,month,day,hour,minutes,seconds", each ascending, so rows sharing a year are
            // ordered by month, and so on down to seconds.
            Cursor mCursor = myDataBase.query(true, JOB_PHOTO_TABLE_NAME, null, null, null, null, null, KEY_YEAR + "," + KEY_MONTH + "," + KEY_DAY + "," + KEY_HOUR + "," + KEY_MINUTES + "," + KEY_SECONDS, null);

            if (mCursor.getCount() != 0)
            {
                if (mCursor.moveToFirst())
                {
                    do
                    {
                        int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ID));
                        int employeeId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
                        int jobId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_JOB_ID));
                        String title = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TITLE));
                        String description = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DESCRIPTION));
                        String imagePath = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_IMAGE_PATH));
                        short year = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_YEAR));
                        short month = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_MONTH));
                        short day = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_DAY));
                        short hour = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_HOUR));
                        short minutes = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_MINUTES));
                        short seconds = mCursor.getShort(mCursor.getColumnIndexOrThrow(KEY_SECONDS));

                        // The constructor takes no id, so the row id is set afterwards; the delete
                        // and update methods depend on it.
                        JobPhoto jobPhotoRecordTemp = new JobPhoto(employeeId, jobId, title,
                                description, imagePath, year, month, day, hour, minutes, seconds);
                        jobPhotoRecordTemp.setId(id);
                        jobPhotoRecords.add(jobPhotoRecordTemp);
                    }
                    while (mCursor.moveToNext());
                }
            }
            mCursor.close();
        }
        catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
        return jobPhotoRecords;
    }

    /**
     * Returns the row with the given id. If no row matches or the database fails, it returns a
     * JobPhoto from the no-argument constructor, never null. If several rows matched, the loop
     * keeps the last one.
     */
    public JobPhoto getJobPhoto(int id) {
        JobPhoto jobPhotoRecordTemp = new JobPhoto();
        try
        {
            open();

            // The int id is concatenated straight into the selection, for example "_id=7".
            Cursor cursor = myDataBase.query(true, JOB_PHOTO_TABLE_NAME, null, KEY_ID + "=" + id, null, null, null, null, null);

            if (cursor.getCount() != 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int resultId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
                        int employeeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
                        int jobId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE));
                        String description = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION));
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE_PATH));
                        short year = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_YEAR));
                        short month = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MONTH));
                        short day = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_DAY));
                        short hour = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_HOUR));
                        short minutes = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MINUTES));
                        short seconds = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_SECONDS));

                        jobPhotoRecordTemp = new JobPhoto(employeeId, jobId, title, description, imagePath, year, month, day, hour, minutes, seconds);
                        jobPhotoRecordTemp.setId(resultId);
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
        return jobPhotoRecordTemp;
    }

    /**
     * Uploads rows oldest first. A null array sends every row; otherwise only rows whose id maps
     * to true are sent, and SparseBooleanArray.get returns false for absent ids. Example: with ids
     * 3, 5 and 7 and the array {3:true, 5:false}, only 3 is sent and the count ends at 1. Each
     * sent photo loses its image file and its row. The first failed send is returned at once, and
     * photos already sent stay deleted.
     */
    public ReturnResults sendJobPhotoRecordsJson(String cookie, SparseBooleanArray checkedItemsArrayIdFromJobCost)
    {
        try
        {
            open();

            Cursor cursor = myDataBase.query(true, JOB_PHOTO_TABLE_NAME, null, null, null, null, null, KEY_YEAR + "," + KEY_MONTH + "," + KEY_DAY + "," + KEY_HOUR + "," + KEY_MINUTES + "," + KEY_SECONDS, null);

            if (cursor.getCount() != 0)
            {
                int count = 0;
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
                        int employeeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EMPLOYEE_ID));
                        int jobId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_JOB_ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE));
                        String description = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION));
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE_PATH));
                        short year = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_YEAR));
                        short month = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MONTH));
                        short day = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_DAY));
                        short hour = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_HOUR));
                        short minutes = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_MINUTES));
                        short seconds = cursor.getShort(cursor.getColumnIndexOrThrow(KEY_SECONDS));

                        // Folds the six stored fields into the single Timestamp that the upload
                        // object carries.
                        Timestamp timeStamp = UtilsTime.convertValuesToTimestamp(year, month, day, hour, minutes, seconds);

                        // only send those items that are checked
                        if (((checkedItemsArrayIdFromJobCost != null) && (checkedItemsArrayIdFromJobCost.get(id))) || (checkedItemsArrayIdFromJobCost == null))
                        {
                        GsonJobPhoto GsonJobPhoto = new GsonJobPhoto(timeStamp, jobId,
                                employeeId, title, description, imagePath, id);


                        // A one-element list per photo, so each photo goes in its own request and
                        // a failure affects only that photo and the ones after it.
                        List<GsonJobPhoto> photoList = new ArrayList<GsonJobPhoto>();
                        photoList.add(GsonJobPhoto);
                        ReturnResults results = sendHttpJobPhotosToSyncCenter(photoList,
                                cookie);
                        // The server's failure result is passed back unchanged. The finally block
                        // still closes the database.
                        if (Is.NOT(results.isSuccessful))
                        {
                            return results;
                        } else
                        {
                            // The image lives in the photo media directory under its stored name,
                            // the same path that sendHttpJobPhotosToSyncCenter uploads from.
                            File file = UtilsMediaFile.getMediaFileDir(myContext, UtilsMediaFile.MediaType.MediaTypePhoto);
                            File jobPicDeleteFile = new File(file.getAbsolutePath() +
                                    File.separator +
                                    imagePath);
                            // The boolean result of File.delete is ignored, so the row is deleted
                            // even if the file remains.
                            jobPicDeleteFile.delete();
                            deleteJobPhotoRecord(id);
                            // Counts only photos actually sent. Unchecked rows are skipped without
                            // being counted.
                            count++;
                        }
                    }
                }
                while (cursor.moveToNext());
                }
                cursor.close();
                // For example, three checked rows sent without error give "All 3 photos sent
                // successfully."
                return new ReturnResults("All " + count + " photos sent successfully.", true);

            }
            cursor.close();
            // Reached only when the table has no rows; this still counts as success.
            return new ReturnResults("No photos to send", true);
        } catch(SQLiteException ex) {
            Log.e(TAG, ex.getMessage());
            // The message carries the fixed code GRAB81 plus the exception text, and isSuccessful
            // is false.
            return new ReturnResults("Failed: GRAB81 " + ex.getLocalizedMessage(), false);
        } finally
        {
            close();
        }
    }

    /**
     * Serialises the whole list with Gson, but locates and uploads only the file named by the
     * first element. The only caller passes exactly one element. An empty list would throw
     * IndexOutOfBoundsException at get(0).
     */
    private ReturnResults sendHttpJobPhotosToSyncCenter(List<GsonJobPhoto> jobPhotoList, String cookie)
    {
        Gson gsonObject = new Gson();
        String jsonRepresentation = gsonObject.toJson(jobPhotoList);


        ServerConnection serverConnection = new ServerConnection();

        String imagePath = jobPhotoList.get(0).imageName;
        File file = UtilsMediaFile.getMediaFileDir(myContext, UtilsMediaFile.MediaType.MediaTypePhoto);
        String photoFullPath = file.getAbsolutePath() + File.separator + imagePath;
        final File photoToUpload = new File(photoFullPath);


        // The server address comes from ClockState and the table name from CE.Tables.JOB_PHOTOS.
        // The connection's result is returned as is.
        return  serverConnection.postFileToServerWithDbEntry(ClockState.getInstance(myContext).getHttpServer(),
                CE.Tables.JOB_PHOTOS.toStrng(), cookie, jsonRepresentation, photoToUpload, null);

    }

    /**
     * Update a particular JobPhotoRecord
     *
     * @param _jobPhotoRecord record value to update
     */
    public void updateJobPhotoRecord(JobPhoto _jobPhotoRecord)
    {
        // Only these four columns are written, so the employee and the six timestamp columns keep
        // their stored values.
        ContentValues cvUpdate = new ContentValues();

        cvUpdate.put(KEY_DESCRIPTION, _jobPhotoRecord.getDescription());
        cvUpdate.put(KEY_TITLE, _jobPhotoRecord.getTitle());
        cvUpdate.put(KEY_JOB_ID, _jobPhotoRecord.getJobId());
        cvUpdate.put(KEY_IMAGE_PATH, _jobPhotoRecord.getImagePath());

        try
        {
            open();
            // If no row has this id, nothing changes and no error is reported.
            myDataBase.update(JOB_PHOTO_TABLE_NAME, cvUpdate, KEY_ID + "=" + _jobPhotoRecord.getId(), null);
        }
        catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }

    /**
     * Deletes by the record's id; the other fields are not compared.
     */
    public void deleteJobPhotoRecord(JobPhoto _jobPhotoRecord)
    {
        deleteJobPhotoRecord(_jobPhotoRecord.getId());
    }

    /**
     * Removes only the row. The image file is deleted separately by the upload path. The logged
     * count is 0 when no row has the id.
     */
    public void deleteJobPhotoRecord(int jobPhotoRecordId)
    {
        try
        {
            open();
            int isCount = myDataBase.delete(JOB_PHOTO_TABLE_NAME, KEY_ID + "=" + jobPhotoRecordId, null);
            Log.d(TAG, "deleted rows" + isCount);
        } catch (SQLiteException sqle) {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }

    /**
     * Returns the new row id. SQLiteDatabase.insert returns -1 when the insert fails, and this
     * method returns 0 when open throws, so callers must treat both values as failure.
     */
    public long addJobPhotoRecord(JobPhoto _jobPhotoRecord)
    {
        ContentValues cvInsert = new ContentValues();

        cvInsert.put(KEY_EMPLOYEE_ID, _jobPhotoRecord.getEmployeeId());
        cvInsert.put(KEY_JOB_ID, _jobPhotoRecord.getJobId());
        cvInsert.put(KEY_TITLE, _jobPhotoRecord.getTitle());
        cvInsert.put(KEY_DESCRIPTION, _jobPhotoRecord.getDescription());
        cvInsert.put(KEY_IMAGE_PATH, _jobPhotoRecord.getImagePath());
        cvInsert.put(KEY_YEAR, _jobPhotoRecord.getYear());
        cvInsert.put(KEY_MONTH, _jobPhotoRecord.getMonth());
        cvInsert.put(KEY_DAY, _jobPhotoRecord.getDay());
        cvInsert.put(KEY_HOUR, _jobPhotoRecord.getHour());
        cvInsert.put(KEY_MINUTES, _jobPhotoRecord.getMinutes());
        cvInsert.put(KEY_SECONDS, _jobPhotoRecord.getSeconds());

        try
        {
            open();
            return myDataBase.insert(JOB_PHOTO_TABLE_NAME, null, cvInsert);
        } catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
            return 0;
        } finally
        {
            close();
        }
    }

    /**
     * Remove all records from the job PhotoRecord table
     */
    public void deleteJobPhotoRecords()
    {
        try
        {
            open();
            // Every row is removed. Image files in the media directory are not touched.
            int isCount = myDataBase.delete(JOB_PHOTO_TABLE_NAME, null, null);
            Log.d(TAG, "deleted rows" + isCount);
        }
        catch (SQLiteException sqle)
        {
            Log.e(TAG, "can't open database", sqle);
        } finally
        {
            close();
        }
    }
}
