/*
 * Keeps the clock's settings and session state in a single Android SharedPreferences file,
 * "AboutTimePrefsFile", through one shared ClockState instance. Each getter rereads the file with
 * a fixed default, and each setter writes one key and calls commit, so nothing is cached in
 * memory. A few accessors derive or encode values. The temporary job id and name fall back to the
 * regular ones, job names are looked up through JobManager, the signature is stored as Base64 JPEG
 * text, and the TimeRecord is stored as Gson JSON. Integer lists are stored as a size key plus one
 * key per index.
 */
package com.galleto.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Job;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.http.common.DBE;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * All keys, including those taken from the DBE enums, live in the same preferences file, so two
 * accessors that share a key name read and write the same value.
 */
public class ClockState {
	/**
	 * Screen-orientation choices. NO_PREFERENCE equals 0, the default that getScreenOrientation
	 * returns when nothing has been stored.
	 */
	public static final int NO_PREFERENCE = 0;
	public static final int PORTRAIT_ONLY = 1;
	public static final int LANDSCAPE_ONLY =2;
	/**
	 * Authentication-mode codes. None of them equals -1, the value getAuthenticationMethod returns
	 * when no method has been stored.
	 */
	public static final int MODE_PIN = 1;
    public static final int MODE_BIOMETRICS = 2;        
	public static final int MODE_BARCODE = 3; 	
	public static final int MODE_ALLOCATE = 4; 
    public static final int MODE_MANAGER_ADD = 5;
    public static final int MODE_SMARTCARD = 6;
    public static final int MODE_SMARTCARD_MANAGER_ADD = 7;    
    /**
     * Camera-purpose codes. Neither equals -1, the value getCameraState returns before a state is
     * set.
     */
    public static final int CAMERA_READ_BARCODE = 1;
    public static final int CAMERA_JOB_PICTURE = 2;
    
    
    /**
     * Returns 0 until setUpdateActionId has stored a value.
     */
    public int getUpdateActionId() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt("updateActionId", 0);
    }

    public void setUpdateActionId(int updateActionId) {        
        // commit writes to disk synchronously before returning, so a read right after this call
        // sees the new value. Its boolean result is not checked here.
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt("updateActionId", updateActionId).commit();
    }
	
	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static ClockState _ref;
	/**
	 * This is the context from the first getInstance call. It is kept for the life of the process
	 * and is used for every preferences lookup and for the JobManager and EmployeeManager calls.
	 */
	private final Context _context;
	
	private ClockState(Context ctx) {
		_context = ctx;
	}
	
	/**
	 * Only the first call builds the instance, so a different ctx passed on a later call is
	 * ignored. The second null check inside the lock stops two threads racing past the first check
	 * from each creating an instance.
	 */
	public static ClockState getInstance( Context ctx ) {
		if( _ref == null ) synchronized( ClockState.class) {
			if( _ref == null ) {
				_ref = new ClockState( ctx );
			} 
		}
		return _ref;
	}
	public String
	getAppManifestVersion() {
		// "Never Set" is returned until setAppManifestVersion stores a string.
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "appManifestVersion", "Never Set" );
	}

	public void
	setAppManifestVersion( String appVersion ) {
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "appManifestVersion", appVersion ).commit();
	}
		
	public int
	getLicenseVersion() {
		// Defaults to -1, so an unset license version can be told apart from a stored 0.
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "licenseVersion", -1 ); 
	}
	
	public void
	setLicenseVersion( int val ) {
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "licenseVersion", val ).commit();
	}
	
	public int
	getCompanyId() {
		// Defaults to -1 when no company id has been stored.
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "companyId", -1 ); 
	}
	
	public void
	setCompanyId( int val ) {
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "companyId", val ).commit();
	}
	
	public int
	getClockId() {
	    // Reads the preference twice, once for the log line and once for the return value. An
	    // unset clock id reads as 0.
	    System.err.println("GETTING CLOCK ID: " + _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "clockId", 0 ));
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "clockId", 0 );
	}
	
	public void
	setClockId( int val ) {
	    System.err.println("SETTING CLOCK ID TO: " + val);
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "clockId", val ).commit();
	}
	
	public String
	getLat() {
		// Latitude and longitude are stored as strings. Both read as the empty string until they
		// are set.
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "lat", "" );
	}
	
	public void
	setLat( String val ) {
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "lat", val ).commit();
	}
	
	public String
	getLon() {
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "lon", "" );
	}
	
	public void
	setLon( String val ) {
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "lon", val ).commit();
	}
	
	public String
	getDeviceIdName() {
	    // Logs and returns the stored device id, or the empty string when none is set.
	    String ret = _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "deviceId", "" );
	    System.out.println("Getting DeviceId " + ret );
		return ret;
	}

	public void
	setDeviceIdName( String val ) {
	    System.out.println( "Setting DeviceId: " + val );
		_context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "deviceId", val ).commit();
	}

    public String getClockCrewName() {
        // Returns the empty string when no clock-crew name is stored.
        String ret = _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "clockCrewName", "" );
        System.out.println("Got Clock-Crew Name: " + ret );
        return ret;
    }

    public void setClockCrewName( String val ) {
        System.out.println( "Setting Clock-Crew name to:" + val );
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "clockCrewName", val ).commit();
    }

    
    public void setHttpPassword( String passwd ) {
        // The key is the toString of an enum constant in DBE.SharedPrefs. Renaming that constant
        // would orphan any password already stored under the old key.
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( DBE.SharedPrefs.HTTP_PASSWORD.toString() , passwd).commit();  
    }
    
    public String getHttpPassword(){        
        // Returns the empty string when no password has been stored.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( DBE.SharedPrefs.HTTP_PASSWORD.toString() , "");
    }
	
    public short getBatteryStatus() {
        // The percentage is stored as an int and narrowed to short on read. Values in the short
        // range come back unchanged, but an int stored under this key by other code outside that
        // range would wrap, for example 40000 reads as -25536.
        return (short) _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt("batteryStatus", 0); 
    }
    
    
    public void setBatteryStatus( short pct) {
        // The short parameter widens to int for putInt, so every value of pct fits.
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt("batteryStatus", pct).commit();
    }
    
	public int
	getActiveEmployeeId() {
		// An unset active employee reads as 0.
		return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "empId", 0 );
	}
	
    public void
    setActiveEmployeeId( int empID ) {
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "empId", empID ).commit();
    }
    
    public int getJobId() {
        // Returns the stored regular job id, or 0 when none is set.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "jobId", 0 );
    }
    
    /**
     * Returns tempJobId when it is positive, otherwise the regular jobId. For example, tempJobId 0
     * or -1 with jobId 12 gives 12, and tempJobId 4 gives 4.
     */
    public int getTempJobId() {
        int ret = _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "tempJobId", 0 );
        if ( ret > 0 )              return ret;
        else        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "jobId", 0 );
    }
    
    /**
     * Calls getTempJobId up to twice and getJobId at most once, each rereading the file. The
     * result is tempJobId when that is positive, otherwise jobId, and 0 when neither is set.
     */
    public int getJobIdThatIsCurrent() {
        if ( getTempJobId() != 0 )
            return getTempJobId();

        else
            return getJobId();
    }
    
    
    public void
    setJobId( int jobId ) {
        // The id is committed before the name lookup, so it is stored even when no matching job is
        // found.
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "jobId", jobId ).commit();
        // For an id of 0 or less, or an id that JobManager cannot find, jobName keeps its previous
        // value. For example, setJobId(0) leaves the old name in place.
        if ( jobId > 0 ) {
            Job job = JobManager.getInstance( _context).findJobById( jobId );
            if ( job != null )
                setJobName( job.getName() );
        }
    }
    
    public void setTempJobId( int jobId ) {
        // Stores the temporary job id and keeps tempJobName in step with it.
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "tempJobId", jobId ).commit();
        // A positive id with no matching job leaves tempJobName unchanged, which may be the name
        // of an earlier temporary job.
        if ( jobId > 0 ) {
            Job job = JobManager.getInstance( _context).findJobById( jobId );
            if ( job != null )
                setTempJobName( job.getName() );
        }
        else {
            // Putting null removes the tempJobName key, so getTempJobName then falls back to
            // jobName.
            setTempJobName( null );
        }
    }
    
    public String getJobName() {
        // Returns the stored job name, or the empty string when none is set.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "jobName", "" );
    }
    
    
    public String getTempJobName() {
        // An absent or empty tempJobName falls back to jobName. This matches getTempJobId, which
        // falls back to jobId.
        String ret = _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "tempJobName", "" );
        if ( ret.length() > 0 ) 
            return ret;
        
        else
            return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "jobName", "" );
    }
    
    
    public void setJobName( String jobName ) {
        // Normally called from setJobId after a job lookup, but it can also be called directly,
        // which lets the name differ from the job that jobId points to.
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "jobName", jobName ).commit();
    }

    public void setTempJobName( String tempJobName ) {
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "tempJobName", tempJobName ).commit();
    }

        
    public int getTimesheetGroupingId() {
        // Defaults to 3 rather than 0 when no grouping id has been stored.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "timesheetGroupingId", 3 );
    }
    
    
    public void setTimesheetGroupingId( int timesheetGroupingId ) {
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "timesheetGroupingId", timesheetGroupingId ).commit();
    }
    
    public int getCostCodeId() {
        // The cost code id and name are stored under separate keys. Neither setter updates the
        // other, so callers must set both.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "costCodeId", 0 );
    }
    
    public void setCostCodeId( int costCodeId ) {
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "costCodeId", costCodeId ).commit();
    }
    
    public void setCostCodeName( String costCodeName ) {
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putString( "costCodeName", costCodeName ).commit();
    }
    
    public String getCostCodeName() {
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getString( "costCodeName", "" );
    }
    
    public int getEquipmentId(){
        // Returns 0 when no equipment id has been stored.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "equipmentId", 0 );
    }
    
    public void setEquipmentId( int equipmentId ){
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "equipmentId", equipmentId ).commit();
    }
    
    
    public int getCameraState() {
        // Defaults to -1, which is neither CAMERA_READ_BARCODE nor CAMERA_JOB_PICTURE.
        return _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).getInt( "cameraState", -1 );
    }
    
    public void setCameraState( int cameraState ){
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt( "cameraState", cameraState ).commit();
    }


    public byte[] getLastSignature(){
        // "vacio" is also the default, so a signature that was never set reads as null, the same
        // as one cleared with setLastSignature(null).
        String enc = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("lastSignature", "vacio");      

        // "vacio" marks that no signature is stored
        if(!enc.equals("vacio")) 
            return Base64.decode( enc, Base64.DEFAULT );
        else
            return null;

    }

    /**
     * Stores the bitmap as Base64 text of a JPEG, or stores the "vacio" marker when bmap is null.
     */
    public void setLastSignature(Bitmap bmap){
        byte[] jpeg;
        if(bmap != null){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compresses at JPEG quality 80. The bytes are then Base64-encoded because preferences
            // hold strings, so the whole image is kept inside the preferences file.
            bmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg = out.toByteArray();
            System.out.println("JPEG SIZE + " + jpeg.length);
            _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("lastSignature", Base64.encodeToString( jpeg, Base64.DEFAULT) ).commit();
        }else{
            // Writing the marker rather than removing the key makes getLastSignature return null.
            _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("lastSignature", "vacio" ).commit();
        }
    }

    public void setAuthenticationMethod( int authenticationMethod){
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putInt("AuthenticationMethod", authenticationMethod).commit();
    }

    public int getAuthenticationMethod(){
        // Returns -1 when nothing is stored, which matches none of the MODE_ constants.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("AuthenticationMethod", -1);
    }

    public int getNumPinKeys() {
        // Returns 0 when no PIN key count has been stored.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("numPinKeys", 0);
    }
    
    public void setNumPinKeys( int numPinKeys) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putInt("numPinKeys", numPinKeys).commit();
    }


    public int getTempNoteJobId(){
        // Returns 0 when no temporary note job has been set. This value is independent of
        // tempJobId.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("tempNoteJobId", 0);
    }

    public void setTempNoteJobId(int tempNoteJobId){
        _context.getSharedPreferences( "AboutTimePrefsFile", Context.MODE_PRIVATE ).edit().putInt("tempNoteJobId", tempNoteJobId ).commit();
    }

    public String getServer(){
        // The "server" key is separate from the DBE.SharedPrefs HTTP server-name key read by
        // getHttpServer, so the two can hold different values.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("server", "");
    }


    
    public void setServer( String server) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("server", server).commit();
    }

    public String getHttpServer(){
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString(DBE.SharedPrefs.HTTP_SERVER_NAME.toString(), "");
    }

    public void setHttpServer(String server) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString(DBE.SharedPrefs.HTTP_SERVER_NAME .toString(), server).commit();
    }
    
    public String getPort(){
        // The port is kept as a string and reads as the empty string when unset. No numeric check
        // is made here.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("port", "");
    }

    public void setPort( String port) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("port", port).commit();
    }

    public boolean hideAdvancedFeatures(){
        // Unlike the other flags in this class, this one defaults to true, so advanced features
        // stay hidden until they are explicitly shown.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("hideAdvancedFeatures", true);
    }
    
    public void setHideAdvancedFeatures(boolean hideAdvanced){
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("hideAdvancedFeatures", hideAdvanced).commit();
    }
    
    public boolean isSmartCardModeSet() {
        // Returns false until setSmartCardMode(true) is called.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("isTCSmartCardMode", false);
    }
    
    public void setSmartCardMode(boolean isSet) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isTCSmartCardMode", isSet).commit();
    }
    
    //this is to check TCBarCode Reading option not the build in camera's barcode reading.
    public boolean isTCBarCodeModeEnabled(){
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("isTCBarCodeMode", false);
    }
    
    public void setTCBarCodeReaderOption(boolean isEnable) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isTCBarCodeMode", isEnable).commit();
    }
    
    public boolean isEnableBarcodeForAsset() {
        // The method name and the stored key ("isEnableBarcodeReading") differ, so code reading
        // the key directly must use the key string.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("isEnableBarcodeReading", false);
    }
    
    public void setEnableBarcodeForAsset(boolean isEnable) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isEnableBarcodeReading", isEnable).commit();
    }
    
    public boolean isUseHttpSyncMethod() {
        // Returns false when the flag has never been set.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("useHttpSyncMethod", false);
    }
    
    public void setUseHttpSyncMethod( boolean useHttp) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("useHttpSyncMethod", useHttp).commit();
    }
    
    public boolean isRememberLastSelEmps() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("rememberLastSelEmps", false);
    }

    public void setRememberLastSelEmps( boolean rememberLastSelEmps) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("rememberLastSelEmps", rememberLastSelEmps).commit();
    }
    
    public boolean isAutoSyncEnabled() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("autoSyncEnabled", false);
    }

    public void setAutoSyncEnabled(boolean autoSync) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("autoSyncEnabled", autoSync).commit();
    }
    
    public boolean isClockActive(){
        // Keys for the active, gpsEnabled and formsXPressEnabled flags come from DBE.clock enum
        // constants, and each defaults to false.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean(DBE.clock.active.toString(), false);
    }

    public void setClockActive(boolean active) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean(DBE.clock.active.toString(), active).commit();
    }

    public boolean isGPSEnabled() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean(DBE.clock.gpsEnabled.toString(), false);
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean(DBE.clock.gpsEnabled.toString(), gpsEnabled).commit();
    }

    public boolean isFormsXPressEnabled() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean(DBE.clock.formsXPressEnabled.toString(), false);
    }

    public void setFormsXPressEnabled(boolean gpsEnabled) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean(DBE.clock.formsXPressEnabled.toString(), gpsEnabled).commit();
    }

    

    /**
     * Reads the stored size, then each indexed id, and a missing index reads as 0. When active is
     * true and the active employee can clock in others, that employee's own id is dropped. For
     * example, stored [5, 7, 9] with active employee 7 gives [5, 9], while active false gives [5,
     * 7, 9].
     */
    public Vector<Integer> getLastEmpIDList(boolean active) {
        int numEmps = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("lastEmpIDList_size", 0);
        Vector<Integer> v = new Vector<Integer>();
        // The lookup runs once, before the loop. If no employee matches the active id, manager is
        // null and no id is skipped.
        Employee manager = EmployeeManager.getInstance(_context).findEmployeeById(getActiveEmployeeId());
        for (int i = 0; i < numEmps; i++) {
            // Reopens the preferences for each index, so a list with n entries costs n + 1 reads.
            int theEmp = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("lastEmpIDList_" + i, 0);            
            // skip the active manager himself when only active employees are wanted
            if ( manager != null && (manager.canClockInOthers()) && active && (manager.getEmployeeId() == theEmp) )            
                continue;
            
            
            v.add(theEmp);
        }        
        return v;
    }

    /**
     * Writes the size and every entry through one editor and commits once. If the new list is
     * shorter than the old one, the old higher-index keys stay behind, but readers ignore them
     * because they stop at the stored size.
     */
    public void setLastEmpIDs(Vector<Integer> vect) {
        SharedPreferences.Editor spe = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit();
        spe.putInt("lastEmpIDList_size", vect.size());

        for (int i = 0; i < vect.size(); i++) {
            // Unboxing a null element throws NullPointerException before commit, and then nothing
            // from this call is saved.
            spe.putInt("lastEmpIDList_" + i, vect.elementAt(i));
        }

        spe.commit();
    }
    
    /**
     * Uses the same key layout as the Vector overload, so getLastEmpIDList reads lists written by
     * either method.
     */
    public void setLastEmpIDs(ArrayList<Integer> vect) {
        SharedPreferences.Editor spe = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit();
        spe.putInt("lastEmpIDList_size", vect.size());
        for (int i = 0; i < vect.size(); i++) {
            spe.putInt("lastEmpIDList_" + i, vect.get(i));
        }
        spe.commit();
    }
    
    /**
     * Uses the same size-plus-index layout as the employee list, with no filtering. A missing
     * index reads as 0.
     */
    public Vector<Integer> getLastFormInstanceIDs() {
        int numForms = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("lastFormInstanceIDs_size", 0);
        Vector<Integer> v = new Vector<Integer>();
        for (int i = 0; i < numForms; i++) {
            int theForm = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("lastFormInstanceIDs_" + i, 0);
            v.add(theForm);
        }
        return v;
    }

    /**
     * Commits the size and the entries in one write. Stale keys beyond a shorter list are left in
     * the file but never read.
     */
    public void setLastFormInstanceIDs(Vector<Integer> vect) {
        SharedPreferences.Editor spe = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit();
        spe.putInt("lastFormInstanceIDs_size", vect.size());

        for (int i = 0; i < vect.size(); i++) {
            spe.putInt("lastFormInstanceIDs_" + i, vect.elementAt(i));
        }

        spe.commit();
    }
    
    public int getScreenOrientation() {
        // Defaults to 0, which is NO_PREFERENCE.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getInt("screenOrientationMode", 0);
    }

    public void setScreenOrientation(int screenOrientation) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putInt("screenOrientationMode", screenOrientation).commit();
    }
    
    
    public String getDBAccountName() {
        // The method is named for an account name but stores under "accountNumber". It returns the
        // empty string when unset.
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("accountNumber", "");
    }

    public void setDBAccountName(String accountNumber) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("accountNumber", accountNumber).commit();
    }
    
    public String getDBName() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("DBName", "");
    }

    public void setDBName( String dbName) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("DBName", dbName).commit();
    }

    
    public boolean getDBMustUpdateToNewVersion() {
        // Returns false until a newer version is flagged with setDBMustUpdateToNewVersion(true).
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("DBMustUpdateToNewVersion", false);
    }

    public void setDBMustUpdateToNewVersion(boolean value) {
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("DBMustUpdateToNewVersion", value).commit();
    }
    
    /**
     * A null record is replaced by a new TimeRecord, so after this call the key always holds JSON.
     */
    public void setTimeRecord( TimeRecord timeRec) {
        if ( timeRec == null )
            timeRec = new TimeRecord();

        Gson gson = new Gson();
        // Gson serialises the record's fields to JSON, and the full JSON is printed to standard
        // output.
        String json = gson.toJson( timeRec );
        System.out.println("timeRecord-JSON:   " + json );
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("TimeRecord", json).commit();
    }

    public TimeRecord getTimeRecord() {
        Gson gson = new Gson();
        String json = _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString("TimeRecord", "");
        // Before any setTimeRecord call the stored value is the empty string, and Gson returns
        // null for empty input, so callers must handle null.
        return gson.fromJson( json, TimeRecord.class );
    }

    /*
     * for task allocations where sublocations are being used, it will only allow the user to chose a sublocation
     */
    public boolean isSubLocationsOnly() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("isSubLocationsOnly", false);
    }

    public void setSubLocationsOnly( boolean setSubLocOnly) {
        // Only stores the flag. Enforcing it is left to the code that calls isSubLocationsOnly.
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isSubLocationsOnly", setSubLocOnly).commit();
    }

    /*
     * for task allocations where subtasks are being used, it will only allow the user to chose a subtask
     */
    public boolean isSubTaskOnly() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getBoolean("isSubTaskOnly", false);
    }

    public void setSubTaskOnly( boolean setSubTaskOnly) {
        // Only stores the flag, which isSubTaskOnly reads back with a default of false.
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isSubTaskOnly", setSubTaskOnly).commit();
    }

    public void setNamesColumns( String namesColumns ) {
        // The string is stored exactly as given, and getNamesColumns returns the empty string
        // until it is set.
        _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).edit().putString("NamesColumns", namesColumns).commit();
    }

    public String getNamesColumns() {
        return _context.getSharedPreferences("AboutTimePrefsFile", Context.MODE_PRIVATE).getString( "NamesColumns", "" );
    }

}
