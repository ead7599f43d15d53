/*
 * Stand-in for the ACS smart-card reader library's TlvProperties (com.acs.smartcard), which cannot
 * be had here. Own code written from the app's callers: it reads the PC/SC part-10 TLV properties
 * (tag, length, little-endian value); sFirmwareID (tag 8) is a String, the others Integers.
 */
package com.acs.smartcard;

import java.util.HashMap;
import java.util.Map;

public class TlvProperties {

	private static final int PROPERTY_S_FIRMWARE_ID = 8;

	private final Map<Integer, Object> mProperties = new HashMap<Integer, Object>();

	public TlvProperties(byte[] buffer, int bufferLength) {
		int i = 0;
		while (i + 2 <= bufferLength) {
			int tag = buffer[i] & 0xFF;
			int length = buffer[i + 1] & 0xFF;
			i += 2;
			if (i + length > bufferLength) {
				break;
			}
			if (tag == PROPERTY_S_FIRMWARE_ID) {
				mProperties.put(tag, new String(buffer, i, length));
			} else if (length <= 4) {
				int value = 0;
				for (int k = length - 1; k >= 0; k--) {
					value = (value << 8) | (buffer[i + k] & 0xFF);
				}
				mProperties.put(tag, value);
			}
			i += length;
		}
	}

	public Object getProperty(int propertyId) {
		return mProperties.get(propertyId);
	}
}
