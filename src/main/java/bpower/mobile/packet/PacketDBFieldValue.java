/*
 * Wraps one field's raw value as a slice (buffer, offset, length) of a byte array together with
 * its definition, and decodes the slice on demand. It can yield integers, floats, strings, blobs
 * or date/time text. The type is copied from the definition once, at construction. The numeric
 * readers index the buffer directly, so they rely on the caller checking isNull; asString checks
 * for an empty slice itself.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PacketDBFieldValue
{
	/**
	 * Static formats that asDateTimeStr uses when no format is given; they are shared by all
	 * instances.
	 */
	public static String SQLDateTimeFmt = "yyyy-MM-dd HH:mm:ss";
	public static String SQLDateFmt = "yyyy-MM-dd";
	public static boolean IsLocalDate = true;
	public static boolean QuotedDate = true;

	protected PacketDBFieldDefine m_cDef;
	protected int m_nFldType;
	protected byte[] m_yValue;
	protected int m_nOfs; 
	protected int m_nLen;
	protected boolean m_bIsNull;
	
	public PacketDBFieldValue(
		PacketDBFieldDefine cDef, byte[] yValue, int nOfs, int nLen )
	{
		m_cDef = cDef;
		// cDef is dereferenced here, so it must not be null.
		m_nFldType = m_cDef.getFldType();
		m_yValue = yValue;
		m_nOfs = nOfs; 
		m_nLen = nLen;
		// A zero-length slice counts as null, so an empty value and a missing one look the same.
		m_bIsNull = m_yValue == null || nLen <= 0;
	}
	
	public void clear()
	{
		m_cDef = null;
		m_nFldType = 0;
		// After clear() the value reports not-null although its buffer is gone.
		m_bIsNull = false;
		m_yValue = null;
		m_nOfs = 0; 
		m_nLen = 0;
	}
	
	public String getFieldName()
	{
		return( m_cDef != null ? m_cDef.getFldLableOrName() : "" );
	}

	public int getType()
	{
		return( m_nFldType );
	}
	public PacketDBFieldDefine getDefine()
	{
		return( m_cDef );
	}
	public byte[] getBuffer()
	{
		return( m_yValue );
	}
	public int getOfs()
	{
		return( m_nOfs );
	}
	public int getLen()
	{
		return( m_nLen );
	}
	public boolean isNull()
	{
		return( m_bIsNull );
	}
	
	public boolean isBinary()
	{
		return( PacketDBFieldDefine.DBFLD_BLOB == m_nFldType );
	}
	
	public void asBLOB( OutputStream cOut ) throws IOException
	{
		cOut.write( m_yValue, m_nOfs, m_nLen );
	}

	public boolean asBoolean()
	{
		return( m_yValue[ m_nOfs ] != 0 );
	}

	public byte asByte()
	{
		return( m_yValue[ m_nOfs ] );
	}

	public short asUByte()
	{
		// Adds 256 to negative bytes, so byte 0xF0 (-16) becomes 240.
		short Result = (short)( m_yValue[ m_nOfs ] );
		if ( Result < 0 )
		{
			Result += 256;
		}
		return( Result );
	}
	
	public short asShort()
	{
		// Each integer reader caps the byte count at its width (2, 2, 4, 4 or 8) and passes a
		// shorter slice through with its own length.
		return( ByteOrder.getShort( m_yValue, m_nOfs, m_nLen <= 2 ? m_nLen : 2, true ) );
	}
	
	public int asUShort()
	{
		return( ByteOrder.getInt( m_yValue, m_nOfs, m_nLen <= 2 ? m_nLen : 2, true ) );
	}

	public int asInt()
	{
		return( ByteOrder.getInt( m_yValue, m_nOfs, m_nLen <= 4 ? m_nLen : 4, true ) );
	}
	
	public long asUInt()
	{
		return( ByteOrder.getLong( m_yValue, m_nOfs, m_nLen <= 4 ? m_nLen : 4, true ) );
	}
	
	public long asLong()
	{
		return( ByteOrder.getLong( m_yValue, m_nOfs, m_nLen <= 8 ? m_nLen : 8, true ) );
	}
	
	public String asString()
	{
		String s = "";
		if ( m_yValue == null || m_nLen <= 0 )
		{
			return( s );
		}
		try
		{
			int nLen = m_nLen;
			// Drops one trailing NUL, so the 3 bytes "AB\0" become "AB".
			if ( m_yValue[ m_nOfs + nLen - 1 ] == '\0' )
			{
				nLen--;
			}
			s = new String( m_yValue, m_nOfs, nLen, BPowerSystemParameters.CommStrCharset );
		} catch ( UnsupportedEncodingException e )
		{
		}
		// An unsupported charset yields "".
		return( s );
	}
	
	public String asWideString()
	{
		if ( m_nLen <= 0 )
		{
			return( "" );
		}
		int nLen = m_nLen;
		// An odd length drops the last byte, so 5 bytes give 2 characters.
		if ( ( nLen & 1 ) != 0 )
		{
			nLen--;
		}
		StringBuffer cSB = new StringBuffer( nLen >> 1 );
		for ( int i = m_nOfs, n = i + nLen; i < n; i++ )
		{
			int b1 = m_yValue[ i ];
			if ( b1 < 0 )
			{
				b1 += 256;
			}
			i++;
			int b2 = m_yValue[ i ];
			if ( b2 < 0 )
			{
				b2 += 256;
			}
			// The first byte is the low half and the second the high half, so 0x41 0x00 gives 'A'.
			char c = (char)( b1 + ( b2 << 8 ) );
			cSB.append( c );
		}
		return( cSB.toString() );
	}

	public float asFloat()
	{
		int ch1 = m_yValue[ m_nOfs ] & 255;
		int ch2 = m_yValue[ m_nOfs + 1 ] & 255;
		int ch3 = m_yValue[ m_nOfs + 2 ] & 255;
		// The top byte stays signed, which is harmless because shifting by 24 discards the
		// extension bits; bytes are taken least significant first.
		int ch4 = m_yValue[ m_nOfs + 3 ];
	    int n = ( ch4 << 24 ) + ( ch3 << 16 ) + ( ch2 << 8 ) + ( ch1 << 0 );
		return Float.intBitsToFloat( n );
	}
	
	public double asDouble()
	{
		int nOfs = m_nOfs; 
		// Assembles eight bytes, least significant first, and only the top byte keeps its sign.
		long nLong = 
			( ( (long)m_yValue[ nOfs + 7 ] ) << 56 ) +
		    ( ( (long)( m_yValue[ nOfs + 6 ] & 255 ) ) << 48 ) +
		    ( ( (long)( m_yValue[ nOfs + 5 ] & 255 ) ) << 40 ) +
		    ( ( (long)( m_yValue[ nOfs + 4 ] & 255 ) ) << 32 ) +
		    ( ( (long)( m_yValue[ nOfs + 3 ] & 255 ) ) << 24 ) +
		    ( ( ( m_yValue[ nOfs + 2 ] & 255 ) ) << 16 ) +
		    ( ( ( m_yValue[ nOfs + 1 ] & 255 ) ) <<  8 ) +
		    ( ( ( m_yValue[ nOfs ] & 255 ) ) <<  0 );
		return Double.longBitsToDouble( nLong );
	}
	
	// Converts the stored millisecond value into a Delphi TDateTime (days since 1899-12-30)
	public double asDateTime()
	{
		double dblValue = asDouble();
		// Treats the double as milliseconds: whole days by flooring, then the leftover
		// milliseconds of that day.
		int nDate = (int)Math.floor( dblValue / 8.64E07 );
		int nTime = (int)Math.round( 
				dblValue - 86400000L * nDate );
		double dblTime = (double)nTime / 8.64E07;
		// Rebases the day count. A value of 693594 days plus 43200000 ms gives delta 0 and time
		// 0.5, so the result is 0.5.
		int delta = nDate - 693594;
		dblValue = delta;
		if ( dblValue >= 0 )
		{
			return( Math.floor( dblValue ) + Math.abs( Delphi.Frac( dblTime ) ) );		
		}
		else
		{
			// A negative day subtracts the time part, so delta -1 with time 0.25 returns -1.25.
			return( Math.floor( dblValue ) - Math.abs( Delphi.Frac( dblTime ) ) );
		}
	}
	
	public String asDateTimeStr( String sFormat, boolean bLocalTime )
	{
		double dblValue = asDateTime();
		if ( sFormat == null || sFormat.length() <= 0 )
		{
			// With no format, a date-only value uses SQLDateFmt, a value with a time uses
			// SQLDateTimeFmt, and a date-only value below 1e-12 (zero or negative) gives "".
			if ( Delphi.DateTimeHasNoTime( dblValue ) )
			{
				if ( dblValue < 1e-12 )
				{
					return( "" );
				}
				sFormat = SQLDateFmt;
			}
			else
			{
				sFormat = SQLDateTimeFmt;
			}
		}
		// A new SimpleDateFormat is built on each call, so no formatter state is shared.
		SimpleDateFormat s = new SimpleDateFormat( sFormat );
		Date cDate = new Date( Delphi.delphiTimeToJavaTime( dblValue, bLocalTime ) ); 
		return( s.format( cDate ) );
	}
}
