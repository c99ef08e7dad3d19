package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 16-bit signed item (type 2), low byte first.
 */
public class BPowerPacketItemShort extends BPowerPacketItemIntBase
{
	private short m_nValue;

	public BPowerPacketItemShort( String sName, short nValue )
	{
		super( 2, sName, 2 );
		setValue( nValue );
	}

	public BPowerPacketItemShort( String sName )
	{
		super( 2, sName, 2 );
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

	public short getValue()
	{
		return( m_nValue );
	}

	public void setValue( short nValue )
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
		m_nValue = cValue.shortValue();
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		return( saveNumber( cOutStm, bNoType, m_nValue, 2 ) );
	}
}
