/*
 * Fans out each service event to the listeners registered for its kind and keeps a short record of
 * single calls as they happen. Each kind of event has its own CopyOnWriteArrayList: the add and
 * remove methods fill these lists, and each IUCTCallback method walks one list and always returns
 * 0. addListener registers one full callback in every list except serviceListeners. The three
 * single-call events also drive historyHelp before the listeners run, so the history row is
 * written first. HistoryHelp turns the sequence call-in, talking and release into a received or
 * missed record.
 */
package com.android.uct.client;

import android.location.Location;

import com.android.uct.IUCTBaseCallListener;
import com.android.uct.IUCTCallback;
import com.android.uct.IUCTDataChangedListener;
import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.IUCTGroupCallListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.IUCTMonitorListener;
import com.android.uct.IUCTOtherListener;
import com.android.uct.IUCTPhoneStateListener;
import com.android.uct.IUCTServiceStatusListener;
import com.android.uct.IUCTShortMsgListener;
import com.android.uct.IUCTVideoListener;
import com.android.uct.UctApi;
import com.android.uct.model.UctDataModelMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each callback (on the main thread, from UctCallbackHandlerWrap) to the listeners that the
 * app registered through UctApi, and keeps the call history of single and group calls.
 */
public class UCTListenerStub implements IUCTCallback, IUCTServiceStatusListener {

    /**
     * Only addUCTServiceStatusListener fills this list; addListener and removeListener never touch
     * it, so a full callback gets connect and disconnect events only if it is also added here.
     */
    private final List<IUCTServiceStatusListener> serviceListeners = new CopyOnWriteArrayList<IUCTServiceStatusListener>();
    private final List<IUCTBaseCallListener> baseCallListeners = new CopyOnWriteArrayList<IUCTBaseCallListener>();
    private final List<IUCTDataChangedListener> dataListeners = new CopyOnWriteArrayList<IUCTDataChangedListener>();
    private final List<IUCTGroupCallListener> groupListeners = new CopyOnWriteArrayList<IUCTGroupCallListener>();
    private final List<IUCTLoginListener> loginListeners = new CopyOnWriteArrayList<IUCTLoginListener>();
    private final List<IUCTMonitorListener> monitorListeners = new CopyOnWriteArrayList<IUCTMonitorListener>();
    private final List<IUCTOtherListener> otherListeners = new CopyOnWriteArrayList<IUCTOtherListener>();
    private final List<IUCTShortMsgListener> msgListeners = new CopyOnWriteArrayList<IUCTShortMsgListener>();
    private final List<IUCTVideoListener> videoListeners = new CopyOnWriteArrayList<IUCTVideoListener>();
    private final List<IUCTDeviceStatusListener> deviceListeners = new CopyOnWriteArrayList<IUCTDeviceStatusListener>();
    private final List<IUCTPhoneStateListener> phoneListeners = new CopyOnWriteArrayList<IUCTPhoneStateListener>();
    /**
     * Filled only by addListener, and the only list that receives UCT_GroupOnLineStateChanged.
     */
    private final List<IUCTCallback> callbacks = new CopyOnWriteArrayList<IUCTCallback>();

    /** Writes the call history: 3 called out, 2 received, 1 missed. */
    public final HistoryHelp historyHelp = new HistoryHelp();

    public UCTListenerStub() {
    }

    /**
     * Skips null and any listener already present by equals, so registering the same object twice
     * still delivers each event to it once.
     */
    private static <T> void add(List<T> list, T l) {
        if (l != null && !list.contains(l)) list.add(l);
    }

