/*
 * Wraps the schedule table of the MySQLClass database in static methods that do not throw: each
 * one reports any exception to Crashlytics, logs it, then returns 0, an empty list or nothing.
 * UpdateChangeStatusSchedule ties the table to the hours-of-service engine. It clears the driver's
 * violation schedules and reads the driver's accumulated times from DriverAcumBL. It then takes
 * the limits from EventManagerUtil and asks the rule set's ViolationManager for the coming
 * violations. A ScheduleManager chosen by rule set turns those into schedules that AddSchedule
 * stores.
 */
package bussinessLogic;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.schedules.OntarioScheduleManager;
import bussinessLogic.schedules.PassengerScheduleManager;
import bussinessLogic.schedules.ScheduleManager;
import bussinessLogic.schedules.USAScheduleManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The alarms AlarmService runs (schedule table), and the violation alerts rebuilt after each duty
 * status change from the rule set's violation manager.
 */
public class ScheduleBL {
    private static final String TAG = "ScheduleBL";

    /**
     * Looked up on every call rather than kept in a field, so each method works with whatever
     * instance MySQLClass.getInstance returns for the application context.
     */
    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Returns the new schedule id, 0 or less when the insert failed.
     */
    public static int AddSchedule(Schedule schedule) {
        try {
            return db().AddSchedule(schedule);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.AddSchedule: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An exception gives the same 0 as a failed insert, so callers cannot tell the two
            // apart.
            return 0;
        }
    }

    public static void DeleteDTCReportSchedule() {
        // Passes -1 as the driver id to DeleteSchedulesByTypes, unlike UpdateChangeStatusSchedule,
        // which passes the driver's own id.
        deleteByType(Core.ScheduleType.DTC_REPORT, -1);
    }

    public static void DeleteECMLinkUpgradeSchedule() {
        deleteByType(Core.ScheduleType.UPGRADE_FIRMWARE, -1);
    }

    /**
     * The type reaches the database as the decimal string of its ordinal, the same form
     * UpdateChangeStatusSchedule uses in its comma-separated list, so reordering Core.ScheduleType
     * changes which stored rows match.
     */
    private static void deleteByType(Core.ScheduleType type, int hosDriverId) {
        try {
            db().DeleteSchedulesByTypes(String.valueOf(type.ordinal()), hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.deleteByType: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteSchedule(int id) {
        try {
            db().DeleteSchedule(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedule: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes every schedule of the driver.
     */
    public static void DeleteSchedulesForDriver(int hosDriverId) {
        try {
            // Reads the whole table and filters in memory, deleting one matching row at a time; an
            // exception part way leaves the earlier deletions in place.
            for (Schedule schedule : db().GetSchedules()) {
                if (schedule.getHOSDriverId() == hosDriverId) {
                    db().DeleteSchedule(schedule.getId());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedulesForDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The schedules due at or before the timestamp, earliest first.
     */
    public static List<Schedule> GetSchedulesBeforeATime(long timestamp) {
        try {
            return db().GetSchedulesBeforeATime(timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesBeforeATime: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An exception yields an empty list, which reads the same as no schedule being due.
            return new ArrayList<>();
        }
    }

    /**
     * The schedules of one Core.ScheduleType (by ordinal).
     */
    public static List<Schedule> GetSchedulesByType(int type) {
        List<Schedule> result = new ArrayList<>();
        try {
            // Filtering happens in memory over every stored schedule; on an exception the matches
            // gathered before it are still returned.
            for (Schedule schedule : db().GetSchedules()) {
                if (schedule.getType() == type) {
                    result.add(schedule);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesByType: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * Rebuilds the driver's violation alerts after a duty status change: the driver's pending
     * VIOLATION and POSSIBLE_VIOLATION schedules are replaced by those of the violations now ahead
     * under the driver's rule set (limits with the adverse conditions extension when
     * adverseConditions is set).
     */
    public static void UpdateChangeStatusSchedule(Event event, Driver driver, boolean adverseConditions) {
        // Without an event or a driver nothing is touched, so the old alerts stay.
        if (event == null || driver == null) {
            return;
        }
        try {
            // The deletion runs before any of the checks below, so when the accumulators or the
            // violation manager are missing, or the manager returns null, the driver is left with
            // no violation alerts at all.
            String types = Core.ScheduleType.VIOLATION.ordinal() + "," + Core.ScheduleType.POSSIBLE_VIOLATION.ordinal();
            db().DeleteSchedulesByTypes(types, driver.getHosDriverId());

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            int ruleSet = driver.getRuleSet();
            ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet, driver, event);
            if (driverAcum == null || violationManager == null) {
                return;
            }

            int jurisdiction = driver.getJurisdictionCode();
            // Every limit depends on the rule set and the driver's jurisdiction; adverseConditions
            // goes to the shift and daily limits but not to the cycle limit, short haul only to
            // the on-duty shift, and the deferral day only to daily driving.
            int drivingShift = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdiction, adverseConditions);
            int onDutyShift = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdiction, adverseConditions, driver.getShortHaulEnabled() == 1);
            int onDutyCycle = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, jurisdiction);
            int drivingDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, jurisdiction, driverAcum.getDeferralDay(), adverseConditions);
            int onDutyDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, jurisdiction, adverseConditions);

            // Exempted time from the status change until now, as for the remaining times.
            Event now = new Event();
            // A made-up OFF event stamped now, in seconds, with header id 0, serves only as the
            // end point for GetAmountExemption; this method does not store it.
            now.setTimestamp(System.currentTimeMillis() / 1000);
            now.setHosHeaderId(0);
            now.setNewDriverStatus("OFF");
            double exemption = EventBL.GetAmountExemption(event, now, driver);

            List<Violation> violations = violationManager.getNextViolations(driver, event, driverAcum, ruleSet,
                    drivingShift, onDutyShift, onDutyCycle, drivingDaily, onDutyDaily, exemption);
            if (violations == null) {
                return;
            }
            List<Violation> ahead = new ArrayList<>();
            for (Violation violation : violations) {
                // Code -1 is an upcoming reset, not a violation.
                if (violation != null && violation.getViolationCode() != -1) {
                    ahead.add(violation);
                }
            }

            // Each schedule is inserted through AddSchedule, which catches its own errors, so one
            // failed insert does not stop the rest.
            for (Schedule schedule : makeScheduleManager(ruleSet).getSchedules(ahead, event)) {
                AddSchedule(schedule);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.UpdateChangeStatusSchedule: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Rebuilds the violation alerts when the adverse conditions switch changes.
     */
    public static void UpdateViolationsSchedule(Event lastDuty, Driver driver, boolean adverseConditions) {
        // Passing the last duty status event makes the rebuild measure from that status change,
        // using the new adverseConditions value.
        UpdateChangeStatusSchedule(lastDuty, driver, adverseConditions);
    }

    /**
     * Ontario is tested before passenger, so a rule set matching both gets the Ontario manager;
     * any other rule set gets USAScheduleManager.
     */
    private static ScheduleManager makeScheduleManager(int ruleSet) {
        if (Utils.isOntarioCanada(ruleSet)) {
            return new OntarioScheduleManager();
        }
        if (Utils.isPassenger(ruleSet)) {
            return new PassengerScheduleManager();
        }
        return new USAScheduleManager();
    }
}
