/*
 * Checks what the app needs to record and send the driver's hours and marks each check passed in
 * green or failure in red. It also shows how many transfers and reports are still waiting.
 * runChecks runs on every resume and on Refresh, so coming back from system settings shows the new
 * state. Send logs uploads the logs and, on success, stores the upload time under LAST_S3_SAVED.
 */
package apollo.hos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bussinessLogic.ReportBL;
import bussinessLogic.TransferBL;

import dataAccess.MySQLClass;

import ecm.connection.ConnectionManager;

import java.io.IOException;

import modelClasses.Driver;

import services.ApolloLogger;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Checks what the app needs to record and send the driver's hours: internet, GPS, Bluetooth, the
 * ELD device link and the data still waiting to be sent. "Send logs" uploads the app's logs for
 * support, as the main screen does.
 */
public class TroubleshootActivity extends MyActivity {
    private static final String TAG = "TroubleshootActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot);
        setTitle(getString(R.string.a_troubleshoot));

        Button btnSendLogs = findViewById(R.id.btnSendLogs);
        btnSendLogs.setOnClickListener(v -> {
            try {
                // The upload runs on the click's thread; an IOException skips the timestamp and
                // the success toast because both follow it inside the try.
                MySQLClass.getInstance(this).uploadLogsToS3();
                // Milliseconds since the epoch, stored as text.
                Utils.SaveKey("LAST_S3_SAVED", String.valueOf(System.currentTimeMillis()));
                Toast.makeText(this, getString(R.string.a_logs_sent), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                ApolloLogger.getInstance().e(TAG, "Error uploading logs", e);
                Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
        // Read once here: if a driver logs in or out while the screen is open, the button does not
        // change until it is rebuilt.
        btnSendLogs.setEnabled(MySingleton.getInstance().getActiveDriver() != null);
        findViewById(R.id.btnRefresh).setOnClickListener(v -> runChecks());
    }

    @Override
    public void onResume() {
        super.onResume();
        runChecks();
    }

    private void runChecks() {
        showCheck(R.id.tvInternet, Utils.IsOnline());

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only whether the GPS provider is switched on in settings, not whether a position fix
        // exists.
        showCheck(R.id.tvGps, locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth has no adapter and shows failure.
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        showCheck(R.id.tvBluetooth, adapter != null && adapter.isEnabled());

        // The ELD link state comes from the ConnectionManager singleton.
        showCheck(R.id.tvDevice, ConnectionManager.getInstance().isDeviceConnected());

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        // The driver's queued transfers plus the pending reports, which are read with no driver
        // id; e.g. 3 transfers and 2 reports show 5. Without a driver nothing is read and 0 shows.
        int pending = activeDriver == null ? 0
                : TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size() + ReportBL.GetPendingReports().size();
        ((TextView) findViewById(R.id.tvPendingTransfers)).setText(String.valueOf(pending));
    }

    private void showCheck(int viewId, boolean ok) {
        TextView textView = findViewById(viewId);
        textView.setText(ok ? R.string.passed : R.string.failure);
        // rgb(0, 153, 0) is a darker green than Color.GREEN.
        textView.setTextColor(ok ? Color.rgb(0, 153, 0) : Color.RED);
    }
}
