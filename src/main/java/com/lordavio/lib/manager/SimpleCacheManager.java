/*
 * Key-value store backed by the app's private SharedPreferences file, named after the package and
 * opened lazily from Core's application on first use. Strings also pass through an in-memory map
 * that is checked before the file, while booleans and longs always go straight to preferences.
 * Writes use commit, so they finish before the call returns.
 */
package com.lordavio.lib.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lordavio.lib.Core;

import java.util.HashMap;

public class SimpleCacheManager {
    /**
     * Holds only string entries, written by putString or loaded by getString; nothing in this
     * class removes them.
     */
    private HashMap<Object, Object> memCaches = new HashMap<>();
    private SharedPreferences sp;

    private SimpleCacheManager() {

    }

    private static final class SimpleCacheManagerHolder {
        private static final SimpleCacheManager simpleCacheManager = new SimpleCacheManager();
    }

    public static final SimpleCacheManager getInstance() {
        return SimpleCacheManagerHolder.simpleCacheManager;
    }


    public void putString(String key, String value) {
        if(sp == null){
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
        }
        memCaches.put(key,value);
        sp.edit().putString(key,value).commit();
    }

    public String getString(String key, String def) {
        // A cached hit ignores def and never rereads the file, so changes made to the file
        // elsewhere are not seen.
        if(memCaches.containsKey(key)){
            return (String) memCaches.get(key);
        }else{
            if(sp == null){
                sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
            }
            String result = sp.getString(key, def);
            // Only keys present in the file are cached, so a missing key keeps returning whatever
            // default the caller passes: getString("k","a") gives "a" and a later
            // getString("k","b") gives "b".
            if (sp.contains(key)) {
                memCaches.put(key,result);
            }
            return result;
        }
    }

    public void putBoolean(String key, boolean value){
        if(sp == null){
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key,value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        if(sp == null){
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
        }
        return sp.getBoolean(key, def);
    }

    public void putLong(String key, long value){
        if(sp == null){
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
        }
        sp.edit().putLong(key,value).commit();
    }

    public long getLong(String key, long def) {
        if(sp == null){
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(), Activity.MODE_PRIVATE);
        }
        return sp.getLong(key, def);
    }

}
