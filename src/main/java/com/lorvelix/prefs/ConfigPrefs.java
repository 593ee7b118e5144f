/*
 * Lazily created holder of the private "config_prefs" preferences file, offering boolean reads and
 * writes by key.
 */
package com.lorvelix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvelix.utils.ContextUtils;

/**
 * App settings kept in the "config_prefs" SharedPreferences file.
 */
public final class ConfigPrefs {

    private static volatile ConfigPrefs sInstance;

    private final SharedPreferences mPrefs;

    private ConfigPrefs(Context context) {
        mPrefs = context.getSharedPreferences("config_prefs", Context.MODE_PRIVATE);
    }

    /**
     * ContextUtils' context must be set before the first call; a null context makes the
     * constructor throw.
     */
    public static ConfigPrefs getInstance() {
        if (sInstance == null) {
            synchronized (ConfigPrefs.class) {
                if (sInstance == null) {
                    sInstance = new ConfigPrefs(ContextUtils.getContext());
                }
            }
        }
        return sInstance;
    }

    public boolean readBoolean(String key, boolean defValue) {
        // Returns defValue when the key is absent.
        return mPrefs.getBoolean(key, defValue);
    }

    public void write(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later readBoolean already sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
