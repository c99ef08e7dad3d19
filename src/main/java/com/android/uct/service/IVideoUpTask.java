/*
 * Declares the sending side of a video call. init and doStart begin sending to a server, and
 * dispose ends it. The camera methods switch, open and adjust the camera, and isSameSurface tells
 * whether a task already uses a surface.
 */
package com.android.uct.service;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.android.uct.UCTConfig;

/** Sends this phone's camera to the video server (UCTVideoMgr keeps one at a time). */
public interface IVideoUpTask {
    boolean isSameSurface(SurfaceHolder holder);

    void init();

    int doStart(String myDn, String server);

    boolean dispose(boolean isSync);

    void switchCamera();

    void switchCamera(int facing);

    void NewOpenCamera(UCTConfig cfg);

    Camera getCamera();

    void CameraSetFlashMode(int state);

    void CameraSetFocus(float x, float y);
}
