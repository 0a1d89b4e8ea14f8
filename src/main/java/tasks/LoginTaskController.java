package tasks;

import android.content.Context;
import android.os.Build;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;

import com.google.gson.Gson;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginTaskControl;
import interfaces.ILoginProgressListener;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.LoginProgress;
import modelClasses.LoginStage;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginTaskResponse;

import services.ApolloLogger;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Async task Controller for the first step of the login screen
 * Responsible for handling 3 actions (the request's action):
 * 2. Login: the credentials are checked by the WS; the answer (clients, driver, assets, ...) goes
 *    to onLogin, and LoginContinueTaskController finishes the login.
 * 3. ELD configuration: the credentials are checked by the WS for this mobile id and, when
 *    accepted, this device is stored as a configured ELD. The session opened for it is closed.
 * 4. Server configuration: the server this user works with is asked for; the answer goes to the
 *    IDelegateGetServerConfig delegate.
 */
public class LoginTaskController extends ProgressTrackingTaskController<LoginRequest, Void, LoginTaskResponse> {

    private static final String TAG = "LoginTaskController";

    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    private static final int CONFIG_SERVER = 4;

    private IDelegateLoginTaskControl listener;
    private IDelegateGetServerConfig delegateGetServerConfig;

    public void setListener(IDelegateLoginTaskControl listener, ILoginProgressListener progressListener) {
        this.listener = listener;
        this.setProgressListener(progressListener);
    }

    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig) {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }

    /**
     * Builds the WS login request from the typed credentials and what the device knows: mobile id,
     * push token, last stored asset, app version and language.
     */
    static AppLoginRequest BuildAppLoginRequest(LoginRequest request) {
        Context context = MyApplication.GetAppContext();
        AppLoginRequest appLoginRequest = new AppLoginRequest();
        appLoginRequest.setHOSUserName(request.getUserName());
        appLoginRequest.setPassword(request.getPassword());
        appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
        appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);

        // A driver already logged in on this device gives the home base (co-driver login).
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        appLoginRequest.setHOSHomeBaseId(activeDriver != null && activeDriver.getHomeBase() != null ? activeDriver.getHomeBase().getHomeBaseId() : 0);

        // The push token is the one MyFirebaseMessagingService.onNewToken stored.
        String token = context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).getString("token", "");
        appLoginRequest.setDeviceToken(token);
        appLoginRequest.setFirebaseSenderId("");

        // Assets are sent again only when changed after the last stored one.
        Asset lastAsset = AssetBL.GetLastAssets();
        appLoginRequest.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0L);
        appLoginRequest.setHOSHomeBaseIdAsset(lastAsset != null ? lastAsset.getHosHomeBaseId() : 0);

        appLoginRequest.setPackageName(context.getPackageName());
        appLoginRequest.setAppVersion(Utils.GetVersionCode());
        appLoginRequest.setLanguage(LocaleManager.getLanguage());
        return appLoginRequest;
    }

    /**
     * Calls the login of the configuration in use: the DVIR login on DVIR builds, the driver login
     * otherwise. Null when the WS gave no usable answer.
     */
    static LoginResponse LogIn(AppLoginRequest appLoginRequest) {
        if (Utils.isDVIRConfig())
            return WebServiceControl.LogInDVIR(appLoginRequest);
        return WebServiceControl.LogInCanada(appLoginRequest);
    }

    static boolean IsLoginSuccess(int code) {
        return code == Core.LoginCodeType.LOGIN_SUCCESS.getCode().intValue()
                || code == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode().intValue();
    }

    /**
     * Copies the WS answer into the task response handed to the screen.
     */
    static void FillResponse(LoginTaskResponse response, LoginResponse loginResponse) {
        response.setCode(loginResponse.getCode());
        response.setMessage(loginResponse.getMessage());
        response.setHosClients(loginResponse.getHosClients());
        response.setHosDriverResponse(loginResponse.getHosDriverResponse());
        response.setHomeBases(loginResponse.getHomeBases());
        response.setDriverAcum(loginResponse.getDriverAcum());
        response.setShipments(loginResponse.getShipments());
        response.setAssets(loginResponse.getAssets());
    }

    @Override
    public LoginTaskResponse doInBackground(LoginRequest request) {
        if (request == null)
            return null;

        AppLoginRequest appLoginRequest = BuildAppLoginRequest(request);

        if (request.getAction() == CONFIG_SERVER) {
            // The WS answers through its own callback; it is handed to the delegate on the main
            // thread and onLogin is not called.
            WebServiceControl.GetServerConfig(appLoginRequest, new IDelegateGetServerConfig() {
                @Override
                public void onGetServerConfigSuccess(LoginServerConfigResponse loginServerConfigResponse) {
                    postToMainThread(() -> {
                        if (delegateGetServerConfig != null)
                            delegateGetServerConfig.onGetServerConfigSuccess(loginServerConfigResponse);
                    });
                }

                @Override
                public void onGetServerConfigFailure(Throwable throwable) {
                    postToMainThread(() -> {
                        if (delegateGetServerConfig != null)
                            delegateGetServerConfig.onGetServerConfigFailure(throwable);
                    });
                }
            });
            return null;
        }

        publishProgress(new LoginProgress(LoginStage.AUTHENTICATING_USER, 1, 0, LoginStage.AUTHENTICATING_USER.ordinal()));

        LoginTaskResponse response = new LoginTaskResponse();
        response.setAction(request.getAction());
        response.setSuccessful(false);

        LoginResponse loginResponse = LogIn(appLoginRequest);
        if (loginResponse == null) {
            response.setCode(0);
            response.setMessage(MyApplication.GetAppContext().getString(R.string.please_try_it_again));
        } else {
            FillResponse(response, loginResponse);
            // How this ELD is registered, as the server lists it; read by EldDataManager.
            if (IsLoginSuccess(loginResponse.getCode()) && loginResponse.getEldCertifications() != null) {
                MySingleton.getInstance().setEldCertifications(loginResponse.getEldCertifications());
                Utils.SaveKey(EldDataManager.ELD_CERTIFICATIONS_KEY, new Gson().toJson(loginResponse.getEldCertifications()));
            }
        }
        ApolloLogger.getInstance().d(TAG, "Login action " + request.getAction() + " code: " + response.getCode());

        if (request.getAction() == CONFIG_ELD_REQUEST && loginResponse != null && IsLoginSuccess(loginResponse.getCode())) {
            // This device becomes a configured ELD of the carrier.
            ELD eld = EldBL.GetELD();
            if (eld == null) {
                eld = new ELD();
            }
            eld.setConfigured(1);
            eld.setMobileId(MySingleton.getInstance().getMobileId());
            eld.setLanguage(LocaleManager.getLanguage());
            EldBL.AddEld(eld);
            MySingleton.getInstance().setEld(eld);
            response.setSuccessful(true);

            // The configuration does not log the driver in: the session the WS opened is closed.
            if (loginResponse.getHosDriverResponse() != null) {
                WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
            }
        }

        publishProgress(new LoginProgress(LoginStage.AUTHENTICATING_USER, 1, 1, LoginStage.AUTHENTICATING_USER.ordinal()));
        return response;
    }

    @Override
    public void onPostExecute(LoginTaskResponse response) {
        clearStageTiming();
        if (response != null && listener != null)
            listener.onLogin(response);
    }
}
