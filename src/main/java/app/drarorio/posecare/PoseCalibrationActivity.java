/*
 * Runs a pose calibration screen that drives a Bluetooth LE device through start, cancel and
 * complete commands and mirrors the device's progress in the buttons and tip text. Broadcasts for
 * GATT connect and disconnect and for calibration ready or failed all arrive in one receiver,
 * which reads the visibility and enabled state of the start and ok buttons to decide whether a
 * signal applies. The bound WRBluetoothLeService supplies the command object, and each button
 * handler checks it for null because it exists only between onServiceConnected and
 * onServiceDisconnected. The receiver and the service binding are set up in onCreate and released
 * in onDestroy.
 */
package app.drarorio.posecare;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.network.WRBluetoothLeService;

public class PoseCalibrationActivity extends BasePhilmActivity {

    private static final String          TAG = "PoseCalibrationActivity";
    private Context                      mContext;
    private RelativeLayout               mCalibrationLayout;
    private Button                       startButton;
    private Button                       cancelButton;
    private Button                       okButton;
    private ImageView                   resultTip;
    private TextView                     calibrationTip;
    /**
     * Set by the service connection once binding completes and cleared when the connection drops,
     * so button handlers see null both before the first bind and after a lost connection.
     */
    private WRBluetoothLeService         mWRBluetoothLeService;
    private Intent                       gattServiceIntent;

    /**
     * Button visibility doubles as the calibration state: start visible means idle, start
     * invisible with cancel visible means a calibration is running, and ok enabled means the
     * device has reported it is ready.
     */
    private final BroadcastReceiver mDevStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

