/*
 * Keeps one process-wide kernel and its helper objects in static fields. setAppContext and
 * setMainActivity come first, because init does nothing until a main activity is set and the
 * kernel is still null. init builds the mobile wrapper, starts BPowerKernel and creates an RPC
 * executor with a callback that ignores every event. connectServer, disconnectServer, logout,
 * autoUpdate and getSysParams all use the kernel, so they need init to have run. finish logs out
 * first when logged in and then stops the kernel, while notifyMessage forwards text to a
 * registered Handler.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import bpower.mobile.android.AndroidRPCExecutor;
import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 单件模式
 */
public class ClientKernel 
{
	/**
	 * Passed by autoUpdate as the install directory for the update service.
	 */
	public static String PATH_BPOWER              	  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpowergkt/";//SD APP_PATH
	/**
	 * Set through setHandler; while it is null, notifyMessage posts nothing.
	 */
	private static Handler m_Handler = null;
    private static Context m_AppContext;//应用程序上下文
    private static BPowerAndroidMobile m_cMobile;
    private static BPowerKernel m_Kernel;//内核
    private static RPCCallback m_cCallBack;
    private static AndroidRPCExecutor m_cExecutor;    
    private static Activity m_MainActivity;    
    /**
     * Given to the kernel's logout as its wait limit.
     */
    private static final int DEF_MAX_WAIT_SECOND = 300;   //最大等待的秒数
    
    public static BPowerAndroidMobile getMobile() { return m_cMobile; }//得到手机信息
    public static void setAppContext(Context context) { m_AppContext = context; }
    public static Context getAppContext() { return m_AppContext; }
    public static BPowerKernel getKernel() { return m_Kernel; }
    /**
     * False before init creates the kernel, otherwise whatever the kernel reports.
     */
    public static boolean isLogon() { return (m_Kernel == null) ? false : m_Kernel.isLogined(); }
    
    /*
     * 读取流的全部内容并关闭流
     */
    public static String convertStreamToString(InputStream is) {
		    // Decodes with the platform default charset and appends "\n" after every line, the
		    // last one included, so a stream holding "a\nb" yields "a\nb\n".
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    try {
		      while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		      }
		    } catch (IOException e) {
		      e.printStackTrace();
		    } finally {
		      try {
		        is.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    }
		    return sb.toString();
		  }
    /*
     * 实现自动更新
     */
    public static void autoUpdate() {
        // When the ini file is missing, the settings path is replaced by an empty string before it
        // is sent to the update service.
        String sIniFile = ClientConst.AUTOUPDATE_INI;//autoupdate.ini的文件路径
        File ini = new File(sIniFile);
        if (!ini.exists()) sIniFile = "";
        
        String sWorkMode = ClientConst.getWorkModeForUpdate();
        
        if (sIniFile != null)
        {
            try {
                // Uses the action-based overload, so the service is looked up inside this app's
                // own package. m_AppContext and m_Kernel must already be set, and any exception,
                // including SecurityException, is caught and ignored here.
                BPUpdateInterface.startBPUpdate(m_AppContext,
                        sIniFile, sWorkMode, m_AppContext.getPackageName(), "welnonor.com.gktapp.main.ClientLoginActivity", 
                        m_Kernel.getUserOrg(),//用户所在机构
                        PATH_BPOWER);//安装目录
            } catch (Exception e) {
            }
            
        }
    }
    
    /*
     * 初始化内核
     */ 
    public static void init()
    {
    	System.out.println("client kernel init");
        // The null check makes repeated calls do nothing once the kernel exists, and a missing
        // main activity delays creation until a later call.
        if ((m_Kernel == null) && (m_MainActivity != null))
        {            
            ClientConst.logMsg("正在创建并启动内核");
            //创建Android手机对象 => BPowerMobile
            m_cMobile = new BPowerAndroidMobile(m_MainActivity, 0, ClientConst.getLogger());
            m_cMobile.setActivity(m_MainActivity);
            m_Kernel = new BPowerKernel(m_cMobile);												//创建内核
            // The kernel is started before the executor is created, because the executor is bound
            // to this kernel and to the callback below.
            m_Kernel.start();							//启动内核
            
            //创建Kernel、RPC屏幕回调
            m_cCallBack = new RPCCallback();
            m_cExecutor = new AndroidRPCExecutor(m_Kernel, m_cCallBack, 1);
        }
    }
    
    
    /*
     * 连接服务器
     * 
     */
    public static void connectServer()
    {
    	// The host comes from ClientConst.init; when it is null the kernel is neither given a host
    	// nor asked to connect.
    	if(ClientConst.getConnectHost()!=null){//不为空时就设置后台连接地址并连接
    		m_Kernel.getSysParams().setConnectHost(ClientConst.getConnectHost());
    		m_Kernel.notifyConnect();
    	}
    }
    
    /*
     * 断开连接
     * 
     */
    public static void disconnectServer(int nLevel)
    {
    	m_Kernel.notifyDisconnect(nLevel);
    }
    
    /**
     * Stores the activity and, if the kernel already exists, rebinds the kernel's mobile object to
     * it so later work uses the current activity.
     */
    public static void setMainActivity(Activity mainActivity)
    {
        m_MainActivity = mainActivity;
        if (m_Kernel != null) {
        	((BPowerAndroidMobile)m_Kernel.getMobile()).setActivity(mainActivity);
        }else{
        	System.out.println("kernel is null");
        }
    }
    
    public static Activity getMainActivity() { return m_MainActivity; }       
    
    /*
     * 停止内核
     */
    public static void finish()
    {   
        // Logout runs before stop, so the logout request is made while the kernel is still
        // running.
        if (m_Kernel != null)
        {
            if (isLogon()) logout();
            
            ClientConst.logMsg("ClientKernel.finish: 正在停止内核");
            m_Kernel.stop();            
        }
    }
    
    /*
     * 外壳注销
     */
    public static void logout()
    {
        ClientConst.logMsg("ClientKernel.logout: 正在注销客户端");        
        // Uses the executor created in init and waits up to 300 seconds, so init must have run
        // first.
        m_Kernel.logout(0, DEF_MAX_WAIT_SECOND, m_cExecutor);
    }    
    
    /**
     * Every method is empty, so RPC events from the executor created in init have no effect on the
     * screen.
     */
    private static class RPCCallback implements BPowerKernelWaitCallback {
        //RPC开始
        public void onREBegin(BPowerRemoteExecutor cExec, int nID)
        {            
        }
        
        //RPC结束
        public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {}
        
        //RPC错误
        public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
        {
        }
        
        //RPC等待
        public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags) {}

        @Override
        public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {}

        @Override
        public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress) {}

		@Override
		public void onReTip(BPowerRemoteExecutor cExec, Object cObj,
				int nArg1, int nArg2) {
		} 
		
    }
    
    public static void setHandler(Handler handler) {
    	m_Handler = handler;
    }
    
    public static Handler getHandler() {
    	return m_Handler;
    }
    
    /**
     * Clears queued messages with what 0, then posts what 1 with arg1 and arg2 both 1 and the text
     * as obj.
     */
    public static void notifyMessage(String sMsg) {
    	if(m_Handler != null) {
    		m_Handler.removeMessages(0);
    		Message m = m_Handler.obtainMessage(1, 1, 1, sMsg);
    		m_Handler.sendMessage(m);
    	}
    }
    
    /**
     * Delegates to the kernel, so it needs init to have created one.
     */
    public static BPowerSystemParameters getSysParams()
    {
    	return m_Kernel.getSysParams();
    }
    
}
