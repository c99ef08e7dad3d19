package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * A request in the pipeline. RpcID is the packet id given by BPowerRPC.addRequest; the reply with
 * that id goes to NotifyWhat, and OnProgress hears the send and receive progress.
 */
public class BPowerAsyncRPCRequest
{
	public int ID;
	public int RpcID;
	public BPowerPacket Packet;
	public BPowerRPCResultNotify NotifyWhat;
	public BPowerRPCProgress OnProgress;
}
