/*
 * Byte packet item whose value is widened to int for getIntValue and asString, and written as one
 * byte.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Signed byte item (type 16).
 */
public class BPowerPacketItemByte extends BPowerPacketItemIntBase
{
	private byte m_nValue;

	public BPowerPacketItemByte( String sName, byte nValue )
	{
		super( 16, sName, 1 );
		setValue( nValue );
	}

	public BPowerPacketItemByte( String sName )
	{
		super( 16, sName, 1 );
	}

	public int getIntValue()
	{
		// The byte is sign-extended, so a stored 0xFF reads as -1.
		return( m_nValue );
	}
	public String asString()
	{
		return( Integer.toString( m_nValue ) );
	}

	public void clear()
	{
		super.clear();
		m_nValue = 0;
	}

	public byte getValue()
	{
		return( m_nValue );
	}

	public void setValue( byte nValue )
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
		// Only the low 8 bits of the number read are kept; for example, 300 becomes 44.
		m_nValue = cValue.byteValue();
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// The byte is widened to long, and saveNumber then writes only its low byte back out.
		return( saveNumber( cOutStm, bNoType, m_nValue, 1 ) );
	}
}
