/*
 * Wraps the device's Bluetooth adapter through one shared instance: setEnvironment supplies the
 * context and LE scan callback and looks up the adapter, and every other method relies on it
 * having been called. connectBluetooth checks that Bluetooth is on, showing a toast otherwise,
 * then starts a ten-second LE scan that a main-thread timer ends. A static flag keeps at most one
 * scan running at a time.
 */
package app.drarorio.posecare.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class BluetoothController {

    private final static String TAG = "BluetoothManager";
    /**
     * Created eagerly when the class loads; getInstance always returns this object, so its fields
     * are shared by every caller.
     */
    private static BluetoothController singleBTInstance = new BluetoothController();
    private BluetoothAdapter mBTAdapter;
    private BluetoothManager mBTManager;
    private BluetoothLeScanner mBLEScanner;
    private Context mContext;
    /**
     * Static, so the scanning state is one value for the whole process; scanBLE and stopScanBLE
     * are its only writers.
     */
    private static Boolean mScanning = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    public static BluetoothController getInstance() {
        return singleBTInstance;
    }

    private BluetoothController() {

    }

    public void setEnvironment(Context context, BluetoothAdapter.LeScanCallback LeScanCallback) {
        mContext = context;
        mLeScanCallback = LeScanCallback;
        mBTManager = (BluetoothManager) mContext.getSystemService(mContext.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, which the null checks below guard
        // against.
        mBTAdapter = mBTManager.getAdapter();
    }

    public BluetoothAdapter getBTAdapter(){
        return mBTAdapter;
    }

    //跳转到蓝牙设置
    public void callBluetoothSettings() {
        if (mBTAdapter != null) {
            final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            mContext.startActivity(intent);
        }
    }

    //弹框输入是否打开蓝牙
    public void openBluetooth() {
        if (mBTAdapter != null) {
            if (!mBTAdapter.isEnabled()) {
                final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mContext.startActivity(intent);
            }
        }
    }

    public boolean isBTEnable() {
        return mBTAdapter != null && mBTAdapter.isEnabled();
    }

    public boolean connectBluetooth() {
        boolean isBTOpen = false;
        // The enabled check also guarantees a non-null adapter, which scanBLE needs because it
        // uses the adapter without a check.
        if (!isBTEnable()) {
            Toast.makeText(mContext, "蓝牙未开启", Toast.LENGTH_SHORT).show();
        } else {
            // True means a scan was requested, even if one was already running and this call was
            // ignored.
            scanBLE(mLeScanCallback, 10);
            isBTOpen = true;
        }
        return isBTOpen;
    }


    public void scanBLE(final BluetoothAdapter.LeScanCallback LeScanCallback, int scanTime) {

        // A call while scanning does nothing and does not extend the running scan's timer.
        if (!mScanning) {
            Log.e(TAG, "scanBLE start ================>");
            mBTAdapter.startLeScan(LeScanCallback);
            mScanning =  true;
            // the scan ends after scanTime seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanBLE(LeScanCallback);
                }
            }, scanTime * 1000L);
        }

    }

    public void stopScanBLE(final BluetoothAdapter.LeScanCallback LeScanCallback) {
        if (mScanning) {
            // Must receive the same callback that started the scan; the timer passes the one it
            // started with.
            mBTAdapter.stopLeScan(LeScanCallback);
            mScanning = false;
        }
    }

}
