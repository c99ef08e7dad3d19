/*
 * Plays a peer's video in a SurfaceView by feeding an RTSP address to a MediaPlayer, while also
 * starting a native video-down session through UctSvcApi. The outer task only forwards events:
 * surface callbacks, startTask and op-3000 address notifications become messages to
 * VideoDownThread. That thread's looper runs them one at a time and is the only code that touches
 * the player or the session handle. The constructor blocks until the thread's handler exists.
 * dispose sets a stop flag and quits the looper, and the thread's finally block then stops the
 * session and releases the player.
 */
package com.android.uct.client;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.IUCTOtherListener;
import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.UctSvcApi;

public final class UCTVideoDownTask_ByPlayer implements SurfaceHolder.Callback,IVideoDownTask,IUCTOtherListener
{
	private UctClientStub clientStub = null;
	private String mPeerTel = "";
	private String mIp      = "";
	private SurfaceHolder mSurfaceHolder = null;
	private UCTConfig mUctCfg=null;
	private VideoDownThread downThread=null;
	private boolean isDisposed=false;
	/**
	 * waitForStarted must come before setSurface, because setSurface silently drops calls while
	 * the thread's handler is still null.
	 */
	UCTVideoDownTask_ByPlayer(UctClientStub _clientStub,String _tel,UCTConfig _cfg,SurfaceView _view,int screenWidth,int ScreenHeight )
	{
		super();
		clientStub = _clientStub;
		mPeerTel   = _tel;
		mUctCfg    = _cfg.getClone();
		mSurfaceHolder = _view.getHolder();
		mSurfaceHolder.setKeepScreenOn(true);
		downThread=new VideoDownThread(this,_cfg);
		
		downThread.waitForStarted();
		
		mSurfaceHolder.addCallback(this);
		UctApi.addOtherListener(this);
		if(mSurfaceHolder!=null)
			downThread.setSurface(mSurfaceHolder);
	}
	@Override
	public boolean isSame(String tel, SurfaceHolder holder)
	{
		// The holder is compared by identity, so another SurfaceHolder for the same peer does not
		// match, and a disposed task never matches.
		return !isDisposed&&holder==mSurfaceHolder&&tel.equals(mPeerTel);
	}
	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag)
	{
		return 0;
	}

	@Override
	public void startTask(String myDn, String ip)
	{
		// Only queues the request; the thread starts a native session only for a non-null ip that
		// differs from the running session's parameters.
		downThread.startDown(myDn,ip,mPeerTel);
	}
	
	@Override
	public boolean dispose(boolean isBlock)
	{
		// The flag and callback removal come first, so no new surface messages reach a thread that
		// is shutting down; the actual cleanup runs in the thread's finally block.
		isDisposed=true;
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback(this);
		UctApi.removeOtherListener(this);
		this.downThread.doStop();
		// The blocking path waits up to 3000 ms and then interrupts; on every path the return
		// value equals isBlock.
		if(isBlock){
			try{
				this.downThread.join(3000);
				if(this.downThread.isAlive()){
					this.downThread.interrupt();
				}
				return true;
			}catch(InterruptedException ie){
				ie.printStackTrace();
			}
		}		
		return isBlock;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		return;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		holder.getSurface();
		// Re-sending the holder makes the thread stop and restart playback on the new surface.
		downThread.setSurface(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// A null holder makes the thread stop the player but keep it, so a later surfaceCreated
		// can resume.
		downThread.setSurface(null);
	}
	@Override
	public int UCT_ModifyPwdCfm(int iType)
	{	
		return 0;
	}
	public int UCT_LocalRingReq(int ucRingId)
	{
		return 0;
	}
	public int UCT_LocalRingStop()
	{		
		return 0;
	}
	@Override
	public int UCT_COOM_Notify(int op, int data1,int data2,int data3,String data4,String data5,String data6) {
		// 3000: new RTSP address in data4
		if(op==3000){
			// The thread ignores an address that is already playing, so repeated notifications do
			// not restart the stream.
			downThread.setRtspAddress(data4);
		}
		return 0;
	}

	@Override
	public int UCT_Printf(String Printf_buf)
	{
		return 0;
	}

	@Override
	public void switchCameraStopDown(String myDn, String ip)
	{
		
	}

	@Override
	public void setSurface(SurfaceHolder holder)
	{
		
	}
	
	/**
	 * MediaPlayer posts its listener callbacks to the looper of the thread that created it, and
	 * the player is created in run after Looper.prepare, so the callbacks below also run on this
	 * thread.
	 */
	private static class VideoDownThread extends Thread implements Handler.Callback,
			MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener{
		private static final int MSG_ID_setSurface = 201;
		private static final int MSG_ID_doSurfaceChanged = 202;
		private static final int MSG_ID_startDown = 203;
		private static final int MSG_ID_rtsp_address_changed = 204;
		private MediaPlayer mediaPlayer=null;
		private Looper myLooper = null;
	    private Handler msgHander=null;
	    private Object lock = new Object();
	    /**
	     * 0 means no native session is open; any other value must be passed to StopVideoDown
	     * before being replaced.
	     */
	    private volatile int m_downTaskHandle=0;
	    private UCTConfig mUctCfg=null;
		private boolean isDataStarted=false;
		private volatile boolean isStoped=false;
		private SurfaceHolder surfaceHolder;
		private long playStartTime=0;
		private UCTVideoDownTask_ByPlayer mDownTask=null;
		private String rtspAddress;
		private String myDn="";
		String ip="";
		String peerDn="";
		/**
		 * True only after start() has returned without throwing; it lets a repeated address be
		 * skipped while failed attempts can still retry.
		 */
		private boolean mIsPlaying=false;
		
		VideoDownThread(UCTVideoDownTask_ByPlayer _task,UCTConfig cfg)
		{
			super();
			setName("VideoDownThread");
			mUctCfg=cfg.getClone();
			mDownTask=_task;
			isStoped=false;
			surfaceHolder=mDownTask.mSurfaceHolder;
			// Starting here lets run() create the looper and handler that waitForStarted waits
			// for.
			start();
		}
		/** Stops the player; a player that is idle, still preparing or in error throws, which is only logged. */
		private void stopPlayer(){
			try{
				mediaPlayer.stop();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}
		private void play(){
			// Every attempt first stops any current playback, so a new address or surface never
			// overlaps the old stream.
			stopPlayer();
			if(!TextUtils.isEmpty(rtspAddress)&&surfaceHolder!=null){
				// While the surface is not yet valid, a retry is queued for 500 ms, but the
				// attempt below still runs now.
				if(surfaceHolder!=null&&surfaceHolder.getSurface()==null){
					msgHander.removeMessages(MSG_ID_rtsp_address_changed);
					Message msg=msgHander.obtainMessage(MSG_ID_rtsp_address_changed, this.rtspAddress);
					msgHander.sendMessageDelayed(msg, 500);
				}
				try{
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	                mediaPlayer.setDisplay(surfaceHolder);
	                mediaPlayer.reset();
	                mediaPlayer.setScreenOnWhilePlaying(true);
	                mediaPlayer.setDataSource(rtspAddress);
				    // prepare() is synchronous, so the looper is blocked and queued messages wait
				    // until the stream is ready or fails.
				    mediaPlayer.prepare();       
	                mediaPlayer.start();
	                mIsPlaying=true;
	                this.playStartTime=System.currentTimeMillis();
				}catch (Throwable e) {
					e.printStackTrace();
					mIsPlaying=false;
					// retry later with the same address
					msgHander.removeMessages(MSG_ID_rtsp_address_changed);
					Message msg=msgHander.obtainMessage(MSG_ID_rtsp_address_changed, this.rtspAddress);
					msgHander.sendMessageDelayed(msg, 2*1000);
				}
			}
		}
		void waitForStarted()
		{
			// Returns at once if the handler already exists; otherwise it sleeps until run()
			// publishes it and calls notifyAll under this lock.
			synchronized (lock) {
				try {
					if(msgHander==null)
						lock.wait();					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public void doStop()
		{
			synchronized (lock) {
				// Once set, every later post is refused and every queued message is discarded by
				// handleMessage.
				isStoped=true;
				// Quitting ends Looper.loop in run, which triggers the finally cleanup; if run has
				// not yet stored myLooper, only the flag is set.
				if(myLooper!=null)
					myLooper.quit();
			}
		}
		void doSurfaceChanged(SurfaceHolder holder,int width, int height)
		{
			synchronized (lock) {
				// only 4:3 sizes are handled
				if(this.msgHander==null||this.isStoped||width*3/4!=height)
					return;
				msgHander.removeMessages(MSG_ID_doSurfaceChanged);
				Message msg=this.msgHander.obtainMessage(MSG_ID_doSurfaceChanged, width, height,holder);
				msgHander.sendMessageDelayed(msg, 500);
			}
		}
		void setRtspAddress(String address)
		{
			synchronized (lock) {
				if(this.msgHander==null||this.isStoped)
					return;
				// Removing queued address messages, including pending retries, means only the
				// newest address is acted on.
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
				Message msg=this.msgHander.obtainMessage(MSG_ID_rtsp_address_changed, address);
				msgHander.sendMessage(msg);
			}
		}
		void setSurface(SurfaceHolder holder)
		{
			synchronized (lock) {
				if(msgHander==null||isStoped)
					return;
				msgHander.removeMessages(MSG_ID_setSurface);
				Message msg=msgHander.obtainMessage(MSG_ID_setSurface,holder);
				msgHander.sendMessage(msg);				
			}
		}
		void startDown(String myDn,String ip,String peerDn)
		{
			synchronized (lock) {
				if(this.msgHander==null||this.isStoped)
					return;
				// The three strings travel in one array so the looper sees a consistent set of
				// parameters.
				String[] data=new String[]{myDn,ip,peerDn};
				msgHander.removeMessages(MSG_ID_startDown);
				Message msg=this.msgHander.obtainMessage(MSG_ID_startDown,data);
				msgHander.sendMessage(msg);				
			}
		}
		@Override
		public boolean handleMessage(Message msg) {
			// The check is made under the lock, so messages queued before doStop are ignored even
			// if the looper has not exited yet.
			synchronized (lock) {
				if(isStoped)
					return true;
			}
			switch (msg.what) {
			case MSG_ID_setSurface:{
				surfaceHolder = (SurfaceHolder)msg.obj;
				if(surfaceHolder==null){
					stopPlayer();
		            return true;
				}
				play();
			}break;
			case MSG_ID_doSurfaceChanged:{
				surfaceHolder = (SurfaceHolder)msg.obj;
				int width=msg.arg1;
				int height=msg.arg2;
				if(surfaceHolder==null){
					stopPlayer();
		            return true;
				}
				play();
			}break;
			case MSG_ID_startDown:{
				String[] data=(String[]) msg.obj;
				String myDn=data[0];
				String ip=data[1];
				String peerTel=data[2];
				// restart only when no task runs or the parameters changed
				if(ip!=null&&(m_downTaskHandle==0||this.ip==null||this.myDn==null||this.peerDn==null||
						!this.ip.equals(ip)||!this.peerDn.equals(peerTel)||!this.myDn.equals(myDn))){
					this.ip=ip;
					this.myDn=myDn;
					this.peerDn=peerTel;
					if(m_downTaskHandle!=0){
						// The old session is stopped before the new one starts, so at most one
						// handle is held at a time.
						UctSvcApi.StopVideoDown(m_downTaskHandle);
						m_downTaskHandle=0;
					}
					m_downTaskHandle=UctSvcApi.StartVideoDown(myDn, peerTel, ip, mUctCfg.video_port,
							mUctCfg.video_iPt, mUctCfg.video_down_iLinkType);					
				}
			}break;
			
			case MSG_ID_rtsp_address_changed:{
				String newAddress=(String) msg.obj;
				// A repeat of the playing address is ignored, but after an error or completion
				// mIsPlaying is false and the same address is played again.
				if(mIsPlaying&&newAddress.equals(rtspAddress)){
					return true;
				}
				this.rtspAddress=newAddress;
				play();
			}break;
			default:
				break;
			}
			return true;
		}
		@Override
		public void run() {
			// The looper must exist before the Handler is built on it; publishing the handler
			// under the lock and calling notifyAll releases waitForStarted.
			Looper.prepare(); 
			synchronized (lock) {
				myLooper=Looper.myLooper();
				msgHander = new Handler(myLooper, this);
				lock.notifyAll();
			}
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The player is created before loop() starts, so no queued message can run before
			// mediaPlayer is set.
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			try {
				Looper.loop(); 
			} catch (Throwable e) {
				e.printStackTrace();
			}
			finally{
				// Runs on this thread after the looper quits or loop throws, so session and player
				// are cleaned up on the thread that owns them.
				if(m_downTaskHandle!=0){
					UctSvcApi.StopVideoDown(m_downTaskHandle);
					m_downTaskHandle=0;
				}	
				if(mediaPlayer!=null){
					stopPlayer();
					mediaPlayer.release();
				}			
			}
		}
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Playback is retried at once with the same address; returning false also makes
			// MediaPlayer call onCompletion, which calls play again.
			this.mIsPlaying=false;
			play();
			return false;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			this.mIsPlaying=false;
			play();
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				// The time since play() set playStartTime is logged, then the timer restarts for
				// onSeekComplete.
				long timdDiff=System.currentTimeMillis()-playStartTime;
				Log.i("VideoDownTask", "onPrepared timdDiff=" + timdDiff);
				this.playStartTime=System.currentTimeMillis();
				UctApi.do_WriteLog("UCTVideoDownTask_ByPlayer::onPrepared timdDiff=" + timdDiff+"\r\n");
			} catch (Throwable e) {
				e.printStackTrace();
				// If logging throws, playback is retried with the current address after 500 ms.
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
				Message msg=msgHander.obtainMessage(MSG_ID_rtsp_address_changed, this.rtspAddress);
				msgHander.sendMessageDelayed(msg, 500);
			
			}
		}
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			long timdDiff=System.currentTimeMillis()-playStartTime;
			Log.i("VideoDownTask", "onSeekComplete timdDiff=" + timdDiff);
		}
	}

	
}
