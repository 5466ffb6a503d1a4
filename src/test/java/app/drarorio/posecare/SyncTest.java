package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.home;
import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.DeviceInfo;
import app.drarorio.posecare.util.SQLiteUtil;

/** From the start, the home page syncs the saved sensor into dev_summary, raw, detail, days. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static String sum(Uri uri, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{"count(*)", "sum(" + column + ")"}, null, null, null);
        c.moveToFirst();
        String result = c.getInt(0) + "/" + c.getInt(1);
        c.close();
        return result;
    }

    @Test
    public void syncsTheRecordsOfAFewDays() throws Exception {
        SensorStandIn.install();
        SensorStandIn.battery = 64;
        // a minute its clock got wrong, outside the years the analysis takes: stored, not analysed
        SensorStandIn.addRecord("202601010900", 30, new int[12]);
        for (int day = 10; day <= 12; day++) {
            for (int m = 0; m < 20; m++) {
                // a general lean forward at minutes 5..7, a serious one to the left at 12
                int f = (m >= 5 && m < 8) ? 2 : 0, l = (m == 12) ? 1 : 0;
                SensorStandIn.addRecord(String.format("201605%02d09%02d", day, m), 30 - f - l,
                        f, f, 0, 0, 0, 0, l, 0, l, 0, 0, 0);
            }
        }
        PosesShowHomePageActivity home = home();

        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLiteUtil.CONTENT_URI,
                new String[]{"mac_id", "dev_name", "lst_sync_time", "volume", "err_voice"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(SensorStandIn.address + " WR201C 201605120919 5 5",
                c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getInt(4));
        c.close();
        assertEquals(64, DeviceInfo.getInstance().mDevBattery);
        assertEquals("61/1809", sum(SQLiteUtil.DEV_RAW_DATA_URI, "correct_qty"));
        assertEquals("3/60", sum(SQLiteUtil.DEV_DATES_URI, "total_time"));
        assertTrue(sum(SQLiteUtil.DEV_DETAIL_URI, "durable_time").endsWith("/60"));

        // later records of the last day; while the home page's scan runs a sync is refused,
        // after the 10 s scan tapping the score syncs them
        for (int m = 20; m < 30; m++) SensorStandIn.addRecord("2016051209" + m, 30, new int[12]);
        home.findViewById(R.id.score_figure).performClick();
        assertEquals(home.getString(R.string.device_busy_tip), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowToast.reset();
        home.findViewById(R.id.score_figure).performClick();
        until(() -> ShadowToast.showedToast(home.getString(R.string.sync_success_tip)));
        assertEquals("71/2109", sum(SQLiteUtil.DEV_RAW_DATA_URI, "correct_qty"));
        assertEquals("3/70", sum(SQLiteUtil.DEV_DATES_URI, "total_time"));
        assertTrue(sum(SQLiteUtil.DEV_DETAIL_URI, "durable_time").endsWith("/70"));
    }
}
