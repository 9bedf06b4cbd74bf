/*
 * Parses an INI-style control file once, in the constructor, into a map from section name to a
 * key/value map that getString and getInt query. Lines are trimmed, and key lines before any
 * section header are dropped.
 */
package com.milevio.report.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the control file kctrl.dat: an INI file of [sections] holding key=value lines.
 * A missing file or key gives the default.
 */
public class ControlFile {

    private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

    public ControlFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            HashMap<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // eq > 0 requires a non-empty key, so "=5" is skipped; splitting at the first '='
                // turns "a=b=c" into key "a" with value "b=c".
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new HashMap<String, String>();
                    // A repeated header replaces the earlier map, so keys from the first block of
                    // that name are lost.
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                } else if (section != null && eq > 0) {
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // no control file: every key gives its default
        }
    }

    public int getInt(String section, String key, int defaultValue) {
        try {
            // A value such as "12x" fails parsing and yields defaultValue, as a missing key does.
            return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(String section, String key, String defaultValue) {
        HashMap<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }
}
