/*
 * Receives callbacks from the UCT service and the device status listener, does any bookkeeping
 * that must happen first on the shared data manager, and then reposts each event as a Message to a
 * Handler bound to the main Looper. There, doHandleMessage unpacks the message and calls the
 * matching method on the stub. Each callback packs its ints into Message.arg1/arg2 or the data
 * Bundle and its strings under the keys strArg_0, strArg_1 and so on, and the handler case for
 * that message code must read them back with the same keys and in the same order. Most callbacks
 * first drop any still-queued message with the same code, so a burst collapses to its latest
 * event. The loginTel field, set on login confirmation, is later compared with message
 * destinations, and UCT_ImDataColorInd decodes packed binary payloads with small read helpers
 * before storing and forwarding them.
 */
package com.android.uct.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.uct.IUCTCallback;
import com.android.uct.IUCTServiceStatusListener;
import com.android.uct.UctApi;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.UctDb;
import com.android.uct.model.ZShortMsgRecord;
import com.android.uct.update.FtpUtils;

import java.io.File;
import java.io.IOException;

/**
 * 此类的作用是 将回调转化为线程间的消息发送或是其他操作
 *
 */
public class UctCallbackHandlerWrap implements IUCTCallback, IUCTServiceStatusListener {

    /**
     * Receives every dispatched event, and all its methods run on the main thread because the
     * handler is bound to the main Looper. If stub is null, the call throws inside handleMessage,
     * where the Throwable is caught and printed.
     */
    UCTListenerStub stub;

    /**
     * Message codes are grouped by hundreds above MSG_BEGIN; for example, MSG_UCT_SCallMtInd is
     * 1000 + 200 + 2 = 1202. Each code must stay unique, because the handler switches on it and
     * removeMessages drops queued messages by it.
     */
    private static final int MSG_BEGIN = 1000;
    private static final int MSG_UCT_LoginCfm = MSG_BEGIN + 100;
    private static final int MSG_UCT_SCallMoCfm = MSG_BEGIN + 200 + 1;
    private static final int MSG_UCT_SCallMtInd = MSG_BEGIN + 200 + 2;
    private static final int MSG_UCT_SCallRelInd = MSG_BEGIN + 200 + 3;
    private static final int MSG_IUCTBaseCallListener_BEGIN = MSG_BEGIN + 200;

    // 数据有关的
    private static final int MSG_UCT_UctGDataInd = MSG_BEGIN + 300 + 1;
    private static final int MSG_UCT_QueryGDataInd = MSG_BEGIN + 300 + 2;
    private static final int MSG_UCT_QueryUDataInd = MSG_BEGIN + 300 + 3;
    private static final int MSG_UCT_GetUctGrpDataFormIdx = MSG_BEGIN + 300 + 4;
    private static final int MSG_IUCTDataChangedListener_BEGIN = MSG_BEGIN + 300;

    private static final int MSG_UCT_GCallMoCfm = MSG_BEGIN + 400 + 1;
    private static final int MSG_UCT_GCallMtInd = MSG_BEGIN + 400 + 2;
    private static final int MSG_UCT_GCallPressCfm = MSG_BEGIN + 400 + 3;
    private static final int MSG_UCT_GCallPressRelCfm = MSG_BEGIN + 400 + 4;
    private static final int MSG_UCT_GCallPressChagInd = MSG_BEGIN + 400 + 5;
    private static final int MSG_UCT_GCallRelInd = MSG_BEGIN + 400 + 6;
    private static final int MSG_IUCTGroupCallListener_BEGIN = MSG_BEGIN + 400;

    private static final int MSG_UCT_SCallMtInterceptionInd = MSG_BEGIN + 500;

    /**
     * 其他类型
     */
    private static final int MSG_IUCTOtherListener_BEGIN = MSG_BEGIN + 600;
    private static final int MSG_UCT_LocalRingReq = MSG_IUCTOtherListener_BEGIN + 1;
    private static final int MSG_UCT_LocalRingStop = MSG_IUCTOtherListener_BEGIN + 2;
    private static final int MSG_UCT_Printf = MSG_IUCTOtherListener_BEGIN + 3;

    private static final int MSG_UCT_ImDataInd = MSG_BEGIN + 700 + 0;
    private static final int MSG_UCT_ImDataColorInd = MSG_BEGIN + 700 + 1;

