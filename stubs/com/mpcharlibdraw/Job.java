/*
 * Stand-in for the com.mpcharlibdraw status-report library, which no public registry serves.
 * Written from the calls the app makes; only the called members exist.
 */
package com.mpcharlibdraw;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Holds the jobs of the status report.
 */
public class Job {

    /**
     * Files a driver status report. The vendor's collection service cannot be had, so the report
     * is kept as JSON in the app's "mpcharlibdraw" preferences (the latest one and a count),
     * where the service would have picked it up.
     */
    public static class CheckStatus {
        private static final String PREFERENCES = "mpcharlibdraw";
        private final Context context;

        public CheckStatus(Context context) {
            this.context = context;
        }

        public void CheckDriverStatus(Service.DataRequest dataRequest) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            preferences.edit()
                    .putString("lastStatusReport", new Gson().toJson(dataRequest))
                    .putInt("statusReportCount", preferences.getInt("statusReportCount", 0) + 1)
                    .apply();
        }
    }
}
