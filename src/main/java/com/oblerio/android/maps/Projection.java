/*
 * Declares the two-way mapping between map coordinates and screen pixels, and a scale from meters
 * to pixels at the equator.
 */
package com.oblerio.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and pixels of a MapView (MapProjection).
 */
public interface Projection {
	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);

	Point toPixels(GeoPoint in, Point out);
}
