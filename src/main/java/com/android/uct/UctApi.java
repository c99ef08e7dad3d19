/*
 * Static entry point that binds an app to the call service and forwards most operations to it.
 * do_UCTInit creates the data model and network helper. do_UCTStart then creates the single
 * UCTClient, hands it the shared listenerStub and binds the service. Each do_ method fetches the
 * service interface through SvcStub and forwards its arguments. It returns -1, "" or null when
 * there is no client, no service or a RemoteException. Video calls go to the UCTVideoMgr singleton
 * with the last stored config. Successful call and message requests also update
 * listenerStub.historyHelp or the data model. do_UCTEnd stops video, ends the service, unbinds and
 * clears the client.
 */
package com.android.uct;

import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.gps.GPSLocactionGetter;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;
import com.android.uct.bluetooth.BluetoothSendATThread;
import com.android.uct.client.UCTClient;
import com.android.uct.client.UCTListenerStub;
import com.android.uct.client.UCTVideoMgr;
import com.android.uct.client.VideoClientApi;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZShortMsgRecord;
import com.android.uct.service.IUctService;
import com.android.uct.util.SystemModifyUtils;
import com.android.uct.util.UCTNetwrokHelp;
import com.android.uct.util.UCTUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;

public final class UctApi {
    public static final String LOG_TAG = "UctLib";
    /**
     * User-data key read at start: a stored "0" or no entry disables the log flag, and any other
     * value enables it.
     */
    public static final String LIB_EnableUctLog = "UctApi.enableUctLog";
	/**
	 * User-data key written by the five-argument setGpsCfg and read back by do_UCTStart into
	 * cfg.GpsSwitch.
	 */
	public static final String LIB_CFG_GPS_GpsSwitch = "UctApi.GpsSwitch";
	/**
	 * User-data key for the clamped GPS report interval, which do_UCTStart parses into cfg.GpsTime
	 * with a default of "30".
	 */
	public static final String LIB_CFG_GPS_GpsTime = "UctApi.GpsTime_3";
	private static final String TAG = "UctApi";
	/**
	 * Set true both here and in the static block, and no shown method changes it, so
	 * isSuportSpeakerSwitch always reports true.
	 */
	private static boolean isSuportSpeakerSwitch = true;
	/**
	 * Created only on the first start whose config has isDisplaySubGroup non-zero; while set,
	 * do_QueryGListFormIdx queues through it instead of querying the service.
	 */
	private static SubgroupOper mOper;
	/**
	 * True when Build.MODEL equals one of five fixed model strings, compared without regard to
	 * case.
	 */
	public static boolean isXiguDevice(){
		if (Build.MODEL.equalsIgnoreCase("6300A") ||Build.MODEL.equalsIgnoreCase("TC4_DVT")
				||Build.MODEL.equalsIgnoreCase("PTM9100")||Build.MODEL.equalsIgnoreCase("PTM9100S")||
				Build.MODEL.equalsIgnoreCase("ME1611")) {
			return true;
		}
		return false;
	}

	
	/**
	 * Created eagerly, so listeners can be registered before do_UCTStart; the same instance is
	 * passed to each UCTClient that start creates.
	 */
	private static UCTListenerStub listenerStub = new UCTListenerStub();
	/**
	 * Null until do_UCTStart or do_UCTStartAndLogin and again after do_UCTEnd; while null, SvcStub
	 * yields null and forwarding calls fail with -1, "" or null.
	 */
	private static UCTClient client = null;
	/**
	 * Assigned by do_UCTInit and again on first start; putUserData, getUserData, getNamebyTelphone
	 * and the post-send inserts use it without a null check.
	 */
	private static UctDataModelMgr uctDataModelMgr = null;
	/**
	 * Assigned only by do_UCTInit; login passes it the server address, and do_UCTEnd disposes it.
	 */
	private static UCTNetwrokHelp uctNetworkHelp = null;
	private static SystemModifyUtils sysModifyUtils = new SystemModifyUtils();
	static {
		isSuportSpeakerSwitch = true;
	}
	
	/**
	 * Last speaker state sent to the service: -1 means none yet, so the first do_UCTSetSpeakerOn
	 * call is always forwarded; 1 is on and 0 is off.
	 */
	private static int mIsSpeakOn = -1;
	/**
	 * Config from the latest start or do_ChangeCfg call, passed to every video start so they use
	 * the current settings.
	 */
	private static UCTConfig mUctcfg  = null;
	public static UCTClient getUCTClient(){
		return client;
	}

    public static SystemModifyUtils getSysModifyUtils() {
		return sysModifyUtils;
	}
    public static boolean isSuportSpeakerSwitch() {
		return isSuportSpeakerSwitch;
	}
	public static UctDataModelMgr getDataMgr() {
		return uctDataModelMgr;
	}
	
	/**
	 * Null before start; after that, whatever the client last recorded.
	 */
	public static GPSLocactionGetter.GPSInfo getGpsInfo(){
		return (client!=null)?client.getLastGpsInfo():null;
	}
	


	/**
	 * Registration only touches listenerStub, so it works before start and survives a stop and
	 * restart.
	 */
	public static void addUCTServiceStatusListener(
			IUCTServiceStatusListener listener) {
		listenerStub.addUCTServiceStatusListener(listener);
	}

	public static void removeUCTServiceStatusListener(
			IUCTServiceStatusListener listener) {
		listenerStub.removeUCTServiceStatusListener(listener);
	}
	
	

	public static void addBaseCallListener(IUCTBaseCallListener listener) {
		Log.i(TAG,"addBaseCallListener");
		listenerStub.addBaseCallListener(listener);
	}

	public static void addDataChangedListener(IUCTDataChangedListener listener) {
		listenerStub.addDataChangedListener(listener);
	}

	public static void addGroupCallListener(IUCTGroupCallListener listener) {
		listenerStub.addGroupCallListener(listener);
	}

	public static void addListener(IUCTCallback listener) {
		listenerStub.addListener(listener);
	}

	public static void addLoginListener(IUCTLoginListener listener) {
		listenerStub.addLoginListener(listener);
	}

	public static void addMonitorListener(IUCTMonitorListener listener) {
		listenerStub.addMonitorListener(listener);
	}

	public static void addOtherListener(IUCTOtherListener listener) {
		listenerStub.addOtherListener(listener);
	}

