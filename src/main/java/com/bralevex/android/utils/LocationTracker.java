/*
 * Eagerly created singleton that keeps the device's latest location, seeded from coordinates saved
 * in AppPreferences and updated by one listener registered with both the network and GPS providers
 * at a 60 s and 100 m minimum. Each update is cached, saved back to AppPreferences and posted on
 * the default EventBus as a LocationEvent. getLocation checks permissions on every call, returns
 * the cached fix first, falls back to the system's last known fix, and restarts updates when none
 * exists. resumeUpdates and pauseUpdates start and stop listening; resumeUpdates does nothing
 * while a listener is registered.
 */
package com.bralevex.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.bralevex.android.BralevexApp;
import com.bralevex.android.events.LocationEvent;
import com.bralevex.android.prefs.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Local location storage and listener
 */
@SuppressLint("MissingPermission")
public class LocationTracker {

    /**
     * hasPermissions requires every entry here to be granted, so denying either one makes
     * getLocation return null.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Built when the class loads, so BralevexApp.getContext() must already return a usable context
     * by then.
     */
    private static LocationTracker instance = new LocationTracker();

    /**
     * Field initializers run before the constructor body, so the manager exists before any
     * coordinates are restored.
     */
    private final LocationManager locationManager = createLocationManager();

    private LocationListener listener;

    /**
     * Null until prefs hold coordinates or the first update arrives; once set, getLocation returns
     * it without asking the system.
     */
    private Location lastLocation;

    private LocationTracker() {
        // read last coordinates
        if (AppPreferences.getInstance(BralevexApp.getContext()).isLocationSet()) {
            // The restored fix carries only latitude and longitude under provider name "home";
            // time, accuracy and altitude stay unset.
            lastLocation = new Location("home");
            lastLocation.setLatitude(AppPreferences.getInstance(BralevexApp.getContext()).getLastLatitude());
            lastLocation.setLongitude(AppPreferences.getInstance(BralevexApp.getContext()).getLastLongitude());
        }
    }

    private void registerListeners() {

        // One listener serves both providers, so a single removeUpdates call detaches both.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                lastLocation = newLocation;

                onNewLocation(newLocation);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Each provider is registered in its own try block, so a missing provider or a refused
        // request on one still lets the other register.
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    60000, // millis
                    100, // meters
                    listener);
        } catch (Exception e) {
            // ignore
        }

        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    60000, // millis
                    100, // meters
                    listener);
        } catch (Exception e) {
            // ignore
        }
    }

    private Context getAppContext() {
        return BralevexApp.getContext();
    }

    public static LocationTracker getInstance() {
        return instance;
    }

    private Location findLastKnownLocation() {
        // GPS is preferred; the network fix is used only when GPS has none, and null means neither
        // provider has one.
        Location lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return lastGps != null ? lastGps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private LocationManager createLocationManager() {
        return (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void onNewLocation(Location newLocation) {
        saveLocation(newLocation);
        EventBus.getDefault().post(new LocationEvent(newLocation));
    }

    /**
     * Unregister and register listeners
     */
    private void restartUpdates() {
        // Removing first keeps the old listener from staying registered beside the new one.
        removeUpdates();
        registerListeners();
    }

    /**
     * Unregisters listeners
     */
    private void removeUpdates() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            // Clearing the field is what lets resumeUpdates register again later.
            listener = null;
        }
    }

    private void saveLocation(Location location) {
        // getLocation passes the system fix straight in, which may be null; nothing is written
        // then and isLocationSet keeps its old value.
        if (location != null) {
            AppPreferences.getInstance(BralevexApp.getContext()).setLastLatitude(location.getLatitude());
            AppPreferences.getInstance(BralevexApp.getContext()).setLastLongitude(location.getLongitude());
            AppPreferences.getInstance(BralevexApp.getContext()).setLocationSet(true);
        }
    }

    /**
     * Returns last known location or null if it cannot be obtained
     * (e.g. location permissions are not granted)
     *
     * Subscribe to LocationEvent to listen to location updates
     */
    public Location getLocation() {

        // permission is checked each time
        if (!hasPermissions()) {
            return null;
        }

        // w/o re-register
        if (lastLocation != null) {
            return lastLocation;
        }

        // Reached only with permissions granted and no cached fix.
        Location loc = findLastKnownLocation();

        // no location found => re-register to ensure that we set up the connection
        if (loc == null) {
            // With no fix anywhere, listeners are re-registered so a later update can fill the
            // cache and post a LocationEvent.
            restartUpdates();
        }

        // save
        saveLocation(loc);

        return loc;
    }

    /**
     * Checks if location services are enabled
     */
    public boolean isLocationEnabled() {
        // True when either provider is enabled, even if the other is off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean hasPermissions() {

        for (String perm : LOCATION_PERMISSIONS) {
            int res = ContextCompat.checkSelfPermission(getAppContext(), perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void resumeUpdates() {
        // The null check prevents registering a second listener while one is active.
        if (hasPermissions() && listener == null) {
            registerListeners();
        }
    }

    public void pauseUpdates() {
        removeUpdates();
    }
}
