package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.packet.BPowerPacket;

/**
 * Sends the background tasks of a BPowerBGTaskOp for BPowerRPC, one packet at a time: the next
 * packet goes only after the reply to the last one. A packet whose reply never came (the link
 * dropped) is sent again after MAX_WAIT_MS.
 */
public class BPowerBGTaskCtrl extends BPowerObject
{
	private static final long MAX_WAIT_MS = 300 * 1000;

	private final BPowerBGTaskOp m_cOp;
	private final int m_nBufSize;
	private BPowerBGTask m_cTask;
	private BPowerPacket m_cSendPkt;
	private int m_nRID;
	private long m_nSentTime;

	/** nBufSize: read buffer for the task's packet files. */
	public BPowerBGTaskCtrl(BPowerBGTaskOp cOp, int nBufSize)
	{
		m_cOp = cOp;
		m_nBufSize = nBufSize;
	}

	public synchronized int getRID()
	{
		return m_nRID;
	}

	/** Marks the packet of getSendPacket as sent with this id. */
	public synchronized void setRID(int nRID)
	{
		m_nRID = nRID;
		m_nSentTime = System.currentTimeMillis();
	}

	/**
	 * 1: a packet is ready in getSendPacket; 0: the reply to the last one is awaited; -1: nothing to
	 * send.
	 */
	public synchronized int getPacketDataState()
	{
		if (m_nRID > 0 && System.currentTimeMillis() - m_nSentTime < MAX_WAIT_MS)
			return 0;
		m_nRID = 0;
		m_cSendPkt = null;
		m_cTask = m_cOp.nextSendTask();
		if (m_cTask == null)
			return -1;
		try
		{
			m_cSendPkt = m_cOp.loadSendPacket(m_cTask, m_nBufSize);
		}
		catch (Exception e)
		{
			logException(e);
			m_cOp.packetResult(m_cTask, false, e.getLocalizedMessage());
			m_cTask = null;
			return -1;
		}
		return 1;
	}

	public synchronized BPowerPacket getSendPacket()
	{
		return m_cSendPkt;
	}

	/**
	 * Takes the reply to the packet sent. Returns 1 when the server took it (the next may go at
	 * once), 2 when it refused it and the task failed.
	 */
	public synchronized int processResult(BPowerPacket cPkt)
	{
		BPowerBGTask cTask = m_cTask;
		clear();
		if (cTask == null)
			return 2;
		boolean bTaken = !cPkt.getRemoteError() && cPkt.getResultItem() == 0;
		m_cOp.packetResult(cTask, bTaken, bTaken ? null : cPkt.getBPErrMsg());
		return bTaken ? 1 : 2;
	}

	public synchronized void clear()
	{
		m_nRID = 0;
		m_cSendPkt = null;
		m_cTask = null;
	}
}
