package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 64-bit signed item (type 20), low byte first.
 */
public class BPowerPacketItemLong extends BPowerPacketItemBase
{
	private long m_nValue;

	public BPowerPacketItemLong( String sName, long nValue )
	{
		super( 20, sName, 8 );
		setValue( nValue );
	}

	public BPowerPacketItemLong( String sName )
	{
		super( 20, sName, 8 );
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
		m_nValue = cValue.longValue();
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		return( saveNumber( cOutStm, bNoType, m_nValue, 8 ) );
	}
}
