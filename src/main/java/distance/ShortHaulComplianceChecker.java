/*
 * Runs a compliance check on the main looper once a minute for as long as monitoring is on, and
 * turns off the active driver's short-haul flag the first time the shift has gone on too long. The
 * shift start comes from the driver's accumulator, and the flag change is saved through DriverBL.
 * When the flag is turned off, monitoring stops by itself and has to be started again. setContext
 * must be called before a check fails, or the state is saved and logged but nothing is broadcast.
 */
package distance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;

import modelClasses.Driver;
import modelClasses.DriverAcum;

import services.ApolloLogger;

import utils.MySingleton;

/**
 * While monitoring, checks every minute that the active driver still meets the short-haul
 * exemption: the work shift must end within 14 hours of its start. Past that the exemption is
 * turned off for the driver and "SHORT_HAUL_DISABLED" is broadcast with the reason.
 */
public class ShortHaulComplianceChecker {
    private static final String TAG = "ShortHaulComplianceChecker";
    private static final long CHECK_INTERVAL_MS = 60 * 1000L;
    private static final double SHORT_HAUL_SHIFT_HOURS = 14;
    private static ShortHaulComplianceChecker instance;

    /**
     * Bound to the main looper, so every check and every reschedule runs on the UI thread,
     * whichever thread starts monitoring.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean monitoring = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkCompliance();
            // This flag is read after checkCompliance has run, so a check that calls
            // stopMonitoring is not posted again.
            if (monitoring) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public static synchronized ShortHaulComplianceChecker getInstance() {
        if (instance == null) {
            instance = new ShortHaulComplianceChecker();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        // Without this guard a second call would start a second chain of posts, and the check
        // would run twice a minute.
        if (monitoring) {
            return;
        }
        monitoring = true;
        handler.post(check);
    }

    public void stopMonitoring() {
        monitoring = false;
        // Drops the check that is already waiting in the queue, so none runs after the stop.
        handler.removeCallbacks(check);
    }

    private void checkCompliance() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // Only a driver whose flag is exactly 1 is checked, and any other value is skipped. A
            // missing or zero shift start is skipped as well.
            if (driver == null || driver.getShortHaulEnabled() != 1) {
                return;
            }
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum == null || driverAcum.getShiftStartTimestamp() <= 0) {
                return;
            }
            // Gives elapsed hours as a fraction. For example, a shift that began 50,460 s ago
            // gives 14.017 h, which is over 14, while 50,400 s gives exactly 14.0, which is not.
            double shiftHours = (System.currentTimeMillis() / 1000 - driverAcum.getShiftStartTimestamp()) / 3600.0;
            if (shiftHours > SHORT_HAUL_SHIFT_HOURS) {
                driver.setShortHaulEnabled(0);
                DriverBL.UpdateDriver(driver);
                stopMonitoring();
                if (context != null) {
                    Intent intent = new Intent("SHORT_HAUL_DISABLED");
                    // Setting the package limits delivery to receivers inside this app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("reason", "more than " + (int) SHORT_HAUL_SHIFT_HOURS + " hours since the start of the shift");
                    context.sendBroadcast(intent);
                }
                ApolloLogger.getInstance().d(TAG, "Short haul disabled after " + shiftHours + " h in the shift");
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "checkCompliance", ex);
        }
    }
}
