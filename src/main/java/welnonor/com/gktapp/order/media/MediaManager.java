/*
 * Drives voice recording from a button: each tap toggles recordFlag, and changeStatus either
 * starts or stops the MediaRecordFunc singleton. While a recording runs, a background UIThread
 * counts seconds and posts each tick to UIHandler, which also receives failure and stop messages.
 * mState holds -1 when idle and the recording type otherwise, which blocks double starts. The
 * recorded path lives in static fields, so getFilePath works across instances but depends on state
 * left by the last one.
 */
package welnonor.com.gktapp.order.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

/**
 * 多媒体控制类
 */
public class MediaManager {

    private static final int CMD_RECORDING_TIME = 2000;
    private static final int CMD_RECORDFAIL = 2001;
    private static final int CMD_STOP = 2002;

    /**
     * The only recording type; startRecord and stopRecord switch on it.
     */
    private static final int FLAG_AMR = 0x00;

    /**
     * Static. Set false when a recording starts and true when a stop is requested; getFilePath
     * reads it.
     */
    private static boolean mIsRecordOK = false;
    private static String mFilePath = "";


    //录制音频文件状态：true-录制， false-播放
    private boolean mRecordState = true;

    /**
     * Static and overwritten by each constructor, so getLogFilePath uses the context of the most
     * recently created manager.
     */
    private static Context mContext;

    private UIThread uiThread;
    private UIHandler uiHandler;

    private int mState = -1;        //当前录制状态，录制成功or失败
    private int mTimeMill = 0;     //录制时长

    private boolean recordFlag = false;   //录制标志，true:开始录制 false:停止录制

    private ImageButton mRecordBtn;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this must run on a
     * thread that has one, normally the main thread.
     */
    public MediaManager(Context context) {
        this.mContext = context;
        uiHandler = new UIHandler();
    }

    public MediaManager(Context content, ImageButton play) {
        this.mContext = content;
        this.mRecordBtn = play;
        uiHandler = new UIHandler();

    }

    public void addEvents() {
        if (mRecordBtn != null) {
            //语音录制按钮点击事件
            mRecordBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // recordFlag starts false, so the first tap flips it to true and calls play(),
                    // which starts recording. The next tap stops it.
                    recordFlag = !recordFlag;
                    changeStatus();
                }
            });
        }
    }

    //改变录制状态
    public void changeStatus() {
        if (recordFlag)
            play();
        else
            stop();
    }

    /**
     * Sets recordFlag itself so that direct calls keep the flag in step with the button toggle.
     */
    public void play() {
        recordFlag = true;
        startRecord(FLAG_AMR);
    }

    public void stop() {
        recordFlag = false;
        stopRecord();
    }

    public void setAudioObserver(MediaRecordFunc.AudioLevelListener mObserver) {
        MediaRecordFunc.getInstance().setObsever(mObserver);
    }

    private void startRecord(int type) {
        mIsRecordOK = false;

        // A recording is already active, so no second recorder is started and the UI is sent
        // E_STATE_RECODING.
        if (mState != -1) {
            //录制失败
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("cmd", CMD_RECORDFAIL);
            data.putInt("msg", ErrorCode.E_STATE_RECODING);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        } else {
            int mResult = -1;
            switch (type) {
                case FLAG_AMR:
                    MediaRecordFunc recorder = MediaRecordFunc.getInstance();
                    mResult = recorder.startRecordAndFile();
                    break;

                default:
                    break;
            }

            // mState is set only on success, so a failed start leaves the manager idle. An unknown
            // type leaves mResult at -1 and takes the failure branch.
            if (mResult == ErrorCode.SUCCESS) {
                uiThread = new UIThread();
                new Thread(uiThread).start();        //录制状态放置到其他线程中运行
                mState = type;
            } else {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("cmd", CMD_RECORDFAIL);
                data.putInt("msg", mResult);
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
        }
    }

    private void stopRecord() {
        // Set before the state check, so even a stop with nothing recording makes getFilePath
        // return the AMR path.
        mIsRecordOK = true;
        if (mState != -1) {
            switch (mState) {
                case FLAG_AMR:
                    MediaRecordFunc recorder = MediaRecordFunc.getInstance();
                    recorder.stopRecordAndFile();
                    break;
                default:
                    break;
            }

            if (uiThread != null) {
                uiThread.stopThread();
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacks(uiThread);
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("cmd", CMD_STOP);   //CMD_STOP:录制停止
            // The message carries mState before it is reset to -1 below, and it is delivered after
            // 200 ms.
            data.putInt("msg", mState);
            msg.setData(data);

            uiHandler.sendMessageDelayed(msg, 200);

            mState = -1;
        }
    }

    public static String getFilePath() {
        // While a recording runs, mIsRecordOK is false and the previously cached or set path is
        // returned. After a stop, the path is refreshed from AudioFileFunc.
        mFilePath = (mIsRecordOK ? AudioFileFunc.getAMRFilePath() : mFilePath);
        return mFilePath;
    }

    /**
     * 获取音频文件的路径
     */
    public static String getLogFilePath(String name) {
        // Requires some MediaManager to have been constructed, since mContext is static. The
        // sounds folder under the app's internal files directory is created on demand.
        File file = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/sounds");
        if (!file.exists()) {
            file.mkdirs();
        }
        return mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/sounds/" + name ;
    }


    class UIThread implements Runnable {

        boolean running = true;

        public UIThread() {
            // Each new thread restarts the seconds counter at zero.
            mTimeMill = 0;
        }

        public void stopThread() {
            running = false;
        }

        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep so that a stop during the one-second wait sends no
                // extra tick. After three ticks, mTimeMill is 3.
                if (running) {
                    mTimeMill++;
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("cmd", CMD_RECORDING_TIME);
                    data.putInt("msg", mTimeMill);
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class UIHandler extends Handler {
        public UIHandler() {
        }

        public void handleMessage(Message msg) {

            Log.d("MyHandler", "handleMessage......");
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int cmd = data.getInt("cmd");
            switch (cmd) {
                case CMD_RECORDING_TIME:
                case CMD_RECORDFAIL:
                    break;
                case CMD_STOP:
                    break;
                default:
                    break;
            }
        }
    }

    public int getTimeMill() {
        return mTimeMill;
    }

    public void setTimeMill(int mTimeMill) {
        this.mTimeMill = mTimeMill;
    }

    public boolean isRecordFlag() {
        return recordFlag;
    }

    public void setRecordFlag(boolean recordFlag) {
        this.recordFlag = recordFlag;
    }

    public void setRecordState(boolean rState) {
        this.mRecordState = rState;
    }

    public boolean getRecordState() {
        return mRecordState;
    }

    public void setFilePath(String filePath) {
        // Writes the static field, so it affects getFilePath for every instance until the next
        // stop refreshes it.
        this.mFilePath = filePath;
    }
}
