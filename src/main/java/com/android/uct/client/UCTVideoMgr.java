/*
 * Manages one receiving (down) video task and one sending (up) video task through a single shared
 * instance, and picks each task's implementation from a device check and the config's decode or
 * encode type. The two task references, the two stored peer addresses and the login number are
 * shared state, mostly read and written while holding the UCT write lock. Start and dispose calls
 * on tasks mostly run after that lock is released. The indication callbacks store peer addresses,
 * and the confirm callbacks start the current task with the address they carry. setContext should
 * run before any start call so new tasks receive a context, client stub and screen size.
 */
package com.android.uct.client;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.UCTUtils;

import java.util.concurrent.locks.Lock;

public final class UCTVideoMgr {
	private static final String TAG = "UCTVideoMgr";
	private IVideoDownTask mDownTask = null;
	private IVideoUpTask mUpTask = null;
	/**
	 * Upstream peer address. on_UCT_PhoneVideoUpInd sets it, startVideoUp uses it when called with
	 * a null address, and stopping or disposing the up task clears it.
	 */
	private String m_videoUpIp = null;
	/**
	 * Downstream peer address. on_UCT_PhoneVideoDownInd sets it, and it is the fallback peer for
	 * startVideoDown and switchCameraStopDown.
	 */
	private String m_videoDownIp = null;
	private String m_LoginTel = "";
	
	private Context context;
	private UctClientStub clientStub;

	/**
	 * These defaults stay in place if initScreen fails, and the values are passed to every down
	 * task.
	 */
	private int screenWidth = 800;
	private int screenHeight = 600;
	private int width = 1280;
	private int height = 720;

	private static UCTVideoMgr instance = new UCTVideoMgr();
	private UCTVideoMgr() {
	}

	public static UCTVideoMgr getInstance(){
		Log.i(TAG, "getInstance");
		return instance;
	}

	void setContext(Context context,UctClientStub clientStub){
		Log.i(TAG, "setContext context==null?"+(context==null)+" clientStub==null?"+(clientStub==null));
		this.context = context;
		this.clientStub = clientStub;
		initScreen(context) ;
	}

