/*
 * Holds the update details parsed from the server reply: download link, version string, size,
 * version code, file name and change log. It is a serializable holder with a getter and a setter
 * for each field.
 */
package app.drarorio.posecare.network.updatehw;

import java.io.Serializable;

public class HwImgInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String downloadUrl;    
	private String imgVersion;
	/**
	 * DownloadHwImgManager constructs it with null here.
	 */
	private String imgSize;
	private int imgCode;
	private String imgName;
	private String imgLog;
	
	public HwImgInfo(String downloadUrl, String hwImageVersion, String imageSize, int imageCode,
			String hwImageName, String imgLog) {
		super();
		this.downloadUrl = downloadUrl;
		this.imgVersion = hwImageVersion;
		this.imgSize = imageSize;
		this.imgCode = imageCode;
		this.imgName = hwImageName;
		this.imgLog = imgLog;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getHwImgVersion() {
		return imgVersion;
	}
	public void setImgVersion(String imgVersion) {
		this.imgVersion = imgVersion;
	}
	public String getImgSize() {
		return imgSize;
	}
	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}
	public String getImgLog() {
		return imgLog;
	}
	public void setImgLog(String imgLog) {
		this.imgLog = imgLog;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public int getImgCode() {
		return imgCode;
	}

	public void setImgCode(int imgCode) {
		this.imgCode = imgCode;
	}
		
}
