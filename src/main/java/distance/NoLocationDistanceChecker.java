package distance;

import android.content.Context;

import services.ApolloLogger;

/**
 * Measures how long the vehicle took to cover 8 km (about 5 miles) without a location fix. ECM
 * distances that arrive while no GPS distance has come in are added up from the moment the fix was
 * lost; when they reach 8 km the time taken is kept. A new GPS distance means the fix is back and
 * starts over. The positioning malfunction check subtracts that time, since an ELD needs a fix
 * only once the vehicle has moved 8 km.
 */
public class NoLocationDistanceChecker {
    private static final String TAG = "NoLocationDistanceChecker";
    private static final double MILES_IN_8_KM = 8 / 1.609344;
    private static NoLocationDistanceChecker instance;

    private static long noLocationStartTimestamp = 0;
    private static double milesWithoutLocation = 0;
    private static double timeTakenToCover8KmInHours = 0;
    private static long lastLocationTimestamp = 0;

    private Context context;

    public static synchronized NoLocationDistanceChecker getInstance() {
        if (instance == null) {
            instance = new NoLocationDistanceChecker();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static synchronized double getTimeTakenToCover8KmInHours() {
        return timeTakenToCover8KmInHours;
    }

    static synchronized void onLocationDistance(DistanceDoubleValue distance) {
        lastLocationTimestamp = distance.getTimestamp();
        noLocationStartTimestamp = 0;
        milesWithoutLocation = 0;
        timeTakenToCover8KmInHours = 0;
    }

    static synchronized void onECMDistance(DistanceDoubleValue distance) {
        // A GPS distance in the same minute means the location is still known.
        if (distance.getTimestamp() - lastLocationTimestamp <= 60) {
            return;
        }
        if (noLocationStartTimestamp == 0) {
            noLocationStartTimestamp = lastLocationTimestamp > 0 ? lastLocationTimestamp : distance.getTimestamp();
        }
        milesWithoutLocation += distance.getValue();
        if (timeTakenToCover8KmInHours == 0 && milesWithoutLocation >= MILES_IN_8_KM) {
            timeTakenToCover8KmInHours = (distance.getTimestamp() - noLocationStartTimestamp) / 3600.0;
            ApolloLogger.getInstance().d(TAG, "8 km covered without location in " + timeTakenToCover8KmInHours + " h");
        }
    }
}
