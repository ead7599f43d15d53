/*
 * Menu screen for syncing with a server, choosing a company and opening preferences, with a
 * progress dialog and result alerts driven by broadcasts. onResume sets up the buttons from
 * ClockState flags and registers five receivers: battery level, one global sync-status action and
 * three local HTTP sync actions. onPause unregisters all five, so the two methods must stay
 * paired. Sync buttons call SyncData.sync with a mode number, the latest battery level and the
 * company loaded by setCompany. Broadcasts carrying a progress value drive a horizontal
 * ProgressDialog that is built on demand. Broadcasts without one show an alert whose OK restarts
 * the menu.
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
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.util.Is;
import com.galleto.android.util.SyncData;

public class MenuActivity extends Activity {

	/**
	 * Negative values in the "progress" extra are control codes, not percentages: -2 resets the
	 * bar, -1 closes it after an error, -3 closes it on completion, and any other value is shown
	 * as progress.
	 */
	private static final int NEW_PROGRESS_BAR = -2, ERROR_VALUE_PROGRESS_BAR = -1, MAX_VALUE_PROGRESS_BAR = -3;
	/**
	 * ShowDialog builds a dialog only for this id; any other id returns without touching the
	 * dialog field.
	 */
	private static final int DIALOG_REGISTER_DEVICE = 0;

	/**
	 * Request code that onActivityResult checks for the company screen.
	 */
	private static final int SET_COMPANY_REQUEST = 100;
	private Button mBtnPreferences;
	private Button mBtnSyncAll;
	private Button mBtnSyncDeviceDataOnly;
	private Button mBtnSyncCompanyDataOnly;
	private Button mBtnAbout;;
	/**
	 * Shared by ShowDialog and showProgress; set back to null by the closing codes so the next
	 * progress broadcast builds a fresh dialog.
	 */
	private ProgressDialog dialog;
	private int progress;
	/**
	 * Latest battery percentage, or -1 when unknown; it stays 0 until the first battery broadcast
	 * arrives and is passed to every sync call.
	 */
	private int mBatteryLevel;
	private Button mBtnRegisterDevice;
	private Button mBtnSetCompany;
	private Context myContext;
	/**
	 * Passed as-is to every sync call; reloaded only by setCompany.
	 */
	Company company = null;
    private final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the level or scale is unknown
            int currentpercent = -1;
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Multiplying before dividing keeps integer precision: level 45 with scale 50 gives
            // 4500 / 50 = 90, whereas 45 / 50 would give 0.
            if (level >= 0 && scale > 0) {
            	currentpercent = (100 * level) / scale;
            }

            // The percentage is stored in ClockState as a short and also kept in the field for the
            // sync buttons.
            ClockState.getInstance(context).setBatteryStatus((short) currentpercent);
            mBatteryLevel = currentpercent;
        }
    };

    // receives sync progress broadcasts
	BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every intent goes to showProgress, even one without a progress extra; that one reads
            // as 0 and is shown as an ordinary update.
            showProgress(intent);
        }
	};// onReceiver


	/**
	 * All three local receivers share handleIntentFromHttpServer; each is registered for one
	 * action in onResume and unregistered in onPause.
	 */
	BroadcastReceiver syncServiceHttpMain = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntentFromHttpServer(intent);
		}
	};

	BroadcastReceiver syncHttpGetServerData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntentFromHttpServer(intent);
		}
	};

	BroadcastReceiver syncHttpSendDataToServer = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntentFromHttpServer(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SET_COMPANY_REQUEST) {
			// The child screen's result code and data are passed on as this activity's own result,
			// and the company is then reloaded because the id in ClockState may have changed.
			setResult(resultCode, data);
			setCompany();
		}// if
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocalEn(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		myContext = this;
		// The company is loaded once here and refreshed only when the company screen returns.
		setCompany();

	}

	private void setCompany() {
		// The company id comes from ClockState and the lookup result is not checked here.
		company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each of these must have been registered in onResume.
		unregisterReceiver(batteryLevelReceiver);
		unregisterReceiver(syncStatusReceiver);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncServiceHttpMain);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncHttpGetServerData);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncHttpSendDataToServer);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Buttons are looked up and their listeners attached again on every resume, with
		// visibility taken from the database-update flag.
		setupButtons(ClockState.getInstance(this).getDBMustUpdateToNewVersion());

		if (dialog != null) {
			// A dialog left over from before the pause is dismissed but the field is kept, so
			// showProgress finds it not showing and builds a new one.
			dialog.dismiss();
		}

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// at once instead of waiting for a change.
		final IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);

		// The sync-status action arrives through the global registerReceiver, while the three HTTP
		// actions come only through LocalBroadcastManager, so senders must use the matching
		// mechanism.
		registerReceiver(syncStatusReceiver, new IntentFilter("com.galleto.android.SyncServer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(syncServiceHttpMain, new IntentFilter("com.galleto.android.http.SyncServerHttp"));
		LocalBroadcastManager.getInstance(this).registerReceiver(syncHttpGetServerData, new IntentFilter("com.galleto.android.http.GetDataFromSyncCenter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(syncHttpSendDataToServer, new IntentFilter("com.galleto.android.http.SendTableDataToServer"));

	}

	protected void setCompanyHandler() {

		Intent intent = new Intent(this, SetCompanyActivity.class);
		startActivityForResult(intent, SET_COMPANY_REQUEST);
		// The menu finishes right after launching the company screen.
		finish();

	}// setCompanyHandler

	protected void ShowDialog(int id) {

		switch (id) {
			case DIALOG_REGISTER_DEVICE:
				// A new dialog replaces the field each time this case runs.
				dialog = new ProgressDialog(this);
				dialog.setMax(100);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				dialog.setMessage("");
				dialog.show();
				// The message and progress views are looked up only after show(), once the dialog
				// content has been built.
				TextView mTextView = (TextView) dialog.findViewById(android.R.id.message);
				mTextView.setTextColor(Color.parseColor("#008B8B"));

				mTextView.setLines(2);

				// The message area takes 70% of the screen width; for example, 1080 px wide gives
				// 756 px.
				int mDialogWidth = (int) (0.7 * getResources().getDisplayMetrics().widthPixels);
				FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mDialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
				mTextView.setLayoutParams(lParams);

				((View) mTextView.getParent()).setBackgroundColor(Color.WHITE);

				ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(android.R.id.progress);
				mProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
				mProgressBar.setBackgroundColor(Color.WHITE);

				((View) mProgressBar.getParent()).setBackgroundColor(Color.WHITE);
				((View) mProgressBar.getParent().getParent()).setBackgroundColor(Color.WHITE);
				break;
			default:
				return;
		}

	}

	/*--------------------------------------
	 * onReceive will forward to SHOW PROGRESS when needed */
	protected void showProgress(Intent intent) {

		// A missing extra reads as 0, which falls through to the ordinary progress branch.
		progress = intent.getIntExtra("progress", 0);
		String msg = "";

		if (intent.getStringExtra("message") != null) {
			msg = intent.getStringExtra("message");
		}

		// if dialog is not showing, then show it
		if (dialog == null || !dialog.isShowing()) {
			ShowDialog(DIALOG_REGISTER_DEVICE);
		}

		// on a new progress bar, reset the progress
		if (progress == NEW_PROGRESS_BAR) {
			dialog.setProgress(0);
			dialog.setMessage("");
		} else if (progress == MAX_VALUE_PROGRESS_BAR) {
			// On completion the message is set just before the dialog closes, and the field is
			// cleared so later broadcasts open a new dialog.
			dialog.setProgress(progress);
			dialog.setMessage(msg);
			dialog.dismiss();
			dialog = null;
		} else if (progress == ERROR_VALUE_PROGRESS_BAR) {
			dialog.setMessage(msg);
			dialog.dismiss();
			dialog = null;
		}
		else { // otherwise, increment progress
			// Any non-control value is passed straight to setProgress against a maximum of 100, so
			// 50 shows a half-full bar.
			dialog.setProgress(progress);
			dialog.setMessage(msg);
		}
	}// showProgress------------------------------------------

	private void handleIntentFromHttpServer(Intent intent) {

		// Intents carrying "progress" are progress updates; anything else is treated as a final
		// result.
		if (intent.hasExtra("progress")) {
			// if it has progress, then send to SHOW PROGRESS to handle
			showProgress(intent);
		} // if
		else { // RETURN_RESULTS_BOOL
			// The presence of the extra separates a real result from a malformed broadcast,
			// because getBooleanExtra alone would report a missing value as false.
			boolean HasCheckedResponseFromServer = intent.hasExtra("RETURN_RESULTS_BOOL");
			boolean isSuccessResponseFromServer = intent.getBooleanExtra("RETURN_RESULTS_BOOL", false);

			String message = "";
			if (intent.getStringExtra("message") != null) {
				message = intent.getStringExtra("message");
			}// if

			if (HasCheckedResponseFromServer == true) {
				// For example, a true result with message "OK" shows " SUCCESS! Server Response:
				// OK".
				String statusMessage = (isSuccessResponseFromServer ? " SUCCESS!" : " FAILURE!");
				displayDialogforRegisterResults((statusMessage + " Server Response: " + message));
			}
			// some error has happened in the flow
			else {
				// The fixed text is shown whenever neither progress nor a result flag was sent.
				displayDialogforRegisterResults(("SOMETHING BAD HAS HAPPENED. Broadcast NOT USED PROPERLY! Error: UCK443"));
			}// else

		}// else
	}

	private void setupButtons(boolean showSyncButtons) {

		mBtnAbout = (Button) findViewById(R.id.btn_about);
		mBtnAbout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The About button shows the version read from ClockState in a long toast.
				String version = ClockState.getInstance(myContext).getAppManifestVersion();
				Toast.makeText(myContext, "Current Version: " + version, Toast.LENGTH_LONG).show();
			}
		});

		mBtnPreferences = (Button) findViewById(R.id.btn_preferens);

		mBtnRegisterDevice = (Button) findViewById(R.id.btn_register_device);

		mBtnSetCompany = (Button) findViewById(R.id.btn_set_company);

		mBtnSyncAll = (Button) findViewById(R.id.btn_sync_all);

		mBtnSyncDeviceDataOnly = (Button) findViewById(R.id.btn_sync_device_data_only);

		mBtnSyncCompanyDataOnly = (Button) findViewById(R.id.btn_sync_company_data_only);

		((TextView) findViewById(R.id.tv_link)).setMovementMethod(LinkMovementMethod.getInstance());
		boolean useHttp = ClockState.getInstance(myContext).isUseHttpSyncMethod();
		// When the database must update and sync is not over HTTP, register, company-only and
		// sync-all are hidden, leaving device-only sync visible.
		if (showSyncButtons && Is.NOT(useHttp)) {
			findViewById(R.id.btn_register_device).setVisibility(View.GONE);
			findViewById(R.id.btn_sync_company_data_only).setVisibility(View.GONE);
			findViewById(R.id.btn_sync_all).setVisibility(View.GONE);
		}
		if (useHttp) {
			// With HTTP sync the register button is hidden whatever the database flag says.
			findViewById(R.id.btn_register_device).setVisibility(View.GONE);
		}
		// Listeners are attached to hidden buttons too; a GONE button cannot be clicked, so they
		// stay inert.
		setAllClickListeners();
	}// end setup buttons------------------------------------------

	private void setAllClickListeners() {

		mBtnPreferences.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				preferencesHandler();
			}
		});

		mBtnRegisterDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// Each sync button passes its own mode number (0, 1, 2 or 4) together with the current
			// battery level and company; what each mode does is decided inside SyncData.
			SyncData.getInstance(myContext).sync(0, mBatteryLevel, company);
			}
		});

		mBtnSetCompany.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCompanyHandler();
			}
		});

		mBtnSyncCompanyDataOnly.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SyncData.getInstance(myContext).sync(2, mBatteryLevel, company);
			}
		});

		mBtnSyncAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SyncData.getInstance(myContext).sync(4, mBatteryLevel, company);
			}
		});

		mBtnSyncDeviceDataOnly.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SyncData.getInstance(myContext).sync(1, mBatteryLevel, company);
			}
		});

	}// set all click listeners---------------------------------

	private void displayDialogforRegisterResults(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		// The alert cannot be cancelled, so only OK closes it.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// OK starts a new MenuActivity and finishes this one, so onCreate reloads
						// the company and the buttons reflect the state after sync.
						dialog.cancel();
						// //////////////restart the activity
						Intent intent = new Intent(myContext, MenuActivity.class);

						startActivity(intent);
						finish();

					}// onClick
				}); // setPositiveButton
		AlertDialog alert = builder.create();

		alert.show();

	}// displayDialogforRegisterResults--------------------------------

	protected void preferencesHandler() {

		boolean useHttp = ClockState.getInstance(myContext).isUseHttpSyncMethod();

		// The preferences screen is chosen by the sync method stored in ClockState, and the menu
		// finishes in both cases.
		if (useHttp) {

			Intent intent = new Intent(this, PreferencesHttpActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, PreferencesActivity.class);
			startActivity(intent);
			finish();
		}
	}// preferencesHandler
}
