package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * Receives the reply of an asynchronous request. Returns 2 when the reply was taken, 49163 when it
 * is not the one awaited.
 */
public interface BPowerRPCResultNotify
{
	int onResultArrival(int nRpcID, BPowerPacket cPkt, int nFlags);
}
