/*
 * Holds raw posture counts per time slot as parallel arrays. mStartTime[i] labels slot i, and
 * element i of each count array holds that slot's tally for correct posture or for one lean
 * direction and grade.
 */
package app.drarorio.posecare.util;

public class PoseRawData {

    public String[] mStartTime;
    public int[] mCorrectQty;
    public int[] mFront_leanQty;
    public int[] mFront_Glean;
    public int[] mFront_Slean;
    public int[] mBack_leanQty;
    public int[] mBack_Glean;
    public int[] mBack_Slean;
    public int[] mLeft_leanQty;
    public int[] mLeft_Glean;
    public int[] mLeft_Slean;
    public int[] mRight_leanQty;
    public int[] mRight_Glean;
    public int[] mRight_Slean;

    /**
     * Allocates all arrays at length size, with counts starting at 0 and start times at null; for
     * example size 3 gives three null labels.
     */
    public PoseRawData(int size){
        mStartTime =  new String[size];
        mCorrectQty = new int[size];
        mFront_leanQty = new int[size];
        mFront_Glean = new int[size];
        mFront_Slean = new int[size];
        mBack_leanQty = new int[size];
        mBack_Glean = new int[size];
        mBack_Slean = new int[size];
        mLeft_leanQty = new int[size];
        mLeft_Glean = new int[size];
        mLeft_Slean = new int[size];
        mRight_leanQty = new int[size];
        mRight_Glean = new int[size];
        mRight_Slean = new int[size];
    }

    /**
     * Takes the slot count from mStartTime alone, and returns 0 if that field has been set to
     * null.
     */
    public int getSize(){
        return mStartTime != null ? mStartTime.length : 0;
    }
}
