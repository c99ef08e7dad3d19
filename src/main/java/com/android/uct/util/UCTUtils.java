/*
 * Static helpers for an Android client. Three background task threads are started when the class
 * loads; delay, mydelay and mydelay2 each send work to one of them, and the asynchronous sound and
 * log methods go through delay. One MediaPlayer, guarded by soundPlayerLock, is shared by every
 * play and stop method and is released only by dispose, which also stops the three threads and so
 * should come last. Other helpers convert IPv4 addresses between dotted strings and ints, report
 * network, storage, camera and location state, persist objects and preferences, and draw text onto
 * photos. Shared mutable state is the player, a cached ConnectivityManager, the last GPS info and
 * the number format.
 */
package com.android.uct.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.android.gps.GPSLocactionGetter;
import com.android.uct.UctApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 杂项工具函数类
 * 	注意：这里适用于放具体的工具函数，像IsEmpty那种类，就不要放这了。
 */
public class UCTUtils {
	/**
	 * 网络类型常量
	 */
	public static final int NETWORK_TYPE_GPRS = 1;
	/**
	 * getNetworkType compares these values with NetworkInfo.getSubtype(), so each must keep the
	 * number of the matching TelephonyManager subtype constant.
	 */
	public static final int NETWORK_TYPE_EDGE = 2;
	public static final int NETWORK_TYPE_UMTS = 3;
	public static final int NETWORK_TYPE_CDMA = 4;
	public static final int NETWORK_TYPE_EVDO_0 = 5;
	public static final int NETWORK_TYPE_EVDO_A = 6;
	public static final int NETWORK_TYPE_1xRTT = 7;
	public static final int NETWORK_TYPE_HSDPA = 8;
	public static final int NETWORK_TYPE_HSUPA = 9;
	public static final int NETWORK_TYPE_HSPA = 10;
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;

    // 无法识别的
    public static final int NETWORK_TYPE_UNKNOWN = 0;

	/** 
	 * 全局唯一的锁实例，被声明来保障在进程中互斥访问共享变量。  
	 */ 
	private static ReentrantLock uctlock = new ReentrantLock();
    /**
     * 获取全局主循环的Handler
     */
    public static Handler getMainLoopHander() {
        // The Handler is bound to the main Looper, so Runnables posted to it run on the UI thread
        // whichever thread posts them.
        return handler;
    }
    /***
     * 获取线程同步的只读锁
     */
    public static Lock getUctReadLock() {
        // The read and write locks are the same ReentrantLock, so a reader also blocks other
        // readers and writers. Because the lock is reentrant, one thread may hold both.
        return uctlock;
    }
    
    /**
     * 获取线程同步的读写锁
     */
    public static Lock getUctWriteLock() {
        // This returns the same lock object as getUctReadLock. Each lock() call must be matched by
        // an unlock() from the same thread.
        return uctlock;
    }
    
    /**
     * 主线程的Handler
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    /**
     * 播放声音时的同步锁
     */
    private static Object soundPlayerLock = new Object();
    /**
     * 声音播放器
     */
    private static MediaPlayer soundPlayer = null;
	/**
	 * 是否打印日志到文件
	 */
	private static boolean enableLog = false;
	/**
	 * 后台任务线程
	 */
	private static BackgroundTaskThead backgroundTaskThread = new BackgroundTaskThead();
	/**
	 * Three separate queues mean slow work posted through one of delay, mydelay or mydelay2 does
	 * not hold up the other two.
	 */
	private static BackgroundTaskThead backgroundTaskThread1 = new BackgroundTaskThead();
	private static BackgroundTaskThead backgroundTaskThread2 = new BackgroundTaskThead();
    
	/**
	 * getLocation reassigns this format on every call, so it holds no state between calls.
	 */
	private static DecimalFormat decimalFmt; 
	static{
		//确保一进来就是可以用的
		backgroundTaskThread.waitForStarted();
		// Class initialization finishes only after all three calls return, so every static method
		// of the class runs after the threads report started.
		backgroundTaskThread1.waitForStarted();
		backgroundTaskThread2.waitForStarted();
	}
	
