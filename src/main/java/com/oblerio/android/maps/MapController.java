/*
 * Forwards panning, centering and zoom requests to a MapView, and turns directional-pad presses
 * into fixed pixel scrolls.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

public class MapController
{
	private  MapView mapView = null;
	public MapController(MapView mapView)
	{
		super();
		this.mapView = mapView;
	}
	/**
	 * The animateTo overloads differ only in passing a Message or a Runnable to requestCenter,
	 * with null in the unused slot.
	 */
	public void animateTo(GeoPoint geoPoint)
	{
		mapView.requestCenter(geoPoint, null, null);		
	}
	public void animateTo(GeoPoint geoPoint,Message message)
	{
		mapView.requestCenter(geoPoint, message, null);
	}
	public void animateTo(GeoPoint geoPoint,Runnable runnable)
	{
		mapView.requestCenter(geoPoint, null, runnable);
	}
	/**
	 * Handles only key-down events (action 0) whose view is the map view's engine, compared by
	 * reference. Each arrow key scrolls 50 pixels; for example, DPAD_LEFT gives scrollBy(-50, 0).
	 * Returns true only when it scrolled.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) 
	{
		boolean flag = false;
		if(mapView.mapEngine == view && event.getAction() == 0)
		{
			int i = 50;
			switch(keyCode) 
			{
			default:
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				scrollBy(0, -i);
				flag = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				scrollBy(0, i);
				flag = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				scrollBy(-i, 0);
				flag = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				scrollBy(i, 0);
				flag = true;
				break;			
			}
		}
		return flag;
	}
	public void scrollBy(int x, int y)
	{
		// A zero offset on both axes sends nothing to the map view.
		if(x != 0 || y != 0)
			mapView.moveCenterPixel(x, y);
	}
	public void setCenter(GeoPoint geopoint)
	{
		mapView.setCenter(geopoint);
	}
	/**
	 * Returns the zoom level the map view reports after the call, not the requested argument.
	 */
	public int setZoom(int i)
	{
		mapView.setZoom(i);
		i = mapView.getZoomLevel();
		return i;
	}
	/**
	 * Stops any zoom task, then finishes the pan, passing isUse through to finishPan.
	 */
	public void stopAnimation(boolean isUse)
	{
		mapView.mapEngine.stopZoomTask();
		mapView.mapEngine.finishPan(isUse);
	}
	
	public void stopPanning()
	{
		GeoPoint geopoint = mapView.getMapCenter();
		setCenter(geopoint);
	}
	
	public boolean zoomIn()
	{
		return mapView.zoomIn();
	}
	
	/**
	 * Wraps the pixel coordinates (i, j) in a Point for zoomInAt; zoomOutFixing does the same for
	 * zoomOutAt.
	 */
	public boolean zoomInFixing(int i, int j)
	{
		Point point = new Point();
		point.x = i;
		point.y = j;
		return mapView.zoomInAt(point);
	}
	
	public boolean zoomOut()
	{
		return mapView.zoomOut();
	}
	
	public boolean zoomOutFixing(int i, int j)
	{
		Point point = new Point();
		point.x = i;
		point.y = j;
		return mapView.zoomOutAt(point);
	}
	
	public void zoomToSpan(int i, int j)
	{
		mapView.zoomToSpan(i, j);
	}
	
}
