/*
 * Receives the binder calls from the service and passes each one on, mostly unchanged, to the
 * handler wrapper; its return value goes back to the service. Incoming single and group calls take
 * a wake lock through the UCTClient, and the release indications give it back. The video answers
 * also go to the UCTVideoMgr singleton, and their order decides whether the manager or the
 * listeners see the event first. UctVideoSpeedReport also calls UCT_VideoUpStatus directly to
 * report its measured rates.
 */
package com.android.uct.client;

import android.os.RemoteException;

/**
 * The app's side of the service binder: hands the callbacks of the service to
 * UctCallbackHandlerWrap (which moves them to the main thread) and the video answers to
 * UCTVideoMgr.
 */
public class UctClientStub extends IUctClient.Stub {
    private final UctCallbackHandlerWrap handler;
    private final UCTClient client;

    UctClientStub(UctCallbackHandlerWrap handler, UCTClient client) {
        this.handler = handler;
        this.client = client;
    }

    @Override
    public int UCT_LoginCfm(int ucResult, String cTelno, long SrvTime) {
        return handler.UCT_LoginCfm(ucResult, cTelno, SrvTime);
    }

    @Override
    public int UCT_ModifyPwdCfm(int result) {
        return handler.UCT_ModifyPwdCfm(result);
    }

    @Override
    public int UCT_SCallMoCfm(String CalledTelno, String videoIp) {
        return handler.UCT_SCallMoCfm(CalledTelno, videoIp);
    }

    @Override
    public int UCT_SCallMtInd(String caller, String called, int calltype, String mpIp, String callerName) {
        // Takes the wake lock before handing off to the handler, so the device stays awake while
        // the call event moves to the main thread.
        client.acquireWakeLock();
        return handler.UCT_SCallMtInd(caller, called, calltype, mpIp, callerName);
    }

    @Override
    public int UCT_SCallMtInterceptionInd(int isEmergency, String CallingTelno, String callerName) {
        return handler.UCT_SCallMtInterceptionInd(isEmergency, CallingTelno, callerName);
    }

    @Override
    public int UCT_SCallRelInd(int usCause) {
        // The wake lock is let go before the handler is called, once for each release indication.
        client.releaseWakeLock(true);
        return handler.UCT_SCallRelInd(usCause);
    }

    @Override
    public int UCT_GCallMoCfm(int ret) {
        return handler.UCT_GCallMoCfm(ret);
    }

    @Override
    public int UCT_GCallMtInd(int usCause, int ucGRAP, String cGID, String cTalkingTelno) {
        // Same wake lock as the single-call indication, so a group call also keeps the device
        // awake until UCT_GCallRelInd.
        client.acquireWakeLock();
        return handler.UCT_GCallMtInd(usCause, ucGRAP, cGID, cTalkingTelno);
    }

    @Override
    public int UCT_GCallPressCfm(int ret) {
        return handler.UCT_GCallPressCfm(ret);
    }

    @Override
    public int UCT_GCallPressRelCfm(int ret) {
        return handler.UCT_GCallPressRelCfm(ret);
    }

    @Override
    public int UCT_GCallPressChagInd(int ucGroupStatus, String cTalkingTelno, String name) {
        return handler.UCT_GCallPressChagInd(ucGroupStatus, cTalkingTelno, name);
    }

    @Override
    public int UCT_GCallRelInd(int usCause, String cGID) {
        client.releaseWakeLock(true);
        return handler.UCT_GCallRelInd(usCause, cGID);
    }

    @Override
    public int UCT_ImDataInd(String cTelno, String cGID, String content) {
        return handler.UCT_ImDataInd(cTelno, cGID, content);
    }

    /** The service sends (group, sender, subType, flag, msgid); the handler takes them as below. */
    @Override
    public int UCT_ImDataColorInd(String cGID, String cTelno, int subType, int stateFlag, int msgid, byte[] content) {
        return handler.UCT_ImDataColorInd(cTelno, cGID, msgid, stateFlag, subType, content);
    }

    @Override
    public int UCT_LocalRingReq(int ucAnnIds) {
        return handler.UCT_LocalRingReq(ucAnnIds);
    }

    @Override
    public int UCT_LocalRingStop() {
        return handler.UCT_LocalRingStop();
    }

    @Override
    public int UCT_Printf(String msg) {
        return handler.UCT_Printf(msg);
    }

    @Override
    public int UCT_QueryGDataInd(String cGID, int iResult) {
        return handler.UCT_QueryGDataInd(cGID, iResult);
    }

    @Override
    public int UCT_QueryUDataInd(String useId, int iResult) {
        return handler.UCT_QueryUDataInd(useId, iResult);
    }

    @Override
    public int UCT_UctGDataInd() {
        return handler.UCT_UctGDataInd();
    }

    @Override
    public int UCT_GetUctGrpDataFormIdx(int result, int subType, String idx) {
        // All three values are forwarded; the listener side of this event takes only a result and
        // a group id.
        return handler.UCT_GetUctGrpDataFormIdx(result, subType, idx);
    }

    @Override
    public int UCT_COOM_Notify(int ctlId, int agroupId, int enable, int ibuffLen, String pcGid, String pcFrom, String ErrMsg) {
        return handler.UCT_COOM_Notify(ctlId, agroupId, enable, ibuffLen, pcGid, pcFrom, ErrMsg);
    }

    @Override
    public int UCT_PhoneComment(String UserNo, String DeviceNo, byte[] buf, String Domain, int Port) {
        return handler.UCT_PhoneComment(UserNo, DeviceNo, buf, Domain, Port);
    }

    /** The server confirmed (0) the watching of a peer's video at this address. */
    @Override
    public int UCT_PhoneVideoDownCfm(int result, String playurl) {
        // The listeners get the result and URL as a down status first; the service then receives
        // the video manager's return value, not the handler's.
        handler.UCT_VideoDownStatus(result, playurl);
        return UCTVideoMgr.getInstance().on_UCT_PhoneVideoDownCfm(result, playurl);
    }

    /** A user asks to watch this phone's video. */
    @Override
    public int UCT_PhoneVideoUpInd(String playuser, String uploadurl) {
        // The video manager gets the upload URL before the listeners hear of the request; the
        // listeners receive only the user.
        UCTVideoMgr.getInstance().on_UCT_PhoneVideoUpInd(playuser, uploadurl);
        return handler.UCT_VideoUpInd(playuser);
    }

    @Override
    public int UCT_PhoneVideoUpCfm(int result, String uploadurl) {
        // Goes only to the video manager, so listeners get no callback for this confirmation.
        return UCTVideoMgr.getInstance().on_UCT_PhoneVideoUpCfm(result, uploadurl);
    }

    /** A user sends his video to this phone. */
    @Override
    public int UCT_PhoneVideoDownInd(String playuser, String playurl, String to) {
        // The play URL goes only to the video manager; the listeners get the user and the target.
        UCTVideoMgr.getInstance().on_UCT_PhoneVideoDownInd(playuser, playurl);
        return handler.UCT_VideoDownInd(playuser, to);
    }

    @Override
    public int UCT_VideoUpStatus(int ucType, String playurl) throws RemoteException {
        // Also called directly by UctVideoSpeedReport with type 1 and a rate text, which reaches
        // the listeners' UCT_VideoUpStatus through the handler.
        return handler.UCT_VideoUpStatus(ucType, playurl);
    }
}
