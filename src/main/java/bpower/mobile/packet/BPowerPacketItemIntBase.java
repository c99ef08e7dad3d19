package bpower.mobile.packet;

/**
 * An item whose value reads as an int, which BPowerPacket.getItemAsInt(String) accepts.
 */
public abstract class BPowerPacketItemIntBase extends BPowerPacketItemBase
{
	public BPowerPacketItemIntBase( int eType, String sName, int nSize )
	{
		super( eType, sName, nSize );
	}

	public abstract int getIntValue();
}
