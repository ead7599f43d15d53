package com.galleto.android.db;

import android.content.Context;

import com.galleto.android.dbmodel.TimeRecord;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that deletes old archive files and time records older than a retention period.
 */
public class ArchiveTimeRecordManager {
	// Kept singleton here
	private static ArchiveTimeRecordManager instance;
	
	// Keep only a single instance of context here
	private static Context myContext;
	
	public final static short TIME_RECORD_FILE_VERSION = 209;
	
	/**
	 * Constructor
	 * @param context
	 */
	private ArchiveTimeRecordManager(Context context) {
		// The context is kept in a static field for the life of the process, so the one given
		// first is used by every later call.
		myContext = context;
	}
	
	/**
	 * Return an instance of this manager that allows access to the class methods
	 * @param context
	 * @return ArchiveTimeRecordManager
	 */
	public static ArchiveTimeRecordManager getInstance(Context context) {
		// Double-checked creation; any context passed after the first call is ignored.
		if(instance == null) {
			synchronized (ArchiveTimeRecordManager.class){
				if(instance == null) {
					instance = new ArchiveTimeRecordManager(context);
				}
			}
		}
		return instance;
	}  // End of getInstance() method
	
	/**
	 * Check the time record archive for aged out records and remove them from storage
	 * @param daysToKeep - integer number of days to archive
	 */
	public void pruneArchive(int daysToKeep) {
		long millisPerDay = 24 /* HOURS PER DAY */ * 60 /* MINUTES PER HOUR */ * 60 /* SECONDS PER MINUTE */ * 1000 /* MILLIS PER SECOND */; 
		Date currentDate = Calendar.getInstance().getTime();
		// With daysToKeep = 30 the cutoff is now minus 30 × 86,400,000 ms; zero puts the cutoff at
		// the end of today.
		long compareTime = currentDate.getTime() - (millisPerDay * daysToKeep);
		// Reset date to the end of the cutoff day
		// Setting to 23rd hour, 59th minute and 59th second of day
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(compareTime));
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// Moving the cutoff to 23:59:59 of that day removes the whole day, not only entries older
		// than the current time of day.
		compareTime = cal.getTime().getTime();  // This is the new compare to date
		// Prefix of archive files to prune
		String archivePrefixToPrune = "palm";
		// Get files under application context
		String[] fileList = myContext.fileList();
		File filesDir = myContext.getFilesDir();
		// Check files and see which ones to age out
		for(String fileName : fileList) {
			// Only files whose names start with "palm" are checked; directories and other files
			// are never deleted.
			if(fileName != null && fileName.length() > 0 && fileName.startsWith(archivePrefixToPrune)) {
				File readFile = new File(filesDir, fileName);
				if(readFile.exists() && !readFile.isDirectory()) {
					// Check if last edited date is <= compare, if so then delete the file
					long lastMod = readFile.lastModified();  // Get last modified time
					if(lastMod <= compareTime) {
						// Delete the file, too old
						readFile.delete();
					}
				} // End of if(readFile.exists() statement
			} // End of if(fileName != null && fileName.length() > 0) statement
		} // End of fileList File List loop
		
		// Set up loop to cleanup the time cards from storage
		TimeRecordManager trm = TimeRecordManager.getInstance(myContext);
		
		for(TimeRecord tr : trm.getAllTimeRecordAsList(true)) {
			Calendar checkCal = Calendar.getInstance();
			// Calendar months start at 0, so the stored month is lowered by one; the hour comes
			// from the current time, not midnight.
			checkCal.set(tr.getYear(), (tr.getMonth() - 1), tr.getDay());
			Date checkDate = checkCal.getTime();
			long checkTime = checkDate.getTime();
			// Strictly less than, unlike the file check, which also deletes files at exactly the
			// cutoff.
			if(checkTime < compareTime) {
				trm.deleteTimeRecord(tr.getId(), false);
			}
		}
		
	} // End of pruneArchive()
	
} // end of public class ArchiveTimeRecordManager
