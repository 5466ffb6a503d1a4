/*
 * Returns true for null or for a sequence of length zero.
 */
package app.drarorio.posecare.util;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
