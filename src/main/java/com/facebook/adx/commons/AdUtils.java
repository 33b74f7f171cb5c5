package com.facebook.adx.commons;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * The networks to try for a placement, in order, from a config such as
     * {"default":[{"network":"facebook","id":"…"},{"network":"admob","id":"…","ad_rate":"30"}],
     * "home":[…]}: the placement's own list, else the default one; null for no config.
     */
    public static JSONArray getNetworkList(Context context, String placementName, String config) throws JSONException {
        if (config == null || config.isEmpty()) return null;
        JSONObject placements = new JSONObject(config);
        if (placementName != null && placements.has(placementName)) {
            return placements.getJSONArray(placementName);
        }
        return placements.optJSONArray("default");
    }
}
