/*
 * Button list group: a row layout limit, a count kept as text, and the BtnItem list that
 * MyDefaultHandle sets when the btngroup tag closes.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按钮列表组
 * 
 */
public class BtnGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * 所计算的个数
	 */
	private String count;
	/**
	 * 按钮列表
	 */
	private List<BtnItem> btnItems;
	/**
	 * 记录行列表是一行中最多几个按钮
	 */
	private int rowLimitCount;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<BtnItem> getBtnItems() {
		return btnItems;
	}

	public void setBtnItems(List<BtnItem> btnItems) {
		this.btnItems = btnItems;
	}

	/**
	 * Read from the "rowlimitcount" attribute and parsed as an int, so "4" gives 4. A non-numeric
	 * value throws inside the handler and leaves the default 0.
	 */
	public int getRowLimitCount() {
		return rowLimitCount;
	}

	public void setRowLimitCount(int rowLimitCount) {
		this.rowLimitCount = rowLimitCount;
	}

	/** The caiji form parser's name for rowLimitCount. */
	public int getRowlimitcount() {
		return rowLimitCount;
	}

	public void setRowlimitcount(int rowlimitcount) {
		this.rowLimitCount = rowlimitcount;
	}
}
