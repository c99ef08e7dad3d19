/*
 * One button in a btngroup, built from an item tag. All fields are strings, copied without
 * conversion from the attributes of their lowercased names; for example, callType comes from
 * "calltype".
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;

/**
 * 按钮项目
 * 
 */
public class BtnItem implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * 对应按钮的显示名称
	 */
	private String showName;
	/**
	 * 是否作为一个记录一行显示 0：否，1：是
	 */
	private String listShow;
	/**
	 * 演示位置 preceding:前面；next：后面
	 */
	private String localtion;
	/**
	 * 调用方法 的参数
	 */
	private String params;
	/**
	 * 该按钮类型，比如resource、step
	 */
	private String callType;

	public String getListShow() {
		return listShow;
	}

	public void setListShow(String listShow) {
		this.listShow = listShow;
	}

	/**
	 * The spelling localtion is also the attribute name the handler looks up, so renaming any
	 * field here changes which attribute is read.
	 */
	public String getLocaltion() {
		return localtion;
	}

	public void setLocaltion(String localtion) {
		this.localtion = localtion;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/**
	 * Name of the drawable shown left of the button text (attribute "drawableleft").
	 */
	private String drawableleft;

	public String getDrawableleft() {
		return drawableleft;
	}

	public void setDrawableleft(String drawableleft) {
		this.drawableleft = drawableleft;
	}
}
