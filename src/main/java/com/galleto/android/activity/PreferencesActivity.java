/*
 * Lets the user edit the local (non-HTTP) sync settings, which are kept in the ClockState
 * singleton: account and clock names, server, port and several feature checkboxes. onCreate first
 * hands off to PreferencesHttpActivity when HTTP sync is already selected, then builds the views,
 * wires the buttons and fills the fields from ClockState. Saving validates the port, may ask
 * whether to wipe the database when the account name changed, and then writes every field back. A
 * long press on the account label opens a password prompt that toggles the advanced-features flag
 * and restarts the screen. A long press on Cancel clears the stored settings.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.util.Is;
import com.galleto.android.util.UtilsMisc;

import java.util.Vector;

public class PreferencesActivity extends Activity {
	
	// UI References
	private EditText accountEditText;
	private EditText clockEditText;
	private EditText serverEditText;
	private EditText portEditText;
	
	private CheckBox isLastEmployee;
	private CheckBox checkAutoSync;

	private CheckBox cbEnableBarcodeAssets;
	private CheckBox cbSubLocationsOnly;
	private CheckBox cbSubTaskOnly;
	private CheckBox cbTCSmartCard;
	private CheckBox cbTCBarCode;
	
	private Button saveButton;
	private Button cancelButton;
	private CheckBox checkHttp;
	private TextView text_account;

	private Context context;
	
	
	/**
	 * The locale update runs before super.onCreate so the layout inflated below uses it. When HTTP
	 * sync is on, switchPrefsScreen starts the HTTP screen and calls finish, but the rest of this
	 * method still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocalEn(this);
		super.onCreate(savedInstanceState);
		context = PreferencesActivity.this;
		
		if (ClockState.getInstance(this).isUseHttpSyncMethod()) {
			switchPrefsScreen();
		}
		
		// setup UI
		setContentView(R.layout.preferences);
		// The advanced-features flag is reset to false before setupViews and loadValuesFromPrefs
		// read it.
		ClockState.getInstance(context).setHideAdvancedFeatures(false);//clear for always, next time use click
		setupViews();

		// load previously saved values
		loadValuesFromPrefs();
	}

	/**
	 * Must run before loadValuesFromPrefs, because that method writes into the views looked up
	 * here.
	 */
	private void setupViews() {
		checkHttp = (CheckBox)findViewById(R.id.check_httpserver);
		text_account=(TextView)findViewById(R.id.text_account);
		accountEditText = (EditText) findViewById(R.id.edit_account);
		clockEditText = (EditText) findViewById(R.id.edit_clock);
		serverEditText = (EditText) findViewById(R.id.edit_server);
		portEditText = (EditText) findViewById(R.id.edit_port);
		isLastEmployee = (CheckBox) findViewById(R.id.check_remember);
		checkAutoSync = (CheckBox) findViewById(R.id.check_auto);
		cbSubLocationsOnly = (CheckBox)findViewById(R.id.cbSubLocationsOnly);
		cbSubTaskOnly = (CheckBox)findViewById(R.id.cbSubTaskOnly);
		// Auto sync is shown by default and hidden only when a company is stored (id above zero),
		// is found, and has a nonzero requireapproval value.
		checkAutoSync.setVisibility(View.VISIBLE);
		Company company;
		if (ClockState.getInstance(this).getCompanyId()>0) {
			company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
			if (company != null) {
				if (company.requireapproval != 0) {
					checkAutoSync.setVisibility(View.GONE);
				}
			}
		}
		
		saveButton = (Button) findViewById(R.id.button_save);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cbEnableBarcodeAssets = (CheckBox) findViewById(R.id.cbEnableBarcodeAssets);	
		
		cbTCSmartCard	= (CheckBox) findViewById(R.id.cbTCSmartCardMode);
		cbTCBarCode	= (CheckBox) findViewById(R.id.cbTCBarCodePinIn);

		// With advanced features hidden, the HTTP switch and both time-clock options are hidden
		// and unchecked. HTTP sync and smart-card mode are also turned off in ClockState, so they
		// cannot stay on from an earlier session.
		if (ClockState.getInstance(context).hideAdvancedFeatures()) {
			checkHttp.setVisibility(View.INVISIBLE);
			cbTCSmartCard.setVisibility(View.GONE);
			cbTCSmartCard.setChecked(false);
			cbTCBarCode.setVisibility(View.GONE);
			cbTCBarCode.setChecked(false);
			ClockState.getInstance(context).setUseHttpSyncMethod(false);
			ClockState.getInstance(context).setSmartCardMode(false);			
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The save path is gated on the port check, and validatePortNumber shows its own
				// toast when the port is rejected.
				if (!Is.NOT(validatePortNumber(portEditText.getText().toString()))){
					savePrefs();
					saveError();
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// A long press on Cancel does not close the screen. It opens the delete-preferences
		// confirmation instead.
		cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				deletePrefs();
				return true;
			}
		});
		
		checkHttp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchPrefsScreen();
			}
		});
	
		text_account.setOnLongClickListener(new View.OnLongClickListener() {
	
			@Override
			public boolean onLongClick(View v) {		
				validateRequestForAdvancedFeatures();
				return true;
			}
		});
	}

	/**
	 * When the flag reads as hidden, showing the features requires a dialog input that matches a
	 * fixed string, ignoring case. Otherwise the switch happens with no prompt.
	 */
	protected void validateRequestForAdvancedFeatures() {
		boolean bHideAdvancedFeatures = ClockState.getInstance(context).hideAdvancedFeatures();

		if (Is.NOT(bHideAdvancedFeatures)){
			switchAdvancedFeaturesState(bHideAdvancedFeatures);
		}
		else
		{
			// The captured value is copied into a final local so the anonymous dialog listener can
			// pass it on.
			final boolean hideAdvancedFeatures = bHideAdvancedFeatures;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("BETA - New Features");
			alert.setMessage("Do you want access to advanced beta features?");

			// Set an EditText view to get user input 
			final EditText inputText = new EditText(this);
			inputText.setTextColor(Color.BLACK);
			alert.setView(inputText);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String passwordEnteredByUser = ((EditText) inputText).getText().toString();
					// A wrong entry only shows a toast and leaves the flag unchanged.
					if (passwordEnteredByUser.equalsIgnoreCase("OhY")){
						switchAdvancedFeaturesState(hideAdvancedFeatures);
					}
					else
					{
						Toast.makeText(context, "Bad password.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
			});

			alert.show();
		}
	}

	/**
	 * Receives the current flag value and stores the toggled one. The toast reports the new value.
	 * The screen then finishes and restarts with its own intent, so onCreate runs again.
	 */
	private void switchAdvancedFeaturesState(boolean hideAdvancedFeatures) {
		ClockState.getInstance(context).setHideAdvancedFeatures(Is.NOT(hideAdvancedFeatures));
		Toast.makeText(context, "Hide Advanced Features now = " + Is.NOT(hideAdvancedFeatures), Toast.LENGTH_SHORT).show();
		finish();
		startActivity(this.getIntent());
	}

	/**
	 * Marks HTTP sync as the chosen method before opening the HTTP screen. Because that flag is
	 * stored, later launches of this activity go straight to the HTTP screen from onCreate.
	 */
	private void switchPrefsScreen() {
		ClockState.getInstance(PreferencesActivity.this).setUseHttpSyncMethod(true);
		Intent goToHttpPrefs= new Intent(PreferencesActivity.this, PreferencesHttpActivity.class);
		startActivity(goToHttpPrefs);
		finish();
	}

	
	private void saveError() {
		if (this.accountEditText != null
			 && this.clockEditText != null
			 && this.serverEditText != null
			 && this.portEditText != null
			) {

			this.accountEditText.getText().toString();
			this.clockEditText.getText().toString();
			this.serverEditText.getText().toString();
			this.portEditText.getText().toString();
		}
	}

	/**
	 * getCurrentFocus can return null when no view has focus. The resulting exception is
	 * swallowed, so closing the keyboard is best effort.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			// event data only not critical
		}
	}
	
	/**
	 * An empty account field blocks the save with a toast, and nothing is written. A changed
	 * account name asks Leave or Delete before saving. The comparison ignores case, so a stored
	 * "alpha" and an entered "ALPHA" count as unchanged, and no dialog is shown.
	 */
	private void savePrefs() {
		final ClockState clockState =  ClockState.getInstance(PreferencesActivity.this);
		if (accountEditText.getText().length() == 0){
			Toast.makeText(PreferencesActivity.this, "Enter the Clock Name!", Toast.LENGTH_LONG).show();
		}
		else{
			if (clockState.getDBAccountName() != null 
					&&	clockState.getDBAccountName().length() > 0 
					&&	!clockState.getDBAccountName().equalsIgnoreCase(accountEditText.getText().toString())) 
			{
				final Context context = PreferencesActivity.this;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Warning");
				builder.setMessage("You've changed account name. Choose Delete if you want to delete saved data, or Leave if you want to leave it. " +
						"Your settings will be saved in both cases.");
				builder.setNegativeButton("Leave", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finalSavePrefs();
					}
				});

				// Delete recreates all tables, then zeroes the ids held in ClockState that point
				// at rows in the old data: employee, company, job, temp job and note job. It also
				// clears the remembered-employee list. A database failure is only printed, and the
				// reset and save still happen.
				builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							AbttDBOpenHelper db = AbttDBOpenHelper.getInstance(context);
							SQLiteDatabase sqLiteDatabase = db.openDatabase();
							if (sqLiteDatabase != null) {
								db.dropAllExistingTablesAndCreateNewOnes(sqLiteDatabase);
								db.closeDatabase();
							}
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						clockState.setActiveEmployeeId(0);
						clockState.setCompanyId(0);
						clockState.setLastEmpIDs(new Vector<Integer>());
						clockState.setJobId(0);
						clockState.setTempJobId(0);
						clockState.setTempJobName("");
						clockState.setTempNoteJobId(0);
						
						finalSavePrefs();
					}
				});

				// Because the dialog is cancelable, dismissing it by back or outside touch runs
				// neither button, so nothing is saved.
				AlertDialog alert = builder.setCancelable(true).create();
				alert.show();
			}
			else{
				finalSavePrefs();
			}
		}
	}
	
	/**
	 * Every listed field is written from the views, then the screen closes. The two time-clock
	 * options are written under the same advanced-features check that loadValuesFromPrefs uses to
	 * read them.
	 */
	private void finalSavePrefs() {
			ClockState.getInstance(context).setDBAccountName(
					accountEditText.getText().toString());
			ClockState.getInstance(context).setClockCrewName(
					clockEditText.getText().toString());
			ClockState.getInstance(context).setServer(
					serverEditText.getText().toString());
			ClockState.getInstance(context).setPort(
					portEditText.getText().toString());
			ClockState.getInstance(context).setRememberLastSelEmps(
					isLastEmployee.isChecked());
			ClockState.getInstance(context).setAutoSyncEnabled(
					checkAutoSync.isChecked());
			ClockState.getInstance(context).setEnableBarcodeForAsset(
					cbEnableBarcodeAssets.isChecked());
			ClockState.getInstance(context).setSubLocationsOnly(
					cbSubLocationsOnly.isChecked());
			ClockState.getInstance(context).setSubTaskOnly(
					cbSubTaskOnly.isChecked());
			
			if (Is.NOT(ClockState.getInstance(context).hideAdvancedFeatures())) {
				ClockState.getInstance(context).setTCBarCodeReaderOption(
						cbTCBarCode.isChecked());
				ClockState.getInstance(context).setSmartCardMode(
						cbTCSmartCard.isChecked());				
			}
			finish();
	}

	private void loadValuesFromPrefs() {
		final ClockState clockState = ClockState.getInstance(PreferencesActivity.this);
		this.accountEditText.setText(clockState.getDBAccountName());
		this.clockEditText.setText(clockState.getClockCrewName());
		this.serverEditText.setText(clockState.getServer());
		this.portEditText.setText(clockState.getPort());
		this.isLastEmployee.setChecked(clockState.isRememberLastSelEmps());
		this.checkAutoSync.setChecked(clockState.isAutoSyncEnabled());
		this.cbEnableBarcodeAssets.setChecked(clockState.isEnableBarcodeForAsset());
		this.cbSubLocationsOnly.setChecked(clockState.isSubLocationsOnly());
		this.cbSubTaskOnly.setChecked(clockState.isSubTaskOnly());
		
		if (Is.NOT(ClockState.getInstance(context).hideAdvancedFeatures())) {
			this.cbTCSmartCard.setChecked(clockState.isSmartCardModeSet());
			this.cbTCBarCode.setChecked(clockState.isTCBarCodeModeEnabled());
		}
	}

	/**
	 * Confirmed deletion empties the text settings, zeroes the clock and company ids and clears
	 * every boolean option, then closes the screen. The database tables are not touched here. If
	 * an exception occurs it is printed and the screen stays open.
	 */
	private void deletePrefs() {
		final Context context = PreferencesActivity.this;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Warning");
		builder.setMessage("Are you sure you want to delete existing Preferences?");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton("Delete Prefs", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					final ClockState clockState = ClockState.getInstance(context);
					clockState.setDBAccountName("");
					clockState.setClockCrewName("");
					clockState.setServer("");
					clockState.setPort("");
					clockState.setClockId(0);
					clockState.setCompanyId(0);
					clockState.setRememberLastSelEmps(false);
					clockState.setAutoSyncEnabled(false);
					clockState.setSmartCardMode(false);
					clockState.setTCBarCodeReaderOption(false);
					clockState.setEnableBarcodeForAsset(false);
					clockState.setSubLocationsOnly(false);
					clockState.setSubTaskOnly(false);

					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		AlertDialog alert = builder.setCancelable(true).create();
		alert.show();

	}

	/**
	 * Parses the text with -1 as the fallback, then rejects anything at or below -1 and anything
	 * at or above 65535. So "8080" passes, while "65535" and "-5" fail and show a toast naming the
	 * rejected text.
	 */
	private boolean validatePortNumber(String portNumber) {
		int i = UtilsMisc.getIntegerFromString(portNumber, -1);
		boolean retVal = true;
		if (i<=-1 || i>= 65535) {
			Toast.makeText(this, "Error! Invalid Port Number:"+portNumber, Toast.LENGTH_LONG).show();
			retVal = false;
		}
		return retVal;
	}
}
