/*
 * Drives the smart-card reader screen against a USB device added to Robolectric's UsbManager and a
 * simulated card. Each test attaches a device, builds the activity and clicks buttons. The reader
 * work runs on background tasks, so each click is followed by waitFor, which runs the main looper
 * until the expected text appears in the log view. Assertions read that log and the reader label.
 */
package com.galleto.android.tc;

import static com.galleto.android.tc.UsbReaderTestSupport.attach;
import static com.galleto.android.tc.UsbReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.acs.smartcard.Reader;
import com.galleto.android.TestSupport;
import com.galleto.android.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "smart-card reader screen": open, power (ATR), set protocol, send APDUs or a control code. */
@RunWith(RobolectricTestRunner.class)
public class TC_MainActivity_OriginalTest {

	/**
	 * Set by start() and read by every helper, so start() must run before the others.
	 */
	private TC_MainActivity_Original a;

	@Before
	public void setUp() {
		TestSupport.reset();
		// The ATR and the card response the assertions later expect in the log.
		Reader.simulatedCard("3B 8F 80 01", "04 A2 2B 1C");
	}

	private TC_MainActivity_Original start() {
		a = Robolectric.buildActivity(TC_MainActivity_Original.class).setup().get();
		return a;
	}

	private String log() {
		return ((TextView) a.findViewById(R.id.tc_txt_log)).getText().toString();
	}

	/**
	 * Clicking alone is not enough, since results come back through the main looper; waitFor idles
	 * it for up to 5 seconds and fails the test if the text never appears.
	 */
	private void clickAndWait(int buttonId, String expected) {
		a.findViewById(buttonId).performClick();
		waitFor(() -> log().contains(expected));
	}

	private void open() {
		clickAndWait(R.id.tc_btn_open, a.getString(R.string.tc_reader_opened));
	}

	@Test
	public void opensPowersSetsProtocolAndTransmitsTwoLines() {
		// With permission already held, the reader can be opened without asking.
		attach(UsbReaderTestSupport.VENDOR_ACS, true);
		start();
		open();

		clickAndWait(R.id.tc_btn_power, "3B 8F 80 01");
		// Each hex byte in the log is followed by a space, hence the trailing space before the
		// newline.
		assertTrue(log().contains("ATR:\n3B 8F 80 01 \n"));

		((CheckBox) a.findViewById(R.id.tc_cb_t0)).setChecked(true);
		((CheckBox) a.findViewById(R.id.tc_cb_t1)).setChecked(false);
		// The checked boxes choose the protocol; T=0 and then T=1 must each be reported active.
		clickAndWait(R.id.tc_btn_set_protocol, "Active Protocol: T=0");
		((CheckBox) a.findViewById(R.id.tc_cb_t0)).setChecked(false);
		((CheckBox) a.findViewById(R.id.tc_cb_t1)).setChecked(true);
		clickAndWait(R.id.tc_btn_set_protocol, "Active Protocol: T=1");

		((EditText) a.findViewById(R.id.tc_txt_command)).setText("FF CA 00 00 00\n00 A4 04 00 00\n");
		// Each line of the command box is sent as its own command; "Finished" marks the end of the
		// batch.
		clickAndWait(R.id.tc_btn_transmit, "Finished");
		// Only the first command gets the card's data ahead of its status; the second gets the
		// status alone.
		assertTrue(log(), log().endsWith("!!!!!Command:\nFF CA 00 00 00 \n!!!!!Response:\n04 A2 2B 1C 90 00 \n"
				+ "!!!!!Command:\n00 A4 04 00 00 \n!!!!!Response:\n90 00 \nFinished\n"));
	}

	@Test
	public void aControlCodeSendsTheLineToTheReaderAndListsItsFeatures() {
		attach(UsbReaderTestSupport.VENDOR_ACS, true);
		start();
		open();

		((EditText) a.findViewById(R.id.tc_txt_command)).setText("");
		((EditText) a.findViewById(R.id.tc_txt_control_code)).setText("3400");
		// With the command box empty, only the control code is sent.
		clickAndWait(R.id.tc_btn_transmit, "Finished");
		assertTrue(log(), log().contains("!!!!!Features:\n!!!!!Control Code: 3401 (FEATURE_IFD_PIN_PROPERTIES)\n"));
	}

	@Test
	public void withoutPermissionTheReaderOpensOnlyOnceItIsGranted() {
		// The device is attached without permission, so opening has to wait for an answer.
		UsbDevice device = attach(UsbReaderTestSupport.VENDOR_ACS, false);
		start();
		a.findViewById(R.id.tc_btn_open).performClick();
		// An answer with the same action and device the screen listens for, reused for both
		// replies.
		Intent answer = new Intent("com.galleto.android.tc.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device);

		a.sendBroadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
		waitFor(() -> log().contains(a.getString(R.string.tc_permission_denied)));
		// A denied answer must log the refusal and leave the reader closed.
		assertFalse(log().contains(a.getString(R.string.tc_reader_opened)));

		// Grants permission in the UsbManager before sending the granted answer, so the manager
		// and the broadcast agree.
		org.robolectric.Shadows.shadowOf((UsbManager) a.getSystemService(android.content.Context.USB_SERVICE))
				.addOrUpdateUsbDevice(device, true);
		a.sendBroadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		waitFor(() -> log().contains(a.getString(R.string.tc_reader_opened)));
	}

	@Test
	public void aDeviceOfAnotherMakerIsNoReader() {
		// Any vendor id other than VENDOR_ACS; the screen must report no reader and keep Open
		// disabled.
		attach(0x1234, true);
		start();
		assertEquals(a.getString(R.string.tc_no_reader), ((TextView) a.findViewById(R.id.tc_txt_reader)).getText().toString());
		assertFalse(a.findViewById(R.id.tc_btn_open).isEnabled());
	}
}
