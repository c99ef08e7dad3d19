/*
 * Callbacks that MemoryDatasetExport invokes before and after walking the stream, when metadata is
 * finished, and after each non-empty row; each returns a boolean.
 */
package bpower.mobile.packet;

public interface MemoryDatasetWalk
{
	public boolean beforeWalkStream( PacketDatasetExport cExport );
	public boolean afterWalkStream( PacketDatasetExport cExport );

	public boolean onMetaFinish( PacketDatasetExport cExport );
	public boolean onRowFinish( PacketDatasetExport cExport );

}
