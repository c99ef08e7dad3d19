/*
 * Photo group: display name, count limits, save path and naming format, server filing fields, a
 * list display flag, and the PhotoItem list set when the photogroup tag closes. Fields are read
 * from attributes of their lowercased names, so savePath comes from "savepath" and serverTag from
 * "servertag".
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相机组件
 * 
 */
public class PhotoGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * 显示名称
	 */
	private String showName;
	/**
	 * Parsed as an int from the "collectedcount" attribute. A non-numeric value throws inside the
	 * handler and leaves 0.
	 */
	private int collectedCount;
	/**
	 * 已采集照片
	 */
	private List<PhotoItem> pItems;
	/**
	 * 该类型照片 所需要的个数，最少个数
	 */
	private String needCount;
	/**
	 * 该类型照片 最多个数
	 */
	private String mostCount;
	/**
	 * 照片保存本地的格式
	 * 
	 * mps： [导线编号]_[站号]_[测回]#[目标序号] 默认格式： [导线编号]_[站号]_[目标序号]
	 */
	private String prefixFormat;
	/**
	 * Both getSavePath/setSavePath and getSavepath/setSavepath read and write this one field.
	 */
	private String savePath;
	/**
	 * 是否在采集界面以列表的形式显示，如果是false，就是一条条记录条目显示
	 */
	private boolean ruleList;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getCollectedCount() {
		return collectedCount;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setCollectedCount(int collectedCount) {
		this.collectedCount = collectedCount;
	}

	public List<PhotoItem> getpItems() {
		return pItems;
	}

	public void setpItems(List<PhotoItem> pItems) {
		this.pItems = pItems;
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

	/**
	 * Filled from the "rulelist" attribute through Boolean.valueOf, so only "true" in any case
	 * gives true; an absent attribute leaves false.
	 */
	public boolean isRuleList() {
		return ruleList;
	}

	public void setRuleList(boolean ruleList) {
		this.ruleList = ruleList;
	}

	/**
	 * Server table and tag the photos are filed under (attributes "servertbl", "servertag").
	 */
	private String servertbl;
	private String serverTag;

	/** The caiji form parser's name for savePath. */
	public String getSavepath() {
		return savePath;
	}

	public void setSavepath(String savepath) {
		this.savePath = savepath;
	}

	public String getServertbl() {
		return servertbl;
	}

	public void setServertbl(String servertbl) {
		this.servertbl = servertbl;
	}

	public String getServerTag() {
		return serverTag;
	}

	public void setServerTag(String serverTag) {
		this.serverTag = serverTag;
	}
}
