// Stand-in for the handheld's platform device settings: each call is logged under the tag DeviceManager.
package android.device;

import android.os.Build;
import android.util.Log;

public class DeviceManager {

	private static final String TAG = "DeviceManager";

	public void enableHomeKey(boolean enable) {
		Log.i(TAG, "enableHomeKey " + enable);
	}

	public void enableStatusBar(boolean enable) {
		Log.i(TAG, "enableStatusBar " + enable);
	}

	public String getDeviceId() {
		Log.i(TAG, "getDeviceId");
		return Build.getSerial();
	}

	public void setCurrentTime(long milliseconds) {
		Log.i(TAG, "setCurrentTime " + milliseconds);
	}
}
