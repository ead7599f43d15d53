package com.galleto.android.tc;

import android.app.Activity;
import android.content.Intent;

/**
 * Barcode scan helper for the asset and equipment screens. Hands on to the ZXing integration
 * library: initiateScan sends the scan intent to a scanner app (or offers to install one) and
 * the scanned text comes back to the calling Activity's onActivityResult with REQUEST_CODE.
 */
public class IntentIntegrator {
	/**
	 * This is the same value as ZXing's, so onActivityResult can match results from either class.
	 */
	public static final int REQUEST_CODE = com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE;

	/**
	 * One ZXing integrator per Activity; results go to that Activity.
	 */
	private final com.google.zxing.integration.android.IntentIntegrator integrator;

	public IntentIntegrator(Activity activity) {
		this.integrator = new com.google.zxing.integration.android.IntentIntegrator(activity);
	}

	public void addExtra(String key, Object value) {
		// Extras are added to the scan intent, so set them before initiateScan.
		integrator.addExtra(key, value);
	}

	public void initiateScan() {
		integrator.initiateScan();
	}

	/**
	 * Returns null when the request code is not REQUEST_CODE; otherwise a result whose contents
	 * are null when the scan was cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return (result == null) ? null : new IntentResult(result);
	}
}
