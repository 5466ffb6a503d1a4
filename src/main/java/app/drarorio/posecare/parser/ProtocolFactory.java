/*
 * Chooses a Bluetooth protocol parser from the device's protocol version and defines the contract
 * every parser implements. The factory keeps the raw bytes and BLE service passed to its
 * constructor and hands both to the parser it builds, so the new parser starts out with that data.
 * Through the parser interface, callers can swap in new bytes with setData, parse a frame with
 * receiveAndParser, and fetch a command object or device info.
 */
package app.drarorio.posecare.parser;

import android.util.Log;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.DeviceInfo;

public class ProtocolFactory {
	private static final String TAG = "ProtocolFactory";

	private byte[] mRawBytes;
	private WRBluetoothLeService mContext;

	/**
	 * Both references are stored without copying, so the parser built later shares the same byte
	 * array the caller passed in.
	 */
	public ProtocolFactory(byte[] data, WRBluetoothLeService Bluetoothle) {
		mRawBytes = data;
		mContext = Bluetoothle;
	}

	/**
	 * @param protocolVer
	 *            the protocol version of the device
	 * @return the parser for that version, or null if it is unknown
	 */
	public parser CreateParser(int protocolVer) {
		parser parser = null;
		// Version 0 yields BluetoothParserA and 1 yields BluetoothParserB; any other value only
		// logs and returns null, so callers must check the result. Each call builds a fresh
		// parser, and no state carries over from an earlier one.
		switch (protocolVer) {
		case 0:
			Log.i(TAG, "jdoe , create ParserA ==============================>");
			parser = new BluetoothParserA(mRawBytes, mContext);
			break;
		case 1:
			Log.i(TAG, "jdoe , create ParserB ==============================>");
			parser = new BluetoothParserB(mRawBytes, mContext);
			break;
		default:
			Log.i(TAG, "jdoe , parser is null ==============================>");
			break;
		}
		return parser;
	}

	public interface parser {
		/**
		 * Abstract command set a parser can expose; a concrete subclass must implement both
		 * downLoadPoseData overloads, one taking a time string and one taking a prebuilt command
		 * array.
		 */
		abstract class parserCommands {
			public abstract void getDeviceName();

			public abstract void setDeviceName(String name);

			public abstract void getVolume();

			public abstract void setVolume(byte volume);

			public abstract void getSensibility();

			public abstract void setSensibility(byte time);

			public abstract void getStudyDurableTime();

			public abstract void setStudyDurableTime(byte time);

			public abstract void getLightStyle();

			public abstract void setLightStyle(boolean isAutoChange);

			public abstract void getAutoSensibility();

			public abstract void setAutoSensibility(boolean isAutoSensibility);

			public abstract void getDeviceSwVer();

			public abstract void startCalibration();

			public abstract void cancelCalibration();

			public abstract void completeCalibration();

			public abstract void downLoadPoseData(String lastRecordTime);

			public abstract void enableHwImgTransport();

			public abstract void enableHwUpdateService();

			public abstract void getDevBattery();

			public abstract void getDevTime();

			public abstract void setDevTime(byte[] dateBytes);

			public abstract void getSounds();

			public abstract void setSounds(byte[] sounds);

			public abstract void downLoadPoseData(byte[] downLoadPoseDataCommands);

			public abstract void getManualCalibration();

			public abstract void setManualCalibration(boolean isManualCalibration);

			public abstract void uploadSoundsCommand(byte[] uploadSoundsCommand);

			public abstract void uploadSoundsFile();
		}

		/**
		 * Fields in an interface are implicitly public static final, so implementing parsers can
		 * use these names unqualified.
		 */
		public static final String GET_DEVICE_NAME = "get_dev_name";
		public static final String GET_DEVICE_VOLUME = "get_dev_volume";
		public static final String GET_DEVICE_SENS = "get_dev_sensibility";
		public static final String GET_DEVICE_STUDY_DURABLE_TIME = "get_dev_study_durable_time";
		public static final String GET_DEVICE_AUTO_LIGHT_STYLE = "get_dev_light_status";
		public static final String GET_DEVICE_AUTO_SENS = "get_dev_auto_sensibility";
		public static final String GET_DEVICE_MANUAL_CALIBRATION = "get_dev_manual_calibration";
		public static final String GET_DEVICE_CALIBRATION_OK = "get_dev_calibration_ok";
		public static final String GET_DEVICE_CALIBRATION_FAIL = "get_dev_calibration_fail";

		parserCommands getCommand();

		/**
		 * In BluetoothParserA this returns true only for the frame that completes a transfer,
		 * after which storage runs on its own thread.
		 */
		boolean receiveAndParser(byte[] lastedBytes);

		void setData(byte[] arraysData);

		DeviceInfo getDeviceInfo();

		void broadcastBle(String action);
	}
}
