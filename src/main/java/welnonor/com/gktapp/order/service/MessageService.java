/*
 * Polls the server for new messages in the background and raises a notification when some arrive.
 * onCreate starts a Timer whose task calls MessageUtils.syncMessage, first after one second and
 * then every StaticValue.MESSAGEPERIOD seconds. When the sync reports "0", meaning rows were
 * fetched, the task checks each activity name in the message_register_list resource. It posts the
 * notification only if PublicTools.isActivityBackground is true for every one of them. onDestroy
 * cancels the timer, and binding is not offered.
 */
package welnonor.com.gktapp.order.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.message.NotificationUtils;
import welnonor.com.gktapp.order.utils.MessageUtils;

import java.util.Timer;

/**
 * 消息服务
 */
public class MessageService extends Service {
    /**
     * Created only once in onCreate, where the null check keeps a second schedule from being
     * added, and cancelled in onDestroy.
     */
    private Timer timer;
    private TimerTask taskTimer;

    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        if (timer == null) {
            Log.d("welnonor", "MessageService+onCreate()");
            taskTimer = new TimerTask();
            timer = new Timer();
            // The period is given in seconds and multiplied as a long into milliseconds; for
            // example, a period of 30 would repeat every 30000 ms after the first run at 1000 ms.
            timer.schedule(taskTimer, 1000L, StaticValue.MESSAGEPERIOD*1000L);
        }
        super.onCreate();
    }

    public class TimerTask extends java.util.TimerTask{
        @Override
        public void run() {
            // Runs on the Timer's thread; syncMessage hands the network work to an AsyncTask and
            // reports back through this callback.
            MessageUtils.syncMessage(new ResultCallBack() {
                @Override
                public void resultSuccess(String result) {
                    // syncMessage passes "0" when its cursor had at least one row and "1" when it
                    // was empty, so only a non-empty sync can notify.
                    if ("0".equals(result)) {
                        try {
                            String[] message_register_list = getResources().getStringArray(R.array.message_register_list);
                            for (String nameStr : message_register_list) {
                                // A single listed activity that is not reported as background
                                // returns at once, and no notification is posted.
                                if (!PublicTools.isActivityBackground(MessageService.this, nameStr)) {
                                    return;
                                }
                            }
                            Intent intent = new Intent("welnonor.com.gktapp.order.MessageListActivity", Uri.parse("calltype://"));
                            NotificationUtils.sendNotification(MessageService.this, "消息", "你有新消息,请打开查看", intent);
                        } catch (Resources.NotFoundException e) {
                            // A missing string-array resource is reported as a toast instead of
                            // ending the timer task.
                            PublicTools.displayToast(MessageService.this, e.toString());
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void resultFail(String result) {

                }

                @Override
                public void onError(String exception) {

                }
            });
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
