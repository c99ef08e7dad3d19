/*
 * Converts between longitude/latitude and pixel coordinates on a spherical Mercator world whose
 * pixel width doubles at each zoom level. It also converts between degrees and a metre-based
 * Mercator plane. The constructor fills per-level tables that toScreenPoint and toMapPoint index
 * by zoom level; the two static metre conversions use no table.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * 地图投影关系
 */
public class MapProjection2 {
	/**
	 * Read only by the constructor, so it must be set before an instance is created for the tile
	 * width to change.
	 */
	public static float displayScale = 1.0f;						///<设备屏幕密度比例
	int zoomLevels = 20;											///<地图支持打开等级
	double pi = Math.PI;										
	double degToRad = Math.PI / 180;								///<角度转化为弧度
	double radToDeg = 180 / Math.PI;								///<弧度转化为角度
	private double pixelsPerDegree[]=new double[zoomLevels];		///<每度多少像素
	private double pixelsPerRadian[]=new double[zoomLevels];		///<每弧度多少像素
	private Point origins[] = new Point[zoomLevels];				///<经纬度原点在每个缩放等级的像素坐标值
	private double worldPixels[] = new double[zoomLevels];			///<地图横向上总像素
	private double metersPerPixel[] = new double[zoomLevels];		///<每个像素是多少米
	
	public MapProjection2(){
		//从第1级别：地图最小级别开始换算 
		int nTileWidth  =(int)(256 * displayScale);	// 瓦片宽度
		float fMetersPerPixel = 156543.03f;
		// With displayScale 1, level 0 is 256 px wide with origin (128,128) and 256/360 px per
		// degree; level 1 is 512 px wide with origin (256,256).
		for( int i=0; i<zoomLevels-1 ; ++i ){
			Point castle = new Point();
			castle.x = nTileWidth / 2;
			castle.y = nTileWidth / 2;
			pixelsPerDegree[i] = (double)nTileWidth / 360.0;
			pixelsPerRadian[i] = (double)nTileWidth / (2.0 * pi);
			metersPerPixel[i] = fMetersPerPixel;
			// 每升一级，每像素米数减半
			fMetersPerPixel/=2;

			origins[i] = castle;
			worldPixels[i] = nTileWidth;
			nTileWidth *= 2;
		}	
	}

	
	double clamp(double value,double min, double max){
		return Math.min(Math.max(value, min),max);
	}
	/**
	 * 转换地图经纬度坐标到屏幕点坐标
	 * @param mapPoint 地图点经纬度坐标
	 * @param zoomLevel 缩放等级
	 * @return	 屏幕点坐标
	 */
	public Point toScreenPoint(PointF mapPoint, int zoomLevel){
		Point point = new Point();
		Point offset = origins[zoomLevel];
		point.x = (int) round(offset.x + mapPoint.x * pixelsPerDegree[zoomLevel]);
		// Example at level 0: longitude 90 gives x = 128 + 90*256/360 = 192, and latitude 0 gives
		// sine 0 and log 1 = 0, so y = 128. The clamp keeps the log finite near the poles, and the
		// negated factor gives northern latitudes smaller y.
		double x = clamp(Math.sin(degToRad * mapPoint.y), -0.9999, 0.9999);
		point.y = (int) round(offset.y + 0.5 * Math.log((1 + x) / (1 - x)) * - pixelsPerRadian[zoomLevel]);
		return(point);
	}
	/**
	 * 转换屏幕点坐标到地图经纬度坐标
	 * @param point	屏幕点坐标
	 * @param zoomLevel 缩放等级
	 * @return 地图经纬度坐标
	 */
	public PointF toMapPoint(Point point, int zoomLevel){
		PointF mapPoint = new PointF();
		Point offset = origins[zoomLevel];
		mapPoint.x = (float) ((point.x - offset.x) / pixelsPerDegree[zoomLevel]);
		// Inverse of toScreenPoint: y = 128 at level 0 gives f = 0, so latitude = 2*atan(1) - pi/2
		// = 0.
		double f = (point.y - offset.y) / - pixelsPerRadian[zoomLevel];
		mapPoint.y = (float) ( (2 * Math.atan(Math.exp(f)) - 0.5 * pi) * radToDeg);
		return mapPoint;
	}
	/**
	 * Halves round upward: 2.5 becomes 3 and -2.5 becomes -2.
	 */
	double round(double value){
		return Math.floor(value + 0.5);
	}
	
	public static PointF lonLatToMeters(double lon, double lat)
	{
		// x is linear in longitude, so longitude 180 maps to 20037508.34; latitude 0 gives
		// tan(pi/4) = 1 and log 0, so y = 0.
		float mx = (float) (lon * 20037508.34 / 180);
		float my = (float) (Math.log( Math.tan((90 + lat) * Math.PI / 360) ) / (Math.PI / 180));
	    my = my * 20037508.34f / 180;
	    PointF p = new PointF(mx, my);
	    return p;
	}
	
	public static PointF metersToLonLat(int mx, int my)
	{
	    // Inverse of lonLatToMeters; the int parameters drop any fractional metres before the
	    // conversion.
	    float lon = (float) (mx / 20037508.34 * 180);
	    double lat = my / 20037508.34 * 180;

	    lat = 180 / Math.PI * (2 * Math.atan( Math.exp( lat * Math.PI / 180)) - Math.PI / 2);
	    PointF p= new PointF(lon, (float) lat);
	    return p;
	}
}
