/*
 * Holds the server address and the list of layers filled in by the capabilities parse.
 * visibleLayerMask and visibleLayerNames summarize the layers whose m_bIsShow is set.
 */
package com.oblerio.wms;

import java.util.ArrayList;
import java.util.Date;

/**
 * WMS服务器对象
 *
 */
public class WmsServerInfo {
	protected String serverIp;//定义WMS服务器的链接
	protected ArrayList<WmsLayerInfo> layers = new ArrayList<WmsLayerInfo>();//定义WMS服务器中数据图层集合
	/**
	 * Created once when the class loads; its day of month feeds visibleLayerMask.
	 */
	private static Date today=new Date();

	public void SetWMSServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String GetWMSServerIp() {
		return this.serverIp;
	}

	public void AddMapLayer(WmsLayerInfo info) {
		layers.add(info);
	}

	/**
	 * Returns the live list, so the caller's changes affect this server.
	 */
	public ArrayList<WmsLayerInfo> GetAlllayer() {
		return layers;
	}

	/**
	 * Sets bit i for each shown layer i. If any bit is set, it adds (1 << layerCount) * day + 100.
	 * Example: three layers with layers 0 and 2 shown on day 5 gives 1 ^ 4 = 5, then 5 + 8 * 5 +
	 * 100 = 145. It returns 0 when no layer is shown.
	 */
	public int visibleLayerMask() {
		if (layers != null) {
			int bLen = layers.size();
			int bCount = 0;
			for (int nPos = 0; nPos < bLen; nPos++) {
				if (layers.get(nPos).m_bIsShow) {
					bCount = bCount ^ (1 << nPos);
				}
			}
			if(bCount>0){
				bCount=bCount+(1 << bLen)*today.getDate()+100;
			}
			return bCount;
		} else {
			return 0;
		}
	}

	public String visibleLayerNames(double minx, double maxx, double miny,
			double maxy) {
		String strNames = "";
		// Joins, in list order, the names of shown layers whose box intersects the query, giving
		// "roads,rivers" for two matches. It returns "" when none match.
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).m_bIsShow && layers.get(i).intersects(minx, maxx, miny, maxy)) {
				strNames = strNames + layers.get(i).m_strlayerName;
				strNames = strNames + ",";
			}
		}
		// Removes the trailing comma left by the loop.
		if(strNames.length()>0)
			strNames = strNames.substring(0, strNames.length() - 1);
		return strNames;
	}
}
