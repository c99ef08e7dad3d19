/*
 * Captures camera preview frames, encodes them and sends each encoded frame to a video upload task
 * on a server, doing all camera and encoder work on one looper thread. The outer task clones the
 * configuration and fills in defaults, creates the shared encoder and the thread, and turns
 * surface callbacks and start, switch and dispose calls into messages for that thread. The
 * thread's handler opens and configures the camera when a surface arrives, restarts the encoder at
 * the real preview size, and closes the camera when the surface goes away or the looper ends. Each
 * preview frame goes through the encoder into a buffer and then to VideoClientApi._SendVideoUpData
 * under the handle set by the last start message, which is 0 before any start.
 */
package com.android.uct.client.systemcodec;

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
import com.android.uct.client.UCTVideoAngleDefine;
import com.android.uct.client.UctClientStub;
import com.android.uct.client.UctVideoSpeedReport;
import com.android.uct.client.VideoClientApi;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.SystemModifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

final public class UCTVideoSystemUpTask implements SurfaceHolder.Callback, IVideoUpTask{

	public static final int NV21 = ImageFormat.NV21;
	
	/**
	 * Static, so each constructed task replaces the encoder that every upload thread of this class
	 * reads; the constructor sets it before any message that uses it is posted.
	 */
	private static VideoCodec.Encoder videoEncoder = null;
	private SurfaceHolder mSurfaceHolder ;
	private VideoUpThread m_upThread;
	private String videoIp ;
	private Paint mPaint = new Paint();
	private Context context ;
	private UctClientStub clientStub = null;
	private Camera.Size previewSize = null;
	private UCTConfig mUctCfg = null; 
	/**
	 * Set by dispose under this object's monitor; from then on isSameSurface is false.
	 */
	private boolean isDisposed = false;
	private String svcIp = "";


	/**
	 * Lets a caller test whether this live task already captures from the given holder, compared
	 * by reference.
	 */
	public boolean isSameSurface(SurfaceHolder surfaceHolder){
		synchronized (this) {
			return (!isDisposed && mSurfaceHolder == surfaceHolder);
		}
	}
	
	/**
	 * Order matters: the thread must have its handler before doInit is posted, and the surface
	 * callback is added last, so the init message is queued ahead of any surface message.
	 */
	public UCTVideoSystemUpTask(Context context ,UctClientStub clientStub,UCTConfig cfg,SurfaceView surface_capture){
		
		this.context = context;
		this.clientStub = clientStub;
		mUctCfg = cfg.getClone();
		// Non-positive settings fall back to 5 fps, 176x144 and 100000 bps; the frame-rate default
		// also keeps init's 1000 / frame rate from dividing by zero.
		if(mUctCfg.video_up_FrameRate <= 0)
			mUctCfg.video_up_FrameRate = 5;
		if(mUctCfg.video_up_width <= 0)
			mUctCfg.video_up_width = 176;
		if(mUctCfg.video_up_height <= 0)
			mUctCfg.video_up_height = 144;
		if(mUctCfg.video_up_iBitRate <= 0)
			mUctCfg.video_up_iBitRate = 100000;
		// The original size starts equal to the upload size, and initCamera asks the camera for
		// exactly this preview size.
		mUctCfg.video_org_height = mUctCfg.video_up_height;
		mUctCfg.video_org_width = mUctCfg.video_up_width;
		
		VideoClientApi._VideoStart(context);
		
		// Color format 1 makes initCamera set NV21 preview frames; 0 would select YV12.
		VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT = 1;
		videoEncoder = new VideoCodec.Encoder();
		mSurfaceHolder = surface_capture.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	
		mSurfaceHolder.setKeepScreenOn(true);
		m_upThread = new VideoUpThread(this);
		// Blocks until run has created the handler, because doInit drops its message while the
		// handler is null.
		m_upThread.waitForStarted();
		m_upThread.doInit(mUctCfg);
		mSurfaceHolder.addCallback(this);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
			  // Camera setup runs on every size or format change rather than on surfaceCreated;
			  // initCamera skips the work when the holder's Surface is the one already in use.
			  m_upThread.do_onSurfaceCreated(holder);
		 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Posts the release to the upload thread, which stops the encoder and closes the camera
		// there.
		m_upThread.do_onSurfaceDisposed(holder);
	}
	
	

