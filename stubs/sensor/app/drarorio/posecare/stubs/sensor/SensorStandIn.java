/*
 * onWrite copies each app write and queues it on the single radio thread, acknowledging only the
 * client that onGattCreated registered for the matching address; frames starting with HEAD go by
 * type through handle to get, set, act or the sound-package receiver, and other writes to the
 * bootloader characteristic go to SensorBootloader. Every reply passes notifyApp, which drops it
 * until notifications are on and cuts it to mtu - 3 bytes, so an unknown GET id or frame type gets
 * no answer. All state is static and shared across tests; reset replaces the radio thread and
 * forgets the connection.
 */
package app.drarorio.posecare.stubs.sensor;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static app.drarorio.posecare.parser.BluetoothParserB.*;

/**
 * STAND-IN for the posture sensor (the wearable), for runs under Robolectric's Bluetooth; it is
 * not the sensor's firmware. It advertises service 0000ff00-... to LE scans (ShadowSensorAdapter),
 * accepts a GATT connection (ShadowSensorGatt) and answers each protocol-1 frame the app writes
 * (see BluetoothParserB) from the state below, on its own thread as a radio would. Its pose
 * records are the input given with addRecord.
 *
 * Use in a test: SensorStandIn.install(); set fields; addRecord(...); then run the app. stallAfter
 * makes it stall in a transfer.
 */
public final class SensorStandIn {
    public static String address;
    public static String name;
    public static int swVersion, hwVersion, protocolVersion;
    public static int battery, volume, sensibility, studyTime;
    public static boolean autoSensibility, lightStyle, manualCalibration;
    /** the answer to a calibration start: pose taken or not */
    public static boolean calibrationOk;
    /** 3 x [(enable << 4) | scene, sound id, random] */
    public static byte[] sounds;
    /** uploaded sound files by sound id */
    public static final Map<Integer, byte[]> soundFiles = new HashMap<Integer, byte[]>();
    /** the sensor's clock runs this far from the phone's */
    public static long clockOffsetMillis;
    /** a transfer stops after this many packs; -1 never */
    public static int stallAfter;
    /** notifications are on (the app wrote the CCCD) */
    public static volatile boolean notifying;
    /** the link's MTU: a notification carries at most mtu - 3 bytes, as on a real link */
    static volatile int mtu = 23;

    private static final List<byte[]> records = new ArrayList<byte[]>();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static ExecutorService radio;
    private static BluetoothGatt gatt;
    private static BluetoothGattCallback callback;
    private static BluetoothGattCharacteristic notifyCharacteristic;
    private static ByteArrayOutputStream soundUpload;
    private static int soundId, soundSize, soundPackages, soundNext;

    private SensorStandIn() {
    }

    static {
        reset();
    }

    /** Back to a fresh sensor with no records. */
    public static synchronized void reset() {
        address = "C0:FF:EE:00:00:01";
        name = "WR201C";
        swVersion = 12;
        hwVersion = 2;
        protocolVersion = 1;
        battery = 80;
        volume = 5;
        sensibility = 5;
        studyTime = 45;
        autoSensibility = lightStyle = manualCalibration = false;
        calibrationOk = true;
        sounds = new byte[]{0x15, 5, 0, 0x16, 6, 0, 0x17, 7, 0};
        soundFiles.clear();
        clockOffsetMillis = 0;
        stallAfter = -1;
        notifying = false;
        records.clear();
        SensorBootloader.reset();
        if (radio != null) radio.shutdownNow();
        radio = Executors.newSingleThreadExecutor();
        gatt = null;
        callback = null;
    }

