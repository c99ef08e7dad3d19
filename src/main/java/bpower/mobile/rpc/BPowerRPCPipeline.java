package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;
import bpower.mobile.packet.BPowerPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The queues of BPowerRPC: requests not yet sent, and sent requests waiting for their reply. A
 * reply is matched to its request by packet id, so many requests may be in flight at once.
 */
public class BPowerRPCPipeline extends BPowerObject implements BPowerWatchable
{
	private final LinkedList<BPowerAsyncRPCRequest> m_cRequests = new LinkedList<BPowerAsyncRPCRequest>();
	private final HashMap<Integer, RPCWait> m_cWaits = new HashMap<Integer, RPCWait>();

	private static int idOf(BPowerAsyncRPCRequest cReq)
	{
		return cReq.Packet != null ? cReq.Packet.getRPCID() : cReq.RpcID;
	}

	/**
	 * Returns 0 when queued; bHead puts the request before the others.
	 */
	public synchronized int addToRequestQueue(BPowerAsyncRPCRequest cReq, boolean bHead)
	{
		if (cReq == null)
			return 59401;
		if (bHead)
			m_cRequests.addFirst(cReq);
		else
			m_cRequests.addLast(cReq);
		notifyAll();
		return 0;
	}

	/**
	 * A request whose send failed goes back to the head of the queue and leaves the waits.
	 */
	public synchronized void putBackToRequestQueue(BPowerAsyncRPCRequest cReq)
	{
		m_cWaits.remove(idOf(cReq));
		m_cRequests.remove(cReq);
		addToRequestQueue(cReq, true);
	}

	/**
	 * Takes the next request, waiting up to nWaitMS for one; null when none came.
	 */
	public synchronized BPowerAsyncRPCRequest getNextRequest(int nWaitMS)
	{
		long nEnd = System.currentTimeMillis() + nWaitMS;
		try
		{
			while (m_cRequests.isEmpty())
			{
				long nLeft = nEnd - System.currentTimeMillis();
				if (nLeft <= 0)
					break;
				wait(nLeft);
			}
		}
		catch (InterruptedException e) {}
		return m_cRequests.poll();
	}

	public synchronized void addToWaitQueue(BPowerAsyncRPCRequest cReq)
	{
		m_cWaits.put(idOf(cReq), new RPCWait(cReq));
	}

	/**
	 * Hands a reply to the request with its id. Returns false for a push packet or a reply that no
	 * one awaits any more.
	 */
	public boolean resultArrival(BPowerPacket cPkt)
	{
		if (cPkt.getCommand() == BPowerRPC.CMD_PUSH)
			return false;
		int nRID = cPkt.getRPCID();
		RPCWait cWait;
		synchronized (this)
		{
			cWait = m_cWaits.remove(nRID);
		}
		if (cWait == null || cWait.Canceled)
			return false;
		BPowerRPCResultNotify iNotify = cWait.Request.NotifyWhat;
		return iNotify == null || iNotify.onResultArrival(nRID, cPkt, 0) != 49163;
	}

	/**
	 * Returns the wait of nRID, or null. A canceled wait is removed here, as its reply is dropped.
	 */
	public synchronized RPCWait waitCanceled(int nRID)
	{
		RPCWait cWait = m_cWaits.get(nRID);
		if (cWait != null && cWait.Canceled)
			m_cWaits.remove(nRID);
		return cWait;
	}

	/**
	 * A queued request is removed; a sent one is marked so that its reply is dropped.
	 */
	public synchronized boolean cancelRequest(int nRID)
	{
		for (Iterator<BPowerAsyncRPCRequest> it = m_cRequests.iterator(); it.hasNext();)
		{
			if (idOf(it.next()) == nRID)
			{
				it.remove();
				return true;
			}
		}
		RPCWait cWait = m_cWaits.get(nRID);
		if (cWait == null)
			return false;
		if (!cWait.Canceled)
		{
			cWait.Canceled = true;
			cWait.CancelTime = System.currentTimeMillis();
		}
		return true;
	}

	public synchronized int cancelCount()
	{
		int n = 0;
		for (RPCWait cWait : m_cWaits.values())
			if (cWait.Canceled)
				n++;
		return n;
	}

	/**
	 * Time of the oldest cancel still waiting for its reply, or 0.
	 */
	public synchronized long firstCancelTime()
	{
		long nFirst = 0;
		for (RPCWait cWait : m_cWaits.values())
			if (cWait.Canceled && (nFirst == 0 || cWait.CancelTime < nFirst))
				nFirst = cWait.CancelTime;
		return nFirst;
	}

	/**
	 * nLevel bit 0 clears the requests not yet sent, bit 1 the waits.
	 */
	public synchronized void clear(int nLevel)
	{
		if ((nLevel & 1) != 0)
			m_cRequests.clear();
		if ((nLevel & 2) != 0)
			m_cWaits.clear();
	}

	public synchronized int getRequestCount()
	{
		return m_cRequests.size();
	}

	public synchronized int getWaitCount()
	{
		return m_cWaits.size();
	}

	public String watchIdentifier()
	{
		return "RPCPipeline";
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
