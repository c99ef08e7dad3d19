/*
 * Keeps the map centre as longitude, latitude and zoom, together with the tile holding it and the
 * pixel offset inside that tile. setPosition clamps its input, recomputes the tile fields and
 * refills the cursor array of tiles around the view, which setViewRect sizes. pan, moveCenterBy
 * and the checked setters all change position through setPosition. Screen and geographic
 * conversions go through the static projection, which must be set before they give results.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import com.oblerio.maps.MapView2;

public class MapState  {
	
	public static final int zoomThreshold = 11;
	public static final int maxZoom = 18;
	public static final double maxLongitude = 180.0;
	public static final double minLongitude = -180.0;
	public static final double maxLatitude = 90.0;
	public static final double minLatitude = -90.0;

	public int tileX;
	public int tileY;
	public int offsetX;
	public int offsetY;
	public int zoom;
	public double longitude;
	public double latitude;
	public static int tileSize = 256;
	
	public Rect viewRect;
	public static int minZoom = 4;
	
	public int centerX;
	
	public int centerY;
	
	public TileCursor[] cursors = null;
	
	public int cursorCount = 0;
	
	public boolean setPosition(double longitude, double latitude, int zoom)
	{
		// Out-of-range values are clamped, not rejected, so the method always returns true; for
		// example, longitude 200 becomes 180 and zoom 20 becomes 18.
		if (longitude > 180.0)
			longitude = 180.0;
		else if (longitude < -180.0)
			longitude = -180.0;
		
		if (latitude > 90.0)
			latitude = 90.0;
		if (latitude < -90.0)
			latitude = -90.0;
		
		if (zoom < 0)
			zoom = 0;
		else if (zoom > 18)
			zoom = 18;

		double[] oxy = new double[2];
		
		this.longitude = longitude;
		this.latitude = latitude;
		this.zoom = zoom;
		
		int[] ixy = new int[2];
		TileMath.latLonToTile(longitude, latitude, zoom, ixy, oxy);
		this.tileX = ixy[0];
		this.tileY = ixy[1];
		// The offsets are tile fractions scaled to pixels; for example, 0.5 gives 128 with
		// 256-pixel tiles.
		this.offsetX = (int)(tileSize * oxy[0]);
		this.offsetY = (int)(tileSize * oxy[1]);

		if (cursors != null)
			cursorCount = fillCursors(cursors);
		return true;
	}

	public boolean getPosition(double[] point)
	{
		point[0] = this.longitude;
		point[1] = this.latitude;		
		return true;
	}
	
	void setViewRect(Rect rect)
	{
		viewRect = rect;
		// Sized with three spare tiles on each axis; for example, a 1080x1920 view gives
		// (5+3)*(8+3) = 88 cursors.
		cursors = new TileCursor[((rect.width() + tileSize) / tileSize + 3) * 
				((rect.height() + tileSize) / tileSize + 3)];
		if (cursors != null)
			cursorCount = fillCursors(cursors);
	}
	
	public int fillCursors(TileCursor[] cursors)
	{
		int ci = 0;
		int cx = (viewRect.left + viewRect.right) / 2;
		int cy = (viewRect.bottom + viewRect.top) / 2;
		centerX = cx;
		centerY = cy;
		// Counts of tiles to the left and right of the centre tile, each with one extra.
		int vxl = (cx - offsetX) / tileSize + 1;
		
		int vxr = (cx + offsetX) / tileSize + 1;
		
		int vxStart = tileX - vxl;
		int vxEnd = tileX + vxr;

		int vyt = (cy - offsetY) / tileSize + 1;
		
		int vyb2 = (cy + offsetY) / tileSize + 1;
		
		int vyStart = tileY - vyt;
		int vyEnd = tileY + vyb2;
		
		// The range is clamped below at 0 and above at the value TileMath.getOrigin gives for this
		// zoom.
		if (vxStart < 0)
			vxStart = 0;
		if (vyStart < 0)
			vyStart = 0;
		Point origin = TileMath.getOrigin(this.zoom);
		if (vxEnd > origin.x)
			vxEnd = origin.x;
		if (vyEnd > origin.y)
			vyEnd = origin.y;
		
		for (long vx = vxStart; vx <= vxEnd; vx++)
			for (long vy = vyStart; vy <= vyEnd; vy++)
				if (cursors != null && ci < cursors.length) {
					if (cursors[ci] == null)
						cursors[ci] = new TileCursor();
					else
						cursors[ci].reset();
					cursors[ci].x = (int)vx;
					cursors[ci++].y = (int)vy;
				}
		return ci;		
	}
	
	public boolean pan(int dx, int dy)
	{
		Point pt = new Point();
		// Pixel position of the centre in this zoom's tile grid; dx is added and dy subtracted.
		pt.x = tileX * tileSize + offsetX;
		pt.y = tileY * tileSize + offsetY;

		pt.x += dx;
		pt.y -= dy;
		
		// The result is converted back to degrees through the projection, and the position is set
		// again at the same zoom.
		PointF mpt = TileMath.projection.toMapPoint(pt, zoom);
		boolean result = setPosition(mpt.x, mpt.y, zoom);
		longitude = mpt.x;
		latitude = mpt.y;
		
		return result;
	}

	public boolean zoomAround(Point zoomPoint, double[] point, int zoomSteps)
	{
		screenToGeo(zoomPoint, point);
		// For example, with zoomPoint 0.2° east of centre and zoomSteps 1, xoff is 0.2 and scale
		// is 0.5, so point moves 0.1° back toward the centre.
		double xoff = point[0] - longitude;
		double yoff = point[1] - latitude;
		
		{	
		float scale;
		if (zoomSteps == 1)
		{
			// One step (zooming in) halves the offset from the center, and 2 (zooming out one
			// level) doubles it. Only point is changed, not this state.
			scale = 0.5f * zoomSteps;
		} else
			scale = zoomSteps;
			
		point[0] -= xoff * scale;
		point[1] -= yoff * scale;	
		} 
		
		return true;
	}
	
	boolean moveCenterBy(int deltaX, int deltaY)
	{
		if (viewRect == null)
			return false;		
		// The pan is delta minus the view centre, so passing the view centre itself pans by zero.
		int dx = -viewRect.centerX() + deltaX;
		int dy = -viewRect.centerY() + deltaY;
		
		return pan(dx, dy);
	}
	
	public Point geoToScreen(double longitude, double latitude)
	{
		Point pt = new Point();		
		// Out-of-range coordinates give null; with no projection set, the result stays a point at
		// (0, 0).
		if (longitude > 180.0 || longitude < -180.0 || latitude > 90.0 || latitude < -90.0)
		{
			pt = null;
		}
		else if (this.projection != null)
			pt = this.projection.geoToScreen(longitude, latitude);
		return pt;	
	}

	public boolean screenToGeo(Point point, double[] mapPoint)
	{
		boolean success = false;
		// Returns false and leaves mapPoint unchanged until both viewRect and the projection are
		// set.
		if (this.viewRect !=null && this.projection!=null)
				success = this.projection.screenToMap(point, mapPoint);
		
		return success;
	}
	
	public boolean setPositionChecked(double long1, double lat1, int zoom1)
	{
		boolean result;
		// Unlike setPosition, zooms outside minZoom to 18 are refused, not clamped.
		if (zoom1 < this.minZoom || zoom1 > 18)
		{
			result = false;
		} else
		{
			this.setPosition(long1, lat1, zoom1);
			result = true;
		}
		return result;
	}

	public boolean setZoomChecked(int zoom1)
	{
		boolean result;
		if (zoom1 < this.minZoom || zoom1 > 18)
		{
			result = false;
		} else
		{
			this.setPosition(this.longitude, this.latitude, zoom1);
			result = true;
		}
		return result;
	}
	
	public final int getZoom()
	{
		return this.zoom;
	}
	
	/**
	 * Static, so every MapState shares one projection.
	 */
	static MapView2 projection = null;
}
