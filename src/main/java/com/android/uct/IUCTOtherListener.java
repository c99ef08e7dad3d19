/*
 * Miscellaneous engine callbacks folded into IUCTCallback, each returning an int code to the
 * engine.
 */
package com.android.uct;

/** Password change, platform notices, engine log lines and local ring tones. */
public interface IUCTOtherListener {
    int UCT_ModifyPwdCfm(int eCfmResult);

    int UCT_COOM_Notify(int eCoomType, int iResult, int eHandleResult, int occasion, String pcCallObject, String pcCoomInfo, String pcAddObjectID);

    int UCT_Printf(String msg);

    int UCT_LocalRingReq(int ucAnnIds);

    int UCT_LocalRingStop();
}