    private static final int MSG_IUCTVideoListener_BEGIN = MSG_BEGIN + 800;
    private static final int MSG_UCT_VideoDownStatus = MSG_IUCTVideoListener_BEGIN + 1;
    private static final int MSG_UCT_VideoUpInd = MSG_IUCTVideoListener_BEGIN + 2;
    private static final int MSG_UCT_VideoUpStatus = MSG_IUCTVideoListener_BEGIN + 3;
    private static final int MSG_UCT_VideoDownInd = MSG_IUCTVideoListener_BEGIN + 4;

    /**
     * Equals 1000 + 800 + 102 = 1902, which lies above MSG_UCT_OTHER_BEGIN (1900) and next to
     * MSG_UCT_ModifyPwdCfm (1901); it differs from every other code, so the switch still tells
     * them apart.
     */
    private static final int MSG_UCT_COOM_Notify = MSG_IUCTVideoListener_BEGIN + 102;

    private static final int MSG_UCT_OTHER_BEGIN = MSG_BEGIN + 900;
    private static final int MSG_UCT_ModifyPwdCfm = MSG_UCT_OTHER_BEGIN + 1;

    private static final int MSG_UCT_DeviceStatus_BEGIN = MSG_BEGIN + 1000;
    private static final int MSG_UCT_BluetoothHeadSet_Connected_changed = MSG_UCT_DeviceStatus_BEGIN + 1;
    private static final int MSG_UCT_LOCATION_changed = MSG_UCT_DeviceStatus_BEGIN + 2;

    private static final int MSG_onUCTServiceConnected = MSG_UCT_DeviceStatus_BEGIN + 3;
    private static final int MSG_onUctServiceDisconnected = MSG_UCT_DeviceStatus_BEGIN + 4;

    private static final int MSG_UCT_PhoneState = MSG_UCT_DeviceStatus_BEGIN + 100;

    /**
     * 在主线程中分发回调
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Catching Throwable keeps an exception from a stub method or from Long.parseLong from
            // escaping handleMessage on the main looper; the stack trace is printed and later
            // messages are still processed.
            try {
                doHandleMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unpacks msg by its what code and calls the matching stub method, so the argument layout each
     * case reads must mirror the sendMsg overload used by the callback that posted it. Strings
     * come through getStrArg, so a missing or null string arrives as an empty string, and codes
     * with no case fall to default and are ignored.
     */
    private void doHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UCT_LoginCfm:// UCT登陆使用
                // The service time travels as its decimal string in strArg_1, because the sendMsg
                // overloads carry only int and String values; it is parsed back here, so 12345L
                // becomes "12345" and then 12345L again.
                long svcTime = Long.parseLong(getStrArg(msg, 1));
                stub.UCT_LoginCfm(msg.arg1, getStrArg(msg, 0), svcTime);
                break;

            case MSG_UCT_SCallMoCfm:// 呼出回应
                stub.UCT_SCallMoCfm(getStrArg(msg, 0), getStrArg(msg, 1));
                break;

            case MSG_UCT_SCallMtInd: // 收到呼叫信令
                stub.UCT_SCallMtInd(getStrArg(msg, 0), getStrArg(msg, 1), msg.arg1, getStrArg(msg, 2),
                        getStrArg(msg, 3));
                break;

            case MSG_UCT_SCallRelInd:// 收到挂掉信令
                stub.UCT_SCallRelInd(msg.arg1);
                break;

            case MSG_UCT_UctGDataInd:// 收到群组消息
                stub.UCT_UctGDataInd();
                break;

            case MSG_UCT_QueryGDataInd:// 收到或修改  群组信息
                stub.UCT_QueryGDataInd(getStrArg(msg, 0), msg.arg1);
                break;

            case MSG_UCT_QueryUDataInd:// 收到或修改 人员信息
                stub.UCT_QueryUDataInd(getStrArg(msg, 0), msg.arg1);
                break;

            case MSG_UCT_GCallMoCfm:// 群组呼叫 回应
                stub.UCT_GCallMoCfm(msg.arg1);
                break;

            case MSG_UCT_GCallMtInd:// 收到 群组呼叫 信令
                stub.UCT_GCallMtInd(msg.arg1, msg.arg2, getStrArg(msg, 0), getStrArg(msg, 1));
                break;

            case MSG_UCT_GCallPressCfm:// 群组呼叫 按下回应
                stub.UCT_GCallPressCfm(msg.arg1);
                break;

