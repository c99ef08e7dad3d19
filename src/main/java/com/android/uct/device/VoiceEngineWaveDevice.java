/*
 * Moves 8 kHz mono 16-bit PCM audio between Android's AudioTrack/AudioRecord and UctApi. The
 * singleton's constructor starts two long-lived worker threads that sleep on their locks until the
 * UctDevice from getWaveOutDevice calls startService; stopService parks them again, and dispose
 * makes them exit and release their audio objects. The play thread pulls data from
 * UctApi.do_UCTGetPlayData into an AudioTrack. The mic thread pushes AudioRecord reads to
 * UctApi.do_UCTPutMicData, tagged with a delay estimate. Both threads share the playout
 * bookkeeping, which init and countPlayDelayMs guard with the outer instance's monitor.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;
import com.android.uct.service.UctSvcApi;
import com.android.uct.util.UCTUtils;

@SuppressWarnings("deprecation")
public class VoiceEngineWaveDevice {
	private static final int ONE_TICK_TIME = 16;	
	private static VoiceEngineWaveDevice instance = null;
	
	private WavePlayThread playThread = null;
	private WaveMicThread micThread = null;
	/**
	 * Set to 200 in init, which gives _delayRec = 200 >> 3 = 25 ms, since 8 kHz is 8 samples per
	 * millisecond.
	 */
	private int _bufferedRecSamples = 0;   
	
	/**
	 * Samples written to the track that the playback head has not yet passed: raised by write >> 1
	 * bytes-to-samples, lowered in countPlayDelayMs.
	 */
	private int _bufferedPlaySamples = 0;
	private int _playPosition = 0;         
	private volatile int _delayPlayout = 0;
	private AudioTrack currentPlayAudioTrack;         
	private volatile int _delayRec = 0;
	private Context		context			= null;
	
	/**
	 * The input side is a no-op: every method returns 0 or does nothing, because recording is
	 * driven by WaveMicThread.
	 */
	private IUCTDevice waveInDevice = new IUCTDevice() {

		@Override
		public int SetDevicePara(int type, int value) {
			return 0;
		}

		@Override
		public int StartDevice() {
			return 0;
		}

		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		@Override
		public int writeData(byte[] dataBuf, int len) {
			return 0;
		}

		@Override
		public int StopDevice() {
			return 0;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void checkDeviceOpening() {
		}
		
	};
	private IUCTDevice	waveOutDevice;
	private VoiceDeviceControler controler;

	/**
	 * Control surface for both threads. Audio focus and controller changes run later through
	 * UCTUtils.delay, not on the caller's thread.
	 */
	public class UctDevice implements IUCTDevice, AudioManager.OnAudioFocusChangeListener {
		private boolean isVoiceFocus = false;
		/**
		 * This initializer reads the outer context, so the constructor must assign context before
		 * creating UctDevice.
		 */
		private AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		@Override
		public int SetDevicePara(int type, int value) {
			// Negative types are ignored and report 0.
			if (type < 0)
				return 0;
			return __SetDevicePara(type, value);
		}

		@Override
		public int StartDevice() {
			playThread.startService();
			micThread.startService();
			// During a ringing or off-hook phone call, only the gains are set. Otherwise transient
			// focus is requested on the voice stream and the controller started; isVoiceFocus
			// records the request so StopDevice abandons only focus it took.
			UCTUtils.delay(0, new Runnable() {
				
				@Override
				public void run() {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int type = tm.getCallState();
					switch (type) {
					case TelephonyManager.CALL_STATE_RINGING:
					case TelephonyManager.CALL_STATE_OFFHOOK:
						UctSvcApi.setMicGain(1);
						UctSvcApi.setSpeakerGain(1);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
					default:
						audioManager.requestAudioFocus(UctDevice.this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
						isVoiceFocus = true;
						controler.start();
						break;
					}
				}
			});
			return 0;
		}

		@Override
		public int StopDevice() {
			playThread.stopService();
			micThread.stopService();
			UCTUtils.delay(0, new Runnable() {
				
				@Override
				public void run() {
					if (isVoiceFocus) {
						audioManager.abandonAudioFocus(UctDevice.this);
						isVoiceFocus = false;
					}
					controler.stop();
				}
			});
			return 0;
		}

		@Override
		public void dispose() {
			// Sets each thread's stop flag so its outer loop ends and its finally block releases
			// the AudioRecord or AudioTrack.
			playThread.exitThread();
			micThread.exitThread();
		}

		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		@Override
		public int writeData(byte[] dataBuf, int len) {
			// Claims the whole buffer without using it; playback data is pulled by WavePlayThread
			// instead.
			return len;
		}

		@Override
		public void checkDeviceOpening() {
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	}
	
	
	private VoiceEngineWaveDevice(Context context, VoiceDeviceControler controler) {
		this.context = context;
		this.controler = controler;
		waveOutDevice = new UctDevice();
		playThread = new WavePlayThread();
		micThread = new WaveMicThread();
		// Threads start at once, create their audio objects, then wait on their locks until
		// startService.
		playThread.start();
		micThread.start();
	}
	
	/**
	 * Only the first call's context and controler are used; later arguments are ignored.
	 */
	public static VoiceEngineWaveDevice getInstance(Context context, VoiceDeviceControler controler) {
		synchronized (VoiceEngineWaveDevice.class) {
			if (instance == null) {
				instance = new VoiceEngineWaveDevice(context, controler);
			}
			return instance;
		}
	}
	
	public IUCTDevice getWaveOutDevice() {
		return waveOutDevice;
	}
	
	public IUCTDevice getWaveInDevice() {
		return waveInDevice;
	}
	
	/**
	 * Called with the new track before playback starts, and with null at thread exit so
	 * countPlayDelayMs stops querying a released track.
	 */
	private void init(AudioTrack audioTrack) {
		synchronized (this) {

			_bufferedPlaySamples	= 0;
			_delayPlayout			= 0;
			_bufferedRecSamples		= 200;
			_delayRec				= _bufferedRecSamples >> 3;

			currentPlayAudioTrack = audioTrack;
		}
	}
	
	private class WaveMicThread extends Thread {
		private volatile boolean mIsStoped = false;
		private volatile boolean mIsRecording = false;
		private Object lock = new Object();
		private AudioRecord audioRecord;
		
		public WaveMicThread() {
			setName("VoiceEngineMicThread");
		}
		
		public void stopService() {
			synchronized (lock) {
				mIsRecording = false;
				lock.notifyAll();
			}
		}
		
		public void startService() {
			synchronized (lock) {
				mIsRecording = true;
				lock.notifyAll();
			}
		}
		
		public void exitThread() {
			synchronized (lock) {
				mIsRecording = false;
				mIsStoped = true;
				lock.notifyAll();
			}
		}
		
		@Override
		public void run() {
			try {
				try { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO); } catch (Throwable e) { e.printStackTrace(); }
			    audioRecord = newRecord();
				mIsStoped = false;
				// After a wait returns, bRun is still false, so the flags are rechecked on the
				// next pass before __run is entered.
				while(!mIsStoped) {
					boolean bRun = false;
					try {
						synchronized (lock) {
							if (mIsStoped)
								break;
							if (mIsRecording)
								bRun = true;
							else
								lock.wait();
							if (mIsStoped)
								break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bRun)
						__run();
				}
			} finally {
				if (audioRecord != null) {
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * If the recorder is not initialized, it is rebuilt once; if that also fails, the method
		 * sleeps one tick and returns so the outer loop retries.
		 */
		public void __run() {
			byte[] tmpDataBuf = new byte[320 * 5];
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				audioRecord = newRecord();
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					SystemClock.sleep(ONE_TICK_TIME);
					return;
				}
			}
			audioRecord.startRecording();
			try {
				while (!mIsStoped && mIsRecording) {
					int delayMs = 0;
					int sleepTime = 50;	
					// Playout delay is sampled before the read and added to the fixed 25 ms record
					// delay, e.g. 40 + 25 = 65 ms passed with the data.
					delayMs = countPlayDelayMs();
					long time = System.currentTimeMillis();
					int len = audioRecord.read(tmpDataBuf, 0, tmpDataBuf.length);
					// A full 1600-byte read gives (1600 / 320) * 16 = 80 ms; a short read under
					// 320 bytes gives 0, and a failed read keeps 50.
					if (len > 0) {
						
						// Count sleeptime
						sleepTime = (len / 320) * 16;
					}

					if (len > 0) {
						int delay = _delayRec + delayMs;
						UctApi.do_UCTPutMicData(tmpDataBuf, len, delay);	
					}
						
					// Subtract the time spent reading from the sleep time
					long timeTask = System.currentTimeMillis() - time;
					
					// E.g. 80 ms planned minus 70 ms spent sleeps 10 ms; if the work took longer,
					// no sleep happens.
					sleepTime -= timeTask;
					
					if (sleepTime > 0) {
						try {
							SystemClock.sleep(sleepTime);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Only stopped, not released, so the same recorder is reused on the next start;
				// run's finally releases it.
				if (audioRecord != null)
					audioRecord.stop();
			}
		}

		private AudioRecord newRecord() {
			// The buffer is at least 1600 bytes, the chunk size __run reads.
			int in_buf_size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 320 * 5);
			return new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, in_buf_size);
		}
	}
	
	private class WavePlayThread extends Thread {
		private volatile boolean mIsStoped = false;
		private volatile boolean mIsPlaying = false;
		private Object lock = new Object();
		private  AudioTrack 	audioTrack;
		
		public WavePlayThread() {
			setName("VoiceEnginePlayThread");
		}
		
		public void stopService() {
			synchronized (lock) {
				mIsPlaying = false;
				lock.notifyAll();
			}
		}
		public void startService() {
			synchronized (lock) {
				mIsPlaying = true;
				lock.notifyAll();
			}
		}
		public void exitThread() {
			synchronized (lock) {
				mIsPlaying = false;
				mIsStoped = true;
				lock.notifyAll();
			}
		}
		/**
		 * Runs one playing session and starts the controller; the finally block flushes unplayed
		 * data and stops the controller, so a later start does not play stale audio.
		 */
		private void __run() {
			controler.start();
			byte[] tmpDataBuf = new byte[320 * 10];
			
			try {
				
				while(!mIsStoped && mIsPlaying) {
					int sleepTime = 50;
					controler.checkChanged();
						
					// Delay to reduce CPU cost.
					int delay = countPlayDelayMs();
					// Fetching pauses while 250 ms or more is queued, e.g. 2000 buffered samples
					// >> 3 = 250, letting the track drain during a 50 ms sleep.
					if (delay < 250) {
						int len = UctApi.do_UCTGetPlayData(tmpDataBuf, tmpDataBuf.length, 0);
						if (len > 0) {
							long time = System.currentTimeMillis();
							
							int write = audioTrack.write(tmpDataBuf, 0, len);
							// Count sleeptime
							sleepTime = (write / 320) * 16;

							synchronized (VoiceEngineWaveDevice.this) {
								_bufferedPlaySamples	+= (write >> 1);
							}
							
							delay = (int)(System.currentTimeMillis() - time);
							// When the write took at least the planned time, the loop fetches
							// again without sleeping.
							if (delay >= sleepTime)
								continue;
							sleepTime -= delay;
						}
					}
					// Sleep to avoid the CPU 100%
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
				}
			} finally {
				if (audioTrack != null) {
					audioTrack.flush();
				}
				controler.stop();
			}
			
		}
		
		@Override
		public void run() {
			try {
				try { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO); } catch (Throwable e) { e.printStackTrace(); }
				int iMinBufSize = 320 * 10;
				iMinBufSize = Math.max(AudioTrack.getMinBufferSize (8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), iMinBufSize);
				
				audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
			                AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
			                AudioTrack.MODE_STREAM);
				// Falls back to the music stream when a voice-call track cannot be initialized;
				// the fallback's state is not checked.
				if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
					audioTrack.release();
					audioTrack = null;
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
			                AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
			                AudioTrack.MODE_STREAM);
				}
				mIsStoped = false;
				init(audioTrack);
				// The track keeps playing for the thread's whole life; between sessions nothing is
				// written to it.
				audioTrack.play();
				while(!mIsStoped) {
					boolean bRun = false;
					try {
						synchronized (lock) {
							if (mIsStoped)
								break;
							if (mIsPlaying)
								bRun = true;
							else
								lock.wait();
							if (mIsStoped)
								break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bRun)
						__run();
				}
			} finally {
				if (audioTrack != null) {
					// Cleared before release, under the shared monitor, so the mic thread's
					// countPlayDelayMs cannot query a released track.
					init(null);
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
		}
	}
	
	/**
	 * Only type 2 is forwarded, as the controller's device value; every other type is ignored, and
	 * 0 is always returned.
	 */
	public int __SetDevicePara(int type, int value) {
		switch (type) {
		case 2:
			controler.setDevice(value);
			break;
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Head positions are in frames, which equal samples for mono. E.g. buffered 1600, head moving
	 * from 0 to 800 leaves 800 samples, giving 800 >> 3 = 100 ms. A backward head only resets
	 * _playPosition and returns the previous estimate. An unmoved or zero head gives 25 ms, and
	 * with no track 25 ms is returned. A negative remainder clamps to 0.
	 */
	private int countPlayDelayMs() {
		synchronized (this) {
			if (currentPlayAudioTrack != null) {
				int current = currentPlayAudioTrack.getPlaybackHeadPosition();
				if (current < _playPosition) {
					_playPosition = 0;
				} else if (current == 0 || current == _playPosition) {
					_delayPlayout = 25;
				} else {
					_bufferedPlaySamples	-= (current - _playPosition);
					_playPosition			= current;
					if (_bufferedPlaySamples > 0) {
						_delayPlayout = _bufferedPlaySamples >> 3;
					} else {
						_bufferedPlaySamples = 0;
						_delayPlayout	= 0;
					}
				}
				
				return _delayPlayout;
			}
			return 25;
		}
	}
	
}
