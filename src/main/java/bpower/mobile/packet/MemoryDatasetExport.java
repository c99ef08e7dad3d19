/*
 * Forwards each dataset-export hook to an optional MemoryDatasetWalk. With no walker, every hook
 * returns true.
 */
package bpower.mobile.packet;

public class MemoryDatasetExport extends PacketDatasetExport
{
	private MemoryDatasetWalk m_iWalk;
	
	public MemoryDatasetExport( BPowerPacket cPkt, MemoryDatasetWalk iDSWalk )
	{
		super( cPkt );
		m_iWalk = iDSWalk;
	}
	
	protected boolean beforeWalkStream()
	{
		return( m_iWalk != null ? m_iWalk.beforeWalkStream( this ) : true );
	}
	
	protected boolean afterWalkStream()
	{
		return( m_iWalk != null ? m_iWalk.afterWalkStream( this ) : true );
	}
	
	protected boolean onMetaFinish()
	{
		return( m_iWalk != null ? m_iWalk.onMetaFinish( this ) : true );
	}

	protected boolean onRowFinish()
	{
		// A row with no collected values in m_cValList returns true without calling the walker, so
		// the walker sees only non-empty rows.
		return( m_cValList.size() > 0 && m_iWalk != null ? m_iWalk.onRowFinish( this ) : true );
	}
}