            case MSG_UCT_GCallPressRelCfm:// 群组呼叫 放开回应
                stub.UCT_GCallPressRelCfm(msg.arg1);
                break;

            case MSG_UCT_GCallPressChagInd:// 群组呼叫 讲话方改变
                stub.UCT_GCallPressChagInd(msg.arg1, getStrArg(msg, 0), getStrArg(msg, 1));
                break;

            case MSG_UCT_GCallRelInd:// 收到群组呼叫 释放信息
                stub.UCT_GCallRelInd(msg.arg1, getStrArg(msg, 0));
                break;

            case MSG_UCT_SCallMtInterceptionInd:// 收到 拦截信息
                stub.UCT_SCallMtInterceptionInd(msg.arg1, getStrArg(msg, 0), getStrArg(msg, 1));
                break;

            case MSG_UCT_LocalRingReq: // 开始响
                stub.UCT_LocalRingReq(msg.arg1);
                break;

            case MSG_UCT_LocalRingStop:// 停止响
                stub.UCT_LocalRingStop();
                break;

            case MSG_UCT_GetUctGrpDataFormIdx:// 获取 群组Idx  调这个方法
                stub.UCT_GetUctGrpDataFormIdx(msg.arg1, getStrArg(msg, 0));
                break;

            case MSG_UCT_ImDataInd://  收到短信/文本消息
                stub.UCT_ImDataInd(getStrArg(msg, 0), getStrArg(msg, 1), getStrArg(msg, 2));
                break;

            case MSG_UCT_VideoDownStatus:// 下行视频状态改变
                stub.UCT_VideoDownStatus(msg.arg1, getStrArg(msg, 0));
                break;

            case MSG_UCT_VideoUpInd:// 收到视频上行指示
                stub.UCT_VideoUpInd(getStrArg(msg, 0));
                break;

            case MSG_UCT_VideoUpStatus:// 上行视频状态改变
                stub.UCT_VideoUpStatus(msg.arg1, getStrArg(msg, 0));
                break;

            case MSG_UCT_VideoDownInd:// 收到视频下行指示
                stub.UCT_VideoDownInd(getStrArg(msg, 0), getStrArg(msg, 1));
                break;

            case MSG_UCT_COOM_Notify:// 收到 COOM 通知
                // The first int rides in msg.arg1, while the other three were stored in the Bundle
                // as arg1..arg3 by the four-int sendMsg overload; a missing key reads as 0.
                stub.UCT_COOM_Notify(msg.arg1, msg.getData().getInt("arg1", 0), msg.getData().getInt("arg2", 0), msg.getData().getInt("arg3", 0),
                        getStrArg(msg, 0), getStrArg(msg, 1), getStrArg(msg, 2));
                break;

            case MSG_UCT_ModifyPwdCfm:// 收到 修改密码 回应
                stub.UCT_ModifyPwdCfm(msg.arg1);
                break;

            case MSG_UCT_BluetoothHeadSet_Connected_changed: // 蓝牙耳机连接状态改变
                // The boolean was encoded as 1 or 0 in arg1 by onBluetoothHeadsetStatusChanged, so
                // any other value reads as false.
                stub.onBluetoothHeadsetStatusChanged(msg.arg1 == 1);
                break;

            case MSG_UCT_LOCATION_changed:// 定位信息改变
                // The Location is carried in msg.obj rather than the Bundle; onLocationChanged is
                // the only sender of this code, which is what the cast relies on.
                stub.onLocationChanged((Location) msg.obj);
                break;

            case MSG_onUCTServiceConnected:// Uct Service 已经连接上了
                stub.onUCTServiceConnected();
                break;

            case MSG_onUctServiceDisconnected:// Uct Service 已经断开
                stub.onUctServiceDisconnected();
                break;

