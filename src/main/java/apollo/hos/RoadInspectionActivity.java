/*
 * Drives the road-inspection screen, where a driver shows, saves or sends their hours-of-service
 * records. onCreate loads the active driver, then LoadingUI builds the date range, the device
 * certification panel and the option buttons, and LoadingEvent wires the two mode buttons. Option
 * clicks set shared check flags and typeExportSelected. Generate reads them in SendDataFile, which
 * validates the input and starts an ELDDataFileCreatorTaskController. Its onResponse opens,
 * reports or forwards the result, and the FMCSA destinations go on to an
 * FMCSAFileSenderTaskController whose own onResponse stores and shows the submission outcome.
 * onPause cancels both tasks, and the back key is replaced by a password prompt.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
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

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements both task delegate interfaces so the activity can pass itself as listener to the two
 * task controllers it creates, receiving each result through the matching onResponse overload.
 */
public class RoadInspectionActivity extends MyActivity implements IDelegateELDDataFileCreatorTaskControl, IDelegateFMCSAFileSenderTaskControl
{
    private static final String TAG = "RoadInspectionActivity";

    /**
     * Read from MySingleton in onCreate, which finishes the activity before any UI is built when
     * it is null. Its rule set picks the Canadian or non-Canadian branch almost everywhere, its
     * time zone fixes the export range, and its HOS password gates leaving the screen.
     */
    private Driver activeDriver;

    /**
     * The subject spinner, email, comment and body fields live inside viewComment and are shown or
     * hidden by the option handlers, so their visibility at any moment depends on the last option
     * tapped.
     */
    Spinner spinnerSubject;
    EditText tvEmail, tvFileComment, tvBody;
    TextView tvTitle, tvBodyLabel, tvSubjectLabel, tvEmailLabel, tvFileCommentLabel, tvLabelName, tvLabelIdentifier, tvLabelRegistrationId, tvLabelAuthentication, tvTitleFooter1, tvTitleFooter2;
    /**
     * Fields ending in PD point into the print/display panel. The others point into the export
     * panel, even where both panels reuse the same view ids.
     */
    TextView tvDeviceName, tvIdentifier, tvRegistrationId, tvAuthenticationValue, tvExportLocal, tvExportUSB, tvExportWS, tvExportFMCSA, tvExportEmailAgent, tvExportEmail, tvExportEmailPD, tvEmailAgentPD, tvExportLocalPD;
    /**
     * Export-panel option buttons, each paired with a check flag below that records which one the
     * driver picked.
     */
    ImageView btnExportUSB, btnExportWS, btnExportFMCSAEmail, btnExportLocal, btnExportEmail, btnExportEmailAgent;
    ImageView btnEmailAgentPD, btnExportEmailPD, btnExportLocalPD;
    /**
     * Subject line already filled with the registration id and model identifier. It is passed to
     * the FMCSA sender in onResponse, so it must be current when the file response arrives.
     */
    String selectedSubject;

    /**
     * Certification-panel rows whose visibility LoadingUI sets from the rule set, the build flavor
     * and the connected Bluetooth device.
     */
    ImageView ivRegistrationMarket;
    LinearLayout llDeviceName, llModelIdentifier, llRegistrationId,  llEldAuthentication, llExportEmail, llExportLocal;

    /**
     * Chart view handed to ELDDataFile in both chart slots; the task controller receives it with
     * each generated file.
     */
    private LineChart chart;
    /**
     * Card holding both option panels. It starts hidden and becomes visible once a mode button is
     * pressed.
     */
    CardView cvDataTransfer;
    Button btnGenerate;
    private Button btnPrintDisplay, btnExportData;
    private View viewCertification;
    View viewComment, viewTypeFileExport, viewTypeFilePrintDisplay;
    /**
     * Computed once in LoadingUI, so every export made while the screen stays open covers the same
     * day range, even if it is left open past midnight.
     */
    private GregorianCalendar endDateExport, startDateExport;

    /**
     * These codes serve as the destination in ELDDataFile and as the response codes matched in
     * both onResponse switches. Because they are final ints with constant initializers, they count
     * as constants, which is what lets them appear as case labels. They must stay distinct from
     * each other and from the negative error codes -1 to -6.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private final int ELD_DATA_FILE_EXPORT_USB = 2;
    private final int ELD_DATA_FILE_EXPORT_WS = 3;
    private final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private final int PRINT_DISPLAY_LOGS = 4;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private final int PRINT_DISPLAY_EMAIL_AGENT = 8;
    private final int ELD_DATA_FILE_EXPORT_FMCSA = 9;

    /**
     * Kept as fields only so onPause can cancel a running send. A new controller replaces the old
     * one on each request.
     */
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;
    /**
     * Replaced on every Generate press and cleared in onPause, which cancels a file still being
     * built.
     */
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;

    /**
     * Holds the cleaned comment from the last SendDataFile call. onResponse reuses it when
     * forwarding a file to FMCSA, so the sender gets the same text that went into the file.
     */
    private String fileComment = "";
    /**
     * Selection flags. The option handlers clear all of them and then set one, and SendDataFile
     * reads them in a fixed priority order: USB, WS, FMCSA email, email, email agent.
     * btnExportLocalCheck is never read there; local is simply the default when no other flag is
     * set.
     */
    boolean btnExportLocalCheck, btnExportUSBCheck, btnExportWSCheck, btnExportFMCSAEmailCheck, btnExportEmailCheck, btnExportEmailAgentCheck;
    /**
     * Only -1, 1 (ELD_DATA_FILE_EXPORT_LOCAL) and 4 (PRINT_DISPLAY_LOGS) are ever assigned.
     * SendDataFile tests only for 1, so both -1 and 4 take its print/display branch.
     */
    int typeExportSelected = -1;

