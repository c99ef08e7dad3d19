/*
 * Owns the binding to the push-to-talk service. bindSvc starts the bind. When the connection
 * arrives, onConnected starts the engine with clientStub and cfg, sends any login stored by
 * setLoginInfo, passes the context to UCTVideoMgr and then reports the connection through
 * handlerWrap. svc is null before that and after unbinding, so callers of UctSvc must check it.
 * The login fields are shared between caller threads and the binder callback, and this object's
 * lock guards them.
 */
package com.android.uct.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.gps.GPSLocactionGetter;
import com.android.uct.UCTConfig;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;
import com.android.uct.bluetooth.BluetoothSendATThread;
import com.android.uct.service.IUctService;
import com.android.uct.service.UCTService;

/**
 * Binds the push-to-talk service for UctApi. Once bound it starts the engine with the app's
 * callback binder and configuration, sends the login that UctApi stored, and then tells the
 * listeners. It also holds the GPS reporter and a wake lock while a call rings.
 */
public class UCTClient {
    private static final String TAG = "UCTClient";
    private final Context context;
    private final UCTConfig cfg;
    private final UctCallbackHandlerWrap handlerWrap;
    private final UctClientStub clientStub;
    private final GPSLocactionGetter gps;
    private final BluetoothHeadsetProxy headsetProxy;
    /**
     * volatile because the connection callback sets it on the main thread while UctSvc may read it
     * from any thread.
     */
    private volatile IUctService svc;
    private PowerManager.WakeLock wakeLock;
    private boolean bound;

    private String user, pwd, ip;
    private int loginType, loginTimeout;

    /**
     * Connection callbacks arrive on the main thread. A disconnect only drops svc and tells the
     * listeners, leaving the binding for the system to restore.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            onConnected(IUctService.Stub.asInterface(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            svc = null;
            handlerWrap.onUctServiceDisconnected();
        }
    };

    public UCTClient(Context context, UCTListenerStub listenerStub, UCTConfig cfg) {
        this.context = context;
        this.cfg = cfg;
        this.handlerWrap = new UctCallbackHandlerWrap(listenerStub);
        this.clientStub = new UctClientStub(handlerWrap, this);
        this.gps = new GPSLocactionGetter(context, handlerWrap);
        this.headsetProxy = new BluetoothHeadsetProxy(context);
    }

    /** Binds serviceClass, or UCTService when it is null. */
    public void bindSvc(Class serviceClass) {
        Intent intent = new Intent(context, serviceClass == null ? UCTService.class : serviceClass);
        // bound records whether bindService succeeded, and disBindSvc unbinds only in that case.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "bindSvc " + intent.getComponent() + " bound:" + bound);
    }

    private void onConnected(IUctService service) {
        // asInterface yields null for a null binder; in that case nothing is started and listeners
        // are not told.
        if (service == null) {
            return;
        }
        try {
            // The engine is started before svc is published, so UctSvc never returns a service
            // that has not received do_UCTStart. If the call throws, svc stays null.
            service.do_UCTStart(clientStub, cfg);
            svc = service;
            String u, p, i;
            int type, timeout;
            // Copied under the lock so that a concurrent setLoginInfo cannot mix the fields of two
            // logins.
            synchronized (this) {
                u = user;
                p = pwd;
                i = ip;
                type = loginType;
                timeout = loginTimeout;
            }
            // Without a stored user, no login is sent here.
            if (u != null) {
                service.do_UCTLoginReq(u, p, i, type, timeout);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The video manager receives the context and client stub before the listeners hear of the
        // connection.
        UCTVideoMgr.getInstance().setContext(context, clientStub);
        handlerWrap.onUCTServiceConnected();
    }

    /** Unbinds the service; ms is how long the caller allows for it. */
    public void disBindSvc(int ms) {
        // Clearing svc first makes UctSvc return null from this point, and the GPS reporter is
        // released whether or not a binding exists.
        svc = null;
        gps.release();
        if (bound) {
            bound = false;
            try {
                // unbindService throws IllegalArgumentException for a connection the system does
                // not know; the exception is logged, not passed on.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public IUctService UctSvc() {
        return svc;
    }

    /**
     * Stored for onConnected, so a login set before the service is bound is sent once it connects.
     * The GPS reporter gets the server ip, the configured GPS port and the user at once.
     */
    public synchronized void setLoginInfo(String user, String pwd, String ip, int type, int timeout) {
        this.user = user;
        this.pwd = pwd;
        this.ip = ip;
        this.loginType = type;
        this.loginTimeout = timeout;
        gps.setInfo(ip, cfg.GpsPort, user);
    }

    public synchronized String getUserName() {
        // Never null: an empty string is returned before any setLoginInfo.
        return user == null ? "" : user;
    }

    public synchronized String getSrvIp() {
        return ip == null ? "" : ip;
    }

    /** Keeps the CPU awake while a call rings, until the call is released. */
    synchronized void acquireWakeLock() {
        // Created on first use and reused afterwards, tagged with the class log tag.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        if (!wakeLock.isHeld()) {
            // The 60-second timeout lets the lock lapse by itself if no release comes. An already
            // held lock is not extended.
            wakeLock.acquire(60 * 1000);
        }
    }

    public synchronized void releaseWakeLock(boolean force) {
        // Releases only while held, because releasing an unheld wake lock throws. Repeated calls
        // after a release or after the timeout do nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public GPSLocactionGetter.GPSInfo getLastGpsInfo() {
        return gps.getGPSInfoINfo();
    }

    public void setGpsReportTime(long timeMs) {
        // Narrowed to int milliseconds, so values above Integer.MAX_VALUE, about 24.8 days, wrap
        // around.
        gps.setGpsReportTime((int) timeMs);
    }

    public void setGpsCfg(int gpsSwitch) {
        gps.setGpsCfg(gpsSwitch);
    }

    public void setGpsCfg(int gpsSwitch, int signal, int time, int mode, int reportTime) {
        gps.setGpsCfg(gpsSwitch, signal, time, mode, reportTime);
    }

    public BluetoothHeadsetProxy getBluetoothHeadsetProxy() {
        return headsetProxy;
    }

    /** No AT commands are sent to headsets here. */
    public BluetoothSendATThread getBluetoothSendATThread() {
        return null;
    }
}
