/*
 * Base class for map layers. Subclasses override the drawing method and whichever input handlers
 * they need. The defaults draw nothing and decline every event. The timed draw calls the plain one
 * and returns false, so an overlay that wants another frame overrides it instead.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A layer drawn over the map by TileMapView. The event methods return false when the overlay does
 * not handle the event, so it passes on to the overlay below.
 */
public abstract class Overlay {

	/**
	 * An overlay implementing it answers, for the pixel (x, y), whether it snaps to one of its
	 * items, with snapPoint passed in to receive a point.
	 */
	public interface Snappable {
		boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Draws through draw(canvas, mapView, shadow) and asks for no further frame.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/**
	 * Draws the drawable with its bounds moved by (x, y), so bounds set around the anchor place the
	 * anchor on that pixel.
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (drawable == null)
			return;
		// save and restore keep the translation from shifting anything drawn after the marker on
		// the same canvas.
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
