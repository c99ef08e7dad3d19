/*
 * Implements the service side of the IUctService binder interface, passing most calls straight to
 * the native UctSvcApi layer. do_UCTStart must run first: while holding the shared UCT write lock,
 * it loads the native library, applies the config, takes wake and Wi-Fi locks or sets repeating
 * keep-alive alarms, registers audio devices and starts the native stack with a callback wrapper.
 * do_UCTEnd undoes that setup under the same lock. Login state lives in the UCTCurrentStatus
 * op-log session, which the login and logout methods read and reset. A phone-state receiver,
 * registered at construction, lowers the gains during phone calls and restores the last set values
 * when the line goes idle.
 */
package com.android.uct.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.uct.GRP_INFO;
import com.android.uct.UCTConfig;
import com.android.uct.USER_INFO;
import com.android.uct.client.IUctClient;
import com.android.uct.client.VideoClientApi;
import com.android.uct.device.OpenSLESDevice;
import com.android.uct.device.VoiceDeviceControler;
import com.android.uct.device.VoiceEngineWaveDevice;
import com.android.uct.device.VoiceEngineWaveDeviceOneThread;
import com.android.uct.util.UCTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;

public final class UctServiceStub extends IUctService.Stub {
	
	private Context context;
	private UCTSvcCallbackWrap m_svcCallBackWrap = null;
    /**
     * Guards against a double start: do_UCTStart sets it and do_UCTEnd clears it, both while
     * holding the UCT write lock.
     */
    private boolean isInited = false;
    /**
     * Audio devices chosen in do_UCTStart; speaker routing, group-call start and the phone-idle
     * check use them, and do_UCTEnd disposes them.
     */
    private IUCTDevice waveOutDevice = null;
    private IUCTDevice waveInDevice  = null;
    private PowerManager.WakeLock powerManagerWakeLock = null;
    /**
     * Alarm broadcasts for the RTC keep-alive; they stay null when the wake interval is 0 or the
     * device model skips alarms.
     */
    private PendingIntent keepIntent1 = null;
    private PendingIntent keepIntent2 = null;
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Remembered by do_startForeground so updateNotification can re-post the same notification
     * later.
     */
    private Notification notification;
    private int  notificationId;
    
    private VoiceDeviceControler voiceDeviceControl ;
    /**
     * Shared between the keep-alive thread and binder threads; they hold the millisecond time of
     * the last notification refresh and the last NAT keep-alive request.
     */
    private volatile long prekeepWakeTime = 0;
    private volatile long preKeepNatTime  = 0;
    private   BroadcastReceiver keepReceiver;

    private IUctClient           clientStub;

