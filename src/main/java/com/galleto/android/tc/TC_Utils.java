package com.galleto.android.tc;

public class TC_Utils {
    // Convert a string of hex data into a byte array.
    static byte[] toByteArray(String s) {
        byte[] bytes;
        int bytesLength = 0;
        String data = s;

        // 1 hex char = 4 bits, 2 hex chars = 1 byte
        // Determine the number of bytes in the string
    	int dataLength = data.length();
    	for (int i = 0; i < dataLength; i++) {
    		char c = data.charAt(i);
    		
        	if (
        			((c >= '0') && (c <= '9'))
        			|| ((c >= 'A') && (c <= 'F'))
        			|| ((c >= 'a') && (c <= 'f')))
        	{
        		bytesLength++;
        	}
        	
        }
                
        // Allocate an array for the bytes
        bytes = new byte[(bytesLength + 1) / 2];

        // Fill the bytes array
        boolean first = true;
        int index = 0;
        for (int i = 0; i < dataLength; i++) {
                char c = data.charAt(i);
                int value = -1;

                if ((c >= '0') && (c <= '9')) {
                        value = c - '0';
                } else if ((c >= 'A') && (c <= 'F')) {
                        value = c - 'A' + 10;
                } else if ((c >= 'a') && (c <= 'f')) {
                        value = c - 'a' + 10;
                }

                if (value >= 0) { 
                	if (first) {
                        bytes[index] = (byte) (value << 4);
                	} else {
                        bytes[index] = (byte) (bytes[index] | value);
                        index++;
                	}

                	first = !first;
                }
        }

        return bytes;
    }

    // Sanitize and convert an integer to a hex string.
    static String toHexString(int v) {
        String s = Integer.toHexString(v);
        if (s.length() % 2 != 0) {
                s = "0" + s;
        }

        return s.toUpperCase();
    }


    /**
     * Every byte is followed by a space, so the string ends with a space.
     */
    static String toHexString(byte[] buffer) {
        String bufferString = "";
        for (int i = 0; i < buffer.length; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }

            bufferString += hexChar.toUpperCase() + " ";
        }

        return bufferString;
    }

}
