/*
 * A broadcast receiver that register and unregister attach to one Context at a time, remembering
 * it in m_cCtx; onReceive stops the kernel and, when that context is an Activity, closes all
 * activities of its task.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the updater's request to shut the app down (BPUpdateInterface.BPUPDATE_NOTIFY_APP_SHUTDOWN)
 * so that it can install the new version: the kernel is stopped and the screens close. The
 * updater repeats the request until the app is gone, so the copy kept from an earlier run, which
 * arrives at register, is ignored.
 */
public class BPUpdateReceiver extends BroadcastReceiver
{
	private Context m_cCtx;

	public void register(Context cCtx)
	{
		// A second register is ignored until unregister clears m_cCtx.
		if (m_cCtx != null)
			return;
		IntentFilter cFilter = new IntentFilter(BPUpdateInterface.BPUPDATE_NOTIFY_APP_SHUTDOWN);
		// From API 33 onward the receiver must say whether other apps may send to it, and it is
		// exported so the separate updater can reach it.
		if (Build.VERSION.SDK_INT >= 33)
			cCtx.registerReceiver(this, cFilter, Context.RECEIVER_EXPORTED);
		else
			cCtx.registerReceiver(this, cFilter);
		m_cCtx = cCtx;
	}

	public void unregister(Context cCtx)
	{
		if (m_cCtx != null)
		{
			// The field is cleared before unregistering, so a repeated unregister does nothing.
			m_cCtx = null;
			cCtx.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context cCtx, Intent cIntent)
	{
		if (isInitialStickyBroadcast())
			return;
		ClientKernel.finish();
		if (m_cCtx instanceof Activity)
			((Activity) m_cCtx).finishAffinity();
	}
}
