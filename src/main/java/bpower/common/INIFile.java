/*
 * Keeps an INI document in memory as ordered sections of ordered entries, looked up by lower-cased
 * name while each keeps the spelling it was first created with. A constructor fills the maps
 * through load, the readers go through find and convert its string, and the setters create
 * sections and keys on demand. save writes everything back to m_sFileName. Comment lines travel
 * with the section or key that follows them, so save writes them above it again. Nothing is
 * synchronized, so concurrent use needs outside locking.
 */
package bpower.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * INI text: [section] headers, key=value lines, comment lines starting with ';' or '#'. Section
 * and key names match ignoring case; order and comments are kept for save(). An empty encoding
 * means the platform default.
 */
public class INIFile
{
    /**
     * Key keeps the spelling first seen, and Comments are the lines save writes above the key.
     */
    private static class Entry
    {
        String Key;
        String Value;
        List<String> Comments = new ArrayList<String>();
    }

    /**
     * Entries is keyed by lower-cased key and keeps insertion order, which is also the order save
     * writes them in.
     */
    private static class Section
    {
        String Name;
        List<String> Comments = new ArrayList<String>();
        Map<String, Entry> Entries = new LinkedHashMap<String, Entry>();
    }

    private final String m_sFileName;
    private final String m_sEncoding;
    /**
     * Keyed by lower-cased section name; insertion order is the order of first appearance, which
     * save keeps.
     */
    private final Map<String, Section> m_cSections = new LinkedHashMap<String, Section>();

    /** Reads the text from cIn; sName only names it. */
    public INIFile(String sName, InputStream cIn, String sEncoding)
    {
        m_sFileName = sName;
        m_sEncoding = sEncoding;
        // The stream is not closed here, because the caller owns it. A read error ends loading
        // early without an exception.
        try
        {
            load(cIn);
        }
        catch (IOException e)
        {
            // What was read so far stays.
        }
    }

    /** Reads the file when it exists; save() writes it back. */
    public INIFile(String sFileName, String sEncoding)
    {
        m_sFileName = sFileName;
        m_sEncoding = sEncoding;
        File cFile = new File(sFileName);
        // A missing path, or one naming a directory, leaves the object empty, and save() later
        // creates the file.
        if (cFile.isFile())
        {
            try
            {
                InputStream cIn = new FileInputStream(cFile);
                try
                {
                    load(cIn);
                }
                finally
                {
                    cIn.close();
                }
            }
            catch (IOException e)
            {
                // What was read so far stays.
            }
        }
    }

    private Charset charset()
    {
        // An unknown encoding name makes Charset.forName throw an unchecked exception, which is
        // not one of the IOExceptions that the constructors and save catch.
        return (m_sEncoding == null || m_sEncoding.length() == 0) ? Charset.defaultCharset() : Charset.forName(m_sEncoding);
    }

