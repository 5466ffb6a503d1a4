package app.drarorio.posecare.network.updatehw;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.drarorio.posecare.R;
import app.drarorio.posecare.SettingsTest;
import app.drarorio.posecare.ShadowSandboxDrawableInflater;
import app.drarorio.posecare.network.AppUpdateTest;
import app.drarorio.posecare.stubs.sensor.SensorBootloader;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** J15: a downloaded .cyacd image is written row by row into the sensor's bootloader over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxDrawableInflater.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServer() {
        AppUpdateTest.server.stop();
    }

    /** From the app's start: the home page syncs with the sensor, then the About page's firmware update. */
    private void update(String name, String image) throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        SensorBootloader.arrayId = 1;
        AppUpdateTest.serve(folder.getRoot(), name, image.getBytes(StandardCharsets.US_ASCII));
        assertEquals("Ver 12", AppUpdateTest.tap(home, "update_hw").getSummary());
        AppUpdateTest.awaitDialog("版本更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theImageIsWrittenIntoTheBootloaderRowByRow() throws Exception {
        update("sensor-1.3-3.cyacd", CyacdTest.cyacd(0x10, 3, 256));
        String success = RuntimeEnvironment.getApplication().getString(R.string.hw_update_success_tip);
        until(() -> ShadowToast.showedToast(success));
        assertFalse("no error dialog", ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(SensorBootloader.exited);
        assertEquals(3, SensorBootloader.rows.size());
        for (OTAFlashRowModel row : new CustomFileReader(folder.getRoot() + "/updates/sensor-1.3-3.cyacd").readDataLines()) {
            assertArrayEquals(row.mData, SensorBootloader.rows.get(Integer.parseInt(row.mRowNo, 16)));
        }
    }

    @Test
    public void anImageWhoseCompileCodeIsNotNewerIsNotOffered() throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        AppUpdateTest.serve(folder.getRoot(), "sensor-1.1-1.cyacd", CyacdTest.cyacd(0x10, 1, 256).getBytes(StandardCharsets.US_ASCII));
        AppUpdateTest.tap(home, "update_hw");
        until(() -> ShadowToast.showedToast("当前版本是最新版。"));
    }

    @Test
    public void aRowTheBootloaderRefusesEndsInTheErrorDialog() throws Exception {
        update("sensor-1.4-4.cyacd", CyacdTest.cyacd(0x10, 2, 256) + CyacdTest.cyacd(0x12, 1, 128).split("\n")[1] + "\n");
        String error = RuntimeEnvironment.getApplication().getString(R.string.alert_message_ota_error);
        until(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(error);
        });
        assertEquals(2, SensorBootloader.rows.size());
    }
}
