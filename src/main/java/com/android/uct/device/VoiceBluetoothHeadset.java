/*
 * Routes voice audio to a Bluetooth headset over SCO and follows the SCO audio link through system
 * broadcasts. The constructor registers mReceiver for the SCO state action that fits the platform
 * level. start opens SCO after putting the audio mode into a model-specific state, and stop and
 * _stop close it. mLock guards mIsScoStarted, mIsScoAudioConnected and _stop_device_id, which
 * callers and the receiver share. dispose stops SCO and unregisters the receiver.
 */
package com.android.uct.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;

public class VoiceBluetoothHeadset
{
	private final String TAG = "VoiceBluetoothHeadset";
	private Context mContext ;
	private AudioManager mAudioManager;
	private int m_FailTryCount = 0;
	private boolean mIsScoStarted = false;
	private volatile long m_preBluetoothOptionTime = 0;// 上次执行蓝牙操作的时间
	private final static int BLUETOOTH_PROTECT_TIME_FOR_START = 2000; // 启动蓝牙的保护期的时长
	private volatile boolean mIsScoAudioConnected = false;

	private static String[] unsurport_device_list = new String[]
	{ "GT-S6818", "LA-Q1" };

	/**
	 * Returns true only when Build.MODEL exactly matches an entry of unsurport_device_list, with
	 * case counted; on those models start and stop do nothing.
	 */
	public static boolean isUnsorportDevice()
	{
		boolean is_found = false;
		String Model = Build.MODEL;
		for (String tmp : unsurport_device_list)
		{
			if (tmp.equals(Model))
			{
				is_found = true;
				break;
			}
		}

		return is_found;
	}

