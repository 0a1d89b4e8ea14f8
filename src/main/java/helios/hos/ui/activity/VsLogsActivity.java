/*
 * Lists the active driver's log dates and lets the driver email the logs for a chosen date range.
 * InitUI reads the driver, vehicle profile and client from MySingleton and fills the static dates
 * list, converted from seconds to milliseconds; onCreate closes the screen when there is no
 * driver. The email dialog bounds one shared date picker by the first and last log date, validates
 * the inputs in a fixed order, then turns the picked days into whole-day second timestamps in the
 * driver's time zone and starts ELDDataFileCreatorTaskController. onResponse dismisses the loading
 * dialog and maps the task's result code to a message. The single alertDialog field is reused in
 * turn by the send dialog, the loading dialog and the result dialog.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsDatesOfLogsAdapter;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.event.Event;

import services.ApolloLogger;

import tasks.ELDDataFileCreatorTaskController;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

import utilsGraph.DataManager;

public class VsLogsActivity extends AppCompatActivity implements IDelegateLogListOnclick, IDelegateAdjusterTaskControl,
        IDelegateELDDataFileCreatorTaskControl {

    private final String TAG = VsLogsActivity.class.getSimpleName();
    /**
     * Negative codes are failures reported back by the file task; PRINT_DISPLAY_LOGS_EMAIL is both
     * the request type sent to the task and the code onResponse treats as success.
     */
    private final int ERROR_GENERATING_FILE = -1;
    private final int USB_NOT_DETECTED = -2;
    private final int USB_NOT_SPACE = -3;
    private final int ERROR_COPYING_FILE = -4;
    private final int ERROR_SENDING_EMAIL = -5;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int REQUEST_EDIT_LOG_CODE = 33;
    private MaterialTextView mtvDriverName, mtvDriverEmail;
    private MaterialButton mbBack, mbEmailLogs;
    private RecyclerView rvLogs;
    private Driver activeDriver;
    private VehicleProfile vehicleProfile;
    private HosClient hosClient;
    private AlertDialog alertDialog;
    private LineChart chart;
    /**
     * Range bounds in seconds, built in the send handler from the picked days.
     */
    private long startTimestamp, endTimestamp;
    /**
     * Picked days in milliseconds at local midnight; 0 means the field has not been chosen yet,
     * which the send validation relies on.
     */
    private long startDateSelected;
    private long endDateSelected;
    /**
     * Tells the shared date picker callback whether to fill the start field (true) or the end
     * field (false).
     */
    private boolean startDateRange;
    private TimeZone timeZone;

    float withCanvas = 0;
    float withRow = 0;

    private DriverAcum driverAcum;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Log dates in milliseconds. The first entry is used as the earliest date and the last as the
     * latest for the picker bounds.
     */
    public static List<Long> dates;
    private VsDatesOfLogsAdapter adapter;


    /**
     * When the driver has no DriverAcum record the method returns before dates is assigned, so the
     * static list stays null or keeps the value left by an earlier instance.
     */
    private void InitUI() {
        this.activeDriver = MySingleton.getInstance().getActiveDriver();
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        hosClient = MySingleton.getInstance().getHosAppClient();
        if (activeDriver != null) {
            timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
            driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum == null) return;
            dates = new ArrayList<>();
            dates = EventBL.getDatesForLogs(activeDriver);
            // Each stored value is converted from seconds to milliseconds, because the adapter and
            // the picker bounds work in milliseconds; for example 1700000000 becomes
            // 1700000000000.
            for (int i = 0; i < dates.size(); i++) {
                dates.set(i, dates.get(i) * 1000L);
            }
        }
    }

    private void Loading() {
        mtvDriverName = findViewById(R.id.mtvDriverName);
        mtvDriverEmail = findViewById(R.id.mtvDriverEmail);
        rvLogs = findViewById(R.id.rvLogs);
        mbBack = findViewById(R.id.mbBack);
        mbEmailLogs = findViewById(R.id.mbEmailLogs);
        chart = findViewById(R.id.chart);
    }

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        mtvDriverName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
        mtvDriverEmail.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

        // The adapter is given the same static dates list that later bounds the date picker.
        adapter = new VsDatesOfLogsAdapter(dates, activeDriver, this);
        rvLogs.setLayoutManager(new LinearLayoutManager(this));
        rvLogs.setAdapter(adapter);

        mbBack.setOnClickListener(view -> onBackPressed());
        mbEmailLogs.setOnClickListener(view -> ShowDialogToSendLogs());
    }

    /**
     * Builds the email form; nothing is sent until every check in the Send handler passes.
     */
    private void ShowDialogToSendLogs() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        @SuppressLint("InflateParams")
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_vs_emails_logs, null);
        alertDialogBuilder.setView(dialogLayout).setCancelable(false);

        TextInputLayout tilStartDate = dialogLayout.findViewById(R.id.tilStartDate);
        TextInputLayout tilEndDate = dialogLayout.findViewById(R.id.tilEndDate);
        TextInputLayout tilFileComments = dialogLayout.findViewById(R.id.tilFileComments);
        TextInputLayout tilFileEmail = dialogLayout.findViewById(R.id.tilFileEmail);

        MaterialButton mbCancel = dialogLayout.findViewById(R.id.mbCancel);
        MaterialButton mbSend = dialogLayout.findViewById(R.id.mbSend);

        // The picker opens on today's date for both fields.
        Calendar c = Calendar.getInstance();
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);

        // The callback rebuilds the picked day as a dd/MM/yyyy string and parses it in the
        // device's default zone, so the stored value is local midnight of that day; month index 0
        // with day 5 gives "5/01/" followed by the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Format formatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
            // DatePickerDialog months are zero-based, so the value is shifted by one and padded to
            // two digits.
            String monthString = month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1);
            String selectedDate = dayOfMonth + "/" + monthString + "/" + year;
            if (startDateRange) {
                try {
                    Date date = sdf.parse(selectedDate);
                    startDateSelected = date.getTime();
                    tilStartDate.getEditText().setText(formatter.format(date.getTime()));
                } catch (ParseException p) {
                    ApolloLogger.getInstance().e(TAG, "Exception", p);
                }
            } else {
                try {
                    Date date = sdf.parse(selectedDate);
                    endDateSelected = date.getTime();
                    tilEndDate.getEditText().setText(formatter.format(date.getTime()));
                } catch (ParseException p) {
                    ApolloLogger.getInstance().e(TAG, "Exception", p);
                }
            }
        }, startYear, startMonth, startDay);

        // Relies on dates being in ascending order; with no dates the picker is left unbounded.
        if (dates != null && dates.size() > 0) {
            datePickerDialog.getDatePicker().setMinDate(dates.get(0));
            datePickerDialog.getDatePicker().setMaxDate(dates.get(dates.size() - 1));
        }
        tilStartDate.getEditText().setOnClickListener(view -> {
            startDateRange = true;
            datePickerDialog.show();
        });
        tilEndDate.getEditText().setOnClickListener(view -> {
            startDateRange = false;
            datePickerDialog.show();
        });

        mbCancel.setOnClickListener(v -> alertDialog.dismiss());
        mbSend.setOnClickListener(v -> {
            Calendar calendarStart = new GregorianCalendar(timeZone);
            Calendar calendarEnd = new GregorianCalendar(timeZone);

            calendarStart.setTimeInMillis(startDateSelected);
            String startDateSel = dateFormat.format(calendarStart.getTime());

            calendarEnd.setTimeInMillis(endDateSelected);
            String endDateSel = dateFormat.format(calendarEnd.getTime());

            // The checks run in order and only the first failure is reported: missing start,
            // missing end, reversed range, range over six months, short comments, empty email.
            if (startDateSelected == 0) tilStartDate.setError(getString(R.string.field_required));
            else if (endDateSelected == 0) tilEndDate.setError(getString(R.string.field_required));

                // Start date cannot be greater than end date
            else if (startDateSelected > endDateSelected) {
                Toast.makeText(VsLogsActivity.this, R.string.startdate_greater_enddate, Toast.LENGTH_LONG).show();
            }
                // Date range must not exceed 6 months
            else if (isDateRangeExceeds6Months(startDateSelected, endDateSelected)) {
                // Whole days between the picks, rounded up to 30-day months for the message; 200
                // days gives ceil(200 / 30.0) = 7.
                long diff = (endDateSelected - startDateSelected) / 86400000L;
                double months = Math.ceil((double) diff / 30);

                Toast.makeText(VsLogsActivity.this, getString(R.string.date_range_exceeds_limit, (int) months), Toast.LENGTH_LONG).show();
            }
            else if (tilFileComments.getEditText().getText().toString().trim().length() < 4)
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
            else if (tilFileEmail.getEditText().getText().toString().trim().isEmpty())
                tilFileEmail.setError(getString(R.string.field_required));
            else {
                Utils.hideKeyboard(this);
                String comments = tilFileComments.getEditText().getText().toString().trim();
                String email = tilFileEmail.getEditText().getText().toString().trim();

                // The send dialog is dismissed first, because showDialogLoading overwrites
                // alertDialog and onResponse dismisses only whatever that field holds.
                alertDialog.dismiss();
                showDialogLoading();
                ELDDataFileCreatorTaskController eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
                eldDataFileCreatorTaskController.setListener(VsLogsActivity.this);

                Date selectedStartDate = new Date(startDateSelected);
                Date selectedEndDate = new Date(endDateSelected);

                // Reads the picked year, month and day in the device zone, then rebuilds that day
                // at 00:00:00 in the driver's zone; clear() zeroes the milliseconds, so the range
                // covers whole driver days even when the device zone differs.
                Calendar startCalendar = new GregorianCalendar(timeZone);
                Calendar pickedStart = Calendar.getInstance();
                pickedStart.setTime(selectedStartDate);
                startCalendar.clear();
                startCalendar.set(pickedStart.get(Calendar.YEAR), pickedStart.get(Calendar.MONTH), pickedStart.get(Calendar.DAY_OF_MONTH));
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                dateFormat.format(startCalendar.getTime());

                // The task and EventBL take seconds, so milliseconds are divided by 1000.
                startTimestamp = startCalendar.getTimeInMillis() / 1000; //timestamp seconds

                Calendar endCalendar = new GregorianCalendar(timeZone);
                Calendar pickedEnd = Calendar.getInstance();
                pickedEnd.setTime(selectedEndDate);
                endCalendar.clear();
                endCalendar.set(pickedEnd.get(Calendar.YEAR), pickedEnd.get(Calendar.MONTH), pickedEnd.get(Calendar.DAY_OF_MONTH));
                // The end day is pushed to 23:59:59 so that every event on it falls inside the
                // range.
                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCalendar.set(Calendar.MINUTE, 59);
                endCalendar.set(Calendar.SECOND, 59);
                dateFormat.format(endCalendar.getTime());

                endTimestamp = endCalendar.getTimeInMillis() / 1000; //timestamp seconds

                // The unidentified driver record for this client, driver and vehicle is passed to
                // the file as the second driver.
                Driver driver = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);
                // DataManager is loaded with the same range and zone before the task runs.
                DataManager.getInstance().setData(activeDriver, startTimestamp, endTimestamp, timeZone, this, 0, 0);
                // Distance is computed over the same second-based range that goes into the file.
                double milageDay = EventBL.CalculateDistanceToday(activeDriver, startTimestamp, endTimestamp);

                eldDataFileCreatorTaskController.execute(
                        new ELDDataFile(PRINT_DISPLAY_LOGS_EMAIL,
                                hosClient,
                                activeDriver,
                                driver,
                                comments,
                                startCalendar.getTime(),
                                endCalendar.getTime(),
                                chart,
                                chart,
                                milageDay,
                                false,
                                email,
                                false));
            }
        });
        // The dialog is created only after the listeners are set; the Cancel lambda reads
        // alertDialog when clicked, so it closes this dialog.
        alertDialog = alertDialogBuilder.create();
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Adds six calendar months to the start and moves that day to 23:59:59 in the default zone; an
     * end after that point exceeds the limit. Calendar.add clamps the day, so a start on the 31st
     * whose target month has 30 days is limited to the 30th.
     */
    private boolean isDateRangeExceeds6Months(long startMillis, long endMillis) {
        Calendar maxEndDate = Calendar.getInstance();
        maxEndDate.setTimeInMillis(startMillis);
        maxEndDate.add(Calendar.MONTH, 6);
        maxEndDate.set(Calendar.HOUR_OF_DAY, 23);
        maxEndDate.set(Calendar.MINUTE, 59);
        maxEndDate.set(Calendar.SECOND, 59);

        return endMillis > maxEndDate.getTimeInMillis();
    }

    /**
     * Stored in alertDialog so that onResponse can dismiss it once the task reports back.
     */
    private void showDialogLoading() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        alertDialogBuilder.setView(R.layout.dialog_vs_loading).setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through
        // LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_log_book_recap);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.logs);
        InitUI();
        if (activeDriver == null) {
            // Finishing and returning keeps Loading and LoadingEvent from dereferencing a null
            // driver.
            finish();
            return;
        }
        Loading();
        LoadingEvent();
    }

    @Override
    public void onBackPressed() {
        // The close animation is applied after finish so the screen slides out to the right.
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onAdjustedTask() {

    }

    /*----
    Listener for the generate ELDDataFile
     */
    @Override
    public void onResponse(ELDDataFileResponse result) {
        // A null result shows nothing more after the loading dialog closes, and a code with no
        // case below produces a dialog with only the title and the OK button. Any exception is
        // logged and reported instead of propagating.
        try {
            if (alertDialog != null) alertDialog.dismiss();
            if (result != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertDialogBuilder.setCancelable(false).setTitle(getString(R.string.warning)).
                        setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
                switch (result.getResponse()) {
                    case ERROR_GENERATING_FILE:
                        alertDialogBuilder.setMessage(getString(R.string.error_generating_file));
                        break;
                    case PRINT_DISPLAY_LOGS_EMAIL:
                        alertDialogBuilder.setMessage(getString(R.string.email_sent));
                        break;
                    case ERROR_SENDING_EMAIL:
                        alertDialogBuilder.setMessage(getString(R.string.error_sending_email));
                        break;
                    case USB_NOT_DETECTED:
                        alertDialogBuilder.setMessage(getString(R.string.no_fmcsa_usb_detected));
                        break;
                    case USB_NOT_SPACE:
                        alertDialogBuilder.setMessage(getString(R.string.fmcsa_usb_not_space));
                        break;
                    case ERROR_COPYING_FILE:
                        alertDialogBuilder.setMessage(getString(R.string.error_copying_file));
                        break;
                }
                alertDialog = alertDialogBuilder.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void eventOnClickEditLog(int position) {

    }

    @Override
    public void eventOnClickAddAnnotation(int position) {

    }

    @Override
    public void eventOnRemoveClick(int position) {

    }

    @Override
    public void eventOnAssignClick(int position, Event copyEvent, Driver driverSec, String comment) {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
