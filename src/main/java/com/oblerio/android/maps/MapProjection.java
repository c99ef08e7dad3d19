/*
 * Converts between GeoPoints and screen pixels for a MapView by delegating to its map state's
 * geoToScreen and screenToGeo, which work in unscaled coordinates, so every result is divided or
 * multiplied by the view's scale. toPixels also applies the map engine's in-progress pan or zoom.
 * metersToEquatorPixels measures a short horizontal span at the current position to derive a
 * pixels-per-meter ratio.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

public class MapProjection implements Projection {
	private MapView mapView = null;
	
	public MapProjection(MapView mapView) {
		super();
		this.mapView = mapView;
	}

	private double toRadians(double degree) {
		return degree * Math.PI / 180;
	}

	/**
	 * Haversine distance on a sphere of radius 6378.137 km; the first and third arguments go
	 * through the cosine terms, so they act as latitudes, and metersToEquatorPixels passes
	 * latitudes in those positions.
	 */
	private double distanceMeters(double lng1, double lat1, double lng2,
			double lat2) {
		double earthRadiusKm = 6378.137;
		double rad1 = toRadians(lng1);
		double rad2 = toRadians(lng2);
		double radDiff = toRadians(lat1) - toRadians(lat2);
		double centralAngle = 2.0D * Math.asin(Math.sqrt(Math.pow(Math.sin((rad1 - rad2) / 2.0D), 2.0D) + (Math.cos(rad1) * Math.cos(rad2)) * Math.pow(Math.sin(radDiff/ 2.0D), 2.0D)));
		double distance = centralAngle * earthRadiusKm * 1000.0D;
		double result = distance;
		return result;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint location;
		int latE6;
		int lngE6;
		double geoPoint[] = new double[] {0.0, 0.0};
		float scale = mapView.getScale();
		Point p = new Point((int)(x / scale), (int)(y / scale));
		mapView.getMapState().screenToGeo(p, geoPoint);
		lngE6 = (int) ((geoPoint[0]) * 1E6);
        latE6 = (int) ((geoPoint[1]) * 1E6);
        location = new GeoPoint(latE6, lngE6);
        return location;
	}

	@Override
	public float metersToEquatorPixels(float meter) {
		double pt0[] = new double[] {0.0, 0.0};
		double pt1[] = new double[] {0.0, 0.0};
		mapView.getMapState().getPosition(pt0);
		// Measures a 0.1 degree longitude step east of the current position, or west of it at 179
		// degrees and above to stay in range. If 0.1 degrees spans 50 unscaled pixels and 10000 m,
		// then 200 m gives 1 pixel before the scale is applied; -1 means one of the two points
		// could not be projected.
		pt1[0] = pt0[0] + 0.1;
		pt1[1] = pt0[1];
		if (pt0[0] >= 179.0)
			pt1[0] = pt0[0] - 0.1;
		Point p0 = mapView.getMapState().geoToScreen(pt0[0], pt0[1]);
		Point p1 = mapView.getMapState().geoToScreen(pt1[0], pt1[1]);
		if (p0 == null || p1 == null)
			return -1;
		float dis = Math.abs(p0.x - p1.x);
		double ret = distanceMeters(pt0[1], pt0[0], pt1[1], pt1[0]);
		float xr = (dis * meter) / (float) ret;
		return xr * mapView.getScale();
	}

	@Override
	public Point toPixels(GeoPoint geopoint, Point out) {
		Point ret;
		double px = (geopoint.getLongitudeE6() / 1e6);
		double py = (geopoint.getLatitudeE6() / 1e6);
		ret = mapView.getMapState().geoToScreen(px, py);
		if (ret == null) 
			return null;
		
		PointF rpt = new PointF(ret.x, ret.y);
		float scale = mapView.getScale();
		
		// Mode 1 shifts the point by the pan offset. Modes 2 and 3 scale about a fixed point, the
		// view center or the touch point, using x*s + (1-s)*c: with s = 2, c = 100 and x = 150 the
		// result is 200.
		if (mapView.mapEngine.mode == 1) {
			rpt.x += mapView.mapEngine.panOffsetX;
			rpt.y += mapView.mapEngine.panOffsetY;
		} else if (mapView.mapEngine.mode == 2) {
			Point center = new Point((int)(mapView.mapEngine.getWidth()/2/scale), (int)(mapView.mapEngine.getHeight()/2/scale));
			rpt.x = rpt.x * mapView.mapEngine.zoomScale + (1 - mapView.mapEngine.zoomScale) * center.x;
			rpt.y = rpt.y * mapView.mapEngine.zoomScale + (1 - mapView.mapEngine.zoomScale) * center.y;
		} else if (mapView.mapEngine.mode == 3) {
			rpt.x = rpt.x * mapView.mapEngine.zoomScale + (1 - mapView.mapEngine.zoomScale) * mapView.mapEngine.touchX;
			rpt.y = rpt.y * mapView.mapEngine.zoomScale + (1 - mapView.mapEngine.zoomScale) * mapView.mapEngine.touchY;
		}
		
		ret.x = (int)(rpt.x * scale);
		ret.y = (int)(rpt.y * scale);
		
		if (out != null) {
			out.x = ret.x;
			out.y = ret.y;
		}
		return ret;
	}

}
