/*
 * Holds an array of Polyline objects loaded from a JSON array of coordinate strings or from a
 * count-prefixed binary stream, and draws every non-null entry.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class PolylineLayer {
	public Polyline[] polylines;
	
	/**
	 * An entry whose string cannot be read or parsed stays null, and draw skips it; the method
	 * returns true in every case.
	 */
	public boolean loadFromJson(JSONArray jsonArray)
	{
		boolean ret = true;
		polylines = new Polyline[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try {
				String valString = jsonArray.getString(i);
				polylines[i] = new Polyline();
				if (!polylines[i].parseCoords(valString))
				{
					polylines[i] = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
		
	}
	
	/**
	 * Layout is an int count followed by that many polylines in Polyline.readBinary format.
	 * Returns the bytes consumed, or the starting available() value after an IOException.
	 */
	public int readFrom(DataInputStream dataIn)
	{
		int size = 0;
		try
		{
			size = dataIn.available();
			
			int count = dataIn.readInt();
			polylines = new Polyline[count];
			for (int i = 0; i < count; i++)
			{
				polylines[i] = new Polyline();
				polylines[i].readBinary(dataIn);
			}
			return size - dataIn.available();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public void draw(Canvas canvas, MapState mapState, Paint paint)
	{
		if (polylines == null)
			return;
		for (int i = 0; i < polylines.length; i++)
		{
			if (polylines[i] != null)
				polylines[i].draw(canvas, mapState, paint);
		}
	}

	public void clear() {
		polylines = null;
		
	}
	
}
