/*
 * Converts between latitude/longitude, 256-pixel tile indices and projected meters, handing pixel
 * conversions to a shared MapProjection2 instance and its displayScale.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Utility to convert between geographic coordinates and tile x/y to support zoom levels. 
 */
public class TileMath {
	
	static final double EARTH_RADIUS = 6378137.0;
	
	static final double PI = 3.141592653589793;
	
	static final MapProjection2 projection = new MapProjection2();
    
    public static Point getOrigin(int zoom) {
    	Point origin = new Point(1000000, 1000000);
    	return origin;
    }
	
	/**
	 * The tile is the integer part of the pixel position divided by displayScale × 256, and the
	 * offset is the remaining fraction: pixel x 1000 at scale 1 gives 3.906, so tile 3 and offset
	 * 0.906.
	 */
	static boolean latLonToTile(double latitude, double longitude, int zoom, int[] tile, double[] offset) {
		PointF lonlat = new PointF();
		lonlat.x = (float)latitude;
		lonlat.y = (float)longitude;
		Point screenPoint = projection.toScreenPoint(lonlat, zoom);
		tile[0] = (int)(screenPoint.x/(MapProjection2.displayScale*256));
		tile[1] = (int)(screenPoint.y/(MapProjection2.displayScale*256));
		offset[0] = screenPoint.x/(MapProjection2.displayScale*256) - tile[0];
		offset[1] = screenPoint.y/(MapProjection2.displayScale*256) - tile[1];
		return true;
	}
	
	static double mercatorY(double lat, int zoom) {
		// Returns ln(tan(45° + lat/2)) with no scaling, so latitude 0 gives ln(1) = 0.
		double mctY = Math.log(Math.tan((45.0 + lat / 2.0) * PI / 180.0));
		return mctY;
	}

	/**
	 * Left and bottom come from the tile's first pixel corner, and right and top from the corner
	 * 256 pixels further along both axes; each corner is converted to meters through
	 * lonLatToMeters.
	 */
	static void tileToBounds(int tileX, int tileY, int zoom, double[] outLeft, double[] outTop, double[] outRight, double[] outBottom) {
		Point worldTile = new Point(tileX * 256, tileY * 256);
		PointF lonlat = projection.toMapPoint(worldTile, zoom);
		PointF mctLonLat = MapProjection2.lonLatToMeters(lonlat.x, lonlat.y);
		outLeft[0] = mctLonLat.x;
		outBottom[0] = mctLonLat.y;	
		worldTile.x += 256;
		worldTile.y += 256;
		lonlat = projection.toMapPoint(worldTile, zoom);
		mctLonLat = MapProjection2.lonLatToMeters(lonlat.x, lonlat.y);
		outRight[0] = mctLonLat.x;
		outTop[0] = mctLonLat.y;	
		return;
	}	


}
