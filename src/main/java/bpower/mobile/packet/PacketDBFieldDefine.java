/*
 * Describes one dataset column built from a fixed-layout header array plus separately supplied
 * name and label bytes. The constructor decodes name and label in the communication charset and
 * reads the required flag, field number, size and original type code from the header. It then
 * picks a DBFLD_ type: the blob flag, then the text flag, then the yFieldTypeMap entry for the
 * original code, else DBFLD_ILLEGAL. Setters let callers override any of these afterwards.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.UnsupportedEncodingException;

public class PacketDBFieldDefine
{
	/**
	 * DBFLD_TEXT and DBFLD_LPWSTR share the value 31, so a type of 31 cannot tell them apart.
	 */
	public static final int DBFLD_EMPTY		= 0;	
	public static final int DBFLD_NULL		= 1;	
	public static final int DBFLD_SHORT		= 2;    
	public static final int DBFLD_INT32		= 3;    
	public static final int DBFLD_FLOAT		= 4;     
	public static final int DBFLD_DOUBLE	= 5;     
	public static final int DBFLD_CY		= 6;    
	public static final int DBFLD_DATE		= 7;  
	public static final int DBFLD_BSTR		= 8;    
	public static final int DBFLD_IDISPATCH = 9;
	public static final int DBFLD_ERROR		= 10; 
	public static final int DBFLD_BOOL		= 11;  
	public static final int DBFLD_VAR		= 12;  
	public static final int DBFLD_IUNKNOWN	= 13;  
	public static final int DBFLD_BYTE		= 16;  
	public static final int DBFLD_UBYTE		= 17;   
	public static final int DBFLD_USHORT	= 18;   
	public static final int DBFLD_DWORD		= 19;   
	public static final int DBFLD_INT64		= 20;   
	public static final int DBFLD_INT		= 22; 
	public static final int DBFLD_UINT		= 23;  
	public static final int DBFLD_UINT64	= 21;   
	public static final int DBFLD_BCD		= 123;  
	public static final int DBFLD_BLOB		= 65;   
	public static final int DBFLD_TEXT		= 31;    
    public static final int DBFLD_ILLEGAL	= 65535;    
    
	public static final int DBFLD_LPSTR	 	= 30;
	public static final int DBFLD_LPWSTR 	= 31;

	
	/**
	 * Bit flags tested in header byte 0.
	 */
	static final byte FLD_FLAG_ISBLOB		= 1;
	static final byte FLD_FLAG_ISTEXT		= 2;
	
	// Maps the original field type code from the packet header to a DBFLD_ type
	static final int [] yFieldTypeMap = new int[]
	{
		DBFLD_ILLEGAL,
		DBFLD_TEXT,
		DBFLD_SHORT,
		DBFLD_INT,
		DBFLD_USHORT,
		DBFLD_BOOL,
		DBFLD_DOUBLE,
		DBFLD_CY,
		DBFLD_BCD,
		DBFLD_DATE,
		DBFLD_DATE,
		DBFLD_DATE,
		DBFLD_BLOB,
		DBFLD_BLOB,
		DBFLD_INT,
		DBFLD_BLOB,
		DBFLD_TEXT,
		DBFLD_BLOB,
		DBFLD_TEXT,
		DBFLD_BLOB,
		DBFLD_BLOB,
		DBFLD_BLOB,
		DBFLD_ILLEGAL,
		DBFLD_TEXT,
		DBFLD_TEXT,
		DBFLD_INT64,
		DBFLD_ILLEGAL,
		DBFLD_BLOB,
		DBFLD_ILLEGAL,
		DBFLD_ILLEGAL,
		DBFLD_BLOB,
		DBFLD_BLOB,
		DBFLD_VAR,
		DBFLD_IUNKNOWN,
		DBFLD_IDISPATCH,
		DBFLD_BLOB,
		DBFLD_BLOB,
		DBFLD_BCD
	};
	
	/**
	 * Name and label are "" rather than null after construction, and null only after clear().
	 */
	protected String m_sFldName; 
	protected String m_sFldLabel;
	protected boolean 	m_bRequired;
	protected int		m_nFldType;
	protected int		m_nFldNum;
	protected int 		m_nFldSize;
	/**
	 * Raw type code from the header before mapping, kept for getOrgFldType.
	 */
	protected int		m_nOrgType;
	
    /**
     * The header is read at offsets 0, 1, 2, 11 and 13, the last spanning four bytes, so yHead
     * needs at least 17 bytes.
     */
    public PacketDBFieldDefine( byte[] yHead, 
    		byte[] yFldName, int nNameOfs, int nNameLen, 
    		byte[] yLabel, int nLblOfs, int nLblLen )
    {
    	try
    	{
    		if ( yFldName != null && nNameLen > 0 )
    		{
    			m_sFldName = new String( yFldName, nNameOfs, nNameLen, BPowerSystemParameters.CommStrCharset );
    		}
    		else
    		{
    			m_sFldName = "";
    		}
    		if ( yLabel != null && nLblLen > 0 )
    		{
    			m_sFldLabel = new String( yLabel, nLblOfs, nLblLen, BPowerSystemParameters.CommStrCharset );
    		}
    		else
    		{
    			m_sFldLabel = "";
    		}
    	}
    	catch ( UnsupportedEncodingException e )
    	{
    		// An unsupported charset empties both name and label, even if the name was already
    		// decoded.
    		m_sFldName = "";
    		m_sFldLabel = "";
    	}
    	m_bRequired = ( yHead[ 1 ] != 0 );
    	m_nFldNum = ByteOrder.getShort( yHead, 2, 2, true );
    	m_nFldSize = ByteOrder.getInt( yHead, 13, 4, true );
    	m_nFldType = DBFLD_ILLEGAL;
    	byte bFlags = yHead[ 0 ];
    	m_nOrgType = ByteOrder.getShort( yHead, 11, 2, true );
    	
    	// The flags are checked before the type map, and blob wins over text: flags 3 give
    	// DBFLD_BLOB.
    	if ( ( bFlags & FLD_FLAG_ISBLOB ) != 0 )
    	{
    		m_nFldType = DBFLD_BLOB;
    	} 
    	else if ( ( bFlags & FLD_FLAG_ISTEXT ) != 0 )
    	{
    		m_nFldType = DBFLD_TEXT;
    	}
    	else if ( ( m_nOrgType >= 0 ) && ( m_nOrgType < yFieldTypeMap.length ) )
    	{
    		// The map has 38 entries. For example, code 2 gives DBFLD_SHORT and code 12 gives
    		// DBFLD_BLOB; a negative code or a code of 38 or more stays DBFLD_ILLEGAL.
    		m_nFldType = yFieldTypeMap[ m_nOrgType ];
    	}
    }
    /**
     * Type resets to 0 (DBFLD_EMPTY), not DBFLD_ILLEGAL, and name and label become null.
     */
    public void clear()
    {
		m_sFldName = null;
		m_sFldLabel = null;
		m_nFldType = 0;
		m_nOrgType = 0;
		m_nFldNum = 0;
		m_nFldSize = 0;
		m_bRequired = false;
    }

	/**
	 * Only DBFLD_BLOB counts as binary; DBFLD_TEXT does not.
	 */
	public boolean isBinary()
	{
		return( DBFLD_BLOB == m_nFldType );
	}
	public String getFldName()
	{
		return( m_sFldName );
	}
	public void setFldName( String sFldName )
	{
		m_sFldName = sFldName;
	}
	
	public String getFldLabel()
	{
		return( m_sFldLabel );
	}
	
	public void setFldLabel( String sFldLabel )
	{
		m_sFldLabel = sFldLabel;
	}
	
	/**
	 * The label is preferred when non-empty; since the constructor stores "" for a missing label,
	 * the name is returned then.
	 */
	public String getFldLableOrName()
	{
		return( Delphi.Length( m_sFldLabel ) > 0 ? m_sFldLabel : m_sFldName ); 
	}
	
	public int getFldType()
	{
		return( m_nFldType );
	}

	public void setFldType( int nFldType )
	{
		m_nFldType = nFldType;
	}

	public int getOrgFldType()
	{
		return( m_nOrgType );
	}

	public int getFldNum()
	{
		return( m_nFldNum );
	}
	public void setFldNum( int nFldNum )
	{
		m_nFldNum = nFldNum;
	}
	public int getFldSize()
	{
		return( m_nFldSize );
	}
	public void setFldSize( int nFldSize )
	{
		m_nFldSize = nFldSize;
	}

	public boolean isRequired()
	{
		return( m_bRequired );
	}
	
	public void setRequired( boolean bRequired )
	{
		m_bRequired = bRequired;
	}
}
