/*
 * Packet item holding its own byte array, whose size always equals the array length. A value comes
 * in as a copied slice of a caller's array or as a stream read of exact length. It goes out raw
 * through getValue and saveToStream, or parsed as a dataset through getAsDataset.
 */
package bpower.mobile.packet;

import bpower.common.InputOutputMemoryStream;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Binary item (type 819): raw bytes, such as a file or a dataset stream.
 */
public class BPowerPacketItemBinary extends BPowerPacketItemBase
{
	/**
	 * The array is never null: it starts empty, and clear resets it to an empty array.
	 */
	private byte[] m_yValue = new byte[ 0 ];

	public BPowerPacketItemBinary( String sName )
	{
		super( 819, sName, 0 );
	}

	public BPowerPacketItemBinary( String sName, byte[] yData )
	{
		this( sName, yData, 0, yData != null ? yData.length : 0 );
	}

	public BPowerPacketItemBinary( String sName, byte[] yData, int nOfs, int nLen )
	{
		this( sName );
		// A null array or a non-positive length leaves the item empty, and nOfs and nLen must lie
		// inside yData or arraycopy throws.
		if ( yData != null && nLen > 0 )
		{
			m_yValue = new byte[ nLen ];
			// The slice is copied, so later changes to yData do not alter the item.
			System.arraycopy( yData, nOfs, m_yValue, 0, nLen );
			m_nSize = nLen;
		}
	}

	/** Takes nSize bytes from cInStm. */
	public BPowerPacketItemBinary( String sName, InputStream cInStm, int nSize ) throws IOException
	{
		this( sName );
		// A short stream becomes an exception here rather than a half-filled item.
		if ( !loadFromStream( cInStm, nSize ) )
		{
			throw new IOException( "Can not read " + nSize + " bytes for " + sName );
		}
	}

	/** The bytes decoded in CommStrCharset. */
	public String asString()
	{
		try
		{
			return( new String( m_yValue, BPowerSystemParameters.CommStrCharset ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			return( new String( m_yValue ) );
		}
	}

	public void clear()
	{
		super.clear();
		m_yValue = new byte[ 0 ];
		m_nSize = 0;
	}

	/** Writes the bytes to cOutStm and returns their count. */
	public int getValue( OutputStream cOutStm ) throws IOException
	{
		cOutStm.write( m_yValue, 0, m_nSize );
		return( m_nSize );
	}

	/** Walks the bytes as a dataset stream through cExport; returns its row count or error code. */
	public int getAsDataset( PacketDatasetExport cExport, boolean bClear )
	{
		// The memory stream over the array is read from offset 0.
		InputOutputMemoryStream cMS = new InputOutputMemoryStream( m_yValue, 0 );
		return( cExport.walkStream( cMS.getInputStream(), bClear ) );
	}

	public boolean loadFromStream( InputStream cInStm, int nSize ) throws IOException
	{
		byte[] yBuf = readValue( cInStm, nSize );
		if ( yBuf == null )
		{
			return( false );
		}
		m_yValue = yBuf;
		m_nSize = yBuf.length;
		return( true );
	}

	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		int nTypeLen = super.saveToStream( cOutStm, bNoType );
		// The raw bytes follow the header with no terminator, and the size in the header is how a
		// reader finds their end.
		cOutStm.write( m_yValue, 0, m_nSize );
		return( nTypeLen + m_nSize );
	}
}
