/*
 * Plays a peer's video in a VideoView. startTask opens a native video-down session through
 * UctSvcApi, but playback starts only when an op-3000 notification supplies a path. All work runs
 * directly on the calling threads, with no message queue of its own. dispose stops the session and
 * playback and removes both listeners.
 */
package com.android.uct.client;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.android.uct.IUCTOtherListener;
import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.UctSvcApi;

public final class UCTVideoDownTask_ByVideoView implements IVideoDownTask,IUCTOtherListener,MediaPlayer.OnErrorListener
{
	private UctClientStub clientStub = null;
	private String mPeerTel = "";
	private String mIp      = "";
	private String myDn= "";
	private SurfaceHolder mSurfaceHolder = null;
	private UCTConfig mUctCfg=null;
	private boolean isDisposed=false;
	private volatile int m_downTaskHandle=0;
	private VideoView videoView=null;
	UCTVideoDownTask_ByVideoView(UctClientStub _clientStub,String _tel,UCTConfig _cfg,VideoView _view,int screenWidth,int ScreenHeight )
	{
		super();
		clientStub = _clientStub;
		mPeerTel   = _tel;
		
		mUctCfg    = _cfg.getClone();
		videoView=_view;
		
		videoView.setOnErrorListener(this);
		mSurfaceHolder = _view.getHolder();
		UctApi.addOtherListener(this);	
	}
	@Override
	public boolean isSame(String tel, SurfaceHolder holder)
	{
		// The holder is compared by identity, so only the VideoView's own holder matches, and a
		// disposed task never matches.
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
			// Any open session is stopped first, so at most one handle is held; 0 means none is
			// open.
			if(m_downTaskHandle!=0){
				UctSvcApi.StopVideoDown(m_downTaskHandle);
				m_downTaskHandle=0;
			}
			m_downTaskHandle=UctSvcApi.StartVideoDown(myDn, mPeerTel, ip, mUctCfg.video_port,
					mUctCfg.video_iPt, mUctCfg.video_down_iLinkType);		
	}
	
	@Override
	public boolean dispose(boolean isBlock)
	{
		// Nothing here blocks; the return value is simply isBlock.
		isDisposed=true;
		if(m_downTaskHandle!=0){
			UctSvcApi.StopVideoDown(m_downTaskHandle);
			m_downTaskHandle=0;
		}
		videoView.stopPlayback();
		UctApi.removeOtherListener(this);
		videoView.setOnErrorListener(null);
		return isBlock;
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
	public int UCT_COOM_Notify(int msgid, int usExtCode,int uiOtherData1,int uiOtherData2,String strOtherData1,String strOtherData2,String strOtherData3) {
		// 3000: new RTSP address in strOtherData1
		if(msgid==3000){
			// Stopping before setting the new path discards the old stream, so each notification
			// restarts playback from the new address.
			this.videoView.stopPlayback();
			this.videoView.setVideoPath(strOtherData1);
			videoView.requestFocus();
			videoView.start();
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
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so VideoView shows no error dialog and skips
		// its completion callback; playback is not retried.
		return true;
	}

}
