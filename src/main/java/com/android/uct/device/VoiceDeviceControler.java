/*
 * Chooses the voice output device (earpiece, speaker or Bluetooth) and applies it through
 * AudioManager, deferring each change through the single runnable cmdSetDevice. start, setDevice
 * and stop record the wanted operation in curOp under mLock, cancel any queued cmdSetDevice and
 * schedule it again. When it runs with no phone call active, cmdSetDevice opens the chosen device
 * or releases the audio settings. A phone-state receiver marks the device as changed when a call
 * ends. _audioManager is static and set by the constructor, so the static setSpeakerOn does
 * nothing before an instance exists.
 */
package com.android.uct.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.UctSvcApi;
import com.android.uct.util.UCTUtils;

public class VoiceDeviceControler
{
	/**
	 * These ids are sent in the EXTA_DEVICE_ID extra and passed to open; _getCurDeviceId returns
	 * the same numbers.
	 */
	public final static int DEVICE_EARPHONE = 0;
	public final static int DEVICE_SPEAKER 	= 1;
	public final static int DEVICE_BLUETOOTH= 2;
	
	public final static String ACTION_DEVICE_CHANGED = "com.pribebex.uct.audio_device_changed";
	public final static String EXTA_DEVICE_ID = "device_id";
	
	private volatile boolean mIsDeviceChanged = false;
	/**
	 * Stays at 1, the speaker, until setDevice is called.
	 */
	private volatile int deviceId = 1;
	private int m_oldAudioMode = AudioManager.MODE_IN_CALL;
	/**
	 * Set to 1 or 0 by the constructor; _realse reads these two fields only as flags, and when one
	 * is not -1 it resets to MODE_NORMAL or turns the speaker off rather than restoring the value.
	 */
	private int m_oldIsSpeakOn = -1;
	private VoiceBluetoothHeadset mVoiceBluetoothHeadset ;
	public void checkChanged()
	{
	}
	
	/**
	 * Returns true only on Xigu devices with a wired headset plugged in, and also turns the
	 * speaker off in that case; open(DEVICE_SPEAKER) then skips setSpeakerOn.
	 */
	private boolean isP6300AWireHeadsetOn()
	{
		boolean bret = false;
		
		if ( UctApi.isXiguDevice() )
		{
			boolean isWiredHeadsetOn = _audioManager.isWiredHeadsetOn();
			if ( isWiredHeadsetOn )
			{
				if ( _audioManager.isSpeakerphoneOn() )
				{
					_audioManager.setSpeakerphoneOn( false );
				}
				bret = true;
			}
		}
		
		return bret;
	}
	
