/*
 * Asks a server whether a newer app build exists and, if so, offers to download it. checkDownload
 * does the HTTP request and JSON parsing on a worker thread, stores the result in apkinfo and
 * static fields, then posts one of the CHECK_* codes to handler. The handler dismisses any
 * progress dialog and either shows the download dialog or, when isAccord is set, a toast.
 * Accepting the dialog hands the URL and save path to DownloadAsyncTask with a DownloadInstall
 * callback, and check dates live in a private SharedPreferences file named by UpdateShared.
 */
package app.drarorio.posecare.network.updatesw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.drarorio.posecare.network.ftputils.FtpHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    static final int CHECK_FAIL = 0;
    static final int CHECK_SUCCESS = 1;
    static final int CHECK_NOUPGRADE = 2;
    static final int CHECK_NETFAIL = 3;

    /**
     * Default check endpoint; checkDownload uses the posecare.update.app.url system property
     * instead when it is set.
     */
    public static final String APK_CHECK_UPDATE_URL = "https://updates.example/requestNewUpdate.php?reqVersion=App";
    public static final String APK_SAVE_PATH = Environment.getExternalStorageDirectory() + "/posecaredownload";
    /**
     * Static, set by checkDownload to the file name parsed from the download URL, and null until a
     * response is parsed.
     */
    public static String APK_SAVE_NAME = null;

    public static final int defaultMinUpdateDay = 1;

    /**
     * checkTodayUpdate seeds all four keys on first use, while alreayCheckTodayUpdate rewrites
     * only CHECK_DATE.
     */
    interface UpdateShared {
        String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
        String CHECK_DATE = "checkdate";
        String UPDATE_DATE = "updatedate";
        String APK_VERSION = "apkversion";
        String APK_VERCODE = "apkvercode";
    }

    /**
     * Day-only pattern, so stored dates compare by calendar day and a parsed date falls at
     * midnight.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private Context mContext;
    private ProgressDialog progressDialog;
    private AlertDialog noticeDialog;
    private ApkInfo apkinfo;
    /**
     * When false the check shows no progress dialog and no toasts; a found update still opens the
     * download dialog.
     */
    private boolean isAccord;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Every result ends the check, so the dialog is closed first; it stays null when
            // isAccord was false.
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what) {
                case CHECK_SUCCESS:
                    showNoticeDialog();
                    break;
                case CHECK_FAIL:
                    if (isAccord) {
                        Toast.makeText(mContext, "从服务器获取更新数据失败。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHECK_NOUPGRADE:
                    if (isAccord) {
                        Toast.makeText(mContext, "当前版本是最新版。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHECK_NETFAIL:
                    if (isAccord) {
                        Toast.makeText(mContext, "网络连接不正常。", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    public DownloadManager(Context context,boolean isAccord) {
        this.mContext = context;
        this.isAccord = isAccord;
    }

    /**
     * check the servers in a background thread,
     * the result is delivered to the handler
     */
    public void checkDownload() {
        // Shown on the calling thread before the worker starts, so it exists before any result
        // message can dismiss it.
        if (isAccord) {
            progressDialog = ProgressDialog.show(mContext, "", "请稍后，正在检查更新...");
        }
        new Thread() {
            public void run() {
                Log.d(TAG, "devtrace, start to update the sw =========> ");
                if (!IntentUtil.isConnect(mContext)) {
                    Log.i(TAG, "devtrace, the network has some problem ====================> ");
                    handler.sendEmptyMessage(CHECK_NETFAIL);
                    return;
                }

                String result = HttpRequestUtil.getSourceResult(System.getProperty("posecare.update.app.url", APK_CHECK_UPDATE_URL), null, mContext);
                Log.i(TAG, "devtrace, the result is " + result + " ====================> ");
                // A null or malformed body, or a missing key, makes the parsing below throw and
                // ends in the catch with CHECK_FAIL.
                try {
                    String apkVersion = null;
                    String apkSize = null;
                    String apkName = null;
                    int apkCode = 0;
                    String downloadUrl = null;
                    String apkLog = null;
                    //对返回内容进行处理
                    /**
                     * 返回内容包括以下字段
                     * VersionName,新版本版本号
                     * CompileCode,新版本更新版本码
                     * DownloadURLLink,下载链接
                     * UpdateLogs,更新说明
                     */
                    JSONObject obj = new JSONObject(result);
                    apkVersion = obj.getString("VersionName");
                    apkCode = obj.getInt("CompileCode");
                    downloadUrl = obj.getString("DownloadURLLink");
                    // Splits on the literal text updates: a URL of the form prefix + updates +
                    // /app.apk gives prefix and /app.apk. Without updates there is one element, so
                    // reading index 1 throws and the check reports CHECK_FAIL.
                    String[] ftpUrl = downloadUrl.split("updates");
                    if(ftpUrl[0] != null){
                        // Written before any version comparison, so the FTP base in FtpHelper
                        // changes even when no upgrade is found.
                        FtpHelper.WR_FTP_URL = ftpUrl[0];
                        Log.i(TAG, "devtrace, the ftp url is " + FtpHelper.WR_FTP_URL + " ====================> ");
                        // substring(1) drops the first character after updates, the slash in the
                        // example, leaving the name used for the save path.
                        apkName = ftpUrl[1].substring(1);
                        APK_SAVE_NAME = apkName;
                    }
                    apkLog = obj.getString("UpdateLogs");

                    apkinfo = new ApkInfo(downloadUrl, apkVersion,
                            apkSize, apkCode, apkName, apkLog);
                    if (apkinfo != null) {//means that the netwwork is ok ,the service is ok
                        // CHECK_DATE is recorded only when a newer build is found, and before the
                        // success message is posted.
                        if (checkApkVerCode()) {
                            alreayCheckTodayUpdate();
                            handler.sendEmptyMessage(CHECK_SUCCESS);
                            return;
                        } else {
                            handler.sendEmptyMessage(CHECK_NOUPGRADE);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(CHECK_FAIL);
                    return;
                }
            }
        }.start();
    }

    /**
     * shows the new version and offers to download it
     */
    private void showNoticeDialog() {
        Log.i(TAG, "devtrace, start the update notice dialog ===========> ");
        StringBuffer sb = new StringBuffer();
        sb.append("版本号：" + apkinfo.getApkVersion() + "\n");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新").setMessage(sb.toString());
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file name comes from the URL split in checkDownload; the same path goes to
                // DownloadInstall and to the task.
                String apkSavePath = APK_SAVE_PATH + File.separator + apkinfo.getApkName();
                DownloadCallback downCallback = new DownloadInstall(mContext, apkSavePath,
                        apkinfo.getApkVersion(), apkinfo.getApkCode());
                DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
                // Arguments are the download URL then the target path; the dialog closes as soon
                // as the task starts, without waiting for it.
                request.execute(new String[]{apkinfo.getDownloadUrl(), apkSavePath});
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns true when a check is due. With no stored dates it seeds both with today plus the
     * installed version and returns true; otherwise it returns false if fewer than
     * defaultMinUpdateDay whole days passed since UPDATE_DATE, if CHECK_DATE is today, or if a
     * date fails to parse.
     */
    private boolean checkTodayUpdate() {
        SharedPreferences sharedPreference = mContext.getSharedPreferences(
                UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
        String checkDate = sharedPreference.getString(UpdateShared.CHECK_DATE, "");
        String updateDate = sharedPreference.getString(UpdateShared.UPDATE_DATE, "");
        Log.i("-----checkDate----", checkDate);
        Log.i("-----updateDate-----", updateDate);

        if ("".equals(checkDate) && "".equals(updateDate)) {
            int verCode = IntentUtil.getCurrentVersionCode(mContext);
            String versionName = IntentUtil.getCurrentVersionName(mContext);
            String dateStr = sdf.format(new Date());
            sharedPreference.edit()
                    .putString(UpdateShared.CHECK_DATE, dateStr)
                    .putString(UpdateShared.UPDATE_DATE, dateStr)
                    .putString(UpdateShared.APK_VERSION, versionName)
                    .putInt(UpdateShared.APK_VERCODE, verCode)
                    .apply();
        } else {
            try {
                // Integer division truncates: an update date parsed as midnight and a current time
                // 30 hours later give 1 day, which passes the minimum of 1, while 23 hours gives
                // 0.
                long betweenDay = (new Date().getTime()
                        - sdf.parse(updateDate).getTime()) / 1000 / 3600 / 24;
                if (betweenDay < defaultMinUpdateDay) {
                    //check date interval too short
                    return false;
                }
                if (checkDate.equalsIgnoreCase(sdf.format(new Date()))) {
                    return false;//today already checked,do not need to check lately
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses commit, which writes synchronously; it is called from the worker thread in
     * checkDownload.
     */
    private void alreayCheckTodayUpdate() {
        String date = sdf.format(new Date());
        SharedPreferences sharedPreference = mContext.getSharedPreferences(
                UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
        sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date).commit();
    }

    /**
     * check the apk update server code and current version code
     *
     * @return true if the server version code is higher than the installed one
     */
    private boolean checkApkVerCode() {
        // If the package lookup fails the method returns false, so the check reports no upgrade.
        int verCode = 0;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        Log.i(TAG, "devtrace, verCode = " + verCode
                + "; apkinfo.getImgCode() = " + apkinfo.getApkCode() + " ======================> ");
        // Strictly greater: server code 12 against installed 11 returns true, while equal codes
        // return false and lead to CHECK_NOUPGRADE.
        if (apkinfo.getApkCode() > verCode) {
            return true;
        } else {
            return false;
        }
    }

}
