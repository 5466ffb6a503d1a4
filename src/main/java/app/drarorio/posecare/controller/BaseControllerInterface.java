/*
 * Lists the pose-data steps a controller provides: fetch, store, translate, consistency check,
 * send settings.
 */
package app.drarorio.posecare.controller;

public interface BaseControllerInterface {
	
	public void getPoseData();
	public void storePoseData();
	public void translatePoseData();
	public void checkPoseDataConsistency();
	public void sendPoseSettingsData();
	
	
}
