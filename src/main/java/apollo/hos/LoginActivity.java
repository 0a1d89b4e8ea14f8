/*
 * Runs the sign-in screen in one of two layouts chosen by Utils.isWithoutDonutsConfig(). It
 * applies the saved language, takes the driver through runtime permissions and sends drivers who
 * are already signed in ahead. A sign-in may first fetch server settings; LoginTaskController then
 * reports to onLogin, which configures the device or calls continueLogin for carrier selection.
 * LoginContinueTaskController answers in onLoginContinue, which may open ConfirmChangeCycle before
 * runDynamicAlgorithm starts AdjusterTaskController, and onAdjustedTask then leaves for the
 * vehicle profile screen. loginResponse, hosClient, message and password carry state between these
 * steps and across recreation.
 */
package apollo.hos;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.adapters.HOSClientListAdapter;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.SpeedThresholdManager;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginContinueTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.ILoginProgressListener;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.HosClient;
import modelClasses.LoginProgress;
import modelClasses.LoginStage;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;
import receivers.HosLinkUpdateReceiver;

import services.ApolloLogger;
import services.BluetoothService;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.LoginContinueTaskController;
import tasks.LoginTaskController;

import utils.ActivityTransitionHelper;
import utils.AlertDialogsUtils;
import utils.AppInfo;
import utils.Core;
import utils.GlobalCrashHandler;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

import webServices.URLConnections;
import webServices.WebServiceControl;

/**
 * Implements six callback interfaces so that the login task, the continue task, the location
 * picker, the adjuster task, the server-config request and the progress reporter all report back
 * into this activity. Several of these callbacks use runOnUiThread before they touch views.
 */
