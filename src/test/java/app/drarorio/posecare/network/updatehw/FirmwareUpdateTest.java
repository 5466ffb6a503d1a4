package app.drarorio.posecare.network.updatehw;

import static app.drarorio.posecare.network.AppUpdateTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.drarorio.posecare.R;
import app.drarorio.posecare.ShadowSandboxDrawableInflater;
import app.drarorio.posecare.network.AppUpdateTest;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.stubs.sensor.SensorBootloader;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** J15: a downloaded .cyacd image is written row by row into the sensor's bootloader over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxDrawableInflater.class)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServer() {
        AppUpdateTest.server.stop();
    }

    /** Syncs with the sensor, then serves the image and taps the firmware update on the About page. */
    private void update(String name, String image) throws Exception {
        WRBluetoothLeService service = SensorStandIn.install();
        SensorBootloader.arrayId = 1;
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] synced = {false};
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("ble_all_data_into_db_successed"));
        service.initialize();
        service.connect(SensorStandIn.address);
        await(() -> synced[0]);
        AppUpdateTest.serve(folder.getRoot(), name, image.getBytes(StandardCharsets.US_ASCII));
        assertEquals("Ver 12", AppUpdateTest.tap("update_hw").getSummary());
        AppUpdateTest.awaitDialog("版本更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theImageIsWrittenIntoTheBootloaderRowByRow() throws Exception {
        update("sensor-1.3-3.cyacd", CyacdTest.cyacd(0x10, 3, 256));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hw_update_success_tip),
                await(ShadowToast::getTextOfLatestToast));
        assertFalse("no error dialog", ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(SensorBootloader.exited);
        assertEquals(3, SensorBootloader.rows.size());
        for (OTAFlashRowModel row : new CustomFileReader(folder.getRoot() + "/updates/sensor-1.3-3.cyacd").readDataLines()) {
            assertArrayEquals(row.mData, SensorBootloader.rows.get(Integer.parseInt(row.mRowNo, 16)));
        }
    }

    @Test
    public void aRowTheBootloaderRefusesEndsInTheErrorDialog() throws Exception {
        update("sensor-1.4-4.cyacd", CyacdTest.cyacd(0x10, 2, 256) + CyacdTest.cyacd(0x12, 1, 128).split("\n")[1] + "\n");
        String error = RuntimeEnvironment.getApplication().getString(R.string.alert_message_ota_error);
        await(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(error);
        });
        assertEquals(2, SensorBootloader.rows.size());
    }
}
