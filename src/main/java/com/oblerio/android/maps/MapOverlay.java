/*
 * Holds a list of traffic road features and draws them in a colour for each congestion level.
 * OverlayItem2 is the feature type that MapDataCache also groups into blocks: it reads its point
 * count, traffic index and polyline from a binary stream and picks a stroke colour from
 * colorIndex. applyStats links each feature to the traffic entry one place before its index, and
 * draw records the view bounds before drawing every feature.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MapOverlay {
	public boolean dirty;

	public static class OverlayItem2 {
		public PolylineLayer geometry;
		public String name;
		public String description;
		//colorIndex用来保存交通状况信息：0红、1橙、2绿，其余显示灰色。
		public int colorIndex = -1;
		public int pointCount;
		public int index;

		static int colorOrange =  Color.rgb(255, 159, 26);
		static int colorRed = Color.argb(200, 255, 0, 0);
		static int colorGreen = Color.argb(200, 0, 255, 0);
		static int colorGray = Color.argb(200, 200, 200, 200);

		/**
		 * Reads the point count and traffic index, skips a 4-byte field, then reads the polyline;
		 * colorIndex is reset to -1 until stats are applied. Returns the bytes consumed.
		 */
		public int readFrom(DataInputStream stream) {
			int l = 0;
			try {
				l = stream.available();
				pointCount = stream.readInt();
				index = stream.readInt();
				stream.skipBytes(4);
				colorIndex = -1;
				this.geometry = new PolylineLayer();
				this.geometry.readFrom(stream);
				l -= stream.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return l;
		}

		public void draw(Canvas canvas, MapState mapState, Paint paint, boolean selected) {
			if (geometry != null) {
				// Selected items use the translucent colorGray. Otherwise values 0, 1 and 2 give
				// red, orange and green, and -1 or any other value falls back to Color.GRAY.
				if (selected) {
					paint.setColor(colorGray);
					paint.setStyle(Paint.Style.STROKE);
				} else{
					switch (colorIndex) {   //四种健康状态。
					case 0: 
						paint.setColor(colorRed);
						break;
					case 1:
						paint.setColor(colorOrange);
						break;
					case 2:
						paint.setColor(colorGreen);
						break;
					default:
						paint.setColor(Color.GRAY);
					}
					paint.setStyle(Paint.Style.STROKE);
				}
				geometry.draw(canvas, mapState, paint);
			} 
		}

		public void clear() {
			if (geometry != null) {
				geometry.clear();
				geometry = null;
			}
			name = null;
			description = null;
		}
	}
	//所有要素，像是Block.
	public ArrayList<OverlayItem2> features;     

	static int defaultLineWidth = 2;
	
	/**
	 * Needs features to be set; each call also replaces the static viewBounds with a new rect.
	 */
	public void draw(Canvas canvas, MapState mapState, Paint paint) {
		Point pt = new Point(canvas.getWidth(), canvas.getHeight());
		double[] mrect = new double[2];
		mapState.screenToGeo(pt, mrect);
		viewBounds = new RectF();
		viewBounds.top = (float) mrect[1];
		viewBounds.right = (float) mrect[0];
		pt.x = 0;
		pt.y = 0;
		mapState.screenToGeo(pt, mrect);
		viewBounds.left = (float) mrect[0];
		viewBounds.bottom = (float) mrect[1];
		for (int i = 0; i < features.size(); i++) {
			OverlayItem2 item = features.get(i);
			if (item != null) {
				item.draw(canvas, mapState, paint, false);
			}
		}
	}
	
	public static RectF viewBounds;

	public boolean applyStats(TrafficUpdater.TrafficLink[] stats)
	{
		dirty = false;
		for (int j = 0; j < features.size(); j++) {
			OverlayItem2 feature = features.get(j);
			// Indices here count from 1: index 1 reads stats[0], and index 0 or below gets no
			// colour.
			int index = feature.index - 1;
			if (index < 0 || index >= stats.length || stats[index] == null)
				feature.colorIndex = -1;
			else
				feature.colorIndex = stats[index].congestion;
		}
		return true;
	}
	
	public static String getDataDir() {
		String dataDir;
		// Prefers <external storage>/e511map/Its/ when mounted; otherwise it uses <data
		// directory>/data/Its/.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			dataDir = Environment.getExternalStorageDirectory().toString();
			dataDir += "/e511map/";
		} else {
			dataDir = Environment.getDataDirectory().toString();
			dataDir += "/data/";
		}
		dataDir += "Its/";
		return dataDir;
	}
}
