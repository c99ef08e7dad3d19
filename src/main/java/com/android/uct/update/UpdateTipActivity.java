/*
 * Offers an in-app update: it reads the pending update's details from the "update_info"
 * preferences, shows them in a layout built in code, and downloads over FTP once the user presses
 * Start. Pressing Start runs UpdateCfgRunnable, which fetches the config ini. The handler then
 * reads the config's version id and MD5 and starts UpdateRunnable, which downloads the APK,
 * resuming a partial file when allowed. Both threads report only through updateHandler, so all
 * view changes happen on the main thread. On a verified file the handler broadcasts an exit
 * request, schedules the installer about six seconds later through AlarmManager, and finishes the
 * activity.
 */
package com.android.uct.update;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uct.util.SystemModifyUtils;
import com.android.uct.util.UctIniFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

public abstract class UpdateTipActivity extends Activity {
    /**
     * FTP path of the update, read from preferences. Both the config and the APK downloads use it,
     * and its parent directory name is shown as the new version.
     */
    private String ftpPath="";
    private String softName="软件升级";
    private String desc="";
    /**
     * FTP path of the last APK that finished downloading. When it equals ftpPath and the local
     * size matches, the download is skipped.
     */
    private String downFileFtpPath="";
    private int updateType=0;
    private String versionId="";
    /**
     * Expected APK size in bytes; 0 means unknown. Any value above 0 is shown in the layout and is
     * also required by the skip check in UpdateRunnable.
     */
    private long fileSize=0;
 
    private TextView processText=null;
    /**
     * Message codes sent by the worker threads. Each one maps to a case in updateHandler, and any
     * unknown code finishes the activity.
     */
    private static final int DOWNLOAD_COMPLETE=30;
    private static final int DOWNLOAD_FAIL=31;
    private static final int DOWNLOAD_Process_Report=32;
    
    private static final int DOWNLOAD_CFG_Process_Report=39;
    private static final int DOWNLOAD_CFG_COMPLETE=40;
    private static final int DOWNLOAD_CFG_FAIL=41;
    
 
    private File updateDir=null;
       
    /**
     * Name of the current config file. Before each config download the old copy is renamed to
     * fileVersion_bk, so the handler can compare the two.
     */
    private String fileVersion="uctcfg.ini";
    private String fileVersion_bk="uctcfg1.ini";
    private String sSection="PTT";
    private String sKey="versionid";
    private String fileKey="uctmd5";
    /**
     * Expected MD5 of the APK, taken from the downloaded config. An empty value turns off
     * verification.
     */
    private String fileMd5="";
    /**
     * True only when the new config and the previous one share the same version id, and that id is
     * not "0". UpdateRunnable resumes an existing APK only while this is true.
     */
    private boolean checkFile=false;
    private Button okBtn;
    private Button cancelBtn;
    
    private File updateFile=null;
    private boolean isSaveOnSdCard=false;
    
