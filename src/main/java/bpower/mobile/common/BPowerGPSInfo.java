/*
 * Mutable record of a GPS fix and of the receiver's state, with public fields set by the caller.
 * Contains is a bitmask of the GPS_CONTAIN_ flags saying which measured values are present.
 */
package bpower.mobile.common;

public class BPowerGPSInfo {
	//Bit
	public static final int GPS_CONTAIN_LOCATION	= 0x01;
	public static final int GPS_CONTAIN_SPEED		= 0x02;
	public static final int GPS_CONTAIN_ALTITUDE	= 0x04;
	
	public static final int GPS_STATUS_POWER_ON		= -1;
	public static final int GPS_STATUS_POWER_OFF	= -2;
	public static final int GPS_STATUS_ERROR		= -4;
	public static final int GPS_STATUS_UNKNOWN		= -3;
	public static final int GPS_STATUS_OUT_OF_SERVICE	= 0;
	public static final int GPS_STATUS_TEMP_UNAVAIL		= 1;
	public static final int GPS_STATUS_AVAIL		= 2;
	
	/**
	 * Holds a GPS_STATUS_ value: the negative values report power, error or unknown state, and 0
	 * to 2 report service availability.
	 */
	public int PowerState;
	public int Contains;
	
	public double Longitude;
	public double Latitude;
	public float Speed;
	public float Bearing;
	public double Altitude;
	public float Accuracy;
	
	public long GPSTime;
	public long UpdateTick;
	
	public String GPSTimeStr;
	
	public int ErrorCode;
	public String GPSAddr;
	
	public void clear() {
		// Unknown is -3 rather than 0, because 0 already means GPS_STATUS_OUT_OF_SERVICE.
		PowerState = GPS_STATUS_UNKNOWN;
		Contains = 0;
		Longitude = 0;
		Latitude = 0;
		Speed = 0;
		Altitude = 0;
		Accuracy = 0;
		GPSTime = 0;
		UpdateTick = 0;
		GPSTimeStr = null;
		ErrorCode = 0;
		GPSAddr = null;
	}
}
