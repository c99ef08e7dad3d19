/*
 * Packet item for a double, sent as the 8 bytes of its IEEE bit pattern rather than as text.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IEEE double item (type 5), low byte first.
 */
public class BPowerPacketItemDouble extends BPowerPacketItemBase
{
	private double m_nValue;

	public BPowerPacketItemDouble( String sName, double nValue )
	{
		super( 5, sName, 8 );
		setValue( nValue );
	}

	public BPowerPacketItemDouble( String sName )
	{
		super( 5, sName, 8 );
	}

	public String asString()
	{
		return( Double.toString( m_nValue ) );
	}

	public void clear()
	{
		super.clear();
		m_nValue = 0;
	}

	public double getValue()
	{
		return( m_nValue );
	}

	public void setValue( double nValue )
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
		// The bytes read are taken as the double's bit pattern, and no numeric conversion happens.
		m_nValue = Double.longBitsToDouble( cValue.longValue() );
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// doubleToLongBits folds every NaN into one pattern, so NaN payloads are not kept.
		return( saveNumber( cOutStm, bNoType, Double.doubleToLongBits( m_nValue ), 8 ) );
	}
}
