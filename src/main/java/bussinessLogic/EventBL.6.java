package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import distance.NoLocationDistanceChecker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * True when any diagnostic applies to this driver on this engine.
     */
    public static boolean IsDiagnostic(String vehicleEngineSerialNumber, int driverId) {
        boolean flag = false;
        Event event;
        try {
            // The loop bound stops one short of the enum length, so the last DiagnosticCode value
            // is never looked up.
            for (int i = 0; i < Core.DiagnosticCode.values().length - 1; ++i) {
                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.values()[i];
                event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + diagnosticCode.getCode() + "'");

                if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                        && (event.getHosDriverId() == driverId || event.getHosCoDriverId() == driverId)) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true -  1 " +
                            (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                                    && event.getHosDriverId() == driverId) + " " + (event.getHosCoDriverId() == driverId));
                    flag = true;
                    return flag;
                }

                // This branch ignores driverId: a logged record with driver id 0 and code "5"
                // makes the result true for any driver. A null malfunction code throws here, and
                // the catch turns that into false.
                if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                        && (event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals("5"))) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true - 2 Unidentified driving " +
                            (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                                    && event.getHosDriverId() == driverId) + " " + (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                            && (event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()))));
                    return true;
                }

                // Evaluated only on the iteration for the unidentified-driving code. More than
                // 1800 seconds of such driving in the rule-set window counts as a diagnostic even
                // without a logged record.
                if (Objects.equals(diagnosticCode.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()) && computeUnidentifiedDrivingDurationInSeconds(getUnidentifiedDrivingLogsInRuleSetWindow()) > 1800) {
                    return true;
                }

            }
        } catch (Exception e) {
            // Any exception abandons the remaining codes, and the method falls through to false.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDiagnostic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with false");
        return false;
    }


    /**
     * True when the engine synchronization diagnostic was active for at least half an hour of the
     * last day on this engine.
     */
    public static boolean IsEngineSynchronizationMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            // The window reaches one calendar day back from now, in seconds. Calendar keeps the
            // wall-clock time, so across a daylight-saving change the window spans 23 or 25 hours.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            // The concatenation yields the quoted list '3','4', the same quoted form every other
            // filter value gets here.
            String eventCode = "'" + "3','4'";
            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                // A code 4 as the earliest event in the window means the diagnostic was already
                // open at the window start. The time from the start up to that event is counted,
                // and the loop then skips it.
                if (openDiagnostics.get(0).getEventCode() == 4) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    Event openDiagnostic = openDiagnostics.get(i);
                    if (openDiagnostic.getEventCode() == 3) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            // A code 3 event runs to the first code 4 after it, or to the window
                            // end if none follows. Consecutive code 3 events therefore all close
                            // on the same code 4, and each span is added separately.
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == 4) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }
                        amountHours += timestamp2 - openDiagnostic.getTimestamp();
                    }
                }

                // Seconds become hours only here, after the loop. Example: one span of 1800
                // seconds becomes 0.5 hours, which already meets the threshold below.
                amountHours /= 60 * 60;
            } else {
                // With no events inside the window, only the latest event before it is read
                // (descending, one row). If that is a code 3, the diagnostic stayed open all
                // window long and counts as 24 hours.
                List<Event> carrierLogs = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (carrierLogs.size() > 0) {
                    if (carrierLogs.get(0).getEventCode() == 3) {
                        amountHours = 24;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same result rule as IsEngineSynchronizationMalfunction, with the older pairing of each
     * code 3 to the next event.
     */
    public static boolean IsEngineSynchronizationMalfunctionOld(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            String eventCode = "'" + "3','4'";
            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == 4) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == 3) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            // Unlike the newer check, each code 3 event is closed by the very next
                            // event, whatever its code. With codes 3, 3, 4 at 0, 600 and 1800
                            // seconds this counts 600 + 1200 = 1800 seconds, where the newer loop
                            // counts 1800 + 1200.
                            timestamp2 = openDiagnostics.get(i + 1).getTimestamp();
                        }
                        amountHours += timestamp2 - openDiagnostics.get(i).getTimestamp();
                    }
                }

                amountHours /= 60 * 60;
            } else {
                List<Event> carrierLogs = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (carrierLogs.size() > 0) {
                    if (carrierLogs.get(0).getEventCode() == 3) {
                        amountHours = 24;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean IsMalFunction(String vehicleEngineSerialNumber) {
        boolean flag = false;
        try {
            // Every check runs even after one returns true, so each active one is logged. An
            // exception stops the remaining checks but keeps any flag already set.
            if (IsEngineSynchronizationMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "EngineSynchronizationMalfunction");
                flag = true;
            }
            // Power state here comes from the stored setting, not from the event-based power
            // checks in this class.
            if (IsPowerMalfunctionNew()) {
                ApolloLogger.getInstance().d("EventBL", "PowerMalfunctionNew");
                flag = true;
            }

            if (IsTimingMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "TimingMalfunction");
                flag = true;
            }

            if (IsPositioningMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }

            if (IsDataRecordingMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }

            if (IsDataTransferMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DataTransferMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return flag;
    }


    /**
     * The missing-data diagnostic: at least one hour active in the last day, after subtracting the
     * no-location allowance.
     */
    private static boolean IsMissingDataMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            ApolloLogger.getInstance().d("EventBL", "8 Km without GPS time: " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                ApolloLogger.getInstance().d("EventBL", "Number of saved diagnostics: " + openDiagnostics.size());

                if (openDiagnostics.get(0).getEventCode() == 4) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                    ApolloLogger.getInstance().d("EventBL", "0 Saved Diagnostic: " + new Gson().toJson(openDiagnostics.get(0)));

                }
                for (i = i; i < openDiagnostics.size(); i++) {
                    Event openDiagnostic = openDiagnostics.get(i);
                    ApolloLogger.getInstance().d("EventBL", i + " Saved openDiagnostic: " + new Gson().toJson(openDiagnostics.get(i)));
                    if (openDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        int size = openDiagnostics.size();
                        if (i == size - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }
                        amountHours += timestamp2 - openDiagnostic.getTimestamp();
                    }
                }
                amountHours /= 60 * 60;

                //Subtract time taken to cover 8 km without location
                if (NoLocationDistanceChecker.getTimeTakenToCover8KmInHours() > 0 && amountHours > 0) {
                    ApolloLogger.getInstance().d("EventBL", "amountHours " + amountHours + " should be reduced by " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
                    // The time needed to cover 8 km without a location fix is subtracted only when
                    // both values are positive. The result can fall below zero, which simply fails
                    // the one-hour test.
                    amountHours -= NoLocationDistanceChecker.getTimeTakenToCover8KmInHours();
                }
            } else {
                ApolloLogger.getInstance().d("EventBL", "No saved diagnostics");
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (!openDiagnostics2.isEmpty()) {
                    if (openDiagnostics2.get(0).getEventCode() == 3) {
                        amountHours = 24;
                        ApolloLogger.getInstance().d("EventBL", "amountHours set to 24");

                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        ApolloLogger.getInstance().d("EventBL", "Returning amountHours check: " + amountHours);

        // This check needs a full hour, twice the half-hour threshold of the other duration
        // checks.
        if (amountHours >= 1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean IsTimingMalfunction(String vehicleEngineSerialNumber) {
        try {
            Event event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
            if (event != null) {
                // Only the most recent TIMING record counts: true when it is a logged malfunction,
                // false when absent or of any other code.
                if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsTimingMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean IsPositioningMalfunction(String vehicleEngineSerialNumber) {
        try {
            Event event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
            if (event != null) {
                // The same rule as the timing check, applied to the POSITIONING code.
                if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPositioningMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }


    /**
     * Works like the engine synchronization check, but each span is measured with
     * CalculateDrivingTime.
     */
    public static boolean IsPowerMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == 4) {

                    // A code 4 first in the window means the diagnostic was open at the window
                    // start, so driving time from the start to that event is added.
                    amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, openDiagnostics.get(0).getTimestamp());

                    i = 1;
                }
                for (i = i; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == 3) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == 4) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }

                            }
                        }

                        // The span is measured with CalculateDrivingTime rather than elapsed time.
                        // The sum is compared with 0.5 unconverted, so its unit is whatever that
                        // method returns.
                        amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, openDiagnostics.get(i).getTimestamp(), timestamp2);

                    }
                }

            } else {
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (openDiagnostics2.size() > 0) {
                    if (openDiagnostics2.get(0).getEventCode() == 3) {
                        // With no events in the window and a code 3 as the latest earlier event,
                        // driving time over the whole window counts.
                        amountHours = CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean IsPowerMalfunctionNew() {
        // parseBoolean gives false for a missing value or for anything other than "true" in any
        // letter case.
        return Boolean.parseBoolean(Utils.GetValue("powerComplianceMalfunction"));
    }

    /**
     * Counts only time between a code 3 and the next code 4 that covered at least 5 miles.
     */
    public static boolean IsPowerMalfunctionByOdometer(String vehicleEngineSerialNumber) {
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            double drivingMileage = 0.0;
            double electricalPowerMiles = 0.0;

            Header lastHeader = null;  //* Last header with event code 3 seen within the period

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);

            //* Walks through the headers of the period
            for (int i = 0; i < openDiagnostics.size(); i++) {
                Event e = openDiagnostics.get(i);
                // A later code 3 before any code 4 replaces the start point, so only the last
                // opening before each closing is paired.
                if (e.getEventCode() == 3) {
                    lastHeader = e;
                }

                if (lastHeader != null && (e.getEventCode() == 4)) {
                    List<Event> driving = GetEventsByTimestamps(-1, lastHeader.getTimestamp(), e.getTimestamp());
                    //* Calculate how many hours of Driving
                    double drivingHours = (e.getTimestamp() - lastHeader.getTimestamp()) / 3600.0;

                    //* Mileage driven between the two headers
                    drivingMileage = e.getVehicleMiles() - lastHeader.getVehicleMiles();

                    //* If vehicle miles > 0 and mileage driven is >= 5
                    if (lastHeader.getVehicleMiles() > 0 && drivingMileage >= 5.0) {
                        // Elapsed hours count only when the opening record has a positive mileage
                        // and at least 5 miles were driven. Example: code 3 at t with 100 miles
                        // and code 4 at t + 1800 with 110 miles adds 0.5 hours and returns true at
                        // once.
                        electricalPowerMiles += drivingHours;
                    }
                    // The check runs after every closed pair, so the method returns as soon as the
                    // running total reaches 0.5 hours, without reading later events.
                    if (electricalPowerMiles >= 0.5) {
                        return true;
                    }
                    // Clearing the start means a second code 4 with no new code 3 is skipped.
                    lastHeader = null;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunctionByOdometer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * A power check with the older pairing of each code 3 to the next event.
     */
    public static boolean IsPowerMalfunctionOld(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == 4) {
                    amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, openDiagnostics.get(0).getTimestamp());
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == 3) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            // Each code 3 ends at the next event in the list, whatever its code.
                            timestamp2 = openDiagnostics.get(i + 1).getTimestamp();
                        }
                        amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, openDiagnostics.get(i).getTimestamp(), timestamp2);
                    }
                }

            } else {
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (openDiagnostics2.size() > 0) {
                    if (openDiagnostics2.get(0).getEventCode() == 3) {
                        amountHours = CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    public static void RejectCarrierLog(Event currentEvent, Event previousEvent) {
        try {
            // The current log is marked rejected, saved, and queued for transfer as an edited
            // event, and the previous log, when given, gets the same treatment. If saving the
            // current one throws, the previous one is left untouched.
            currentEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            EventBL.UpdateEvent(currentEvent);
            EventBL.AddEventToTransfer(currentEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            if (previousEvent != null) {
                previousEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                EventBL.UpdateEvent(previousEvent);
                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectCarrierLog: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    public static void RejectChangeCycle(Driver driver, DriverConfig config, boolean isDriver1) {
        try {
            // Restores the rule set kept in the config before the change, then saves and queues
            // the driver.
            driver.setRuleSet(config.getOldRuleSet());
            DriverBL.UpdateDriver(driver);
            DriverBL.AddDriverToTransfer(driver);

            if (isDriver1) {
                MySingleton.getInstance().setActiveDriver(driver);
            } else {
                // For the second driver, the in-memory co-driver is replaced only when its id
                // matches; otherwise the active-driver slot receives the restored driver. A null
                // co-driver throws here after the driver is already saved, leaving the in-memory
                // drivers unchanged.
                if (MySingleton.getInstance().getCoDriver().getHosDriverId() == driver.getHosDriverId()) {
                    MySingleton.getInstance().setCoDriver(driver);
                } else {
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectChangeCycle: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Modifies the given list in place.
     */
    public static void RemoveDrivingAutomaticsDisableEvents(List<Event> events) {
        List<Event> eventsToRemove = new ArrayList<>();
        try {
            for (Event e : events) {
                if (isEventDrivingAutomatic(e)) {
                    // Only automatic driving events whose clientData1 is 1 are removed.
                    if (e.getClientData1() == 1) {
                        eventsToRemove.add(e);
                    }
                }
            }
            // Removal waits until after the loop because removing inside a for-each over the same
            // list throws ConcurrentModificationException. removeAll goes by equals, so events
            // equal to a collected one are removed too. An unmodifiable list throws, which is only
            // logged.
            events.removeAll(eventsToRemove);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RemoveDrivingAutomaticsDisableEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

}
