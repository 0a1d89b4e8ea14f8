/*
 * Carries out one of two logout actions against the web service and reports the outcome to a
 * listener. doInBackground takes an action code (1 for a driver logout, 2 for a DVIR logout),
 * sends a Transfer through WebServiceControl.ExecuteJSON and returns an integer result code.
 * onPostExecute turns that code into one callback on the IDelegateLogoutTaskController listener.
 * The two methods share only the result codes 0 to 4 and the numberTries counter, which the caller
 * sets and which is handed back when pending transfers block a logout.
 */
package tasks;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import interfaces.IDelegateLogoutTaskController;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Async task Controller for Logout background
 * Responsible for handling two actions:
 * 1. Driver logout: the logout event is built and sent to the WS, then added locally
 * 2. DVIR logout: the DVIR logout transfer is sent to the WS
 */
public class LogoutTaskController extends AsyncTaskExecutorService<Integer, Void, Integer> {

    private static final String TAG = "LogoutTaskController";
    private IDelegateLogoutTaskController listener;
    /**
     * This class never changes numberTries. It is read only in onPostExecute for result 4 and
     * forwarded to the listener, so a caller counting attempts must keep it current through
     * setNumberTries.
     */
    private int numberTries = 0;

    public int getNumberTries() {
        return numberTries;
    }

    public void setListener(IDelegateLogoutTaskController listener) {
        this.listener = listener;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }

    @Override
    public Integer doInBackground(Integer integer) {
        // The code stays 0 (failure) unless a branch sets it: 1 when the driver logged out, 2 when
        // carrier edits block logout, 3 when the DVIR logout is done, and 4 when transfers are
        // pending. A null active driver in action 1 leaves it at 0 without any web call.
        int response = 0;
        ApolloLogger.getInstance().i(TAG, "Starting doInBackground with action: " + integer);

        try {
            switch (integer) {
                case 1:
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver driverCo = MySingleton.getInstance().getCoDriver();

                    ApolloLogger.getInstance().i(TAG, "Active Driver: " + (driver != null ? driver.getHosDriverId() : "null") +
                            ", Co-Driver: " + (driverCo != null ? driverCo.getHosDriverId() : "null"));

                    if (driver != null) {
                        List<Event> editEvents = EventBL.GetCarrierEditEvents(driver.getHosDriverId());

                        ApolloLogger.getInstance().i(TAG, "Carrier Edit Events count: " + editEvents.size());

                        // Logout is attempted only when the driver has no carrier edit events. Any
                        // edit returns 2 before the event is built.
                        if (editEvents.size() == 0) {
                            String mobileID = MySingleton.getInstance().getMobileId();
                            // The timestamp is in whole seconds, since integer division drops the
                            // milliseconds: for example, 12345678 ms becomes 12345.
                            long datetime = System.currentTimeMillis() / 1000;

                            double lastOdometer = Utils.GetLastReadOdometer();
                            double engineHours = Utils.GetElapsedEngineHours();

                            MySingleton.getInstance().getHosAppClient();

                            int clientId = driver.getHosClientId();

                            Event event = new Event();
                            event.setMobileId(mobileID);
                            event.setHosClientId(clientId);
                            event.setTimestamp(datetime);
                            event.setHosDriverId(driver.getHosDriverId());
                            // A co-driver id of 0 stands for no co-driver.
                            event.setHosCoDriverId(driverCo == null ? 0 : driverCo.getHosDriverId());
                            EventBL.SetVehicleProfileInfo(event, true);
                            event.setHosRuleSetId(driver.getRuleSet());
                            event.setJurisdictionCode(driver.getJurisdictionCode());
                            event.setCity("");
                            event.setState("");
                            event.setLatitude("");
                            event.setLongitude("");
                            event.setDistanceLastCoordinates(0);
                            event.setVehicleMiles(lastOdometer);
                            event.setElapsedEngineHours(engineHours);
                            event.setType(Core.HeaderType.EVENT.ordinal());
                            event.setOldDriverStatus("");
                            event.setNewDriverStatus("LOGOUT");
                            event.setVerifiedTime(0L);
                            event.setClientData0(0);
                            event.setClientData1(0);
                            event.setEventStatus(EventStatus.ACTIVE.ordinal());
                            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            event.setEventType(EventType.LOG_IN_OUT.ordinal());
                            event.setEventCode(2);
                            event.setDriverLocationDesc(""); // setting driver location to blank when logging out
                            event.setDrivenMiles(0.0);
                            // The data check value is computed from the event as filled in so far,
                            // so it comes after the field setters above.
                            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                            event.setExemption(Utils.getDriverExemption(driver));
                            ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 1 Event : " + new Gson().toJson(event));
                            EventBL.CheckDiagnosticForEvent(event, driver, driverCo);

                            // Only "VALID_LOGOUT" leads to sending the event. "TRANSFERS_PENDING"
                            // yields 4, and any other value leaves the result at 0 after logging.
                            String logoutResult = DriverBL.ValidateLogoutComplete(driver, driverCo);
                            ApolloLogger.getInstance().i(TAG, "ValidateLogoutComplete result: " + logoutResult);

                            if ("VALID_LOGOUT".equals(logoutResult)) {

                                // The sequence id is fetched only once validation has passed, just
                                // before the event is sent.
                                int sequenceId = EventBL.GetEventSequenceId(mobileID);
                                event.setEventSequenceId(sequenceId);

                                Gson gson = new Gson();
                                // The event travels as JSON in the transfer's data, tagged with
                                // the LOGOUT motive and the driver's id.
                                Transfer transfer = new Transfer();
                                transfer.setData(gson.toJson(event));
                                transfer.setHosDriverId(event.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.LOGOUT.ordinal());
                                ExecuteJsonResponse res = WebServiceControl.ExecuteJSON(transfer);

                                if (res == null) {
                                    ApolloLogger.getInstance().i(TAG, "Logout response is null");
                                } else {
                                    ApolloLogger.getInstance().i(TAG, "Logout response - code: " + res.getCode() +
                                            ", data: " + res.getData() + ", transfers: " + res.getTransfers());
                                }

                                // A reply code of 1 is the only success. Cleanup then resets the
                                // movement process, logs the driver out locally and stores the
                                // event, so the event is added locally only after the service
                                // accepted it; any other code or a null reply leaves the result at
                                // 0.
                                if (res != null && res.getCode() == 1) {
                                    ApolloLogger.getInstance().i(TAG, "Logout successful, performing cleanup");
                                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                                    DriverBL.Logout(driver.getHosDriverId());
                                    EventBL.AddEvent(event);
                                    response = 1;
                                } else {
                                    ApolloLogger.getInstance().i(TAG, "Logout failed, response code: " + (res != null ? res.getCode() : "null"));
                                }
                            } else if ("TRANSFERS_PENDING".equals(logoutResult)) {
                                // Logout failed due to pending transfers
                                ApolloLogger.getInstance().i(TAG, "Logout failed due to pending transfers");
                                response = 4;
                            } else {
                                ApolloLogger.getInstance().i(TAG, "Logout validation failed: " + logoutResult);
                            }
                        } else {
                            ApolloLogger.getInstance().i(TAG, "Carrier edits present, cannot logout");
                            response = 2;
                        }
                    }
                    break;
                // The DVIR logout sends an empty payload with the LOGOUT_DVIR motive. The active
                // driver is read without a null check here, so a missing driver throws, is caught
                // below and gives 0.
                case 2:
                    ApolloLogger.getInstance().i(TAG, "Performing DVIR logout");
                    Transfer transfer = new Transfer();
                    transfer.setData("");
                    transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.LOGOUT_DVIR.ordinal());
                    ExecuteJsonResponse res = WebServiceControl.ExecuteJSON(transfer);
                    if (res != null) {
                        ApolloLogger.getInstance().i(TAG, "DVIR logout response - code: " + res.getCode());
                        // Only reply code 1 logs the active driver out and yields 3. A non-null
                        // reply with another code keeps 0.
                        if (res.getCode() == 1) {
                            DriverBL.Logout(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                            response = 3;
                        }
                    } else {
                        ApolloLogger.getInstance().i(TAG, "DVIR logout response is null");
                    }
                    break;
                default:
                    ApolloLogger.getInstance().i(TAG, "Unknown action: " + integer);
                    break;
            }
        } catch (Exception ex) {
            // Any exception, including one from the web call, is logged here. The method then
            // returns whatever code was set before the throw.
            ApolloLogger.getInstance().e(TAG, "Exception in doInBackground: ", ex);
        }
        return response;
    }

