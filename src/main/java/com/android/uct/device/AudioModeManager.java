/*
 * Decides from the platform API level alone whether the earpiece may use MODE_IN_CALL or must use
 * MODE_NORMAL.
 */
package com.android.uct.device;

import android.os.Build;

/** Which audio mode the earpiece needs on this device. */
public final class AudioModeManager {
    private AudioModeManager() {
    }

    /**
     * True where MODE_IN_CALL must not be set by an app: since Android 11 only the phone app may
     * take it, so MODE_NORMAL is used.
     */
    public static boolean isInvalidInCallMode() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
