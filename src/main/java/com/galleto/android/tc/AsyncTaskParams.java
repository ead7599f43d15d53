/*
 * One parameter bundle shared by the reader tasks, each of which reads only params[0] and the
 * fields it needs.
 */
package com.galleto.android.tc;

import android.hardware.usb.UsbDevice;

import com.acs.smartcard.Reader;

public class AsyncTaskParams {
    public UsbDevice usbDevice;
    public Reader    mReader;
    public int       slotNum;
    public int       preferredProtocols;
    /**
     * TransmitTask sends through transmit when this is negative and through control otherwise,
     * while PowerTask passes it to power.
     */
    public int       controlCode;
    public String    commandString;
    public String source = new String("");
}
