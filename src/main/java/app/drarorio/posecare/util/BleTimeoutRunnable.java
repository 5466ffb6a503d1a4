/*
 * Shows a short toast with the command-timeout string each time it runs, and carries a repeat
 * count that is held in a static field.
 */
package app.drarorio.posecare.util;

import android.content.Context;
import android.widget.Toast;

import app.drarorio.posecare.R;

public class BleTimeoutRunnable implements Runnable {
    private static final String TAG = BleTimeoutRunnable.class.getSimpleName();
    private Context mContext;
    /**
     * Static, so every instance shares one count, and constructing any new instance resets it to
     * zero.
     */
    public static int repeat = 0;

    public BleTimeoutRunnable(Context context) {
        repeat = 0;
        mContext = context;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, R.string.ble_cmd_timeout_toast, Toast.LENGTH_SHORT).show();
    }

    public void setRepeatTime(int time){
        repeat = time;
    }
    public int getRepeatTime(){
        return repeat;
    }
}
