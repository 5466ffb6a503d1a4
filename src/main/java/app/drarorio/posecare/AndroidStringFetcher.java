/*
 * Implements StringFetcher by passing both lookups to the Context given at construction, so code
 * written against StringFetcher reads Android string resources, plain or formatted.
 */
package app.drarorio.posecare;

import android.content.Context;

import app.drarorio.posecare.util.StringFetcher;

/**
 * StringFetcher over the application's resources.
 */
public class AndroidStringFetcher implements StringFetcher {

    private final Context mContext;

    public AndroidStringFetcher(Context context) {
        mContext = context;
    }

    @Override
    public String getString(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }
}
