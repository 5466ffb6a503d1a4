package app.drarorio.posecare.stubs.sensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

/**
 * STAND-IN wiring (test shadow, listed in robolectric.properties): the app's GATT client talks to
 * SensorStandIn. A new client connects to it, writes go to it, and it notifies through the app's
 * own BluetoothGattCallback.
 */
@Implements(BluetoothGatt.class)
public class ShadowSensorGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt realGatt;

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        SensorStandIn.onGattCreated(this, realGatt, callback);
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Android's version also returns false when the characteristic has no write property; this
        // stub skips that check.
        if (!isConnected() || characteristic.getValue() == null) return false;
        SensorStandIn.onWrite(realGatt, characteristic, characteristic.getValue());
        return true;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        characteristic.setValue(value);
        // The writeType argument is ignored here, while Android uses it to choose a write with or
        // without response.
        return writeCharacteristic(characteristic) ? BluetoothStatusCodes.SUCCESS
                : BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (SensorBootloader.CHARACTERISTIC.equals(descriptor.getCharacteristic().getUuid())) {
            SensorBootloader.notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return super.writeDescriptor(descriptor);
        }
        SensorStandIn.notifying = Arrays.equals(descriptor.getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return super.writeDescriptor(descriptor);
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        SensorStandIn.mtu = Math.min(mtu, 247);
        return super.requestMtu(mtu);
    }

    @Implementation
    @Override
    protected void disconnect() {
        SensorStandIn.onDisconnect(realGatt);
        super.disconnect();
    }
}
