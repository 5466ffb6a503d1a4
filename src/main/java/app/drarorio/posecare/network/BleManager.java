/*
 * Starts WRBluetoothLeService as soon as it is built, using the caller's context, and keeps that
 * context, a handler and the service intent in fields.
 */
package app.drarorio.posecare.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BleManager {
    private WRBluetoothLeService mBleService;
    private Context mContext;
    private Handler mHandler;
    private Intent mIntent;

    public BleManager(Context context, Handler handler) {
        mContext =  context;
        mHandler = handler;
        mIntent = new Intent(mContext, WRBluetoothLeService.class);
        // Each new instance sends another start request for the same service.
        mContext.startService(mIntent);
    }

    public void downloadBleData()
    {
    }

    public void SetBleData()
    {

    }
}
