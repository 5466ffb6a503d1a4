/*
 * Checks the launch path: the launcher intent's WelcomeActivity is started, the clock is advanced,
 * and the activity it starts next is inspected. The first launch leads to the guide. Once the
 * guide has been set up, a second launch leads to the home page with its two tagged fragments.
 */
package app.drarorio.posecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.CrashHandler;

/** The launcher routes a first run to the guide and later runs to the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the intent the welcome screen starts, after asserting that the launcher entry points
     * at WelcomeActivity.
     */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Advancing the main looper by 1.5 s runs delayed posts, so the next activity has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheGuideAndLaterRunsTheHomePage() {
        SensorStandIn.install();
        Intent first = launch();
        assertEquals(GuideDevActivity.class.getName(), first.getComponent().getClassName());
        // The crash handler and the main controller are both in place after the first launch.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(WRApplication.from(RuntimeEnvironment.getApplication()).getMainController());
        // The guide is set up before the second launch, which must then reach the home page.
        Robolectric.buildActivity(GuideDevActivity.class, first).setup();

        Intent later = launch();
        assertEquals(PosesShowHomePageActivity.class.getName(), later.getComponent().getClassName());
        PosesShowHomePageActivity home =
                Robolectric.buildActivity(PosesShowHomePageActivity.class, later).setup().get();
        // Idling commits the fragment transactions before they are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Top_Fragment"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Bottom_Fragment"));
    }
}
