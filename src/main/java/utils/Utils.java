package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.SpeedThresholdManager;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import interfaces.IUpdateLocationSelected;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.VehicleProfile;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.geolocation.GeoLocation;
import modelClasses.event.DrivingEventAssignments;
import modelClasses.event.Event;
import modelClasses.requests.UpdateAssetRequest;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;

import webServices.WebServiceControl;

/**
 * The app's shared helpers. Settings live in one SharedPreferences file as strings; an unset key
 * reads as "". Dates and times are shown in the active driver's time zone.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String PREFERENCES_NAME = "HOSSettings";
    private static final String RTDB_PREFERENCES_NAME = "HOSRealtimeNodes";

    public static final double MILES_TO_KM = 1.609344;

    private static boolean rtdbListenersActive = false;
    private static int rtdbListenedDriverId = 0;
    private static AlertDialog dialog;
    private static final Map<Integer, AlertDialog> systemAlerts = new java.util.HashMap<>();

    private static Context getContext() {
        return MyApplication.GetAppContext();
    }

    //region Settings
    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void SaveKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** The stored value, or "" when the key was never saved. */
    public static String GetValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void RemoveValue(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /** Keeps the object as JSON under the key. */
    public static void saveObject(Context context, String key, Object object) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(object)).apply();
    }
    //endregion

    //region Configuration
    /**
     * A build configuration is a stored "true"/"false" setting named after it; an unset one takes
     * the given default.
     */
    private static boolean IsConfigEnabled(String key, boolean defaultValue) {
        String value = GetValue(key);
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean isBluetoothConfig() {
        return IsConfigEnabled("BluetoothConfig", true);
    }

    public static boolean isWithoutDonutsConfig() {
        return IsConfigEnabled("WithoutDonutsConfig", false);
    }

    public static boolean isNewDesignConfig() {
        return IsConfigEnabled("NewDesignConfig", false);
    }

    public static boolean isDVIRConfig() {
        return IsConfigEnabled("DVIRConfig", false);
    }

    public static boolean isFleetillaLXConfig() {
        return IsConfigEnabled("FleetillaLXConfig", false);
    }

    public static boolean isAllFleetillaConfig() {
        return IsConfigEnabled("AllFleetillaConfig", false);
    }

    public static boolean isSuntechConfig() {
        return IsConfigEnabled("SuntechConfig", false);
    }

    public static boolean isGarminConfig() {
        return IsConfigEnabled("GarminConfig", false);
    }

    public static boolean isVeosphereConfig() {
        return IsConfigEnabled("VeosphereConfig", false);
    }

    public static boolean isVeosphereCalampConfig() {
        return IsConfigEnabled("VeosphereCalampConfig", false);
    }

    public static boolean isSkyLabConfig() {
        return IsConfigEnabled("SkyLabConfig", false);
    }

    public static boolean isIsotrackConfig() {
        return IsConfigEnabled("IsotrackConfig", false);
    }

    public static boolean isRandEldConfig() {
        return IsConfigEnabled("RandEldConfig", false);
    }

    public static boolean isGPSInsightConfig() {
        return IsConfigEnabled("GPSInsightConfig", false);
    }

    public static boolean isVT7Config() {
        return IsConfigEnabled("VT7Config", false);
    }

    public static boolean isFlavorAllowToUseAllPermission() {
        return IsConfigEnabled("FlavorAllowToUseAllPermission", false);
    }

    public static boolean isFlavorAllowToUseCanada() {
        return IsConfigEnabled("FlavorAllowToUseCanada", true);
    }

    public static boolean isFlavorAllowToUseNDrivers() {
        return IsConfigEnabled("FlavorAllowToUseNDrivers", false);
    }

    public static boolean isFlavorAllowToUseReceiverIntent() {
        return IsConfigEnabled("FlavorAllowToUseReceiverIntent", false);
    }

    public static boolean isFlavorCertifiedInCanada() {
        return IsConfigEnabled("FlavorCertifiedInCanada", true);
    }

    /** Whether typed VINs are limited to the 17 VIN characters. */
    public static boolean enabledVinInputFilter() {
        return IsConfigEnabled("VinInputFilter", true);
    }

    /** A device connection state exists to show when the app talks to an in-cab device. */
    public static boolean isConnectionStateDisponible() {
        return isBluetoothConfig() || isFleetillaLXConfig() || isSuntechConfig() || isVeosphereConfig();
    }

    /** The carrier allows Canadian rule sets. */
    public static boolean isAllowToUseCanada() {
        try {
            return isFlavorAllowToUseCanada() && MySingleton.getInstance().getHosAppClient() != null
                    && MySingleton.getInstance().getHosAppClient().getCanadaEnabled() == 1;
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "isAllowToUseCanada", e);
            return false;
        }
    }

    /** Every known device family may be used under a Canadian rule set. */
    public static boolean isDeviceAllowToUseCanada(Core.BTDeviceType deviceType) {
        return deviceType != null && deviceType != Core.BTDeviceType.UNKNOWN;
    }
    //endregion

    //region Rule sets
    // Rule set ids, in pairs where the rule set has two cycles.
    public static boolean isUSA(int ruleSetId) {
        return ruleSetId == 0 || ruleSetId == 1;
    }

    public static boolean isCalifornia(int ruleSetId) {
        return ruleSetId == 2 || ruleSetId == 15;
    }

    public static boolean isOilfield(int ruleSetId) {
        return ruleSetId == 3 || ruleSetId == 4;
    }

    /** Canadian rule sets: federal south/north (5, 6), oilfield (19), Alberta (20), Ontario (29, 30). */
    public static boolean isCanada(int ruleSetId) {
        return isCanadaOnly(ruleSetId) || isOilfieldCanada(ruleSetId) || isAlberta(ruleSetId) || isOntarioCanada(ruleSetId);
    }

    /** The federal Canadian rule sets only. */
    public static boolean isCanadaOnly(int ruleSetId) {
        return ruleSetId == 5 || ruleSetId == 6;
    }

    public static boolean isTexas(int ruleSetId) {
        return ruleSetId == 7 || ruleSetId == 16;
    }

    public static boolean isMexico(int ruleSetId) {
        return ruleSetId == 8;
    }

    public static boolean isPassenger(int ruleSetId) {
        return ruleSetId == 9 || ruleSetId == 10;
    }

    public static boolean isFlorida(int ruleSetId) {
        return ruleSetId == 11 || ruleSetId == 12;
    }

    public static boolean isAsphalt(int ruleSetId) {
        return ruleSetId == 13 || ruleSetId == 14;
    }

    public static boolean isAlaska(int ruleSetId) {
        return ruleSetId == 17 || ruleSetId == 18;
    }

    public static boolean isOilfieldCanada(int ruleSetId) {
        return ruleSetId == 19;
    }

    public static boolean isAlberta(int ruleSetId) {
        return ruleSetId == 20;
    }

    public static boolean isOversized(int ruleSetId) {
        return ruleSetId == 21 || ruleSetId == 22;
    }

    public static boolean isWisconsin(int ruleSetId) {
        return ruleSetId == 23;
    }

    public static boolean isUS7DaysSalesPerson(int ruleSetId) {
        return ruleSetId == 24;
    }

    public static boolean isUS8DaysSalesPerson(int ruleSetId) {
        return ruleSetId == 25;
    }

    public static boolean isAlaska7DaysOilfield(int ruleSetId) {
        return ruleSetId == 26;
    }

    public static boolean isMaryland7DaysPropertyCarrying(int ruleSetId) {
        return ruleSetId == 27;
    }

    public static boolean isMaryland8DaysPropertyCarrying(int ruleSetId) {
        return ruleSetId == 28;
    }

    public static boolean isOntarioCanada(int ruleSetId) {
        return ruleSetId == 29 || ruleSetId == 30;
    }

    public static boolean isMichigan(int ruleSetId) {
        return ruleSetId == 31 || ruleSetId == 32;
    }

    /** The active driver works under a Canadian rule set. */
    public static boolean isRuleSetCanada() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        return driver != null && isCanada(driver.getRuleSet());
    }

    /** Canadian DVIR forms: the schedules and the Quebec lists. */
    public static boolean isCanadaDVIR(DVIRFormTemplate formTemplate) {
        if (formTemplate == null) {
            return false;
        }
        switch (formTemplate) {
            case CANADA_QUEBEC_LIST_1:
            case CANADA_QUEBEC_LIST_2:
            case CANADA_QUEBEC_LIST_3:
            case CANADA_SCHEDULE_1:
            case CANADA_SCHEDULE_1_WITHOUT_CTPAT:
            case CANADA_SCHEDULE_2:
            case CANADA_SCHEDULE_3:
                return true;
            default:
                return false;
        }
    }

    public static String getNameDVIR(DVIRFormTemplate formTemplate, Context context) {
        if (formTemplate == null) {
            return "";
        }
        switch (formTemplate) {
            case CANADA_QUEBEC_LIST_1:
                return context.getString(R.string.item_dvir_quebec_lista1);
            case CANADA_QUEBEC_LIST_2:
                return context.getString(R.string.item_dvir_quebec_lista2);
            case CANADA_QUEBEC_LIST_3:
                return context.getString(R.string.item_dvir_quebec_lista3);
            case CANADA_SCHEDULE_1:
                return context.getString(R.string.item_dvir_name_canada);
            case CANADA_SCHEDULE_1_WITHOUT_CTPAT:
                return context.getString(R.string.item_dvir_name_canada_without_ctpat);
            case CANADA_SCHEDULE_2:
                return context.getString(R.string.item_dvir_name_canada_2);
            case CANADA_SCHEDULE_3:
                return context.getString(R.string.item_dvir_name_canada_3);
            case CRANE:
                return context.getString(R.string.item_dvir_name_crane);
            case CUSTOM_TEMPLATE:
                return context.getString(R.string.item_dvir_custom_template);
            default:
                return context.getString(R.string.item_dvir_name_eu);
        }
    }
    //endregion

    //region Exemptions and vehicle state
    /** Exemption id of the Ontario exemption. */
    private static final int EXEMPTION_ONTARIO = 4;

    /** The driver's exemption id, 0 when the driver is not exempt or unknown. */
    public static int getDriverExemption(Driver driver) {
        return driver != null ? driver.getExemption() : 0;
    }

    public static boolean IsExemptionOntario(int exemption) {
        return exemption == EXEMPTION_ONTARIO;
    }

    public static boolean IsDriverUnderExemptionOntarioEnabled(Driver driver) {
        return driver != null && IsExemptionOntario(driver.getExemption());
    }

    public static boolean IsEventUnderExemptionOntarioEnabled(Event event) {
        return event != null && IsExemptionOntario(event.getExemption());
    }

    /** The ECM reports a speed at which the vehicle counts as driving. */
    public static boolean isVehicleInMotion(Driver driver, Event lastDuty) {
        double speed = GetLastSpeed();
        if (SpeedThresholdManager.shouldTransitionToDriving(speed, false)) {
            return true;
        }
        // While the driver is already driving, any movement keeps the vehicle in motion.
        return lastDuty != null && "D".equals(lastDuty.getNewDriverStatus()) && speed > 0;
    }

    /** Menus are offered while the vehicle is not moving. */
    public static boolean showMenu() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Event lastDuty = driver != null ? EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId()) : null;
        return !isVehicleInMotion(driver, lastDuty);
    }

    /**
     * A driver can be moved to driving automatically when present, not exempt, and not already in
     * D, personal conveyance or yard move at or after the given time.
     */
    public static boolean canDriverGoToDriving(Driver driver, long timestamp) {
        if (driver == null || driver.getExemption() >= 1) {
            return false;
        }
        Event lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        if (lastDuty == null) {
            return true;
        }
        String status = EventBL.GetNewDutyStatus(lastDuty);
        boolean specialDriving = "D".equals(status) || "PU".equals(status) || "PS".equals(status) || "YM".equals(status);
        return !specialDriving && lastDuty.getTimestamp() < timestamp;
    }

    /**
     * Whether a recorded event lacks a required element: location, vehicle miles or engine hours.
     */
    public static boolean isMissingData(Event event) {
        if (event == null) {
            return false;
        }
        boolean noLocation = event.getLatitude() == null || event.getLatitude().trim().isEmpty() || "X".equals(event.getLatitude())
                || event.getLongitude() == null || event.getLongitude().trim().isEmpty();
        return noLocation || event.getVehicleMiles() <= 0 || event.getElapsedEngineHours() <= 0;
    }
    //endregion

    //region ECM and GPS readings
    /** Latest ECM speed in MPH, 0 when none was read in the last two minutes. */
    public static double GetLastSpeed() {
        ECMDataManager ecm = ECMDataManager.getInstance();
        return ecm != null ? ecm.getLastSpeed() : 0;
    }

    /**
     * Latest ECM odometer in miles (the one kept across restarts in the vehicle profile when the
     * ECM has sent none since), 0 when none.
     */
    public static double GetLastReadOdometer() {
        ECMDoubleValue odometer = BluetoothService.getLastOdometerValue();
        if (odometer != null) {
            return odometer.getValue();
        }
        ECMDataManager ecm = ECMDataManager.getInstance();
        return ecm != null ? ecm.getLastOdometer() : 0;
    }

    /** The latest ECM odometer when it was read in the last 5 minutes, else 0. */
    public static double GetLastOdometerByTime() {
        return GetLastReadOdometerValueByTime().getValue();
    }

    /**
     * The latest ECM odometer reading when it was read in the last 5 minutes; otherwise a reading
     * of 0 taken now. Never null.
     */
    public static ECMDoubleValue GetLastReadOdometerValueByTime() {
        ECMDoubleValue odometer = BluetoothService.getLastOdometerValue();
        if (odometer != null && odometer.getTimestamp() != null
                && System.currentTimeMillis() - odometer.getTimestamp().getTime() <= 5 * 60 * 1000L) {
            return new ECMDoubleValue(odometer.getValue(), odometer.getTimestamp());
        }
        return new ECMDoubleValue(0);
    }

    /** Latest ECM total engine hours, 0 when none. */
    public static double GetElapsedEngineHours() {
        ECMDoubleValue engineHours = BluetoothService.getLastTotalEngineHoursValue();
        return engineHours != null ? engineHours.getValue() : 0;
    }

    /** The current GPS fix; an "Unknown" location when none is known yet. */
    public static GPSLocation GetGPSLocation() {
        GPSLocation location = GPSService.getGpsLocation();
        if (location == null) {
            location = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown", 0.0, 0.0, 0L, 0.0, 5, "Unknown", "Unknown");
        }
        return location;
    }

    /** The location description of the current GPS fix, "" when none. */
    public static String getGeoLocation() {
        GPSLocation location = GPSService.getGpsLocation();
        if (location == null || location.getGeoLocationDescription() == null
                || "Unknown".equals(location.getGeoLocationDescription())) {
            return "";
        }
        return location.getGeoLocationDescription();
    }

    /** Looks up the address of the last known fix for a DVIR. */
    public static void GetCurrentLocationDVIR() {
        try {
            Location location = GPSService.getLastGPSLocation();
            if (location == null) {
                LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
            if (location != null) {
                GPSService.getAddressFromGoogleDVIR(location);
            }
        } catch (SecurityException e) {
            ApolloLogger.getInstance().e(TAG, "GetCurrentLocationDVIR", e);
        }
    }

    public static boolean IsGPSProviderEnabled() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Google Play services is installed and enabled on the phone. */
    public static boolean isGooglePlayServicesAvailable() {
        try {
            return getContext().getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Coordinates captured by the GPS are numbers; a manual or missing position is recorded with a
     * letter ("M", "X") or left empty.
     */
    public static boolean isLatLongAutomatic(String latitude, String longitude) {
        return isNumeric(latitude) && isNumeric(longitude);
    }
    //endregion

    //region Conversions
    public static double ConvertKmToMiles(double km) {
        return km / MILES_TO_KM;
    }

    public static double ConvertMilesToKm(double miles) {
        return miles * MILES_TO_KM;
    }

    public static double ConvertKmhToMPH(double kmh) {
        return kmh / MILES_TO_KM;
    }

    private static final double LITERS_PER_GALLON = 3.785411784;

    public static double ConvertGallonsToLiters(double gallons) {
        return gallons * LITERS_PER_GALLON;
    }

    public static double ConvertLitersToGallons(double liters) {
        return liters / LITERS_PER_GALLON;
    }

    public static double Clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Vehicle miles as the ELD file takes them: whole miles, never negative. */
    public static double ValidateVehicleMiles(double vehicleMiles) {
        return vehicleMiles < 0 ? 0 : Math.round(vehicleMiles);
    }

    /** Engine hours as the ELD file takes them: one decimal, never negative. */
    public static double ValidateEngineHours(double engineHours) {
        return engineHours < 0 ? 0 : Math.round(engineHours * 10.0) / 10.0;
    }

    /**
     * Miles driven since the last engine power-up, in whole miles, 0 when unknown or negative.
     */
    public static double ValidateAccumulatedVehicleMiles(Event lastIgnitionOn, Event event) {
        if (lastIgnitionOn == null || event == null) {
            return 0;
        }
        double miles = event.getVehicleMiles() - lastIgnitionOn.getVehicleMiles();
        return miles < 0 ? 0 : Math.round(miles);
    }

    /** Engine hours since the last engine power-up, one decimal, 0 when unknown or negative. */
    public static double ValidateAccumulatedEngineHours(Event lastIgnitionOn, Event event) {
        if (lastIgnitionOn == null || event == null) {
            return 0;
        }
        double hours = event.getElapsedEngineHours() - lastIgnitionOn.getElapsedEngineHours();
        return hours < 0 ? 0 : Math.round(hours * 10.0) / 10.0;
    }

    public static boolean isNumeric(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String replaceCharacters(String text, String target, String replacement) {
        return text == null ? "" : text.replace(target, replacement);
    }

    /** Pads the text on the right with the character up to the length. */
    public static String RightPad(String text, int length, char padding) {
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        while (builder.length() < length) {
            builder.append(padding);
        }
        return builder.toString();
    }

    /** The digits of a licence number, in order. */
    public static String GetNumericDigitsOfDriverLicense(String license) {
        return license == null ? "" : license.replaceAll("[^0-9]", "");
    }

    /** Keeps letters, digits, spaces and basic punctuation; drops other characters. */
    public static String cleanString(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^A-Za-z0-9 .,;:_\\-]", "").trim();
    }
    //endregion

    //region Dates and times
    /** The active driver's time zone, or the phone's when no driver is logged in. */
    private static TimeZone getDriverTimeZone() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver != null) {
                return TimeZone.getTimeZone(driver.TimeZone());
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "getDriverTimeZone", e);
        }
        return TimeZone.getDefault();
    }

    private static String formatInDriverTimeZone(long timestampSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(getDriverTimeZone());
        return format.format(new Date(timestampSeconds * 1000L));
    }

    /** Time between two timestamps in seconds, as hours and minutes, e.g. "5h 07m". */
    public static String FormatDateToString(long startTimestamp, long endTimestamp, String hourSuffix, String minuteSuffix) {
        long seconds = Math.abs(endTimestamp - startTimestamp);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return String.format(Locale.US, "%d%s%02d%s", hours, hourSuffix, minutes, minuteSuffix);
    }

    /** Time between two timestamps in seconds, as days, hours and minutes, e.g. "1d 2h 05m". */
    public static String FormatDateWithDaysToString(long startTimestamp, long endTimestamp, String daySuffix, String hourSuffix, String minuteSuffix) {
        long seconds = Math.abs(endTimestamp - startTimestamp);
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        return String.format(Locale.US, "%d%s %d%s %02d%s", days, daySuffix, hours, hourSuffix, minutes, minuteSuffix);
    }

    /** Seconds as "HH:MM:SS"; hours are not limited to a day. */
    public static String FormatSecondToString(long seconds) {
        long total = Math.abs(seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
    }

    /** Hours as "HH:MM", e.g. 2.5 gives "02:30". */
    public static String FormatTimeToString(double hours) {
        long minutes = Math.round(Math.abs(hours) * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Seconds as "HH:MM". */
    public static String getInHHMMFormat(long seconds) {
        long total = Math.abs(seconds);
        return String.format(Locale.US, "%02d:%02d", total / 3600, (total % 3600) / 60);
    }

    /** Minutes as "HH:MM". */
    public static String toHHMM(int minutes) {
        int total = Math.abs(minutes);
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /** A timestamp in seconds as date and time in the driver's time zone. */
    public static String formatTime(long timestampSeconds) {
        return formatInDriverTimeZone(timestampSeconds, "MM/dd/yyyy HH:mm:ss");
    }

    /** A timestamp in seconds as a date in the driver's time zone. */
    public static String formatDate(long timestampSeconds) {
        return formatInDriverTimeZone(timestampSeconds, "MM/dd/yyyy");
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** A timestamp in seconds as the time of day in the driver's time zone. */
    public static String formatTimeForEventTime(long timestampSeconds) {
        return formatInDriverTimeZone(timestampSeconds, "HH:mm:ss");
    }

    /** Date part of report file names, e.g. "20240501_134510". */
    public static String formatReport(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** The driver's current UTC offset as "+hhmm" or "-hhmm". */
    public static String getUtcOffsetAsHhmm() {
        int offsetMinutes = getDriverTimeZone().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /** Milliseconds as an ISO 8601 UTC date and time. */
    public static String convertMillisToDateString(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Midnight of today in the driver's time zone, in milliseconds since the epoch. */
    public static long getStartOfDayUtcMillisInCurrentTimeZone() {
        Calendar calendar = Calendar.getInstance(getDriverTimeZone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The moment lies inside the period (all in seconds). */
    public static boolean isCurrentDay(long startTimestamp, long endTimestamp, long timestamp) {
        return timestamp >= startTimestamp && timestamp <= endTimestamp;
    }

    /** Off-duty time deferral status of a deferral remark: "2" for day 2, "1" for day 1, else "0". */
    public static String getOffDutyTimeDeferralStatus(String remark) {
        if (remark == null) {
            return "0";
        }
        String text = remark.toLowerCase(Locale.US);
        if (text.contains("day 2")) {
            return "2";
        } else if (text.contains("day 1")) {
            return "1";
        }
        return "0";
    }
    //endregion

    //region ELD records
    /**
     * The event's data check value (FMCSA ELD rule, 4.4.5.1): the character values of event type,
     * event code, date, time, vehicle miles, engine hours, latitude, longitude, CMV number and ELD
     * username are summed, the low byte is rotated left three times and XOR-ed with 0xC3, and the
     * result is written as two upper-case hex digits. Date and time are in the driver's time zone.
     */
    public static String CalculateDataCheckValue(Event event, Driver driver) {
        if (event == null) {
            return "00";
        }
        TimeZone timeZone = driver != null ? TimeZone.getTimeZone(driver.TimeZone()) : getDriverTimeZone();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
        dateFormat.setTimeZone(timeZone);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
        timeFormat.setTimeZone(timeZone);
        Date date = new Date(event.getTimestamp() * 1000L);

        StringBuilder fields = new StringBuilder();
        fields.append(event.getEventType());
        fields.append(event.getEventCode());
        fields.append(dateFormat.format(date));
        fields.append(timeFormat.format(date));
        fields.append(Math.round(event.getVehicleMiles()));
        fields.append(String.format(Locale.US, "%.1f", event.getElapsedEngineHours()));
        fields.append(event.getLatitude() != null ? event.getLatitude() : "");
        fields.append(event.getLongitude() != null ? event.getLongitude() : "");
        fields.append(event.getTractorNumber() != null ? event.getTractorNumber() : "");
        fields.append(driver != null && driver.getHosUserName() != null ? driver.getHosUserName() : "");

        int sum = 0;
        for (int i = 0; i < fields.length(); i++) {
            sum += characterValue(fields.charAt(i));
        }
        int value = sum & 0xFF;
        for (int i = 0; i < 3; i++) {
            value = ((value << 1) | (value >> 7)) & 0xFF;
        }
        value ^= 0xC3;
        return String.format(Locale.US, "%02X", value);
    }

    /** Characters '1'-'9', 'A'-'Z' and 'a'-'z' count as their code minus 48; others count 0. */
    private static int characterValue(char c) {
        if ((c >= '1' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return c - 48;
        }
        return 0;
    }

    /** The number as upper-case hex, e.g. sequence id 26 gives "1A". */
    public static String DecToHex(int value) {
        return Integer.toHexString(value).toUpperCase(Locale.US);
    }

    /**
     * Removes the events whose type is not an ELD record type (1 to 7). The Canadian export also
     * keeps deferral, cycle and operating zone events (types 20 to 22).
     */
    public static void RemoveEventNotExport(List<Event> events, boolean isCanadaExport) {
        if (events == null) {
            return;
        }
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
            int type = iterator.next().getEventType();
            boolean eldType = type >= 1 && type <= 7;
            boolean canadaType = isCanadaExport && type >= 20 && type <= 22;
            if (!eldType && !canadaType) {
                iterator.remove();
            }
        }
    }

    /** Removes the reason text from a remark, e.g. "Reason: note" without "Reason" gives "note". */
    public static String RemoveReasonFromRemark(String remark, String reason) {
        if (remark == null) {
            return "";
        }
        if (reason == null || reason.isEmpty()) {
            return remark.trim();
        }
        String result = remark.replace(reason, "").trim();
        while (result.startsWith(":") || result.startsWith("-") || result.startsWith(",")) {
            result = result.substring(1).trim();
        }
        return result;
    }

    /** Trailer numbers joined by ", ". */
    public static String formatTrailerNumbers(List<?> trailers) {
        StringBuilder builder = new StringBuilder();
        if (trailers != null) {
            for (Object trailer : trailers) {
                String number = trailerNumber(trailer);
                if (number.isEmpty()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(number);
            }
        }
        return builder.toString();
    }

    private static String trailerNumber(Object trailer) {
        if (trailer instanceof modelClasses.Asset) {
            String number = ((modelClasses.Asset) trailer).getNumber();
            return number != null ? number.trim() : "";
        }
        return trailer != null ? trailer.toString().trim() : "";
    }
    //endregion

    //region Hex
    /** Reverses the byte order of a hex string, e.g. "A1B2C3D4" gives "D4C3B2A1". */
    public static String flipHEX(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }

    public static String byteToHex(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xFF));
            }
        }
        return builder.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /** Each pair of hex digits as one character. */
    public static String hexToAscii(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    /** The hex digits as UTF-8 text. */
    public static String hexToText(String hex) {
        return new String(hexStringToByteArray(hex), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * SPN of a J1939 DTC given as 8 hex digits in transmission order: the low 16 bits are the first
     * two bytes and the top 3 bits the high bits of the third. "" when the code is not 8 digits.
     */
    public static String getSPNFromHexDTC(String dtcHex) {
        int[] bytes = dtcBytes(dtcHex);
        if (bytes == null) {
            return "";
        }
        int spn = bytes[0] | (bytes[1] << 8) | ((bytes[2] & 0xE0) << 11);
        return String.valueOf(spn);
    }

    /** FMI of a J1939 DTC: the low 5 bits of the third byte. */
    public static int getFMIFromHexDTC(String dtcHex) {
        int[] bytes = dtcBytes(dtcHex);
        return bytes == null ? 0 : bytes[2] & 0x1F;
    }

    /** Occurrence count of a J1939 DTC: the low 7 bits of the fourth byte. */
    public static int getCountFromHexDTC(String dtcHex) {
        int[] bytes = dtcBytes(dtcHex);
        return bytes == null ? 0 : bytes[3] & 0x7F;
    }

    private static int[] dtcBytes(String dtcHex) {
        if (dtcHex == null || dtcHex.length() < 8) {
            return null;
        }
        try {
            int[] bytes = new int[4];
            for (int i = 0; i < 4; i++) {
                bytes[i] = Integer.parseInt(dtcHex.substring(i * 2, i * 2 + 2), 16);
            }
            return bytes;
        } catch (NumberFormatException e) {
            return null;
        }
    }
    //endregion

    //region VIN
    /** A VIN without separators and spaces, in upper case. */
    public static String normalizeVin(String vin) {
        if (vin == null) {
            return "";
        }
        return vin.replace("-", "").replace(" ", "").trim().toUpperCase(Locale.US);
    }

    /** VINs never use I, O or Q, nor anything but letters and digits. */
    public static boolean containsInvalidVinCharacters(String vin) {
        if (vin == null) {
            return false;
        }
        for (char c : vin.toCharArray()) {
            boolean letterOrDigit = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            if (!letterOrDigit || "IOQioq".indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Seventeen VIN characters. */
    public static boolean isValidVinFormat(String vin) {
        return vin != null && vin.length() == 17 && !containsInvalidVinCharacters(vin);
    }

    /**
     * A 17-character VIN whose check digit (position 9) matches the weighted sum of its
     * transliterated characters modulo 11 (10 written as X).
     */
    public static boolean validateVin(String vin) {
        String value = normalizeVin(vin);
        if (!isValidVinFormat(value)) {
            return false;
        }
        int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        int[] letterValues = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = value.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : letterValues[letters.indexOf(c)];
            sum += v * weights[i];
        }
        int check = sum % 11;
        char expected = check == 10 ? 'X' : (char) ('0' + check);
        return value.charAt(8) == expected;
    }

    /** The last six characters of the VIN, or the whole VIN when shorter. */
    public static String getLastDigitVin(String vin) {
        if (vin == null) {
            return "";
        }
        String value = normalizeVin(vin);
        return value.length() > 6 ? value.substring(value.length() - 6) : value;
    }
    //endregion

    //region Files and storage
    private static final String FILE_PROVIDER_AUTHORITY = "rd.HoursOfService.fileprovider";
    private static final String ECM_LOG_FILE_NAME = "ecm_log.txt";
    private static final String APP_LOG_FILE_NAME = "app_log.txt";

    /**
     * Folder of the DVIR and log PDFs: the HOS folder, where WebServiceControl.DownloadPDFFileUrl
     * stores a report downloaded again.
     */
    public static File getAlbumStorageDirHOS() {
        return new File(Core.getStoragePathHosFolder());
    }

    /**
     * A document or receipt file by name. For a download it is the file in the Documents folder,
     * which is created; otherwise the first existing one among Pictures, Videos and Documents, or
     * the Pictures path when none exists.
     */
    public static File GetDocumentMediaFileStorage(String fileName, boolean forDownload) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File filesDir = getContext().getFilesDir();
        File documents = new File(filesDir, "Documents");
        if (forDownload) {
            if (!documents.exists()) {
                documents.mkdirs();
            }
            return new File(documents, fileName);
        }
        File pictures = new File(new File(filesDir, Environment.DIRECTORY_PICTURES), fileName);
        File[] candidates = {pictures, new File(new File(filesDir, "Videos"), fileName), new File(documents, fileName)};
        for (File candidate : candidates) {
            if (candidate.exists()) {
                return candidate;
            }
        }
        return pictures;
    }

    /** A new document file name for the driver, e.g. "DOC_1234_20240501_134510.jpg". */
    public static String getDocumentFileName(Driver driver, String extension) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(getDriverTimeZone());
        int driverId = driver != null ? driver.getHosDriverId() : 0;
        return "DOC_" + driverId + "_" + format.format(new Date()) + extension;
    }

    /** The icon of a document by its type. */
    public static int GetResourceIdByExtension(String fileName, String mimeType) {
        String name = fileName != null ? fileName.toLowerCase(Locale.US) : "";
        if (name.endsWith(".pdf") || (mimeType != null && mimeType.contains("pdf"))) {
            return R.drawable.pdf;
        } else if (mimeType != null && mimeType.contains("image")) {
            return R.drawable.image;
        }
        return R.drawable.doc;
    }

    /** Documents may be images, videos, PDFs, text or office files. */
    public static boolean ValidateFormatExtension(String fileName, String mimeType) {
        if (mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("text/"))) {
            return true;
        }
        String name = fileName != null ? fileName.toLowerCase(Locale.US) : "";
        String[] extensions = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".txt", ".csv", ".jpg", ".jpeg", ".png", ".mp4"};
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The file is no larger than the given megabytes. */
    public static boolean ValidateFileSizeInMB(File file, double maxMegabytes) {
        return file != null && file.exists() && file.length() / (1024.0 * 1024.0) <= maxMegabytes;
    }

    /** Opens the file in a viewer app. */
    public static void ViewDocument(File file, String fileName) {
        Context context = getContext();
        try {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
            String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            ApolloLogger.getInstance().e(TAG, "ViewDocument", e);
        }
    }

    /** Copies the file; the copy's path, or null when it fails. */
    public static String copyFileToInternalStorage(File origin, File destination) {
        try (InputStream in = new FileInputStream(origin); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return destination.getAbsolutePath();
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "copyFileToInternalStorage", e);
            return null;
        }
    }

    /**
     * Rewrites a photo upright as a JPEG of at most 1280 pixels on its longest side. The photo's
     * own EXIF orientation is used; the given one (an EXIF orientation value) when it has none.
     */
    public static void CompressBitmap(File file, int orientation, Context context) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            int exifOrientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
                orientation = exifOrientation;
            }
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.postScale(scale, scale);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "CompressBitmap", e);
        }
    }

    public static byte[] GeByteFromBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }

    /** Deletes the pictures' files, all of them or only the one at the index. */
    public static void deletePictures(List<modelClasses.PictureFile> pictures, int index) {
        if (pictures == null) {
            return;
        }
        for (int i = 0; i < pictures.size(); i++) {
            if (index >= 0 && i != index) {
                continue;
            }
            File file = pictures.get(i).getFile();
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public static void DeleteSignatures(List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    private static File getLogFolder() {
        File folder = new File(Core.getStoragePathHosFolder(), "logs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private static void appendLine(File file, String line) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(format.format(new Date()) + " " + line + System.lineSeparator());
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "appendLine", e);
        }
    }

    /** Adds a line to the ECM log while the ELD has ECM logging switched on. */
    public static void CreateECMLogFile(String line) {
        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null && eld.getLogEcmData() == 1) {
            appendLine(new File(getLogFolder(), ECM_LOG_FILE_NAME), line);
        }
    }

    /** Adds a line to the app log. */
    public static void CreateLogFile(String line) {
        appendLine(new File(getLogFolder(), APP_LOG_FILE_NAME), line);
    }

    public static void DeleteECMLogFile() {
        File file = new File(getLogFolder(), ECM_LOG_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    private static File getTempLogFolder() {
        File folder = new File(getLogFolder(), "send");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Copies the log files to send into a temporary folder and lists the copies: type 1 the ECM log,
     * type 2 the app log, any other type both.
     */
    public static List<File> ReadFilesToSend(int typeFile) {
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (typeFile != 2) {
            names.add(ECM_LOG_FILE_NAME);
        }
        if (typeFile != 1) {
            names.add(APP_LOG_FILE_NAME);
        }
        for (String name : names) {
            File source = new File(getLogFolder(), name);
            if (source.exists() && source.length() > 0) {
                File copy = new File(getTempLogFolder(), name);
                if (copyFileToInternalStorage(source, copy) != null) {
                    files.add(copy);
                }
            }
        }
        return files;
    }

    public static void DeleteTempLogFile() {
        MyApplication.deleteDir(getTempLogFolder());
    }

    /** Free space of the app's data partition, in KB. */
    public static long StorageAvailable() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / 1024;
    }

    /** Free space where the app keeps its files, in KB. */
    public static long StorageAvailable2(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        return stat.getAvailableBytes() / 1024;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Folder on a removable drive labelled "FMCSA" (the ELD file USB transfer), "" when no such
     * drive is mounted.
     */
    public static String getFMCSAUSBDir() {
        Context context = getContext();
        android.os.storage.StorageManager storageManager = (android.os.storage.StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        File[] dirs = context.getExternalFilesDirs(null);
        if (storageManager == null || dirs == null) {
            return "";
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            android.os.storage.StorageVolume volume = storageManager.getStorageVolume(dir);
            if (volume != null && volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && volume.getDescription(context) != null && volume.getDescription(context).toUpperCase(Locale.US).contains("FMCSA")) {
                return dir.getAbsolutePath();
            }
        }
        return "";
    }

    /** Name of the provider's certificate file the FMCSA email is signed with. */
    public static String getFMCSAPrivateKeyName() {
        modelClasses.ELDInformation information = apollo.hos.eld.EldDataManager.getInstance()
                .GetEldInformation(MySingleton.getInstance().getActiveDriver());
        String registrationId = information != null && information.getRegistrationId() != null ? information.getRegistrationId() : "";
        return registrationId + ".p12";
    }

    /**
     * Base URL of the Canadian PDF service: the environment the app logged into (URL_HOS), or the
     * environment's own gateway when none is stored.
     */
    public static String getBaseUrlForCanadaPDFFromBackend(String environment) {
        String urlHos = GetValue("URL_HOS");
        if (!urlHos.isEmpty() && !"P3".equals(environment)) {
            return urlHos.endsWith("/") ? urlHos.substring(0, urlHos.length() - 1) : urlHos;
        }
        switch (environment) {
            case "P2":
                return webServices.ConnectionConst.UrlToConnect.AUTH_SERVICE_URL_P2;
            case "P1":
                return webServices.ConnectionConst.UrlToConnect.AUTH_SERVICE_URL_P1;
            default:
                return webServices.URLConnections.GetServerURL();
        }
    }

    /** Draws the chart into a picture for a PDF. */
    public static Image startGraph(LineChart chart) throws Exception {
        int width = chart.getWidth();
        int height = chart.getHeight();
        if (width <= 0 || height <= 0) {
            width = 1440;
            height = 320;
            chart.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        chart.draw(canvas);
        return Image.getInstance(GeByteFromBitmap(bitmap, Bitmap.CompressFormat.PNG, 100));
    }

    /** Resources of the app in the given language, for reports in another language. */
    public static Resources GetResourceByLocale(String language, Context context, WindowManager windowManager, AssetManager assets) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return new Resources(assets, metrics, configuration);
    }

    /** A string of the app in the given locale. */
    public static String getLocalizedResources(Context context, Locale locale, int resourceId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resourceId);
    }
    //endregion

    //region App and device
    public static int GetVersionCode() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String GetVersionName() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** This phone's identifier as the ELD's mobile id: the Android id in upper case. */
    public static String GetMobileIdValue() {
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = GetValue("GeneratedMobileId");
            if (androidId.isEmpty()) {
                androidId = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                SaveKey("GeneratedMobileId", androidId);
            }
        }
        return androidId.toUpperCase(Locale.US);
    }

    /** The ELD's mobile id; an ELD without one gets this phone's id, which is stored. */
    public static String GetMobileId() {
        ELD eld = EldBL.GetELD();
        if (eld != null && eld.getMobileId() != null && !eld.getMobileId().isEmpty()) {
            return eld.getMobileId();
        }
        String mobileId = GetMobileIdValue();
        if (eld == null) {
            eld = new ELD();
        }
        eld.setMobileId(mobileId);
        EldBL.AddEld(eld);
        return mobileId;
    }

    /** Battery charge in percent. */
    public static int BatteryLevel() {
        Context context = getContext();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return Math.round(level * 100f / scale);
            }
        }
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager != null ? manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }

    public static boolean IsOnline() {
        return NetworkCompat.isOnline(getContext());
    }

    public static boolean IsWifiConnected() {
        return NetworkCompat.isWifiConnected(getContext());
    }

    /** Logs the heap in use and the phone's free memory, labelled with where it was taken. */
    public static void LogMemoryDiagnostics(String where) {
        Runtime runtime = Runtime.getRuntime();
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        long maxMb = runtime.maxMemory() / (1024 * 1024);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        ApolloLogger.getInstance().d(TAG, where + ": heap " + usedMb + "/" + maxMb + " MB, free memory "
                + (memoryInfo.availMem / (1024 * 1024)) + " MB, low memory " + memoryInfo.lowMemory);
    }

    /** One of the app's screens is in front. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return MySingleton.getInstance().getFlagStartActivity();
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Picture of an in-cab device. */
    public static int getDeviceImageFromDevice(Core.BTDeviceType deviceType) {
        return deviceType != null && deviceType != Core.BTDeviceType.UNKNOWN ? R.drawable.device_check : R.drawable.device;
    }

    /** Reports an error; crash reporting is not available here, so it goes to the app log. */
    public static void SendErrorToFirebaseCrashlytics(String where, String message) {
        ApolloLogger.getInstance().e(where, message != null ? message : "null");
    }
    //endregion

    //region Services
    private static void startService(Class<?> serviceClass, boolean foreground) {
        Context context = getContext();
        Intent intent = new Intent(context, serviceClass);
        try {
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "start " + serviceClass.getSimpleName(), e);
        }
    }

    public static void StartAlarmService() {
        startService(AlarmService.class, true);
    }

    public static void StartGPSService() {
        startService(GPSService.class, true);
    }

    /** The ECM service runs only when the app is set up to talk to an in-cab device. */
    public static void StartBluetoothService() {
        if (isConnectionStateDisponible() || isVT7Config()) {
            Intent intent = new Intent(getContext(), BluetoothService.class);
            intent.setAction(BluetoothService.ACTION_START_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().startForegroundService(intent);
                } else {
                    getContext().startService(intent);
                }
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "StartBluetoothService", e);
            }
        }
    }

    public static void StartTransferService() {
        startService(TransferService.class, false);
    }

    public static void StartReportService() {
        startService(ReportTransferService.class, false);
    }

    /** Stops and releases the alert sound, if one plays. */
    public static void StopSound() {
        android.media.MediaPlayer player = MyApplication.getMediaPlayer();
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                ApolloLogger.getInstance().e(TAG, "StopSound", e);
            }
            player.release();
            MyApplication.setMediaPlayer(null);
        }
    }
    //endregion

    //region Notifications
    private static final String ALERT_CHANNEL_ID = "hos_driving_alerts";
    private static final int DRIVING_NOTIFICATION_ID = 110;
    private static final int SYSTEM_ALERT_NOTIFICATION_ID = 120;

    private static Notification buildAlertNotification(String title, String text) {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(context, receivers.NotificationReceiver.class);
        open.setAction("ACTION_OPEN_APP");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, ALERT_CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    /** Notification telling the driver the vehicle is driving. */
    public static Notification getNotification() {
        return buildAlertNotification(getContext().getString(R.string.app_name), getContext().getString(R.string.drive_carefully));
    }

    /** Notification telling that the vehicle moves with no driver logged in. */
    public static Notification getUnidentifiedNotification() {
        return buildAlertNotification(getContext().getString(R.string.app_name), getContext().getString(R.string.vehicle_moving));
    }

    public static void drivingNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notification != null) {
            manager.notify(DRIVING_NOTIFICATION_ID, notification);
        }
    }

    public static boolean hasEngineSyncNotificationAcknowledged() {
        return Boolean.parseBoolean(GetValue("EngineSyncNotificationAcknowledged"));
    }

    public static void engineSyncNotificationHasBeenAcknowledged() {
        SaveKey("EngineSyncNotificationAcknowledged", String.valueOf(true));
    }

    public static void resetEngineSyncNotificationAcknowledged() {
        SaveKey("EngineSyncNotificationAcknowledged", String.valueOf(false));
    }

    /** Engine synchronization is compliant while no engine synchronization malfunction is set. */
    public static boolean isEngineSynchronizationCompliance() {
        return !EventBL.IsEngineSynchronizationMalfunction(MySingleton.getInstance().getMobileId());
    }
    //endregion

    //region Server calls
    /**
     * Asks the server for this device's REST token (POST Device/GetDeviceToken with the mobile id
     * and the active driver) and stores the answer's "token" as X-Device-Token. Runs in the
     * background.
     */
    public static void getDeviceAuthenticationToken() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("MobileId", MySingleton.getInstance().getMobileId());
            body.put("HOSDriverId", driver != null ? driver.getHosDriverId() : 0);
            body.put("HOSClientId", driver != null ? driver.getHosClientId() : 0);
            okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(webServices.URLConnections.GetServerURL())
                    .newBuilder().addPathSegments("Device/GetDeviceToken").build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .build();
            new okhttp3.OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    ApolloLogger.getInstance().e(TAG, "getDeviceAuthenticationToken", e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    try (okhttp3.ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful() && responseBody != null) {
                            String token = new org.json.JSONObject(responseBody.string()).optString("token", "");
                            if (!token.isEmpty()) {
                                SaveKey("X-Device-Token", token);
                            }
                        }
                    } catch (Exception e) {
                        ApolloLogger.getInstance().e(TAG, "getDeviceAuthenticationToken", e);
                    }
                }
            });
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "getDeviceAuthenticationToken", e);
        }
    }

    /**
     * Tells the server which driver uses the current vehicle and device: the active driver after a
     * login or vehicle change, nobody (driver 0) after a logout. The same link is not sent twice.
     */
    public static void toUpdateAssets(boolean driverLoggedIn) {
        new Thread(() -> {
            try {
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                ELD eld = MySingleton.getInstance().getEld();
                if (vehicleProfile == null || vehicleProfile.getHosAssetId() == null || vehicleProfile.getHosAssetId() <= 0 || !IsOnline()) {
                    return;
                }
                Driver driver = MySingleton.getInstance().getActiveDriver();
                UpdateAssetRequest request = new UpdateAssetRequest();
                request.setHOSAssetId(vehicleProfile.getHosAssetId());
                request.setImeiCode(eld != null && eld.getDeviceAddress() != null ? eld.getDeviceAddress() : "");
                request.setHOSDriverId(driverLoggedIn && driver != null ? driver.getHosDriverId() : 0);
                if (new Gson().toJson(request).equals(GetValue("UpdateAssetLink"))) {
                    return;
                }
                WebServiceControl.UpdateAssetsLink(request);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "toUpdateAssets", e);
            }
        }).start();
    }
    //endregion

    //region Screens and dialogs
    private static void runOnUi(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
        }
    }

    private static void showConfigured(AlertDialog alertDialog) {
        if (alertDialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        }
        alertDialog.show();
    }

    /** A message with an OK button. */
    public static void ShowDialog(Context context, String title, String message) {
        runOnUi(context, () -> {
            try {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                        .create();
                showConfigured(alertDialog);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "ShowDialog", e);
            }
        });
    }

    /** As ShowDialog, with the AppCompat dialog of the newer screens. */
    public static void ShowDialogAppCompatDialog(Context context, String title, String message) {
        runOnUi(context, () -> {
            try {
                androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                        .create();
                if (alertDialog.getWindow() != null) {
                    WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                }
                alertDialog.show();
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "ShowDialogAppCompatDialog", e);
            }
        });
    }

    /**
     * The answer of an ELD file transfer. A web-service answer is shown as the server wrote it; an
     * email answer's text can be selected and copied.
     */
    public static void ShowDialogFMCSA(Context context, String title, String message, boolean isWebServiceControl) {
        runOnUi(context, () -> {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                    .create();
            showConfigured(alertDialog);
            if (!isWebServiceControl) {
                android.widget.TextView text = alertDialog.findViewById(android.R.id.message);
                if (text != null) {
                    text.setTextIsSelectable(true);
                }
            }
        });
    }

    /**
     * Alert over whichever app screen is in front, closed after the given seconds. Only one alert
     * per motive is on screen; a new one replaces it. With no app screen in front it is posted as
     * a notification instead.
     */
    public static void ShowSystemAlert(String title, String message, int seconds, int motive,
                                       DialogInterface.OnClickListener onAccept, DialogInterface.OnDismissListener onDismiss) {
        Activity activity = ForegroundActivityTracker.INSTANCE.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(SYSTEM_ALERT_NOTIFICATION_ID + motive, buildAlertNotification(title, message));
            }
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                AlertDialog previous = systemAlerts.get(motive);
                if (previous != null && previous.isShowing()) {
                    previous.dismiss();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, onAccept != null ? onAccept : (d, which) -> d.dismiss())
                        .create();
                alertDialog.setOnDismissListener(d -> {
                    if (systemAlerts.get(motive) == alertDialog) {
                        systemAlerts.remove(motive);
                    }
                    if (onDismiss != null) {
                        onDismiss.onDismiss(d);
                    }
                });
                systemAlerts.put(motive, alertDialog);
                showConfigured(alertDialog);
                if (seconds > 0) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }, seconds * 1000L);
                }
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "ShowSystemAlert", e);
            }
        });
    }

    /**
     * The update prompt: the accept button opens the app's store page; the other button, offered
     * only when the update is optional, closes the prompt.
     */
    public static AlertDialog.Builder buildVersionControlDialog(String message, Context context, String dismissText, boolean optional) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(optional)
                .setPositiveButton(R.string.accept, (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ApolloLogger.getInstance().e(TAG, "buildVersionControlDialog", e);
                    }
                });
        if (optional) {
            builder.setNegativeButton(dismissText, (d, which) -> d.dismiss());
        }
        return builder;
    }

    /** Tells the driver that edited days must be certified again. */
    public static void showAlertForRecertification(Context context) {
        runOnUi(context, () -> {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.certify_log)
                    .setMessage(R.string.certify_log_message)
                    .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                    .create();
            showConfigured(alertDialog);
        });
    }

    /** A required-data alert the driver must acknowledge. */
    public static void showMandatoryMissingDataAlert(Context context, String message) {
        runOnUi(context, () -> {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                    .create();
            showConfigured(alertDialog);
        });
    }

    /**
     * Asks the driver to accept the rule set the carrier set, showing its cycle and shift hours.
     * Accepting applies it to the active driver and runs onAccepted.
     */
    public static void showNewRuleSetPromptWithCycles(Context context, String oldRuleSetName, int oldRuleSetId,
                                                      String newRuleSetName, int newRuleSetId, int newOnCycle, int newOnShift,
                                                      Runnable onAccepted) {
        String message = oldRuleSetName + " \u2192 " + newRuleSetName + "\n"
                + context.getString(R.string.on_cycle) + ": " + newOnCycle + " h\n"
                + context.getString(R.string.on_shift) + ": " + newOnShift + " h";
        runOnUi(context, () -> {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm_changes_rule_set)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, (d, which) -> {
                        Driver driver = MySingleton.getInstance().getActiveDriver();
                        if (driver != null) {
                            driver.setRuleSet(newRuleSetId);
                            driver.setRuleSetName(newRuleSetName);
                            driver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
                            DriverBL.UpdateDriver(driver);
                        }
                        if (onAccepted != null) {
                            onAccepted.run();
                        }
                        d.dismiss();
                    })
                    .create();
            showConfigured(alertDialog);
        });
    }

    /** The carrier's new remark stays on the event. */
    public static void applyNewRemark(String newRemark, int hosEventId, Context context) {
        Event event = EventBL.GetEventByHosEventId(hosEventId);
        if (event != null) {
            event.setRemark(newRemark);
            EventBL.UpdateEvent(event);
        }
    }

    /** The driver keeps the earlier remark, and the server is sent the event back with it. */
    public static void applyOldRemark(String oldRemark, int hosEventId, Context context) {
        Event event = EventBL.GetEventByHosEventId(hosEventId);
        if (event != null) {
            event.setRemark(oldRemark);
            EventBL.UpdateEvent(event);
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }

    /** Shows a picture file, or the placeholder when it cannot be read. */
    public static void showingImagePreview(Activity activity, File file, String title, int placeholderResId) {
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        Bitmap bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(placeholderResId);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(imageView)
                .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                .create();
        showConfigured(alertDialog);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Tints the show-password icon of a password field grey. */
    public static void passwordToggleColor(Context context, TextInputLayout passwordLayout) {
        if (passwordLayout != null) {
            passwordLayout.setEndIconTintList(ColorStateList.valueOf(Color.GRAY));
        }
    }

    /** The day/night theme while dark mode is on, else the day theme. Call before setContentView. */
    public static void setViewAppTheme(Activity activity, int dayTheme, int dayNightTheme) {
        boolean darkMode = Boolean.parseBoolean(GetValue("DARK_MODE_STATUS"));
        activity.setTheme(darkMode ? dayNightTheme : dayTheme);
    }

    /** Applies the stored dark mode setting to the app. */
    public static void darkModeStatusEnable() {
        boolean darkMode = Boolean.parseBoolean(GetValue("DARK_MODE_STATUS"));
        MySingleton.getInstance().setNightModeEnabled(darkMode);
        AppCompatDelegate.setDefaultNightMode(darkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Dialog to pick a place: the places of the driver's country whose name holds the typed text.
     * The listener gets the picked place, or the cancel.
     */
    public static void ShowLocationAlert(String hint, String text, double latitude, double longitude, Driver driver,
                                         IUpdateLocationSelected listener, Context context) {
        String countryCode = driver != null ? Core.CountryCode.getCountryCodeByRuleSetId(driver.getRuleSet()).getValue()
                : Core.CountryCode.USA.getValue();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint(hint);
        search.setText(text);
        ListView list = new ListView(context);
        layout.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<GeoLocation> places = new ArrayList<>(GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, text != null ? text : ""));
        List<String> names = new ArrayList<>();
        for (GeoLocation place : places) {
            names.add(place.GetDescription());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.text_location)
                .setView(layout)
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    d.dismiss();
                    listener.CancelLocationSelected();
                })
                .setCancelable(false)
                .create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            listener.OnLocationSelected(places.get(position));
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                places.clear();
                places.addAll(GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, s.toString()));
                names.clear();
                for (GeoLocation place : places) {
                    names.add(place.GetDescription());
                }
                adapter.notifyDataSetChanged();
            }
        });
        showConfigured(alertDialog);
    }
    //endregion

    //region Driving event assignment nodes
    /*
     * Driver and co-driver settle the hand-over of a driving event through assignment nodes, one
     * per driver and event, kept on the phone both drivers use. Writing a node of the driver
     * being listened for tells the open screens ("DrivingEventAssignmentAction").
     */
    private static SharedPreferences getNodes() {
        return getContext().getSharedPreferences(RTDB_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String nodeKey(int hosDriverId, String nodeId) {
        return hosDriverId + "/" + nodeId;
    }

    private static void writeNode(int hosDriverId, String nodeId, DrivingEventAssignment data) {
        String json = new Gson().toJson(data);
        getNodes().edit().putString(nodeKey(hosDriverId, nodeId), json).apply();
        if (rtdbListenersActive && hosDriverId == rtdbListenedDriverId) {
            notifyNode(json);
        }
    }

    private static void notifyNode(String json) {
        Intent intent = new Intent("DrivingEventAssignmentAction");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("DrivingEventAssignmentDataModel", json);
        getContext().sendBroadcast(intent);
    }

    /** Listens to the active driver's nodes and hands over the ones already written. */
    public static void initialiseRTDBForDriverDrivingEventAssignment() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        rtdbListenedDriverId = driver != null ? driver.getHosDriverId() : 0;
        rtdbListenersActive = rtdbListenedDriverId != 0;
        if (!rtdbListenersActive) {
            return;
        }
        String prefix = rtdbListenedDriverId + "/";
        for (Map.Entry<String, ?> entry : getNodes().getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                notifyNode((String) entry.getValue());
            }
        }
    }

    /** Starts listening again, e.g. after the app was in the background. */
    public static void initializeAllRTDBListeners(boolean deliverStored) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        rtdbListenedDriverId = driver != null ? driver.getHosDriverId() : 0;
        rtdbListenersActive = rtdbListenedDriverId != 0;
        if (deliverStored && rtdbListenersActive) {
            initialiseRTDBForDriverDrivingEventAssignment();
        }
    }

    public static boolean areRTDBListenersInActive() {
        return !rtdbListenersActive;
    }

    /**
     * The co-driver's answer goes to the requesting driver's node: accepted when acknowledged,
     * driver-rejected otherwise.
     */
    public static void updateCoDriverNode(String nodeId, DrivingEventAssignment data, String ack) {
        if (data == null || data.getDriverId() == null) {
            return;
        }
        data.setSource(DrivingEventAssignments.DrivingEventSource.EDITED_ENTERED_BY_DRIVER.ordinal());
        data.setAck(true);
        boolean accepted = DrivingEventAssignments.DrivingEventAssignmentAck.ACKNOWLEDGED.getValue().equals(ack);
        data.setMessage(accepted ? DrivingEventAssignments.DrivingEventAssignmentAck.ACCEPTED.getValue()
                : DrivingEventAssignments.DrivingEventAssignmentAck.DRIVER_REJECTED.getValue());
        writeNode(data.getDriverId(), nodeId, data);
    }

    /** The driver closes the hand-over on the driver's own node with the final answer. */
    public static void acknowledgeDriverNode(DrivingEventAssignment data, String nodeId, String ack) {
        if (data == null || data.getDriverId() == null) {
            return;
        }
        data.setAck(true);
        data.setMessage(ack);
        getNodes().edit().putString(nodeKey(data.getDriverId(), nodeId), new Gson().toJson(data)).apply();
    }

    /** A value of this device for the carrier, e.g. the ECM disconnection state. */
    public static void updateTheRTDBValues(String mobileId, String key, int value) {
        getNodes().edit().putString("device/" + mobileId + "/" + key, String.valueOf(value)).apply();
    }

    /**
     * The hand-over prompt. The co-driver (isDriver false) reviews the change on the carrier edit
     * screen, which answers the node; the driver only acknowledges the answer.
     */
    public static void showAlertForReassignmentForCoDriver(Activity activity, String title, String message, String nodeId,
                                                           DrivingEventAssignment data, boolean isDriver) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (isDriver) {
            builder.setPositiveButton(R.string.ok, (d, which) -> {
                acknowledgeDriverNode(data, nodeId, DrivingEventAssignments.DrivingEventAssignmentAck.ACKNOWLEDGED.getValue());
                d.dismiss();
            });
        } else {
            SaveKey("DrivingEventAssignment", new Gson().toJson(data));
            builder.setPositiveButton(R.string.ok, (d, which) -> {
                d.dismiss();
                android.app.ProgressDialog progress = new android.app.ProgressDialog(activity);
                progress.setCancelable(false);
                progress.setMessage(message);
                dialog = progress;
                progress.show();
                activity.startActivity(new Intent(activity, CarrierEditListActivity.class));
            });
        }
        showConfigured(builder.create());
    }

    /** Closes the progress dialog of the hand-over prompt. */
    public static void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "dismissDialog", e);
            }
            dialog = null;
        }
    }
    //endregion
}
