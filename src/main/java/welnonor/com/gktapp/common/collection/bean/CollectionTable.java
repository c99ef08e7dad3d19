/*
 * Root object of one parsed form. Attributes of the collectiontable tag fill its string fields,
 * and MyDefaultHandle attaches each group when that group's end tag is read. A group missing from
 * the document leaves its field null, and a repeated group replaces the earlier one.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;

/**
 * 一张采集表，有基本组、照片组、位置组成
 * 
 */
public class CollectionTable implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * 采集的表名
	 */
	private String tableName;
	/**
	 * Read from the "servertbl" attribute. Like the other string fields, it is set only when the
	 * attribute is present and non-empty.
	 */
	private String servertbl;
	private String submitType;

	private String stepName;
	
	private String serverFunc;
	/**
	 * 基本组信息
	 */
	private BasicGroup basicGroup;
	/**
	 * 相片组信息
	 */
	private PhotoGroup photoGroup;
	/**
	 * 位置组信息
	 */
	private GpsGroup gpsGroup;
	/**
	 * 按钮列表信息
	 */
	private BtnGroup btnGroup;
	/**
	 * 示例图组
	 */
	private ExampleGroup eGroup;

	public String getServerFunc() {
		return serverFunc;
	}

	public void setServerFunc(String serverFunc) {
		this.serverFunc = serverFunc;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	/**
	 * The accessors use the geteGroup/seteGroup spelling for the field eGroup; the handler calls
	 * seteGroup when examplegroup closes.
	 */
	public ExampleGroup geteGroup() {
		return eGroup;
	}

	public void seteGroup(ExampleGroup eGroup) {
		this.eGroup = eGroup;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public String getServertbl() {
		return servertbl;
	}

	public void setServertbl(String servertbl) {
		this.servertbl = servertbl;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Null until the handler has processed the basicgroup end tag.
	 */
	public BasicGroup getBasicGroup() {
		return basicGroup;
	}

	public void setBasicGroup(BasicGroup basicGroup) {
		this.basicGroup = basicGroup;
	}

	public PhotoGroup getPhotoGroup() {
		return photoGroup;
	}

	public void setPhotoGroup(PhotoGroup photoGroup) {
		this.photoGroup = photoGroup;
	}

	public GpsGroup getGpsGroup() {
		return gpsGroup;
	}

	public void setGpsGroup(GpsGroup gpsGroup) {
		this.gpsGroup = gpsGroup;
	}

	public BtnGroup getBtnGroup() {
		return btnGroup;
	}

	public void setBtnGroup(BtnGroup btnGroup) {
		this.btnGroup = btnGroup;
	}

	/**
	 * Form type (attribute "tabletype"); uuid names the record a draft or submit belongs to.
	 */
	private String tabletype;
	private String uuid;

	/**
	 * tabletype and uuid are read from the lowercase attributes of the same names.
	 */
	public String getTabletype() {
		return tabletype;
	}

	public void setTabletype(String tabletype) {
		this.tabletype = tabletype;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
