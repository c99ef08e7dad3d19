package com.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.uct.IUCTDeviceStatusListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Follows the GPS while the switch is on and sends the position (GPS2IOStream frame) to the
 * report server by UDP every report time, and hands each fix to the listener.
 */
class GPSLocactionGetterAlways implements LocationListener {
    protected final Context context;
    protected final IUCTDeviceStatusListener listener;
    protected final LocationManager manager;
    protected int gpsSwitch;
    protected int reportTime = 30;
    private String srvIp;
    private int srvPort;
    private String account;
    private Location lastLocation;
    private long lastReport;

    GPSLocactionGetterAlways(Context context, IUCTDeviceStatusListener l) {
        this.context = context;
        this.listener = l;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setGpsCfg(int gpsSwitch) {
        this.gpsSwitch = gpsSwitch;
        restart();
    }

    public void setGpsCfg(int gpsSwitch, int signal, int time, int ip, int port) {
        this.reportTime = Math.max(time, 1);
        setGpsCfg(gpsSwitch);
    }

    public synchronized void setInfo(String srvIp, int srvPort, String account) {
        this.srvIp = srvIp;
        this.srvPort = srvPort;
        this.account = account;
    }

    public void setGpsReportTime(int time) {
        reportTime = Math.max(time, 1);
        restart();
    }

    /** How often the GPS is asked for a fix, in ms. */
    protected long requestInterval() {
        return 1000;
    }

    protected void restart() {
        release();
        if (gpsSwitch == 1 && manager != null) {
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, requestInterval(), 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    public String getGpsStatusDesc() {
        return lastLocation == null ? "" : lastLocation.getProvider();
    }

    public String getLastNeam() {
        return account;
    }

    @Override
    public void onLocationChanged(Location location) {
        final byte[] frame;
        final String ip;
        final int port;
        synchronized (this) {
            lastLocation = location;
            long now = System.currentTimeMillis();
            if (srvIp == null || srvPort <= 0 || account == null || now - lastReport < reportTime * 1000L) {
                frame = null;
            } else {
                lastReport = now;
                frame = GPS2StreamTransfer.transfer(new GPS2IOStream().pack(location, account));
            }
            ip = srvIp;
            port = srvPort;
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (frame != null) {
            new Thread() {
                @Override
                public void run() {
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), port));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
