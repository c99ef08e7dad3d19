package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * One event for BPowerCommNotifier: a packet when Packet is set, else a connect state change when
 * ConnectLevel is 0 or more, else a message.
 */
public class BPowerNotifyEvent
{
	public int ConnectLevel = -1;
	public int MsgCode;
	public int MsgLevel;
	public String Msg;
	public BPowerPacket Packet;
	public int PacketFlags;
}
