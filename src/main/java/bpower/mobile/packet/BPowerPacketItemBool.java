/*
 * Boolean packet item that is saved as a single byte, 1 or 0, and loaded from a number of whatever
 * size the stream gives.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Boolean item (type 11), one byte 0 or 1.
 */
public class BPowerPacketItemBool extends BPowerPacketItemBase
{
	private boolean m_bValue;

	public BPowerPacketItemBool( String sName, boolean bValue )
	{
		// The size is fixed at 1 byte, whatever the value.
		super( 11, sName, 1 );
		setValue( bValue );
	}

	public BPowerPacketItemBool( String sName )
	{
		super( 11, sName, 1 );
	}

	public String asString()
	{
		return( Boolean.toString( m_bValue ) );
	}

	public void clear()
	{
		super.clear();
		m_bValue = false;
	}

	public boolean getValue()
	{
		return( m_bValue );
	}

	public void setValue( boolean bValue )
	{
		m_bValue = bValue;
	}

	public boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException
	{
		Long cValue = readNumber( cInStm, nSize );
		if ( cValue == null )
		{
			return( false );
		}
		// Any non-zero number reads as true, for example 2 or 0xFF.
		m_bValue = cValue.longValue() != 0;
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		return( saveNumber( cOutStm, bNoType, m_bValue ? 1 : 0, 1 ) );
	}
}
