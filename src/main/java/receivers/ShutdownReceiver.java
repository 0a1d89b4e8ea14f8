package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.malfunctions.LogEntry;

import com.google.gson.Gson;

import modelClasses.Driver;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

/**
 * Records the device shutdown for the power malfunction check done after the restart: the time
 * ("lastShutdownTime", epoch seconds) and the reading taken at shutdown ("lastShutDownLogEntry":
 * time, odometer and active driver), and turns the restart check on
 * ("isRestartMalfunctionCheckActive"), so driving while the ELD was off can be found after the
 * device is powered on again.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    private static final String TAG = "ShutdownReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
            return;
        try {
            long now = System.currentTimeMillis() / 1000;
            Utils.SaveKey("lastShutdownTime", String.valueOf(now));
            Utils.SaveKey("isRestartMalfunctionCheckActive", "true");

            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver != null) {
                LogEntry entry = new LogEntry(now, Utils.GetLastReadOdometer(), driver.getHosDriverId());
                Utils.SaveKey("lastShutDownLogEntry", new Gson().toJson(entry));
            }
            ApolloLogger.getInstance().i(TAG, "Device shutting down at " + now);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}
