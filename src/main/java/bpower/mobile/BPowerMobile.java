/*
 * Abstract device layer that the kernel talks to. A subclass supplies properties, contacts, cell
 * and GPS data, a dialer, messages and the handling of the system life-cycle calls. This base
 * class stores the parameters and kernel passed to init and offers a reentrant lock for callers
 * that must serialize use of the device.
 */
package bpower.mobile;

import android.location.Location;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.rpc.BPowerDialer;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The device under the kernel: properties, location, network dialer, messages and the system's
 * life cycle. BPowerAndroidMobile is the Android one.
 */
public abstract class BPowerMobile extends BPowerObject
{
	protected BPowerKernel m_cKernel;
	protected BPowerSystemParameters m_cParams;
	/**
	 * Reentrant, so a thread holding it may lock again. Each lock() needs an unlock() on the same
	 * thread, or ReentrantLock throws IllegalMonitorStateException.
	 */
	private final ReentrantLock m_cLock = new ReentrantLock();

	public void lock()
	{
		m_cLock.lock();
	}

	public void unlock()
	{
		m_cLock.unlock();
	}

	/** Called by the kernel's constructor. */
	public void init(BPowerSystemParameters cParams, BPowerKernel cKernel)
	{
		// Until init runs, m_cParams and m_cKernel are null for subclasses.
		m_cParams = cParams;
		m_cKernel = cKernel;
	}

	/**
	 * start and stop are empty defaults that subclasses override as needed.
	 */
	public void start()
	{
	}

	public void stop()
	{
	}

	public abstract BPowerDialer getNetworkDialer(BPowerSystemParameters cParams);

	public abstract String getProperty(String sName);

	public abstract boolean setProperty(String sName, String sValue);

	public abstract String doCommand(String sCmd, String sParams);

	public abstract BPowerMobileContact getContactInfo(String sPB, String sName);

	public abstract boolean saveContactInfo(String sPB, BPowerMobileContact cContact);

	public abstract boolean getCurrentCell(BPowerCellItem cCell);

	public abstract boolean getGPSInfo(BPowerGPSInfo cGPSInfo);

	public abstract Location getLocation();

	/** Returns true when the exception was handled. */
	public abstract boolean handleException(Throwable ex);

	public abstract void halt(int nCode);

	public abstract void showMessage(String sTitle, String sMsg, int nFlags);

	public abstract void onSysPause();

	public abstract void onSysResume();

	public abstract void onSysStop();

	public abstract void onSysStart();

	public abstract void onSysRestart();

	public abstract void onSysDestroy();
}
