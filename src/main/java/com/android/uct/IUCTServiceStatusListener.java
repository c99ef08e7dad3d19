/*
 * Binding events kept outside IUCTCallback; UCTClient reports both through its handler wrapper.
 */
package com.android.uct;

/** The push-to-talk service was bound or lost. */
public interface IUCTServiceStatusListener {
    void onUCTServiceConnected();

    void onUctServiceDisconnected();
}
