/*
 * Lists nearby Bluetooth LE devices whose scan record passes AppUtils.hasMyService, and shows
 * toasts for connection and data-transfer broadcasts. onCreate binds WRBluetoothLeService, and the
 * list adapter, the saved devices from WRApplication.shareBleDevices and the refresh button are
 * set up only once onServiceConnected gets a service that initializes. The refresh button either
 * asks for Bluetooth to be enabled or starts a scan that stops after ten seconds. Each matching
 * result goes into the adapter and the shared list, and a connect is started when it is the saved
 * device and the service is disconnected. Receivers are active from onResume to onPause, and the
 * service stays bound until onDestroy.
 */
package app.drarorio.posecare;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import app.drarorio.posecare.adapters.LeDeviceListAdapter;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.AppUtils;

public class DevConnectListActivity extends BasePhilmActivity
{

	private static final String TAG = "DevConnectListActivity";
	/**
	 * The values WRBluetoothLeService returns from getConnectionState(), since scan results are
	 * compared against them.
	 */
	private static final int STATE_DISCONNECTED = WRBluetoothLeService.STATE_DISCONNECTED;
	private static final int STATE_CONNECTING = WRBluetoothLeService.STATE_CONNECTING;
	private static final int STATE_CONNECTED = WRBluetoothLeService.STATE_CONNECTED; 
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult starts a scan only when both
	 * this code and RESULT_OK come back.
	 */
	private static final int REQUEST_ENABLE_BT_INNER = 1;
	private ListView mBLEList;
	private BluetoothAdapter mBTAdapter;
	private BluetoothManager mBTManager;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private ImageButton refreshBLE;
	private Animation mAnimation;
	public static Button pairButton;
	private Context mContext;