	/**
	 * Multiplies the display's pixel size by its density, with the density floored at 1.0. For
	 * example, 1080x1920 at density 2.75 gives 2970x5280. Any failure, such as a context that is
	 * not an Activity, is swallowed and the previous values are kept.
	 */
	private void initScreen(Context context) {
		Log.i(TAG, "initScreen context==null?"+(context==null));
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int w_screen = dm.widthPixels;
			int h_screen = dm.heightPixels;
			float density = Math.max(dm.density, 1.0f);
			screenWidth = (int) (w_screen * density);
			screenHeight = (int) (h_screen * density);
		} catch (Throwable t) {
	
		}
	}

	public void setLoginTel(String Tel){
		Log.i(TAG, "setLoginTel tel:"+Tel);
		m_LoginTel = Tel;
	}

	/**
	 * Reuses the current down task when it matches the login number and the view's holder, and
	 * restarts it. Otherwise it disposes the old task and builds a new one. The peer is
	 * DownCalling when that is non-empty, otherwise the stored down address. A new task starts
	 * only when a peer is known; otherwise it waits for on_UCT_PhoneVideoDownCfm.
	 */
	public void startVideoDown(String LoginTel, String DownCalling,
			UCTConfig cfg, SurfaceView surfaceview) {
		Log.i(TAG, "startVideoDown tel:"+LoginTel+" ip:"+DownCalling+" cfg ==null?"+(cfg==null)+" view ==null?"+(surfaceview==null));
		IVideoDownTask oldTask = null;
		boolean isOld = false;
		String peer = null;
		String masterPeer = null;
		// Shared state is copied under the lock, which is then released so the task calls below
		// run without holding it.
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			masterPeer = m_LoginTel;
			peer = m_videoDownIp;
			oldTask = mDownTask;
		} finally {
			lock.unlock();
		}
		if (!TextUtils.isEmpty(DownCalling)) {
			peer = DownCalling;
		}
		// A null surfaceview throws here whenever an old task exists.
		if (oldTask != null
				&& oldTask.isSame(LoginTel, surfaceview.getHolder())) {
			isOld = true;
			oldTask.startTask(masterPeer, peer);
		}
		IVideoDownTask newTask = null;
		if (!isOld) {
			if (oldTask != null) {
				try {
					// A failing dispose is printed and ignored, so the new task is still built.
					oldTask.dispose(true);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		
		
			// The device check takes priority over decode type. Decode type 0 picks a player-based
			// task, using VideoView when the view is one; any other value uses UCTVideoDownTask_NativeRaw.
			if(UctApi.isXiguDevice()){
				newTask = new UCTVideoDownTask_NativeRaw(clientStub, LoginTel,
						cfg, surfaceview, screenWidth, screenHeight);
			} else {
				// cfg must be non-null on this branch.
				if (cfg.video_decode_type == 0) {
					if (surfaceview instanceof VideoView) {
						newTask = new UCTVideoDownTask_ByVideoView(clientStub,
								LoginTel, cfg, (VideoView) surfaceview,
								screenWidth, screenHeight);
					} else {
						newTask = new UCTVideoDownTask_ByPlayer(clientStub,
								LoginTel, cfg, surfaceview, screenWidth,
								screenHeight);
					}
				} else {
					newTask = new UCTVideoDownTask_NativeRaw(clientStub, LoginTel, cfg,
							surfaceview, screenWidth, screenHeight);
				}
			}
		
		
			// The new task is published under the lock, and starting it happens after unlocking.
			lock.lock();
			try {
				mDownTask = newTask;
			} finally {
				lock.unlock();
			}
			if (peer != null) {
				newTask.startTask(masterPeer, peer);
			}
		}
	}

	/**
	 * Clears the stored down address at once, but drops the task reference only when
	 * dispose(false) returns true. If it returns false, mDownTask stays set.
	 */
	public void stopVideoDown() {
		Log.i(TAG, "stopVideoDown");
		Lock lock = UCTUtils.getUctWriteLock();
		IVideoDownTask oldTaskCopy = null;
		lock.lock();
		try{
			oldTaskCopy = mDownTask;
			m_videoDownIp = null;
		}finally{
			lock.unlock();
		}
		if (oldTaskCopy != null) {
			if (oldTaskCopy.dispose(false)) {
				lock.lock();
				try{
					mDownTask = null;
					m_videoDownIp = null;
				}finally{
					lock.unlock();
				}
			}
		}
	}
	

	public void switchCamera() {
		Log.i(TAG, "switchCamera");
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if (mUpTask != null) {
				mUpTask.switchCamera();
			}
		} finally {
			lock.unlock();
		}
	}
	
	// 切换摄像头
	public void switchCameraStopDown(String myDn, String ip) {
		// An empty ip falls back to the stored down address, and if that is also null nothing is
		// sent. A null ip throws.
		Log.i(TAG, "switchCamera myDn:"+myDn+" ip:"+ip);
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if (mDownTask != null) {
				if (!ip.equals("")) {
					mDownTask.switchCameraStopDown(myDn, ip);
				} else if (m_videoDownIp != null) {
					mDownTask.switchCameraStopDown(myDn, m_videoDownIp);
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	//切换surfaceView	
	public void setSufaceViewDown(SurfaceHolder holder){
		// Passes the new holder to the current down task and does nothing when there is none.
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if (mDownTask != null) {
				mDownTask.setSurface(holder);
			}
		} finally {
			lock.unlock();
		}
	}

	public void switchCamera(int sel) {
		Log.i(TAG, "switchCamera flag:"+sel);
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if (mUpTask != null) {
				mUpTask.switchCamera(sel);
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void setSurfaceView(SurfaceView surfaceview){
		// Calls isSameSurface with the view's holder and discards the boolean result, without
		// taking the lock.
		if(mUpTask!=null){
			mUpTask.isSameSurface(surfaceview.getHolder());
		}
	}

	public void startVideoUp(String videoUpIp, UCTConfig cfg,
			SurfaceView surfaceView) {
		// Keeps the current up task if it already uses this surface. Otherwise it disposes the old
		// task, then builds, inits and publishes a new one. The peer is videoUpIp, or the stored
		// up address when that is null. With a peer the task starts at once and status 0 is
		// reported. Without one, a status message is sent to the client stub instead.
		Log.i(TAG, "startVideoUp ip:"+videoUpIp+" cfg ==null?"+(cfg==null)+" view ==null?"+(surfaceView==null));
		try {
			Lock lock = UCTUtils.getUctWriteLock();
			lock.lock();
			IVideoUpTask old = null;
			try {
				if (mUpTask == null) {
					Log.d(TAG, "mUpTask==null");
				}
				if (mUpTask != null
						&& mUpTask.isSameSurface(surfaceView.getHolder())) {
					return;
				}
				old = mUpTask;
				// mUpTask is cleared before the unlocked dispose, so other methods no longer reach
				// the task being torn down.
				mUpTask = null;
			} finally {
				lock.unlock();
			}
			if (old != null) {
				old.dispose(true);
			}
			// The check is repeated because another caller may have installed a task while the
			// lock was released.
			lock.lock();
			try {
				if (mUpTask != null
						&& mUpTask.isSameSurface(surfaceView.getHolder())) {
					return;
				}
			} finally {
				lock.unlock();
			}
			IVideoUpTask nTask = null;
			
			if(UctApi.isXiguDevice()){
				System.out.println("begin new UCTVideoUpTask_P6300A++++++++");
				nTask = new UCTVideoUpTask_1(context, clientStub, cfg,
						surfaceView);
			} else {
				if (cfg.video_encode_type == 0) {
					nTask = new UctVideoUpTask_ByRecorder(context, clientStub, cfg,
							surfaceView);
				} else if("HTC T528w".equals(Build.MODEL)){
					nTask = new UCTVideoUpTask_1(context, clientStub, cfg,
							surfaceView);
				} else {
					nTask = new UCTVideoUpTask_1(context, clientStub, cfg,
							surfaceView);
				}	
			}
			
			// init runs before the task is published to other callers.
			nTask.init();
			IVideoUpTask replaced = null;
			lock.lock();
			try {
				// A task that another caller published in the meantime is replaced here and
				// disposed after unlocking.
				replaced = mUpTask;
				mUpTask = nTask;
			} finally {
				lock.unlock();
			}

			String ip = videoUpIp;
			if (ip == null) {
				ip = m_videoUpIp;
			}
			if (replaced != null) {
				replaced.dispose(true);
			}
			if (ip != null) {
				nTask.doStart(m_LoginTel, ip);
				if (clientStub != null) {
					clientStub.UCT_VideoUpStatus(0, "");
				}
			} else {
				clientStub.UCT_VideoUpStatus(0, "发送上传请求");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the up address immediately. The task reference is released through
	 * on_VideoUpTask_disposed only when dispose(false) returns true.
	 */
	public void stopVideoUp() {
		Log.i(TAG, "stopVideoUp");
		IVideoUpTask oldTaskCopy = null;
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			oldTaskCopy = mUpTask;
			m_videoUpIp = null;
		} finally {
			lock.unlock();
		}
		if (oldTaskCopy != null) {
			if (oldTaskCopy.dispose(false)) {
				on_VideoUpTask_disposed(oldTaskCopy);
			}
		}
	}

	void on_VideoUpTask_disposed(IVideoUpTask task) {
		Log.i(TAG, "on_VideoUpTask_disposed upTask == null?"+(task==null));
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			// The comparison is by identity, so disposing an old task cannot clear a newer one
			// that has replaced it. The up address is cleared either way.
			if (mUpTask == task) {
				mUpTask = null;
			}
			m_videoUpIp = null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * With cause 0, reports status 0 to the client and starts the current up task with the
	 * confirmed address outside the lock. Any other cause does nothing, and the result is always
	 * 0.
	 */
	int on_UCT_PhoneVideoUpCfm(int cause, String videoUpIp) {
		Log.i(TAG, "on_UCT_PhoneVideoUpCfm ret:"+cause+" videoIp:"+videoUpIp);
		int ret = 0;
		if (cause == 0) {
			String loginTel = "";
			IVideoUpTask oldTask = null;
			Lock lock = UCTUtils.getUctWriteLock();
			lock.lock();
			try {
				oldTask = mUpTask;
				loginTel = m_LoginTel;
				if(clientStub != null){
					clientStub.UCT_VideoUpStatus(0, "");
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				lock.unlock();
			}

			if (oldTask != null) {
				try {
					oldTask.doStart(loginTel, videoUpIp);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} 
		return ret;
	}

	/**
	 * Only stores the address for a later startVideoUp; masterPeer is not used and the result is
	 * always 0.
	 */
	int on_UCT_PhoneVideoUpInd(String masterPeer, String videoUpIp) {
		int ret = 0;
		Log.i(TAG, "pcCalling videoIp:" + videoUpIp);
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			m_videoUpIp = videoUpIp;
		} finally {
			lock.unlock();
		}
		return ret;
	}

	/**
	 * With cause 0, starts the current down task with the confirmed address after releasing the
	 * lock. Any other cause is ignored, and the result is always 0.
	 */
	int on_UCT_PhoneVideoDownCfm(int cause, String videoDownIp) {
		Log.i(TAG, "on_UCT_PhoneVideoDownCfm ret:"+cause+" videoIp:"+videoDownIp);
		int ret = 0;
		if (cause == 0) {
			String loginTel = null;
			IVideoDownTask tmptask = null;
			Lock lock = UCTUtils.getUctWriteLock();
			lock.lock();
			try {
				loginTel = m_LoginTel;
				tmptask = mDownTask;
			} finally {
				lock.unlock();
			}
			if (tmptask != null) {
				tmptask.startTask(loginTel, videoDownIp);
			}
		}
		return ret;
	}

	/**
	 * Only stores the address that startVideoDown and switchCameraStopDown fall back to; the
	 * result is always 0.
	 */
	int on_UCT_PhoneVideoDownInd(String masterPeer, String videoDownIp) {
		Log.i(TAG, "on_UCT_PhoneVideoDownInd pcCalling:"+masterPeer+" videoIp:"+videoDownIp);
		int ret = 0;
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			m_videoDownIp = videoDownIp;
		} finally {
			lock.unlock();
		}
		return ret;
	}
	

	/**
	 * 清空downIp
	 */
	public void clear_videoDownIp(){
		Log.i(TAG, "clear_videoDownIp");
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			m_videoDownIp = null;
		} finally {
			lock.unlock();
		}
	}
	
	public void NewOpenCamera(UCTConfig mUctCfg)
	{
		// Forwarded under the lock; without an up task the call does nothing.
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if(null != mUpTask)
			   mUpTask.NewOpenCamera(mUctCfg);
		} finally {
			lock.unlock();
		}
	}
	
	public Camera getCamera()
	{
		Camera mcamera;
	
	    // Returns null when there is no up task, otherwise whatever camera the task reports.
	    Lock lock = UCTUtils.getUctWriteLock();
	    lock.lock();
	    try {
	    	if(mUpTask==null)
	    		return null;
	    	else
	    		mcamera = mUpTask.getCamera();
	    	
		} finally {
			lock.unlock();
		}
		return mcamera;
		
	}
	
	public void CameraSetFlashMode(int flag)
	{
		
		// Forwarded under the lock; without an up task the call does nothing.
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if(null != mUpTask)
				mUpTask.CameraSetFlashMode(flag);;
		} finally {
			lock.unlock();
		}
	}
	
	public void CameraSetFocus(float x,float y)
	{
		// Forwards the focus point unchanged under the lock; without an up task the call does
		// nothing.
		Lock lock = UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			if(null != mUpTask)
				mUpTask.CameraSetFocus(x, y);;
		} finally {
			lock.unlock();
		}
	}
	
}
