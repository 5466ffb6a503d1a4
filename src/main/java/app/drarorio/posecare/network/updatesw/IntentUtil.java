package app.drarorio.posecare.network.updatesw;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network, storage and version facts that the update checks and downloads rest on.
 */
public class IntentUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnect(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The downloads go to external storage, so it must be mounted and writable.
     */
    public static boolean isExternalStorageMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The APN name in upper case on a mobile network (e.g. "CMWAP"), else the network type name
     * ("WIFI"), or "" without a network. Never null.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getExtraInfo() : info.getTypeName();
        return name == null ? "" : name.toUpperCase();
    }
}
