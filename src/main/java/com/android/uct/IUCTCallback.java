/*
 * Combines every listener interface into one type, so a single object can receive all engine
 * events. It adds only the group online change, with total and online user counts.
 */
package com.android.uct;

/** Every callback of the push-to-talk engine, as the service and the client hand them on. */
public interface IUCTCallback extends IUCTLoginListener, IUCTBaseCallListener, IUCTGroupCallListener,
        IUCTDataChangedListener, IUCTShortMsgListener, IUCTVideoListener, IUCTOtherListener,
        IUCTMonitorListener, IUCTDeviceStatusListener, IUCTPhoneStateListener {
    int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser, int onlineUser);
}
