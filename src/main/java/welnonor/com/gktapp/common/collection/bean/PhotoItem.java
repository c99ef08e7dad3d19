/*
 * Holds one photo's names, path, capture details, upload status and the place where it was taken.
 * The constructor fills the position and cell fields from the phone at the moment the object is
 * created, so they describe where the object was made, not where the file came from. All other
 * fields are set by callers through the accessors.
 */
package welnonor.com.gktapp.common.collection.bean;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.Serializable;

/**
 * 一张照片：文件、拍摄信息和上传状态。Passed between screens inside PhotoGroup, so it is Serializable.
 */
public class PhotoItem implements Serializable {
	public static final long serialVersionUID = 1L;
	/** Where the photo was taken; GenRpcDataPacket sends them with the attachment. */
	public double Lat;
	public double Lng;
	/**
	 * The cell fields are kept as strings and stay "0" when no current cell is known.
	 */
	public String Mnc = "0";
	public String Lac = "0";
	public String Cid = "0";
	private String fileName;
	private String fullName;
	private String filePath;
	private String photoName;
	private String type;
	private String time;
	private String user;
	private String status;
	private String url;
	/**
	 * Only stored; its unit is set by the caller.
	 */
	private double size;
	/**
	 * A boxed Boolean starting at false; the shown setter only takes a primitive, so isCompulsory
	 * never unboxes null.
	 */
	private Boolean compulsory = false;

	/** Takes the phone's fix and cell, as AttachInfor does; they stay 0 without them. */
	public PhotoItem() {
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		// Latitude and longitude stay 0.0 when no fix is available.
		if (PublicTools.getGPSInfo(cGPSInfo)) {
			Lat = cGPSInfo.Latitude;
			Lng = cGPSInfo.Longitude;
		}
		BPowerCellItem cCell = new BPowerCellItem();
		// getMobile is checked for null before the cell is read, so a missing mobile leaves the
		// "0" defaults.
		if (ClientKernel.getMobile() != null && ClientKernel.getMobile().getCurrentCell(cCell)) {
			Mnc = String.valueOf(cCell.Mnc);
			Lac = String.valueOf(cCell.Lac);
			Cid = String.valueOf(cCell.Cid);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public void setCompulsory(boolean compulsory) {
		this.compulsory = compulsory;
	}
}
