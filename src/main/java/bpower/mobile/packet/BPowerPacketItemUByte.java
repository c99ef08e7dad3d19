/*
 * Holds an unsigned byte packet item with type 17 and fixed size 1. One byte is read as 0..255,
 * and the low 8 bits of the value are written after the base item.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemUByte extends BPowerPacketItemIntBase
{
	private int m_nValue;

	public BPowerPacketItemUByte( String sName, short nValue )
	{
		super( 17, sName, 1 );
		setValue( nValue );
	}
	public BPowerPacketItemUByte( String sName )
	{
		super( 17, sName, 1 );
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
		// read() gives 0..255 or -1 at end of stream, so a stored value is never negative; nSize
		// is ignored.
		int n = cInStm.read();
		if ( n < 0 )
		{
			return( false );
		}
		m_nValue = n;
		return( true );
	}
	
	public int saveToStream( OutputStream cOutStm, boolean bNoType ) throws IOException
	{
		int nTypeLen = super.saveToStream( cOutStm, bNoType );
		// write(int) emits only the low 8 bits, so 300 goes out as 44.
		cOutStm.write( m_nValue );
		
		// m_nSize is 1, fixed by the constructor.
		return( nTypeLen + m_nSize );
	}
	
}
