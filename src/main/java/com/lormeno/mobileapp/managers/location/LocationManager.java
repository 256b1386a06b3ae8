package com.lormeno.mobileapp.managers.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's location as the platform's location service last knew it, and the addresses the
 * platform's Geocoder finds there.
 */
public class LocationManager {

    private static LocationManager sInstance;

    private final Context mContext;

    /** Made on the first address lookup and used for the later ones. */
    private Geocoder mGeocoder;

    private LocationManager(Context context) {
        mContext = context;
    }

    /**
     * The app's location manager.
     */
    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager(SmartApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * True when the app holds a location permission and the GPS or network provider is on.
     */
    public boolean isLocationEnabled() {
        boolean permitted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        android.location.LocationManager manager = getPlatformManager();
        return permitted && (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The latitude of the newest location a provider knows; 0.0 when none knows one.
     */
    public double getCurrentLatitude() {
        Location location = getLastLocation();
        return (location != null) ? location.getLatitude() : 0.0;
    }

    /**
     * The longitude of the newest location a provider knows; 0.0 when none knows one.
     */
    public double getCurrentLongitude() {
        Location location = getLastLocation();
        return (location != null) ? location.getLongitude() : 0.0;
    }

    /**
     * The address the Geocoder finds at the newest known location (at most one); empty when there
     * is no location, no Geocoder or no answer.
     */
    public List<Address> getLocationList(Context context) {
        Location location = getLastLocation();
        if (location == null || !Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(context.getApplicationContext());
        }
        try {
            return mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.ex(e);
            return new ArrayList<>();
        }
    }

    private android.location.LocationManager getPlatformManager() {
        return (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location of the enabled providers, or null.
     */
    private Location getLastLocation() {
        Location newest = null;
        try {
            android.location.LocationManager manager = getPlatformManager();
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            DebugLog.ex(e);
        }
        return newest;
    }
}
