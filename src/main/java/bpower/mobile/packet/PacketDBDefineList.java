/*
 * List of field definitions with linear lookups by field number or by name; the first match wins,
 * and null means no match.
 */
package bpower.mobile.packet;

import java.util.ArrayList;

public class PacketDBDefineList extends ArrayList<PacketDBFieldDefine>
{
    private static final long serialVersionUID = 1086144260926979287L;
    
    public PacketDBFieldDefine findDefByNum( int nFldNum )
	{
		int nSize = size();
		for ( int n = 0; n < nSize; n++ )
		{
			PacketDBFieldDefine cDef = get( n );
			if ( cDef.getFldNum() == nFldNum )
			{
				return( cDef );
			}
		}
		return( null );
	}

	public PacketDBFieldDefine findDefByName( String cFldName )
	{
		if ( cFldName == null )
		{
			return( null );
		}
		int nSize = size();
		for ( int n = 0; n < nSize; n++ )
		{
			PacketDBFieldDefine cDef = get( n );
			// The match ignores case and also accepts the label, so a name that equals an earlier
			// field's label returns that earlier field.
			if ( cFldName.equalsIgnoreCase( cDef.getFldName() )
				|| cFldName.equalsIgnoreCase( cDef.getFldLabel() ) )
			{
				return( cDef );
			}
		}
		return( null );
	}
}
