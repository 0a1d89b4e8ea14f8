/*
 * Runs a pre-trip device diagnostic and shows each result twice: as pass/fail text in a list and
 * as coloured tiles and gauge needles on an embedded dashboard. Battery, storage, location,
 * firmware, VIN and Bluetooth are checked on each pass of TaskControl, which repeats up to ten
 * times, a second apart, until diagOk becomes true, and then enables Continue. Speed, RPM,
 * odometer and engine hours come from IECMData callbacks, which set per-signal flags that
 * updateEngineState combines into engineDataOk. Bluetooth listener callbacks clear those flags
 * when the link drops. Listeners are registered in onCreate and removed in onDestroy; onResume
 * starts a task and onStop cancels it.
 */
package apollo.hos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bussinessLogic.EventBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import tasks.AsyncTaskExecutorService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.StorageSetting;
import utils.Utils;
import utils.VINVerificationKt;
import utils.WindowInsetsHelper;

/**
 * Listens to three sources: swipe-to-refresh (onRefresh), ECM data samples (the On* callbacks) and
 * Bluetooth adapter and device events (the on* callbacks). All of them feed the same flags and
 * views.
 */
public class DiagnosticDashboardActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, IECMData, IBluetoothListener {
    private static final String TAG = "DiagnosticDashboardActivity";
    private TextView tvLocationAvailability;
    private TextView tvStorageSpace;
    private TextView tvBatteryLevel;
    private TextView tvBluetooth;
    private TextView tvEngineData;
    private TextView tvRpm;
    private TextView tvSpeed;
    private TextView tvVin;

