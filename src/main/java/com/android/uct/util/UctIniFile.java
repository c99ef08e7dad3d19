/*
 * Loads the whole file into a map when constructed. get then looks a value up by section and key,
 * falling back to a default. Each map key is the section, a line feed, then the key, and a key
 * read from one line cannot contain a line feed.
 */
package com.android.uct.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/** Reads an INI file ([section] lines, then key=value lines), such as uctcfg.ini of an update. */
public class UctIniFile {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public UctIniFile(File file) {
        // Keys that appear before the first section header are stored under the empty section
        // name.
        String section = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first lets indented section headers and keys parse. A line that is
                // neither a header nor has a key before an equals sign is ignored.
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && !line.startsWith(";")) {
                    values.put(section + "\n" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // A read error keeps whatever was loaded before it, and get returns the default for
            // everything after.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String get(String section, String key, String def) {
        String v = values.get(section + "\n" + key);
        return v == null ? def : v;
    }
}
