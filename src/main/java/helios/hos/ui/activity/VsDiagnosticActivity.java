/*
 * Runs a repeated device check screen: Bluetooth link, GPS location, battery, storage, firmware,
 * VIN and four live engine readings (speed, RPM, odometer, engine hours), each shown as text plus
 * a green check or red cross icon. A background thread is started from onResume or the Run Test
 * button. It calls doDiagnostic every 5 seconds, up to 10 times, until updateOtherFeatures sets
 * diagOk. Each pass is posted to the UI thread, where the status methods set the per-row boolean
 * flags that diagOk is built from. Engine readings also arrive through the IECMData callbacks
 * registered in onCreate; each is stamped with the current time and marked stale when its own
 * timestamp is older than 60 or 120 seconds. onStop and onDestroy interrupt the thread, and
 * Continue routes to login, the main screen or a pending-events list depending on the active
 * driver, the origin and stored events.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import apollo.hos.BuildConfig;
import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import org.jetbrains.annotations.NotNull;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.StorageSetting;
import utils.Utils;
import utils.VINVerificationKt;
import utils.WindowInsetsHelper;

/**
 * The VsDiagnosticActivity class: runs and shows the device diagnostics
 * (Bluetooth connection, location, storage, battery, engine data, firmware and VIN).
 */
public class VsDiagnosticActivity extends AppCompatActivity implements IECMData, IBluetoothListener {
    private static final String TAG = "VsDiagnosticActivity";
    /**
     * Formats reading timestamps as 12-hour clock time with AM/PM and the zone name in
     * parentheses, in the US locale. It is shared by the UI thread and the ECM callbacks, so
     * formatTime locks on it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);
    /**
     * Per-check results, each set inside its status method's posted action. updateOtherFeatures
     * combines battery, storage, location and engine results into diagOk; btConnectionOk is set
     * only by updateBluetoothConnection.
     */
    private boolean batteryOk, storageOk, locationOk, engineDataOk, btConnectionOk;
    /**
     * All four of speedOk, rpmOk, odometerOk and engHoursOk must be true for engineDataOk. The
     * background loop stops once diagOk is true.
     */
    private boolean speedOk, rpmOk, odometerOk, engHoursOk, diagOk;
    /**
     * Last odometer reading that passed the 120-second freshness check when it arrived; null until
     * one does. It feeds the ATBS engine-hours path.
     */
    private ECMDoubleValue odo = null;
    /**
     * Background run that repeats doDiagnostic; a new thread is created for each run and
     * interrupted in onStop and onDestroy.
     */
    private Thread thread;
    /**
     * Device reported by BluetoothConnectionManager at the last check. When Bluetooth is
     * configured, null makes updateOtherFeatures treat engine data as passed.
     */
    private BluetoothDevice device = null;
    private Intent intent;
    /**
     * Comes from the "login" extra. When true, Continue skips the origin shortcut to the main
     * screen and goes through the pending-event checks.
     */
    private boolean isFromLogin;
    /**
     * Most recent raw speed and RPM values from the ECM callbacks, kept whether or not they were
     * fresh.
     */
    double lastSpeed = 0, lastRpm = 0;
    /**
     * Set at the end of onCreate, once the views and listeners are in place.
     */
    private boolean viewCreationComplete = false;
    @SuppressLint("StaticFieldLeak")
    private AppCompatImageView acivBtConnection, acivLocation, acivBatteryLevel, acivStorage, acivEngineData, acivEngineHours;
    @SuppressLint("StaticFieldLeak")
    private MaterialTextView mtvBtConnection, mtvLocation, mtvBatteryLevel, mtvStorage, mtvEngineData, mtvEngineHours;

    @SuppressLint("StaticFieldLeak")
    private AppCompatImageView acivSpeed, acivRPM, acivOdometer, acivFirmware, acivVin;
    @SuppressLint("StaticFieldLeak")
    private MaterialTextView mtvSpeed, mtvRPM, mtvOdometer, mtvVin, mtvFirmware;

    @SuppressLint("StaticFieldLeak")
    private AlertDialog loadingDialog;

    /**
     * Screen that opened this one. It defaults to "principal" when extras exist without the key,
     * and stays null when the intent has no extras.
     */
    private String origin;
    private MaterialButton mbContinue;
    private MaterialButton mbRunTest;

