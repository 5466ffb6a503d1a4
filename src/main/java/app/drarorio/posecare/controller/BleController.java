/*
 * Implements BaseControllerInterface by building a BleManager from the given context and handler
 * at construction. Every pose-data method is empty, so calling any of them has no effect.
 */
package app.drarorio.posecare.controller;

import android.content.Context;
import android.os.Handler;

import app.drarorio.posecare.network.BleManager;

public class BleController implements BaseControllerInterface {
	private Context mContext;
	private Handler mHandler;
	private BleManager mBleManager;
	
	public BleController(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		// The manager gets the same context and handler passed to this constructor.
		this.mBleManager = new BleManager(mContext, mHandler);
	}

	public void getPoseData() {
		
	}

	public void storePoseData() {
		
	}

	public void translatePoseData() {
		
	}

	public void checkPoseDataConsistency() {
		
	}

	public void sendPoseSettingsData() {
		
	}
	

}
