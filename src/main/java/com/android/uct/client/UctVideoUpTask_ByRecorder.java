/*
 * Captures camera video with MediaRecorder, writes the encoded stream into a local socket pipe,
 * and forwards what it reads back from the pipe to a native upload task through UctSvcApi. The
 * outer class owns the SurfaceView and turns surface callbacks, start, camera-switch and dispose
 * calls into messages for VideoUpThread, a Looper thread that handles them one at a time. The
 * constructor waits for that thread's Handler before posting the init message, so the profile and
 * pipe are set up before any start or surface message is handled. A self-repeating poll message
 * drains the pipe, and stopping queues a quit message at the front so the thread closes the
 * recorder, pipe and upload task and leaves its loop.
 */
package com.android.uct.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.service.UctSvcApi;

import java.io.File;

public final class UctVideoUpTask_ByRecorder implements SurfaceHolder.Callback,IVideoUpTask{
	
	private UctClientStub clientStub =null;
	private UCTConfig mUctCfg = null;
	
	private SurfaceHolder mSurfaceHolder=null;
	private SurfaceView mSurfaceView=null;
	private VideoUpThread m_upThread=null;
	
	private boolean isDisposed = false;
	private Context context=null;
	private String svcIp="";
	/**
	 * The config is cloned so the thread works on its own copy. The thread must be started and
	 * waited on before doInit, because doInit posts nothing while msgHander is null. The surface
	 * callback is added last, so any surface message is queued after the init message.
	 */
	UctVideoUpTask_ByRecorder(Context context,UctClientStub clientStub,UCTConfig mUctCfg,SurfaceView surfaceView){
		this.context = context;
		this.clientStub = clientStub;
		this.mUctCfg = mUctCfg.getClone();
		this.mSurfaceView = surfaceView; 
		
		this.mSurfaceView.setKeepScreenOn(true);
		this.mSurfaceHolder = this.mSurfaceView.getHolder();
		// PUSH_BUFFERS is the legacy surface type that older Android versions need for camera
		// preview; newer versions ignore it.
		this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		m_upThread = new VideoUpThread(this);
		m_upThread.waitForStarted();
		m_upThread.doInit(this.mUctCfg);
		
		mSurfaceHolder.setKeepScreenOn(true);
				
		mSurfaceHolder.addCallback(this);
	}
		
	
	/**
	 * True only while not disposed and when the holder is the very same instance this task
	 * registered.
	 */
	public boolean isSameSurface(SurfaceHolder holder){
		synchronized(this){
			return !isDisposed && this.mSurfaceHolder == holder;
		}
	}
		
	public void init(){
		
	}
	

	public void surfaceCreated(SurfaceHolder holder) {
		m_upThread.do_onSurfaceCreated(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_upThread.do_onSurfaceDisposed(holder);
	}
		

	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}
	/**
	 * The thread's -1 result (already stopped) is not passed on; callers always get 0.
	 */
	public synchronized int doStart(String myDn,String svcIp){
		m_upThread.doStart(myDn, svcIp);
		return 0;
	}
		
