/*
 * Each setSurface call replaces the surface kept for that handle and returns 0.
 */
package com.android.uct.service;

import android.view.Surface;

/**
 * Stand-in for the native video renderer (JNI) that draws a decoded peer video into a surface.
 * No renderer ships with this app: the surface is only kept per handle.
 */
public final class VideoApi {
    private static final java.util.HashMap<Integer, Surface> surfaces = new java.util.HashMap<Integer, Surface>();

    private VideoApi() {
    }

    public static synchronized int setSurface(int handle, Surface surface) {
        surfaces.put(handle, surface);
        return 0;
    }
}
