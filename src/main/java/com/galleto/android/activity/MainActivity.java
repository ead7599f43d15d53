package com.galleto.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.acs.smartcard.Reader;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.SystemManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.tc.AsyncTaskParams;
import com.galleto.android.tc.OpenTask;
import com.galleto.android.tc.OpenTaskResult;
import com.galleto.android.tc.OttoBus;
import com.galleto.android.tc.PowerTask;
import com.galleto.android.tc.SetProtocolTask;
import com.galleto.android.tc.TransmitTask;
import com.galleto.android.tc.TransmitTaskResult;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Launcher: opens the database, sends a first run to the preferences, and signs an employee in by
 * PIN, badge (TC barcode mode) or smart card (TC smart-card mode), then starts ManagerActivity.
 * Callers come back here with FLAG_ACTIVITY_CLEAR_TOP when the active employee is gone.
 */
public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	private static final String DB_NAME = "AbttDB.db";
	/**
	 * Employee.language_val of a Spanish speaker; any other value is English.
	 */
	private static final short LANGUAGE_SPANISH = 1;
	/**
	 * Source tag of the get-UID TransmitTask, so only its lines are read here.
	 */
	private static final String CARD_UID_SOURCE = "MainActivity";
	/**
	 * PC/SC Get Data command; Le 00 asks for the whole UID.
	 */
	private static final String CARD_UID_COMMAND = "FF CA 00 00 00";
	private static final String ACTION_USB_PERMISSION = "com.galleto.android.activity.USB_PERMISSION";

	private TextView mTxtStatus;
	private TextView mTxtPin;
	private EditText mEditBadge;
	/**
	 * Digits typed so far; looked up once their count equals system.num_pin_keys.
	 */
	private String mPinStr = "";

	private Reader mReader;
	private boolean mReaderOpen = false;
	private boolean mBusRegistered = false;
	private boolean mResponseNext = false;
	private boolean mCardAnswered = false;

	/**
	 * Applies the language of the active employee. Leaves the locale alone when there is no
	 * database yet, no active employee or no such row; never throws.
	 */
	public static void updateLocal(Context context) {
		try {
			ClockState clockState = ClockState.getInstance(context);
			// An empty DB name means the database is not set up yet, so no employee can be read.
			if (clockState.getDBName().length() == 0 || clockState.getActiveEmployeeId() == 0)
				return;
			Employee employee = EmployeeManager.getInstance(context).findEmployeeById(clockState.getActiveEmployeeId());
			if (employee == null || employee.getEmployeeId() == 0)
				return;
			// Any language value other than 1 gives English.
			setLocale(context, employee.getLanguageVal() == LANGUAGE_SPANISH ? new Locale("es") : Locale.ENGLISH);
		} catch (Exception e) {
			Log.e(TAG, "updateLocal", e);
		}
	}

	public static void updateLocalEn(Context context) {
		try {
			setLocale(context, Locale.ENGLISH);
		} catch (Exception e) {
			Log.e(TAG, "updateLocalEn", e);
		}
	}

	private static void setLocale(Context context, Locale locale) {
		// Locale.setDefault also changes number and date formatting for the whole process.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// The current configuration is copied and changed, then applied as a whole.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClockState clockState = ClockState.getInstance(getApplicationContext());
		// A new helper each time: the launcher can be re-created (CLEAR_TOP), and the preferences
		// screen is started from this Activity.
		MainActivityUtils mainActivityUtils = new MainActivityUtils(this);
		mainActivityUtils.databaseExistsAtRoot();
		mainActivityUtils.setCurrentStateOfDatabase();
		// Later AbttDBOpenHelper.getInstance(Context) calls take the file name from this pref.
		if (!DB_NAME.equals(clockState.getDBName()))
			clockState.setDBName(DB_NAME);
		clockState.setAppManifestVersion(BuildConfig.VERSION_NAME);

		setContentView(R.layout.main);
		setupViews();

		requestMissingPermissions();
		mainActivityUtils.initializePrefsManager();
	}

	/**
	 * The camera (punch and job photos), microphone (voice notes, audio items) and the device id
	 * sent with every sync need runtime grants from API 23 on; nothing else asks for them.
	 */
	private void requestMissingPermissions() {
		// Below API 23 these permissions are granted at install time.
		if (Build.VERSION.SDK_INT < 23)
			return;
		java.util.List<String> missing = new java.util.ArrayList<String>();
		for (String permission : new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE }) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (!missing.isEmpty())
			requestPermissions(missing.toArray(new String[0]), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The PIN is cleared on every return, so digits typed before leaving never count toward
		// the next sign-in.
		clearPin();
		ClockState clockState = ClockState.getInstance(this);
		if (!clockState.isClockActive())
			mTxtStatus.setText(R.string.main_clock_inactive);
		else if (!hasCompany())
			mTxtStatus.setText(R.string.main_no_company);
		else
			mTxtStatus.setText("");
		findViewById(R.id.layout_badge).setVisibility(clockState.isTCBarCodeModeEnabled() ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_smart_card).setVisibility(clockState.isSmartCardModeSet() ? View.VISIBLE : View.GONE);
		// The reader is opened on each resume and closed on each pause.
		if (clockState.isSmartCardModeSet())
			openCardReader();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag ensures Otto's unregister is called only after a register, since Otto throws on
		// unregistering an unknown object.
		if (mBusRegistered) {
			OttoBus.getInstance().unregister(this);
			mBusRegistered = false;
		}
		// Clearing mReaderOpen makes readCard refuse until a new OpenTask result arrives.
		if (mReader != null) {
			mReader.close();
			mReader = null;
			mReaderOpen = false;
		}
	}

	private void setupViews() {
		mTxtStatus = (TextView) findViewById(R.id.text_status);
		mTxtPin = (TextView) findViewById(R.id.text_pin);
		mEditBadge = (EditText) findViewById(R.id.edit_badge);

		int[] digitIds = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
				R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };
		for (int id : digitIds) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handlePinIn(((Button) v).getText().toString());
				}
			});
		}
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPin();
			}
		});
		findViewById(R.id.btn_badge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				badgeHandler();
			}
		});
		// A TC barcode scanner types the badge into the field and ends it with Enter.
		mEditBadge.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				badgeHandler();
				return true;
			}
		});
		findViewById(R.id.btn_smart_card).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readCard();
			}
		});
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MenuActivity.class));
			}
		});
	}

	private void clearPin() {
		mPinStr = "";
		mTxtPin.setText("");
	}

	private void handlePinIn(String digit) {
		mPinStr = mPinStr + digit;
		// One star is shown per digit; the digits themselves are never displayed.
		mTxtPin.setText(mTxtPin.getText() + "*");
		// Read on every key press, as EmpAuthenticateActivity does.
		short pinKeys = SystemManager.getInstance(this).getSystemRecord().getNumPinKeys();
		// Example: with 4 pin keys, the fourth digit triggers the lookup, and the fifth press
		// starts a new PIN.
		if (mPinStr.length() == pinKeys) {
			String pin = mPinStr;
			// The PIN is cleared before the lookup, so a wrong PIN or an inactive clock starts the
			// next entry from empty.
			clearPin();
			if (clockReady())
				signIn(EmployeeManager.getInstance(this).findEmployeeByPin(pin), R.string.main_wrong_pin);
		}
	}

	private void badgeHandler() {
		String badge = mEditBadge.getText().toString().trim();
		// The field is emptied at once so that the next scan starts clean.
		mEditBadge.setText("");
		if (badge.length() > 0 && clockReady())
			signIn(EmployeeManager.getInstance(this).findEmployeeByBadgeScannerId(badge), R.string.main_unknown_badge);
	}

	private boolean hasCompany() {
		int companyId = ClockState.getInstance(this).getCompanyId();
		// The company id must be positive and its row must exist.
		return companyId > 0 && CompanyManager.getInstance(this).findCompanyById(companyId) != null;
	}

	/**
	 * Nobody signs in on a clock the server marked inactive, or before a company is set; the
	 * latter opens the Menu, where Set Company is.
	 */
	private boolean clockReady() {
		if (!ClockState.getInstance(this).isClockActive()) {
			Toast.makeText(this, R.string.main_clock_inactive, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!hasCompany()) {
			Toast.makeText(this, R.string.main_no_company, Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, MenuActivity.class));
			return false;
		}
		return true;
	}

	private void signIn(Employee employee, int notFoundMessage) {
		if (employee == null) {
			Toast.makeText(this, notFoundMessage, Toast.LENGTH_LONG).show();
			return;
		}
		// ManagerActivity and the clock screens read the employee from ClockState, not from the
		// Intent.
		ClockState.getInstance(this).setActiveEmployeeId(employee.getEmployeeId());
		startActivity(new Intent(this, ManagerActivity.class));
	}

	/**
	 * Finds the attached reader and opens it (OpenTask); without USB permission it asks for it,
	 * and the next onResume tries again.
	 */
	private void openCardReader() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (usbManager == null)
			return;
		Reader reader = new Reader(usbManager);
		UsbDevice device = null;
		// The first supported device is used.
		for (UsbDevice d : usbManager.getDeviceList().values()) {
			if (reader.isSupported(d)) {
				device = d;
				break;
			}
		}
		if (device == null)
			return;
		if (!usbManager.hasPermission(device)) {
			Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
			// A mutability flag is required for PendingIntents from API 31 on.
			usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, permission, PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		mReader = reader;
		// The bus is registered before OpenTask runs, so its result reaches onOpenTaskResult.
		OttoBus.getInstance().register(this);
		mBusRegistered = true;
		AsyncTaskParams params = new AsyncTaskParams();
		params.mReader = mReader;
		params.usbDevice = device;
		new OpenTask().execute(params);
	}

	@Subscribe
	public void onOpenTaskResult(OpenTaskResult result) {
		mReaderOpen = result.getResult();
	}

	/**
	 * Powers the card, sets the protocol and sends get-UID; the tasks run one after another on
	 * AsyncTask's serial executor, and the answer comes back on the bus.
	 */
	private void readCard() {
		if (!mReaderOpen) {
			Toast.makeText(this, R.string.main_no_reader, Toast.LENGTH_LONG).show();
			return;
		}
		// Both flags are reset per read, so lines from an earlier read cannot complete this one.
		mResponseNext = false;
		mCardAnswered = false;
		AsyncTaskParams power = new AsyncTaskParams();
		power.mReader = mReader;
		power.controlCode = Reader.CARD_WARM_RESET;
		new PowerTask().execute(power);
		AsyncTaskParams protocol = new AsyncTaskParams();
		protocol.mReader = mReader;
		// The card may use either T=0 or T=1.
		protocol.preferredProtocols = Reader.PROTOCOL_T0 | Reader.PROTOCOL_T1;
		new SetProtocolTask().execute(protocol);
		AsyncTaskParams transmit = new AsyncTaskParams();
		transmit.mReader = mReader;
		transmit.controlCode = -1;
		transmit.commandString = CARD_UID_COMMAND;
		// The source tag lets onTransmitTaskResult ignore other senders' lines.
		transmit.source = CARD_UID_SOURCE;
		new TransmitTask().execute(transmit);
	}

	/**
	 * TransmitTask posts "!!!!!Response:" and then the answer in hex ("04 A2 2B 1C 90 00 "); the UID
	 * is the answer without the 90 00 status word, in hex without spaces.
	 */
	@Subscribe
	public void onTransmitTaskResult(TransmitTaskResult result) {
		if (!CARD_UID_SOURCE.equals(result.getSourceOfCall()))
			return;
		String line = result.getStringResult();
		if (line.equals("!!!!!Response:")) {
			mResponseNext = true;
		} else if (mResponseNext) {
			mResponseNext = false;
			String answer = line.replace(" ", "");
			// Example: "04 A2 2B 1C 90 00 " becomes "04A22B1C9000", and the UID is "04A22B1C". A
			// bare "9000" has length 4 and is rejected.
			if (answer.length() > 4 && answer.endsWith("9000")) {
				mCardAnswered = true;
				if (clockReady())
					signIn(EmployeeManager.getInstance(this).findEmployeeByRfidValue(answer.substring(0, answer.length() - 4)),
							R.string.main_unknown_card);
			}
		} else if (line.equals("Finished") && !mCardAnswered) {
			Toast.makeText(this, R.string.main_unknown_card, Toast.LENGTH_LONG).show();
		}
	}
}
