package app.drarorio.posecare.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.drarorio.posecare.SoundsSettingsActivity;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.DeviceInfo;
import app.drarorio.posecare.util.SQLiteUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Protocol 1, the one in use (WRApplication.PROTOCOL_VERSION = 1). Every frame starts with HEAD
 * 0x10, then a type, then (except in data frames) the id of the parameter or action, then the
 * payload. The get-name request {0x10, 0x11, 0x1D} is the shortest frame.
 *
 * <pre>
 * app -> sensor                           sensor -> app
 * 10 11 id               get             10 21 id value...          the value (below)
 * 10 12 id value...      set             10 22 id status            0 ok, 1 refused
 * 10 13 id arg...        action          10 23 id status...         see the ids
 * 10 14 nH nL 16 bytes   sound package n (1-based, 16 bytes of PCM, the last one padded with 0)
 *                                        10 24 cH cL nH nL record   pose pack n of c (c = 0: none)
 * id 11 version: sw, hw, protocol        id 12 battery %          id 13 volume 0..10
 * id 14 sensibility                      id 15 auto sensibility 0/1
 * id 16 study time (minutes)             id 17 light style 0/1    id 18 manual calibration 0/1
 * id 19 clock: 7 bytes yyyyMMddHHmmss, two decimal digits a byte (AppUtils.getSystemTime)
 * id 1A sounds: 3 x [(enable &lt;&lt; 4) | scene, sound id, random] for scenes 5, 6, 7
 * id 1B calibration: arg 1 start (status 0 pose taken / 1 failed), 0 cancel, 2 complete
 * id 1C pose records: arg yyyyMMddHHmm (6 bytes, as the clock); the records after that minute
 *       come as pose packs. A record is 19 bytes: the minute (6 bytes), correct_qty, then for
 *       front, back, left, right: lean_qty, glean_qty, slean_qty.
 * id 1D name: UTF-8, at most 16 bytes
 * id 1E sound file: arg the 9-byte upload request; status 0 ready (the packages follow),
 *       1 refused, 2 file stored, 3 file broken
 * id 1F firmware update: arg 1 update service, 2 image transport; status arg, 0 ok / 1 refused
 * </pre>
 *
 * A pose pack is 25 bytes, so the link needs an MTU above the default 23 (the service asks 185).
 *
 * Pose packs follow the transfer rules of protocol 0 (BluetoothParserA): in order from pack 1, a
 * stall of 3 s is "ble_data_outtime", a pack out of order is "ble_data_transport_failed", and the
 * whole transfer is stored in raw rows at once.
 */
public class BluetoothParserB implements ProtocolFactory.parser {
	private static final String TAG = "BluetoothParserB";

	public static final byte HEAD = 0x10;
	public static final byte GET = 0x11, SET = 0x12, ACTION = 0x13, SOUND_PACKAGE = 0x14;
	public static final byte GET_REPLY = 0x21, SET_REPLY = 0x22, ACTION_REPLY = 0x23, POSE_PACK = 0x24;
	public static final byte ID_VERSION = 0x11, ID_BATTERY = 0x12, ID_VOLUME = 0x13,
			ID_SENSIBILITY = 0x14, ID_AUTO_SENSIBILITY = 0x15, ID_STUDY_TIME = 0x16, ID_LIGHT = 0x17,
			ID_MANUAL_CALIBRATION = 0x18, ID_TIME = 0x19, ID_SOUNDS = 0x1A, ID_CALIBRATION = 0x1B,
			ID_POSE_DATA = 0x1C, ID_NAME = 0x1D, ID_SOUND_FILE = 0x1E, ID_HW_UPDATE = 0x1F;
	public static final byte OK = 0, REFUSED = 1, FILE_STORED = 2, FILE_BROKEN = 3;
	public static final int POSE_HEADER = 6, RECORD_SIZE = 19, MAX_NAME = 16;

	/** Replies that no screen waits for; the auto flow of the service does. */
	public static final String GET_DEVICE_SW_VER = "get_dev_sw_version";
	public static final String GET_DEVICE_BATTERY = "get_dev_battery";
	public static final String GET_DEVICE_TIME = "get_dev_time";
	public static final String GET_DEVICE_SOUNDS = "get_dev_sounds";

	private static final String[] DIRECTIONS = {"f", "b", "l", "r"};
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private byte[] mRawBytes;
	private WRBluetoothLeService mContext;
	private Commands mCommands;

