package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * Listener of the communication layer, called on the notifier thread. getNotifyBits selects the
 * events: 1 connect state, 2 messages, 4 packets.
 */
public interface BPowerCommNotify
{
	void onConnectChanged(int nConnectLevel);

	/** nFlags 1: the packet was the reply of a request; 0: a push or orphan packet. */
	int onPacketArrival(BPowerPacket cPkt, int nFlags);

	int getNotifyBits();

	void onMessage(int nCode, String sMsg, int nMsgLevel);
}
