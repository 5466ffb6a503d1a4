/*
 * Shows a device's advanced settings (sensibility time, voice volume, study time, light style,
 * manual calibration) and sends each change to the connected BLE device through a bound service. A
 * change goes to setToDevice, which locks the controls and sends the write command. After 200 ms,
 * checkDevSettings sends the matching read command and arms a 3-second timeout. The device's
 * answer comes back as a broadcast: the receiver compares the read-back value with the requested
 * value held in this fragment's fields, stores it in the content provider row for
 * WRApplication.existDevMac when they match, and unlocks the controls. Stored values are loaded
 * into the controls on every resume.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.preferences.SeekbarSensibilityPreference;
import app.drarorio.posecare.preferences.SeekbarVoicePreference;
import app.drarorio.posecare.preferences.SpinnerSensibilityPreference;
import app.drarorio.posecare.preferences.SpinnerStudyPreference;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.DeviceInfo;
import app.drarorio.posecare.util.SQLiteUtil;

/**
 * Checkbox changes arrive through onPreferenceChange. The spinner and seekbar preferences report
 * through their own listener interfaces, which are wired in onCreateView.
 */
public class AdvancedSettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{
	private static final String TAG = "AdvSettingsFragment";
	private Context mContext;
	private DeviceInfo mDeviceInfo;
	
	private static final String PREF_MANUAL_CALIBRATION = "enable_calibration_settings";
	private static final String PREF_LIGHTS_SWITCH = "enable_lights";
	private static final String PREF_SET_CALIBRATION = "calibration_settings";
	
	private static final String PREF_AUTO_SENSIBILITY = "earing_auto_sensibility";
	private static final String PREF_SENSIBILITY_TIME = "sensibility_times";
	private static final String PREF_SENSIBILITY_LEVEL = "warning_time_bar";
	private static final String PREF_STUDY_TIME = "study_times";
	private static final String PREF_VOLUME_LEVEL = "voice_bar";
	
	/**
	 * Sensibility time shown when no device is stored, in place of a value read from the database.
	 */
	private static final int RECOMMEND_SENS_VALUE = 5;
	
	private CheckBoxPreference mPrefAutoSensibility;
	private SeekbarSensibilityPreference mPrefManualSensibility;
	private SpinnerSensibilityPreference mPreNewSensibility;
	private CheckBoxPreference mPrefManualCalibration;
	private Preference mPrefSetCalibration;
	private CheckBoxPreference mPrefLightSwitch;
	private Spinner mPre_Study_Spinner;
	private SpinnerStudyPreference mPrefStudyTime;
	private SeekbarVoicePreference mPrefVoiceLevel;
	private WRBluetoothLeService mWRBluetoothLeService;
	/**
	 * Created with the fragment. It runs the delayed read-back and the reply timeout, and the
	 * receiver cancels the pending timeout through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set when a write goes out and cleared by a reply broadcast or the timeout. While it is true,
	 * onResume does not unlock the controls.
	 */
	private boolean isCheckingFlow = false;

    private boolean autoSensibility = false;
    /**
     * Requested checkbox states, which the receiver compares against the device's read-back.
     */
    private boolean manualCalibration = false;
    private boolean enableLightStyle = false;
    
