/*
 * Starts two screens directly and checks that their views exist. The hardware update screen must
 * show its toolbar and progress view. The OTA launcher is given a file path and name as extras; it
 * must show its own fragment plus the firmware upgrade fragment.
 */
package app.drarorio.posecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drarorio.posecare.network.updatehw.OTAFirmwareUpgradeFragment;
import app.drarorio.posecare.network.updatehw.OTALauncherActivity;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** The screens nothing opens start from an explicit intent and show their views. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void updateHwScreenShowsToolbarAndProgress() {
        UpdateHwActivity activity = Robolectric.buildActivity(UpdateHwActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.update_hw_toolbar));
        assertNotNull(activity.findViewById(R.id.spring_progress_view));
    }

    @Test
    public void otaLauncherBindsTheServiceAndShowsTheUpgradePage() {
        SensorStandIn.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTALauncherActivity.class)
                .putExtra("ARRAYLIST_SELECTED_FILE_PATHS", "/sdcard/fw.cyacd")
                .putExtra("ARRAYLIST_SELECTED_FILE_NAMES", "fw.cyacd");
        OTALauncherActivity activity = Robolectric.buildActivity(OTALauncherActivity.class, intent).setup().get();
        // Idling lets the service binding and the fragment transactions finish.
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes from the ARRAYLIST_SELECTED_FILE_NAMES extra.
        assertEquals("fw.cyacd", activity.getFileName());
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag("ota_launcher").getView());
        // The fragment tagged with the ota_upgrade string must be the firmware upgrade fragment
        // and must have a view.
        assertTrue(fm.findFragmentByTag(activity.getString(R.string.ota_upgrade)) instanceof OTAFirmwareUpgradeFragment);
        assertNotNull(fm.findFragmentByTag(activity.getString(R.string.ota_upgrade)).getView());
    }
}
