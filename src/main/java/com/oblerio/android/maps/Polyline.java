/*
 * One polyline, kept as map-coordinate points plus their bounding rectangle, loaded from a
 * bracketed text list or from a binary stream and drawn onto a Canvas. draw reads both points and
 * bounds, so a load must have filled them first.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.oblerio.maps.AndroidJni;

import java.io.DataInputStream;
import java.io.IOException;

public class Polyline {
	public PointF[] points;
	public RectF bounds;
	
	/**
	 * The first and last characters are dropped as brackets, and the values pair up as x,y:
	 * "[1,2,3,4]" gives (1,2) and (3,4). An odd trailing value is ignored, and "[]" returns false
	 * without touching earlier points.
	 */
	public boolean parseCoords(String coordString)
	{
		String _coordString = coordString.substring(1, coordString.length() - 1);
		String[] ar = _coordString.split(",");
		int pointCount = ar.length / 2;
		if (pointCount != 0)
		{
			bounds = new RectF();
			bounds.left = Float.MAX_VALUE;
			bounds.top = Float.MAX_VALUE;
			bounds.right = Float.MIN_VALUE;
			bounds.bottom = Float.MIN_VALUE;
			points = new PointF[pointCount];
			for (int i = 0; i < pointCount; i++)
			{
				points[i] = new PointF(Float.parseFloat(ar[i * 2]), Float.parseFloat(ar[i * 2 + 1]));
				if (points[i].x > bounds.right)
					bounds.right = points[i].x;
				if (points[i].x < bounds.left)
					bounds.left = points[i].x;
				if (points[i].y < bounds.top)
					bounds.top = points[i].y;
				if (points[i].y > bounds.bottom)
					bounds.bottom = points[i].y;
			}
		}
		return pointCount != 0;
	}
	
	/**
	 * Layout is an int count, then count pairs of ints divided by one million, so 116400000
	 * becomes 116.4. Returns the bytes consumed as seen by available(), or the starting
	 * available() value after an IOException.
	 */
	public int readBinary(DataInputStream dataIn)
	{
		int size = 0;
		try {
			size = dataIn.available();
			int count = dataIn.readInt();
			bounds = new RectF();
			bounds.left = Float.MAX_VALUE;
			bounds.top = Float.MAX_VALUE;
			bounds.right = Float.MIN_VALUE;
			bounds.bottom = Float.MIN_VALUE;			
			points = new PointF[count];
			for (int i = 0; i < count; i++)
			{
				points[i] = new PointF();
				int val = dataIn.readInt();
				points[i].x = val/1000000f;
				val = dataIn.readInt();
				points[i].y = val/1000000f;
				if (points[i].x > bounds.right)
					bounds.right = points[i].x;
				if (points[i].x < bounds.left)
					bounds.left = points[i].x;
				if (points[i].y < bounds.top)
					bounds.top = points[i].y;
				if (points[i].y > bounds.bottom)
					bounds.bottom = points[i].y;				
			}
			return size - dataIn.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public void draw(Canvas canvas, MapState mapState, Paint paint)
	{
		if (bounds.intersects(MapDataCache.viewBounds, bounds) == false)
        {
			return;
        }
		else
		{
			float[] ar = new float[points.length * 2];
			int[] ar2 = new int[ar.length];
			for (int i = 0; i < points.length; i++)
			{
				ar[i * 2] = points[i].x;
				ar[i * 2 + 1] = points[i].y;
			}
			TileMapView.mapEngine.mapToScreen(ar, ar2);
			// Below zoom 11 the path is stroked white and 2 pixels wider, then in the paint's own
			// color on top; color and width are restored afterwards for the caller.
			if (mapState.getZoom() < 11)
			{
				Path path = new Path();
				path.moveTo(ar2[0], ar2[1]);
				for (int i = 1; i < points.length; i++)
				{
					path.lineTo(ar2[i * 2], ar2[i * 2 + 1]);
				}
				int color = paint.getColor();
				float width = paint.getStrokeWidth();
	        	paint.setColor(0xffffffff);
	        	paint.setStrokeWidth(width + 2);
				canvas.drawPath(path, paint);
	        	paint.setColor(color);
				paint.setStrokeWidth(width);
				canvas.drawPath(path, paint);
	        }
			else
			{
				int color = paint.getColor();
				
				// From zoom 11 up, native code draws the screen pairs with the paint's RGB and an
				// integer width; alpha is not passed.
				AndroidJni.DrawPolyLine(ar2, Color.red(color), Color.green(color), Color.blue(color), (int)paint.getStrokeWidth());
			}
		}
	}
}
