/*
 * Stand-in for the ACS smart-card reader library's Features (com.acs.smartcard), which cannot be
 * had here. Own code written from the app's callers: it reads the PC/SC part-10 feature list a
 * reader returns for the get-feature request (tag, length 4, big-endian control code) and gives the
 * control code of a feature, or -1 when the reader does not list it.
 */
package com.acs.smartcard;

public class Features {

	public static final int FEATURE_VERIFY_PIN_START = 0x01;
	public static final int FEATURE_IFD_PIN_PROPERTIES = 0x0A;
	public static final int FEATURE_GET_TLV_PROPERTIES = 0x12;
	public static final int FEATURE_CCID_ESC_COMMAND = 0x13;

	private final int[] mControlCodes = new int[FEATURE_CCID_ESC_COMMAND + 1];

	public Features() {
		java.util.Arrays.fill(mControlCodes, -1);
	}

	public void fromByteArray(byte[] buffer, int bufferLength) {
		java.util.Arrays.fill(mControlCodes, -1);
		int i = 0;
		while (i + 2 <= bufferLength) {
			int tag = buffer[i] & 0xFF;
			int length = buffer[i + 1] & 0xFF;
			i += 2;
			if (length == 4 && i + 4 <= bufferLength && tag < mControlCodes.length) {
				mControlCodes[tag] = ((buffer[i] & 0xFF) << 24) | ((buffer[i + 1] & 0xFF) << 16)
						| ((buffer[i + 2] & 0xFF) << 8) | (buffer[i + 3] & 0xFF);
			}
			i += length;
		}
	}

	public int getControlCode(int feature) {
		if (feature < 0 || feature >= mControlCodes.length) {
			return -1;
		}
		return mControlCodes[feature];
	}
}
