/*
 * Static helpers that mirror Delphi routines for strings, numbers and TDateTime values. All of
 * them are stateless except the two time converters, which share m_nRawOffset; a single
 * setTimeZoneRawOffset call changes that offset for every caller.
 */
package bpower.common.delphi;

import java.util.HashMap;

/**
 * Delphi-style string and date helpers. A TDateTime is a double counting days since 1899-12-30,
 * its fraction the time of day.
 */
public final class Delphi
{
    /** Days from 1899-12-30 to 1970-01-01. */
    private static final double UNIX_DATE_DELTA = 25569.0;
    /**
     * Milliseconds in a day, used to scale the fraction of a day into milliseconds and back.
     */
    private static final double MS_PER_DAY = 86400000.0;

    /** Offset of local time from UTC used for local TDateTime values; follows the server bias. */
    private static int m_nRawOffset = 8 * 60 * 60 * 1000;

    private Delphi()
    {
    }

    public static int Length(String s)
    {
        return s == null ? 0 : s.length();
    }

    public static String NoNullString(String s)
    {
        return s == null ? "" : s;
    }

    public static String QuotedStr(String s)
    {
        // Embedded quotes are doubled, so "it's" becomes "'it''s'", and null becomes "''".
        return "'" + NoNullString(s).replace("'", "''") + "'";
    }

    public static int StrToIntDef(String s, int nDefault)
    {
        try
        {
            // A null s throws NullPointerException inside the try, so null yields nDefault, as do
            // "" and "abc"; " 12 " gives 12.
            return Integer.parseInt(s.trim());
        }
        catch (RuntimeException e)
        {
            return nDefault;
        }
    }

    /** Escapes &amp; &lt; &gt; and double quotes; bLineBreaks also turns line breaks into &lt;br&gt;. */
    public static String HtmlEscape(String s, boolean bLineBreaks)
    {
        StringBuilder cSB = new StringBuilder(Length(s) + 16);
        for (int i = 0, n = Length(s); i < n; i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': cSB.append("&amp;"); break;
            case '<': cSB.append("&lt;"); break;
            case '>': cSB.append("&gt;"); break;
            case '"': cSB.append("&quot;"); break;
            // With bLineBreaks a CR is dropped, so CRLF and a lone LF each become one <br> and a
            // lone CR disappears.
            case '\r':
                if (bLineBreaks) break;
                cSB.append(c); break;
            case '\n':
                cSB.append(bLineBreaks ? "<br>" : "\n"); break;
            default: cSB.append(c);
            }
        }
        return cSB.toString();
    }

    /** The fraction with the sign of the value, as Delphi's Frac. */
    public static double Frac(double dblValue)
    {
        // The cast truncates toward zero: 2.75 gives 0.75 and -2.75 gives -0.75.
        return dblValue - (long) dblValue;
    }

    public static boolean DateTimeHasNoTime(double dblValue)
    {
        // A value counts as midnight when its fraction is within half a millisecond of zero.
        return Math.abs(Frac(dblValue)) < 0.5 / MS_PER_DAY;
    }

    public static void setTimeZoneRawOffset(int nMS)
    {
        m_nRawOffset = nMS;
    }

    /** TDateTime to Java milliseconds; bLocalTime means the value is local time at the raw offset. */
    public static long delphiTimeToJavaTime(double dblValue, boolean bLocalTime)
    {
        // Example: 25569.5 gives 43,200,000 ms. With bLocalTime and the default 28,800,000 ms
        // offset it gives 14,400,000.
        long nMS = Math.round((dblValue - UNIX_DATE_DELTA) * MS_PER_DAY);
        return bLocalTime ? nMS - m_nRawOffset : nMS;
    }

    /** Java milliseconds to TDateTime, the inverse of delphiTimeToJavaTime. */
    public static double javaTimeToDelphiTime(long nMS, boolean bLocalTime)
    {
        if (bLocalTime)
            nMS += m_nRawOffset;
        return nMS / MS_PER_DAY + UNIX_DATE_DELTA;
    }

    /** Splits "a=1;b=2" into a map; keys and values are trimmed, parts without '=' are skipped. */
    public static HashMap<String, String> splitConnectionString(String s)
    {
        HashMap<String, String> cMap = new HashMap<String, String>();
        for (String sPart : NoNullString(s).split(";"))
        {
            int nEq = sPart.indexOf('=');
            if (nEq > 0)
            {
                // A later duplicate key overwrites an earlier one. Only the first '=' splits, so
                // "p=a=b" maps p to "a=b", and "=x" is skipped.
                cMap.put(sPart.substring(0, nEq).trim(), sPart.substring(nEq + 1).trim());
            }
        }
        return cMap;
    }
}
