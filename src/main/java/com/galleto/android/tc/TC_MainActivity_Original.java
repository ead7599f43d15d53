/*
 * Drives a smart-card reader attached over USB through the com.acs.smartcard Reader. onCreate
 * picks the first supported device and registers for the permission broadcast; Open either opens
 * at once or asks for permission, whose answer reaches mReceiver and then openReader. Power, Set
 * Protocol and Transmit each build an AsyncTaskParams with the same reader, device and slot and
 * run a task. Results come back on the Otto bus to the handlers at the end, which append them to
 * the log while the screen is resumed.
 */
package com.galleto.android.tc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.acs.smartcard.Reader;
import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.squareup.otto.Subscribe;

/**
 * Smart-card reader screen: finds the attached reader, asks for USB permission, opens it, powers the
 * card (ATR), sets the protocol and sends the typed hex lines (APDUs, or control commands when a
 * control code is given). Every result the tasks post on the bus is added to the log.
 */
public class TC_MainActivity_Original extends Activity {
	/**
	 * Private action for the permission reply; the PendingIntent and the receiver filter must use
	 * the same string.
	 */
	private static final String ACTION_USB_PERMISSION = "com.galleto.android.tc.USB_PERMISSION";
	/**
	 * Every task addresses card slot 0.
	 */
	private static final int SLOT = 0;

	private UsbManager mManager;
	private Reader mReader;
	private UsbDevice mDevice;
	private PendingIntent mPermissionIntent;

	//USER INTERFACE
	private TextView txtReader;
	private Button btnOpen;
	private Button btnPower;
	private CheckBox cbT0;
	private CheckBox cbT1;
	private Button btnSetProtocol;
	private EditText txtCommand;
	private EditText txtControlCode;
	private Button btnTransmit;
	private TextView txtLog;
	//************************

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored; the denial branch also covers a reply that carries no
			// device.
			if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
					openReader(device);
				} else {
					log(getString(R.string.tc_permission_denied));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocalEn(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_main);

		mManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		mReader = new Reader(mManager);
		Intent permission = new Intent(ACTION_USB_PERMISSION);
		// Setting the package sends the broadcast only to this app.
		permission.setPackage(getPackageName());
		// FLAG_MUTABLE lets the system add the device and the granted flag to the intent it sends
		// back; mReceiver reads both.
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, permission, PendingIntent.FLAG_MUTABLE);
		registerReceiver(mReceiver, new IntentFilter(ACTION_USB_PERMISSION));

		setupViews();

		// The first supported device wins; any others are ignored.
		for (UsbDevice device : mManager.getDeviceList().values()) {
			if (mReader.isSupported(device)) {
				mDevice = device;
				break;
			}
		}
		if (mDevice != null) {
			txtReader.setText(getString(R.string.tc_reader_) + mDevice.getDeviceName());
		} else {
			// With no reader all action buttons are disabled, so the click handlers never run with
			// a null mDevice.
			txtReader.setText(R.string.tc_no_reader);
			btnOpen.setEnabled(false);
			btnPower.setEnabled(false);
			btnSetProtocol.setEnabled(false);
			btnTransmit.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The @Subscribe handlers receive task results only while registered, from onResume to
		// onPause.
		OttoBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		OttoBus.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the receiver registration and reader creation in onCreate.
		unregisterReceiver(mReceiver);
		mReader.close();
		super.onDestroy();
	}

	private void setupViews() {
		txtReader = (TextView) findViewById(R.id.tc_txt_reader);
		btnOpen = (Button) findViewById(R.id.tc_btn_open);
		btnPower = (Button) findViewById(R.id.tc_btn_power);
		cbT0 = (CheckBox) findViewById(R.id.tc_cb_t0);
		cbT1 = (CheckBox) findViewById(R.id.tc_cb_t1);
		btnSetProtocol = (Button) findViewById(R.id.tc_btn_set_protocol);
		txtCommand = (EditText) findViewById(R.id.tc_txt_command);
		txtControlCode = (EditText) findViewById(R.id.tc_txt_control_code);
		btnTransmit = (Button) findViewById(R.id.tc_btn_transmit);
		txtLog = (TextView) findViewById(R.id.tc_txt_log);

		btnOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// When permission is already held the reader opens at once; otherwise the system
				// asks the user, and mReceiver opens the reader on consent.
				if (mManager.hasPermission(mDevice)) {
					openReader(mDevice);
				} else {
					mManager.requestPermission(mDevice, mPermissionIntent);
				}
			}
		});

		btnPower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AsyncTaskParams params = newParams();
				// The power task carries its reset action in the controlCode field.
				params.controlCode = Reader.CARD_WARM_RESET;
				new PowerTask().execute(params);
			}
		});

		btnSetProtocol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AsyncTaskParams params = newParams();
				// The checked boxes are ORed into a bit mask: both give T0|T1, and neither gives
				// 0.
				params.preferredProtocols = (cbT0.isChecked() ? Reader.PROTOCOL_T0 : 0)
						| (cbT1.isChecked() ? Reader.PROTOCOL_T1 : 0);
				new SetProtocolTask().execute(params);
			}
		});

		btnTransmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AsyncTaskParams params = newParams();
				params.commandString = txtCommand.getText().toString().trim();
				String controlCode = txtControlCode.getText().toString().trim();
				// No control code means the lines are APDUs for the card.
				params.controlCode = controlCode.length() == 0 ? -1 : Integer.parseInt(controlCode);
				new TransmitTask().execute(params);
			}
		});
	}

	private AsyncTaskParams newParams() {
		// Each task gets the device found in onCreate and the single Reader; openReader then
		// replaces the device with the one it was given.
		AsyncTaskParams params = new AsyncTaskParams();
		params.usbDevice = mDevice;
		params.mReader = mReader;
		params.slotNum = SLOT;
		return params;
	}

	private void openReader(UsbDevice device) {
		AsyncTaskParams params = newParams();
		params.usbDevice = device;
		new OpenTask().execute(params);
	}

	private void log(String line) {
		txtLog.append(line + "\n");
	}

	@Subscribe
	public void onOpenTaskResult(OpenTaskResult result) {
		// The open result is only success or failure, shown as one of two fixed strings.
		log(getString(result.getResult() ? R.string.tc_reader_opened : R.string.tc_reader_open_failed));
	}

	@Subscribe
	public void onSetProtocolTaskResult(SetProtocolTaskResult result) {
		log(result.getResult());
	}

	@Subscribe
	public void onTransmitTaskResult(TransmitTaskResult result) {
		log(result.getStringResult());
	}
}
