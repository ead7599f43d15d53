/*
 * Sends a multi-line hex command string to the reader one line at a time on a background thread,
 * publishing each exchange as a TransmitProgress. On the main thread, each exchange is posted as
 * hex lines in TransmitTaskResult events tagged with the caller's source. Replies to control code
 * 3400 are parsed into a Features table held in a static field, which lets later replies to the
 * PIN properties or TLV properties control codes be decoded. "Finished" is posted once every line
 * has been sent.
 */
package com.galleto.android.tc;

import android.os.AsyncTask;

import com.acs.smartcard.Features;
import com.acs.smartcard.PinProperties;
import com.acs.smartcard.TlvProperties;

public class TransmitTask extends AsyncTask<AsyncTaskParams, TransmitProgress, TransmitTaskResult> { 
	public static final String POWER = "POWER";
	public static final String AUTHENTICATE = "AUTHENTICATE";
	public static final String READ_BLOCK = "READ_BLOCK";
	/**
	 * This is set from params on the background thread and read by post on the main thread.
	 */
	private String mSource = new String(""); 
    /**
     * This is indexed by the Features feature constants, so each position must equal the value of
     * the constant it names.
     */
    private static final String[] featureStrings = { "FEATURE_UNKNOWN", "FEATURE_VERIFY_PIN_START",
        "FEATURE_VERIFY_PIN_FINISH", "FEATURE_MODIFY_PIN_START",
        "FEATURE_MODIFY_PIN_FINISH", "FEATURE_GET_KEY_PRESSED",
        "FEATURE_VERIFY_PIN_DIRECT", "FEATURE_MODIFY_PIN_DIRECT",
        "FEATURE_MCT_READER_DIRECT", "FEATURE_MCT_UNIVERSAL",
        "FEATURE_IFD_PIN_PROPERTIES", "FEATURE_ABORT",
        "FEATURE_SET_SPE_MESSAGE", "FEATURE_VERIFY_PIN_DIRECT_APP_ID",
        "FEATURE_MODIFY_PIN_DIRECT_APP_ID", "FEATURE_WRITE_DISPLAY",
        "FEATURE_GET_KEY", "FEATURE_IFD_DISPLAY_PROPERTIES",
        "FEATURE_GET_TLV_PROPERTIES", "FEATURE_CCID_ESC_COMMAND" };

    /**
     * Because it is static, every TransmitTask shares one table that outlives each task. It is
     * filled and read only in onProgressUpdate, on the main thread.
     */
    private static final Features lastFeatures = new Features();

    /**
     * onProgressUpdate indexes this by TLV property tag from 1 to 12, so entry 0 is never read.
     */
    private static final String[] propertyStrings = { "Unknown", "wLcdLayout",
        "bEntryValidationCondition", "bTimeOut2", "wLcdMaxCharacters",
        "wLcdMaxLines", "bMinPINSize", "bMaxPINSize", "sFirmwareID",
        "bPPDUSupport", "dwMaxAPDUDataSize", "wIdVendor", "wIdProduct", };
    @Override
    protected TransmitTaskResult doInBackground(AsyncTaskParams... params) {
            TransmitProgress progress;
            // This is the start offset of the next line. It becomes 0 after the last line, which
            // ends the loop.
            int index = 0;
            mSource = params[0].source;
            do {
                byte[] command;
                byte[] response;
                int responseLength;
                int delimiterIndex = params[0].commandString.indexOf('\n', index);

                // Get a line of command APDU
                if (delimiterIndex >= 0) {
                    // toByteArray ignores non-hex characters, so "00 A4" and "00A4" give the same
                    // bytes, and an odd digit count leaves the last byte's low nibble at zero.
                    command = TC_Utils.toByteArray(params[0].commandString.substring(index, delimiterIndex));
                } else {
                    command = TC_Utils.toByteArray(params[0].commandString.substring(index));
                }

                // With no newline left, delimiterIndex is -1, so index becomes 0 and the loop
                // stops. "00A4\nFFCA" takes two passes, and a trailing newline adds a final empty
                // command.
                index = delimiterIndex + 1;

                // Send command APDU
                response = new byte[300];
                progress = new TransmitProgress();
                progress.controlCode = params[0].controlCode;
                
                try {
                    // A negative controlCode sends the bytes to the card through transmit.
                    // Otherwise they go to control with that code.
                    if (params[0].controlCode < 0) {
                        responseLength = params[0].mReader.transmit(params[0].slotNum, command, command.length, response, response.length);
                    } else {
                        responseLength = params[0].mReader.control(params[0].slotNum, params[0].controlCode, command, command.length,
                                        response, response.length);
                    }

                    progress.command = command;
                    progress.commandLength = command.length;
                    progress.response = response;
                    progress.responseLength = responseLength;
                    progress.e = null;
                } catch (Exception e) {
                    progress.command = null;
                    progress.commandLength = 0;
                    progress.response = null;
                    progress.responseLength = 0;
                    progress.e = e;
                }
                
	                // Each publish reaches onProgressUpdate on the main thread, where the bus
	                // accepts posts.
	                publishProgress(progress);
                
            } while (index > 0);
            return new TransmitTaskResult("Done", this.mSource);
    }

