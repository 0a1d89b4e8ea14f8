/*
 * Runs the roadside inspection screen: it shows the ELD registration details, either the FMCSA
 * fields or the Canadian ones depending on the driver's rule set, and offers ways to review,
 * export, email or transfer the driver's log data. Each button opens a dialog that collects a
 * comment and sometimes an email address, may ask for confirmation when no engine connection is
 * present, and then calls SendDataFile. SendDataFile starts the file creator task, and the task
 * reports back through onResponse(ELDDataFileResponse). That handler opens the file, shows a
 * result dialog, or for a web-service transfer starts the FMCSA sender, whose own onResponse shows
 * the submission outcome. The dialogs, the running task controllers, the chosen action and the
 * comment are held in fields shared by these steps. onPause cancels both tasks, and leaving the
 * screen by back or home requires the driver's password.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.ValidationError;

import services.ApolloLogger;

import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Acts as the listener for both background tasks, so the two onResponse overloads are where their
 * results come back on this activity.
 */
public class VsRoadInspectionActivity extends AppCompatActivity implements IDelegateELDDataFileCreatorTaskControl, IDelegateFMCSAFileSenderTaskControl {

    private static final String TAG = "VsRoadInspectionActivity";

    /**
     * Passed twice into each ELDDataFile request, so LoadingUI must look it up before any export
     * starts.
     */
    private LineChart chart;
    /**
     * The export window's end and start, computed once in LoadingUI in the driver's time zone and
     * reused by every export from this screen.
     */
    private GregorianCalendar endDateExport;
    private GregorianCalendar startDateExport;
    /**
     * Holds whichever dialog was built most recently (password, comment entry, options or result);
     * each builder overwrites it, so a dismiss through it only affects the latest one.
     */
    private AlertDialog alertDialog;
    /**
     * Kept in a field only so onPause can cancel the running task; a new controller is created for
     * every export.
     */
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;
    /**
     * The single progress dialog; ShowLoadingDialog replaces it, and each onResponse and onPause
     * dismisses it when set.
     */
    private AlertDialog loadingDialog;
    /**
     * Action codes are passed as the option of an ELDDataFile, and the file creator's response
     * reports the same value back, so onResponse switches on them. Negative response codes from -1
     * to -5 are handled there as error results.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private final int ELD_DATA_FILE_EXPORT_USB = 2;
    private final int ELD_DATA_FILE_EXPORT_WS = 3;
    private final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private final int PRINT_DISPLAY_LOGS = 4;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private final int PRINT_DISPLAY_EMAIL_AGENT = 8;

    /**
     * Set by each dialog's send button, or by the options chosen in the start-reviews dialog, just
     * before SendDataFile is called with it; -1 until then.
     */
    private int actionSelected = -1;
    /**
     * Read again in onResponse when the web-service transfer is chained to the FMCSA sender, so it
     * must still hold the comment typed for that export.
     */
    private String fileComment = "";
    private Driver activeDriver;

    //fmcsa views
    private AppCompatImageView acivRegistrationMarket;
    private LinearLayoutCompat llDeviceName;
    private LinearLayoutCompat llEldAuthentication;
    private LinearLayoutCompat llELDCopyToUSB;
    private LinearLayoutCompat llELDEmailAgent;
    private LinearLayoutCompat llELDExportLocalFile;
    private LinearLayoutCompat llELDTransferLogs;
    private LinearLayoutCompat llModelIdentifier;
    private LinearLayoutCompat llRegistrationId;
    private LinearLayoutCompat llStartReviewLogs;
    private MaterialButton mbBackToRoadInspection;
    private MaterialButton mbEmailLogs;
    private MaterialButton mbExportEdlOutputFile;
    private MaterialButton mbSendToAgent;
    private MaterialButton mbSendToUSB;
    private MaterialButton mbStartReviews;
    private MaterialButton mbTransferLogs;
    private MaterialTextView mtvDeviceName;
    private MaterialTextView mtvEldAuthentication;
    private MaterialTextView mtvEldAuthenticationLabel;
    private MaterialTextView mtvModelIdentifier;
    private MaterialTextView mtvModelIdentifierLabel;
    private MaterialTextView mtvNameLabel;
    private MaterialTextView mtvRegistrationId;
    private MaterialTextView mtvRegistrationIdLabel;
    private MaterialTextView mtvTitleFooter1;
    private MaterialTextView mtvTitleFooter2;
    private MaterialTextView mtvTitleInformation;

