package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.PrincipalActivity;

/**
 * Told when the date changes while the main screen is shown: the screen reloads, so its clocks
 * and logbook show the new day.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    private PrincipalActivity activity;

    public void setActivity(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_DATE_CHANGED.equals(intent.getAction()))
            return;
        if (activity != null && !activity.isFinishing()) {
            // The screen reloads its data in onResume, as it does after a log adjustment.
            activity.runOnUiThread(activity::onResume);
        }
    }
}
