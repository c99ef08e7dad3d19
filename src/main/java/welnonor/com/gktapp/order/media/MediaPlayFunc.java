/*
 * Plays one voice message file and animates an ImageView while it plays. doPlay toggles between
 * startPlay and stopPlay using mIsPlaying. The completion and error listeners clear that flag and
 * release the player, after which startPlay recreates it from mFilePath. mIsLeft picks which set
 * of play and stop images the view shows.
 */
package welnonor.com.gktapp.order.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import welnonor.com.gktapp.R;

/**
 * 语音消息播放
 */

public class MediaPlayFunc{

    private Context mContext;


    private MediaPlayer mMediaPlayer;
    private String mFilePath;
    private ImageView mPlayView;
    private boolean mIsLeft;
    private boolean mIsPlaying = false;
    private AnimationDrawable mAnimDrawable;
    private MediaPlayerOnCompletionListener mCompletionListener;
    private MediaPlayerOnErrorListener mOnErrorListener;

    public MediaPlayFunc(Context context) {
        this.mContext = context;
    }

    /**
     * The playback methods use mPlayView and mAnimDrawable, which only this constructor sets.
     * MediaPlayer.create returns an already prepared player, or null if the file cannot be opened.
     */
    public MediaPlayFunc(Context mContext, String path, ImageView playV, boolean bLeft) {
        this.mFilePath = path;
        this.mPlayView = playV;
        this.mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(mFilePath));
        this.mIsLeft = bLeft;
        if (mIsLeft) {
            this.mPlayView.setImageResource(R.drawable.audio_play_left);
        } else {
            this.mPlayView.setImageResource(R.drawable.audio_play);
        }
        // The play image resource must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        this.mAnimDrawable = (AnimationDrawable) mPlayView.getDrawable();

        this.mContext = mContext;

    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    public void doPlay() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("msg", "sound Max:" + maxVolume + "  cur:" + curVolume);
        // Integer division sets the threshold: with a maximum of 15 the limit is 3, so volumes 0
        // to 2 show the warning toast. Playback still goes ahead.
        if (curVolume < maxVolume / 5) {
            Toast.makeText(
                    mContext,
                    "\u53ef\u80fd\u7531\u4e8e\u5a92\u4f53\u64ad\u653e\u97f3\u91cf\u8c03\u8282\u8fc7\u4f4e\u800c\u65e0\u6cd5\u6e05\u6670\u8046\u542c",
                    Toast.LENGTH_SHORT).show();
        }

        if (!mIsPlaying) {
            startPlay();

        } else {
            stopPlay();
        }

    }


    public void startPlay() {

        if (!mIsPlaying) {
            try {
                // The player is null after a completion or error has released it, so it is rebuilt
                // here.
                if (mMediaPlayer == null) {
                    mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(mFilePath));
                }

                // A listener set through the setters takes precedence; otherwise a fresh default
                // is attached on every start.
                if (mCompletionListener == null) {
                    mMediaPlayer.setOnCompletionListener(new MediaPlayerOnCompletionListener());
                } else {
                    mMediaPlayer.setOnCompletionListener(mCompletionListener);
                }

                if (mOnErrorListener == null) {
                    mMediaPlayer.setOnErrorListener(new MediaPlayerOnErrorListener());
                } else {
                    mMediaPlayer.setOnErrorListener(mOnErrorListener);
                }


                if (mMediaPlayer != null) {
                    // Stopping first puts the player in the stopped state, whether create prepared
                    // it or stopPlay paused it, so the prepare and start below are valid.
                    mMediaPlayer.stop();
                }
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mPlayView.setImageDrawable(mAnimDrawable);
                mAnimDrawable.start();
                mIsPlaying = true;

            } catch (Exception e) {
                // Any failure, including a null player from create, lands here and leaves
                // mIsPlaying false.
                e.printStackTrace();
                mIsPlaying = false;
            }

        }

    }

    public void stopPlay() {
        if (mIsPlaying) {
            try {

                if (mMediaPlayer != null) {
                    // Pausing keeps the player allocated, so the next startPlay reuses it rather
                    // than creating a new one.
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAnimDrawable.stop();


            if (mIsLeft) {
                mPlayView.setImageResource(R.drawable.chat_audio_stop_left);
            } else {
                mPlayView.setImageResource(R.drawable.chat_audio_stop);
            }

            mIsPlaying = false;
        }

    }

    public class MediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mIsPlaying = false;
            try {

                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets MediaPlayer go on to call the completion listener.
            return false;
        }
    }

    public class MediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            mIsPlaying = false;
            mAnimDrawable.stop();
            if (mIsLeft) {
                mPlayView.setImageResource(R.drawable.chat_audio_stop_left);
            } else {
                mPlayView.setImageResource(R.drawable.chat_audio_stop);
            }
            try {
                // Resetting and releasing frees the player's resources; nulling the field makes
                // the next startPlay create a new player.
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public MediaPlayerOnCompletionListener getmCompletionListener() {
        return mCompletionListener;
    }

    public void setmCompletionListener(MediaPlayerOnCompletionListener mCompletionListener) {
        this.mCompletionListener = mCompletionListener;
    }

    public MediaPlayerOnErrorListener getmOnErrorListener() {
        return mOnErrorListener;
    }

    public void setmOnErrorListener(MediaPlayerOnErrorListener mOnErrorListener) {
        this.mOnErrorListener = mOnErrorListener;
    }

}
