/*
 * Serves both as SetProtocolTask's background outcome and as the message event that the task
 * posts.
 */
package com.galleto.android.tc;

public class SetProtocolTaskResult {
	private String strResult;
	public int activeProtocol;
	public Exception e;
	
	public SetProtocolTaskResult(String strResult) {
		this.strResult = strResult;
	}
	
	public String getResult() {
		return strResult;
	}
}
