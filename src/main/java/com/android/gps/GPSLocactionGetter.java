/*
 * Picks one of two GPS implementations at construction, based on the device model and, for two
 * models, the custom build version. It then forwards each configuration, release and query call to
 * whichever one exists. Only one of the two implementation fields is ever set, so every method
 * tests them in turn. The five-argument setGpsCfg also broadcasts the switch state, and
 * setGpsReportTime saves the interval through UctApi before forwarding.
 */
package com.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.android.UctAdapterModelDefine;
import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.UctApi;

import java.lang.reflect.Method;

// not thread safe
public class GPSLocactionGetter {
    
    /**
     * Exactly one of these is created by the constructor; the other stays null.
     */
    private GPSLocactionGetterInterval mIntervalImpl;
    private GPSLocactionGetterAlways mAlwaysImpl;
    
    /**
     * Returns true for the two listed models unless the custom build version has the form R
     * a.b.c.d, with the first three parts equal to the fix version and the fourth at least its
     * fourth. Every other model returns false.
     */
    public static boolean isUseIntervalImpl() {
        if (UctAdapterModelDefine.UNISTRONG_UG801.equalsIgnoreCase(Build.MODEL))
        {
            // UG801: interval reporting unless the custom build version is R1.0.0.19 or a later R1.0.0.x
    		String custonVerion = getSystemVersion();
    		
    		// The fallback values from getSystemVersion don't start with R, so an unreadable
    		// version falls through to true.
    		if (custonVerion.startsWith("R"))
    		{
    			String[] versions = custonVerion.substring(1).split("\\.");
    			if (versions.length == 4)
    			{
    				int[] gpsCoreFixVersion = {1,0,0,19};
    				int[] intVersion = new int[4];
    				for (int i = 0; i < 4; i++)
    				{
    					try
    					{
    						// A non-numeric part leaves its slot at 0, so the comparison still
    						// runs.
    						intVersion[i] = Integer.parseInt(versions[i]);
    					}
    					catch (Throwable r)
    					{
    						r.printStackTrace();
    					}
    				}
    				
    				for (int i = 0; i < 3; i++)
    				{
    					if (intVersion[i] != gpsCoreFixVersion[i])
    					{
    						return true;
    					}
    				}	

    				return ( intVersion[3] <  gpsCoreFixVersion[3] );						
    			}
    		}            
    		return true;
        }
        else if(UctAdapterModelDefine.UNISTRONG_UG903.equalsIgnoreCase(Build.MODEL))
        {
        	// UG903: interval reporting unless the custom build version is R1.77.1.10 or a later R1.77.1.x
        	String custonVerion = getSystemVersion();
        	if (custonVerion.startsWith("R"))
    		{
    			String[] versions = custonVerion.substring(1).split("\\.");
    			if (versions.length == 4)
    			{
    				int[] gpsCoreFixVersion = {1,77,1,10};
    				int[] intVersion = new int[4];
    				for (int i = 0; i < 4; i++)
    				{
    					try
    					{
    						intVersion[i] = Integer.parseInt(versions[i]);
    					}
    					catch (Throwable r)
    					{
    						r.printStackTrace();
    					}
    				}
    				
    				for (int i = 0; i < 3; i++)
    				{
    					if (intVersion[i] != gpsCoreFixVersion[i])
    					{
    						return true;
    					}
    				}	

    				return ( intVersion[3] <  gpsCoreFixVersion[3] );						
    			}
    		} 
        	return true;
        }
        
        return false;
    }
    
    private static String getSystemVersion() {
		String SystemVerion = "unknow";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			// Calls the static get(key, default) of a non-public platform class by reflection; any
			// exception keeps "unknow".
			Method get = c.getMethod("get", String.class, String.class);
			SystemVerion = (String) (get.invoke(c, "ro.custom.build.version",
					"unknown"));
		} catch (Exception e) {
		}
		return SystemVerion;
	}    

    
    Context context;
    public GPSLocactionGetter(Context context, IUCTDeviceStatusListener l) {
        this.context = context;
        // The choice is made once here and is not rechecked later.
        if (isUseIntervalImpl()) {
            mIntervalImpl = new GPSLocactionGetterInterval(context, l);
        } else {
            mAlwaysImpl = new GPSLocactionGetterAlways(context, l);
        }
    }

    public void setGpsCfg(int GpsSwitch) {
        if (mIntervalImpl != null) {
            mIntervalImpl.setGpsCfg(GpsSwitch);
        } else if (mAlwaysImpl != null) {
            mAlwaysImpl.setGpsCfg(GpsSwitch);
        }
    }
    
    public void setGpsCfg(int GpsSwitch, int GpsSignal, int GpsTime,
    		int GpsIp, int GpsPort) {
    	String action = "android.app.action.SetGpsSwitch";
        Intent i = new Intent();
        i.setAction(action);
        Bundle bundle = new Bundle();
        // Any value other than 1 sends enabled false, and the broadcast goes out whichever
        // implementation exists.
        if(GpsSwitch == 1)
    	{
    		bundle.putBoolean("enabled", true);
    	}
    	else
    	{
    		bundle.putBoolean("enabled", false);
    	}
        i.putExtras(bundle);
        context.sendBroadcast(i);
        if (mIntervalImpl != null) {
            mIntervalImpl.setGpsCfg(GpsSwitch, GpsSignal, GpsTime, GpsIp, GpsPort);
        } else if (mAlwaysImpl != null) {
            mAlwaysImpl.setGpsCfg(GpsSwitch, GpsSignal, GpsTime, GpsIp, GpsPort);
        }
	}
    
    public void setInfo(String srvIp, int srvPort, String usrAccount) {
        if (mIntervalImpl != null) {
            mIntervalImpl.setInfo(srvIp, srvPort, usrAccount);
        } else if (mAlwaysImpl != null) {
            mAlwaysImpl.setInfo(srvIp, srvPort, usrAccount);
        }
    }
    
    public void setGpsReportTime(int time) {
    	// Saved as a decimal string, e.g. 30 → "30".
    	UctApi.putUserData("UctApi.GpsTime_3", time + "");
        if (mIntervalImpl != null) {
            mIntervalImpl.setGpsReportTime(time);
        } else if (mAlwaysImpl != null) {
            mAlwaysImpl.setGpsReportTime(time);
        }
    }

    public void release() {
        if (mIntervalImpl != null) {
            mIntervalImpl.release();
        } else if (mAlwaysImpl != null) {
            mAlwaysImpl.release();
        }
    }
    
    public static class GPSInfo {
        public Location lastLocation;
        public String lastSatellite;
        public String lastNeam;
    }
    
    /**
     * Only the always implementation supplies the satellite status and lastNeam; with the interval
     * one, those fields stay null.
     */
    public GPSInfo getGPSInfoINfo() {
        GPSInfo r = new GPSInfo();
        if (mIntervalImpl != null) {
            r.lastLocation = mIntervalImpl.getLastLocation();
        } else if (mAlwaysImpl != null) {
            r.lastLocation = mAlwaysImpl.getLastLocation();
            r.lastSatellite = mAlwaysImpl.getGpsStatusDesc();
            r.lastNeam = mAlwaysImpl.getLastNeam();
        }
        return r;
    }
            
    
}
