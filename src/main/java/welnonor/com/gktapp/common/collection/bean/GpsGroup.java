/*
 * Location group: count limits, a name prefix format, a list display flag, and the GpsItem list.
 * MyDefaultHandle sets the list when gpsgroup closes, with one item per item tag.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 位置组
 * 
 */
public class GpsGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * Parsed with Integer.parseInt from the "collectedcnt" attribute; a non-numeric value leaves
	 * 0.
	 */
	private int collectedCnt;
	/**
	 * The count limits stay as text, so any numeric use has to parse them.
	 */
	private String needCount;
	private String mostCount;
	private String prefixFormat;
	/**
	 * A primitive, so an absent attribute leaves false; "true" in any case gives true.
	 */
	private boolean rulelist;
	private List<GpsItem> gpsList;

	public int getCollectedCnt() {
		return collectedCnt;
	}

	public void setCollectedCnt(int collectedCnt) {
		this.collectedCnt = collectedCnt;
	}

	public String getNeedCount() {
		return needCount;
	}

	public void setNeedCount(String needCount) {
		this.needCount = needCount;
	}

	public String getMostCount() {
		return mostCount;
	}

	public void setMostCount(String mostCount) {
		this.mostCount = mostCount;
	}

	public String getPrefixFormat() {
		return prefixFormat;
	}

	public void setPrefixFormat(String prefixFormat) {
		this.prefixFormat = prefixFormat;
	}

	public boolean isRulelist() {
		return rulelist;
	}

	public void setRulelist(boolean rulelist) {
		this.rulelist = rulelist;
	}

	public List<GpsItem> getGpsList() {
		return gpsList;
	}

	public void setGpsList(List<GpsItem> gpsList) {
		this.gpsList = gpsList;
	}
}
