/*
 * Base class that gives subclasses tagged logging through a logger and a level threshold held in
 * process-wide static fields. Messages that pass the level filter go to g_iLog when it is set, and
 * to standard error otherwise.
 */
package bpower.mobile.common;

public class BPowerObject
{
    public static final String COPYRIGHT = "Copyright by Sample Software Inc.";

    public static final String APP_TAG = "BPOWER";

    public static BPowerLogger g_iLog = null;
    public static int g_nLogLevel = 0;

    public static boolean _DEBUG = false;
    public static boolean _SHOW = false;
    /**
     * Turning debug on sets the threshold to VERY_LOW (-3), so every named level from -3 upward
     * passes. Turning it off resets the threshold to NORMAL (0), which drops the default LOW (-1)
     * messages.
     */
    public static void setDebug(boolean bValue)
    {
        _DEBUG = bValue;
        if (_DEBUG)
        {
            g_nLogLevel = BPowerMsgLevel.MLVL_VERY_LOW;
        }
        else
        {
            g_nLogLevel = BPowerMsgLevel.MLVL_NORMAL;
        }
    }

    public static void setLogLevel(int nLevel)
    {
        g_nLogLevel = nLevel;
    }

    public String getTag()
    {
        return getClass().getSimpleName();
    }

    public void log(String sMsg)
    {
        log(sMsg, BPowerMsgLevel.MLVL_LOW);
    }

    public void log(String sMsg, final int nLevel)
    {
        log(getTag(), sMsg, nLevel);
    }

    public static void log(String sTag, String sMsg, final int nLevel)
    {
        // A message passes when its level is at least the threshold; for example, level -1 against
        // threshold 0 is dropped.
        if (nLevel >= g_nLogLevel)
        {
            if (g_iLog != null)
            {
                g_iLog.log(sTag, sMsg);
            }
            else
            {
                System.err.println(sMsg);
            }
        }
    }

    /**
     * Errors and exceptions skip the level check and are always written.
     */
    public void logError(String sError)
    {
        if (g_iLog != null)
        {
            g_iLog.logErr(getTag(), sError);
        }
        else
        {
            System.err.println(sError);
        }
    }

    public void logException(Throwable ex)
    {
        if (g_iLog != null)
        {
            g_iLog.logException(getTag(), ex, false);
        }
        else
        {
            System.err.println(ex.getLocalizedMessage());
        }
    }
}
