/*
 * Reads and writes app settings in one SharedPreferences file, reached two ways: instance methods,
 * called on the singleton from getInstance (for example by androidx preference screens), and
 * static methods that take a Context. Both ways use the same static prefs field, so whichever
 * opens the file first fixes it for the process, and contexts passed later are ignored. Every
 * write goes through an editor and apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.fenvaro.camera10.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceDataStore;

import java.util.Set;

/**
 * Serves androidx preference screens as a PreferenceDataStore and also offers static read/write
 * helpers. Both paths share one static SharedPreferences for the file "coocamera", opened with
 * MODE_PRIVATE.
 */
public class PreferenceStore extends PreferenceDataStore {
    /**
     * Null until the constructor or obtainPrefs opens the file; after that it is never reassigned.
     */
    private static SharedPreferences prefs;
    /**
     * Created on the first getInstance call and returned unchanged afterwards, whatever context
     * later calls pass.
     */
    private static PreferenceStore instance;

    /**
     * Private so callers go through getInstance; it opens the file only if the static helpers have
     * not already done so, and keeps no reference to the context.
     */
    private PreferenceStore(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("coocamera", Context.MODE_PRIVATE);
        }
    }


    /**
     * Also accepts keys stored as strings, such as values written by putString or a list
     * preference. A stored "15" returns 15; a stored non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    public static int getInt(Context ctx, String key, int defValue) {
        SharedPreferences prefs = obtainPrefs(ctx);
        int value;
        try {
            // SharedPreferences.getInt throws ClassCastException when the stored value has another
            // type, which sends control to the string fallback below.
            value = prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            // If the key holds neither an int nor a string, this getString call also throws
            // ClassCastException, and that one leaves the method.
            String str = prefs.getString(key, null);
            if (str != null) {

                value = Integer.parseInt(str);
            } else {
                value = defValue;
            }
        }
        return value;
    }

    @Override
    public void putInt(String key, int value) {
        // The null checks in the instance methods make a write a no-op, and a read return
        // defValue, while the file is not open.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static PreferenceStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PreferenceStore(ctx);
        }
        return instance;
    }

    @Override
    public void putString(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(key, value);
            editor.apply();
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        if (prefs != null) {
            value = prefs.getBoolean(key, defValue);
        }
        return value;
    }

    @Override
    public int getInt(String key, int defValue) {
        int value = defValue;
        if (prefs != null) {
            // Unlike the static getInt, this has no string fallback, so a value stored as a string
            // makes prefs.getInt throw ClassCastException.
            value = prefs.getInt(key, defValue);
        }
        return value;
    }

    @Override
    public String getString(String key, String defValue) {
        String value = defValue;
        if (prefs != null) {
            value = prefs.getString(key, defValue);
        }
        return value;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> value = defValue;
        if (prefs != null) {
            value = prefs.getStringSet(key, defValue);
        }
        return value;
    }

    /**
     * Opens the file through obtainPrefs if needed, so it works even before getInstance has been
     * called.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = obtainPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = obtainPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Opens the file once and keeps it. Returns null if nothing has opened it yet and context is
     * null; putInt and putString then skip the write.
     */
    private static SharedPreferences obtainPrefs(Context context) {
        // Both conditions are needed: an open file is never replaced by a new context, and a null
        // context cannot open one.
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("coocamera", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = obtainPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }


    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = obtainPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Calls prefs.edit() without a null check, so it needs a non-null context or a file already
     * opened by another call.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = obtainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
