package app.drarorio.posecare.network.updatehw;

import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drarorio.posecare.R;
import app.drarorio.posecare.network.WRBluetoothLeService;

/**
 * The firmware upgrade page of OTALauncherActivity. It holds the OTA service, null when the
 * device does not show one, and the BLE service. mFileupgradeStarted is true while an image is
 * being written to the device.
 */
public class OTAFirmwareUpgradeFragment extends Fragment {
	public static boolean mFileupgradeStarted = false;
	private BluetoothGattService mOTAService;
	private WRBluetoothLeService mWRBluetoothLeService;

	public OTAFirmwareUpgradeFragment create(BluetoothGattService service, WRBluetoothLeService bluetoothLeService) {
		mOTAService = service;
		mWRBluetoothLeService = bluetoothLeService;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_otalauncher, container, false);
	}
}
