/*
 * Group-call callbacks within IUCTCallback. Each carries a result code, and the talker change also
 * gives the current speaker's number and name.
 */
package com.android.uct;

/** Group call (push-to-talk): set-up, incoming, press/release confirmations, talker change, release. */
public interface IUCTGroupCallListener {
    int UCT_GCallMoCfm(int ret);

    int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingTel);

    int UCT_GCallPressCfm(int ret);

    int UCT_GCallPressRelCfm(int ret);

    int UCT_GCallPressChagInd(int ret, String cTalkingTel, String cTalkingName);

    int UCT_GCallRelInd(int ret, String gid);
}
