/*
 * Drives one scripted first run of the app through its real activities and prints what each step
 * shows instead of asserting. Records are queued on SensorStandIn first. The guide then scans for
 * the sensor and binds it. Each later screen is built from the intent the previous one started, so
 * the steps must run in order. The shared until helper both pumps SensorStandIn and advances the
 * main looper, which lets scan results, the connection and the sync arrive between steps.
 */
package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.SQLiteUtil;

/**
 * Starts the app from its launcher intent under Robolectric against the stand-in sensor (README:
 * `mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false`) and walks a first run: the
 * guide, binding the sensor, the home page and its sync. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Prints the current screen and clicks the view that leads on. It then polls until Robolectric
     * reports a started activity: getNextStartedActivity gives null until then, so until keeps
     * waiting, and the intent it returns is taken off the queue to build the next screen.
     */
    private static Intent show(Activity activity, int clickId) throws Exception {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        activity.findViewById(clickId).performClick();
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void run() throws Exception {
        SensorStandIn.install();
        for (int day = 1; day <= 3; day++) {
            for (int m = 0; m < 30; m++) {
                // Every tenth minute gets lean 1, so minutes 0, 10 and 20 of each day differ: 3 of
                // 30 records per day, 9 of the 90 in all, and the first two numbers always add to
                // 30.
                int lean = m % 10 == 0 ? 1 : 0;
                SensorStandIn.addRecord(String.format("201606%02d10%02d", day, m), 30 - lean,
                        lean, 0, lean, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
        GuideDevActivity guide = Robolectric.buildActivity(GuideDevActivity.class, StartTest.launch()).setup().get();
        // The first device row is clicked only after it turns visible, that is, once the guide's
        // scan has listed the sensor.
        until(() -> guide.findViewById(R.id.wr_device1).getVisibility() == View.VISIBLE);
        System.out.println("found: " + ((TextView) guide.findViewById(R.id.wr_device1_name)).getText()
                + " " + ((TextView) guide.findViewById(R.id.wr_device1_mac)).getText());
        guide.findViewById(R.id.wr_device1).performClick();
        until(() -> WRApplication.isConnected);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent tip = show(guide, R.id.jump);
        Intent finished = show(Robolectric.buildActivity(GuidePoseCalibrationActivity.class, tip).setup().get(), R.id.btn_next);
        Intent home = show(Robolectric.buildActivity(GuideFinishedActivity.class, finished).setup().get(), R.id.btn_finish);
        PosesShowHomePageActivity page = Robolectric.buildActivity(PosesShowHomePageActivity.class, home).setup().get();
        until(() -> ShadowToast.showedToast(page.getString(R.string.sync_success_tip)));
        // Waiting on the sync toast alone does not cover the score view, so this also waits until
        // the score no longer reads 0.
        until(() -> !"0".equals(((TextView) page.findViewById(R.id.score_figure)).getText().toString()));
        System.out.println("screen: " + page.getClass().getSimpleName() + ", toast: " + ShadowToast.getTextOfLatestToast()
                + ", score: " + ((TextView) page.findViewById(R.id.score_figure)).getText()
                + ", evaluation: " + ((TextView) page.findViewById(R.id.evaluate_current)).getText());
        // Each table is reached by replacing the provider URI's path with its name, and each
        // cursor is closed after its rows are counted.
        for (String table : new String[]{"dev_summary", "raw", "detail", "days"}) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    SQLiteUtil.CONTENT_URI.buildUpon().path(table).build(), null, null, null, null);
            System.out.println("table " + table + ": " + c.getCount() + " rows");
            c.close();
        }
    }
}
