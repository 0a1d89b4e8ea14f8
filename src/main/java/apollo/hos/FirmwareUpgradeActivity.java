/*
 * Runs a device firmware upgrade as a small state machine fed by broadcasts. StartUpgrade checks
 * the connection, then either tells a Bluetooth device to upgrade or, on the Suntech
 * configuration, starts a check. The check's answers arrive through firmwareReceiver, and
 * OnFirmwareStatus turns each status into status text, progress indicator state and the button's
 * enabled state. On Suntech it also issues the next step, download and then install, but only
 * while upgrading is true. The receiver is registered in onCreate before any upgrade can start and
 * unregistered in onDestroy.
 */
package apollo.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import bussinessLogic.ECMLinkUpgradeBL;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.processors.st.STDriver;

import modelClasses.ECMLinkUpgrade;

import services.ApolloLogger;

import utils.MyActivity;
import utils.Utils;

/**
 * Firmware upgrade of the connected ECM device. A Bluetooth device (PT, SOLLARIA) is told to
 * upgrade; the Suntech USB device is asked for an update, downloads it and then installs it. The
 * drivers report through ConnectionManager's ACTION_FIRMWARE_UPGRADE broadcast, shown here as
 * status and progress. Opened from the upgrade offer the upgrade starts at once; opened from the
 * menu (extra "action" 1) it waits for the button.
 */
public class FirmwareUpgradeActivity extends MyActivity {

    private static final String TAG = "FirmwareUpgradeActivity";

    private TextView tvFirmwareVersion;
    private TextView tvStatus;
    private LinearProgressIndicator lpProgressUpgrade;
    private Button btnUpgrade;
    /**
     * This is set by StartUpgrade and cleared by a completed, not-needed or failed status. An
     * AVAILABLE or DOWNLOAD_SUCCESSFUL that arrives while it is false triggers no download or
     * install.
     */
    private boolean upgrading = false;

