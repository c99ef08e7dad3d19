package welnonor.com.gktapp.bpupdate;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;
import android.webkit.URLUtil;

import bpower.common.INIFile;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.utils.SharePrefUtil;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class BPUpdateService extends Service {


	/**
	 * Read by onDestroy, which kills the whole process after cleanup when this is true; nothing in
	 * this class assigns it.
	 */
	public static Boolean bUpdatefinish = false;

	/**
	 * Passed as the flags argument (arg2) of progress messages to mark a per-file step as begun or
	 * ended. END (2) is also used as the message code that tells the client the service is
	 * closing.
	 */
	public static final int BPUPDATE_NOTIFY_BEGIN = 1;
	public static final int BPUPDATE_NOTIFY_END = 2;
	
	/**
	 * Also flag values for progress messages; CHECKSUM is sent once per buffer read while a temp
	 * file's CRC is computed.
	 */
	public static final int BPUPDATE_FLAG_NEW = 1;
	public static final int BPUPDATE_FLAG_GO = 2;
	public static final int BPUPDATE_FLAG_CHECKSUM = 3;
	
	/**
	 * Values of m_Status.m_nState, sent to the client as arg1 of every progress message. The
	 * numbers do not give an execution order: a failed download goes from DOWNLOAD (7) to
	 * WAIT_REDOWNLOAD (8), then to REDOWNLOAD (9), and the next file sets DOWNLOAD again.
	 */
	public static final int BPUPDATE_STATE_START = 1;
	public static final int BPUPDATE_STATE_INIT = 2;
	public static final int BPUPDATE_STATE_DOWNLOAD_VERLIST = 3;
	public static final int BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST = 4;
	public static final int BPUPDATE_STATE_PARSE_VERLIST = 5;
	public static final int BPUPDATE_STATE_WAIT_DOWNLOAD = 6;
	public static final int BPUPDATE_STATE_DOWNLOAD = 7;
	public static final int BPUPDATE_STATE_WAIT_REDOWNLOAD = 8;
	public static final int BPUPDATE_STATE_REDOWNLOAD = 9;
	public static final int BPUPDATE_STATE_WAIT_INSTALL = 10;
	public static final int BPUPDATE_STATE_INSTALL = 11;
	public static final int BPUPDATE_STATE_WAIT_REINSTALL = 12;
	public static final int BPUPDATE_STATE_WAIT_APP_SHUTDOWN = 13;
	public static final int BPUPDATE_STATE_CHECK_INSTALL = 14;
	public static final int BPUPDATE_STATE_FINISH = 15;
	public static final int BPUPDATE_STATE_ERROR = 16;
	public static final int BPUPDATE_STATE_FINAL = 17;
	public static final int BPUPDATE_STATE_DELETE_FILE = 18;
	
	/**
	 * Message codes ("what") for the client Handler. A PROGRESS message carries a BPUpdateStatus
	 * copy as obj, the state as arg1 and a flags value as arg2.
	 */
	public static final int BPUPDATE_NOTIFY_PROGRESS = 1;
	public static final int BPUPDATE_NOTIFY_FINISH_EXIT = 2;
	
	/**
	 * Numeric work modes, set in loadSettings from the text mode; AUTO downloads and installs
	 * without asking, AUTO_DOWNLOAD downloads without asking but confirms the install, CONFIRM
	 * asks before both, and SKIP_UPDATE ends the service after a short delay.
	 */
	public static final int BPWM_AUTO = 1;
	public static final int BPWM_AUTO_DOWNLOAD = 2;
	public static final int BPWM_CONFIRM = 3;
	public static final int BPWM_SKIP_UPDATE = 4;
	public static final int BPWM_SHUTDOWN = 5;
	
	/**
	 * Boolean extra on every intent that opens BPUpdate1 from this service, so the activity can
	 * tell that the service launched it.
	 */
	public static final String BPUPDATE_FROM_SERVICE = "fromservice";
	
	// 服务内部命令消息
	private static final int BPUPDATE_MSG_START = 1;
	/**
	 * Codes for m_InternalServiceHandler. They are handled one at a time on the HandlerThread;
	 * START and START_DOWNLOAD only spawn m_Worker, while INSTALL, DELAY_NOTIFY and RESET block
	 * the handler thread until they are done.
	 */
	private static final int BPUPDATE_MSG_START_DOWNLOAD = 2;
	private static final int BPUPDATE_MSG_START_INSTALL = 3;
	private static final int BPUPDATE_MSG_START_DELAY_NOTIFY = 4;
	private static final int BPUPDATE_MSG_START_RESET = 5;
	private static final int BPUPDATE_MSG_STOP = 6;
	
	/**
	 * Launcher favorites provider queried by hasShortcut to find an existing shortcut with the
	 * same title.
	 */
	private static final String CONTENT_URI_QRY_SHORTCUT = "content://com.android.launcher.settings/favorites?notify=true";
	// 在Launcher/AndroidManifest.xml中定义
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	// 是否允许重复创建快捷方式
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	private static final int NOTIFICATION_ICON = R.drawable.client;
	/**
	 * The string resource id serves as a unique notification id, so showNotification can replace
	 * the notification and cancelNotification can remove it with the same number.
	 */
	private static final int NOTIFICATION_ID = R.string.service_started_notify;

	/**
	 * Compile-time switch. When true, an empty install dir is filled from the bundled raw
	 * resource, and the bundled default settings may replace a missing INI file.
	 */
	private static final boolean ENABLE_USE_RESOURCE_SETTINGS = true;

	private static final int DEF_DELAY_NOTIFY_MINUTE = 15;		// 默认的延后提醒时间(分钟)
	
	/**
	 * Values of zero or below leave the HttpURLConnection default timeouts untouched; loadSettings
	 * converts the configured seconds to milliseconds.
	 */
	private static final int DEF_CONNECT_TIMEOUT_SECONDS = 0;	// 默认的连接超时值(秒)(小于等于0表示不用)
	private static final int DEF_DOWNLOAD_TIMEOUT_SECONDS = 0;	// 默认的下载超时值(秒)(小于等于0表示不用)
	
	/**
	 * doWaitAppShutdown polls every CHECK_APP_EXIT_INTERVAL seconds, so one broadcast round is 900
	 * / 3 = 300 checks; after that the shutdown broadcast is sent again.
	 */
	private static final int NOTIFY_APP_EXIT_INTERVAL = 15*60;  // 广播程序关闭的间隔时间(秒)
	private static final int CHECK_APP_EXIT_INTERVAL = 3;		//广播间隔时间后，检测程序关闭的时间间隔(秒)，也就是广播持续的时间
	
	/**
	 * Seconds doDelayFinish waits after reporting FINISH before it tells the client to close and
	 * posts STOP.
	 */
	private static final int DELAY_EXIT_SECONDS = 10;	// 下载安装完成后等待提示的时间
	
	/**
	 * openFile sleeps this long after starting the installer, and onUpdateStartInstall waits three
	 * times as long (6 s) before it checks whether the installs took effect.
	 */
	private static final int INSTALL_WAIT_SECONDS = 2;

	/**
	 * waitRetrySeconds caps every wait at MAX. Per-file retries wait MIN times the attempt number,
	 * so with DOWNLOAD_RETRY_MAX = 2 a file gets two attempts with one 60 s pause between them.
	 */
	private static final int DOWNLOAD_RETRY_INTERVAL_MAX = 15*60;	// 下载重试最大间隔时间
	private static final int DOWNLOAD_RETRY_INTERVAL_MIN = 60;		// 下载重试最小间隔时间
	private static final int DOWNLOAD_RETRY_MAX = 2;
	private static final int DOWNLOAD_BUFFER_SIZE = 16384;
	
	public static final String TAG = "bpupdate";
	/**
	 * These names are resolved through getSettingFile, so they live in the work dir or, if no work
	 * dir is set, in the app's private settings dir.
	 */
	public static final String S_INI_FILENAME = "bpupdate.ini";
	public static final String S_INI_AUTOFILENAME = "autoupdate.ini";
	/**
	 * Receives the accepted version string in saveProductVersion after an update completes or
	 * nothing needs updating.
	 */
	private static final String S_VER_FILENAME = "bpcliver.txt";

	/**
	 * Optional file whose first line is appended to the device string built in initDevicesInfo.
	 */
	private static final String S_IDENT_FILENAME = "bpcliextid.txt";
	
	/**
	 * INI section names. Server sections are named prefix plus index, numbered 1 to the count
	 * stored in the server list section.
	 */
	private static final String S_SEC_SETTINGS = "基本设置";
	private static final String S_SEC_SERVER_LIST = "服务器清单";
	private static final String S_SEC_SERVER_PREFIX = "服务器";

	/**
	 * Key in the saved bpupdate.ini that remembers which configuration file was used, so a later
	 * start without a settings extra can reuse it.
	 */
	private static final String S_KEY_LAST_SETTINGS_FILENAME = "最近配置文件名";
	private static final String S_KEY_DEFAULT_INSTALL_DIR = "默认安装目录";
	
	private static final String DEFAULT_INSTALL_DIR = "";
	
	/**
	 * getTempFile puts downloads in "_download" under the work dir, or in the app dir "download"
	 * when no work dir is set; each temp file name starts with "_".
	 */
	private static final String DOWNLOAD_TEMP_DIR = "download";
	private static final String DOWNLOAD_TEMP_FILE_PREFIX = "_";
	/**
	 * Private app dir used by getSettingFile when no work dir is set.
	 */
	private static final String LOCAL_SETTINGS_DIR = "settings";

	/**
	 * Keys read from the basic settings section or from a server section. Mode values are accepted
	 * in Chinese here, and loadSettings also accepts the English words.
	 */
	private static final String S_UPG_PRM_SYSNAME = "系统名称";
	private static final String S_UPG_PRM_VERSION = "版本";
	private static final String S_UPG_PRM_RESTART_PKG = "重启包名";
	private static final String S_UPG_PRM_RESTART_CLS = "重启类名";
	private static final String S_UPG_PRM_RESTART_PRM = "重启参数";
	private static final String S_UPG_PRM_MUST_UPDATE = "必须更新";
	private static final String S_UPG_PRM_MODE = "更新模式";
	private static final String S_UPG_PRM_MODE_AUTO = "自动";
	private static final String S_UPG_PRM_MODE_AUTO_DL = "自动下载";
	private static final String S_UPG_PRM_MODE_CONFIRM = "提示";
	private static final String S_UPG_PRM_MODE_SKIP = "不更新";
	private static final String S_UPG_PRM_DELAY_NOTIFY_MINUTE = "稍后提醒时间";
	private static final String S_UPG_PRM_CONNECT_TIMEOUT = "连接超时值";
	private static final String S_UPG_PRM_DOWNLOAD_TIMEOUT = "下载超时值";
	private static final String S_UPG_PRM_IDENT_COUNT = "数量";
	
	/**
	 * Product, version and location keys are matched against the values this device got from
	 * intent extras or from the saved settings; an empty value on either side matches anything.
	 */
	private static final String S_UPG_PRM_PRODUCTS = "产品标识";
	private static final String S_UPG_PRM_PRODUCTS_VERSION = "产品版本";
	private static final String S_UPG_PRM_LOCATION = "区域标识";
	private static final String S_UPG_PRM_DEVICES = "型号标识";
	private static final String S_UPG_PRM_OS_VER = "操作系统版本";
	private static final String S_UPG_PRM_OS_SDK = "操作系统SDK版本";

	/**
	 * Key holding the full URL of the XML version list; its directory part becomes
	 * m_sDownloadBaseUrl.
	 */
	private static final String S_UPG_PRM_LISTFILE = "版本清单文件名";
	
	/**
	 * Device description pieces filled by getPhoneInfo and initDevicesInfo; they are static, so
	 * every instance in the process shares them.
	 */
	private static String m_sOS;
	private static String m_sPhoneModel;
	private static String m_sPhoneVer;
	private static String m_sPhoneIdent;
	
	public static final boolean DEBUG = true;
    
	/**
	 * Looper of the "bpupdate" HandlerThread created in doInit and quit in doFinal.
	 */
	private volatile Looper m_ServiceLooper = null;
	private volatile ServiceHandler m_InternalServiceHandler = null;
	/**
	 * Handler of the attached client; null means no client is showing, which isClientVisible
	 * reports and notifyClient uses to skip sending.
	 */
	private volatile Handler m_ClientHandler = null;

	/**
	 * Shared progress record. Worker threads write it, and clients get copies through getStatus or
	 * notification messages.
	 */
	private volatile BPUpdateStatus m_Status = new BPUpdateStatus();

	/**
	 * m_FileVerList is the remote list from the server; m_LocalFileVerList is read from a settings
	 * file with the same name and records what was copied into place; m_InstalledAppList caches
	 * non-system packages for version checks.
	 */
	private List<BPUpdateFileVer> m_FileVerList = null;
	private List<BPUpdateFileVer> m_LocalFileVerList = null;	// 本地已安装文件版本清单
	private List<PackageInfo> m_InstalledAppList = null;
	
	/**
	 * File being processed by the current loop; installFile reads it to verify the temp file and
	 * to mark an APK as installing.
	 */
	private BPUpdateFileVer m_CurrentFileVersionInfo = null;

    /**
     * m_bAborted ends the whole run and is never reset in this class; m_bAbortRetry only ends the
     * current retry wait and is cleared at the start of each waitRetrySeconds.
     */
    private volatile boolean m_bAborted = false;
    private volatile boolean m_bAbortRetry = false;
    
	/**
	 * m_bHasVerList comes from the XML handler and decides whether doUpdateStart retries the list
	 * download. m_bShutdownApp records that the target app has exited, which tryRestartApp needs.
	 */
	private boolean m_bHasVerList = false;
    private boolean m_bShutdownApp = false;
    /**
     * m_bUseRecentIniFile means the INI path came from the saved bpupdate.ini;
     * m_bUseResourceSettings means the bundled defaultsettings resource is parsed instead of a
     * file. Either one stops loadSettings from saving the path again.
     */
    private boolean m_bUseRecentIniFile = false;
    private boolean m_bLocalFileVerListChanged = false;
    private boolean m_bUseResourceSettings = false;
    
    /**
     * Directory part of the version list URL; relative file names in the list are appended to it
     * to form download URLs.
     */
    private String m_sDownloadBaseUrl = "";
	/**
	 * Consecutive retry count, used as a multiplier for the wait before the next attempt and reset
	 * to zero after a success.
	 */
	private int m_nRetryDownload = 0;

	/**
	 * Set when a matched server section constrained OS version, SDK or device, so getMatchInfo
	 * shows those values only when they took part in matching.
	 */
	private boolean m_bHasDeviceInfo = false;
	private boolean m_bHasOsVerInfo = false;
	private boolean m_bHasOsSdkInfo = false;

	/**
	 * loadSettings reads seconds from the INI and multiplies by 1000; a value of 0 is skipped when
	 * the connection is set up.
	 */
	private int m_nConnectTimeout = DEF_CONNECT_TIMEOUT_SECONDS;	// 连接超时值(毫秒)
	private int m_nDownloadTimeout = DEF_DOWNLOAD_TIMEOUT_SECONDS;	// 下载超时值(毫秒)
	
	/**
	 * Text mode from the intent or the INI, kept so it can be re-parsed; m_nWorkMode holds the
	 * matching BPWM_ value.
	 */
	private String m_sWorkMode = "";						// 更新模式
	private int m_nWorkMode = 0;
	/**
	 * Minutes the delay-notify command counts down before asking the user again; loadSettings
	 * reads it with a default of 15.
	 */
	private int m_nDelayNotifyMinute = 0;
	
    /** Help to start the service and perform initiation operation */
	private volatile Thread m_Worker = null;

	/** Interface for clients that bind */
    private final IBinder m_Binder = new LocalBinder();

	private String m_sSysName = "";						// 系统名称
	private String m_sVersion = "";						// 系统版本号
	/**
	 * URL of the matched version list. Its file-name part also names the local list file in the
	 * settings dir.
	 */
	private String m_sVerListUrl = "";
	/**
	 * Set from the INI basic section and may be overridden by the matched server section; clients
	 * read it through getMustUpdate.
	 */
	private boolean m_bMustUpdate = false;

	/**
	 * Path of the INI in use. onStartCommand treats a non-empty value as proof that a first start
	 * was handled, and sends later starts to handleRepeatStartCommand.
	 */
	private String m_sIniFileName = ""; 				// 配置文件名和路径
	
	/**
	 * Target of tryRestartApp and of the running-app check in doWaitAppShutdown. The intent extras
	 * fill these first; the INI fills them only when the package is still empty.
	 */
	private String m_sRestartPkg = "";
	private String m_sRestartCls = "";
	private String m_sRestartParams = "";
	
	private String m_sProducts = "";
	private String m_sProductsVersion = "";
	private String m_sLocation = "";
	
	/**
	 * Device string compared exactly with a server section's device key. It comes from the
	 * "devices" extra, or initDevicesInfo builds it when that extra is absent.
	 */
	private String m_sDevices = "";
	private String m_sDevicesExtIdent = "";

	/**
	 * Base for install paths that hold no separator. The work dir falls back to it, so temp and
	 * settings files end up under the install dir unless a work dir is given.
	 */
	private String m_sInstallDir = "";		// 安装目录
	private String m_sWorkDir = "";			// 工作目录
	
	private String m_sTitle = "";			// 自定义标题
	
	/**
	 * When true, the confirm activity is shown as soon as a start command has a usable
	 * configuration.
	 */
	private boolean m_bPopup = false;

	/**
     * Handler of commands sent to the service.
     */
    private final class ServiceHandler extends Handler {
        /**
         * Binds the handler to the HandlerThread looper, so every command runs on that one
         * background thread in posting order.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case calls checkAborted afterwards, so an abort raised during the synchronous part
         * turns into an END message and a STOP command. For the thread-spawning commands the
         * worker repeats the check when it finishes.
         */
        @Override
        public void handleMessage(Message msg) {
        	System.out.println("the msg is " + msg.what);
            switch (msg.what) {
            case BPUPDATE_MSG_START:									// 启动更新
            	System.out.println("msg onupdatestart");
            	onUpdateStart();
            	System.out.println("msg checkaborted");
				checkAborted();
                break;
            	
            case BPUPDATE_MSG_START_DOWNLOAD:							// 下载组件
            	onUpdateStartDownload();
            	checkAborted();
                break;
            	
            case BPUPDATE_MSG_START_INSTALL:							// 安装组件
            	onUpdateStartInstall();
            	checkAborted();
                break;
            	
            case BPUPDATE_MSG_START_DELAY_NOTIFY:						// 稍后提醒确认
            	onUpdateStartDelayNotify();
            	checkAborted();
                break;
                
            case BPUPDATE_MSG_START_RESET:								// 重置组件
            	onResetProducts();
            	checkAborted();
            	break;
                
            case BPUPDATE_MSG_STOP:										// 退出
            	onUpdateStop();
                break;
                
            default:
            	Log.d(TAG, "ERROR: unknown command message: " + msg.what);
                break;
            }
            
            super.handleMessage(msg);
        }
    }

    /** Class for clients to access.
      * Because we know this service always runs in the same process as its clients,
      * we don't need to deal with IPC.
      */
    public class LocalBinder extends Binder {
        /**
         * Hands out the service instance itself; clients call the public methods directly, since
         * the binder is used only inside this process.
         */
        BPUpdateService getService() {
            return BPUpdateService.this;
        }
    }
	
	
	/**
	 * doInit must run here, before any onStartCommand, because start handling posts commands to
	 * the handler created there.
	 */
	@Override
	public void onCreate() {
		System.out.println("this is bpupdate!!!!!!!!!!!!!!");
		Log.d(TAG, "onCreate");
		doInit();
	}

	/**
	 * doFinal saves a changed local list, quits the looper and removes the notification before the
	 * optional process kill.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		doFinal();
        // 杀死进程
        if (bUpdatefinish) {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }

	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	/**
	 * Forwards old-style starts so both entry points go through the same first-start or
	 * repeat-start choice.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, startId);
	}

	/**
	 * startId 1 or an empty INI path means the first real start, which parses the extras; later
	 * starts only confirm, stop or show the UI. A null intent (a restart by the system) does
	 * nothing and asks not to be restarted again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onstartcommand");
		Log.d(TAG, "service start: received startId " + startId + ", " + intent);
		if (intent != null) {
        	if (startId != 1 && m_sIniFileName.length() != 0) {
        		return handleRepeatStartCommand(intent);
        	} else {
        		return handleStartCommand(intent);
            }
        }
		
        return START_NOT_STICKY;
	}
	
    /**
     * With a known system name the title reads like "Name1.2 - suffix"; otherwise the app title is
     * followed by this package's versionName.
     */
    private void showNotification() {
    	String sTitle;
    	String sHint;
    	
    	if (m_sSysName.length() > 0) {
    		sTitle = m_sSysName + m_sVersion + " - " + getString(R.string.sys_name_suffix);
    		sHint = getString(R.string.fmt_service_started_notify, m_sSysName);
    	} else {
    		sTitle = getString(R.string.app_title);
        	sHint = getString(R.string.service_started_notify);
        	
        	PackageManager pm = this.getPackageManager();
        	
        	try {
        		PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
        		sTitle += pi.versionName;
        	} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "showNotification: ", e);
			}
    	}
    	
        CharSequence text = sHint;

        // Set the icon, scrolling text and timestamp
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(NOTIFICATION_ICON).setTicker(text)
                .setWhen(System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, BPUpdate1.class);
		intent.putExtra(BPUPDATE_FROM_SERVICE, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens BPUpdate1 with the from-service extra; SINGLE_TOP reuses
		// an activity already on top instead of stacking another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Set the info for the views that show in the notification panel.
        Notification notification = builder.setContentTitle(sTitle).setContentText(sHint)
                .setContentIntent(contentIntent).build();

        // Send the notification.
        // We use a string id because it is a unique number.  We use it later to cancel.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        // Cancel the persistent notification.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
	
	/**
	 * Returns 0 when the file is complete, fully read or aborted, 404 when the server reports the
	 * file missing or forbidden, and 1 on any other failure. Callers check m_bAborted and compare
	 * the downloaded size with the listed size to tell these apart.
	 */
	private int downloadRemoteFile(String sUrl) {
		InputStream is = null;
		BufferedOutputStream bos = null;
		HttpURLConnection urlConn = null;
		int nResult = 0;
		
		try {
			File tempfile = getTempFile(sUrl);
			
			// An existing temp file is a partial download to resume: its length seeds the byte
			// counter, and if it already equals the listed size the method returns without
			// connecting.
			if (fileExists(tempfile)) {
				m_Status.m_nCurrentFileDownloadedSize = tempfile.length();
    			
    			Log.d(TAG, tempfile.getAbsolutePath() + " has "
    					+ m_Status.m_nCurrentFileDownloadedSize
    					+ " bytes.");
    			if (m_Status.m_nCurrentFileDownloadedSize == m_Status.m_nCurrentFileSize) {
					return 0;
    			}
			} else {
				m_Status.m_nCurrentFileDownloadedSize = 0;
			}
            
            URL url = new URL(sUrl);
            
    		Log.d(TAG, "Connecte to " + url.toString());
            
            urlConn = (HttpURLConnection) url.openConnection();
    		Log.d(TAG, "Connected " + url.toString());

            urlConn.setRequestProperty("User-Agent", "Android");
            // 断点续传
            String sProperty = "bytes=" + m_Status.m_nCurrentFileDownloadedSize + "-";
            urlConn.setRequestProperty("RANGE", sProperty);
            
            if (m_nConnectTimeout > 0) {
            	urlConn.setConnectTimeout(m_nConnectTimeout);
            }

            if (m_nDownloadTimeout > 0) {
            	urlConn.setReadTimeout(m_nDownloadTimeout);
            }
            	
            // getInputStream throws FileNotFoundException for HTTP 404 and similar statuses; this
            // is reported as 404 so the caller can log it without a generic error text.
            try {
            	is = urlConn.getInputStream();
            } catch (FileNotFoundException e) {
            	nResult = 404;
            	m_Status.m_sLastErrorText = "文件不存在或禁止访问: " + sUrl;
            	Log.e(TAG, m_Status.m_sLastErrorText, e);
            	return nResult;
            }
            
            if (is == null) {
            	throw new RuntimeException("http download stream is null");
            }
			
            is = new BufferedInputStream(is);
            
			if (!fileExists(tempfile)) {
				try {
					tempfile.createNewFile();
					Log.d(TAG, tempfile.getAbsolutePath() + " file created.");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Opened in append mode so resumed bytes follow the ones already on disk.
			bos = new BufferedOutputStream(new FileOutputStream(tempfile, true));

			byte buf[] = new byte[DOWNLOAD_BUFFER_SIZE];// 写缓存

			int nReadedSize = 0;
			while (true) {
				nReadedSize = is.read(buf);
				// A read of -1 ends the loop as success; one more progress message is sent so the
				// client sees the final size.
				if (nReadedSize <= 0) {
					notifyClientProcessingState(0);
					nResult = 0;
					break;
				}
				
				// The counter is updated before each write, so the client sees progress per 16 KB
				// buffer.
				m_Status.m_nCurrentFileDownloadedSize += nReadedSize;
				notifyClientProcessingState(0);
				
				bos.write(buf, 0, nReadedSize);
				// An abort stops after the current buffer is written and still returns 0; the data
				// so far stays on disk for a later resume.
				if (m_bAborted) {
					nResult = 0;
					break;
				}
			}
			
			Log.d(TAG, "downloaded " + m_Status.m_nCurrentFileDownloadedSize + " bytes.");
		} catch (Exception e) {
			nResult = 1;
			m_Status.m_sLastErrorText = "下载文件时出现错误：" + e.getMessage();
			Log.e(TAG, m_Status.m_sLastErrorText, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}

			// A failure while closing the output stream turns the result into 1, because buffered
			// bytes may not have reached the file.
			try {
				if (urlConn != null)
					urlConn.disconnect();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				nResult = 1;
				m_Status.m_sLastErrorText = "下载文件时出现错误：" + e.getMessage();
				Log.e(TAG, m_Status.m_sLastErrorText, e);
			}
			Runtime.getRuntime().gc();
		}
		
		return nResult;
	}
	
	/**
	 * Returns true when the parent dir of the file already exists, was just created, or the path
	 * has no parent; false if creating it failed or was denied.
	 */
	private boolean ensureFileDir(File file) {
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir == null || dir.exists() || dir.mkdirs()) {
				return true;
			}
		} catch (SecurityException se) {
			Log.e(TAG, "ensureFileDir: ", se);
		}
		return false;
	}
	
	/**
	 * Checks the downloaded APK against the listed size and CRC before handing it to the
	 * installer. A failed check counts an install failure and deletes the temp file, so the next
	 * run downloads it again instead of retrying a bad copy.
	 */
	private void installFile(String sUrl) {
		try {
			File tempfile = getTempFile(sUrl);
			if (fileExists(tempfile) ) {
				long nSize = tempfile.length();
				Log.d(TAG, tempfile.getAbsoluteFile() + " has "
						+ nSize
						+ " bytes.");
				
				// 检查
    			if (!compareTempFileVersion(tempfile, m_CurrentFileVersionInfo)) {
    				if (!m_bAborted) {
    					m_Status.m_sLastErrorText = "安装文件时出现错误：" + m_Status.m_sLastErrorText;
        				
    					notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
    					Log.d(TAG, m_Status.m_sLastErrorText);
    					m_Status.m_nInstallFailCount++;
    					deleteFile(tempfile);
    				}
    			} else {
    				// Makes the temp file readable by other processes, so the system installer can
    				// open it through a plain file URI on older releases.
    				shellExecuteWaitResult("chmod 644 " + tempfile.getAbsolutePath());
    				
					if (nSize > 0 && tempfile.getName().endsWith(".apk")) {
						// Marks the entry so that a later hasUpdateFiles pass, finding the package
						// current, records it as installed and may add its shortcut.
						m_CurrentFileVersionInfo.setInstalling(true);
						openFile(tempfile);
					}
    			}
			}
		} catch (Exception e) {
			m_Status.m_sLastErrorText = "安装文件时出现错误：" + e.getMessage();
			Log.e(TAG, m_Status.m_sLastErrorText, e);
		}
	}
	
	/**
	 * Opens the file with whatever app handles its MIME type; for an APK that is the system
	 * package installer, started in a new task because a service has no task of its own.
	 */
	private void openFile(File file) {
		// Open file with user selected app
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// From API 24 on a file URI cannot be handed to another app, so a FileProvider content URI
		// under the authority "<package>.bpupdate.files" is used, and read access is granted
		// through the intent flag.
		intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".bpupdate.files", file) : Uri.fromFile(file), getFileMimeType(file));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			startActivity(intent);
			sleep(INSTALL_WAIT_SECONDS * 1000);
			Log.d(TAG, "open " + file.getName());
		} catch (Exception e) {
			Log.e(TAG, "openFile: ", e);
		}
	}
	
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast for an installed package. It does nothing
	 * when the package has no launch intent or the launcher already lists a favorite with the same
	 * title.
	 */
	private void createShortcut(String sPackageName, String sIconName, String sTitle) {
		
		try {
			//安装快捷图标
			Intent addWidgetIntent = new Intent(ACTION_INSTALL_SHORTCUT); 
			addWidgetIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		
			PackageManager pm = this.getPackageManager();
    		Intent launchIntent = pm.getLaunchIntentForPackage(sPackageName);
			if (launchIntent != null) {
			
				// 获取本机上能响应该应用程序的第一个activity
				ResolveInfo ri = pm.resolveActivity(launchIntent, 0);
				ActivityInfo ai = ri.activityInfo;
    			// Title fallback: the given title, then the launch activity's label, then the
    			// application label.
    			String sName = sTitle;
    			if (sName == null || sName.length() <= 0) {
    				if (ai.labelRes != 0)
    					sName = (String) ai.loadLabel(pm);
    				if (sName == null || sName.length() <= 0)
    		    		sName = (String) pm.getApplicationLabel(ai.applicationInfo);
    			}

    			if (hasShortcut(sName)) {
    				Log.d(TAG, "createShortcut: 已存在 " + sName);
    			} else {
    				Intent.ShortcutIconResource icon1 = new Intent.ShortcutIconResource();
    		    	icon1.packageName = sPackageName;
    		    	
    		    	// An explicit icon name becomes a "package:name" resource reference; otherwise
    		    	// the launch activity's icon is used, or the application icon when the
    		    	// activity has none.
    		    	if (sIconName != null && sIconName.length() > 0) {
    		    		icon1.resourceName = String.format("%s:%s", sPackageName, sIconName);
    		    	} else {
    		    		Resources resources = pm.getResourcesForApplication(ai.applicationInfo);
    		    		
    		    		if (ai.icon != 0) {
    		    			icon1.resourceName = resources.getResourceName(ai.icon);
    		    		} else {
    		    			icon1.resourceName = resources.getResourceName(ai.applicationInfo.icon);
    		    		}
    		    	}
    		    	
			        /* 快捷图标携带的意图、文字和图标 */
			        addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			        addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, sName);
			        addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon1);
			        this.sendBroadcast(addWidgetIntent);
			        Log.d(TAG, "createShortcut: " + sName);
    			}
    		}
		} catch (Exception e) {
			Log.e(TAG, "createShortcut: ", e);
		}
	}
	
	/**
	 * Returns true when the launcher favorites table has a row with exactly this title; a null
	 * cursor (provider missing or not readable) counts as no shortcut.
	 */
	private boolean hasShortcut(String sTitle) {
		boolean bHas = false;
		
		if (sTitle == null) {
			return bHas;
		}
		
		ContentResolver cr = getContentResolver();
		
		String PROJECTION[] = {"_id","title"};
		
		Cursor c = cr.query(Uri.parse(CONTENT_URI_QRY_SHORTCUT), PROJECTION,
				"title=?", new String[] { sTitle }, null);
		
		if (c != null && c.moveToFirst()) {
			bHas = true;
			
			c.close();
			c = null;
		}
		return bHas;
	}

	private static String getFileMimeType(File file) {
		String mimetype = "*";
		String sFileName = file.getName();
		int extpos = sFileName.lastIndexOf(".") + 1;
		String ext = sFileName.substring(extpos).toLowerCase();

		/* get mime type */
		if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid")
				|| ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")) {
			mimetype = "audio";
		} else if (ext.equals("3gp") || ext.equals("mp4")) {
			mimetype = "video";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png")
				|| ext.equals("jpeg") || ext.equals("bmp")) {
			mimetype = "image";
		} else if (ext.equals("apk")) {
			mimetype = "application/vnd.android.package-archive";
		}

		if (!ext.equals("apk")) {
			mimetype = mimetype + "/*";
		}

		return mimetype;
	}
	
	/**
	 * Returns true only when the file existed and was removed; a missing file or a denied delete
	 * returns false.
	 */
	private static boolean deleteFile(File file) {
		try {
			if (file.exists()) {
				if (file.delete()) {
					Log.i(TAG, "delete " + file.getAbsolutePath());
					return true;
				} else {
					Log.i(TAG, "delete fail - " + file.getAbsolutePath());
				}
			}
			
			return false;
		} catch (SecurityException se) {
			Log.e(TAG, "deleteFile: ", se);
			return false;
		}
		
	}
	
	/**
	 * Recursively deletes everything under the install dir except the active INI and the saved
	 * bpupdate.ini, both compared by absolute path. A directory is emptied first and then deleted
	 * as a file; the first deletion is reported with the PROGRESS flag and later ones with END.
	 */
	private void deleteInstallFiles(File path) {
		File[] files = path.listFiles();
		
		if (files != null) {
			String sSettingFileName = this.getSettingFile(S_INI_FILENAME).getAbsolutePath();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteInstallFiles(file);
	            }
				
				String fn = file.getAbsolutePath();
				// 保留配置文件
				if (fn.equals(m_sIniFileName) || fn.equals(sSettingFileName)) {
				} else {
					if (deleteFile(file)) {
						m_Status.m_sCurrentFileName = file.getName();
						if (m_Status.m_nProcessedFileCount == 0) {
							notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
						} else {
							notifyClientProcessingState(BPUPDATE_NOTIFY_END);
						}
						// 已删除文件数递增
						m_Status.m_nProcessedFileCount++;
					}
				}
			}
		}
	}

	// 执行系统命令并等待结束，返回其标准输出
	private static String shellExecuteWaitResult(String command){      
		// Runs the command directly through Runtime.exec, without a shell, so pipes and
		// redirections in the command are not interpreted. It returns null only if the process
		// cannot be started; a non-zero exit code is only logged.
		Runtime r = Runtime.getRuntime();     

		Process proc;      

		try {      
			proc = r.exec(command);  
		} catch (IOException e) {      
			Log.e(TAG, e.getMessage(), e);
			return null;      
		}
		
		InputStream is = proc.getInputStream();//此stream可以获得From the subprocess’s stdout
		InputStreamReader isr = new InputStreamReader(is);     
		BufferedReader br = new BufferedReader(isr);      
		String line = "";
		StringBuilder sb = new StringBuilder(line);     
		
		try {
			while ((line = br.readLine()) != null) {     
				sb.append(line);     
				sb.append('\n');      
			}      
		} catch (IOException e) {      
			Log.e(TAG, e.getMessage(), e);
		}
		
		try {
			if(proc.waitFor() != 0) {      
				Log.d(TAG, "exit value = " + proc.exitValue());
			}      
		} catch (InterruptedException e) {      
			Log.e(TAG, e.getMessage(), e);
		}
		
		return sb.toString();     
	}    

	// 禁止解析外部实体
	private static void disableExternalEntities(XMLReader xr) {
		// Each feature is set in its own try block, so a parser that rejects one of them still
		// gets the other turned off.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches and parses the remote XML version list. Returns the parsed list, or null when the
	 * URL answers not-found or any step throws; on success m_bHasVerList is copied from the
	 * handler so doUpdateStart knows whether the list held a real version list.
	 */
	private ArrayList<BPUpdateFileVer> downloadFileVerList(String sUrl) {
		BPUpdateFileVerListHandler fvlh;
		ArrayList<BPUpdateFileVer> fvl = null;
		
		Log.d(TAG, "download " + sUrl);
		
		try {
			notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();
                disableExternalEntities(xr);

                fvlh = new BPUpdateFileVerListHandler();
                xr.setContentHandler(fvlh);
                
                URL url = new URL(sUrl);
            	InputStreamReader isr = null;
        		HttpURLConnection urlConn = null;
        		try {
            		Log.d(TAG, "Connecte to " + url.toString());
                    
                    urlConn = (HttpURLConnection) url.openConnection();

                    urlConn.setRequestProperty("User-Agent", "Android");

                    if (m_nConnectTimeout > 0) {
                    	urlConn.setConnectTimeout(m_nConnectTimeout);
                    }
                    
                    if (m_nDownloadTimeout > 0) {
                    	urlConn.setReadTimeout(m_nDownloadTimeout);
                    }
                    
                    InputStream ins;
                    try {
                    	ins = urlConn.getInputStream();
                    } catch (FileNotFoundException e) {
                    	m_Status.m_sLastErrorText = "文件不存在或禁止访问: " + sUrl;
                    	Log.e(TAG, m_Status.m_sLastErrorText, e);
                    	return fvl;
                    }
                    
                    // 先读出全部内容并去除每行首尾空白
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                    StringBuilder sb = new StringBuilder();
                    try {
                        String line = null;
                        while((line=reader.readLine())!=null){
                            sb.append(line.trim());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally{
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    // The cleaned text is wrapped in a byte stream and decoded as UTF-8 below, so
                    // the SAX parser reads the in-memory copy rather than the network.
                    ins = new ByteArrayInputStream(sb.toString().getBytes());
                    
                    if (ins == null) {
                    	throw new RuntimeException("http download stream is null");
                    }
                    
                    Log.d(TAG, "Connected " + url.toString());
                    isr = new InputStreamReader(ins, "UTF-8");
                    
                    InputSource is = new InputSource(new BufferedReader(isr));
                    
                    xr.parse(is);
                    
            	} finally {
            		if (isr != null) {
            			try {
							isr.close();
						} catch (Exception e) {
						}
            		}

            		if (urlConn != null) {
            			urlConn.disconnect();
            		}
            	}
                
                // Read after the connection is closed in the finally block; a parse exception
                // skips this and leaves fvl null.
                m_bHasVerList = fvlh.hasVerList();
                
                Log.d(TAG, "downloaded " + sUrl);
                
                fvl = fvlh.getUpdateFileVerList();
		} catch (Exception e) {
			m_Status.m_sLastErrorText = "下载版本清单失败：" + e.getMessage();
			Log.e(TAG, m_Status.m_sLastErrorText, e);
		}
		
		return fvl;
	}
	
	/**
	 * Reads the local record of installed plain files from the settings dir, in a file named like
	 * the remote list. A missing file yields the handler's empty list instead of null; null is
	 * returned only when parsing throws.
	 */
	private ArrayList<BPUpdateFileVer> loadLocalFileVerList() {
		Log.d(TAG, "loadLocalFileVerList");
		
		BPUpdateFileVerListHandler fvlh;
		ArrayList<BPUpdateFileVer> fvl = null;
		
		try {
			fvlh = new BPUpdateFileVerListHandler();

			File file = this.getSettingFile(m_sVerListUrl);
			
			if (!fileExists(file)) {
				fvl = fvlh.getUpdateFileVerList();
			} else {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();

				xr.setContentHandler(fvlh);

				FileInputStream fis = new FileInputStream(file);

				try {
					InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
					InputSource is = new InputSource(isr);
					
					xr.parse(is);
				} finally {
					fis.close();
				}
				
				Log.d(TAG, "loaded " + file.getName());

				m_bLocalFileVerListChanged = false;
				fvl = fvlh.getUpdateFileVerList();
			}
		} catch (Exception e) {
			m_Status.m_sLastErrorText = "下载版本清单失败：" + e.getMessage();
			Log.e(TAG, m_Status.m_sLastErrorText, e);
		}
		
		return fvl;
	}
	
	/**
	 * Serializes either the local record (bLocal) or the full remote list to the same settings
	 * file under a root element, skipping entries with an empty file name. If writing throws an
	 * IOException the partly written file is deleted, so the next load does not parse a truncated
	 * document.
	 */
	private void saveFileVerList(boolean bLocal) {
		XmlSerializer serializer;
		FileOutputStream fos;

		File file = this.getSettingFile(m_sVerListUrl);
		
		Log.d(TAG, "saveFileVerList: " + file.getAbsolutePath());
		
		try {
			fos = new FileOutputStream(file);
			try {
				OutputStreamWriter outStreamWriter = new OutputStreamWriter(fos, "UTF-8");
				BufferedWriter writer = new BufferedWriter(outStreamWriter);

				serializer = Xml.newSerializer();// 实例xml数据序列化工具类对象
				serializer.setOutput(writer);// 将要转换为xml文件流写入目的流

				// 【重要】xml文件开头.
				serializer.startDocument("UTF-8", true);// 文档开始的标志

				serializer.startTag("", "版本清单");

				if (bLocal) {
					for (BPUpdateFileVer fileVerInfo : m_LocalFileVerList) {

						if (fileVerInfo.getFileName().length() > 0) {
							fileVerInfo.writeToXML(serializer);
						}
					}
				} else {
					for (BPUpdateFileVer fileVerInfo : m_FileVerList) {

						if (fileVerInfo.getFileName().length() > 0) {
							fileVerInfo.writeToXML(serializer);
						}
					}
				}

				serializer.endTag("", "版本清单");

				// xml文件结束
				serializer.endDocument();

				writer.flush();
				writer.close();
				
				// Only a local save clears the changed flag, because only the local list is
				// tracked by it.
				if (bLocal) {
					m_bLocalFileVerListChanged = false;
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			if (fileExists(file))
				file.delete();
			Log.e(TAG, "saveFileVerList: ", e);
		}
	}
	
	/**
	 * Collects only non-system packages, since the version checks only concern packages that can
	 * be installed and updated. An abort stops the scan early and returns a partial list.
	 */
	private List<PackageInfo> getInstalledApplicationList() {         
        Log.d(TAG, "start getInstalledApplicationList ...");
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = getPackageManager();          
        //获取手机内所有应用 
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (PackageInfo pak : paklist) {
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {  
                 //非系统程序
            	 Log.d(TAG, pak.packageName
            			 + " (version: "
            			 + pak.versionCode
            			 + ", "
            			 + pak.versionName
            			 + ")"
            			 );
                 apps.add(pak); 
            }
        	if (m_bAborted)
        		break;
        }

        Log.d(TAG, "done  getInstalledApplicationList.");
        
        return apps;
    } 
	
	/**
	 * Linear scan of the cached package list. It returns null for an empty name or a package that
	 * is not installed, and expects m_InstalledAppList to be loaded already.
	 */
	private PackageInfo getInstalledPackageInfo(String sPackageName) {
		if (sPackageName.length() > 0) {
			for (PackageInfo pak : m_InstalledAppList) {
				if (pak.packageName.equals(sPackageName)) {
					return pak;
				}
			}
		}
		
		return null;
	}
	
	private BPUpdateFileVer getLocalFileVerInfo(String sFileName) {
		if (m_LocalFileVerList != null) {
			for (BPUpdateFileVer fileverInfo : m_LocalFileVerList) {
				if (sFileName.equals(fileverInfo.getFileName())) {
					return fileverInfo;
				}
			}
		}
		
		return null;
	}
	
	private boolean fileExists(File file) {
		boolean bExists = false;
		
		try {
			bExists = file.exists();
		} catch (SecurityException se) {
			Log.e(TAG, "fileExists: ", se);
		}
		
		return bExists;
	}
	
	private long getFileSize(String sFileName) {
		return getFileSize(new File(sFileName));
	}
	
	private long getFileSize(File file) {
		long nSize = 0;
		
		try {
			if (file.exists())
				nSize = file.length();
		} catch (SecurityException se) {
			Log.e(TAG, "getFileSize: ", se);
		}
		
		return nSize;
	}
	
	/**
	 * Returns true when the listed file is already in place at the listed version. For a package:
	 * it must be installed, its versionCode must equal the listed one when the installed code is
	 * positive, and the installed APK size must equal the listed size; a positive versionCode then
	 * settles it. For a plain file only the installed size is checked first. Both then fall back
	 * to the local record's version string.
	 */
	private boolean compareFileVersion(BPUpdateFileVer remoteVerInfo) {
		
		String sPackageName = remoteVerInfo.getPackageName();
		
		if (sPackageName.length() > 0) {
			PackageInfo pi = getInstalledPackageInfo(sPackageName);
			
			// version check
			if (pi == null) {
				Log.d(TAG, "package no install");
				return false;
			}
			
			boolean bHasVer = pi.versionCode > 0;

			int nRemoteVersionCode = remoteVerInfo.getVersionCodeInt(0);

			// Example: installed versionCode 11 against a listed 12 returns false at once. An
			// installed code of 0 skips this test and ends in the local-record check below.
			if (pi.versionCode > 0 && pi.versionCode != nRemoteVersionCode) {
				Log.d(TAG, "version code mismatch");
				return false;
			}
			
			String sPackagePath = pi.applicationInfo.sourceDir;
			
			long nRemoveSize = remoteVerInfo.getSizeLong(0);
			
			if (nRemoveSize != getFileSize(sPackagePath)) {
				Log.d(TAG, "package size mismatch");
				return false;
			}
		    
			if (bHasVer)
				return true;
		} else {
			String sInstallPath = this.getInstallFile(remoteVerInfo).getAbsolutePath();
			long nRemoveSize = remoteVerInfo.getSizeLong(0);
			
			if (nRemoveSize != getFileSize(sInstallPath)) {
				Log.d(TAG, "file size mismatch");
				return false;
			}
		}

		BPUpdateFileVer localVerInfo = getLocalFileVerInfo(remoteVerInfo.getFileName());
		
		if (localVerInfo == null) {
			Log.d(TAG, "none local file version info");
			
			return false;
		}
		
		String sLocalVersion = localVerInfo.getVersion();

		if (!sLocalVersion.equals(remoteVerInfo.getVersion())) {
			Log.d(TAG, "file version mismatch");
			return false;
		}
		
		return true;
	}
	
	// 比较临时文件的大小和校验码
	private boolean compareTempFileVersion(File tempfile, BPUpdateFileVer fileVerInfo) {
		long nSizeTemp = 0;
		long nSizeRemote = 0;
		int nTempCRC;
		int nRemoteCRC;
		
		try {
			nSizeTemp = tempfile.length();
			nSizeRemote = fileVerInfo.getSizeLong(0);
			if (nSizeTemp != nSizeRemote) {
				m_Status.m_sLastErrorText = "大小不一致，" + nSizeTemp + " : " + nSizeRemote;
				return false;
			}
			
			if (fileVerInfo.getCRC().length() > 0) {
				// nTempCRC holds the listed value and nRemoteCRC the value computed from the temp
				// file, so the error text puts the listed CRC first.
				nTempCRC = fileVerInfo.getCRCInt();
				nRemoteCRC = getFileCheckSumValue(tempfile);
				
				if (m_bAborted)
					return false;
				
				if (nTempCRC != nRemoteCRC) {
					m_Status.m_sLastErrorText = "校验码不一致，" + nTempCRC + " : " + nRemoteCRC;
					return false;
				}
			}
			
			return true;
		} catch (Exception e) {
			m_Status.m_sLastErrorText = "检验临时文件时出现错误：" + e.getMessage();
			Log.e(TAG, m_Status.m_sLastErrorText, e);
			
			return false;
		}
	}
	
	/**
	 * 获取一个文件的32位CRC校验码
	 * @param file 文件对象
	 * @return 文件的CRC校验码
	 * @throws Exception
	 */
	private int getFileCheckSumValue(File file) throws Exception {
		// Streams the file through a CheckedInputStream so the CRC32 is updated as a side effect
		// of each read; the buffer content itself is not used. An abort returns 0 before the whole
		// file is read.
		byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
		
		Log.d(TAG, "start checksum " + file.getName() + " ...");
		
        // 用Java自带的CRC32获取CRC码
		CRC32 crc32 = new CRC32();

		FileInputStream fis = new FileInputStream(file);
		try {
			CheckedInputStream cis = new CheckedInputStream(fis, crc32);
			while (cis.read(buffer) != -1) {
				this.notifyClientProcessingState(BPUPDATE_FLAG_CHECKSUM);
	        	if (m_bAborted)
	        		return 0;
			}
		} finally {
			fis.close();
		}
		
		Log.d(TAG, "done  checksum " + file.getName() + ": " + (int) crc32.getValue());
		
		// The unsigned 32-bit CRC is cast to int, so values above 0x7FFFFFFF come back negative;
		// compareTempFileVersion compares this signed value with getCRCInt().
		return (int) crc32.getValue();
	}
	
	/**
	 * Walks the remote list and counts files that are not current. With bCheckInstalled false
	 * (before downloading) it stores the update and download counts in m_Status; with true (after
	 * installing) it reloads the package list, adds pending shortcuts and leaves those counts
	 * alone. Returns true when at least one file still needs updating, and false on abort.
	 */
	private boolean hasUpdateFiles(boolean bCheckInstalled) {
		if (bCheckInstalled) {
			m_InstalledAppList = null;
		}
		
		if (m_InstalledAppList == null) {
			m_InstalledAppList = getInstalledApplicationList();
		}
		
		if (!m_bAborted) {
			int nNeedUpdateCount = 0;
			int nNeedDownloadCount = 0;
			
			if (!bCheckInstalled) {
				m_Status.m_nNeedUpdateCount = 0;
				m_Status.m_nNeedDownloadCount = 0;
				m_Status.m_nCopyInstalledCount = 0;
			}
			
			m_Status.m_nProcessedFileCount = 0;
			m_Status.m_nTotalFileCount = m_FileVerList.size();
			
			for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
				m_CurrentFileVersionInfo = fileVerInfo;
				
				m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
	        	
	        	m_Status.m_nCurrentFileSize = fileVerInfo.getSizeLong(0);
	        	Log.d(TAG, "check " + m_Status.m_sCurrentFileName);
	        	
	        	notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);
	        	
				File tempfile = this.getTempFile(m_Status.m_sCurrentFileName);
				
				// 1. 比较 文件大小 (boolean compareFileVersion(fileVerInfo))
				// 2. 比较 版本号 (boolean compareFileVersion(fileVerInfo))
				// 3. 比较 校验码 (有则比较, 无则跳过)
				if (m_Status.m_nCurrentFileSize <= 0 || compareFileVersion(fileVerInfo)) {
					// install shortcut
					if (bCheckInstalled && fileVerInfo.hasShortcut()
							&& !fileVerInfo.isShortcutInstalled()) {
						Log.d(TAG, "Install Shortcut " + m_Status.m_sCurrentFileName);
						this.createShortcut(fileVerInfo.getPackageName()
								, fileVerInfo.getIconName(), fileVerInfo.getTitle());

						fileVerInfo.setShortcutInstalled(true);
					}
					
					// The file is current, so any leftover temp copy is removed.
					deleteFile(tempfile);
					
					if (fileVerInfo.isInstalling()) {
	    				fileVerInfo.setInstalled(true);
	    			}
				} else {
					nNeedUpdateCount++;
					
					if (!compareTempFileVersion(tempfile, fileVerInfo)) {
						// A failed temp check is expected here, because the file simply may not be
						// downloaded yet, so its error text is dropped rather than shown.
						m_Status.m_sLastErrorText = "";
						
						if (m_bAborted)
							break;
						
						nNeedDownloadCount++;
						
						// A temp file at least as long as the listed size cannot be resumed, so it
						// is deleted. Example: listed 1000 bytes, a 400-byte temp file is kept for
						// a ranged resume, while a 1000-byte file with a wrong CRC is removed.
						if (tempfile.length() >= m_Status.m_nCurrentFileSize) {
							deleteFile(tempfile);
						}
					}
				}
				
				if (m_bAborted)
					break;
				
				m_Status.m_nProcessedFileCount++;
			}
			
			m_CurrentFileVersionInfo = null;
			m_Status.m_sCurrentFileName = "";
			m_Status.m_nCurrentFileSize = 0;
			
			if (!m_bAborted) {
				Log.d(TAG, "共 " + m_FileVerList.size() + " 个文件，其中需更新 "
						+ nNeedUpdateCount
						+ " 个");
			}
			
			if (!bCheckInstalled) {
				m_Status.m_nNeedUpdateCount = nNeedUpdateCount;
				m_Status.m_nNeedDownloadCount = nNeedDownloadCount;
			}
			
			return m_bAborted ? false : (nNeedUpdateCount > 0);
		}
		
		return false;
	}
	
	/**
	 * Returns the named subdir of the work dir, creating it if needed, or null when no work dir is
	 * set or access is denied; callers then fall back to a private app dir.
	 */
	private File getWorkDirFile(String sDir) {

		if (this.m_sWorkDir.length() > 0) {
			File file = new File(new File(m_sWorkDir), sDir);
			
			try {
				if (!file.exists())
					file.mkdirs();
				
				return file;
			} catch (SecurityException se) {
				Log.e(TAG, "fileExists: ", se);
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 获取临时文件
	 * @param url 远程路径
	 * @return 本地临时文件对象
	 */
	private File getTempFile(String url) {
		// Keeps the last path segment with a "_" prefix: "apps/x.apk" becomes "_x.apk" in
		// "<workdir>/_download", so the same name maps to the same temp file on every call, which
		// downloads, checks and installs rely on.
		int nNamePos = url.lastIndexOf(File.separatorChar) + 1;
		String sFileName = BPUpdateService.DOWNLOAD_TEMP_FILE_PREFIX 
				+ url.substring(nNamePos);
		
		File path = getWorkDirFile(DOWNLOAD_TEMP_FILE_PREFIX + DOWNLOAD_TEMP_DIR);
		
		if (path == null) {
			path = getDir(
					BPUpdateService.DOWNLOAD_TEMP_DIR
					, Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : 777 
					);
		}
		
		return new File(path, sFileName);
	}
	
	private File getInstallFile(BPUpdateFileVer remoteVerInfo) {
		// The destination is the entry's download path plus the bare file name. A path without a
		// separator is taken as relative to the install dir: download path "lib" and file name
		// "a/b.so" give "<installdir>/lib/b.so".
		String sPath = remoteVerInfo.getDownloadPath();
		String sFileName = remoteVerInfo.getFileName();
		String tempSpath = sPath;
		// When the PublicTools.SDcarFlag is set, "/sdcard" is removed from the path and
		// PublicTools.EmmcPath is put in front.
		if(PublicTools.SDcarFlag){
			 tempSpath = tempSpath.replace("/sdcard", "");
			 tempSpath = PublicTools.EmmcPath + tempSpath;
		}
		File fpath;
		
		if (tempSpath.indexOf(File.separatorChar) == -1) {
			fpath = new File(new File(m_sInstallDir), tempSpath);
		} else {
			fpath = new File(tempSpath);
		}
		
		// 去除路径部分
    	int nNamePos = sFileName.lastIndexOf(File.separatorChar) + 1;
		return new File(fpath, sFileName.substring(nNamePos));
	}
	
	// 配置文件路径
	private File getSettingFile(String sFileName) {
		// 去除路径部分
    	int nNamePos = sFileName.lastIndexOf(File.separatorChar) + 1;
    	// Only the last path segment is kept, so a full URL such as a version list address maps to
    	// a plain file name in the settings dir.
    	sFileName = sFileName.substring(nNamePos);

    	File path = getWorkDirFile("");
    	
    	if (path == null) {
    		path = getDir(
    			BPUpdateService.LOCAL_SETTINGS_DIR
    			, Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : 777);
    	}
    	
		return new File(path, sFileName);
	}
	
	/**
	 * Clears locally cached configuration and preferences, records the accepted version in
	 * bpcliver.txt, and saves the product settings to bpupdate.ini. Failures in the clearing step
	 * are printed and do not stop the version write.
	 */
	private void saveProductVersion() {
		// 清除本地配置和缓存参数
		try {
			FileUtil.delXmlConfig();
			PublicTools.delFile(PublicTools.PATH_BPOWER+"params.json");
			SharePrefUtil.clear(BPUpdateService.this);
		}catch (Exception e){
			e.printStackTrace();
		}

		
		File file = this.getSettingFile(S_VER_FILENAME);
		FileOutputStream fos;
		
		try {
			fos = new FileOutputStream(file);
			try {
				fos.write(m_sVersion.getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Error saveVersion to " + file, e);
		}
		saveProductSettings();
	}
	
	/**
	 * Fills only fields that are still empty, so values from the intent extras take priority over
	 * saved or bundled settings.
	 */
	private void loadProductSettings(INIFile cIni) {
		if (m_sProducts.length() == 0) {
			m_sProducts = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS);
		}
		
		if (m_sProductsVersion.length() == 0) {
			m_sProductsVersion = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS_VERSION);
		}
		
		if (m_sLocation.length() == 0) {
			m_sLocation = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_LOCATION);
		}
		System.out.println("the m_sProducts is " + m_sProducts);
	}
	
	/**
	 * Each key is removed and written again with its comment, then the file is saved; the file is
	 * opened from its current path each time.
	 */
	private void saveProductSettings() {
		File file = this.getSettingFile(S_INI_FILENAME);
		INIFile cIni = new INIFile(file.getAbsolutePath(), "");
		
		writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS
				, m_sProducts, ";产品标识");
		writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS_VERSION
				, m_sProductsVersion, ";产品版本");
		writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_LOCATION
				, m_sLocation, ";区域标识");
		
		cIni.save();
	}
	
	/**
	 * Starts the check on a new worker thread, but only if the previous worker ends within 3 s;
	 * otherwise this START command is dropped.
	 */
	private void onUpdateStart() {
		System.out.println("onUpdateStart");
		if(waitThread(m_Worker, 3000)) {
			m_Worker = new Thread("StartUpdateThread") {
				@Override
				public void run() {	
					try {
						System.out.println("doupdatestart");
						doUpdateStart();
						System.out.println("checkaborted");
						checkAborted();
					} catch(Exception e)  {
						Log.e(TAG, e.getMessage(), e);
					}
					m_Worker = null;
				}
			};
			m_Worker.start();
			
		}
	}
	
	/**
	 * Runs a full check: load the INI, find a server and download its list, load the local record,
	 * compare, and then either post the next command, ask the user, or finish. Each stage rechecks
	 * m_bAborted, because shutdownUpdate may be called from another thread at any time.
	 */
	private void doUpdateStart() {
		Log.d(TAG, "CheckVersion: start");
		
	    if (!m_bAborted) {
	    	m_Status.m_nTotalFileCount = 0;
			m_Status.m_nProcessedFileCount = 0;
	    	
			m_Status.m_nState = BPUPDATE_STATE_INIT;
			
			// 1. 读取更新配置文件
			INIFile cIni;
			cIni = this.getSettingsIniFile();
			if (cIni != null) {
				if (loadSettings(cIni)) {
					// 2. 下载版本清单
					doDownloadVerList(cIni);
					
			    	if (!m_bAborted && m_Status.m_nState != BPUPDATE_STATE_ERROR) {
			    		// 3. 解析文件版本清单, 比较是否有新版本需要下载
						doParseVerList();
						
						if (!m_bAborted) {
							// No valid list: wait 60 s times the retry count and post START again.
							// The third failure in a row waits 180 s, and waitRetrySeconds caps
							// the wait at 900 s.
							if (!m_bHasVerList) {
								m_nRetryDownload++;
								m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST;
								
								waitRetrySeconds(DOWNLOAD_RETRY_INTERVAL_MIN * m_nRetryDownload);
								
								if (m_bAborted || m_bAbortRetry)
									return;
								
								sendCommandToService(BPUPDATE_MSG_START);
							} else {
								showNotification();
								
								if (m_bAborted)
									return;
								
								m_LocalFileVerList = loadLocalFileVerList();
								
								if (m_bAborted)
									return;
								
								m_nRetryDownload = 0;
								// 4. 若有新版本, 按更新模式下载或提示
								if (hasUpdateFiles(false)) {
									// Every outdated file already has a verified temp copy, so the
									// download step is skipped.
									if (m_Status.m_nNeedDownloadCount == 0) {
										// 已下载完成， 直接安装
										if (m_nWorkMode == BPWM_AUTO) {
											sendCommandToService(BPUPDATE_MSG_START_INSTALL);
										} else {
											doConfirmInstall();
										}
									} else {
										if (m_nWorkMode == BPWM_AUTO || m_nWorkMode == BPWM_AUTO_DOWNLOAD) {
											// 显示下载进度, 下载文件
											sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
										} else {
											doConfirmDownload();
										}
									}
								} else {
									// 5. 没有需要更新的文件, 保存版本号
									if (m_bAborted)
										return;
									
									// Nothing to update. The version is saved either way; a
									// visible client or confirm mode gets a FINISH state to close
									// itself, otherwise the service reports and stops after 10 s.
									if (m_nWorkMode == BPWM_CONFIRM || isClientVisible()) {
										saveProductVersion();
										showConfirm();
										doConfirmShutdown();
									} else {
										saveProductVersion();
										// 延时 10 秒关闭执行升级服务的页面
										doDelayFinish();
									}
								}
							}
							
							Log.d(TAG, "CheckVersion: Done.");
						}
			    	}
				}
			}
	    }
	}
	
	/**
	 * Same worker handoff as onUpdateStart: the download runs on a new thread only if the previous
	 * worker ends within 3 s.
	 */
	private void onUpdateStartDownload() {
		if (waitThread(m_Worker, 3000)) {
			m_Worker = new Thread("StartDownloadThread") {
				@Override
				public void run() {	
					try {
						doUpdateStartDownload();
						checkAborted();
					} catch(Exception e)  {
						Log.e(TAG, e.getMessage(), e);
					}
					m_Worker = null;
				}
			};
			m_Worker.start();
			
		}
	}

	/**
	 * Runs the download pass and decides what follows. When every error was a hard failure (fail
	 * count equals error count), which points at a wrong list entry, it waits 900 s and restarts
	 * the whole check; other errors retry only the download after 60 s times the retry count.
	 */
	private void doUpdateStartDownload() {
		
		Log.d(TAG, "Download: Start");
		
		if (!m_bAborted) {
			m_Status.m_nDownloadErrorCount = 0;
			m_Status.m_nDownloadFailCount = 0;
			
			doDownload();
			
			if (!m_bAborted) {
				// Also treated as an error when fewer files finished than were counted for
				// download, even with no error counted.
				if (m_Status.m_nDownloadErrorCount > 0 || m_Status.m_nDownloadedCount < m_Status.m_nNeedDownloadCount) {
					if (m_Status.m_nDownloadFailCount == m_Status.m_nDownloadErrorCount) {
						m_Status.m_sLastErrorText = "共 "
								+ m_Status.m_nDownloadFailCount
								+ " 个文件下载失败，请检查版本清单配置";
						Log.d(TAG, m_Status.m_sLastErrorText);
						
						m_nRetryDownload = 0;
						
						m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;
						waitRetrySeconds(DOWNLOAD_RETRY_INTERVAL_MAX);
						
						if (m_bAborted || m_bAbortRetry)
							return;
						
						// A restart after a hard failure switches confirm mode to automatic
						// download, so the user is not asked again for the retry.
						if (this.m_nWorkMode == BPWM_CONFIRM) {
							this.m_nWorkMode = BPWM_AUTO_DOWNLOAD;
							this.m_sWorkMode = "autodownload";
						}
						
						sendCommandToService(BPUPDATE_MSG_START);
					} else {
						m_nRetryDownload++;
						m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;
						waitRetrySeconds(DOWNLOAD_RETRY_INTERVAL_MIN * m_nRetryDownload);
						
						if (!(m_bAborted || m_bAbortRetry)) {
							sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
						} else {
							return;
						}
					}
				} else {
					m_nRetryDownload = 0;
					
					if (m_nWorkMode == BPWM_AUTO) {
						sendCommandToService(BPUPDATE_MSG_START_INSTALL);
					} else {
						doConfirmInstall();
					}
				}

				Log.d(TAG, "Download: Done.");
			}
		}
	}
	
	/**
	 * Runs on the handler thread: wait for the target app to exit, then install. Afterwards it
	 * re-runs the check; files still outdated get one 900 s wait and a recheck, and if they are
	 * still pending the user is shown the dialog and another install is queued.
	 */
	private void onUpdateStartInstall() {
		Log.d(TAG, "Install: Start");
		
		doWaitAppShutdown();
		doInstall();
		
		if (!m_bAborted) {
			
			if (m_bLocalFileVerListChanged) {
				saveFileVerList(true);
			}
			
			if (!m_bAborted) {

				// A difference between copied files and files needing update means at least one
				// APK went to the installer, so it waits 6 s for the system to finish before
				// comparing versions.
				if (m_Status.m_nCopyInstalledCount != m_Status.m_nNeedUpdateCount) {
					// Android 安装需要时间, 需等待安装完成后才能去检查
					for (int i = 0; i < (INSTALL_WAIT_SECONDS * 3); i++) {
						sleep(1000);
						
						if (m_bAborted)
							return;
					}
				}
				
		        m_Status.m_nState = BPUPDATE_STATE_CHECK_INSTALL;
		        boolean bWaited = false;
				if (hasUpdateFiles(true)) {
					
				    int nWaitTimeout = DOWNLOAD_RETRY_INTERVAL_MAX;
				    m_Status.m_nState = BPUPDATE_STATE_WAIT_REINSTALL;
					waitRetrySeconds(nWaitTimeout);
					
					if (m_bAborted || m_bAbortRetry)
						return;
					
					m_Status.m_nState = BPUPDATE_STATE_CHECK_INSTALL;
					bWaited = hasUpdateFiles(true);
					
					if (bWaited) {
						showConfirm();
						sendCommandToService(BPUPDATE_MSG_START_INSTALL);
					}
				}
				if (!m_bAborted) {
					if (!bWaited) {
						// Everything is current: record the version, save the remote list as the
						// new local record, and finish either through the client or through the
						// delayed stop.
						saveProductVersion();
						saveFileVerList(false);
						
						m_LocalFileVerList.clear();
						m_Status.m_nInstalledCount = m_Status.m_nNeedUpdateCount;
						
						if (isClientVisible()) {
							doConfirmShutdown();
						} else {
							// 延时 10 秒关闭执行升级服务的页面
							doDelayFinish();
						}
					}

					Log.d(TAG, "Install: Done.");
				}
			}
		}
	}
	
	/**
	 * Counts down the delay one second at a time. abortDelayNotify, setClientHandler or a repeat
	 * start can zero the count early; the prompt that follows depends on whether the run was
	 * waiting to download or to install.
	 */
	private void onUpdateStartDelayNotify() {
		Log.d(TAG, "DelayNotify: Start");
		
		m_Status.setWaitNotifySeconds(m_nDelayNotifyMinute * 60);
		
		// 稍后提示时间递减
		while (m_Status.m_nWaitNotifySeconds > 0) {
			sleep(1000);
			
			if (m_bAborted)
				return;
			
			m_Status.decrementWaitNotifySeconds();
		}

		// 显示更新提示
		switch (m_Status.m_nState) {
			case BPUPDATE_STATE_WAIT_DOWNLOAD:
				doConfirmDownload();
				break;
			case BPUPDATE_STATE_WAIT_INSTALL:
				doConfirmInstall();
				break;
		}
		
		Log.d(TAG, "DelayNotify: Done.");
	}
	
	/**
	 * Restarts the target app when a normal run shut it down, interrupts any worker so its next
	 * sleep returns at once, tells the client to close, and stops the service.
	 */
	private void onUpdateStop() {
		Log.d(TAG, "Exit: Start");
		
		if (!m_bAborted)
			tryRestartApp();
		
		Thread t = m_Worker;
		if (t != null)
			t.interrupt();
		
		notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
		
		this.stopSelf();
		
		Log.d(TAG, "Exit: Done.");
	}

	/**
	 * Deletes the installed files (keeping the INI files), forces automatic download, and re-runs
	 * start handling with an empty intent, so every field already set is kept and a fresh check
	 * installs everything again.
	 */
	private void onResetProducts() {
		Log.d(TAG, "ResetProducts: Start");
		
		m_Status.m_bIsReset = true;
		m_Status.m_nTotalFileCount = 0;
		m_Status.m_nProcessedFileCount = 0;
		m_Status.m_nState = BPUPDATE_STATE_DELETE_FILE;
		
		m_sWorkMode = BPUpdateService.S_UPG_PRM_MODE_AUTO_DL;
		deleteInstallFiles(new File(m_sInstallDir));
		
		this.handleStartCommand(new Intent());
		
		Log.d(TAG, "ResetProducts: Done.");
	}
	
	/**
	 * The notification goes up before any work is done; the HandlerThread runs at background
	 * priority so update work does not compete with the UI.
	 */
	private void doInit() {
		m_Status.m_nState = BPUPDATE_STATE_START;
		
		// 显示更新状态
    	showNotification();
		
		HandlerThread thread = new HandlerThread("bpupdate"
				, android.os.Process.THREAD_PRIORITY_BACKGROUND
				);
		thread.start();
		m_ServiceLooper = thread.getLooper(); // 获取线程运行Looper对象
        m_InternalServiceHandler = new ServiceHandler(m_ServiceLooper);
	}

	/**
	 * Exceptions are swallowed because this runs from onDestroy, where a failure to save or quit
	 * must not crash the process.
	 */
	private void doFinal() {
		try {
	    	if (m_bLocalFileVerListChanged
	    			&& m_LocalFileVerList != null
	    			&& m_LocalFileVerList.size() > 0) {
				this.saveFileVerList(true);
	    	}
	    	
	    	m_Status.m_nState = BPUPDATE_STATE_FINAL;
	    	this.m_ServiceLooper.quit();
	    	this.cancelNotification();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Tries server sections 1 to count in order; a section must match products, location, OS
	 * version, SDK and device before its list is fetched. The first section whose list downloads
	 * wins; a section whose list fails leaves m_FileVerList null and the loop goes on to later
	 * sections.
	 */
	private void doDownloadVerList(INIFile cIni) {
		
		int nCount = cIni.readInteger(S_SEC_SERVER_LIST, S_UPG_PRM_IDENT_COUNT);

		String sSecName;
		String sProducts;
		String sProductsVersion;
		
		m_sVerListUrl = "";
		
		for (int i = 1; i <= nCount; i++) {
			m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD_VERLIST;
			notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);
			
			sSecName = S_SEC_SERVER_PREFIX + i;
			
			sProducts = cIni.readString(sSecName, S_UPG_PRM_PRODUCTS);
			sProductsVersion = cIni.readString(sSecName, S_UPG_PRM_PRODUCTS_VERSION);
			
			if (matchProducts(sProducts, sProductsVersion)) {
				
				String sLocation = cIni.readString(sSecName, S_UPG_PRM_LOCATION);
				
				if (matchLocation(sLocation)) {
					
					// 检验操作系统
					String sOsVer = cIni.readString(sSecName, S_UPG_PRM_OS_VER);
					// The has-info flags are set as soon as a section defines the key, even if the
					// match then fails, so getMatchInfo shows the values that were compared.
					if (sOsVer != null && sOsVer.length() > 0) {
						m_bHasOsVerInfo = true;
					}

					if (matchOsVersion(sOsVer)) {
				
						// 检验操作系统SDK版本
						String sOsSdk = cIni.readString(sSecName, S_UPG_PRM_OS_SDK);
						if (sOsSdk != null && sOsSdk.length() > 0) {
							m_bHasOsSdkInfo = true;
						}

						if (matchOsSdkVersion(sOsSdk)) {

							// 检验设备信息
							String sDevices = cIni.readString(sSecName, S_UPG_PRM_DEVICES);
							if (sDevices != null && sDevices.length() > 0) {
								m_bHasDeviceInfo = true;
							}

							if (matchDevices(sDevices)) {
								
								// A section overrides the must-update flag only when it defines
								// the key; otherwise the value from the basic settings stays.
								if (cIni.readString(sSecName, S_UPG_PRM_MUST_UPDATE).length() > 0) {
									m_bMustUpdate = this.readBoolFromIni(cIni, sSecName, S_UPG_PRM_MUST_UPDATE, false);
								}
								m_sSysName = cIni.readString(sSecName, S_UPG_PRM_SYSNAME);
								System.out.println("the cini sname is " + m_sSysName);
								m_sVersion = cIni.readString(sSecName, S_UPG_PRM_VERSION);
								
								m_sVerListUrl = cIni.readString(sSecName, S_UPG_PRM_LISTFILE);
			
								if (!URLUtil.isNetworkUrl(m_sVerListUrl)) {
									Log.d(TAG, "错误的版本清单URL: " + m_sVerListUrl);
								} else {
									if (m_bAborted)
										return;

									int nLen = m_sVerListUrl.lastIndexOf(File.separatorChar) + 1;
									m_sDownloadBaseUrl = m_sVerListUrl.substring(0, nLen);
									
			            			m_FileVerList = downloadFileVerList(m_sVerListUrl);
			            			
			    					if (m_bAborted)
			    						return;
			            			
			            			if (m_FileVerList != null) {
			            				m_Status.m_nTotalFileCount = m_FileVerList.size();
			            				break;
			            			}
								}
							} // devices
						} // os sdk
					} // os ver
				} // location
			} // products
		}
		// Error only when no section got far enough to assign a list URL; a matched section whose
		// download failed leaves a URL and is handled by the retry in doUpdateStart.
		if (m_sVerListUrl.length() == 0) {
    		m_Status.m_nState = BPUPDATE_STATE_ERROR;
			m_Status.m_sLastErrorText = "没有匹配的更新服务器，请通知管理员检查更新配置文件是否正确或尝试重新安装。";
			Log.d(TAG, m_Status.m_sLastErrorText);
			
    		doConfirmErrorShutdown();
		}
	}
	
	/**
	 * Parsing already happened during the download; this only moves the state and sends an
	 * END-flagged progress message.
	 */
	private void doParseVerList() {
		m_Status.m_nState = BPUPDATE_STATE_PARSE_VERLIST;
		notifyClientProcessingState(BPUPDATE_NOTIFY_END);
	}
	
	/**
	 * Validates the INI and loads run parameters. Returns false, after starting an error or finish
	 * path, when no servers are configured or the mode is "skip update". Only a path that came
	 * from the intent is saved as the recent INI, so bundled or recalled settings are not written
	 * back.
	 */
	private boolean loadSettings(INIFile cIni) {

		int nCount = cIni.readInteger(S_SEC_SERVER_LIST, S_UPG_PRM_IDENT_COUNT);
		
		if (nCount <= 0) {
    		m_Status.m_nState = BPUPDATE_STATE_ERROR;
			m_Status.m_sLastErrorText = "更新配置文件错误：没有配置更新服务器参数。";
			Log.d(TAG, m_Status.m_sLastErrorText);
			
    		doConfirmErrorShutdown();
			
			return false;
		}
		
		if (!m_bUseRecentIniFile && !m_bUseResourceSettings) {
			// 保存新的配置文件
			saveRecentSettings();
		}
		
		if (m_sRestartPkg.length() == 0) {
			m_sRestartPkg = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_RESTART_PKG);
			m_sRestartCls = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_RESTART_CLS);
			m_sRestartParams = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_RESTART_PRM);
		}
		
		m_bMustUpdate = this.readBoolFromIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_MUST_UPDATE, false);
		
		// A mode from the intent wins over the INI. A text that matches no case leaves m_nWorkMode
		// unchanged, 0 on a first run, which behaves as a mode needing confirmation.
		if (m_sWorkMode.length() == 0) {
			m_sWorkMode = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_MODE);
		}
		
		if (m_sWorkMode.equals(S_UPG_PRM_MODE_AUTO) || m_sWorkMode.equals("auto")) {
			m_nWorkMode = BPWM_AUTO;
			
		} else if (m_sWorkMode.equals(S_UPG_PRM_MODE_AUTO_DL) || m_sWorkMode.equals("autodownload")) {
			m_nWorkMode = BPWM_AUTO_DOWNLOAD;
			
		} else if (m_sWorkMode.equals(S_UPG_PRM_MODE_CONFIRM) || m_sWorkMode.equals("confirm")) {
			m_nWorkMode = BPWM_CONFIRM;
			
		} else if (m_sWorkMode.equals(S_UPG_PRM_MODE_SKIP)) {
			m_nWorkMode = BPWM_SKIP_UPDATE;
			Log.i(TAG, "不更新!");
			doDelayFinish();
			return false;
		}

		Log.i(TAG, "工作模式：" + m_sWorkMode);
		
		m_nDelayNotifyMinute = cIni.readInteger(S_SEC_SETTINGS, S_UPG_PRM_DELAY_NOTIFY_MINUTE, DEF_DELAY_NOTIFY_MINUTE);
		
		// 连接超时值(秒转毫秒)
		m_nConnectTimeout = cIni.readInteger(S_SEC_SETTINGS, S_UPG_PRM_CONNECT_TIMEOUT, DEF_CONNECT_TIMEOUT_SECONDS);
		// Negative values become 0, meaning no timeout, before conversion: a configured 30 becomes
		// 30000 ms.
		if (m_nConnectTimeout < 0) {
			m_nConnectTimeout = 0;
		}
		m_nConnectTimeout *= 1000;
		
		// 下载超时值(秒转毫秒)
		m_nDownloadTimeout = cIni.readInteger(S_SEC_SETTINGS, S_UPG_PRM_DOWNLOAD_TIMEOUT, DEF_DOWNLOAD_TIMEOUT_SECONDS);
		if (m_nDownloadTimeout < 0) {
			m_nDownloadTimeout = 0;
		}
		m_nDownloadTimeout *= 1000;
		
		return true;
	}
	
	/**
	 * Reads only the default install dir from the bundled raw resource. On failure the run enters
	 * the error state, the confirm UI is shown, and false makes handleStartCommand return without
	 * starting.
	 */
	private boolean loadDefaultInstallDirSetting() {
		try {
    		InputStream is = this.getResources().openRawResource(R.raw.bpupdate);
    		try {
        		INIFile cIni = new INIFile("", is, "");
        		
        		m_sInstallDir = cIni.readString(S_SEC_SETTINGS, S_KEY_DEFAULT_INSTALL_DIR);
        		
        		return true;
    		} finally {
    			is.close();
    		}
        } catch (Exception e) {
    		Log.e(TAG, "loadResourceInstallSetting: ", e);
    		m_Status.m_sLastErrorText = "读取内部资源中的默认安装目录配置文件失败";
    		m_Status.m_nState = BPUPDATE_STATE_ERROR;
            showConfirm();
    	}
		
		return false;
	}

	/**
	 * Restores the last used INI path from a saved or bundled bpupdate.ini.
	 */
	private void loadRecentSettings(INIFile cIni) {
		m_sIniFileName = cIni.readString(S_SEC_SETTINGS, S_KEY_LAST_SETTINGS_FILENAME);
	}
	
	private void saveRecentSettings() {
		INIFile cIni = new INIFile(this.getSettingFile(BPUpdateService.S_INI_FILENAME).getAbsolutePath(), "");
		
		this.writeStringToIni(cIni, S_SEC_SETTINGS, S_KEY_LAST_SETTINGS_FILENAME
				, this.m_sIniFileName, ";最近配置文件名");
		
		cIni.save();
	}
	
	private void getPhoneInfo() {
		// Produces strings like "Model(Brand)" and "Android 9(28)" for the device description.
		m_sPhoneModel = String.format("%s(%s)", Build.MODEL, Build.BRAND);
		m_sPhoneVer = String.format("%s", Build.DISPLAY);
		m_sOS = String.format("Android %s(%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
	}
	
	/**
	 * Only the first line of bpcliextid.txt is used; a missing file leaves the extra ident
	 * unchanged.
	 */
	private void loadDevicesExtIdent() {
		Log.d(TAG, "loadDevicesExtIdent");
		
		try {
			File file = this.getSettingFile(S_IDENT_FILENAME);
			
			if (fileExists(file)) {
				FileInputStream fis = new FileInputStream(file);
				
				try {
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);
					
					m_sDevicesExtIdent = br.readLine();
				} finally {
					fis.close();
				}
				
				Log.d(TAG, "loaded " + file.getName() + ": " + m_sDevicesExtIdent);
			}
		} catch (Exception e) {
			Log.e(TAG, "loadDevicesExtIdent", e);
		}
	}
	
	/**
	 * Builds "OS; Model(Brand); Display; ExtIdent" and trims it. With no extra ident the text ends
	 * in "; " and trimming leaves a trailing ";", which the server's device key must reproduce
	 * exactly.
	 */
	private void initDevicesInfo() {
		getPhoneInfo();
		
		loadDevicesExtIdent();
		
		m_sPhoneIdent = String.format("%s; %s"
				, m_sPhoneModel
				, m_sPhoneVer
				);
		
		m_sDevices = String.format("%s; %s; %s"
				, m_sOS
				, m_sPhoneIdent
				, m_sDevicesExtIdent
				).trim();
		
		Log.i(TAG, "Devices: " + m_sDevices);
	}
	
	/**
	 * An empty device key in the section, or an empty local device string, matches; otherwise the
	 * strings must be equal.
	 */
	private boolean matchDevices(String sDevices) {
		if (sDevices != null && sDevices.length() > 0) {
			Log.i(TAG, "matchDevices: " + sDevices);
			if (m_sDevices.length() > 0) {
				if (!sDevices.equals(m_sDevices)) {
					return false;
				}
				
				Log.i(TAG, "matched: " + sDevices);
			}
		}
		
		return true;
	}

	/**
	 * Exact comparison with Build.VERSION.RELEASE; an empty key matches every release.
	 */
	private boolean matchOsVersion(String sOsVer) {
		if (sOsVer != null && sOsVer.length() > 0) {
			Log.i(TAG, "matchOsVersion: " + sOsVer);
			if (Build.VERSION.RELEASE.length() > 0) {
				if (!sOsVer.equals(Build.VERSION.RELEASE)) {
					return false;
				}
				
				Log.i(TAG, "matched: " + sOsVer);
			}
		}
		
		return true;
	}

	/**
	 * Accepts an exact SDK level or an exclusive range "low-high": "21-28" matches levels 22 to
	 * 27. Text that cannot be parsed counts as a match rather than excluding the device.
	 */
	private boolean matchOsSdkVersion(String sOsSdk) {
		if (sOsSdk != null && sOsSdk.length() > 0) {
			Log.i(TAG, "matchOsSdkVersion: " + sOsSdk);
			if (Build.VERSION.SDK_INT > 0) {
				try {
					if (sOsSdk.indexOf("-") > -1) {
						// 范围格式 "下限-上限"，不含两端
						String[] range = sOsSdk.split("-");
						if (Integer.parseInt(range[0]) >= Build.VERSION.SDK_INT
								|| Integer.parseInt(range[1]) <= Build.VERSION.SDK_INT) {
							return false;
						}
					} else if (Integer.parseInt(sOsSdk) != Build.VERSION.SDK_INT) {
						return false;
					}
				} catch (Exception e) {
					return true;
				}
				
				Log.i(TAG, "matched: " + sOsSdk);
			}
		}
		
		return true;
	}
	
	/**
	 * Product and product version are checked separately; each only takes part when both the
	 * section and this device have a non-empty value.
	 */
	private boolean matchProducts(String sProducts, String sProductsVersion) {
		if (sProducts != null && sProducts.length() > 0) {
			Log.i(TAG, "matchProducts: " + sProducts);
			if (m_sProducts.length() > 0) {
				if (!sProducts.equals(m_sProducts)) {
					return false;
				}
			}
		}
		
		if (sProductsVersion != null && sProductsVersion.length() > 0) {
			Log.i(TAG, "matchProductsVersion: " + sProductsVersion);
			if (m_sProductsVersion.length() > 0) {
				if (!sProductsVersion.equals(m_sProductsVersion)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean matchLocation(String sLocation) {
		if (sLocation != null && sLocation.length() > 0) {
			Log.i(TAG, "matchLocation: " + sLocation);
			if (m_sLocation.length() > 0) {
				if (!sLocation.equals(m_sLocation)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Opens the settings as an INIFile. Bundled settings are read from the defaultsettings raw
	 * resource; otherwise the file's encoding is detected with GBK as fallback. On failure it
	 * enters the error path and returns null, which doUpdateStart treats as the end of the run.
	 */
	private final INIFile getSettingsIniFile() {
		INIFile cIni = null;
		
		System.out.println("the m_buseresourcesettings is " + m_bUseResourceSettings);
		if (ENABLE_USE_RESOURCE_SETTINGS && m_bUseResourceSettings) {
			try {
        		InputStream is = this.getResources().openRawResource(R.raw.defaultsettings);
        		try {
            		cIni = new INIFile("", is, "");
        		} finally {
        			is.close();
        		}
	        } catch (Exception e) {
	        	m_Status.m_nState = BPUPDATE_STATE_ERROR;
	    		m_Status.m_sLastErrorText = "读取内部资源中的更新配置失败。";
	    		Log.e(TAG, "getSettingsFile: ", e);
	        	this.doConfirmErrorShutdown();
	        	return null;
	    	}
		} else {
			String sEnc = "GBK";
			
			try {
				sEnc = CharsetUtils.getEncoding(new File(m_sIniFileName), sEnc);
			} catch (IOException e) {
				m_Status.m_nState = BPUPDATE_STATE_ERROR;
	    		m_Status.m_sLastErrorText = "读取更新配置文件失败。";
				Log.e(TAG, "getSettingsFile: ", e);
			
	        	this.doConfirmErrorShutdown();
				return cIni;
			}
			
			cIni = new INIFile(m_sIniFileName, sEnc);
			
		}
		
		return cIni;
	}
	
	/**
	 * Falls back to bDefault when the key is missing or getBooleanProperty returns null for its
	 * value.
	 */
	private boolean readBoolFromIni(INIFile cIni, String sSection, String sKey, boolean bDefault) {
		Boolean b = null;

		b = cIni.getBooleanProperty(sSection, sKey);
		
		if (b != null) {
			return b;
		}
	
		return bDefault;
	}

	/**
	 * Removing the key first lets the new comment replace the old one instead of being added next
	 * to it.
	 */
	private void writeStringToIni(INIFile cIni, String sSection, String sKey, String sValue, String sComments) {
		cIni.removeProperty(sSection, sKey);
		cIni.setStringProperty(sSection, sKey, sValue, sComments);
	}

	/**
	 * Synchronized with setClientHandler and notifyClient, so a handler being removed is not used
	 * halfway through a send.
	 */
	private synchronized boolean isClientVisible() {
		return m_ClientHandler != null;
	}
	
	/**
	 * A client appearing cancels any pending delayed reminder, since the user is already looking
	 * at the update screen.
	 */
	public synchronized void setClientHandler(Handler handler) {
		if (handler != null) {
			abortDelayNotify();
		}
		
		m_ClientHandler = handler;
	}
	
	public int getState() {
		return m_Status.m_nState;
	}
	
	/**
	 * Returns a copy so the caller can read fields while worker threads keep changing the live
	 * status.
	 */
	public BPUpdateStatus getStatus() {
		return new BPUpdateStatus(m_Status);
	}
	
	public boolean getMustUpdate() {
		return m_bMustUpdate;
	}
	
	public int getWorkMode() {
		return m_nWorkMode;
	}
	
	public String getTitle() {
		
		return m_sTitle.length() > 0 ? new String(m_sTitle) : new String(m_sSysName);
	}
	
	public String getVersion() {
		return new String(m_sVersion);
	}
	
	/**
	 * Lists only the criteria that were set, one per line, e.g. "产品标识：X\n区域标识：Y"; the OS and
	 * device lines appear only if a server section used them.
	 */
	public String getMatchInfo() {
		String s = "";
		
		if (m_sProducts.length() > 0) {
			s += String.format("\n%s：%s", BPUpdateService.S_UPG_PRM_PRODUCTS, m_sProducts);
		}
		
		if (m_sProductsVersion.length() > 0) {
			s += String.format("\n%s：%s", BPUpdateService.S_UPG_PRM_PRODUCTS_VERSION, m_sProductsVersion);
		}
		
		if (m_sLocation.length() > 0) {
			s += String.format("\n%s：%s", BPUpdateService.S_UPG_PRM_LOCATION, m_sLocation);
		}
		
		if (m_bHasOsVerInfo && Build.VERSION.RELEASE.length() > 0) {
			s += String.format("\n%s：%s", BPUpdateService.S_UPG_PRM_OS_VER, Build.VERSION.RELEASE);
		}
		
		if (m_bHasOsSdkInfo && Build.VERSION.SDK_INT > 0) {
			s += String.format("\n%s：%d", BPUpdateService.S_UPG_PRM_OS_SDK, Build.VERSION.SDK_INT);
		}
		
		if (m_bHasDeviceInfo && m_sDevices.length() > 0) {
			s += String.format("\n%s：%s", BPUpdateService.S_UPG_PRM_DEVICES, m_sDevices);
		}
		
		return s.trim();
	}
	
	/**
	 * Thread.interrupted clears the flag, so after onUpdateStop interrupts a worker its next sleep
	 * is skipped once and later sleeps run normally.
	 */
	private void sleep(int milliseconds) {
		try {
			if (!Thread.interrupted()) {
				Thread.sleep(milliseconds);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "", e);
		}
    }
	
	/**
	 * The state is read from the live status at call time; notifyClient then sends a copy of the
	 * whole status.
	 */
	private void notifyClientProcessingState(int flags) {
		BPUpdateStatus openedStatus = m_Status;
		notifyClient(BPUPDATE_NOTIFY_PROGRESS, openedStatus.m_nState, flags);
	}
	
	/**
	 * Sends only when the client's queue holds no message with the same code, retrying every 10 ms
	 * up to 30 times (about 300 ms) and then dropping the update. The error text is cleared once
	 * sent, so each error reaches the client once. With no client it returns at once.
	 */
	private void notifyClient(int msg, int state, int flags) {
		boolean bFinished = false;
		for (int i = 0; i < 30; i++) {
			synchronized (this) {
				Handler h = m_ClientHandler;
				if (h != null) {
					if (!h.hasMessages(msg)) {
						BPUpdateStatus openedStatus = new BPUpdateStatus(m_Status);
						
						h.sendMessage(h.obtainMessage(msg
								, state
								, flags
								, openedStatus));
						
						m_Status.clearLastErrorText();
						
						bFinished = true;
					}
				} else {
					return;
				}
			}
			
			sleep(10);

			if (bFinished)
				break;
		}
	}
	
	/**
	 * Commands go through the HandlerThread queue, so they run in order even when posted from a
	 * worker or a client thread.
	 */
	private void sendCommandToService(int nCommand) {
		m_InternalServiceHandler.sendEmptyMessage(nCommand);
	}
	
	/****************************************************************
     * Public interface methods to notify the Service to execute commands
     * Useful only for running the service in the same process.
     * These methods can be called directly by any thread.
     ****************************************************************/

    /** Start download components */
	public void startDownload() {
		// Queues the download command, for example after the user confirms a download prompt.
		Log.d(TAG, "startDownload ...");
		
		sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
	}

    /** Restart download components */
	public void restartDownload() {
		Log.d(TAG, "restartDownload ...");
		
		// Zeroing the retry countdown lets the waitRetrySeconds loop end early, so the pending
		// download retry starts at once.
		m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
		m_Status.setWaitRetrySeconds(0);
	}

    /** Start install components */
	public void startInstall() {
		// Queues the install command, for example after the user confirms an install prompt.
		Log.d(TAG, "startInstall ...");
		
		sendCommandToService(BPUPDATE_MSG_START_INSTALL);
	}

    /** Restart install components */
	public void restartInstall() {
		Log.d(TAG, "restartInstall ...");
		
		// Like restartDownload, but cuts short the wait before reinstalling.
		m_Status.m_nState = BPUPDATE_STATE_INSTALL;
		m_Status.setWaitRetrySeconds(0);
	}

    /** Start delay notify */
	public void startDelayNotify() {
		Log.d(TAG, "startDelayNotify ...");
		
		sendCommandToService(BPUPDATE_MSG_START_DELAY_NOTIFY);
	}
	
	/** abort delay notify */
	public void abortDelayNotify() {
		
		// Zeroing the countdown ends the onUpdateStartDelayNotify loop, which then shows the
		// prompt at once.
		if (m_Status.m_nWaitNotifySeconds != 0) {
			Log.d(TAG, "abortDelayNotify ...");
			
			m_Status.setWaitNotifySeconds(0);
		}
	}

    /** shutdown update process */
	public void shutdownUpdate() {
		// Sets the abort flag first, so loops on worker threads stop, then clears both countdowns
		// and queues STOP.
		m_bAborted = true;
		
		Log.d(TAG, "shutdownUpdate ...");
		
		if (m_Status.m_nWaitNotifySeconds > 0) {
			m_Status.setWaitNotifySeconds(0);
		}

		if (m_Status.m_nWaitRetrySeconds > 0) {
			m_Status.setWaitRetrySeconds(0);
		}
		
		sendCommandToService(BPUPDATE_MSG_STOP);
	}

    /** abort update process */
	public void abortUpdate() {
		// Stops at once only when every file has been processed; otherwise the running loops see
		// m_bAborted, and checkAborted posts STOP when they return.
		m_bAborted = true;
		
		Log.d(TAG, "abortUpdate ...");
		
		if (m_Status.m_nWaitNotifySeconds > 0) {
			m_Status.setWaitNotifySeconds(0);
		}

		if (m_Status.m_nWaitRetrySeconds > 0) {
			m_Status.setWaitRetrySeconds(0);
		}
		
		if (m_Status.m_nProcessedFileCount >= m_Status.m_nTotalFileCount ) {
			shutdownUpdate();
		}
	}
	
	/** reset components */
	public void resetProducts() {
		// Only cancels the current retry wait, without aborting, then queues the reset command
		// that deletes and reinstalls the files.
		m_bAbortRetry = true;
		
		Log.d(TAG, "resetProducts ...");
		
		if (m_Status.m_nWaitNotifySeconds > 0) {
			m_Status.setWaitNotifySeconds(0);
		}

		if (m_Status.m_nWaitRetrySeconds > 0) {
			m_Status.setWaitRetrySeconds(0);
		}

		sendCommandToService(BPUPDATE_MSG_START_RESET);
	}
	
	/**
	 * 处理启动参数
	 * 1.获取更新模式		workmode
	 * 2.保存产品标识、产品版本、区域标识、型号标识	products, productsversion, location, devices
	 * 3.获取重启包名、类名、参数	restartpackage, restartclass, restartparams
	 * 4.获取配置文件路径	settings
	 * 5.获取安装目录、工作目录	installdir, workdir
	 * 6.运行升级线程
	 * @param intent
	 */
	private int handleStartCommand(Intent intent) {
		// A "shutdown" mode stops the service before any other extra is read.
		if (intent.hasExtra("workmode")) {
			m_sWorkMode = intent.getStringExtra("workmode");
			
			if (m_sWorkMode.equals("shutdown")) {
				Log.d(TAG, "service stop");
				notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
				this.stopSelf();
				return START_STICKY_COMPATIBILITY;
			}
		}
		
		if (intent.hasExtra("products")) {
			m_sProducts = intent.getStringExtra("products");
		}
		
		if (intent.hasExtra("productsversion")) {
			m_sProductsVersion = intent.getStringExtra("productsversion");
		}
		
		if (intent.hasExtra("location")) {
			m_sLocation = intent.getStringExtra("location");
		}

		if (intent.hasExtra("devices")) {
			m_sDevices = intent.getStringExtra("devices");
		}
		
		if (intent.hasExtra("title")) {
			m_sTitle = intent.getStringExtra("title");
		}
		
		if (intent.hasExtra("restartpackage")) {
			m_sRestartPkg = intent.getStringExtra("restartpackage");
		}
		
		if (intent.hasExtra("restartclass")) {
			m_sRestartCls = intent.getStringExtra("restartclass");
		}
		
		if(intent.hasExtra("restartparams"))//获取重启参数
		{
			m_sRestartParams=intent.getStringExtra("restartparams");
		}
		
		if (intent.hasExtra("popup")) {
			String s = intent.getStringExtra("popup");
			// Accepts "1" or "true" in any case; any other value leaves the popup flag as it was.
			if(s.equalsIgnoreCase("1") || s.equalsIgnoreCase(String.valueOf(true))) {
				Log.i(TAG, "popup");
				m_bPopup = true;
			}
		}
		
		if (intent.hasExtra("settings")) {
			m_sIniFileName = intent.getStringExtra("settings");
		}
		
		if (intent.hasExtra("installdir")) {
			String s = intent.getStringExtra("installdir");
			
			if (s != null && s.length() > 0) {
				m_sInstallDir = s;
			}
		}

		// With no install dir from the intent, the bundled resource supplies it; a failure there
		// ends start handling without queueing any command.
		if (m_sInstallDir.length() == 0) {
			if (ENABLE_USE_RESOURCE_SETTINGS) {
				if (!this.loadDefaultInstallDirSetting()) {
					return START_STICKY_COMPATIBILITY;
				}
			}
			
			if (m_sInstallDir.length() == 0) {
				m_sInstallDir = DEFAULT_INSTALL_DIR;
			}
		}

		if (intent.hasExtra("workdir")) {
			m_sWorkDir = intent.getStringExtra("workdir");
		}
		
		if (m_sWorkDir.length() == 0) {
			m_sWorkDir = m_sInstallDir;
		}
    	
    	if (m_sDevices.length() == 0) {
    		initDevicesInfo();
    	}
    	
    	System.out.println("the m_sInifilename is " + m_sIniFileName.length());
    	// No INI path given: use the saved bpupdate.ini if it exists, otherwise take the path and
    	// product settings from the bundled resource.
    	if (m_sIniFileName.length() == 0) {
    		// 取默认的
    		File myinifile = this.getSettingFile(S_INI_FILENAME);
    		
    		if (!fileExists(myinifile)) {
    			try {
	        		InputStream is = this.getResources().openRawResource(R.raw.bpupdate);
	        		try {
	            		INIFile cIni = new INIFile("", is, "");
	            		loadRecentSettings(cIni);
	            		loadProductSettings(cIni);
	        		} finally {
	        			is.close();
	        		}
	        	} catch (Exception e) {
	        		Log.e(TAG, "parseStartCommand: ", e);
	        		m_Status.m_sLastErrorText = "读取内部资源中的配置文件失败";
		    		m_Status.m_nState = BPUPDATE_STATE_ERROR;
		            showConfirm();
	        	}
    			
    			// The bundled path points at no file or an empty file, so the run switches to the
    			// bundled default settings and starts at once.
    			if (m_sIniFileName.length() > 0) {
	    			File inifile = new File(m_sIniFileName);
	    			if (!fileExists(inifile) || this.getFileSize(inifile) == 0) {
	    				m_sIniFileName = "";
	    				m_bUseResourceSettings = true;
	    				
	    				if (m_bUseResourceSettings) {
	    					Log.d(TAG, "UseResourceSettings");

	    					if (m_bPopup) {
	    						showConfirm();
	    					}
	    					
	    					sendCommandToService(BPUPDATE_MSG_START);
	                        
	    					return START_REDELIVER_INTENT;
	    				}
	    			}
    			}
    		} else {
    			INIFile cIni = new INIFile(myinifile.getAbsolutePath(), "");
        		loadRecentSettings(cIni);
        		loadProductSettings(cIni);
        		m_bUseRecentIniFile = true;

				Log.d(TAG, "UseRecentIniFile: " + m_sIniFileName);
    		}
    	}

    	File file = new File(m_sIniFileName);
    	
    	// The chosen INI must exist and be non-empty before the check starts; otherwise the path
    	// is cleared and the error is shown, and a cleared path lets the next start command be
    	// treated as a first start again.
    	if (m_sIniFileName.length() == 0 ||
    			(!fileExists(file) || this.getFileSize(file) == 0)) {
    		
    		if (m_bUseRecentIniFile) {
    			m_Status.m_sLastErrorText = "配置文件格式错误："
    					+ getSettingFile(BPUpdateService.S_INI_FILENAME);
    		} else {
    			if (m_sIniFileName.length() > 0) {
    				m_Status.m_sLastErrorText = "不存在或不能访问配置文件: " + m_sIniFileName;
    			} else {
    				m_Status.m_sLastErrorText = "未指定配置文件参数";
    			}
    		}
    		
    		m_sIniFileName = "";
    		m_Status.m_nState = BPUPDATE_STATE_ERROR;
            showConfirm();
    	} else {
    		
    		if (m_bPopup) {
    			showConfirm();
    		}
    		
            sendCommandToService(BPUPDATE_MSG_START);
    	}

    	return START_REDELIVER_INTENT;
	}

	/**
	 * Handles starts after the first: a finished run stops, a "shutdown" mode aborts and stops,
	 * and any other mode (or none) brings up the confirm UI, cancelling a pending reminder. Only
	 * "confirm" or no mode shows the UI.
	 */
	private int handleRepeatStartCommand(Intent intent) {
		if (m_Status.m_nState == BPUPDATE_STATE_FINISH) {
			Log.d(TAG, "service finish");
			notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
			this.stopSelf();
			
	        return START_STICKY_COMPATIBILITY;
		} else {
			boolean bShow = true;
			
			if (intent.hasExtra("workmode")) {
				String sMode = intent.getStringExtra("workmode");

				if (sMode.equals("shutdown")) {
					m_bAborted = true;
					
					if (m_Status.m_nWaitRetrySeconds > 0) {
						m_Status.setWaitRetrySeconds(0);
					}
					
					if (m_Status.m_nWaitNotifySeconds > 0) {
						m_Status.setWaitNotifySeconds(0);
					}
					
					Log.d(TAG, "service stop");
					
					notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
					this.stopSelf();
					
			        return START_STICKY_COMPATIBILITY;
				}
				
				bShow = sMode.equals("confirm");
			}
			
			if (bShow) {
				if (m_Status.m_nWaitNotifySeconds > 0) {
					m_Status.setWaitNotifySeconds(0);
				}
				
				showConfirm();
			}
			
			return START_REDELIVER_INTENT;
		}
	}

	/**
	 * Puts the run in the wait-for-download state and asks; the client answers through
	 * startDownload or startDelayNotify.
	 */
	private void doConfirmDownload() {
		m_Status.m_nState = BPUPDATE_STATE_WAIT_DOWNLOAD;
		showConfirm();
	}
	
	/**
	 * Downloads every outdated file with a positive listed size into its temp file, with up to
	 * DOWNLOAD_RETRY_MAX attempts each. Entries without a CRC fail at once, counting as both an
	 * error and a hard failure, because a download could not be verified.
	 */
	private void doDownload() {
		
		m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
		boolean bDownloaded = false;

		m_Status.m_nProcessedFileCount = 0;
		
		for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
			m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
			m_CurrentFileVersionInfo = fileVerInfo;
			m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
			m_Status.m_nCurrentFileSize = fileVerInfo.getSizeLong(0);
			
			if (m_Status.m_nProcessedFileCount == 0) {
				this.notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
			} else {
				this.notifyClientProcessingState(BPUPDATE_NOTIFY_END);
			}

        	// 下载到临时路径
    		if (m_Status.m_nCurrentFileSize > 0 && !compareFileVersion(fileVerInfo)) {
    			if (fileVerInfo.getCRC().length() == 0) {
    				m_Status.m_sLastErrorText = "下载失败：没有指定文件校验码";
    				notifyClientProcessingState(0);
    				Log.d(TAG, m_Status.m_sLastErrorText);
    				m_Status.m_nDownloadFailCount++;
    				m_Status.m_nDownloadErrorCount++;
    				m_Status.m_nProcessedFileCount++;
    				
    				if (m_bAborted) {
        				return;
        			}
    				
    				continue;
    			}
    			
    			int nCrcError = 0;
    			int nSizeError = 0;
    			boolean bDone = false;
				m_Status.m_nCurrentFileRetry = 1;
				while (m_Status.m_nCurrentFileRetry <= DOWNLOAD_RETRY_MAX ) {
					// 注意，m_sCurrentFileName 是服务器上的文件路径
					Log.d(TAG, "download " + m_Status.m_sCurrentFileName
							+ "(size " + m_Status.m_nCurrentFileSize + ")"
							+ " 第" + m_Status.m_nCurrentFileRetry + "次");
					
					String sUrl = m_Status.m_sCurrentFileName;
					if (!URLUtil.isNetworkUrl(sUrl)) {
						sUrl = m_sDownloadBaseUrl + sUrl;
					}

					bDownloaded = downloadRemoteFile(sUrl) == 0;
					
					if (m_bAborted)
	        			return;
					
					// Success needs a 0 result and exactly the listed number of bytes; an abort
					// also returns 0 but usually with fewer bytes, and m_bAborted is checked first
					// anyway.
					if (bDownloaded && m_Status.m_nCurrentFileDownloadedSize == m_Status.m_nCurrentFileSize) {
						
						File tempfile = getTempFile(m_Status.m_sCurrentFileName);
						
						if (compareTempFileVersion(tempfile, fileVerInfo)) {
				        	m_Status.m_nDownloadedCount++;
				        	
				        	bDone = true;
				        	break;
			        	} else {
			        		if (m_bAborted)
			        			break;
			        		
			        		nCrcError++;
			        		m_Status.m_sLastErrorText = "下载失败("
			        				+ m_Status.m_nCurrentFileRetry
			        				+ ")："
			        				+ m_Status.m_sLastErrorText;
			        		
			        		notifyClientProcessingState(0);
							Log.d(TAG, m_Status.m_sLastErrorText);
							deleteFile(tempfile);
			        	}
					} else {
						if (!m_bAborted) {
							nSizeError++;
							
							if (bDownloaded) {
								m_Status.m_sLastErrorText = "大小不一致，"
			                			+ m_Status.m_nCurrentFileDownloadedSize
			                			+ " : "
			                			+ m_Status.m_nCurrentFileSize;
			                	
			                } else {
			                	m_Status.m_sLastErrorText = "下载失败("
				        				+ m_Status.m_nCurrentFileRetry
				        				+ ")："
				        				+ m_Status.m_sLastErrorText;
			                }
			            	
			        		notifyClientProcessingState(0);
							Log.d(TAG, m_Status.m_sLastErrorText);
							File tempfile = getTempFile(m_Status.m_sCurrentFileName);
							deleteFile(tempfile);
						}
					}

					if (m_bAborted)
	        			break;
					
					// Waits between attempts but not after the last one: attempt 1 waits 60 s,
					// attempt 2 goes straight to the summary below.
					if (m_Status.m_nCurrentFileRetry < DOWNLOAD_RETRY_MAX) {
						m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;
						waitRetrySeconds(DOWNLOAD_RETRY_INTERVAL_MIN * m_Status.m_nCurrentFileRetry);
						
						if (m_bAborted || m_bAbortRetry)
							break;
						
						m_Status.m_nState = BPUPDATE_STATE_REDOWNLOAD;
					}
					
					m_Status.m_nCurrentFileRetry++;
				}
				
				if (!m_bAborted) {
					if (!bDone) {
						m_Status.m_nDownloadErrorCount++;
						
						// A hard failure is counted only when every attempt failed in the same
						// way. One size error and one CRC error count as an ordinary error, which
						// doUpdateStartDownload retries sooner than a hard failure.
						if (nCrcError == DOWNLOAD_RETRY_MAX) {
							m_Status.m_nDownloadFailCount++;
							m_Status.m_sLastErrorText = "注："
									+ nCrcError
									+ "次下载校验失败，请检查版本清单中的校验码配置是否正确";
	                		
	                		notifyClientProcessingState(0);
	    					Log.d(TAG, m_Status.m_sLastErrorText);
						}
						
						if (nSizeError == DOWNLOAD_RETRY_MAX) {
							m_Status.m_nDownloadFailCount++;
							m_Status.m_sLastErrorText = "注："
									+ nSizeError
									+ "次下载文件大小都不一致，请检查版本清单中的文件大小配置是否正确";
							
							notifyClientProcessingState(0);
							Log.d(TAG, m_Status.m_sLastErrorText);
						}
					}
				}
    		}

    		if (m_bAborted) {
    			break;
    		}
    		
    		m_Status.m_nProcessedFileCount++;
		}
		
		m_CurrentFileVersionInfo = null;
		
		m_Status.m_sCurrentFileName = "";
		m_Status.m_nCurrentFileSize = 0;
		m_Status.m_nCurrentFileDownloadedSize = 0;
		m_Status.m_nProcessedFileCount = 0;
	}
	
	private void doConfirmInstall() {
		if (!m_bAborted) {
			m_Status.m_nState = BPUPDATE_STATE_WAIT_INSTALL;
			showConfirm();
		}
	}
	
	/**
	 * Installs each outdated entry: an entry with a package name is verified and handed to the
	 * system installer, any other file is copied from its temp file to its install path and
	 * recorded in the local list. Entries already current may get their shortcut if an install was
	 * started for them.
	 */
	private void doInstall() {
		if (!m_bAborted) {
		
			m_Status.m_nState = BPUPDATE_STATE_INSTALL;
			m_Status.m_nProcessedFileCount = 0;
			
			for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
				m_CurrentFileVersionInfo = fileVerInfo;
				m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
	        	
				notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);

	        	// 复制到目标路径
				if (!compareFileVersion(fileVerInfo)) {
					Log.d(TAG, "Install " + m_Status.m_sCurrentFileName);
					
					if (fileVerInfo.getPackageName().length() > 0) {
						// apk方式的安装
						if (!URLUtil.isNetworkUrl(m_Status.m_sCurrentFileName)) {
							installFile(m_sDownloadBaseUrl + m_Status.m_sCurrentFileName);
						} else {
							installFile(m_Status.m_sCurrentFileName);
						}
						
					} else {
						File tempFile = this.getTempFile(m_Status.m_sCurrentFileName);
						File destFile = this.getInstallFile(fileVerInfo);
						
						Log.d(TAG, "copy to " + destFile.getAbsolutePath());
						
						if (!ensureFileDir(destFile)) {
							m_Status.m_sLastErrorText = "创建目录失败："
									+ destFile.getAbsolutePath();
							Log.d(TAG, m_Status.m_sLastErrorText);
						} else {
							if (FileUtil.copyFile(tempFile, destFile)) {
								Log.d(TAG, "copy done.");
					    		// The local record is looked up by the remote file name, then
					    		// updated in place or extended, so the next check finds the new
					    		// version string.
					    		BPUpdateFileVer localVerInfo = getLocalFileVerInfo(m_Status.m_sCurrentFileName);
					    		if (localVerInfo != null) {
					    			// 更新列表
					    			localVerInfo.clone(fileVerInfo);
					    		} else {
					    			// 新增列表项
					    			m_LocalFileVerList.add(new BPUpdateFileVer(fileVerInfo));
					    		}
					    		
					        	m_bLocalFileVerListChanged = true;
					        	
					        	m_Status.m_nCopyInstalledCount++;
							} else {
								m_Status.m_sLastErrorText = "复制文件失败："
										+ destFile.getAbsoluteFile();
								Log.d(TAG, m_Status.m_sLastErrorText);
							}
						}
					}
				} else {
					// install shortcut
					if (fileVerInfo.hasShortcut()
							&& fileVerInfo.isInstalling()
							&& !fileVerInfo.isShortcutInstalled()) {
						Log.d(TAG, "Install Shortcut " + m_Status.m_sCurrentFileName);
						this.createShortcut(fileVerInfo.getPackageName()
								, fileVerInfo.getIconName(), fileVerInfo.getTitle());
						
						fileVerInfo.setShortcutInstalled(true);
					}
				}
				
				if (m_bAborted) {
        			break;
        		}
				
				m_Status.m_nProcessedFileCount++;
			}
			
			m_CurrentFileVersionInfo = null;
			m_Status.m_sCurrentFileName = "";
		}
	}

	/**
	 * Scans up to 600 running tasks for one whose top and base activities both belong to the
	 * restart package and that has running activities.
	 */
	private boolean isAppRunning() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(600);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(m_sRestartPkg)
					&& info.baseActivity.getPackageName().equals(m_sRestartPkg)
					&& info.numRunning > 0) {
				return true;
			}
	    }
		return false;
	}
	
	/**
	 * Before installing, keeps broadcasting a sticky shutdown request to the target app (with send
	 * time and round number) and polls every 3 s until the app is gone or the run is aborted;
	 * there is no time limit. A client that was visible at the start but has gone is brought back.
	 */
	private void doWaitAppShutdown() {
		if (!m_bAborted) {
        	Log.d(TAG, "WaitAppShutdown ...");
        	
        	if (isAppRunning()) {
        		boolean bClientVisible = isClientVisible();
            	int nCheckCount = NOTIFY_APP_EXIT_INTERVAL / CHECK_APP_EXIT_INTERVAL;
            	int nNotifyCount = 0; 
            	
            	m_Status.m_nState = BPUPDATE_STATE_WAIT_APP_SHUTDOWN;
        		notifyClientProcessingState(0);
            	
            	do {
            		// 广播通知程序关闭
            		Date dt = new Date();
    				Intent intent = new Intent("welnonor.com.gktapp.bpupdate.NOTIFY_APP_SHUTDOWN");
    				intent.putExtra("NotifyTime", dt.getTime());
    				intent.putExtra("NotifyCount", nNotifyCount + 1);
    				sendStickyBroadcast(intent);
    	        	
    				for (int i = 0; i < nCheckCount; i++) {
	                	Log.d(TAG, "WaitAppShutdown: check " + (nNotifyCount*nCheckCount + i));
	                	if (!isAppRunning()) {
	                		if (bClientVisible && !isClientVisible()) {
	                			showConfirm();
	                		}
	                		
	                		m_bShutdownApp = true;
	                		return;
	                	}
	                	
	        			sleep(CHECK_APP_EXIT_INTERVAL * 1000);
	        			
	        			if (m_bAborted)
	        				return;
    				}
    				
        			nNotifyCount++;
            	} while (true);
        	}
    	}
	}
	
	/**
	 * Relaunches the target app only after a normal run that shut it down. A class name without a
	 * dot is taken as relative to the package, so "Main" becomes "<package>.Main"; with no class
	 * the package's launch intent is used.
	 */
	private void tryRestartApp() {
		if (!m_bAborted
				&& m_Status.m_nState != BPUPDATE_STATE_ERROR
				&& m_bShutdownApp
				&& m_sRestartPkg.length() != 0) {
			Intent intent;
			if (m_sRestartCls.length() > 0) {
				String sRestartCls = m_sRestartCls;
				if (sRestartCls.indexOf('.') == -1) {
					sRestartCls = m_sRestartPkg + "." + sRestartCls;
				}
				Log.d(TAG, "restartApp: " + m_sRestartPkg + ", " + sRestartCls);
				
				ComponentName COMPONENT = new ComponentName(m_sRestartPkg, sRestartCls);
				intent = new Intent();
				intent.setComponent(COMPONENT);
			} else {
				PackageManager pm = getPackageManager();  
				intent = pm.getLaunchIntentForPackage(m_sRestartPkg);
				if (intent == null)
					return;

				Log.d(TAG, "restartApp: " + m_sRestartPkg
						+ ", " + intent.getComponent().getShortClassName());
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The restart parameters are passed as the intent's data URI.
			intent.setData(Uri.parse(m_sRestartParams));//通过Intent传递参数
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "tryRestartApp: ", e);
			}
		}
	}
	
	/**
	 * Reports FINISH with the PROGRESS flag so a visible client can show the end of the run; the
	 * service itself keeps running.
	 */
	private void doConfirmShutdown() {
		if (!m_bAborted) {
			m_Status.m_nState = BPUPDATE_STATE_FINISH;
			notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
		}
	}

	/**
	 * A visible client gets the error state directly; otherwise the confirm activity is launched,
	 * so the error is shown in either case.
	 */
	private void doConfirmErrorShutdown() {
		if (!m_bAborted) {
			m_Status.m_nState = BPUPDATE_STATE_ERROR;
			if (this.isClientVisible()) {
				notifyClientProcessingState(0);
			} else {
				showConfirm();
			}
		}
	}

	/**
	 * Blocks the calling thread for 10 s after reporting FINISH, giving the user time to read the
	 * result before the client is closed and STOP is queued.
	 */
	private void doDelayFinish() {
		Log.d(TAG, "doFinish");
		
		m_Status.m_nState = BPUPDATE_STATE_FINISH;
		notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
		
		sleep(DELAY_EXIT_SECONDS * 1000);
		notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
		
		sendCommandToService(BPUPDATE_MSG_STOP);
	}
	
	/**
	 * Launches BPUpdate1 when no client is attached; otherwise pushes a progress update to the
	 * attached client instead of opening a second screen.
	 */
	private void showConfirm() {
		if (!isClientVisible()) {
			Intent intent = new Intent(this, BPUpdate1.class);
			intent.putExtra(BPUPDATE_FROM_SERVICE, true);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "showConfirm: ", e);
			}
		} else {
			notifyClientProcessingState(0);
		}
	}
	
	/**
	 * Turns an abort raised during a command into an END message for the client and a queued STOP.
	 */
	private void checkAborted() {
		if (m_bAborted) {
			notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
			
			sendCommandToService(BPUPDATE_MSG_STOP);
		}
	}
	
	/**
	 * Counts down once per second while sending progress, so the client can show the remaining
	 * time. Requests are capped at 900 s (60 s times 20 becomes 900), and m_bAbortRetry is cleared
	 * on entry, so a reset only cancels a wait that is already running.
	 */
	private void waitRetrySeconds(int nDelaySeconds) {
		m_bAbortRetry = false;
		
		int nDelay = nDelaySeconds;
		
		if (nDelay > DOWNLOAD_RETRY_INTERVAL_MAX) {
			nDelay = DOWNLOAD_RETRY_INTERVAL_MAX;
		}
		
		m_Status.setWaitRetrySeconds(nDelay);
		m_Status.m_bWaitRetry = true;
		
		while (m_Status.m_nWaitRetrySeconds > 0) {
			notifyClientProcessingState(0);
			sleep(1000);
			
			if (m_bAborted || m_bAbortRetry)
				break;

			m_Status.decrementWaitRetrySeconds();
		}
		
		m_Status.m_bWaitRetry = false;
	}
	
	/**
	 * Returns true when there is no previous worker or it ends within nWait ms; false when it is
	 * still alive or the wait is interrupted, in which case the caller drops its command.
	 */
	private boolean waitThread(Thread thread, long nWait) {
		if (thread != null) {
			Thread.yield();
			
			try {
				thread.join(nWait);
				if (thread.isAlive()) {
					Log.e(TAG, thread.getName() + " is running yet!");
					return false;
				}
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
