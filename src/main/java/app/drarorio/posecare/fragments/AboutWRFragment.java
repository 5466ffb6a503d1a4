/*
 * Shows the About preferences screen with one entry that starts an app update check and one that
 * starts a device firmware update check. The firmware entry's summary is the hw_version stored for
 * WRApplication.existDevMac. The entry is enabled while WRApplication.isConnected and is left
 * enabled during a firmware-update reconnect. A broadcast receiver registered in onResume and
 * unregistered in onPause enables the entry when parameter data reaches the database and disables
 * it on a GATT disconnect. The hosting activity must implement UpdateHwImageListener, which is
 * handed to the firmware download manager.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.updatehw.DownloadHwImgInstall.UpdateHwImageListener;
import app.drarorio.posecare.network.updatehw.DownloadHwImgManager;
import app.drarorio.posecare.network.updatesw.DownloadManager;
import app.drarorio.posecare.util.SQLiteUtil;

/*
 * About WR page fragment.
 */
public class AboutWRFragment extends PreferenceFragment implements OnPreferenceClickListener {
	private static final String TAG = "AboutWRFragment";
	private Preference update_app;
	private Preference update_hw;
	private Context mContext;
    private UpdateHwImageListener mUpdateHwImageListener;
    private String ver;
    /**
     * Key in the default shared preferences whose value becomes the app entry's summary, shown as
     * "none" when the key is absent.
     */
    private static final String APP_VER = "drarorio_device_ver";
    
	/**
	 * Enabling also reloads the summary from the database, without the "Ver " prefix that
	 * onCreateView adds; disabling leaves the summary as it is.
	 */
	private void updateHwVer(boolean enable) {
		if(enable) {
			update_hw.setEnabled(true);
			update_hw.setSummary(getDevVersionFromDB());
		} else {
			update_hw.setEnabled(false);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about_wr_preferences);	
		// The activity is kept as the context used to register and unregister the receiver.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These lookups depend on addPreferencesFromResource having run in onCreate.
		update_app = findPreference("update_app");
		update_hw = findPreference("update_hw");
		update_app.setOnPreferenceClickListener(this);
		update_hw.setOnPreferenceClickListener(this);
		
		ver=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(APP_VER, "none");
		update_app.setSummary(ver);
		
		
		// With no stored version row, the firmware entry keeps the summary and enabled state
		// defined in the XML.
		String deviceVersion = getDevVersionFromDB();
		if(deviceVersion != null) {
			update_hw.setSummary("Ver " + deviceVersion);
			if(!WRApplication.isConnected) {
				update_hw.setEnabled(false);
			} else {
				update_hw.setEnabled(true);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity does not implement
		// UpdateHwImageListener.
		mUpdateHwImageListener = (UpdateHwImageListener) activity;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("get_dev_name");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ble_all_data_into_db_successed");
		intentFilter.addAction("ble_param_data_into_db_successed");
		mContext.registerReceiver(mBleUpdateBroadCastReceiver, intentFilter);
		
		// The entry is changed only when its state differs from the connection state, and a
		// disconnect during a firmware-update reconnect leaves it enabled.
		if(WRApplication.isConnected) {
			if(!update_hw.isEnabled()) {
				update_hw.setEnabled(true);
				update_hw.setSummary(getDevVersionFromDB());
			}
		} else {
			if(update_hw.isEnabled() && !WRApplication.isHwUpdateReconnect) {
				update_hw.setSummary(getDevVersionFromDB());
				update_hw.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the receiver is active
		// only while the fragment is resumed.
		mContext.unregisterReceiver(mBleUpdateBroadCastReceiver);
	}
		
	
	private BroadcastReceiver mBleUpdateBroadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ble_param_data_into_db_successed".equals(action)) {
				 updateHwVer(true);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				if(!WRApplication.isHwUpdateReconnect) {
					updateHwVer(false);
				}
			}
		}
	};

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Log.d(TAG, "jdoe, onPreferenceTreeClick =========> ");
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d(TAG, "jdoe, start to update the sw beyond =========> ");
		// The clicked preference's key selects which update check runs.
		if(preference.getKey().equals(update_app.getKey())) {
			DownloadManager dm;
			dm = new DownloadManager(getActivity(), true);
			Log.d(TAG, "jdoe, start to update the sw 0 =========> ");
			dm.checkDownload();
		} else if(preference.getKey().equals(update_hw.getKey())) {
			getDevVersionFromDB();
			DownloadHwImgManager dm_hw = new DownloadHwImgManager(getActivity(), true);
			dm_hw.setUpdateHwImageListener(mUpdateHwImageListener);
			dm_hw.setHwVersion(1);
			Log.d(TAG, "jdoe, start to update the hw 0 =========> ");
			dm_hw.checkDownload();
        }
		// Returning false reports the click as not handled.
		return false;
	}
	
	private String getDevVersionFromDB() {
		String devMac = WRApplication.existDevMac;
		String hwVersion = null;
		String[] column = { "hw_version" };
		ContentResolver cr = getActivity().getContentResolver();
        String where = "mac_id=?";
        // A null existDevMac becomes the text "null" through String.valueOf, so the query still
        // runs.
        String[] whereArgs = { String.valueOf(devMac) };
        Cursor cursor = cr.query(SQLiteUtil.CONTENT_URI, column, where, whereArgs,
				null);
        if(cursor != null) {
        	// Only the first matching row is read; the result is null when the cursor is null or
        	// has no rows.
        	if (cursor.moveToNext()) {
        		hwVersion = cursor.getString(cursor.getColumnIndex("hw_version"));
        		Log.i(TAG, "jdoe, the device version is " + hwVersion + ", =============>");
        	}
        	cursor.close();
        }
		return hwVersion;
	}
}
