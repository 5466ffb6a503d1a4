package app.drarorio.posecare.parser;

import android.content.Intent;
import android.util.Log;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Collects one pose-data transfer. Packs must arrive in order starting at pack 1. They are
 * buffered until the last pack, then handed to a background store. A watchdog thread reports a
 * stalled transfer.
 */
public class BluetoothParserA implements ProtocolFactory.parser {
	private static final String TAG = "BluetoothParserA";

	private byte[] mRawBytes;

	private ArrayList<byte[]> mPoseDataBuffer;

	private WRBluetoothLeService mContext;

	private int mDevHwVersion, mDevSwVersion, mDevPrtlVersion;

	private int previousPack = 0;

	private volatile boolean isTransportComplete = false;
	private boolean isFirstPackReceived = false;
	private boolean isTimeout = false;

	private Thread mTimeoutThread;

	// the time when last data pack is received;
	// need to refresh every time when new data pack comes
	volatile long lastPackTime;

	/**
	 * Polls every 100 ms. If lastPackTime stays the same for 30 polls (about 3 s), it broadcasts
	 * "ble_data_outtime" and clears the buffer. Any new pack restarts the count, and a completed
	 * transfer ends the loop early.
	 */
	private Runnable timeout_watchdog = new Runnable() {
		long tmpTime;

		@Override
		public void run() {
			int i = 0;
			isTimeout = false;
			while (i < 30) {
				if (isTransportComplete == true) {
					Log.i(TAG,
							"jdoe the pose data has transported successfully ===================>");
					break;
				}
				if (lastPackTime == tmpTime) {
					// not transporting now
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Log.e(TAG,
								"jdoe a certain error happens while the timeout watchdog is sleeping ============>");
					}
				} else {
					// pose data is transporting again, refresh the timer;
					tmpTime = lastPackTime;
					i = 0;
					Log.i(TAG,
							"jdoe the pose data is transporting ===================>");
				}
				i++;
			}
			// i can only be 30 here if the loop ran out, because a break always happens while i is
			// below 30.
			if (i == 30) {
				isTimeout = true;
				Intent intent = new Intent("ble_data_outtime");
				mContext.sendBroadcast(intent);
				clearDataBuffer();
				Log.e(TAG,
						"jdoe the pose data is timeout ===================>");
			}
		}
	};

	public BluetoothParserA(byte[] data, WRBluetoothLeService context) {
		mRawBytes = data;
		mContext = context;
		mPoseDataBuffer = new ArrayList<byte[]>();
	}

	public abstract class Commands extends ProtocolFactory.parser.parserCommands {
		private WRBluetoothLeService mBleService;

		public Commands(WRBluetoothLeService bleService) {
			mBleService = bleService;
		}

		public void downLoadPoseData() {
			/**
			 * 传输数据之前 设置下载标志
			 */
			WRApplication.isDownloading = true;
			// Sets the download flag before writing, so it is already raised while the device
			// sends data.
			byte[] downLonadPoseDataCommands = { 0x01, 0x01, 0x05, 0x01 };
			mBleService.writeCharacteristic(downLonadPoseDataCommands);

		}
	}

	@Override
	public Commands getCommand() {
		return null;
	}

	/**
	 * 更新需要解析的数据
	 */
	@Override
	public void setData(byte[] data) {
		mRawBytes = data;

	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return null;
	}

	/**
	 * 接收并处理蓝牙数据的回调函数
	 */
	@Override
	public boolean receiveAndParser(byte[] data) {

		boolean result = false;

		// Reads mRawBytes, which is set by the constructor or setData, not the data argument. Pose
		// frames have byte 2 == 5 and byte 3 == 2. Byte 0 holds the pack count and byte 1 the
		// 1-based pack number, both read unsigned (up to 255).
		if ((mRawBytes[2] == 5) && (mRawBytes[3] == 2)) {
			/**
			 * 收到数据 则说明数据正在传送中
			 */
			isTransportComplete = false;
			lastPackTime = System.currentTimeMillis();

			int dataPacksQuatity = mRawBytes[0] & 0xFF;
			int dataPackCurrentNum = mRawBytes[1] & 0xFF;

			/**
			 * 在收到第一包之前到达的数据都丢弃
			 */
			if ((!isFirstPackReceived) && (dataPackCurrentNum != 1)) {

				// Throw those data away and report the error
				reportTransportError();

				clearDataBuffer();

			} else {

				// Every pack numbered 1 starts a new watchdog thread, including the pack 1 of a
				// repeated transfer.
				if (dataPackCurrentNum == 1) {
					// deal with the first pack and start the pose data monitor
					isFirstPackReceived = true;
					mTimeoutThread = new Thread(timeout_watchdog);
					mTimeoutThread.start();
				}
				/**
				 * 数据包必须按顺序到达，否则视为丢包
				 */
				if ((previousPack == 0) || (previousPack == (dataPackCurrentNum - 1))) {

					previousPack = dataPackCurrentNum;
				} else {
					// report the error
					Log.e(TAG,
							"jdoe there is a pack be dropped ===================>");
					reportTransportError();

					clearDataBuffer();
					return result;
				}

				// Stores the array reference itself, so the caller must not reuse it for the next
				// pack.
				keepPoseDataInMemory();

				/**
				 * 判断一下是否到达了本次传送的最后一包数据
				 */
				if (dataPackCurrentNum == dataPacksQuatity) {
					isTransportComplete = true;
					isFirstPackReceived = false;
					previousPack = 0;
					storePoseDataToDB();
					result = true;
				}
			}
		}
		return result;
	}

	private void keepPoseDataInMemory() {
		mPoseDataBuffer.add(mRawBytes);
	}

	/**
	 * Runs off the calling thread. It broadcasts success only when both writeToDB and
	 * setLastRecordTime return true, and it always clears the buffer afterwards.
	 */
	private void storePoseDataToDB() {
		Runnable mStorePoseDataRunnable = new Runnable() {
			public void run() {
				boolean isDataStored;
				isDataStored = writeToDB();

				if (isDataStored == true) {
					if (setLastRecordTime() == true) {
						Intent intent = new Intent("ble_pose_data_into_db_successed");
						mContext.sendBroadcast(intent);
					} else {
						Intent intent = new Intent("ble_pose_data_into_db_failed");
						mContext.sendBroadcast(intent);
					}
				} else {
					// notice failed
					Intent intent = new Intent("ble_pose_data_into_db_failed");
					mContext.sendBroadcast(intent);
				}
	
				clearDataBuffer();
			}
		};
		Thread mStorePoseDataThread = new Thread(mStorePoseDataRunnable);
		mStorePoseDataThread.start();
	}

	private void reportTransportError() {

		// create the broadcast
		Intent intentDataTransferError = new Intent(
				"ble_data_transport_failed");
		// send the broadcast
		mContext.sendBroadcast(intentDataTransferError);

		disconnectBleTransport();
	}

	private void disconnectBleTransport() {
		/**
		 * PLIZ disconnect the ble service in BleService
		 */
	}

	/**
	 * After this, the next transfer must start again from pack 1.
	 */
	private void clearDataBuffer() {
		previousPack = 0;
		isFirstPackReceived = false;
		if ((mPoseDataBuffer != null) && (mPoseDataBuffer.size() != 0)) {
			mPoseDataBuffer.clear();
		}
	}

	private boolean writeToDB() {
		return false;
	}

	/**
	 * 存储最后一条数据的 类型 和 时间
	 */
	private boolean setLastRecordTime() {
		return writeToDB();
	}

	@Override
	public void broadcastBle(String action) {
	}
}
