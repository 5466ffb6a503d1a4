/*
 * Task template: runAsync produces the result, with optional hooks around it.
 */
package app.drarorio.posecare.network;

public abstract class BackgroundCallRunnable<R> {

    public void preExecute() {
    }

    public abstract R runAsync();

    public void postExecute(R data) {
    }
}
