/*
 * Reads and writes boolean and string values in one private SharedPreferences file of the app
 * context. Writes use apply, so reads in this process see them at once while saving to disk
 * happens in the background.
 */
package com.mivaria.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.support.AlContext;

public class SdkPreference {

    /**
     * Looked up on each call; the platform returns the same instance for the same name.
     */
    static SharedPreferences preferences() {
        return AlContext.appContext().getSharedPreferences("thee_operate", Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void set(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
