/*
 * Starts and stops a repeating alarm that launches a given service class. Both methods build the
 * PendingIntent the same way: the same class, request code 0 and no extras. Because of that, the
 * one built in stopTimerService matches the alarm's and cancel removes it. stopTimerService also
 * cancels notification id 0, the id NotificationUtils posts under.
 */
package welnonor.com.gktapp.message;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ServiceUtils {

    /**
     * 启动循环计时服务
     *
     * @param context     上下文对象
     * @param clz         运行服务的类
     * @param triggerAtMillis 首次启动时间（0，立即执行,注意参数的类型)
     * @param intervalMillis  循环间隔时间（毫秒)
     */
    public static void startTimerService(Context context, Class clz, long triggerAtMillis, long intervalMillis) {
        Intent indIntent = new Intent(context, clz);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pindIntent = PendingIntent.getService(context, 0, indIntent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENT 表示如果在创建PendingIntent的时候已经存在一个如果它的意图描述的和这个意图相同，那么它将保持,   //但是它的额外数据将被最近的值所替换.
        // ELAPSED_REALTIME_WAKEUP measures triggerAtMillis against time since boot and wakes the
        // device. A value of 0 therefore lies in the past and fires at once, then repeats every
        // intervalMillis.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, intervalMillis, pindIntent);
    }

    /**
     * 停止循环计时服务
     *
     * @param context 上下文信息
     */
    public static void stopTimerService(Context context, Class clz) {
        AlarmManager alarmMgr;
        Intent i;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        i = new Intent(context, clz);
        // This must match the intent, request code and class used in startTimerService, or cancel
        // finds no alarm to remove.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(alarmIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }
}
