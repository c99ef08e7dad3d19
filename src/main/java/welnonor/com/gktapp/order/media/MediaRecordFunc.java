/*
 * Records microphone audio as AMR-NB, through one shared instance, into the file named by
 * AudioFileFunc.getAMRFilePath. While recording, a runnable polls the peak amplitude every 300 ms
 * and passes it through mHandler to the registered AudioLevelListener. startRecordAndFile builds a
 * recorder when none exists; stopRecordAndFile cancels polling and releases it, so each recording
 * gets a fresh recorder.
 */
package welnonor.com.gktapp.order.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 音频文件录制
 */

public class MediaRecordFunc {
    private static MediaRecordFunc mInstance;


    private MediaRecorder mMediaRecorder;
    private boolean isRecord = false;

    public AudioLevelListener mObsever;
    /**
     * Bound to the Looper of the thread that first calls getInstance. A listener must be set
     * before recording, since level messages call mObsever directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.arg1 == 1) {
                mObsever.updateLevel(msg.what);
            }
        }
    };

    public AudioLevelListener getObsever() {
        return mObsever;
    }

    public void setObsever(AudioLevelListener mObsever) {
        this.mObsever = mObsever;
    }

    // 录制中每300毫秒读取一次音量并通知监听者
    private Runnable mAudioListener = new Runnable() {
        @Override
        public void run() {
            if (isRecord) {
                int volume = mMediaRecorder.getMaxAmplitude();
                Log.d("welnonor","volume high : " + volume);
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 1;
                msg.what = volume;
                mHandler.sendMessage(msg);
                // Reschedules itself only while isRecord is true, so polling ends once close
                // clears the flag.
                mHandler.postDelayed(this, 300);
            }

        }
    };


    private MediaRecordFunc() {
    }

    public static synchronized MediaRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRecordFunc();
        }
        return mInstance;

    }

    public int startRecordAndFile() {
        int flag;
        if (AudioFileFunc.isSdcardExit()) {
            // A second start while recording returns E_STATE_RECODING without touching the
            // recorder.
            if (isRecord) {
                flag = ErrorCode.E_STATE_RECODING;
            } else {
                if (mMediaRecorder == null)
                    createMediaRecord();
                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                    mHandler.postDelayed(mAudioListener, 300);
                    // Set only after start succeeds. On IOException the recorder is released and
                    // nulled so the next attempt rebuilds it.
                    isRecord = true;
                    flag = ErrorCode.SUCCESS;
                } catch (IOException ex) {
                    flag = ErrorCode.E_UNKOWN;
                    ex.printStackTrace();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
        } else {
            flag = ErrorCode.E_NOSDCARD;
        }

        return flag;
    }

    public void stopRecordAndFile() {
        // Polling is removed before close nulls the recorder, so no queued poll reads it
        // afterwards.
        mHandler.removeCallbacks(mAudioListener);

        close();
    }

    public long getRecordFileSize() {
        return AudioFileFunc.getFileSize(AudioFileFunc.getAMRFilePath());
    }

    private void createMediaRecord() {
        this.mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and output
        // file, in this order. Any earlier file at the path is deleted first, and recording stops
        // after 60000 ms, which is 60 seconds.
        this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        File file = new File(AudioFileFunc.getAMRFilePath());
        if (file.exists()) {
            file.delete();
        }

        this.mMediaRecorder.setOutputFile(AudioFileFunc.getAMRFilePath());
        this.mMediaRecorder.setMaxDuration(60000);
    }

    private void close() {
        if (mMediaRecorder != null) {
            isRecord = false;
            // stop can throw RuntimeException, for example when too little audio was captured, so
            // it is caught and release still runs.
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public interface AudioLevelListener {
        public void updateLevel(int level);
    }
}
