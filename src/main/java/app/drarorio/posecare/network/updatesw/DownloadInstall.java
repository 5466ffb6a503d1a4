/*
 * Implements the download callback for an app update. onDownloadPrepare makes the save folder and
 * opens a progress dialog with a cancel button, and onChangeProgress updates it. onCancel reports
 * the cancel flag the download polls. onCompleted closes the dialog, records the version in
 * preferences and launches the package installer. The dialog and its views exist only when storage
 * was mounted and the folder was there or could be made, which the later methods check with null
 * tests.
 */
package app.drarorio.posecare.network.updatesw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the app download and hands the downloaded APK to the installer.
 */
public class DownloadInstall implements DownloadCallback {
    private Context mContext;
    private String apkPath;
    private String apkVersion;
    private int apkCode;
    private AlertDialog downloadDialog;
    /**
     * Set by the dialog's cancel button and read through onCancel by DownloadAsyncTask on both its
     * worker and UI threads.
     */
    private boolean interceptFlag = false;
    private TextView textView;
    private ProgressBar progressView;

    public DownloadInstall(Context mContext, String apkPath, String apkVersion, int apkCode) {
        this.mContext = mContext;
        this.apkPath = apkPath;
        this.apkVersion = apkVersion;
        this.apkCode = apkCode;
    }

    @Override
    public void onDownloadPrepare() {
        if (IntentUtil.isExternalStorageMounted(mContext)) {
            File file = new File(DownloadManager.APK_SAVE_PATH);
            // mkdirs runs only when the folder is missing. If it fails, no dialog is shown, and
            // later progress is dropped because progressView stays null.
            if (!file.exists() && !file.mkdirs()) {
                Toast.makeText(mContext, "创建下载目录失败！", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("正在下载新版本");
                View view = LayoutInflater.from(mContext).inflate(R.layout.upgrade_apk, null);
                textView = (TextView) view.findViewById(R.id.progressCount_text);
                textView.setText("进度：0");
                progressView = (ProgressBar) view.findViewById(R.id.progressbar);
                builder.setView(view);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        interceptFlag = true;
                    }
                });
                downloadDialog = builder.create();
                downloadDialog.show();
            }
        }
    }

    @Override
    public void onChangeProgress(int progress) {
        // progressView is null when storage was unmounted or the folder could not be made.
        // textView is set together with it, so this one check covers both.
        if (progressView != null) {
            progressView.setProgress(progress);
            // Shows the percentage, for example 42 becomes "42%" after the label.
            textView.setText("进度：" + progress + "%");
        }
    }

    @Override
    public boolean onCancel() {
        return interceptFlag;
    }

    @Override
    public void onCompleted(boolean success, String downFilePath) {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // On failure, downFilePath carries the failure text from DownloadAsyncTask, which is shown
        // as is.
        if (!success) {
            Toast.makeText(mContext, downFilePath, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores today's date, the version name and the version code before the installer starts.
        // Because apply is used, the write finishes asynchronously.
        mContext.getSharedPreferences(DownloadManager.UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE).edit()
                .putString(DownloadManager.UpdateShared.UPDATE_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))
                .putString(DownloadManager.UpdateShared.APK_VERSION, apkVersion)
                .putInt(DownloadManager.UpdateShared.APK_VERCODE, apkCode)
                .apply();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Installs from the apkPath given to the constructor. FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start the installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
