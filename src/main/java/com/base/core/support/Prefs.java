/*
 * Process-wide settings facade that reads and writes through whatever Store was last set, under
 * its own lock. Each read asks the store and records the value in an in-memory map. While no store
 * is set, reads return the caller's default and writes are dropped.
 */
package com.base.core.support;

import com.base.core.api.Store;
import com.base.core.util.Singleton;

import java.util.HashMap;

public class Prefs {
	private static Singleton<Prefs> holder = new Singleton<Prefs>() {
		@Override
		protected Prefs create() {
			return new Prefs(); }
	};

	public static Prefs get() {
		return holder.get();
	}

	private final boolean enabled = true;
    private Store store;
    private HashMap<String, Object> cache;
    public Prefs() {
        this.cache = new HashMap<String, Object>();
    }
    /**
     * BaseApp.init supplies the store; calls made before that see no store.
     */
    public synchronized void setStore(Store store) {
        this.store = store;
    }
    public synchronized String getString(String key, String defaultValue) {        
        if(enabled){
            if (null != store) {
                defaultValue = store.getString(key, defaultValue);
                cache.put(key, defaultValue);
            }
        }
        return defaultValue;
    }
    public synchronized void putLong(String key, long value) {
        if(enabled){
            if (null != store) {
                store.putLong(key, value);
                cache.put(key, value);
            }
        }
    }
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        // Starts from the caller's default so the value comes back unchanged when there is no
        // store.
        boolean res = defaultValue;
        if(enabled){
            if (null != store) {
                res = store.getBoolean(key, defaultValue);
                cache.put(key, res);
            }
        }
        return res;
    }    
    public synchronized long getLong(String key, long defaultValue) {
        if(enabled){
            if (null != store) {
                defaultValue = store.getLong(key, defaultValue);
                cache.put(key, defaultValue);
            }
        }
        return defaultValue;
    }
    
}
