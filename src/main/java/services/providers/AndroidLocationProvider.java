/*
 * Registers one listener with the system LocationManager when updates start and unregisters that
 * same listener when they stop. Each fix goes from the listener straight to the delegate on the
 * main thread, without filtering.
 */
package services.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Location updates from the device's own GPS receiver (LocationManager, "gps" provider), handed
 * to the delegate as they come.
 */
public class AndroidLocationProvider implements IDelegateLocationProvider {

    private static final String TAG = "AndroidLocationProvider";
    /**
     * Minimum time between fixes: 5000 ms, that is 5 seconds. The minimum distance passed with it
     * is 0, so updates depend on time alone.
     */
    private static final long UPDATE_INTERVAL_MS = 5000;

    private final IDelegateLocationResult delegate;
    private final LocationManager locationManager;
    /**
     * Kept as one field so removeLocationUpdates passes the very instance that was registered;
     * status and provider changes are ignored.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every fix is forwarded as it comes, with no check of accuracy or age.
            delegate.onLocationResult(location);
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

    public AndroidLocationProvider(IDelegateLocationResult delegate) {
        this.delegate = delegate;
        // Taken from the application context, so the caller need not supply a Context.
        this.locationManager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startLocationUpdates() {
        try {
            // The main looper makes callbacks run on the main thread even when this is called from
            // another thread; asking again with the same listener replaces the earlier request.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ex) {
            // No location permission, or no GPS receiver on the device.
            ApolloLogger.getInstance().e(TAG, "startLocationUpdates", ex);
        }
    }

    @Override
    public void removeLocationUpdates() {
        locationManager.removeUpdates(listener);
    }
}
