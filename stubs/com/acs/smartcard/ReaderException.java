/*
 * Stand-in for the ACS smart-card reader library (com.acs.smartcard), which no registry reached by
 * this build serves and whose device cannot be had here. Own code written from the app's callers.
 * The checked exception the simulated reader throws when a call cannot be served (reader not
 * open, no card, card not powered, buffer too small).
 */
package com.acs.smartcard;

public class ReaderException extends Exception {

	public ReaderException(String message) {
		super(message);
	}
}
