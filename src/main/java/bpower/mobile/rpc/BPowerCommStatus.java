package bpower.mobile.rpc;

/**
 * Snapshot of the link, filled by BPowerRPC.getStatus. BusyFlags: 1 connecting, 2 disconnecting.
 */
public class BPowerCommStatus
{
	public long ByteReceived;
	public long ByteSent;
	public long LastAction;
	public int Connected;
	public String ConnecteHost;
	public int ConnectePort;
	public String ConnectedHost;
	public int ConnectedPort;
	public String ConnectionName;
	public int IdleCount;
	public int QuitFlag;
	public int CurrentRID;
	public int RequestCount;
	public int WaitCount;
	public int BusyFlags;
}
