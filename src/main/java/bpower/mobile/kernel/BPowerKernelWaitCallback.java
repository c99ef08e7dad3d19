/*
 * Callback interface whose methods each receive the executor that raised the event, so one
 * listener can serve several executors; nID is the executor's ID, which BPowerRPCExecutor takes
 * from its request.
 */
package bpower.mobile.kernel;

import bpower.mobile.packet.BPowerPacket;

/**
 * Events of a remote job run by a BPowerRemoteExecutor.
 */
public interface BPowerKernelWaitCallback
{
	void onREBegin(BPowerRemoteExecutor cExec, int nID);

	void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags);

	void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult);

	void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError);

	void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress);

	void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2);

	void onReTip(BPowerRemoteExecutor cExec, Object cObj, int nArg1, int nArg2);
}