	public static String mDeviceName = "name";
	public static String mDeviceAddress = "address";
	private WRBluetoothLeService mWRBluetoothLeService;
	private boolean isModifyDevName;
	//get the ble data state and show the result using Toast 
	private BroadcastReceiver mBleDataBroadCastReceiver =new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the actions registered in onResume reach this receiver. The save-success action
			// matches an empty branch, so only the timeout and failure actions show a toast.
			if(action.equals("ble_data_outtime")){
				Toast.makeText(mContext, R.string.ble_timeout_toast, Toast.LENGTH_SHORT).show();
			}else if(action.equals("ble_pose_data_into_db_successed")){
			}else if(action.equals("ble_pose_data_into_db_failed")){
				Toast.makeText(mContext, R.string.ble_save_failed_toast, Toast.LENGTH_SHORT).show();
			}else if(action.equals("ble_data_transport_failed")){
				Toast.makeText(mContext, R.string.ble_transport_failed_toast, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// Reacts to GATT connection state broadcasts.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connect and disconnect refresh the list rows and show a toast. The other registered
			// actions, including bond-state changes, match no branch or an empty one and have no
			// effect.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mLeDeviceListAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "BLE connected!",	Toast.LENGTH_SHORT).show();
			}else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				mLeDeviceListAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "BLE disconnected!", Toast.LENGTH_SHORT).show();
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
			}else if(action.equals("get_dev_name")){
				
			}

		}
	};

	private void getDeviceName() {
		if (mWRBluetoothLeService != null) {
			Log.d(TAG, "tester, try to get the device name ========> ");
			if (mWRBluetoothLeService.getCommands() != null) {
				mWRBluetoothLeService.getCommands().getDeviceName();
			} else {
				mWRBluetoothLeService.enableNotification();
				final byte[] bytes = new byte[3];
				bytes[0] = 0x10;
				bytes[1] = 0x11;
				bytes[2] = 0x1D;

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mWRBluetoothLeService.writeCharacteristic(bytes);
					}
				}, 500);

				Log.e(TAG, "tester, the command is null ==========> ");
			}
		} else {
			Log.e(TAG, "tester, ACTION_GATT_SERVICES_DISCOVERED try to get device name failed , because the service is null =============> ");
		}
	}
	private boolean isBinded = false;
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is the service's LocalBinder, which returns the service object itself, so
			// the activity calls it directly.
			mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service)
					.getService();
			// If initialization fails, the list, adapter and refresh listener are never created,
			// so the screen shows no devices and the refresh button does nothing.
			if (!mWRBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT)
				.show();
			}else {
				mBLEList = (ListView) findViewById(R.id.listView_ble_devices);
				// The adapter is created only here, after the service exists, because it is given
				// the service before any rows are added.
				mLeDeviceListAdapter = new LeDeviceListAdapter(
						(DevConnectListActivity) mContext);
				mLeDeviceListAdapter
				.setBluethLeService(mWRBluetoothLeService);
				prepareBleControl();
				mLeDeviceListAdapter.notifyDataSetChanged();
			}
			isBinded = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// After this, getService() returns null until the service connects again.
			mWRBluetoothLeService = null;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){  
		    // Kill the process when restored from a saved state
		    android.os.Process.killProcess(android.os.Process.myPid());  
		}
		
		// The receivers and the service callback use this activity as their Context, and the
		// adapter constructor casts it back to the activity.
		mContext = this;
		isModifyDevName = false;
		mWRBluetoothLeService = null;
		Toolbar toolbar = (Toolbar) findViewById(R.id.device_settings_toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}
		// The Up arrow behaves like the back button instead of opening a parent screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// getAdapter() can return null on hardware without Bluetooth; the refresh handler checks
		// for null before it scans.
		mBTManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBTAdapter = mBTManager.getAdapter();

		// Binding is asynchronous, and BIND_AUTO_CREATE starts the service if it is not running.
		// The device list is built later, in onServiceConnected. onDestroy makes the matching
		// unbindService call.
		Intent gattServiceIntent = new Intent(this, WRBluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);

	}


	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_devices_settings;
	}

	/**
	 * Returns null before the connection callback runs and after a disconnect or onDestroy.
	 */
	public WRBluetoothLeService getService() {
		return mWRBluetoothLeService;
	}

	private void prepareBleControl() {
		// Walks the shared list from last to first, so for [A, B, C] the adapter receives C, then
		// B, then A. Each gets signal strength 0, since no scan reading exists for it yet.
		for (int i = WRApplication.shareBleDevices.size(); i > 0; i--) {
			mLeDeviceListAdapter.addDevice(
					WRApplication.shareBleDevices.get(i - 1), 0);
		}
		mBLEList.setAdapter(mLeDeviceListAdapter);
		mLeDeviceListAdapter.notifyDataSetChanged();

		mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.refresh_circle);

		refreshBLE = (ImageButton) findViewById(R.id.image_bt_refresh_le);
		refreshBLE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With Bluetooth off, the system prompt appears and onActivityResult starts the
				// scan. With Bluetooth on, the scan starts at once. A null adapter makes the click
				// do nothing.
				if (mBTAdapter != null && !mBTAdapter.isEnabled()) {
					// ask to enable
					Intent intent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, REQUEST_ENABLE_BT_INNER);
				}
				else if (mBTAdapter != null && mBTAdapter.isEnabled()) {
					scanLeDevice(true);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Start scanning once the user has enabled Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT_INNER
				&& resultCode == RESULT_OK) {
			// The mScanning check keeps a second scan and a second stop timer from starting while
			// one is already running.
			if (!mScanning) {
				scanLeDevice(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("get_dev_name");
		// Registration here and unregistration in onPause must stay paired; unregisterReceiver
		// throws for a receiver that is not registered. Toasts therefore appear only while this
		// screen is in the foreground.
		registerReceiver(mGattUpdateReceiver, intentFilter);
		
		IntentFilter intentFilter_ble_data = new IntentFilter();
		intentFilter_ble_data.addAction("ble_data_outtime");
		intentFilter_ble_data.addAction("ble_pose_data_into_db_successed");
		intentFilter_ble_data.addAction("ble_pose_data_into_db_failed");
		intentFilter_ble_data.addAction("ble_data_transport_failed");
		registerReceiver(mBleDataBroadCastReceiver, intentFilter_ble_data);
		
		// The adapter is null until the service has connected, which can happen after the first
		// onResume.
		if (mLeDeviceListAdapter != null) {
			mLeDeviceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stop searching for Ble devices
		if (mScanning) {
			scanLeDevice(false);
		}

		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(mBleDataBroadCastReceiver);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stop searching for Ble devices
		if (mScanning) {
			scanLeDevice(false);
		}
		// Stop Bluetooth service
		unbindService(mServiceConnection);
		mWRBluetoothLeService = null;
	}

	// Intentionally saves no state.
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private boolean isDrarorioProduct(byte[] scanRecord) {
		// A device is accepted only when AppUtils.hasMyService matches its raw advertisement
		// bytes; the if/else just returns that result.
		if (AppUtils.hasMyService(scanRecord)) {
			return true;
		} else {
			return false;
		}
	}

	// Scan and listening BLE devices
	private boolean mScanning = false;
	/**
	 * The handler is tied to the main looper, so the delayed scan stop runs on the UI thread,
	 * where refreshBLE may be touched.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * With true, starts the spinner and the scan and posts a stop for 10000 ms (10 s) later. With
	 * false, stops both right away.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			refreshBLE.startAnimation(mAnimation);
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshBLE.clearAnimation();
					mScanning = false;
					// stopLeScan must receive the same callback instance that was passed to
					// startLeScan.
					mBTAdapter.stopLeScan(mLeScanCallback);
				}
			}, 10000);

			mScanning = true;
			mBTAdapter.startLeScan(mLeScanCallback);
		} else {
			refreshBLE.clearAnimation();
			mScanning = false;
			mBTAdapter.stopLeScan(mLeScanCallback);
		}

	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Scan results do not arrive on the UI thread, so the adapter, shared-list and service
			// work is posted to it.
			Log.d(TAG, "mLeScanCallback::onLeScan() starts, we get an new device ===================> " );
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isDrarorioProduct(scanRecord)) {
						// The adapter receives every advertisement, including repeats from the
						// same device. The shared list is checked with contains, which compares
						// BluetoothDevice by address, so each device is stored once.
						mLeDeviceListAdapter.addDevice(device, rssi);
						if(!WRApplication.shareBleDevices.contains(device)){
							WRApplication.shareBleDevices.add(device);
						}
						// An exception from the list refresh is printed and swallowed, so the
						// reconnect check below still runs.
						try {
							mLeDeviceListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Reconnect to the previously used device when it shows up
						if(device.getAddress().equalsIgnoreCase(WRApplication.existDevMac)
								&& mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED){
							Log.d(TAG, "connect to the exist device ===================> " );
							WRApplication.isDevPageConnect = true;
							mWRBluetoothLeService.connect(WRApplication.existDevMac);
						}
					}
				}
			});
		}
	};
}
