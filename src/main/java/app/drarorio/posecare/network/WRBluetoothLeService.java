/*
 * Runs the link to a single sensor. connect opens a GATT connection. The connect callback asks for
 * a larger MTU, then services are discovered, notifications enabled and the auto flow started on
 * its own thread. Commands go out one at a time through a one-permit semaphore that the write and
 * descriptor callbacks release. Notifications go to the parser, or to otaReply for the bootloader.
 * The auto flow waits for replies by catching them in sendBroadcast: request registers the awaited
 * actions under mReplyLock and sleeps until one arrives, the deadline passes or the link drops.
 * Connection state is kept both here and in WRApplication's static fields.
 */
package app.drarorio.posecare.network;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.parser.BluetoothParserB;
import app.drarorio.posecare.parser.ProtocolFactory;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.DeviceInfo;
import app.drarorio.posecare.util.SQLiteUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The bound service that owns the GATT link to the sensor. It keeps one parser from
 * ProtocolFactory, hands it every notification, keeps the connection state in WRApplication,
 * and runs the auto flow: the sensor's parameters into dev_summary, then its pose records into
 * raw rows.
 */
public class WRBluetoothLeService extends Service {
    private static final String TAG = "WRBluetoothLeService";

    /**
     * getCharacteristic looks up both characteristics below under this service.
     */
    public static final UUID UUID_DRARORIO_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    /** written by the app */
    public static final UUID UUID_COMMAND = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /** notified by the sensor */
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * Client configuration descriptor that setCharacteristicNotification writes to turn the
     * sensor's notifications on or off.
     */
    public static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Actions sent to the screens. Like every other broadcast, they pass through this service's
     * own sendBroadcast.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * Aliases of the BluetoothProfile values, so newState in onConnectionStateChange compares
     * directly with mConnectionState.
     */
    public static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;

    /**
     * Shared-preferences key under which the MAC of the last connected sensor is saved.
     */
    private static final String BLE_MAC_ID = "drarorio_device_mac";
    /** a parameter reply must come within this time, as in the settings screens */
    private static final long REPLY_TIMEOUT = 3000;
    /**
     * Ten minutes (600000 ms) for the whole record download, far longer than a single parameter
     * reply.
     */
    private static final long DOWNLOAD_TIMEOUT = 10 * 60 * 1000;
    /**
     * Longest wait for the previous GATT operation's acknowledgement before a new operation
     * starts.
     */
    private static final long WRITE_TIMEOUT = 1000;
    /**
     * MTU requested on connect. onMtuChanged starts discovery whatever size the link settles on.
     */
    private static final int MTU = 185;

    /** The parameter replies the auto flow asks for, in order; see requestParameter. */
    private static final String[] PARAMETER_REPLIES = {
            BluetoothParserB.GET_DEVICE_SW_VER,
            ProtocolFactory.parser.GET_DEVICE_NAME,
            BluetoothParserB.GET_DEVICE_BATTERY,
            ProtocolFactory.parser.GET_DEVICE_VOLUME,
            ProtocolFactory.parser.GET_DEVICE_SENS,
            ProtocolFactory.parser.GET_DEVICE_AUTO_SENS,
            ProtocolFactory.parser.GET_DEVICE_STUDY_DURABLE_TIME,
            ProtocolFactory.parser.GET_DEVICE_AUTO_LIGHT_STYLE,
            ProtocolFactory.parser.GET_DEVICE_MANUAL_CALIBRATION,
            BluetoothParserB.GET_DEVICE_SOUNDS,
            BluetoothParserB.GET_DEVICE_TIME
    };
    /**
     * Possible outcomes of a record download. Index 0 is the only success, and downloadPoseData
     * waits for any of the four.
     */
    private static final String[] DOWNLOAD_RESULTS = {
            "ble_pose_data_into_db_successed", "ble_pose_data_into_db_failed",
            "ble_data_outtime", "ble_data_transport_failed"
    };

    /** true while the auto flow runs; the home page refuses a new sync meanwhile */
    public static volatile boolean isAutoDownloadParamFlow = false;
    /** true once the connected sensor answered with this app's protocol version */
    public static volatile boolean isValidDevice = false;

    /**
     * Returned to bound clients, which reach this instance through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBleDevice;
    /**
     * Written under this instance's lock and read without it. volatile lets the wait loop in
     * request see a lost link.
     */
    private volatile int mConnectionState = STATE_DISCONNECTED;
    /**
     * One parser for the whole life of the service, built in onCreate.
     */
    private ProtocolFactory.parser mParser;
    /**
     * Main-thread handler through which sendBroadcast delivers every broadcast.
     */
    private Handler mMainHandler;

