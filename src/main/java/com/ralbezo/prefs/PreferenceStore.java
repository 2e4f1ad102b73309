/*
 * Static helpers over one private SharedPreferences file, loaded on first use and cached for the
 * process. Each put opens an editor, writes one key and commits it synchronously before returning.
 * Each getter returns the caller's default when its key is absent. The password is kept encrypted
 * with SimpleCrypto under "pd", and the login helpers use the short keys "rr", "br", "rm" and
 * "as".
 */
package com.ralbezo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralbezo.util.SimpleCrypto;

public class PreferenceStore {
    /**
     * Cached after the first load; every method reads and writes through this one instance.
     */
    private static SharedPreferences preferences;

    public static String getString(Context context, String key, String defValue) {
        ensurePreferences(context);
        return preferences.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, and its success flag is ignored here and in every other
        // put.
        editor.commit();
    }

    public static int getInt(Context context, String key, int value) {
        ensurePreferences(context);
        return preferences.getInt(key, value);
    }

    public static void putInt(Context context, String key, int value) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean value) {
        ensurePreferences(context);
        return preferences.getBoolean(key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long value) {
        ensurePreferences(context);
        return preferences.getLong(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the field is set.
     */
    private static void ensurePreferences(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences("ralbezoPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Decrypts the value stored under "pd"; any exception during decryption yields an empty string
     * instead of propagating.
     */
    public static String getPassword(Context context) {
        String password = "";

        try {
            password = SimpleCrypto.decrypt("PASSWORD_KEY_PLACEHOLDER", getString(context, "pd", ""));
        } catch (Exception e) {
            Log.e("getRalbezoPassword", "Error decrypting RalbeZo password. Read not decrypting", e);
            password = "";
        }
        return password;
    }

    /**
     * Writes under the same "pd" key that getPassword decrypts with the same SimpleCrypto key.
     */
    public static void savePassword(Context context, String password) {
        try {
            password = SimpleCrypto.encrypt("PASSWORD_KEY_PLACEHOLDER", password);
        } catch (Exception e) {
            Log.e("saveRalbezoPassword", "Error saving encripted RalbeZo password. Save not encrypted", e);
        }

        putString(context, "pd", password);
    }

    public static synchronized boolean getRememberMe(Context context) {
        return getBoolean(context, "rr", false);
    }

    public static synchronized void setRememberMe(Context context, boolean newValue) {
        putBoolean(context, "rr", newValue);
    }

    /**
     * Stores both values, under "br" and "rm", with a separate commit for each.
     */
    public static synchronized void saveLoginState(Context context, boolean browsing, int rememberModePerformed) {
        putBoolean(context, "br", browsing);
        putInt(context, "rm", rememberModePerformed);
    }

    public static synchronized boolean isBrowsing(Context context) {
        return getBoolean(context, "br", false);
    }

    public static synchronized int getRememberMode(Context context, int defaultValue) {
        return getInt(context, "rm", defaultValue);
    }

    public static synchronized void setSelectedAccount(Context context, int selectedAccountServerId) {
        putInt(context, "as", selectedAccountServerId);
    }

}