    /**
     * phoneStatusBroadcastReceiver is a field initializer, so it is already built when this
     * constructor body registers it for phone-state and outgoing-call broadcasts.
     */
    UctServiceStub(Context context) {
    	this.context = context ; 
    	this.voiceDeviceControl = new VoiceDeviceControler(context);
    	IntentFilter filter =   
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);  
    	filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL) ;
    	context.registerReceiver(phoneStatusBroadcastReceiver, filter);
    }
    
    public static UctServiceStub InitServiceStub(Context context)
    {
    	return new UctServiceStub(context);
    }

	/**
	 * Appends a timestamped line, plus the stack trace when one is given, to uct/fileName under
	 * external storage; any failure is swallowed so logging can never throw.
	 */
	public static void logToFile(String fileName, String msg, Throwable exp) {
		PrintStream printWriter = null;
		FileOutputStream trace = null;
		try {
			File sdcardFile = Environment.getExternalStorageDirectory();
			File logDir = new File(sdcardFile, "uct");
			logDir.mkdirs();
			File file = new File(logDir, fileName);
			boolean bAppend = true;
			// A file over 1036288 bytes is reopened without append, so this write replaces its
			// contents and the log restarts small.
			if (file.exists() && file.length() > 1036288) { // 限制大小 1M
				bAppend = false;
			}
			trace = new FileOutputStream(file, bAppend);
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			printWriter = new PrintStream(trace);
			printWriter.print(dateFmt.format(new Date()));
			printWriter.print(" : ");
			if (msg != null) {
				printWriter.append(msg + "\n");
			}
			if (exp != null) {
				exp.printStackTrace(printWriter);
			}
			printWriter.flush();
		} catch (Exception e) {
		} finally {
			if (printWriter != null) {
				printWriter.close();
			}
			if (trace != null) {
				try {
					trace.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    @Override
	public int do_UCTStart(IUctClient cb , UCTConfig cfg) throws RemoteException{
    	
		// Holding the write lock makes start and end mutually exclusive, so a concurrent do_UCTEnd
		// cannot see half-built state.
		Lock lock = UCTUtils.getUctWriteLock() ;
		lock.lock();
		try {
			// isInited is set before any setup runs, so a second start returns -1 at once, even if
			// the first start failed later on.
			if (isInited) {
				return -1;
			} else {
				isInited = true;
			}
			UctSvcApi.loadJni(cfg.is_Awp_lib > 0, context);
			// Packs width into the high 16 bits and height into the low 16; for example 640x480
			// gives 0x02800000 | 0x01E0 = 0x028001E0.
			int type = (cfg.video_up_width << 16 &0xFFFF0000); // H 16
			type |= (cfg.video_up_height & 0x0000FFFF); // L 16
			// The configured bit rate is divided by 1000 before it reaches the native layer, so
			// 512000 becomes 512.
			UctSvcApi.initVideoUpCfg(type, cfg.video_up_FrameRate, cfg.video_up_iBitRate / 1000);
			UctSvcApi.initGPSCfg(cfg.GpsSwitch, cfg.GpsSignal, cfg.GpsTime, cfg.GpsIp, cfg.GpsPort);

			this.clientStub = cb;
			this.voiceDeviceControl.setKeepCpuRun(cfg.device_wake_interval>0);
			// A wake interval of 0 keeps the CPU awake with a partial wake lock held until
			// do_UCTEnd; any other value uses repeating alarms instead.
			if (cfg.device_wake_interval == 0) {
				// 如果唤醒时间为0, 说明不想唤醒设备

				// 申请PowerManager.WakeLock
				if(powerManagerWakeLock == null){
					PowerManager powerManager = (PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
					powerManagerWakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, UctServiceStub.class.getSimpleName());
					powerManagerWakeLock.acquire();
				}
			} else {
				
				//除了PTM9100系列设备，其他设备需要进行RTC唤醒的设置
				if(!android.os.Build.MODEL.equals("PTM9100") && !android.os.Build.MODEL.equals("PTM9100S")){
					// 注册系统唤醒信号
					Intent updateIntent = new Intent("com.android.uct.service.keep.rtc_wake");
					// Request codes 1 and 2 keep the two PendingIntents distinct, so one alarm can
					// be cancelled without touching the other.
					keepIntent1 = PendingIntent.getBroadcast(context, 1,
							updateIntent, 0);
					Intent updateIntent2 = new Intent("com.android.uct.service.keep.rtc");
					keepIntent2 = PendingIntent.getBroadcast(context, 2,
							updateIntent2, 0);

					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService("alarm");
					// Both alarms first fire 1000 ms from now and repeat every
					// device_wake_interval seconds; an interval of 60 gives a 60000 ms period.
					// Cancelling first replaces any alarm left from an earlier run.
					long triggerAtTime = System.currentTimeMillis();

					alarmManager.cancel(keepIntent1);
					// 重复循环定时器
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							1000 + triggerAtTime, cfg.device_wake_interval * 1000,
							keepIntent1);
					if (keepIntent2 != null) {
						alarmManager.cancel(keepIntent2);
						alarmManager.setRepeating(AlarmManager.RTC,
								1000 + triggerAtTime, cfg.device_wake_interval * 1000,
								keepIntent2);
					}
				}

				final Handler handler = new Handler();
				
				// Each run holds a partial wake lock for 1 second, sends the 1004 request when
				// uct_iSysNatTime seconds have passed since the last one, refreshes the
				// notification every 3 minutes, and then re-posts itself after uct_iSysNatTime
				// seconds.
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
						// 设置为LOCK锁定.重置休眠延迟
						final long SCREEN_LOCK_DELAY_WAKE = 1000;//
						final int uct_iSysNatTime = cfg.uct_iSysNatTime;
						PowerManager powerManager = (PowerManager) context
								.getSystemService(android.content.Context.POWER_SERVICE);
						powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"rtc_wakelock").acquire(SCREEN_LOCK_DELAY_WAKE);

						try {
							long curTime = System.currentTimeMillis();
							if (uct_iSysNatTime != 0) {
								if (Math.abs(curTime - preKeepNatTime) >= uct_iSysNatTime * 1000) {
									System.out
											.println("preKeepNatTime=" + preKeepNatTime);
									preKeepNatTime = curTime;
									do_UCTCOMMReq(1004, 0, 0, 0,
											"", "", "");
								}
								if (Math.abs(curTime - prekeepWakeTime) >= 180000) {// 3min
									// 刷新前台通知
									prekeepWakeTime = curTime;
									updateNotification();
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						} 
						handler.postDelayed(this, cfg.uct_iSysNatTime * 1000);
					}
				};

				// Sends the 1004 request unconditionally and stamps preKeepNatTime, which resets
				// the interval check used by the timed paths.
				Runnable wakeAddressNatHandler = new Runnable() {
					@Override
					public void run() {
						
						try {
							do_UCTCOMMReq(1004, 0, 0, 0, "",
									"", "");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						preKeepNatTime = System.currentTimeMillis();
					}
				};
				
				// Handles both alarm actions; the work goes to a new thread so onReceive returns
				// quickly on the main thread.
				keepReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// 2---timer广播,唤醒设备

						final int uct_iSysNatTime = cfg.uct_iSysNatTime;
						if ("com.android.uct.service.keep.rtc_wake".equals(intent.getAction())
								|| "com.android.uct.service.keep.rtc".equals(intent.getAction())) {
							new Thread() {
								@Override
								public void run() {
									// 申请PowerManager.WakeLock
									PowerManager powerManager = (PowerManager) context
											.getSystemService(android.content.Context.POWER_SERVICE);
									// The 1-second timed wake lock keeps the CPU awake long enough
									// for the request to go out after the alarm wakes the device.
									powerManager.newWakeLock(
											PowerManager.PARTIAL_WAKE_LOCK, "rtc_wakelock")
											.acquire(1000); // 延迟1S进入休眠

									try {
										long curTime = System.currentTimeMillis();
										if (uct_iSysNatTime != 0) {
											// With uct_iSysNatTime = 30, a request is sent only
											// when at least 30000 ms have passed since
											// preKeepNatTime; Math.abs also allows a send after
											// the wall clock moves backwards. Nothing is sent when
											// the value is 0.
											if (Math.abs(curTime - preKeepNatTime) >= uct_iSysNatTime * 1000) {
												System.out.println("preKeepNatTime="
														+ preKeepNatTime);
												preKeepNatTime = System.currentTimeMillis();
												do_UCTCOMMReq(1004, 0, 0,0, "", "", "");
											}
											// 180000 ms is 3 minutes; the notification refresh is
											// also skipped when uct_iSysNatTime is 0, because it
											// sits inside the same check.
											if (Math.abs(curTime - prekeepWakeTime) >= 180000) {
												// 3min 刷新前台通知
												prekeepWakeTime = curTime;
												updateNotification() ; 
											}
										}

									} catch (Throwable e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
					}
				};
				// 监听RTC系统唤醒的信号
				IntentFilter filter = new IntentFilter("com.android.uct.service.keep.rtc");
				filter.addAction("com.android.uct.service.keep.rtc_wake");
				context.registerReceiver(keepReceiver, filter);


			}
			
			
			// A full-mode Wi-Fi lock is taken once, whatever the wake interval, and is released in
			// do_UCTEnd.
			if(wifiLock == null){
				WifiManager mywifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wifiLock =  mywifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, UctServiceStub.class.getSimpleName());
				wifiLock.acquire();
			}
			
		
			// Built before UctSvcApi.UCTStart, which receives this wrapper; do_UCTLoginReq's
			// timeout callback also calls it.
			m_svcCallBackWrap = new UCTSvcCallbackWrap(cb,context);
		
			UCTCurrentStatus.getInstance().setConfig(cfg);
			VideoClientApi._VideoStart(context);
			if (!TextUtils.isEmpty(cfg.log_dir)) {
				try {
					UctSvcApi.SetLogDir(cfg.log_dir);
					UctSvcApi.enableLog(cfg.Enable_Uct_Log);
					VideoClientApi._SetLogDir(cfg.log_dir);
					VideoClientApi.EnableLog(cfg.Enable_Uct_Log);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// With OpenSL ES support only an output device is registered under id 2; otherwise
			// input id 0 and output id 1 come from one of two wave-device engines.
			if(UctSvcApi.isOpenSlesSurport()){
				UctSvcApi.UCTRegisterDevice(2, "WaveOutDevice", waveOutDevice = new OpenSLESDevice(context, voiceDeviceControl), 0,0);
			}
			else {

				// uct_use_double_thread_for_audio equal to 1 selects VoiceEngineWaveDevice; any
				// other value selects the single-thread engine.
				if (cfg.uct_use_double_thread_for_audio != 1) {
					UctSvcApi.UCTRegisterDevice((short) 0, "WaveInDevice",
							waveInDevice = VoiceEngineWaveDeviceOneThread
									.getInstance(context, voiceDeviceControl)
									.getWaveInDevice(),
							1, 160 * 2);
					UctSvcApi.UCTRegisterDevice((short) 1, "WaveOutDevice",
							waveOutDevice = VoiceEngineWaveDeviceOneThread
									.getInstance(context, voiceDeviceControl)
									.getWaveOutDevice(),
							0, 0);
				} else {
					UctSvcApi.UCTRegisterDevice((short) 0, "WaveInDevice",
							waveInDevice = VoiceEngineWaveDevice
									.getInstance(context, voiceDeviceControl)
									.getWaveInDevice(),
							1, 160 * 2);
					UctSvcApi.UCTRegisterDevice((short) 1, "WaveOutDevice",
							waveOutDevice = VoiceEngineWaveDevice
									.getInstance(context, voiceDeviceControl)
									.getWaveOutDevice(),
							0, 0);
				}
			}
			// The native start result becomes this method's return value; isConfirmDeviceId never
			// blocks it.
			int ret = UctSvcApi.UCTStart(m_svcCallBackWrap);
			if(isConfirmDeviceId()){
				UctSvcApi.setPhoneDeviceId(context);
			}
			return ret;
			
		} catch (Throwable e) {
			// Any throwable during setup returns -1; isInited stays true, so a further start also
			// returns -1 until do_UCTEnd runs.
			e.printStackTrace();
			return -1;
		}finally{
			lock.unlock();
		}
		
		
		
	}

	/** 是否需要设置设备ID，目前始终为false
	 * 
	 * @return
	 */
	private boolean isConfirmDeviceId() {
		
		
		return false;
	}

	@Override
	public int do_UCTEnd()  throws RemoteException{
    
		
		
		Lock __lock = UCTUtils.getUctWriteLock() ; 
		__lock.lock();
		try {
			{
					// Foreground stop and phone-receiver removal happen before the isInited check,
					// so they run even when the service was never started.
					if(context instanceof UCTService){
						UCTService service = (UCTService)context ;
						if (Build.VERSION.SDK_INT < 8) {
							service.stopForeground(true);
						} else {
							service.stopForeground(true);
						}
					}
					// On a repeated end the receiver is already unregistered; the exception that
					// follows is swallowed.
					try {
						context.unregisterReceiver(this.phoneStatusBroadcastReceiver);
					} catch (Throwable e) {
					}						

				
				if(!isInited){
					return  -1 ; 
				}else {
					isInited = false ; 
				}
			
				// Each resource is released and its field nulled, so a later start builds fresh
				// ones.
				if(powerManagerWakeLock != null){
					powerManagerWakeLock.release() ;
					powerManagerWakeLock = null ; 
				}
				
				// keepIntent1 is cancelled but keeps its reference; keepIntent2 is also cleared.
				if(keepIntent1 != null){
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService("alarm");
					alarmManager.cancel(keepIntent1);
				}
				if(keepIntent2 != null){
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService("alarm");
					alarmManager.cancel(keepIntent2);
					keepIntent2 = null ; 
				}
				
				
				if(keepReceiver != null){
					context.unregisterReceiver(keepReceiver);
					keepReceiver = null ; 
				}
				
				if(wifiLock != null){
					wifiLock.release() ; 
					wifiLock = null;
				}
				
				

				
				// Logs out before UCTEnd while the native stack can still send it, then clears
				// is_login so the next login starts fresh.
				if(UCTCurrentStatus.getOpLogSession().is_login){ 
					UctSvcApi.UCTLogOut() ; 
				}
				UCTCurrentStatus.getOpLogSession().is_login = false;//PTT清空重新登陆
				
				int ret = UctSvcApi.UCTEnd() ;
				
				// Devices are disposed only after UCTEnd, so the native layer stops using them
				// first.
				if (voiceDeviceControl != null) {
					voiceDeviceControl.dispose();
				}
				if (waveInDevice != null) {
					waveInDevice.dispose();
				}
				if (waveOutDevice != null) {
					waveOutDevice.dispose();
				}
				return ret;
			}
		} finally {
		    __lock.unlock();
		}		
	}
	
	
    
    
    @Override
    public int do_UCTLoginReq(String chDn , String pwd , String ip , int type , int timeout ) throws RemoteException {
    	  
    	// Null user, password or IP returns -1 before any status or op log changes.
    	if (chDn == null || pwd == null || ip == null) {
    		return -1;
    	}
    	
    	// Only type 0 records chDn as the login number; the server IP is stored for every type.
    	if(type == 0){
    		UCTCurrentStatus.getInstance().setLoginTel(chDn);
    	}
    	UCTCurrentStatus.getInstance().setServerIp(ip); 
    
    	// Closes any login op log still open with code 20001 before starting a new one.
    	UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opId_login, 20001) ;
    	// With a positive timeout, beginLog gets a callback that reports UCT_LoginCfm with code
    	// 20000 through the callback wrapper.
    	if(timeout > 0){
    		UCTCurrentStatus.getOpLogSession().opId_login = UCTCurrentStatus.getOpLog().beginLog(timeout, "用户登录" , new Runnable(){

				@Override
				public void run() {
					((UCTSvcCallbackWrap)m_svcCallBackWrap).UCT_LoginCfm(20000, "", 0L);  
				}
    		}) ;
    	}else{
    		UCTCurrentStatus.getOpLogSession().opId_login = UCTCurrentStatus.getOpLog().beginLog(timeout, "用户登录" , null) ;
    	}
    	
    	// An existing session is logged out first, so the new login always starts from a
    	// logged-out state.
    	if(UCTCurrentStatus.getOpLogSession().is_login){
    		UctSvcApi.UCTLogOut() ;  
    		UCTCurrentStatus.getOpLogSession().is_login = false ; 
    	}
    	int ret = -1 ;
    	
		try {
			ret = UctSvcApi.UCTLoginReq(chDn, pwd, ip, type);
		} catch (Throwable e) {
			e.printStackTrace();
			// Native failures reach the client as a RemoteException instead of a return code.
			throw new RemoteException();
		}
    	return ret ; 
    }
    
    @Override
    public int do_UCTLogOut() throws RemoteException {
    	
    	int ret = 0 ; 
    	// Calls the native logout only when logged in; otherwise it returns 0 without touching the
    	// native layer.
    	if(UCTCurrentStatus.getOpLogSession().is_login){
    		UCTCurrentStatus.getOpLogSession().is_login = false ; 
    		ret = UctSvcApi.UCTLogOut() ;
    	}
    	 
    	return ret ;
    }
    
    @Override
    public int do_UCTSCallMoReq(String pcCalled, int isVideoCall) throws RemoteException {
    	// An empty or null callee returns -1 before reaching the native layer.
    	if (pcCalled == null || pcCalled.length() == 0) {
    		return -1;
    	}
    	return UctSvcApi.UCTSCallMoReq(pcCalled,isVideoCall);
    }

    @Override
    public int do_UCTSCallMtRsp() throws RemoteException {
    	return UctSvcApi.UCTSCallMtRsp();
    }
    
    
    @Override
    public int do_UCTSCallRelReq(int usCause) throws RemoteException {
    		return UctSvcApi.UCTSCallRelReq(usCause);
	}
    
    @Override
	public int do_UCTSetVolume(int uiVolume) throws RemoteException {
			// Keeps only the low 16 bits, so 0x10005 becomes 5.
			uiVolume = uiVolume & 0xffff;
			return UctSvcApi.UCTSetVolume(uiVolume);
	}
    
	
	@Override
	public int do_UCTSetSpeakerOn(boolean bSpeaker) {
				if (waveOutDevice == null) {
					return -1;
				}
				// Parameter 2 on the output device sets the route; true sends 1 and false sends 0,
				// the same values do_SetVioceDevice passes through directly.
				if (bSpeaker) {
					waveOutDevice.SetDevicePara(2, 1);
				} else {
					waveOutDevice.SetDevicePara(2, 0);
				}
				return 0;
	}
	
	
	@Override
	public int do_SetVioceDevice(int PlayDevice) {
				if (waveOutDevice == null) {
					return -1;
				}
				waveOutDevice.SetDevicePara(2, PlayDevice);
				return 0;
	}
	
	
	@Override
	public int do_UCTImDataReq(int DnTpye , String pcDst,String pucContent ) throws RemoteException {
         if(pcDst == null || pucContent == null)
      	   return -1 ;
         
		try {
			// The length passed is the UTF-8 byte count, not the character count; two CJK
			// characters give 6 bytes.
			final  byte[] _tmpContent = pucContent.getBytes("UTF-8");
			return UctSvcApi.UCTImDataReq(DnTpye , pcDst,_tmpContent, _tmpContent.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1 ;
		
	}
		
	@Override
	public int do_UCTGCallMoReq(String pcCalled ) throws RemoteException {
		
		  if(pcCalled == null){
			  return -1 ;
		  }
		  
		// Output and input devices are started before the native group-call request, so audio is
		// ready when the call connects.
		if (waveOutDevice != null)
			waveOutDevice.StartDevice();
		if (waveInDevice != null)
			waveInDevice.StartDevice();

		return UctSvcApi.UCTGCallMoReq(pcCalled);
	}
	
	@Override
	public int do_UCTGCallPressReq() throws RemoteException {

		return UctSvcApi.UCTGCallPressReq();
	}
	
	@Override
	public int do_UCTGCallPressRelReq() throws RemoteException {

		return UctSvcApi.UCTGCallPressRelReq() ;
	}
	
	
	@Override
	public int do_UCTGCallRelReq(int ret, String gid) throws RemoteException {

		
		// A null group id is sent as an empty string.
		if(gid == null){
			return UctSvcApi.UCTGCallRelReq(ret, "");
		}
		
		return UctSvcApi.UCTGCallRelReq(ret, gid);
	}

	/**
	 * 查询正在讲话的用户
	 */
	@Override
	public String do_UCTGcallQueryTalking() throws RemoteException{
		
		return UctSvcApi.UCTGcallQueryTalking();
	}
	
	
	@Override
	public int do_UCTQueryGList(String cGid,List<GRP_INFO> grpList) throws RemoteException {
		// Only the list is required; a null group id becomes "", as in do_UCTGCallRelReq.
		if(grpList == null){ 
			return -1 ;
		}
		QueryGroupResult qryResult = new QueryGroupResult(grpList);
		if (cGid == null) {
			return UctSvcApi.UCTQueryGList("", qryResult);
		} else {
			return UctSvcApi.UCTQueryGList(cGid, qryResult);
		}
	}
	
	@Override
	public int do_UCTQueryUList(String cGid,List<USER_INFO> usrList) throws RemoteException {
		// Unlike the group query, this one rejects a null or empty group id.
		if(cGid == null || cGid.length() == 0 || usrList == null ){
			return -1;
		}
		QueryUsrResult qryResult = new QueryUsrResult(usrList) ;
		return UctSvcApi.UCTQueryUList(cGid, qryResult);

	}
	
	
	@Override
	public String do_UCTDisplayVer() throws RemoteException {
		return UctSvcApi.UCTDisplayVer();
	}
	
	
	
	@Override
	public int do_PhoneVideoDownReq(String tel) throws RemoteException {
		return UctSvcApi.PhoneVideoDownReq(tel) ;
	}
	
	
	@Override
	public int do_PhoneVideoUpReq(int DnType, String pcCallView) throws RemoteException {
		
		int ret = UctSvcApi.PhoneVideoUpReq(DnType,	pcCallView) ;	
		
		return ret ;
	}
	
	
	@Override
	public int do_PhoneVideoUpRsp(String pcCalling, int iAccept) throws RemoteException {
		
		int ret = UctSvcApi.PhoneVideoUpRsp(pcCalling, iAccept) ;
		
		return ret ;
	}	
	

	
	@Override
	public int do_PhoneVideoDownRsp(String pcCalling, int iAccept,String to) throws RemoteException {
		int ret ;
		try{
			 // Any throwable from the three-argument native call triggers a retry with the
			 // two-argument form, which drops the to argument.
			 ret = UctSvcApi.PhoneVideoDownRsp(pcCalling, iAccept,to);
		}catch(Throwable t){
			 ret = UctSvcApi.PhoneVideoDownRsp(pcCalling, iAccept);
		}
		return ret ; 
		
	}
	

	@Override
	public int do_UCTCOMMReq(final int type, final int arg1, final int arg2, final int arg3, final String str1, final String str2, final String str3) throws RemoteException{
		// The native request is handed to UCTUtils.delay with zero delay and 0 is returned at
		// once, so callers never see the native result.
		UCTUtils.delay(0, new Runnable() {
								
				@Override
				public void run() {
					
					int ret = UctSvcApi.UCTCOMMReq(type, arg1, arg2, arg3, str1, str2, str3) ;
					// Only a successful type 1000 request opens an op log, with limit 60 * 1000,
					// stored in opid_open_lock.
					if(ret == 0){
						switch (type) {
						case 1000 :
							UCTCurrentStatus.getOpLogSession().opid_open_lock = UCTCurrentStatus.getOpLog().beginLog(60 * 1000, "开锁", null) ;
							break ; 
						default:
							break;
						}
						
					}
			
				}
			});
	
		return 0;
	}
	
	
	
	@Override
	public int do_UCTModifyPwdReq(String newPwd, String oldPwd,int timeout) throws RemoteException {
		
		// The op log is opened before the native request and its id is stored in opid_modify_pwd.
		UCTCurrentStatus.getOpLogSession().opid_modify_pwd = UCTCurrentStatus.getOpLog().beginLog(timeout, "修改密码", null);
		
		int ret =  UctSvcApi.UCTModifyPwdReq(newPwd, oldPwd);
		
		return ret;
		
	}
	
	@Override
	public int do_writeLog(String msg) throws RemoteException {
		return UctSvcApi.WriteLog(msg) ; 
	}

	@Override
	public int do_change_config(UCTConfig config) throws RemoteException {

		// Reapplies the same video packing and GPS setup as do_UCTStart, plus the log switch; the
		// log directory is left unchanged.
		UCTCurrentStatus.getInstance().setConfig(config);
		int type = config.video_up_width << 16 &0xFFFF0000;// H 16
		type |= (config.video_up_height  & 0x0000FFFF); // L 16
		UctSvcApi.initVideoUpCfg(type, config.video_up_FrameRate, config.video_up_iBitRate / 1000);
		UctSvcApi.initGPSCfg(config.GpsSwitch, config.GpsSignal,config.GpsTime, config.GpsIp,config.GpsPort);
		UctSvcApi.enableLog(config.Enable_Uct_Log);
		VideoClientApi.EnableLog(config.Enable_Uct_Log);
		return 0;
	}
	
	@Override
	public int do_beginOpLog(String opname) throws RemoteException{
		// Opens an op log with limit 0 and no callback; the returned id is what do_endOpLog and
		// do_cancelLog expect.
		int logid = UCTCurrentStatus.getOpLog().beginLog(0, opname , null) ;
		return logid ; 
	}
	
	
	@Override
	public int do_endOpLog(int logId , String err) throws RemoteException{
		UCTCurrentStatus.getOpLog().endLog(logId, err);
		return 0;
	}
	
	
	@Override
	public void do_cancelLog(int logId) throws RemoteException{
		UCTCurrentStatus.getOpLog().cancelLog(logId);
	}
	
	
	
	
	@Override
	public  int 	do_UCTGetPlayData(byte[]   buffer, int len, int bForce){
		return UctSvcApi.GetPlayData(buffer, len, bForce) ;
	}
	
	@Override
	public int do_UCTPutMicData(byte[]   buffer, int len, int delayMs){
		
		return UctSvcApi.PutMicData(buffer, len, delayMs);
		
	}
	
	
	

	// 通话结束后恢复的增益值
	private int micGain = 103 ;
    /**
     * Default gains, restored when the phone line goes idle, until the set methods below replace
     * them.
     */
    private int speakerGain = 100 ;  
	@Override
	public synchronized int do_setMicGain(int gain) throws RemoteException {
		micGain = gain ;
		return UctSvcApi.setMicGain(gain) ;   
	}
	
	
	@Override
	public synchronized int do_setSpeakerGain(int gain) throws RemoteException {
		speakerGain = gain ;
		return UctSvcApi.setSpeakerGain(gain);
	}
	
	
	
	@Override
	public int do_setVEBufSize(int micBuf, int playBuf) throws RemoteException { 
		return UctSvcApi.setVEBufSize(micBuf, playBuf);
	}
	
	
	@Override
	public int do_startForeground(int id, Notification notification) throws RemoteException {

		// Only a UCTService context can go foreground; the notification and id are kept for
		// updateNotification.
		if(context instanceof UCTService ){
			UCTService service = (UCTService)context ;
			service.startForeground(id, notification);
			this.notification = notification ; 
			this.notificationId = id ;
		}
		return 0 ;
	}
	
	private void updateNotification()
	{
		// Does nothing until do_startForeground has stored a notification; otherwise it re-posts
		// it with the same id.
		if(notification != null){
			if(context instanceof UCTService ){
				UCTService service = (UCTService)context ;
				service.startForeground(notificationId, notification);
			}
		}
		
	}
	
	@Override
	public int do_CancelQueryGListFormIdx() throws RemoteException{ 
		return UctSvcApi.CancelQueryGListFormIdx();
	}
	
	
	@Override
	public int do_ImDataColorAck(String pcDst,int msgid,int flagid,int subtype,int CfmType) throws RemoteException{
		return UctSvcApi.ImDataColorAck(pcDst, msgid, flagid, subtype, CfmType) ;  
	}
	
	
	
	@Override
	public int do_QueryGListFormIdx(String dn) throws RemoteException{
		return UctSvcApi.QueryGListFormIdx(dn) ;  
	}
	
	@Override
	public int do_QuerySubscibeUList(String dn , List<USER_INFO> usrList) throws RemoteException{
		QueryUsrResult qryResult = new QueryUsrResult(usrList) ;
		return UctSvcApi.QuerySubscibeUList(dn, qryResult) ; 
	}
	
	
	
	@Override
	public int do_setPhoneComment(String pcDstId,String pcSrcId,String pcInfoIn,String pcInfoOut,int InfoOutLen) throws RemoteException{ 
		return UctSvcApi.do_setPhoneComment(pcDstId, pcSrcId, pcInfoIn,pcInfoOut, InfoOutLen) ; 
	}
	
	
	/**
	 * 彩信
	 */
	 @Override
	 public int do_UCTImDataColorReq( int iDnType,
	            String peerDn,
	            int iFlagId,
	            int subType,
	            byte[] content,
	            int iLen) throws RemoteException{
		 try {
			return UctSvcApi.UCTImDataColorReq(iDnType, peerDn, iFlagId, subType, content, iLen) ;
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return -1 ;
	 }
	 

	@Override
	public int net_do_UCTLogOut() throws RemoteException {

		// Unlike do_UCTLogOut, this clears is_login and calls the native logout even when no
		// session is active.
		UCTCurrentStatus.getOpLogSession().is_login = false;
		return UctSvcApi.UCTLogOut();
	}
	 
	 
	 @Override  
	 public int UctCommMsgUp(int len  , byte[] data , String to) throws RemoteException{
		
		 int ret = UctSvcApi.UctCommMsgUp(len, data, to)  ;
		 
		 return ret ; 
	 }
	
	
    
	/**
	 * Any outgoing, ringing or off-hook call sets both gains to 1; returning to idle restores
	 * micGain and speakerGain.
	 */
	private BroadcastReceiver phoneStatusBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
       	 if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
       		 synchronized (this) {
       			 	UctSvcApi.setMicGain(1);
						UctSvcApi.setSpeakerGain(1);		 
	 	        }
       	 }else {
           TelephonyManager tm = (TelephonyManager) context
                   .getSystemService(Context.TELEPHONY_SERVICE);
           // The current state comes from TelephonyManager, not from the intent extras, so all
           // three states are handled the same way.
           switch (tm.getCallState()) {
               case TelephonyManager.CALL_STATE_IDLE:
                   synchronized (this) {
                   	UctSvcApi.setMicGain(micGain);
                   	UctSvcApi.setSpeakerGain(speakerGain);
                   	// After the phone call ends, the output device is asked to check that it is
                   	// open again.
                   	if(waveOutDevice != null){
                   		waveOutDevice.checkDeviceOpening() ;
                   	}	 	                   	
                   }
                   break;
               case TelephonyManager.CALL_STATE_OFFHOOK:
                   synchronized (this) {
                   	UctSvcApi.setMicGain(1);
                   	UctSvcApi.setSpeakerGain(1);
                   }
                   break;

               case TelephonyManager.CALL_STATE_RINGING:
                   synchronized (this) {
                   	UctSvcApi.setMicGain(1);
                   	UctSvcApi.setSpeakerGain(1);
                   }
                   break;
           }
       }
      }
   };
   
}
