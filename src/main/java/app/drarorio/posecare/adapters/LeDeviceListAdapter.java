/*
 * Backs a list view of discovered Bluetooth LE devices, keeping each device once and recording its
 * latest signal strength by address. Scan results enter through addDevice or replaceDevice, and
 * each call refreshes the list. getView draws each row and wires the row's pair button to the
 * WRBluetoothLeService given by setBluethLeService, which then connects or disconnects. A row
 * counts as bound when the service reports connected and its address equals
 * WRApplication.currentConnectedDevMac, and that row becomes the active position that
 * replaceDevice and getActivedDevice use. The pair click also saves the chosen button, address and
 * name in public static fields.
 */
package app.drarorio.posecare.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeDeviceListAdapter extends BaseAdapter {
	
	private static final String TAG = "LeDeviceListAdapter";
    private ArrayList<BluetoothDevice> mBleDevices;
    private LayoutInflater mInflator;
    private Activity mActivity;
    /**
     * Latest RSSI per device address, overwritten on every add or replace, including for devices
     * already listed.
     */
    private Map<String, Integer> mdevRssiValues;
	/**
	 * Stays null until setBluethLeService is called; the click handlers check for null and only
	 * log, while row binding relies on the surrounding try block.
	 */
	private WRBluetoothLeService mWRBluetoothLeService = null;
    /**
     * Compared with the values returned by the service's getConnectionState.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private BluetoothLeDevicePair mBluetoothLeDevicePair;
    
    public static Button pairButton;
    public static String mDeviceName = "name";
    public static String mDeviceAddress = "address";
    private String strModifyName;
    /**
     * Index of the row most recently drawn as bound; it starts at 0 and is set only in getView.
     */
    private int activedPosition = 0;
    /**
     * Holds the rssi of the last add or replace call, whichever device it came from.
     */
    private int rssiValue;
    
    
    public interface BluetoothLeDevicePair {
    	void pairDevice(BluetoothDevice bluetoothDevice);
    	void unpairDevice(BluetoothDevice bluetoothDevice);
    }
    
    public void setBluethLeService(WRBluetoothLeService BLEService) {
    	Log.e(TAG, "jdoe setBluethLeService() ===================> ");
    	mWRBluetoothLeService = BLEService;
    }

    public LeDeviceListAdapter(Activity activity) {
        super();
        mActivity = activity;
        mBleDevices = new ArrayList<BluetoothDevice>();
        mInflator = mActivity.getLayoutInflater();
        mdevRssiValues = new HashMap<String, Integer>();
    }

    /**
     * A device is appended only if the list does not already contain it, but its RSSI is always
     * stored; scanning one device at -60 and then at -70 leaves one row with -70 recorded.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
    	rssiValue = rssi;
    	if(!mBleDevices.contains(device)) {
    		mdevRssiValues.put(device.getAddress(), rssi);
    		mBleDevices.add(device); 
    	} else {
    		mdevRssiValues.put(device.getAddress(), rssi);
    	}  
    	try {
    		Log.d(TAG, "mLeScanCallback::addDevice() ===================> ");
        	notifyDataSetChanged();
        	} catch(Exception e) {
	        e.printStackTrace();
    	}
    }
    
    /**
     * An unseen device overwrites the slot at activedPosition instead of being appended, so the
     * list must already hold an element at that index; a listed device only gets its RSSI updated.
     */
    public void replaceDevice(BluetoothDevice device, int rssi) {
    	rssiValue = rssi;
    	if(!mBleDevices.contains(device)) {
    		mdevRssiValues.put(device.getAddress(), rssi);
    		mBleDevices.set(activedPosition, device);
    	} else {
    		mdevRssiValues.put(device.getAddress(), rssi);
    	}
    	try {
    		Log.d(TAG, "mLeScanCallback::replaceDevice() ===================> ");
        	notifyDataSetChanged();
        	} catch(Exception e) {
	        e.printStackTrace();
    	}
    }
    
    public int getRssiValue() {
    	return rssiValue;
    }
    
    public BluetoothDevice getDevice(int position) {
        return mBleDevices.get(position);
    }
    
    public int getActivedPosition() {
    	return activedPosition;
    }
    
    /**
     * Needs the list to hold an element at activedPosition, as replaceDevice does.
     */
    public BluetoothDevice getActivedDevice() {
    	return mBleDevices.get(activedPosition);
    }

    /**
     * Only the device list is emptied; the RSSI map and the active position keep their values.
     */
    public void clear() {
        mBleDevices.clear();
    }

    @Override
    public int getCount() {
        return mBleDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mBleDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

    	ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.ble_list_devices, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.pairStatus = (Button) view.findViewById(R.id.btn_pair);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final BluetoothDevice device = mBleDevices.get(i);
        if (device == null) {
        	Log.e(TAG, "jdoe, getView() the device is null ============> ");
        	return view;
        }
        
        // A null or whitespace-only name becomes empty and sends the row to the unknown-device
        // branch below.
        String deviceName = "";
        if(device.getName() != null) {
        	deviceName = device.getName().trim();
        }
        
        if (deviceName != null && deviceName.length() > 0){
	       	try {
				viewHolder.deviceName.setText(deviceName);
	       		viewHolder.deviceAddress.setText(device.getAddress());
	       		String status = "未绑定";
	       		// The row is marked bound only when the service reports connected and the globally
	       		// connected MAC matches this row's address; otherwise it shows unbound.
	       		if(STATE_CONNECTED == mWRBluetoothLeService.getConnectionState() && WRApplication.currentConnectedDevMac.equals(device.getAddress())) {
	       			status = "已绑定";
	       		}
	       		if(status.equalsIgnoreCase("已绑定")) {
	       			// Recording the bound row lets replaceDevice and getActivedDevice target it
	       			// later.
	       			this.activedPosition = i;
	       		}
	       		viewHolder.pairStatus.setText(status);
	       	} catch (Exception e) {
	       		e.printStackTrace();
	       	}
        } else {
        	viewHolder.deviceName.setText("未知设备");
        	viewHolder.deviceName.setSelected(true);
       		viewHolder.deviceAddress.setText(device.getAddress());
       		viewHolder.pairStatus.setText("未绑定");
        }
   
        LinearLayout parentView = (LinearLayout) view.findViewById(R.id.itemParent);
        // A tap on the row body only logs the address; pairing is driven by the button alone.
        parentView.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
            	String strMac = device.getAddress();
            	Log.d(TAG, "jdoe , listview click event is address = " + strMac + " =================>");
            }
        });
        
        viewHolder.pairStatus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The clicked button and the device's address and trimmed name are saved in the
				// static fields before acting.
				pairButton = (Button) v;
				mDeviceAddress = device.getAddress();
				mDeviceName = (device.getName() != null) ? device.getName().trim() : "";
				// The button's current text decides the action: a bound row disconnects, any other
				// row connects.
				if(pairButton.getText().toString().equalsIgnoreCase("已绑定")) {
					if(mWRBluetoothLeService != null) {
						mWRBluetoothLeService.disconnect();
					} else {
						Log.e(TAG, "jdoe the bluetooth service is null.");
					}
				} else {
					if(mWRBluetoothLeService != null) {
						// When the tapped device differs from WRApplication.existDevMac and the
						// service is not already disconnected, the existing link is dropped before
						// connecting; tapping the known device connects directly.
						if(!device.getAddress().equals(WRApplication.existDevMac)) {
							if(mWRBluetoothLeService.getConnectionState() != STATE_DISCONNECTED) {
								mWRBluetoothLeService.disconnect();
							}
						}
						// The flag is raised before connect is called.
						WRApplication.isDevPageConnect = true;
						mWRBluetoothLeService.connect(mDeviceAddress);
					} else {
						Log.e(TAG, "jdoe the bluetooth service is null.");
					}
				}
			}
		});
        return view;
    }

    class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        Button pairStatus;
    }
}
