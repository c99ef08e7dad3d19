/*
 * Holds per-device camera rotation values for the back and front cameras, chosen once at class
 * load from a table keyed by manufacturer, model and display build string. The static initializer
 * fills the table, picks the most specific entry that matches the running device, copies its four
 * angles into static fields, then clears the table. If nothing matches, every angle stays -1. The
 * setters can override the chosen values later.
 */
package com.android.uct.client;

import android.os.Build;

import java.util.ArrayList;

public class UCTVideoAngleDefine{
	
	//定义初始值
	private static int fontEncodeAngle = -1;
	private static int fontAngle = -1;
	private static int angle = -1;
	private static int encodeAngle = -1;
	/*** list存储信息*/
	private static ArrayList<VideoAngleDefineInfo> dataList = new ArrayList<VideoAngleDefineInfo>();
	
	public static int getFontAngle(){
		return fontAngle;
	}
	
	public static int getFontEncodeAngle(){
		return fontEncodeAngle;
	}
	
	public static int getAngle(){
		return angle;
	}
	
	public static int getEncodeAngle(){
		return encodeAngle;
	}

	public static void setFontEncodeAngle(int fontEncodeAngle) {
		UCTVideoAngleDefine.fontEncodeAngle = fontEncodeAngle;
	}

	public static void setFontAngle(int fontAngle) {
		UCTVideoAngleDefine.fontAngle = fontAngle;
	}

	public static void setAngle(int angle) {
		UCTVideoAngleDefine.angle = angle;
	}

	public static void setEncodeAngle(int encodeAngle) {
		UCTVideoAngleDefine.encodeAngle = encodeAngle;
	}

	static {
		
		// The table must be filled before findInfo runs; afterwards it is cleared because only the
		// selected values are kept.
		initData();
		
		VideoAngleDefineInfo info = findInfo();
		if (info != null) {
			fontAngle = info.fontAngle;
			fontEncodeAngle = info.fontEncodeAngle;
			angle = info.angle;
			encodeAngle = info.encodeAngle;
		}
		
		dataList.clear();
	}
	
	private static void initData() {
		// Seven-argument form: angle, encodeAngle, fontAngle, fontEncodeAngle.
		addInfo(null, "ZEUS", null, -1, -1, -1, 180);
		
		// Five-argument form sets only angle and fontAngle; the front encode angle is derived from
		// fontAngle.
		addInfo(null, "PTM208", null, -1, 0);
		addInfo(null, "PTM208-P", null, -1, 0);
		// 加油点android一体机
		addInfo(null, "UG801", null, -1, -1, -1, 90);
		// 华为手机 MODEL
		addInfo(null, "HUAWEI G700-U00", null, -1, -1, -1, 0);	
		// 酷派7296
		addInfo(null, "Coolpad 7296", null, -1, -1, -1, 0);	
		// 佰康手机 MODEL
		addInfo(null, "BK919W", null, -1, -1, -1, 0);
		// fontEncodeAngle -1 is derived from fontAngle 0 as (360 - 0) % 360 = 0.
		addInfo(null, "JZX-W19", null, -1, -1, 0, -1);
		//Leadsky专车平板
		addInfo("Leadsky", "A18", null, -1, -1,-1,0);
		//三星S3
		addInfo(null,"GT-I9300",null,-1,-1,-1,0);
	}
	
	private static void addInfo(String MANUFACTURER,String MODEL,String VERSION,
			int angle, int fontAngle) {
		addInfo(MANUFACTURER, MODEL, VERSION, angle, -1, fontAngle, -1);
	}
	
	/**
	 * Weight is 100 for a manufacturer, 10 for a model and 1 for a version, so manufacturer plus
	 * model scores 110 and a model alone scores 10.
	 */
	private static void addInfo(String MANUFACTURER,String MODEL,String VERSION,
			                    int angle, int encodeAngle, int fontAngle, int fontEncodeAngle) {
		VideoAngleDefineInfo info = new VideoAngleDefineInfo();
		info.MANUFACTURER = MANUFACTURER;
		if (MANUFACTURER != null) info.weight += 100;
		info.MODEL = MODEL;
		if (MODEL != null) info.weight += 10;
		info.VERSION = VERSION;
		if (VERSION != null) info.weight += 1;
		
		// 前置摄像头
		info.fontAngle = fontAngle;
		if(fontEncodeAngle==-1) {
			// When no front encode angle is given it mirrors fontAngle, so 90 gives 270 and 0
			// gives 0.
			info.fontEncodeAngle = (360 - fontAngle) % 360;
		}
		else {
			info.fontEncodeAngle = fontEncodeAngle;
		}
		// 后置摄像头
		info.angle = angle;
		if (info.encodeAngle ==-1) {
			info.encodeAngle = angle;
		}
		else { 
			info.encodeAngle = encodeAngle;
		}
		
		// Keeps the list sorted by descending weight; a new entry goes before the first lighter
		// one, so equal weights keep insertion order.
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).weight < info.weight) {
				dataList.add(i, info);
				return;
			}
		}
		
		dataList.add(info);
	}
	
	private static VideoAngleDefineInfo findInfo() {
		String model = Build.MODEL;
		String product = Build.MANUFACTURER;
		String version = Build.DISPLAY;
		
		// Returns the first match, which the sorted order makes the most specific one.
		for (int i = 0; i < dataList.size(); i++) {
			VideoAngleDefineInfo info = dataList.get(i);
			if(info.isMatch(model, product, version)) 
				return info;
		}
		
		return null;
	}
	
	private static class VideoAngleDefineInfo {
		public String MANUFACTURER;
		public String MODEL;
		public String VERSION;
		
		private int angle = -1;
		private int fontAngle;
		private int encodeAngle = -1;
		private int fontEncodeAngle;
		
		private int weight = 0;// 越大越精准
		
		private boolean isMatch(String model, String product, String version) {
			// A null field matches any device value, and comparisons ignore case.
			return  (MANUFACTURER == null || MANUFACTURER.equalsIgnoreCase(product))
					  &&
					(MODEL == null || MODEL.equalsIgnoreCase(model))
					 &&
					(VERSION == null || VERSION.equalsIgnoreCase(version));
		}
	}
}