    private final BroadcastReceiver firmwareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(ConnectionManager.EXTRA_FIRMWARE_STATUS);
            int progress = intent.getIntExtra(ConnectionManager.EXTRA_FIRMWARE_PROGRESS, 0);
            String message = intent.getStringExtra(ConnectionManager.EXTRA_FIRMWARE_MESSAGE);
            // Missing extras become empty strings and a progress of 0. That way the String switch
            // below never gets null, which would throw, and the failure text can test
            // message.isEmpty().
            OnFirmwareStatus(status != null ? status : "", progress, message != null ? message : "");
        }
    };

    private void OnFirmwareStatus(String status, int progress, String message) {
        // An empty or unknown status falls through to default and changes nothing on screen.
        switch (status) {
            case ConnectionManager.FIRMWARE_PROGRESS:
                // For a progress of 42, the text reads the upgrading label followed by " 42%" and
                // the bar fills to 42 of its maximum of 100.
                tvStatus.setText(getString(R.string.b_upgrading_firmware) + " " + progress + "%");
                lpProgressUpgrade.setIndeterminate(false);
                lpProgressUpgrade.setProgress(progress);
                break;
            case ConnectionManager.FIRMWARE_AVAILABLE:
                // Suntech: the update the device announced is downloaded first.
                if (upgrading) {
                    tvStatus.setText(getString(R.string.b_verifying_firmware));
                    STDriver.getInstance().downloadUpdate();
                }
                break;
            case ConnectionManager.FIRMWARE_DOWNLOAD_SUCCESSFUL:
                if (upgrading) {
                    tvStatus.setText(getString(R.string.b_upgrading_firmware));
                    STDriver.getInstance().startFirmwareUpdate();
                }
                break;
            case ConnectionManager.FIRMWARE_COMPLETED:
                upgrading = false;
                lpProgressUpgrade.setIndeterminate(false);
                lpProgressUpgrade.setProgress(100);
                tvStatus.setText(getString(R.string.b_firmware_upgrade_completed));
                // No upgrade is offered again until a new check finds one.
                ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (upgrade != null) {
                    upgrade.setUpgradeAvailable(0);
                    upgrade.setNumberTries(0);
                    ECMLinkUpgradeBL.UpdateECMLinkUpgrade(upgrade);
                }
                // The version is read again after completion, so the label shows what the device
                // now reports.
                UpdateFirmwareVersion();
                btnUpgrade.setEnabled(true);
                break;
            case ConnectionManager.FIRMWARE_NOT_NECESSARY:
                upgrading = false;
                lpProgressUpgrade.setVisibility(View.INVISIBLE);
                tvStatus.setText(getString(R.string.b_firmware_up_to_date));
                btnUpgrade.setEnabled(true);
                break;
            case ConnectionManager.FIRMWARE_FAILED:
            case ConnectionManager.FIRMWARE_DOWNLOAD_FAILED:
                upgrading = false;
                lpProgressUpgrade.setVisibility(View.INVISIBLE);
                // A non-empty device message is appended after a colon; an empty one leaves only
                // the failure text.
                tvStatus.setText(getString(R.string.b_upgrade_failed) + (message.isEmpty() ? "" : ": " + message));
                btnUpgrade.setEnabled(true);
                break;
            default:
                break;
        }
    }

    private void StartUpgrade() {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        // The device must be both connected and reported as upgradeable. If either check fails,
        // only the disconnected text is shown, upgrading stays false and the button stays enabled.
        if (!connectionManager.isDeviceConnected() || !connectionManager.isDeviceUpgradeable()) {
            tvStatus.setText(getString(R.string.text_device_disconnected));
            return;
        }
        ApolloLogger.getInstance().i(TAG, "Firmware upgrade started");
        upgrading = true;
        btnUpgrade.setEnabled(false);
        // The indicator may switch to indeterminate only while hidden.
        lpProgressUpgrade.setVisibility(View.INVISIBLE);
        lpProgressUpgrade.setIndeterminate(true);
        lpProgressUpgrade.setVisibility(View.VISIBLE);
        if (Utils.isSuntechConfig()) {
            // The answer of the check comes back as AVAILABLE or NOT_NECESSARY.
            tvStatus.setText(getString(R.string.b_checking_new_firmware));
            // The return value is not used on this path.
            connectionManager.isUpgradeFirmwareAvailable();
        } else if (connectionManager.isUpgradeFirmwareAvailable()) {
            tvStatus.setText(getString(R.string.b_upgrading_firmware));
            BluetoothConnectionManager.getInstance().upgradeFirmware();
        } else {
            OnFirmwareStatus(ConnectionManager.FIRMWARE_NOT_NECESSARY, 0, "");
        }
    }

    private void UpdateFirmwareVersion() {
        tvFirmwareVersion.setText(getString(R.string.firmware) + ": " + ConnectionManager.getInstance().getFirmwareVersion());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_firmware_upgrade);
        setTitle(getString(R.string.a_firmware_upgrade));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvFirmwareVersion = findViewById(R.id.tvFirmwareVersion);
        tvStatus = findViewById(R.id.tvStatus);
        lpProgressUpgrade = findViewById(R.id.lpProgressUpgrade);
        btnUpgrade = findViewById(R.id.btnUpgrade);

        lpProgressUpgrade.setMax(100);
        lpProgressUpgrade.setVisibility(View.INVISIBLE);
        UpdateFirmwareVersion();
        btnUpgrade.setOnClickListener(v -> StartUpgrade());

        ContextCompat.registerReceiver(this, firmwareReceiver, new IntentFilter(ConnectionManager.ACTION_FIRMWARE_UPGRADE), ContextCompat.RECEIVER_NOT_EXPORTED);

        // After a recreation (savedInstanceState not null) the upgrade is not started again.
        // Otherwise any "action" other than 1, including a missing extra, which reads as 0, starts
        // it at once.
        if (savedInstanceState == null && getIntent().getIntExtra("action", 0) != 1) {
            StartUpgrade();
        }
    }

    @Override
    public void onDestroy() {
        // This matches the registration in onCreate, which always runs before destruction.
        unregisterReceiver(firmwareReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
