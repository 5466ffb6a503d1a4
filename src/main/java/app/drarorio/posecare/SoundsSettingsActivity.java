/*
 * Lets the user choose the sound the connected device plays for a general error, a serious error
 * and correct posture, preview and delete recorded sounds, and upload the choice through the bound
 * WRBluetoothLeService. Spinner lists come from the sounds content URI, and the current choice
 * comes from the device row matched by WRApplication.existDevMac. A ContentObserver and a
 * broadcast receiver keep both up to date. The OK button starts a worker thread that sends a
 * nine-byte parameter packet, polls volatile flags set by the receiver, transfers each newly
 * chosen recorded file and writes the results back to the database.
 */
package app.drarorio.posecare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.SQLiteUtil;
import app.drarorio.posecare.util.SoundInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.calrorex.soundrecorder.SoundRecorder;

public class SoundsSettingsActivity extends BasePhilmActivity {
    private static final String TAG = SoundsSettingsActivity.class.getSimpleName();
    private final int SOUND_QUANTITY = 3;
    private final int SOUND_INFO_LENGTH = 3;
    private Spinner mErrorSoundSpr;
    private CheckBox mErrorSwitch;
    private Spinner mErrorSeriousSoundSpr;
    private CheckBox mErrorSeriousSwitch;
    private Spinner mCorrectSoundSpr;
    private CheckBox mCorrectSwitch;
    private Spinner mRestSoundSpr;
    private CheckBox mRestSwitch;
    private Button btn_ok;
    private Spinner mDeleteSoundSpr;
    private ArrayList<SoundInfo> mDelSoundsArrayList;
    private ArrayAdapter<SoundInfo> mDelSoundSpinnerAdapter;

    private ArrayList<SoundInfo> mSoundsArrayList;
    private ArrayAdapter<SoundInfo> mSoundSpinnerAdapter;
    private SoundPool soundPool;
    /**
     * Static, so it is shared by every instance. While it is true, playBackSound does nothing,
     * which keeps setSelection calls made from code from playing a preview. refreshSpinner and
     * onResume set or keep it true and post a runnable that clears it one second later.
     */
    private static boolean isMute = false;
    /**
     * Set by deleteSoundFileFromDB just before the row is deleted. The next getAllSounds call,
     * triggered by the resulting change notification, clears it instead of re-reading the table.
     */
    private static boolean isDelete = false;