	private ArrayList<byte[]> mPoseDataBuffer = new ArrayList<byte[]>();
	private int previousPack = 0;
	private boolean isFirstPackReceived = false;
	private boolean isTransferActive = false;
	private Watchdog mPoseWatchdog, mSoundWatchdog;

	private int mSoundId, mSoundPackages;

	/**
	 * Polls every 100 ms and sends its action when "last" stays the same for the given number of
	 * polls; refresh() restarts the count, finish() ends it quietly.
	 */
	private class Watchdog extends Thread {
		private volatile long last = System.nanoTime();
		private volatile boolean finished = false;
		private final int polls;
		private final String action;

		Watchdog(int polls, String action) {
			this.polls = polls;
			this.action = action;
			setDaemon(true);
			start();
		}

		void refresh() {
			last = System.nanoTime();
		}

		void finish() {
			finished = true;
		}

		@Override
		public void run() {
			long seen = last;
			for (int i = 0; i < polls && !finished; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				if (seen != last) {
					seen = last;
					i = 0;
				}
			}
			if (!finished) {
				Log.e(TAG, "jdoe, no answer from the device, " + action + " ===================>");
				timedOut(this);
			}
		}
	}

	public BluetoothParserB(byte[] data, WRBluetoothLeService context) {
		mRawBytes = data;
		mContext = context;
		mCommands = new Commands();
	}

	public class Commands extends ProtocolFactory.parser.parserCommands {

		private void send(byte type, byte id, byte... payload) {
			byte[] frame = new byte[3 + payload.length];
			frame[0] = HEAD;
			frame[1] = type;
			frame[2] = id;
			System.arraycopy(payload, 0, frame, 3, payload.length);
			mContext.writeCharacteristic(frame);
		}

		private byte flag(boolean value) {
			return (byte) (value ? 1 : 0);
		}

		@Override
		public void getDeviceName() {
			send(GET, ID_NAME);
		}

		@Override
		public void setDeviceName(String name) {
			byte[] bytes = name.getBytes(UTF8);
			send(SET, ID_NAME, Arrays.copyOf(bytes, Math.min(bytes.length, MAX_NAME)));
		}

		@Override
		public void getVolume() {
			send(GET, ID_VOLUME);
		}

		@Override
		public void setVolume(byte volume) {
			send(SET, ID_VOLUME, volume);
		}

		@Override
		public void getSensibility() {
			send(GET, ID_SENSIBILITY);
		}

		@Override
		public void setSensibility(byte time) {
			send(SET, ID_SENSIBILITY, time);
		}

		@Override
		public void getStudyDurableTime() {
			send(GET, ID_STUDY_TIME);
		}

		@Override
		public void setStudyDurableTime(byte time) {
			send(SET, ID_STUDY_TIME, time);
		}

		@Override
		public void getLightStyle() {
			send(GET, ID_LIGHT);
		}

		@Override
		public void setLightStyle(boolean isAutoChange) {
			send(SET, ID_LIGHT, flag(isAutoChange));
		}

		@Override
		public void getAutoSensibility() {
			send(GET, ID_AUTO_SENSIBILITY);
		}

		@Override
		public void setAutoSensibility(boolean isAutoSensibility) {
			send(SET, ID_AUTO_SENSIBILITY, flag(isAutoSensibility));
		}

		@Override
		public void getDeviceSwVer() {
			send(GET, ID_VERSION);
		}

		@Override
		public void startCalibration() {
			send(ACTION, ID_CALIBRATION, (byte) 1);
		}

		@Override
		public void cancelCalibration() {
			send(ACTION, ID_CALIBRATION, (byte) 0);
		}

		@Override
		public void completeCalibration() {
			send(ACTION, ID_CALIBRATION, (byte) 2);
		}

		/**
		 * @param lastRecordTime the minute after which records are wanted, yyyyMMddHHmm
		 */
		@Override
		public void downLoadPoseData(String lastRecordTime) {
			if (!AppUtils.checkTimeIsValid(lastRecordTime, AppUtils.TYPE_TIME_YYYYMMDDHHMM)) {
				lastRecordTime = AppUtils.DEFAULT_SYNC_TIME;
			}
			byte[] since = AppUtils.hexStringToBytes(lastRecordTime);
			byte[] frame = {HEAD, ACTION, ID_POSE_DATA, 0, 0, 0, 0, 0, 0};
			System.arraycopy(since, 0, frame, 3, since.length);
			downLoadPoseData(frame);
		}

