/*
 * Keeps one static list of per-day statistic records shared by the whole process, so every caller
 * reads and clears the same list through the static helpers.
 */
package app.drarorio.posecare.util;

import java.util.ArrayList;

/*
Cache for the per-day statistics shown in the UI.
 */
public class UiDaysCache {

    public static ArrayList<UiSingleDayInfo> daysInfoArray = new ArrayList<>();

    public static class UiSingleDayInfo {

        /**
         * Int fields stay 0 and the strings null until a caller fills them.
         */
        public int errFrontQty,
                errFrontTime,
                errBackQty,
                errBackTime,
                errLeftQty,
                errLeftTime,
                errRightQty,
                errRightTime,
                errFrequency,
                wearTime,
                allErrQuantity,
                allErrTime,
                score,
                errLevel;
        public String conclusion,
                      date;

    }

    /**
     * Returns the live list itself, so changes made by the caller show up in the cache.
     */
    public static ArrayList<UiSingleDayInfo> content(){
        return daysInfoArray;
    }

    public static void clear(){
        daysInfoArray.clear();
    }

    public static int size(){
        return daysInfoArray.size();
    }

}
