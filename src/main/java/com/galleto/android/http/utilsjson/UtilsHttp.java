/*
 * Static helpers for HTTP work, with no shared state: one reads the app's version code from the
 * package manager, one gzips a byte array and one inflates gzipped bytes back into text.
 * Compression writes raw bytes, while unzipFile decodes with the platform default charset through
 * InputStreamReader, so text round-trips only when both sides agree on that charset.
 */
package com.galleto.android.http.utilsjson;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

public class UtilsHttp {
	
	
	/**
	 * Returns the version code as text, for example "42", or "0" when the package manager cannot
	 * find this package, because that exception is swallowed.
	 */
	public static String getApplicationCodeVersion(Context context){		
		String result = "0";		
		
		try {
			result = String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			
		} catch (NumberFormatException e) {
			result = "0";
		}
		return result;
	}
	//TODO stub right now
	public static byte [] getAllDataTablesForUpload(){
		try {
			return "LALALALLALALALALALLALALA".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte [] gzipBtyeArrayString(byte[] contents ){
		byte [] result = null;
		GZIPOutputStream gzos = null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try {
	        // The GZIP header goes into baos here, but the trailer is written only when the stream
	        // is closed.
	        gzos = new GZIPOutputStream(baos);
	        gzos.write(contents);
	    } catch (IOException e) {
	        // return whatever was compressed so far
	    } finally {
	        // Closing finishes the deflater and writes the trailer, so it must happen before
	        // toByteArray. An empty input still yields a complete, valid gzip stream.
	        if (gzos != null) try { gzos.close(); } catch (IOException ignore) {}
	    }
	    // If write failed, this returns whatever reached baos before the failure, which may not be
	    // a complete gzip stream.
	    result = baos.toByteArray();
	    
		return result;		
	}
	
	/**
	 * Decompresses a gzip byte array into one string and lets any IOException other than a bad
	 * header reach the caller.
	 */
	public static String unzipFile( byte[] byteArray) throws IOException{
		StringBuilder result = new StringBuilder();
		 
		 ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		 GZIPInputStream gzis;
		 try{
		 // A non-gzip header makes the constructor throw ZipException, which becomes an empty
		 // result. An empty array instead throws EOFException, which propagates.
		 gzis = new GZIPInputStream(bais);}
		 catch(ZipException e){			 		 		
			 return "";
		 }
		 InputStreamReader reader = new InputStreamReader(gzis);
		 BufferedReader in = new BufferedReader(reader);
		 String read;		 			
		 // readLine drops line terminators, so compressed "a\nb" comes back as "ab".
		 while ((read = in.readLine()) != null) {
		        result.append(read);
		    }
		 
			 return result.toString();		
		  
	}
}
