/*
 * Keeps the drivers stored on the device and the active driver and co-driver held in MySingleton
 * in step, and builds the driver-level notifications and transfers. Most methods wrap a MySQLClass
 * call in a try/catch that reports to Firebase Crashlytics and logs, then returns null, an empty
 * list or nothing, so callers see failure only as an absent result. Login cleanup, per-driver
 * cleanup and logout each remove data through the other *BL classes, while ToggleDriver,
 * ToggleDriverNew and Logout write the active and logged flags to the database first and then
 * refresh the singleton. Duty-status checks read the last duty status event through EventBL and
 * compare its status code against fixed strings. Notifications share one pattern: build a
 * System_Notification, attach Action_Notification buttons whose PendingIntents target
 * NotificationReceiver, then hand it to LocalNotificationManager.
 */
package bussinessLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Action_Notification;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.System_Notification;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.requests.UpdateDriverRequest;

import receivers.NotificationReceiver;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds only static methods and constants, so all state lives in the database, MySingleton and
 * Utils' saved keys rather than in instances.
 */
public class DriverBL {

    /**
     * Result codes returned by ValidateLogout and ValidateLogoutComplete; callers compare against
     * these constants, and an empty string means validation threw.
     */
    public final static String TRANSFERS_PENDING = "TRANSFERS_PENDING";
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String VALID_LOGOUT = "VALID_LOGOUT";
    public static final String OFF_DUTY_BEFORE_LOGOUT = "OFF_DUTY_BEFORE_LOGOUT";
    public static final String PS_ACTIVE = "PS_ACTIVE";
    /**
     * Log tag shared by every ApolloLogger call in this class.
     */
    private static final String TAG = "DriverBL";