	public VoiceBluetoothHeadset(Context context)
	{
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mContext = context;

		IntentFilter filter = new IntentFilter();
		// API 14 and above report SCO state with the UPDATED action and older levels with CHANGED;
		// onReceive accepts either one.
		if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		}
		else
		{
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		}
		mContext.registerReceiver(mReceiver, filter);
	}

	public void start()
	{
		if (isUnsorportDevice() == false)
		{
			_start();
		}
	}

	private void _start()
	{
		BluetoothHeadsetProxy bluetoothHeadsetProxy = UctApi.getBluetoothHeadsetProxy();
		
		// SCO is tried only when the proxy reports connected headset audio and the platform allows
		// SCO off a call; otherwise the method returns with no state changed.
		if ( bluetoothHeadsetProxy!=null
				&& bluetoothHeadsetProxy.hasAudioConnected()
				&& mAudioManager.isBluetoothScoAvailableOffCall() )
		{
			synchronized ( mLock )
			{
				// The flag is set before startBluetoothSco so that the CONNECTED broadcast that
				// follows sees it and turns SCO routing on.
				mIsScoStarted = true;
				m_preBluetoothOptionTime = SystemClock.elapsedRealtime();
				// The mode is chosen per model: PTM208-P uses MODE_NORMAL, HUAWEI MT2-L05 uses
				// MODE_IN_CALL, other models use MODE_IN_COMMUNICATION on API 14 and above and
				// MODE_IN_CALL below; setMode runs only when the mode differs.
				if (Build.MODEL.equals("PTM208-P"))
				{
					if (mAudioManager.getMode() != AudioManager.MODE_NORMAL)
					{
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
					}
				}
				else if (Build.MODEL.equals("HUAWEI MT2-L05"))
				{
					if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL)
					{
						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				}
				else if ( Build.VERSION.SDK_INT >= 14 ) // 4.0以上;
				{
					if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
					{
						mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}
				}
				else
				{
					if (mAudioManager
							.getMode() != AudioManager.MODE_IN_CALL)
					{
						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				}

				// The speaker is switched off and listeners are told the device is Bluetooth
				// before SCO has reported CONNECTED.
				if ( mAudioManager.isSpeakerphoneOn() )
				{
					mAudioManager.setSpeakerphoneOn( false );
					VoiceDeviceControler.notifyDeviceChangedIntent( mContext, VoiceDeviceControler.DEVICE_BLUETOOTH );
				}

				m_FailTryCount = 0;
				// startBluetoothSco is skipped when SCO is already on.
				if ( !mAudioManager.isBluetoothScoOn() )
				{
					mAudioManager.startBluetoothSco();
				}
				
				Log.d( TAG , "startBluetoothSco" );
			}
		}
	}

	/**
	 * Any Throwable from stopping or unregistering is printed and swallowed, so dispose does not
	 * throw.
	 */
	public void dispose()
	{
		try
		{
			_stop();
			mContext.unregisterReceiver(mReceiver);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}



	private Runnable delayRunStartCmd = new Runnable() {
		@Override
		public void run()
		{
			_start();
		}
	};

	private Runnable delayRunStopCmd = new Runnable() {
		@Override
		public void run()
		{
			_stop();
		}
	};

	private Object mLock = new Object();

	private MediaPlayer localMediaPlayer;

	/**
	 * Records which device asked for the stop while the SCO audio link is up. The receiver reads it
	 * on DISCONNECTED and resets it to -1.
	 */
	public void stop( int stop_device_id )
	{
		if ( isUnsorportDevice() == false )
		{
			synchronized ( mLock )
			{
				// The id is kept only while the SCO audio link is up; otherwise -1 is stored so
				// that a later DISCONNECTED report does not read an old id.
				_stop_device_id = mIsScoAudioConnected ? stop_device_id : -1;
			}
			
			_stop();
		}
	}

	private void _stop()
	{
		synchronized ( mLock )
		{
			// The operation time is stamped and the started flag cleared under the lock; routing
			// is turned off before SCO is stopped, and a non-null localMediaPlayer is stopped and
			// released, with failures swallowed.
			m_preBluetoothOptionTime = SystemClock.elapsedRealtime();
			mIsScoStarted = false;
			mAudioManager.setBluetoothScoOn( false );
			mAudioManager.stopBluetoothSco();
			try {
				if (localMediaPlayer != null)
				{
					localMediaPlayer.stop();
					localMediaPlayer.release();
					localMediaPlayer = null;
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private int _stop_device_id = -1;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals( android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED )
					|| action.equals( AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED ) )
			{
				// A missing extra yields -100, which matches no SCO state and reaches the
				// unknown-state branch.
				int newState = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_STATE, -100 );
				Log.i( TAG, "action="+action+" newState="+newState );
				
				boolean isScoStarted = false;
				synchronized ( mLock )
				{
					// The started flag is copied under the lock, so the rest of the handler works
					// from one reading.
					isScoStarted = mIsScoStarted;
				}
				
				if ( newState == AudioManager.SCO_AUDIO_STATE_CONNECTED )
				{
					synchronized ( mLock )
					{
						mIsScoAudioConnected = true;
					}
					
					// A link counts as connected even without start, but audio is routed to SCO
					// and DEVICE_BLUETOOTH announced only when start asked for it.
					if ( isScoStarted )
					{
						mAudioManager.setBluetoothScoOn( true );
						UctApi.do_clearVEBufData();
						VoiceDeviceControler.notifyDeviceChangedIntent( mContext, VoiceDeviceControler.DEVICE_BLUETOOTH );
					}
					
					Log.i( TAG, "sco connect succ" );
				}
				else if ( newState == AudioManager.SCO_AUDIO_STATE_CONNECTING )
				{
					Log.i( TAG, "sco connecting" );
				}
				else if ( newState == AudioManager.SCO_AUDIO_STATE_ERROR )
				{
					// On ERROR the connected flag is cleared and SCO is turned off; the fallback
					// device (speaker if speakerphone is on, else earpiece) is announced only if
					// the link had been up.
					boolean isConnected = false;
					synchronized ( mLock )
					{
						isConnected = mIsScoAudioConnected;
						mIsScoAudioConnected = false;
					}
					
					mAudioManager.setBluetoothScoOn(false);
		        	mAudioManager.stopBluetoothSco();
		        	if ( isConnected )
		        	{
		        		VoiceDeviceControler.notifyDeviceChangedIntent( mContext, mAudioManager.isSpeakerphoneOn() ? VoiceDeviceControler.DEVICE_SPEAKER : VoiceDeviceControler.DEVICE_EARPHONE );
		        	}
		        	Log.i( TAG, "sco connect fail" );
				}
				else if ( newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED )
				{
					Log.i( TAG, "sco disconnect" );
					
					boolean isConnected = false;
					int stop_device_id = -1;
					// Both values are read and reset together under the lock. For example,
					// stop(DEVICE_SPEAKER) while connected stores 1, so this DISCONNECTED skips
					// the fallback notice, because open announces the new device itself.
					synchronized ( mLock )
					{
						isConnected = mIsScoAudioConnected;
						stop_device_id = _stop_device_id;
						mIsScoAudioConnected = false;
						_stop_device_id = -1;
					}
					
					mAudioManager.setBluetoothScoOn( false );
					
					if ( isConnected )
					{
						if ( stop_device_id==-1 )
						{
							VoiceDeviceControler.notifyDeviceChangedIntent( mContext, mAudioManager.isSpeakerphoneOn() ? VoiceDeviceControler.DEVICE_SPEAKER : VoiceDeviceControler.DEVICE_EARPHONE );
						}
						
						int isXiguDevice = UctApi.isXiguDevice() ? 1 : 0;
						// This request is sent only when the link had been up, whatever the stop
						// id was.
						UctApi.do_UCTCOMMReq( 1006, isXiguDevice, 0, 0, "", "", "" );
					}

				}
				else
				{
					Log.i( TAG, "unkown state" );
				}		
			}
		}
	};

}
