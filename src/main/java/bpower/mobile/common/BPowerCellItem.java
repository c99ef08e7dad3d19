package bpower.mobile.common;

/**
 * 定位基站信息
 * 
 */
public class BPowerCellItem
{
	/**
	 * CellType 0-GSM, others, CDMA etc.. NetType 0-unkown, 1-2G, 2-3G, 3-4G
	 */
	public int Mcc, Mnc, Lac, Cid, CellType, NetType;
	/* 3G CDMA --BID:0~65535 */
	public String WifiSSID, WifiMAC;
	/**
	 * All fields start at 0 or null; nothing here checks their ranges.
	 */
	public double Longitude;
	public double Latitude;
	public long UpdateTick;
};
