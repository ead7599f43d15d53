/*
 * Runs the startup checks for the main screen. It checks that the local database opens, and it
 * opens and closes the database once so that any pending upgrade runs, then reports ClockState's
 * upgrade flag. It also checks that the sync settings the app needs are filled in, and starts a
 * preferences screen when they are not. One shared instance holds the context that all three
 * checks use.
 */
package com.galleto.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.galleto.android.util.UtilsMisc;

public class MainActivityUtils {
    Context context;
    /**
     * Created on the first getInstance call; every later call returns this same object, even when
     * it is given a different context.
     */
    private static MainActivityUtils instance;
 
    public MainActivityUtils(Context context) {
        this.context = context;
    }

    public static MainActivityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MainActivityUtils(context);
        }
        return instance;
    }

    /**
     * Checks the existence of the database.
     *
     * @return Returns TRUE if the database exists (it may need to be updated), and returns FALSE otherwise.
     *
     */
    public boolean databaseExistsAtRoot() {
        boolean dbStatus = false;
        // Asks for the helper by an explicit database file name; the result is true only when
        // openDatabase returns non-null, and the database is closed again right away.
        AbttDBOpenHelper abttDBOpenHelper = AbttDBOpenHelper.getInstance(context, "AbttDB.db");
        SQLiteDatabase db = abttDBOpenHelper.openDatabase();
        if (db != null) {
            abttDBOpenHelper.closeDatabase();
            dbStatus = true;
        }
        return dbStatus;
    }

    /**
     * Opens and closes the helper so any pending schema update runs during the open. A
     * SQLiteException is reported silently, not thrown, and the result always comes from
     * ClockState's must-update flag, whether or not the open succeeded.
     */
    public boolean setCurrentStateOfDatabase() {
        // Open the DB to force the update.
        try {
            AbttDBOpenHelper abttDBOpenHelper = AbttDBOpenHelper.getInstance(context);
            SQLiteDatabase db = abttDBOpenHelper.openDatabase();
            if (db != null) {
                if (db.isOpen()) {
                    abttDBOpenHelper.closeDatabase();
                }
            }
            // Closes the helper itself as well, after the database handle has been closed.
            abttDBOpenHelper.close();
        } catch (SQLiteException e) {
            UtilsMisc.throwSilentException("Database is locked error 23443" + e.getLocalizedMessage());
        }
            return ClockState.getInstance(context).getDBMustUpdateToNewVersion();

    }
 
    /**
     * Returns false after starting a preferences screen when a required setting is blank, and true
     * otherwise; on false the caller should stop its own startup, because another activity is
     * already being launched.
     */
    public boolean initializePrefsManager() {
        ClockState clockState = ClockState.getInstance(this.context);
        // When advanced features are hidden, HTTP sync is switched off, so the direct-server
        // checks in the else branch apply instead.
        if (clockState.hideAdvancedFeatures())
            clockState.setUseHttpSyncMethod(false);
        
        
        if(clockState.isUseHttpSyncMethod()) {
        	String httpServer = clockState.getHttpServer();
        	String httpPass = clockState.getHttpPassword();
        	String accountName = clockState.getClockCrewName();
        	// serverOkay is true when any one of the three HTTP values is empty; for example, a
        	// blank password alone sends the user to PreferencesHttpActivity.
        	boolean serverOkay = (httpServer.length() < 1) || (httpPass.length() < 1) || (accountName.length() < 1);
        	if (serverOkay) {
                Intent preferencesStartIntent = new Intent(this.context, PreferencesHttpActivity.class);
                this.context.startActivity(preferencesStartIntent);

                return false;
            }
        } else {
	        /* Test to make sure that the prefs have been configured.  We
	         * need to have a DB account name, crew name, server
	         * address, and port number.
	         */
        	String dbAcctName = clockState.getDBAccountName();
	        String accountName = clockState.getClockCrewName();
	        String serverName = clockState.getServer();
	        String portNumberStr = clockState.getPort(); 
            
	        // Any one of the four values being empty opens the general preferences screen; the
	        // port is tested only for being empty, not for holding a valid number.
	        boolean startPrefsActivity = (dbAcctName.length() < 1) || (accountName.length() < 1) || (serverName.length() < 1) || (portNumberStr.length() < 1);
	        
	        if (startPrefsActivity) {
                // Start the Preferences to get the values needed to function.
                Intent preferencesStartIntent = new Intent(this.context, PreferencesActivity.class);
                this.context.startActivity(preferencesStartIntent);

                return false;	       
	        }        	
        }

        String dbAcctName = clockState.getDBAccountName();
        String accountName = clockState.getClockCrewName();
        String serverName = clockState.getServer();
        String portNumberStr = clockState.getPort(); 
		if(clockState.isUseHttpSyncMethod())
			serverName = clockState.getHttpServer();
        return true;
	}

 

}