    public void addUCTServiceStatusListener(IUCTServiceStatusListener l) { add(serviceListeners, l); }
    public void removeUCTServiceStatusListener(IUCTServiceStatusListener l) { serviceListeners.remove(l); }
    public void addBaseCallListener(IUCTBaseCallListener l) { add(baseCallListeners, l); }
    public void removeBaseCallListener(IUCTBaseCallListener l) { baseCallListeners.remove(l); }
    public void addDataChangedListener(IUCTDataChangedListener l) { add(dataListeners, l); }
    public void removeDataChangedListener(IUCTDataChangedListener l) { dataListeners.remove(l); }
    public void addGroupCallListener(IUCTGroupCallListener l) { add(groupListeners, l); }
    public void removeGroupCallListener(IUCTGroupCallListener l) { groupListeners.remove(l); }
    public void addLoginListener(IUCTLoginListener l) { add(loginListeners, l); }
    public void removeLoginListener(IUCTLoginListener l) { loginListeners.remove(l); }
    public void addMonitorListener(IUCTMonitorListener l) { add(monitorListeners, l); }
    public void removeMonitorListener(IUCTMonitorListener l) { monitorListeners.remove(l); }
    public void addOtherListener(IUCTOtherListener l) { add(otherListeners, l); }
    public void removeOtherListener(IUCTOtherListener l) { otherListeners.remove(l); }
    public void addShortMsgListener(IUCTShortMsgListener l) { add(msgListeners, l); }
    public void removeShortMsgListener(IUCTShortMsgListener l) { msgListeners.remove(l); }
    public void addVideoListener(IUCTVideoListener l) { add(videoListeners, l); }
    public void removeVideoListener(IUCTVideoListener l) { videoListeners.remove(l); }
    public void addDeviceStatusListener(IUCTDeviceStatusListener l) { add(deviceListeners, l); }
    public void removeDeviceStatusListener(IUCTDeviceStatusListener l) { deviceListeners.remove(l); }
    public void addUCTPhoneStateListener(IUCTPhoneStateListener l) { add(phoneListeners, l); }
    public void removePhoneStateListener(IUCTPhoneStateListener l) { phoneListeners.remove(l); }

    /** A full callback gets every event; null is ignored. */
    public void addListener(IUCTCallback l) {
        // The same object goes into every list, and add drops duplicates, so a callback already
        // added through one of the specific methods is not registered twice.
        add(callbacks, l);
        add(loginListeners, l);
        add(baseCallListeners, l);
        add(groupListeners, l);
        add(dataListeners, l);
        add(msgListeners, l);
        add(videoListeners, l);
        add(otherListeners, l);
        add(monitorListeners, l);
        add(deviceListeners, l);
        add(phoneListeners, l);
    }

    /**
     * Leaves serviceListeners as it is; a callback added there must be removed with
     * removeUCTServiceStatusListener.
     */
    public void removeListener(IUCTCallback l) {
        callbacks.remove(l);
        loginListeners.remove(l);
        baseCallListeners.remove(l);
        groupListeners.remove(l);
        dataListeners.remove(l);
        msgListeners.remove(l);
        videoListeners.remove(l);
        otherListeners.remove(l);
        monitorListeners.remove(l);
        deviceListeners.remove(l);
        phoneListeners.remove(l);
    }

    @Override
    public void onUCTServiceConnected() {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
        // listeners inside its own callback without breaking this loop or getting a
        // ConcurrentModificationException.
        for (IUCTServiceStatusListener l : serviceListeners) l.onUCTServiceConnected();
    }

    @Override
    public void onUctServiceDisconnected() {
        for (IUCTServiceStatusListener l : serviceListeners) l.onUctServiceDisconnected();
    }

    @Override
    public int UCT_LoginCfm(int ret, String telno, long svcTime) {
        for (IUCTLoginListener l : loginListeners) l.UCT_LoginCfm(ret, telno, svcTime);
        // Returns 0 whatever the listeners do and however many there are, including none.
        return 0;
    }

    @Override
    public int UCT_SCallMoCfm(String cfmTel, String videoIp) {
        // The history is updated before the listeners run, so a listener that reads the history
        // during this call already sees the received row.
        historyHelp.onTalking();
        for (IUCTBaseCallListener l : baseCallListeners) l.UCT_SCallMoCfm(cfmTel, videoIp);
        return 0;
    }

