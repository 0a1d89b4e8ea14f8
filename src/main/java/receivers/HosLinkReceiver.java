package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.CoDriverActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import services.ApolloLogger;

import utils.Utils;

/**
 * Link with a companion app on the device (HosLink): it asks this app to log a driver in
 * (ACTION_LOGIN_DRIVER), a co-driver in (ACTION_LOGIN_CO_DRIVER, extras "user" and "password",
 * and "language" for the driver) or the driver out (ACTION_LOGOUT_DRIVER). The request opens the
 * screen that does it; the companion's package ("packageName" extra) is kept so the answers
 * (notifyResponseInLoginProcess here, the logout answer in DriverBL.Logout) reach it.
 */
public class HosLinkReceiver extends BroadcastReceiver {

    private static final String TAG = "HosLinkReceiver";

    static final String ACTION_LOGIN_DRIVER = "ACTION_LOGIN_DRIVER";
    static final String ACTION_LOGIN_CO_DRIVER = "ACTION_LOGIN_CO_DRIVER";
    static final String ACTION_LOGOUT_DRIVER = "ACTION_LOGOUT_DRIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (action == null || extras == null)
            return;

        Class<?> screen;
        switch (action) {
            case ACTION_LOGIN_DRIVER:
                screen = LoginActivity.class;
                break;
            case ACTION_LOGIN_CO_DRIVER:
                screen = CoDriverActivity.class;
                break;
            case ACTION_LOGOUT_DRIVER:
                screen = PrincipalActivity.class;
                break;
            default:
                return;
        }

        String packageName = extras.getString("packageName", "");
        if (packageName != null && !packageName.isEmpty()) {
            Utils.SaveKey("packageName", packageName);
        }
        ApolloLogger.getInstance().d(TAG, "Request " + action + " from " + packageName);

        Intent screenIntent = new Intent(context, screen);
        screenIntent.setAction(action);
        screenIntent.putExtras(extras);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(screenIntent);
    }

    /**
     * Tells the companion app how a login went: code 1 logged in, 0 not, with the message shown
     * to the user. Nothing is sent when no companion app ever asked.
     */
    public static void notifyResponseInLoginProcess(Context context, int code, String message) {
        String packageName = Utils.GetValue("packageName");
        if (packageName == null || packageName.isEmpty())
            return;

        Intent intent = new Intent();
        intent.setAction(context instanceof CoDriverActivity ? ACTION_LOGIN_CO_DRIVER : ACTION_LOGIN_DRIVER);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(packageName);

        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        bundle.putString("packageName", context.getPackageName());
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }
}
