/*
 * Holds app-wide constants and static settings loaded from an XML config on external storage. init
 * opens bpower.xml under the storage folder, or an asset of the same name when that file is
 * missing, and parses it with XmlToBpowerConfig into Properties. It then copies the values into
 * its own static fields and into BPowerSystemParameters, BPowerObject and BPowerAndroidTTS. Most
 * getters return those cached fields, while three getters given true re-read the same XML and
 * refresh just one field. The IMSI, IMEI, phone and tel getters read from ClientKernel's mobile
 * and kernel objects, so ClientKernel.init has to run before they give device values.
 */
package bpower.mobile.lib;

import android.os.Environment;
import android.util.Xml;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerAndroidLogger;
import bpower.mobile.android.BPowerAndroidTTS;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import welnonor.com.gktapp.BaiduLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 公用常量
 */

public class ClientConst 
{
    public static final int ID_LOGIN              = 1;
    public static final int ID_LOGOUT             = 2;
    public static final int ID_GETPARAM           = 3;
    /**
     * Set to true by init only when the debug property is "1"; nothing here resets it to false.
     */
    private static boolean mIsDebug = false;

    public static final String ERR_TITLE              = "出错了";
    public static final String SHOW_ABOUT             = "About";
    public static final String EXIT_SYSTEM            = "Exit";    
    /**
     * Computed once at class load from the external storage root; the path fields below are
     * concatenated from it at that moment, so assigning it later does not change them.
     */
    public static String PATH_BPOWER              	  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpowergkt/";
    public static final String CONFIG_PATH            = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpowergkt/";
    
    /**
     * Read by init and by the three refreshable getters; when this file does not exist they fall
     * back to the bundled asset bpower.xml.
     */
    public static String BPOWER_CONFIG   			  = PATH_BPOWER+"bpower.xml";
    public static String AUTOUPDATE_INI           = PATH_BPOWER + "autoupdate.ini";
    public static String CAIJI_TEMP_XML           = PATH_BPOWER + "temp_caiji.xml";//采集模板存储
    
    public static final String CEPARAM_INI            = PATH_BPOWER + "BPCEParam.ini";
    public static final String ClientParam_INI         = PATH_BPOWER + "BPFaultParam.ini";
    
    public static final String PREFS_NAME = "bpower.mobile.client";       
    
    public static final String AUTOUPD_INI            = "autoupdate.ini";
    public static final String AUTOUPD_NODE           = "autoupdate";
    public static final String UPD_MODE               = "mode";
    /**
     * init falls back to this mode when the mode property is missing or empty.
     */
    public static final String UPD_MODE_AUTO          = "always";
    public static final String UPD_MODE_SKIP          = "never";
    public static final String UPD_MODE_ASK           = "ask";
    
    /**
     * Null until init has parsed a config; afterwards never null or empty, because of the fallback
     * to UPD_MODE_AUTO.
     */
    private static String m_sAutoUpdateMode;
    public static void logMsg(String sMsg) { m_cClientLogger.logMsg(sMsg); }//屏幕端写日志
    public static void logBS(String sMsg) { m_cBusinessLogger.logMsg(sMsg); }//业务端写日志
    public static BPowerAndroidLogger getLogger() { return m_cClientLogger; }    
    /**
     * The client log has a size limit of 1024 * 1024 * 8 = 8388608 bytes, the same limit the
     * business log uses.
     */
    private static BPowerAndroidLogger m_cClientLogger = new BPowerAndroidLogger("/bpcdeb.log", 1024 * 1024 * 8);
    //业务日志按星期几分文件
    private static BPowerAndroidLogger m_cBusinessLogger = new BPowerAndroidLogger("/" + new SimpleDateFormat("EEEE").format(new Date()) + ".log", 1024 * 1024 * 8);
    /**
     * Custom IMSI taken from the config's imsi property by init; getLoginIMSI prefers it over the
     * device value.
     */
    private static String m_sIMSI;
    private static String m_sKernelStartMode;
    public static String getAutoUpdateMode() { return m_sAutoUpdateMode; }
    
    public static String getAppTitle()
    {
    	return BPowerSystemParameters.THIS_APP_NAME;
    }

    public static String getSoftware() {
        return BPowerSystemParameters.THIS_APP_NAME;
    }

    public static String getAddress() {
        return BPowerSystemParameters.THIS_APP_ADDRESS;
    }

    public static String getVersion() {
        return BPowerSystemParameters.THIS_APP_VER;
    }
    
    public static String getCompany() {
        return BPowerSystemParameters.THIS_APP_USER;
    }
    
    public static String getHotLine() {
    	return BPowerSystemParameters.THIS_APP_HOTLINE;
    }
    
    public static String getIMSI() {
        return ClientKernel.getMobile().getProperty("imsi");
    }
    
    public static boolean getIsDebug(){
    	return mIsDebug;
    }
    
    
    public static String getIMEI() {
        return ClientKernel.getMobile().getProperty("imei");        
    }
    
