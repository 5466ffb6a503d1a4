package app.drarorio.posecare.network.updatehw;

import app.drarorio.posecare.network.updatesw.DownloadAsyncTask;

/**
 * The firmware image download: the same FTP download as the app's.
 */
public class DownloadHwImgAsyncTask extends DownloadAsyncTask {
	public DownloadHwImgAsyncTask(DownloadHwImgInstall callback) {
		super(callback);
	}
}
