package net.calrorex.soundrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.util.SQLiteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;

/**
 * Records a warning sound for the sensor, started from SoundsSettingsActivity's record row. The
 * file is raw PCM, 16-bit mono at 44100 Hz with no header, which is how the sounds screen plays it
 * and uploads it byte for byte. Stopping saves it as a sounds row whose id is 10 or more, the ids
 * below being the built-in sounds.
 */
public class SoundRecorder extends Activity {
    private static final String TAG = SoundRecorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Ids and randoms go to the sensor and back into dev_summary as signed bytes, so both stay
     * within 0..127.
     */
    private static final int MIN_SOUND_ID = 10;
    private static final int MAX_SOUND_ID = 127;
    /**
     * The upload request carries the package count in two bytes.
     */
    private static final long MAX_BYTES = 0xFFFFL * WRApplication.SOUND_PACKAGE_SIZE;

    private Button mRecordButton;
    private Button mStopButton;
    private TextView mFileName;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean isRecording = false;
    private int mSoundId;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mFileName = (TextView) findViewById(R.id.file_name);
        mRecordButton = (Button) findViewById(R.id.recordButton);
        mStopButton = (Button) findViewById(R.id.stopButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    startRecording();
                }
            }
        });
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    /**
     * The smallest id from 10 to 127 that no sounds row holds, or -1 when all are taken. A freed id
     * is used again; the new random tells the sensor that the sound is a different one.
     */
    private int findFreeSoundId() {
        HashSet<Integer> used = new HashSet<Integer>();
        Cursor cursor = getContentResolver().query(SQLiteUtil.SOUNDS_URI,
                new String[] {SQLiteUtil.SoundsColumns.SOUND_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                used.add(cursor.getInt(0));
            }
            cursor.close();
        }
        for (int id = MIN_SOUND_ID; id <= MAX_SOUND_ID; id++) {
            if (!used.contains(id)) {
                return id;
            }
        }
        return -1;
    }

    private void startRecording() {
        mSoundId = findFreeSoundId();
        if (mSoundId == -1) {
            Toast.makeText(this, R.string.storage_is_full, Toast.LENGTH_SHORT).show();
            return;
        }
        mFile = new File(getFilesDir(), "sound_" + mSoundId + "_" + System.currentTimeMillis() + ".pcm");
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        mAudioRecord.startRecording();
        isRecording = true;
        mRecordButton.setEnabled(false);
        mStopButton.setEnabled(true);
        mFileName.setText(R.string.recording);
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long total = 0;
                try {
                    FileOutputStream out = new FileOutputStream(mFile);
                    while (isRecording) {
                        int read = mAudioRecord.read(buffer, 0, (int) Math.min(buffer.length, MAX_BYTES - total));
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            total += read;
                        }
                        if (total >= MAX_BYTES) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SoundRecorder.this, R.string.max_length_reached, Toast.LENGTH_SHORT).show();
                                    stopRecording();
                                }
                            });
                            break;
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "devuser, writing the sound file failed", e);
                }
            }
        });
        mRecordThread.start();
    }

    /**
     * Ends the recording, then saves the sound with a random value and closes the recorder, so the
     * sounds screen lists it.
     */
    private void stopRecording() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "devuser, interrupted while stopping", e);
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        ContentValues cv = new ContentValues();
        cv.put(SQLiteUtil.SoundsColumns.SOUND_ID, mSoundId);
        cv.put(SQLiteUtil.SoundsColumns.SOUND_NAME, getString(R.string.default_record_name, mSoundId));
        cv.put(SQLiteUtil.SoundsColumns.SOUND_PATH, mFile.getAbsolutePath());
        cv.put(SQLiteUtil.SoundsColumns.SOUND_RANDOM, new Random().nextInt(MAX_SOUND_ID + 1));
        cv.put(SQLiteUtil.SoundsColumns.SOUND_FORMAT, "pcm");
        getContentResolver().insert(SQLiteUtil.SOUNDS_URI, cv);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