                Toast.makeText(mContext, "BLE connected!",
                        Toast.LENGTH_SHORT).show();
                // A connection restores the idle layout, with only an enabled start button shown,
                // whatever step was in progress before.
                mCalibrationLayout.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                cancelButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                calibrationTip.setVisibility(View.INVISIBLE);
                resultTip.setVisibility(View.INVISIBLE);

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {

                Toast.makeText(mContext, "BLE disconnected!",
                        Toast.LENGTH_SHORT).show();

                // Start stays visible but disabled, so the user sees it yet cannot begin a
                // calibration without a link, and the tip says why.
                mCalibrationLayout.setEnabled(false);

                cancelButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(false);
                calibrationTip.setVisibility(View.VISIBLE);
                calibrationTip.setText(R.string.bluetooth_disconnect);
                resultTip.setVisibility(View.INVISIBLE);

            } else if("get_dev_calibration_ok".equals(action)) {
                // when receive this kind of signal from device, 
                // ... it means now the calibration is ready
                Log.d(TAG, "jdoe, GET_DEVICE_CALIBRATION_OK ==========> ");
                // Start is invisible only after start was pressed and before ok or cancel. Late
                // "ok" signals outside a running calibration, or repeated while ok is enabled, are
                // ignored; an "ok" after a "fail" enables ok again.
                if ((okButton.getVisibility() == View.INVISIBLE || !okButton.isEnabled())
                        && startButton.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "jdoe, GET_DEVICE_CALIBRATION_OK 2 ==========> ");
                    calibrationTip.setVisibility(View.VISIBLE);
                    calibrationTip.setText(R.string.pose_calibration_ready);
                    resultTip.setVisibility(View.INVISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                }

            } else if ("get_dev_calibration_fail".equals(action)) {
                // Acts only while ok is shown, which happens only after a ready signal during a
                // running calibration. It keeps ok visible but disabled and puts back the prompt
                // text, so a later ready signal passes the check above through !isEnabled() and
                // enables ok again; for example start, ready, fail, ready ends with ok enabled.
                if (okButton.getVisibility() == View.VISIBLE) {
                    calibrationTip.setVisibility(View.VISIBLE);
                    calibrationTip.setText(R.string.pose_calibration_label);
                    resultTip.setVisibility(View.INVISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setEnabled(false);
                }
            }
        }
    };

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The binder must be a WRBluetoothLeService.LocalBinder, or this cast throws
            // ClassCastException.
            mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
            Log.e(TAG, "jdoe service has binded =======================>");
            // If the service cannot initialize Bluetooth the screen is closed, since no command
            // could reach the device.
            if (!mWRBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this when the connection is lost unexpectedly, not on unbindService;
            // clearing the field sends later button presses to the not-ready toast.
            mWRBluetoothLeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated by the system; the whole process
        // is killed instead of rebuilding this screen.
        if (savedInstanceState != null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The receiver is registered before any view is looked up, but broadcasts are delivered on
        // the main thread, so none can run before onCreate returns and the view fields are
        // assigned.
        registerDevReceiver();

        Toolbar toolbar = (Toolbar) findViewById(R.id.pose_calibration_toolbar);
        toolbar.setTitle(R.string.pose_calibration_category);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContext = this;

        // bind the BLE service
        gattServiceIntent = new Intent(this, WRBluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if needed; mServiceConnection fills
        // mWRBluetoothLeService asynchronously, so it may still be null when a button is first
        // pressed.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        mCalibrationLayout = (RelativeLayout) findViewById(R.id.calibrate_layout);
        resultTip = (ImageView) findViewById(R.id.result_calibration);
        resultTip.setVisibility(View.INVISIBLE);
        startButton = (Button) findViewById(R.id.btn_start_calibrate);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calibrationTip.setVisibility(View.VISIBLE);
                calibrationTip.setText(R.string.pose_calibration_step1);
                resultTip.setVisibility(View.INVISIBLE);
                // Hiding start marks the calibration as running, which the ready broadcast checks
                // before showing ok; this happens even when the service is missing and no command
                // is sent.
                startButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                if (null != mWRBluetoothLeService) {
                    mWRBluetoothLeService.getCommands().startCalibration();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.pose_calibration_not_ready),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton = (Button) findViewById(R.id.btn_cancel_calibrate);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel returns the layout to idle whether or not the command could be sent.
                if (null != mWRBluetoothLeService) {
                    mWRBluetoothLeService.getCommands().cancelCalibration();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.pose_calibration_not_ready),
                            Toast.LENGTH_SHORT).show();
                }
                calibrationTip.setVisibility(View.INVISIBLE);
                resultTip.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.INVISIBLE);
            }
        });
        okButton = (Button) findViewById(R.id.btn_ok_calibrate);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a service the completion command is skipped with no toast, yet the
                // result image still shows and the layout returns to idle.
                if (null != mWRBluetoothLeService) {
                    mWRBluetoothLeService.getCommands()
                            .completeCalibration();
                }
                resultTip.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.INVISIBLE);
            }
        });
        calibrationTip = (TextView) findViewById(R.id.text_tip);

        // judge the BLE connection status
        if (WRApplication.isConnected == false) {
            mCalibrationLayout.setEnabled(false);
            startButton.setEnabled(false);
            calibrationTip.setText(R.string.bluetooth_disconnect);
        } else {
            calibrationTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService and registerReceiver calls in onCreate; a receiver left
        // registered after destruction would leak the activity.
        unbindService(mServiceConnection);
        unregisterReceiver(mDevStatusReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs start with the shared connection flag on every return to the foreground,
        // overriding whatever enabled state the receiver last set.
        if (WRApplication.isConnected == false) {
            startButton.setEnabled(false);
        } else {
            startButton.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void registerDevReceiver() {
        // The filter lists the custom action strings that onReceive compares against; a new action
        // has to be added both here and there to take effect.
        IntentFilter intentFilter = new IntentFilter(
                BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("get_dev_calibration_ok");
        intentFilter.addAction("get_dev_calibration_fail");
        registerReceiver(mDevStatusReceiver, intentFilter);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_pose_calibration;
    }
}