	public static void addShortMsgListener(IUCTShortMsgListener listener) {
		listenerStub.addShortMsgListener(listener);
	}

	public static void addVideoListener(IUCTVideoListener listener) {
		listenerStub.addVideoListener(listener);
	}


	public static void addDeviceStatusListener(IUCTDeviceStatusListener l) {
		listenerStub.addDeviceStatusListener(l);
	}

	public static void removeDeviceStatusListener(IUCTDeviceStatusListener l) {
		listenerStub.removeDeviceStatusListener(l);
	}


	public static void removeBaseCallListener(IUCTBaseCallListener listener) {

		listenerStub.removeBaseCallListener(listener);
		Log.i(TAG,"removeBaseCallListener");
	}

	public static void removeDataChangedListener(
			IUCTDataChangedListener listener) {
		listenerStub.removeDataChangedListener(listener);
	}

	public static void removeGroupCallListener(IUCTGroupCallListener listener) {
		listenerStub.removeGroupCallListener(listener);
	}

	public static void removeListener(IUCTCallback listener) {
		listenerStub.removeListener(listener);
	}

	public static void removeLoginListener(IUCTLoginListener listener) {
		listenerStub.removeLoginListener(listener);
	}

	public static void removeMonitorListener(IUCTMonitorListener listener) {
		listenerStub.removeMonitorListener(listener);
	}

	public static void removeOtherListener(IUCTOtherListener listener) {
		listenerStub.removeOtherListener(listener);
	}

	public static void removeShortMsgListener(IUCTShortMsgListener listener) {
		listenerStub.removeShortMsgListener(listener);
	}

	public static void removeVideoListener(IUCTVideoListener listener) {
		listenerStub.removeVideoListener(listener);
	}

	public static void addPhoneStateListener(IUCTPhoneStateListener listener) {
		listenerStub.addUCTPhoneStateListener(listener);
	}

	public static void removePhoneStateListener(
			IUCTPhoneStateListener listener) {
		listenerStub.removePhoneStateListener(listener);

	}




	/**
	 * Starts local downstream video for the caller before anything else. With an empty ipAddr the
	 * result comes from the service request; with an address it returns 0 without contacting the
	 * service. For example, caller "100" with ip "" returns the service's reply. A null or empty
	 * caller falls through to -1.
	 */
	public static int do_UCT_PhoneVideoDownReq(String caller, String ipAddr,
			SurfaceView videoView) {
		Log.i(TAG, "do_UCT_PhoneVideoDownReq tel:" + caller + " ip:" + ipAddr
				+ " view == null ? " + (videoView == null));
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			if(caller != null && caller.length() !=0){
				UCTVideoMgr.getInstance().startVideoDown(caller,ipAddr,mUctcfg,videoView);
				// without a direct address the request goes through the service
				if(TextUtils.isEmpty(ipAddr)){
					return svc.do_PhoneVideoDownReq(caller);
				}
				return 0;
			}
		} catch (RemoteException e) {
			return -1;
		}

