/*
 * Group and user data callbacks within IUCTCallback; each reports an id together with a state or
 * result.
 */
package com.android.uct;

/** Changes of the groups and users of the platform. */
public interface IUCTDataChangedListener {
    int UCT_UctGDataInd();

    int UCT_QueryGDataInd(String gid, int state);

    int UCT_QueryUDataInd(String uid, int state);

    int UCT_GetUctGrpDataFormIdx(int nResult, String cGid);
}
