/*
 * Each start runs one report on a new thread and then stops with its own start id. The flag is
 * read and cleared right before sending, so the report after the main screen sets it carries state
 * 1 and later ones carry 0.
 */
package welnonor.com.gktapp.bpgmsg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * The position reporter: an alarm starts it by its action every 全局参数.GPS数据发送间隔 seconds
 * (PollingUtils), and each start sends the phone's position through the kernel
 * (移动设备管理器.保存位置) while a user is logged in. The first report after login carries the
 * online state.
 */
public class SavePositionService extends Service {

	/** Set by the main screen at login: the next report is the user's first one online. */
	public static boolean isFirstOnline = false;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The report runs off the main thread, so onStartCommand returns immediately.
		new Thread(new Runnable() {
			public void run() {
				BPowerKernel cKernel = ClientKernel.getKernel();
				// Without a kernel or a logged-in user nothing is sent, but the service still
				// stops below.
				if (cKernel != null && cKernel.isLogined()) {
					BPowerGPSInfo cGpsInfo = new BPowerGPSInfo();
					PublicTools.getGPSInfo(cGpsInfo);
					int state = isFirstOnline ? 1 : 0;
					isFirstOnline = false;
					cKernel.saveUserPosition(true, cGpsInfo, state, null);
				}
				// stopSelf with this start id stops the service only if no later start has
				// arrived, so a newer report is not cut short.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
