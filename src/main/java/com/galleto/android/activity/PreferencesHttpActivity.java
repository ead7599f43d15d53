/*
 * Edits the settings used when the clock syncs through an HTTP server: server, crew name,
 * password, time-clock mode and a few options, all stored in the ClockState singleton. Button
 * handlers save the form first, then either close, switch to the local preferences screen or the
 * time-clock screen, or start SyncServiceHttp with a command code. The service replies by local
 * broadcast, and the receiver registered in onCreate passes the reply to
 * handleIntentFromHttpServer. That method closes the progress dialog, builds a message and shows a
 * result dialog whose OK button may move on to MenuActivity.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.http.common.CE;
import com.galleto.android.tc.TC_MainActivity_Original;
import com.galleto.android.util.FixedValues;
import com.galleto.android.util.Is;
import com.galleto.android.util.UtilsMisc;

public class PreferencesHttpActivity extends Activity {
	private Context myContext;
	/**
	 * Created by savePrefsAndCallServer and cancelled when the server reply broadcast arrives.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Holds the command code from the latest server reply. It stays -1 until a reply arrives, and
	 * becomes -1 again when a reply carries no "userCommand" extra.
	 */
	int userAction = -1;

	//USER INTERFACE
	private CheckBox cbUseHttpServer;
	private CheckBox cbTCMode;
	private EditText txtServerName;
	private EditText txtUserName;
	private EditText txtPassword;
	private Button saveButton;
	private Button btnTestServer;
	private Button btnTestCrewCredentials;
	private Button btnSendDBToAboutTime;
	private CheckBox trackLastEmployees;
	private CheckBox useAutoSync;
	private CheckBox cbEnableBarcode;
	private TextView deviceId;
	//************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocalEn(this);
		super.onCreate(savedInstanceState);
		// setup UI
		setContentView(R.layout.preferences_http);
		myContext = PreferencesHttpActivity.this;
		setupViews();
		// Listens only for local broadcasts with this exact action string, which is how results
		// from SyncServiceHttp reach this screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(syncServiceHttpMain, new IntentFilter("com.galleto.android.http.SyncServerHttp"));
	}

	@Override
	protected void onDestroy(){
		// The receiver is live from onCreate until onDestroy, so a reply that arrives while
		// the screen is paused is still handled.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncServiceHttpMain);
		super.onDestroy();
	}

	private void setupViews() {
		cbUseHttpServer = (CheckBox)findViewById(R.id.check_httpserver);
		cbTCMode = (CheckBox)findViewById(R.id.cbTCMode);
		txtServerName = (EditText) findViewById(R.id.evHttpServer);
		txtUserName = (EditText) findViewById(R.id.evUserName);
		txtPassword = (EditText) findViewById(R.id.evPassword);
		deviceId = (TextView) findViewById(R.id.tvDeviceIdDisplay);
		trackLastEmployees = (CheckBox) findViewById(R.id.chkPrefHttp_remember);
		useAutoSync = (CheckBox) findViewById(R.id.chkPrefHttp_auto);
		
		// Same rule as the local preferences screen: auto sync is hidden only for a stored company
		// with a nonzero requireapproval.
		useAutoSync.setVisibility(View.VISIBLE);
		Company company;
		if (ClockState.getInstance(this).getCompanyId()>0) {
			company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
			if (company != null) {
				if (company.requireapproval != 0) {
					useAutoSync.setVisibility(View.GONE);
				}
			}
		}
		
		cbEnableBarcode	= (CheckBox)	findViewById(R.id.cbEnableBarcode);

		saveButton = (Button) findViewById(R.id.btnHttpPrefsSave);
		btnSendDBToAboutTime = (Button) findViewById(R.id.btnHttpPrefsSendDB);
		btnTestServer = (Button)findViewById(R.id.btnHttpPrefsTest);
		btnTestCrewCredentials = (Button)findViewById(R.id.btnHttpPrefsTestUser);

		cbUseHttpServer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The form is saved with the new checkbox state before leaving. So unchecking
				// stores HTTP sync as off, and the local screen then opens without redirecting
				// back here.
				savePrefs(	cbUseHttpServer.isChecked(),
								cbTCMode.isChecked()
						);

				if (! cbUseHttpServer.isChecked()) {
					switchPrefsScreen();//switch to local configuration
					finish();
				}
			}

		});

		btnSendDBToAboutTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UtilsMisc.copyDBToSDCard(myContext, true);
			}

		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePrefs(	cbUseHttpServer.isChecked(),
								cbTCMode.isChecked()
						);
				finish();
			}
		});

		cbTCMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Saving first stores the checkbox as smart-card mode. Only the checked state
				// opens the time-clock screen, which closes this one.
				savePrefs(	cbUseHttpServer.isChecked(),
								cbTCMode.isChecked()
						);

				if (cbTCMode.isChecked()) {
					switchToTCScreen();
				}
			}
		});

		btnTestServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePrefsAndCallServer(FixedValues.TEST_SERVER_CONNECTION, "Testing Server Connection");
			}
		});

		btnTestCrewCredentials.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePrefsAndCallServer(FixedValues.VALIDATE_EXISTING_CREW, "Validating Login Credentials");
			}
		});

		// load previously saved values
		loadValuesFromPrefs();

	}
	
	/**
	 * Saves the form so the service reads the values just typed. It then shows a progress dialog
	 * the user cannot cancel and starts SyncServiceHttp with the command in the "userAction"
	 * extra. The dialog stays until a reply broadcast is handled.
	 */
	protected void savePrefsAndCallServer(int userCommand, String message){
		savePrefs(cbUseHttpServer.isChecked(), cbTCMode.isChecked());
		progressDialog = new ProgressDialog(myContext);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		Intent serviceIntent = new Intent(myContext, SyncServiceHttp.class);
		serviceIntent.putExtra("userAction", userCommand);
		myContext.startService(serviceIntent);
	}
	
	/**
	 * The presence of RETURN_RESULTS_BOOL, not its value, decides whether the reply is treated as
	 * well formed. The value then picks the prefix. For example, a true result for the test
	 * command shows "Server Response: Server Responded Correctly.", and a false result shows
	 * "FAILURE! " followed by the server's message, or nothing if there was none.
	 */
	private void handleIntentFromHttpServer(Intent intent){
		//PROGRESS DIALOG
		progressDialog.cancel();
		//get parameters
		boolean returnBoolValue = intent.hasExtra("RETURN_RESULTS_BOOL");
		boolean returnBoolResult = intent.getBooleanExtra("RETURN_RESULTS_BOOL",false);
		String messageFromServer = intent.getStringExtra("message") == null ? "" : intent.getStringExtra("message");
		// Stored in the field, not a local, because setUserMessage and the dialog's OK handler
		// both read userAction afterwards.
		userAction = intent.getIntExtra("userCommand", -1);
		messageFromServer = setUserMessage(returnBoolResult, messageFromServer);
		if (returnBoolValue){
			String errorMessage = (returnBoolResult) ?  "Server Response: " : "FAILURE! ";
			errorMessage += messageFromServer;
			displayDialogforRegisterResults(errorMessage);
		}
		else{
			displayDialogforRegisterResults("SOMETHING BAD HAS HAPPENED. Broadcast NOT USED PROPERLY! Error: UCK443");
		}
	}
	
	
	BroadcastReceiver syncServiceHttpMain = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntentFromHttpServer(intent);
		}
	};
	
	/**
	 * Replaces the server's text with a fixed message only on success and only for the
	 * validate-crew, test-connection and create-crew commands. Failures and other commands keep
	 * the server's message unchanged.
	 */
	private String setUserMessage(boolean returnBoolResult, String messageFromServer){
		if (returnBoolResult && CE.Commands.VALIDATE_EXISTING_CREW.getValue() == userAction){
			messageFromServer = "Valid Crew and Password.";
		}
		else if (returnBoolResult && CE.Commands.TEST_SERVER_CONNECTION.getValue() == userAction){
			messageFromServer = "Server Responded Correctly.";
		}
		else if(returnBoolResult && CE.Commands.CREATE_NEW_CREW.getValue() == userAction){
			messageFromServer = "New Crew has been created on Server. Please write down your Crew name and Password.";
		}
		return messageFromServer;
	}
	/**
	* Dialog Methods
	*/
	private void displayDialogforRegisterResults(String userMessage){
		final Context context = PreferencesHttpActivity.this;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(userMessage)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (Is.NOT(CE.Commands.TEST_SERVER_CONNECTION.getValue() == userAction)){
						// Validate-crew and create-crew replies leave the user on this screen. Any
						// other action value, including -1 when the reply had no command, opens
						// MenuActivity and closes this one.
						if (CE.Commands.VALIDATE_EXISTING_CREW.getValue() == userAction ||
						CE.Commands.CREATE_NEW_CREW.getValue() == userAction){

					}
					else{ //ALL OTHER CASES.
						Intent intent = new Intent(myContext, MenuActivity.class);
						startActivity(intent);
						finish();		
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/** END DIALOG METHODS -------------------------------------------------------------------- */
	

	private void switchPrefsScreen() {
		Intent goToRegularPrefs= new Intent(PreferencesHttpActivity.this, PreferencesActivity.class);
		startActivity(goToRegularPrefs);
		finish();
	}
	
	private void switchToTCScreen() {
		Intent goToTCMainScreen= new Intent(PreferencesHttpActivity.this, TC_MainActivity_Original.class);
		startActivity(goToTCMainScreen);
		finish();
	}	
	
	/**
	 * The crew name goes to the same ClockState clock/crew name that the local preferences screen
	 * edits, so the two screens share that value. TC mode is stored as smart-card mode.
	 */
	private void savePrefs(boolean bHttpServerUsed, boolean bTCModeUsed) {
		ClockState.getInstance(myContext).setHttpServer(txtServerName.getText().toString());
		ClockState.getInstance(myContext).setClockCrewName(txtUserName.getText().toString());
		ClockState.getInstance(myContext).setHttpPassword(txtPassword.getText().toString());
		ClockState.getInstance(myContext).setUseHttpSyncMethod(bHttpServerUsed);
		ClockState.getInstance(myContext).setSmartCardMode(bTCModeUsed);
		ClockState.getInstance(myContext).setAutoSyncEnabled(useAutoSync.isChecked());
		ClockState.getInstance(myContext).setRememberLastSelEmps(trackLastEmployees.isChecked());
		ClockState.getInstance(myContext).setEnableBarcodeForAsset(cbEnableBarcode.isChecked());
	}
	
	/**
	 * Opening this screen always turns HTTP sync on in ClockState.
	 */
	private void loadValuesFromPrefs() {
		final ClockState clockState = ClockState.getInstance(PreferencesHttpActivity.this);
		clockState.setUseHttpSyncMethod(true);
		// The TC checkbox shows the stored smart-card mode, matching how savePrefs stores it.
		this.cbTCMode.setChecked(clockState.isSmartCardModeSet());
		
		// Starting with this point we will always use http services.
		cbUseHttpServer.setChecked(true);
		txtServerName.setText(clockState.getHttpServer());
		txtUserName.setText(clockState.getClockCrewName());
		txtPassword.setText(clockState.getHttpPassword());
		// Displays the device identifier from UtilsMisc. It is read-only here and never saved by
		// this screen.
		deviceId.setText(UtilsMisc.getUniqueIdForDevice(myContext));
		
		trackLastEmployees.setChecked(clockState.isRememberLastSelEmps());
		useAutoSync.setChecked(clockState.isAutoSyncEnabled());
		cbEnableBarcode.setChecked(clockState.isEnableBarcodeForAsset());
	}

}
