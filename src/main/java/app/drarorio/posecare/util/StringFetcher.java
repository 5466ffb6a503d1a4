/*
 * Fetches a string by resource id, optionally formatted with arguments.
 */
package app.drarorio.posecare.util;

public interface StringFetcher {
    String getString(int resId);
    String getString(int resId, Object... formatArgs);
}
