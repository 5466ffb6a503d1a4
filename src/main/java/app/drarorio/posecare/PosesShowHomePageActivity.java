/*
 * Runs the app's main screen: a three-page swipe view with the posture chart on the middle page, a
 * toolbar, and a connection label fed by a bound Bluetooth LE service. onCreate measures the
 * screen, builds the pager, records the app version for this phone, starts a background read of
 * stored detail and day rows into the shared WRApplication caches, and starts and binds
 * WRBluetoothLeService. Fragment callbacks drive scanning, connecting and data download through
 * that service. Two broadcast receivers, registered in onResume and removed in onPause, turn the
 * service's progress and failure broadcasts into a progress dialog, toasts and label updates. Much
 * of the state lives in static WRApplication fields that the service and fragments also read and
 * write.
 */
package app.drarorio.posecare;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.adapters.LeDeviceListAdapter;
import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.fragments.PoseAnlsDaysFragment;
import app.drarorio.posecare.fragments.PoseOutLineFragment;
import app.drarorio.posecare.fragments.ResultMainBottomFragment;
import app.drarorio.posecare.fragments.ResultMainTopFragment;
import app.drarorio.posecare.fragments.WindowDetailFragment;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.network.updatesw.DownloadManager;
import app.drarorio.posecare.provider.WearingDeviceContentProvider;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.SQLiteUtil;
import app.drarorio.posecare.util.UICache;
import app.drarorio.posecare.util.UiDaysCache;
import app.drarorio.posecare.view.actionsScheduleChart;
import app.drarorio.posecare.view.drarorioViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The main home page activity.
 */

