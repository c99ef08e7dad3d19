/*
 * Wide-string packet item with type 8; all value, size and stream handling comes from
 * BPowerPacketItemStringBase.
 */
package bpower.mobile.packet;

public class BPowerPacketItemWideString extends BPowerPacketItemStringBase
{

	public BPowerPacketItemWideString( String sName, String sValue )
	{
		super( 8, sName );
		setValue( sValue );
	}
	public BPowerPacketItemWideString( String sName )
	{
		super( 8, sName );
	}
	public BPowerPacketItemWideString()
	{
		// This item has a null name.
		super( 8, null );
	}
}
