/*
 * doInBackground runs the FTP transfer on a worker thread and feeds the UI-thread callbacks
 * through publishProgress. The transfer also fills the fields savePath and failMessage, which
 * onPostExecute reads. The callback's onCancel is polled from the worker thread on every progress
 * step.
 */
package app.drarorio.posecare.network.updatesw;

import android.os.AsyncTask;

import app.drarorio.posecare.network.ftputils.FtpHelper;

import java.io.File;

/**
 * Downloads params[0] (an ftp:// link) to the file params[1] through FtpHelper, and reports to the
 * callback: prepare, progress in percent, then completed with the file path or the failure text.
 * When the callback asks to cancel, the download stops and the partial file stays for a resume.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private DownloadCallback callback;
    private String savePath;
    /**
     * The default text covers a run where no step or exception ever sets a reason. Listener steps
     * and the catch overwrite it.
     */
    private String failMessage = FtpHelper.FTP_CONNECT_FAIL;

    public DownloadAsyncTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onDownloadPrepare();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        savePath = params[1];
        File saveFile = new File(savePath);
        // This is a one-element array because the anonymous listener can capture only effectively
        // final locals, yet must set the result.
        final boolean[] success = {false};
        try {
            FtpHelper.getInstance().downloadSingleFile(params[0], saveFile.getParent(), saveFile.getName(),
                    new FtpHelper.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, int downProcess, File mFile) {
                            if (callback.onCancel()) {
                                // Throwing aborts downloadSingleFile from inside its progress
                                // reporting. The catch then sees onCancel true and leaves
                                // failMessage unchanged.
                                throw new IllegalStateException("download cancelled");
                            }
                            if (FtpHelper.FTP_DOWN_LOADING.equals(currentStep)) {
                                publishProgress(downProcess);
                            } else if (FtpHelper.FTP_DOWN_SUCCESS.equals(currentStep)) {
                                success[0] = true;
                            } else if (!FtpHelper.FTP_CONNECT_SUCCESSS.equals(currentStep)
                                    && !FtpHelper.FTP_DISCONNECT_SUCCESS.equals(currentStep)) {
                                failMessage = currentStep;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (!callback.onCancel()) {
                failMessage = FtpHelper.FTP_DOWN_FAIL;
            }
            try {
                // Closes the connection the aborted download left open. A failure to close is
                // ignored, since the run has already failed.
                FtpHelper.getInstance().closeConnect();
            } catch (Exception ignored) {
            }
        }
        // This stays false unless FTP_DOWN_SUCCESS was reported, even when no exception was
        // thrown.
        return success[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onChangeProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A cancelled run ends silently, so onCompleted is never called for it.
        if (!callback.onCancel()) {
            callback.onCompleted(success, success ? savePath : failMessage);
        }
    }
}