		@Override
		public void downLoadPoseData(byte[] downLoadPoseDataCommands) {
			startTransfer();
			// the download flag is raised before writing, as in protocol 0
			WRApplication.isDownloading = true;
			mContext.writeCharacteristic(downLoadPoseDataCommands);
		}

		@Override
		public void enableHwImgTransport() {
			send(ACTION, ID_HW_UPDATE, (byte) 2);
		}

		@Override
		public void enableHwUpdateService() {
			send(ACTION, ID_HW_UPDATE, (byte) 1);
		}

		@Override
		public void getDevBattery() {
			send(GET, ID_BATTERY);
		}

		@Override
		public void getDevTime() {
			send(GET, ID_TIME);
		}

		@Override
		public void setDevTime(byte[] dateBytes) {
			send(SET, ID_TIME, dateBytes);
		}

		@Override
		public void getSounds() {
			send(GET, ID_SOUNDS);
		}

		@Override
		public void setSounds(byte[] sounds) {
			send(SET, ID_SOUNDS, sounds);
		}

		@Override
		public void getManualCalibration() {
			send(GET, ID_MANUAL_CALIBRATION);
		}

		@Override
		public void setManualCalibration(boolean isManualCalibration) {
			send(SET, ID_MANUAL_CALIBRATION, flag(isManualCalibration));
		}

		/**
		 * [scene triple][file size, 4 bytes][package count, 2 bytes]; the sensor answers ready,
		 * then uploadSoundsFile() streams the file of that sound id.
		 */
		@Override
		public void uploadSoundsCommand(byte[] uploadSoundsCommand) {
			mSoundId = uploadSoundsCommand[1] & 0xFF;
			mSoundPackages = ((uploadSoundsCommand[7] & 0xFF) << 8) | (uploadSoundsCommand[8] & 0xFF);
			finishSoundTransfer();
			mSoundWatchdog = new Watchdog(50, SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_TIMEOUT);
			send(ACTION, ID_SOUND_FILE, uploadSoundsCommand);
		}

