/*
 * Tracks the latest usable position and the serving cell for BPowerAndroidMobile. start records
 * the GPS power state, registers this object as a listener with each enabled provider and reads
 * the current cell. After that, platform callbacks feed onLocationChanged and the status methods,
 * and onCellChanged updates the cell fields under this object's lock. getGPSInfo, getCurrentCell
 * and the string forms copy those fields out, and stop removes the listener.
 */
package bpower.mobile.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Follows the device's position for BPowerAndroidMobile: fixes from the GPS and network
 * providers (every getGPSMonSec seconds) and the serving cell. A fix counts for
 * getGPSValidTick2 ms. Without location permission or providers it simply has no fix.
 */
public class BPowerAndroidLocationMonitor extends BPowerObject implements LocationListener
{
	private final Context m_cCtx;
	private final BPowerSystemParameters m_cParams;
	private final LocationManager m_cLM;
	private final TelephonyManager m_cTM;
	/**
	 * The last fix accepted by onLocationChanged, guarded by this object's lock.
	 */
	private Location m_cLocation;
	/**
	 * When that fix was accepted, taken from System.currentTimeMillis rather than the fix's own
	 * time; getLocation ages the fix by this value.
	 */
	private long m_nLocationTick;
	/**
	 * Holds either a GPS_STATUS_POWER_* value from makeSureGPSPowerOn or the raw status from
	 * onStatusChanged.
	 */
	private int m_nPowerState = BPowerGPSInfo.GPS_STATUS_UNKNOWN;
	private final BPowerCellItem m_cCell = new BPowerCellItem();
	private boolean m_bCellKnown;