    public static String getLoginIMSI() {
        // A configured IMSI wins; when it is null or empty the device IMSI from ClientKernel's
        // mobile object is returned instead.
        return ((m_sIMSI == null) || ("".equals(m_sIMSI))) ? getIMSI() : m_sIMSI;
    }
    
    private static String m_sLoginmode;//后台服务登录方式
    public static String getLoginMode() {
        return m_sLoginmode;
    }
    
    private static String m_ConnectHost;//后台服务IP地址
    public static String getConnectHost() {
        return m_ConnectHost;
    }
    
    /**
     * Always returns an empty string, which ClientKernel.autoUpdate passes on as the work-mode
     * extra.
     */
    public static String getWorkModeForUpdate() {
        return "";
    }
    
    public static String getKernelStartMode() {
        return m_sKernelStartMode;
    }
    
    /**
     * These defaults hold until init or a refresh runs; init copies the address and map types
     * straight from the properties, so a missing key leaves them null.
     */
    private static String m_getaddresstype = "1";
    private static String m_getshowmaptype = "0";
    private static String m_gettuichufangshi="0";
    /**
     * Bit rate 500 and resolution 640 by 480 are defaults; init either replaces all three from the
     * config or restores all three.
     */
    private static int m_malv = 500;
    private static int m_fenbianlvkuan = 640;
    private static int m_fenbianlvgao = 480;
    /**
     * With brefresh false the cached value is returned untouched. With true the config is
     * re-opened (file first, asset second) and parsed, and getaddresstype is stored even when the
     * property is absent. If opening fails, fis stays null and the old value is kept.
     */
    public static String getAddressType(boolean brefresh){
        if(brefresh) {
        	InputStream fis = null;
            try {
            	File bpowerFile = new File(BPOWER_CONFIG);
            	if(!bpowerFile.exists()){
            		fis = BaiduLocation.getApplication().getAssets().open("bpower.xml");
            	}else{
            		fis = new FileInputStream(BPOWER_CONFIG);  
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(fis != null){
                XmlToBpowerConfig handler = new XmlToBpowerConfig();        
                try {
                    Xml.parse(fis, Xml.Encoding.UTF_8, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_getaddresstype = handler.getBpowerConfig().getProperty("getaddresstype");
            }
        }
        return m_getaddresstype;
    }
    
    /**
     * Same refresh path as getAddressType, reading the getshowmaptype property.
     */
    public static String getShowMapType(boolean brefresh){
    	if(brefresh) {
    		InputStream fis = null;
            try {
            	File bpowerFile = new File(BPOWER_CONFIG);
            	if(!bpowerFile.exists()){
            		fis = BaiduLocation.getApplication().getAssets().open("bpower.xml");
            	}else{
            		fis = new FileInputStream(BPOWER_CONFIG);  
            	}
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(fis != null){
                XmlToBpowerConfig handler = new XmlToBpowerConfig();        
                try {
                    Xml.parse(fis, Xml.Encoding.UTF_8, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_getshowmaptype = handler.getBpowerConfig().getProperty("getshowmaptype");
            }
        }
    	
    	return m_getshowmaptype;
    }
    //退出方式
    public static String gettuichufangshi(boolean brefresh){
    	if(brefresh) {
    		InputStream fis = null;
            try {
            	File bpowerFile = new File(BPOWER_CONFIG);
            	if(!bpowerFile.exists()){
            		fis = BaiduLocation.getApplication().getAssets().open("bpower.xml");
            	}else{
            		fis = new FileInputStream(BPOWER_CONFIG);  
            	}
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(fis != null){
                XmlToBpowerConfig handler = new XmlToBpowerConfig();        
                try {
                    Xml.parse(fis, Xml.Encoding.UTF_8, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_gettuichufangshi = handler.getBpowerConfig().getProperty("tuichufangshi");
                if(m_gettuichufangshi == null){
                	m_gettuichufangshi = "0";
                }
            }
        }
    	
    	return m_gettuichufangshi;
    }
    
  /**
   * 获取采集、采码的码率，分变率
   */
    public static int getMaLv(){
    	return m_malv;
    }
    
    public static int getFenBianLvKuan(){
    	return m_fenbianlvkuan;
    }
    
    public static int getFenBianLvGao(){
    	return m_fenbianlvgao;
    }
    
    private static String m_sUsrTel = null;
    /**
     * Lazily fills the number: when nothing is cached (null or empty) and the kernel exists, it
     * asks the kernel for its phone number and keeps it. init may preset it from the tel property,
     * which then takes precedence.
     */
    public static String getTel(){
    	if(("".equals(m_sUsrTel) || m_sUsrTel == null) && ClientKernel.getKernel() != null){
    		m_sUsrTel = ClientKernel.getKernel().getPhoneNum();
    	}
    	return m_sUsrTel;
    }
    
    /**
     * Loads every setting in one pass. A config that cannot be opened leaves all fields at their
     * defaults. A parse exception is only printed, and the values are then read from whatever the
     * handler collected.
     */
    public static void init(){
    	InputStream fis = null;
        try {
        	File bpowerFile = new File(BPOWER_CONFIG);
        	if(!bpowerFile.exists()){
        		fis = BaiduLocation.getApplication().getAssets().open("bpower.xml");
        	}else{
        		fis = new FileInputStream(BPOWER_CONFIG);  
        	}
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(fis != null){
            XmlToBpowerConfig handler = new XmlToBpowerConfig();        
            try {
                Xml.parse(fis, Xml.Encoding.UTF_8, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Properties config = handler.getBpowerConfig();
            
            String sValue = config.getProperty("ApplicationVersion");
            // The built-in version is replaced only when Delphi.Length reports a positive length.
            if (Delphi.Length(sValue) > 0)
                BPowerSystemParameters.THIS_APP_VER = sValue;
            
            sValue = config.getProperty("debug");
            // Only "1" turns on both BPowerObject._DEBUG and mIsDebug; any other value leaves them
            // as they were.
            if ("1".equals(sValue))
            {
               BPowerObject._DEBUG = true;
               mIsDebug = true;
            }
            sValue = config.getProperty("show");
            if ("1".equals(sValue))
               BPowerObject._SHOW = true;
            System.out.println("the show is "+BPowerObject._SHOW);
            
            sValue = config.getProperty("debug");
            
            sValue = config.getProperty("powerbits");
            // StrToIntDef falls back to the current power bits, so a missing or non-numeric value
            // keeps the existing setting; the full-power minute below works the same way.
            BPowerSystemParameters.setPowerBits(Delphi.StrToIntDef(sValue, BPowerSystemParameters.getPowerBits()));
            
            sValue = config.getProperty("fullpowerminute");
            BPowerSystemParameters.setFullPowerMinute(Delphi.StrToIntDef(sValue, BPowerSystemParameters.getFullPowerMinute()));
            

            sValue = config.getProperty("tts");
            if (Delphi.Length(sValue) > 0)
            	{
                // A non-empty but non-numeric tts value gives mode 0.
                int nUseTTS = Delphi.StrToIntDef(sValue, 0);
                BPowerAndroidTTS.setDefaultTTSMode(nUseTTS);
            	}
            
            //自定义imsi
            m_sIMSI = config.getProperty("imsi");
            
            // A missing key means start mode "1"; a present key is copied as is, even when empty.
            if (!config.containsKey("KernelStartMode"))  { m_sKernelStartMode="1";}
            else  { m_sKernelStartMode = config.getProperty("KernelStartMode");}
            
            m_sUsrTel = config.getProperty("tel");//自定义自己的电话号码
            
            // Without a port the host is just the ip value; with one they are joined by a comma,
            // so ip "host" and port "9000" give "host,9000".
            if(config.getProperty("port")==null||"".equals(config.getProperty("port"))){
           	 m_ConnectHost=config.getProperty("ip");
           }else{
           	m_ConnectHost = config.getProperty("ip")+","+ config.getProperty("port");
           }
            
            m_sAutoUpdateMode = config.getProperty("mode");
            if ((m_sAutoUpdateMode == null) || ("".equals(m_sAutoUpdateMode))) m_sAutoUpdateMode = UPD_MODE_AUTO;
            
            //地址信息方式
            m_getaddresstype = config.getProperty("getaddresstype");
            m_getshowmaptype = config.getProperty("getshowmaptype");
            m_sLoginmode = config.getProperty("loginmode");
            
            //自定义码率，分变率
            try {
				// If any of the three is missing or non-numeric, the catch resets all three, so
				// malv "800" with fenbianlvkuan missing still ends with m_malv at 500.
				m_malv = Integer.valueOf(config.getProperty("malv"));
				m_fenbianlvkuan = Integer.valueOf(config.getProperty("fenbianlvkuan"));
				m_fenbianlvgao = Integer.valueOf(config.getProperty("fenbianlvgao"));
			 } catch (Exception e) {
				 m_malv = 500;
				 m_fenbianlvkuan = 640;
				 m_fenbianlvgao = 480;
			}
        }
    }
    
    /**
     * Reads phonenum from ClientKernel's mobile object, which exists only after ClientKernel.init.
     */
    public static String getMobile() {
        return ClientKernel.getMobile().getProperty("phonenum");
    }
    
    /**
     * Tag strings for the client shell and for the business areas of the app.
     */
    public static final String TAG_CLIENT   = "外壳";
    public static final String TAG_ACCEPT   = "处理";
    public static final String TAG_REPORT   = "报障";
    public static final String TAG_QUERY         = "故障查询";
    public static final String TAG_DISPATCH  = "派单";
    public static final String TAG_REPORT_UPDATE  = "报障更新";
    public static final String TAG_XUNCHA  = "巡查";
}