    /**
     * Wires both buttons. Run Test clears diagOk, shows the loading dialog and starts a new
     * background run. Continue needs the GPS provider enabled and then picks the next screen.
     */
    private void LoadingEvent() {
        mbRunTest.setOnClickListener(l -> {
            diagOk = false;
            showDialogLoading();
            DoDiagnosticInBackground();
        });
        mbContinue.setOnClickListener(l -> {
            if (Utils.IsGPSProviderEnabled()) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                // Without an active driver the user must log in first; the login screen is told it
                // was opened from diagnostic and this screen finishes.
                if (driver == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    Dialog dialog = builder.setCancelable(false)
                            .setTitle("")
                            .setMessage(getString(R.string.device_ready))
                            .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                                dialog1.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("origin", "diagnostic");
                                intent = new Intent(this, LoginActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }).create();
                    WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                    dialog.show();
                } else {
                    // Reopened from the main flow rather than after login: return straight to the
                    // main screen without checking for pending events. A null origin fails all
                    // three comparisons and falls through to the checks below.
                    if (!isFromLogin && ("principal".equals(origin) || "vehicle_profile".equals(origin) || "devices_list".equals(origin))) {
                        intent = new Intent(this, VsMainActivity.class);
                        startActivity(intent);
                        finish();
                        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
                        return;
                    }
                    // Pending work comes first. Unidentified events for this driver, mobile id and
                    // tractor number take priority over carrier edit events, and the main screen
                    // opens only when both lists are empty.
                    String MobileId = MySingleton.getInstance().getMobileId();
                    String vehicle = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
                    if (EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(), MobileId, vehicle).size() > 0) {
                        intent = new Intent(this, VsUnidentifiedListActivity.class);
                    } else if (EventBL.GetCarrierEditEvents(driver.getHosDriverId()).size() > 0) {
                        intent = new Intent(this, VsCarrierEditListActivity.class);
                    } else {
                        intent = new Intent(this, VsMainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
                }
            } else {
                // With GPS off the button is disabled and greyed out; the end of a background run
                // enables it again.
                Toast.makeText(this, getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();
                mbContinue.setEnabled(false);
                mbContinue.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
            }
        });
    }

    /**
     * Binds each row's icon and text view and the two buttons. It must run before LoadingEvent and
     * before any status method, since those dereference these fields.
     */
    private void LoadingUI() {
        //Initialize for icons
        acivBtConnection = findViewById(R.id.acivBtConnection);
        acivLocation = findViewById(R.id.acivLocation);
        acivEngineData = findViewById(R.id.acivEngineData);
        acivRPM = findViewById(R.id.acivRPM);
        acivOdometer = findViewById(R.id.acivOdometer);
        acivSpeed = findViewById(R.id.acivSpeed);
        acivEngineHours = findViewById(R.id.acivEngineHours);
        acivStorage = findViewById(R.id.acivStorage);
        acivBatteryLevel = findViewById(R.id.acivBatteryLevel);
        acivVin = findViewById(R.id.acivTractorVin);
        acivFirmware = findViewById(R.id.acivFirmware);
        //Initialize for text
        mtvBtConnection = findViewById(R.id.mtvBtConnection);
        mtvLocation = findViewById(R.id.mtvLocation);
        mtvEngineData = findViewById(R.id.mtvEngineData);
        mtvRPM = findViewById(R.id.mtvRPM);
        mtvOdometer = findViewById(R.id.mtvOdometer);
        mtvSpeed = findViewById(R.id.mtvSpeed);
        mtvEngineHours = findViewById(R.id.mtvEngineHours);
        mtvStorage = findViewById(R.id.mtvStorage);
        mtvBatteryLevel = findViewById(R.id.mtvBatteryLevel);
        mtvFirmware = findViewById(R.id.mtvFirmware);
        mtvVin = findViewById(R.id.mtvTractorVin);
        //Buttons
        mbRunTest = findViewById(R.id.mbRunTest);
        mbContinue = findViewById(R.id.mbContinue);
    }