    /**
     * Each thread field is non-null only while its thread runs. The thread clears it in its
     * finally block, locking on the activity.
     */
    private UpdateRunnable updateRunnable;
    private UpdateCfgRunnable updatecfgRunnable;
    
    
    /**
     * Created with no Looper argument while the activity is being built, so messages run on the
     * main thread and may touch views directly.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
               
                case DOWNLOAD_COMPLETE:
                {
                        
					String sMd5=FtpUtils.md5(updateFile);
					// Install goes ahead when no digest was given or the digest matches. With
					// fileMd5 "" the file is accepted whatever its contents; with a non-empty
					// value, any mismatch goes to the else branch.
					if((!fileMd5.isEmpty() && fileMd5.equals(sMd5))||fileMd5.isEmpty())
					{
						SystemModifyUtils.enableAppInstall(getBaseContext(), true);
						
						final Uri uri = Uri.fromFile(updateFile);
						final Intent installIntent = new Intent("android.intent.action.VIEW");
						installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
						
						try{
							// Sends the exit broadcast before installing. Any failure is logged
							// and ignored, so installation still proceeds.
							Intent it=new Intent(UpdateService.getExitAppBrocast(UpdateTipActivity.this));
							UpdateTipActivity.this.sendBroadcast(it);
						}catch(Throwable ex)
						{
							ex.printStackTrace();
						}
						
						SystemModifyUtils.enableAppInstall(UpdateTipActivity.this, true);
						
						// The installer is launched by an RTC alarm about 6000 ms later rather
						// than right away, so it fires after finish() below and after the exit
						// broadcast has been handled.
						PendingIntent updatePendingIntent = PendingIntent.getActivity(UpdateTipActivity.this, 0, installIntent, 0);
						AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+6000,updatePendingIntent);
						NotificationManager updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						updateNotificationManager.cancel(1001);
						finish();
					}
					else
					{
						 // The mismatched file is deleted so the next attempt starts from zero.
						 // Both buttons are re-enabled to allow a retry.
						 if(updateFile.exists())
			            	updateFile.delete();
			            processText.setText("下载文件和配置文件MD5不一致,点击更新版本。");
				       	 okBtn.setEnabled(true);
					     cancelBtn.setEnabled(true);
					}	
					break;	
                }
                case DOWNLOAD_FAIL:
                {
                    processText.setText("下载失败,点击开始更新版本。");
              	    okBtn.setEnabled(true);
              	    cancelBtn.setEnabled(true);
              	    break;
                }
                case DOWNLOAD_Process_Report:
                {
                    processText.setText("正在下载更新文件:   "+msg.arg1+"%");
                    break;
                }
             
                case DOWNLOAD_CFG_Process_Report:
                {
                    processText.setText("正在下载配置文件:   "+msg.arg1+"%");
                    break;
                }
                case DOWNLOAD_CFG_COMPLETE:
                {
                	// Reads the config that UpdateCfgRunnable just wrote, in updateDir, which is
                	// the same folder on both storage paths. If the file is missing, checkFile
                	// stays false and fileMd5 stays empty.
                	String sDown=updateDir+"/"+fileVersion;
             	    File fDown=new File(sDown);
             	    
             	    checkFile=false;
                	fileMd5="";
                	
                	if(fDown.exists())
                	{
                		
         				UctIniFile fileDown=new UctIniFile(fDown);
        				String sDownId=fileDown.get(sSection, sKey, "0").trim();
        				fileMd5=fileDown.get(sSection, fileKey, "").trim();
        				String sBk=updateDir+"/"+fileVersion_bk;
        				File fBk=new File(sBk);
        				if(fBk.exists())
                		{
        					UctIniFile fileBk=new UctIniFile(fBk);
            				String sBkId=fileBk.get(sSection, sKey, "0").trim();
            				// Example: the new config has versionid "12" and the backup also has
            				// "12", so the partial APK belongs to the same release and may be
            				// resumed. If the backup has "11", or both have the default "0",
            				// checkFile is false and the APK is recreated.
            				if(sDownId.equals(sBkId) && !sDownId.equals("0"))
            				{
            					checkFile=true;
            				}
            				else
            				{
            					checkFile=false;
            				}
                		}
						else
						{
							checkFile=false;
						}
        			    
                	}
                	
                	processText.setText("下载配置文件成功");
                	  // Starts the APK download only if none is running. The Start button stays
                	  // disabled until a failure message re-enables it.
                	  if(updateRunnable==null)
                      {
                          okBtn.setEnabled(false);
                  	      updateRunnable=new UpdateRunnable();
                          updateRunnable.start();
                      }
                	
					break;
                }
                case DOWNLOAD_CFG_FAIL:
                {
                  	   processText.setText("下载配置文件失败,点击开始更新");
                  	   okBtn.setEnabled(true);
                    	cancelBtn.setEnabled(true);
                  	   break;
                }

                default:
                    finish();
                    break;
            }
        }
    };

    protected abstract String getCurVersion();
    
    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, so the download threads keep
        // running.
        moveTaskToBack(false);
    }

    @Override
    protected void onDestroy() {
    	try{
	        // Disconnecting the FTP client closes the connection under a running transfer. The
	        // join then waits at most one second, and any error is only logged.
	        if(updateRunnable!=null)
	        {
	        	updateRunnable.ftpClient.disconnect();
	        	updateRunnable.join(1000);
	        	
	        }
    	}catch(Throwable ex)
    	{
    		ex.printStackTrace();
    	}
    	super.onDestroy();
    }
 
    private void readUpdateInfo()
    {
    	try{
	    	// Missing keys fall back to empty strings or 0. If reading throws, the field
	    	// initialisers stay in place.
	    	SharedPreferences  preferences = getSharedPreferences("update_info", MODE_PRIVATE);
	        ftpPath = preferences.getString("updateFtpPath","");
	        softName=preferences.getString("softName", "");
	        desc=preferences.getString("update_desc", "");
	        downFileFtpPath=preferences.getString("downfileftpPath", "");
	        updateType=preferences.getInt("updateType", 0);
	        fileSize=preferences.getLong("update_size", 0);
    	}catch(Throwable ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
   
        readUpdateInfo();
        setTitle(softName+"升级提示");
        
        // The null guards keep the string work below and in initLayout free of
        // NullPointerExceptions.
        desc=(desc==null)?"":desc;
        ftpPath=(ftpPath==null)?"":ftpPath;
        softName=(softName==null)?"":softName;
     
        versionId="";
        // Takes the path segment that holds the file. Example: "/soft/2.1.0/app.apk" gives posEnd
        // 11 and posStart 5, so versionId is "2.1.0". A path like "/a/b" leaves posStart at 0,
        // which is not above 0, so versionId stays empty.
        int posEnd=ftpPath.lastIndexOf('/');
        if(posEnd>0)
        {
        	int posStart=ftpPath.lastIndexOf('/',posEnd-1);
        	if(posStart>0)
        	{
        		versionId=ftpPath.substring(posStart+1, posEnd);
        	}
        }
      
        String packageName = this.getPackageName(); 
        // With external storage mounted, the APK goes to the xiguUpdate folder there. Otherwise it
        // goes to the app's private files folder, and updateDir becomes that folder, so the config
        // paths still line up.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        	updateDir = new File(Environment.getExternalStorageDirectory(),"xiguUpdate");
        	updateFile = new File(updateDir.getPath(),packageName+".apk");	 
            isSaveOnSdCard = true;
        }else{	
        	updateFile = getFileStreamPath(packageName+".apk");
        	updateDir = updateFile.getParentFile();
            isSaveOnSdCard = false;
        }
        initLayout();
   
        
    }

    /**
     * Builds the whole screen in code, top to bottom: version lines, optional size, progress text,
     * divider, description, then the button row. processText, okBtn and cancelBtn must exist
     * before any handler message arrives.
     */
    private void initLayout() 
    {
        LinearLayout mainLayout=new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setMinimumWidth(240);
        mainLayout.setMinimumHeight(260);
        mainLayout.setPadding(10, 10, 10, 10);
        {
            TextView  currentView=new TextView(this);
            currentView.setText("当前版本:"+getCurVersion());
            mainLayout.addView(currentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
           
   
            TextView  updateView=new TextView(this);
            updateView.setText("升级版本:"+versionId);
            mainLayout.addView(updateView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)); 
            
            // Size uses integer division, so 1,536,000 bytes shows as "1500KB". The line is
            // omitted when the size is unknown (0).
            if(fileSize>0)
            {
	             TextView sizeView=new TextView(this);
	             sizeView.setText("大小:"+fileSize/1024+"KB");
	            mainLayout.addView(sizeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            }
	          
            processText=new TextView(this);
            processText.setText("");
            mainLayout.addView(processText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            
            View   spliView=new View(this);
            spliView.setBackgroundResource(android.R.color.white);
            mainLayout.addView(spliView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1));
      

	        TextView  descTipView=new TextView(this);
	        descTipView.setText("更新说明:");
            mainLayout.addView(descTipView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	                
            
            TextView descView=new TextView(this);
            descView.setText(desc);
            descView.setMinHeight(50);
            mainLayout.addView(descView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
            
            LinearLayout btnLayout=new LinearLayout(this);
            LinearLayout.LayoutParams tmpParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tmpParams.gravity=Gravity.CENTER_HORIZONTAL;
            // On these models the buttons are placed on top.
            if(Build.MODEL.equalsIgnoreCase("JZX-W19") || Build.MODEL.equalsIgnoreCase("telacom72_wet_jb3"))
            {
        	mainLayout.addView(btnLayout,0, tmpParams);
            }
            else
            {
            mainLayout.addView(btnLayout, tmpParams); 
            }
            
            // add buttons...
            okBtn=new Button(this);
            okBtn.setMinimumWidth(80);
            okBtn.setText("开始");
            
            LinearLayout.LayoutParams tmpParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tmpParams1.gravity=Gravity.CENTER_HORIZONTAL;
            btnLayout.addView(okBtn, tmpParams1);
            
            cancelBtn=new Button(this);
            cancelBtn.setText("取消");
            cancelBtn.setMinimumWidth(80);
            tmpParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tmpParams.leftMargin=20;
            btnLayout.addView(cancelBtn, tmpParams);
            
            okBtn.setSoundEffectsEnabled(false);
            cancelBtn.setSoundEffectsEnabled(false);
            okBtn.setOnClickListener(new OnClickListener() 
	            {

					@Override
					public void onClick(View v) {
							// Does nothing while either thread is alive, which prevents two
							// overlapping downloads. Disabling the button gives immediate
							// feedback.
							if(updateRunnable==null && updatecfgRunnable==null)
		                    {
		                        okBtn.setEnabled(false);
		                	    updatecfgRunnable = new UpdateCfgRunnable();
		                	    updatecfgRunnable.start();
		                    }
						
					}

            	});
            cancelBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
                    // Cancelling removes notification 1001, the same id the install path clears,
                    // and closes the screen.
                    NotificationManager updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    updateNotificationManager.cancel(1001);
					finish();
				}
            	
            });
		
        }
        ViewGroup.LayoutParams mainLayoutParams=new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		setContentView(mainLayout,mainLayoutParams);
   
    }

