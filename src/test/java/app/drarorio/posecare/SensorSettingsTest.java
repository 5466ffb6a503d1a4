/*
 * Checks that changes made on the device page are written to SensorStandIn, read back, and stored
 * in the provider row for its address. It also checks what happens when that readback differs,
 * times out, or the link drops. Each test reaches the page through SettingsTest's launcher-to-home
 * path, lazily on its first fragment call, and polls with SettingsTest.until, which pumps
 * SensorStandIn and the main looper. Results are seen three ways: the latest toast,
 * SensorStandIn's public fields, and the stored columns.
 */
package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.SQLiteUtil;

/** The device page's name and sensor settings go to the sensor and are read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SensorSettingsTest {
    /**
     * Opened on first need by fragment and reused for the rest of that test; stored and toast read
     * through it, so fragment must have been called before them.
     */
    private DevConnectListActivity page;

    private PreferenceFragment fragment(String tag) throws InterruptedException {
        if (page == null) {
            SensorStandIn.install();
            page = SettingsTest.open(SettingsTest.home(), 0, DevConnectListActivity.class);
        }
        return (PreferenceFragment) page.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads one column of the first row whose mac_id is SensorStandIn's address and returns it as
     * a string, so stored switches come back as "0" or "1". A matching row must already exist,
     * since the result of moveToFirst is not checked.
     */
    private String stored(String column) {
        Cursor c = page.getContentResolver().query(SQLiteUtil.CONTENT_URI, new String[]{column},
                "mac_id=?", new String[]{SensorStandIn.address}, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Only the latest toast is compared, so a wait on this passes once the newest toast matches,
     * whatever toasts came before it.
     */
    private boolean toast(int resId) {
        return page.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Types a name into the name preference's dialog and presses OK. */
    private void rename(String name) throws InterruptedException {
        PreferenceFragment f = fragment("device_settings");
        EditTextPreference pref = (EditTextPreference) f.findPreference("wearing_device_name");
        pref.performClick(f.getPreferenceScreen());
        pref.getEditText().setText(name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK click posted before the caller starts
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameReachesTheSensorAndDevSummary() throws InterruptedException {
        rename("Desk");
        until(() -> toast(R.string.ble_dev_name_cmd_successful_toast));
        // The same name must be on the sensor, in dev_summary's dev_name column and in the
        // preference title, so the write, the stored copy and the screen agree.
        assertEquals("Desk", SensorStandIn.name);
        assertEquals("Desk", stored("dev_name"));
        assertEquals("Desk", fragment("device_settings").findPreference("wearing_device_name").getTitle());
    }

    @Test
    public void renameReadbackRules() throws InterruptedException {
        rename("ABCDEFGHIJKLMNOPQ"); // 17 bytes: the sensor keeps 16, the readback differs
        until(() -> toast(R.string.ble_dev_name_cmd_failed_toast));
        // A failed readback leaves the stored name as it was before the rename.
        assertEquals("WR201C", stored("dev_name"));

        SensorStandIn.notifying = false; // the sensor stops answering: a timeout, one retry, a timeout
        rename("Desk");
        until(() -> toast(R.string.ble_cmd_timeout_toast));
        // shown counts toasts up to the first timeout. The next wait needs a newer toast that is
        // again the timeout one, which is the single retry timing out.
        int shown = ShadowToast.shownToastCount();
        until(() -> ShadowToast.shownToastCount() > shown && toast(R.string.ble_cmd_timeout_toast));
        // A further 5 s of clock must bring no third toast, so exactly two timeout toasts appear
        // and the retry is not repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // Neither timeout changes the stored name.
        assertEquals("WR201C", stored("dev_name"));

        SensorStandIn.notifying = true;
        rename("Desk");
        SettingsTest.service.disconnect(); // the link drops before the readback
        // Dropping the link while the readback is pending gives the disconnect toast, not a
        // timeout, and leaves the name preference disabled.
        until(() -> toast(R.string.ble_disconnected_toast));
        assertFalse(fragment("device_settings").findPreference("wearing_device_name").isEnabled());
    }

    @Test
    public void sensorSettingsReachTheSensorAndDevSummary() throws InterruptedException {
        PreferenceFragment f = fragment("advanced_settings");
        ((Spinner) f.getView().findViewById(R.id.Spinner_sens)).setSelection(3, true); // 10 s
        until(() -> toast(R.string.ble_dev_sens_cmd_successful_toast));
        SeekBar volume = (SeekBar) f.getView().findViewById(R.id.waring_voice_seekbar);
        volume.setProgress(8);
        // setProgress from code does not call onStopTrackingTouch, so the listener the page set is
        // invoked directly to send the volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        until(() -> toast(R.string.ble_dev_volume_cmd_successful_toast));
        ((Spinner) f.getView().findViewById(R.id.Spinner_study)).setSelection(3, true); // 30 min
        until(() -> toast(R.string.ble_dev_durable_cmd_successful_toast));
        f.findPreference("enable_lights").performClick(f.getPreferenceScreen());
        until(() -> toast(R.string.ble_dev_light_cmd_successful_toast));
        f.findPreference("enable_calibration_settings").performClick(f.getPreferenceScreen());
        until(() -> toast(R.string.ble_dev_calibration_cmd_successful_toast));

        // The sensor holds the sent values: index 3 of the two spinners gave 10 and 30, and both
        // switches were turned on.
        assertEquals("10 8 30 true true", SensorStandIn.sensibility + " " + SensorStandIn.volume + " "
                + SensorStandIn.studyTime + " " + SensorStandIn.lightStyle + " " + SensorStandIn.manualCalibration);
        // The stored row matches, with the study time kept in the interval column and the two
        // switches stored as 1.
        assertEquals("10 8 30 1 1", stored("sensibility") + " " + stored("volume") + " " + stored("interval")
                + " " + stored("enable_light_style") + " " + stored("manual_calibration"));
    }

    @Test
    public void sensorSettingReadbackRules() throws InterruptedException {
        PreferenceFragment f = fragment("advanced_settings");
        Preference lights = f.findPreference("enable_lights");
        lights.performClick(f.getPreferenceScreen());
        // Draining here lets the light command reach the sensor, so flipping lightStyle afterwards
        // makes the readback disagree with what was sent.
        SensorStandIn.drain();
        SensorStandIn.lightStyle = false; // changed on the sensor before the readback
        until(() -> toast(R.string.ble_dev_light_cmd_failed_toast));
        assertEquals("0", stored("enable_light_style"));

        SensorStandIn.notifying = false; // the sensor stops answering
        Preference calibration = f.findPreference("enable_calibration_settings");
        calibration.performClick(f.getPreferenceScreen());
        // Right after the click, before any polling, the other switch is already disabled.
        assertFalse(lights.isEnabled()); // the controls wait for the readback
        until(() -> toast(R.string.ble_cmd_timeout_toast));
        // The timeout enables the controls again, and the stored calibration flag stays 0.
        assertTrue(lights.isEnabled());
        assertEquals("0", stored("manual_calibration"));

        SettingsTest.service.disconnect();
        until(() -> !lights.isEnabled());
        // Every sensor control on this fragment, not only the lights switch, is disabled once the
        // link is down.
        for (String key : new String[]{"sensibility_times", "voice_bar", "study_times", "enable_calibration_settings"}) {
            assertFalse(key, f.findPreference(key).isEnabled());
        }

        // the link comes back while the page is away: on return both switches, though off, can be used
        SettingsTest.screenPage.pause();
        SettingsTest.service.connect(SensorStandIn.address);
        until(() -> WRApplication.isConnected);
        SettingsTest.screenPage.resume();
        assertTrue(lights.isEnabled());
        assertTrue(calibration.isEnabled());
    }
}