    /**
     * Runs one diagnostic pass on the UI thread.
     */
    private void doDiagnostic() {
        try {
            // diagOk is cleared first, so the loop stops only on a pass that sets it again.
            diagOk = false;
            // Both calls run inside one posted action, and engine state is evaluated before
            // updateOtherFeatures reads engineDataOk. Nested runOnUiThread calls execute
            // immediately when already on the UI thread, so the flags are current when diagOk is
            // computed.
            runOnUiThread(() -> {
                updateEngineState();
                updateOtherFeatures();
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.doDiagnostic: ", e.getMessage());
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so getString returns localized text
        // for every label on this screen.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Resets the rows to the failure text before a run. The four engine-reading rows go through
     * their status methods, which also clear speedOk, rpmOk, odometerOk and engHoursOk.
     */
    public void cleanUI() {
        mtvBtConnection.setText(getString(R.string.failure));
        mtvLocation.setText(getString(R.string.failure));
        mtvStorage.setText(getString(R.string.failure));
        mtvBatteryLevel.setText(getString(R.string.failure));
        mtvFirmware.setText(getString(R.string.failure));
        mtvVin.setText(getString(R.string.failure));
        mtvEngineData.setText(getString(R.string.failure));
        updateLastRPMStatus(false, null);
        updateLastOdometerStatus(false, getString(R.string.missing));
        updateSpeedStatus(false, getString(R.string.missing));
        updateEngineHoursStatus(false, getString(R.string.missing));
    }

    /**
     * Starts a run of up to 10 passes, 5 seconds apart, so about 50 seconds at most. It stops
     * early once diagOk is true. Continue stays disabled until the run ends, and Run Test is
     * enabled again at the end.
     */
    public void DoDiagnosticInBackground() {
        cleanUI();
        mbContinue.setEnabled(false);
        mbContinue.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        thread = new Thread(() -> {
            int counter = 0;
            // diagOk is set on the UI thread and read here. A passing pass is seen only after its
            // 5-second sleep, when the loop checks the condition again.
            while (counter < 10 && !diagOk) {
                try {
                    doDiagnostic();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // onStop and onDestroy interrupt the thread, and that lands here. It ends
                        // the run, and the loop is left.
                        Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.DoDiagnosticInBackground:", e.getMessage() != null ? e.getMessage() : "InterruptedException");
                        break;
                    }
                } catch (Exception e) {
                    // Any other failure also ends the run, and the closing UI step below still
                    // runs.
                    Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity. : ", e.getMessage());
                    break;
                }
                ++counter;
            }
            // Runs however the loop ended: success, 10 passes, interrupt or error. The dialog is
            // dismissed only while the activity is alive and the dialog is showing, since
            // dismissing a dialog whose activity is gone can throw.
            runOnUiThread(() -> {
                mbRunTest.setEnabled(true);
                mbContinue.setEnabled(true);
                mbContinue.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
                if (!isFinishing() && !isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            });
        });
        thread.start();
    }

    /**
     * Closes the GATT connection when the Bluetooth adapter is turning off or off.
     */
    @Override
    public void onAdapterStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
            // Marking Bluetooth as failed also forces all four engine readings to missing.
            updateBluetoothState(false);
        }
    }

    /**
     * Initializes all components and necessary instances
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_diagnostic);
        this.setTitle(R.string.diagnostic);
        // Extras are read only when present; without them origin stays null and isFromLogin stays
        // false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            origin = extras.getString("origin", "principal");
            isFromLogin = extras.getBoolean("login", false);
        }
        LoadingUI();
        LoadingEvent();
        // Registers for ECM readings and Bluetooth events. Both registrations are removed in
        // onDestroy.
        ECMDataManager.getInstance().addDataListener(this);
        BluetoothConnectionManager.getInstance().addListener(this);
        viewCreationComplete = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The device-scan menu is shown only in Bluetooth configuration; returning true still
        // shows the options menu, which is then empty.
        if (Utils.isBluetoothConfig()) {
            inflater.inflate(R.menu.vs_menu_diagnostic, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Interrupting ends the sleep in the running loop, which then enables the buttons and
        // dismisses the dialog.
        if (thread != null)
            thread.interrupt();
        ECMDataManager.getInstance().removeDataListener(this);
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // Connect and disconnect only flag assets for update. The Bluetooth row changes on the
        // next pass, when isDeviceConnected is read.
        Utils.toUpdateAssets(true);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        BluetoothConnectionManager.closeGattBluetooth();
        Utils.toUpdateAssets(true);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
    }

    @Override
    public void onDiscoveryFinished() {
    }

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String newName) {
    }

    @SuppressLint({"NonConstantResourceId"})
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens the device list and finishes this screen. The login flag is forwarded only when
        // the caller's intent carried the key.
        if (item.getItemId() == R.id.scanDevices) {
            Intent scanDevices = new Intent(this, VsDevicesListActivity.class);
            scanDevices.putExtra("origin", "diagnostic");
            Intent callLoginIntent = getIntent();
            if (callLoginIntent != null && callLoginIntent.getExtras() != null && callLoginIntent.getExtras().containsKey("login")) {
                scanDevices.putExtra("login", callLoginIntent.getExtras().getBoolean("login", false));
            }
            startActivity(scanDevices);
            finish();
            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Resume Running Test
     */
    @Override
    public void onResume() {
        super.onResume();
        // A resume with no run in progress shows a new loading dialog and starts a fresh run.
        if (thread != null && thread.isAlive()) return;
        showDialogLoading();
        DoDiagnosticInBackground();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Ending the run here lets onResume start a fresh one once the thread is no longer alive.
        if (thread != null)
            thread.interrupt();
        super.onStop();
    }


    @Override
    public void OnEngineState(boolean state) {
        // Engine on/off is not shown itself; it only triggers a new evaluation of engineDataOk
        // from the four reading flags.
        updateEngineState();
    }

    @Override
    public void OnOdometer(ECMDoubleValue value) {
        if (value == null) return;
        // Each reading is checked against the current time in whole seconds, compared with its own
        // timestamp.
        updateLastOdometer(value, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnRPM(ECMDoubleValue value, boolean isRPMNodeValid) {
        if (value == null) return;
        lastRpm = value.getValue();
        updateLastRPM(value, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnSpeed(ECMDoubleValue value) {
        if (value == null) return;
        lastSpeed = value.getValue();
        updateLastSpeed(value, System.currentTimeMillis() / 1000);
        // A speed update also reruns the battery, storage, location, firmware, VIN and Bluetooth
        // checks and recomputes diagOk. Because of this the loop can also end from a speed update
        // between passes.
        runOnUiThread(this::updateOtherFeatures);
        updateEngineState();
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue value) {
        //Check if has value.
        if (value == null) return;
        updateLastEngineHours(value, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnVIN(ECMStringValue value) {
        if (value==null) return;
        if (BluetoothService.getLastVINValue() != null) {
            BluetoothService.getLastVINValue().getValue();
        }
        // The VIN row reads BluetoothService's last value rather than the value passed in; this
        // callback only triggers a refresh.
        updateVin();
    }

    /**
     * Locks the shared formatter because SimpleDateFormat is not thread-safe, and this method is
     * called from both ECM callbacks and the UI thread.
     */
    private String formatTime(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(time);
        }
    }

    /**
     * Creates a new non-cancelable dialog on each call and replaces loadingDialog, which the end
     * of a run dismisses.
     */
    private void showDialogLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setCancelable(false).setView(R.layout.dialog_vs_loading);
        loadingDialog = builder.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateBatteryLevel() {
        try {
            // A level of 15 or more passes: 15 passes and 14 fails, in whatever units
            // Utils.BatteryLevel returns.
            boolean passed = (Utils.BatteryLevel() >= 15);
            updateBatteryStatus(passed);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateBatteryLevel: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Shows a green check in the primary color on pass and a red cross otherwise. batteryOk
     * changes only when the posted action runs, which is the same pattern every status method
     * follows.
     */
    private void updateBatteryStatus(boolean passed) {
        /*Update UI thread*/
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            batteryOk = false;
            if (passed) {
                text = getString(R.string.passed);
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                batteryOk = true;
            }
            mtvBatteryLevel.setText(text);
            acivBatteryLevel.setImageDrawable(drawable);
            mtvBatteryLevel.setTextColor(color);
            acivBatteryLevel.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateBluetoothConnection() {
        // Without Bluetooth configuration the row is hidden, and btConnectionOk and device keep
        // their previous values.
        if (!Utils.isBluetoothConfig()) {
            mtvBtConnection.setVisibility(View.GONE);
            acivBtConnection.setVisibility(View.GONE);
            return;
        }
        // Stored in the field because updateOtherFeatures uses it to decide whether engine data
        // has to pass.
        device = BluetoothConnectionManager.getInstance().getDevice();
        if (device == null) {
            updateBluetoothState(false);
        } else {
            boolean passed = BluetoothConnectionManager.getInstance().isDeviceConnected();
            btConnectionOk = passed;
            updateBluetoothState(passed);
        }
    }

    /**
     * On failure it also forces speed, RPM, odometer and engine hours to missing and evaluates the
     * engine row again, so readings shown before the link dropped turn red.
     */
    private void updateBluetoothState(boolean passed) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            if (passed) {
                text = getString(R.string.passed);
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            } else {
                speedOk = rpmOk = odometerOk = engHoursOk = false;
                updateSpeedStatus(false, getString(R.string.missing));
                updateLastRPMStatus(false, null);
                updateLastOdometerStatus(false, getString(R.string.missing));
                updateEngineHoursStatus(false, getString(R.string.missing));
                updateEngineState();
            }
            mtvBtConnection.setText(text);
            acivBtConnection.setImageDrawable(drawable);
            mtvBtConnection.setTextColor(color);
            acivBtConnection.setColorFilter(color);
        });
    }

    /**
     * The description is shown unchanged; only the icon, the color and engHoursOk follow passed.
     */
    private void updateEngineHoursStatus(boolean passed, String description) {
        runOnUiThread(() -> {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            engHoursOk = false;
            if (passed) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                engHoursOk = true;
            }
            mtvEngineHours.setText(description);
            acivEngineHours.setImageDrawable(drawable);
            mtvEngineHours.setTextColor(color);
            acivEngineHours.setColorFilter(color);
        });
    }

    private void updateEngineState() {
        try {
            //Engine
            boolean passed = (rpmOk && odometerOk && speedOk && engHoursOk);
            engineDataOk = passed;
            updateEngineStateStatus(passed);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateEngineState: ", e.getMessage());
        }
    }

    private void updateEngineStateStatus(boolean passed) {
        /*Update main thread UI*/
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            if (passed) {
                text = getString(R.string.passed);
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            }
            mtvEngineData.setText(text);
            acivEngineData.setImageDrawable(drawable);
            mtvEngineData.setTextColor(color);
            acivEngineData.setColorFilter(color);
        });
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFirmware() {
        runOnUiThread(() -> {
            try {
                String firmName;
                // Falls back to the not-available text when the version is empty. Any exception,
                // such as length() on a null version, is reported instead of updating the row.
                if (ConnectionManager.getInstance().getFirmwareVersion().length() > 0) {
                    firmName = ConnectionManager.getInstance().getFirmwareVersion();
                } else firmName = getString(R.string.not_available);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
                int color = ContextCompat.getColor(this, R.color.backgroundRed);
                if (firmName.length() > 0) {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                    color = ContextCompat.getColor(this, R.color.colorPrimary);
                }
                mtvFirmware.setText(firmName);
                acivFirmware.setImageDrawable(drawable);
                mtvFirmware.setTextColor(color);
                acivFirmware.setColorFilter(color);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateFirmware: ", e.getMessage());
            }
        });
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void updateLastEngineHours(ECMDoubleValue lastEngineHours, long seconds) {
        //Check if has value.
        try {
            // A reading is fresh when its timestamp in seconds is later than now minus 120.
            // Example: now is 1000 s and the stamp is 900000 ms, which gives 900; 880 < 900, so it
            // passes, while a stamp at 870 s fails. The value is shown to one decimal, so 1523.46
            // shows 1523.5.
            if (lastEngineHours != null && lastEngineHours.getTimestamp().getTime() > 0) {
                String description = formatTime(lastEngineHours.getTimestamp().getTime()) + " - " +
                        String.format(Locale.US, "%.1f", lastEngineHours.getValue()) + " " + getString(R.string.hours);
                if ((seconds - 120) < (lastEngineHours.getTimestamp().getTime() / 1000))
                    updateEngineHoursStatus(true, description);
                else
                    updateEngineHoursStatus(false, getString(R.string.missing));
            } else {
                // ATBS devices: engine hours derived from the last odometer value
                if (ConnectionManager.getInstance().getDeviceType("") == Core.BTDeviceType.ATBS && odo != null) {
                    // Hours are the stored odometer value divided by 30 as a double, so 3000 gives
                    // 100.0. This path is shown as passed.
                    String description = formatTime(odo.getTimestamp().getTime()) + " - " +
                            (odo.getValue() / 30) + " " + getString(R.string.hours);
                    updateEngineHoursStatus(true, description);
                } else updateEngineHoursStatus(false, getString(R.string.missing));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateLastEngineHours: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLastOdometer(ECMDoubleValue oddo, long seconds) {
        try {
            if (oddo != null && oddo.getTimestamp().getTime() > 0) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String dLabel = getString(R.string.miles);
                int maxDistance = (int) oddo.getValue();
                /* Convert to km */
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    dLabel = getString(R.string.kilometers);
                    maxDistance = (int) Utils.ConvertMilesToKm(oddo.getValue());
                }
                // Only a fresh reading is remembered in odo, so a stale one leaves the last fresh
                // value in place for the ATBS engine-hours path.
                if ((seconds - 120) < (oddo.getTimestamp().getTime() / 1000)) {
                    String description = formatTime(oddo.getTimestamp().getTime()) + " - " +
                            (maxDistance) + " " + dLabel;
                    updateLastOdometerStatus(true, description);
                    odo = oddo;
                    return;
                }
                updateLastOdometerStatus(false, getString(R.string.missing));
            } else updateLastOdometerStatus(false, getString(R.string.missing));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateLastOdometer: ", e.getMessage());
        }
    }

    private void updateLastOdometerStatus(boolean passed, String description) {
        runOnUiThread(() -> {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            odometerOk = false;
            if (passed) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                odometerOk = true;
            }
            mtvOdometer.setText(description);
            acivOdometer.setImageDrawable(drawable);
            mtvOdometer.setTextColor(color);
            acivOdometer.setColorFilter(color);
        });
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void updateLastRPM(ECMDoubleValue rpmValue, long seconds) {
        try {
            if (rpmValue != null && rpmValue.getTimestamp().getTime() > 0) {
                // RPM uses a tighter 60-second window than the other readings. With now at 1000 s,
                // a stamp at 950 s passes and one at 930 s fails.
                boolean valid = ((seconds - 60) < (rpmValue.getTimestamp().getTime() / 1000));
                updateLastRPMStatus(valid, rpmValue);
            } else updateLastRPMStatus(false, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateLastRPM: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void updateLastRPMStatus(boolean passed, ECMDoubleValue rpmValue) {
        runOnUiThread(() -> {
            // The text is built from the value even when passed is false, so a stale reading still
            // shows its time and truncated RPM in red (1450.7 shows 1450). A null value or a
            // non-positive timestamp shows the missing text instead.
            String description = (rpmValue != null && rpmValue.getTimestamp().getTime() > 0) ? formatTime(rpmValue.getTimestamp().getTime()) + " - " +
                    (int) rpmValue.getValue() : getString(R.string.missing);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            rpmOk = false;
            if (passed) {
                rpmOk = true;
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            }
            mtvRPM.setText(description);
            acivRPM.setImageDrawable(drawable);
            mtvRPM.setTextColor(color);
            acivRPM.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLastSpeed(ECMDoubleValue speedValue, long seconds) {
        try {
            if (speedValue != null && speedValue.getTimestamp().getTime() > 0) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String dLabel = getString(R.string.mph);
                int maxDistance = (int) speedValue.getValue();
                /* Convert to km */
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    dLabel = getString(R.string.kmh);
                    maxDistance = (int) Utils.ConvertMilesToKm(speedValue.getValue());
                }
                if ((seconds - 120) < (speedValue.getTimestamp().getTime() / 1000)) {
                    String description = formatTime(speedValue.getTimestamp().getTime()) + " - " +
                            (maxDistance) + " " + dLabel;
                    updateSpeedStatus(true, description);
                    return;
                }
                updateSpeedStatus(false, getString(R.string.missing));
            } else updateSpeedStatus(false, getString(R.string.missing));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateLastSpeed: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);

        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLocation() {
        try {
            GPSLocation location = GPSService.getGpsLocation();
            // Needs the GPS provider enabled and a location with a non-zero longitude, so a fix at
            // exactly longitude 0 counts as a failure.
            boolean passed = (Utils.IsGPSProviderEnabled() && location != null && location.getLongitude() != 0);
            updateLocationStatus(passed);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateLocation: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void updateLocationStatus(boolean passed) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            locationOk = false;
            if (passed) {
                text = getString(R.string.passed);
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                locationOk = true;
            }
            mtvLocation.setText(text);
            acivLocation.setImageDrawable(drawable);
            mtvLocation.setTextColor(color);
            acivLocation.setColorFilter(color);
        });
    }

    /**
     * Runs the independent checks and then computes diagOk. engineOk reduces to: engine data
     * passed, or Bluetooth configured with no device. diagOk also needs location, storage and
     * battery, but not firmware, VIN or the Bluetooth row itself.
     */
    private void updateOtherFeatures() {
        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        // Passes the last VIN, or an empty string when there is none, as the value to verify.
        String lastVin = BluetoothService.getLastVINValue() == null ? "" : BluetoothService.getLastVINValue().getValue();
        updateVin(mtvVin, acivVin, lastVin);
        updateBluetoothConnection();
        boolean engineOk = ((!Utils.isBluetoothConfig() && engineDataOk) || (Utils.isBluetoothConfig() && device == null) || (Utils.isBluetoothConfig() && device != null && engineDataOk));
        diagOk = locationOk && storageOk && batteryOk && engineOk;
    }

    private void updateSpeedStatus(boolean passed, String description) {
        runOnUiThread(() -> {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            speedOk = false;
            if (passed) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                speedOk = true;
            }
            mtvSpeed.setText(description);
            acivSpeed.setImageDrawable(drawable);
            mtvSpeed.setTextColor(color);
            acivSpeed.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateStorageSpace() {
        try {
            // The testing build reads its minimum from StorageSetting. Other builds compare
            // against 512 * 1000 = 512000, in the units Utils.StorageAvailable returns.
            long minimum = BuildConfig.IS_TESTING_BUILD ? StorageSetting.INSTANCE.getStorageValue() : 512 * 1000;
            boolean passed = Utils.StorageAvailable() >= minimum;
            updateStorageStatus(passed);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateStorageSpace: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void updateStorageStatus(boolean passed) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            storageOk = false;
            if (passed) {
                text = getString(R.string.passed);
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                storageOk = true;
            }
            mtvStorage.setText(text);
            acivStorage.setImageDrawable(drawable);
            mtvStorage.setTextColor(color);
            acivStorage.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVin() {
        runOnUiThread(() -> {
            try {
                String text = getString(R.string.not_available);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
                int color = ContextCompat.getColor(this, R.color.backgroundRed);
                if ((BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null) &&
                        (BluetoothService.getLastVINValue().getValue().length() > 0)) {
                    text = BluetoothService.getLastVINValue().getValue();
                    if (Utils.validateVin(text)) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                        color = ContextCompat.getColor(this, R.color.colorPrimary);
                    }
                }
                mtvVin.setText(text);
                acivVin.setImageDrawable(drawable);
                mtvVin.setTextColor(color);
                acivVin.setColorFilter(color);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateVin: ", e.getMessage());
            }

        });
    }

    /* Shows the last VIN in the given views and checks it against the given VIN */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVin(@NotNull TextView textView, AppCompatImageView acivIcon, String vin) {
        try {
            // Runs on the caller's thread, so it must be called on the UI thread, as
            // updateOtherFeatures is from both doDiagnostic and OnSpeed.
            String text = getString(R.string.not_available);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);
            if ((BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null) &&
                    (BluetoothService.getLastVINValue().getValue().length() > 0)) {
                text = BluetoothService.getLastVINValue().getValue();

                if (Utils.validateVin(text)) {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                    color = ContextCompat.getColor(this, R.color.backgroundColor);
                }
            }
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null) {
                // The label prefix is added whenever a VIN value exists, even an empty one;
                // otherwise only the bare not-available text is shown.
                textView.setText(String.format("%s: %s ", getString(R.string.text_dash_vin), text));
            } else {
                textView.setText(text);
            }
            textView.setTextColor(color);
            textView.setVisibility(View.VISIBLE);
            if (acivIcon != null) {
                acivIcon.setImageDrawable(drawable);
                acivIcon.setColorFilter(color);
            }

            // VIN matching runs 300 ms later on the main looper, after this method returns. It is
            // scheduled on every call, so once per pass and once per speed update.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                VINVerificationKt.isVINMatches(this, vin);
            }, 300);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDiagnosticActivity.updateVin: ", e.getMessage());
            ApolloLogger.getInstance().e("VsDiagnosticActivity", "Exception", e);
        }

    }

}
