/*
 * Central client kernel for a mobile app: it owns the RPC channel, a watchdog and one RPCRunner,
 * and holds the logged-in user's session. Calls such as login, logout, remote parameter, file and
 * SQL queries build request packets. Each packet is either queued asynchronously on the RPC object
 * with a result callback, or handed to an executor that RPCRunner runs on its own thread, waiting
 * first for the connection and then for the reply. For login, parameter and file calls the runner
 * post-processes the reply before notifying the executor. A successful login parses an
 * INI-formatted result into session fields and global system parameters, and logout or clear
 * resets them under the kernel lock.
 */
package bpower.mobile.kernel;

import android.os.Environment;

import bpower.common.INIFile;
import bpower.common.InputOutputMemoryStream;
import bpower.common.delphi.Delphi;
import bpower.mobile.BPowerMobile;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerRunnable;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DistCnvterMain;
import bpower.mobile.lib.GpsLib;
import bpower.mobile.module.BPowerMobileModInfo;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerAsyncRPCRequest;
import bpower.mobile.rpc.BPowerCommNotify;
import bpower.mobile.rpc.BPowerCommStatus;
import bpower.mobile.rpc.BPowerRPC;
import bpower.mobile.rpc.BPowerRPCRequest;
import bpower.mobile.rpc.BPowerRPCResultNotify;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also installed as the process-wide uncaught-exception handler by the constructor, so one kernel
 * instance is expected per process.
 */
