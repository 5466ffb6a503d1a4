package app.drarorio.posecare.network;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.drarorio.posecare.parser.ProtocolFactory;
import app.drarorio.posecare.util.DeviceInfo;

/**
 * The BLE service the screens bind to (first form: the start only; the sensor link follows).
 */
public class WRBluetoothLeService extends Service {

    public static boolean isAutoDownloadParamFlow = false;
    public static boolean isValidDevice = false;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBleDevice;
    private int mConnectionState = 0;

    public class LocalBinder extends Binder {
        public WRBluetoothLeService getService() {
            return WRBluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        return false;
    }

    public void disconnect() {
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public BluetoothGatt getConnectedBluetoothGatt() {
        return mBluetoothGatt;
    }

    public DeviceInfo getDeviceInfo() {
        return DeviceInfo.getInstance();
    }

    public ProtocolFactory.parser.parserCommands getCommands() {
        return null;
    }

    public void enableNotification() {
    }

    public void writeCharacteristic(byte[] value) {
    }

    public void autoRequireDevContent(boolean isUserRequest) {
    }
}
