/*
 * Hosts the firmware-upgrade screen. On creation it reads the chosen image path and name from the
 * launching intent and binds WRBluetoothLeService. When the binding arrives, it initializes
 * Bluetooth and, if that fails, shows a toast and finishes. Otherwise it looks up a fixed-UUID
 * GATT service on the connected device and shows an OTAFirmwareUpgradeFragment. The fragment gets
 * that service, or null when the device is not connected or lacks it, and can read the image
 * details back through getFilePath and getFileName.
 */
package app.drarorio.posecare.network.updatehw;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import app.drarorio.posecare.R;
import app.drarorio.posecare.network.WRBluetoothLeService;

import java.util.UUID;

public class OTALauncherActivity extends ActionBarActivity {

    private String imgPath;
    private String imgName;
    private static final String TAG = "OTALauncherActivity";
    private Context mContext;
    private WRBluetoothLeService mWRBluetoothLeService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otalauncher);
        Intent i = getIntent();
        // Extract imgPath and imgName from the intent extras
        imgPath = i.getStringExtra("ARRAYLIST_SELECTED_FILE_PATHS");
        imgName = i.getStringExtra("ARRAYLIST_SELECTED_FILE_NAMES");
        mContext = this;

        Intent gattServiceIntent = new Intent(this, WRBluetoothLeService.class);        
        // BIND_AUTO_CREATE starts the service if needed; no fragment is shown here, only later in
        // onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);         	        
    }

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with the bindService call in onCreate so the connection is released when the
	    // activity is destroyed.
	    unbindService(mServiceConnection);
	}    
    
    public String getFilePath() {
        return imgPath;
    }
    
    public String getFileName() {
        return imgName;
    }

    // Add the given fragment to the container and the back stack
    void displayView(Fragment fragment, String mTagName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uses add rather than replace, so each call stacks a new fragment that a back press pops.
        fragmentManager.beginTransaction().add(R.id.container, fragment, mTagName).addToBackStack(null).commit();
    }	
    
	/**
	 * Every fragment created in this callback receives the bound service instance.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
            Log.e(TAG, "jdoe service has binded =======================>");
            // When initialize fails, the activity finishes and no fragment is shown.
            if (!mWRBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT).show();
                finish();
            }
            // if ble state is connected (2), get the bluetoothgatt and then get server uuid
            else if(mWRBluetoothLeService.getConnectionState()==WRBluetoothLeService.STATE_CONNECTED)
            {
                BluetoothGatt bg = mWRBluetoothLeService.getConnectedBluetoothGatt();
                // getService returns null when the device does not offer this UUID, a case handled
                // by the else branch.
                BluetoothGattService bleGattService = bg.getService(UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b"));
                if(bleGattService != null) {
                	OTAFirmwareUpgradeFragment firmwareUpgradeFragment = new OTAFirmwareUpgradeFragment().create(bleGattService, mWRBluetoothLeService);
                    displayView(firmwareUpgradeFragment, getResources().getString(R.string.ota_upgrade));	                
                     
                }
                else  {
                	Log.e(TAG, "jdoe, can't find the ota service uuid ===========> ");
                	// The fragment still opens but receives no GATT service.
                	OTAFirmwareUpgradeFragment firmwareUpgradeFragment = new OTAFirmwareUpgradeFragment().create(null, mWRBluetoothLeService);
                    displayView(firmwareUpgradeFragment, getResources().getString(R.string.ota_upgrade));	                     	
                }
            }
            else
            {
            	Log.e(TAG, "jdoe, ble disconnected and mWRBluetoothLeService = " + mWRBluetoothLeService + "===========> ");
            	OTAFirmwareUpgradeFragment firmwareUpgradeFragment = new OTAFirmwareUpgradeFragment().create(null, mWRBluetoothLeService);
                displayView(firmwareUpgradeFragment, getResources().getString(R.string.ota_upgrade));	                 	
            }               
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the connection is lost unexpectedly, so the stale
            // reference is dropped.
            mWRBluetoothLeService = null;
        }
    };    


}
