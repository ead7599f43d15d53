/*
 * Opens the smart card reader on a USB device off the main thread, then posts an OpenTaskResult on
 * the bus saying whether the open succeeded.
 */
package com.galleto.android.tc;

import android.os.AsyncTask;

public class OpenTask extends AsyncTask<AsyncTaskParams, Void, Exception> {
    @Override
    protected Exception doInBackground(AsyncTaskParams... params) {
        Exception result = null;
        try {
                params[0].mReader.open(params[0].usbDevice);
        } catch (Exception e) {
            // Any exception becomes the result instead of propagating, so onPostExecute can report
            // the failure on the main thread.
            result = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Exception result) {
        if (result != null) {
        	OttoBus.getInstance().post(new OpenTaskResult(false));
        } else {
        	OttoBus.getInstance().post(new OpenTaskResult(true));
        }

    }
}
