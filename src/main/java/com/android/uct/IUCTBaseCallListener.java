/*
 * Single-call callbacks that return int codes, combined into IUCTCallback with the other listener
 * interfaces.
 */
package com.android.uct;

/** Single call: own call confirmed, incoming call, call released. */
public interface IUCTBaseCallListener {
    int UCT_SCallMoCfm(String cfmTel, String videoIp);

    int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, String pcName);

    int UCT_SCallRelInd(int usCause);
}
