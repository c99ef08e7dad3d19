/*
 * checkNetWork asks the system connectivity service whether the active network is connected.
 * showNetSettingDialog lets the user jump to the wireless settings screen when it is not. The two
 * methods are independent, and callers pair them.
 */
package welnonor.com.gktapp.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetUtil {

    /**
     * True when a network connection is up.
     */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the user the network is down and offers the system's network settings.
     */
    public static void showNetSettingDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("网络设置")
                .setMessage("当前网络不可用，是否进行网络设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system's wireless settings screen.
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // Needed when the given context is not an Activity, which otherwise cannot
                        // start a new screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
