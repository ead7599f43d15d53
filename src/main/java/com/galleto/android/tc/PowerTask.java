/*
 * Powers a card slot on a background thread. Then, on the main thread, it posts the outcome as
 * TransmitTaskResult events tagged "PowerTask": either the exception text, or "ATR:" followed by
 * the returned bytes as hex lines of up to 16 bytes each.
 */
package com.galleto.android.tc;

import android.os.AsyncTask;

public class PowerTask extends AsyncTask<AsyncTaskParams, Void, PowerTaskResult> {
    @Override
    protected PowerTaskResult doInBackground(AsyncTaskParams... params) {
        PowerTaskResult result = new PowerTaskResult("");
        try {
                result.atr = params[0].mReader.power(params[0].slotNum, params[0].controlCode);
        } catch (Exception e) {
            result.e = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(PowerTaskResult result) {
        // An exception takes precedence over everything else. A null ATR without an error posts
        // "ATR: None".
        if (result.e != null) {
                post(result.e.toString());
        } else if (result.atr != null) {
                post("ATR:");
                logBuffer(result.atr, result.atr.length);
        } else {
                post("ATR: None");
        }
    }

    private void post(String esString)
    {
    	TransmitTaskResult result = new TransmitTaskResult (esString, "PowerTask");
    	OttoBus.getInstance().post(result);
    }
    /**
     * Flushes the line built so far whenever i reaches a nonzero multiple of 16, so 20 bytes give
     * one 16-byte line and one 4-byte line. The != "" reference check works because every reset
     * assigns the same "" literal, while concatenation always makes a new object.
     */
    private void logBuffer(byte[] buffer, int bufferLength) {
        String bufferString = "";
        for (int i = 0; i < bufferLength; i++) {
            // Masking with 0xFF keeps negative bytes from printing as ffffffxx, and single digits
            // get a leading zero, so 0x0A prints as "0A".
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }

            if (i % 16 == 0) {
                if (bufferString != "") {
                    post(bufferString);
                    bufferString = "";
                }
            }

            bufferString += hexChar.toUpperCase() + " ";
        }

        if (bufferString != "") {
            post(bufferString);
        }
    }
}
