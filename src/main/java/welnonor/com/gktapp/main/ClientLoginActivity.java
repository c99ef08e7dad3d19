/*
 * Runs the login screen. onCreate picks a storage root by reading a system property through
 * reflection, then points the shared static paths of PublicTools, ClientKernel,
 * BPowerAndroidLogger and ClientConst at a bpowergkt folder on it. initWebView loads login.html
 * with a loginObject bridge, and the page's webviewLogin call first checks GPS, then runs a token
 * login through AccountTools and then the kernel login. Kernel callbacks finish the flow: onREDone
 * checks the phone clock against the server clock before opening ClientMainActivity, and onREError
 * shows the error or a binding dialog that updates the IMSI and retries. Kernel packets arrive
 * through onPacketArrival and are handled on KernelNotifyHandler.
 */
package welnonor.com.gktapp.main;

import android.webkit.JavascriptInterface;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerAndroidLogger;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemStringBase;
import bpower.mobile.rpc.BPowerCommNotify;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.SharePrefUtil;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientLoginActivity extends BPowerRPCActivity implements BPowerCommNotify
{
	private static final String ERR_NO_NETWORK = "网络不通, 请打开3G数据或WIFI后重试！";
	/**
	 * Message code that onPacketArrival posts and KernelNotifyHandler switches on; both must use
	 * the same value.
	 */
	private static final int MSG_PACKET = 3;
	private static final int UI_BIND = 602;
	private static final int UI_WEB = 600;
	private ImageView m_imgLogin;
	private ImageView m_imgExit;
	private BPUpdateReceiver m_cUpdateReceiver;

	/**
	 * Holds the GPS prompt so that startMainUI can dismiss it before this activity finishes.
	 */
	private Dialog dialog;
	/**
	 * Binding input dialog from the login-error flow; it is dismissed only after the IMSI binding
	 * returns "1".
	 */
	private Dialog inputDialog;

	public WebView webView;

	// 为了多点触控
	private static final int MAX_TOUCHPOINTS = 10;
	private float oldDist;
	private float oldarea;

	private boolean bMultiPoint = false;
	
	/**
	 * Passed to every LoginObject created by initWebView.
	 */
	public Handler handler = new Handler();
	
	

	/**
	 * Path setup must come before anything reads PublicTools.PATH_BPOWER, because the page URL,
	 * zipPath and the log folder are all built from it.
	 */
	@Override
	public void onCreate( Bundle cState )
	{
		super.onCreate( cState );

		addShortcut(); 
      setContentView( R.layout.client_login );

      
      // Stays empty if reflection fails, in which case the static paths keep whatever values they
      // already had.
      String EmmcPath = "" ;

    	try {
    		Class<?> clazz = Class.forName("android.os.SystemProperties");
    		Class<?> clazz1 = Class.forName("android.os.Environment");

    		Method methodState = clazz.getMethod("getInt", String.class, int.class);           

    		Class noParamTypes = null;
    		Method methodSD = clazz1.getDeclaredMethod("getInternalStorageDirectory", noParamTypes);                   
    		
    		// Reads persist.sys.emmcsdcard.enabled with a default of 0. A value of 0 picks the
    		// hidden internal storage directory and sets SDcarFlag; any other value picks the
    		// external storage directory.
    		int result = (Integer) methodState.invoke(null, "persist.sys.emmcsdcard.enabled", 0);
			
    		if(result==0){
    			Environment.getExternalStorageDirectory().toString() ;               
    			EmmcPath = methodSD.invoke(null).toString() ;
    			PublicTools.SDcarFlag = true;
    		}else{
    			System.out.println("result is 1");
    			methodSD.invoke(null).toString() ;
    			EmmcPath = Environment.getExternalStorageDirectory().toString() ;               
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	
    	// Every dependent path gets the same "<root>/bpowergkt/" prefix so that the logger, the
    	// kernel and the config file all share one folder.
    	if( !"".equals(EmmcPath) ){
    		PublicTools.EmmcPath = EmmcPath ;
    		PublicTools.PATH_BPOWER = EmmcPath +"/"+"bpowergkt/";
        	ClientKernel.PATH_BPOWER = EmmcPath +"/"+"bpowergkt/";
        	BPowerAndroidLogger.PATH_BPOWER = EmmcPath +"/"+"bpowergkt/";
        	ClientConst.BPOWER_CONFIG  = EmmcPath +"/"+"bpowergkt/bpower.xml";
    	}
    	
    	if(PublicTools.isDebug){
    		PublicTools.INNER_BPOWER  = PublicTools.PATH_BPOWER;
    	}else{
    		PublicTools.INNER_BPOWER  = "/android_asset/";
    	}
    	
    	
    	String s = PublicTools.INNER_BPOWER+"html/login.html";

    	// Recomputed here because the field initializer ran at construction time, before
    	// PATH_BPOWER was replaced above.
    	zipPath = PublicTools.PATH_BPOWER+"html.zip" ;

		ClientConst.logMsg( "ClientLoginActivity.onCreate" );
		
		webView = (WebView) findViewById(R.id.homeWebView);

		// Below API 14 the WebView is hidden and only a toast is shown, so no login page is
		// loaded.
		if (Build.VERSION.SDK_INT < 14) 
		{
			webView.setVisibility(View.GONE);
			PublicTools.displayLongToast("Android版本过低，无法使用新版管控通");
		} else {
			// 判断gps是否开启 如果没有开启 提示用户开启
			if (!PublicTools.isGpsOpen(this)) {
				try {
					dialog = PublicTools.showWebDialog(this, "信息"
							, "不能自动启用GPS, 按确定后将弹出\"位置设置\"对话框. \n\n请勾选\"使用GPS卫星\"然后按返回按钮,否则无法登录."
							, new PublicTools.DialogAsk() {

						@Override
						public boolean confirm() {
							PublicTools.openGps(ClientLoginActivity.this);
							
							
							initWebView();
							
							// Deletes old logs and creates the data folder off the UI thread.
							// mkdir creates only the last level, so the storage root must already
							// exist.
							new Thread(new Runnable(){
								public void run(){
									try{
										LogUtil.delFile() ;
										File BPowerFolder = new File(PublicTools.PATH_BPOWER);
										if(!BPowerFolder.exists()){
											BPowerFolder.mkdir() ;
										}

									}catch(Exception e){
										LogUtil.d(getClass().getSimpleName(),e.toString()) ;
									}
								}
							}).start() ;

							return true;
						}

						@Override
						public boolean cancel() {
							
							initWebView();
							
							new Thread(new Runnable(){
								public void run(){
									try{
										LogUtil.delFile() ;
										File BPowerFolder = new File(PublicTools.PATH_BPOWER);
										if(!BPowerFolder.exists()){
											BPowerFolder.mkdir() ;
										}
									}catch(Exception e){
										LogUtil.d(getClass().getSimpleName(),e.toString()) ;
									}
								}
							}).start() ;
							

							return false;
						}

					}, R.drawable.dialog_tip);

				} catch (Exception e) {
					PublicTools.displayLongToast_center("打开GPS异常，请手动打开GPS");
				}
			}
		}

		
		
		

	}

	/**
	 * Reinitialises ClientConst and reloads the page every time the activity comes to the front,
	 * so initKernel also runs again on each resume.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		
		String s = PublicTools.INNER_BPOWER+"html/login.html";
		
		
		if (Build.VERSION.SDK_INT < 14) 
		{
			webView.setVisibility(View.GONE);
			PublicTools.displayLongToast("Android版本过低，无法使用新版管控通");
		} else {
			
			
			System.out.println("initWebView");
			ClientConst.init();
			initWebView();
		}
		
	}

	/**
	 * Enables JavaScript and DOM storage before loading, because login.html calls back into Java
	 * through the bridge registered here.
	 */
	public void initWebView()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Makes the @JavascriptInterface methods of LoginObject callable from the page as
		// window.loginObject.
		webView.addJavascriptInterface(new LoginObject(this,handler), "loginObject");

		webView.setWebChromeClient(new WebChromeClient( ) 
		{   

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}



		} );


		// Returning true consumes the long press, so the WebView's default long-press handling
		// such as text selection does not start.
		webView.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override  
			public boolean onLongClick(View v) 
			{

				return true;
			}

		});
		
		
		
		

		webView.loadUrl("file://"+PublicTools.INNER_BPOWER+"html/login.html");
		// GBK is used as the default encoding for pages that declare no charset.
		webView.getSettings().setDefaultTextEncodingName("gbk"); 

		// The kernel is prepared on every page load, so webviewLogin may find it still null right
		// after start-up.
		initKernel();

	}

	/**
	 * If a kernel already exists and a login user is recorded, jumps straight to the main screen
	 * with flag 1. Otherwise it hands the application context and this activity to the kernel. In
	 * both cases it then starts the kernel either as a service (mode "1") or in-process.
	 */
	public void initKernel(){



		if( ClientKernel.getKernel() != null )
		{
			ClientConst.logMsg( "ClientLoginActivity.onCreate: kernel not null" );

			// 已登录了, 跳主界面
			if( Delphi.Length( BPowerSystemParameters.getLoginUser() ) > 0 )
			{
				ClientConst.logMsg( "ClientLoginActivity.onCreate: user already login=" + BPowerSystemParameters.getLoginUser() );
				startMainUI(1);
			}
		}
		//ClientKernel 未初始化的处理
		else
		{
			ClientConst.init();
			PublicTools.setAppContext( getApplicationContext() );
			ClientKernel.setAppContext( getApplicationContext() );
			ClientKernel.setMainActivity( this );
		}

		// 按启动模式启动内核服务或直接初始化内核
		if("1".equals(ClientConst.getKernelStartMode())){
			startService( new Intent( "welnonor.com.gktapp.ClientKernelService" ).setPackage( getPackageName() ) );
		}else{
			ClientKernel.init();
		}


	}

	/**
	 * Undoes the regNotify made in webviewLogin and the receiver registered by autoUpdate, if
	 * either happened.
	 */
	@Override
	public void onDestroy()
	{
		ClientConst.logMsg( "ClientLoginActivity.onDestroy" );

		if( ClientKernel.getKernel() != null )
			ClientKernel.getKernel().unregNotify( this );
		if( m_cUpdateReceiver != null )
			m_cUpdateReceiver.unregister( this );

		super.onDestroy( );





	}


	/**
	 * Builds a launcher shortcut intent and returns it as this activity's result.
	 */
	private void addShortcut(){  
		/* 
		 * 动态在桌面上创建快捷方式 
		 */ 
		Intent shortcut = new Intent();  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "发送邮件");  
		Intent intent_shortcut = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:xxx@xxx.com"));  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent_shortcut);  
		setResult(RESULT_OK, shortcut);  
		
		
		
	}  

	/**
	 * nFlags is forwarded as the "flags" extra: 1 when a login was already present, 0 after a
	 * fresh kernel login. With a kernel present, the clock check below must pass before navigation
	 * happens.
	 */
	private void startMainUI(int nFlags)
	{
		
		if(ClientKernel.getKernel() != null)
		{
			
			String stime = PublicTools.getServerTime() ;

			Date sTime = null ;
			// The server time must match this minute-level pattern. A parse failure leaves sTime
			// null, which is reported below and blocks login.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				sTime = sdf.parse(stime) ;
			} catch (ParseException e) {
				e.printStackTrace();
			}


			Date mobileTime = new Date() ;
			String sMobileTime = sdf.format(mobileTime) ;

			if( sTime == null )
			{
				BPowerAndroidMsgBox cBox = new BPowerAndroidMsgBox(this, 
						String.format("系统时间错误，无法获取系统时间\n\n技术支持热线: %s", PublicTools.THIS_APP_HOTLINE)
						, "登录错误", 16, 0, 
						new BPowerMsgBoxResult() {

					@Override
					public boolean onMsgBoxResult(int nID, int nResult)
					{
						return false;
					}

				});
				cBox.show();
				return ;

			}


			// Positive when the phone is ahead of the server, negative when it is behind; only the
			// size is compared below.
			long timeLong = (mobileTime.getTime()-sTime.getTime());

			String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.登录时间差") ;

			// The default allowed drift is 15 minutes. The user property "全局参数.登录时间差" overrides
			// it, and a non-numeric value silently keeps 15.
			int timeBtwSysAndMob = 15 ;
			if( svalue == null )
			{
				timeBtwSysAndMob = 15 ;
			}
			else
			{
				try
				{
					timeBtwSysAndMob = Integer.valueOf(svalue) ;
				}
				catch( Exception exp )
				{
					;// 无所谓
				}
			}


			// Integer division truncates: a drift of 15 min 59 s gives 15 and passes with the
			// default, while 16 min gives 16 and is rejected. For example, server 10:20 and phone
			// 10:40 gives 20, so login is refused.
			if( Math.abs( timeLong ) / 60 / 1000 > timeBtwSysAndMob )
			{
				BPowerAndroidMsgBox cBox = new BPowerAndroidMsgBox(this, 
						String.format("手机时间错误，系统时间目前是%s，目前手机时间是%s，请修改手机时间\n\n技术支持热线: %s", stime, sMobileTime, PublicTools.THIS_APP_HOTLINE)
						, "登录错误", 16, 0, 
						new BPowerMsgBoxResult() {

					@Override
					public boolean onMsgBoxResult(int nID, int nResult)
					{
						// 再登出,看情况是否要取消注册Notify

						m_cKernel = ClientKernel.getKernel();
						if( m_cKernel == null )
						{
							finish();
						}

						stopService( new Intent( "welnonor.com.gktapp.ClientKernelService" ).setPackage( getPackageName() ) );

						ClientKernel.disconnectServer(3);

						PublicTools.displayToast( "退出系统" );
						ClientKernel.finish();
						ClientLoginActivity.this.finish();
						
						ClientKernel.getKernel().getMobile().halt(1);

						return true;
					}

				});
				cBox.show();

				return ;


			}


		}
		
		
		//关闭弹出的对话框
		if(dialog != null){
			dialog.dismiss();
		}
		
		
		
		Intent cIntent = new Intent();
		cIntent.setClass( this, ClientMainActivity.class );
		cIntent.putExtra( "flags", nFlags );

		startActivity( cIntent );
		finish();
	}

	/**
	 * Creates dir if needed, then streams the asset fileName into dir/fileName in 1 KB chunks. A
	 * directory that cannot be created is only logged, and the open then fails with an IOException
	 * that is printed.
	 */
	private void CopyAssets(String dir, String fileName){ 
        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()){

            if (!mWorkingPath.mkdirs())
            { 
                Log.e("--CopyAssets--", "cannot create directory.");
            } 
        } 
        try 
        { 
            InputStream in = this.getResources().getAssets().open(fileName); // 从assets目录下复制 
            System.err.println("");
            File outFile = new File(mWorkingPath, fileName); 

            OutputStream out = new FileOutputStream(outFile); 

            // transfer bytes from the inputfile to the outputfile
            int size = 0; 
            byte[] buffer = new byte[1024]; 
            while((size = in.read(buffer))>0)
            { 
                out.write(buffer, 0, size);
            } 
            in.close(); 
            out.close(); 
        }
        catch (IOException e)
        { 
            e.printStackTrace(); 
        }
    }
	
	/**
	 * Returns true at once when the property is 0, meaning internal storage is in use. Otherwise,
	 * or if reflection throws, the result depends on whether external storage is mounted.
	 */
	public static boolean isSdPresent()
    {
    	
    	String sdcPath = "";
    	
    	try {
    		Class<?> clazz = Class.forName("android.os.SystemProperties");
    		Class<?> clazz1 = Class.forName("android.os.Environment");

    		Method methodState = clazz.getMethod("getInt", String.class, int.class);           

    		Class noParamTypes = null;
    		Method methodSD = clazz1.getDeclaredMethod("getInternalStorageDirectory", noParamTypes);                   
    		
    		int result = (Integer) methodState.invoke(null, "persist.sys.emmcsdcard.enabled", 0);
    		
    		
    		if(result==0){
    			sdcPath = Environment.getExternalStorageDirectory().toString() ;               
    			sdcPath = methodSD.invoke(null).toString() ;
    			return true;
    		}else{
    			methodSD.invoke(null).toString() ;
    			sdcPath = Environment.getExternalStorageDirectory().toString() ;  
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	
    	
           return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ; 

    }

	BPowerAndroidMsgBox autoUpdateMsgBox ;
	
	ProgressDialog progressDialog ;
    int mCount = 0 ;
    boolean isZip = true ;
    /**
     * These initializers use PATH_BPOWER as it is when the activity is constructed; onCreate later
     * recomputes zipPath.
     */
    String zipPath = PublicTools.PATH_BPOWER+"html.zip" ;
    String autoPath = PublicTools.PATH_BPOWER+"autoUpdate.zip" ;
    /**
     * msg.what carries a progress percentage. A value of 100 or more closes the progress dialog,
     * reloads the page and deletes both zip files; -1 shows a retry toast. progressDialog must
     * already exist, since every message updates it.
     */
    final Handler mhandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	if (msg.what >= 100) {
        		progressDialog.dismiss();
        		initWebView();
        		File zipfile = new File(zipPath);
        		File autofile = new File(autoPath);

        		if(zipfile.exists()){
        			zipfile.delete();
        		}
        		if(autofile.exists()){
        			autofile.delete();
        		}
        	}else if(msg.what == -1){
        		Toast.makeText(ClientLoginActivity.this, "加压html.zip失败，正在重新解压，请稍后！", Toast.LENGTH_LONG).show();
        	}
            progressDialog.setProgress(msg.what);
            super.handleMessage(msg);  
        }  
    };
    

    /**
     * Starts the kernel update, then registers BPUpdateReceiver; onDestroy unregisters it.
     */
    private void autoUpdate()
	{
		

		ClientKernel.autoUpdate() ;

		// 先注册接收器

		m_cUpdateReceiver = new BPUpdateReceiver();
		m_cUpdateReceiver.register( this );

	}

    
    /**
     * Returns true only when params.json cannot be loaded. With no network it shows the settings
     * dialog and returns false, and a started token login returns false before its callback runs.
     */
    private boolean login(){
    	
		boolean flag = false ;
    	
    	//判断手机网络状态
    	if( !NetUtil.checkNetWork(this) ){
	    	NetUtil.showNetSettingDialog(this);
    	
    	}else{
    		if(AccountTools.getInstance().loadParams(this)){
    			Params own = AccountTools.getInstance().getOwnParams();
    			AccountTools.getInstance().loginForToken(ClientLoginActivity.this, own.getWebServiceUser(), own.getWebServicePassword(),
    	    			new AccountTools.AccountCallBack() {
    	    				@Override
    	    				public void loginCallBack(String[] resultArr) { 
    	    					// A null result means the request timed out. Code "0" continues to
    	    					// the kernel login, codes "1" to "4" each show their own toast,
    	    					// and any other code shows nothing.
    	    					if(resultArr==null){
    	    						PublicTools.displayToast(ClientLoginActivity.this,"连接超时,服务验证失败,请重试.");
    	    					}else if("0".equals(resultArr[0])){
    	    						bpowerLogin() ;
    	    					}else if("1".equals(resultArr[0])){
    	    						PublicTools.displayToast(ClientLoginActivity.this,"服务登录,参数错误.");
    	    					}else 	if("2".equals(resultArr[0])){
    	    						PublicTools.displayToast(ClientLoginActivity.this,"服务登录,验证失败");
    	    					}else 	if("3".equals(resultArr[0])){
    	    						PublicTools.displayToast(ClientLoginActivity.this,"服务登录,其它错误.");
    	    					}else if("4".equals(resultArr[0])){
    	    						PublicTools.displayToast(ClientLoginActivity.this,"服务登录,接口内部异常.");
    	    					}
    	    				}
    	    			}, true);
    			
    		}else{
    			PublicTools.displayToast(this, "params.json参数获取失败！");
    			flag = true ;
    		}
    		
    	
    	}
    	
    	
    	return flag ;
    }
    /**
     * 管控通登录
     */
    private boolean bpowerLogin(){
    	boolean flag = false ;
    	//获取手机IMSI号码
        String sIMSI = ClientConst.getLoginIMSI() ;
        if( sIMSI == null || sIMSI.equals("") )
        {
        	BPowerAndroidMsgBox cBox = new BPowerAndroidMsgBox(ClientLoginActivity.this, 
            		String.format("您可能没有插入SIM卡，请正确插入，再重试.\n\n技术支持热线: %s", PublicTools.THIS_APP_HOTLINE)
            		, "登录错误", 16, 0, null);
    		cBox.show();
    		
    		return true;
        }
        
        boolean canWriteBpower = isSdPresent() ;
        if( !canWriteBpower )
		{
			String sdState = Environment.getExternalStorageState() ;
        	BPowerAndroidMsgBox cBox = new BPowerAndroidMsgBox(ClientLoginActivity.this, 
            		String.format("您可能没有插入SD卡，请正确插入(状态：%s)，再重试.\n\n技术支持热线: %s", sdState, PublicTools.THIS_APP_HOTLINE)
            		, "登录错误", 16, 0, null);
    		cBox.show();
    		
    		return true;
		}
		
		String sHost = ClientConst.getConnectHost() ;
		if( sHost == null || sHost.equals("") )
    	{
    		BPowerAndroidMsgBox cBox = new BPowerAndroidMsgBox(ClientLoginActivity.this, 
            		String.format("配置文件损坏，按确定启动更新程序，重新下载安装.\n\n技术支持热线: %s", PublicTools.THIS_APP_HOTLINE)
            		, "登录错误", 16, 0, 
					new BPowerMsgBoxResult() {
	
						@Override
						public boolean onMsgBoxResult(int nID, int nResult)
						{
							// A missing host is treated as a damaged config, so acknowledging the
							// box starts the updater.
							autoUpdate();
							
							return true;
						}
	
					});
    		cBox.show();
    		
    		return true; 
	            		
    	}
		
		
		try
		{
			ClientKernel.connectServer();
			if("1".equalsIgnoreCase(ClientConst.getLoginMode())){
			}
			ClientKernel.getKernel().login( 1,0,"",
					"",genLoginExt(),32, m_cExec );
		}
		catch( Exception exp )
        {
			// Both the connection and the login call share this handler, so either failure appears
			// in a dialog with the exception text.
			PublicTools.showWebDialog(this, "出错了", exp.toString(), true, R.drawable.dialog_wrong);
        }
		
		return flag ;
    }
    
    
    /**
     * 清除bpower.xml以外的xml配置文件
     */
    private void delXmlConfig(){
    	// Deletes every file whose name contains ".xml" but not "bpower.xml": "user.xml" and
    	// "a.xml.bak" are removed, while "bpower.xml" is kept.
    	File file = new File(PublicTools.PATH_BPOWER);
		if(file.exists()){
			File[] files = file.listFiles();
			for(int i = 0;i<files.length;i++){
				File f = files[i];
				if(!f.getName().contains("bpower.xml") && f.getName().contains(".xml") ){
					f.delete();
				}
			}
		}
    }

	/**
	 * Produces semicolon-separated key=value pairs sent with the login, for example
	 * "IMSI=<imsi>;ClientVer=<app version>;OS=Android;型号=<model>;OSVer=<release>".
	 */
	private String genLoginExt()
	{
		String sAndroidVer = ClientKernel.getKernel().getUserPropertyStr( "全局参数.安卓版客户端版本" );
		
		String appVersion = SystemUtils.getAppVersion(this);
		String s = String.format( "IMSI=%s;ClientVer=%s;OS=Android;型号=%s;OSVer=%s", 
				ClientConst.getLoginIMSI(), 
				appVersion,
                Build.MODEL, Build.VERSION.RELEASE );
		return s;
		
	}

	/**
	 * Shows a progress dialog tied to the executor for as long as the remote call runs.
	 */
	@Override
	public void onREBegin( BPowerRemoteExecutor cExec, int nID )
	{
		BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg( this, cExec, "登录中",
              "连接服务器登录中……", true, cExec.getShowProgress(), dialogParams );
        cProgDlg.show();
	}

	/**
	 * Only request ID 1 is handled. On success startMainUI(0) runs the clock check, and
	 * super.onREDone runs unless IsNewFunTips returns true.
	 */
	@Override
	public void onREDone( BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult )
	{
		switch( nID )
		{
		case 1:
			//登录成功后判断是否提示信息
			if(IsNewFunTips()){
				return ;
			}
			
			startMainUI(0);	
			
			break;
		}

		super.onREDone( cExec, nID, cResult );
	}

	/**
	 * For request ID 1, any code other than 3 shows a dialog. "EHOSTUNREACH" gets a network hint,
	 * and the unbound-user error opens the binding flow. Whatever the code, the server is then
	 * disconnected, and the update check runs.
	 */
	@Override
	public void onREError( BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError )
	{
		switch( nID )
		{
		case 1:
			
				// 通过上次调用的结果, 看是版本错误呢, 还是其它错误
				String sIMSI = ClientConst.getLoginIMSI() ;

				if( nCode != 3 )
				{
					String content ;
					
					if(sError.contains("EHOSTUNREACH")){
						content = String.format("登录号: %s\n服务器: %s\n信息:超时或网络信号问题, 建议稍后再试.\n\n技术支持热线: %s", 
			            		sIMSI, ClientKernel.getKernel().getSysParams().getConnectHost(), BPowerSystemParameters.THIS_APP_HOTLINE) ;
						
					}else{
						 content = String.format("登录号: %s\n服务器: %s\n信息: %s\n\n如为超时或网络信号问题, 建议稍后再试.\n\n技术支持热线: %s", 
			            		sIMSI, ClientKernel.getKernel().getSysParams().getConnectHost(), sError, PublicTools.THIS_APP_HOTLINE) ;
					}

					//服务器返回无此用户登录码错误时
					
					if(sError.contains("无此用户或登录密码不正确")){
						
						PublicTools.showWebTipDialog(this, "登录错误！",
								"系统检测到你的手机仍未绑定对应用户,点击确定进行绑定登录!", new PublicTools.DialogAsk(){
							
							@Override
							public boolean confirm(){
								
								inputDialog = PublicTools.showInputDialog(ClientLoginActivity.this, "管控通",
										new PublicTools.DialogInputCallBack(){
								
										@Override
										public void confirm(String content) {
											try {
												// The input dialog returns JSON with userName and
												// phoneNum. A JSONException is only printed and
												// leaves the input dialog open.
												JSONObject resultJson = new JSONObject(content) ;
												final String userName = resultJson.getString("userName") ;
												final String phoneNum = resultJson.getString("phoneNum") ;
												
												String imsi = ClientConst.getLoginIMSI() ;
												
												// The IMSI must start with "460"; any other value
												// stops with a toast before any network call.
												Pattern pattern = Pattern.compile("^460.*") ;
												if(!pattern.matcher(imsi).matches()){
													PublicTools.displayToast(ClientLoginActivity.this, "imsi号码不合法:"+imsi);
												}else{

													// The binding request runs on a background thread.
													// The UI progress dialog opens before it and closes
													// after it.
													new AsyncTask<String, Void, String>(){

														public CProgressDialog dialog_login;
														
														@Override
														protected void onPreExecute() {
															dialog_login = PublicTools.showProgress(ClientLoginActivity.this
																	,"登录中...", "登录中.....",new PublicTools.DialogProgress(){

																		@Override
																		public void cancel() {
																			dialog_login.dismiss() ;
																		}
																});
															super.onPreExecute();
														}
														
														@Override
														protected String doInBackground(String... params) {
															
															String result = AccountTools.getInstance().loginByUserName(ClientLoginActivity.this, userName, phoneNum, ClientConst.getLoginIMSI()) ;
															
															
															return result;
														}
														@Override
														protected void onPostExecute(String result) {
															
															dialog_login.dismiss();
															// "1" means binding succeeded, so the input dialog
															// is closed and the kernel login is retried. "2"
															// means the name or phone did not match, and any
															// other value is reported as an IMSI update failure.
															if("1".equals(result)){
																inputDialog.dismiss();
																if("1".equalsIgnoreCase(ClientConst.getLoginMode())){
																}
																ClientKernel.getKernel().login( 1,0,"",
																		"",genLoginExt(),32, m_cExec );
															}else if("2".equals(result)){
																PublicTools.displayToast(ClientLoginActivity.this, "用户名或手机号不正确,请重新输入!");
															}else{
																PublicTools.displayToast(ClientLoginActivity.this, "更新imsi号异常,登录失败！");
															}

															super.onPostExecute(result);
														}
														
														
														
													}.execute(new String[]{userName,phoneNum});
													
													
												}
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
								}) ;
									
								
								return false;
							}
							
							@Override
							public boolean cancel(){
								
								return false;
							}
							
						}, R.drawable.dialog_tip);
						
					}else{
						
						PublicTools.showWebDialog(this, "登录错误", content, false, R.drawable.dialog_wrong);
					}
					
				}
				
				ClientKernel.disconnectServer(3) ;
				
				// 如果登录返回码为0x9004, 则要进行更新
				if( ClientKernel.getKernel().getLastResultValue() == 36868 )
				{
					ClientKernel.autoUpdate();
				}

			break;
		}

		super.onREError( cExec, nID, nCode, sError );
	}
	 /**
     * 
     * @return 判断登录完成后是否需要启动时显示
     */
    public boolean IsNewFunTips(){
    	boolean result = false ;
    	getSharedPreferences("bpower.mobile.client", MODE_PRIVATE);
		return result ;
    }

	@Override
	public void onConnectChanged( int nConnectLevel )
	{

	}

	/**
	 * Passes the packet to m_cOnNotify, so processing happens on the thread that owns that handler
	 * instead of the caller's thread.
	 */
	@Override
	public int onPacketArrival( BPowerPacket cPkt, int nFlags )
	{
		Message cMsg = Message.obtain();
        cMsg.what = MSG_PACKET;
        cMsg.arg1 = nFlags;
        cMsg.obj = cPkt;
        m_cOnNotify.sendMessage( cMsg );
		return 2;
	}

	@Override
	public int getNotifyBits()
	{
		return 4;
	}

	@Override
	public void onMessage( int nCode, String sMsg, int nMsgLevel )
	{
		// 本消息, 不关注

	}

	/**
	 * For command 524288 with function "MessageBox", copies the caption and text into static
	 * fields of ClientMainActivity for later display. A missing item leaves an empty string, and
	 * other packets are passed on unchanged.
	 */
	private class KernelNotifyHandler extends Handler
	{
		public KernelNotifyHandler()
		{

		}
		public void handleMessage( Message msg)
		{

			switch( msg.what )
			{
			case MSG_PACKET:
				BPowerPacket cPkt = (BPowerPacket)msg.obj;
				// 判断是否是弹消息的
				if( 524288 == cPkt.getCommand() )
				{
					String sFunc = cPkt.getFuncName();
					
					if("MessageBox".equalsIgnoreCase(sFunc)){
						
						
						String sTitle = "";
						String sMsg = "";
						
						BPowerPacketItemStringBase cItem = cPkt.getStringItem( "caption" );
						if( cItem != null )
							sTitle = cItem.getValue();

						cItem = cPkt.getStringItem( "text" );
						if( cItem != null )
							sMsg = cItem.getValue();
						
						ClientMainActivity.MsgToShow = sMsg ;
						ClientMainActivity.TitleToShow = sTitle ;
						
						
					}
					
					
				}
			}

			super.handleMessage( msg );
		}
	}
	/**
	 * Created during construction, so it is bound to the activity's main looper.
	 */
	private KernelNotifyHandler m_cOnNotify = new KernelNotifyHandler();
	

	
	public class LoginObject{
		 private Handler handler = null ;
		   Activity activity ;
		   private WebView webView = null;
		   public LoginObject(Activity htmlActivity , Handler handler){
			   this.activity = htmlActivity ;
			   webView = (WebView)  htmlActivity.findViewById(R.id.homeWebView);
			   this.handler = handler ;
			   
		   }
		   
		   public LoginObject(ClientMainActivity htmlActivity, Handler handler) {
			   this.activity = htmlActivity ;
			   webView = (WebView)  htmlActivity.findViewById(R.id.homeWebView);
			   this.handler = handler ;
		   }

		/**
		 * WebView invokes bridge methods on its own background thread, not the UI thread.
		 * Registers this activity for kernel notifications, makes sure m_cExec exists because the
		 * kernel login is handed that executor, and logs in only when GPS is on.
		 */
		@JavascriptInterface
		public void webviewLogin(){
			m_cKernel = ClientKernel.getKernel() ;
			if( m_cKernel == null )
			{
				PublicTools.displayToast("正在初始化，请稍后再试！");
			}
			else
			{
				m_cKernel.regNotify(ClientLoginActivity.this);
				if(m_cExec == null){
					onPostCreate(null);
				}
				
				if(!PublicTools.isGpsOpen(ClientLoginActivity.this)){
					dialog = PublicTools.showWebDialog(ClientLoginActivity.this, "信息"
							, "不能自动启用GPS, 按确定后将弹出\"位置设置\"对话框. \n\n请勾选\"使用GPS卫星\"然后按返回按钮,否则无法登录."
							, new PublicTools.DialogAsk() {

						@Override
						public boolean confirm() {
							PublicTools.openGps(ClientLoginActivity.this);
							return true ;
						}

						@Override
						public boolean cancel() {
							return false;
						}

					}, R.drawable.dialog_tip);
				
				}else{
					login();
				}
			}
			
		}

		/**
		 * Asks for confirmation first; confirm runs reset and toasts the outcome.
		 */
		@JavascriptInterface
		public void webviewReset(){
			PublicTools.showWebDialog(ClientLoginActivity.this, "警告!", "重置系统将导致应用数据全部丢失,确定要重置系统吗？", new PublicTools.DialogAsk() {
				
				@Override
				public boolean confirm() {
					boolean result = reset()  ;
					if(result){
						PublicTools.displayToast(ClientLoginActivity.this,"重置成功！");
					}else{
						PublicTools.displayToast(ClientLoginActivity.this,"重置过程中发生错误,请手动删除sd卡里的bpowergkt文件夹！");
					}
					return false;
				}
				
				@Override
				public boolean cancel() {
					return false;
				}
			}, R.drawable.dialog_ask);
		}
		
		
		/**
		 * 重置系统 删除数据目录并清空共享配置
		 * @return 两步都成功时为true
		 */
		public boolean reset(){

			// Preferences are cleared only after the data folder was deleted, so a failed folder
			// delete leaves the preferences untouched.
			boolean flag = false ;
			if(PublicTools.delFolder(PublicTools.PATH_BPOWER)){
				if(SharePrefUtil.clear(ClientLoginActivity.this)){
					flag = true ;
				}
			}
			
			return flag ;
		}
		
		
	}
	
	
	
}
