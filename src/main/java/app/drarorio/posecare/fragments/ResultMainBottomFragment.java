/*
 * Shows the day's pose chart and passes its score up to the host activity. onCreate builds a new
 * parser and stores it in the static analyseData, replacing any earlier one, and onCreateView
 * wires the parser's callbacks to the chart and to the host's days listener. onAttach requires the
 * host activity to implement all three listener interfaces. On resume a receiver starts waiting
 * for the database-complete broadcast, which runs analyzeRawData. When the chart posts
 * MSG_SCORE_CHANGED to the handler, the handler reads the chart's score and forwards it to the
 * host activity.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.fragments.base.BasePhilmFragment;
import app.drarorio.posecare.parser.DraroRioDatabaseParser;
import app.drarorio.posecare.view.actionsScheduleChart;

/**
 * Fragment used to show the pose chart and the score detail of the day.
 */
public class ResultMainBottomFragment extends BasePhilmFragment {

    private static final String TAG = "ResultMainBottomFrag";

    private BaseAdapter mBaseAdapter;

    /**
     * Set in onAttach from the host activity; refreshBluetoothLE is called through it in onResume.
     */
    private OnBLERefreshListener mOnBLERefreshListener;

    /**
     * Set in onAttach and called from the parser's days callback, so onAttach must run before the
     * parser calls back.
     */
    private OnUiDaysRefreshListener mOnUiDaysRefreshListener;

    /**
     * Set in onAttach and called by the handler each time the chart reports a score change.
     */
    private OnScoreRefreshListener mOnScoreRefreshListener;

    private ListView mListView_PoseRecords;

    private ArrayAdapter<String> mPoseAdapter;

    private LinearLayout icons;

    private ImageButton mImgRefresh;

    /**
     * The chart view from the layout; it receives the screen size, the handler and the parser's
     * reload calls.
     */
    private actionsScheduleChart mActionsScheduleChart;

    /*
    * The data analyser for the UI of the pose chart, which
    * processes the raw data from the database.
    * */
    public static DraroRioDatabaseParser analyseData;

    /* Whether the data from the device has not been requested yet. */
    private static boolean isFirstLoad = true;

    private final ArrayMap<MainController.SideMenuItem, Drawable> mIcons
            = new ArrayMap<MainController.SideMenuItem, Drawable>();

    /**
     * Last score read from the chart when MSG_SCORE_CHANGED arrived.
     */
    private int score;
    /**
     * The only message code the handler acts on; other codes fall through to the default branch.
     */
    public static final int MSG_SCORE_CHANGED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Each new fragment instance replaces the shared static parser, so other holders of
        // analyseData see the newest one.
        analyseData = new DraroRioDatabaseParser(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_pose_result_main_bottom, container, false);
        icons = (LinearLayout) view.findViewById(R.id.icons);
        icons.setVisibility(View.INVISIBLE);
        /* Custom chart, associate it with the UI refresh callback. */
        mActionsScheduleChart = (actionsScheduleChart) view.findViewById(R.id.detail_chart);
        mActionsScheduleChart.setFraps(60);

        /* Initialize the Metrics about the phone screen. It is different for every phone */
        DisplayMetrics dm = new DisplayMetrics();
        // Pixel size of the default display, handed to the chart so that it can scale its drawing
        // to this screen.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mActionsScheduleChart.initScreenScales(dm.widthPixels, dm.heightPixels);
        mActionsScheduleChart.setScalesQuantity(12);
        mActionsScheduleChart.setLimitationLineHeight(12);
        // Gives the chart the handler below, through which score changes reach the activity.
        mActionsScheduleChart.setHandler(handler);

        Log.d(TAG, "jdoe, the screen width is " + dm.widthPixels + ", the height is " + dm.heightPixels + " , ===================> ");
        /* Associate refresh UI callback which is defined in DraroRioDatabaseParser. */
        analyseData.setCallback(new DraroRioDatabaseParser.onReloadUiDataListener() {
            @Override
            public void reloadUiData() {
                mActionsScheduleChart.reloadUiData();
            }
        });
        analyseData.setDaysUiCallback(new DraroRioDatabaseParser.onRefreshDaysUiListener() {
            @Override
            public void refreshDaysUi() {
                // Relies on the activity assigned in onAttach, which the lifecycle runs before
                // onCreateView.
                mOnUiDaysRefreshListener.refreshUiDaysChart();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three casts share one try, so a failing cast throws a message that names only the
        // BLE listener, whichever interface is missing.
        try {
            mOnBLERefreshListener = (OnBLERefreshListener) activity;
            mOnScoreRefreshListener = (OnScoreRefreshListener) activity;
            mOnUiDaysRefreshListener = (OnUiDaysRefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "doesn't implement the mOnBLERefreshListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions come through one receiver; only the second one starts any work.
        IntentFilter filter = new IntentFilter("update_ui_date_ready");
        filter.addAction("ble_all_data_into_db_successed");

        /* Register the broadcast receiver for data processing */
        getActivity().registerReceiver(mReloadUiData, filter);

        BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth; the refresh is then skipped and
        // both flags keep their values.
        BluetoothAdapter btAdapter = btManager.getAdapter();

        /* If it is the first time into the application or device connecting in the dev page.
        * Must synchronize the database before do anything.
        * */
        if ((isFirstLoad || WRApplication.isDevPageConnect) && btAdapter != null) {
            // Both flags are cleared before the refresh, so the next onResume does not ask the
            // device again unless the dev page sets its flag.
            if (isFirstLoad) {
                isFirstLoad = false;
            }

            if (WRApplication.isDevPageConnect) {
                WRApplication.isDevPageConnect = false;
            }

            Log.e(TAG, "jdoe, onResume() refresh to require the param and data from the device ===========================> ");
            mOnBLERefreshListener.refreshBluetoothLE();
        }
    }

    private BroadcastReceiver mReloadUiData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "jdoe, mReloadUiData() action = " + action + " ======================>");

            if (action.equals("update_ui_date_ready")) {
                /*Does nothing.*/
            } else if (action.equals("ble_all_data_into_db_successed")) {
                Log.d(TAG, "jdoe, ALL_DATA_INTO_DB_SUCCESSED start to analyzeRawData() ======================>");
                // The raw records are now in the database, so the parser analyses them; its
                // callbacks then redraw the chart and the days UI.
                analyseData.analyzeRawData();
            }
        }
    };

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so handleMessage runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCORE_CHANGED:
                    // The score is read from the chart itself; the message only signals that it
                    // changed.
                    score = mActionsScheduleChart.getScore();
                    mOnScoreRefreshListener.scoreResultChanged(score);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "jdoe, onDestroy() =============> ");
        // Unregisters the receiver that onResume registered with the same activity.
        getActivity().unregisterReceiver(mReloadUiData);
    }

    /**
     * Callback interface to notify the RefreshData to do the refreshing.
     */
    public interface  OnBLERefreshListener{
        void refreshBluetoothLE();
    }

    public interface OnScoreRefreshListener {
        void scoreResultChanged(int score);
    }
    public interface OnUiDaysRefreshListener{
        void refreshUiDaysChart();
    }

    /**
     * Lets the host activity reach the chart directly.
     */
    public actionsScheduleChart getActionsScheduleChart() {
        return mActionsScheduleChart;
    }
}
