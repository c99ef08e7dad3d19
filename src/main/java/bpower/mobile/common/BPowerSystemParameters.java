/*
 * Holds application, device, user, network and GPS settings for the mobile client. The static
 * fields are shared by the whole process, including the log threshold inherited from BPowerObject,
 * while connection, compression, timeout and GPS tuning values belong to each instance. Several
 * instance accessors read and write public static fields, so a change made through one instance is
 * seen by all. Named properties are delegated to a BPowerMobile supplied by setMobile, and lock
 * and unlock expose a per-instance lock that no accessor here takes on its own.
 */
package bpower.mobile.common;

import bpower.common.delphi.Delphi;
import bpower.mobile.BPowerMobile;

import java.util.concurrent.locks.ReentrantLock;

public final class BPowerSystemParameters extends BPowerObject
{

    public static final boolean COMM_BYTE_ORDER_LE = true;

    public static final int DEF_BP_PORT = 54007;

    public static String THIS_APP_NAME = "管控通";
    public static String THIS_APP_ADDRESS = "示例市示例区示例路1号";
    public static String THIS_APP_VER = "1.0";
    public static String THIS_APP_USER = "";
    public static String THIS_APP_HOTLINE = "000-0000000";
    /**
     * THIS_APP_MOBILE starts as null, while the other application strings start non-null.
     */
    public static String THIS_APP_MOBILE = null;

    public static String DATABASE_NAME = "bpower.db";

    public static String DATA_DIR = "bpower/";

    //System State and Info
    private static boolean m_bAutoGC = false;
    /**
     * The device and user statics start as empty strings, so a getter called before its setter
     * returns an empty string. m_nPowerPercent starts at -1 and m_nSysState at 0.
     */
    private static String m_sPhoneNumber = "";
    private static String m_sIMEI = "";
    private static String m_sIMSI = "";
    private static String m_sPhoneIdent = "";
    private static int m_nPowerPercent = -1;
    private static int m_nSysState;
    private static String m_sLoginUser = "";
    private static String m_sUserID = "";
    private static int m_nCallLoginState = 0;
    private static String m_sCallNum = "";
    private static String m_sCallNumPassword = "";
    private static String m_sCallServer = "";
    private static String m_sUserName = "";
    private static String m_sUserOrg = "";

    /**
     * Connection details are kept per instance, unlike the user and device statics above.
     */
    private String m_sConnectHost = "";
    private String m_sConnectedHost = "";
    private int m_nConnectedPort = 0;
    private String m_sConnectionName = "";

    public static String CommStrCharset = "GBK";
    public static String IniCharset = "";
    public static String DisplayDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

    public static String GPSValueFormat = "#0.000000";

    /**
     * MaxQueryRows defaults to 300 and DefMaxRPCWaitSec to 45. Both are public statics with no
     * setter, so they are changed by direct assignment.
     */
    public static int MaxQueryRows = 300;
    public static int DefMaxRPCWaitSec = 45;
    /**
     * Defaults to 8*60*60*1000 = 28,800,000. The field is package-visible, so writing it directly
     * skips the Delphi time-zone update that setServerBiasMS performs.
     */
    static int m_nServerBiasMS = 8*60*60*1000;

    private int m_nMinCompressSize = 256; //强制压缩大小阈值
    private int m_nMinCompressPercent = 80; //强制使用压缩的百分比
    private int m_nMinCompressProfit = 2048; //小于最小压缩百分比时的最小压缩收益

    /**
     * Network defaults are connect timeout 20000, socket timeout 30000, and send and receive
     * buffers of 8192 each. Their setters store whatever value they are given.
     */
    private int m_nConnectTimeout = 20000;
    private int m_nSoTimeout = 30000;
    private int m_nSendBufferSize = 8192;
    private int m_nReceiveBufferSize = 8192;
    /**
     * Defaults to 100*1024*1024 = 104,857,600.
     */
    private int m_nMaxSendRecvSize = 100*1024*1024;
    private boolean m_bKeepAlive = true;
    /**
     * The heartbeat tick defaults to 112000 and the maximum cancel wait to 35000, both held as
     * long. Their setters store any value, including zero.
     */
    private long m_nHeartBeatTick = 112000;
    private long m_nMaxCancelWaitTick = 35000;
    // Default RPC Timeout
    private long m_nDefRPCTimeout = 30000;

