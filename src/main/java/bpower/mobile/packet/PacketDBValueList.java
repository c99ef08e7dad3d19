/*
 * List of field values with a case-insensitive lookup; null for a null name or no match, otherwise
 * the first match.
 */
package bpower.mobile.packet;

import java.util.ArrayList;

public class PacketDBValueList extends ArrayList<PacketDBFieldValue>
{
    private static final long serialVersionUID = -5676103782522038217L;

	public PacketDBFieldValue findFieldByName( String cFldName )
	{
		if ( cFldName == null )
		{
			return( null );
		}
		int nSize = size();
		for ( int n = 0; n < nSize; n++ )
		{
			PacketDBFieldValue cDef = get( n );
			// getFieldName gives the label when one is set, so a labelled field's raw name does
			// not match here, unlike in PacketDBDefineList.findDefByName.
			if ( cFldName.equalsIgnoreCase( cDef.getFieldName() ) )
			{
				return( cDef );
			}
		}
		return( null );
	}
}
