package app.drarorio.posecare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.drarorio.posecare.util.SQLiteUtil;
import net.calrorex.soundrecorder.SoundRecorder;

/** J12 and J13: warning sounds, recorded on the phone and sent to the sensor. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    /** Feeds AudioRecord a counting pattern, up to limit bytes. */
    private static AtomicInteger feed(final int limit) {
        final AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                int n = Math.min(size, limit - fed.get());
                for (int i = 0; i < n; i++) {
                    buf[off + i] = (byte) (fed.get() + i);
                }
                fed.addAndGet(n);
                return n;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return fed;
    }

    private static SoundRecorder record(Intent intent) {
        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class, intent).setup().get();
        recorder.findViewById(net.calrorex.soundrecorder.R.id.recordButton).performClick();
        return recorder;
    }

    /** Returns {sound_id, sound_random} and the path of the only sounds row. */
    private static Object[] soundRow() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLiteUtil.SOUNDS_URI,
                new String[]{"sound_id", "sound_random", "sound_path", "sound_name"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Object[] row = {c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)};
        c.close();
        return row;
    }

    private static byte[] pattern(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    @Test
    public void recordedSoundIsSavedAndListed() throws Exception {
        StartTest.serveBleService();
        SoundsSettingsActivity sounds = Robolectric.buildActivity(SoundsSettingsActivity.class).setup().get();
        sounds.findViewById(R.id.record_sounds).performClick();
        AtomicInteger fed = feed(8820);
        SoundRecorder recorder = record(shadowOf(sounds).getNextStartedActivity());
        while (fed.get() < 8820) {
            Thread.sleep(5);
        }
        recorder.findViewById(net.calrorex.soundrecorder.R.id.stopButton).performClick();
        assertTrue(recorder.isFinishing());

        Object[] row = soundRow();
        assertEquals(10, row[0]);
        assertTrue((Integer) row[1] >= 0 && (Integer) row[1] <= 127);
        assertArrayEquals(pattern(8820), Files.readAllBytes(new File((String) row[2]).toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner error = (Spinner) sounds.findViewById(R.id.spinner_sound_error);
        assertEquals(row[3], error.getAdapter().getItem(error.getAdapter().getCount() - 1).toString());
    }

    @Test
    public void recordingStopsWhereThePackageCountEnds() throws Exception {
        feed(Integer.MAX_VALUE);
        record(null);
        long max = 0xFFFFL * WRApplication.SOUND_PACKAGE_SIZE;
        for (int i = 0; i < 1000 && RuntimeEnvironment.getApplication().getContentResolver()
                .query(SQLiteUtil.SOUNDS_URI, null, null, null, null).getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(max, new File((String) soundRow()[2]).length());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.max_length_reached),
                ShadowToast.getTextOfLatestToast());
    }
}