    /**
     * Downloads the config ini to updateDir. On external storage it first keeps the previous copy
     * as the backup that the handler compares against.
     */
    class UpdateCfgRunnable extends Thread
    {
    	private int process_value=0;
 
    	public UpdateCfgRunnable()
    	{
    		super();
    	}
    	
    	@Override
		public void run()
		{
			FileOutputStream fos=null;
			try{
				
				 File cfgFile = new File(updateDir.getPath(),fileVersion);
				 if(isSaveOnSdCard)
				 {
					 if(!updateDir.exists())
						 updateDir.mkdirs();
					 
					// BK file
	            	if(cfgFile.exists())
	            	{
	            		File fBk=new File(updateDir.getPath(),fileVersion_bk);
	            		if(fBk.exists())
	            			fBk.delete();
	            		cfgFile.renameTo(fBk);
	            	}
	            	
	            	if(cfgFile.exists())
	            		cfgFile.delete();
	 				cfgFile.createNewFile();
		    		fos=new FileOutputStream(cfgFile);
				 }
				 else
				 {
					 // On internal storage there is no rotation, so the handler never finds a
					 // backup there and checkFile stays false.
					 fos=openFileOutput(fileVersion, MODE_PRIVATE);
				 }
				 // Exactly one of the config complete or failure messages is sent, and a failed
				 // download removes the partial config.
				 boolean downloadRet=download(ftpPath,fos);
				 if(downloadRet)
				 {
					 Message message = updateHandler.obtainMessage();
                     message.what = DOWNLOAD_CFG_COMPLETE;
                     updateHandler.sendMessage(message);
				 }
				 else
				 {
					 if(cfgFile.exists())
		                 cfgFile.delete();
					 
					 Message message = updateHandler.obtainMessage();
                     message.what =DOWNLOAD_CFG_FAIL;
                     updateHandler.sendMessage(message);
				 }
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
				Message message = updateHandler.obtainMessage();
				message.what = DOWNLOAD_CFG_FAIL;
				updateHandler.sendMessage(message);
				
			}finally{
				
  			   if(fos!=null)
				try{
					fos.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				
			   // Clearing the field under the activity lock lets the Start button, or the handler,
			   // start a new download afterwards.
			   synchronized (UpdateTipActivity.this) {
                   updatecfgRunnable = null;
               }
			}
			
		}
		
		boolean download(String ftpPath,OutputStream localFile)
		{
			process_value=0;
			FTPClient ftpClient=new FTPClient();
			// Always fetches the whole config from offset 0. Progress is posted only when the
			// whole-percent value changes.
			boolean b=FtpUtils.downFileResume(ftpClient, ftpPath,fileVersion,false,localFile,0, new IFtpTaskMintor(){

				@Override
				public void taskStatus(long totalSize, long curSize) {
					
					// 100*curSize is computed in long before the division, so large sizes do not
					// overflow. Example: 512 of 2048 bytes gives 25.
					int value=(int)(100*curSize/totalSize);
					if(value!=process_value)
					{
						process_value=value;
						Message message = updateHandler.obtainMessage(DOWNLOAD_CFG_Process_Report,value,0);
						updateHandler.sendMessage(message);
					}
					
                   
				}
				
				
			});
			return b;
			
		}
    	
    	
    }
    
