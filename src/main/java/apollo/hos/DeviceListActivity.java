/*
 * Runs the screen where a driver scans for Bluetooth ECM devices, picks one to connect, and then
 * moves on to the diagnostic dashboard. onCreate builds the views and button listeners, and
 * onStart and onStop add and remove the activity as a BluetoothConnectionManager listener. A scan
 * clears the shared devices list and the adapter and starts discovery, and each onDeviceFound
 * callback filters a device before adding it to both. A row tap passes through onClick, which
 * enforces the forced-ECM rule, and then through onDeviceClicked, which records the connection,
 * resets ECM state, connects and leaves. The assigned asset is cached per asset id and shared by
 * the filter, the tap check and the scan setup.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helios.hos.adapters.VsDevicesListAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Serves both as the Bluetooth manager's listener for adapter, bond, connection and discovery
 * callbacks and as the click listener given to the list adapter in LoadingUI, so onClick here
 * handles device row taps while the two buttons get their own anonymous listeners.
 */
public class DeviceListActivity extends MyActivity implements IBluetoothListener, View.OnClickListener {
    private static final String TAG = "DeviceListActivity";

    /**
     * Holds the devices shown in the current scan, in step with the adapter's contents, and is
     * used for the case-insensitive duplicate check by address; it is only touched inside
     * synchronized (devices) blocks.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private RecyclerView recyclerView;
    private VsDevicesListAdapter adapter;
    private Button btnScan;
    private Button btnContinue;

    private ProgressBar pbScan;

    private static final int REQUEST_ENABLE_BT = 1;
    private TextView deviceName;
    private TextView deviceMac;
    private ImageView deviceImage;
    private TextView status;

    /**
     * Row for the manager's current device; it is shown only if a device existed when LoadingUI
     * ran and is hidden as soon as a scan starts.
     */
    private View deviceConnected;
    /**
     * Read from the "origin" extra and used only on back press; it stays null when the intent has
     * no extras.
     */
    private String origin;
    /**
     * Passed on as the "login" extra to whichever screen this activity opens next.
     */
    private Boolean isFromLogin = false;
    // Cached assigned asset
    private Asset cachedAsset = null;
    /**
     * Key for cachedAsset: a matching id counts as a hit even when the cached asset is null, so a
     * lookup that returned null is not repeated until the vehicle's asset id changes or onDestroy
     * clears the cache.
     */
    private Integer cachedAssetId = null;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity starts; a RESULT_OK from the enable-Bluetooth prompt clicks Scan again, and
     * that click re-checks the adapter and GPS before scanning.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> BluetoothActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                btnScan.performClick();
            }
        }
    );

    /**
     * Same retry as the Bluetooth launcher: only a RESULT_OK from the location settings screen
     * starts the scan again, and any other result leaves the user to press Scan.
     */
    ActivityResultLauncher<Intent> LocationActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                btnScan.performClick();
            }
        }
    );

    /**
     * Called from the discovery-finished callback, from goToNextActivity and from the back dialog;
     * the view changes are posted with runOnUiThread so callers on any thread can use it, and they
     * undo the progress/scan-button swap made by startToScanDevices.
     */
    private void FinishDiscovery(){
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            runOnUiThread(() -> {
                pbScan.setVisibility(View.GONE);
                btnScan.setVisibility(View.VISIBLE);
            });

    }

    /**
     * Depends on LoadingUI having already assigned btnScan and btnContinue.
     */
    private void LoadingEvents() {
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG,"btnScan::onClick");
                // The adapter is checked before GPS; each failure opens a prompt whose launcher
                // clicks Scan again on success, so the scan only runs once both are on.
                if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
                    openBluetoothActivityForResult();
                    return;
                }
                if (!Utils.IsGPSProviderEnabled()) {
                    showAlertGPSProviderDisabled();
                    return;
                }
                startToScanDevices();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG,"btnContinue::onClick");
                // With no connected device the user must confirm leaving without odometer data;
                // Cancel just closes the dialog, and with a device connected the activity moves on
                // at once.
                if (!BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    AlertDialog.Builder builderDialog = new  AlertDialog.Builder(DeviceListActivity.this);
                    builderDialog
                            .setCancelable(false)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.continue_without_odometer))
                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            goToNextActivity();
                                        }
                                    });
                    Dialog alertDialog = builderDialog.create();
                    WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    alertDialog.show();
                } else {
                    goToNextActivity();
                }
            }
        });
    }

    /**
     * Must run after setContentView, since every view here comes from findViewById.
     */
    private void LoadingUI() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());

        recyclerView = findViewById(R.id.rvDevices);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter starts empty; startToScanDevices and onDeviceFound fill it together with the
        // devices field.
        adapter = new VsDevicesListAdapter(new ArrayList<BluetoothDevice>());
        recyclerView.setAdapter(adapter);
        // Row taps reach this activity's onClick through this listener.
        adapter.setListener(this);

        pbScan = findViewById(R.id.pbScan);
        btnScan = findViewById(R.id.btnScan);
        btnContinue = findViewById(R.id.btnContinue);

        deviceConnected = findViewById(R.id.item_device_connected);
        deviceName = deviceConnected.findViewById(R.id.device_name);
        deviceMac = deviceConnected.findViewById(R.id.device_mac);
        deviceImage = deviceConnected.findViewById(R.id.device_image);
        status = deviceConnected.findViewById(R.id.device_status);
        // Snapshot of the manager's device at creation time; later status changes reach the row
        // only through setDeviceStatus in the bond and connection callbacks.
        BluetoothDevice connected = BluetoothConnectionManager.getInstance().getDevice();
        if (connected != null) { // Mostrar "connected device"
            deviceConnected.setVisibility(View.VISIBLE);
            // A null or empty Bluetooth name falls back to the generic ELD label.
            if (connected.getName() != null && connected.getName().length() > 0)
                deviceName.setText(connected.getName());
            else
                deviceName.setText(getString(R.string.eld));
            deviceMac.setText(connected.getAddress());
            setDeviceStatus(connected);
            // The device type is derived from the Bluetooth name, and the row image is chosen from
            // that type.
            Core.BTDeviceType type = ConnectionManager.getInstance().getDeviceType(connected.getName());
            deviceImage.setImageResource(Utils.getDeviceImageFromDevice(type));
        } else {
            deviceConnected.setVisibility(View.GONE);
        }
    }

    /**
     * Clear the cached asset data
     */
    private void clearAssetCache() {
        // Called only from onDestroy.
        cachedAsset = null;
        cachedAssetId = null;
    }

    /**
     * Get the assigned asset for the current vehicle, using the cached asset when the id matches
     * @return Asset if found, null otherwise
     */
    private Asset getAssignedAssetForCurrentVehicle() {
        try {
            // Returns null in three cases: no vehicle profile, a profile with no asset id, or an
            // exception during lookup.
            VehicleProfile currentVehicle = MySingleton.getInstance().getVehicleProfile();
            if (currentVehicle == null) {
                return null;
            }

            Integer assetId = currentVehicle.getHosAssetId();
            if (assetId == null) {
                return null;
            }

            // Check if we have cached data for this asset ID
            if (cachedAssetId != null && cachedAssetId.equals(assetId)) {
                // The cached value may itself be null, and a matching id still returns it.
                return cachedAsset;
            }

            // Cache is invalid or doesn't exist, fetch it
            Asset asset = AssetBL.GetAssetsById(assetId);
            // Not reached when GetAssetsById throws, so a failed fetch leaves the previous cache
            // as it was.
            cachedAsset = asset;
            cachedAssetId = assetId;
            return asset;
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Error getting assigned asset", ex);
            return null;
        }
    }


    /**
     * Check if the BluetoothDevice matches the assigned ECM device from Asset
     *
     * @param device BluetoothDevice to check
     * @param assetWithEcm Asset with ECM address
     * @return true if the device matches the assigned ECM
     */
    private boolean isDeviceMatchingAssignedECM(BluetoothDevice device, Asset assetWithEcm) {
        if (device == null || assetWithEcm == null) {
            return false;
        }

        String deviceMac = device.getAddress();
        String assignedEcmMac = assetWithEcm.getEcmAddress();

        // An asset with a null or empty ECM address matches no device.
        if (deviceMac == null || assignedEcmMac == null || assignedEcmMac.isEmpty()) {
            return false;
        }

        // The comparison ignores letter case, like the equalsIgnoreCase duplicate checks in
        // onDeviceFound.
        return assignedEcmMac.equalsIgnoreCase(deviceMac);
    }


    /**
     * Check if the forceECMLinkConnection feature is enabled in the current ELD configuration
     * @return true if forceECMLinkConnection is enabled (value = 1), false otherwise
     */
    private boolean isForceECMLinkConnectionEnabled() {
        try {
            // Get the ELD configuration from MySingleton
            ELD eldConfig = MySingleton.getInstance().getEld();
            
            // Check if ELD configuration exists and forceECMLinkConnection is enabled (value = 1)
            boolean isEnabled = eldConfig != null && eldConfig.getForceECMLinkConnection() == 1;
            
            return isEnabled;
        } catch (Exception ex) {
            // On error the feature is treated as off, so onDeviceFound and onClick fall back to
            // unrestricted selection.
            ApolloLogger.getInstance().e(TAG, "Error checking force ECM link connection", ex);
            return false; // Default to false if there's an error
        }
    }

    /**
     * Handle device click after validation has passed
     * @param position Position of the clicked device
     */
    private void onDeviceClicked(int position) {
        // Validate Bluetooth adapter and GPS provider before allowing device selection
        if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
            // Checked again on tap because the list stays after a scan, and Bluetooth or GPS may
            // have been switched off since.
            openBluetoothActivityForResult();
            return;
        }
        if (!Utils.IsGPSProviderEnabled()) {
            showAlertGPSProviderDisabled();
            return;
        }
        
        // The position has already been range-checked in onClick.
        BluetoothDevice device = adapter.getItem(position);

        // Unnamed devices are ignored, since the device type can only be derived from the name.
        if (device == null || device.getName() == null || device.getName().length() == 0) {
            return;
        }
        Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());

        // Tapping an UNKNOWN-type device does nothing.
        if (deviceType != Core.BTDeviceType.UNKNOWN) {
            // An ATBS device must already be bonded; the dialog sends the user to system Bluetooth
            // settings, and no connection is attempted.
            if (deviceType == Core.BTDeviceType.ATBS && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                showAlertBluetoothATBSNotPaired();
                return;
            }
            // The connection is posted only after the ATBS bond check has passed.
            postBluetoothData(device.getAddress(), deviceType);

            //Reset all ECM variables
            BluetoothService.ResetECMVariables();
            // Reset value of Last Odometer on ECMDataManager
            ECMDataManager.getInstance().resetLastOdometer();

            // Discovery is stopped before the connection is requested, and the activity leaves
            // without waiting for onDeviceConnected, which stops arriving once onStop removes the
            // listener.
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            ConnectionManager.getInstance().connectDevice(device);

            // The movement process is reset after the connect request, and the ECM variables and
            // last odometer are reset before it.
            MovementSnapshotBL.resetECMProcess(MySingleton.getInstance().getMovementProcess());

            goToNextActivity();
        }
    }

    /**
     * Set a valid state according with the state of device
     * @param device to verify its state
     */
    private void setDeviceStatus(BluetoothDevice device) {
        // The text depends only on whether the manager reports a connected device; the device
        // passed in is used only for the null check. The connected color is rgb(0,153,0), a green.
        if (device == null) {
            return;
        }

        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            status.setText(getString(R.string.text_device_connected));
            status.setTextColor(Color.rgb(0,153,0));
        } else {
            status.setText(getString(R.string.text_device_disconnected));
            status.setTextColor(Color.RED);
        }
    }

    /**
     * Show dialog when the ATBS device is not paired
     */
    private void showAlertBluetoothATBSNotPaired() {

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog
                .setCancelable(false)
                .setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.bt_pair_requiered))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog only opens Bluetooth settings; after pairing there,
                                // the user taps the device again to run the checks anew.
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            }
                        });
        AlertDialog alertDialog = builderDialog.create();
        // Configure dialog window for edge-to-edge display
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Show alert when user tries to select a wrong ECM device when forceECMLinkConnection is enabled
     */
    private void showAlertForceECMLinkConnectionIncorrectSelection(Asset assetWithEcm) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog.setTitle(getString(R.string.alert));
        builderDialog.setCancelable(false);
        // The assigned ECM address is passed as the format argument, so the message names the
        // device the user should pick.
        String message = getString(R.string.force_ecm_link_connection_incorrect_selection, assetWithEcm.getEcmAddress());
        builderDialog.setMessage(message);
        builderDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builderDialog.create();
        // Configure dialog window for edge-to-edge display
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Show alert when GPS Provider is disabled
     */
    private void showAlertGPSProviderDisabled(){
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog
                .setCancelable(false)
                .setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.enable_gps_provider))
                .setPositiveButton(getString(R.string.accept), (dialog, id) -> {
                    // The launcher's result handler clicks Scan again, so enabling location
                    // resumes the scan.
                    openLocationActivityForResult();
                });
        AlertDialog alertDialog = builderDialog.create();
        // Configure dialog window for edge-to-edge display
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();

    }

    /**
     * Starts a Bluetooth search for shows all found devices.
     */
    private void startToScanDevices() {
        // Set to true only when forcing is on, the manager has a current device, and that device's
        // address matches the assigned ECM ignoring case; in that case the device and its
        // connection state are kept instead of cleared.
        boolean preserveAssigned = false;
        BluetoothDevice currentDevice = BluetoothConnectionManager.getInstance().getDevice();
        
        // Check if we should preserve the assigned ECM device
        if (isForceECMLinkConnectionEnabled()) {
            if (currentDevice != null) {
                Asset assignedAsset = getAssignedAssetForCurrentVehicle();
                if (assignedAsset != null) {
                    preserveAssigned = isDeviceMatchingAssignedECM(currentDevice, assignedAsset);
                    if (preserveAssigned) {
                        ApolloLogger.getInstance().d(TAG, "Preserving assigned ECM " + currentDevice.getAddress() + " during scan");
                    }
                }
            }
        }
        
        // Clear Bluetooth Device, all devices and Adapter and GATT information,
        // unless the assigned ECM device is preserved
        if (!preserveAssigned) {
            BluetoothHelper.clearBluetoothDevice(true);
        }
        // Hidden even when the device is preserved, because the preserved device is shown as a
        // list row instead.
        deviceConnected.setVisibility(View.GONE);
        
        // Uses the same lock as onDeviceFound, so clearing the list and adding the preserved
        // device back happen as one step.
        synchronized (devices){
            // Clear the complete list of devices
            devices.clear();
            // Clear the UI list of devices
            adapter.clearDevices();
            
            // If preserving assigned device, add it back to the list
            if (preserveAssigned && currentDevice != null) {
                // onDeviceFound skips the manager's current device, so adding it here is the only
                // way the preserved device appears during this scan.
                devices.add(currentDevice);
                adapter.addDevice(currentDevice);
            }
        }
        pbScan.setVisibility(View.VISIBLE);
        btnScan.setVisibility(View.GONE);

        // A discovery already running is left going, and its later results fill the freshly
        // cleared list.
        if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
            BluetoothConnectionManager.getInstance().startDiscovery();
        }
    }

    public void goToNextActivity() {

        // Stops discovery and restores the scan button before leaving.
        FinishDiscovery();

        Intent intent = new Intent(this, DiagnosticDashboardActivity.class);
        intent.putExtra("origin", "devices_list");
        intent.putExtra("login", isFromLogin);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the dashboard does not
        // return here.
        finish();
    }

    @Override
    public void onAdapterStateChanged(int state) {
        switch (state) {
            // Only the off states are handled: the GATT connection is closed, and other states are
            // ignored.
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                BluetoothConnectionManager.closeGattBluetooth();
                ApolloLogger.getInstance().d(TAG,"Detected BT turned Off");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
            // Cancel keeps the user on this screen; OK stops discovery and then routes by origin
            // and login state.
            builderDialog
                    .setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.continue_without_odometer))
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    FinishDiscovery();

                                    // Routing: "principal" goes to PrincipalActivity; otherwise no
                                    // active driver goes to LoginActivity, and "vehicle_profile"
                                    // with a driver goes to VehicleProfileActivity; any other
                                    // origin with a driver only closes the dialog.
                                    if("principal".equals(origin)){
                                        Intent intent;
                                        intent = new Intent(DeviceListActivity.this, PrincipalActivity.class);
                                        intent.putExtra("origin", "devices_list");
                                        intent.putExtra("login", isFromLogin);
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        if (MySingleton.getInstance().getActiveDriver() == null) {
                                            Intent intent = new Intent(DeviceListActivity.this, LoginActivity.class);
                                            intent.putExtra("origin", "devices_list");
                                            intent.putExtra("login", isFromLogin);
                                            startActivity(intent);
                                            finish();
                                        } else if("vehicle_profile".equals(origin)){
                                            Intent intent = new Intent(DeviceListActivity.this, VehicleProfileActivity.class);
                                            intent.putExtra("origin", "devices_list");
                                            intent.putExtra("login", isFromLogin);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            });
            AlertDialog alertDialog = builderDialog.create();
            // Configure dialog window for edge-to-edge display
            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
            alertDialog.show();
        } catch (Exception ex) {
            // Errors are reported to Crashlytics and logged, and the activity stays open.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onBackPressed: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "onBackPressed", ex);
        }
    }

    @Override
    public void onClick(View v) {
        // The view is expected to be a row of this RecyclerView; for any other view the position
        // is RecyclerView.NO_POSITION (-1), which the range check below rejects.
        int itemPosition = recyclerView.getChildAdapterPosition(v);

        if (itemPosition < 0 || itemPosition >= adapter.getItemCount()) {
            return;
        }

        // If forceECMLinkConnection is not enabled, allow normal selection
        if (!isForceECMLinkConnectionEnabled()) {
            // With forcing off, any typed device can be picked, subject only to the checks in
            // onDeviceClicked.
            onDeviceClicked(itemPosition);
            return;
        }

        // If forceECMLinkConnection is enabled, enforce validation
        // Get the assigned asset for current vehicle
        Asset assignedAsset = getAssignedAssetForCurrentVehicle();
        
        // If assigned asset exists, has ECM address, and selected device doesn't match, block selection
        if (assignedAsset != null && assignedAsset.getEcmAddress() != null && !assignedAsset.getEcmAddress().isEmpty()) {
            // Example: assigned ECM "AA:BB:CC:DD:EE:FF" and a tapped row with "aa:bb:cc:dd:ee:ff"
            // match ignoring case, so the tap goes on to onDeviceClicked; any other address shows
            // the alert naming the assigned address.
            BluetoothDevice selectedDevice = adapter.getItem(itemPosition);
            boolean isMatchingDevice = isDeviceMatchingAssignedECM(selectedDevice, assignedAsset);
            if (!isMatchingDevice) {
                showAlertForceECMLinkConnectionIncorrectSelection(assignedAsset);
                return;
            }
            // Device matches assigned asset, allow normal selection
            onDeviceClicked(itemPosition);
        } else {
            // No ECM assigned to current vehicle - block selection
            ApolloLogger.getInstance().w(TAG, "No ECM address assigned to current vehicle");
            // With forcing on and no ECM address on the asset, every tap ends here, so no device
            // can be chosen; Continue and back still let the user leave.
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG,"onCreate");

        // The layout must be set before LoadingUI looks up its views.
        setContentView(R.layout.activity_devices_list);
        setTitle(getString(R.string.ecm_linked_devices));

        // Apply inset listener to the root layout of the activity
        LinearLayout deviceListLayout = findViewById(R.id.device_list_linear_layout);
        // Pads the root by the system bar and cutout insets; returning CONSUMED keeps child views
        // from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(deviceListLayout, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | 
                    WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // LoadingUI runs before LoadingEvents because the listeners are attached to the views it
        // finds.
        LoadingUI();
        LoadingEvents();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The "vehicle_profile" default applies only when extras exist but lack "origin".
            origin = bundle.getString("origin",  "vehicle_profile");
            isFromLogin = bundle.getBoolean("login", false);
        }
    }

    @Override
    public void onDestroy() {
        // Clear asset cache
        clearAssetCache();
        // The cache is cleared before the superclass teardown, so a new instance starts with no
        // cached asset.
        super.onDestroy();
    }

    @Override
    public void onDeviceBonded(final BluetoothDevice device) {
        // Refreshes the status label; the label depends on the manager's connection state, not on
        // the bond.
        setDeviceStatus(device);

        ApolloLogger.getInstance().i(TAG,"onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        setDeviceStatus(device);
        // Called on both connect and disconnect, just after the status label is updated.
        Utils.toUpdateAssets(true);
        ApolloLogger.getInstance().d(TAG,"onDeviceConnected: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        setDeviceStatus(device);
        Utils.toUpdateAssets(true);
        // Closes the GATT connection after the disconnect, after the label and assets update.
        BluetoothConnectionManager.closeGattBluetooth();
        ApolloLogger.getInstance().i(TAG,"onDeviceDisconnected: " + device.getAddress());
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device) {
        // All filtering and list changes run on the UI thread, since the adapter is changed here
        // and the callback thread is not known.
        runOnUiThread(() -> {
            if (device != null){
                try {
                    if (device.getName() != null && !device.getName().isEmpty()) {
                        // Skip if this is the currently connected device
                        BluetoothDevice connected = BluetoothConnectionManager.getDevice();
                        // The current device is left out here; startToScanDevices adds it back
                        // itself when it is the preserved assigned ECM.
                        if (connected != null && connected.getAddress().equalsIgnoreCase(device.getAddress())) {
                            ApolloLogger.getInstance().d(TAG, "Skipping already-connected device: " + device.getAddress());
                            return;
                        }
                        
                        Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(device.getName());
                        // A device is dropped only when all three hold: the Canada rule set is
                        // active, Canada use is allowed, and this device type is not allowed for
                        // Canada.
                        if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada() && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                            ApolloLogger.getInstance().d(TAG, "This device" +
                                    " is not allowed to use Utils.isRuleSetCanada(): " + Utils.isRuleSetCanada() +
                                    " Utils.isAllowToUseCanada(): " + Utils.isAllowToUseCanada() +
                                    " Utils.isDeviceAllowToUseCanada(deviceType): " + Utils.isDeviceAllowToUseCanada(deviceType));
                            return;
                        }

                        // When forceECMLinkConnection is enabled, only the assigned ECM device passes
                        if (isForceECMLinkConnectionEnabled()) {
                            Asset assetWithEcm = getAssignedAssetForCurrentVehicle();
                            // When forcing is on but the asset has no ECM address, nothing is
                            // filtered here and every device is listed, although onClick then
                            // blocks every tap.
                            if (assetWithEcm != null && assetWithEcm.getEcmAddress() != null && !assetWithEcm.getEcmAddress().isEmpty()) {
                                if (!isDeviceMatchingAssignedECM(device, assetWithEcm)) {
                                    ApolloLogger.getInstance().d(TAG, "Filtering out ECM device " + device.getAddress() + 
                                        " (expected: " + assetWithEcm.getEcmAddress() + ") due to forced asset mode");
                                    return;
                                }
                                ApolloLogger.getInstance().d(TAG, "Allowing ECM device " + device.getAddress() + " as it matches assigned ECM");
                            }
                        }

                        synchronized (devices) {
                            // A linear scan by address ignoring case keeps repeated discovery
                            // reports of one device to a single row.
                            for (BluetoothDevice existingDevice : devices) {   // Evitar añadir devices ya existentes en la lista
                                if (existingDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
                                    return;
                                }
                            }
                            devices.add(device);
                            adapter.addDevice(device);
                        }
                    }
                }catch (Exception ex)
                {
                    // On any exception the device is not added; the error is reported and
                    // discovery continues.
                    Utils.SendErrorToFirebaseCrashlytics("DeviceListActivity.onDeviceFound: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "DeviceListActivity.onDeviceFound", ex);
                }
            }
        });
    }

    @Override
    public void onDeviceUnbonded(final BluetoothDevice device) {
        setDeviceStatus(device);

        ApolloLogger.getInstance().i(TAG,"onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onDiscoveryFinished() {
        // Restores the scan button once the manager reports that discovery has ended.
        FinishDiscovery();
    }

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
            // Asks the manager to turn the adapter on whenever the screen resumes with Bluetooth
            // off, without showing a prompt.
            BluetoothConnectionManager.getInstance().enableAdapter();
            ApolloLogger.getInstance().d(TAG,"enableAdapter called");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so device callbacks reach this screen only between
        // start and stop.
        BluetoothConnectionManager.getInstance().addListener(this);
        ApolloLogger.getInstance().d(TAG,"onStart called");
    }

    @Override
    public void onStop() {
        // Discovery is cancelled before the listener is removed, so a scan does not keep running
        // after the screen stops.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        ApolloLogger.getInstance().d(TAG,"onStop called");
        super.onStop();
    }

    public void openBluetoothActivityForResult(){
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The launcher's handler clicks Scan again when the user enables Bluetooth.
        BluetoothActivityResultLauncher.launch(enableBTIntent);
    }

    public void openLocationActivityForResult(){
        Intent enableBTIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The location settings screen is opened through its launcher so that a RESULT_OK retries
        // the scan.
        LocationActivityResultLauncher.launch(enableBTIntent);
    }

    public void postBluetoothData(String deviceMac, Core.BTDeviceType deviceName){
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

        ApolloLogger.getInstance().d(TAG,"postBluetoothData : " + deviceMac + " " + deviceName.name() + " driver: " + new Gson().toJson(activeDriver));
        int hosClientId = 0;
        if (activeDriver != null){
            // When a driver is active, the client id comes from that driver, and the connection is
            // recorded only in that case.
            hosClientId = activeDriver.getHosClientId();
        }else if (hosAppClient != null){
            hosClientId = hosAppClient.getHosClientId();
        }

        if (activeDriver != null){
            // Example: for an active driver and an ATBS device, the call sends the driver id, the
            // driver's client id, the device address, "ATBS" (the enum name passed in as
            // deviceName) and "CON".
            EldBL.updateEldConnection(activeDriver.getHosDriverId(), hosClientId, deviceMac, deviceName.name(), "CON");
            ApolloLogger.getInstance().d(TAG,"postBluetoothData connected to : " + deviceMac + " " + deviceName.name() + " driver: " + new Gson().toJson(activeDriver));
        }
    }

}
