/*
 * Shows the score as a number and a circle, the Bluetooth connection state and the device battery
 * level. onCreateView fills the status text from the flags in WRApplication and makes a tap on the
 * score ask the host activity for a Bluetooth refresh. The battery is read from the host's BLE
 * service each time the fragment resumes while connected, and when the parameter-data broadcast
 * arrives; the receiver stays registered only between onResume and onPause. Other code pushes new
 * scores in through setScore, after onCreateView has found the views.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.drarorio.posecare.BasePhilmActivity;
import app.drarorio.posecare.PosesShowHomePageActivity;
import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.model.PhilmUserProfile;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.view.BatteryImageView;
import app.drarorio.posecare.view.CircleScoreView;

/**
 * Fragment that shows the score circle, the connection status and the device battery.
 */
public class ResultMainTopFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ResultMainTopFragment";
    private static final float CHECKIN_BACKDROP_DARKEN = 0.65f;

    private BasePhilmActivity mActivity;

    private PhilmUserProfile mUserProfile;

    private TextView mUsernameTextView;

    private TextView mFullnameTextView;

    private ImageView mAvatarImageView;

    private TextView mCheckinTitleTextView;

    private View mProfileLayout;

    private View mAddAccountLayout;

    private View mCheckinLayout;

    private WRBluetoothLeService mBleService;

    private BluetoothManager mBTManager;

    private BluetoothAdapter mBTAdapter;

    private TextView mConnectStatus;

    private ListView mListView;

    private int mScore;

    private MainController.MainControllerUiCallbacks mCallbacks;

    private MainController.SideMenuItem[] mSideMenuItems;

    private final ArrayMap<MainController.SideMenuItem, Drawable> mIcons
            = new ArrayMap<MainController.SideMenuItem, Drawable>();

    private LightingColorFilter mColorFilter;

    BatteryImageView batteryIcon;
    Bitmap bm = null;
    Canvas canvas = null;
    CircleScoreView circle;
    TextView score;
    TextView scoreTitle;
    /**
     * Last battery percentage, from 0 to 100 once drawBattery has run; the icon only shows it
     * after drawBattery.
     */
    int battery = 90;

    /**
     * Redraws the battery when the device parameters have been stored in the database, because the
     * battery value arrives with them.
     */
    private BroadcastReceiver mBleDevStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "jdoe, action = " + action + " ======================>");
            if (action.equals("ble_param_data_into_db_successed")) {
                Log.d(TAG, "jdoe, receive ACTION_PARA_INTO_DB_SUCCESSED , "
                        + "and try to display the battery ==========================>");
                drawBattery();
            }
        }
    };

    private void drawBattery() {
        // The service is fetched from the activity only once and then kept; the cast needs the
        // host to be a PosesShowHomePageActivity.
        if (mBleService == null) {
            mBleService = ((PosesShowHomePageActivity) getActivity()).getBleService();
        }

        // With no service or no device info yet, the icon shows 0 instead of a stale value.
        if (mBleService != null && mBleService.getDeviceInfo() != null) {
            battery = mBleService.getDeviceInfo().mDevBattery;
        } else {
            battery = 0;
        }

        Log.i(TAG, "jdoe, battery = " + battery + " =============> ");
        // Only the upper end is clamped: a reported 120 is drawn as 100, while values below 0 pass
        // through unchanged.
        if (battery > 100) {
            battery = 100;
        }
        batteryIcon.setBattery(battery);
        // invalidate makes the view redraw with the new level.
        batteryIcon.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_pose_result_main_top, container, false);

        mConnectStatus = (TextView) v.findViewById(R.id.connect_status);
        circle = (CircleScoreView) v.findViewById(R.id.score_circle);
        score = (TextView) v.findViewById(R.id.score_figure);

        // Only the scanning and connected states are set here. Otherwise the text stays as the
        // layout defines it.
        if (WRApplication.isScanning) {
            mConnectStatus.setText(R.string.bluetooth_scanning);
        } else if (WRApplication.isConnected) {
            mConnectStatus.setText(R.string.bluetooth_connected);
        }

        // Shows 0 until setScore gives a real value.
        score.setText("0");
        score.setTypeface(Typeface.DEFAULT_BOLD);

        // A tap on the score starts a fresh read from the device through the host activity.
        score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PosesShowHomePageActivity) getActivity()).refreshBluetoothLE();
            }
        });

        batteryIcon = (BatteryImageView) v.findViewById(R.id.img_battery);

        return v;
    }

    private MainController getController() {
        return WRApplication.from(getActivity()).getMainController();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BasePhilmActivity.
        mActivity = (BasePhilmActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are only handled while the
        // fragment is in the foreground.
        final IntentFilter intentFilter = new IntentFilter("ble_param_data_into_db_successed");

        getActivity().registerReceiver(mBleDevStatusReceiver, intentFilter);

        // When not connected the icon keeps whatever level it last drew.
        if (WRApplication.isConnected) {
            drawBattery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mBleDevStatusReceiver);
    }


    /**
     * A score of -1 means there is no score: setScore(-1) shows "0" and an empty circle, while
     * setScore(85) shows "85" and fills the circle to 85. The views are found in onCreateView, so
     * this may only be called after that.
     */
    public void setScore(int score) {
        this.mScore = score;
        if (mScore == -1) {
            this.score.setText("0");
            circle.setScore(0);
        } else {
            this.score.setText("" + mScore);
            circle.setScore(mScore);
        }
        // CircleScoreView.animationFrame is static, so this reset affects every CircleScoreView.
        CircleScoreView.animationFrame = 0;
        // Both views are invalidated so the text and the circle redraw together.
        this.score.invalidate();
        circle.invalidate();
    }
}
