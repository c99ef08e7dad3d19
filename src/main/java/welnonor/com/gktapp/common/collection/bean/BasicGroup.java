/*
 * Settings of the basic field group plus its list of BasicItem rows. MyDefaultHandle fills each
 * field from the basicgroup tag attribute named after the field in lowercase, so autoSubmitTime
 * comes from "autosubmittime". It sets bItems when the tag closes.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 基本组，没有button列表
 * 
 */
public class BasicGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * Holds one BasicItem per item tag of the group, in document order; the list is empty when the
	 * group had no items.
	 */
	private List<BasicItem> bItems;
	/**
	 * The attribute name is "istop", while the accessors use the IsTop spelling.
	 */
	private String istop;
	private String shrink;

	public String getShrink() {
		return shrink;
	}

	public void setShrink(String shrink) {
		this.shrink = shrink;
	}

	/**
	 * 是否置顶
	 */
	public String getIsTop() {
		return istop;
	}

	public void setIsTop(String isTop) {
		this.istop = isTop;
	}

	public List<BasicItem> getbItems() {
		return bItems;
	}

	public void setbItems(List<BasicItem> bItems) {
		this.bItems = bItems;
	}

	/**
	 * Read by the caiji form parser; localDatas and autoGPS are Boolean so the reflective parser
	 * can fill them from "localdatas" and "autogps".
	 */
	private Boolean localDatas = false;
	private Boolean autoGPS = false;
	/**
	 * These stay as raw strings, because swapType converts only int and boolean types.
	 */
	private String autoSubmitTime;
	private String submitIds;
	private String bussinessType;
	private String objectPos;
	private String secSubMethod;
	/** Position taken for the form, 0 until a fix is read. */
	private double lat;
	private double lng;

	/**
	 * Unboxes the Boolean field. The setters take primitives, so they cannot store null.
	 */
	public boolean isLocalDatas() {
		return localDatas;
	}

	public void setLocalDatas(boolean localDatas) {
		this.localDatas = localDatas;
	}

	public boolean isAutoGPS() {
		return autoGPS;
	}

	public void setAutoGPS(boolean autoGPS) {
		this.autoGPS = autoGPS;
	}

	public String getAutoSubmitTime() {
		return autoSubmitTime;
	}

	public void setAutoSubmitTime(String autoSubmitTime) {
		this.autoSubmitTime = autoSubmitTime;
	}

	public String getSubmitIds() {
		return submitIds;
	}

	public void setSubmitIds(String submitIds) {
		this.submitIds = submitIds;
	}

	public String getBussinessType() {
		return bussinessType;
	}

	public void setBussinessType(String bussinessType) {
		this.bussinessType = bussinessType;
	}

	public String getObjectPos() {
		return objectPos;
	}

	public void setObjectPos(String objectPos) {
		this.objectPos = objectPos;
	}

	public String getSecSubMethod() {
		return secSubMethod;
	}

	public void setSecSubMethod(String secSubMethod) {
		this.secSubMethod = secSubMethod;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
