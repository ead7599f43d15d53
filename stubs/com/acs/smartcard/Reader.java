/*
 * Stand-in for the ACS USB smart-card reader (com.acs.smartcard.Reader): the real library and the
 * reader device cannot be had here, so this is a simulated device, written from the app's callers.
 * One reader with one slot and one card in it. Any UsbDevice with ACS's vendor id (0x072F) is taken
 * as that reader; open() needs the USB permission, like the real device.
 * The card's ATR and UID (hex) come from simulatedCard(atrHex, uidHex), or, until that is called,
 * from the system properties "acs.simulated.atr" / "acs.simulated.uid" (defaults below). A null ATR
 * means no card in the slot.
 * The card answers "FF CA 00 00 .." (get UID) with UID + 90 00 and every other APDU with 90 00.
 * control(3400) (get feature request) returns a PC/SC part-10 feature list naming 3401 for the PIN
 * properties and 3402 for the TLV properties, which control() also answers.
 */
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {

	public static final int CARD_POWER_DOWN = 0;
	public static final int CARD_COLD_RESET = 1;
	public static final int CARD_WARM_RESET = 2;

	public static final int PROTOCOL_T0 = 1;
	public static final int PROTOCOL_T1 = 2;

	private static final int VENDOR_ID_ACS = 0x072F;

	static final int CONTROL_GET_FEATURE_REQUEST = 3400;
	static final int CONTROL_PIN_PROPERTIES = 3401;
	static final int CONTROL_TLV_PROPERTIES = 3402;

	private static final String DEFAULT_ATR = "3B 8F 80 01 80 4F 0C A0 00 00 03 06 03 00 01 00 00 00 00 6A";
	private static final String DEFAULT_UID = "04 A2 2B 1C";

	private static volatile byte[] cardAtr = hexToBytes(System.getProperty("acs.simulated.atr", DEFAULT_ATR));
	private static volatile byte[] cardUid = hexToBytes(System.getProperty("acs.simulated.uid", DEFAULT_UID));

	private final UsbManager mManager;
	private volatile UsbDevice mDevice;
	private volatile boolean mPowered;

	/**
	 * Sets the card in the simulated slot (hex, spaces allowed). A null ATR takes the card out.
	 */
	public static void simulatedCard(String atrHex, String uidHex) {
		cardAtr = hexToBytes(atrHex);
		cardUid = hexToBytes(uidHex);
	}

	public Reader(UsbManager manager) {
		mManager = manager;
	}

	public boolean isSupported(UsbDevice device) {
		return device != null && device.getVendorId() == VENDOR_ID_ACS;
	}

	public void open(UsbDevice device) {
		if (!isSupported(device)) {
			throw new IllegalArgumentException("Device is not supported");
		}
		if (mManager != null && !mManager.hasPermission(device)) {
			throw new IllegalArgumentException("Cannot open device: no permission");
		}
		mDevice = device;
		mPowered = false;
	}

	public void close() {
		mDevice = null;
		mPowered = false;
	}

	public byte[] power(int slotNum, int action) throws ReaderException {
		checkSlot(slotNum);
		if (action == CARD_POWER_DOWN) {
			mPowered = false;
			return null;
		}
		byte[] atr = cardAtr;
		if (atr == null) {
			throw new ReaderException("The card is not present");
		}
		mPowered = true;
		return atr.clone();
	}

	public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
		checkCard(slotNum);
		if ((preferredProtocols & PROTOCOL_T1) != 0) {
			return PROTOCOL_T1;
		}
		if ((preferredProtocols & PROTOCOL_T0) != 0) {
			return PROTOCOL_T0;
		}
		throw new ReaderException("The protocol is not supported");
	}

	public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength)
			throws ReaderException {
		checkCard(slotNum);
		byte[] answer;
		if (sendBufferLength >= 4 && (sendBuffer[0] & 0xFF) == 0xFF && (sendBuffer[1] & 0xFF) == 0xCA
				&& sendBuffer[2] == 0 && sendBuffer[3] == 0) {
			byte[] uid = cardUid;
			answer = new byte[uid.length + 2];
			System.arraycopy(uid, 0, answer, 0, uid.length);
			answer[uid.length] = (byte) 0x90;
		} else {
			// Any other APDU gets 90 00 here; the ACS library sends it to the card and returns the
			// card's reply.
			answer = new byte[] { (byte) 0x90, 0x00 };
		}
		return copy(answer, recvBuffer, recvBufferLength);
	}

	public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer,
			int outBufferLength) throws ReaderException {
		checkSlot(slotNum);
		byte[] answer;
		switch (controlCode) {
		case CONTROL_GET_FEATURE_REQUEST:
			answer = new byte[] {
					Features.FEATURE_IFD_PIN_PROPERTIES, 4, 0, 0, (byte) (CONTROL_PIN_PROPERTIES >> 8), (byte) CONTROL_PIN_PROPERTIES,
					Features.FEATURE_GET_TLV_PROPERTIES, 4, 0, 0, (byte) (CONTROL_TLV_PROPERTIES >> 8), (byte) CONTROL_TLV_PROPERTIES };
			break;
		case CONTROL_PIN_PROPERTIES:
			// wLcdLayout 0x0000 (no display), bEntryValidationCondition 0x02, bTimeOut2 0x00
			answer = new byte[] { 0, 0, 2, 0 };
			break;
		case CONTROL_TLV_PROPERTIES:
			// wIdVendor (0x0B) and wIdProduct (0x0C), little-endian
			answer = new byte[] { 0x0B, 2, 0x2F, 0x07, 0x0C, 2, 0x22, 0x22 };
			break;
		default:
			throw new ReaderException("The control code is not supported");
		}
		return copy(answer, outBuffer, outBufferLength);
	}

	private void checkSlot(int slotNum) throws ReaderException {
		if (mDevice == null) {
			throw new ReaderException("The reader is not opened");
		}
		if (slotNum != 0) {
			throw new ReaderException("The slot number is invalid");
		}
	}

	private void checkCard(int slotNum) throws ReaderException {
		checkSlot(slotNum);
		if (cardAtr == null) {
			throw new ReaderException("The card is not present");
		}
		if (!mPowered) {
			throw new ReaderException("The card is not powered");
		}
	}

	private static int copy(byte[] answer, byte[] buffer, int bufferLength) throws ReaderException {
		if (buffer == null || bufferLength < answer.length || buffer.length < answer.length) {
			throw new ReaderException("The buffer is too small");
		}
		System.arraycopy(answer, 0, buffer, 0, answer.length);
		return answer.length;
	}

	private static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replaceAll("[^0-9A-Fa-f]", "");
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
