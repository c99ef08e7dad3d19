/*
 * One input field of the basic group: label, submit name, input type, default value, validation
 * and click behaviour. Each item tag under basicgroup yields one instance. Each field is read from
 * the attribute of its lowercased name, so onClickLogo comes from "onclicklogo" and showName from
 * "showname".
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;

/**
 * 基本组成员
 * 
 */
public class BasicItem implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * 错误提示信息
	 */
	private String errorTip;
	/**
	 * 是否必填项
	 */
	private Boolean isnessesary = false;
	/**
	 * 数据格式[5,]、[,10]、[5,10]
	 */
	private String format;
	/**
	 * 当InputType为下拉列表时，显示的内容
	 */
	private String content;
	/**
	 * 点击触发方法以及调用参数
	 */
	private String onClick;
	/**
	 * 点击文字时对应的图标，可能不存在
	 */
	private String onClickLogo;
	/**
	 * 选择框、按钮等触发方法时所需要的参数
	 */
	private String params;
	/**
	 * 显示名称
	 */
	private String showName;
	/**
	 * 提交字段名
	 */
	private String submitName;
	/**
	 * 输入框类型
	 */
	private String inputType;
	/**
	 * 输入框的提示信息
	 */
	private String hint;
	/**
	 * 是否自动填充，默认为可编辑的
	 */
	private String autofill;
	/**
	 * 默认值
	 */
	private String value;

	public String getErrorTip() {
		return errorTip;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	/**
	 * Boxed and false by default. A present "isnessesary" attribute becomes true only for "true"
	 * in any case, and any other text gives false. The setter accepts null, so code unboxing this
	 * value must allow for it.
	 */
	public Boolean getIsnessesary() {
		return isnessesary;
	}

	public void setIsnessesary(Boolean isnessesary) {
		this.isnessesary = isnessesary;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getSubmitName() {
		return submitName;
	}

	public void setSubmitName(String submitName) {
		this.submitName = submitName;
	}

	public String getOnClickLogo() {
		return onClickLogo;
	}

	public void setOnClickLogo(String onClickLogo) {
		this.onClickLogo = onClickLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getAutofill() {
		return autofill;
	}

	public void setAutofill(String autofill) {
		this.autofill = autofill;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