    /**
     * Modal, non-cancellable prompt that replaces the back key. Only a typed text equal to the
     * driver's stored HOS password, compared exactly and case-sensitively, ends the activity. A
     * mismatch only shows a toast and leaves the activity open.
     */
    private void CreateAskPasswordDialog()
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewPassword = inflater.inflate(R.layout.custom_ask_password, null, false);
            TextView tvPassword = viewPassword.findViewById(R.id.tvPassword);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(viewPassword)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // tvPassword is captured by the listener and read at click time, so
                            // whatever is typed when OK is pressed is compared.
                            String password = tvPassword.getText().toString();
                            // Leaving inspection mode needs the driver's HOS password
                            if (!password.equals(activeDriver.getHosPassword())) {
                                Toast.makeText(RoadInspectionActivity.this, getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            } else {
                                dialog.dismiss();
                                // When the screen was opened with the boolean extra
                                // Launcher_Widget set, LoginActivity is started before finishing,
                                // so the driver lands on login instead of whatever lies below in
                                // the back stack. Without the extra, finish simply returns to the
                                // previous activity.
                                Intent intent = getIntent();
                                if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Launcher_Widget")) {
                                    Intent i = new Intent(RoadInspectionActivity.this, LoginActivity.class);
                                    startActivity(i);
                                }
                                RoadInspectionActivity.this.finish();
                            }
                        }
                    });
            // The dialog is created before show so its window exists and WindowInsetsHelper can
            // adjust it before it appears.
            Dialog dialog = builder.create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        }
        catch(Exception ex)
        {
            // Failures are reported to Crashlytics and the app log and then swallowed, so the back
            // key does nothing visible if building the dialog throws. The other methods here
            // follow the same pattern.
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.CreateAskPasswordDialog: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"CreateAskPasswordDialog",ex);
        }
    }

    /**
     * Wires the two mode buttons. It must run after LoadingUI, which assigns every view and panel
     * these handlers touch; onCreate calls them in that order.
     */
    private void LoadingEvent()
    {
        try
        {
            btnPrintDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flags, comment text and icons are reset first, so a choice made in the other
                    // mode cannot carry into this one.
                    clearAllChecks();
                    clearAllImages();

                    cvDataTransfer.setVisibility(View.VISIBLE);
                    viewTypeFilePrintDisplay.setVisibility(View.VISIBLE);
                    // Non-Canadian rule sets get the newer icons with captions shown; Canadian
                    // ones get the older icons with captions hidden. The fields toggle the export
                    // panel's captions, and the explicit lookups toggle the print panel's own
                    // views that share those ids.
                    if (!Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportLocalPD.setImageResource(R.drawable.pdf_new);
                        btnExportEmailPD.setImageResource(R.drawable.export_to_email);
                        tvExportLocal.setVisibility(View.VISIBLE);
                        tvExportEmail.setVisibility(View.VISIBLE);

                        viewTypeFilePrintDisplay.findViewById(R.id.tvExportLocal).setVisibility(View.VISIBLE);
                        viewTypeFilePrintDisplay.findViewById(R.id.tvExportEmail).setVisibility(View.VISIBLE);
                    } else {
                        btnExportLocalPD.setImageResource(R.drawable.pdf);
                        btnExportEmailPD.setImageResource(R.drawable.email_shared);
                        tvExportLocal.setVisibility(View.GONE);
                        tvExportEmail.setVisibility(View.GONE);
                        viewTypeFilePrintDisplay.findViewById(R.id.tvExportLocal).setVisibility(View.GONE);
                        viewTypeFilePrintDisplay.findViewById(R.id.tvExportEmail).setVisibility(View.GONE);
                    }
                    viewTypeFilePrintDisplay.findViewById(R.id.tvEmailAgentPD);

                    viewTypeFileExport.setVisibility(View.GONE);

                    // Marks print/display mode, so SendDataFile resolves a PRINT_DISPLAY
                    // destination from the email flags.
                    typeExportSelected = PRINT_DISPLAY_LOGS;
                }
            });

            btnExportData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clearAllChecks();
                    clearAllImages();

                    // Device and email rows appear only for Canadian rule sets. Other rule sets
                    // are left with whichever of USB, web service and FMCSA email LoadingUI kept
                    // visible.
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        llExportEmail.setVisibility(View.VISIBLE);
                        llExportLocal.setVisibility(View.VISIBLE);
                        btnExportLocal.setImageResource(R.drawable.device);
                    } else {
                        llExportEmail.setVisibility(View.GONE);
                        llExportLocal.setVisibility(View.GONE);
                    }

                    cvDataTransfer.setVisibility(View.VISIBLE);
                    viewTypeFilePrintDisplay.setVisibility(View.GONE);
                    viewTypeFileExport.setVisibility(View.VISIBLE);

                    // Every export-panel option also sets 1 here or in its handler, so in this
                    // mode the destination comes from the check flags alone.
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.LoadingEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "LoadingEvent", ex);
        }
    }

    /**
     * Builds the whole screen once per onCreate. It computes the export range, fills the
     * certification panel, prepares the subject spinner, wires the nine option buttons and
     * Generate, and sets captions by jurisdiction. It dereferences activeDriver and the
     * ELDInformation freely, and any exception stops the remaining setup.
     */
    private void LoadingUI()
    {
        try
        {
            chart = findViewById(R.id.chart);
            btnPrintDisplay = findViewById(R.id.btnPrintDisplay);
            btnExportData = findViewById(R.id.btnExportData);

            // The driver's own time zone sets the day boundaries; Java maps an unknown zone id to
            // GMT.
            TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());

            // The end is today at 23:59:59 in that zone, so records from later today are still
            // included.
            endDateExport = new GregorianCalendar(timeZone);
            endDateExport.set(Calendar.HOUR_OF_DAY, 23);
            endDateExport.set(Calendar.MINUTE, 59);
            endDateExport.set(Calendar.SECOND, 59);

            // Rule sets 5 and 6 cover 14 days, the others 7
            int daysBack = (activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6) ? 14 : 7;
            // The start copies the end instant, moves back daysBack days and snaps to midnight. If
            // the end is day 20, a 7-day rule set starts on day 13 at 00:00:00, so the range spans
            // 8 calendar days including today; a 14-day rule set starts on day 6.
            startDateExport = new GregorianCalendar(timeZone);
            startDateExport.setTime(endDateExport.getTime());
            startDateExport.add(Calendar.DATE, -daysBack);
            startDateExport.set(Calendar.HOUR_OF_DAY, 0);
            startDateExport.set(Calendar.MINUTE, 0);
            startDateExport.set(Calendar.SECOND, 0);

            viewCertification = findViewById(R.id.viewCertification);

            tvTitle = viewCertification.findViewById(R.id.tvTitle);
            tvLabelName = viewCertification.findViewById(R.id.tvLabelName);
            tvLabelIdentifier = viewCertification.findViewById(R.id.tvLabelIdentifier);
            tvLabelRegistrationId = viewCertification.findViewById(R.id.tvLabelRegistrationId);
            tvLabelAuthentication = viewCertification.findViewById(R.id.tvLabelAuthentication);

            tvTitleFooter1 = viewCertification.findViewById(R.id.tvTitleFooter1);
            tvTitleFooter2 = viewCertification.findViewById(R.id.tvTitleFooter2);

            tvDeviceName = viewCertification.findViewById(R.id.tvDeviceName);
            tvIdentifier = viewCertification.findViewById(R.id.tvIdentifier);
            tvRegistrationId = viewCertification.findViewById(R.id.tvRegistrationId);
            tvAuthenticationValue = viewCertification.findViewById(R.id.tvAuthenticationValue);

            llDeviceName = viewCertification.findViewById(R.id.llDeviceName);
            llModelIdentifier = viewCertification.findViewById(R.id.llModelIdentifier);
            llRegistrationId = viewCertification.findViewById(R.id.llRegistrationId);
            llEldAuthentication = viewCertification.findViewById(R.id.llEldAuthentication);
            llEldAuthentication = viewCertification.findViewById(R.id.llEldAuthentication);
            ivRegistrationMarket = viewCertification.findViewById(R.id.ivRegistrationMarket);

            // Three checks run in sequence. This first one sets the baseline, and the two after it
            // can only hide rows, so a later check overrides an earlier one.
            if (Utils.isAllowToUseCanada() || !Utils.isCanada(activeDriver.getRuleSet())) {
                llDeviceName.setVisibility(View.VISIBLE);
                llModelIdentifier.setVisibility(View.VISIBLE);
                llRegistrationId.setVisibility(View.VISIBLE);
                llEldAuthentication.setVisibility(View.VISIBLE);
                ivRegistrationMarket.setVisibility(View.VISIBLE);
            } else {
                llDeviceName.setVisibility(View.GONE);
                llModelIdentifier.setVisibility(View.GONE);
                llRegistrationId.setVisibility(View.GONE);
                llEldAuthentication.setVisibility(View.GONE);
                ivRegistrationMarket.setVisibility(View.GONE);
            }
            // With the Isotrack config and a Canadian rule set, the rows are hidden when a paired
            // Bluetooth device exists but is not a GEOMETRIS type. With no device returned, the
            // baseline stays.
            if (Utils.isIsotrackConfig() && Utils.isCanada(activeDriver.getRuleSet())) {
                BluetoothConnectionManager.getInstance();
                BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getDevice();
                if (bluetoothDevice != null) {
                    ConnectionManager connectionManager = ConnectionManager.getInstance();
                    if (connectionManager.getDeviceType(bluetoothDevice.getName()) != Core.BTDeviceType.GEOMETRIS) {
                        llDeviceName.setVisibility(View.GONE);
                        llModelIdentifier.setVisibility(View.GONE);
                        llRegistrationId.setVisibility(View.GONE);
                        llEldAuthentication.setVisibility(View.GONE);
                        ivRegistrationMarket.setVisibility(View.GONE);
                    }
                }
            }
            // A Canadian rule set on a flavor not certified for Canada hides the rows regardless
            // of the checks above.
            if (Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorCertifiedInCanada()) {
                llDeviceName.setVisibility(View.GONE);
                llModelIdentifier.setVisibility(View.GONE);
                llRegistrationId.setVisibility(View.GONE);
                llEldAuthentication.setVisibility(View.GONE);
                ivRegistrationMarket.setVisibility(View.GONE);
            }

            // Fetched once and used both for the panel text and for formatting the subject
            // templates below.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);

            // Canadian rule sets label the panel with provider, identifier, certification and
            // authentication value. Other rule sets show device name, model identifier and
            // registration id, hide the authentication row, and also hide the registration marker
            // even if it was made visible above.
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                tvTitle.setText(getString(R.string.text_canada_information));
                tvLabelName.setText(getString(R.string.text_eld_provider));
                tvLabelIdentifier.setText(getString(R.string.text_eld_identifier));
                tvLabelRegistrationId.setText(getString(R.string.text_eld_certification));
                tvLabelAuthentication.setText(getString(R.string.text_authentication_value));

                tvTitleFooter1.setText(getString(R.string.text_registered_with_canada));
                tvTitleFooter2.setText(getString(R.string.text_technical_standard));

                tvLabelAuthentication.setVisibility(View.VISIBLE);
                tvAuthenticationValue.setVisibility(View.VISIBLE);

                tvDeviceName.setText(eldInformation.getEldProvider());
                tvIdentifier.setText(eldInformation.getEldIdentifier());
                tvRegistrationId.setText(eldInformation.getEldCertification());
                tvAuthenticationValue.setText(eldInformation.getEldAuthentication());
            } else {
                tvTitle.setText(getString(R.string.text_fmcsa_information));
                tvLabelName.setText(getString(R.string.text_device_name));
                tvLabelIdentifier.setText(getString(R.string.text_model_identifier));
                tvLabelRegistrationId.setText(getString(R.string.text_registration_id));

                tvTitleFooter1.setText(getString(R.string.text_registered_with_fmcsa));
                tvTitleFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));

                tvLabelAuthentication.setVisibility(View.GONE);
                tvAuthenticationValue.setVisibility(View.GONE);

                tvDeviceName.setText(eldInformation.getDeviceName());
                tvIdentifier.setText(eldInformation.getModelIdentifier());
                tvRegistrationId.setText(eldInformation.getRegistrationId());

                ivRegistrationMarket.setVisibility(View.GONE);
            }

            // The transfer card starts hidden; only the two mode buttons reveal it.
            cvDataTransfer = findViewById(R.id.cvDataTransfer);
            cvDataTransfer.setVisibility(View.GONE);
            viewTypeFileExport = findViewById(R.id.viewTypeFileExport);
            viewTypeFilePrintDisplay = findViewById(R.id.viewTypeFilePrintDisplay);
            viewComment = findViewById(R.id.viewComment);

            // Both panels reuse ids such as tvExportLocal and tvExportEmail, so each lookup is
            // scoped to its own panel to reach the intended copy.
            tvExportLocal = viewTypeFileExport.findViewById(R.id.tvExportLocal);
            tvExportUSB = viewTypeFileExport.findViewById(R.id.tvExportUSB);
            tvExportWS = viewTypeFileExport.findViewById(R.id.tvExportWS);
            tvExportFMCSA = viewTypeFileExport.findViewById(R.id.tvExportFMCSA);
            tvExportEmailAgent = viewTypeFileExport.findViewById(R.id.tvExportEmailAgent);
            tvExportEmail = viewTypeFileExport.findViewById(R.id.tvExportEmail);
            llExportEmail = viewTypeFileExport.findViewById(R.id.llExportEmail);
            llExportLocal = viewTypeFileExport.findViewById(R.id.llExportLocal);

            tvExportLocalPD = viewTypeFilePrintDisplay.findViewById(R.id.tvExportLocal);
            tvEmailAgentPD = viewTypeFilePrintDisplay.findViewById(R.id.tvEmailAgentPD);
            tvExportEmailPD = viewTypeFilePrintDisplay.findViewById(R.id.tvExportEmail);

            tvFileComment = viewComment.findViewById(R.id.tvFileComment);
            tvEmail = viewComment.findViewById(R.id.tvEmail);
            spinnerSubject = viewComment.findViewById(R.id.spinnerSubject);
            // Subject entries are format templates filled with the registration id first and the
            // model identifier second; a template "%s / %s" with id R and identifier M gives "R /
            // M".
            final String eldRegistrationID = eldInformation.getRegistrationId();
            final String eldIdentifier = eldInformation.getModelIdentifier();
            selectedSubject = String.format(spinnerSubject.getItemAtPosition(0).toString(), eldRegistrationID, eldIdentifier);
            // Once the adapter below is set, the items are already formatted, so formatting them
            // again is harmless: String.format ignores extra arguments when the text has no
            // specifiers left.
            spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedSubject = String.format(spinnerSubject.getItemAtPosition(position).toString(), eldRegistrationID, eldIdentifier);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedSubject = String.format(spinnerSubject.getItemAtPosition(0).toString(), eldRegistrationID, eldIdentifier);
                }
            });
            // The adapter holds the filled-in subjects, so the driver picks from final text rather
            // than raw templates.
            String[] subjects = getResources().getStringArray(R.array.subject_options);
            List<String> formattedSubjects = new ArrayList<>();

            for (String item : subjects) {
                formattedSubjects.add(String.format(item, eldRegistrationID, eldIdentifier));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, formattedSubjects);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSubject.setAdapter(adapter);

            tvBody = viewComment.findViewById(R.id.tvBody);
            tvEmailLabel = viewComment.findViewById(R.id.tvEmailLabel);
            tvFileCommentLabel = viewComment.findViewById(R.id.tvFileCommentLabel);
            tvSubjectLabel = viewComment.findViewById(R.id.tvSubjectLabel);
            tvBodyLabel = viewComment.findViewById(R.id.tvBodyLabel);

            // Email, subject and body start hidden; only the option handlers that need them reveal
            // them.
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
            spinnerSubject.setVisibility(View.GONE);
            tvSubjectLabel.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
            tvBodyLabel.setVisibility(View.GONE);

            btnGenerate = findViewById(R.id.btnGenerate);
            btnExportLocalPD = viewTypeFilePrintDisplay.findViewById(R.id.btnExportLocal);
            btnExportEmailPD = viewTypeFilePrintDisplay.findViewById(R.id.btnExportEmail);
            btnEmailAgentPD = viewTypeFilePrintDisplay.findViewById(R.id.btnEmailAgentPD);

            btnExportLocal = viewTypeFileExport.findViewById(R.id.btnExportLocal);
            btnExportUSB = viewTypeFileExport.findViewById(R.id.btnExportUSB);
            btnExportWS = viewTypeFileExport.findViewById(R.id.btnExportWS);
            btnExportFMCSAEmail = viewTypeFileExport.findViewById(R.id.btnExportFMCSA);
            btnExportEmail = viewTypeFileExport.findViewById(R.id.btnExportEmail);
            btnExportEmailAgent = viewTypeFileExport.findViewById(R.id.btnExportEmailAgent);

            // Canadian rule sets without both the Canada allowance and a certified flavor lose the
            // email-agent options and the USB, web-service and FMCSA-email rows.
            if (Utils.isCanada(activeDriver.getRuleSet()) && (!Utils.isAllowToUseCanada() || !Utils.isFlavorCertifiedInCanada())) {
                viewTypeFilePrintDisplay.findViewById(R.id.llEmailAgentPD).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportUSB).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportWS).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportFMCSAEmail).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportEmailAgent).setVisibility(View.GONE);
            }

            // Canadian rule sets always drop USB, web service and FMCSA email; other rule sets
            // drop email agent in both panels. So email agent shows only for a Canadian rule set
            // with both flags true, and the three FMCSA-style routes only for other rule sets.
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                viewTypeFileExport.findViewById(R.id.llExportUSB).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportWS).setVisibility(View.GONE);
                viewTypeFileExport.findViewById(R.id.llExportFMCSAEmail).setVisibility(View.GONE);
            } else {
                viewTypeFileExport.findViewById(R.id.llExportEmailAgent).setVisibility(View.GONE);
                viewTypeFilePrintDisplay.findViewById(R.id.llEmailAgentPD).setVisibility(View.GONE);
            }

            // Each of the nine option handlers first calls clearAllSelections, so exactly one flag
            // is set afterwards. Canadian rule sets mark the choice with a checked icon, and
            // others with setButtonSelected's highlight.
            btnExportLocalPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportLocalCheck = true;

                    // Saving the PDF locally shows the comment field; the button reads Save, and
                    // SendDataFile maps this choice to PRINT_DISPLAY_LOGS.
                    tvFileCommentLabel.setVisibility(View.VISIBLE);
                    tvFileComment.setVisibility(View.VISIBLE);
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportLocalPD.setImageResource(R.drawable.pdf_check);
                    } else {
                        setButtonSelected(btnExportLocalPD, true);
                    }

                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.save));
                    typeExportSelected = PRINT_DISPLAY_LOGS;
                }
            });

            // Sets btnExportEmailCheck in print mode, which SendDataFile turns into
            // PRINT_DISPLAY_LOGS_EMAIL and for which it requires an address.
            btnExportEmailPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportEmailCheck = true;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportEmailPD.setImageResource(R.drawable.email_shared_check);
                    } else {
                        btnExportEmailPD.setImageResource(R.drawable.export_to_email);
                        setButtonSelected(btnExportEmailPD, true);
                    }

                    tvFileComment.setVisibility(View.VISIBLE);
                    tvFileCommentLabel.setVisibility(View.VISIBLE);
                    tvEmailLabel.setVisibility(View.VISIBLE);
                    tvEmail.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));

                    typeExportSelected = PRINT_DISPLAY_LOGS;
                }
            });

            // Maps to PRINT_DISPLAY_EMAIL_AGENT. The comment field keeps whatever visibility it
            // had, because clearAllSelections never touches it.
            btnEmailAgentPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportEmailAgentCheck = true;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnEmailAgentPD.setImageResource(R.drawable.email_agent_check);
                    } else {
                        setButtonSelected(btnEmailAgentPD, true);
                    }
                    tvEmailLabel.setVisibility(View.VISIBLE);
                    tvEmail.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));

                    typeExportSelected = PRINT_DISPLAY_LOGS;
                }
            });

            // The local flag is set for the icon state only. No other flag is set, so SendDataFile
            // keeps its default ELD_DATA_FILE_EXPORT_LOCAL.
            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportLocalCheck = true;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportLocal.setImageResource(R.drawable.device_check);
                    } else {
                        setButtonSelected(btnExportLocal, true);
                    }
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.save));
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

            // Resolves to ELD_DATA_FILE_EXPORT_USB, and SendDataFile then insists on a detected
            // USB directory before building the file.
            btnExportUSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportUSBCheck = true;
                    setButtonSelected(btnExportUSB, true);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

            // Ends with only btnExportFMCSAEmailCheck set, so SendDataFile resolves
            // ELD_DATA_FILE_EXPORT_FMCSA. The comment field is hidden and the body takes its place
            // as the comment. The reseller address is written into tvEmail while that field stays
            // hidden, and its text is still sent with the FMCSA request.
            btnExportFMCSAEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportWSCheck = true;
                    setButtonSelected(btnExportFMCSAEmail, true);
                    tvFileCommentLabel.setVisibility(View.GONE);
                    tvFileComment.setVisibility(View.GONE);
                    tvEmail.setText(getResellerEmailFromPortal());
                    spinnerSubject.setVisibility(View.VISIBLE);
                    tvSubjectLabel.setVisibility(View.VISIBLE);
                    tvBody.setVisibility(View.VISIBLE);
                    tvBodyLabel.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));

                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                    btnExportWSCheck = false;
                    btnExportFMCSAEmailCheck = true;
                }
            });

            // Resolves to ELD_DATA_FILE_EXPORT_WS. The comment field ends up visible, empty,
            // enabled and labelled as a file comment, and the email, subject and body fields stay
            // hidden.
            btnExportWS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportWSCheck = true;
                    setButtonSelected(btnExportWS, true);
                    tvFileCommentLabel.setText(getString(R.string.to));
                    tvFileCommentLabel.setVisibility(View.GONE);
                    tvEmailLabel.setText(getString(R.string.from));
                    tvFileComment.setVisibility(View.GONE);
                    tvEmail.setVisibility(View.GONE);
                    spinnerSubject.setVisibility(View.GONE);
                    tvSubjectLabel.setVisibility(View.GONE);
                    tvBody.setVisibility(View.GONE);
                    tvBodyLabel.setVisibility(View.GONE);
                    tvFileCommentLabel.setVisibility(View.VISIBLE);
                    tvFileComment.setVisibility(View.VISIBLE);
                    tvFileCommentLabel.setText(getString(R.string.file_comment));
                    tvFileComment.setHint("Enter file comment");
                    tvFileComment.setText("");
                    tvFileComment.setEnabled(true);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

            // Resolves to ELD_DATA_FILE_EXPORT_EMAIL. The address is required, and the comment
            // comes from tvFileComment.
            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportEmailCheck = true;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportEmail.setImageResource(R.drawable.email_shared_check);
                    } else {
                        setButtonSelected(btnExportEmail, true);
                    }
                    tvEmailLabel.setVisibility(View.VISIBLE);
                    tvEmail.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

            // Resolves to ELD_DATA_FILE_EXPORT_EMAIL_AGENT. The address is required, and the
            // comment comes from tvFileComment.
            btnExportEmailAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections();
                    btnExportEmailAgentCheck = true;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        btnExportEmailAgent.setImageResource(R.drawable.email_agent_check);
                    } else {
                        setButtonSelected(btnExportEmailAgent, true);
                    }
                    tvEmailLabel.setVisibility(View.VISIBLE);
                    tvEmail.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.VISIBLE);
                    btnGenerate.setText(getString(R.string.export));
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });

            // Canadian rule sets ask for confirmation when no device is connected and engine
            // synchronization compliance is off; every other case goes straight to SendDataFile
            // with the current mode.
            btnGenerate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                        ConnectionManager connectionManager = ConnectionManager.getInstance();
                        if (!connectionManager.isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()) {
                            ShowExportWithOutEcmMConfirmation(typeExportSelected);
                        } else {
                            SendDataFile(typeExportSelected);
                        }
                    } else {
                        SendDataFile(typeExportSelected);
                    }
                }
            });

            // Canadian rule sets show icons without captions in both panels; others show every
            // caption.
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                tvExportLocal.setVisibility(View.GONE);
                tvEmailAgentPD.setVisibility(View.GONE);
                tvExportEmail.setVisibility(View.GONE);
                tvExportWS.setVisibility(View.GONE);
                tvExportFMCSA.setVisibility(View.GONE);
                tvExportEmailAgent.setVisibility(View.GONE);
                tvExportEmail.setVisibility(View.GONE);
            } else {
                tvEmailAgentPD.setVisibility(View.VISIBLE);
                tvExportEmail.setVisibility(View.VISIBLE);
                tvExportLocal.setVisibility(View.VISIBLE);
                tvExportWS.setVisibility(View.VISIBLE);
                tvExportFMCSA.setVisibility(View.VISIBLE);
                tvExportEmailAgent.setVisibility(View.VISIBLE);
                tvExportEmail.setVisibility(View.VISIBLE);

            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.LoadingUI: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "LoadingUI", ex);
        }
    }

    /**
     * Turns the mode and flags into one destination code, picks and cleans the comment, validates
     * it, and starts the file task. Example: in export mode with only the FMCSA-email flag set,
     * USB and WS are false, so pathDestination becomes 9. In print mode with no flag set, it
     * becomes 4.
     */
    private void SendDataFile(int externalType)
    {
        try
        {
            int pathDestination = ELD_DATA_FILE_EXPORT_LOCAL;
            boolean isFileComment = false;
            if(externalType == ELD_DATA_FILE_EXPORT_LOCAL)
            {
                if (btnExportUSBCheck) {
                    pathDestination = ELD_DATA_FILE_EXPORT_USB;
                } else if (btnExportWSCheck) {
                    pathDestination = ELD_DATA_FILE_EXPORT_WS;
                } else if (btnExportFMCSAEmailCheck) {
                    pathDestination = ELD_DATA_FILE_EXPORT_FMCSA;
                } else if (btnExportEmailCheck) {
                    pathDestination = ELD_DATA_FILE_EXPORT_EMAIL;
                } else if (btnExportEmailAgentCheck) {
                    pathDestination = ELD_DATA_FILE_EXPORT_EMAIL_AGENT;
                }
            }
            else
            {
                if (btnExportEmailCheck) {
                    pathDestination = PRINT_DISPLAY_LOGS_EMAIL;
                } else if (btnExportEmailAgentCheck) {
                    pathDestination = PRINT_DISPLAY_EMAIL_AGENT;
                } else {
                    pathDestination = PRINT_DISPLAY_LOGS;
                }
            }
            String email = tvEmail.getText().toString();

            // Without the email flag, destinations 1, 4, 8, 7 and 3 read the comment field, and
            // the rest read the body. That leaves USB (2) and FMCSA email (9) on tvBody. With the
            // email flag set, the comment field is always used.
            if (!btnExportEmailCheck) {
                isFileComment = pathDestination == ELD_DATA_FILE_EXPORT_LOCAL ||
                        pathDestination == PRINT_DISPLAY_LOGS ||
                        pathDestination == PRINT_DISPLAY_EMAIL_AGENT ||
                        pathDestination == ELD_DATA_FILE_EXPORT_EMAIL_AGENT ||
                        pathDestination == ELD_DATA_FILE_EXPORT_WS;
                fileComment = isFileComment ? tvFileComment.getText().toString() : tvBody.getText().toString();
            } else {
                fileComment = tvFileComment.getText().toString();
            }

            // Cleaned before validation and kept in the field, so the length check and the later
            // FMCSA request both see the cleaned text.
            fileComment = Utils.cleanString(fileComment);
            // The four email destinations (5, 6, 7, 8) need an address. An empty one marks tvEmail
            // and stops before any dialog or task starts.
            if (email.isEmpty() && (pathDestination == ELD_DATA_FILE_EXPORT_EMAIL || pathDestination == PRINT_DISPLAY_LOGS_EMAIL || pathDestination == PRINT_DISPLAY_EMAIL_AGENT || pathDestination == ELD_DATA_FILE_EXPORT_EMAIL_AGENT)) {
                tvEmail.setError(getString(R.string.field_required));
                return;
            }
            // Checked up front so the driver gets the same warning as the -2 response without
            // waiting for a file to be built.
            if (pathDestination == ELD_DATA_FILE_EXPORT_USB) {
                if (Utils.getFMCSAUSBDir().isEmpty()) {
                    Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                    return;
                }
            }
            // isValidFileComment checks 4 to 60 characters. The error goes to the body when FMCSA
            // email is chosen and to the comment field otherwise; keep these numbers in step with
            // the check.
            if (!isValidFileComment(fileComment, pathDestination)) {
                if (btnExportFMCSAEmailCheck) {
                    tvBody.setError(getString(R.string.field_between, 4, 60));
                } else {
                    tvFileComment.setError(getString(R.string.field_between, 4, 60));
                }
                return;
            }
            // Only Canadian rule sets check the address format, and only when one was typed; other
            // rule sets send it unchecked.
            if(Utils.isCanada(activeDriver.getRuleSet()) && !email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tvEmail.setError(getString(R.string.valid_email_required));
                return;
            }
            // The loading dialog stays up until onResponse or onPause hides it.
            AlertDialogsUtils.ShowLoadingDialog(RoadInspectionActivity.this, getString(R.string.generating_file),true);

            // A fresh controller is created per request, with this activity as listener.
            // ELDDataFile carries the destination, driver data, cleaned comment, export range and
            // email, and the task reports back with a response code matched in onResponse.
            eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
            eldDataFileCreatorTaskController.setListener(RoadInspectionActivity.this);
            HosClient driverClient = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            Driver driverUnidentified = DriverBL.GetDriverUnidentified(driverClient, activeDriver, vehicleProfile);

            ELDDataFile eldDataFile = new ELDDataFile(pathDestination, driverClient, activeDriver, driverUnidentified
                , fileComment, startDateExport.getTime(), endDateExport.getTime(), chart, chart, 0.0, false, email, false);
            eldDataFileCreatorTaskController.execute(eldDataFile);
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.SendDataFile: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "SendDataFile", ex);
        }
    }

    /**
     * On confirm, SendDataFile runs with the captured mode, so the selection and inputs in place
     * now are used. Cancel only closes the dialog and keeps them.
     */
    private void ShowExportWithOutEcmMConfirmation(final int pathAction) {
        try
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.confirm_export_without_ecm))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.text_button_export), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SendDataFile(pathAction);
                        }
                    })
                    .show();
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.ShowExportWithOutEcmMConfirmation: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "ShowExportWithOutEcmMConfirmation", ex);
        }
    }
    /**
     * Used with clearAllImages when a mode button is pressed and after each file response. Option
     * handlers use clearAllSelections instead, which also resets the email-agent flag. Exceptions
     * are ignored, for example when a view was never found.
     */
    private void clearAllChecks() {
        try {
            btnExportLocalCheck = false;
            btnExportUSBCheck = false;
            btnExportWSCheck = false;
            btnExportFMCSAEmailCheck = false;
            btnExportEmailCheck = false;
            tvFileComment.setText("");
        } catch (Exception ignore) {
        }

    }
    /**
     * Restores default icons and labels, hides the email, subject, body and Generate views,
     * empties the text inputs and puts the subject spinner back on its first entry.
     */
    private void clearAllImages(){
        try {
            if (!Utils.isCanada(activeDriver.getRuleSet())) {
                btnExportLocalPD.setImageResource(R.drawable.pdf_new);
                btnExportEmailPD.setImageResource(R.drawable.export_to_email);
            } else {
                btnExportLocalPD.setImageResource(R.drawable.pdf);
                btnExportEmailPD.setImageResource(R.drawable.email_shared);
            }
            btnEmailAgentPD.setImageResource(R.drawable.email_agent_uncheck);
            btnExportLocal.setImageResource(R.drawable.device);
            btnExportUSB.setImageResource(R.drawable.export_to_usb);
            btnExportWS.setImageResource(R.drawable.export_to_fmcsa);
            btnExportEmail.setImageResource(R.drawable.email_shared);
            btnExportEmailAgent.setImageResource(R.drawable.email_agent_uncheck);
            btnExportFMCSAEmail.setImageResource(R.drawable.export_to_fmcsa_email);
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
            btnGenerate.setVisibility(View.GONE);
            tvSubjectLabel.setVisibility(View.GONE);
            spinnerSubject.setVisibility(View.GONE);
            tvBodyLabel.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
            btnGenerate.setText(getString(R.string.export));
            tvFileComment.setEnabled(true);
            tvFileComment.setText("");
            tvFileCommentLabel.setText(getString(R.string.file_comment));
            tvEmailLabel.setText(getString(R.string.email));
            spinnerSubject.setSelection(0);
            tvEmail.setText("");
        } catch (Exception ignore) {
        }

    }
    /**
     * Runs at the start of each option handler. It resets icons for Canadian rule sets or
     * highlights for the others, clears all six flags, and hides Generate and the email, subject
     * and body views. The comment field's visibility and text are left alone.
     */
    private void clearAllSelections() {
        try {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                btnExportLocalPD.setImageResource(R.drawable.pdf);
                btnExportEmailPD.setImageResource(R.drawable.email_shared);
                btnEmailAgentPD.setImageResource(R.drawable.email_agent_uncheck);
                btnExportLocal.setImageResource(R.drawable.device);
                btnExportEmailAgent.setImageResource(R.drawable.email_agent_uncheck);
                btnExportEmail.setImageResource(R.drawable.email_shared);
            } else {
                btnExportLocalPD.setImageResource(R.drawable.pdf_new);
                btnExportEmailPD.setImageResource(R.drawable.export_to_email);
            }

            setButtonSelected(btnExportLocal, false);
            setButtonSelected(btnExportUSB, false);
            setButtonSelected(btnExportWS, false);
            setButtonSelected(btnExportFMCSAEmail, false);
            setButtonSelected(btnExportEmail, false);
            setButtonSelected(btnExportEmailAgent, false);
            setButtonSelected(btnExportLocalPD, false);
            setButtonSelected(btnExportEmailPD, false);
            setButtonSelected(btnEmailAgentPD, false);

            btnExportLocalCheck = false;
            btnExportUSBCheck = false;
            btnExportWSCheck = false;
            btnExportFMCSAEmailCheck = false;
            btnExportEmailCheck = false;
            btnExportEmailAgentCheck = false;
            btnGenerate.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
            spinnerSubject.setVisibility(View.GONE);
            tvSubjectLabel.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
            tvBodyLabel.setVisibility(View.GONE);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG,"clearAllSelections",ex);
        }
    }
    /**
     * Reads the stored value under defaultResellerEmailAddress; the FMCSA-email option copies it
     * into tvEmail.
     */
    private String getResellerEmailFromPortal() {
        String email = Utils.GetValue("defaultResellerEmailAddress");
        return email;
    }
    /**
     * Checks the trimmed length; the caller's string itself is not trimmed. Every destination
     * except 6 and 8 is listed here. Canadian example: destination 1 with "" passes, "abc" (3)
     * fails, and 60 characters pass. For destination 6, "" fails. Any other rule set needs 4 to 60
     * for every destination.
     */
    private boolean isValidFileComment(String fileComment, int pathDestination) {
        fileComment = fileComment.trim();
        int commentLength = fileComment.length();
        boolean isEmailPdf = (pathDestination == ELD_DATA_FILE_EXPORT_LOCAL ||
                pathDestination == ELD_DATA_FILE_EXPORT_USB ||
                pathDestination == ELD_DATA_FILE_EXPORT_WS ||
                pathDestination == ELD_DATA_FILE_EXPORT_EMAIL ||
                pathDestination == ELD_DATA_FILE_EXPORT_EMAIL_AGENT ||
                pathDestination == ELD_DATA_FILE_EXPORT_FMCSA ||
                pathDestination == PRINT_DISPLAY_LOGS);

        // In Canada these destinations also accept an empty comment
        if (isEmailPdf && Utils.isCanada(activeDriver.getRuleSet())) {
            return commentLength == 0 || (commentLength >= 4 && commentLength <= 60);
        } else {
            return commentLength >= 4 && commentLength <= 60;
        }
    }

    /**
     * Ignores a null view. Selected means the highlight background and a 1.1 scale; unselected
     * means a transparent background and a 1.0 scale.
     */
    private void setButtonSelected(ImageView button, boolean selected) {
        if (button == null) return;
        try {
            if (selected) {
                button.setBackgroundResource(R.drawable.selected_button_background);
                button.setScaleX(1.1f);
                button.setScaleY(1.1f);
            } else {
                button.setBackground(ContextCompat.getDrawable(this, android.R.color.transparent));
                button.setScaleX(1.0f);
                button.setScaleY(1.0f);
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG,"setButtonSelected",ex);
        }
    }

    /**
     * super is never called, so back never closes the screen directly; only the correct password
     * does.
     */
    @Override
    public void onBackPressed()
    {
        CreateAskPasswordDialog();
    }

    /**
     * With no active driver, it starts LoginActivity in a new cleared task and returns before the
     * layout is set, so LoadingUI never runs without one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG,"onCreate");
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_road_inspection);
        setTitle(getString(R.string.road_inspection));

        LoadingUI();
        LoadingEvent();
    }

    /**
     * Cancels both controllers and drops them, then hides the loading dialog, so leaving the
     * screen abandons an export in progress. The next Generate press builds a new controller.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fmcsaFileSenderTaskController != null)
        {
            fmcsaFileSenderTaskController.cancel();
            fmcsaFileSenderTaskController = null;
        }
        if (eldDataFileCreatorTaskController != null)
        {
            eldDataFileCreatorTaskController.cancel();
            eldDataFileCreatorTaskController = null;
        }
        AlertDialogsUtils.HideLoadingDialog(RoadInspectionActivity.this);
    }

    /**
     * Positive codes repeat the destination that was requested; -1 to -5 are failures. Failures
     * and exceptions return before the reset at the end, keeping the driver's choice and inputs
     * for a retry. Every case that breaks, including -6 and a missing CSV, falls through to the
     * reset.
     */
    @Override
    public void onResponse(ELDDataFileResponse eldDataFileResponse)
    {
        try
        {
            AlertDialogsUtils.HideLoadingDialog(RoadInspectionActivity.this);
            if (eldDataFileResponse != null)
            {
                switch (eldDataFileResponse.getResponse())
                {
                    case PRINT_DISPLAY_LOGS:
                        Intent printPdfIntent = new Intent();
                        printPdfIntent.setAction(Intent.ACTION_VIEW);
                        printPdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                        } else {
                            uri = FileProvider.getUriForFile(RoadInspectionActivity.this, "rd.HoursOfService.fileprovider", eldDataFileResponse.getFilesRequestList().get(0));
                            printPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        printPdfIntent.setDataAndType(uri, "application/pdf");
                        startActivity(printPdfIntent);
                        break;
                    // Local and USB exports open the CSV through a chooser. On API 24 and above an
                    // empty or null file list shows the first task message, or a no-records
                    // notice, and stops there. Below 24, the first file is taken without that
                    // check.
                    case ELD_DATA_FILE_EXPORT_LOCAL:
                    case ELD_DATA_FILE_EXPORT_USB:
                        Intent sendEmailIntent = new Intent();
                        sendEmailIntent.setAction(Intent.ACTION_VIEW);
                        sendEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri2;
                        if (Build.VERSION.SDK_INT < 24) {
                            uri2 = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                        } else {
                            File file = eldDataFileResponse.getFilesRequestList() != null && !eldDataFileResponse.getFilesRequestList().isEmpty() ? eldDataFileResponse.getFilesRequestList().get(0) : null;
                            if(file == null) {
                                String msg;
                                if (eldDataFileResponse.getMessageList() != null && !eldDataFileResponse.getMessageList().isEmpty()) {
                                    msg = eldDataFileResponse.getMessageList().get(0);
                                } else {
                                    tvBody.setText("");
                                    msg = getString(R.string.no_records_available);
                                }
                                Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.alert), msg);
                                break;
                            }
                            uri2 = FileProvider.getUriForFile(RoadInspectionActivity.this, "rd.HoursOfService.fileprovider", file);
                            sendEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        sendEmailIntent.setDataAndType(uri2, "text/csv");
                        sendEmailIntent.setDataAndType(uri2, "text/csv");
                        sendEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sendEmailIntent, "Open CSV File"));
                        break;
                    // The web-service destination is a second stage: the first file is sent
                    // together with the saved comment, the subject, the email text and true. The
                    // request is built here before the reset after the switch clears those fields,
                    // and the loading dialog stays up for the sender's onResponse.
                    case ELD_DATA_FILE_EXPORT_WS:
                        AlertDialogsUtils.ShowLoadingDialog(RoadInspectionActivity.this, getString(R.string.sending_eld_data_file_to_fmcsa_web_interface), false);
                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(RoadInspectionActivity.this);
                        fmcsaFileSenderTaskController.execute(new FMCSAFileSenderRequest(eldDataFileResponse.getFilesRequestList().get(0), fileComment, selectedSubject, tvEmail.getText().toString(), true));
                        break;
                    // Same as the web-service stage, but with false as the last request argument;
                    // the sender's response arrives with code 9.
                    case ELD_DATA_FILE_EXPORT_FMCSA:
                        AlertDialogsUtils.ShowLoadingDialog(RoadInspectionActivity.this, getString(R.string.sending_eld_data_file_to_fmcsa_email), false);
                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(RoadInspectionActivity.this);
                        fmcsaFileSenderTaskController.execute(new FMCSAFileSenderRequest(eldDataFileResponse.getFilesRequestList().get(0), fileComment, selectedSubject, tvEmail.getText().toString(), false));
                        break;
                    case PRINT_DISPLAY_LOGS_EMAIL:
                    case ELD_DATA_FILE_EXPORT_EMAIL:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.alert), getString(R.string.email_sent));
                        break;
                    // Each message is placed on its own line, so ["a", "b"] shows as "\na\nb". A
                    // null message list throws here and lands in the catch.
                    case PRINT_DISPLAY_EMAIL_AGENT:
                    case ELD_DATA_FILE_EXPORT_EMAIL_AGENT:
                        String msgEmailsSends = "";
                        for (String message : eldDataFileResponse.getMessageList()) {
                            msgEmailsSends += "\n" + message;
                        }
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.alert), msgEmailsSends);
                        break;
                    // The negative codes map one-to-one to warnings, and each returns so the
                    // selection survives.
                    case -1:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.error_generating_file));
                        return;
                    case -2:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                        return;
                    case -3:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.fmcsa_usb_not_space));
                        return;
                    case -4:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.error_copying_file));
                        return;
                    case -5:
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.error_sending_email));
                        return;

                    // No records: the body is cleared and the first message or a default notice is
                    // shown. This case breaks, so the reset still runs.
                    case -6:
                        tvBody.setText("");
                        String message = eldDataFileResponse.getMessageList() != null && !eldDataFileResponse.getMessageList().isEmpty() ?
                                eldDataFileResponse.getMessageList().get(0) : getString(R.string.no_records_available);
                        Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.alert), message);
                        break;
                }
            }

        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.onResponse: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"onResponse",ex);
            return;
        }
        clearAllChecks();
        clearAllImages();

    }

    /**
     * Handles the second-stage FMCSA send. Codes 9 and 3 store and show the submission, while -5,
     * -1 and -6 show warnings. Any other code, or a null response, only closes the loading dialog.
     */
    @Override
    public void onResponse(FMCSAFileSenderResponse fmcsaFileSenderResponse)
    {
        try
        {
            AlertDialogsUtils.HideLoadingDialog(RoadInspectionActivity.this);
            if (fmcsaFileSenderResponse == null)
            {
                return;
            }
            switch (fmcsaFileSenderResponse.getResponse())
            {
                case ELD_DATA_FILE_EXPORT_FMCSA:
                case ELD_DATA_FILE_EXPORT_WS:
                    if (fmcsaFileSenderResponse.getFmcsaResponse() == null)
                    {
                        break;
                    }
                    // File name, data and comment are copied onto the FMCSA response so the stored
                    // record carries them alongside the outcome.
                    fmcsaFileSenderResponse.getFmcsaResponse().setFileName(fmcsaFileSenderResponse.getFileName());
                    fmcsaFileSenderResponse.getFmcsaResponse().setFileData(fmcsaFileSenderResponse.getFileData());
                    fmcsaFileSenderResponse.getFmcsaResponse().setFileComment(fmcsaFileSenderResponse.getFileComment());
                    // A null submission id is stored as "", so the check below has to test for
                    // emptiness.
                    if (fmcsaFileSenderResponse.getFmcsaResponse().getSubmissionId() == null)
                    {
                        fmcsaFileSenderResponse.getFmcsaResponse().setSubmissionId("");
                    }
                    // Stored under the driver's HOS id before anything is shown, so the record is
                    // kept even if building the dialog text then fails.
                    FMCSAResponseBL.AddFMCSAResponseToTransfer(fmcsaFileSenderResponse.getFmcsaResponse(), activeDriver.getHosDriverId());
                    String submissionId = fmcsaFileSenderResponse.getFmcsaResponse().getSubmissionId();
                    String errors = "";
                    // Each error detail is turned from HTML into text and put on its own line;
                    // with no errors the list part is empty.
                    for (ValidationError error : fmcsaFileSenderResponse.getFmcsaResponse().getErrors())
                    {
                        errors += "\n" + HtmlCompat.fromHtml(error.getDetail(),HtmlCompat.FROM_HTML_MODE_LEGACY);
                    }
                    String status = fmcsaFileSenderResponse.getFmcsaResponse().getStatus();
                    // A non-empty submission id gets the full message with id, status and errors.
                    // Without one, only the status is shown and the body is cleared.
                    if (submissionId != null && !submissionId.isEmpty())
                    {
                        String message = getString(R.string.eld_data_file_response, submissionId + "\n", HtmlCompat.fromHtml(status,HtmlCompat.FROM_HTML_MODE_LEGACY) + "\n", errors);
                        Utils.ShowDialogFMCSA(RoadInspectionActivity.this, getString(R.string.eld_data_file_response_title_web_interface), message, fmcsaFileSenderResponse.getIsWebServiceControl());
                    }
                    else
                    {
                        Utils.ShowDialogFMCSA(RoadInspectionActivity.this, getString(R.string.eld_data_file_response_title_fmcsa_email), status, fmcsaFileSenderResponse.getIsWebServiceControl());
                        tvBody.setText("");
                    }
                    break;
                // Failures are shown through the FMCSA dialog with the web-service flag from the
                // response. -6 uses a plain alert and clears the body.
                case -5:
                    Utils.ShowDialogFMCSA(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.error_sending_eld_data_file_to_fmcsa), fmcsaFileSenderResponse.getIsWebServiceControl());
                    break;
                case -1:
                    Utils.ShowDialogFMCSA(RoadInspectionActivity.this, getString(R.string.warning), getString(R.string.error_generating_file), fmcsaFileSenderResponse.getIsWebServiceControl());
                    break;
                case -6:
                    tvBody.setText("");
                    Utils.ShowDialog(RoadInspectionActivity.this, getString(R.string.alert), getString(R.string.no_records_available));
                    break;
            }

        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("RoadInspectionActivity.onResponse: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"onResponse",ex);
        }
    }

}
