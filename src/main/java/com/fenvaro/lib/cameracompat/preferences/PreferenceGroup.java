/*
 * Builds a tree node that keeps its children in insertion order. add is package-private, so code
 * in this package, such as PreferenceLoader, builds the tree. Both lookups walk depth-first, so
 * the first match in document order wins.
 */
package com.fenvaro.lib.cameracompat.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry holding others. Lookups and removals by key also search nested groups.
 */
public class PreferenceGroup extends CameraPreference {

    private final List<CameraPreference> children = new ArrayList<>();

    public PreferenceGroup(BasePreferences preferences, String key) {
        super(preferences, key);
    }

    void add(CameraPreference preference) {
        children.add(preference);
    }

    public int size() {
        return children.size();
    }

    public CameraPreference get(int index) {
        return children.get(index);
    }

    public CameraPreference findPreference(String key) {
        for (CameraPreference preference : children) {
            // key.equals means a child with a null key never matches, and a null argument throws.
            if (key.equals(preference.getKey())) {
                return preference;
            }
            // A nested group is searched before the siblings that follow it.
            if (preference instanceof PreferenceGroup) {
                CameraPreference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean removePreference(String key) {
        for (int i = 0; i < children.size(); i++) {
            CameraPreference preference = children.get(i);
            if (key.equals(preference.getKey())) {
                // Only the first match is removed, and the search stops there.
                children.remove(i);
                return true;
            }
            if (preference instanceof PreferenceGroup && ((PreferenceGroup) preference).removePreference(key)) {
                return true;
            }
        }
        return false;
    }
}
