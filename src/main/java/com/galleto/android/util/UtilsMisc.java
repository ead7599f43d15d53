/*
 * Static helpers for an Android app. They cover null-tolerant string and number parsing, rounding,
 * chunked logcat output and device identifiers. They also copy the app database to the Downloads
 * folder and can mail it through a share chooser, show simple dialogs, write notes on external
 * storage, turn command codes into names, add a touch highlight to views, and read Bundles on
 * older SDK levels. Logging runs from displayInLog, which splits long text, into spitLog, which
 * picks the Log level, and produces output only while isDebugMode is true. The touch highlight and
 * the background-color reader share static state: one saved color, plus a lazily built 1×1 bitmap,
 * canvas and rect.
 */
package com.galleto.android.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class UtilsMisc
{

    /**
     * Level used by the two public displayInLog overloads. spitLog matches it case-insensitively
     * against the five names in the trailing comment, so "warning" sends everything through Log.w.
     */
    private static String      defaultLogLevel = "warning";             // "verbose";     "debug";   "info";    "warning";     "error";

    /**
     * Background color saved on ACTION_DOWN and restored on ACTION_UP by buttonEffect; a single
     * static slot shared by every view given the effect.
     */
    private static int         oldColor;

    /**
     * Scratch 1×1 ARGB bitmap, with its canvas and a rect for saving drawable bounds, created once
     * by initIfNeeded and used only by the pre-Honeycomb branch of getBackgroundColor.
     */
    private static Bitmap      mBitmap;
    private static Canvas      mCanvas;
    private static Rect        mBounds;

    /**
     * Gate for displayInLog: while it is false, every logging call returns without output.
     */
    private static boolean     isDebugMode;

    /**
     * Drops exactly one trailing character, e.g. "abc" -> "ab"; an empty string makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String removeLastChar(String s) {
        return s.substring(0, s.length()-1);
    }

    public static void displayInLog(String message) {
        displayInLog("isDebug On", message, defaultLogLevel);
    }

    public static void displayInLog(String logLabel, String message) {
        displayInLog(logLabel, message, defaultLogLevel);
    }

    /**
     * Messages of 4000 characters or more are split into numbered chunks of at most 4000
     * characters. Example with 9000 characters: "label  1:" gets characters 0–3999, "label  2:"
     * gets 4000–7999, and the last 1000 go out under "label3" with no spaces or colon. A message
     * of exactly 4000 characters gives one full chunk followed by an empty entry labeled with
     * count 2.
     */
    private static void displayInLog(String logLabel, String message, String typeOfMessage) {
        int maxLength = 4000;
        int chunkCount = 1;

        if (isDebugMode) {
            // A null label, message or level ends the call with no output.
            if (!(logLabel != null & message != null) || typeOfMessage == null) return;

            if (message != null && message.length() < maxLength) {
                spitLog(logLabel, message, typeOfMessage);
                return;
            }

            StringBuffer sb = new StringBuffer(message);

            // Each pass logs the first maxLength characters and rebuilds the buffer from the rest,
            // so the loop stops once fewer than 4000 remain.
            while (sb.length() >= maxLength) {
                spitLog(logLabel + "  " + String.valueOf(chunkCount) + ":", sb.substring(0, maxLength) , typeOfMessage);
                sb = new StringBuffer(sb.substring(maxLength, sb.length()));
                chunkCount++;
            }

            spitLog(logLabel + String.valueOf(chunkCount), sb.toString(), typeOfMessage);
        }
    }

    /**
     * Chooses the android.util.Log method by name, ignoring case; a level string outside the five
     * known names logs nothing.
     */
    private static void spitLog(String logLabel, String message, String typeOfMessage) {
        if (         typeOfMessage.equalsIgnoreCase("verbose"))
        {
            Log.v(logLabel, message);                   // Most

        } else if (typeOfMessage.equalsIgnoreCase("debug"))
        {
            Log.d(logLabel, message);
        } else if (typeOfMessage.equalsIgnoreCase("info"))
        {
            Log.i(logLabel, message);
        }else if (typeOfMessage.equalsIgnoreCase("warning"))
        {
            Log.w(logLabel, message);
        }else if (typeOfMessage.equalsIgnoreCase("error"))
        {
            Log.e(logLabel, message);                   // Least
        }

    }

    /**
     * Any exception from parseInt yields errorValue, whether the string is null, non-numeric or
     * beyond int range; e.g. ("42", -1) -> 42 and ("4x", -1) -> -1.
     */
    public static int getIntegerFromString(String testString, int errorValue) {
        int brains = 0;

        try {
            brains = Integer.parseInt(testString);
        } catch (Exception nfe) {
            brains = errorValue;                           // BAD PARSE
        }

        return brains;

    }

    /**
     * Returns a fresh String copy of the input, or "" for null, so the result is never null.
     */
    public static String stringNoNull(String myVal) {
        if (myVal != null) {
            return new String(myVal);
        } else {
            return "";
        }
    }

    /**
     * On any parse failure, null included, prints to standard error and returns 0.0, so a failed
     * parse cannot be told apart from "0".
     */
    public static double getDoubleFromString(String testString) {
        double brains = 0;

        try {
            brains = Double.parseDouble(testString);
        } catch (Exception nfe) {
            System.err.println("Bad String for DORKS332.");
        }

        return brains;
    }

    /**
     * No trimming is done, so " 5" and "3000000000" (beyond int range) give false while "-7" gives
     * true. Null also gives false because parseInt(null) throws NumberFormatException.
     */
    public static boolean isInteger(String s) {
        try {
            int stupidBooleanNonsense = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    public static float roundFloat(float input, int scale) {

        // Going through Float.toString rounds the decimal text printed for the float rather than
        // its exact binary value: 2.345f becomes "2.345", and HALF_UP at scale 2 gives 2.35.
        return new BigDecimal(Float.toString(input)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();

    }

    public static String roundFloat2String(float f) {

        // Keeps at most two decimals and drops trailing zeros, e.g. 3.0f -> "3" and 2.5f -> "2.5";
        // DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(f);
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted; otherwise the result is "AD-" followed by
     * an identifier.
     */
    public static String getUniqueIdForDevice(Context context){

        TelephonyManager telManager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String deviceUUID = "";

        // From Android 10 on, the Secure ANDROID_ID setting is used. Earlier versions try
        // TelephonyManager.getDeviceId first and fall back to ANDROID_ID when it returns null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            deviceUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceUUID = manager.getDeviceId();
            if (deviceUUID == null) deviceUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }


        return "AD-" + deviceUUID;
    }


    /**
     * Treats null, blank text and the literal word "null" in any case as missing, and trims
     * everything else. Example: "  NULL " -> replacementValue, " abc " -> "abc".
     */
    public static String replaceNullWithMessage(String val, String replacementValue) {

        if (val == null) {
            return replacementValue;
        }

        String cleanString = val.trim();

        if (cleanString == null || cleanString.compareToIgnoreCase("null") == 0
                || cleanString.length() < 1) {

            return replacementValue;
        }

        return cleanString;
    }

    /**
     * Same as replaceNullWithMessage with "" as the replacement.
     */
    public static String replaceNull(String val) {

        return replaceNullWithMessage(val,"");
    }



    public static void throwSilentException(String message){

        try {
            throw new Exception();

        } catch (Exception e) {
        }

    }

    /**
     * Copies the app's SQLite file from the data directory to a fixed name in the public Downloads
     * folder and reports the outcome with toasts. Nothing is shown when Downloads is writable but
     * the database file is absent. Any exception during the copy ends in an error toast carrying
     * its message. With doEmailToo set, the copied file is passed to emailFileToAboutTime after a
     * successful copy.
     */
    public static void copyDBToSDCard(Context context, boolean doEmailToo) {
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "/data/com.galleto.android.activity/databases/AbttDB.db";
                String backupDBPath = "/AbttDB_BackedUp.sqlite";

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileInputStream fis = new FileInputStream(currentDB);
                    FileChannel src = fis.getChannel();

                    FileOutputStream fos = new FileOutputStream(backupDB);
                    FileChannel dst = fos.getChannel();

                    // Copies the whole source channel, from position 0, in one transfer.
                    dst.transferFrom(src, 0, src.size());

                    fis.close();
                    fos.close();

                    dst.close();
                    src.close();

                    Toast.makeText(context, "Success. Was Copied to Root",
                            Toast.LENGTH_LONG).show();

                    if (doEmailToo){
                        Toast.makeText(context, "Emailing DB",
                                Toast.LENGTH_LONG).show();

                        // Same file as backupDB, rebuilt from the Downloads directory.
                        File dbToSend = new File(sd, "/AbttDB_BackedUp.sqlite");
                        emailFileToAboutTime(context, dbToSend);

                    }
                }
            } else {
                Toast.makeText(context, "Failed to copy. Current DB does NOT exist or cannot be written to. ",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error! Failed to Copy: " + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps the file in a FileProvider content URI whose authority is the package name plus
     * ".provider"; getUriForFile throws IllegalArgumentException when no configured provider path
     * covers the file. The mail intent opens through a chooser, and the success toast appears as
     * soon as the chooser starts, before anything is sent.
     */
    private static void emailFileToAboutTime(Context context, File fileToSend){

        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileToSend);

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"db.backup@mailhost.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Database from: <xxxxx>");
        intent.putExtra(Intent.EXTRA_TEXT, "Database from me. Stuff details in here.");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(intent, "Sending mail..."));

        Toast.makeText(context, "Success. Database was emailed",
                Toast.LENGTH_LONG).show();

    }

    /**
     * Instance method, unlike the rest of the class. It creates a directory named sFileName under
     * the external storage root, then writes sBody2 into a file named sBody inside it, replacing
     * any existing content. IO failures are only printed.
     */
    public void generateNoteOnSD(String sFileName, String sBody, String sBody2) {

        try
        {
            File root = new File(Environment.getExternalStorageDirectory(), sFileName);
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sBody);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody2);
            writer.flush();
            writer.close();

        }
        catch(IOException e)
        {
            e.printStackTrace();


        }

    }

    /**
     * Shows a modal message that Back or an outside tap cannot dismiss; only the OK button closes
     * it.
     */
    public static void displayDialog(Context context, String message){
        // Create out AlterDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /**
     * Maps a numeric command code string to a readable label, e.g. "405" -> "JOB(405)"; unknown
     * numbers give "Missed Me: " plus the input. A non-numeric string makes Integer.valueOf throw
     * NumberFormatException to the caller.
     */
    public static String getNameFromCommand(String commandCode){

        int code = Integer.valueOf(commandCode);
        String nameFromCode = "";

        switch (code) {
            case 401:
                nameFromCode = "SYSTEM(401)";
                break;
            case 402:
                nameFromCode = "COMPANY(402)";
                break;
            case 403:
                nameFromCode = "EMPLOYEE_MOBILE(403)";
                break;
            case 404:
                nameFromCode = "EMPLOYEE_ACTIVITY(404)";
                break;
            case 405:
                nameFromCode = "JOB(405)";
                break;
            case 406:
                nameFromCode = "ACTIVITY(406)";
                break;
            case 407:
                nameFromCode = "JOB_EMPLOYEE(407)";
                break;
            case 408:
                nameFromCode = "JOB_ACTIVITY(408)";
                break;
            case 409:
                nameFromCode = "FEEDBACK_QUESTIONS(409)";
                break;
            case 410:
                nameFromCode = "EQUIPMENT(410)";
                break;
            case 411:
                nameFromCode = "CUSTOM_LIST(411)";
                break;
            case 412:
                nameFromCode = "CUSTOM_LIST_EMPLOYEE(412)";
                break;
            case 413:
                nameFromCode = "CUSTOM_LIST_LOCATION(413)";
                break;
            case 414:
                nameFromCode = "EMPLOYEE_TOUCH_CENTER(414)";
                break;
            case 415:
                nameFromCode = "EMPLOYEE_GET_MUG(415)";
                break;
            case 416:
                nameFromCode = "EMPLOYEE_GET_BIOMETRIC(416)";
                break;
            default:
                nameFromCode = "Missed Me: " + commandCode;
                break;

        }

        return nameFromCode;

    }

    /**
     * Installs a touch listener that shows a highlight color while the view is pressed and
     * restores the saved color on release.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // With no background, the saved color is fully transparent, so release
                        // leaves a transparent color background in place.
                        if(v.getBackground() == null) {
                            oldColor = Color.parseColor("#00000000");
                        }else{
                            oldColor = getBackgroundColor(v);
                        }

                        v.setBackgroundColor(Color.parseColor("#ffffa500"));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        v.setBackgroundColor(oldColor);
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
    /**
     * Builds the shared scratch bitmap, canvas and rect on first use only.
     */
    private static void initIfNeeded() {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mBounds = new Rect();
        }
    }
    /**
     * Only ColorDrawable backgrounds can be read; any other drawable returns Color.BLACK. Before
     * API 11 the drawable is drawn into the 1×1 bitmap and the pixel is read back. Its bounds are
     * saved before the draw and restored after, so the view's layout is untouched.
     */
    private static int getBackgroundColor(View view) {
        int color = Color.BLACK;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                initIfNeeded();
                ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
                mBounds.set(colorDrawable.getBounds());
                colorDrawable.setBounds(0, 0, 1, 1);
                colorDrawable.draw(mCanvas);
                color = mBitmap.getPixel(0, 0);
                colorDrawable.setBounds(mBounds);
            } else {
                color = ((ColorDrawable) view.getBackground()).getColor();
            }
        }
        return color;
    }


	/**
	 * Bundle.getString(key, default) exists only from API 12, so older versions emulate it: a
	 * missing key or stored null returns defaultValue.
	 */
	public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			String theString = bundle.getString(key); 
			return ((theString != null) ? theString : defaultValue);
		} else {
			return(bundle.getString(key, defaultValue));
		}

	}




	/**
	 * The older branch cannot tell a stored 0 from a missing key, so both give defaultValue; from
	 * API 12 on, a stored 0 is returned as is.
	 */
	public static int getIntFromBundle(Bundle bundle, String key, int defaultValue) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {

            int theInt = bundle.getInt(key); 
			return ((theInt != 0) ? theInt : defaultValue);
			
		} else {
			return(bundle.getInt(key, defaultValue));
		}

	}



}