    private Context mContext;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper. The upload worker thread routes its toasts and button updates through
     * it, and WRDatabaseObserver is given it so that onChange also runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SOUND_TAB_CHANGED:
                    // Merges any new rows from the sounds table into both spinner lists.
                    getAllSounds();
                    break;
                case MSG_SOUND_SEND_FINISH:
                    // Re-enables the button only if the service is present and connected.
                    if (mWRBluetoothLeService != null && mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
                        btn_ok.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private WRBluetoothLeService mWRBluetoothLeService = null;
    /**
     * Maps an inner-sound index to the sample id returned by SoundPool.load. initial() fills keys
     * 0, 2 and 3, and playBackSound looks samples up by the same index.
     */
    private HashMap<Integer, Integer> mInnerMusicId = new HashMap<Integer, Integer>();

    private final static int MSG_SOUND_TAB_CHANGED = 0;
    private final static int MSG_SOUND_SEND_FINISH = 1;
    public final static String ACTION_SOUND_TRANSPORT_OK = "app.drarorio.posecare.sound.transport.ok";
    public final static String ACTION_SOUND_TRANSPORT_FAILED = "app.drarorio.posecare.sound.transport.failed";
    public final static String ACTION_SOUND_TRANSPORT_TIMEOUT = "app.drarorio.posecare.sound.transport.timeout";
    public final static String ACTION_SOUND_SET_PARAM_OK = "app.drarorio.posecare.sound.parameter.set.ok";
    public final static String ACTION_SOUND_SET_PARAM_FAIL = "app.drarorio.posecare.sound.parameter.set.fail";

    /**
     * Scene codes go in the low four bits of the first byte of each three-byte group in the
     * parameter packet, and the enable flag goes in bit 4 above them.
     */
    private static final int GENERAL_ERROR_SCENE = 5;
    private static final int SERIOUS_ERROR_SCENE = 6;
    private static final int CORRECT_TIP_SCENE = 7;
    /**
     * Ids of the built-in list entries. checkIsModify and setSoundsSpinner treat any id above
     * UNKNOWN_SOUND_ID as a recorded sound that has a file path.
     */
    private static final int INNER_GENERAL_ERR_VOICE_ID = 5;
    private static final int INNER_SERIOUS_ERR_VOICE_ID = 6;
    private static final int INNER_CORRECT_TIP_VOICE_ID = 7;
    /**
     * Entry selected when a stored recorded sound cannot be matched in the list. When it is still
     * selected at upload time, the id and random stored in the database are sent in its place.
     */
    private static final int UNKNOWN_SOUND_ID = 9;

    /**
     * States of isSendParamSuccess. The worker thread spins while the value is PARAM_SEND_RUNNING;
     * the receiver or paramTimeOutRunnable moves it to one of the other three.
     */
    private static final int PARAM_SEND_SUCCESS = 1;
    private static final int PARAM_SEND_FAIL = -1;
    private static final int PARAM_SEND_RUNNING = 0;
    private static final int PARAM_SEND_TIMEOUT = -2;
    /**
     * Volatile because the receiver and the timeout runnable write it on the main thread while the
     * upload worker thread reads it in a polling loop.
     */
    private volatile int isSendParamSuccess = PARAM_SEND_RUNNING;

    /**
     * Playback format for recorded PCM files is 44100 Hz, mono, 16-bit. The input channel constant
     * sizes the buffer through AudioRecord.getMinBufferSize, and the output channel constant
     * configures the AudioTrack.
     */
    private static int sampleRateInHz = 44100;
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int channelConfig_Out = AudioFormat.CHANNEL_OUT_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Static and shared by the playback thread, stopPlayBack and onPause. Whichever of them ends
     * playback stops or releases the track and sets it to null, so each use checks for null first.
     */
    private static AudioTrack audioTrack;
    private int bufferSizeInBytes;
    private byte[] buffer;

    /**
     * Registered in onResume for the actions listed there. Connection events toggle the OK button.
     * The transport and parameter actions set the volatile flags that the upload worker thread
     * polls, so these broadcasts, together with paramTimeOutRunnable, are what end that thread's
     * waiting loops.
     */
    private final BroadcastReceiver mBleStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e(TAG, "devuser ble detail info page receive the ACTION_GATT_CONNECTED msg ================>");
                btn_ok.setEnabled(true);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_connected), Toast.LENGTH_SHORT).show();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.e(TAG, "devuser ble detail info page receive the ACTION_GATT_DISCONNECTED msg ================>");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_disconnected), Toast.LENGTH_SHORT).show();
                // Dismisses any transfer dialog, subject to the reConnectionTime check in
                // cancelProgressDialog, and blocks new uploads until the device reconnects.
                cancelProgressDialog();
                btn_ok.setEnabled(false);
            } else if ("ble_param_data_into_db_successed".equals(action)) {
                // Another component has stored the parameters in the database. Previews are muted
                // and the stored choice is re-applied without re-reading the sounds list;
                // refreshSpinner unmutes one second later.
                isMute = true;
                refreshSpinner(false);
            } else if ("ble_start_trans_sounds".equals(action)) {
                // The dialog is dismissed again through cancelProgressDialog after each file
                // transfer ends or fails.
                showProgressDialog();
            } else if (ACTION_SOUND_TRANSPORT_OK.equals(action)) {
                // Both flags are set; the worker loop sees isSendFinished and takes the outcome
                // from isSendSuccessful.
                isSendSuccessful = true;
                isSendFinished = true;
            } else if (ACTION_SOUND_TRANSPORT_FAILED.equals(action)) {
                isSendSuccessful = false;
                isSendFinished = true;
                cancelProgressDialog();
            } else if (ACTION_SOUND_TRANSPORT_TIMEOUT.equals(action)) {
                // A timeout leaves isSendFinished false. The worker loop checks isSendSTimeout
                // first and breaks with a timeout toast.
                isSendSuccessful = false;
                isSendSTimeout = true;
            } else if (ACTION_SOUND_SET_PARAM_OK.equals(action)) {
                // Removing the pending timeout keeps paramTimeOutRunnable from later replacing
                // this result with PARAM_SEND_TIMEOUT.
                mHandler.removeCallbacks(paramTimeOutRunnable);
                isSendParamSuccess = PARAM_SEND_SUCCESS;
            } else if (ACTION_SOUND_SET_PARAM_FAIL.equals(action)) {
                mHandler.removeCallbacks(paramTimeOutRunnable);
                isSendParamSuccess = PARAM_SEND_FAIL;
            }
        }
    };

    /**
     * Gets the service through its LocalBinder. If initialize() fails, the button keeps the state
     * initial() gave it, which is disabled because the service was still null at that point.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
            if (!mWRBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "devuser, sevice connection successes, and set ok button status =====================> ");
                if (mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
                    btn_ok.setEnabled(true);
                } else {
                    btn_ok.setEnabled(false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mWRBluetoothLeService = null;
        }

    };



    private WRDatabaseObserver mWRDatabaseObserver = new WRDatabaseObserver(mHandler);
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated. Instead of restoring it,
        // the code ends the current process.
        if (savedInstanceState != null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        mContext = this;
        Toolbar toolbar = (Toolbar)findViewById(R.id.sounds_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundsSettingsActivity.this.onBackPressed();
            }
        });
        Log.d(TAG, "devuser, onCreate() ==================> ");
        // initial() runs before bindService, so the service reference is still null inside it and
        // the OK button starts disabled. onServiceConnected enables it when the service is
        // connected.
        initial();
        // BIND_AUTO_CREATE creates the service if it is not already running. The binding is
        // released in onDestroy.
        Intent gattServiceIntent = new Intent(this, WRBluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SoundPool, unbinds the service, and removes the observer and the receiver
        // that onResume registered.
        soundPool.release();
        unbindService(mServiceConnection);
        unRegisterDBObserver();
        unregisterReceiver(mBleStatusReceiver);
    }

    /**
     * Builds the SoundPool, fills both spinner lists and selects defaults. Then
     * refreshSpinner(true) merges the recorded sounds and applies the stored choice for the
     * device. Selections and listeners are set while isMute is true, so the first selection events
     * play nothing.
     */
    private void initial() {
        // API 21 and later use the builder with music-stream attributes; older versions use the
        // deprecated constructor. Both allow two simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        }
        mInnerMusicId.put(0, soundPool.load(this, R.raw.error_warning, 1));
        mInnerMusicId.put(2, soundPool.load(this, R.raw.again_warning, 1));
        mInnerMusicId.put(3, soundPool.load(this, R.raw.praise, 1));
        mErrorSoundSpr = (Spinner) findViewById(R.id.spinner_sound_error);
        mErrorSeriousSoundSpr = (Spinner) findViewById(R.id.spinner_sound_serious);
        mCorrectSoundSpr = (Spinner) findViewById(R.id.spinner_sound_praise);
        mDeleteSoundSpr = (Spinner) findViewById(R.id.spinner_sound_delete);
        mSoundsArrayList = new ArrayList<SoundInfo>();
        // The four built-in entries have no path, and their ids 5, 6, 7 and 9 are what the device
        // receives for built-in sounds. getAllSounds appends recorded sounds after them.
        mSoundsArrayList.add(new SoundInfo(INNER_GENERAL_ERR_VOICE_ID, 0, getResources().getString(R.string.sound_error), null));
        mSoundsArrayList.add(new SoundInfo(INNER_SERIOUS_ERR_VOICE_ID, 0, getResources().getString(R.string.sound_serious), null));
        mSoundsArrayList.add(new SoundInfo(INNER_CORRECT_TIP_VOICE_ID, 0, getResources().getString(R.string.sound_correct), null));
        mSoundsArrayList.add(new SoundInfo(UNKNOWN_SOUND_ID, 0, getResources().getString(R.string.sound_unknown), null));
        // The three scene spinners share this one adapter and list, so an add or remove through
        // mSoundSpinnerAdapter shows in each of them. findPositionInAdapter indexes
        // mSoundsArrayList directly and relies on this sharing.
        mSoundSpinnerAdapter = new ArrayAdapter<SoundInfo>(this, android.R.layout.simple_spinner_item, mSoundsArrayList);
        mSoundSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mDelSoundsArrayList = new ArrayList<SoundInfo>();
        // Position 0 is a placeholder with id 0 and no path, and DelSpinnerClickListener ignores
        // it.
        mDelSoundsArrayList.add(new SoundInfo(0, 0, getResources().getString(R.string.sound_choose), null));
        mDelSoundSpinnerAdapter = new ArrayAdapter<SoundInfo>(this, android.R.layout.simple_spinner_item, mDelSoundsArrayList);
        mDelSoundSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mErrorSoundSpr.setAdapter(mSoundSpinnerAdapter);
        mErrorSeriousSoundSpr.setAdapter(mSoundSpinnerAdapter);
        mCorrectSoundSpr.setAdapter(mSoundSpinnerAdapter);
        mDeleteSoundSpr.setAdapter(mDelSoundSpinnerAdapter);
        isMute = true;
        // These defaults hold only until refreshSpinner applies the database values. Position 2 is
        // the id 7 entry and position 3 is the UNKNOWN_SOUND_ID entry.
        mErrorSoundSpr.setSelection(0, true);
        mErrorSeriousSoundSpr.setSelection(2, true);
        mCorrectSoundSpr.setSelection(3, true);
        mDeleteSoundSpr.setSelection(0, true);
        mErrorSoundSpr.setOnItemSelectedListener(new SpinnerClickListener());
        mErrorSeriousSoundSpr.setOnItemSelectedListener(new SpinnerClickListener());
        mCorrectSoundSpr.setOnItemSelectedListener(new SpinnerClickListener());
        mDeleteSoundSpr.setOnItemSelectedListener(new DelSpinnerClickListener());
        mErrorSwitch = (CheckBox) findViewById(R.id.error_switch);
        // The general-error checkbox is hidden. Its checked state still feeds checkIsModify, while
        // the packet always sends that scene as enabled.
        mErrorSwitch.setVisibility(View.GONE);
        mCorrectSwitch = (CheckBox) findViewById(R.id.praise_switch);
        mCorrectSwitch.setChecked(true);
        mErrorSeriousSwitch = (CheckBox) findViewById(R.id.serious_switch);
        mErrorSeriousSwitch.setChecked(true);
        refreshSpinner(true);
        LinearLayout recordSounds = (LinearLayout)findViewById(R.id.record_sounds);
        recordSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SoundRecorder.class);
                startActivity(intent);
            }
        });

        btn_ok = (Button) findViewById(R.id.ok);
        if(mWRBluetoothLeService != null && mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
            btn_ok.setEnabled(true);
        } else {
            btn_ok.setEnabled(false);
        }
        // Re-checks the connection and disables the button until MSG_SOUND_SEND_FINISH or an error
        // path enables it again. It resets every flag and reloads the stored values, so
        // checkIsModify compares against the database rather than old field values.
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "devuser, start to upload sound settings ==================> ");
                if(mWRBluetoothLeService != null && mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
                    btn_ok.setEnabled(false);
                    isSendFinished = isSendSuccessful = isSendSTimeout = false;
                    isSendParamSuccess = PARAM_SEND_RUNNING;
                    // With no device MAC this returns -1 without touching the cached fields, and
                    // the upload still goes ahead with the values already cached.
                    reloadSpinnerDatabase();
                    uploadSoundsStatus();
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_sounds_settings;
    }


    private void startWaitProgressAnimation() {

    }

    /**
     * The receiver writes these on the main thread and the upload worker thread reads them, hence
     * volatile. isSendFinished ends the wait for one file, isSendSuccessful decides its outcome,
     * and isSendSTimeout ends the wait early.
     */
    private volatile boolean isSendFinished = false;
    private volatile boolean isSendSuccessful = false;
    private volatile boolean isSendSTimeout = false;
    /**
     * Runs on a new thread because it blocks in sleep loops. The steps run in order: detect
     * changes, arm the five-second parameter timeout, send the nine-byte packet, wait for the
     * parameter result, transfer each newly chosen file in scene order, and save the packet to the
     * database. A failure returns early and skips the later steps.
     */
    private void uploadSoundsStatus() {
        startWaitProgressAnimation();
        Runnable runnable = new Runnable() {
            public void run() {
                // When nothing differs from the database, no packet is sent and the thread goes
                // straight to the finish message below.
                if (checkIsModify()) {
                    // Armed before sending, so the wait below still ends if no reply arrives. The
                    // receiver removes it on an OK or FAIL broadcast.
                    mHandler.postDelayed(paramTimeOutRunnable, 5000);

                    // three bytes per scene: (enable << 4 | scene), sound id, random
                    byte[] bytes = new byte[9];
                    // The enable bit is fixed at 1 here: 1 << 4 | 5 gives 0x15 (21). The other two
                    // scenes take the bit from their checkbox; for example, a checked serious
                    // scene gives 1 << 4 | 6 = 0x16 and an unchecked one gives 0x06.
                    bytes[0] = (byte) (1 << 4 | GENERAL_ERROR_SCENE);
                    bytes[1] = (byte) ((SoundInfo) mErrorSoundSpr.getSelectedItem()).id;
                    bytes[2] = (byte) ((SoundInfo) mErrorSoundSpr.getSelectedItem()).random;
                    // A spinner showing UNKNOWN_SOUND_ID sends the id and random last stored for
                    // the device, so the device keeps its current sound for that scene.
                    if (((SoundInfo) mErrorSoundSpr.getSelectedItem()).id == UNKNOWN_SOUND_ID) {
                        bytes[1] = (byte) errorSoundId_DB;
                        bytes[2] = (byte) errorSoundRandom_DB;
                    } else {
                        bytes[1] = (byte) ((SoundInfo) mErrorSoundSpr.getSelectedItem()).id;
                        bytes[2] = (byte) ((SoundInfo) mErrorSoundSpr.getSelectedItem()).random;
                    }

                    bytes[3] = (byte) ((mErrorSeriousSwitch.isChecked() ? 1 : 0) << 4 | SERIOUS_ERROR_SCENE);
                    if(((SoundInfo) mErrorSeriousSoundSpr.getSelectedItem()).id == UNKNOWN_SOUND_ID) {
                        bytes[4] = (byte) againSoundId_DB;
                        bytes[5] = (byte) againSoundRandom_DB;
                    } else {
                        bytes[4] = (byte) ((SoundInfo) mErrorSeriousSoundSpr.getSelectedItem()).id;
                        bytes[5] = (byte) ((SoundInfo) mErrorSeriousSoundSpr.getSelectedItem()).random;
                    }

                    bytes[6] = (byte) ((mCorrectSwitch.isChecked() ? 1 : 0) << 4 | CORRECT_TIP_SCENE);
                    if (((SoundInfo) mCorrectSoundSpr.getSelectedItem()).id == UNKNOWN_SOUND_ID) {
                        bytes[7] = (byte) praiseSoundId_DB;
                        bytes[8] = (byte) praiseSoundRandom_DB;
                    } else {
                        bytes[7] = (byte) ((SoundInfo) mCorrectSoundSpr.getSelectedItem()).id;
                        bytes[8] = (byte) ((SoundInfo) mCorrectSoundSpr.getSelectedItem()).random;
                    }

                    // If the service was unbound in the meantime, the handler is told to finish
                    // and the thread returns before anything is sent.
                    if (mWRBluetoothLeService == null) {
                        mHandler.sendEmptyMessage(MSG_SOUND_SEND_FINISH);
                        Log.e(TAG, "devuser, uploadSoundsStatus() mWRBluetoothLeService is null ============> ");
                        return;
                    }
                    // The outcome is awaited through isSendParamSuccess below, which the parameter
                    // broadcasts or the timeout set.
                    mWRBluetoothLeService.getCommands().setSounds(bytes);

                    // Polls every 100 ms. With the five-second timeout, the wait lasts about fifty
                    // rounds when no reply comes.
                    while (isSendParamSuccess == PARAM_SEND_RUNNING) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Log.e(TAG, "devuser, sleep error ============> ");
                        }
                    }

                    switch (isSendParamSuccess) {
                        case PARAM_SEND_FAIL:
                            // Posted because toasts and the button must be used from the main
                            // thread; the delay of 0 only queues the runnable.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_param_transport_fail), Toast.LENGTH_SHORT).show();
                                    btn_ok.setEnabled(true);
                                }
                            }, 0);
                            return;

                        case PARAM_SEND_TIMEOUT:
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_param_transport_timeout), Toast.LENGTH_SHORT).show();
                                    btn_ok.setEnabled(true);
                                }
                            }, 0);
                            return;

                        // Only PARAM_SEND_SUCCESS reaches this branch, because the loop above
                        // exits only once the value leaves PARAM_SEND_RUNNING.
                        default:
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                Log.e(TAG, "devuser, error when sleeping =============> ");
                            }
                            // Goes through the scenes in index order: 0 is the general error, 1
                            // the serious error and 2 correct posture. Only CHANGE_NEW_CHOICE, a
                            // recorded sound, needs a file transfer; a change of built-in sound or
                            // switch is already covered by the packet sent above.
                            for (int i = 0; i < isChanged.length; i++) {
                                if (isChanged[i] == CHANGE_NEW_CHOICE) {
                                    String[] column = new String[3];
                                    // The request reuses the scene's three packet bytes, then adds
                                    // the file size in bytes 3 to 6 and the package count in bytes
                                    // 7 and 8.
                                    byte[] request_bytes = new byte[9];

                                    switch (i) {
                                        case 0:
                                            request_bytes[0] = bytes[0];
                                            request_bytes[1] = bytes[1];
                                            request_bytes[2] = bytes[2];
                                            column[0] = "err_voice";
                                            column[1] = "err_voice_random";
                                            column[2] = "err_voice_enable";
                                            break;

                                        case 1:
                                            request_bytes[0] = bytes[3];
                                            request_bytes[1] = bytes[4];
                                            request_bytes[2] = bytes[5];
                                            column[0] = "serious_voice";
                                            column[1] = "serious_voice_random";
                                            column[2] = "serious_voice_enable";
                                            break;

                                        case 2:
                                            request_bytes[0] = bytes[6];
                                            request_bytes[1] = bytes[7];
                                            request_bytes[2] = bytes[8];
                                            column[0] = "praise_voice";
                                            column[1] = "praise_voice_random";
                                            column[2] = "praise_voice_enable";
                                            break;

                                        default:
                                            Log.e(TAG, "devuser, uploadSound command error ===========> ");
                                            break;
                                    }

                                    // A missing file gives -1 and stops the whole upload with an
                                    // error toast.
                                    long fileSize = getFileSize(changedFilePath[i]);
                                    if (fileSize == -1) {
                                        Log.e(TAG, "devuser, error, the sound fileSize = " + fileSize + " =====================> ");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        return;
                                    }
                                    // Bytes 3 to 6 take the first four entries of the array
                                    // returned by AppUtils.longToBytes, and bytes 7 and 8 below
                                    // take the first two from intToBytes.
                                    byte[] sizeBytes = AppUtils.longToBytes(fileSize);
                                    request_bytes[3] = sizeBytes[0];
                                    request_bytes[4] = sizeBytes[1];
                                    request_bytes[5] = sizeBytes[2];
                                    request_bytes[6] = sizeBytes[3];

                                    // Division rounded up. For example, with a package size of
                                    // 512, a 1300-byte file gives 1300 / 512 = 2 with remainder
                                    // 276, so 3 packages, while a 1024-byte file gives exactly 2.
                                    int soundPackageNumber = 0;
                                    if (fileSize % WRApplication.SOUND_PACKAGE_SIZE > 0) {
                                        soundPackageNumber = (int) (fileSize / WRApplication.SOUND_PACKAGE_SIZE) + 1;
                                    } else {
                                        soundPackageNumber = (int) (fileSize / WRApplication.SOUND_PACKAGE_SIZE);
                                    }
                                    sizeBytes = AppUtils.intToBytes(soundPackageNumber);
                                    request_bytes[7] = sizeBytes[0];
                                    request_bytes[8] = sizeBytes[1];

                                    Log.i(TAG, "devuser, ready to send sound file, fileSize = " + fileSize + ", request_bytes[3] = " + request_bytes[3] + ", request_bytes[4] = " + request_bytes[4] + ", request_bytes[5] = " + request_bytes[5] + ", request_bytes[6] = " + request_bytes[6]
                                        + "; \n soundPackageNumber = " + soundPackageNumber + ", request_bytes[7] = " + request_bytes[7] + ", request_bytes[8] = " + request_bytes[8] + ", ========================> ");
                                    // Cleared right before the command so that a finish flag left
                                    // over from an earlier file cannot end this wait.
                                    isSendFinished = false;
                                    mWRBluetoothLeService.getCommands().uploadSoundsCommand(request_bytes);
                                    // Checks once per second, with a timeout taking priority over
                                    // a finish. The loop keeps waiting until one of the transport
                                    // broadcasts sets a flag.
                                    while (true) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            Log.e(TAG, "devuser, error when sleeping =============> ");
                                        }
                                        if (isSendSTimeout) {
                                            Log.e(TAG, "devuser, timeout in the send sound files progress =============> ");
                                            cancelProgressDialog();
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_transport_timeout), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            break;
                                        }
                                        if (!isSendFinished) {
                                            continue;
                                        } else {
                                            if (isSendSuccessful) {
                                                Log.i(TAG, "devuser, send sound file successful =========> ");
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_transport_ok), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } else {
                                                Log.i(TAG, "devuser, sending sound file gets some error =========> ");
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_transport_fail), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                            break;
                                        }
                                    }
                                    // A timeout also ends up here because it leaves
                                    // isSendSuccessful false. The remaining scenes are skipped and
                                    // the packet is not saved to the database.
                                    if (!isSendSuccessful) {
                                        isSendFinished = isSendSuccessful = isSendSTimeout = false;
                                        cancelProgressDialog();
                                        mHandler.sendEmptyMessage(MSG_SOUND_SEND_FINISH);
                                        return;
                                    }
                                    isSendFinished = isSendSuccessful = isSendSTimeout = false;
                                    cancelProgressDialog();
                                    // The all-done toast shows only when the scene just
                                    // transferred is the last index, 2. If only an earlier scene
                                    // had a new file, this toast does not appear.
                                    if (i == isChanged.length - 1) {
                                        cancelProgressDialog();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_sound_transport_all_ok), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // Writes this scene's sound, random and enable to the device
                                    // row as soon as its file succeeds, so scenes that already
                                    // went through stay recorded if a later one fails. The enable
                                    // comes from shifting right, so 0x16 >> 4 = 1.
                                    ContentResolver cr = mContext.getContentResolver();
                                    ContentValues cv = new ContentValues();
                                    cv.put(column[0], request_bytes[1]);
                                    cv.put(column[1], request_bytes[2]);
                                    cv.put(column[2], request_bytes[0] >> 4);
                                    String where = "mac_id='" + WRApplication.existDevMac + "'";
                                    if (0 >= cr.update(SQLiteUtil.CONTENT_URI, cv, where, null)) {
                                        Log.e(TAG, "devuser , fail to update the sound settings in db ============> ");
                                    }
                                }
                            }
                            // Writes all three scenes from the packet, which also covers changes
                            // that needed no file transfer.
                            saveSoundsParamToDB(bytes);
                            break;
                    }
                }
                // Reached when nothing changed, after a parameter timeout or failure, and after a
                // normal pass. The handler re-enables the button only if the service is
                // connected.
                mHandler.sendEmptyMessage(MSG_SOUND_SEND_FINISH);
                // Reset so the next upload starts from NO_CHANGED; checkIsModify rewrites all
                // three entries in any case.
                isChanged = new int[] { NO_CHANGED,
                                        NO_CHANGED,
                                        NO_CHANGED,};
                isSendSTimeout = false;
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Returns -1 only when the file does not exist; an open or read error is logged and gives 0.
     * The size comes from available() on a freshly opened stream.
     */
    private static  long getFileSize(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return -1;
        }
        long size = 0;
        try {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "devuser, can't find the pcm file ===============> ");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "devuser, there is a error when compute the pcm file size ===============> ");
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Cache of the device row, filled by reloadSpinnerDatabase. checkIsModify compares the ids and
     * randoms, and they are sent again when a spinner shows UNKNOWN_SOUND_ID. An enable field
     * counts as on only when it equals 1.
     */
    int errorSoundId_DB;
    int errorEnable_DB;
    int errorSoundRandom_DB;
    int againSoundId_DB;
    int againEnable_DB;
    int againSoundRandom_DB;
    int praiseSoundId_DB;
    int praiseEnable_DB;
    int praiseSoundRandom_DB;

    /**
     * Per-scene states held in isChanged, indexed 0 for the general error, 1 for the serious error
     * and 2 for correct posture. Only CHANGE_NEW_CHOICE leads to a file transfer.
     */
    private static final  int NO_CHANGED = 0;
    private static final  int CHANGE_OLD_CHOICE = 1;
    private static final  int CHANGE_NEW_CHOICE = 2;
    private int[]isChanged = new int[] { NO_CHANGED,
                                         NO_CHANGED,
                                         NO_CHANGED,};
    /**
     * File path for a scene, written only when that scene becomes CHANGE_NEW_CHOICE and read only
     * for such scenes.
     */
    private String[] changedFilePath = new String[] {
            null,
            null,
            null,
    };

    boolean isErrorChecked = false;
    boolean isAgainChecked = false;
    boolean isPraiseChecked = false;
    int newErrorSoundId;
    int newAgainSoundId;
    int newPraiseSoundId;
    /**
     * A scene is unchanged only when its id, random and enable all match the database. For
     * example, stored serious id 5, random 0, enable 1 against a selected id 5 with the box
     * checked is unchanged; unchecking the box makes it CHANGE_OLD_CHOICE. A selected recorded
     * sound with id 12 becomes CHANGE_NEW_CHOICE and its path is saved. UNKNOWN_SOUND_ID (9)
     * against a stored 12 counts as changed, yet the packet then sends 12 again.
     */
    private boolean checkIsModify() {
        boolean hasModified = false;
        newErrorSoundId = ((SoundInfo) mErrorSoundSpr.getSelectedItem()).id;
        newAgainSoundId = ((SoundInfo) mErrorSeriousSoundSpr.getSelectedItem()).id;
        newPraiseSoundId = ((SoundInfo) mCorrectSoundSpr.getSelectedItem()).id;
        isErrorChecked = mErrorSwitch.isChecked();
        isAgainChecked = mErrorSeriousSwitch.isChecked();
        isPraiseChecked = mCorrectSwitch.isChecked();

        if((errorSoundId_DB == newErrorSoundId) &&
                (errorSoundRandom_DB == ((SoundInfo) mErrorSoundSpr.getSelectedItem()).random) &&
                (isErrorChecked == (errorEnable_DB == 1))) {
            isChanged[0] = NO_CHANGED;
        } else {
            if(newErrorSoundId > UNKNOWN_SOUND_ID) {
                isChanged[0] = CHANGE_NEW_CHOICE;
                changedFilePath[0] = ((SoundInfo)mErrorSoundSpr.getSelectedItem()).path;
            } else {
                isChanged[0] = CHANGE_OLD_CHOICE;
            } hasModified = true;
        }

        if((againSoundId_DB == newAgainSoundId) &&
                (againSoundRandom_DB == ((SoundInfo) mErrorSeriousSoundSpr.getSelectedItem()).random) &&
                (isAgainChecked == (againEnable_DB == 1))) {
            isChanged[1] = NO_CHANGED;
        } else {
            if(newAgainSoundId > UNKNOWN_SOUND_ID) {
                isChanged[1] = CHANGE_NEW_CHOICE;
                changedFilePath[1] = ((SoundInfo)mErrorSeriousSoundSpr.getSelectedItem()).path;
            } else {
                isChanged[1] = CHANGE_OLD_CHOICE;
            } hasModified = true;
        }

        if((praiseSoundId_DB == newPraiseSoundId) &&
                (praiseSoundRandom_DB == ((SoundInfo) mCorrectSoundSpr.getSelectedItem()).random) &&
                (isPraiseChecked == (praiseEnable_DB == 1))) {
            isChanged[2] = NO_CHANGED;
        } else {
            if(newPraiseSoundId > UNKNOWN_SOUND_ID) {
                isChanged[2] = CHANGE_NEW_CHOICE;
                changedFilePath[2] = ((SoundInfo)mCorrectSoundSpr.getSelectedItem()).path;
            } else {
                isChanged[2] = CHANGE_OLD_CHOICE;
            } hasModified = true;
        }
        return hasModified;
    }


    /**
     * Reads the first row for the device. When no row matches, the cached fields keep their
     * previous values and 0 is still returned; -1 means no device MAC is known.
     */
    private int reloadSpinnerDatabase() {
        if (WRApplication.existDevMac == null || WRApplication.existDevMac.equals("")) {
            Log.i(TAG, "devuser, the app has not connected to any device ===========> ");
            return -1;
        }
        ContentResolver cr = getContentResolver();
        String[] columns = {"err_voice",
                            "err_voice_random",
                            "err_voice_enable",
                            "serious_voice",
                            "serious_voice_random",
                            "serious_voice_enable",
                            "praise_voice",
                            "praise_voice_random",
                            "praise_voice_enable",
        };
        String where = "mac_id='" + WRApplication.existDevMac + "'";
        Cursor cursor = cr.query(SQLiteUtil.CONTENT_URI, columns, where, null, null);

        if (cursor != null && cursor.moveToNext()) {
            errorSoundId_DB     = cursor.getInt(cursor.getColumnIndex("err_voice"));
            errorSoundRandom_DB = cursor.getInt(cursor.getColumnIndex("err_voice_random"));
            errorEnable_DB      = cursor.getInt(cursor.getColumnIndex("err_voice_enable"));

            againSoundId_DB     = cursor.getInt(cursor.getColumnIndex("serious_voice"));
            againSoundRandom_DB = cursor.getInt(cursor.getColumnIndex("serious_voice_random"));
            againEnable_DB      = cursor.getInt(cursor.getColumnIndex("serious_voice_enable"));

            praiseSoundId_DB        = cursor.getInt(cursor.getColumnIndex("praise_voice"));
            praiseSoundRandom_DB    = cursor.getInt(cursor.getColumnIndex("praise_voice_random"));
            praiseEnable_DB         = cursor.getInt(cursor.getColumnIndex("praise_voice_enable"));
            Log.d(TAG, "devuser, reloadSpinnerDatabase() errorSoundId_DB = " + errorSoundId_DB + ", errorSoundRandom_DB = " + errorSoundRandom_DB + ", errorEnable_DB = " + errorEnable_DB +"\n" +
                    "again" +
                    "SoundId_DB = " + againSoundId_DB + ", againSoundRandom_DB = " + againSoundRandom_DB + ", againEnable_DB = " + againEnable_DB + "\n" +
                    "praiseSoundId_DB = " + praiseSoundId_DB + ", praiseSoundRandom_DB = " + praiseSoundRandom_DB + ", praiseEnable_DB = " + praiseEnable_DB + " ==============> ");
        }
        if(cursor!=null)
            cursor.close();
        return 0;
    }
    /**
     * Maps the packet layout back to columns: bytes 1, 2 and 0 >> 4 for the general error, bytes
     * 4, 5 and 3 >> 4 for the serious error, and bytes 7, 8 and 6 >> 4 for correct posture. The
     * shift recovers the enable bit, so 0x06 >> 4 = 0.
     */
    private void saveSoundsParamToDB(byte[] bytes) {
        ContentResolver cr = getContentResolver();
        String where = "mac_id='" + WRApplication.existDevMac + "'";
        String[] columns = {"err_voice",
                            "err_voice_random",
                            "err_voice_enable",
                            "serious_voice",
                            "serious_voice_random",
                            "serious_voice_enable",
                            "praise_voice",
                            "praise_voice_random",
                            "praise_voice_enable",
        };
        ContentValues cv = new ContentValues();
        cv.put(columns[0], bytes[1]);
        cv.put(columns[1], bytes[2]);
        cv.put(columns[2], bytes[0] >> 4);

        cv.put(columns[3], bytes[4]);
        cv.put(columns[4], bytes[5]);
        cv.put(columns[5], bytes[3] >> 4);

        cv.put(columns[6], bytes[7]);
        cv.put(columns[7], bytes[8]);
        cv.put(columns[8], bytes[6] >> 4);
        // A result of zero rows means no row has this MAC; that case is only logged.
        int quantity = cr.update(SQLiteUtil.CONTENT_URI, cv, where, null);
        if (0 >= quantity) {
            Log.e(TAG, "devuser , fail to update the sound settings in db ============> ");
        }
    }

    /**
     * Mutes previews, optionally merges newly recorded sounds, then applies the cached database
     * choice to each spinner and checkbox. Muting ends one second later through a posted runnable.
     * When no device MAC is known, the spinners keep their current selection.
     */
    private void refreshSpinner(boolean reloadSoundDatabase) {
        isMute = true;
        if (reloadSoundDatabase) {
            getAllSounds();
        }
        if (-1 != reloadSpinnerDatabase()) {
            setSoundsSpinner(errorSoundId_DB,
                    errorSoundRandom_DB,
                    errorEnable_DB,
                    mErrorSoundSpr,
                    mErrorSwitch);

            setSoundsSpinner(praiseSoundId_DB,
                    praiseSoundRandom_DB,
                    praiseEnable_DB,
                    mCorrectSoundSpr,
                    mCorrectSwitch);

            setSoundsSpinner(againSoundId_DB,
                    againSoundRandom_DB,
                    againEnable_DB,
                    mErrorSeriousSoundSpr,
                    mErrorSeriousSwitch);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isMute = false;
            }
        }, 1000);
    }
    /**
     * Adds each row whose sound_id is not yet in a list, checking the scene list and the delete
     * list separately. It never removes entries, so deletions are applied to the adapters in
     * showDeleteDialog. A row with sound_id 0 matches the delete placeholder and is not added to
     * that list.
     */
    private void getAllSounds() {
        if (isDelete) {
            Log.d(TAG, "devuser , it's delete record , so don't read db ===================> ");
            isDelete = false;
        }
        else {
            Log.d(TAG, "devuser , get all the records ===================> ");
            ContentResolver cr = getContentResolver();
            String[] columns = {"sound_id","sound_name","sound_path","sound_random"};
            Cursor cursor = cr.query(SQLiteUtil.SOUNDS_URI, columns, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Log.d(TAG, "devuser , begin to check the records in db ===================> ");
                    int id = cursor.getInt(cursor.getColumnIndex("sound_id"));
                    String soundName = cursor.getString(cursor.getColumnIndex("sound_name"));
                    String soundPath = cursor.getString(cursor.getColumnIndex("sound_path"));
                    int soundRandom = cursor.getInt(cursor.getColumnIndex("sound_random"));

                    int i = 0;
                    for (; i < mSoundsArrayList.size(); i++) {
                        if (mSoundsArrayList.get(i).id == id) {
                            Log.d(TAG, "devuser , the spinner has already had the record ===================> ");
                            break;
                        }
                    }
                    if (i == mSoundsArrayList.size()) {
                        Log.d(TAG, "devuser , the spinner has got a new record ===================> ");
                        mSoundSpinnerAdapter.add(new SoundInfo(id, soundRandom, soundName, soundPath));
                    }
                    for (i = 0; i < mDelSoundsArrayList.size(); i++) {
                        if (mDelSoundsArrayList.get(i).id == id) {
                            Log.d(TAG, "devuser , the delete spinner has already had the record ===================> ");
                            break;
                        }
                    }
                    if (i == mDelSoundsArrayList.size()) {
                        Log.d(TAG, "devuser , the delete spinner has got a new record ===================> ");
                        mDelSoundSpinnerAdapter.add(new SoundInfo(id, soundRandom, soundName, soundPath));
                    }
                }
            }
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * True only when the id is in the scene list and its random equals the stored one. For
     * example, stored 12/34 against a list entry of 12/35 is invalid.
     */
    private boolean checkIsValid(int soundId, int random) {
        boolean isExist = true;
        int position = findPositionInAdapter(soundId);
        if (-1 != position) {
            isExist = (random == mSoundsArrayList.get(position).random) ? true : false;
        } else {
            isExist = false;
        }
        return isExist;
    }
    /**
     * Selects the list entry for a stored id and sets the checkbox from the enable value: 0
     * unchecks it and any other value checks it. Built-in ids are selected without the random
     * check.
     */
    private void setSoundsSpinner(int soundId, int random, int enable, Spinner spinner, CheckBox switchButton) {
        Log.i(TAG, "devuser, setSoundsSpinner() the soundId = " + soundId  + ", random = " + random + " ====================> ");
        // An id above UNKNOWN_SOUND_ID that no longer matches a list entry falls back to the
        // UNKNOWN_SOUND_ID entry. The early return leaves the checkbox untouched in that case.
        if (soundId > UNKNOWN_SOUND_ID) {
            if (!checkIsValid(soundId, random)) {
                spinner.setSelection(findPositionInAdapter(UNKNOWN_SOUND_ID));
                return;
            }
            spinner.setSelection(findPositionInAdapter(soundId));
        } else {
            spinner.setSelection(findPositionInAdapter(soundId));
        }
        if (enable == 0) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }
    }

    private final static int POSITION_NOT_FOUND = -1;
    /**
     * Returns the index of the first entry with this id, or POSITION_NOT_FOUND (-1) when none
     * matches.
     */
    private int findPositionInAdapter(int soundId) {
        int i = 0;
        for(; i < mSoundsArrayList.size(); i++) {
            if (soundId == mSoundsArrayList.get(i).id) {
                Log.d(TAG, "devuser, findPositionInAdapter() the founded sound id = " + soundId + " ============> ");
                return i;
            }
        }
        Log.e(TAG, "devuser, findPositionInAdapter() can't find the sound id ============> ");
        return POSITION_NOT_FOUND;
    }
    /**
     * Stream id returned by the last SoundPool.play, or 0 when none is playing; stopPlayBack uses
     * it and then resets it.
     */
    int soundPool_StreamID = 0;
    /**
     * Does nothing while isMute is true. A built-in sound plays the SoundPool sample mapped in
     * mInnerMusicId at full volume, priority 1, with no loop and normal rate. Any other sound
     * streams its PCM file on a new thread, and a null path plays nothing.
     */
    private void playBackSound(String soundPath, int soundId, boolean isInner) {
        if (!isMute) {
            if (isInner) {
                switch (soundId) {
                    case 0:
                        Log.d(TAG, "devuser, playBackSound() play the inner error warning sound 0 ===========>");
                        soundPool_StreamID = soundPool.play(mInnerMusicId.get(0), 1, 1, 1, 0, 1);
                        break;
                    case 1:
                        Log.d(TAG, "devuser, playBackSound() play the inner rest tip sound 1 ===========>");
                        soundPool_StreamID = soundPool.play(mInnerMusicId.get(1), 1, 1, 1, 0, 1);
                        break;
                    case 2:
                        Log.d(TAG, "devuser, playBackSound() play the inner error again sound 2 ===========>");
                        soundPool_StreamID = soundPool.play(mInnerMusicId.get(2), 1, 1, 1, 0, 1);
                        break;

                    case 3:
                        Log.d(TAG, "devuser, playBackSound() play the inner praise sound 3 ===========>");
                        soundPool_StreamID = soundPool.play(mInnerMusicId.get(3), 1, 1, 1, 0, 1);
                        break;
                }
            } else {
                if (null != soundPath)
                    startPlayback(soundPath);
            }
        }
    }

    /**
     * Setting isPause makes the playback thread leave its read loop at the next buffer. The track
     * is then stopped, released and cleared here, so that thread may find it null when it checks
     * afterwards.
     */
    private void stopPlayBack() {
        if (soundPool != null) {
            soundPool.stop(soundPool_StreamID);
            soundPool.unload(soundPool_StreamID);
        }
        soundPool_StreamID = 0;

        if (audioTrack != null) {
            isPause = true;
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;

        } else {
            Log.e(TAG, "devuser, error in stopPlaying() =====================> ");
        }
    }

    /**
     * The confirm button stops any preview and removes the selected entry from the delete list,
     * along with the first scene-list entry whose toString text matches. It then deletes the
     * database row and the file. The row is chosen by the soundId argument, while the file path
     * comes from the entry selected when the button is pressed.
     */
    private void showDeleteDialog(int soundId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认删除吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPlayBack();
                        SoundInfo soundInfo = (SoundInfo) mDeleteSoundSpr.getSelectedItem();

                        final String path = soundInfo.path;
                        mDelSoundSpinnerAdapter.remove(soundInfo);
                        // Going back to the placeholder fires DelSpinnerClickListener with
                        // position 0, which does nothing.
                        mDeleteSoundSpr.setSelection(0, true);
                        for (int i = 0; i < mSoundSpinnerAdapter.getCount(); i++) {
                            if (mSoundSpinnerAdapter.getItem(i).toString().equals(soundInfo.toString())) {
                                mSoundSpinnerAdapter.remove(mSoundSpinnerAdapter.getItem(i));
                                break;
                            }
                        }
                        deleteSoundFileFromDB(soundId, path);
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * isDelete is set before the delete, so the refresh that the observer triggers is skipped; the
     * caller has already updated the adapters.
     */
    private void deleteSoundFileFromDB(int soundId, String path) {
        ContentResolver cr = getContentResolver();
        String where = "sound_id='" + soundId + "'";
        isDelete = true;
        cr.delete(SQLiteUtil.SOUNDS_URI, where, null);
        deleteSoundFile(path);
    }
    /**
     * Returns 0 when the file was deleted or is not a regular file, and -1 when delete() fails or
     * throws. Each outcome except a missing file shows a toast.
     */
    private int deleteSoundFile(String path){
        File file = new File(path);
        try{
            if (file.isFile() && file.exists()){
                if(file.delete()){
                    Toast.makeText(this, "音乐删除成功！", Toast.LENGTH_LONG).show();
                } else{
                    Toast.makeText(this, "音乐删除失败！", Toast.LENGTH_LONG).show();
                    return -1;
                }
            }
            return 0;
        }
        catch (Exception e){
            Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
        }
        return -1;
    }
    /**
     * in is the stream the playback thread reads. isPause is written by startPlayback and
     * stopPlayBack and checked by that thread before each write.
     */
    private FileInputStream in = null;
    private boolean isPause = false;
    /**
     * Streams raw 16-bit mono PCM at 44100 Hz on a new thread. Any previous track is stopped and
     * released, a new MODE_STREAM track is started, and buffers are written until end of file or
     * until isPause is set. The buffer size is the recorder's minimum for the same format.
     */
    public void startPlayback(final String filePath) {
        Log.d(TAG, "devuser, startPlayback() start to play pcm ===================>");

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        in = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "devuser, can't find the pcm file ===============> ");
                        e.printStackTrace();
                    }

                    bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
                    buffer = new byte[bufferSizeInBytes];

                    isPause = false;

                    if(audioTrack != null) {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack=null;
                    }
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sampleRateInHz,
                            channelConfig_Out,
                            audioFormat,
                            bufferSizeInBytes,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (isPause) {
                                Log.i(TAG, "devuser, stop the playback =================>");
                                break;
                            }
                            audioTrack.write(buffer, 0, read);
                        }
                        in.close();
                    } catch (Exception e) {
                        Log.e("AudioTrack", "Playback Failed");
                        try {
                            in.close();
                        } catch (Exception closeError) {
                        }
                    }

                    // The main thread may have released and cleared the track meanwhile.
                    if (audioTrack != null && audioTrack.getState() != android.media.AudioTrack.STATE_INITIALIZED && !isPause) {
                        Log.d(TAG, "devuser, playback has finished ===================> ");
                        if(audioTrack!=null) {
                            audioTrack.stop();
                            audioTrack = null;
                        }
                    }
                    else if (audioTrack != null && audioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED) {
                        if (audioTrack != null) {
                            audioTrack.release();
                            audioTrack = null;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Position 0 is the placeholder. For any other entry that has a path, a preview starts and the
     * confirm dialog opens. Ids above 4 play from file and ids below 4 go through SoundPool; id 4
     * plays nothing but still opens the dialog.
     */
    class DelSpinnerClickListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            Log.d(TAG, "devuser , select a sound record item to delete it ==================> ");
            if (position != 0) {
                final String soundPath = mDelSoundSpinnerAdapter.getItem(position).path;
                final int soundId = mDelSoundSpinnerAdapter.getItem(position).id;
                if (soundPath != null) {
                    Log.d(TAG, "devuser , select a sound record item to delete it 2 ==================> ");
                    if (soundId > 4) {
                        playBackSound(soundPath, 0, false);
                    } else if (soundId < 4) {
                        playBackSound(soundPath, soundId, true);
                    }
                    showDeleteDialog(soundId);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(TAG, "devuser , nothing to choose ==================> ");
        }
    }

    /**
     * Previews the chosen sound unless muted. The built-in entries, with ids 5, 6, 7 and 9, take
     * the file branch with a null path and stay silent; recorded entries play their file.
     */
    class SpinnerClickListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "devuser , choose a spinner item ==================> ");
            String soundPath = mSoundSpinnerAdapter.getItem(position).path;
            final int soundId = mSoundSpinnerAdapter.getItem(position).id;
            Log.d(TAG, "devuser , select a inner sound item  ==================> ");
            if(soundId > 4) {
                Log.d(TAG, "devuser , select a outer sound item  ==================> ");
                playBackSound(soundPath, 0, false);
            } else if (soundId < 4) {
                Log.d(TAG, "devuser , select a inner sound item  ==================> ");
                playBackSound(soundPath, soundId, true);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(TAG, "devuser , nothing to choose ==================> ");
        }
    }

    /**
     * Registers the receiver and the sounds-table observer, then clears isMute after one second,
     * so selection events fired while the layout settles play nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ble_param_data_into_db_successed");
        intentFilter.addAction(ACTION_SOUND_TRANSPORT_OK);
        intentFilter.addAction(ACTION_SOUND_TRANSPORT_FAILED);
        intentFilter.addAction(ACTION_SOUND_TRANSPORT_TIMEOUT);
        intentFilter.addAction("ble_start_trans_sounds");
        intentFilter.addAction(ACTION_SOUND_SET_PARAM_OK);
        intentFilter.addAction(ACTION_SOUND_SET_PARAM_FAIL);
        registerReceiver(mBleStatusReceiver, intentFilter);
        registerDBObserver();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isMute = false;
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases and clears the shared track so that file playback does not go on while the
        // activity is paused.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Registered for SOUNDS_URI and its descendants. Because it is given mHandler, onChange runs
     * on the main thread, where getAllSounds updates the adapters.
     */
    private class WRDatabaseObserver extends ContentObserver {
        public WRDatabaseObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "devuser, sound database changed ============> ");
            getAllSounds();
        }
    }

    /**
     * Shows the command-timeout toast when run.
     */
    private Runnable runnable = new Runnable () {
        @Override
        public void run () {
            Toast.makeText(mContext, R.string.ble_cmd_timeout_toast, Toast.LENGTH_SHORT).show();
        }
    };

    private void registerDBObserver() {
        ContentResolver cr = mContext.getContentResolver();
        cr.registerContentObserver(SQLiteUtil.SOUNDS_URI, true,
                mWRDatabaseObserver);
    }

    private void unRegisterDBObserver() {
        ContentResolver cr = mContext.getContentResolver();
        cr.unregisterContentObserver(mWRDatabaseObserver);
    }

    /**
     * Runs on the main thread five seconds after the packet is sent, unless an OK or FAIL
     * broadcast removed it first. Setting PARAM_SEND_TIMEOUT ends the worker's polling loop.
     */
    private Runnable paramTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            isSendParamSuccess = PARAM_SEND_TIMEOUT;
            Toast.makeText(mContext, R.string.ble_cmd_timeout_toast, Toast.LENGTH_SHORT).show();
        }
    };
    private ProgressDialog mLoadingDialog = null;
    /**
     * Dismisses any existing dialog first, so only one is ever tracked. A failure to create or
     * show the dialog is caught and logged.
     */
    private void showProgressDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        try {
            Log.i(TAG, "devuser , auto flow starts , show progress dialog ..................");
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setMessage(" Loading. Please wait ... ");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "xiaomi forbid to show the progress dialog in the service =========> ");
        }
    }

    /**
     * Uses WRApplication.reConnectionTime to skip one dismissal. When it is 1, the dialog stays
     * and the count becomes 2, so the next call dismisses it and resets the count to 0. With no
     * dialog showing, nothing changes.
     */
    public void cancelProgressDialog() {
        Log.d(TAG, "devuser, cancelProgressDialog() ==============> ");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()
                && WRApplication.reConnectionTime != 1) {
            Log.d(TAG, "devuser, cancelProgressDialog() ready to cancel the dialog , reConnectionTime = " +
                    WRApplication.reConnectionTime + " ==============> ");
            WRApplication.reConnectionTime = 0;
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        else if(mLoadingDialog != null && mLoadingDialog.isShowing()
                && WRApplication.reConnectionTime == 1) {
            Log.d(TAG, "devuser, cancelProgressDialog() don't cancel the dialog , reConnectionTime = " +
                    WRApplication.reConnectionTime + " ==============> ");
            WRApplication.reConnectionTime++;
        }
    }
}
