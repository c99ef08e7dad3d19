/*
 * Draws the device's position and a compass needle on a map view, fed by location-provider and
 * orientation-sensor callbacks. Each fix is converted by CoordUtil and kept both as a Location
 * copy and as a micro-degree GeoPoint. A Timer sends frame messages through a Handler, which
 * toggles between two location icons. State changes call postInvalidate on the map, and draw then
 * paints the icon, the accuracy circle and the needle from those shared fields. enableMyLocation
 * starts location updates and the timer, and disableMyLocation stops both and clears the fix.
 */
package com.oblerio.android.maps;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocationOverlay extends Overlay implements
		SensorEventListener, LocationListener, Handler.Callback {

	/**
	 * The what value for animation frame messages, the only message kind handleMessage acts on.
	 */
	private static final int FRAME_MESSAGE = 1;

	private Bitmap compassNeedle = null;
	/**
	 * Slot 0 holds the off icon and slot 1 the on icon. iconIndex cycles through them, and slot
	 * 0's size sets icon placement and the tap box.
	 */
	private Bitmap[] locationIcons = new Bitmap[2];
	private Handler handler;
	private Timer timer = new Timer();
	private TimerTask frameTask;
	/**
	 * Period between animation frames, in milliseconds.
	 */
	private long frameInterval = 1000;
	private int iconIndex = 0;

	private Context context = null;
	private MapView mapView = null;

	private boolean compassEnabled = false;
	private Sensor sensor = null;
	private float orientation = 0f;

	private boolean myLocationEnabled = false;
	private GeoPoint myLocation = null;
	/**
	 * Holds the fix with its latitude and longitude already converted by CoordUtil, not the raw
	 * provider values.
	 */
	private Location lastFix = null;
	private Paint accuracyPaint = null;
	/**
	 * Pending action that the next non-null fix runs once.
	 */
	private Runnable firstFixRunnable = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		super();

		this.context = context;
		this.mapView = mapView;

		accuracyPaint = new Paint();
		// Alpha 35 of 255 gives a faint dark-blue fill for the accuracy circle.
		accuracyPaint.setARGB(35, 0, 0, 128);
		accuracyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		accuracyPaint.setAntiAlias(true);

		// High-density screens load the location icons from the hdpi asset folder
		String ppi = "";
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics.density > 1) {
			ppi = "hdpi/";
		}

		// An IOException from any open skips the remaining loads, leaving those bitmaps null.
		try {
			AssetManager manager = this.context.getAssets();
			InputStream stream = manager.open("dav_compass_needle.png");
			if (stream != null) {
				compassNeedle = BitmapFactory.decodeStream(stream);
				stream.close();
			}

			stream = manager.open(ppi + "location_off.png");
			if (stream != null) {
				locationIcons[0] = BitmapFactory.decodeStream(stream);
				stream.close();
			}

			stream = manager.open(ppi + "location_on.png");
			if (stream != null) {
				locationIcons[1] = BitmapFactory.decodeStream(stream);
				stream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The sensor is registered at construction, so orientation tracks the device even before
		// enableCompass; compassEnabled only decides whether the needle is drawn.
		registerCompassSensor();
		// The handler uses the constructing thread's looper, so frame messages from the timer
		// thread are handled on that thread.
		handler = new Handler(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix clears the point, so draw skips the icon.
		if (location == null) {
			myLocation = null;
			mapView.postInvalidate();
		} else {
			double[] outLongitude = new double[1];
			double[] outLatitude = new double[1];
			
			// Convert the raw fix into the map's coordinate system
			CoordUtil.convertCoords(location.getLongitude(), location.getLatitude(), 
					outLongitude, outLatitude);
			
			// The copy is made once and refreshed from each later fix; its latitude and longitude
			// are then replaced with the converted values.
			if (lastFix == null) {
				lastFix = new Location(location);
			} else {
				lastFix.set(location);
			}
			
			lastFix.setLatitude(outLatitude[0]);
			lastFix.setLongitude(outLongitude[0]);
			
			// Degrees become micro-degrees with truncation, e.g. latitude 48.8584 gives 48858400.
			myLocation = new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
			if (firstFixRunnable != null) {
				Runnable runnable = firstFixRunnable;
				// The field is cleared before running, so the runnable runs once even if later
				// fixes arrive.
				firstFixRunnable = null;
				runnable.run();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// My-location is switched off only when both GPS and network providers are off.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			myLocationEnabled = false;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Any provider being enabled sets the flag, without requesting new updates.
		myLocationEnabled = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For an orientation sensor, values[0] is the azimuth in degrees.
		orientation = event.values[0];
		// Compensate for the display rotation
		orientation += 90 * ((Activity) context).getWindowManager()
				.getDefaultDisplay().getOrientation();

		if (compassEnabled) {
			mapView.postInvalidate();
		}
	}

	/**
	 * Returns true when a sensor is already held or was just registered, and false only when the
	 * device has no orientation sensor.
	 */
	private boolean registerCompassSensor() {
		Boolean result = true;
		if (sensor == null) {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FRAME_MESSAGE: {
			iconIndex++;

			// With two icons the index goes 0, 1, 0, 1; any out-of-range value wraps to 0.
			if (iconIndex < 0 || iconIndex >= locationIcons.length) {
				iconIndex = 0;
			}

			mapView.postInvalidate();
			break;
		}
		}

		// Every message is reported handled, including unknown kinds.
		return true;
	}

	private boolean startFrameTimer() {
		// Cancelling the previous task keeps a single frame task running.
		stopFrameTimer();

		frameTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the timer's thread, so the work is handed to the handler instead of
				// touching the view here.
				Message msg = handler.obtainMessage();
				msg.what = FRAME_MESSAGE;
				handler.sendMessage(msg);
			}
		};

		// The first frame fires at once, then every frameInterval milliseconds.
		timer.schedule(frameTask, 0, frameInterval);

		return true;
	}

	private boolean stopFrameTimer() {
		timer.purge();

		if (frameTask != null) {
			frameTask.cancel();
			frameTask = null;
		}

		// Resetting to 0 leaves the off icon showing after the animation stops.
		iconIndex = 0;

		return true;
	}

	public void disableCompass() {
		this.compassEnabled = false;
		if (sensor != null) {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			// Clearing the sensor makes the next registerCompassSensor register the listener
			// again.
			sensor = null;
		}
	}

	public void disableMyLocation() {
		stopFrameTimer();

		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(this);

		// With no fix, draw shows nothing and runOnFirstFix stores its runnable instead of running
		// it.
		this.lastFix = null;
		this.myLocation = null;
		this.myLocationEnabled = false;

		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		boolean result = false;
		// Only the non-shadow pass paints, and only that pass returns true.
		if (shadow == false) {
			if (myLocation != null && myLocationEnabled) {
				drawMyLocation(canvas, mapView, lastFix, myLocation, when);
			}
			if (compassEnabled) {
				drawCompass(canvas, orientation);
			}
			result = true;
		}

		return result;
	}

	protected void drawCompass(Canvas canvas, float bearing) {
		// The needle sits 4 px from the top-left corner, and (cx, cy) is its center, e.g. (24, 24)
		// for a 40x40 bitmap.
		int cx = 4 + compassNeedle.getWidth() / 2;
		int cy = 4 + compassNeedle.getHeight() / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(4, 4);
		// Rotates counterclockwise by the bearing, e.g. bearing 90 gives a quarter turn to the
		// left.
		matrix.postRotate(-bearing, cx, cy);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(compassNeedle, matrix, paint);
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location location, GeoPoint myLocation, long when) {
		if (myLocation != null) {
			Point point = mapView.getProjection().toPixels(myLocation, null);
			if (point != null) {
				// Placement uses the off icon's size for every frame, and the current frame is
				// drawn at that position.
				Bitmap icon = locationIcons[0];
				int left = point.x - icon.getWidth() / 2;
				int top = point.y - icon.getHeight() / 2;
				icon = locationIcons[iconIndex];
				canvas.drawBitmap(icon, left, top, null);
				if (location != null && location.hasAccuracy()) {
					float radius = location.getAccuracy();
					// Converts the accuracy in metres to pixels at the current zoom. The circle is
					// drawn after the icon, so it lies on top.
					radius = mapView.getProjection().metersToEquatorPixels(
							radius);
					if (radius >= 0) {
						canvas.drawCircle(point.x, point.y, radius,
								accuracyPaint);
					}
				}
			}
		}
	}

	public boolean enableCompass() {
		boolean result = true;
		if (registerCompassSensor()) {
			this.compassEnabled = true;
			mapView.postInvalidate();
		} else {
			result = false;
		}

		return result;
	}

	public boolean enableMyLocation() {
		// This local shadows the field, which is set only through onLocationChanged.
		Location lastFix = null;
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Requests updates at most every 1000 ms with no minimum distance.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
					0.0f, this);

			lastFix = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1000, 0.0f, this);
		}

		// The network's last known fix is used only when GPS gave none.
		if (lastFix == null
				&& manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			lastFix = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (lastFix != null) {
			// A cached fix is shown at once and also runs any pending first-fix runnable.
			onLocationChanged(lastFix);
		}

		myLocationEnabled = true;
		startFrameTimer();
		mapView.postInvalidate();

		return true;
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public float getOrientation() {
		return orientation;
	}

	public boolean isCompassEnabled() {
		// Needs both the flag and a held sensor.
		return compassEnabled && (sensor != null);
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean result = false;

		GeoPoint myLocation = getMyLocation();
		if (myLocation != null) {
			Point screenCoords = mapView.getProjection().toPixels(myLocation,
					null);
			if (screenCoords != null) {
				if (locationIcons == null || locationIcons[0] == null) {
					return result;
				}
				int left = locationIcons[0].getWidth() / 2;
				int top = locationIcons[0].getHeight() / 2;
				// The hit box is the off icon's bounds centred on the point, e.g. a 20x30 icon at
				// (100, 200) gives (90, 185) to (110, 215).
				Rect rc = new Rect(screenCoords.x - left, screenCoords.y - top,
						left + screenCoords.x, screenCoords.y + top);
				Point tap = mapView.getProjection().toPixels(p, null);

				if (tap != null) {
					if (rc.contains(tap.x, tap.y)) {
						// dispatchTap returns false here, so a tap is consumed only when a
						// subclass overrides it.
						result = dispatchTap();
					}
				}
			}
		}

		return result;
	}

	public boolean runOnFirstFix(Runnable runnable) {
		boolean result = false;

		// With a fix, the runnable runs now and the method returns true. Otherwise it replaces any
		// pending runnable and returns false, and a null argument clears the pending one.
		if (lastFix != null && runnable != null) {
			runnable.run();
			result = true;
		} else {
			firstFixRunnable = runnable;
		}

		return result;
	}

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
}
