/*
 * Runs a firmware update of a connected Bluetooth LE device from this screen, driven by broadcasts
 * from the bound WRBluetoothLeService. When updateHw supplies an image, the activity asks the
 * device to expose its update service, drops and re-establishes the connection so service
 * discovery can find it, then asks for the image transport. Once the device reports data ready,
 * the image header and rows are read, and a state machine advances one step per ACTION_OTA_STATUS
 * broadcast: enter bootloader, match silicon ID and revision, get flash size, send each row in
 * chunks, program and verify it, verify the whole checksum, then exit. That state is the string
 * stored under PREF_BOOTLOADER_STATE. The current row and the offset inside it are also kept in
 * shared preferences, so each broadcast resumes from there. Progress goes to the progress bars and
 * an ongoing notification, and a confirmed cancel or an acknowledged error disconnects and unpairs
 * the device once the OTA characteristic has been found.
 */
package app.drarorio.posecare;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.network.updatehw.BootLoaderUtils;
import app.drarorio.posecare.network.updatehw.CustomFileReader;
import app.drarorio.posecare.network.updatehw.DownloadHwImgInstall;
import app.drarorio.posecare.network.updatehw.FileReadStatusUpdater;
import app.drarorio.posecare.network.updatehw.Logger;
import app.drarorio.posecare.network.updatehw.OTAFirmwareUpgradeFragment;
import app.drarorio.posecare.network.updatehw.OTAFirmwareWrite;
import app.drarorio.posecare.network.updatehw.OTAFlashRowModel;
import app.drarorio.posecare.network.updatehw.TextProgressBar;
import app.drarorio.posecare.util.AppUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the image listener (updateHw), the file reader's progress callback and the click
 * handler of the stop button.
 */