public class LoginActivity extends AppCompatActivity implements IDelegateLoginTaskControl,
        IDelegateLoginContinueTaskControl, IUpdateLocationSelected, IDelegateAdjusterTaskControl, IDelegateGetServerConfig, ILoginProgressListener {
    /**
     * Action codes carried by LoginRequest and returned by LoginTaskResponse.getAction(). onLogin
     * switches on them: 2 finishes a sign-in through continueLogin and 3 reports the outcome of
     * configuring the device. launchLoginTask sends 4 only to fetch server settings before either
     * of the others.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    private static final int CONFIG_SERVER = 4;
    private static final int ACCESS_BACKGROUND_LOCATION_PATH = 1;
    private static final int ALLOW_FILE_ACCESS_PATH = 2;
    private static final String TAG = "LoginActivity";

    private AlertDialog appCompatLoadingDialog;

    private Button btnLogin;

    private TextView btnSupport;
    private Button btnShowLogin;

    private LinearLayout llViewButtonsLogin;
    private TextView tvLoginError;
    private TextView btnChangePassword;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etLocation;
    private Spinner languages_spinner;
    private TextView tvEnvironment, tvAppVersion;

    /**
     * Most recent result from LoginTaskController or LoginContinueTaskController. continueLogin,
     * the carrier confirmation dialogs and onLoginContinue all read it, so it must be assigned
     * before any of them run. onSaveInstanceState stores it as JSON so a recreated activity can
     * resume.
     */
    private LoginTaskResponse loginResponse;
    /**
     * Set in onCreate only when the restored loginResponse came from a sign-in request (action 2).
     * onResume clears it before calling continueLogin, so the restored carrier step runs once per
     * recreation and not on every resume.
     */
    private boolean resumeLoginPending = false;

    private LinearLayout llHOSClients;
    ListView lvHOSClients;
    private ArrayAdapter<HosClient> adapter;

    /**
     * At most one login task is kept. launchLoginTask cancels any previous one before creating a
     * new controller, onLogin drops the reference once a result arrives, and onPause detaches the
     * listeners and cancels the task.
     */
    private LoginTaskController loginTaskController;
    private LinearLayout llBtnLoginContainer;
    private LinearLayout llCredentials;
    private RelativeLayout rlLoginView;

    /**
     * Index into LocaleManager.getLenOption() of the language shown in the picker. The selection
     * listeners compare the tapped position with it, so the programmatic selection made while the
     * screen loads does not trigger a locale change and restart.
     */
    private int selectedLanguage = 0;

    /**
     * Dialogs come in two families. The android.app.AlertDialog fields serve the layout used when
     * Utils.isWithoutDonutsConfig() is false, and the androidx AlertDialog fields declared further
     * down serve the other layout. onDestroy and onPause dismiss them.
     */
    private android.app.AlertDialog alertDialog = null;
    private android.app.AlertDialog alertDialogPermission = null;
    private android.app.AlertDialog versionAlertDialog;

    private Button btnGoSupport;

    /**
     * message keeps the server text from the last sign-in response. username and password are read
     * from the form in loginProcedure, and password is forwarded to LoginContinueTaskController
     * once a carrier is chosen.
     */
    private String message;
    private String username;
    private String password;

    private VideoView videoSplash;
    /**
     * True once processLoginByReceiver has handled an ACTION_LOGIN_DRIVER intent. While it is set,
     * askPermissions, onLogin, onRequestPermissionsResult and showConfigureELDDialog press the
     * login button or configure the device themselves instead of waiting for the user.
     */
    private boolean isLoginAutomatic = false;
    private MaterialButton mbLogin;


    private TextInputLayout tilUserName, tilPassword;
    private AutoCompleteTextView actvLanguage;
    private LinearLayoutCompat llSupport;
    private LinearLayoutCompat VsllCredentials, VsllHOSClients;
    private AppCompatTextView actvEnvironment, actvAppVersion;

    /**
     * Carrier chosen for this sign-in. It is preset from the driver's current carrier, replaced
     * when a row is tapped, reset to null when the confirmation is cancelled, and passed to
     * LoginContinueTaskController when the choice is confirmed.
     */
    HosClient hosClient = null;
    private AlertDialog alertAppCompatDialog = null;
    private AlertDialog alertAppCompatDialogPermission = null;

    /**
     * Progress dialog built by showProgressDialog. The five view fields below point into its
     * layout and are bound only once such a dialog has been built, which is why onProgressUpdate
     * first checks that the dialog is showing.
     */
    private android.app.AlertDialog progressDialog;

    private ProgressBar pbOverallProgress;
    private TextView tvStageName;
    private TextView tvStageDetail;
    private ProgressBar pbStageProgress;
    private TextView tvOverallProgressPercentage;


    /**
     * Highest overall percentage shown so far. Starting at -1 makes the first update, even 0%,
     * differ from it and therefore animate the bar. onProgressUpdate never shows a lower value
     * than this, and onAdjustedTask sets it to 100.
     */
    private int lastLoggedOverallProgress = -1;

    private long loginStartTime = 0;

    private Map<LoginStage, Integer> lastLoggedStageProgress = new HashMap<>();
    /**
     * Stages that count toward overall progress, filled in showProgressDialog. Its size is the
     * denominator of the overall percentage, so a stage the task reports but that is not listed
     * here never moves the overall bar.
     */
    private List<LoginStage> loginStages;


    /**
     * Fraction completed per stage, from 0 to 1, where exactly 1.0 marks a finished stage. Stored
     * values only grow, and the map is cleared each time showProgressDialog builds a new dialog.
     */
    private Map<LoginStage, Double> stageProgresses = new HashMap<>();


    /**
     * Shows a blocking dialog that asks the driver to accept the rule-set or jurisdiction change
     * carried in the DriverConfig. The hour limits of the new rule set are displayed, and a
     * location field appears only when no current geolocation text exists. Either button records
     * the decision through EventBL and then calls runDynamicAlgorithm, which continues the login.
     */
    private void ConfirmChangeCycle(DriverConfig driverConfig, Driver driver) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.custom_cycle_change, null, false);
            LinearLayout llCycleChange = (LinearLayout) view.findViewById(R.id.llCycleChange);
            TextView tvCycleChange = (TextView) view.findViewById(R.id.tvCycleChange);
            LinearLayout llJurisdictionChange = (LinearLayout) view.findViewById(R.id.llJurisdictionChange);
            LinearLayout llLocationTitle = (LinearLayout) view.findViewById(R.id.llLocationTitle);
            LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat = (LinearLayout) view.findViewById(R.id.llCycleDonat);
            // etLocation is a field rather than a local because OnLocationSelected, called back by
            // the location search, writes the chosen description into it.
            etLocation = (EditText) view.findViewById(R.id.etLocation);
            ImageView ivSearchLocation = (ImageView) view.findViewById(R.id.ivSearchLocation);
            Button btnReject = (Button) view.findViewById(R.id.btnBack);
            btnReject.setText(getString(R.string.reject));
            Button btnSave = (Button) view.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));
            TextView tvJurisdictionChange = (TextView) view.findViewById(R.id.tvJurisdictionChange);

            TextView tvDrivingHours = (TextView) view.findViewById(R.id.tvDriving);
            TextView tvOnHours = (TextView) view.findViewById(R.id.tvOn);
            TextView tvCycle = (TextView) view.findViewById(R.id.tvCycle);
            TextView tvError = (TextView) view.findViewById(R.id.tvError);
            tvError.setText("");

            // The three limits are computed for the new rule set and jurisdiction, not the current
            // ones, so the driver sees what accepting would mean. Each is shown as a whole number
            // with an H suffix; for example, a value of 14 is displayed as 14H.
            int drivingShiftHours
                    = EventManagerUtil.getDrivingShiftHoursAmount(driverConfig.getNewRuleSet(),
                    driverConfig.getNewJurisdiction(), false);

            // The on-duty shift limit also depends on whether short haul is enabled for the
            // driver, which is the case when getShortHaulEnabled() returns 1.
            int onDutyShiftHours
                    = EventManagerUtil.getOnDutyShiftHoursAmount(driverConfig.getNewRuleSet(),
                    driverConfig.getNewJurisdiction(), false, driver.getShortHaulEnabled() == 1);

            int onDutyCycleHours
                    = EventManagerUtil.getOnDutyCycleHoursAmount(driverConfig.getNewRuleSet(),
                    driverConfig.getNewJurisdiction());

            tvDrivingHours.setText(String.format("%sH", String.valueOf(drivingShiftHours)));
            tvOnHours.setText(String.format("%sH", String.valueOf(onDutyShiftHours)));
            tvCycle.setText(String.format("%sH", String.valueOf(onDutyCycleHours)));

            // Each change section is shown only when the config carries that change, so a
            // jurisdiction-only update hides the cycle text and a cycle-only update hides the
            // jurisdiction text.
            if (driverConfig.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set,
                        RuleSetBL.getRuleSetName(driverConfig.getNewRuleSet()).getRulesetName()));

                // For rule sets accepted by Utils.isOilfieldCanada, the llCycleDonat row is hidden
                // and only the cycle text remains.
                if (Utils.isOilfieldCanada(driverConfig.getNewRuleSet())) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            if (driverConfig.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction,
                        Core.JurisdictionCoordinates.getJurisdictionByCode(driverConfig.getNewJurisdiction()).getValue()));

            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // The location entry is offered only when Utils.getGeoLocation() returns an empty
            // string. Otherwise the field stays hidden, and the accept path passes an empty
            // description.
            boolean canChooseInformedLocation = Utils.getGeoLocation().length() == 0;

            if (canChooseInformedLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }

            if (canChooseInformedLocation) {
                Core.CountryCode countryCode = Core.CountryCode.USA;

                countryCode = Core.CountryCode.getCountryCodeByRuleSetId(driver.getRuleSet());
                int geologationMxCount = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode.getValue());

                // Typing is allowed only when no stored geolocations exist for the driver's
                // country. When some exist, the field is disabled and the search icon is the only
                // way to fill it.
                etLocation.setEnabled(geologationMxCount == 0);
                ivSearchLocation.setVisibility(View.VISIBLE);
            }

            etLocation.clearFocus();
            // The search shows a loading dialog and opens the location picker with this activity
            // as both context and callback. OnLocationSelected or CancelLocationSelected later
            // hide that loading dialog.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(TAG, "ivSearchLocation::onClick");
                    etLocation.setError(null);
                    etLocation.clearFocus();
                    AlertDialogsUtils.ShowLoadingDialog(LoginActivity.this,
                            getString(R.string.text_loading_geolocations), false);
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "",
                            0, 0, driver,
                            LoginActivity.this, LoginActivity.this);
                }
            });

            // The dialog is not cancelable, so the driver must press Reject or Accept, and the
            // login continues only through one of those handlers.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
            builder.setView(view).setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set)).setCancelable(false);
            android.app.AlertDialog dialog = builder.create();
            // Reject records the refused cycle change. A jurisdiction change is still recorded,
            // using the current geolocation text, before the dialog closes and the login
            // continues.
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(TAG, "btnBack::onClick");
                    EventBL.RejectChangeCycle(driver, driverConfig, true);

                    if (driverConfig.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    runDynamicAlgorithm(driver);
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(TAG, "btnSave::onClick");
                    if (canChooseInformedLocation) {
                        // The trimmed text must be at least 5 characters and the raw text at most
                        // 60. For example, Main has only 4 characters, so it fails with the 5–60
                        // hint and the dialog stays open.
                        if ((etLocation.getText().toString().trim().length() < 5) || (etLocation.getText().toString().length() > 60)) {
                            etLocation.setError(getString(R.string.field_between, 5, 60));
                            return;
                        }
                    }

                    String locationDescription = "";

                    if (canChooseInformedLocation) {
                        locationDescription = etLocation.getText().toString().trim();
                    }

                    // If EventBL.ValidateChangeCycle refuses the change against the last active
                    // duty status, the error text is shown and Accept is disabled, leaving Reject
                    // as the way out of the dialog.
                    if (driverConfig.changeCycle()){
                        Event lastEvent = EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
                        if (!EventBL.ValidateChangeCycle(driver, driverConfig, true, lastEvent, locationDescription)){
                            tvError.setText(getString(R.string.text_change_cycle_error));
                            btnSave.setEnabled(false);
                            return;
                        }
                    }

                    // On acceptance, the jurisdiction event uses the description typed or picked
                    // here, which is an empty string when the field was hidden.
                    if (driverConfig.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(driverConfig, locationDescription);
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    runDynamicAlgorithm(driver);
                }
            });

            if (dialog.getWindow() != null) {
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            }
            dialog.show();
        } catch (Exception ex) {
            // If building the dialog fails, the error is reported and the login proceeds as if no
            // confirmation were needed.
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            runDynamicAlgorithm(driver);
        }
    }

    /**
     * Runs once permissions are settled. It starts the background service that matches the app
     * configuration, then uses the launching intent to decide whether to stay on the login form or
     * jump ahead. The origin extra selects the boot, transfer and server-message cases; otherwise
     * a HOSDriverId extra or the number of stored drivers decides. In the jump paths that check
     * it, a missing vehicle profile sends the driver to goToNextActivity instead.
     */
    private void LoadAfterAllPermissions() {
        try {
            // DVIR configurations start the report service. Otherwise the alarm service starts
            // only when the ELD is already configured.
            if (!Utils.isDVIRConfig())
            {
                if (EldBL.isELDConfigured()) {
                    Utils.StartAlarmService();
                }
            }
            else{
                Utils.StartReportService();
            }

            String origin = getIntent().getStringExtra("origin");

            // After a device boot with a driver still active, the driver goes straight to the DVIR
            // screen, the device list (Bluetooth configurations) or the diagnostic screen. The
            // task is cleared, so back does not return here.
            if ("bootReceiver".equals(origin) && MySingleton.getInstance().getActiveDriver() != null) {
                if (MySingleton.getInstance().getVehicleProfile() == null) {
                    goToNextActivity();
                    return;
                }

                Intent intent;

                if (Utils.isDVIRConfig())
                {
                    if (!Utils.isWithoutDonutsConfig()){

                        intent = new Intent(this, DashboardDVIRActivity.class);

                    }else {
                        intent = new Intent(this, VsDVIRReportsActivity.class);
                        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                else
                {
                    if (Utils.isBluetoothConfig()) {
                        if (!Utils.isWithoutDonutsConfig()){
                            intent = new Intent(this, DeviceListActivity.class);
                        }else {
                            intent = new Intent(this, VsDevicesListActivity.class);
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        intent.putExtra("origin", "principal");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {


                        if (!Utils.isWithoutDonutsConfig()){
                            intent = new Intent(this, DiagnosticDashboardActivity.class);
                        }else {
                            intent = new Intent(this, VsDiagnosticActivity.class);
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        intent.putExtra("origin", "principal");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                }

                // Driver status is verified before the next screen starts.
                DriverBL.VerifyDriverStatus();
                startActivity(intent);
                finish();
            } else if ("transfer".equals(origin)){
                 // The origin extra is blanked, so running this method again for the same intent
                 // does not repeat the locked-account alert.
                 getIntent().putExtra("origin", "");
                Utils.ShowSystemAlert(getString(R.string.account_locked),
                        getString(R.string.driver_logged_different_device), 60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null,null);
                ApolloLogger.getInstance().d(TAG, "Account locked. This driver logged in from a different device");

            } else if ("principal".equals(origin) && getIntent().getStringExtra("MessageFromServer") != null) {
                String message = getIntent().getStringExtra("MessageFromServer");
                getIntent().putExtra("origin", "");
                getIntent().putExtra("MessageFromServer", "");

                    Utils.ShowSystemAlert(getString(R.string.account_locked),
                message, 60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null,null);
                ApolloLogger.getInstance().d(TAG, "Account locked. BUNDLE_MESSAGE_FROM_SERVER");

            }
            else {
                int numberDrivers = DriverBL.GetDrivers().size();

                Intent intent = getIntent();
                String userName;

                // A positive HOSDriverId extra names a specific driver. The default of 0, used
                // when the extra is absent, falls through to the stored-driver count below.
                int bundleHOSDriverId = intent.getIntExtra("HOSDriverId", 0);

                  if (bundleHOSDriverId > 0) {
                    Driver driver = DriverBL.GetDriver(bundleHOSDriverId);
                     if (driver != null) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

                        // If the named driver is stored but is not the active one, the active
                        // driver is switched. This either toggles between driver and co-driver or,
                        // for flavors allowed N drivers, activates that driver directly.
                        if (activeDriver != null && activeDriver.getHosDriverId() != driver.getHosDriverId()) {
                            if (!Utils.isFlavorAllowToUseNDrivers()) {
                                DriverBL.ToggleDriver(); // Toggle between the driver and the co-driver
                            } else {
                                DriverBL.ToggleDriverNew(driver);
                            }
                        }

                        if ( MySingleton.getInstance().getVehicleProfile() == null) {
                            goToNextActivity();
                            return;
                        }

                        Intent newIntent;

                         if (!Utils.isDVIRConfig()) {

                             if (!Utils.isWithoutDonutsConfig()) {
                                newIntent = new Intent(this, PrincipalActivity.class);
                            }else{
                                MenuItem diagnosticMenuItem = VsMainActivity.diagnosticMenuItem;
                                newIntent = new Intent(this, VsMainActivity.class);
                                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                            }

                        } else {

                             if (!Utils.isWithoutDonutsConfig()) {
                                     newIntent = new Intent(this, DashboardDVIRActivity.class);
                                 }else {
                                 newIntent = new Intent(this, VsDVIRReportsActivity.class);
                                 ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);


                                 }
                        }

                         // All extras of the incoming intent are forwarded, so the main screen
                         // receives the same payload.
                         if (intent.getExtras() != null) {
                            newIntent.putExtras(intent.getExtras());
                        }

                         startActivity(newIntent);
                        finish();
                    }else {
                         // The named driver is not stored locally. With no drivers the username is
                         // prefilled, with more than one the two-drivers alert is shown, and with
                         // exactly one the name is handed to CoDriverActivity.
                         userName = intent.getStringExtra("HOSUserName");

                         if(numberDrivers == 0) {
                             etUserName.setText(userName);
                         } else if(numberDrivers > 1) {
                             Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.two_drivers));
                         } else {
                             Intent i = new Intent(this, CoDriverActivity.class);
                             i.putExtra("HOSUserName", userName);
                             startActivity(i);
                             finish();
                         }
                    }
                }else {

                     // Without a HOSDriverId, an empty device prompts for ELD configuration only
                     // when none exists and the build connects to the backbone. Any stored driver
                     // skips the form and opens the main or DVIR screen.
                     if(numberDrivers == 0) {
                         if (!EldBL.isELDConfigured() && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                             showConfigureELDDialog();
                         }
                     }
                     else if (numberDrivers > 0) {

                         if (MySingleton.getInstance().getVehicleProfile() != null) {

                             Intent newIntent;

                             if (!Utils.isDVIRConfig()) {

                                 if (!Utils.isWithoutDonutsConfig()) {
                                     newIntent = new Intent(this, PrincipalActivity.class);
                                 }else{
                                     MenuItem diagnosticMenuItem = VsMainActivity.diagnosticMenuItem;
                                     newIntent = new Intent(this, VsMainActivity.class);
                                     ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);

                                 }

                             } else {

                                 if (!Utils.isWithoutDonutsConfig()) {
                                     newIntent = new Intent(this, DashboardDVIRActivity.class);
                                 }else {
                                     newIntent = new Intent(this, VsDVIRReportsActivity.class);
                                     ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                                 }
                             }

                             if (intent.getExtras() != null) {
                                 newIntent.putExtras(intent.getExtras());
                             }

                             startActivity(newIntent);
                             finish();
                         } else {
                             goToNextActivity();
                             return;
                         }
                     }
                 }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onCreate: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Wires the listeners of whichever layout LoadingUI bound. Both variants apply a chosen
     * language, refresh the home-screen widget text and recreate the activity. Support and
     * password actions wait until askPermissions reports nothing left to ask, and the login button
     * runs loginProcedure.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingEvent() {

        if (!Utils.isWithoutDonutsConfig()) {
            languages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The locale is saved before the comparison, so reselecting the current
                    // position still stores the value. Only a different position restarts the
                    // screen.
                    String newLangValue = LocaleManager.getLenOption().get(position);
                    LocaleManager.setNewLocale(LoginActivity.this, newLangValue);

                    if (position != selectedLanguage) {

                        // The widget text is refreshed only when a widget id is registered,
                        // meaning any value other than AppWidgetManager.INVALID_APPWIDGET_ID.
                        int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());

                            AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                        }

                        // Finishing and restarting with the same intent recreates the screen, so
                        // attachBaseContext applies the new locale to every string.
                        finish();
                        startActivity(getIntent());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            btnSupport.setOnClickListener(v -> {

                ApolloLogger.getInstance().d(TAG, "btnSupport::onClick");
                // askPermissions returns true when it had to show a prompt or a settings screen.
                // Support opens only when it returns false, and in this layout it finishes this
                // activity.
                if (!askPermissions(false)) {
                    checkSupportLoginActivity(true);
                }
            });
            btnChangePassword.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnChangePassword::onClick");
                if (!askPermissions(false)) {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
            });
            btnLogin.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnLogin::onClick");
                loginProcedure();
            });
        } else {

            // The other layout uses a dropdown text field. Its positions index the same
            // LocaleManager lists, so the same restart rule applies.
            actvLanguage.setOnItemClickListener((parent, view, position, id) -> {
                String newLangValue = LocaleManager.getLenOption().get(position);
                LocaleManager.setNewLocale(this, newLangValue);

                if (position != selectedLanguage) {

                    int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                    if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());

                        AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                    }

                    finish();
                    startActivity(getIntent());
                }
            });

            llSupport.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "llSupport::onClick");
                if (!askPermissions(false)) {
                    checkSupportLoginActivity(true);
                }
            });

            mbLogin.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "mbLogin::onClick");
                loginProcedure();
            });

        }
    }

    /**
     * Resolves the current language to a picker index, binds the views of the layout chosen by
     * Utils.isWithoutDonutsConfig(), and fills the environment and version labels. onCreate and
     * onResume both call it, so fields and the listeners set here are rebound each time. If the
     * saved language is not in the option list, the first option is applied and the activity
     * restarts.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingUI() {

        if (BuildConfig.IS_TESTING_BUILD){
            findViewById(R.id.testing_build_layout).setVisibility(View.VISIBLE);
        }

        selectedLanguage = 0;
        String currentLanguage = LocaleManager.getLanguage();
        ArrayList<String> laguages = LocaleManager.getLenOption();

        // selectedLanguage stays 0 when the current language is not among the options; for
        // example, a code missing from getLenOption() selects the first entry.
        for (int i = 0; i < laguages.size(); i++) {
            if (laguages.get(i).equals(currentLanguage)) {
                selectedLanguage = i;
                break;
            }
        }

        if (!Utils.isWithoutDonutsConfig()) {
            btnLogin = (Button) findViewById(R.id.btnLogin);
            btnSupport = (TextView) findViewById(R.id.btnSupport);
            btnChangePassword = (TextView) findViewById(R.id.btnChangePassword);
            tvLoginError = (TextView) findViewById(R.id.tvLoginError);
            etUserName = (EditText) findViewById(R.id.etUser);
            etPassword = (EditText) findViewById(R.id.etPass);
            TextInputLayout tvPasword = (TextInputLayout) findViewById(R.id.ti_password);
            languages_spinner = (Spinner) findViewById(R.id.lenguages_spinner);
            llCredentials = (LinearLayout) findViewById(R.id.llCredentials);
            llHOSClients = (LinearLayout) findViewById(R.id.llHOSClients);
            lvHOSClients = (ListView) findViewById(R.id.lvHOSClients);
            llBtnLoginContainer = (LinearLayout) findViewById(R.id.llBtnLoginContainer);
            tvEnvironment = (TextView) findViewById(R.id.tv_env);
            tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
            Utils.passwordToggleColor(this, tvPasword);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            languages_spinner.setAdapter(spinnerArrayAdapter);
            // The selection is posted so it runs after the spinner is laid out. The listener's
            // position check keeps this programmatic selection from restarting the activity.
            languages_spinner.post(() -> {
                try {
                    languages_spinner.setSelection(selectedLanguage);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("LoginActivity.LoadingUI: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "LoadingUI", ex);
                }
            });
            tvEnvironment.setText(URLConnections.GetEnvironment());
            String appVersion = getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName();
            tvAppVersion.setText(appVersion);
        }
        else{

            VsllCredentials = (LinearLayoutCompat) findViewById(R.id.llCredentials);
            VsllHOSClients=(LinearLayoutCompat) findViewById(R.id.llHOSClients);
            tilUserName = (TextInputLayout) findViewById(R.id.tilUsername);
            tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
            actvLanguage = (AutoCompleteTextView) findViewById(R.id.actvLanguage);
            mbLogin = (MaterialButton) findViewById(R.id.mbLogin);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());

            lvHOSClients = (ListView) findViewById(R.id.lvHOSClients);

            actvLanguage.setAdapter(spinnerArrayAdapter);
            // Passing false turns off filtering, so the dropdown still lists every language after
            // the text is set.
            actvLanguage.setText(LocaleManager.getLenguageOption().get(selectedLanguage),false);

            actvEnvironment= (AppCompatTextView) findViewById(R.id.actvEnv);
            actvAppVersion= (AppCompatTextView) findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText("v "+Utils.GetVersionName());


            MaterialTextView contentTv = (MaterialTextView) findViewById(R.id.mtvForgotMyPassword);
            SpannableString content= new SpannableString(getString(R.string.forgot_my_password));
            content.setSpan(new UnderlineSpan(),0,content.length(),0);
            contentTv.setText(content);

            // In this layout, the forgot-password text opens ChangePasswordActivity directly,
            // without the permission check the other layout applies.
            contentTv.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "mtvForgotMyPassword::onClick");
                startActivity(new Intent(this, ChangePasswordActivity.class));
                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
            });

            llSupport = (LinearLayoutCompat)  findViewById(R.id.llSupport);
            // The false argument keeps this activity open and applies the slide transition.
            // LoadingEvent sets its own listener on the same view, and whichever listener was set
            // last is the one that runs.
            llSupport.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "llSupport::onClick");
                if (!askPermissions(false)) {
                    checkSupportLoginActivity(false);
                }
            });
        }

        // When the saved language was not found, the entry at index 0 differs from it, so that
        // option is stored and the screen restarts. When the language was found, nothing changes.
        String newLanguage = laguages.get(selectedLanguage);//Get the selected language.
        if (!currentLanguage.equals(newLanguage)) {
            LocaleManager.setNewLocale(this, newLanguage);
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * On Android 10 and later, the app follows the system night setting, and the singleton's night
     * flag is set from the night bits of the current configuration. Earlier versions leave both
     * unchanged.
     */
    private void SetMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    MySingleton.getInstance().setNightModeEnabled(true);
                } else {
                    MySingleton.getInstance().setNightModeEnabled(false);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds a message naming the denied permission and offers a button into the app's system
     * settings. Nothing is shown when the permission string is empty or PermissionController
     * cannot name it, and a second dialog is not stacked on one already showing.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionDeniedMessage(String permission) {
        StringBuffer message = new StringBuffer();

        if(permission.length() > 0) {
            String nameOfPermission = PermissionController.getPermissionCleaned(permission);

            if(nameOfPermission != null && nameOfPermission.length() > 0){
                message = message.append(nameOfPermission).append(" ")
                        .append(getString(R.string.permission_was_denied_but_is_required_to_use_this_app)).append(" ")
                        .append(getString(R.string.please_go_to_settings_apps)).append(" ")
                        .append(getString(R.string.app_name)).append(" ")
                        .append(getString(R.string.permissions_and_grant_access_to)).append(" ")
                        .append(nameOfPermission);


                // Request specific permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // For a denied background location grant, the full location request is issued
                    // again in addition to showing the dialog.
                    if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        PermissionController.requestFullLocationPermission(this);
                    }
                }

                if( alertDialogPermission == null || !alertDialogPermission.isShowing() ) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.alert))
                            .setCancelable(false)
                            .setMessage(message.toString())
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> PermissionController.GotoAppSettings(this));

                    alertDialogPermission = builder.create();

                    if(alertDialogPermission.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(alertDialogPermission.getWindow());
                    }

                    alertDialogPermission.show();
                }
            }
        }
    }

    /**
     * Returns true when it put something in front of the user (the location explanation, a
     * permission request or the exact-alarm settings page), telling callers to stop and wait.
     * isAutomaticLogin is true only when called from loginProcedure. That stops this method from
     * pressing the login button during a login attempt, which would call loginProcedure again from
     * inside itself.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions(boolean isAutomaticLogin){
        boolean askPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String permissions[]= PermissionController.getPermissions();

            // ShowPermissionView writes a value under the background-location permission name once
            // its explanation has been acknowledged. While that value is empty and permissions are
            // still missing, the explanation is shown instead of the system prompt.
            String notifyBackgroundLocation=Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if(notifyBackgroundLocation.equals("")) {
                if (PermissionController.needPermission(this, permissions)) {
                    String message = getString(R.string.text_information_location);

                    if (Utils.isDVIRConfig()) {
                        message = getString(R.string.text_information_location_dvir);
                    }

                    ShowPermissionView(getString(R.string.text_title_information_location), message, 1,
                            !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                    return true;
                } else {
                    // Once the explanation has been acknowledged,
                    // PermissionController.askPermissions decides. When nothing was asked and an
                    // automatic login is pending, the login button is pressed for the driver.
                    askPermission = PermissionController.askPermissions(this);
                    if (!askPermission && isLoginAutomatic && !isAutomaticLogin) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            btnLogin.callOnClick();
                        }else {
                            mbLogin.callOnClick();
                        }
                    }

                }
            }
            else {
                askPermission = PermissionController.askPermissions(this);

                if (!askPermission && isLoginAutomatic && !isAutomaticLogin) {
                    if (!Utils.isWithoutDonutsConfig()) {
                        btnLogin.callOnClick();
                    }else {
                        mbLogin.callOnClick();
                    }
                }
            }

            // On Android 13 and later, a missing permission to schedule exact alarms opens the
            // system settings page. This counts as something asked, even when every runtime
            // permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    startActivity(intent);
                    askPermission = true;
                }
            }
        }
        else {
            // Before Android 10 there is no explanation step and no exact-alarm check; only the
            // runtime permission request applies.
            askPermission = PermissionController.askPermissions(this);
            if (!askPermission && isLoginAutomatic && !isAutomaticLogin) {
                if (!Utils.isWithoutDonutsConfig()) {
                    btnLogin.callOnClick();
                }else {
                    mbLogin.callOnClick();
                }
            }
        }

        return askPermission;
    }
    /**
     * Support requires a configured ELD; without one, the configuration dialog is shown instead. A
     * finish value of true closes this activity, and false keeps it open and applies the slide
     * transition.
     */
    private void checkSupportLoginActivity(Boolean finish) {
        if(!EldBL.isELDConfigured()){
            showConfigureELDDialog();
        }else {
            Intent intent = new Intent(this, LoginSupportActivity.class);
            startActivity(intent);
            if (finish) {
                finish();
            }else {
                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    }

    /**
     * Handles a sign-in response with action 2 and requires loginResponse to be set. On a success
     * code it selects the carrier: several carriers show a list whose confirmation starts
     * LoginContinueTaskController, one carrier starts it directly, and none shows the server
     * message and stops. Any other code shows the message and resets the movement, speed-check,
     * logged-in and asset-update state.
     */
    private void continueLogin(){

        AlertDialogsUtils.HideLoadingDialog(this);

        String messageFromServer = loginResponse.getMessage();
        message = messageFromServer;
        // The LAST_S3_SAVED key is reset to 0 on every sign-in response, before the code is
        // checked.
        Utils.SaveKey("LAST_S3_SAVED", "0");

        // Both a plain success and a success with an optional update continue to carrier
        // selection.
        if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode() ||  loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()) {
            Utils.hideKeyboard(this);

            if (loginResponse.getHosClients().size() > 1) {

                Animation pull_in_right2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right2);
                Animation push_out_left2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left2);
                Animation push_out_rigth2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
                Animation pull_in_left2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);

                if (!Utils.isWithoutDonutsConfig()){

                    // selectedPosition stays -1 when the driver's current carrier is not in the
                    // list; the item listener then has no previous row to uncheck.
                    int selectedPosition = -1;
                    // The adapter receives the driver's current carrier id so it can mark that
                    // row, and hosClient is preset below to the matching carrier.
                    HOSClientListAdapter adapter = new HOSClientListAdapter(this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());

                    lvHOSClients.setAdapter(adapter);

                    if (loginResponse.getHosDriverResponse() != null) {
                        int hosClientId = loginResponse.getHosDriverResponse().getHosClientId();
                        int i = 0;

                        for (i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (hosClientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                selectedPosition = i;
                                break;
                            }
                        }

                        lvHOSClients.setSelection(selectedPosition);
                    }

                    // A final copy is needed for the lambda. It always refers to the preselected
                    // row, not to rows tapped later.
                    int finalSelectedPosition = selectedPosition;
                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {
                        int previousSelected = finalSelectedPosition;

                        if (previousSelected != -1) {
                            View v = lvHOSClients.getChildAt(previousSelected);
                            if (v != null) {
                                RadioButton rbPrevious = v.findViewById(R.id.rbSelected);
                                rbPrevious.setChecked(false); // Deselect the previously selected item
                            }
                        }

                        RadioButton rbCurrent = view.findViewById(R.id.rbSelected);
                        rbCurrent.setChecked(true); // Select the current item
                        // Tapping a row replaces hosClient at once. The confirmation dialog then
                        // either keeps that choice or restores the radio state and clears
                        // hosClient.
                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        dialog.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (previousSelected != -1) {
                                            View previousView = lvHOSClients.getChildAt(previousSelected);
                                            if (previousView != null) {
                                                RadioButton rbPrevious = previousView.findViewById(R.id.rbSelected);
                                                rbPrevious.setChecked(true); // Restore the previous selection
                                            }
                                        } else {
                                            rbCurrent.setChecked(false); // Deselect the current item
                                        }

                                        hosClient = null;
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialogInterface, i1) -> {

                                    // A carrier that forces asset selection cannot be used while
                                    // the response lists no assets. In that case the driver is
                                    // logged out on the server and the credentials panel returns
                                    // with an error.
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        TextView tvError = ((TextView) findViewById(R.id.tvLoginError));
                                        tvError.setText(getString(R.string.text_list_asset_empty));
                                        tvError.setTextColor(Color.RED);
                                        llHOSClients.setVisibility(View.GONE);
                                        llHOSClients.startAnimation(push_out_rigth2);
                                        llCredentials.setVisibility(View.VISIBLE);
                                        llCredentials.startAnimation(pull_in_left2);
                                        llBtnLoginContainer.setVisibility(View.VISIBLE);

                                    } else {
                                        dialogInterface.dismiss();
                                        showProgressDialog();
                                        // The continuation receives the full response, the chosen
                                        // carrier, the server message and the password. Its result
                                        // arrives in onLoginContinue.
                                        LoginContinueTaskController loginContinueTaskController = new LoginContinueTaskController(this, this, loginResponse, hosClient, message, password);
                                        loginContinueTaskController.execute();
                                    }
                                });

                        alertDialog = dialog.create();
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                        alertDialog.show();
                        TextView textView = alertDialog.findViewById(android.R.id.message);
                        if (textView != null) {
                            textView.setTextColor(Color.BLACK);  //to change message text color
                        }
                        int alertTitleId = androidx.appcompat.R.id.alertTitle;
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!= null) {
                            alertTitle.setTextColor(Color.BLACK);  //to change title text color
                        }



                    });

                    // The credentials panel slides out to the left and the carrier list slides in
                    // from the right. The progress dialog is hidden so the list can be used.
                    llBtnLoginContainer.setVisibility(View.GONE);
                    llCredentials.startAnimation(push_out_left2);
                    llCredentials.setVisibility(View.GONE);
                    llHOSClients.startAnimation(pull_in_right2);
                    hideProgressDialog();
                    llHOSClients.setVisibility(View.VISIBLE);

                }else {
                    int selectedPosition = -1;
                    HOSClientListAdapter adapter = new HOSClientListAdapter(this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());

                    lvHOSClients.setAdapter(adapter);

                    if (loginResponse.getHosDriverResponse() != null) {
                        int hosClientId = loginResponse.getHosDriverResponse().getHosClientId();
                        int i = 0;

                        for (i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (hosClientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                selectedPosition = i;
                                break;
                            }
                        }

                        lvHOSClients.setSelection(selectedPosition);
                    }


                    int finalSelectedPosition = selectedPosition;
                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {
                        int previousSelected = finalSelectedPosition;

                        if (previousSelected != -1) {
                            View v = lvHOSClients.getChildAt(previousSelected);
                            if (v != null) {
                                RadioButton rbPrevious = v.findViewById(R.id.rbSelected);
                                rbPrevious.setChecked(false); // Deselect the previously selected item
                            }
                        }

                        RadioButton rbCurrent = view.findViewById(R.id.rbSelected);
                        rbCurrent.setChecked(true); // Select the current item
                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        dialog.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (previousSelected != -1) {
                                            View previousView = lvHOSClients.getChildAt(previousSelected);
                                            if (previousView != null) {
                                                RadioButton rbPrevious = previousView.findViewById(R.id.rbSelected);
                                                rbPrevious.setChecked(true); // Restore the previous selection
                                            }
                                        } else {
                                            rbCurrent.setChecked(false); // Deselect the current item
                                        }

                                        hosClient = null;
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialogInterface, i1) -> {

                                    // Same forced-asset rule as the other layout. The error
                                    // appears as a toast because this layout has no error text
                                    // view.
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        Toast.makeText(this,getString(R.string.text_list_asset_empty),Toast.LENGTH_SHORT).show();
                                        VsllHOSClients.setVisibility(View.GONE);
                                        VsllHOSClients.startAnimation(push_out_rigth2);
                                        VsllCredentials.setVisibility(View.VISIBLE);
                                        VsllCredentials.startAnimation(pull_in_left2);

                                    } else {
                                        dialogInterface.dismiss();
                                        showProgressDialog();
                                        LoginContinueTaskController loginContinueTaskController = new LoginContinueTaskController(this, this, loginResponse, hosClient, message, password);
                                        loginContinueTaskController.execute();
                                    }
                                });

                        alertAppCompatDialog= dialog.create();
                        if(alertAppCompatDialog.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(alertAppCompatDialog.getWindow());
                        }
                        alertAppCompatDialog.show();
                        TextView textView = alertAppCompatDialog.findViewById(android.R.id.message);
                        if (textView != null) {
                            textView.setTextColor(Color.BLACK);  //to change message text color
                        }

                        int alertTitleId = androidx.appcompat.R.id.alertTitle;
                        TextView alertTitle = (TextView) alertAppCompatDialog.findViewById(alertTitleId);
                        if (alertTitle!= null) {
                            alertTitle.setTextColor(Color.BLACK);  //to change title text color
                        }

                    });

                    // Same panel swap as above, using the Vs containers; this layout has no
                    // separate button container to hide.
                    VsllCredentials.startAnimation(push_out_left2);
                    VsllCredentials.setVisibility(View.GONE);
                    VsllHOSClients.startAnimation(pull_in_right2);
                    hideProgressDialog();
                    VsllHOSClients.setVisibility(View.VISIBLE);
                }

                AlertDialogsUtils.HideLoadingDialog(this);

            } else if (loginResponse.getHosClients().size() == 1) {
                // With a single carrier there is nothing to choose, so it is used without a
                // dialog.
                hosClient = loginResponse.getHosClients().get(0);

                // Same forced-asset rule as the list path. The server session is closed and the
                // method returns before setLoggedIn(true).
                if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                    Toast.makeText(this, getString(R.string.text_list_asset_empty),Toast.LENGTH_SHORT).show();
                    WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                    hideProgressDialog();
                    return;

                } else {
                    LoginContinueTaskController loginContinueTaskController = new LoginContinueTaskController(this, this, loginResponse, hosClient, message, password);
                    loginContinueTaskController.execute();
                }

            } else {
                // An empty carrier list shows the server message and returns without marking the
                // session as logged in.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            // This line is reached after the list is shown or the single-carrier continuation
            // starts, so the flag is set before the continuation finishes. onLoginContinue sets it
            // back to false if the continuation fails.
            MySingleton.getInstance().setLoggedIn(true);
        } else {
            // On failure, the server message is shown, and the state a sign-in would have changed
            // is reset: the movement snapshot process, Bluetooth speed checks, the logged-in flag
            // and asset updates.
            hideProgressDialog();

            if (!Utils.isWithoutDonutsConfig()){
                ((TextView) findViewById(R.id.tvLoginError)).setText(message);
                ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
            }else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = true;
            MySingleton.getInstance().setLoggedIn(false);
            Utils.toUpdateAssets(false);
        }
    }

    /**
     * The first layout shows one generic message and notifies HosLinkReceiver with status 0. The
     * second marks only the first empty field, so when both fields are empty only the username
     * shows the error.
     */
    private void displayValidationError() {

        if (!Utils.isWithoutDonutsConfig()) {

            tvLoginError.setText(R.string.fill_all_fields);
            HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, getString(R.string.fill_all_fields));
        } else {

            if (tilUserName.getEditText().getText().toString().length() == 0) {
                tilUserName.setError(getString(R.string.fill_all_fields));
            } else if (tilPassword.getEditText().getText().toString().length() == 0) {
                tilPassword.setError(getString(R.string.fill_all_fields));
            }
        }

    }

    /**
     * Maps a progress stage to its label. The last three stages use fixed English text instead of
     * resources, and any other stage yields an empty string.
     */
    private String getStageName(LoginStage stage) {
        switch (stage) {
            case AUTHENTICATING_USER: return getString(R.string.authenticating_user);
            case CONFIGURING_ELD: return getString(R.string.configuring_eld);
            case DOWNLOADING_DATA: return getString(R.string.downloading_data);
            case DOWNLOADING_DRIVER_DATA: return getString(R.string.downloading_driver_data);
            case PROCESSING_EVENTS: return getString(R.string.processing_events);
            case SAVING_EVENTS: return getString(R.string.saving_events);
            case SAVING_HOME_BASES: return getString(R.string.saving_home_bases);
            case SAVING_SHIPMENTS: return getString(R.string.saving_shipments);
            case SAVING_ASSETS: return getString(R.string.saving_assets);
            case SAVING_CODRIVERS: return getString(R.string.saving_codrivers);
            case SAVING_REPORTS: return getString(R.string.saving_reports);
            case DOWNLOADING_DVIR_REPORTS: return getString(R.string.downloading_dvir_reports);
            case DOWNLOADING_CUSTOM_DVIR_TEMPLATES: return getString(R.string.downloading_custom_dvir_templates);
            case VALIDATING_DUTY_STATUS: return getString(R.string.validating_duty_status);
            case FINALIZING_LOGIN: return getString(R.string.finalizing_login);
            case UI_OPERATIONS: return "UI Operations";
            case DATA_PROCESSING: return "Data Processing";
            case NETWORK_OPERATIONS: return "Network Operations";
            default: return "";
        }
    }

    /**
     * Opens the vehicle profile screen for the current layout with origin set to login, then
     * finishes this activity. The target is the same whether it is called after a login or from
     * LoadAfterAllPermissions when no vehicle profile exists.
     */
    private void goToNextActivity() {
        try {
            if (!Utils.isWithoutDonutsConfig()){

                Intent i = new Intent(this, VehicleProfileActivity.class);
                Bundle b = new Bundle();
                b.putString("origin", "login");
                i.putExtras(b);
                startActivity(i);
                finish();

            }else {

                Intent i = new Intent(this, VsVehicleProfileActivity.class);
                Bundle b = new Bundle();
                b.putString("origin", "login");
                i.putExtras(b);
                startActivity(i);
                finish();
                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);


            }

            return;
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns true after opening the configuration dialog when the ELD is not configured and the
     * build connects to the backbone, so that loginProcedure stops.
     */
    private boolean handlePermissionsAndConfig() {
        if (!EldBL.isELDConfigured() && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
            showConfigureELDDialog();
            return true;
        }
        return false;
    }



    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a LoginTaskController for event 2 (sign in) or 3 (configure) and shows the matching
     * progress or loading dialog. Credentials are read again from whichever layout is active.
     * Without a stored URL_HOS on a backbone build, the task is first sent as a server-config
     * request; onGetServerConfigSuccess stores the URL and calls this method again, which then
     * takes the second branch.
     */
    private void launchLoginTask(int event, String m) {

        AlertDialogsUtils.HideLoadingDialog(this);

        // Any task still running is cancelled before its reference is replaced, so only the newest
        // request reports back.
        if(loginTaskController != null) {
            loginTaskController.cancel();
        }

        loginTaskController = new LoginTaskController();


        String urlHos = Utils.GetValue("URL_HOS");

        // hasUrlFromHos is false both when URL_HOS is missing and when it is empty.
        boolean hasUrlFromHos = urlHos != null && !urlHos.isEmpty() ;

        String userName = Utils.isWithoutDonutsConfig() ? tilUserName.getEditText().getText().toString().trim() : etUserName.getText().toString().trim();
        String password = Utils.isWithoutDonutsConfig() ? tilPassword.getEditText().getText().toString().trim() : etPassword.getText().toString().trim();

        // Builds that do not connect to the backbone send the request directly, even without
        // URL_HOS.
        if (!hasUrlFromHos && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
            if (event == LOGIN_REQUEST) {
                showProgressDialog();
            } else if (event == CONFIG_ELD_REQUEST) {
                AlertDialogsUtils.ShowLoadingDialog(this, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld), false);
            }

            // Only the server-config delegate is set here; the login listeners are attached on the
            // second pass.
            loginTaskController.setDelegateGetServerConfig(this);
            loginTaskController.execute(new LoginRequest(CONFIG_SERVER, userName, password));

        } else {

            if (event == LOGIN_REQUEST) {
                showProgressDialog();
            } else if (event == CONFIG_ELD_REQUEST) {
                AlertDialogsUtils.ShowLoadingDialog(this, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld), false);
            }
            // The activity fills both listener slots of the controller; the matching login and
            // progress callbacks are implemented below.
            loginTaskController.setListener(this, this);

            loginTaskController.execute(new LoginRequest(event, userName, password));
        }
    }

    /**
     * Runs the pre-login checks in a fixed order and stops at the first failure. The checks are:
     * the last speed does not count as driving, permissions and ELD configuration are settled,
     * both fields are filled, the device is online, at most one driver is stored, and the mobile
     * id is usable. The first layout shows failures in the error text and sends them to
     * HosLinkReceiver with status 0; the second shows them as toasts.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void loginProcedure() {

        if (!Utils.isWithoutDonutsConfig()){

            tvLoginError.setText("");

            if (SpeedThresholdManager.shouldTransitionToDriving(Utils.GetLastSpeed(), false)) {
                Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                return;
            }

            // askPermissions(true) is evaluated first, and handlePermissionsAndConfig runs only if
            // nothing was asked.
            if (askPermissions(true) || handlePermissionsAndConfig())
                return;

            if (validateFields()) {
                tvLoginError.setText(R.string.fill_all_fields);
                HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, getString(R.string.fill_all_fields));
                return;
            }

            if (!Utils.IsOnline()) {
                tvLoginError.setText(HosLinkUpdateReceiver.ValidateMessage());
                HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, HosLinkUpdateReceiver.ValidateMessage());
                return;
            }

            if (DriverBL.GetDrivers().size() > 1) {
                tvLoginError.setText(R.string.two_drivers);
                HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, getString(R.string.two_drivers));
                return;
            }

            String mobileId = MySingleton.getInstance().getMobileId();

            // A null, empty, not available or unknown mobile id is treated as invalid, and the
            // login is refused.
            if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {
                tvLoginError.setText(getString(R.string.invalid_eld));
                HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, getString(R.string.invalid_eld));
                return;
            }

            // username and password are kept in fields because the carrier step later passes
            // password to LoginContinueTaskController. launchLoginTask reads the form again for
            // the request itself.
            username = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            // For configurations accepted by Utils.isRandEldConfig(), the stored URL and ELD are
            // cleared, so launchLoginTask fetches the server configuration again.
            if(Utils.isRandEldConfig()) {
                Utils.RemoveValue("URL_HOS");
                MySingleton.getInstance().setEld(null);
            }

            launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));


        }
        else{

        Utils.hideKeyboard(this);


        if (SpeedThresholdManager.shouldTransitionToDriving(Utils.GetLastSpeed(), false)) {
            Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
            return;
        }

        if (askPermissions(true) || handlePermissionsAndConfig())
            return;

        if (validateFields()) {
            displayValidationError();
            return;
        }


        if (!Utils.IsOnline()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }


        if (DriverBL.GetDrivers().size() > 1) {
            Toast.makeText(this, getString(R.string.two_drivers), Toast.LENGTH_SHORT).show();
            return;
        }

        String mobileId = MySingleton.getInstance().getMobileId();

        if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {
            Toast.makeText(this, getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
            return;
        }

        username = tilUserName.getEditText().getText().toString().trim();
        password = tilPassword.getEditText().getText().toString().trim();

        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));

        }
    }



    /**
     * Handles an ACTION_LOGIN_DRIVER intent that carries credentials. It fills the form, switches
     * the language when the requested one differs, and then presses the login button so
     * loginProcedure runs as if the driver had tapped it. Intents without extras or with another
     * action are ignored.
     */
    private void processLoginByReceiver() {
        try {
            Intent i = getIntent();

            if ((i != null) && (i.getExtras() != null)) {
                if ("ACTION_LOGIN_DRIVER".equals(i.getAction())) {

                    isLoginAutomatic = true;

                    Bundle b = i.getExtras();
                    String eldUsername = b.getString("user", "");
                    String eldPassword = b.getString("password", "");
                    // The language defaults to en when the extra is missing.
                    String eldLanguage = b.getString("language", "en");

                    (Utils.isWithoutDonutsConfig() ? tilUserName.getEditText() : etUserName).setText(eldUsername);
                    (Utils.isWithoutDonutsConfig() ? tilPassword.getEditText() : etPassword).setText(eldPassword);

                    // When the language must change, the activity restarts with the same intent.
                    // On that second pass the languages match, and the button is pressed.
                    if (!LocaleManager.getLanguage().equals(eldLanguage)) {

                        String newLanguage=eldLanguage;

                        ArrayList<String> laguages = LocaleManager.getLenOption();

                        for (int j = 0; j < laguages.size(); j++) {
                            if (laguages.get(j).equals(newLanguage)) {
                                selectedLanguage = j;
                                break;
                            }
                        }
                        if (!Utils.isWithoutDonutsConfig()) {
                            languages_spinner.setSelection(selectedLanguage);
                        }

                        LocaleManager.setNewLocale(this, newLanguage);
                        finish();
                        startActivity(i);
                        return;

                    }

                    if (!Utils.isWithoutDonutsConfig()){
                        btnLogin.callOnClick();
                    }else {
                        mbLogin.callOnClick();
                    }

                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.processLoginByReceiver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Replaces a framework dialog: the previous one is dismissed if it is showing, and a new one
     * is created and shown. The caller stores the returned dialog in the same field. If creation
     * fails, the exception is reported and the last assigned dialog is returned.
     */
    private android.app.AlertDialog showAlertDialog(android.app.AlertDialog.Builder builder, android.app.AlertDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = builder.create();

            if (dialog.getWindow() != null) {
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            }
            dialog.show();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return dialog;
    }

    /**
     * Same as showAlertDialog for androidx dialogs, except that the previous dialog is dismissed
     * whether or not it is showing.
     */
    private AlertDialog showAppCompatAlertDialog(AlertDialog.Builder builder, AlertDialog dialog) {
        try {
            if (dialog != null) dialog.dismiss();

            dialog = builder.create();

            if (dialog.getWindow() != null) {
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            }
            dialog.show();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return dialog;
    }

    /**
     * During an automatic login no dialog is shown. With a usable mobile id the configuration
     * request starts at once; otherwise the invalid-device message appears. Outside an automatic
     * login, a cancelable dialog in the active layout's style offers Configure, which repeats the
     * mobile-id check before launching the configuration request (action 3).
     */
    private void showConfigureELDDialog() {
        try {
          if (isLoginAutomatic) {
              String mobileId = MySingleton.getInstance().getMobileId();

              if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {

                  if (!Utils.isWithoutDonutsConfig()){
                      tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                              : getString(R.string.invalid_eld));
                  }else{

                      Toast.makeText(this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                              : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();

                  }

              } else {
                  launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir)
                          : getString(R.string.configuring_eld));
              }

              return;
          } else if (!Utils.isWithoutDonutsConfig()){
              android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
              ApolloLogger.getInstance().d(TAG, "ELD not configured");
              builder.setCancelable(true)
                      .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_not_configured)
                              :getString(R.string.eld_not_configured))
                      .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              String mobileId = MySingleton.getInstance().getMobileId();

                              if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {

                                  if (!Utils.isWithoutDonutsConfig()) {
                                      tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                                              : getString(R.string.invalid_eld));
                                  }else{
                                      Toast.makeText(LoginActivity.this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                                              : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                  }


                              } else {
                                  launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir)
                                          : getString(R.string.configuring_eld));
                              }
                          }
                      });
              alertDialog = showAlertDialog(builder, alertDialog);
          } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

              ApolloLogger.getInstance().d(TAG, "ELD not configured 2");
              builder.setCancelable(true)
                      .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_not_configured)
                              :getString(R.string.eld_not_configured))
                      .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              String mobileId = MySingleton.getInstance().getMobileId();

                              if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {

                                  if (!Utils.isWithoutDonutsConfig()) {
                                      tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                                              : getString(R.string.invalid_eld));
                                  }else{
                                      Toast.makeText(LoginActivity.this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir)
                                              : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                  }


                              } else {
                                  launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir)
                                          : getString(R.string.configuring_eld));
                              }
                          }
                      });
              alertAppCompatDialog = showAppCompatAlertDialog(builder, alertAppCompatDialog);
          }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds and shows the non-cancelable sign-in progress dialog. It returns early when one is
     * already showing, so a second tap does not reset it. Each build rebinds the progress views,
     * lists the fourteen stages that count toward overall progress and clears the per-stage
     * fractions.
     */
    private void showProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            ApolloLogger.getInstance().d(TAG, "showProgressDialog(): Dialog already showing, returning.");
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_login_progress,
                findViewById(android.R.id.content), false);

        pbOverallProgress = dialogView.findViewById(R.id.pb_overall_progress);
        tvStageName = dialogView.findViewById(R.id.tv_stage_name);
        tvStageDetail = dialogView.findViewById(R.id.tv_stage_detail);
        pbStageProgress = dialogView.findViewById(R.id.pb_stage_progress);
        tvOverallProgressPercentage = dialogView.findViewById(R.id.tv_overall_progress_percentage);

        builder.setView(dialogView);
        builder.setCancelable(false); // Prevent user from closing by tapping outside

        progressDialog = builder.create();

        loginStages = new ArrayList<>();
        loginStages.add(LoginStage.AUTHENTICATING_USER);
        loginStages.add(LoginStage.DOWNLOADING_DATA);
        loginStages.add(LoginStage.DOWNLOADING_DRIVER_DATA);
        loginStages.add(LoginStage.SAVING_HOME_BASES);
        loginStages.add(LoginStage.PROCESSING_EVENTS);
        loginStages.add(LoginStage.SAVING_EVENTS);
        loginStages.add(LoginStage.SAVING_SHIPMENTS);
        loginStages.add(LoginStage.SAVING_REPORTS);
        loginStages.add(LoginStage.SAVING_ASSETS);
        loginStages.add(LoginStage.SAVING_CODRIVERS);
        loginStages.add(LoginStage.DOWNLOADING_DVIR_REPORTS);
        loginStages.add(LoginStage.DOWNLOADING_CUSTOM_DVIR_TEMPLATES);
        loginStages.add(LoginStage.VALIDATING_DUTY_STATUS);
        loginStages.add(LoginStage.FINALIZING_LOGIN);

        stageProgresses.clear();

        progressDialog.show();
    }


    /**
     * Returns true when either field is empty, so callers treat true as a failed check. The text
     * is not trimmed here.
     */
    private boolean validateFields() {

        if (!Utils.isWithoutDonutsConfig()) {
            return etUserName.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty();
        } else {
            return tilUserName.getEditText().getText().toString().isEmpty() ||
                    tilPassword.getEditText().getText().toString().isEmpty();
        }
    }


    /**
     * Called when the location search is dismissed; only the loading dialog opened by the search
     * icon needs closing.
     */
    @Override
    public void CancelLocationSelected()
    {
        CloseGeolocationDialog();
    }

    /**
     * Hides the loading dialog shown while geolocations load; a failure here is only reported.
     */
    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ", ex.getMessage());
        }
    }

    /**
     * Implementation of IUpdateLocationSelected interface
     * Executes operations after a geolocation is selected from the list of geolocations
     * @param selectedGeoLocation - geolocation that was selected from the list
     */
    @Override
    public void OnLocationSelected(GeoLocation selectedGeoLocation) {
        CloseGeolocationDialog();

        // A null selection only closes the dialog. etLocation is null until ConfirmChangeCycle has
        // built its view.
        if (selectedGeoLocation != null) {
            if (etLocation != null) {
                etLocation.setText(selectedGeoLocation.GetDescription());
            }
        }
    }


    /**
     * Shows a custom explanation dialog on the UI thread and routes its Agree and Close actions by
     * response code. Code 1 marks the background-location explanation as seen and re-checks
     * permissions, 103 requests full file access, 101 requests overlay permission and 104 requests
     * the general permission set. Any other code, or 101 and 103 once granted, re-checks
     * permissions and loads the screen if nothing is left. An open dialog of the same family is
     * dismissed first.
     */
    @SuppressLint("NewApi")
    public void ShowPermissionView(final String title, final String message, int response,int icon) {
        try {
            runOnUiThread(() -> {
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View view ;

                if (!Utils.isWithoutDonutsConfig()) {

                 if (alertDialogPermission != null && alertDialogPermission.isShowing()){
                     alertDialogPermission.dismiss();
                 }

               view = layoutInflater.inflate(R.layout.view_alert_dialog, null, false);

                }else{

                    if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()){
                        alertAppCompatDialogPermission.dismiss();
                    }

                    view = layoutInflater.inflate(R.layout.dialog_vs_permissions, null, false);
                }

                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView logoPermission = view.findViewById(R.id.ivLogoPermission);

                tvTitle.setText(title);
                tvMessage.setText(message);
                logoPermission.setImageResource(icon);

                btnAgree.setOnClickListener(v -> {

                    ApolloLogger.getInstance().d(TAG, "btnAgree::onClick");

                    if (response == 1) {
                        // askPermissions checks for this stored key, so the explanation is shown
                        // only until the driver acknowledges it.
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    else if(response == 103 && PermissionController.needFullFileAccessPermission(this)){
                        PermissionController.requestFullAccessFilePermission(this);
                    }
                    else if(response == 101 && PermissionController.needOverlayPermission(this)){
                        PermissionController.requestOverlayPermission(this);

                    }else if(response == 104){
                        PermissionController.requestGeneralPermission(this);

                    }
                    else {

                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }

                    if (!Utils.isWithoutDonutsConfig()) {

                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }

                    }else{

                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()){
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                // Close does exactly what Agree does, so dismissing the explanation still moves
                // the permission flow forward.
                ivClose.setOnClickListener(v -> {

                    ApolloLogger.getInstance().d(TAG, "ivClose::onClick");

                    if (response == 1) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    else if(response == 103 && PermissionController.needFullFileAccessPermission(this)){
                        PermissionController.requestFullAccessFilePermission(this);
                    }
                    else if(response == 101 && PermissionController.needOverlayPermission(this)){
                        PermissionController.requestOverlayPermission(this);

                    }else if(response == 104){
                        PermissionController.requestGeneralPermission(this);

                    }
                    else {

                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }

                    if (!Utils.isWithoutDonutsConfig()) {

                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }

                    }else{

                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()){
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                if (!Utils.isWithoutDonutsConfig()){

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setView(view)
                            .setCancelable(false);

                    alertDialogPermission = builder.create();
                   alertDialogPermission.getWindow().setWindowAnimations(R.style.DialogAnimationUp);

                    if(alertDialogPermission.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(alertDialogPermission.getWindow());
                    }

                    alertDialogPermission.show();
                    // The keyboard is kept hidden while the dialog is up.
                    alertDialogPermission.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setView(view)
                            .setCancelable(false);

                    alertAppCompatDialogPermission = builder.create();

                    if(alertAppCompatDialogPermission.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(alertAppCompatDialogPermission.getWindow());
                    }

                    alertAppCompatDialogPermission.show();
                    alertAppCompatDialogPermission.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

            });
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.ShowEditView: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Wraps the base context in the saved locale before any resource is read. This is what makes
     * the finish-and-restart pattern used for language changes take effect.
     */
    @Override
    public void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Handles the return from the system settings pages opened for overlay (101) and full file
     * access (103) permissions, and from the general request (104). If the permission is still
     * missing, the explanation is shown again with the same code; otherwise the permission flow
     * continues with askPermissions.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:

                if(PermissionController.needOverlayPermission(this)) {
                    ShowPermissionView(getString(R.string.text_title_information_location), getString(R.string.text_overlay_permission), 101,
                            !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_swipe_white :R.drawable.ic_vs_touch_screen);
                    return;
                }

                askPermissions(false);

                break;
            case 103:

                if(PermissionController.needFullFileAccessPermission(this)){
                    ShowPermissionView(getString(R.string.text_title_information_location),getString(R.string.text_full_file_access_permission),103,
                            !Utils.isWithoutDonutsConfig() ?  R.drawable.baseline_save_as_white : R.drawable.ic_vs_floppy_disk);
                    return;
                }

                askPermissions(false);

                break;
            case 104:
                askPermissions(false);

                break;
        }
    }

    /**
     * Installs a crash handler, logs the active driver, applies the theme and layout, and binds
     * views and listeners. It then restores an interrupted sign-in, either waits for permissions
     * or runs LoadAfterAllPermissions, and finally handles an automatic-login intent.
     * processLoginByReceiver must come after LoadingUI because it writes into the fields LoadingUI
     * binds.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void onCreate ( final Bundle savedInstanceState) {
        ApolloLogger.getInstance().d(TAG, "onCreate");

        // Every uncaught exception on any thread is logged under this tag and then passed to
        // GlobalCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull Throwable exception) {

                ApolloLogger.getInstance().e(TAG, "AppTerminatingException", exception);

                GlobalCrashHandler handler = new GlobalCrashHandler(getApplicationContext());
                handler.uncaughtException(thread, exception);
            }
        });

        try {
            // Diagnostic logging only: when an ELD is stored, the active driver is serialized to
            // JSON together with the app info. Any failure here is caught, so it cannot stop
            // onCreate.
            if (MySingleton.getInstance().getEld() != null) {
                Gson gson = new Gson();
                Driver driver = MySingleton.getInstance().getActiveDriver();

                if (driver != null) {
                    ApolloLogger.getInstance().d(TAG, "Active driver: " + gson.toJson(driver) + " AppInfo: " + new AppInfo());

                } else {
                    ApolloLogger.getInstance().d(TAG, "No driver detected. AppInfo: " + new AppInfo());
                }
            }
        }
        catch (Throwable ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            ex.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        try {

            // In this configuration, a device whose global provisioning flag is not 1 (it reads 0
            // when unset) closes the screen and ends the process.
            if(Utils.isVeosphereCalampConfig()){
                int deviceProvisioned = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);

                if (deviceProvisioned != 1) {
                    finish();
                    System.exit(0); // force quits the app.
                }
            }

            Utils.setViewAppTheme(LoginActivity.this, R.style.AppTheme_NotActionBar, R.style.AppThemeDayNight_NotActionBar);
            // The singleton is told that a screen is starting and that this activity is in the
            // foreground. onPause and onResume repeat this, and onDestroy clears the start flag.
            MySingleton.getInstance().setFlagStartActivity(true);

            MySingleton.getInstance().setCurrentForegroundActivity(LoginActivity.this);

            if (!Utils.isWithoutDonutsConfig()){

                setContentView(R.layout.activity_login);

            }else {

                setContentView(R.layout.activity_vs_login);

                WindowInsetsHelper.setStatusBarColor(getWindow(), ContextCompat.getColor(this, android.R.color.transparent));
                WindowInsetsHelper.setLightStatusBar(this, true);
            }

            WindowInsetsHelper.setDecorFitsSystemWindows(getWindow(), true);

            SetMode();
            LoadingUI();
            LoadingEvent();

            // onSaveInstanceState wrote these values as JSON strings, and they are parsed back
            // here. A saved null response parses to null, so resumeLoginPending stays false.
            if (savedInstanceState != null) {
                loginResponse = new Gson().fromJson(savedInstanceState.getString("LoginTaskResponse"), LoginTaskResponse.class);
                hosClient = new Gson().fromJson(savedInstanceState.getString("HosClient"), HosClient.class);
                message = savedInstanceState.getString("Message", message);
                password = savedInstanceState.getString("Password", password);
                resumeLoginPending = loginResponse != null && loginResponse.getAction() == LOGIN_REQUEST;
            }

            // When a permission prompt is shown instead, LoadAfterAllPermissions runs later from
            // the buttons of ShowPermissionView.
            if (!askPermissions(false)) {
                LoadAfterAllPermissions();
            }

            processLoginByReceiver();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onCreate: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }
    /**
     * Clears the start flag set for this activity and dismisses every dialog this screen may still
     * hold, so none outlives it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MySingleton.getInstance().clearFlagStartActivity(this);
        if(alertDialog != null) {
            alertDialog.dismiss();
        }

        if(alertAppCompatDialog != null) {
            alertAppCompatDialog.dismiss();
        }

        AlertDialogsUtils.HideLoadingDialog(this);

        if(alertDialogPermission != null) {
            alertDialogPermission.dismiss();
        }

        if (alertAppCompatDialogPermission != null){
            alertAppCompatDialogPermission.dismiss();
        }

    }
    /**
     * Runs on the UI thread. In the first layout the loading dialog is hidden, and no message is
     * shown.
     */
    @Override
    public void onGetServerConfigFailure(Throwable throwable) {
        try {
            runOnUiThread(()->{
                if (!Utils.isWithoutDonutsConfig()){
                    AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
                }
            });
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onGetServerConfigFailure:", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Runs on the UI thread after the server-config request. A null response or a code other than
     * 1 shows the error and stops. Code 1 stores the whole response as SERVER_CONFIG_DATA and,
     * when present, the HOS URL as URL_HOS. It then relaunches the task: configuration (3) if the
     * ELD is not configured on a backbone build, otherwise sign-in (2). When the URL was stored,
     * that relaunch skips the server-config step.
     */
    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse loginServerConfigResponse) {

        try {
            runOnUiThread(()-> {
                ApolloLogger.getInstance().d(TAG, "Successful server config");
                AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);

                if (loginServerConfigResponse == null) {
                    if (!Utils.isWithoutDonutsConfig()) {
                        tvLoginError.setText(getString(R.string.text_error_config_server));
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.text_error_config_server), Toast.LENGTH_SHORT).show();
                    }
                    return;

                } else if (loginServerConfigResponse.getCode() != 1) {
                    if (!Utils.isWithoutDonutsConfig()) {
                        tvLoginError.setText(loginServerConfigResponse.getMessage());
                    } else {
                        Toast.makeText(LoginActivity.this, loginServerConfigResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return;

                } else if (loginServerConfigResponse.getCode() == 1) {
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(loginServerConfigResponse));

                    if(loginServerConfigResponse.getData()!= null && loginServerConfigResponse.getData().getHOSAppURL() != null) {
                        Utils.SaveKey("URL_HOS", loginServerConfigResponse.getData().getHOSAppURL());

                        if (!Utils.isWithoutDonutsConfig()) {
                            tvEnvironment.setText(URLConnections.GetEnvironment());
                        }else {
                            actvEnvironment.setText(URLConnections.GetEnvironment());
                        }
                    }
                    if (!EldBL.isELDConfigured() && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                        launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir)
                                : getString(R.string.configuring_eld));
                    } else {
                        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                    }
                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onGetServerConfigSuccess:", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Receives the LoginTaskController result and dispatches on its action. Action 2 goes to
     * continueLogin. Action 3 reports device configuration: on success, an automatic login presses
     * login again, and otherwise a dialog confirms it and its OK reruns LoadAfterAllPermissions.
     * On failure, HosLinkReceiver gets status 0 and a backbone build shows the configuration
     * dialog again.
     */
    @Override
    public void onLogin(LoginTaskResponse loginTaskResponse) {
        try {
            loginResponse = loginTaskResponse;
            // The task has finished, so its reference is dropped, and onPause then has nothing to
            // cancel.
            loginTaskController = null;

            switch(loginResponse.getAction()) {
                case LOGIN_REQUEST:
                    continueLogin();
                    break;
                case CONFIG_ELD_REQUEST:

                    AlertDialogsUtils.HideLoadingDialog(this);

                    if (loginResponse.getSuccessful()) {
                        if (isLoginAutomatic) {

                            if (!Utils.isWithoutDonutsConfig()) {
                                btnLogin.callOnClick();
                            }else{
                                mbLogin.callOnClick();
                            }
                            return;
                        }

                        if (!Utils.isWithoutDonutsConfig()){
                            ApolloLogger.getInstance().d(TAG, "ELD configured");

                            android.app.AlertDialog.Builder builder =
                                    new android.app.AlertDialog.Builder(this)
                                            .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_configured)
                                                    :getString(R.string.eld_configured))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    LoadAfterAllPermissions();
                                                }
                                            });
                            alertDialog = showAlertDialog(builder, alertDialog);

                        }else {
                            ApolloLogger.getInstance().d(TAG, "ELD configured 2");
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                            builder.setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_configured)
                                                    :getString(R.string.eld_configured))
                                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LoadAfterAllPermissions();
                                                        }
                                                    });
                                    alertAppCompatDialog = showAppCompatAlertDialog(builder, alertAppCompatDialog);

                            }
                    } else {
                        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, loginResponse.getMessage());

                        if(BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                            showConfigureELDDialog();
                        }
                    }
                    break;
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Receives the carrier-step result. On success with a driver, it marks the session logged in,
     * applies any pending rule-set or jurisdiction change from DriverConfigKey when
     * Utils.isAllowToUseCanada() is true, starts runDynamicAlgorithm and queues document and
     * fuel-receipt downloads, then reports status 1. On failure it restores the credentials panel,
     * logs the driver out locally and on the server, handles a required update and reports the
     * message with status 0.
     */
    @Override
    public void onLoginContinue(LoginTaskResponse loginTaskResponse){
        AlertDialogsUtils.HideLoadingDialog(this);
        loginResponse = loginTaskResponse;

        if (loginResponse.getSuccessful()) {
            if (loginResponse.getDriver() != null) {
                MySingleton.getInstance().setLoggedIn(true);
                Utils.toUpdateAssets(true);

                String json = Utils.GetValue("DriverConfigKey");

                if (Utils.isAllowToUseCanada() && json != null && json.length() > 0) {

                    DriverConfig config = new Gson().fromJson(json, DriverConfig.class);

                    if (config != null) {
                        // A rule-set change needs the driver's confirmation, and
                        // ConfirmChangeCycle calls runDynamicAlgorithm itself. A jurisdiction-only
                        // change is recorded at once with the current geolocation text.
                        if (config.changeRuleSet()) {

                            ConfirmChangeCycle(config, loginResponse.getDriver());
                        } else {

                            if(config.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                            }

                            runDynamicAlgorithm(loginResponse.getDriver());
                        }
                    } else {
                        runDynamicAlgorithm(loginResponse.getDriver());
                    }
                } else {
                    runDynamicAlgorithm(loginResponse.getDriver());
                }

                // Documents are requested from the last stored server timestamp, or from 0 when no
                // document is stored. Fuel receipts always start from 0.
                Document doc = DocumentBL.GetLastDocument();
                DocumentUpdateRequest documentRequest = new DocumentUpdateRequest();
                documentRequest.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                documentRequest.setLastServerTimestampUpdate(doc != null ?  doc.getServerTimestamp() : 0);

                DocumentBL.DownloadDocumentToTransfer(documentRequest);

                FuelReceiptUpdateRequest fuelReceiptRequest = new FuelReceiptUpdateRequest();
                fuelReceiptRequest.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                fuelReceiptRequest.setLastServerTimestampUpdate(0);

                FuelReceiptBL.AddFuelReceiptToTransfer(fuelReceiptRequest);
            }

            HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 1, getString(R.string.login_success));
            return;
        }

        // On failure, the progress dialog closes and the logged-in and asset-update flags are set
        // back to false.
        hideProgressDialog();

        MySingleton.getInstance().setLoggedIn(false);
        Utils.toUpdateAssets(false);

        Animation push_out_rigth2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
        Animation pull_in_left2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);

        if (!Utils.isWithoutDonutsConfig()){
            llHOSClients.setVisibility(View.GONE);
            llHOSClients.startAnimation(push_out_rigth2);
            llCredentials.setVisibility(View.VISIBLE);
            llCredentials.startAnimation(pull_in_left2);
        }else {
            VsllHOSClients.setVisibility(View.GONE);
            VsllHOSClients.startAnimation(push_out_rigth2);
            VsllCredentials.setVisibility(View.VISIBLE);
            VsllCredentials.startAnimation(pull_in_left2);
        }

        if (loginResponse.getDriver() != null) {
            // Mark the driver as logged out
            DriverBL.Logout(loginResponse.getDriver().getHosDriverId());

            // Log out on the server too
            WebServiceControl.Logout(loginResponse.getDriver().getHosDriverId(), MySingleton.getInstance().getMobileId());

        }

        // A required-update error uses a plain alert for the configurations checked here and the
        // version-control dialog otherwise. The message is also shown below like any other
        // failure.
        if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) {
            if (Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig()) {
                Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), loginResponse.getMessage());
            } else {

                    android.app.AlertDialog.Builder builder = Utils.buildVersionControlDialog(loginResponse.getMessage(), LoginActivity.this, getString(R.string.cancel), true);
                    versionAlertDialog = showAlertDialog(builder, versionAlertDialog);
            }
        }

        if (!Utils.isWithoutDonutsConfig()){

            ((TextView) findViewById(R.id.tvLoginError)).setText(loginResponse.getMessage());
            ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
            llBtnLoginContainer.setVisibility(View.VISIBLE);
        }else {

            Toast.makeText(this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }

        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, loginResponse.getMessage());
    }

    /**
     * Support opens only after permissions are settled, and every item is reported as handled.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;

        try {
            id = item.getItemId();
            //noinspection SimplifiableIfStatement
            if (id == R.id.SupportMenu) {

                if(!askPermissions(false)){
                    checkSupportLoginActivity(true);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return true;
    }

    /**
     * Marks this activity as the foreground one and dismisses its dialogs. It detaches and then
     * cancels any running login task, so a result computed in the background does not reach a
     * paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(LoginActivity.this);

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            AlertDialogsUtils.HideLoadingDialog(this);

            if (versionAlertDialog != null && versionAlertDialog.isShowing()){
                versionAlertDialog.dismiss();
            }

            if(loginTaskController != null) {
                loginTaskController.setListener(null, null);
                loginTaskController.cancel();

                loginTaskController = null;
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onPause: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the support option in DVIR config

        boolean isDVIR = Utils.isDVIRConfig();

        if (menu != null) {
            int size = menu.size();

            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.SupportMenu) {
                    if(!isDVIR)
                        item.setVisible(true);
                    else
                        item.setVisible(false);
                }
            }
        }
        return true;
    }

    /**
     * Updates the progress dialog on the UI thread from a task progress report; nothing happens
     * when the dialog is not showing.
     */
    @Override
    public void onProgressUpdate(LoginProgress progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Ensure all UI updates happen on the main thread
            runOnUiThread(() -> {
                // Update stage name
                tvStageName.setText(getStageName(progress.getStage()));

                // Calculate this stage's progress
                double stageProgress = 0;

                // An indeterminate report spins the stage bar and sets stageProgress to -1, which
                // is never stored, so such a stage cannot count as completed.
                if (progress.isIndeterminate()) {
                    // Show indeterminate progress for this stage
                    pbStageProgress.setVisibility(View.VISIBLE);
                    pbStageProgress.setIndeterminate(true);
                    tvStageDetail.setVisibility(View.GONE);
                    stageProgress = -1; // Signal this stage has no measurable progress
                } else {
                    // Calculate stage progress as percentage of items processed
                    if (progress.getTotalItems() > 0) {
                        // The stage fraction is processed items over total items; for example, 5
                        // of 20 gives 0.25 and animates the stage bar to 25. With zero total items
                        // the fraction stays 0.
                        stageProgress = (double) progress.getProcessedItems() / progress.getTotalItems();
                    }

                    // Show determinate progress for this stage
                    pbStageProgress.setVisibility(View.VISIBLE);
                    pbStageProgress.setIndeterminate(false);

                    final int previousProgress = pbStageProgress.getProgress();
                    ObjectAnimator animation = ObjectAnimator.ofInt(pbStageProgress, "progress",
                            previousProgress, (int)(stageProgress * 100));
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();

                    // Show detailed progress information
                    tvStageDetail.setText(String.format("%d/%d items",
                            progress.getProcessedItems(),
                            progress.getTotalItems()));
                    tvStageDetail.setVisibility(View.VISIBLE);
                }

                // Mark stage as complete if it reflects 100% progress
                if (!progress.isIndeterminate() && progress.getProcessedItems() > 0 &&
                        progress.getProcessedItems() == progress.getTotalItems()) {
                    // A stage counts as complete only when at least one item was processed and all
                    // items were, so a report of 0 of 0 items never completes it.
                    stageProgresses.put(progress.getStage(), 1.0);
                } else if (!progress.isIndeterminate()) {
                    // Only update if stage progress is providing valid information
                    Double currentStageProgress = stageProgresses.get(progress.getStage());
                    // Otherwise the stored fraction only rises. A later lower report, such as 3 of
                    // 20 after 5 of 20, leaves 0.25 in place.
                    if (!Double.isNaN(stageProgress) &&
                            (currentStageProgress == null || stageProgress > currentStageProgress)) {
                        stageProgresses.put(progress.getStage(), stageProgress);
                    }
                }

                // Calculate overall progress based on completed stages
                int totalStages = loginStages.size();

                // Guards the division below if loginStages is empty.
                if (totalStages == 0) {
                    totalStages = 1;
                }

                // Overall progress counts only fully completed listed stages; partial fractions do
                // not contribute. With 14 stages and 3 complete, 3 / 14 × 100 = 21.4, which is
                // truncated to 21%.
                int completedStages = 0;
                for (LoginStage stage : loginStages) {
                    Double stageProgressValue = stageProgresses.get(stage);
                    if (stageProgressValue != null && stageProgressValue == 1.0) {
                        completedStages++;
                    }
                }

                // Calculate overall percentage
                double baseOverallProgress = ((double)completedStages / totalStages) * 100;

                // Ensure progress never decreases
                int overallProgressPercent = (int)baseOverallProgress;
                // The percentage is clamped to the highest value shown so far, so it never moves
                // backwards.
                if (overallProgressPercent < lastLoggedOverallProgress) {
                    overallProgressPercent = lastLoggedOverallProgress;
                }

                ApolloLogger.getInstance().d(TAG,
                        "Stage: " + progress.getStage() + ", Progress: " + stageProgress +
                                ", Completed stages: " + completedStages + "/" + totalStages +
                                ", Overall: " + overallProgressPercent + "%");

                // Update last logged values
                if (overallProgressPercent != lastLoggedOverallProgress) {
                    // The bar animates and the label changes only when the percentage differs from
                    // the last value shown.
                    ApolloLogger.getInstance().d(TAG, "Overall Progress: " + overallProgressPercent + "%");
                    lastLoggedOverallProgress = overallProgressPercent;



                    final int currentProgress = pbOverallProgress.getProgress();
                    ObjectAnimator animation = ObjectAnimator.ofInt(pbOverallProgress, "progress",
                            currentProgress, overallProgressPercent);
                    animation.setDuration(300); // Animation duration in milliseconds
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();


                    tvOverallProgressPercentage.setText(overallProgressPercent + "%");
                }

            });
        }
    }


    /**
     * Handles the system permission results for request codes 1 and 2 and stops at the first
     * denied permission. For code 1, the first denial of a permission is only remembered by
     * setting its key to 1, and a repeated denial of fine location shows the location explanation
     * with code 104. A denial shows the settings message when no framework explanation dialog is
     * open. The flow then asks again, or presses login during an automatic login.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // An empty result, which the system delivers when the request is interrupted, is
            // ignored.
            if (permissions.length == 0 || grantResults.length == 0) {
                return;
            }

            boolean todoNext = true;
            String permissionNoPerm = "";

            if (requestCode == 1) {
                boolean denied = false;
                for (int i = 0; i < grantResults.length && !denied; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String notifyPermission = Utils.GetValue(permissions[i]);
                        permissionNoPerm = permissions[i];

                        // A missing or empty stored value means this permission has not been
                        // denied before. Storing 1 makes a later denial of fine location take the
                        // branch below.
                        if (notifyPermission == null || notifyPermission.length() <= 0) {

                            Utils.SaveKey(permissions[i], "1");
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {


                            String message = getString(R.string.text_information_location);

                            if (Utils.isDVIRConfig()) {
                                message = getString(R.string.text_information_location_dvir);
                            }

                            ShowPermissionView(getString(R.string.text_title_information_location), message, 104,
                                    !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                            todoNext = false;
                        }

                        denied = true;
                    }
                }

                if(denied && (alertDialogPermission==null || !alertDialogPermission.isShowing())) {
                    ShowPermissionDeniedMessage(permissionNoPerm);

                }
            }else if ( requestCode == 2) {
                boolean denied = false;
                for (int i = 0; i < grantResults.length && !denied; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionNoPerm = permissions[i];
                        denied = true;
                    }
                }

                if(denied && (alertDialogPermission==null || !alertDialogPermission.isShowing())) {
                    ShowPermissionDeniedMessage(permissionNoPerm);
                }
            }

            if (todoNext) {
                if(alertDialogPermission==null || !alertDialogPermission.isShowing()) {
                    askPermissions(false);
                }
            } else if (isLoginAutomatic) {
                if (!Utils.isWithoutDonutsConfig()) {
                    btnLogin.callOnClick();
                }else {
                    mbLogin.callOnClick();
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Refreshes the foreground flags, clears the error text, reapplies night mode and rebinds the
     * UI, which may restart the screen for a locale change. It then resumes a sign-in restored in
     * onCreate and stops the floating small view service.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void onResume() {
        super.onResume();

        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(LoginActivity.this);

            if (!Utils.isWithoutDonutsConfig()){

                ((TextView) findViewById(R.id.tvLoginError)).setText("");
            }

            AlertDialogsUtils.HideLoadingDialog(this);

            SetMode();
            LoadingUI();

            if (resumeLoginPending) {
                resumeLoginPending = false;
                continueLogin();
            }

            stopService(new Intent(LoginActivity.this, FloatingSmallViewService.class));
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * The response and carrier are stored as JSON strings, which onCreate reads back with
     * getString. message and password are saved alongside, so the carrier step can resume after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putSerializable("LoginTaskResponse", new Gson().toJson(loginResponse));
        savedInstanceState.putSerializable("HosClient", new Gson().toJson(hosClient));
        savedInstanceState.putString("Message", message);
        savedInstanceState.putString("Password", password);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Queues a transfer with the DELETE_VIOLATIONS motive for the driver, then runs
     * AdjusterTaskController for the same driver and cycle timestamp; onAdjustedTask handles its
     * completion. The cycle timestamp comes from the driver's accumulations and rule set, and the
     * payload is a single field, timestamp, holding the cycle start derived from it.
     */
    public void runDynamicAlgorithm(Driver currentDriver) {
        try {
            long currentTimestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId()), currentDriver.getRuleSet());

            long startOfDayTimestamp = EventManagerUtil.GetStartingCycleTimestamp(currentDriver, currentTimestamp);

            JSONObject json = new JSONObject();
            json.put("timestamp", startOfDayTimestamp);

            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(currentDriver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

            TransferBL.AddTransferToTransfer(transfer);

            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(currentDriver, currentTimestamp));
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Final step of a sign-in. For asphalt or oversized rule sets, short haul is switched on for
     * the active driver and saved. If the progress dialog is up, the overall bar animates to 100%,
     * and after 500 ms the dialog closes and goToNextActivity opens the vehicle profile screen.
     * Without the dialog, the screen changes at once.
     */
    @Override
    public void onAdjustedTask() {

        Driver driver= MySingleton.getInstance().getActiveDriver();

        if(driver != null) {

            if ( Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()) ) {
                driver.setShortHaulEnabled(1);
                DriverBL.UpdateDriver( driver );
            }

        }

        if (progressDialog != null && progressDialog.isShowing()) {
            runOnUiThread(() -> {

                if (pbOverallProgress != null) {
                    // Animate the overall progress to 100%
                    final int previousProgress = pbOverallProgress.getProgress();
                    ObjectAnimator animation = ObjectAnimator.ofInt(pbOverallProgress, "progress",
                            previousProgress, 100);
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
                if (tvOverallProgressPercentage != null) {
                    tvOverallProgressPercentage.setText("100%");
                }

                lastLoggedOverallProgress = 100; // For final logging when progress completes

                if (pbOverallProgress != null) {
                    // Add a slight delay before moving on
                    pbOverallProgress.postDelayed(() -> {
                        hideProgressDialog();
                        goToNextActivity();
                    }, 500);
                } else {
                    // Fallback if pbOverallProgress is null
                    hideProgressDialog();
                    goToNextActivity();
                }
            });
        } else {

            goToNextActivity();
        }
    }

    /**
     * Back tries to open a companion app whose package is the first segment of this app's package
     * name plus a fixed suffix. When no such app is installed, the launch intent is null and
     * nothing starts; this activity finishes either way.
     */
    @Override
    public void  onBackPressed() {

        String packageName = getApplicationContext().getPackageName();

        if (packageName != null && packageName.length() > 0) {

            // The dot is escaped because split takes a regular expression. For example, apollo.hos
            // splits into apollo and hos, and only apollo is used.
            String[] array = packageName.split("\\.");

            if (array.length > 0) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(array[0] + ".edash");

                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }

               finish();
    }

}
