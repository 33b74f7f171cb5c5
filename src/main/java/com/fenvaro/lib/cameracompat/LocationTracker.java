/*
 * Collects location fixes from the GPS and network providers so callers can ask for the latest
 * one. Callers switch reception on and off with setReceiving, which only acts when the state
 * changes, the tracker is not suppressed and location permission is held. Each provider has its
 * own listener that keeps a copy of its last fix and drops it when the provider becomes unusable.
 * getLastLocation prefers the GPS fix and falls back to the network one. If registration is
 * refused by the system, the error callback gets code 1 and reception is switched back off.
 */
package com.fenvaro.lib.cameracompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class LocationTracker {

    public interface LocationErrorCallback {
        void onError(int errorCode);
    }

    private Context context;
    private LocationManager locationManager;
    private LocationErrorCallback callback;
    /**
     * True while updates are meant to be flowing. It is set before registration starts, so a
     * failed registration has to reset it through setReceiving(false).
     */
    private boolean active;
    /**
     * While true, setReceiving ignores every state change in both directions. Updates that are
     * already running are left as they are.
     */
    private boolean suppressed = false;

    /**
     * Index 0 is GPS and index 1 is network. getLastLocation walks this order, so a GPS fix wins
     * over a network fix, and the start method registers each listener by this index.
     */
    ProviderLocationListener[] providerListeners = new ProviderLocationListener[] {
            new ProviderLocationListener(LocationManager.GPS_PROVIDER),
            new ProviderLocationListener(LocationManager.NETWORK_PROVIDER)
    };

    public LocationTracker(Context context, LocationErrorCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Before API 23 permissions are granted at install time, so only newer releases need the
     * runtime check for fine location.
     */
    private boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < 23 ||
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for updates at most every 1000 ms, with no minimum distance, from network first and
     * then GPS. A SecurityException from either request aborts the rest. An
     * IllegalArgumentException, for example when a device has no GPS provider, only skips that
     * provider.
     */
    private void startReceivingLocationUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, providerListeners[1]);
            } catch (SecurityException e) {
                Log.i("LocationManager", "fail to request location update, ignore", e);
                if (callback != null) {
                    callback.onError(1);
                }
                // active is already true at this point, so this call flips it back to false and
                // unregisters any listener that did get added. If the tracker is suppressed, the
                // call returns early and active stays true.
                setReceiving(false);
                return;
            } catch (IllegalArgumentException e) {
                Log.d("LocationManager", "provider does not exist " + e.getMessage());
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, providerListeners[0]);
            } catch (SecurityException e) {
                Log.i("LocationManager", "fail to request location update, ignore", e);
                if (callback != null) {
                    callback.onError(1);
                }
                setReceiving(false);
                return;
            } catch (IllegalArgumentException e) {
                Log.d("LocationManager", "provider does not exist " + e.getMessage());
            }
            Log.d("LocationManager", "startReceivingLocationUpdates");
        }
    }

    /**
     * Tries to remove every listener, including any that was never registered. Each failure is
     * logged and skipped, so one failed removal does not prevent the others.
     */
    private void stopReceivingLocationUpdates() {
        if (locationManager != null) {
            for (int i = 0; i < providerListeners.length; ++i) {
                try {
                    locationManager.removeUpdates(providerListeners[i]);
                } catch (Exception ex) {
                    Log.i("LocationManager", "fail to remove location listners, ignore", ex);
                }
            }
            Log.d("LocationManager", "stopReceivingLocationUpdates");
        }
    }

    /**
     * Returns null when reception is off, even if a listener still holds an old fix. Otherwise it
     * returns the first provider in listener order that has a valid fix, or null if neither has
     * one.
     */
    public Location getLastLocation() {
        if (!active) {
            return null;
        }
        for (int i = 0; i < providerListeners.length; ++i) {
            Location lastLocation = providerListeners[i].getLocation();
            if (lastLocation != null) {
                return lastLocation;
            }
        }
        Log.d("LocationManager", "No location received yet.");
        return null;
    }

    /**
     * With no permission the call does nothing, so active stays unchanged and the caller is not
     * told. Repeating the current state is also a no-op.
     */
    public void setReceiving(boolean receive) {
        if (active != receive) {
            if (suppressed) {
                return;
            }
            if (hasLocationPermission()) {
                active = receive;
                if (active) {
                    startReceivingLocationUpdates();
                } else {
                    stopReceivingLocationUpdates();
                }
            }
        }
    }

    public void setSuppressed(boolean suppress) {
        suppressed = suppress;
    }

    /**
     * Records fixes from one provider into a Location object that it reuses. hasFix decides
     * whether that object counts as valid.
     */
    private class ProviderLocationListener implements LocationListener {
        String provider;
        Location lastLocation;
        boolean hasFix = false;

        public ProviderLocationListener(String provider) {
            this.provider = provider;
            // Starts as an empty Location for the provider, but getLocation hides it until a real
            // fix arrives.
            this.lastLocation = new Location(this.provider);
        }

        public Location getLocation() {
            return hasFix ? lastLocation : null;
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            double lat = newLocation.getLatitude();
            double lon = newLocation.getLongitude();

            // Filter out (0.0, 0.0) locations.
            if (lat == 0.0 && lon == 0.0) {
                return;
            }
            if (!hasFix) {
                Log.d("LocationManager", "Got first location.");
            }

            // Copies the fix into the existing object rather than keeping the caller's instance,
            // so a later update overwrites what an earlier getLocation returned.
            lastLocation.set(newLocation);
            hasFix = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider invalidates its fix. The next accepted onLocationChanged
            // restores it.
            hasFix = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // An AVAILABLE status leaves hasFix alone. A fresh fix only returns after the next
            // accepted location update.
            if (status == LocationProvider.OUT_OF_SERVICE
                    || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                hasFix = false;
            }
        }
    }
}
