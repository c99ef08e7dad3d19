/*
 * Packet item for a float, sent as the 4 bytes of its IEEE bit pattern.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IEEE single item (type 4), low byte first.
 */
public class BPowerPacketItemFloat extends BPowerPacketItemBase
{
	private float m_nValue;

	public BPowerPacketItemFloat( String sName, float nValue )
	{
		super( 4, sName, 4 );
		setValue( nValue );
	}

	public BPowerPacketItemFloat( String sName )
	{
		super( 4, sName, 4 );
	}

	public String asString()
	{
		return( Float.toString( m_nValue ) );
	}

	public void clear()
	{
		super.clear();
		m_nValue = 0;
	}

	public float getValue()
	{
		return( m_nValue );
	}

	public void setValue( float nValue )
	{
		m_nValue = nValue;
	}

	public boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException
	{
		Long cValue = readNumber( cInStm, nSize );
		if ( cValue == null )
		{
			return( false );
		}
		// Only the low 32 bits of the number read are used as the float's bits.
		m_nValue = Float.intBitsToFloat( cValue.intValue() );
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// The int bits are sign-extended to long, but saveNumber writes only the low 4 bytes, so
		// the extension never reaches the stream.
		return( saveNumber( cOutStm, bNoType, Float.floatToIntBits( m_nValue ), 4 ) );
	}
}
