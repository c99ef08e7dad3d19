/*
 * Carries raw input bytes, plus a text output and its length, between two ids.
 */
package com.android.uct;

/** Comment (phone state) messages of the platform. */
public interface IUCTPhoneStateListener {
    int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen);
}
