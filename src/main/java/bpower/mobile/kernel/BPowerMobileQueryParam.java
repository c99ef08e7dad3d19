/*
 * A plain holder of public fields; the call target defaults to the kernel's mobile-data object and
 * query function, and QueryID and StreamCount start at 0 as boxed Integers.
 */
package bpower.mobile.kernel;

import bpower.mobile.packet.PacketDatasetExport;

/**
 * A query of the 移动数据提供者: the request (object, function, Params text, QueryID) and the
 * reply (Title, ClientParam, StreamCount datasets into Exporter1 and Exporter2).
 */
public class BPowerMobileQueryParam
{
	public String CallObject = BPowerKernel.OBJ_MOBILE_DATA;
	public String CallFunction = BPowerKernel.FUNC_MOBILE_QUERY;
	public String Params;
	public Integer QueryID = 0;
	public Integer StreamCount = 0;
	public String Title;
	public String ClientParam;
	public PacketDatasetExport Exporter1;
	public PacketDatasetExport Exporter2;
}
