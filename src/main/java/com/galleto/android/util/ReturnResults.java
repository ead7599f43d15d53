/*
 * Pairs a response string with a success flag in public, mutable fields.
 */
package com.galleto.android.util;

public class ReturnResults {
	
	public String response;
	public boolean isSuccessful;
	
	public ReturnResults(String response, boolean isSuccessful)
	{
		this.response = response;
		this.isSuccessful = isSuccessful;
	}
	
}