    @Override
    public void onPostExecute(Integer response) {
        ApolloLogger.getInstance().i(TAG, "onPostExecute with response: " + response);
        // The Integer is unboxed for the switch. doInBackground always returns a non-null int, so
        // this does not fail.
        switch (response) {
            case 0:
                ApolloLogger.getInstance().i(TAG, "Logout failure");
                if (listener != null)
                    listener.onLogoutFailure();
                break;
            case 1: {
                // After a driver logout, the drivers still stored decide the callback. If none are
                // left, onLogout fires; otherwise onAnotherDriverLogged fires, for example when a
                // co-driver is still logged in.
                List<Driver> drivers = DriverBL.GetDrivers();
                ApolloLogger.getInstance().i(TAG, "Drivers remaining: " + drivers.size());

                if (drivers.size() == 0) {
                    ApolloLogger.getInstance().i(TAG, "All drivers logged out");
                    if (listener != null)
                        listener.onLogout();
                } else {
                    if (listener != null) {
                        // This message is logged only when a listener is attached, unlike the
                        // other branches.
                        ApolloLogger.getInstance().i(TAG, "Another driver still logged in");
                        listener.onAnotherDriverLogged();
                    }
                }
                break;
            }
            case 2:
                ApolloLogger.getInstance().i(TAG, "Carrier edit detected");
                if (listener != null) {
                    listener.onCarrierEdit();
                }
                break;
            // A DVIR logout reports onLogout directly, without checking for remaining drivers as
            // case 1 does.
            case 3:
                ApolloLogger.getInstance().i(TAG, "DVIR logout successful");
                if (listener != null) {
                    listener.onLogout();
                }
                break;
            case 4:
                // Logout failed due to pending transfers
                ApolloLogger.getInstance().i(TAG, "Logout failure due to pending transfers, attempts: " + numberTries);
                if (listener != null) {
                    // The caller's attempt count is passed through unchanged with the failure.
                    listener.onLogoutFailureByTransfers(numberTries);
                }
                break;
            default:
                // No callback fires for codes outside 0 to 4, but doInBackground produces none.
                ApolloLogger.getInstance().i(TAG, "Unknown response code: " + response);
                break;
        }
    }
}
