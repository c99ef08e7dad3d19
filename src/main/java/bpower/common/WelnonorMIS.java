package bpower.common;

/**
 * Holds only static methods; the constructor sets no state, so an instance has nothing to hold.
 */
public class WelnonorMIS {

    public WelnonorMIS()     {;}

    //  功能:     获取车牌号码查询系统中完整可识别的号码写法。
    //  nFlags: 是否获得前缀区域中文名称描述
    public static String getVehicleNum(String sVehNum, int nFlags)
        { return (null); }

    //  功能:     检测并确认输入身份证的正确性。
    public static int isValidIDNum (String sID)
        { return (0); }

    //  功能:     将传入的15位身份证变成18位，直接变换。
    public static String convertToID18 (String sID)
        { return (null); }

    //  功能:     校验邮编的正确性。
    public static boolean isValidZipCode (String sZipCode)
        { return (false); }

    //  功能:     校验邮箱的正确性。
    public static boolean isValidEmail (String sEmail)
        { return (false); }

    //  功能:     校验手机号码的正确性。
    public static boolean isValidMobilePhoneNum (String sMobile)
        { return (false); }

};
