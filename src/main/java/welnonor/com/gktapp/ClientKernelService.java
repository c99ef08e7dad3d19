/*
 * Creates the client kernel when the service is created and again on every start request. It
 * refuses binding and asks not to be restarted after being killed.
 */
package welnonor.com.gktapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bpower.mobile.lib.ClientKernel;

/**
 * Holds the kernel in a service when bpower.xml's KernelStartMode is "1" (the default): the login
 * screen starts it by its action and the kernel is created here (ClientKernel.init, after the
 * login screen has set itself as the main activity). Stopped by the same action on exit.
 */
public class ClientKernelService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ClientKernel.init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called again on each start request, so a start after the first still reaches the kernel.
		// Whether a repeat call does anything depends on ClientKernel.init.
		ClientKernel.init();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
