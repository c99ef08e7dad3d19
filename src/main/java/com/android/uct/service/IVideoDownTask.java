/*
 * Declares the receiving side of a video call. A started task takes frames through WriteVideoData
 * for its surface, which setSurface can swap. isSame lets a manager reuse a task for the same
 * number and surface.
 */
package com.android.uct.service;

import android.view.SurfaceHolder;

/** Shows a peer's video on a surface (UCTVideoMgr keeps one at a time). */
public interface IVideoDownTask {
    boolean isSame(String tel, SurfaceHolder holder);

    int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag);

    void startTask(String myDn, String ip);

    boolean dispose(boolean isBlock);

    void switchCameraStopDown(String myDn, String ip);

    void setSurface(SurfaceHolder holder);
}
