/*
 * Checks a server for a newer hardware image and, if the user agrees, starts its download.
 * checkDownload does the network work on a background thread and reports one of the CHECK_ codes
 * through handler, which closes the wait dialog and shows either the version notice or a toast.
 * The server's CompileCode is compared with the value given to setHwVersion, so that setter should
 * be called before checking. Parsing also writes the static HW_SAVE_NAME, read again when the
 * download is set up, and FtpHelper.WR_FTP_URL.
 */
package app.drarorio.posecare.network.updatehw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.drarorio.posecare.network.ftputils.FtpHelper;
import app.drarorio.posecare.network.updatesw.HttpRequestUtil;
import app.drarorio.posecare.network.updatesw.IntentUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DownloadHwImgManager{
	
	private static final String TAG = "DownloadHwImgManager";
	private Context mContext;
	/**
	 * Images are saved under this folder on external storage; DownloadHwImgInstall creates it if
	 * it is missing.
	 */
	public static final String HW_SAVE_PATH = Environment.getExternalStorageDirectory()+"/posecaredownload";
	public static final String HW_CHECK_UPDATE_URL = "https://firmware-server.example/requestNewUpdate.php?reqVersion=Firmware";
	/**
	 * Result codes sent from the check thread to handler as Message.what.
	 */
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_FAIL = 0;
	static final int CHECK_NOUPGRADE = 2;	
	static final int CHECK_NETFAIL = 3;
	private ProgressDialog progressDialog;
	private HwImgInfo hwImginfo;
	private int imgCurVersion;
	/**
	 * When false the check is silent: no wait dialog, no server query, and no toast for any
	 * result.
	 */
	private boolean isAccord;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by the check thread from the download link and passed as the image name when the
	 * download starts.
	 */
	public static String HW_SAVE_NAME;
	
	/**
	 * Minimum number of whole days since the stored update date before checkTodayUpdate allows
	 * another check.
	 */
	public static final int defaultMinUpdateDay = 1;
	
	private AlertDialog noticeDialog;
	
	private DownloadHwImgInstall.UpdateHwImageListener mUpdateHwImageListener;
	
	public void setUpdateHwImageListener(DownloadHwImgInstall.UpdateHwImageListener updateListener){
		mUpdateHwImageListener = updateListener;
	}
	
	public DownloadHwImgManager(Context mContext, boolean isAccord) {
		this.mContext = mContext;
		this.isAccord = isAccord;
	}
	
	/**
	 * Keys of the one preferences file shared with DownloadHwImgInstall, whose
	 * alreadyUpdateSuccess writes the update date, version and code.
	 */
	interface UpdateHwShared{
		String SETTING_UPDATE_HW_INFO = "hw_upgrade_setting"; // 配置文件名称；
		String HW_VERSION = "hwversion";	
		String HW_VERCODE = "hwvercode";
		String HW_UPDATE_DATE = "hwupdatedate";
		String HW_CHECK_DATE = "hwcheckdate";
	}
	
	public void checkDownload(){
			if(isAccord){
				progressDialog = ProgressDialog.show(this.mContext, "", "请稍后，正在检查更新...");		
			}
			new Thread(){
				public void run() {
						Log.d(TAG, "jdoe, start to update the hw image =========> ");

						// A missing connection is reported even when isAccord is false, but
						// handler then shows nothing.
						if(!IntentUtil.isConnect(mContext)){
							Log.i(TAG, "jdoe, the network has some problem ====================> ");
							handler.sendEmptyMessage(CHECK_NETFAIL);
						}else{
							if(isAccord){
								// A system property can replace the default check URL.
								String result = HttpRequestUtil.getSourceResult(System.getProperty("posecare.update.firmware.url", HW_CHECK_UPDATE_URL), null, mContext);
								Log.i(TAG, "jdoe, the result is "+result+" ====================> ");
								try{
									JSONObject obj = new JSONObject(result);					
									String hwImageVersion = obj.getString("VersionName");
									String imageSize = null;
									int imageCode = obj.getInt("CompileCode");
									String hwImageName = null;
									String downloadUrl = obj.getString("DownloadURLLink");
									// Splits the link at the text updates. For srv/updates/fw.bin,
									// the part before becomes the FTP base srv/ and the part
									// after, minus its leading slash, becomes fw.bin. A link
									// without updates gives one element, so ftpUrl[1] throws and
									// the catch reports CHECK_FAIL.
									String[] ftpUrl = downloadUrl.split("updates");
									if(ftpUrl[0]!=null){
										FtpHelper.WR_FTP_URL = ftpUrl[0];
										hwImageName = ftpUrl[1].substring(1);
										HW_SAVE_NAME = hwImageName;
										Log.i(TAG, "jdoe, the ftp url is "+FtpHelper.WR_FTP_URL+", HW_SAVE_NAME = "+HW_SAVE_NAME+" ====================> ");
									}									
									String imgLog = obj.getString("UpdateLogs");
									hwImginfo = new HwImgInfo(downloadUrl, hwImageVersion, imageSize, imageCode, hwImageName, imgLog);
									// Today's check date is stamped only when a newer image is
									// found.
									if(checkImgVerCode()){
										alreadyCheckTodayUpdate();
										handler.sendEmptyMessage(CHECK_SUCCESS);
									}else{
										handler.sendEmptyMessage(CHECK_NOUPGRADE);
									}
								}catch(Exception e){
									e.printStackTrace();
									handler.sendEmptyMessage(CHECK_FAIL);
								}
							}							
						}
				}
			}.start();
	}
		
	/**
	 * Created on the thread that constructs the manager, so its messages are handled on that
	 * thread's looper.
	 */
	Handler handler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is closed for every result, so it never outlives the check.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			switch(msg.what){
				case CHECK_SUCCESS:
					showNoticeDialog();
					break;				
				case CHECK_FAIL:
					if(isAccord){
						Toast.makeText(mContext, "从服务器获取更新数据失败。", Toast.LENGTH_SHORT).show();
					}

					break;
				case CHECK_NETFAIL:
					if(isAccord){
						Toast.makeText(mContext, "网络连接不正常。", Toast.LENGTH_SHORT).show();

					}
					break;
				case CHECK_NOUPGRADE:
					if(isAccord){
						Toast.makeText(mContext, "当前版本是最新版。", Toast.LENGTH_SHORT).show();

					}
					break;
				default:
					break;
			}
		}
	};
	
	private void showNoticeDialog(){
		Log.i(TAG, "jdoe, start the update notice dialog ===========> ");
		StringBuffer sb = new StringBuffer();		
		sb.append("版本号："+hwImginfo.getHwImgVersion()+"\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle("版本更新").setMessage(sb.toString());
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The file name comes from hwImginfo and HW_SAVE_NAME is passed separately; both
				// hold the same value from the split.
				String imgSavePath = HW_SAVE_PATH+File.separator+hwImginfo.getImgName();
				DownloadHwImgInstall downloadUpdateHwCallback = new DownloadHwImgInstall(mContext, imgSavePath, HW_SAVE_NAME, hwImginfo.getHwImgVersion(), hwImginfo.getImgCode());
				downloadUpdateHwCallback.setUpdateHwImageListener(mUpdateHwImageListener);
				DownloadHwImgAsyncTask request = new DownloadHwImgAsyncTask(downloadUpdateHwCallback);
				// The task receives the remote link and then the local target path.
				request.execute(hwImginfo.getDownloadUrl(), imgSavePath);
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
	 * Returns true on first use, after seeding all four keys with today's date and the current
	 * version. After that it returns true only when at least one full day has passed since the
	 * update date and today's check has not been stamped yet. An unparsable date returns false.
	 */
	private boolean checkTodayUpdate(){		
		boolean flag = true;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateHwShared.SETTING_UPDATE_HW_INFO, Context.MODE_PRIVATE);
		String checkDate = sharedPreference.getString(UpdateHwShared.HW_CHECK_DATE, "");
		String updateDate = sharedPreference.getString(UpdateHwShared.HW_UPDATE_DATE, "");	
		Log.i("-----checkDate----", checkDate);
		Log.i("-----updateDate-----", updateDate);
		
		if("".equals(checkDate) && "".equals(updateDate)){
			int verCode = this.getCurrentVersionCode(mContext);
			String versionName = this.getCurrentVersionName(mContext);
			String dateStr = sdf.format(new Date());
			sharedPreference.edit().putString(UpdateHwShared.HW_CHECK_DATE, dateStr)
			.putString(UpdateHwShared.HW_UPDATE_DATE, dateStr)
			.putString(UpdateHwShared.HW_VERSION, versionName)
			.putInt(UpdateHwShared.HW_VERCODE, verCode).apply();
		}else{
			try {
				// Converts milliseconds to whole days, truncating. An update date of yesterday at
				// midnight, seen at 10:00 today, gives 34 hours, which is 1 day and meets the
				// minimum.
				long intervalday = (new Date().getTime() - sdf.parse(updateDate).getTime()) / 1000 / 3600 / 24;
				if (intervalday < defaultMinUpdateDay) {
					flag = false;
				} else {
					if (checkDate.equalsIgnoreCase(sdf.format(new Date()))) {
						flag = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
		
	private int getCurrentVersionCode(Context context){
		return 0;		
		
	}

	private String getCurrentVersionName(Context context){
		return "";
		
	}
	
	private void alreadyCheckTodayUpdate(){		
		String date = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateHwShared.SETTING_UPDATE_HW_INFO, Context.MODE_PRIVATE);
		// commit writes synchronously on the check thread before CHECK_SUCCESS is sent.
		sharedPreference.edit().putString(UpdateHwShared.HW_CHECK_DATE, date).commit();
	}
	
	/**
	 * Current hardware version code to compare against; it stays 0 until set.
	 */
	public void setHwVersion(int hwCurVersion){
		imgCurVersion = hwCurVersion;
	}
	
	/**
	 * True only when the server code is strictly greater. With a current code of 5, a server code
	 * of 6 means upgrade and 5 means CHECK_NOUPGRADE.
	 */
	private boolean checkImgVerCode(){
		int verCode = 0;
		mContext.getSharedPreferences(UpdateHwShared.SETTING_UPDATE_HW_INFO, Context.MODE_PRIVATE);
		verCode = imgCurVersion;
		Log.i(TAG, "jdoe, verCode = "+verCode+"; hwImginfo.getImgCode() = "+hwImginfo.getImgCode()+" ======================> ");
		return (hwImginfo.getImgCode()>verCode?true:false);

	}
}
