/*
 * Runs one RPC request on the executor's thread and records the reply in the request object.
 */
package bpower.mobile.lib;

import android.app.Activity;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.rpc.BPowerRPCRequest;

class RemoteCallExecutor extends AndroidRPCThreadExecutor
{
	/**
	 * The constructor does not set m_cReq or m_nMaxWaitSec, so the caller assigns them before
	 * internalRun runs.
	 */
	BPowerRPCRequest m_cReq;
	int m_nMaxWaitSec;

	public RemoteCallExecutor(BPowerKernel cKernel, Activity cActivity, BPowerKernelWaitCallback iProc, int nFlags) 
	{
		super(cKernel, cActivity, iProc, nFlags);
	}

	@Override
	public int internalRun() 
	{
		int Result;
		
		// The reply, or null, is written back so the caller reads it from m_cReq.Result.
		m_cReq.Result = remoteCall(m_cReq.Packet, false, m_nMaxWaitSec);
		
		// 0 on success, error code 57345 when no result was returned
		if (m_cReq.Result != null) {
			Result = 0;
		} else {
			Result = 57345;
		}
		
		return Result;
	}
}
