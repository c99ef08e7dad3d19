/*
 * Runs as a started, unbound service. It listens for the "bpower.mobile.client.SHServiceFromXC"
 * broadcast and answers each one with a toast and a start request for the patrol service action in
 * this app's package. The receiver is registered in onStartCommand and unregistered in onDestroy.
 * Before unregistering, onDestroy sends "bpower.mobile.client.SHServiceFromSH" when the
 * "isXCServiceForever" preference is true.
 */
package welnonor.com.gktapp.xuncha;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

/**
 * @see SHService
 *      <p>
 *      此服务用于长时间进行巡查任务时，注册广播。
 *      <ul>
 *      <br>
 */
public class SHService extends Service {

    private SHBroadcast shBroadcast;

    private IntentFilter filter;

    public SHService() {
    
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags,  int startId) {
        System.out.println("SHService is start");
        shBroadcast = new SHBroadcast();
        filter = new IntentFilter("bpower.mobile.client.SHServiceFromXC");
        registerReceiver(shBroadcast, filter);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        /*
         * 服务结束的时候，获取本地配置中isXCServiceForever，
         * 判断是否发送广播，重启巡查服务
         */
        boolean isXCServiceForever = getSharedPreferences("config",
                MODE_PRIVATE).getBoolean("isXCServiceForever", false);
        // The preference defaults to false, so when it was never stored no broadcast is sent.
        if (isXCServiceForever) {
            Intent SHIntent = new Intent();
            SHIntent.setAction("bpower.mobile.client.SHServiceFromSH");
            sendBroadcast(SHIntent);
        }

        // Relies on onStartCommand having run, since shBroadcast is only set there.
        unregisterReceiver(shBroadcast);
        super.onDestroy();
    }

    /**
     * @see SHBroadcast
     *      <p>
     *      注册广播。
     *      <ul>
     *      <br>
     */
    public class SHBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(SHService.this, "巡查任务进行中！", Toast.LENGTH_SHORT)
                    .show();
            Intent intent_temp = new Intent();
            intent_temp.setAction("welnonor.com.gktapp.xuncha.C020_XunChaService");
            // Limiting the intent to this app's package lets startService accept it, since newer
            // Android versions reject fully implicit service intents.
            intent_temp.setPackage(context.getPackageName());
            context.startService(intent_temp);
        }

    }
}
