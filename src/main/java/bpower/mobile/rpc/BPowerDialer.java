package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;

/**
 * Keeps the network under the link. This base assumes the network is always there; the Android
 * dialer follows the system's connections and reports their changes through
 * onDialerStateChanged.
 */
public class BPowerDialer extends BPowerObject implements BPowerWatchable
{
	protected BPowerSystemParameters m_cParams;
	private BPowerOnDialerStateChanged m_iOnStateChanged;

	public BPowerDialer(BPowerSystemParameters cParams)
	{
		m_cParams = cParams;
	}

	/** Returns whether a connect to this host may be tried now. */
	public boolean beforeConnection(String sHost, int nPort)
	{
		return true;
	}

	public void afterDisconnect(int nLevel)
	{
	}

	/** Resets the network after repeated connect errors. */
	public void totalReset()
	{
	}

	public boolean getActiveConnection()
	{
		return true;
	}

	public String getConnectionName()
	{
		return "";
	}

	public void notifyDisconnect()
	{
	}

	public boolean isConnected()
	{
		return true;
	}

	public void setOnDialerStateChanged(BPowerOnDialerStateChanged iListener)
	{
		m_iOnStateChanged = iListener;
	}

	public void onDialerStateChanged()
	{
		BPowerOnDialerStateChanged iListener = m_iOnStateChanged;
		if (iListener != null)
			iListener.onDialerStateChanged();
	}

	public String watchIdentifier()
	{
		return "Dialer";
	}

	public int watchDogMinuteCheck(int nMaxIdle)
	{
		return 0;
	}

	public int onWatchDogAddObject(BPowerWatchDog iDog)
	{
		return 0;
	}

	public int getDefaultMaxIdle(int nDefault)
	{
		return nDefault;
	}

	public void setMaxIdle(int nMaxIdle)
	{
	}
}
