/*
 * Queries the default adapter on every call, without caching, so the answer follows the headset as
 * it connects and disconnects.
 */
package com.android.uct.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/** Tells whether a Bluetooth headset is connected, so that call audio can go to it. */
public class BluetoothHeadsetProxy {
    private final Context context;

    public BluetoothHeadsetProxy(Context context) {
        this.context = context;
    }

    public boolean hasAudioConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Returns false when the device has no adapter, Bluetooth is off or no headset is
            // connected.
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // A missing Bluetooth permission is treated as not connected instead of failing the
            // caller.
            return false;
        }
    }
}