	public BPowerAndroidLocationMonitor(Context cCtx, BPowerAndroidMobile cMobile, BPowerSystemParameters cParams)
	{
		m_cCtx = cCtx;
		m_cParams = cParams;
		m_cLM = (LocationManager) cCtx.getSystemService(Context.LOCATION_SERVICE);
		m_cTM = (TelephonyManager) cCtx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private boolean isGPSEnabled()
	{
		try
		{
			return m_cLM != null && m_cLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** True when GPS is off, so the user should be asked to turn it on. */
	public boolean needBringupGPSDialog()
	{
		return !isGPSEnabled();
	}

	public void start()
	{
		// Order matters: the power state is set first, then registration, which also seeds a fix
		// from the last known locations, then one read of the cell. An exception from that read is
		// dropped and the cell stays unknown.
		makeSureGPSPowerOn();
		regUpdates();
		try
		{
			onCellChanged(m_cTM.getCellLocation());
		}
		catch (Exception e) {}
	}

	public void stop()
	{
		unregUpdates();
	}

	/** Updates the GPS power state; called once a minute. */
	public void makeSureGPSPowerOn()
	{
		m_nPowerState = isGPSEnabled() ? BPowerGPSInfo.GPS_STATUS_POWER_ON : BPowerGPSInfo.GPS_STATUS_POWER_OFF;
	}

	public void regUpdates()
	{
		// Example: a getGPSMonSec of 30 asks for updates at most every 30,000 ms, with no distance
		// limit.
		long nMinTime = m_cParams.getGPSMonSec() * 1000L;
		String[] aProviders = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String sProvider : aProviders)
		{
			try
			{
				// Only providers enabled at this moment are registered. onProviderEnabled only
				// refreshes the power state, so a provider switched on later gets no updates until
				// regUpdates runs again.
				if (m_cLM.isProviderEnabled(sProvider))
				{
					// Callbacks arrive on the main looper, so onLocationChanged runs on the main
					// thread while readers may run on others; this is why the methods are
					// synchronized.
					m_cLM.requestLocationUpdates(sProvider, nMinTime, 0, this, Looper.getMainLooper());
					// GPS comes first in aProviders, so its last fix is stored before the network
					// one is weighed against it.
					onLocationChanged(m_cLM.getLastKnownLocation(sProvider));
				}
			}
			catch (Exception e)
			{
				log("Location " + sProvider + ": " + e.getMessage());
			}
		}
	}

	public void unregUpdates()
	{
		try
		{
			m_cLM.removeUpdates(this);
		}
		catch (Exception e) {}
	}

	/** A GPS fix is kept before a network fix that is not newer by more than the valid time. */
	@Override
	public synchronized void onLocationChanged(Location cLocation)
	{
		if (cLocation == null)
			return;
		// Example with a getGPSValidTick1 of 30,000: a stored GPS fix at time T blocks network
		// fixes stamped before T+30,000, older ones included. A new GPS fix always replaces
		// whatever is stored.
		if (m_cLocation != null && LocationManager.GPS_PROVIDER.equals(m_cLocation.getProvider())
				&& !LocationManager.GPS_PROVIDER.equals(cLocation.getProvider())
				&& cLocation.getTime() - m_cLocation.getTime() < m_cParams.getGPSValidTick1())
			return;
		m_cLocation = cLocation;
		m_nLocationTick = System.currentTimeMillis();
	}

	@Override
	public void onStatusChanged(String sProvider, int nStatus, Bundle cExtras)
	{
		// Only the GPS status counts; it overwrites the power state until makeSureGPSPowerOn runs
		// again.
		if (LocationManager.GPS_PROVIDER.equals(sProvider))
			m_nPowerState = nStatus;
	}

	@Override
	public void onProviderEnabled(String sProvider)
	{
		makeSureGPSPowerOn();
	}

	@Override
	public void onProviderDisabled(String sProvider)
	{
		makeSureGPSPowerOn();
	}

	public synchronized Location getLocation()
	{
		// Example with a getGPSValidTick2 of 120,000: a fix accepted 130 s ago gives null, though
		// it stays stored.
		if (m_cLocation == null || System.currentTimeMillis() - m_nLocationTick > m_cParams.getGPSValidTick2())
			return null;
		return m_cLocation;
	}

	public boolean getGPSInfo(BPowerGPSInfo cInfo)
	{
		// Cleared first so no field from an earlier call survives. PowerState is filled even when
		// there is no fix and false is returned.
		cInfo.clear();
		cInfo.PowerState = m_nPowerState;
		Location cLoc;
		long nTick;
		// Both are read under one lock, so the tick belongs to the fix returned.
		synchronized (this)
		{
			cLoc = getLocation();
			nTick = m_nLocationTick;
		}
		if (cLoc == null)
			return false;
		cInfo.Contains = BPowerGPSInfo.GPS_CONTAIN_LOCATION;
		cInfo.Longitude = cLoc.getLongitude();
		cInfo.Latitude = cLoc.getLatitude();
		if (cLoc.hasSpeed())
		{
			cInfo.Contains |= BPowerGPSInfo.GPS_CONTAIN_SPEED;
			cInfo.Speed = cLoc.getSpeed();
			// Bearing is copied under the speed flag; Accuracy, the fix time and the tick are
			// copied for every fix.
			cInfo.Bearing = cLoc.getBearing();
		}
		if (cLoc.hasAltitude())
		{
			cInfo.Contains |= BPowerGPSInfo.GPS_CONTAIN_ALTITUDE;
			cInfo.Altitude = cLoc.getAltitude();
		}
		cInfo.Accuracy = cLoc.getAccuracy();
		cInfo.GPSTime = cLoc.getTime();
		cInfo.UpdateTick = nTick;
		// Formatted in the default time zone with the pattern from BPowerSystemParameters.
		cInfo.GPSTimeStr = new SimpleDateFormat(BPowerSystemParameters.DisplayDateTimeFormat, Locale.US).format(new Date(cInfo.GPSTime));
		return true;
	}

	/**
	 * "longitude,latitude", with bFull also ",speed,bearing,altitude,accuracy,time"; "" without a
	 * fix.
	 */
	public String getGPSStr(boolean bFull)
	{
		BPowerGPSInfo cInfo = new BPowerGPSInfo();
		if (!getGPSInfo(cInfo))
			return "";
		// Locale.US keeps '.' as the decimal separator; a longitude of 113.5 gives "113.500000".
		String s = String.format(Locale.US, "%.6f,%.6f", cInfo.Longitude, cInfo.Latitude);
		if (bFull)
			s += String.format(Locale.US, ",%.1f,%.1f,%.1f,%.1f,%s", cInfo.Speed, cInfo.Bearing, cInfo.Altitude, cInfo.Accuracy, cInfo.GPSTimeStr);
		return s;
	}

	public synchronized void onCellChanged(CellLocation cLocation)
	{
		// GSM cells are type 0 and CDMA cells type 1, with the CDMA network id and base station id
		// stored as Lac and Cid. Any other or null location leaves the stored cell unchanged.
		if (cLocation instanceof GsmCellLocation)
		{
			GsmCellLocation cGsm = (GsmCellLocation) cLocation;
			m_cCell.CellType = 0;
			m_cCell.Lac = cGsm.getLac();
			m_cCell.Cid = cGsm.getCid();
		}
		else if (cLocation instanceof CdmaCellLocation)
		{
			CdmaCellLocation cCdma = (CdmaCellLocation) cLocation;
			m_cCell.CellType = 1;
			m_cCell.Lac = cCdma.getNetworkId();
			m_cCell.Cid = cCdma.getBaseStationId();
		}
		else
			return;
		String sOp = m_cTM.getNetworkOperator();
		m_cCell.Mcc = -1;
		m_cCell.Mnc = -1;
		// The operator string carries the MCC in its first three digits and the MNC after them, so
		// "12345" gives 123 and 45. A short or non-numeric string leaves -1 in both. If only the
		// MNC fails to parse, the MCC is kept.
		if (sOp != null && sOp.length() > 3)
		{
			try
			{
				m_cCell.Mcc = Integer.parseInt(sOp.substring(0, 3));
				m_cCell.Mnc = Integer.parseInt(sOp.substring(3));
			}
			catch (NumberFormatException e) {}
		}
		m_cCell.UpdateTick = System.currentTimeMillis();
		// A negative Lac or Cid marks the cell as unknown.
		m_bCellKnown = m_cCell.Lac >= 0 && m_cCell.Cid >= 0;
	}

	/**
	 * Fills the serving cell (Mnc -1 when unknown) and the connected Wi-Fi; the cell has no
	 * coordinates here (361).
	 */
	public boolean getCurrentCell(BPowerCellItem cCell)
	{
		synchronized (this)
		{
			// Copied under the lock. When the cell is unknown the ids read -1, while CellType and
			// UpdateTick are still copied.
			cCell.Mcc = m_bCellKnown ? m_cCell.Mcc : -1;
			cCell.Mnc = m_bCellKnown ? m_cCell.Mnc : -1;
			cCell.Lac = m_bCellKnown ? m_cCell.Lac : -1;
			cCell.Cid = m_bCellKnown ? m_cCell.Cid : -1;
			cCell.CellType = m_cCell.CellType;
			cCell.UpdateTick = m_cCell.UpdateTick;
		}
		cCell.Latitude = 361;
		cCell.Longitude = 361;
		cCell.WifiMAC = null;
		cCell.WifiSSID = null;
		// Wi-Fi is read outside the lock. Its fields stay null unless getBSSID returns a value,
		// and any exception is dropped.
		try
		{
			WifiManager cWM = (WifiManager) m_cCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo cWifi = cWM.getConnectionInfo();
			if (cWifi != null && cWifi.getBSSID() != null)
			{
				cCell.WifiMAC = cWifi.getBSSID();
				cCell.WifiSSID = cWifi.getSSID();
			}
		}
		catch (Exception e) {}
		return m_bCellKnown;
	}

	/** "mcc,mnc,lac,cid", with bFull also ",celltype,wifi mac"; "" when the cell is unknown. */
	public String getCellInfo(boolean bFull)
	{
		BPowerCellItem cCell = new BPowerCellItem();
		if (!getCurrentCell(cCell))
			return "";
		// Gives, for example, "123,45,4660,17"; with bFull it adds ",0," followed by the MAC,
		// which is empty when no Wi-Fi was read.
		String s = String.format(Locale.US, "%d,%d,%d,%d", cCell.Mcc, cCell.Mnc, cCell.Lac, cCell.Cid);
		if (bFull)
			s += String.format(Locale.US, ",%d,%s", cCell.CellType, cCell.WifiMAC == null ? "" : cCell.WifiMAC);
		return s;
	}
}
