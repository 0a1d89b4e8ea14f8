package tasks;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateLoginTaskControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Async task Controller for the co-driver login: the credentials are checked by the WS, the
 * co-driver's events, accumulators and shipments are downloaded and stored, the co-driver is stored
 * beside the active driver and a LOG_IN event is written for it. On failure the response carries
 * the message to show; it carries the driver whenever the WS opened a session for it, so the
 * screen can close that session.
 */
public class CoDriverLoginTaskController extends AsyncTaskExecutorService<LoginRequest, Void, LoginTaskResponse> {

    private static final String TAG = "CoDriverLoginTaskController";

    private IDelegateLoginTaskControl listener;

    public void setListener(IDelegateLoginTaskControl listener) {
        this.listener = listener;
    }

    @Override
    public LoginTaskResponse doInBackground(LoginRequest request) {
        if (request == null)
            return null;

        LoginTaskResponse response = new LoginTaskResponse();
        response.setAction(request.getAction());
        response.setSuccessful(false);

        LoginResponse loginResponse = LoginTaskController.LogIn(LoginTaskController.BuildAppLoginRequest(request));
        if (loginResponse == null) {
            response.setCode(0);
            response.setMessage(getString(R.string.please_try_it_again));
            return response;
        }
        LoginTaskController.FillResponse(response, loginResponse);

        if (!LoginTaskController.IsLoginSuccess(loginResponse.getCode()) || loginResponse.getHosDriverResponse() == null) {
            return response;
        }

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        Driver driver = new Driver();
        driver.ConvertResponseToValues(loginResponse.getHosDriverResponse(), null);
        driver.setHosPassword(request.getPassword());

        // The active driver is already logged in here; logging in again as co-driver would close
        // the active driver's session, so no driver is handed back.
        if (activeDriver != null && activeDriver.getHosDriverId() == driver.getHosDriverId()) {
            response.setMessage(getString(R.string.driver_already_logged_in, driver.getHosUserName()));
            return response;
        }
        response.setDriver(driver);

        if (Utils.isCanada(driver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
            response.setMessage(getString(R.string.text_account_locked_canada));
            return response;
        }

        // The team works for the active driver's carrier when the co-driver belongs to it too.
        if (activeDriver != null && loginResponse.getHosClients() != null) {
            for (HosClient hosClient : loginResponse.getHosClients()) {
                if (hosClient.getHosClientId() == activeDriver.getHosClientId()) {
                    driver.setHosClientId(activeDriver.getHosClientId());
                    break;
                }
            }
        }

        // Old data of this driver on the device is removed before the download; reports of the
        // active driver are kept.
        DriverBL.CleanDataForDriver(driver.getHosDriverId(), driver.getHosDriverId());

        List<Event> events = null;
        List<HomeBase> homeBases = null;
        if (!Utils.isDVIRConfig()) {
            LoginDataResponse data = WebServiceControl.GetDataByHOSDriver(loginResponse.getHosDriverResponse());
            if (data != null) {
                // A list whose size differs from the count the server sent is a partial download.
                ActionResponse<Event> responseEvents = data.getEvents();
                if (responseEvents != null && responseEvents.getData() != null && responseEvents.getData().size() == responseEvents.getCode()) {
                    events = responseEvents.getData();
                }
                ActionResponse<HomeBase> responseHomeBases = data.getHomeBases();
                if (responseHomeBases != null && responseHomeBases.getData() != null && responseHomeBases.getData().size() == responseHomeBases.getCode()) {
                    homeBases = responseHomeBases.getData();
                }
            }
        } else {
            events = new ArrayList<>();
            homeBases = new ArrayList<>();
        }

        if (homeBases == null) {
            response.setMessage(getString(R.string.downloading_home_bases_error));
            return response;
        }
        if (events == null) {
            response.setMessage(getString(R.string.downloading_events_error));
            return response;
        }

        // The co-driver's own home base, else the first one the login sent, else the active
        // driver's.
        if (loginResponse.getHomeBases() != null && loginResponse.getHomeBases().size() > 0) {
            driver.setHomeBase(loginResponse.getHomeBases().get(0));
        } else if (activeDriver != null) {
            driver.setHomeBase(activeDriver.getHomeBase());
        }
        for (HomeBase homeBase : homeBases) {
            if (homeBase.getHomeBaseId() == loginResponse.getHosDriverResponse().getHomeBaseId()) {
                driver.setHomeBase(homeBase);
            }
        }

        EventBL.adjustBulkEventsForLogin(events, driver, current -> {
        });

        // A cycle or jurisdiction change since the co-driver's last event waits under
        // CoDriverConfigKey for the screen; a jurisdiction change alone is recorded at once.
        Utils.SaveKey("CoDriverConfigKey", "");
        DriverConfig driverConfig = null;
        if (events.size() > 0) {
            Collections.sort(events, (obj1, obj2) -> Integer.valueOf(obj1.getHosHeaderId()).compareTo(obj2.getHosHeaderId()));
            Event eventDriverConfig = null;
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).getHosDriverId() == driver.getHosDriverId()) {
                    eventDriverConfig = events.get(i);
                    break;
                }
            }
            if (eventDriverConfig != null) {
                driverConfig = new DriverConfig();
                driverConfig.setHosDriverId(driver.getHosDriverId());
                driverConfig.setNewRuleSet(driver.getRuleSet());
                driverConfig.setOldRuleSet(eventDriverConfig.getHosRuleSetId());
                driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
                driverConfig.setOldJurisdiction(eventDriverConfig.getJurisdictionCode());
                if (driverConfig.changeCycle()) {
                    Utils.SaveKey("CoDriverConfigKey", new Gson().toJson(driverConfig));
                } else if (driverConfig.changeJurisdiction()) {
                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                }
            }
        }

        // The server's accumulator is used when it belongs to this driver; else the driver starts
        // from a fresh one.
        DriverAcum driverAcum = loginResponse.getDriverAcum();
        if (driverAcum != null && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
            if (DriverAcumBL.GetDriverAcum(driver.getHosDriverId()) != null) {
                DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 1");
            } else {
                DriverAcumBL.AddDriverAcum(driverAcum);
            }
        } else {
            long now = System.currentTimeMillis() / 1000;
            long cycleStart = EventManagerUtil.GetStartingCycleTimestamp(driver, now);
            driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, now, cycleStart, 0, 0, 0, 0, 0.0, now, 0, now, 0, now, 0, now, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, cycleStart, cycleStart, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);
            DriverAcumBL.AddDriverAcum(driverAcum);
        }

        if (!Utils.isDVIRConfig() && loginResponse.getShipments() != null) {
            for (Shipment shipment : loginResponse.getShipments()) {
                ShipmentBL.AddShipment(shipment);
            }
        }

        // The co-driver is stored beside the active driver, not in its place.
        driver.setActive(0);
        driver.setStartedLogin(1);
        driver.setLogged(1);
        Driver existDriver = DriverBL.GetDriver(driver.getHosDriverId());
        if (existDriver == null || existDriver.getHosDriverId() == 0) {
            DriverBL.AddDriver(driver);
        } else {
            DriverBL.UpdateDriver(driver);
        }
        MySingleton.getInstance().setCoDriver(driver);

        // LOG_IN event of the co-driver, built as the driver's automatic events are, with the
        // active driver as its co-driver and, under a pending cycle change, the old cycle.
        Event loginEvent = LoginContinueTaskController.createStatusChangeEvent(driver, System.currentTimeMillis() / 1000, Utils.GetGPSLocation(),
                Utils.GetLastReadOdometer(), Utils.GetElapsedEngineHours(), "", "LOG_IN", EventType.LOG_IN_OUT, 1, "");
        loginEvent.setHosCoDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
        if (driverConfig != null && driverConfig.changeCycle()) {
            loginEvent.setHosRuleSetId(driverConfig.getOldRuleSet());
            loginEvent.setJurisdictionCode(driverConfig.getOldJurisdiction());
        }
        if (EventBL.AddEvent(loginEvent) > 0) {
            EventBL.AddEventToTransfer(loginEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }

        ApolloLogger.getInstance().d(TAG, "Co-driver " + driver.getHosDriverId() + " logged in");
        response.setSuccessful(true);
        response.setMessage("");
        return response;
    }

    private static String getString(int resId, Object... args) {
        return MyApplication.GetAppContext().getString(resId, args);
    }

    @Override
    public void onPostExecute(LoginTaskResponse response) {
        if (response != null && listener != null)
            listener.onLogin(response);
    }
}