    /**
     * Persists a new driver row; failures are reported and logged but not rethrown, so the caller
     * cannot tell whether the insert happened.
     */
    public static void AddDriver(Driver driver) {

        try {

            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriver(driver);
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

    }

    /**
     * Writes the driver's current fields, including the active and logged flags, back to its row;
     * used after every flag change in the toggle and logout flows.
     */
    public static void UpdateDriver(Driver driver) {

        try {

            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriver(driver);
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.UpdateDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

    }

    /**
     * Empties the driver table by name; it clears every stored driver, not only the active one.
     */
    public static void DeleteAll() {

        try {

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driver");

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.DeleteAll: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.DeleteAll", ex);
        }

    }

    /**
     * Clears the state of a previous session before a new login: drivers, old DVIR reports and
     * files, ECM link upgrades, DTC reports, driver CMVs, ELD events, shipments, HOS clients and
     * home bases.
     */
    public static void CleanDataForLogin() {

        try {

            // Drivers go first; if a later delete throws, the rest of the list is skipped but the
            // driver table is already empty.
            DeleteAll();

            ReportBL.DeleteOldDVIRReportsAndFiles();
            ECMLinkUpgradeBL.DeleteAll();
            DTCCodeBL.deleteDTCReport();
            DriverCMVBL.DeleteAll();
            EventBL.DeleteELDEventsInLogin();
            ShipmentBL.DeleteShipmentsInLogin();
            HosClientBL.DeleteAllHosClient();
            HomeBaseBL.DeleteAll();

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.CleanData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.CleanData", ex);
        }

    }

    /**
     * Removes one driver's events, accumulators, violations, notifications, documents, fuel
     * receipts and transfers; no try/catch, so a failing delete propagates and stops the remaining
     * steps.
     */
    public static void CleanDataForDriver(int hosDriverId, int hosShipmentDriverId) {

        // events
        EventBL.DeleteEventsAndHeaders(hosDriverId);

        // driverAcum
        DriverAcumBL.DeleteDriverAcum(hosDriverId);

        // violations
        ViolationBL.DeleteViolations(hosDriverId);

        // notifications
        NotificationBL.DeleteNotificationsByDriverId(hosDriverId);

        // documents
        DocumentBL.DeleteDocumentByDriverId(hosDriverId);

        // fuel receipts
        FuelReceiptBL.DeleteFuelReceiptByDriverId(hosDriverId);

        // reports
        if (hosShipmentDriverId == -1) {

            // hosShipmentDriverId of -1 means no shipment driver was given, and then all reports
            // are wiped while shipments are kept.
            ReportBL.deleteAll();
        }

        // shipments
        if (hosShipmentDriverId != -1) {

            // With a real shipment driver id, such as 42, only that driver's shipments go and
            // reports are kept; the two branches never both run.
            ShipmentBL.DeleteShipmentsByDriver(hosShipmentDriverId);
        }

        // transfers
        TransferBL.DeleteTransferByHOSDriverId(hosDriverId);
    }

    /**
     * Swaps the active and co-driver roles by flipping the active flag on both stored drivers,
     * then reloads both singleton slots from the database.
     */
    public static void ToggleDriver() {

        try {

            List<Driver> drivers = GetDrivers();

            if (drivers != null) {

                // Runs only with exactly two stored drivers; with one or three drivers nothing
                // changes, because a flip then has no single partner.
                if (drivers.size() == 2) {

                    Driver driver1 = drivers.get(0);
                    Driver driver2 = drivers.get(1);

                    // Flipping each flag keeps exactly one driver at 1 as long as the two started
                    // with opposite values, e.g. (1,0) becomes (0,1).
                    driver1.setActive(driver1.getActive() == 0 ? 1 : 0);
                    UpdateDriver(driver1);

                    driver2.setActive(driver2.getActive() == 0 ? 1 : 0);
                    UpdateDriver(driver2);

                    // The singleton is refreshed by status queries after both updates, so it
                    // reflects what was written rather than the in-memory objects.
                    MySingleton.getInstance().setActiveDriver(GetActiveDriver());
                    MySingleton.getInstance().setCoDriver(GetCoDriver());
                }
            }

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Makes selectedDriver the active driver and picks a co-driver among the others, persisting
     * the active flag of every stored driver.
     */
    public static void ToggleDriverNew(Driver selectedDriver) {

        try {

            List<Driver> drivers = GetDrivers();

            // the previously active driver becomes co-driver unless another driver is driving
            Driver coDriver = GetActiveDriver();
            Driver activeDriver = null;
            coDriver.setActive(0);

            // Match is by HOS driver id, so selectedDriver may be a different object than the one
            // loaded from the database; only the loaded copy is saved.
            for (Driver driver : drivers) {

                if (driver.getHosDriverId() == selectedDriver.getHosDriverId()) {
                    driver.setActive(1);
                    activeDriver = driver;
                } else {
                    driver.setActive(0);
                }

                UpdateDriver(driver);

            }

            // Any other driver whose current duty status is "D" takes the co-driver slot instead
            // of the old active driver. Example: A active, B selected, C in "D" gives active B and
            // co-driver C; with C in any other status the co-driver is A.
            for (Driver driverTemp : drivers) {

                if (DriverBL.GetNewDutyStatus(driverTemp.getHosDriverId()).equals("D") && driverTemp.getHosDriverId() != activeDriver.getHosDriverId()) {

                    coDriver = driverTemp;
                    break;
                }
            }

            MySingleton.getInstance().setActiveDriver(activeDriver);
            MySingleton.getInstance().setCoDriver(coDriver);

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriverNew: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

    }

    /**
     * Logs out the given driver: clears that driver's transfers, schedules and two saved keys,
     * and, when the driver is stored and active, hands the active role on and broadcasts the
     * result.
     */
    public static void Logout(final int hosDriverId) {

        try {

            // transfers
            TransferBL.DeleteTransferByHOSDriverId(hosDriverId);

            // schedules
            ScheduleBL.DeleteSchedulesForDriver(hosDriverId);

            // Clear last shutdown log entry
            Utils.SaveKey("lastShutDownLogEntry", "");
            ApolloLogger.getInstance().i(TAG, "Cleared LAST_SHUT_DOWN_LOG_ENTRY on logout for driver: " + hosDriverId);

            // Clear stored HOS_Driver_Id
            Utils.SaveKey(String.valueOf(R.string.HOS_Driver_Id), "");
            ApolloLogger.getInstance().i(TAG, "Cleared stored HOS_Driver_Id on logout for driver: " + hosDriverId);

            // get driver
            Driver driver = DriverBL.GetDriver(hosDriverId);

            // verify driver
            if (driver != null && driver.getActive() == 1) {

                Driver coDriver = null;

                // verify log in
                if (MySingleton.getInstance().getActiveDriver() == null || MySingleton.getInstance().getCoDriver() == null) {

                    MySingleton.getInstance().setActiveDriver(null);

                    // eld
                    ELD eld = MySingleton.getInstance().getEld();

                    if (eld != null) {

                        // Turns off the forced ECM link connection on the stored ELD record so it
                        // does not carry over to the next login.
                        eld.setForceECMLinkConnection(0);
                        EldBL.AddEld(eld);
                    }

                    // ECM Link schedules
                    ScheduleBL.DeleteECMLinkUpgradeSchedule();
                    ECMLinkUpgradeBL.DeleteAll();
                    ScheduleBL.DeleteDTCReportSchedule();
                    DTCCodeBL.deleteDTCReport();

                    // [GPS_MALFUNCTION] Clear NO_LOCATION events when driver logs out
                    try {
                        MySQLClass.getInstance(MyApplication.GetAppContext())
                            .clearAccumulatedDataByActivity("NO_LOCATION");
                        ApolloLogger.getInstance().i(TAG, "[GPS_MALFUNCTION] Cleared NO_LOCATION events on logout for driver ID: " + hosDriverId);
                    } catch (Exception e) {

                        // Log error but don't block logout
                        ApolloLogger.getInstance().e(TAG, "[GPS_MALFUNCTION] Error clearing NO_LOCATION events on logout", e);
                    }
                } else {

                    // Team logout: the co-driver becomes the active, logged-in driver and is saved
                    // before the singleton is updated.
                    coDriver = MySingleton.getInstance().getCoDriver();
                    coDriver.setActive(1);
                    coDriver.setLogged(1);
                    DriverBL.UpdateDriver(coDriver);

                    MySingleton.getInstance().setActiveDriver(coDriver);
                    MySingleton.getInstance().setCoDriver(null);

                    // get drivers
                    List<Driver> drivers = GetDrivers();

                    // if there are still drivers in db
                    if (drivers.size() >= 2) {

                        for (Driver d : drivers) {

                            if (d.getHosDriverId() != driver.getHosDriverId() && d.getHosDriverId() != coDriver.getHosDriverId()) {

                                d.setActive(0);
                                d.setLogged(1);

                                // update driver
                                DriverBL.UpdateDriver(d);

                                MySingleton.getInstance().setCoDriver(d);
                                break;
                            }
                        }
                    } else {

                        // Fewer than two stored drivers means no third driver can fill the
                        // co-driver slot.
                        MySingleton.getInstance().setCoDriver(null);
                    }
                }

                // update driver
                driver.setActive(0);
                driver.setLogged(0);
                DriverBL.UpdateDriver(driver);

                Intent intent = new Intent();
                intent.setAction("ACTION_LOGOUT_DRIVER");
                // Lets the broadcast reach the target package even if that app is in the stopped
                // state.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                Bundle bundle = new Bundle();
                // code 1 marks a successful logout for the receiver, together with the localized
                // success message.
                bundle.putInt("code", 1);
                bundle.putString("message", MyApplication.GetAppContext().getString(R.string.logout_successful));
                // The broadcast is limited to the package name saved under "packageName", and the
                // bundle tells the receiver which package sent it.
                intent.setPackage(Utils.GetValue("packageName"));
                bundle.putString("packageName", MyApplication.GetAppContext().getPackageName());
                intent.putExtras(bundle);

                MyApplication.GetAppContext().sendBroadcast(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up one stored driver by HOS driver id; returns null on a database error, and whatever
     * MySQLClass returns when no row matches.
     */
    public static Driver GetDriver(int hosDriverId) {

        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriver(hosDriverId);
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return null;
        }
    }

    /**
     * Returns an empty list rather than null on failure, so callers can iterate without a null
     * check.
     */
    public static List<Driver> GetDrivers() {

        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDrivers();
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDrivers: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return new ArrayList<Driver>();
        }
    }

    /**
     * The active driver is the stored driver with active status 1; returns null on a database
     * error.
     */
    public static Driver GetActiveDriver() {

        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(1);
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetActiveDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return null;
        }
    }

    /**
     * The co-driver is read as the stored driver with active status 0; with more than one such
     * driver the row chosen is up to MySQLClass.
     */
    public static Driver GetCoDriver() {

        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(0);
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetCoDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return null;
        }
    }

    /**
     * Builds an unsaved placeholder driver for driving with no identified driver, taking the time
     * zone and HOS client from the last driver on the ELD when given, otherwise from the HOS
     * client.
     */
    public static Driver GetDriverUnidentified(HosClient hosClient, Driver lastDriverInELD, VehicleProfile vehicleProfile) {
        Driver driverUID = new Driver();

        try {

            Core.JurisdictionCoordinates lastJurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
            String username = MySingleton.getInstance().getMobileId();

            driverUID.setFirstName("Unidentified Driver\u2019s");
            // The last name is built from the tractor VIN via Utils.getLastDigitVin, or empty when
            // there is no vehicle profile.
            String unitName = vehicleProfile != null ? Utils.getLastDigitVin(vehicleProfile.getTractorVin()) : "";
            driverUID.setLastName(unitName);
            driverUID.setHosUserName(username);
            driverUID.setLicenseNumber("None");
            // Defaults of rule set 5 and the CANADA_SOUTH code apply whenever no last jurisdiction
            // is known.
            driverUID.setRuleSet(5);
            driverUID.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode());
            driverUID.setTimeZone(lastDriverInELD == null ? hosClient.getTimeZone().toString() : lastDriverInELD.getTimeZone());
            driverUID.setHosClientId(lastDriverInELD == null ? hosClient.getHosClientId() : lastDriverInELD.getHosClientId());

            // With a known last jurisdiction the rule set follows the country: USA, Alaska or an
            // unrecognized code give 0, Canada south or north give 5, and the jurisdiction code is
            // copied as is.
            if (lastJurisdictionCoordinates != null) {

                if (lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.USA.getCode() || lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.ALASKA.getCode()) {
                    driverUID.setRuleSet(0);
                } else if (lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() || lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                    driverUID.setRuleSet(5);
                } else {
                    driverUID.setRuleSet(0);
                }

                driverUID.setJurisdictionCode(lastJurisdictionCoordinates.getCode());
                driverUID.setTimeZone(lastDriverInELD == null ? hosClient.getTimeZone().toString() : lastDriverInELD.getTimeZone());
            }

        } catch (Exception ex) {

            // On an exception the partly filled driver is still returned, keeping whatever fields
            // were set before the failure.
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriverUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.GetDriverUnidentified", ex);
        }

        return driverUID;
    }

    /**
     * Lists the drivers for a carrier's report over the given date range and guarantees the
     * current driver is in the list.
     */
    public static List<Driver> GetDriversForReport(String carrierName, long startDate, long endDate, Driver currentDriver) {
        List<Driver> drivers = new ArrayList<>();

        try {

            drivers = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversForReport(carrierName, startDate, endDate);
            boolean found = false;

            // Match is by HOS driver id, so a different object for the same driver still counts as
            // present.
            for (Driver driver : drivers) {
                if (driver.getHosDriverId() == currentDriver.getHosDriverId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // A missing current driver is inserted at index 0, so it shows first; e.g. a query
                // returning [B, C] for current driver A yields [A, B, C].
                drivers.add(0, currentDriver);
            }

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriversForReport: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        // On an exception the list holds whatever was assigned before the failure, which may be
        // the empty starting list.
        return drivers;
    }

    /**
     * Hyphens are stripped from csvName before the query, e.g. "AB-12-C" is passed as "AB12C";
     * there is no try/catch, so errors reach the caller.
     */
    public static List<DriverCMV> GetDriversByCMV(int hosCMVId, String unitId, String csvName, long isYard, long isWara) {

        csvName = csvName.replace("-", "");

        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversByCMV(hosCMVId, unitId, csvName, isYard, isWara);
    }

    /**
     * Returns the driver's current duty status code from the last active duty status change, or an
     * empty string if the lookup throws.
     */
    public static String GetNewDutyStatus(int hosDriverId) {

        String status = "";

        try {

            status = EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId));
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetNewDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }

    /**
     * Shows a reminder for the active driver and, if present, the co-driver when their last active
     * duty status is PU or YM, offering an OK and a cancel action.
     */
    public static void VerifyDriverStatus() {

        try {

            ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus");

            Event lastEvent;
            Context mContext = MyApplication.GetAppContext();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            // active driver
            lastEvent = EventBL.GetLastActiveDutyStatus(activeDriver, true);
            ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus, lastEventDriver current status: " + (lastEvent != null ? lastEvent.getNewDriverStatus() : "No Status"));

            // PU / YM alerts
            if (lastEvent != null && ("PU".equals(lastEvent.getNewDriverStatus()) || "YM".equals(lastEvent.getNewDriverStatus()))) {

                ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 1");

                String title = mContext.getString(R.string.alert_for_driver, activeDriver.getHosUserName());
                String message = mContext.getString(R.string.continue_with_last_status, lastEvent.getNewDriverStatus());

                // Notification id 4 and the delete action are specific to the active driver; the
                // co-driver variant below uses id 5 and its own actions and channel, so both can
                // be shown at once.
                System_Notification notification = new System_Notification(4, "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0L,
                        title, message, mContext.getString(R.string.default_notification_channel_id_2), System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                // Both PendingIntents use request code 0 but different actions, and Android
                // compares intent actions when matching PendingIntents, so each button keeps its
                // own intent.
                Action_Notification puContinueNotification = new Action_Notification(mContext.getString(R.string.ok), R.drawable.edit_log,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_PU_NOTIFICATION_DRIVER", 0), PendingIntent.FLAG_IMMUTABLE));

                notification.getActionNotificationList().add(puContinueNotification);

                Action_Notification puDeleteNotification = new Action_Notification(mContext.getString(R.string.cancel), R.drawable.ic_delete_black,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0), PendingIntent.FLAG_IMMUTABLE));

                notification.getActionNotificationList().add(puDeleteNotification);

                Notification androidNotification = LocalNotificationManager.getInstance().getNotification(notification);

                LocalNotificationManager.getInstance().showSystemNotification(androidNotification, notification);
            }

            // verify if there is a codriver
            if (coDriver != null) {

                lastEvent = EventBL.GetLastActiveDutyStatus(coDriver, false);
                ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus, lastEventCoDriver current status: " + (lastEvent != null ? lastEvent.getNewDriverStatus() : "No Status"));

                // PU / YM alerts
                if (lastEvent != null && ("PU".equals(lastEvent.getNewDriverStatus()) || "YM".equals(lastEvent.getNewDriverStatus()))) {

                    ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 2");

                    String title = mContext.getString(R.string.alert_for_driver, coDriver.getHosUserName());
                    String message = mContext.getString(R.string.continue_with_last_status, lastEvent.getNewDriverStatus());

                    System_Notification notification = new System_Notification(5, "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0L,
                            title, message, mContext.getString(R.string.default_notification_channel_id_3), System.currentTimeMillis() / 1000, coDriver.getHosDriverId());

                    Action_Notification puContinueNotification = new Action_Notification(mContext.getString(R.string.ok), R.drawable.edit_log,
                            PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_PU_NOTIFICATION_CODRIVER", 0), PendingIntent.FLAG_IMMUTABLE));

                    notification.getActionNotificationList().add(puContinueNotification);

                    Action_Notification puDeleteNotification = new Action_Notification(mContext.getString(R.string.cancel), R.drawable.ic_delete_black,
                            PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0), PendingIntent.FLAG_IMMUTABLE));

                    notification.getActionNotificationList().add(puDeleteNotification);

                    Notification androidNotification = LocalNotificationManager.getInstance().getNotification(notification);

                    LocalNotificationManager.getInstance().showSystemNotification(androidNotification, notification);
                }
            }

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.VerifyDriverStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds a broadcast intent aimed at NotificationReceiver; the HOSDriverId extra is added only
     * for ids above 0, so passing 0 means no driver id is attached.
     */
    public static Intent createIntent(Context context, String action, int hosDriverId) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(action);

        if (hosDriverId > 0) {
            intent.putExtra("HOSDriverId", hosDriverId);
        }

        return intent;
    }

    /**
     * Checks, in order, connectivity, the active driver's last status being OFF, and the
     * co-driver's status not being PS; the first failing check decides the result.
     */
    public static String ValidateLogout(Driver activeDriver, Driver coDriver) {

        try {

            // verify internet connection
            if (Utils.IsOnline()) {

                // Driver: Must be in OFF
                Event lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

                // No previous duty status event passes this check, so a driver with no events may
                // log out.
                if (lastEvent != null && !lastEvent.getNewDriverStatus().equals("OFF")) {
                    return OFF_DUTY_BEFORE_LOGOUT;
                }

                // Co-Driver: Cannot be in PS
                if (coDriver != null) {

                    // GetNewDutyStatus works on the event found for the co-driver, so a missing
                    // event yields whatever code it maps that to rather than failing here.
                    if (EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId())).equals("PS")) {
                        return PS_ACTIVE;
                    }
                }

                return VALID_LOGOUT;
            } else {

                return NO_CONNECTION;
            }

        } catch (Exception e) {

            // Any exception gives an empty string, which matches none of the result constants.
            return "";
        }
    }

    /**
     * Comprehensive logout validation method
     * Validates all requirements before allowing driver logout
     * 
     * @param activeDriver The primary driver attempting to logout
     * @param coDriver The co-driver (can be null)
     * @return String constant indicating validation result:
     *         - NO_CONNECTION: No internet connectivity
     *         - OFF_DUTY_BEFORE_LOGOUT: Driver not in OFF duty status
     *         - TRANSFERS_PENDING: There are pending transfers or reports
     *         - PS_ACTIVE: Co-driver is in Personal Use status
     *         - VALID_LOGOUT: All validations passed, ready for logout
     *         - empty string if validation failed with an exception
     */
    public static String ValidateLogoutComplete(Driver activeDriver, Driver coDriver) {

        // Checks run in the documented order and stop at the first failure, so for example an
        // offline device reports NO_CONNECTION even if transfers are also pending.
        try {

            // 1. Verify internet connection
            if (!Utils.IsOnline()) {
                ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Failed - Device offline (no connection)");
                return NO_CONNECTION;
            }

            // 2. Verify driver is in OFF status
            Event lastDriverEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

            if (lastDriverEvent != null && !lastDriverEvent.getNewDriverStatus().equals("OFF")) {
                ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Failed - Driver not in OFF duty status: " + lastDriverEvent.getNewDriverStatus());
                return OFF_DUTY_BEFORE_LOGOUT;
            }

            // 3. Verify no pending transfers
            if (TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size() > 0) {
                // The log line repeats the query to print the count.
                ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Failed - Pending transfers: " + TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size());
                return TRANSFERS_PENDING;
            }

            // 4. Verify no pending reports
            if (ReportBL.GetPendingReports().size() > 0) {
                ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Failed - Pending reports: " + ReportBL.GetPendingReports().size());
                return TRANSFERS_PENDING; // Reusing this constant
            }

            // 5. Verify co-driver is not in Personal Use
            if (coDriver != null) {
                if (EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId())).equals("PS")) {
                    ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Failed - Co-driver in Personal Use status");
                    return PS_ACTIVE;
                }
            }

            // All validations passed - ready for logout
            ApolloLogger.getInstance().i(TAG, "[LOGOUT_VALIDATION] Passed - All checks successful");
            return VALID_LOGOUT;

        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "[LOGOUT_VALIDATION] Exception during validation", e);
            return "";
        }
    }

