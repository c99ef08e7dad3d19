/*
 * Schedules and cancels a repeating alarm that starts a service. Both calls build the
 * PendingIntent the same way, so stop matches what start registered.
 */
package welnonor.com.gktapp.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** Starts a service again and again through the AlarmManager, every given number of seconds. */
public class PollingUtils {

    private static PendingIntent pendingIntent(Context ctx, Class<?> cls, String action) {
        Intent intent = new Intent(ctx, cls);
        intent.setAction(action);
        // Request code 0 and the same class and action make start and stop produce matching
        // PendingIntents, which cancel needs; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one.
        return PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void startPollingService(Context ctx, int seconds, Class<?> cls, String action) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first alarm is due at once, and ELAPSED_REALTIME does not wake a sleeping device.
        // The long multiplier avoids int overflow: 60 seconds gives 60000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                seconds * 1000L, pendingIntent(ctx, cls, action));
    }

    public static void stopPollingService(Context ctx, Class<?> cls, String action) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(ctx, cls, action));
    }
}