    //PowerControl
    private static int m_nPowerBits = -1;
    /**
     * Process-wide power-control defaults: power bits -1, re-registration minutes 3 and full-power
     * minutes -1.
     */
    private static int m_nReRegMinute = 3;
    private static int m_nFullPowerMinute = -1;
    private boolean m_bBearing = false;
    private boolean m_bAGPS = true;
    /**
     * Written as products: 1*60*1000 = 60,000 and 15*60*1000 = 900,000.
     */
    private long m_nGPSValidTick1 = 1*60*1000;
    private long m_nGPSValidTick2 = 15*60*1000;
    /**
     * GPS defaults: monitor 5, power-on wait 600, failure shutdown 3, failure wait 90, and cell
     * blacklist timeout 600.
     */
    private int m_nGPSMonSec = 5;
    private int m_nGPSPowerOnWait = 600;
    private int m_nGPSFailureShutdown = 3;
    private int m_nGPSFailureWait = 90;
    private int m_nCellBlackListTimeout = 600;

    private String m_sIMEName = "";

    private BPowerMobile m_cMobile;
    /**
     * One lock per instance. The accessors do not take it, so keeping several settings consistent
     * depends on callers bracketing their access with lock() and unlock().
     */
    private final ReentrantLock m_cLock = new ReentrantLock();
    public BPowerSystemParameters ()
    {
        // setDebug rewrites the static log threshold to -3 or 0, so creating an instance discards
        // any level set earlier with setLogLevel.
        setDebug(_DEBUG);
    }
    public void lock()
    {
        // The lock is reentrant: the same thread may call lock again and must call unlock once for
        // each lock. Calling unlock from a thread that does not hold the lock throws
        // IllegalMonitorStateException.
        m_cLock.lock();
    }

    public void unlock()
    {
        m_cLock.unlock();
    }

    public static boolean getAutoGC()
    {
        return m_bAutoGC;
    }

    public static void setAutoGC(boolean bValue)
    {
        m_bAutoGC = bValue;
    }

    public static String getPhoneNumber()
    {
        return m_sPhoneNumber;
    }

    public static void setPhoneNumber(String sPhoneNumber)
    {
        m_sPhoneNumber = sPhoneNumber;
    }

    public static String getIMEI()
    {
        return m_sIMEI;
    }

    public static void setIMEI(String sIMEI)
    {
        m_sIMEI = sIMEI;
    }

    public static String getIMSI()
    {
        return m_sIMSI;
    }

    public static void setIMSI(String sIMSI)
    {
        m_sIMSI = sIMSI;
    }

    public static int getPowerPercent()
    {
        return m_nPowerPercent;
    }

    public static void setPowerPercent(int nValue)
    {
        m_nPowerPercent = nValue;
    }

    public static void setDataDir(String sDir)
    {
        DATA_DIR = sDir;
    }

    public static int getSysState()
    {
        return m_nSysState;
    }

    public static void setSysState(int nValue)
    {
        m_nSysState = nValue;
    }

    public static String getLoginUser()
    {
        return m_sLoginUser;
    }

    public static void setLoginUser(String sLoginUser)
    {
        m_sLoginUser = sLoginUser;
    }

    public static String getUserID()
    {
        return m_sUserID;
    }

    public static void setCallLoginState(int nCallLoginState)
    {
        m_nCallLoginState = nCallLoginState;
    }

    public static int getCallLoginState()
    {
        return m_nCallLoginState;
    }

    public static void setCallNum(String sCallNum)
    {
        m_sCallNum = sCallNum;
    }

    public static String getCallNum()
    {
        return m_sCallNum;
    }

    public static void setCallNumPassword(String sCallNumPassword)
    {
        m_sCallNumPassword = sCallNumPassword;
    }

    public static String getCallNumPassword()
    {
        return m_sCallNumPassword;
    }

    public static void setCallServer(String sCallServer)
    {
        m_sCallServer = sCallServer;
    }

    public static String getCallServer()
    {
        return m_sCallServer;
    }

    public static void setUserID(String sUserID)
    {
        m_sUserID = sUserID;
    }

    public static String getUserName()
    {
        return m_sUserName;
    }

    public static void setUserName(String sUserName)
    {
        m_sUserName = sUserName;
    }

    public static String getUserOrg()
    {
        return m_sUserOrg;
    }

    public static void setUserOrg(String sUserOrg)
    {
        m_sUserOrg = sUserOrg;
    }

