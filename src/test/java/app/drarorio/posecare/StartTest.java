package app.drarorio.posecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.CrashHandler;

/** J1: the launcher routes a first run to the guide and later runs to the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Robolectric creates no service on bindService: run the app's own and hand out its binder. */
    static void serveBleService() {
        Application app = RuntimeEnvironment.getApplication();
        WRBluetoothLeService service = Robolectric.setupService(WRBluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WRBluetoothLeService.class), service.onBind(null));
    }

    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheGuideAndLaterRunsTheHomePage() {
        serveBleService();
        Intent first = launch();
        assertEquals(GuideDevActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(WRApplication.from(RuntimeEnvironment.getApplication()).getMainController());
        Robolectric.buildActivity(GuideDevActivity.class, first).setup();

        Intent later = launch();
        assertEquals(PosesShowHomePageActivity.class.getName(), later.getComponent().getClassName());
        PosesShowHomePageActivity home =
                Robolectric.buildActivity(PosesShowHomePageActivity.class, later).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Top_Fragment"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Bottom_Fragment"));
    }
}