    /**
     * Downloads the APK, resuming from the current file length when checkFile allows it. The FTP
     * client is created in the constructor so onDestroy can disconnect it while run() is still
     * working.
     */
    class UpdateRunnable extends Thread
    {
    	private int process_value=0;
 
    	private FTPClient ftpClient=null;
    	
    	public UpdateRunnable()
    	{
    		super();
    		ftpClient=new FTPClient();
    	}
    	
    	@Override
		public void run()
		{
			FileOutputStream fos=null;
			try{
				// if downFileFtpPath has been download and exist it file.
				if(downFileFtpPath.equals(ftpPath) && updateFile.exists()
						&& fileSize>0 && fileSize==updateFile.length())
				{
					Message message = updateHandler.obtainMessage();
                    message.what = DOWNLOAD_COMPLETE;
                    updateHandler.sendMessage(message);
				}
				else
				{
					// The commit happens before any bytes are written, so a crash part-way leaves
					// no completion record and the download is not skipped next time.
					SharedPreferences sharedPrefs = getSharedPreferences("update_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					
					// Clear the record so that an unfinished download is not taken as complete.
					editor.putString("downfileftpPath", "");
					editor.commit();
					
				long localSize = 0;
	    		 if(isSaveOnSdCard)
	    		 {
	    			 if(!updateDir.exists())
	    				 updateDir.mkdirs();
	    			 // Resuming keeps the existing bytes and opens the stream in append mode, so
	    			 // new data follows offset localSize. Otherwise the file is recreated empty
	    			 // and the offset stays 0.
	    			 if(updateFile.exists() && checkFile){
	    			     localSize = updateFile.length();
	    			 }
	    			 else
	    			 {
	    				 if(updateFile.exists())
	    					 updateFile.delete();
	    				 updateFile.createNewFile();
	    			 }
		    		fos=new FileOutputStream(updateFile, true);
	    		 }
	    		 else
	    		 {
	    			 // The internal-storage branch always starts from offset 0, because localSize
	    			 // is never set here.
	    			 fos=openFileOutput(getPackageName()+".apk", MODE_WORLD_READABLE);
	    		 }
             
				 boolean downloadRet=downloadResume(ftpPath,fos,localSize);
				 if(downloadRet)
				 {
					// Download success,update the downFileFtpPath.
					 editor.putString("downfileftpPath", ftpPath);
					 editor.commit();
					 Message message = updateHandler.obtainMessage();
                     message.what = DOWNLOAD_COMPLETE;
                     updateHandler.sendMessage(message);
				 }
				else
				{
					 if(updateFile.exists())
		            	updateFile.delete();
					 Message message = updateHandler.obtainMessage();
	                 message.what = DOWNLOAD_FAIL;
	                 updateHandler.sendMessage(message);
				}
				}
				
				
			}catch(Throwable e)	{	
				if(updateFile.exists())
	            	updateFile.delete();

				 e.printStackTrace();
				 Message message = updateHandler.obtainMessage();
                 message.what = DOWNLOAD_FAIL;
                 updateHandler.sendMessage(message);
				
			}finally{
				
  			   if(fos!=null)
				try{
					fos.close();
				}
				catch(Throwable e){
					e.printStackTrace();
				}
				
			   synchronized (UpdateTipActivity.this) {
                   updateRunnable = null;
               }
			   
			}
			
		}
		
		boolean download(String ftpPath,OutputStream localFile)
		{
			process_value=0;
			Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,process_value,0);
            updateHandler.sendMessage(message);
			boolean b=FtpUtils.downFile(ftpClient, ftpPath, localFile, new IFtpTaskMintor(){

				@Override
				public void taskStatus(long totalSize, long curSize) {
					
					int value=(int)(100*curSize/totalSize);
					
					if(process_value==0)
					{
						process_value=1;
						Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,value,0);
						updateHandler.sendMessage(message);
					}
					else if(value!=process_value)
					{
						process_value=value;
						Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,value,0);
						updateHandler.sendMessage(message);
					}
					
                   
				}
				
				
			});
			return b;
			
		}
		
		/**
		 * Posts 0% at once, then passes the offset to FtpUtils.downFileResume together with the
		 * ".apk" argument and true.
		 */
		boolean downloadResume(String ftpPath,OutputStream localFile,long localSize)
		{
			process_value=0;
			Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,process_value,0);
            updateHandler.sendMessage(message);
			boolean b=FtpUtils.downFileResume(ftpClient, ftpPath,".apk",true,localFile,localSize, new IFtpTaskMintor(){

				@Override
				public void taskStatus(long totalSize, long curSize) {
					
					int value=(int)(100*curSize/totalSize);
					
					// The first callback always posts its value and then sets process_value to 1,
					// whatever the percent was. After that, a report is sent only when the percent
					// differs from the last stored value.
					if(process_value==0)
					{
						process_value=1;
						Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,value,0);
						updateHandler.sendMessage(message);
					}
					else if(value!=process_value)
					{
						process_value=value;
						Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report,value,0);
						updateHandler.sendMessage(message);
					}
					
                   
				}
				
				
			});
			return b;
			
		}

    }
    
}
