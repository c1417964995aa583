// Stand-in for the handheld's platform barcode scanner: each call is logged under the tag ScanManager.
package android.device;

import android.util.Log;

public class ScanManager {

	private static final String TAG = "ScanManager";

	public void openScanner() {
		Log.i(TAG, "openScanner");
	}

	public void closeScanner() {
		Log.i(TAG, "closeScanner");
	}

	public void switchOutputMode(int mode) {
		Log.i(TAG, "switchOutputMode " + mode);
	}

	public void startDecode() {
		Log.i(TAG, "startDecode");
	}

	public void stopDecode() {
		Log.i(TAG, "stopDecode");
	}
}
