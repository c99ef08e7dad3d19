/*
 * Runs 8 kHz mono 16-bit voice playback and capture on one looper thread, driven by the periodic
 * position callbacks of an AudioTrack and an AudioRecord. The output IUCTDevice turns start, stop,
 * speaker and dispose requests into messages for that thread, and the input device does nothing.
 * Each playback callback pulls data from UctApi and writes it to the track, or writes silence if
 * there is none. Each record callback reads the microphone and hands the data to UctApi with an
 * estimated playout-plus-capture delay. Messages and callbacks all run on the same handler, so the
 * thread's fields are shared without locks.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;

public class VoiceEngineWaveDeviceNotificationMarker {

	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context.
	 */
	private static VoiceEngineWaveDeviceNotificationMarker instance = null;

	private WaveDeviceThread thread = null;

	private Context context = null;

	/**
	 * Parameter types for SetDevicePara: 2 turns the speakerphone on, 3 turns it off, and 1 is
	 * accepted but has no effect.
	 */
	private static final int TYPE_CONTRL_VOLUME = 1;
	private static final int TYPE_CONTRL_SPEAK = 2;
	private static final int TYPE_CONTRL_NORMAL = 3;

	/**
	 * The thread starts at once, so run() builds the audio objects before any device is started.
	 */
	private VoiceEngineWaveDeviceNotificationMarker(Context context) {
		this.context = context;
		AudioManager _audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		thread = new WaveDeviceThread(_audioManager);

		thread.start();
	}

	public static VoiceEngineWaveDeviceNotificationMarker getInstance(
			Context context) {
		if (instance == null) {
			instance = new VoiceEngineWaveDeviceNotificationMarker(context);
		}

		return instance;
	}

	public IUCTDevice getWaveOutDevice() {
		return waveOutDevice;
	}

	public IUCTDevice getWaveInDevice() {
		return waveInDevice;
	}

	/**
	 * Owns the track and recorder and is their position listener. Its callbacks and queued
	 * messages therefore run one at a time on its own looper.
	 */
	private class WaveDeviceThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener, AudioRecord.OnRecordPositionUpdateListener {

		private static final int MSG_BEGIN = 2000;
		private static final int MSG_START_DEVICE = 2001;
		private static final int MSG_STOP_DEVICE = 2002;

		/**
		 * Equals 2003 and carries 1 (speaker on) or 0 in arg1.
		 */
		private static final int MSG_CHANGED_SPEAKER = MSG_BEGIN + 3;

		private Handler handler;
		/**
		 * Released once run() has created handler; sendMsg waits on it so no message goes through
		 * a null handler.
		 */
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		private Looper myLooper;

		private volatile boolean mIsPlaying = false;

		private int _bufferedRecSamples = 0;

		/**
		 * Samples written to the track but not yet passed by the playback head. The playback
		 * callback adds to it and countPlayDelayMs subtracts from it.
		 */
		private int _bufferedPlaySamples = 0;

		// in samples
		private int _playPosition = 0;

		private int _delayPlayout = 0;

		private int _delayRec = 0;

		private AudioRecord audioRecord = null;

		private AudioTrack audioTrack = null;

		private volatile boolean isSpeakOn = false;

		/**
		 * Audio mode and speakerphone state (1 on, 0 off, -1 unknown) captured at construction and
		 * put back by restoreAudioSetting.
		 */
		private int m_oldAudioMode = AudioManager.MODE_IN_CALL;

		private int m_isSpeakOn = -1;

		private static final int ONE_TICK_TIME = 10;
		private AudioManager _audioManager;

		/**
		 * Becomes true once real play data has been written; until then captured audio is dropped.
		 */
		private boolean _isPlayed = false;

		/**
		 * 960 bytes is 480 samples, or 60 ms at 8 kHz; 320 bytes is 160 samples, or 20 ms. Half of
		 * each length is used as the notification period in frames.
		 */
		private byte[] _recorderBuf = new byte[320 * 3];
		private byte[] _playerBuf = new byte[320];

		public WaveDeviceThread(AudioManager _audioManager) {

			this.setName("VoiceEngineWaveDeviceThread");

			this.setPriority(MAX_PRIORITY);

			this._audioManager = _audioManager;

			if (this._audioManager != null) {
				m_oldAudioMode = _audioManager.getMode();
				m_isSpeakOn = _audioManager.isSpeakerphoneOn() == true ? 1 : 0;
			}

		}

		/**
		 * Forces MODE_IN_CALL, then applies the wanted speakerphone state. A wired headset turns
		 * the speaker off whatever was asked, and setSpeakerphoneOn is called only when the state
		 * would change.
		 */
		private void setSpeakerOn(boolean on) {

			if (_audioManager.getMode() != AudioManager.MODE_IN_CALL) {
				_audioManager.setMode(AudioManager.MODE_IN_CALL);
			}

			boolean isspeakerphoneon = _audioManager.isSpeakerphoneOn();

			if (_audioManager.isWiredHeadsetOn() == true) {
				on = false;
			}

			if (isspeakerphoneon != on) {
				_audioManager.setSpeakerphoneOn(on);
			}

		}

		private void restoreAudioSetting() {
			if (m_oldAudioMode != -1) {
				_audioManager.setMode(m_oldAudioMode);
			}

			if (m_isSpeakOn != -1) {
				_audioManager.setSpeakerphoneOn(m_isSpeakOn == 1 ? true : false);
			}

		}

		public void stopService() {
			this.sendMsg(MSG_STOP_DEVICE, 0);
		}

		public void startService() {
			this.sendMsg(MSG_START_DEVICE, 0);
		}

		/**
		 * Quitting the looper makes run() leave Looper.loop, restore the audio settings and
		 * release the track and recorder.
		 */
		public void exitThread() {
			if (myLooper != null) {
				myLooper.quit();
				myLooper = null;
			}
		}

		/**
		 * Types 2 and 3 queue MSG_CHANGED_SPEAKER, and the change is applied later on the audio
		 * thread. The result is always 0.
		 */
		public int SetDevicePara(int type, int value) {

			switch (type) {

			case TYPE_CONTRL_VOLUME:

				break;

			case TYPE_CONTRL_SPEAK:
				this.sendMsg(MSG_CHANGED_SPEAKER, 1);
				break;
			case TYPE_CONTRL_NORMAL:
				this.sendMsg(MSG_CHANGED_SPEAKER, 0);
				break;

			}

			return 0;
		}

		private void init() {

			_bufferedPlaySamples = 0;

			_delayPlayout = 0;

			// 200 samples at 8 samples per ms give _delayRec = 25 ms.
			_bufferedRecSamples = 80 * 2 + 40;

			_delayRec = _bufferedRecSamples / 8;

		}

		/**
		 * handler is created in run(), so sending waits until the thread has started its looper.
		 */
		private void sendMsg(int msgId, int arg1) {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				// On interrupt the flag is restored and the message is dropped.
				Thread.currentThread().interrupt();
				return;
			}
			Message msg = handler.obtainMessage(msgId, arg1, 0);
			handler.sendMessage(msg);
		}

		/**
		 * Advances the playout estimate from the head position in frames. Example: 480 buffered
		 * samples, last position 100, head now at 260; 160 samples were played, 320 remain, so the
		 * delay is 320 / 8 = 40 ms. A head at 0 or unmoved gives a fixed 25 ms, and a head behind
		 * the last position only resets _playPosition and keeps the old delay.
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

		@Override
		public void onMarkerReached(AudioTrack track) {
			Log.i("WaveDevice", "AudioTrack MarkerPosition = "
					+ track.getNotificationMarkerPosition());
		}

		@Override
		public void onMarkerReached(AudioRecord recorder) {
			Log.i("WaveDevice", "AudioRecord MarkerPosition = "
					+ recorder.getNotificationMarkerPosition());
		}

		/**
		 * Fires every 160 played frames (20 ms). It pulls up to 320 bytes and counts the bytes
		 * written >> 1 as samples.
		 */
		@Override
		public void onPeriodicNotification(AudioTrack track) {

			final int len = UctApi.do_UCTGetPlayData(_playerBuf,
					_playerBuf.length, 1);
			if (len > 0) {
				_isPlayed = true;
				final long time = System.currentTimeMillis();
				final int written = audioTrack.write(_playerBuf, 0, len);
				_bufferedPlaySamples += (written >> 1);

				final long timeTask = System.currentTimeMillis() - time;

				Log.i("WaveDevice", "AudioTrack NotificationPeriod = "
						+ track.getPositionNotificationPeriod() + " timeTask="
						+ timeTask);
			} else {
				// Keep the track running with silence so periodic notifications continue.
				Arrays.fill(_playerBuf, (byte) 0);
				_bufferedPlaySamples += (audioTrack.write(_playerBuf, 0, _playerBuf.length) >> 1);
			}

		}

		/**
		 * Fires every 480 captured frames (60 ms). The playout estimate is updated before the
		 * read, and the delay sent is the sum of both parts, e.g. 25 + 40 = 65 ms.
		 */
		@Override
		public void onPeriodicNotification(AudioRecord recorder) {

			final int posInSamp = countPlayDelayMs(audioTrack);

			int delayMs = _delayPlayout;

			final long time = System.currentTimeMillis();
			final int len = recorder.read(_recorderBuf, 0, _recorderBuf.length);
			if (len > 0 && _isPlayed) {
				UctApi.do_UCTPutMicData(_recorderBuf, len, _delayRec + delayMs);
			}

			final long timeTask = System.currentTimeMillis() - time;

			Log.i("WaveDevice", "AudioRecord NotificationPeriod = " + + recorder.getPositionNotificationPeriod() + " timeTask = " + timeTask);

		}

		private void __handleMessage(Message msg) {
			switch (msg.what) {
			// The track and recorder start before the counters are zeroed and the periods set
			// again, so the callbacks begin from a fresh estimate.
			case MSG_START_DEVICE:
				setSpeakerOn(isSpeakOn);
				audioTrack.play();
				audioRecord.startRecording();
				init();
				this.mIsPlaying = true;

				_isPlayed = false;

				audioRecord.setPositionNotificationPeriod(_recorderBuf.length / 2);
				audioTrack.setPositionNotificationPeriod(_playerBuf.length / 2);

				// Prime the track so that periodic position notifications start firing
				audioTrack.write(_playerBuf, 0, 320);

				break;
			// flush drops queued playback, so a later start begins with an empty track.
			case MSG_STOP_DEVICE:
				mIsPlaying = false;
				audioTrack.flush();
				audioTrack.pause();
				audioRecord.stop();

				restoreAudioSetting();
				_isPlayed = false;

				break;

			// The choice is always stored but reaches the AudioManager only while running;
			// otherwise MSG_START_DEVICE applies it.
			case MSG_CHANGED_SPEAKER:
				isSpeakOn = msg.arg1 == 1 ? true : false;
				if (mIsPlaying) {
					setSpeakerOn(isSpeakOn);
				}

				break;
			}
		}

		@Override
		public void run() {

			// Messages sent before the audio objects exist wait in the queue, because Looper.loop
			// starts only after the track and recorder are built.
			Looper.prepare();
			myLooper = Looper.myLooper();

			this.handler = new Handler(myLooper) {
				@Override
				public void handleMessage(Message msg) {
					__handleMessage(msg);
				}

			};
			handlerReady.countDown();

			int in_buf_size = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			// At least 1600 bytes, 100 ms of capture.
			in_buf_size = Math.max(in_buf_size, 320 * 5);

			audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, in_buf_size);

			audioRecord.setPositionNotificationPeriod(_recorderBuf.length / 2);

			// Passing handler makes the listener callbacks run on this thread.
			audioRecord.setRecordPositionUpdateListener(this, handler);

			int iMinBufSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			// At least 3200 bytes, 200 ms of playback.
			iMinBufSize = Math.max(iMinBufSize, 320 * 10);

			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
					AudioTrack.MODE_STREAM);

			audioTrack.setPositionNotificationPeriod(_playerBuf.length / 2);

			audioTrack.setPlaybackPositionUpdateListener(this, handler);

			try {

				Looper.loop();

				restoreAudioSetting();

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
	}

	/**
	 * Capture is handled inside the audio thread, so every input-device call is a no-op returning
	 * 0.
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

	/**
	 * Forwards control to the audio thread. writeData reports every byte as taken without using
	 * them, because playback data is pulled from UctApi instead.
	 */
	private IUCTDevice waveOutDevice = new IUCTDevice() {

		@Override
		public int SetDevicePara(int type, int value) {
			if (type >= 0) {
				thread.SetDevicePara(type, value);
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
