package bpower.mobile.packet;

/**
 * String item with type code 256, the type names are stored with too.
 */
public class BPowerPacketItemString extends BPowerPacketItemStringBase
{
	public BPowerPacketItemString( String sName, String sValue )
	{
		super( 256, sName );
		setValue( sValue );
	}

	public BPowerPacketItemString( String sName )
	{
		super( 256, sName );
	}
}