    private Button btnTest;
    private Button btnContinue;
    /**
     * True once a pass finds location, storage, battery and the device check all passing. The
     * TaskControl loop stops on it. doDiagnostic resets it at the start of each pass, and the Test
     * button resets it too.
     */
    private boolean diagOk = false;
    private TextView tvEngineHours;
    private TextView tvOdometer;
    private Button btnScan;
    private TextView tvFirmware;
    private TextView tvBluetoothLabel;
    /**
     * The list uses the format with time zone; dateFormat2 drives the dashboard clock without a
     * zone.
     */
    private final SimpleDateFormat dateFormat  = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);
    private final SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    /**
     * Static, so the battery log throttle is shared by every instance of this screen. It holds the
     * millisecond time of the last logged reading.
     */
    private static long batteryLevelStoreTime;
    /**
     * Starts at -1 so the first reading is logged, unless the level read is itself -1.
     */
    private static int lastLoggedBatteryLevel = -1;
    /**
     * Read from the "origin" extra. It defaults to "principal" when extras exist and stays null
     * when there are none. goToNextActivity uses it to choose its route.
     */
    private String origin;
    /**
     * The diagnostic task now running, if any. onRefresh replaces it, and onStop cancels it and
     * sets it to null.
     */
    private TaskControl taskControl = null;
    /**
     * From the "login" extra. When true, goToNextActivity skips the direct jump to
     * PrincipalActivity for the principal, vehicle_profile and devices_list origins.
     */
    private Boolean isFromLogin=false;
    SwipeRefreshLayout swipeRefreshLayout;


    View viewDashboard;
    ImageView ivSpeed;
    ImageView ivRpm;
    ImageView ivLocation;
    ImageView ivStorage;
    ImageView ivBluetooth;
    ImageView ivBatteryLevelDash;
    ImageView ivEngineState;
    View viewSpeedIndicator;
    View viewRpmIndicator;
    TextView tvSpeedDash;
    TextView tvSpeedTime;
    TextView tvClock;
    TextView tvRpmDash;
    TextView tvRpmTime;
    TextView tvOdometerDash;
    TextView tvOdometerTime;
    TextView tvEngineHoursDash;
    TextView tvEngineTime;
    LinearLayout llStatusSpeed;
    LinearLayout llStatusRpm;
    LinearLayout llStatusOdometer;
    LinearLayout llStatusEH;
    LinearLayout llStatusEngine;
    TextView tvFirmwareDash;
    TextView tvVinText;

    /**
     * Last odometer sample that passed the freshness check, stored unconverted.
     * updateLastEngineHours uses it for the ATBS fallback.
     */
    ECMDoubleValue odo = null;
    /**
     * Per-signal results written by the ECM update methods and cleared on Bluetooth loss.
     * updateEngineState passes engine data only when all four are true.
     */
    boolean rpmOk = false;
    boolean odometerOk = false;
    boolean speedOk = false;
    boolean engHoursOk = false;
    boolean engineDataOk;
    boolean locationOk = false;
    boolean storageOk = false;
    boolean batteryOk = false;
    boolean btConnectionOk = false;
    /**
     * Set by updateBluetoothConnection only when Bluetooth is configured. The long-press handler
     * and the device check in updateOtherFeatures read it.
     */
    BluetoothDevice device = null;
    /**
     * Last needle positions in display units (speed units, and thousands of RPM). They are the
     * start angles for the next sweep.
     */
    double lastSpeed = 0;
    double lastRpm = 0;

    /**
     * Set true at the end of onCreate and false in onDestroy.
     */
    private boolean viewCreationComplete = false;

    /**
     * Wires the buttons and the long-press. It must run after LoadingUI, because every handler
     * uses views bound there.
     */
    private void LoadingEvent() {
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "btnTest::onClick");
                // Clearing diagOk lets the new task loop run again. The UI is blanked before the
                // refresh so stale results are not shown during the pass. Continue is enabled
                // right away, not when the task ends.
                diagOk = false;
                cleanUI();
                onRefresh();
                btnContinue.setEnabled(true);
                ApolloLogger.getInstance().d(TAG, "UpdateCarrierEditLogs clicked");
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "btnContinue::onClick");
                // GPS is checked again at click time. When it is off, location is marked failed
                // and Continue is disabled until the next task finishes or Test is pressed.
                if (Utils.IsGPSProviderEnabled()) {
                    goToNextActivity();
                } else {
                    Toast.makeText(DiagnosticDashboardActivity.this, getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();
                    tvLocationAvailability.setText(R.string.failure);
                    tvLocationAvailability.setTextColor(Color.RED);
                    btnContinue.setEnabled(false);
                }
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "btnScan::onClick");
                // The device list is told it was opened from here through the "origin" extra, and
                // this screen is closed.
                Intent intent = new Intent(DiagnosticDashboardActivity.this, DeviceListActivity.class);
                intent.putExtra("origin", "diagnostic");
                startActivity(intent);
                finish();
            }
        });

        // Long-press on the engine icon shows the connected device's name and MAC address.
        // Returning true consumes the press on every path, including when no device is stored.
        ivEngineState.setOnLongClickListener(view -> {
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
              if(device == null) return true;
                // From Android 12 (API S) on, reading the device name and address needs
                // BLUETOOTH_CONNECT. If it is not granted, the permission is requested with code
                // 1001 and this press shows nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                        return true;
                    }
                }
              String name = device.getName();
              String mac = device.getAddress();
              Toast.makeText(this, "Device Name: " + name + "\nMac address: " + mac, Toast.LENGTH_LONG).show();
            }
            else {
              Toast.makeText(this, "Not connected to any bluetooth device.", Toast.LENGTH_SHORT).show();
            }
            return true;
        });
    }

    /**
     * Binds every view. The list widgets are looked up on the activity, and the dashboard widgets
     * inside viewDashboard. Some ids (tvSpeed, tvRpm, tvOdometer, tvFirmware) exist in both. An
     * activity-level lookup returns the first match in layout order, so which widget it gets
     * depends on the layout.
     */
    private void LoadingUI() {
        tvLocationAvailability = findViewById(R.id.tvLocationAvailavility);
        tvStorageSpace = findViewById(R.id.tvStorageSpace);
        tvBatteryLevel = findViewById(R.id.tvBatteryLevel);
        tvBluetooth = findViewById(R.id.tvBluetooth);
        tvEngineData = findViewById(R.id.tvEngineData);
        tvRpm = findViewById(R.id.tvRPM);
        tvOdometer = findViewById(R.id.tvOdometer);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvEngineHours = findViewById(R.id.tvEngineHours);
        tvFirmware = findViewById(R.id.tvFirmware);
        btnTest = findViewById(R.id.btnTest);
        btnContinue = findViewById(R.id.btnContinue);
        btnScan = findViewById(R.id.btnScan);
        tvBluetoothLabel = findViewById(R.id.textView4);
        tvVin = findViewById(R.id.tvVin);

        viewDashboard = findViewById(R.id.viewDashboard);
        ivSpeed = viewDashboard.findViewById(R.id.ivSped);
        ivRpm = viewDashboard.findViewById(R.id.ivRpm);
        viewSpeedIndicator = viewDashboard.findViewById(R.id.viewSpeedIndicator);
        viewRpmIndicator = viewDashboard.findViewById(R.id.viewRpmIndicator);
        tvSpeedDash = viewDashboard.findViewById(R.id.tvSpeed);
        tvSpeedTime = viewDashboard.findViewById(R.id.tvSpeedTime);
        tvClock = viewDashboard.findViewById(R.id.tvClock);

        tvVinText = viewDashboard.findViewById(R.id.tvVinText);

        tvRpmDash = viewDashboard.findViewById(R.id.tvRpm);
        tvRpmTime = viewDashboard.findViewById(R.id.tvRpmTime);
        tvEngineHoursDash = viewDashboard.findViewById(R.id.tvEngine);
        tvEngineTime = viewDashboard.findViewById(R.id.tvEngineTime);
        tvOdometerDash = viewDashboard.findViewById(R.id.tvOdometer);
        tvOdometerTime = viewDashboard.findViewById(R.id.tvOdometerTime);
        tvFirmwareDash = viewDashboard.findViewById(R.id.tvFirmware);

        ivLocation = viewDashboard.findViewById(R.id.ivLocation);
        ivStorage = viewDashboard.findViewById(R.id.ivStorage);
        ivBluetooth = viewDashboard.findViewById(R.id.ivBluetooth);
        ivBatteryLevelDash = viewDashboard.findViewById(R.id.ivBatteryLevel);
        ivEngineState = viewDashboard.findViewById(R.id.ivEngineState);

        llStatusSpeed = viewDashboard.findViewById(R.id.llStatusSpeed);
        llStatusRpm = viewDashboard.findViewById(R.id.llStatusRpm);
        llStatusEngine = viewDashboard.findViewById(R.id.llStatusEngine);
        llStatusEH = viewDashboard.findViewById(R.id.llStatusEH);
        llStatusOdometer = viewDashboard.findViewById(R.id.llStatusOdometer);

        // Pulling down calls onRefresh, which starts a new diagnostic task.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(100);

        // Plays the indicator intro animations. The angle arguments are ignored by startAnimation.
        startAnimation(0, 270);
        // The scan button only appears when Bluetooth is the configured connection; the options
        // menu follows the same rule.
        if (Utils.isBluetoothConfig()) {
            btnScan.setVisibility(View.VISIBLE);
        } else {
            btnScan.setVisibility(View.GONE);
        }
    }

    /**
     * Blanks the list results and resets the dashboard tiles to white before a new test. The
     * pass/fail flags are left as they are; the next pass writes fresh texts and colours.
     */
    private void cleanUI() {
        tvLocationAvailability.setText("");
        tvStorageSpace.setText("");
        tvBatteryLevel.setText("");
        tvBluetooth.setText("");

        //Engine Data
        tvSpeedDash.setText("");
        tvSpeedDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusSpeed.setBackgroundColor(Color.rgb(255, 255, 255));
        tvSpeedTime.setText("");
        tvRpmDash.setText("");
        tvRpmDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusRpm.setBackgroundColor(Color.rgb(255, 255, 255));

        tvRpmTime.setText("");
        tvOdometerDash.setText("");
        tvOdometerDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusOdometer.setBackgroundColor(Color.rgb(255, 255, 255));
        tvOdometerTime.setText("");
        tvEngineHoursDash.setText("");
        tvEngineHoursDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusEH.setBackgroundColor(Color.rgb(255, 255, 255));
        tvEngineTime.setText("");
        llStatusEngine.setBackgroundColor(Color.rgb(255, 255, 255));

        // Resets the list VIN label to just its "VIN:" prefix.
        tvVin.setText(getString(R.string.text_dash_vin) + ":");
    }

    /**
     * One diagnostic pass, called from TaskControl's background thread. Engine state is recomputed
     * from the flags set by ECM callbacks; nothing is polled here. Then the other checks run and
     * diagOk is recomputed. Any exception is reported and logged so the loop goes on.
     */
    private void doDiagnostic() {
        diagOk = false;
        try {

            updateEngineState();
            updateOtherFeatures();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.doDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "doDiagnostic", ex);
        }
    }

    /**
     * Levels below 15 fail; for example 14 fails and 15 passes. batteryOk is only assigned in the
     * pass branch.
     */
    private void updateBatteryLevel() {
        try {
            // When called off the UI thread, the lambda is only posted. The try/catch then covers
            // just the posting, and an exception inside the lambda is not caught here. The same
            // holds for the other runOnUiThread wrappers in this class.
            runOnUiThread(() -> {

                int BatteryLevel = Utils.BatteryLevel();
                // Logs when the level changes, or when more than 3,600,000 ms (one hour) has
                // passed since the last log. A steady 80 is logged once and then again only after
                // an hour.
                if (BatteryLevel != lastLoggedBatteryLevel || (System.currentTimeMillis() - batteryLevelStoreTime) > 3600000) {
                    ApolloLogger.getInstance().d(TAG, "Battery Level: " + BatteryLevel);
                    lastLoggedBatteryLevel = BatteryLevel;
                    batteryLevelStoreTime = System.currentTimeMillis();
                }
                if(BatteryLevel <15) {
                    tvBatteryLevel.setText(getString(R.string.failure));
                    tvBatteryLevel.setTextColor(Color.RED);
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_down);
                }
                else {
                    tvBatteryLevel.setText(getString(R.string.passed));
                    tvBatteryLevel.setTextColor(Color.rgb(0, 153, 0));
                    batteryOk = true;
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_ok);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateBatteryLevel: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateBatteryLevel", ex);
        }
    }


    /**
     * When Bluetooth is not configured, the row is hidden and the method returns without touching
     * device or btConnectionOk. In that case the device check depends on engine data alone.
     */
    private void updateBluetoothConnection() {
        if(!Utils.isBluetoothConfig())
        {
            tvBluetooth.setVisibility(View.GONE);
            tvBluetoothLabel.setVisibility(View.GONE);
            ivBluetooth.setVisibility(View.GONE);
            return;
        }
        ivBluetooth.setVisibility(View.VISIBLE);

        BluetoothConnectionManager.getInstance();
        device = BluetoothConnectionManager.getDevice();
        // No stored device is handled as a disconnection, which also clears all four engine flags.
        if (device == null)   {
            updateBluetoothState(false);
            return;
        }
        // Only the connection state is checked here; the engine flags stay as the ECM callbacks
        // left them.
        btConnectionOk = BluetoothConnectionManager.getInstance().isDeviceConnected();
        updateBluetoothState(btConnectionOk);
    }

    /**
     * A connected state only repaints the Bluetooth row. In the disconnected branch, the flag
     * writes happen at once on the calling thread, while the label updates are posted.
     */
    private void updateBluetoothState(boolean connected) {
        if (connected) {
            runOnUiThread(() -> {
                tvBluetooth.setText(getString(R.string.passed));
                tvBluetooth.setTextColor(Color.rgb(0, 153, 0));
                ivBluetooth.setImageResource(R.drawable.bluetooth_ok);
            });
        } else {
            // Losing the connection clears all four engine flags. The
            // labels are set to "missing", and the combined engine state is recomputed as failed.
            speedOk = false;
            rpmOk = false;
            odometerOk = false;
            engHoursOk = false;

            runOnUiThread(() -> {
                tvBluetooth.setText(getString(R.string.failure));
                tvBluetooth.setTextColor(Color.RED);
                ivBluetooth.setImageResource(R.drawable.bluetooth_error);
            });

            updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
            updateLastRPMStatus(false,0,"");
            updateLastOdometerStatus(false,0,getString(R.string.miles),"");
            updateEngineHoursStatus(false, 0,"");

            updateEngineState();
        }
    }

    /**
     * Refreshes the dashboard clock; it runs on every pass and on every speed sample.
     */
    private void updateClockTime() {
        try {
            runOnUiThread(() -> {
                String currentDateTimeString = dateFormat2.format(System.currentTimeMillis());
                tvClock.setText(currentDateTimeString);
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateClockTime: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateClockTime", ex);
        }
    }

    /**
     * Paints the engine-hours list text, dashboard text, time and tile from one colour. It does
     * not set engHoursOk; callers do. For example, 1234.56 hours with status true shows "1234.6
     * hours" in green, and status false shows the "missing" text in red with the time cleared.
     */
    private void updateEngineHoursStatus(final boolean status, final double hours, final String date) {
        runOnUiThread(() -> {
            int color;
            String date1 = date;
            String text = getString(R.string.missing);
            if (status) {
                text = String.format(Locale.US, "%.1f", hours) + " " + getString(R.string.hours);
                color = Color.rgb(0, 153, 0);
            } else {
                color = Color.RED;
                date1 = "";
            }
            tvEngineHours.setText(text);
            tvEngineHours.setTextColor(color);
            tvEngineHoursDash.setText(text);
            tvEngineHoursDash.setTextColor(color);
            tvEngineTime.setText(date1);
            llStatusEH.setBackgroundColor(color);
        });
    }

    /**
     * engineDataOk is assigned inside the posted lambda, so it changes only when the lambda runs
     * on the UI thread. Callers that post a signal update first and call this second get the new
     * flag counted, because posts from one thread run in order.
     */
    private void updateEngineState() {
        try {
            runOnUiThread(() -> {
                engineDataOk = (rpmOk && odometerOk && speedOk && engHoursOk);
                if (engineDataOk) {   //All engine state variables are true
                    tvEngineData.setText(getString(R.string.passed));
                    tvEngineData.setTextColor(Color.rgb(0, 153, 0));
                    ivEngineState.setImageResource(R.drawable.check_engine_ok);
                    llStatusEngine.setBackgroundColor(Color.rgb(0, 153, 0));
                } else {
                    tvEngineData.setText(getString(R.string.failure));
                    tvEngineData.setTextColor(Color.RED);
                    ivEngineState.setImageResource(R.drawable.check_engine);
                    llStatusEngine.setBackgroundColor(Color.RED);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateEngineState: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateEngineState", ex);
        }
    }

    /**
     * An empty firmware string shows "not available" in the list and "Firmware: -" on the
     * dashboard.
     */
    private void updateFirmware() {
        try {
            runOnUiThread(() -> {

                String firmwareValue = ConnectionManager.getInstance().getFirmwareVersion();
                if (firmwareValue.isEmpty()) {
                    tvFirmware.setText(getString(R.string.not_available));
                    tvFirmwareDash.setText(String.format("%s: -", getString(R.string.firmware)));
                } else {
                    tvFirmware.setText(firmwareValue);
                    tvFirmwareDash.setText(String.format("%s: %s", getString(R.string.firmware), firmwareValue));
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateFirmware: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateFirmware", ex);
        }
    }


    /**
     * A missing sample, or one with a timestamp of zero or less, falls back for ATBS devices to a
     * value derived from the last fresh odometer reading. Otherwise it shows "missing". A sample
     * older than 120 seconds fails. The list shows the raw value while the dashboard rounds to one
     * decimal.
     */
    private void updateLastEngineHours(final ECMDoubleValue value, final long today) {
        try {
            runOnUiThread(() -> {
                if (value == null || value.getTimestamp().getTime() <= 0) {
                    // ATBS devices: engine hours are derived from the last odometer reading
                    if (ConnectionManager.getInstance().getDeviceType("") == Core.BTDeviceType.ATBS && odo != null) {
                        // Fallback value is the stored odometer value divided by 30, in double
                        // arithmetic; for example, 90000 gives 3000.0. It is shown with the
                        // odometer's timestamp.
                        tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(odo.getTimestamp().getTime()), odo.getValue() / 30, getString(R.string.hours)));
                        tvEngineHours.setTextColor(Color.rgb(0, 153, 0));
                        engHoursOk = true;
                        tvEngineHoursDash.setText(String.format("%s %s", odo.getValue() / 30, getString(R.string.hours)));
                        tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                        tvEngineTime.setText(dateFormat.format(odo.getTimestamp().getTime()));
                        llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                    } else {
                        updateEngineHoursStatus(false, 0,"");
                    }
                    return;
                }

                tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(value.getTimestamp().getTime()), value.getValue(), getString(R.string.hours)));
                // today is in seconds and the timestamp in milliseconds, so the sample passes when
                // it is less than 120 seconds old. With today 1000, a timestamp of 900,000 ms (900
                // s) passes because 880 < 900. A timestamp of 870,000 ms fails.
                if (today - 2 * 60 < value.getTimestamp().getTime() / 1000) {
                    tvEngineHours.setTextColor(Color.rgb(0, 153, 0));
                    engHoursOk = true;
                    tvEngineHoursDash.setText(String.format("%s %s", String.format(Locale.US, "%.1f", value.getValue()), getString(R.string.hours)));
                    tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                    tvEngineTime.setText(dateFormat.format(value.getTimestamp().getTime()));
                    llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                } else {
                    engHoursOk = false;
                    updateEngineHoursStatus(false, 0,"");
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateLastEngineHours: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastEngineHours", ex);
        }
    }

    /**
     * Checks the odometer sample for presence and freshness within 120 seconds. When the active
     * driver's distance unit code is 2, it converts to kilometres. The displayed value is
     * truncated to an int, so 1234.9 miles shows as 1234.
     */
    private void updateLastOdometer(final ECMDoubleValue value, final long today) {
        try {
            runOnUiThread(() -> {
                String UnitName = getString(R.string.miles);
                // Only an exact zero timestamp counts as missing here, unlike the engine-hours
                // check, which also rejects negative values.
                if (value == null || value.getTimestamp().getTime() == 0) {
                    updateLastOdometerStatus(false,0,UnitName,"");
                    return;
                }

                Driver driver = MySingleton.getInstance().getActiveDriver();
                int Value = (int) value.getValue();
                if ((driver != null) && (driver.getDistanceUnitCode() == 2)) {
                    UnitName = getString(R.string.kilometers);
                    Value = (int) Utils.ConvertMilesToKm(value.getValue());
                }

                if (today - 2 * 60 >= value.getTimestamp().getTime() / 1000) {
                    odometerOk = false;
                    updateLastOdometerStatus(false,0,UnitName,"");
                    return;
                }

                odometerOk = true;
                // The unconverted sample is kept for the engine-hours fallback.
                odo = value;
                updateLastOdometerStatus(true, Value, UnitName, dateFormat.format(value.getTimestamp().getTime()));
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateLastOdometer: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastOdometer", ex);
        }
    }

    /**
     * On success the list shows "date - value unit" and the dashboard "value unit". On failure
     * both show "missing" in red and the time is cleared.
     */
    private void updateLastOdometerStatus(final boolean status, final int value, final String unit, final String date) {
        runOnUiThread(() -> {
            int color;
            String date1 = date;
            String text = getString(R.string.missing);
            String dash = getString(R.string.missing);
            if (status) {
                text = date1 + " - " + value + " " + unit;
                dash = value + " " + unit;
                color = Color.rgb(0, 153, 0);
            } else {
                color = Color.RED;
                date1 = "";
            }
            tvOdometer.setText(text);
            tvOdometer.setTextColor(color);
            tvOdometerDash.setText(dash);
            tvOdometerDash.setTextColor(color);
            tvOdometerTime.setText(date1);
            llStatusOdometer.setBackgroundColor(color);
        });
    }

    /**
     * RPM must be fresher than the other signals: under 60 seconds old. The needle maps thousands
     * of RPM at 270/7 degrees each, so 7000 RPM reaches the 270-degree end. For example, 3500 RPM
     * gives 3.5 × 38.57 ≈ 135 degrees.
     */
    private void updateLastRPM(final ECMDoubleValue value, final long today) {
        try {
            runOnUiThread(() -> {
                if (value == null || value.getTimestamp().getTime() == 0) {
                    updateLastRPMStatus(false,0,"");
                    return;
                }

                if (today - 60 >= value.getTimestamp().getTime() / 1000) {
                    rpmOk = false;
                    updateLastRPMStatus(false,0,"");
                    return;
                }

                rpmOk = true;
                // The int cast truncates the displayed RPM; 3499.9 shows as 3499.
                updateLastRPMStatus(true, (int) value.getValue(), dateFormat.format(value.getTimestamp().getTime()));

                double iValue = value.getValue()/1000;
                float degree = ((float)lastRpm)*(270/7f);
                float degreeTemp =((float)iValue)*(270/7f);
                if((degreeTemp >= 0) && (degreeTemp <= 270))
                {
                  // The needle always sweeps from the previous angle to the new one, whether RPM
                  // rises or falls.
                  if(lastRpm <= iValue) {
                    startRotateRpm(degree, degreeTemp);
                  }
                  else {
                    startRotateRpm(degree, degreeTemp);
                  }
                  lastRpm = iValue;
                }
                else {
                  // Above 7000 RPM the needle is pinned at 270 degrees, and lastRpm keeps its old
                  // value, so the next sweep starts from that older angle. A negative angle starts
                  // no animation.
                  if(iValue*(270/7f) > 270) {
                    startRotateRpm(degree, 270);
                  }
                }

            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateLastRPM: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastRPM", ex);
        }
    }

    private void updateLastRPMStatus(final boolean status, final int value, final String date) {
        runOnUiThread(() -> {
            int color;
            String date1 = date;
            String text = getString(R.string.missing);
            String dash = getString(R.string.missing);
            if (status) {
                text = date1 + " - " + value + " " + getString(R.string.rpm);
                dash = value + " " + getString(R.string.rpm);
                color = Color.rgb(0, 153, 0);
            } else {
                date1 = "";
                color = Color.RED;
            }
            tvRpm.setText(text);
            tvRpm.setTextColor(color);
            tvRpmDash.setText(dash);
            tvRpmDash.setTextColor(color);
            tvRpmTime.setText(date1);
            llStatusRpm.setBackgroundColor(color);
        });
    }

    /**
     * Speed passes when it is less than 120 seconds old. It is shown in mph, or in km/h when the
     * driver's distance unit code is 2, truncated to an int.
     */
    private void updateLastSpeed(final ECMDoubleValue value, final long today) {
        try {
            runOnUiThread(() -> {


                if (value == null || value.getTimestamp().getTime() == 0) {
                    updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
                    return;
                }
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String Unit = getString(R.string.mph);
                int Value = (int) value.getValue();
                if ((driver != null) && (driver.getDistanceUnitCode() == 2)) {
                    Unit = getString(R.string.kmh);
                    Value = (int) Utils.ConvertMilesToKm(value.getValue());
                }

                if (today - 2 * 60 >= value.getTimestamp().getTime() / 1000) {
                    speedOk = false;
                    updateLastSpeedStatus(false, 0, Unit, "");
                    return;
                }

                speedOk = true;
                updateLastSpeedStatus(true, Value, Unit, dateFormat.format(value.getTimestamp().getTime()));


                // Each display unit turns the needle 2.0833333 degrees, so 60 gives 125 degrees
                // and about 129.6 reaches the 270-degree end. The km/h value is used when that
                // unit is active.
                float degree = ((float)lastSpeed)*2.0833333f;
                float degreeTemp =Value*2.0833333f;
                if((degreeTemp >= 0) && (degreeTemp <= 270))
                {
                  if(lastSpeed <= Value)
                    startRotateSpeed(degree, degreeTemp);
                  else
                    startRotateSpeed(degree, degreeTemp);
                  lastSpeed = Value;
                }
                else {
                  // Faster speeds pin the needle at 270 degrees without updating lastSpeed;
                  // negative values start no animation.
                  if(degreeTemp > 270) {
                    startRotateSpeed(degree, 270);
                  }
                }

            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateLastSpeed: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastSpeed", ex);
        }
    }

    /**
     * On success the list shows "date - value unit" and the dashboard "value unit". On failure
     * both show "missing" in red and the time is cleared.
     */
    private void updateLastSpeedStatus(final boolean status, final int value, final String unit, final String date) {
        runOnUiThread(() -> {
            int color;
            String date1 = date;
            String text = getString(R.string.missing);
            String dash = getString(R.string.missing);
            if (status) {
                text = date1 + " - " + value + " " + unit;
                dash = value + " " + unit;
                color = Color.rgb(0, 153, 0);
            } else {
                date1 = "";
                color = Color.RED;
            }
            tvSpeed.setText(text);
            tvSpeed.setTextColor(color);
            tvSpeedDash.setText(dash);
            tvSpeedDash.setTextColor(color);
            tvSpeedTime.setText(date1);
            llStatusSpeed.setBackgroundColor(color);
        });
    }

    private void updateLocation() {
        try {
            runOnUiThread(() -> {
                GPSLocation location = GPSService.getGpsLocation();
                // Location fails when the GPS provider is off, when there is no fix, or when the
                // longitude is exactly 0.0.
                if (!Utils.IsGPSProviderEnabled() || location== null || location.getLongitude() == 0.0) {
                    tvLocationAvailability.setText(getString(R.string.failure));
                    tvLocationAvailability.setTextColor(Color.RED);
                    ivLocation.setImageResource(R.drawable.location_error);
                }
                else {
                    tvLocationAvailability.setText(getString(R.string.passed));
                    tvLocationAvailability.setTextColor(Color.rgb(0, 153, 0));
                    locationOk = true;
                    ivLocation.setImageResource(R.drawable.location_on);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateLocation: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLocation", ex);
        }
    }

    /**
     * Runs every non-engine check and then derives diagOk. The checks post their updates, so when
     * this runs off the UI thread the flags read at the end may still hold results from an earlier
     * pass.
     */
    private void updateOtherFeatures() {
        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        // Passes the last VIN from BluetoothService, or "" when there is none.
        updateVinAfterConnection(BluetoothService.getLastVINValue() == null ? "" :BluetoothService.getLastVINValue().getValue());
        updateBluetoothConnection();
        updateClockTime();

       // Without Bluetooth config, engine data must pass. With Bluetooth config and no stored
       // device, the device check passes regardless of engine data. With a device, engine data
       // must pass. For example: Bluetooth configured, no device, and location, storage and
       // battery passing gives diagOk true, ending the loop.
       boolean isDeviceOkay = (!Utils.isBluetoothConfig() && engineDataOk) || (Utils.isBluetoothConfig() && device == null) || (Utils.isBluetoothConfig() && device != null && engineDataOk);
        diagOk = locationOk && storageOk && batteryOk && isDeviceOkay ;

    }

    /**
     * The storage threshold is 512000 in normal builds; testing builds read it from
     * StorageSetting. Available storage below the threshold fails; for example, 600000 passes
     * against 512000.
     */
    private void updateStorageSpace() {
        try {
            runOnUiThread(() -> {

                long storageValue;
                if(BuildConfig.IS_TESTING_BUILD)
                    storageValue = StorageSetting.INSTANCE.getStorageValue();
                else
                    storageValue = 512000L;

                if (Utils.StorageAvailable() < storageValue) {
                    tvStorageSpace.setText(getString(R.string.failure));
                    tvStorageSpace.setTextColor(Color.RED);
                    ivStorage.setImageResource(R.drawable.storage_error);
                }
                else {
                    tvStorageSpace.setText(getString(R.string.passed));
                    tvStorageSpace.setTextColor(Color.rgb(0, 153, 0));
                    storageOk = true;
                    ivStorage.setImageResource(R.drawable.storage_ok);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateStorageSpace: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateStorageSpace", ex);
        }
    }

    /**
     * The VIN text comes from BluetoothService's last value. A non-empty, valid VIN is shown in
     * the normal colour; an empty or invalid one shows "not available" in red. When that value or
     * its string is null, the vinNumber argument is shown as it is, without a prefix.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVinAfterConnection(String vinNumber) {
        try {

            String vinText = getString(R.string.not_available);
            // Holds a colour int, which is applied as the text colour, not as a background.
            int backgroundDrawable = ContextCompat.getColor(this,R.color.backgroundRed);
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue()!=null && !BluetoothService.getLastVINValue().getValue().isEmpty()) {

                vinText=BluetoothService.getLastVINValue().getValue();
                if (Utils.validateVin(vinText)) {
                    backgroundDrawable = ContextCompat.getColor(this,R.color.backgroundColor);
                } else {
                    vinText=getString(R.string.not_available);
                }
            }
            if(BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue()!=null)
            {
                String finalVinText = vinText;
                runOnUiThread(() -> tvVinText.setText(String.format("%s: %s", getString(R.string.text_dash_vin), finalVinText)));
            }
            else {
                //For these cases, the value may still be "" or "Not Available", so displaying the vinNumber as it is (whatever we have)
                    runOnUiThread(() -> tvVinText.setText(vinNumber));
            }

            int finalBackgroundDrawable = backgroundDrawable;

            // After 300 ms on the main looper, the colour and visibility are applied and VIN
            // matching runs with vinNumber. Each call posts its own delayed runnable.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                tvVinText.setTextColor(finalBackgroundDrawable);
                tvVinText.setVisibility(View.VISIBLE);
                VINVerificationKt.isVINMatches(this, vinNumber);
            }, 300);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.updateVin: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }


    /**
     * The engineState argument is ignored; the combined state is rebuilt from the four flags.
     */
    @Override
    public void OnEngineState(boolean engineState) {
        updateEngineState();
    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        // Null samples are dropped. today is passed in seconds to match the freshness checks.
        // updateEngineState is called after the sample update is posted, so it sees the new flag.
        if (odometer == null) return;
        updateLastOdometer(odometer, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean isEventType) {
        // isEventType is not used here.
        if (rpm == null) return;
        updateLastRPM(rpm, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {
        if (speed == null) return;
        // updateLastSpeed runs on the UI thread and uses lastSpeed as the starting angle.
        updateLastSpeed(speed, System.currentTimeMillis() / 1000);
        // Every speed sample also reruns battery, storage, location, firmware, VIN, Bluetooth and
        // clock on the UI thread, which also recomputes diagOk.
        runOnUiThread(this::updateOtherFeatures);
        updateEngineState();
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue engineHours) {
        if (engineHours == null) return;
        updateLastEngineHours(engineHours, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnVIN(ECMStringValue vin) {
        if(vin == null) return;
        // A fresh VIN refreshes the VIN label and starts a new match check.
        updateVinAfterConnection(vin.getValue());
    }

    /**
     * Routes the driver onward after the diagnostic. Without an active driver, a dialog leads to
     * login. Otherwise certain origins go straight to PrincipalActivity. Any other case goes to
     * pending unidentified events first, then to carrier edits, then to PrincipalActivity.
     */
    public void goToNextActivity() {

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // A connected ECM writes 0 under "ECM_DISCONNNECT" for this mobile id in the realtime
        // database.
        if(BluetoothConnectionManager.getInstance().isDeviceConnected()){
            ApolloLogger.getInstance().d(TAG, "Initiated the firebase RTDB node creation");
            Utils.updateTheRTDBValues(MySingleton.getInstance().getMobileId(), "ECM_DISCONNNECT", 0);
        }
        else {
            ApolloLogger.getInstance().d(TAG, "Not connected with ECM, so no firebase RTDB node will be created");
        }

        Utils.toUpdateAssets(true);
        // No active driver: the non-cancelable dialog is the only way forward, and OK opens
        // LoginActivity with origin "diagnostic".
        if(driver== null){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog
                    .setCancelable(false)
                    .setTitle("")
                    .setMessage(getString(R.string.device_ready))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            Bundle b = new Bundle();
                            b.putString("origin", "diagnostic");
                            Intent intent = new Intent(DiagnosticDashboardActivity.this, LoginActivity.class);
                            intent.putExtras(b);
                            startActivity(intent);
                            finish();
                        }
                    });
            Dialog dialog = alertDialog.create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        }
        else {
            if(!isFromLogin) {
                // A null origin, which happens when no extras were given, skips this shortcut and
                // goes through the event checks.
                if("principal".equals(origin) || "vehicle_profile".equals(origin) || "devices_list".equals(origin)) {
                    startActivity(new Intent(DiagnosticDashboardActivity.this, PrincipalActivity.class));
                    finish();
                    return;
                }
            }

            String mobileId = MySingleton.getInstance().getMobileId();
            String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
            Intent intent;
            // Unidentified events for this driver, mobile id and tractor take priority over
            // carrier edits.
            if(EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(),mobileId,tractorNumber).size()>0){
                intent = new Intent(DiagnosticDashboardActivity.this, UnidentifiedListActivity.class);
            } else{
                List<Event> events = EventBL.GetCarrierEditEvents(driver.getHosDriverId());
                if(events != null && events.size()>0) {
                    intent = new Intent(DiagnosticDashboardActivity.this, CarrierEditListActivity.class);
                } else {
                    intent = new Intent(DiagnosticDashboardActivity.this, PrincipalActivity.class);
                }
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Turning the adapter off, or starting to, closes the GATT connection and runs the
     * disconnected path, which clears the engine flags.
     */
    @Override
    public void onAdapterStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
            updateBluetoothState(false);
        }
    }

    /**
     * Left empty without calling super, so Back does nothing on this screen. It is left only
     * through Continue, Scan or the Devices menu.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        // Edge-to-edge must be enabled before setContentView, and the listener below then applies
        // the system-bar insets.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_diagnostic_dashboard);

        View rootView = findViewById(R.id.swipeRefreshLayout);
        // The side and bottom insets go to the root. The top inset pads the scroll view and also
        // moves the refresh spinner below the status bar, starting at the inset and ending 120 px
        // lower.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Side and bottom insets go to the root; the top inset goes to the scroll view
            v.setPadding(insets.left, 0, insets.right, insets.bottom);

            View contentScrollView = findViewById(R.id.content_scroll_view);
            contentScrollView.setPadding(0, insets.top, 0, 0);

            swipeRefreshLayout.setProgressViewOffset(true, insets.top, insets.top + 120);
            return windowInsets;
        });

        setTitle(getString(R.string.diagnostic));

        if (getIntent() != null && getIntent().getExtras() != null) {
            BaseBundle bundle = getIntent().getExtras();
            origin = bundle.getString("origin", "principal");
            isFromLogin = bundle.getBoolean("login",false);
        }

        // Views must be bound before the handlers that use them are wired, and both before the
        // data listeners can call into the views.
        LoadingUI();
        LoadingEvent();
        // Both listeners stay registered until onDestroy, so samples still arrive while the screen
        // is stopped.
        ECMDataManager.getInstance().addDataListener(this);
        BluetoothConnectionManager.getInstance().addListener(this);
        viewCreationComplete = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The Devices menu exists only with Bluetooth config; true is returned either way.
        if(Utils.isBluetoothConfig())
        {
            inflater.inflate(R.menu.diagnostic, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreationComplete = false;
        // Clears the VIN verification state, then unregisters both listeners added in onCreate.
        VINVerificationKt.resetVars();
        ECMDataManager.getInstance().removeDataListener(this);
        BluetoothConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // A new connection only requests an asset update; the UI picks it up on the next pass or
        // speed sample.
        Utils.toUpdateAssets(true);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Closes GATT, clears the engine flags through the disconnected path, and requests an
        // asset update.
        BluetoothConnectionManager.closeGattBluetooth();
        updateBluetoothState(false);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the device list like the Scan button and closes this screen. Any item selection
        // returns true.
        if (item.getItemId() == R.id.DevicesMenu) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("origin", "diagnostic");
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts a new diagnostic task after cancelling any running one. The spinner is stopped in
     * onPostExecute.
     */
    @Override
    public void onRefresh() {
        // Each refresh starts a new task. A task that is still running is cancelled first.
        if (taskControl != null) {
            taskControl.cancel();
        }
        swipeRefreshLayout.setRefreshing(true);
        taskControl = new TaskControl(getString(R.string.doing_automatic_diagnostic));
        // The 0 passed here is what doInBackground returns.
        taskControl.execute(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continue stays disabled on every resume until the new task finishes.
        btnContinue.setEnabled(false);
        onRefresh();
    }

    @Override
    public void onStop() {
        // Cancelling and nulling the task means onResume always starts a fresh one.
        if (taskControl != null) {
            taskControl.cancel();
            taskControl = null;
        }
        super.onStop();
    }

    /**
     * The angle arguments are not used. The speed indicator plays move_indicator_speed and the RPM
     * indicator plays move_indicator_rpm, loaded from XML.
     */
    public void startAnimation(float init, float last) {
        Animation animRpmIN = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_speed);
        Animation animSpeedIN = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_rpm);

        viewSpeedIndicator.startAnimation(animRpmIN);
        viewRpmIndicator.startAnimation(animSpeedIN);
    }


    /**
     * Sweeps both indicators between 61 and 300 degrees over one second, forward when direction is
     * true and back otherwise. One Animation instance is shared by both views.
     */
    public void startRotate(boolean direction) {
        Animation animRotate;
        if (direction) {
            animRotate = new RotateAnimation(61f, 300f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animRotate = new RotateAnimation(300f, 61f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setStartOffset(0);
        animRotate.setDuration(1000);
        viewRpmIndicator.startAnimation(animRotate);
        viewSpeedIndicator.startAnimation(animRotate);
    }

    /**
     * Rotates around the view centre from init to last over one second. A repeat count of -1
     * (Animation.INFINITE) keeps repeating the sweep until the next animation started on that view
     * replaces it.
     */
    public void startRotateRpm(float init, float last) {
        Animation animRotate = new RotateAnimation(init, last, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setRepeatCount(-1);
        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setStartOffset(0);
        animRotate.setDuration(1000);
        viewRpmIndicator.startAnimation(animRotate);
    }

    /**
     * Same as startRotateRpm, for the speed needle: an endlessly repeating one-second sweep around
     * the view centre.
     */
    public void startRotateSpeed(float init, float last) {
        Animation animRotate = new RotateAnimation(init, last, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setRepeatCount(-1);
        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setStartOffset(0);
        animRotate.setDuration(1000);
        viewSpeedIndicator.startAnimation(animRotate);
    }

    /**
     * Background runner for the diagnostic loop. The message argument is not used and action is
     * always 0. The screen is kept on from the start of the task.
     */
    public class TaskControl extends AsyncTaskExecutorService<Integer, Void, Integer> {
        private final int action;

        public TaskControl(String message) {
            action = 0;
        }

        @Override
        public void onPreExecute() {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public Integer doInBackground(Integer params) {
            try {
                // Runs at most ten passes about one second apart, and stops early after a pass
                // that sets diagOk. An interrupt during the sleep is logged and the loop goes on
                // to the next pass.
                int i = 0;
                // Up to 10 diagnostic passes, one per second, until everything passes
                while (i < 10 && !diagOk) {
                    doDiagnostic();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interruptedException) {
                        ApolloLogger.getInstance().e(TAG, "TaskControl.doInBackground", interruptedException);
                        interruptedException.printStackTrace();
                    }
                    i++;
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DiagnosticDashboardActivity.TaskControl.doInBackground: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "TaskControl.doInBackground", ex);
            }
            return params;
        }

        @Override
        public void onPostExecute(Integer response) {

            // Continue becomes available and the spinner stops whether the diagnostic passed or
            // ran out of passes.
            btnContinue.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
