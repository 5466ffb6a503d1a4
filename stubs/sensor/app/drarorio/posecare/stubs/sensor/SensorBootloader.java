package app.drarorio.posecare.stubs.sensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.drarorio.posecare.network.WRBluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

/**
 * STAND-IN for the sensor's bootloader (part of SensorStandIn; not the sensor's firmware). Once the
 * app has asked for the update service (enableHwUpdateService), the sensor shows the OTA service
 * 00060000-f8ce-11e4-abf4-0002a5d5c51b from its next connection on. Each packet written to its
 * characteristic 00060001-... (0x01, command, 16-bit length LSB first, payload, 16-bit checksum,
 * 0x17) is checked and answered in the same framing with a status, 0 for success, while
 * notifications are on:
 * 0x38 enter (silicon ID LSB first, revision, bootloader version), 0x32 flash size (first and
 * last row of the array), 0x37 data to buffer, 0x39 program a row (buffer + payload), 0x3A verify a
 * row (two's complement of its data's byte sum), 0x31 verify the image (1 when the byte sum of all
 * programmed rows is 0 modulo 256), 0x3B exit (no answer). The rows it holds are its result.
 * Only checksum type 0 (the 16-bit two's complement of the byte sum) is spoken.
 */
public final class SensorBootloader {
    public static final UUID SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    public static final UUID CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
    static final int ERR_LENGTH = 0x03, ERR_DATA = 0x04, ERR_CMD = 0x05, ERR_CHECKSUM = 0x08,
            ERR_ARRAY = 0x09, ERR_ROW = 0x0A;

    public static long siliconId;
    public static int siliconRev, arrayId, firstRow, lastRow, rowSize;
    /** the update service is on */
    public static boolean serviceOn;
    public static volatile boolean notifying;
    /** the bootloader is entered; the last exit */
    public static boolean active, exited;
    /** programmed rows by row number */
    public static final TreeMap<Integer, byte[]> rows = new TreeMap<Integer, byte[]>();

    private static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static BluetoothGatt gatt;
    private static BluetoothGattCallback callback;
    private static BluetoothGattCharacteristic characteristic;

    private SensorBootloader() {
    }

    static {
        reset();
    }

    public static synchronized void reset() {
        siliconId = 0x04C81193L;
        siliconRev = 0;
        arrayId = 0;
        firstRow = 0x10;
        lastRow = 0xFF;
        rowSize = 256;
        serviceOn = notifying = active = exited = false;
        rows.clear();
        buffer.reset();
        gatt = null;
    }

    /** A connection: with the update service on, the OTA service is discoverable. */
    static synchronized void onConnected(ShadowSensorGatt shadow, BluetoothGatt newGatt, BluetoothGattCallback newCallback) {
        gatt = newGatt;
        callback = newCallback;
        notifying = false;
        if (!serviceOn) return;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(WRBluetoothLeService.UUID_CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
    }

    private static int checksum(byte[] b, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += b[i] & 0xFF;
        return -sum & 0xFFFF;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /** A packet written by the app, on the sensor's radio thread. */
    static synchronized void onWrite(byte[] p) {
        if (p.length < 7 || p[0] != 1 || p[p.length - 1] != 0x17) {
            answer(ERR_DATA);
            return;
        }
        int length = le16(p, 2);
        if (length != p.length - 7) {
            answer(ERR_LENGTH);
        } else if (le16(p, 4 + length) != checksum(p, 4 + length)) {
            answer(ERR_CHECKSUM);
        } else {
            command(p[1] & 0xFF, Arrays.copyOfRange(p, 4, 4 + length));
        }
    }

    private static void command(int cmd, byte[] payload) {
        if (cmd == 0x38) {
            active = true;
            exited = false;
            buffer.reset();
            answer(0, (byte) siliconId, (byte) (siliconId >> 8), (byte) (siliconId >> 16), (byte) (siliconId >> 24),
                    (byte) siliconRev, (byte) 1, (byte) 0, (byte) 0);
            return;
        }
        if (!active) {
            answer(ERR_CMD);
            return;
        }
        switch (cmd) {
            case 0x32:
                if (payload.length != 1) answer(ERR_LENGTH);
                else if ((payload[0] & 0xFF) != arrayId) answer(ERR_ARRAY);
                else answer(0, (byte) firstRow, (byte) (firstRow >> 8), (byte) lastRow, (byte) (lastRow >> 8));
                break;
            case 0x37:
                buffer.write(payload, 0, payload.length);
                answer(0);
                break;
            case 0x39:
            case 0x3A:
                int row = payload.length < 3 ? -1 : (payload[1] & 0xFF) << 8 | (payload[2] & 0xFF);
                if (row < 0 || (cmd == 0x3A && payload.length != 3)) answer(ERR_LENGTH);
                else if ((payload[0] & 0xFF) != arrayId) answer(ERR_ARRAY);
                else if (row < firstRow || row > lastRow || (cmd == 0x3A && !rows.containsKey(row))) answer(ERR_ROW);
                else if (cmd == 0x3A) answer(0, (byte) checksum(rows.get(row), rowSize));
                else program(row, payload);
                break;
            case 0x31:
                int sum = 0;
                for (byte[] data : rows.values()) for (byte b : data) sum += b;
                answer(0, (byte) (!rows.isEmpty() && (sum & 0xFF) == 0 ? 1 : 0));
                break;
            case 0x3B:
                active = false;
                exited = true;
                break;
            default:
                answer(ERR_CMD);
                break;
        }
    }

    private static void program(int row, byte[] payload) {
        buffer.write(payload, 3, payload.length - 3);
        byte[] data = buffer.toByteArray();
        buffer.reset();
        if (data.length != rowSize) {
            answer(ERR_LENGTH);
            return;
        }
        rows.put(row, data);
        answer(0);
    }

    private static void answer(int status, byte... data) {
        if (!notifying || gatt == null) return;
        byte[] r = new byte[7 + data.length];
        r[0] = 1;
        r[1] = (byte) status;
        r[2] = (byte) data.length;
        r[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, r, 4, data.length);
        int sum = checksum(r, 4 + data.length);
        r[4 + data.length] = (byte) sum;
        r[5 + data.length] = (byte) (sum >> 8);
        r[6 + data.length] = 0x17;
        characteristic.setValue(r);
        callback.onCharacteristicChanged(gatt, characteristic, r);
    }
}
