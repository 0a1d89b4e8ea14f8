package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;

import modelClasses.Driver;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Answers "ACTION_UPDATE" (the state asked for within the app) by sending the companion app
 * (HosLink, see HosLinkReceiver) the current session: code 1 with the active driver's user name
 * when a driver is logged in, else 0 with the reason the app cannot reach the server, if any.
 */
public class HosLinkUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"ACTION_UPDATE".equals(intent.getAction()))
            return;
        String packageName = Utils.GetValue("packageName");
        if (packageName == null || packageName.isEmpty())
            return;

        Driver driver = MySingleton.getInstance().getActiveDriver();
        Intent answer = new Intent("ACTION_UPDATE");
        answer.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        answer.setPackage(packageName);
        Bundle bundle = new Bundle();
        bundle.putInt("code", driver != null ? 1 : 0);
        bundle.putString("message", driver != null ? driver.getHosUserName() : ValidateMessage());
        bundle.putString("packageName", context.getPackageName());
        answer.putExtras(bundle);
        context.sendBroadcast(answer);
    }

    /**
     * The message for a request that needs the server: empty when the device is online, else the
     * no-internet text.
     */
    public static String ValidateMessage() {
        return Utils.IsOnline() ? "" : MyApplication.GetAppContext().getString(R.string.no_internet);
    }
}
