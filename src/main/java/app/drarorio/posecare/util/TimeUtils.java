/*
 * Compares millisecond timestamps with the current clock. The threshold methods shift the target
 * and then call isInPast or isInFuture, which read System.currentTimeMillis on each call.
 */
package app.drarorio.posecare.util;

public class TimeUtils {
    /** 提供方便的对比日期方法，单位统一为毫秒 **/
    public static boolean isAfterThreshold(long targetTime, long threshold){
        // True while targetTime minus threshold is still ahead of now; with now at 1000, target
        // 1600 and threshold 500, 1100 is later than 1000, so the result is true.
        return isInFuture(targetTime - threshold);
    }

    public static boolean isBeforeThreshold(long targetTime, long threshold) {
        return isInPast(targetTime - threshold);
    }

    /**
     * True once targetTime plus threshold is at or before now; at now 1000, target 400 and
     * threshold 500 give 900, so the result is true.
     */
    public static boolean isPastThreshold(long targetTime, long threshold) {
        return isInPast(targetTime + threshold);
    }

    /**
     * Equality counts as past, so no time is both in the past and in the future.
     */
    public static boolean isInPast(long targetTime) {
        return targetTime <= System.currentTimeMillis();
    }

    public static boolean isInFuture(long targetTime) {
        return targetTime > System.currentTimeMillis();
    }
}
