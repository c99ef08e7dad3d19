/*
 * Packet item for an unsigned 32-bit number, kept in a long so that values above Integer.MAX_VALUE
 * stay positive.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 32-bit unsigned item (type 19; type 23 loads as this too), low byte first.
 */
public class BPowerPacketItemDWORD extends BPowerPacketItemBase
{
	private long m_nValue;

	public BPowerPacketItemDWORD( String sName, long nValue )
	{
		super( 19, sName, 4 );
		setValue( nValue );
	}

	public BPowerPacketItemDWORD( String sName )
	{
		super( 19, sName, 4 );
	}

	public String asString()
	{
		return( Long.toString( m_nValue ) );
	}

	public void clear()
	{
		super.clear();
		m_nValue = 0;
	}

	public long getValue()
	{
		return( m_nValue );
	}

	public void setValue( long nValue )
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
		// The mask keeps the low 32 bits as an unsigned value; for example, a read of -1 gives
		// 4294967295.
		m_nValue = cValue.longValue() & 0xFFFFFFFFL;
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// Only the low 4 bytes are written, so a value set above 0xFFFFFFFF loses its high bits.
		return( saveNumber( cOutStm, bNoType, m_nValue, 4 ) );
	}
}
