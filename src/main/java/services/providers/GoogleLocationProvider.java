/*
 * Streams high-accuracy fixes from Google Play services' fused location provider to the delegate,
 * one call per fix. startLocationUpdates registers the single callback held in a field, and
 * removeLocationUpdates unregisters that same object, so updates stop only through the instance
 * that started them.
 */
package services.providers;

import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Location updates from Google Play services' fused location provider, at high accuracy, handed
 * to the delegate as they come.
 */
public class GoogleLocationProvider implements IDelegateLocationProvider {

    private static final String TAG = "GoogleLocationProvider";
    /**
     * Fixes are requested about every 5 seconds, but the provider may deliver them as often as
     * every FASTEST_UPDATE_INTERVAL_MS.
     */
    private static final long UPDATE_INTERVAL_MS = 5000;
    private static final long FASTEST_UPDATE_INTERVAL_MS = 1000;

    private final IDelegateLocationResult delegate;
    private final FusedLocationProviderClient client;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            // One result can batch several fixes, and each goes to the delegate in the order the
            // result lists them.
            for (Location location : result.getLocations()) {
                delegate.onLocationResult(location);
            }
        }
    };

    public GoogleLocationProvider(IDelegateLocationResult delegate) {
        this.delegate = delegate;
        this.client = LocationServices.getFusedLocationProviderClient(MyApplication.GetAppContext());
    }

    @Override
    public void startLocationUpdates() {
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS)
                .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_MS)
                .build();
        // Without location permission the request throws SecurityException, which is logged, and
        // no updates start.
        try {
            // The main looper makes the callback, and so the delegate, run on the main thread.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException ex) {
            // No location permission.
            ApolloLogger.getInstance().e(TAG, "startLocationUpdates", ex);
        }
    }

    @Override
    public void removeLocationUpdates() {
        client.removeLocationUpdates(callback);
    }
}
