/*
 * Forwards each info, error and debug call, tag and message unchanged, to android.util.Log at the
 * matching priority.
 */
package app.drarorio.posecare.util;

import android.util.Log;

/**
 * Logger over android.util.Log.
 */
public class AndroidLogger implements Logger {

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
