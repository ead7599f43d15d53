/*
 * Bus event from OpenTask, where true means the open threw nothing.
 */
package com.galleto.android.tc;

public class OpenTaskResult {
	private boolean strResult;
	
	public OpenTaskResult(boolean strResult) {
		this.strResult = strResult;
	}
	
	public boolean getResult() {
		return strResult;
	}
}