    public static String getUserDir()
    {
        // Returns null when Delphi.Length of the login user is not positive. Otherwise it returns
        // DATA_DIR + "u/" + user + "/"; for example, "bpower/" and "u1" give "bpower/u/u1/". The
        // result reflects any later change made with setDataDir.
        return (Delphi.Length(m_sLoginUser)<=0)?null:String.format("%su/%s/", DATA_DIR, m_sLoginUser);
    }

    public static String getPhoneIdent()
    {
        return m_sPhoneIdent;
    }

    public static void setPhoneIdent(String sPhoneIdent)
    {
        m_sPhoneIdent = sPhoneIdent;
    }

    public static int getServerBiasMS()
    {
        return m_nServerBiasMS;
    }

    public static void setServerBiasMS(int nMS)
    {
        m_nServerBiasMS = nMS;
        // Keeps Delphi's time-zone offset in step with the stored bias; both receive the same
        // value.
        Delphi.setTimeZoneRawOffset(nMS);
    }

    public String getConnectHost()
    {
        return m_sConnectHost;
    }

    public void setConnectHost(String connectHost)
    {
        m_sConnectHost = connectHost;
        // Logged at LOW (-1), which appears only when the threshold is -1 or lower, for example
        // after setDebug(true).
        log(String.format("setConnectHost(%s)", m_sConnectHost));
    }

    public String getConnectedHost()
    {
        return m_sConnectedHost;
    }

    public void setConnectedHost(String connectedHost)
    {
        m_sConnectedHost = connectedHost;
    }

    public int getConnectedPort()
    {
        return m_nConnectedPort;
    }

    public void setConnectedPort(int connectedPort)
    {
        m_nConnectedPort = connectedPort;
    }

    public String getConnectionName()
    {
        return m_sConnectionName;
    }

    public void setConnectionName(String sConnectionName)
    {
        m_sConnectionName = sConnectionName;
    }

    public String getCommStrCharset()
    {
        return CommStrCharset;
    }

    /**
     * Writes the public static CommStrCharset, so the change applies to every instance and to any
     * code that reads the field directly.
     */
    public void setCommStrCharset(String commStrCharset)
    {
        CommStrCharset = commStrCharset;
    }

    public String getDisplayDateTimeFormat()
    {
        return DisplayDateTimeFormat;
    }

    /**
     * DisplayDateTimeFormat is static too, so the new format is seen through every instance.
     */
    public void setDisplayDateTimeFormat(String displayDateTimeFormat)
    {
        DisplayDateTimeFormat = displayDateTimeFormat;
    }

    public int getMinCompressSize()
    {
        return m_nMinCompressSize;
    }

    public void setMinCompressSize(int minCompressSize)
    {
        m_nMinCompressSize = minCompressSize;
    }

    public int getMinCompressPercent()
    {
        return m_nMinCompressPercent;
    }

    public void setMinCompressPercent(int minCompressPercent)
    {
        m_nMinCompressPercent = minCompressPercent;
    }

    public int getMinCompressProfit()
    {
        return m_nMinCompressProfit;
    }

    public void setMinCompressProfit(int minCompressProfit)
    {
        m_nMinCompressProfit = minCompressProfit;
    }

    public int getConnectTimeout()
    {
        return m_nConnectTimeout;
    }

    public void setConnectTimeout(int connectTimeout)
    {
        m_nConnectTimeout = connectTimeout;
    }

    public int getSoTimeout()
    {
        return m_nSoTimeout;
    }

    public void setSoTimeout(int soTimeout)
    {
        m_nSoTimeout = soTimeout;
    }

    public int getSendBufferSize()
    {
        return m_nSendBufferSize;
    }

    public void setSendBufferSize(int sendBufferSize)
    {
        m_nSendBufferSize = sendBufferSize;
    }

    public int getReceiveBufferSize()
    {
        return m_nReceiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize)
    {
        m_nReceiveBufferSize = receiveBufferSize;
    }

    public int getMaxSendRecvSize()
    {
        return m_nMaxSendRecvSize;
    }

    public void setMaxSendRecvSize(int MaxSendRecvSize)
    {
        m_nMaxSendRecvSize = MaxSendRecvSize;
    }

    public boolean getKeepAlive()
    {
        return m_bKeepAlive;
    }

    public void setKeepAlive(boolean bKeepAlive)
    {
        m_bKeepAlive = bKeepAlive;
    }

    public long getHeartBeatTick()
    {
        return m_nHeartBeatTick;
    }