    private static String lower(String s)
    {
        // Locale.ROOT keeps case folding the same under every device locale. Null maps to "", so a
        // lookup never fails on a null name.
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private void load(InputStream cIn) throws IOException
    {
        BufferedReader cReader = new BufferedReader(new InputStreamReader(cIn, charset()));
        Section cSec = null;
        List<String> cComments = new ArrayList<String>();
        String sLine;
        while ((sLine = cReader.readLine()) != null)
        {
            // Java's decoder keeps a leading byte order mark as U+FEFF, so it is removed before
            // trimming.
            sLine = sLine.replace("\uFEFF", "").trim();
            if (sLine.length() == 0)
                continue;
            // Comment lines wait in cComments until the next header or key line takes them.
            if (sLine.startsWith(";") || sLine.startsWith("#"))
            {
                cComments.add(sLine);
            }
            else if (sLine.startsWith("[") && sLine.endsWith("]"))
            {
                // A repeated header returns the existing section, so its keys merge and its
                // comments accumulate.
                cSec = getSection(sLine.substring(1, sLine.length() - 1).trim(), true);
                cSec.Comments.addAll(cComments);
                cComments.clear();
            }
            else if (cSec != null && sLine.indexOf('=') > 0)
            {
                // Reached only for a line inside a section with '=' after its first character.
                // Lines matching no branch, and key lines before any header, are skipped. The
                // value is everything after the first '=', so "a=b=c" gives key a and value "b=c".
                // A repeated key keeps the last value and gathers both sets of comments.
                int nEq = sLine.indexOf('=');
                Entry cEntry = getEntry(cSec, sLine.substring(0, nEq).trim(), true);
                cEntry.Value = sLine.substring(nEq + 1).trim();
                cEntry.Comments.addAll(cComments);
                cComments.clear();
            }
        }
    }

    private Section getSection(String sSection, boolean bCreate)
    {
        // "Main" and "MAIN" find the same section, and Name is set only when a new section is
        // made, so the first spelling wins.
        Section cSec = m_cSections.get(lower(sSection));
        if (cSec == null && bCreate)
        {
            cSec = new Section();
            cSec.Name = sSection;
            m_cSections.put(lower(sSection), cSec);
        }
        return cSec;
    }

    private Entry getEntry(Section cSec, String sKey, boolean bCreate)
    {
        Entry cEntry = cSec.Entries.get(lower(sKey));
        if (cEntry == null && bCreate)
        {
            cEntry = new Entry();
            cEntry.Key = sKey;
            cSec.Entries.put(lower(sKey), cEntry);
        }
        return cEntry;
    }

    /** Returns null when the section or key is absent. */
    private String find(String sSection, String sKey)
    {
        Section cSec = getSection(sSection, false);
        Entry cEntry = cSec != null ? getEntry(cSec, sKey, false) : null;
        return cEntry != null ? cEntry.Value : null;
    }

    public String getStringProperty(String sSection, String sKey, String sDefault)
    {
        String s = find(sSection, sKey);
        return s != null ? s : sDefault;
    }

    /** Returns "" when the key is absent. */
    public String readString(String sSection, String sKey)
    {
        return getStringProperty(sSection, sKey, "");
    }

    /** Returns null when the key is absent or not a number. */
    public Integer getIntegerProperty(String sSection, String sKey)
    {
        // Values stored by setStringProperty are not trimmed, hence the trim here: "12 " gives 12
        // and "1.5" gives null.
        String s = find(sSection, sKey);
        if (s != null)
        {
            try
            {
                return Integer.valueOf(s.trim());
            }
            catch (NumberFormatException e)
            {
                // not a number
            }
        }
        return null;
    }

    public int getIntegerProperty(String sSection, String sKey, int nDefault)
    {
        Integer n = getIntegerProperty(sSection, sKey);
        return n != null ? n.intValue() : nDefault;
    }

    public int readInteger(String sSection, String sKey, int nDefault)
    {
        return getIntegerProperty(sSection, sKey, nDefault);
    }

    public int readInteger(String sSection, String sKey)
    {
        return getIntegerProperty(sSection, sKey, 0);
    }

    /** true/yes/1 and false/no/0, ignoring case; null for anything else or an absent key. */
    public Boolean getBooleanProperty(String sSection, String sKey)
    {
        // lower turns an absent value into "", which fails both tests and returns null.
        String s = lower(find(sSection, sKey));
        if (s.equals("true") || s.equals("yes") || s.equals("1"))
            return Boolean.TRUE;
        if (s.equals("false") || s.equals("no") || s.equals("0"))
            return Boolean.FALSE;
        return null;
    }

    /** Adds each "key=value" of the section to cList and returns the number added. */
    public int readSectionValues(String sSection, ArrayList<String> cList)
    {
        // cList is appended to, not cleared. Keys come out in their stored spelling and in file
        // order.
        Section cSec = getSection(sSection, false);
        if (cSec == null)
            return 0;
        for (Entry cEntry : cSec.Entries.values())
        {
            cList.add(cEntry.Key + "=" + cEntry.Value);
        }
        return cSec.Entries.size();
    }

    /** sComment, when given, is written as a comment line above the key. */
    public void setStringProperty(String sSection, String sKey, String sValue, String sComment)
    {
        Entry cEntry = getEntry(getSection(sSection, true), sKey, true);
        cEntry.Value = sValue == null ? "" : sValue;
        // A non-empty comment replaces all of the key's comments and gets a ';' prefix unless it
        // already starts with ';' or '#'. A null or empty comment leaves the existing ones as they
        // are.
        if (sComment != null && sComment.length() > 0)
        {
            cEntry.Comments.clear();
            cEntry.Comments.add(sComment.startsWith(";") || sComment.startsWith("#") ? sComment : ";" + sComment);
        }
    }

    public void removeProperty(String sSection, String sKey)
    {
        Section cSec = getSection(sSection, false);
        if (cSec != null)
        {
            // The key's comments go with it. A section left empty stays and is still written as a
            // header.
            cSec.Entries.remove(lower(sKey));
        }
    }

    /** Writes the content to the file this object was made for; false on failure. */
    public boolean save()
    {
        try
        {
            // Opening truncates any existing file. A failure to open surfaces as an IOException
            // and gives false.
            Writer cOut = new OutputStreamWriter(new FileOutputStream(m_sFileName), charset());
            try
            {
                for (Section cSec : m_cSections.values())
                {
                    // Each section is written as its comments, the header, then each key's
                    // comments and key=value line, with CRLF line ends and a blank line after the
                    // section.
                    for (String s : cSec.Comments)
                        cOut.write(s + "\r\n");
                    cOut.write("[" + cSec.Name + "]\r\n");
                    for (Entry cEntry : cSec.Entries.values())
                    {
                        for (String s : cEntry.Comments)
                            cOut.write(s + "\r\n");
                        cOut.write(cEntry.Key + "=" + cEntry.Value + "\r\n");
                    }
                    cOut.write("\r\n");
                }
            }
            finally
            {
                cOut.close();
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
