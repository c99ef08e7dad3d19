/*
 * Posts a notification that opens the given intent when tapped and dismisses itself when tapped.
 * The intent is wrapped in an activity PendingIntent, and title, text, ticker and the default
 * vibration are set. The notification is posted under id 0, so each call replaces the previous one
 * rather than adding another. ServiceUtils.stopTimerService cancels the same id.
 */
package welnonor.com.gktapp.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import welnonor.com.gktapp.R;

import java.util.Random;

/**
 * 服务通知栏工具类
 *
 */
public class NotificationUtils {
    /**
     * 弹出通知
     *
     * @param context
     * @param contentTitle
     * @param contentText
     */
    public static void sendNotification(Context context, String contentTitle, String contentText, Intent intent) {

        // The request code is drawn from 0 to 9. FLAG_UPDATE_CURRENT only replaces extras when
        // both the code and the intent match an existing PendingIntent.
        Random rand = new Random();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, rand.nextInt(10),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENT 表示如果在创建PendingIntent的时候已经存在一个如果它的意图描述的和这个意图相同，那么它将保持,   //但是它的额外数据将被最近的值所替换.

        mBuilder.setContentTitle(contentTitle)   //设置标题
                .setContentText(contentText);     //设置内容
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setTicker(contentTitle)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)   //当用户点击之后，取消该通知
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.client);

        // The fixed id 0 makes this call replace any earlier notification from this method.
        mNotificationManager.notify(0, mBuilder.build());

    }
}
