/*
 * Lets the user rename the connected wearable over Bluetooth LE and confirm the change by reading
 * the name back, while keeping the screen in step with connection broadcasts. A rename goes from
 * onPreferenceChange to setDevName, which sends the new name. After 200 ms, checkDevName requests
 * the name and arms a 3 second timeout, and the get_dev_name broadcast compares the reply and
 * saves it to the content provider. The receiver is registered only between onResume and onPause.
 * Other broadcasts enable or disable the name field and show or close a loading dialog. Connection
 * state and the current device MAC are read from static fields on WRApplication.
 */
package app.drarorio.posecare.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.util.Log;
import android.widget.Toast;

import app.drarorio.posecare.DevConnectListActivity;
import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.SQLiteUtil;

public class DeviceSettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {

	private EditTextPreference mWearingDeviceName;
	private CheckBoxPreference mCheckBoxPreference;
	private String mDevNewName;
	private static final String TAG = "DeviceSettingsFragment";
	private final String Share_Prefs_FileName = "drarorio_smart_wearing_device_pref";
	/**
	 * Retries left for the read-back; set to 1 before the first request, so a first timeout gives
	 * 0 and retries, and a second gives -1 and stops.
	 */
	private static int repeat = 0;
	/**
	 * Both the delayed read-back and the timeout are posted here, which lets the receiver cancel
	 * the pending timeout with removeCallbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Assigned only in setDevName; the get_dev_name branch reads it when the device replies.
	 */
	private WRBluetoothLeService mWRBluetoothLeService;
	private Intent gattServiceIntent;
	private Context mContext;
	/**
	 * Non-null only between showProgressDialog creating a dialog and cancelProgressDialog
	 * dismissing it.
	 */
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.device_info_bonding_preferences);
		mContext = getActivity();
		mWearingDeviceName = (EditTextPreference) findPreference("wearing_device_name");
		// The checkbox is looked up before removal so the field still holds it while the screen no
		// longer shows it.
		mCheckBoxPreference = (CheckBoxPreference) findPreference("remove_watchlist_on_watched");
		PreferenceGroup name = (PreferenceGroup) findPreference("name");
		name.removePreference(mCheckBoxPreference);
		// Also installs this fragment as the change listener; the returned name is not used here.
		initialDevName();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so these two calls must stay paired or
		// unregisterReceiver throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("get_dev_name");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ble_all_data_into_db_successed");
		intentFilter
				.addAction("ble_param_data_into_db_successed");
		intentFilter.addAction("update_ui_date_ready");
		intentFilter.addAction("broadcast_start_auto_flow");
		intentFilter.addAction("update_ui_date_null");
		intentFilter.addAction("ble_all_data_into_db_failed");
		intentFilter.addAction("broadcast_time_auto_flow");
		intentFilter.addAction("broadcast_invalid_device");
		mContext.registerReceiver(mBleCmdBroadCastReceiver, intentFilter);
		// The connection may have changed while paused; the field's state is updated only when it
		// disagrees with the connection, and the title is reloaded from the database either way.
		if (WRApplication.isConnected && !mWearingDeviceName.isEnabled()) {
			mWearingDeviceName.setEnabled(true);
			mWearingDeviceName.setTitle(getRecentDevName());
		} else if (!WRApplication.isConnected && mWearingDeviceName.isEnabled()) {
			mWearingDeviceName.setTitle(getRecentDevName());
			mWearingDeviceName.setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(mBleCmdBroadCastReceiver);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returns true for every key, so the preference keeps the typed value even when setDevName
		// could not send it.
		switch (preference.getKey()) {
		case "wearing_device_name": {
			// Kept so the receiver can compare the device's reply against it.
			mDevNewName = newValue.toString();
			setDevName(mDevNewName);
			preference.setTitle(mDevNewName);
		}
			break;
		}
		return true;
	}

	private String initialDevName() {

		String deviceName;
		// When disconnected, a known MAC gives the stored name (possibly null), otherwise the
		// fixed default, and the field is disabled.
		if (WRApplication.isConnected == false) {
			if (WRApplication.existDevMac != null
					&& !WRApplication.existDevMac.equals(""))
				deviceName = getRecentDevName();
			else
				deviceName = "DrarorioEar";
			mWearingDeviceName.setEnabled(false);
		}

		else
			deviceName = getRecentDevName();
		mWearingDeviceName.setText(deviceName);
		mWearingDeviceName.setTitle(deviceName);
		mWearingDeviceName.setOnPreferenceChangeListener(this);
		return deviceName;
	}

	private BroadcastReceiver mBleCmdBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Reply to the device name request
			if (action.equals("get_dev_name")) {
				// The reply arrived, so cancel the pending timeout before it shows a timeout toast
				// or retries.
				mHandler.removeCallbacks(mReplyTimeout);
				String devName = mWRBluetoothLeService.getDeviceInfo().mDeviceName;
				// A match means the device took the new name; it is then written to the provider
				// row for the current MAC so getRecentDevName returns it later.
				if (devName.equals(mDevNewName)) {
					Log.i(TAG, "devlog, set new dev name successful ===================>");
					ContentResolver cr = mContext.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("dev_name", mDevNewName);
					String strWhere = "mac_id='" + WRApplication.existDevMac
							+ "'";
					cr.update(SQLiteUtil.CONTENT_URI, values, strWhere, null);
					Toast.makeText(mContext, R.string.ble_dev_name_cmd_successful_toast, Toast.LENGTH_SHORT)
					.show();		
				}
				
				else
					Toast.makeText(mContext, R.string.ble_dev_name_cmd_failed_toast, Toast.LENGTH_SHORT)
					.show();		
				
				}
			
			else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// A disconnect disables the field and closes any loading dialog.
				updateDevName(false);
				Log.d(TAG,"devlog, ACTION_GATT_DISCONNECTED dismiss the dialog ========> ");
				cancelProgressDialog();
			}
	       
			else if ("ble_param_data_into_db_successed"
					.equals(action)) {
				// Stored parameter data means the device is connected, so the name is reloaded and
				// the field enabled.
				updateDevName(true);
			}
		       
            else if (action.equals("ble_all_data_into_db_failed")){
            	Log.d(TAG,"devlog, ALL_DATA_INTO_DB_FAILED dismiss the dialog ========> ");
                cancelProgressDialog();	
            }
		
			else if (action.equals("update_ui_date_ready") ||  action.equals("update_ui_date_null")){
		           Log.d(TAG,"devlog, BRD_UPDATE_UI_DATA_READY or BRD_RAW_DATA_NONE dismiss the dialog ========> ");
		           cancelProgressDialog();	
	        }  
		  
		   else if (action.equals("broadcast_start_auto_flow")){		  
			    Log.d(TAG,"devlog, BRD_START_AUTO_FLOW create the auto-flow progress dialog ========> ");
			    // Only this action opens the dialog; the other actions above and below close it.
			    showProgressDialog();
		   }
		  
		   else if (action.equals("broadcast_time_auto_flow")) {
 		       Log.d(TAG,"devlog, BRD_AUTO_FLOW_PARA_TIMEOUT dismiss the dialog ========> ");
 		       cancelProgressDialog();	  
		   }  
		       
		   else if (action.equals("broadcast_invalid_device")){       
			   Log.d(TAG,"devlog, BRD_INVALID_DEVICE dismiss the dialog ========> ");
			   cancelProgressDialog();	  								 	  
		   } 

		}
	};

	private String getRecentDevName() {
		String devName = null;
		String[] keys = { "dev_name" };

		// Reads the first matching row for the current MAC and returns null when there is no row
		// or the query returns no cursor.
		String where = "mac_id='" + WRApplication.existDevMac + "'";
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cur = contentResolver.query(SQLiteUtil.CONTENT_URI, keys, where,
				null, null);
		// The cursor is closed on both branches.
		if (cur != null && cur.moveToNext()) {
			devName = cur.getString(cur.getColumnIndex("dev_name"));
			cur.close();
			Log.i(TAG, "devlog, the last device name is " + devName
					+ " ===============>");
		} else if (cur != null)
			cur.close();
		return devName;
	}

	private void updateDevName(boolean ConnectStatus) {
		// True reloads the name from the database; false only disables the field and leaves the
		// current title.
		if (ConnectStatus) {
			Log.i(TAG, "devlog, enabel the setting ===========>");
			String devName = getRecentDevName();
			mWearingDeviceName.setEnabled(true);
			mWearingDeviceName.setText(devName);
			mWearingDeviceName.setTitle(devName);
		} else {
			mWearingDeviceName.setEnabled(false);
		}
	}

	private boolean setDevName(String devName) {

		// The host activity must be DevConnectListActivity, or this cast throws
		// ClassCastException.
		mWRBluetoothLeService = ((DevConnectListActivity) mContext)
				.getService();
		boolean ret = false;
		// Nothing is sent and false is returned when the service is missing or not connected.
		if (mWRBluetoothLeService != null
				&& mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
			mWRBluetoothLeService.getCommands().setDeviceName(devName);
			// Gives the device 200 ms to apply the name, then resets the retry count and reads the
			// name back.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					repeat = 1;
					checkDevName();
				}

			}, 200);

			ret = true;
		}
		return ret;

	}

	private boolean checkDevName() {
		boolean ret = false;
		Log.i(TAG,
				"devlog, try to get the changed dev name status ===================>");
		if (mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) {
			mWRBluetoothLeService.getCommands().getDeviceName();
			// Each read request arms a fresh 3 second timeout that only the get_dev_name reply
			// cancels.
			mHandler.postDelayed(mReplyTimeout, 3000);
			ret = true;
		} else
			Toast.makeText(mContext, R.string.ble_disconnected_toast, Toast.LENGTH_SHORT).show();
		return ret;
	}

	// Fires when no name reply arrived in time; retries while attempts remain
	Runnable mReplyTimeout = new Runnable() {
		public void run() {
			Toast.makeText(mContext, R.string.ble_cmd_timeout_toast,
					Toast.LENGTH_SHORT).show();
			// Pre-decrement: with repeat at 1, the first timeout retries and the second ends the
			// attempt.
			if (--repeat >= 0)
				checkDevName();
		}
	};


  private void showProgressDialog() {
        // The condition means no dialog is currently showing; a stale hidden dialog is dismissed
        // and replaced.
        if (mLoadingDialog == null || (mLoadingDialog!=null && !mLoadingDialog.isShowing())){
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }try{
                Log.i(TAG, "devlog , auto flow starts , show progress dialog ..................");
                mLoadingDialog = new ProgressDialog(mContext);
                mLoadingDialog.setMessage(" Loading. Please wait ... ");
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.show();
                } catch (Exception e){
                       Log.e(TAG, "xiaomi forbid to show the progress dialog in the service =========> ");
                }
           }
    }
    
  public void cancelProgressDialog() {
        // A dialog that exists but is not showing is left alone; showProgressDialog replaces it
        // later.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
         }
    }  

}
