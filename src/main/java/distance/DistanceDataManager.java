package distance;

import utils.Core;

/**
 * Receives every distance travelled, from GPS fixes and from ECM odometer deltas, and hands it to
 * the personal-use tracker and the no-location checker. While the ECM delivers distances they are
 * the ones counted for personal use; GPS distances count only when no ECM distance came in the
 * last two minutes, so the same stretch is not counted twice.
 */
public class DistanceDataManager {
    private static final long ECM_FRESH_SECONDS = 120;
    private static DistanceDataManager instance;

    private long lastECMDistanceTimestamp = 0;

    public static synchronized DistanceDataManager getInstance() {
        if (instance == null) {
            instance = new DistanceDataManager();
        }
        return instance;
    }

    public synchronized void onDistanceResultByLocation(DistanceDoubleValue distance) {
        NoLocationDistanceChecker.onLocationDistance(distance);
        if (distance.getTimestamp() - lastECMDistanceTimestamp > ECM_FRESH_SECONDS) {
            PUDistanceDataManager.getInstance().addDistance(distance);
        }
    }

    public synchronized void onDistanceResultByECM(DistanceDoubleValue distance) {
        if (distance.getProvider() == Core.DistanceProvider.ECM.ordinal()) {
            lastECMDistanceTimestamp = distance.getTimestamp();
        }
        NoLocationDistanceChecker.onECMDistance(distance);
        PUDistanceDataManager.getInstance().addDistance(distance);
    }
}
