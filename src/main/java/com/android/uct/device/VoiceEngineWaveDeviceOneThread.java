/*
 * Runs 8 kHz mono 16-bit voice capture and playback from one polling loop on a dedicated thread.
 * The thread builds the AudioRecord and AudioTrack once and then waits on lock. startService and
 * stopService flip mIsPlaying and notify it, and they hand controler start/stop and audio-focus
 * work to UCTUtils.delay. While playing, __run alternates a microphone read, passed to UctApi,
 * with a pull of play data from UctApi written to the track, and paces itself with sleeps.
 * exitThread sets mIsStoped, wakes the thread and waits up to one second for it to release the
 * audio objects.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;
import com.android.uct.util.UCTUtils;

public class VoiceEngineWaveDeviceOneThread {

	/**
	 * Created by the first getInstance call; later calls ignore their Context and controler.
	 */
	private static VoiceEngineWaveDeviceOneThread instance = null;

	private WaveDeviceThread thread = null;

	private Context context = null;

	private VoiceDeviceControler controler;

	private VoiceEngineWaveDeviceOneThread(Context context,
			VoiceDeviceControler controler) {
		this.context = context;
		this.controler = controler;
		thread = new WaveDeviceThread();
		thread.start();
	}

	public static VoiceEngineWaveDeviceOneThread getInstance(Context context,
			VoiceDeviceControler controler) {
		if (instance == null) {
			instance = new VoiceEngineWaveDeviceOneThread(context, controler);
		}

		return instance;
	}

	public IUCTDevice getWaveOutDevice() {
		return waveOutDevice;
	}

	public IUCTDevice getWaveInDevice() {
		return waveInDevice;
	}

	private class WaveDeviceThread extends Thread implements AudioManager.OnAudioFocusChangeListener {

		/**
		 * mIsStoped ends the thread for good. mIsPlaying chooses between pumping audio in __run
		 * and waiting on lock.
		 */
		private volatile boolean mIsStoped = false;
		private volatile boolean mIsPlaying = false;

		private int _bufferedRecSamples = 0;

		private int _bufferedPlaySamples = 0;

		// in samples
		private int _playPosition = 0;

		private int _delayPlayout = 0;

		private int _delayRec = 0;

		private AudioRecord audioRecord = null;

		private AudioTrack audioTrack = null;

		/**
		 * Guards the flag changes and the wait in run(); each change calls notifyAll so a waiting
		 * run() wakes.
		 */
		private Object lock = new Object();

		private AudioManager audioManager;
		private static final int ONE_TICK_TIME = 10;
		private boolean isVoiceFocus;

		public WaveDeviceThread() {

			this.setName("VoiceEngineWaveDeviceThread");

			this.setPriority(MAX_PRIORITY);
			isVoiceFocus = false;
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

		}

		/**
		 * The delayed task releases focus and stops the controler. Clearing mIsPlaying ends the
		 * __run loop after its current pass.
		 */
		public void stopService() {

			synchronized (lock) {
				UCTUtils.delay(0, new Runnable() {
					
					@Override
					public void run() {
						if (isVoiceFocus) {					
							audioManager.abandonAudioFocus(WaveDeviceThread.this);
							isVoiceFocus = false;

						}
						
						controler.stop();
					}
				});
				mIsPlaying = false;
				lock.notifyAll();
			}

		}

		/**
		 * The delayed task starts the controler and asks for transient focus on the voice call
		 * stream. Setting mIsPlaying wakes run() into __run.
		 */
		public void startService() {
			synchronized (lock) {
				UCTUtils.delay(0, new Runnable() {
					
					@Override
					public void run() {
						controler.start();
						audioManager.requestAudioFocus(WaveDeviceThread.this,
								AudioManager.STREAM_VOICE_CALL,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
						isVoiceFocus = true;
					}
				});

				mIsPlaying = true;
				lock.notifyAll();
			}
		}

		/**
		 * The join is capped at 1000 ms, so this can return while the thread is still finishing.
		 */
		public void exitThread() {

			synchronized (lock) {
				mIsPlaying = false;
				mIsStoped = true;
				lock.notifyAll();
			}

			try {
				this.join(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void init() {

			_bufferedPlaySamples = 0;

			_delayPlayout = 0;

			// 200 samples at 8 samples per ms give _delayRec = 25 ms.
			_bufferedRecSamples = 80 * 2 + 40;

			_delayRec = _bufferedRecSamples / 8;

		}

		private void __run() {

			byte[] tmpDataBuf = new byte[320 * 10];

			int wantReadLen = 320 * 5;

			try {
				controler.start();
				audioTrack.play();
				audioRecord.startRecording();
				init();

				while (!mIsStoped && mIsPlaying) {

					controler.checkChanged();

					// The budget is 10 ms per 320 bytes requested, so 1600 bytes gives 50 ms and
					// 3200 gives 100 ms. Time spent reading and writing is subtracted from it.
					int sleepTime = wantReadLen / 320 * ONE_TICK_TIME;

					int posInSamp = countPlayDelayMs(audioTrack);

					int delayMs = posInSamp;

					long time = System.currentTimeMillis();

					int len = audioRecord.read(tmpDataBuf, 0, wantReadLen);

					if (len > 0) {

						UctApi.do_UCTPutMicData(tmpDataBuf, len, _delayRec
								+ delayMs);

						wantReadLen = 320 * 5;

					}

					long timeTask = System.currentTimeMillis() - time;
					sleepTime = (int) (sleepTime - timeTask);

					if (timeTask > 300) {
						Log.i("VoiceEngineWaveDevice", "wavein time =" + timeTask + " len = " + len);
					}

					// Play data is pulled only while less than 250 ms (2000 samples) is queued. A
					// larger write makes the next read larger: writing 3200 bytes sets the next
					// request to 3200 bytes with a 100 ms budget.
					if (delayMs < 250) {
						len = UctApi.do_UCTGetPlayData(tmpDataBuf, tmpDataBuf.length, 0);

						if (len > 0) {
							time = System.currentTimeMillis();
							int written = audioTrack.write(tmpDataBuf, 0, len);
							_bufferedPlaySamples += (written >> 1);
							wantReadLen = Math.max(320 * 5, len);
							timeTask = System.currentTimeMillis() - time;
							if (timeTask > 300) {
								Log.i("VoiceEngineWaveDevice", "waveout time =" + timeTask + " len = " + len);
							}
							sleepTime = (int) (sleepTime - timeTask);

						}

					}
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Throwable e) {
				// If mIsPlaying is still set, run() re-enters __run at once, so this one-tick
				// sleep limits how fast a failing session is retried.
				e.printStackTrace();
				SystemClock.sleep(ONE_TICK_TIME);
			} finally {
				try {
					audioTrack.flush();
					audioTrack.pause();
					audioRecord.stop();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				controler.stop();

			}

		}

		/**
		 * Consumed frames are subtracted from _bufferedPlaySamples, and the rest divided by 8
		 * gives ms. A head at 0 or unmoved gives 25 ms, and a head behind the last position keeps
		 * the old value.
		 */
		private int countPlayDelayMs(AudioTrack audioTrack) {

			int pos = audioTrack.getPlaybackHeadPosition();

			if (pos < _playPosition) {
				_playPosition = 0;
			} else if (pos == 0 || pos == _playPosition) {
				_delayPlayout = 25;
			} else {
				int len = pos - _playPosition;
				_bufferedPlaySamples -= len;
				_playPosition = pos;
				if (_bufferedPlaySamples > 0) {
					_delayPlayout = (_bufferedPlaySamples) / 8;
				} else {
					_bufferedPlaySamples = 0;
					_delayPlayout = 0;
				}
			}

			return _delayPlayout;
		}

		public void run() {

			try {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				mIsStoped = false;

				int in_buf_size = AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				in_buf_size = Math.max(in_buf_size, 320 * 5);

				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, in_buf_size);

				int iMinBufSize = AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				// At least 9600 bytes, 600 ms of playback.
				iMinBufSize = Math.max(iMinBufSize, 320 * 30);

				audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
						8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
						AudioTrack.MODE_STREAM);

				// Fall back to the music stream if the voice call stream is unavailable
				if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
					audioTrack.release();
					audioTrack = null;
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
							AudioTrack.MODE_STREAM);
				}

				audioTrack.play();
				audioTrack.pause();
				while (!mIsStoped) {

					boolean bRun = false;

					try {

						// mIsStoped is checked before and after the wait, under lock, so
						// exitThread is not missed. A return still reaches the finally block that
						// releases both audio objects.
						synchronized (lock) {
							if (mIsStoped) {
								return;
							}
							if (mIsPlaying){
								bRun = true;
							}else {
								lock.wait();
							}
							
							if (mIsStoped) {
								return;
							}
						}

					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					if (bRun)
						__run();

				}

			} finally {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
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

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				//获得焦点
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				break;
			case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
				break;
			}
		}
	}

	/**
	 * Every input-device call is a no-op returning 0; capture runs inside __run.
	 */
	private IUCTDevice waveInDevice = new IUCTDevice() {

		@Override
		public int SetDevicePara(int type, int value) {
			return 0;
		}

		@Override
		public int StopDevice() {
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
		public void checkDeviceOpening() {
		}

		@Override
		public void dispose() {
		}

	};

	private IUCTDevice waveOutDevice = new IUCTDevice() {

		// Type 2 passes value to controler.setDevice, and other types are ignored.
		@Override
		public int SetDevicePara(int type, int value) {
			if (type >= 0) {
				switch (type) {
				// speaker control
				case 2:
					controler.setDevice(value);
					break;

				default:
					break;
				}
			}

			return 0;
		}

		@Override
		public int StopDevice() {
			thread.stopService();
			return 0;
		}

		@Override
		public int StartDevice() {
			thread.startService();
			return 0;
		}

		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		// Reports len as taken without using the data, because playback is pulled from UctApi in
		// __run.
		@Override
		public int writeData(byte[] dataBuf, int len) {
			return len;
		}

		@Override
		public void checkDeviceOpening() {
		}

		@Override
		public void dispose() {
			thread.exitThread();
		}

	};

}
