/*
 * Moves 8 kHz mono 16-bit PCM audio between Android's AudioTrack/AudioRecord and UctApi using
 * short-lived worker threads. StartDevice creates a play thread and a mic thread if none exist and
 * starts them. StopDevice drops the references, signals the threads and joins them briefly, so the
 * next start builds new ones. The play thread creates its own AudioTrack and feeds it
 * UctApi.do_UCTGetPlayData output; the mic thread reads AudioRecord chunks into
 * UctApi.do_UCTPutMicData with a delay estimate. The thread references and the playout bookkeeping
 * are guarded by UCTUtils.getUctWriteLock.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;
import com.android.uct.util.UCTUtils;

import java.util.concurrent.locks.Lock;

@SuppressWarnings("deprecation")
public class VoiceEngineWaveDevice1 {
	private static final int TYPE_CONTRL_VOLUME = 1;
	private static final int TYPE_CONTRL_SPEAK = 2;
	private static final int TYPE_CONTRL_NORMAL = 3;
	private static final int TYPE_CONTRL_BLUETOOTH = 4;
	private static final int ONE_TICK_TIME = 16;	
	private static VoiceEngineWaveDevice1 instance = null;
	
	private WavePlayThread playThread = null;
	private WaveMicThread micThread = null;
	private int _bufferedRecSamples = 0;   
	
	private int _bufferedPlaySamples = 0;
	private int _playPosition = 0;         
	private volatile int _delayPlayout = 0;
	private AudioTrack currentPlayAudioTrack;         
	private volatile int _delayRec = 0;
	private Context		context			= null;
	
	/**
	 * The input side is a no-op: every method returns 0 or does nothing, because recording is done
	 * by WaveMicThread.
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
	private IUCTDevice	waveOutDevice	= new IUCTDevice() {

		@Override
		public int SetDevicePara(int type, int value) {
			// Maps control types to controller device values: speak gives 1, normal gives 0 and
			// bluetooth gives 2. The volume type and any unknown type do nothing.
			switch (type) {
			case TYPE_CONTRL_VOLUME:
				break;
			case TYPE_CONTRL_SPEAK:
				controler.setDevice(1);
				break;
			case TYPE_CONTRL_NORMAL:
				controler.setDevice(0);
				break;
			case TYPE_CONTRL_BLUETOOTH:
				controler.setDevice(2);
				break;
			}
			return 0;
		}

		@Override
		public int StartDevice() {
			WavePlayThread tmp_playThread;
			WaveMicThread tmp_micThread;
			// Threads are created under the lock but started outside it. Calls must alternate with
			// StopDevice, because startService calls Thread.start, which a Java thread allows only
			// once.
			java.util.concurrent.locks.Lock  __lock = UCTUtils.getUctWriteLock();
			__lock.lock();
			try {
				if (playThread == null) {
					playThread = new WavePlayThread();
				}
				if (micThread == null) {
					micThread = new WaveMicThread();
				}
				tmp_playThread = playThread;
				tmp_micThread = micThread;
			} finally {
				__lock.unlock(); 
			}
			tmp_playThread.startService();
			tmp_micThread.startService();
			return 0;
		}

		@Override
		public int StopDevice() {
			WavePlayThread tmp_playThread;
			WaveMicThread tmp_micThread;
			// The references are nulled under the lock so the next StartDevice makes new threads.
			// Each thread then gets up to 1 s to finish; a thread still running after that is left
			// to exit on its own.
			java.util.concurrent.locks.Lock  __lock = UCTUtils.getUctWriteLock();
			__lock.lock();
			try {
				tmp_playThread = playThread;
				tmp_micThread = micThread;
				playThread = null;
				micThread = null;
			} finally {
				__lock.unlock(); 
			}
			if (tmp_playThread != null)
				tmp_playThread.stopService();
			if (tmp_micThread != null)
				tmp_micThread.stopService();
			try {
				if (tmp_playThread != null)
					tmp_playThread.join(1000);
				if (tmp_micThread != null)
					tmp_micThread.join(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		@Override
		public int writeData(byte[] dataBuf, int len) {
			// Reports the whole buffer as taken without using it; the play thread pulls its data
			// itself.
			return len;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void checkDeviceOpening() {
		}
		
	};
	private VoiceDeviceControler controler;
	
	private VoiceEngineWaveDevice1(Context context) {
		this.context = context;
		// The controller is built once, with the context of the first getInstance call.
		controler = new VoiceDeviceControler(context);
	}
	
	public static VoiceEngineWaveDevice1 getInstance(Context context) {
		synchronized (VoiceEngineWaveDevice1.class) {
			if (instance == null) {
				instance = new VoiceEngineWaveDevice1(context);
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
	 * Resets the counters under the shared lock; the record delay is fixed at 200 samples >> 3 =
	 * 25 ms. Null is passed on exit so countPlayDelayMs stops querying the track.
	 */
	private void init(AudioTrack audioTrack) {
		java.util.concurrent.locks.Lock  __lock = UCTUtils.getUctWriteLock();
		__lock.lock();
		try {
			_bufferedPlaySamples	= 0;
			_delayPlayout			= 0;
			_bufferedRecSamples		= 200;
			_delayRec				= _bufferedRecSamples >> 3;
			currentPlayAudioTrack = audioTrack;
		} finally {
			__lock.unlock();
		}
	}
	
	/**
	 * Each instance records exactly one session, from startService until stopService sets the
	 * flag.
	 */
	private class WaveMicThread extends Thread {
		private volatile boolean mIsStoped = false;

		public WaveMicThread() {
			setName("VoiceEngineMicThread");
		}
		public void stopService() {
			mIsStoped = true;
		}
		public void startService() {
			mIsStoped = false;
			start();
		}
		
		@Override
		public void run() {
			int in_buf_size = 320 * 5;
			// The buffer is at least 1600 bytes, the chunk size read per pass.
			in_buf_size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), in_buf_size);
		    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, in_buf_size);
			byte[] tmpDataBuf = new byte[320 * 5];
			audioRecord.startRecording();
			try {
				while (!mIsStoped) {
					int delayMs = 0;
					int len = 0;
					int sleepTime = 50;	
					// Playout delay sampled before the read plus the 25 ms record delay is sent
					// with the chunk.
					delayMs = countPlayDelayMs();
					long time = System.currentTimeMillis();
					len = audioRecord.read(tmpDataBuf, 0, tmpDataBuf.length);
					// A full 1600-byte read plans (1600 / 320) * 16 = 80 ms of sleep, minus the
					// time spent reading and sending.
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
					
					sleepTime -= timeTask;
					
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} finally {
				// The recorder is always released here, since each thread object records only
				// once.
				if (audioRecord != null) {
					try {
						audioRecord.stop();
						audioRecord.release();
					} catch (Throwable e) {
						Log.e("WaveInDevice", "catch Expcetion", e);
					}
				}
			}
		}
	}
	
	private class WavePlayThread extends Thread {
		private volatile boolean mIsStoped = false;
		
		public WavePlayThread() {
			setName("VoiceEnginePlayThread");
		}
		
		public void stopService() {
			mIsStoped = true;
		}
		public void startService() {
			mIsStoped = false;
			start();
		}
		
		/**
		 * Builds a fresh track per call; init after play makes countPlayDelayMs start reading its
		 * head position.
		 */
		private void __run() {
			controler.start();
			byte[] tmpDataBuf = new byte[320 * 10];

			int iMinBufSize = AudioTrack.getMinBufferSize (8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT); 
			iMinBufSize = Math.max(iMinBufSize, tmpDataBuf.length);
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
		                AudioTrack.MODE_STREAM);
			audioTrack.play();
			init(audioTrack);
			try {
				
				while(!mIsStoped) {
					int sleepTime = 50;
					controler.checkChanged();
						
					// Delay to reduce CPU cost.
					int delay = countPlayDelayMs();
					// Fetching pauses while 250 ms or more is queued, letting the track drain
					// during a 50 ms sleep.
					if (delay < 250) {
						int len = UctApi.do_UCTGetPlayData(tmpDataBuf, tmpDataBuf.length, 0);
						if (len > 0) {
							long time = System.currentTimeMillis();
							
							int write = audioTrack.write(tmpDataBuf, 0, len);
							// Count sleeptime
							sleepTime = (write / 320) * 16;

							// Same lock as countPlayDelayMs, which the mic thread calls, so the
							// counter is updated consistently.
							Lock __lock = UCTUtils.getUctWriteLock();
							__lock.lock();
							try {
								_bufferedPlaySamples	+= (write >> 1);
							} finally {
								__lock.unlock();
							}
							
							delay = (int)(System.currentTimeMillis() - time);
							// When the write took at least the planned time, the sleep is skipped
							// and data is fetched again.
							if (delay >= sleepTime)
								continue;
							sleepTime -= delay;
						}
					}
					// Sleep to avoid the CPU 100%
					if (sleepTime > 0)
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			} finally {
				if (audioTrack != null) {
					// Cleared before release so the mic thread cannot query a released track.
					init(null);
					audioTrack.stop();
					audioTrack.release();
				}
			}
		}
		
		@Override
		public void run()	{
			// Normally a single pass, because __run's loop ends only once mIsStoped is set; the
			// controller that __run started is stopped afterwards.
			while (!mIsStoped) {
				__run();
			}
			controler.stop();
		}
	}
	
	/**
	 * Same estimate as the single-thread variant: consumed head frames are subtracted from the
	 * buffered samples, and the rest >> 3 gives milliseconds. A zero or unmoved head, or no track,
	 * gives 25 ms.
	 */
	private int countPlayDelayMs() {
		java.util.concurrent.locks.Lock  __lock = UCTUtils.getUctWriteLock();
		__lock.lock();
		try {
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
		} finally {
			__lock.unlock();
		}
	}
	
}
