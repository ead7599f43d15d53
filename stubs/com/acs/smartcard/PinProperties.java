/*
 * Stand-in for the ACS smart-card reader library's PinProperties (com.acs.smartcard), which cannot
 * be had here. Own code written from the app's callers: it reads the PC/SC part-10 PIN properties
 * structure (wLcdLayout little-endian, bEntryValidationCondition, bTimeOut2).
 */
package com.acs.smartcard;

public class PinProperties {

	private int mLcdLayout;
	private int mEntryValidationCondition;
	private int mTimeOut2;

	public PinProperties(byte[] buffer, int bufferLength) {
		if (bufferLength >= 4) {
			mLcdLayout = (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8);
			mEntryValidationCondition = buffer[2] & 0xFF;
			mTimeOut2 = buffer[3] & 0xFF;
		}
	}

	public int getLcdLayout() {
		return mLcdLayout;
	}

	public int getEntryValidationCondition() {
		return mEntryValidationCondition;
	}

	public int getTimeOut2() {
		return mTimeOut2;
	}
}
