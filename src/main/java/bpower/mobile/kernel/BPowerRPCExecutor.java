/*
 * Extends BPowerRemoteExecutor to hold one BPowerRPCRequest together with a flag that puts the
 * request at the head of the send queue; the kernel reads both back through getReqInfo and
 * isAddToHead.
 */
package bpower.mobile.kernel;

import bpower.mobile.rpc.BPowerRPCRequest;

/**
 * Carries one request through BPowerKernel.rpc: the kernel sends it and reports the result
 * through the onRE* events.
 */
public class BPowerRPCExecutor extends BPowerRemoteExecutor
{
	private BPowerRPCRequest m_cReq;
	private boolean m_bAddToHead;

	public BPowerRPCExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc)
	{
		super(cKernel, iProc);
	}

	/**
	 * The request's ID becomes the executor's ID, which the events report.
	 */
	public void setRequest(BPowerRPCRequest cReq, boolean bAddToHead)
	{
		m_cReq = cReq;
		m_bAddToHead = bAddToHead;
		// A null request leaves the previous ID unchanged.
		if (cReq != null)
			setID(cReq.ID);
	}

	public BPowerRPCRequest getReqInfo()
	{
		return m_cReq;
	}

	public boolean isAddToHead()
	{
		return m_bAddToHead;
	}
}
