package app.drarorio.posecare;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.SQLiteUtil;
import net.calrorex.soundrecorder.SoundRecorder;

/** Warning sounds, recorded on the phone and sent to the sensor. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    /**
     * The one Robolectric application whose content resolver, permissions, broadcasts and started
     * activities every helper reads.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    /** Feeds AudioRecord a counting pattern, up to limit bytes. */
    private static AtomicInteger feed(final int limit) {
        // Counts the bytes handed out so far; callers poll it to learn when the whole pattern has
        // been read.
        final AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Hands out at most limit bytes in total, then 0 on every later read. Example with
                // limit 8820: after 8192 bytes, a request for 1024 gets 628, and the next request
                // gets 0.
                int n = Math.min(size, limit - fed.get());
                for (int i = 0; i < n; i++) {
                    // Each byte is its position in the whole stream cast to byte, so byte 300 is
                    // 44. The recording therefore equals pattern(n) however the reads are split.
                    buf[off + i] = (byte) (fed.get() + i);
                }
                fed.addAndGet(n);
                return n;
            }
        });
        // Granted here so that a recorder checking RECORD_AUDIO finds it.
        shadowOf(APP).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return fed;
    }

    /** Records n bytes from the sounds screen; returns {sound_id, sound_random, sound_path, sound_name}. */
    private static Object[] record(SoundsSettingsActivity sounds, int n) throws Exception {
        AtomicInteger fed = feed(n);
        // The button starts the recorder; the recorder is built from that very intent, so it runs
        // with whatever extras the sounds screen put in it.
        sounds.findViewById(R.id.record_sounds).performClick();
        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class,
                shadowOf(sounds).getNextStartedActivity()).setup().get();
        recorder.findViewById(net.calrorex.soundrecorder.R.id.recordButton).performClick();
        // Reads happen on another thread while this one sleeps in 5 ms steps, so stop is pressed
        // only after all n bytes were taken.
        while (fed.get() < n) {
            Thread.sleep(5);
        }
        recorder.findViewById(net.calrorex.soundrecorder.R.id.stopButton).performClick();
        assertTrue(recorder.isFinishing());
        // Idling the main looper lets the sounds screen handle the finished recorder and store the
        // row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return soundRow();
    }

    /**
     * Number of rows in the sounds table, counted on a cursor over all rows that is then closed.
     */
    private static int soundCount() {
        Cursor c = APP.getContentResolver().query(SQLiteUtil.SOUNDS_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Reads the only row of the sounds table; the assertion fails when there are none or several.
     */
    private static Object[] soundRow() {
        Cursor c = APP.getContentResolver().query(SQLiteUtil.SOUNDS_URI,
                new String[]{"sound_id", "sound_random", "sound_path", "sound_name"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Values follow the projection order: id and random as ints, path and name as strings.
        Object[] row = {c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)};
        c.close();
        return row;
    }

    /**
     * Expected recording: byte i is (byte) i, the same stream feed hands out.
     */
    private static byte[] pattern(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    /**
     * BLE service of the synced home page, kept so a test can disconnect the sensor later.
     */
    private static WRBluetoothLeService service;

    /** From the app's start: the home page synced with the stand-in, then its menu's sounds screen. */
    private static SoundsSettingsActivity connectedSoundsScreen() throws Exception {
        SensorStandIn.install();
        SoundsSettingsActivity sounds = SettingsTest.open(SettingsTest.home(), 2, SoundsSettingsActivity.class);
        service = SettingsTest.service;
        View ok = sounds.findViewById(R.id.ok);
        // The wait ends once OK is enabled and a broadcast with that action has been sent at least
        // once.
        until(() -> ok.isEnabled() && broadcast("ble_param_data_into_db_successed"));
        return sounds;
    }

    private static boolean broadcast(String action) {
        // Searches every broadcast sent since the test began, so an action sent earlier in the
        // same test also counts.
        for (Intent i : shadowOf(APP).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Picks the newest sound for the general error scene, presses OK, waits for the result and the button. */
    private static void sendNewestSound(SoundsSettingsActivity sounds, String result) throws Exception {
        Spinner error = (Spinner) sounds.findViewById(R.id.spinner_sound_error);
        // The newest sound is the spinner's last item, as recordedSoundIsSavedAndListed checks.
        error.setSelection(error.getAdapter().getCount() - 1);
        Button ok = (Button) sounds.findViewById(R.id.ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Returns only when OK is enabled again and the given result broadcast has appeared.
        until(() -> ok.isEnabled() && broadcast(result));
    }

    private static String errVoice() {
        Cursor c = APP.getContentResolver().query(SQLiteUtil.CONTENT_URI,
                new String[]{"err_voice", "err_voice_random", "err_voice_enable"}, null, null, null);
        c.moveToFirst();
        // Joins the first row's err_voice, err_voice_random and err_voice_enable with spaces, e.g.
        // "10 57 1".
        String s = c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2);
        c.close();
        return s;
    }

    @Test
    public void recordedSoundIsSavedAndListed() throws Exception {
        SoundsSettingsActivity sounds = connectedSoundsScreen();
        Object[] row = record(sounds, 8820);
        // The first sound recorded in these tests gets id 10.
        assertEquals(10, row[0]);
        assertTrue((Integer) row[1] >= 0 && (Integer) row[1] <= 127);
        // The file at the saved path holds exactly the fed bytes.
        assertArrayEquals(pattern(8820), Files.readAllBytes(new File((String) row[2]).toPath()));
        Spinner error = (Spinner) sounds.findViewById(R.id.spinner_sound_error);
        assertEquals(row[3], error.getItemAtPosition(error.getCount() - 1).toString());
    }

    @Test
    public void recordingStopsWhereThePackageCountEnds() throws Exception {
        // An unlimited stream, so only the recorder's own limit can end the recording; no sounds
        // screen is involved.
        feed(Integer.MAX_VALUE);
        Robolectric.buildActivity(SoundRecorder.class).setup().get()
                .findViewById(net.calrorex.soundrecorder.R.id.recordButton).performClick();
        until(() -> soundCount() > 0);
        // The file holds 0xFFFF packages of SOUND_PACKAGE_SIZE bytes each.
        assertEquals(0xFFFFL * WRApplication.SOUND_PACKAGE_SIZE, new File((String) soundRow()[2]).length());
        assertEquals(APP.getString(R.string.max_length_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedSoundGoesToTheSensor() throws Exception {
        SoundsSettingsActivity sounds = connectedSoundsScreen();
        Object[] row = record(sounds, 1001 * 2);
        sendNewestSound(sounds, SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_OK);
        int random = (Integer) row[1];
        assertArrayEquals(pattern(2002), SensorStandIn.soundFiles.get(10));
        assertArrayEquals(new byte[]{0x15, 10, (byte) random, 0x16, 6, 0, 0x17, 7, 0}, SensorStandIn.sounds);
        // The settings row now names sound 10 with the same random value, enabled.
        assertEquals("10 " + random + " 1", errVoice());
        assertTrue(ShadowToast.showedToast(APP.getString(R.string.ble_sound_transport_ok)));

        // with the sensor gone, OK is off and sends nothing
        service.disconnect();
        // Idling lets the disconnect reach the screen, which disables OK and shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        Button ok = (Button) sounds.findViewById(R.id.ok);
        assertFalse(ok.isEnabled());
        assertEquals(APP.getString(R.string.ble_disconnected), ShadowToast.getTextOfLatestToast());
        ((CheckBox) sounds.findViewById(R.id.praise_switch)).setChecked(false);
        ok.performClick();
        SensorStandIn.drain();
        // Index 6 begins the third entry, which still holds 0x17 as after the upload.
        assertEquals(0x17, SensorStandIn.sounds[6]);
    }

    @Test
    public void anUploadTheSensorLeavesTimesOut() throws Exception {
        SoundsSettingsActivity sounds = connectedSoundsScreen();
        record(sounds, 2002);
        SensorStandIn.stallAfter = 3;
        sendNewestSound(sounds, SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_TIMEOUT);
        assertTrue(ShadowToast.showedToast(APP.getString(R.string.ble_sound_transport_timeout)));
        assertFalse(SensorStandIn.soundFiles.containsKey(10));
        // The settings row keeps its earlier values, still naming sound 5, so the failed upload
        // changed nothing stored.
        assertEquals("5 0 1", errVoice());
    }

    @Test
    public void aRecordedSoundIsPreviewedAndDeleted() throws Exception {
        SensorStandIn.install();
        // Built directly, without a sync, because previewing and deleting here need no connected
        // sensor.
        SoundsSettingsActivity sounds = Robolectric.buildActivity(SoundsSettingsActivity.class).setup().get();
        String path = (String) record(sounds, 8820)[2];
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        AtomicReference<Thread> firstPreview = new AtomicReference<Thread>();
        // Collects every byte played and the thread that played it.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            firstPreview.set(Thread.currentThread());
            played.write(data, 0, data.length);
        });
        // previews are muted for a second after the screen resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // picking it plays it and asks to confirm
        ((Spinner) sounds.findViewById(R.id.spinner_sound_delete)).setSelection(1);
        // Waits at most 200 × 10 ms, two seconds, for the 8820 bytes to play.
        for (int i = 0; i < 200 && played.size() < 8820; i++) {
            Thread.sleep(10);
        }
        // the first preview has played out and ended before the next sound is picked
        firstPreview.get().join();
        assertArrayEquals(pattern(8820), played.toByteArray());

        // picked for a scene, it plays again; the delete is confirmed while it plays
        CountDownLatch confirmed = new CountDownLatch(1);
        AtomicReference<Thread> preview = new AtomicReference<Thread>();
        // This listener blocks the playing thread until the delete is confirmed, so the deletion
        // happens while playback is still running.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            preview.set(Thread.currentThread());
            Uninterruptibles.awaitUninterruptibly(confirmed);
        });
        Spinner error = (Spinner) sounds.findViewById(R.id.spinner_sound_error);
        error.setSelection(error.getCount() - 1);
        // Waits until playback has started on its thread.
        until(preview::get);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Releases the blocked playback only after the confirm click.
        confirmed.countDown();
        preview.get().join();
        // A crash on the playback thread would be logged under the CrashHandler tag.
        assertTrue("no crash", ShadowLog.getLogsForTag("CrashHandler").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, soundCount());
        assertFalse(new File(path).exists());
        // Only the first entry stays in the delete spinner once the sound is gone.
        assertEquals(1, ((Spinner) sounds.findViewById(R.id.spinner_sound_delete)).getAdapter().getCount());
    }
}
