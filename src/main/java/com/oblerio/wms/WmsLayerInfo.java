/*
 * Holds one layer's name, title, show flag and queryable flag, plus a bounding box in the units
 * MapProjection2.lonLatToMeters returns. contains and intersects test a point and a rectangle
 * against that box. Until SetMapBound runs, all four bounds are 0.0, so the box is the single
 * point (0,0).
 */
package com.oblerio.wms;

import android.graphics.PointF;

import com.oblerio.android.maps.MapProjection2;

/**
 * WMS服务器中的地图图层对象
 *
 */
public class WmsLayerInfo {
	public String m_strlayerTitle;//定义WMS数据中的图层标题
	public String m_strlayerName;//定义WMS数据中的图层名称
	public boolean m_bIsShow;//定义WMS数据图层是否显示
	public boolean queryable;//定义WMS数据图层是否可查询
	private double minX;//定义WMS数据中包边的最小X
	private double minY;//定义WMS数据中包边的最小Y
	private double maxX;//定义WMS数据中包边的最大X
	private double maxY;//定义WMS数据中包边的最大Y

	public void SetMapBound(double minx, double miny, double maxx, double maxy) {
		// Converts the two corners separately, each from a longitude and latitude pair. The
		// results pass through PointF, so the stored bounds have float precision.
		PointF pt = MapProjection2.lonLatToMeters(minx, miny);
		this.minX = pt.x;
		this.minY = pt.y;
		pt = MapProjection2.lonLatToMeters(maxx, maxy);
		this.maxX = pt.x;
		this.maxY = pt.y;
	}

	/**
	 * Edges are inclusive: a point exactly on a bound counts as inside.
	 */
	public boolean contains(float mx, float my) {
		if (mx < this.minX) {
			return false;
		}
		if (mx > this.maxX) {
			return false;
		}
		if (my < this.minY) {
			return false;
		}
		if (my > this.maxY) {
			return false;
		}
		return true;
	}

	/**
	 * The arguments come in the order minx, maxx, miny, maxy, unlike SetMapBound's. The
	 * comparisons are strict, so boxes that only share an edge do not intersect.
	 */
	public boolean intersects(double qMinx, double qMaxx, double qMiny,
			double qMaxy) {
		return this.minX < qMaxx && qMinx < this.maxX && this.minY < qMaxy
				&& qMiny < this.maxY;
	}

}
