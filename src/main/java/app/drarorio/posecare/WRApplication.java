/*
 * Holds process-wide state and start-up wiring for the app. Public static fields act as a shared
 * blackboard that activities read and write directly, such as the connection flag that the
 * calibration screen checks; they have no synchronization and last only as long as the process.
 * onCreate installs the crash handler, builds a MainController with only an about controller and a
 * logger, and creates a Dagger object graph from three modules, which inject() delegates to.
 */
package app.drarorio.posecare;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.drarorio.posecare.controllers.AboutController;
import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.modules.ApplicationModule;
import app.drarorio.posecare.modules.ReceiverProvider;
import app.drarorio.posecare.modules.library.ContextProvider;
import app.drarorio.posecare.util.AndroidLogger;
import app.drarorio.posecare.util.CrashHandler;
import app.drarorio.posecare.util.CurrentWindowInfo;
import app.drarorio.posecare.util.Injector;
import app.drarorio.posecare.util.UICache;

import dagger.ObjectGraph;

import java.util.ArrayList;

public class WRApplication extends Application implements Injector {

    public static final boolean DEBUG_MODE = false;
    public static final boolean isDebugMode_TestBird = false;
    public static final boolean isDebugMode_Analyse_RawData = false;
    // protocol version
    public static final int PROTOCOL_VERSION = 1;
    public static int screenWidth;
    public static int toolbarHeight;
    public static ArrayList<BluetoothDevice> shareBleDevices = new ArrayList<BluetoothDevice>();
    public static String existDevMac = null;
    public static String currentConnectedDevMac = null;
    public static BluetoothGatt connectedBluetoothGatt = null;
    /**
     * Read by PoseCalibrationActivity in onCreate and onResume to decide whether calibration can
     * start.
     */
    public static boolean isConnected = false;
    public static int reConnectionTime = 0;
    public static boolean isDownloading = false;
    public static boolean isGuideFlow = false;
    public static boolean isDevPageConnect = false;
    public static float screen_Density_Coefficient = 2.0f;
    public static float originalPerDataPx = 0.5f;
    public static boolean devChanged = false;
    public static float originX_coordinate = 0.0f;
    public static boolean isRefreshUiDataSuc = false;
    public static CurrentWindowInfo curWinInfo = new CurrentWindowInfo();
    public static UICache uiCache;
    public static int SOUND_PACKAGE_SIZE = 16;
    public static boolean isScanning = false;
    public static int inValidDataQuantity = 0;
    // judge whether need to update hardware or firmware
    public static boolean isHwUpdateReady = false;
    public static int isHwUpdateCancel = 0;
    public static boolean isHwUpdateReconnect = false;
    private static final float PHONE_SCREEN_XHDPI = 2.0f;
    MainController mMainController;
    private ObjectGraph mObjectGraph;

    /**
     * Works from any context in the process because each returns the same Application object, and
     * the cast succeeds only when this class is the declared application.
     */
    public static WRApplication from(Context context) {
        return (WRApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // The arguments passed as null leave those controllers absent; only the about controller
        // and the logger are supplied.
        mMainController = new MainController(
                null,
                null,
                null,
                new AboutController(new AndroidStringFetcher(this)),
                null,
                null,
                new AndroidLogger()
        );

        mObjectGraph = ObjectGraph.create(new ApplicationModule(), new ReceiverProvider(), new ContextProvider(this));
    }

    public MainController getMainController() {
        return mMainController;
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    @Override
    public void inject(Object o) {
        // mObjectGraph is created in onCreate, so an injection requested before the application
        // has started would hit a null graph.
        mObjectGraph.inject(o);
    }
}