    /** one GATT write or descriptor write at a time, as the stack requires */
    private final Semaphore mGattOperation = new Semaphore(1);

    /**
     * Guards the three fields below. request waits on this monitor and sendBroadcast notifies it.
     */
    private final Object mReplyLock = new Object();
    /**
     * Actions the pending request waits for. It is null when no request is waiting, so ordinary
     * broadcasts pass untouched.
     */
    private List<String> mAwaited;
    /**
     * When true, the awaited reply is swallowed instead of also reaching the screens.
     */
    private boolean mConsumeAwaited;
    /**
     * The awaited action that arrived, or null while still waiting.
     */
    private String mArrived;

    public class LocalBinder extends Binder {
        public WRBluetoothLeService getService() {
            return WRBluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tied to the main looper, so broadcasts sent from GATT binder threads or the auto flow
        // thread go out on the main thread, in the order they were posted.
        mMainHandler = new Handler(Looper.getMainLooper());
        // Built with the service as its context and for WRApplication.PROTOCOL_VERSION.
        // readParameters later checks that the sensor reports the same version.
        mParser = new ProtocolFactory(null, this).CreateParser(WRApplication.PROTOCOL_VERSION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Uses the same lock as connect and the GATT callback, so a late connection callback
        // cannot see a half-cleared link.
        synchronized (this) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            mConnectionState = STATE_DISCONNECTED;
        }
        super.onDestroy();
    }

    /**
     * @return false when the phone has no Bluetooth
     */
    public boolean initialize() {
        // The manager is fetched once and kept, but the adapter is fetched again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // While the adapter is null, connect refuses every address.
        return mBluetoothAdapter != null;
    }

