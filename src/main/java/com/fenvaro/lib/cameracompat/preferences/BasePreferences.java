/*
 * Routes each setting key to one of two SharedPreferences files: a global file named after the
 * package, or a per-camera file named after the package and the camera id. The subclass's
 * isGlobalKey makes the choice for every get and put. The local file is null until setLocalId
 * runs, so reading or writing a per-camera key before then throws NullPointerException. Listeners
 * are kept in a list so that they can be moved when the local file changes.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera settings kept in two files: keys the app names global are shared by all cameras, every
 * other key is kept per camera, in the file of the camera given to setLocalId.
 */
public abstract class BasePreferences {

    private final SharedPreferences global;
    private SharedPreferences local;
    /**
     * Needed because SharedPreferences cannot list its own listeners, and setLocalId has to move
     * them from the old local file to the new one.
     */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();

    public BasePreferences(Context context) {
        global = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    protected abstract boolean isGlobalKey(String key);

    /**
     * Switches the per-camera file; registered listeners move to it.
     */
    public void setLocalId(Context context, int cameraId) {
        // Detaching from the old camera's file first stops its changes from reaching listeners
        // after the switch.
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            if (local != null) {
                local.unregisterOnSharedPreferenceChangeListener(listener);
            }
        }
        // For package com.x and camera 1 this opens "com.x_preferences_1".
        local = context.getSharedPreferences(context.getPackageName() + "_preferences_" + cameraId, Context.MODE_PRIVATE);
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            local.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    private SharedPreferences of(String key) {
        return isGlobalKey(key) ? global : local;
    }

    public String getString(String key, String defValue) {
        return of(key).getString(key, defValue);
    }

    public void putString(String key, String value) {
        of(key).edit().putString(key, value).apply();
    }

    /**
     * A listener added before the first setLocalId is attached to the local file once setLocalId
     * runs, through the list.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
        global.registerOnSharedPreferenceChangeListener(listener);
        if (local != null) {
            local.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // List.remove drops one occurrence, so a listener added twice stays in the list once.
        listeners.remove(listener);
        global.unregisterOnSharedPreferenceChangeListener(listener);
        if (local != null) {
            local.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
