/*
 * Shows a full-screen splash for 1.5 seconds, then opens the guide screen on the first launch or
 * the home page on later ones. The first-launch flag in the default shared preferences is cleared
 * before the delay starts, so a launch that is closed during the splash still counts as the first.
 * Both targets start in a new, cleared task, which removes this splash from the back stack.
 */
package app.drarorio.posecare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public class WelcomeActivity extends ActionBarActivity {

    private static final String TAG = "WelcomeActivity";

    private static final String FIRST_LOAD_KEY = "first_load";

    private Context mContext;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the activity; the user is only told
        // with a toast, and the splash then runs as usual.
        if (savedInstanceState != null) {
            Log.i(TAG,
                    "jdoe, onCreate() the app had been recycled and restart now =============> ");
            Toast.makeText(this, getResources().getString(R.string.app_recycle_tip), Toast.LENGTH_SHORT).show();
        }
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        mContext = this;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing key means first launch.
        boolean firstLoad = sp.getBoolean(FIRST_LOAD_KEY, true);
        if (firstLoad) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FIRST_LOAD_KEY, false);
            // apply writes to disk asynchronously but updates the in-memory value at once, so a
            // later read in this process already sees false.
            editor.apply();
            // A Handler created here is bound to the main looper, so the delayed Runnable runs on
            // the UI thread.
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent intent = new Intent(mContext, GuideDevActivity.class);
                    // start in a fresh task, clearing the existing one
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            }, 1500);
        } else {
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent intent = new Intent(mContext, PosesShowHomePageActivity.class);
                    // start in a fresh task, clearing the existing one
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            }, 1500);

        }
    }

    @Override
    public void finish() {

        super.finish();
    }
}
