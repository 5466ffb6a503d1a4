/*
 * Shows a download progress dialog, fills it with percentages through the DownloadCallback
 * methods, and on success hands the saved image to an optional listener. The expected order is
 * onDownloadPrepare, which builds the dialog and both views, then onChangeProgress calls, then one
 * onCompleted. The Cancel button sets a flag that onCancel reports. DownloadHwImgManager builds
 * one instance per download with the save path, file name, version string and version code.
 */
package app.drarorio.posecare.network.updatehw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.R;
import app.drarorio.posecare.network.updatesw.DownloadCallback;
import app.drarorio.posecare.network.updatesw.IntentUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadHwImgInstall implements DownloadCallback{
	private static final String TAG = "DownloadHwImgInstall";	
	private Context mContext;
	private String imgPath;
	private String imgVersion;
	private String imgName;
	private int imgCode;
	private LayoutInflater inflater;
	private AlertDialog downloadDialog;
	/**
	 * Becomes true once Cancel is pressed and is never reset, so one instance serves one download.
	 */
	private boolean interceptFlag = false;
	private TextView textView;	
	private ProgressBar progressView;
	
	public interface UpdateHwImageListener{
		public void updateHw(int imgType, String imgPath, String imgName);
	}
	
	/**
	 * Optional; when null, a successful download ends without handing the image on.
	 */
	private UpdateHwImageListener mUpdateHwImageListener;
	
	public void setUpdateHwImageListener(UpdateHwImageListener updateListener){
		mUpdateHwImageListener = updateListener;
	}
	
	public DownloadHwImgInstall(Context mContext, String imgPath, String imgName, String imgVersion, int imgCode) {
		this.mContext = mContext;
		this.imgCode = imgCode;
		this.imgPath = imgPath;
		this.imgName = imgName;
		this.imgVersion = imgVersion;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public boolean onCancel() {
		return interceptFlag;
	}

	@Override
	public void onChangeProgress(int progress) {
		progressView.setProgress(progress);
		textView.setText("进度："+progress+"%");
	}

	@Override
	public void onCompleted(boolean success, String errorMsg) {
		// downloadDialog stays null unless preparation found external storage and the folder
		// exists, so it is dismissed only if it was shown.
		if(downloadDialog!=null){
			downloadDialog.dismiss();
		}
		if(success){
			upgradeHw();	
		}else{
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDownloadPrepare() {
		if(IntentUtil.isExternalStorageMounted(mContext)){
			File file = new File(DownloadHwImgManager.HW_SAVE_PATH);	
			// mkdirs runs only when the folder is missing; on failure a toast is shown and no
			// dialog is built.
			if((!file.exists())&&(!file.mkdirs())){
				Toast.makeText(this.mContext, "创建下载目录失败！", Toast.LENGTH_SHORT).show();			
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
				builder.setTitle("正在下载新版本");								
				View view = inflater.inflate(R.layout.upgrade_apk, null);				
				textView = (TextView) view.findViewById(R.id.progressCount_text);	
				textView.setText("进度：0");						
				progressView = (ProgressBar) view.findViewById(R.id.progressbar);				
				builder.setView(view);
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// This only raises the flag that onCancel returns; the transfer itself is
						// not touched here.
						interceptFlag = true;
					}
				});
				downloadDialog = builder.create();
				downloadDialog.show();
			}
		}
	}
	
	/**
	 * Stores today's date, this image's version string and its version code in the same settings
	 * file whose update date the manager's daily check reads.
	 */
	private void alreadyUpdateSuccess(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(DownloadHwImgManager.UpdateHwShared.SETTING_UPDATE_HW_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(DownloadHwImgManager.UpdateHwShared.HW_UPDATE_DATE, sdf.format(new Date())).putString(DownloadHwImgManager.UpdateHwShared.HW_VERSION, imgVersion).putInt(DownloadHwImgManager.UpdateHwShared.HW_VERCODE, imgCode).apply();	
	}
	
	private void upgradeHw(){
		File file = new File(imgPath);
		Log.d(TAG, "jdoe, upgradeHw() imgPath = "+imgPath+" =============> ");
		// A missing file ends the upgrade with only a log line, so the listener is not called.
		if(!file.exists()){
			Log.d(TAG, "jdoe, upgradeHw() file doesn't exist =============> ");
			return;
		}
		
		// Passes image type 1 with the full saved path and the bare file name.
		if(mUpdateHwImageListener!=null)
			mUpdateHwImageListener.updateHw(1, imgPath, imgName);		                 
	}
}
