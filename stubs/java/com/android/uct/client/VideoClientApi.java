package com.android.uct.client;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native video engine (JNI): codec and RTP send/receive tasks. No codec or
 * network video ships with this app: tasks get handles, sent frames are counted as sent, nothing
 * is received.
 */
public final class VideoClientApi {
    private static final AtomicInteger handles = new AtomicInteger(0);

    private VideoClientApi() {
    }

    public static int _VideoStart(Context context) {
        return 0;
    }

    public static int _VideoEnd() {
        return 0;
    }

    public static int EnableLog(int enable) {
        return 0;
    }

    public static int _SetLogDir(String dir) {
        return 0;
    }

    public static int _StartViceoDownTask(String myDn, String peer, String ip, int port, int pt, int linkType, Object cb) {
        return handles.incrementAndGet();
    }

    public static int _StopVideoDownTask(int handle) {
        return 0;
    }

    public static int _StartVideoUpTask(String myDn, String ip, int port, int pt, int width, int height,
                                        int bitRate, int frameRate, int linkType, Object task) {
        return handles.incrementAndGet();
    }

    public static int _StopVideoUpTask(int handle) {
        return 0;
    }

    public static int _SendVideoUpData(int handle, byte[] data, int len, int flag) {
        return handle > 0 ? len : -1;
    }

    /** Returns the bytes of the frame as sent (the YUV 4:2:0 size of the target). */
    public static int VideoEncAndSendNV21(int handle, int iFrame, int codec, byte[] nv21, int width, int height,
                                          byte[] out, int outWidth, int outHeight, int rotate) {
        return handle > 0 && codec > 0 ? _Yuv420PSize(outWidth, outHeight) : -1;
    }

    public static int _VideoCodecAlloc(int encode, int codecType, int width, int height, int bitRate, int frameRate, int gop) {
        return handles.incrementAndGet();
    }

    public static int _VideoCodecFree(int handle) {
        return 0;
    }

    public static int _VideoRGBTargertSize(int width, int height) {
        return width * height * 4;
    }

    public static int _Yuv420PSize(int width, int height) {
        return width * height * 3 / 2;
    }
}
