package com.galleto.android.tc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Attaches a USB device to Robolectric's UsbManager and waits for the reader tasks. */
public final class UsbReaderTestSupport {

	/**
	 * Vendor id the reader screen accepts as a reader.
	 */
	public static final int VENDOR_ACS = 0x072F;

	private UsbReaderTestSupport() {
	}

	/** Attaches a device with the given vendor id; with grant, the app holds its USB permission. */
	public static UsbDevice attach(int vendorId, boolean grant) {
		// Path and product id are fixed; only the vendor id varies between tests.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x2222, 0, 0, 0,
				"Maker", "Reader", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// With grant false the device is attached but the app lacks its permission.
		shadowOf(manager).addOrUpdateUsbDevice(device, grant);
		return device;
	}

	/** The tasks run on AsyncTask's threads and post back to the main looper: run it until done. */
	public static void waitFor(BooleanSupplier done) {
		// Gives up after 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Delivers results posted to the main looper; the sleep lets the worker threads go on.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}
}
