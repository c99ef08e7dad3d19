/*
 * Defines the intent extra keys and work-mode values that drive a separate update service, and
 * starts or stops that service with an intent carrying string extras. The first startBPUpdate
 * finds the service by action, limited to the calling app's own package. The second addresses it
 * by explicit component in the fixed update package and can add a popup flag. stopBPUpdate sends
 * that same component a shutdown work mode, but only when isRunning finds a task belonging to the
 * update package. No state is kept between calls; every member is static.
 */
package bpower.mobile.lib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 自动升级模块对外接口
 */
public class BPUpdateInterface 
{
    //------------- Parameters READ By BPUpdate Client(from System)
    public static final String BPUPDATE_PACKAGE_NAME          = "welnonor.com.gktapp";  //APK的包名
    /**
     * Together with the package name above, this forms the explicit component used by the popup
     * variant of startBPUpdate and by stopBPUpdate.
     */
    public static final String BPUPDATE_SERVICE_NAME          = "welnonor.com.gktapp.bpupdate.BPUpdateService";  //Service的包名
    /**
     * Used only by the first startBPUpdate overload, which resolves the service by action instead
     * of by class name.
     */
    public static final String BPUPDATE_SERVICE_ACTION        = "welnonor.com.gktapp.bpupdate.BPUPDATE1";  //Service的ACTION
        
    //------------- Parameters WRITE TO BPUpdate Client(from User)
    //MUST
    public static final String PARAM_SETTINGS                 = "settings";        //更新配置文件
    /**
     * The value under this key is one of the WORK_MODE_ strings; stopBPUpdate sends
     * WORK_MODE_SHUTDOWN here.
     */
    public static final String PARAM_WORK_MODE                = "workmode";        //工作方式
    public static final String PARAM_RESTART_PACKAGE          = "restartpackage";  //重启包名
    public static final String PARAM_RESTART_CLASS            = "restartclass";    //重启类名
    /**
     * ClientKernel.autoUpdate fills this key with the user's organization from the kernel.
     */
    public static final String PARAM_LOCATION                 = "location";        //位置联系口令
    
    //OPTIONS
    public static final String PARAM_DEVICES                  = "devices";         //设备配置字符串
    public static final String PARAM_PRODUCTS                 = "products";        //产品配置字符串
    public static final String PARAM_PRODUCTS_VERSION         = "productsversion"; //产品配置版本
    /**
     * The second startBPUpdate writes "1" here when bPopup is true and leaves the key absent
     * otherwise, so no "0" is ever sent.
     */
    public static final String PARAM_POPUP                    = "popup";           //弹出窗口(0, 1)
    public static final String PARAM_TITLE                    = "title";           //消息标题
    public static final String PARAM_NOTIFY_TIME              = "NotifyTime";      //再次通知的间隔毫秒数
    public static final String PARAM_NOTIFY_COUNT             = "NotifyCount";     //通知的次数
    public static final String PARAM_WORK_DIR                 = "workdir";         //工作目录
    public static final String PARAM_INSTALL_DIR              = "installdir";      //安装目录
    public static final String PARAM_RESTART_PARAMS           = "restartparams";   //重新启动的参数
 
    //------------- Parameters 工作方式(WORK_MODE)
    public static final String WORK_MODE_AUTO                 = "auto";            //完全自动方式   
    public static final String WORK_MODE_AUTO_DOWNLOAD        = "autodownload";    //自动下载, 手动安装
    public static final String WORK_MODE_CONFIRM              = "confirm";         //下载前通知并询问
    /**
     * Delivered by stopBPUpdate through startService rather than stopService.
     */
    public static final String WORK_MODE_SHUTDOWN             = "shutdown";         //立即退出
    
    //------------- ActionEntries
    public static final String BPUPDATE_NOTIFY_APP_SHUTDOWN   = "welnonor.com.gktapp.bpupdate.NOTIFY_APP_SHUTDOWN";
    
    public BPUpdateInterface()
    {        
    }
    
    //启动自动更新
    public static void startBPUpdate(Context aContext,  String sSettings,
            String sWorkMode, String sRestartPackage, String sRestartClass,
            String sLocation, String sInstallDir) throws SecurityException   
    {
        System.out.println("---------- startbpupdate");
        
        // This intent has no component, so the action plus the package set below decide which
        // service receives it.
        Intent intent = new Intent();
        intent.setAction(BPUPDATE_SERVICE_ACTION);
        intent.putExtra(PARAM_SETTINGS, sSettings);
        intent.putExtra(PARAM_WORK_MODE, sWorkMode);
        intent.putExtra(PARAM_RESTART_PACKAGE, sRestartPackage);
        intent.putExtra(PARAM_RESTART_CLASS, sRestartClass);
        intent.putExtra(PARAM_LOCATION, sLocation);
        intent.setPackage(aContext.getPackageName());   //设置该Intent指向的目标只能在本包的Service中
        // The install directory is added only when it is non-empty, so null or "" leaves the key
        // absent instead of sending an empty value.
        if ((sInstallDir != null) && (sInstallDir.length() > 0)) {
            intent.putExtra(PARAM_INSTALL_DIR, sInstallDir);
        }
                
        // A SecurityException from startService is not caught here and passes to the caller, as
        // the signature declares.
        aContext.startService(intent);
    }
    
    //启动自动更新
    public static void startBPUpdate(Context aContext,  String sSettings,
            String sWorkMode, String sRestartPackage, String sRestartClass,
            String sLocation, String sInstallDir, boolean bPopup) throws SecurityException   
    {        
    	// An explicit component targets the service in the update package directly, whatever
    	// package the caller belongs to.
    	ComponentName COMPONENT = new ComponentName(BPUPDATE_PACKAGE_NAME, BPUPDATE_SERVICE_NAME);
    	
        Intent intent = new Intent();
        intent.setComponent(COMPONENT);
        intent.putExtra(PARAM_SETTINGS, sSettings);
        intent.putExtra(PARAM_WORK_MODE, sWorkMode);
        intent.putExtra(PARAM_RESTART_PACKAGE, sRestartPackage);
        intent.putExtra(PARAM_RESTART_CLASS, sRestartClass);
        intent.putExtra(PARAM_LOCATION, sLocation);
        
        if (bPopup)
        	intent.putExtra(PARAM_POPUP, "1");
        
        if ((sInstallDir != null) && (sInstallDir.length() > 0)) {
            intent.putExtra(PARAM_INSTALL_DIR, sInstallDir);
        }
                
        aContext.startService(intent);
    }
    
    /**
     * Sends the shutdown as another start command carrying only the work-mode extra, and sends
     * nothing when isRunning reports false.
     */
    public static void stopBPUpdate(Context aContext) throws SecurityException
    {
        if (isRunning(aContext)) {
        	ComponentName COMPONENT = new ComponentName(BPUPDATE_PACKAGE_NAME, BPUPDATE_SERVICE_NAME);
        	
            Intent intent = new Intent();
            intent.setComponent(COMPONENT);
            intent.putExtra(PARAM_WORK_MODE, WORK_MODE_SHUTDOWN);
            
            aContext.startService(intent);                
        }
    }
    
    /**
     * Scans up to 600 running tasks and returns true at the first one whose top and base
     * activities both belong to the update package and that has at least one running activity;
     * with no match or an empty list it returns false.
     */
    private static boolean isRunning(Context aContext) 
    {
        ActivityManager activityManager = (ActivityManager)aContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(600);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(BPUPDATE_PACKAGE_NAME) && info.baseActivity.getPackageName().equals(BPUPDATE_PACKAGE_NAME) && info.numRunning > 0) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }    
}