    /**
     * Locks or unlocks the six user-facing controls together. It is used while a command awaits
     * its reply and when the device is not connected.
     */
    private void setStatus(boolean enable)
    {
    	mPreNewSensibility.setEnabled(enable);
    	mPrefSetCalibration.setEnabled(enable);
    	mPrefVoiceLevel.setEnabled(enable);
    	mPrefLightSwitch.setEnabled(enable);
    	mPrefStudyTime.setEnabled(enable);
    	mPrefManualCalibration.setEnabled(enable);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
        // The XML must be inflated before the findPreference lookups below. A key missing from it
        // yields null, which only fails later when the preference is used.
        addPreferencesFromResource(R.xml.advanced_settings_preferences);

        mPrefAutoSensibility = (CheckBoxPreference) findPreference(PREF_AUTO_SENSIBILITY);
        mPrefManualSensibility = (SeekbarSensibilityPreference) findPreference(PREF_SENSIBILITY_LEVEL);
        mPreNewSensibility = (SpinnerSensibilityPreference) findPreference(PREF_SENSIBILITY_TIME);
        
        mPrefManualCalibration = (CheckBoxPreference) findPreference(PREF_MANUAL_CALIBRATION);
        mPrefSetCalibration = findPreference(PREF_SET_CALIBRATION);
        
        mPrefLightSwitch = (CheckBoxPreference) findPreference(PREF_LIGHTS_SWITCH);

        mPrefVoiceLevel = (SeekbarVoicePreference) findPreference(PREF_VOLUME_LEVEL);
        mPrefStudyTime = (SpinnerStudyPreference) findPreference(PREF_STUDY_TIME);

        // 绑定BLE的服务
        Intent gattServiceIntent = new Intent(mContext, WRBluetoothLeService.class);
        // Until onServiceConnected runs, mWRBluetoothLeService stays null and setToDevice only
        // logs. The binding is released in onDetach.
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each listener stores the requested value in a field before sending it, because the
		// receiver later checks the device's echo against that field.
		mPreNewSensibility.setSensibilitySpinnerListener(
			new SpinnerSensibilityPreference.OnSensibilitySpinnerListener() {
				@Override
				public void onSpinnerItemSelected(int time) {
					sensibility_level = time;
					setToDevice(sensibility_level, TYPE_SENS_TIME);
				}
		});
		
		mPrefVoiceLevel.setSeekbarListener(
			new SeekbarVoicePreference.OnSeekbarStopDragListener() {
				@Override
				public void onStopDrag(int volume) {
					volume_level = volume;
					setToDevice(volume_level, TYPE_VOLUME_LEVEL);
		}});
		
		mPrefStudyTime.setStudySpinnerListener(
			new SpinnerStudyPreference.OnStudySpinnerListener() {
				@Override
				public void onSpinnerItemSelected(int time) {
					Log.d(TAG, "advlog onSpinnerItemSelected() ============> ");
					study_time = time;
					setToDevice(study_time, TYPE_STUDY_DURABLE_TIME);
		}});
		
		// Study time changes also reach onPreferenceChange, which has no branch for this key and
		// just accepts them. The device write comes from the spinner listener above.
		mPrefStudyTime.setOnPreferenceChangeListener(this);

		mPrefManualCalibration.setOnPreferenceChangeListener(this);
		mPrefLightSwitch.setOnPreferenceChangeListener(this);
        
        return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Handles the two checkboxes. The new state becomes 0 or 1 and is sent only when it differs
	 * from the confirmed flag. For example, checking light style while isEnableLightStyle is 0
	 * gives chValue 1 and a TYPE_LIGHT_ENABLE write. Returning true lets the checkbox show the new
	 * state before the device confirms it.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		String preKey = preference.getKey();
		int oldValue = 0;
		int chValue = 0;
		
		if (preKey.equals(PREF_AUTO_SENSIBILITY))
		{
			
		}
		else if (preKey.equals(PREF_MANUAL_CALIBRATION))
		{
			// Kept so the receiver can compare the device's read-back with what the user asked
			// for.
			manualCalibration = (Boolean)newValue;
			Log.i(TAG, "advlog, change manual calibration status to " + manualCalibration + " ===============>");
			
			// isManualCalibration is the value loaded from the database or confirmed by the
			// device, not the current checkbox state.
			oldValue = isManualCalibration;
			if (manualCalibration) chValue = 1;
			if (oldValue != chValue)
			{
				setToDevice(chValue, TYPE_MANUAL_CALIBRATION);
			}
		}
		else if (preKey.equals(PREF_LIGHTS_SWITCH))
		{
			enableLightStyle = (Boolean)newValue;
			Log.i(TAG, "advlog, change light style to " + enableLightStyle + " ===============>");
			
			oldValue = isEnableLightStyle;
			if (enableLightStyle) chValue = 1;
			if (oldValue != chValue)
			{
				setToDevice(chValue, TYPE_LIGHT_ENABLE);
			}
		}
		return true;
	}
	
