package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 基本组，没有button列表
 * 
 */
public class BasicGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	private List<BasicItem> bItems;
	/**
	 * Filled from attribute "istop"; the accessors are named IsTop.
	 */
	private String istop;
	/**
	 * Filled from attribute "shrink".
	 */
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

	/**
	 * Set by the parser at the basicgroup end tag with the items read inside it.
	 */
	public void setbItems(List<BasicItem> bItems) {
		this.bItems = bItems;
	}
}