public class AboutActivity extends BasePhilmActivity implements
		DownloadHwImgInstall.UpdateHwImageListener, FileReadStatusUpdater, View.OnClickListener {

	private static final String TAG = "AboutActivity";
	/**
	 * Request code for the enable-Bluetooth screen that the reconnect loop opens; onActivityResult
	 * reconnects only for this code together with RESULT_OK.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private Context mContext;
	private TextProgressBar mProgressTop, mProgressBottom;
	private TextView mProgressText, mFileNameTop, mFileNameBottom, mWaitTip;
	private ProgressDialog mProgressDialog;
	private RelativeLayout progBarLayoutTop, progBarLayoutBottom;
	/**
	 * Created in prepareFileWriting only when mOTACharacteristic is set; every bootloader command
	 * sent from the receiver goes through it, so those states expect the characteristic to have
	 * been found first.
	 */
	private OTAFirmwareWrite otaFirmwareWrite;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private WRBluetoothLeService mWRBluetoothLeService;
	/**
	 * Set by getGattData. Whether it is non-null decides if the enter-bootloader command is sent,
	 * and if cancel and the error dialog do their disconnect work.
	 */
	private BluetoothGattCharacteristic mOTACharacteristic;
	/**
	 * Overwritten by each getFwUpdateService call, and null when the connected device does not
	 * expose the update service; updateFirmware does nothing more in that case.
	 */
	private BluetoothGattService mservice;

	/**
	 * Options for updateGUI; only mApplicationUpgrade does any work there, the other two cases are
	 * empty.
	 */
	public static final int mApplicationAndStackCombined = 201,
			mApplicationUpgrade = 101, mApplicationAndStackSeparate = 301;
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationMAnager;
	/**
	 * The same id is used for every notify and for cancel, so each post replaces the one ongoing
	 * update notification.
	 */
	int mNotificationId = 1;
	/**
	 * Set to true when the bootloader is entered; isRunning is true from updateFirmware until
	 * cancelUpdate or onDestroy.
	 */
	public static boolean mFileupgradeStarted = false;
	public static boolean isRunning = false;

	private View mView;

	/**
	 * <p>
	 * silicon id value of ota file, which read from file.<br>
	 * <p>
	 * silicon rev value of ota file, which read from file.<br>
	 * <p>
	 * check sum type value of ota file, which read from file. <br>
	 * */
	private static String mSiliconID, mSiliconRev, mCheckSumType;
	/**
	 * Filled by CustomFileReader two seconds after the header is read, and indexed by the stored
	 * PREF_PROGRAM_ROW_NO value.
	 */
	private ArrayList<OTAFlashRowModel> mFlashRowList;
	private String mCurrentFilePath;
	private String imgPath;
	private String imgName;
	private Button mStopUpgradeButton;
	/**
	 * Line count from the reader, set just before the rows are read; onFileReadProgressUpdate
	 * starts the bootloader when the reported line equals it. It stays 0 until the delayed read
	 * runs.
	 */
	private int mTotalLines = 0;
	/**
	 * onDestroy clears it, which makes a delayed file read that is still pending skip its work.
	 */
	public boolean mDelayedReadEnabled = true;
	/**
	 * 1 sends row progress to the top bar, 2 to the bottom bar with the top shown as complete; the
	 * initial 0 updates neither.
	 */
	private int mProgressBarPosition = 0;

	/**
	 * Stores the service reference once the bind completes; if the service cannot initialize, a
	 * toast is shown and the screen finishes. Code that uses mWRBluetoothLeService expects this
	 * binding to have happened.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mWRBluetoothLeService = ((WRBluetoothLeService.LocalBinder) service)
					.getService();

			Log.e(TAG, "alex service has binded =======================>");

			if (!mWRBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				Toast.makeText(mContext, "Bluetooth Error", Toast.LENGTH_SHORT)
						.show();
				AboutActivity.this.finish();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mWRBluetoothLeService = null;
		}
	};

	/**
	 * Handler of the thread that creates the activity; the timeout toast, the reconnect loop and
	 * the delayed transport request all run through it, so onDestroy can remove them in one call.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Only shows a toast. It is posted 6 s after asking for the update service or transport, and
	 * 10 s after a cancel, and removed when service-ready, data-ready or a connect with a pending
	 * cancel arrives, so the toast appears only if none of them comes in time.
	 */
	private Runnable runnable_timeout = new Runnable() {
		public void run() {
			Toast.makeText(mContext,
					mContext.getString(R.string.hw_update_timeout_tip),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles connection and update-service events, the OTA status steps and bond state changes;
	 * it is registered in onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// The state is read once per broadcast before any branch stores a new one, and the
				// branches form one else-if chain, so a single status broadcast advances at most
				// one step.
				final String bootloaderState = AppUtils
						.getStringSharedPreference(mContext,
								"PREF_BOOTLOADER_STATE");
				final String action = intent.getAction();
				Bundle extras = intent.getExtras();
				if ("app.drarorio.posecare.device.update.service.ready"
						.equals(action)) {
					Log.d(TAG,
							"alex, ACTION_DEVICE_UPDATE_SERVICE_READY ========> ");
					mHandler.removeCallbacks(runnable_timeout);
					// Drops and re-establishes the connection through getOTAService; the
					// services-discovered event that follows checks for the update service.
					getOTAService(false);
				} else if ("app.drarorio.posecare.device.update.data.ready"
						.equals(action)) {
					Log.d(TAG,
							"alex, ACTION_DEVICE_UPDATE_DATA_READY ========> ");
					mHandler.removeCallbacks(runnable_timeout);
					updateFirmware();
				} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED"
						.equals(action)) {
					Log.d(TAG,
							"alex, ACTION_GATT_CONNECTED ========> ");
					cancelProgressDialog();
					// cancelUpdate sets this counter to 2; each connect removes the cancel timeout
					// and counts it down. While it is above zero the services-discovered branch
					// below does not restart the update.
					if(WRApplication.isHwUpdateCancel>0){
						mHandler.removeCallbacks(runnable_timeout);
						WRApplication.isHwUpdateCancel--;
					}
					// Clears the flag getOTAService set, since the reconnect it waited for has
					// happened.
					if(WRApplication.isHwUpdateReconnect){
						WRApplication.isHwUpdateReconnect = false;
					}
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(action)) {
					// Continues only with no cancel pending and an image path already given by
					// updateHw.
					if (WRApplication.isHwUpdateCancel == 0 && imgPath != null){
						if(getFwUpdateService()){
							Log.d(TAG,
									"alex, ACTION_GATT_SERVICES_DISCOVERED and then try to enable the firmware transport =============> ");
							// Notifications are enabled first and the transport is requested 1 s
							// later on mHandler, so leaving the screen in between removes the
							// request.
							mWRBluetoothLeService.enableNotification();
							mHandler.postDelayed(new Runnable(){
								public void run() {
									mWRBluetoothLeService.getCommands().enableHwImgTransport();
								}
								}, 1000);
						}else{
							// On the first miss the lookup is repeated with isSecond true, which
							// also turns Bluetooth off; on the second miss the flag is reset and
							// the phone is reported as incompatible.
							if(!mIsSecond)
								getOTAService(true);
							else{
								mIsSecond=false;
								Toast.makeText(mContext,
										mContext.getString(R.string.hw_phone_incompatible_tip),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				}

				if ("com.example.bluetooth.le.ACTION_OTA_STATUS".equals(action)) {
					// Waits for a silicon ID and revision that match the file header, compared
					// ignoring case. On a match it sends get-flash-size with the array ID of row 0
					// and moves to "50"; on a mismatch the state is left as it was and nothing
					// more is sent.
					if (bootloaderState.equalsIgnoreCase("56")) {
						if (extras
								.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID")
								&& extras
										.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV")) {
							String siliconIDReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
							String siliconRevReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");
							if (siliconIDReceived
									.equalsIgnoreCase(mSiliconID)
									&& siliconRevReceived
											.equalsIgnoreCase(mSiliconRev)) {
								OTAFlashRowModel modelData = mFlashRowList
										.get(0);
								byte[] data = new byte[] { (byte) modelData.mArrayId };
								int dataLength = 1;
								otaFirmwareWrite.OTAGetFlashSizeCmd(data,
										mCheckSumType, dataLength);
								AppUtils.setStringSharedPreference(mContext,
										"PREF_BOOTLOADER_STATE", "50");

								mProgressText
										.setText(mContext.getResources()
												.getText(
														R.string.ota_get_flash_size));
							}
						}
					} else if (bootloaderState.equalsIgnoreCase("50")) {
						int PROGRAM_ROW_NO = AppUtils
								.getIntSharedPreference(mContext,
										"PREF_PROGRAM_ROW_NO");
						writeProgrammableData(PROGRAM_ROW_NO);
					} else if (bootloaderState.equalsIgnoreCase("55")) {
						if (extras
								.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS")) {
							String statusReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
							if (statusReceived.equalsIgnoreCase("00")) {
								int PROGRAM_ROW_NO = AppUtils
										.getIntSharedPreference(mContext,
												"PREF_PROGRAM_ROW_NO");
								writeProgrammableData(PROGRAM_ROW_NO);
							}
						}
					} else if (bootloaderState.equalsIgnoreCase("57")) {
						if (extras
								.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS")) {
							String statusReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");
							if (statusReceived.equalsIgnoreCase("00")) {
								int PROGRAM_ROW = AppUtils
										.getIntSharedPreference(mContext,
												"PREF_PROGRAM_ROW_NO");
								OTAFlashRowModel modelData = mFlashRowList
										.get(PROGRAM_ROW);
								// mRowNo holds four hex digits split into two bytes: "01A3" gives
								// MSB 0x01 and LSB 0xA3.
								long rowMSB = Long.parseLong(modelData.mRowNo
										.substring(0, 2), 16);
								long rowLSB = Long.parseLong(modelData.mRowNo
										.substring(2, 4), 16);
								otaFirmwareWrite.OTAVerifyRowCmd(rowMSB,
										rowLSB, modelData, mCheckSumType);
								AppUtils.setStringSharedPreference(mContext,
										"PREF_BOOTLOADER_STATE", "58");

								mProgressText
										.setText(mContext.getResources()
												.getText(
														R.string.ota_verify_row));
							}
						}
					} else if (bootloaderState.equalsIgnoreCase("58")) {
						if (extras
								.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS")
								&& extras
										.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM")) {
							String statusReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
							String checksumReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");
							if (statusReceived.equalsIgnoreCase("00")) {
								int PROGRAM_ROW_NO = AppUtils
										.getIntSharedPreference(mContext,
												"PREF_PROGRAM_ROW_NO");
								OTAFlashRowModel modelData = mFlashRowList
										.get(PROGRAM_ROW_NO);
								long rowMSB = Long.parseLong(modelData.mRowNo
										.substring(0, 2), 16);
								long rowLSB = Long.parseLong(modelData.mRowNo
										.substring(2, 4), 16);
								// The six bytes in order are row checksum, array ID, row MSB, row
								// LSB, then the data length low byte and high byte; a length of
								// 288 (0x0120) adds 0x20 then 0x01.
								byte data[] = new byte[] {
										(byte) modelData.mRowCheckSum,
										(byte) modelData.mArrayId,
										(byte) rowMSB,
										(byte) rowLSB,
										(byte) modelData.mDataLength,
										(byte) (modelData.mDataLength >> 8) };
								String fileCheckSumCalculated = String
										.format("%02x", BootLoaderUtils
												.calculateCheckSumVerifyRow(6,
														data));
								int fileCheckSumCalculatedLength = fileCheckSumCalculated
										.length();
								// Only the last two hex digits, the low byte, are compared. A
								// computed 0x1A3 gives "a3", 0x0D gives "0d".
								String fileCheckSumByte = fileCheckSumCalculated
										.substring(
												fileCheckSumCalculatedLength - 2,
												fileCheckSumCalculatedLength);
								if (fileCheckSumByte
										.equalsIgnoreCase(checksumReceived)) {
									// With 10 rows, verifying row 9 makes this 10, which equals
									// the size, so the finishing branch runs and the next-row
									// branch does not; the progress shows 10 of 10.
									PROGRAM_ROW_NO += 1;
									showProgress(mProgressBarPosition,
											PROGRAM_ROW_NO, mFlashRowList
													.size());
									if (PROGRAM_ROW_NO < mFlashRowList.size()) {
										// The next row starts at offset 0 because the previous row
										// ended with the program-row command.
										AppUtils.setIntSharedPreference(
												mContext,
												"PREF_PROGRAM_ROW_NO",
												PROGRAM_ROW_NO);
										AppUtils
												.setIntSharedPreference(
														mContext,
														"PREF_PROGRAM_ROW_START_POS",
														0);
										writeProgrammableData(PROGRAM_ROW_NO);
									}
									if (PROGRAM_ROW_NO == mFlashRowList.size()) {
										// After the last row, row number and offset go back to 0,
										// the state becomes "49" and the whole-image checksum is
										// requested.
										AppUtils.setIntSharedPreference(
												mContext,
												"PREF_PROGRAM_ROW_NO",
												0);
										AppUtils
												.setIntSharedPreference(
														mContext,
														"PREF_PROGRAM_ROW_START_POS",
														0);
										AppUtils.setStringSharedPreference(
												mContext,
												"PREF_BOOTLOADER_STATE",
												"49");
										otaFirmwareWrite
												.OTAVerifyCheckSumCmd(mCheckSumType);
										mProgressText
												.setText(mContext
														.getResources()
														.getText(
																R.string.ota_verify_checksum));
									}
								}
							}
						}
					} else if (bootloaderState.equalsIgnoreCase("49")) {
						if (extras
								.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS")) {
							String statusReceived = extras
									.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");
							// This step takes "01" as success, unlike the "00" the row steps
							// check; it then exits the bootloader and moves to "59".
							if (statusReceived.equalsIgnoreCase("01")) {
								otaFirmwareWrite
										.OTAExitBootloaderCmd(mCheckSumType);
								AppUtils.setStringSharedPreference(mContext,
										"PREF_BOOTLOADER_STATE", "59");

								mProgressText.setText(mContext.getResources()
										.getText(R.string.ota_end_bootloader));
							}
						}
					} else if (bootloaderState.equalsIgnoreCase("59")) {
						// Reached by the status broadcast after the exit command; it marks
						// completion, updates the notification and hides the upgrade views.
						mBluetoothAdapter
								.getRemoteDevice(WRApplication.currentConnectedDevMac);
						OTAFirmwareUpgradeFragment.mFileupgradeStarted = false;

						// Save device address
						saveDeviceAddress();

						mProgressText.setText(mContext.getResources().getText(
								R.string.ota_end_success));

						// Check whether second file updation needed
						if (secondFileUpdatedNeeded()) {
							mBuilder.setContentText(
									mContext
											.getResources()
											.getText(
													R.string.ota_notification_stack_file))
									.setProgress(0, 0, false);
							mNotificationMAnager.notify(mNotificationId,
									mBuilder.build());
						} else {
							mBuilder.setContentText(
									mContext.getResources().getText(
											R.string.ota_end_success))
									.setProgress(0, 0, false);
							mNotificationMAnager.notify(mNotificationId,
									mBuilder.build());
						}

						// Set image upgrade started to false.
						OTAFirmwareUpgradeFragment.mFileupgradeStarted = false;
						Toast.makeText(mContext,getResources().getString(R.string.hw_update_success_tip),
								Toast.LENGTH_SHORT).show();
						mProgressText.setVisibility(View.INVISIBLE);
						mStopUpgradeButton.setVisibility(View.INVISIBLE);
						mWaitTip.setVisibility(View.INVISIBLE);
						progBarLayoutTop.setVisibility(View.INVISIBLE);
						progBarLayoutBottom.setVisibility(View.INVISIBLE);
						mProgressText.setEnabled(false);
						mProgressText.setClickable(false);
						progBarLayoutTop.setEnabled(false);
						progBarLayoutTop.setClickable(false);
						progBarLayoutBottom.setEnabled(false);
						progBarLayoutBottom.setClickable(false);
					}

					// Checked on every OTA status broadcast, whatever the state, and shown in a
					// dialog.
					if (extras
							.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA")) {
						String errorMessage = extras
								.getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
						showErrorDialogMessage(errorMessage);
					}
				}
				// Bonding shows the bonding dialog through AppUtils. Bonded logs a
				// "[name|address]" data-log line when the device has a name and hides the dialog.
				// No bond logs the unpaired line when a named device is known.
				if (action
						.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					int state = intent.getIntExtra(
							BluetoothDevice.EXTRA_BOND_STATE,
							BluetoothDevice.ERROR);
					if (state == BluetoothDevice.BOND_BONDING) {
						Logger.i("Bonding is in process....");
						AppUtils.bondingProgressDialog(
								(AboutActivity) mContext, mProgressDialog,
								true);

					} else if (state == BluetoothDevice.BOND_BONDED) {
						if (mWRBluetoothLeService.getBleDevice() != null) {
							if (mWRBluetoothLeService.getBleDevice().getName() != null) {
								String dataLog = getResources()
										.getString(
												R.string.dl_commaseparator)
										+ "["
										+ mWRBluetoothLeService.getBleDevice()
												.getName().trim()
										+ "|"
										+ mWRBluetoothLeService.getBleDevice()
												.getAddress()
										+ "]"
										+ getResources()
												.getString(
														R.string.dl_commaseparator)
										+ getResources()
												.getString(
														R.string.dl_connection_paired);
								Logger.datalog(dataLog);
							}
							AppUtils.bondingProgressDialog(
									(AboutActivity) mContext, mProgressDialog,
									false);
						}
					} else if (state == BluetoothDevice.BOND_NONE) {
						if (mWRBluetoothLeService.getBleDevice() != null
								&& mWRBluetoothLeService.getBleDevice()
										.getName() != null) {
							String dataLog = getResources().getString(
									R.string.dl_commaseparator)
									+ "["
									+ mWRBluetoothLeService.getBleDevice()
											.getName().trim()
									+ "|"
									+ mWRBluetoothLeService.getBleDevice()
											.getAddress()
									+ "]"
									+ getResources().getString(
											R.string.dl_commaseparator)
									+ getResources()
											.getString(
													R.string.dl_connection_unpaired);
							Logger.datalog(dataLog);
						}
					}
				}

			}

		}
	};

	/**
	 * True after the second service lookup turned Bluetooth off; it sends the reconnect loop to
	 * the enable request and makes the next miss show the incompatible toast.
	 */
	private boolean mIsSecond = false;

	/**
	 * Reconnect loop. While the service reports any state but STATE_DISCONNECTED, it polls again
	 * every 500 ms. Once it is disconnected, it reconnects to existDevMac directly. On the second try,
	 * where Bluetooth was disabled, it first asks the user to enable it, and onActivityResult does
	 * the reconnect.
	 */
	private Runnable findOTAService_runnable = new Runnable() {
		public void run() {
			if (initBluetoothLE()) {
				if (mWRBluetoothLeService.getConnectionState() == WRBluetoothLeService.STATE_DISCONNECTED) {
					if (mIsSecond) {

						if (mBluetoothAdapter != null
								&& !mBluetoothAdapter.isEnabled()) {
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent,
									REQUEST_ENABLE_BT);
						}

					} else {
						mWRBluetoothLeService.connect(WRApplication.existDevMac);
					}
				} else {
					// The state is checked again before rescheduling; if initBluetoothLE fails the
					// loop stops with only a log line.
					if (initBluetoothLE()
							&& mWRBluetoothLeService.getConnectionState() != WRBluetoothLeService.STATE_DISCONNECTED)
						mHandler.postDelayed(findOTAService_runnable,
								500);
					else
						Log.e(TAG,
								"alex, fail to initialize the bluetooth ============> ");
				}
			} else {
				Log.e(TAG,
						"alex, fail to initialize the bluetooth ============> ");
			}

		}
	};

	/**
	 * Asks the connected GATT for the update service by UUID and stores the result in mservice, so
	 * it only finds the service after discovery has run on the current connection.
	 */
	private boolean getFwUpdateService() {
		BluetoothGatt bg = mWRBluetoothLeService
				.getConnectedBluetoothGatt();
		mservice = bg.getService(UUID
				.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b"));
		if (mservice != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when the service is already present. Otherwise it sends the command that
	 * exposes it, posts the 6 s timeout and returns false, and the service-ready broadcast carries
	 * on from there.
	 */
	private boolean enableDevUpdateFunction() {
		boolean result = false;
		if (getFwUpdateService()) {
			Log.i(TAG,
					"alex, the fw upgrade service has been get ===========> ");
			result = true;
		} else {
			mWRBluetoothLeService.getCommands().enableHwUpdateService();
			mHandler.postDelayed(runnable_timeout, 6000);
		}
		return result;
	}

	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onClick(View v) {
		// Only the stop button is handled; it asks for confirmation before cancelling.
		switch (v.getId()) {
		case R.id.stop_upgrade_button1:
			showOTAStopAlert();
			break;
		default:
			break;
		}
	}

	/**
	 * The message is the localized error prefix followed by the text from the broadcast. The
	 * dialog is shown only while the activity is not destroyed.
	 */
	private void showErrorDialogMessage(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				mContext.getResources().getString(
						R.string.alert_message_ota_error)
						+ errorMessage)
				.setTitle(mContext.getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.alert_message_exit_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// OK does the cleanup only once the OTA characteristic was found:
								// it clears state, cancels the notification, disconnects and
								// unpairs, then restarts this screen with its own intent.
								if (mOTACharacteristic != null) {
									clearDataNPreferences();
									cancelPendingNotification(
											mNotificationMAnager,
											mNotificationId);
									BluetoothDevice device = mBluetoothAdapter
											.getRemoteDevice(WRApplication.currentConnectedDevMac);
									OTAFirmwareUpgradeFragment.mFileupgradeStarted = false;
									mWRBluetoothLeService.disconnect();
									unpairDevice(device);
									Toast.makeText(
											mContext,
											getResources()
													.getString(
															R.string.alert_message_bluetooth_disconnect),
											Toast.LENGTH_SHORT).show();
									Intent intent = getIntent();
									finish();
									overridePendingTransition(
											R.anim.slide_right, R.anim.push_right);
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_left, R.anim.push_left);
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		if (!isDestroyed())
			alert.show();
	}

	/**
	 * Sends the rest of the current row from the stored offset. With 288 data bytes: offset 0
	 * leaves 288, so bytes 0 to 132 go out, the offset becomes 133 and the state "55". Next, 155
	 * remain, so bytes 133 to 265 go out and the offset becomes 266. Then 22 remain, at most 133,
	 * so they go with the program-row command and the state becomes "57".
	 */
	private void writeProgrammableData(int rowPosition) {
		int startPosition = AppUtils.getIntSharedPreference(mContext,
				"PREF_PROGRAM_ROW_START_POS");
		Logger.e("Row: " + rowPosition + "Start Pos: " + startPosition);
		OTAFlashRowModel modelData = mFlashRowList.get(rowPosition);
		int verifyDataLength = modelData.mDataLength - startPosition;
		if (checkProgramRowCommandToSend(verifyDataLength)) {
			/** Send Program row Command */
			long rowMSB = Long.parseLong(modelData.mRowNo.substring(0, 2), 16);
			long rowLSB = Long.parseLong(modelData.mRowNo.substring(2, 4), 16);

			int dataLength = modelData.mDataLength - startPosition;
			byte dataToSend[] = new byte[dataLength];
			// Copying also stops at the end of mData; any slots not filled stay zero.
			for (int i = 0; i < dataLength && startPosition < modelData.mData.length; startPosition++, i++)
				dataToSend[i] = modelData.mData[startPosition];
			otaFirmwareWrite.OTAProgramRowCmd(rowMSB, rowLSB,
					modelData.mArrayId, dataToSend, mCheckSumType);
			AppUtils.setStringSharedPreference(this,
					"PREF_BOOTLOADER_STATE", "57");
			// The row is complete after this command, so the offset is reset for the next row.
			AppUtils.setIntSharedPreference(mContext,
					"PREF_PROGRAM_ROW_START_POS", 0);
		} else {
			/** Send Program row send data */
			int dataLength = 133;
			// A full 133-byte chunk; the advanced offset is saved for the next "55" reply.
			byte dataToSend[] = new byte[dataLength];
			for (int i = 0; i < dataLength && startPosition < modelData.mData.length; startPosition++, i++)
				dataToSend[i] = modelData.mData[startPosition];
			otaFirmwareWrite.OTAProgramRowSendDataCmd(dataToSend, mCheckSumType);
			AppUtils.setStringSharedPreference(mContext,
					"PREF_BOOTLOADER_STATE", "55");
			AppUtils.setIntSharedPreference(mContext,
					"PREF_PROGRAM_ROW_START_POS", startPosition);
		}
		mProgressText.setText(mContext.getResources().getText(
				R.string.ota_program_row));

	}

	/**
	 * True when the remaining bytes fit one chunk; exactly 133 still counts as fitting.
	 */
	private boolean checkProgramRowCommandToSend(int totalSize) {
		boolean datalength = false;
		if (totalSize <= 133)
			datalength = true;
		else
			datalength = false;
		return datalength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance kills the process at once, so no update resumes from saved state.
		if (savedInstanceState != null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
		setSupportActionBar(toolbar);
		// Get the ActionBar here to configure the way it behaves.
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true); // show back button
			ab.setHomeButtonEnabled(true);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mContext = this;
		// Adapter references are fetched here; pairing, unpairing and the disconnect paths read
		// mBluetoothAdapter.
		initBluetoothLE();
		Intent gattServiceIntent = new Intent(this,
				WRBluetoothLeService.class);
		// mWRBluetoothLeService stays null until onServiceConnected runs.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		initializeGUIElements();
		initializeNotification();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattOTAStatusReceiver,
				AppUtils.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		// Clearing mDelayedReadEnabled makes a pending delayed file read do nothing.
		mDelayedReadEnabled = false;
		isRunning = false;
		unbindService(mServiceConnection);
		unregisterReceiver(mGattOTAStatusReceiver);
		// The reconnect loop, the timeout toast and the transport request need this screen; the
		// reconnect ends with it.
		mHandler.removeCallbacksAndMessages(null);
		WRApplication.isHwUpdateReconnect = false;
		// Notifications are turned off while the service reference is still set; it is cleared
		// only afterwards.
		if (mOTACharacteristic != null) {
			stopBroadcastDataNotify(mOTACharacteristic);
		}
		mWRBluetoothLeService = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel is handled the same way for any request.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_selection_cancelled),
					Toast.LENGTH_SHORT).show();
		} else if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == RESULT_OK) {
			// Reached after the user enabled Bluetooth on the second lookup; the connect restarts
			// the discovery path.
			mWRBluetoothLeService.connect(WRApplication.existDevMac);
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is intentionally not saved
	}

	/**
	 * Fetches the manager and adapter again on each call and returns false if either is missing;
	 * the reconnect loop relies on this after releaseBluetoothLE nulled them.
	 */
	private boolean initBluetoothLE() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through BluetoothManager.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			Log.e(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to initialize BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * With disableBle it sets isHwUpdateReady and turns the adapter off; either way the references
	 * are dropped so the next initBluetoothLE fetches them again.
	 */
	private void releaseBluetoothLE(boolean disableBle) {
		if (disableBle) {
			WRApplication.isHwUpdateReady = true;
			mBluetoothAdapter.disable();
		}
		mBluetoothAdapter = null;
		mBluetoothManager = null;
	}

	/**
	 * With isSecond true Bluetooth is also turned off, so the reconnect loop later takes the
	 * enable-request path.
	 */
	private void getOTAService(final boolean isSecond) {
		mIsSecond = isSecond;
		// This flag stays true until the next connect event, or leaving this screen, clears it.
		WRApplication.isHwUpdateReconnect = true;
		mWRBluetoothLeService.disconnect();
		releaseBluetoothLE(isSecond);
		// Blocks the calling thread for 100 ms after the disconnect; an interrupt is ignored, and
		// the loop itself starts 1 s later.
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		mHandler.postDelayed(findOTAService_runnable, 1000);
	}

	/**
	 * Entry point once an image is available. A negative currentHwVer is ignored. Pairing is
	 * attempted when the service is not connected.
	 */
	@Override
	public void updateHw(final int currentHwVer, String imgFilePath,String imgFileName) {
		if (currentHwVer >= 0) {
			imgPath = imgFilePath;
			imgName = imgFileName;
			// Pairing is tried only when the service is bound but not connected.
			if(mWRBluetoothLeService!=null && mWRBluetoothLeService.getConnectionState() != WRBluetoothLeService.STATE_CONNECTED)
				initializeBondingIFnotBonded();
			// When the update service is already present, the transport is requested at once under
			// a 6 s timeout; otherwise enableDevUpdateFunction has already asked for the service.
			if(enableDevUpdateFunction()){
				mHandler.postDelayed(runnable_timeout, 6000);
				mWRBluetoothLeService.getCommands().enableHwImgTransport();
			}
		}
	}

	private void updateFirmware() {
		// The shown name drops the ".cyacd" part; imgName comes from updateHw.
		mFileNameTop.setText(imgName.replace(".cyacd", ""));
		getGattData();
		// Without the update service nothing is shown and no file is read.
		if (mservice != null) {
			isRunning = true;
			updateGUI(mApplicationUpgrade);
		}
	}

	/**
	 * Only mApplicationUpgrade shows the top bar, sets position 1 and starts reading the file.
	 */
	private void updateGUI(int updateOption) {
		switch (updateOption) {
		case mApplicationUpgrade:
			mProgressText.setVisibility(View.VISIBLE);
			mProgressText.setEnabled(false);
			mStopUpgradeButton.setVisibility(View.VISIBLE);
			mWaitTip.setVisibility(View.VISIBLE);
			progBarLayoutTop.setVisibility(View.VISIBLE);
			progBarLayoutTop.setEnabled(false);
			progBarLayoutBottom.setEnabled(false);
			mProgressText.setText(getResources().getText(R.string.ota_file_read));
			mProgressBarPosition = 1;
			prepareFileWriting();
			break;
		case mApplicationAndStackCombined:
			break;
		case mApplicationAndStackSeparate:
			break;
		}
	}

	/**
	 * Resets the row index and offset to 0. It then reads the header fields (silicon ID, revision,
	 * checksum type, in that order) and, 2 seconds later, the data rows. The delayed read is
	 * skipped once onDestroy has cleared mDelayedReadEnabled.
	 */
	private void prepareFileWriting() {
		AppUtils.setIntSharedPreference(this, "PREF_PROGRAM_ROW_NO", 0);
		AppUtils.setIntSharedPreference(this,
				"PREF_PROGRAM_ROW_START_POS", 0);
		if (mOTACharacteristic != null) {
			Log.i(TAG,
					"alex, the mOTACharacteristic is ready ==========> ");
			// Made only when the characteristic was found; otherwise the bootloader steps have no
			// writer.
			otaFirmwareWrite = new OTAFirmwareWrite(mOTACharacteristic,
					mWRBluetoothLeService);
		}

		final CustomFileReader customFileReader = new CustomFileReader(imgPath);
		customFileReader.setFileReadStatusUpdater(this);
		// Index 0 is the silicon ID, 1 the revision and 2 the checksum type.
		String fileHeaderData[] = customFileReader.analyseFileHeader();

		mSiliconID = fileHeaderData[0];
		mSiliconRev = fileHeaderData[1];
		mCheckSumType = fileHeaderData[2];

		// A new handler separate from mHandler, so onDestroy does not remove this task;
		// mDelayedReadEnabled guards it instead.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDelayedReadEnabled) {
					mTotalLines = customFileReader.getTotalLines();
					Log.d(TAG,
							"alex, the quantity of hw update img lines is "
									+ mTotalLines
									+ " =============> ");
					mFlashRowList = customFileReader.readDataLines();
				}
			}
		}, 2000);

	}

	/**
	 * Every update view starts hidden and disabled until updateGUI shows it; the stop button uses
	 * this activity as listener.
	 */
	private void initializeGUIElements() {
		mWaitTip = (TextView) findViewById(R.id.textView_wait_tip);
		mProgressText = (TextView) findViewById(R.id.file_status1);
		mProgressTop = (TextProgressBar) findViewById(R.id.upgrade_progress_bar_top1);
		mProgressBottom = (TextProgressBar) findViewById(R.id.upgrade_progress_bar_bottom1);
		mFileNameTop = (TextView) findViewById(R.id.upgrade_progress_bar_top_filename1);
		mFileNameBottom = (TextView) findViewById(R.id.upgrade_progress_bar_bottom_filename1);
		mStopUpgradeButton = (Button) findViewById(R.id.stop_upgrade_button1);
		mProgressDialog = new ProgressDialog(this);
		progBarLayoutTop = (RelativeLayout) findViewById(R.id.progress_bar_top_rel_lay1);
		progBarLayoutBottom = (RelativeLayout) findViewById(R.id.progress_bar_bottom_rel_lay1);

		mProgressText.setVisibility(View.INVISIBLE);
		mStopUpgradeButton.setVisibility(View.INVISIBLE);
		mWaitTip.setVisibility(View.INVISIBLE);
		progBarLayoutTop.setVisibility(View.INVISIBLE);
		progBarLayoutBottom.setVisibility(View.INVISIBLE);
		mProgressText.setEnabled(false);
		mProgressText.setClickable(false);
		progBarLayoutTop.setEnabled(false);
		progBarLayoutTop.setClickable(false);
		progBarLayoutBottom.setEnabled(false);
		progBarLayoutBottom.setClickable(false);
		mStopUpgradeButton.setOnClickListener(this);
	}

	private void initializeNotification() {
		mNotificationMAnager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Not auto-cancelled; generatePendingNotification first posts it, and setProgress and the
		// final step update it.
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getResources().getString(R.string.ota_notification_title))
				.setAutoCancel(false)
				.setContentText(getResources().getString(R.string.ota_notification_ongoing));

	}

	/**
	 * Generates pending notification for the respective activity
	 * 
	 * @param mContext
	 * @param mNotificationManager
	 * @param mBuilder
	 * @param mNotificationId
	 */
	public void generatePendingNotification(Context mContext,
			NotificationManager mNotificationManager,
			NotificationCompat.Builder mBuilder, int mNotificationId) {
		// Issues the notification
		mBuilder.setProgress(100, 0, false);

		// CLEAR_TOP with SINGLE_TOP brings an existing instance of this screen forward rather than
		// stacking another.
		Intent resultIntent = new Intent(mContext, AboutActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(AboutActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// The current time in milliseconds cut to an int, so calls made at different times get
		// different request codes; FLAG_UPDATE_CURRENT refreshes a matching intent.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				requestID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(mNotificationId, mBuilder.build());

	}

	public void cancelPendingNotification(
			NotificationManager mNotificationManager, int mNotificationId) {

		// Uses the same id as every post, which removes the single update notification.
		mNotificationManager.cancel(mNotificationId);
	}

	public void setProgress(NotificationManager mNotificationManager,
			NotificationCompat.Builder mBuilder, int limit, int updateLimit,
			boolean flag, int mNotificationId) {
		// Reposts under the same id, so the shown notification is replaced with the new progress.
		mBuilder.setProgress(limit, updateLimit, flag);
		mNotificationManager.notify(mNotificationId, mBuilder.build());
	}

	private void initializeBondingIFnotBonded() {
			// Uses existDevMac, the address the reconnect loop also connects to.
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(WRApplication.existDevMac);
			if (mWRBluetoothLeService.getConnectionState() != WRBluetoothLeService.STATE_CONNECTED)
				pairDevice(device);
	}

	private void pairDevice(BluetoothDevice device) {
		try {
			// createBond is called by reflection; any failure is printed and ignored, so pairing
			// may silently not start.
			Method m = device.getClass()
					.getMethod("createBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is called by reflection in the same way; failures are only printed.
			Method m = device.getClass().getMethod("removeBond",
					(Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileReadProgressUpdate(final int fileLine) {
		if (mTotalLines > 0) {
			if (fileLine > 0) {
			}
		}
		// When the reader reports the last line and the characteristic exists, the state becomes
		// "56", the notification is posted and the enter-bootloader command sent; status
		// broadcasts drive the rest.
		if (mTotalLines == fileLine) {
			if (mOTACharacteristic != null) {
				mProgressText.setText(getResources().getText(R.string.ota_file_read_complete));
				AppUtils.setStringSharedPreference(this, "PREF_BOOTLOADER_STATE", "56");
				mFileupgradeStarted = true;
				generatePendingNotification(AboutActivity.this, mNotificationMAnager, mBuilder, mNotificationId);

				otaFirmwareWrite.OTAEnterBootLoaderCmd(mCheckSumType);
				mProgressText.setText(getResources().getText(R.string.ota_enter_bootloader));
			}
		}
	}

	/**
	 * Float division gives the percent: 3 of 8 rows is 37.5, shown as "37%". Position 2 also fixes
	 * the top bar at 100%.
	 */
	private void showProgress(int fileStatus, float fileLineNos, float totalLines) {
		if (fileStatus == 1) {
			mProgressTop.setProgress((int) fileLineNos);
			mProgressTop.setMax((int) totalLines);
			mProgressTop.setProgressText((int) ((fileLineNos / totalLines) * 100) + "%");
			setProgress(mNotificationMAnager, mBuilder, 100, (int) ((fileLineNos / totalLines) * 100), false, mNotificationId);
		}
		if (fileStatus == 2) {
			mProgressTop.setProgress(100);
			mProgressTop.setMax(100);
			mProgressTop.setProgressText("100%");

			mProgressBottom.setProgress((int) fileLineNos);
			mProgressBottom.setMax((int) totalLines);
			mProgressBottom.setProgressText((int) ((fileLineNos / totalLines) * 100) + "%");
			setProgress(mNotificationMAnager, mBuilder, 100, (int) ((fileLineNos / totalLines) * 100), false, mNotificationId);
		}
	}

	/**
	 * "Default" is the value secondFileUpdatedNeeded reads as no second file; row number and
	 * offset go back to 0.
	 */
	public void clearDataNPreferences() {
		AppUtils.setStringSharedPreference(this, "PREF_OTA_FILE_ONE_NAME", "Default");
		AppUtils.setStringSharedPreference(this, "PREF_OTA_FILE_TWO_PATH", "Default");
		AppUtils.setStringSharedPreference(this, "PREF_OTA_FILE_TWO_NAME", "Default");
		AppUtils.setStringSharedPreference(this, "PREF_BOOTLOADER_STATE", "Default");
		AppUtils.setIntSharedPreference(this, "PREF_PROGRAM_ROW_NO", 0);
		AppUtils.setIntSharedPreference(this, "PREF_PROGRAM_ROW_START_POS", 0);
	}

	/**
	 * Writes existDevMac to PREF_DEV_ADDRESS and returns the value read back.
	 */
	private String saveDeviceAddress() {
		final String deviceAddress = WRApplication.existDevMac;
		AppUtils.setStringSharedPreference(this, "PREF_DEV_ADDRESS", deviceAddress);
		return AppUtils.getStringSharedPreference(this, "PREF_DEV_ADDRESS");
	}

	/**
	 * Looks up the OTA characteristic in the firmware update service and
	 * enables its notifications.
	 */
	void getGattData() {
		if (mservice == null) {
			Log.e(TAG,
					"alex, getGattData() mservice is null ===========> ");
			return;
		}

		// List that holds all the characteristics in the service
		List<BluetoothGattCharacteristic> gattCharacteristics = mservice
				.getCharacteristics();

		// List iterator to loop the gattCharacteristics
		for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

			// Matched ignoring case; if more than one characteristic matched, the last one is
			// kept, and each match has its notifications set.
			if (gattCharacteristic
					.getUuid()
					.toString()
					.equalsIgnoreCase("00060001-f8ce-11e4-abf4-0002a5d5c51b")) {

				Log.d(TAG,
						"alex, getGattData() get the ota characteristic ===========> ");
				mOTACharacteristic = gattCharacteristic;
				prepareBroadcastDataNotify(gattCharacteristic);
			}
		}
	}

	/**
	 * Enable notification of changes on the given characteristic.
	 * 
	 * @param gattCharacteristic
	 *            GATT characteristic from which updates should be received
	 */
	void prepareBroadcastDataNotify(
			BluetoothGattCharacteristic gattCharacteristic) {

		final int charaProp = gattCharacteristic.getProperties();

		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			mWRBluetoothLeService
					.setCharacteristicNotification(gattCharacteristic, true);

		}
	}

	/**
	 * Called from onDestroy before the service reference is cleared, to switch notifications off
	 * through the service.
	 */
	void stopBroadcastDataNotify(
			BluetoothGattCharacteristic gattCharacteristic) {

		final int charaProp = gattCharacteristic.getProperties();

		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			mWRBluetoothLeService
					.setCharacteristicNotification(gattCharacteristic, false);
		}
	}

	private void showOTAStopAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Yes runs cancelUpdate; No only closes the dialog. Shown only while the activity is not
		// destroyed.
		builder.setMessage(
				getResources().getString(R.string.alert_message_ota_cancel))
				.setTitle(getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.alert_message_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								cancelUpdate();
							}
						}).setNegativeButton(getResources().getString(R.string.alert_message_no), null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		if (!isDestroyed())
			alert.show();
	}

	private void cancelUpdate() {
		// Without the characteristic nothing was sent to the device, so only the views are hidden.
		if (mOTACharacteristic != null) {
			showProgressDialog();
			isRunning = false;
			clearDataNPreferences();
			cancelPendingNotification(mNotificationMAnager, mNotificationId);
			final BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(WRApplication.currentConnectedDevMac);
			OTAFirmwareUpgradeFragment.mFileupgradeStarted = false;
			mWRBluetoothLeService.disconnect();
			unpairDevice(device);
			// Two connect events must pass before services-discovered may restart an update; the
			// 10 s timeout below is removed by the first of them.
			WRApplication.isHwUpdateCancel = 2;
			mWRBluetoothLeService.connect(WRApplication.existDevMac);
			mHandler.postDelayed(runnable_timeout, 10000);
			mProgressText.setVisibility(View.INVISIBLE);
			mStopUpgradeButton.setVisibility(View.INVISIBLE);
			mWaitTip.setVisibility(View.INVISIBLE);
			progBarLayoutTop.setVisibility(View.INVISIBLE);
			progBarLayoutBottom.setVisibility(View.INVISIBLE);
			mProgressText.setEnabled(false);
			mProgressText.setClickable(false);
			progBarLayoutTop.setEnabled(false);
			progBarLayoutTop.setClickable(false);
			progBarLayoutBottom.setEnabled(false);
			progBarLayoutBottom.setClickable(false);
			
		} else {
			mProgressText.setVisibility(View.INVISIBLE);
			mStopUpgradeButton.setVisibility(View.INVISIBLE);
			mWaitTip.setVisibility(View.INVISIBLE);
			progBarLayoutTop.setVisibility(View.INVISIBLE);
			progBarLayoutBottom.setVisibility(View.INVISIBLE);
			mProgressText.setEnabled(false);
			mProgressText.setClickable(false);
			progBarLayoutTop.setEnabled(false);
			progBarLayoutTop.setClickable(false);
			progBarLayoutBottom.setEnabled(false);
			progBarLayoutBottom.setClickable(false);
		}
	}

	/**
	 * This method check whether second file updation needed Or Not
	 * */
	private boolean secondFileUpdatedNeeded() {
		String secondFilePath = AppUtils.getStringSharedPreference(this,
				"PREF_OTA_FILE_TWO_PATH");
		Logger.e("secondFilePath-->" + secondFilePath);
		// saveDeviceAddress also writes existDevMac, so this is true only when the connected
		// address equals existDevMac and a second file path other than "Default" or empty is
		// stored.
		if (WRApplication.currentConnectedDevMac.equalsIgnoreCase(saveDeviceAddress())) {
			if (secondFilePath.equalsIgnoreCase("Default")
					|| secondFilePath.equalsIgnoreCase(""))
				return false;
			else
				return true;
		} else {
			return false;
		}
	}

	private void secondFileUpgradation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.alert_message_ota_resume))
				.setTitle(getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.alert_message_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes resets the state and row, reposts the notification, finds
								// the characteristic again and shows both bars with the two file
								// names.
								AppUtils.setStringSharedPreference(mContext,
										"PREF_BOOTLOADER_STATE", null);
								AppUtils.setIntSharedPreference(mContext,
										"PREF_PROGRAM_ROW_NO", 0);
								AppUtils.setIntSharedPreference(mContext,
										"PREF_PROGRAM_ROW_START_POS", 0);
								generatePendingNotification(mContext,
										mNotificationMAnager, mBuilder,
										mNotificationId);
								// Get gat data
								getGattData();

								String fileOneName = AppUtils
										.getStringSharedPreference(mContext,
												"PREF_OTA_FILE_ONE_NAME");
								if (mProgressTop.getVisibility() != View.VISIBLE)
									mProgressTop.setVisibility(View.VISIBLE);
								mFileNameTop.setText(fileOneName.replace(".cyacd",""));

								String fileTwoName = AppUtils
										.getStringSharedPreference(mContext,
												"PREF_OTA_FILE_TWO_NAME");
								if (mProgressBottom.getVisibility() != View.VISIBLE)
									mProgressBottom
											.setVisibility(View.VISIBLE);
								mFileNameBottom
										.setText(fileTwoName.replace(".cyacd",
												""));
								mProgressText.setVisibility(View.VISIBLE);
								mStopUpgradeButton.setVisibility(View.VISIBLE);
								mWaitTip.setVisibility(View.VISIBLE);
								progBarLayoutTop.setVisibility(View.VISIBLE);
								progBarLayoutBottom.setVisibility(View.VISIBLE);
								mProgressText
										.setText(getResources()
												.getText(
														R.string.ota_file_read));

								// The second path is read before clearDataNPreferences overwrites
								// it with "Default".
								mCurrentFilePath = AppUtils
										.getStringSharedPreference(
												mContext,
												"PREF_OTA_FILE_TWO_PATH");

								clearDataNPreferences();

								// Position 2 sends row progress to the bottom bar.
								mProgressBarPosition = 2;
								prepareFileWriting();

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.alert_message_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// No only resets the stored update data.
								clearDataNPreferences();

							}
						});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		if (!isDestroyed())
			alert.show();

	}

	/**
	 * Any open loading dialog is dismissed first, so at most one is shown; an exception from show
	 * is logged and ignored.
	 */
	private void showProgressDialog(){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		try{
		Log.i(TAG,"alex , auto flow starts , show progress dialog ..................");
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage(" Loading. Please wait ... ");
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
		}catch(Exception e){
			Log.e(TAG,"xiaomi forbid to show the progress dialog in the service =========> ");
		}
	}
	
	public void cancelProgressDialog(){
		Log.d(TAG,"alex, cancelProgressDialog() ==============> ");
		// With reConnectionTime at 1 the first connect only raises it to 2 and keeps the dialog;
		// the next connect dismisses it and resets the count to 0.
		if (mLoadingDialog != null && mLoadingDialog.isShowing() && (WRApplication.reConnectionTime!=1)){
			Log.d(TAG,
					"alex, cancelProgressDialog() ready to cancel the dialog , reConnectionTime = " + WRApplication.reConnectionTime + " ==============> ");
			WRApplication.reConnectionTime =0;
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}else if(mLoadingDialog != null && mLoadingDialog.isShowing() && (WRApplication.reConnectionTime==1)){
			Log.d(TAG,
					"alex, cancelProgressDialog() don't cancel the dialog , reConnectionTime = " + WRApplication.reConnectionTime + " ==============> ");
			WRApplication.reConnectionTime++;
		}
	}
	
}