    @Override
    public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, String pcName) {
        // Only remembers the caller here; the history row is written later by onTalking (received)
        // or onRelease (missed).
        historyHelp.onCallIn(pcCalling);
        for (IUCTBaseCallListener l : baseCallListeners) l.UCT_SCallMtInd(pcCalling, pcDn, flag, pMpIp, pcName);
        return 0;
    }

    @Override
    public int UCT_SCallRelInd(int usCause) {
        // An incoming call that never reached onTalking is recorded as missed here, before the
        // listeners learn of the release.
        historyHelp.onRelease();
        for (IUCTBaseCallListener l : baseCallListeners) l.UCT_SCallRelInd(usCause);
        return 0;
    }

    @Override
    public int UCT_GCallMoCfm(int ret) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallMoCfm(ret);
        return 0;
    }

    @Override
    public int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingTel) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallMtInd(type, ret, cGid, cTalkingTel);
        return 0;
    }

    @Override
    public int UCT_GCallPressCfm(int ret) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallPressCfm(ret);
        return 0;
    }

    @Override
    public int UCT_GCallPressRelCfm(int ret) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallPressRelCfm(ret);
        return 0;
    }

    @Override
    public int UCT_GCallPressChagInd(int ret, String cTalkingTel, String cTalkingName) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallPressChagInd(ret, cTalkingTel, cTalkingName);
        return 0;
    }

    @Override
    public int UCT_GCallRelInd(int ret, String gid) {
        for (IUCTGroupCallListener l : groupListeners) l.UCT_GCallRelInd(ret, gid);
        return 0;
    }

    @Override
    public int UCT_UctGDataInd() {
        for (IUCTDataChangedListener l : dataListeners) l.UCT_UctGDataInd();
        return 0;
    }

    @Override
    public int UCT_QueryGDataInd(String gid, int state) {
        for (IUCTDataChangedListener l : dataListeners) l.UCT_QueryGDataInd(gid, state);
        return 0;
    }

    @Override
    public int UCT_QueryUDataInd(String uid, int state) {
        for (IUCTDataChangedListener l : dataListeners) l.UCT_QueryUDataInd(uid, state);
        return 0;
    }

    @Override
    public int UCT_GetUctGrpDataFormIdx(int nResult, String cGid) {
        for (IUCTDataChangedListener l : dataListeners) l.UCT_GetUctGrpDataFormIdx(nResult, cGid);
        return 0;
    }

    @Override
    public int UCT_ImDataInd(String pcSrc, String pcDst, String pucContent) {
        for (IUCTShortMsgListener l : msgListeners) l.UCT_ImDataInd(pcSrc, pcDst, pucContent);
        return 0;
    }

    @Override
    public int UCT_VideoUpInd(String pcCalling) {
        for (IUCTVideoListener l : videoListeners) l.UCT_VideoUpInd(pcCalling);
        return 0;
    }

    @Override
    public int UCT_CloseVideoUP() {
        for (IUCTVideoListener l : videoListeners) l.UCT_CloseVideoUP();
        return 0;
    }

    @Override
    public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
        for (IUCTVideoListener l : videoListeners) l.UCT_CfgVideoUp(width, height, FrameRate, BitRate);
        return 0;
    }

    @Override
    public int UCT_VideoUpStatus(int status, String msg) {
        for (IUCTVideoListener l : videoListeners) l.UCT_VideoUpStatus(status, msg);
        return 0;
    }

    @Override
    public int UCT_VideoDownStatus(int status, String msg) {
        for (IUCTVideoListener l : videoListeners) l.UCT_VideoDownStatus(status, msg);
        return 0;
    }

    @Override
    public int UCT_VideoDownInd(String pcTelno, String to) {
        for (IUCTVideoListener l : videoListeners) l.UCT_VideoDownInd(pcTelno, to);
        return 0;
    }

    @Override
    public int UCT_ModifyPwdCfm(int eCfmResult) {
        for (IUCTOtherListener l : otherListeners) l.UCT_ModifyPwdCfm(eCfmResult);
        return 0;
    }

    @Override
    public int UCT_COOM_Notify(int eCoomType, int iResult, int eHandleResult, int occasion,
                               String pcCallObject, String pcCoomInfo, String pcAddObjectID) {
        for (IUCTOtherListener l : otherListeners)
            l.UCT_COOM_Notify(eCoomType, iResult, eHandleResult, occasion, pcCallObject, pcCoomInfo, pcAddObjectID);
        return 0;
    }

    @Override
    public int UCT_Printf(String msg) {
        for (IUCTOtherListener l : otherListeners) l.UCT_Printf(msg);
        return 0;
    }

    @Override
    public int UCT_LocalRingReq(int ucAnnIds) {
        for (IUCTOtherListener l : otherListeners) l.UCT_LocalRingReq(ucAnnIds);
        return 0;
    }

    @Override
    public int UCT_LocalRingStop() {
        for (IUCTOtherListener l : otherListeners) l.UCT_LocalRingStop();
        return 0;
    }

    @Override
    public int UCT_SCallMtInterceptionInd(int type, String pcCalling, String name) {
        for (IUCTMonitorListener l : monitorListeners) l.UCT_SCallMtInterceptionInd(type, pcCalling, name);
        return 0;
    }

    @Override
    public void onBluetoothHeadsetStatusChanged(boolean connected) {
        for (IUCTDeviceStatusListener l : deviceListeners) l.onBluetoothHeadsetStatusChanged(connected);
    }

    @Override
    public void onLocationChanged(Location location) {
        for (IUCTDeviceStatusListener l : deviceListeners) l.onLocationChanged(location);
    }

    @Override
    public int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen) {
        for (IUCTPhoneStateListener l : phoneListeners) l.UCT_PhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
        return 0;
    }

    @Override
    public int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser, int onlineUser) {
        // Goes only to full callbacks from addListener, since no separate listener list exists for
        // this event.
        for (IUCTCallback l : callbacks) l.UCT_GroupOnLineStateChanged(result, gid, gname, state, allUser, onlineUser);
        return 0;
    }

    /** Follows one call: an incoming call not answered before its release is a missed one. */
    public static final class HistoryHelp {
        /**
         * Number of the pending incoming call; null when the current call is outgoing or no call
         * is active.
         */
        private String incomingTel;
        /**
         * Set once the call is answered, so that neither onTalking nor onRelease writes a second
         * row for the same call.
         */
        private boolean talking;

        /**
         * Writes the outgoing row (type 3) at once and clears the incoming state, so a later
         * onTalking or onRelease for this call writes nothing.
         */
        public synchronized void onCallOut(String tel) {
            incomingTel = null;
            talking = false;
            insert(3, tel);
        }

        /**
         * Replaces any earlier pending number, so an incoming call with no release before it loses
         * its missed row.
         */
        synchronized void onCallIn(String tel) {
            incomingTel = tel;
            talking = false;
        }

        /**
         * Trace: onCallIn("100") then onTalking writes (2, "100"); a second onTalking writes
         * nothing because talking is true, and the later onRelease writes nothing either.
         */
        public synchronized void onTalking() {
            if (incomingTel != null && !talking) {
                insert(2, incomingTel);
            }
            talking = true;
        }

        /**
         * Trace: onCallIn("100") then onRelease with no onTalking writes (1, "100"); after this
         * the state is reset, so a second release writes nothing.
         */
        public synchronized void onRelease() {
            if (incomingTel != null && !talking) {
                insert(1, incomingTel);
            }
            incomingTel = null;
            talking = false;
        }

        /**
         * Drops the row silently when the data manager is null or the number is null or empty; the
         * timestamp is taken here, at the moment of the event.
         */
        private static void insert(int type, String tel) {
            UctDataModelMgr mgr = UctApi.getDataMgr();
            if (mgr != null && tel != null && tel.length() > 0) {
                mgr.insertHistory(type, tel, System.currentTimeMillis());
            }
        }
    }
}
