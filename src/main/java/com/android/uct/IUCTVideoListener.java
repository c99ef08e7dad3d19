/*
 * Video callbacks within IUCTCallback. UCT_CfgVideoUp passes the width, height, frame rate and bit
 * rate to use for sending.
 */
package com.android.uct;

/** Video sending (up) and watching (down) requests and states. */
public interface IUCTVideoListener {
    int UCT_VideoUpInd(String pcCalling);

    int UCT_CloseVideoUP();

    int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate);

    int UCT_VideoUpStatus(int status, String msg);

    int UCT_VideoDownStatus(int status, String msg);

    int UCT_VideoDownInd(String pcTelno, String to);
}
