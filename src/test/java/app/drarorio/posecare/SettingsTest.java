/*
 * Gets the app to its home page as a later run with SensorStandIn as the saved sensor. From the
 * home page's menu dialog it opens each settings screen and checks the device list, scanning,
 * binding and pose calibration. The static helpers until, home and open are shared with the other
 * test classes. home and open fill the static service, homePage and screenPage fields, so home
 * must run before open, lastCommand or any use of service. Time passes only through until: each
 * round drains SensorStandIn, then moves the main looper's clock forward.
 */
package app.drarorio.posecare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import app.drarorio.posecare.adapters.LeDeviceListAdapter;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** From the launcher, with the stand-in as the saved sensor, to each settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by home from the home page, then used by tests to drop or restore the link and to read
     * the command characteristic.
     */
    static WRBluetoothLeService service;
    /**
     * Kept so open can pause and stop the home page, and a test can restart and resume it to come
     * back.
     */
    static ActivityController<PosesShowHomePageActivity> homePage;
    /**
     * Holds whichever settings screen open built last, so a test can pause and resume it.
     */
    static ActivityController<? extends Activity> screenPage;

    /**
     * Lets the sensor answer and the phone's clock run in 50 ms steps until done gives a value
     * other than null or false, and returns that value.
     */
    public static <T> T until(Supplier<T> done) throws InterruptedException {
        // 800 rounds of 50 ms move the clock at most 40 s, with 10 ms of real sleep per round on
        // top. If done never holds, the round limit ends in an AssertionError.
        for (int i = 0; i < 800; i++) {
            SensorStandIn.drain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = done.get();
            // Any non-null value other than Boolean.FALSE counts. A supplier of an object returns
            // as soon as it is not null, and a Boolean one returns only on true.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Launcher, then the home page of a later run with the installed stand-in as the saved sensor, synced. */
    public static PosesShowHomePageActivity home() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the first-load flag and the saved address are in place
        // before the home page is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_load", false)
                .putString("drarorio_device_mac", SensorStandIn.address).commit();
        // the first resume of the home page syncs (isFirstLoad is static, so once a process)
        WRApplication.isDevPageConnect = true;
        // setup runs create, start and resume, so the first resume and its sync begin here; the
        // wait lets the sync finish before the service is read from the page.
        homePage = Robolectric.buildActivity(PosesShowHomePageActivity.class, StartTest.launch()).setup();
        until(() -> ShadowToast.showedToast(app.getString(R.string.sync_success_tip)));
        service = homePage.get().getBleService();
        return homePage.get();
    }

    /** menu_switch, item {@code item} of the settings dialog, then the screen it starts over the home page. */
    public static <T extends Activity> T open(Activity home, int item, Class<T> screen) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the home page's scan ends
        home.findViewById(R.id.menu_switch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // The item index picks the screen. Its started intent is taken off the home page's queue
        // and must name the expected class.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The home page is paused and stopped, so the new screen is the only one resumed, as when
        // started on top; callers bring it back with restart and resume.
        homePage.pause().stop();
        screenPage = Robolectric.buildActivity(screen, intent).setup();
        T opened = screen.cast(screenPage.get());
        // opened is never null, so until returns after a single round: one drain and 50 ms of
        // clock.
        return until(() -> opened); // once the sensor has answered what the screen asked
    }

    @Test
    public void menuOpensEachSettingsScreen() throws InterruptedException {
        SensorStandIn.install();
        Activity home = home();
        Class<?>[] screens = {DevConnectListActivity.class, PoseCalibrationActivity.class,
                SoundsSettingsActivity.class, AboutActivity.class};
        int[] views = {R.id.listView_ble_devices, R.id.btn_start_calibrate, R.id.sounds_toolbar, R.id.about_toolbar};
        for (int i = 0; i < screens.length; i++) {
            // Each screen is checked by one view from its own layout.
            assertNotNull(open(home, i, screens[i].asSubclass(Activity.class)).findViewById(views[i]));
            homePage.restart().resume(); // back
        }
        // The dialog from the last open must have exactly as many items as screens tried, so an
        // added item fails here.
        assertEquals(screens.length, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    static View row(DevConnectListActivity list) {
        ListView rows = (ListView) list.findViewById(R.id.listView_ble_devices);
        // Exactly one device must be listed; its row view is then built fresh from the adapter
        // rather than taken from the list's children.
        assertEquals(1, rows.getAdapter().getCount());
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void deviceListRefreshesBindsAndUnbinds() throws InterruptedException {
        SensorStandIn.install();
        DevConnectListActivity list = open(home(), 0, DevConnectListActivity.class);
        View row = row(list);
        assertEquals(SensorStandIn.name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(SensorStandIn.address, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        Button pair = (Button) row.findViewById(R.id.btn_pair);
        assertEquals("已绑定", pair.getText().toString());

        View refresh = list.findViewById(R.id.image_bt_refresh_le);
        refresh.performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertNotNull(refresh.getAnimation());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // 10 s of clock ends the scan: the refresh animation is cleared and the LE scan callback
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(refresh.getAnimation());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The rescan must still leave one row, not a second copy of the same sensor.
        row(list);

        // Clicking the bound row's button disconnects, and a freshly built row then shows the
        // other label; clicking again reconnects.
        pair.performClick();
        until(() -> ShadowToast.showedToast("BLE disconnected!"));
        assertEquals("未绑定", ((Button) row(list).findViewById(R.id.btn_pair)).getText().toString());
        ((Button) row(list).findViewById(R.id.btn_pair)).performClick();
        until(() -> ShadowToast.showedToast("BLE connected!"));
        assertEquals("已绑定", ((Button) row(list).findViewById(R.id.btn_pair)).getText().toString());
        // a scan finds an unnamed sensor, whose row reuses the view of the connected one
        ListView rows = (ListView) list.findViewById(R.id.listView_ble_devices);
        View connected = row(list);
        ((LeDeviceListAdapter) rows.getAdapter()).addDevice(adapter.getRemoteDevice("C0:FF:EE:00:00:02"), -70);
        // The connected row's view is passed back as the view to reuse for position 1. Its button
        // must still show the unbound label, so no bound state carries over from the reused view.
        assertEquals("未绑定", ((Button) rows.getAdapter().getView(1, connected, rows)
                .findViewById(R.id.btn_pair)).getText().toString());

        // The broadcast action alone makes the screen show the transport failure toast.
        list.sendBroadcast(new Intent("ble_data_transport_failed"));
        until(() -> ShadowToast.showedToast(list.getString(R.string.ble_transport_failed_toast)));
    }

    /** The last frame the app wrote to the sensor's command characteristic. */
    static byte[] lastCommand() {
        // getValue gives whatever was last set on the characteristic, which is the frame the app
        // wrote last.
        return service.getConnectedBluetoothGatt().getService(WRBluetoothLeService.UUID_DRARORIO_SERVICE)
                .getCharacteristic(WRBluetoothLeService.UUID_COMMAND).getValue();
    }

    @Test
    public void poseCalibrationStartsCancelsAndCompletes() throws InterruptedException {
        SensorStandIn.install();
        PoseCalibrationActivity cal = open(home(), 1, PoseCalibrationActivity.class);
        Button start = (Button) cal.findViewById(R.id.btn_start_calibrate);
        Button ok = (Button) cal.findViewById(R.id.btn_ok_calibrate);
        TextView tip = (TextView) cal.findViewById(R.id.text_tip);
        assertTrue(start.isEnabled());

        SensorStandIn.calibrationOk = false; // the pose is not taken: the screen keeps waiting
        start.performClick();
        until(() -> cal.getString(R.string.pose_calibration_step1).equals(tip.getText().toString()));
        // With the pose not taken, the tip stays at step 1 and OK is not shown.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        cal.findViewById(R.id.btn_cancel_calibrate).performClick();
        // Cancel writes a four-byte frame ending in 0 and brings back the start button.
        assertArrayEquals(new byte[]{0x10, 0x13, 0x1B, 0}, lastCommand());
        assertEquals(View.VISIBLE, start.getVisibility());

        SensorStandIn.calibrationOk = true;
        start.performClick();
        until(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals(cal.getString(R.string.pose_calibration_ready), tip.getText().toString());
        assertTrue(ok.isEnabled());
        // the sensor loses the pose, then takes it again
        cal.sendBroadcast(new Intent("get_dev_calibration_fail"));
        // The two broadcasts toggle only whether OK can be pressed; it stays visible.
        until(() -> !ok.isEnabled());
        cal.sendBroadcast(new Intent("get_dev_calibration_ok"));
        until(() -> ok.isEnabled());
        ok.performClick();
        // OK writes the same frame with 2 as its last byte and shows the result view.
        assertArrayEquals(new byte[]{0x10, 0x13, 0x1B, 2}, lastCommand());
        assertEquals(View.VISIBLE, cal.findViewById(R.id.result_calibration).getVisibility());

        service.disconnect();
        // A disconnect on the result view disables start again and replaces the tip.
        until(() -> !start.isEnabled());
        assertEquals(cal.getString(R.string.bluetooth_disconnect), tip.getText().toString());
    }
}