public class PosesShowHomePageActivity extends BasePhilmActivity
        implements MainController.MainUi,
                    ResultMainBottomFragment.OnBLERefreshListener,
                    ResultMainBottomFragment.OnScoreRefreshListener,
                    ResultMainBottomFragment.OnUiDaysRefreshListener,
                    PoseOutLineFragment.OnOutLineFragmentInteractionListener,
                    PoseAnlsDaysFragment.OnADetailFragmentInteractionListener,
                    WindowDetailFragment.OnWinFragmentInteractionListener,
                    LeDeviceListAdapter.BluetoothLeDevicePair {
    private static final String     TAG = "PosesHomePage";
    /**
     * Counts calls to refreshBluetoothLE that found the service still unbound; the finish check in
     * that method compares it with 10.
     */
    private int     mBindRetries = 0;

    private static final String BLE_UUID="0000ff00-0000-1000-8000-00805f9b34fb";
    /**
     * Parsed once from BLE_UUID; in this class its only use is the serviceUuids array.
     */
    private static final UUID UUID_DRARORIO_SERVICE = UUID.fromString(BLE_UUID);
    /**
     * Request code passed to startActivityForResult for the enable-Bluetooth prompt;
     * onActivityResult matches it before starting a scan.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * True between scanLeDevice(true) and scanLeDevice(false). It keeps refreshBluetoothLE and
     * onActivityResult from starting a second scan, and it tells onPause and onDestroy whether a
     * scan must be stopped; WRApplication.isScanning is set alongside it for refreshUI.
     */
    private boolean mScanning = false;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity. It runs
     * every delayed task here (scan stop, reconnect, bind retry, back-press reset) and delivers
     * the database observer's callbacks.
     */
    private Handler mHandler;
    private UUID [] serviceUuids = new UUID[]{UUID_DRARORIO_SERVICE};

    private static final String TEST_MODE = "drarorio_test_mode";
    /**
     * Preference key for the MAC of the device to connect to; onCreate reads it into
     * WRApplication.existDevMac with an empty default.
     */
    private static final String BLE_MAC_ID = "drarorio_device_mac";
    /**
     * Preference key under which onCreate stores APP_VERSION on each launch; setAppVersion writes
     * the same string to the phone settings table.
     */
    private static final String APP_VER = "drarorio_device_ver";
    private static final String APP_VERSION = "Ver 1.2";

    private static final int MSG_DEVICE_SETTINGS_CHANGED = 0;
    private static final int MSG_DEVICE_DETAILRECORD_CHANGED = 1;
    private static final int MSG_DEVICE_DAYSRECORD_CHANGED = 2;

    /**
     * Screen size in pixels, read in onCreate from the default display; the same Point is handed
     * to the pager.
     */
    private int phoneHeight = 0;
    private int phoneWidth = 0;

    /**
     * The single progress dialog for an auto download. showProgressDialog replaces it, and
     * cancelProgressDialog sets it back to null after dismissing it.
     */
    private ProgressDialog mLoadingDialog = null;
    /**
     * Built in the constructor so it can take mHandler; registered on the provider URIs in
     * onCreate and removed in onDestroy.
     */
    private WRDatabaseObserver mWRDatabaseObserver;
    private ContentResolver mContentResolver;
    private Context         mContext;

    /**
     * Chart in the bottom fragment, looked up lazily by the pager listener on the first drag away
     * from page 1. Until then, the animation toggles in onResume and onPause are skipped.
     */
    actionsScheduleChart    mActionsScheduleChart;
    /**
     * Set in handleIntent from the system BluetoothManager. refreshBluetoothLE checks it for null,
     * while scanLeDevice calls it directly.
     */
    private BluetoothAdapter    mBTAdapter;
    private BluetoothManager    mBTManager;
    /**
     * Bound service instance, set in onServiceConnected and cleared on disconnect and in
     * onDestroy. Code that can run before binding tests it for null.
     */
    private WRBluetoothLeService mWRBluetoothLeService;
    /**
     * Looked up again by tag on each scoreResultChanged call rather than kept from creation.
     */
    private ResultMainTopFragment mTopFragment;

    private HomeVPagerFragmentPagerAdapter mHomeVPagerFragmentPagerAdapter;
    /**
     * Left, middle and right page fragments in pager order. The adapter reads this same list, and
     * other methods cast getItem(0) and getItem(2) back to their concrete types.
     */
    private ArrayList<Fragment> mHomeScreenFragmentsArray;
    private ViewGroup mDotsContainer;
    /**
     * One indicator per page, index-aligned with the pages; built by setDots and restyled by the
     * page listener.
     */
    private ArrayList<ImageView> mDots;
    private drarorioViewPager mViewPager;
    /**
     * Toolbar title, changed by the page listener to match the selected page.
     */
    private TextView page_title;
    /**
     * Toolbar icon that forwards clicks to the main controller's settings handler.
     */
    private ImageView menuSwitch;

    private Toolbar toolbar;

    /**
     * These values are compared directly with WRBluetoothLeService.getConnectionState(), so they
     * take the values the service reports.
     */
    private static final int STATE_DISCONNECTED = WRBluetoothLeService.STATE_DISCONNECTED;
    private static final int STATE_CONNECTING = WRBluetoothLeService.STATE_CONNECTING;
    private static final int STATE_CONNECTED = WRBluetoothLeService.STATE_CONNECTED;

    /**
     * Status label inside the Top_Fragment view. The GATT receiver or scanLeDevice caches it on
     * first lookup, and refreshUI does nothing while it is null.
     */
    TextView connectionStatus;
    /**
     * Kept so onDestroy can stop the same service that onCreate started and bound.
     */
    private Intent gattServiceIntent;

    /**
     * Turns the service's transport and storage broadcasts into UI feedback. Several actions clear
     * WRApplication.isDownloading so that refreshBluetoothLE will allow another download; the
     * start, finish and failure actions open or close the progress dialog.
     */
    private BroadcastReceiver mBleDataBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "haoran, action = " + action + " 1 ======================>");
            if (action.equals("ble_data_outtime")) {
                WRApplication.isDownloading = false;
                cancelProgressDialog();
                Toast.makeText(mContext, R.string.ble_timeout_toast, Toast.LENGTH_SHORT).show();
            } else if (action.equals("ble_data_dropped")) {
                WRApplication.isDownloading = false;
                cancelProgressDialog();
                Toast.makeText(mContext, R.string.ble_transport_failed_toast, Toast.LENGTH_SHORT).show();
            } else if (action.equals("ble_pose_data_into_db_successed")) {
                // Success only clears the busy flag; the dialog stays open until one of the
                // update_ui actions arrives and closes it.
                WRApplication.isDownloading = false;
            } else if (action.equals("ble_pose_data_into_db_failed")) {
                WRApplication.isDownloading = false;
                Toast.makeText(mContext, R.string.ble_save_failed_toast, Toast.LENGTH_SHORT).show();
            } else if (action.equals("ble_data_transport_failed")) {
                // A transport failure only shows a toast; the busy flag and the dialog are left as
                // they are.
                Toast.makeText(mContext, R.string.ble_transport_failed_toast, Toast.LENGTH_SHORT).show();
            } else if (action.equals("ble_all_data_into_db_failed")) {
                Log.d(TAG, "haoran, ALL_DATA_INTO_DB_FAILED dismiss the dialog ========> ");
                cancelProgressDialog();
            } else if (action.equals("update_ui_date_ready")
                    || action.equals("update_ui_date_null")) {
                Log.d(TAG, "haoran, BRD_UPDATE_UI_DATA_READY or BRD_RAW_DATA_NONE" +
                        " dismiss the dialog ========> ");
                // An empty sync after a device change still rereads the database. getUiDataFrmDB
                // treats devChanged as a reason to refresh the charts even when no detail rows
                // exist, and then clears the flag.
                if (action.equals("update_ui_date_null") && WRApplication.devChanged) {
                    getUiDataFrmDB();
                }
                Toast.makeText(mContext, R.string.sync_success_tip, Toast.LENGTH_SHORT).show();
                cancelProgressDialog();
            } else if (action.equals("broadcast_start_auto_flow")) {
                Log.d(TAG, "haoran, BRD_START_AUTO_FLOW create the auto-flow progress dialog" +
                        " ========> ");
                showProgressDialog();
            } else if (action.equals("broadcast_time_auto_flow")) {
                // reConnectionTime is a small counter shared with cancelProgressDialog. At 0 no
                // retry is running; at 1 a retry has just started and the next dismiss request
                // must be absorbed; at 2 that request has been absorbed. A first parameter timeout
                // therefore retries once, and a timeout while the counter is nonzero gives up.
                if (WRApplication.reConnectionTime == 0) {
                    Log.d(TAG, "haoran, BRD_AUTO_FLOW_PARA_TIMEOUT re-connect the device" +
                            " ========> ");
                    // Trace: a timeout arrives at 0, the counter becomes 1, the service
                    // disconnects, and after 3 s it reconnects to the stored MAC. A cancel request
                    // in between only raises the counter to 2, so the dialog stays up; the 10 s
                    // check then closes it if WRApplication.isConnected is still false.
                    WRApplication.reConnectionTime ++;
                    mWRBluetoothLeService.disconnect();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWRBluetoothLeService.connect(WRApplication.existDevMac);
                        }
                    }, 3000);
                    // if the device is still not connected after 10 seconds, cancel / dismiss the dialog;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!WRApplication.isConnected) {
                                cancelProgressDialog();
                            }
                        }
                    }, 10000);
                } else {
                    Log.d(TAG, "haoran, BRD_AUTO_FLOW_PARA_TIMEOUT dismiss the dialog" +
                            " ========> ");
                    // The counter is reset before cancelProgressDialog so that its first branch
                    // runs and the dialog is actually dismissed.
                    WRApplication.reConnectionTime = 0;
                    cancelProgressDialog();
                }
            } else if (action.equals("broadcast_invalid_device")) {
                Log.d(TAG, "haoran, BRD_INVALID_DEVICE dismiss the dialog" +
                        " ========> ");
                cancelProgressDialog();
            }
        }
    };

    /**
     * Updates the status label and shows a toast on the service's connect and disconnect
     * broadcasts. The other actions in its filter also reach it but match no branch.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // The status label is looked up again on each connect and disconnect and cached.
                // refreshUI uses the cached view. This needs a fragment tagged "Top_Fragment"
                // whose view has been created.
                connectionStatus = (TextView) getSupportFragmentManager()
                        .findFragmentByTag("Top_Fragment")
                        .getView()
                        .findViewById(R.id.connect_status);
                connectionStatus.setText(R.string.bluetooth_connected);
                Toast.makeText(mContext, "BLE connected!", Toast.LENGTH_SHORT).show();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Toast.makeText(mContext, "BLE disconnected!", Toast.LENGTH_SHORT).show();
                // A lost link ends any download in progress, so the dialog is closed here; during
                // a reconnect attempt, cancelProgressDialog only advances the counter instead.
                cancelProgressDialog();
                connectionStatus = (TextView) getSupportFragmentManager()
                        .findFragmentByTag("Top_Fragment")
                        .getView()
                        .findViewById(R.id.connect_status);
                connectionStatus.setText(R.string.bluetooth_disconnect);
            }
        }
    };


    /**
     * Links the bound service to this activity. On connect it keeps the service and initializes
     * it, finishing the activity if that fails; on an unexpected disconnect it drops the reference
     * so the null checks elsewhere see it.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service).getService();
            Log.e(TAG,"haoran service has binded =======================>");
            if (!mWRBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mWRBluetoothLeService = null;
        }
    };

    /**
     * Order matters: the observer's constructor passes mHandler to ContentObserver, so mHandler
     * must be assigned first, or the observer would receive null.
     */
    public PosesShowHomePageActivity(){
        // handleMessage recognises no message codes, so every message goes to the default
        // handling; this handler is used through postDelayed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }
                super.handleMessage(msg);
            }
        };
        mWRDatabaseObserver = new WRDatabaseObserver();
    }

    /**
     * Lets fragments reach the bound service; it returns null until onServiceConnected has run and
     * again after onDestroy.
     */
    public WRBluetoothLeService getBleService()
    {
        return mWRBluetoothLeService;
    }

    private boolean isForbiddenScroll = false;
    boolean isExitPoseCareApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "haoran, onCreate() ============> ");

        // A non-null bundle means the system is recreating the activity. Instead of restoring, the
        // process is killed so the app starts over; onSaveInstanceState here writes nothing.
        if (savedInstanceState != null)
            android.os.Process.killProcess(android.os.Process.myPid());

        initialToolbar();

        mContext = this;

        // set the density ratio and the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels per density-independent pixel; for example, 480 dpi gives 3.0. setLimitationLines
        // divides by this value, so it must be set before that call.
        WRApplication.screen_Density_Coefficient = displayMetrics.densityDpi / 160f;
        WRApplication.screenWidth = displayMetrics.widthPixels;
        this.getWindow().setBackgroundDrawableResource(R.color.text5_color);
        // Needs screenWidth and the density coefficient set just above.
        setLimitationLines();
        Log.e(TAG,"haoran,current densityDpi = " + displayMetrics.densityDpi + " ===================> ");

        mViewPager = (drarorioViewPager) findViewById(R.id.pose_trace_screen);
        mDotsContainer = (ViewGroup) findViewById(R.id.spotscontainer);

        // acquire the screen Height
        WindowManager wm = this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        phoneHeight = point.y;
        phoneWidth = point.x;
        mViewPager.setScreenPixel(point);


        //Array list which stores three Fragments
        mHomeScreenFragmentsArray = new ArrayList<>();

        Fragment fm_Left = WindowDetailFragment.newInstance(null, null);
        Fragment fm_Middle = PoseOutLineFragment.newInstance(null, null);
        Fragment fm_Right = PoseAnlsDaysFragment.newInstance(null, null);

        mHomeScreenFragmentsArray.add(fm_Left);
        mHomeScreenFragmentsArray.add(fm_Middle);
        mHomeScreenFragmentsArray.add(fm_Right);

        mHomeVPagerFragmentPagerAdapter = new HomeVPagerFragmentPagerAdapter(getSupportFragmentManager());
        mHomeVPagerFragmentPagerAdapter.setFragmentArrayList(mHomeScreenFragmentsArray);

        // With three pages, a limit of 2 keeps every page attached from any position, so the
        // fragments reached through the adapter stay created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mHomeVPagerFragmentPagerAdapter);

        // Opens on the middle page; setDots marks dot 1 as focused to match.
        mViewPager.setCurrentItem(1);
        setDots();
        // Set after setDots, because the listener indexes mDots.
        mViewPager.setOnPageChangeListener(new PosePagerChangeListener());

        // acquire the BLE MAC ID
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // existDevMac must be set before getUiDataFrmDB starts its thread, because both queries
        // there filter on it.
        WRApplication.existDevMac = sharedPreferences.getString(BLE_MAC_ID, "");

        // store the app version locally, then write/update the current phone bluetooth MAC
        // and app version into the phone settings DB
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APP_VER, APP_VERSION);
        editor.apply();

        // Inserts or updates this phone's row in the phone settings table, keyed by the phone's
        // Bluetooth address.
        setAppVersion(APP_VERSION);
        Log.e(TAG,"haoran the existDevMac is " + WRApplication.existDevMac + " ========================>");

        // initial resources and components
        getUiDataFrmDB();

        // start and bind the bluetooth service with this Activity
        gattServiceIntent = new Intent(this, WRBluetoothLeService.class);
        // Starting the service as well as binding it keeps it running independently of the
        // binding; onDestroy undoes both.
        startService(gattServiceIntent);
        // Binding completes later, in onServiceConnected, so the service reference stays null for
        // a while; refreshBluetoothLE retries during that window.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        mContentResolver = getContentResolver();
        // Needs mContentResolver, which is assigned on the previous line.
        registerDBObserver();

        // Creates a DownloadManager for this activity and asks it to check for a newer app
        // version.
        chkUpdate();
    }

    /**
     * Installs the toolbar as the action bar and wires its two controls: the navigation icon moves
     * the pager to page 2, and the menu icon calls the main controller's settings handler.
     */
    private void initialToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.icn_curve);
        getSupportActionBar().setHomeButtonEnabled(true);

        WRApplication.toolbarHeight = toolbar.getHeight();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mViewPager, which onCreate assigns after this method returns; a click can
                // only arrive later, so the field is set by then.
                mViewPager.setCurrentItem(2, true);
            }
        });

        page_title = (TextView) findViewById(R.id.app_name);
        menuSwitch = (ImageView) findViewById(R.id.menu_switch);
        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainController().onSettingsMenuPressed();
            }
        });
    }

    /**
     * Chooses the x coordinate, in dp, that actionsScheduleChart uses for its limit lines. For
     * each known width W the constant is 0.8 W, so the result is (W - 0.8 W) / 2 = 0.1 W in
     * pixels, divided by the density coefficient.
     */
    private void setLimitationLines() {
        if (WRApplication.screenWidth == 720) {
            Log.d(TAG, "haoran, screenWidth == " + WRApplication.screenWidth + " =============>");
            // Integer arithmetic runs first, then float division: 576 * 144 = 82944, / 576 = 144,
            // / 2 = 72 px; at 320 dpi (coefficient 2.0) that gives 36.
            float defaultDip_720 = (576*(WRApplication.screenWidth - 576)/576/2) / WRApplication.screen_Density_Coefficient;
            actionsScheduleChart.setLimitationLineCoordinate((int) defaultDip_720);
        } else if (WRApplication.screenWidth == 1080) {
            Log.d(TAG, "haoran, screenWidth == " + WRApplication.screenWidth + " =============>");
            // For 1080 px: 864 * 216 / 864 / 2 = 108 px; at 480 dpi (coefficient 3.0) that gives
            // 36.
            float defaultDip_1080 = (864*(WRApplication.screenWidth - 864)/864/2) / WRApplication.screen_Density_Coefficient;
            actionsScheduleChart.setLimitationLineCoordinate((int) defaultDip_1080);
        } else if (WRApplication.screenWidth == 1440) {
            Log.d(TAG, "haoran, screenWidth == " + WRApplication.screenWidth + " =============>");
            // For 1440 px: 1152 * 288 / 1152 / 2 = 144 px; at 640 dpi (coefficient 4.0) that gives
            // 36.
            float defaultDip_1440 = (1152*(WRApplication.screenWidth - 1152)/1152/2) / WRApplication.screen_Density_Coefficient;
            actionsScheduleChart.setLimitationLineCoordinate((int) defaultDip_1440);
        } else {
            Log.d(TAG, "haoran, screenWidth == " + WRApplication.screenWidth + " =============>");
            // Any other width uses a fixed value of 20.
            actionsScheduleChart.setLimitationLineCoordinate(20);
        }
    }
    /**
     * Writes 100 synthetic raw-data rows in one bulkInsert and logs the elapsed milliseconds. Row
     * i gets mac_id equal to i as text and the value i in every count column.
     */
    private void testDBInsert () {
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues cvs[] = new ContentValues[100];

        long startTime = System.currentTimeMillis();
        for (int i = 0; i < 100; i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mac_id", "" + i);
            contentValues.put("start_time", "" + (20160412 + i));
            contentValues.put("err_f_lean_qty", i);
            contentValues.put("err_f_slean_qty", i);
            contentValues.put("err_f_glean_qty", i);
            contentValues.put("err_b_lean_qty", i);
            contentValues.put("err_b_slean_qty", i);
            contentValues.put("err_b_glean_qty", i);
            contentValues.put("err_l_lean_qty", i);
            contentValues.put("err_l_slean_qty", i);
            contentValues.put("err_l_glean_qty", i);
            contentValues.put("err_r_lean_qty", i);
            contentValues.put("err_r_slean_qty", i);
            contentValues.put("err_r_glean_qty", i);
            contentValues.put("last_err", i);
            contentValues.put("correct_qty", i);
            cvs[i] = contentValues;
        }
        contentResolver.bulkInsert(SQLiteUtil.DEV_RAW_DATA_URI, cvs);
        startTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, "haoran, the write time is " + startTime + " =============> ");
    }

    /**
     * Reads the stored detail and day rows on a new thread, then asks the bottom chart and the
     * day-analysis page to redraw. The results go into WRApplication.uiCache and
     * UiDaysCache.daysInfoArray, which those views read.
     */
    private void getUiDataFrmDB() {
        // a separated thread to read the data from the database
        Runnable runnableGetAllData = new Runnable() {
            @Override
            public void run() {
                WRApplication.uiCache = getUiData();
                getUiDaysData(UiDaysCache.daysInfoArray);
                // There is nothing to draw when there are no detail rows and no device change.
                // Otherwise the refresh runs, including the case of a null cache after a device
                // change.
                if ( WRApplication.uiCache == null && !WRApplication.devChanged){
                    Log.i(TAG, "haoran, ui data in ui db is null =================>");
                } else {
                    // there is some pose records in the dev db and get the ui records into cache,
                    // then we can draw the home page ui chart
                    WRApplication.devChanged = false;
                    try {
                        // Waits one second before touching the fragments; the sleep runs on this
                        // worker thread, not on the UI thread.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Log.e(TAG, "haoran, sleep is error ===========> ");
                    }
                    ResultMainBottomFragment rmf = (ResultMainBottomFragment) getSupportFragmentManager()
                            .findFragmentByTag("Bottom_Fragment");
                    if (rmf != null) {
                        actionsScheduleChart as = rmf.getActionsScheduleChart();
                        if (as != null) {
                            as.reloadUiData();
                        } else {
                            Log.e(TAG, "haoran, the actionsScheduleChart is null ====================>");
                        }
                    } else {
                        Log.e(TAG, "haoran, the ResultMainBottomFragment or ui data is null ====================>");
                    }

                    // The adapter returns the instance stored in mHomeScreenFragmentsArray, so
                    // this is the same day-analysis fragment that the pager shows.
                    PoseAnlsDaysFragment pdf = (PoseAnlsDaysFragment) ((HomeVPagerFragmentPagerAdapter) mViewPager.getAdapter()).getItem(2);
                    if (pdf != null) {
                        Log.d(TAG, "haoran, getUiDataFrmDB thread try to refresh the pdf ====================>");
                        pdf.refreshView();
                    } else {
                        Log.e(TAG, "haoran, the ResultMainBottomFragment is null ====================>");
                    }
                }
            }
        };

        Thread thread = new Thread(runnableGetAllData);
        thread.start();
    }

    /**
     * Builds the chart cache in two queries: the first finds the last detail row for the current
     * device to fix a cutoff, and the second loads every row for that device that starts after the
     * cutoff. Returns null when either query fails or finds no rows.
     */
    private UICache getUiData(){
        ContentResolver cr;
        Cursor cursor;
        UICache uiCache;

        String[] columns = new String[] {
                "start_time",
                "durable_time",
                "serious_level",
                "startX",
                "endX"
        } ;
        // The MAC is put into the selection as a quoted literal; no selection arguments are used.
        String where = "mac_id" + "=" + "'" + WRApplication.existDevMac + "'";

        cr = mContext.getContentResolver();
        // No sort order is given, so the first and last rows follow the provider's default
        // ordering.
        cursor = cr.query(SQLiteUtil.DEV_DETAIL_URI, columns, where, null, null);
        if (cursor == null) {
            Log.e(TAG, "haoran, there is something wrong when get the UI data ================>");
            return null;
        } else if (!cursor.moveToNext()) {
            Log.i(TAG, "haoran , there is not any data in the ui database ==================>");
            cursor.close();
            return null;
        } else {
            cursor.moveToLast();   //将光标移动到最后一条数据
            // get the measure start time of the last record
            String strTimeOfLastRecord = cursor.getString(
                    cursor.getColumnIndex("start_time"));
            // The start time plus the duration, passed through AppUtils, gives the end of the last
            // record. That end time, with an offset of -30 passed to getNearlyDate, gives the
            // cutoff.
            int durable = cursor.getInt(
                    cursor.getColumnIndex("durable_time"));
            // 修改成实际的记录结束时间
            strTimeOfLastRecord = AppUtils.getSimpleRecordEndTime(strTimeOfLastRecord, durable);

            // get the limit date
            String strLimitDate = AppUtils.getNearlyDate(strTimeOfLastRecord, -30);
            cursor.close();

            // get the rows of this device started after the limit date;
            where = "mac_id"
                    + "="
                    + "'" + WRApplication.existDevMac
                    + "'"
                    + " AND "
                    + "start_time"
                    + " > "
                    + "'"
                    + strLimitDate
                    + "'" ;

            // start_time is compared with the cutoff as text, so both must use the same sortable
            // format for "greater than" to mean "later".
            cursor = cr.query(SQLiteUtil.DEV_DETAIL_URI, columns, where, null, null);

            if (cursor == null) {
                Log.e(TAG, "haoran, the cursor is null when try to get ui data ===========> ");
                return null;
            } else {
                int data_quantity = cursor.getCount();
                Log.i(TAG, "haoran, getUiData() strLimitDate = " + strLimitDate + ", and the quantity of UI poseData = "
                        + data_quantity
                        + " ===========================>");

                if (data_quantity == 0) {
                    Log.e(TAG, "haoran, there is not any data when try to get the UI data ================>");
                    cursor.close();
                    return null;
                } else {
                    int i = 0;
                    int index_StartTime = cursor.getColumnIndex("start_time");
                    int index_DurableTime = cursor.getColumnIndex("durable_time");
                    int index_SeriousLevel = cursor.getColumnIndex("serious_level");
                    int index_StartX = cursor.getColumnIndex("startX");
                    int index_EndX = cursor.getColumnIndex("endX");
                    // The arrays are sized from getCount, and the loop fills one slot per row, so
                    // i ends equal to data_quantity.
                    uiCache = new UICache(data_quantity);
                    cursor.moveToFirst();
                    // using a do loop rather than while loop, must know that while loop run after moveToNext() !!!
                    do {
                        uiCache.startTimes[i] = cursor.getString(index_StartTime);
                        uiCache.durableTimes[i] = cursor.getInt(index_DurableTime);
                        uiCache.errorTypes[i] = cursor.getInt(index_SeriousLevel);
                        uiCache.startX[i] = cursor.getFloat(index_StartX);
                        uiCache.endX[i] = cursor.getFloat(index_EndX);
                        Log.d(TAG, "haoran, PoseHomePage uiCache.startX[" + i + "] = " + uiCache.startX[i] + " ========================>");
                        i++;
                    }while (cursor.moveToNext());
                    Log.i(TAG, "haoran, the quantity of UI poseData = " + data_quantity + "; i = " + i + " ===========================>");
                    cursor.close();
                    return uiCache;
                }
            }
        }
    }

    /**
     * This replaces daysInfoArray with the rows for the current device. If the query fails, the
     * list is left unchanged.
     */
    private void getUiDaysData(ArrayList<UiDaysCache.UiSingleDayInfo> daysInfoArray) {
        ContentResolver cr;
        Cursor cursor;

        cr = this.getContentResolver();

        String[] columns = new String[] {
                "date",
                "score",
                "conclusion",
                "total_time",
                "err_quantity",
                "err_time",
                "err_freq",
                "err_level",
                "err_f_lean_qty",
                "err_f_lean_time",
                "err_b_lean_qty",
                "err_b_lean_time",
                "err_l_lean_qty",
                "err_l_lean_time",
                "err_r_lean_qty",
                "err_r_lean_time"
        };

        // The selection filters only on the current device MAC, so every date row for that device
        // is returned.
        String where = "mac_id" + "=" + "'" + WRApplication.existDevMac + "'";

        cursor = cr.query(SQLiteUtil.DEV_DATES_URI, columns, where, null, null);

        if (cursor != null) {
            daysInfoArray.clear();
            // Adds one UiSingleDayInfo per row in cursor order; each column index is looked up by
            // name on every row.
            while (cursor.moveToNext()) {
                UiDaysCache.UiSingleDayInfo singleDayInfo = new UiDaysCache.UiSingleDayInfo();
                singleDayInfo.date = cursor.getString(cursor.getColumnIndex("date"));
                singleDayInfo.score = cursor.getInt(cursor.getColumnIndex("score"));
                singleDayInfo.conclusion = cursor.getString(cursor.getColumnIndex("conclusion"));
                singleDayInfo.wearTime = cursor.getInt(cursor.getColumnIndex("total_time"));
                singleDayInfo.allErrQuantity = cursor.getInt(cursor.getColumnIndex("err_quantity"));
                singleDayInfo.allErrTime = cursor.getInt(cursor.getColumnIndex("err_time"));
                singleDayInfo.errFrequency = cursor.getInt(cursor.getColumnIndex("err_freq"));
                singleDayInfo.errLevel = cursor.getInt(cursor.getColumnIndex("err_level"));

                singleDayInfo.errFrontQty = cursor.getInt(cursor.getColumnIndex("err_f_lean_qty"));
                singleDayInfo.errFrontTime = cursor.getInt(cursor.getColumnIndex("err_f_lean_time"));
                singleDayInfo.errBackQty = cursor.getInt(cursor.getColumnIndex("err_b_lean_qty"));
                singleDayInfo.errBackTime = cursor.getInt(cursor.getColumnIndex("err_b_lean_time"));
                singleDayInfo.errLeftQty = cursor.getInt(cursor.getColumnIndex("err_l_lean_qty"));
                singleDayInfo.errLeftTime = cursor.getInt(cursor.getColumnIndex("err_l_lean_time"));
                singleDayInfo.errRightQty = cursor.getInt(cursor.getColumnIndex("err_r_lean_qty"));
                singleDayInfo.errRightTime = cursor.getInt(cursor.getColumnIndex("err_r_lean_time"));

                daysInfoArray.add(singleDayInfo);
            }
            cursor.close();

        } else {
                Log.e(TAG, "haoran, the cursor in getUiDaysData() is null ========================> ");
        }
    }

    private void chkUpdate(){
        DownloadManager dm = new DownloadManager(this, false);
        Log.d(TAG,"haoran, chkUpdate() start to check the new version =========> ");
        dm.checkDownload();
    }

    /**
     * Adds one indicator view per page to mDotsContainer. Every dot after the first gets a 10 px
     * left margin, and dot 1 is marked focused to match the initial page.
     */
    private void setDots() {
        // With no pages, only an error is logged and mDots is not created.
        if (mHomeScreenFragmentsArray.size() == 0)
            Log.e(TAG,"haoran ============> has not pic.");

        else {
            mDots = new ArrayList<>();
            for (int i = 0; i < mHomeScreenFragmentsArray.size(); i++) {
                LinearLayout.LayoutParams margin =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0)
                    margin.setMargins(10, 0, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup
                        .LayoutParams(15, 15));

                mDots.add(imageView);
                if (i == 1) {
                    mDots.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
                }
                else
                {
                    mDots.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
                }

                mDotsContainer.addView(mDots.get(i), margin);
            }
        }

    }

    /**
     * Entry point for the bottom fragment's refresh request. With the service bound, it takes one
     * action: ask to enable Bluetooth if the adapter is off, scan if disconnected, or start a
     * download if connected and idle. In the connecting state it does nothing; without the service
     * it reschedules itself.
     */
    @Override
    public void refreshBluetoothLE() {

        // check the bluetooth enabled, otherwise, make it enabled first;
        if (mWRBluetoothLeService != null) {
            if (mBTAdapter != null && !mBTAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else if (mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED) {
                Log.e(TAG, "haoran, refreshBluetoothLE() try to scan devices ===============> ");
                if (!mScanning)
                    scanLeDevice(true);
            } else if (mWRBluetoothLeService.getConnectionState() == STATE_CONNECTED) {
                Log.e(TAG, "haoran try to download the pose data , and mScanning is " + mScanning +
                            " ; WRApplication.isDownloading is " + WRApplication.isDownloading +
                            " ; WRBluetoothLeService.isAutoDownloadParamFlow is = " + WRBluetoothLeService.isAutoDownloadParamFlow + " ===================>");
                // All three conditions must hold: a running scan, a download in flight, or the
                // service's own auto flow each make the device count as busy.
                if (!mScanning && !WRApplication.isDownloading && !WRBluetoothLeService.isAutoDownloadParamFlow)
                    mWRBluetoothLeService.autoRequireDevContent(true);
                else
                    Toast.makeText(mContext, R.string.device_busy_tip, Toast.LENGTH_SHORT).show();
            }
        } else {
            // the service is not bound yet, retry after 100 ms;
            mBindRetries++;
            // Retries run every 100 ms while the service is unbound. The tenth unbound call, about
            // 900 ms after the first, shows a toast and finishes the activity. mBindRetries is not
            // reset here.
            if (mBindRetries == 10) {
                Toast.makeText(mContext, R.string.ble_bond_failed_toast, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "haoran service bond failed ! ===================>");
                finish();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshBluetoothLE();
                }
            }, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a granted enable request starts a scan; a refusal is ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            if (!mScanning) {
                scanLeDevice(true);
            }
        }
    }
    
    /**
     * Attaches the UI to the main controller and registers both receivers. onPause undoes each
     * step, so these registrations must stay paired with the unregister calls there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMainController().attachUi(this);

        // The chart is only known after the first drag, so on the first resume this step does
        // nothing.
        if (mActionsScheduleChart != null)
            mActionsScheduleChart.setAnimationRefresh(true);


        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        registerReceiver(mGattUpdateReceiver, intentFilter);

        // broadcasts sent by the bluetooth service about the data transport and storage
        IntentFilter intentFilter_ble_data = new IntentFilter();
        intentFilter_ble_data.addAction("ble_data_outtime");
        // receive the broadcast when the pose data has been saved into the local database
        intentFilter_ble_data.addAction("ble_pose_data_into_db_successed");
        // receive the broadcast when there is something wrong with the saving of the pose data
        intentFilter_ble_data.addAction("ble_pose_data_into_db_failed");
        // receive the broadcast when the ui data is ready
        intentFilter_ble_data.addAction("update_ui_date_ready");
        intentFilter_ble_data.addAction("ble_data_transport_failed");

        // receive the broadcast to create the progress dialog to show the auto-flow ble service
        intentFilter_ble_data.addAction("broadcast_start_auto_flow");
        intentFilter_ble_data.addAction("update_ui_date_null");
        intentFilter_ble_data.addAction("ble_all_data_into_db_failed");
        intentFilter_ble_data.addAction("broadcast_time_auto_flow");

        // receive the broadcast to dismiss the dialog because of the invalid device
        intentFilter_ble_data.addAction("broadcast_invalid_device");

        registerReceiver(mBleDataBroadCastReceiver, intentFilter_ble_data);

        // Brings the label in line with a service state that may have changed while paused; it
        // only acts once connectionStatus has been cached.
        refreshUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "haoran onPause() ========================>");
        getMainController().detachUi(this);

        if (mActionsScheduleChart != null)
            mActionsScheduleChart.setAnimationRefresh(false);

        // Stops scanning.
        if (mScanning)
            scanLeDevice(false);

        // Both receivers were registered in onResume, so unregistering them here matches every
        // resume.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mBleDataBroadCastReceiver);
    }

    /**
     * Tears down in reverse order of onCreate: observer, scan, binding, service. It then kills the
     * process, so no static WRApplication state survives this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "haoran the activity is destroyed ========================>");
        unRegisterDBObserver();
        if (mScanning)
            scanLeDevice(false);
        unbindService(mServiceConnection);
        stopService(gattServiceIntent);
        mWRBluetoothLeService = null;

        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Writes nothing to the bundle; together with the check in onCreate, the screen is not rebuilt
     * from saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    /**
     * Exiting needs two presses within 2 s. The first press sets isExitPoseCareApp and shows a
     * toast, and a delayed task clears the flag after 2000 ms.
     */
    @Override
    public void onBackPressed() {

        if (isExitPoseCareApp) {
                super.onBackPressed();
                finish();
        } else {
            isExitPoseCareApp = true;
            Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT).show();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExitPoseCareApp = false;
                }
            }, 2000);
        }
    }

    /**
     * Maps the service state to the label text: a connected state wins; otherwise
     * WRApplication.isScanning picks scanning or disconnected. It expects mWRBluetoothLeService to
     * be set whenever connectionStatus is.
     */
    private void refreshUI () {
        if (connectionStatus != null) {
            if (mWRBluetoothLeService.getConnectionState() == STATE_CONNECTED)
                connectionStatus.setText(R.string.bluetooth_connected);
            else if (!WRApplication.isScanning)
                connectionStatus.setText(R.string.bluetooth_disconnect);
            else if (WRApplication.isScanning)
                connectionStatus.setText(R.string.bluetooth_scanning);
        }
    }

    /**
     * Keeps one phone settings row per phone Bluetooth address, holding ver. It inserts the row if
     * absent, updates it if the stored version differs, then reads the value back and returns it,
     * or returns null when a query fails or no row is found.
     */
    private String setAppVersion(String ver) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String phoneBleMac = bluetoothAdapter.getAddress();
        ContentResolver cr = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone_mac", phoneBleMac);
        contentValues.put("app_ver", ver);
        String where = "phone_mac"
                + "="
                + "'"
                + phoneBleMac
                + "'";

        // Check whether the phone is exist in the local phone settings database;
        String [] column = new String[]{"app_ver"};
        Cursor cursorCheck = cr.query(SQLiteUtil.PHONE_SETTINGS_URI, column, where, null, null);
        // An empty result means the phone has no row yet, so it is inserted. A null cursor falls
        // to the else branch and returns early.
        if (cursorCheck != null && (!cursorCheck.moveToNext() || cursorCheck.getCount() == 0)) {
            // there is not any related phone mac address in the local phone settings database,
            // must insert it first;
            Uri uri = cr.insert(SQLiteUtil.PHONE_SETTINGS_URI, contentValues);
            if (uri == null || ContentUris.parseId(uri) == -1) {
                // insert failed
                Log.e(TAG, "haoran, setAppVersion() write database failed ===============> ");
            }
        } else {
            if (cursorCheck == null) {
                Log.e(TAG, "haoran, setAppVersion() the cursorCheck is null ============> ");
                return null;
            }
            // update the app version
            String versionApp = cursorCheck.getString(
                    cursorCheck.getColumnIndex("app_ver"));
            // A stored version different from ver triggers an update with the same phone_mac and
            // the new app_ver; an equal value writes nothing.
            if (!versionApp.equals(ver)) {
                cr.update(SQLiteUtil.PHONE_SETTINGS_URI, contentValues, where, null);
            }
        }
        cursorCheck.close();
        // read the stored app version back
        Cursor cursor = cr.query(SQLiteUtil.PHONE_SETTINGS_URI, column, where, null, null);
        String ver_recorded;
        if (cursor != null && cursor.moveToNext()) {
            ver_recorded = cursor
                    .getString(cursor.getColumnIndex("app_ver"));
            cursor.close();
            Log.i(TAG, "haoran, the current app version is " + ver_recorded + ", =============>");
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return ver_recorded;
    }


    @Override
    public void showLoginPrompt() {

    }

    @Override
    public void setCallbacks(MainController.MainControllerUiCallbacks callbacks) {

    }

    @Override
    public boolean isModal() {
        return  false;
    }

    /**
     * Fetches the BluetoothManager and its adapter into fields; a failure is only logged.
     * refreshBluetoothLE tolerates a null adapter, but scanLeDevice needs it.
     */
    @Override
    protected void handleIntent(Intent intent, Display display) {
        mBTManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        if (mBTManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
        }
        mBTAdapter = mBTManager.getAdapter();
        if (mBTAdapter == null) {
            Log.e(TAG, "Unable to initialize BluetoothAdapter.");
        }
    }

    /**
     * Starts bonding by calling BluetoothDevice.createBond through reflection; any exception,
     * including a missing method, is logged and swallowed.
     */
    @Override
    public void pairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG,"pairDevice meets a certain exception ==============>");
        }

    }

    /**
     * Removes the bond through the removeBond method found by reflection; failures are logged and
     * swallowed in the same way as in pairDevice.
     */
    @Override
    public void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG,"unpairDevice meets a certain exception ==============>");
        }
    }
    /**
     * Starts or stops the LE scan and mirrors the state in mScanning, WRApplication.isScanning and
     * the status label. Each start also queues its own stop after 10 s; a manual stop earlier does
     * not remove that queued task.
     */
    private void scanLeDevice(final boolean enable) {

        if (enable) {
            // Stops scanning after 10 seconds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WRApplication.isScanning = false;
                    mScanning = false;
                    scanLeDevice(false);
                }
            }, 10000);
            WRApplication.isScanning = true;
            // The label shows scanning only when a bound service is not connected, so an active
            // connection keeps its connected text.
            if (mWRBluetoothLeService != null && mWRBluetoothLeService.getConnectionState() != STATE_CONNECTED ) {
                Log.d(TAG,"haoran, scanning ===========> ");
                connectionStatus = (TextView) getSupportFragmentManager()
                        .findFragmentByTag("Top_Fragment")
                        .getView()
                        .findViewById(R.id.connect_status);
                connectionStatus.setText(R.string.bluetooth_scanning);
            }

            mScanning = true;

            Log.d(TAG,"scanLeDevice::startLeScan() ===================> ");
            // Scans without a UUID filter; mLeScanCallback filters the results by scan record.
            mBTAdapter.startLeScan(mLeScanCallback);

        } else {
            WRApplication.isScanning = false;
            mScanning = false;
            Log.d(TAG,"scanLeDevice::stopLeScan() ===================> ");
            if (mWRBluetoothLeService != null && mWRBluetoothLeService.getConnectionState() != STATE_CONNECTED ) {
                connectionStatus = (TextView) getSupportFragmentManager()
                        .findFragmentByTag("Top_Fragment")
                        .getView()
                        .findViewById(R.id.connect_status);
                connectionStatus.setText(R.string.bluetooth_disconnect);
            }
            mBTAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Called for each advertisement seen. The work is moved to the UI thread, so this callback
     * touches the shared device list and the service only from there.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {

            Log.d(TAG,"mLeScanCallback::onLeScan() has got one device ===================> ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.hasMyService(scanRecord)) {
                        // The contains check keeps each device in the list once, however many
                        // advertisements it sends.
                        if (!WRApplication.shareBleDevices.contains(device )) {
                            WRApplication.shareBleDevices.add(device);
                        }
                        // Auto-connects only to the remembered device, comparing addresses without
                        // regard to case, and only while the service is fully disconnected, so
                        // repeated advertisements during connecting do not start another connect.
                        if (device.getAddress().equalsIgnoreCase(WRApplication.existDevMac) && mWRBluetoothLeService.getConnectionState() == STATE_DISCONNECTED) {
                            Log.d(TAG,"connect to the exist device ===================> ");
                            mWRBluetoothLeService.connect(WRApplication.existDevMac);
                        }
                    }
                }
            });
        }
    };

    /**
     * Passes the new score to the top fragment, refreshes the left page, and copies the
     * evaluation, face and wear time from WRApplication.curWinInfo into the bottom fragment's
     * views. The score argument only reaches the top fragment; the face comes from
     * curWinInfo.score.
     */
    @Override
    public void scoreResultChanged(int score) {

        mTopFragment = (ResultMainTopFragment) getSupportFragmentManager().findFragmentByTag("Top_Fragment");
        mTopFragment.setScore(score);

        // refresh the left window UI - WindowDetailFragment.java
        WindowDetailFragment wf = (WindowDetailFragment) ((HomeVPagerFragmentPagerAdapter) mViewPager.getAdapter()).getItem(0);
        wf.refreshView();

        // fresh the text in the ResultMainBottomFragment
        TextView evaluation = (TextView) getSupportFragmentManager().findFragmentByTag("Bottom_Fragment").getView().findViewById(R.id.evaluate_current);
        evaluation.setText(WRApplication.curWinInfo.evaluate);

        // Face by score: 82 gives the smile face, 68 (from 60 to 74) gives the normal face, 40
        // gives the angry face, and -1 gives the smile face.
        int faceId = R.drawable.icn_smileface;
        if (WRApplication.curWinInfo.score >= 75)
            faceId = R.drawable.icn_smileface;
        else if (WRApplication.curWinInfo.score < 75
                && WRApplication.curWinInfo.score >= 60)
            faceId = R.drawable.icn_normalface;
        else if (WRApplication.curWinInfo.score < 60) {
            if (WRApplication.curWinInfo.score != -1)
                faceId = R.drawable.icn_angryface;
            else
                faceId = R.drawable.icn_smileface;
        }
        ImageView faceIcon = (ImageView) getSupportFragmentManager().findFragmentByTag("Bottom_Fragment").getView().findViewById(R.id.face_icon);
        faceIcon.setImageResource(faceId);

        TextView wear_time = (TextView) getSupportFragmentManager().findFragmentByTag("Bottom_Fragment").getView().findViewById(R.id.total_time);
        wear_time.setText(WRApplication.curWinInfo.wear_time);
    }

    /**
     * Redraws the day-analysis page, the same instance that the pager holds at position 2.
     */
    @Override
    public void refreshUiDaysChart() {
        PoseAnlsDaysFragment pdf = (PoseAnlsDaysFragment) ((HomeVPagerFragmentPagerAdapter) mViewPager.getAdapter()).getItem(2);
        if (pdf != null) {
            Log.e(TAG, "haoran, the callback listener refreshUiDaysChart() refresh Days Ui page ====================>");
            pdf.refreshView();
        } else {
            Log.e(TAG, "haoran, the ResultMainBottomFragment is null ====================>");
        }
    }
    /**
     * Closes any previous dialog before creating a new one, so at most one dialog is referenced;
     * touching outside the dialog does not close it.
     */
    private void showProgressDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // If show() throws, the failure is logged. mLoadingDialog then holds a dialog that isn't
        // showing, so cancelProgressDialog leaves it alone.
        try {
            Log.i(TAG, "haoran , auto flow starts , show progress dialog ..................");
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setMessage(" Loading. Please wait ... ");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "xiaomi forbid to show the progress dialog in the service =========> ");
        }
    }

    /**
     * Dismisses the dialog only when it is showing and no reconnect retry is pending. With
     * reConnectionTime at 1, the request is absorbed once by raising the counter to 2; a later
     * call then dismisses the dialog and resets the counter to 0. When no dialog is showing,
     * nothing changes.
     */
    public void cancelProgressDialog() {
        Log.d(TAG, "haoran, cancelProgressDialog() ==============> ");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()
                && WRApplication.reConnectionTime != 1) {
            Log.d(TAG, "haoran, cancelProgressDialog() " +
                    "ready to cancel the dialog , reConnectionTime = " +
                    WRApplication.reConnectionTime + " ==============> ");
            WRApplication.reConnectionTime = 0;
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        } else if (mLoadingDialog != null && mLoadingDialog.isShowing()
            && WRApplication.reConnectionTime == 1) {
            Log.d(TAG, "haoran, cancelProgressDialog() " +
                    "don't cancel the dialog , reConnectionTime = " +
                    WRApplication.reConnectionTime + " ==============> ");
            WRApplication.reConnectionTime++;
        }
    }

    @Override
    public void onOutlineFragmentInteraction(Uri uri) {

    }

    @Override
    public void onADetailFragmentInteraction(Uri uri) {}

    @Override
    public void onWinFragmentInteraction(Uri uri) {}


    /**
     * Watches every URI registered in registerDBObserver and delivers changes on mHandler; it only
     * checks that a changed URI is known to the provider.
     */
    private class WRDatabaseObserver extends ContentObserver {
        public WRDatabaseObserver () {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            int db_uri = WearingDeviceContentProvider.findMatch(uri, "WRDatabaseObserver::onChange()");

            // known provider uris need no extra handling
            switch (db_uri) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    break;

                // Any match code outside 1 to 12 is logged as an unknown URI.
                default:
                    Log.e(TAG, "haoran, the provider uri is wrong =================> ");
                    break;
            }
            super.onChange(selfChange, uri);
        }
    }

    /**
     * notifyForDescendants is true, so changes to child URIs below each base also reach the
     * observer.
     */
    private void registerDBObserver () {
        mContentResolver.registerContentObserver(SQLiteUtil.CONTENT_URI, true, mWRDatabaseObserver);
        mContentResolver.registerContentObserver(SQLiteUtil.PHONE_SETTINGS_URI, true, mWRDatabaseObserver);
        mContentResolver.registerContentObserver(SQLiteUtil.DEV_RAW_DATA_URI, true, mWRDatabaseObserver);
        mContentResolver.registerContentObserver(SQLiteUtil.DEV_DETAIL_URI, true, mWRDatabaseObserver);
        mContentResolver.registerContentObserver(SQLiteUtil.DEV_DATES_URI, true, mWRDatabaseObserver);
        mContentResolver.registerContentObserver(SQLiteUtil.SOUNDS_URI, true, mWRDatabaseObserver);
    }

    /**
     * One call removes the observer from all six registrations.
     */
    private void unRegisterDBObserver () {
        mContentResolver.unregisterContentObserver(mWRDatabaseObserver);
    }

    /**
     * Keeps the dots and the toolbar title in step with the page, and pauses or resumes the middle
     * chart's animation around swipes.
     */
    class PosePagerChangeListener implements  ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each pass marks the selected dot again and clears dot i when it is a different dot,
            // so after the loop only the selected dot is focused; the title is set from the
            // position on every pass.
            for (int i = 0; i < mDots.size(); i++) {
                mDots.get(position).setBackgroundResource
                        (R.drawable.page_indicator_focused);

                if (position != i) {
                    mDots.get(i).setBackgroundResource
                            (R.drawable.page_indicator_unfocused);
                }
                if (position == 0) {
                    page_title.setText(R.string.first_viewpager_title);
                }
                else if (position == 1) {
                    page_title.setText(R.string.sec_viewpager_title);
                }
                else if (position == 2) {
                    page_title.setText(R.string.third_viewpager_title);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // The chart on the middle page is looked up once, on the first drag, and its animation
            // is paused while the user swipes away.
            if ( mViewPager.getCurrentItem() == 1 && state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (mActionsScheduleChart == null) {
                    mActionsScheduleChart = (actionsScheduleChart) getSupportFragmentManager().findFragmentByTag("Bottom_Fragment").getView().findViewById(R.id.detail_chart);
                }
                mActionsScheduleChart.setAnimationRefresh(false);
            }


            // The animation resumes only when the pager settles back on the middle page.
            if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager.getCurrentItem() == 1) {
                //start animation refresh thread to update the width and height of the measure chart;
                if (mActionsScheduleChart != null)
                    mActionsScheduleChart.setAnimationRefresh(true);
            }
        }
    }

    /**
     * Serves the fragments from a list given through setFragmentArrayList. That call must come
     * before the adapter is attached, because getCount reads the list.
     */
    class HomeVPagerFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragmentArrayList;

        public HomeVPagerFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate instead of creating a new one, so callers can
            // cast it and call methods on that page.
            return mFragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentArrayList.size();
        }

        public void setFragmentArrayList(ArrayList<Fragment> fragmentArrayList) {
            this.mFragmentArrayList = fragmentArrayList;
        }
    }

}