    /**
     * With a driver, shows a reminder only when its last active duty status is "D"; with null,
     * shows a prompt for the unidentified driver to move to on duty.
     */
    public static void ShowNotificationGoToOnDuty(Driver driver) {

        try {

            Context mContext = MyApplication.GetAppContext();
            System_Notification system_notification;

            if (driver != null) {

                Event eventDriver = EventBL.GetLastActiveDutyStatus(driver, true);

                if (eventDriver != null && "D".equals(eventDriver.getNewDriverStatus())) {

                    ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 3");

                    String title = mContext.getString(R.string.alert_for_driver, driver.getHosUserName());
                    String message = mContext.getString(R.string.continue_with_last_status, eventDriver.getNewDriverStatus());
                    // Both branches use notification id 8, the same delete action and 60L, so the
                    // driver and unidentified notifications are built with the same identifiers.
                    system_notification = new System_Notification(8, "ACTION_DRIVING_NOTIFICATION_DELETE", 60L, title,
                            message, mContext.getString(R.string.default_notification_channel_id_6), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                    PendingIntent drivingContinueIntent = PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_DRIVING_NOTIFICATION", 0), PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification drivingContinue = new Action_Notification(mContext.getString(R.string.driving).toUpperCase(), R.drawable.driving_small, drivingContinueIntent);
                    system_notification.getActionNotificationList().add(drivingContinue);

                    // FLAG_UPDATE_CURRENT is needed because extras are ignored when Android
                    // matches PendingIntents: without it an existing intent for this action would
                    // keep an older HOSDriverId.
                    PendingIntent onDutyIntent = PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_DRIVING_NOTIFICATION_DELETE", driver.getHosDriverId()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    Action_Notification onDutyContinue = new Action_Notification(mContext.getString(R.string.on_duty).toUpperCase(), R.drawable.on_duty_small, onDutyIntent);
                    system_notification.getActionNotificationList().add(onDutyContinue);
                    // The on-duty action is also registered as the notification's delete action
                    // object, so dismissing the notification goes through the same intent as
                    // pressing ON DUTY.
                    system_notification.setActionDeleteNotificationObj(onDutyContinue);

                    Notification androidNotification = LocalNotificationManager.getInstance().getNotification(system_notification);
                    LocalNotificationManager.getInstance().showSystemNotification(androidNotification, system_notification);
                }
            } else {

                ApolloLogger.getInstance().d(TAG, "Not Going to show notification of change of state 3 as it is in UID");

                // Driver id 0 means createIntent adds no HOSDriverId extra, which is how the
                // receiver sees the unidentified case.
                PendingIntent onDutyIntent = PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_DRIVING_NOTIFICATION_DELETE", 0), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                Action_Notification onDutyContinue = new Action_Notification(mContext.getString(R.string.on_duty).toUpperCase(), R.drawable.on_duty_small, onDutyIntent);

                String title = mContext.getString(R.string.alert_for_driver, mContext.getString(R.string.driver_not_identified));
                String message = mContext.getString(R.string.uid_transition_to_on_duty);

                // The notification's driver id is 0 here because there is no identified driver to
                // attach.
                system_notification = new System_Notification(8, "ACTION_DRIVING_NOTIFICATION_DELETE", 60L,
                        title, message, mContext.getString(R.string.default_notification_channel_id_6), System.currentTimeMillis() / 1000, 0);

                system_notification.getActionNotificationList().add(onDutyContinue);

                Notification androidNotification = LocalNotificationManager.getInstance().getNotification(system_notification);
                LocalNotificationManager.getInstance().showSystemNotification(androidNotification, system_notification);
            }
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ShowNotificationGoToOnDuty: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.ShowNotificationGoToOnDuty", ex);
        }
    }

    /**
     * Returns false when the last known speed crosses the driving threshold and either the active
     * driver or the co-driver already has "D" as its last status change; otherwise true.
     */
    public static boolean canCheckNotification() {

        boolean validate = true;

        Driver mainDriver = MySingleton.getInstance().getActiveDriver();
        Driver secondaryDriver = MySingleton.getInstance().getCoDriver();

        try {

            Event eventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(mainDriver.getHosDriverId());

            // The speed test is evaluated per driver, but both calls read the same last speed, so
            // they agree.
            if (SpeedThresholdManager.shouldTransitionToDriving(Utils.GetLastSpeed(), false)) {
                if (eventDriver != null && "D".equals(eventDriver.getNewDriverStatus())) {
                    validate = false;
                }
            }

            if (secondaryDriver != null) {

                Event eventCoDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(secondaryDriver.getHosDriverId());

                if (SpeedThresholdManager.shouldTransitionToDriving(Utils.GetLastSpeed(), false)) {
                    if (eventCoDriver != null && "D".equals(eventCoDriver.getNewDriverStatus())) {
                        validate = false;
                    }
                }
            }

        } catch (Exception ex) {

            // Any exception is logged and leaves the result at its starting value of true.
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.canCheckNotification: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.canCheckNotification", ex);
        }

        return validate;
    }

    /**
     * Only the active driver counts; a driver held as co-driver on this device returns false.
     */
    public static boolean isDriverLoggedInThisDevice(int hosDriverId) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver != null) {
            return activeDriver.getHosDriverId() == hosDriverId;
        }

