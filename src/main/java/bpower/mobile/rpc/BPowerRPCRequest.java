package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * A blocking remote call: the request packet, and after the call its reply and error code
 * (0 ok, see BPowerCode).
 */
public class BPowerRPCRequest
{
	public int ID;
	public BPowerPacket Packet;
	public BPowerPacket Result;
	public int ErrorCode;
}