public final class BPowerKernel extends BPowerObject implements
		Thread.UncaughtExceptionHandler {
	public static final int ID_LOGIN = 90001;

	public static final int ID_CONNECT = 90000;

	/**
	 * Milliseconds RPCRunner waits on its reply semaphore per loop pass before rechecking quit,
	 * timeout and connection state.
	 */
	public static final int RPC_WAIT_TICK = 50;

	/**
	 * Milliseconds passed to isConnectDone on each pass of RPCRunner's connection wait loop.
	 */
	public static final int CONNECT_WAIT_TICK = 100;

	public static final String OBJ_ACC_MANAGER = "帐户管理器";

	public static final String FUNC_AM_LOGIN = "登录";

	public static final String FUNC_AM_LOGOUT = "注销";

	public static final int USER_STATE_NONE = 0;

	public static final int USER_STATE_ONLINE = 1;

	public static final int USER_STATE_BUSY = 2;

	public static final int USER_STATE_OUT = 3;

	public static final int USER_STATE_EMERGENCY = 4;

	public static final int USER_STATE_OFFLINE = 5;

	/**
	 * Static, so every kernel shares one parameter object; the constructor rebinds it to the
	 * newest mobile instance.
	 */
	private static BPowerSystemParameters m_cSysParams = new BPowerSystemParameters();

	public static final String OBJ_FOLDER_GLOBAL = "全局文件夹管理器";

	public static final String OBJ_FOLDER_SERVER = "服务器文件夹管理器";

	public static final String OBJ_FOLDER_ORG = "单位文件夹管理器";

	public static final String OBJ_FOLDER_PERSONAL = "个人文件夹管理器";

	public static final String FUNC_FM_FILE_READ = "读取文件";

	public static final String FOLDER_GLOBAL = "全局文件夹";

	public static final String FOLDER_SERVER = "服务器文件夹";

	public static final String FOLDER_ORG = "单位文件夹";

	public static final String FOLDER_PERSONAL = "个人文件夹";

	public static final String FOLDER_LOCAL = "本机文件夹";

	public static final String OBJ_PARAM_MANAGER = "参数管理器";

	public static final String FUNC_PM_READ = "读取参数";

	public static final String FUNC_PM_READ_SPEC = "读取指定参数";

	public static final String PARAM_TYPE_GLOBAL = "全局参数";

	public static final String PARAM_TYPE_ORG = "单位参数";

	public static final String PARAM_TYPE_PERSONAL = "个人参数";

	public static final String OBJ_TABLE_MANAGER = "台帐管理器";

	public static final String OBJ_AWAS = "<AS>";

	public static final String FUNC_TM_OPENSQL = "SQL台帐查询";

	public static final String FUNC_TM_EXECSQL = "SQL台帐数据变更";

	public static final String FUNC_AS_RELEASE_QUERY = "ReleaseQuery";

	public static final String OBJ_MOBILE_DATA = "移动数据提供者";

	public static final String FUNC_MOBILE_QUERY = "数据查询";

	public static final String FUNC_RPC = "RPC";

	/**
	 * Reply timeout in seconds used by RPCRunner when the executor reports a maximum wait of zero
	 * or less.
	 */
	public static final int DEF_MAX_RPC_WAIT_SEC = 300;

	/**
	 * Internal call kinds passed to RPCRunner; a non-zero kind makes processInternalCallResult
	 * inspect the reply, while 0 means a plain caller-handled RPC.
	 */
	private static final int INT_CALL_LOGIN = 1;

	private static final int INT_CALL_LOGOUT = 2;

	private static final int INT_CALL_GETPARAM = 3;

	private static final int INT_CALL_GETFILE = 4;

	private static final int INT_CALL_QUERY = 5;

	private static final int INT_CALL_MQUERY = 6;

	/**
	 * Section name read from the login result INI and from the auth list entries.
	 */
	static final String SEC_DEFAULT = "default";

	private BPowerMobile m_cMobile;

	private long m_nGetServerTimeTick;

	private String m_sServerTime;

	private boolean m_bStarted;

	private String m_sLastError;

	private final ReentrantLock m_cLock = new ReentrantLock();

	private int m_nUserStatus;

	private String m_sUserName;

	private String m_sUserFull;

	private String m_sPhoneNum;

	private String m_sIMSI;

	private String m_sIMEI;

	private String m_sUserNum;

	private String m_sCallNum;

	private String m_sCallNumPassword;

	private String m_sCallServer;

	private String m_sUserType;
	
	private String m_sUserRole;

	private String m_sUserOrg;

	private String m_sUserOrgID;

	private String m_sPrivateDir;

	private String m_sLoginRole;

	private HashMap<String, byte[]> m_cUserProperties;

	private BPowerAuthList m_cAuthList;

	/**
	 * Set to the user name from the login reply packet and handed to the RPC object by
	 * notifyLogin.
	 */
	private String m_sReconnectInfo;

	/**
	 * Started in start and given the RPC object to watch; cleared by clear and stopped by stop.
	 */
	private BPWatchDog m_cWatchDog;

	BPowerRPC m_cRPC;

	/**
	 * Starts with no permits; RPCRunner releases one when a call ends, which is what waitRPCFinish
	 * acquires.
	 */
	private Semaphore m_cRPCSema;

	/**
	 * Runs at most one synchronous executor call at a time; starting another stops the current one
	 * first.
	 */
	private RPCRunner m_cRPCExec;

	// 进程异常的捕捉器接口。
	protected Thread.UncaughtExceptionHandler m_iDefUEHandler;

	/**
	 * Order matters: the system parameters get the mobile before mobile.init receives them, and
	 * the RPC dialer is built from those initialised parameters.
	 */
	public BPowerKernel(BPowerMobile cMobile) {
		m_cMobile = cMobile;
		m_cSysParams.setMobile(m_cMobile);

		m_cMobile.init(m_cSysParams, this);

		// 初始化内部成员。
		m_nUserStatus = USER_STATE_NONE;

		// Device identity is read once here; the phone number may later be filled from the login
		// result when this is empty.
		m_sPhoneNum = m_cMobile.getProperty("phonenum");
		m_sIMSI = m_cMobile.getProperty("imsi");
		m_sIMEI = m_cMobile.getProperty("imei");

		m_cAuthList = new BPowerAuthList();
		m_cUserProperties = new HashMap<String, byte[]>();

		// The watchdog is given 10 and this kernel; it is not started until start().
		m_cWatchDog = new BPWatchDog(10, this);

		m_cRPC = new BPowerRPC(this, m_cMobile.getNetworkDialer(m_cSysParams),
				null, false);
		m_cRPCSema = new Semaphore(0);

		m_cRPCExec = new RPCRunner();

		// The previous default handler is kept so uncaughtException can pass unhandled errors on
		// to it.
		m_iDefUEHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Does nothing when already started. It clears leftover session and RPC state before starting
	 * the RPC thread and watchdog, then registers the RPC object with the watchdog.
	 */
	public final void start() {
		if (!m_bStarted) {
			notifyMessage(33, "===== Kernel starting =====", 0);
			// 清理工作。
			this.clear();

			m_cRPC.start();
			m_cWatchDog.start();
			m_cWatchDog.addObject(m_cRPC);

			m_bStarted = true;
			notifyMessage(35, "Kernel started", 0);
		}
	}

	/**
	 * Marks the kernel stopped first, then stops RPC, clears the session, stops the watchdog,
	 * runner and mobile. It then polls every 50 ms, up to 100 times (about 5 seconds), until the
	 * RPC and watchdog threads report not alive. Any exception cancels the remaining wait
	 * silently.
	 */
	public final void stop() {
		if (m_bStarted) {
			m_bStarted = false;
			notifyMessage(36, "Kernel stopping...", 0);
			try {
				m_cRPC.stop();
				this.clear();
				m_cWatchDog.stop();

				stopRunners();

				m_cMobile.stop();
				for (int i = 0; i < 100; i++) {
					TimeUnit.MILLISECONDS.sleep(50);
					if (!m_cRPC.isAlive() && !m_cWatchDog.isAlive()) {
						break;
					}
				}
			} catch (Exception ex) {
			}
			notifyMessage(38, "Kernel stopped", 0);
		}
	}

	/*
	 * 系统PUASE时触发
	 */
	public void onSysPause() {
		if (m_cMobile != null) {
			m_cMobile.onSysPause();
		}
	}

	/*
	 * 系统RESUME时触发
	 */
	public void onSysResume() {
		if (m_cMobile != null) {
			m_cMobile.onSysResume();
		}
	}

	/*
	 * 系统START时触发
	 */
	public void onSysStart() {
		if (m_cMobile != null) {
			m_cMobile.onSysStart();
		}
	}

	/*
	 * 系统STOP时触发
	 */
	public void onSysStop() {
		if (m_cMobile != null) {
			m_cMobile.onSysStop();
		}
	}

	/*
	 * 系统RESTART时触发
	 */
	public void onSysRestart() {
		if (m_cMobile != null) {
			m_cMobile.onSysRestart();
		}
	}

	/*
	 * 系统DESTROY时触发
	 */
	public void onSysDestroy() {
		if (m_cMobile != null) {
			m_cMobile.onSysDestroy();
		}
	}

	public final BPowerSystemParameters getSysParams() {
		return m_cSysParams;
	}

	public final BPowerWatchDog getWatchDog() {
		return m_cWatchDog;
	}

	public final BPowerMobile getMobile() {
		return m_cMobile;
	}

	public boolean isStarted() {
		return m_bStarted;
	}

	/**
	 * The reentrant kernel lock guards session fields written by processLoginResult, notifyLogout
	 * and setLastError.
	 */
	public final void lock() {
		m_cLock.lock();
	}

	public final void unlock() {
		m_cLock.unlock();
	}

	public final boolean isLocked() {
		return m_cLock.isLocked();
	}

	/**
	 * Returns false on timeout and also when the waiting thread is interrupted.
	 */
	public final boolean tryLock(long nMS) {
		boolean bRet = false;
		try {
			bRet = m_cLock.tryLock(nMS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		return bRet;
	}

	/**
	 * Resets the RPC queue, stops any running synchronous call and clears watchdog state, then
	 * wipes the login session through notifyLogout.
	 */
	public final void clear() {
		m_cRPC.clear();

		stopRunners();

		m_cWatchDog.clear();

		notifyLogout();
	}

	public void notifyMessage(int nCode, String sMsg, int nLevel) {
		m_cRPC.notifyMessage(nCode, sMsg, nLevel);
	}

	public final int notifyConnect() {
		return m_cRPC.notifyConnect();
	}

	public final int notifyDisconnect(int nLevel) {
		return m_cRPC.notifyDisconnect(nLevel);
	}

	public final int isConnected() {
		return m_cRPC.isConnected();
	}

	/**
	 * A user counts as logged in while the full name has a positive length; notifyLogout sets it
	 * to an empty string.
	 */
	public final boolean isLogined() {
		return Delphi.Length(m_sUserFull) > 0;
	}

	public final void setConnectIdent(String sIdentifier) {
		m_cRPC.setIdent(sIdentifier);
	}

	public final boolean getCommStatus(BPowerCommStatus cStatus) {
		return m_cRPC.getStatus(cStatus);
	}

	private void stopRunners() {
		m_cRPCExec.stop();
	}

	/**
	 * Hands the executor to the single RPCRunner together with the internal call kind that selects
	 * reply post-processing.
	 */
	private final int intRpc(BPowerRPCExecutor cExec, int nIntCall) {
		return m_cRPCExec.start(cExec, nIntCall);
	}

	public final int rpc(BPowerRPCExecutor cExec) {
		return intRpc(cExec, 0);
	}

	/**
	 * Returns 1 if a runner call finished within nWaitTick milliseconds, 0 on timeout and -1 if
	 * the wait throws, for example on interruption.
	 */
	public final int waitRPCFinish(long nWaitTick) {
		try {
			return m_cRPCSema.tryAcquire(nWaitTick, TimeUnit.MILLISECONDS) ? 1
					: 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public final int rpcBusyLevel() {
		return m_cRPCExec.getBusyLevel();
	}

	/**
	 * Queues an asynchronous request on the RPC object, at the front of the queue when bHead is
	 * true, and returns its request ID.
	 */
	public final int arpc(BPowerAsyncRPCRequest cReq, boolean bHead) {
		return m_cRPC.addRequest(cReq, bHead);
	}

	public final int arpc(BPowerPacket cPkt, BPowerRPCResultNotify OnNotify,
			boolean bHead) {
		BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
		cReq.Packet = cPkt;
		cReq.NotifyWhat = OnNotify;

		return m_cRPC.addRequest(cReq, bHead);
	}

	public final boolean cancelRequest(int nRID) {
		return m_cRPC.cancelRequest(nRID);
	}

	public static BPowerPacket newPacket(String sObjName, String sFuncName) {
		return BPowerRPC.newPacket(sObjName, sFuncName);
	}

	public static BPowerPacket newPacket() {
		return BPowerRPC.newPacket();
	}

	public final boolean regNotify(BPowerCommNotify iNotify) {
		return m_cRPC.regNotify(iNotify);
	}

	public final boolean unregNotify(BPowerCommNotify iNotify) {
		return m_cRPC.unregNotify(iNotify);
	}

	// ===================================================================
	// 用户登录类处理。
	// ===================================================================
	public final BPowerRPCRequest prepareLogin(int nType, String sUID,
			String sAuthCode, String sExt, int nFlags) {
		BPowerPacket cReqPkt = newPacket(OBJ_ACC_MANAGER, FUNC_AM_LOGIN);

		if (sUID != null)
			cReqPkt.addParam("sUserName", sUID);

		if (sAuthCode != null)
			cReqPkt.addParam("sPassword", sAuthCode);

		cReqPkt.addParam("dwFlags", nFlags);
		if (sExt != null)
			cReqPkt.addParam("sCAInfo", sExt);
		cReqPkt.addParam("loc", getProperty("gpsinfo1"));
		cReqPkt.addParam("cell", getProperty("cellinfo1"));

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cReqPkt;

		return cReq;
	}

	/**
	 * The login request is put at the queue head and run as INT_CALL_LOGIN, so onLoginResult
	 * processes the reply on the runner thread before the executor sees it.
	 */
	public final int login(int nID, int nType, String sUID, String sAuthCode,
			String sExt, int nFlags, BPowerRPCExecutor cExec) {
		notifyMessage(124, String
				.format("Login %s(%s)...", sUID, sExt), 0);
		BPowerRPCRequest cReq = prepareLogin(nType, sUID, sAuthCode, sExt,
				nFlags);
		cReq.ID = nID;
		cExec.setRequest(cReq, true);
		return intRpc(cExec, INT_CALL_LOGIN);
	}

	public String getLoginRole() {
		return m_sLoginRole;
	}

	public void setLoginRole(String sRole) {
		m_sLoginRole = sRole;
	}

	/**
	 * A zero result item means success. The reply's sUserName becomes the full name and reconnect
	 * info, and sResult is parsed as an INI block that then overwrites the full name with its
	 * FullName entry. Any other result stores the server error message and returns 59457.
	 */
	private int onLoginResult(BPowerPacket cResult) {
		int Result = cResult.getResultItem();
		if (Result == 0) {
			Result = 0;
			int nIdx = cResult.findItemIndex("sUserName");
			if (nIdx >= 0) {
				m_sUserFull = cResult.getItemAsString(nIdx);
			}
			m_sReconnectInfo = m_sUserFull;
			nIdx = cResult.findItemIndex("sResult");
			if (nIdx >= 0) {
				processLoginResult(cResult.getItemAsString(nIdx));
			}
		} else {
			setLastError(cResult.getBPErrMsg());
			Result = 59457;
		}
		notifyMessage(126,
				String.format("Login finished %s(0x%x)", m_sUserFull, Result),
				0);
		return Result;
	}

	/**
	 * Returns 57614 when no user is logged in. The local session is wiped before any network work,
	 * so a later 57613 for no connection still leaves the user logged out locally.
	 */
	public final int logout(int nID, int nMaxWaitSec, BPowerRPCExecutor cExec) {
		if (Delphi.Length(m_sUserFull) <= 0)
			return 57614;

		String sLogoutUser = m_sUserFull;

		notifyMessage(127,
				String.format("Logout %s(%d)", sLogoutUser, nMaxWaitSec),
				0);
		notifyLogout();

		if (m_cRPC.isConnected() <= 0) {
			return 57613;
		}

		BPowerPacket cReqPkt = newPacket(OBJ_ACC_MANAGER, FUNC_AM_LOGOUT);
		cReqPkt.addParam("sUserName", sLogoutUser);
		cReqPkt.addParam("loc", getProperty("gpsinfo1"));
		cReqPkt.addParam("cell", getProperty("cellinfo1"));

		// A wait of zero or less sends the logout as a fire-and-forget async request and returns
		// 49153. Otherwise the call goes through the runner with the given maximum wait.
		if (nMaxWaitSec <= 0) {
			BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
			cReq.Packet = cReqPkt;
			arpc(cReq, false);
			return 49153;
		} else {
			BPowerRPCRequest cReq = new BPowerRPCRequest();
			cReq.Packet = cReqPkt;
			cReq.ID = nID;

			cExec.setMaxWaitSecond(nMaxWaitSec);
			cExec.setRequest(cReq, true);
			return rpc(cExec);
		}
	}

	// ===================================================================
	// 用户信息接口。
	// ===================================================================
	public final boolean hasAuthItem(String sNum) {
		// Requires both a logged-in full name and a matching item number, so an auth list left
		// over from earlier still yields false after logout.
		return (m_sUserFull != null && m_sUserFull.length() > 0)
				&& m_cAuthList.findItemByNum(sNum) != null;
	}

	/**
	 * 返回用户有权限的功能项列表。<br>
	 * 只有登录成功后列表中才有内容。
	 */
	public final BPowerAuthList getAuthList() {
		return m_cAuthList;
	}

	public final String getUserFullName() {
		return m_sUserFull;
	}

	public final String getUserName() {
		return m_sUserName;
	}

	public final String getPhoneNum() {
		return m_sPhoneNum;
	}

	public final String getIMSI() {
		return m_sIMSI;
	}

	public final String getIMEI() {
		return m_sIMEI;
	}

	public final String getUserNum() {
		return m_sUserNum;
	}

	public final String getCallNum() {
		return m_sCallNum;
	}

	public final String getCallNumPassword() {
		return m_sCallNumPassword;
	}

	public final String getCallServer() {
		return m_sCallServer;
	}

	public final String getUserType() {
		return m_sUserType;
	}
	
	public String getM_sUserRole() {
		return m_sUserRole;
	}

	public final String getUserOrg() {
		return m_sUserOrg;
	}

	public final String getUserOrgID() {
		return m_sUserOrgID;
	}

	public void setUserStatus(int nUserStatus) {
		m_nUserStatus = nUserStatus;
	}

	public int getUserStatus() {
		return m_nUserStatus;
	}

	public final String getPrivateDir() {
		return m_sPrivateDir;
	}

	public long getGetServerTimeTick() {
		return m_nGetServerTimeTick;
	}

	public String getServerTime() {
		return m_sServerTime;
	}

	// ==============================================================
	// 获取和设置系统参数。<br>
	// ==============================================================
	// ==============================================================
	// 获取上次的错误信息。<br>
	// ==============================================================
	public final String getLastError() {
		return m_sLastError;
	}

	public final int getLastResultValue() {
		return m_nLastResult;
	}

	public final String getProperty(String sName) {
		return m_cMobile != null ? m_cMobile.getProperty(sName) : null;
	}

	public final boolean setProperty(String sName, String sValue) {
		return m_cMobile != null ? m_cMobile.setProperty(sName, sValue) : false;
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public final byte[] getUserProperty(String sName) {
		return m_cUserProperties.containsKey(sName) ? m_cUserProperties
				.get(sName) : null;
	}

	public final boolean setUserProperty(String sName, byte[] baValue) {
		m_cUserProperties.put(sName, baValue);
		return true;
	}

	/**
	 * Distinguishes a missing key (null) from a key holding null bytes (""). Bytes are decoded
	 * with the platform default charset.
	 */
	public final String getUserPropertyStr(String sName) {
		if (m_cUserProperties.containsKey(sName)) {
			byte[] buf = m_cUserProperties.get(sName);
			return buf != null ? new String(buf) : "";
		}
		return null;
	}

	/**
	 * A null value is stored as empty bytes, so reading it back gives "" rather than null.
	 */
	public final boolean setUserPropertyStr(String sName, String sValue) {
		byte[] buf = null;
		if (sValue == null) {
			buf = "".getBytes();
		} else {
			buf = sValue.getBytes();
		}
		m_cUserProperties.put(sName, buf);
		return true;
	}

	// ===================================================================
	// 后台任务相关封装。
	// ===================================================================
	// 添加一个后台任务接口。
	public BPowerBGTask addTask(String sID, String sCustomID, String sTitle,
			String sOpenWith, int nPriority, ArrayList<BPowerPacket> cPktList,
			boolean bReady) {
		return m_cRPC.addTask(sID, sCustomID, sTitle, sOpenWith, nPriority,
				cPktList, bReady, 0);
	}

	/**
	 * Same as addTask but with caller-supplied flags; addTask always passes 0.
	 */
	public BPowerBGTask addTaskWithFlags(String sID, String sCustomID,
			String sTitle, String sOpenWith, int nPriority,
			ArrayList<BPowerPacket> cPktList, boolean bReady, int nFlags) {
		return m_cRPC.addTask(sID, sCustomID, sTitle, sOpenWith, nPriority,
				cPktList, bReady, nFlags);
	}

	// 查找后台任务，返回任务指针。
	public BPowerBGTask findTask(String sID, int nType) {
		BPowerBGTask Result = null;
		BPowerBGTaskOp cOp = getTaskOp();
		int nIdx = -1;
		if (1 == nType) {
			nIdx = cOp.findByCustomID(sID);
		} else {
			cOp.lock();
			nIdx = cOp.findByID(sID);
			cOp.unlock();
		}
		if (nIdx >= 0) {
			Result = cOp.getTask(nIdx);
		}
		return Result;
	}

	public BPowerBGTaskOp getTaskOp() {
		return m_cRPC.getTaskOp();
	}

	// /强制指定后台任务计时器的值。
	public void setBGTaskCountdown(int nValue) {
		m_cRPC.setBGTaskCountdown(nValue);
	}

	public boolean getBackgroundTaskPaused() {
		return m_cRPC.getBackgroundTaskPaused();
	}

	public void setBackgroundTaskPaused(boolean bValue) {
		m_cRPC.setBackgroundTaskPaused(bValue);
	}

	// ==============================================================
	// 远程参数获取函数。<br>
	// ==============================================================
	// ==============================================================
	// 获取指定参数。<br>
	// ==============================================================
	public final BPowerPacket prepareGetRemoteParam(String sType, String sName) {
		// With a type given, the type goes in sName and the parameter name in sParam of a specific
		// read. Without one, the name alone goes in sName of a plain read.
		BPowerPacket cReqPkt = null;
		if (Delphi.Length(sType) > 0) {
			cReqPkt = newPacket(OBJ_PARAM_MANAGER, FUNC_PM_READ_SPEC);
			cReqPkt.addParam("sName", sType);
			cReqPkt.addParam("sParam", sName);
		} else {
			cReqPkt = newPacket(OBJ_PARAM_MANAGER, FUNC_PM_READ);
			cReqPkt.addParam("sName", sName);
		}
		return cReqPkt;
	}

	public final int getRemoteParam(String sType, String sName,
			BPowerKernelCallParam cParam) {
		// checkConnected only starts a connection attempt; the runner or the async queue then
		// waits for the link itself.
		if (!checkConnected(cParam))
			return 57613;

		BPowerPacket cReqPkt = prepareGetRemoteParam(sType, sName);
		if (cReqPkt == null)
			return 59401;
		return remoteCall(cReqPkt, cParam, INT_CALL_GETPARAM);
	}

	/**
	 * When the call parameters carry an onResult callback the packet is queued asynchronously.
	 * ErrorCode becomes 59458 if no positive request ID came back and 49153 otherwise. Without a
	 * callback the fields are reset and the packet runs synchronously through cParam's executor,
	 * honouring its Urgent flag for queue position.
	 */
	final int remoteCall(BPowerPacket cReqPkt, BPowerKernelCallParam cParam,
			int nIntCall) {
		if (cParam != null && cParam.onResult != null) {
			BPowerAsyncRPCRequest cAReq = new BPowerAsyncRPCRequest();
			cAReq.Packet = cReqPkt;
			cAReq.NotifyWhat = cParam.onResult;
			cParam.RpcID = arpc(cAReq, cParam.Urgent);

			cParam.ErrorMessage = null;
			if (cParam.RpcID <= 0) {
				cParam.ErrorCode = 59458;
			} else {
				cParam.ErrorCode = 49153;
			}
			return cParam.ErrorCode;
		} else {
			boolean bAddHead = false;
			if (cParam != null) {
				cParam.ErrorMessage = null;
				cParam.RpcID = 0;
				cParam.ErrorCode = 0;
				bAddHead = cParam.Urgent;
			}
			BPowerRPCRequest cReq = new BPowerRPCRequest();
			cReq.Packet = cReqPkt;
			cReq.ID = cParam.ID;

			cParam.Executor.setRequest(cReq, bAddHead);
			return intRpc(cParam.Executor, nIntCall);
		}
	}

	// ==============================================================
	// 远程文件获取函数。<br>
	// ==============================================================
	public BPowerPacket prepareGetRemoteFile(String sDomain, String sVolume,
			String sOwner, String sFileName, boolean bCheckOnly) {
		String sObj = "";
		int nType = 4;
		if (FOLDER_GLOBAL.equalsIgnoreCase(sVolume)) {
			sObj = OBJ_FOLDER_GLOBAL;
			nType = 1;
		} else if (FOLDER_SERVER.equalsIgnoreCase(sVolume)) {
			sObj = OBJ_FOLDER_SERVER;
			nType = 2;
		} else if (FOLDER_ORG.equalsIgnoreCase(sVolume)) {
			sObj = OBJ_FOLDER_ORG;
			nType = 3;
		} else
			sObj = OBJ_FOLDER_PERSONAL;
		String sUser = null;
		switch (nType) {
		case 3:
		case 4:
			if (Delphi.Length(sOwner) > 0 || Delphi.Length(m_sUserFull) > 0) {
				sUser = sOwner;
				if (Delphi.Length(sUser) <= 0)
					sUser = m_sUserFull;
			} else
				return null;
		}
		BPowerPacket cReqPkt = newPacket(sObj, FUNC_FM_FILE_READ);
		cReqPkt.addParam("sDomain", sDomain);
		cReqPkt.addParam("sFileName", sFileName);
		// A file size of -1 asks only about the file rather than its contents.
		if (bCheckOnly) {
			cReqPkt.addParam("nFileSize", -1);
		}
		switch (nType) {
		case 3:
			cReqPkt.addParam("sOrgName", sUser);
			break;
		case 4:
			cReqPkt.addParam("sUserName", sUser);
			break;
		}
		return cReqPkt;
	}

	public final int getRemoteFile(String sDomain, String sVolume,
			String sOwner, String sFileName, boolean bCheckOnly,
			BPowerKernelCallParam cParam) {
		if (!checkConnected(cParam))
			return 57613;
		BPowerPacket cReqPkt = prepareGetRemoteFile(sDomain, sVolume, sOwner,
				sFileName, bCheckOnly);
		if (cReqPkt == null)
			return 57614;
		return remoteCall(cReqPkt, cParam, INT_CALL_GETFILE);
	}

	// ==============================================================
	// 远程数据查询调用。<br>
	// ==============================================================
	public BPowerPacket prepareRemoteQuery(BPowerQueryParam cQryParam) {
		BPowerPacket cReqPkt;
		// A MaxRows of 0 is replaced in the caller's object by the system default, so the change
		// is visible after the call.
		if (cQryParam.MaxRows == 0) {
			cQryParam.MaxRows = BPowerSystemParameters.MaxQueryRows;
		}
		// The SQL is escaped before being placed inside the markup template, so characters such as
		// < in a WHERE clause do not break the surrounding tags.
		String sSQL = Delphi.HtmlEscape(cQryParam.SQL, false);
		// SQLType 0 builds a paged query with max rows, packet rows and offset. Any other type
		// sends the escaped statement as a data change.
		if (cQryParam.SQLType == 0) {
			cReqPkt = newPacket(OBJ_TABLE_MANAGER, FUNC_TM_OPENSQL);
			String sParams = "<SQL台帐查询><查询标识></查询标识><最大记录数>%d</最大记录数><返回记录数>%d</返回记录数>"
					+ "<定位方式>向下</定位方式><定位位置>%d</定位位置><sql>%s</sql></SQL台帐查询>";
			sParams = String.format(sParams, cQryParam.MaxRows,
					cQryParam.PacketRows, cQryParam.Offset, sSQL);
			cReqPkt.addParam("sParam", sParams);
			cReqPkt.addParam("nHandle", cQryParam.Handle);
		} else {
			cReqPkt = newPacket(OBJ_TABLE_MANAGER, FUNC_TM_EXECSQL);
			cReqPkt.addParam("sParam", sSQL);
			cReqPkt.addParam("nHandle", cQryParam.Handle);
		}
		return cReqPkt;
	}

	public final int remoteQuery(BPowerQueryParam cQryParam,
			BPowerKernelCallParam cParam) {
		if (!checkConnected(cParam))
			return 57613;
		BPowerPacket cReqPkt = prepareRemoteQuery(cQryParam);
		if (cReqPkt == null)
			return 59401;
		return remoteCall(cReqPkt, cParam, INT_CALL_QUERY);
	}

	public final int getRemoteQueryResult(BPowerQueryParam cQryParam,
			BPowerPacket cResult) {
		// -2 signals no reply packet. A reply without cStream returns dwRecCount for data changes
		// (still -2 if missing), or sets ErrMsg and returns -3 for queries.
		int Result = -2;
		if (cResult != null) {

			BPowerPacketItemBinary cData = cResult.getBinaryItem("cStream");
			if (cData == null) {
				if (cQryParam.SQLType != 0) {
					Integer nRecCount = cResult.getItemAsInt("dwRecCount");
					if (nRecCount != null) {
						Result = nRecCount.intValue();
					}
				} else {
					cQryParam.ErrMsg = cResult.getBPErrMsg();
					if (Delphi.Length(cQryParam.ErrMsg) <= 0) {
						cQryParam.ErrMsg = "返回数据为空";
					}
					Result = -3;
				}
			} else {
				// After decoding the stream, the server query handle is released when release type
				// is 1 or the exporter reached EOF. The reply packet itself is reused as the
				// release request and sent asynchronously without a callback.
				Result = cData.getAsDataset(cQryParam.Exporter, false);
				if ((1 == cQryParam.ReleaseType) || cQryParam.Exporter.getEof()) {
					Integer N = cResult.getItemAsInt("nHandle");
					if (N != null) {
						cResult.newFuncCall(OBJ_AWAS, FUNC_AS_RELEASE_QUERY);
						cResult.addParam("QueryHandle", N.intValue());
						arpc(cResult, null, false);
					}
				}
			}
		} else {
			cQryParam.ErrMsg = "无查询结果返回, 可能为网络问题";
		}
		return Result;
	}

	public final int releaseDBHandle(int nHandle) {
		BPowerPacket cRequest = newPacket(OBJ_AWAS, FUNC_AS_RELEASE_QUERY);
		cRequest.addParam("nHandle", nHandle);
		return arpc(cRequest, null, false);
	}

	public BPowerPacket prepareMobileQuery(BPowerMobileQueryParam cQryParam) {
		BPowerPacket cReqPkt = newPacket(cQryParam.CallObject,
				cQryParam.CallFunction);
		cReqPkt.addParam("sParam", cQryParam.Params);
		cReqPkt.addParam("QryID", cQryParam.QueryID);
		return cReqPkt;
	}

	public final int mobileQuery(BPowerMobileQueryParam cQryParam,
			BPowerKernelCallParam cParam) {
		if (!checkConnected(cParam))
			return 57613;
		BPowerPacket cReqPkt = prepareMobileQuery(cQryParam);
		if (cReqPkt == null)
			return 59401;
		return remoteCall(cReqPkt, cParam, INT_CALL_MQUERY);
	}

	public final int getMobileQueryResult(BPowerMobileQueryParam cQryParam,
			BPowerPacket cResult) {
		// Header items are copied first. Missing cStream1 gives -3. Otherwise the result comes
		// from the first exporter, and is replaced by the second stream's result when more than
		// one stream is reported and both exporter and data exist. A null Exporter1 leaves 0.
		int Result = 0;
		if (cResult != null) {
			cQryParam.QueryID = cResult.getItemAsInt("QryID");
			cQryParam.StreamCount = cResult.getItemAsInt("nStreamCnt");
			cQryParam.Title = cResult.getItemAsString("sTitle");
			cQryParam.ClientParam = cResult.getItemAsString("sClientParam");
			BPowerPacketItemBinary cData1 = cResult.getBinaryItem("cStream1");
			if (cData1 == null) {
				Result = -3;
			} else {
				if (cQryParam.Exporter1 != null) {
					Result = cData1.getAsDataset(cQryParam.Exporter1, false);
				}
				if (cQryParam.StreamCount > 1) {
					if (cQryParam.Exporter2 != null) {
						BPowerPacketItemBinary cData2 = cResult
								.getBinaryItem("cStream2");
						if (cData2 != null) {
							Result = cData2.getAsDataset(cQryParam.Exporter2,
									false);
						}
					}
				}
			}
		} else {
			Result = -2;
		}
		return Result;
	}

	// ==============================================================
	// 远程位置保存。<br>
	// ==============================================================
	public void saveUserPosition(boolean bBackground, BPowerGPSInfo cGpsInfo,
			int state, Integer dwFlag) {

		// Nothing is sent unless a login user is set in the system parameters.
		String sUser = BPowerSystemParameters.getLoginUser();
		if (Delphi.Length(sUser) > 0) {
			BPowerPacket cPkt = newPacket("移动设备管理器", "保存位置");
			cPkt.addParam("UserName", sUser);
			cPkt.addParam("Mobile", getPhoneNum());
			// A fix counts as valid when latitude is above 0 and below 361 and longitude is above
			// 0. GpsLib.m_GPS holds the last accepted reference fix and its time.
			if (cGpsInfo.Latitude < 361 && cGpsInfo.Longitude > 0
					&& cGpsInfo.Latitude > 0) {

				// Seeds the reference with this fix when no valid reference exists yet, which
				// makes the distance below zero.
				if (!(GpsLib.m_GPS != null && GpsLib.m_GPS.Latitude < 361
						&& GpsLib.m_GPS.Longitude > 0 && GpsLib.m_GPS.Latitude > 0)) {
					GpsLib.m_GPS = cGpsInfo;
					GpsLib.setM_date(new Date());
				}

				DistCnvterMain tmp = new DistCnvterMain();
				double len = tmp.getDistance(GpsLib.m_GPS.Longitude,
						GpsLib.m_GPS.Latitude, cGpsInfo.Longitude,
						cGpsInfo.Latitude);

				Date pDate = GpsLib.getM_date();
				Date nDate = new Date();

				System.out.println("Date p n " + pDate.toString()
						+ nDate.toString());

				// Rate is (distance/1000) divided by (elapsed seconds/3600). For example, distance
				// 2000 over 60 seconds gives 2/(60/3600) = 120, which is not below 120, so the
				// stored reference is reported instead. With 0 elapsed seconds the division yields
				// Infinity or NaN, which also fails the test.
				long h = (nDate.getTime() - pDate.getTime()) / 1000; // 秒
				if ((double) (len / 1000) / ((double) h / 3600) < 120) {
					// Only fixes inside this fixed latitude/longitude box replace the reference. A
					// plausible fix outside it is still reported but does not move the reference.
					if (cGpsInfo.Latitude > 22.26 && cGpsInfo.Latitude < 22.78
							&& cGpsInfo.Longitude > 113.46
							&& cGpsInfo.Longitude < 114.61) {
						GpsLib.m_GPS = cGpsInfo;
						GpsLib.setM_date(nDate);
					}
				} else {
					cGpsInfo = GpsLib.m_GPS;
				}

				cPkt.addParam("Lat", cGpsInfo.Latitude);
				cPkt.addParam("Lng", cGpsInfo.Longitude);
				cPkt.addParam("ReportTime", GpsLib.getServerTime());
			} else {

				// Invalid fixes are reported as received; they seed the reference only when none
				// exists at all.
				if (GpsLib.m_GPS == null) {
					GpsLib.m_GPS = cGpsInfo;
					GpsLib.setM_date(new Date());
				}

				cPkt.addParam("Lat", cGpsInfo.Latitude);
				cPkt.addParam("Lng", cGpsInfo.Longitude);
				cPkt.addParam("ReportTime", GpsLib.getServerTime());

			}

			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);

			// Cell identity is sent only when the MNC is non-negative. Cell coordinates are sent
			// when their latitude is below 361, and Wi-Fi data when a MAC is present.
			if (cCell.Mnc >= 0) {
				cPkt.addParam("MCC", cCell.Mcc);
				cPkt.addParam("MNC", cCell.Mnc);
				cPkt.addParam("LAC", cCell.Lac);
				cPkt.addParam("cellid", cCell.Cid);
				cPkt.addParam("celltype", cCell.CellType);
			}
			if (dwFlag != null) {
				cPkt.addParam("dwFlags", dwFlag.intValue());
			}
			cPkt.addParam("UserStatus", state);
			if (cCell.Latitude < 361) {
				cPkt.addParam("cellLat", cCell.Latitude);
				cPkt.addParam("cellLng", cCell.Longitude);
			}
			if (Delphi.Length(cCell.WifiMAC) > 0) {
				cPkt.addParam("WIFIMAC", cCell.WifiMAC);
				cPkt.addParam("WIFISSID", cCell.WifiSSID);
			}

			// Foreground reports go straight to the async queue. Background reports become a ready
			// task with flags 7 and priority 1, and the background countdown is then set to 0.
			if (!bBackground) {
				BPowerAsyncRPCRequest cRequest = new BPowerAsyncRPCRequest();
				cRequest.Packet = cPkt;
				arpc(cRequest, false);
			} else
			// 通过add到后台任务列表，放入队列执行
			{

				String sID = BPowerBGTask.generateUniqueID();
				BPowerBGTask cTask = addTaskWithFlags(sID, "", "SavePos", "", 1,
						null, false, 7);
				cTask.addDataPacket(cPkt, false);
				cTask.setReady(true);
				setBGTaskCountdown(0);

			}
		}

	}

	public final BPowerPacket loadPacketFromFile(String sFile, boolean bDataHead) {
		return m_cRPC.loadPacketFromFile(sFile, bDataHead);
	}

	// ===================================================================
	// Utilities
	// ===================================================================
	final boolean checkConnected(BPowerKernelCallParam cParam) {
		if (m_cRPC.isConnected() <= 0) {
			notifyConnect();
		}
		return true;
	}

	// ===================================================================
	// 系统参数管理相关。
	// ===================================================================
	private final int loadAuthListFromIni(INIFile cIni) {
		// Reads AuthCnt from the default section and loads sections Auth1..AuthN, skipping any
		// without a 序号 entry. For example, AuthCnt=3 with Auth2 lacking 序号 yields 2 items. Returns
		// 0 when AuthCnt is absent, after the list has already been cleared.
		m_cAuthList.clear();
		Integer N = cIni.getIntegerProperty(SEC_DEFAULT, "AuthCnt");
		if (N != null) {
			int n = N.intValue();
			for (int i = 1; i <= n; i++) {
				String sSection = String.format("Auth%d", i);
				String sNum = cIni.readString(sSection, "序号");
				if (Delphi.Length(sNum) > 0) {
					BPowerAuthItem cAuth = new BPowerAuthItem();
					cAuth.setItemNum(sNum);
					cAuth.setItemName(cIni.readString(sSection, "名称"));
					cAuth.setType(cIni.readString(sSection, "类型"));
					cAuth.setFileName(cIni.readString(sSection, "安卓模块名"));
					cAuth.setParams(cIni.readString(sSection, "参数"));
					cAuth.setFolder(cIni.readString(sSection, "文件夹"));
					cAuth.setExecTime(cIni.readString(sSection, "运行时间"));
					cAuth.setStatus(cIni.readString(sSection, "状态"));
					cAuth.setOwner(cIni.readString(sSection, "所有者"));
					cAuth.setIcon(cIni.readString(sSection, "安卓图标"));
					cAuth.setIconFlag(cIni.readString(sSection, "徽标"));
					cAuth.setFlags(cIni.readInteger(sSection, "标志"));
					cAuth.setLevel(cIni.readInteger(sSection, "级别"));
					m_cAuthList.add(cAuth);
				}
			}
			return m_cAuthList.size();
		}
		return 0;
	}

	private final int loadPreloadParams(INIFile cIni) {
		// Replaces all user properties with the PreloadParams entries, splitting each line at its
		// first '=' and trimming both sides. For example, "a = b=c" stores key "a" with value
		// "b=c". Lines without '=' are skipped.
		m_cUserProperties.clear();
		ArrayList<String> cStrList = new ArrayList<String>();
		int Result = cIni.readSectionValues("PreloadParams", cStrList);
		int nCnt = cStrList.size();
		for (int i = 0; i < nCnt; i++) {
			String sLine = cStrList.get(i);
			int nEq = sLine.indexOf('=');
			if (nEq >= 0) {
				String sProp = sLine.substring(0, nEq).trim();
				String sVal = sLine.substring(nEq + 1).trim();
				m_cUserProperties.put(sProp, sVal.getBytes());
			}
		}
		return Result;
	}

	private final void processLoginResult(String sResult) {
		// Runs under the kernel lock so session fields are not seen half-filled. The login result
		// string is read as an INI file from memory.
		lock();
		InputOutputMemoryStream cMS = new InputOutputMemoryStream(
				sResult.getBytes(), 0);
		INIFile cIni = new INIFile("", cMS.getInputStream(), "");

		m_sUserName = cIni.readString(SEC_DEFAULT, "UserName");
		m_sUserFull = cIni.readString(SEC_DEFAULT, "FullName");
		m_sUserOrgID = cIni.readString(SEC_DEFAULT, "OrgID");
		m_sUserOrg = cIni.readString(SEC_DEFAULT, "Org");
		m_sUserNum = cIni.readString(SEC_DEFAULT, "UserNO");
		m_sCallNum = cIni.readString(SEC_DEFAULT, "HuJiaoHaoMa");
		m_sCallNumPassword = cIni.readString(SEC_DEFAULT, "YongHuMiMa");
		m_sCallServer = cIni.readString(SEC_DEFAULT, "FuWuQiDiZhi");
		m_sUserType = cIni.readString(SEC_DEFAULT, "UserType");
		m_sUserRole = cIni.readString(SEC_DEFAULT, "UserRole");
		m_nUserStatus = USER_STATE_ONLINE;

		// The server's mobile number is used only when the device supplied none, and is then
		// published globally.
		if (Delphi.Length(m_sPhoneNum) <= 0) {
			m_sPhoneNum = cIni.readString(SEC_DEFAULT, "Mobile");
			if (Delphi.Length(m_sPhoneNum) > 0) {
				BPowerSystemParameters.setPhoneNumber(m_sPhoneNum);
			}
		}

		System.out.println(">>>>>>>>>>>>>>>>>>>> the show is " + _SHOW);
		// When _SHOW is set, user type and org may be overridden from the first entry of the
		// matching sections in BPCEParam. A missing file leaves the server values in place.
		if (_SHOW) {

			INIFile iniFile = null;
			try {
				FileInputStream cFileIn = new FileInputStream(BPCEParam);

				iniFile = new INIFile("BPCEParam.ini", cFileIn, "GBK");
			} catch (FileNotFoundException e) {
			}

			// 读取BPCEParam中的配置信息
			if (iniFile != null) {
				int iCount = iniFile.getIntegerProperty("用户类型", "Count", 0);

				if (iCount > 0) {
					m_sUserType = iniFile.getStringProperty("用户类型", "1", "");
				}
				if (iniFile.getIntegerProperty("用户单位", "Count", 0) > 0) {
					m_sUserOrg = iniFile.getStringProperty("用户单位", "1", "");
				}
			}
		}

		m_sPrivateDir = cIni.readString(SEC_DEFAULT, "path");
		m_sServerTime = cIni.readString(SEC_DEFAULT, "ServerTime");

		BPowerSystemParameters.setUserID(m_sUserNum);
		BPowerSystemParameters.setCallNum(m_sCallNum);
		BPowerSystemParameters.setCallNumPassword(m_sCallNumPassword);
		BPowerSystemParameters.setCallServer(m_sCallServer);
		BPowerSystemParameters.setUserName(m_sUserName);
		BPowerSystemParameters.setLoginUser(m_sUserFull);
		BPowerSystemParameters.setUserOrg(m_sUserOrg);
		// Server bias defaults to 8*3600*1000 = 28,800,000 ms (eight hours) when the result lacks
		// it. The local tick is recorded so later code can relate it to ServerTime.
		BPowerSystemParameters.setServerBiasMS(cIni.readInteger(SEC_DEFAULT,
				"ServerBias", 8 * 3600 * 1000));
		m_nGetServerTimeTick = System.currentTimeMillis();

		// loadPreloadParams clears the user properties, so anything set before login is lost here.
		loadAuthListFromIni(cIni);
		loadPreloadParams(cIni);

		notifyLogin();

		unlock();
	}

	private final void notifyLogin() {
		m_cRPC.setLoginUser(m_sReconnectInfo);
	}

	/**
	 * Resets the session under the kernel lock and marks the user offline. Role, org ID, phone
	 * number and device identifiers are left as they are.
	 */
	private final void notifyLogout() {
		lock();
		m_nUserStatus = USER_STATE_OFFLINE;

		m_sUserName = "";
		m_sUserFull = "";
		m_sUserNum = "";
		m_sCallNum = "";
		m_sCallNumPassword = "";
		m_sCallServer = "";
		m_sUserType = "";
		m_sUserOrg = "";
		m_sPrivateDir = "";

		m_cRPC.setLoginUser("");

		m_cAuthList.clear();
		m_cUserProperties.clear();

		BPowerSystemParameters.setLoginUser("");
		BPowerSystemParameters.setUserID("");
		BPowerSystemParameters.setUserName("");
		BPowerSystemParameters.setUserOrg("");
		unlock();
	}

	private void setLastError(String sError) {
		lock();
		m_sLastError = sError;
		unlock();
	}

	/**
	 * Records the server result item for getLastResultValue. Login replies go through
	 * onLoginResult. A non-zero result on parameter or file calls stores the server error and
	 * returns 59459. Any non-zero return makes the runner report an error instead of onREDone.
	 */
	private int processInternalCallResult(int nIntCall, int nID,
			BPowerPacket cResult) {
		m_nLastResult = cResult.getResultItem();
		int nResult = 0;
		switch (nIntCall) {
		case INT_CALL_LOGIN:
			nResult = onLoginResult(cResult);
			break;
		case INT_CALL_GETPARAM:
		case INT_CALL_GETFILE:
			if (m_nLastResult != 0) {
				setLastError(cResult.getBPErrMsg());
				nResult = 59459;
			}
			break;
		}
		return nResult;
	}

	private void processInternalCallError(int nIntCall, int nID, int nCode,
			String sError) {

	}

	private int m_nLastResult;

	public void showMessage(String sTitle, String sMsg, int nFlags) {
		if (m_cMobile != null) {
			m_cMobile.showMessage(sTitle, sMsg, nFlags);
		}
	}

	protected boolean handleException(Throwable ex) {
		return m_cMobile != null ? m_cMobile.handleException(ex) : false;
	}

	protected void halt(int nCode) {
		if (m_cMobile != null) {
			m_cMobile.halt(nCode);
		}
	}

	/**
	 * Gives the mobile layer the first chance; if it declines, the error is passed to the previous
	 * default handler, or the app is halted with 3 when there is none.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex)) {
			if (m_iDefUEHandler != null) {
				m_iDefUEHandler.uncaughtException(thread, ex);
			} else {
				halt(3);
			}
		}
	}

	// ===================================================================
	// 扩展模块管理器。
	// ===================================================================
	public int regModule(BPowerMobileModInfo cModInfo) {
		return -1;
	}

	public boolean unRegModule(BPowerMobileModInfo cModInfo) {
		return false;
	}

	public int regRunnable(BPowerRunnable iRunnable) {
		return -1;
	}

	public boolean unRegRunnalbe(BPowerRunnable iRunnable) {
		return false;
	}

	public int execAuth() {
		return -1;
	}

	/**
	 * Executes one synchronous RPC per thread start. It waits for the connection, queues the
	 * packet with itself as the result callback, and polls for the reply. The executor receives
	 * onREBegin, repeated onREWait, then onREDone or onREError.
	 */
	private class RPCRunner implements Runnable, BPowerRPCResultNotify {
		private final ReentrantLock m_cLock = new ReentrantLock();

		/**
		 * Released by onResultArrival when the awaited reply arrives, and by stop to wake the wait
		 * loop early.
		 */
		private final Semaphore m_cRetSema = new Semaphore(0);

		private BPowerRPCExecutor m_cExec;

		private BPowerPacket m_cRet;

		private int m_nIntCall;

		/**
		 * ID of the request whose reply is awaited; -1 while nothing is awaited.
		 */
		private int m_nWaitID;

		/**
		 * 0 while running, 1 after stop was requested, 2 once run has finished.
		 */
		private int m_nQuit;

		private Thread m_cThrd;

		public void run() {
			// The executor and call kind are copied once, so a later start changing the fields
			// does not affect this run.
			BPowerRPCExecutor cExec = m_cExec;
			if (cExec == null || cExec.getReqInfo() == null) {
				return;
			}

			int nIntCall = m_nIntCall;
			int nMaxWaitSec = cExec.getMaxWaitSecond();
			if (nMaxWaitSec <= 0) {
				nMaxWaitSec = DEF_MAX_RPC_WAIT_SEC;
			}
			int nID = cExec.getID();
			m_cLock.lock();

			// The loop runs a single pass; together with the try/catch it lets every outcome reach
			// the unlock and semaphore release below.
			while (true /* for exception */) {
				try {
					// Leftover permits from earlier calls are drained so neither finish signals
					// nor stale replies are mistaken for this call's.
					while (m_cRPCSema.tryAcquire()) {
						// skip
					}
					while (m_cRetSema.tryAcquire()) {
						// skip
					}
					cExec.onREBegin(nID);
					m_nWaitID = -1;
					m_cRet = null;
					long nFromTick = System.currentTimeMillis();
					// The same deadline covers both the connection wait and the reply wait. At the
					// default of 300 seconds it lies 300,000 ms after the start.
					long nTimeout = nFromTick + nMaxWaitSec * 1000;

					int nError = 59450;

					// 连接处理。
					if (m_cRPC.isConnected() <= 0) {
						m_cRPC.notifyConnect();
						// Polls while not connected and the connect attempt is neither done nor
						// failed. Quit requests, timeout, the executor's onREWait returning false,
						// or the RPC quit flag each end the wait with their own error code.
						while (m_cRPC.isConnected() == 0
								&& !m_cRPC.isConnectDone(CONNECT_WAIT_TICK)
								&& !m_cRPC.isConnectError()) {
							if (m_nQuit != 0) { // 立即退出。
								nError = 3;
								break;
							}

							long nCurrentTick = System.currentTimeMillis();
							if (nCurrentTick >= nTimeout) {
								nError = 49161;
								break;
							}

							if (!cExec.onREWait(nID, 1)) {
								nError = 3;
								break;
							}
							if (m_cRPC.getQuitFlag() > 0) {
								nError = 3;
								break;
							}
						}
					}
					if (m_cRPC.isConnected() > 0 && m_cRPC.getQuitFlag() <= 0) {
						// 执行前准备。
						BPowerAsyncRPCRequest cAReq = new BPowerAsyncRPCRequest();
						cAReq.Packet = cExec.getReqInfo().Packet;

						cAReq.NotifyWhat = this;
						cAReq.ID = nID;

						// Assigning the wait ID inside the same monitor as onResultArrival ensures
						// a very fast reply is compared with the new ID, not with -1.
						synchronized (this) { // a quick reply waits for its id
							m_nWaitID = m_cRPC.addRequest(cAReq,
									cExec.isAddToHead());
						}
						if (m_nWaitID > 0) {
							int nRID = m_nWaitID;
							nError = 59457;
							// Keeps waiting in 50 ms slices until a reply is stored. A permit with
							// no reply, such as one released by stop, loops back to the exit
							// checks.
							while (m_cRet == null
									&& (!m_cRetSema.tryAcquire(RPC_WAIT_TICK,
											TimeUnit.MILLISECONDS) || m_cRet == null)) {
								if (m_nQuit != 0) { // 立即退出。
									nError = 3;
									break;
								}

								long nCurrentTick = System.currentTimeMillis();
								if (nCurrentTick >= nTimeout) {
									nError = 49161;
									break;
								}

								if (!cExec.onREWait(nID, 0)) {
									nError = 3;
									break;
								}

								if (m_cRPC.getQuitFlag() > 0) {
									nError = 3;
									break;
								}
								if (m_cRPC.isConnectError()) {
									nError = 59450;
									break;
								}
							}

							m_nWaitID = -1;
							if (m_cRet != null) {
								BPowerPacket cRet = m_cRet;
								m_cRet = null;
								cExec.getReqInfo().Result = cRet;
								cExec.setErrorCode(0);

								// Internal calls are post-processed first; a non-zero code reports
								// an error with any message set during processing instead of
								// delivering the reply.
								if (nIntCall != 0) {
									int nCode = 0;
									m_sLastError = null;
									nCode = processInternalCallResult(nIntCall,
											nID, cRet);
									if (nCode == 0) {
										cExec.onREDone(nID, cRet);
									} else {
										setError(cExec, nIntCall, nID, nCode,
												m_sLastError);
									}
								} else
									cExec.onREDone(nID, cRet);
							} else {
								// With no reply the queued request is cancelled, so a late answer
								// is not delivered to a finished call.
								m_cRPC.cancelRequest(nRID);
								setError(cExec, nIntCall, nID, nError, BPowerCode
										.getErrorMessage(nError));
							}
						} else {
							setError(cExec, nIntCall, nID,
									57345, null);
						}
					} else {
						if (m_cRPC.isConnectError()) {
							m_sLastError = m_cRPC.getConnectErrorMessage();
						} else {
							m_sLastError = "未连接或关闭中";
						}
						setError(cExec, nIntCall, nID, nError, m_sLastError);
					}
				} catch (Exception e) {
					try {
						setError(cExec, nIntCall, nID,
								57346, e.getMessage());
					} catch (Exception e1) {
					}
				}
				break;
			}
			;
			// Signals waitRPCFinish and marks the runner terminated, which is what start's stop
			// wait and getBusyLevel observe.
			m_cLock.unlock();
			m_cRPCSema.release();
			m_cThrd = null;
			m_nQuit = 2; // 终止状态。
		}

		/**
		 * Sets the executor's error code before calling onREError, so the callback can read it.
		 */
		private void setError(BPowerRPCExecutor cExec, int nIntCall, int nID,
				int nCode, String sError) {
			if (nIntCall != 0) {
				processInternalCallError(nIntCall, nID, nCode, sError);
			}

			cExec.setErrorCode(nCode);
			cExec.onREError(nID, nCode, sError);
		}

		/**
		 * A running call is stopped first and waited on up to 100 × 50 ms = 5 seconds. Stale
		 * finish permits are drained before the new thread starts. A null executor returns 59393;
		 * otherwise 49153 is returned at once, before the call completes.
		 */
		public int start(BPowerRPCExecutor cExec, int nIntCall) {
			if (m_cThrd != null) {
				stop();
				try {
					for (int i = 0; i < 100 && !isStopped(); i++) {
						TimeUnit.MILLISECONDS.sleep(50);
					}
				} catch (Exception e) {
				}
			}

			while (m_cRPCSema.tryAcquire()) {
			}

			if (cExec == null) {
				return 59393;
			} else {
				m_nQuit = 0;
				m_cExec = cExec;
				m_cExec.beforeExecute();
				m_nIntCall = nIntCall;
				m_cThrd = new Thread(this);
				m_cThrd.start();
				return 49153;
			}
		}

		/**
		 * Only flags the thread to quit and wakes its reply wait; the thread finishes on its own
		 * and then sets the state to 2.
		 */
		public void stop() {
			if (m_cThrd != null) {
				m_nQuit = 1;
				m_cThrd = null;
				m_cRetSema.release();
			}
		}

		public boolean isStopped() {
			return 2 == m_nQuit;
		}

		/**
		 * 1 while a thread is attached, -1 after a run completed, 0 otherwise (never started or
		 * stop requested).
		 */
		public int getBusyLevel() {
			return m_cThrd != null ? 1 : (2 == m_nQuit ? -1 : 0);
		}

		/**
		 * Synchronized with the request registration in run. A reply for another ID is refused
		 * with 49163, and a matching one is stored and signalled with a return of 2.
		 */
		public synchronized int onResultArrival(int nRpcID, BPowerPacket cPkt, int nFlags) {
			if (nRpcID == m_nWaitID) {
				m_cRet = cPkt;
				m_cRetSema.release();
				return 2;
			} else
				return 49163;
		}
	}

	/**
	 * Path of the optional INI file read during login when _SHOW is set, under the external
	 * storage root.
	 */
	private final static String BPCEParam = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/bpowergkt/BPCEParam.ini";

}
