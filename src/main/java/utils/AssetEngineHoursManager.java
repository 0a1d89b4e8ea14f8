package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last known engine hours of each vehicle, by VIN: the value the ECM gave before a disconnect and
 * the value the server has. The newer of the two is the best available.
 */
public class AssetEngineHoursManager {
    private static final String PREFERENCES_NAME = "AssetEngineHours";

    private final SharedPreferences preferences;

    public AssetEngineHoursManager() {
        preferences = MyApplication.GetAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeEngineHoursForAsset(String vin, double engineHours) {
        store("local_", vin, engineHours);
    }

    public void storeServerEngineHoursForAsset(String vin, double engineHours) {
        store("server_", vin, engineHours);
    }

    private void store(String prefix, String vin, double engineHours) {
        if (vin == null || vin.isEmpty()) {
            return;
        }
        preferences.edit()
                .putString(prefix + vin, String.valueOf(engineHours))
                .putLong(prefix + vin + "_time", System.currentTimeMillis())
                .apply();
    }

    /** The most recently stored engine hours of the vehicle, 0 when none. */
    public double getEngineHoursForAsset(String vin) {
        if (vin == null || vin.isEmpty()) {
            return 0;
        }
        long localTime = preferences.getLong("local_" + vin + "_time", -1);
        long serverTime = preferences.getLong("server_" + vin + "_time", -1);
        if (localTime < 0 && serverTime < 0) {
            return 0;
        }
        String prefix = localTime >= serverTime ? "local_" : "server_";
        try {
            return Double.parseDouble(preferences.getString(prefix + vin, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
