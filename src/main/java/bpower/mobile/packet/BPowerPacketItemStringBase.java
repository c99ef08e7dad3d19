/*
 * Holds a string packet item whose size is the byte length of the value in the communication
 * charset. setValue keeps the inherited m_nSize in step with each new value. loadFromStream reads
 * exactly the requested number of bytes, decodes them and stores them through setValue.
 * saveToStream writes the base item first and then the string through storeStr.
 */
package bpower.mobile.packet;

import bpower.mobile.common.BPowerSystemParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class BPowerPacketItemStringBase extends BPowerPacketItemBase
{
	private String m_sValue;
	
	public BPowerPacketItemStringBase( int eType, String sName )
	{
		// Size starts at 0 because no value exists yet; setValue recomputes it.
		super( eType, sName, 0 );
	}
	
	public String asString()
	{
		return( m_sValue );
	}
	public void clear()
	{
		super.clear();
		m_sValue = null;
	}
	public String getValue()
	{
		return( m_sValue );
	}
	public void setValue( String sValue )
	{
		m_sValue = sValue;
		byte[] baBuf;
		if ( m_sValue == null )
		{
			// A null value has size 0.
			m_nSize = 0;
		}
		else
		{
			try
			{
				baBuf = m_sValue.getBytes( BPowerSystemParameters.CommStrCharset );
			}		
			catch ( UnsupportedEncodingException e )
			{
				// If CommStrCharset is not supported, the size falls back to the platform default
				// encoding.
				baBuf = m_sValue.getBytes();
			}
			m_nSize = baBuf.length;
		}
	}
	
	public boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException
	{
		byte[] baBuf = readBytes( cInStm, nSize );
		if ( baBuf == null )
		{
			return( false );
		}
		// Unlike in setValue, an unsupported charset is not caught here:
		// UnsupportedEncodingException is an IOException and reaches the caller.
		String sValue = new String( baBuf, BPowerSystemParameters.CommStrCharset );
		setValue( sValue );
		return( true );
	}
	
	/**
	 * Reads exactly nSize bytes in chunks of at most 8192 bytes. For nSize 20000 it reads 8192,
	 * 8192 and 3616. It returns null for a negative size or if the stream ends early, and an empty
	 * array for 0.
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
		// The result is the length written by the base plus the count from storeStr.
		return( nTypeLen + storeStr( m_sValue, cOutStm ) );
	}
	
}
