/*
 * Hooks around a Retrofit call: doBackgroundCall returns data or throws RetrofitError, matched by
 * onSuccess and onError.
 */
package app.drarorio.posecare.network;

import retrofit.RetrofitError;

public abstract class NetworkCallRunnable<R> {

    public void onPreTraktCall() {}

    public abstract void onError(RetrofitError e);

    public abstract void onSuccess(R data);

    public void onFinished() {}

    public abstract R doBackgroundCall() throws RetrofitError;
}
