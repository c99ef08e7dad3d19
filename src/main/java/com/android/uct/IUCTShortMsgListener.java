/*
 * Gives the sender, the receiver and the message text; part of IUCTCallback.
 */
package com.android.uct;

/** Short (text) message received. */
public interface IUCTShortMsgListener {
    int UCT_ImDataInd(String pcSrc, String pcDst, String pucContent);
}
