/*
 * A mutable cursor for the packet-reading code; its package-visible fields are updated in place as
 * each header and item is read.
 */
package bpower.mobile.packet;

import java.io.DataInputStream;

/**
 * State of a packet read: the stream, the bytes left, and the header and item last read.
 */
final class BPowerPacketItemInfo
{
	DataInputStream Stream;
	int LeftSize;
	int DataSize;
	short DataType;
	String DataName;
	BPowerPacketItemBase Item;

	BPowerPacketItemInfo( DataInputStream cStream, int nLeftSize )
	{
		Stream = cStream;
		LeftSize = nLeftSize;
	}
}
