package distance;

import android.os.Handler;
import android.os.Looper;

import bussinessLogic.DriverAcumBL;

import modelClasses.Driver;
import modelClasses.DriverAcum;

import services.ApolloLogger;

import utils.Utils;

/**
 * Counts the distance driven in personal use (PU). The distance is kept per 24-hour window in the
 * driver's accumulator (puDailyAcum in km, window start pu24HTimestamp). Under a Canadian rule set
 * personal conveyance is limited to 75 km a day: when the window's distance reaches it, tracking
 * stops and the listener is told on the main thread.
 */
public class PUDistanceDataManager {
    private static final String TAG = "PUDistanceDataManager";
    public static final double CANADA_PU_LIMIT_KM = 75;
    private static final double KM_PER_MILE = 1.609344;
    private static PUDistanceDataManager instance;

    private Driver driver;
    private OnPUComplete listener;
    private boolean inPU = false;

    public static synchronized PUDistanceDataManager getInstance() {
        if (instance == null) {
            instance = new PUDistanceDataManager();
        }
        return instance;
    }

    public synchronized void setDriver(Driver driver) {
        this.driver = driver;
    }

    public synchronized boolean isInPU() {
        return inPU;
    }

    /**
     * Starts tracking. startAcumTime is the start of the stored 24-hour window; a window that has
     * ended (or none, 0) is restarted now with no distance.
     */
    public synchronized void startPU(long startAcumTime, OnPUComplete listener) {
        this.listener = listener;
        inPU = true;
        if (driver == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (driverAcum != null && (startAcumTime <= 0 || now - startAcumTime >= 86400)) {
            driverAcum.setPu24HTimestamp(now);
            driverAcum.setPuDailyAcum(0);
            DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 1");
        }
        ApolloLogger.getInstance().d(TAG, "PU started, window start: " + (driverAcum != null ? driverAcum.getPu24HTimestamp() : 0));
    }

    public synchronized void stopPU() {
        inPU = false;
        listener = null;
    }

    synchronized void addDistance(DistanceDoubleValue distance) {
        if (!inPU || driver == null || distance.getValue() <= 0) {
            return;
        }
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (driverAcum == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        if (now - driverAcum.getPu24HTimestamp() >= 86400) {
            driverAcum.setPu24HTimestamp(now);
            driverAcum.setPuDailyAcum(0);
        }
        driverAcum.setPuDailyAcum(driverAcum.getPuDailyAcum() + distance.getValue() * KM_PER_MILE);
        DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 2");

        if (Utils.isCanada(driver.getRuleSet()) && driverAcum.getPuDailyAcum() >= CANADA_PU_LIMIT_KM) {
            ApolloLogger.getInstance().d(TAG, "PU distance for the day used: " + driverAcum.getPuDailyAcum() + " km");
            final OnPUComplete toNotify = listener;
            stopPU();
            if (toNotify != null) {
                new Handler(Looper.getMainLooper()).post(toNotify::PUDistanceCompleteForTheDay);
            }
        }
    }
}
