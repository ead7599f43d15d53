package com.galleto.android.tc;

/**
 * Result of a barcode scan, as given by IntentIntegrator.parseActivityResult.
 */
public class IntentResult {
	private final com.google.zxing.integration.android.IntentResult result;

	/**
	 * Only parseActivityResult creates these, and only with a non-null result.
	 */
	IntentResult(com.google.zxing.integration.android.IntentResult result) {
		this.result = result;
	}

	/**
	 * The scanned text, or null when the scan was cancelled.
	 */
	public String getContents() {
		return result.getContents();
	}
}
