/*
 * Resolves scratch directories for each media type under the app's private data directory,
 * creating them when needed. It also converts a colour temperature into camera2 white-balance
 * channel gains.
 */
package com.galleto.android.util;

import android.content.Context;
import android.hardware.camera2.params.RggbChannelVector;
import android.widget.Toast;

import java.io.File;

public class UtilsMediaFile 
{
	public enum MediaType
	{
		MediaTypePhoto,
		MediaTypePhotoFXP,
		MediaTypeVideoFXP,
	}
	
	//Returns the directory, or null on failure
	public static File getMediaFileDir(Context context, MediaType type)
	{
		// Failures show a toast before null is returned.
		return getMediaFileDir(context, type, false);
	}
	
    /**
     * Returns null when mkdirs fails, with a toast unless silentFail is set. A directory that
     * already exists is returned as it is.
     */
    public static File getMediaFileDir(Context context, MediaType type, boolean silentFail)
    {
    	File dir = null;

    	switch(type)
    	{
    		case MediaTypePhoto:         dir = new File(context.getApplicationInfo().dataDir, "temp_photo_abtt"); break;
    		case MediaTypePhotoFXP:      dir = new File(context.getApplicationInfo().dataDir, "temp_photo_fxp");  break;
    		case MediaTypeVideoFXP:      dir = new File(context.getApplicationInfo().dataDir, "temp_video_fxp");  break;
    	}
    	
    	if (dir == null)
    	{
    		if(Is.NOT(silentFail))
    			Toast.makeText(context, "Failed to create file! Err: DF3", Toast.LENGTH_LONG).show();
            return null;    	
    	}

    	if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
            	if(Is.NOT(silentFail))
            		Toast.makeText(context, "Failed to create file!  Err: DF4", Toast.LENGTH_LONG).show();
                return null;
            }
        }

        return dir;
    }
    
	public static RggbChannelVector colorTemperature(int Kelvin)
	{
	    // Integer division happens before the float conversion, so 6550 K becomes 65.
	    float temperature = Kelvin / 100;

	    float red;
	    float green;
	    float blue;

	    //Calculate red
	    if (temperature <= 66) 
	    {
	        red = 255;
	    } 
	    else 
	    {
	        red = temperature - 60;
	        red =  (float) (329.698727446 * (Math.pow( (double)red, -0.1332047592  )));

	        if (red < 0) 
	        {
	            red = 0;
	        }
	        if (red > 255) 
	        {
	            red = 255;
	        }      
	    }


	    //Calculate green
	    if (temperature <= 66) 
	    {
	        green = temperature;

	        green = (float) (99.4708025861 * Math.log(green) - 161.1195681661);

	        if (green < 0) 
	        {
	            green = 0;
	        }
	        if (green > 255) 
	        {
	            green = 255;
	        }
	    } 
	    else 
	    {
	        green = temperature - 60;

	        green = (float) (288.1221695283 * (Math.pow((double)green, -0.0755148492)));

	        if (green < 0) 
	        {
	            green = 0;
	        }
	        if (green > 255) 
	        {
	            green = 255;
	        }
	    }

	    //calculate blue
	    if (temperature >= 66) 
	    {
	        blue = 255;
	    } 
	    else if (temperature <= 19) 
	    {
	        blue = 0;
	    } 
	    else 
	    {
	        blue = temperature - 10;

	        blue = (float) (138.5177312231 * Math.log(blue) - 305.0447927307);

	        if (blue < 0) 
	        {
	            blue = 0;
	        }
	        if (blue > 255) 
	        {
	            blue = 255;
	        }
	    }


	    // Red and blue gains range over 0..2 and green over 0..1. 6500 K gives about (2.0, 1.0,
	    // 1.0, 1.96), with green filling both green slots.
	    float r = red / 255f * 2;
	    float g = green / 255f;
	    float b = blue / 255f * 2;

	    RggbChannelVector simulated = new RggbChannelVector(r, g, g, b);
	    return simulated;
	}

}