        return false;
    }

    /**
     * Returns 1 if either id matches the active driver, 2 if either matches the co-driver, 0
     * otherwise; the active driver is checked first, so an id held by both gives 1.
     */
    public static int isDriverLoggedInThisELD(int hosDriverId, int hosDriverId2) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver != null && (activeDriver.getHosDriverId() == hosDriverId || activeDriver.getHosDriverId() == hosDriverId2)) {
            return 1;
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();

        if (coDriver != null && (coDriver.getHosDriverId() == hosDriverId || coDriver.getHosDriverId() == hosDriverId2)) {
            return 2;
        }

        return 0;
    }

    /**
     * Shows the jurisdiction change prompt only for drivers whose rule set Utils.isCanada accepts;
     * other rule sets get nothing.
     */
    public static void showChangeJurisdictionNotification(Driver driver, Core.JurisdictionCoordinates jurisdictionCoordinates) {

        try {

            Context mContext = MyApplication.GetAppContext();

            // show warning notification
            if (Utils.isCanada(driver.getRuleSet())) {

                String title = mContext.getString(R.string.alert_for_driver, driver.getHosUserName());
                String message = mContext.getString(R.string.text_change_jurisdiction);
                System_Notification system_notification = new System_Notification(7, "ACTION_JURISDICTION_NOTIFICATION", 0L, title,
                        message, mContext.getString(R.string.default_notification_channel_id_5), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                // Offers a change-profile action and a cancel action, each with its own action
                // string, so the receiver can tell them apart.
                Action_Notification notificationJuRisdiction = new Action_Notification(mContext.getString(R.string.text_change_profile), R.drawable.edit_log,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_JURISDICTION_NOTIFICATION", 0), PendingIntent.FLAG_IMMUTABLE));
                system_notification.getActionNotificationList().add(notificationJuRisdiction);

                Action_Notification removeJurisdiction = new Action_Notification(mContext.getString(R.string.cancel), R.drawable.ic_delete_black,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_JURISDICTION_NOTIFICATION_CANCEL", 0), PendingIntent.FLAG_IMMUTABLE));
                system_notification.getActionNotificationList().add(removeJurisdiction);

                Notification androidNotification = LocalNotificationManager.getInstance().getNotification(system_notification);
                LocalNotificationManager.getInstance().showSystemNotification(androidNotification, system_notification);
            }

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeJurisdictionNotification: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.showChangeJurisdictionNotification", ex);
        }

    }

    /**
     * Prompts a driver on a rule set accepted by Utils.isCanada to review it; a null driver or
     * other rule set shows nothing.
     */
    public static void showChangeRuleSetNotification(Driver driver) {

        try {

            Context mContext = MyApplication.GetAppContext();

            // verify ruleset
            if (driver != null && Utils.isCanada(driver.getRuleSet())) {

                // The rule set's display name goes on its own line after the prompt text, indented
                // by three spaces.
                String message = mContext.getString(R.string.text_ruleset_notification) + "\n   " + RuleSetBL.getRuleSetName(driver.getRuleSet());
                String title = mContext.getString(R.string.alert_for_driver, driver.getHosUserName());

                System_Notification system_notification = new System_Notification(10, "ACTION_RULE_SET_NOTIFICATION", 0L, title,
                        message, mContext.getString(R.string.default_notification_channel_id_8), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                Action_Notification notificationRuleSet = new Action_Notification(mContext.getString(R.string.text_change_profile), R.drawable.edit_log,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_RULE_SET_NOTIFICATION", 0), PendingIntent.FLAG_IMMUTABLE));
                system_notification.getActionNotificationList().add(notificationRuleSet);

                Action_Notification removeRuleSet = new Action_Notification(mContext.getString(R.string.cancel), R.drawable.ic_delete_black,
                        PendingIntent.getBroadcast(mContext, 0, createIntent(mContext, "ACTION_RULE_SET_NOTIFICATION_CANCEL", 0), PendingIntent.FLAG_IMMUTABLE));
                system_notification.getActionNotificationList().add(removeRuleSet);

                Notification androidNotification = LocalNotificationManager.getInstance().getNotification(system_notification);
                LocalNotificationManager.getInstance().showSystemNotification(androidNotification, system_notification);
            }

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeRuleSetNotification: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.showChangeRuleSetNotification", ex);
        }

    }

    /**
     * Queues the driver's rule set, exemption, unit, jurisdiction, Canada and HOS client settings
     * for upload as a JSON Transfer.
     */
    public static void AddDriverToTransfer(Driver driver) {

        try {

            UpdateDriverRequest updateDriverObj = new UpdateDriverRequest();

            updateDriverObj.setHosDriverId(driver.getHosDriverId());
            updateDriverObj.setRuleSet(driver.getRuleSet());
            updateDriverObj.setExemption(driver.getExemption());
            updateDriverObj.setDistanceUnitCode(driver.getDistanceUnitCode());
            updateDriverObj.setFuelUnitCode(driver.getFuelUnitCode());
            updateDriverObj.setRuleSetTimestamp(driver.getRuleSetTimestamp());
            updateDriverObj.setJurisdictionCode(driver.getJurisdictionCode());
            updateDriverObj.setReasonExemption(driver.getReasonExemption());
            updateDriverObj.setCanadaEnabled(driver.getCanadaEnabled());
            updateDriverObj.setHosClient(driver.getHosClientId());

            Gson gson = new Gson();
            // Gson serializes only the fields copied into the request object, so any other Driver
            // fields are not sent.
            String dataString = gson.toJson(updateDriverObj);

            Transfer driverTransfer = new Transfer();
            driverTransfer.setData(dataString);
            driverTransfer.setHosDriverId(driver.getHosDriverId());
            // The motive is stored as the enum ordinal, so reordering Core.TransferMotive would
            // change the meaning of queued rows.
            driverTransfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal());

            TransferBL.AddTransferToTransfer(driverTransfer);

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriverToTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.AddDriverToTransfer", ex);
        }

    }

    /**
     * Sets the accumulator's cycle start; for a MIDNIGHT start the cycleStartTimestamp argument is
     * ignored and the accumulator's own stored start is moved to midnight instead.
     */
    public static void SetCycleStartTimestampByStarting24hTime(Driver hosDriver, DriverAcum driverAcum, long cycleStartTimestamp) {

        if (hosDriver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {

            long cycleTimestamp = driverAcum.getCycleStartTimestamp();

            Calendar cycleTimestampCalendar = Calendar.getInstance();
            // Timestamps are in seconds, so they are multiplied by 1000 for Calendar and divided
            // by 1000 after.
            cycleTimestampCalendar.setTimeInMillis(cycleTimestamp * 1000L);
            // Changing the zone after setting the instant keeps the instant and recomputes the
            // fields in the driver's zone, so the fields below are cleared in local time.
            cycleTimestampCalendar.setTimeZone(TimeZone.getTimeZone(hosDriver.TimeZone()));
            cycleTimestampCalendar.set(Calendar.HOUR_OF_DAY, 0);
            cycleTimestampCalendar.set(Calendar.MINUTE, 0);
            cycleTimestampCalendar.set(Calendar.SECOND, 0);

            // Example: a stored start at 14:30:00 driver-local time becomes 00:00:00 of that same
            // local day, in epoch seconds.
            cycleTimestamp = cycleTimestampCalendar.getTimeInMillis() / 1000L;
            driverAcum.setCycleStartTimestamp(cycleTimestamp);

        } else {

            // Any other starting time uses the supplied timestamp unchanged.
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
        }
    }

    /**
     * Resolves the co-driver named by an event, first from the drivers on this device, then from
     * stored co-driver reports, and finally as a blank driver.
     */
    public static Driver GetCoDriver(Event event) {

        Driver driver = null;

        try {

            // -1 fills the second id slot so only the event's co-driver id can produce a match.
            int driverId = DriverBL.isDriverLoggedInThisELD(event.getHosCoDriverId(), -1);

            if (driverId == 0) {

                // A co-driver not on this device is rebuilt from its report with only id, names
                // and user name set.
                CoDriverReport coDriverReport = CoDriverBL.GetCoDriverById(event.getHosCoDriverId());

                if (coDriverReport != null) {

                    driver = new Driver();
                    driver.setHosDriverId(coDriverReport.getHosDriverId());
                    driver.setFirstName(coDriverReport.getFirstName());
                    driver.setLastName(coDriverReport.getLastName());
                    driver.setHosUserName(coDriverReport.getHosUserName());
                }
            } else if (driverId == 1) {

                driver = MySingleton.getInstance().getActiveDriver();
            } else if (driverId == 2) {

                driver = MySingleton.getInstance().getCoDriver();
            }

        } catch (Exception ex) {
        }

        // The fallback keeps the event's co-driver id with empty names, so the result is never
        // null whenever the method returns, including after a swallowed lookup error.
        if (driver == null) {

            driver = new Driver();
            driver.setHosDriverId(event.getHosCoDriverId());
            driver.setFirstName("");
            driver.setLastName("");
            driver.setHosUserName("");
        }

        return driver;
    }
}
