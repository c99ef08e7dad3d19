/*
 * Applies system changes chosen by the ACTION_ ids: GPS and network location providers, the mobile
 * data SIM and permission to install apps. On model PTM208, doSimpleAction writes secure settings
 * or sends broadcasts itself. On other models it only broadcasts the id, and only when the helper
 * APK checked for in the constructor is present.
 */
package com.android.uct.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 处理系统关闭打开GPS:
 * 
 * @need android.permission.WRITE_SECURE_SETTINGS
 */

public class SystemModifyUtils {
	/**
	 * isJ2Series compares Build.MODEL against these names case-insensitively, so a model of
	 * "titan" matches "TiTan".
	 */
	public static final String[] DEVICE_J2_Series = new String[] { "J2", "TiTan", "PTM208-P", "PTM208" };

	public static boolean isJ2Series() {
		boolean bFind = false;
		String devm = Build.MODEL;
		for (String tmp : DEVICE_J2_Series) {
			if (tmp.equalsIgnoreCase(devm)) {
				bFind = true;
				break;
			}
		}
		return bFind;
	}

	private static final String ACTION_PTM208_MODIFYSYS = "android.intent.action.uct.modifySys";
	public static final String DEVICE_PTM208 = "PTM208";
	public static final int ACTION_OPEN_GPS = 1;
	public static final int ACTION_CLOSE_GPS = 2;
	public static final int ACTION_OPEN_NETWORK_PROVIDER = 3;
	public static final int ACTION_CLOSE_NETWORK_PROVIDER = 4;
	public static final int ACTION_SWITCH_DATA_CONNET_TO_SIM1 = 5;
	public static final int ACTION_SWITCH_DATA_CONNET_TO_SIM2 = 6;
	public static final int ACTION_ENABLE_APP_INSTALL = 7;
	public static final int ACTION_DISABLE_APP_INSTALL = 8;

	private boolean m_isInstallOk = false;
	private boolean m_isMultiSimSurport = false;

	/**
	 * Capabilities are fixed here: the exact, case-sensitive model PTM208 counts as fully
	 * supported, and any other model is supported only if the APK file exists, with multi-SIM
	 * probed by reflection.
	 */
	public SystemModifyUtils() {
		if (DEVICE_PTM208.equals(Build.MODEL)) {
			m_isInstallOk = true;
			m_isMultiSimSurport = true;
		} else {
			File actFile = new File("/system/app/G2SysModify.apk");
			m_isInstallOk = actFile.exists();
			m_isMultiSimSurport = this.isMultiSimSurport_G2();
		}
	}

	public boolean isMultiSimSurport() {
		return m_isMultiSimSurport;
	}

	/**
	 * Calls TelephonyManager.getDefault and isMultiSimEnabled by reflection; a missing method, a
	 * failed call or a non-Boolean result all give false.
	 */
	private boolean isMultiSimSurport_G2() {
		boolean retValue = false;
		try {
			Class cls = TelephonyManager.class;
			Method mthInvoke = cls.getDeclaredMethod("isMultiSimEnabled");
			if (mthInvoke != null) {
				mthInvoke.setAccessible(true);
				Object tm = cls.getDeclaredMethod("getDefault").invoke(null);
				Object retObj = mthInvoke.invoke(tm);
				if ((retObj instanceof Boolean)) {
					retValue = (Boolean) retObj;
				}
			}
		} catch (Throwable th) {
		}
		return retValue;
	}

	public boolean isSupport() {
		return m_isInstallOk;
	}

	/**
	 * On PTM208 this returns true for every action, even an unknown id, which matches no case and
	 * does nothing; elsewhere it returns false only when the APK is missing.
	 */
	public boolean doSimpleAction(Context context, int action) {
		if (DEVICE_PTM208.equals(Build.MODEL)) {
			try {
				switch (action) {
				case ACTION_OPEN_GPS:
					Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "gps", true);
					break;
				case ACTION_CLOSE_GPS:
					Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "gps", false);
					break;
				case ACTION_OPEN_NETWORK_PROVIDER:
					Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "network", true);
					break;
				case ACTION_CLOSE_NETWORK_PROVIDER:
					Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "network", false);
					break;
				// The SIM number is zero-based in the extra: SIM1 sends DATA_SIM_ID 0 and SIM2
				// sends 1.
				case ACTION_SWITCH_DATA_CONNET_TO_SIM1:
					Intent intentZauberAction = new Intent("com.android.phone.SWITCH_DATA_SIM");
					intentZauberAction.putExtra("DATA_SIM_ID", 0);
					context.sendBroadcast(intentZauberAction);

					break;
				case ACTION_SWITCH_DATA_CONNET_TO_SIM2:
					Intent intentZauberAction2 = new Intent("com.android.phone.SWITCH_DATA_SIM");
					intentZauberAction2.putExtra("DATA_SIM_ID", 1);
					context.sendBroadcast(intentZauberAction2);
					break;
				case ACTION_ENABLE_APP_INSTALL:
				case ACTION_DISABLE_APP_INSTALL:
					Intent intentAction = new Intent(ACTION_PTM208_MODIFYSYS);
					intentAction.putExtra("action_id", action);
					context.sendBroadcast(intentAction);
					break;
				}
			} catch (Throwable th) {
				// If a direct settings write fails, for example without WRITE_SECURE_SETTINGS, the
				// same action id goes out as the modifySys broadcast instead.
				th.printStackTrace();
				Intent intent = new Intent(ACTION_PTM208_MODIFYSYS);
				intent.putExtra("action_id", action);
				context.sendBroadcast(intent);
			}
			return true;
		}
		if (!this.m_isInstallOk) {
			return false;
		}
		Intent intent = new Intent(ACTION_PTM208_MODIFYSYS);
		intent.putExtra("action_id", action);
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * The result depends only on the flag set in the constructor, the same as isSupport.
	 */
	public boolean installModifyApk(Context context, int flag) {
		if (m_isInstallOk) {

			return true;
		}
		return false;
	}

	public static void enableAppInstall(Context context, boolean bEnabled) {
		// The model is matched case-insensitively here, unlike the constructor, so "ptm208" passes
		// here but not there.
		if (Build.MODEL.equalsIgnoreCase(DEVICE_PTM208)) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PTM208_MODIFYSYS);
			intent.putExtra("action_id", bEnabled ? ACTION_ENABLE_APP_INSTALL : ACTION_DISABLE_APP_INSTALL);
			context.sendBroadcast(intent);
		}
	}

}
