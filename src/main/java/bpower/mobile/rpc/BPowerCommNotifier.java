package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Hands the events of BPowerRPC to the registered listeners on its own thread, so that the
 * communication thread never waits for a listener. Quit flag: 0 running, 1 quit asked, 2 ended.
 */
public class BPowerCommNotifier extends BPowerObject implements Runnable
{
	private final LinkedList<BPowerNotifyEvent> m_cEvents = new LinkedList<BPowerNotifyEvent>();
	private final ArrayList<BPowerCommNotify> m_cNotifies = new ArrayList<BPowerCommNotify>();
	private volatile int m_nQuit = 2;

	public void beforeRun()
	{
		m_nQuit = 0;
	}

	public int getQuitFlag()
	{
		return m_nQuit;
	}

	public void notifyQuit()
	{
		synchronized (m_cEvents)
		{
			if (m_nQuit == 0)
				m_nQuit = 1;
			m_cEvents.notifyAll();
		}
	}

	public void addEvent(BPowerNotifyEvent cEvent)
	{
		synchronized (m_cEvents)
		{
			m_cEvents.add(cEvent);
			m_cEvents.notifyAll();
		}
	}

	/**
	 * Drops the pending events; bNotifies also drops the registered listeners.
	 */
	public void clear(boolean bNotifies)
	{
		synchronized (m_cEvents)
		{
			m_cEvents.clear();
		}
		if (bNotifies)
		{
			synchronized (m_cNotifies)
			{
				m_cNotifies.clear();
			}
		}
	}

	public boolean addNotify(BPowerCommNotify iNotify)
	{
		synchronized (m_cNotifies)
		{
			if (iNotify == null || m_cNotifies.contains(iNotify))
				return false;
			return m_cNotifies.add(iNotify);
		}
	}

	public boolean removeNotify(BPowerCommNotify iNotify)
	{
		synchronized (m_cNotifies)
		{
			return m_cNotifies.remove(iNotify);
		}
	}

	private void dispatch(BPowerNotifyEvent cEvent)
	{
		BPowerCommNotify[] aNotifies;
		synchronized (m_cNotifies)
		{
			aNotifies = m_cNotifies.toArray(new BPowerCommNotify[m_cNotifies.size()]);
		}
		for (BPowerCommNotify iNotify : aNotifies)
		{
			try
			{
				int nBits = iNotify.getNotifyBits();
				if (cEvent.Packet != null)
				{
					if ((nBits & 4) != 0)
						iNotify.onPacketArrival(cEvent.Packet, cEvent.PacketFlags);
				}
				else if (cEvent.ConnectLevel >= 0)
				{
					if ((nBits & 1) != 0)
						iNotify.onConnectChanged(cEvent.ConnectLevel);
				}
				else if ((nBits & 2) != 0)
					iNotify.onMessage(cEvent.MsgCode, cEvent.Msg, cEvent.MsgLevel);
			}
			catch (Exception e)
			{
				logException(e);
			}
		}
	}

	public void run()
	{
		try
		{
			while (m_nQuit == 0)
			{
				BPowerNotifyEvent cEvent;
				synchronized (m_cEvents)
				{
					while (m_nQuit == 0 && m_cEvents.isEmpty())
						m_cEvents.wait(1000);
					cEvent = m_cEvents.poll();
				}
				if (cEvent != null && m_nQuit == 0)
					dispatch(cEvent);
			}
		}
		catch (InterruptedException e) {}
		m_nQuit = 2;
	}
}
