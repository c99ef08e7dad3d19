/*
 * Persists the map centre, the zoom scale and a first-run timestamp in one private
 * SharedPreferences file, using a static Context. setContext must be called first; until then,
 * saves report false, loads return 0 and leave their outputs untouched, and getFirstTime returns
 * 0.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MapSettings {
	public static final String PREFS_NAME = "settings";

	public final static String KEY_CENTER_X = "mapcenterx";
	public final static String KEY_CENTER_Y ="mapcentery";
	public final static String KEY_SCALE = "mapscale";
	public final static String KEY_FIRST_TIME = "firsttime";
	public final static String DEFAULT_CENTER_X= "114.061600";
	public final static String DEFAULT_CENTER_Y= "22.546400";
	public final static int DEFAULT_SCALE = 6;

	/**
	 * Shared by every static method; a null value makes each of them a no-op.
	 */
	private static Context appContext = null;
	
	public static void setContext(Context context) {
		appContext = context;
	}
	
	/**
	 * The coordinates are stored as decimal strings and the scale as an int. commit writes
	 * synchronously before true is returned.
	 */
	public static boolean saveMapCenter(double dx, double dy,int iMapScale){
		boolean bRet = false;
		if (null != appContext) {
			SharedPreferences settings = appContext.getSharedPreferences(
					PREFS_NAME, 0);
			// We need an Editor object to make changes.
			SharedPreferences.Editor editor = settings.edit();
			String strDx = String.valueOf(dx);
			Log.i("e511map", "SetMapCenter dx = " + strDx);
			editor.putString(KEY_CENTER_X, strDx);
			String strDy = String.valueOf(dy);
			Log.i("e511map", "SetMapCenter dy = " + strDy);
			editor.putString(KEY_CENTER_Y, strDy);
			Log.i("e511map", "SetMapCenter iMapScale = " + iMapScale);
			editor.putInt(KEY_SCALE, iMapScale);
			editor.commit();
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * dCenter needs at least two slots: index 0 gets x and index 1 gets y. Keys that are absent
	 * fall back to the defaults, and the scale defaults to 6. Returns 0 when the context or array
	 * is null.
	 */
	public static int loadMapCenter(double[] dCenter){
		int iRet = 0;
		if (appContext != null && null != dCenter) {
			SharedPreferences settings = appContext.getSharedPreferences(
					PREFS_NAME, 0);
			String strDx = settings.getString(KEY_CENTER_X,
					DEFAULT_CENTER_X);
			Log.i("e511map", "GetMapCenter dx = " + strDx);
			// Parsed as a float and widened, so only float precision of the saved string survives.
			dCenter[0] = Float.valueOf(strDx).doubleValue();
			String strDy = settings.getString(KEY_CENTER_Y,
					DEFAULT_CENTER_Y);
			Log.i("e511map", "GetMapCenter dy = " + strDy);
			dCenter[1] = Float.valueOf(strDy).doubleValue();
			iRet = settings.getInt(KEY_SCALE, DEFAULT_SCALE);
			Log.i("e511map", "GetMapCenter iScale = " + iRet);
		}
		return iRet;
	}
	
	public static void recordFirstTime() {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// Overwrites any earlier value on each call, so callers decide when a run counts as
			// the first.
			editor.putLong(KEY_FIRST_TIME, System.currentTimeMillis());
			editor.commit();
		}
	}
	
	public static long getFirstTime() {
		long firstTime = 0;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, 0);
			// Returns 0 when nothing was recorded.
			firstTime = settings.getLong(KEY_FIRST_TIME, 0);
		}
		return firstTime;
	}
}
