package bpower.mobile.rpc;

public interface BPowerOnDialerStateChanged
{
	void onDialerStateChanged();
}
