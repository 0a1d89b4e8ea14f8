package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells a first run, a normal run and the first run after an upgrade apart, by the version code
 * the app last ran with. The status is taken when the checker is made; checkFirstRun reports it
 * and records this run's version.
 */
public abstract class AppRunStatusChecker {
    private static final String PREFERENCES_NAME = "AppRunStatus";
    private static final String VERSION_KEY = "lastVersionCode";

    private final SharedPreferences preferences;
    private final int lastVersionCode;
    private final int currentVersionCode;

    public AppRunStatusChecker(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        lastVersionCode = preferences.getInt(VERSION_KEY, -1);
        currentVersionCode = Utils.GetVersionCode();
    }

    public abstract void onFirstRun();

    public abstract void onUpgrade(int oldVersionCode, int newVersionCode);

    public void checkFirstRun() {
        if (isFirstRun()) {
            onFirstRun();
        } else if (isAppUpgrade()) {
            onUpgrade(lastVersionCode, currentVersionCode);
        }
        preferences.edit().putInt(VERSION_KEY, currentVersionCode).apply();
    }

    public boolean isFirstRun() {
        return lastVersionCode == -1;
    }

    public boolean isNormalRun() {
        return lastVersionCode != -1 && lastVersionCode == currentVersionCode;
    }

    public boolean isAppUpgrade() {
        return lastVersionCode != -1 && lastVersionCode < currentVersionCode;
    }
}
