package app.drarorio.posecare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.util.CurrentWindowInfo;
import app.drarorio.posecare.view.StringManager;

/**
 * Navigation helper of a BasePhilmActivity: opens the settings screens.
 */
public class Display {

    private static final Class<?>[] SETTINGS_SCREENS = {
            DevConnectListActivity.class, PoseCalibrationActivity.class,
            SoundsSettingsActivity.class, AboutActivity.class
    };

    private final Activity mActivity;

    public Display(Activity activity) {
        mActivity = activity;
    }

    /**
     * Lists the settings screens and opens the one chosen.
     */
    public void showSettingsMenu() {
        String[] titles = {
                mActivity.getString(StringManager.getStringResId(MainController.SideMenuItem.DEVICESETTINGS)),
                mActivity.getString(StringManager.getStringResId(MainController.SideMenuItem.POSE)),
                mActivity.getString(StringManager.getStringResId(MainController.SideMenuItem.REMIND)),
                mActivity.getString(R.string.menu_about)
        };
        new AlertDialog.Builder(mActivity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(mActivity, SETTINGS_SCREENS[which]));
                    }
                })
                .show();
    }

    /**
     * Fills the four pose slots with the lean times (forward, back, left, right) of the window the
     * timeline shows; every scene shows those four directions.
     */
    public void getPoseTimeDescp(String[] poseTime, int scene) {
        CurrentWindowInfo info = WRApplication.curWinInfo;
        int[] times = {info.err_f_time, info.err_b_time, info.err_l_time, info.err_r_time};
        for (int i = 0; i < poseTime.length && i < times.length; i++) {
            poseTime[i] = times[i] + mActivity.getString(R.string.error_time_description);
        }
    }
}