	/**
	 * Owns the camera, the native upload handle and the encode buffer; changes to them run on this
	 * thread's looper through handleMessage, while the posting methods only queue messages under
	 * lock.
	 */
	private static class VideoUpThread extends Thread implements Handler.Callback,Camera.AutoFocusCallback,Camera.PreviewCallback{

		
		private static final int MSG_ID_do_Start = 2000;
		private static final int MSG_ID_Append_Data = 2001;
		private static final int MSG_ID_doInit = 2002;
		private static final int MSG_ID_surfaceCreated = 2003;
		private static final int MSG_ID_surfaceDisposed = 2004;
		private static final int MSG_ID_switchCamera = 2005;
		
		private int orgWidth = 176;
		private int orgHeight = 144;
		private int iFrameFlagIndex = 0;
		private int iFrameRate = 15;
		private int tickTime = 66;
		private byte[] encodeData = null;
		private Camera.Size previewSize = null;
		
		/**
		 * Native handles where zero means none; run's finally block stops or frees any that are
		 * non-zero.
		 */
		volatile int m_upTaskHandle = 0;
		volatile int m_videoCodecHadle = 0;
		
		private long preSystemTime =0;
		
		private long busyTotalTime = 0;
		private long freeTitkTotalTime = 0; 
		private boolean isTooBusy = false;

		private UCTConfig mUctCfg = null;
		/**
		 * Rotation in degrees chosen by initCamera for the current camera.
		 */
		private int encode_rocate = 90;

		private String myDn = ""; 
		private String svcIp = ""; 
		private UctVideoSpeedReport mSpeedReport;
		private UCTVideoSystemUpTask upTask = null;
		private Looper myLooper = null;
		private Handler msgHander = null;
		private Camera camera = null;
		
		/**
		 * -1 means an autofocus request is in flight or none has completed yet; onAutoFocus stamps
		 * the completion time.
		 */
		private long preFocusTime = -1;
		private boolean isEnableFocus = false;
		/**
		 * Volatile so posting methods on other threads see a stop; once true, no further messages
		 * are queued.
		 */
		private volatile boolean isStoped = false;
		/**
		 * Guards handler creation and every post; waitForStarted waits on it until run notifies.
		 */
		private Object lock = new Object();
		/**
		 * The Surface the camera currently previews to; null after closeCamera, so the next
		 * initCamera reopens the camera.
		 */
		private Surface surface = null;
		
		/**
		 * Starts the thread at once; its handler is not usable until run publishes it, which
		 * waitForStarted waits for.
		 */
		VideoUpThread(final UCTVideoSystemUpTask upTask){
			super();
			setName("VideoUpThread_1");
			this.upTask = upTask;
			 isStoped = false;
			start();
		}
		
