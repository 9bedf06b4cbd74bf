/*
 * Key-value persistence for strings, booleans and longs, read with caller-supplied defaults.
 */
package com.base.core.api;

public interface Store {
    String getString(String key, String defaultValue);
    void putLong(String key, long value);
    boolean getBoolean(String key, boolean defaultValue);
    long getLong(String key, long defaultValue);  
}
