/*
 * Lists nearby Bluetooth devices found by discovery, lets the user pick one to connect as the
 * vehicle's ECM link, and moves on to the diagnostic screen or back to the screen it came from.
 * onCreate reads the intent extras, binds views, shows the device already held by
 * BluetoothConnectionManager and wires the buttons. The scan button clears both device lists and
 * starts discovery. onDeviceFound callbacks, received only between onStart and onStop, fill the
 * list. A row tap passes through onClick, which may require the ECM address to match, and then
 * through onDeviceClicked, which checks the adapter, GPS and pairing before recording the
 * connection and connecting.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.Constants;
import bussinessLogic.EldBL;
import bussinessLogic.MovementSnapshotBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;

import helios.hos.adapters.VsDevicesListAdapter;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import services.ApolloLogger;
import services.BluetoothService;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsDevicesListActivity
    extends AppCompatActivity
    implements IBluetoothListener, View.OnClickListener {

  private static final String TAG = "VsDevicesListActivity";

  /*
   * UI ELEMENTS
   * */
  // Session up buttons
  private MaterialButton mbScan;
  /**
   * Leads to the diagnostic screen; when no device is connected it first asks the user to confirm
   * going on without odometer data.
   */
  private MaterialButton mbContinue;

  /**
   * Pull-to-refresh reuses the scan button's click path; the spinner stays on while discovery runs
   * and is turned off by FinishDiscovery or by a failed precondition.
   */
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Panel for the device already held by the connection manager; hidden when there is none and
   * whenever a new scan starts.
   */
  private LinearLayoutCompat llDeviceSelected;
  private RecyclerView rvDevices;
  // items of the selected device
  private AppCompatImageView acivDevice;
  private MaterialTextView mtName;
  private MaterialTextView mtAddress;
  private MaterialTextView mtvStatus;

  /* END UI ELEMENTS */

  private final List<BluetoothDevice> devices = new ArrayList<>();
  /**
   * Built empty in initDevicesList and filled only from onDeviceFound; the devices list above
   * holds the same entries so onDeviceFound can skip duplicates, and startToScanDevices clears
   * both together.
   */
  private VsDevicesListAdapter adapter;

  // Origin activity
  private String origin;
  /**
   * Stay null and false when the intent has no extras; both are forwarded to the next screen, with
   * "origin" replaced by "devices_list".
   */
  private boolean isFromLogin;

  // region BT
  @SuppressLint("UseCompatLoadingForDrawables")
  /*
   * Launchers for the Bluetooth enable request and the location settings;
   * a successful result restarts the scan
   * */
  ActivityResultLauncher<Intent> BluetoothActivityResultLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      result -> {
        // Only RESULT_OK restarts the scan; performClick goes back through the scan listener,
        // which checks the adapter and GPS again before discovering.
        if (result.getResultCode() == Activity.RESULT_OK) {
          mbScan.performClick();
        }
      });
  ActivityResultLauncher<Intent> LocationActivityResultLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      result -> {
        // Same rule as the Bluetooth launcher: any result code other than RESULT_OK leaves the
        // screen idle until the user scans again.
        if (result.getResultCode() == Activity.RESULT_OK) {
          mbScan.performClick();
        }
      });
  // endregion

  // region Activity lifecycle
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApolloLogger.getInstance().d(TAG, "onCreate");
    setContentView(R.layout.activity_vs_device_list);

    setTitle(R.string.select_device);

    // Order matters: LoadingUI must bind llDeviceSelected before LoadingSelectedDeviceUI searches
    // inside it, and initSelectedDevice writes into the text views that LoadingSelectedDeviceUI
    // binds.
    this.initUI();
    this.LoadingUI();
    this.LoadingSelectedDeviceUI();
    this.initSelectedDevice();
    this.initDevicesList();
    this.LoadingEvents();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Request to enable the bluetooth adapter when the permission is granted
    if (checkAndRequestPermissions()
        && !BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
      // On API levels below S no permission is ever added to the request list, so this runs
      // whenever the adapter is off; on S and later it waits until both permissions are granted.
      BluetoothConnectionManager.getInstance().enableAdapter();
    }

    // Restart button scan to enabled status
    mbScan.setTextColor(ContextCompat.getColor(this, R.color.scanTextColor));
    // The button may still be disabled by a scan started before the screen was left, because
    // onStop cancels discovery without resetting the button.
    mbScan.setEnabled(true);
  }

  @Override
  public void onStart() {
    // Paired with removeListener in onStop, so discovery and connection events reach this screen
    // only while it is visible.
    super.onStart();

    /*
     * Register to the bluetooth listener so we can receive events from the library
     * */
    BluetoothConnectionManager.getInstance().addListener(this);
  }

  @Override
  public void onStop() {
    /*
     * Stop any running discovery when the activity is no longer visible
     * */
    BluetoothConnectionManager.getInstance().cancelDiscovery();

    /*
     * Unregister from the bluetooth listener so we shouldn't receive events from the library
     * */
    BluetoothConnectionManager.getInstance().removeListener(this);

    // Discovery is cancelled and the listener removed before the superclass stops the activity.
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    // Back never leaves directly: a non-cancellable dialog forces the user to pick Cancel or OK.
    try {
      AlertDialog.Builder alertDialogBuilder =
          new AlertDialog.Builder(VsDevicesListActivity.this, R.style.CustomAlertDialog);

      alertDialogBuilder
          .setCancelable(false)
          .setTitle(getString(R.string.warning))
          .setMessage(getString(R.string.continue_without_odometer))
          .setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.dismiss())
          .setPositiveButton(
              getString(R.string.ok),
              (dialog, whichButton) -> {
                dialog.dismiss();
                // Stops discovery and resets the scan UI before any navigation.
                FinishDiscovery();

                // Routing example: origin "principal" opens VsMainActivity; otherwise with no
                // active driver LoginActivity opens; otherwise origin "vehicle_profile" opens
                // VsVehicleProfileActivity; any other origin with a driver, including null, only
                // closes the dialog and stays here. Calling equals on the literal keeps a null
                // origin from throwing.
                if ("principal".equals(origin)) {
                  Intent intent = new Intent(VsDevicesListActivity.this, VsMainActivity.class);
                  intent.putExtra("origin", "devices_list");
                  intent.putExtra("login", isFromLogin);
                  startActivity(intent);
                  finish();
                  ActivityTransitionHelper.applyCloseTransition(
                      VsDevicesListActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                } else {
                  if (MySingleton.getInstance().getActiveDriver() == null) {
                    Intent intent = new Intent(VsDevicesListActivity.this, LoginActivity.class);
                    intent.putExtra("origin", "devices_list");
                    intent.putExtra("login", isFromLogin);
                    startActivity(intent);
                    finish();
                    ActivityTransitionHelper.applyCloseTransition(
                        VsDevicesListActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                  } else if ("vehicle_profile".equals(origin)) {
                    Intent intent =
                        new Intent(VsDevicesListActivity.this, VsVehicleProfileActivity.class);
                    intent.putExtra("origin", "devices_list");
                    intent.putExtra("login", isFromLogin);
                    startActivity(intent);
                    finish();
                    ActivityTransitionHelper.applyCloseTransition(
                        VsDevicesListActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                  }
                }
              });

      // The window is configured before show so the helper's settings apply from the first frame.
      Dialog dialog = alertDialogBuilder.create();
      Window window = dialog.getWindow();
      WindowInsetsHelper.configureDialogWindow(window);

      dialog.show();
    } catch (Exception ex) {
      // Any exception is only logged, and the back press then has no visible effect.
      ApolloLogger.getInstance()
          .e(TAG, ".onBackPressed: ", ex);
    }
  }
  // endregion

  @Override
  public void attachBaseContext(Context newBase) {
    // Wraps the base context so resources load in the locale chosen by LocaleManager.
    super.attachBaseContext(LocaleManager.setLocale(newBase));
  }

  // region Method to take place from BlueTooth connection manager
  @Override
  public void onAdapterStateChanged(int state) {
    // Only the OFF and TURNING_OFF states close the GATT connection; every other adapter state is
    // ignored.
    switch (state) {
      case BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF ->
          BluetoothConnectionManager.closeGattBluetooth();
      default -> {
        /* do nothing */
      }
    }
  }

  @Override
  public void onDeviceBonded(BluetoothDevice device) {
    // setDeviceStatus only null-checks the device; the shown status comes from the manager's
    // connection state, not from this device.
    setDeviceStatus(device);
    ApolloLogger.getInstance().i("BT", "onDeviceBonded: " + device.getAddress());
  }

  @Override
  public void onDeviceConnected(BluetoothDevice device) {
    setDeviceStatus(device);
    // Asset update is triggered on both connect and disconnect.
    Utils.toUpdateAssets(true);
    ApolloLogger.getInstance().i("BT", "onDeviceConnected: " + device.getAddress());
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    setDeviceStatus(device);
    // After a disconnect the GATT connection is closed here, as it is when the adapter turns off.
    BluetoothConnectionManager.closeGattBluetooth();
    ApolloLogger.getInstance().i("BT", "onDeviceDisconnected: " + device.getAddress());
    Utils.toUpdateAssets(true);
  }

  @Override
  public void onDeviceFound(BluetoothDevice device) {
    // Discovery callbacks may arrive off the main thread, so list and adapter changes are posted
    // to the UI thread.
    runOnUiThread(
        () -> {
          if (device != null) {
            // Devices with a null or empty name are skipped, and so are repeats; BluetoothDevice
            // equality compares hardware addresses, so the same device found twice is listed once.
            try {
              // Check if the List contains the element already
              if (device.getName() != null && device.getName().length() > 0
                  && !devices.contains(device)) {
                // Add the device found to the list of shown items
                Core.BTDeviceType devType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                // When both Canada flags are true, a device whose type is not allowed there is
                // dropped; return leaves only this lambda, not the callback.
                if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) {
                  if (!Utils.isDeviceAllowToUseCanada(devType)) {
                    return;
                  }
                }
                // Added to both lists together so the duplicate check mirrors what the adapter
                // shows.
                devices.add(device);
                adapter.addDevice(device);
              }
            } catch (Exception ex) {
              // A failing device is reported to Crashlytics and left out of the list; discovery
              // goes on.
              Utils.SendErrorToFirebaseCrashlytics("VsDevicesListActivity.onDeviceFound: ", ex.getMessage());
            }
          }
        });
  }

  @Override
  public void onDeviceUnbonded(BluetoothDevice device) {
    setDeviceStatus(device);
    ApolloLogger.getInstance().i("BT", "onDeviceUnbonded: " + device.getAddress());
  }

  /**
   * Name changes are ignored; a listed device keeps its entry.
   */
  @Override
  public void onNameChanged(BluetoothDevice device, String newName) {
  }

  @Override
  public void onDiscoveryStarted() {
    // Do nothing
  }

  @Override
  public void onDiscoveryFinished() {
    // The end of discovery turns off the spinner and enables the scan button again.
    FinishDiscovery();
  }
  // endregion

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int itemID = item.getItemId();
    // The toolbar home arrow goes through the same confirmation dialog as the system back press.
    if (itemID == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onClick(View v) {
    // Forcing is on only when the ELD's flag equals FORCE_ECM_LINK_CONNECTION_ENABLED.
    boolean isForceECMLinkConnection =
        MySingleton.getInstance().getEld().getForceECMLinkConnection() == Constants.FORCE_ECM_LINK_CONNECTION_ENABLED;

    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

    // Returns NO_POSITION (-1) for a view no longer bound to an adapter item; the range checks
    // below turn that into an ignored click.
    int position = rvDevices.getChildAdapterPosition(v);

    // When forcing is off, any listed device can be chosen. When forcing is on (flag == 1), only
    // the device whose address matches the vehicle asset's ECM address, ignoring case, is accepted.
    // If the asset has no ECM address, clicks are ignored.
    if (!isForceECMLinkConnection) {
      if (position >= 0 && position < adapter.getItemCount()) {
        onDeviceClicked(position, v);
      }
    } else {
      // Looked up through the vehicle profile's HOS asset id; a missing asset or an empty ECM
      // address makes every click a no-op.
      Asset vehicleProfileAsset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
      if (vehicleProfileAsset != null
          && vehicleProfileAsset.getEcmAddress() != null
          && !vehicleProfileAsset.getEcmAddress().isEmpty()) {
        if (position >= 0 && position < adapter.getItemCount()) {
          BluetoothDevice device = adapter.getItem(position);
          if (device != null && device.getAddress() != null && !device.getAddress().isEmpty()) {
            // Example: the asset stores the address in upper-case hex and the device reports the
            // same address in lower case; equalsIgnoreCase matches, so the connection proceeds,
            // while a different address shows the expected one in an alert.
            if (!vehicleProfileAsset.getEcmAddress().equalsIgnoreCase(device.getAddress())) {
              showAlertForceECMLinkConnectionIncorrectSelection(vehicleProfileAsset);
            } else {
              onDeviceClicked(position, v);
            }
          }
        }
      }
    }
  }

  // region Methods to init UI props
  private void initUI() {
    // Both the intent and its extras must exist; otherwise origin stays null and isFromLogin
    // false.
    if (getIntent() != null && getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras();
      // The "vehicle_profile" default applies only when extras exist but lack "origin".
      origin = extras.getString("origin", "vehicle_profile");
      isFromLogin = extras.getBoolean("login", false);
    }
  }

  private void LoadingUI() {
    llDeviceSelected = (LinearLayoutCompat) findViewById(R.id.llDeviceSelected);

    // Setup the colour of the refresh indicator
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    // Only the spinner colour is set here; the refresh listener is attached in LoadingEvents.
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

    // Session up buttons
    mbScan = (MaterialButton) findViewById(R.id.mbScan);
    mbContinue = (MaterialButton) findViewById(R.id.mbContinue);

    rvDevices = (RecyclerView) findViewById(R.id.rvDevices);
  }

  private void LoadingSelectedDeviceUI() {
    // These views are looked up inside the selected-device panel, so that panel must already be
    // bound.
    mtName = (MaterialTextView) llDeviceSelected.findViewById(R.id.mtvName);
    mtAddress = (MaterialTextView) llDeviceSelected.findViewById(R.id.mtvAddress);
    acivDevice = (AppCompatImageView) llDeviceSelected.findViewById(R.id.acivDevice);
    mtvStatus = (MaterialTextView) llDeviceSelected.findViewById(R.id.mtvStatus);
  }

  private void LoadingEvents() {
    mbScan.setOnClickListener(
        v -> {
          // Checks run in order: adapter enabled, then GPS, then scan; each failure turns the
          // spinner off so a pull-to-refresh does not keep spinning.
          if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
            // Request to enable the bluetooth adapter
            swipeRefreshLayout.setRefreshing(false);
            openBluetoothActivityForResult();
          } else {
            if (!Utils.IsGPSProviderEnabled()) {
              swipeRefreshLayout.setRefreshing(false);
              showAlertGPSProviderDisabled();
            } else {
              // Setup refresh to active
              if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
              }

              startToScanDevices();
            }
          }
        });

    mbContinue.setOnClickListener(

        v -> {
          // Only asks for confirmation when no device is connected; with a connection it goes
          // straight on.
          if (!BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(VsDevicesListActivity.this, R.style.CustomAlertDialog);

            alertDialogBuilder
                .setCancelable(false)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.continue_without_odometer))
                .setNegativeButton(
                    getString(R.string.cancel), (dialog, whichButton) -> dialog.dismiss())
                .setPositiveButton(
                    getString(R.string.ok),
                    (dialog, whichButton) -> {
                      dialog.dismiss();
                      goToNextActivity();
                    });

            Dialog dialog = alertDialogBuilder.create();
            Window window = dialog.getWindow();
            WindowInsetsHelper.configureDialogWindow(window);

            dialog.show();
          } else {
            goToNextActivity();
          }
        });

    // The refresh gesture is routed through the scan button so both share the same checks.
    swipeRefreshLayout.setOnRefreshListener(() -> mbScan.performClick());
  }

  private void initDevicesList() {
    // Starts empty; rows appear only as discovery finds named devices.
    adapter = new VsDevicesListAdapter(new ArrayList<>());

    // Sets the adapter of the RecyclerView and sets the LayoutManager
    rvDevices.setLayoutManager(new LinearLayoutManager(this));
    // The activity is the adapter's listener, so row taps reach onClick with the tapped row view,
    // which onClick turns into a position.
    rvDevices.setAdapter(adapter);

    // Sets the event listeners if any
    adapter.setListener(this);
  }

  private void initSelectedDevice() {
    // Shows the current selected device which could be null
    BluetoothDevice preconfiguredDevice = BluetoothConnectionManager.getInstance().getDevice();
    // Shows the device the connection manager already holds from an earlier session, if any.
    if (preconfiguredDevice == null) {
      llDeviceSelected.setVisibility(View.GONE);
    } else {
      llDeviceSelected.setVisibility(View.VISIBLE);
      String name = preconfiguredDevice.getName();
      if (name == null || name.length() <= 0) {
        // Only the displayed text falls back to the ELD label; the device type below is still
        // resolved from the raw name, which may be null or empty.
        name = getString(R.string.eld);
      }
      mtName.setText(name);
      mtAddress.setText(preconfiguredDevice.getAddress());
      setDeviceStatus(preconfiguredDevice);
      ConnectionManager connectionManager = ConnectionManager.getInstance();
      Core.BTDeviceType deviceType =
          connectionManager.getDeviceType(preconfiguredDevice.getName());
      // The icon follows the resolved device type.
      acivDevice.setImageResource(Utils.getDeviceImageFromDevice(deviceType));
    }
  }
  // endregion

  private void onDeviceClicked(int position, View v) {
    // Adapter and GPS are checked again because either may have been turned off after the scan
    // ended.
    if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
      openBluetoothActivityForResult();
    } else if (!Utils.IsGPSProviderEnabled()) {
      showAlertGPSProviderDisabled();
    } else {
      BluetoothDevice device = adapter.getItem(position);

      // Devices with no usable name cannot be typed, so taps on them are ignored.
      if (device != null && device.getName() != null && device.getName().length() != 0) {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        Core.BTDeviceType deviceType = connectionManager.getDeviceType(device.getName());

        // UNKNOWN device types are ignored silently, with no dialog.
        if (deviceType != Core.BTDeviceType.UNKNOWN) {
          // Example: an ATBS device whose bond state is BOND_NONE gets the pairing alert, while a
          // bonded ATBS device or any other known type proceeds.
          if (deviceType == Core.BTDeviceType.ATBS
              && device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // An ATBS device must be paired before connecting to it
            showAlertBluetoothATBSNotPaired();
          } else {
            // The connection is recorded only after the pairing check has passed.
            postBluetoothData(device.getAddress(), deviceType);
            /*
             * Reset the ECM state and connect to the selected device,
             * then continue in the diagnostic activity
             * */
            BluetoothService.ResetECMVariables();
            // ECM variables and the last odometer are reset before connectDevice is called, so the
            // new connection starts from cleared state.
            ECMDataManager.getInstance().resetLastOdometer();
            // Discovery stops before connecting, so no more devices are added while the screen is
            // closing.
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            ConnectionManager.getInstance().connectDevice(device);
            MovementSnapshotBL.resetECMProcess(
                MySingleton.getInstance().getMovementProcess());

            // Go to the diagnostic activity
            startActivity(
                new Intent(VsDevicesListActivity.this, VsDiagnosticActivity.class)
                    .putExtra("origin", "devices_list")
                    .putExtra("login", isFromLogin));
            // Finishing keeps this screen off the back stack once the diagnostic screen opens.
            finish();
            ActivityTransitionHelper.applyTransition(
                this, R.anim.pull_in_right, R.anim.push_out_left);
          }
        }
      }
    }
  }

  private void goToNextActivity() {
    // Continuing without a new selection still stops discovery and resets the scan UI first.
    FinishDiscovery();

    // Go to the diagnostic activity
    Intent intent = new Intent(VsDevicesListActivity.this, VsDiagnosticActivity.class);
    intent.putExtra("origin", "devices_list");
    intent.putExtra("login", isFromLogin);
    startActivity(intent);
    finish();
    ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
  }

  private void FinishDiscovery() {
    // Cancel runs on the calling thread while the UI reset is posted, because this is also reached
    // from the discovery-finished callback.
    BluetoothConnectionManager.getInstance().cancelDiscovery();
    runOnUiThread(
        () -> {
          swipeRefreshLayout.setRefreshing(false);
          mbScan.setTextColor(ContextCompat.getColor(VsDevicesListActivity.this, R.color.scanTextColor));
          mbScan.setEnabled(true);
        });
  }

  private void showAlertForceECMLinkConnectionIncorrectSelection(Asset vehicleProfileAsset) {
    // OK only closes the alert; the user stays on the list to choose the matching device.
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VsDevicesListActivity.this);
    builder.setTitle(getString(R.string.alert));
    builder.setCancelable(false);
    builder.setMessage(
        getString(R.string.force_ecm_link_connection_incorrect_selection, vehicleProfileAsset.getEcmAddress()));
    builder.setPositiveButton(
        getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    builder.show();
  }

  /**
   * OK opens the system Bluetooth settings so the user can pair; this screen stays underneath, and
   * onResume re-enables the scan button on return.
   */
  private void showAlertBluetoothATBSNotPaired() {
    AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(VsDevicesListActivity.this, R.style.CustomAlertDialog);
    alertDialogBuilder
        .setCancelable(false)
        .setTitle(getString(R.string.action_required))
        .setMessage(getString(R.string.bt_pair_requiered))
        .setPositiveButton(
            getString(R.string.ok),
            (dialog, whichButton) -> {
              // Go to the settings of the Bluetooth configuration
              Intent intentOpenBluetoothSettings =
                  new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
              startActivity(intentOpenBluetoothSettings);
            });

    Dialog dialog = alertDialogBuilder.create();
    Window window = dialog.getWindow();
    WindowInsetsHelper.configureDialogWindow(window);

    dialog.show();
  }

  /**
   * The alert has only an accept button and cannot be cancelled, so leaving it always opens the
   * location settings through the launcher.
   */
  private void showAlertGPSProviderDisabled() {
    android.app.AlertDialog.Builder alertDialogBuilder =
        new android.app.AlertDialog.Builder(VsDevicesListActivity.this);
    alertDialogBuilder
        .setCancelable(false)
        .setTitle(getString(R.string.action_required))
        .setMessage(getString(R.string.enable_gps_provider))
        .setPositiveButton(
            getString(R.string.accept),
            (dialog, whichButton) -> {
              openLocationActivityForResult();
            });

    Dialog dialog = alertDialogBuilder.create();
    Window window = dialog.getWindow();
    WindowInsetsHelper.configureDialogWindow(window);

    dialog.show();
  }

  @SuppressLint("ResourceAsColor")
  private void setDeviceStatus(BluetoothDevice device) {
    // A null device leaves the status unchanged; otherwise connected is shown in the primary
    // colour and anything else as disconnected in red.
    if (device != null) {
      if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
        mtvStatus.setText(getString(R.string.text_device_connected));
        mtvStatus.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
      } else {
        mtvStatus.setText(getString(R.string.text_device_disconnected));
        mtvStatus.setTextColor(Color.RED);
      }
    }
  }

  private void startToScanDevices() {
    // Before starting discovering, reset the discovering process
    BluetoothHelper.clearBluetoothDevice(true);

    // Clean up devices
    if (devices != null) {
      // The cached devices in the helper, this list and the adapter are all cleared, so a fresh
      // scan can list devices found before.
      devices.clear();
    }
    adapter.clearDevices();

    // Active loading
    llDeviceSelected.setVisibility(View.GONE);
    // Loading state: the selected-device panel is hidden and the scan button greyed and disabled
    // until FinishDiscovery restores it.
    swipeRefreshLayout.setRefreshing(true);
    mbScan.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
    mbScan.setEnabled(false);

    // Request to create a new discovery of the devices
    if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
      // Discovery starts only when none is running; a running one keeps going and fills the
      // now-empty list.
      BluetoothConnectionManager.getInstance().startDiscovery();
    }
  }

  // region Methods to help to validate the permission status and initialize the process
  private boolean checkAndRequestPermissions() {
    // Check runtime permissions
    List<String> listPermissionsNeeded = new ArrayList<>();

    // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (API S);
    // below that nothing is added and the method returns true.
    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
              != PackageManager.PERMISSION_GRANTED)
          && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
    }

    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
              != PackageManager.PERMISSION_GRANTED)
          && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
    }

    if (!listPermissionsNeeded.isEmpty()) {
      /* ask for needed permissions */
      //noinspection ToArrayCallWithZeroLengthArrayArgument
      ActivityCompat.requestPermissions(
          this,
          listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
          1);
      // Returns false right after requesting, so the caller does not enable the adapter this time;
      // a later onResume checks again.
      return false;
    }

    return true;
  }

  public void openBluetoothActivityForResult() {
    // Shows the system prompt to turn Bluetooth on; the launcher restarts the scan only if the
    // user accepts.
    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    BluetoothActivityResultLauncher.launch(intent);
  }

  public void openLocationActivityForResult() {
    // Opens the system location settings; the launcher restarts the scan only on RESULT_OK.
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    LocationActivityResultLauncher.launch(intent);
  }
  // endregion

  // region ELD Connection BL
  public void postBluetoothData(String eldAddress, Core.BTDeviceType btDeviceType) {
    // userId stays 0 when neither an active driver nor an app client is set.
    int userId = 0;
    Driver driver = MySingleton.getInstance().getActiveDriver();
    HosClient hosClient = MySingleton.getInstance().getHosAppClient();

    if (driver != null) {
      userId = driver.getHosClientId();
    } else if (hosClient != null) {
      userId = hosClient.getHosClientId();
    }

    // A connection is recorded only when a driver is active, with the driver id, client id, device
    // address, the type's enum name and the status "CON".
    if (driver != null) {
      EldBL.updateEldConnection(
          driver.getHosDriverId(), userId, eldAddress, btDeviceType.name(), "CON");
    }
  }
  // endregion
}
