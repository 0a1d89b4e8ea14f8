/*
 * Keeps the driver's hours-of-service violations in the local database through static MySQLClass
 * calls and queues them for upload as Gson-serialized transfers. Every public method catches its
 * exceptions, reports and logs them, and returns 0, null, an empty list or nothing, so a failure
 * looks like an empty result. RemoveRepeatedViolations filters a batch before storing. It reads
 * each driver's stored violations once through GetViolations and compares entries by driver,
 * violation code and violation timestamp.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.Violation;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The driver's hours-of-service violations (violation table) through MySQLClass, and their upload.
 */
public class ViolationBL {
    private static final String TAG = "ViolationBL";

    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Returns the new local id, 0 or less when the insert failed.
     */
    public static int AddViolation(Violation violation) {
        try {
            return db().AddViolation(violation);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddViolation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // 0 on an exception, the same value as a failed insert.
            return 0;
        }
    }

    /**
     * Queues the violation for upload; the answer gives it its server id (TransferBL).
     */
    public static void AddViolationToTransfer(Violation violation) {
        try {
            Transfer transfer = new Transfer();
            // The full violation is serialized with Gson and filed under its driver with the
            // ADD_VIOLATION motive ordinal.
            transfer.setData(new Gson().toJson(violation));
            transfer.setHosDriverId(violation.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_VIOLATION.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddViolationToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Upload of a violation found when the dynamic algorithm recomputes a period. The server's
     * copies of that period were deleted by the DELETE_VIOLATIONS transfer queued before, so it is
     * the same upload as a new violation.
     */
    public static void AddViolationToTransferByDynamicAlgorithm(Violation violation) {
        AddViolationToTransfer(violation);
    }

    public static void DeleteViolations(int hosDriverId) {
        try {
            db().DeleteViolations(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolations: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes the driver's violations after the timestamp; returns the rows deleted.
     */
    public static int DeleteViolationsAfterEventTimestamp(int hosDriverId, long timestamp) {
        try {
            return db().DeleteViolationsAfterEventTimestamp(hosDriverId, timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsAfterEventTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // 0 on an exception, which reads the same as nothing to delete.
            return 0;
        }
    }

    /**
     * As DeleteViolationsAfterEventTimestamp, limited to the violations of one rule set.
     */
    public static int DeleteViolationsAfterEventTimestampWithRuleSet(int hosDriverId, long timestamp, int ruleSet) {
        try {
            // The rule set narrows the deletion, so the driver's violations of other rule sets
            // after the timestamp stay.
            return db().DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, timestamp, ruleSet);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    public static void DeleteViolationsByLocalId(int localViolationId) {
        try {
            db().DeleteViolationsByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static Violation GetViolationByLocalId(int localViolationId) {
        try {
            return db().GetViolationByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolationByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Null when the read throws, the same as for an unknown local id.
            return null;
        }
    }

    public static List<Violation> GetViolations(int hosDriverId) {
        try {
            return db().GetViolations(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolations: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure makes RemoveRepeatedViolations treat the driver as having
            // nothing stored, so copies of stored violations then pass its filter.
            return new ArrayList<>();
        }
    }

    /**
     * The driver's violations from the timestamp on.
     */
    public static List<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        try {
            return db().GetViolationsByTimestamp(hosDriverId, timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolationsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    public static int GetViolationsCount(int hosDriverId) {
        try {
            return db().GetViolationsCount(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolationsCount: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // 0 on failure, the same as a driver without violations.
            return 0;
        }
    }

    /**
     * Keeps one violation per driver, code and violation time: repeats inside the list and
     * violations already stored for the driver are dropped. The order of the list is kept.
     */
    public static List<Violation> RemoveRepeatedViolations(List<Violation> violations) {
        List<Violation> result = new ArrayList<>();
        // A null list gives an empty result, never null.
        if (violations == null) {
            return result;
        }
        try {
            // checkedDrivers makes each driver's stored violations load only once, however many of
            // that driver's entries the list holds; known gathers those stored violations for
            // every driver seen.
            List<Integer> checkedDrivers = new ArrayList<>();
            List<Violation> known = new ArrayList<>();
            for (Violation violation : violations) {
                if (!checkedDrivers.contains(violation.getHosDriverId())) {
                    checkedDrivers.add(violation.getHosDriverId());
                    known.addAll(GetViolations(violation.getHosDriverId()));
                }
                // Kept only if neither the stored violations nor those kept so far match; for
                // example two entries for driver 7 with code 2 at timestamp 1000 keep only the
                // first, and none at all if driver 7 already has that violation stored.
                if (!containsSame(known, violation) && !containsSame(result, violation)) {
                    result.add(violation);
                }
            }
        } catch (Exception e) {
            // An exception, such as a null entry in the list, ends the scan and returns what was
            // kept up to that point.
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.RemoveRepeatedViolations: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * Matches on driver id, violation code and violation timestamp only, ignoring every other
     * field of the violation.
     */
    private static boolean containsSame(List<Violation> list, Violation violation) {
        for (Violation item : list) {
            if (item.getHosDriverId() == violation.getHosDriverId()
                    && item.getViolationCode() == violation.getViolationCode()
                    && item.getViolationTimestamp() == violation.getViolationTimestamp()) {
                return true;
            }
        }
        return false;
    }

    public static void UpdateViolation(Violation violation) {
        try {
            // Exceptions are swallowed after reporting, so callers cannot tell whether the row
            // changed.
            db().UpdateViolation(violation);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.UpdateViolation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
