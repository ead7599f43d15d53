/*
 * Carries the bytes returned by power, or the exception thrown, from PowerTask's background step
 * to onPostExecute.
 */
package com.galleto.android.tc;

public class PowerTaskResult {
	public String result;
	public byte[] atr;
	public Exception e;
	
	public PowerTaskResult(String strResult) {
		this.result = strResult;
	}
	
}
