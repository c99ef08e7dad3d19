/*
 * Integer log thresholds; higher values pass more of the filters in BPowerObject.log.
 */
package bpower.mobile.common;

public final class BPowerMsgLevel
{
    public static final int MLVL_HIGHEST = 3;
    public static final int MLVL_HIGHER = 2;
    public static final int MLVL_HIGH = 1;
    public static final int MLVL_NORMAL = 0;
    public static final int MLVL_LOW = -1;
    public static final int MLVL_LOWER = -2;
    public static final int MLVL_VERY_LOW = -3;
    public static final int MLVL_ALL = -99;

    public static final int MLVL_ERROR = 4;
    /**
     * ERROR * 11 = 44, far above HIGHEST (3).
     */
    public static final int MLVL_EXCEPTION = MLVL_ERROR * 11;
}
