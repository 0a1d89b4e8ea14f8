/*
 * Signs a second driver in as co-driver while a primary driver is already active, and then brings
 * the co-driver's logs up to date. onCreate sends the user to LoginActivity when no active driver
 * exists; otherwise it wires the form and may log in at once from a broadcast intent. The login
 * button validates input and starts CoDriverLoginTaskController, whose result arrives in onLogin.
 * There a stored rule-set or jurisdiction change may be confirmed through a dialog, document and
 * fuel-receipt downloads are queued, and runDynamicAlgorithm starts AdjusterTaskController. Its
 * callback onAdjustedTask picks the next screen and finishes this activity.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.CoDriverLoginTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

import webServices.WebServiceControl;

/**
 * Acts as the listener for three tasks: the co-driver login task (onLogin), the location picker
 * (OnLocationSelected and CancelLocationSelected), and the log adjuster task (onAdjustedTask).
 */
public class CoDriverActivity extends AppCompatActivity implements IDelegateLoginTaskControl, IUpdateLocationSelected, IDelegateAdjusterTaskControl {

    private static final String TAG = "CoDriverActivity";
    /**
     * Passed as the action code of every LoginRequest this screen builds.
     */
    private static final int LOGIN_REQUEST = 2;

    /**
     * The login task in flight, if any. It is cancelled before a new one starts and in onPause,
     * and it is cleared in onLogin once a result arrives, so at most one login runs at a time.
     */
    private CoDriverLoginTaskController loginTaskController;

    private Button btnLogin;
    private TextView tvLoginError;
    private EditText etUserName;
    private EditText etPassword;
    private TextView btnChangePassword;

    /**
     * The primary driver read from MySingleton. It is non-null for the rest of the activity's
     * life, because onCreate returns early otherwise. The login button uses it to refuse a second
     * login as the same user.
     */
    private Driver activeDriver;
    /**
     * Set only when the activity was launched by an ACTION_LOGIN_CO_DRIVER intent. onAdjustedTask
     * then opens PrincipalActivity when there are no unidentified events.
     */
    private boolean isLoginAutomatic = false;

    /**
     * Set from a successful login response that carries a driver. onAdjustedTask reads it and does
     * nothing driver-specific while it is null.
     */
    private Driver coDriver;

    /**
     * Assigned only when ConfirmChangeCycle builds its dialog, so it stays null until then.
     * OnLocationSelected checks it for null before writing the picked location into it.
     */
    private EditText etLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so that the views inflated afterwards pick it
        // up.
        Utils.setViewAppTheme(this,R.style.AppTheme_NoActionBar,R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG, "onCreate");

