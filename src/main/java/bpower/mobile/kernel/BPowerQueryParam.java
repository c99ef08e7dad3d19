/*
 * A plain holder of public fields for one SQL query; the constructor sets only Exporter, so every
 * number starts at 0 and takes the defaults described below, and ErrMsg starts as null.
 */
package bpower.mobile.kernel;

import bpower.mobile.packet.PacketDatasetExport;

/**
 * A SQL query for the 台帐管理器. SQLType 0 selects rows into Exporter, others change data.
 * MaxRows 0 means BPowerSystemParameters.MaxQueryRows; PacketRows 0 asks for all rows in one
 * reply. ReleaseType 1 releases the server's query handle after the reply. Handle 0 opens a
 * new query.
 */
public class BPowerQueryParam
{
	public String SQL;
	public int SQLType;
	public int MaxRows;
	public int PacketRows;
	public int Offset;
	public int Handle;
	public int ReleaseType;
	public String ErrMsg;
	public PacketDatasetExport Exporter;

	public BPowerQueryParam(PacketDatasetExport cExporter)
	{
		Exporter = cExporter;
	}
}