	@SuppressLint("NewApi")
	public synchronized boolean dispose(boolean isSync){
		isDisposed = true;
		this.mSurfaceHolder.removeCallback(this);
		this.mSurfaceView.setKeepScreenOn(false);
		if(m_upThread!=null){
			m_upThread.doStop();
			if(isSync){
				try {
					// Sync disposal waits up to three seconds, then interrupts a thread that is
					// still running.
					m_upThread.join(3000);
					if(m_upThread.isAlive()){
						m_upThread.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				try {
					// The non-sync path still blocks for up to one second while the thread exits.
					m_upThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Returns the isSync argument unchanged, not whether the thread actually ended.
		return isSync;
	}
	
	public synchronized void switchCamera(){ 	
			if(m_upThread!=null){
				m_upThread.do_switchCamera(mSurfaceHolder);
			}
	}
		
	/**
	 * Owns the camera, recorder, pipe and upload handle; the message handlers run on this thread
	 * in queue order, while the public do* methods only post messages under lock.
	 */
	private static class VideoUpThread extends Thread implements Handler.Callback,MediaRecorder.OnErrorListener{
		private static final int MSG_ID_do_Start = 2000;
		private static final int MSG_ID_doInit = 2001;
		private static final int MSG_ID_surfaceCreated = 2002;
		private static final int MSG_ID_surfaceDisposed = 2003;
		private static final int MSG_ID_ReadSocketData = 2004;
		private static final int MSG_ID_ResetForConfig = 2005;
		private static final int MSG_ID_switchCamera = 2006;
		private static final int MSG_ID_Quit = 2100;
		
		private UCTConfig mUctCfg = null;
		private String myDn="";
		private String svcIp="";
	
		private UctVideoUpTask_ByRecorder upTask = null;
		private SurfaceHolder holder=null;
		private Looper myLooper=null;
		private Handler msgHander=null;
		private Camera camera = null;
		/**
		 * Handle from UctSvcApi.StartVideoUpTask; 0 means no upload task, and pipe data read
		 * meanwhile is discarded.
		 */
		private int m_upTaskHandle=0;
		/**
		 * Set once a send is accepted or the stored MPEG-4 config loads; while false, tryStart
		 * schedules a recorder reopen.
		 */
		private boolean m_upTaskConfigOk=false;
		private MediaRecorder mediarecorder=null;
		private boolean m_recorderStarted=false;
		private boolean m_recorderFailed=false;
		private CamcorderProfile camcorderProfile=null;
		private volatile boolean isStoped=false;
		/**
		 * Guards msgHander and isStoped, and is the monitor waitForStarted waits on until run
		 * publishes the Handler.
		 */
		private Object lock = new Object();
		private UctLocalSocketPipe pipe=null;
		/**
		 * 512-byte read buffer shared by readPipeData and the final drain in run, both on this
		 * thread.
		 */
		private byte[] data=new byte[256*2];
		
		VideoUpThread(UctVideoUpTask_ByRecorder upTask){
			this.setName("VideoUpThread");
			this.pipe=new UctLocalSocketPipe("UctVideoUp"+System.currentTimeMillis());
			this.upTask = upTask;
			this.isStoped=false;
			this.start();
		}
		
	
		/**
		 * Waits only if the Handler is not yet set; run sets it and notifies under the same lock,
		 * so the notification cannot be missed.
		 */
		void waitForStarted(){
			synchronized(this.lock){
				if(this.msgHander==null){
					try {
						this.lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Picks the first camera whose facing matches video_open_front and takes its low-quality
		 * profile, falling back to the default camera's profile if none matches or the lookup
		 * throws. Config values above zero then override frame rate, width, height and bit rate;
		 * for example video_up_width 320 replaces the profile width while a 0 height keeps the
		 * profile's own.
		 */
		private CamcorderProfile getProfile(){
			
			int nCamera=-1;
			if(Build.VERSION.SDK_INT >= 9){
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						if(mUctCfg.video_open_front){
						    nCamera=i;
						    break;
						}
					} else {
					    if(!mUctCfg.video_open_front){
							nCamera=i;
							break;
					    }
					}
				}												
			}
			CamcorderProfile profile=null;
			
			if(nCamera==-1){
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			}
			else{
				try{
					profile = CamcorderProfile.get(nCamera,CamcorderProfile.QUALITY_LOW);
				}catch(Throwable e){
					e.printStackTrace();
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
				}
			}
			 // Codec and container are always forced to MPEG-4 SP in an MPEG-4 file, whatever the
			 // device profile says.
			 profile.videoCodec=MediaRecorder.VideoEncoder.MPEG_4_SP;
		     profile.fileFormat=MediaRecorder.OutputFormat.MPEG_4;
			
			 if(mUctCfg.video_up_FrameRate > 0)	{
					profile.videoFrameRate = mUctCfg.video_up_FrameRate;
				}
				
				if(mUctCfg.video_up_width>0)
				{
					profile.videoFrameWidth = mUctCfg.video_up_width;
				}
				if(mUctCfg.video_up_height>0)
				{
					profile.videoFrameHeight = mUctCfg.video_up_height;
				}
				if(mUctCfg.video_up_iBitRate>0)
				{
					profile.videoBitRate=mUctCfg.video_up_iBitRate;
				}
				return profile;
		}
	    
		/**
		 * The pipe is drained first so bytes from the previous recorder are forwarded before it is
		 * closed. The profile is computed only once, so a later camera switch keeps the size and
		 * rate chosen at init.
		 */
		@SuppressLint("NewApi")
		private void openMediaRecorder(SurfaceHolder holder) throws  Throwable{
			this.readPipeData();
			closeMediaRecorder();
			if(this.camcorderProfile==null){
			       this.camcorderProfile =this.getProfile();
			}
			this.m_recorderFailed=false;
			mediarecorder= new MediaRecorder();
			
			int cameraOrientation=0;
			// Only the front-camera case opens a Camera here; for the back camera camera stays
			// null and the recorder opens its own camera through VideoSource.CAMERA.
			if(Build.VERSION.SDK_INT>=9 && mUctCfg.video_open_front){
				if(Build.VERSION.SDK_INT >= 9 && mUctCfg.video_open_front){
					for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
						CameraInfo info = new CameraInfo();
						Camera.getCameraInfo(i, info);
						if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
							camera = Camera.open(i);
						}
					}
				}
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					    cameraOrientation=info.orientation;
					}
				}
				// Falls back to the default camera when no front-facing one could be opened.
				if(camera==null)
					camera = Camera.open();				
			}
		
							
			if(camera!=null){
				if(mUctCfg.video_open_front){	
					if(UCTVideoAngleDefine.getFontAngle()!=-1){				
						camera.setDisplayOrientation(UCTVideoAngleDefine.getFontAngle());
					}else{
						// Rotation is (630 - orientation) % 360: a sensor orientation of 270 gives
						// 0 and 90 gives 180; with orientation left at 0 (back camera) it gives
						// 270.
						camera.setDisplayOrientation(((630-cameraOrientation)%360));
					}
				}else{
				
					camera.setDisplayOrientation(((630-cameraOrientation)%360));
				}
				// The camera must be unlocked before MediaRecorder can take it over;
				// closeMediaRecorder locks it again before release.
				camera.unlock();
				mediarecorder.setCamera(camera);
				mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			}
			else{
				mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			}
		
			
			try{
				mediarecorder.setOutputFormat(this.camcorderProfile.fileFormat);
				mediarecorder.setVideoEncoder(this.camcorderProfile.videoCodec);
				mediarecorder.setVideoSize(this.camcorderProfile.videoFrameWidth,this.camcorderProfile.videoFrameHeight);
				mediarecorder.setVideoFrameRate(this.camcorderProfile.videoFrameRate);
				mediarecorder.setVideoEncodingBitRate(this.camcorderProfile.videoBitRate);
			
				if(mUctCfg.video_open_front){
						mediarecorder.setOrientationHint((630-cameraOrientation)%360);
				}else{
					  mediarecorder.setOrientationHint((630-cameraOrientation)%360);
				}
				mediarecorder.setOnErrorListener(this);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			try{
				mediarecorder.setPreviewDisplay(holder.getSurface());
				mediarecorder.setMaxDuration(Integer.MAX_VALUE);
				// Output goes to the pipe's write end; readPipeData reads the other end and sends
				// it to the upload task.
				mediarecorder.setOutputFile(this.pipe.getOutputFileDescriptor());
				mediarecorder.prepare();
				mediarecorder.start();
				m_recorderStarted=true;
			}catch (Throwable e) {
				this.m_recorderFailed=true;
				e.printStackTrace();
				try {
					upTask.clientStub.UCT_VideoUpStatus(0,"打开视频失败");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				throw e;
			}
		}
		/**
		 * Stop and reset run only after a successful start, each in its own try, so a throwing
		 * stop still lets release and camera cleanup happen.
		 */
		private void closeMediaRecorder(){
			if(mediarecorder!=null){
				try {
					if(m_recorderStarted){
						mediarecorder.stop();	
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				try {
					if(m_recorderStarted){
						mediarecorder.reset(); 	
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				
				try {
					mediarecorder.release(); 
				}catch(Throwable e){
					e.printStackTrace();
				}
				mediarecorder = null;
			}
		
			if(camera!=null){
				camera.lock();
				camera.release();
				camera = null;
			}
			m_recorderStarted=false;
		}
		
		private void doInit(UCTConfig mUctCfg){
			synchronized(this.lock){
				if(this.msgHander!=null&& !this.isStoped){
					Message msg=msgHander.obtainMessage(MSG_ID_doInit,mUctCfg);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		/**
		 * Posting is delayed 1.5 s and replaces any pending created or disposed message, so a
		 * quick destroy-create sequence ends in a single start attempt.
		 */
		private void do_onSurfaceCreated(SurfaceHolder holder){
			synchronized(this.lock){
				if(this.msgHander!=null&& !this.isStoped){
					msgHander.removeMessages(MSG_ID_surfaceCreated);
					msgHander.removeMessages(MSG_ID_surfaceDisposed);
					Message msg=msgHander.obtainMessage(MSG_ID_surfaceCreated,holder);
					msgHander.sendMessageDelayed(msg, 1500L);
				}
			}
		}
	
		/**
		 * Sent at once, cancelling pending starts and config resets so nothing reopens the
		 * recorder on a surface that is gone.
		 */
		private void do_onSurfaceDisposed(SurfaceHolder holder){
			synchronized(this.lock){
				if(this.msgHander!=null&& !this.isStoped){
					msgHander.removeMessages(MSG_ID_surfaceCreated);
					msgHander.removeMessages(MSG_ID_surfaceDisposed);
					msgHander.removeMessages(MSG_ID_ResetForConfig); 
					Message msg=msgHander.obtainMessage(MSG_ID_surfaceDisposed,holder);
					msgHander.sendMessage(msg);
				}
			}
		}
	
		public int doStart(String myDn,String svcIp){
			synchronized(this.lock){
				if(this.msgHander!=null && !this.isStoped){
					String[] data = new String[]{myDn,svcIp};
					Message msg =msgHander.obtainMessage(MSG_ID_do_Start,data);
					msgHander.sendMessage(msg);
					return 0;
				}
				return -1;
			}
		}
		/**
		 * Removes pending messages with ids 2000 to 2005, then puts Quit at the queue front so it
		 * runs next.
		 */
		public void doStop(){
			synchronized(this.lock){
				this.isStoped=true;
				if(this.msgHander!=null){
					 for(int i=MSG_ID_do_Start;i<=MSG_ID_ResetForConfig;i++){
						 this.msgHander.removeMessages(i);
					 }
					Message msg = msgHander.obtainMessage(MSG_ID_Quit,this.holder);
					msgHander.sendMessageAtFrontOfQueue(msg);
				}
			}
		}

		/**
		 * Every exception is swallowed and the message always counts as handled, so one failing
		 * step never ends the Looper.
		 */
		public boolean handleMessage(Message msg) {
			try{
				__handleMessage(msg);
			}catch(Throwable e){
				
			}
			return true;
		}
		
		// Forwards pending recorder output to the upload task; returns the delay before the next poll.
		private int readPipeData(){
			int len_read=0;
			// Returns 40 ms when no read returned data and 60 ms once any read did; end of stream
			// and any exception both end the loop with the same value.
			int tryNext=40;
			try {
				while((len_read = this.pipe.getInputStream().read(this.data))>=0){
					tryNext=60;
					if(this.m_upTaskHandle!=0 ){					
						if(UctSvcApi.SendVideoUpData(this.m_upTaskHandle, this.data, len_read)!=-1){
							this.m_upTaskConfigOk=true;
						}
					}
				}
			} catch (Throwable e) {
				return tryNext;
			}
			return tryNext;
		}

		
		/**
		 * Needs a surface, an upload handle and no running recorder; whichever of start,
		 * surface-created or switch comes last actually opens the recorder.
		 */
		private void tryStart(){
			if(this.holder!=null && this.m_upTaskHandle!=0 && !m_recorderStarted){
				try {
					openMediaRecorder(this.holder);
					if(!this.m_upTaskConfigOk){
						Message tmpMsg=msgHander.obtainMessage(MSG_ID_ResetForConfig,1,0,holder);
						msgHander.sendMessageDelayed(tmpMsg, 2000);
					}
				} catch (Throwable e) {
					e.printStackTrace();				
					// A null holder does not overwrite the stored one, so this retry reuses the
					// current surface two seconds later.
					Message tmpMsg=msgHander.obtainMessage(MSG_ID_surfaceCreated,null);
					msgHander.sendMessageDelayed(tmpMsg, 2000);
				}
			}
		}


		@SuppressLint("NewApi")
		private boolean __handleMessage(Message msg){
			 // Quit is handled before the isStoped check, because doStop sets isStoped before
			 // queuing Quit.
			 if(msg.what==MSG_ID_Quit){
				 this.closeMediaRecorder();
				 this.myLooper.quit();
				 return true;
			 }
			 synchronized(this.lock){
				 if(this.isStoped){
					 return true;
				 }
			 }
			switch(msg.what){
				case MSG_ID_do_Start:{
							String[] data = (String[])msg.obj;
							String _myDn= data[0];
							String _svcIp=data[1];
							// A null address or the same address as the running task is ignored,
							// so repeated starts do not restart the upload.
							if(_svcIp==null || _svcIp.equals(this.svcIp))
								return true;
						
							if(this.svcIp!=null && this.myDn!=null && this.m_upTaskHandle!=0){
								if(this.svcIp.equals(_svcIp) && this.myDn.equals(_myDn))
									return true;					
							}			
							this.myDn = _myDn;
							this.svcIp = _svcIp;
							if(m_upTaskHandle!=0){
									UctSvcApi.StopVideoUpTask(m_upTaskHandle);
									m_upTaskHandle=0;
							}
					
							m_upTaskConfigOk=false;
							// Relies on doInit having set camcorderProfile; the constructor queues
							// doInit before any start can be posted.
							m_upTaskHandle=UctSvcApi.StartVideoUpTask(this.myDn, this.svcIp,  
					        this.mUctCfg.video_port, this.mUctCfg.video_iPt, this.camcorderProfile.videoFrameWidth, this.camcorderProfile.videoFrameHeight, 
					        this.camcorderProfile.videoBitRate,(this.camcorderProfile.videoFrameRate), this.mUctCfg.video_up_iLinkType);
							File file = new File(upTask.context.getFilesDir(),"mpeg4_cfg.data");							
							// A stored MPEG-4 config that loads (result 0) lets the upload begin
							// without waiting for a recorder reopen.
							if(UctSvcApi.LoadMpeg4Config(m_upTaskHandle, file.getAbsolutePath())==0)
								 this.m_upTaskConfigOk = true;
							
							tryStart();
								
					  }break;
				case MSG_ID_doInit:{
						// Starts the pipe poll 10 ms later; each poll reschedules itself with the
						// delay readPipeData returns, until Quit ends the loop.
						this.mUctCfg=(UCTConfig)msg.obj;
					    this.camcorderProfile = this.getProfile();
					    this.pipe.open();
					  
					  	Message tmpMsg=msgHander.obtainMessage(MSG_ID_ReadSocketData);
					  	msgHander.sendMessageDelayed(tmpMsg, 10);
					  }break;
					  
				case MSG_ID_surfaceCreated:{
					SurfaceHolder holder=(SurfaceHolder)msg.obj;
					if(holder!=null){ 
						this.holder = holder;
					}
					tryStart();
				}break;
				case MSG_ID_surfaceDisposed: {
					// Clearing the holder stops tryStart from reopening until a new surface
					// arrives; remaining data is forwarded before the recorder closes.
					this.holder= null;
					readPipeData();
					closeMediaRecorder();
				}break;
				
				case MSG_ID_ReadSocketData:{
					 int nTryNextTime=this.readPipeData();
					 Message tmpMsg=msgHander.obtainMessage(MSG_ID_ReadSocketData);
					 msgHander.sendMessageDelayed(tmpMsg, nTryNextTime);
				}break;

				
				case MSG_ID_switchCamera:{
					// Flips the thread's own config copy, so getProfile and openMediaRecorder pick
					// the other facing from now on.
					this.mUctCfg.video_open_front=!this.mUctCfg.video_open_front;
					this.readPipeData();
					this.closeMediaRecorder();
					SurfaceHolder holder=(SurfaceHolder)msg.obj;
					if(holder!=null){
						this.holder = holder;
					}
					tryStart();
					break;
				}
				// Reopens the recorder once (openMediaRecorder drains and closes the old one
				// first); it is scheduled by tryStart while the config is not yet accepted and by
				// onError.
				case MSG_ID_ResetForConfig :{
					try{
						if(this.holder!=null&&this.m_upTaskHandle!=0){
							openMediaRecorder(this.holder); 
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}break;
			}
			return true;
		}
		
		
		
		public void do_switchCamera(SurfaceHolder holder){
			synchronized(this.lock){
				if(this.msgHander!=null&& !this.isStoped){
					Message msg=msgHander.obtainMessage(MSG_ID_switchCamera,holder);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		/**
		 * The Looper and Handler are published under lock, and notifyAll releases the constructor
		 * blocked in waitForStarted.
		 */
		public void run() 
		{	
			Looper.prepare();
			synchronized(this.lock){
				this.myLooper =Looper.myLooper();
				this.msgHander=new Handler(this.myLooper,this);
				this.lock.notifyAll();
			}
			try{
				Looper.loop();
			}catch(Throwable e){
			
			}
			finally{
				// After the loop ends, the pipe is read until a read returns 0 or less or throws,
				// then the recorder, pipe and upload task are shut down.
				int len=0;
			   try{
				    do{
				    	len=this.pipe.getInputStream().read(this.data);
		        	}while(len>0);
	        	}catch(Throwable e){
			    }
			    try{
					closeMediaRecorder();
					this.pipe.close();
		        }catch(Throwable e){
				  e.printStackTrace();
		       	}
				
				if(m_upTaskHandle!=0){
					UctSvcApi.StopVideoUpTask(m_upTaskHandle);
					m_upTaskHandle=0;
				}
			}
		}
		/**
		 * Marks the recorder failed, reports the error codes to the client, and replaces any
		 * pending reset with one two seconds later.
		 */
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			this.m_recorderFailed = true;
			try {
				upTask.clientStub.UCT_VideoUpStatus(0,"摄角失败 extra="+extra+" what="+what);
				this.msgHander.removeMessages(MSG_ID_ResetForConfig);
				Message tmpMsg=msgHander.obtainMessage(MSG_ID_ResetForConfig,1,0,this.holder);
				msgHander.sendMessageDelayed(tmpMsg, 2000);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}

	}
	/**
	 * These IVideoUpTask members do nothing here, and getCamera always returns null; camera
	 * switching goes through the no-argument switchCamera instead.
	 */
	@Override
	public void NewOpenCamera(UCTConfig mUctCfg) {
		
	}

	@Override
	public Camera getCamera() {
		return null;
	}

	@Override
	public void switchCamera(int status) {
		
	}
	@Override
	public void CameraSetFlashMode(int status) {
		
	}
	@Override
	public void CameraSetFocus(float x,float y) {
		
	}	
}
