/*
 * Relays call, group, message, login and video events from the service layer to an IUctClient peer
 * across a remote interface. Most methods replace null strings with empty ones, forward the call
 * to impl, and return impl's result, or -1 when a RemoteException is caught and printed. The
 * byte[] overloads first decode a zero-terminated UTF-8 name or text with byteUtf8ToString and
 * then delegate to the String overloads. Login, password-change and door-message callbacks also
 * close the matching operation log in UCTCurrentStatus before forwarding. UCT_READ_INT_CFG answers
 * integer configuration queries from the current config copy.
 */
package com.android.uct.service;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.uct.IUCTCallback;
import com.android.uct.UCTConfig;
import com.android.uct.client.IUctClient;
import com.android.uct.util.UCTUtils;

import java.io.UnsupportedEncodingException;

public final class UCTSvcCallbackWrap implements IUCTCallback {
	private final String TAG = "UCTSvcCallbackWrap";
	/**
	 * Receiver of every forwarded callback; set once in the constructor.
	 */
	private IUctClient impl;
	/**
	 * Used only to look up the local IP address in UCT_READ_INT_CFG.
	 */
	private Context context;

	UCTSvcCallbackWrap(IUctClient _impl, Context context) {
		impl = _impl;
		this.context = context;
	}

	@Override
	public int UCT_GCallMoCfm(int ret) {
		int re = -1;
		try {
			re = this.impl.UCT_GCallMoCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_GCallMtInd(int usCause, int ucGRAP, String cGID,
			String cTalkingTelno) {
		int re = -1;
		try {
			// Null strings become "" before the remote call, so the peer never receives null for
			// these arguments.
			if (cGID == null) {
				cGID = "";
			}
			if (cTalkingTelno == null) {
				cTalkingTelno = "";
			}

			re = this.impl.UCT_GCallMtInd(usCause, ucGRAP, cGID, cTalkingTelno);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_GCallMtInd(int usCause, int ucGRAP, String cGID, String cTalkingTelno,
			String talkingName) {
		int re = -1;
		try {
			if (cGID == null) {
				cGID = "";
			}
			if (cTalkingTelno == null) {
				cTalkingTelno = "";
			}

			re = this.impl.UCT_GCallMtInd(usCause, ucGRAP, cGID, cTalkingTelno);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_GCallMtInd(int usCause, int ucGRAP, String cGID,
			String cTalkingTelno, byte[] talking_user_name) {
		int re = -1;

		// Names are cut to at most 64 bytes, with "..." replacing the tail when the limit is
		// reached.
		String name = UCTSvcCallbackWrap.byteUtf8ToString(talking_user_name,
				64, true);
		re = UCT_GCallMtInd(usCause, ucGRAP, cGID, cTalkingTelno, name);

		return re;
	}

	@Override
	public int UCT_GCallPressCfm(int ret) {
		int re = -1;
		try {
			re = this.impl.UCT_GCallPressCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_GCallPressChagInd(int ucGroupStatus, String cTalkingTelno,
			byte[] talking_user_name) {

		String name = UCTSvcCallbackWrap.byteUtf8ToString(talking_user_name,
				64, true);
		// Delegates to the String overload, which does the null handling and forwarding.
		return this.UCT_GCallPressChagInd(ucGroupStatus, cTalkingTelno, name);
	}

	@Override
	public int UCT_GCallPressChagInd(int ucGroupStatus, String cTalkingTelno, String name) {
		int re = -1;
		try {
			if (cTalkingTelno == null) {
				cTalkingTelno = "";
			}
			re = this.impl.UCT_GCallPressChagInd(ucGroupStatus, cTalkingTelno, name);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_GCallPressChagInd(int ucGroupStatus, String cTalkingTelno) {
		// With no name supplied, "" is forwarded as the talker's name.
		return this.UCT_GCallPressChagInd(ucGroupStatus, cTalkingTelno, "");
	}

	@Override
	public int UCT_GCallPressRelCfm(int ret) {
		int re = -1;
		try {
			re = this.impl.UCT_GCallPressRelCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_GCallRelInd(int usCause, String cGID) {
		int re = -1;
		try {
			if (cGID == null) {
				cGID = "";
			}
			re = this.impl.UCT_GCallRelInd(usCause, cGID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 计算byte字符串的长度（到第一个0字节为止）
	 */
	private static int _countStrLen(final byte[] bytes) {
		// Scans up to the first zero byte; len always equals i inside the loop, so the result is
		// the index of the first zero, or bytes.length if none. Example: {0x41, 0x42, 0, 0x43}
		// gives 2.
		int len = 0;
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				return i;
			}
			len = len + 1;
		}
		return len;
	}

	/**
	 * bytes数组转成string
	 * 
	 * @param bytes
	 *            byte数组
	 * @param MaxLen
	 *            最大的字节数
	 * @param bAppend
	 *            是否需要在字符串后面加...
	 * @return
	 */
	public static String byteUtf8ToString(final byte[] bytes, int MaxLen,
			boolean bAppend) {
		// Null or empty input yields "", and so does an encoding failure.
		String re = "";
		if (bytes != null && bytes.length >= 1) {
			try {
				// 此处直接获取真实长度
				int countLen = _countStrLen(bytes);
				if (countLen > MaxLen) {// 数据长度大于MaxLen的只转换前MaxLen个字节
					countLen = MaxLen;
				}
				// utf-8编码
				re = new String(bytes, 0, countLen, "UTF-8");

				// Only input shorter than MaxLen comes back unchanged. Example: "abc\0" with
				// MaxLen 64 gives countLen 3 and returns "abc".
				if (countLen < MaxLen) {
					return re;// 读取的数据小于MaxLen直接返回即可不需要特殊处理
				}
				// bytes数据达到MaxLen时截取位置可能落在字符中间，需要特殊处理防止乱码
				while (true) {
					if (bAppend) {
						if (re.length() - 3 > 0) {
							// 删除最后三个字符，最后加...
							re = re.substring(0, re.length() - 3);
							re += "...";
							break;
						}
					} else {
						if (re.length() - 1 > 0) {
							return re.substring(0, re.length() - 1);// 删除最后的一个字符
						}
					}
					// With bAppend set and a decoded string of 3 chars or fewer, nothing is
					// trimmed and the string is returned whole.
					break;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * 消息帖子
	 */
	public int UCT_ImDataColorInd(String cGID, String cTelno, int subType,
			int stateFlag, int msgid, byte content[], int content_len) {
		int re = -1;
		try {
			// UMS 消息颜色通知回执
			UctSvcApi.ImDataColorAck(cGID, subType, stateFlag, msgid, 0);

			re = impl.UCT_ImDataColorInd(cGID, cTelno, subType, stateFlag,
					msgid, content);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 收到im消息
	 */
	public int UCT_ImDataInd(String cTelno, String cGID, byte[] content) {
		// Decodes at most 900 bytes. When truncated, the last character is dropped with no "..."
		// added.
		String imStr = byteUtf8ToString(content, 900, false);

		return UCT_ImDataInd(cTelno, cGID, imStr);
	}

	@Override
	public int UCT_ImDataInd(String cTelno, String cGID, String content) {
		int re = -1;
		try {
			if (cTelno == null) {
				cTelno = "";
			}
			if (cGID == null) {
				cGID = "";
			}
			if (content == null) {
				content = "";
			}
			re = this.impl.UCT_ImDataInd(cTelno, cGID, content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_LocalRingReq(int ucAnnIds) {
		int re = -1;
		try {
			re = this.impl.UCT_LocalRingReq(ucAnnIds);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_LocalRingStop() {
		int re = -1;
		try {

			re = this.impl.UCT_LocalRingStop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_LoginCfm(int ucResult, String cTelno) {
		// With no server time given, the local clock is passed in its place.
		return this.UCT_LoginCfm(ucResult, cTelno, System.currentTimeMillis());
	}

	@Override
	public int UCT_LoginCfm(int ucResult, String cTelno, long SrvTime) {
		// Starts at 0 rather than -1, so a RemoteException makes this method return 0.
		int re = 0;
		try {
			if (cTelno == null) {
				cTelno = "";
			}

			if (ucResult == 0) {// 登录成功
				// The login number is recorded only on ucResult 0, before the result code is
				// translated.
				UCTCurrentStatus.getInstance().setLoginTel(cTelno);
			}
			int opLog_retcode = 0;
			// Translates the raw result into the code used for both the operation log and the
			// client. Codes 2 and 3 both become 2014, and 7 and 10 both become 20002; unlisted
			// values pass through unchanged. Example: ucResult 1 becomes 2003.
			switch (ucResult) {
			case 0:
				opLog_retcode = 0;
				break;
			case 1:
				opLog_retcode = 2003;
				break;
			case 2:
				opLog_retcode = 2014;
				break;
			case 3:
				opLog_retcode = 2014;
				break;
			case 4:
				opLog_retcode = 2015;
				break;
			case 5:
				opLog_retcode = 2016;
				break;
			case 6:
				opLog_retcode = 2017;
				break;
			case 7:
				opLog_retcode = 20002;
				break;
			case 8:
				opLog_retcode = 2018;
				break;
			case 9:
				opLog_retcode = 2019;
				break;
			case 10:
				opLog_retcode = 20002;
				break;
			case 200:
				opLog_retcode = 2020;
				break;
			case 50:
				opLog_retcode = 2011;
				break;
			case 16:
				opLog_retcode = 2012;
				break;
			case 17:
				opLog_retcode = 2013;
				break;
			default:
				opLog_retcode = ucResult;
			}

			UCTCurrentStatus.getOpLog().endLog(
					UCTCurrentStatus.getOpLogSession().opId_login,
					opLog_retcode);

			// The session counts as logged in only when the result is 0 and the number is
			// non-empty.
			if (!TextUtils.isEmpty(cTelno) && ucResult == 0) {
				UCTCurrentStatus.getOpLogSession().is_login = true;
			}
			// The client receives the translated code, not the raw ucResult.
			re = this.impl.UCT_LoginCfm(opLog_retcode, cTelno, SrvTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_Printf(String msg) {
		int re = -1;
		try {
			if (msg == null) {
				msg = "";
			}
			re = this.impl.UCT_Printf(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_QueryGDataInd(String cGID, int iResult) {
		int re = -1;
		try {
			if (cGID == null) {
				cGID = "";
			}
			re = this.impl.UCT_QueryGDataInd(cGID, iResult);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_QueryUDataInd(String useId, int iResult) {
		int re = -1;
		try {
			if (useId == null) {
				useId = "";
			}
			re = this.impl.UCT_QueryUDataInd(useId, iResult);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_SCallMoCfm(String CalledTelno) {
		// With no video address supplied, "" is forwarded.
		return this.UCT_SCallMoCfm(CalledTelno, "");
	}

	@Override
	public int UCT_SCallMoCfm(String CalledTelno, String videoIp) {
		int re = -1;
		try {
			if (CalledTelno == null) {
				CalledTelno = "";
			}
			if (videoIp == null) {
				videoIp = "";
			}
			re = this.impl.UCT_SCallMoCfm(CalledTelno, videoIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_SCallMtInd(String cCallingTelno) {
		int re = -1;
		try {
			if (cCallingTelno == null) {
				cCallingTelno = "";
			}
			// The calling number is sent as both caller and called, with call type 0 and empty
			// address and name.
			re = this.impl.UCT_SCallMtInd(cCallingTelno, cCallingTelno, 0, "",
					"");
		} catch (RemoteException E) {

			E.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_SCallMtInd(String caller, String called, int calltype,
			String mpIp, String callerName) {
		int re = -1;
		try {

			// An empty side is filled from the other, so a missing caller takes the called number.
			// Example: caller null and called "100" give "100" for both. If both are empty, the
			// null checks below turn them into "".
			if (TextUtils.isEmpty(caller))
				caller = called;
			if (TextUtils.isEmpty(called))
				called = caller;

			if (called == null) {
				called = "";
			}
			if (caller == null) {
				caller = "";
			}

			if (mpIp == null) {
				mpIp = "";
			}

			if (callerName == null) {
				callerName = "";
			}

			re = this.impl.UCT_SCallMtInd(caller, called, calltype, mpIp,
					callerName);
		} catch (RemoteException E) {
			E.printStackTrace();
		}
		return re;
	}

	public int UCT_SCallMtInd(String caller, String called, int calltype,
			String mpIp, byte[] callerName) {
		String name = UCTSvcCallbackWrap.byteUtf8ToString(callerName, 64, true);
		// The forwarded result is discarded, so this overload returns 0 even when forwarding
		// fails.
		UCT_SCallMtInd(caller, called, calltype, mpIp, name);

		return 0;
	}

	public int UCT_SCallMtInterceptionInd(int isEmergency,
			String CallingTelno, byte[] CallerName) {
		String name = UCTSvcCallbackWrap.byteUtf8ToString(CallerName, 64,
				true);
		return UCT_SCallMtInterceptionInd(isEmergency, CallingTelno, name);
	}

	@Override
	public int UCT_SCallMtInterceptionInd(int isEmergency,
			String CallingTelno, String callerName) {
		int re = -1;
		try {
			if (CallingTelno == null) {
				CallingTelno = "";
			}
			if (callerName == null) {
				callerName = "";
			}

			re = this.impl.UCT_SCallMtInterceptionInd(isEmergency, CallingTelno,
					callerName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int UCT_SCallMtInterceptionInd(int isPubMso, String CallingTelno) {
		// Forwards "" as the caller name.
		return this.UCT_SCallMtInterceptionInd(isPubMso, CallingTelno, "");
	}

	@Override
	public int UCT_SCallRelInd(int usCause) {
		int re = -1;
		try {
			re = this.impl.UCT_SCallRelInd(usCause);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public int UCT_UctGDataInd() {
		int re = -1;
		try {
			re = this.impl.UCT_UctGDataInd();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 可视对讲服务侧请求播放
	 */
	int UCT_PhoneVideoDownCfm(int result, String playurl) {
		int ret = -1;
		try {

			if (playurl == null) {
				playurl = "";
			}
			ret = impl.UCT_PhoneVideoDownCfm(result, playurl);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	int UCT_PhoneVideoUpInd(String playuser, String uploadurl) {
		int ret = -1;
		try {

			if (playuser == null) {
				playuser = "";
			}

			if (uploadurl == null) {
				uploadurl = "";
			}
			ret = impl.UCT_PhoneVideoUpInd(playuser, uploadurl);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	int UCT_PhoneVideoUpCfm(int result, String uploadurl) {
		int ret = -1;
		try {

			if (uploadurl == null) {
				uploadurl = "";
			}
			ret = impl.UCT_PhoneVideoUpCfm(result, uploadurl);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	int UCT_PhoneVideoDownInd(String playuser, String playurl) {
		int ret = -1;
		try {
			if (playuser == null) {
				playuser = "";
			}

			if (playurl == null) {
				playurl = "";
			}
			// This overload forwards null as the third argument, unlike the three-argument
			// overload, which sends "".
			ret = impl.UCT_PhoneVideoDownInd(playuser, playurl, null);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	int UCT_PhoneVideoDownInd(String playuser, String playurl, String to) {
		int ret = -1;
		try {
			if (playuser == null) {
				playuser = "";
			}

			if (playurl == null) {
				playurl = "";
			}
			if (to == null) {
				to = "";
			}
			ret = impl.UCT_PhoneVideoDownInd(playuser, playurl, to);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int UCT_VideoDownInd(String playuser, String playurl) {
		// These video and group-state callbacks return 0 without notifying the client.
		return 0;
	}

	@Override
	public int UCT_VideoDownStatus(int ucType, String playuser) {
		return 0;
	}

	@Override
	public int UCT_VideoUpInd(String playurl) {
		return 0;
	}

	@Override
	public int UCT_VideoUpStatus(int ucType, String playurl) {
		return 0;
	}

	@Override
	public int UCT_CloseVideoUP() {
		return 0;
	}

	@Override
	public int UCT_GroupOnLineStateChanged(int result, String ucTelno,
			String pcGroupName, int ucType, int ucAllUserCnt,
			int ucOnlineUserCnt) {
		return 0;
	}

	/**
	 * 查询群组数据回调
	 */
	@Override
	public int UCT_GetUctGrpDataFormIdx(int result, String idx) {
		int re = -1;
		try {
			// Forwards sub type 0. idx is passed as given, including null.
			re = impl.UCT_GetUctGrpDataFormIdx(result, 0, idx);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 查询群组数据回调
	 */
	public int UCT_GetUctGrpDataFormIdx(int Result, int subType, String idx) {
		int re = -1;
		try {

			re = impl.UCT_GetUctGrpDataFormIdx(Result, subType, idx);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return re;
	}

	public int UCT_PhoneVideoMonitorInd(String playuser, String playurl) {
		return 0;
	}

	/**
	 * 评论
	 */
	@Override
	public int UCT_PhoneComment(String UserNo, String DeviceNo, byte[] buf,
			String Domain, int Port) {
		int ret = -1;
		try {

			ret = impl.UCT_PhoneComment(UserNo, DeviceNo, buf, Domain, Port);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onBluetoothHeadsetStatusChanged(boolean isScoAvailableOffCall) {
	}

	@Override
	public int UCT_CfgVideoUp(int Width, int Height, int FrameRate,
			int BitRate) {
		return 0;
	}
	
	
	/**
	 * Returns -1 for an unknown type or when no config copy is available.
	 */
	int UCT_READ_INT_CFG(int type){
		int reint = -1;
		
		//UCT_INT_CFG
		 final  int UCT_INT_CFG_iSysRunType = 1;
		 final  int UCT_INT_CFG_iSysNatTime = 2;
		 final  int UCT_INT_CFG_iSysPriModel = 3;
		 final  int UCT_INT_CFG_iSysNatModel = 4;
		 final  int UCT_INT_CFG_ucCodecCode = 5;
		 final  int UCT_INT_CFG_iPkgTime = 6;
		 final  int UCT_INT_CFG_iEcho = 7;
		 final  int UCT_INT_CFG_ucCodecCode_2 = 8;
		 //扩展属性
		 final  int UCT_INT_CFG_VoiceEngine_Mic_BufSize = 9;
		 final  int UCT_INT_CFG_VoiceEngine_Speak_BufSize = 10;
		 final  int UCT_INT_CFG_is_auto_keep_alives = 11;     //用来表示自动管理心跳功能的启用（0，表示关闭；1，启用）
		 final  int UCT_INT_CFG_IS_SURPORT_VIDEO_CALL = 12;     //是否支持视频通话

		 final  int UCT_INT_CFG_IS_SURPORT_SubscribeGrpInfo = 13;     //是否支持群组状态通知订阅
		 final  int UCT_INT_CFG_LOCAL_IP = 1000;  // 读取服务层日常使用的ip地址 get local ip
		 final  int UCT_INT_CFG_ENABLE_LOG = 1001;  // 1 表示打印日志

		// The local IP is handled before the config lookup, so it is answered even when no config
		// copy exists.
		if (type==UCT_INT_CFG_LOCAL_IP){
			reint = UCTUtils.getLocalIp(context);
			return reint;
		}
		
		UCTConfig uctcfg = UCTCurrentStatus.getInstance().getCfgCpy() ;
		if (uctcfg==null){
			return reint;
		}
		
		switch(type){
			case UCT_INT_CFG_iSysRunType: reint = uctcfg.uct_iSysRunType;break;
			case UCT_INT_CFG_iSysNatTime: reint = uctcfg.uct_iSysNatTime;break;
			case UCT_INT_CFG_iSysPriModel: reint = uctcfg.uct_iSysPriModel;break;
			case UCT_INT_CFG_iSysNatModel: reint = uctcfg.uct_iSysNatModel;break;
			case UCT_INT_CFG_ucCodecCode: reint = uctcfg.uct_ucCodecCode;break;
			case UCT_INT_CFG_iPkgTime: reint = uctcfg.uct_iPkgTime;break;
			case UCT_INT_CFG_iEcho: reint = uctcfg.uct_echo;break;
			case UCT_INT_CFG_ucCodecCode_2: reint = uctcfg.uct_ucCodecCode_2;break;
			//扩展属性
			case UCT_INT_CFG_VoiceEngine_Mic_BufSize: reint = uctcfg.VE_mic_BufSize;break; 
			case UCT_INT_CFG_VoiceEngine_Speak_BufSize: reint = uctcfg.VE_speak_BufSize;break; 
			case UCT_INT_CFG_is_auto_keep_alives: 
				// Inverted flag: a wake interval of 0 reports 1, and any other interval reports 0.
				reint = (uctcfg.device_wake_interval==0) ? 1 :0;
				break; 
			case UCT_INT_CFG_IS_SURPORT_VIDEO_CALL: reint = uctcfg.isSurportVideoCall;break; 
			case UCT_INT_CFG_IS_SURPORT_SubscribeGrpInfo: reint = uctcfg.isSurportSubscribeGrpInfo;break; 
			case UCT_INT_CFG_ENABLE_LOG : reint = uctcfg.Enable_Uct_Log;break;  
			

		}
		
		return reint;
	}


	@Override
	public int UCT_COOM_Notify(int ctlId, int agroupId, int enable,
			int ibuffLen, String pcGid, String pcFrom, String ErrMsg) {
		try {
			switch (ctlId) {
			// ctlId 2001 closes the door operation log with result 0 before the notification is
			// forwarded. Other ids only forward.
			case 2001: {// 开门消息
				UCTCurrentStatus.getOpLog().endLog(
						UCTCurrentStatus.getOpLogSession().opid_open_lock, 0);
			}
				break;
			default:
				break;
			}

			if (pcGid == null) {
				pcGid = "";
			}

			if (pcFrom == null) {
				pcFrom = "";
			}

			if (ErrMsg == null) {
				ErrMsg = "";
			}
			return this.impl.UCT_COOM_Notify(ctlId, agroupId, enable, ibuffLen,
					pcGid, pcFrom, ErrMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return -1;

	}

	/**
	 * 修改密码回调
	 */
	@Override
	public int UCT_ModifyPwdCfm(int result) {
		int re = -1;
		try {
			int errno = 0;
			// Results 1 to 3 map to 2003 to 2005, and other values pass through. The same code is
			// logged and then forwarded.
			switch (result) {
			case 1:
				errno = 2003;
				break;
			case 2:
				errno = 2004;
				break;
			case 3:
				errno = 2005;
				break;
			default:
				errno = result;
			}
			UCTCurrentStatus.getOpLog().endLog(
					UCTCurrentStatus.getOpLogSession().opid_modify_pwd, errno);
			re = impl.UCT_ModifyPwdCfm(errno);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		return re;
	}
}
