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
import android.app.Instrumentation;
import android.os.Looper;
import android.preference.Preference;

import androidx.test.platform.app.InstrumentationRegistry;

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
import java.time.Duration;

import app.drarorio.posecare.AboutActivity;
import app.drarorio.posecare.R;
import app.drarorio.posecare.SettingsTest;
import app.drarorio.posecare.ShadowSandboxDrawableInflater;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.AppUpdateTest;
import app.drarorio.posecare.stubs.sensor.SensorBootloader;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** A downloaded .cyacd image is written row by row into the sensor's bootloader over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxDrawableInflater.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServer() {
        // Stops the server that AppUpdateTest.serve started in this test.
        AppUpdateTest.server.stop();
    }

    /** From the app's start: the home page syncs with the sensor, then the About page's firmware update. */
    private AboutActivity update(String name, String image) throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        // Matches the array id 1 that cyacd writes into every row.
        SensorBootloader.arrayId = 1;
        SensorBootloader.firstRow = 0;
        AppUpdateTest.serve(folder.getRoot(), name, image.getBytes(StandardCharsets.US_ASCII));
        Preference entry = AppUpdateTest.tap(home, "update_hw");
        assertEquals("Ver 12", entry.getSummary());
        AppUpdateTest.awaitDialog("版本更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The entry's context is the About page, returned so a test can end it.
        return (AboutActivity) entry.getContext();
    }

    @Test
    public void theImageIsWrittenIntoTheBootloaderRowByRow() throws Exception {
        // from row 0: the verify sum of row 7 is 0x0D, a single hex digit
        update("sensor-1.3-3.cyacd", CyacdTest.cyacd(0, 9, 256));
        String success = RuntimeEnvironment.getApplication().getString(R.string.hw_update_success_tip);
        until(() -> ShadowToast.showedToast(success));
        // The latest dialog may still exist from the offer, but it must not be showing.
        assertFalse("no error dialog", ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(SensorBootloader.exited);
        // Each of the nine rows reached the bootloader.
        assertEquals(9, SensorBootloader.rows.size());
        // Rows are read again from the served file and matched by their hex row number.
        for (OTAFlashRowModel row : new CustomFileReader(folder.getRoot() + "/updates/sensor-1.3-3.cyacd").readDataLines()) {
            assertArrayEquals(row.mData, SensorBootloader.rows.get(Integer.parseInt(row.mRowNo, 16)));
        }
    }

    @Test
    public void anImageWhoseCompileCodeIsNotNewerIsNotOffered() throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        // An image named 1.1-1 is served; no offer follows, only the up-to-date toast.
        AppUpdateTest.serve(folder.getRoot(), "sensor-1.1-1.cyacd", CyacdTest.cyacd(0x10, 1, 256).getBytes(StandardCharsets.US_ASCII));
        AppUpdateTest.tap(home, "update_hw");
        until(() -> ShadowToast.showedToast("当前版本是最新版。"));
    }

    @Test
    public void aRowTheBootloaderRefusesEndsInTheErrorDialog() throws Exception {
        // Two rows of 256 bytes, 0x10 and 0x11, followed by row 0x12 of 128 bytes taken from
        // another image; index 1 of its lines skips that image's header.
        update("sensor-1.4-4.cyacd", CyacdTest.cyacd(0x10, 2, 256) + CyacdTest.cyacd(0x12, 1, 128).split("\n")[1] + "\n");
        String error = RuntimeEnvironment.getApplication().getString(R.string.alert_message_ota_error);
        // Waits for a showing dialog whose message begins with the OTA error text.
        until(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(error);
        });
        // The two rows before the refused one were stored.
        assertEquals(2, SensorBootloader.rows.size());
    }

    @Test
    public void leavingWhileTheSensorReconnectsEndsTheReconnect() throws Exception {
        AboutActivity about = update("sensor-1.5-5.cyacd", CyacdTest.cyacd(0x10, 1, 256));
        // Waits until the reconnect flag is set after the single row is written.
        until(() -> WRApplication.isHwUpdateReconnect);
        // Takes the About page through pause, stop and destroy, as when the user leaves it.
        Instrumentation leave = InstrumentationRegistry.getInstrumentation();
        leave.callActivityOnPause(about);
        leave.callActivityOnStop(about);
        leave.callActivityOnDestroy(about);
        // Two seconds of main looper time let whatever was posted during teardown run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the next connection syncs again
        assertFalse(WRApplication.isHwUpdateReconnect);
    }
}
