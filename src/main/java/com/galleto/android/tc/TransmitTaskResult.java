/*
 * Bus event carrying one text line from a reader task, together with the source tag of the call
 * that started it. PowerTask always tags its events "PowerTask".
 */
package com.galleto.android.tc;

public class TransmitTaskResult {
	private  String strResult;
	public String source;
	
	public TransmitTaskResult(String strResult, String source) {
		this.strResult = strResult;
		this.source = source;
	}
	
	public String getStringResult() {
		return strResult;
	}
	
	public String  getSourceOfCall()
	{
		return source;
	}
}