    /**
     * For a test: a fresh sensor, the phone's Bluetooth on, the process state a new start has, the app's
     * bindService calls answered by a real WRBluetoothLeService (Robolectric binds none itself).
     */
    public static WRBluetoothLeService install() {
        reset();
        WRApplication.existDevMac = WRApplication.currentConnectedDevMac = null;
        WRApplication.isConnected = WRApplication.isDownloading = WRApplication.devChanged = false;
        WRApplication.reConnectionTime = 0;
        WRApplication.shareBleDevices.clear();
        WRBluetoothLeService.isAutoDownloadParamFlow = WRBluetoothLeService.isValidDevice = false;
        Application app = RuntimeEnvironment.getApplication();
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
        WRBluetoothLeService service = Robolectric.setupService(WRBluetoothLeService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WRBluetoothLeService.class), service.onBind(null));
        return service;
    }

    /**
     * Gives the sensor one minute record.
     *
     * @param minute yyyyMMddHHmm
     * @param counts for front, back, left, right: lean_qty, glean_qty, slean_qty (12 values)
     */
    public static synchronized void addRecord(String minute, int correctQty, int... counts) {
        byte[] record = new byte[RECORD_SIZE];
        System.arraycopy(AppUtils.hexStringToBytes(minute), 0, record, 0, 6);
        record[6] = (byte) correctQty;
        for (int i = 0; i < 12 && i < counts.length; i++) {
            record[7 + i] = (byte) counts[i];
        }
        records.add(record);
    }

    /** Waits until the sensor has handled everything sent to it so far. */
    public static void drain() {
        try {
            radio.submit(new Runnable() {
                public void run() {
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The advertisement: flags, maker data, the 128-bit service at byte 13, the name. */
    public static byte[] scanRecord() {
        byte[] service = new byte[16];
        long msb = WRBluetoothLeService.UUID_DRARORIO_SERVICE.getMostSignificantBits();
        long lsb = WRBluetoothLeService.UUID_DRARORIO_SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            service[i] = (byte) (lsb >>> (8 * i));
            service[8 + i] = (byte) (msb >>> (8 * i));
        }
        byte[] n = name.getBytes(UTF8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 7, (byte) 0xFF, 0x57, 0x52, 0x32, 0x30, 0x31, 0x43, 17, 0x07}, 0, 13);
        out.write(service, 0, 16);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    static void advertiseTo(final BluetoothAdapter adapter, final BluetoothAdapter.LeScanCallback scan) {
        radio.execute(new Runnable() {
            public void run() {
                ShadowBluetoothAdapter scanner = Shadow.extract(adapter);
                if (!scanner.getLeScanCallbacks().contains(scan)) return;
                BluetoothDevice device = adapter.getRemoteDevice(address);
                ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
                scan.onLeScan(device, -60, scanRecord());
            }
        });
    }

    /** A GATT client was created for some device: connect if it is this sensor. */
    static void onGattCreated(final ShadowSensorGatt shadow, final BluetoothGatt newGatt,
                              final BluetoothGattCallback newCallback) {
        radio.execute(new Runnable() {
            public void run() {
                String target = newGatt.getDevice().getAddress();
                if (!target.equalsIgnoreCase(address)) {
                    newCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                BluetoothGattService service = new BluetoothGattService(
                        WRBluetoothLeService.UUID_DRARORIO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(WRBluetoothLeService.UUID_COMMAND,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(WRBluetoothLeService.UUID_NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(WRBluetoothLeService.UUID_CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(command);
                service.addCharacteristic(notify);
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(notify);
                gatt = newGatt;
                callback = newCallback;
                notifyCharacteristic = notify;
                notifying = false;
                mtu = 23;
                SensorBootloader.onConnected(shadow, newGatt, newCallback);
                shadow.notifyConnection(target);
            }
        });
    }

    /** A frame written by the app; it is acknowledged, then handled in order. */
    static void onWrite(final BluetoothGatt from, final BluetoothGattCharacteristic characteristic, byte[] value) {
        final byte[] frame = value.clone();
        radio.execute(new Runnable() {
            public void run() {
                if (from != gatt) return;
                callback.onCharacteristicWrite(from, characteristic, BluetoothGatt.GATT_SUCCESS);
                if (frame.length >= 3 && frame[0] == HEAD) handle(frame);
                else if (SensorBootloader.CHARACTERISTIC.equals(characteristic.getUuid())) SensorBootloader.onWrite(frame);
            }
        });
    }

    static void onDisconnect(BluetoothGatt from) {
        if (from == gatt) {
            gatt = null;
            notifying = false;
        }
    }

    private static void notifyApp(byte... value) {
        if (!notifying || gatt == null) return;
        if (value.length > mtu - 3) value = Arrays.copyOf(value, mtu - 3);
        notifyCharacteristic.setValue(value);
        callback.onCharacteristicChanged(gatt, notifyCharacteristic, value);
    }

    private static byte[] frame(byte type, byte id, byte... payload) {
        byte[] f = new byte[3 + payload.length];
        f[0] = HEAD;
        f[1] = type;
        f[2] = id;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    private static synchronized void handle(byte[] f) {
        byte id = f[2];
        byte[] arg = Arrays.copyOfRange(f, 3, f.length);
        switch (f[1]) {
            case GET:
                byte[] value = get(id);
                if (value != null) notifyApp(frame(GET_REPLY, id, value));
                break;
            case SET:
                notifyApp(frame(SET_REPLY, id, set(id, arg) ? OK : REFUSED));
                break;
            case ACTION:
                act(id, arg);
                break;
            case SOUND_PACKAGE:
                receiveSoundPackage(f);
                break;
            default:
                break;
        }
    }

    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    private static String clock() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(System.currentTimeMillis() + clockOffsetMillis);
    }

    private static byte[] get(byte id) {
        switch (id) {
            case ID_VERSION: return new byte[]{(byte) swVersion, (byte) hwVersion, (byte) protocolVersion};
            case ID_BATTERY: return new byte[]{(byte) battery};
            case ID_VOLUME: return new byte[]{(byte) volume};
            case ID_SENSIBILITY: return new byte[]{(byte) sensibility};
            case ID_AUTO_SENSIBILITY: return new byte[]{flag(autoSensibility)};
            case ID_STUDY_TIME: return new byte[]{(byte) studyTime};
            case ID_LIGHT: return new byte[]{flag(lightStyle)};
            case ID_MANUAL_CALIBRATION: return new byte[]{flag(manualCalibration)};
            case ID_TIME: return AppUtils.hexStringToBytes(clock());
            case ID_SOUNDS: return sounds.clone();
            case ID_NAME: return name.getBytes(UTF8);
            default: return null;
        }
    }

    private static boolean set(byte id, byte[] arg) {
        int v = arg.length > 0 ? arg[0] & 0xFF : -1;
        switch (id) {
            case ID_NAME:
                if (arg.length == 0 || arg.length > MAX_NAME) return false;
                name = new String(arg, UTF8);
                return true;
            case ID_VOLUME:
                if (v < 0 || v > 10) return false;
                volume = v;
                return true;
            case ID_SENSIBILITY:
                if (v < 0) return false;
                sensibility = v;
                return true;
            case ID_AUTO_SENSIBILITY:
                autoSensibility = v > 0;
                return v >= 0;
            case ID_STUDY_TIME:
                // 0 turns the study period off
                if (v < 0) return false;
                studyTime = v;
                return true;
            case ID_LIGHT:
                lightStyle = v > 0;
                return v >= 0;
            case ID_MANUAL_CALIBRATION:
                manualCalibration = v > 0;
                return v >= 0;
            case ID_TIME:
                try {
                    long phone = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                            .parse(AppUtils.convertBytesToString(arg)).getTime();
                    clockOffsetMillis = phone - System.currentTimeMillis();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case ID_SOUNDS:
                if (!SensorSounds.validSettings(arg)) return false;
                sounds = arg;
                return true;
            default:
                return false;
        }
    }

    private static void act(byte id, byte[] arg) {
        int what = arg.length > 0 ? arg[0] : -1;
        switch (id) {
            case ID_CALIBRATION:
                if (what == 1) notifyApp(frame(ACTION_REPLY, id, calibrationOk ? OK : REFUSED));
                break;
            case ID_HW_UPDATE:
                if (what == 1) SensorBootloader.serviceOn = true;
                notifyApp(frame(ACTION_REPLY, id, (byte) what, OK));
                break;
            case ID_POSE_DATA:
                if (arg.length == 6) streamRecords(AppUtils.convertBytesToString(arg));
                break;
            case ID_SOUND_FILE:
                if (!SensorSounds.validRequest(arg, sounds)) {
                    notifyApp(frame(ACTION_REPLY, id, REFUSED));
                    break;
                }
                soundId = arg[1] & 0xFF;
                soundSize = ((arg[3] & 0xFF) << 24) | ((arg[4] & 0xFF) << 16) | ((arg[5] & 0xFF) << 8) | (arg[6] & 0xFF);
                soundPackages = ((arg[7] & 0xFF) << 8) | (arg[8] & 0xFF);
                soundNext = 1;
                soundUpload = new ByteArrayOutputStream();
                notifyApp(frame(ACTION_REPLY, id, OK));
                break;
            default:
                break;
        }
    }

    /** Sends every record after the given minute, one pose pack each. */
    private static void streamRecords(String since) {
        List<byte[]> wanted = new ArrayList<byte[]>();
        for (byte[] r : records) {
            if (AppUtils.convertBytesToString(Arrays.copyOfRange(r, 0, 6)).compareTo(since) > 0) wanted.add(r);
        }
        int count = wanted.size();
        if (count == 0) {
            notifyApp(new byte[]{HEAD, POSE_PACK, 0, 0, 0, 0});
            return;
        }
        for (int n = 1; n <= count; n++) {
            if (stallAfter >= 0 && n > stallAfter) return;
            byte[] pack = new byte[POSE_HEADER + RECORD_SIZE];
            pack[0] = HEAD;
            pack[1] = POSE_PACK;
            pack[2] = (byte) (count >> 8);
            pack[3] = (byte) count;
            pack[4] = (byte) (n >> 8);
            pack[5] = (byte) n;
            System.arraycopy(wanted.get(n - 1), 0, pack, POSE_HEADER, RECORD_SIZE);
            notifyApp(pack);
        }
    }

    private static void receiveSoundPackage(byte[] f) {
        if (soundUpload == null || f.length < 4) return;
        int n = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        if (stallAfter >= 0 && n > stallAfter) return;
        if (n != soundNext) {
            soundUpload = null;
            notifyApp(frame(ACTION_REPLY, ID_SOUND_FILE, FILE_BROKEN));
            return;
        }
        soundUpload.write(f, 4, f.length - 4);
        soundNext++;
        if (n == soundPackages) {
            byte[] file = Arrays.copyOf(soundUpload.toByteArray(), soundSize);
            boolean whole = soundUpload.size() >= soundSize;
            soundUpload = null;
            if (whole) soundFiles.put(soundId, file);
            notifyApp(frame(ACTION_REPLY, ID_SOUND_FILE, whole ? FILE_STORED : FILE_BROKEN));
        }
    }
}
