/*
 * Abstracts running a background call or a network call away from the caller, with one overload
 * per runnable type.
 */
package app.drarorio.posecare.util;

import app.drarorio.posecare.network.BackgroundCallRunnable;
import app.drarorio.posecare.network.NetworkCallRunnable;

public interface BackgroundExecutor {
    <R> void execute(BackgroundCallRunnable<R> runnable);
    <R> void execute(NetworkCallRunnable<R> runnable);
}
