package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.home;
import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.SQLiteUtil;
import app.drarorio.posecare.util.UiDaysCache;

/** The home page's pages show what a sync with the sensor brought. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private PosesShowHomePageActivity home;

    /** The caches are static: a new process starts with them empty. */
    @Before
    public void freshProcess() {
        UiDaysCache.clear();
        WRApplication.uiCache = null;
    }

    private String text(int id) {
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    private int face() {
        return shadowOf(((ImageView) home.findViewById(R.id.face_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The chart's draw loop has ended: without a canvas, after its first frame. */
    private static boolean drawn(View chart) {
        return !((Thread) ReflectionHelpers.getField(chart, "mThread")).isAlive();
    }

    /** One touch event with a pointer at each of xs, all at height y. */
    private static void touch(View v, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Taps the days chart at day x, score y, placed as it draws them: X 0..7 and Y 0..100 inside
     *  the margins the page sets (top 40, right 30), over 40 px of X labels. */
    private static void tapDay(View chart, float x, float score) {
        float right = chart.getWidth() - 30, top = 40, bottom = chart.getHeight() - 40;
        touch(chart, MotionEvent.ACTION_DOWN, bottom - (bottom - top) * score / 100, right * x / 7);
        touch(chart, MotionEvent.ACTION_UP, bottom - (bottom - top) * score / 100, right * x / 7);
    }

    @Test
    @Config(qualifiers = "w360dp-xhdpi")
    public void middlePageScoresTheVisibleWindow() throws Exception {
        SensorStandIn.install();
        SensorStandIn.battery = 64;
        for (int m = 0; m < 20; m++) {
            // 2016-05-12: a general lean forward at minutes 5..7, a serious one to the left at 12
            int f = (m >= 5 && m < 8) ? 2 : 0, l = (m == 12) ? 1 : 0;
            SensorStandIn.addRecord(String.format("2016051209%02d", m), 30 - f - l, f, f, 0, 0, 0, 0, l, 0, l, 0, 0, 0);
        }
        home = home();
        // 720 px: the timeline keeps a tenth of the width, 72 px or 36 dp, beside each edge
        assertEquals(36, WRApplication.originX_coordinate, 0);
        // runs of 3 general and 1 serious minutes in 20: 100 - (3 * 0.7 + 1 + 1 + 1) / 20 * 100 = 74.5
        until(() -> "74".equals(text(R.id.score_figure)));
        assertEquals(home.getString(R.string.evaluate_common), text(R.id.evaluate_current));
        assertEquals(R.drawable.icn_normalface, face());
        assertEquals("20分钟", text(R.id.total_time));
        assertEquals(home.getString(R.string.bluetooth_connected), text(R.id.connect_status));
        assertEquals(64, (int) ReflectionHelpers.getField(home.findViewById(R.id.img_battery), "mBattery"));
        // page 0 shows the same window
        assertEquals("2016年05月12日 00:00 - 2016年05月13日 00:00", text(R.id.detail_time));
        assertEquals("74分", text(R.id.score));
        assertEquals("7次", text(R.id.error_quantity));
        assertEquals("21次/小时", text(R.id.error_freq));
        assertEquals(home.getString(R.string.general_error), text(R.id.error_level));
        assertEquals("6次/3分钟", text(R.id.forward_error));
        assertEquals("1次/1分钟", text(R.id.left_error));

        // drag the timeline one day to the right: that day has no records
        View chart = home.findViewById(R.id.detail_chart);
        float day = WRApplication.screenWidth - 2 * WRApplication.originX_coordinate * WRApplication.screen_Density_Coefficient;
        float y = chart.getHeight() - 1;
        touch(chart, MotionEvent.ACTION_DOWN, y, 10);
        until(() -> drawn(chart));
        touch(chart, MotionEvent.ACTION_MOVE, y, 10 + day);
        touch(chart, MotionEvent.ACTION_UP, y, 10 + day);
        // Robolectric's surface has no canvas, so each draw loop ends at its first frame: the
        // next touch-down runs one, which scores the window now shown
        touch(chart, MotionEvent.ACTION_DOWN, y, 10 + day);
        touch(chart, MotionEvent.ACTION_UP, y, 10 + day);
        until(() -> "0".equals(text(R.id.score_figure)));
        assertEquals(home.getString(R.string.evaluate_welcome), text(R.id.evaluate_current));
        assertEquals(R.drawable.icn_smileface, face());
        assertEquals("", text(R.id.detail_time) + text(R.id.score));

        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDayEndingAt2359AndTheNextMorningAreBothShownAndAPinchScoresTheWindowDrawn() throws Exception {
        SensorStandIn.install();
        for (int m = 40; m < 60; m++) {
            // 2016-05-11 to 23:59: a general lean forward at minutes 45..47
            int f = (m >= 45 && m < 48) ? 2 : 0;
            SensorStandIn.addRecord("2016051123" + m, 30 - f, f, f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        home = home();
        // the middle page opens on the day of the last record
        until(() -> "84".equals(text(R.id.score_figure)));
        assertEquals("2016年05月11日 00:00 - 2016年05月12日 00:00", text(R.id.detail_time));

        // the next morning, all correct, synced by tapping the score after the home page's scan
        for (int m = 0; m < 20; m++) SensorStandIn.addRecord(String.format("2016051209%02d", m), 30, new int[12]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowToast.reset();
        home.findViewById(R.id.score_figure).performClick();
        until(() -> ShadowToast.showedToast(home.getString(R.string.sync_success_tip)));
        // the days page plots both days; the middle page moves on to the 12th
        assertEquals(2, UiDaysCache.size());
        until(() -> "100".equals(text(R.id.score_figure)));

        // pinching in around the middle brings the evening of the 11th into the window
        View chart = home.findViewById(R.id.detail_chart);
        float y = chart.getHeight() - 1, middle = chart.getWidth() / 2;
        touch(chart, MotionEvent.ACTION_DOWN, y, middle - 100);
        until(() -> drawn(chart));
        touch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, middle - 100, middle + 100);
        touch(chart, MotionEvent.ACTION_MOVE, y, middle - 90, middle + 90);
        touch(chart, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, middle - 90, middle + 90);
        touch(chart, MotionEvent.ACTION_UP, y, middle - 90);
        // a down within 0.5 s of the last one is a double tap, which restores the chart
        Thread.sleep(500);
        touch(chart, MotionEvent.ACTION_DOWN, y, middle);
        touch(chart, MotionEvent.ACTION_UP, y, middle);
        // 40 minutes from 21:07 on the 11th, 3 of them general
        until(() -> "92".equals(text(R.id.score_figure)));

        // a later sync the same morning: the minutes stored before it stay drawn up to the new ones
        for (int m = 20; m < 30; m++) SensorStandIn.addRecord("2016051209" + m, 30, new int[12]);
        ShadowToast.reset();
        home.findViewById(R.id.score_figure).performClick();
        until(() -> ShadowToast.showedToast(home.getString(R.string.sync_success_tip)));
        until(() -> drawn(chart));
        List<String> times = Arrays.asList(WRApplication.uiCache.startTimes);
        assertEquals(WRApplication.uiCache.startX[times.indexOf("201605120920")],
                WRApplication.uiCache.endX[times.indexOf("201605120900")], 0.01f);
    }

    @Test
    public void daysPageShowsEachDayAndTheTappedOne() throws Exception {
        SensorStandIn.install();
        int[] days = {10, 11, 13};
        for (int d = 0; d < 3; d++) {
            for (int m = 0; m < 30; m++) {
                // single general minutes leaning forward: every 4th minute on the 10th, every 6th on the 13th
                int f = m % (4 + d) == 0 ? 1 : 0;
                SensorStandIn.addRecord(String.format("201605%02d09%02d", days[d], m), 30 - f, f, f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
        home = home();
        Toolbar bar = (Toolbar) home.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        until(() -> ((ViewPager) home.findViewById(R.id.pose_trace_screen)).getCurrentItem() == 2);
        assertEquals(home.getString(R.string.third_viewpager_title), text(R.id.app_name));
        assertEquals(R.drawable.page_indicator_focused, shadowOf(
                ((ViewGroup) home.findViewById(R.id.spotscontainer)).getChildAt(2).getBackground()).getCreatedFromResId());
        // the newest day is shown first: 5 single minutes in 30 cost 5 * 1.7, 100 - 8.5 / 30 * 100
        assertEquals("2016年05月13日坐姿统计 71分 30分钟 5次 5分钟 10次/小时 一般 5次/5分钟 0次/0分钟",
                text(R.id.statistics_title) + " " + text(R.id.score_today_history) + " " + text(R.id.wearing_total_time)
                + " " + text(R.id.error_total_quantity) + " " + text(R.id.error_total_time) + " " + text(R.id.error_freq)
                + " " + text(R.id.lean_level) + " " + text(R.id.front_lean_quantity) + " " + text(R.id.back_lean_quantity));

        // days at X 2, 3 and 5 (the newest), 05.12 at 4 has no point
        View chart = ((ViewGroup) home.findViewById(R.id.pose_date_chart)).getChildAt(0);
        tapDay(chart, 4, 54);
        assertEquals("2016年05月13日坐姿统计", text(R.id.statistics_title));
        tapDay(chart, 2, 54);
        assertEquals("2016年05月10日坐姿统计 54分 8次 16次/小时", text(R.id.statistics_title) + " "
                + text(R.id.score_today_history) + " " + text(R.id.error_total_quantity) + " " + text(R.id.error_freq));

        // a new start in the same process loads each day once
        home = Robolectric.buildActivity(PosesShowHomePageActivity.class).setup().get();
        until(() -> !"0".equals(text(R.id.score_figure))); // its charts are reloaded
        assertEquals(3, UiDaysCache.size());
    }

    @Test
    public void aSensorWithoutRecordsLeavesTheDaysPageEmpty() throws Exception {
        SensorStandIn.install();
        home = home();
        assertEquals("1/0", SyncTest.sum(SQLiteUtil.CONTENT_URI, "0"));
        assertEquals("0/0", SyncTest.sum(SQLiteUtil.DEV_RAW_DATA_URI, "correct_qty"));
        assertEquals("0/0", SyncTest.sum(SQLiteUtil.DEV_DATES_URI, "total_time"));
        assertEquals(home.getString(R.string.today_result_info) + " --- ---",
                text(R.id.statistics_title) + " " + text(R.id.score_today_history) + " " + text(R.id.lean_level));
    }
}