        // Registers this activity as the current foreground activity. onResume and onPause repeat
        // this, and onDestroy clears the flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        // With no primary driver, this screen cannot work, so the task is cleared and the user is
        // sent to LoginActivity. An automatic co-driver login intent is forwarded there as
        // ACTION_LOGIN_DRIVER, with its extras, so the same credentials log in as the primary
        // driver instead.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if(getIntent().getExtras() != null && "ACTION_LOGIN_CO_DRIVER".equals(getIntent().getAction())) {
                intent.setAction("ACTION_LOGIN_DRIVER");
                intent.putExtras(getIntent().getExtras());
            }

            startActivity(intent);
            finish();
            // Returning here keeps the code below from touching views, because setContentView was
            // never called.
            return;
        }

        setContentView(R.layout.activity_co_driver);

        // LoadingUI must run first, because LoadingEvent attaches listeners to the buttons that
        // LoadingUI looks up.
        LoadingUI();
        LoadingEvent();

        // Pre-fills the user name when the launching intent carries a non-empty HOSUserName extra.
        // The password is left for the user to type.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("HOSUserName")) {
            String hosUsername = getIntent().getStringExtra("HOSUserName");
            if(hosUsername != null && hosUsername.length() > 0) {
                etUserName.setText(hosUsername);
            }
        }

        // Runs last because it fills the fields and clicks the login button, which need the views
        // and listeners set up above.
        processLoginByReceiver();

    }

    /**
     * Shows a non-cancelable dialog with the new rule set's driving, on-duty and cycle hour
     * limits, plus any jurisdiction change. Inside this method, activeDriver is the parameter,
     * which onLogin fills with the driver from the login response. Both Reject and Accept end in
     * runDynamicAlgorithm, and so does an exception while the dialog is built, so the log update
     * always continues.
     */
    private void ConfirmChangeCycle(final DriverConfig driverConfig, final Driver activeDriver) {
        ApolloLogger.getInstance().d(TAG, "In ConfirmChangeCycle");
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.custom_cycle_change, null, false);

            final LinearLayout llCycleChange = (LinearLayout) dialogView.findViewById(R.id.llCycleChange);
            final TextView tvCycleChange = (TextView) dialogView.findViewById(R.id.tvCycleChange);
            final LinearLayout llJurisdictionChange = (LinearLayout) dialogView.findViewById(R.id.llJurisdictionChange);
            final LinearLayout llLocationTitle = (LinearLayout) dialogView.findViewById(R.id.llLocationTitle);
            final LinearLayout llLocation = (LinearLayout) dialogView.findViewById(R.id.llLocation);
            final LinearLayout llCycleDonat = (LinearLayout) dialogView.findViewById(R.id.llCycleDonat);
            etLocation = (EditText) dialogView.findViewById(R.id.etLocation);
            ImageView ivSearchLocation = (ImageView) dialogView.findViewById(R.id.ivSearchLocation);
            final Button btnBack = (Button) dialogView.findViewById(R.id.btnBack);
            btnBack.setText(getString(R.string.reject));
            final Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));

            TextView tvJurisdictionChange = (TextView) dialogView.findViewById(R.id.tvJurisdictionChange);

            final TextView tvDriving = (TextView) dialogView.findViewById(R.id.tvDriving);
            final TextView tvOn = (TextView) dialogView.findViewById(R.id.tvOn);
            final TextView tvCycle = (TextView) dialogView.findViewById(R.id.tvCycle);
            final TextView tvError = (TextView) dialogView.findViewById(R.id.tvError);
            tvError.setText("");

            // The three limits are looked up for the new rule set and new jurisdiction. The
            // on-duty limit also depends on whether short haul is enabled, which is when
            // getShortHaulEnabled() equals 1.
            int newRuleSet = driverConfig.getNewRuleSet();
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(newRuleSet, driverConfig.getNewJurisdiction(), false);
            int on = EventManagerUtil.getOnDutyShiftHoursAmount(driverConfig.getNewRuleSet(), driverConfig.getNewJurisdiction(), false, (activeDriver.getShortHaulEnabled() == 1));
            int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(driverConfig.getNewRuleSet(), driverConfig.getNewJurisdiction());

            // Each limit is shown as a whole number of hours with an H suffix, for example 13
            // becomes "13H".
            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(on)));
            tvCycle.setText(String.format("%sH", String.valueOf(cycle)));

            // The cycle section shows only for a rule-set change. For an Oilfield Canada rule set,
            // llCycleDonat is hidden inside that section.
            if(driverConfig.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(driverConfig.getNewRuleSet()).getRulesetName()));
                if(Utils.isOilfieldCanada(driverConfig.getNewRuleSet())) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            boolean showLocation;
            if(driverConfig.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);

                // The jurisdiction code is resolved through Core.JurisdictionCoordinates to get
                // the label shown in the confirmation text.
                Core.JurisdictionCoordinates jc = Core.JurisdictionCoordinates.getJurisdictionByCode(driverConfig.getNewJurisdiction());
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, jc.getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // The location input is shown only when Utils.getGeoLocation() returns no text, so the
            // user must then supply the location the events will carry.
            if(Utils.getGeoLocation().length() == 0) {
                showLocation = true;
            } else {
                showLocation = false;
            }

            if(showLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            }
            else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }

            if(showLocation) {
                // Free text entry only when no stored geolocations exist for the country
                int geoLocationsCount = GeoLocationBL.CountGeoLocationsByCountryCode(Core.CountryCode.getCountryCodeByRuleSetId(driverConfig.getNewRuleSet()).getValue());
                etLocation.setEnabled(geoLocationsCount == 0);
                ivSearchLocation.setVisibility(View.VISIBLE);
            }

            etLocation.clearFocus();

            // Shows a loading dialog and opens the location picker. The picker reports back
            // through OnLocationSelected or CancelLocationSelected, and both of those hide the
            // loading dialog again.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    etLocation.setError(null);
                    etLocation.clearFocus();
                    AlertDialogsUtils.ShowLoadingDialog(CoDriverActivity.this, getString(R.string.text_loading_geolocations), false);
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, CoDriverActivity.this, CoDriverActivity.this);
                }
            });

            // Not cancelable, so back or an outside tap cannot close it. Only Reject or Accept
            // can, and each of them runs runDynamicAlgorithm.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set)).setCancelable(false).create();

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A rejected rule-set change is recorded, but a jurisdiction change is still
                    // recorded, with the stored geolocation, because the user cannot reject it
                    // here.
                    EventBL.RejectChangeCycle(activeDriver, driverConfig, false);
                    if (driverConfig.changeJurisdiction())
                        EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    runDynamicAlgorithm(activeDriver);
                }
            });

            // The anonymous listener below needs an effectively final copy, because showLocation
            // is assigned in two branches.
            final boolean finalShowLocation = showLocation;
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the location field is shown, its text must be 5 to 60 characters. The
                    // lower bound checks the trimmed text and the upper bound checks the raw text,
                    // so "  abcd  " fails with a trimmed length of 4.
                    if (finalShowLocation &&
                            (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)) {
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                        return;
                    }

                    // Stays empty when the location field is hidden, so the events below then get
                    // an empty location.
                    String geoLocation = "";
                    if (finalShowLocation)
                        geoLocation = etLocation.getText().toString().trim();

                    // When the cycle changes, the change is validated against the driver's last
                    // active duty status. On failure the error is shown and Save is disabled,
                    // which leaves Reject as the only way to close the dialog.
                    if (driverConfig.changeCycle()) {

                        Event eventStatus = EventBL.GetLastActiveDutyStatusWithDriver(activeDriver.getHosDriverId());
                        if (!EventBL.ValidateChangeCycle(activeDriver, driverConfig, false, eventStatus, geoLocation)) {
                            tvError.setText(getString(R.string.text_change_cycle_error));
                            btnSave.setEnabled(false);
                            return;
                        }
                    }

                    // The jurisdiction event uses the location entered here rather than the stored
                    // geolocation that Reject uses.
                    if (driverConfig.changeJurisdiction())
                        EventBL.CreateChangeJurisdiction(driverConfig, geoLocation);

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    runDynamicAlgorithm(activeDriver);
                }
            });

            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
            alertDialog.show();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.ConfirmChangeCycle: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG + ".ConfirmChangeCycle", "Exception", ex);
            runDynamicAlgorithm(activeDriver);
        }
    }

    /**
     * Validates in this order: both fields filled, not the primary driver's user name, then the
     * device is online. Each failure shows a red message and reports status 0 to HosLinkReceiver,
     * so an automatic login also learns why it stopped.
     */
    private void LoadingEvent() {

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvLoginError.setText("");

                // Both names are lowercased and trimmed before comparing, so "Driver1 " and
                // "driver1" count as the same user.
                String userName     = etUserName.getText().toString().toLowerCase().trim();
                String password     = etPassword.getText().toString().trim();
                String loginDriver  = activeDriver.getHosUserName().toLowerCase().trim();

                if(userName.isEmpty() || password.isEmpty()) {
                    tvLoginError.setText(R.string.fill_all_fields);
                    tvLoginError.setTextColor(Color.RED);

                    HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 0, getString(R.string.fill_all_fields));
                    return;
                }

                if(userName.equals(loginDriver)) {

                    tvLoginError.setText(getString(R.string.driver_already_logged_in, activeDriver.getHosUserName()));

                    ApolloLogger.getInstance().d(TAG, "Driver " + activeDriver.getHosUserName() + " already logged in");

                    tvLoginError.setTextColor(Color.RED);

                    HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 0, getString(R.string.driver_already_logged_in, activeDriver.getHosUserName()));

                    return;
                }

                if(!Utils.IsOnline()) {
                    tvLoginError.setText(R.string.no_internet);
                    tvLoginError.setTextColor(Color.RED);

                    HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 0, getString(R.string.no_internet));
                    return;
                }

                // Only reached when every check passed. The task's result comes back through
                // onLogin.
                launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoDriverActivity.this, ChangePasswordActivity.class));
            }
        });
    }


    /**
     * Looks up the login form's views into fields and sets the version label and the password
     * toggle color. It must run after setContentView.
     */
    private void LoadingUI() {

        // The testing banner is shown only in testing builds.
        if(BuildConfig.IS_TESTING_BUILD)
            findViewById(R.id.testing_build_layout).setVisibility(View.VISIBLE);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvLoginError = (TextView) findViewById(R.id.tvLoginError);
        etUserName = (EditText) findViewById(R.id.etUser);
        etPassword = (EditText) findViewById(R.id.etPass);

        TextInputLayout ti_password = (TextInputLayout) findViewById(R.id.ti_password);
        btnChangePassword = (TextView) findViewById(R.id.btnChangePassword);

        TextView tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        tvAppVersion.setText("Version " + Utils.GetVersionName());

        Utils.passwordToggleColor(this, ti_password);
    }

    /**
     * Shows a blocking loading dialog, cancels any earlier login task, and starts a new one with
     * this activity as its listener. The request takes the raw field text, not the trimmed text
     * that the button checked.
     */
    private void launchLoginTask(int action, String message) {
        AlertDialogsUtils.ShowLoadingDialog(CoDriverActivity.this, message, false);

        if (loginTaskController != null)
            loginTaskController.cancel();

        loginTaskController = new CoDriverLoginTaskController();
        loginTaskController.setListener(this);
        LoginRequest request = new LoginRequest(action, etUserName.getText().toString(), etPassword.getText().toString());
        loginTaskController.execute(request);
    }

    /**
     * Handles only ACTION_LOGIN_CO_DRIVER intents that carry extras. It fills the form and clicks
     * the login button programmatically, so the same checks and HosLinkReceiver notifications
     * apply. Missing user or password extras default to empty text and so fail the empty-field
     * check.
     */
    private void processLoginByReceiver() {

        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null && "ACTION_LOGIN_CO_DRIVER".equals(intent.getAction())) {
                isLoginAutomatic = true;
                Bundle extras = intent.getExtras();

                String user     = extras.getString("user", "");
                String password = extras.getString("password", "");

                etUserName.setText(user);
                etPassword.setText(password);

                btnLogin.callOnClick();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.processLoginByReceiver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Cancelling the picker only needs to hide the loading dialog opened by the search icon.
     */
    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.CloseGeolocationDialog: ", ex.getMessage());
        }
    }

    /**
     * Hides the loading dialog first, then copies the picked location's description into the
     * dialog's location field. A null location or a missing field leaves the field as it was.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {

        CloseGeolocationDialog();

        if(geoLocation != null) {
            if(etLocation != null) {
                etLocation.setText(geoLocation.GetDescription());
            }
        }
    }

    /**
     * The result of CoDriverLoginTaskController. The status sent to HosLinkReceiver at the end is
     * 1 for a successful response and 0 otherwise. A successful response without a driver just
     * finishes the activity.
     */
    @Override
    public void onLogin(LoginTaskResponse response) {

        // The task has finished, so the reference is dropped and onPause will not try to cancel
        // it.
        loginTaskController = null;

        int status = 0;
        AlertDialogsUtils.HideLoadingDialog(this);
        if (response.getSuccessful()) {

            if (response.getDriver() != null) {
                coDriver = response.getDriver();

                // Set when the confirmation dialog takes over. The dialog's buttons then start
                // runDynamicAlgorithm instead of this method.
                boolean needConfirm = false;

                String coDriverConfigString = Utils.GetValue("CoDriverConfigKey");

                // A stored co-driver config is read only when Canada use is allowed. A rule-set
                // change needs the user's confirmation, while a jurisdiction-only change is
                // recorded at once with the stored geolocation.
                if(Utils.isAllowToUseCanada()) {

                    if(coDriverConfigString != null && coDriverConfigString.length() > 0) {

                        Gson gson = new Gson();
                        DriverConfig coDriverConfig = gson.fromJson(coDriverConfigString, DriverConfig.class);

                        if(coDriverConfig != null) {

                            if(coDriverConfig.changeRuleSet()) {
                                needConfirm = true;
                                ConfirmChangeCycle(coDriverConfig, response.getDriver());

                            } else if(coDriverConfig.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(coDriverConfig, Utils.getGeoLocation());
                            }
                        }
                    }
                }

                Document lastDocument = DocumentBL.GetLastDocument();

                DocumentUpdateRequest documentRequest = new DocumentUpdateRequest();
                documentRequest.setHOSDriverId(response.getDriver().getHosDriverId());
                // Documents are requested starting from the last stored document's server
                // timestamp, or from 0 when no document exists.
                long lastServerTimestampDoc = lastDocument != null ? lastDocument.getServerTimestamp() : 0;
                documentRequest.setLastServerTimestampUpdate(lastServerTimestampDoc);
                DocumentBL.DownloadDocumentToTransfer(documentRequest);

                FuelReceiptUpdateRequest fuelReceiptRequest = new FuelReceiptUpdateRequest();
                fuelReceiptRequest.setHOSDriverId(response.getDriver().getHosDriverId());
                // Fuel receipts are always requested from timestamp 0.
                long lastServerTimestampFuelReceipt = 0;
                fuelReceiptRequest.setLastServerTimestampUpdate(lastServerTimestampFuelReceipt);
                FuelReceiptBL.AddFuelReceiptToTransfer(fuelReceiptRequest);

                // Without a pending confirmation, the logs are adjusted right away for the newly
                // logged-in driver.
                if(!needConfirm)
                    runDynamicAlgorithm(response.getDriver());

                MySingleton.getInstance().setLoggedIn(true);
                Utils.toUpdateAssets(true);

            } else
                finish();

            ApolloLogger.getInstance().d(TAG, "Co-Driver " + activeDriver.getHosUserName() + " logged in");
            status = 1;
        } else {

            ApolloLogger.getInstance().d(TAG, "Co-Driver not logged in");
            ((TextView) findViewById(R.id.tvLoginError)).setText(response.getMessage());
            ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);

            // On a failed login that still returned a driver, that driver is logged out both
            // locally and on the server through WebServiceControl.
            if(response.getDriver() != null) {
                DriverBL.Logout(response.getDriver().getHosDriverId());

                WebServiceControl.Logout(response.getDriver().getHosDriverId(), MySingleton.getInstance().getMobileId());
            }

            MySingleton.getInstance().setLoggedIn(false);
            Utils.toUpdateAssets(false);
        }

        HosLinkReceiver.notifyResponseInLoginProcess(this, status, response.getMessage());
    }

    /**
     * Detaches the listener before cancelling, so a task that still completes cannot call onLogin
     * on a paused activity. The loading dialog is hidden so it does not outlive the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        AlertDialogsUtils.HideLoadingDialog(this);

        if(loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel();
            loginTaskController = null;
        }
    }

    /**
     * Clears the start-activity flag that this activity set in MySingleton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    /**
     * Re-registers as the foreground activity and stops FloatingSmallViewService while this screen
     * is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        Intent intent = new Intent(this, FloatingSmallViewService.class);
        stopService(intent);
    }

    /**
     * Called when AdjusterTaskController finishes. It hides the loading dialog from
     * runDynamicAlgorithm, and for asphalt or oversized rule sets it turns short haul off for the
     * co-driver. Unidentified events for this co-driver, mobile id and tractor open
     * UnidentifiedListActivity; otherwise an automatic login opens PrincipalActivity. The activity
     * finishes in every case.
     */
    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(this);

        if(coDriver != null) {

            if(Utils.isAsphalt(coDriver.getRuleSet()) || Utils.isOversized(coDriver.getRuleSet()))
                EventBL.EnabledShortHaulInDriver(coDriver, false);

            String mobileId = MySingleton.getInstance().getMobileId();
            String vehicleNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
            int unidentifiedListSize = EventBL.GetUnidentifiedEventsLogsList(coDriver.getHosDriverId(), mobileId, vehicleNumber).size();

            if(unidentifiedListSize > 0) {
                Intent intent = new Intent(this, UnidentifiedListActivity.class);
                startActivity(intent);

            }
            else if(isLoginAutomatic) {
                Intent intent = new Intent(this, PrincipalActivity.class);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Shows a loading dialog that onAdjustedTask later hides. It queues a transfer that deletes
     * violations from the start of the driver's cycle, then runs AdjusterTaskController with the
     * days-cycle timestamp. Exceptions are reported and logged, and the adjuster then does not
     * start.
     */
    public void runDynamicAlgorithm(Driver driver) {

        try {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.updating_logs), false);

            // The days-cycle timestamp comes from the driver's accumulator and rule set. The
            // cycle's starting timestamp derived from it marks where violations are deleted from.
            long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());

            long timestampToCheck = EventManagerUtil.GetStartingCycleTimestamp(driver, daysCycleTimestamp);

            // Delete
            JSONObject jsonDelete = new JSONObject();
            // The transfer payload is a JSON object of the form {"timestamp": <timestampToCheck>}.
            jsonDelete.put("timestamp", timestampToCheck);

            Transfer deleteViolationsList = new Transfer();
            deleteViolationsList.setData(jsonDelete.toString());
            deleteViolationsList.setHosDriverId(driver.getHosDriverId());
            // The motive is stored as the enum's ordinal, so reordering TransferMotive constants
            // would change the stored value.
            deleteViolationsList.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            TransferBL.AddTransferToTransfer(deleteViolationsList);

            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            // The days-cycle timestamp is recomputed here with the same call and arguments as
            // daysCycleTimestamp above.
            adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".runDynamicAlgorithm: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG + ".runDynamicAlgorithm", "Exception", ex);
        }
    }
}
