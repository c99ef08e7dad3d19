/*
 * Holds shared GPS state and a settable date, and estimates the server's current time as a
 * formatted string.
 */
package bpower.mobile.lib;

import bpower.mobile.common.BPowerGPSInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GpsLib {
	public static BPowerGPSInfo m_GPS;
	private static Date m_date = new Date();
	public static void setM_date(Date m_date) {
		GpsLib.m_date = m_date;
	}

	public static Date getM_date() {
		return m_date;
	}

	static public String getServerTime(){
		SimpleDateFormat sDF;
		sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
   		String stime;
		stime = sDF.format(new Date());

   		// The kernel's server time string is advanced by the milliseconds elapsed since the tick
   		// recorded with it, so 10:00:00 read 5000 ms ago gives 10:00:05. Without a kernel, local
   		// time is returned.
   		if (ClientKernel.getKernel() != null){
   			stime = ClientKernel.getKernel().getServerTime();
   			Date dt = new Date();
			try {
				dt = sDF.parse(stime);
			} catch (ParseException e) {}
   			long mms = ClientKernel.getKernel().getGetServerTimeTick();
   			long curmms = System.currentTimeMillis();
   			stime = sDF.format(new Date(dt.getTime() + curmms - mms));
   		}
   		return stime;
	}
}
