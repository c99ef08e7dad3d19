/*
 * Bean of flow fields sent with an event submission, all held as Strings and null until set.
 * fastjson takes the JSON keys from the getter names, so each getter decides the key the server
 * receives and must keep its exact spelling. The setters fill the bean when JSON is read back into
 * it. Nothing here checks or converts values: whatever text the caller sets is sent as-is.
 */
package welnonor.com.gktapp.caiji.bean;

/**
 * 流程实例：提交事件时随表单发送的流程字段。Sent as JSON (fastjson, by getter name), so every field is a String under its submit name.
 */
public class FlowInst {
	/**
	 * The key is derived from the getter, not from this field, so getInstid is sent as "instid";
	 * renaming the getter changes the key even if the field stays the same.
	 */
	private String instid;
	private String link;
	private String rectime;
	private String recuser;
	private String recuid;
	private String orgid;
	private String orgname;
	private String content;
	private String createtime;
	private String createorgid;
	private String createorgname;
	private String createuid;
	private String user;
	private String srcsysname;
	private String service;
	private String planid;
	private String eventcode;
	private String gridno;
	private String ownerby;
	private String owneruid;
	private String uuid;
	private String disc;
	/**
	 * Longitude and latitude are kept as text, so they reach the server exactly as they were set,
	 * with no floating-point rounding or reformatting.
	 */
	private String lgt;
	private String lat;
	private String place;
	private String loudongbianhao;
	private String loudongxinxi;
	private String objname;
	private String reg1;
	private String reg2;
	/**
	 * Like every other field, this stays null unless the caller sets it.
	 */
	private String apkversion;

	/**
	 * Each getter and setter pair shares one name, so the key written by serialization matches the
	 * key read back on parsing.
	 */
	public String getInstid() {
		return instid;
	}

	public void setInstid(String instid) {
		this.instid = instid;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getRectime() {
		return rectime;
	}

	public void setRectime(String rectime) {
		this.rectime = rectime;
	}

	public String getRecuser() {
		return recuser;
	}

	public void setRecuser(String recuser) {
		this.recuser = recuser;
	}

	public String getRecuid() {
		return recuid;
	}

	public void setRecuid(String recuid) {
		this.recuid = recuid;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreateorgid() {
		return createorgid;
	}

	public void setCreateorgid(String createorgid) {
		this.createorgid = createorgid;
	}

	public String getCreateorgname() {
		return createorgname;
	}

	public void setCreateorgname(String createorgname) {
		this.createorgname = createorgname;
	}

	public String getCreateuid() {
		return createuid;
	}

	public void setCreateuid(String createuid) {
		this.createuid = createuid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSrcsysname() {
		return srcsysname;
	}

	public void setSrcsysname(String srcsysname) {
		this.srcsysname = srcsysname;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getEventcode() {
		return eventcode;
	}

	public void setEventcode(String eventcode) {
		this.eventcode = eventcode;
	}

	public String getGridno() {
		return gridno;
	}

	public void setGridno(String gridno) {
		this.gridno = gridno;
	}

	public String getOwnerby() {
		return ownerby;
	}

	public void setOwnerby(String ownerby) {
		this.ownerby = ownerby;
	}

	public String getOwneruid() {
		return owneruid;
	}

	public void setOwneruid(String owneruid) {
		this.owneruid = owneruid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDisc() {
		return disc;
	}

	public void setDisc(String disc) {
		this.disc = disc;
	}

	public String getLgt() {
		return lgt;
	}

	public void setLgt(String lgt) {
		this.lgt = lgt;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getLoudongbianhao() {
		return loudongbianhao;
	}

	public void setLoudongbianhao(String loudongbianhao) {
		this.loudongbianhao = loudongbianhao;
	}

	public String getLoudongxinxi() {
		return loudongxinxi;
	}

	public void setLoudongxinxi(String loudongxinxi) {
		this.loudongxinxi = loudongxinxi;
	}

	public String getObjname() {
		return objname;
	}

	public void setObjname(String objname) {
		this.objname = objname;
	}

	public String getReg1() {
		return reg1;
	}

	public void setReg1(String reg1) {
		this.reg1 = reg1;
	}

	public String getReg2() {
		return reg2;
	}

	public void setReg2(String reg2) {
		this.reg2 = reg2;
	}

	public String getApkversion() {
		return apkversion;
	}

	public void setApkversion(String apkversion) {
		this.apkversion = apkversion;
	}
}
