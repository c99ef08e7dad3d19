package com.android.uct.service;

import android.app.Notification;
import com.android.uct.GRP_INFO;
import com.android.uct.UCTConfig;
import com.android.uct.USER_INFO;
import com.android.uct.client.IUctClient;

/** The push-to-talk service that UctServiceStub implements and UctApi calls. */
interface IUctService {
    int do_UCTStart(IUctClient cb, in UCTConfig cfg);
    int do_UCTEnd();
    int do_UCTLoginReq(String chDn, String pwd, String ip, int type, int timeout);
    int do_UCTLogOut();
    int net_do_UCTLogOut();
    int do_UCTSCallMoReq(String pcCalled, int isVideoCall);
    int do_UCTSCallMtRsp();
    int do_UCTSCallRelReq(int usCause);
    int do_UCTSetVolume(int uiVolume);
    int do_UCTSetSpeakerOn(boolean bSpeaker);
    int do_SetVioceDevice(int PlayDevice);
    int do_UCTImDataReq(int DnTpye, String pcDst, String pucContent);
    int do_UCTImDataColorReq(int iDnType, String peerDn, int iFlagId, int subType, in byte[] content, int iLen);
    int do_ImDataColorAck(String pcDst, int msgid, int flagid, int subtype, int CfmType);
    int do_UCTGCallMoReq(String pcCalled);
    int do_UCTGCallPressReq();
    int do_UCTGCallPressRelReq();
    int do_UCTGCallRelReq(int ret, String gid);
    String do_UCTGcallQueryTalking();
    int do_UCTQueryGList(String cGid, out List<GRP_INFO> grpList);
    int do_UCTQueryUList(String cGid, out List<USER_INFO> usrList);
    int do_QuerySubscibeUList(String dn, out List<USER_INFO> usrList);
    int do_QueryGListFormIdx(String dn);
    int do_CancelQueryGListFormIdx();
    String do_UCTDisplayVer();
    int do_PhoneVideoDownReq(String tel);
    int do_PhoneVideoUpReq(int DnType, String pcCallView);
    int do_PhoneVideoUpRsp(String pcCalling, int iAccept);
    int do_PhoneVideoDownRsp(String pcCalling, int iAccept, String to);
    int do_UCTCOMMReq(int type, int arg1, int arg2, int arg3, String str1, String str2, String str3);
    int do_UCTModifyPwdReq(String newPwd, String oldPwd, int timeout);
    int do_writeLog(String msg);
    int do_change_config(in UCTConfig config);
    int do_beginOpLog(String opname);
    int do_endOpLog(int logId, String err);
    void do_cancelLog(int logId);
    int do_UCTGetPlayData(out byte[] buffer, int len, int bForce);
    int do_UCTPutMicData(in byte[] buffer, int len, int delayMs);
    int do_setMicGain(int gain);
    int do_setSpeakerGain(int gain);
    int do_setVEBufSize(int micBuf, int playBuf);
    int do_startForeground(int id, in Notification notification);
    int do_setPhoneComment(String pcDstId, String pcSrcId, String pcInfoIn, String pcInfoOut, int InfoOutLen);
    int UctCommMsgUp(int len, in byte[] data, String to);
}
