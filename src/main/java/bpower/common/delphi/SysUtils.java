/*
 * File-name helpers that accept null. ExtractFileName takes the text after the last slash or
 * backslash, and FileSize gives -1 for anything FileExists rejects, directories included.
 */
package bpower.common.delphi;

import java.io.File;

/**
 * Delphi-style file helpers.
 */
public final class SysUtils
{
    private SysUtils()
    {
    }

    /** The part after the last '/' or '\'. */
    public static String ExtractFileName(String sPath)
    {
        String s = Delphi.NoNullString(sPath);
        // With no separator the index is -1+1=0, giving the whole string; a trailing separator
        // gives "".
        return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
    }

    public static boolean FileExists(String sPath)
    {
        return sPath != null && new File(sPath).isFile();
    }

    /** -1 when the file does not exist. */
    public static long FileSize(String sPath)
    {
        return FileExists(sPath) ? new File(sPath).length() : -1;
    }
}
