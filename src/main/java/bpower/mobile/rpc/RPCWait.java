package bpower.mobile.rpc;

/**
 * A sent request waiting in BPowerRPCPipeline for its reply. A canceled wait stays until its reply
 * has been read and dropped.
 */
class RPCWait
{
	BPowerAsyncRPCRequest Request;
	BPowerRPCProgress OnProg;
	boolean Canceled;
	long CancelTime;

	RPCWait(BPowerAsyncRPCRequest cReq)
	{
		Request = cReq;
		OnProg = cReq.OnProgress;
	}
}
