package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;

/** The first run's guide finds and binds the sensor, then leads to the home page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Returns the drawable resource the first row's icon was created from; the tests compare it
     * with the active and plain Bluetooth icons to tell bound from unbound.
     */
    private static int icon(Activity guide) {
        return shadowOf(((ImageView) guide.findViewById(R.id.wr_device1_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a view and returns the next activity the shadow recorded as started, or null if the
     * click started none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bindsTheSensorFoundAndUnbindsItOnASecondTap() throws Exception {
        SensorStandIn.install();
        // With the adapter off, the guide must go through the enable request before it scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<GuideDevActivity> controller = Robolectric.buildActivity(GuideDevActivity.class, StartTest.launch()).setup();
        GuideDevActivity guide = controller.get();
        // Bluetooth off: the guide asks to enable it and scans once it is on
        ShadowActivity.IntentForResult request = until(() -> shadowOf(guide).getNextStartedActivityForResult());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before RESULT_OK is delivered, as it would be after a user
        // accepted the request.
        shadowOf(guide).receiveResult(request.intent, Activity.RESULT_OK, null);

        until(() -> guide.findViewById(R.id.wr_device1).getVisibility() == View.VISIBLE);
        assertEquals(SensorStandIn.name, ((TextView) guide.findViewById(R.id.wr_device1_name)).getText().toString());
        assertEquals(SensorStandIn.address, ((TextView) guide.findViewById(R.id.wr_device1_mac)).getText().toString());
        // sixteen more sensors around: the last one gets no row, also when the guide comes back
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (int i = 2; i <= 17; i++) {
            shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(
                    adapter.getRemoteDevice(String.format("C0:FF:EE:00:01:%02d", i)), -60, SensorStandIn.scanRecord());
        }
        // After a pause and resume, row 16 must still show the sixteenth device found, so the
        // order and the limit survive the guide coming back.
        controller.pause().resume();
        assertEquals("C0:FF:EE:00:01:16", ((TextView) guide.findViewById(R.id.wr_device16_mac)).getText().toString());

        // The first tap binds the sensor. Once the icon turns active, the address must be in
        // WRApplication.existDevMac and also saved under drarorio_device_mac in the default
        // preferences.
        guide.findViewById(R.id.wr_device1).performClick();
        until(() -> icon(guide) == R.drawable.icn_bluetooth_active);
        assertEquals(SensorStandIn.address, WRApplication.existDevMac);
        assertEquals(SensorStandIn.address, PreferenceManager.getDefaultSharedPreferences(guide)
                .getString("drarorio_device_mac", null));

        // Tapping the bound row again unbinds it, which shows as the icon going back to the plain
        // Bluetooth drawable.
        guide.findViewById(R.id.wr_device1).performClick();
        until(() -> icon(guide) == R.drawable.icn_bluetooth);
    }

    @Test
    public void leadsThroughTheCalibrationTipToTheHomePage() throws Exception {
        // The returned service is kept so that the test can drop the connection at the end.
        WRBluetoothLeService service = SensorStandIn.install();
        GuideDevActivity guide = Robolectric.buildActivity(GuideDevActivity.class, StartTest.launch()).setup().get();
        until(() -> guide.findViewById(R.id.wr_device1).getVisibility() == View.VISIBLE);
        guide.findViewById(R.id.wr_device1).performClick();
        until(() -> icon(guide) == R.drawable.icn_bluetooth_active);
        // Each screen is built from the intent the previous one started, so anything passed along
        // reaches the next screen as in a real launch.
        Intent tip = click(guide, R.id.jump);
        assertEquals(GuidePoseCalibrationActivity.class.getName(), tip.getComponent().getClassName());
        Intent finished = click(Robolectric.buildActivity(GuidePoseCalibrationActivity.class, tip).setup().get(), R.id.btn_next);
        assertEquals(GuideFinishedActivity.class.getName(), finished.getComponent().getClassName());
        Intent home = click(Robolectric.buildActivity(GuideFinishedActivity.class, finished).setup().get(), R.id.btn_finish);
        assertEquals(PosesShowHomePageActivity.class.getName(), home.getComponent().getClassName());
        PosesShowHomePageActivity page = Robolectric.buildActivity(PosesShowHomePageActivity.class, home).setup().get();
        // the sensor bound in the guide stays connected, then is lost
        TextView status = until(() -> (TextView) page.findViewById(R.id.connect_status));
        assertEquals(page.getString(R.string.bluetooth_connected), status.getText().toString());
        // Null here means the home page started no other activity while the sensor stayed
        // connected.
        assertNull(shadowOf(page).getNextStartedActivity());
        service.disconnect();
        until(() -> page.getString(R.string.bluetooth_disconnect).equals(status.getText().toString()));
    }
}
