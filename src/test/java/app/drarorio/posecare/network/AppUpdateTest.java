/*
 * Runs the app update from the About page against a local update server. serve puts one file under
 * updates/ and starts the server; tap opens About from the home page and triggers a preference;
 * awaitDialog waits for a dialog with a given title. Server and helpers are public and static, so
 * FirmwareUpdateTest reuses them, and stopServer needs serve to have run in each test. One test
 * follows a newer APK through the offer dialog to the installer intent; the other expects the
 * up-to-date toast, then the toast for a missing network.
 */
package app.drarorio.posecare.network;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.drarorio.posecare.AboutActivity;
import app.drarorio.posecare.SettingsTest;
import app.drarorio.posecare.ShadowSandboxDrawableInflater;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.stubs.updateserver.UpdateServer;

/** The About page checks the update server, offers a newer app, downloads it over FTPS and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxDrawableInflater.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppUpdateTest {
    /**
     * Fresh root directory for each test, holding the server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve and stopped after each test; shared with other test classes.
     */
    public static UpdateServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the update server on a folder whose updates/ holds the one given file. */
    public static void serve(File root, String name, byte[] content) throws Exception {
        // Creates updates/ so the write below has its directory.
        new File(root, "updates").mkdirs();
        Files.write(new File(root, "updates/" + name).toPath(), content);
        server = UpdateServer.start(root);
        // Points the app's update checks at this server.
        server.useForChecks();
        // External storage is marked mounted so the download has somewhere to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the About page from the home page's settings menu and taps the given entry, as a user would. */
    public static Preference tap(Activity home, String key) throws Exception {
        AboutActivity about = SettingsTest.open(home, 3, AboutActivity.class);
        // The About preferences live in the fragment tagged about_wr, and the entry is found by
        // its key.
        Preference entry = ((PreferenceFragment) about.getFragmentManager().findFragmentByTag("about_wr")).findPreference(key);
        // Calls the click listener directly, passing the entry, instead of clicking a view.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return entry;
    }

    public static AlertDialog awaitDialog(String title) throws Exception {
        // The lambda yields the latest dialog only while it is showing and its title equals title,
        // otherwise null; the result of until is returned.
        return until(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
        });
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        byte[] apk = new byte[20000];
        // A fixed seed makes the APK bytes the same on every run.
        new Random(1).nextBytes(apk);
        serve(folder.getRoot(), "posecare-1.3-13.apk", apk);
        tap(home, "update_app");

        AlertDialog offer = awaitDialog("版本更新");
        // The message carries version 1.3 from the served file's name.
        assertEquals("版本号：1.3\n", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The installer intent is started on the application.
        Intent install = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        // Saved under posecaredownload with the served name; its bytes must match the served ones.
        assertTrue(saved.getPath().endsWith("/posecaredownload/posecare-1.3-13.apk"));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theSameVersionIsTheLatest() throws Exception {
        SensorStandIn.install();
        Activity home = SettingsTest.home();
        // The served file carries the installed version, so nothing is offered.
        serve(folder.getRoot(), "posecare-1.2-12.apk", new byte[100]);
        Preference entry = tap(home, "update_app");
        until(() -> ShadowToast.showedToast("当前版本是最新版。"));

        // no network: the check says so and asks the server nothing
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server is stopped too, so the second check cannot get an answer from it.
        server.stop();
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        until(() -> ShadowToast.showedToast("网络连接不正常。"));
    }
}
