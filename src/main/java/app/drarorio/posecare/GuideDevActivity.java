/*
 * Lists up to 16 nearby BLE devices that advertise the app's service, and lets the user tap a row
 * to connect to or disconnect from that device through a bound WRBluetoothLeService. onCreate
 * binds the service, and once it is bound refreshBluetoothLE either asks the user to enable
 * Bluetooth or starts a scan. Each accepted scan result is appended to the app-wide
 * WRApplication.shareBleDevices list and shown in the next free row. onResume redraws the rows
 * from that shared list and registers a receiver whose GATT connect and disconnect broadcasts
 * update the row icons by matching MAC text. A button moves on to GuidePoseCalibrationActivity.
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
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.AppUtils;

public class GuideDevActivity extends ActionBarActivity {
	/**
	 * Request code passed to startActivityForResult in refreshBluetoothLE and checked in
	 * onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Number of fixed device rows in the layout; it sizes all four view arrays and mDevicesInfo,
	 * and caps how many scanned devices get a row.
	 */
	private static final int MAX_DEV_QUANTITY = 16;
	/**
	 * These are compared with mWRBluetoothLeService.getConnectionState(), so they take the values
	 * the service reports.
	 */
	private static final int STATE_DISCONNECTED = WRBluetoothLeService.STATE_DISCONNECTED;
	private static final int STATE_CONNECTING = WRBluetoothLeService.STATE_CONNECTING;
	private static final int STATE_CONNECTED = WRBluetoothLeService.STATE_CONNECTED;
	
	private BluetoothAdapter mBTAdapter;
	private BluetoothManager mBTManager;
	
	private WRBluetoothLeService mWRBluetoothLeService;
	
	/**
	 * Parallel arrays filled by initialDevComponent; index i of each array belongs to row i, and
	 * mDevicesInfo[i] wraps the same four views.
	 */
	private LinearLayout[] linear_ScannedDevices = new LinearLayout[MAX_DEV_QUANTITY];
	private ImageView[] img_ScannedDevices = new ImageView[MAX_DEV_QUANTITY];
	private TextView[] name_ScannedDevices = new TextView[MAX_DEV_QUANTITY];
	private TextView[] mac_ScannedDevices = new TextView[MAX_DEV_QUANTITY];
	
	private static final String TAG = "GuideDevActivity";
	
	private Context mContext;
	/**
	 * True between scanLeDevice(true) and scanLeDevice(false); it prevents a second scan from
	 * starting and tells onPause and onDestroy to stop a running one.
	 */
	private boolean mScanning = false;
	/**
	 * Counts retries while waiting for the service binding; see refreshBluetoothLE().
	 */
	private int mBindRetries = 0;
	
	/**
	 * Created on the UI thread, so the retries that refreshBluetoothLE posts run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One entry per row; row i shows the device at position i of WRApplication.shareBleDevices.
	 */
	private DevInfo[] mDevicesInfo;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is recreating the activity, and in that case the
		// whole process is killed instead of restoring the screen.
		if(savedInstanceState != null){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide status bar
		setContentView(R.layout.activity_guide_devices);
				
		mContext = this;
		
		mBTManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Without a manager or adapter the activity finishes before any view is wired or the
		// service is bound, which is why onDestroy tests mBTAdapter before unbinding.
		if (mBTManager == null) {
			Log.e(TAG, "Unable to initialize BluetoothManager.");
			this.finish();
		} else {
			mBTAdapter = mBTManager.getAdapter();
			if(mBTAdapter == null){
				Log.e(TAG, "Unable to initialize BluetoothAdapter.");
				this.finish();
			} else {
				initialDevComponent();
				
				//we had better bind to the service.
				Intent gattServiceIntent = new Intent(this, WRBluetoothLeService.class);
				// BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
				// mServiceConnection.onServiceConnected, so mWRBluetoothLeService stays null until
				// then.
				bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
				
				Button btn = (Button)findViewById(R.id.jump);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View viewContext) {
						Intent intent = new Intent(mContext, GuidePoseCalibrationActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * Looks up each row's four views by id in order, hides every row, and wraps the views in a
	 * DevInfo so that index i means the same row in every array. It must run before onResume or
	 * any scan callback touches mDevicesInfo.
	 */
	private void initialDevComponent(){
		mDevicesInfo = new DevInfo[MAX_DEV_QUANTITY];
		
		linear_ScannedDevices[0] = (LinearLayout)findViewById(R.id.wr_device1);
		linear_ScannedDevices[1] = (LinearLayout)findViewById(R.id.wr_device2);
		linear_ScannedDevices[2] = (LinearLayout)findViewById(R.id.wr_device3);
		linear_ScannedDevices[3] = (LinearLayout)findViewById(R.id.wr_device4);
		linear_ScannedDevices[4] = (LinearLayout)findViewById(R.id.wr_device5);
		linear_ScannedDevices[5] = (LinearLayout)findViewById(R.id.wr_device6);
		linear_ScannedDevices[6] = (LinearLayout)findViewById(R.id.wr_device7);
		linear_ScannedDevices[7] = (LinearLayout)findViewById(R.id.wr_device8);
		linear_ScannedDevices[8] = (LinearLayout)findViewById(R.id.wr_device9);
		linear_ScannedDevices[9] = (LinearLayout)findViewById(R.id.wr_device10);
		linear_ScannedDevices[10] = (LinearLayout)findViewById(R.id.wr_device11);
		linear_ScannedDevices[11] = (LinearLayout)findViewById(R.id.wr_device12);
		linear_ScannedDevices[12] = (LinearLayout)findViewById(R.id.wr_device13);
		linear_ScannedDevices[13] = (LinearLayout)findViewById(R.id.wr_device14);
		linear_ScannedDevices[14] = (LinearLayout)findViewById(R.id.wr_device15);
		linear_ScannedDevices[15] = (LinearLayout)findViewById(R.id.wr_device16);
				
		img_ScannedDevices[0] = (ImageView)findViewById(R.id.wr_device1_icon);
		img_ScannedDevices[1] = (ImageView)findViewById(R.id.wr_device2_icon);
		img_ScannedDevices[2] = (ImageView)findViewById(R.id.wr_device3_icon);
		img_ScannedDevices[3] = (ImageView)findViewById(R.id.wr_device4_icon);
		img_ScannedDevices[4] = (ImageView)findViewById(R.id.wr_device5_icon);
		img_ScannedDevices[5] = (ImageView)findViewById(R.id.wr_device6_icon);
		img_ScannedDevices[6] = (ImageView)findViewById(R.id.wr_device7_icon);
		img_ScannedDevices[7] = (ImageView)findViewById(R.id.wr_device8_icon);
		img_ScannedDevices[8] = (ImageView)findViewById(R.id.wr_device9_icon);
		img_ScannedDevices[9] = (ImageView)findViewById(R.id.wr_device10_icon);
		img_ScannedDevices[10] = (ImageView)findViewById(R.id.wr_device11_icon);
		img_ScannedDevices[11] = (ImageView)findViewById(R.id.wr_device12_icon);
		img_ScannedDevices[12] = (ImageView)findViewById(R.id.wr_device13_icon);
		img_ScannedDevices[13] = (ImageView)findViewById(R.id.wr_device14_icon);
		img_ScannedDevices[14] = (ImageView)findViewById(R.id.wr_device15_icon);
		img_ScannedDevices[15] = (ImageView)findViewById(R.id.wr_device16_icon);
		
				
		name_ScannedDevices[0] = (TextView)findViewById(R.id.wr_device1_name);
		name_ScannedDevices[1] = (TextView)findViewById(R.id.wr_device2_name);
		name_ScannedDevices[2] = (TextView)findViewById(R.id.wr_device3_name);
		name_ScannedDevices[3] = (TextView)findViewById(R.id.wr_device4_name);
		name_ScannedDevices[4] = (TextView)findViewById(R.id.wr_device5_name);
		name_ScannedDevices[5] = (TextView)findViewById(R.id.wr_device6_name);
		name_ScannedDevices[6] = (TextView)findViewById(R.id.wr_device7_name);
		name_ScannedDevices[7] = (TextView)findViewById(R.id.wr_device8_name);
		name_ScannedDevices[8] = (TextView)findViewById(R.id.wr_device9_name);
		name_ScannedDevices[9] = (TextView)findViewById(R.id.wr_device10_name);
		name_ScannedDevices[10] = (TextView)findViewById(R.id.wr_device11_name);
		name_ScannedDevices[11] = (TextView)findViewById(R.id.wr_device12_name);
		name_ScannedDevices[12] = (TextView)findViewById(R.id.wr_device13_name);
		name_ScannedDevices[13] = (TextView)findViewById(R.id.wr_device14_name);
		name_ScannedDevices[14] = (TextView)findViewById(R.id.wr_device15_name);
		name_ScannedDevices[15] = (TextView)findViewById(R.id.wr_device16_name);
		
		mac_ScannedDevices[0] = (TextView)findViewById(R.id.wr_device1_mac);	
		mac_ScannedDevices[1] = (TextView)findViewById(R.id.wr_device2_mac);
		mac_ScannedDevices[2] = (TextView)findViewById(R.id.wr_device3_mac);
		mac_ScannedDevices[3] = (TextView)findViewById(R.id.wr_device4_mac);
		mac_ScannedDevices[4] = (TextView)findViewById(R.id.wr_device5_mac);
		mac_ScannedDevices[5] = (TextView)findViewById(R.id.wr_device6_mac);
		mac_ScannedDevices[6] = (TextView)findViewById(R.id.wr_device7_mac);	
		mac_ScannedDevices[7] = (TextView)findViewById(R.id.wr_device8_mac);
		mac_ScannedDevices[8] = (TextView)findViewById(R.id.wr_device9_mac);
		mac_ScannedDevices[9] = (TextView)findViewById(R.id.wr_device10_mac);	
		mac_ScannedDevices[10] = (TextView)findViewById(R.id.wr_device11_mac);
		mac_ScannedDevices[11] = (TextView)findViewById(R.id.wr_device12_mac);
		mac_ScannedDevices[12] = (TextView)findViewById(R.id.wr_device13_mac);
		mac_ScannedDevices[13] = (TextView)findViewById(R.id.wr_device14_mac);
		mac_ScannedDevices[14] = (TextView)findViewById(R.id.wr_device15_mac);	
		mac_ScannedDevices[15] = (TextView)findViewById(R.id.wr_device16_mac);
				
				
		for(int nDevIndex = 0; nDevIndex < MAX_DEV_QUANTITY; nDevIndex++){
			// Rows start invisible and become visible only when a device is placed in them.
			linear_ScannedDevices[nDevIndex].setVisibility(View.INVISIBLE);
			mDevicesInfo[nDevIndex] = new DevInfo(linear_ScannedDevices[nDevIndex], img_ScannedDevices[nDevIndex], 
					name_ScannedDevices[nDevIndex], mac_ScannedDevices[nDevIndex]);	
		}
	}
	
	/**
	 * Holds the last list position visited by the loop in onResume.
	 */
	private int indexOfDev = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		WRApplication.isGuideFlow = true;
		// Rows are rebuilt from the shared list on every resume, so devices found earlier
		// reappear. The loop stops at the first null entry or after the last row and leaves later
		// rows unchanged.
		if(WRApplication.shareBleDevices.size() != 0){
			for(int i = 0; i < WRApplication.shareBleDevices.size() && i < MAX_DEV_QUANTITY; i++){
				indexOfDev = i;
				// Copied into a final local so each click listener reads the list position it was
				// made for.
				final int devIndex = i;
				if(WRApplication.shareBleDevices.get(i) == null){
					Log.e(TAG, "jdoe, onResume() the device is null =======> ");
					break;
				}
				mDevicesInfo[i].getLinearLayout().setVisibility(View.VISIBLE);
				// A null name or address is shown as empty text.
				mDevicesInfo[i].getName().setText((WRApplication.shareBleDevices.get(i).getName() == null) ? "" : WRApplication.shareBleDevices.get(i).getName().trim());
				mDevicesInfo[i].getMac().setText(WRApplication.shareBleDevices.get(i).getAddress() == null ? "" : WRApplication.shareBleDevices.get(i).getAddress());
				linear_ScannedDevices[i].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String mac = WRApplication.shareBleDevices.get(devIndex).getAddress();
						if(mWRBluetoothLeService != null){
							//a device other than the existing one switches the connection to the clicked device; the existing connected device is disconnected.
							if(!WRApplication.shareBleDevices.get(devIndex).getAddress().equals(WRApplication.existDevMac) && mWRBluetoothLeService.getConnectionState() != STATE_DISCONNECTED){
								mWRBluetoothLeService.disconnect();
								try{
									// The 200 ms pause runs on the UI thread between disconnect
									// and connect; an interruption is only logged.
									Thread.sleep(200);
								}catch(Exception e){
									Log.e(TAG, "jdoe, sleep error ==========> ");
								}
								mWRBluetoothLeService.connect(mac);
							}else if(mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED){
								mWRBluetoothLeService.connect(mac);
							}else if(WRApplication.shareBleDevices.get(devIndex).getAddress().equals(WRApplication.existDevMac) && mWRBluetoothLeService.getConnectionState() == STATE_CONNECTED){
								mWRBluetoothLeService.disconnect();
							}
						}else{
							Log.e(TAG, "jdoe the bluetooth service is null.");
						}
					}
				});
			}
		}
		
		// Registered here and unregistered in onPause, so icons change only while the activity is
		// in the foreground. Bond-state broadcasts reach the receiver but match none of its
		// branches.
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		registerReceiver(mGattUpdateReceiver, intentFilter);
	}
	
	//once the user has enabled Bluetooth, start scanning.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Scanning starts only if the user accepted the enable request and no scan is already
		// running; a refusal leaves the screen without a scan.
		if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK && !mScanning){
			scanLeDevice(true);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if(mScanning){
			scanLeDevice(false);
		}
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.e(TAG, "jdoe the activity is destroyed ========================>");
		if(mScanning){
			scanLeDevice(false);
		}
		// onCreate binds only when it found the Bluetooth adapter.
		if(mBTAdapter != null){
			unbindService(mServiceConnection);
		}
		// After this, any click handlers still attached find the service null and only log.
		mWRBluetoothLeService = null;
	}
	
	/**
	 * On connect, takes the service from the local binder, initializes it (showing a toast and
	 * finishing on failure), and then runs the Bluetooth check in refreshBluetoothLE.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
			if(!mWRBluetoothLeService.initialize()){
				Log.e(TAG, "Unable to initialize Bluetooth");
				Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT).show();
				GuideDevActivity.this.finish();
			}
			refreshBluetoothLE();

			isBinded = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Row taps made after this only log, because the service is null.
			mWRBluetoothLeService = null;
		}	
	};
	
	/**
	 * Scan results are handed to the UI thread, which is where the row arrays and the shared list
	 * are changed.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			Log.d(TAG, "mLeScanCallback::onLeScan() has got one device ===================> ");
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// A device is skipped if it is null, lacks the service according to
					// AppUtils.hasMyService, or is already in the list; BluetoothDevice.equals
					// compares addresses, so repeat advertisements from one device are dropped.
					if(device == null || !AppUtils.hasMyService(scanRecord) || WRApplication.shareBleDevices.contains(device)) {return;}
					WRApplication.shareBleDevices.add(device);
					// The new list size is the 1-based position of the added device, so row index
					// - 1 receives it; for example, the third device makes the size 3 and fills
					// row 2. A 17th device is still added to the list but gets no row.
					int index = WRApplication.shareBleDevices.size();
					if(index > MAX_DEV_QUANTITY){
						Log.i(TAG, "jdoe, there have been too many devices =============> ");
						return;
					}else{		
						mDevicesInfo[index - 1].getLinearLayout().setVisibility(View.VISIBLE);
						// Unlike onResume, a null name leaves the row's existing name text in
						// place.
						if(device.getName() != null){
							mDevicesInfo[index - 1].getName().setText(device.getName().trim());
						}
						mDevicesInfo[index - 1].getMac().setText(device.getAddress());
						// This listener captures the BluetoothDevice itself rather than a list
						// position. It makes the same three-way decision as the rows built in
						// onResume, but with no pause between disconnect and connect.
						linear_ScannedDevices[index - 1].setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								String mac = device.getAddress();
								if(mWRBluetoothLeService != null){
									//a device other than the existing one switches the connection to the clicked device; the existing connected device is disconnected.
									if(!mac.equals(WRApplication.existDevMac) && mWRBluetoothLeService.getConnectionState() != STATE_DISCONNECTED){
										mWRBluetoothLeService.disconnect();
										mWRBluetoothLeService.connect(mac);
									}else if(mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED){
										mWRBluetoothLeService.connect(mac);
									}else if(mac.equals(WRApplication.existDevMac) && mWRBluetoothLeService.getConnectionState() == STATE_CONNECTED){
										mWRBluetoothLeService.disconnect();
									}
								}else{
									Log.e(TAG, "jdoe the bluetooth service is null.");
								}
							}
						});
					}
				}});
		}	
	};
	
	//When the BLE device is connected or disconnected, we will change the icons
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two GATT actions change anything; any other action is ignored.
			final String action = intent.getAction();
			if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)){
				changeIcon(true);
				Toast.makeText(mContext, "BLE connected!", Toast.LENGTH_SHORT).show();		
			}else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)){
				changeIcon(false);
				Toast.makeText(mContext, "BLE disconnected!", Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	//change the device's icon
	private void changeIcon(boolean isConnected){
		Log.d(TAG, "jdoe, click device ============> ");
		// On connect, each row's MAC text is compared with WRApplication.currentConnectedDevMac;
		// the matching row gets the active icon and every other row, hidden ones included, gets
		// the plain icon. On disconnect, every row gets the plain icon.
		if(isConnected){
			String macAddress = WRApplication.currentConnectedDevMac;
			for(int i = 0; i < mDevicesInfo.length; i++){
				if(mDevicesInfo[i].getMac().getText().equals(macAddress)){
					Log.d(TAG, "jdoe, the connected device changes it's icon, i = " + i + ", length = " + mDevicesInfo.length + "  ============> ");
					mDevicesInfo[i].getIcon().setImageDrawable(getResources().getDrawable(R.drawable.icn_bluetooth_active));
				}else{
					Log.d(TAG, "jdoe, the unconnected device changes it's icon to unlink, i = " + i + ", length = " + mDevicesInfo.length + "  ============> ");
					mDevicesInfo[i].getIcon().setImageDrawable(getResources().getDrawable(R.drawable.icn_bluetooth));
				}
			}
		}else{
			for(int i = 0; i < mDevicesInfo.length; i++){
				Log.d(TAG, "jdoe, all devices changes their icon to unlink, i = " + i + ", length = " + mDevicesInfo.length + " ============> ");
				mDevicesInfo[i].getIcon().setImageDrawable(getResources().getDrawable(R.drawable.icn_bluetooth));
			}
		}
	}
	
	private boolean isBinded = false;
	//check the bluetooth
    public void refreshBluetoothLE(){
    	// First called from onServiceConnected, then reposts itself every 100 ms while the service
    	// is still null. With Bluetooth off it asks the user to enable it, and onActivityResult
    	// starts the scan. With Bluetooth on it scans only when the service reports disconnected
    	// and no scan is running.
    	if(mWRBluetoothLeService != null){
			//if the BLE is not opened, it needs to be opened.
		    if (mBTAdapter!=null && !mBTAdapter.isEnabled()) {
		        // The answer arrives in onActivityResult with REQUEST_ENABLE_BT.
		        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(intent, REQUEST_ENABLE_BT);
		    }else{
		    	//the BLE is enabled.
		        if (mBTAdapter != null && mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED && !mScanning) {
		        	scanLeDevice(true);
		        }
		    }
    	}else{
    		mBindRetries++;
    		// The toast and finish happen only on exactly the tenth null check, which comes after
    		// nine 100 ms delays.
    		if(mBindRetries == 10){
    			Toast.makeText(mContext, R.string.ble_bond_failed_toast, Toast.LENGTH_SHORT).show();
    			Log.e(TAG, "jdoe service bond failed ! ===================>");
    			this.finish();

    		}
    		mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
					  refreshBluetoothLE();
                }
            }, 100);
    	}
	}	
    
    /**
     * Starts or stops the LE scan with mLeScanCallback and keeps mScanning in step; stopping must
     * pass the same callback object that started the scan. No timeout is set, so a scan runs until
     * onPause or onDestroy stops it.
     */
    private void scanLeDevice(final boolean enable){
    	if(enable){
    		mScanning = true;
    		Log.d(TAG, "scanLeDevice::startLeScan() ===================> ");
			mBTAdapter.startLeScan(mLeScanCallback);
    	}else{
    		mScanning = false;
    		Log.d(TAG, "scanLeDevice::stopLeScan() ===================> ");
    		mBTAdapter.stopLeScan(mLeScanCallback);
    	}
    }
    
    /**
     * Groups the four views of one device row so code can reach them by row index.
     */
    class DevInfo{
    	public LinearLayout linearLayout;
    	public ImageView iconOfDev;
    	public TextView nameOfDev;
    	public TextView macOfDev;
    	
    	public DevInfo() {}
    	
    	public DevInfo(LinearLayout linearLayout, ImageView img, TextView name, TextView mac){
    		this.linearLayout = linearLayout;
    		this.iconOfDev = img;
    		this.nameOfDev = name;
    		this.macOfDev = mac;
    	}
    	
    	public void setLinearLayout(LinearLayout linearLayout){
    		this.linearLayout = linearLayout;
    	}
    	
    	public LinearLayout getLinearLayout(){
    		return this.linearLayout;
    	}
    	
    	public void setIcon(ImageView img){
    		this.iconOfDev = img;
    	}
    	
    	public ImageView getIcon(){
    		return this.iconOfDev;
    	}
    	
    	public void setName(TextView name){
    		this.nameOfDev  = name;
    	}
    	
    	public TextView getName(){
    		return this.nameOfDev;
    	}
    	
    	public void setMac(TextView mac){
    		this.macOfDev = mac;
    	}
    	
    	public TextView getMac(){
    		return this.macOfDev;
    	}
    }

}
