package app.drarorio.posecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7: the home page's menu_switch lists the settings screens and opens the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Launcher, then the home page of a later run; the home page is returned. */
    static PosesShowHomePageActivity home() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_load", false).commit();
        return Robolectric.buildActivity(PosesShowHomePageActivity.class, StartTest.launch()).setup().get();
    }

    /** menu_switch, then item {@code item} of the settings dialog: the intent it starts. */
    static Intent choose(Activity home, int item) {
        home.findViewById(R.id.menu_switch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuOpensEachSettingsScreen() {
        StartTest.serveBleService();
        PosesShowHomePageActivity home = home();
        Class<?>[] screens = {DevConnectListActivity.class, PoseCalibrationActivity.class};
        int[] views = {R.id.listView_ble_devices, R.id.btn_start_calibrate};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = choose(home, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertNotNull(screen.findViewById(views[i]));
        }
        assertEquals(screens.length, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }
}
