/*
 * Unlike the engine callbacks, these return nothing. Both are part of IUCTCallback.
 */
package com.android.uct;

import android.location.Location;

/** Bluetooth headset and location of this device. */
public interface IUCTDeviceStatusListener {
    void onBluetoothHeadsetStatusChanged(boolean connected);

    void onLocationChanged(Location location);
}
