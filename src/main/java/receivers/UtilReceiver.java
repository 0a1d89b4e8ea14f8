package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.ScheduleBL;

import modelClasses.Schedule;

import services.ApolloLogger;

import utils.Core;

/**
 * Hears the device's low battery and low storage warnings. Low storage may keep the ELD from
 * recording: the data recording malfunction check of AlarmService is scheduled to run at once.
 */
public class UtilReceiver extends BroadcastReceiver {

    private static final String TAG = "UtilReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            ApolloLogger.getInstance().i(TAG, "Device battery low");
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            ApolloLogger.getInstance().i(TAG, "Device storage low, checking data recording malfunction");
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0,
                    System.currentTimeMillis() / 1000, 0L, "", ""));
        }
    }
}
