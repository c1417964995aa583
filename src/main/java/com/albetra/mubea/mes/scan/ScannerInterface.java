/*
 * Sends broadcasts for the device's scan service to act on: one sets the output mode, carried as
 * the int extra "mode", and one locks the scan key. Each method only broadcasts through the
 * context it was given and keeps no state.
 */
package com.albetra.mubea.mes.scan;

import android.content.Context;
import android.content.Intent;

/** Drives the device's scan service by broadcasts. */
public class ScannerInterface {

	static final String OUTPUT_MODE_ACTION = "android.intent.action.SCANOUTPUTMODE";
	static final String LOCK_SCAN_KEY_ACTION = "android.intent.action.SCANKEYLOCK";

	private final Context mContext;

	public ScannerInterface(Context context) {
		mContext = context;
	}

	public void setOutputMode(int mode) {
		mContext.sendBroadcast(new Intent(OUTPUT_MODE_ACTION).putExtra("mode", mode));
	}

	public void lockScanKey() {
		mContext.sendBroadcast(new Intent(LOCK_SCAN_KEY_ACTION));
	}
}
