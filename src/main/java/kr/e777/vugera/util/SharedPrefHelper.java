/*
 * Typed one-line wrappers over the prefs field: each setter writes one key and commits it, and
 * each getter returns the stored value or the given default when the key is absent.
 */
package kr.e777.vugera.util;

import android.content.SharedPreferences;

/**
 * Base of the app's preference stores: typed reads and writes on one SharedPreferences file.
 */
public class SharedPrefHelper {

    /**
     * Never assigned here, so it must be set before any call; every method dereferences it.
     */
    protected SharedPreferences prefs;

    public void setSharedPreferences(String key, String value) {
        // commit() persists the change on the calling thread before it returns.
        prefs.edit().putString(key, value).commit();
    }

    public void setSharedPreferences(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void setSharedPreferences(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getSharedPreferences(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getSharedPreferences(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getSharedPreferences(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
