/*
 * Shows a peer's video through native decoding. startTask opens a down task with VideoClientApi,
 * passing this object, and binds the holder's Surface to that handle through VideoApi.
 * SurfaceHolder callbacks rebind the native surface when the surface is created, changed or
 * destroyed. setVideoOutInfo tracks the reported frame size. When the size changes, a RESTART_DOWN
 * message makes setSurface dispose the task and start it again with the last myDn and ip.
 */
package com.android.uct.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.VideoApi;
import com.android.uct.util.UCTUtils;

public final class UCTVideoDownTask_NativeRaw implements SurfaceHolder.Callback,IVideoDownTask
{
	private static String TAG = "UCTVideoDownTask_NativeRaw";

	private UctClientStub clientStub = null;
	private String mPeerTel = "";
	private String mIp      = "";
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceView sruvaceView =null;
	private UCTConfig mUctCfg=null;
	private boolean isDisposed=false;
	/**
	 * The first size report is only recorded; only later reports can trigger a restart.
	 */
	private boolean isFrist = true;
	private int down_width ;
	private int down_height ;
	private int RESTART_DOWN = 10001;
	private String myDn;
	private String ip;
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * object, so restarts run there; a queued restart is ignored once the task is disposed.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			try {
				if (msg.what == RESTART_DOWN && !isDisposed) 
				{
					setSurface(mSurfaceHolder);
				}
			}catch (Exception  e)	{
				Log.e(TAG, "handleMessage....." + e);
				e.printStackTrace();				
			} 
		};
	};
	
	
	public int setVideoOutInfo(int Pt,int Frame_Rate,int Bit_Rate,int Iframe_Par,int Width,int Height)
	{
		// restart the down task when the video size changes
		if(isFrist)
		{
			down_width = Width;
			down_height = Height;
			isFrist = false;
		}
		else if(down_width != Width && down_height != Height )
		{
			down_width = Width;
			down_height = Height;	
			android.os.Message msg= new android.os.Message();
			msg.what = RESTART_DOWN;
			myHandler.sendMessage(msg);
		}
		Log.i(TAG, "setVideoOutInfo Pt:" + Pt+" Frame_Rate:" + Frame_Rate+" Bit_Rate:" + Bit_Rate+" Iframe_Par:" + Iframe_Par+" Width:" + Width+" Height:" + Height);
			return 0;
	}	
	
	UCTVideoDownTask_NativeRaw(UctClientStub _clientStub,String _tel,UCTConfig _cfg,SurfaceView _view,int screenWidth,int ScreenHeight )
	{
		super();
		Log.i(TAG, "UCTVideoDownTask_NativeRaw clientStub==null?" + (_clientStub==null)+"tel:" + _tel+" cfg==null?" + (_cfg==null)+" view==null?" + (_view==null)+" screenWidth:" + screenWidth+" ScreenHeight:" + (ScreenHeight));
		clientStub = _clientStub;
		mPeerTel   = _tel;
		mUctCfg    = _cfg.getClone();
		sruvaceView = _view;
		mSurfaceHolder = _view.getHolder();
		mSurfaceHolder.addCallback(this);
	}
	@Override
	public boolean isSame(String tel, SurfaceHolder holder)
	{
		Log.i(TAG, "isSame tel:" + tel+" holder==null?" + (holder==null));
		return !isDisposed&&holder==mSurfaceHolder&&tel.equals(mPeerTel);
	}
	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag)
	{
		return 0;
	}

	/**
	 * Starts at -1, not 0, so the first startTask also passes -1 to _StopVideoDownTask.
	 */
	private int mHandle = -1;
	@Override
	public void startTask(String myDn, String ip)
	{
		// The last myDn and ip are kept so setSurface can restart the task without its caller.
		this.myDn = myDn;
		this.ip = ip;
		if(mHandle!=0){
			VideoClientApi._StopVideoDownTask(mHandle);
			mHandle=0;
		}
		Log.i(TAG, "startTask myDn:" + myDn+" ip:" + (ip));
		mHandle=VideoClientApi._StartViceoDownTask(myDn, mPeerTel, ip, mUctCfg.video_port,
				0xffff, mUctCfg.video_down_iLinkType,this);	
		if(mSurfaceHolder==null)
		{
			Log.e(TAG, "mSurfaceHolder===null");
				Log.e(TAG, "mSurfaceHolder===null::" + mSurfaceHolder);
		}
		try 
		{
			// The surface is bound right after the start; if it is not valid yet, surfaceCreated
			// binds it again later.
			VideoApi.setSurface(mHandle,mSurfaceHolder.getSurface());
		}
		catch (Exception e) {
			Log.e(TAG, "mHandle::" + mHandle+"  mSurfaceHolder:: " + mSurfaceHolder+"VideoApi.setSurface(mHandle, mSurfaceHolder.getSurface());" + e);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispose(boolean isBlock)
	{
		Log.i(TAG, "dispose block:" + isBlock);
		isDisposed=true;
		if(mSurfaceHolder != null){
			mSurfaceHolder.setKeepScreenOn(false);
			mSurfaceHolder.removeCallback(this);
		}
		// mHandle is not reset here; setSurface's restart relies on startTask stopping and
		// replacing it.
		VideoClientApi._StopVideoDownTask(mHandle);
		UCTUtils.delay(200,new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "VideoApi.setSurface(-1, null)");
				// Clears the native surface binding 200 ms after the stop, using handle -1 rather
				// than the task's handle.
				VideoApi.setSurface(-1,null);
			}
		});
		
		return isBlock;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.i(TAG, "surfaceChanged holder==null?" + (holder==null)+"width:" + width+" height:" + height+":mHandle==" + mHandle);
		mSurfaceHolder = holder;	
		VideoApi.setSurface(mHandle,mSurfaceHolder.getSurface());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "VsurfaceCreated  :mHandle==" + mHandle);
		mSurfaceHolder = holder;
		VideoApi.setSurface(mHandle,mSurfaceHolder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.i(TAG, "surfaceDestroyed holder==null?" + (holder==null)+":mHandle==" + mHandle);
		mSurfaceHolder = holder;
		// Passing null detaches the native side from the surface that is going away.
		VideoApi.setSurface(mHandle,null);
	}

	public void switchCameraStopDown(String myDn, String ip)
	{
		Log.i(TAG, "switchCameraStopDown myDn:" + myDn+" ip:" + ip);
	}

	/**
	 * Ignores holder and fully restarts with the last myDn and ip. The task stays live afterwards,
	 * so isSame still matches and surface callbacks keep arriving.
	 */
	@Override
	public void setSurface(SurfaceHolder holder)
	{
		try 
		{
			dispose(true);
			// dispose set the flag and removed the callback; these two steps undo that so the
			// restarted task keeps matching isSame and keeps getting surface callbacks.
			isDisposed=false;
			if(mSurfaceHolder != null){
				mSurfaceHolder.addCallback(this);
			}
			startTask(myDn, ip);
		}
		catch (Exception e) 
		{
			Log.e(TAG, "setSurface....." + e);
			e.printStackTrace();
		}
		
	}
	
}