	/**
	 * Three listed models get MODE_IN_CALL and all others MODE_NORMAL. With a wired headset the
	 * speaker is turned off, and DEVICE_EARPHONE is announced only if it had been on; without one
	 * the speaker is turned on and DEVICE_SPEAKER is announced on each call.
	 */
	public static void setSpeakerOn( Context context )
	{
		if ( _audioManager != null )
		{
			if ( Build.MODEL.equalsIgnoreCase( "HUAWEI G520-0000" )
					|| Build.MODEL.equalsIgnoreCase( "Simphone N2" )
					|| Build.MODEL.equalsIgnoreCase( "HUAWEI G510-0010" ))
			{
				if ( _audioManager.getMode() != AudioManager.MODE_IN_CALL )
				{
					_audioManager.setMode( AudioManager.MODE_IN_CALL );
				}
			}
			else if (_audioManager.getMode() != AudioManager.MODE_NORMAL)
			{
				_audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			
			if ( _audioManager.isWiredHeadsetOn() )
			{
				if ( _audioManager.isSpeakerphoneOn() )
				{
					_audioManager.setSpeakerphoneOn(false);
					notifyDeviceChangedIntent( context, DEVICE_EARPHONE );
				}
			}
			else
			{
				_audioManager.setSpeakerphoneOn(true);
				notifyDeviceChangedIntent( context, DEVICE_SPEAKER );
			}
		}
	}
	
	private boolean mIsNeedKeepCpuRun = false;
	//设置在切换设备时，是否需要保持CPU唤醒状态;
	public void setKeepCpuRun(boolean b)
	{
		mIsNeedKeepCpuRun = b;
	}
	
	private PowerManager.WakeLock powerManagerWakeLock = null;
	private PowerManager pm = null;
	private Context mContext;

	public static void notifyDeviceChangedIntent( Context context, int devId )
	{
		Intent intent = new Intent( ACTION_DEVICE_CHANGED );
		intent.putExtra( EXTA_DEVICE_ID, devId );
		context.sendBroadcast( intent );
	}
	
	
	private static AudioManager _audioManager;
	public VoiceDeviceControler(Context context)
	{
		mContext = context;
		pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mVoiceBluetoothHeadset = new VoiceBluetoothHeadset(context);

		// Static, so the most recently built instance sets the manager used by setSpeakerOn.
		_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if ( _audioManager!=null )
		{
			m_oldAudioMode = _audioManager.getMode();
			m_oldIsSpeakOn = _audioManager.isSpeakerphoneOn() ? 1 : 0;
		}
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ( TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals( intent.getAction() ) )
				{
					String		status;
					status	= intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					
					Log.i( TAG, "onCallStateChanged: " + status );
					
					// Only the IDLE state counts; setting mIsDeviceChanged lets a pending
					// DEVICE_OP_SWITCH run apply deviceId.
					if ( TelephonyManager.EXTRA_STATE_IDLE.equals(status) )
					{
						synchronized ( mLock )
						{
							mIsDeviceChanged = true;
						}
						UctSvcApi.do_NotifyWaveDeviceChanged();
					}
				}
			}
		};
		
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction( TelephonyManager.ACTION_PHONE_STATE_CHANGED );  // 过滤actino is ACTION_PHONE_STATE_CHANGED
		itFilter.setPriority( 1000 );  //设置广播的优先级。
		context.registerReceiver( broadcastReceiver, itFilter );
	}
	
	/**
	 * A failed unregister is printed and swallowed, so the wake lock release and Bluetooth
	 * disposal still run.
	 */
	public void dispose()
	{
		try 
		{
			mContext.unregisterReceiver( broadcastReceiver );
		}
		catch ( Throwable ex )
		{
			ex.printStackTrace();
		}
		
		synchronized ( mLock )
		{
			if ( powerManagerWakeLock != null )
			{
				powerManagerWakeLock.release();
				powerManagerWakeLock = null;
			}
		}
		
		mVoiceBluetoothHeadset.dispose();
	}
	
	private String TAG = "VoiceDeviceControler";
	
	private final static int DEVICE_OP_START = 1;
	private final static int DEVICE_OP_STOP  = 2;
	private final static int DEVICE_OP_SWITCH= 3;
	private int curOp = DEVICE_OP_STOP;
	private long preSwitchDeviceTime = 0;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Does nothing while a call is active, and the runnable does not schedule itself again. START
	 * opens deviceId, SWITCH opens it only if mIsDeviceChanged is set, and STOP releases audio;
	 * each case stamps preSwitchDeviceTime, and open runs outside the lock.
	 */
	private Runnable cmdSetDevice = new Runnable() { 
		public void run()
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService( Context.TELEPHONY_SERVICE );
			if ( telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE )
			{
				int curDeviceId = -1;
				
				synchronized ( mLock )
				{
					switch ( curOp )
					{
						case DEVICE_OP_START:
						{
							curDeviceId = deviceId;
							preSwitchDeviceTime = System.currentTimeMillis();
							break;
						}
						case DEVICE_OP_SWITCH:
						{
							if ( mIsDeviceChanged == false )
								return;
							
							preSwitchDeviceTime = System.currentTimeMillis();
							curDeviceId = deviceId;
							mIsDeviceChanged = false;
							break;
						}
						case DEVICE_OP_STOP:
						{
							preSwitchDeviceTime = System.currentTimeMillis();
							_realse();
							break;
						}
					}
				}

				if ( curDeviceId != -1 )
				{
					open( curDeviceId );
				}
			}
		}
	};
	
	/**
	 * SCO is checked first, so a device with both SCO and speaker on reports 2; 0 means neither.
	 */
	int _getCurDeviceId()
	{
		int curDeviceId = 0;
		if ( _audioManager.isBluetoothScoOn() )
		{
			curDeviceId = 2;
		}
		else if ( _audioManager.isSpeakerphoneOn() )
		{
			curDeviceId = 1;
		}
		
		return curDeviceId;
	}
	
	/**
	 * The id is always stored, but while stopped it is only kept for the next start. Xigu devices
	 * apply it at once; otherwise a run 2000 ms or more after the last one waits 300 ms, and one
	 * 500 ms after it waits 2000-500=1500 ms; Math.abs keeps a backward clock step from giving a
	 * negative delay.
	 */
	public void setDevice( int id )
	{
		synchronized ( mLock )
		{
			deviceId = id;
			
			if ( DEVICE_OP_STOP != curOp )
			{
				UCTUtils.cancelDelayRun( cmdSetDevice );
				mIsDeviceChanged = true;
				curOp = DEVICE_OP_SWITCH;
				
				int timeDiff = Math.abs( (int)(System.currentTimeMillis() - preSwitchDeviceTime) );
				if ( UctApi.isXiguDevice() )
				{
					UCTUtils.delay( 0, cmdSetDevice );
				}
				else if ( timeDiff >= 2000 )
				{
					UCTUtils.delay( 300, cmdSetDevice );
				}
				else
				{
					UCTUtils.delay( 2000 - timeDiff, cmdSetDevice );
				}
			}
		}
	}
	
	/**
	 * A partial wake lock is taken once if setKeepCpuRun(true) was called. A second start while
	 * already in START schedules nothing; mIsDeviceChanged is cleared because START opens deviceId
	 * in any case.
	 */
	public void start()
	{
		synchronized ( mLock )
		{
			if ( mIsNeedKeepCpuRun )
			{
				synchronized ( mLock )
				{
					if ( powerManagerWakeLock == null )
					{
						powerManagerWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "VoiceDeviceControler" );
						powerManagerWakeLock.acquire();
					}
				}
			}
		}
		
		synchronized ( mLock )
		{
			if ( DEVICE_OP_START != curOp )
			{
				UCTUtils.cancelDelayRun( cmdSetDevice );
				mIsDeviceChanged = false;
				curOp = DEVICE_OP_START;
				
				int timeDiff = Math.abs( (int)(System.currentTimeMillis() - preSwitchDeviceTime) );
				if ( UctApi.isXiguDevice() )
				{
					UCTUtils.delay( 0, cmdSetDevice );
				}
				else if ( timeDiff >= 2000 )
				{
					UCTUtils.delay( 300, cmdSetDevice );
				}
				else
				{
					UCTUtils.delay( 2000 - timeDiff, cmdSetDevice );
				}
			}
		}
	}
	
	public void stop()
	{
		synchronized ( mLock )
		{
			if ( curOp != DEVICE_OP_STOP )
			{
				UCTUtils.cancelDelayRun( cmdSetDevice );
				mIsDeviceChanged = false;
				curOp = DEVICE_OP_STOP;
				// Release waits a fixed 2000 ms, and a start in that window cancels it.
				UCTUtils.delay( 2000, cmdSetDevice );
			}
		}
	}
	
	/**
	 * Audio settings are reset and Bluetooth stopped only when no call is active, while the wake
	 * lock is released either way; stop(-1) lets the Bluetooth receiver announce the fallback
	 * device.
	 */
	private void _realse()
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService( Context.TELEPHONY_SERVICE );
    	if ( tm.getCallState() == TelephonyManager.CALL_STATE_IDLE )
    	{
    		if ( m_oldAudioMode != -1 )
    		{
    			_audioManager.setMode( AudioManager.MODE_NORMAL );
    		}
    		
    		if ( m_oldIsSpeakOn != -1 )
    		{
    			_audioManager.setSpeakerphoneOn( false );
    		}
    		mVoiceBluetoothHeadset.stop( -1 );
    	}

    	synchronized ( mLock )
    	{
	    	if (powerManagerWakeLock != null) {
				this.powerManagerWakeLock.release();
				powerManagerWakeLock = null;
	    	}
    	}
	}

	private Object mLock = new Object();
	/**
	 * Passing DEVICE_SPEAKER or DEVICE_EARPHONE to the Bluetooth stop suppresses that class's
	 * fallback notice, since this method sends its own. Lenovo A850 only turns SCO routing off
	 * without stopping SCO. DEVICE_BLUETOOTH does nothing unless a headset has audio connected.
	 */
	public void open( int id )
	{
		Log.d( TAG, "open id:"+id );
		
		switch ( id )
		{
			case DEVICE_SPEAKER :
			{
				// 设置为 免提能出声的最小条件;
		    	mVoiceBluetoothHeadset.stop( DEVICE_SPEAKER );
		    	if ( !isP6300AWireHeadsetOn() )
		    	{
		    		setSpeakerOn( mContext );
		    	}
				break;
			}
			case DEVICE_EARPHONE:
			{
				if ( Build.MODEL.equals("Lenovo A850") )
				{
					if ( _audioManager.isBluetoothScoOn() )
					{
						_audioManager.setBluetoothScoOn(false);
					}
				}
				else
				{
					mVoiceBluetoothHeadset.stop( DEVICE_EARPHONE );
				}

		    	// 要让听筒能出声的最小条件;
		    	if(Build.MODEL.equals("PTM9100")||Build.MODEL.equals("PTM9100S")){
		    		if(_audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION )
		    		{
		    			_audioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
		    		}
		    	}
		    	else
		    	{
			    	// When AudioModeManager.isInvalidInCallMode() is true the earpiece uses
			    	// MODE_NORMAL instead of MODE_IN_CALL.
			    	if ( AudioModeManager.isInvalidInCallMode() )
			    	{
			    		if(_audioManager.getMode() != AudioManager.MODE_NORMAL)
		    			{
			    			_audioManager.setMode(AudioManager.MODE_NORMAL);
		    			}
			    	}
			    	else
			    	{
			    		if(_audioManager.getMode() != AudioManager.MODE_IN_CALL)
		    			{
			    			_audioManager.setMode(AudioManager.MODE_IN_CALL);
		    			}
			    	}
		    	}
	    		
		    	_audioManager.setSpeakerphoneOn( false );
		    	notifyDeviceChangedIntent( mContext, DEVICE_EARPHONE );
		    	
				break;
			}
			case DEVICE_BLUETOOTH:
			{
				mVoiceBluetoothHeadset.start();
				break;
			}
		}
	}
	
	
}
