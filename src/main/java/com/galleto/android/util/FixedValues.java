package com.galleto.android.util;

import com.galleto.android.http.common.CE;

/**
 * Fixed values shared by the screens: the sync center version the feature gates compare with,
 * and the user commands sent to the HTTP sync service.
 */
public class FixedValues
{
	/**
	 * Version of the sync center this build works with. Screens compare it with 24 and 28 to
	 * turn on custom list and forms features.
	 */
	public static final int SYNC_CENTER_VERSION = 28;

	/**
	 * Sent as "userAction" to the HTTP sync service; the reply's "userCommand" is compared with
	 * the same CE codes.
	 */
	public static final int TEST_SERVER_CONNECTION = CE.Commands.TEST_SERVER_CONNECTION.getValue();
	/**
	 * Both values come from CE, so the code sent as "userAction" matches the "userCommand"
	 * compared in the reply.
	 */
	public static final int VALIDATE_EXISTING_CREW = CE.Commands.VALIDATE_EXISTING_CREW.getValue();
}