    /**
     * Event --> Listeners
     */
    private void LoadingEvent() {

        mbStartReviews.setOnClickListener(view -> showAlertDialogStartReviews());

        mbTransferLogs.setOnClickListener(view -> showAlertDialogTransferLogs());

        mbSendToAgent.setOnClickListener(view -> showAlertDialogSendToAgent());

        mbEmailLogs.setOnClickListener(view -> showAlertDialogEmailLogs());

        mbSendToUSB.setOnClickListener(view -> showAlertDialogSendToUSB());

        mbExportEdlOutputFile.setOnClickListener(view -> showAlertDialogELDExportLocal());

        mbBackToRoadInspection.setOnClickListener(view -> PasswordRequestDialog());

    }

    /**
     * Computes the export date range, binds the views and fills the information block. Each
     * visibility rule that hides rows runs after the one that can show them, so a later rule wins.
     */
    private void LoadingUI() {

        chart = findViewById(R.id.chart);

        // Times use the driver's zone, so for drivers far from the device's zone the day
        // boundaries are the driver's midnights, not the phone's.
        TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
        endDateExport = new GregorianCalendar(tz);
        // The end is today at 23:59:59 in the driver's zone. The millisecond field is left at the
        // value it had when the calendar was created.
        endDateExport.set(Calendar.HOUR_OF_DAY, 23);
        endDateExport.set(Calendar.MINUTE, 59);
        endDateExport.set(Calendar.SECOND, 59);
        // Rule set 5 or 6 gives a 14-day span and every other rule set gives 7. Example: with the
        // end on the 15th at 23:59:59, a 7-day span sets the start to the 8th at 00:00:00, so
        // eight calendar days are covered.
        int daysLessEigth = activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6 ? 14 : 7;
        startDateExport = new GregorianCalendar(tz);
        // The start is copied from the end rather than from a fresh clock read, so both bounds
        // share the same day even if midnight passes between the two calls.
        startDateExport.setTime(endDateExport.getTime());
        startDateExport.add(Calendar.DAY_OF_MONTH, -daysLessEigth);
        startDateExport.set(Calendar.HOUR_OF_DAY, 0);
        startDateExport.set(Calendar.MINUTE, 0);
        startDateExport.set(Calendar.SECOND, 0);

        llDeviceName = findViewById(R.id.llDeviceName);
        llModelIdentifier = findViewById(R.id.llModelIdentifier);
        llRegistrationId = findViewById(R.id.llRegistrationId);
        llEldAuthentication = findViewById(R.id.llEldAuthentication);

        llELDTransferLogs = findViewById(R.id.llELDTransferLogs);
        llELDExportLocalFile = findViewById(R.id.llELDExportLocalFile);
        llELDEmailAgent = findViewById(R.id.llELDEmailAgent);
        llELDCopyToUSB = findViewById(R.id.llELDCopyToUSB);

        mtvTitleInformation = findViewById(R.id.mtvTitleInformation);
        mtvNameLabel = findViewById(R.id.mtvNameLabel);
        mtvModelIdentifierLabel = findViewById(R.id.mtvModelIdentifierLabel);
        mtvRegistrationIdLabel = findViewById(R.id.mtvRegistrationIdLabel);
        mtvEldAuthenticationLabel = findViewById(R.id.mtvEldAuthenticationLabel);
        mtvDeviceName = findViewById(R.id.mtvName);
        mtvModelIdentifier = findViewById(R.id.mtvModelIdentifier);
        mtvRegistrationId = findViewById(R.id.mtvRegistrationId);
        mtvEldAuthentication = findViewById(R.id.mtvEldAuthentication);
        mtvTitleFooter1 = findViewById(R.id.mtvTitleFooter1);
        mtvTitleFooter2 = findViewById(R.id.mtvTitleFooter2);
        acivRegistrationMarket = findViewById(R.id.acivRegistrationMarket);
        mbBackToRoadInspection = findViewById(R.id.mbBackToRoadInspection);

        // When Canadian use is not allowed but the driver is on a Canadian rule set, all four
        // information rows and the registration mark are hidden. Otherwise they are all made
        // visible, and the rules further down may hide them again.
        if ((!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet()))) {
            llDeviceName.setVisibility(View.GONE);
            llModelIdentifier.setVisibility(View.GONE);
            llRegistrationId.setVisibility(View.GONE);
            llEldAuthentication.setVisibility(View.GONE);
            acivRegistrationMarket.setVisibility(View.GONE);
        } else {
            llDeviceName.setVisibility(View.VISIBLE);
            llModelIdentifier.setVisibility(View.VISIBLE);
            llRegistrationId.setVisibility(View.VISIBLE);
            llEldAuthentication.setVisibility(View.VISIBLE);
            acivRegistrationMarket.setVisibility(View.VISIBLE);
        }

