/*
 * Holds process-wide constants and mutable static state: text for web-service result codes, user
 * attributes filled in elsewhere, a lazily parsed photo resolution and a shared street list.
 * Everything is static, so a value set by one screen is visible to all others.
 */
package welnonor.com.gktapp.caiji;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.caiji.bean.Params;

import java.util.ArrayList;
import java.util.List;

public class StaticValue {
    public static final String WEBSERVICESUCCESS = "调用成功";
    public static final String WEBSERVICEPARAMERROR = "参数错误";
    public static final String TOKENINVALID = "token失效";
    public static final String WEBSERVICEBUSERROR = "业务处置失败";
    public static final String WEBSERVICEINTERNALERROR = "服务器接口内部异常";
    public static final int CLOSEACTIVITY = 88;
    public static List<Params> params;
    public static String shifouwanggeyuan;
    public static String shequ;
    public static String userGridNo;
    public static String street;
    public static String zu;
    public static String suoshudadui;
    public static String suoshuzhongdui;
    public static String errorMessage = "";

    private static List<String> streetList = new ArrayList<String>();
    public static long MESSAGEPERIOD = 60;
    private static int IMAGE_WIDTH = 0;
    private static int IMAGE_HEIGHT = 0;

    /**
     * Maps result codes "0" to "4" to their messages; any other code, including null, returns
     * null.
     */
    public static String formatResult(String resultStr) {
        String result = null;
        if ("0".equals(resultStr)) {
            result = WEBSERVICESUCCESS;
        } else if ("1".equals(resultStr)) {
            result = WEBSERVICEPARAMERROR;
        } else if ("2".equals(resultStr)) {
            result = TOKENINVALID;
        } else if ("3".equals(resultStr)) {
            result = WEBSERVICEBUSERROR;
        } else if ("4".equals(resultStr)) {
            result = WEBSERVICEINTERNALERROR;
        }
        return result;
    }

    /**
     * Parses the kernel property in "WxH" form, so "1024x768" gives 1024 and 768, and caches both
     * sides. Any failure, such as a missing property or a value without "x", returns 640 here, and
     * 640 is then cached.
     */
    public static int getServiceImageWidth() {
        if (IMAGE_WIDTH > 0) {
            return IMAGE_WIDTH;
        }
        try {
            String[] temp = ClientKernel.getKernel()
                    .getUserPropertyStr("全局参数.照片分辨率")
                    .split("x");
            IMAGE_WIDTH = Integer.parseInt(temp[0]);
            IMAGE_HEIGHT = Integer.parseInt(temp[1]);
        } catch (Exception e) {
            IMAGE_WIDTH = 640;
        }
        return IMAGE_WIDTH;
    }

    /**
     * Runs the same parse as the width getter but falls back to 480; a successful parse here also
     * fills the width cache.
     */
    public static int getServiceImageHeight() {
        if (IMAGE_HEIGHT > 0) {
            return IMAGE_HEIGHT;
        }
        try {
            String[] temp = ClientKernel.getKernel()
                    .getUserPropertyStr("全局参数.照片分辨率")
                    .split("x");
            IMAGE_WIDTH = Integer.parseInt(temp[0]);
            IMAGE_HEIGHT = Integer.parseInt(temp[1]);
        } catch (Exception e) {
            IMAGE_HEIGHT = 480;
        }
        return IMAGE_HEIGHT;
    }

    public static List<String> getStreetList() {
        if (streetList == null) {
            streetList = new ArrayList<String>();
        }
        return streetList;
    }

    /**
     * Replaces the contents in place, so lists earlier returned by getStreetList see the new
     * streets; duplicates are kept, and a null argument throws from addAll.
     */
    public static void setStreetList(List<String> data) {
        if (streetList == null) {
            streetList = new ArrayList<String>();
        }
        if (streetList.size() > 0) {
            streetList.clear();
        }
        streetList.addAll(data);
    }
}