    public void setHeartBeatTick(long nHeartBeatTick)
    {
        m_nHeartBeatTick = nHeartBeatTick;
    }

    public void setMaxCancelWaitTick(long nMaxCancelWaitTick)
    {
        m_nMaxCancelWaitTick = nMaxCancelWaitTick;
    }

    public long getMaxCancelWaitTick()
    {
        return m_nMaxCancelWaitTick;
    }

    public long getDefRPCTimeout()
    {
        return m_nDefRPCTimeout;
    }

    public void setDefRPCTimeout(long nValue)
    {
        m_nDefRPCTimeout = nValue;
    }

    /**
     * Returns the fixed DEF_BP_PORT, 54007, which cannot be changed at run time.
     */
    public static int getDefBpPort()
    {
        return DEF_BP_PORT;
    }

    public static int getPowerBits()
    {
        return m_nPowerBits;
    }

    public static void setPowerBits(int nValue)
    {
        m_nPowerBits = nValue;
    }

    public static int getReRegMinute()
    {
        return m_nReRegMinute;
    }

    public static void setReRegMinute(int nValue)
    {
        m_nReRegMinute = nValue;
    }

    public static int getFullPowerMinute()
    {
        return m_nFullPowerMinute;
    }

    public static void setFullPowerMinute(int nValue)
    {
        m_nFullPowerMinute = nValue;
    }

    public boolean getBearing()
    {
        return m_bBearing;
    }

    public void setBearing(boolean bBearing)
    {
        m_bBearing = bBearing;
    }

    public boolean getAGPS()
    {
        return m_bAGPS;
    }

    public void setAGPS(boolean bAGPS)
    {
        m_bAGPS = bAGPS;
    }

    public int getGPSMonSec()
    {
        return m_nGPSMonSec;
    }

    public void setGPSMonSec(int nGPSMonSec)
    {
        // Zero and negative values are ignored, so the previous value (5 by default) stays.
        if (nGPSMonSec>0) m_nGPSMonSec = nGPSMonSec;
    }

    public long getGPSValidTick1()
    {
        return m_nGPSValidTick1;
    }

    public void setGPSValidTick1(long nGPSValidTick1)
    {
        m_nGPSValidTick1 = nGPSValidTick1;
    }

    public long getGPSValidTick2()
    {
        return m_nGPSValidTick2;
    }

    public void setGPSValidTick2(long nGPSValidTick2)
    {
        m_nGPSValidTick2 = nGPSValidTick2;
    }

    public int getGPSPowerOnWait()
    {
        return m_nGPSPowerOnWait;
    }

    public void setGPSPowerOnWait(int nGPSPowerOnWait)
    {
        // Uses the same guard as setGPSMonSec, so the default of 600 stays unless a positive value
        // is given.
        if (nGPSPowerOnWait>0) m_nGPSPowerOnWait = nGPSPowerOnWait;
    }

    public int getGPSFailureShutdown()
    {
        return m_nGPSFailureShutdown;
    }

    public void setGPSFailureShutdown(int nGPSFailureShutdown)
    {
        // Unlike the two guarded GPS setters, this one has no range check, so zero or negative
        // values are stored.
        m_nGPSFailureShutdown = nGPSFailureShutdown;
    }

    public int getGPSFailureWait()
    {
        return m_nGPSFailureWait;
    }

    public void setGPSFailureWait(int nGPSFailureWait)
    {
        m_nGPSFailureWait = nGPSFailureWait;
    }

    public int getCellBlackListTimeout()
    {
        return m_nCellBlackListTimeout;
    }

    public void setCellBlackListTimeout(int nCellBlackListTimeout)
    {
        m_nCellBlackListTimeout = nCellBlackListTimeout;
    }

    public String getIMEName()
    {
        return m_sIMEName;
    }

    public void setIMEName(String sIMEName)
    {
        m_sIMEName = sIMEName;
    }

    public void setMobile(BPowerMobile cMobile) {
        m_cMobile = cMobile;
    }

    public final String getProperty(String sName)
    {
        // Delegates to the BPowerMobile supplied by setMobile. Until one is set, getProperty
        // returns null and setProperty returns false without storing anything.
        return (m_cMobile != null)?m_cMobile.getProperty(sName):null;
    }

    public final boolean setProperty(String sName, String sValue)
    {
        return (m_cMobile != null)?m_cMobile.setProperty(sName, sValue):false;
    }
}
