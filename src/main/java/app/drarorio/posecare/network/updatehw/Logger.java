package app.drarorio.posecare.network.updatehw;

import android.util.Log;

import app.drarorio.posecare.util.AppUtils;

/**
 * Static log of the firmware update. datalog writes a time-stamped line of the data log.
 */
public class Logger {
	private static final String TAG = "OTA";
	private static final String DATA_LOG_TAG = "OTADataLog";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void datalog(String message) {
		Log.i(DATA_LOG_TAG, AppUtils.GetTimeandDate() + message);
	}
}