            case MSG_UCT_PhoneState:// 收到 PhoneComment 回调
                // Reads the Bundle directly rather than through getStrArg, so null strings or a
                // null byte array reach the stub as null. The keys start at strArg_1 to match
                // sendMsg1, and arg1 holds InfoOutLen.
                Bundle bundle = msg.getData();
                stub.UCT_PhoneComment(bundle.getString("strArg_1"), bundle.getString("strArg_2"), bundle.getByteArray("strArg_3"), bundle.getString("strArg_4"), msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the string stored under strArg_<idx> by a sendMsg overload; a missing key and a
     * stored null both give an empty string, so stub methods never get null from this path.
     */
    private String getStrArg(Message msg, int idx) {
        String tmp = msg.getData().getString("strArg_" + idx);
        if (null == tmp) {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Posts a message that carries only its code. When bMoveOld is true, any not-yet-handled
     * message with the same code is removed first, so if two calls arrive before the main thread
     * runs, only the second is delivered.
     */
    private void sendMsg(boolean bMoveOld, int what) {
        if (bMoveOld) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what);
        handler.sendMessage(msg);
    }

    /**
     * Stores arg1 in Message.arg1 (arg2 is 0) and each string under strArg_0, strArg_1 and so on,
     * in call order; with three strings the Bundle gets strArg_0 to strArg_2, which is what the
     * matching handler case reads.
     */
    private void sendMsg(boolean bMoveOld, int what, int arg1, String... strArgs) {
        if (bMoveOld) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, 0);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        handler.sendMessage(msg);
    }

    /**
     * Like the previous overload but also fills Message.arg2, for the group call indication that
     * carries two ints, which the handler reads back as arg1 then arg2.
     */
    private void sendMsg(boolean bMoveOld, int what, int arg1, int arg2, String... strArgs) {
        if (bMoveOld) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, arg2);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        handler.sendMessage(msg);
    }

