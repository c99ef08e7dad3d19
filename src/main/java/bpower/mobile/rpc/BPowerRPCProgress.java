package bpower.mobile.rpc;

/**
 * Progress of one request. nAction: 0 reply size known, 1 receiving, 2 inflating, 3 deflating,
 * 4 sending; nCurrent is -1 when only nTotal is known.
 */
public interface BPowerRPCProgress
{
	int onRPCProgress(int nRpcID, int nAction, int nTotal, int nCurrent);
}
