/*
 * Signed 32-bit packet item, where getIntValue, getValue and asString all expose the same int.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 32-bit signed item (type 3; type 22 loads as this too), low byte first.
 */
public class BPowerPacketItemInt extends BPowerPacketItemIntBase
{
	private int m_nValue;

	public BPowerPacketItemInt( String sName, int nValue )
	{
		super( 3, sName, 4 );
		setValue( nValue );
	}

	public BPowerPacketItemInt( String sName )
	{
		super( 3, sName, 4 );
	}

	public int getIntValue()
	{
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

	public int getValue()
	{
		return( m_nValue );
	}

	public void setValue( int nValue )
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
		// Only the low 32 bits of the number read are kept; for example, 0xFFFFFFFF reads as -1.
		m_nValue = cValue.intValue();
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// The int is sign-extended to long, and saveNumber writes back only its low 4 bytes.
		return( saveNumber( cOutStm, bNoType, m_nValue, 4 ) );
	}
}