    /**
     * Every get_dev_* branch except auto sensibility follows one pattern. It cancels the pending
     * timeout and compares the value the service holds in its DeviceInfo with the requested field.
     * It stores the value only on a match, shows a success or failure toast, unlocks the controls
     * if the app still counts as connected, and ends the checking flow.
     */
    private BroadcastReceiver mBleCmdBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("get_dev_auto_sensibility")) {
				
			} else if (action.equals("get_dev_sensibility")) {
				// Removing the pending timeout first keeps its toast from showing after this reply
				// has been handled.
				mHandler.removeCallbacks(mReplyTimeout);
				// For example, after the user picks 7, sensibility_level is 7. A read-back of 7
				// writes 7 to the sensibility column; any other value only shows the failure toast
				// and leaves the database as it was.
				if (mWRBluetoothLeService.getDeviceInfo().mDevSensibility == sensibility_level)
				{	
					Log.i(TAG, "advlog, set sensibility value successful ===================>");
                    storeToDB(sensibility_level, TYPE_SENS_TIME);
                    Toast.makeText(mContext, R.string.ble_dev_sens_cmd_successful_toast, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.ble_dev_sens_cmd_failed_toast, Toast.LENGTH_SHORT).show();
				}

				if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
	        }  else if (action.equals("get_dev_volume")) {
	        	mHandler.removeCallbacks(mReplyTimeout);

				if (mWRBluetoothLeService.getDeviceInfo().mDevVolume == volume_level)
				{
					Log.i(TAG, "advlog, set volume successful ===================>");
					storeToDB(volume_level, TYPE_VOLUME_LEVEL);
	    			Toast.makeText(mContext, R.string.ble_dev_volume_cmd_successful_toast, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.ble_dev_volume_cmd_failed_toast, Toast.LENGTH_SHORT).show();
				}
				
				if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
	        } else if (action.equals("get_dev_study_durable_time")) {
	        	mHandler.removeCallbacks(mReplyTimeout);

				if (mWRBluetoothLeService.getDeviceInfo().mStudyDurableTime == study_time)
				{
					Log.i(TAG, "advlog, set study durable time successful ===================>");
					storeToDB(study_time, TYPE_STUDY_DURABLE_TIME);
	    			Toast.makeText(mContext, R.string.ble_dev_durable_cmd_successful_toast, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.ble_dev_durable_cmd_failed_toast, Toast.LENGTH_SHORT).show();
				}
				
				if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
	        } else if (action.equals("get_dev_light_status")) {
	        	mHandler.removeCallbacks(mReplyTimeout);

				if (mWRBluetoothLeService.getDeviceInfo().isLightStyleEnable == enableLightStyle)
				{	
					Log.i(TAG, "advlog, set study durable time successful ===================>");
					// The confirmed state becomes the new baseline flag, so later checkbox changes
					// are compared against it.
					if (enableLightStyle) isEnableLightStyle = 1;
					else isEnableLightStyle = 0;
					
					storeToDB(isEnableLightStyle, TYPE_LIGHT_ENABLE);
					Toast.makeText(mContext, R.string.ble_dev_light_cmd_successful_toast, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.ble_dev_light_cmd_failed_toast, Toast.LENGTH_SHORT).show();
				}
				
				if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
	        } else if (action.equals("get_dev_manual_calibration")) {
	        	mHandler.removeCallbacks(mReplyTimeout);

				if (mWRBluetoothLeService.getDeviceInfo().isManualCalibrate == manualCalibration)
				{	
					Log.i(TAG, "advlog, set study durable time successful ===================>");
					if (manualCalibration) isManualCalibration = 1;
					else isManualCalibration = 0;
					
					storeToDB(isManualCalibration, TYPE_MANUAL_CALIBRATION);
					Toast.makeText(mContext, R.string.ble_dev_calibration_cmd_successful_toast, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.ble_dev_calibration_cmd_failed_toast, Toast.LENGTH_SHORT).show();
				}
				
				if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
	        } else if ("ble_param_data_into_db_successed".equals(action)) {
	        	// When the service reports fresh parameters in the database, the controls are
	        	// unlocked and reloaded from it.
	        	updateDevSettings(true);
	        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
	            // On disconnect the controls are locked. isCheckingFlow is left as is, and any
	            // pending timeout still runs; it unlocks only if WRApplication.isConnected is true
	            // by then.
	            updateDevSettings(false);
	        }
		}
	};
	
	/** Code to manage Service lifecycle. */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only because the service hands back its LocalBinder to an in-process
            // client.
            mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
            // A failed initialize only logs. The reference is kept, and later calls gate on the
            // connection state instead.
            if (!mWRBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mWRBluetoothLeService = null;
        }
    };
    
    @Override
	public void onResume() {
    	super.onResume();
    	// The controls are reloaded on every resume, so they follow the database even if it
    	// changed while the fragment was paused.
    	initialSettings();
        if (WRApplication.isConnected)
        {
        	// While a command awaits its reply, the controls stay locked as setToDevice left them.
        	if (!isCheckingFlow)
        	{
        		if (isAutoSensibility == 1);
        		mPreNewSensibility.setEnabled(true);
        		mPrefVoiceLevel.setEnabled(true);
    			mPrefManualCalibration.setEnabled(true);
    			mPrefSetCalibration.setEnabled(true);
    			mPrefLightSwitch.setEnabled(true);
    			mPrefStudyTime.setEnabled(true);
        	}
        }
        else
        {
        	setStatus(false);
        }
        
        // These three preferences are taken off the screen on every resume. The five remaining
        // controls are all that is shown.
        getPreferenceScreen().removePreference(mPrefAutoSensibility);
        getPreferenceScreen().removePreference(mPrefManualSensibility);
       
        getPreferenceScreen().removePreference(mPrefSetCalibration);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_dev_auto_sensibility");
        intentFilter.addAction("get_dev_sensibility");
        intentFilter.addAction("get_dev_volume");
        intentFilter.addAction("get_dev_manual_calibration");
        intentFilter.addAction("get_dev_study_durable_time");
        intentFilter.addAction("get_dev_light_status");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ble_all_data_into_db_successed");
        intentFilter.addAction("ble_param_data_into_db_successed");
        // Paired with unregisterReceiver in onPause. Replies that arrive while paused are missed,
        // and the pending timeout then handles the flow instead.
        mContext.registerReceiver(mBleCmdBroadCastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        mContext.unregisterReceiver(mBleCmdBroadCastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The service was bound with mContext in onCreate, so it is unbound through the same
        // context.
        mContext.unbindService(mServiceConnection);
    }
	
	/**
	 * Last values loaded from the database or confirmed by the device. sensibility_level,
	 * volume_level and study_time are also overwritten by requested values before the device
	 * confirms them. The initializers are what the controls show if no row was ever loaded.
	 */
	private int isAutoSensibility = 0;
    private int sensibility_level = 5;
    private int volume_level = 5;
    private int isManualCalibration = 0;
    private int isEnableLightStyle = 0;
    private int study_time = 45;

    /**
     * Command kinds shared by setToDevice, checkDevSettings and storeToDB. Each kind selects the
     * write command, the read command and the database column.
     */
    private final static int TYPE_SENS_TIME = 6;
    private final static int TYPE_VOLUME_LEVEL = 2;
    private final static int TYPE_MANUAL_CALIBRATION = 3;
    private final static int TYPE_LIGHT_ENABLE = 4;
    private final static int TYPE_STUDY_DURABLE_TIME = 5;
    
    /**
     * With a stored device, the controls show its database row. If the query finds no row, the
     * fields keep their earlier values and those are shown. Without a stored device, fixed
     * defaults are used.
     */
    private void initialSettings()
    {
    	if (AppUtils.isExistDevice(mContext))
    	{
    		getDevInfoFromDB();
    		mPreNewSensibility.setSensibilityTime(sensibility_level);
    		if (isManualCalibration == 1) mPrefManualCalibration.setChecked(true);
    		else mPrefManualCalibration.setChecked(false);
    		
    		if (isEnableLightStyle == 1) mPrefLightSwitch.setChecked(true);
    		else mPrefLightSwitch.setChecked(false);
    		
    		mPrefStudyTime.setStudyTime(study_time);
    		mPrefVoiceLevel.setVoiceLevel(volume_level);
    	}
    	else
    	{
    		mPreNewSensibility.setSensibilityTime(RECOMMEND_SENS_VALUE);
    		// Uses whatever the field holds: 5 unless an earlier load or change replaced it.
    		mPrefVoiceLevel.setVoiceLevel(volume_level);
    		mPrefLightSwitch.setChecked(false);
    		mPrefStudyTime.setStudyTime(45);
    		mPrefManualCalibration.setChecked(false);
    	}
    }
    
    /**
     * A parameter update unlocks and reloads the controls, and a disconnect locks them. Neither
     * path changes isCheckingFlow.
     */
    private void updateDevSettings(boolean isConnected)
    {
        if (isConnected)
        {
        	Log.i(TAG, "advlog, update device status true ===============>");
        	setStatus(true);
        	initialSettings();
        }
        else
        {
        	Log.i(TAG, "advlog, update device status false ===============>");
        	setStatus(false);
        }
    }
    
    /**
     * Copies the first row whose mac_id matches WRApplication.existDevMac into the fields and
     * returns true. When the cursor is null or empty, it returns false and leaves the fields
     * unchanged. The interval column feeds study_time. initialSettings ignores the return value.
     */
    private boolean getDevInfoFromDB()
    {
    	boolean result = false;
    	
    	String getMac = WRApplication.existDevMac;
    	String[] Colums = new String[]{"auto_sensibility", 
		                               "sensibility", 
		                               "volume", 
		                               "manual_calibration", 
		                               "enable_light_style", 
		                               "interval"};
        ContentResolver cr = getActivity().getContentResolver();
        String selection = "mac_id=?";
        // String.valueOf turns a null MAC into the text "null" instead of passing null as the
        // argument.
        String[] selectionArgs = new String[]{String.valueOf(getMac)};
		Cursor cu = cr.query(SQLiteUtil.CONTENT_URI, Colums, selection, selectionArgs, null);
		
		// Only the first matching row is read. moveToNext on a fresh cursor moves to row 0.
		if (cu != null && cu.moveToNext()) 
		{
			isAutoSensibility = cu.getInt(cu.getColumnIndex("auto_sensibility"));
			sensibility_level = cu.getInt(cu.getColumnIndex("sensibility"));
			volume_level = cu.getInt(cu.getColumnIndex("volume"));
			isManualCalibration = cu.getInt(cu.getColumnIndex("manual_calibration"));
			isEnableLightStyle = cu.getInt(cu.getColumnIndex("enable_light_style"));
			study_time = cu.getInt(cu.getColumnIndex("interval"));
			
			Log.d(TAG, "advlog, getDevInfoFromDB() the info are : "
					+ "\nisAutoSensibility = " + isAutoSensibility
					+ "\nsensibility_level = " + sensibility_level
					+ "\nvolume_level = " + volume_level
					+ "\nisManualCalibration = " + isManualCalibration
					+ "\nisEnableLightStyle = " + isEnableLightStyle
					+ "\nstudy_time = " + study_time
					+ "\n=====================>");
			
			cu.close();
			result = true;
		}
		else if (cu != null)
		{
			cu.close();
		}
		
		return result;
    }
    
    /**
     * Sends one setting to the device, then verifies it by reading it back. When the command goes
     * out, all controls are disabled and stay disabled until a reply arrives, the timeout runs, or
     * the device goes offline. Nothing is written to the database here; that happens only after
     * the device echoes the requested value.
     */
    private void setToDevice(int value, int type)
    {
    	// With no bound service the request is dropped after a log. The preference may already
    	// show the new value even though nothing was sent.
    	if (mWRBluetoothLeService != null) {
    		if ((mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) 
    			 && AppUtils.isCurrentDeviceValid()) 
    		{
    			// Locking first stops a second change from starting another write while this one
    			// is being verified. isCheckingFlow tells onResume to keep the lock.
    			setStatus(false);
			    isCheckingFlow = true;
			    switch (type)
			    {
			        case TYPE_SENS_TIME:
			        	// A sensibility time write first switches the device to auto sensibility.
			        	// It then waits 150 ms on the calling thread before sending the level.
			        	mWRBluetoothLeService.getCommands().setAutoSensibility(true);
		            	try {
		            		Thread.sleep(150);
		            	} catch(Exception e) {
		            		Log.e(TAG, "advlog, sleep error =============> ");
		            	}
			            // The byte cast keeps only the low 8 bits: 45 stays 45, but 300 would
			            // become 44.
			            mWRBluetoothLeService.getCommands().setSensibility((byte) value);
			            break;
			        case TYPE_VOLUME_LEVEL:
			            mWRBluetoothLeService.getCommands().setVolume((byte) value);
			            break;
			        case TYPE_LIGHT_ENABLE:
			        	if (value > 0) mWRBluetoothLeService.getCommands().setLightStyle(true);
		            	else mWRBluetoothLeService.getCommands().setLightStyle(false);
			            break;
			        case TYPE_STUDY_DURABLE_TIME:
			            mWRBluetoothLeService.getCommands().setStudyDurableTime((byte) value);
			            break;
			        case TYPE_MANUAL_CALIBRATION:
			        	if (value > 0) mWRBluetoothLeService.getCommands().setManualCalibration(true);
		            	else mWRBluetoothLeService.getCommands().setManualCalibration(false);
			            break;
			        default:
			        	Log.e(TAG, "advlog, some error happened in the setToDevice() ==========>");
			            break;
			    }
			    
			    // The read-back runs 200 ms after the write. repeat is reset to 1 before each
			    // check.
			    mHandler.postDelayed(new Runnable() {
            		@Override
		            public void run() {
		            	repeat = 1;
		            	checkDevSettings(type);
		            }
		        }, 200);
		    }
    		else {
    			Toast.makeText(mContext, R.string.ble_disconnected_toast, Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		Log.e(TAG, "advlog, have not get the ble service ==========>");
    	}
    }
    
    private static int repeat = 0;
    /**
     * Sends the read command for the type and arms the 3-second timeout; the broadcast named after
     * that read ends the flow. It returns false without arming the timeout when the device is no
     * longer connected or valid. The caller ignores the return value.
     */
    private boolean checkDevSettings(int type)
    {
    	boolean result = false;
		Log.i(TAG, "advlog, try to check the result of the type command " 
		    + type + " ===================>");
    	if (!((mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_CONNECTED) 
   			&& AppUtils.isCurrentDeviceValid())) {
    		Toast.makeText(mContext, R.string.ble_disconnected_toast, Toast.LENGTH_SHORT).show();
   		    return result;
    	}
    	
    	switch (type)
		{
	        case TYPE_SENS_TIME:
	            mWRBluetoothLeService.getCommands().getSensibility();
	            break;
	        case TYPE_VOLUME_LEVEL:
	        	mWRBluetoothLeService.getCommands().getVolume();
	            break;
	        case TYPE_LIGHT_ENABLE:
	        	mWRBluetoothLeService.getCommands().getLightStyle();
	            break;
	        case TYPE_STUDY_DURABLE_TIME:
	        	mWRBluetoothLeService.getCommands().getStudyDurableTime();
	            break;
	        case TYPE_MANUAL_CALIBRATION:
	        	mWRBluetoothLeService.getCommands().getManualCalibration();
	            break;
	        default:
	        	Log.e(TAG, "advlog, some error happened in the checkDevSettings() ==========>");
	        	break;
		}
    	
    	// For example, a volume read sent 200 ms after the write sets the timeout for about 3200
    	// ms after it. A get_dev_volume broadcast before then cancels it.
    	mHandler.postDelayed(mReplyTimeout, 3000);
    	result = true;
    	return result;
    }
    
    /**
     * Writes one column for the row keyed by WRApplication.existDevMac. Other columns
     * are left untouched.
     */
    private void storeToDB(int value, int type)
    {
    	ContentResolver cr = mContext.getContentResolver();
    	ContentValues cv = new ContentValues();
		switch (type)
		{
	        case TYPE_SENS_TIME:
	        	cv.put("sensibility", value);
	            break;
	        case TYPE_VOLUME_LEVEL:
	        	cv.put("volume", value);
	            break;
	        case TYPE_LIGHT_ENABLE:
	        	cv.put("enable_light_style", value);
	            break;
	        case TYPE_STUDY_DURABLE_TIME:
	        	cv.put("interval", value);
	            break;
	        case TYPE_MANUAL_CALIBRATION:
	        	cv.put("manual_calibration", value);
	            break;
	        // An unknown type leaves cv empty, and the update below is still issued.
	        default:
	        	Log.e(TAG, "advlog, some error happened in the storeToDB() ==========>");
	        	break;
		}
		String selection = "mac_id=?";
		// The row is matched by mac_id alone, the same key getDevInfoFromDB reads by.
		String[] selectionArgs = new String[]{String.valueOf(WRApplication.existDevMac)};
		cr.update(SQLiteUtil.CONTENT_URI, cv, selection, selectionArgs);
    }
    
    /**
     * Runs 3 s after a read command unless a reply broadcast removed it first. The toast always
     * shows, but the controls are unlocked only if a flow is still open and the app is connected.
     */
    Runnable mReplyTimeout = new Runnable() {
        @Override
        public void run() {
        	Toast.makeText(mContext, R.string.ble_cmd_timeout_toast, Toast.LENGTH_SHORT).show();
        	if (isCheckingFlow) {
		    	if (WRApplication.isConnected) setStatus(true);
				isCheckingFlow = false;
        	}
        }
    };
}
