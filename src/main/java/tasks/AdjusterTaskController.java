package tasks;

import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateAdjusterTaskControlExtended;

import modelClasses.Driver;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import utils.Utils;

/**
 * Async task Controller for the dynamic algorithm: recalculates the accumulators, events and
 * violations of a driver from the given cycle timestamp under the driver's rule set, then tells
 * the listener. A listener that also implements IDelegateAdjusterTaskControlExtended hears of a
 * failure.
 */
public class AdjusterTaskController extends AsyncTaskExecutorService<AdjusterTaskParams, Void, Boolean> {

    private static final String TAG = "AdjusterTaskController";

    private IDelegateAdjusterTaskControl listener;
    private String errorMessage;

    public void setListener(IDelegateAdjusterTaskControl listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(AdjusterTaskParams params) {
        try {
            Driver driver = params != null ? params.getDriver() : null;
            if (driver == null) {
                errorMessage = null;
                return false;
            }
            ApolloLogger.getInstance().d(TAG, "Adjusting logs of driver " + driver.getHosDriverId() + " from " + params.getTimestamp());
            EventManagerUtil.UpdateEventsForDutyStatusChange(driver, params.getTimestamp());
            return true;
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doInBackground: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean adjusted) {
        if (listener == null)
            return;
        if (Boolean.TRUE.equals(adjusted))
            listener.onAdjustedTask();
        else if (listener instanceof IDelegateAdjusterTaskControlExtended)
            ((IDelegateAdjusterTaskControlExtended) listener).onAdjusterTaskFailed(errorMessage);
        else
            listener.onAdjustedTask();
    }
}
