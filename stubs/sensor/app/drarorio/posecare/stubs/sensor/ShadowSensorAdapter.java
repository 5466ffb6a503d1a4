package app.drarorio.posecare.stubs.sensor;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * STAND-IN wiring (test shadow, listed in robolectric.properties): every LE scan the app starts
 * hears SensorStandIn's advertisement.
 */
@Implements(BluetoothAdapter.class)
public class ShadowSensorAdapter extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter realAdapter;

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        // Android reports scanned devices in radio range; here each started scan gets
        // SensorStandIn's advertisement instead.
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            SensorStandIn.advertiseTo(realAdapter, callback);
        }
        return started;
    }
}
