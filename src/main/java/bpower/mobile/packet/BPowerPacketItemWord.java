/*
 * Holds a 16-bit word packet item with type 18 and size 2. loadFromStream reads the requested byte
 * count and decodes it with ByteOrder.getInt. saveToStream writes the value, cut to a short,
 * through ByteOrder.getBytes after the base item.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemWord extends BPowerPacketItemIntBase
{
	private int m_nValue;

	public BPowerPacketItemWord( String sName, int nValue )
	{
		super( 18, sName, 2 );
		setValue( nValue );
	}
	
	public BPowerPacketItemWord( String sName )
	{
		super( 18, sName, 2 );
	}

	public int getIntValue()
	{
		return( getValue() );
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
		byte[] baBuf = readBytes( cInStm, nSize );
		if ( baBuf == null )
		{
			return( false );
		}
		// The decoded width follows the nSize bytes actually read, not the fixed size of 2.
		m_nValue = ByteOrder.getInt( baBuf, true );
		return( true );
	}
	
	/**
	 * Reads nSize bytes in the same chunked loop as the string base: null for a negative size or
	 * an early end of stream, and an empty array for 0.
	 */
	private static byte[] readBytes( InputStream cInStm, int nSize ) throws IOException
	{
		if ( nSize < 0 )
		{
			return( null );
		}
		byte[] baChunk = new byte[ Math.min( nSize, 8192 ) ];
		ByteArrayOutputStream cBuf = new ByteArrayOutputStream( baChunk.length );
		int nLeft = nSize;
		while ( nLeft > 0 )
		{
			int nRead = cInStm.read( baChunk, 0, Math.min( nLeft, baChunk.length ) );
			if ( nRead <= 0 )
			{
				return( null );
			}
			cBuf.write( baChunk, 0, nRead );
			nLeft -= nRead;
		}
		return( cBuf.toByteArray() );
	}
	
	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		int nTypeLen = super.saveToStream( cOutStm, bNoType );
		// The cast keeps only the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
		byte[] buf = ByteOrder.getBytes( (short)m_nValue, false );
		cOutStm.write( buf );
		// Reports m_nSize (2) as the payload length, not buf.length.
		return( nTypeLen + m_nSize );
	}
}
