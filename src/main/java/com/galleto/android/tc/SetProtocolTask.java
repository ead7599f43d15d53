/*
 * Asks the reader to choose a protocol for a slot from the preferred set. It then posts the chosen
 * protocol as "T=0", "T=1" or "Unknown", or posts the exception text. Unlike PowerTask, it posts
 * SetProtocolTaskResult events, the same type that carries the background outcome.
 */
package com.galleto.android.tc;

import android.os.AsyncTask;

import com.acs.smartcard.Reader;

public class SetProtocolTask extends AsyncTask<AsyncTaskParams, Void, SetProtocolTaskResult> {
    @Override
    protected SetProtocolTaskResult doInBackground(AsyncTaskParams... params) {
    	SetProtocolTaskResult result = new SetProtocolTaskResult("");
        try {
            result.activeProtocol = params[0].mReader.setProtocol(params[0].slotNum, params[0].preferredProtocols);
        } catch (Exception e) {
            result.e = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(SetProtocolTaskResult result) {
        if (result.e != null) {
                post(result.e.toString());
        } else {
            String activeProtocolString;
            // Any value other than the two constants, including a combination of both, shows as
            // "Unknown".
            switch (result.activeProtocol) {
                case Reader.PROTOCOL_T0:
                    activeProtocolString = "T=0";
                    break;
                case Reader.PROTOCOL_T1:
                    activeProtocolString = "T=1";
                    break;
                default:
                    activeProtocolString = "Unknown";
                    break;
            }

            post("Active Protocol: " + activeProtocolString);
        }
    }
    private void post(String esString)
    {
    	// The posted event carries only the message, so its activeProtocol stays 0 and its e stays
    	// null.
    	SetProtocolTaskResult result = new SetProtocolTaskResult (esString);
    	OttoBus.getInstance().post(result);
    }
}
