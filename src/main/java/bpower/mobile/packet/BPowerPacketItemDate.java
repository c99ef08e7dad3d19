/*
 * Date packet item that stores a TDateTime double; Delphi converts between that value and Java
 * milliseconds, and the double travels as its raw 64-bit pattern.
 */
package bpower.mobile.packet;

import bpower.common.delphi.Delphi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date item (type 7): a TDateTime in local time (days since 1899-12-30) as an IEEE double, low
 * byte first.
 */
public class BPowerPacketItemDate extends BPowerPacketItemBase
{
	private double m_dblValue;

	/** nDate is a Java time in milliseconds. */
	public BPowerPacketItemDate( String sName, long nDate )
	{
		// The time is converted once at construction, and the item keeps only the double.
		this( sName, Delphi.javaTimeToDelphiTime( nDate, true ) );
	}

	public BPowerPacketItemDate( String sName, double dtDateTime )
	{
		super( 7, sName, 8 );
		m_dblValue = dtDateTime;
	}

	public BPowerPacketItemDate( String sName )
	{
		super( 7, sName, 8 );
	}

	public String asString()
	{
		// A new formatter is made on each call, and it formats in the device's default time zone.
		return( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date( getJavaTime( true ) ) ) );
	}

	public void clear()
	{
		super.clear();
		m_dblValue = 0;
	}

	public double getValue()
	{
		return( m_dblValue );
	}

	/** Java milliseconds; bLocalTime reads the value as local time at the server's offset. */
	public long getJavaTime( boolean bLocalTime )
	{
		return( Delphi.delphiTimeToJavaTime( m_dblValue, bLocalTime ) );
	}

	public boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException
	{
		Long cValue = readNumber( cInStm, nSize );
		if ( cValue == null )
		{
			return( false );
		}
		// The bytes read are the bit pattern of the double, not a count of days.
		m_dblValue = Double.longBitsToDouble( cValue.longValue() );
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		return( saveNumber( cOutStm, bNoType, Double.doubleToLongBits( m_dblValue ), 8 ) );
	}
}
