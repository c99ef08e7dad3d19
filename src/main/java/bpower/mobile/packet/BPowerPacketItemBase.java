/*
 * Base of the typed packet items: it stores the type code, name and value size, and does the wire
 * encoding that all subclasses share. Subclasses hold the value, read it in loadFromStream through
 * readValue or readNumber, and write it in saveToStream through writeHeader or saveNumber. Names
 * are written separately by storeName as their own string item. getSize adds up the name, header
 * and value, so a packet can size itself before writing.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A named packet value. On the wire an item is a name (a type-0x0100 string item) followed by the
 * value: a header of the type as 2 bytes low first, a length code n of 0 to 4 and n bytes of value
 * size low first, then m_nSize value bytes.
 */
public abstract class BPowerPacketItemBase
{
	public static final int TYPE_NAME = 0x0100;

	/**
	 * This is the value's byte count as written into the header, and subclasses keep it in step
	 * with their value.
	 */
	protected int m_nSize;
	private final int m_eType;
	private final String m_sName;

	public BPowerPacketItemBase( int eType, String sName, int nSize )
	{
		m_eType = eType;
		m_sName = sName;
		m_nSize = nSize;
	}

	public String getName()
	{
		return( m_sName );
	}

	public void clear()
	{
	}

	public abstract String asString();

	/** Reads the value of nSize bytes that follows the header. */
	public abstract boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException;

	/** Writes the type header unless bNoType and returns its length; subclasses write the value. */
	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		// With bNoType only the value follows, so the reader must already know the type and size.
		return( bNoType ? 0 : writeHeader( m_eType, m_nSize, cOutStm ) );
	}

	/** The value size, with bWithHeader plus the stored name and the type header. */
	public int getSize( boolean bWithHeader )
	{
		// For example, the name "ab" (2 bytes) with a 4-byte value gives (3+1+2) + (3+1) + 4 = 14.
		return( bWithHeader ? getNameStoreSize( m_sName ) + getHeaderSize( m_nSize ) + m_nSize : m_nSize );
	}

	public int storeName( OutputStream cOutStm ) throws IOException
	{
		return( storeName( m_sName, cOutStm ) );
	}

	public static int storeName( String sName, OutputStream cOutStm ) throws IOException
	{
		byte[] yName = getStrStoreBytes( sName );
		// The return value is the header bytes plus the name bytes, which is the same count
		// getNameStoreSize computes.
		return( writeHeader( TYPE_NAME, yName.length, cOutStm ) + storeBytes( yName, cOutStm ) );
	}

	public static int getNameStoreSize( String sName )
	{
		int n = getStrStoreBytes( sName ).length;
		return( getHeaderSize( n ) + n );
	}

	/** The string in CommStrCharset; null gives no bytes. */
	public static byte[] getStrStoreBytes( String s )
	{
		if ( s == null )
		{
			return( new byte[ 0 ] );
		}
		try
		{
			return( s.getBytes( BPowerSystemParameters.CommStrCharset ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			// If CommStrCharset is not supported, the platform's default charset is used instead.
			return( s.getBytes() );
		}
	}

	/** Writes the string's bytes without a header and returns their count. */
	public static int storeStr( String s, OutputStream cOutStm ) throws IOException
	{
		return( storeBytes( getStrStoreBytes( s ), cOutStm ) );
	}

	private static int storeBytes( byte[] yBuf, OutputStream cOutStm ) throws IOException
	{
		cOutStm.write( yBuf );
		return( yBuf.length );
	}

	/** Number of size bytes needed: 0 for an empty value, else 1 to 4. */
	private static int getLenCode( int nSize )
	{
		int n = 0;
		// The loop counts bytes up to the highest non-zero one: 0 gives 0, 255 gives 1, 256 gives
		// 2, and 0x01000000 gives 4; a negative size also gives 4.
		while ( n < 4 && ( nSize >>> ( n * 8 ) ) != 0 )
		{
			n++;
		}
		return( n );
	}

	static int getHeaderSize( int nSize )
	{
		// The header is two type bytes plus one length-code byte, followed by the size bytes.
		return( 3 + getLenCode( nSize ) );
	}

	static int writeHeader( int eType, int nSize, OutputStream cOutStm ) throws IOException
	{
		int nCode = getLenCode( nSize );
		cOutStm.write( eType & 0xFF );
		cOutStm.write( ( eType >> 8 ) & 0xFF );
		cOutStm.write( nCode );
		// Only the first nCode bytes of the size are written, which per the header layout are its
		// low bytes.
		cOutStm.write( ByteOrder.getBytes( nSize, false ), 0, nCode );
		return( 3 + nCode );
	}

	/** Reads exactly nSize bytes; null on a negative size or an early end of stream. */
	static byte[] readValue( InputStream cInStm, int nSize ) throws IOException
	{
		if ( nSize < 0 )
		{
			return( null );
		}
		byte[] yBuf = new byte[ nSize ];
		int nDone = 0;
		while ( nDone < nSize )
		{
			// read may return fewer bytes than asked, so the loop runs until the buffer is full; a
			// non-positive count before then means a truncated stream.
			int n = cInStm.read( yBuf, nDone, nSize - nDone );
			if ( n <= 0 )
			{
				return( null );
			}
			nDone += n;
		}
		return( yBuf );
	}

	/** Reads nSize bytes as a little-endian number; null when they cannot be read. */
	static Long readNumber( InputStream cInStm, int nSize ) throws IOException
	{
		byte[] yBuf = readValue( cInStm, nSize );
		// A short stream and a negative size both give null, which subclasses turn into a failed
		// load.
		return( yBuf != null ? Long.valueOf( ByteOrder.getLong( yBuf, 0, yBuf.length, true ) ) : null );
	}

	/** Writes the header unless bNoType, then the low nBytes of nValue, low first. */
	int saveNumber( OutputStream cOutStm, boolean bNoType, long nValue, int nBytes ) throws IOException
	{
		// Every subclass here passes nBytes equal to its m_nSize, so the size in the header
		// matches the bytes that follow.
		int nTypeLen = bNoType ? 0 : writeHeader( m_eType, m_nSize, cOutStm );
		cOutStm.write( ByteOrder.getBytes( nValue, false ), 0, nBytes );
		return( nTypeLen + nBytes );
	}
}