		@Override
		public void uploadSoundsFile() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!sendSoundFile()) {
						finishSoundTransfer();
						broadcastBle(SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_FAILED);
					}
				}
			}).start();
		}
	}

	@Override
	public Commands getCommand() {
		return mCommands;
	}

	@Override
	public void setData(byte[] data) {
		mRawBytes = data;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return DeviceInfo.getInstance();
	}

	/**
	 * Handles one notification from the sensor.
	 *
	 * @return true only when the last pack of a pose transfer has arrived
	 */
	@Override
	public boolean receiveAndParser(byte[] data) {
		byte[] frame = (data != null) ? data : mRawBytes;
		if (frame == null || frame.length < 4 || frame[0] != HEAD) {
			return false;
		}
		switch (frame[1]) {
			case GET_REPLY:
				parseValue(frame);
				break;
			case SET_REPLY:
				if (frame[2] == ID_SOUNDS) {
					broadcastBle(frame[3] == OK ? SoundsSettingsActivity.ACTION_SOUND_SET_PARAM_OK
							: SoundsSettingsActivity.ACTION_SOUND_SET_PARAM_FAIL);
				}
				break;
			case ACTION_REPLY:
				parseStatus(frame);
				break;
			case POSE_PACK:
				return receivePosePack(frame);
			default:
				Log.e(TAG, "jdoe, unknown frame type " + frame[1] + " ===================>");
				break;
		}
		return false;
	}

	private void parseValue(byte[] f) {
		DeviceInfo info = getDeviceInfo();
		int value = f[3] & 0xFF;
		String action = null;
		switch (f[2]) {
			case ID_NAME:
				info.mDeviceName = new String(f, 3, f.length - 3, UTF8);
				action = GET_DEVICE_NAME;
				break;
			case ID_VOLUME:
				info.mDevVolume = value;
				action = GET_DEVICE_VOLUME;
				break;
			case ID_SENSIBILITY:
				info.mDevSensibility = value;
				action = GET_DEVICE_SENS;
				break;
			case ID_AUTO_SENSIBILITY:
				info.isAutoSensitive = value != 0;
				action = GET_DEVICE_AUTO_SENS;
				break;
			case ID_STUDY_TIME:
				info.mStudyDurableTime = value;
				action = GET_DEVICE_STUDY_DURABLE_TIME;
				break;
			case ID_LIGHT:
				info.isLightStyleEnable = value != 0;
				action = GET_DEVICE_AUTO_LIGHT_STYLE;
				break;
			case ID_MANUAL_CALIBRATION:
				info.isManualCalibrate = value != 0;
				action = GET_DEVICE_MANUAL_CALIBRATION;
				break;
			case ID_BATTERY:
				info.mDevBattery = value;
				action = GET_DEVICE_BATTERY;
				break;
			case ID_VERSION:
				if (f.length < 6) break;
				info.mDevSwVersion = value;
				info.mDevHwVersion = f[4] & 0xFF;
				info.mDevPrtlVersion = f[5] & 0xFF;
				action = GET_DEVICE_SW_VER;
				break;
			case ID_TIME:
				String time = AppUtils.convertBytesToString(Arrays.copyOfRange(f, 3, f.length));
				if (time.length() != AppUtils.TYPE_TIME_YYYYMMDDHHMMSS || !time.matches("[0-9]+")) break;
				info.mDeviceTime = time.substring(0, 12);
				info.mYear = Integer.parseInt(time.substring(0, 4));
				info.mMonth = Integer.parseInt(time.substring(4, 6));
				info.mDate = Integer.parseInt(time.substring(6, 8));
				info.mHour = Integer.parseInt(time.substring(8, 10));
				info.mMinute = Integer.parseInt(time.substring(10, 12));
				info.mSecond = Integer.parseInt(time.substring(12, 14));
				action = GET_DEVICE_TIME;
				break;
			case ID_SOUNDS:
				if (f.length < 12) break;
				for (int i = 0; i < 3; i++) {
					DeviceInfo.soundInfo sound = info.mSoundsArray.get(i);
					sound.scene_id = (byte) (f[3 + 3 * i] & 0x0F);
					sound.isEnable = (byte) ((f[3 + 3 * i] >> 4) & 0x0F);
					sound.sound_id = f[4 + 3 * i] & 0xFF;
					sound.sound_random = f[5 + 3 * i] & 0xFF;
				}
				action = GET_DEVICE_SOUNDS;
				break;
			default:
				break;
		}
		if (action != null) {
			broadcastBle(action);
		}
	}

	private void parseStatus(byte[] f) {
		switch (f[2]) {
			case ID_CALIBRATION:
				broadcastBle(f[3] == OK ? GET_DEVICE_CALIBRATION_OK : GET_DEVICE_CALIBRATION_FAIL);
				break;
			case ID_HW_UPDATE:
				if (f.length > 4 && f[4] == OK) {
					broadcastBle(f[3] == 1 ? "app.drarorio.posecare.device.update.service.ready"
							: "app.drarorio.posecare.device.update.data.ready");
				}
				break;
			case ID_SOUND_FILE:
				if (f[3] == OK) {
					if (mSoundWatchdog != null) mSoundWatchdog.refresh();
					broadcastBle("ble_start_trans_sounds");
					mCommands.uploadSoundsFile();
				} else {
					finishSoundTransfer();
					broadcastBle(f[3] == FILE_STORED ? SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_OK
							: SoundsSettingsActivity.ACTION_SOUND_TRANSPORT_FAILED);
				}
				break;
			default:
				break;
		}
	}

	private synchronized void startTransfer() {
		endTransfer();
		isTransferActive = true;
		mPoseWatchdog = new Watchdog(30, "ble_data_outtime");
	}

	/**
	 * After this, the next transfer must start again from pack 1.
	 */
	private synchronized void endTransfer() {
		isTransferActive = false;
		isFirstPackReceived = false;
		previousPack = 0;
		mPoseDataBuffer.clear();
		if (mPoseWatchdog != null) mPoseWatchdog.finish();
		WRApplication.isDownloading = false;
	}

	private synchronized void finishSoundTransfer() {
		if (mSoundWatchdog != null) mSoundWatchdog.finish();
	}

	private synchronized void timedOut(Watchdog watchdog) {
		if (watchdog.finished) {
			return;
		}
		if (watchdog == mPoseWatchdog) {
			endTransfer();
		}
		broadcastBle(watchdog.action);
	}

	private synchronized boolean receivePosePack(byte[] f) {
		if (!isTransferActive || f.length < POSE_HEADER) {
			return false;
		}
		mPoseWatchdog.refresh();
		int dataPacksQuantity = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
		int dataPackCurrentNum = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);

		if (dataPacksQuantity == 0) {
			// the sensor holds no record after the requested minute
			storePoseDataToDB(new ArrayList<byte[]>());
			return true;
		}
		// data before pack 1, a pack out of order or a short pack breaks the transfer
		if ((!isFirstPackReceived && dataPackCurrentNum != 1)
				|| (isFirstPackReceived && dataPackCurrentNum != previousPack + 1)
				|| f.length < POSE_HEADER + RECORD_SIZE) {
			Log.e(TAG, "jdoe there is a pack be dropped ===================>");
			endTransfer();
			broadcastBle("ble_data_transport_failed");
			return false;
		}
		isFirstPackReceived = true;
		previousPack = dataPackCurrentNum;
		mPoseDataBuffer.add(Arrays.copyOfRange(f, POSE_HEADER, POSE_HEADER + RECORD_SIZE));

		if (dataPackCurrentNum == dataPacksQuantity) {
			storePoseDataToDB(new ArrayList<byte[]>(mPoseDataBuffer));
			return true;
		}
		return false;
	}

	/**
	 * Ends the transfer and stores the records off the calling thread.
	 */
	private void storePoseDataToDB(final ArrayList<byte[]> records) {
		endTransfer();
		new Thread(new Runnable() {
			public void run() {
				boolean isDataStored = false;
				try {
					isDataStored = writeToDB(records);
				} catch (Exception e) {
					Log.e(TAG, "jdoe, storing the pose data failed ===================>", e);
				}
				broadcastBle(isDataStored ? "ble_pose_data_into_db_successed"
						: "ble_pose_data_into_db_failed");
			}
		}).start();
	}

	/**
	 * One raw row per record, then dev_summary.lst_sync_time = the minute of the last record.
	 */
	private boolean writeToDB(ArrayList<byte[]> records) {
		if (records.isEmpty()) {
			return true;
		}
		String mac = WRApplication.existDevMac;
		ContentValues[] rows = new ContentValues[records.size()];
		String lastTime = null;
		for (int i = 0; i < rows.length; i++) {
			byte[] r = records.get(i);
			ContentValues cv = new ContentValues();
			lastTime = AppUtils.convertBytesToString(Arrays.copyOfRange(r, 0, 6));
			cv.put("mac_id", mac);
			cv.put("start_time", lastTime);
			cv.put("correct_qty", r[6] & 0xFF);
			for (int d = 0; d < DIRECTIONS.length; d++) {
				cv.put("err_" + DIRECTIONS[d] + "_lean_qty", r[7 + 3 * d] & 0xFF);
				cv.put("err_" + DIRECTIONS[d] + "_glean_qty", r[8 + 3 * d] & 0xFF);
				cv.put("err_" + DIRECTIONS[d] + "_slean_qty", r[9 + 3 * d] & 0xFF);
			}
			rows[i] = cv;
		}
		ContentResolver cr = mContext.getContentResolver();
		cr.bulkInsert(SQLiteUtil.DEV_RAW_DATA_URI, rows);
		ContentValues sync = new ContentValues();
		sync.put("lst_sync_time", lastTime);
		cr.update(SQLiteUtil.CONTENT_URI, sync, "mac_id=?", new String[]{mac});
		return true;
	}

	/**
	 * Streams the recorded sound of the id named by the last upload request.
	 */
	private boolean sendSoundFile() {
		String path = null;
		Cursor cursor = mContext.getContentResolver().query(SQLiteUtil.SOUNDS_URI,
				new String[]{"sound_path"}, "sound_id=?", new String[]{String.valueOf(mSoundId)}, null);
		if (cursor != null) {
			if (cursor.moveToNext()) path = cursor.getString(0);
			cursor.close();
		}
		if (path == null) {
			return false;
		}
		int size = WRApplication.SOUND_PACKAGE_SIZE;
		try {
			InputStream in = new FileInputStream(path);
			try {
				for (int n = 1; n <= mSoundPackages; n++) {
					byte[] frame = new byte[4 + size];
					frame[0] = HEAD;
					frame[1] = SOUND_PACKAGE;
					frame[2] = (byte) (n >> 8);
					frame[3] = (byte) n;
					int read = 0;
					while (read < size) {
						int got = in.read(frame, 4 + read, size - read);
						if (got < 0) break;
						read += got;
					}
					mContext.writeCharacteristic(frame);
					if (mSoundWatchdog != null) mSoundWatchdog.refresh();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "jdoe, reading the sound file failed ===================>", e);
			return false;
		}
		return true;
	}

	@Override
	public void broadcastBle(String action) {
		mContext.sendBroadcast(new Intent(action));
	}
}