    /**
     * Serves four-int callbacks. The first int goes to Message.arg1, and because Message has only
     * two int fields, the other three go into the Bundle under the keys arg1, arg2 and arg3, one
     * position behind the parameter names; Message.arg2 stays 0.
     */
    private void sendMsg(boolean bMoveOld, int what, int arg1, int arg2, int arg3, int arg4,
                         String... strArgs) {
        if (bMoveOld) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, 0);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        msg.getData().putInt("arg1", arg2);
        msg.getData().putInt("arg2", arg3);
        msg.getData().putInt("arg3", arg4);
        handler.sendMessage(msg);
    }

    /**
     * Variant for the phone comment callback, which carries a byte array. Its strings and bytes
     * are keyed strArg_1 to strArg_4, starting at 1 unlike the other overloads, and the
     * MSG_UCT_PhoneState case reads those same keys.
     */
    private void sendMsg1(boolean bMoveOld, int what, int arg1, String strArg_1, String strArg_2,
                          byte[] strArg_3, String strArg_4) {
        if (bMoveOld) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, 0);
        msg.getData().putString("strArg_" + 1, strArg_1);
        msg.getData().putString("strArg_" + 2, strArg_2);
        msg.getData().putByteArray("strArg_" + 3, strArg_3);
        msg.getData().putString("strArg_" + 4, strArg_4);
        handler.sendMessage(msg);
    }

    /**
     * Takes the data manager from UctApi once, so every callback that updates data before posting
     * uses that one instance for the lifetime of this object.
     */
    public UctCallbackHandlerWrap(UCTListenerStub stub) {
        super();
        this.stub = stub;
        dataMgr = UctApi.getDataMgr();
    }

    /**
     * Telephone number from the last login confirmation, empty until one arrives; incoming
     * messages compare their destination with it when they are stored.
     */
    private String loginTel = "";
    /**
     * Host used for the FTP path of a packed file message when the packed address is zero.
     */
    String uctSvcIp = "";
    UctDataModelMgr dataMgr;

    @Override
    public int UCT_LoginCfm(int ret, String telno, long svcTime) {
        // The login number is recorded here and in the data manager before the message is posted,
        // so message callbacks that arrive later already compare against it.
        loginTel = telno;
        dataMgr.setLoginTel(telno);
        sendMsg(true, MSG_UCT_LoginCfm, ret, telno, svcTime + "");
        return 0;
    }

    @Override
    public int UCT_SCallMoCfm(String cfmTel, String videoIp) {
        sendMsg(true, MSG_UCT_SCallMoCfm, 0, cfmTel, videoIp);
        return 0;
    }

    @Override
    public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, String pcName) {
        // flag goes to arg1 and the four strings go to strArg_0..strArg_3, matching the four
        // getStrArg reads in the handler case.
        sendMsg(true, MSG_UCT_SCallMtInd, flag, pcCalling, pcDn, pMpIp, pcName);
        return 0;
    }

    @Override
    public int UCT_SCallRelInd(int usCause) {
        sendMsg(true, MSG_UCT_SCallRelInd, usCause);
        return 0;
    }

    @Override
    public int UCT_GCallMoCfm(int ret) {
        sendMsg(true, MSG_UCT_GCallMoCfm, ret);
        return 0;
    }

    @Override
    public int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingGID) {
        sendMsg(true, MSG_UCT_GCallMtInd, type, ret, cGid, cTalkingGID);
        return 0;
    }

    @Override
    public int UCT_GCallPressCfm(int ret) {
        sendMsg(true, MSG_UCT_GCallPressCfm, ret);
        return 0;
    }

    @Override
    public int UCT_GCallPressChagInd(int ret, String cTalkingGID, String cTalkingName) {
        sendMsg(true, MSG_UCT_GCallPressChagInd, ret, cTalkingGID, cTalkingName);
        return 0;
    }

    @Override
    public int UCT_GCallPressRelCfm(int ret) {
        sendMsg(true, MSG_UCT_GCallPressRelCfm, ret);
        return 0;
    }

    @Override
    public int UCT_GCallRelInd(int ret, String gid) {
        sendMsg(true, MSG_UCT_GCallRelInd, ret, gid);
        return 0;
    }

    private int gUCT_QueryGDataIndCount = 0;

    @Override
    public int UCT_QueryGDataInd(String gid, int state) {
        // The counter only feeds the log line. The reload call on the data manager returns before
        // the message is queued, so it has already run when the stub is notified.
        gUCT_QueryGDataIndCount++;
        Log.i("UctLib", " UCT_QueryGDataInd calltimes = " + gUCT_QueryGDataIndCount);
        dataMgr.loadOrganizeFormUct();
        sendMsg(true, MSG_UCT_QueryGDataInd, state, gid);
        return 0;
    }

    @Override
    public int UCT_QueryUDataInd(String uid, int state) {
        // The online argument is the negation of UctDb.isUserOffline(state), and the third
        // argument is true only when state is 3; the data manager is updated before the stub is
        // notified.
        dataMgr.updateUserOnline(uid, !UctDb.isUserOffline(state), state == 3);
        sendMsg(true, MSG_UCT_QueryUDataInd, state, uid);
        return 0;
    }

    private int gDataCount = 0;

    @Override
    public int UCT_UctGDataInd() {
        gDataCount++;
        Log.i("UctLib", " UCT_UctGDataInd calltimes = " + gDataCount);
        // As in UCT_QueryGDataInd, the organisation reload runs before posting; because bMoveOld
        // is true, several indications queued together reach the stub once.
        dataMgr.loadOrganizeFormUct();
        sendMsg(true, MSG_UCT_UctGDataInd);
        return 0;
    }

    @Override
    public int UCT_VideoDownStatus(int status, String msg) {
        sendMsg(true, MSG_UCT_VideoDownStatus, status, msg);
        return 0;
    }

    @Override
    public int UCT_VideoUpInd(String pcCalling) {
        sendMsg(true, MSG_UCT_VideoUpInd, 0, pcCalling);
        return 0;
    }

    @Override
    public int UCT_VideoDownInd(String pcTelno, String to) {
        sendMsg(true, MSG_UCT_VideoDownInd, 0, pcTelno, to);
        return 0;
    }

    @Override
    public int UCT_VideoUpStatus(int status, String msg) {
        sendMsg(true, MSG_UCT_VideoUpStatus, status, msg);
        return 0;
    }

    @Override
    public int UCT_SCallMtInterceptionInd(int type, String pcCalling, String name) {
        sendMsg(true, MSG_UCT_SCallMtInterceptionInd, type, pcCalling, name);
        return 0;
    }

    @Override
    public int UCT_LocalRingReq(int ucAnnIds) {
        sendMsg(true, MSG_UCT_LocalRingReq, ucAnnIds);
        return 0;
    }

    @Override
    public int UCT_LocalRingStop() {
        sendMsg(true, MSG_UCT_LocalRingStop);
        return 0;
    }

    @Override
    public int UCT_Printf(String msg) {
        sendMsg(false, MSG_UCT_Printf, 0, msg);
        return 0;
    }

    @Override
    public int UCT_COOM_Notify(int eCoomType, int iResult, int eHandleResult, int occasion,
                               String pcCallObject, String pcCoomInfo, String pcAddObjectID) {
        // Passes false so no queued notification is dropped, and every COOM event reaches the stub
        // in arrival order.
        sendMsg(false, MSG_UCT_COOM_Notify, eCoomType, iResult, eHandleResult, occasion,
                pcCallObject, pcCoomInfo, pcAddObjectID);
        return 0;
    }

    @Override
    public int UCT_ModifyPwdCfm(int eCfmResult) {
        sendMsg(true, MSG_UCT_ModifyPwdCfm, eCfmResult);
        return 0;
    }

    @Override
    public void onBluetoothHeadsetStatusChanged(boolean connected) {
        sendMsg(true, MSG_UCT_BluetoothHeadSet_Connected_changed, connected ? 1 : 0);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops any still-queued location so only the newest fix is delivered; the same Location
        // reference is handed over in obj.
        handler.removeMessages(MSG_UCT_LOCATION_changed);
        Message msg = handler.obtainMessage(MSG_UCT_LOCATION_changed, location);
        handler.sendMessage(msg);
    }

    @Override
    public int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut,
                                int InfoOutLen) {
        // InfoOutLen rides in arg1, and the strings and byte array go through sendMsg1.
        sendMsg1(true, MSG_UCT_PhoneState, InfoOutLen, pcDstId, pcSrcId, pcInfoIn, pcInfoOut);
        return 0;
    }

    @Override
    public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
        return 0;
    }

    @Override
    public int UCT_CloseVideoUP() {
        return 0;
    }

    @Override
    public void onUCTServiceConnected() {
        sendMsg(true, MSG_onUCTServiceConnected, 0);
    }

    @Override
    public void onUctServiceDisconnected() {
        sendMsg(true, MSG_onUctServiceDisconnected, 0);
    }

    @Override
    public int UCT_GetUctGrpDataFormIdx(int nResult, String cGid) {
        // bMoveOld is false, so results for different groups queued back to back are not collapsed
        // into one.
        sendMsg(false, MSG_UCT_GetUctGrpDataFormIdx, nResult, cGid);
        return 0;
    }

    /**
     * Package-private overload that records the subscription type for cGid only when nResult is 0,
     * then posts the same event as the two-argument callback; for a nonzero nResult nothing is
     * written to the data manager.
     */
    int UCT_GetUctGrpDataFormIdx(int nResult, int subType, String cGid) {
        if (nResult == 0) {
            dataMgr.updateGroupSubscript(cGid, subType);
        }
        return UCT_GetUctGrpDataFormIdx(nResult, cGid);
    }

    /**
     * 以此前缀开头的消息不入库
     */
    private static String start = "#6########";

    /**
     * Text that begins with the start prefix is neither stored nor forwarded, and the method
     * returns -1. Other text is stored through the data manager, whose last argument is true when
     * the destination differs from loginTel, and is then posted without collapsing so every
     * message reaches the stub. pucContent and pcDst must be non-null, since startsWith and equals
     * are called on them.
     */
    @Override
    public int UCT_ImDataInd(String pcSrc, String pcDst, String pucContent) {

        if (pucContent.startsWith(start)) {
            // 不需要转发到主线程
            return -1;
        }
        dataMgr.insertShortMsg(pcDst, pcSrc, pucContent, 1,
                !pcDst.equals(loginTel));
        sendMsg(false, MSG_UCT_ImDataInd, 0, pcSrc, pcDst, pucContent);
        return 0;
    }


    /**
     * Decodes Len bytes from offset as UTF-8; any failure is printed and yields an empty string,
     * so callers always get a non-null value.
     */
    private String toUtf8String(byte[] srcBuf, int offset, int Len) {
        String name = "";
        try {
            name = new String(srcBuf, offset, Len, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns baseDir/name when its canonical path stays inside baseDir. Otherwise, or when
     * canonicalisation throws, it falls back to baseDir plus only the last component of name:
     * "../a/b.jpg" resolves outside and becomes baseDir/b.jpg, while a last component of . or ..
     * is replaced by an empty name, which yields baseDir itself.
     */
    private File resolveInDir(File baseDir, String name) {
        File target = new File(baseDir, name);
        try {
            // The trailing separator makes a sibling directory such as uct_mms2 fail the prefix
            // test against uct_mms/.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String leaf = new File(name).getName();
        if (".".equals(leaf) || "..".equals(leaf)) {
            leaf = "";
        }
        return new File(baseDir, leaf);
    }

    /**
     * Copies bytes from offset up to, but not including, the first zero byte or the end of srcBuf
     * into dst starting at index 0, and returns how many were copied; an offset at or past the end
     * returns 0. dst must hold that many bytes, so callers size it to the whole source. For bytes
     * 'a','b',0 at offset 6 it returns 2, and callers advance to 6 + 2 + 1 = 9 to skip the
     * terminator.
     */
    private int readString(byte[] srcBuf, int offset, byte[] dst) {
        int retLen = 0;
        for (int i = offset; i < srcBuf.length; i++) {
            if (srcBuf[i] == 0) {
                break;
            }
            dst[retLen] = srcBuf[i];
            retLen++;
        }
        return retLen;
    }

    /**
     * Reads two bytes as an unsigned 16-bit value, big-endian when bNetSeq is true and
     * little-endian otherwise, or returns 0 if fewer than two bytes remain. Bytes 0x12, 0x34 give
     * 0x1234 with true and 0x3412 with false.
     */
    private int readShort(byte[] srcBuf, int offset, boolean bNetSeq) {
        int retValue = 0;
        if (offset + 1 < srcBuf.length) {
            if (bNetSeq) {
                retValue |= (srcBuf[offset] & 0xFF) << 8;
                retValue |= srcBuf[offset + 1] & 0xFF;
            } else {
                retValue |= (srcBuf[offset + 1] & 0xFF) << 8;
                retValue |= srcBuf[offset] & 0xFF;
            }
        }

        return retValue;
    }

    /**
     * Works like readShort but over four bytes, so with bNetSeq true the bytes 0x01,0x02,0x03,0x04
     * give 0x01020304. The result is a signed int, so a high byte of 0x80 or more yields a
     * negative number, and a buffer that is too short yields 0.
     */
    private int readInt(byte[] srcBuf, int offset, boolean bNetSeq) {
        int retValue = 0;
        if (offset + 3 < srcBuf.length) {
            if (bNetSeq) {
                retValue |= (srcBuf[offset] & 0xFF) << 24;
                retValue |= (srcBuf[offset + 1] & 0xFF) << 16;
                retValue |= (srcBuf[offset + 2] & 0xFF) << 8;
                retValue |= srcBuf[offset + 3] & 0xFF;
            } else {
                retValue |= (srcBuf[offset + 3] & 0xFF) << 24;
                retValue |= (srcBuf[offset + 2] & 0xFF) << 16;
                retValue |= (srcBuf[offset + 1] & 0xFF) << 8;
                retValue |= srcBuf[offset] & 0xFF;
            }
        }
        return retValue;
    }

    /**
     * Decodes a binary payload according to subType, then stores and forwards it. Every branch
     * that posts uses MSG_UCT_ImDataInd, so the stub receives these as ordinary text indications
     * carrying the decoded text. Unknown subtypes are ignored, and the method returns 0 in every
     * case.
     */
    public int UCT_ImDataColorInd(String pcSrc, String pcDst, int MsgId, int Flag, int subType,
                                  byte[] pucContent) {
        switch (subType) {
            // Plain text: the bytes up to the first zero are decoded as UTF-8. Text with the start
            // prefix is not stored but, unlike in UCT_ImDataInd, is still posted.
            case 0: {
                byte[] dest = new byte[pucContent.length];
                int Len = readString(pucContent, 0, dest);
                String strTmp = toUtf8String(dest, 0, Len);
                if (!strTmp.startsWith(start)) {
                    dataMgr.insertShortMsg(pcDst, pcSrc, strTmp, 1,
                            !pcDst.equals(loginTel));
                }

                sendMsg(false, MSG_UCT_ImDataInd, 0, pcSrc, pcDst, strTmp);
            }
            break;

            // Packed file message: a four-byte big-endian address and a two-byte little-endian
            // port, followed by zero-terminated username, password, path, file name and alias
            // strings. With a one-byte username, the fields start at offsets 0, 4 and 6, and the
            // password starts at 6 + 1 + 1 = 8.
            case 1: {
                ZShortMsgRecord.MMSInfo mmsTmp = new ZShortMsgRecord.MMSInfo();

                int index = 0;

                int FtpIP = readInt(pucContent, index, true);
                index += 4;

                // 端口为低字节在前
                int port = readShort(pucContent, index, false);
                index += 2;

                byte[] dest = new byte[pucContent.length];

                int UsernameLen = readString(pucContent, index, dest);
                String Username = toUtf8String(dest, 0, UsernameLen);
                index += UsernameLen + 1;

                int PasswordLen = readString(pucContent, index, dest);
                String Password = toUtf8String(dest, 0, PasswordLen);
                index += PasswordLen + 1;

                int PathLen = readString(pucContent, index, dest);
                String Path = toUtf8String(dest, 0, PathLen);
                index += PathLen + 1;

                int FilenameLen = readString(pucContent, index, dest);
                String Filename = toUtf8String(dest, 0, FilenameLen);
                index += FilenameLen + 1;

                int FilealiasLen = readString(pucContent, index, dest);
                String Filealias = toUtf8String(dest, 0, FilealiasLen);
                index += FilealiasLen + 1;

                // The remaining fields are optional: when the alias ends the buffer, nothing is
                // stored or posted. Otherwise one byte is consumed and the zero-terminated title
                // follows.
                if (index < pucContent.length) {
                    byte Mailfilename = pucContent[index];
                    index++;

                    int TitleLen = readString(pucContent, index, dest);
                    index += TitleLen + 1;
                    mmsTmp.title = toUtf8String(dest, 0, TitleLen);

                    // A zero packed address means the FTP host is taken from uctSvcIp instead of
                    // the packed value.
                    if (FtpIP != 0) {
                        mmsTmp.ftpPath = FtpUtils.toFtpPath(FtpIP, port, Username, Password, Path,
                                Filealias);
                    } else {
                        mmsTmp.ftpPath = FtpUtils.toFtpPath(uctSvcIp, port, Username, Password,
                                Path, Filealias);
                    }

                    // The local copy goes under uct_mms on external storage, and resolveInDir
                    // keeps the packed file name from resolving outside that directory.
                    File sdcardFile = Environment.getExternalStorageDirectory();
                    File localPathF1 = new File(sdcardFile, "uct_mms");
                    File localPathF2 = resolveInDir(localPathF1, Filename);
                    mmsTmp.localPath = localPathF2.getAbsolutePath();

                    // The final zero-terminated string becomes the message text, which is stored
                    // with the attachment details and posted to the stub.
                    int LengthLen = readString(pucContent, index, dest);
                    index += LengthLen + 1;
                    mmsTmp.info = toUtf8String(dest, 0, LengthLen);

                    dataMgr.insertShortMsg(pcDst, pcSrc, mmsTmp.info, 1,
                            !pcDst.equals(loginTel), mmsTmp, MsgId, Flag);

                    sendMsg(false, MSG_UCT_ImDataInd, 0, pcSrc, pcDst, mmsTmp.info);
                }
            }
            break;

            // Command message: a four-byte big-endian id and a four-byte big-endian send time,
            // followed by the zero-terminated organisation name and command text.
            case 0xF0: {
                ZShortMsgRecord.CMDInfo cmdTmp = new ZShortMsgRecord.CMDInfo();
                int index = 0;

                int CmdID = readInt(pucContent, index, true);
                cmdTmp.CmdID = CmdID + "";
                index += 4;

                // The time is multiplied by 1000 because DateFormat.format takes milliseconds; kk
                // in the pattern is Android's 1 to 24 hour field.
                long SendTime = readInt(pucContent, index, true) & 0xFFFFFFFF;
                SendTime *= 1000;
                index += 4;
                cmdTmp.SendTime = DateFormat.format("yyyy/MM/dd kk:mm", SendTime).toString();


                byte[] dest = new byte[pucContent.length];

                int OrgNameLen = readString(pucContent, index, dest);
                index += OrgNameLen + 1;
                cmdTmp.OrgName = toUtf8String(dest, 0, OrgNameLen);

                int CmdContentLen = readString(pucContent, index, dest);
                index += CmdContentLen + 1;
                cmdTmp.CmdContent = toUtf8String(dest, 0, CmdContentLen);

                // As with plain text, prefixed commands skip storage but are still posted.
                if (!cmdTmp.CmdContent.startsWith(start)) {
                    dataMgr.insertShortMsg(pcDst, pcSrc, cmdTmp.CmdContent, 1,
                            !pcDst.equals(loginTel), cmdTmp, MsgId, Flag);
                }
                sendMsg(false, MSG_UCT_ImDataInd, 0, pcSrc, pcDst, cmdTmp.CmdContent);
            }
            break;
            default:
                break;
        }

        return 0;
    }

    @Override
    public int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state,
                                           int allUser, int onlineUser) {
        return 0;
    }
}
