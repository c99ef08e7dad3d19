/*
 * Keeps the connectivity and Wi-Fi services along with the network preference read at
 * construction. Private helpers ping an address through the shell and pick a network type, while
 * the public choinceNetwork and dispose return without doing anything.
 */
package com.android.uct.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;

public class UCTNetwrokHelp {

    private Context context;

    private ConnectivityManager connectMgr;

    private WifiManager wifiMgr;

    private int old_NetworkPreference = -1;

    private volatile int serverIp;

    public UCTNetwrokHelp(Context context) {
        this.connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.old_NetworkPreference = this.connectMgr.getNetworkPreference();
        this.context = context;
    }

    public void choinceNetwork(String serverIP) {
        return;
    }

    private final boolean pingIpAddr(String ipAddress) {
        try {
            // Sends one echo request, and -w 100 caps the whole run at 100 seconds; a nonzero exit
            // status, an exec failure or an interrupt all give false.
            Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ipAddress);
            int status = p.waitFor();
            if (status == 0) {
                return true;
            }
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }

        return false;
    }

    private int countPreference() {
        int oldPreference = this.connectMgr.getNetworkPreference();
        int retValue = oldPreference;
        NetworkInfo[] ni = connectMgr.getAllNetworkInfo();
        // Returns the type of the first network in getAllNetworkInfo order that is not
        // TYPE_MOBILE, such as Wi-Fi; if every entry is mobile, it returns the current preference.
        for (NetworkInfo n : ni) {

            int type = n.getType();

            if (type != ConnectivityManager.TYPE_MOBILE) {
                retValue = type;
                break;
            }
        }
        return retValue;
    }

    public void dispose() {
    }

}
