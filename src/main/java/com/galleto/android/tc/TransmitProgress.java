/*
 * One command and response exchange, handed from TransmitTask's background loop to
 * onProgressUpdate.
 */
package com.galleto.android.tc;

public class TransmitProgress {
	public Exception e;
	public byte[] command;
	public int commandLength;
	public byte[] response;
	public int responseLength;
	public int controlCode;
	
	
}
