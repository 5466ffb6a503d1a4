/*
 * Holds one offered app release: download link, version name and code, size, file name and change
 * log. All of it is set once in the constructor and read through getters only. It is Serializable,
 * so it can be put in an Intent or Bundle.
 */
package app.drarorio.posecare.network.updatesw;

import java.io.Serializable;

/**
 * The app version that the update server offers.
 */
public class ApkInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String downloadUrl;
    private String apkVersion;
    private String apkSize;
    private int apkCode;
    private String apkName;
    private String apkLog;

    public ApkInfo(String downloadUrl, String apkVersion, String apkSize, int apkCode,
            String apkName, String apkLog) {
        this.downloadUrl = downloadUrl;
        this.apkVersion = apkVersion;
        this.apkSize = apkSize;
        this.apkCode = apkCode;
        this.apkName = apkName;
        this.apkLog = apkLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    /**
     * The integer version, the counterpart of IntentUtil.getCurrentVersionCode for the installed
     * app.
     */
    public int getApkCode() {
        return apkCode;
    }

    public String getApkName() {
        return apkName;
    }
}
