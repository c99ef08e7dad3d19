/*
 * Adapts the shared mobile layer to Android: it reads device identity, watches telephony and
 * connectivity events, runs a location monitor and a mobile-data dialer, holds wake and Wi-Fi
 * locks, and answers string-named property queries and commands. init passes its parameters and
 * kernel to the base class, then calls start. start is guarded by m_bStarted, so only its first
 * call subscribes the phone listener, records device data, starts location, maybe turns on mobile
 * data, builds wake locks and schedules a repeating one-minute alarm; stop undoes these steps.
 * confirmRegister counts down per call and periodically refreshes listeners, location updates and
 * locks. The dialer, logger and API level are static, so every instance shares them.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import bpower.common.delphi.Delphi;
import bpower.mobile.BPowerMobile;
import bpower.mobile.BPowerMobileContact;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerDeviceSpace;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.rpc.BPowerDialer;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

public class BPowerAndroidMobile extends BPowerMobile {

	/**
	 * Starts as the constructor's context; setActivity swaps in the activity, so later service
	 * lookups, toasts and notifications use whichever context was set last.
	 */
	private Context m_cCtx;
	private Activity m_cActivity;
	/**
	 * Each lock exists only when its setting asks for it: m_cWakeLock when getPowerBits() > 0,
	 * m_cFullWakeLock when getFullPowerMinute() > 0; every use checks for null.
	 */
	private PowerManager.WakeLock m_cWakeLock, m_cFullWakeLock;
	private PhoneStateListener m_cStateListener;
	private BPUpdateReceiver m_cUpdateReceiver;

	private boolean m_bStarted;
	/**
	 * Registered in onSysResume and unregistered in onSysPause; both calls swallow exceptions, so
	 * unregistering a receiver that was never registered does not propagate.
	 */
	ConnectionChangeReceiver m_cConnChgNotify = new ConnectionChangeReceiver();

	/**
	 * Set by start and passed to cancel by stop, so the same pending intent both schedules and
	 * stops the alarm.
	 */
	PendingIntent m_cPI;
	private TelephonyManager m_cTM;
	private NotificationManager m_cNM;
	private PowerManager m_cPM;
	private AlarmManager m_cAM;
	private WifiManager m_cWM;
	private WifiManager.WifiLock m_cWifiLock;

	/**
	 * Static: each constructor overwrites it and g_iLog, so the most recently built instance's
	 * logger serves all of them.
	 */
	protected static BPowerAndroidLogger m_cLogger;
	private int m_nWidth, m_nHeight;
	private String m_sIMEI, m_sIMSI, m_sIsDebug;
	private String m_sPhoneModel, m_sPhoneNumbers;
	private String m_sPhoneVer;
	private String m_sOS;
	private String m_sSDDir;
	private int m_nIcon;

	private BPowerAndroidLocationMonitor m_cLocMon;

	/**
	 * Stays 0 until getPhoneInfo runs inside start; the API check before enabling mobile data
	 * relies on that order.
	 */
	private static int m_nAndroidAPILevel = 0;
	/**
	 * Static and created lazily by getNetworkDialer; the listeners test it for null because phone
	 * or connectivity events may arrive before it exists.
	 */
	private static BPowerAndroidDialer m_cDialer = null;

	/**
	 * Countdowns decremented once per confirmRegister call and reloaded from the minute settings
	 * when they reach zero; m_nReRegCounter starts at 0, so the first call re-registers at once.
	 */
	private int m_nFullPowerCounter, m_nReRegCounter;
	/**
	 * True only when start turned mobile data on itself, so stop turns it off only in that case.
	 */
	private boolean m_bMobileDataSet;

	// 监听电话状态改变，通知dialer改变拨号通道

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			// Service-state and data-connection changes both just ask the dialer to re-evaluate
			// its channel.
			if (m_cDialer != null)
				m_cDialer.onDialerStateChanged();
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			if (m_cLocMon != null) // listen() may call back before start() creates the monitor
				m_cLocMon.onCellChanged(location);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			if (m_cDialer != null)
				m_cDialer.onDialerStateChanged();
		}
	}

	public interface DialogCallBack {
		void cancel();

		void confirm();
	}

	void notifyGPSDlg(Dialog cDlg, DialogCallBack cCallBack){
	}
	
	public BPowerAndroidLogger getLogger() {
		return m_cLogger;
	}

	public BPowerAndroidMobile(Context cCtx, int nIcon, BPowerAndroidLogger cLogger) {
		super();

		// Without a supplied logger, one is built for "/bpcdeb.log" with 1024 * 1024 * 8 =
		// 8,388,608 as its size argument.
		if (cLogger == null)
			m_cLogger = new BPowerAndroidLogger("/bpcdeb.log", 1024 * 1024 * 8);
		else
			m_cLogger = cLogger;

		g_iLog = m_cLogger;

		m_nIcon = nIcon;
		// A zero or negative icon id is replaced by a platform drawable, so showMessage's
		// notification gets a real resource id.
		if (m_nIcon <= 0)
			m_nIcon = android.R.drawable.star_big_on;

		m_cActivity = null;

		m_cCtx = cCtx;
		// System services are looked up once and cached; the Wi-Fi lock is created here but held
		// only while confirmRegister sees connection type 1.
		m_cTM = (TelephonyManager) m_cCtx.getSystemService(Context.TELEPHONY_SERVICE);
		m_cNM = (NotificationManager) m_cCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		m_cPM = (PowerManager) m_cCtx.getSystemService(Context.POWER_SERVICE);
		m_cAM = (AlarmManager) m_cCtx.getSystemService(Context.ALARM_SERVICE);
		m_cWM = (WifiManager) m_cCtx.getSystemService(Context.WIFI_SERVICE);
		m_cWifiLock = m_cWM.createWifiLock(getTag());
	}

	@Override
	public void init(BPowerSystemParameters cParams, BPowerKernel cKernel) {
		// start runs after super.init so the parameters and kernel it reads are already in place.
		super.init(cParams, cKernel);

		start();
	}

	@Override
	public BPowerDialer getNetworkDialer(BPowerSystemParameters cParams) {
		// cParams is used only on first creation; later calls return the existing shared dialer
		// and ignore the argument.
		if (m_cDialer == null) {
			m_cDialer = new BPowerAndroidDialer(m_cCtx, cParams);
		}
		return m_cDialer;
	}

	public void listPackages() {
		// 得到PackageManager引用
		PackageManager packageManager = m_cCtx.getPackageManager();
		// 得到安装的应用程序
		try {
			// Best-effort debug listing: each package name goes to the log, and any failure is
			// silently dropped.
			List<PackageInfo> cList = packageManager.getInstalledPackages(PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
			for (int i = 0; i < cList.size(); i++) {
				Log.d("package", cList.get(i).packageName);
			}
		} catch (Exception e) {
		}
	}

	private void listenPhoneStates() {
		// Resets the subscription to nothing, then subscribes to data activity, data connection
		// and cell location; confirmRegister calls this again to refresh it.
		m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_NONE);
		m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_DATA_ACTIVITY
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_CELL_LOCATION);
	}

	@Override
	public void start() {
		super.start();

		if (!m_bStarted) {
			m_bStarted = true;

			if (m_cStateListener == null)
				m_cStateListener = new MyPhoneStateListener();
			listenPhoneStates();

			// Must come before the mobile-data check below, since it sets m_nAndroidAPILevel; left
			// at 0, that check would never pass.
			getPhoneInfo();

			// start location monitoring
			if (m_cLocMon == null) {
				m_cLocMon = new BPowerAndroidLocationMonitor(m_cCtx, this, m_cParams);
				if (m_cLocMon.needBringupGPSDialog()) {
				}
			}
			m_cLocMon.start();

			// start mobile data
			getNetworkDialer(m_cParams);
			// Mobile data is turned on only when there is no active connection, the API level is 9
			// or higher, and data is currently off.
			if (!m_cDialer.getActiveConnection() && m_nAndroidAPILevel > 8) {
				if (!m_cDialer.getMobileDataEnabled(true)) {
					m_cDialer.setMobileDataEnabled(true);
					log("Mobile data enabled", 0);
					m_bMobileDataSet = true;
				}
			}

			// The configured value goes straight into newWakeLock as its level flags; 0 or less
			// means no partial wake lock at all.
			int nBits = BPowerSystemParameters.getPowerBits();
			if (nBits > 0) {
				m_cWakeLock = m_cPM.newWakeLock(nBits, getTag());
				assumeWakeLock();
			}

			// The full-power lock is only created here; confirmRegister acquires it when this
			// countdown runs out.
			m_nFullPowerCounter = BPowerSystemParameters.getFullPowerMinute();
			if (m_nFullPowerCounter > 0)
				m_cFullWakeLock = m_cPM.newWakeLock(PowerManager.FULL_WAKE_LOCK, getTag() + "_FULL");

			// Hands the kernel to the alarm receiver through a static field, cleared again in
			// stop.
			AlarmReceiver.m_cKernel = m_cKernel;

			// repeating alarm, once a minute
			Intent intent = new Intent(m_cCtx, AlarmReceiver.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this receiver
			// rather than creating a new one each time.
			m_cPI = PendingIntent.getBroadcast(m_cCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// First alarm 60,000 ms from now, then every 60,000 ms; RTC_WAKEUP wakes the device to
			// deliver it.
			m_cAM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 60 * 1000,
					m_cPI);

			log(String.format("Ver=%s; Model=%s; API=%d; PowerBits=%d; FullPower=%d", BPowerSystemParameters.THIS_APP_VER, Build.MODEL,
					m_nAndroidAPILevel, nBits, m_nFullPowerCounter), 0);
		}
	}

	@Override
	public void stop() {
		super.stop();

		if (m_bStarted) {
			m_bStarted = false;

			// Safe to dereference without a check because the m_bStarted guard means start already
			// created the monitor.
			m_cLocMon.stop();

			AlarmReceiver.m_cKernel = null;

			assumeNoWakeLock();

			m_cAM.cancel(m_cPI);
			// Mobile data is restored to off only if this instance switched it on.
			if (m_bMobileDataSet) {
				m_bMobileDataSet = false;
				m_cDialer.setMobileDataEnabled(false);
				log("Mobile data disabled", 0);
			}

			try {
				m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Example with getReRegMinute() = 5: call 1 takes the counter from 0 to -1 and re-registers,
	 * reloading 5; calls 2 to 5 count 4, 3, 2, 1, and call 6 reaches 0 and re-registers again.
	 */
	public void confirmRegister() {
		lock();
		try {

			// Runs on every call, not only on re-registration.
			m_cLocMon.makeSureGPSPowerOn();

			m_nReRegCounter--;
			if (m_nReRegCounter <= 0) {
				m_nReRegCounter = BPowerSystemParameters.getReRegMinute();

				log("ReRegister", 0);
				listenPhoneStates();

				// Unregistering before registering refreshes the location subscription rather than
				// stacking a second one.
				m_cLocMon.unregUpdates();
				m_cLocMon.regUpdates();

				// When getConnectionType() returns 1 the lock is fully released and then acquired
				// once, so repeated refreshes keep a single hold; any other type drops every hold.
				if (m_cWifiLock != null) {
					if (m_cDialer.getConnectionType() == 1) {
						while (m_cWifiLock.isHeld())
							m_cWifiLock.release();
						log("WIFI lock", 0);
						m_cWifiLock.acquire();
					} else {
						while (m_cWifiLock.isHeld()) {
							log("WIFI unlock", 0);
							m_cWifiLock.release();
						}
					}
				}
			}

			// Released at the start of every call, so a full-power hold lasts at most until the
			// next call.
			if (m_cFullWakeLock != null && m_cFullWakeLock.isHeld())
				m_cFullWakeLock.release();

			// Example with getFullPowerMinute() = 3: start sets 3, calls count 2, 1, 0, the third
			// call acquires the lock and reloads 3, and the fourth releases it; full power comes
			// for one interval in every three calls.
			if (BPowerSystemParameters.getFullPowerMinute() > 0) {
				m_nFullPowerCounter--;
				if (m_nFullPowerCounter <= 0) {
					m_nFullPowerCounter = BPowerSystemParameters.getFullPowerMinute();

					if (m_cFullWakeLock != null) {
						log("Full power wakelock", 0);
						if (!m_cFullWakeLock.isHeld())
							m_cFullWakeLock.acquire();
					}
				}
			}
		} catch (Exception e) {
		}
		// Exceptions are caught above, so those paths also reach the unlock.
		unlock();

	}

	@Override
	public void onSysPause() {

		// The monitor may not exist yet if pause comes before start.
		if (m_cLocMon != null) {
			m_cLocMon.unregUpdates();
        }
		
		try {
			m_cCtx.unregisterReceiver(m_cConnChgNotify);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSysResume() {
		// Re-acquires the partial wake lock only if one was created and is not held.
		assumeWakeLock();

		if (m_cLocMon!=null) {
			m_cLocMon.regUpdates();
        }
		
		try {
			// Connectivity broadcasts are received only between resume and pause; each one prompts
			// the dialer to re-evaluate.
			IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			m_cCtx.registerReceiver(m_cConnChgNotify, intentFilter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSysStop() {
	}

	@Override
	public void onSysStart() {
	}

	@Override
	public void onSysRestart() {
	}

	@Override
	public void onSysDestroy() {
	}

	private void launchGPSOptions() {
		if (m_cActivity != null) {
			String ACTION_SECURITY_SETTINGS = "android.settings.SECURITY_SETTINGS";
			Intent intent = new Intent(ACTION_SECURITY_SETTINGS);
			Intent intentLocation = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// API level 14 or higher opens location-source settings; older levels open security
			// settings instead.
			int nSDKLevel = Integer.parseInt(Build.VERSION.SDK);

			if (nSDKLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				m_cActivity.startActivityForResult(intentLocation, 0);
			else
				m_cActivity.startActivityForResult(intent, 0);
		}
	}

	/**
	 * A null activity leaves the previous context in place rather than clearing it.
	 */
	public void setActivity(Activity cActivity) {
		m_cActivity = cActivity;
		if (m_cActivity != null) {
			m_cCtx = m_cActivity;
		}
	}

	public int getAPILevel() {
		return m_nAndroidAPILevel;
	}

	private void getPhoneInfo() {
		m_nAndroidAPILevel = Build.VERSION.SDK_INT;

		m_sIMEI = Delphi.NoNullString(m_cTM.getDeviceId());
		System.out.println("simka++++++++"+m_cTM.getSimState());
		m_sIMSI = Delphi.NoNullString(m_cTM.getSubscriberId());
		System.out.println("simka++++++++"+m_sIMSI);
		// Model is formatted as "MODEL(BRAND)", e.g. "X1(Brand)".
		m_sPhoneModel = String.format("%s(%s)", Build.MODEL, Build.BRAND);

		m_sPhoneVer = String.format("%s", Build.DISPLAY);
		m_sPhoneNumbers = Delphi.NoNullString(m_cTM.getLine1Number());

		// Example: release "4.4" with SDK 19 gives "Android 4.4(19)", with "Debug" appended in
		// debug builds.
		m_sOS = String.format("Android %s(%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

		if (BPowerObject._DEBUG)
			m_sOS += "Debug";

		getResolution();
		getSDInfo();

		// Parameters are written under the parameters lock; the data directory is the SD root plus
		// "bpower/", which becomes just "bpower/" when no card is mounted.
		m_cParams.lock();
		BPowerSystemParameters.setIMEI(m_sIMEI);
		BPowerSystemParameters.setIMSI(m_sIMSI);
		BPowerSystemParameters.setDataDir(m_sSDDir + "bpower/");
		BPowerSystemParameters.setPhoneNumber(m_sPhoneNumbers);
		BPowerSystemParameters.setPhoneIdent(String.format("%s; %s", m_sPhoneModel, m_sPhoneVer));
		m_cParams.unlock();
	}

	public boolean doVibrate(int nLevel, int nRepeat) {
		Vibrator cVibrator = (Vibrator) m_cCtx.getSystemService(Context.VIBRATOR_SERVICE);

		// Any negative level cancels vibration; other level values are not used.
		if (nLevel < 0)
			cVibrator.cancel();
		else {
			// Vibrator patterns start with a wait, so this is three rounds of 1000 ms off and 50
			// ms on; nRepeat 1 to 5 loops from that index, while 0, negatives and 6 or more play
			// once.
			long[] saPatten = { 1000, 50, 1000, 50, 1000, 50 };

			// pattern - an array of longs of times for which to turn the vibrator on or off.  
			// repeat    - index into the pattern at which to repeat, -1 to disable repeating. 
			cVibrator.vibrate(saPatten, (nRepeat <= 0 || nRepeat >= saPatten.length) ? -1 : nRepeat);
		}
		return true;
	}

	/**
	 * getRawOffset ignores daylight saving. With a +8 h zone, 28,800,000 ms is subtracted here and
	 * added in localTickFromUTC, so the two are inverses.
	 */
	public static long localTickToUTC(long nLocalTick) {
		// 或者直接获取偏移时间(毫秒)
		TimeZone cTZ = TimeZone.getDefault();

		int nRO = cTZ.getRawOffset();

		return nLocalTick - nRO;
	}

	/**
	 * Inverse of localTickToUTC: adds the raw offset back, again ignoring daylight saving.
	 */
	public static long localTickFromUTC(long nUTC) {
		TimeZone cTZ = TimeZone.getDefault();

		int nRO = cTZ.getRawOffset();

		return nUTC + nRO;
	}

	/**
	 * Plays the default notification sound on the alarm stream only when that stream's volume is
	 * nonzero; the player is released on completion, on zero volume, or on any exception.
	 */
	public void playSound() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		MediaPlayer mMediaPlayer = new MediaPlayer();

		try {
			mMediaPlayer.setDataSource(m_cCtx, uri);

			AudioManager audioManager = (AudioManager) m_cCtx.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			} else
				mMediaPlayer.release();
		} catch (Exception e) {
			mMediaPlayer.release();
		}
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (m_cDialer != null) {
				// Connectivity broadcasts are simply forwarded to the shared dialer when it
				// exists.
				m_cDialer.onDialerStateChanged();
			}
		}
	}

	public void setNotification(int nIcon, String sTitle, String sText) {

		// Create intent
		Intent ni = new Intent(m_cCtx, BPowerAndroidMobile.class);
		ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Create PendingIntent that holds your intent information
		PendingIntent pi = PendingIntent.getActivity(m_cCtx, 0, ni, 0);

		// Create notification, set basic info and set PendingInctent
		Notification noti = new Notification.Builder(m_cCtx).setSmallIcon(nIcon).setTicker(sText)
				.setContentTitle(sTitle).setContentText(sText).setContentIntent(pi).build();

		// Launch Notification
		m_cNM.notify(0, noti);
	}

	public String getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		// Without an activity the last measured size is returned, "0x0" if none was ever taken.
		if (m_cActivity != null) {
			m_cActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_nWidth = dm.widthPixels;
			m_nHeight = dm.heightPixels;
		}

		return String.format("%dx%d", m_nWidth, m_nHeight);
	}

	private void getSDInfo() {
		String sSDDir;
		boolean bSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (bSDCardExist) {
			// A trailing slash is kept so callers can append names directly; with no mounted card
			// the path is empty.
			sSDDir = Environment.getExternalStorageDirectory().toString() + "/"; // 获取跟目录
		} else {
			sSDDir = "";
		}
		m_sSDDir = sSDDir;
	}

	public boolean getSDSpace(BPowerDeviceSpace cSpace) {
		boolean b = false;
		// Cleared first, so when storage is not mounted the caller gets cleared fields and false.
		cSpace.clear(false);

		cSpace.DeviceName = "external";

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			cSpace.DeviceFlags = 3;
			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcardDir.getPath());

			cSpace.DevicePath = sdcardDir.getPath();
			cSpace.BlockSize = sf.getBlockSize();
			cSpace.BlockCount = sf.getBlockCount();
			cSpace.FreeBlockCount = sf.getAvailableBlocks();
			b = true;
		}

		return b;
	}

	public boolean getSysSpace(BPowerDeviceSpace cSpace) {
		boolean b = false;

		cSpace.clear(false);

		cSpace.DeviceName = "internal";

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			cSpace.DeviceFlags = 1;
			// Measures the system root directory, with DeviceFlags 1 and name "internal", but only
			// when external storage is mounted.
			File sdcardDir = Environment.getRootDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());

			cSpace.DevicePath = sdcardDir.getPath();
			cSpace.BlockSize = sf.getBlockSize();
			cSpace.BlockCount = sf.getBlockCount();
			cSpace.FreeBlockCount = sf.getAvailableBlocks();
			b = true;
		}

		return b;
	}

	public String getLocalIpAddresses(String sSep) {
		StringBuffer sb = new StringBuffer();
		int nCnt = 0;
		if (Delphi.Length(sSep) <= 0)
			sSep = ";";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (nCnt > 0)
							sb.append(sSep);
						sb.append(inetAddress.getHostAddress().toString());
						nCnt++;
					}
				}
			}
		} catch (Exception ex) {
		}

		return sb.toString();
	}

	/**
	 * Platform wake locks count acquires by default, so callers use assumeWakeLock, which acquires
	 * only when not held.
	 */
	private void acquireWakeLock() {
			if (m_cWakeLock != null) {
				m_cWakeLock.acquire();
				log("wakelock acquired", 0);
			}
	}

	private void releaseWakeLock() {
		if (m_cWakeLock != null) {
			m_cWakeLock.release();
			log("wakelock released", 0);
		}
	}

	public void assumeWakeLock() {
		if (m_cWakeLock != null && !m_cWakeLock.isHeld())
			acquireWakeLock();
	}

	/**
	 * Loops until each lock reports not held, so every stacked acquire is undone, not just one.
	 */
	public void assumeNoWakeLock() {

		if (m_cWakeLock != null)
			while (m_cWakeLock.isHeld())
				releaseWakeLock();

		if (m_cFullWakeLock != null)
			while (m_cFullWakeLock.isHeld())
				m_cFullWakeLock.release();

		if (m_cWifiLock != null)
			while (m_cWifiLock.isHeld()) {
				log("WIFI unlock", 0);
				m_cWifiLock.release();
			}
	}

	@Override
	public String getProperty(String sName) {
		if ("gpsinfo".equalsIgnoreCase(sName)) {
			return m_cLocMon.getGPSStr(false);
		}else if ("gpsinfo1".equalsIgnoreCase(sName)) {
			return m_cLocMon.getGPSStr(true);
		}else if ("cellinfo".equalsIgnoreCase(sName)) {
			return m_cLocMon.getCellInfo(false);
		}else if ("cellinfo1".equalsIgnoreCase(sName)) {
			return m_cLocMon.getCellInfo(true);
		}else if ("sdpath".equalsIgnoreCase(sName)) {
			getSDInfo();
			return m_sSDDir;
		}else if ("ip".equalsIgnoreCase(sName))
			return getLocalIpAddresses(null);
		else if ("imsi".equalsIgnoreCase(sName))
			return m_sIMSI;
		else if ("debug".equalsIgnoreCase(sName))
			return m_sIsDebug;
		else if ("imei".equalsIgnoreCase(sName))
			return m_sIMEI;
		else if ("phonenum".equalsIgnoreCase(sName))
			return m_sPhoneNumbers;
		else if ("phonemodel".equalsIgnoreCase(sName))
			return m_sPhoneModel;
		else if ("phoneversion".equalsIgnoreCase(sName))
			return m_sPhoneVer;
		else if ("os".equalsIgnoreCase(sName))
			return m_sOS;
		else if ("osver".equalsIgnoreCase(sName))
			return String.valueOf(m_nAndroidAPILevel);
		else if ("freespace".equalsIgnoreCase(sName)) {
			BPowerDeviceSpace cSpace = new BPowerDeviceSpace();
			getSysSpace(cSpace);

			return String.valueOf(cSpace.getFreeSpaceKB());
		} else if ("sdspace".equalsIgnoreCase(sName)) {
			BPowerDeviceSpace cSpace = new BPowerDeviceSpace();
			getSDSpace(cSpace);

			return String.valueOf(cSpace.getFreeSpaceKB());
		} else if ("resolution".equalsIgnoreCase(sName))
			return getResolution();
		else
			return null;
	}

	@Override
	public boolean setProperty(String sName, String sValue) {

		return false;
	}

	@Override
	public String doCommand(String sCmd, String sParams) {

		if ("vibrate".equalsIgnoreCase(sCmd)) {
			int n = 0;
			try {
				// A non-numeric parameter leaves the repeat index at 0, so vibration plays once.
				n = Integer.parseInt(sParams);
			} catch (Exception e) {
			}
			doVibrate(0, n);

			return "ok";
		} else if ("call".equalsIgnoreCase(sCmd)) {
			if (Delphi.Length(sParams) > 0) {

				makeCall(sParams, 0);

				return "ok";
			}
		} else if ("sms".equalsIgnoreCase(sCmd)) {
			if (Delphi.Length(sParams) > 0) {
				// Splits at the first space: "5551234 hello there" sends "hello there" to
				// "5551234"; with no space the command falls through and returns null.
				int n = sParams.indexOf(' ');
				if (n >= 0) {
					String sSendTo = sParams.substring(0, n);
					String sContent = sParams.substring(n + 1);

					sendSMS(sSendTo, sContent);

					return "ok";
				}
			}
		} else if ("beep".equalsIgnoreCase(sCmd)) {
			playSound();
			return "ok";
		} else if ("vibratestop".equalsIgnoreCase(sCmd)) {
			doVibrate(-1, -1);
			return "ok";
		}

		return null;
	}

	@Override
	public BPowerMobileContact getContactInfo(String sPB, String sName) {
		return null;
	}

	@Override
	public boolean saveContactInfo(String sPB, BPowerMobileContact cContact) {
		return false;
	}

	/**
	 * Returns 59393 with no activity, 57346 if starting the call throws, and 0 once the intent is
	 * started.
	 */
	public int makeCall(String sTarget, int nFlags) {
		int nRet;

		if (m_cActivity == null)
			nRet = 59393;
		else {
			nRet = 57346;
			try {
				Intent intent = new Intent();

				intent.setAction(Intent.ACTION_CALL);

				intent.setData(Uri.parse("tel:" + sTarget));

				m_cActivity.startActivity(intent);
				nRet = 0;
			} catch (Exception ex) {
			}
		}

		return nRet;
	}

	public int makeMess(String sTarget, int nFlags) {
		int nRet;

		if (m_cActivity == null)
			nRet = 59393;
		else {
			nRet = 57346;

			try {
				Uri uri = Uri.parse("smsto:" + sTarget);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri); // tel字段中添加电话号码
				it.putExtra("sms_body", ""); // 添加短信内容
				m_cActivity.startActivity(it);

				nRet = 0;
			} catch (Exception ex) {
			}
		}
		return nRet;
	}

	public int sendSMS(String sSendTo, String sMsg) {
		int nRet = 57346;

		try {
			SmsManager sman = SmsManager.getDefault();

			// Long text is split into parts and each part is sent separately; an exception after
			// some parts still returns 57346.
			ArrayList<String> divs = sman.divideMessage(sMsg);

			for (String content : divs) {
				sman.sendTextMessage(sSendTo, null, content,
						null, null);
			}

			nRet = 0;
		} catch (Exception e) {
		}

		return nRet;
	}

	@Override
	public boolean getCurrentCell(BPowerCellItem cCell) {
		return m_cLocMon.getCurrentCell(cCell);
	}

	@Override
	public boolean getGPSInfo(BPowerGPSInfo cGPSInfo) {
		return m_cLocMon.getGPSInfo(cGPSInfo);
	}
	
	@Override
	public boolean handleException(Throwable ex) {
		m_cLogger.logException("BPOWER", ex, true);
		
		final String msg = ex.getLocalizedMessage(); 

		// Toast needs a thread with a Looper, so a new thread prepares one and loops to show the
		// message.
		new Thread() 
		{
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(m_cCtx, "\u975e\u5e38\u62b1\u6b49! \u51fa\u73b0\u5173\u952e\u9519\u8bef\u8bf7\u91cd\u65b0\u542f\u52a8\u767b\u5f55: " + msg, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		
		try {
			// The 5,000 ms wait gives the toast time to appear before halt ends the process; the
			// true return is reached only if halt returns.
			Thread.sleep(5000);
		} catch (Exception e) {}
		
		halt(3);
		return true;
	}

	@Override
	public void halt(int nCode) {
		int nPid = android.os.Process.myPid();

		// Kills this process by its own pid; System.exit follows in case killProcess returns.
		android.os.Process.killProcess(nPid);

		System.exit(nCode);
	}

	@Override
	public void showMessage(String sTitle, String sMsg, int nFlags) {
		// vibrate
		if ((nFlags & 4) == 4) {
			doVibrate(0, 0);
		}

		// sound
		if ((nFlags & 2) == 2) {
			playSound();
		}

		// speech
		if ((nFlags & 8) == 8) {
			BPowerAndroidTTS.speakText(m_cCtx, sMsg, 0);
		}

		// toast
		if ((nFlags & 0x20) == 0x20) {
			// This rewrites sMsg itself, so when the toast bit is set the notification and dialog
			// below also show "title: message".
			if (Delphi.Length(sTitle) > 0)
				sMsg = sTitle + ": " + sMsg;
			Toast.makeText(m_cCtx, sMsg, Toast.LENGTH_LONG).show();
		}

		// notification
		if ((nFlags & 0x40) == 0x40) {
			setNotification(m_nIcon, sTitle, sMsg);
		}

		// dialog, with OK/Cancel when bit 1 is set
		if ((nFlags & 0x10) == 0x10) {
			// Example: nFlags 0x31 shows a toast and a dialog, and bit 1 passes 0x10 to the
			// message box.
			int nMBFlags = 0;
			if ((nFlags & 1) == 1)
				nMBFlags |= 0x10;

			new BPowerAndroidMsgBox(m_cCtx, sMsg, sTitle, nMBFlags, 0, null).show();
		}
	}

	@Override
	public Location getLocation() {
		return m_cLocMon.getLocation();
	}

	public static boolean isAirplaneModeOn(Context cCtx) {
		// Reads the airplane_mode_on system setting, treating a missing value as 0, meaning off.
		return Settings.System.getInt(cCtx.getContentResolver(), "airplane_mode_on", 0) != 0;
	}

}