		return -1;
	}

	/**
	 * Starts the camera upstream first, then asks the service, passing type 2 when the data model
	 * marks tel as a group and 1 otherwise. A delayed focus is scheduled whatever the service
	 * returns. Requires do_UCTInit, because uctDataModelMgr is dereferenced.
	 */
	public static int do_UCT_PhoneVideoUpReq(String tel, String ip,
			SurfaceView videoView) {
		Log.i(TAG, "do_UCT_PhoneVideoUpReq tel:" + tel + " ip:" + ip
				+ " view == null ? " + (videoView == null));
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			UCTVideoMgr.getInstance().startVideoUp(ip,mUctcfg,videoView);
			// 2 = group, 1 = single user
			int ret = svc.do_PhoneVideoUpReq(uctDataModelMgr.isGroup(tel)? 2 : 1,tel);
			delayCameraSetFocus();
			return ret;
		} catch (RemoteException e) {
			return -1;
		}
	}

	/**
	 * Sends the answer to the service first. Rendering starts only when iAccept is positive and a
	 * view is given, and that holds even if the service reply is non-zero; it uses an empty
	 * address. Otherwise the stored downstream address is cleared. A RemoteException falls through
	 * to -1.
	 */
	public static int do_UCT_PhoneVideoDownRsp(String caller, int iAccept,
			String ipAddr, SurfaceView videoView) {
		Log.i(TAG, "do_UCT_PhoneVideoDownRsp pcCalling:" + caller + " iAccept:"
				+ iAccept + " to:" + ipAddr + " view == null ? "
				+ (videoView == null));
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			int ret = svc.do_PhoneVideoDownRsp(caller, iAccept, ipAddr);
			if (iAccept > 0 && videoView != null) {
				UCTVideoMgr.getInstance().startVideoDown(caller, "", mUctcfg,	videoView);
			} else {
				UCTVideoMgr.getInstance().clear_videoDownIp();
			}
			return ret;
		} catch (RemoteException e) {
		}

		return -1;
	}

	/**
	 * Opens the camera only when the request was accepted, the service returned 0 and a view
	 * exists; a null address is passed. The delayed focus is scheduled in every case that reaches
	 * the service.
	 */
	public static int do_UCT_PhoneVideoUpRsp(String pcCalling, int iAccept,
			SurfaceView videoView) {
		Log.i(TAG, "do_UCT_PhoneVideoUpRsp pcCalling:" + pcCalling
				+ " iAccept:" + iAccept + " view == null ? "
				+ (videoView == null));
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			int ret = svc.do_PhoneVideoUpRsp(pcCalling, iAccept);
			if (iAccept > 0 && ret == 0 && videoView != null) {
				UCTVideoMgr.getInstance().startVideoUp(null, mUctcfg, videoView);
			}
			delayCameraSetFocus();
			return ret;
		} catch (RemoteException e) {
		}

		return -1;
	}




	public static void switchCamera(){
		Log.i(TAG, "switchCamera");
		UCTVideoMgr.getInstance().switchCamera();
	}
	
	public static void switchCamera(int flag){
		Log.i(TAG, "switchCamera flag:"+flag);
		UCTVideoMgr.getInstance().switchCamera(flag);
	}
	
	/**
	 * Hands both the local number and the address to the video manager, which decides how the
	 * camera switch affects downstream video.
	 */
	public static void switchCameraStopDown(String tel, String ip){
		Log.i(TAG, "switchCameraStopDown myDn:"+tel +" ip:"+ip);
		UCTVideoMgr.getInstance().switchCameraStopDown(tel,ip);
	}

	public static void setSufaceViewDown(SurfaceHolder sh) {
		UCTVideoMgr.getInstance().setSufaceViewDown(sh);
	}
	
	/**
	 * Any Throwable from the video manager becomes -1; do_UCTEnd calls this before telling the
	 * service to end.
	 */
	public static int do_UCT_StopVideoDown() {
		Log.i(TAG, "do_UCT_StopVideoDown");
		try {
			UCTVideoMgr.getInstance().stopVideoDown();
			return 0;
		}catch (Throwable e) {
			return -1;
		}
	}

	public static int do_UCT_StopVideoUp() {
		Log.i(TAG, "do_UCT_StopVideoUp");
		try {
			UCTVideoMgr.getInstance().stopVideoUp();
			return 0;
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * Returns "" both when no service is bound and when the remote call fails, so callers cannot
	 * tell these cases apart.
	 */
	public static String do_UCTDisplayVer() {
		Log.i(TAG, "do_UCTDisplayVer");
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return "";
			return svc.do_UCTDisplayVer();
		} catch (RemoteException e) {
		}
		return "";

	}

	/**
	 * History records the outgoing group call only when the service returns 0; a RemoteException
	 * leaves ret at -1.
	 */
	public static int do_UCTGCallMoReq(String groupid) {
		Log.i(TAG, "do_UCTGCallMoReq pcCalled:" + groupid);
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			ret = svc.do_UCTGCallMoReq(groupid);
			if (ret == 0) {
				listenerStub.historyHelp.onCallOut(groupid);
			}
		} catch (RemoteException e) {
		}
		return ret;
	}

	public static int do_UCTGCallPressRelReq() {
		Log.i(TAG, "do_UCTGCallPressRelReq");
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? -1 : svc.do_UCTGCallPressRelReq();
		} catch (RemoteException e) {
		}
		return -1;
	}

	public static int do_UCTGCallPressReq() {
		Log.i(TAG, "do_UCTGCallPressReq");
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? -1 : svc.do_UCTGCallPressReq();
		} catch (RemoteException e) {
		}
		return -1;
	}

	/**
	 * Returns the service's string, or "" when unbound or on remote failure.
	 */
	public static String do_UCTGcallQueryTalking() {
		Log.i(TAG, "do_UCTGcallQueryTalking");
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? "" : svc.do_UCTGcallQueryTalking();
		} catch (RemoteException e) {
		}
		return "";

	}

	/**
	 * The client wake lock is released before the request, even if the release then fails; history
	 * marks the call released only on 0.
	 */
	public static int do_UCTGCallRelReq(int type, String id) {
		Log.i(TAG, "do_UCTGCallRelReq ret:" + type + " gid:" + id);
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			if(client!=null)	 client.releaseWakeLock(true);
			ret = svc.do_UCTGCallRelReq(type, id);
			if (ret == 0) {
				listenerStub.historyHelp.onRelease();
			}
		} catch (RemoteException e) {
		}
		return ret;
	}

	/**
	 * On success the message is stored as a short message from the login number, with DnType 2
	 * treated as a group; the literal 2 is passed to the store unchanged.
	 */
	public static int do_UCTImDataReq(int DnType, String pcDst, String pucContent) {
		Log.i(TAG, "do_UCTImDataReq DnTpye:" + DnType + " pcDst:" + pcDst
				+ " pucContent:" + pucContent);
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			ret = svc.do_UCTImDataReq(DnType, pcDst, pucContent);
			if (ret == 0) {
				boolean isGroup = (DnType == 2)?true:false;
				uctDataModelMgr.insertShortMsg(pcDst,uctDataModelMgr.getLoginTelno(),pucContent,2,isGroup);
			}
		} catch (RemoteException e) {
		}
		return ret;
	}




	
	public static int do_UCTLogOut() {
		Log.i(TAG, "do_UCTLogOut");
		try {
			IUctService svc = SvcStub();
			return (svc == null)?-1:svc.do_UCTLogOut();
		} catch (RemoteException e) {
		}
		return -1;
	}
	
	/**
	 * Same pattern as do_UCTLogOut but calls the service's net_do_UCTLogOut entry; the log tag
	 * does not distinguish the two.
	 */
	public static int net_do_UCTLogOut(){
		Log.i(TAG, "do_UCTLogOut");
		try {
			IUctService svc = SvcStub();
			return (svc == null)?-1:svc.net_do_UCTLogOut();
		} catch (RemoteException e) {
		}
		return -1;
	}


	/**
	 * The caller's list object is passed straight to the service call; the result code is the
	 * service's, or -1.
	 */
	public static int do_UCTQueryGList(String tel, List<GRP_INFO> grpinfo) {
		Log.i(TAG, "do_UCTQueryGList cGid:" + tel + " grpList == null?"
				+ (grpinfo == null));
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? -1 : svc.do_UCTQueryGList(tel, grpinfo);
		} catch (RemoteException e) {
		}
		return -1;
	}

	public static int do_UCTQueryUList(String grpId, List<USER_INFO> usrList) {
		Log.i(TAG, "do_UCTQueryUList cGid:" + grpId + " usrList == null?"
				+ (usrList == null));
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? -1 : svc.do_UCTQueryUList(grpId, usrList);
		} catch (RemoteException e) {
		}
		return -1;
	}

	/**
	 * History records the callee only after the service accepts the call with 0.
	 */
	public static int do_UCTSCallMoReq(final String pcCalled, int isVideoCall) {
		Log.i(TAG, "do_UCTSCallMoReq pcCalled:" + pcCalled + " isVideoCall:"
				+ isVideoCall);
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			int ret = svc.do_UCTSCallMoReq(pcCalled, isVideoCall);
			if (ret == 0) {
				listenerStub.historyHelp.onCallOut(pcCalled);
			}
			return ret;
		} catch (RemoteException e) {
		}
		return -1;

	}

	/**
	 * A 0 reply moves history to the talking state; no service gives -1 without touching history.
	 */
	public static int do_UCTSCallMtRsp() {
		Log.i(TAG, "do_UCTSCallMtRsp");
		try {
			IUctService svc = SvcStub();
			if (svc != null) {
				int ret = svc.do_UCTSCallMtRsp();
				if (ret == 0)
					listenerStub.historyHelp.onTalking();
				return ret;
			} else {
				return -1;
			}

		} catch (RemoteException e) {
		}

		return -1;
	}
	
	/**
	 * Silently ignored before start, because nothing is stored for later.
	 */
	public static void setGpsReportTime(long timeMs) {
		Log.i(TAG, "setGpsReportTime time:" + timeMs);
		if (client != null) {
			client.setGpsReportTime(timeMs);
		}
	}

	/**
	 * Unlike the five-argument overload, this one persists nothing, so the value is lost on the
	 * next start.
	 */
	public static void setGpsCfg(int switch1) {
		Log.i(TAG, "setGpsCfg GpsSwitch:" + switch1);
		if (client != null) {
			client.setGpsCfg(switch1);
		}
	}

	/**
	 * Persists the switch and the clamped interval before forwarding, even with no client, so the
	 * next do_UCTStart reads them back. Signal, mode and reportTime are only forwarded. For
	 * example, time 60 is stored and sent as 30, and time 0 as 2.
	 */
	public static void setGpsCfg(int switch1,int signal,int time,int mode,int reportTime) {
		Log.i(TAG, "setGpsCfg GpsSwitch:" + switch1+" GpsSignal:"+signal+" GpsTime:"+time+" GpsIp:"+mode+" GpsPort:"+reportTime);
		putUserData(LIB_CFG_GPS_GpsSwitch,""+switch1);
		// report interval is kept within 2..30
		if(time>30){
			time = 30;
		}
		if(time<2){
			time = 2;
		}
		// The clamped value, not the caller's, is what gets stored and forwarded.
		putUserData(LIB_CFG_GPS_GpsTime, ""+time);
		if (client != null) {
			client.setGpsCfg(switch1, signal, time, mode, reportTime);
		}
	}

	/**
	 * Same order as group release: wake lock first, then the request, with history updated only on
	 * 0.
	 */
	public static int do_UCTSCallRelReq(int usCause) {
		Log.i(TAG, "do_UCTSCallRelReq usCause:" + usCause);
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			if(client!=null)	 client.releaseWakeLock(true);
			ret = svc.do_UCTSCallRelReq(usCause);
			if (ret == 0) {
				listenerStub.historyHelp.onRelease();
			}
		} catch (RemoteException e) {
		}
		return ret;
	}

	public static int do_UCTSetVolume(int uiVolume) {
		Log.i(TAG, "do_UCTSetVolume uiVolume:" + uiVolume);
		try {
			IUctService svc = SvcStub();
			return (svc == null) ? -1 : svc.do_UCTSetVolume(uiVolume);
		} catch (RemoteException e) {
		}
		return -1;
	}

	/**
	 * Always returns 0. On the handset the requested state is off. Otherwise it is on only if the
	 * cached state is 1, so the call reduces to a no-op unless the cache is -1 or differs. Traces:
	 * handset with cache 1 forwards off; speaker with cache -1 forwards off; speaker with cache 0
	 * or 1 does nothing.
	 */
	@Deprecated
	public static int do_checkSpeakOn(boolean ishandset){
		boolean isOn = false;
		if(ishandset){
			 isOn = false;
		}else{
			if(mIsSpeakOn==1){
			    isOn = true;
			}
		}
		do_UCTSetSpeakerOn(isOn,false);
		return 0;
	}

	/**
	 * Maps on to 1 and off to 0 and compares with mIsSpeakOn; an unchanged state returns 0 without
	 * a remote call. A missing service returns -1 and leaves the cache untouched. The second
	 * parameter is not read.
	 */
	@Deprecated
	public static int do_UCTSetSpeakerOn(boolean on,boolean forSpeakerOn) 
	{
		try {
			int switch1 = on ? 1 : 0;
			// only forwarded to the service when the state changes
			if(switch1==mIsSpeakOn) return 0;
			IUctService svc = SvcStub();
			if (svc == null)
				return -1;
			mIsSpeakOn = switch1;
			return svc.do_UCTSetSpeakerOn(on);
		} catch (RemoteException e) {
			return -1;
		}

	}

	/**
	 * -1 when no service is bound or the remote call fails; otherwise the service's result.
	 */
	public static int do_SetVioceDevice(int switch1) {
		Log.i(TAG, "do_SetVioceDevice devId:" + switch1);
		int ret = -1;
		IUctService svc = SvcStub();

		if (svc != null) {
			try {
				Log.i("do_SetVioceDevice", "" + switch1);
				ret = svc.do_SetVioceDevice(switch1);
			} catch (RemoteException e) {
			}

		}
		return ret;
	}
	


	/**
	 * Both getters return "" before start.
	 */
	public static String getUserName() {
		return (client == null )?"":client.getUserName();
	}

	public static String getSrvIp() {
		return (client == null )?"":client.getSrvIp();
	}

	/**
	 * Null before start; afterwards the client's proxy.
	 */
	public static BluetoothHeadsetProxy getBluetoothHeadsetProxy() {
		Log.i(TAG, "getBluetoothHeadsetProxy");
		return (client == null)?null:client.getBluetoothHeadsetProxy();

	}

	public static BluetoothSendATThread getBluetoothSendATThread() {
		return (client == null)?null:client.getBluetoothSendATThread();
	};

	/**
	 * Must run before getUserData, putUserData or do_UCTStart, since those use uctDataModelMgr.
	 * Always returns 0.
	 */
	public static int do_UCTInit(Context context) {
		Log.i(TAG, "do_UCTInit context ==null?" + (context == null));
		synchronized (UctApi.class) {
			uctDataModelMgr = UctDataModelMgr.getInstance(context);
			uctNetworkHelp = new UCTNetwrokHelp(context);
		}

		return 0;
	}


	
	public static boolean do_installModifyApk(Context context,int resId){
		Log.i(TAG, "do_installModifyApk context ==null?" + (context == null)+" resId:"+resId);
		boolean ret = sysModifyUtils.installModifyApk(context,resId);
		return ret;
	}
	
	/**
	 * All start overloads end in the four-argument form. This one logs serviceClass.getName(), so
	 * it needs a non-null class; the others accept null.
	 */
	public static int do_UCTStart(Context context,UCTConfig cfg,Class serviceClass){
		Log.i(TAG, "do_UCTStart context ==null?" + (context == null)
		       +" cfg==null?"+(cfg==null)+" serviceClass:"+serviceClass.getName());
		return do_UCTStart(context,null,cfg,serviceClass);
	}

	public static int do_UCTStart(Context context,UCTConfig cfg) {
		Log.i(TAG, "do_UCTStart context ==null?" + (context == null)
		       +" cfg==null?"+(cfg==null));
		return do_UCTStart(context,null,cfg,null);
	}

	public static int do_UCTStart(Context context, IUCTCallback l,
			UCTConfig cfg) {
		Log.i(TAG, "do_UCTStart context ==null?" + (context == null)
				+" callback==null?"+(l==null)
				+" cfg==null?"+(cfg==null));
		return do_UCTStart(context,l,cfg,null);
	}

   
	/**
	 * cfg must be non-null. Stored log and GPS settings are copied into cfg, all under the shared
	 * write lock. Only the first call, while client is null, registers l, creates the client and
	 * binds. Later calls only replace mUctcfg. Always returns 0; getUserData needs do_UCTInit
	 * first.
	 */
	public static int do_UCTStart(Context context, IUCTCallback l,
			UCTConfig cfg,Class serviceClass) {
		
		Log.i(TAG, "do_UCTStart context ==null?" + (context == null)
				+" callback==null?"+(l==null)
				+" cfg==null?"+(cfg==null)
				+" serviceClass:"+(serviceClass == null ? null : serviceClass.getName()));
		// The stored log flag is consulted only when the caller left Enable_Uct_Log at zero or
		// below; a positive value wins.
		if (cfg.Enable_Uct_Log <= 0) {
			cfg.Enable_Uct_Log = ("0".equals(getUserData(LIB_EnableUctLog,"0")))?0:1;
		}
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try{
		// A stored "1" gives 1, and any other value or no entry gives 0, overwriting whatever the
		// caller set.
		cfg.GpsSwitch = "1".equals(getUserData(LIB_CFG_GPS_GpsSwitch,"0"))?1:0;
		 try{
			 // A stored value that is not a number leaves cfg.GpsTime as the caller set it.
			 cfg.GpsTime= Integer.parseInt(getUserData(LIB_CFG_GPS_GpsTime,"30"));
		 }catch (Throwable e) {
		}
		// Replaced even when a client already exists, so video starts pick up the newer config.
		mUctcfg = cfg;

		if (client == null) {
			listenerStub.addListener(l);
			client = new UCTClient(context, listenerStub,cfg);
			client.bindSvc(serviceClass);
			// The subgroup helper exists only when requested at first start.
			if(cfg.isDisplaySubGroup!=0){
				mOper = SubgroupOper.getInstance(context);
			}
			uctDataModelMgr = UctDataModelMgr.getInstance(context);
			
		}
	}finally{
		lock.unlock();
	}

		return 0;
	}
	
	 /**
	  * Unlike do_UCTStart, the stored log flag always overwrites cfg and GPS settings are not
	  * read. The login details are stored on the new client before binding. serviceClass must be
	  * non-null for the log line. Always returns 0.
	  */
	 public static  int do_UCTStartAndLogin(Context context,
				IUCTCallback l, UCTConfig cfg,String user,String pwd ,String ip,int loginType,Class serviceClass ) {
			 Log.i(TAG, "do_UCTStartAndLogin context ==null?" + (context == null)
						+" callback==null?"+(l==null)
						+" cfg==null?"+(cfg==null) + " "
					+" serviceClass:"+serviceClass.getName());

			cfg.Enable_Uct_Log = ("0".equals(getUserData(LIB_EnableUctLog,"0")))?0:1;
			Lock lock = UCTUtils.getUctWriteLock();
			lock.lock();
			try{
				mUctcfg = cfg;
	
				if (client == null) {
					
					listenerStub.addListener(l);
					
					client = new UCTClient(context, listenerStub,cfg);
					client.setLoginInfo(user, pwd, ip ,loginType,0);
					client.bindSvc(serviceClass);
				}
			}finally{
				lock.unlock();
			}
    	return 0;
	 }
	 /**
	  * Stops both video directions, then ends the service, disposes the network helper and ends
	  * the video client in one try block. A failure there skips the remaining steps of that block.
	  * Under the write lock it unbinds with 20000 passed to disBindSvc, releases the wake lock,
	  * clears client and disposes the data model. The subgroup helper and UCTUtils are disposed
	  * last. Always returns 0.
	  */
	 public static int do_UCTEnd() {
				Log.i(TAG, "do_UCTEnd");

				do_UCT_StopVideoDown();
				do_UCT_StopVideoUp();
				try {
					IUctService svc = SvcStub();
					if (svc != null)
						svc.do_UCTEnd();


					if (uctNetworkHelp != null) {
						uctNetworkHelp.dispose();
					}

					VideoClientApi. _VideoEnd();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				Lock lock = UCTUtils.getUctWriteLock();
				lock.lock();
				try{
				if (client != null) {
					client.disBindSvc(20000);
					client.releaseWakeLock(true);
				}
				// Cleared whether or not a client existed, so forwarding calls now fail until a
				// new start.
				client = null;
				try {
				
					if (uctDataModelMgr != null)
						uctDataModelMgr.dispose();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				}finally{
					lock.unlock();
				}
				if(mOper!=null){
					mOper.dispose();
				}
				UCTUtils.dispose();
				return 0;
			}

			/**
			 * Always returns 0, even when unbound or the remote call fails.
			 */
			public static int do_WriteLog(String log) {
				try {
					IUctService svc = SvcStub();
					if (svc != null)
						svc.do_writeLog(log);
				} catch (RemoteException e) {
				}

				return 0;
			}

			/**
			 * 0 when unbound or on remote failure, otherwise the service's result for the caller's
			 * buffer.
			 */
			public static int do_UCTGetPlayData(byte[] bSndData, int iLen, int iTimeOutMs){
				int ret = 0;
				try {
					IUctService svc = UctApi.SvcStub();
					if (svc != null)
						ret = svc.do_UCTGetPlayData(bSndData, iLen, iTimeOutMs);
				} catch (RemoteException e) {
				}  

				return ret;
			}

			/**
			 * The service result is discarded, so this always reports 0.
			 */
			public static int do_UCTPutMicData(byte[] bSndData, int iLen, int iTimeOutMs){
				try {
					IUctService svc = UctApi.SvcStub();
					if (svc != null)
						svc.do_UCTPutMicData(bSndData, iLen, iTimeOutMs);
				} catch (RemoteException e) {
				}        
				return 0;
			}


			/**
			 * Single lookup used by every forwarding method: null when there is no client or when
			 * the client's UctSvc call throws, which is printed and swallowed.
			 */
			private static IUctService SvcStub() {
				IUctService svc = null;
				try {
					svc = (client == null)?null:client.UctSvc();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return svc;
			}

			/**
			 * Delegates with a timeout of 0.
			 */
			public static int do_UCTLoginReq(String usrTel, String pwd1, String chIP, int loginType) {
				Log.i(TAG, "do_UCTLoginReq chDn:" + usrTel
						+ " ip:" + chIP+" type:"+loginType);
				return do_UCTLoginReq(usrTel,pwd1,chIP,loginType,0);
			}

			/**
			 * Returns -1 without a client. Login details are stored on the client, and the network
			 * helper is told the server address first. With no service bound yet it returns 0 and
			 * does nothing more. A RemoteException returns -1.
			 */
			public static int do_UCTLoginReq(final String usrTel, String pwd1, final String chIP, final int loginType,int timeOut) {
				int ret = -1;
				Log.i(TAG, "do_UCTLoginReq chDn:" + usrTel
						+ " ip:" + chIP+" type:"+loginType+ " timeout:"+timeOut);
				try {
					if(client==null)return -1;
					client.setLoginInfo(usrTel, pwd1, chIP,loginType,timeOut);
					if (uctNetworkHelp != null)
						uctNetworkHelp.choinceNetwork(chIP);
					IUctService svc = SvcStub();
					
					if (svc != null){
						ret = svc.do_UCTLoginReq(usrTel, pwd1, chIP, loginType,timeOut);
						// login type 1 does not record the login number
						if(ret == 0 && loginType!=1){
							uctDataModelMgr.setLoginTel(usrTel);
						}
					}else
						ret = 0;	


				} catch (RemoteException e) {
					e.printStackTrace();
					return -1;
				}

				return ret;
			}

	/**
	 * mUctcfg is replaced before the service check, so video uses the new config even when -1 is
	 * returned. The log flag reaches the video client only when a service is bound.
	 */
	public static int do_ChangeCfg(UCTConfig cfg) {
		Log.i(TAG, "do_ChangeCfg cfg==null?" + (cfg == null));
		int ret = -1;
		try {
			mUctcfg = cfg;
			IUctService svc = SvcStub();
			if (svc != null){
				VideoClientApi.EnableLog(cfg.Enable_Uct_Log);
				ret = svc.do_change_config(cfg);
			}
			else
				ret = -1;
		} catch (RemoteException e) {
		}
		return ret;
	}



	

	    
	    /**
	     * Depends on do_UCTInit; looks the name up in the data model.
	     */
	    public static String getNamebyTelphone(String tel){
	    	Log.i(TAG,"getNamebyTelphone tel:"+tel);
	    	return uctDataModelMgr.getNamebyTelphone(tel);
	    }


	/**
	 * Writes through the data model, so do_UCTInit must have run.
	 */
	public static void putUserData(String key, String value) {
		Log.i(TAG,"putUserData key:"+key+" value:"+value);
		uctDataModelMgr.putUserData(key, value);
	}

	/**
	 * Returns defaultValue when the data model has no entry, per its contract; do_UCTInit is still
	 * required.
	 */
	public static String getUserData(String key, String defaultValue) {
		Log.i(TAG,"getUserData key:"+key+" defaultValue:"+defaultValue);
		return uctDataModelMgr.getUserData(key, defaultValue);
	}

	/**
	 * -1 when unbound or when the remote call fails.
	 */
	public static int do_UCTModifyPwdReq(String pwd1, String prevpwd, int timeOut) {
		int ret = -1;
		Log.i(TAG, "do_UCTModifyPwdReq timeout:"+timeOut);
		try {
			IUctService svc = SvcStub();
			if (svc != null)
				ret = svc.do_UCTModifyPwdReq(pwd1, prevpwd, timeOut);

		} catch (RemoteException e) {

		}

		return ret;

	}

	/**
	 * Generic command channel; the wrappers below pass fixed command codes with the remaining
	 * arguments zeroed or empty. Returns -1 when unbound.
	 */
	public static int do_UCTCOMMReq(int iCmd, int iData1, int iData2,
			int iData3, String pcPeerDn, String pcData1, String pcData2) {
		Log.i(TAG, "do_UCTCOMMReq type:" + iCmd+ " arg1:" + iData1 + " arg2:" + iData2 + " arg3:" + iData3+" str1:"+pcPeerDn+" str2:"+pcData1+"str3:"+pcData2);
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_UCTCOMMReq(iCmd, iData1, iData2, iData3,pcPeerDn, pcData1, pcData2);

		} catch (RemoteException e) {
		}
		return ret;
	}

	/**
	 * A null group number is sent as "".
	 */
	public static int do_UCT_Lock_Grp(String groupTel) {
		Log.i(TAG, "do_UCT_Lock_Grp grpTel:" + groupTel);
		return  do_UCTCOMMReq(1002,0, 0, 0,groupTel==null?"" : groupTel, "", "");
	}

	/**
	 * Returns the service's result, or -1 when unbound or on remote failure.
	 */
	public static int do_beginOpLog(String actionName) {
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_beginOpLog(actionName);

		} catch (RemoteException e) {
		}
		return ret;
	}

	public static int do_endOpLog(int logId, String actionName) {
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_endOpLog(logId, actionName);

		} catch (RemoteException e) {
		}
		return ret;

	}
	
	
	  /**
	   * Fire-and-forget: failures and the unbound case are ignored.
	   */
	  public static void do_cancelLog(int logID){
				try {
					IUctService svc = SvcStub();
					if (svc != null) svc.do_cancelLog(logID);

				} catch (RemoteException e) {
				}

		}



	/**
	 * Both gain setters return -1 when unbound or on remote failure.
	 */
	public static int do_setMicGain(int vol) {
		Log.i(TAG, "do_setMicGain gain:" + vol);
		try {
			IUctService svc = SvcStub();
			return (svc != null) ? svc.do_setMicGain(vol) : -1;

		} catch (RemoteException e) {
		}
		return -1;
	}

	public static int do_setSpeakerGain(int vol) {
		Log.i(TAG, "do_setSpeakerGain gain:" + vol);
		try {
			IUctService svc = SvcStub();
			return (svc != null) ? svc.do_setSpeakerGain(vol) : -1;

		} catch (RemoteException e) {
		}
		return -1;
	}

	/**
	 * Last buffer sizes given to do_setVEBufSize, both 0 until the first call.
	 */
	private static int g_micBufTime=0, g_PlayBufTime=0;

	/**
	 * Resends the remembered sizes. For example, after do_setVEBufSize(200, 300) this sends 200
	 * and 300 again; before any call it sends 0 and 0.
	 */
	public static int do_clearVEBufData(){
		Log.i(TAG, "do_clearVEBufData");
		return
		do_setVEBufSize(g_micBufTime, g_PlayBufTime);
	}

	public static int do_setVEBufSize(int micBuf, int playBuf){
		Log.i("do_setVEBufSize", "micBuf:" + micBuf+" playBuf:"+playBuf);
		int ret = -1;
		try {
			// Stored before the service check, so the sizes are remembered even when this call
			// returns -1.
			g_micBufTime = micBuf;
			g_PlayBufTime = playBuf;
			IUctService svc = SvcStub();
			ret = (svc == null)?-1:svc.do_setVEBufSize(micBuf, playBuf);
		} catch (RemoteException e) {
		}


		return ret;
	}
	
	/**
	 * Passes the id and notification to the service; -1 when unbound.
	 */
	public static int do_startForeground(int id , Notification notification){
		Log.i("do_startForeground", "id:"+id+" notification==null?"+(notification == null));
		int ret= -1;
		try{
			IUctService svc = SvcStub();
			ret = (svc == null)?-1:svc.do_startForeground(id, notification);
		}catch(RemoteException e){
		}
		return ret;
	}
	
	public static int do_CancelQueryGListFormIdx(){
		Log.i(TAG, "do_CancelQueryGListFormIdx");
	    int ret = -1;
	    try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_CancelQueryGListFormIdx();
		} catch (RemoteException e) {
		}
	    return ret;
	}
	
	public static int do_ImDataColorAck(String pcId,int pdwMsgId,int ucDataType,int usQueryFlag,int flag){
		Log.i(TAG, "do_ImDataColorAck pcDst:" + pcId + " msgid:"+pdwMsgId+" flagId:"+ucDataType+" subType:"+usQueryFlag+" CfmType:"+flag);
	    int ret = -1;
	    try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_ImDataColorAck(pcId, pdwMsgId, ucDataType, usQueryFlag, flag);
		} catch (RemoteException e) {
		}
		return ret;
	}
	
	/**
	 * With the subgroup helper present, the id is queued and 0 is reported at once. The service is
	 * not queried directly here. Otherwise the direct query result is returned.
	 */
	public static int do_QueryGListFormIdx(String type){
		int ret = -1;
		Log.i(TAG, "do_QueryGListFormIdx dn:" + type);
		if(mOper!=null){
			mOper.addSubcribeItem(type);
			ret = 0;
		}
		else{
			ret = queryGListFormIdx(type);
		}
		return ret;
	}
	/**
	 * Direct service query, reachable from within the package without going through the subgroup
	 * queue.
	 */
	static int queryGListFormIdx(String type){
		int ret = -1;
		Log.i(TAG, "queryGListFormIdx dn:" + type);
		try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_QueryGListFormIdx(type);
		} catch (RemoteException e) {
		}
		return ret;
	}
	
	public static int do_QuerySubscibeUList(String type,List<USER_INFO> grpList){
		Log.i(TAG, "do_QuerySubscibeUList dn:" + type +" usrList == null?" + (grpList == null));
		int ret = -1;
		try {
			IUctService svc = SvcStub();
			ret = (svc == null) ? -1 : svc.do_QuerySubscibeUList(type, grpList);
		} catch (RemoteException e) {
		}
		return ret;
	}
	
	/**
	 * Sends a raw byte payload; only the file-message path below uses it.
	 */
	private static int do_UCTImDataColorReq(int iDnType,  String pcPeerDn,
			int iFlagId, int iSubType, byte[] pszImData, int iImLen){
		Log.i(TAG, "do_UCTImDataColorReq iDnType:" + iDnType +" peerDn:"+pcPeerDn
				     +" iFlagId:"+iFlagId+" subType:"+iSubType+" content==null?"+(pszImData==null)
				     +" iLen:"+iImLen);
	    int ret = -1;
	    try {
			IUctService svc = SvcStub();
			ret = (svc == null)?-1:svc.do_UCTImDataColorReq(iDnType, pcPeerDn, iFlagId, iSubType, pszImData, iImLen);
		} catch (RemoteException e) {
		}
	    return ret;
	}
	
		// writes the low 16 bits, big-endian when netByteSeq is set
		private static void putIMShort(ByteArrayOutputStream ops, int i,
				boolean netByteSeq) {
			Log.i(TAG, "putIMShort ops==null?" + (ops == null) + " value:" + i
					+ " bNetSeq:" + netByteSeq);

			// Only the low 16 bits are written. For example, 0x1234 gives 0x12 0x34 when
			// netByteSeq is true and 0x34 0x12 otherwise.
			if (netByteSeq) {
				ops.write((i & 0x00ff00) >> 8);
				ops.write(i & 0x0000ff);
			} else {
				ops.write(i & 0x0000ff);
				ops.write((i & 0x00ff00) >> 8);
			}

		}

	private static void putIMInt(ByteArrayOutputStream ops, int i,
			boolean netByteSeq) {
		Log.i(TAG, "putIMInt ops==null?" + (ops == null) + " value:" + i
				+ " bNetSeq:" + netByteSeq);
		// For example, 0x01020304 is written as 01 02 03 04 when netByteSeq is true and 04 03 02
		// 01 otherwise. The shift of the top byte sign-extends, but write keeps only the low eight
		// bits.
		if (netByteSeq) {
			ops.write((i & 0xff000000) >> 24);
			ops.write((i & 0x00ff0000) >> 16);
			ops.write((i & 0x0000ff00) >> 8);
			ops.write(i & 0x000000ff);
		} else {
			ops.write(i & 0x000000ff);
			ops.write((i & 0x0000ff00) >> 8);
			ops.write((i & 0x00ff0000) >> 16);
			ops.write((i & 0xff000000) >> 24);
		}
	}

	// UTF-8 bytes followed by a terminating zero
	private static void putIMString(ByteArrayOutputStream ops, String string) {
		Log.i(TAG, "putIMString ops==null?" + (ops == null) + " value:"
				+ string);
		// A null string throws inside the try, which is printed. Neither bytes nor the terminator
		// are written, so the following fields shift.
		try {
			byte[] value = string.getBytes("UTF-8");
			ops.write(value);
			ops.write(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Builds the message body: a 4-byte zero, the 16-bit value 0x0015 in low-byte-first order,
	 * then zero-terminated strings. Only the file's name and alias are included, not its contents.
	 * file must be non-null. On success a short-message record with MMS details is stored.
	 */
	public static int do_UCTImSendFileMMS(
			String tel,
			boolean isGroup,
			String title,
			String info,
			File file,
			String destName) {

		Log.i(TAG, "do_UCTImSendFileMMS peerTel:"+tel+
				" isGroup:"+isGroup+
				" title:"+title+
				" info:"+info+
				"file ==null?" + (file == null) +" filealias:"+destName);
	   int ret = -1;
	   ByteArrayOutputStream  ops  = new ByteArrayOutputStream();
	   putIMInt(ops, 0, true);
	   putIMShort(ops, 0x0015, false);
	   
	   putIMString(ops, "admin");
	   putIMString(ops, "12345");
	   putIMString(ops, "message");
	   putIMString(ops, file.getName());
	   putIMString(ops, destName); 
	   // A single extra zero byte follows the alias's own terminator, before the title.
	   ops.write(0);
	   
	   putIMString(ops, title); 
	   putIMString(ops, info); 
	   byte[] content  =  ops.toByteArray();
	   // Equals content.length, since nothing is written after toByteArray.
	   int length = ops.size();
	    // Peer type 2 for a group and 1 otherwise, sent with flag 0 and subtype 1.
	    ret =    do_UCTImDataColorReq(
	    		isGroup? 2 : 1,
	    		tel, 
	    		0, 
	    		1,
	    		content, 
	    		length);
	   if(ret == 0){
		   ZShortMsgRecord.MMSInfo mmsInfo = new ZShortMsgRecord.MMSInfo();
		   // The stored remote path joins the fixed "message/" prefix with destName, the same
		   // alias written into the payload.
		   mmsInfo.ftpPath = "message/"+destName;
		   mmsInfo.localPath = file.getPath();
		   mmsInfo.title = title;
		   mmsInfo.info = info;
	   	uctDataModelMgr.insertShortMsg(tel, uctDataModelMgr.getLoginTelno(),info,2,isGroup,mmsInfo,0,0);
	   }
	    return ret;
	}
	
	/**
	 * Sends command 1009 with 1 or 0; the result is only logged.
	 */
	public static void isReleaseAudioOnCallOff(boolean isReleaseOnCallOff){
		Log.i(TAG,"isReleaseAudioOnCallOff isCreated:"+isReleaseOnCallOff);
		int ret = do_UCTCOMMReq(1009,  isReleaseOnCallOff?1:0, 0, 0,"", "", "");
		Log.i("isReleaseAudioOnCallOff ret:",""+ret );
	}

	/**
	 * Sends command 1010 with 1 or 0 and ignores the result.
	 */
	public static void setOpenSLStreamType(boolean isAudioStream){
		Log.i(TAG,"setOpenSLStreamType isAudioStream:"+isAudioStream);
		do_UCTCOMMReq(1010,  isAudioStream?1:0, 0, 0,"", "", "");
	}
	
	/**
	 * Sends command 1011 with tel as the peer and ignores the result.
	 */
	public static void queryGroupOnlineState(String tel){
		Log.i(TAG,"queryGroupOnlineState dn:"+tel );
		do_UCTCOMMReq(1011,  0, 0, 0,tel, "", "");
	}

		
			public static Camera getCamera(){
				return UCTVideoMgr.getInstance().getCamera();
			}
			
			public static void CameraSetFlashMode(int state){
				UCTVideoMgr.getInstance().CameraSetFlashMode(state);
			}
			public static void CameraSetFocus(float x, float y){
				UCTVideoMgr.getInstance().CameraSetFocus(x,y);
			}
			/**
			 * Passes 5000 to UCTUtils.delay, then focuses at the fixed point (240, 400). The
			 * upstream video starts call this after starting.
			 */
			public static void delayCameraSetFocus(){
				UCTUtils.delay(5000, new Runnable() {
					@Override
					public void run() {
						CameraSetFocus(240f,400f);
					}
				});
			}
		
			/**
			 * rtpip is only logged; rtcpip is passed as the upstream address. The service is not
			 * contacted, and a delayed focus follows.
			 */
			public static void start_vedio_up(String rtpip, String rtcpip, SurfaceView view){
				Log.i(TAG,"start_vedio_up>> tel:"+rtpip+" ip:"+rtcpip+" view == null ? "+(view == null));
				UCTVideoMgr.getInstance().startVideoUp(rtcpip,mUctcfg,view);
				delayCameraSetFocus();
		  }
			
			/**
			 * Starts downstream video with both addresses and the current config, without
			 * contacting the service.
			 */
			public static void start_vedio_down(String rtpip, String rtcpip, SurfaceView view){
				UCTVideoMgr.getInstance().startVideoDown(rtpip,rtcpip,mUctcfg,view);
			  }
			
			/**
			 * -1 when unbound or on remote failure, otherwise the service's result.
			 */
			public static int do_UctCommMsgUp(int len, byte[] tWBAData, String dst) {
				try {
					IUctService svc = SvcStub();
					return (svc == null)?-1:svc.UctCommMsgUp(len, tWBAData, dst);
				} catch (RemoteException e) {
				}
				
				return -1;
			}

			/**
			 * Sends like do_UCTImDataReq but never stores the message, even on success.
			 */
			public static int do_UCTImDataReqNoSave(int nDnType, String szPeerDn, String szPayload) {
				Log.i(TAG, "do_UCTImDataReq DnTpye:" + nDnType+ " pcDst:" + szPeerDn
						+ " pucContent:" + szPayload);
				int ret = -1;
				try {
					IUctService svc = SvcStub();
					ret = (svc == null)?-1:svc.do_UCTImDataReq(nDnType, szPeerDn, szPayload);
					
				} catch (RemoteException e) {
				}
				return ret;
			}
	}
