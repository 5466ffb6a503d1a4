/*
 * Download lifecycle callbacks: preparation, progress, a boolean cancel query, and completion with
 * the file path.
 */
package app.drarorio.posecare.network.updatesw;

public interface DownloadCallback {
    void onDownloadPrepare();
    void onChangeProgress(int progress);
    boolean onCancel();
    void onCompleted(boolean success, String downFilePath);
}