    public synchronized boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null || address.length() == 0) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Asking again for the sensor that is already connected or connecting keeps the current
        // link and returns true without calling connectGatt again.
        if (mBleDevice != null && address.equals(mBleDevice.getAddress())
                && mConnectionState != STATE_DISCONNECTED) {
            return true;
        }
        // For another address, or the same one after the link was lost, any live link is dropped
        // first. Its later disconnected callback finds a different mBluetoothGatt and only closes
        // that old object.
        if (mConnectionState != STATE_DISCONNECTED) {
            disconnect();
        }
        mBleDevice = mBluetoothAdapter.getRemoteDevice(address);
        // The GATT callback locks this same monitor, so it runs only after mBluetoothGatt holds
        // the new object and its identity check can pass.
        mConnectionState = STATE_CONNECTING;
        // autoConnect false means one direct connection attempt, not a background reconnect.
        mBluetoothGatt = mBleDevice.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection to " + address);
        return true;
    }

    public synchronized void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        if (mConnectionState == STATE_CONNECTING) {
            // no link yet, so no callback will come
            mBluetoothGatt.close();
            linkLost();
        } else {
            // The end of the link is reported later by onConnectionStateChange, which closes the
            // GATT object and calls linkLost.
            mBluetoothGatt.disconnect();
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public DeviceInfo getDeviceInfo() {
        return mParser.getDeviceInfo();
    }

    public ProtocolFactory.parser.parserCommands getCommands() {
        return mParser.getCommand();
    }

    public BluetoothGatt getConnectedBluetoothGatt() {
        return mBluetoothGatt;
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Returns null when there is no link or the services are not discovered yet. Callers treat
        // null as not ready.
        BluetoothGattService service = (gatt == null) ? null : gatt.getService(UUID_DRARORIO_SERVICE);
        return (service == null) ? null : service.getCharacteristic(uuid);
    }

    private void beginGattOperation() {
        try {
            // Waits up to WRITE_TIMEOUT for the previous operation's acknowledgement. The result
            // of tryAcquire is not checked, so after the wait the new operation starts either way.
            mGattOperation.tryAcquire(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller; the operation still goes ahead.
            Thread.currentThread().interrupt();
        }
    }

    private void endGattOperation() {
        // Releasing only when no permit is free keeps the count at one or less. A repeated
        // acknowledgement, or the release in linkLost, therefore cannot let two operations run
        // together.
        if (mGattOperation.availablePermits() == 0) {
            mGattOperation.release();
        }
    }

    /**
     * Turns on the sensor's notifications, through which every reply comes.
     */
    public void enableNotification() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_NOTIFY);
        if (characteristic == null) {
            Log.e(TAG, "enableNotification(): the sensor's service is not discovered");
            return;
        }
        setCharacteristicNotification(characteristic, true);
    }

    /**
     * Writes one command frame to the sensor, after the previous write was acknowledged.
     */
    public void writeCharacteristic(byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_COMMAND);
        BluetoothGatt gatt = mBluetoothGatt;
        if (characteristic == null || gatt == null) {
            Log.e(TAG, "writeCharacteristic(): not connected to the sensor");
            return;
        }
        beginGattOperation();
        characteristic.setValue(value);
        // If the stack refuses the write, no onCharacteristicWrite will come, so the permit is
        // given back here.
        if (!gatt.writeCharacteristic(characteristic)) {
            endGattOperation();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (WRBluetoothLeService.this) {
                if (gatt != mBluetoothGatt) {
                    // a link that was already given up
                    gatt.close();
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    String mac = gatt.getDevice().getAddress();
                    mConnectionState = STATE_CONNECTED;
                    // The link is also published in WRApplication's static fields; linkLost clears
                    // isConnected and connectedBluetoothGatt.
                    WRApplication.isConnected = true;
                    WRApplication.currentConnectedDevMac = mac;
                    WRApplication.connectedBluetoothGatt = gatt;
                    if (!mac.equals(WRApplication.existDevMac)) {
                        // the connected sensor becomes the saved one
                        WRApplication.existDevMac = mac;
                        WRApplication.devChanged = true;
                        PreferenceManager.getDefaultSharedPreferences(WRBluetoothLeService.this)
                                .edit().putString(BLE_MAC_ID, mac).apply();
                    }
                    Log.i(TAG, "Connected to GATT server " + mac);
                    broadcastUpdate(ACTION_GATT_CONNECTED);
                    // pose packs (25 bytes) and firmware rows need more than the default 20
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !gatt.requestMtu(MTU)) {
                        // Discovery starts here when MTU negotiation is unavailable (below
                        // Lollipop) or was not started; otherwise onMtuChanged starts it.
                        gatt.discoverServices();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "Disconnected from GATT server, status " + status);
                    // Closed here because linkLost drops the only reference to this GATT object.
                    gatt.close();
                    linkLost();
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery follows the MTU reply whatever its status, so a refused MTU still gives a
            // working link at the old size.
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery leaves the link connected but with no notifications and no auto
            // flow.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                return;
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            // The CCCD write holds the operation permit, so the auto flow's first command waits
            // for its acknowledgement, up to WRITE_TIMEOUT.
            enableNotification();
            // while the firmware update reconnects, the link is the update's own
            if (!WRApplication.isHwUpdateReconnect) {
                autoRequireDevContent(true);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The permit is freed before otaWritten, so the status it may broadcast can lead
            // straight to the next write.
            endGattOperation();
            otaWritten(characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Acknowledges the CCCD write started by setCharacteristicNotification.
            endGattOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            dispatchNotification(characteristic, characteristic.getValue());
        }

        // Newer callback form that passes the value directly. The older form above reads it from
        // the characteristic, and both end in dispatchNotification.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            dispatchNotification(characteristic, value);
        }
    };

    /**
     * Shared end of a link, whether the stack reported it or disconnect forced it. It resets this
     * service and WRApplication, frees a writer still waiting on the permit, and tells the
     * screens. A waiting request sees the state change within about 100 ms.
     */
    private synchronized void linkLost() {
        mConnectionState = STATE_DISCONNECTED;
        mBluetoothGatt = null;
        WRApplication.isConnected = false;
        WRApplication.connectedBluetoothGatt = null;
        isValidDevice = false;
        endGattOperation();
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
    }

    /**
     * Every notification of the sensor comes here, one characteristic after the other.
     */
    private void dispatchNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null) {
            return;
        }
        if (UUID_NOTIFY.equals(characteristic.getUuid())) {
            // the parser keeps packs, so it gets its own copy
            byte[] data = value.clone();
            mParser.setData(data);
            mParser.receiveAndParser(data);
        } else if (UUID_OTA_CHARACTERISTIC.equals(characteristic.getUuid())) {
            // Bootloader replies never reach the parser.
            otaReply(value);
        }
    }

    private void broadcastUpdate(String action) {
        // Goes through the overridden sendBroadcast below, so the auto flow can catch these
        // actions too.
        sendBroadcast(new Intent(action));
    }

    /**
     * Every broadcast of the service and its parser passes here. A reply the auto flow waits
     * for is handed to it; a parameter reply it asked for is its own and no screen's.
     */
    @Override
    public void sendBroadcast(final Intent intent) {
        synchronized (mReplyLock) {
            // Only the first matching action ends the wait. mAwaited is cleared at once, so a
            // repeated reply passes on as an ordinary broadcast.
            if (mAwaited != null && mAwaited.contains(intent.getAction())) {
                mArrived = intent.getAction();
                mAwaited = null;
                mReplyLock.notifyAll();
                // Consumed parameter replies stop here. With consume false, as in the download,
                // the screens get the same action too.
                if (mConsumeAwaited) {
                    return;
                }
            }
        }
        // Posting from any thread keeps the broadcasts in order and moves their delivery to the
        // main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WRBluetoothLeService.super.sendBroadcast(intent);
            }
        });
    }

    /**
     * Sends a request and waits for one of the given replies.
     *
     * @return the reply that came, or null after the timeout or when the link is lost
     */
    private String request(int parameter, String since, boolean consume, long timeout, String... replies) {
        // Registered before the command goes out, so a reply that returns faster than this thread
        // cannot be missed.
        synchronized (mReplyLock) {
            mAwaited = Arrays.asList(replies);
            mConsumeAwaited = consume;
            mArrived = null;
        }
        ProtocolFactory.parser.parserCommands commands = getCommands();
        // Parameter indexes match PARAMETER_REPLIES. For example, 2 sends getDevBattery and waits
        // for GET_DEVICE_BATTERY. Any other value, such as -1 from downloadPoseData, asks for the
        // records after since.
        switch (parameter) {
            case 0: commands.getDeviceSwVer(); break;
            case 1: commands.getDeviceName(); break;
            case 2: commands.getDevBattery(); break;
            case 3: commands.getVolume(); break;
            case 4: commands.getSensibility(); break;
            case 5: commands.getAutoSensibility(); break;
            case 6: commands.getStudyDurableTime(); break;
            case 7: commands.getLightStyle(); break;
            case 8: commands.getManualCalibration(); break;
            case 9: commands.getSounds(); break;
            case 10: commands.getDevTime(); break;
            default: commands.downLoadPoseData(since); break;
        }
        // Wall-clock deadline; with REPLY_TIMEOUT a parameter gets 3000 ms.
        long end = System.currentTimeMillis() + timeout;
        synchronized (mReplyLock) {
            // Ends on a reply, a lost link or the deadline. A lost link does not notify this lock,
            // so the 100 ms wait slices let the loop notice it.
            while (mArrived == null && mConnectionState == STATE_CONNECTED
                    && System.currentTimeMillis() < end) {
                try {
                    mReplyLock.wait(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and returns whatever has arrived, normally
                    // null.
                    break;
                }
            }
            // Cleared so that a reply arriving after a timeout is not taken for the next request.
            mAwaited = null;
            return mArrived;
        }
    }

    /**
     * Reads the sensor's parameters and records, unless a flow already runs.
     *
     * @param isRequiredParam false downloads the records only
     */
    public void autoRequireDevContent(final boolean isRequiredParam) {
        synchronized (this) {
            // The check and the set happen under one lock, so two callers cannot both start a
            // flow. A link that is not connected starts nothing.
            if (isAutoDownloadParamFlow || mConnectionState != STATE_CONNECTED) {
                return;
            }
            isAutoDownloadParamFlow = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                broadcastUpdate("broadcast_start_auto_flow");
                if (isRequiredParam) {
                    result = readParameters();
                }
                // A null result means the parameters were stored or were not asked for, and only
                // then are the records downloaded. A parameter failure skips the download, and its
                // result ends the flow.
                if (result == null) {
                    result = downloadPoseData() ? "ble_all_data_into_db_successed"
                            : "ble_all_data_into_db_failed";
                }
                // Cleared before the final broadcast, so a screen that reacts to it can start a
                // new sync at once.
                isAutoDownloadParamFlow = false;
                broadcastUpdate(result);
            }
        }, "auto flow").start();
    }

    /**
     * @return null when the parameters are stored, else the broadcast that ends the flow
     */
    private String readParameters() {
        for (int i = 0; i < PARAMETER_REPLIES.length; i++) {
            if (request(i, null, true, REPLY_TIMEOUT, PARAMETER_REPLIES[i]) == null) {
                // A timeout on a live link ends the flow as broadcast_time_auto_flow; a dropped
                // link ends it as a failure.
                return (mConnectionState == STATE_CONNECTED) ? "broadcast_time_auto_flow"
                        : "ble_all_data_into_db_failed";
            }
            // The software-version reply (index 0) carries the protocol version, so a sensor with
            // another version is stopped before any further request.
            if (i == 0) {
                isValidDevice = getDeviceInfo().mDevPrtlVersion == WRApplication.PROTOCOL_VERSION;
                if (!isValidDevice) {
                    return "broadcast_invalid_device";
                }
                // the sensor's clock follows the phone's
                getCommands().setDevTime(AppUtils.getSystemTime());
            }
        }
        // Reached only when all eleven replies have arrived.
        storeParameters();
        broadcastUpdate("ble_param_data_into_db_successed");
        return null;
    }

    /**
     * Writes the DeviceInfo values filled in by the replies into the row for the saved sensor's
     * MAC.
     */
    private void storeParameters() {
        DeviceInfo info = getDeviceInfo();
        ContentValues cv = new ContentValues();
        cv.put("dev_name", info.mDeviceName);
        cv.put("hw_version", info.mDevSwVersion);
        cv.put("auto_sensibility", info.isAutoSensitive ? 1 : 0);
        cv.put("sensibility", info.mDevSensibility);
        cv.put("interval", info.mStudyDurableTime);
        cv.put("manual_calibration", info.isManualCalibrate ? 1 : 0);
        cv.put("enable_light_style", info.isLightStyleEnable ? 1 : 0);
        cv.put("volume", info.mDevVolume);
        // mSoundsArray must hold at least three entries, taken in this order for the error,
        // serious and praise sounds.
        String[] scenes = {"err_voice", "serious_voice", "praise_voice"};
        for (int i = 0; i < scenes.length; i++) {
            DeviceInfo.soundInfo sound = info.mSoundsArray.get(i);
            cv.put(scenes[i], sound.sound_id);
            cv.put(scenes[i] + "_random", sound.sound_random);
            cv.put(scenes[i] + "_enable", sound.isEnable);
        }
        String[] mac = {WRApplication.existDevMac};
        ContentResolver cr = getContentResolver();
        // Tries an update first. If no row has this MAC, the same values plus mac_id are inserted,
        // so this path never adds a second row for a MAC that already has one.
        if (cr.update(SQLiteUtil.CONTENT_URI, cv, "mac_id=?", mac) == 0) {
            cv.put("mac_id", mac[0]);
            cr.insert(SQLiteUtil.CONTENT_URI, cv);
        }
    }

    /**
     * Downloads the records after the last synced minute into raw rows.
     */
    private boolean downloadPoseData() {
        String since = AppUtils.getLastRecordTime(this);
        // A missing or invalid last record time falls back to AppUtils.DEFAULT_SYNC_TIME.
        if (since == null || !AppUtils.checkDateIntervalValid(since)) {
            since = AppUtils.DEFAULT_SYNC_TIME;
        }
        // Not consumed, so the screens also see the outcome. A timeout (null) or any of the other
        // three outcomes counts as failure.
        return DOWNLOAD_RESULTS[0].equals(request(-1, since, false, DOWNLOAD_TIMEOUT, DOWNLOAD_RESULTS));
    }

    // ---- Firmware update: the sensor's bootloader on the OTA characteristic (AboutActivity,
    // OTAFirmwareWrite). Its replies go out as ACTION_OTA_STATUS. ----

    public static final UUID UUID_OTA_CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
    /**
     * Every bootloader status goes out under this one action; the extras show what it answers.
     */
    public static final String ACTION_OTA_STATUS = "com.example.bluetooth.le.ACTION_OTA_STATUS";
    /**
     * Prefix of every OTA extra key; the key names below are appended to it.
     */
    private static final String EXTRA_OTA = "com.cypress.cysmart.backgroundservices.";
    /** the command of the last bootloader packet written: a reply answers it */
    private volatile int mOTACommand;
    /** the bootloader does not answer its exit: its write acknowledgement stands for the reply */
    private volatile boolean mOTAExitPending;

    /** AboutActivity reads the extras of every status, so each has a Bundle, empty or not. */
    private static Intent otaStatus() {
        return new Intent(ACTION_OTA_STATUS).putExtras(new Bundle());
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        // Turns on local delivery first; the descriptor write then asks the sensor itself to
        // notify.
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        // Without the descriptor, only the local setting changes and no permit is taken.
        if (descriptor != null) {
            beginGattOperation();
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                endGattOperation();
            }
        }
    }

    public void writeOTABootLoaderCommand(BluetoothGattCharacteristic characteristic, byte[] value) {
        // For ordinary bootloader packets, whose status comes from otaReply.
        writeOTABootLoaderCommand(characteristic, value, false);
    }

    /**
     * @param isExitCmd the exit command: the status is broadcast once the write is acknowledged
     */
    public void writeOTABootLoaderCommand(BluetoothGattCharacteristic characteristic, byte[] value, boolean isExitCmd) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Taken before the null check, so even with no link the call first waits for any earlier
        // operation, then fails.
        beginGattOperation();
        // Byte 1 of the packet is taken as its command and decides how otaReply reads the answer.
        // value needs at least two bytes.
        mOTACommand = value[1] & 0xFF;
        mOTAExitPending = isExitCmd;
        characteristic.setValue(value);
        if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
            endGattOperation();
            mOTAExitPending = false;
            // A write that fails to start is reported at once as an OTA status with an error,
            // since no acknowledgement or reply will follow.
            sendBroadcast(otaStatus().putExtra(EXTRA_OTA + "EXTRA_ERROR_OTA", "write failed"));
        }
    }

    private void otaWritten(BluetoothGattCharacteristic characteristic, int status) {
        // Only the exit packet's acknowledgement becomes a status; other OTA writes wait for
        // otaReply.
        if (mOTAExitPending && UUID_OTA_CHARACTERISTIC.equals(characteristic.getUuid())) {
            mOTAExitPending = false;
            Intent intent = otaStatus();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                intent.putExtra(EXTRA_OTA + "EXTRA_ERROR_OTA", "write failed");
            }
            sendBroadcast(intent);
        }
    }

    /**
     * A bootloader reply, 0x01, status, 16-bit length LSB first, data, checksum, 0x17, read as the
     * answer to the last command into the extras (two hex digits) that AboutActivity reads. A
     * status other than 0 is an error.
     */
    private void otaReply(byte[] reply) {
        // Frames shorter than seven bytes get status -1, formatted as ff, so they end as an error
        // with no data.
        int status = reply.length >= 7 ? reply[1] & 0xFF : -1;
        // Data runs from byte 4 and stops at the length field or three bytes before the end,
        // whichever comes first. For example, a 9-byte reply with length bytes 02 00 gives
        // min(9-3, 4+2) = 6, so bytes 4 and 5.
        byte[] data = reply.length >= 7 ? Arrays.copyOfRange(reply, 4,
                Math.min(reply.length - 3, 4 + ((reply[2] & 0xFF) | (reply[3] & 0xFF) << 8))) : new byte[0];
        String statusHex = String.format("%02x", status & 0xFF);
        Intent intent = otaStatus();
        // mOTACommand holds the command of the last packet written, so the reply is read as its
        // answer.
        switch (mOTACommand) {
            case 0x38: // enter bootloader: silicon ID LSB first, silicon revision
                if (data.length >= 5) {
                    intent.putExtra(EXTRA_OTA + "EXTRA_SILICON_ID",
                            String.format("%02x%02x%02x%02x", data[3], data[2], data[1], data[0]));
                    intent.putExtra(EXTRA_OTA + "EXTRA_SILICON_REV", String.format("%02x", data[4]));
                }
                break;
            case 0x37: // send data
                intent.putExtra(EXTRA_OTA + "EXTRA_SEND_DATA_ROW_STATUS", statusHex);
                break;
            case 0x39: // program row
                intent.putExtra(EXTRA_OTA + "EXTRA_PROGRAM_ROW_STATUS", statusHex);
                break;
            case 0x3A: // verify row: the row's checksum
                intent.putExtra(EXTRA_OTA + "EXTRA_VERIFY_ROW_STATUS", statusHex);
                if (data.length >= 1) {
                    intent.putExtra(EXTRA_OTA + "EXTRA_VERIFY_ROW_CHECKSUM", String.format("%02x", data[0]));
                }
                break;
            case 0x31: // verify the image: 1 when valid
                if (data.length >= 1) {
                    intent.putExtra(EXTRA_OTA + "EXTRA_VERIFY_CHECKSUM_STATUS", String.format("%02x", data[0]));
                }
                break;
            default:
                break;
        }
        // The error extra is added on top of any fields already set, so the screen still gets, for
        // example, the row status along with it.
        if (status != 0) {
            intent.putExtra(EXTRA_OTA + "EXTRA_ERROR_OTA", "bootloader status 0x" + statusHex);
        }
        sendBroadcast(intent);
    }
}
