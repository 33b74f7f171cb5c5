package com.fenvaro.lib.cameracompat.preferences;

/**
 * A menu list whose entries come with an icon and a label each, at the same positions.
 */
public class IconListPreference extends CameraPreference {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private CharSequence[] labels;
    private int[] iconIds;

    public IconListPreference(BasePreferences preferences, String key) {
        super(preferences, key);
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setLabels(CharSequence[] labels) {
        this.labels = labels;
    }

    /** The label at the position of the given entry value, or null if it is not an entry. */
    public CharSequence getLabel(CharSequence entryValue) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(entryValue)) {
                return labels[i];
            }
        }
        return null;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    public void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }
}
