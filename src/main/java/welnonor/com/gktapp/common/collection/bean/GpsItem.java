/*
 * Serializable holder for one position point: its display name, a state flag, latitude, longitude
 * and an order value. It is read and written only through plain getters and setters.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;

/**
 * 位置组成员：一个需采集的位置点。
 */
public class GpsItem implements Serializable {
	/**
	 * Fixed so that serialized forms stay readable while the fields stay compatible.
	 */
	public static final long serialVersionUID = 1L;
	private String showName;
	private boolean state;
	private double dlat;
	private double dlng;
	/**
	 * Only stored here; nothing in this class sorts by it.
	 */
	private int order;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public double getDlat() {
		return dlat;
	}

	public void setDlat(double dlat) {
		this.dlat = dlat;
	}

	public double getDlng() {
		return dlng;
	}

	public void setDlng(double dlng) {
		this.dlng = dlng;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