    @Override
    protected void onPostExecute(TransmitTaskResult result) {
        // This is tagged with mSource, like every other message from this task.
        post("Finished");
    }

    @Override
    protected void onProgressUpdate(TransmitProgress... progress) {
        // Features keeps the control codes from the last 3400 request, so the PIN and TLV
        // branches below can match in later calls.
        Features features = lastFeatures;
        PinProperties pinProperties;
        TlvProperties tlvProperties;
        Object property;     
        int controlCode;
        
        // A failed exchange posts only the exception text and skips all decoding.
        if (progress[0].e != null) {        	
        	post(progress[0].e.toString());
                return;
        } else {
        	post("!!!!!Command:");
        	logBuffer(progress[0].command, progress[0].commandLength);
        	post("!!!!!Response:");
        	// Only responseLength bytes of the 300-byte buffer are printed.
        	logBuffer(progress[0].response, progress[0].responseLength);
        }

        // Decoding needs a reply of at least one byte.
        if (progress[0].response != null && progress[0].responseLength > 0) {
            // GET_FEATURE_REQUEST
                if (progress[0].controlCode == 3400) {
                    // Loading the reply here lets the checks below, and later calls, look up
                    // control codes for features.
                    features.fromByteArray(progress[0].response,
                                    progress[0].responseLength);

                    post("!!!!!Features:");

                    // A negative control code marks a feature that the reply did not report, so
                    // that feature is skipped.
                    for (int i = Features.FEATURE_VERIFY_PIN_START; i <= Features.FEATURE_CCID_ESC_COMMAND; i++) {
                        int featureControlCode = features.getControlCode(i);
                        if (featureControlCode >= 0) {
                        	post("!!!!!Control Code: " + featureControlCode + " ("
                                            + featureStrings[i] + ")");
                        }
                    }
                }
                // VERIFY_PIN_DIRECT
                if (((controlCode = features.getControlCode(Features.FEATURE_IFD_PIN_PROPERTIES)) >= 0) &&
                                (progress[0].controlCode == controlCode)) {
                	pinProperties = new PinProperties(progress[0].response, progress[0].responseLength);

                    post("PIN Properties:");
                    // toHexString pads to an even digit count, so 0x102 prints as "0102".
                    post("LCD Layout: " + TC_Utils.toHexString(pinProperties.getLcdLayout()));
                    post("Entry Validation Condition: " + TC_Utils.toHexString(pinProperties.getEntryValidationCondition()));
                    post("!!!!!Timeout 2: " + TC_Utils.toHexString(pinProperties.getTimeOut2()));
                }

                // GET_TLV_PROPERTIES
                if (((controlCode = features.getControlCode(Features.FEATURE_GET_TLV_PROPERTIES)) >= 0)
                                && (progress[0].controlCode == controlCode)) {
                	tlvProperties = new TlvProperties(
                                    progress[0].response,
                                    progress[0].responseLength);

                    post("!!!!!TLV Properties:");

                    // Tags 1 to 12 are looked up in propertyStrings. Values that are neither
                    // Integer nor String, null included, are skipped.
                    for (int i = 1; i <= 12; i++) {
                        property = tlvProperties.getProperty(i);
                        if (property instanceof Integer) {
                        	post(propertyStrings[i] + ": "
                                            + TC_Utils.toHexString(((Integer) property).intValue()));
                        } else if (property instanceof String) {
                        	post(propertyStrings[i] + ": " + ((String) property));
                        }
                    }
                }
        }
    }
    /**
     * Every message from this task is wrapped with the caller's source tag.
     */
    private void post(String esString)
    {
    	TransmitTaskResult result = new TransmitTaskResult (esString, mSource);
    	OttoBus.getInstance().post(result);
    }

    /**
     * Same 16-bytes-per-line hex dump as in PowerTask, and it relies on the same "" literal
     * reference check.
     */
    private void logBuffer(byte[] buffer, int bufferLength) {
        String bufferString = "";
        for (int i = 0; i < bufferLength; i++) {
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
