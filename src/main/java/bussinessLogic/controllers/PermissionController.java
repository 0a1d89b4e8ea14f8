/*
 * Works out which Android runtime permissions the app needs on the running SDK level and device
 * configuration, asks for them, and opens system settings screens for the permissions that cannot
 * be granted through a dialog. askPermissions is staged: each call starts at most one request and
 * returns true, so it must be called again after each result until it returns false.
 * getPermissions picks one of the fixed permission arrays, and needPermission checks any of them.
 * The request codes let result callbacks tell which request answered. Two string helpers turn
 * permission names into readable labels.
 */
package bussinessLogic.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import java.util.ArrayList;
import java.util.List;

import utils.Utils;

public class PermissionController {
    /**
     * Request codes that identify which request or settings screen a result belongs to; each value
     * is distinct.
     */
    public final static int PERMISSION_REQUEST_CODE = 1;
    public static final int PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION = 2;
    public static final int PERMISSION_MANAGE_OVERLAY_REQUEST_CODE = 101;
    public static final int PERMISSION_MANAGE_LOCATION_REQUEST_CODE = 102;
    public static final int PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE = 103;
    public static final int PERMISSION_GENERAL_REQUEST_CODE = 104;
    private static final String TAG = "PermissionController";
    /**
     * Set used on SDK 30 for the default configuration, with no storage permission.
     */
    private static final String[] PERMISSION_ALL_NEW = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION

    };
    /**
     * Garmin sets add the vendor navigation-provider permission to the matching default set.
     */
    private static final String[] PERMISSION_ALL_GARMIN_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"

    };
    /**
     * Set for SDK 31 and 32, adding the Bluetooth scan and connect permissions introduced on that
     * level.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static final String[] PERMISSION_ALL_API_31 = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static final String[] PERMISSION_ALL_GARMIN_API_31 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    /**
     * Set for SDK 33 and above, which also asks for notification posting.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String[] PERMISSION_ALL_API_33 = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String[] PERMISSION_ALL_GARMIN_API_33 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };


    /**
     * Veosphere and FleetillaLX configurations need only fine location on SDK 30 and above.
     */
    private static final String[] PERMISSION_ALL_VEOSPHERE_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] PERMISSION_ALL_FLEETILLALX_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * Sets for SDK 29 and below, which still include the legacy external storage write permission.
     */
    private static final String[] PERMISSION_ALL_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };
    private static final String[] PERMISSION_ALL_GARMIN_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };
    private static final String[] PERMISSION_ALL_VEOSPHERE_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private static final String[] PERMISSION_ALL_FLEETILLALX_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an Activity.
     */
    public static void GotoAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean askPermissions(Activity context) {
        //Ask connected-device foreground service and Bluetooth connect permissions on 34th sdk
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On SDK 34 and above, missing connected-device foreground service and Bluetooth
            // connect permissions are requested alone first; returning early leaves every later
            // stage for the next call.
            List<String> toRequest = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE);
            }

            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (!toRequest.isEmpty()) {
                context.requestPermissions(toRequest.toArray(new String[0]), PermissionController.PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        // If any permission in the chosen set is missing, the whole set is requested, including
        // ones already granted.
        String[] permission = getPermissions();
        if (needPermission(context, permission)) {
            context.requestPermissions(permission, PermissionController.PERMISSION_REQUEST_CODE);
            return true;
        } else if (PermissionController.needAccessBackgroundLocation(context)) {
            String[] permissionToRequest = new String[1];
            permissionToRequest[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            context.requestPermissions(permissionToRequest, PermissionController.PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION);
            return true;
        } else if (PermissionController.needOverlayPermission(context)) {
            // Overlay access cannot be requested by dialog; only LoginActivity shows an
            // explanation view, and any other activity still gets true with nothing shown.
            if ((context instanceof LoginActivity)) {
                ((LoginActivity) context).ShowPermissionView(context.getString(R.string.text_title_information_location), context.getString(R.string.text_overlay_permission), PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE, !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_swipe_white : R.drawable.ic_vs_touch_screen);
            }
            return true;
        }

        return false;
    }


    /**
     * Title-cases each word: a character after a space is title-cased and every other character
     * lowercased, so "ACCESS FINE LOCATION" becomes "Access Fine Location"; null or empty input is
     * returned unchanged.
     */
    public static String convertToTitleCaseIteratingChars(String text) {

        // If the string is null or empty, return the same string
        if (text == null || text.isEmpty()) {
            return text;
        }

        // StringBuilder for holding the Result
        StringBuilder converted = new StringBuilder();

        // Flag to track if the next character should be a Title Case (Capital) letter
        boolean convertNext = true;
        for (char ch : text.toCharArray()) {


            if (Character.isSpaceChar(ch)) {

                convertNext = true;
            } else if (convertNext) {

                ch = Character.toTitleCase(ch);
                convertNext = false;
            } else {

                ch = Character.toLowerCase(ch);
            }
            converted.append(ch);

        }

        // Returning the Result
        return converted.toString();
    }


    /**
     * Builds a display label from a permission name: "android.permission.ACCESS_FINE_LOCATION"
     * keeps its last dot segment and becomes "Access Fine Location", any name containing BLUETOOTH
     * becomes "Bluetooth", and null or empty gives an empty string.
     */
    public static String getPermissionCleaned(String _permission) {
        if (_permission == null || _permission.isEmpty()) {
            return "";
        } else {
            String permission = _permission;
            String[] data = permission.split("\\.");
            if (permission.contains("BLUETOOTH")) {
                permission = "BLUETOOTH";
            } else {
                if (data != null && data.length > 0) {
                    permission = data[data.length - 1];
                }
            }
            return convertToTitleCaseIteratingChars(permission.replace("_", " "));
        }
    }


    /**
     * SDK 29 and below use the OLD sets, SDK 30 the NEW sets, 31 and 32 the API_31 sets, and
     * anything newer the API_33 sets. Within each level Veosphere is checked before FleetillaLX
     * and both before Garmin, so a device with several flags gets the first match.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_OLD;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_OLD;
            } else {
                if (Utils.isGarminConfig()) {
                    return PERMISSION_ALL_GARMIN_OLD;
                } else {
                    return PERMISSION_ALL_OLD;
                }
            }

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_NEW;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_NEW;
            } else {
                if (Utils.isGarminConfig()) {
                    return PERMISSION_ALL_GARMIN_NEW;
                } else {
                    return PERMISSION_ALL_NEW;
                }
            }

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_NEW;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_NEW;
            } else {
                if (Utils.isGarminConfig()) {
                    return PERMISSION_ALL_GARMIN_API_31;
                } else {
                    return PERMISSION_ALL_API_31;
                }
            }


        } else {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_NEW;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_NEW;
            } else {
                if (Utils.isGarminConfig()) {
                    return PERMISSION_ALL_GARMIN_API_33;
                } else {
                    return PERMISSION_ALL_API_33;
                }
            }

        }
    }


    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void manageExternalStoragePermission(Activity activity) {
        // A failure to open the screen is reported to Crashlytics and not rethrown.
        try {
            if (!Environment.isExternalStorageManager()) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PermissionControllermanageExternalStoragePermission: ", ex.getMessage());
        }
    }

    private static boolean needAccessBackgroundLocation(Activity activity) {
        // False below SDK 29, while fine location is still missing, or in the DVIR configuration.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                && (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (!Utils.isDVIRConfig())
                && (activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED));

    }


    public static boolean needFullFileAccessPermission(Activity activity) {
        // Always false below SDK 30, where the all-files access check is not used.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (!Environment.isExternalStorageManager()));
    }


    public static boolean needOverlayPermission(Activity activity) {
        return !Settings.canDrawOverlays(activity);
    }

    /**
     * Stops at the first permission not granted; an empty array gives false.
     */
    public static boolean needPermission(Context context, String[] permission) {
        for (String perm : permission) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void requestFullAccessFilePermission(final Activity activity) {

        // The settings screen opens only while access is missing, and its result comes back with
        // the full file access request code.
        if (needFullFileAccessPermission(activity)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivityForResult(intent, PermissionController.PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE);

        }


    }

    /**
     * Opens the app's settings page; the request code tells the result handler that location was
     * the reason.
     */
    public static void requestFullLocationPermission(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, PermissionController.PERMISSION_MANAGE_LOCATION_REQUEST_CODE);


    }

    /**
     * Opens the same settings page as location but with the general request code, so the result
     * can be handled differently.
     */
    public static void requestGeneralPermission(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, PermissionController.PERMISSION_GENERAL_REQUEST_CODE);


    }

    public static void requestOverlayPermission(final Activity activity) {

        // The overlay settings screen opens only while the app cannot draw over other apps.
        if (needOverlayPermission(activity)) {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE);

        }

    }


}
