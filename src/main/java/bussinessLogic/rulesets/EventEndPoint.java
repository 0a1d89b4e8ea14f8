package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;

import com.google.gson.Gson;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Last step of a duty status change under the Canadian shift managers, once the event, the
 * accumulator and the violations are stored: a status change that reset the shift (reset type 1)
 * or the cycle (2) starts the new shift without the adverse driving conditions extension, and the
 * driver, whose flags the day managers may have changed, is saved.
 */
public class EventEndPoint {
    private static final String TAG = "EventEndPoint";

    public static void ProcessEndPoint(Event actualEvent, Event previousEvent, Driver driver, DriverAcum driverAcum) {
        if (actualEvent == null || driver == null) {
            return;
        }
        try {
            if (actualEvent.getResetType() > 0 && driver.getAdverseConditions() >= 1) {
                driver.setAdverseConditions(0);
            }
            DriverBL.UpdateDriver(driver);
            ApolloLogger.getInstance().d(TAG, "ProcessEndPoint reset type: " + actualEvent.getResetType()
                    + " driverAcum: " + new Gson().toJson(driverAcum));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ProcessEndPoint: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}
