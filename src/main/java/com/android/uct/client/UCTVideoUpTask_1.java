/*
 * Captures camera preview frames on a dedicated looper thread, paces them to the configured frame
 * rate, and passes each chosen frame to native VideoClientApi calls that encode and send it. The
 * outer class is the SurfaceHolder callback and IVideoUpTask facade. Its constructor clones and
 * defaults the config, starts the worker, waits for its Handler, and posts the config before it
 * registers for surface events. Camera, codec and session work runs as messages on the worker
 * thread. dispose quits the looper, and the looper's exit releases the camera, the session and the
 * codec handles.
 */
package com.android.uct.client;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.SystemModifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Owns the worker thread and the SurfaceHolder. Surface events and public calls only post messages
 * to the worker, so camera and native calls stay on one thread.
 */
public final class UCTVideoUpTask_1 implements SurfaceHolder.Callback, IVideoUpTask {
	
	
	/**
	 * Preview format requested from the camera when it is supported; frames go to
	 * VideoEncAndSendNV21 in this layout.
	 */
	public static final int NV21 = ImageFormat.NV21;
	 
	
	/**
	 * Worker thread that runs its own Looper and Handler. It receives surface, config, start and
	 * switch requests as messages, owns the Camera, and receives its preview and autofocus
	 * callbacks.
	 */
	private  static class VideoUpThread extends Thread implements 
				Handler.Callback,  Camera.AutoFocusCallback, Camera.PreviewCallback {
		
		 	private static final int MSG_ID_do_Start = 2000;
		    private static final int MSG_ID_Append_Data = 2001;
		    private static final int MSG_ID_doInit = 2002;
		    private static final int MSG_ID_surfaceCreated = 2003;
		    private static final int MSG_ID_surfaceDisposed = 2004;
		    private static final int MSG_ID_switchCamera = 2005;
		    
		   
		    private  UctVideoSpeedReport mSpeedReport;
		    private  int orgWidth = 176;
		    private  int orgHeight = 144;
		    /**
		     * Counts encoded frames within a cycle of iFrameRate. The encode call gets 1 as its
		     * flag only when this index is 0.
		     */
		    private  int iFrameFlagIndex = 0;
		    private  int iFrameRate = 15;
		    /**
		     * Interval in milliseconds between encoded frames; init recomputes it from the
		     * configured rate.
		     */
		    private  int tickTime = 1000/15; //毫秒
		    
		    
		    
		    private byte[] encodeData 	= null;
		  
		    /**
		     * Actual preview size read back from the camera after setParameters; appendData uses
		     * it as the source width and height.
		     */
		    private Camera.Size	previewSize = null;
		    
		    /**
		     * Native handles; 0 means not allocated. appendData drops frames until both are
		     * non-zero.
		     */
		    volatile int m_upTaskHandle = 0;
		    volatile int m_videoCodecHadle = 0;
		    
		    /**
		     * Pacing state for appendData: time of the last frame, encode overrun in excess of one
		     * tick, and the accumulated free time since the last encode.
		     */
		    private long preSystemTime = 0;
			private long busyTotalTime = 0; 
			private long freeTitkTotalTime = 0;
			private boolean isTooBusy = false;
			private UCTConfig mUctCfg = null;
			/**
			 * Rotation passed to the encoder. initCamera sets it from the device model, the camera
			 * facing and UCTVideoAngleDefine overrides.
			 */
			private int encode_rocate = 90;
			
			
			private String myDn = "";	
			private String svcIp = "";
			
			private UCTVideoUpTask_1 upTask 	= null;
			private Looper myLooper 			= null;
			private Handler msgHander 			= null;
			private Camera camera = null;
			/**
			 * Time of the last autofocus completion; -1 means no timed refocus is pending.
			 */
			private long preFocusTime = -1;
			private boolean isEnableFocus = false;
			/**
			 * Set by doStop. Once true, the posting methods drop their requests instead of
			 * queueing them.
			 */
			private volatile boolean isStoped = false;
			/**
			 * Guards msgHander, myLooper and isStoped between callers and the worker; run()
			 * notifies on it once the Handler exists.
			 */
			private Object lock = new Object();
			
			private Surface  surface = null;
			
			/**
			 * Returns the front camera from a vendor jar when either known framework jar exists,
			 * or null if neither exists or loading it throws.
			 */
			private Camera OpenHTCFontCamera()
			{
				
				
				File testFile = new File("/system/framework/com.htc.hardware.twinCamDevice.jar");
				boolean isFile = testFile.exists() ;
				if(!isFile){
					testFile = new File("/system/framework/com.sprint.hardware.twinCamDevice.jar");
					isFile = testFile.exists() ;
				}
				if(isFile){
					try {

						return AllocateEVOFrontFacingCamera();

					} catch (Throwable e) {

					}
				}
				
				return null;
			}
			
			/**
			 * Loads the vendor FrontFacingCamera class from the jar with a DexClassLoader and
			 * calls its static getFrontFacingCamera by reflection. Returns null when neither jar
			 * file exists.
			 */
			private Camera AllocateEVOFrontFacingCamera() 
				       throws SecurityException,
					   NoSuchMethodException,
					   ClassNotFoundException,
					   IllegalArgumentException,
					   IllegalAccessException,
					   InvocationTargetException
			{

				Camera mCamera = null;
				File testFile = new File("/system/framework/com.htc.hardware.twinCamDevice.jar");
				String jarPlug = "com.htc.hardware.twinCamDevice.FrontFacingCamera";
				boolean isFile = testFile.exists() ;
				if(!isFile){
					testFile = new File("/system/framework/com.sprint.hardware.twinCamDevice.jar");
					jarPlug = "com.sprint.hardware.twinCamDevice.FrontFacingCamera";
					isFile = testFile.exists() ;
				}

				if(isFile){
					
					// Optimized dex output goes under the app files directory in "dexfiles"; the
					// directory is created only when a Context is present.
					String tmpDirNmae = "";
					if(upTask.context != null){
						tmpDirNmae = upTask.context.getFilesDir().getAbsolutePath();
						File tmpDir = new File( tmpDirNmae , "dexfiles" );
						if(!tmpDir.exists()){
							tmpDir.mkdirs();
						}
					}
				 
		

					Class<?> classToLoad = null;
					Method mCameraMethod = null;

					
					DexClassLoader mDexClassLoader = null;
					tmpDirNmae = tmpDirNmae + "/dexfiles";
					
					mDexClassLoader = new DexClassLoader(testFile.getAbsolutePath(), tmpDirNmae, null, ClassLoader.getSystemClassLoader());

					classToLoad = mDexClassLoader.loadClass(jarPlug );

					mCameraMethod = classToLoad.getDeclaredMethod("getFrontFacingCamera");
					mCamera = (Camera)mCameraMethod.invoke(null, new Object[]{});
					return mCamera;

				}    
				return mCamera; 
			}
		 
			
			/**
			 * Stops the preview and releases the camera. Because it is synchronized on the thread
			 * object, it cannot interleave with initCamera or onPreviewFrame, including when
			 * dispose calls it from another thread.
			 */
			private synchronized void  closeCamera(){
				
				if(camera != null){
					
					// A focus request can only be outstanding while focus is enabled, so the
					// cancel is limited to that case.
					if(isEnableFocus)
						camera.cancelAutoFocus();
					
					try {
						camera.setPreviewCallback(null);
						
						// On the listed models the preview display is left attached; on all others
						// it is detached before stopping.
						if("BK919W".equals(android.os.Build.MODEL)  || 
							   "JZX-W19".equals(android.os.Build.MODEL)  ||
							   "GT-I9300".equals(android.os.Build.MODEL)  ||
							   "Y600-U00".equals(android.os.Build.MODEL)  ||
							   "Lenovo A850".equals(android.os.Build.MODEL)  ||
							   "TLC S931".equals(android.os.Build.MODEL)  ||
							   "HUMMER H6".equals(android.os.Build.MODEL)  ||
							   "PTM406".equals(android.os.Build.MODEL)  ||
							   "HUAWEI G730-U00".equals(android.os.Build.MODEL)  ||
							   "Coolpad7295".equals(android.os.Build.MODEL)  ||
							   "HS-U980".equals(android.os.Build.MODEL)  ||
							   "A8".equals(android.os.Build.MODEL)  ||
							   "S600".equals(android.os.Build.MODEL)  ||
							   "PTM406".equals(android.os.Build.MODEL)  ||
							   false
								){
								
								
							}else{
								camera.setPreviewDisplay( null);
							}
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					// The callback is cleared a second time after stopPreview, inside its own try,
					// so a failure here does not block release.
					camera.stopPreview();

					Log.i("UCTVideoUpTask_1", "closeCamera");

					
					try {
						camera.setPreviewCallback(null);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					// unlock is skipped for the listed models and on API level 23 and above.
					if("BK919W".equals(android.os.Build.MODEL)  ||
						    "JZX-W19".equals(android.os.Build.MODEL)  ||
							"GT-I9300".equals(android.os.Build.MODEL)  ||
							"Y600-U00".equals(android.os.Build.MODEL)  ||
							"Lenovo A850".equals(android.os.Build.MODEL)  ||
							"TLC S931".equals(android.os.Build.MODEL)  ||
							"HUMMER H6".equals(android.os.Build.MODEL)  ||
							"PTM406".equals(android.os.Build.MODEL)  ||
							"HUAWEI G730-U00".equals(android.os.Build.MODEL)  ||
							"Coolpad7295".equals(android.os.Build.MODEL)  ||
							"HS-U980".equals(android.os.Build.MODEL)  ||
							"S600".equals(android.os.Build.MODEL)  ||
							"PTM406".equals(android.os.Build.MODEL)  || 
							"A8".equals(android.os.Build.MODEL)  ||
							Build.VERSION.SDK_INT >= 23
						){
						
					}else{
						camera.unlock(); 
					}
			
					
					camera.release();

					// Pauses 200 ms after release before clearing the field, so an immediate
					// reopen does not race the driver.
					try {
						Thread.sleep(200);
						camera = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}  

				}
				
				// Clearing the surface makes the next initCamera treat any holder as new and open
				// the camera again.
				surface = null;
				
			}
			

			/**
			 * Records when focus finished; onPreviewFrame uses this to schedule the next focus
			 * request.
			 */
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				preFocusTime = System.currentTimeMillis();
			}
 
			
			

			/**
			 * Preview callback. The frame goes straight to appendData for pacing and encoding.
			 */
			@Override
			public synchronized void onPreviewFrame(byte[] data, Camera camera) {
				
				appendData(data);
				
				
				// Refocuses at most once per 2000 ms after the previous completion. Setting -1
				// first keeps a second request from being issued before onAutoFocus resets the
				// time.
				if(isEnableFocus && preFocusTime != -1 && (System.currentTimeMillis() - preFocusTime) > 2000){
					preFocusTime = -1;
					camera.autoFocus( VideoUpThread.this);
				}
				
			}
			
		 
			/**
			 * Opens and configures the camera for a new surface and starts the preview. It does
			 * nothing when the holder's surface is the one already in use, so repeated
			 * surfaceChanged calls for the same surface are cheap.
			 */
			private synchronized void initCamera(SurfaceHolder surfaceHolder){
				
				
				
			    if(surface != surfaceHolder.getSurface())
			    {
			    	 closeCamera();
					 
					 int cur_camera_orientation = -1;
					 boolean isOpenFont = false;
					 if(camera == null)
					 {

					 	// Back-camera path: takes the first back-facing camera, otherwise camera
					 	// 0, and notes whether that camera is front-facing. Below API level 9,
					 	// only the default open() exists.
					 	if(!mUctCfg.video_open_front){
					 		
					 		if (android.os.Build.VERSION.SDK_INT >= 9) {
					 			
					 			if( cur_camera_orientation == -1){
					                for (int i = 0; i < Camera.getNumberOfCameras(); i++)
							    	{
							    		Camera.CameraInfo info = new Camera.CameraInfo();
							    		Camera.getCameraInfo(i, info);
							    		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
							    		{
							    			camera = Camera.open(i);
							    			Log.i("UCTVideoUpTask_1", "openCamera back");
							    			cur_camera_orientation = info.orientation;
							    			break;
							    		}
							    	}
					 			}
					 			if(camera == null && Camera.getNumberOfCameras() > 0){
					 				Camera.CameraInfo info = new Camera.CameraInfo();
					 				Camera.getCameraInfo(0, info);
					 				camera = Camera.open(0);
					 				cur_camera_orientation = info.orientation;
					 				isOpenFont = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
					 			}
					         }
					         else {
					            camera = Camera.open();
					         }
					 		
					 	}else{
							// Front-camera path: takes the first front-facing camera. Below API
							// level 9 it tries the vendor jar, then falls back to the default
							// camera, marked as not front.
							isOpenFont = true;
							if (android.os.Build.VERSION.SDK_INT >= 9) {
								for (int i = 0; i < Camera.getNumberOfCameras(); i++)
								{
									Camera.CameraInfo info = new Camera.CameraInfo();
									Camera.getCameraInfo(i, info);
									if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
									{
										camera = Camera.open(i);
										cur_camera_orientation = info.orientation;
										Log.i("UCTVideoUpTask_1", "openCamera front");
										break;
									}
								}
								 
							}else{
								camera = OpenHTCFontCamera();
							}
							
							if(camera == null){
								isOpenFont = false;
								camera = Camera.open();
							}
						
						}
					 }
				 
					 // No camera could be opened; the surface stays null, so a later surface event
					 // retries.
					 if(camera == null){
						 return;
					 }
					 Camera.Parameters parameters = camera.getParameters();

					 String camera_id = parameters.get("camera-id");
					 Log.i("UCTVideoUpTask", "camera_id = "+camera_id+"");
					 // Below API level 9, front selection is requested through vendor preview
					 // parameters when the driver exposes one of them.
					 if (android.os.Build.VERSION.SDK_INT < 9 && mUctCfg.video_open_front){
						 String cameraId = parameters.get("camera-id");
						 if(cameraId != null){
							 parameters.set("camera-id", 2);
						 }else if (parameters.get("video_input")!=null){
							 parameters.set("video_input", "secondary");
						 }
					  }
					 
					  // For these models the back camera is rotated 180 degrees for display and
					  // encoding; all others start with an encoding rotation of 90.
					  if( "HUMMER H6".equals(android.os.Build.MODEL)  || 
							   "Go G1".equals(android.os.Build.MODEL)  ||
							   "S600".equals(android.os.Build.MODEL)  ||
							   "PTM406".equals(android.os.Build.MODEL)  ||
							   false){
							
							if(!isOpenFont){
								camera.setDisplayOrientation(180);
								encode_rocate = 180;
					   			
							}
							
					  }else{
							encode_rocate = 90;
					   }

					 isEnableFocus = false;
					 if(isOpenFont){
							
								
								   
								// Worked value: with orientation 270, (990-270)%180 = 0. Later
								// branches overwrite this.
								encode_rocate = ( 990  -  cur_camera_orientation ) % 180 ;
								
								
								if(UCTVideoAngleDefine.getFontAngle() != -1){
									camera.setDisplayOrientation(UCTVideoAngleDefine.getFontAngle());
								}else{
									
									// Display rotation for the front camera unless an override is
									// set. Orientation 270 gives (990-270)%360 = 0; orientation 90
									// gives 900%360 = 180.
									int rotate = ( 990  -  cur_camera_orientation ) % 360;
									camera.setDisplayOrientation(rotate);
								}
								
								// Encode rotation comes from the override when one is set.
								// Otherwise, from API level 9 on, it is the sensor orientation, or
								// 0 for the listed models.
								if(UCTVideoAngleDefine.getFontEncodeAngle() != -1){
									encode_rocate = UCTVideoAngleDefine.getFontEncodeAngle();
								}else{
									if (android.os.Build.VERSION.SDK_INT >= 9){
										encode_rocate = cur_camera_orientation;
										
										if("TLC S931".equals(android.os.Build.MODEL)  || 
												   "PTM406".equals(android.os.Build.MODEL)  || 
												   "HUMMER H6".equals(android.os.Build.MODEL)  ||
												   "HUAWEI G620-L72".equals(android.os.Build.MODEL) ||
												   "HD508".equals(android.os.Build.MODEL) ||
												   "HS-U980".equals(android.os.Build.MODEL) ||
												   "A8".equals(android.os.Build.MODEL) ||
												   "S600".equals(android.os.Build.MODEL) ||
												   "PTM406".equals(android.os.Build.MODEL) ||
											   false){
											encode_rocate = 0;
											
										}
									}
								}
								
								
					}
					 
					// A back camera that keeps the default 90-degree encode rotation also gets a
					// 90-degree display rotation.
					if(!isOpenFont && encode_rocate == 90)
						camera.setDisplayOrientation(90);

				    // Preview and picture size are set to the upload size only when it appears
				    // exactly among the supported picture sizes.
				    List<Camera.Size> Picturesizes = parameters.getSupportedPictureSizes();
				    for( Camera.Size Picturesize : Picturesizes ){
				    	if( Picturesize.width  == mUctCfg.video_up_width
				    		&& Picturesize.height == mUctCfg.video_up_height){
				    		   parameters.setPreviewSize(mUctCfg.video_up_width, mUctCfg.video_up_height);
						    	parameters.setPictureSize(mUctCfg.video_up_width, mUctCfg.video_up_height);
						    	break;
				    	}
				    }
				   
				    // Uses the configured rate if supported. Otherwise it keeps a running maximum
				    // and stops at the first rate above the target: with [10,20,30] and target 15
				    // it picks 20, and when all rates are below the target it picks the largest.
				    List<Integer> supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
				    if(supportedPreviewFrameRates != null){
				    	
				    	if(supportedPreviewFrameRates.contains(mUctCfg.video_up_FrameRate)){
				    		parameters.setPreviewFrameRate(mUctCfg.video_up_FrameRate);
				    	}else if(supportedPreviewFrameRates.size() > 0){
				    		int rate = 0;
				    		for(Integer preRate : supportedPreviewFrameRates){
				    			rate = Math.max(rate, preRate);
				    			if(rate > mUctCfg.video_up_FrameRate){
				    				break;
				    			}
				    		}
				    		parameters.setPreviewFrameRate(rate);
				    	}
				    	
				    	for(Integer preRate : supportedPreviewFrameRates){
				    		Log.i("UCTVideoUpTask", "SuportFrameRate = "+preRate);
				    		UctApi.do_WriteLog("UCTVideoUpTask SuportFrameRate = "+preRate+"\n");
				    	}
				    }
				    
				    
				    try {

						// Failing to query formats closes the camera, but execution continues to
						// the next steps.
						List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
					    if(previewFormats != null){
					    	if(previewFormats.contains(NV21)){
									parameters.setPreviewFormat(NV21);
									
							    }
							   for(Integer previewFmt : previewFormats){
							    	Log.i("UCTVideoUpTask", "SupportedPreviewFormat = "+previewFmt);
							    	UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewFormat = "+previewFmt+"\n");
							    }
					    }
						
					    
					} catch (Throwable e) {
						e.printStackTrace();
						closeCamera();
					}  
				    
				    
				    
				    // Overrides the preview size with the source size when supported. Sizes seen
				    // before a match are logged.
				    boolean bSurportSize = false;
					List<Camera.Size> tmpPreviewSizes = parameters.getSupportedPreviewSizes();
					if( tmpPreviewSizes != null ){
						for( Camera.Size tmpSize : tmpPreviewSizes ){
							if( tmpSize.width ==  mUctCfg.video_org_width && tmpSize.height == mUctCfg.video_org_height){
								bSurportSize = true;
								break;
							}else{
								Log.i("UCTVideoUpTask", "SupportedPreviewSize = " + tmpSize.width  + " X "  +  tmpSize.height);
								UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewSize = " + tmpSize.width  + " X "  +  tmpSize.height + "\n" );
							}
						}
					}
					if(bSurportSize){
						parameters.setPreviewSize(mUctCfg.video_org_width, mUctCfg.video_org_height);
					}
					 
						// Focus mode choice: continuous video on J2 devices, continuous picture on
						// GT-I9502, otherwise continuous video when the driver lists it.
						if( SystemModifyUtils.isJ2Series() ) {
						 	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						} else {
							List<String> focusModes = parameters.getSupportedFocusModes();
						  	if(  "GT-I9502".equals(android.os.Build.MODEL) ){
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							}else if (focusModes.contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
							{
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						
							}
						}
					 
					 
					camera.setParameters(parameters);

					// Read back after applying, because the driver may keep a different size than
					// requested.
					previewSize = camera.getParameters().getPreviewSize();
					Log.i("UCTVideoUpTask", "CurrentPreviewSize = " + previewSize.width  + " X "  +  previewSize.height);
					
					try {
						
						
						
						
						// The listed models skip lock, matching the skipped unlock in closeCamera.
						if("BK919W".equals(android.os.Build.MODEL)  ||
							    "JZX-W19".equals(android.os.Build.MODEL)  ||
							   "GT-I9300".equals(android.os.Build.MODEL)  ||
							   "Y600-U00".equals(android.os.Build.MODEL)  ||
							   "Lenovo A850".equals(android.os.Build.MODEL)  ||
							   "TLC S931".equals(android.os.Build.MODEL)  ||
							   "HUMMER H6".equals(android.os.Build.MODEL)  ||
							   "PTM406".equals(android.os.Build.MODEL)  ||
							   "HUAWEI G730-U00".equals(android.os.Build.MODEL)  ||
							   "Coolpad7295".equals(android.os.Build.MODEL)  ||
							   "HS-U980".equals(android.os.Build.MODEL)  ||
							   "S600".equals(android.os.Build.MODEL)  ||
							   "PTM406".equals(android.os.Build.MODEL)  ||
							   false
								){
							
						}else{
							camera.lock(); 
						}
						
						camera.setPreviewDisplay(surfaceHolder);
						camera.setPreviewCallback( this);

						// The surface is recorded only when the preview actually starts, so the
						// same-surface check stays accurate.
						if(surfaceHolder.getSurface() !=null){
							surface = surfaceHolder.getSurface();
							camera.startPreview();
							if(isEnableFocus){
								preFocusTime = -1;
							}
						}
						
					} catch (Throwable e) {
						e.printStackTrace();
						
						// Any setup failure clears the front preference, so the next attempt opens
						// a back camera.
						mUctCfg.video_open_front = false;
						closeCamera();
						
					}  
					 
			    }
				
			}
			
			/**
			 * Starts the thread at once; callers must use waitForStarted before posting, because
			 * the Handler is created inside run().
			 */
			VideoUpThread(UCTVideoUpTask_1 upTask){
    			setName("VideoUpThread_1");
				this.upTask = upTask;
				isStoped = false;
				start();
			}
			
			
			/**
			 * Blocks until run() has created the Handler. It returns immediately if the Handler
			 * already exists.
			 */
			void waitForStarted(){
				synchronized (lock) {
					try {
						if(msgHander == null){
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			/**
			 * Posts the config. The constructor calls this before adding the surface callback, so
			 * MSG_ID_doInit is queued ahead of any surface message that needs mUctCfg.
			 */
			private  void  doInit(UCTConfig mUctCfg){
				synchronized (lock) {
					if(msgHander != null && !isStoped){

						Message msg = msgHander.obtainMessage(VideoUpThread.MSG_ID_doInit, mUctCfg);
						msgHander.sendMessage(msg);
					}
				}

			}
			
			/**
			 * Only the latest surface event matters: pending create and dispose messages,
			 * including delayed retries, are dropped before this one is queued.
			 */
			private void do_onSurfaceCreated(SurfaceHolder surfaceHolder){
				 
				synchronized (lock) {
					if(msgHander != null && !isStoped){
						msgHander.removeMessages(MSG_ID_surfaceCreated);
						msgHander.removeMessages(MSG_ID_surfaceDisposed);
						Message msg = msgHander.obtainMessage(VideoUpThread.MSG_ID_surfaceCreated, surfaceHolder);
						msgHander.sendMessage(msg);
					}
				}
			}
			
			private void do_onSurfaceDisposed(SurfaceHolder surfaceHolder){
				
				synchronized (lock) {
					if(msgHander != null && !isStoped){
						msgHander.removeMessages(MSG_ID_surfaceCreated);
						msgHander.removeMessages(MSG_ID_surfaceDisposed);
						Message msg = msgHander.obtainMessage(VideoUpThread.MSG_ID_surfaceDisposed, surfaceHolder);
						msgHander.sendMessage(msg);
					}
					
				}	
				
			}
			
			
			
			/**
			 * Posts the start request with the two strings as an array. Returns -1 if the worker
			 * has no Handler or is stopped.
			 */
			public int doStart(String myDn, String svcIp){
				  
				synchronized (lock) {
					if(msgHander != null && !isStoped){
						String[] receiver = new String[2];
				        receiver[0] = myDn;
				        receiver[1] = svcIp;
				          
						Message msg = msgHander.obtainMessage(VideoUpThread.MSG_ID_do_Start, receiver);
						msgHander.sendMessage(msg);
						return 0;
					}
				}
				return -1;
			}
			
			/**
			 * Marks the worker stopped, drops queued messages with ids 2000 to 2002, and quits the
			 * looper. run() then does its cleanup.
			 */
			public void doStop(){
				  
				synchronized (lock) {
				    
					isStoped = true;
					if(msgHander != null){
				    	  for(int i = VideoUpThread.MSG_ID_do_Start;i <= VideoUpThread.MSG_ID_doInit;++i){
				    		  msgHander.removeMessages(i);
				    	  }
				    }
					
					if(myLooper != null){
						myLooper.quit();
					}
				} 
				
			}
			
			
			/**
			 * Paces encoding to tickTime. Example with tick 66 and a 30 fps camera: the first
			 * frame counts as 66 and is encoded, leaving 0 free; the next adds 33 and is skipped;
			 * the one after reaches 66 and is encoded, so about every second frame is sent.
			 */
			private void appendData(byte[] data  ){
 
					long timer = 0; 
					if(m_videoCodecHadle == 0 || m_upTaskHandle == 0 || previewSize == null)
						return ;
					
					
					// The first frame after init counts as one full tick, so it is encoded at
					// once.
					if(preSystemTime == 0 ){
						timer = tickTime;
					}else{
						timer = System.currentTimeMillis() - preSystemTime;		
					}
					
					preSystemTime 	= System.currentTimeMillis();
					if(!isTooBusy)
						freeTitkTotalTime += timer;
					
					// While busy, frames are checked without adding free time. Overrun above two
					// ticks is paid down by 2*tickTime per skipped frame: 140 ms of overrun at a
					// tick of 66 skips one frame and leaves 8.
					if(isTooBusy || freeTitkTotalTime >= tickTime  ){
						if(busyTotalTime > tickTime*2 ){
							busyTotalTime -= tickTime*2;
							isTooBusy = true;
						}else{
							isTooBusy = false;
							
							freeTitkTotalTime -= tickTime;
							
							
							// Restarts the cycle, so the flag of 1 is sent once every iFrameRate
							// encoded frames.
							if(iFrameFlagIndex >= iFrameRate){
								iFrameFlagIndex = 0;
							}	
							
							
							
							long curSysTimer = System.currentTimeMillis();
							// Encodes the frame from the preview size to the upload size with the
							// current rotation and sends it. A positive return counts as bytes
							// sent for the speed report.
							int sendlen = VideoClientApi.VideoEncAndSendNV21(
									m_upTaskHandle, ((iFrameFlagIndex == 0) ? 1 : 0),
									m_videoCodecHadle, data, previewSize.width,
									previewSize.height, encodeData,
									mUctCfg.video_up_width, mUctCfg.video_up_height,encode_rocate);
							if (sendlen > 0&& mSpeedReport != null) {
								mSpeedReport.updateDatalen(sendlen);
							}
							long execTime = System.currentTimeMillis() - curSysTimer;
							
							// Only the time over one tick counts as overrun: an encode of 100 ms
							// at a tick of 66 adds 34.
							busyTotalTime += (execTime > tickTime) ? (execTime - tickTime) : 0 ;
							 
							iFrameFlagIndex++;
						}
					}
					
					
				 
				
			}
			
			
			/**
			 * Any exception from a message is printed and swallowed so the looper keeps running;
			 * every path returns true.
			 */
			public boolean handleMessage(Message msg) {
				try {
					return __handleMessage(msg);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				return true;
			}
			
			
			private boolean  __handleMessage(Message msg){
				String myDn = null;
		    	String svcIp = null;
		    	String[] receiver = null;
		    	SurfaceHolder holder = null;
				switch (msg.what) {
					// Toggles the front preference, closes the camera, and reopens it on the same
					// holder after 1500 ms, because closeCamera cleared the surface.
					case MSG_ID_switchCamera:{
						
						mUctCfg.video_open_front = !mUctCfg.video_open_front; 
						closeCamera();
						holder = (SurfaceHolder)msg.obj;
						Message tmpmsg = msgHander.obtainMessage(VideoUpThread.MSG_ID_surfaceCreated, holder);
						msgHander.sendMessageDelayed(tmpmsg, 1500);
						
					}
					break;
					// A failed open is retried every 200 ms until it succeeds or a newer surface
					// event removes the retry.
					case  MSG_ID_surfaceCreated:{
						
						holder = (SurfaceHolder)msg.obj;
						try {
							initCamera(holder);
						} catch (Throwable e) {
							e.printStackTrace();
							Message tmpmsg = msgHander.obtainMessage(VideoUpThread.MSG_ID_surfaceCreated, holder);
							msgHander.sendMessageDelayed(tmpmsg, 200);
						}
						
					}
					break;
					
					case MSG_ID_surfaceDisposed:{
						closeCamera();
					}
					break;
					
					// Stores the config, builds the speed report, and allocates the codec;
					// initCamera and appendData depend on this running first.
					case MSG_ID_doInit:{
						mUctCfg = (UCTConfig)msg.obj;
						mSpeedReport = new UctVideoSpeedReport(upTask.clientStub, mUctCfg.video_up_FrameRate, mUctCfg.video_up_iBitRate, true, false);
						init();
					}
					break;
				
					// Frames posted through the public appendData are encoded here, then their
					// buffer is returned to the camera for reuse.
					case MSG_ID_Append_Data:{
						
						byte[] frame = (byte[])msg.obj ;
						appendData(frame);
						if(camera != null)
							camera.addCallbackBuffer(frame);
						
					}
					break;
				
			 		
			    // Ignores a null server or the server already in use; otherwise it stops any
			    // running session and starts a new one with the outer task as the last argument.
			    case MSG_ID_do_Start:{
			          
			          receiver = (String[])msg.obj;
			          
			          myDn = receiver[0] ;
			          svcIp = receiver[1] ;
			          
			          if(svcIp == null )
			        	  break;
			          

			          if( svcIp.equals(this.svcIp))
			        	  break;
			          
			          if( this.svcIp != null && this.myDn != null && m_upTaskHandle != 0 && this.svcIp.equals(svcIp) && this.myDn.equals(myDn)){
			        	  break;
			          }
			          

			          this.myDn = myDn;
			          this.svcIp = svcIp;
			        	  
			          if(m_upTaskHandle != 0){
				            VideoClientApi._StopVideoUpTask(m_upTaskHandle);
				            m_upTaskHandle = 0;
				      }
			   
					  m_upTaskHandle = VideoClientApi._StartVideoUpTask(myDn, this.svcIp,  mUctCfg.video_port, 
								mUctCfg.video_iPt, mUctCfg.video_up_width, mUctCfg.video_up_height, 
								mUctCfg.video_up_iBitRate,  mUctCfg.video_up_FrameRate, mUctCfg.video_up_iLinkType, upTask);

			    }
			    break;
			 
				}
				return true;
			}
			

			
			/**
			 * Returns the camera only while the back camera is configured; with the front
			 * preference set it returns null.
			 */
			private Camera getCamera(  )
			{
				if(!mUctCfg.video_open_front){
					return camera;
				}
				
				return null;
			}
			
			/**
			 * Posts a switch to the other camera facing, using the given holder for the reopen.
			 */
			public void do_switchCamera(SurfaceHolder surfaceHolder){
				 
				synchronized (lock) {
					if(msgHander != null && !isStoped){
						Message msg = msgHander.obtainMessage(VideoUpThread.MSG_ID_switchCamera, (Object)surfaceHolder);
						msgHander.sendMessage(msg);
					}
				}
			}
			
			
			/**
			 * Queues a copy-free reference to the frame for the worker; the buffer must not be
			 * reused until MSG_ID_Append_Data returns it.
			 */
			public void appendData(byte[] data, Camera camera){
				
				synchronized (lock) {
					if(msgHander != null && !isStoped){
						Message msg = msgHander.obtainMessage(MSG_ID_Append_Data, (Object)data);
						boolean  b = msgHander.sendMessage(msg);
						if(b == false){
							System.out.println(" send msg failed");
						}
					}
				}
			}
			
			
		 
			
			/* 初始化编码器*/
			private void init( )
			{
			    // Replaces any existing codec, allocates the encode buffer for the upload size,
			    // and resets the pacing state. With a rate of 5, tickTime becomes 200 ms; the
			    // constructor keeps the rate above 0.
			    if (m_videoCodecHadle != 0)
			      VideoClientApi._VideoCodecFree(m_videoCodecHadle);

			    int new_m_videoCodecHadle = VideoClientApi._VideoCodecAlloc(1, mUctCfg.video_codecType, 
			    		mUctCfg.video_up_width, mUctCfg.video_up_height, mUctCfg.video_up_iBitRate, mUctCfg.video_up_FrameRate,  mUctCfg.video_up_FrameRate);
			    
			    
			    VideoClientApi._VideoRGBTargertSize(mUctCfg.video_up_width, mUctCfg.video_up_height); 
			    byte[] tmp_encodeData = new byte[VideoClientApi._Yuv420PSize(mUctCfg.video_up_width, mUctCfg.video_up_height)];
			    m_videoCodecHadle = new_m_videoCodecHadle;
			    orgWidth 		= mUctCfg.video_up_width;
			    orgHeight = mUctCfg.video_up_height;
			    encodeData 		= tmp_encodeData;
			    iFrameFlagIndex		= 0;
			    iFrameRate = mUctCfg.video_up_FrameRate;
			    tickTime 			= 1000/iFrameRate; //毫秒
			    preSystemTime 	= 0;
			    
			}
			
			
			/**
			 * Creates the looper and Handler, wakes waitForStarted, and runs messages until doStop
			 * quits the loop. The finally block then closes the camera and frees the native
			 * session and codec.
			 */
			@Override
			public void run() {
				  
				  // 首先创建一个自己的looper
				  Looper.prepare();
				  
				  // Handler creation and notify happen under lock, so a poster sees either no
				  // Handler or a ready one.
				  synchronized (lock) {
					  myLooper = Looper.myLooper();
				      msgHander  = new Handler( myLooper, this);
					  lock.notifyAll();
				  }
				 
			      
				  try {
						Looper.loop();
				  } catch (Throwable e) {
						e.printStackTrace();
				  }finally{
				     
					   
					    closeCamera();
					    
					    if(m_upTaskHandle != 0){
					    	VideoClientApi._StopVideoUpTask(m_upTaskHandle);
					    }
					    if(m_videoCodecHadle != 0){
					    	VideoClientApi._VideoCodecFree(m_videoCodecHadle);
					    }
				      
				  }
			      
			}
 
	}
	
	private String videoIp;
	private SurfaceHolder mSurfaceHolder;
	private Paint mPaint = new Paint();
	
	private UctClientStub clientStub = null;
	private Context context;
	private VideoUpThread m_upThread;
	private String svcIp = "";
	 
	private  Camera.Size previewSize = null;
	 
	 private UCTConfig mUctCfg		= null;
	 private boolean isDisposed = false;

	
	
	/**
	 * Works on a clone of the config, so later changes by the caller do not reach the worker.
	 * Missing values default to 5 fps, 176x144 and 100000 bit rate, and the source size is set
	 * equal to the upload size.
	 */
	UCTVideoUpTask_1(Context context, UctClientStub clientStub, UCTConfig UctCfg, SurfaceView localVideo)
	{
		
		 
			this.context = context;
		    this.clientStub = clientStub;
		    mUctCfg = UctCfg.getClone(); 
		    
		    if(mUctCfg.video_up_FrameRate <= 0)
		      mUctCfg.video_up_FrameRate = 5;
		    
		    if(mUctCfg.video_up_width <= 0)
			      mUctCfg.video_up_width = 176;
		    if(mUctCfg.video_up_height <= 0)
	  		      mUctCfg.video_up_height = 144;
		    if(mUctCfg.video_up_iBitRate <= 0)
	  		      mUctCfg.video_up_iBitRate = 100000;
			      
		    mUctCfg.video_org_height = mUctCfg.video_up_height;
			mUctCfg.video_org_width = mUctCfg.video_up_width ;
 
		    VideoClientApi._VideoStart(context);

		    mSurfaceHolder = localVideo.getHolder();
		    mSurfaceHolder.setType(3);
		    mSurfaceHolder.setKeepScreenOn(true);
		    
		    // The order matters: the thread must have its Handler before doInit, and doInit must
		    // be queued before surface callbacks can post camera setup.
		    m_upThread = new VideoUpThread(this);
		    m_upThread.waitForStarted();
		    m_upThread.doInit(mUctCfg);
		    
		    mSurfaceHolder.addCallback(this);
	}
	
	
	//检查surface是否是同一个
	public boolean isSameSurface(SurfaceHolder holder){
		
		// True only for the holder given at construction, and only until dispose runs.
		synchronized (this) {
				return !isDisposed && mSurfaceHolder == holder;
		}

	}

	@Override
	public void init() {
	
	}


	/**
	 * Camera setup waits for surfaceChanged, which follows creation with a known size.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_upThread.do_onSurfaceDisposed(holder);
    }

	/**
	 * Each change posts a setup request; initCamera skips it when the surface is unchanged.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w,int h) {
		m_upThread.do_onSurfaceCreated(holder);
	}
	
	 

	@Override
	public synchronized int doStart(String username, String server){
		  m_upThread.doStart(username, server); 
		  return 0;
	}

	/**
	 * Closes the camera from the caller's thread, then stops the worker. When isSync is set, it
	 * waits up to 3000 ms for the thread to finish and interrupts it if it is still alive. Returns
	 * isSync.
	 */
	@Override
	public synchronized boolean dispose(boolean isSync){
		
		
		isDisposed = true;
		if(  m_upThread != null ){
		    m_upThread.closeCamera();
		    m_upThread.doStop();
		    if(isSync){
		    	try {
					m_upThread.join(3000);
					 if(m_upThread.isAlive()){
						 m_upThread.interrupt();
					 }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            
		    }
	    }
		
		// Releases screen-on and stops surface callbacks, so no new requests reach the stopped
		// worker.
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback( this);

        return isSync;
	}

	@Override
	public synchronized void switchCamera() {
		if(m_upThread != null)
			m_upThread.do_switchCamera(mSurfaceHolder);
	}


	@Override
	public void switchCamera(int facing) {
	}

	@Override
	public void NewOpenCamera(UCTConfig mUctCfg)
	{
	}

	public void CameraSetFlashMode(int v)
	{
	}

	public void CameraSetFocus(float x, float y)
	{
	}

	/**
	 * Returns the worker's camera, or null while the front preference is set.
	 */
	public Camera getCamera()
	{

		return  m_upThread.getCamera();
	}


 
}
