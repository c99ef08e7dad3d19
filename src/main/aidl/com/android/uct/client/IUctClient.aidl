package com.android.uct.client;

/** The callbacks that the service hands back to the app (UctClientStub implements them). */
interface IUctClient {
    int UCT_LoginCfm(int ucResult, String cTelno, long SrvTime);
    int UCT_ModifyPwdCfm(int result);
    int UCT_SCallMoCfm(String CalledTelno, String videoIp);
    int UCT_SCallMtInd(String caller, String called, int calltype, String mpIp, String callerName);
    int UCT_SCallMtInterceptionInd(int isEmergency, String CallingTelno, String callerName);
    int UCT_SCallRelInd(int usCause);
    int UCT_GCallMoCfm(int ret);
    int UCT_GCallMtInd(int usCause, int ucGRAP, String cGID, String cTalkingTelno);
    int UCT_GCallPressCfm(int ret);
    int UCT_GCallPressRelCfm(int ret);
    int UCT_GCallPressChagInd(int ucGroupStatus, String cTalkingTelno, String name);
    int UCT_GCallRelInd(int usCause, String cGID);
    int UCT_ImDataInd(String cTelno, String cGID, String content);
    int UCT_ImDataColorInd(String cGID, String cTelno, int subType, int stateFlag, int msgid, in byte[] content);
    int UCT_LocalRingReq(int ucAnnIds);
    int UCT_LocalRingStop();
    int UCT_Printf(String msg);
    int UCT_QueryGDataInd(String cGID, int iResult);
    int UCT_QueryUDataInd(String useId, int iResult);
    int UCT_UctGDataInd();
    int UCT_GetUctGrpDataFormIdx(int result, int subType, String idx);
    int UCT_COOM_Notify(int ctlId, int agroupId, int enable, int ibuffLen, String pcGid, String pcFrom, String ErrMsg);
    int UCT_PhoneComment(String UserNo, String DeviceNo, in byte[] buf, String Domain, int Port);
    int UCT_PhoneVideoDownCfm(int result, String playurl);
    int UCT_PhoneVideoUpInd(String playuser, String uploadurl);
    int UCT_PhoneVideoUpCfm(int result, String uploadurl);
    int UCT_PhoneVideoDownInd(String playuser, String playurl, String to);
    int UCT_VideoUpStatus(int ucType, String playurl);
}