		/**
		 * A single wait: returns after run sets msgHander and notifies, or at once if that already
		 * happened; an interrupt ends the wait with the handler possibly still null.
		 */
		void waitForStarted(){
			synchronized (lock) {
				try {
					if(msgHander == null)
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		 /**
		  * Used only before API 9; returns null unless one of the twin-camera framework jars
		  * exists, and swallows any failure of the reflective open so the caller falls back to
		  * Camera.open().
		  */
		 private Camera OpenHTCFontCamera() 
	    {
			final String HTC_TWINCAM_JAR_PATH[] = {
		            "/system/framework/com.htc.hardware.twinCamDevice.jar",
		            "/system/framework/com.sprint.hardware.twinCamDevice.jar" };


		     boolean htcTwinJarExists = false;
		     for (String path : HTC_TWINCAM_JAR_PATH) {
		        if (new File(path).exists()) {
		            htcTwinJarExists = true;
		            break;
		       }
		    }
		    
		    if(!htcTwinJarExists)
		    	return null;
		    
	        Camera rtn_camera = null;
	        try {
	            rtn_camera = AllocateEVOFrontFacingCamera();
	        } catch (Throwable e) {
	        }
	      
	        return rtn_camera;
	    }
		

		 /**
		  * Loads the first vendor jar found through a DexClassLoader whose output goes under the
		  * app's files/dexfiles directory, then calls its static getFrontFacingCamera by
		  * reflection; the jar and class arrays are paired by index.
		  */
		 private Camera AllocateEVOFrontFacingCamera() throws SecurityException,
	     NoSuchMethodException, ClassNotFoundException,
	     IllegalArgumentException, IllegalAccessException,
	     InvocationTargetException {
	     Camera camera = null;
	     File   jarFile = null;
	     String className = null;
	
	     String HTC_TWINCAM_JAR_PATH[] = {
	             "/system/framework/com.htc.hardware.twinCamDevice.jar",
	             "/system/framework/com.sprint.hardware.twinCamDevice.jar" };
	     String HTC_TWINCAM_CLASS_PATH[] = {
	             "com.htc.hardware.twinCamDevice.FrontFacingCamera",
	             "com.sprint.hardware.twinCamDevice.FrontFacingCamera" };
	     
	     for (int i = 0; i < HTC_TWINCAM_JAR_PATH.length; i++) {
	         String path = HTC_TWINCAM_JAR_PATH[i];
	         File tempfile = new File(path);
	
	         if (tempfile.exists()) {
	             className = HTC_TWINCAM_CLASS_PATH[i];
	             jarFile = tempfile;
	             break;
	         }
	     }
	
	     if (jarFile == null) {
	         return camera;
	     }
	
	     String mPath = "";
			if(upTask.context!=null){
				File filesDirectory = upTask.context.getFilesDir();
				mPath = filesDirectory.getAbsolutePath();
				File dexfiles = new File(mPath, "dexfiles");
				if (!dexfiles.exists()) {
					dexfiles.mkdirs();
				}
			}
			
			mPath =mPath+"/"+"dexfiles";
			
		 DexClassLoader mClassLoader = new DexClassLoader(jarFile.getAbsolutePath(),mPath, null,
	     ClassLoader.getSystemClassLoader());
	     Class<?> classType = mClassLoader.loadClass(className);
	     Method method = null;
	
	     method = classType.getDeclaredMethod("getFrontFacingCamera"
	             );
	
	     camera = (Camera) method.invoke(null);
	
	     return camera;
	 }
	/**
	 * Synchronized with initCamera and onPreviewFrame so no frame callback runs during teardown.
	 * Order: cancel focus, drop the frame callback, detach the preview display, stop preview, then
	 * unlock and release; the listed models skip detaching and unlocking. The 200 ms pause after
	 * release comes before any reopen that follows.
	 */
	private synchronized void closeCamera(){
		if(camera != null){
			 if(isEnableFocus)
			        camera.cancelAutoFocus();
			        try {
						camera.setPreviewCallback(null);
						 if (!"BK919W".equals(Build.MODEL) && !"JZX-W19".equals(Build.MODEL) && !"GT-I9300".equals(Build.MODEL) && !"Y600-U00".equals(Build.MODEL)
								 && !"Lenovo A850".equals(Build.MODEL) && !"TLC S931".equals(Build.MODEL) && !"HUMMER H6".equals(Build.MODEL)&& !"PTM406".equals(Build.MODEL)
								 && !"HUAWEI G730-U00".equals(Build.MODEL) && !"Coolpad7295".equals(Build.MODEL)
								 && !"HS-U980".equals(Build.MODEL)&& !"A8".equals(Build.MODEL)&& !"S600".equals(Build.MODEL)&& !"PTM406".equals(Build.MODEL))
								 camera.setPreviewDisplay(null);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
	    		camera.stopPreview();
			    Log.i("UCTVideoUpTask_1", "closeCamera");
	    		try {
					camera.setPreviewCallback(null);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			 if (!"BK919W".equals(Build.MODEL) && !"JZX-W19".equals(Build.MODEL) && !"GT-I9300".equals(Build.MODEL) && !"Y600-U00".equals(Build.MODEL)
					 && !"Lenovo A850".equals(Build.MODEL) && !"TLC S931".equals(Build.MODEL) && !"HUMMER H6".equals(Build.MODEL)&& !"PTM406".equals(Build.MODEL)
					 && !"HUAWEI G730-U00".equals(Build.MODEL) && !"Coolpad7295".equals(Build.MODEL)
					 && !"HS-U980".equals(Build.MODEL)&& !"S600".equals(Build.MODEL)&& !"PTM406".equals(Build.MODEL) && !"A8".equals(Build.MODEL))
			    camera.unlock();
			    camera.release();
			    camera = null;
			    try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		// Cleared even when no camera was open, so initCamera treats the next holder as new.
		surface = null;
	}

	@Override
	public void onAutoFocus(boolean success, Camera focusCamera) {
	    // Records completion; onPreviewFrame waits 2000 ms from this time before asking again.
	    preFocusTime = System.currentTimeMillis();
	}
	private long lastTime = 0;
	private int fpsCounter;
	
	/**
	 * Logs the frames counted in each window of at least one second, then encodes and sends this
	 * frame synchronously on the callback thread, so a slow encoder or send lowers the frame rate.
	 * Autofocus is retriggered only when enabled and 2000 ms after the last completion;
	 * preFocusTime is set to -1 first so one request is in flight at a time.
	 */
	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera previewCamera) {

		if(System.currentTimeMillis() - lastTime >= 1000)  
		{
		Log.d("jdoe","FPS: "+fpsCounter);
		lastTime = System.currentTimeMillis();
		fpsCounter =0;
		}
		fpsCounter++;

		 this.appendData(data);
		 if(isEnableFocus)
			 if(preFocusTime != -1 && System.currentTimeMillis() - preFocusTime > 2000){
				 preFocusTime = -1;
				 previewCamera.autoFocus(this);
			 }
	}
	
	
	
	/**
	 * Does nothing when the holder's Surface is already previewing; otherwise closes any camera
	 * and reopens one from the configuration. For the back camera, API 9+ takes the first
	 * back-facing camera, else camera 0 with isOpenFont set from its facing; older versions use
	 * Camera.open(). For the front camera, API 9+ takes the first front-facing one, older versions
	 * the vendor twin camera, and if none opened Camera.open() is used with isOpenFont false.
	 */
	private synchronized void initCamera(SurfaceHolder surfaceHolder) {
		if(surface != surfaceHolder.getSurface()){
		    closeCamera();
		    
		    int cur_camera_orientation = -1;
		    boolean isOpenFont  = false;
			 if (camera == null) {

				 if(!mUctCfg.video_open_front){
					 if (android.os.Build.VERSION.SDK_INT >= 9&&cur_camera_orientation==-1) {
			        	for(int i=0;i<Camera.getNumberOfCameras();i++){
				            Camera.CameraInfo info = new Camera.CameraInfo();
				            Camera.getCameraInfo(i, info); 
				            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
								camera = Camera.open(i);	
								Log.i("UCTVideoUpTask_1", "openCamera back");
								cur_camera_orientation = info.orientation;
								break;
				            }
			         }
			         if(camera == null && Camera.getNumberOfCameras() > 0){
				         Camera.CameraInfo info = new Camera.CameraInfo();
				         Camera.getCameraInfo(0, info);
				         camera = Camera.open(0);
				         cur_camera_orientation = info.orientation;
				         isOpenFont = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			         }
			      } else {
				         camera = Camera.open();
			      }
				 }else{
					 isOpenFont = true;
					      if(android.os.Build.VERSION.SDK_INT >= 9){
					        	for(int i=0;i<Camera.getNumberOfCameras();i++){
						            Camera.CameraInfo info = new Camera.CameraInfo();
						            Camera.getCameraInfo(i, info); 
						            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
						            	camera = Camera.open(i);	
						            	cur_camera_orientation = info.orientation;
										Log.i("UCTVideoUpTask_1", "openCamera front");
										break;
						            }
					           }
					      }else{
					    	 camera = OpenHTCFontCamera();
					      }	
					      
					      if(camera == null){//打开失败
					    	    isOpenFont = false;
								camera = Camera.open();	
					      }
				     
				 }
			}
			// With no camera this returns before touching the encoder and leaves surface null, so
			// a later surface change tries again.
			if(camera == null){
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			
			String camera_id = parameters.get("camera-id");
			Log.i("UCTVideoUpTask", "camera_id = " + camera_id);
			// Before API 9 there is no camera index, so the front camera is requested through
			// vendor parameters: camera-id 2 when that key exists, otherwise video_input
			// secondary.
			if (android.os.Build.VERSION.SDK_INT < 9) {
				if(mUctCfg.video_open_front){
					String cameraId = parameters.get("camera-id");
					if (cameraId != null) {
						parameters.set("camera-id", 2);
					} else {
						if (parameters.get("video_input") != null) {
							parameters.set("video_input", "secondary");
						}
					}
				}
			}
			


			// Back camera rotation: the listed models display and encode at 180 degrees, while all
			// others encode at 0.
			if ("HUMMER H6".equals(Build.MODEL) || "Go G1".equals(Build.MODEL) || "S600".equals(Build.MODEL)|| "PTM406".equals(Build.MODEL)){
				if(!isOpenFont){
				camera.setDisplayOrientation(180);
				encode_rocate = 180;
				}
			}else{
				encode_rocate = 0;
			}
			isEnableFocus = false;
		  // Front camera: the default display rotation is (990 - orientation) % 360, so a sensor
		  // at 270 gives 720 % 360 = 0 and one at 90 gives 180. The encode angle comes from
		  // UCTVideoAngleDefine when set; otherwise API 9+ uses the sensor orientation itself,
		  // forced to 0 on the listed models, and pre-9 keeps (990 - orientation) % 180, which is
		  // 91 when orientation stayed -1.
		  if(isOpenFont){
				encode_rocate = (990-cur_camera_orientation)%180;
				if(UCTVideoAngleDefine.getFontAngle() != -1){
					camera.setDisplayOrientation(UCTVideoAngleDefine.getFontAngle());
				}else{
					camera.setDisplayOrientation((990-cur_camera_orientation)%360);
				}
				
				if(UCTVideoAngleDefine.getFontEncodeAngle() != -1){
					encode_rocate = UCTVideoAngleDefine.getFontEncodeAngle();
				}else if (android.os.Build.VERSION.SDK_INT >= 9) {
					encode_rocate = cur_camera_orientation;

					if ("TLC S931".equals(Build.MODEL) || "PTM406".equals(Build.MODEL) || "HUMMER H6".equals(Build.MODEL) || "HUAWEI G620-L72".equals(Build.MODEL) ||"HD508".equals(Build.MODEL) 
							|| "HS-U980".equals(Build.MODEL) || "A8".equals(Build.MODEL)|| "S600".equals(Build.MODEL) || "PTM406".equals(Build.MODEL)) {
						encode_rocate = 0;
					}
				}
			}


			// Uses the requested rate when it is listed; otherwise it keeps a running maximum and
			// stops at the first value above the request. For example, [15, 20, 30] with 25
			// requested gives 30, and [10, 15] with 20 requested gives 15.
			java.util.List<Integer> list = parameters.getSupportedPreviewFrameRates();

			if (list != null) {
				if(list.contains(mUctCfg.video_up_FrameRate)){
					parameters.setPreviewFrameRate(mUctCfg.video_up_FrameRate);
				}else if(list.size() > 0){
					int maxFrameRate = 0;
					for(Integer tmp:list){
						maxFrameRate = Math.max(maxFrameRate, tmp);
						if(maxFrameRate>mUctCfg.video_up_FrameRate){
							break;
						}
					}
					parameters.setPreviewFrameRate(maxFrameRate);
				}
				for (Integer haha : list) {
					Log.i("UCTVideoUpTask", "SuportFrameRate = " + haha);
					UctApi.do_WriteLog("UCTVideoUpTask SuportFrameRate = " + haha + "\n");
				}
			}


			try {
			List<Integer> fList =
			parameters.getSupportedPreviewFormats();
			if(fList != null) {
			// NV21 is requested here when supported; the color-format check below sets the format
			// again in any case.
			if( fList.contains(NV21))  {
			parameters.setPreviewFormat(NV21);
			}

			  for (Integer haha : fList) {
				  	Log.i("UCTVideoUpTask", "SupportedPreviewFormat = " + haha);
				  	UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewFormat = " + haha + "\n");
			  }
			}

			} catch (Throwable e) {
			e.printStackTrace();
			closeCamera();
			}

			// Looks for an exact match of the configured size, and sizes are logged only until a
			// match. Without one, the camera keeps its current preview size, which is read back
			// below.
			boolean bSurportSize = false;
			List<Camera.Size> suportSizes = parameters.getSupportedPreviewSizes();
			if (suportSizes != null) {
				for (Camera.Size tmpSize : suportSizes) {
					if (tmpSize.width == mUctCfg.video_org_width && tmpSize.height == mUctCfg.video_org_height) {
						bSurportSize = true;
						break;
					}
					Log.i("UCTVideoUpTask", "SupportedPreviewSize = " + tmpSize.width + " X " + tmpSize.height);
					UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewSize = " + tmpSize.width + " X " + tmpSize.height + "\n");
				}
			}
			
			if(bSurportSize)
				parameters.setPreviewSize(mUctCfg.video_org_width, mUctCfg.video_org_height);
			
			// J2 series devices get continuous-video without checking the supported list; GT-I9502
			// uses continuous-picture; others use continuous-video only when it is listed.
			if (SystemModifyUtils.isJ2Series()) {
				parameters.setFocusMode("continuous-video");
			} else {
				List<String> modeList = parameters.getSupportedFocusModes();
				if ("GT-I9502".equals(android.os.Build.MODEL)) {
					parameters.setFocusMode("continuous-picture");
				} else if (modeList.contains("continuous-video")) {
					parameters.setFocusMode("continuous-video");
				}
			}
			
			if (VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT == 0) {
				parameters.setPreviewFormat(ImageFormat.YV12);
			}
			if (VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT == 1) {
				parameters.setPreviewFormat(ImageFormat.NV21);
			}

			// A rejected parameter set throws here outside any catch in initCamera, so the surface
			// handler retries after 200 ms.
			camera.setParameters(parameters);
			
			previewSize = camera.getParameters().getPreviewSize();
			Log.i("UCTVideoUpTask", "CurrentPreviewSize = " + previewSize.width + " X " + previewSize.height);
			// The encoder and its buffer take the frames at this size, the camera's default when the
			// upload size is not supported; the encoder stopped with the last surface starts again.
			videoEncoder.doStop();
			videoEncoder.doStart(previewSize.width, previewSize.height,
						mUctCfg.video_up_FrameRate, mUctCfg.video_up_iBitRate);
			// One YUV 4:2:0 frame takes width * height * 3 / 2 bytes; for example, 176x144 gives
			// 38016.
			encodeData = new byte[previewSize.width * previewSize.height * 3 / 2];

			try {
				// Locks the camera again except on the listed models.
				if (!"BK919W".equals(android.os.Build.MODEL) &&
						!"JZX-W19".equals(android.os.Build.MODEL)
						&& !"GT-I9300".equals(android.os.Build.MODEL)
						&& !"Y600-U00".equals(android.os.Build.MODEL)
						&& !"Lenovo A850".equals(android.os.Build.MODEL)
						&& !"TLC S931".equals(android.os.Build.MODEL)
						&& !"HUMMER H6".equals(android.os.Build.MODEL)
						&& !"PTM406".equals(android.os.Build.MODEL)
						&& !"HUAWEI G730-U00".equals(android.os.Build.MODEL)
						&& !"Coolpad7295".equals(android.os.Build.MODEL)
						&& !"HS-U980".equals(android.os.Build.MODEL)
						&& !"S600".equals(android.os.Build.MODEL)
						&& !"PTM406".equals(android.os.Build.MODEL))
				camera.lock();
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallback(this);
				// Preview starts only when the holder already has a Surface; recording it makes
				// later calls with the same Surface no-ops.
				if(surfaceHolder.getSurface() != null){
					surface = surfaceHolder.getSurface();
					camera.startPreview();
					if(isEnableFocus){
						preFocusTime = -1;
					}
				}
		} catch (Throwable e) {
			e.printStackTrace();
			mUctCfg.video_open_front = false;
			closeCamera();
		}
	 }
	}
		
		/**
		 * Posts the configuration; it is dropped when the handler is missing or the thread has
		 * stopped.
		 */
		private void doInit(UCTConfig mUctCfg){
			
			
			synchronized (lock) {
				if(msgHander == null || isStoped)
					return;
				Message msg = msgHander.obtainMessage(MSG_ID_doInit, mUctCfg);
				msgHander.sendMessage(msg);
			}
		}
		
		/**
		 * Pending create and dispose messages are removed first, so only the most recent surface
		 * event is handled.
		 */
		private void do_onSurfaceCreated(SurfaceHolder holder){
			
			synchronized (lock) {
				if(msgHander == null || isStoped)
					return;
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceCreated,holder);
				msgHander.sendMessage(msg);
				
			}
		}
		
		private void do_onSurfaceDisposed(SurfaceHolder holder){
			
			synchronized (lock) {
				if(msgHander == null || isStoped)
					return;
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceDisposed,holder);
				msgHander.sendMessage(msg);
			}
		}
		
		/**
		 * Returns -1 when the thread cannot take messages and 0 once the start is queued; dn and
		 * ip travel as a two-element array.
		 */
		public int doStart(String myDn,String ip){
			synchronized (lock) {
				if(msgHander == null || isStoped){
					return -1;
				}
				String[] data = {myDn,ip}; 
				Message msg = msgHander.obtainMessage(MSG_ID_do_Start,data);
				msgHander.sendMessage(msg);
				return 0;
			}
		}
		
		
		 /**
		  * Callable from any thread: marks the thread stopped, removes queued start, frame and
		  * init messages, and quits the looper, which ends run and triggers its cleanup.
		  */
		 public void doStop(){
			 synchronized (lock) {
				 isStoped = true;
				 if(msgHander != null){
					 for(int i = MSG_ID_do_Start;i <= MSG_ID_doInit;i++){
						 msgHander.removeMessages(i);
					 }
				 }
				 if(myLooper != null)
					 myLooper.quit();
			}
		 }
		 
		/**
		 * Encodes one preview frame into encodeData and sends the encoded length with the
		 * encoder's flag under the current upload handle. Only positive send results reach the
		 * speed report, which exists after doInit.
		 */
		private void appendData(byte[] data) {

            preSystemTime = System.currentTimeMillis();

            long temTime = 0;
            int encodelen = videoEncoder.encoder(data, encodeData);
            temTime = System.currentTimeMillis();
            int sendLen = VideoClientApi._SendVideoUpData(
                    m_upTaskHandle, encodeData, encodelen, videoEncoder.flag);
            System.out.println("jdoe:="+(System.currentTimeMillis() - temTime));
            System.out.println("wwwwwwwwwwwwwwwww:"+sendLen);

            if (sendLen > 0 && mSpeedReport != null)
                mSpeedReport.updateDatalen(sendLen);

            return;
        }

		/**
		 * Any exception from a message is logged and swallowed so the looper keeps running, and
		 * every message counts as handled.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			try{
				return __handleMessage(msg);
			}catch(Throwable e){
				e.printStackTrace();
			}
			return true;
		}
		
		private boolean __handleMessage(Message msg){
			
			switch(msg.what){
				
				// Acts only when the server address differs from the last one: the old native task
				// is stopped, then a new one starts with the configured port, size, bit rate,
				// frame rate and link type, with this task passed as the callback object.
				case MSG_ID_do_Start:
					String[] data = (String[]) msg.obj;
					String myDn = data[0];
					String ip = data[1];
					if(ip != null && !ip.equals(svcIp)){
						if(svcIp != null 
								&& this.myDn != null
								&& m_upTaskHandle != 0
								&& svcIp.equals(ip)
								&& this.myDn.equals(myDn)){
							break;
						}
						this.myDn = myDn;
						this.svcIp = ip;
						if(m_upTaskHandle != 0){
							VideoClientApi._StopVideoUpTask(m_upTaskHandle);
							m_upTaskHandle  = 0;
						}
						m_upTaskHandle = VideoClientApi._StartVideoUpTask(myDn,
									svcIp, mUctCfg.video_port, 
									258,
									mUctCfg.video_up_width, mUctCfg.video_up_height, 
									mUctCfg.video_up_iBitRate, mUctCfg.video_up_FrameRate,
									mUctCfg.video_up_iLinkType, upTask);
					}
					break;
				// Encodes a queued frame and hands its array back to the camera as a callback
				// buffer for reuse.
				case MSG_ID_Append_Data:
					appendData((byte[])msg.obj);
					if(camera!= null)
					camera.addCallbackBuffer((byte[])msg.obj);
					break;
				// Replaces the configuration and speed report, then starts the encoder at the
				// upload size; a later surface event restarts it at the preview size.
				case MSG_ID_doInit:
					mUctCfg = (com.android.uct.UCTConfig) msg.obj;
					mSpeedReport = new UctVideoSpeedReport(upTask.clientStub, mUctCfg.video_up_FrameRate, mUctCfg.video_up_iBitRate,true,false);
					init();
					break;
				// A failure that escapes initCamera, such as a failed open, is retried with the
				// same holder after 200 ms, repeating until it succeeds or the looper quits.
				case MSG_ID_surfaceCreated:
					SurfaceHolder holder = (SurfaceHolder) msg.obj;
					try{
					 initCamera(holder);
					}catch(Throwable e){
						e.printStackTrace();
						Message tmpMsg = msgHander.obtainMessage(MSG_ID_surfaceCreated,holder);
						msgHander.sendMessageDelayed(tmpMsg,200);
					}
					break;
				// Stops the encoder before closing the camera; initCamera restarts it when a new
				// surface arrives.
				case MSG_ID_surfaceDisposed:
					videoEncoder.doStop();
					closeCamera();
					break;
				// Toggles front and back, closes the camera and reopens it on the same holder
				// after 1500 ms; closeCamera cleared surface, so initCamera does not skip it.
				case MSG_ID_switchCamera:
			 		mUctCfg.video_open_front = !mUctCfg.video_open_front;
			 		closeCamera();
					holder = (SurfaceHolder) msg.obj;
					Message tmpMsg = msgHander.obtainMessage(MSG_ID_surfaceCreated,holder);
					msgHander.sendMessageDelayed(tmpMsg,1500);
					break;
			}
			
			return true;
		}
		
		public void do_switchCamera(SurfaceHolder holder){
			synchronized (lock) {
				if(msgHander == null || isStoped)
					return;
				Message msg = msgHander.obtainMessage(MSG_ID_switchCamera, holder);
				msgHander.sendMessage(msg);
			}
		}
		

		/**
		 * Queues a frame for the handler instead of encoding on the caller's thread; a failed post
		 * is only logged.
		 */
		public void appendData(byte[] data, Camera frameCamera) {
			synchronized (lock) {
			
			if(msgHander == null || isStoped)
				return;
			Message msg = msgHander.obtainMessage(MSG_ID_Append_Data,data);
			boolean b = msgHander.sendMessage(msg);
			if(b == false){
				System.out.println(" send msg failed");
			}
		}
			
		
			
		}
		
		/**
		 * Starts the encoder at the upload size and sizes encodeData for one frame; tickTime is
		 * the frame interval in ms, so 5 fps gives 200.
		 */
		private void init(){
			videoEncoder.doStart(mUctCfg.video_up_width, mUctCfg.video_up_height,
						mUctCfg.video_up_FrameRate, mUctCfg.video_up_iBitRate);
			encodeData = new byte[mUctCfg.video_up_width * mUctCfg.video_up_height * 3 / 2];
			iFrameFlagIndex = 0;
			iFrameRate = mUctCfg.video_up_FrameRate;
			tickTime = 1000 / iFrameRate;
			preSystemTime = 0;
		}

		/**
		 * Prepares the looper, publishes it and the handler under lock and wakes waitForStarted,
		 * then loops until doStop quits it. The finally block releases the camera, stops the
		 * native upload task and codec when their handles are set, and stops the shared encoder.
		 */
		@Override
		public void run() {
			Looper.prepare();
			synchronized(lock){
				myLooper = Looper.myLooper();
				msgHander = new Handler(myLooper,this);
				lock.notifyAll();
			}
			try{
				Looper.loop();
			}catch(Throwable e){
				e.printStackTrace();
			}finally{
				closeCamera();
				if( m_upTaskHandle != 0){
					VideoClientApi._StopVideoUpTask(m_upTaskHandle);
				}
				if( m_videoCodecHadle != 0)
					VideoClientApi._VideoCodecFree( m_videoCodecHadle);
				videoEncoder.doStop();
				
			}
		}
		 
	}

	@Override
	public void NewOpenCamera(UCTConfig mUctCfg) {
		
	}

	@Override
	public void init() {
		
	}


	/**
	 * Forwards to the thread; the thread's -1 is not passed on, and this always returns 0.
	 */
	public synchronized int doStart(String myDn, String ip) {
		m_upThread.doStart(myDn, ip);
		return 0;
	}

	@Override
	public synchronized boolean dispose(boolean block) {
		isDisposed = true;
		if(m_upThread != null){
			m_upThread.doStop();
			if(block){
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
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback(this);
		return block;
	}

	@Override
	public void switchCamera(int flag) {
		
	}

	@Override
	public void CameraSetFlashMode(int flag) {
		
	}

	@Override
	public void CameraSetFocus(float s, float t) {
		
	}

	@Override
	public Camera getCamera() {
		return null;
	}

	@Override
	public synchronized void switchCamera() {
		if(m_upThread != null){
			m_upThread.do_switchCamera(mSurfaceHolder);
		}
		
	}



}
