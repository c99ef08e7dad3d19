/*
 * Measures the actual output of a video upload against its configured rates, in windows of at
 * least one second. Each updateDatalen call counts as one frame and adds its bytes. When a window
 * ends, the measured rates are logged if verbose and, if reportStatus and a stub are given, passed
 * as text to the stub's UCT_VideoUpStatus. The counters then restart. The method is synchronized,
 * so one report may be shared by several threads.
 */
package com.android.uct.client;

import android.util.Log;

/**
 * Counts the bytes that a video up task sends and, once a second, logs the frame and bit rate
 * against the configured ones (and reports the bit rate as an up status when asked to).
 */
public class UctVideoSpeedReport {
    private final UctClientStub clientStub;
    private final int cfgFps;
    private final int cfgBitRate;
    private final boolean reportStatus;
    private final boolean verbose;
    private long startTime;
    private long bytes;
    private int frames;

    public UctVideoSpeedReport(UctClientStub clientStub, int fps, int bitRate, boolean reportStatus, boolean verbose) {
        this.clientStub = clientStub;
        this.cfgFps = fps;
        this.cfgBitRate = bitRate;
        this.reportStatus = reportStatus;
        this.verbose = verbose;
        // The first window starts at construction, so any idle time before the first frame lowers
        // the first rates reported.
        this.startTime = System.currentTimeMillis();
    }

    public synchronized void updateDatalen(int len) {
        bytes += len;
        frames++;
        long now = System.currentTimeMillis();
        long span = now - startTime;
        if (span < 1000) {
            return;
        }
        // Bits per millisecond equal kilobits per second. Example: 200000 bytes and 30 frames over
        // 1250 ms give 1600000 / 1250 = 1280 kbps and 30000 / 1250 = 24 fps.
        long kbps = bytes * 8 / span;
        int fps = (int) (frames * 1000 / span);
        // The configured bit rate is in bits per second, so /1000 gives kbps. With fps 25 and
        // 1000000 the text reads "24/25 fps 1280/1000 kbps".
        String text = fps + "/" + cfgFps + " fps " + kbps + "/" + cfgBitRate / 1000 + " kbps";
        if (verbose) {
            Log.i("UctVideoSpeedReport", text);
        }
        if (reportStatus && clientStub != null) {
            try {
                clientStub.UCT_VideoUpStatus(1, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset only after a report, so short windows keep adding up until at least 1000 ms have
        // passed.
        startTime = now;
        bytes = 0;
        frames = 0;
    }
}
