/*
 * Holds parallel arrays describing a batch of entries: index i of startX, endX, startTimes,
 * durableTimes and errorTypes together form one entry, and size sets their length.
 */
package app.drarorio.posecare.util;

public class UICache {
    public float[] startX;
    public float[] endX;
    public int[] durableTimes;
    public int[] errorTypes;
    public String[] startTimes;
    public int size;

    //constructors
    public UICache() {
    }

    public UICache(int size) {
        this.size = size;
        startX = new float[size];
        endX = new float[size];
        startTimes = new String[size];
        durableTimes = new int[size];
        errorTypes = new int[size];
    }

    /**
     * Only records the length; the arrays keep their old size until initial() is called.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void initial() {
        startX = new float[size];
        endX = new float[size];
        startTimes = new String[size];
        durableTimes = new int[size];
        errorTypes = new int[size];
    }
}
