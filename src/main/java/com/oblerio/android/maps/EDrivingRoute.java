/*
 * Requests a driving route between two points from an HTTP routing service and hands the result to
 * a listener. startRoute checks its input, builds the request URL and runs the fetch on a new
 * thread. The filled result and its error code come back in a Message, so the listener runs on the
 * handler's thread rather than the fetch thread.
 */
package com.oblerio.android.maps;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class EDrivingRoute {
	public interface OnDrivingResultListener {
		public void onDrivingResult(EDrivingRouteResult result, int iError);
	}

	public static final int DRIVING_TYPE_SHORTEST = 1;
	public static final int DRIVING_TYPE_FASTEST = 2;
	public static final int DRIVING_TYPE_FREE = 3;
	public static final int DRIVING_TYPE_DynamicFastest = 4;
	public static final int DRIVING_TYPE_DynamicFree = 5;
	private OnDrivingResultListener listener = null;
	private int routeType = DRIVING_TYPE_FASTEST;
	private Handler handler = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construct it on a thread that has one, such as the UI thread. The fetch error code arrives
	 * in arg2 and the result in obj.
	 */
	public EDrivingRoute(OnDrivingResultListener listener) {
		this.listener = listener;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (EDrivingRoute.this.listener != null) {
					EDrivingRoute.this.listener.onDrivingResult(
							(EDrivingRouteResult) msg.obj, msg.arg2);
				}
			}
		};
	}

	/**
	 * Returns false and starts nothing when either point is null or the type is not one of the
	 * five constants. True only means the request was started; the outcome reaches the listener
	 * later.
	 */
	public boolean startRoute(final GeoPoint start, final GeoPoint end,
			final int routeType) {
		if (null == start || null == end) {
			return false;
		}
		switch (routeType) {
		case DRIVING_TYPE_SHORTEST:
		case DRIVING_TYPE_FASTEST:
		case DRIVING_TYPE_FREE:
		case DRIVING_TYPE_DynamicFastest:
		case DRIVING_TYPE_DynamicFree:
			this.routeType = routeType;
			break;
		default:
			return false;
		}
		final String url = buildUrl(start, end, this.routeType);
		final DrivingRouteFetcher fetcher = new DrivingRouteFetcher();
		// Fetch the route off the UI thread and post the result back through the handler.
		new Thread() {
			public void run() {
				EDrivingRouteResult result = new EDrivingRouteResult();
				result.setType(routeType);
				int err = fetcher.fetchRoute(url, result);
				Message msg = handler.obtainMessage();
				msg.arg2 = err;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
		return true;
	}

	/**
	 * Longitude goes in x and latitude in y, both in E6 units, and the route type is sent as
	 * rpmode. Example: a start of GeoPoint(39900000, 116400000) gives
	 * startx=116400000&starty=39900000.
	 */
	private String buildUrl(GeoPoint start, GeoPoint end, int routeMode) {
		return String
				.format("http://route.example/gist/gistrp.tfs?startx=%d&starty=%d&endx=%d&endy=%d&rpmode=%d&getmode=5",
						start.getLongitudeE6(), start.getLatitudeE6(),
						end.getLongitudeE6(), end.getLatitudeE6(), routeMode);
	}
}
