/*
 * Holds the connected wearable's state in one process-wide instance: versions, name, clock,
 * sensitivity, battery, volume, light and calibration flags, and three sound settings. Callers
 * reach it through getInstance and read or write the public fields directly. clear rebuilds the
 * defaults in place, and display writes most fields to the log.
 */
package app.drarorio.posecare.util;

import android.util.Log;

import java.util.ArrayList;

public class DeviceInfo {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no locking
     * to create it.
     */
    private static DeviceInfo ourInstance = new DeviceInfo();

    public int mDevSwVersion;
    public int mDevHwVersion;
    public int mDevPrtlVersion;
    public String mDeviceName;
    public String mDeviceTime;
    public String mLastPoseDataTime;

    public int mYear;
    public int mMonth;
    public int mDate;
    public int mHour;
    public int mMinute;
    public int mSecond;
    public boolean isAutoSensitive;
    public int mDevSensibility;
    public int mStudyDurableTime;
    public int mDevBattery;
    public int mDevVolume;
    public boolean isLightStyleEnable;
    public boolean isManualCalibrate;


    /**
     * These three objects are also the elements of mSoundsArray, so a change made through either
     * path is seen by both.
     */
    public soundInfo mWaringSound;
    public soundInfo mSeriousSound;
    public soundInfo mPraiseSound;
    /**
     * Holds the warning, serious and praise sounds at indexes 0, 1 and 2, in the order
     * initializeDevPara adds them.
     */
    public ArrayList<soundInfo> mSoundsArray;

    // singleton accessor/constructor
    public static DeviceInfo getInstance() {
        return ourInstance;
    }

    private DeviceInfo() {
        initializeDevPara();
    }

    /**
     * Sets the defaults used at construction and by clear. mYear through mSecond and
     * mLastPoseDataTime are not assigned here, so clear leaves their current values.
     */
    private void initializeDevPara() {
        mDevSwVersion = 0;
        mDevHwVersion = 0;
        mDevPrtlVersion = 0;
        mDeviceName = "WR201C";
        mDeviceTime = "201512310000";
        isAutoSensitive = false;
        mDevSensibility = 1;
        mStudyDurableTime = 45;
        mDevBattery = 50;
        mDevVolume = 5;
        isLightStyleEnable = false;
        isManualCalibrate = false;
        // Creates fresh sound objects on every call, so references a caller took before clear
        // still point to the old objects, which are no longer in the list.
        mWaringSound = new soundInfo();
        mSeriousSound = new soundInfo();
        mPraiseSound = new soundInfo();
        mSoundsArray = new ArrayList<soundInfo>();
        mSoundsArray.add(mWaringSound);
        mSoundsArray.add(mSeriousSound);
        mSoundsArray.add(mPraiseSound);
    }

    /**
     * Logs the version, name, time, sensitivity, flag, battery and volume fields in one info
     * message; the date fields and the sounds are left out.
     */
    public void display() {
        Log.i("Deviceinfo", "alex, device info are : "
                + ";" + '\n' + " mDevSwVersion = " + mDevSwVersion
                + ";" + '\n' + " mDevHwVersion = " + mDevHwVersion
                + ";" + '\n' + " mDevPrtlVersion = " + mDevPrtlVersion
                + ";" + '\n' + " mDeviceName = " + mDeviceName
                + ";" + '\n' + " mDeviceTime = " + mDeviceTime
                + ";" + '\n' + " mLastPoseDataTime = " + mLastPoseDataTime
                + ";" + '\n' + " isAutoSensitive = " + isAutoSensitive
                + ";" + '\n' + " mDevSensibility = " + mDevSensibility
                + ";" + '\n' + " mStudyDurableTime = " + mStudyDurableTime
                + ";" + '\n' + " isLightStyleEnable = " + isLightStyleEnable
                + ";" + '\n' + " isManualCalibrate = " + isManualCalibrate
                + ";" + '\n' + " mDevBattery = " + mDevBattery
                + ";" + '\n' + " mDevVolume = " + mDevVolume
                + ";" + '\n' + " ===============================>"
        );
    }

    public void clear() {
        initializeDevPara();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing DeviceInfo. Its fields start
     * at zero until callers set them.
     */
    public class soundInfo{
        public byte scene_id;
        public int sound_id;
        public int sound_random;
        public byte isEnable;
    }

}
