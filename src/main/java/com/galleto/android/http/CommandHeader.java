/*
 * Holds the fields of one sync command header: the command id, account number, clock type and four
 * version numbers, all fixed once the constructor runs.
 */
package com.galleto.android.http;

/**
 * The uniform command header for sync, holding the command id, account number,
 * clock type and version numbers.
 * 
 */
public class CommandHeader {
	
	private short commandId;
	private short accountNumLength;
	private byte[] accountNum;
	private short clockType;
	private short majorVersionNum;
	private short minorVersionNum;
	private short buildVersionNum;
	private short revisionVersionNum;
	
	// Server Version #s
	public static final short MAJOR_VERSION=3;
	public static final short MINOR_VERSION=1;
	public static final short BUILD_VERSION=1;
	
	public CommandHeader(short commandId, String accountNumber, short clockType, short majorVersionNum, 
						 short minorVersionNum, short buildVersionNum,short revisionVersionNum)
	{
		this.commandId=commandId;
		// The length is the string's character count. It is kept whole even when the account
		// number is longer than the 32 bytes stored below.
		this.accountNumLength=(short) accountNumber.length();
		// The buffer is always 32 bytes. For "ABC", bytes 0 to 2 hold the text and bytes 3 to 31
		// stay zero.
		this.accountNum=new byte[32];
		
		// Place up to 32 bytes for Acct number
		if(accountNumLength>0)
		{
			for(int i=0;i<accountNumLength && i<32;i++)
			{
				this.accountNum[i]=accountNumber.getBytes()[i];
			}
		}
		
		this.clockType=clockType;
		this.majorVersionNum=majorVersionNum;
		this.minorVersionNum=minorVersionNum;
		this.buildVersionNum=buildVersionNum;
		this.revisionVersionNum=revisionVersionNum;
		
	}
	
	public short getCommandId() {
		return commandId;
	}


	public short getAccountNumLength() {
		return accountNumLength;
	}


	public byte[] getAccountNum() {
		return accountNum;
	}


	public short getClockType() {
		return clockType;
	}


	public short getMajorVersionNum() {
		return majorVersionNum;
	}


	public short getMinorVersionNum() {
		return minorVersionNum;
	}


	public short getBuildVersionNum() {
		return buildVersionNum;
	}



	public short getRevisionVersionNum() {
		return revisionVersionNum;
	}
	
}
