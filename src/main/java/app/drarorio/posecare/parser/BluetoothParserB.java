package app.drarorio.posecare.parser;

import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.util.DeviceInfo;

/**
 * Protocol 1 parser (first form: the start only; the sensor protocol follows).
 */
public class BluetoothParserB implements ProtocolFactory.parser {

	private byte[] mRawBytes;
	private WRBluetoothLeService mContext;
	private final Commands mCommands = new Commands();

	public BluetoothParserB(byte[] data, WRBluetoothLeService context) {
		mRawBytes = data;
		mContext = context;
	}

	public class Commands extends ProtocolFactory.parser.parserCommands {
		@Override
		public void getDeviceName() {
		}

		@Override
		public void setDeviceName(String name) {
		}

		@Override
		public void getVolume() {
		}

		@Override
		public void setVolume(byte volume) {
		}

		@Override
		public void getSensibility() {
		}

		@Override
		public void setSensibility(byte time) {
		}

		@Override
		public void getStudyDurableTime() {
		}

		@Override
		public void setStudyDurableTime(byte time) {
		}

		@Override
		public void getLightStyle() {
		}

		@Override
		public void setLightStyle(boolean isAutoChange) {
		}

		@Override
		public void getAutoSensibility() {
		}

		@Override
		public void setAutoSensibility(boolean isAutoSensibility) {
		}

		@Override
		public void getDeviceSwVer() {
		}

		@Override
		public void startCalibration() {
		}

		@Override
		public void cancelCalibration() {
		}

		@Override
		public void completeCalibration() {
		}

		@Override
		public void downLoadPoseData(String fileName) {
		}

		@Override
		public void enableHwImgTransport() {
		}

		@Override
		public void enableHwUpdateService() {
		}

		@Override
		public void getDevBattery() {
		}

		@Override
		public void getDevTime() {
		}

		@Override
		public void setDevTime(byte[] dateBytes) {
		}

		@Override
		public void getSounds() {
		}

		@Override
		public void setSounds(byte[] sounds) {
		}

		@Override
		public void downLoadPoseData(byte[] downLoadPoseDataCommands) {
		}

		@Override
		public void getManualCalibration() {
		}

		@Override
		public void setManualCalibration(boolean isManualCalibration) {
		}

		@Override
		public void uploadSoundsCommand(byte[] uploadSoundsCommand) {
		}

		@Override
		public void uploadSoundsFile() {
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

	@Override
	public boolean receiveAndParser(byte[] data) {
		return false;
	}

	@Override
	public void broadcastBle(String action) {
	}
}
