/*
 * Plays an audio file on a new thread using one MediaPlayer that is created lazily and shared
 * under this handler's monitor. Each call resets the player, sets a new data source and prepares
 * it synchronously on the worker thread, then starts it. On completion the player is released and
 * the field is cleared, so the next call creates a fresh one. getmPlayer therefore returns null
 * before the first play and after playback ends.
 */
package welnonor.com.gktapp.order.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import welnonor.com.gktapp.lib.PublicTools;

import java.io.IOException;

public class DisplayHandler {
    private Context context;
    /**
     * Guarded by the DisplayHandler monitor in both the play thread and the completion listener.
     */
    private MediaPlayer mPlayer;

    public DisplayHandler(Context context) {
        this.context = context;
    }

    /*
        播放音频
     */
    public void displayAudio(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the lock serialises overlapping play requests, so one thread's reset
                // cannot interleave with another's setDataSource or prepare.
                synchronized (DisplayHandler.this) {
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                }
                // Reset puts the player back to idle in any state so a new data source can be set on it.
                mPlayer.reset();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PublicTools.displayDebugToast(context, "播放结束");
                            }
                        });
                        synchronized (DisplayHandler.this) {
                            mp.release();
                            // The identity check only clears the field if it still refers to the
                            // finished player.
                            if (mPlayer == mp) {
                                mPlayer = null;
                            }
                        }
                    }
                });
                try {
                    mPlayer.setDataSource(filePath);
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (IOException e) {
                    // Only an IOException from setDataSource or prepare is caught here; the player
                    // is left reset and is not released.
                    System.out.println("播放失败！");
                }
                }
            }
        }).start();
    }

    public MediaPlayer getmPlayer() {
        return mPlayer;
    }
}
