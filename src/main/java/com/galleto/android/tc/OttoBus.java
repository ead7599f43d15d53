/*
 * One Otto bus for the whole process. ThreadEnforcer.MAIN rejects calls made off the main thread.
 */
package com.galleto.android.tc;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class OttoBus {
	private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);
	public static Bus getInstance() {
		return BUS;
	}
	private OttoBus(){}
}