	/**
	 * 字节转换到Int，最高字节在高位
	 * @param arr : 要转换的字节数组
	 * @param index : 开始位置
	 * @return : 转换的结果
	 */
    public static int bytesToInt(byte[] arr,int index){
        // The bytes are read big-endian, and `& 0xff` stops negative bytes from sign-extending.
        // For example, {192,168,1,10} becomes 0xC0A8010A. The array needs at least index+4 bytes.
        int ret = (arr[index+3]&0xff)|(arr[index+2]&0xff)<<8|(arr[index+1]&0xff)<<16|(arr[index]&0xff)<<24;
        return ret;
    }
    
    /**
     * 安全关闭Cursor
     */
    public static void closeCursor(Cursor c) {
        // A null cursor is ignored. Any Throwable from close is printed and swallowed, so this can
        // be called from finally blocks without masking another exception.
        if(c != null){
            try {
                c.close();
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 释放相关资源，谨慎使用
     */
    public static void dispose() 
    {
    	// The asynchronous play and stop methods and the three-argument logToFile all post through
    	// these threads.
    	backgroundTaskThread.doStop();
    	backgroundTaskThread1.doStop();
    	backgroundTaskThread2.doStop();
        
    	// The player is released and set to null under the lock, so the next play call creates a
    	// new MediaPlayer.
    	synchronized (soundPlayerLock){
		    if(soundPlayer!=null){
		    	soundPlayer.stop();
		    	soundPlayer.release();
		    	soundPlayer = null;
		    }
		}
    }
    
    /**
     * 投递回调，这个函数固定使用后台线程backgroundTaskThread1，所以单个函数不要执行太多工作
     * @param delayTime : 多久后执行
     * @param command : 执行函数
     */
    public static void mydelay(int delayTime, final Runnable command) 
    {
    	// Work posted here can only be cancelled with cancelmydelay, because each cancel method
    	// reaches only its own thread. The same Runnable instance must be passed.
    	backgroundTaskThread1.delayRun(delayTime,command);
    }
    
    /**
     * 取消秘定的延时
     * @param command : 执行函数
     */
    public static void cancelmydelay(final Runnable command) 
    {
    	// This only reaches backgroundTaskThread1, so it pairs with mydelay.
    	backgroundTaskThread1.cancelRun(command);
    }
    
    /**
     * 投递回调，这个函数固定使用后台线程backgroundTaskThread2，所以单个函数不要执行太多工作
     * @param delayTime : 多久后执行
     * @param command : 执行函数
     */
    public static void mydelay2(int delayTime, final Runnable command) 
    {
    	// This uses the third thread, so long work here does not hold up delay or mydelay callers.
    	backgroundTaskThread2.delayRun(delayTime,command);
    }
    
    /**
     * 取消秘定的延时
     * @param command : 执行函数
     */
    public static void cancelmydelay2(final Runnable command) 
    {
    	// This only reaches backgroundTaskThread2, so it pairs with mydelay2.
    	backgroundTaskThread2.cancelRun(command);
    }

    /**
     * 投递回调，这个函数固定使用后台线程backgroundTaskThread，所以单个函数不要执行太多工作
     * @param delayTime : 多久后执行
     * @param command : 执行函数
     */
    public static void delay(int delayTime, final Runnable command) 
    {
    	// The sound-playing and log-writing helpers share this thread, so long commands posted
    	// here also hold them up.
    	backgroundTaskThread.delayRun(delayTime,command);
    }
    
    /**
     * 取消回调，这个函数固定使用后台线程backgroundTaskThread，所以单个函数不要执行太多工作
     * @param command : 执行函数
     */
    public static void cancelDelayRun(final Runnable command) 
    {
    	// This only reaches backgroundTaskThread, so it pairs with delay.
    	backgroundTaskThread.cancelRun(command);
    }
    
    /**
     * 读取ip地址：找到非内网地址则直接返回；否则优先使用wifi地址，
     * 再次使用第一个内网网卡地址，都没有则返回127.0.0.1
     */
    public static int getLocalIp(Context context) {
        int ipstr = 0x7f000001;// 127.0.0.1
    	boolean bwifi = false; 
        // With a null context the Wi-Fi lookup is skipped and only the interface scan below is
        // used.
        if (context != null) {
        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		if (wifiManager.isWifiEnabled()) {
        		WifiInfo info = wifiManager.getConnectionInfo();
        		if (info != null){
        			SupplicantState  sup = info.getSupplicantState();
        			// The Wi-Fi address is used only once the supplicant has reached COMPLETED.
        			// Before that the address is not yet assigned.
        			if ( sup!= null && SupplicantState.COMPLETED.equals( sup )){
        		        int ip = info.getIpAddress();
        		        if (ip != 0){
							ipstr = Integer.reverseBytes(ip);//wifi为小端，转为与下方一致的大端
							bwifi = true;// wifi 地址有效，则不再采用内网网卡地址
        		        }
        		    }
        		}
        	}
    	}
		// The loop visits every interface and all of its addresses, whatever the interface is
		// called.
		try {	        
			//若能获取到非内网地址，则直接返回
        	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        	    NetworkInterface intf = en.nextElement();
        	    //能用的网卡一般都是eth和wlan开头，不过以防万一，我们还是不过滤名字
        	    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
        	        InetAddress inetAddress = enumIpAddr.nextElement();
        	        // IPv6 addresses are skipped, since the result is a 32-bit int.
        	        if ( (inetAddress instanceof Inet4Address)){
        			
							if (!inetAddress.isLoopbackAddress()) {
								Inet4Address inet4Address = (Inet4Address) inetAddress;
								byte[] abyte = inet4Address.getAddress();

								// The first address outside 10/8, 172.16/12 and 192.168/16 is
								// returned at once, even when a Wi-Fi address was found.
								if (!inet4Address.isSiteLocalAddress()) {
									return bytesToInt(abyte, 0);
								}else{
									// bwifi now means "already have an address". A site-local
									// address fills ipstr only if neither Wi-Fi nor an earlier
									// interface supplied one.
									if (false==bwifi){
										bwifi = true;
										ipstr = bytesToInt(abyte, 0);
									}
								}

							}
        			    }
        			}
        	}
		} catch (SocketException ex) {
    		// If enumeration fails, the Wi-Fi address or loopback chosen so far is returned.
    		Log.e("WifiPreference IpAddress", ex.toString());
    	}
        
        if (ipstr==0){
        	ipstr = 0x7f000001; // 127.0.0.1
        }
        return ipstr;
    }
    
	/**
	 * 播放一段系统资源中的声音
	 * @param context : 上下文
	 * @param resouce : 资源的ID
	 */
	public static void playSoundResouce(Context context, int resouce) 
	{
		// Plays once on STREAM_MUSIC by posting to backgroundTaskThread, so this returns before
		// playback starts.
		playSoundResouce(context, resouce, false,AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 播放一段系统资源中的声音,这里不使用异步调用，直接播放
	 * @param context : 上下文
	 * @param resouce : 资源的ID
	 * @param loop : 是否循环播放
	 */
	public static void playSoundResouceInUpVedio(final Context context, final int resouce,final boolean loop) 
	{
		// Unlike playSoundResouce, this prepares and starts on the calling thread.
		playSoundResouceInUpVedio(context, resouce, loop,AudioManager.STREAM_MUSIC);
	}

	/**
	 * 播放一段系统资源中的声音,这里不使用异步调用，直接播放
	 * @param context : 上下文
	 * @param resouce : 资源的ID
	 * @param loop : 是否循环播放
	 * @param stream_type : 使用的音频类型 AudioManager.STREAM_MUSIC,AudioManager.STREAM_VOICE_CALL...
	 */
	public static void playSoundResouceInUpVedio(final Context context, final int resouce,final boolean loop,final int stream_type) 
	{
		 // The whole reset-prepare-start sequence runs under soundPlayerLock, so it cannot
		 // interleave with the background play, stop or dispose code that shares the player.
		 synchronized (soundPlayerLock){
		     if(soundPlayer==null){
                 soundPlayer = new MediaPlayer(); 
             }
             // stop followed by reset returns the shared player to idle so that a new data source
             // can be set. Any sound already playing is cut off.
             soundPlayer.stop();	
             soundPlayer.reset();
             
             AssetFileDescriptor afd = null;
             try {
                 afd = (AssetFileDescriptor)context.getResources().openRawResourceFd(resouce);
                 
                 if(afd!=null){
            	     soundPlayer.setAudioStreamType(stream_type);
                     // A raw resource sits inside the APK file, so the descriptor needs its start
                     // offset and length to select just that resource.
                     soundPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
                     soundPlayer.prepare();
                 } else return;

             } catch (Throwable e) {
                 // On any failure, such as an unknown resource id, the method returns silently and
                 // the player stays reset and silent.
                 return;
             }
             finally{
               // The finally block also runs on the return paths. Closing the descriptor here is
               // allowed because setDataSource has already returned.
               if(afd!=null)
               {
                 try {
                     afd.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
               }
             }
             
             // With loop set to true, playback repeats until stopPlaySound, dispose or the next
             // play call.
             soundPlayer.setLooping(loop);//循环播放
             
             soundPlayer.start();  
		    }
	}
	
    /**
     * 播放一段系统资源中的声音
     * @param context : 上下文
     * @param resouce : 资源的ID
     * @param loop : 是否循环播放
     */
    public static void playSoundResouce(final Context context, final int resouce,final boolean loop) 
    {
        // Delegates to the asynchronous overload on STREAM_MUSIC.
        playSoundResouce(context,  resouce, loop,AudioManager.STREAM_MUSIC);
    }
	
    /**
     * 播放一段系统资源中的声音,在后台线程中异步播放
     * @param context : 上下文
     * @param resouce : 资源的ID
     * @param loop : 是否循环播放
     * @param stream_type : 使用的音频类型 AudioManager.STREAM_MUSIC,AudioManager.STREAM_VOICE_CALL...
     */
    public static void playSoundResouce(final Context context, final int resouce,final boolean loop,final int stream_type) 
    {
    	 // A zero delay queues the work on backgroundTaskThread and returns at once. The steps
    	 // inside match the synchronous version.
    	 delay(0, new Runnable(){
			 @Override
			public void run(){
				synchronized (soundPlayerLock){
                    if(soundPlayer==null){
                        soundPlayer = new MediaPlayer(); 
                    }
                    soundPlayer.stop(); 
                    soundPlayer.reset();
                    AssetFileDescriptor afd = null;
                    try {
                        afd = (AssetFileDescriptor)context.getResources().openRawResourceFd(resouce);
                        
                        if(afd!=null){
                            soundPlayer.setAudioStreamType(stream_type);
                            soundPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
                            soundPlayer.prepare();
                        } else return;

                    } catch (Throwable e) {
                        return;
                    }
                    finally{
                      if(afd!=null)
                      {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                      }
                    }
                    
                    soundPlayer.setLooping(loop);//循环播放
                    
                    soundPlayer.start();  
                 }
			}
        }); 
    }
    
    /**
     * 播放一段文件中的声音
     * @param context : 上下文
     * @param file : 声音所在的文件
     * @param loop : 是否循环播放
     */
    public static void playSoundResouce(final Context context, final File file,final boolean loop) 
    {
        delay(0, new Runnable(){
            @Override
            public void run(){
            	synchronized (soundPlayerLock){
                    if(soundPlayer==null){
                        soundPlayer = new MediaPlayer(); 
                    }
                    soundPlayer.stop(); 
                    soundPlayer.reset();
                    
                    try {
                        soundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // A file Uri is passed directly, so unlike the resource path there is no
                        // descriptor to close.
                        soundPlayer.setDataSource(context,Uri.fromFile(file));	
                        soundPlayer.prepare();

                    } catch (Throwable e) {
                        return;
                    }
                    
                    soundPlayer.setLooping(loop);//循环播放
                    
                    soundPlayer.start();       
            		}
            	}
        });   
    }
    
    /**
     * 停止正在播放的声音
     */
    public static void stopPlaySound() 
    {
       // Stop is queued on the same thread as play. The player is kept rather than released, so a
       // later play call reuses it after reset.
       delay(0, new Runnable(){
		@Override
		public void run() {
			synchronized (soundPlayerLock){
	              if(soundPlayer!=null){
                       soundPlayer.stop();
	              }
			}
		}
       });  	
    }
    
	/**
	 * 在后台线程中记录日志到应用私有目录下的log.txt
	 * @param msg : 要记录的信息
	 * @param exp : 要记录的Exception信息
	 * @param context : 上下文
	 */
    public static void logToFile(final String msg, final Throwable exp, final Context context) 
    {
    	// This only queues the write on backgroundTaskThread. Nothing is written unless enableLog
    	// is true.
    	delay(0, new Runnable(){
            @Override
            public void run(){logToFile("log.txt", msg, exp, context);}
        }); 

    }
    
    
	/**
	 * 记录日志到应用私有目录下的指定文件，文件超过1M时重新写
	 * @param fileName : 文件名
	 * @param msg : 要记录的信息
	 * @param exp : 要记录的Exception信息
	 * @param context : 上下文
	 */
    public static void logToFile(String fileName, String msg, Throwable exp, Context context) 
    {
    	// With enableLog false, the method does nothing and never touches context.
    	if (enableLog){
    		FileOutputStream trace = null;
    		PrintStream printStream = null;
    		// Any exception, including one from a null context, is caught and dropped, so logging
    		// never throws to the caller.
    		try
    		{
    			// getFileStreamPath points into the app-private files directory. length() is 0 if
    			// the file does not exist yet.
    			File file = context.getFileStreamPath(fileName);
    			
    			// 1048576 is 1 MiB. For example, a 1,100,000-byte file is reopened without
    			// MODE_APPEND and truncated before the entry is written. Because the check comes
    			// before the write, the file can pass 1 MiB by one entry.
    			if(file.length() > 1048576)
    				trace = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
    			else
    				trace = context.openFileOutput(fileName, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
    			
    			
    			// Each entry is a timestamp, " : ", the message and a newline, followed by any
    			// stack trace.
    			SimpleDateFormat space = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    			printStream = new PrintStream(trace);
    			
    			printStream.print(space.format(new Date()) + " : ");
    			
    			if(msg != null)
    				printStream.append(msg + "\n");
    			
    			if(exp != null)
    				exp.printStackTrace(printStream);
    			
    			printStream.flush();
    		}
    		catch(Exception e ){
    			
    		}
    		finally{
    			// Closing the PrintStream also closes trace, so the second close only matters if
    			// the PrintStream was never created.
    			if(printStream != null)
    				printStream.close();
    			
    			if(trace != null)
    				try {
    					trace.close();
    				} catch (IOException e) {
    				}
    		}
    	}
    }
    
    /**
	* 从文件中读入序列化对象 
	 * @param filepath 待读取的序列化对象
	 * @return : 返回读取的对象，失败返回空
	 */
	public static Serializable loadSerializable(String filepath){
		// Returns null on any failure, such as a missing file, an unknown class, corrupt data or a
		// non-Serializable object, because every Throwable is swallowed.
		ObjectInputStream objin = null;
		Serializable des = null;
		
		File file = new File(filepath);
	
		try{
			objin=new ObjectInputStream(new FileInputStream(file));
			
			des=(Serializable)objin.readObject();
	
		}
		catch (Throwable ex) {}
		finally{
		  if(objin!=null){
			  try {
				objin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
		}

		return des;
	}
	
	/**
	 * 保存序列化对象到指定的文件
	 * @param le : 要保存起来的对象
	 * @param filepath : 要序列化这个对象存放这个位置
	 * @return : 成功返回true，失败返回false
	 */
	public static boolean saveSerializable(Serializable le,String filepath){
		ObjectOutputStream objout = null;
		try {
			// FileOutputStream replaces any existing file at filepath. Only IOException is caught,
			// so other exceptions reach the caller.
			objout = new ObjectOutputStream(new FileOutputStream(filepath));
			objout.writeObject(le);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (objout != null) {
				try {
					objout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 使用系统解锁
	 * @param context : 上下文
	 */
	public static void unlockScreen(Context context) {
		 // The KeyguardLock is not stored, so nothing in this class can re-enable the keyguard
		 // through it later.
		 KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);    
		 KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");    
		 //解锁    
		 kl.disableKeyguard(); 
	}
	
	/**
	 * 将一个IP地址字符串转换成int
	 * @param sIp : ip地址
	 * @param isNetSeq : 是否采用网络序
	 * @return : 整数IP，格式不对返回-1
	 */
	public static int getIpAdress(String sIp, boolean isNetSeq) {
		int ret = -1;
		// The escaped dot splits on literal periods. "1.2.3" gives three parts and returns -1.
		String[] iparry = sIp.split("\\.");
		if(iparry == null || iparry.length != 4)
			return ret;
		
		for(int i = 0; i<4; i++) {
			// Each octet must be non-empty and digits only, so signs, spaces and hex are rejected
			// before parsing.
			if(TextUtils.isEmpty(iparry[i]) || !TextUtils.isDigitsOnly(iparry[i]))
				return ret;
		}
		
		try {
			if (isNetSeq) {//网络序
				ret = Integer.valueOf(iparry[3]) & 0xFF;
				ret += ((Integer.valueOf(iparry[2])) & 0xFF) << 8;
				ret += (Integer.valueOf(iparry[1]) & 0xFF) << 16;
				ret += (Integer.valueOf(iparry[0]) & 0xFF) << 24;
			} else {//主机序
				ret = Integer.valueOf(iparry[0]) & 0xFF;
				ret += ((Integer.valueOf(iparry[1])) & 0xFF) << 8;
				ret += (Integer.valueOf(iparry[2]) & 0xFF) << 16;
				ret += (Integer.valueOf(iparry[3]) & 0xFF) << 24;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		
		return ret;
	}
	
	/**
	 * 将一个数字化IP地址转换成字符串
	 * @param iplong : 整数ip
	 * @param isNetSeq : 是否采用网络序
	 * @return : 字符串ip
	 */
	public static String getIpAddress(int iplong, boolean isNetSeq) {
		String sIp = "";
		if (isNetSeq) {
			sIp += ((iplong >> 24) & 0xFF) + ".";
			sIp += ((iplong >> 16) & 0xFF) + ".";
			sIp += ((iplong >> 8) & 0xFF) + ".";
			sIp += (iplong & 0xFF);
		} else {
			sIp += (iplong & 0xFF) + ".";
			sIp += ((iplong >> 8) & 0xFF) + ".";
			sIp += ((iplong >> 16) & 0xFF) + ".";
			sIp += ((iplong >> 24) & 0xFF);
		}
		
		return sIp;
	}
	
	/**
	 * 获取外部存储空间M
	 */
	public static long getExternalAvailableSpace() 
	{
		// Returns whole MiB, rounded down, and 0 when storage is not mounted. For example, 1000
		// free blocks of 4096 bytes is 4,096,000 bytes, which gives 3.
		long lSize = 0;
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	        File path = Environment.getExternalStorageDirectory();  
	        StatFs stat = new StatFs(path.getPath());  
	        long blockSize = stat.getBlockSize();  
	        long availableBlocks = stat.getAvailableBlocks();
	        lSize = (availableBlocks * blockSize)/1048576;
	    }
	    
	    return lSize;
	}
	
	/**
	 * 获取扩展存储sdcard2的存储空间M
	 */
	public static long getSDcard2AvailableSpace() 
	{
		long lSize = 0;
	    // This is a fixed mount path. If the directory is missing or not writable the result is 0.
	    String sDir = "/mnt/sdcard2";
	    final File file = new File(sDir);
	    
	    if(file.canWrite())
		{
	        StatFs stat = new StatFs(sDir);
	        long blockSize = stat.getBlockSize();  
	        long availableBlocks = stat.getAvailableBlocks();
	        lSize = (availableBlocks * blockSize)/1048576;
		}

	    
	    return lSize;
	}
	
	/**
	 * This is cached from the application context on first use, so later calls ignore the context
	 * they are passed.
	 */
	private static ConnectivityManager s_connectivity = null;
	
	/**
	 * 获取网络类型
	 * @param mActivity 上下文
	 * @return 2G返回0x10，3G返回0x31，LTE返回0x41，其他已连接网络返回0x21，无连接返回-1
	 */
	public static int getNetworkType(Context mActivity)
	{
		// The first call must pass a non-null context. Later calls do not dereference it.
		if(s_connectivity == null)
			s_connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		
		if(s_connectivity == null)
			return -1;

		// Only the first connected entry in the array decides the result. A connected network
		// whose subtype matches none of the mobile constants, such as one reporting 0, maps to
		// 0x21.
		NetworkInfo[] info = s_connectivity.getAllNetworkInfo();
		
		if ((info != null)) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].isConnected()) {
					switch(info[i].getSubtype())
					{
						case NETWORK_TYPE_1xRTT:
						case NETWORK_TYPE_CDMA:
						case NETWORK_TYPE_EDGE:
						case NETWORK_TYPE_GPRS:
						case NETWORK_TYPE_IDEN:
							// This group is 2G.
							return 0x10;

						case NETWORK_TYPE_EHRPD:
						case NETWORK_TYPE_EVDO_0:
						case NETWORK_TYPE_EVDO_A:
						case NETWORK_TYPE_EVDO_B:
						case NETWORK_TYPE_HSDPA:
						case NETWORK_TYPE_HSPA:
						case NETWORK_TYPE_HSUPA:
						case NETWORK_TYPE_UMTS:
							// This group is 3G, including EVDO, HSPA variants and eHRPD.
							return 0x31;
							
						case NETWORK_TYPE_LTE:
							// LTE is the only subtype mapped to 0x41.
							return 0x41;
							
						case NETWORK_TYPE_UNKNOWN:
						default:
							return 0x21;
					}
				}
			}
		}
			
		return -1;
	}
	
    /**
    * 往图片上写文字
    * @param path 图片文件路径，结果写回该文件
    * @param text 要写的文字
    */
    public static void addTextToPic(String path , String text) {
    	// path must decode to a bitmap, because its width and height are read without a null
    	// check.
    	Bitmap photo = BitmapFactory.decodeFile(path);  
		
    	int width = photo.getWidth();
		int hight = photo.getHeight();
		
		System.out.println("宽" + width + "高" +hight);
	
		// The destination rectangle equals the source size, so the photo is copied pixel for pixel
		// with no scaling.
		Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888); //建立一个空的BItMap   

		Canvas canvas = new Canvas(icon);//初始化画布绘制的图像到icon上   

		Paint photoPaint = new Paint(); //建立画笔 
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);
		  
		Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());//创建一个指定的新矩形的坐标
		Rect dst = new Rect(0, 0, width, hight);//创建一个指定的新矩形的坐标   

		canvas.drawBitmap(photo, src, dst, photoPaint);//根据原图的边界调整目标矩形边界 。把原图画到目标矩形上   
		
    	TextPaint textPaint = new TextPaint();
    	textPaint.setARGB(0xFF, 0xFF, 0x00, 0x00);
    	textPaint.setTextSize(60);
    	StaticLayout layout = new StaticLayout(text, textPaint, 600, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
   
    	// The text block starts 800 px left of the right edge and 280 px above the bottom. On a
    	// 1920x1080 photo that is (1120, 800).
    	canvas.translate(photo.getWidth() - 800, photo.getHeight() - 280);
    	layout.draw(canvas);
    	canvas.save(Canvas.ALL_SAVE_FLAG);
    	canvas.restore();
    	// The original file is overwritten as a quality-100 JPEG, whatever format it had before.
    	saveMyBitmap(icon,path);
    }
    
    public static void saveMyBitmap(Bitmap bmp,String path)
    {
    	FileOutputStream fos = null;
    	try
    	{
    		// If the path cannot be opened the exception is swallowed and nothing is written.
    		fos = new FileOutputStream(path);
    		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    	} 
    	catch (FileNotFoundException e){
		} 
    	finally
    	{
    		if(fos != null){
    			try {
    				// flush runs before close. A failure in either is ignored.
    				fos.flush();
					fos.close();
				} catch (IOException e) {
				}
    		}
    	}
    }

    public static String getNumAndName(String tel_num){
		String sName = UctApi.getNamebyTelphone(tel_num);
		// If the lookup returns the number itself, only the number is shown. Otherwise the result
		// is "number:name". tel_num must be non-null.
		sName = tel_num + (tel_num.equals(sName) ? "" : (":" + sName));
		return sName;
	}
    
    
    /**
     * This is overwritten on every getLocation call with whatever UctApi returns.
     */
    private static GPSLocactionGetter.GPSInfo lastGpsInfo = null;
    
    public static String getLocation()
    {
    	String locationMessage = "";
		
		lastGpsInfo = UctApi.getGpsInfo();
		// The pattern keeps up to seven decimals and drops trailing zeros, so 116.3974 prints as
		// "116.3974".
		decimalFmt = new DecimalFormat("###.#######");
		
		// The result is "" with no GPS info, "未定位" when there is info but no fix, and otherwise
		// longitude then latitude separated by a colon.
		if (lastGpsInfo != null)
		{
			if(lastGpsInfo.lastLocation == null)
				locationMessage = "未定位";
			else
				locationMessage = decimalFmt.format(lastGpsInfo.lastLocation.getLongitude()) + ":" + decimalFmt.format(lastGpsInfo.lastLocation.getLatitude());
		}
		
		return locationMessage;
    }
	
   private static SharedPreferences mySharedPreferences;
    
    public static void putDatatoSharedPreferences(Context context,String key ,String value)
    {
    	// Both preference methods use the private file "is_update". commit writes synchronously
    	// before returning.
    	mySharedPreferences= context.getSharedPreferences("is_update", 
				Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mySharedPreferences.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static String getDatatoSharedPreferences(Context context,String key)
    {
    	mySharedPreferences= context.getSharedPreferences("is_update", 
				Context.MODE_PRIVATE);
    	// If the key has never been stored, the result is "0".
    	return mySharedPreferences.getString(key, "0");
    }
    
    public static boolean isCameraCanUse()   
    {   
        boolean canUse = true;   
        Camera mCamera = null;   
        try   
        {   
            // Opening the camera probes it: an exception, for example because another app holds
            // the camera, means false.
            mCamera = Camera.open();   
        }   
        catch (Exception e)   
        {   
            canUse = false;   
        }   
        if (canUse && mCamera != null)   
        {   
            // The probe releases the camera at once so it does not keep other users out.
            mCamera.release();   
        }   
        return canUse;   
    }    
    
    public static boolean isWifiConnected(Context context) {  
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // This queries only the Wi-Fi network. Mobile data connections are ignored here.
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        return mWiFiNetworkInfo.isConnected();  
    } 
}
