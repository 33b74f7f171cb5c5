/*
 * Reads Android system properties by running getprop once per key and keeping each first answer,
 * with integer parsing that falls back to a default.
 */
package com.fenvaro.cfilters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

class SystemProps {

    private static Map<String, String> cache = new HashMap<String, String>();

    public static int getIntProperty(String key, int def) {
        // Keys longer than 31 characters are rejected before any process is started.
        if (key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        }

        try {
            String val = getProperty(key);
            return Integer.parseInt(val);
        } catch (Exception e) {
            return def;
        }
    }

    private static String getProperty(String key) throws IOException, InterruptedException {

        // A cached null, from a key that printed nothing, is also returned without running getprop
        // again.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        // Pass the key as a single argument so it cannot add extra getprop arguments
        java.lang.Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", key});
        process.waitFor();
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String val = br.readLine();
        br.close();
        process.destroy();

        cache.put(key, val);

        return val;
    }
}