        // On the Isotrack configuration with a Canadian rule set, the information rows are hidden
        // when the paired Bluetooth device is not a GEOMETRIS type. With no device paired, the
        // rows keep the visibility set above.
        if (Utils.isIsotrackConfig() && Utils.isCanada(activeDriver.getRuleSet())) {
            BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
            if (bluetoothDevice != null && Core.BTDeviceType.GEOMETRIS != ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName())) {
                llDeviceName.setVisibility(View.GONE);
                llModelIdentifier.setVisibility(View.GONE);
                llRegistrationId.setVisibility(View.GONE);
                llEldAuthentication.setVisibility(View.GONE);
                acivRegistrationMarket.setVisibility(View.GONE);
            }
        }

        // Fetched once and read only in the branch that matches the rule set. Its fields fill the
        // value views; the labels come from string resources.
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);

        // Canadian rule sets relabel the rows as provider, identifier, certification and
        // authentication value and show the authentication row. The FMCSA branch shows device
        // name, model identifier and registration id, hides the authentication row and always
        // hides the registration mark.
        if (Utils.isCanada(activeDriver.getRuleSet())) {
            mtvTitleInformation.setText(getString(R.string.text_canada_information));
            mtvNameLabel.setText(getString(R.string.text_eld_provider));
            mtvModelIdentifierLabel.setText(getString(R.string.text_eld_identifier));
            mtvRegistrationIdLabel.setText(getString(R.string.text_eld_certification));
            mtvEldAuthenticationLabel.setText(getString(R.string.text_authentication_value));
            mtvTitleFooter1.setText(getString(R.string.text_registered_with_canada));
            mtvTitleFooter2.setText(getString(R.string.text_technical_standard));

            mtvEldAuthenticationLabel.setVisibility(View.VISIBLE);
            mtvEldAuthentication.setVisibility(View.VISIBLE);

            mtvDeviceName.setText(eldInformation.getEldProvider());
            mtvModelIdentifier.setText(eldInformation.getEldIdentifier());
            mtvRegistrationId.setText(eldInformation.getEldCertification());
            mtvEldAuthentication.setText(eldInformation.getEldAuthentication());
        } else {
            mtvTitleInformation.setText(getString(R.string.text_fmcsa_information));
            mtvNameLabel.setText(getString(R.string.text_device_name));
            mtvModelIdentifierLabel.setText(getString(R.string.text_model_identifier));
            mtvRegistrationIdLabel.setText(getString(R.string.text_registration_id));
            mtvTitleFooter1.setText(getString(R.string.text_registered_with_fmcsa));
            mtvTitleFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));
            mtvEldAuthenticationLabel.setVisibility(View.GONE);
            mtvEldAuthentication.setVisibility(View.GONE);

            mtvDeviceName.setText(eldInformation.getDeviceName());
            mtvModelIdentifier.setText(eldInformation.getModelIdentifier());
            mtvRegistrationId.setText(eldInformation.getRegistrationId());

            // Hides the mark on every non-Canadian rule set, even if it was made visible above.
            acivRegistrationMarket.setVisibility(View.GONE);
        }

        // Last of the hiding rules for the information rows: builds not certified for Canada hide
        // them for any Canadian rule set, whatever the earlier blocks decided.
        if ((!Utils.isFlavorCertifiedInCanada() && Utils.isCanada(activeDriver.getRuleSet()))) {
            llDeviceName.setVisibility(View.GONE);
            llModelIdentifier.setVisibility(View.GONE);
            llRegistrationId.setVisibility(View.GONE);
            llEldAuthentication.setVisibility(View.GONE);
            acivRegistrationMarket.setVisibility(View.GONE);
        }

        mbStartReviews = findViewById(R.id.mbStartReviews);
        mbTransferLogs = findViewById(R.id.mbTransferLogs);
        mbEmailLogs = findViewById(R.id.mbEmailLogs);
        mbSendToAgent = findViewById(R.id.mbSendToAgent);
        mbSendToUSB = findViewById(R.id.mbSendToUSB);
        mbExportEdlOutputFile = findViewById(R.id.mbExportEdlOutputFile);

        // Export options follow the same pattern. Canadian use not allowed hides transfer,
        // email-to-agent and USB. Then Canadian rule sets never get USB or web-service transfer,
        // and non-Canadian ones never get email-to-agent.
        if (!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())) {
            llELDTransferLogs.setVisibility(View.GONE);
            llELDEmailAgent.setVisibility(View.GONE);
            llELDCopyToUSB.setVisibility(View.GONE);
        }

        if (Utils.isCanada(activeDriver.getRuleSet())) {
            llELDCopyToUSB.setVisibility(View.GONE);
            llELDTransferLogs.setVisibility(View.GONE);
        } else {
            llELDEmailAgent.setVisibility(View.GONE);
        }

    }

    /**
     * Gates leaving the screen: back, the home arrow and the return button all come here, and the
     * activity only finishes after the typed text equals the driver's HOS password exactly
     * (case-sensitive, no trimming).
     */
    private void PasswordRequestDialog() {

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_vs_password, null, false);

            TextInputLayout tilPassword = dialogView.findViewById(R.id.tilPassword);
            MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
            MaterialButton mbSave = dialogView.findViewById(R.id.mbSave);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            // Not cancelable, so only Cancel or a correct password closes it; touching outside or
            // pressing back does nothing.
            dialogBuilder.setView(dialogView).setCancelable(false);
            alertDialog = dialogBuilder.create();

            mbCancel.setOnClickListener(view -> alertDialog.dismiss());

            mbSave.setOnClickListener(view -> {

                String password = tilPassword.getEditText().getText().toString();

                if (password.equals(activeDriver.getHosPassword())) {

                    alertDialog.dismiss();
                    Intent in = getIntent();
                    // When the screen was opened with the "Launcher_Widget" extra set to true, the
                    // login screen is started before finishing, so the user lands there instead of
                    // on whatever was beneath.
                    if (in != null && in.getExtras() != null && in.getExtras().getBoolean("Launcher_Widget")) {
                        startActivity(new Intent(this, LoginActivity.class));
                    }

                    finish();
                    ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
                } else
                    Toast.makeText(VsRoadInspectionActivity.this, getString(R.string.wrong_password), Toast.LENGTH_LONG).show();

            });

            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

            alertDialog.show();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".PasswordRequestDialog: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

    /**
     * Builds the export request and starts the file creator task; the result arrives in
     * onResponse(ELDDataFileResponse). The comment is cleaned here only for the request, while the
     * fileComment field keeps the trimmed text the dialog stored.
     */
    private void SendDataFile(int option, String comment, String email) {
        Utils.hideKeyboard(this);

        comment = Utils.cleanString(comment);

        // The progress dialog is shown before the task starts and is dismissed by either
        // onResponse or onPause.
        ShowLoadingDialog(getString(R.string.generating_file));

        eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
        eldDataFileCreatorTaskController.setListener(this);

        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();


        // The unidentified-driver record for the current client, driver and vehicle is added to
        // the request alongside the active driver.
        Driver unIdentifiedDriverTmp = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);

        // The period sent is the range computed in LoadingUI. The email is an empty string for
        // local export, null for USB and web-service transfer, and the typed address for the email
        // options.
        ELDDataFile eldDataFile = new ELDDataFile(option, hosClient, activeDriver, unIdentifiedDriverTmp,
                comment, startDateExport.getTime(), endDateExport.getTime(), chart, chart, 0, false, email, false);

        eldDataFileCreatorTaskController.execute(eldDataFile);

    }

    /**
     * Used when a Canadian rule set has neither a connected device nor engine synchronization
     * compliance. The export only starts if the user presses the export button; Cancel drops the
     * request.
     */
    private void ShowExportWithOutEcmMConfirmation(int option, String comment, String email) {

        try {

            // Closes the comment dialog first so the two dialogs are not stacked. The send handler
            // also dismisses it afterwards, which does nothing once it is already closed.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.confirm_export_without_ecm))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        //Cancelamos el evento.
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.text_button_export), (dialog, which) -> {
                        dialog.dismiss();
                        SendDataFile(option, comment, email);
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowExportWithOutEcmMConfirmation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites loadingDialog. Only the latest
     * one can be dismissed through the field, which is why the web-service chain shows its second
     * progress dialog only after the first was dismissed.
     */
    private void ShowLoadingDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_loading, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        MaterialTextView mtvMessage = dialogView.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        loadingDialog = builder.create();

        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());

        loadingDialog.show();

    }

    /**
     * Applies the saved language to the activity context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate, makes resources and getString use the
        // saved language for this screen.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the password dialog decides.
        PasswordRequestDialog();
    }

    /**
     * Inherited methods of the Activity class.
     * The methods are executed automatically when the activity changes status.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vs_road_inspection);

        ActionBar actionBar = getSupportActionBar();
        // Throws a NullPointerException if the theme gives this activity no action bar, since the
        // up arrow is required to reach onOptionsItemSelected.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.road_inspection);

        // Without an active driver there is nothing to show, so the login screen is started as a
        // new cleared task and this activity finishes before LoadingUI, which reads the driver
        // everywhere.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intentLogin = new Intent(this, LoginActivity.class);
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogin);
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
            return;
        }

        // LoadingUI must come first, because LoadingEvent attaches listeners to the buttons it
        // finds.
        LoadingUI();
        LoadingEvent();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through the same password check as back; other menu items fall through
        // to the default handling.
        if (id == android.R.id.home) {
            PasswordRequestDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the foreground cancels any running file creation or FMCSA transfer and drops the
     * controllers, so a later export starts with new ones. The progress dialog is dismissed so it
     * does not stay stuck when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fmcsaFileSenderTaskController != null) {
            fmcsaFileSenderTaskController.cancel();
            fmcsaFileSenderTaskController = null;
        }
        if (eldDataFileCreatorTaskController != null) {
            eldDataFileCreatorTaskController.cancel();
            eldDataFileCreatorTaskController = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the file creator's result. The response code is either the action code that was
     * requested or a negative error code. File results open a viewer and return without a dialog,
     * the web-service code chains to the FMCSA sender, and the remaining handled codes fall
     * through to show an OK dialog.
     */
    @Override
    public void onResponse(ELDDataFileResponse response) {

        try {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // A null response only dismisses the progress dialog; nothing else is shown.
            if (response != null) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                dialog.setCancelable(false);
                dialog.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    dialog1.dismiss();
                });

                // Unlisted codes hit default and return silently, so a new code that should
                // produce a message needs its own case here.
                switch (response.getResponse()) {
                    // Local and USB exports both open the first generated file as CSV in an
                    // external viewer. No history is kept, so the viewer does not remain in the
                    // back stack.
                    case ELD_DATA_FILE_EXPORT_LOCAL:
                    case ELD_DATA_FILE_EXPORT_USB:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            uri = Uri.fromFile(response.getFilesRequestList().get(0));
                        else {
                            // FileProvider resolves this authority against the provider the app
                            // declares; a mismatch makes getUriForFile throw, which the catch
                            // below logs.
                            uri = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", response.getFilesRequestList().get(0));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setDataAndType(uri, "text/csv");
                        // If no app can handle the type, startActivity throws
                        // ActivityNotFoundException, and the catch block only logs it, so the user
                        // sees no message.
                        startActivity(intent);
                        return;

                    case PRINT_DISPLAY_LOGS:
                        Intent intentPdf = new Intent();
                        intentPdf.setAction(Intent.ACTION_VIEW);
                        intentPdf.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uriPdf;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            uriPdf = Uri.fromFile(response.getFilesRequestList().get(0));
                        else {
                            uriPdf = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", response.getFilesRequestList().get(0));
                            intentPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intentPdf.setDataAndType(uriPdf, "application/pdf");
                        startActivity(intentPdf);
                        return;

                    case ELD_DATA_FILE_EXPORT_EMAIL:
                    case PRINT_DISPLAY_LOGS_EMAIL:
                        dialog.setMessage(getString(R.string.email_sent));
                        dialog.setTitle(getString(R.string.alert));
                        break;

                    // Each message from the response gets its own line with an arrow prefix.
                    // Example: messages "A" and "B" give "\n  --> A\n  --> B", and an empty list
                    // gives an empty message.
                    case ELD_DATA_FILE_EXPORT_EMAIL_AGENT:
                    case PRINT_DISPLAY_EMAIL_AGENT:
                        String messages = "";

                        for (String message : response.getMessageList()) {
                            messages += "\n  --> " + message;
                        }

                        dialog.setTitle(getString(R.string.alert));
                        dialog.setMessage(messages);
                        break;

                    // A web-service transfer is two steps: the file generated here is sent to
                    // FMCSA with the stored comment, and the second result arrives in
                    // onResponse(FMCSAFileSenderResponse). The return skips the dialog so only the
                    // new progress dialog is visible.
                    case ELD_DATA_FILE_EXPORT_WS:
                        ShowLoadingDialog(getString(R.string.sending_eld_data_file_to_fmcsa));

                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(this);

                        FMCSAFileSenderRequest request = new FMCSAFileSenderRequest(response.getFilesRequestList().get(0), fileComment, true);
                        fmcsaFileSenderTaskController.execute(request);
                        return;

                    // Error codes: -1 file generation failed, -2 no FMCSA USB detected, -3 not
                    // enough space on it, -4 the copy failed, -5 the email could not be sent. Each
                    // shows a warning dialog.
                    case -1:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.error_generating_file));
                        break;

                    case -2:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.no_fmcsa_usb_detected));
                        break;

                    case -3:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.fmcsa_usb_not_space));
                        break;
                    case -4:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.error_copying_file));
                        break;

                    case -5:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.error_sending_email));
                        break;
                    default:
                        return;
                }

                // Only reached through a break, so every case that breaks must have set a title
                // and message on the builder.
                alertDialog = dialog.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();

            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

    /**
     * Local CSV export. The comment must be at least four characters after trimming; otherwise the
     * field shows the 4–60 error and the dialog stays open.
     */
    public void showAlertDialogELDExportLocal() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_insert_comments, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogView.findViewById(R.id.mbSend);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSend.setOnClickListener(v -> {

            // Set before validation, so a rejected attempt still leaves this code in
            // actionSelected.
            actionSelected = ELD_DATA_FILE_EXPORT_LOCAL;

            if (tilFileComments.getEditText().getText().toString().trim().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            fileComment = tilFileComments.getEditText().getText().toString().trim();


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, "");
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, "");
                }
            } else {
                SendDataFile(actionSelected, fileComment, "");
            }

            // Dismissed after SendDataFile has already shown the progress dialog, which is a
            // separate dialog, so progress stays visible.
            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Emails the ELD data file. The comment length is checked on the untrimmed text, while the
     * stored comment is trimmed. A blank email after trimming is rejected with a required-field
     * error.
     */
    public void showAlertDialogEmailLogs() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_comments_and_email, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        TextInputLayout tilFileEmail = dialogView.findViewById(R.id.tilFileEmail);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogView.findViewById(R.id.mbSend);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSend.setOnClickListener(v -> {

            actionSelected = ELD_DATA_FILE_EXPORT_EMAIL;

            if (tilFileComments.getEditText().getText().toString().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            if (tilFileEmail.getEditText().getText().toString().trim().isEmpty()) {
                tilFileEmail.setError(getString(R.string.field_required));
                return;
            }

            fileComment = tilFileComments.getEditText().getText().toString().trim();
            String email = tilFileEmail.getEditText().getText().toString().trim();


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, email);
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, email);
                }
            } else {
                SendDataFile(actionSelected, fileComment, email);
            }

            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Same flow as emailing logs but with the agent action code. The layout is shown only when the
     * email-to-agent row is visible, which LoadingUI limits to Canadian rule sets with Canadian
     * use allowed.
     */
    public void showAlertDialogSendToAgent() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_comments_and_email, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        TextInputLayout tilFileEmail = dialogView.findViewById(R.id.tilFileEmail);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogView.findViewById(R.id.mbSend);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSend.setOnClickListener(v -> {

            actionSelected = ELD_DATA_FILE_EXPORT_EMAIL_AGENT;

            if (tilFileComments.getEditText().getText().toString().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            if (tilFileEmail.getEditText().getText().toString().trim().isEmpty()) {
                tilFileEmail.setError(getString(R.string.field_required));
                return;
            }

            fileComment = tilFileComments.getEditText().getText().toString().trim();
            String email = tilFileEmail.getEditText().getText().toString().trim();


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, email);
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, email);
                }
            } else {
                SendDataFile(actionSelected, fileComment, email);
            }

            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Copies the data file to USB. The email argument is null, and the USB outcome comes back as
     * code 2 or as the -2, -3 or -4 errors in onResponse.
     */
    public void showAlertDialogSendToUSB() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_insert_comments, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogView.findViewById(R.id.mbSend);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSend.setOnClickListener(v -> {

            actionSelected = ELD_DATA_FILE_EXPORT_USB;

            if (tilFileComments.getEditText().getText().toString().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            fileComment = tilFileComments.getEditText().getText().toString().trim();


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, null);
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, null);
                }
            } else {
                SendDataFile(actionSelected, fileComment, null);
            }

            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Offers three output choices for the log review (save as PDF, email it, or email it to an
     * agent). Each choice sets actionSelected and toggles which rows are selected, and Save
     * validates and exports using the current choice.
     */
    public void showAlertDialogStartReviews() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_start_reviews_options, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        LinearLayoutCompat llSavePdf = dialogView.findViewById(R.id.llSavePdf);
        LinearLayoutCompat llEmailShare = dialogView.findViewById(R.id.llEmailShare);
        LinearLayoutCompat llEmailAgentPD = dialogView.findViewById(R.id.llEmailAgentPD);

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        TextInputLayout tilEmail = dialogView.findViewById(R.id.tilEmail);

        // Together with the next check, the agent row stays visible only for a Canadian rule set
        // with Canadian use allowed.
        if ((!Utils.isAllowToUseCanada() && Utils.isCanada(this.activeDriver.getRuleSet()))) {
            llEmailAgentPD.setVisibility(View.GONE);
        }

        if (!Utils.isCanada(activeDriver.getRuleSet())) {
            llEmailAgentPD.setVisibility(View.GONE);
        }

        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSave = dialogView.findViewById(R.id.mbSave);

        // Choosing save-as-PDF hides the email field and enables Save. The PDF result returns with
        // code 4, which opens a PDF viewer.
        View.OnClickListener savePdfListener = view -> {

            actionSelected = PRINT_DISPLAY_LOGS;

            // Clearing both errors on every switch keeps a stale error from the previous choice
            // from showing.
            tilFileComments.setError(null);
            tilEmail.setError(null);

            llEmailShare.setSelected(false);
            llEmailAgentPD.setSelected(false);

            llSavePdf.setSelected(true);
            tilEmail.setVisibility(View.GONE);

            mbSave.setEnabled(true);
            mbSave.setTextColor(ContextCompat.getColor(VsRoadInspectionActivity.this, R.color.saveTextColor));

        };

        llSavePdf.setOnClickListener(savePdfListener);

        // Choosing the agent option shows the email field; the result returns with code 8 and is
        // shown as a message list.
        llEmailAgentPD.setOnClickListener(view -> {

            actionSelected = PRINT_DISPLAY_EMAIL_AGENT;

            tilFileComments.setError(null);
            tilEmail.setError(null);

            llSavePdf.setSelected(false);
            llEmailShare.setSelected(false);

            llEmailAgentPD.setSelected(true);
            tilEmail.setVisibility(View.VISIBLE);

            mbSave.setEnabled(true);
            mbSave.setTextColor(ContextCompat.getColor(VsRoadInspectionActivity.this, R.color.saveTextColor));

        });

        // Choosing email sharing shows the email field; the result returns with code 6 and shows
        // the email-sent dialog.
        View.OnClickListener emailShareListener = view -> {

            actionSelected = PRINT_DISPLAY_LOGS_EMAIL;

            tilFileComments.setError(null);
            tilEmail.setError(null);

            llSavePdf.setSelected(false);
            llEmailAgentPD.setSelected(false);

            llEmailShare.setSelected(true);
            tilEmail.setVisibility(View.VISIBLE);

            mbSave.setEnabled(true);
            mbSave.setTextColor(ContextCompat.getColor(VsRoadInspectionActivity.this, R.color.saveTextColor));

        };

        llEmailShare.setOnClickListener(emailShareListener);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSave.setOnClickListener(v -> {

            if (tilFileComments.getEditText().getText().toString().trim().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            // The email is required only when one of the two email rows is selected, which is read
            // back from the rows' selected state.
            if (llEmailAgentPD.isSelected() || llEmailShare.isSelected()) {
                if (tilEmail.getEditText().getText().toString().trim().isEmpty()) {
                    tilEmail.setError(getString(R.string.field_required));
                    return;
                }
            }

            Utils.hideKeyboard(this);

            fileComment = tilFileComments.getEditText().getText().toString().trim();

            // Save-as-PDF sends an empty string as the email.
            String email = llEmailAgentPD.isSelected() || llEmailShare.isSelected() ? tilEmail.getEditText().getText().toString().trim() : "";


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, email);
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, email);
                }
            } else {
                SendDataFile(actionSelected, fileComment, email);
            }

            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Sends the data file to FMCSA by web service. The first step only generates the file; the
     * upload starts in onResponse under code 3, using fileComment as stored here.
     */
    public void showAlertDialogTransferLogs() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_vs_insert_comments, null);
        builder.setView(dialogView).setCancelable(false);
        alertDialog = builder.create();

        TextInputLayout tilFileComments = dialogView.findViewById(R.id.tilFileComments);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogView.findViewById(R.id.mbSend);

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        mbSend.setOnClickListener(v -> {

            actionSelected = ELD_DATA_FILE_EXPORT_WS;

            if (tilFileComments.getEditText().getText().toString().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
                return;
            }

            fileComment = tilFileComments.getEditText().getText().toString().trim();


            //Without an ECM connection or engine synchronization compliance, ask for confirmation first.
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                if (ConnectionManager.getInstance().isDeviceConnected() || Utils.isEngineSynchronizationCompliance()) {
                    SendDataFile(actionSelected, fileComment, null);
                } else {
                    ShowExportWithOutEcmMConfirmation(actionSelected, fileComment, null);
                }
            } else {
                SendDataFile(actionSelected, fileComment, null);
            }

            alertDialog.dismiss();

        });

        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

        alertDialog.show();

    }

    /**
     * Handles the FMCSA upload result. On success it records the response for the driver and shows
     * the submission id, status and any validation errors. Code -5 and code -1 show warnings.
     */
    @Override
    public void onResponse(FMCSAFileSenderResponse response) {

        try {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // As with the file creator, a null response only dismisses the progress dialog.
            if (response != null) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                dialog.setCancelable(false);
                dialog.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    dialog1.dismiss();
                });

                switch (response.getResponse()) {
                    case ELD_DATA_FILE_EXPORT_WS:

                        // With a success code but no FMCSA response, and for unlisted codes, the
                        // dialog is still shown with only its OK button.
                        if (response.getFmcsaResponse() != null) {

                            // The response is recorded against the driver's HOS id before it is
                            // displayed, so it is kept even if showing the dialog fails.
                            FMCSAResponseBL.AddFMCSAResponseToTransfer(response.getFmcsaResponse(), activeDriver.getHosDriverId());

                            String status = response.getFmcsaResponse().getStatus();
                            String submissionId = response.getFmcsaResponse().getSubmissionId();
                            String detail = "";

                            // Each error detail is rendered from HTML and placed on a new line.
                            // Example: two errors with details "a" and "b" give "\na\nb".
                            for (ValidationError error : response.getFmcsaResponse().getErrors())
                                detail += "\n" + HtmlCompat.fromHtml(error.getDetail(), HtmlCompat.FROM_HTML_MODE_LEGACY);

                            dialog.setTitle(getString(R.string.eld_data_file_response_title));
                            // Null parts become a bare newline so the format string keeps its
                            // layout. Example: submission id "X" with a null status passes "X\n",
                            // "\n", then the detail text.
                            dialog.setMessage(getString(R.string.eld_data_file_response, submissionId != null ? submissionId + "\n" : "\n", status != null ? HtmlCompat.fromHtml(status, HtmlCompat.FROM_HTML_MODE_LEGACY) + "\n" : "\n", detail));

                        }
                        break;

                    case -5:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.error_sending_eld_data_file_to_fmcsa));
                        break;

                    case -1:
                        dialog.setTitle(getString(R.string.warning));
                        dialog.setMessage(getString(R.string.error_generating_file));
                        break;
                    default:
                        break;
                }

                // Reached for every code, including default.
                alertDialog = dialog.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

}
