/*
 * Callback for reporting how far a file read has got, as a percentage.
 */
package app.drarorio.posecare.network.updatehw;

public interface FileReadStatusUpdater {
    void onFileReadProgressUpdate(int percent);
}
