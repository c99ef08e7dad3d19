/*
 * Starts activities from a class, an intent, or a class plus extras, and gates two of them by the
 * user's area. The "区领导" role from ClientKernel passes both gates. Other users must match
 * StaticValue's street or community, or they get a toast instead.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.caiji.StaticValue;

public class IntentUtils {
    public static void startActivity(Context ctx, Class clz) {
        Intent it = new Intent(ctx, clz);
        ctx.startActivity(it);
    }

    public static void startActivity(Context ctx, Intent it) {
        ctx.startActivity(it);
    }

    public static void startActivity(Context ctx, Class clz, Bundle bundle) {
        Intent it = new Intent(ctx, clz);
        it.putExtras(bundle);
        ctx.startActivity(it);
    }

    public static void startSteetActivity(Context ctx, Class clz,
                                          Bundle bundle, String street) {
        if ("区领导".equals(ClientKernel.getKernel().getM_sUserRole())) {
            IntentUtils.startActivity(ctx, clz, bundle);
        } else if (street.equals(StaticValue.street)) {
            IntentUtils.startActivity(ctx, clz, bundle);
        } else {
            PublicTools.displayToast(ctx, "您暂时只能查看所属街道的信息");
        }
    }

    public static void startShequActivity(Context ctx, Class clz,
                                          Bundle bundle, String shequ) {
        if ("区领导".equals(ClientKernel.getKernel().getM_sUserRole())) {
            IntentUtils.startActivity(ctx, clz, bundle);
        } else if (StaticValue.shequ != null &&
                !"".equals(StaticValue.shequ)) {
            if (shequ.equals(StaticValue.shequ)) {
                IntentUtils.startActivity(ctx, clz, bundle);
            } else {
                PublicTools.displayToast(ctx, "您暂时只能查看所属社区的信息");
            }

        } else {
            IntentUtils.startActivity(ctx, clz, bundle);
        }
    }

}
