/*
 * Logs any uncaught exception with the thread and package name before passing it to whatever
 * default handler was installed earlier. init must run first, because it stores the context used
 * in the log line and the earlier handler. Its identity check means a repeat call keeps the first
 * saved handler instead of saving this handler as its own predecessor.
 */
package app.drarorio.posecare.util;

import android.content.Context;
import android.util.Log;

/**
 * The process's default uncaught-exception handler: logs the crash, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + mContext.getPackageName(), ex);
        if (mDefaultHandler != null) {
            // Passing the exception on lets the earlier handler's crash behaviour run; with no
            // earlier handler, the exception is only logged.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
